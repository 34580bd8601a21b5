/*
 * Carries the state of one task: its id, numeric state, state description, progress string and
 * start time, and reports the TASK_STATE type code. JAXB binds it field by field under the
 * taskState root, so element names follow the private field names. Progress and start time are
 * kept as plain strings with no parsing or range check.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 任务状态对象
 */
@XmlRootElement(name = "taskState")
@XmlAccessorType(XmlAccessType.FIELD)
public class TaskState implements IFlowObject {

	@Override
	public byte getObjectType() {
		return FlowObjectTypes.TASK_STATE;
	}

    private String taskId;
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

    private int taskState;
	public int getTaskState() {
		return taskState;
	}

	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}

    private String stateDesc;
	public String getStateDesc() {
		return stateDesc;
	}

	public void setStateDesc(String stateDesc) {
		this.stateDesc = stateDesc;
	}

    private String taskPercent;
	public String getTaskPercent() {
		return taskPercent;
	}

	public void setTaskPercent(String taskPercent) {
		this.taskPercent = taskPercent;
	}

	private String startTime;
	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
}
