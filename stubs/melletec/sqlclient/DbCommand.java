/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * INSERT/UPDATE命令，toString()为完整的SQL文本
 */
public class DbCommand {
	private SqlParser				sqlParser;
	private DbCommandType			commandType;
	private String					tableName;
	private Map<String, SqlValue>	sqlFields	= new LinkedHashMap<String, SqlValue>();
	private SqlCondition[]			filter;

	public DbCommand(SqlParser sqlParser, DbCommandType commandType) {
		this.sqlParser = sqlParser;
		this.commandType = commandType;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void addField(String fieldName, Object value) {
		addField(fieldName, value, null);
	}

	public void addField(String fieldName, Object value, SqlParamType sqlParamType) {
		sqlFields.put(fieldName, new SqlValue(value, sqlParamType));
	}

	public Map<String, SqlValue> getSqlFields() {
		return sqlFields;
	}

	public void setFilter(SqlCondition... filter) {
		this.filter = filter;
	}

	@Override
	public String toString() {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Map.Entry<String, SqlValue> field : sqlFields.entrySet()) {
			String separator = names.length() > 0 ? "," : "";
			names.append(separator).append(field.getKey());
			values.append(separator);
			if (commandType == DbCommandType.UpdateCommand)
				values.append(field.getKey()).append("=");
			values.append(sqlParser.formatValue(field.getValue()));
		}
		if (commandType == DbCommandType.InsertCommand)
			return "INSERT INTO " + tableName + " (" + names + ") VALUES (" + values + ")";
		String where = sqlParser.parseSqlCondition(filter);
		return "UPDATE " + tableName + " SET " + values + (where.length() > 0 ? " " + where : "");
	}
}
