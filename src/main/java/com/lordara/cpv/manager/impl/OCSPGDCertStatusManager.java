/*
 * Checks an X.509 certificate's status by sending a fixed-layout text request over TCP to an
 * OCSPGD server and parsing the text reply. The constructors bind the parameters and call
 * initialize, which reads a Properties source into static fields of
 * OCSPGDCertStatusManagerParameters and registers the server with SocketManager. Because those
 * fields are static, the settings from the most recently constructed instance apply to every
 * instance. engineIsValid builds a request with makeLoginMessage_v40 or makeLoginMessage_v30,
 * sends it, reads until the server closes, and passes the bytes to isValidFromResponse_v40, which
 * breaks the body apart with split. When DB querying is on, a valid status is followed by a second
 * exchange that fills resultInfo with user fields.
 */
package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.asn1.useful.GeneralName;
import com.lordara.core.INISAFECore;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
import com.lordara.x509.extensions.AuthorityInfoAccess;
import com.lordara.x509.extensions.AuthorityKeyIdentifier;
import com.lordara.x509.extensions.CertificatePolicies;
import com.lordara.x509.extensions.PolicyInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.InvalidAlgorithmParameterException;
import java.security.cert.X509Certificate;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * OCSPGD 를 통해서 인증서 상태를 확인하는 Class.
 * @see CertStatusManagerParameters
 * @see CertStatusManager
 * @see OCSPGDCertStatusManagerParameters
 * @see UndeterminedCertStatusException
 */
public class OCSPGDCertStatusManager extends CertStatusManagerSpi
{
	/** OCSPGD 설정 파라미터 */
	private OCSPGDCertStatusManagerParameters params;
	
	/**
	 * Settings source. It stays null when the one-argument constructor is used or when null is
	 * passed in; initialize then loads it from params.propertiesPath.
	 */
	private Properties pro = null;
	
	/**
	 * 생성자 함수.
	 * @param params OCSPGD 용 <code>CertStatusManagerParameters</code> 지정.
	 * @exception InvalidAlgorithmParameterException 잘못된 파라미터를 입력했을 경우 발생.
	 */
	public OCSPGDCertStatusManager(CertStatusManagerParameters params) throws InvalidAlgorithmParameterException {
		// The superclass receives params first because super must be the first statement. The type
		// check that follows rejects any other CertStatusManagerParameters subtype before
		// initialize runs, so initialize can rely on params being OCSPGD parameters.
		super(params);
		if (params instanceof OCSPGDCertStatusManagerParameters) {
			this.params = (OCSPGDCertStatusManagerParameters)params;
		}
		else {
			throw new InvalidAlgorithmParameterException("Parameters must be OCSPGDCertStatusManagerParameters.");
		}	
		
		// initialize must come after params is assigned, because with no Properties supplied it
		// reads params.propertiesPath.
		initialize();
	}


