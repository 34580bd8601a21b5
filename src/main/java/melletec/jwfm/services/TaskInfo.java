/*
 * Extends FlowActivity with the flow id, flow instance id and flow type so that a single activity
 * can be sent on its own as a JAXB root element. It tags itself with the TASK_INFO constant from
 * FlowObjectTypes.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "taskInfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class TaskInfo extends FlowActivity implements IFlowObject {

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

    /**
     * The flow type is an int here but a String in FlowSearch and TaskSearch, so a value taken
     * from a search has to be converted before it can be compared with this one.
     */
    public int getFlowType() {
        return flowType;
    }

    public void setFlowType(int flowType) {
        this.flowType = flowType;
    }

    @Override
    public byte getObjectType() {
        return FlowObjectTypes.TASK_INFO;
    }
}
