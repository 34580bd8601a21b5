/*
 * Stand-in for the maker's melletec.sqlclient library (stubs/, not served by any registry):
 * only the members jwfm calls, written from its callers.
 */
package melletec.sqlclient;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL文本的拼装与条件文本的解析
 */
public class SqlParser {
	private static final Pattern					TOKEN		= Pattern.compile("\\(|\\)|<>|!=|>=|<=|=|>|<|'(?:[^']|'')*'|[^\\s()=<>!']+");
	private static final Map<String, SqlRelationType>	RELATIONS	= new HashMap<String, SqlRelationType>();

	static {
		RELATIONS.put("=", SqlRelationType.Equal);
		RELATIONS.put("<>", SqlRelationType.NotEqual);
		RELATIONS.put("!=", SqlRelationType.NotEqual);
		RELATIONS.put(">", SqlRelationType.Than);
		RELATIONS.put(">=", SqlRelationType.ThanEqual);
		RELATIONS.put("<", SqlRelationType.Less);
		RELATIONS.put("<=", SqlRelationType.LessEqual);
	}

	/**
	 * 依次以参数值的SQL写法替换命令中的%s
	 */
	public String formatCommand(String command, SqlValue... values) {
		if (values == null || values.length == 0)
			return command;
		StringBuilder result = new StringBuilder();
		int start = 0;
		for (SqlValue value : values) {
			int index = command.indexOf("%s", start);
			if (index < 0)
				break;
			result.append(command, start, index).append(formatValue(value));
			start = index + 2;
		}
		return result.append(command.substring(start)).toString();
	}

	/**
	 * 参数值的SQL写法：文本加引号，数值原样，日期为'yyyy-MM-dd HH:mm:ss'，UnKnow为文本本身
	 */
	public String formatValue(SqlValue sqlValue) {
		Object value = sqlValue.getValue();
		SqlParamType type = sqlValue.getSqlParamType();
		if (value == null || (type == SqlParamType.Numeric && value.toString().length() == 0))
			return "NULL";
		if (type == SqlParamType.UnKnow || type == SqlParamType.Numeric || (type == null && value instanceof Number))
			return value.toString();
		if (value instanceof Date)
			value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
		return "'" + value.toString().replace("'", "''") + "'";
	}

	public String getSelectCommandString(String tableName, String resultFields, String orderString, SqlCondition... conditions) {
		StringBuilder command = new StringBuilder("SELECT ").append(resultFields).append(" FROM ").append(tableName);
		String where = parseSqlCondition(conditions);
		if (where.length() > 0)
			command.append(" ").append(where);
		if (orderString != null && orderString.length() > 0)
			command.append(" ").append(orderString);
		return command.toString();
	}

	/**
	 * 生成WHERE子句，跳过null条件，没有条件时为空串
	 */
	public String parseSqlCondition(SqlCondition[] conditions) {
		String text = conditions == null ? "" : joinConditions(Arrays.asList(conditions));
		return text.length() == 0 ? "" : "WHERE " + text;
	}

	/**
	 * 解析条件文本，如 @days>3 AND (@type='a' OR @type='b')
	 */
	public SqlCondition parseSqlCondition(String conditionText) {
		LinkedList<String> tokens = new LinkedList<String>();
		Matcher matcher = TOKEN.matcher(conditionText);
		while (matcher.find()) {
			tokens.add(matcher.group());
		}
		return parseConditionGroup(tokens);
	}

	private SqlCondition parseConditionGroup(LinkedList<String> tokens) {
		SqlCondition group = new SqlCondition();
		SqlLogicType logicType = SqlLogicType.And;
		while (!tokens.isEmpty() && !tokens.peek().equals(")")) {
			SqlCondition condition;
			if (tokens.peek().equals("(")) {
				tokens.poll();
				condition = parseConditionGroup(tokens);
				tokens.poll();
			}
			else {
				String name = tokens.poll();
				SqlRelationType relationType = RELATIONS.get(tokens.poll());
				String value = tokens.poll();
				if (value.startsWith("'"))
					value = value.substring(1, value.length() - 1).replace("''", "'");
				condition = new SqlCondition(name, value, logicType, relationType, SqlParamType.String);
			}
			condition.setSqlLogicType(logicType);
			group.getSqlConditions().add(condition);

			logicType = SqlLogicType.And;
			if (!tokens.isEmpty() && tokens.peek().equalsIgnoreCase("or"))
				logicType = SqlLogicType.Or;
			if (!tokens.isEmpty() && (tokens.peek().equalsIgnoreCase("or") || tokens.peek().equalsIgnoreCase("and")))
				tokens.poll();
		}
		return group.getSqlConditions().size() == 1 ? group.getSqlConditions().get(0) : group;
	}

	private String joinConditions(List<SqlCondition> conditions) {
		StringBuilder text = new StringBuilder();
		for (SqlCondition condition : conditions) {
			if (condition == null)
				continue;
			if (text.length() > 0)
				text.append(condition.getSqlLogicType() == SqlLogicType.Or ? " OR " : " AND ");
			text.append(condition.getSqlConditions().isEmpty() ? formatCondition(condition) : "(" + joinConditions(condition.getSqlConditions()) + ")");
		}
		return text.toString();
	}

	private String formatCondition(SqlCondition condition) {
		String name = condition.getParamName();
		String value = condition.getParamValue();
		switch (condition.getSqlRelationType()) {
		case Equal:
			return name + " = " + formatConditionValue(condition, value);
		case NotEqual:
			return name + " <> " + formatConditionValue(condition, value);
		case Than:
			return name + " > " + formatConditionValue(condition, value);
		case ThanEqual:
			return name + " >= " + formatConditionValue(condition, value);
		case Less:
			return name + " < " + formatConditionValue(condition, value);
		case LessEqual:
			return name + " <= " + formatConditionValue(condition, value);
		case In:
		case NotIn:
			StringBuilder items = new StringBuilder();
			for (String item : condition.isSqlText() ? new String[] { value } : value.split(",")) {
				items.append(items.length() > 0 ? "," : "").append(formatConditionValue(condition, item.trim()));
			}
			return name + (condition.getSqlRelationType() == SqlRelationType.In ? " IN (" : " NOT IN (") + items + ")";
		case InLike:
			return name + " LIKE " + formatConditionValue(condition, "%" + value + "%");
		case ILike:
			return "UPPER(" + name + ") LIKE UPPER(" + formatConditionValue(condition, "%" + value + "%") + ")";
		case IEqual:
			return "UPPER(" + name + ") = UPPER(" + formatConditionValue(condition, value) + ")";
		case Exists:
			return "EXISTS (" + value + ")";
		default:
			return name + " IS NOT NULL";
		}
	}

	private String formatConditionValue(SqlCondition condition, String value) {
		return condition.isSqlText() ? value : formatValue(new SqlValue(value, condition.getSqlParamType()));
	}
}
