/*
 * Checks Tools helpers: time formatting, building and parsing argument strings, URL and charset
 * decoding, classpath and resource lookup, and the host's date, IP and MAC.
 */
package com.dratevel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class ToolsTest {

	@Test
	public void formatTimesLeavesOutZeroParts() {
		// 9701 ms gives 9 seconds with 701 ms dropped; 90061000 is one day, hour, minute and
		// second; 86460000 is a day and a minute, where the zero hour is left out but the seconds
		// still appear as 0.
		assertEquals("9秒", Tools.formatTimes(9701));
		assertEquals("1天1小时1分1秒", Tools.formatTimes(90061000));
		assertEquals("1天1分0秒", Tools.formatTimes(86460000));
	}

	@Test
	public void decodeArgsBothForms() {
		// Keys are lower-cased, entries with an empty value or no = are dropped, and null gives an
		// empty map.
		assertEquals(Map.of("name", "Tom", "age", "3"), Tools.decodeArgs(";Name=Tom;age=3;empty=;flag"));
		assertTrue(Tools.decodeArgs(null).isEmpty());
		// With given separators, spaces around keys and values are trimmed and ?a is kept as it
		// stands.
		assertEquals(Map.of("?a", "1", "b", "x"), Tools.decodeArgs(" ?a = 1 & B=x ", "&", "="));
	}

	@Test
	public void encodeArgsBothForms() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("a", "x");
		map.put("n", Integer.valueOf(7));
		map.put("skip", null);
		map.put("l", Arrays.asList("p", Integer.valueOf(2), Double.valueOf(1)));
		map.put("o", Double.valueOf(1));
		// The null value is skipped and the list joins its items with a colon; Double values give
		// no text, so o ends empty and 1.0 drops out of the list.
		assertEquals("a=x;n=7;l=p:2;o=", Tools.encodeArgs(map));
		// The list keeps its colon join even when the pair separator is also a colon.
		assertEquals("a:x&n:7&l:p:2&o:", Tools.encodeArgs(map, "&", ":"));
		assertEquals("", Tools.encodeArgs(null));
	}

	@Test
	public void decodeURLAndGBKToUTF8() throws Exception {
		// %3D becomes = while the lower-case %3d is left as it was.
		assertEquals("a=b%3d", Tools.decodeURL("a%3Db%3d"));
		assertNull(Tools.decodeURL(null));
		// UTF-8 bytes misread as GBK; GBKToUTF8 must give the original text back.
		String misread = new String("中文".getBytes(StandardCharsets.UTF_8), "GBK");
		assertEquals("中文", Tools.GBKToUTF8(misread));
	}

	@Test
	public void classPathAndResourceFunctions() {
		String root = Tools.getClassPath(Tools.class);
		assertEquals(new File(root), Tools.getClassPathFile(Tools.class));
		assertTrue(new File(root, "config.xml").exists(), root);
		assertEquals(new File(root, "com/dratevel/util/Tools.class").getAbsolutePath(), Tools.getClassFilePath(Tools.class));
		assertTrue(Tools.getResourceFilePath("config.xml").endsWith("/config.xml"));
		assertNotNull(Tools.getResourceFile("config.xml"));
		assertNull(Tools.getResourceFile("no-such-resource"));
		assertEquals("", Tools.getResourceFilePath("no-such-resource"));
	}

	@Test
	public void dateIPAndMac() throws Exception {
		assertTrue(Tools.getDate().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertEquals(InetAddress.getLocalHost().getHostAddress(), Tools.getLocalIP());

		// The expected MAC is read from /sys/class/net: the first interface in name order, other
		// than lo, with a non-empty address, upper-cased with dashes.
		String[] names = new File("/sys/class/net").list();
		Arrays.sort(names);
		String mac = "";
		for (String name : names) {
			String address = Files.readString(new File("/sys/class/net/" + name + "/address").toPath()).trim();
			if (!name.equals("lo") && !address.isEmpty()) {
				mac = address.toUpperCase().replace(':', '-');
				break;
			}
		}
		assertEquals(mac, Tools.getMacOnWindows());
	}
}
