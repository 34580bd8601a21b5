/*
 * Moves a workflow instance through a process definition held in database tables.
 * createFlowInstance copies each activity of the latest process version into WFM_TASKEXEC rows and
 * each process variable into WFM_VAREXEC rows, and startFlow then activates the root activity.
 * Activities form a tree through PARENT_ID and a chain through WFM_TRANSITION. startFirstTask and
 * backToEndTask descend into container nodes (parallel, listen, while, if-else, sequence) to open
 * leaf tasks, while toNextTask and rollbackToPrevTask climb back up through parents when a branch
 * ends. All reads and writes go through the wfmExecute executor, and the task and process
 * listeners, when non-null, are told of state changes.
 */
package melletec.jwfm.workflow;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import melletec.jwfm.FlowInstance;
import melletec.jwfm.FlowInstanceStatus;
import melletec.jwfm.FlowNodeTypes;
import melletec.jwfm.FlowStatus;
import melletec.jwfm.FlowTask;
import melletec.jwfm.NextStatus;
import melletec.jwfm.TaskAction;
import melletec.jwfm.TaskActionTypes;
import melletec.jwfm.TaskStatus;
import melletec.jwfm.util.NodeParamUtil;
import melletec.sqlclient.ConditionOperation;
import melletec.sqlclient.DataMap;
import melletec.sqlclient.DbCommand;
import melletec.sqlclient.DbCommandType;
import melletec.sqlclient.IConditionOperationBefore;
import melletec.sqlclient.ISqlExecutor;
import melletec.sqlclient.SqlCondition;
import melletec.sqlclient.SqlLogicType;
import melletec.sqlclient.SqlParamType;
import melletec.sqlclient.SqlRelationType;
import melletec.sqlclient.SqlValue;
import melletec.util.StringUtil;

/**
 * 顺序工作流类
 */
public class SequenceWorkflow extends Workflow implements IWorkflow, IFlowEngine {
	/**
	 * Static, so the synchronized block in createFlowInstance serialises the duplicate check and
	 * the inserts among all threads of this JVM, whichever SequenceWorkflow object they call
	 * through.
	 */
	protected static Integer lockCreate = new Integer(1);

	/**
	 * Stores the executor in wfmExecute, which every query and update in this class uses.
	 */
	public SequenceWorkflow(ISqlExecutor wfmDal) {
		wfmExecute = wfmDal;
	}

	/**
	 * 获取流程最大版本号
	 * 
	 * @param wfmExecutor SQL执行器
	 * @param processId 流程ID
	 * @return
	 * @throws Exception
	 */
	private int getMaxVer(ISqlExecutor wfmExecutor, int processId) throws Exception {
		// An aggregate MAX query yields a row even when the process has no version rows; in that
		// case MAXVER is empty and the method falls back to version 1.
		DataMap verItem = wfmExecutor.find(DataMap.class,
				"SELECT MAX(PROC_VER) AS MAXVER FROM WFM_PROCVER WHERE PROC_ID = " + processId);

		if (StringUtil.isNullOrEmpty(verItem.get("MAXVER"))) {
			return 1;// 没找到就使用1版本号
		} else {
			// parseInt throws NumberFormatException if the stored maximum is not an integer
			// string.
			return Integer.parseInt(verItem.get("MAXVER"));
		}
	}

