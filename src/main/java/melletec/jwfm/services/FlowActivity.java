/*
 * Describes one activity of a workflow task: its ids, type, parameter, state, progress, rollback
 * count, timestamps and creator, plus nested child activities, assigned users, an assignment rule
 * and flow variables. JAXB binds it field by field as the flowActivity type, so each private field
 * name becomes an XML element name and the getters play no part in binding. The flowActivity list
 * holds further FlowActivity objects, so one activity can carry a tree of sub-activities of any
 * depth. Every value is stored as given; timestamps and progress are plain strings that nothing
 * here parses or validates.
 */
package melletec.jwfm.services;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access the field names, not the property names, drive the XML, so renaming
 * flowActivity or variable changes the element names even though getFlowActivities and
 * getFlowVariable keep their own names.
 */
@XmlType(name = "flowActivity")
@XmlAccessorType(XmlAccessType.FIELD)
public class FlowActivity {

    /**
     * 任务ID
     */
    private String taskId;

    /**
     * 工作流程活动ID
     */
    private int flowActId;

    /**
     * 配置活动名称
     */
    private String name;

    /**
     * 配置活动ID
     */
    private int actId;

    /**
     * 活动类型
     */
    private int actType;

    /**
     * 活动参数
     */
    private String parameter;

    /**
     * 任务状态
     */
    private int taskState;

    /**
     * 状态描述
     */
    private String stateDesc;

    /**
     * 任务进度
     */
    private String taskPercent;

    /**
     * 任务回退次数
     */
    private int backTimes;

    /**
     * 扩展任务ID
     */
    private String extTaskId;

    /**
     * 创建时间
     */
    private String createTime;

    /**
     * 任务开始时间
     */
    private String startTime;

    /**
     * 任务结束时间
     */
    private String endTime;

    /**
     * 任务活动创建用户
     */
    private String createUser;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getFlowActId() {
        return flowActId;
    }

    public void setFlowActId(int flowActId) {
        this.flowActId = flowActId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getActId() {
        return actId;
    }

    public void setActId(int actId) {
        this.actId = actId;
    }

    public int getActType() {
        return actType;
    }

    public void setActType(int actType) {
        this.actType = actType;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    public String getTaskPercent() {
        return taskPercent;
    }

    public void setTaskPercent(String taskPercent) {
        this.taskPercent = taskPercent;
    }

    public int getBackTimes() {
        return backTimes;
    }

    public void setBackTimes(int backTimes) {
        this.backTimes = backTimes;
    }

    public String getExtTaskId() {
        return extTaskId;
    }

    public void setExtTaskId(String extTaskId) {
        this.extTaskId = extTaskId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    /**
     * Each child is written as a flowActivity element inside a flowActivities wrapper; the list
     * starts empty, so a new instance marshals an empty wrapper rather than omitting it.
     */
    @XmlElementWrapper(name = "flowActivities")
    private List<FlowActivity> flowActivity = new ArrayList<FlowActivity>();

    /**
     * 分配用户
     */
    @XmlElementWrapper(name = "assignUserList")
    private List<AssignUser> assignUser = new ArrayList<AssignUser>();

    /**
     * 分配规则
     */
    private AssignRule assignRule;

    public List<AssignUser> getAssignUser() {
        return assignUser;
    }

    public void setAssignUser(List<AssignUser> assignUser) {
        this.assignUser = assignUser;
    }

    public AssignRule getAssignRule() {
        return assignRule;
    }

    public void setAssignRule(AssignRule assignRule) {
        this.assignRule = assignRule;
    }

    /**
     * Returns the live list, not a copy, so callers that add to it change this activity's children
     * directly.
     */
    public List<FlowActivity> getFlowActivities() {
        return flowActivity;
    }

    /**
     * Stores the given reference as is; passing null makes marshalling omit the flowActivities
     * wrapper and makes getFlowActivities return null.
     */
    public void setFlowActivities(List<FlowActivity> flowActivityList) {
        this.flowActivity = flowActivityList;
    }

    /**
     * 任务活动流程变量表
     */
    @XmlElementWrapper(name = "variables")
    private List<FlowVariable> variable = new ArrayList<FlowVariable>();

    /**
     * Entries marshal as variable elements under a variables wrapper, named after the field and
     * not after this getter.
     */
    public List<FlowVariable> getFlowVariable() {
        return variable;
    }

    public void setFlowVariable(List<FlowVariable> variable) {
        this.variable = variable;
    }
}
