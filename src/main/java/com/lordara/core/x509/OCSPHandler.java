/*
 * Sends an OCSP request over HTTP and turns a non-200 HTTP code or a non-successful OCSP status
 * into an OCSPException carrying a code. A successful reply is kept in fields. getResponse,
 * getCert, cert_verify and getResType_ExtensionValue read that stored reply, so getResponseType
 * must succeed before they are called, and each later call replaces it. Separately, getAlgName
 * builds an AlgorithmID, which setMDAlgorithmID later changes, and keeps a clone of it for
 * getSignAlg.
 */
package com.lordara.core.x509;

import com.lordara.asn1.useful.AlgorithmID;
import com.lordara.core.INISAFECore;
import com.lordara.core.ocsp.BasicResponse;
import com.lordara.core.ocsp.OCSPException;
import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.ocsp.OCSPResponseType;
import com.lordara.core.ocsp.ProtocolRequestFactory;
import com.lordara.core.ocsp.RAWResponse;
import com.lordara.core.ocsp.net.HttpOCSPRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * <p>OCSP 기능을 지원하는 클래스.</p>
 * 
 * <p>com.lordara.core.x509.OCSPHandler is a class supporting OCSP.</p>
 */
public class OCSPHandler {
	/**
	 * Parsed reply body chosen by response type; null until getResponseType succeeds.
	 */
	private OCSPResponseType resType = null;

	/**
	 * Single responses from resType; getResponse hands out this same Enumeration instance, so once
	 * a caller walks it, later callers find it used up.
	 */
	private Enumeration response = null;
	private X509Certificate[] certs = null;

	/**
	 * Set only by getAlgName, so setMDAlgorithmID needs getAlgName to run first.
	 */
	private AlgorithmID algorithmID = null;
	/**
	 * Snapshot of algorithmID taken in getAlgName; later setMDAlgorithmID calls do not reach it.
	 */
	private Object clone_signAlg = null;

	/**
	 * Constructor.
	 */
	public OCSPHandler() {}

	/**
	 * OCSP서비스 요청
	 * 
	 * @param strUrl
	 *            [in] OCSP 서비스 URL
	 * @param ocspReq
	 *            [in] OCSP 요청 정보 생성 컨텍스트
	 * @param ocspResponse
	 *            [in] OCSP 응답 정보 컨텍스트
	 * @throws OCSPException
	 */
	public void getResponseType(String strUrl, OCSPRequest ocspReq, OCSPResponse ocspResponse) throws OCSPException {

		ProtocolRequestFactory prf = null;
		String rtype = null;
		int resCode = 0;

		try {
			prf = new HttpOCSPRequest(strUrl);
			// reqCode is the HTTP status; only 200 goes on to parse the reply.
			int reqCode = prf.request(ocspReq);

			// For example, 403 gives OCSP_0001, while 404 falls to OCSP_0004 with 404 appended.
			// These are OCSPException, so the IOException catches below do not wrap them.
			if (reqCode != 200) {
				if (reqCode == 403)
					throw new OCSPException("OCSP_0001", "HttpStatusCode:Forbidden");
				else if (reqCode == 500)
					throw new OCSPException("OCSP_0002", "HttpStatusCode:Internal Server Error");
				else if (reqCode == 401)
					throw new OCSPException("OCSP_0003", "HttpStatusCode:Unauthorized");
				else
					throw new OCSPException("OCSP_0004", "OCSP통신 중에 문제가 발생했습니다. HttpStatusCode:" + reqCode);
			} else {
				// This replaces the argument's value with the reply read from the connection;
				// results go to the fields, not to the caller's object.
				ocspResponse = prf.getOCSPResponse();
				resCode = ocspResponse.getStatus();

				// Only SUCCESSFUL continues; every other status logs and throws its own code,
				// OCSP_0006 through OCSP_0011, so no case falls through.
				switch (resCode) {
				case OCSPResponse.SUCCESSFUL:
					break;
				case OCSPResponse.MALFORMED_REQUEST:
					INISAFECore.CoreLogger(INISAFECore.ERROR, "[MALFORMED_REQUEST] OCSP 구문 확인이 필요합니다.");
					throw new OCSPException("OCSP_0006",
							"OCSPManager:request:[MALFORMED_REQUEST])");
				case OCSPResponse.INTERNAL_ERROR:
					INISAFECore.CoreLogger(INISAFECore.ERROR,
							"[INTERNAL_ERROR] OCSP 서버 내부 오류가 발생했습니다. CA기관 확인이 필요합니다.");
					throw new OCSPException("OCSP_0007", "OCSPManager:request:[INTERNAL_ERROR]");
				case OCSPResponse.TRY_LATER:
					INISAFECore.CoreLogger(INISAFECore.ERROR,
							"[TRY_LATER] OCSP서버에 일시적인 문제로 응답을 할수 없습니다.");
					throw new OCSPException("OCSP_0008", "OCSPManager:request:[TRY_LATER]");
				case OCSPResponse.SIG_REQUIRED:
					INISAFECore.CoreLogger(INISAFECore.ERROR, "[SIG_REQUIRED] 클라이언트 서명이 필요합니다.");
					throw new OCSPException("OCSP_0009", "OCSPManager:request:[SIG_REQUIRED]");
				case OCSPResponse.UNAUTHORIZED:
					INISAFECore.CoreLogger(INISAFECore.ERROR,
							"[UNAUTHORIZED] 해당 클라이언트는 OCSP서버에 서비스를 요청할 권한이 없습니다..");
					throw new OCSPException("OCSP_0010", "OCSPManager:request:[UNAUTHORIZED]");
				default:
					INISAFECore.CoreLogger(INISAFECore.ERROR, "[Unknown] OCSP통신중 알수 없는 오류가 발생했습니다.");
					throw new OCSPException("OCSP_0011", "OCSPManager:request:[Unknown]");
				}
			}
		} catch (MalformedURLException e) {
			// MalformedURLException must be caught before its superclass IOException; both become
			// OCSPException with the cause's toString as the message.
			throw new OCSPException(e);
		} catch (IOException e) {
			throw new OCSPException(e);
		}

		// OCSP 응답 타입 확인
		rtype = ocspResponse.getResponseType();

		if (rtype == null)
			throw new OCSPException("rtype is null");
		else {
			// A matching type OID selects BasicResponse; any other non-null type is cast to
			// RAWResponse.
			if (rtype.equals("1.3.6.1.5.5.7.48.1.1"))
				resType = (BasicResponse) ocspResponse.getResponse();
			else
				resType = (RAWResponse) ocspResponse.getResponse();
		}

		// A call that throws before the type check leaves resType, response and certs from the
		// previous successful call.
		response = resType.getResponses();
		certs = resType.getCerts();
	}

