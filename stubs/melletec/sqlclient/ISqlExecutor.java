/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

import java.sql.SQLException;
import java.util.List;

/**
 * SQL执行器；命令中的%s依次以参数值替换
 */
public interface ISqlExecutor {
	SqlParser getSqlParser();

	/**
	 * 查询为DataMap或ModelBase子类的列表
	 */
	<T> List<T> load(Class<T> type, String command, SqlValue... values) throws SQLException;

	/**
	 * 关联、分页查询；分页时pageInfo得到全部行数
	 */
	<T> List<T> load(Class<T> type, SqlQuery query) throws SQLException;

	/**
	 * 查询第一列的值
	 */
	List<String> load(String command, boolean firstColumn) throws SQLException;

	/**
	 * 查询第一行，没有时为null
	 */
	<T> T find(Class<T> type, String command, SqlValue... values) throws SQLException;

	/**
	 * 查询第一行各列的值，没有时为null
	 */
	String[] find(String command, SqlValue... values) throws SQLException;

	/**
	 * 查询第一行第一列，没有时为null
	 */
	Object executeScalar(String command, SqlValue... values) throws SQLException;

	int executeNonQuery(String command, SqlValue... values) throws SQLException;

	int executeNonQuery(DbCommand command) throws SQLException;
}
