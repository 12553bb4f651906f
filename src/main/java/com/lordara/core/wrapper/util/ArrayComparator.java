/*
 * Compares byte arrays by content; two nulls count as equal.
 */
package com.lordara.core.wrapper.util;

import java.util.Arrays;

/**
 * 배열 비교 유틸리티
 */
public class ArrayComparator {

	public static boolean equals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
