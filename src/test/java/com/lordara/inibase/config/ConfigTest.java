/*
 * Checks the configuration readers against files written to a JUnit temporary directory: typed
 * getters, defaults, message formatting, reloading a newer file, and the errors for missing files.
 * ConfigFactory also records the last config it loaded as the current one.
 */
package com.lordara.inibase.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

	@TempDir
	File dir;

	private String write(String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}

	@Test
	void propertyConfigReadsTypedValuesAndReloadsOnChange() throws Exception {
		// Each key feeds one getter. big exceeds the int range, so it is read with getLong; hosts
		// has mixed spacing after commas, which getList trims; msg holds a {0} placeholder.
		String file = write("app.properties", "name=jenga\ncount=42\nbig=9000000000\non=true\nhosts=a, b,c\nmsg=hello {0}\n");
		Config config = ConfigFactory.getPropertyConfig(file);
		assertSame(config, ConfigFactory.getCurrentConfig());
		assertEquals("jenga", config.get("name"));
		assertEquals("dflt", config.get("missing", "dflt"));
		assertEquals(42, config.getInt("count"));
		assertEquals(9000000000L, config.getLong("big"));
		assertTrue(config.getBoolean("on"));
		assertEquals(Arrays.asList("a", "b", "c"), config.getList("hosts"));
		// With an Object argument, get formats the stored value instead of supplying a default,
		// filling {0} with "world".
		assertEquals("hello world", config.get("msg", (Object) "world"));
		assertThrows(ConfigException.class, () -> config.getInt("name"));

		Files.writeString(new File(file).toPath(), "count=7\n");
		// The timestamp is pushed five seconds ahead so the rewritten file looks newer than the
		// loaded one, even when both writes fall within the same timestamp tick.
		new File(file).setLastModified(System.currentTimeMillis() + 5000);
		assertEquals(7, ConfigFactory.getPropertyConfig(file).getInt("count"));
	}

	@Test
	void singleConfigLoadsOneFileForTheProcess() throws Exception {
		// A missing file is rejected before any file is loaded, and the static getters then read
		// from the one file loaded next.
		assertThrows(ConfigException.class, () -> SingleConfig.getInstance(new File(dir, "none.properties").getPath()));
		SingleConfig.getInstance(write("single.properties", "port=389\nsecure=false\nlist=x,y\n"));
		assertEquals(389, SingleConfig.getInt("port"));
		assertFalse(SingleConfig.getBoolean("secure"));
		assertEquals("d", SingleConfig.get("missing", "d"));
		assertEquals(Arrays.asList("x", "y"), SingleConfig.getList("list"));
	}

	@Test
	void missingFilesAndKeysFailCleanly() throws Exception {
		String ok = write("ok.properties", "a=1\n");
		String missing = new File(dir, "missing.properties").getPath();
		ConfigFactory.getPropertyConfig(ok);
		assertThrows(ConfigException.class, () -> ConfigFactory.getPropertyConfig(missing));
		// The second attempt throws again, so a failed load is not kept as if it had succeeded.
		assertThrows(ConfigException.class, () -> ConfigFactory.getPropertyConfig(missing));
		// For an absent key the formatting overload returns null rather than its argument.
		// getXMLConfig on the path x.xml returns a config that behaves the same way.
		assertNull(ConfigFactory.getPropertyConfig(ok).get("absent", (Object) "x"));
		assertNull(ConfigFactory.getXMLConfig("x.xml").get("absent", (Object) "x"));
		ConfigException e = new ConfigException("no code");
		e.setErrorMessage("boom");
		assertEquals("boom", e.getErrorMessage());
	}
}
