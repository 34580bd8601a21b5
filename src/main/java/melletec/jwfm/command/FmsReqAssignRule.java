/*
 * A field-less request for assignment rules; its FMS_REQ_ASSIGN_RULE code is its only content.
 */
package melletec.jwfm.command;

/**
 * 请求任务分配规则
 * <p>Title: FmsReqAssignRule</p>
 * <p>Description:</p>
 */
public class FmsReqAssignRule extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_REQ_ASSIGN_RULE;
	}
}
