/*
 * Turns an XML file or stream into a HashMap<String, Object> keyed by lower-cased dotted paths
 * from the root element, parsing the DOM once in the constructor and flattening it on each read
 * call. getChildNode recurses through the tree, writing attributes as path.attribute and trimmed
 * text as the path's value; judgeNodeType marks child names repeated under one parent, and each
 * such child becomes its own map inside an ArrayList stored at parent.child. Each read builds a
 * fresh map from the same tree, and a null doc yields an empty map.
 */
package com.dratevel.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 读取xml文件并将其解析成多list的hashmap结构。 xml的子节点如果有多个元素，则将其按list处理。
 */
public class XMLReader2 {
	private Document doc;
	/**
	 * Per-name codes from judgeNodeType: NORMAL for an element name met once, LIST when met again,
	 * OTHER for non-element nodes such as text.
	 */
	private int NODE_TYPE_NORMAL = 0;
	private int NODE_TYPE_LIST = 1;
	private int NODE_TYPE_OTHER = -1;
	private boolean isDebug = false;

	/**
	 * 构造函数
	 * 
	 * @param xmlFile
	 *            xml文件路径
	 */
	public XMLReader2(File xmlFile) {
		doc = open(xmlFile);
	}

	/**
	 * 构造函数
	 * 
	 * @param is
	 *            xml文件流
	 */
	public XMLReader2(InputStream is) {
		doc = open(is);
	}

	/**
	 * 解析xml文件
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> read() {
		// When the constructor's open returned null, parse still returns a new empty map, so
		// callers get an empty result instead of null.
		HashMap<String, Object> config = parse(doc);
		if (isDebug) {
			print(config);
		}
		return config;
	}

	/**
	 * 输出配置文件内容
	 */
	private void print(HashMap config) {
		// Recurses into each list entry; every list item is a HashMap because getChildNode adds
		// nothing else to those lists.
		Iterator iter = config.keySet().iterator(); // 获得key集的迭代器
		while (iter.hasNext()) {
			String strKey = (String) iter.next();
			if (config.get(strKey) instanceof List) {
				Logger.debug("Config Content : List=" + strKey);
				Iterator iter2 = ((List) config.get(strKey)).iterator();
				while (iter2.hasNext()) {
					print((HashMap) iter2.next());
				}
			} else
				Logger.debug("Config Content : Key=" + strKey + "; Value=" + config.get(strKey));
		}
	}

