/*
 * Database-backed core of a workflow engine: flow instances, tasks and variables are WFM_ table
 * rows reached through the shared wfmExecute executor, and subclasses supply creation, start and
 * node navigation. Instance operations (start, pause, stop) select the affected task rows and
 * drive each one through the task methods. Those methods check the current state, write the new
 * one and notify a listener if one is set. Commit, force-end and push-back first append an audit
 * row through logTask, and stopping ends with logFlowInstance, which archives the live rows and
 * then deletes them. Variables go through one cached list, and taskOperation strings can assign
 * them or call external services.
 */
package melletec.jwfm.workflow;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import melletec.jwfm.FlowAction;
import melletec.jwfm.FlowInstance;
import melletec.jwfm.FlowInstanceStatus;
import melletec.jwfm.FlowNodeTypes;
import melletec.jwfm.FlowObjectFactory;
import melletec.jwfm.FlowTask;
import melletec.jwfm.FlowVariable;
import melletec.jwfm.IProcStateListener;
import melletec.jwfm.ITaskStateListener;
import melletec.jwfm.NextStatus;
import melletec.jwfm.TaskAction;
import melletec.jwfm.TaskAssign;
import melletec.jwfm.TaskStatus;
import melletec.jwfm.command.FmsTaskRequest;
import melletec.jwfm.taskassign.TaskAssignHelper;
import melletec.net.HttpRequestProxy;
import melletec.net.WebServiceProxy;
import melletec.sqlclient.DataMap;
import melletec.sqlclient.DbCommand;
import melletec.sqlclient.DbCommandType;
import melletec.sqlclient.ISqlExecutor;
import melletec.sqlclient.SqlCondition;
import melletec.sqlclient.SqlLogicType;
import melletec.sqlclient.SqlParamType;
import melletec.sqlclient.SqlRelationType;
import melletec.sqlclient.SqlValue;
import melletec.util.StringUtil;
import melletec.util.XmlUtil;

/**
 * 工作流引擎
 * 
 */
public abstract class Workflow
{
	/**
	 * 执行器
	 */
	protected ISqlExecutor	wfmExecute;
	/**
	 * 任务状态监听
	 */
	protected ITaskStateListener taskStateListener;
	/**
	 * 流程实例状态监听
	 */
	protected IProcStateListener procStateListener;
	/**
	 * 工作流变量
	 */
	protected List<FlowVariable> flowVariable	= null;

	/**
	 * 部分常用字段，任务详细信息(有效任务)
	 */
	protected final static String	TASK_RESULT_FIELD = "T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,T.TASK_STATE,T.TASK_ID,T.EXT_TASKID,T.TASK_PERCENT,T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,PE.OBJ_TYPE,PE.NOTIFY_URL,P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION";
	/**
	 * 任务表
	 */
	protected final static String	TASK_TABLE	= "WFM_TASKEXEC T left join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID inner join WFM_ACTIVITY A on A.ACT_ID=T.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID";
	
	/**
	 * 设置任务状态监听
	 * @param taskStateListener 任务状态监听
	 */
	public void setTaskStateListener(ITaskStateListener taskStateListener)
	{
		// Optional. When null, task state changes are still written to the database, but the task
		// objects returned by the task methods keep the state they had before the change.
		this.taskStateListener = taskStateListener;
	}
	
	/**
	 * 设置流程实例状态监听
	 * @param procStateListener 流程实例状态监听
	 */
	public void setProcStateListener(IProcStateListener procStateListener)
	{
		// Optional. When set, the instance-level changes made here (resume, waiting, pause, finish
		// or force-end) are reported with a FlowInstance whose state field has been updated to
		// match.
		this.procStateListener = procStateListener;
	}
	
	/**
	 * 初始流程实例
	 * @param flowInstance 流程实例
	 * @return 流程实例ID
	 * @throws Exception 异常
	 */
	public abstract String createFlowInstance(FlowInstance flowInstance) throws Exception;
	