	/**
	 * Works like the first constructor but takes ready-made settings. A null pro leaves the field
	 * null, so initialize falls back to reading the properties file.
	 */
	public OCSPGDCertStatusManager(CertStatusManagerParameters params, Properties pro)
			throws InvalidAlgorithmParameterException {
		super(params);
		if (params instanceof OCSPGDCertStatusManagerParameters) {
			this.params = (OCSPGDCertStatusManagerParameters)params;
		}
		else {
			throw new InvalidAlgorithmParameterException("Parameters must be OCSPGDCertStatusManagerParameters.");
		}
		
		if(pro != null) this.pro = pro;
		
		initialize();
	}
	
	
	/**
	 * pro로 부터 데이터 받음
	 */
	private void initialize() {
		// properties 입력받지 않은 경우 default properties path 로부터 입력 데이터를 읽어옴.
		if(pro == null) {
			pro = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(params.propertiesPath);
				pro.load(fis);
			}
			catch(FileNotFoundException e) {
				e.printStackTrace();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			finally {
				try {
					// Closing in finally releases the stream even when load throws; errors from
					// close are ignored.
					if(fis != null) fis.close();
				}
				catch(Exception e) {}
			}
		}
		
		// properties 가 제대로 입력된 경우만 설정 데이터 입력.
		if (pro != null) {
			
			// version 값을 입력받아 OCSPGDCertStatusManagerParameters 에 넣는다.
			String m_version = pro.getProperty("OCSPGD.Version", "4");
			try {
				// A non-numeric OCSPGD.Version is logged, and the static version keeps whatever
				// value it held before. engineIsValid later treats any value other than 3 or 4 as
				// undetermined.
				OCSPGDCertStatusManagerParameters.version = Integer.parseInt(m_version);
			}
			catch(Exception ex) {
				ex.printStackTrace();
				INISAFECore.CoreLogger(INISAFECore.ERROR, new StringBuffer().append(
					"OCSPGD \ubc84\uc804 \ud615\uc2dd\uc774 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc785\ub825\uc815\ubcf4(OCSPGD.Version) : ").append(m_version).toString());
			}
			
			// IP 주소를 읽어 SocketManager 에 넣는다.
			OCSPGDCertStatusManagerParameters.ipAddr = pro.getProperty("OCSPGD.IP", "127.0.0.1").trim();
			
			// 포트 번호를 읽어 SocketManager 에 넣는다.
			String m_port = pro.getProperty("OCSPGD.Port", "4100");
			try {
				// A non-numeric OCSPGD.Port is logged the same way and leaves the previous static
				// port in place, and that port is the one registered just below.
				OCSPGDCertStatusManagerParameters.port = Integer.parseInt(m_port);
			}
			catch(Exception ex) {
				ex.printStackTrace();
				INISAFECore.CoreLogger(INISAFECore.ERROR, new StringBuffer().append(
					"OCSPGD \ud3ec\ud2b8 \ud615\uc2dd\uc774 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc785\ub825\uc815\ubcf4(OCSPGD.Port) : ").append(m_port).toString());
			}
			
			// The entry named "OCSPGD Client" is removed and then added again with the IP and port
			// just read.
			SocketManager.removeHost("OCSPGD Client");
			SocketManager.addHost(
					OCSPGDCertStatusManagerParameters.ipAddr,
					OCSPGDCertStatusManagerParameters.port,
					"OCSPGD Client");
			
			// RACode 를 읽어 OCSPGDCertStatusManagerParameters 에 넣는다.
			OCSPGDCertStatusManagerParameters.raCode = pro.getProperty("OCSPGD.RACode", "0000").trim();
			
			// DBQuery 를 읽어 OCSPGDCertStatusManagerParameters 에 넣는다.
			// 값이 "1" 이 아니라면 OCSPGDCertStatusManagerParameters.dbQuery 는 false 가 된다.
			String m_DBQuery = pro.getProperty("OCSPGD.DBQuery", "0").trim();
			// Only the exact trimmed text "1" turns on the second, user-information request in
			// engineIsValid. Values such as "true", "yes" or "01" all leave it off.
			if(m_DBQuery.equals("1"))
				OCSPGDCertStatusManagerParameters.dbQuery = true;
			else
				OCSPGDCertStatusManagerParameters.dbQuery = false;
			
			// 인증서등록 URL 이 있다면 읽어들여서 export 한다.
			OCSPGDCertStatusManagerParameters.certRegURL = pro.getProperty("OCSPGD.CertRegURL", null);
			// The URL is trimmed only when present; null means no registration URL is configured.
			if(OCSPGDCertStatusManagerParameters.certRegURL != null)
				OCSPGDCertStatusManagerParameters.certRegURL = OCSPGDCertStatusManagerParameters.certRegURL.trim();
			
			// issuers 를 읽어 OCSPGDCertStatusManagerParameters 에 넣는다.
			Vector issuers = new Vector();
			// Keys OCSPGD.Issuer.1 through OCSPGD.Issuer.100 are probed in order, and absent or
			// empty entries are skipped. Numbering may therefore have gaps: entries 1 and 3 alone
			// give a two-element array in that order. Keys above 100 are never read.
			for(int i=1;i<=100;i++) {
				String issuer = pro.getProperty(new StringBuffer().append("OCSPGD.Issuer.").append(i).toString(), "");
				if(!issuer.equals(""))
					issuers.addElement(issuer);
			}
			// The static issuer list is replaced as a whole, so issuers from an earlier instance's
			// configuration do not carry over.
			OCSPGDCertStatusManagerParameters.issuers = (String[])issuers.toArray(new String[0]);
		}
	}
	
	
	/**
	 * 검증할 인증서가 설정되었는지, OCSPGD 에 등록된 Issuer 로 부터
	 * 발급한 인증서인지 검사한다.
	 * @return 성공 : true, 잘못된 정보 입력 : false
	 */
	protected boolean engineIsUsable() {
		// cert is inherited state that must be set before this check. The issuer test below uses
		// the same substring rule as engineIsValid, so a true result here means engineIsValid will
		// find a matching issuer.
		if (cert == null) {
			errorMessage = "\uac80\uc99d\ud560 \uc0ac\uc6a9\uc790 \uc778\uc99d\uc11c\uac00 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.";
			return false;
		}
		else if(params.issuers == null || params.issuers.length == 0) {
			errorMessage = "OCSPGD \ub97c \uc81c\uacf5\ud560 \uc218 \uc788\ub294 \ub4f1\ub85d\ub41c CA(Issuer) \uc815\ubcf4\uac00 \uc124\uc815\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.";
			return false;
		}
		else {
			// Matching is a plain substring test on the text of the issuer DN. An entry "O=Sample
			// CA" matches a DN such as "CN=Sub, O=Sample CA, C=XX"; case and spacing must match
			// exactly.
			String issuerDN = cert.getIssuerDN().toString();
			for(int i=0;i<params.issuers.length;i++) {
				if(issuerDN.indexOf(params.issuers[i]) >= 0)
					return true;
			}
			errorMessage = "\ud604\uc7ac \uc778\uc99d\uc11c\ub294 OCSPGD \uc5d0 \ub4f1\ub85d\ub41c CA(Issuer)\uc5d0\uc11c \ubc1c\uae09\ud55c \uc778\uc99d\uc11c\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
			return false;
		}
	}

	
	/**
	 * 설정된 인증서가 유효한 상태인지를 OCSPGD 를 통해 검사하는 함수.
	 * @return 인증서가 유효하다면 true, 그렇지 않다면 false.
	 * @exception UndeterminedCertStatusException 인증서 상태를 결정하지 못하는 경우.
	 */
	protected boolean engineIsValid() throws UndeterminedCertStatusException
	{
		// OCSP 응답 처리에서 효력상실을 구분하기 위해 inefficacy를 false 로 초기화한다.
		inefficacy = false;
		// Per-call results are cleared first. inefficacy is set only for a suspended status and
		// resultInfo only in the second exchange, so values from an earlier check would otherwise
		// still be visible.
		resultInfo.clear();
		
		String issuerDN = cert.getIssuerDN().toString();
		// Assumes params.issuers is non-null, which engineIsUsable checks. Only the first
		// configured issuer found in the DN is used, because every path through the inner loop
		// ends in a return or an exception by its second round.
		for(int i=0;i<params.issuers.length;i++) {
			if(issuerDN.indexOf(params.issuers[i]) >= 0) {
		
				// These are copied into locals so both rounds use the same version and server,
				// even if another instance re-runs initialize and changes the static fields
				// meanwhile.
				int version = params.version;
				String ip = params.ipAddr;
				int port = params.port;
				
				// dbQuery chooses the transaction code: false sends "50" (status query), true
				// sends "80" (user information). Round 0 always runs. Round 1 runs only when
				// params.dbQuery is on and round 0 reported the certificate valid.
				boolean dbQuery = false;
				
				// OCSPGD Server Connection.
				for(int j=0;j<2;j++) {
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "1. OCSPGD[50] \ubc84\uc804 \uc815\ubcf4\ub97c \uccb4\ud06c\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "8. OCSPGD[80] \ubc84\uc804 \uc815\ubcf4\ub97c \uccb4\ud06c\ud569\ub2c8\ub2e4.");
					
					String req = null;
					// OCSPGD 4.0
					if (version == 4) {
						// Version 4 messages carry the certificate policy OID as an extra final
						// field; version 3 messages omit it.
						req = makeLoginMessage_v40(cert, dbQuery);
					}
					// OCSPGD 3.0
					else if (version == 3) {
						req = makeLoginMessage_v30(cert, dbQuery);
					}
					else {
						// An unsupported version means the status cannot be determined, so this
						// throws instead of returning false.
						throw new UndeterminedCertStatusException(new StringBuffer().append(
								"\ubc84\uc804 ").append(version).append(" \uc740(\ub294) \ud604\uc7ac OCSPGD \uc5d0\uc11c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \ubc84\uc804\uc785\ub2c8\ub2e4.").toString());
					}
					
					if(req == null)
						throw new UndeterminedCertStatusException("OCSPGD \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.");
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "2. OCSPGD[50] \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc0dd\uc131\uc5d0 \uc131\uacf5\ud588\uc2b5\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "9. OCSPGD[80] \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc0dd\uc131\uc5d0 \uc131\uacf5\ud588\uc2b5\ub2c8\ub2e4.");
					
					INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> \uc694\uccad \uc804\ubb38 : ").append(req).toString());
					
					// OCSPGD Server Connection.
					Socket s = null;
					InputStream si = null;
					OutputStream so = null;
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "3. OCSPGD[50] \uc11c\ube44\uc2a4 \ub370\ubaac\uc5d0 \uc811\uc18d\ud558\uae30 \uc704\ud55c \uc18c\ucf13\uc744 \uc0dd\uc131\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "10. OCSPGD[80] \uc11c\ube44\uc2a4 \ub370\ubaac\uc5d0 \uc811\uc18d\ud558\uae30 \uc704\ud55c \uc18c\ucf13\uc744 \uc0dd\uc131\ud569\ub2c8\ub2e4.");
		
					try {
						// Each round opens its own connection, since the reply is read until the
						// server closes the stream. The 15-second timeout makes a stalled read
						// throw. Linger true with 0 seconds makes close reset the connection
						// immediately instead of waiting on unsent data.
						s = SocketManager.getSocket(ip, port);
						s.setSoTimeout(15 * 1000); // 15초
						s.setSoLinger(true, 0); // soLinger() 호출 시 Default 값으로
												// true, 0 을 주기로..
						si = s.getInputStream();
						so = s.getOutputStream();
					}
					catch (Exception ex) {
						// Whatever was opened before the failure is closed, each in its own
						// guarded call so one failing close does not skip the rest. The error then
						// reports the host and port.
						try { if (s != null) s.close(); } catch (Exception e) {}
						try { if (si != null) si.close(); } catch (Exception e) {}
						try { if (so != null) so.close(); } catch (Exception e) {}
						throw new UndeterminedCertStatusException(new StringBuffer().append(
								"OCSPGD \uc11c\ubc84 \uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. IP=[").append(ip).append(
								"], PORT=[").append(port).append("]").toString());
					}
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "4. OCSPGD[50] \uc870\ud68c \uc694\uccad \uc804\ubb38\uc744 \uc804\uc1a1\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "11. OCSPGD[80] \uc870\ud68c \uc694\uccad \uc804\ubb38\uc744 \uc804\uc1a1\ud569\ub2c8\ub2e4.");
					
					try {
						// getBytes uses the platform default charset, so any non-ASCII characters
						// in the issuer DN are sent in that encoding.
						so.write(req.getBytes());
					}
					catch (Exception ex) {
						try { if (s != null) s.close(); } catch (Exception e) {}
						try { if (si != null) si.close(); } catch (Exception e) {}
						try { if (so != null) so.close(); } catch (Exception e) {}
						throw new UndeterminedCertStatusException(new StringBuffer().append(
							"OCSPGD \uc11c\ubc84\ub85c \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc1a1\uc2e0\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud1b5\uc2e0 \uc804\ubb38 : ").append(req).toString());
					}
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "5. OCSPGD[50] \uc870\ud68c \uc751\ub2f5 \uc804\ubb38\uc744 \uc218\uc2e0\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "12. OCSPGD[80] \uc870\ud68c \uc751\ub2f5 \uc804\ubb38\uc744 \uc218\uc2e0\ud569\ub2c8\ub2e4.");
					
					// OCSP Response Receive.
					ByteArrayOutputStream res = new ByteArrayOutputStream();
					try {
						int size = 0;
						byte[] buf = new byte[512];
						// Reads 512-byte chunks until read returns -1, meaning the server closed
						// its side. The reply has no length check here, so a server that keeps the
						// connection open causes a timeout after 15 seconds, which the catch below
						// reports.
						while ((size = si.read(buf)) > 0) {
							res.write(buf, 0, size);
						}
					}
					catch (Exception ex) {
						// On a read error, the bytes received so far are put into the exception
						// message.
						byte[] buf = res.toByteArray();
						if (buf == null)
							buf = new byte[0];
						throw new UndeterminedCertStatusException(new StringBuffer().append(
								"OCSPGD \uc11c\ubc84\ub85c \ubd80\ud130 \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc751\ub2f5 \uc804\ubb38 \uc218\uc2e0 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. \uc218\uc2e0\ub41c \uc804\ubb38 : ").append(new String(buf)).toString());
					}
					finally {
						// Runs on both the success and the error path, so the connection is closed
						// before the reply is parsed.
						try { if (s != null) s.close(); } catch (Exception e) {}
						try { if (si != null) si.close(); } catch (Exception e) {}
						try { if (so != null) so.close(); } catch (Exception e) {}
					}
					
					INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> \uc751\ub2f5 \uc804\ubb38 : ").append(res).toString());
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "6. OCSPGD[50] \uc18c\ucf13 \ud1b5\uc2e0\uc744 \uc885\ub8cc\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "13. OCSPGD[80] \uc18c\ucf13 \ud1b5\uc2e0\uc744 \uc885\ub8cc\ud569\ub2c8\ub2e4.");
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "7. OCSPGD[50] \uc751\ub2f5 \uc804\ubb38\uc744 \ud30c\uc2f1 \ud6c4 \uacb0\uacfc\ub97c \ub9ac\ud134\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "14. OCSPGD[80] \uc751\ub2f5 \uc804\ubb38\uc744 \ud30c\uc2f1 \ud6c4 \uacb0\uacfc\ub97c \ub9ac\ud134\ud569\ub2c8\ub2e4.");
			
					// Both rounds use the 4.0 reply parser whatever version is configured.
					// Outcomes: with DB query off, round 0's result is returned. With it on, an
					// invalid round 0 returns false without a second request, and a valid one
					// leads to round 1, whose result is returned. In DB-query mode the parser
					// always returns true, so a failed user lookup does not turn a valid
					// certificate invalid.
					boolean result = isValidFromResponse_v40((res.toByteArray()), dbQuery);
					
					// Parameters 의 OCSPGD dbQuery 값을 검사하여 OCSPGD 호출에 대한 로직 처리를 수행한다. 
					if(!params.dbQuery) { // dbQuery 시도를 하지 않는다면, 조회 결과를 리턴한다.
						return result;
					}
					else { // dbQuery 를 시도함
						if(dbQuery) { // 현재 dbQuery 까지 시도한 상황이라면, 조회 결과를 결정하기 위해 멈춘다. 
							return result;
						}
						else { // 현재 dbQuery 를 시도하지 않은 상황
							if(!result) { // 상태 조회가 실패했을 때는, dbQuery 시도를 하지 않는다.
								return false;
							}
							else { // dbQuery 시도하고, 진행함.
								// Round 1 rebuilds the message with transaction code "80".
								dbQuery = true;
							}
						}
					}
					
				} // for end.
			}
		}
		
		// Reached only when no configured issuer string occurs in the certificate's issuer DN.
		errorMessage = "\ud604\uc7ac \uc778\uc99d\uc11c\ub294 OCSPGD \uc5d0 \ub4f1\ub85d\ub41c CA(Issuer)\uc5d0\uc11c \ubc1c\uae09\ud55c \uc778\uc99d\uc11c\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
		return false;
	}

