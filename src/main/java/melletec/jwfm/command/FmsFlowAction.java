/*
 * Data for an action on one flow instance: who performs it, a description, extra info, a numeric
 * action type and whether it runs asynchronously. FmsFlowActionMarshaller writes async as 1 or 0
 * and reads it back.
 */
package melletec.jwfm.command;

/**
 * FMS流程动作命令
 * <p>Title: FmsFlowAction</p>
 * <p>Description:</p>
 */
public class FmsFlowAction extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_FLOW_ACTION;
	}

	private String flowInstanceId;
	private String actionUser;
	private String actionUserId;
	private String actionDesc;
	private String extendInfo;
	/**
	 * A plain int, so an action type that was never set is 0, which is also what the marshaller
	 * reads from a missing actionType.
	 */
	private int actionType;
	/**
	 * Defaults to true; when the command is read, any async text other than "0", including a
	 * missing element, also gives true.
	 */
	private boolean async = true;

	public int getActionType()
	{
		return actionType;
	}

	public void setActionType(int actionType)
	{
		this.actionType = actionType;
	}

	public String getExtendInfo()
	{
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo)
	{
		this.extendInfo = extendInfo;
	}

	public String getFlowInstanceId()
	{
		return flowInstanceId;
	}

	public void setFlowInstanceId(String flowInstanceId)
	{
		this.flowInstanceId = flowInstanceId;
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

	public String getActionDesc()
	{
		return actionDesc;
	}

	public void setActionDesc(String actionDesc)
	{
		this.actionDesc = actionDesc;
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
