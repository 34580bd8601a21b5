/*
 * Holds one assignment rule as three plain values: an int type, an object id and a parameter
 * string. JAXB binds it through its public getter and setter pairs as the complex type assignRule,
 * and nothing here checks any value.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "assignRule")
public class AssignRule {
    /**
     * 分配类型
     */
    private int assignType;

    /**
     * 对象ID
     */
    private String assignObjId;

    public int getAssignType() {
        return assignType;
    }

    public void setAssignType(int assignType) {
        this.assignType = assignType;
    }

    /**
     * 分配参数
     */
    private String assignParam;

    public String getAssignObjId() {
        return assignObjId;
    }

    public void setAssignObjId(String assignObjId) {
        this.assignObjId = assignObjId;
    }

    public String getAssignParam() {
        return assignParam;
    }

    public void setAssignParam(String assignParam) {
        this.assignParam = assignParam;
    }
}
