package com.lordara.core.crypto;

/**
 * Maps algorithm names to bit flags and back. Hash values use 8 bits: hash in the upper nibble,
 * HMAC in the lower. Cipher values use 16 bits: name in the high byte, mode in bits 4-7, padding
 * in bits 0-3.
 */
public class AlgorismMapTable {
	
	/** 해시 결과 배열 중 해시 알고리즘 위치 */
	public static final int	HASH_IDX = 0;
	
	/** 해시 결과 배열 중 HMAC 알고리즘 위치 */
	public static final int	HMAC_IDX = 1;
	
	
	/** Hash 알고리즘 영역 (상위 4bit : 해시, 하위 4bit : HMAC) */
	public static final int SHA1 					= 0b10000000;
	public static final int SHA256 					= 0b01000000;
	public static final int SHA384					= 0b00100000;
	public static final int SHA512					= 0b00010000;
	public static final int HMACwithSHA1			= 0b00000001;
	public static final int HMACwithSHA256 			= 0b00000010;
	public static final int HMACwithSHA384 			= 0b00000100;
	public static final int HMACwithSHA512 			= 0b00001000;
	
	
	/** 알고리즘 결과 배열 중 알고리즘 이름 위치 (상위 8bit) */
	public static final int CIPHER_NAME_IDX			= 0;
	
	/** 알고리즘 결과 배열 중 알고리즘 모드 위치 (중위 4bit) */
	public static final int CIPHER_MODE_IDX 		= 1;
	
	/** 알고리즘 결과 배열 중 알고리즘 패딩 위치 (하위 4bit) */
	public static final int CIPHER_PADDING_IDX 		= 2;
	
	/** AES 알고리즘 맵핑 값 */
	public static final int AES 					= 0b1100000000000000;
	
	/** DES 알고리즘 맵핑 값 */
	public static final int DES 					= 0b1010000000000000;
	
	/** DESede 알고리즘 맵핑 값 */
	public static final int DESede 					= 0b1001000000000000;
	
	/** SEED 알고리즘 맵핑 값 */
	public static final int SEED					= 0b1000100000000000;
	
	/** ARIA 알고리즘 맵핑 값 */
	public static final int ARIA					= 0b1000010000000000;
	
	/** RC2 알고리즘 맵핑 값 */
	public static final int RC2						= 0b1000001000000000;
	
	/** RC5 알고리즘 맵핑 값 */
	public static final int RC5						= 0b1000000100000000;

	/** RSA 알고리즘 맵핑 값 */
	public static final int RSA 					= 0b0100000000000000;
	
	/** ECB 모드 알고리즘 맵핑 값 */
	public static final int ECB 					= 0b00010000;
	
	/** CBC 모드 알고리즘 맵핑 값 */
	public static final int CBC 					= 0b00100000;
	
	/** CFB 모드 알고리즘 맵핑 값 */
	public static final int CFB 					= 0b01000000;
	
	/** OFB 모드 알고리즘 맵핑 값 */
	public static final int OFB						= 0b10000000;
	
	/** NONE 패딩 알고리즘 맵핑 값 */
	public static final int NoPadding				= 0b00001000;
	
	/** PKCS5 패딩 알고리즘 맵핑 값 */
	public static final int PKCS5Padding			= 0b00000100;

	/** PKCS1 패딩 알고리즘 맵핑 값 */
	public static final int PKCS1Padding			= 0b00000010;

	/** OAEP 패딩 알고리즘 맵핑 값 */
	public static final int OAEPPadding				= 0b00000001;

	/** NONE 알고리즘 맵핑 값 */
	public static final int NONE 					= 0b00000000;

	/** 지정한 길이가 될 때까지 앞에 0을 채웁니다. */
	private static String leftPadding(String val, int size) {
		// Never truncates. A string already at or over size is returned unchanged.
		int sz = val.length();
		if(sz < size) { 
			for(int i=0; i< size-sz; i++) {
				val = "0" + val;
			}
		}
		return val;
	}
	
	/** Hash 알고리즘 이름 매칭 */
	public static String mappingHashName(int algVal) throws Exception {
		String name = null;
		
		// Only single flags or zero are accepted. A combined value such as SHA256|SHA1 throws.
		switch (algVal) {
		case NONE:
			name = "none";
			break;

		// Digest
		case SHA1:
			name = "SHA1";
			break;
		case SHA256:
			name = "SHA256";
			break;
		case SHA384:
			name = "SHA384";
			break;
		case SHA512:
			name = "SHA512";
			break;
			
		case HMACwithSHA1:
			name = "HMACwithSHA1";
			break;	
		case HMACwithSHA256:
			name = "HMACwithSHA256";
			break;	
		case HMACwithSHA384:
			name = "HMACwithSHA384";
			break;	
		case HMACwithSHA512:
			name = "HMACwithSHA512";
			break;	
		default:
			throw new Exception("지원하지 않는 Hash알고리즘 입니다. <"+algVal+">");
		}
		
		return name;
	}
	
