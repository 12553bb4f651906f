package com.lordara.core.ocsp.net;

import com.lordara.core.ocsp.OCSPRequest;
import com.lordara.core.ocsp.OCSPResponse;
import com.lordara.core.ocsp.ProtocolRequestFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Sends an OCSP Request to the responder by HTTP POST (application/ocsp-request)
 * and parses the OCSP Response of the reply.
 */
public class HttpOCSPRequest extends ProtocolRequestFactory {

    private URL url;
    private int timeout = 0;
    private int resCode = 0;
    private String resMessage = null;
    private byte[] resData = null;
    private OCSPResponse ocspResponse = null;

    /**
     * @param url URL of the OCSP responder
     * @throws MalformedURLException
     */
    public HttpOCSPRequest(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    /**
     * @param url URL of the OCSP responder
     * @param timeout connect and read timeout in milliseconds; null or not a number for none
     * @throws MalformedURLException
     */
    public HttpOCSPRequest(String url, String timeout) throws MalformedURLException {
        this(url);
        try {
            this.timeout = Integer.parseInt(timeout.trim());
        } catch (Exception e) {
            this.timeout = 0;
        }
    }

    /**
     * POSTs the DER encoded request; on HTTP 200 the reply is parsed as an OCSP Response.
     *
     * @param req OCSP Request
     * @return HTTP status code
     * @throws IOException
     */
    public int request(OCSPRequest req) throws IOException {
        byte[] body;
        try {
            body = req.getEncoded();
        } catch (Exception e) {
            throw new IOException(e.toString(), e);
        }

        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try {
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/ocsp-request");
            con.setRequestProperty("Accept", "application/ocsp-response");
            con.setFixedLengthStreamingMode(body.length);

            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();

            resCode = con.getResponseCode();
            resMessage = con.getResponseMessage();
            if (resCode != HttpURLConnection.HTTP_OK)
                return resCode;

            InputStream in = con.getInputStream();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                bout.write(buf, 0, n);
            in.close();
            resData = bout.toByteArray();

            try {
                ocspResponse = new OCSPResponse(resData);
            } catch (Exception e) {
                throw new IOException("Invalid OCSP Response: " + e, e);
            }
            return resCode;
        } finally {
            con.disconnect();
        }
    }

    /**
     * @return the OCSP Response of the last request
     */
    public OCSPResponse getOCSPResponse() {
        return ocspResponse;
    }

    /**
     * @return HTTP reason phrase of the last request
     */
    public String getResponseMessage() {
        return resMessage;
    }

    /**
     * @return the bytes of the reply
     */
    public Object getResponse() {
        return resData;
    }

    public String toString() {
        return "HttpOCSPRequest[" + url + "] " + resCode + " " + resMessage;
    }
}
