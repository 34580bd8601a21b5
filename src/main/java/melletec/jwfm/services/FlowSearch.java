/*
 * Carries the criteria for a flow query: source object id and name, flow type, creator id and
 * name, flow state, flow instance id, plus paging through pageSize and currentPage. It is a JAXB
 * root element bound by field, and getObjectType tags it with a fixed FlowObjectTypes constant.
 * Every filter is held as a String, so a criterion that was never set stays null, while the two
 * paging values are ints that default to 0.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB read and write the private fields directly, so the getters and setters
 * take no part in marshalling.
 */
@XmlRootElement(name = "flowSearch")
@XmlAccessorType(XmlAccessType.FIELD)
public class FlowSearch implements IFlowObject {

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
     * 每页记录数
     */
    private int pageSize;

    /**
     * No range check is made here, so 0 or a negative page size passes through unchanged to
     * whatever runs the query.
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

    /**
     * Left at 0 when never set, and it is stored exactly as given, with no check against pageSize
     * or any total.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public byte getObjectType() {
        // The returned byte identifies this object as a flow search, not a task search or a task
        // list.
        return FlowObjectTypes.FLOW_SEARCH;
    }
}
