/*
 * Holds one named flow variable of an instance: an int type, a name, a string value and the owning
 * flowInstanceId, each mapped to a lower-case column by @FieldName. Values are kept as strings
 * whatever variableType says, and accessors store and return them unchecked.
 */
package melletec.jwfm;

import melletec.sqlclient.FieldName;

/**
 * 流程变量表
 *
 */
public class FlowVariable extends FlowObjectBase {
	private static final long	serialVersionUID	= 1L;
	@FieldName(name = "var_type")
	private int					variableType;		// 变量类型
	@FieldName(name = "var_name")
	private String				variableName;		// 变量名称
	@FieldName(name = "var_value")
	private String				variableValue;		// 变量值
	@FieldName(name = "procexec_id")
	private String				flowInstanceId;		// 流程实例ID

	/** 
	 * 获取变量类型
	 */
	public int getVariableType() {
		return this.variableType;
	}

	/** 
	 * 设置变量类型
	 */
	public void setVariableType(int val) {
		this.variableType = val;
	}

	/** 
	 * 获取变量名称
	 */
	public String getVariableName() {
		return this.variableName;
	}

	/** 
	 * 设置变量名称
	 */
	public void setVariableName(String val) {
		this.variableName = val;
	}

	/** 
	 * 获取变量值
	 */
	public String getVariableValue() {
		return this.variableValue;
	}

	/** 
	 * 设置变量值
	 */
	public void setVariableValue(String val) {
		// Any string, including null, is stored as is.
		this.variableValue = val;
	}

	/** 
	 * 获取流程实例标示
	 */
	public String getFlowInstanceId() {
		return this.flowInstanceId;
	}

	/** 
	 * 设置流程实例标示
	 */
	public void setFlowInstanceId(String val) {
		this.flowInstanceId = val;
	}
}
