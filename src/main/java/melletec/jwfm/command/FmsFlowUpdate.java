/*
 * Command asking for an existing flow's source object id and name to be changed; FlowServer sends
 * its flowId to the engine as the flow instance id.
 */
package melletec.jwfm.command;

/**
 * FMS流程更新命令
 * <p>Title: FmsFlowUpdate</p>
 * <p>Description:</p>
 */
public class FmsFlowUpdate extends BaseCommand
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_FLOW_UPDATE;
	}

	private String flowId;
	private String objId;
	private String objName;

	public String getFlowId()
	{
		return flowId;
	}

	public void setFlowId(String flowId)
	{
		this.flowId = flowId;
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
}
