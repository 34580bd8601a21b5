/*
 * Carries one assignment-rule string under the FMS_ASSIGNRULE code; FmsAssignRuleMarshaller writes
 * it as an assignRule element and leaves that element out when the rule is null.
 */
package melletec.jwfm.command;

/**
 * 任务分配规则命令
 * <p>Title: FmsAssignRule</p>
 * <p>Description:</p>
 */
public class FmsAssignRule extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_ASSIGNRULE;
	}

	private String assignRule;

	public String getAssignRule()
	{
		return assignRule;
	}

	public void setAssignRule(String assignRule)
	{
		this.assignRule = assignRule;
	}
}
