/*
 * Checks the misc helpers one by one: typed property getters, environment and key substitution in
 * SystemEnvProperties, DateUtil formatting, byte conversions and Korean charset conversion.
 */
package com.lordara.inibase.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MiscTest {

	@TempDir
	File dir;

	@Test
	void propertiesHelperAndPropertyUtilReadTypedValues() {
		Properties p = new Properties();
		p.setProperty("n", "12");
		p.setProperty("hex", "0x1F");
		p.setProperty("on", "true");
		p.setProperty("list", "a;b");
		p.setProperty("arr", "x|y|z");
		p.setProperty("ttl", "1day 2hour 30min");
		PropertiesHelper helper = new PropertiesHelper(p);
		// The delimiter is set before getList, so "a;b" splits into two items.
		helper.setDelim(";");
		assertEquals(12, helper.getInt("n"));
		assertEquals(5, helper.getInt("none", 5));
		assertTrue(helper.getBoolean("on"));
		assertTrue(helper.getBoolean("none", true));
		assertEquals(Arrays.asList("a", "b"), helper.getList("list"));

		// PropertyUtil reads a 0x prefix as hex, so 0x1F gives 31. getStringArray splits on | when
		// no delimiter is given.
		assertEquals(31, PropertyUtil.getInt(p, "hex", 0));
		assertArrayEquals(new String[] { "x", "y", "z" }, PropertyUtil.getStringArray(p, "arr", null));
		// Each unit is converted to seconds: 1 day is 86400, 2 hours 7200 and 30 minutes 1800, for
		// a total of 95400.
		assertEquals(86400 + 7200 + 1800, PropertyUtil.getDuration(p, "ttl", 0));
	}

	@Test
	void systemEnvPropertiesSubstitutesEnvironmentAndKeys() throws Exception {
		File f = new File(dir, "env.properties");
		// With PureProperties=0, {$base} is filled from another key and {$HOME} from the
		// environment.
		Files.writeString(f.toPath(), "PureProperties=0\nbase=/opt/app\nlog={$base}/log\nhome={$HOME}\n");
		SystemEnvProperties p = new SystemEnvProperties(f);
		assertEquals("/opt/app/log", p.getProperty("log"));
		assertEquals(System.getenv("HOME"), p.getProperty("home"));
		// PROPERTIES_FILE_PATH is added, holding the directory that contains the file.
		assertEquals(dir.getAbsolutePath(), p.getProperty("PROPERTIES_FILE_PATH"));
	}

	@Test
	void systemEnvPropertiesWithoutFileOrSubstitution() throws Exception {
		assertThrows(FileNotFoundException.class, () -> new SystemEnvProperties(new File(dir, "none.properties")));
		File f = new File(dir, "pure.properties");
		// Without a PureProperties=0 line the placeholder stays as written, and getSystemProperty
		// gives null for HOME.
		Files.writeString(f.toPath(), "home={$HOME}\n");
		SystemEnvProperties p = new SystemEnvProperties(f);
		assertEquals("{$HOME}", p.getProperty("home"));
		assertNull(p.getSystemProperty("HOME"));
	}

	@Test
	void dateUtilConvertsAndNamesTheWeekday() {
		// 1 May 2019 was a Wednesday; the pattern and the locale decide how the weekday is
		// written.
		assertEquals("05/01 (Wed)", DateUtil.getWeekend("20190501", "MM/dd (EEE)", Locale.ENGLISH));
		assertEquals("수요일", DateUtil.getWeekend("20190501", "EEEE", Locale.KOREAN));
		// A yyyyMMddHHmmss string becomes "yyyy-MM-dd HH:mm:ss", and a yyyy-MM-dd date becomes
		// MM/dd/yyyy.
		assertEquals("2002-04-30 23:30:00", DateUtil.convertDateTimeType("20020430233000"));
		assertEquals("04/30/2002", DateUtil.convertDateType("2002-04-30"));
		// Only the shape is checked, since the value follows the clock.
		assertTrue(DateUtil.getKSTDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	void byteIntConvertorAndNlsUtilRoundTrip() throws Exception {
		byte[] b = new byte[4];
		// Bytes are written big-endian, high byte first, so 0x01020304 yields 1, 2, 3, 4.
		ByteIntConvertor.int2byte(0x01020304, b, 0);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, b);
		// FF FF FF FE read as a signed int is -2.
		assertEquals(-2, ByteIntConvertor.byte2int(new byte[] { -1, -1, -1, -2 }));
		// short2byte at offset 2 rewrites only the last two bytes of the array.
		ByteIntConvertor.short2byte((short) 0x0A0B, b, 2);
		assertEquals(0x0A0B, ByteIntConvertor.byte2short(b, 2));

		String korean = "한글";
		// raw holds each KSC5601 byte as one ISO-8859-1 character. toKSC turns it back into the
		// Korean text, and toUnicode builds the same form from that text.
		String raw = new String(korean.getBytes("KSC5601"), "8859_1");
		assertEquals(korean, NLSUtil.toKSC(raw));
		assertEquals(raw, NLSUtil.toUnicode(korean));
	}
}
