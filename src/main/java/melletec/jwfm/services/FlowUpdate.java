/*
 * Request object carrying changes for one flow instance: its id plus source object id and name,
 * description and extension info. JAXB binds it field by field under the flowUpdate root, and
 * getObjectType reports the FLOW_UPDATE code. A field that is never set stays null, and nothing
 * here marks which fields were actually given.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access means the XML element names come from the private field names, such as flowDesc,
 * and not from any getter.
 */
@XmlRootElement(name = "flowUpdate")
@XmlAccessorType(XmlAccessType.FIELD)
public class FlowUpdate implements IFlowObject {
    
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
     * 流程描述
     */
    private String flowDesc;

    public String getFlowDesc() {
        return flowDesc;
    }

    public void setFlowDesc(String flowDesc) {
        this.flowDesc = flowDesc;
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

    @Override
    public byte getObjectType() {
        return FlowObjectTypes.FLOW_UPDATE;
    }
}
