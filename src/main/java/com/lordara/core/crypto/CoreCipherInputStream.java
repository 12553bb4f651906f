/*
 * Adds nothing to CipherInputStream; the constructor passes the source stream and cipher straight
 * to it.
 */
package com.lordara.core.crypto;

import java.io.InputStream;

import com.lordara.cryptox.Cipher;
import com.lordara.cryptox.CipherInputStream;

/**
 * 입력 스트림을 읽으면서 복호화(암호화)하는 스트림.
 */
public class CoreCipherInputStream extends CipherInputStream {

	public CoreCipherInputStream(InputStream in, Cipher cipher) {
		super(in, cipher);
	}
}
