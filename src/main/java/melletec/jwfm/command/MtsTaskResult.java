/*
 * A result report for one task, sent as MTS_TASK_RESULT: the task id and its MtsHeader, a numeric
 * state with its text, a completion percent, a task type and free-form result info.
 */
package melletec.jwfm.command;

/**
 * 任务结果类
 * <p>Title: MtsTaskResult</p>
 * <p>Description:</p>
 */
public class MtsTaskResult extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.MTS_TASK_RESULT;
	}

	private String stateDesc;
	private String resultInfo;
	private int taskState;
	/**
	 * No range is enforced; setTaskPercent stores any int, including values below 0 or above 100.
	 */
	private int taskPercent;
	private int taskType;
	/**
	 * Held by reference, so one MtsHeader object can be shared with other commands, and changes to
	 * it show in each of them.
	 */
	private MtsHeader header;
	private String taskId;

	public String getTaskId()
	{
		return taskId;
	}

	public void setTaskId(String val)
	{
		taskId = val;
	}

	public MtsHeader getHeader()
	{
		return header;
	}

	public void setHeader(MtsHeader header)
	{
		this.header = header;
	}

	public int getTaskState()
	{
		return taskState;
	}

	public String getStateDesc()
	{
		return stateDesc;
	}

	public int getTaskPercent()
	{
		return taskPercent;
	}

	public String getResultInfo()
	{
		return resultInfo;
	}

	public void setResultInfo(String resultInfo)
	{
		this.resultInfo = resultInfo;
	}

	public int getTaskType()
	{
		return taskType;
	}

	public void setTaskType(int taskType)
	{
		this.taskType = taskType;
	}

	public void setStateDesc(String stateDesc)
	{
		this.stateDesc = stateDesc;
	}

	public void setTaskState(int taskState)
	{
		this.taskState = taskState;
	}

	public void setTaskPercent(int taskPercent)
	{
		this.taskPercent = taskPercent;
	}
}
