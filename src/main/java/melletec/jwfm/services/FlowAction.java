/*
 * JAXB root element flowAction describing one action on a flow instance: instance id, action type
 * code, acting user and id, description, extend info and an async flag. getObjectType reports it
 * as FLOW_ACTION to IFlowObject code.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With FIELD access JAXB reads and writes the private fields directly rather than through the
 * accessors, so renaming a field changes its XML element name.
 */
@XmlRootElement(name = "flowAction")
@XmlAccessorType(XmlAccessType.FIELD)
public class FlowAction implements IFlowObject {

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
     * 操作类型
     */
    private int actionType;

    /**
     * Raw int action code, 0 until set; nothing here checks it.
     */
    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * 操作用户
     */
    private String actionUser;

    public String getActionUser() {
        return actionUser;
    }

    public void setActionUser(String actionUser) {
        this.actionUser = actionUser;
    }

    /**
     * 操作用户ID
     */
    private String actionUserId;

    public String getActionUserId() {
        return actionUserId;
    }

    public void setActionUserId(String actionUserId) {
        this.actionUserId = actionUserId;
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
     * 是否异步操作
     */
    private boolean async = true;

    /**
     * Defaults to true, so a message that omits the element leaves the action asynchronous.
     */
    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    @Override
    public byte getObjectType() {
        return FlowObjectTypes.FLOW_ACTION;
    }
}
