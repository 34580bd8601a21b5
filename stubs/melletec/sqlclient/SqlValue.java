/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

/**
 * SQL参数值，未指定类型时按值的Java类型决定写法
 */
public class SqlValue {
	private Object			value;
	private SqlParamType	sqlParamType;

	public SqlValue(Object value) {
		this.value = value;
	}

	public SqlValue(Object value, SqlParamType sqlParamType) {
		this.value = value;
		this.sqlParamType = sqlParamType;
	}

	public Object getValue() {
		return value;
	}

	public SqlParamType getSqlParamType() {
		return sqlParamType;
	}
}
