/*
 * Stand-in for the maker's melletec.util library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.util;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * 取左边最多length个字符
	 */
	public static String left(String value, int length) {
		if (value == null || value.length() <= length)
			return value;
		return value.substring(0, length);
	}

	/**
	 * 取右边最多length个字符
	 */
	public static String right(String value, int length) {
		if (value == null)
			return "";
		return value.length() <= length ? value : value.substring(value.length() - length);
	}

	/**
	 * 以参数依次替换格式串中的%s
	 */
	public static String format(String pattern, Object... args) {
		return String.format(pattern, args);
	}

	public static String join(String[] items, String separator) {
		return String.join(separator, items);
	}
}
