/*
 * Tests the store that keeps fetched CRLs on disk under the configured path, optionally also in
 * memory, and the background thread that empties that path. Each test writes a properties file,
 * points the store at it through CpvTestSupport.useCrlStore and then fetches through CRLManager.
 * On disk, each URL gets a directory named by the hex SHA-1 of its UTF-8 bytes, holding cert.crl.
 * The store is a singleton held in a static field, which is cleared after all tests.
 */
package com.lordara.cpv.crl.manager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lordara.TestPki;
import com.lordara.asn1.useful.Name;
import com.lordara.core.wrapper.util.Hex;
import com.lordara.cpv.CpvTestSupport;
import com.lordara.cpv.crl.CRLAutoClear;
import com.lordara.cpv.crl.CRLDPEntry;
import com.lordara.provider.crypto.LordaraProvider;
import com.lordara.x509.extensions.DistPoint;
import com.sun.net.httpserver.HttpServer;

/** The CRL store keeps fetched CRLs on disk and in memory under its configured path, and the auto-clear empties it. */
class CRLStoreManagerTest {

	/**
	 * Holds both tests' store directories and properties files.
	 */
	@TempDir
	static Path dir;

	/**
	 * Sets the private static "instance" field back to null through reflection, so later test
	 * classes in the same JVM do not get this class's store.
	 */
	@AfterAll
	static void forgetStore() throws Exception {
		Field instance = CRLStoreManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * A distribution point with one URL name, paired with the Store CA issuer name; more URLs can
	 * be added through getDp().
	 */
	static CRLDPEntry entry(String url) {
		DistPoint dp = new DistPoint();
		dp.addDistPointName(url);
		return new CRLDPEntry(dp, new Name("C=KR,O=Lordara,CN=Store CA"));
	}

	/** Without the memory cache, the cached CRLs are read back from the disk store: all, or those of one issuer. */
	@Test
	void cachedCrlsAreReadBackFromDisk() throws Exception {
		LordaraProvider.addAsProvider(false, false);
		Properties p = new Properties();
		p.setProperty("crl.store.path", dir.resolve("disk").toString());
		Path conf = dir.resolve("disk.properties");
		try (FileOutputStream out = new FileOutputStream(conf.toFile())) {
			p.store(out, null);
		}
		KeyPair kp = TestPki.rsa();
		X509Certificate ca = TestPki.ca("C=KR,O=Lordara,CN=Store CA", kp, null, null);
		X509CRL crl = TestPki.crl(ca, kp.getPrivate());
		Map<String, byte[]> files = CpvTestSupport.files();
		files.put("/disk.crl", crl.getEncoded());
		HttpServer http = CpvTestSupport.http(files);
		CpvTestSupport.useCrlStore(conf.toString());
		try {
			// The fetch over HTTP is what puts the CRL into the disk store.
			assertEquals(crl, CRLManager.getCRL(entry(CpvTestSupport.url(http, "/disk.crl"))));
			// Expected to return the store the fetch above went through.
			CRLStoreManager store = CRLStoreManager.getInstance(null);
			assertEquals(crl, store.loadCachedCRLs().elements().nextElement());
			assertEquals(1, store.loadCachedCRLs().size());
			// The issuer name is taken from the CA's subject, so the lookup by issuer finds the
			// one cached CRL, and an unrelated CA name finds none.
			assertEquals(1, store.loadCachedCRLs(new Name(ca.getSubjectDN().getName())).size());
			assertEquals(0, store.loadCachedCRLs(new Name("C=KR,O=Lordara,CN=Other CA")).size());
		} finally {
			http.stop(0);
		}
	}

	/**
	 * Memory caching is on, and CRLAutoClear is 1, which the test expects to start the clearing
	 * thread.
	 */
	@Test
	void crlsAreCachedUnderTheConfiguredPathThatTheAutoClearEmpties() throws Exception {
		LordaraProvider.addAsProvider(false, false);
		Path store = dir.resolve("store");
		Properties p = new Properties();
		p.setProperty("crl.store.path", store.toString());
		p.setProperty("memory.cache.use", "true");
		p.setProperty("CRLAutoClear", "1");
		Path conf = dir.resolve("crlstore.properties");
		try (FileOutputStream out = new FileOutputStream(conf.toFile())) {
			p.store(out, null);
		}
		KeyPair kp = TestPki.rsa();
		X509Certificate ca = TestPki.ca("C=KR,O=Lordara,CN=Store CA", kp, null, null);
		// Two CRLs from the same CA, so equality tells which copy each read returned.
		X509CRL crl = TestPki.crl(ca, kp.getPrivate()), older = TestPki.crl(ca, kp.getPrivate());
		Map<String, byte[]> files = CpvTestSupport.files();
		files.put("/ca.crl", crl.getEncoded());
		HttpServer http = CpvTestSupport.http(files);
		CpvTestSupport.useCrlStore(conf.toString());
		try {
			String url = CpvTestSupport.url(http, "/ca.crl");
			assertEquals(crl, CRLManager.getCRL(entry(url)));
			// The cache path is the hex SHA-1 of the URL's UTF-8 bytes, with cert.crl inside.
			Path cached = store.resolve(Hex.dumpHex(MessageDigest.getInstance("SHA1").digest(url.getBytes("UTF8")))).resolve("cert.crl");
			assertArrayEquals(crl.getEncoded(), Files.readAllBytes(cached));

			// from memory once the distribution point and the file are gone
			files.clear();
			// With the HTTP entry cleared and the disk copy deleted, only the memory copy can
			// answer the next fetch.
			Files.delete(cached);
			assertEquals(crl, CRLManager.getCRL(entry(url)));

			// from disk when not in memory
			String other = CpvTestSupport.url(http, "/older.crl");
			// /older.crl is never served, so placing a file here by hand proves the CRL is read
			// from disk.
			Path otherFile = store.resolve(Hex.dumpHex(MessageDigest.getInstance("SHA1").digest(other.getBytes("UTF8"))));
			Files.createDirectories(otherFile);
			Files.write(otherFile.resolve("cert.crl"), older.getEncoded());
			assertEquals(older, CRLManager.getCRL(entry(other)));

			// the first URL of a distribution point that answers is enough
			String first = CpvTestSupport.url(http, "/first.crl"), second = CpvTestSupport.url(http, "/second.crl");
			// The two URLs serve different CRLs, so the result shows which one was used.
			files.put("/first.crl", crl.getEncoded());
			files.put("/second.crl", older.getEncoded());
			CRLDPEntry both = entry(first);
			// A second name added to the same distribution point, after the first.
			both.getDp().addDistPointName(second);
			assertEquals(crl, CRLManager.getCRL(both));
			// No cache directory exists for the second URL, so it was never fetched.
			assertFalse(Files.exists(store.resolve(Hex.dumpHex(MessageDigest.getInstance("SHA1").digest(second.getBytes("UTF8"))))));

			// the daily clear empties the configured store, not ""
			CRLAutoClear clear = (CRLAutoClear) Thread.getAllStackTraces().keySet().stream()
					.filter(t -> t instanceof CRLAutoClear && t.isAlive()).findFirst().orElseThrow();
			// Reads the thread's private crlPath to check it equals the configured store
			// directory.
			Field path = CRLAutoClear.class.getDeclaredField("crlPath");
			path.setAccessible(true);
			assertEquals(store.toString(), path.get(clear));
			// false is passed as the second argument. The test expects the call to succeed and to
			// leave the store directory empty.
			assertTrue(clear.folderDelete((String) path.get(clear), false));
			try (Stream<Path> left = Files.list(store)) {
				assertEquals(0, left.count());
			}
			// stopClear, then an interrupt to wake the thread, then a join of up to 5 seconds; the
			// thread must be dead after that.
			CRLAutoClear.stopClear();
			clear.interrupt();
			clear.join(5000);
			assertFalse(clear.isAlive());
		} finally {
			// Runs again when an assertion fails early, so the clearing thread does not outlive
			// the test.
			CRLAutoClear.stopClear();
			http.stop(0);
		}
	}
}
