/*
 * Carries a process definition, its variables and its activities as one JAXB root element bound by
 * field. Both lists start out as empty ArrayLists, so a freshly built instance returns empty lists
 * rather than null. Callers can fill the returned lists in place or swap them out through the
 * setters. getObjectType tags the object with a fixed FlowObjectTypes constant.
 */
package melletec.jwfm.services;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "processInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProcessInfo implements IFlowObject {

    /**
     * 流程ID
     */
    private int processId;

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    /**
     * 流程名称
     */
    private String processName;

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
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
     * 对象类型
     */
    private int objType;

    /**
     * This int is a plain settable field, separate from the byte returned by getObjectType, and
     * neither one is derived from the other.
     */
    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    /**
     * 流程变量
     */
    private List<FlowVariable> variables = new ArrayList<FlowVariable>();

    /**
     * Returns the live list, not a copy, so a caller's adds or removes change this object
     * directly.
     */
    public List<FlowVariable> getVariables() {
        return variables;
    }

    /**
     * Replaces the list reference outright, and a null argument is stored as it is, so after that
     * getVariables returns null.
     */
    public void setVariables(List<FlowVariable> variables) {
        this.variables = variables;
    }

    /**
     * 流程活动
     */
    private List<FlowActivity> flowActivities = new ArrayList<FlowActivity>();

    public List<FlowActivity> getFlowActivities() {
        return flowActivities;
    }

    /**
     * Replaces the list reference the same way as setVariables, with no copy made and no null
     * check.
     */
    public void setFlowActivities(List<FlowActivity> flowActivities) {
        this.flowActivities = flowActivities;
    }

    @Override
    public byte getObjectType() {
        return FlowObjectTypes.PROCESS_INFO;
    }
}
