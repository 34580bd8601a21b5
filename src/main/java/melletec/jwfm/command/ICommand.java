/*
 * Contract for every command: a byte type code and two role flags.
 */
package melletec.jwfm.command;

/**
 * 命令接口
 */
public interface ICommand
{
	public byte getCommandType();

	public boolean isTaskAction();

	public boolean isAck();
}
