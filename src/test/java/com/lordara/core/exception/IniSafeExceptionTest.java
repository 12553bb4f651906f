/*
 * Checks how IniSafeException and IniSafeRunTimeException format their error codes and text, and
 * which name BeanDescriptor gives a bean class.
 */
package com.lordara.core.exception;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lordara.beans.BeanDescriptor;
import com.lordara.core.data.IniSafeData;

class IniSafeExceptionTest {

	@Test
	void errorCodesCarryTheProductPrefixAndData() {
		IniSafeData data = new IniSafeData();
		data.setString("user", "kim");
		IniSafeException e = new IniSafeException(new IllegalStateException("cause"), 42, "bad input", data);
		// The default prefix is "INI", and the code is zero-padded to five digits: 42 gives
		// "00042".
		assertEquals("INI_00042", e.expressErrorCode());
		IniSafeException.initProductName("CertCenter");
		try {
			// Without a short name, the first three letters of the product name form the prefix.
			assertEquals("Cer_00042", e.expressErrorCode());
			IniSafeException.initProductShortName("ICC");
			String text = e.toString();
			assertTrue(text.contains("[ICC_00042]"), text);
			assertTrue(text.contains("{user}=kim"), text);
			assertTrue(text.contains("#Error Message : bad input"), text);
		} finally {
			IniSafeException.initProductName(null);
			IniSafeException.initProductShortName(null);
		}
		IniSafeRunTimeException r = new IniSafeRunTimeException(7, "unchecked");
		assertEquals("INI_00007", r.expressErrorCode());
		assertEquals("unchecked", r.getErrorMessage());
	}

	@Test
	void beanDescriptorNamesTheBeanByItsSimpleClassName() {
		BeanDescriptor d = new BeanDescriptor(IniSafeData.class, String.class);
		assertEquals("IniSafeData", d.getName());
		assertSame(String.class, d.getCustomizerClass());
	}
}
