package com.lordara.core.ocsp.api;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * It encapsulates the OCSP request API interface classes. OCSP client sends the data to the OCSP server over the Internet via socket protocol.
 *
 * @see OCSPResMsg
 */
public class OCSPRequestApi {

    private Socket sock;
    private String host;
    private int port;
    private DataInputStream dis = null;
    private DataOutputStream dos = null;
    private int recordNum;
    /**
     * Certificates pile up across calls; nothing here removes them, so every request resends all
     * of the ones added before.
     */
    private Vector certs = null;
    private OCSPResMsg msgs[] = null;
    private String resCode = null;

    /**
     * This is a constructor of OCSPRequestAPI class.
     * <br>When no host is given, the loopback address is used on connection.
     *
     * @param host The host IP address of the OCSP server.
     * @param port The port number of the OCSP server.
     */

    public OCSPRequestApi(String host, int port) {
        // The socket and streams stay null until initialize runs, and requestRAW writes to them,
        // so initialize must be called first.
        this.sock = null;
        this.host = host;
        this.port = port;
        certs = new Vector();
    }

    /**
     * This method sets full certificates to the ocsp request.
     *
     * @param certs certificates
     */
    public void setX509Certificates(X509Certificate[] certs) {
        int i = 0;
        for (i = 0; i < certs.length; i++) {
            // Inserting at index i puts these certificates ahead of any already in the list.
            this.certs.add(i, certs[i]);
        }
    }

    /**
     * This method sets certificate to the ocsp request.
     *
     * @param cert the entity certificate
     */
    public void setX509Certificate(X509Certificate cert) {
        certs.add(certs.size(), cert);
    }

    /**
     * It communicates with the OCSP server via raw data. The results are available through getOCSPResMsg().
     *
     * @param cert certificate
     * @throws OCSPRequestApiReadException
     * @throws OCSPRequestApiIllegalFormatException
     * @see OCSPRequestApiReadException
     * @see OCSPRequestApiIllegalFormatException
     */
    public void requestRAW(X509Certificate cert)
            throws OCSPRequestApiReadException,
            OCSPRequestApiIllegalFormatException {
        int total_len = 0;

        int cert_lens = 0;
        int limit = 11;

        try {
            certs.add(certs.size(), cert);
            recordNum = certs.size();

            for (int i = 0; i < recordNum; i++) {
                X509Certificate x = (X509Certificate) certs.get(i);

                cert_lens += x.getEncoded().length;
            }

            // The length covers the count int plus a 4-byte length prefix and the DER bytes of
            // each certificate, but not itself. Two certificates of 1000 and 1200 bytes give 4 + 8
            // + 2200 = 2212.
            total_len = 4 + 4 * certs.size() + cert_lens;

            dos.writeInt(total_len);
            dos.writeInt(recordNum);

            for (int i = 0; i < recordNum; i++) {
                X509Certificate xx = (X509Certificate) certs.get(i);
                dos.writeInt(xx.getEncoded().length);
                dos.write(xx.getEncoded());
            }
            // Flushed before reading so the server has the whole request before a reply is
            // awaited.
            dos.flush();

            byte[] resCodeByte = new byte[3];
            byte record[] = null;
            String recordStr = null;
            String temp = null;
            int resLength = 0;
            int resRecordNum = 0;
            int recordLen = 0;
            int len = 0;
            int i = 0;

            resLength = dis.readInt();

            // A negative count means the stream ended before the response code arrived.
            if ((len = dis.read(resCodeByte, 0, 3)) < 0) {
                throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
            }

            // Decoded with the platform default charset and then compared against "000".
            resCode = new String(resCodeByte);

            try {
                resRecordNum = dis.readInt();
            } catch (Exception e) {
                throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
            }

            // The reply may not carry more records than certificates were sent, and the count may
            // not be negative.
            if ((resRecordNum > recordNum) ||
                    (resRecordNum < 0)) {
                throw new OCSPRequestApiReadException();
            }

            // Records are parsed only on "000"; any other code leaves msgs as it was before the
            // call.
            if (resCode.equals("000")) {
                msgs = new OCSPResMsg[resRecordNum];
                for (int j = 0; j < resRecordNum; j++) {
                    msgs[j] = new OCSPResMsg();
                    try {
                        recordLen = dis.readInt();
                    } catch (Exception e) {
                        throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
                    }

                    // Each record length is bounded by the overall response length, so a bad
                    // prefix cannot request an arbitrarily long read.
                    if ((recordLen > resLength) ||
                            (recordLen < 0)) {
                        throw new OCSPRequestApiReadException();
                    }

                    msgs[j].putLength(Integer.toString(recordLen));

                    // readRecord stops early at end of stream, which the length check below turns
                    // into a format error.
                    record = readRecord(dis, recordLen);

                    if (record.length < recordLen) {
                        throw new OCSPRequestApiIllegalFormatException("Invalid Message Received");
                    }

                    recordStr = new String(record);
                    // Fixed layout: 2 characters of status, 14 of revocation date, then the
                    // reason. A record shorter than 16 characters makes substring throw, which is
                    // reported as a read exception. The indexes count characters while recordLen
                    // counts bytes, so they agree only when each byte decodes to one character.
                    msgs[j].putStatus(recordStr.substring(0, 2)); //status
                    msgs[j].putRevokeDate(recordStr.substring(2, 16)); //revoke-date
                    msgs[j].putRevokeReason(recordStr.substring(16,
                            recordLen)); //revoke-reason
                }
            }
        } catch (OCSPRequestApiIllegalFormatException e) {
            // Format errors pass through unchanged; every other exception, runtime ones included,
            // becomes a read exception.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw new OCSPRequestApiReadException(e.toString());
        } catch (Exception e) {
            e.printStackTrace();
            throw new OCSPRequestApiReadException(e.toString());
        }
    }