	/**
	 * OCSPGD 3.0 버전 형식에 맞게 전문을 생성한다.
	 * @param cert 검증할 사용자 인증서.
	 * @param dbQuery 사용자 정보 조회 전문(80) 생성 여부.
	 * @return 생성된 전문.
	 * @throws UndeterminedCertStatusException 
	 * <li> 함수 내부적으로 발생하는 예외처리 부분 역시 throw 함
	 */
	private static String makeLoginMessage_v30(X509Certificate cert, boolean dbQuery) throws UndeterminedCertStatusException {

		// Issuer (전문 사용 항목)
		String issuer = cert.getIssuerDN().toString();
		
		// OCSP URI (전문 사용 항목)
		String ocspURI = "";
		// Reads the Authority Information Access extension. If the extension is absent, the status
		// is undetermined rather than invalid.
		byte[] authorityInfoAccess = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
		if(authorityInfoAccess == null) {
			throw new UndeterminedCertStatusException("[OCSPGD] \uc778\uc99d\uc11c\uc5d0 AuthorityInfoAccess \uc815\ubcf4(OCSP URL)\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
		}
		try {
			AuthorityInfoAccess acc = new AuthorityInfoAccess(authorityInfoAccess);
			// Among the OCSP access locations, the first GeneralName of type 6 (a URI) is used. If
			// none is a URI, ocspURI stays empty and an empty field is sent. Any parsing error
			// becomes an UndeterminedCertStatusException.
			GeneralName[] gnames = acc.get(new ASN1OID("1.3.6.1.5.5.7.48.1"));
			for(int i=0;i<gnames.length;i++) {
				if(gnames[i].getType() == 6) { // URI
					ocspURI = gnames[i].toString();
					break;
				}
			}
		}
		catch(Exception ex) {
			throw new UndeterminedCertStatusException("[OCSPGD] \uc778\uc99d\uc11c\uc5d0\uc11c OCSP URL \ub97c \ucd94\ucd9c\ud558\ub294 \ub3c4\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
		}
		
		// CA 공개키 식별자 (전문 사용 항목)
		String caPubKeyID = null;
		// The key ID from the Authority Key Identifier extension is hex-encoded by Hex.dumpHex for
		// the body; the serial number below is hex-encoded from BigInteger's two's-complement
		// bytes.
		byte[] authorityKeyID = cert.getExtensionValue("2.5.29.35");
		if(authorityKeyID == null) {
			throw new UndeterminedCertStatusException("[OCSPGD] \uc778\uc99d\uc11c\uc5d0 \uc778\uc99d\uae30\uad00 \uacf5\uac1c\ud0a4 \uc2dd\ubcc4\uc790(AuthorityKeyID) \uc815\ubcf4\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
		}
		try {
			AuthorityKeyIdentifier aid = new AuthorityKeyIdentifier(authorityKeyID);
			caPubKeyID = Hex.dumpHex(aid.getKID());
		}
		catch(Exception ex) {
			throw new UndeterminedCertStatusException("[OCSPGD] \uc778\uc99d\uc11c\uc5d0 \uc778\uc99d\uae30\uad00 \uacf5\uac1c\ud0a4 \uc2dd\ubcc4\uc790(AuthorityKeyID)\ub97c \uc5bb\ub294 \ub3c4\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
		}
		
		// Serial (전문 사용 항목)
		String serial = Hex.dumpHex(cert.getSerialNumber().toByteArray());
		
		// OCSPGD Server Request Time (전문 사용 항목)
		String time = new Timestamp(System.currentTimeMillis()).toString()+"000";
		
		//
		// Header
		//
		StringBuffer header = new StringBuffer();
	
		// TR
		if(dbQuery)
			header.append("80");
		else
			header.append("50");
		
		// Request time
		header.append(time.substring(0,4));
		// Timestamp.toString uses the form yyyy-mm-dd hh:mm:ss.f in the default time zone. These
		// six slices drop the separators and give a 14-digit yyyymmddhhmmss request time.
		header.append(time.substring(5,7));
		header.append(time.substring(8,10));
		header.append(time.substring(11,13));
		header.append(time.substring(14,16));
		header.append(time.substring(17,19));
		
		// OCSP SITE ID
		header.append("0001");

		//
		// Body
		//
		StringBuffer body = new StringBuffer();
		// The body is a '$'-terminated sequence of fields in a fixed order: RA code, the constant
		// SHTTPServer, issuer DN, CA key ID, serial and OCSP URI. The RA code comes from the
		// static field, so it reflects the last initialize.
		body.append(OCSPGDCertStatusManagerParameters.raCode);
		body.append("$SHTTPServer$");
		body.append(issuer);
		body.append('$');
		body.append(caPubKeyID);
		body.append('$');
		body.append(serial);
		body.append('$');
		body.append(ocspURI);
		body.append("$");

		// Body 길이를 4자리로 0 을 채워 Header 에 붙인다.
		String bodyStr = body.toString();
		// Pads the body length on the left to four digits, so an 87-character body gives "0087".
		// From 10000 characters up there is no padding and the field is longer than four digits.
		// The count is in chars, not encoded bytes.
		String bodyLen = Integer.toString(bodyStr.length());
		final int bsize = bodyLen.length();
		for(int j=0; j<4-bsize; j++)
			bodyLen = new StringBuffer().append("0").append(bodyLen).toString();
		// The header then totals 24 characters: 2 for the transaction code, 14 for the time, 4 for
		// the site ID and 4 for the body length.
		header.append(bodyLen);
		
		// The body follows the header directly, with no separator.
		return new StringBuffer().append(header.toString()).append(bodyStr).toString();
	}

	/**
	 * OCSPGD 4.0 버전 형식에 맞게 전문을 생성한다.
	 * @param cert 검증할 사용자 인증서.
	 * @param dbQuery 사용자 정보 조회 전문(80) 생성 여부.
	 * @return 생성된 전문.
	 * @throws UndeterminedCertStatusException 
	 * <li> 함수 내부적으로 발생하는 예외처리 부분 역시 throw 함
	 */
	private static String makeLoginMessage_v40(X509Certificate cert, boolean dbQuery) throws UndeterminedCertStatusException {

		// Issuer (전문 사용 항목)
		String issuer = cert.getIssuerDN().toString();
		
		// User Policy OID (전문 사용 항목)
		String userOID = null;
		// The Certificate Policies extension is required for 4.0 messages; a missing or
		// zero-length value makes the status undetermined.
		byte[] certPolicies = cert.getExtensionValue("2.5.29.32");
		if(certPolicies == null || certPolicies.length == 0) {
			throw new UndeterminedCertStatusException("[OCSPGD] \uc778\uc99d\uc11c\uc5d0 CertificatePolicies \uc815\ubcf4(OID)\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
		}
		
		try {
			CertificatePolicies certpo = new CertificatePolicies(certPolicies);
			Enumeration enumeration = certpo.elements();
			// Each PolicyInfo overwrites userOID, so when a certificate lists several policies,
			// the OID of the last one is sent.
			while (enumeration.hasMoreElements()) {
				PolicyInfo poin = (PolicyInfo) enumeration.nextElement();
				ASN1OID oid = poin.getPolicyID();
				userOID = oid.getName().trim();				
			}

		}
		catch(Exception ex) {
			throw new UndeterminedCertStatusException("[OCSPGD] \uc778\uc99d\uc11c\uc5d0 CertificatePolicies \uc815\ubcf4(OID)\ub97c \ubd84\uc11d\ud558\ub294 \ub3c4\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
		}
		
		// OCSP URI (전문 사용 항목)
		String ocspURI = "";
		// Same OCSP URI extraction as in the 3.0 builder: the first URI-type access location, or
		// empty.
		byte[] authorityInfoAccess = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
		if(authorityInfoAccess == null) {
			throw new UndeterminedCertStatusException("[OCSPGD] \uc778\uc99d\uc11c\uc5d0 AuthorityInfoAccess \uc815\ubcf4(OCSP URL)\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
		}
		try {
			AuthorityInfoAccess acc = new AuthorityInfoAccess(authorityInfoAccess);
			GeneralName[] gnames = acc.get(new ASN1OID("1.3.6.1.5.5.7.48.1"));
			for(int i=0;i<gnames.length;i++) {
				if(gnames[i].getType() == 6) { // URI
					ocspURI = gnames[i].toString();
					break;
				}
			}
		}
		catch(Exception ex) {
			throw new UndeterminedCertStatusException("[OCSPGD] \uc778\uc99d\uc11c\uc5d0\uc11c OCSP URL \ub97c \ucd94\ucd9c\ud558\ub294 \ub3c4\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
		}
		
		// CA 공개키 식별자 (전문 사용 항목)
		String caPubKeyID = null;
		// Same Authority Key Identifier handling as in the 3.0 builder; a missing extension makes
		// the status undetermined.
		byte[] authorityKeyID = cert.getExtensionValue("2.5.29.35");
		if(authorityKeyID == null) {
			throw new UndeterminedCertStatusException("[OCSPGD] \uc778\uc99d\uc11c\uc5d0 \uc778\uc99d\uae30\uad00 \uacf5\uac1c\ud0a4 \uc2dd\ubcc4\uc790(AuthorityKeyID) \uc815\ubcf4\uac00 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
		}
		try {
			AuthorityKeyIdentifier aid = new AuthorityKeyIdentifier(authorityKeyID);
			caPubKeyID = Hex.dumpHex(aid.getKID());
		}
		catch(Exception ex) {
			throw new UndeterminedCertStatusException("[OCSPGD] \uc778\uc99d\uc11c\uc5d0 \uc778\uc99d\uae30\uad00 \uacf5\uac1c\ud0a4 \uc2dd\ubcc4\uc790(AuthorityKeyID)\ub97c \uc5bb\ub294 \ub3c4\uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.");
		}
		
		// Serial (전문 사용 항목)
		String serial = Hex.dumpHex(cert.getSerialNumber().toByteArray());
		
		// OCSPGD Server Request Time (전문 사용 항목)
		String time = new Timestamp(System.currentTimeMillis()).toString()+"000";
		
		//
		// Header
		//
		StringBuffer header = new StringBuffer();
	
		// TR
		if(dbQuery)
			header.append("80");
		else
			header.append("50");
		
		// Request time
		header.append(time.substring(0,4));
		header.append(time.substring(5,7));
		header.append(time.substring(8,10));
		header.append(time.substring(11,13));
		header.append(time.substring(14,16));
		header.append(time.substring(17,19));
		
		// OCSP SITE ID
		header.append("0001");

		//
		// Body
		//
		StringBuffer body = new StringBuffer();
		// Same fields as the 3.0 body, followed by the policy OID as a final '$'-terminated field.
		body.append(OCSPGDCertStatusManagerParameters.raCode);
		body.append("$SHTTPServer$");
		body.append(issuer);
		body.append('$');
		body.append(caPubKeyID);
		body.append('$');
		body.append(serial);
		body.append('$');
		body.append(ocspURI);
		body.append("$");
		body.append(userOID);
		body.append("$");

		String bodyStr = body.toString();
		// Same four-digit left padding as in 3.0. It must be computed after the OID is appended,
		// because the OID counts toward the length.
		String bodyLen = Integer.toString(bodyStr.length());
		final int bsize = bodyLen.length();
		for(int j=0; j<4-bsize; j++)
			bodyLen = new StringBuffer().append("0").append(bodyLen).toString();
		header.append(bodyLen);
		
		return new StringBuffer().append(header.toString()).append(bodyStr).toString();
	}

	/**
	 * Parses an OCSPGD reply. Three bytes at offsets 24–26 hold the result code, and the body from
	 * offset 28 is split on '$'. In status mode it returns true only for status "10". In
	 * user-information mode it always returns true, recording user fields in resultInfo when they
	 * are present. It changes errorMessage, inefficacy and resultInfo as side effects.
	 */
	public boolean isValidFromResponse_v40(byte[] msg, boolean dbQuery) {
		if (msg == null) {
			errorMessage = "OCSPGD \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0 \uae38\uc774\uac00 0 \uc785\ub2c8\ub2e4.";
			return false;
		}
		
		// A reply of fewer than 27 bytes cannot hold the result code at offsets 24–26.
		if (msg.length < 27) {
			errorMessage = new StringBuffer().append(
				"OCSPGD \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0\uac00 \uc815\uc0c1\uc801\uc774\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : ").append(new String(msg)).toString();
			return false;
		}
		
		String code = new String(msg, 24, 3);
		
		if (code.equals("000")) {
			// Offset 27 is skipped and the body starts at 28; for a 40-byte reply, the body is
			// bytes 28 to 39.
			String body = new String(msg, 28, msg.length - 28);
			
			String elements[] = split(body, '$');
			// split returns null only for an empty body, for example a reply exactly 28 bytes
			// long.
			if(elements == null) {
				errorMessage = new StringBuffer().append(
					"OCSPGD \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0\uac00 \uc815\uc0c1\uc801\uc774\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : ").append(new String(msg)).toString();
				return false;
			}
			
			if(!dbQuery) { // 일반적인 조회.
				// A status reply must split into at least 11 fields, and the status code is the
				// sixth field (index 5). A body "a$b$c$d$e$10$f$g$h$i$j" has 11 fields and is
				// reported valid.
				if(elements.length > 10) {
					String status = elements[5];
					if (status.equals("10")) { // Valid
						// errorMessage is cleared on each definite answer so no earlier message is
						// reported. Status 40 also sets inefficacy, which separates suspension
						// from revocation even though both return false.
						errorMessage = null;
						return true;
					}
					else if (status.equals("30")) { // revoked
						errorMessage = null;
						return false;
					}
					else if (status.equals("40")) { // suspended
						inefficacy = true;	
						errorMessage = null;
						return false;
					}
					else { // unknown
						// Any other status code returns false, with the code and the full reply in
						// errorMessage.
						errorMessage = new StringBuffer().append(
								"\uc54c\uc218 \uc5c6\ub294 \uc778\uc99d\uc11c \uc0c1\ud0dc \ucf54\ub4dc(").append(status).append(") \uc785\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : ").append(new String(msg)).toString();
						return false;
					}
				}
				else {
					errorMessage = new StringBuffer().append(
							"OCSPGD \uc5d0\uc11c \uc628 \uc751\ub2f5 \uba54\uc2dc\uc9c0\uac00 \uc815\uc0c1\uc801\uc774\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : ").append(new String(msg)).toString();
					return false;
				}
			}
			else { // dbQuery 시도.
				
				if(elements.length >= 3) {
					// elements[1] and elements[2] are stored under the keys scs_ocspgd_user_ssn
					// and scs_ocspgd_user_id. With fewer than three fields, resultInfo is cleared
					// instead. Either way true is returned, because this round runs only after the
					// status was already found valid.
					resultInfo.put("scs_ocspgd_user_ssn", elements[1]);
					resultInfo.put("scs_ocspgd_user_id", elements[2]);
					
					INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> [OCSPGD \ub4f1\ub85d \uc0ac\uc6a9\uc790 \uc815\ubcf4]");
					INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> \uc8fc\ubbfc\ub4f1\ub85d\ubc88\ud638 : ").append(elements[1]).toString());
					INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> \uc0ac\uc6a9\uc790 ID : ").append(elements[2]).toString());
				}
				else {
					resultInfo.clear();
					INISAFECore.CoreLogger(INISAFECore.ERROR, ">> OCSPGD \ub97c \ud1b5\ud574 \uc0ac\uc6a9\uc790 \uc815\ubcf4\ub97c \uc5bb\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
				}
				
				return true;
			}
		}
		else {
			// A result code other than "000" fails the check in status mode, with the whole reply
			// in errorMessage. In user-information mode it only clears resultInfo and returns
			// true, so validity stays unchanged.
			if(!dbQuery) {
				errorMessage = new StringBuffer().append(
					"OCSPGD \ub97c \ud1b5\ud574 \uc778\uc99d\uc11c \uac80\uc99d\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \uc751\ub2f5 \uc804\ubb38 : ").append(new String(msg)).toString();
				return false;
			}
			else {
				resultInfo.clear();
				INISAFECore.CoreLogger(INISAFECore.ERROR, ">> OCSPGD \ub97c \ud1b5\ud574 \uc0ac\uc6a9\uc790 \uc815\ubcf4\ub97c \uc5bb\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
				return true;
			}
		}
	}	

	/**
	 * 주어진 인증서가 유효한 상태인지를 OCSPGD 를 통해 검사하는 함수.
	 * @param cert 검증하고자 하는 사용자 인증서.
	 * @return 인증서가 유효하다면 true, 그렇지 않다면 false.
	 * @exception UndeterminedCertStatusException 인증서 상태를 결정하지 못하는 경우.
	 */
	protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException
	{
		// OCSP 응답 처리에서 효력상실을 구분하기 위해 inefficacy를 false 로 초기화한다.
		inefficacy = false;
		// Same two-round flow as the no-argument engineIsValid, but it checks the certificate
		// passed in, which shadows the inherited cert field. The results still go into the
		// instance's inefficacy, resultInfo and errorMessage fields. It does not call
		// engineIsUsable, so params.issuers must be non-null.
		resultInfo.clear();
		
		String issuerDN = cert.getIssuerDN().toString();
		for(int i=0;i<params.issuers.length;i++) {
			if(issuerDN.indexOf(params.issuers[i]) >= 0) {
		
				int version = params.version;
				String ip = params.ipAddr;
				int port = params.port;
				
				// false for the "50" status round; it becomes true only after a valid status when
				// params.dbQuery is on.
				boolean dbQuery = false;
				
				// OCSPGD Server Connection.
				for(int j=0;j<2;j++) {
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "1. OCSPGD[50] \ubc84\uc804 \uc815\ubcf4\ub97c \uccb4\ud06c\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "8. OCSPGD[80] \ubc84\uc804 \uc815\ubcf4\ub97c \uccb4\ud06c\ud569\ub2c8\ub2e4.");
					
					String req = null;
					// OCSPGD 4.0
					if (version == 4) {
						req = makeLoginMessage_v40(cert, dbQuery);
					}
					// OCSPGD 3.0
					else if (version == 3) {
						req = makeLoginMessage_v30(cert, dbQuery);
					}
					else {
						throw new UndeterminedCertStatusException(new StringBuffer().append(
								"\ubc84\uc804 ").append(version).append(" \uc740(\ub294) \ud604\uc7ac OCSPGD \uc5d0\uc11c \uc9c0\uc6d0\ud558\uc9c0 \uc54a\ub294 \ubc84\uc804\uc785\ub2c8\ub2e4.").toString());
					}
					
					if(req == null)
						throw new UndeterminedCertStatusException("OCSPGD \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc0dd\uc131\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.");
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "2. OCSPGD[50] \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc0dd\uc131\uc5d0 \uc131\uacf5\ud588\uc2b5\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "9. OCSPGD[80] \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc0dd\uc131\uc5d0 \uc131\uacf5\ud588\uc2b5\ub2c8\ub2e4.");
					
					INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> \uc694\uccad \uc804\ubb38 : ").append(req).toString());
					
					// OCSPGD Server Connection.
					Socket s = null;
					InputStream si = null;
					OutputStream so = null;
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "3. OCSPGD[50] \uc11c\ube44\uc2a4 \ub370\ubaac\uc5d0 \uc811\uc18d\ud558\uae30 \uc704\ud55c \uc18c\ucf13\uc744 \uc0dd\uc131\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "10. OCSPGD[80] \uc11c\ube44\uc2a4 \ub370\ubaac\uc5d0 \uc811\uc18d\ud558\uae30 \uc704\ud55c \uc18c\ucf13\uc744 \uc0dd\uc131\ud569\ub2c8\ub2e4.");
		
					try {
						// Same connection setup as in the no-argument variant: a new socket per
						// round, a 15-second read timeout, and linger set to true with 0 seconds.
						s = SocketManager.getSocket(ip, port);
						s.setSoTimeout(15 * 1000); // 15초
						s.setSoLinger(true, 0); // soLinger() 호출 시 Default 값으로
												// true, 0 을 주기로..
						si = s.getInputStream();
						so = s.getOutputStream();
					}
					catch (Exception ex) {
						try { if (s != null) s.close(); } catch (Exception e) {}
						try { if (si != null) si.close(); } catch (Exception e) {}
						try { if (so != null) so.close(); } catch (Exception e) {}
						throw new UndeterminedCertStatusException(new StringBuffer().append(
								"OCSPGD \uc11c\ubc84 \uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. IP=[").append(ip).append(
								"], PORT=[").append(port).append("]").toString());
					}
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "4. OCSPGD[50] \uc870\ud68c \uc694\uccad \uc804\ubb38\uc744 \uc804\uc1a1\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "11. OCSPGD[80] \uc870\ud68c \uc694\uccad \uc804\ubb38\uc744 \uc804\uc1a1\ud569\ub2c8\ub2e4.");
					
					try {
						so.write(req.getBytes());
					}
					catch (Exception ex) {
						try { if (s != null) s.close(); } catch (Exception e) {}
						try { if (si != null) si.close(); } catch (Exception e) {}
						try { if (so != null) so.close(); } catch (Exception e) {}
						throw new UndeterminedCertStatusException(new StringBuffer().append(
							"OCSPGD \uc11c\ubc84\ub85c \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc694\uccad \uc804\ubb38 \uc1a1\uc2e0\uc5d0 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4. \ud1b5\uc2e0 \uc804\ubb38 : ").append(req).toString());
					}
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "5. OCSPGD[50] \uc870\ud68c \uc751\ub2f5 \uc804\ubb38\uc744 \uc218\uc2e0\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "12. OCSPGD[80] \uc870\ud68c \uc751\ub2f5 \uc804\ubb38\uc744 \uc218\uc2e0\ud569\ub2c8\ub2e4.");
					
					// OCSP Response Receive.
					ByteArrayOutputStream res = new ByteArrayOutputStream();
					try {
						int size = 0;
						byte[] buf = new byte[512];
						// Reads until the server closes the stream. The 15-second timeout turns a
						// stalled read into an UndeterminedCertStatusException.
						while ((size = si.read(buf)) > 0) {
							res.write(buf, 0, size);
						}
					}
					catch (Exception ex) {
						byte[] buf = res.toByteArray();
						if (buf == null)
							buf = new byte[0];
						throw new UndeterminedCertStatusException(new StringBuffer().append(
								"OCSPGD \uc11c\ubc84\ub85c \ubd80\ud130 \uc778\uc99d\uc11c \uc0c1\ud0dc \uc870\ud68c \uc751\ub2f5 \uc804\ubb38 \uc218\uc2e0 \uc911 \uc624\ub958\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4. \uc218\uc2e0\ub41c \uc804\ubb38 : ").append(new String(buf)).toString());
					}
					finally {
						try { if (s != null) s.close(); } catch (Exception e) {}
						try { if (si != null) si.close(); } catch (Exception e) {}
						try { if (so != null) so.close(); } catch (Exception e) {}
					}
					
					INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> \uc751\ub2f5 \uc804\ubb38 : ").append(res).toString());
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "6. OCSPGD[50] \uc18c\ucf13 \ud1b5\uc2e0\uc744 \uc885\ub8cc\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "13. OCSPGD[80] \uc18c\ucf13 \ud1b5\uc2e0\uc744 \uc885\ub8cc\ud569\ub2c8\ub2e4.");
		
					try {
						s.close();
						si.close();
						so.close();
					}
					catch(Exception ex) {
					}
					
					if(j==0)
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "7. OCSPGD[50] \uc751\ub2f5 \uc804\ubb38\uc744 \ud30c\uc2f1 \ud6c4 \uacb0\uacfc\ub97c \ub9ac\ud134\ud569\ub2c8\ub2e4.");
					else
						INISAFECore.CoreLogger(INISAFECore.DEBUG, "14. OCSPGD[80] \uc751\ub2f5 \uc804\ubb38\uc744 \ud30c\uc2f1 \ud6c4 \uacb0\uacfc\ub97c \ub9ac\ud134\ud569\ub2c8\ub2e4.");
					
					// Same outcome as in the no-argument variant: status-only mode returns this
					// result, and DB-query mode returns false on an invalid status or goes on to
					// the user-information round.
					boolean result = isValidFromResponse_v40((res.toByteArray()), dbQuery);
					
					// Parameters 의 OCSPGD dbQuery 값을 검사하여 OCSPGD 호출에 대한 로직 처리를 수행한다. 
					if(!params.dbQuery) { // dbQuery 시도를 하지 않는다면, 조회 결과를 리턴한다.
						return result;
					}
					else { // dbQuery 를 시도함
						if(dbQuery) { // 현재 dbQuery 까지 시도한 상황이라면, 조회 결과를 결정하기 위해 멈춘다. 
							return result;
						}
						else { // 현재 dbQuery 를 시도하지 않은 상황
							if(!result) { // 상태 조회가 실패했을 때는, dbQuery 시도를 하지 않는다.
								return false;
							}
							else { // dbQuery 시도하고, 진행함.
								dbQuery = true;
							}
						}
					}
					
				} // for end.
			}
		}
		// Reached only when none of the configured issuer strings occurs in the given
		// certificate's issuer DN.
		errorMessage = "\ud604\uc7ac \uc778\uc99d\uc11c\ub294 OCSPGD \uc5d0 \ub4f1\ub85d\ub41c CA(Issuer)\uc5d0\uc11c \ubc1c\uae09\ud55c \uc778\uc99d\uc11c\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
		return false;
	}
	
	/**
	 * String을 character s로 분리해서 배열을 만들어 준다.
	 * 큰따옴표로 묶인 부분은 구분자로 분리하지 않는다.
	 *
	 * @param source 원본 String
	 * @param s 구분자
	 * @return 분리된 String 배열, source 가 null 이거나 비어 있으면 null
	 *
	 **/
	public static String[] split(String source, char s) {

		// Splits on s but keeps double-quoted text whole and drops the quotes. cnt counts the
		// characters of the current field and last is its start index. Traces: "a$b$" gives
		// ["a","b",""], "a$$b" gives ["a","","b"], and "\"x$y\"$z" gives ["x$y","z"].
		Vector v = new Vector();
		int cnt = 0;
		int last = 0;	

		boolean quotationOpen = false;
		boolean quotationClose = false;

		// Null or empty input returns null rather than an empty array, and isValidFromResponse_v40
		// treats that as a malformed reply.
		if(source == null || source.equals("")) return null;
			char[] cArray = source.toCharArray();    

			for(int i=0;i<cArray.length;i++){
				cnt++;
				// For a quote that opens a field, last moves past it and cnt removes its count, so
				// the quote is not part of the field.
				if(cArray[i] == '"'){
					if(quotationOpen == false){
						last++;
						cnt--;
						quotationOpen = true;
						quotationClose = false; 
					} else {
						quotationOpen = false;
						quotationClose = true; 
					}
				}
				// A field ends at an unquoted delimiter or at the closing quote. cnt-1 characters
				// are taken because cnt also counted that delimiter or quote.
				if((cArray[i] == s && quotationOpen == false) || quotationClose == true){

					String tmp = new String(cArray,last,cnt-1);
					v.addElement(tmp);
					cnt = 0;
					// 닫는 따옴표 바로 뒤의 구분자는 이 항목을 끝낼 뿐이다.
					if(quotationClose == true && i+1 < cArray.length && cArray[i+1] == s) i++;
					last = i+1;
					quotationClose = false;
				}
			}
			
			// Any text after the last delimiter or closing quote becomes the final field.
			if(last<cArray.length){
				v.addElement(source.substring(last));
			}

			// A trailing delimiter adds an empty last field, which is why "a$b$" yields three
			// elements instead of two.
			if(source.charAt(source.length() - 1) == s){
				v.addElement("");
			}

			return (String[])v.toArray(new String[]{});
	}

	
}