	/**
	 * 타임아웃을 설정하여 OCSP요청
	 *
	 * @param strUrl
	 *            [in] OCSP 서비스 URL
	 * @param ocspReq
	 *            [in] OCSP 요청 정보를 포함한 컨텍스트
	 * @param ocspResponse
	 *            [in] OCSP 응답 정보를 포함한 컨텍스트
	 * @param timeout
	 *            [in] 타임아웃 설정 정보.
	 * @throws OCSPException
	 */
	public void getResponseType(String strUrl, OCSPRequest ocspReq, OCSPResponse ocspResponse, String timeout)
			throws OCSPException {

		ProtocolRequestFactory prf = null;
		String rtype = null;
		int resCode = 0;

		try {
			// Same flow as the overload above, except that timeout is passed to HttpOCSPRequest;
			// only the null-type message differs.
			prf = new HttpOCSPRequest(strUrl, timeout);
			int reqCode = prf.request(ocspReq);

			if (reqCode != 200) {
				if (reqCode == 403)
					throw new OCSPException("OCSP_0001", "HttpStatusCode:Forbidden");
				else if (reqCode == 500)
					throw new OCSPException("OCSP_0002", "HttpStatusCode:Internal Server Error");
				else if (reqCode == 401)
					throw new OCSPException("OCSP_0003", "HttpStatusCode:Unauthorized");
				else
					throw new OCSPException("OCSP_0004", "OCSP통신 중에 문제가 발생했습니다. HttpStatusCode:" + reqCode);
			} else {
				ocspResponse = prf.getOCSPResponse();
				resCode = ocspResponse.getStatus();

				switch (resCode) {
				case OCSPResponse.SUCCESSFUL:
					break;
				case OCSPResponse.MALFORMED_REQUEST:
					INISAFECore.CoreLogger(INISAFECore.ERROR, "[MALFORMED_REQUEST] OCSP 구문 확인이 필요합니다.");
					throw new OCSPException("OCSP_0006", "OCSPManager:request:[MALFORMED_REQUEST])");
				case OCSPResponse.INTERNAL_ERROR:
					INISAFECore.CoreLogger(INISAFECore.ERROR, "[INTERNAL_ERROR] OCSP 서버 내부 오류가 발생했습니다. CA기관 확인이 필요합니다.");
					throw new OCSPException("OCSP_0007", "OCSPManager:request:[INTERNAL_ERROR]");
				case OCSPResponse.TRY_LATER:
					INISAFECore.CoreLogger(INISAFECore.ERROR, "[TRY_LATER] OCSP서버에 일시적인 문제로 응답을 할수 없습니다.");
					throw new OCSPException("OCSP_0008", "OCSPManager:request:[TRY_LATER]");
				case OCSPResponse.SIG_REQUIRED:
					INISAFECore.CoreLogger(INISAFECore.ERROR, "[SIG_REQUIRED] 클라이언트 서명이 필요합니다.");
					throw new OCSPException("OCSP_0009", "OCSPManager:request:[SIG_REQUIRED]");
				case OCSPResponse.UNAUTHORIZED:
					INISAFECore.CoreLogger(INISAFECore.ERROR, "[UNAUTHORIZED] 해당 클라이언트는 OCSP서버에 서비스를 요청할 권한이 없습니다..");
					throw new OCSPException("OCSP_0010", "OCSPManager:request:[UNAUTHORIZED]");
				default:
					INISAFECore.CoreLogger(INISAFECore.ERROR, "[Unknown] OCSP통신중 알수 없는 오류가 발생했습니다.");
					throw new OCSPException("OCSP_0011", "OCSPManager:request:[Unknown]");
				}
			}
		} catch (MalformedURLException e) {
			throw new OCSPException(e);
		} catch (IOException e) {
			throw new OCSPException(e);
		}

		// OCSP 응답 타입 확인
		rtype = ocspResponse.getResponseType();

		if (rtype == null)
			throw new OCSPException("response type is null");
		else {
			if (rtype.equals("1.3.6.1.5.5.7.48.1.1"))
				resType = (BasicResponse) ocspResponse.getResponse();
			else
				resType = (RAWResponse) ocspResponse.getResponse();
		}

		response = resType.getResponses();
		certs = resType.getCerts();
	}

