/*
 * Stand-in for the maker's melletec.util library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.util;

import org.dom4j.Node;

/**
 * XML工具
 */
public class XmlUtil {

	/**
	 * 转义XML特殊字符，null转为空串
	 */
	public static String escapeXml(String text) {
		if (text == null)
			return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * 按XPath取节点文本，找不到时返回默认值
	 */
	public static String tryGetItemText(Node node, String xpath, String defaultValue) {
		Node item = node.selectSingleNode(xpath);
		return item == null ? defaultValue : item.getText();
	}
}
