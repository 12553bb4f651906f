package com.lordara.cpv.manager.impl;

import com.lordara.asn1.ASN1OID;
import com.lordara.core.INISAFECore;
import com.lordara.cpv.exception.UndeterminedCertStatusException;
import com.lordara.cpv.manager.CertStatusManagerParameters;
import com.lordara.cpv.manager.CertStatusManagerSpi;
import com.lordara.cpv.util.SocketManager;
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
 * This class defines default settings of parameters to check the certificate
 * status by OPPRA, and certificate status checking APIs of OPPRA.
 * <p>
 * Supported versions : OPPRA 5.0, OPPRA 4.0
 * 
 */
public class OPPRACertStatusManager extends CertStatusManagerSpi {
	/**
	 * The server tables this manager uses are static fields of OPPRACertStatusManagerParameters,
	 * shared by every instance. Only the path to the properties file is taken from this instance.
	 */
	private OPPRACertStatusManagerParameters params;
	/**
	 * When null or empty, each request derives the policy code from the certificate instead.
	 */
	private String certPolicy = null;
	/**
	 * When null at initialize(), this is loaded from params.propertiesPath.
	 */
	private Properties properties = null;
	
	
	/**
	 * Every constructor rejects any parameter type other than OPPRACertStatusManagerParameters
	 * before touching state. It then calls initialize(), which replaces the shared server tables
	 * for all instances.
	 */
	public OPPRACertStatusManager(CertStatusManagerParameters params) 
	throws java.security.InvalidAlgorithmParameterException {
		super(params);

		if (!(params instanceof OPPRACertStatusManagerParameters)) {
			throw new InvalidAlgorithmParameterException(
				"Parameters must be OPPRACertStatusManagerParameters.");
		}

		this.params = (OPPRACertStatusManagerParameters)params;
		initialize();	
	}
	
	public OPPRACertStatusManager(CertStatusManagerParameters params, Properties properties) 
	throws java.security.InvalidAlgorithmParameterException {
		super(params);

		if (!(params instanceof OPPRACertStatusManagerParameters)) {
			throw new InvalidAlgorithmParameterException(
				"Parameters must be OPPRACertStatusManagerParameters.");
		}

		this.params = (OPPRACertStatusManagerParameters)params;
		// A null properties argument is ignored, so the file at params.propertiesPath is read
		// instead.
		if(properties != null){
			this.properties = properties;
		}		
		initialize();	
	}
	
	public OPPRACertStatusManager(CertStatusManagerParameters params, String policy) 
	throws java.security.InvalidAlgorithmParameterException {
		super(params);

		if (!(params instanceof OPPRACertStatusManagerParameters)) {
			throw new InvalidAlgorithmParameterException(
				"Parameters must be OPPRACertStatusManagerParameters.");
		}

		this.params = (OPPRACertStatusManagerParameters)params;
		certPolicy = policy;
		initialize();	
	}
	
	public OPPRACertStatusManager(CertStatusManagerParameters params, String policy, Properties properties) 
	throws java.security.InvalidAlgorithmParameterException {
		super(params);

		if (!(params instanceof OPPRACertStatusManagerParameters)) {
			throw new InvalidAlgorithmParameterException(
				"Parameters must be OPPRACertStatusManagerParameters.");
		}

		this.params = (OPPRACertStatusManagerParameters)params;
		certPolicy = policy;
		if(properties != null){
			this.properties = properties;
		}
		initialize();	
	}
	

