/*
 * DynamicWorkflow turns a process definition into rows for one running instance: the process, its
 * tasks, the transitions between them and its variables. It then drives the tasks along those
 * transitions, starting a join task only when all the tasks before it are finished or force-ended.
 * createFlowInstance creates the rows in the PENDING state, and startFlow starts every task that
 * no transition leads to. toNextTask routes a task onward, and when the flow is over,
 * logFlowInstance archives the instance and deletes its working rows. All SQL goes through the
 * inherited wfmExecute. createFlowInstance also takes the inherited lockCreate and
 * procStateListener. insertDynamicTask can graft a task that is not in the definition onto a
 * running instance.
 */
package melletec.jwfm.workflow;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import melletec.jwfm.FlowInstance;
import melletec.jwfm.FlowInstanceStatus;
import melletec.jwfm.FlowNodeTypes;
import melletec.jwfm.FlowTask;
import melletec.jwfm.NextStatus;
import melletec.jwfm.TaskAction;
import melletec.jwfm.TaskAssign;
import melletec.jwfm.TaskStatus;
import melletec.jwfm.util.NodeParamUtil;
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
 * 动态工作流接口实现（同步模式）
 */
public class DynamicWorkflow extends SequenceWorkflow {

    /**
     * 构造函数
     * @param wfmDal wfm database access layer
     */
    public DynamicWorkflow(ISqlExecutor wfmDal) {
        // The sequence base class receives the executor; every query in this class runs through
        // the inherited wfmExecute.
        super(wfmDal);
    }

