package melletec.jwfm.services;

/**
 * 工作任务管理接口
 */
public interface IFlowService {
    /**
     * 获取流程列表
     *
     * @param processType 流程类型
     */
    public ProcessList getProcessList(int processType) throws Exception;

    /**
     * 获取流程定义
     *
     * @param flowId 流程ID
     */
    public ProcessInfo getProcess(int flowId) throws Exception;

    /**
     * 添加工作流程
     *
     * @param flowNew 工作流程定义
     */
    public String createFlow(FlowNew flowNew) throws Exception;

    /**
     * 开始工作流程
     *
     * @param instanceId 流程实例ID
     */
    public void startFlow(String instanceId) throws Exception;

    /**
     * 结束工作流程实例
     *
     * @param flowId   流程实例ID
     * @param userId   完成用户ID
     * @param userName 完成用户
     * @param desc     完成说明
     */
    public void finishFlow(String flowId, String userId, String userName, String desc) throws Exception;

    /**
     * 获取工作流程实例信息
     *
     * @param instanceId 流程实例ID
     */
    public FlowInfo getFlowInfo(String instanceId) throws Exception;

    /**
     * 获取流程记录
     *
     * @param flowInstanceId 流程实例ID
     * @throws Exception
     */
    public FlowRecord getFlowRecord(String flowInstanceId) throws Exception;

    /**
     * 查询工作流程实例
     *
     * @param searchCondition 查询条件
     */
    public FlowList searchFlow(FlowSearch searchCondition) throws Exception;

    /**
     * 获取流程变量列表
     *
     * @param flowInstanceId 流程运行ID
     */
    public FlowVariableList getFlowVariable(String flowInstanceId) throws Exception;

    /**
     * 获取流程变量
     *
     * @param flowInstanceId 流程运行ID
     * @param variableName   变量名称
     */
    public FlowVariable getFlowVariable(String flowInstanceId, String variableName) throws Exception;

    /**
     * 设置流程变量
     *
     * @param flowInstanceId 流程实例ID
     * @param variables      流程变量
     */
    public void setFlowVariable(String flowInstanceId, FlowVariableList variables) throws Exception;

    /**
     * 流程操作
     *
     * @param flowAction 流程操作对象
     */
    public String flowAction(FlowAction flowAction) throws Exception;

    /**
     * 更改流程实例：更改实例名、描述名、扩展字段
     *
     * @param flowUpdate 流程实例修改对象
     * @throws Exception
     */
    public void updateFlow(FlowUpdate flowUpdate) throws Exception;

    /**
     * 提交任务
     *
     * @param taskId     任务ID
     * @param nextTaskId 下一任务Id
     * @param userId     完成用户ID
     * @param userName   完成用户
     * @param commitNote 完成说明
     */
    public void commitTask(String taskId, String nextTaskId, String userId, String userName, String commitNote) throws Exception;

    /**
     * 推回任务
     *
     * @param taskId     任务ID
     * @param backTaskId 需要推送回的任务Id
     * @param userId     推回用户ID
     * @param userName   推回用户
     * @param backNote   推回说明
     */
    public void pushbackTask(String taskId, String backTaskId, String userId, String userName, String backNote) throws Exception;

    /**
     * 任务操作
     *
     * @param taskAction 任务操作对象
     * @throws Exception
     */
    public String taskAction(TaskAction taskAction) throws Exception;

    /**
     * 查询任务列表
     *
     * @param taskSearch 任务查询对象
     */
    public TaskList searchTask(TaskSearch taskSearch) throws Exception;

    /**
     * 获取任务信息
     *
     * @param taskId 任务ID
     */
    public TaskInfo getTaskInfo(String taskId) throws Exception;

    /**
     * 查找任务可以回退的节点
     *
     * @param taskId 任务实例ID
     */
    public TaskList getTasksCanBack(String taskId) throws Exception;

    /**
     * 查找任务可以提交的节点
     *
     * @param taskId 任务实例ID
     */
    public TaskList getTasksCanCommit(String taskId) throws Exception;

    /**
     * 获取可分配用户列表
     *
     * @param taskId 任务ID
     */
    public AssignUserList getTaskAssign(String taskId) throws Exception;

    /**
     * 分配任务
     *
     * @param taskId   任务ID
     * @param assignee 分配列表
     */
    public void taskAssign(String taskId, AssignUserList assignee) throws Exception;

    /**
     * 获取当前人员待处理任务数目报表
     *
     * @param loginId 登录人ID
     */
    public ReportResult userCurrentTaskReport(String loginId) throws Exception;

    /**
     * 用户创建任务统计报表
     *
     * @param userId    用户ID
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    public ReportResult userCreateFlowReport(String userId, String startDate, String endDate) throws Exception;

    /**
     * 用户执行任务统计报表
     *
     * @param userId    用户ID
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    public ReportResult userTaskExecReport(String userId, String startDate, String endDate) throws Exception;

    /**
     * 工作流执行情况统计报表
     *
     * @param actIds    活动ID，逗号分隔
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    public ReportResult taskExecReport(String actIds, String startDate, String endDate) throws Exception;
}
