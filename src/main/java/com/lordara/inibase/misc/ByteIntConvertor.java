package com.lordara.inibase.misc;

/**
 * This class is a utility class used to swap byte array to int value.
 *
 * 
 */
public class ByteIntConvertor {

    /** 
     * 정수형 값을 byte 값으로 변환한다.
     * @param v 변환할 정수값
     * @param buffer 바이트값으로 변환
     * @param idx    초기 위치
     */ 
    public static void int2byte(int v, byte[] buffer, int idx) {
	// Big-endian: the high byte goes first, filling four slots from idx. 0x01020304 writes 01 02
	// 03 04.
	buffer[idx++]   =  (byte) (v >>> 24 & 0xFF);
	buffer[idx++]   =  (byte) (v >>> 16 & 0xFF);
	buffer[idx++]   =  (byte) (v >>>  8 & 0xFF);
	buffer[idx  ]   =  (byte) (v        & 0xFF);
    }

    /** 
     * 정수값으로 변환한다.
     * @param buffer 바이트값
     * @return 변환된 정수값
     */ 
    public static int byte2int(byte[] buffer) {
	return byte2int(buffer, 0);
    }	

    /** 
     * 정수값으로 변환한다.
     * @param buffer 바이트값
     * @param idx    초기 위치
     * @return 변환된 정수값
     */ 
    public static int byte2int(byte[] buffer, int idx) {
	int result = 0x00000000;

	// Each mask strips the sign extension of the widened byte; without it, byte 0xFF would set all
	// the high bits.
	result  |=  buffer[idx++] << 24 & 0xFF000000;
	result  |=  buffer[idx++] << 16 & 0x00FF0000;
	result  |=  buffer[idx++] << 8  & 0x0000FF00;
	result  |=  buffer[idx  ] & 0x000000FF;
	
	return result;
    }

    /**
     * short 값을 byte로 변환
     * @param v 변환할 short 값
     * @param buffer 바이트값으로 변환
     * @param idx    초기 위치
     */
    public static void short2byte(short v, byte[] buffer, int idx) {
	buffer[idx++]   =  (byte) (v >>> 8 & 0xFF);
	buffer[idx  ]   =  (byte) (v       & 0xFF);
    }

    /**
     * short 값으로 변환한다.
     * @param buffer 바이트값
     * @return 변환된 정수값
     */
    public static short byte2short(byte[] buffer) {
	return byte2short(buffer, 0);
    }

    /** 
     * short 값으로 변환한다.
     * @param buffer 바이트값
     * @param idx    초기 위치
     * @return 변환된 정수값
     */ 
    public static short byte2short(byte[] buffer, int idx) {
	short result = 0x0000;

	// The compound |= narrows back to short; bytes 0x80 0x01 give 0x8001, that is -32767.
	result     |=  buffer[idx++] << 8  & 0xFF00;
	result     |=  buffer[idx  ]       & 0x00FF;

	return result;
    }
}
