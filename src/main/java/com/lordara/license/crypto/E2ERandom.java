/*
 * A deterministic sequence: each call to next increments the state, squares it, adds 65537,
 * reduces it by the modulus and returns a non-negative int.
 */
package com.lordara.license.crypto;

public class E2ERandom {
	private long moduler = 4054409299l;
	private long value;
	
	public void init(int seed){
		value = seed ^ (moduler + 1);
	}
	
	public int next(){
		value = value + 1;
		value = (value * value + 65537l) & 0x7FFFFFFFffffffffl;
		value = value % moduler;
		
		value &= 0x7FFFFFFF;
		
		return (int)value;
	}
}
