/*
 * Carries a task id with its list of assignees, used both as FlowServer's reply to an assignment
 * request and as a client command that writes assignments to the engine.
 */
package melletec.jwfm.command;

import java.util.List;

import melletec.jwfm.TaskAssign;

/**
 * 任务分配命令
 * <p>Title: FmsTaskAssign</p>
 * <p>Description:</p>
 */
public class FmsTaskAssign extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_TASK_ASSIGN;
	}

	private String taskId;
	/**
	 * Stays null until set; FlowServer leaves it null when no rule row matches the task.
	 */
	private List<TaskAssign> taskAssignList;

	public String getTaskId()
	{
		return taskId;
	}

	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}

	public List<TaskAssign> getTaskAssignList()
	{
		return taskAssignList;
	}

	public void setTaskAssignList(List<TaskAssign> taskAssignList)
	{
		this.taskAssignList = taskAssignList;
	}
}
