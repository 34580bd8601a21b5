/*
 * Wraps a list of FlowVariable entries as the variables XML root, each bound as a repeated
 * variable element, and reports the FLOW_VARIABLE_LIST type code; the list starts empty.
 */
package melletec.jwfm.services;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "variables")
public class FlowVariableList implements IFlowObject {

    @Override
    public byte getObjectType() {
        return FlowObjectTypes.FLOW_VARIABLE_LIST;
    }

    private List<FlowVariable> variable = new ArrayList<FlowVariable>();
    private static final long serialVersionUID = 1L;

    public List<FlowVariable> getVariable() {
        return variable;
    }

    public void setVariable(List<FlowVariable> variable) {
        this.variable = variable;
    }

    public void add(FlowVariable variable) {
        this.variable.add(variable);
    }

    /**
     * Returns null only if setVariable stored null; for a list of three, get(2) is the last and
     * get(3) throws.
     */
    public FlowVariable get(int index) {
        if (variable == null) {
            return null;
        }
        return variable.get(index);
    }

    public int size() {
        return variable.size();
    }
}
