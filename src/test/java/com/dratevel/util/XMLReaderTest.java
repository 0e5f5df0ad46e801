/*
 * Checks that XMLReader and XMLReader2 flatten a document to the same map: dotted lower-case paths
 * to text, attributes under their element's path, repeated elements to a list of maps keyed from
 * the element itself, comments dropped and CDATA kept raw.
 */
package com.dratevel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class XMLReaderTest {

	/**
	 * Struct repeats, one with an attribute and a third empty; Note mixes text with a comment and
	 * Memo holds CDATA.
	 */
	private static final String XML = "<Agw><Head Ver=\"2\"><Trade>3049</Trade></Head>"
			+ "<Body><List><Struct><Id>1</Id></Struct><Struct Kind=\"b\"><Id>2</Id></Struct><Struct/></List>"
			+ "<Note>a<!-- c --></Note><Memo><![CDATA[x<y]]></Memo></Body></Agw>";

	private static ByteArrayInputStream stream() {
		return new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8));
	}

	private static void assertFlattened(Map map) {
		assertEquals("3049", map.get("agw.head.trade"));
		assertEquals("2", map.get("agw.head.ver"));
		assertEquals("a", map.get("agw.body.note"));
		assertEquals("x<y", map.get("agw.body.memo"));
		List list = (List) map.get("agw.body.list.struct");
		// The empty <Struct/> adds no map.
		assertEquals(2, list.size());
		assertEquals(Map.of("struct.id", "1"), list.get(0));
		// The Kind attribute joins the item's map beside its Id.
		assertEquals(Map.of("struct.id", "2", "struct.kind", "b"), list.get(1));
		// Keys are stored only in lower case.
		assertNull(map.get("Agw.Head.Trade"));
	}

	@Test
	public void readFlattensDocument() {
		assertFlattened(new XMLReader(stream()).read());
	}

	@Test
	public void reader2FlattensDocument() {
		assertFlattened(new XMLReader2(stream()).read());
	}

	@Test
	public void missingOrBrokenFileGivesEmptyMap() {
		assertTrue(new XMLReader(new File("no-such-file.xml")).read().isEmpty());
		assertTrue(new XMLReader2(new File("no-such-file.xml")).read().isEmpty());
		// An unclosed element also gives an empty map.
		assertTrue(new XMLReader(new ByteArrayInputStream("<a>".getBytes())).read().isEmpty());
	}

	@Test
	public void shippedSampleHasStructList() throws Exception {
		// The sample is looked up under the class path root by its literal file name.
		File sample = new File(Tools.getClassPath(Tools.class), "C:\\IVR\\Simulator\\3049.xml");
		HashMap map = new XMLReader(sample).read();
		List<HashMap> list = (List) map.get("agw.body.list.struct");
		assertEquals("1", list.get(0).get("struct.id"));
	}
}
