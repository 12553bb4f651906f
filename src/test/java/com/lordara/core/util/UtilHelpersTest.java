/*
 * Covers small helpers: a PEMOutputStream to PEMInputStream round trip, parsing with URLData,
 * LdapURL and Uri, URLDecoder with the default and a named charset, and the way
 * SimpleStringTokenizer handles empty tokens. It also covers FileUtil's backup names, copying and
 * collision-free file names, plus one TimeDateUtil format. Every test uses only local data or the
 * temporary directory.
 */
package com.lordara.core.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilHelpersTest {

	@TempDir
	File dir;

	@Test
	void pemWrittenByPemOutputStreamReadsBack() throws Exception {
		byte[] data = new byte[100];
		// 100 bytes of varied values, so the round trip covers more than a single repeated byte.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PEMOutputStream pem = new PEMOutputStream(out, "TEST DATA");
		pem.write(data);
		// The END line must already be in the output after flush, without close.
		pem.flush();
		String text = out.toString();
		assertTrue(text.startsWith("-----BEGIN TEST DATA-----\n") && text.endsWith("-----END TEST DATA-----\n"), text);
		assertArrayEquals(data, new PEMInputStream(new ByteArrayInputStream(out.toByteArray()), "TEST DATA").readAllBytes());
	}

	@Test
	void urlsAreTakenApart() throws Exception {
		URLData url = new URLData("ldap://dir.example.kr:389/cn=CRL1,ou=dp,o=ca,c=kr?certificateRevocationList");
		assertEquals("ldap", url.getProtocol());
		assertEquals(389, url.getPort());
		assertEquals("ldap://dir.example.kr:389", url.getURL());
		// Everything after host:port and its slash is kept, the "?" part included.
		assertEquals("cn=CRL1,ou=dp,o=ca,c=kr?certificateRevocationList", url.getRelativeFile());
		// A string with no scheme is rejected with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> new URLData("dir.example.kr"));

		LdapURL ldap = new LdapURL("ldap://dir.example.kr:389/cn=CRL1,o=ca%20kr,c=kr?certificateRevocationList;binary?base?(objectClass=*)");
		// The DN comes back percent-decoded, so %20 becomes a space.
		assertEquals("cn=CRL1,o=ca kr,c=kr", ldap.getDN());
		assertEquals("(objectClass=*)", ldap.getFilter());
		assertEquals("dir.example.kr", ldap.getHost());
		Uri uri = new Uri("http://[::1]:8080/a/b?x=1");
		// The host of an IPv6 address keeps its brackets, and the query keeps its leading "?".
		assertEquals("[::1]", uri.getHost());
		assertEquals("/a/b", uri.getPath());
		assertEquals("?x=1", uri.getQuery());

		// "+" decodes to a space and %26 to "&".
		assertEquals("a b&c", URLDecoder.decode("a+b%26c"));
		assertEquals("홍길동", URLDecoder.decode("%C8%AB%B1%E6%B5%BF", "EUC-KR"));
	}

	@Test
	void tokenizerKeepsEmptyTokensAtEitherEnd() throws Exception {
		// Splitting "$a$$b$" on "$" yields five tokens: empty, a, empty, b, empty, so a leading,
		// doubled or trailing delimiter each gives an empty token.
		SimpleStringTokenizer st = new SimpleStringTokenizer("$a$$b$", "$");
		StringBuffer tokens = new StringBuffer();
		while (st.hasMoreTokens())
			tokens.append('[').append(st.nextToken()).append(']');
		assertEquals("[][a][][b][]", tokens.toString());
		// Indexes start at 0, so index 3 is "b"; an index past the last token throws.
		assertEquals("b", st.hasTokenth(3));
		assertThrows(Exception.class, () -> st.hasTokenth(9));
		assertEquals(5, st.countToken());
		// Without a delimiter the whole string is one token.
		assertEquals(1, new SimpleStringTokenizer("a", "$").countToken());
	}

	@Test
	void fileUtilBacksUpCopiesAndNamesNewFiles() throws Exception {
		File src = new File(dir, "conf.properties");
		Files.writeString(src.toPath(), "k=v\n");
		String backup = FileUtil.backupFileName(src.getPath(), "old");
		// Backup names are base_<14 digits>_suffix, followed by the original extension.
		assertTrue(new File(backup).getName().matches("conf_\\d{14}_old\\.properties"), backup);
		assertTrue(FileUtil.backupFile(src.getPath(), backup));
		assertEquals("k=v\n", Files.readString(new File(backup).toPath()));
		// A taken name gets "(1)" before its extension.
		assertEquals("conf(1).properties", FileUtil.existCheckNewFile(dir.getPath(), "conf.properties"));
		for (String name : new String[] { "README", ".hidden", "a(old).txt" })
			Files.writeString(new File(dir, name).toPath(), "x");
		// With no extension, with only a leading dot, or with parentheses already in the name,
		// "(1)" goes at the end or just before the last extension.
		assertEquals("README(1)", FileUtil.existCheckNewFile(dir.getPath(), "README"));
		assertEquals(".hidden(1)", FileUtil.existCheckNewFile(dir.getPath(), ".hidden"));
		assertEquals("a(old)(1).txt", FileUtil.existCheckNewFile(dir.getPath(), "a(old).txt"));
		assertTrue(new File(FileUtil.backupFileName(new File(dir, "README").getPath())).getName().matches("README_\\d{14}"));
		// A bare file name gets a "./" prefix.
		assertTrue(FileUtil.backupFileName("conf.properties").matches("\\./conf_\\d{14}\\.properties"));
		// A missing directory yields an empty list rather than an exception.
		assertTrue(FileUtil.getDirectoryList(new File(dir, "missing").getPath()).isEmpty());
		// Timestamp.valueOf reads the text in the local zone and getLocalDateTime formats in it
		// again, so the text comes back unchanged.
		assertEquals("2026-12-10 17:01:02", TimeDateUtil.getLocalDateTime("yyyy-MM-dd HH:mm:ss",
				java.sql.Timestamp.valueOf("2026-12-10 17:01:02").getTime()));
	}
}