    /**
     * 创建流程
     * @param flowInstance 流程实例
     * @return 流程实例ID
     * @throws Exception 异常
     */
    @Override
    public String createFlowInstance(FlowInstance flowInstance) throws Exception {
        /**
         * 1.获取流程定义的节点和变量
         * 2.创建流程实例,若存在相同的对象在流程中正在流转则不创建
         * 3.根据流程定义,创建流程实例的任务节点
         * 4.创建流程实例任务节点转移
         * 5.创建流程实例变量
         */

        SqlValue flowIdValue = new SqlValue(flowInstance.getFlowId(), SqlParamType.Numeric);
        // Each definition node (PROCACT_ID) becomes exactly one task row below. The definition is
        // read before the lock is taken, because reading it does not depend on other instances.
        List<DataMap> actItems = wfmExecute.load(DataMap.class, wfmExecute.getSqlParser().formatCommand("SELECT ACT_ID,PROCACT_ID FROM WFM_PROCACT WHERE PROC_ID=%s", flowIdValue));
        // These are the definition's variables with their default values; form-supplied values may
        // override them further down.
        List<DataMap> variableItems = wfmExecute.load(DataMap.class, wfmExecute.getSqlParser().formatCommand("SELECT VAR_ID,VAR_NAME,VAR_VALUE,VAR_TYPE FROM WFM_PROCVAR WHERE PROC_ID=%s", flowIdValue));
        // A random UUID becomes the new instance's PROCEXEC_ID and is what the caller gets back.
        String workflowId = UUID.randomUUID().toString();

        // 获取对象类型
        if (flowInstance.getObjType() == 0) {
            // The lookup runs only when the caller left objType at 0, and falls back to the
            // process definition's OBJ_TYPE. Integer.parseInt throws if that column is not
            // numeric.
            DataMap item = wfmExecute.find(DataMap.class, wfmExecute.getSqlParser().formatCommand("SELECT OBJ_TYPE FROM WFM_PROCESS WHERE PROC_ID=%s", flowIdValue));
            if (item != null && !item.isEmpty()) {
                flowInstance.setObjType(Integer.parseInt(item.get("OBJ_TYPE")));
            }
        }

        /*
         * 线程锁同步,避免同一对象重复创建流程实例
         */
        synchronized (lockCreate) {
            // ----------------------------------同步代码区------------------------------
            Object existsFlag = wfmExecute.executeScalar(wfmExecute.getSqlParser().formatCommand("SELECT 1 FROM WFM_PROCEXEC WHERE OBJ_ID=%s AND PROC_TYPE=" + flowInstance.getProcType(), new SqlValue(flowInstance.getObjId())));
            // Any existing instance row with the same OBJ_ID and PROC_TYPE blocks creation. The
            // check and the inserts share lockCreate, so two callers synchronized on that lock
            // cannot both pass the check for the same object.
            if (existsFlag != null){
                throw new Exception("对象在流程中已存在");
            }

            // One command object is reused for every insert in this block; the table name is
            // switched per table, and the field list is cleared before each row.
            DbCommand sqlCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.InsertCommand);
            sqlCommand.setTableName("WFM_PROCEXEC");
            sqlCommand.addField("PROCEXEC_ID", workflowId);
            sqlCommand.addField("PARENT_TASKID", flowInstance.getParentTaskID());
            sqlCommand.addField("PROC_ID", flowInstance.getFlowId());
            sqlCommand.addField("PROC_TYPE", flowInstance.getProcType());
            sqlCommand.addField("OBJ_ID", flowInstance.getObjId());
            sqlCommand.addField("OBJ_TYPE", flowInstance.getObjType());
            sqlCommand.addField("OBJ_NAME", flowInstance.getObjName());
            sqlCommand.addField("START_TIME", new Date());
            // END_TIME starts equal to the creation time; logFlowInstance overwrites it when the
            // instance is archived.
            sqlCommand.addField("END_TIME", new Date());
            sqlCommand.addField("START_USER", flowInstance.getCreateUser());
            sqlCommand.addField("START_USERID", flowInstance.getCreateUserId());
            sqlCommand.addField("NOTIFY_URL", flowInstance.getNotifyUrl());
            sqlCommand.addField("FIELD_1", flowInstance.getExtendInfo());
            // New instances start PENDING; startFlow later moves them to RUNNING.
            sqlCommand.addField("PROC_STATE", FlowInstanceStatus.PENDING);
            wfmExecute.executeNonQuery(sqlCommand);

            // 生成任务实例
            Map<String, String> idMap = new HashMap<String, String>();// PROCACT_ID/TASK_ID对应映射
            // The fields of the process row are still attached to the command here; the loop
            // clears them before the first task row is built.
            sqlCommand.setTableName("WFM_TASKEXEC");
            for (DataMap item : actItems) {
                String taskId = UUID.randomUUID().toString();
                String procActId = item.get("PROCACT_ID");
                // Without this clear, fields from the previous row or table would accumulate into
                // the next insert.
                sqlCommand.getSqlFields().clear();
                sqlCommand.addField("TASK_ID", taskId);
                sqlCommand.addField("PROCEXEC_ID", workflowId);
                // The DataMap holds column values as strings, so the numeric definition IDs are
                // parsed back to int; a non-numeric value throws.
                sqlCommand.addField("PROCACT_ID", Integer.parseInt(procActId));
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
                wfmExecute.executeNonQuery(sqlCommand);
                // idMap translates definition node IDs into the new task IDs, and the transition
                // copy below relies on it.
                idMap.put(procActId, taskId);
            }

            // 节点转移实例
            List<DataMap> transList = wfmExecute.load(DataMap.class, wfmExecute.getSqlParser().
                    formatCommand("SELECT PROCACT_ID,NEXTACT_ID,TRANS_RULE,FIELD_1 FROM WFM_TRANSITION " +
                            "WHERE PROCACT_ID IN(SELECT PROCACT_ID FROM WFM_PROCACT WHERE PROC_ID=%s)", new SqlValue(flowInstance.getFlowId(), SqlParamType.Numeric)));
            // Definition edges are copied with node IDs swapped for task IDs: an edge 11→12 with
            // idMap {11:taskA, 12:taskB} becomes TASK_ID=taskA, NEXTTASK_ID=taskB.
            sqlCommand.setTableName("WFM_TRANSEXEC");
            for (DataMap transExec : transList) {
                sqlCommand.getSqlFields().clear();
                // idMap.get returns null for a PROCACT_ID that was not among the loaded nodes, so
                // such an edge is inserted with a null ID.
                sqlCommand.addField("TASK_ID", idMap.get(transExec.get("PROCACT_ID")), SqlParamType.String);
                sqlCommand.addField("NEXTTASK_ID", idMap.get(transExec.get("NEXTACT_ID")), SqlParamType.String);
                sqlCommand.addField("TRANS_RULE", transExec.get("TRANS_RULE"), SqlParamType.String);
                sqlCommand.addField("FIELD_1", transExec.get("FIELD_1"), SqlParamType.String);
                wfmExecute.executeNonQuery(sqlCommand);
            }

            // 流程变量实例
            sqlCommand.setTableName("WFM_VAREXEC");
            // Form values override definition defaults by variable name: a default VAR_VALUE "0"
            // and a form map {amount: "500"} store "500" for amount.
            HashMap<String, String> variableList = flowInstance.getVariableList();// 获取由表单生成的流程变量
            for (DataMap item : variableItems) {
                sqlCommand.getSqlFields().clear();
                // When the map is null or lacks the name, the definition's VAR_VALUE is used.
                String varValue = variableList == null || !variableList.containsKey(item.get("VAR_NAME")) ? item.get("VAR_VALUE") : variableList.get(item.get("VAR_NAME"));// 获取流程变量值
                sqlCommand.addField("PROCEXEC_ID", workflowId);
                sqlCommand.addField("VAR_ID", Integer.parseInt(item.get("VAR_ID")));
                sqlCommand.addField("VAR_NAME", item.get("VAR_NAME"));
                sqlCommand.addField("VAR_VALUE", varValue);
                sqlCommand.addField("VAR_TYPE", item.get("VAR_TYPE"), SqlParamType.Numeric);
                wfmExecute.executeNonQuery(sqlCommand);
            }
        }

