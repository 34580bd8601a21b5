package melletec.jwfm.services;

/**
 * 工作任务管理接口
 */
public interface IFlowService {
    /**
     * 获取流程列表
     *
     * @param systemId 系统ID
     */
    public ProcessList getProcessList(int systemId) throws Exception;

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
     * @param taskId 任务ID
     * @param assign 分配用户
     * @param remark 完成说明
     * @param userId 完成用户
     */
    public void finishFlow(String taskId, String assign, String remark, String userId) throws Exception;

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
     * @param taskId   任务ID
     * @param assignee 分配用户
     * @param remark   完成说明
     * @param userId   完成用户
     * @param tasks    任务Id
     */
    public void commitTask(String taskId, String assignee, String remark, String userId, String tasks) throws Exception;

    /**
     * 推回任务
     *
     * @param taskId   任务ID
     * @param assignee 分配用户
     * @param remark   完成说明
     * @param userId   完成用户
     * @param tasks    需要推送回的任务Id
     */
    public void pushbackTask(String taskId, String assignee, String remark, String userId, String tasks) throws Exception;

    /**
     * 任务操作
     *
     * @param flowAction 任务操作对象
     * @throws Exception
     */
    public String taskAction(TaskAction flowAction) throws Exception;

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
     * @param searchKey 查询关键字
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    public ReportResult taskExecReport(String searchKey, String startDate, String endDate) throws Exception;
}