	/** Cipher 알고리즘 이름 매칭  */
	private static String mappingcipherName(int algVal) throws Exception {
		String name = null;
		
		// Name, mode and padding constants are all matched here. This works because each caller
		// passes one field already isolated from the others.
		switch (algVal) {
		case NONE:
			name = "none";
			break;
		
		// Algorithm
		case AES:
			name = "AES";
			break;
		case DES:
			name = "DES";
			break;	
		case DESede:
			name = "DESede";
			break;
		case SEED:
			name = "SEED";
			break;
		case ARIA:
			name = "ARIA";
			break;
		case RC2:
			name = "RC2";
			break;
		case RC5:
			name = "RC5";
			break;
		case RSA:
			name = "RSA";
			break;
			
		// Mode
		case ECB:
			name = "ECB";
			break;
		case CBC:
			name = "CBC";
			break;
		case CFB:
			name = "CFB";
			break;
		case OFB:
			name = "OFB";
			break;
			
		// Padding
		case NoPadding:
			name = "NoPadding";
			break;
		case PKCS5Padding:
			name = "PKCS5Padding";
			break;
		case PKCS1Padding:
			name = "PKCS1Padding";
			break;
		case OAEPPadding:
			name = "OAEPPadding";
			break;

		default:
			throw new Exception("지원하지 않는 암호화 알고리즘 입니다. <"+algVal+">");
		}
		
		return name;
	}
	
	/** [String]알고리즘 -> 매칭 번호 (Hash + HMAC) */	
	public static int hashAlgorizmValue(String hashName, String hmacName) throws Exception {
		int hashVal = hashAlgorizmValue(hashName);
		int hmacVal = hashAlgorizmValue(hmacName);
		// The hash and HMAC flags occupy disjoint bits, so the sum equals a bitwise OR. For
		// example, SHA256 (64) + HMACwithSHA256 (2) = 66.
		return hashVal+hmacVal;	
	}
	
	/** [String]알고리즘 -> 매칭 번호 */
	public static int hashAlgorizmValue(String algName) throws Exception {
		
		// There is no branch for "none". A name produced from a zero field cannot be mapped back
		// and throws.
		if("SHA1".equalsIgnoreCase(algName)){
			return SHA1;
		}
		else if("SHA256".equalsIgnoreCase(algName)){
			return SHA256;
		}
		else if("SHA384".equalsIgnoreCase(algName)){
			return SHA384;
		}
		else if("SHA512".equalsIgnoreCase(algName)){
			return SHA512;
		}
		else if("HMACwithSHA1".equalsIgnoreCase(algName)){
			return HMACwithSHA1;
		}
		else if("HMACwithSHA256".equalsIgnoreCase(algName)){
			return HMACwithSHA256;
		}
		else if("HMACwithSHA384".equalsIgnoreCase(algName)){
			return HMACwithSHA384;
		}
		else if("HMACwithSHA512".equalsIgnoreCase(algName)){
			return HMACwithSHA512;
		}
		else{
			throw new Exception("지원하지 않는 Hash알고리즘 입니다. <"+algName+">");
		}
	}
	
	/** 알고리즘 매칭 번호 -> [String]알고리즘 * String[]{hash알고리즘, hmac알고리즘}*/
	public static String[] hashAlgorizmName(int algVal) throws Exception {
		// Assumes algVal fits in 8 bits. Example: 64 pads to "01000000". The hash part is
		// "0100"+"0000" = 64 (SHA256) and the HMAC part is "0000" = 0 ("none").
		String bitVal = Integer.toBinaryString(algVal);
		bitVal		= leftPadding(bitVal, 8);
		
		int hashVal	= Integer.parseInt(bitVal.substring(HASH_IDX, 4) + "0000" , 2);
		int hmacVal = Integer.parseInt(bitVal.substring(4), 2);
		
		String []hash = new String[2];
		
		hash[HASH_IDX] 	  = mappingHashName(hashVal);
		hash[HMAC_IDX] 	  = mappingHashName(hmacVal);
		
		return hash;
	}
	
	/** [String]알고리즘 -> 매칭 번호 */
	public static int cipherAlgorizmInfoValue(String cipherInfo) throws Exception {
		int val = 0;
		// Each '/'-separated part must be a known name, or an Exception is thrown. An empty string
		// yields one empty part and throws. A repeated part is added twice.
		String []tmp = cipherInfo.split("/");
		int sz = tmp.length;
		for(int i=0; i<sz; i++) {
			val += cipherAlgorizmValue(tmp[i]);
		}
		return val;
	}
	
	/** [String]알고리즘 -> 매칭 번호 (이름, 모드, 패딩) */	
	public static int cipherAlgorizmValue(String name, String mode, String padding) throws Exception {

		int nameVal = cipherAlgorizmValue(name);
		int modeVal = cipherAlgorizmValue(mode);
		int paddingVal = cipherAlgorizmValue(padding);
		
		return nameVal+modeVal+paddingVal;
	}
		