	/** Read and set OPPRA connection information from the properties. */
	private void initialize() {
		if (properties == null) {
			// Read from the properties file
			this.properties = new Properties();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(params.propertiesPath);
				properties.load(fis);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {		
				e.printStackTrace();			
			} finally {
				try{if(fis != null) fis.close();}catch(Exception ex){}
			}				
		}
		
		Vector versions = new Vector();
		Vector ips = new Vector();
		Vector ports = new Vector();
		Vector issuers = new Vector();
		Vector subjects = new Vector();
		Vector advanceds = new Vector();
		
		// 기관 코드를 읽고, 최대 100개까지 모든 접속 정보를 읽어 온다.
		OPPRACertStatusManagerParameters.raCode = properties.getProperty("OPPRA.RACode", "0000").trim();
		// Entries are numbered 1 to 100 and gaps are allowed. An entry is skipped when Version,
		// IP, Port or Issuer is empty, or when Version or Port is not an integer. Subject may be
		// empty, which matches any subject. Advanced defaults to "false", and only "true" in any
		// case turns it on.
		for(int i = 1; i <= 100; i++) {
			String version = properties.getProperty("OPPRA." + i + ".Version", "");
			String ip = properties.getProperty("OPPRA." + i + ".IP", "");
			String port = properties.getProperty("OPPRA." + i + ".Port","");
			String issuer = properties.getProperty("OPPRA." + i + ".Issuer","");
			String subject = properties.getProperty("OPPRA." + i + ".Subject","");
			String advanced = properties.getProperty("OPPRA." + i + ".Advanced","false");
			
			if(version.equals("")||ip.equals("")||port.equals("")||issuer.equals("") || advanced.equals("")) {
				continue;	
			}
			
			int iVer = 0;
			int iPort = 0;
			
			try{
				iVer = Integer.parseInt(version);
			}catch(Exception e){
				e.printStackTrace();
				INISAFECore.CoreLogger(INISAFECore.WARN, "OPPRA 버전 형식이 잘못되었습니다. 입력정보(OPPRA."+i+".Version) : " + version);
				continue;
			}
			
			try{
				iPort = Integer.parseInt(port);
			}catch(Exception e){
				e.printStackTrace();
				INISAFECore.CoreLogger(INISAFECore.WARN, "OPPRA 포트 형식이 잘못되었습니다. 입력정보(OPPRA."+i+".Port) : " + port);
				continue;
			}

			// The six vectors grow together, so index i refers to the same entry in each of them.
			// The arrays below rely on this.
			versions.add(new Integer(iVer));
			ips.addElement(ip);
			ports.addElement(new Integer(iPort));
			issuers.addElement(issuer);
			subjects.addElement(subject);
			advanceds.addElement(advanced);	
		}
		
		// 기 생성된 Socket 을 모두 삭제
		SocketManager.removeHost("OPPRA Client");
		
		// 새로운 배열 인스턴스 할당
		OPPRACertStatusManagerParameters.versions = new int[ips.size()];
		OPPRACertStatusManagerParameters.ipAddrs = new String[ips.size()];
		OPPRACertStatusManagerParameters.ports = new int[ips.size()];
		OPPRACertStatusManagerParameters.issuers = new String[issuers.size()];
		OPPRACertStatusManagerParameters.subjects = new String[subjects.size()];
		OPPRACertStatusManagerParameters.advanced = new String[advanceds.size()];

		// 공용영역으로 세팅
		for(int i = 0; i < OPPRACertStatusManagerParameters.ipAddrs.length; i++) {
			OPPRACertStatusManagerParameters.versions[i] = ((Integer)versions.elementAt(i)).intValue();
			OPPRACertStatusManagerParameters.ipAddrs[i] = (String)ips.elementAt(i);
			OPPRACertStatusManagerParameters.ports[i] = ((Integer)ports.elementAt(i)).intValue();
			OPPRACertStatusManagerParameters.issuers[i] = (String)issuers.elementAt(i);
			OPPRACertStatusManagerParameters.subjects[i] = (String)subjects.elementAt(i);
			OPPRACertStatusManagerParameters.advanced[i] = (String)advanceds.elementAt(i);
			
			// Socket 세팅
			SocketManager.addHost(
				OPPRACertStatusManagerParameters.ipAddrs[i],
				OPPRACertStatusManagerParameters.ports[i],
				"OPPRA Client");
		}
	}

	
	/** Check if the issuer of the certificate is registered to use OPPRA. */
	protected boolean engineIsUsable() {
		if(cert == null) {
			errorMessage = "검증할 사용자 인증서가 설정되지 않았습니다.";
			return false;
		}
		if(OPPRACertStatusManagerParameters.issuers == null || 
			OPPRACertStatusManagerParameters.issuers.length == 0) {
			
			errorMessage = "OPPRA 를 제공할 수 있는 등록된 CA(Issuer) 정보가 설정되지 않았습니다.";
			return false;
		}
		
		// The first configured issuer that occurs anywhere in the issuer DN makes the certificate
		// usable.
		String issuerDN = cert.getIssuerDN().toString();
		
		for(int i = 0; i < OPPRACertStatusManagerParameters.issuers.length; i++) {
			// The issuer is matched by substring on the DN string, so a short configured value can
			// match several issuers.
			if(issuerDN.indexOf(OPPRACertStatusManagerParameters.issuers[i]) >= 0) {
				return true;
			}
		}
		
		errorMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
		return false;
	}
	
	
	/**
	 * Invoke OPPRA's certificate status checking API to validate the
	 * certificate that is set to use this manager.
	 * <p>
	 * Return true only if certificate status checking API's result message
	 * which is received from OPPRA server shows valid(10) value. and return
	 * false otherwise.
	 * <p>
	 */
	protected boolean engineIsValid() throws UndeterminedCertStatusException {
		// Cleared first so that a suspension flag from an earlier check is never reported for this
		// certificate.
		inefficacy = false;
		int version, port;
		String ip;
		
		// 인증서의 issuer 정보를 기반으로 어떤 서버로 조회해야 하는지 판단한다.
		String issuerDN = cert.getIssuerDN().toString();
		String subjectDN = cert.getSubjectDN().toString();
		
		/* OPPRACertStatusManagerParameters의 배열을 loop 돌려서 이 클라이언트가
		 * 사용할 OPPRA 정보를 찾는다.
		 */
		for(int i = 0; i < OPPRACertStatusManagerParameters.issuers.length; i++) {
			if(issuerDN.indexOf(OPPRACertStatusManagerParameters.issuers[i]) >= 0 &&
				(OPPRACertStatusManagerParameters.subjects[i].equals("") ||
				subjectDN.indexOf(OPPRACertStatusManagerParameters.subjects[i]) >= 0)) {

				//1. OPPRA 버전을 체크한다.
				version = OPPRACertStatusManagerParameters.versions[i];
				ip = OPPRACertStatusManagerParameters.ipAddrs[i];
				port = OPPRACertStatusManagerParameters.ports[i];
				String advStr = OPPRACertStatusManagerParameters.advanced[i];
				
				String req = null;

				if( version == 5) {
					if( advStr.equalsIgnoreCase("true") ){
						req = makeLoginMessage_v50(cert, true);
					}else{
						req = makeLoginMessage_v50(cert, false);
					}
				} else if( version == 4) {
					req = makeLoginMessage_v40(cert);
				} else {
					throw new UndeterminedCertStatusException(
						"버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다.");
				}
								
				// 조회 요청 전문을 생성한다.
				if(req == null) {
					throw new UndeterminedCertStatusException("OPPRA 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
				}
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "2. OPPRA 조회 요청 전문 생성에 성공했습니다.");
				INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 요청 전문 : " + req);

				// OPPRA 요청을 위한 소켓 생성을 수행한다.
				Socket s = null;
				InputStream si = null;
				OutputStream so = null;
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "3. OPPRA 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
				try {
					s = SocketManager.getSocket(ip, port);
					// Reads give up after 15 seconds and throw, which ends in
					// UndeterminedCertStatusException. Linger with a zero timeout makes close drop
					// unsent data and reset the connection instead of closing it gracefully.
					s.setSoTimeout(15000);
					s.setSoLinger(true, 0);
					si = s.getInputStream();
					so = s.getOutputStream();
				} catch(Exception ex) {				
					try{if(s != null) s.close();}catch(Exception exe){}
					try{if(si != null) si.close();}catch(Exception exe){}
					try{if(so != null) so.close();}catch(Exception exe){}

					throw new UndeterminedCertStatusException(
						"OPPRA 서버 연결에 실패했습니다. IP=[" + ip + "], PORT=[" + port + "]");
				}

				// Socket 을 통해 조회 요청을 보낸다.
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "4. OPPRA 조회 요청 전문을 전송합니다.");
				try {
					so.write(req.getBytes());
				} catch(Exception ex) {
					try{if(s!= null) s.close();}catch(Exception exe){}
					try{if(si != null) si.close();}catch(Exception exe){}
					try{if(so != null) so.close();}catch(Exception exe){}
					
					throw new UndeterminedCertStatusException(
						"OPPRA 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 요청 전문 : " + req);
				}

				// OPPRA 서버의 조회 응답 전문을 수신한다.
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "5. OPPRA 조회 응답 전문을 수신합니다.");
				ByteArrayOutputStream res = new ByteArrayOutputStream();
				try {
					int size = 0;
					byte[] buf = new byte[512];
					
					// The reply carries no length that is checked here, so reading goes on until
					// the server closes the stream (read returns -1) or the timeout fires.
					while(true) {
						size = si.read(buf);
						if(size > 0) {
							res.write(buf, 0, size);
						} else {
							break;
						}
					}
				} catch(Exception ex) {
					byte[] buf = res.toByteArray();
					if(buf == null) buf = new byte[0];
					
					throw new UndeterminedCertStatusException(
						"OPPRA 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다." +
						" 응답 전문 : " + new String(buf)
					);
				} finally {
					try{if(s != null) s.close();}catch(Exception exe){}
					try{if(si!= null) si.close();}catch(Exception exe){}
					try{if(so != null) so.close();}catch(Exception exe){}
				}
				INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 응답 전문 : " + res);
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "6. OPPRA 소켓 통신을 종료합니다.");
				try {
					s.close();
					si.close();
					so.close();
				} catch(Exception ex) {}

