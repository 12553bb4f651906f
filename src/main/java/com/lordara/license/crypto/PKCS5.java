package com.lordara.license.crypto;

/**
 * PKCS5
 * <p/>
 * PKCS #5에서 명시되어있는  패딩과 패딩제거에 대한 메소드들을 구현.
 */
public class PKCS5 {
	private int bs;
	
	public PKCS5(int bsize){ bs = bsize; }
	
	/**
	 * 패딩
	 *
	 * @param data
	 * @param offset
	 * @param length
	 * @return int
	 */
	public int pad(byte[] data, int offset, int length) {
		// The caller's array must have room for pnum bytes after offset+length.
		int pnum = padLength(length);
		
		for(int i=0; i<pnum; i++)
			data[offset+length+i] = (byte)pnum;
		
		return pnum;
	}
	
	public int padLength(byte[] data, int offset, int length){
		return padLength(length);
	}
	
	public int padLength(int length){
		// The result is always 1..bs. With bs 8, length 13 gives 3, and length 16 gives a whole
		// block of 8.
		int len = bs - (length % bs);
		if(len == 0) len = bs;
		
		return len;
	}
	
	/**
	 * 패딩제거
	 *
	 * @param data
	 * @param offset
	 * @param length
	 * @return int
	 */
	public int unpad(byte[] data, int offset, int length) {
		// The last byte is the pad count. It must be 1..bs and no more than length, so bytes above
		// 127, read as negative, are rejected.
		byte pnum = data[offset + length-1];
		if(pnum <= 0 || pnum > bs || pnum > length)
			throw new IllegalArgumentException("패딩이 올바르지 않습니다.");
		return length - pnum;
	}
	
	/**
	 * 패딩
	 *
	 * @param input
	 * @return byte[]
	 */
	public byte[] pad(byte[] input) {
		int in_len = input.length;
		int pad_len = padLength(in_len);
		
		byte[] padded = new byte[in_len+pad_len];
		System.arraycopy(input, 0, padded, 0, in_len);
		
		pad(padded, 0, in_len);
		
		return padded;
	}
	
	/**
	 * 패딩제거
	 *
	 * @param input
	 * @return byte[]
	 */
	public byte[] unpad(byte[] input) {
		int unpad_len = unpad(input, 0, input.length);
		
		byte[] unpadded = new byte[unpad_len];
		System.arraycopy(input, 0, unpadded, 0, unpad_len);
		
		return unpadded;
	}
}
