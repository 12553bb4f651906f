/*
 * Writes a signed license file. writeTo loads a header block from the jar's "predefine" resource
 * once per instance and signs the content bytes with CryptoService using the given challenge and
 * secret. It then writes the header, version, content and signature in tagged sections.
 */
package com.lordara.license.v2x;

import com.lordara.license.LocalSystem;
import com.lordara.license.crypto.CryptoException;
import com.lordara.license.crypto.CryptoService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

class LicenseDataWriter {
	/**
	 * Set on the first writeTo and reused after that; it is empty when the resource or its block
	 * is missing.
	 */
	String head = null;
	String content = null;
	String signValue = null;
	
	LicenseDataWriter(String content) {
		this.content = content;
	}
	
	/**
	 * Returns the text between exact tag lines joined with lineFeed, without the last one, or null
	 * if a tag is missing.
	 */
	private StringBuffer getData(BufferedReader br, String startTag, String endTag, String lineFeed) throws IOException { 
		StringBuffer data = new StringBuffer();
		String line = null;
		while(true) {
			line = br.readLine();
			if(line == null) return null;
			if(line.equals(startTag)) break;
		}
		while(true) {
			line = br.readLine();
			if(line == null) return null;
			if(line.equals(endTag)) {
				if(data.length() > lineFeed.length()) {
					data.delete(data.length() - lineFeed.length(), data.length());
				}
				break;
			}
			else data.append(line + lineFeed);
		}
		return data;
	}

	void writeTo(long chal, String secret, OutputStream out) throws CryptoException, IOException {
		if(head == null) { 
			InputStream ins = null;
			ins = LocalSystem.getLocalJarInputStream("predefine");
			if(ins != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(ins));
				try {
					StringBuffer sb = getData(br, "<head>", "</head>", "\n");
					if(sb == null) throw new IOException();
					String data = sb.toString();
					if(data == null) throw new IOException();
					head = data;
				} catch(Exception e) {
				} finally {
					try{ if(ins != null) ins.close(); } catch(Exception e) {}
				}
			}			
			// With no header block the output starts with a bare newline.
			if(head == null) head = "";
		}
		// Signs content.getBytes(), the same bytes written below, so the signature covers exactly
		// the licensed-products body.
		signValue = CryptoService.getSignature(chal, secret, content.getBytes());

		out.write(head.getBytes());
		out.write("\n".getBytes());
		out.write("<version>\n".getBytes());
		out.write(LicenseManager_v20.detailVersion.getBytes());
		out.write("\n".getBytes());
		out.write("</version>\n".getBytes());
		out.write("<licensed-products>\n".getBytes());
		out.write(content.getBytes());
		out.write("</licensed-products>\n".getBytes());
		out.write("<signature>\n".getBytes());
		out.write(signValue.getBytes());
		out.write("\n".getBytes());
		// No newline follows the closing tag, and the stream is neither flushed nor closed here;
		// the caller owns it.
		out.write("</signature>".getBytes());		
	}
}
