/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件；有子条件时为括号内的一组条件
 */
public class SqlCondition {
	private String				paramName;
	private String				paramValue;
	private SqlLogicType		sqlLogicType	= SqlLogicType.And;
	private SqlRelationType		sqlRelationType;
	private SqlParamType		sqlParamType;
	private boolean				sqlText;		// 值为SQL文本，原样使用
	private List<SqlCondition>	sqlConditions	= new ArrayList<SqlCondition>();

	public SqlCondition() {
	}

	public SqlCondition(String paramName, String paramValue, SqlLogicType sqlLogicType, SqlRelationType sqlRelationType, SqlParamType sqlParamType) {
		this(paramName, paramValue, sqlLogicType, sqlRelationType, sqlParamType, false);
	}

	public SqlCondition(String paramName, String paramValue, SqlLogicType sqlLogicType, SqlRelationType sqlRelationType, SqlParamType sqlParamType,
			boolean sqlText) {
		this.paramName = paramName;
		this.paramValue = paramValue;
		this.sqlLogicType = sqlLogicType;
		this.sqlRelationType = sqlRelationType;
		this.sqlParamType = sqlParamType;
		this.sqlText = sqlText;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	public SqlLogicType getSqlLogicType() {
		return sqlLogicType;
	}

	public void setSqlLogicType(SqlLogicType sqlLogicType) {
		this.sqlLogicType = sqlLogicType;
	}

	public SqlRelationType getSqlRelationType() {
		return sqlRelationType;
	}

	public SqlParamType getSqlParamType() {
		return sqlParamType;
	}

	public void setSqlParamType(SqlParamType sqlParamType) {
		this.sqlParamType = sqlParamType;
	}

	public boolean isSqlText() {
		return sqlText;
	}

	public List<SqlCondition> getSqlConditions() {
		return sqlConditions;
	}
}
