/*
 * Checks ConfigManager loading from a path, a stream, a File and the classpath, and that its keys
 * are dotted, lower-cased element and attribute paths looked up without regard to case. Each load
 * replaces what the shared instance held.
 */
package com.dratevel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ConfigManagerTest {

	private static final String XML = "<config><app Mode=\"test\"><Name>Demo</Name></app></config>";

	@Test
	public void loadsFromPathFileAndStream(@TempDir Path dir) throws Exception {
		ConfigManager cm = ConfigManager.getInstance();
		Path file = dir.resolve("cfg.xml");
		Files.writeString(file, XML);

		cm.load(file.toString());
		assertEquals("Demo", cm.getConfig("config.app.name"));
		// The Mode attribute is read like a child element, under a lower-cased key.
		assertEquals("test", cm.getConfig("config.app.mode"));

		cm.load(new ByteArrayInputStream(XML.replace("Demo", "FromStream").getBytes(StandardCharsets.UTF_8)));
		assertEquals("FromStream", cm.getConfig("config.app.name"));

		// A missing file leaves no entries, so the value loaded before is gone.
		cm.load(new File(dir.toFile(), "missing.xml"));
		assertNull(cm.getConfig("config.app.name"));
	}

	@Test
	public void loadFallsBackToClasspathConfigAndKeysIgnoreCase() {
		ConfigManager cm = ConfigManager.getInstance();
		cm.load();
		assertEquals("UAT", cm.getConfig("config.datasource.name"));
		assertEquals("Dev", cm.getConfig("config.threadpool.name"));

		// Keys match without regard to case, whichever form is used to set or get.
		cm.setConfig("Config.Extra.Key", "v");
		assertEquals("v", cm.getConfig("config.extra.key"));
		assertEquals("v", cm.getConfig("Config.Extra.Key"));
	}
}
