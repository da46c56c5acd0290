package com.ralreto.log4oz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.version.OZSERVERFRAMEWORKVER;

/**
 * The server sets up its log the way LogConfigurer does: a rolling file appender on the root
 * category named by the version's log prefix; a server component logs under that prefix.
 */
class OZCategoryTest {

	@TempDir
	Path dir;

	@Test
	void messageOfAServerComponentReachesTheRootsLogFile() throws Exception {
		File file = dir.resolve("logs/server.log").toFile();
		file.getParentFile().mkdirs();

		ICategory root = OZCategory.getInstance(OZSERVERFRAMEWORKVER.getLogVer());
		root.removeAllAppenders();
		root.setPriority("INFO");
		OZAppenderSuper appender = new OZRollingFileAppender();
		appender.setName("ROLLING_FILE");
		appender.setLayout("%p %c - %m%n");
		((IRollingFileAppender) appender).setFile(file.getPath());
		((IRollingFileAppender) appender).setMaxFileSize("1MB");
		((IRollingFileAppender) appender).setMaxBackupIndex(2);
		((IRollingFileAppender) appender).setImmediateFlush(true);
		appender.activateOptions();
		root.addAppender(appender);

		try {
			OZLog log = OZCategory.getInstance(OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager");
			log.info("- Loging START");
			log.debug("not written below INFO");
			log.error("Fail to read log file", new IllegalStateException("disk"));

			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			assertTrue(text.contains("INFO " + OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager - - Loging START"), text);
			assertTrue(text.contains("ERROR " + OZSERVERFRAMEWORKVER.getLogVer() + ".server.Log-Manager - Fail to read log file"), text);
			assertTrue(text.contains("java.lang.IllegalStateException: disk"), text);
			assertFalse(text.contains("not written"), text);

			// the log manager finds the file to send to the admin tool through the root category
			assertEquals(Collections.singletonList(file.getPath()), Collections.list(root.getAllAppenders()));
			assertEquals("Fail to read log file", ((OZCategory) log).getErrorMessage());
		} finally {
			root.release();
		}
	}
}
