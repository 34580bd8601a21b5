/*
 * Summary row for one flow instance, bound by JAXB as the type flowItem: ids, type, state, name,
 * source object, creating user and id, start time, state description and extend info. Unlike
 * FlowInfo it has no notification address, variables or activities, and it does not implement
 * IFlowObject.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlType;

/**
 * With no XmlRootElement and no accessor-type annotation, JAXB uses the default public getter and
 * setter pairs and maps it only when it is nested inside another element.
 */
@XmlType(name = "flowItem")
public class FlowItem {

    /**
     * 流程实例ID
     */
    private String flowInstanceId;

    /**
     * Instance id is a String, while flowId is an int.
     */
    public String getFlowInstanceId() {
        return flowInstanceId;
    }

    public void setFlowInstanceId(String flowInstanceId) {
        this.flowInstanceId = flowInstanceId;
    }

    /**
     * 流程id
     */
    private int flowId;

    /**
     * This and the other int fields read 0 until set, so an unset value and a real 0 look the
     * same.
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
     * 流程状态
     */
    private int flowState;

    /**
     * Raw int state code with no range check.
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
     * 创建用户ID
     */
    private String createUserId;

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * Start time is a String; no format is enforced.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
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
     * 扩展信息
     */
    private String extendInfo;

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}
