/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

/**
 * 条件计算前对每个条件的处理
 */
public interface IConditionOperationBefore {
	void operationBefore(SqlCondition condition) throws Exception;
}