	/**
	 * 打开xml文件并生成xml的document对象
	 * 
	 * @param xmlFile
	 * @return
	 */
	private Document open(File xmlFile) {
		if (!xmlFile.exists()) {

			return null;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		Document doc = null;
		try {
			// 禁止加载外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			db = dbf.newDocumentBuilder();
			doc = db.parse(xmlFile);
		} catch (ParserConfigurationException pce) {
			Logger.error(pce.toString());
			return null;
		} catch (SAXException se) {
			Logger.error(se.toString());
			return null;
		} catch (IOException ioe) {
			Logger.error(ioe.toString());
			return null;
		}
		return doc;
	}

	/**
	 * 从输入流中创建xml的document对象
	 * 
	 * @param is
	 * @return
	 */
	private Document open(InputStream is) {
		if (is == null) {

			return null;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		Document doc = null;
		try {
			// 禁止加载外部实体
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Any feature the parser does not support raises ParserConfigurationException, which
			// is logged and turns into a null document.
			db = dbf.newDocumentBuilder();
			doc = db.parse(is);
		} catch (ParserConfigurationException pce) {
			Logger.error(pce.toString());
			return null;
		} catch (SAXException se) {
			Logger.error(se.toString());
			return null;
		} catch (IOException ioe) {
			Logger.error(ioe.toString());
			return null;
		}
		return doc;
	}

	/**
	 * 解析配置文件
	 * 
	 * @param doc
	 */
	private HashMap<String, Object> parse(Document doc) {
		HashMap<String, Object> config = new HashMap<String, Object>();
		// The empty prefix lets the root element's name start every key, e.g.
		// <agw><id>7</id></agw> gives agw.id=7.
		getChildNode(config, doc, "");
		return config;
	}

	/**
	 * 获取指定节点下的子节点
	 * 
	 * @param config
	 * @param node
	 * @param prefix
	 */
	@SuppressWarnings("unchecked")
	private void getChildNode(HashMap<String, Object> config, Node node, String prefix) {
		if (node == null) {
			return;
		}
		short nodeType = node.getNodeType();
		if (nodeType == Node.ELEMENT_NODE) {
			// Appends this element's name to the path, e.g. agw.body plus list gives
			// agw.body.list; attributes are written under the new path first.
			if (!prefix.equals("")) {
				prefix = prefix + "." + node.getNodeName();
			} else
				prefix = node.getNodeName();
			getAttribute(config, node, prefix);

			// 首先判断该节点是否包含值
			if (node.getNodeValue() != null && !node.getNodeValue().equals(""))
				setConfig(config, prefix, node.getNodeValue());
			// 子节点
			if (node.hasChildNodes()) {
				HashMap subnodeType = judgeNodeType(node);
				NodeList subnodeList = node.getChildNodes();
				for (int i = 0; i < subnodeList.getLength(); i++) {
					Node subnode = subnodeList.item(i);

					// A repeated child name gets a map of its own, keyed from the child's name,
					// e.g. list holding two struct elements yields
					// agw.body.list.struct=[{struct.a=1}, {struct.a=2}]; empty child maps are not
					// added, although the list is still created. A name met once merges into this
					// map under the extended path.
					if (subnodeType.get(subnode.getNodeName()).equals(new Integer(NODE_TYPE_LIST))) {
						HashMap<String, Object> subconfig = new HashMap<String, Object>();
						getChildNode(subconfig, subnode, "");
						if (getConfig(config, prefix + "." + subnode.getNodeName()) == null) {
							setConfig(config, prefix + "." + subnode.getNodeName(), new ArrayList<Object>());
						}
						if (subconfig.size() > 0)
							((List<Object>) getConfig(config, prefix + "." + subnode.getNodeName())).add(subconfig);
					} else
						getChildNode(config, subnode, prefix);
				}
			}
		}
		if (nodeType == Node.DOCUMENT_NODE) {
			if (node.hasChildNodes()) {
				NodeList subnodeList = node.getChildNodes();
				for (int i = 0; i < subnodeList.getLength(); i++) {
					Node subnode = subnodeList.item(i);
					getChildNode(config, subnode, prefix);
				}
			}
		}
		// Text that is only whitespace, such as line breaks between tags, is ignored; other text
		// is trimmed and stored at the enclosing element's path, where a later text node replaces
		// an earlier one.
		if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {
			String strValue = node.getNodeValue();
			strValue = strValue.trim();
			if (strValue != null && !strValue.equals("")) {
				setConfig(config, prefix, strValue);
			}
		}
	}

	/**
	 * 获取节点的属性
	 * 
	 * @param config
	 * @param node
	 */
	private void getAttribute(HashMap<String, Object> config, Node node, String prefix) {
		if (!node.hasAttributes()) {

			return;
		}
		NamedNodeMap nameMap = node.getAttributes();
		int length = nameMap.getLength();
		for (int i = 0; i < length; i++) {
			Node attr = nameMap.item(i);
			String strAttrName = attr.getNodeName();
			String strAttrValue = attr.getNodeValue();
			// E.g. attribute type on agw.body is stored as agw.body.type.
			setConfig(config, prefix + "." + strAttrName, strAttrValue);
		}
	}

	/**
	 * 设置配置
	 * 
	 * @param strKey
	 * @param objValue
	 */
	private void setConfig(HashMap<String, Object> config, String strKey, Object objValue) {
		// Lower-casing here and in getConfig makes keys case-insensitive, so Body and body write
		// the same entry and the last one written stays.
		config.put(strKey.toLowerCase(), objValue);
	}

	/**
	 * 获取配置
	 * 
	 * @param strKey
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private Object getConfig(HashMap config, String strKey) {
		return config.get(strKey.toLowerCase());
	}

	/**
	 * 判断节点是否是列表元素和普通元素
	 * 
	 * @param node
	 * @return 0=普通元素；1=列表元素
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private HashMap judgeNodeType(Node node) {
		HashMap subnodeType = new HashMap();
		if (node.hasChildNodes()) {
			NodeList subnodeList = node.getChildNodes();
			for (int i = 0; i < subnodeList.getLength(); i++) {
				Node subnode = subnodeList.item(i);

				// The whole child list is scanned before getChildNode uses the map, so a name that
				// occurs twice is LIST for every occurrence, including the first; each child name
				// gets an entry, so lookups in getChildNode always find one.
				if (subnode.getNodeType() != Node.ELEMENT_NODE && subnode.getNodeType() != Node.DOCUMENT_NODE) {
					subnodeType.put(subnode.getNodeName(), new Integer(NODE_TYPE_OTHER));
					continue;
				} else if (subnodeType.get(subnode.getNodeName()) == null) {
					subnodeType.put(subnode.getNodeName(), new Integer(NODE_TYPE_NORMAL));
				} else {
					subnodeType.put(subnode.getNodeName(), new Integer(NODE_TYPE_LIST));
				}
			}
			return subnodeType;

		}
		return subnodeType;
	}

	/**
	 * @return the isDebug
	 */
	public boolean isDebug() {
		return isDebug;
	}

	/**
	 * @param isDebug
	 *            the isDebug to set
	 */
	public void setDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	/**
	 * @param isDebug
	 *            the isDebug to set
	 */
	public void setDebug(int isDebug) {
		// The value 1 enables debug logging in read; 0 or any other number disables it.
		if (isDebug == 1)
			this.isDebug = true;
		else
			this.isDebug = false;
	}
}
