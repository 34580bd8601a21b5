/*
 * Four string identifiers for manager, actor, worker and message, used as the header of MtsCmd and
 * MtsTaskResult; it is not itself a command and has no type code.
 */
package melletec.jwfm.command;

/**
 * MTS信息头
 * <p>Title: MtsHeader</p>
 * <p>Description:</p>
 */
public class MtsHeader
{
	private String managerID;
	private String actorID;
	private String workerID;
	private String messageID;

	public String getManagerID()
	{
		return managerID;
	}

	public void setManagerID(String managerID)
	{
		this.managerID = managerID;
	}

	public String getActorID()
	{
		return actorID;
	}

	public void setActorID(String actorID)
	{
		this.actorID = actorID;
	}

	public String getWorkerID()
	{
		return workerID;
	}

	public void setWorkerID(String workerID)
	{
		this.workerID = workerID;
	}

	public String getMessageID()
	{
		return messageID;
	}

	public void setMessageID(String messageID)
	{
		this.messageID = messageID;
	}

}