	/** [String]알고리즘 -> 매칭 번호 */
	public static int cipherAlgorizmValue(String algName) throws Exception {
		
		if("AES".equalsIgnoreCase(algName)){
			return AES;
		}
		else if("DES".equalsIgnoreCase(algName)){
			return DES;
		}
		else if("DESede".equalsIgnoreCase(algName)){
			return DESede;
		}
		else if("SEED".equalsIgnoreCase(algName)){
			return SEED;
		}
		else if("ARIA".equalsIgnoreCase(algName)){
			return ARIA;
		}
		else if("RC2".equalsIgnoreCase(algName)){
			return RC2;
		}
		else if("RC5".equalsIgnoreCase(algName)){
			return RC5;
		}
		else if("RSA".equalsIgnoreCase(algName)){
			return RSA;
		}
		else if("ECB".equalsIgnoreCase(algName)){
			return ECB;
		}
		else if("CBC".equalsIgnoreCase(algName)){
			return CBC;
		}
		else if("CFB".equalsIgnoreCase(algName)){
			return CFB;
		}
		else if("OFB".equalsIgnoreCase(algName)){
			return OFB;
		}
		else if("NoPadding".equalsIgnoreCase(algName)){
			return NoPadding;
		}
		else if("PKCS5Padding".equalsIgnoreCase(algName)){
			return PKCS5Padding;
		}
		else if("PKCS1Padding".equalsIgnoreCase(algName)){
			return PKCS1Padding;
		}
		else if("OAEPPadding".equalsIgnoreCase(algName)){
			return OAEPPadding;
		}
		else{
			throw new Exception("지원하지 않는 암호화 알고리즘 입니다. <"+algName+">");
		}
	}
	
	/** 알고리즘 매칭 번호 -> [String]알고리즘 (이름/모드/패딩) */	
	public static String cipherAlgorizmInfo(int algVal) throws Exception {
		String []tmp = cipherAlgorizmAttributes(algVal);
		return tmp[CIPHER_NAME_IDX] + "/" + tmp[CIPHER_MODE_IDX] + "/" +tmp[CIPHER_PADDING_IDX]; // SEED/OFB/OAEPPadding;
	}
	
	/** 알고리즘 매칭 번호 -> [String]알고리즘 * String[]{name, mode, padding}*/
	public static String[] cipherAlgorizmAttributes(int algVal) throws Exception {
		// Assumes algVal fits in 16 bits. Example: 34945 = SEED (34816) + OFB (128) + OAEPPadding
		// (1). It splits into "10001000" / "1000" / "0001".
		String bitVal = Integer.toBinaryString(algVal);
		bitVal		= leftPadding(bitVal, 16);
		
		// The low bits are zero-filled so each field compares equal to its constant as declared.
		// For example, the name byte is shifted back up by 8 bits.
		int cipherVal	= Integer.parseInt(bitVal.substring(CIPHER_NAME_IDX, 8) + "00000000" , 2);
		int modeVal = Integer.parseInt(bitVal.substring(8, 12) + "0000", 2);
		int paddingVal  = Integer.parseInt(bitVal.substring(12), 2);
		
		String []cipher = new String[3];
		
		cipher[CIPHER_NAME_IDX] 	  = mappingcipherName(cipherVal);
		cipher[CIPHER_MODE_IDX] 	  = mappingcipherName(modeVal);
		cipher[CIPHER_PADDING_IDX] 	  = mappingcipherName(paddingVal);
		
		return cipher;
	}
	
	/**
	 * Prints round trips of the sample values 64 and 34945 in both directions.
	 */
	public static void main(String[] args) throws Exception {
		
		System.out.println("# 해시 알고리즘 테스트");	
		int num = 64;
		System.out.println(hashAlgorizmName(num)[HASH_IDX]);
		System.out.println(hashAlgorizmName(num)[HMAC_IDX]);
			
		System.out.println("# 암호 알고리즘 테스트");
		num = 34945;
		
		System.out.println(cipherAlgorizmAttributes(num)[CIPHER_NAME_IDX]);
		System.out.println(cipherAlgorizmAttributes(num)[CIPHER_MODE_IDX]);
		System.out.println(cipherAlgorizmAttributes(num)[CIPHER_PADDING_IDX]);
		// SEED/OFB/OAEPPadding
		System.out.println("------------------------------------------------");
		System.out.println(hashAlgorizmValue("SHA256", "HMACwithSHA256"));
		System.out.println(hashAlgorizmValue("SHA256"));
		System.out.println(hashAlgorizmValue("HMACwithSHA256"));
		System.out.println(cipherAlgorizmValue("SEED", "OFB", "OAEPPadding"));
		
		System.out.println("------------------------------------------------");
		System.out.println(cipherAlgorizmInfo(34945));
		
		System.out.println("------------------------------------------------");
		System.out.println(cipherAlgorizmInfoValue("SEED/OFB/OAEPPadding"));
	}
}
