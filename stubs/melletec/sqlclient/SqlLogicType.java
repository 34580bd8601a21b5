/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

/**
 * 条件与前一条件的连接方式
 */
public enum SqlLogicType {
	And, Or
}
