/*
 * Gathers static helpers that share no state: finding a class's .class file and class root from
 * its resource URL, resolving classpath resources, reading a MAC address from ipconfig output,
 * formatting times and durations, and converting between name=value parameter strings and maps.
 * The path helpers chain: getClassFile feeds getClassFilePath and getClassPathFile, and
 * getClassPathFile feeds getClassPath.
 */
package com.dratevel.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 工具类
 */
public class Tools {
	/**
	 * 根据类名获取该类class的路径
	 * 
	 * @param c
	 *            类名
	 * @return File
	 */
	public static File getClassFile(Class c) {
		// First looks the class file up by its simple name, relative to its own package. The
		// fallback turns the full name into an absolute resource path, e.g.
		// /com/dratevel/util/Tools.class.
		URL path = c.getResource(c.getName().substring(c.getName().lastIndexOf(".") + 1) + ".class");
		if (path == null) {
			String name = c.getName().replaceAll("[.]", "/");
			path = c.getResource("/" + name + ".class");
		}
		// The File keeps the URL's raw file part, so characters such as spaces stay
		// percent-escaped until the String variants decode them.
		return new File(path.getFile());
	}

	/**
	 * 根据类名获取该类class文件的路径
	 * 
	 * @param c
	 *            类名
	 * @return String
	 */
	public static String getClassFilePath(Class c) {
		try {
			// Percent escapes are decoded, e.g. %20 becomes a space; an empty string comes back
			// only if UTF-8 is rejected.
			return URLDecoder.decode(Tools.getClassFile(c).getAbsolutePath(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 根据类名获取存放class根目录
	 *
	 * @param c
	 *            类名
	 * @return File
	 */
	public static File getClassPathFile(Class c) {
		File file = getClassFile(c);
		// Climbs one parent per name segment, from the class file up to the class root.
		// com.dratevel.util.Tools has 4 segments, so .../com/dratevel/util/Tools.class goes up to the
		// directory that holds com.
		int count = c.getName().split("[.]").length;
		for (int i = 0; i < count; i++) {
			file = file.getParentFile();
		}
		// For a class inside a jar the file part reads .../app.jar!/com/..., so the climb stops at
		// the app.jar! segment and one more step reaches the directory holding the jar; the test
		// ignores case.
		if (file.getName().toUpperCase().endsWith(".JAR!")) {
			file = file.getParentFile();
		}
		return file;
	}

	/**
	 * 根据类名获取存放class根目录
	 * 
	 * @param c
	 *            类名
	 * @return String
	 */
	public static String getClassPath(Class c) {
		try {
			return URLDecoder.decode(Tools.getClassPathFile(c).getAbsolutePath(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 根据资源文件取得其文件路径.
	 *
	 * @return String
	 */
	public static String getResourceFilePath(String name) {
		String s = "";
		// The name is looked up through the loader of Tools, so it is a classpath path without a
		// leading slash; the result stays empty when there is no loader or no such resource.
		ClassLoader classLoader = Tools.class.getClassLoader();
		URL url = null;
		if (classLoader != null) {
			url = classLoader.getResource(name);
			if (url != null) {
				try {
					// For a resource inside a jar this path still carries the jar location and the
					// '!' separator.
					s = java.net.URLDecoder.decode(url.getPath(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return s;
	}

	/**
	 * 根据资源文件取得其URL
	 *
	 * @return URL
	 */
	public static URL getResourceFile(String name) {
		ClassLoader classLoader = Tools.class.getClassLoader();
		URL url = null;
		if (classLoader != null) {
			url = classLoader.getResource(name);
		}
		return url;
	}

	public static void main(String[] args) throws UnsupportedEncodingException {
		// Prints 9秒: 9701 ms holds no whole day, hour or minute, and 9701 % 60000 / 1000 = 9.
		System.out.println(Tools.formatTimes(9701));
	}

	/**
	 * 取得Windows的MAC地址
	 * 
	 * @return
	 */
	public static String getMacOnWindows() {
		String str = "";
		try {
			// Scans the standard output of ipconfig /all for the first line containing Physical
			// Address; the result stays empty if none matches or the command fails.
			Process pp = Runtime.getRuntime().exec("ipconfig /all");

			BufferedReader br = new BufferedReader(new InputStreamReader(pp.getInputStream()));

			for (String line = br.readLine(); line != null; line = br.readLine()) {
				if (line.indexOf("Physical Address") > 0) {
					// Takes the text from a fixed 36 characters past the label start; it is
					// trimmed on return.
					int index = line.indexOf("Physical Address") + 36;
					str = line.substring(index);
					break;
				}
			}

			br.close();
			pp.waitFor();
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return str.trim();
	}

	/**
	 * 取得当前时间,格式：yyyy-MM-dd HH:mm:ss
	 * 
	 * @return
	 */
	public static String getDate() {
		String datetime = "";
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		datetime = sdf.format(date);
		return datetime;
	}

	/**
	 * 取得本机IP地址
	 * 
	 * @return
	 */
	public static String getLocalIP() {
		try {
			// Address the local host name resolves to, which can be a loopback address; empty if
			// the name cannot be resolved.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * GBK转utf-8
	 * 
	 * @param str
	 * @return String
	 */
	public static String GBKToUTF8(String str) {
		try {
			// Encodes the text as GBK bytes and decodes those bytes as UTF-8; an unsupported
			// charset yields an empty string, and null input throws.
			str = new String(str.getBytes("GBK"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			str = "";
		}
		return str;
	}

	/**
	 * 格式化时长
	 * @param time 毫秒
	 * @return
	 */
	public static String formatTimes(long time){
		String formated = "";
		
		// Splits milliseconds into whole days, hours within the day, minutes within the hour and
		// seconds within the minute, dropping leftover milliseconds. E.g. 90061000 gives d=1
		// (86400000), h=1, m=1, s=1, so 1天1小时1分1秒.
		int d = (int) (time / (1000 * 60 * 60 * 24));
		int h = (int) (time % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
		int m = (int) (time % (1000 * 60 * 60) / (1000 * 60));
		long s = time % (1000 * 60) / 1000;
		
		// Zero days, hours or minutes are left out but seconds always appear, so 0 gives 0秒 and
		// 3600000 gives 1小时0秒.
		if(d>0){
			formated += d + "天";
		}
		if(h>0){
			formated += h + "小时";
		}
		if(m>0){
			formated += m + "分";
		}
		formated += s + "秒";
		return formated;
	}

	/**
	 * 解析参数列表
	 * 
	 * @param args
	 *            ;paramName1=value1;paramName2=value2;……
	 * @return Map
	 */
	public static Map<String, String> decodeArgs(String args) {
		// Items without a value part, such as a or a=, are skipped, names are lower-cased, only
		// the text between the first and second '=' is kept, and a later duplicate overwrites an
		// earlier one. E.g. ;Name=x;b=1 gives {name=x, b=1}, the empty leading item being skipped.
		if (args != null && !args.equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			String[] items = args.split(";");
			for (int i = 0; i < items.length; i++) {
				String[] item = items[i].split("=");
				if (item.length > 1) {
					map.put(item[0].toLowerCase(), item[1]);
				}
			}
			return map;
		}
		// Null or empty input gives a new empty map, never null.
		return new HashMap<String, String>();
	}

	/**
	 * 解析参数列表
	 * 
	 * @param args
	 *            ?paramName1=value1&paramName2=value2&……
	 * @return Map
	 */
	public static Map<String, String> decodeArgs(String args, String argSplitCode, String valueSplitCode) {
		if (args != null && !args.equals("")) {
			Map<String, String> map = new HashMap<String, String>();
			// Both separators are regular expressions for String.split, so one such as '|' or '.'
			// must be escaped; names and values are trimmed and items lacking a value are skipped.
			String[] items = args.trim().split(argSplitCode);
			for (int i = 0; i < items.length; i++) {
				String[] item = items[i].trim().split(valueSplitCode);
				if (item.length > 1) {
					map.put(item[0].trim().toLowerCase(), item[1].trim());
				}
			}
			return map;
		}
		return new HashMap<String, String>();
	}

	/**
	 * 组装参数列表
	 * 
	 * @param map
	 * @return
	 */
	public static String encodeArgs(Map<String, Object> map) {
		// Pairs follow the map's iteration order; a null value drops its pair, Strings and
		// Integers are written as text, and String or Integer List elements are joined with ':',
		// e.g. {a=x, b=[1, y]} gives a=x;b=1:y.
		if (map == null)
			return "";
		String args = null;
		String value = null;
		Map.Entry<String, Object> entry = null;
		Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			entry = iter.next();
			value = null;
			if (entry.getValue() == null) {
				// 值为空的参数不输出
				continue;
			} else {

				if (entry.getValue() instanceof String) {
					value = (String) entry.getValue();
				} else if (entry.getValue() instanceof Integer) {
					value = String.valueOf((Integer) entry.getValue());
				} else if (entry.getValue() instanceof List<?>) {
					for (int i = 0; i < ((List<?>) entry.getValue()).size(); i++) {
						if (((List<?>) entry.getValue()).get(i) instanceof String) {
							if (value == null) {
								value = (String) ((List<?>) entry.getValue()).get(i);
							} else {
								value = value + ":" + (String) ((List<?>) entry.getValue()).get(i);
							}
						} else if (((List<?>) entry.getValue()).get(i) instanceof Integer) {
							if (value == null) {
								value = String.valueOf((Integer) ((List<?>) entry.getValue()).get(i));
							} else {
								value = value + ":" + String.valueOf((Integer) ((List<?>) entry.getValue()).get(i));
							}
						}
					}
				}
				// Any other value type, or a List with no String or Integer element, still writes
				// the name with an empty value, e.g. c=.
				if (value == null) {
					value = "";
				}
			}
			if (args == null) {
				args = entry.getKey() + "=" + value;
			} else {
				args = args + ";" + entry.getKey() + "=" + value;
			}
		}
		if (args == null) {
			return "";
		} else {
			return args;
		}
	}

	/**
	 * 组装参数列表
	 * 
	 * @param map
	 * @return
	 */
	public static String encodeArgs(Map<String, Object> map, String argSplitCode, String valueSplitCode) {
		// Same encoding with the caller's separators written literally, e.g. '&' and '=' give
		// a=x&b=1:y; List elements are still joined with ':'.
		if (map == null)
			return "";
		String args = null;
		String value = null;
		Map.Entry<String, Object> entry = null;
		Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			entry = iter.next();
			value = null;
			if (entry.getValue() == null) {
				// 值为空的参数不输出
				continue;
			} else {

				if (entry.getValue() instanceof String) {
					value = (String) entry.getValue();
				} else if (entry.getValue() instanceof Integer) {
					value = String.valueOf((Integer) entry.getValue());
				} else if (entry.getValue() instanceof List<?>) {
					for (int i = 0; i < ((List<?>) entry.getValue()).size(); i++) {
						if (((List<?>) entry.getValue()).get(i) instanceof String) {
							if (value == null) {
								value = (String) ((List<?>) entry.getValue()).get(i);
							} else {
								value = value + ":" + (String) ((List<?>) entry.getValue()).get(i);
							}
						} else if (((List<?>) entry.getValue()).get(i) instanceof Integer) {
							if (value == null) {
								value = String.valueOf((Integer) ((List<?>) entry.getValue()).get(i));
							} else {
								value = value + ":" + String.valueOf((Integer) ((List<?>) entry.getValue()).get(i));
							}
						}
					}
				}
				if (value == null) {
					value = "";
				}
			}
			if (args == null) {
				args = entry.getKey() + valueSplitCode + value;
			} else {
				args = args + argSplitCode + entry.getKey() + valueSplitCode + value;
			}
		}
		if (args == null) {
			return "";
		} else {
			return args;
		}
	}

	/**
	 * 替换字符串中的特殊字符
	 * 
	 * @param url
	 * @return
	 */
	public static String decodeURL(String url) {
		// Only the upper-case escape %3D becomes '='; other escapes, %3d included, stay as they
		// are, and null passes through.
		String decodedUrl = url;
		if (decodedUrl != null) {
			decodedUrl = decodedUrl.replaceAll("%3D", "=");
		}
		return decodedUrl;
	}
}
