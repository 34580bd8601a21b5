/*
 * Wraps a list of FlowVariable objects under the FMS_FLOW_VARIABLE code.
 */
package melletec.jwfm.command;

import java.util.List;

import melletec.jwfm.FlowVariable;

/**
 * 流程变量命令
 */
public class FmsFlowVariable extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_FLOW_VARIABLE;
	}

	/**
	 * Stored and returned as the same reference, so a caller's later changes to the list show
	 * through this command; null until set.
	 */
	private List<FlowVariable> flowVariableList;

	public List<FlowVariable> getFlowVariableList()
	{
		return flowVariableList;
	}

	public void setFlowVariableList(List<FlowVariable> flowVariableList)
	{
		this.flowVariableList = flowVariableList;
	}
}
