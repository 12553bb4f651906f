/*
 * Reads a whole license stream into memory and picks its format from the first bytes. A DER or PEM
 * certificate is kept whole as version 1.0 content; anything else is parsed as tagged lines for
 * version, licensed products and signature, and the products section is checked against the
 * signature before load returns. Callers read the results through getVersion and getContent after
 * load.
 */
package com.lordara.license;

import com.lordara.license.crypto.CryptoService;
import com.lordara.license.crypto.asn1.ASN1Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LicenseFileLoader {

	String version;
	byte[] content = null;
	StringBuffer returnContent = null;
	String sign;
	
	
	public void load(InputStream ins) throws LicenseException, IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int readed ;
		while((readed = ins.read(buff)) != -1 ) {
			bos.write(buff, 0, readed);
		}
		// Buffered copy, so the header probe can consume bytes and reset() can then rewind to
		// offset 0 for the tag parser.
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		
		if(preCheckV10(bis)) {
			version 	= "1.0";
			content 	= bos.toByteArray();
			// DER 인증서는 문자열로 다뤄지는 동안 깨지지 않도록 PEM 텍스트로 바꾸어 둔다.
			if(content[0] == 0x30 && content[1] == (byte)0x82) {
				content = ASN1Util.toPem(content, "CERTIFICATE", false).getBytes();
			}
		}else {
			bis.reset();
			// The reader only moves forward, so the sections must be read in the order they
			// appear: version, then products, then signature.
			LicenseFileReader lfReader = new LicenseFileReader(bis);
			version 	= lfReader.getString("<version>","</version>");
			content 	= lfReader.getBytes("<licensed-products>","</licensed-products>");
			sign 		= lfReader.getString("<signature>","</signature>");
			if(sign==null) throw new LicenseException(999, "Signature is null");
			verifySignature();
		}	
	}
	
	
	/*
	 * DER(0x30 0x82) 또는 PEM 인증서 형태로 시작하면 v1.0 라이센스 파일로 판단한다.
	 */
	boolean preCheckV10(InputStream ins) {
		try {
			String v10HeaderPattern = "-----BEGIN CERTIFICATE-----";
			// Probes exactly the 27 bytes of the PEM header. A stream shorter than that makes
			// readFully throw, and that counts as not 1.0.
			byte[] preload = new byte[v10HeaderPattern.getBytes().length];
			new DataInputStream(ins).readFully(preload);
			if(preload[0] == 0x30 && preload[1]==(byte)0x82) return true;
			if(new String(preload).equals(v10HeaderPattern)) return true;
			return false;
		}catch(IOException e) {
			return false;
		}
	}
	
	public String getVersion() {
		return version;
	}
	
	public StringBuffer getContent() {
		// The buffer is built once from content and the same buffer is returned after that, so
		// edits made by one caller are seen by the next.
		if(returnContent==null) returnContent=new StringBuffer(new String(content));
		return returnContent;
	}
	
	
	private void verifySignature() throws LicenseException {
		try {
			if(version.startsWith("2.1")) {				
				if(!CryptoService.verifySignature(sign,content, "SHA256") ) {
					throw new LicenseException(LicenseException.INVALID_SIGN,"원문과 다릅니다[SHA2]");
				}
			}else {				
				if(!CryptoService.verifySignature(sign,content) ) {
					throw new LicenseException(LicenseException.INVALID_SIGN,"원문과 다릅니다[SHA1]");
				}
			}
		}catch(LicenseException lx) {
			throw lx;
		}catch(Exception e) {
			throw new LicenseException(LicenseException.INVALID_SIGN,e.toString());
		}
	}
}
