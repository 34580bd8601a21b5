/*
 * Default ICommand: FMS_ACK type, and false for both task-action and ack checks.
 */
package melletec.jwfm.command;

/**
 * 命令基类
 */
public class BaseCommand implements ICommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_ACK;
	}

	public boolean isTaskAction()
	{
		return false;
	}

	public boolean isAck()
	{
		return false;
	}
}
