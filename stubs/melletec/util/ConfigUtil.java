/*
 * Stand-in for the maker's melletec.util library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 配置读取：classpath中的jwfm.properties，同名的Java系统属性优先
 */
public class ConfigUtil {
	private static Properties properties;

	public static String getProperty(String key) {
		String value = System.getProperty(key);
		return value != null ? value : getProperties().getProperty(key);
	}

	private static synchronized Properties getProperties() {
		if (properties == null) {
			properties = new Properties();
			try (InputStream in = ConfigUtil.class.getClassLoader().getResourceAsStream("jwfm.properties")) {
				if (in != null)
					properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
			catch (Exception e) {
				throw new IllegalStateException("无法读取jwfm.properties", e);
			}
		}
		return properties;
	}
}
