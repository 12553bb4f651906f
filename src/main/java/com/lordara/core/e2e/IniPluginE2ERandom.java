/*
 * Deterministic pseudo-random int generator: init sets the state from a seed and each next derives
 * the following value from the previous one.
 */
package com.lordara.core.e2e;

public class IniPluginE2ERandom {

	private long moduler = 4054409299L;
	private long __current_value;	
	
	public void init(long t) {
		// Addition binds tighter than XOR, so the seed is XORed with moduler + 1.
		__current_value = t ^ moduler + 1;
	}
	
	public int next() {
		
		__current_value = ((__current_value+1)*(__current_value+1)+65537)
				&0x7FFFFFFFFFFFFFFFL;	// bit and
		__current_value %= moduler;
		// Masking the sign bit keeps the state non-negative after the long square overflows, and
		// the remainder and 31-bit mask keep it within int range, so next never returns a negative
		// number.
		__current_value &= 0x7FFFFFFFL;	// bit and
		
		return (int) __current_value;
	}	
}
