/*
 * Builds X509Certificate objects from a file path or a byte array. The path form reads the whole
 * file into memory and hands the bytes to the array form. The array form accepts PEM text or raw
 * DER and parses it with a CertificateFactory from a named provider.
 */
package com.lordara.cpv.util;

import com.lordara.core.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CertUtil {

public static final String certBeginString = "-----BEGIN CERTIFICATE-----";
public static final String certEndString = "-----END CERTIFICATE-----";

/**
 * 지정된 경로에 있는 인증서 파일을 로드하여 X509Certificate으로 생성한다.
 *
 * @param cacerts 지정된 경로의 인증서.
 * @return X509Certificate
 */
public static X509Certificate  loadCertificate(String cacerts)throws IOException, FileNotFoundException {
	// On any failure after the file is opened, including a parse error, this returns null instead
	// of throwing; a missing file still throws FileNotFoundException.
	File tmp = new File(cacerts);
	FileInputStream in = new FileInputStream(tmp);
	try {

		if (in.available() > Integer.MAX_VALUE) {
			throw new IOException ("too a big file.");
		}
		// The buffer is sized from available() and filled with a single read, so the method
		// expects the whole file to be readable at once.
		int size = in.available();
		if (size > Integer.MAX_VALUE || size < Integer.MIN_VALUE) {
			throw new IOException ();
		}

		byte[] certB = new byte[size];
		in.read (certB);
		in.close ();

		return loadCertificate (certB);

	} catch (Exception e) {
		System.err.println (e);
		e.printStackTrace ();
		return null;
	}
	finally {
		try { if(in!=null) in.close(); } catch (Exception e) {}
	}
}

/**
 * byte[]을 X509Certificate으로 변환한다.
 *
 * @param rawCertDER byte[] - 변환할 인증서
 * @return X509Cert X509Sertificate으로 변환한 값
 */
public static X509Certificate loadCertificate (byte[] rawCertDER) throws Exception {
    try {

        byte[] rawCert = null;

        // PEM is detected only when the first bytes match the BEGIN marker exactly. An array
        // shorter than the marker fails at this copy and comes out as a generic Exception.
        byte[] pemType = certBeginString.getBytes();
        byte[] comp = new byte[pemType.length];

        for (int i = 0; i < pemType.length; i++)
            comp[i] = rawCertDER[i];

        if (certBeginString.equals (new String (comp))) {
            String pemCert = new String (rawCertDER);

            // Skips one character after the BEGIN marker and stops one before the END marker,
            // which removes the single line break on each side before Base64 decoding.
            String temp = pemCert.substring (certBeginString.length () + 1,
                    pemCert.indexOf (certEndString) - 1);

            rawCert = Base64Util.decode (temp.getBytes ());

        } else {
            rawCert = rawCertDER;
        }

        ByteArrayInputStream bais = new ByteArrayInputStream (rawCert);
        // Uses an explicitly named provider, so a missing provider raises an exception that is
        // wrapped and rethrown as a plain Exception.
        CertificateFactory certFactory =
            CertificateFactory.getInstance ("X.509", "Lordara");

        return (X509Certificate) certFactory.generateCertificate (bais);

    } catch (Exception e) {
        System.out.println("CertificateUtil:loadCertificate:Exception:[" +
                e.getMessage () + "]");
        throw new Exception(e.toString ());
    }
}
}