	/**
	 * 创建流程实例
	 * 
	 * @param flowInstance 流程实例
	 * @return
	 * @throws Exception
	 */
	@Override
	public String createFlowInstance(FlowInstance flowInstance) throws Exception {
		// A caller that gives a flow id but no process type has the type read from that process,
		// which must be in one of the two active states. Example: flowId 12 and procType 0 take
		// PROC_TYPE from row 12. If no active row exists, flowId is set to -1 so the next block
		// looks the process up by type instead.
		if (flowInstance.getFlowId() > 0 && flowInstance.getProcType() <= 0) {
			// 流程状态 10、11 视为有效
			String sqlCmd = String.format("SELECT PROC_ID,PROC_TYPE FROM WFM_PROCESS WHERE PROC_ID=%s AND (PROC_STATE=%s OR PROC_STATE=%s)",
					flowInstance.getFlowId(), FlowStatus.DEFAULT_ACTIVED, FlowStatus.ACTIVED);
			// The string array holds the columns in select order, so index 1 is PROC_TYPE.
			String[] objRet = wfmExecute.find(sqlCmd, new SqlValue[0]);
			if (objRet != null) {
				flowInstance.setProcType(Integer.parseInt(objRet[1]));
			} else {// 没有有效的流程定义
				flowInstance.setFlowId(-1);
			}
		}

		// Reached when no flow id was given or the check above cleared it. The lookup by type
		// accepts only the DEFAULT_ACTIVED state, and a missing row leaves the id at -1.
		if (flowInstance.getFlowId() <= 0) {
			String sqlCmd = String.format("SELECT PROC_ID FROM WFM_PROCESS WHERE PROC_TYPE=%s AND PROC_STATE=%s",
					flowInstance.getProcType(), FlowStatus.DEFAULT_ACTIVED);
			Object objProcId = wfmExecute.executeScalar(sqlCmd, new SqlValue[0]);
			flowInstance.setFlowId(objProcId == null ? -1 : Integer.parseInt(String.valueOf(objProcId)));
		}

		// Both lookups failed, so nothing below runs and no rows are written.
		if (flowInstance.getFlowId() <= 0) {
			throw new Exception("没有对应的有效流程");
		}

		// 获取最大版本号
		flowInstance.setProcVer(getMaxVer(wfmExecute, flowInstance.getFlowId()));

		// 获取流程任务
		List<DataMap> actItems = wfmExecute.load(
				DataMap.class,
				"SELECT ACT_ID,PROCACT_ID,ACT_PARAM FROM WFM_PROCACT WHERE PROC_ID=" + flowInstance.getFlowId() + " AND PROC_VER="
						+ flowInstance.getProcVer());

		// This can happen when getMaxVer defaulted to 1 but the process has no activities for that
		// version.
		if (actItems.isEmpty()) {
			throw new Exception("不是有效的流程");
		}
		// Variables are loaded per process and not per version, unlike the activities above.
		List<DataMap> variableItems = wfmExecute.load(DataMap.class,
				"SELECT VAR_ID,VAR_NAME,VAR_VALUE,VAR_TYPE FROM WFM_PROCVAR WHERE PROC_ID=" + flowInstance.getFlowId());

		// An object type of 0 is treated as not supplied and is copied from the process row; if
		// that row is missing, it stays 0.
		if (flowInstance.getObjType() == 0) {
			DataMap item = wfmExecute.find(DataMap.class, "SELECT OBJ_TYPE FROM WFM_PROCESS WHERE PROC_ID=" + flowInstance.getFlowId());

			if ((item != null) && !item.isEmpty()) {
				flowInstance.setObjType(Integer.parseInt(item.get("OBJ_TYPE")));
			}
		}

		// 生成流程ID
		String workflowId = flowInstance.getFlowInstanceId();
		// A caller-supplied instance id is kept, so the caller can know the id before the insert;
		// otherwise a random UUID is used.
		if (StringUtil.isNullOrEmpty(workflowId)) {
			workflowId = UUID.randomUUID().toString();
		}

		// The existence check and all inserts share the lock, so within this JVM two calls for the
		// same OBJ_ID and PROC_TYPE cannot both pass the check. Any existing WFM_PROCEXEC row for
		// that object and type blocks a new instance, whatever its state.
		synchronized (lockCreate) {
			// 判断是否已经被启动过
			Object existsFlag = wfmExecute.executeScalar(
					wfmExecute.getSqlParser().formatCommand(
							"SELECT 1 FROM WFM_PROCEXEC WHERE OBJ_ID=%s AND PROC_TYPE=" + flowInstance.getProcType(),
							new SqlValue(flowInstance.getObjId())), new SqlValue[0]);

			if (existsFlag != null) {
				throw new Exception("对象在流程中已存在 ");
			}

			// One DbCommand is reused for three tables. Only the table name is switched, and the
			// field list is cleared before each later row.
			DbCommand sqlCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.InsertCommand);
			sqlCommand.setTableName("WFM_PROCEXEC");
			sqlCommand.addField("PROCEXEC_ID", workflowId);
			sqlCommand.addField("PROC_ID", flowInstance.getFlowId());
			sqlCommand.addField("PARENT_TASKID", flowInstance.getParentTaskID());
			sqlCommand.addField("PROC_TYPE", flowInstance.getProcType());
			sqlCommand.addField("OBJ_ID", flowInstance.getObjId());
			sqlCommand.addField("OBJ_NAME", flowInstance.getObjName());
			sqlCommand.addField("OBJ_TYPE", flowInstance.getObjType());
			sqlCommand.addField("START_TIME", new Date());
			sqlCommand.addField("END_TIME", new Date());
			sqlCommand.addField("START_USER", flowInstance.getCreateUser());
			sqlCommand.addField("START_USERID", flowInstance.getCreateUserId());
			sqlCommand.addField("NOTIFY_URL", flowInstance.getNotifyUrl());
			sqlCommand.addField("FIELD_1", flowInstance.getExtendInfo());
			// The instance begins as PENDING. startFlow moves it to RUNNING only when some task
			// actually starts.
			sqlCommand.addField("PROC_STATE", FlowInstanceStatus.PENDING);
			sqlCommand.addField("PROC_VER", flowInstance.getProcVer());

			// 插入流程执行信息
			wfmExecute.executeNonQuery(sqlCommand);

			// Clearing the fields at the top of each loop pass is what removes the WFM_PROCEXEC
			// fields added above. Without it they would be carried into every task row.
			sqlCommand.setTableName("WFM_TASKEXEC");

			// Every activity gets a row, containers included, so each navigation query can join
			// WFM_TASKEXEC to any activity of the instance. Each row gets a fresh UUID and starts
			// as PENDING with zero pushbacks.
			for (DataMap item : actItems) {
				sqlCommand.getSqlFields().clear();
				sqlCommand.addField("TASK_ID", UUID.randomUUID().toString());
				sqlCommand.addField("PROCEXEC_ID", workflowId);
				sqlCommand.addField("PROCACT_ID", Integer.parseInt(item.get("PROCACT_ID")));
				sqlCommand.addField("ACT_ID", Integer.parseInt(item.get("ACT_ID")));
				sqlCommand.addField("OBJ_ID", flowInstance.getObjId());
				sqlCommand.addField("PROC_TYPE", flowInstance.getProcType());
				sqlCommand.addField("BACK_TIMES", 0);
				sqlCommand.addField("EXECUTE_USER", "");
				sqlCommand.addField("EXECUTE_USERID", "");
				sqlCommand.addField("CREATE_USER", flowInstance.getCreateUser());
				sqlCommand.addField("START_TIME", new Date());
				sqlCommand.addField("END_TIME", new Date());
				sqlCommand.addField("TASK_STATE", TaskStatus.PENDING);
				sqlCommand.addField("NEXT_STATE", NextStatus.PENDING);

				wfmExecute.executeNonQuery(sqlCommand);
			}

			// With no process variables this loop writes nothing, and getVariableValue later finds
			// nothing to substitute.
			sqlCommand.setTableName("WFM_VAREXEC");

			HashMap<String, String> variableList = flowInstance.getVariableList();

			for (DataMap item : variableItems) {
				sqlCommand.getSqlFields().clear();
				// A caller value wins whenever its map contains the name, even if it maps to null;
				// otherwise the default VAR_VALUE is used. Example: default "0" with caller map
				// {amount=500} stores "500" for amount.
				String varValue = (variableList != null) && variableList.containsKey(item.get("VAR_NAME")) ? variableList.get(item.get("VAR_NAME"))
						: item.get("VAR_VALUE");

				sqlCommand.addField("PROCEXEC_ID", workflowId);
				sqlCommand.addField("VAR_ID", Integer.parseInt(item.get("VAR_ID")));
				sqlCommand.addField("VAR_NAME", item.get("VAR_NAME"));
				sqlCommand.addField("VAR_VALUE", varValue);
				// VAR_TYPE is bound as a numeric parameter even though it is read as a string.
				sqlCommand.addField("VAR_TYPE", item.get("VAR_TYPE"), SqlParamType.Numeric);

				wfmExecute.executeNonQuery(sqlCommand);
			}
		}

		// The instance id and PENDING state are written back onto flowInstance only when a
		// listener is set. Callers without one must copy the returned id onto the instance
		// themselves before calling startFlow.
		if (procStateListener != null) {
			flowInstance.setFlowInstanceId(workflowId);
			flowInstance.setFlowState(FlowInstanceStatus.PENDING);
			procStateListener.onProcStateChanged(flowInstance);
		}

