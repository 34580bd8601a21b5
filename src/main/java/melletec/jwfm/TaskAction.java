/*
 * Carries one task operation from the HTTP layer to the workflow engine; FlowServer fills it from
 * an FmsTaskAction and passes the same object to one or two engine calls.
 */
package melletec.jwfm;

/**
 * 任务操作，用于统一扩展任务操作
 *
 */
public class TaskAction {

	private String			taskId;
	/**
	 * FlowServer never sets this, so on that path it holds the int default 0.
	 */
	private int				taskState;
	/**
	 * Matched against the TaskActionTypes constants in FlowServer's switch; other values are
	 * rejected there.
	 */
	private int				actionType;
	private String			actionUser;
	private String			actionUserId;
	private String			actionDesc;
	/**
	 * Copied from the command; FlowServer itself does not read it.
	 */
	private String			nextTaskId;
	private String			extendInfo;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public int getTaskState() {
		return taskState;
	}

	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getActionUser() {
		return actionUser;
	}

	public void setActionUser(String actionUser) {
		this.actionUser = actionUser;
	}

	public String getActionUserId() {
		return actionUserId;
	}

	public void setActionUserId(String actionUserId) {
		this.actionUserId = actionUserId;
	}

	public String getActionDesc() {
		return actionDesc;
	}

	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	public String getNextTaskId() {
		return nextTaskId;
	}

	public void setNextTaskId(String nextTaskId) {
		this.nextTaskId = nextTaskId;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}
}
