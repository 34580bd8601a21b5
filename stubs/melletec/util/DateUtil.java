/*
 * Stand-in for the maker's melletec.util library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 按格式输出日期，null转为空串
	 */
	public static String formatDateString(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