		return workflowId;
	}

	/**
	 * 启动流程实例
	 * 
	 * @param flowInstance 流程实例
	 * @throws Exception
	 */
	@Override
	public void startFlow(FlowInstance flowInstance) throws Exception {
		// 设置任务执行过程
		TaskAction taskAction = new TaskAction();
		// startFlow requires flowInstance to carry both FlowId and FlowInstanceId, because
		// getFirstTask filters on both. The start is credited to the instance creator.
		taskAction.setActionUser(flowInstance.getCreateUser());
		taskAction.setActionUserId(flowInstance.getCreateUserId());

		FlowTask task = getFirstTask(flowInstance);
		// The result is false when the root and every reachable descendant were marked finished
		// without any task waiting, for example when every branch condition was false. The
		// instance is then passed to logFlowInstance with false and is not marked running.
		boolean startFlag = startFirstTask(task, taskAction);

		if (startFlag) {
			// 更新正在运行
			DbCommand sqlCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
			sqlCommand.setTableName("WFM_PROCEXEC");
			// Clearing STATE_DESC removes text such as the note toPrevTask writes when the start
			// task is pushed back.
			sqlCommand.addField("PROC_STATE", FlowInstanceStatus.RUNNING);
			sqlCommand.addField("STATE_DESC", "");
			sqlCommand.setFilter(new SqlCondition[] { new SqlCondition("PROCEXEC_ID", flowInstance.getFlowInstanceId(), SqlLogicType.And,
					SqlRelationType.Equal, SqlParamType.String) });

			wfmExecute.executeNonQuery(sqlCommand);

			if (procStateListener != null) {
				flowInstance.setFlowState(FlowInstanceStatus.RUNNING);
				procStateListener.onProcStateChanged(flowInstance);
			}
		} else {
			logFlowInstance(flowInstance.getFlowInstanceId(), false);
		}
	}

	/**
	 * 向下一节点提交
	 * 
	 * @param taskAction 任务操作
	 * @throws Exception
	 */
	@Override
	public void toNextTask(TaskAction taskAction) throws Exception {
		// The task is reloaded by id, so the caller's TaskAction needs only the task id. A false
		// result means no further task was started anywhere, so the instance is passed to
		// logFlowInstance with false.
		FlowTask task = getTaskExtend(taskAction.getTaskId());
		boolean hasNext = toNextTask(task, taskAction);
		if (!hasNext) {
			logFlowInstance(task.getFlowInstanceId(), false);
		}
	}

	/**
	 * 回到上一节点
	 * 
	 * @param taskAction 任务操作
	 * @throws Exception
	 */
	@Override
	public void toPrevTask(TaskAction taskAction) throws Exception {
		// The boolean result is discarded. When the pushback reaches the start task, the instance
		// state is reset inside toPrevTask(FlowTask, TaskAction) itself.
		FlowTask task = getTaskExtend(taskAction.getTaskId());
		toPrevTask(task, taskAction);
	}

	/**
	 * 获取下一节点信息
	 * 
	 * @param task 当前任务
	 * @return
	 * @throws Exception
	 */
	protected FlowTask getNextTask(FlowTask task) throws Exception {
		// The transition subquery is built as SQL text and passed as the raw right side of an IN
		// condition. The outer query then finds this instance's task row for the successor
		// activity. Because find returns a single row, only one successor is followed even when
		// several transitions leave the activity.
		String sqlCmd = wfmExecute.getSqlParser().formatCommand("SELECT NEXTACT_ID FROM WFM_TRANSITION WHERE PROCACT_ID=%s", //
				new SqlValue(task.getFlowActId(), SqlParamType.Numeric));

		return wfmExecute.find(
				FlowTask.class,
				wfmExecute.getSqlParser().getSelectCommandString(
						"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID "
								+ "inner join WFM_ACTIVITY A on A.ACT_ID=P.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID",
						"T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,"
								+ "T.TASK_STATE,T.TASK_ID,T.EXT_TASKID,T.TASK_PERCENT,T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,"
								+ "PE.OBJ_TYPE,PE.NOTIFY_URL,P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION",
						"", //
						new SqlCondition("T.PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String), //
						new SqlCondition("P.PROCACT_ID", sqlCmd, SqlLogicType.And, SqlRelationType.In, SqlParamType.UnKnow, true)));
	}

	/**
	 * 获取上一节点信息
	 * 
	 * @param task 当前任务
	 * @return
	 * @throws Exception
	 */
	protected FlowTask getPrevTask(FlowTask task) throws Exception {
		// This mirrors getNextTask with the transition read backwards, giving the task whose
		// activity transitions into the current one.
		String sqlCmd = wfmExecute.getSqlParser().formatCommand("SELECT PROCACT_ID FROM WFM_TRANSITION WHERE NEXTACT_ID=%s", //
				new SqlValue(task.getFlowActId(), SqlParamType.Numeric));

		return wfmExecute.find(
				FlowTask.class,
				wfmExecute.getSqlParser().getSelectCommandString(
						"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID "
								+ "inner join WFM_ACTIVITY A on A.ACT_ID=P.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID",
						"T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,"
								+ "T.TASK_STATE,T.TASK_ID,T.EXT_TASKID,T.TASK_PERCENT,T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,"
								+ "PE.OBJ_TYPE,PE.NOTIFY_URL,P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION",
						"", //
						new SqlCondition("T.PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String), //
						new SqlCondition("P.PROCACT_ID", sqlCmd, SqlLogicType.And, SqlRelationType.In, SqlParamType.UnKnow, true)));
	}

	/**
	 * 获取父节点信息
	 * 
	 * @param task 当前任务
	 * @return
	 * @throws Exception
	 */
	protected FlowTask getParentTask(FlowTask task) throws Exception {
		// This looks up the row whose PROCACT_ID equals the current task's PARENT_ID within the
		// same instance. Callers only call it when PARENT_ID is non-zero.
		return wfmExecute.find(
				FlowTask.class,
				wfmExecute.getSqlParser().getSelectCommandString(
						"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID "
								+ "inner join WFM_ACTIVITY A on A.ACT_ID=P.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID",
						"T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,"
								+ "T.TASK_STATE,T.TASK_ID,T.EXT_TASKID,T.TASK_PERCENT,T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,"
								+ "PE.OBJ_TYPE,PE.NOTIFY_URL,P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION",
						null, //
						new SqlCondition("T.PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String), //
						new SqlCondition("P.PROCACT_ID", String.valueOf(task.getParentId()), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.Numeric)));
	}

	/**
	 * 获取子节点列表
	 * 
	 * @param task 当前任务
	 * @return
	 * @throws Exception
	 */
	protected List<FlowTask> getChildTasks(FlowTask task) throws Exception {
		// Ordering by PROCACT_ID fixes which child counts as first for while and if-else nodes,
		// and the order in which sequence and parallel children are tried.
		return wfmExecute.load(
				FlowTask.class,
				wfmExecute.getSqlParser().getSelectCommandString(
						"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID "
								+ "inner join WFM_ACTIVITY A on A.ACT_ID=P.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID",
						"T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,"
								+ "T.TASK_STATE,T.TASK_ID,T.EXT_TASKID,T.TASK_PERCENT,T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,"
								+ "PE.OBJ_TYPE,PE.NOTIFY_URL,P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION", //
						"ORDER BY P.PROCACT_ID", //
						new SqlCondition("T.PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String), //
						new SqlCondition("P.PARENT_ID", String.valueOf(task.getFlowActId()), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.Numeric)));
	}

	/**
	 * 获取已正常提交的子节点列表
	 * 
	 * @param task 当前任务
	 * @return
	 * @throws Exception
	 */
	protected List<FlowTask> getChildTasksOfExecuted(FlowTask task) throws Exception {
		// This is the same query as getChildTasks, restricted to the TASK_STATE codes listed.
		// Index 0 here is therefore the lowest-numbered executed child, which need not be the
		// lowest-numbered child overall.
		return wfmExecute.load(
				FlowTask.class,
				wfmExecute.getSqlParser().getSelectCommandString(
						"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID "
								+ "inner join WFM_ACTIVITY A on A.ACT_ID=P.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID",
						"T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,"
								+ "T.TASK_STATE,T.TASK_ID,T.EXT_TASKID,T.TASK_PERCENT,T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,"
								+ "PE.OBJ_TYPE,PE.NOTIFY_URL,P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION", //
						"ORDER BY P.PROCACT_ID", //
						new SqlCondition("T.PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String), //
						new SqlCondition("T.TASK_STATE", "6,3", SqlLogicType.And, SqlRelationType.In, SqlParamType.Numeric), //
						new SqlCondition("P.PARENT_ID", String.valueOf(task.getFlowActId()), SqlLogicType.And, SqlRelationType.Equal,
								SqlParamType.Numeric)));
	}

	/**
	 * 获取第一个开始任务
	 * 
	 * @param flowInstance 流程实例
	 * @return
	 * @throws Exception
	 */
	private FlowTask getFirstTask(FlowInstance flowInstance) throws Exception {
		// The root activity has no incoming transition. Together with the PARENT_ID 0 filter
		// below, this excludes the first child of a nested chain, which also lacks an incoming
		// transition. The NOT IN subquery reads transitions of all processes.
		String selectCmd = wfmExecute.getSqlParser().formatCommand("SELECT PROCACT_ID FROM WFM_PROCACT WHERE PROC_ID=%s "
				+ "AND PROCACT_ID NOT IN(SELECT NEXTACT_ID FROM WFM_TRANSITION)", //
				new SqlValue(flowInstance.getFlowId(), SqlParamType.Numeric));

		FlowTask task = wfmExecute.find(
				FlowTask.class,
				wfmExecute.getSqlParser().getSelectCommandString(
						"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID "
								+ "inner join WFM_ACTIVITY A on A.ACT_ID=P.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID",
						"T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,T.TASK_STATE,"
								+ "T.TASK_ID,T.EXT_TASKID,T.TASK_PERCENT,T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,"
								+ "PE.OBJ_TYPE,PE.NOTIFY_URL,P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION",
						"", //
						new SqlCondition("T.PROCACT_ID", selectCmd, SqlLogicType.And, SqlRelationType.In, SqlParamType.UnKnow, true), //
						new SqlCondition("T.PROCEXEC_ID", flowInstance.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal,
								SqlParamType.String), //
						new SqlCondition("P.PARENT_ID", "0", SqlLogicType.And, SqlRelationType.Equal, SqlParamType.Numeric)));

		// The result is null when the instance has no row that matches all three conditions.
		return task;
	}

	/**
	 * 任务开始处理方法
	 * 
	 * @param task 任务信息
	 * @param taskAction 任务操作
	 * @return 任务是否真实启动
	 * @throws Exception
	 */
	private boolean startFirstTask(FlowTask task, TaskAction taskAction) throws Exception {
		// Before each condition is evaluated, the hook rewrites it from the instance variables.
		// The parameter type comes from the variable named by the parameter, and the name and
		// value are each replaced when getVariableValue finds a value for them. Example: with
		// variables amount=500 and limit=1000, the condition amount > limit is tested as 500 >
		// 1000.
		ConditionOperation operation = new ConditionOperation();
		final String flowInstanceId = task.getFlowInstanceId();
		IConditionOperationBefore operationBefore = new IConditionOperationBefore() {
			@Override
			public void operationBefore(SqlCondition p) throws Exception {
				p.setSqlParamType(getVariableType(flowInstanceId, p.getParamName()));
				String variableValue = getVariableValue(flowInstanceId, p.getParamName());
				p.setParamName(variableValue == null ? p.getParamName() : variableValue);
				variableValue = getVariableValue(flowInstanceId, p.getParamValue());
				p.setParamValue(variableValue == null ? p.getParamValue() : variableValue);
			}
		};
		operation.setOperationBefore(operationBefore);

		// The assignment check runs only for the two task kinds, and before the start event, so an
		// unassigned task fails before any event fires.
		if (task.getActType() == FlowNodeTypes.TASK || task.getActType() == FlowNodeTypes.AUTO_TASK) {
			checkTaskAssign(task);// 检查任务是否已经设置操作人
		}

		// The start event fires for every node type, including nodes that turn out not to start
		// and are marked finished below.
		taskOperation(task, NodeParamUtil.getNodeOnStartEvent(task.getActParam()));

		boolean isStarted = false;
		// Leaf nodes always count as started, so they always reach the WAITING update below.
		if (task.getActType() == FlowNodeTypes.TASK || task.getActType() == FlowNodeTypes.AUTO_TASK || task.getActType() == FlowNodeTypes.STRATEGY) {
			isStarted = true;// 开始节点及人工节点直接启动
		} else if (task.getActType() == FlowNodeTypes.PARALLEL) {
			// 启动并发节点
			List<FlowTask> taskItems = getChildTasks(task);

			// Every child whose condition is absent or true is started, and the node counts as
			// started if any child did. Example: children with conditions true, false and none
			// start the first and third; the second is never touched here.
			for (FlowTask item : taskItems) {
				SqlCondition c = NodeParamUtil.getNodeCondition(item.getActParam());
				if (c == null || operation.parseConditionParams(new SqlCondition[] { c })) {
					if (startFirstTask(item, taskAction)) {
						isStarted = true;
					}
				}
			}
		} else if (task.getActType() == FlowNodeTypes.LISTEN) {
			// 启动并发汇聚节点
			List<FlowTask> taskItems = getChildTasks(task);

			// The start logic is the same as for a parallel node. The difference appears only when
			// a child finishes: toNextTask then pauses the other children of a listen node.
			for (FlowTask item : taskItems) {
				SqlCondition c = NodeParamUtil.getNodeCondition(item.getActParam());
				if (c == null || operation.parseConditionParams(new SqlCondition[] { c })) {
					if (startFirstTask(item, taskAction)) {
						isStarted = true;
					}
				}
			}

		} else if (task.getActType() == FlowNodeTypes.WHILE) {
			// 启动决策节点
			SqlCondition c = NodeParamUtil.getNodeCondition(task.getActParam());
			// When the condition is absent or true, only the first child is started, and at least
			// one child must exist. When it is false, nothing starts and the node is marked
			// finished below, which ends the loop.
			if (c == null || operation.parseConditionParams(new SqlCondition[] { c })) {
				List<FlowTask> taskItems = getChildTasks(task);
				isStarted = startFirstTask(taskItems.get(0), taskAction);
			}
		} else if (task.getActType() == FlowNodeTypes.IFELSE) {
			// 启动汇聚节点，条件成立走第一个子节点，否则走第二个
			List<FlowTask> taskItems = getChildTasks(task);
			SqlCondition c = NodeParamUtil.getNodeCondition(task.getActParam());
			// Exactly two children are expected, ordered by PROCACT_ID. An absent condition counts
			// as true and selects the first.
			if (c == null || operation.parseConditionParams(new SqlCondition[] { c })) {
				isStarted = startFirstTask(taskItems.get(0), taskAction);
			} else {
				isStarted = startFirstTask(taskItems.get(1), taskAction);
			}
		} else if (task.getActType() == FlowNodeTypes.SEQUENCE) {
			// 启动回路，依次尝试直到有一个子节点启动
			List<FlowTask> taskItems = getChildTasks(task);
			// A child that fails to start has already been marked finished by its own call, so the
			// loop moves on to the next child. It stops at the first child that starts.
			for (FlowTask item : taskItems) {
				if (startFirstTask(item, taskAction)) {
					isStarted = true;
					break;
				}
			}
		}

		// A node that did not start is closed at once and its finish event fires. A caller such as
		// toNextTask then treats it as passed through.
		if (!isStarted) {
			DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
			cmdUpdate.setTableName("WFM_TASKEXEC");
			cmdUpdate.addField("TASK_STATE", TaskStatus.FINISHED, SqlParamType.Numeric);
			cmdUpdate.addField("TASK_DESC", "", SqlParamType.String);
			cmdUpdate.addField("NEXT_STATE", NextStatus.FINISHED, SqlParamType.Numeric);
			cmdUpdate.addField("NEXT_TASKID", "", SqlParamType.String);
			cmdUpdate.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });

			wfmExecute.executeNonQuery(cmdUpdate);

			taskOperation(task, NodeParamUtil.getNodeOnFinishedEvent(task.getActParam()));
		} else {
			// When a leaf starts, each container above it on the startFirstTask call chain also
			// takes this branch, so the whole path down to the opened leaf is set to WAITING. The
			// description is cut to 450 characters, the executor fields are cleared, and
			// CREATE_USER becomes the acting user.
			DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
			cmdUpdate.setTableName("WFM_TASKEXEC");
			cmdUpdate.addField("TASK_STATE", TaskStatus.WAITING, SqlParamType.Numeric);
			cmdUpdate.addField("TASK_PERCENT", "0", SqlParamType.Numeric);
			cmdUpdate.addField("TASK_DESC", StringUtil.left(taskAction.getActionDesc(), 450), SqlParamType.String);
			cmdUpdate.addField("EXECUTE_USER", "", SqlParamType.String);
			cmdUpdate.addField("EXECUTE_USERID", "", SqlParamType.String);
			cmdUpdate.addField("START_TIME", new Date());
			cmdUpdate.addField("CREATE_USER", taskAction.getActionUser(), SqlParamType.String);
			cmdUpdate.addField("NEXT_STATE", NextStatus.PENDING, SqlParamType.Numeric);
			cmdUpdate.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });

			wfmExecute.executeNonQuery(cmdUpdate);

			// The in-memory task is updated only for the listener, after the row has been written.
			if (taskStateListener != null) {
				task.setTaskState(TaskStatus.WAITING);
				taskStateListener.onTaskStateChanged(task);
			}
		}

		return isStarted;
	}

	/**
	 * 向下级申报任务逻辑实现
	 * 
	 * @param task 当前任务
	 * @param taskAction 任务操作
	 * @return 任务是否进入下一状态
	 * @throws Exception
	 */
	private boolean toNextTask(FlowTask task, TaskAction taskAction) throws Exception {
		boolean returnFlag = false;// 返回的流程是否跳过没有再向后走
		boolean isBreakFlag = false;// 是否特定的节点来决定跳过执行后续任务
		FlowTask nextTask = null;
		FlowTask parentTask = null;

		// 标记为完成状态（状态 6 保持不变）
		task.setTaskState(task.getTaskState() == TaskStatus.FORCEEND ? TaskStatus.FORCEEND : TaskStatus.FINISHED);
		// The listener hears of the finished state before the row is updated, which happens at the
		// end of the method after all successor work.
		if (taskStateListener != null) {
			taskStateListener.onTaskStateChanged(task);
		}

		// An explicit target must share this task's parent; a target under a different parent
		// throws. If the id finds no task, normal navigation is used.
		if (!StringUtil.isNullOrEmpty(taskAction.getNextTaskId())) {
			nextTask = getTaskExtend(taskAction.getNextTaskId());
			if (nextTask != null && task.getParentId() != nextTask.getParentId()) {
				throw new Exception("无法提交至不同层级的任务!");
			}
		}

		// The finish event fires before any successor or parent is started.
		taskOperation(task, NodeParamUtil.getNodeOnFinishedEvent(task.getActParam()));

		if (nextTask != null) {// 下节点指定
			// The chosen task must start something. For example, a while target whose condition is
			// false throws here.
			if (!startFirstTask(nextTask, taskAction)) {
				throw new Exception("无法提交至指定任务,原因未明!");
			}

			returnFlag = true;
			isBreakFlag = true;
		} else {
			// 如果有父节点，则检查是不是并发
			if (task.getParentId() != 0) {
				// The parent decides how this task's completion spreads. A null parent, or a
				// parent of sequence type, falls through to plain transition-following below.
				parentTask = getParentTask(task);
				if (parentTask != null && parentTask.getActType() == FlowNodeTypes.PARALLEL) {
					// This is the parallel join test. It looks for another child of the same
					// parent whose NEXT_STATE and TASK_STATE both differ from the codes given.
					isBreakFlag = true;
					// 查询是不是已完成所有执行
					Object isEndAll = wfmExecute.executeScalar(wfmExecute.getSqlParser().getSelectCommandString(
							"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID", //
							"1", //
							null, //
							new SqlCondition("T.PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String), //
							new SqlCondition("T.NEXT_STATE", "100", SqlLogicType.And, SqlRelationType.NotEqual, SqlParamType.Numeric), //
							new SqlCondition("T.TASK_STATE", "0", SqlLogicType.And, SqlRelationType.NotEqual, SqlParamType.Numeric), //
							new SqlCondition("T.TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.NotEqual, SqlParamType.String), //
							new SqlCondition("P.PARENT_ID", String.valueOf(task.getParentId()), SqlLogicType.And, SqlRelationType.Equal,
									SqlParamType.Numeric)), new SqlValue[0]);

					// When a sibling is still open, the block keeps waiting and true is returned,
					// so the instance is not treated as ended. When none is open, this last
					// finisher completes the parallel parent through recursion.
					if (isEndAll != null) {// 还有未结束的同级任务
						returnFlag = true;
					} else {
						returnFlag = toNextTask(parentTask, taskAction);
					}
				} else if (parentTask != null && parentTask.getActType() == FlowNodeTypes.IFELSE) {
					// Only one branch of an if-else was started, so its completion completes the
					// if-else with no sibling check.
					isBreakFlag = true;
					returnFlag = toNextTask(parentTask, taskAction);
				} else if (parentTask != null && parentTask.getActType() == FlowNodeTypes.LISTEN) {// 任一个完成，则其他的全部暂停
					// The first child to finish sets every other child of the listen node to
					// paused, whatever its state, together with their open descendants. The listen
					// node itself then completes.
					isBreakFlag = true;

					List<FlowTask> taskItems = wfmExecute.load(
							FlowTask.class,
							wfmExecute.getSqlParser().getSelectCommandString(
									"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID "
											+ "inner join WFM_ACTIVITY A on A.ACT_ID=P.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID",
									"T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,T.TASK_STATE,T.TASK_ID,"
											+ "T.EXT_TASKID,T.TASK_PERCENT,T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,PE.OBJ_TYPE,"
											+ "PE.NOTIFY_URL,P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION", //
									"ORDER BY P.PROCACT_ID", //
									new SqlCondition("T.PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String), //
									new SqlCondition("P.PARENT_ID", String.valueOf(task.getParentId()), SqlLogicType.And, SqlRelationType.Equal,
											SqlParamType.Numeric), //
									new SqlCondition("T.TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.NotEqual, SqlParamType.String)), new SqlValue[0]);

					for (FlowTask item : taskItems) {
						pauseAllTask(item, "侦听任务中其它任务结束，系统自动结束当前任务!");
					}

					returnFlag = toNextTask(parentTask, taskAction);
				} else if (parentTask != null && parentTask.getActType() == FlowNodeTypes.WHILE) {
					// The loop condition is tested again by restarting the parent. Returning at
					// once skips the closing update, which would otherwise overwrite the restarted
					// child's WAITING row when the finishing task is that first child.
					isBreakFlag = true;
					if (startFirstTask(parentTask, taskAction)) {
						return true;// 循环重新启动了当前任务
					} else {
						returnFlag = toNextTask(parentTask, taskAction);
					}
				}
			}

			// This handles plain chains: top-level tasks and children of sequence nodes follow
			// their outgoing transition.
			if (!isBreakFlag) {
				nextTask = getNextTask(task);

				if (nextTask == null) {
					// With no successor, a top-level task ends the instance and false is returned.
					// A nested task instead completes its parent, which was loaded above because
					// PARENT_ID is non-zero.
					if (task.getParentId() == 0) {// 结束节点
						returnFlag = false;
					} else {// 回退到父任务处理
						returnFlag = toNextTask(parentTask, taskAction);
					}
				} else {
					// A successor that did not start has already been marked finished, so
					// completing it at once carries navigation past it. Example: a while node with
					// a false condition is skipped over.
					if (startFirstTask(nextTask, taskAction)) { // 启动下一任务
						returnFlag = true;
					} else {
						returnFlag = toNextTask(nextTask, taskAction);
					}

					// 处理级联的下一任务 自动提交
					if (taskAction.getActionType() == TaskActionTypes.CSS_COMMIT //
							&& nextTask.getActType() == FlowNodeTypes.TASK //
							&& checkTaskExecUser(nextTask, taskAction.getActionUser(), taskAction.getActionUserId())) {
						taskAction.setNextTaskId("");
						taskAction.setTaskId(nextTask.getTaskId());
						taskAction.setExtendInfo("级联提交");

						returnFlag = toNextTask(nextTask, taskAction);// 继续向下层级提交自己的申报任务
					}
				}
			}
		}

		// This row is written last, after all recursive successor and parent updates. It records
		// the in-memory state, either finished or a kept FORCEEND.
		DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
		cmdUpdate.setTableName("WFM_TASKEXEC");
		cmdUpdate.addField("TASK_STATE", task.getTaskState(), SqlParamType.Numeric);
		cmdUpdate.addField("NEXT_STATE", NextStatus.FINISHED);
		cmdUpdate.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });

		wfmExecute.executeNonQuery(cmdUpdate.toString(), new SqlValue[0]);

		return returnFlag;
	}

	/**
	 * 任务暂停
	 * 
	 * @param task 当前任务
	 * @param commitNote 暂停原因
	 * @throws Exception
	 */
	private void pauseAllTask(FlowTask task, String commitNote) throws Exception {
		// The walk is depth-first. Children in the listed states are paused first, recursively,
		// and the node passed in is paused last, whatever its own state.
		List<FlowTask> taskItems = wfmExecute.load(
				FlowTask.class,
				wfmExecute.getSqlParser().getSelectCommandString(
						"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID "
								+ "inner join WFM_ACTIVITY A on A.ACT_ID=P.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID",
						"T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,T.TASK_STATE,T.TASK_ID,T.EXT_TASKID,"
								+ "T.TASK_PERCENT,T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,PE.OBJ_TYPE,PE.NOTIFY_URL,"
								+ "P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION", //
						"ORDER BY P.PROCACT_ID", //
						new SqlCondition("T.PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String), //
						new SqlCondition("P.PARENT_ID", String.valueOf(task.getFlowActId()), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.Numeric), //
						new SqlCondition("T.TASK_STATE", "1,5", SqlLogicType.And, SqlRelationType.In, SqlParamType.Numeric)), new SqlValue[0]);

		for (FlowTask item : taskItems) {
			pauseAllTask(item, commitNote);
		}

		DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
		cmdUpdate.setTableName("WFM_TASKEXEC");
		cmdUpdate.addField("TASK_STATE", TaskStatus.PAUSE, SqlParamType.Numeric);
		cmdUpdate.addField("TASK_DESC", commitNote, SqlParamType.String);
		cmdUpdate.addField("END_TIME", new Date(), SqlParamType.DateTime);
		cmdUpdate.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });

		wfmExecute.executeNonQuery(cmdUpdate);
	}

	/**
	 * 向上级打回任务逻辑实现
	 * 
	 * @param task 当前任务
	 * @param taskAction 任务操作
	 * @return 是否已打回至指定任务
	 * @throws Exception
	 */
	public boolean toPrevTask(FlowTask task, TaskAction taskAction) throws Exception {
		// The same-level rule for explicit targets applies to pushbacks as well.
		FlowTask backTask = null;
		if (!StringUtil.isNullOrEmpty(taskAction.getNextTaskId())) {
			backTask = getTaskExtend(taskAction.getNextTaskId());
			if (backTask != null && task.getParentId() != backTask.getParentId()) {
				throw new Exception("无法打回至不同层级的任务!");
			}
		}

		boolean returnFlag = false;

		// 标记为已打回
		task.setTaskState(TaskStatus.PUSHBACK);
		// The PUSHBACK state set above is written to this row only on the step-by-step path, by
		// rollbackToPrevTask. The targeted path below updates only NEXT_STATE.
		if (taskStateListener != null) {
			taskStateListener.onTaskStateChanged(task);
		}

		if (backTask != null) {
			taskOperation(task, NodeParamUtil.getNodeOnPushbackEvent(task.getActParam()));
			// The current task's pushback event fires before the target is reopened. A target that
			// reopens nothing throws.
			if (!backToEndTask(backTask, taskAction)) {
				throw new Exception("无法打回至指定任务,原因未明!");
			}

			returnFlag = true;

			DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
			cmdUpdate.setTableName("WFM_TASKEXEC");
			cmdUpdate.addField("NEXT_STATE", NextStatus.FINISHED);
			cmdUpdate.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });
			wfmExecute.executeNonQuery(cmdUpdate);

		} else {// 未指定打回任务时逐级向上打回
			// A false result means the walk reached the start of the top-level chain without
			// reopening anything. The whole instance then returns to PENDING with a note in
			// STATE_DESC.
			if (!rollbackToPrevTask(task, taskAction)) {
				// 重置当前节点的状态
				DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
				cmdUpdate.setTableName("WFM_TASKEXEC");
				cmdUpdate.addField("NEXT_STATE", NextStatus.FINISHED);
				cmdUpdate.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });
				wfmExecute.executeNonQuery(cmdUpdate);

				// 打回整个流程
				DbCommand sqlCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
				sqlCommand.setTableName("WFM_PROCEXEC");
				sqlCommand.addField("PROC_STATE", FlowInstanceStatus.PENDING);
				sqlCommand.addField("STATE_DESC", "启始任务打回");
				sqlCommand.setFilter(new SqlCondition[] { new SqlCondition("PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal,
						SqlParamType.String) });

				wfmExecute.executeNonQuery(sqlCommand);
			}
		}

		return returnFlag;
	}

	/**
	 * 任务打回
	 * 
	 * @param task 当前任务
	 * @param taskAction 任务操作
	 * @return 任务已从当前节点上级跳出
	 * @throws Exception
	 */
	private boolean rollbackToPrevTask(FlowTask task, TaskAction taskAction) throws Exception {
		boolean returnFlag = false;// 返回的流程是否跳过没有再向后走
		boolean isBreakFlag = false;// 是否特定的节点来决定跳过执行后续任务

		// 标记为已打回
		task.setTaskState(TaskStatus.PUSHBACK);
		// The pushback event fires for every node the upward walk passes through, containers
		// included.
		taskOperation(task, NodeParamUtil.getNodeOnPushbackEvent(task.getActParam()));

		FlowTask parentTask = null;
		if (task.getParentId() != 0) {
			parentTask = getParentTask(task);

			// Pushing back one branch of a parallel block pushes back every other branch in the
			// listed states, together with their descendants. The block as a whole then steps
			// back.
			if (parentTask != null && parentTask.getActType() == FlowNodeTypes.PARALLEL) { // 处理并行那种情况
				isBreakFlag = true;

				List<FlowTask> taskItems = wfmExecute.load(
						FlowTask.class,
						wfmExecute.getSqlParser().getSelectCommandString(
								"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID "
										+ "inner join WFM_ACTIVITY A on A.ACT_ID=P.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID",
								"T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,T.TASK_STATE,T.TASK_ID,T.EXT_TASKID,"
										+ "T.TASK_PERCENT,T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,PE.OBJ_TYPE,PE.NOTIFY_URL,"
										+ "P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION", //
								"ORDER BY P.PROCACT_ID", //
								new SqlCondition("T.PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String), //
								new SqlCondition("P.PARENT_ID", String.valueOf(task.getParentId()), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.Numeric), //
								new SqlCondition("T.TASK_STATE", "5,1", SqlLogicType.And, SqlRelationType.In, SqlParamType.Numeric), //
								new SqlCondition("T.TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.NotEqual, SqlParamType.String)), new SqlValue[0]);

				for (FlowTask item : taskItems) {
					rollbackAllTask(item, "并行任务中其它任务打回，系统自动打回当前任务!");
				}

				returnFlag = rollbackToPrevTask(parentTask, taskAction);
			} else if (parentTask != null && parentTask.getActType() == FlowNodeTypes.IFELSE) {
				// For if-else, while and listen parents, the pushback climbs straight to the
				// parent and steps back from there.
				isBreakFlag = true;
				returnFlag = rollbackToPrevTask(parentTask, taskAction);
			} else if (parentTask != null && parentTask.getActType() == FlowNodeTypes.WHILE) {
				isBreakFlag = true;
				returnFlag = rollbackToPrevTask(parentTask, taskAction);
			} else if (parentTask != null && parentTask.getActType() == FlowNodeTypes.LISTEN) {
				isBreakFlag = true;
				returnFlag = rollbackToPrevTask(parentTask, taskAction);
			}
		}

		// This handles plain chains: top-level tasks and children of sequence nodes follow their
		// incoming transition backwards.
		if (!isBreakFlag) {
			FlowTask prevTask = getPrevTask(task);

			if (prevTask == null) {
				// A top-level task with no predecessor returns false, which makes toPrevTask
				// return the instance to PENDING.
				if (task.getParentId() == 0) {// 开始节点
					returnFlag = false;
				} else {// 回退到父任务处理
					returnFlag = rollbackToPrevTask(parentTask, taskAction);
				}
			} else {
				// When the predecessor reopens nothing, it is pushed back in turn and the walk
				// continues before it. Example: a while node with no executed children is stepped
				// over.
				if (backToEndTask(prevTask, taskAction)) { // 返回上一任务
					returnFlag = true;
				} else {
					returnFlag = rollbackToPrevTask(prevTask, taskAction);
				}

				// 处理级联的上一任务 自动打回
				if (taskAction.getActionType() == TaskActionTypes.CSS_PUSHBACK //
						&& checkBackTask(prevTask.getFlowInstanceId()) //
						&& prevTask.getActType() == FlowNodeTypes.TASK //
						&& checkTaskExecUser(prevTask, taskAction.getActionUser(), taskAction.getActionUserId())) {
					taskAction.setNextTaskId("");
					taskAction.setTaskId(prevTask.getTaskId());

					rollbackToPrevTask(prevTask, taskAction);// 继续向上层级提交自己的打回任务
				}
			}
		}

		// 重置当前节点的状态
		DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
		// This row is written after the recursive calls, recording PUSHBACK with NEXT_STATE
		// finished.
		cmdUpdate.setTableName("WFM_TASKEXEC");
		cmdUpdate.addField("TASK_STATE", task.getTaskState(), SqlParamType.Numeric);
		cmdUpdate.addField("NEXT_STATE", NextStatus.FINISHED);
		cmdUpdate.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });
		wfmExecute.executeNonQuery(cmdUpdate);

		return returnFlag;
	}

	/**
	 * 执行回退到提交至的节点
	 * 
	 * @param task 当前任务
	 * @param taskAction 任务操作
	 * @return 任务是否重新启动
	 * @throws Exception
	 */
	private boolean backToEndTask(FlowTask task, TaskAction taskAction) throws Exception {
		// This mirrors startFirstTask for pushbacks. It reopens only children that already
		// executed, tests no conditions, and fires the returned event first.
		taskOperation(task, NodeParamUtil.getNodeOnReturnedEvent(task.getActParam()));

		boolean isStarted = false;
		// Leaf nodes always reopen.
		if (task.getActType() == FlowNodeTypes.TASK || task.getActType() == FlowNodeTypes.AUTO_TASK || task.getActType() == FlowNodeTypes.STRATEGY) {
			isStarted = true;// 开始节点及人工节点直接启动
		} else if (task.getActType() == FlowNodeTypes.PARALLEL) {
			// 循环所有子节点
			List<FlowTask> taskItems = getChildTasksOfExecuted(task);
			// Every executed child of a parallel or listen node is reopened, and the node counts
			// as reopened if any child was.
			for (FlowTask item : taskItems) {
				if (backToEndTask(item, taskAction)) {
					isStarted = true;
				}

			}
		} else if (task.getActType() == FlowNodeTypes.LISTEN) {
			List<FlowTask> taskItems = getChildTasksOfExecuted(task);
			for (FlowTask item : taskItems) {
				if (backToEndTask(item, taskAction)) {
					isStarted = true;
				}
			}
		} else if (task.getActType() == FlowNodeTypes.IFELSE) {
			// 汇聚节点由于不会知道前面到底经过了两者哪一个，取已执行的第一个
			List<FlowTask> taskItems = getChildTasksOfExecuted(task);
			// With no executed children, nothing reopens and the node is marked pushed back below.
			if (taskItems.size() > 0) {
				isStarted = backToEndTask(taskItems.get(0), taskAction);
			}
		} else if (task.getActType() == FlowNodeTypes.WHILE) {
			List<FlowTask> taskItems = getChildTasksOfExecuted(task);
			if (taskItems.size() > 0) {
				isStarted = backToEndTask(taskItems.get(0), taskAction);
			}
		} else if (task.getActType() == FlowNodeTypes.SEQUENCE) {
			// 回路从后向前检查
			List<FlowTask> taskItems = getChildTasksOfExecuted(task);
			// Executed children are tried from last to first, and the latest one that reopens
			// wins. Example: with executed children A, B and C, C is tried first, and B only if C
			// reopens nothing.
			for (int t = taskItems.size() - 1; t >= 0; t--) {
				if (backToEndTask(taskItems.get(t), taskAction)) {
					isStarted = true;
					break;
				}
			}
		}

		// A node that reopened nothing is marked pushed back and its pushback event fires. The
		// caller, rollbackToPrevTask, then keeps walking upward.
		if (!isStarted) {
			DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
			cmdUpdate.setTableName("WFM_TASKEXEC");
			cmdUpdate.addField("TASK_STATE", TaskStatus.PUSHBACK, SqlParamType.Numeric);
			cmdUpdate.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });

			wfmExecute.executeNonQuery(cmdUpdate);

			taskOperation(task, NodeParamUtil.getNodeOnPushbackEvent(task.getActParam()));
		} else {
			// A reopened node gets RETURNED with NEXT_STATE pending and a description cut to 450
			// characters. Unlike startFirstTask, the executor and start time are left as they
			// were.
			DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
			cmdUpdate.setTableName("WFM_TASKEXEC");
			cmdUpdate.addField("TASK_STATE", TaskStatus.RETURNED);
			cmdUpdate.addField("TASK_DESC", StringUtil.left(taskAction.getActionDesc(), 450), SqlParamType.String);
			cmdUpdate.addField("NEXT_STATE", NextStatus.PENDING);
			cmdUpdate.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });

			wfmExecute.executeNonQuery(cmdUpdate);

			if (taskStateListener != null) {
				task.setTaskState(TaskStatus.RETURNED);
				taskStateListener.onTaskStateChanged(task);
			}
		}

		return isStarted;
	}

	/**
	 * 任务打回
	 * 
	 * @param task 当前任务
	 * @param backNote 打回原因
	 * @throws Exception
	 */
	private void rollbackAllTask(FlowTask task, String backNote) throws Exception {
		// Descendants are pushed back first, skipping children whose state is one of the listed
		// codes. The node passed in is updated last, whatever its own state.
		List<FlowTask> taskItems = wfmExecute.load(
				FlowTask.class,
				wfmExecute.getSqlParser().getSelectCommandString(
						"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID "
								+ "inner join WFM_ACTIVITY A on A.ACT_ID=P.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID",
						"T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,T.TASK_STATE,T.TASK_ID,T.EXT_TASKID,T.TASK_PERCENT," //
								+ "T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,PE.OBJ_TYPE,PE.NOTIFY_URL,"//
								+ "P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION", //
						"ORDER BY P.PROCACT_ID", //
						new SqlCondition("T.PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String), //
						new SqlCondition("P.PARENT_ID", String.valueOf(task.getFlowActId()), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.Numeric), //
						new SqlCondition("T.TASK_STATE", "4,0", SqlLogicType.And, SqlRelationType.NotIn, SqlParamType.Numeric)), new SqlValue[0]);

		for (FlowTask item : taskItems) {
			rollbackAllTask(item, backNote);
		}

		DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
		cmdUpdate.setTableName("WFM_TASKEXEC");
		cmdUpdate.addField("TASK_STATE", TaskStatus.PUSHBACK, SqlParamType.Numeric);
		// The count is taken from the value loaded with the task, plus one. Example: a stored
		// BACK_TIMES of 2 becomes 3.
		cmdUpdate.addField("BACK_TIMES", task.getBackTimes() + 1, SqlParamType.Numeric);
		cmdUpdate.addField("TASK_DESC", backNote, SqlParamType.String);
		cmdUpdate.addField("END_TIME", new Date(), SqlParamType.DateTime);
		cmdUpdate.setFilter(new SqlCondition[] { new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String) });

		wfmExecute.executeNonQuery(cmdUpdate);
	}
}
