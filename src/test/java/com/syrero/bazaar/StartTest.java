/*
 * Checks plugin start-up: the config and language files are written, and /bazaar version answers.
 * When the server is built with "Vault" as its third argument, Bazaar reports itself unavailable.
 */
package com.syrero.bazaar;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

	@TempDir
	File dir;

	@Test
	void startsWritesItsFilesAndAnswersVersion() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null)) {
			assertTrue(server.file("config.yml").isFile());
			assertTrue(server.file("lang.yml").isFile());
			String out = server.run("join Alice", "op Alice", "chat Alice /bazaar version");
			assertTrue(out.contains("[Alice] [Bazaar] Bazaar - Version 1.0.0"), out);
		}
	}

	@Test
	void withoutAnEconomyBazaarIsNotAvailable() throws Exception {
		try (BazaarServer server = new BazaarServer(dir, null, "Vault")) {
			// Neither /shop help nor tab completion of "shop " shows anything containing create.
			String out = server.run("join Alice", "chat Alice /shop help", "tab Alice shop ");
			assertTrue(out.contains("[Alice] [Bazaar] Bazaar is not available"), out);
			assertFalse(out.contains("create"), out);
		}
	}
}
