/*
 * Stand-in for the maker's melletec.net library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.net;

import java.util.HashMap;
import java.util.Map;

import melletec.util.StringUtil;
import melletec.util.XmlUtil;

import org.dom4j.Element;
import org.dom4j.DocumentHelper;

/**
 * SOAP 1.1 调用：参数依次为arg0、arg1…，返回应答中返回元素的文本
 */
public class WebServiceProxy {

	public static String callService(String url, String method, String namespace, String... args) throws Exception {
		StringBuilder envelope = new StringBuilder();
		envelope.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		envelope.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		envelope.append(StringUtil.isNullOrEmpty(namespace) ? "<" + method + ">" : "<m:" + method + " xmlns:m=\"" + namespace + "\">");
		for (int i = 0; i < args.length; i++) {
			envelope.append("<arg" + i + ">" + XmlUtil.escapeXml(args[i]) + "</arg" + i + ">");
		}
		envelope.append(StringUtil.isNullOrEmpty(namespace) ? "</" + method + ">" : "</m:" + method + ">");
		envelope.append("</soap:Body></soap:Envelope>");

		Map<String, String> properties = new HashMap<String, String>();
		properties.put("SOAPAction", "\"" + (namespace == null ? "" : namespace) + method + "\"");
		String response = HttpRequestProxy.send(url, envelope.toString(), properties, "utf-8");

		// Body下第一个元素为方法的应答，其第一个子元素为返回值
		Element result = (Element) DocumentHelper.parseText(response).getRootElement().element("Body").elements().get(0);
		return result.elements().isEmpty() ? null : ((Element) result.elements().get(0)).getText();
	}
}
