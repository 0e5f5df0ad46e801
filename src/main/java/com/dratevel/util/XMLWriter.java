/*
 * Builds a DOM XML document from a flat map whose keys are dotted paths, and serializes it to a
 * string with the Xerces serializer. write passes the map to analyze, which turns each key into a
 * chain of CCNode entries keyed by full path, creating one Element per path segment through
 * setValue for strings and setList for lists of nested maps. getXMLObject then links each node
 * under its parent and returns the root, which becomes the document element. All methods share the
 * doc field created in the constructor, so write must run before getXMLString or print.
 */
package com.dratevel.util;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLWriter {
	/**
	 * Builds a sample config: string values become element text, and the "Agw.Body.data" list
	 * holds one map per ";"-separated entry, each split on ":" into id and count, so every entry
	 * needs a colon or tmp[1] throws.
	 */
	public static void main(String[] args) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Agw.Head.Trade", "3001");
		String qaUsers = "fd84850f-1290-456b-bf68-d4f1e59cb4b5:6;13b9803d-35d0-406b-9b9e-5496b4e0c33a:6;b37a251a-6155-4a1d-af50-5143e556a656:7;9e9b24a0-2316-463f-a316-e783b5388d41:6";
		String[] arrs = qaUsers.split(";");
		List<Map<String, Object>> listValues = new LinkedList<Map<String, Object>>();
		for (String qaUser : arrs) {
			if (qaUser == null || qaUser.equals("")) {
				continue;
			}
			Map<String, Object> value = new HashMap<String, Object>();
			String[] tmp;
			tmp = qaUser.split(":");
			value.put("data.id", tmp[0]);
			value.put("data.count", tmp[1]);
			listValues.add(value);

		}
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("field", "4047380001093536");
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("field", "cardCode");
		List<Map<String, Object>> list = new LinkedList<Map<String, Object>>();

		list.add(map2);
		list.add(map3);
		map.put("Agw.Body.data", listValues);
		map.put("Agw.Body.type", "ceshi");
		map.put("Agw.Body.type1", "ceshi1");
		map.put("Agw.Body.type2", "ceshi2");
		XMLWriter writer = new XMLWriter();
		writer.write(map);
		String xmlRequest = writer.getXMLString();

		System.out
				.println(xmlRequest);

	}

	/**
	 * Creates every Element the writer builds, including those for nested list maps, so all of
	 * them can be appended into the one tree.
	 */
	private Document doc = null;

	public XMLWriter() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
			doc = db.newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes from the document element, so write must have been called first; an IOException
	 * is printed and whatever was written so far is returned.
	 */
	public String getXMLString() {
		OutputFormat format = new OutputFormat(doc);

		StringWriter stringOut = new StringWriter();
		XMLSerializer serial = new XMLSerializer(stringOut, format);
		try {
			serial.asDOMSerializer();
			serial.serialize(doc.getDocumentElement());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringOut.toString();
	}

	/**
	 * Same serialization as getXMLString, but the result goes to standard output.
	 */
	public void print() {
		OutputFormat format = new OutputFormat(doc);

		StringWriter stringOut = new StringWriter();
		XMLSerializer serial = new XMLSerializer(stringOut, format);
		try {
			serial.asDOMSerializer();
			serial.serialize(doc.getDocumentElement());
		} catch (IOException e) {
			e.printStackTrace();
		}
		String XMLString = stringOut.toString();
		System.out.println(XMLString);
	}

	/**
	 * Bookkeeping for one path segment: id is the full dotted path up to this segment and fatherid
	 * is its parent's path, empty for a first segment, so the tree is rebuilt by matching fatherid
	 * to id.
	 */
	class CCNode {
		int TYPE_NORMAL = 0;// 类型为元素节点
		int TYPE_LIST = 0;
		String id = "";// 节点ID
		int type = 0;// 节点类型
		String fatherid = "";// 父节点ID
		Element element;// 元素节点对象
	}

	/**
	 * Returns a map from dotted path to CCNode; values that are neither String nor List are
	 * skipped.
	 */
	private Map analyze(Map config) {
		Map<String, CCNode> elements = new HashMap<String, CCNode>();
		Iterator iter = config.keySet().iterator();
		while (iter.hasNext()) {
			String strKey = (String) iter.next();
			Object oValue = config.get(strKey);
			if (oValue instanceof String) {
				setValue(strKey, (String) oValue, elements);
			} else if (oValue instanceof List) {
				setList(strKey, (List) oValue, elements);
			}
		}
		return elements;
	}

	private void setValue(String strKey, String strValue,
			Map<String, CCNode> elements) {
		if (strKey == null || strValue == null) {
			return;
		}
		// "a.b.c:attr" sets attribute "attr" on element c instead of its text
		String key = strKey;
		String attribute = "";
		boolean isAttribute = false;
		// The test is > 0, so a colon at index 0 does not mark an attribute.
		if (strKey.indexOf(":") > 0) {
			isAttribute = true;
			key = strKey.substring(0, strKey.indexOf(":"));
			attribute = strKey.substring(strKey.indexOf(":") + 1);
		}
		String[] keys = key.split("\\.");
		String id = "";
		String fatherid = "";
		// For "Agw.Head.Trade" this yields ids "Agw", "Agw.Head" and "Agw.Head.Trade" with
		// fatherids "", "Agw" and "Agw.Head"; only the last segment receives the value.
		for (int i = 0; i < keys.length; i++) {
			if (i == 0) {
				id = keys[i];
			} else {
				id += "." + keys[i];
			}
			if (elements.get(id) == null) {
				Element element = doc.createElement(keys[i]);
				if (i == keys.length - 1) {
					if (!isAttribute) {
						element.setTextContent(strValue);
					} else {
						element.setAttribute(attribute, strValue);
					}
				}
				CCNode cc = new CCNode();
				cc.id = id;
				cc.type = cc.TYPE_NORMAL;
				cc.fatherid = fatherid;
				cc.element = element;
				elements.put(id, cc);
			} else {
				Element element = elements.get(id).element;
				if (i == keys.length - 1) {
					if (isAttribute) {
						element.setAttribute(attribute, strValue);
					} else {
						element.setTextContent(strValue);
					}
				}
			}
			fatherid = id;
		}
	}

	private void setList(String strKey, List vList, Map<String, CCNode> elements) {
		if (strKey == null || vList == null) {
			return;
		}
		String[] keys = strKey.split("\\.");
		String id = "";
		String fatherid = "";
		for (int i = 0; i < keys.length; i++) {
			if (i == 0) {
				id = keys[i];
			} else {
				id += "." + keys[i];
			}
			// The list is expanded only when its final path is new; if that path already exists,
			// the list is ignored.
			if (elements.get(id) == null) {
				Element element = doc.createElement(keys[i]);
				CCNode cc = new CCNode();
				cc.id = id;
				cc.type = cc.TYPE_NORMAL;
				cc.fatherid = fatherid;
				if (i == keys.length - 1) {
					cc.type = cc.TYPE_LIST;
				} else {
					cc.type = cc.TYPE_NORMAL;
				}
				elements.put(id, cc);
				if (i == keys.length - 1) {
					Iterator iter = vList.iterator();
					while (iter.hasNext()) {
						// Each item must be a HashMap; it is analyzed into its own node map and
						// its root appended, so in the sample an item with "data.id" and
						// "data.count" becomes a data element holding id and count.
						Map subelements = analyze((HashMap) iter.next());
						element.appendChild(getXMLObject(subelements));
					}
				}
				cc.element = element;
			}
			fatherid = id;
		}
	}

	/**
	 * top is reassigned for every node without a parent, so with several first segments the one
	 * returned is whichever the map iteration yields last.
	 */
	private Element getXMLObject(Map elements) {
		Element top = null;
		Iterator iter = elements.keySet().iterator();
		while (iter.hasNext()) {
			String strKey = (String) iter.next();
			CCNode cc = (CCNode) elements.get(strKey);
			if (cc.fatherid.equals("")) {
				getChildElements(cc, elements);
				top = cc.element;
			}
		}
		return top;
	}

	/**
	 * Scans the whole map for each node, recursing so that a child's subtree is built before it is
	 * appended; sibling order follows HashMap iteration, not insertion order.
	 */
	private void getChildElements(CCNode cc, Map elements) {
		Iterator iter = elements.keySet().iterator();
		while (iter.hasNext()) {
			String strKey = (String) iter.next();
			CCNode subcc = (CCNode) elements.get(strKey);
			if (subcc.fatherid.equals(cc.id)) {
				getChildElements(subcc, elements);
				cc.element.appendChild(subcc.element);
			}
		}
	}

	/**
	 * A DOM Document accepts only one document element, so a second write on the same instance is
	 * rejected by the DOM.
	 */
	public void write(Map config) {
		doc.appendChild(getXMLObject(analyze(config)));
	}
}
