/*
 * Checks the static facade INISAFECore: the version strings and provider name it reports, that its
 * mode switch drives LordaraProvider.mode and the crypto status text, and that CoreLogger messages
 * reach a logger only after setCoreLogger installs it.
 */
package com.lordara.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

import com.lordara.inibase.logger.Logger;
import com.lordara.provider.crypto.LordaraProvider;

class INISAFECoreTest {

	@Test
	void versionsProviderStatusAndModeSwitch() {
		assertEquals("2.2.7", INISAFECore.getVersion());
		assertEquals("Lordara", INISAFECore.getProviderName());
		assertEquals(LordaraProvider.VERSION, INISAFECore.getCryptoVersion());
		assertNotNull(INISAFECore.getPKIVersion());
		assertTrue(INISAFECore.getCryptoStatus().endsWith("self test: OK"), INISAFECore.getCryptoStatus());

		// The switch is inverted: passing false turns LordaraProvider.mode on and adds "[proven
		// mode]" to the status, and passing true turns it back off.
		INISAFECore.setChangeMode(false);
		assertTrue(LordaraProvider.mode);
		assertTrue(INISAFECore.getCryptoStatus().contains("[proven mode]"));
		INISAFECore.setChangeMode(true);
		assertFalse(LordaraProvider.mode);
		assertNotNull(java.security.Security.getProvider("Lordara"));
	}

	@Test
	void coreLoggingGoesToTheLoggerThatIsSet() {
		// Logging before a logger is set must not throw, or the test fails here.
		INISAFECore.CoreLogger(INISAFECore.ERROR, "before any logger is set");
		Logger logger = Logger.getLogger("core.test");
		StringWriter out = new StringWriter();
		logger.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), out));
		INISAFECore.setCoreLogger(logger);
		try {
			INISAFECore.CoreLogger(INISAFECore.ERROR, "broken");
			INISAFECore.CoreLogger(INISAFECore.WARN, "careful");
			// Carriage returns are stripped because %n writes the platform line separator.
			assertEquals("ERROR [CoreLog] broken\nWARN [CoreLog] careful\n", out.toString().replace("\r", ""));
		} finally {
			// The static logger state is reset in finally so other tests start with core logging
			// off.
			INISAFECore.CoreLogger = null;
			INISAFECore.isCoreLog = false;
		}
	}
}
