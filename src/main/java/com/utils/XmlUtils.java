/*
 * Converts between objects and XML with XStream, and between nested HashMaps and plain XML text.
 * toXml and xmlToBean alias the class to a tag name and read its annotations. xmlToBean also
 * limits, through restrictTypes, which types parsing may create before it calls fromXML. map2xml
 * walks a map recursively, and xml2Map reads tags back into one flat map with a pull parser.
 * Failures are printed and give an empty string, null or an empty map instead of throwing.
 */
package com.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.ArrayTypePermission;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用于XML 与对象的互相转换，解析XML 为 HashMap 等
 */
public class XmlUtils {

	/**
	 * 对象转换为xml
	 * 
	 * @param pClass
	 *            在对象或者实体类中使用的注释标记的类型
	 * @param t
	 *            对象类的实体类
	 * @param classTag
	 *            xml 开头标签名
	 * @return
	 */
	public static <T> String toXml(Class pClass, T t, String classTag) {
		String xml = "";
		try {
			XStream xstream = new XStream(new DomDriver());
			// Without a tag, the lower-cased simple class name is used, so UserInfo becomes
			// userinfo.
			String s = TextUtils.isEmpty(classTag) ? pClass.getSimpleName()
					.toLowerCase() : classTag;
			xstream.processAnnotations(pClass);
			xstream.alias(s, pClass);
			xml = xstream.toXML(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml;
	}

	/**
	 * xml转换为对象
	 * 
	 * @param pClass
	 *            在对象或者实体类中使用的注释标记的类型
	 * @param xml
	 *            xml数据
	 * @param classTag
	 *            xml 开头标签名
	 * @return 返回以指定类型的 new 对象
	 */
	@SuppressWarnings("unchecked")
	public static <T> T xmlToBean(Class<T> pClass, String xml, String classTag) {
		Object obj = null;
		// Empty or null xml, or any parse failure, yields null.
		if (!TextUtils.isEmpty(xml)) {
			try {
				XStream xstream = new XStream(new DomDriver());
				xstream.alias(TextUtils.isEmpty(classTag) ? pClass
						.getSimpleName().toLowerCase() : classTag, pClass);
				xstream.processAnnotations(pClass);
				// Applied before fromXML so that these permissions govern this parse.
				restrictTypes(xstream, pClass);
				obj = xstream.fromXML(xml);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (T) obj;
	}

	/**
	 * 限定反序列化时允许创建的类型：目标类型及其所在包、基本类型、字符串、日期、集合与数组
	 */
	private static void restrictTypes(XStream xstream, Class<?> pClass) {
		// NONE first removes every type, so only the types added after it are allowed.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.addPermission(ArrayTypePermission.ARRAYS);
		xstream.allowTypes(new Class[] { String.class, Date.class,
				BigDecimal.class, BigInteger.class });
		xstream.allowTypeHierarchy(Collection.class);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(pClass);
		// Allows the target's package and its subpackages, so com.app.model.User gives
		// com.app.model.**. A class in the unnamed package has no dot and gets no wildcard.
		String name = pClass.getName();
		int idx = name.lastIndexOf('.');
		if (idx > 0) {
			xstream.allowTypesByWildcard(new String[] { name.substring(0, idx)
					+ ".**" });
		}
	}

	/**
	 * 把Map转换成xml，用来表现树形结构
	 * 
	 * @param row
	 *            xml数据的集合
	 * @param rootNode
	 *            根节点名称,将会作为逻辑结构里的父节点
	 * @return
	 */
	public static String map2xml(HashMap<String, Object> row, String rootNode) {
		String result = "";
		try {
			// A null or empty map gives "".
			if (row != null && row.size() > 0) { // row: xml数据的集合
				StringBuffer sb = new StringBuffer();
				if (!TextUtils.isEmpty(rootNode)) {
					sb.append("<" + rootNode + ">");
				}
				// HashMap iteration order is not fixed, so sibling elements may come out in any
				// order.
				Set<Map.Entry<String, Object>> it = row.entrySet();
				for (Iterator<Map.Entry<String, Object>> iterator = it.iterator(); iterator.hasNext();) {
					Map.Entry<String, Object> entry = iterator.next();
					String key = entry.getKey();
					Object value = entry.getValue();
					// A nested map becomes an element named by its key, holding its own entries.
					if (value instanceof HashMap) {
						String xml = map2xml((HashMap<String, Object>) value,
								key);
						sb.append(xml);
					} else if (value instanceof List) {
						List list = (List) value;
						if (list != null && list.size() > 0) {
							String nKey = "";
							// The "root" value of the first list item names the element of every
							// item, so {"items":[{"root":"item","id":1}]} gives
							// <items><item><id>1</id></item></items>. Without it the items are
							// written unwrapped, and items that are not maps are skipped.
							if (list.get(0) instanceof HashMap) {
								Object ob = ((HashMap) list.get(0)).get("root");
								if (ob != null) {
									nKey = ob.toString();
								}
							}
							sb.append("<" + key + ">");
							for (int i = 0; i < list.size(); i++) {
								Object ob = list.get(i);
								if (ob instanceof HashMap) {
									String xml = map2xml(
											(HashMap<String, Object>) ob, nKey);
									sb.append(xml);
								}
							}

							sb.append("</" + key + ">");
						}
					} else {
						if (value == null) {
							value = "";
						}
						// "root" only carries the item tag name, so it is never written as an
						// element.
						if (!"root".equals(key)) {
							sb
									.append("<" + key + ">")
									.append(value.toString())
									.append("</" + key + ">");
						}

					}
				}
				if (!TextUtils.isEmpty(rootNode)) {
					sb.append("</" + rootNode + ">");
				}
				result = sb.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 把xml中的开始标签名转换成Map的键
	 * 
	 * @param xml
	 * @return HashMap<String, Object>
	 */
	public static HashMap<String, Object> xml2Map(String xml) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		try {
			if (!TextUtils.isEmpty(xml)) {
				XmlPullParser xmlPull = Xml.newPullParser();
				xmlPull.setInput(new StringReader(xml));
				// Every start tag is stored under its name, with the text that follows it, so nesting
				// is flattened and a repeated tag name keeps only the last value.
				String preName = null;
				while (xmlPull.getEventType() != XmlPullParser.END_DOCUMENT) {
					switch (xmlPull.getEventType()) {
					case XmlPullParser.START_TAG:
						preName = xmlPull.getName();
						// getText is null on a start tag, so an element with no text right after
						// its start tag keeps a null value.
						String value = xmlPull.getText();
						result.put(preName, value);
						break;
					case XmlPullParser.TEXT:
						if (preName != null) {
							result.put(preName, xmlPull.getText());
						}
						break;
					case XmlPullParser.END_TAG:
						// Text after a closing tag is ignored until the next start tag.
						preName = null;
						break;
					default:
						break;
					}
					// The loop ends at END_DOCUMENT; a malformed document stops the loop and
					// returns whatever was read so far.
					xmlPull.next();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
