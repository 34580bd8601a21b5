/*
 * Holds what an automation system needs to run one task: task, flow and activity identifiers, task
 * state and description, the source object, the external system id, a notification address, the
 * start time and the flow's variables. It is a plain holder with no logic; each getter returns
 * exactly what its setter stored.
 */
package melletec.jwfm.command;

import java.util.Date;
import java.util.List;

import melletec.jwfm.FlowVariable;

/**
 * 流程自动化任务请求命令
 * <p>Title: FmsTaskRequest</p>
 * <p>Description:</p>
 */
public class FmsTaskRequest extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_TASK_REQUEST;
	}

	private String taskId;
	/**
	 * Flow and activity ids are ints here, while the task and flow instance ids are strings; unset
	 * ints read as 0, which looks the same as a real 0.
	 */
	private int flowId;
	private String flowInstanceId;
	private int procType;
	private int actId;
	private int actType;
	private int flowActId;
	private String name;
	/**
	 * State is a raw int with no range check.
	 */
	private int taskState;
	private String taskDesc;
	private String objId;
	private String objName;
	private String objSchemaName;
	private int objType;
	private String extSysId;
	private String extendInfo;
	private String notiryUrl;
	/**
	 * The getter returns the stored Date itself, so a caller that mutates it changes this
	 * command's value.
	 */
	private Date startTime;
	/**
	 * Null until set; the list is stored and returned as given, so callers share it. FlowVariable
	 * here is the melletec.jwfm type.
	 */
	private List<FlowVariable> flowVarLst;

	public String getTaskId()
	{
		return taskId;
	}

	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}

	public int getFlowId()
	{
		return flowId;
	}

	public void setFlowId(int flowId)
	{
		this.flowId = flowId;
	}

	public String getFlowInstanceId()
	{
		return flowInstanceId;
	}

	public void setFlowInstanceId(String flowInstanceId)
	{
		this.flowInstanceId = flowInstanceId;
	}

	public int getProcType()
	{
		return procType;
	}

	public void setProcType(int procType)
	{
		this.procType = procType;
	}

	public int getActId()
	{
		return actId;
	}

	public void setActId(int actId)
	{
		this.actId = actId;
	}

	public int getActType()
	{
		return actType;
	}

	public void setActType(int actType)
	{
		this.actType = actType;
	}

	public int getFlowActId()
	{
		return flowActId;
	}

	public void setFlowActId(int flowActId)
	{
		this.flowActId = flowActId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getTaskState()
	{
		return taskState;
	}

	public void setTaskState(int taskState)
	{
		this.taskState = taskState;
	}

	public String getTaskDesc()
	{
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc)
	{
		this.taskDesc = taskDesc;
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

	public String getObjSchemaName()
	{
		return objSchemaName;
	}

	public void setObjSchemaName(String objSchemaName)
	{
		this.objSchemaName = objSchemaName;
	}

	public int getObjType()
	{
		return objType;
	}

	public void setObjType(int objType)
	{
		this.objType = objType;
	}

	public String getExtSysId()
	{
		return extSysId;
	}

	public void setExtSysId(String extSysId)
	{
		this.extSysId = extSysId;
	}

	public String getExtendInfo()
	{
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo)
	{
		this.extendInfo = extendInfo;
	}

	public String getNotiryUrl()
	{
		return notiryUrl;
	}

	public void setNotiryUrl(String notiryUrl)
	{
		this.notiryUrl = notiryUrl;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public List<FlowVariable> getFlowVarLst()
	{
		return flowVarLst;
	}

	public void setFlowVarLst(List<FlowVariable> flowVarLst)
	{
		this.flowVarLst = flowVarLst;
	}
}
