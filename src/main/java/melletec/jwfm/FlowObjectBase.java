/*
 * Base for the flow model classes, adding XML reading and writing on top of ModelBase. deserialize
 * parses the text, takes the root element's direct children and hands each child's name and text
 * to setValue; the serializeItem overloads append name/value element fragments to a caller's
 * StringBuilder for String, int and Date values.
 */
package melletec.jwfm;

import java.io.StringReader;
import java.util.Date;
import java.util.List;

import melletec.sqlclient.ModelBase;
import melletec.util.DateUtil;
import melletec.util.StringUtil;
import melletec.util.XmlUtil;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * 流程对象基类
 *
 */
public class FlowObjectBase extends ModelBase {
	private static final long	serialVersionUID	= 1L;

	/**
	 * 反序列化
	 */
	public void deserialize(String serializedXml, String xmlRoot) {
		// Null or empty input leaves the object unchanged rather than failing.
		if (StringUtil.isNullOrEmpty(serializedXml))
			return;

		List<Node> nodes = null;
		try {
			// 不解析外部实体
			SAXReader reader = new SAXReader();
			// External entities and external DTD loading are turned off before reading, so the
			// parser does not fetch content named inside the XML.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document doc = reader.read(new StringReader(serializedXml));
			// Only the root's direct children are taken; deeper elements are not visited.
			nodes = doc.getRootElement().elements();
		}
		catch (Exception e) {
			// Any parse failure surfaces as IllegalArgumentException with the original cause kept.
			throw new IllegalArgumentException("反序列化失败", e);
		}

		if (nodes == null)
			return;

		for (int i = 0; i < nodes.size(); i++) {
			// Each child's element name is used as the key, e.g. a child flowName with text A
			// leads to setValue("flowName", "A").
			this.setValue(nodes.get(i).getName(), nodes.get(i).getText());
		}
	}

	/**
	 * 增加字符串类型的节点值
	 * @param sbSerial
	 * @param nodeName
	 * @param nodeValue
	 */
	protected void serializeItem(StringBuilder sbSerial, String nodeName, String nodeValue) {
		// A null string writes nothing, so the element is simply absent; the value is escaped but
		// the node name is appended as given.
		if (nodeValue != null) {
			sbSerial.append("<");
			sbSerial.append(nodeName);
			sbSerial.append(">");
			sbSerial.append(XmlUtil.escapeXml(nodeValue));
			sbSerial.append("</");
			sbSerial.append(nodeName);
			sbSerial.append(">");
		}
	}

	/**
	 * 增加整形类型的节点值
	 * @param sbSerial
	 * @param nodeName
	 * @param nodeValue
	 */
	protected void serializeItem(StringBuilder sbSerial, String nodeName, int nodeValue) {
		// Always written, including 0, since an int cannot be null.
		sbSerial.append("<");
		sbSerial.append(nodeName);
		sbSerial.append(">");
		sbSerial.append(nodeValue);
		sbSerial.append("</");
		sbSerial.append(nodeName);
		sbSerial.append(">");
	}

	/**
	 * 增加Date类型的节点值
	 * @param sbSerial
	 * @param nodeName
	 * @param nodeValue
	 */
	protected void serializeItem(StringBuilder sbSerial, String nodeName, Date nodeValue) {
		sbSerial.append("<");
		sbSerial.append(nodeName);
		sbSerial.append(">");
		// There is no null check here, unlike the String overload; null handling rests on
		// DateUtil.formatDateString.
		sbSerial.append(DateUtil.formatDateString(nodeValue, "yyyy-MM-dd HH:mm:ss"));
		sbSerial.append("</");
		sbSerial.append(nodeName);
		sbSerial.append(">");
	}
}
