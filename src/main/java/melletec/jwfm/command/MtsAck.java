/*
 * The MTS counterpart of FmsAck, with the same state code and text, reported as MTS_ACK; isAck
 * returns true, and stateCode starts at 0.
 */
package melletec.jwfm.command;

/**
 * MTS返回信息
 * <p>Title: MtsAck</p>
 * <p>Description:</p>
 */
public class MtsAck extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.MTS_ACK;
	}

	private int stateCode = 0;
	private String stateDesc;

	public int getStateCode()
	{
		return stateCode;
	}

	public boolean isAck()
	{
		return true;
	}

	public void setStateCode(int val)
	{
		stateCode = val;
	}

	public String getStateDesc()
	{
		return stateDesc;
	}

	public void setStateDesc(String val)
	{
		stateDesc = val;
	}
}
