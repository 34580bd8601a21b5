/*
 * Stand-in for the maker's melletec.net library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.net;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP请求：以POST发送内容，返回应答内容
 */
public class HttpRequestProxy {

	public static String send(String url, String content) throws Exception {
		return send(url, content, null, "utf-8");
	}

	/**
	 * @param properties ConnectTimeOut、ReadTimeOut为超时毫秒数，其余作为请求头
	 */
	public static String send(String url, String content, Map<String, String> properties, String charset) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=" + charset);
		if (properties != null) {
			for (Map.Entry<String, String> property : properties.entrySet()) {
				if (property.getKey().equals("ConnectTimeOut"))
					connection.setConnectTimeout(Integer.parseInt(property.getValue()));
				else if (property.getKey().equals("ReadTimeOut"))
					connection.setReadTimeout(Integer.parseInt(property.getValue()));
				else
					connection.setRequestProperty(property.getKey(), property.getValue());
			}
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(content.getBytes(charset));
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), charset);
		}
		finally {
			connection.disconnect();
		}
	}
}
