/*
 * Parameters for creating a new flow under FMS_FLOW_NEW: the flow definition id and name, a
 * process type, the object the flow concerns (id, type and name), the creator, an auto-start
 * setting held as an int, a notification URL, a parent task id and free-form extra info.
 */
package melletec.jwfm.command;

/**
 * 新建流程类
 * <p>Title: FmsFlowNew</p>
 * <p>Description:</p>
 */
public class FmsFlowNew extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_FLOW_NEW;
	}

	/**
	 * Numeric fields default to 0 and string fields to null until they are set; no setter checks
	 * its input, so any int or string, including null, is stored as given.
	 */
	private int flowId;
	private int procType;
	private String flowName;
	private String objId;
	private int objType;
	private String objName;
	private String createUserId;
	private String createUser;
	/**
	 * Held as an int, not a boolean, so values other than 0 and 1 can be stored; an instance left
	 * unset carries 0.
	 */
	private int autoStart;
	private String notifyUrl;
	private String parentTaskId;
	private String extendInfo;

	public int getFlowId()
	{
		return flowId;
	}

	public void setFlowId(int flowId)
	{
		this.flowId = flowId;
	}

	public int getProcType()
	{
		return procType;
	}

	public void setProcType(int procType)
	{
		this.procType = procType;
	}

	public String getFlowName()
	{
		return flowName;
	}

	public void setFlowName(String flowName)
	{
		this.flowName = flowName;
	}

	public String getObjId()
	{
		return objId;
	}

	public void setObjId(String objId)
	{
		this.objId = objId;
	}

	public String getObjName()
	{
		return objName;
	}

	public void setObjName(String objName)
	{
		this.objName = objName;
	}

	public String getCreateUserId()
	{
		return createUserId;
	}

	public void setCreateUserId(String createUserId)
	{
		this.createUserId = createUserId;
	}

	public String getCreateUser()
	{
		return createUser;
	}

	public void setCreateUser(String createUser)
	{
		this.createUser = createUser;
	}

	public int getAutoStart()
	{
		return autoStart;
	}

	public void setAutoStart(int autoStart)
	{
		this.autoStart = autoStart;
	}

	public String getParentTaskId()
	{
		return parentTaskId;
	}

	public void setParentTaskId(String parentTaskId)
	{
		this.parentTaskId = parentTaskId;
	}

	public String getExtendInfo()
	{
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo)
	{
		this.extendInfo = extendInfo;
	}

	public int getObjType()
	{
		return objType;
	}

	public void setObjType(int objType)
	{
		this.objType = objType;
	}

	public String getNotifyUrl()
	{
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl)
	{
		this.notifyUrl = notifyUrl;
	}
}