    /**
     * Reads until length bytes have arrived or the stream ends, so the result can be shorter than
     * length. The initial buffer is capped at 8192 so that a large declared length is not
     * allocated up front.
     */
    private static byte[] readRecord(DataInputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buf = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, remaining));
            if (n < 0) {
                break;
            }
            out.write(buf, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * It establishes the connection to the OCSP server. Beside, it prepares ready for data exchange.
     *
     * @throws OCSPRequestApiConnectException
     * @throws OCSPRequestApiSystemException
     * @see OCSPRequestApiConnectException
     * @see OCSPRequestApiSystemException
     */
    public void initialize()
            throws OCSPRequestApiConnectException,
            OCSPRequestApiSystemException {

        // A null host falls back to the loopback address.
        if (host == null) {
            host = "127.0.0.1";
        }

        try {
            sock = new Socket(host, port);
        } catch (IOException e) {
            throw new OCSPRequestApiConnectException(e.toString());
        }

        try {
            // 300000 ms is a five-minute read timeout; a read that blocks longer throws, and
            // requestRAW reports it as a read exception.
            sock.setSoTimeout(300000);
            dis = new DataInputStream(sock.getInputStream());
            dos = new DataOutputStream(sock.getOutputStream());
        } catch (IOException e) {
            throw new OCSPRequestApiSystemException(e.toString());
        }
    }

    /**
     * This method closes the connection with the OCSP server. It will close every resources.
     *
     * @throws OCSPRequestApiSystemException
     * @see OCSPRequestApiSystemException
     */
    public void close()
            throws OCSPRequestApiSystemException {
        try {
            dos.close();
            dis.close();
            sock.close();
        } catch (IOException e) {
            throw new OCSPRequestApiSystemException(e.toString());
        }
    }

    /**
     * This method returns the protocol response code.
     *
     * @return The response code. If it is '000', it succeeds otherwise, it fails.
     * @see #getOCSPResMsg()
     */
    public String getResponseCode() {
        return resCode;
    }

    /**
     * This method returns the proper OCSP response messages.
     *
     * @return The OCSP response messages.
     * @see #getResponseCode()
     */
    public OCSPResMsg[] getOCSPResMsg() {
        // Null until a response with code "000" has been read.
        return msgs;
    }

    /**
     * This method returns the total number of certificates sent in the last request. It is expected to use when you call getOCSPResMsg() because it is an array of message object.
     *
     * @return The number of certificates sent.
     * @see #getOCSPResMsg()
     */
    public int getRecordNumber() {
        // This counts the certificates sent; the response array can be shorter.
        return recordNum;
    }
}
