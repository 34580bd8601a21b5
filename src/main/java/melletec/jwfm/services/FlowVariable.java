/*
 * Holds one named flow variable whose value is always kept as a String, with an int type code
 * alongside it; ProcessInfo keeps a list of these.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "flowVariable")
public class FlowVariable {

    /**
     * 变量名称
     */
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 变量值
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 变量类型
     */
    private int type;

    /**
     * The type code is stored as given and defaults to 0; nothing here converts value according to
     * it.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
