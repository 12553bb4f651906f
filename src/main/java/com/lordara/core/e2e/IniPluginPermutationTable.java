/*
 * Builds a seeded substitution table over 94 printable ASCII characters, uses it to encode and
 * decode text, and decrypts extended E2E values block by block with the session key. make draws
 * the permuted set from IniPluginE2ERandom, so the same seed always gives the same table; encode
 * maps each character of originCharSet to the one at the same index of perCharSet and decode maps
 * back. ext_decrypt does not use the table: it splits its input into 24-character Base64 blocks,
 * decrypts each with the session key and configured algorithm, and rebuilds one character per
 * block.
 */
package com.lordara.core.e2e;

import com.lordara.core.INISAFECore;
import com.lordara.core.crypto.INICipher;
import com.lordara.core.util.Base64Util;
import com.lordara.core.wrapper.util.Hex;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

public class IniPluginPermutationTable implements Serializable{

	/**
	 * Digits, upper case, lower case, then 32 punctuation marks: 94 characters, matching
	 * perCharSet's length and the group sizes in make.
	 */
	private char originCharSet[] = ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcd"
			+ "efghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~").toCharArray();
		
	private char perCharSet[] = new char[94];
	
	
	
	private byte[] sessionKey = null;
	private String e2e_encrypt_alg = "SEED/ECB/NoPadding";
	
	IniPluginLogger logger = null;
	
	/**
	 * make runs before logger is set here, so this constructor never writes make's debug lines.
	 */
	public IniPluginPermutationTable(long seed, byte[] sessionKey) {
		make(seed);
		this.sessionKey = sessionKey;
	}

	public IniPluginPermutationTable(long seed, byte[] sessionKey, IniPluginLogger log) {
		this.sessionKey = sessionKey;
		this.logger = log;
		make(seed);
		
	}
	
	public IniPluginPermutationTable(long seed, byte[] sessionKey, String encalg, IniPluginLogger log) {
		this.sessionKey = sessionKey;
		this.logger = log;
		this.e2e_encrypt_alg = encalg;
		make(seed);
		
	}	
	
	public void make(long seed) {
		IniPluginE2ERandom rand = new IniPluginE2ERandom();
		rand.init(seed);
		
		// 순열 셋 생성
		int perSize[] = {10,26,26,32};
		String perStr = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcd"
			+ "efghijklmnopqrstuvwxyz!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~";
		int pIndex = 0;
		
		for (int j=0; j<perSize.length; j++) {
			int size = perSize[j];
			for (int i=0; i<size; i++) {
				// r is taken modulo the count still left in this group, and earlier groups have
				// already removed all their characters, so it indexes only this group's unused
				// characters; digits swap only with digits, letters within their case and symbols
				// among symbols. The first digit draw is next() % 10, the second next() % 9 over
				// the nine digits left.
				int r = rand.next()%(perSize[j]);
				perCharSet[pIndex++] = perStr.charAt(r);
				perSize[j]--;
				// Removing the drawn character puts each character into perCharSet once, so the
				// mapping is one to one and decode is its inverse.
				perStr = perStr.substring(0, r)+perStr.substring(r+1);
			}
		}
		
		if (logger != null ) 
		if (logger.isDebug()) {
			logger.debug("", "", "Plugin", "원본셋 : "+new String(originCharSet));
			logger.debug("", "", "Plugin", "치환셋 : "+new String(perCharSet));
		}			
	
	}
	
	public String encode(String msg) {
		if (msg == null) return msg;
		if (msg.length() == 0) return msg;
		
		StringBuffer result = new StringBuffer();

		for (int i=0; i<msg.length(); i++) {
			int j=0;
			
			for (j=0;j<originCharSet.length; j++) {
				if ( originCharSet[j] == msg.charAt(i)) {
					result.append(perCharSet[j]);
					break;
				}
			}
			// A space is in neither set and is kept as is; any other unmatched character becomes
			// NUL, so the output always has as many characters as the input.
			if (msg.charAt(i) == ' ') {
				logger.debug("", "", "Plugin", "enter space key by user..");
				result.append(' ');
			} else if ( j == originCharSet.length ) {
				result.append('\0');
			}
		}		
		
		return result.toString();
	}	
	
	public String encode(String msg, int startIndex, int endIndex) {
		if (msg == null) return msg;
		if (msg.length() == 0) return msg;
		
		// -1 for either bound means the start or end of the string; both bounds are inclusive, and
		// characters outside them are copied unchanged.
		if(startIndex==-1) startIndex = 0;
		if(endIndex==-1) endIndex = msg.length()-1;
		
		StringBuffer result = new StringBuffer();

		for (int i=0; i<msg.length(); i++) {
			if(i>=startIndex && i<=endIndex){
				int j=0;
				for (j=0;j<originCharSet.length; j++) {
					if ( originCharSet[j] == msg.charAt(i)) {
						result.append(perCharSet[j]);
						break;
					}
				}
				if (msg.charAt(i) == ' ') {
					logger.debug("", "", "Plugin", "enter space key by user..");
					result.append(' ');
				} else if ( j == originCharSet.length ) {
					result.append('\0');
				}
				
			} else {
				result.append(msg.charAt(i));
			}
		}		
		
		return result.toString();
	}	
		
	
	public String decode(String msg) {
		if (msg == null) return msg;
		if (msg.length() == 0) return msg;
		
		StringBuffer result = new StringBuffer();

		for (int i=0; i<msg.length(); i++) {
			int j=0;

			// Reverse lookup: the index found in perCharSet gives the original character; both
			// arrays hold 94 entries, so the length check below works for either.
			for (j=0;j<perCharSet.length; j++) {
				if ( perCharSet[j] == msg.charAt(i)) {
					result.append(originCharSet[j]);
					break;
				}
			}
			if (msg.charAt(i) == ' ') {
				logger.debug("", "", "Plugin", "enter space key by user..");
				result.append(' ');
			} else if ( j == originCharSet.length ) {
				result.append('\0');
			}
		}		
		
		return result.toString();
	}

	public String decode(String msg, int startIndex, int endIndex) {
		if (msg == null) return msg;
		if (msg.length() == 0) return msg;
		
		if(startIndex==-1) startIndex = 0;
		if(endIndex==-1) endIndex = msg.length()-1;
		
		StringBuffer result = new StringBuffer();

		for (int i=0; i<msg.length(); i++) {
			if(i>=startIndex && i<=endIndex){
				int j=0;
				for (j=0;j<perCharSet.length; j++) {
					if ( perCharSet[j] == msg.charAt(i)) {
						result.append(originCharSet[j]);
						break;
					}
				}
				if (msg.charAt(i) == ' ') {
					logger.debug("", "", "Plugin", "enter space key by user..");
					result.append(' ');
				} else if ( j == originCharSet.length ) {
					result.append('\0');
				}
			} else {
				result.append(msg.charAt(i));
			}
		}		
		
		return result.toString();
	}	

	public String ext_decrypt(String enc) {
		logger.debug("", "", "plugin", "#############막 들어온 enc ::  " + enc);
		INISAFECore.CoreLogger(INISAFECore.DEBUG, "#############막 들어온 enc ::  " + enc);
		if(enc==null) {
			return null;
		}
		// Each character travels in one 24-character block, so a length that is not a multiple of
		// 24 yields null; an empty string passes and yields an empty result.
		if(enc.length() > 0 && enc.length() % 24 > 0){
			logger.error("", "", "1plugin", "확장 E2E 값의 길이가 올바르지 않아 복호화를 시도할 수 없습니다.(24의 배수가 되어야 함.) "
					+ "길이 정보 : "+enc.length());
			logger.error("", "", "2plugin", "전체 암호 메시지 : "+enc);
			return null;
		}
		
		logger.debug("", "", "plugin", "enc value in ext_decrypt ::  " + enc);
		


		StringBuffer result = new StringBuffer();

		for (int i = 0, index = 0 ; i< enc.length(); index++) {
			String tmpStr = enc.substring(i, i+24);
			byte[] tmpArr = null;
			logger.debug("", "", "plugin","tempStr 24byte로 자른 값 ::  " + tmpStr);
			try{
				tmpArr = Base64Util.decode(tmpStr.getBytes());
			}catch (Exception e) {
				logger.error("", "", "3plugin", "확장 E2E 값 중 "+index+" 번째 암호문의 Base64 Decoding 에 실패했습니다.");
				logger.error("", "", "4plugin", "현재 암호 메시지 : "+tmpStr);
				// On this and every later failure the characters decoded so far are returned, not
				// null.
				return result.toString();
			}
			try{
				try{
					INICipher cipher = new INICipher();
					byte[] dec = 
						cipher.Symmetric_decrypt(this.sessionKey, "dummyvalude".getBytes(), e2e_encrypt_alg, "SEED", tmpArr, "Lordara");					
					
					logger.debug("", "", "dec_plugin", "dec[1] :: "+dec[1]);
					
					// The second decrypted byte must equal the block's position, so a block out of
					// order stops decoding; the first byte is the character itself.
					if(dec[1] == index) {
						result.append((char)dec[0]);
					}else {
						logger.error("", "", "4plugin", "확장 E2E 값 중 " + index + " 번째 암호문의 index 가 올바르지 않습니다. 복호화 결과 : " + Hex.dumpHex(dec, ' '));
						return result.toString();
					}
				}catch(NoSuchAlgorithmException ae){
					logger.error("", "", "plugin", "[" + e2e_encrypt_alg + "] 알고리즘을 찾을 수 없습니다.");
					return result.toString();
				}catch (Exception ex) {
					logger.error("", "", "5plugin", "확장 E2E 값을 복호화 하던 도중 오류가 발생했습니다.");
					logger.error("", "", "6plugin", "전체 암호 메시지 : "+enc);
					logger.error("", "", "7plugin", "암호 알고리즘 : ["+e2e_encrypt_alg+"]");
					logger.error("", "", "8plugin", "현재 암호 메시지 : "+tmpStr);
					return result.toString();
				}
			}catch (Exception e) {
				logger.error("", "", "plugin", "확장 E2E 값 중 "+index+" 번째 암호문을 복호화 하는 도중 오류가 발생했습니다");
				logger.error("", "", "plugin", "암호 알고리즘 : ["+e2e_encrypt_alg+"]");
				logger.error("", "", "plugin", "전체 암호 메시지 : "+enc);
				logger.error("", "", "plugin", "현재 암호 메시지 : "+tmpStr);
				
				return result.toString();
			}
			i+=24;
		}
		logger.debug("", "", "##ext_decrypt", "복호화 결과 길이 ::  " + result.length());
		return result.toString();
	}

}
