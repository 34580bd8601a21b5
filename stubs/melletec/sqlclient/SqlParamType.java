/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

/**
 * 参数类型，序号即流程变量的VAR_TYPE：1 文本，2 数值，3 日期
 */
public enum SqlParamType {
	UnKnow, String, Numeric, DateTime;

	public static SqlParamType valueOf(int varType) {
		return varType >= 0 && varType < values().length ? values()[varType] : UnKnow;
	}
}
