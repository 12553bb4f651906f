/*
 * Drives one PropertiesManager, taken from PropertiesRepository, through a first load and a hot
 * reload of a properties file in a temporary directory. Before loadLogSkip the manager is given
 * the file path, a backup directory, the list key "server", the group key "jldap" with id field
 * "id", and a PropertiesOutCycle whose two callbacks are counted. The test then checks single,
 * list, sorted-list and group lookups and the backup file. Finally it rewrites the file and waits
 * for the new value to appear.
 */
package com.lordara.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertiesManagerTest {

	@TempDir
	File dir;

	@Test
	void loadsSingleListAndGroupPropertiesAndReloadsOnChange() throws Exception {
		File conf = new File(dir, "server.properties");
		File backup = new File(dir, "backup");
		backup.mkdir();
		Files.writeString(conf.toPath(), "property_hot_deploy=true\nproperty_reload_time=200\nname=one\n"
				+ "server.10=c\nserver.2=b\nserver.1=a\njldap.1.id=ldap1\njldap.1.host=h1\njldap.2.id=ldap2\njldap.2.host=h2\n"
				+ "inilog4j.logger.x=INFO\n");
		AtomicInteger first = new AtomicInteger();
		AtomicInteger second = new AtomicInteger();
		PropertiesManager pm = PropertiesRepository.getPropertyRepository(PropertiesManagerTest.class);
		// The repository returns the same manager whether it is keyed by the class or by the class
		// name.
		assertSame(pm, PropertiesRepository.getPropertyRepository(PropertiesManagerTest.class.getName()));
		pm.setPropertyFilePath(conf.getPath());
		pm.setBackupDirectory(backup.getPath());
		pm.setListAttributesKeyWord(new String[] { "server" });
		pm.setGroupAttributyKeyWord("jldap", "id");
		pm.setPropertiesOutCycle(new PropertiesOutCycle() {
			public void confirmFirst() {
				first.incrementAndGet();
			}

			public void confirmSecond() {
				second.incrementAndGet();
			}
		});
		pm.loadLogSkip();
		try {
			assertEquals("one", pm.getSingleProperty("name"));
			// Keys starting with inilog4j are not served as single properties.
			assertNull(pm.getSingleProperty("inilog4j.logger.x"));
			assertEquals("b", pm.getListProperty("server", "2"));
			// Indexes are sorted as numbers, giving 1, 2, 10 rather than the string order 1, 10,
			// 2.
			assertArrayEquals(new Object[] { "1", "2", "10" }, pm.getSortListProperties("server"));
			// The group "jldap.2.*" is found through its id value ldap2, and its map is keyed by
			// the rest of each key, here "host".
			assertEquals("h2", pm.getGroupProperties("ldap2").get("host"));
			// The first load leaves exactly one file in the backup directory.
			assertEquals(1, backup.list().length);

			Files.writeString(conf.toPath(), "property_hot_deploy=true\nproperty_reload_time=200\nname=two\n");
			// Moving the modification time 5 s ahead makes the change visible even if the rewrite
			// falls in the same timestamp tick as the first write; the reload period is 200 ms,
			// and the loop below waits up to 5 s.
			conf.setLastModified(System.currentTimeMillis() + 5000);
			long deadline = System.currentTimeMillis() + 5000;
			while (!"two".equals(pm.getSingleProperty("name")) && System.currentTimeMillis() < deadline)
				Thread.sleep(50);
			assertEquals("two", pm.getSingleProperty("name"));
			// Both callbacks have run once for each load, at least the first load and the reload,
			// and equally often.
			assertTrue(first.get() >= 2 && second.get() == first.get());
		} finally {
			// Closed in finally so the manager is shut down even when an assertion fails.
			pm.close();
		}
	}
}
