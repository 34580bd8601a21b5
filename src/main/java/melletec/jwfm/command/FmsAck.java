/*
 * An FMS acknowledgement carrying a numeric state code and its text; FmsAckMarshaller serializes
 * it, and isAck returns true to mark it as a reply.
 */
package melletec.jwfm.command;

/**
 * FMS返回信息
 * <p>Title: FmsAck</p>
 * <p>Description:</p>
 */
public class FmsAck extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_ACK;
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
