/*
 * Reports one task's outcome from an automation system: state, progress percent, description,
 * external system id, result text, extend info and start time. Nothing is validated; each getter
 * returns what its setter stored.
 */
package melletec.jwfm.command;

import java.util.Date;

/**
 * 自动化系统任务结果命令
 * <p>Title: FmsTaskResult</p>
 * <p>Description:</p>
 */
public class FmsTaskResult extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_TASK_RESULT;
	}

	private String taskId;
	/**
	 * Raw int state code, 0 until set.
	 */
	private int taskState;
	/**
	 * Plain int; no 0 to 100 range is enforced.
	 */
	private int taskPercent;
	private String taskDesc;
	private String extSysId;
	private String resultInfo;
	private String extendInfo;
	/**
	 * The stored Date is returned as is, so a caller that mutates it changes this command's value.
	 */
	private Date startTime;

	public String getTaskId()
	{
		return taskId;
	}

	public void setTaskId(String taskId)
	{
		this.taskId = taskId;
	}

	public int getTaskState()
	{
		return taskState;
	}

	public void setTaskState(int taskState)
	{
		this.taskState = taskState;
	}

	public int getTaskPercent()
	{
		return taskPercent;
	}

	public void setTaskPercent(int taskPercent)
	{
		this.taskPercent = taskPercent;
	}

	public String getTaskDesc()
	{
		return taskDesc;
	}

	public void setTaskDesc(String taskDesc)
	{
		this.taskDesc = taskDesc;
	}

	public String getExtSysId()
	{
		return extSysId;
	}

	public void setExtSysId(String extSysId)
	{
		this.extSysId = extSysId;
	}

	public String getResultInfo()
	{
		return resultInfo;
	}

	public void setResultInfo(String resultInfo)
	{
		this.resultInfo = resultInfo;
	}

	public String getExtendInfo()
	{
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo)
	{
		this.extendInfo = extendInfo;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}
}
