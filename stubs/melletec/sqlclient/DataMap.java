/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

import java.util.LinkedHashMap;

/**
 * 一行数据：大写列名 → 字符串值，按列的顺序
 */
public class DataMap extends LinkedHashMap<String, String> {
	private static final long	serialVersionUID	= 1L;
}
