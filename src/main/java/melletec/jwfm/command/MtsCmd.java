/*
 * A custom MTS command that pairs an MtsHeader with a command-type string and its info text,
 * reported as MTS_CMD.
 */
package melletec.jwfm.command;

/**
 * MTS自定义命令
 * <p>Title: MtsCmd</p>
 * <p>Description:</p>
 */
public class MtsCmd extends BaseCommand implements ICommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.MTS_CMD;
	}

	private MtsHeader header;
	/**
	 * A free-form string, separate from the byte code that getCommandType returns.
	 */
	private String cmdType;
	private String cmdInfo;

	public MtsHeader getHeader()
	{
		return header;
	}

	public void setHeader(MtsHeader header)
	{
		this.header = header;
	}

	public String getCmdType()
	{
		return cmdType;
	}

	public void setCmdType(String cmdType)
	{
		this.cmdType = cmdType;
	}

	public String getCmdInfo()
	{
		return cmdInfo;
	}

	public void setCmdInfo(String cmdInfo)
	{
		this.cmdInfo = cmdInfo;
	}

}
