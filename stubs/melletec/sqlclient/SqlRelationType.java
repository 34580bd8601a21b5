/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

/**
 * 条件的比较方式
 */
public enum SqlRelationType {
	Equal, NotEqual, Than, ThanEqual, Less, LessEqual, In, NotIn, InLike, ILike, IEqual, Exists, IsNotNull
}
