/*
 * Describes a process definition by id, name, description, an int type and an int default flag. It
 * carries the same first four fields as ProcessInfo, but it is not a root element and has no
 * variables, activities or object-type tag.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlType;

@XmlType(name = "process")
public class Process {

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
     * 是否默认流程
     */
    private int isDefault;

    /**
     * Because the accessors are named getDefault and setDefault, the bean property derived from
     * them is "default" rather than "isDefault". The flag is an int, so any value is accepted and
     * nothing limits it to 0 or 1.
     */
    public int getDefault() {
        return isDefault;
    }

    public void setDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
