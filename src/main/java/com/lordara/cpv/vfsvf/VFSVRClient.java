/*
 * Queries a certificate-status server over a plain TCP socket using a length-prefixed binary
 * protocol. A caller builds the client, calls initialize to connect and open data streams, calls
 * requestRAW to send DER certificates and parse the reply into per-certificate status, revocation
 * date and reason arrays, then calls close. The static verify overloads wrap that sequence. They
 * convert X509, PEM or DER input to DER arrays, use one connection per call and return only the
 * status strings. Results live in instance fields, so an instance holds only the reply of its
 * latest request.
 */
package com.lordara.cpv.vfsvf;

import com.lordara.core.INISAFECore;
import com.lordara.core.util.Base64Util;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.util.SocketManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class VFSVRClient {
    private String clientInfo = null;
    private String req_URI = null;
    private String host;
    private int port;
    private Socket sock;
    private DataInputStream in;
    private DataOutputStream out;
    /**
     * These reply fields stay null until a reply has been fully parsed.
     */
    private String m_resCode = null;
    private String m_resMsg = null;
    /**
     * Parallel arrays indexed like the certificates sent. A zero-length record leaves entry i null
     * in all three arrays, and a 2-byte record fills only the status.
     */
    private String[] m_status = null;
    private String[] m_revokedDate = null;
    private String[] m_revokeReason = null;
    private static String certBeginString = "-----BEGIN CERTIFICATE-----";
    private static String certEndString = "-----END CERTIFICATE-----";
    public static String OCSP_ERRCODE = "999";

    public String getResCode() {
        return this.m_resCode;
    }

    public String[] getStatus() {
        return this.m_status;
    }

    public String[] getRevokedDate() {
        return this.m_revokedDate;
    }

    public String[] getRevokeReason() {
        return this.m_revokeReason;
    }

    public VFSVRClient(String req_clientInfo, String LD_URI, String ocsp_IP, int ocsp_PORT) {
        this.clientInfo = req_clientInfo;
        this.req_URI = LD_URI;
        this.sock = null;
        // new String copies the address and throws NullPointerException when ocsp_IP is null.
        this.host = new String(ocsp_IP);
        this.port = ocsp_PORT;
    }

    public void setClientInfo(String req_clientInfo, String LD_URI) {
        this.clientInfo = req_clientInfo;
        this.req_URI = LD_URI;
    }

    public void initialize() throws VFSVRException {
        if (this.host == null) {
            this.host = "127.0.0.1";
        }
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("a) VFSVR 서버(").append(this.host).append(":").append(this.port).append(")로 연결을 시도합니다.").toString());
            this.sock = SocketManager.getSocket(this.host, this.port);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, "b) VFSVR 서버로 연결되었습니다.");
            try {
                // Reads block for at most 20000 ms. A silent server then raises
                // SocketTimeoutException, which requestRAW reports as ERR_SocketResponse.
                this.sock.setSoTimeout(20000);
                this.in = new DataInputStream(this.sock.getInputStream());
                this.out = new DataOutputStream(this.sock.getOutputStream());
            } catch (IOException e) {
                throw new VFSVRException(VFSVRCode.ERR_SocketIO, new StringBuffer().append("OCSPCD(initialize) Sockte IO: ").append(e.getMessage()).toString());
            }
        } catch (IOException e) {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("a) VFSVR 서버(").append(this.host).append(":").append(this.port).append(")로 연결에 실패했습니다.").toString());
            throw new VFSVRException(VFSVRCode.ERR_Socket, new StringBuffer().append("OCSPCD(initialize) Socket: ").append(e.getMessage()).toString());
        }
    }

    public void close() throws VFSVRException {
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, "g) VFSVR 서버와 연결을 종료합니다.");
            if (this.out != null) {
                // Output is closed first so that DataOutputStream flushes any buffered bytes
                // before the socket goes away.
                this.out.close();
            }
            if (this.in != null) {
                this.in.close();
            }
            if (this.sock != null) {
                this.sock.close();
            }
        } catch (IOException e) {
            throw new VFSVRException(VFSVRCode.ERR_SocketIO, new StringBuffer().append("OCSPCD(close) Socket IO: ").append(e.getMessage()).toString());
        } finally {
            // The finally block closes everything again and swallows errors, so the socket is
            // still released when an earlier close threw; closing an already closed socket has no
            // effect.
            try {
                if (this.out != null) {
                    this.out.close();
                }
            } catch (Exception e) {
            }
            try {
                if (this.in != null) {
                    this.in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (this.sock != null) {
                    this.sock.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends all certificates in one request and blocks for one reply. initialize must have run
     * first; otherwise out is null, and the NullPointerException that escapes is mapped by verify
     * to ERR_NULLPOINTER.
     */
    public void requestRAW(byte[][] certDers) throws VFSVRException {
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, "c) 인증서 상태 조회 요청(OCSP Request) 전문을 생성합니다.");
            int reqLens = 0;
            int recodeCount = certDers.length;
            int[] certLens = new int[recodeCount];
            // The flag word is always sent as zero.
            int recodeFlag = 0;
            // request: total length, flag, record count, then each certificate prefixed by its length
            reqLens = 8;
            // The initial 8 covers the flag and count words, but the leading length word itself is
            // not counted. Example: certificates of 1000 and 1200 bytes give 8 + 1004 + 1204 =
            // 2216.
            for (int i = 0; i < recodeCount; i++) {
                certLens[i] = certDers[i].length;
                reqLens += certLens[i] + 4;
            }
            // DataOutputStream writes these as big-endian 4-byte ints.
            this.out.writeInt(reqLens);
            this.out.writeInt(recodeFlag);
            this.out.writeInt(recodeCount);
            for (int i = 0; i < recodeCount; i++) {
                INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("CertLeng : ").append(certLens[i]).toString());
                INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append("certDers : ").append(Hex.dumpHex(certDers[i])).toString());
                this.out.writeInt(certLens[i]);
                this.out.write(certDers[i]);
            }
            INISAFECore.CoreLogger(INISAFECore.DEBUG, "d) VFSVR 서버로 인증서 조회 요청을 보냅니다.");
            // Nothing is guaranteed to reach the server until this flush, and the reply is read
            // only after it.
            this.out.flush();
        } catch (IOException e) {
            throw new VFSVRException(VFSVRCode.ERR_SocketRequest, new StringBuffer().append("OCSPCD(requestRAW) Socket Request: ").append(e.getMessage()).toString());
        }
        try {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, "e) VFSVR 서버로 부터 인증서 조회 응답을 받습니다.");
            int resLens = 0;
            byte[] inBuf = null;
            int ln = 0;
            String resCode = null;
            int resMsgLen = 0;
            String resMsg = null;
            int recodeCount = 0;
            int[] recodeLen = null;
            String[] status = null;
            String[] revokedDate = null;
            String[] revokeReason = null;
            // The reply starts with a 4-byte body length, and the whole body is read into memory
            // before any field is parsed.
            resLens = this.in.readInt();
            if (resLens < 0) {
                throw new IOException("레코드 길이가 너무 긺");
            }
            ByteArrayOutputStream resBuf = new ByteArrayOutputStream();
            byte[] tmpBuf = new byte[4096];
            int readln = 0;
            // A stream read may return fewer bytes than asked, so this loops. On end of stream it
            // stops early, and the short body then makes a later readInt throw EOFException,
            // reported as ERR_SocketResponse.
            while (readln < resLens) {
                ln = this.in.read(tmpBuf, 0, Math.min(tmpBuf.length, resLens - readln));
                if (ln <= 0) {
                    break;
                }
                resBuf.write(tmpBuf, 0, ln);
                readln += ln;
            }
            inBuf = resBuf.toByteArray();
            DataInputStream in2 = new DataInputStream(new ByteArrayInputStream(inBuf));
            // Body layout: 3-byte result code, 4-byte message length, message bytes, 4-byte record
            // count, then the records. Strings are decoded with the platform default charset.
            byte[] code = new byte[3];
            int ignore = in2.read(code);
            resCode = new String(code);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> 응답 코드 : ").append(resCode).toString());
            resMsgLen = in2.readInt();
            INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> 응답 메시지 길이 : ").append(resMsgLen).toString());
            // These bound checks throw VFSVRException(String). It is not caught by the IOException
            // handler and keeps the default code 000.
            if (resMsgLen < 0 || resMsgLen > in2.available()) {
                throw new VFSVRException("응답메시지가 너무 긺");
            }
            byte[] msg = new byte[resMsgLen];
            ignore = in2.read(msg);
            resMsg = new String(msg);
            INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> 응답 메시지  : ").append(resMsg).toString());
            recodeCount = in2.readInt();
            INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> 레코드 수  : ").append(recodeCount).toString());
            // Each record needs at least its 4-byte length word, which caps the count at a quarter
            // of the bytes left.
            if (recodeCount < 0 || recodeCount > in2.available() / 4) {
                throw new VFSVRException("레코드 수가 너무 긺");
            }
            recodeLen = new int[recodeCount];
            status = new String[recodeCount];
            revokedDate = new String[recodeCount];
            revokeReason = new String[recodeCount];
            for (int i = 0; i < recodeCount; i++) {
                // A record holds a 2-byte status, then, if longer, a 14-byte date and the rest as
                // the reason. Example: length 20 gives status, date and a 4-byte reason; length 2
                // gives status only.
                recodeLen[i] = in2.readInt();
                if (recodeLen[i] > 0) {
                    byte[] statusBytes = new byte[2];
                    ignore = in2.read(statusBytes);
                    status[i] = new String(statusBytes);
                    INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> ").append(i + 1).append("번 인증서 상태 : ").append(status[i]).toString());
                    if (recodeLen[i] > 2) {
                        byte[] dateBytes = new byte[14];
                        ignore = in2.read(dateBytes);
                        revokedDate[i] = new String(dateBytes);
                        INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> ").append(i + 1).append("번 인증서 폐기 시간 : ").append(revokedDate[i]).toString());
                        // Bytes left for the reason after status and date. A record length from 3
                        // to 15 makes this negative and raises the length error below.
                        int new_len = recodeLen[i] - 2 - 14;
                        if (recodeLen[i] > new_len) {
                            if (new_len < 0 || new_len > in2.available()) {
                                throw new IOException("레코드 길이가 너무 긺");
                            }
                            byte[] reasonBytes = new byte[new_len];
                            ignore = in2.read(reasonBytes);
                            revokeReason[i] = new String(reasonBytes);
                            INISAFECore.CoreLogger(INISAFECore.DEBUG, new StringBuffer().append(">> ").append(i + 1).append("번 인증서 폐기 사유 : ").append(revokeReason[i]).toString());
                        }
                    }
                }
            }
            // Fields change only after the whole body has parsed, so a failed read keeps the
            // previous reply's values.
            this.m_resCode = resCode;
            this.m_resMsg = resMsg;
            this.m_status = status;
            this.m_revokedDate = revokedDate;
            this.m_revokeReason = revokeReason;
        } catch (IOException e) {
            throw new VFSVRException(VFSVRCode.ERR_SocketResponse, new StringBuffer().append("OCSPCD(requestRAW) Socket Response: ").append(e.getMessage()).toString());
        } finally {
            INISAFECore.CoreLogger(INISAFECore.DEBUG, "f) 인증서 조회 응답을 분석을 종료합니다.");
        }
        // Any code other than 000 is raised with the server's own code and message. The fields are
        // already stored by then, so the getters still show the failed reply.
        if (!this.m_resCode.equals("000")) {
            throw new VFSVRException(this.m_resCode, this.m_resMsg);
        }
    }

    /**
     * If the text starts with the begin marker, decodes only what lies between the markers,
     * dropping one character after the begin marker and one before the end marker. Otherwise the
     * whole text is decoded as Base64.
     */
    public static byte[] PEMtoDER(String certPEM) throws VFSVRException {
        try {
            String tmp = "";
            if (certBeginString.equals(certPEM.substring(0, certBeginString.length()))) {
                tmp = certPEM.substring(certBeginString.length() + 1, certPEM.indexOf(certEndString) - 1);
            } else {
                tmp = certPEM;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Base64Util.decode(new ByteArrayInputStream(tmp.getBytes()), baos);
            return baos.toByteArray();
        } catch (IOException e) {
            throw new VFSVRException(VFSVRCode.ERR_PEMtoDER, new StringBuffer().append("OCSPCD(PEMtoDER): ").append(e.getMessage()).toString());
        }
    }

    /**
     * Appends a newline to the Base64 text and wraps it in the begin and end markers unless it
     * already starts with the begin marker.
     */
    public static String DERtoPEM(byte[] certDer) throws VFSVRException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(Base64Util.encode(certDer));
            String tmp = new String(baos.toByteArray()) + "\n";
            if (!certBeginString.equals(tmp.substring(0, certBeginString.length()))) {
                tmp = new StringBuffer().append(certBeginString).append("\n").append(tmp).append(certEndString).toString();
            }
            return tmp;
        } catch (IOException e) {
            throw new VFSVRException(VFSVRCode.ERR_DERtoPEM, new StringBuffer().append("OCSPCD(PEMtoDER): ").append(e.getMessage()).toString());
        }
    }

    /**
     * Delegates through the DER encoding. An encoding failure is reported as ERR_X509CERT.
     */
    public static String verify(String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, X509Certificate certX509) throws VFSVRException {
        try {
            byte[] certDer = certX509.getEncoded();
            return verify(clientInfo, req_URI, ocsp_IP, ocsp_PORT, certDer);
        } catch (CertificateEncodingException e) {
            throw new VFSVRException(VFSVRCode.ERR_X509CERT, new StringBuffer().append("OCSPCD(verify) X509Certificate.getEncoded: ").append(e.getMessage()).toString());
        }
    }

    public static String verify(String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, String certPEM) throws VFSVRException {
        byte[] certDer = PEMtoDER(certPEM);
        return verify(clientInfo, req_URI, ocsp_IP, ocsp_PORT, certDer);
    }

    /**
     * Returns the first status, or null when no status array came back.
     */
    public static String verify(String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, byte[] certDer) throws VFSVRException {
        byte[][] certDers = {certDer};
        String[] status = verify(clientInfo, req_URI, ocsp_IP, ocsp_PORT, certDers);
        if (status == null) {
            return null;
        }
        return status[0];
    }

    /**
     * Every certificate is encoded before any connection is made, so one bad certificate aborts
     * the whole batch.
     */
    public static String[] verify(String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, X509Certificate[] certX509) throws VFSVRException {
        int len = certX509.length;
        byte[][] certDers = new byte[len][];
        try {
            for (int i = 0; i < len; i++) {
                certDers[i] = certX509[i].getEncoded();
            }
            return verify(clientInfo, req_URI, ocsp_IP, ocsp_PORT, certDers);
        } catch (CertificateEncodingException e) {
            throw new VFSVRException(VFSVRCode.ERR_X509CERT, new StringBuffer().append("OCSPCD(verify) X509Certificate.getEncoded: ").append(e.getMessage()).toString());
        }
    }

    public static String[] verify(String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, String[] certPEM) throws VFSVRException {
        int len = certPEM.length;
        byte[][] certDers = new byte[len][];
        for (int i = 0; i < len; i++) {
            certDers[i] = PEMtoDER(certPEM[i]);
        }
        return verify(clientInfo, req_URI, ocsp_IP, ocsp_PORT, certDers);
    }

    /**
     * Opens a fresh connection for each call, sends all certificates in one request and returns
     * only the status array. The code, dates and reasons read here are not returned. close runs in
     * every case, and its errors are ignored.
     */
    public static String[] verify(String clientInfo, String req_URI, String ocsp_IP, int ocsp_PORT, byte[][] certDers) throws VFSVRException {
        String resCode = null;
        String[] status = null;
        String[] revokedDate = null;
        String[] revokeReason = null;
        VFSVRClient ocsp = null;
        try {
            ocsp = new VFSVRClient(clientInfo, req_URI, ocsp_IP, ocsp_PORT);
            ocsp.initialize();
            ocsp.requestRAW(certDers);
            resCode = ocsp.getResCode();
            status = ocsp.getStatus();
            revokedDate = ocsp.getRevokedDate();
            revokeReason = ocsp.getRevokeReason();
        } catch (NullPointerException e) {
            throw new VFSVRException(VFSVRCode.ERR_NULLPOINTER, new StringBuffer().append("OCSPCD(verify): ").append(e.getMessage()).toString());
        } catch (VFSVRException e) {
            // Keeps the error code but prefixes the message. Since getMessage already holds the
            // ErrorCode text, the prefix wraps it once more.
            throw new VFSVRException(e.getErrCode(), new StringBuffer().append("OCSPCD(verify): ").append(e.getMessage()).toString());
        } finally {
            try {
                ocsp.close();
            } catch (Exception e) {
            }
        }
        return status;
    }
}
