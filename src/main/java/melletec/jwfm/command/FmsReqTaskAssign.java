/*
 * Asks for the assignment of one task, identified by its string id, under the FMS_REQ_TASK_ASSIGN
 * code.
 */
package melletec.jwfm.command;

/**
 * 请求任务分配
 * <p>Title: FmsReqTaskAssign</p>
 * <p>Description:</p>
 */
public class FmsReqTaskAssign extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_REQ_TASK_ASSIGN;
	}

	private String taskId;

	public String getTaskId()
	{
		return taskId;
	}

	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}
}