        // The listener runs after the lock is released and only when one is set; flowState is
        // written onto the caller's own FlowInstance object.
        if (procStateListener != null) {
            flowInstance.setFlowState(FlowInstanceStatus.PENDING);
            procStateListener.onProcStateChanged(flowInstance);
        }
        return workflowId;
    }

    /**
     * 启动流程
     * @param flowInstance 流程实例
     * @throws Exception 异常
     */
    @Override
    public void startFlow(FlowInstance flowInstance) throws Exception {
        // 获取第一个任务节点
        List<FlowTask> taskItems = wfmExecute.load(FlowTask.class,
                wfmExecute.getSqlParser().getSelectCommandString("WFM_TASKEXEC T inner join WFM_PROCACT P on T.PROCACT_ID=P.PROCACT_ID inner join WFM_ACTIVITY A on A.ACT_ID=P.ACT_ID inner join WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID",
                        "T.PROCEXEC_ID,T.PROC_TYPE,T.OBJ_ID,T.ACT_ID,T.PROCACT_ID,T.TASK_STATE,T.TASK_ID,T.EXT_TASKID,T.TASK_PERCENT,T.EXECUTE_USER,T.CREATE_USER,T.BACK_TIMES,T.START_TIME,PE.OBJ_TYPE,PE.NOTIFY_URL,P.PARENT_ID,P.PROC_ID,P.ACT_PARAM,P.PROCACT_NAME,A.ACT_TYPE,A.ACTION",
                        "", new SqlCondition("T.PROCEXEC_ID", flowInstance.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String),
                        new SqlCondition("T.TASK_ID", "SELECT NEXTTASK_ID FROM WFM_TRANSEXEC", SqlLogicType.And, SqlRelationType.NotIn, SqlParamType.UnKnow, true)));
        /*
         * 开启任务,同createtaskexec任务状态应该是NoActive适配
         * 这里使用流程发起人作为任务开始人
         */
        TaskAction taskAction = new TaskAction();
        // The flow's creator is recorded as the actor who starts each initial task.
        taskAction.setActionUser(flowInstance.getCreateUser());
        taskAction.setActionUserId(flowInstance.getCreateUserId());
        // Initial tasks are those whose TASK_ID never appears as a NEXTTASK_ID in WFM_TRANSEXEC;
        // several can start side by side.
        for (FlowTask item : taskItems) {
            taskAction.setTaskId(item.getTaskId());
            // startTask checks assignments, fires the node's start event and sets the task to
            // WAITING.
            startTask(item, taskAction);
        }
        // 更新流程状态
        DbCommand sqlCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
        // The process is marked RUNNING only after every initial task has started; an exception
        // from startTask leaves the process in its previous state.
        sqlCommand.setTableName("WFM_PROCEXEC");
        sqlCommand.addField("PROC_STATE", FlowInstanceStatus.RUNNING);
        // STATE_DESC is reset to an empty string whenever the flow starts.
        sqlCommand.addField("STATE_DESC", "");
        sqlCommand.setFilter(new SqlCondition("PROCEXEC_ID", flowInstance.getFlowInstanceId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String));
        wfmExecute.executeNonQuery(sqlCommand);
    }

    /**
     * 插入动态任务
     * @param actId    动态的任务流程定义ID
     * @param flowInstanceId 流程实例ID
     * @param objId    对象ID
     * @param createUser 动态任务发起人
     * @param executors 动态任务执行人
     * @param prevTaskIds  前置任务ID
     * @return 插入的任务实例ID
     * @throws Exception 异常
     */
    public String insertDynamicTask(String actId, String flowInstanceId, String objId,
                                    String createUser, List<TaskAssign> executors, List<String> prevTaskIds) throws Exception {
        // 新建节点
        DbCommand sqlCommand = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.InsertCommand);
        // Dynamic tasks have no definition node, so PROCACT_ID is -1 and only ACT_ID ties them to
        // an activity.
        sqlCommand.setTableName("WFM_TASKEXEC");
        String taskId = UUID.randomUUID().toString();
        sqlCommand.getSqlFields().clear();
        sqlCommand.addField("TASK_ID", taskId);
        // NEXT_TASKID is initialised to the task's own ID.
        sqlCommand.addField("NEXT_TASKID", taskId);
        sqlCommand.addField("PROCEXEC_ID", flowInstanceId);
        sqlCommand.addField("PROCACT_ID", -1, SqlParamType.Numeric);
        sqlCommand.addField("ACT_ID", actId, SqlParamType.Numeric);
        sqlCommand.addField("OBJ_ID", objId);
        sqlCommand.addField("PROC_TYPE", -1); //动态配置的工作流流程类型,默认是-1
        sqlCommand.addField("BACK_TIMES", 0);// 重新驳回次数
        sqlCommand.addField("EXECUTE_USER", "");
        sqlCommand.addField("EXECUTE_USERID", "");
        sqlCommand.addField("CREATE_USER", createUser);
        sqlCommand.addField("START_TIME", new Date());
        sqlCommand.addField("END_TIME", new Date());
        // The task is inserted PENDING and is promoted to WAITING below only if nothing still
        // blocks it.
        sqlCommand.addField("TASK_STATE", TaskStatus.PENDING);// 任务还未开始执行
        wfmExecute.executeNonQuery(sqlCommand);

        // 生成任务分工再执行不影响整个工作流流程
        taskAssign(taskId, executors);

        // 生成转移状态
        if (prevTaskIds != null && prevTaskIds.size() > 0) {
            // One transition row is added from each predecessor to the new task, with no
            // TRANS_RULE or FIELD_1. toNextTask then finds the new task when a predecessor
            // completes.
            sqlCommand.setTableName("WFM_TRANSEXEC");
            for (String prevTaskId : prevTaskIds) {
                sqlCommand.getSqlFields().clear();
                sqlCommand.addField("TASK_ID", prevTaskId, SqlParamType.String);
                sqlCommand.addField("NEXTTASK_ID", taskId, SqlParamType.String);
                wfmExecute.executeNonQuery(sqlCommand);
            }
            //检查前置任务的状态,若全部完成则启动该任务
            StringBuilder inParams = new StringBuilder();
            // The array holds n predecessor IDs first, then FINISHED and FORCEEND, matching the
            // placeholder order. For two IDs the SQL is "IN(%s,%s) ... NOT IN(%s,%s)", with values
            // [id1, id2, FINISHED, FORCEEND].
            SqlValue[] sqlValues = new SqlValue[prevTaskIds.size() + 2];
            for (int i = 0; i < prevTaskIds.size(); i++) {
                if (i > 0) {
                    inParams.append(",");
                }
                inParams.append("%s");
                sqlValues[i] = new SqlValue(prevTaskIds.get(i));
            }
            sqlValues[prevTaskIds.size()] = new SqlValue(TaskStatus.FINISHED, SqlParamType.Numeric);
            sqlValues[prevTaskIds.size() + 1] = new SqlValue(TaskStatus.FORCEEND, SqlParamType.Numeric);
            String sql = wfmExecute.getSqlParser().formatCommand("SELECT 1 FROM WFM_TASKEXEC WHERE TASK_ID IN(" + inParams + ") AND TASK_STATE NOT IN(%s,%s)", sqlValues);
            Object taskObj = wfmExecute.executeScalar(sql);
            // A non-null result means at least one predecessor is still open. The task stays
            // PENDING and is returned, to be started later by toNextTask's join check.
            if (taskObj != null) {
                return taskId;
            }
        }

        //从未激活状态转成激活状态
        wfmExecute.executeNonQuery("UPDATE WFM_TASKEXEC SET TASK_STATE=%s WHERE TASK_ID=%s",
                new SqlValue(TaskStatus.WAITING, SqlParamType.Numeric),
                new SqlValue(taskId));

        // With no predecessors, or all of them closed, the task was switched straight to WAITING
        // above; unlike startTask, that update runs no assignment check and fires no start event.
        return taskId;
    }

    /**
     * 领取任务
     * @param taskId    任务实例ID
     * @param loginName 领取用户登录名
     * @param userName  领取用户名称
     * @throws Exception 异常
     */
    public void receiveTask(String taskId, String loginName, String userName) throws Exception {
        // This pre-check gives a fast failure when an executor is already stored; the guarded
        // update below is what actually settles a race.
        Object executor = wfmExecute.executeScalar("SELECT EXECUTE_USER FROM WFM_TASKEXEC WHERE TASK_ID=%s", new SqlValue(taskId));
        if (executor != null && !StringUtil.isNullOrEmpty(executor.toString())) {
            throw new Exception("该任务已经被人领取!");
        }
        // The update only matches while EXECUTE_USER is null or empty, so if another caller claims
        // the task in between, zero rows change and the same error is thrown. A TASK_ID that
        // matches no row also yields zero.
        if (wfmExecute.executeNonQuery("UPDATE WFM_TASKEXEC SET EXECUTE_USER=%s,EXECUTE_USERID=%s WHERE TASK_ID=%s AND (EXECUTE_USER IS NULL OR EXECUTE_USER='')",
                new SqlValue(userName),
                new SqlValue(loginName),
                new SqlValue(taskId)) == 0) {
            throw new Exception("该任务已经被人领取!");
        }
    }

    /**
     * 开启任务
     * 1.设置当前任务状态
     * 2.检查角色分配
     * @param task       任务实例
     * @param taskAction 任务操作实例
     * @throws Exception 异常
     */
    private void startTask(final FlowTask task, TaskAction taskAction) throws Exception {
        // 开启任务
        //检查任务角色分配
        if (task.getActType() == FlowNodeTypes.TASK || task.getActType() == FlowNodeTypes.AUTO_TASK) {
            // Role assignment is verified only for TASK and AUTO_TASK nodes; other node types skip
            // straight to the start event.
            checkTaskAssign(task);
        }
        // 触发事件
        taskOperation(task, NodeParamUtil.getNodeOnStartEvent(task.getActParam()));
        // 更新任务状态
        DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
        // The state update runs after the start event, so a failing event handler leaves the task
        // in its old state.
        cmdUpdate.setTableName("WFM_TASKEXEC");
        cmdUpdate.addField("TASK_STATE", TaskStatus.WAITING, SqlParamType.Numeric);
        // The description is cut to its leftmost 450 characters before it is stored.
        cmdUpdate.addField("TASK_DESC", StringUtil.left(taskAction.getActionDesc(), 450), SqlParamType.String);
        cmdUpdate.addField("START_TIME", new Date());
        // CREATE_USER is overwritten with whoever triggered the start, for example the flow
        // creator in startFlow.
        cmdUpdate.addField("CREATE_USER", taskAction.getActionUser(), SqlParamType.String);
        // NEXT_STATE PENDING marks that the task has not yet been routed onward; toNextTask sets
        // it to FINISHED.
        cmdUpdate.addField("NEXT_STATE", NextStatus.PENDING, SqlParamType.Numeric);
        cmdUpdate.setFilter(new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String));
        wfmExecute.executeNonQuery(cmdUpdate);
    }

    /**
     * 到下一步
     * @param taskAction 任务动作
     * @throws Exception 异常
     */
    @Override
    public void toNextTask(TaskAction taskAction) throws Exception {
        // The task is loaded with its joined definition data, which routing and events need.
        FlowTask task = getTaskExtend(taskAction.getTaskId());
        if (toNextTask(task, taskAction)) {
            // The instance is archived as FINISHED, not force-ended, only when routing reports
            // that no open task remains.
            logFlowInstance(task.getFlowInstanceId(), false);
        }
    }

    /**
     * 到下一步
     * @param task       当前任务
     * @param taskAction 动作
     * @return 流程是否已结束
     * @throws Exception 异常
     */
    public boolean toNextTask(FlowTask task, TaskAction taskAction) throws Exception {
        /*
         * 若找到下一步的任务执行,则查找前置的任务若都执行完毕,则激活执行
         * 若没有找到则看该流程是否已经执行完毕,若执行完毕则流程完成,否则跳过该规则,继续在该流程下执行
         */
        boolean flowOver = false;
        // These are the targets of the current task's outgoing transitions; an empty list means
        // the task is a leaf.
        List<String> nextTaskIds = getNextTaskIds(task.getTaskId());
        if (nextTaskIds != null && nextTaskIds.size() != 0) {
            for (String nextTaskId : nextTaskIds) {
                List<String> preTaskIds = getPreTaskIds(nextTaskId);
                // A single incoming edge can only be the one from the current task, so the target
                // starts at once.
                if (preTaskIds.size() == 1) {
                    // 直接启动下一个任务
                    FlowTask nextTask = getTaskExtend(nextTaskId);
                    startTask(nextTask, taskAction);
                } else {
                    // 查找前置任务执行情况
                    StringBuilder taskIds = new StringBuilder();
                    // Here the two states come first and the IDs after, matching this SQL's
                    // placeholder order: predecessors [A,B,C] give [FINISHED, FORCEEND, A, B, C].
                    SqlValue[] sqlValues = new SqlValue[preTaskIds.size() + 2];
                    sqlValues[0] = new SqlValue(TaskStatus.FINISHED, SqlParamType.Numeric);
                    sqlValues[1] = new SqlValue(TaskStatus.FORCEEND, SqlParamType.Numeric);
                    for (int i = 0; i < preTaskIds.size(); i++) {
                        taskIds.append(i > 0 ? ",%s" : "%s");
                        sqlValues[i + 2] = new SqlValue(preTaskIds.get(i));
                    }
                    Object isAllOver = wfmExecute.executeScalar(wfmExecute.getSqlParser().formatCommand("SELECT 1 FROM WFM_TASKEXEC WHERE TASK_STATE NOT IN(%s,%s) AND TASK_ID IN(" + taskIds + ")", sqlValues));
                    // A null result means no predecessor is still open, so the join task starts;
                    // otherwise the last predecessor to finish triggers this same check again.
                    if (isAllOver == null) {
                        FlowTask nextTask = getTaskExtend(nextTaskId);
                        startTask(nextTask, taskAction);
                    }
                    // 否则继续等待下一状态
                }
            }
        } else {
            // 检查流程里是否还有未完成任务,有则不变,没有则流程结束
            Object isAllOver = wfmExecute.executeScalar(wfmExecute.getSqlParser().formatCommand("SELECT 1 FROM WFM_TASKEXEC WHERE TASK_STATE NOT IN(%s,%s) AND PROCEXEC_ID=%s", new SqlValue(TaskStatus.FINISHED, SqlParamType.Numeric), new SqlValue(TaskStatus.FORCEEND, SqlParamType.Numeric), new SqlValue(task.getFlowInstanceId())));
            // A leaf ends the flow only if no task in the instance is in a state other than
            // FINISHED or FORCEEND; parallel branches still running keep it alive.
            if (isAllOver == null) {
                flowOver = true;
            }
        }

        // After routing, the current task's NEXT_STATE becomes FINISHED, the counterpart of the
        // PENDING that startTask set.
        DbCommand cmdUpdate = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.UpdateCommand);
        cmdUpdate.setTableName("WFM_TASKEXEC");
        cmdUpdate.addField("NEXT_STATE", NextStatus.FINISHED);
        cmdUpdate.setFilter(new SqlCondition("TASK_ID", task.getTaskId(), SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String));
        wfmExecute.executeNonQuery(cmdUpdate.toString());
        // 触发行为
        taskOperation(task, NodeParamUtil.getNodeOnFinishedEvent(task.getActParam()));
        // The node's on-finished event fires last, after the next tasks have started and
        // NEXT_STATE is updated.
        return flowOver;
    }

    /**
     * 获得下一个的任务ID
     * @param taskId 上一个TASK_ID
     * @return taskId 下一步TASK_ID
     * @throws Exception 异常
     */
    private List<String> getNextTaskIds(String taskId) throws Exception {
        // This returns the NEXTTASK_ID of every outgoing transition, or an empty list for a leaf
        // task.
        List<String> nextTaskIds = wfmExecute.load(wfmExecute.getSqlParser().formatCommand("SELECT NEXTTASK_ID FROM WFM_TRANSEXEC WHERE TASK_ID=%s", new SqlValue(taskId, SqlParamType.String)), true);
        return nextTaskIds;
    }

    /**
     * 获取上一个任务ID
     * @param taskId 当前任务ID
     * @return TASK_ID
     * @throws Exception 异常
     */
    private List<String> getPreTaskIds(String taskId) throws Exception {
        // The incoming edges of a task; their count tells a plain successor from a join.
        List<String> preTaskIds = wfmExecute.load(wfmExecute.getSqlParser().formatCommand("SELECT TASK_ID FROM WFM_TRANSEXEC WHERE NEXTTASK_ID=%s", new SqlValue(taskId, SqlParamType.String)), true);
        return preTaskIds;
    }

    /**
     * 记录流程日志
     * @param flowInstanceId 流程实例ID
     * @param isForceEnd     是否强制结束
     * @throws Exception 异常
     */
    @Override
    protected void logFlowInstance(String flowInstanceId, boolean isForceEnd) throws Exception {
        // The same bound value is reused by every statement, so they all target one instance.
        SqlValue flowInstanceVId = new SqlValue(flowInstanceId);
        StringBuilder sbVar = new StringBuilder();
        // 记录当前环境流程变量
        sbVar.append("<varList>");
        List<DataMap> variableItems = wfmExecute.load(DataMap.class, wfmExecute.getSqlParser().formatCommand("SELECT VAR_NAME,VAR_VALUE FROM WFM_VAREXEC WHERE PROCEXEC_ID=%s", flowInstanceVId));
        for (DataMap item : variableItems) {
            // Values are XML-escaped so the snapshot stays well-formed: a value a<b is stored as
            // a&lt;b.
            sbVar.append(String.format("<varItem name=\"%s\" value=\"%s\"/>", item.get("VAR_NAME"), XmlUtil.escapeXml(item.get("VAR_VALUE"))));
        }
        sbVar.append("</varList>");

        //更新流程实例状态
        wfmExecute.executeNonQuery("UPDATE WFM_PROCEXEC SET PROC_STATE=%s,END_TIME=%s,VAR_LIST=%s WHERE PROCEXEC_ID=%s",
                new SqlValue(isForceEnd ? FlowInstanceStatus.FORCEEND : FlowInstanceStatus.FINISHED),
                new SqlValue(new Date()), new SqlValue(sbVar.toString()), flowInstanceVId);
        // 归档流程实例
        wfmExecute.executeNonQuery("INSERT INTO WFM_PROCLOG SELECT * FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", flowInstanceVId);
        // The state, END_TIME and VAR_LIST update must run before the copy into WFM_PROCLOG so
        // that the archived row carries them. SELECT * needs the log tables to share the column
        // layout of the exec tables.
        wfmExecute.executeNonQuery("INSERT INTO WFM_TASKLOG SELECT * FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s", flowInstanceVId);
        // 清空实例
        wfmExecute.executeNonQuery("DELETE FROM WFM_TRANSEXEC WHERE TASK_ID IN " +
                "(SELECT TASK_ID FROM WFM_TASKEXEC T WHERE PROCEXEC_ID=%s)", flowInstanceVId);
        // Transitions and assignments are deleted first, because both subqueries find their task
        // IDs through WFM_TASKEXEC; once those rows are gone, these rows could no longer be
        // matched.
        wfmExecute.executeNonQuery("DELETE FROM WFM_TASKASSIGN WHERE TASK_ID IN " +
                "(SELECT TASK_ID FROM WFM_TASKEXEC T WHERE PROCEXEC_ID=%s)", flowInstanceVId);
        // Task rows go only after their dependents are removed, and after they were copied into
        // WFM_TASKLOG.
        wfmExecute.executeNonQuery("DELETE FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s", flowInstanceVId);
        wfmExecute.executeNonQuery("DELETE FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", flowInstanceVId);
        // Variables are removed last; their values survive only in the VAR_LIST snapshot archived
        // above.
        wfmExecute.executeNonQuery("DELETE FROM WFM_VAREXEC WHERE PROCEXEC_ID=%s", flowInstanceVId);
    }

    /**
     * 记录任务执行日志
     * @param task       任务实例
     * @param taskAction 操作
     * @throws Exception 异常
     */
    @Override
    protected void logTask(FlowTask task, TaskAction taskAction) throws Exception {
        // 记录任务结束
        DbCommand cmdTaskOver = new DbCommand(wfmExecute.getSqlParser(), DbCommandType.InsertCommand);
        // Each call adds one history row with a fresh UUID, so repeated actions on one task leave
        // several rows.
        cmdTaskOver.setTableName("WFM_TASKOVER");
        cmdTaskOver.addField("OVER_ID", UUID.randomUUID().toString());
        cmdTaskOver.addField("TASK_ID", task.getTaskId());
        cmdTaskOver.addField("PROCEXEC_ID", task.getFlowInstanceId());
        cmdTaskOver.addField("PROCACT_ID", task.getFlowActId());
        cmdTaskOver.addField("ACT_ID", task.getActId());
        cmdTaskOver.addField("PROC_TYPE", task.getProcType());
        cmdTaskOver.addField("OBJ_ID", task.getObjId());
        cmdTaskOver.addField("EXECUTE_USER", taskAction.getActionUser());
        cmdTaskOver.addField("EXECUTE_USERID", taskAction.getActionUserId());
        // The old state comes from the stored task and the new state from the action, which
        // records the transition the actor made.
        cmdTaskOver.addField("OLD_STATE", task.getTaskState());
        cmdTaskOver.addField("OVER_STATE", taskAction.getTaskState(), SqlParamType.Numeric);
        // Both descriptions are cut to 450 characters, like the TASK_DESC that startTask writes.
        cmdTaskOver.addField("TASK_DESC", StringUtil.left(task.getTaskDesc(), 450));
        cmdTaskOver.addField("NTASK_DESC", StringUtil.left(taskAction.getActionDesc(), 450));
        // The task's recorded start time and the current time bracket how long the step took.
        cmdTaskOver.addField("START_TIME", task.getStartTime());
        cmdTaskOver.addField("END_TIME", new Date());
        wfmExecute.executeNonQuery(cmdTaskOver);
    }
}
