/*
 * Declares the operations a workflow engine offers over stored process definitions. These cover
 * creating a flow instance from a process definition, and starting, stopping and pausing it. They
 * also cover reading and writing instance variables, moving single tasks through their states,
 * recording progress and assigning tasks. Listeners set through the two setters receive state
 * changes of tasks and of instances. Almost every operation can throw a checked Exception, so
 * callers must handle failures of the data layer.
 */
package melletec.jwfm.workflow;

import java.util.List;

import melletec.jwfm.FlowAction;
import melletec.jwfm.FlowInstance;
import melletec.jwfm.FlowTask;
import melletec.jwfm.FlowVariable;
import melletec.jwfm.IProcStateListener;
import melletec.jwfm.ITaskStateListener;
import melletec.jwfm.TaskAction;
import melletec.jwfm.TaskAssign;

public interface IWorkflow {
	public void setTaskStateListener(ITaskStateListener stateListener);

	public void setProcStateListener(IProcStateListener procStateListener);

	/**
	 * In StateWorkflow this returns a freshly generated random UUID string. That string becomes
	 * the instance id used by the other calls taking a procExecId or flowInstanceId.
	 */
	public String createFlowInstance(FlowInstance flowInstance) throws Exception;

	public void startFlowInstance(FlowAction flowAction, boolean noDelay) throws Exception;

	public void stopFlowInstance(FlowAction flowAction) throws Exception;

	public void pauseFlowInstance(FlowAction flowAction) throws Exception;

	public int updateFlowInstance(FlowInstance flowInstance) throws Exception;

	public FlowInstance getFlowInstance(String procExecId) throws Exception;

	public FlowTask getTask(String taskId) throws Exception;

	public List<FlowVariable> getFlowVariableList(String procExecId) throws Exception;

	public String getVariableValue(String procExecId, String varName) throws Exception;

	public void setVariableValue(String procExecId, String varName, String varValue) throws Exception;

	public String getTaskParam(String taskId) throws Exception;

	public FlowTask commitTask(TaskAction taskAction) throws Exception;

	public FlowTask finishTask(TaskAction taskAction) throws Exception;

	public FlowTask resetTask(TaskAction taskAction) throws Exception;

	public FlowTask errorTask(TaskAction taskAction) throws Exception;

	public FlowTask pauseTask(TaskAction taskAction) throws Exception;

	public FlowTask startTask(TaskAction taskAction) throws Exception;

	public FlowTask pushBackTask(TaskAction taskAction) throws Exception;

	public FlowTask executeTask(String taskId, String executeNote, int extSysId, String extTaskId) throws Exception;

	public void updateTaskPercent(String taskId, int percent, String extendInfo) throws Exception;

	public void updateTaskStartTime(String taskId, String startTime) throws Exception;

	public void taskAssign(String taskId, List<TaskAssign> taskAssignList) throws Exception;

}
