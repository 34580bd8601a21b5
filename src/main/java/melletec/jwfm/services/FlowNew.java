/*
 * JAXB root element flowNew holding what is needed to create a flow instance: process id and type,
 * parent task id, flow name, source object id, type and name, creating user and id, extend info,
 * notification address and whether to start it at once. It reports itself as FLOW_NEW through
 * IFlowObject.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access binds the private fields directly, so the XML element names follow the field names,
 * such as processId and parentTaskID.
 */
@XmlRootElement(name = "flowNew")
@XmlAccessorType(XmlAccessType.FIELD)
public class FlowNew implements IFlowObject {

    /**
     * 流程ID
     */
    private int processId;

    /**
     * Process id is an int and reads 0 until set.
     */
    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    /**
     * 流程类型
     */
    private int processType;

    public int getProcessType() {
        return processType;
    }

    public void setProcessType(int processType) {
        this.processType = processType;
    }

    /**
     * 父任务ID
     */
    private String parentTaskID;

    /**
     * A String id that stays null when the message leaves it out.
     */
    public String getParentTaskID() {
        return parentTaskID;
    }

    public void setParentTaskID(String parentTaskID) {
        this.parentTaskID = parentTaskID;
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
     * 是否自动启动
     */
    private boolean autoStart;

    /**
     * A boolean that reads false when the message leaves it out, unlike the int flag FlowServer
     * checks on FmsFlowNew.
     */
    public boolean isAutoStart() {
        return autoStart;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Type code that marks this object as FLOW_NEW for IFlowObject handlers.
     */
    @Override
    public byte getObjectType() {
        return FlowObjectTypes.FLOW_NEW;
    }
}
