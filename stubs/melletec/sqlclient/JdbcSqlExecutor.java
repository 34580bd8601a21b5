/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 以JDBC连接执行的SQL执行器
 */
public class JdbcSqlExecutor implements ISqlExecutor {
	private Connection	connection;
	private SqlParser	sqlParser	= new SqlParser();

	public JdbcSqlExecutor(String url, String user, String password) throws SQLException {
		connection = DriverManager.getConnection(url, user, password);
	}

	@Override
	public SqlParser getSqlParser() {
		return sqlParser;
	}

	@Override
	public <T> List<T> load(Class<T> type, String command, SqlValue... values) throws SQLException {
		List<T> result = new ArrayList<T>();
		for (DataMap row : query(sqlParser.formatCommand(command, values), 0)) {
			result.add(toModel(type, row));
		}
		return result;
	}

	@Override
	public <T> List<T> load(Class<T> type, SqlQuery query) throws SQLException {
		String command = sqlParser.getSelectCommandString(query.queryTable.toString(), query.resultFields, query.orderString, query.conditions);
		if (query.isPageResult) {
			PageInfo pageInfo = query.pageInfo;
			pageInfo.setRowCount(Integer.parseInt(executeScalar(sqlParser.getSelectCommandString(query.queryTable.toString(), "COUNT(*)", null, query.conditions)).toString()));
			if (query.orderString == null || query.orderString.length() == 0)
				command += " ORDER BY " + query.keyId;
			command += " OFFSET " + (Math.max(pageInfo.getCurrentPage(), 1) - 1) * pageInfo.getPageSize() + " ROWS FETCH NEXT " + pageInfo.getPageSize()
					+ " ROWS ONLY";
		}
		return load(type, command);
	}

	@Override
	public List<String> load(String command, boolean firstColumn) throws SQLException {
		List<String> result = new ArrayList<String>();
		for (DataMap row : query(command, 0)) {
			result.add(row.values().iterator().next());
		}
		return result;
	}

	@Override
	public <T> T find(Class<T> type, String command, SqlValue... values) throws SQLException {
		List<DataMap> rows = query(sqlParser.formatCommand(command, values), 1);
		return rows.isEmpty() ? null : toModel(type, rows.get(0));
	}

	@Override
	public String[] find(String command, SqlValue... values) throws SQLException {
		List<DataMap> rows = query(sqlParser.formatCommand(command, values), 1);
		return rows.isEmpty() ? null : rows.get(0).values().toArray(new String[0]);
	}

	@Override
	public synchronized Object executeScalar(String command, SqlValue... values) throws SQLException {
		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sqlParser.formatCommand(command, values))) {
			return resultSet.next() ? resultSet.getObject(1) : null;
		}
	}

	@Override
	public synchronized int executeNonQuery(String command, SqlValue... values) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			return statement.executeUpdate(sqlParser.formatCommand(command, values));
		}
	}

	@Override
	public int executeNonQuery(DbCommand command) throws SQLException {
		return executeNonQuery(command.toString());
	}

	/**
	 * 执行查询，每行为大写列名到字符串值的映射，日期为yyyy-MM-dd HH:mm:ss；maxRows为0时不限
	 */
	private synchronized List<DataMap> query(String command, int maxRows) throws SQLException {
		List<DataMap> rows = new ArrayList<DataMap>();
		try (Statement statement = connection.createStatement()) {
			statement.setMaxRows(maxRows);
			ResultSet resultSet = statement.executeQuery(command);
			ResultSetMetaData metaData = resultSet.getMetaData();
			while (resultSet.next()) {
				DataMap row = new DataMap();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					Object value = resultSet.getObject(i);
					if (value instanceof Date)
						value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
					row.put(metaData.getColumnLabel(i).toUpperCase(), value == null ? null : value.toString());
				}
				rows.add(row);
			}
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private <T> T toModel(Class<T> type, DataMap row) throws SQLException {
		if (type == DataMap.class)
			return (T) row;
		try {
			ModelBase model = (ModelBase) type.getDeclaredConstructor().newInstance();
			for (String column : row.keySet()) {
				model.setValue(column, row.get(column));
			}
			return (T) model;
		}
		catch (ReflectiveOperationException e) {
			throw new SQLException("无法创建" + type.getName(), e);
		}
	}
}