	/**
	 * Nonce Extesion Value 값을 반환한다.
	 *
	 * @param oid
	 *            [in] OID입력 (사용되지 않음)
	 * @return Extesion value
	 */
	public byte[] getResType_ExtensionValue(String oid) {
		// Reads the extension under a fixed OID. This works only when resType is a BasicResponse:
		// a RAWResponse makes the cast throw ClassCastException, and a null resType throws
		// NullPointerException.
		return ((BasicResponse) resType).getExtensionValue("1.3.6.1.5.5.7.48.1.2");
	}

	/**
	 * SingleResponse 값을 반환한다.
	 *
	 * @return SingleResponse Enumeration
	 */
	public Enumeration getResponse() {
		return response;
	}

	/**
	 * 인증서 정보을 반환한다.
	 *
	 * @return 인증서
	 */
	public X509Certificate[] getCert() {
		return certs;
	}

	/**
	 * OCSP 응답의 서명을 검증한다.
	 *
	 * @param pk
	 *            [in] ocsp서명자 공개키
	 * @throws OCSPException
	 *             서명 검증에 실패한 경우
	 */
	public void cert_verify(PublicKey pk) throws OCSPException {
		// Signature checking is delegated to the reply stored by the last successful
		// getResponseType.
		resType.verify(pk);
	}

	/**
	 * 해당 시그니쳐 알고리즘의 알고리즘명을 반환한다.
	 *
	 * @param signAlg
	 *            [in] 시그니쳐 알고리즘 파라미터
	 * @return String 알고리즘명
	 */
	public String getAlgName(String signAlg) {
		String alg = null;

		// Each call builds a new AlgorithmID from signAlg, replacing the earlier one, and
		// refreshes the clone returned by getSignAlg.
		algorithmID = new AlgorithmID(signAlg);
		alg = algorithmID.getAlgName();
		clone_signAlg = algorithmID.clone();

		return alg;
	}

	/**
	 * 디지스트 알고리즘을 변경한다.
	 *
	 * @param id
	 *            [in] 알고리즘 식별자
	 */
	public void setMDAlgorithmID(String id) {
		// Changes only algorithmID; getSignAlg keeps returning the clone from the last getAlgName
		// call.
		algorithmID.setAlgorithm(id);
	}

	/**
	 * 현재 알고리즘을 반환한다.
	 *
	 * @return Object
	 */
	public Object getSignAlg() {
		return clone_signAlg;
	}

}
