/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

/**
 * 关联查询：表、结果列、条件、排序与分页
 */
public class SqlQuery {
	public String			keyId;			// 主键列，未给排序时分页按它排序
	public boolean			isPageResult;
	public QueryTable		queryTable;
	public String			orderString;
	public PageInfo			pageInfo;
	public SqlCondition[]	conditions;
	public String			resultFields;
}
