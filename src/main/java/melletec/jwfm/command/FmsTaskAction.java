/*
 * Request to apply one action to a task; FlowServer copies its task id, action type, next task id,
 * user fields, description and extend info into a TaskAction and dispatches on the action type.
 */
package melletec.jwfm.command;

/**
 * FMS任务动作命令
 * <p>Title: FmsTaskAction</p>
 * <p>Description:</p>
 */
public class FmsTaskAction extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_TASK_ACTION;
	}

	/**
	 * Returns true for every instance of this class.
	 */
	public boolean isTaskAction()
	{
		return true;
	}

	private String taskId;
	/**
	 * Int code compared with TaskActionTypes; 0 until set.
	 */
	private int actionType;
	private String nextTaskId;
	private String actionDesc;
	private String extendInfo;
	private String actionUser;
	private String actionUserId;
	/**
	 * Starts as true when never set; FlowServer does not read it, and TaskAction has no matching
	 * field.
	 */
	private boolean async = true;

	public String getTaskId()
	{
		return taskId;
	}

	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}

	public int getActionType()
	{
		return actionType;
	}

	public void setActionType(int actionType)
	{
		this.actionType = actionType;
	}

	public String getNextTaskId()
	{
		return nextTaskId;
	}

	public void setNextTaskId(String nextTaskId)
	{
		this.nextTaskId = nextTaskId;
	}

	public String getActionDesc()
	{
		return actionDesc;
	}

	public void setActionDesc(String actionDesc)
	{
		this.actionDesc = actionDesc;
	}

	public String getExtendInfo()
	{
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo)
	{
		this.extendInfo = extendInfo;
	}

	public String getActionUser()
	{
		return actionUser;
	}

	public void setActionUser(String actionUser)
	{
		this.actionUser = actionUser;
	}

	public String getActionUserId()
	{
		return actionUserId;
	}

	public void setActionUserId(String actionUserId)
	{
		this.actionUserId = actionUserId;
	}

	/**
	 * 是否异步操作
	 * 
	 * @return
	 */
	public boolean isAsync()
	{
		return async;
	}

	/**
	 * 设置是否异步操作
	 * 
	 * @param async
	 */
	public void setAsync(boolean async)
	{
		this.async = async;
	}
}
