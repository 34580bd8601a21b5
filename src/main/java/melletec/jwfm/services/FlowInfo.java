/*
 * JAXB root element flowInfo describing one flow instance in full: ids and type, source object,
 * start time and user, state and its description, name, extend info, notification address, and the
 * lists of variables and activities. It implements IFlowObject and reports itself as FLOW_INFO.
 * FlowVariable and FlowActivity resolve to the types in this services package.
 */
package melletec.jwfm.services;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access binds the private fields, both lists included, directly, whatever the accessors do.
 */
@XmlRootElement(name = "flowInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class FlowInfo implements IFlowObject {

    /**
     * 流程id
     */
    private int flowId;

    /**
     * Flow id is an int and reads 0 until set.
     */
    public int getFlowId() {
        return flowId;
    }

    public void setFlowId(int flowId) {
        this.flowId = flowId;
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

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * Start time is kept as a String, so no date format is parsed or checked here.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * 创建用户
     */
    private String startUser;

    public String getStartUser() {
        return startUser;
    }

    public void setStartUser(String startUser) {
        this.startUser = startUser;
    }

    /**
     * 状态描述
     */
    private String stateDesc;

    public String getStateDesc() {
        return stateDesc;
    }

    public void setStateDesc(String stateDesc) {
        this.stateDesc = stateDesc;
    }

    /**
     * 流程状态
     */
    private int flowState;

    /**
     * Raw int state, 0 until set, with no range check.
     */
    public int getFlowState() {
        return flowState;
    }

    public void setFlowState(int flowState) {
        this.flowState = flowState;
    }

    /**
     * 流程名称
     */
    private String flowName;

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }

    /**
     * 扩展信息
     */
    private String extendInfo;

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    /**
     * 通知地址
     */
    private String notifyUrl;

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * 流程变量
     */
    private List<FlowVariable> variables = new ArrayList<FlowVariable>();

    /**
     * Starts as an empty ArrayList, so a new object never returns null here; the live list is
     * returned, so callers can add to it directly, and setVariables may replace it with null.
     */
    public List<FlowVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<FlowVariable> variables) {
        this.variables = variables;
    }

    /**
     * 流程活动
     */
    private List<FlowActivity> flowActivities = new ArrayList<FlowActivity>();

    /**
     * Same rules as the variables list: empty at start, returned live, and replaceable by any list
     * or null.
     */
    public List<FlowActivity> getFlowActivities() {
        return flowActivities;
    }

    public void setFlowActivities(List<FlowActivity> flowActivities) {
        this.flowActivities = flowActivities;
    }

    /**
     * Type code that lets IFlowObject handlers tell this object apart from other flow objects.
     */
    @Override
    public byte getObjectType() {
        return FlowObjectTypes.FLOW_INFO;
    }
}
