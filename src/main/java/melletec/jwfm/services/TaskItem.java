/*
 * Represents one task row as TaskList holds it. A row combines the task's state, description,
 * progress and start time with two activity ids, the activity type and name, the source object it
 * concerns, the flow it belongs to and the executing user. All ids stored as ints here (actId,
 * flowActId, flowId) are Strings in TaskSearch, so callers convert when matching results to
 * criteria. It carries no end time, unlike RecordItem.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "taskItem")
public class TaskItem {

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
    private int actId;

    /**
     * actId and flowActId are kept as two separate ints; both default to 0 and nothing here links
     * one to the other.
     */
    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    /**
     * 工作流程活动ID
     */
    private int flowActId;

    public int getFlowActId() {
        return flowActId;
    }

    public void setFlowActId(int flowActId) {
        this.flowActId = flowActId;
    }

    /**
     * 活动类型
     */
    private int actType;

    public int getActType() {
        return actType;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    /**
     * 活动名称
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 任务状态
     */
    private int taskState;

    /**
     * An int state that defaults to 0. TaskSearch filters on taskState as a String, so a caller
     * matching the two has to convert.
     */
    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    /**
     * 任务描述
     */
    private String taskDesc;

    public String getTaskDesc() {
        return taskDesc;
    }

    public void setTaskDesc(String taskDesc) {
        this.taskDesc = taskDesc;
    }

    /**
     * 任务进度
     */
    private String taskPercent;

    /**
     * Progress is kept as a String, so no numeric range such as 0 to 100 is enforced and any text
     * is accepted.
     */
    public String getTaskPercent() {
        return taskPercent;
    }

    public void setTaskPercent(String taskPercent) {
        this.taskPercent = taskPercent;
    }

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * Kept as an unparsed String, the same way as the time fields in RecordItem.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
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
     * 对象类型
     */
    private int objType;

    /**
     * A plain int that defaults to 0; it is independent of any FlowObjectTypes tag, since this
     * class implements no getObjectType.
     */
    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    /**
     * 流程id
     */
    private int flowId;

    /**
     * The flow id is an int, while flowInstanceId below is a String, so the two identifiers can't
     * be compared directly.
     */
    public int getFlowId() {
        return flowId;
    }

    public void setFlowId(int flowId) {
        this.flowId = flowId;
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
     * 流程类型
     */
    private int flowType;

    public int getFlowType() {
        return flowType;
    }

    public void setFlowType(int flowType) {
        this.flowType = flowType;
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
     * 执行用户ID
     */
    private String executeUserId;

    /**
     * Set independently of executeUser, so the id and the name may be filled in on their own.
     */
    public String getExecuteUserId() {
        return executeUserId;
    }

    public void setExecuteUserId(String executeUserId) {
        this.executeUserId = executeUserId;
    }
}
