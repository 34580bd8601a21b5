/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

/**
 * 查询的表及其关联表，toString()为FROM后的文本
 */
public class QueryTable {
	private StringBuilder	tableText;

	public QueryTable(String tableName, String alias) {
		tableText = new StringBuilder(tableName).append(" ").append(alias);
	}

	public void AddJoinTable(String tableName, String alias, String joinCondition, TableJoinType joinType) {
		tableText.append(" INNER JOIN ").append(tableName).append(" ").append(alias).append(" ON ").append(joinCondition);
	}

	@Override
	public String toString() {
		return tableText.toString();
	}
}
