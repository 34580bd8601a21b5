/*
 * Holds the record of one flow instance: identifying fields such as instance id, flow name, source
 * object, type and state, together with a list of RecordItem entries. JAXB binds it as the
 * flowRecord XML root through its getter and setter pairs, so each RecordItem appears as a
 * repeated recordItem element. The list is created empty, and add recreates it if it was set to
 * null, while get returns null in that case instead of failing.
 */
package melletec.jwfm.services;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "flowRecord")
public class FlowRecord implements IFlowObject {

    private static final long serialVersionUID = 1L;

    @Override
    public byte getObjectType() {
        return FlowObjectTypes.PROCESS_LIST;
    }

    private List<RecordItem> recordItem = new ArrayList<RecordItem>();
    /**
     * Replaces the list reference the same way setRecordItem does; because the name lacks the set
     * prefix, JAXB does not treat it as a property setter.
     */
    public void RecordItem(List<RecordItem> recordItem) {
        this.recordItem = recordItem;
    }

    public List<RecordItem> getRecordItem() {
        return recordItem;
    }

    /**
     * Restores an empty list when setRecordItem or RecordItem left it null, so add never fails on
     * a null list; the item itself is appended without checks, null included.
     */
    public void add(RecordItem recordItem) {
        if (this.recordItem == null) {
            this.recordItem = new ArrayList<RecordItem>();
        }
        this.recordItem.add(recordItem);
    }

    /**
     * Returns null when the list is null; otherwise it delegates to List.get, which throws
     * IndexOutOfBoundsException for an index outside 0..size-1. With two items, get(1) returns the
     * second and get(2) throws.
     */
    public RecordItem get(int index) {
        if (recordItem == null) {
            return null;
        }
        return recordItem.get(index);
    }

    /**
     * 任务ID
     */
    private String flowInstanceId;
    public String getFlowInstanceId() {
        return flowInstanceId;
    }

    public void setFlowInstanceId(String flowInstanceId) {
        this.flowInstanceId = flowInstanceId;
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
     * 流程描述
     */
    private String description;
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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
     * 创建时间
     */
    private String startTime;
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
    /**
     * 流程id
     */
    private int flowId;

    public int getFlowId() {
        return flowId;
    }

    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }
    /**
     * 任务类型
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

    public int getFlowState() {
        return flowState;
    }

    public void setFlowState(int flowState) {
        this.flowState = flowState;
    }

    /**
     * Together with getRecordItem, this setter forms the recordItem property that JAXB binds.
     */
    public void setRecordItem(List<RecordItem> recordItem) {
        this.recordItem = recordItem;
    }
}
