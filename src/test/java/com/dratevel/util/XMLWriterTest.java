/*
 * Writes a map to XML with XMLWriter, then reads it back with XMLReader. Keys are dotted element
 * paths with a colon before an attribute name, a list of maps becomes repeated elements named from
 * the maps' keys, and the Integer value is left out.
 */
package com.dratevel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class XMLWriterTest {

	@Test
	public void writesPathsAttributesAndListsThenReadsBack() {
		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("data.id", "a");
		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("data.id", "b");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Agw.Head.Trade", "3001");
		// The part after the colon becomes an attribute of Head rather than a child element.
		map.put("Agw.Head:ver", "1");
		// Each map's data.id key makes one data element holding an id, so the reader lists them
		// under agw.body.items.data.
		map.put("Agw.Body.items", List.of(item1, item2));
		map.put("Agw.Body.skipped", Integer.valueOf(3));
		XMLWriter writer = new XMLWriter();
		writer.write(map);
		String xml = writer.getXMLString();

		assertTrue(xml.contains("<Head ver=\"1\"><Trade>3001</Trade></Head>"), xml);
		assertFalse(xml.contains("skipped"), xml);
		HashMap read = new XMLReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).read();
		assertEquals("3001", read.get("agw.head.trade"));
		assertEquals("1", read.get("agw.head.ver"));
		assertEquals(List.of(Map.of("data.id", "a"), Map.of("data.id", "b")), read.get("agw.body.items.data"));

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			// print() must write the same text getXMLString() gave, which the trimmed console
			// buffer checks.
			writer.print();
		} finally {
			System.setOut(out);
		}
		assertEquals(xml, buf.toString().trim());
	}
}