				// 응답 전문을 파싱 후 결과
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "7. OPPRA 응답 전문을 파싱 후 결과를 리턴합니다.");
				if(version == 5) {
					// Both reply parsers take the raw bytes as received. An empty reply reaches
					// the length check there and fails with errorMessage set.
					return(isValidFromResponse_v50(res.toByteArray()))?true:false;

				} else if(version == 4) {
					// OPPRA 조회 결과를 파싱한 결과를 리턴한다.
					return(isValidFromResponse_v40(res.toByteArray()))?true:false;
					
				} else {
					/* 설정한 적 없는 버전을 지정한 경우이다.
					 * 예외발생으로 검증의 절대적 결과는 해당 매니저에서 반환한다.
					 */
					throw new UndeterminedCertStatusException(
						"버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다."
					);
				}	/* END if */
			}	/* END if */
		}	/* END for */

		// Unlike the overload that takes a certificate, finding no matching entry here throws
		// instead of returning false.
		errorMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
		throw new UndeterminedCertStatusException(errorMessage);
	}
	
	/**
	 * Make OPPRA v5.0's certificate status checking request message.
	 * <p>
	 * Return request message if generated successfully, Return null if not.
	 */
	private String makeLoginMessage_v50(X509Certificate cert) {
		// This local shadows the field, so filling it in from the certificate never changes the
		// field for later calls.
		String certPolicy = this.certPolicy; // the given code, else the one of this certificate
		String issuer = null;
		String caID = null;
				
        // Issuer 정보를 가져온다.
        issuer = cert.getIssuerDN().toString();

        // Identify issuer's name to get issuer ID (CA ID for OPPRA).
		if (issuer.indexOf("yessign") >= 0) {
			caID = "01";

		} else if (issuer.indexOf("TradeSign") >= 0) {
			caID = "02";

		} else if (issuer.indexOf("CrossCert") >= 0) {
			caID = "03";

		} else if (issuer.indexOf("SignKorea") >= 0) {
			caID = "04";

		} else if (issuer.indexOf("signGATE") >= 0) {
			caID = "05";

		} else if (issuer.indexOf("NCASign") >= 0) {
			caID = "06";

		} else {
			caID = "99";
		}

		// 일련번호를 추출해서 "001234567890" 형식에 OPPRA 전문규격에 맞추어서 만든다.
		String serial = cert.getSerialNumber().toString(10).toUpperCase();
		int serialLen = serial.length();
		for(int i = 0; i < (12-serialLen); i++) {
			serial = "0" + serial;
		}

		// 현재 시간을 생성한다.
		String time = new Timestamp(System.currentTimeMillis()).toString() + "000";

        // user OID 로 cert policy 체크
		if( certPolicy == null || certPolicy.equals(""))
		{
			INISAFECore.CoreLogger(INISAFECore.DEBUG, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");
			// 인증서 정책 확장(2.5.29.32)의 마지막 정책 OID 를 사용한다.
            String userOID = null;
            byte[] certPolicies = cert.getExtensionValue("2.5.29.32");
            if ((certPolicies == null) || certPolicies.length == 0) {
                userOID = null;
            }
            else {
                try {
                    CertificatePolicies policies = new CertificatePolicies(certPolicies);
                    Enumeration enumeration = policies.elements();
                    while (enumeration.hasMoreElements()) {
                        PolicyInfo policyInfo = (PolicyInfo) enumeration.nextElement();
                        ASN1OID oid = policyInfo.getPolicyID();
                        userOID = oid.getName().trim();
                    }
                } catch (Exception ex) {
                    userOID = null;
                }
            }

			if(userOID != null )
			{
                if (userOID.equals("1.2.410.200005.1.1.5")|| userOID.equals("1.2.410.200004.5.1.1.7")
                        || userOID.equals("1.2.410.200004.5.4.1.2")) {
                    certPolicy = "05";
                }
                else if (userOID.equals("1.2.410.200005.1.1.2")) {
                    certPolicy = "02";
                }
                else if (userOID.equals("1.2.410.200005.1.1.1") || userOID.equals("1.2.410.200004.5.1.1.5")
                        || userOID.equals("1.2.410.200004.5.4.1.1")) {
                    certPolicy = "01";
                }
                else if (userOID.equals("1.2.410.200005.1.1.6.8")) {
                    certPolicy = "68";
                } // etc
                else {
                    certPolicy = "04";
                }
			}
            else {
                certPolicy = "04";
            }
		}

		// OPPRA 버전 5.0 실시간 조회 요청 전문을 만든다.
		StringBuffer header = new StringBuffer();

		header.append("50"); // 클라이언트가 요청하려는 버전을 셋팅한다.
		header.append(time.substring(0, 4));	// YYYY
		header.append(time.substring(5, 7));	// MM
		header.append(time.substring(8, 10));	// DD
		header.append(time.substring(11, 13));	// HH
		header.append(time.substring(14, 16));	// MI
		header.append(time.substring(17, 19));	// SS
		header.append("0001");	// 메시지 순번은 항상 0001로 생성한다.

		StringBuffer body = new StringBuffer();

		body.append("SHTTPServer$01$"); 	// PROTOCAL + CONNECT CHANNEL(01 고정)
		body.append(caID);					// CERT ISSUER
		body.append('$');
		body.append(certPolicy); 			// CERT POLICY(인증서 종류)
		body.append('$');
		body.append("1"); 					// 신청 기관 코드
		body.append('$');
		body.append(serial); 				// 일련 번호 12자리
		body.append("$000$001$");
		String bodyStr = body.toString();

		// body 의 길이를 라인 레이블에 기록한다.
		String bodyLen = Integer.toString(bodyStr.length());
		int bsize = bodyLen.length();
		for(int i = 0; i < 4 - bsize; i++) {
			bodyLen = "0" + bodyLen;
		}
		header.append(bodyLen);

		return header.toString() + bodyStr;
	}

	/**
	 * Make OPPRA v5.0's certificate status checking request message.
	 * <p>
	 * Return request message if generated successfully, Return null if not.
	 */
	private String makeLoginMessage_v50(X509Certificate cert, boolean adv) {
		// This local shadows the field, so a derived policy code is computed fresh for every
		// certificate.
		String certPolicy = this.certPolicy; // the given code, else the one of this certificate
		String issuer = null;
		String caID = null;
				
        // Issuer 정보를 가져온다.
        issuer = cert.getIssuerDN().toString();

		// Identify issuer's name to get issuer ID (CA ID for OPPRA).
		if (issuer.indexOf("yessign") >= 0) {
			caID = "01";

		} else if (issuer.indexOf("TradeSign") >= 0) {
			caID = "02";

		} else if (issuer.indexOf("CrossCert") >= 0) {
			caID = "03";

		} else if (issuer.indexOf("SignKorea") >= 0) {
			caID = "04";

		} else if (issuer.indexOf("signGATE") >= 0) {
			caID = "05";

		} else if (issuer.indexOf("NCASign") >= 0) {
			caID = "06";

		} else {
			caID = "99";
		}

		// 일련번호를 추출해서 "001234567890" 형식에 OPPRA 전문규격에 맞추어서 만든다.
		String serial = cert.getSerialNumber().toString(10).toUpperCase();
		int serialLen = serial.length();
		for(int i = 0; i < (12-serialLen); i++) {
			serial = "0" + serial;
		}

		// 현재 시간을 생성한다.
		String time = new Timestamp(System.currentTimeMillis()).toString() + "000";

		/* user OID 로 cert policy 체크 */
		if( certPolicy == null || certPolicy.equals(""))
		{
			INISAFECore.CoreLogger(INISAFECore.DEBUG, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");
			// 인증서 정책 확장(2.5.29.32)의 마지막 정책 OID 를 사용한다.
            String userOID = null;
            byte[] certPolicies = cert.getExtensionValue("2.5.29.32");
            if ((certPolicies == null) || certPolicies.length == 0) {
                userOID = null;
            }
            else {
                try {
                    CertificatePolicies policies = new CertificatePolicies(certPolicies);
                    Enumeration enumeration = policies.elements();
                    while (enumeration.hasMoreElements()) {
                        PolicyInfo policyInfo = (PolicyInfo) enumeration.nextElement();
                        ASN1OID oid = policyInfo.getPolicyID();
                        userOID = oid.getName().trim();
                    }
                } catch (Exception ex) {
                    userOID = null;
                }
            }

			if(userOID != null )
			{
                if (userOID.equals("1.2.410.200005.1.1.5")|| userOID.equals("1.2.410.200004.5.1.1.7")
                        || userOID.equals("1.2.410.200004.5.4.1.2")) {
                    certPolicy = "05";
                }
                else if (userOID.equals("1.2.410.200005.1.1.2")) {
                    certPolicy = "02";
                }
                else if (userOID.equals("1.2.410.200005.1.1.1") || userOID.equals("1.2.410.200004.5.1.1.5")
                        || userOID.equals("1.2.410.200004.5.4.1.1")) {
                    certPolicy = "01";
                }
                else if (userOID.equals("1.2.410.200005.1.1.6.8")) {
                    certPolicy = "68";
                } // etc
                else {
                    certPolicy = "04";
                }
			}
            else {
                certPolicy = "04";
            }
		}

		// OPPRA 버전 5.0 실시간 조회 요청 전문을 만든다.
		StringBuffer header = new StringBuffer();
		header.append("50"); // 클라이언트가 요청하려는 버전을 셋팅한다.
		header.append(time.substring(0, 4));	// YYYY
		header.append(time.substring(5, 7));	// MM
		header.append(time.substring(8, 10));	// DD
		header.append(time.substring(11, 13));	// HH
		header.append(time.substring(14, 16));	// MI
		header.append(time.substring(17, 19));	// SS
		header.append("0001");	// 메시지 순번은 항상 0001로 생성한다.

		StringBuffer body = new StringBuffer();
		body.append("SHTTPServer$01$"); 	// PROTOCAL + CONNECT CHANNEL(01 고정)
		body.append(caID);					// CERT ISSUER
		body.append('$');
		body.append(certPolicy); 			// CERT POLICY(인증서 종류)
		body.append('$');
		body.append("1"); 					// 신청 기관 코드
		body.append('$');
		body.append(serial); 				// 일련 번호 12자리
		// The advanced form appends extra fields to the body. The header layout stays the same and
		// only the length field changes.
		if( adv ){
			body.append("$000$001$00001$$$$$$");	// advanced service
		}else{
			body.append("$000$001$");
		}
		
		String bodyStr = body.toString();

		// body 의 길이를 라인 레이블에 기록한다.
		String bodyLen = Integer.toString(bodyStr.length());
		int bsize = bodyLen.length();
		for(int i = 0; i < 4 - bsize; i++) {
			bodyLen = "0" + bodyLen;
		}
		header.append(bodyLen);
		
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v5 요청 전문=[ " + 
				header.toString() + bodyStr + " ]");

		return header.toString() + bodyStr;
	}
	
	/**
	 * Check if the OPPRA's certificate status checking API call which is
	 * defined by makeLoginMessage_v50() is valid. Use with
	 * makeLoginMessage_v50() method only.
	 * @param msg Received message as a result of calling makeLoginMessage_v50() method.
	 */
	public boolean isValidFromResponse_v50(byte[] msg) {
		if(msg == null) {
			errorMessage = "OPPRA 에서 온 응답 메시지 길이가 0 입니다.";
			return false;
		}

		INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v5 응답 전문=[ " + 
				new String(msg) + " ]");

		if (msg.length < 27) {
			errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(msg);
			INISAFECore.CoreLogger(INISAFECore.WARN, "OPPRA v5 응답  전문=[ " + 
					new String(msg) + " ]");
			return false;
			
		} else {
			// Bytes 24 to 26 of the reply carry the result code. Only "000" leads to body parsing;
			// any other code returns false with the raw reply in errorMessage.
			String code = new String(msg, 24, 3);
			if(code.equals("000")) {
				// Body 부분을 파싱한다.
				String body = new String(msg, 28, msg.length - 28);
				String[] elements = split(body, '$');
				if(elements == null){
					errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(msg);
					INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v5 에서 온 응답 메시지가 정상적이지 않습니다");
					return false;
				}

				if(elements.length > 10) {
					// "10" is the only status that returns true. "30" and "40" both return false,
					// but set inefficacy to false and true respectively, so callers can tell the
					// two cases apart. Any other code also returns false, with the code in
					// errorMessage.
					String status = elements[10];

					if(status.equals("10")) {
						// 유효
						errorMessage = null;
						return true;
						
					} else if(status.equals("30")) {
						// 폐기
						inefficacy = false;
						errorMessage = "제출한 인증서가 폐기되었습니다. ";
						return false;
						
					} else if(status.equals("40")) {
						// 효력정지
						inefficacy = true;
						errorMessage = "제출한 인증서가 효력정지 되었습니다. ";
						return false;
					} else {
						errorMessage = "알수 없는 인증서 상태 코드(" + status + ") 입니다. 응답 전문 : " + new String(msg);
						return false;						
					}
					
				} else {
					errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(msg);
					return false;
				}
				
			} else {
				errorMessage = "OPPRA 를 통해 인증서 검증에 실패했습니다. 응답 전문 : " + new String(msg);
				return false;
			}
		}
	}
	
	
	/**
	 * Make OPPRA v4.0's certificate status checking request message.
	 * <p>
	 * Return request message if generated successfully, Return null if not.
	 */
	private String makeLoginMessage_v40(X509Certificate cert) {
		// This local shadows the field, so a policy code derived for one certificate does not
		// carry over to the next.
		String certPolicy = this.certPolicy; // the given code, else the one of this certificate
		String issuer = null;
		String caID = null;
				
        // Issuer 정보를 가져온다.
        issuer = cert.getIssuerDN().toString();

		// Identify issuer's name to get issuer ID (CA ID for OPPRA).
		if (issuer.indexOf("yessign") >= 0) {
			caID = "01";

		} else if (issuer.indexOf("TradeSign") >= 0) {
			caID = "02";

		} else if (issuer.indexOf("CrossCert") >= 0) {
			caID = "03";

		} else if (issuer.indexOf("SignKorea") >= 0) {
			caID = "04";

		} else if (issuer.indexOf("signGATE") >= 0) {
			caID = "05";

		} else if (issuer.indexOf("NCASign") >= 0) {
			caID = "06";

		} else {
			caID = "99";
		}

		// 일련번호를 추출해서 "001234567890" 형식에 OPPRA 전문규격에 맞추어서 만든다.
		String serial = cert.getSerialNumber().toString(10).toUpperCase();
		int serialLen = serial.length();
		for(int i = 0; i < (12-serialLen); i++) {
			serial = "0" + serial;
		}

		// 현재 시간을 생성한다.
		String time = new Timestamp(System.currentTimeMillis()).toString() + "000";
		
		/* user OID 로 cert policy 체크 */
		if( certPolicy == null || certPolicy.equals("")){
			INISAFECore.CoreLogger(INISAFECore.DEBUG, " OID.ini 필드가 추가되어 있지 않습니다. 디폴트 값으로 CertPolicy 값을 셋팅합니다.");
			// 인증서 정책 확장(2.5.29.32)의 마지막 정책 OID 를 사용한다.
			String userOID = null;
            byte[] certPolicies = cert.getExtensionValue("2.5.29.32");
            if ((certPolicies == null) || certPolicies.length == 0) {
                userOID = null;
            }
            else {
                try {
                    CertificatePolicies policies = new CertificatePolicies(certPolicies);
                    Enumeration enumeration = policies.elements();
                    while (enumeration.hasMoreElements()) {
                        PolicyInfo policyInfo = (PolicyInfo) enumeration.nextElement();
                        ASN1OID oid = policyInfo.getPolicyID();
                        userOID = oid.getName().trim();
                    }
                } catch (Exception ex) {
                    userOID = null;
                }
            }

			if(userOID != null ){
                if (userOID.equals("1.2.410.200005.1.1.5")|| userOID.equals("1.2.410.200004.5.1.1.7")
                        || userOID.equals("1.2.410.200004.5.4.1.2")) {
                    certPolicy = "05";
                }
                else if (userOID.equals("1.2.410.200005.1.1.2")) {
                    certPolicy = "02";
                }
                else if (userOID.equals("1.2.410.200005.1.1.1") || userOID.equals("1.2.410.200004.5.1.1.5")
                        || userOID.equals("1.2.410.200004.5.4.1.1")) {
                    certPolicy = "01";
                }
                else if (userOID.equals("1.2.410.200005.1.1.6.8")) {
                    certPolicy = "68";
                } // etc
                else {
                    certPolicy = "04";
                }
			}
			else{
				certPolicy = "04";
			}
		}
		
		// OPPRA 버전 4.0 실시간 조회 요청 전문을 만든다.
		StringBuffer header = new StringBuffer();
		
		// The v4 request also starts with "50". Only the body layout differs from v5.
		header.append("50"); // 클라이언트가 요청하려는 버전을 셋팅한다.
		header.append(time.substring(0, 4));	// YYYY
		header.append(time.substring(5, 7));	// MM
		header.append(time.substring(8, 10));	// DD
		header.append(time.substring(11, 13));	// HH
		header.append(time.substring(14, 16));	// MI
		header.append(time.substring(17, 19));	// SS
		header.append("0001");	// 메시지 순번은 항상 0001로 생성한다.
		
		StringBuffer body = new StringBuffer();
		body.append(OPPRACertStatusManagerParameters.raCode);
		body.append("$");
		body.append("SFilterSVR");
		body.append("$");
		body.append(certPolicy); 			// CERT POLICY(인증서 종류)
		body.append('$');
		body.append("1"); 					// 신청 기관 코드
		body.append('$');
		body.append(serial); 				// 일련 번호 12자리
		body.append("$000$001$");
		
		String bodyStr = body.toString();

		// body 의 길이를 라인 레이블에 기록한다.
		String bodyLen = Integer.toString(bodyStr.length());
		int bsize = bodyLen.length();
		for(int i = 0; i < 4 - bsize; i++) {
			bodyLen = "0" + bodyLen;
		}
		header.append(bodyLen);
		
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v4 요청 전문=[ " + 
				header.toString() + bodyStr + " ]");
		
		return header.toString() + bodyStr;
	}


	/**
	 * Check if the OPPRA's certificate status checking API call which is
	 * defined by makeLoginMessage_v40() is valid. Use with
	 * makeLoginMessage_v40() method only.
	 * 
	 * @param msg Received message as a result of calling makeLoginMessage_v40() method.
	 */
	public boolean isValidFromResponse_v40(byte[] msg) {
		if(msg == null) {
			errorMessage = "OPPRA 에서 온 응답 메시지 길이가 0 입니다.";
			return false;
		}

		INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v4 응답 전문=[ " + 
				new String(msg) + " ]");
		
		if(msg.length < 27) {
			errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(msg);
			
			INISAFECore.CoreLogger(INISAFECore.DEBUG, "OPPRA v4 에서 온 응답 메시지가 정상적이지 않습니다");
			return false;
			
		} else {
			// Same layout as the v5 reply: a three-byte result code at offset 24, a '$'-separated
			// body from offset 28, and the status in field index 10.
			String code = new String(msg, 24, 3);
			if(code.equals("000")) {
				// Body 부분을 파싱한다.
				String body = new String(msg, 28, msg.length - 28);
				String[] elements = split(body, '$');
				if(elements == null){
					errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(msg);
					return false;
				}
				
				if(elements.length > 10) {
					// Same mapping as v5: "10" is valid, "30" leaves inefficacy false, "40" sets
					// it true, and anything else is unknown.
					String status = elements[10];

					if(status.equals("10")) {
						// 유효
						errorMessage = null;
						return true;
						
					} else if(status.equals("30")) {
						// 폐기
						inefficacy = false;
						errorMessage = "제출한 인증서가 폐기 되었습니다 .";
						return false;
						
					} else if(status.equals("40")) {
						// 효력정지
						inefficacy = true;
						errorMessage = "제출한 인증서가 효력정지 되었습니다. ";
						return false;
					} else {
						errorMessage = "알수 없는 인증서 상태 코드(" + status + ") 입니다. 응답 전문 : " + new String(msg);
						return false;						
					}
					
				} else {
					errorMessage = "OPPRA 에서 온 응답 메시지가 정상적이지 않습니다. 응답 전문 : " + new String(msg);
					return false;
				}
				
			} else {
				errorMessage = "OPPRA 를 통해 인증서 검증에 실패했습니다. 응답 전문 : " + new String(msg);
				return false;
			}
		}
	}

	
	/**
	 * Same lookup and exchange as engineIsValid(), but for the given certificate. The v5 request
	 * always uses the basic form because the Advanced setting is not consulted. No matching entry
	 * returns false instead of throwing.
	 */
	protected boolean engineIsValid(X509Certificate cert) throws UndeterminedCertStatusException {
		// Reset so that a stale suspension flag from an earlier check is not reported for this
		// certificate.
		inefficacy = false;
		int version, port;
		String ip;

		// 인증서의 issuer 정보를 기반으로 어떤 서버로 조회해야 하는지 판단한다.
		String issuerDN = cert.getIssuerDN().toString();
		String subjectDN = cert.getSubjectDN().toString();
		
		for(int i = 0; i < OPPRACertStatusManagerParameters.issuers.length; i++) {
			if(issuerDN.indexOf(OPPRACertStatusManagerParameters.issuers[i]) >= 0 &&
				(OPPRACertStatusManagerParameters.subjects[i].equals("") ||
				subjectDN.indexOf(OPPRACertStatusManagerParameters.subjects[i]) >= 0)) {

				//1. OPPRA 버전을 체크한다.
				version = OPPRACertStatusManagerParameters.versions[i];
				ip = OPPRACertStatusManagerParameters.ipAddrs[i];
				port = OPPRACertStatusManagerParameters.ports[i];
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "1. OPPRA 버전 정보를 체크합니다.");
				
				String req = null;

				if( version == 5) {
					req = makeLoginMessage_v50(cert);

				} else if( version == 4) {
					req = makeLoginMessage_v40(cert);

				} else {
					throw new UndeterminedCertStatusException(
						"버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다.");
				}
								
				if(req == null) {
					// 조회 요청 전문 생성 실패
					throw new UndeterminedCertStatusException("OPPRA 인증서 상태 조회 요청 전문 생성에 실패했습니다.");
				}
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "2. OPPRA 조회 요청 전문 생성에 성공했습니다.");
				INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 요청 전문 : " + req);

				// OPPRA 요청을 위한 소켓 생성을 수행한다.
				Socket s = null;
				InputStream si = null;
				OutputStream so = null;
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "3. OPPRA 서비스 데몬에 접속하기 위한 소켓을 생성합니다.");
				try {
					s = SocketManager.getSocket(ip, port);
					// Reads time out after 15 seconds, and close resets the connection because
					// linger is on with a zero timeout.
					s.setSoTimeout(15000);
					s.setSoLinger(true, 0);
					si = s.getInputStream();
					so = s.getOutputStream();
				} catch(Exception ex) {				
					try{if(s != null) s.close();}catch(Exception exe){}
					ex.printStackTrace();

					throw new UndeterminedCertStatusException(
						"OPPRA 서버 연결에 실패했습니다. IP=[" + ip + "], PORT=[" + port + "]");
				}

				// Socket 을 통해 조회 요청을 보낸다.
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "4. OPPRA 조회 요청 전문을 전송합니다.");
				try {
					so.write(req.getBytes());
				} catch(Exception ex) {
					try{if(s!= null) s.close();}catch(Exception exe){}
					ex.printStackTrace();
					
					throw new UndeterminedCertStatusException(
						"OPPRA 서버로 인증서 상태 조회 요청 전문 송신에 실패했습니다. 요청 전문 : " + req);
				}

				// OPPRA 서버의 조회 응답 전문을 수신한다.
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "5. OPPRA 조회 응답 전문을 수신합니다.");
				ByteArrayOutputStream res = new ByteArrayOutputStream();
				try {
					int size = 0;
					byte[] buf = new byte[512];
					
					// Reads until the server closes the stream or the read times out.
					while(true) {
						size = si.read(buf);
						if(size > 0) {
							res.write(buf, 0, size);
						} else {
							break;
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					byte[] buf = res.toByteArray();
					if(buf == null) buf = new byte[0];
					
					throw new UndeterminedCertStatusException(
						"OPPRA 서버로 부터 인증서 상태 조회 응답 전문 수신 중 오류가 발생했습니다." +
						" 응답 전문 : " + new String(buf)
					);
				} finally {
					try{if(s != null) s.close();}catch(Exception exe){}
					try{if(si!= null) si.close();}catch(Exception exe){}
					try{if(so != null) so.close();}catch(Exception exe){}
				}
				INISAFECore.CoreLogger(INISAFECore.DEBUG, ">> 응답 전문 : " + res);
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "6. OPPRA 소켓 통신을 종료합니다.");
				try {
					s.close();
					si.close();
					so.close();
				} catch(Exception ex) {}

				// 응답 전문을 파싱 후 결과
				INISAFECore.CoreLogger(INISAFECore.DEBUG, "7. OPPRA 응답 전문을 파싱 후 결과를 리턴합니다.");
				if(version == 5) {
					return isValidFromResponse_v50(res.toByteArray());

				} else if(version == 4){
					return isValidFromResponse_v40(res.toByteArray());
					
				} else {
					/* 설정한 적 없는 버전을 지정한 경우이다.
					 * 예외발생으로 검증의 절대적 결과는 해당 매니저에서 반환한다.
					 */
					throw new UndeterminedCertStatusException(
						"버전 " + version + " 은(는) 현재 OPPRA 에서 지원하지 않는 버전입니다."
					);
				}
			}
		}

		errorMessage = "현재 인증서는 OPPRA 에 등록된 CA(Issuer)에서 발급한 인증서가 아닙니다.";
		return false;
	}


	/**
	 * Splits source at delimiter, treating a double-quoted run as one field with its quotes
	 * removed and any delimiters inside it kept. Null or empty input returns null rather than an
	 * empty array, so callers must check for null. Empty fields between adjacent delimiters are
	 * kept, and a trailing delimiter adds a final empty field. For example, "a$$b$" gives ["a",
	 * "", "b", ""], and "\"x$y\"$z" gives ["x$y", "z"].
	 */
	public static String[] split(String source, char delimiter) {
		Vector parts = new Vector();
		int cnt = 0, last = 0;
		
		// 초기값 false
		boolean quotationOpen = false;
		// 초기값 false
		boolean quotationClose = false;
		
		if(source == null || source.equals("")) {
			return null;
		}

		char[] cArray = source.toCharArray();

		for(int i = 0; i < cArray.length; i++) {
			cnt++;
			
			// 문자가 "(쌍따옴표)인 경우 처리
			if(cArray[i] == '\"')
			{
				if (!quotationOpen)
				{
					// 첫번째 인 경우 ==> 쌍 따옴표를 스킵한다.
					last++;
					cnt--;
					quotationOpen = true;
					quotationClose = false;
				}
				else
				{
					// 두번째 인 경우
					quotationOpen = false;
					quotationClose = true;
				}
			}
			
			// 구분자이면서 "이 열린 상태가 아닌 경우 || "가 닫혀진 경우, 항목을 잘라낸다
			if ( (cArray[i] == delimiter && !quotationOpen) || quotationClose)
			{	
				String tmp;
				// cnt counts the characters since the field start, including the current one, so
				// cnt - 1 leaves out the delimiter or closing quote. For "\"x$y\"$z", the closing
				// quote at index 4 has last = 1 and cnt = 4, which gives the three characters
				// "x$y".
				tmp = new String(cArray, last, cnt - 1); 
				parts.addElement(tmp);
				cnt = 0; 
				// 닫는 따옴표 바로 뒤의 구분자는 이 항목을 끝낼 뿐이다.
				if (quotationClose && i + 1 < cArray.length && cArray[i + 1] == delimiter) i++;
				last = i + 1;
				quotationClose = false;
			}
		}

		// This adds the text after the last split point when the input does not end on a delimiter
		// or a closing quote.
		if(last < cArray.length) {
			parts.addElement(source.substring(last));
		}
		
		// A final delimiter ends the last field without starting a new one in the loop, so the
		// empty trailing field is added here.
		if(source.charAt(source.length() - 1 ) == delimiter) {
			parts.addElement("");
		}

		return (String[])parts.toArray(new String[0]);
	}
	
}
