/*
 * Reads workflow definitions, flow instances, tasks, assignments and statistics straight from the
 * workflow tables through the injected SQL executor, and sends every state change to a separate
 * flow server over HTTP. Each change is built as an Fms* command, serialized by the shared
 * fmsFormat, and posted to the URL that getFlowManagerUrl resolves once and caches. The reply is
 * unmarshalled, and a failing FmsAck is turned into an Exception that carries its state
 * description. Instance and task lookups try the live tables first (WFM_PROCEXEC, WFM_TASKEXEC)
 * and fall back to the log tables (WFM_PROCLOG, WFM_TASKLOG). Nested activity trees are rebuilt
 * from flat rows by two recursive helpers that group rows by PARENT_ID.
 */
package melletec.jwfm.services;

import java.util.ArrayList;
import java.util.List;

import melletec.jwfm.FlowActionTypes;
import melletec.jwfm.FlowNodeTypes;
import melletec.jwfm.FlowObjectFactory;
import melletec.jwfm.FlowStatus;
import melletec.jwfm.IFmsFormat;
import melletec.jwfm.TaskActionTypes;
import melletec.jwfm.TaskAssign;
import melletec.jwfm.TaskStatus;
import melletec.jwfm.command.FmsAck;
import melletec.jwfm.command.FmsFlowAction;
import melletec.jwfm.command.FmsFlowNew;
import melletec.jwfm.command.FmsFlowUpdate;
import melletec.jwfm.command.FmsFlowVariable;
import melletec.jwfm.command.FmsReqTaskAssign;
import melletec.jwfm.command.FmsTaskAction;
import melletec.jwfm.command.FmsTaskAssign;
import melletec.jwfm.command.ICommand;
import melletec.net.HttpRequestProxy;
import melletec.sqlclient.DataMap;
import melletec.sqlclient.ISqlExecutor;
import melletec.sqlclient.PageInfo;
import melletec.sqlclient.QueryTable;
import melletec.sqlclient.SqlCondition;
import melletec.sqlclient.SqlLogicType;
import melletec.sqlclient.SqlParamType;
import melletec.sqlclient.SqlQuery;
import melletec.sqlclient.SqlRelationType;
import melletec.sqlclient.SqlValue;
import melletec.sqlclient.TableJoinType;
import melletec.util.StringUtil;

/**
 * Keeps no per-call state; the only mutable field is the cached server URL, so instances can be
 * reused across calls.
 */
public class FlowService implements IFlowService {

    private String flowServerUrl;

    /**
     * Runs every query in this class. It also supplies the SQL parser that renders SqlCondition
     * objects to text for the hand-written report and subquery SQL.
     */
    private ISqlExecutor sqlExecutor;

    /**
     * Static, so every FlowService shares one format. Every outgoing command passes through its
     * marshal, and every server reply passes through its unmarshal.
     */
    private static IFmsFormat fmsFormat = FlowObjectFactory.createFmsFormat();

    /**
     * Only stores the executor. The server URL is resolved lazily, so constructing the service
     * touches neither the database nor the network.
     */
    public FlowService(ISqlExecutor sqlExecutor) {
        this.sqlExecutor = sqlExecutor;
    }

    @Override
    public ProcessList getProcessList(int processType) throws Exception {
        // Returns only processes of the given type whose PROC_STATE is DEFAULT_ACTIVED or ACTIVED;
        // processes in any other state are left out.
        List<DataMap> pList = sqlExecutor.load(DataMap.class,
                "SELECT PROC_ID,PROC_NAME,PROC_DESC,PROC_STATE,OBJ_TYPE FROM WFM_PROCESS WHERE PROC_TYPE=%s AND PROC_STATE IN (%s,%s)",
                new SqlValue(processType), new SqlValue(FlowStatus.DEFAULT_ACTIVED),
                new SqlValue(FlowStatus.ACTIVED));
        ProcessList processList = new ProcessList();
        Process process;
        for (DataMap item : pList) {
            process = new Process();
            process.setProcessId(Integer.parseInt(item.get("PROC_ID")));
            process.setProcessName(item.get("PROC_NAME"));
            process.setDescription(item.get("PROC_DESC"));
            // The type comes from the argument rather than the row, because the query already
            // filtered on it.
            process.setProcessType(processType);
            // The default flag is derived from the state: DEFAULT_ACTIVED gives 1 and ACTIVED
            // gives 0. These are the only two states the query admits.
            process.setDefault(Integer.parseInt(item.get("PROC_STATE")) == FlowStatus.DEFAULT_ACTIVED ? 1 : 0);
            processList.add(process);
        }
        return processList;
    }

    @Override
    public ProcessInfo getProcess(int processId) throws Exception {
        // Expects the id to exist. A missing row leaves processData null, and the first get below
        // then throws.
        DataMap processData = sqlExecutor.find(DataMap.class,
                "SELECT PROC_ID,PROC_NAME,PROC_DESC,PROC_TYPE,OBJ_TYPE FROM WFM_PROCESS WHERE PROC_ID=%s",
                new SqlValue(processId));
        ProcessInfo processInfo = new ProcessInfo();
        processInfo.setProcessId(Integer.parseInt(processData.get("PROC_ID")));
        processInfo.setObjType(Integer.parseInt(processData.get("OBJ_TYPE")));
        processInfo.setProcessName(processData.get("PROC_NAME"));
        processInfo.setDescription(processData.get("PROC_DESC"));
        processInfo.setProcessType(Integer.parseInt(processData.get("PROC_TYPE")));
        // 流程变量
        List<DataMap> vars = sqlExecutor.load(DataMap.class,
                "SELECT VAR_NAME,VAR_TYPE,VAR_VALUE FROM WFM_VARIABLE", new SqlValue[0]);
        // Each row becomes a FlowVariable, with VAR_TYPE parsed as an int.
        List<FlowVariable> varList = new ArrayList<FlowVariable>();
        FlowVariable var;
        for (DataMap item : vars) {
            var = new FlowVariable();
            var.setName(item.get("VAR_NAME"));
            var.setValue(item.get("VAR_VALUE"));
            var.setType(Integer.parseInt(item.get("VAR_TYPE")));
            varList.add(var);
        }
        processInfo.setVariables(varList);
        // 活动
        List<FlowActivity> actList = new ArrayList<FlowActivity>();
        // The list is attached before it is filled. getFlowActivity appends into this same list
        // object, so processInfo sees the finished tree.
        processInfo.setFlowActivities(actList);
        // Flat rows for every activity of the process, ordered by PROCACT_ID. That order is kept
        // inside each level of the rebuilt tree.
        List<DataMap> acts = sqlExecutor
                .load(DataMap.class,
                        "SELECT a.ACT_ID,PROCACT_ID,PROCACT_NAME,ACT_PARAM,a.ACT_TYPE,pa.PARENT_ID FROM WFM_PROCACT pa INNER JOIN WFM_ACTIVITY a on pa.ACT_ID=a.ACT_ID WHERE PROC_ID=%s ORDER BY PROCACT_ID",
                        new SqlValue(processInfo.getProcessId()));
        // Loads the assignment rules for all activities of this process in one query.
        // getFlowActivity matches them in memory, so no query runs per activity.
        List<DataMap> ruleList = sqlExecutor
                .load(DataMap.class,
                        "SELECT PROCACT_ID,ASSIGN_TYPE,ASSIGN_OBJID,ASSIGN_PARAM FROM WFM_ASSIGNRULE WHERE PROCACT_ID in (SELECT PROCACT_ID FROM WFM_PROCACT WHERE PROC_ID=%s)",
                        new SqlValue(processId));
        // Starts the recursion at parent 0, which marks top-level activities.
        getFlowActivity(actList, acts, ruleList, 0);
        return processInfo;
    }

