/*
 * Carries a change to a process under FMS_PROCESS_ACTION: the process id, state and type, plus the
 * id and name of the user making the change.
 */
package melletec.jwfm.command;

/**
 * FMS进程动作
 * <p>Title: FmsProcessAction</p>
 * <p>Description:</p>
 */
public class FmsProcessAction extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_PROCESS_ACTION;
	}

	private int procId;
	private int procState;
	private int procType;
	/**
	 * Unlike the string user ids in FmsFlowAction and FmsFlowNew, this user id is an int and
	 * defaults to 0.
	 */
	private int alterUserId;
	private String alterUserName;

	public int getProcId()
	{
		return procId;
	}

	public void setProcId(int procId)
	{
		this.procId = procId;
	}

	public int getProcState()
	{
		return procState;
	}

	public void setProcState(int procState)
	{
		this.procState = procState;
	}

	public int getProcType()
	{
		return procType;
	}

	public void setProcType(int procType)
	{
		this.procType = procType;
	}

	public int getAlterUserId()
	{
		return alterUserId;
	}

	public void setAlterUserId(int alterUserId)
	{
		this.alterUserId = alterUserId;
	}

	public String getAlterUserName()
	{
		return alterUserName;
	}

	public void setAlterUserName(String alterUserName)
	{
		this.alterUserName = alterUserName;
	}
}
