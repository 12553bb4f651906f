/*
 * Pulls tagged sections out of a byte stream line by line, and a tag must fill its whole line
 * exactly. Each section's lines are joined again with "\n", and getString drops the final newline.
 */
package com.lordara.license;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class LicenseFileReader {

	InputStream ins 	= null;
	
	LicenseFileReader(InputStream ins) {
		this.ins = ins;
	}
	
	String getString(String startTag, String endTag ) throws LicenseException, IOException {
		byte[] data = getBytes(startTag,endTag);
		if(data==null) return null;
		// getBytes()는 줄마다 "\n"을 붙이므로 마지막 줄바꿈은 값에서 뺀다.
		int len = data.length;
		if(len > 0 && data[len-1] == 0x0A) len--;
		return new String(data, 0, len);
	}	
	
	/**
	 * Skips lines until one equals startTag, then collects lines up to endTag. If either tag is
	 * missing when the stream ends, it throws INVALID_LICENSEFILE.
	 */
	byte[] getBytes(String startTag, String endTag ) throws LicenseException, IOException {
		
		ByteArrayOutputStream rBuff = new ByteArrayOutputStream();

		/*
		 * startTag 를 라인(byte) 단위로 찾는다.
		 */		
		String line =null;
		byte[] readedLineBytes = null; 
		do{		
			readedLineBytes = readLine();
			if(readedLineBytes==null) {
				// Lines are split only at 0x0A, so a CRLF file leaves a trailing \r on each line
				// and no tag line can ever match exactly.
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE, startTag+" 시작 태그가 없습니다(파일이 CRLF 단위로 저장되었을 수 있습니다. "
						+ "라이센스 파일은 바이너리 형태로 취급되어야 합니다)");
			}
			line = new String(readedLineBytes);			
			if(line==null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE, startTag+" 시작 태그가 없습니다");
			}
		}while(!line.equals(startTag));

		while(true) {
			byte[] lineBytes = readLine();
			if(lineBytes==null) {
				throw new LicenseException(LicenseException.INVALID_LICENSEFILE, endTag+" 종료 태그가 없습니다");
			}
			String lineString = new String(lineBytes);
			if(lineString.equals(endTag)) break;
			rBuff.write(lineBytes);
			rBuff.write("\n".getBytes());
		}	
		
		return rBuff.toByteArray();
	}
	
	/*
	 * 한 줄을 읽는다. 빈 줄은 빈 배열이고, 파일의 끝에서만 null 을 반환한다.
	 */
	private byte[] readLine() throws IOException {
		ByteArrayOutputStream tempBuffer = new ByteArrayOutputStream();
		int readed = -1;
		while(true) {
			byte[] oneByte = new byte[1];
			readed = ins.read(oneByte);
			if(readed == -1 || oneByte[0] == 0x0A) {
				break;
			}
			tempBuffer.write(oneByte);
		}
		// A last line without a newline is still returned, and null comes only at end of stream
		// with nothing read. For example, input "ab" yields "ab" and then null.
		if(readed == -1 && tempBuffer.size()==0) return null; 
		return tempBuffer.toByteArray();
	}
}
