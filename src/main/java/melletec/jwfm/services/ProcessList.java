/*
 * Wraps a list of Process entries as the processList XML root and reports the PROCESS_LIST type
 * code. It is bound through its getter and setter pair, so each entry is a repeated process
 * element. add, get and size delegate to the list, which starts empty.
 */
package melletec.jwfm.services;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "processList")
public class ProcessList implements IFlowObject {

    @Override
    public byte getObjectType() {
        return FlowObjectTypes.PROCESS_LIST;
    }

    private List<Process> process = new ArrayList<Process>();
    private static final long serialVersionUID = 1L;

    public void setProcess(List<Process> process) {
        this.process = process;
    }

    public List<Process> getProcess() {
        return process;
    }

    public void add(Process process) {
        this.process.add(process);
    }

    public Process get(int index) {
        if (process == null) {
            return null;
        }
        return process.get(index);
    }

    public int size() {
        return process.size();
    }
}
