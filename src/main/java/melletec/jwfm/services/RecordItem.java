/*
 * Records one history entry for a task. It holds the task id, the configured activity id and name,
 * the state before and after the step, task and action descriptions, the executing user's name and
 * id, and start and end times. It is a plain data holder with no logic of its own.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "recordItem")
public class RecordItem {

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
     * An int here, whereas TaskSearch holds actId as a String, so a caller matching the two has to
     * convert between them.
     */
    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    /**
     * 原任务状态
     */
    private int oldState;

    /**
     * Together with taskState this gives the transition the entry records; both are ints that
     * default to 0 when unset.
     */
    public int getOldState() {
        return oldState;
    }

    public void setOldState(int oldState) {
        this.oldState = oldState;
    }

    /**
     * 任务状态
     */
    private int taskState;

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
     * 操作描述
     */
    private String actionDesc;

    public String getActionDesc() {
        return actionDesc;
    }

    public void setActionDesc(String actionDesc) {
        this.actionDesc = actionDesc;
    }

    /**
     * 活动名称
     */
    private String actName;

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    /**
     * 执行用户
     */
    private String executeUser;

    /**
     * The name and executeUserId are set separately, and nothing here checks that they refer to
     * the same user.
     */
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

    public String getExecuteUserId() {
        return executeUserId;
    }

    public void setExecuteUserId(String executeUserId) {
        this.executeUserId = executeUserId;
    }

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * Times are held as Strings with no parsing or format check, so any ordering comparison on
     * them is lexical, not chronological.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * 结束时间
     */
    private String endTime;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
