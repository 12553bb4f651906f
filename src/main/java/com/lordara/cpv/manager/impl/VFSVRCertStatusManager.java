/*
 * Reads VFSVR connection settings and asks a VFSVR server for a certificate's status. Both
 * constructors check the parameter type and then call initialize, which loads the properties if
 * none were passed in. It writes version, host and port into static fields of
 * VFSVRCertStatusManagerParameters, so they are shared by every instance, and registers that host
 * and port with SocketManager. Each status check sends the client info, request URI and
 * certificate through VFSVRClient.verify. The returned status code is then mapped to a boolean
 * result, the inefficacy flag and errorMessage.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.cpv.vfsvf.VFSVRClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.util.Properties;

public class VFSVRCertStatusManager extends CertStatusManagerSpi
{
	private VFSVRCertStatusManagerParameters  params;
	/**
	 * Stays null until initialize loads it from params.propertiesPath, unless a non-null
	 * Properties is passed to the second constructor.
	 */
	private Properties                        pro = null;

	/**
	 * Constructor. Creates a new VFSVRCertStatusManager object.
	 * @param params VFSVR client specific parameters
	 * @throws InvalidAlgorithmParameterException InvalidAlgorithmParameterException
	 */
	public VFSVRCertStatusManager(CertStatusManagerParameters params)
	throws InvalidAlgorithmParameterException
	{
		super(params);

		if(!(params instanceof VFSVRCertStatusManagerParameters)) {
			throw new InvalidAlgorithmParameterException("Parameters must be VFSVRCertStatusManagerParameters.");
		}
		this.params = (VFSVRCertStatusManagerParameters)params;

		initialize();
	}

	/**
	 * Constructor. Creates a new VFSVRCertStatusManager object.
	 * @param params VFSVR client specific parameters
	 * @param     pro         INISAFECPV Properties
	 * @throws InvalidAlgorithmParameterException InvalidAlgorithmParameterException
	 */
	public VFSVRCertStatusManager(CertStatusManagerParameters params, Properties pro)
	throws InvalidAlgorithmParameterException
	{
		super(params);

		if(!(params instanceof VFSVRCertStatusManagerParameters)) {
			throw new InvalidAlgorithmParameterException("Parameters must be VFSVRCertStatusManagerParameters.");
		}
		this.params = (VFSVRCertStatusManagerParameters)params;
		// A null argument leaves pro null, so initialize falls back to reading the file.
		if(pro != null) this.pro = pro;

		initialize();
	}

	/**
	 * VFSVRCertStatusManager를 사용하기 위해 필요한 값들을 설정한다.<br>
	 */
	private void initialize()
	{
		// If the file is missing or unreadable, the error is only printed and pro stays empty, so
		// every lookup below uses its default value.
		if(pro == null)
		{
			pro = new Properties();
			FileInputStream fis = null;

			try
			{
				fis = new FileInputStream( params.propertiesPath );
				pro.load( fis );
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				try { if(fis!=null) fis.close(); }
				catch (Exception e1) {}
			}
		}

		// With no key the default "2" is used; if parsing fails, the static version keeps whatever
		// value it held before.
		String m_version = pro.getProperty( "VFSVR.Version", "2" );
		try
		{
			VFSVRCertStatusManagerParameters.version = Integer.parseInt(m_version);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "VFSVR 버전 형식이 잘못되었습니다. 입력정보(VFSVR.Version) : "+ m_version);
		}

		// The host and port written here are static, so a later instance overwrites the server
		// used by all earlier ones.
		VFSVRCertStatusManagerParameters.host = pro.getProperty( "VFSVR.IP", "127.0.0.1" ).trim();

		String m_port = pro.getProperty( "VFSVR.Port", "4200" );
		try
		{
			VFSVRCertStatusManagerParameters.port = Integer.parseInt(m_port);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "VFSVR 포트 형식이 잘못되었습니다. 입력정보(VFSVR.Port) : "+ m_port);
		}

		SocketManager.removeHost("VFSVR Client");
		// Any host registered under the "VFSVR Client" label is removed first, so a new instance
		// re-registers under the same label with the current host and port.
		SocketManager.addHost(VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, "VFSVR Client");
	}

	protected boolean engineIsUsable()
	{
		return true;
	}

	/**
	 * Checks the inherited cert field. Status "10" returns true. "30" and "40" both return false
	 * and differ only in the inefficacy flag (false or true). A null status or any other code
	 * returns false and sets errorMessage. An exception sets errorMessage and is rethrown as
	 * UndeterminedCertStatusException.
	 */
	protected boolean engineIsValid()
	throws UndeterminedCertStatusException
	{
		try
		{
			String status = VFSVRClient.verify(this.clientInfo, this.req_URI, VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, cert);
			if(status == null)
			{
				// A null reply is reported as a failed check rather than thrown, so callers see
				// false with this message.
				this.errorMessage = "OCSP 확인 도중 오류가 발생했습니다.(오류 코드 : 999)";
				return false;
			}
			else
			{
				if(status.equals("10"))
				{
					this.errorMessage = null;
					return true;
				}
				else if(status.equals("30"))
				{
					this.inefficacy = false;
					this.errorMessage = null;
					return false;
				}
				else if(status.equals("40"))
				{
					this.inefficacy = true;
					this.errorMessage = null;
					return false;
				}

				this.errorMessage = "OCSP 확인 도중 알수 없는 오류가 발생했습니다.(오류 코드 : 999)";
				return false;
			}
		}
		catch(Exception e)
		{
			this.errorMessage = e.toString();
			throw new UndeterminedCertStatusException(e);
		}
	}

	/**
	 * Runs the same status mapping as the no-argument form, but uses the certificate passed in
	 * instead of the inherited field.
	 */
	protected boolean engineIsValid(X509Certificate cert)
	throws UndeterminedCertStatusException
	{
		try
		{
			String status = VFSVRClient.verify(this.clientInfo, this.req_URI, VFSVRCertStatusManagerParameters.host, VFSVRCertStatusManagerParameters.port, cert);
			if(status == null)
			{
				this.errorMessage = "OCSP 확인 도중 오류가 발생했습니다.(오류 코드 : 999)";
				return false;
			}
			else
			{
				if(status.equals("10"))
				{
					this.errorMessage = null;
					return true;
				}
				else if(status.equals("30"))
				{
					this.inefficacy = false;
					this.errorMessage = null;
					return false;
				}
				else if(status.equals("40"))
				{
					this.inefficacy = true;
					this.errorMessage = null;
					return false;
				}

				this.errorMessage = "OCSP 확인 도중 알수 없는 오류가 발생했습니다.(오류 코드 : 999)";
				return false;
			}
		}
		catch(Exception e)
		{
			this.errorMessage = e.toString();
			throw new UndeterminedCertStatusException(e);
		}
	}
}
