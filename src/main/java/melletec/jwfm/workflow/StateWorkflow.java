/*
 * Runs process instances as a state machine over the WFM_* tables. Creating an instance resolves
 * an active process definition, inserts a PENDING instance row and copies the process variables
 * into it. Starting it creates the task for the entry action and sets the instance RUNNING.
 * Finishing a task picks the next action by evaluating transition rules against instance
 * variables. Depending on whether the current and next actions are SEQUENCE, PARALLEL or nested
 * under a parent, it then commits a parent task, fans out parallel branches, force-ends a whole
 * nested structure or creates the next task, and finally marks the current task's NEXT_STATE as
 * FINISHED.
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
import melletec.jwfm.TaskStatus;
import melletec.jwfm.TransitionProcAct;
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

public class StateWorkflow extends SequenceWorkflow {

	public StateWorkflow(ISqlExecutor wfmDal) {
		super(wfmDal);
	}

	@Override
	public String createFlowInstance(FlowInstance flowInstance) throws Exception {
		// An explicit flow id is kept only if that process is active or default-active, in which
		// case its PROC_TYPE is taken over. Otherwise the id is reset to -1 so the lookup by type
		// below runs.
		if (flowInstance.getFlowId() > 0) {
			String sqlCmd = String
					.format("SELECT PROC_ID,PROC_TYPE FROM WFM_PROCESS WHERE PROC_ID=%s AND (PROC_STATE=%s OR PROC_STATE=%s)",
							flowInstance.getFlowId(), FlowStatus.DEFAULT_ACTIVED, FlowStatus.ACTIVED);
			String[] objRet = wfmExecute.find(sqlCmd);
			if (objRet != null) {
				flowInstance.setProcType(Integer.parseInt(objRet[1]));
			} else {
				flowInstance.setFlowId(-1);
			}
		}
		// Falls back to the single default-active process of the instance's PROC_TYPE; a missing
		// row yields -1 and the exception below.
		if (flowInstance.getFlowId() <= 0) {
			String sqlCmd = String.format("SELECT PROC_ID FROM WFM_PROCESS WHERE PROC_TYPE=%s AND PROC_STATE=%s",
					flowInstance.getProcType(), FlowStatus.DEFAULT_ACTIVED);
			Object objProcId = wfmExecute.executeScalar(sqlCmd);
			flowInstance.setFlowId(objProcId == null ? -1 : Integer.parseInt(String.valueOf(objProcId)));
		}
		if (flowInstance.getFlowId() <= 0) {
			throw new Exception("没有对应的有效流程");
		}
		//获取流程对应的对象类型
		if (flowInstance.getObjType() == 0) {
			DataMap item = wfmExecute.find(DataMap.class, "SELECT OBJ_TYPE FROM WFM_PROCESS WHERE PROC_ID="
					+ flowInstance.getFlowId());
			if (item != null && !item.isEmpty()) {
				flowInstance.setObjType(Integer.parseInt(item.get("OBJ_TYPE")));
			}
		}
		// Variable definitions are read before the lock is taken, so only the existence check and
		// the inserts are serialized.
		List<DataMap> variableItems = wfmExecute.load(DataMap.class,
				"SELECT VAR_ID,VAR_NAME,VAR_VALUE,VAR_TYPE FROM WFM_PROCVAR WHERE PROC_ID=" + flowInstance.getFlowId());
		String workflowId = UUID.randomUUID().toString();
		// The check for an existing instance and the insert share one lock so two concurrent
		// creates in this JVM for the same object and process type cannot both pass the check.
		synchronized (lockCreate) {
			Object existsFlag = wfmExecute.executeScalar("SELECT 1 FROM WFM_PROCEXEC WHERE OBJ_ID=%s AND PROC_TYPE="
					+ flowInstance.getProcType(), new SqlValue(flowInstance.getObjId()));
			if (existsFlag != null) {
				throw new Exception("对象在流程中已存在");
			}
			// START_TIME and END_TIME both start as the current time; the instance starts PENDING
			// and only startFlow moves it to RUNNING.
			DbCommand sqlCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.InsertCommand);
			sqlCommand.setTableName("WFM_PROCEXEC");
			sqlCommand.addField("PROCEXEC_ID", workflowId);
			sqlCommand.addField("PARENT_TASKID", flowInstance.getParentTaskID());
			sqlCommand.addField("PROC_ID", flowInstance.getFlowId());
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
			sqlCommand.addField("PROC_STATE", FlowInstanceStatus.PENDING);
			wfmExecute.executeNonQuery(sqlCommand);

			// The same command object is reused for every variable row, so its field list must be
			// cleared before each row or old fields would remain.
			sqlCommand.setTableName("WFM_VAREXEC");
			HashMap<String, String> variableList = flowInstance.getVariableList();
			for (DataMap item : variableItems) {
				sqlCommand.getSqlFields().clear();
				// A value supplied in the instance's variable map overrides the definition's
				// default. For example, with a definition default "0" and a map entry of "5" for
				// that name, "5" is stored; names absent from the map keep their default.
				String varValue = variableList != null && variableList.containsKey(item.get("VAR_NAME")) ? variableList
						.get(item.get("VAR_NAME")) : item.get("VAR_VALUE");
				sqlCommand.addField("PROCEXEC_ID", workflowId);
				sqlCommand.addField("VAR_ID", Integer.parseInt(item.get("VAR_ID")));
				sqlCommand.addField("VAR_NAME", item.get("VAR_NAME"));
				sqlCommand.addField("VAR_VALUE", varValue);
				sqlCommand.addField("VAR_TYPE", item.get("VAR_TYPE"), SqlParamType.Numeric);
				wfmExecute.executeNonQuery(sqlCommand);
			}
		}
		// The listener is notified only after all rows are inserted, with the instance state set
		// to PENDING to match the stored row.
		if (procStateListener != null) {
			flowInstance.setFlowState(FlowInstanceStatus.PENDING);
			procStateListener.onProcStateChanged(flowInstance);
		}
		return workflowId;
	}

	/**
	 * 启动流程：创建第一个节点的任务，流程进入执行态
	 */
	@Override
	public void startFlow(FlowInstance flowInstance) throws Exception {
		TaskAction taskAction = new TaskAction();
		taskAction.setActionUser(flowInstance.getCreateUser());
		taskAction.setActionUserId(flowInstance.getCreateUserId());
		// The entry action is a top-level action (PARENT_ID=0) of this process that is not the
		// target of any row in WFM_TRANSITION.
		Object firstActId = wfmExecute.executeScalar("SELECT PROCACT_ID FROM WFM_PROCACT WHERE PROC_ID=%s AND PARENT_ID=0 AND PROCACT_ID NOT IN (SELECT NEXTACT_ID FROM WFM_TRANSITION)",
				new SqlValue(flowInstance.getFlowId()));
		createExcuteTask(firstActId.toString(), flowInstance, taskAction);
		// The instance becomes RUNNING only after the entry task exists, so a failure while
		// creating that task leaves it PENDING.
		wfmExecute.executeNonQuery("UPDATE WFM_PROCEXEC SET PROC_STATE=%s WHERE PROCEXEC_ID=%s", new SqlValue(FlowInstanceStatus.RUNNING), new SqlValue(flowInstance.getFlowInstanceId()));
	}

	@Override
	public void toNextTask(TaskAction taskAction) throws Exception {
		FlowTask task = getTaskExtend(taskAction.getTaskId());
		boolean hasNext = toNextTask(task, taskAction);
		// When no next action exists, the instance is handed to logFlowInstance with false.
		if (!hasNext) {
			logFlowInstance(task.getFlowInstanceId(), false);
		}
	}

	/**
	 * Returns false only when the task's action has no outgoing transition to follow; every other
	 * path returns true or throws.
	 */
	private boolean toNextTask(FlowTask task, TaskAction taskAction) throws Exception {
		boolean hasNext = true;
		TransitionProcAct nextAct = getNextProcAct(task.getFlowActId(), task.getFlowInstanceId());
		FlowInstance instance = getFlowInstance(task.getFlowInstanceId());
		if (nextAct == null) {//结束
			hasNext = false;
		} else if (task.getActType() == FlowNodeTypes.SEQUENCE) {
			// Of all tasks in this instance whose action shares the finishing task's parent, the
			// most recently started one acts as the listener for the whole sibling group; ties on
			// START_TIME fall back to TASK_ID order.
			Object firstTaskObj = wfmExecute.executeScalar(
					"SELECT T.TASK_ID FROM WFM_TASKEXEC T LEFT JOIN WFM_PROCACT P ON T.PROCACT_ID=P.PROCACT_ID WHERE T.PROCEXEC_ID=%s AND P.PARENT_ID=%s ORDER BY T.START_TIME DESC,T.TASK_ID",
					new SqlValue(task.getFlowInstanceId(), SqlParamType.String), new SqlValue(task.getParentId(),
							SqlParamType.Numeric));
			boolean isListenner = task.getTaskId().equals(firstTaskObj.toString());
			if (isListenner) {
				// Looks for any other sibling task under the same parent whose NEXT_STATE is not
				// 3.
				Object isEndAll = wfmExecute.executeScalar(wfmExecute.getSqlParser().getSelectCommandString(
						"WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID", "1", null,
						new SqlCondition("T.PROCEXEC_ID", task.getFlowInstanceId(), SqlLogicType.And,
								SqlRelationType.Equal, SqlParamType.String),
						new SqlCondition("T.NEXT_STATE", "3", SqlLogicType.And,
								SqlRelationType.NotEqual, SqlParamType.Numeric), new SqlCondition("T.TASK_ID",
								task.getTaskId(), SqlLogicType.And, SqlRelationType.NotEqual, SqlParamType.String),
						new SqlCondition("P.PARENT_ID", String.valueOf(task.getParentId()), SqlLogicType.And,
								SqlRelationType.Equal, SqlParamType.Numeric)));
				// While such a sibling remains, this returns true immediately, without committing
				// the parent and without updating this task's NEXT_STATE or firing its finished
				// event.
				if (isEndAll != null) {
					return hasNext;
				}

				// Once all siblings are done, the parent task is committed with the same action,
				// so the flow continues from the enclosing node.
				FlowTask parentTask = getParentTask(task);
				taskAction.setTaskId(parentTask.getTaskId());
				commitTask(taskAction);
			}
		} else if (task.getActType() != FlowNodeTypes.PARALLEL && nextAct.getActType() == FlowNodeTypes.SEQUENCE) {
			FlowTask parentTask = getParentTask(task);
			taskAction.setTaskId(parentTask.getTaskId());
			commitTask(taskAction);
		} else if (task.getActType() != FlowNodeTypes.SEQUENCE && nextAct.getActType() == FlowNodeTypes.PARALLEL) {
			createParallelExcuteTask(nextAct, instance, taskAction);
		} else if (task.getParentId() != 0 && nextAct.getParentId() == 0) {
			String rootProcActId = getRootProcActId(String.valueOf(task.getFlowActId()));
			breakParallelAct(taskAction, task.getFlowInstanceId(), rootProcActId);
			createExcuteTask(String.valueOf(nextAct.getNextFlowActId()), instance, taskAction);
		} else if (task.getParentId() != 0 && nextAct.getParentId() == task.getParentId()) {
			FlowTask parentTask = getParentTask(task);
			if (parentTask.getTaskState() == TaskStatus.WAITING) {
				createExcuteTask(String.valueOf(nextAct.getNextFlowActId()), instance, taskAction);
			}
		} else if (task.getParentId() == 0 && nextAct.getParentId() == 0 || task.getActType() == FlowNodeTypes.PARALLEL) {
			createExcuteTask(String.valueOf(nextAct.getNextFlowActId()), instance, taskAction);
		} else {
			throw new Exception("流程结构错误");
		}
		// Reached by every branch except the early return, so the current task is marked finished
		// after its successor, if any, has been created.
		DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
		cmdUpdate.setTableName("WFM_TASKEXEC");
		cmdUpdate.addField("NEXT_STATE", NextStatus.FINISHED);
		cmdUpdate.setFilter(new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal,
				SqlParamType.String));
		wfmExecute.executeNonQuery(cmdUpdate.toString());
		taskOperation(task, NodeParamUtil.getNodeOnFinishedEvent(task.getActParam()));
		return hasNext;
	}

	/**
	 * Creates the task for the parallel node, then for each of its outgoing transitions a task for
	 * the branch target and a task for that target's next action. A parallel next action recurses,
	 * so nested fan-outs open all their branches at once; a branch without a usable next action
	 * gets only its target task.
	 */
	private void createParallelExcuteTask(TransitionProcAct procAct, FlowInstance instance, TaskAction taskAction)
			throws Exception {
		createExcuteTask(String.valueOf(procAct.getNextFlowActId()), instance, taskAction);
		List<TransitionProcAct> transitions = getNextProcActs(procAct.getNextFlowActId());
		for (TransitionProcAct transition : transitions) {
			createExcuteTask(String.valueOf(transition.getNextFlowActId()), instance, taskAction);
			TransitionProcAct nAct = getNextProcAct(transition.getNextFlowActId(), instance.getFlowInstanceId());
			if (nAct == null) {// 分支内没有可走的下一节点
				continue;
			}
			if (nAct.getActType() == FlowNodeTypes.PARALLEL) {
				createParallelExcuteTask(nAct, instance, taskAction);
			} else {
				createExcuteTask(String.valueOf(nAct.getNextFlowActId()), instance, taskAction);
			}
		}
	}

	/**
	 * Walks PARENT_ID upward until it reads "0" and returns the last action id seen. For example,
	 * 12 with parent 5, whose parent is 0, returns "5".
	 */
	private String getRootProcActId(String procActId) throws Exception {
		Object parentObj = wfmExecute.executeScalar("SELECT PARENT_ID FROM WFM_PROCACT WHERE PROCACT_ID=%s",
				new SqlValue(procActId, SqlParamType.Numeric));
		if (parentObj.toString().equals("0")) {
			return procActId;
		}
		return getRootProcActId(parentObj.toString());
	}

	/**
	 * Marks the action's tasks in this instance FORCEEND with the acting user and end time,
	 * skipping FINISHED and ERROR tasks. It then recurses depth-first into every child action, so
	 * the whole subtree is closed.
	 */
	private void breakParallelAct(TaskAction taskAction, String flowInstanceId, String procActid) throws Exception {
		wfmExecute.executeNonQuery(
				"UPDATE WFM_TASKEXEC SET TASK_STATE=%s,EXECUTE_USER=%s,EXECUTE_USERID=%s,END_TIME=%s WHERE PROCEXEC_ID=%s AND PROCACT_ID=%s AND TASK_STATE NOT IN(%s,%s)",
				new SqlValue(TaskStatus.FORCEEND), new SqlValue(taskAction.getActionUser()), new SqlValue(
						taskAction.getActionUserId()), new SqlValue(new Date()), new SqlValue(flowInstanceId,
						SqlParamType.String), new SqlValue(procActid, SqlParamType.Numeric), new SqlValue(TaskStatus.FINISHED),
				new SqlValue(TaskStatus.ERROR));

		List<String> childActs = wfmExecute.load(
				wfmExecute.getSqlParser().formatCommand("SELECT PROCACT_ID FROM WFM_PROCACT WHERE PARENT_ID=%s",
						new SqlValue(procActid, SqlParamType.Numeric)), true);
		for (String childAct : childActs) {
			breakParallelAct(taskAction, flowInstanceId, childAct);
		}
	}

	/**
	 * Here PARENT_ID and ACT_TYPE come from joining on T.PROCACT_ID, so they describe the source
	 * action, unlike getNextProcAct which joins on NEXTACT_ID.
	 */
	private List<TransitionProcAct> getNextProcActs(int procActId) throws Exception {
		List<TransitionProcAct> transitions = wfmExecute
				.load(TransitionProcAct.class,
						"SELECT T.PROCACT_ID,T.NEXTACT_ID,T.TRANS_RULE,P.PARENT_ID,A.ACT_TYPE FROM WFM_TRANSITION T LEFT JOIN WFM_PROCACT P ON T.PROCACT_ID=P.PROCACT_ID LEFT JOIN WFM_ACTIVITY A ON P.ACT_ID=A.ACT_ID WHERE T.PROCACT_ID=%s",
						new SqlValue(procActId, SqlParamType.Numeric));
		return transitions;
	}

	private TransitionProcAct getNextProcAct(int procActId, final String flowInstanceId) throws Exception {
		List<TransitionProcAct> transitions = wfmExecute
				.load(TransitionProcAct.class,
						"SELECT T.PROCACT_ID,T.NEXTACT_ID,T.TRANS_RULE,P.PARENT_ID,A.ACT_TYPE FROM WFM_TRANSITION T LEFT JOIN WFM_PROCACT P ON T.NEXTACT_ID=P.PROCACT_ID LEFT JOIN WFM_ACTIVITY A ON P.ACT_ID=A.ACT_ID WHERE T.PROCACT_ID=%s",
						new SqlValue(procActId, SqlParamType.Numeric));
		// No outgoing transition means the flow has nowhere to go; callers read null as the end of
		// the path.
		if (transitions == null || transitions.size() == 0) {
			return null;
		}
		// A single transition without a rule is taken directly; a single transition with a rule
		// still goes through evaluation below and can yield null.
		if (transitions.size() == 1) {
			TransitionProcAct tAct = transitions.get(0);
			if (tAct.getTransRule() == null) {
				return tAct;
			}
		}
		// 有规则的连线在规则成立时走，都不成立时走没有规则的连线
		ConditionOperation operation = new ConditionOperation();
		operation.setOperationBefore(new IConditionOperationBefore() {
			@Override
			public void operationBefore(SqlCondition condition) throws Exception {
				// Before each rule condition is evaluated, the parameter type is set from the
				// variable's type, and both the parameter name and value are replaced by the
				// instance variable of that name when one exists. Operands that match no variable
				// stay literal.
				condition.setSqlParamType(getVariableType(flowInstanceId, condition.getParamName()));
				String variableValue = getVariableValue(flowInstanceId, condition.getParamName());
				condition.setParamName(variableValue == null ? condition.getParamName() : variableValue);
				variableValue = getVariableValue(flowInstanceId, condition.getParamValue());
				condition.setParamValue(variableValue == null ? condition.getParamValue() : variableValue);
			}
		});
		TransitionProcAct defaultAct = null;
		// Transitions are checked in query order; the first rule that holds wins. If none hold,
		// the last rule-less transition seen is returned, or null when every transition has a
		// rule.
		for (TransitionProcAct tAct : transitions) {
			if (tAct.getTransRule() == null) {
				defaultAct = tAct;
			} else if (operation.parseConditionParams(new SqlCondition[] { wfmExecute.getSqlParser().parseSqlCondition(tAct.getTransRule()) })) {
				return tAct;
			}
		}
		return defaultAct;
	}

	private void createExcuteTask(String procActId, FlowInstance flowInstance, TaskAction taskAction) throws Exception {
		String[] procactInfo = wfmExecute.find(
				"SELECT P.ACT_ID,A.ACT_TYPE,P.ACT_PARAM FROM WFM_PROCACT P LEFT JOIN WFM_ACTIVITY A ON P.ACT_ID=A.ACT_ID WHERE P.PROCACT_ID=%s",
				new SqlValue(procActId, SqlParamType.Numeric));
		// procactInfo holds ACT_ID, ACT_TYPE and ACT_PARAM in that order, matching the SELECT
		// list.
		int actId = Integer.parseInt(procactInfo[0]);
		int actType = Integer.parseInt(procactInfo[1]);
		DbCommand sqlCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.InsertCommand);
		sqlCommand.setTableName("WFM_TASKEXEC");
		String flowInstanceId = flowInstance.getFlowInstanceId();
		String taskId = UUID.randomUUID().toString();
		sqlCommand.addField("TASK_ID", taskId);
		sqlCommand.addField("PROCEXEC_ID", flowInstanceId);
		sqlCommand.addField("PROCACT_ID", procActId, SqlParamType.Numeric);
		sqlCommand.addField("ACT_ID", actId, SqlParamType.Numeric);
		sqlCommand.addField("OBJ_ID", flowInstance.getObjId());
		sqlCommand.addField("PROC_TYPE", flowInstance.getProcType());
		// New tasks start WAITING with no executing user and zero BACK_TIMES, and START_TIME and
		// END_TIME are both set to the creation time.
		sqlCommand.addField("BACK_TIMES", 0);
		sqlCommand.addField("EXECUTE_USER", "");
		sqlCommand.addField("EXECUTE_USERID", "");
		sqlCommand.addField("CREATE_USER", flowInstance.getCreateUser());
		sqlCommand.addField("START_TIME", new Date());
		sqlCommand.addField("END_TIME", new Date());
		sqlCommand.addField("TASK_STATE", TaskStatus.WAITING);
		wfmExecute.executeNonQuery(sqlCommand);

		// The in-memory task mirrors the inserted row plus the object name, notify URL and action
		// parameters, which the assignment check and the start event use.
		FlowTask task = new FlowTask();
		task.setTaskId(taskId);
		task.setFlowInstanceId(flowInstanceId);
		task.setFlowActId(Integer.parseInt(procActId));
		task.setActId(actId);
		task.setObjId(flowInstance.getObjId());
		task.setObjName(flowInstance.getObjName());
		task.setProcType(flowInstance.getProcType());
		task.setStartTime(new Date());
		task.setTaskState(TaskStatus.WAITING);
		task.setActType(actType);
		task.setNotifyUrl(flowInstance.getNotifyUrl());
		task.setActParam(procactInfo[2]);
		// Only TASK and BEGIN nodes go through the assignment check; every created task, whatever
		// its type, then runs the action's on-start event.
		if (actType == FlowNodeTypes.TASK || actType == FlowNodeTypes.BEGIN) {
			checkTaskAssign(task);
		}
		taskOperation(task, NodeParamUtil.getNodeOnStartEvent(task.getActParam()));
	}
}