    @Override
    public String createFlow(FlowNew flowNew) throws Exception {
        // Copies the request field by field into the wire command; the boolean autoStart is sent
        // as 1 or 0.
        FmsFlowNew fmsFlowNew = new FmsFlowNew();
        fmsFlowNew.setAutoStart(flowNew.isAutoStart() ? 1 : 0);
        // The flow id slot of the command carries the process definition id here, not an instance
        // id.
        fmsFlowNew.setFlowId(flowNew.getProcessId());
        fmsFlowNew.setParentTaskId(flowNew.getParentTaskID());
        fmsFlowNew.setFlowName(flowNew.getFlowName());
        fmsFlowNew.setProcType(flowNew.getProcessType());
        fmsFlowNew.setObjId(flowNew.getObjId());
        fmsFlowNew.setObjType(flowNew.getObjType());
        fmsFlowNew.setObjName(flowNew.getObjName());
        fmsFlowNew.setCreateUser(flowNew.getCreateUser());
        fmsFlowNew.setCreateUserId(flowNew.getCreateUserId());
        fmsFlowNew.setExtendInfo(flowNew.getExtendInfo());
        fmsFlowNew.setNotifyUrl(flowNew.getNotifyUrl());
        // Marshals, posts, and unmarshals the reply. The reply is cast straight to FmsAck, so any
        // other command type in the reply raises ClassCastException.
        FmsAck ack = (FmsAck) fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsFlowNew)));
        // State code 0 means success. Any other code becomes an Exception whose message is the
        // server's state description.
        if (ack.getStateCode() != 0) {
            throw new Exception(ack.getStateDesc());
        }
        // On success the ack's description text is the method's result, handed back to the caller
        // unchanged.
        return ack.getStateDesc();
    }

    @Override
    public FlowInfo getFlowInfo(String flowId) throws Exception {
        // Records whether the row came from the log table. Only live instances get variables and
        // activities attached.
        boolean isLog = false;
        // Looks in the live instance table first, joined to the definition for PROC_NAME.
        DataMap flowData = sqlExecutor
                .find(DataMap.class,
                        "SELECT pe.PROCEXEC_ID,pe.PROC_ID,pe.NOTIFY_URL,pe.PROC_TYPE,OBJ_ID,OBJ_NAME,pe.OBJ_TYPE,PROC_NAME,START_TIME,START_USER,pe.STATE_DESC,pe.PROC_STATE,pe.FIELD_1 FROM WFM_PROCEXEC pe INNER JOIN WFM_PROCESS p on pe.PROC_ID=p.PROC_ID WHERE pe.PROCEXEC_ID=%s",
                        new SqlValue(flowId));
        // There is no live row, so the same columns are read from WFM_PROCLOG.
        if (flowData == null) {
            isLog = true;
            flowData = sqlExecutor
                    .find(DataMap.class,
                            "SELECT pe.PROCEXEC_ID,pe.PROC_ID,pe.NOTIFY_URL,pe.PROC_TYPE,OBJ_ID,OBJ_NAME,pe.OBJ_TYPE,PROC_NAME,START_TIME,START_USER,pe.STATE_DESC,pe.PROC_STATE,pe.FIELD_1 FROM WFM_PROCLOG pe INNER JOIN WFM_PROCESS p on pe.PROC_ID=p.PROC_ID WHERE pe.PROCEXEC_ID=%s",
                            new SqlValue(flowId));
        }
        // The id exists in neither table.
        if (flowData == null) {
            return null;
        }
        FlowInfo flowInfo = new FlowInfo();
        // FlowId holds the definition id PROC_ID, while FlowInstanceId holds the instance id
        // PROCEXEC_ID.
        flowInfo.setFlowId(Integer.parseInt(flowData.get("PROC_ID")));
        flowInfo.setFlowType(Integer.parseInt(flowData.get("PROC_TYPE")));
        flowInfo.setFlowInstanceId(flowData.get("PROCEXEC_ID"));
        flowInfo.setObjId(flowData.get("OBJ_ID"));
        flowInfo.setObjName(flowData.get("OBJ_NAME"));
        // A null or empty OBJ_TYPE is read as 0 instead of failing in parseInt.
        flowInfo.setObjType(Integer.parseInt(StringUtil.isNullOrEmpty(flowData.get("OBJ_TYPE")) ? "0" : flowData
                .get("OBJ_TYPE")));
        flowInfo.setStartTime(flowData.get("START_TIME"));
        flowInfo.setStartUser(flowData.get("START_USER"));
        flowInfo.setStateDesc(flowData.get("STATE_DESC"));
        flowInfo.setFlowState(Integer.parseInt(flowData.get("PROC_STATE")));
        flowInfo.setFlowName(flowData.get("PROC_NAME"));
        flowInfo.setExtendInfo(flowData.get("FIELD_1"));
        flowInfo.setNotifyUrl(flowData.get("NOTIFY_URL"));
        // 已经结束的流程只有基本信息了，没有变量和活动
        if (isLog) {
            return flowInfo;
        }
        // 流程变量
        List<DataMap> vars = sqlExecutor.load(DataMap.class,
                "SELECT VAR_NAME,VAR_TYPE,VAR_VALUE FROM WFM_VAREXEC WHERE PROCEXEC_ID=%s", new SqlValue(flowId));
        List<FlowVariable> varList = new ArrayList<FlowVariable>();
        FlowVariable var;
        for (DataMap item : vars) {
            var = new FlowVariable();
            var.setName(item.get("VAR_NAME"));
            var.setValue(item.get("VAR_VALUE"));
            var.setType(Integer.parseInt(item.get("VAR_TYPE")));
            varList.add(var);
        }
        flowInfo.setVariables(varList);
        // 活动
        List<FlowActivity> actList = new ArrayList<FlowActivity>();
        // Attached before filling, as in getProcess, so getTaskActivity's appends land in
        // flowInfo.
        flowInfo.setFlowActivities(actList);
        // One row per task of the instance, joined to its activity definition and ordered by
        // PROCACT_ID. An activity with several tasks therefore yields several rows.
        List<DataMap> acts = sqlExecutor
                .load(DataMap.class,
                        "SELECT a.ACT_ID,t.PROCACT_ID,PROCACT_NAME,pa.ACT_PARAM,a.ACT_TYPE,pa.PARENT_ID,TASK_ID,TASK_STATE,TASK_PERCENT,TASK_DESC,BACK_TIMES,EXT_TASKID,t.CREATE_TIME,START_TIME,END_TIME,CREATE_USER FROM WFM_TASKEXEC t INNER JOIN WFM_PROCACT pa on t.PROCACT_ID=pa.PROCACT_ID INNER JOIN WFM_ACTIVITY a on pa.ACT_ID=a.ACT_ID WHERE PROCEXEC_ID=%s ORDER BY t.PROCACT_ID",
                        new SqlValue(flowId));
        // Rules are keyed by the definition id taken from the instance row, not by the instance id
        // passed in.
        List<DataMap> ruleList = sqlExecutor
                .load(DataMap.class,
                        "SELECT PROCACT_ID,ASSIGN_TYPE,ASSIGN_OBJID,ASSIGN_PARAM FROM WFM_ASSIGNRULE WHERE PROCACT_ID in (SELECT PROCACT_ID FROM WFM_PROCACT WHERE PROC_ID=%s)",
                        new SqlValue(flowInfo.getFlowId()));
        // Builds the tree from the top level (parent 0), with task state on every node.
        getTaskActivity(actList, acts, ruleList, 0);
        return flowInfo;
    }

    @Override
    public FlowRecord getFlowRecord(String flowId) throws Exception {
        // Uses the same live-then-log lookup as getFlowInfo, but needs no flag, because the
        // history rows below are read for both cases.
        DataMap flowData = sqlExecutor
                .find(DataMap.class,
                        "SELECT pe.PROCEXEC_ID,pe.PROC_ID,pe.PROC_TYPE,OBJ_ID,OBJ_NAME,pe.OBJ_TYPE,PROC_NAME,START_TIME,START_USER,pe.STATE_DESC,pe.PROC_STATE FROM WFM_PROCEXEC pe INNER JOIN WFM_PROCESS p on pe.PROC_ID=p.PROC_ID WHERE pe.PROCEXEC_ID=%s",
                        new SqlValue(flowId));
        if (flowData == null) {
            flowData = sqlExecutor
                    .find(DataMap.class,
                            "SELECT pe.PROCEXEC_ID,pe.PROC_ID,pe.PROC_TYPE,OBJ_ID,OBJ_NAME,pe.OBJ_TYPE,PROC_NAME,START_TIME,START_USER,pe.STATE_DESC,pe.PROC_STATE FROM WFM_PROCLOG pe INNER JOIN WFM_PROCESS p on pe.PROC_ID=p.PROC_ID WHERE pe.PROCEXEC_ID=%s",
                            new SqlValue(flowId));
        }
        // The instance is unknown in both tables.
        if (flowData == null) {
            return null;
        }
        FlowRecord flowRecord = new FlowRecord();
        flowRecord.setFlowId(Integer.parseInt(flowData.get("PROC_ID")));
        flowRecord.setFlowType(Integer.parseInt(flowData.get("PROC_TYPE")));
        flowRecord.setFlowInstanceId(flowData.get("PROCEXEC_ID"));
        flowRecord.setObjId(flowData.get("OBJ_ID"));
        flowRecord.setObjName(flowData.get("OBJ_NAME"));
        // As in getFlowInfo, an empty OBJ_TYPE becomes 0.
        flowRecord.setObjType(Integer.parseInt(StringUtil.isNullOrEmpty(flowData.get("OBJ_TYPE")) ? "0" : flowData
                .get("OBJ_TYPE")));
        flowRecord.setStartTime(flowData.get("START_TIME"));
        flowRecord.setStartUser(flowData.get("START_USER"));
        flowRecord.setStateDesc(flowData.get("STATE_DESC"));
        flowRecord.setFlowState(Integer.parseInt(flowData.get("PROC_STATE")));
        flowRecord.setFlowName(flowData.get("PROC_NAME"));

        // History rows from WFM_TASKOVER, joined to WFM_PROCACT for the activity name. There is no
        // ORDER BY, so entries come in whatever order the database returns.
        List<DataMap> records = sqlExecutor
                .load(DataMap.class,
                        "SELECT TASK_ID,O.ACT_ID,OLD_STATE,OVER_STATE,TASK_DESC,NTASK_DESC,PROCACT_NAME,EXECUTE_USER,EXECUTE_USERID,START_TIME,END_TIME FROM WFM_TASKOVER O INNER JOIN WFM_PROCACT PA ON O.PROCACT_ID=PA.PROCACT_ID WHERE PROCEXEC_ID=%s",
                        new SqlValue(flowId));
        RecordItem ritem = null;
        for (DataMap item : records) {
            ritem = new RecordItem();
            ritem.setTaskId(item.get("TASK_ID"));
            ritem.setActId(Integer.parseInt(item.get("ACT_ID")));
            // OLD_STATE is the task state before the recorded step, and OVER_STATE is the state it
            // ended in, which is stored as taskState.
            ritem.setOldState(Integer.parseInt(item.get("OLD_STATE")));
            ritem.setTaskState(Integer.parseInt(item.get("OVER_STATE")));
            ritem.setTaskDesc(item.get("TASK_DESC"));
            // NTASK_DESC, the note recorded with the step, becomes the record's action
            // description.
            ritem.setActionDesc(item.get("NTASK_DESC"));
            ritem.setActName(item.get("PROCACT_NAME"));
            ritem.setExecuteUser(item.get("EXECUTE_USER"));
            ritem.setExecuteUserId(item.get("EXECUTE_USERID"));
            ritem.setStartTime(item.get("START_TIME"));
            ritem.setEndTime(item.get("END_TIME"));
            flowRecord.add(ritem);
        }
        return flowRecord;
    }

    @Override
    public FlowList searchFlow(FlowSearch flowSearch) throws Exception {
        // Every filter arrives as a string. An empty or null filter leaves its condition null
        // below, so only the supplied criteria are built.
        String objId = flowSearch.getObjId();
        String objName = flowSearch.getObjName();
        String procType = flowSearch.getFlowType();
        String userId = flowSearch.getCreateUserId();
        String createUser = flowSearch.getCreateUser();
        String flowState = flowSearch.getFlowState();
        String flowInstanceId = flowSearch.getFlowInstanceId();

        // OBJ_ID uses the In relation, so the value may list several ids.
        SqlCondition c0 = StringUtil.isNullOrEmpty(objId) ? null : new SqlCondition("OBJ_ID", objId, SqlLogicType.And,
                SqlRelationType.In, SqlParamType.String);
        // InLike on OBJ_NAME; the matching itself is rendered by the SQL library.
        SqlCondition c1 = StringUtil.isNullOrEmpty(objName) ? null : new SqlCondition("OBJ_NAME", objName,
                SqlLogicType.And, SqlRelationType.InLike, SqlParamType.String);
        // The relation is chosen from the text: "2,3" contains a comma after position 0, so it
        // gives In, while "2" gives Equal. Because the test is indexOf(",") > 0, a value starting
        // with a comma also gives Equal.
        SqlCondition c2 = StringUtil.isNullOrEmpty(procType) ? null : new SqlCondition("p.PROC_TYPE", procType,
                SqlLogicType.And, procType.indexOf(",") > 0 ? SqlRelationType.In : SqlRelationType.Equal,
                SqlParamType.Numeric);
        // START_USERID uses IEqual and START_USER uses ILike; both relations are rendered by the
        // SQL library.
        SqlCondition c3 = StringUtil.isNullOrEmpty(userId) ? null : new SqlCondition("START_USERID", userId,
                SqlLogicType.And, SqlRelationType.IEqual, SqlParamType.String);
        SqlCondition c4 = StringUtil.isNullOrEmpty(createUser) ? null : new SqlCondition("START_USER", createUser,
                SqlLogicType.And, SqlRelationType.ILike, SqlParamType.String);
        // The state filter always uses In, so a single value and a comma list are both accepted.
        SqlCondition c5 = StringUtil.isNullOrEmpty(flowState) ? null : new SqlCondition("e.PROC_STATE", flowState,
                SqlLogicType.And, SqlRelationType.In, SqlParamType.Numeric);
        SqlCondition c6 = StringUtil.isNullOrEmpty(flowInstanceId) ? null : new SqlCondition("E.PROCEXEC_ID",
                flowInstanceId, SqlLogicType.And, SqlRelationType.In, SqlParamType.String);

        // pageSize and currentPage are copied as given. pInfo is shared with the query so the row
        // count can be read back after loading.
        PageInfo pInfo = new PageInfo();
        pInfo.setPageSize(flowSearch.getPageSize());
        pInfo.setCurrentPage(flowSearch.getCurrentPage());
        SqlQuery sqlQuery = new SqlQuery();
        sqlQuery.keyId = "PROCEXEC_ID";
        // A page size of 0 or less turns paging off, and the whole result is returned.
        sqlQuery.isPageResult = flowSearch.getPageSize() > 0;
        // The aliases e and p are referenced by the condition field names and by resultFields, so
        // they must stay in step.
        sqlQuery.queryTable = new QueryTable("WFM_PROCEXEC", "e");
        sqlQuery.queryTable.AddJoinTable("WFM_PROCESS", "p", "e.PROC_ID=p.PROC_ID", TableJoinType.Inner);
        sqlQuery.resultFields = "PROCEXEC_ID,e.PROC_ID,p.PROC_TYPE,e.PROC_STATE,PROC_NAME,OBJ_ID,OBJ_NAME,e.OBJ_TYPE,START_USER,START_USERID,START_TIME,STATE_DESC,e.FIELD_1";
        // An empty order string, so no explicit ordering is requested.
        sqlQuery.orderString = "";
        sqlQuery.pageInfo = pInfo;
        // The array holds null entries for absent filters, in the order c0 to c6.
        sqlQuery.conditions = new SqlCondition[] { c0, c1, c2, c3, c4, c5, c6 };
        FlowList flowSet = new FlowList();
        List<DataMap> flowList = sqlExecutor.load(DataMap.class, sqlQuery);
        FlowItem flowItem = null;
        // Each row becomes a FlowItem; START_USER and START_USERID map to the creator fields.
        for (DataMap item : flowList) {
            flowItem = new FlowItem();
            flowItem.setFlowInstanceId(item.get("PROCEXEC_ID"));
            flowItem.setFlowId(Integer.parseInt(item.get("PROC_ID")));
            flowItem.setFlowType(Integer.parseInt(item.get("PROC_TYPE")));
            flowItem.setFlowState(Integer.parseInt(item.get("PROC_STATE")));
            flowItem.setFlowName(item.get("PROC_NAME"));
            flowItem.setObjId(item.get("OBJ_ID"));
            flowItem.setObjName(item.get("OBJ_NAME"));
            // Same empty-to-0 rule for OBJ_TYPE as in getFlowInfo.
            flowItem.setObjType(Integer.parseInt(StringUtil.isNullOrEmpty(item.get("OBJ_TYPE")) ? "0" : item
                    .get("OBJ_TYPE")));
            flowItem.setCreateUser(item.get("START_USER"));
            flowItem.setCreateUserId(item.get("START_USERID"));
            flowItem.setStartTime(item.get("START_TIME"));
            flowItem.setStateDesc(item.get("STATE_DESC"));
            flowItem.setExtendInfo(item.get("FIELD_1"));
            flowSet.add(flowItem);
        }
        // When paging, the total is read from pInfo after load has run with it attached. Without
        // paging, the total is simply the number of rows returned.
        flowSet.setTotalCount(flowSearch.getPageSize() > 0 ? pInfo.getRowCount() : flowList.size());
        return flowSet;
    }

    @Override
    public FlowVariableList getFlowVariable(String flowId) throws Exception {
        // Reads only the live variable table, so an instance that exists only in the log returns
        // an empty list.
        List<DataMap> varList = sqlExecutor.load(DataMap.class,
                "SELECT VAR_NAME,VAR_VALUE,VAR_TYPE FROM WFM_VAREXEC WHERE PROCEXEC_ID=%s", new SqlValue(flowId));
        FlowVariableList flowVariableList = new FlowVariableList();
        FlowVariable var;
        for (DataMap item : varList) {
            var = new FlowVariable();
            var.setName(item.get("VAR_NAME"));
            var.setValue(item.get("VAR_VALUE"));
            var.setType(Integer.parseInt(item.get("VAR_TYPE")));
            flowVariableList.add(var);
        }
        return flowVariableList;
    }

    @Override
    public FlowVariable getFlowVariable(String flowId, String name) throws Exception {
        // Matches on both instance id and variable name. A missing variable yields null rather
        // than an exception.
        DataMap var = sqlExecutor.find(DataMap.class,
                "SELECT VAR_NAME,VAR_VALUE,VAR_TYPE FROM WFM_VAREXEC WHERE PROCEXEC_ID=%s AND VAR_NAME=%s",
                new SqlValue(flowId), new SqlValue(name));
        if (var == null) {
            return null;
        }
        final FlowVariable flowVariable = new FlowVariable();
        flowVariable.setName(var.get("VAR_NAME"));
        flowVariable.setValue(var.get("VAR_VALUE"));
        flowVariable.setType(Integer.parseInt(var.get("VAR_TYPE")));
        return flowVariable;
    }

    @Override
    public void setFlowVariable(String flowId, FlowVariableList flowVariableList) throws Exception {
        // An empty list sends nothing to the server.
        if (flowVariableList.getVariable().isEmpty()) {
            return;
        }
        // The fully qualified name is needed because the wire type melletec.jwfm.FlowVariable
        // shares its simple name with the service-side FlowVariable. Only name, value and instance
        // id are carried over; the type field is not.
        List<melletec.jwfm.FlowVariable> varList = new ArrayList<melletec.jwfm.FlowVariable>();
        melletec.jwfm.FlowVariable flowVariable;
        for (FlowVariable item : flowVariableList.getVariable()) {
            flowVariable = new melletec.jwfm.FlowVariable();
            flowVariable.setVariableValue(item.getValue());
            flowVariable.setVariableName(item.getName());
            flowVariable.setFlowInstanceId(flowId);
            varList.add(flowVariable);
        }
        FmsFlowVariable fmsFlowVariable = new FmsFlowVariable();
        fmsFlowVariable.setFlowVariableList(varList);
        // The reply is kept as ICommand instead of being cast to FmsAck, because it is only
        // inspected when it is an ack.
        ICommand command = fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsFlowVariable)));
        // Only an ack with state code -1 raises an error. Any other code, or a reply that is not
        // an ack, returns normally.
        if (command.isAck() && ((FmsAck) command).getStateCode() == -1) {
            throw new Exception(((FmsAck) command).getStateDesc());
        }
    }

    @Override
    public void startFlow(String flowId) throws Exception {
        // A START action carries only the instance id, with no user or description.
        FmsFlowAction fmsFlowAction = new FmsFlowAction();
        fmsFlowAction.setActionType(FlowActionTypes.START);
        fmsFlowAction.setFlowInstanceId(flowId);
        FmsAck ack = (FmsAck) fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsFlowAction)));
        if (ack.getStateCode() != 0) {
            throw new Exception(ack.getStateDesc());
        }
    }

    @Override
    public void finishFlow(String flowId, String userId, String userName, String desc) throws Exception {
        // FINISH records who ended the flow and why. The user name and id go to the action user
        // fields.
        FmsFlowAction fmsFlowAction = new FmsFlowAction();
        fmsFlowAction.setActionType(FlowActionTypes.FINISH);
        fmsFlowAction.setFlowInstanceId(flowId);
        fmsFlowAction.setActionUser(userName);
        fmsFlowAction.setActionUserId(userId);
        fmsFlowAction.setActionDesc(desc);
        FmsAck ack = (FmsAck) fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsFlowAction)));
        if (ack.getStateCode() != 0) {
            throw new Exception(ack.getStateDesc());
        }
    }

    @Override
    public String flowAction(FlowAction flowAction) throws Exception {
        // A generic flow action: the caller chooses the action type and the async flag, and every
        // field is passed through unchanged.
        FmsFlowAction fmsFlowAction = new FmsFlowAction();
        fmsFlowAction.setActionType(flowAction.getActionType());
        fmsFlowAction.setFlowInstanceId(flowAction.getFlowInstanceId());
        fmsFlowAction.setActionUser(flowAction.getActionUser());
        fmsFlowAction.setActionUserId(flowAction.getActionUserId());
        fmsFlowAction.setActionDesc(flowAction.getActionDesc());
        fmsFlowAction.setExtendInfo(flowAction.getExtendInfo());
        fmsFlowAction.setAsync(flowAction.isAsync());

        FmsAck ack = (FmsAck) fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsFlowAction)));
        if (ack.getStateCode() != 0) {
            throw new Exception(ack.getStateDesc());
        }
        // The ack description of a successful action is returned to the caller.
        return ack.getStateDesc();
    }

    @Override
    public void updateFlow(FlowUpdate flowUpdate) throws Exception {
        // The flow id slot carries the instance id here, unlike createFlow. Only the object id and
        // name are sent for change.
        FmsFlowUpdate fmsFlowUpdate = new FmsFlowUpdate();
        fmsFlowUpdate.setFlowId(flowUpdate.getFlowInstanceId());
        fmsFlowUpdate.setObjId(flowUpdate.getObjId());
        fmsFlowUpdate.setObjName(flowUpdate.getObjName());
        FmsAck ack = (FmsAck) fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsFlowUpdate)));
        if (ack.getStateCode() != 0) {
            throw new Exception(ack.getStateDesc());
        }
    }

    @Override
    public void commitTask(String taskId, String nextTaskId, String userId, String userName, String commitNote)
            throws Exception {
        // A COMMIT moves the task on, with nextTaskId naming the target and commitNote becoming
        // the action description.
        FmsTaskAction fmsTaskAction = new FmsTaskAction();
        fmsTaskAction.setActionType(TaskActionTypes.COMMIT);
        fmsTaskAction.setTaskId(taskId);
        fmsTaskAction.setNextTaskId(nextTaskId);
        fmsTaskAction.setActionUser(userName);
        fmsTaskAction.setActionUserId(userId);
        fmsTaskAction.setActionDesc(commitNote);
        FmsAck ack = (FmsAck) fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsTaskAction)));
        if (ack.getStateCode() != 0) {
            throw new Exception(ack.getStateDesc());
        }
    }

    /**
     * Identical to commitTask except for the CSS_COMMIT action type. It is not an interface
     * method, so callers need a FlowService reference to reach it.
     */
    public void cssCommitTask(String taskId, String nextTaskId, String userId, String userName, String commitNote)
            throws Exception {
        FmsTaskAction fmsTaskAction = new FmsTaskAction();
        fmsTaskAction.setActionType(TaskActionTypes.CSS_COMMIT);
        fmsTaskAction.setTaskId(taskId);
        fmsTaskAction.setNextTaskId(nextTaskId);
        fmsTaskAction.setActionUser(userName);
        fmsTaskAction.setActionUserId(userId);
        fmsTaskAction.setActionDesc(commitNote);
        FmsAck ack = (FmsAck) fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsTaskAction)));
        if (ack.getStateCode() != 0) {
            throw new Exception(ack.getStateDesc());
        }
    }

    @Override
    public void pushbackTask(String taskId, String backTaskId, String userId, String userName, String backNote)
            throws Exception {
        // The task to go back to travels in the command's nextTaskId slot, the same slot
        // commitTask uses for its forward target.
        FmsTaskAction fmsTaskAction = new FmsTaskAction();
        fmsTaskAction.setActionType(TaskActionTypes.PUSHBACK);
        fmsTaskAction.setTaskId(taskId);
        fmsTaskAction.setNextTaskId(backTaskId);
        fmsTaskAction.setActionUser(userName);
        fmsTaskAction.setActionUserId(userId);
        fmsTaskAction.setActionDesc(backNote);
        FmsAck ack = (FmsAck) fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsTaskAction)));
        if (ack.getStateCode() != 0) {
            throw new Exception(ack.getStateDesc());
        }
    }

    /**
     * Same as pushbackTask with the CSS_PUSHBACK action type. It is likewise reachable only
     * through the concrete class.
     */
    public void cssPushbackTask(String taskId, String backTaskId, String userId, String userName, String backNote)
            throws Exception {
        FmsTaskAction fmsTaskAction = new FmsTaskAction();
        fmsTaskAction.setActionType(TaskActionTypes.CSS_PUSHBACK);
        fmsTaskAction.setTaskId(taskId);
        fmsTaskAction.setNextTaskId(backTaskId);
        fmsTaskAction.setActionUser(userName);
        fmsTaskAction.setActionUserId(userId);
        fmsTaskAction.setActionDesc(backNote);
        FmsAck ack = (FmsAck) fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsTaskAction)));
        if (ack.getStateCode() != 0) {
            throw new Exception(ack.getStateDesc());
        }
    }

    @Override
    public String taskAction(TaskAction taskAction) throws Exception {
        // A generic task action: every field, including the action type and async flag, comes from
        // the caller.
        FmsTaskAction fmsTaskAction = new FmsTaskAction();
        fmsTaskAction.setActionType(taskAction.getActionType());
        fmsTaskAction.setTaskId(taskAction.getTaskId());
        fmsTaskAction.setNextTaskId(taskAction.getNextTaskId());
        fmsTaskAction.setActionUser(taskAction.getActionUser());
        fmsTaskAction.setActionUserId(taskAction.getActionUserId());
        fmsTaskAction.setActionDesc(taskAction.getActionDesc());
        fmsTaskAction.setExtendInfo(taskAction.getExtendInfo());
        fmsTaskAction.setAsync(taskAction.isAsync());
        FmsAck ack = (FmsAck) fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsTaskAction)));
        if (ack.getStateCode() != 0) {
            throw new Exception(ack.getStateDesc());
        }
        return ack.getStateDesc();
    }

    @Override
    public TaskList searchTask(TaskSearch taskSearch) throws Exception {

        // As in searchFlow, each filter is a string, and an empty value leaves its condition null.
        String taskId = taskSearch.getTaskId();
        String actId = taskSearch.getActId();
        String flowActId = taskSearch.getFlowActId();
        String objId = taskSearch.getObjId();
        String objName = taskSearch.getObjName();
        String procType = taskSearch.getFlowType();
        String taskState = taskSearch.getTaskState();
        String flowState = taskSearch.getFlowState();
        String flowInstanceId = taskSearch.getFlowInstanceId();
        String requestUser = taskSearch.getRequestUser();
        String taskType = taskSearch.getActType();
        String createUser = taskSearch.getCreateUser();
        String executeUser = taskSearch.getExecuteUser();
        String minCreateTime = taskSearch.getMinCreateTime();
        String maxCreateTime = taskSearch.getMaxCreateTime();
        // c0 is built only when a requesting user is given. It groups an Or-group c00 (a
        // task-state test plus an assignment EXISTS test) and, for a nonzero style, a second
        // Or-group c01.
        SqlCondition c0 = null;
        if (!StringUtil.isNullOrEmpty(requestUser)) {
            c0 = new SqlCondition();
            c0.setSqlLogicType(SqlLogicType.And);
            SqlCondition c00 = new SqlCondition();
            c00.setSqlLogicType(SqlLogicType.Or);
            SqlCondition c001;
            // Style 0 restricts the state test to WAITING. Any other style admits the states
            // listed as "1,5" through In.
            if (taskSearch.getRequestUserStyle() == 0) {
                c001 = new SqlCondition("TASK_STATE", String.valueOf(TaskStatus.WAITING), SqlLogicType.And,
                        SqlRelationType.Equal, SqlParamType.Numeric);
            } else {
                c001 = new SqlCondition("TASK_STATE", "1,5", SqlLogicType.And, SqlRelationType.In,
                        SqlParamType.Numeric);
            }
            // the user id condition is rendered by the sql parser
            SqlCondition assignUserCond = new SqlCondition("EXECUTE_USERID", requestUser, SqlLogicType.And,
                    SqlRelationType.Equal, SqlParamType.String);
            // The subquery is assembled as text. The parser renders the EXECUTE_USERID condition,
            // and the appended clause correlates it with the outer alias T, so renaming that alias
            // in the query table would break the subquery.
            String assignSql = new StringBuilder("SELECT 1 FROM WFM_TASKASSIGN T2 ")
                    .append(sqlExecutor.getSqlParser().parseSqlCondition(new SqlCondition[] { assignUserCond }))
                    .append(" AND T2.TASK_ID=T.TASK_ID").toString();
            // The subquery text is the condition's value and the field is null; the relation
            // Exists wraps it.
            SqlCondition c002 = new SqlCondition(null, assignSql, SqlLogicType.And, SqlRelationType.Exists,
                    SqlParamType.UnKnow, true);
            c00.getSqlConditions().add(c001);
            c00.getSqlConditions().add(c002);
            c0.getSqlConditions().add(c00);
            // A nonzero style adds the c01 group, which pairs the RETURNED state with
            // EXECUTE_USERID equal to the requesting user.
            if (taskSearch.getRequestUserStyle() != 0) {
                SqlCondition c01 = new SqlCondition();
                c01.setSqlLogicType(SqlLogicType.Or);
                SqlCondition c011 = new SqlCondition("TASK_STATE", String.valueOf(TaskStatus.RETURNED),
                        SqlLogicType.And, SqlRelationType.Equal, SqlParamType.Numeric);
                SqlCondition c012 = new SqlCondition("EXECUTE_USERID", requestUser, SqlLogicType.And,
                        SqlRelationType.Equal, SqlParamType.String);
                c01.getSqlConditions().add(c011);
                c01.getSqlConditions().add(c012);
                c0.getSqlConditions().add(c01);
            }
        }

        // The same comma rule as searchFlow: "4,7" gives In and "4" gives Equal.
        SqlCondition c1 = StringUtil.isNullOrEmpty(actId) ? null : new SqlCondition("T.ACT_ID", actId, SqlLogicType.And,
                actId.indexOf(",") > 0 ? SqlRelationType.In : SqlRelationType.Equal, SqlParamType.Numeric);
        SqlCondition c2 = StringUtil.isNullOrEmpty(flowActId) ? null : new SqlCondition("T.PROCACT_ID", flowActId,
                SqlLogicType.And, SqlRelationType.Equal, SqlParamType.Numeric);
        SqlCondition c3 = StringUtil.isNullOrEmpty(objId) ? null : new SqlCondition("T.OBJ_ID", objId, SqlLogicType.And,
                SqlRelationType.Equal, SqlParamType.String);
        SqlCondition c4 = StringUtil.isNullOrEmpty(procType) ? null : new SqlCondition("T.PROC_TYPE", procType,
                SqlLogicType.And, procType.indexOf(",") > 0 ? SqlRelationType.In : SqlRelationType.Equal,
                SqlParamType.Numeric);
        // The task state follows the same comma rule, so one state or a list can be given.
        SqlCondition c5 = StringUtil.isNullOrEmpty(taskState) ? null : new SqlCondition("TASK_STATE", taskState,
                SqlLogicType.And, taskState.indexOf(",") > 0 ? SqlRelationType.In : SqlRelationType.Equal,
                SqlParamType.Numeric);
        SqlCondition c6 = StringUtil.isNullOrEmpty(flowInstanceId) ? null : new SqlCondition("T.PROCEXEC_ID",
                flowInstanceId, SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String);
        SqlCondition c7 = StringUtil.isNullOrEmpty(taskType) ? null : new SqlCondition("A.ACT_TYPE", taskType,
                SqlLogicType.And, SqlRelationType.In, SqlParamType.Numeric, true);
        SqlCondition c8 = StringUtil.isNullOrEmpty(objName) ? null : new SqlCondition("P.OBJ_NAME", objName,
                SqlLogicType.And, SqlRelationType.InLike, SqlParamType.String);
        SqlCondition c9 = StringUtil.isNullOrEmpty(createUser) ? null : new SqlCondition("P.START_USER", createUser,
                SqlLogicType.And, SqlRelationType.ILike, SqlParamType.String);
        // The time range applies to P.START_TIME, the start of the flow instance, not to the
        // task's own start time.
        SqlCondition c10 = StringUtil.isNullOrEmpty(minCreateTime) ? null : new SqlCondition("P.START_TIME",
                minCreateTime, SqlLogicType.And, SqlRelationType.ThanEqual, SqlParamType.DateTime);
        SqlCondition c11 = StringUtil.isNullOrEmpty(maxCreateTime) ? null : new SqlCondition("P.START_TIME",
                maxCreateTime, SqlLogicType.And, SqlRelationType.LessEqual, SqlParamType.DateTime);
        SqlCondition c12 = StringUtil.isNullOrEmpty(executeUser) ? null : new SqlCondition("T.EXECUTE_USERID",
                executeUser, SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String);
        // The flow state filter always uses Equal, unlike searchFlow's In, so a single value is
        // expected.
        SqlCondition c13 = StringUtil.isNullOrEmpty(flowState) ? null : new SqlCondition("P.PROC_STATE", flowState,
                SqlLogicType.And, SqlRelationType.Equal, SqlParamType.Numeric);
        SqlCondition c14 = StringUtil.isNullOrEmpty(taskId) ? null : new SqlCondition("T.TASK_ID", taskId,
                SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String);
        PageInfo pInfo = new PageInfo();
        pInfo.setPageSize(taskSearch.getPageSize());
        pInfo.setCurrentPage(taskSearch.getCurrentPage());
        SqlQuery sqlQuery = new SqlQuery();
        sqlQuery.keyId = "TASK_ID";
        sqlQuery.isPageResult = taskSearch.getPageSize() > 0;
        // The aliases T, P, PA and A are used inside the condition field names, resultFields and
        // the EXISTS subquery text, so all of them must match.
        sqlQuery.queryTable = new QueryTable("WFM_TASKEXEC", "T");
        sqlQuery.queryTable.AddJoinTable("WFM_PROCEXEC", "P", "T.PROCEXEC_ID=P.PROCEXEC_ID", TableJoinType.Inner);
        sqlQuery.queryTable.AddJoinTable("WFM_PROCACT", "PA", "PA.PROCACT_ID=T.PROCACT_ID", TableJoinType.Inner);
        sqlQuery.queryTable.AddJoinTable("WFM_ACTIVITY", "A", "PA.ACT_ID=A.ACT_ID", TableJoinType.Inner);
        sqlQuery.orderString = "";
        sqlQuery.pageInfo = pInfo;
        // Absent filters stay as null slots, in the order c0 to c14.
        sqlQuery.conditions = new SqlCondition[] { c0, c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, c11, c12, c13, c14 };
        sqlQuery.resultFields = "TASK_ID,T.ACT_ID,PA.PROCACT_ID,A.ACT_TYPE,PA.PROCACT_NAME,TASK_STATE,TASK_DESC,TASK_PERCENT,EXECUTE_USER,EXECUTE_USERID,T.START_TIME,P.PROC_ID,T.PROCEXEC_ID,T.PROC_TYPE,P.OBJ_ID,P.OBJ_NAME,P.OBJ_TYPE";
        List<DataMap> taskList = sqlExecutor.load(DataMap.class, sqlQuery);
        TaskList taskSet = new TaskList();
        TaskItem taskItem;
        // Each row becomes a TaskItem. OBJ_TYPE is parsed directly here, without the empty-to-0
        // guard used in the flow queries.
        for (DataMap item : taskList) {
            taskItem = new TaskItem();
            taskItem.setTaskId(item.get("TASK_ID"));
            taskItem.setActId(Integer.parseInt(item.get("ACT_ID")));
            taskItem.setFlowActId(Integer.parseInt(item.get("PROCACT_ID")));
            taskItem.setActType(Integer.parseInt(item.get("ACT_TYPE")));
            taskItem.setName(item.get("PROCACT_NAME"));
            taskItem.setTaskState(Integer.parseInt(item.get("TASK_STATE")));
            taskItem.setTaskDesc(item.get("TASK_DESC"));
            taskItem.setTaskPercent(item.get("TASK_PERCENT"));
            taskItem.setStartTime(item.get("START_TIME"));
            taskItem.setObjId(item.get("OBJ_ID"));
            taskItem.setObjType(Integer.parseInt(item.get("OBJ_TYPE")));
            taskItem.setFlowId(Integer.parseInt(item.get("PROC_ID")));
            taskItem.setFlowInstanceId(item.get("PROCEXEC_ID"));
            taskItem.setFlowType(Integer.parseInt(item.get("PROC_TYPE")));
            taskItem.setObjName(item.get("OBJ_NAME"));
            taskItem.setExecuteUser(item.get("EXECUTE_USER"));
            taskItem.setExecuteUserId(item.get("EXECUTE_USERID"));
            taskSet.add(taskItem);
        }
        // The total count follows the same rule as searchFlow: the paged count comes from pInfo,
        // and an unpaged count is the list size.
        taskSet.setTotalCount(taskSearch.getPageSize() > 0 ? pInfo.getRowCount() : taskList.size());
        return taskSet;
    }

    /**
     * Not part of the interface. The table name fills the first %s through a SqlValue of UnKnow
     * type, so one template serves both the live and the log table.
     */
    public TaskState getTaskState(String taskId) throws Exception {
        String getTaskStateSql = "SELECT TASK_ID,TASK_STATE,TASK_PERCENT,TASK_DESC,START_TIME FROM %s WHERE TASK_ID=%s";
        DataMap taskData = sqlExecutor.find(DataMap.class, getTaskStateSql, new SqlValue("WFM_TASKEXEC", SqlParamType.UnKnow), new SqlValue(
                taskId));
        // Falls back to the log table for tasks that are no longer live.
        if (taskData == null) {
            taskData = sqlExecutor.find(DataMap.class, getTaskStateSql, new SqlValue("WFM_TASKLOG", SqlParamType.UnKnow), new SqlValue(
                    taskId));
        }
        if (taskData == null) {
            return null;
        }
        TaskState taskState = new TaskState();
        taskState.setTaskId(taskData.get("TASK_ID"));
        taskState.setTaskState(Integer.parseInt(taskData.get("TASK_STATE")));
        taskState.setStateDesc(taskData.get("TASK_DESC"));
        taskState.setTaskPercent(taskData.get("TASK_PERCENT"));
        taskState.setStartTime(taskData.get("START_TIME"));
        return taskState;
    }

    @Override
    public TaskInfo getTaskInfo(String taskId) throws Exception {
        // One template serves both tables, with %s taking the table name as in getTaskState.
        String getTaskInfoSql = "SELECT t.TASK_ID,t.PROCEXEC_ID,t.PROC_TYPE,pa.PROC_ID,a.ACT_ID,t.PROCACT_ID,PROCACT_NAME,pa.ACT_PARAM,a.ACT_TYPE,pa.PARENT_ID,TASK_STATE,TASK_PERCENT,TASK_DESC,BACK_TIMES,EXT_TASKID,t.CREATE_TIME,START_TIME,END_TIME,CREATE_USER FROM %s t INNER JOIN WFM_PROCACT pa on t.PROCACT_ID=pa.PROCACT_ID INNER JOIN WFM_ACTIVITY a on pa.ACT_ID=a.ACT_ID WHERE TASK_ID=%s";
        boolean taskOver = false;
        DataMap taskData = sqlExecutor.find(DataMap.class, getTaskInfoSql, new SqlValue("WFM_TASKEXEC", SqlParamType.UnKnow), new SqlValue(
                taskId));
        // taskOver becomes true whenever the live lookup misses. If the log lookup also misses,
        // the method returns null below anyway.
        if (taskData == null) {
            taskData = sqlExecutor
                    .find(DataMap.class, getTaskInfoSql, new SqlValue("WFM_TASKLOG", SqlParamType.UnKnow), new SqlValue(taskId));
            taskOver = true;
        }
        if (taskData == null) {
            return null;
        }
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setTaskId(taskData.get("TASK_ID"));
        taskInfo.setFlowId(Integer.parseInt(taskData.get("PROC_ID")));
        taskInfo.setFlowInstanceId(taskData.get("PROCEXEC_ID"));
        taskInfo.setFlowType(Integer.parseInt(taskData.get("PROC_TYPE")));
        taskInfo.setActId(Integer.parseInt(taskData.get("ACT_ID")));
        taskInfo.setFlowActId(Integer.parseInt(taskData.get("PROCACT_ID")));
        taskInfo.setActType(Integer.parseInt(taskData.get("ACT_TYPE")));
        taskInfo.setName(taskData.get("PROCACT_NAME"));
        taskInfo.setParameter(taskData.get("ACT_PARAM"));
        taskInfo.setTaskState(Integer.parseInt(taskData.get("TASK_STATE")));
        taskInfo.setStateDesc(taskData.get("TASK_DESC"));
        taskInfo.setTaskPercent(taskData.get("TASK_PERCENT"));
        // BACK_TIMES is parsed as an int, so it must be numeric in both tables.
        taskInfo.setBackTimes(Integer.parseInt(taskData.get("BACK_TIMES")));
        taskInfo.setExtTaskId(taskData.get("EXT_TASKID"));
        taskInfo.setCreateTime(taskData.get("CREATE_TIME"));
        taskInfo.setStartTime(taskData.get("START_TIME"));
        taskInfo.setEndTime(taskData.get("END_TIME"));
        taskInfo.setCreateUser(taskData.get("CREATE_USER"));
        // The assignment rule and current assignees are loaded only for TASK-type activities that
        // are still live. Finished tasks return without them.
        if (taskInfo.getActType() == FlowNodeTypes.TASK && !taskOver) {
            // Uses find, so at most one rule row per activity is read.
            DataMap ruleData = sqlExecutor
                    .find(DataMap.class,
                            "SELECT PROCACT_ID,ASSIGN_TYPE,ASSIGN_OBJID,ASSIGN_PARAM FROM WFM_ASSIGNRULE WHERE PROCACT_ID=%s",
                            new SqlValue(Integer.parseInt(taskData.get("PROCACT_ID"))));
            if (ruleData != null) {
                AssignRule assignRule = new AssignRule();
                assignRule.setAssignObjId(ruleData.get("ASSIGN_OBJID"));
                assignRule.setAssignType(Integer.parseInt(ruleData.get("ASSIGN_TYPE")));
                assignRule.setAssignParam(ruleData.get("ASSIGN_PARAM"));
                taskInfo.setAssignRule(assignRule);
            }

            // Current assignees of this task, taken from WFM_TASKASSIGN.
            List<DataMap> teList = sqlExecutor
                    .load(DataMap.class,
                            "SELECT EXECUTE_USER,EXECUTE_USERID FROM WFM_TASKASSIGN WHERE TASK_ID=%s",
                            new SqlValue(taskId));
            List<AssignUser> executorList = new ArrayList<AssignUser>();
            AssignUser assignUser;
            for (DataMap item : teList) {
                assignUser = new AssignUser();
                assignUser.setUserId(item.get("EXECUTE_USERID"));
                assignUser.setUserName(item.get("EXECUTE_USER"));
                executorList.add(assignUser);
            }
            taskInfo.setAssignUser(executorList);
        }
        return taskInfo;
    }

    @Override
    public TaskList getTasksCanBack(String taskId) throws Exception {
        // find returns the first row as a String array in select order: [0] PROCEXEC_ID, [1]
        // PARENT_ID, [2] PROCACT_ID. Only WFM_TASKEXEC is searched, so a finished task also hits
        // the invalid-task exception.
        String[] taskInfo = sqlExecutor
                .find("SELECT PROCEXEC_ID,PARENT_ID,PA.PROCACT_ID FROM WFM_PROCACT PA INNER JOIN WFM_TASKEXEC T ON T.PROCACT_ID=PA.PROCACT_ID WHERE TASK_ID=%s",
                        new SqlValue(taskId));
        // No live task with this id exists, so an "invalid task" exception is raised.
        if (taskInfo == null) {
            throw new Exception("无效的任务");
        }
        // Returns sibling tasks of the same instance under the same parent whose PROCACT_ID is
        // smaller than the current one, limited to activity types 1 and 2 and ordered by
        // PROCACT_ID. For a current PROCACT_ID of 7, siblings 3 and 5 qualify. The LEFT JOIN keeps
        // tasks even without a matching instance row.
        List<DataMap> taskList = sqlExecutor.load(
                DataMap.class,
                "SELECT TASK_ID,T.ACT_ID,PA.PROCACT_ID,A.ACT_TYPE,PA.PROCACT_NAME,TASK_STATE,TASK_DESC"
                        + ",TASK_PERCENT,T.START_TIME,PA.PROC_ID,T.PROCEXEC_ID,T.PROC_TYPE,PE.OBJ_TYPE,PE.OBJ_ID,PE.OBJ_NAME"
                        + " FROM WFM_PROCACT PA INNER JOIN WFM_ACTIVITY A ON PA.ACT_ID=A.ACT_ID  "
                        + "INNER JOIN WFM_TASKEXEC T on T.PROCACT_ID=PA.PROCACT_ID  "
                        + "LEFT JOIN WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID "
                        + "WHERE T.PROCEXEC_ID=%s AND PARENT_ID=%s AND PA.PROCACT_ID<%s "
                        + "AND A.ACT_TYPE IN (1,2) ORDER BY PA.PROCACT_ID", new SqlValue(taskInfo[0]),
                new SqlValue(taskInfo[1]), new SqlValue(taskInfo[2], SqlParamType.Numeric));
        TaskList taskSet = new TaskList();
        // The query is not paged, so the total count is the row count.
        taskSet.setTotalCount(taskList.size());
        TaskItem taskItem;
        for (DataMap item : taskList) {
            taskItem = new TaskItem();
            taskItem.setTaskId(item.get("TASK_ID"));
            taskItem.setActId(Integer.parseInt(item.get("ACT_ID")));
            taskItem.setFlowActId(Integer.parseInt(item.get("PROCACT_ID")));
            taskItem.setActType(Integer.parseInt(item.get("ACT_TYPE")));
            taskItem.setName(item.get("PROCACT_NAME"));
            taskItem.setTaskState(Integer.parseInt(item.get("TASK_STATE")));
            taskItem.setTaskDesc(item.get("TASK_DESC"));
            taskItem.setTaskPercent(item.get("TASK_PERCENT"));
            taskItem.setStartTime(item.get("START_TIME"));
            taskItem.setObjId(item.get("OBJ_ID"));
            taskItem.setObjType(Integer.parseInt(item.get("OBJ_TYPE")));
            taskItem.setFlowId(Integer.parseInt(item.get("PROC_ID")));
            taskItem.setFlowInstanceId(item.get("PROCEXEC_ID"));
            taskItem.setFlowType(Integer.parseInt(item.get("PROC_TYPE")));
            taskItem.setObjName(item.get("OBJ_NAME"));
            taskSet.add(taskItem);
        }
        return taskSet;
    }

    @Override
    public TaskList getTasksCanCommit(String taskId) throws Exception {
        // The same lookup as getTasksCanBack, with the same index layout and the same failure when
        // no live task exists.
        String[] taskInfo = sqlExecutor
                .find("SELECT PROCEXEC_ID,PARENT_ID,PA.PROCACT_ID FROM WFM_PROCACT PA INNER JOIN WFM_TASKEXEC T ON T.PROCACT_ID=PA.PROCACT_ID WHERE TASK_ID=%s",
                        new SqlValue(taskId));
        if (taskInfo == null) {
            throw new Exception("无效的任务");
        }
        // The mirror of getTasksCanBack: siblings with a PROCACT_ID greater than the current one.
        // For current 7, siblings 9 and 12 qualify, in ascending order.
        List<DataMap> taskList = sqlExecutor.load(
                DataMap.class,
                "SELECT TASK_ID,T.ACT_ID,PA.PROCACT_ID,A.ACT_TYPE,PA.PROCACT_NAME,TASK_STATE,TASK_DESC"
                        + ",TASK_PERCENT,T.START_TIME,PA.PROC_ID,T.PROCEXEC_ID,T.PROC_TYPE,PE.OBJ_TYPE,PE.OBJ_ID,PE.OBJ_NAME"
                        + " FROM WFM_PROCACT PA INNER JOIN WFM_ACTIVITY A ON PA.ACT_ID=A.ACT_ID"
                        + " INNER JOIN WFM_TASKEXEC T on T.PROCACT_ID=PA.PROCACT_ID"
                        + " LEFT JOIN WFM_PROCEXEC PE on T.PROCEXEC_ID=PE.PROCEXEC_ID"
                        + " WHERE T.PROCEXEC_ID=%s AND PARENT_ID=%s AND PA.PROCACT_ID>%s"
                        + " AND A.ACT_TYPE IN (1,2) ORDER BY PA.PROCACT_ID", new SqlValue(taskInfo[0]),
                new SqlValue(taskInfo[1]), new SqlValue(taskInfo[2], SqlParamType.Numeric));
        TaskList taskSet = new TaskList();
        taskSet.setTotalCount(taskList.size());
        TaskItem taskItem;
        for (DataMap item : taskList) {
            taskItem = new TaskItem();
            taskItem.setTaskId(item.get("TASK_ID"));
            taskItem.setActId(Integer.parseInt(item.get("ACT_ID")));
            taskItem.setFlowActId(Integer.parseInt(item.get("PROCACT_ID")));
            taskItem.setActType(Integer.parseInt(item.get("ACT_TYPE")));
            taskItem.setName(item.get("PROCACT_NAME"));
            taskItem.setTaskState(Integer.parseInt(item.get("TASK_STATE")));
            taskItem.setTaskDesc(item.get("TASK_DESC"));
            taskItem.setTaskPercent(item.get("TASK_PERCENT"));
            taskItem.setStartTime(item.get("START_TIME"));
            taskItem.setObjId(item.get("OBJ_ID"));
            taskItem.setObjType(Integer.parseInt(item.get("OBJ_TYPE")));
            taskItem.setFlowId(Integer.parseInt(item.get("PROC_ID")));
            taskItem.setFlowInstanceId(item.get("PROCEXEC_ID"));
            taskItem.setFlowType(Integer.parseInt(item.get("PROC_TYPE")));
            taskItem.setObjName(item.get("OBJ_NAME"));
            taskSet.add(taskItem);
        }
        return taskSet;
    }

    @Override
    public AssignUserList getTaskAssign(String taskId) throws Exception {
        // Starts from the assignees already stored locally for the task.
        List<DataMap> teList = sqlExecutor.load(DataMap.class,
                "SELECT EXECUTE_USER,EXECUTE_USERID FROM WFM_TASKASSIGN WHERE TASK_ID=%s", new SqlValue(taskId));
        AssignUserList assignUserList = new AssignUserList();
        AssignUser assignUser;
        for (DataMap item : teList) {
            assignUser = new AssignUser();
            assignUser.setUserId(item.get("EXECUTE_USERID"));
            assignUser.setUserName(item.get("EXECUTE_USER"));
            assignUserList.add(assignUser);
        }

        // Only when no assignee is stored is the flow server asked to supply the list.
        if (teList.isEmpty()) {
            FmsReqTaskAssign fmsReqTaskAssign = new FmsReqTaskAssign();
            fmsReqTaskAssign.setTaskId(taskId);
            ICommand command = fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                    fmsFormat.marshal(fmsReqTaskAssign)));
            // An ack in reply to this request means the server sent no assignment list. It is
            // thrown whatever its state code.
            if (command.isAck()) {
                throw new Exception(((FmsAck) command).getStateDesc());
            }
            // Any reply that is not an ack is treated as an FmsTaskAssign.
            FmsTaskAssign fmsTaskAssign = (FmsTaskAssign) command;
            // A null list from the server leaves the result empty rather than failing.
            if (fmsTaskAssign.getTaskAssignList() != null) {
                for (TaskAssign item : fmsTaskAssign.getTaskAssignList()) {
                    assignUser = new AssignUser();
                    assignUser.setUserId(item.getUserId());
                    assignUser.setUserName(item.getUserName());
                    assignUserList.add(assignUser);
                }
                return assignUserList;
            }
        }
        return assignUserList;
    }

    @Override
    public void taskAssign(String taskId, AssignUserList assignUserList) throws Exception {
        // Each user becomes a TaskAssign bound to this task. An empty user list still sends a
        // command with an empty list.
        List<TaskAssign> taskAssignList = new ArrayList<TaskAssign>();
        TaskAssign taskAssign;
        for (AssignUser item : assignUserList.getAssignUser()) {
            taskAssign = new TaskAssign();
            taskAssign.setTaskId(taskId);
            taskAssign.setUserId(item.getUserId());
            taskAssign.setUserName(item.getUserName());
            taskAssignList.add(taskAssign);
        }
        FmsTaskAssign fmsTaskAssign = new FmsTaskAssign();
        fmsTaskAssign.setTaskId(taskId);
        fmsTaskAssign.setTaskAssignList(taskAssignList);
        // The reply is cast to FmsAck, and only code 0 counts as success.
        FmsAck ack = (FmsAck) fmsFormat.unmarshal(HttpRequestProxy.send(getFlowManagerUrl(),
                fmsFormat.marshal(fmsTaskAssign)));
        if (ack.getStateCode() != 0) {
            throw new Exception(ack.getStateDesc());
        }
    }

    @Override
    public ReportResult userCurrentTaskReport(String userId) throws Exception {
        ReportResult reportResult = new ReportResult();
        List<DataMap> actList = new ArrayList<DataMap>();
        List<DataMap> userList = new ArrayList<DataMap>();
        // Without a user id, the counts cover every assignment; with one, every query is
        // restricted to that EXECUTE_USERID.
        if (StringUtil.isNullOrEmpty(userId)) {
            // Counts assignment rows per activity, through a LEFT JOIN from WFM_TASKASSIGN to
            // WFM_TASKEXEC.
            actList = sqlExecutor.load(DataMap.class,
                    "SELECT COUNT(*) AS COUNTACT,T.ACT_ID FROM WFM_TASKASSIGN W "
                            + "LEFT JOIN WFM_TASKEXEC T ON T.TASK_ID = W.TASK_ID GROUP BY T.ACT_ID");
            userList = sqlExecutor.load(DataMap.class,
                    "SELECT COUNT(*) AS COUNTUSER,EXECUTE_USERID FROM WFM_TASKASSIGN GROUP BY EXECUTE_USERID");
        } else {
            actList = sqlExecutor
                    .load(DataMap.class,
                            "SELECT COUNT(*) AS COUNTACT,T.ACT_ID FROM WFM_TASKASSIGN W "
                            + "LEFT JOIN WFM_TASKEXEC T ON T.TASK_ID = W.TASK_ID WHERE W.EXECUTE_USERID = %s GROUP BY T.ACT_ID",
                                    new SqlValue(userId));
            userList = sqlExecutor
                    .load(DataMap.class,
                            "SELECT COUNT(*) AS COUNTUSER,EXECUTE_USERID FROM WFM_TASKASSIGN WHERE EXECUTE_USERID = %s GROUP BY EXECUTE_USERID",
                                    new SqlValue(userId));
        }
        // Report columns are the activity ids in query order, and the grand total is their sum.
        // Rows (4, act 10) and (2, act 12) give columns [10, 12] and a total of 6.
        String[] actIdCol = new String[actList.size()];
        int actIdCount = 0;
        for (int i = 0; i < actList.size(); i++) {
            actIdCol[i] = actList.get(i).get("ACT_ID");
            actIdCount += Integer.parseInt(actList.get(i).get("COUNTACT"));
        }
        reportResult.setColumns(actIdCol);
        reportResult.setTotal(actIdCount);
        List<ReportItem> result = new ArrayList<ReportItem>();
        // Each user becomes one report row. Its total comes from the per-user count, and vals[i]
        // lines up with columns[i].
        for (DataMap userMap : userList) {
            ReportItem reportItem = new ReportItem();
            reportItem.setName(userMap.get("EXECUTE_USERID"));
            reportItem.setTotal(Integer.parseInt(userMap.get("COUNTUSER")));
            int[] countVals = new int[actIdCol.length];
            for (int i = 0; i < actIdCol.length; i++) {
                // One count query runs per user and activity, so 3 users and 4 activities make 12
                // extra queries.
                List<DataMap> userActList = sqlExecutor.load(DataMap.class,
                        "SELECT COUNT(*) AS COUNTACTUSER FROM WFM_TASKEXEC "
                                + "WHERE TASK_ID IN (SELECT TASK_ID FROM WFM_TASKASSIGN WHERE EXECUTE_USERID = %s) AND ACT_ID = %s",
                        new SqlValue(userMap.get("EXECUTE_USERID")), new SqlValue(actIdCol[i], SqlParamType.Numeric));
                // COUNT(*) without GROUP BY always returns exactly one row, so index 0 is present.
                countVals[i] = Integer.parseInt(userActList.get(0).get("COUNTACTUSER"));
            }
            reportItem.setVals(countVals);
            result.add(reportItem);
        }
        reportResult.setResult(result);
        return reportResult;
    }

    @Override
    public ReportResult userCreateFlowReport(String userId, String minCreateTime, String maxCreateTime)
            throws Exception {
        ReportResult reportResult = new ReportResult();
        // Null entries stand for unset filters. The rendered string constr is used straight after
        // a table name, so when not empty it carries its own WHERE.
        List<SqlCondition> conds = new ArrayList<SqlCondition>();
        SqlCondition con1 = StringUtil.isNullOrEmpty(minCreateTime) ? null : new SqlCondition("START_TIME",
                minCreateTime, SqlLogicType.And, SqlRelationType.ThanEqual, SqlParamType.DateTime);
        SqlCondition con2 = StringUtil.isNullOrEmpty(maxCreateTime) ? null : new SqlCondition("START_TIME",
                maxCreateTime, SqlLogicType.And, SqlRelationType.LessEqual, SqlParamType.DateTime);
        SqlCondition con3 = StringUtil.isNullOrEmpty(userId) ? null : new SqlCondition("START_USERID", userId,
                SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String);
        conds.add(con1);
        conds.add(con2);
        conds.add(con3);
        String constr = sqlExecutor.getSqlParser().parseSqlCondition(conds.toArray(new SqlCondition[conds.size()]));
        // The same filter is applied to both the live and the log tables, and the two sides are
        // merged with UNION. That union removes duplicate (PROCEXEC_ID, PROC_TYPE) rows before
        // counting per type.
        List<DataMap> procList = sqlExecutor
                .load(DataMap.class,
                        "SELECT COUNT(*) AS PROCCOUNT, T.PROC_TYPE FROM (SELECT PROCEXEC_ID,PROC_TYPE FROM WFM_PROCEXEC "
                        + constr
                        + " UNION "
                        + "SELECT PROCEXEC_ID,PROC_TYPE FROM WFM_PROCLOG "
                        + constr + ") T GROUP BY T.PROC_TYPE");
        // Columns are the process types found, and the total is the sum of their counts.
        int procCount = 0;
        String[] procCols = new String[procList.size()];
        for (int i = 0; i < procList.size(); i++) {
            procCount += Integer.parseInt(procList.get(i).get("PROCCOUNT"));
            procCols[i] = procList.get(i).get("PROC_TYPE");
        }
        reportResult.setColumns(procCols);
        reportResult.setTotal(procCount);

        // Per-user totals over the same union and filter.
        List<DataMap> userList = sqlExecutor
                .load(DataMap.class,
                        "SELECT COUNT(*) AS USERCOUNT, T.START_USERID FROM (SELECT PROCEXEC_ID,START_USERID FROM WFM_PROCEXEC "
                                + constr + " UNION " + "SELECT PROCEXEC_ID,START_USERID FROM WFM_PROCLOG " + constr
                                + ") T GROUP BY T.START_USERID");
        List<ReportItem> result = new ArrayList<ReportItem>();
        for (DataMap usermap : userList) {
            ReportItem reportItem = new ReportItem();
            reportItem.setName(usermap.get("START_USERID"));
            reportItem.setTotal(Integer.parseInt(usermap.get("USERCOUNT")));
            int[] countVals = new int[procCols.length];
            for (int i = 0; i < procCols.length; i++) {
                // When constr is empty, the user and type tests open their own WHERE. Otherwise
                // they are joined to constr with AND.
                String condprocStr = "";
                if (StringUtil.isNullOrEmpty(constr)) {
                    condprocStr = "WHERE START_USERID = %s AND PROC_TYPE = %s";
                } else {
                    condprocStr = constr + " AND (START_USERID = %s) AND (PROC_TYPE = %s)";
                }
                // condprocStr appears twice, once per union branch, with two placeholders each.
                // That is why four values are passed, in the order user, type, user, type.
                List<DataMap> userProcList = sqlExecutor
                        .load(DataMap.class,
                                "SELECT COUNT(*) AS USERPROCCOUNT FROM (SELECT PROCEXEC_ID,START_USERID FROM WFM_PROCEXEC "
                                + condprocStr
                                + " UNION "
                                + "SELECT PROCEXEC_ID,START_USERID FROM WFM_PROCLOG " + condprocStr + ") T",
                                new SqlValue(usermap.get("START_USERID")), new SqlValue(procCols[i],
                                        SqlParamType.Numeric), new SqlValue(usermap.get("START_USERID")), new SqlValue(
                                        procCols[i], SqlParamType.Numeric));
                // Single-row COUNT result, as in userCurrentTaskReport.
                countVals[i] = Integer.parseInt(userProcList.get(0).get("USERPROCCOUNT"));
            }
            reportItem.setVals(countVals);
            result.add(reportItem);
        }
        reportResult.setResult(result);
        return reportResult;
    }

    @Override
    public ReportResult userTaskExecReport(String userId, String minExecTime, String maxExecTime) throws Exception {
        ReportResult reportResult = new ReportResult();
        List<SqlCondition> conds = new ArrayList<SqlCondition>();
        SqlCondition con1 = StringUtil.isNullOrEmpty(minExecTime) ? null : new SqlCondition("W.START_TIME",
                minExecTime, SqlLogicType.And, SqlRelationType.ThanEqual, SqlParamType.DateTime);
        SqlCondition con2 = StringUtil.isNullOrEmpty(maxExecTime) ? null : new SqlCondition("W.START_TIME",
                maxExecTime, SqlLogicType.And, SqlRelationType.LessEqual, SqlParamType.DateTime);
        SqlCondition con3 = StringUtil.isNullOrEmpty(userId) ? null : new SqlCondition("W.EXECUTE_USERID", userId,
                SqlLogicType.And, SqlRelationType.Equal, SqlParamType.String);
        // This condition is always present, so constr is never empty. That lets " AND A.ACT_TYPE =
        // 1" follow it directly in every query below.
        SqlCondition con4 = new SqlCondition("W.EXECUTE_USERID", null, SqlLogicType.And, SqlRelationType.IsNotNull,
                SqlParamType.String);
        conds.add(con1);
        conds.add(con2);
        conds.add(con3);
        conds.add(con4);
        String constr = sqlExecutor.getSqlParser().parseSqlCondition(conds.toArray(new SqlCondition[conds.size()]));
        // Counts finished-task rows in WFM_TASKOVER per activity, limited to activity type 1 and
        // the date and user filters on W.START_TIME and W.EXECUTE_USERID.
        List<DataMap> actList = sqlExecutor.load(DataMap.class, "SELECT COUNT(*) AS ACTCOUNT, W.ACT_ID"
                + " FROM WFM_TASKOVER W INNER JOIN WFM_ACTIVITY A ON A.ACT_ID = W.ACT_ID " + constr
                + " AND A.ACT_TYPE = 1 GROUP BY W.ACT_ID");
        // Per-user totals under the same filters.
        List<DataMap> userList = sqlExecutor.load(DataMap.class,
                "SELECT COUNT(*) AS USERCOUNT, W.EXECUTE_USERID FROM WFM_TASKOVER W INNER JOIN "
                        + "WFM_ACTIVITY A ON A.ACT_ID = W.ACT_ID " + constr + " AND A.ACT_TYPE = 1 "
                        + "GROUP BY W.EXECUTE_USERID");
        int actCount = 0;
        // Columns are the activity ids, and the total is their summed count. Rows (5, act 3) and
        // (1, act 8) give [3, 8] and 6.
        String[] actCols = new String[actList.size()];
        for (int i = 0; i < actList.size(); i++) {
            actCount += Integer.parseInt(actList.get(i).get("ACTCOUNT"));
            actCols[i] = actList.get(i).get("ACT_ID");
        }
        reportResult.setColumns(actCols);
        reportResult.setTotal(actCount);

        List<ReportItem> result = new ArrayList<ReportItem>();
        for (DataMap usermap : userList) {
            ReportItem reportItem = new ReportItem();
            reportItem.setName(usermap.get("EXECUTE_USERID"));
            reportItem.setTotal(Integer.parseInt(usermap.get("USERCOUNT")));
            int[] countVals = new int[actCols.length];
            for (int i = 0; i < actCols.length; i++) {
                // One query per user and activity pair. The user and activity tests are appended
                // after the shared filter.
                List<DataMap> userActList = sqlExecutor.load(DataMap.class,
                        "SELECT COUNT(*) AS USERACTCOUNT FROM WFM_TASKOVER W INNER JOIN "
                                + "WFM_ACTIVITY A ON A.ACT_ID = W.ACT_ID " + constr
                                + " AND A.ACT_TYPE = 1 AND (W.EXECUTE_USERID = %s) AND (W.ACT_ID = %s)",
                                new SqlValue(usermap.get("EXECUTE_USERID")), new SqlValue(actCols[i], SqlParamType.Numeric));
                // COUNT(*) returns one row, read at index 0.
                countVals[i] = Integer.parseInt(userActList.get(0).get("USERACTCOUNT"));
            }
            reportItem.setVals(countVals);
            result.add(reportItem);
        }
        reportResult.setResult(result);
        return reportResult;
    }

    @Override
    public ReportResult taskExecReport(String actIds, String minExecTime, String maxExecTime) throws Exception {
        ReportResult reportResult = new ReportResult();
        List<SqlCondition> conds = new ArrayList<SqlCondition>();
        // Here constr can be empty when no filter is given, because no condition is always
        // present.
        SqlCondition con1 = StringUtil.isNullOrEmpty(minExecTime) ? null : new SqlCondition("START_TIME",
                minExecTime, SqlLogicType.And, SqlRelationType.ThanEqual, SqlParamType.DateTime);
        SqlCondition con2 = StringUtil.isNullOrEmpty(maxExecTime) ? null : new SqlCondition("START_TIME",
                maxExecTime, SqlLogicType.And, SqlRelationType.LessEqual, SqlParamType.DateTime);
        // actIds is passed whole to an In condition, so it may be a comma-separated list.
        SqlCondition con3 = StringUtil.isNullOrEmpty(actIds) ? null : new SqlCondition("ACT_ID", actIds,
                SqlLogicType.And, SqlRelationType.In, SqlParamType.Numeric);
        conds.add(con1);
        conds.add(con2);
        conds.add(con3);
        String constr = sqlExecutor.getSqlParser().parseSqlCondition(conds.toArray(new SqlCondition[conds.size()]));
        // Columns of this report are the distinct OVER_STATE values of finished tasks.
        List<DataMap> stateList = sqlExecutor.load(DataMap.class, "SELECT COUNT(*) AS STATECOUNT, OVER_STATE FROM WFM_TASKOVER "
                + constr + " GROUP BY OVER_STATE");
        // Rows of this report are activities, each with its total.
        List<DataMap> actList = sqlExecutor.load(DataMap.class, "SELECT COUNT(*) AS ACTCOUNT, ACT_ID FROM WFM_TASKOVER "
                + constr + " GROUP BY ACT_ID");
        int stateCount = 0;
        // Columns follow the query order of the states, and the total is their summed count.
        String[] stateCols = new String[stateList.size()];
        for (int i = 0; i < stateList.size(); i++) {
            stateCount += Integer.parseInt(stateList.get(i).get("STATECOUNT"));
            stateCols[i] = stateList.get(i).get("OVER_STATE");
        }
        reportResult.setColumns(stateCols);
        reportResult.setTotal(stateCount);

        List<ReportItem> result = new ArrayList<ReportItem>();
        for (DataMap actmap : actList) {
            ReportItem reportItem = new ReportItem();
            reportItem.setName(actmap.get("ACT_ID"));
            reportItem.setTotal(Integer.parseInt(actmap.get("ACTCOUNT")));
            int[] countVals = new int[stateCols.length];
            for (int i = 0; i < stateCols.length; i++) {
                // An empty constr means the state and activity tests must open with WHERE.
                // Otherwise they are joined to constr with AND.
                List<DataMap> actStateList = sqlExecutor.load(DataMap.class,
                        "SELECT COUNT(*) AS ACTSTATECOUNT FROM WFM_TASKOVER "
                                + (StringUtil.isNullOrEmpty(constr) ? "WHERE" : constr + " AND")
                                + " (ACT_ID = %s) AND (OVER_STATE = %s)",
                                new SqlValue(actmap.get("ACT_ID"), SqlParamType.Numeric), new SqlValue(stateCols[i], SqlParamType.Numeric));
                // vals[i] counts this activity's rows that ended in state stateCols[i].
                countVals[i] = Integer.parseInt(actStateList.get(0).get("ACTSTATECOUNT"));
            }
            reportItem.setVals(countVals);
            result.add(reportItem);
        }
        reportResult.setResult(result);
        return reportResult;
    }

    /**
     * 获取流程活动信息
     */
    private void getFlowActivity(List<FlowActivity> actList, List<DataMap> acts, List<DataMap> ruleList, int parentId) {
        // Rebuilds one level of the tree: every row whose PARENT_ID equals parentId becomes a
        // child, and the method then recurses with that row's PROCACT_ID. Rows A(1, parent 0),
        // B(2, parent 1) and C(3, parent 0) give roots [A, C], with B under A. Each call scans the
        // whole row list, and PARENT_ID links must form a tree for the recursion to end.
        int thisParentId;
        int procActId, thisProcAcId;
        FlowActivity act;
        for (DataMap item : acts) {
            thisParentId = Integer.parseInt(item.get("PARENT_ID"));
            if (parentId == thisParentId) {
                procActId = Integer.parseInt(item.get("PROCACT_ID"));
                act = new FlowActivity();
                act.setFlowActId(procActId);
                act.setActId(Integer.parseInt(item.get("ACT_ID")));
                act.setActType(Integer.parseInt(item.get("ACT_TYPE")));
                act.setName(item.get("PROCACT_NAME"));
                act.setParameter(item.get("ACT_PARAM"));
                // 任务指派规则
                if (act.getActType() == FlowNodeTypes.TASK) {
                    // Linear search through the preloaded rules; the first rule with a matching
                    // PROCACT_ID wins, and the break ignores any later matches.
                    for (DataMap ruleItem : ruleList) {
                        thisProcAcId = Integer.parseInt(ruleItem.get("PROCACT_ID"));
                        if (procActId == thisProcAcId) {
                            AssignRule assignRule = new AssignRule();
                            assignRule.setAssignObjId(ruleItem.get("ASSIGN_OBJID"));
                            assignRule.setAssignType(Integer.parseInt(ruleItem.get("ASSIGN_TYPE")));
                            assignRule.setAssignParam(ruleItem.get("ASSIGN_PARAM"));
                            act.setAssignRule(assignRule);
                            break;
                        }
                    }
                }

                // The node is added before its children are loaded. Its child list is created
                // empty and filled in place by the recursive call.
                actList.add(act);
                act.setFlowActivities(new ArrayList<FlowActivity>());
                getFlowActivity(act.getFlowActivities(), acts, ruleList, procActId);
            }
        }
    }

    /**
     * 获取流程任务的信息
     */
    private void getTaskActivity(List<FlowActivity> actList, List<DataMap> acts, List<DataMap> ruleList, int parentId) {
        // Works like getFlowActivity, but the rows are task rows, so each node also carries its
        // task's state and times. An activity with several task rows appears once per task, and
        // each copy receives the same children.
        int procActId, thisProcAcId;
        int thisParentId;
        FlowActivity act;
        for (DataMap item : acts) {
            thisParentId = Integer.parseInt(item.get("PARENT_ID"));
            if (parentId == thisParentId) {
                procActId = Integer.parseInt(item.get("PROCACT_ID"));
                act = new FlowActivity();
                act.setTaskId(item.get("TASK_ID"));
                act.setFlowActId(procActId);
                act.setActId(Integer.parseInt(item.get("ACT_ID")));
                act.setActType(Integer.parseInt(item.get("ACT_TYPE")));
                act.setName(item.get("PROCACT_NAME"));
                act.setParameter(item.get("ACT_PARAM"));
                // 添加任务信息
                act.setTaskState(Integer.parseInt(item.get("TASK_STATE")));
                act.setStateDesc(item.get("TASK_DESC"));
                act.setTaskPercent(item.get("TASK_PERCENT"));
                act.setBackTimes(Integer.parseInt(item.get("BACK_TIMES")));
                act.setExtTaskId(item.get("EXT_TASKID"));
                act.setCreateTime(item.get("CREATE_TIME"));
                act.setStartTime(item.get("START_TIME"));
                act.setEndTime(item.get("END_TIME"));
                act.setCreateUser(item.get("CREATE_USER"));
                // 任务指派规则
                if (act.getActType() == FlowNodeTypes.TASK) {
                    // The rule lookup is the same as in getFlowActivity: the first matching
                    // PROCACT_ID is used.
                    for (DataMap ruleItem : ruleList) {
                        thisProcAcId = Integer.parseInt(ruleItem.get("PROCACT_ID"));
                        if (procActId == thisProcAcId) {
                            AssignRule assignRule = new AssignRule();
                            assignRule.setAssignObjId(ruleItem.get("ASSIGN_OBJID"));
                            assignRule.setAssignType(Integer.parseInt(ruleItem.get("ASSIGN_TYPE")));
                            assignRule.setAssignParam(ruleItem.get("ASSIGN_PARAM"));
                            act.setAssignRule(assignRule);
                            break;
                        }
                    }
                }

                // Added before recursion, and its children are filled into the list attached on
                // the next line.
                actList.add(act);
                act.setFlowActivities(new ArrayList<FlowActivity>());
                getTaskActivity(act.getFlowActivities(), acts, ruleList, procActId);
            }
        }
    }

    /**
     * Returns the cached URL when one is set. Otherwise it reads the server row, builds and stores
     * the URL, and returns it.
     */
    private String getFlowManagerUrl() throws Exception {
        if (!StringUtil.isNullOrEmpty(flowServerUrl)) {
            return flowServerUrl;
        }

        // find yields the first matching row as [HOST_IP, HOST_PORT]; the filter values are taken
        // as stored.
        String[] wfmServer = sqlExecutor.find("SELECT HOST_IP,HOST_PORT FROM NET_SERVER "
                + "WHERE SERVER_TYPE=10 AND WORK_MODE=1", new SqlValue[0]);
        if (wfmServer != null) {
            flowServerUrl = new StringBuffer("http://").append(wfmServer[0]).append(":").append(wfmServer[1])
                    .toString();
        } else {
            // No server row exists, so a "flow server information not found" exception is thrown.
            // Nothing is cached, so the next call queries again.
            throw new Exception("未找到流程服务器信息");
        }
        return flowServerUrl;
    }
}
