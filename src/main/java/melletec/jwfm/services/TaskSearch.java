/*
 * Gathers the criteria for a task query as a JAXB root element bound by field. Every filter is a
 * String, including ids and states that TaskItem stores as ints, so an unset filter is null and
 * callers convert when they compare. The query mode and the two paging values are ints that
 * default to 0. getObjectType tags the object with the TASK_SEARCH constant.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "taskSearch")
@XmlAccessorType(XmlAccessType.FIELD)
public class TaskSearch implements IFlowObject {

    /**
     * 任务ID
     */
    private String taskId;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * 配置活动ID
     */
    private String actId;

    /**
     * actId and flowActId are Strings here but ints in TaskItem, so matching a result against
     * these criteria means converting one side.
     */
    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    /**
     * 工作流程活动ID
     */
    private String flowActId;

    public String getFlowActId() {
        return flowActId;
    }

    public void setFlowActId(String flowActId) {
        this.flowActId = flowActId;
    }

    /**
     * 源对象ID
     */
    private String objId;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    /**
     * 源对象名称
     */
    private String objName;

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    /**
     * 流程类型
     */
    private String flowType;

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    /**
     * 任务状态
     */
    private String taskState;

    /**
     * taskState and flowState are free Strings; no set of allowed values is enforced here.
     */
    public String getTaskState() {
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    /**
     * 流程状态
     */
    private String flowState;

    public String getFlowState() {
        return flowState;
    }

    public void setFlowState(String flowState) {
        this.flowState = flowState;
    }

    /**
     * 流程实例ID
     */
    private String flowInstanceId;

    public String getFlowInstanceId() {
        return flowInstanceId;
    }

    public void setFlowInstanceId(String flowInstanceId) {
        this.flowInstanceId = flowInstanceId;
    }

    /**
     * 请求用户
     */
    private String requestUser;

    /**
     * The requested user is stored apart from requestUserStyle, which holds the int query mode
     * that goes with it.
     */
    public String getRequestUser() {
        return requestUser;
    }

    public void setRequestUser(String requestUser) {
        this.requestUser = requestUser;
    }

    /**
     * 活动类型
     */
    private String actType;

    public String getActType() {
        return actType;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }

    /**
     * 创建用户
     */
    private String createUser;

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    /**
     * 执行用户
     */
    private String executeUser;

    public String getExecuteUser() {
        return executeUser;
    }

    public void setExecuteUser(String executeUser) {
        this.executeUser = executeUser;
    }

    /**
     * 最早创建时间
     */
    private String minCreateTime;

    /**
     * minCreateTime and maxCreateTime are unparsed Strings, and nothing checks that the minimum
     * comes before the maximum.
     */
    public String getMinCreateTime() {
        return minCreateTime;
    }

    public void setMinCreateTime(String minCreateTime) {
        this.minCreateTime = minCreateTime;
    }

    /**
     * 最晚创建时间
     */
    private String maxCreateTime;

    public String getMaxCreateTime() {
        return maxCreateTime;
    }

    public void setMaxCreateTime(String maxCreateTime) {
        this.maxCreateTime = maxCreateTime;
    }

    /**
     * 待办查询方式
     */
    private int requestUserStyle;

    /**
     * Defaults to 0 when unset. The meaning of each value is not defined in this class, and any
     * int is accepted.
     */
    public int getRequestUserStyle() {
        return requestUserStyle;
    }

    public void setRequestUserStyle(int requestUserStyle) {
        this.requestUserStyle = requestUserStyle;
    }

    /**
     * 每页记录数
     */
    private int pageSize;

    /**
     * pageSize and currentPage both default to 0 and are stored without any validation, as in
     * FlowSearch.
     */
    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 当前页
     */
    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public byte getObjectType() {
        // The returned tag marks this as a task search, distinct from FlowSearch's FLOW_SEARCH.
        return FlowObjectTypes.TASK_SEARCH;
    }
}
