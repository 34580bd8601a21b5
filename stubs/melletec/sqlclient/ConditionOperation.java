/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

/**
 * 在内存中计算条件：每个条件先交给operationBefore处理（如代入流程变量值），再比较ParamName与ParamValue
 */
public class ConditionOperation {
	private IConditionOperationBefore	operationBefore;

	public void setOperationBefore(IConditionOperationBefore operationBefore) {
		this.operationBefore = operationBefore;
	}

	/**
	 * 计算条件组，AND优先于OR
	 */
	public boolean parseConditionParams(SqlCondition[] conditions) throws Exception {
		boolean result = false;
		boolean term = true;
		boolean first = true;
		for (SqlCondition condition : conditions) {
			if (condition == null)
				continue;
			boolean value = condition.getSqlConditions().isEmpty() ? compare(condition)
					: parseConditionParams(condition.getSqlConditions().toArray(new SqlCondition[0]));
			if (!first && condition.getSqlLogicType() == SqlLogicType.Or) {
				result = result || term;
				term = value;
			}
			else {
				term = term && value;
			}
			first = false;
		}
		return result || term;
	}

	private boolean compare(SqlCondition condition) throws Exception {
		if (operationBefore != null)
			operationBefore.operationBefore(condition);
		int order = condition.getSqlParamType() == SqlParamType.Numeric
				? Double.compare(Double.parseDouble(condition.getParamName()), Double.parseDouble(condition.getParamValue()))
				: condition.getParamName().compareTo(condition.getParamValue());
		switch (condition.getSqlRelationType()) {
		case Equal:
			return order == 0;
		case NotEqual:
			return order != 0;
		case Than:
			return order > 0;
		case ThanEqual:
			return order >= 0;
		case Less:
			return order < 0;
		case LessEqual:
			return order <= 0;
		default:
			throw new Exception("不支持的条件比较: " + condition.getSqlRelationType());
		}
	}
}