	/**
	 * 启动流程实例
	 * @param flowAction 流程操作
	 * @param noDelay 是否立刻启动
	 * @throws Exception 异常
	 */
	public void startFlowInstance(FlowAction flowAction, boolean noDelay) throws Exception
	{
		// The instance is read fresh so the branches below act on the stored state, and an unknown
		// id fails before anything is written.
		FlowInstance flowInstance = getFlowInstance(flowAction.getFlowInstanceId());
		if(flowInstance == null)
			throw new Exception("无效的流程");
		// Only PAUSE and PENDING instances are acted on, and any other state returns without
		// changes. A paused instance is resumed by restarting every paused task and then setting
		// the instance row back to RUNNING.
		if(flowInstance.getFlowState() == FlowInstanceStatus.PAUSE)
		{
			// 更新所有暂停的任务
			List<String> taskIds = wfmExecute.load(wfmExecute.getSqlParser().formatCommand("SELECT TASK_ID FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s AND TASK_STATE=%s", new SqlValue[] { new SqlValue(flowAction.getFlowInstanceId(), SqlParamType.String), new SqlValue(TaskStatus.PAUSE, SqlParamType.Numeric) }), true);
			// When the action carries no user, the instance creator is recorded as the user who
			// resumed the tasks.
			String executor = StringUtil.isNullOrEmpty(flowAction.getActionUser()) ? flowInstance.getCreateUser() : flowAction.getActionUser();
			String executorId = StringUtil.isNullOrEmpty(flowAction.getActionUserId()) ? flowInstance.getCreateUserId() : flowAction.getActionUserId();
			
			// One TaskAction is reused for every task, and only the task id changes on each pass
			// through the loop.
			TaskAction taskAction = new TaskAction();
			taskAction.setTaskState(TaskStatus.WAITING);
			taskAction.setActionUser(executor);
			taskAction.setActionUserId(executorId);
			for(String taskId : taskIds)
			{
				taskAction.setTaskId(taskId);
				// startTask rereads the task and throws unless it is still PAUSE. An exception
				// here stops the loop, leaving earlier tasks already set to WAITING while the
				// instance row still says PAUSE.
				startTask(taskAction);
			}
			
			DbCommand dbCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
			dbCommand.setTableName("WFM_PROCEXEC");
			// The instance state is written only after all tasks have been restarted, and
			// STATE_DESC takes the action's description.
			dbCommand.addField("PROC_STATE", FlowInstanceStatus.RUNNING);
			dbCommand.addField("STATE_DESC", flowAction.getActionDesc());
			dbCommand.setFilter(new SqlCondition[] { new SqlCondition("PROCEXEC_ID", flowAction.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });
			wfmExecute.executeNonQuery(dbCommand);
			
			// Without a listener the local object keeps PAUSE; it is not returned, so nothing else
			// sees it.
			if(procStateListener != null)
			{
				flowInstance.setFlowState(FlowInstanceStatus.RUNNING);
				procStateListener.onProcStateChanged(flowInstance);
			}
		}
		else if(flowInstance.getFlowState() == FlowInstanceStatus.PENDING)
		{
			// With noDelay the instance goes straight to the subclass's startFlow. Otherwise the
			// row is only marked WAITING and nothing else is started here.
			if(noDelay)
				startFlow(flowInstance);
			else
			{
				// 修改流程实例
				DbCommand dbCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
				dbCommand.setTableName("WFM_PROCEXEC");
				dbCommand.addField("PROC_STATE", FlowInstanceStatus.WAITING);
				dbCommand.setFilter(new SqlCondition[] { new SqlCondition("PROCEXEC_ID", flowAction.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });
				wfmExecute.executeNonQuery(dbCommand);
				
				if(procStateListener != null)
				{
					flowInstance.setFlowState(FlowInstanceStatus.WAITING);
					procStateListener.onProcStateChanged(flowInstance);
				}
			}
		}
	}
	
	/**
	 * 启动流程实例
	 * @param flowInstance 流程实例
	 * @throws Exception 异常
	 */
	public abstract void startFlow(FlowInstance flowInstance) throws Exception;
	
	/**
	 * 停止流程实例
	 * @param flowAction 流程操作
	 * @throws Exception 异常
	 */
	public void stopFlowInstance(FlowAction flowAction) throws Exception
	{
		// Stopping has no state precondition: any existing instance, including a paused or pending
		// one, is force-ended and archived.
		FlowInstance flowInstance = getFlowInstance(flowAction.getFlowInstanceId());
		if(flowInstance == null)
			throw new Exception("无效的流程");
		
		// 更新所有可结束的任务
		List<DataMap> taskIds = wfmExecute.load(DataMap.class, "SELECT TASK_ID FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s AND TASK_STATE in (%s,%s,%s,%s,%s)", new SqlValue[] { new SqlValue(flowAction.getFlowInstanceId(), SqlParamType.String), new SqlValue(TaskStatus.WAITING, SqlParamType.Numeric), new SqlValue(TaskStatus.RUNNING, SqlParamType.Numeric), new SqlValue(TaskStatus.RETURNED, SqlParamType.Numeric), new SqlValue(TaskStatus.PAUSE, SqlParamType.Numeric), new SqlValue(TaskStatus.ERROR, SqlParamType.Numeric) });
		// Each task still in WAITING, RUNNING, RETURNED, PAUSE or ERROR is force-ended through
		// finishTask, which also writes its WFM_TASKOVER audit row. Tasks in other states are
		// archived as they are.
		TaskAction taskAction = new TaskAction();
		taskAction.setTaskState(TaskStatus.FORCEEND);
		taskAction.setActionUser(flowAction.getActionUser());
		taskAction.setActionUserId(flowAction.getActionUserId());
		taskAction.setActionDesc(flowAction.getActionDesc());
		for(DataMap taskInfo : taskIds)
		{
			taskAction.setTaskId(taskInfo.get("TASK_ID"));
			finishTask(taskAction);
		}
		// This must run after the loop, because logFlowInstance copies the task rows to the log
		// table and deletes them. Passing true records the instance as FORCEEND.
		logFlowInstance(flowAction.getFlowInstanceId(), true);
	}
	
	/**
	 * 暂停流程实例
	 * @param flowAction 流程操作
	 * @throws Exception 异常
	 */
	public void pauseFlowInstance(FlowAction flowAction) throws Exception
	{
		FlowInstance flowInstance = getFlowInstance(flowAction.getFlowInstanceId());
		if(flowInstance == null)
			throw new Exception("无效的流程");
		// Only a RUNNING instance is paused; for any other state the call returns silently without
		// error.
		if(flowInstance.getFlowState() != FlowInstanceStatus.RUNNING)
			return;
		
		// 更新所有创建/执行中的任务
		List<DataMap> taskIds = wfmExecute.load(DataMap.class, "SELECT TASK_ID FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s AND (TASK_STATE=%s OR TASK_STATE=%s OR TASK_STATE=%s)", new SqlValue[] { new SqlValue(flowAction.getFlowInstanceId(), SqlParamType.String), new SqlValue(TaskStatus.WAITING, SqlParamType.Numeric), new SqlValue(TaskStatus.RUNNING, SqlParamType.Numeric), new SqlValue(TaskStatus.RETURNED, SqlParamType.Numeric) });
		// WAITING, RUNNING and RETURNED tasks become PAUSE. ERROR tasks are not selected and keep
		// their state, and startFlowInstance later resumes only PAUSE tasks.
		TaskAction taskAction = new TaskAction();
		taskAction.setTaskState(TaskStatus.PAUSE);
		taskAction.setActionUser(flowAction.getActionUser());
		taskAction.setActionUserId(flowAction.getActionUserId());
		for(DataMap taskInfo : taskIds)
		{
			taskAction.setTaskId(taskInfo.get("TASK_ID"));
			pauseTask(taskAction);
		}
		// Uses the plain SQL form rather than DbCommand, and no STATE_DESC is stored when pausing.
		wfmExecute.executeNonQuery("UPDATE WFM_PROCEXEC SET PROC_STATE=%s WHERE PROCEXEC_ID=%s", new SqlValue[] { new SqlValue(FlowInstanceStatus.PAUSE), new SqlValue(flowAction.getFlowInstanceId()) });
		
		if(procStateListener != null)
		{
			flowInstance.setFlowState(FlowInstanceStatus.PAUSE);
			procStateListener.onProcStateChanged(flowInstance);
		}
	}
	
	/**
	 * 修改流程实例
	 * @param flowInstance 流程实例
	 * @return 影响行数
	 * @throws Exception 异常
	 */
	public int updateFlowInstance(FlowInstance flowInstance) throws Exception
	{
		// The same filter object is shared by the task update and the instance update, and both
		// match on the instance id.
		SqlCondition andCondition = new SqlCondition("PROCEXEC_ID", flowInstance.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String);
		
		DbCommand dbCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
		dbCommand.setTableName("WFM_PROCEXEC");
		// Writing the key onto itself keeps the field list non-empty even when neither OBJ_ID nor
		// OBJ_NAME is supplied.
		dbCommand.addField("PROCEXEC_ID", flowInstance.getFlowInstanceId());
		// A new object id is written to the instance's live task rows first, so those rows carry
		// the same OBJ_ID as the instance row. Null or empty values leave both tables unchanged.
		if(!StringUtil.isNullOrEmpty(flowInstance.getObjId()))
		{
			DbCommand subCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
			subCommand.setTableName("WFM_TASKEXEC");
			subCommand.addField("OBJ_ID", flowInstance.getObjId());
			subCommand.setFilter(new SqlCondition[] { andCondition });
			wfmExecute.executeNonQuery(subCommand);
			
			dbCommand.addField("OBJ_ID", flowInstance.getObjId());
		}
		if(!StringUtil.isNullOrEmpty(flowInstance.getObjName()))
		{
			dbCommand.addField("OBJ_NAME", flowInstance.getObjName());
		}
		dbCommand.setFilter(new SqlCondition[] { andCondition });
		
		// The returned count covers only the WFM_PROCEXEC update, not the task rows changed above;
		// 0 means no instance has this id.
		return wfmExecute.executeNonQuery(dbCommand);
	}
	
	/**
	 * 取得流程实例
	 * @param flowInstanceId 流程实例ID
	 * @return 流程实例对象
	 * @throws Exception 异常
	 */
	public FlowInstance getFlowInstance(String flowInstanceId) throws Exception
	{
		// Reads only the live WFM_PROCEXEC table, so an instance already archived by
		// logFlowInstance is no longer found. Callers here treat a null result as an invalid
		// instance.
		return wfmExecute.find(FlowInstance.class, "SELECT PROCEXEC_ID,PROC_ID,PROC_TYPE,OBJ_ID,OBJ_TYPE,OBJ_NAME,START_USER,START_USERID,PROC_STATE,STATE_DESC,START_TIME,PARENT_TASKID,NOTIFY_URL FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", new SqlValue[] { new SqlValue(flowInstanceId) });
	}
	
	/**
	 * 取得任务
	 * @param taskId 任务ID
	 * @return 任务对象
	 * @throws Exception 异常
	 */
	public FlowTask getTask(String taskId) throws Exception
	{
		// The task is joined with its process activity, activity definition and owning instance.
		// The LEFT join keeps a task whose PROCACT row is missing, with its P columns coming back
		// null. The INNER joins drop a task whose activity or instance row is missing, and callers
		// then see null.
		String command = wfmExecute.getSqlParser().getSelectCommandString(TASK_TABLE, TASK_RESULT_FIELD, null, new SqlCondition[] { new SqlCondition("T.TASK_ID", taskId, SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });
		// The task id travels inside the condition built above, so an empty parameter array is
		// passed.
		return wfmExecute.find(FlowTask.class, command, new SqlValue[0]);
	}
	
	/**
	 * 取得流程实例变量列表
	 * @param flowInstanceId 流程实例ID
	 * @return 流程实例变量列表
	 * @throws Exception 异常
	 */
	public List<FlowVariable> getFlowVariableList(String flowInstanceId) throws Exception
	{
		// Returns the cached list object itself, so the caller also sees value changes made later
		// by setVariableValue for the same instance.
		loadWorkflowVariable(flowInstanceId);
		return flowVariable;
	}
	
	/**
	 * 取得流程实例变量值
	 * @param flowInstanceId 流程实例ID
	 * @param variableName 变量名称
	 * @return 变量值
	 * @throws Exception 异常
	 */
	public String getVariableValue(String flowInstanceId, String variableName) throws Exception
	{
		// Names are trimmed before matching but compared case-sensitively, including any @ prefix.
		// The first match wins, and null is returned when no variable matches.
		loadWorkflowVariable(flowInstanceId);
		variableName = variableName.trim();
		
		for(FlowVariable variable : flowVariable)
		{
			if(variableName.equals(variable.getVariableName()))
			{
				return variable.getVariableValue();
			}
		}
		return null;
	}
	
	/**
	 * 设置流程实例变量值
	 * @param flowInstanceId 流程实例ID
	 * @param variableName 变量名称
	 * @param variableValue 变量值
	 * @throws Exception 异常
	 */
	public void setVariableValue(String flowInstanceId, String variableName, String variableValue) throws Exception
	{
		// Only variables that already exist are updated, both in the cache and in WFM_VAREXEC. An
		// unknown name changes nothing and raises no error.
		loadWorkflowVariable(flowInstanceId);
		variableName = variableName.trim();
		
		for(FlowVariable variable : flowVariable)
		{
			if(variableName.equals(variable.getVariableName()))
			{
				variable.setVariableValue(variableValue);
				// The row update runs once for each matching cache entry, and the stored name must
				// equal the trimmed name exactly.
				wfmExecute.executeNonQuery("UPDATE WFM_VAREXEC SET VAR_VALUE=%s WHERE VAR_NAME=%s AND PROCEXEC_ID=%s", new SqlValue[] { new SqlValue(variableValue), new SqlValue(variableName), new SqlValue(flowInstanceId) });
			}
		}
	}
	
	/**
	 * 取得任务参数
	 * @param taskId 任务id
	 * @return 任务参数
	 * @throws Exception 异常
	 */
	public String getTaskParam(String taskId) throws Exception
	{
		// Resolves the task's process activity through a subquery and returns the first column of
		// the first row, or null when the task or its activity is not found.
		String[] actItem = wfmExecute.find("SELECT ACT_PARAM FROM WFM_PROCACT WHERE PROCACT_ID IN (SELECT PROCACT_ID FROM WFM_TASKEXEC WHERE TASK_ID=%s)", new SqlValue[] { new SqlValue(taskId) });
		if(actItem != null)
			return actItem[0];
		else
			return null;
	}
	
	/**
	 * 提交任务
	 * @param taskAction 任务修改
	 * @return 修改后的任务对象
	 * @throws Exception 异常
	 */
	public FlowTask commitTask(TaskAction taskAction) throws Exception
	{
		// The action's state is set before logging so that logTask records FINISHED as OVER_STATE,
		// overriding whatever state the caller put in the action.
		taskAction.setTaskState(TaskStatus.FINISHED);
		
		FlowTask currentTask = getTask(taskAction.getTaskId());
		// A commit is allowed from WAITING, RUNNING, RETURNED, ERROR or PAUSE. A missing task and
		// any other state both throw before any row is written.
		if((currentTask == null) || !(currentTask.getTaskState() == TaskStatus.WAITING || currentTask.getTaskState() == TaskStatus.RUNNING || currentTask.getTaskState() == TaskStatus.RETURNED || currentTask.getTaskState() == TaskStatus.ERROR || currentTask.getTaskState() == TaskStatus.PAUSE))
			throw new Exception((currentTask == null) ? "无法获取任务" : "当前任务状态" + currentTask.getTaskState() + "无法提交");
		// The audit row is written before the update, so its OLD_STATE is the state read above.
		logTask(currentTask, taskAction);
		
		String sql = "UPDATE WFM_TASKEXEC SET TASK_STATE=%s,EXECUTE_USER=%s,EXECUTE_USERID=%s,TASK_DESC=%s,END_TIME=%s,NEXT_STATE=%s,NEXT_TASKID=%s,TASK_PERCENT=%s WHERE TASK_ID=%s";
		// Besides setting FINISHED, the update stamps END_TIME with the current time, sets
		// NEXT_STATE to WAITING, stores the action's next task id and forces TASK_PERCENT to 100.
		// The description is cut to 450 characters by StringUtil.left, so a 500-character note
		// keeps only its first 450.
		wfmExecute.executeNonQuery(sql, new SqlValue[] { new SqlValue(TaskStatus.FINISHED), new SqlValue(taskAction.getActionUser()), new SqlValue(taskAction.getActionUserId()), new SqlValue(StringUtil.left(taskAction.getActionDesc(), 450)), new SqlValue(new Date()), new SqlValue(NextStatus.WAITING), new SqlValue(taskAction.getNextTaskId()), new SqlValue("100", SqlParamType.Numeric), new SqlValue(currentTask.getTaskId()) });
		
		// Only the listener path updates the object's state; without a listener the returned task
		// keeps the state it had before the commit.
		if(taskStateListener != null)
		{
			currentTask.setTaskState(TaskStatus.FINISHED);
			taskStateListener.onTaskStateChanged(currentTask);
		}
		return currentTask;
	}
	
	/**
	 * 结束任务
	 * @param taskAction 任务修改
	 * @return 修改后的任务对象
	 * @throws Exception 异常
	 */
	public FlowTask finishTask(TaskAction taskAction) throws Exception
	{
		// Follows the same steps as commitTask but with FORCEEND, and TASK_PERCENT is left
		// unchanged. stopFlowInstance uses this method for every open task.
		taskAction.setTaskState(TaskStatus.FORCEEND);
		
		FlowTask currentTask = getTask(taskAction.getTaskId());
		// The allowed states are the same as for a commit, and a missing task or any other state
		// throws before anything is logged.
		if((currentTask == null) || !(currentTask.getTaskState() == TaskStatus.WAITING || currentTask.getTaskState() == TaskStatus.RUNNING || currentTask.getTaskState() == TaskStatus.RETURNED || currentTask.getTaskState() == TaskStatus.ERROR || currentTask.getTaskState() == TaskStatus.PAUSE))
			throw new Exception((currentTask == null) ? "无法获取任务" : "当前任务状态" + currentTask.getTaskState() + "无法结束");
		logTask(currentTask, taskAction);
		
		String sql = "UPDATE WFM_TASKEXEC SET TASK_STATE=%s,EXECUTE_USER=%s,EXECUTE_USERID=%s,TASK_DESC=%s,END_TIME=%s,NEXT_STATE=%s,NEXT_TASKID=%s WHERE TASK_ID=%s";
		wfmExecute.executeNonQuery(sql, new SqlValue[] { new SqlValue(TaskStatus.FORCEEND), new SqlValue(taskAction.getActionUser()), new SqlValue(taskAction.getActionUserId()), new SqlValue(StringUtil.left(taskAction.getActionDesc(), 450)), new SqlValue(new Date()), new SqlValue(NextStatus.WAITING), new SqlValue(taskAction.getNextTaskId()), new SqlValue(currentTask.getTaskId()) });
		
		if(taskStateListener != null)
		{
			currentTask.setTaskState(TaskStatus.FORCEEND);
			taskStateListener.onTaskStateChanged(currentTask);
		}
		return currentTask;
	}
	
	/**
	 * 重置任务
	 * @param taskAction 任务修改
	 * @return 修改后的任务对象
	 * @throws Exception 异常
	 */
	public FlowTask resetTask(TaskAction taskAction) throws Exception
	{
		FlowTask currentTask = getTask(taskAction.getTaskId());
		// Only RETURNED or ERROR tasks can be reset, and a reset writes no audit row.
		if((currentTask == null) || !(currentTask.getTaskState() == TaskStatus.RETURNED || currentTask.getTaskState() == TaskStatus.ERROR))
			throw new Exception((currentTask == null) ? "无法获取任务" : "当前任务状态" + currentTask.getTaskState() + "无法重设");
		
		String sql = "UPDATE WFM_TASKEXEC SET TASK_STATE=%s,EXECUTE_USER=%s,EXECUTE_USERID=%s,TASK_DESC=%s,TASK_PERCENT=%s WHERE TASK_ID=%s";
		// The executor is cleared to empty strings, progress goes back to 0 and the task returns
		// to WAITING. END_TIME and NEXT_STATE are not touched.
		wfmExecute.executeNonQuery(sql, new SqlValue[] { new SqlValue(TaskStatus.WAITING), new SqlValue(""), new SqlValue(""), new SqlValue(StringUtil.left(taskAction.getActionDesc(), 450)), new SqlValue("0", SqlParamType.Numeric), new SqlValue(currentTask.getTaskId()) });
		
		if(taskStateListener != null)
		{
			currentTask.setTaskState(TaskStatus.WAITING);
			taskStateListener.onTaskStateChanged(currentTask);
		}
		return currentTask;
	}
	
	/**
	 * 设为错误状态任务
	 * @param taskAction 任务修改
	 * @return 修改后的任务对象
	 * @throws Exception 异常
	 */
	public FlowTask errorTask(TaskAction taskAction) throws Exception
	{
		FlowTask currentTask = getTask(taskAction.getTaskId());
		// ERROR can be set from WAITING, RUNNING or RETURNED only, so a paused task must be
		// started first.
		if((currentTask == null) || !(currentTask.getTaskState() == TaskStatus.WAITING || currentTask.getTaskState() == TaskStatus.RUNNING || currentTask.getTaskState() == TaskStatus.RETURNED))
			throw new Exception((currentTask == null) ? "无法获取任务" : "当前任务状态" + currentTask.getTaskState() + "无法设为错误");
		
		String sql = "UPDATE WFM_TASKEXEC SET TASK_STATE=%s,EXECUTE_USER=%s,EXECUTE_USERID=%s,TASK_DESC=%s WHERE TASK_ID=%s";
		wfmExecute.executeNonQuery(sql, new SqlValue[] { new SqlValue(TaskStatus.ERROR), new SqlValue(taskAction.getActionUser()), new SqlValue(taskAction.getActionUserId()), new SqlValue(StringUtil.left(taskAction.getActionDesc(), 450)), new SqlValue(currentTask.getTaskId()) });
		
		if(taskStateListener != null)
		{
			currentTask.setTaskState(TaskStatus.ERROR);
			// The description is copied onto the object only in the listener path. The listener
			// gets the full text, while the row holds at most 450 characters.
			currentTask.setTaskDesc(taskAction.getActionDesc());
			taskStateListener.onTaskStateChanged(currentTask);
		}
		return currentTask;
	}
	
	/**
	 * 暂停任务
	 * @param taskAction 任务修改
	 * @return 修改后的任务对象
	 * @throws Exception 异常
	 */
	public FlowTask pauseTask(TaskAction taskAction) throws Exception
	{
		FlowTask currentTask = getTask(taskAction.getTaskId());
		// The allowed states are the same as for errorTask; ERROR and PAUSE tasks cannot be
		// paused, and pauseFlowInstance never selects them.
		if((currentTask == null) || !(currentTask.getTaskState() == TaskStatus.WAITING || currentTask.getTaskState() == TaskStatus.RUNNING || currentTask.getTaskState() == TaskStatus.RETURNED))
			throw new Exception((currentTask == null) ? "无法获取任务" : "当前任务状态" + currentTask.getTaskState() + "无法暂停");
		
		String command = "UPDATE WFM_TASKEXEC SET TASK_STATE=%s,EXECUTE_USER=%s,EXECUTE_USERID=%s,TASK_DESC=%s WHERE TASK_ID=%s";
		wfmExecute.executeNonQuery(command, new SqlValue[] { new SqlValue(TaskStatus.PAUSE), new SqlValue(taskAction.getActionUser()), new SqlValue(taskAction.getActionUserId()), new SqlValue(StringUtil.left(taskAction.getActionDesc(), 450)), new SqlValue(currentTask.getTaskId()) });
		
		if(taskStateListener != null)
		{
			currentTask.setTaskState(TaskStatus.PAUSE);
			taskStateListener.onTaskStateChanged(currentTask);
		}
		return currentTask;
	}
	
	/**
	 * 重新开始任务
	 * @param taskAction 任务修改
	 * @return 修改后的任务对象
	 * @throws Exception 异常
	 */
	public FlowTask startTask(TaskAction taskAction) throws Exception
	{
		FlowTask currentTask = getTask(taskAction.getTaskId());
		// Only a PAUSE task can be started. It moves to WAITING with progress reset to 0, whatever
		// percentage it had reached before it was paused.
		if((currentTask == null) || currentTask.getTaskState() != TaskStatus.PAUSE)
			throw new Exception((currentTask == null) ? "无法获取任务" : "当前任务状态" + currentTask.getTaskState() + "无法开始");
		
		String command = "UPDATE WFM_TASKEXEC SET TASK_STATE=%s,EXECUTE_USER=%s,EXECUTE_USERID=%s,TASK_DESC=%s,TASK_PERCENT=%s WHERE TASK_ID=%s";
		wfmExecute.executeNonQuery(command, new SqlValue[] { new SqlValue(TaskStatus.WAITING), new SqlValue(taskAction.getActionUser()), new SqlValue(taskAction.getActionUserId()), new SqlValue(StringUtil.left(taskAction.getActionDesc(), 450)), new SqlValue("0", SqlParamType.Numeric), new SqlValue(currentTask.getTaskId()) });
		
		if(taskStateListener != null)
		{
			currentTask.setTaskState(TaskStatus.WAITING);
			taskStateListener.onTaskStateChanged(currentTask);
		}
		return currentTask;
	}
	
	/**
	 * 流程实例中是否存在已提交的人工节点任务
	 * @param procExecID 流程实例ID
	 * @return 是否存在已提交的人工节点任务
	 * @throws SQLException 异常
	 */
	protected boolean checkBackTask(String procExecID) throws SQLException
	{
		// True when at least one task of the instance has the state and activity type written as
		// literals in this query; executeScalar yields null when no row matches.
		if(wfmExecute.executeScalar("SELECT 1 FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s AND TASK_STATE=3 AND ACT_ID IN (SELECT ACT_ID FROM WFM_ACTIVITY WHERE ACT_TYPE=1)", new SqlValue[] { new SqlValue(procExecID) }) != null)
			return true;
		
		return false;
	}
	
	/**
	 * 打回任务
	 * @param taskAction 任务修改
	 * @return 修改后的任务对象
	 * @throws Exception 异常
	 */
	public FlowTask pushBackTask(TaskAction taskAction) throws Exception
	{
		// PUSHBACK is recorded as the audit row's OVER_STATE, as in commitTask.
		taskAction.setTaskState(TaskStatus.PUSHBACK);
		
		// Uses getTaskExtend, which a subclass can override; the base version runs the same query
		// as getTask.
		FlowTask currentTask = getTaskExtend(taskAction.getTaskId());
		// The allowed states are the same as for commitTask. The instance must then already
		// contain a task matching checkBackTask, anywhere in the instance and not only the task
		// before this one, or the push-back throws.
		if((currentTask == null) || !(currentTask.getTaskState() == TaskStatus.WAITING || currentTask.getTaskState() == TaskStatus.RUNNING || currentTask.getTaskState() == TaskStatus.RETURNED || currentTask.getTaskState() == TaskStatus.ERROR || currentTask.getTaskState() == TaskStatus.PAUSE))
			throw new Exception((currentTask == null) ? "无法获取任务" : "当前任务状态" + currentTask.getTaskState() + "无法打回");
		// 只能打回到已提交的人工节点
		if(!checkBackTask(currentTask.getFlowInstanceId()))
			throw new Exception("只能打回到人工节点");
		logTask(currentTask, taskAction);
		
		String sql = "UPDATE WFM_TASKEXEC SET TASK_STATE=%s,EXECUTE_USER=%s,EXECUTE_USERID=%s,TASK_DESC=%s,END_TIME=%s,NEXT_STATE=%s,NEXT_TASKID=%s,BACK_TIMES=%s WHERE TASK_ID=%s";
		// BACK_TIMES is the value read above plus one, so a task already pushed back twice stores
		// 3. Like a commit, this stamps END_TIME and sets NEXT_STATE to WAITING.
		wfmExecute.executeNonQuery(sql, new SqlValue[] { new SqlValue(TaskStatus.PUSHBACK), new SqlValue(taskAction.getActionUser()), new SqlValue(taskAction.getActionUserId()), new SqlValue(StringUtil.left(taskAction.getActionDesc(), 450)), new SqlValue(new Date()), new SqlValue(NextStatus.WAITING), new SqlValue(taskAction.getNextTaskId()), new SqlValue(currentTask.getBackTimes() + 1), new SqlValue(currentTask.getTaskId()) });
		
		if(taskStateListener != null)
		{
			currentTask.setTaskState(TaskStatus.PUSHBACK);
			taskStateListener.onTaskStateChanged(currentTask);
		}
		return currentTask;
	}
	
	/**
	 * 执行任务
	 * @param taskId 任务ID
	 * @param executeNote 执行说明
	 * @param extSysId 外部流程类型
	 * @param extTaskId 外部流程ID
	 * @return 任务对象
	 * @throws Exception 异常
	 */
	public FlowTask executeTask(String taskId, String executeNote, int extSysId, String extTaskId) throws Exception
	{
		FlowTask currentTask = getTask(taskId);
		// Execution can start from WAITING, RUNNING, RETURNED or ERROR, but not from PAUSE.
		if((currentTask == null) || !(currentTask.getTaskState() == TaskStatus.WAITING || currentTask.getTaskState() == TaskStatus.RUNNING || currentTask.getTaskState() == TaskStatus.RETURNED || currentTask.getTaskState() == TaskStatus.ERROR))
			throw new Exception((currentTask == null) ? "无法获取任务" : "当前任务状态" + currentTask.getTaskState() + "无法执行");
		
		DbCommand dbCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
		dbCommand.setTableName("WFM_TASKEXEC");
		// Records the external task id and system, moves the task to RUNNING and resets progress
		// to 0. No audit row is written and no listener is called.
		dbCommand.addField("EXT_TASKID", extTaskId);
		dbCommand.addField("EXT_SYSID", extSysId);
		dbCommand.addField("TASK_STATE", TaskStatus.RUNNING);
		dbCommand.addField("TASK_PERCENT", 0);
		dbCommand.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", taskId, SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });
		
		wfmExecute.executeNonQuery(dbCommand);
		// The returned object is the one read before the update, so it still shows the old state
		// and the old external ids.
		return currentTask;
	}
	
	/**
	 * 更新任务百分比
	 * @param taskId 任务ID
	 * @param percent 百分比
	 * @param extendInfo 扩展信息
	 * @throws Exception 异常
	 */
	public void updateTaskPercent(String taskId, int percent, String extendInfo) throws Exception
	{
		// There is no state check and no range check: any task id and any percent value are
		// written as given, and extendInfo goes to FIELD_1.
		DbCommand dbCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
		dbCommand.setTableName("WFM_TASKEXEC");
		dbCommand.addField("TASK_PERCENT", percent);
		dbCommand.addField("FIELD_1", extendInfo);
		dbCommand.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", taskId, SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });
		
		wfmExecute.executeNonQuery(dbCommand);
	}
	
	/**
	 * 更新任务起始时间
	 * @param taskId 任务ID
	 * @param startTime 起始时间
	 * @throws Exception 异常
	 */
	public void updateTaskStartTime(String taskId, String startTime) throws Exception
	{
		DbCommand dbCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
		dbCommand.setTableName("WFM_TASKEXEC");
		// The start time arrives as a string and is bound as a DateTime parameter, so how it is
		// converted depends on the SqlParser in use.
		dbCommand.addField("START_TIME", startTime, SqlParamType.DateTime);
		dbCommand.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", taskId, SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });
		
		wfmExecute.executeNonQuery(dbCommand);
	}
	
	/**
	 * 任务调配(给一组人)
	 * @param taskId 任务ID
	 * @param assignList 任务列表
	 * @throws Exception 异常
	 */
	public void taskAssign(String taskId, List<TaskAssign> assignList) throws Exception
	{
		// A null or empty list returns early and keeps the current assignments; a non-empty list
		// replaces them.
		if(assignList == null || assignList.isEmpty())
			return;
		
		// The task is read only to copy its OBJ_ID into each assignment row, and an unknown task
		// id changes nothing.
		FlowTask currentTask = getTask(taskId);
		if(currentTask == null)
			return;
		
		// All existing assignments of the task are removed before inserting. The list still
		// replaces them even if its entries are skipped below, so a list holding only blank
		// entries leaves the task with no assignees.
		wfmExecute.executeNonQuery("DELETE FROM WFM_TASKASSIGN WHERE TASK_ID=%s", new SqlValue[] { new SqlValue(taskId) });
		for(TaskAssign executor : assignList)
		{
			// Entries without a user id are skipped, and duplicates are inserted as given, one row
			// each.
			if(executor == null || StringUtil.isNullOrEmpty(executor.getUserId()))
				continue;
			
			DbCommand insertCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.InsertCommand);
			insertCommand.setTableName("WFM_TASKASSIGN");
			insertCommand.addField("OBJ_ID", currentTask.getObjId(), SqlParamType.String);
			insertCommand.addField("TASK_ID", taskId, SqlParamType.String);
			insertCommand.addField("EXECUTE_USERID", executor.getUserId(), SqlParamType.String);
			insertCommand.addField("EXECUTE_USER", executor.getUserName(), SqlParamType.String);
			wfmExecute.executeNonQuery(insertCommand);
		}
	}
	
	/**
	 * 流程进入下一节点
	 * @param taskAction 任务操作
	 * @throws Exception 异常
	 */
	public abstract void toNextTask(TaskAction taskAction) throws Exception;
	
	/**
	 * 流程返回上一节点
	 * @param taskAction 任务操作
	 * @throws Exception 异常
	 */
	public abstract void toPrevTask(TaskAction taskAction) throws Exception;
	
	/**
	 * Builds the same joined task query as getTask, and pushBackTask reads its task through this
	 * method.
	 */
	protected FlowTask getTaskExtend(String taskId) throws Exception
	{
		String command = wfmExecute.getSqlParser().getSelectCommandString(TASK_TABLE, TASK_RESULT_FIELD, null, new SqlCondition[] { new SqlCondition("T.TASK_ID", taskId, SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });
		return wfmExecute.find(FlowTask.class, command, new SqlValue[0]);
	}
	
	/**
	 * 加载流程实例变量
	 * @param flowInstanceId 流程实例ID
	 * @throws Exception 异常
	 */
	protected void loadWorkflowVariable(String flowInstanceId) throws Exception
	{
		// flowVariable is a single-slot cache holding the variables of one instance at a time, and
		// every variable reader and writer here calls this method first. It reloads when the cache
		// is null or empty or when the check on the first entry's instance id fails. The loaded
		// list replaces the previous instance's variables.
		if(flowVariable == null || flowVariable.size() == 0 || flowVariable.get(0).getFlowInstanceId() != flowInstanceId)
		{
			String sql = "SELECT PROCEXEC_ID,VAR_ID,VAR_NAME,VAR_VALUE,VAR_TYPE FROM WFM_VAREXEC WHERE PROCEXEC_ID=%s";
			flowVariable = wfmExecute.load(FlowVariable.class, sql, new SqlValue[] { new SqlValue(flowInstanceId) });
		}
	}
	
	/**
	 * 任务记录
	 * @param currentTask 当前任务
	 * @param taskAction 任务修改
	 * @throws Exception 异常
	 */
	protected void logTask(FlowTask currentTask, TaskAction taskAction) throws Exception
	{
		// Writes one audit row per state transition: the old state comes from the task as read,
		// the new state from the action, both descriptions are cut to 450 characters, START_TIME
		// comes from the task and END_TIME is now.
		DbCommand cmdTaskOver = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.InsertCommand);
		cmdTaskOver.setTableName("WFM_TASKOVER");
		// A random UUID gives each audit row its own key, so every transition of one task gets a
		// separate row.
		cmdTaskOver.addField("OVER_ID", UUID.randomUUID().toString());
		cmdTaskOver.addField("TASK_ID", currentTask.getTaskId());
		cmdTaskOver.addField("PROCEXEC_ID", currentTask.getFlowInstanceId());
		cmdTaskOver.addField("PROCACT_ID", currentTask.getFlowActId());
		cmdTaskOver.addField("ACT_ID", currentTask.getActId());
		cmdTaskOver.addField("PROC_TYPE", currentTask.getProcType());
		cmdTaskOver.addField("OBJ_ID", currentTask.getObjId());
		cmdTaskOver.addField("EXECUTE_USER", taskAction.getActionUser());
		cmdTaskOver.addField("EXECUTE_USERID", taskAction.getActionUserId());
		cmdTaskOver.addField("OLD_STATE", currentTask.getTaskState());
		// The action's state must already be set before this call; commit, finish and push-back
		// set it first.
		cmdTaskOver.addField("OVER_STATE", taskAction.getTaskState(), SqlParamType.Numeric);
		cmdTaskOver.addField("TASK_DESC", StringUtil.left(currentTask.getTaskDesc(), 450));
		cmdTaskOver.addField("NTASK_DESC", StringUtil.left(taskAction.getActionDesc(), 450));
		cmdTaskOver.addField("START_TIME", currentTask.getStartTime());
		cmdTaskOver.addField("END_TIME", new Date());
		wfmExecute.executeNonQuery(cmdTaskOver);
	}
	
	/**
	 * 流程实例记录
	 * @param flowInstanceId 流程实例ID
	 * @param isForceEnd 是否强制结束
	 * @throws Exception 异常
	 */
	protected void logFlowInstance(String flowInstanceId, boolean isForceEnd) throws Exception
	{
		SqlValue flowInstanceVId = new SqlValue(flowInstanceId);
		
		// The listener is told before the rows below are deleted, because getFlowInstance reads
		// only the live table. The object already carries FINISHED or FORCEEND before the row
		// itself is updated.
		if(procStateListener != null)
		{
			FlowInstance flowInstance = getFlowInstance(flowInstanceId);
			flowInstance.setFlowState(isForceEnd ? FlowInstanceStatus.FORCEEND : FlowInstanceStatus.FINISHED);
			procStateListener.onProcStateChanged(flowInstance);
		}
		
		// Variables are flattened into one XML string stored in VAR_LIST, so their values survive
		// the deletion of WFM_VAREXEC. Each value passes through XmlUtil.escapeXml, while names
		// are written as read.
		StringBuilder variableXml = new StringBuilder();
		variableXml.append("<variables>");
		List<DataMap> variableItems = wfmExecute.load(DataMap.class, "SELECT VAR_NAME,VAR_VALUE FROM WFM_VAREXEC WHERE PROCEXEC_ID=%s", new SqlValue[] { flowInstanceVId });
		for(DataMap variableInfo : variableItems)
		{
			variableXml.append(String.format("<variable name=\"%s\" value=\"%s\"/>", variableInfo.get("VAR_NAME"),
				XmlUtil.escapeXml(variableInfo.get("VAR_VALUE"))));
		}
		variableXml.append("</variables>");
		
		// The final state and end time are written onto the live row before it is copied, so the
		// log copy carries them.
		wfmExecute.executeNonQuery("UPDATE WFM_PROCEXEC SET PROC_STATE=%s,END_TIME=%s,VAR_LIST=%s WHERE PROCEXEC_ID=%s", new SqlValue[] { new SqlValue(isForceEnd ? FlowInstanceStatus.FORCEEND : FlowInstanceStatus.FINISHED), new SqlValue(new Date()), new SqlValue(variableXml.toString()), flowInstanceVId });
		// INSERT ... SELECT * requires WFM_PROCLOG and WFM_TASKLOG to have the same column order
		// as the live tables.
		wfmExecute.executeNonQuery("INSERT INTO WFM_PROCLOG SELECT * FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", new SqlValue[] { flowInstanceVId });
		wfmExecute.executeNonQuery("INSERT INTO WFM_TASKLOG SELECT * FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s", new SqlValue[] { flowInstanceVId });
		// Assignments are found through a subquery on WFM_TASKEXEC, so this step must run before
		// the task rows are deleted; afterwards the subquery would match nothing.
		wfmExecute.executeNonQuery("DELETE FROM WFM_TASKASSIGN WHERE TASK_ID IN (SELECT TASK_ID FROM WFM_TASKEXEC T WHERE PROCEXEC_ID=%s)", new SqlValue[] { flowInstanceVId });
		wfmExecute.executeNonQuery("DELETE FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s", new SqlValue[] { flowInstanceVId });
		wfmExecute.executeNonQuery("DELETE FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", new SqlValue[] { flowInstanceVId });
		// Variables are deleted last, and their values are already kept in VAR_LIST of the
		// archived instance row.
		wfmExecute.executeNonQuery("DELETE FROM WFM_VAREXEC WHERE PROCEXEC_ID=%s", new SqlValue[] { flowInstanceVId });
	}
	
	/**
	 * 执行任务操作
	 * @param task 任务对象
	 * @param operationString 操作串
	 * @throws Exception 异常
	 */
	protected void taskOperation(FlowTask task, String operationString) throws Exception
	{
		// Operations are separated by ';' and each has the form name(args), for example
		// set(@a=@a+1);request(@url,@reply). Segments with no '(', with '(' at the very start or
		// with ')' before '(' are skipped, as are unknown names.
		if(StringUtil.isNullOrEmpty(operationString))
			return;
		
		String[] operationArray = operationString.split(";");
		for(String operation : operationArray)
		{
			int leftBracketsIndex = operation.indexOf('(');
			// Only the first ')' counts, so the arguments end there and a ')' inside an argument
			// cuts it short.
			int rightBracketsIndex = operation.indexOf(')');
			if(leftBracketsIndex < 1 || rightBracketsIndex < leftBracketsIndex)
				continue;
			
			// The name is matched ignoring case, so SET and CallService work the same as the
			// lowercase forms.
			String operationAction = operation.substring(0, leftBracketsIndex).toLowerCase();
			if(operationAction.equalsIgnoreCase("set"))
			{
				// The arguments are the text between the brackets, passed on without trimming.
				variableSetOperation(task.getFlowInstanceId(), operation.substring(leftBracketsIndex + 1, rightBracketsIndex));
			}
			else if(operationAction.equalsIgnoreCase("callservice"))
			{
				callServiceOperation(task, operation.substring(leftBracketsIndex + 1, rightBracketsIndex));
			}
			else if(operationAction.equalsIgnoreCase("request"))
			{
				requestOperation(task, operation.substring(leftBracketsIndex + 1, rightBracketsIndex));
			}
		}
	}
	
	/**
	 * 变量赋值
	 * @param flowInstanceId 流程实例ID
	 * @param setOperation 赋值操作
	 * @throws Exception 异常
	 */
	protected void variableSetOperation(String flowInstanceId, String setOperation) throws Exception
	{
		// Assignment syntax is [name=]left[op right], with op one of + - * /. For x=@a+2 the name
		// is x, the operands are @a and 2 and the op is '+', so with @a holding 3 the variable x
		// becomes "5.0".
		String variableName = null;
		int equalIndex = setOperation.indexOf('=');
		// The name is taken only when '=' is past index 0; otherwise the whole text is the
		// expression.
		if(equalIndex > 0)
		{
			variableName = setOperation.substring(0, equalIndex);
			setOperation = setOperation.substring(equalIndex + 1);
		}
		// Splitting on the operator characters yields one operand (a plain copy) or two
		// (arithmetic); three or more operands, as in 1+2+3, turn the whole operation into a
		// no-op. The operator is the character right after the first operand, so in @a*4 it is the
		// '*' at index 2.
		String[] operationParam = setOperation.split("(\\+|-|\\*|/)");
		String operationType = null;
		if(operationParam.length < 1 || operationParam.length > 2)
			return;
		else if(operationParam.length == 2)
			operationType = setOperation.substring(operationParam[0].length(), operationParam[0].length() + 1);
		
		String leftParam = operationParam[0].trim();
		// An @ operand is replaced by that variable's value, or by null if the variable does not
		// exist. Without '=', an @ left operand is also the target, so @n+1 increments @n in
		// place.
		if(leftParam.startsWith("@"))
		{
			if(equalIndex < 0)
				variableName = leftParam;
			leftParam = getVariableValue(flowInstanceId, leftParam);
		}
		
		// With no target there is nothing to write, so a plain literal without '=' is ignored.
		if(variableName == null)
			return;
		else if(operationParam.length == 1)
		{
			// With a single operand the value, resolved if it was an @ operand, is copied as is;
			// y=@a stores the current value of @a in y.
			setVariableValue(flowInstanceId, variableName, leftParam);
			return;
		}
		
		String rightParam = operationParam[1].trim();
		if(rightParam.startsWith("@"))
			rightParam = getVariableValue(flowInstanceId, rightParam);
		String variableValue = null;
		// Both operands are parsed as doubles, so results are written in Java's double text form:
		// 6/4 gives "1.5" and 2+3 gives "5.0". A non-numeric operand throws NumberFormatException.
		if(operationType.equals("+"))
		{
			variableValue = String.valueOf(Double.parseDouble(leftParam) + Double.parseDouble(rightParam));
		}
		else if(operationType.equals("-"))
		{
			variableValue = String.valueOf(Double.parseDouble(leftParam) - Double.parseDouble(rightParam));
		}
		else if(operationType.equals("*"))
		{
			variableValue = String.valueOf(Double.parseDouble(leftParam) * Double.parseDouble(rightParam));
		}
		else if(operationType.equals("/"))
		{
			variableValue = String.valueOf(Double.parseDouble(leftParam) / Double.parseDouble(rightParam));
		}
		setVariableValue(flowInstanceId, variableName, variableValue);
	}
	
	/**
	 * 调用服务执行操作
	 * @param task 任务对象
	 * @param serviceOperation 操作串
	 * @throws Exception 异常
	 */
	protected void callServiceOperation(FlowTask task, String serviceOperation) throws Exception
	{
		// Argument syntax is url,method[,@result], and the url part must be non-empty or nothing
		// is called.
		int splitIndex = serviceOperation.indexOf(",");
		if(splitIndex < 1)
			return;
		
		String serviceUrl = serviceOperation.substring(0, splitIndex).trim();
		String methodName = serviceOperation.substring(splitIndex + 1).trim();
		String resultVal = null;
		splitIndex = methodName.indexOf(",");
		// The optional third part is recognised only when its comma is past index 1 of the method
		// part, so the method name needs at least two characters before that comma.
		if(splitIndex > 1)
		{
			resultVal = methodName.substring(splitIndex + 1).trim();
			methodName = methodName.substring(0, splitIndex).trim();
		}
		// An @ url is read from the variables of the task's instance.
		if(serviceUrl.startsWith("@"))
			serviceUrl = getVariableValue(task.getFlowInstanceId(), serviceUrl);
		
		// The request carries the task's identity and state and is marshalled with the format from
		// FlowObjectFactory as the single argument of the call.
		FmsTaskRequest requestParam = new FmsTaskRequest();
		requestParam.setFlowInstanceId(task.getFlowInstanceId());
		requestParam.setTaskId(task.getTaskId());
		requestParam.setActId(task.getActId());
		requestParam.setObjId(task.getObjId());
		requestParam.setObjType(task.getObjType());
		requestParam.setObjName(task.getObjName());
		requestParam.setProcType(task.getProcType());
		requestParam.setTaskState(task.getTaskState());
		
		String serviceResult = WebServiceProxy.callService(serviceUrl, methodName, null, new String[] { FlowObjectFactory.createFmsFormat().marshal(requestParam) });
		// The reply is stored only when the result target starts with @ and that variable already
		// exists, because setVariableValue never creates a variable.
		if(resultVal != null && resultVal.startsWith("@"))
			setVariableValue(task.getFlowInstanceId(), resultVal, serviceResult);
	}
	
	/**
	 * 调用http服务执行操作
	 * @param flowTask 任务对象
	 * @param requestOperation 操作串
	 * @throws Exception 异常
	 */
	protected void requestOperation(FlowTask flowTask, String requestOperation) throws Exception
	{
		// Argument syntax is url[,@result]; without a comma past index 1, the whole text is the
		// url.
		int splitIndex = requestOperation.indexOf(",");
		String url = requestOperation;
		String resultVal = null;
		if(splitIndex > 1)
		{
			resultVal = requestOperation.substring(splitIndex + 1).trim();
			url = requestOperation.substring(0, splitIndex).trim();
		}
		// An @ url is resolved from the instance's variables, as in callServiceOperation.
		if(url.startsWith("@"))
			url = getVariableValue(flowTask.getFlowInstanceId(), url);
		
		// Compared with callServiceOperation, this request also carries the activity name, flow id
		// and activity type.
		FmsTaskRequest requestParam = new FmsTaskRequest();
		requestParam.setFlowInstanceId(flowTask.getFlowInstanceId());
		requestParam.setTaskId(flowTask.getTaskId());
		requestParam.setActId(flowTask.getActId());
		requestParam.setObjId(flowTask.getObjId());
		requestParam.setObjType(flowTask.getObjType());
		requestParam.setObjName(flowTask.getObjName());
		requestParam.setProcType(flowTask.getProcType());
		requestParam.setTaskState(flowTask.getTaskState());
		requestParam.setName(flowTask.getActName());
		requestParam.setFlowId(flowTask.getFlowId());
		requestParam.setActType(flowTask.getActType());
		
		// The marshalled request is passed to HttpRequestProxy.send with the url, and the text it
		// returns is the value stored below.
		String serviceResult = HttpRequestProxy.send(url, FlowObjectFactory.createFmsFormat().marshal(requestParam));
		if(resultVal != null && resultVal.startsWith("@"))
			setVariableValue(flowTask.getFlowInstanceId(), resultVal, serviceResult);
	}
	
	/**
	 * 取得变量类型
	 * @param flowInstanceId 流程实例ID
	 * @param variableName 变量名称
	 * @return 变量类型
	 * @throws Exception 异常
	 */
	protected SqlParamType getVariableType(String flowInstanceId, String variableName) throws Exception
	{
		// Unlike the other lookups, the name is not trimmed here. VAR_TYPE must equal a
		// SqlParamType constant name exactly or valueOf throws IllegalArgumentException, and an
		// unknown variable defaults to String.
		loadWorkflowVariable(flowInstanceId);
		
		for(FlowVariable variable : flowVariable)
		{
			if(variableName.equals(variable.getVariableName()))
			{
				return SqlParamType.valueOf(variable.getVariableType());
			}
		}
		return SqlParamType.String;
	}
	
	/**
	 * 检查任务分配
	 * @param task 任务对象
	 * @throws Exception 异常
	 */
	protected void checkTaskAssign(FlowTask task) throws Exception
	{
		// Auto tasks get no assignees. For other tasks, existing assignments are kept as they are,
		// and the rules are applied only when none exist.
		if(task.getActType() == FlowNodeTypes.AUTO_TASK)
			return;
		
		Object objExecutor = wfmExecute.executeScalar("SELECT 1 FROM WFM_TASKASSIGN WHERE TASK_ID=%s", new SqlValue[] { new SqlValue(task.getTaskId()) });
		if(objExecutor == null)
		{
			// Only the first assignment rule of the task's process activity is read; without a
			// rule the task stays unassigned.
			DataMap assignInfo = wfmExecute.find(DataMap.class, "SELECT ASSIGN_TYPE,ASSIGN_OBJID,ASSIGN_PARAM FROM WFM_ASSIGNRULE WHERE PROCACT_ID=%s", new SqlValue[] { new SqlValue(task.getFlowActId()) });
			if(assignInfo != null)
			{
				// ASSIGN_TYPE must be numeric text such as "2", since Integer.parseInt throws on
				// anything else. TaskAssignHelper resolves the candidate users from the rule.
				List<TaskAssign> executorList = TaskAssignHelper.getTaskAssign(wfmExecute, task.getTaskId(), Integer.parseInt(assignInfo.get("ASSIGN_TYPE")), assignInfo.get("ASSIGN_OBJID"), assignInfo.get("ASSIGN_PARAM"));
				for(TaskAssign executor : executorList)
				{
					// As in taskAssign, entries without a user id are skipped and duplicates each
					// get their own row.
					if(executor == null || StringUtil.isNullOrEmpty(executor.getUserId()))
						continue;
					
					DbCommand insertCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.InsertCommand);
					insertCommand.setTableName("WFM_TASKASSIGN");
					insertCommand.addField("OBJ_ID", task.getObjId(), SqlParamType.String);
					insertCommand.addField("TASK_ID", task.getTaskId(), SqlParamType.String);
					insertCommand.addField("EXECUTE_USERID", executor.getUserId(), SqlParamType.String);
					insertCommand.addField("EXECUTE_USER", executor.getUserName(), SqlParamType.String);
					wfmExecute.executeNonQuery(insertCommand);
				}
			}
		}
	}
	
	/**
	 * 检查任务执行人
	 * @param task 任务对象
	 * @param executeUser 执行人
	 * @param executeId 执行人ID
	 * @return 是否为分配的执行人
	 * @throws SQLException 异常
	 */
	protected boolean checkTaskExecUser(FlowTask task, String executeUser, String executeId) throws SQLException
	{
		// Both the user id and the user name must match the same assignment row, so a matching id
		// with a different name returns false.
		Object objExecutor = wfmExecute.executeScalar("SELECT 1 FROM WFM_TASKASSIGN WHERE TASK_ID=%s AND EXECUTE_USERID=%s AND EXECUTE_USER=%s", new SqlValue[] { new SqlValue(task.getTaskId()), new SqlValue(executeId), new SqlValue(executeUser) });
		if(objExecutor != null)
			return true;
		
		return false;
	}
}
