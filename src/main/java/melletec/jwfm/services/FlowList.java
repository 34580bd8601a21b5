/*
 * Carries a batch of FlowItem results under the flowList root, plus a separate totalCount, and
 * reports the FLOW_LIST type code. It is bound through getter and setter pairs, so items appear as
 * repeated flowItem elements.
 */
package melletec.jwfm.services;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "flowList")
public class FlowList implements IFlowObject {

    private static final long serialVersionUID = 1L;

    @Override
    public byte getObjectType() {
        return FlowObjectTypes.FLOW_LIST;
    }

    private List<FlowItem> flowItem = new ArrayList<FlowItem>();

    /**
     * 流程总数
     */
    private int totalCount;

    /**
     * totalCount is set independently of the list, so it can differ from size(); nothing here
     * keeps the two in step.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<FlowItem> getFlowItem() {
        return flowItem;
    }

    public void setFlowItem(List<FlowItem> flowItem) {
        this.flowItem = flowItem;
    }

    public void add(FlowItem flowItem) {
        this.flowItem.add(flowItem);
    }

    public FlowItem get(int index) {
        if (flowItem == null) {
            return null;
        }
        return flowItem.get(index);
    }

    public int size() {
        return flowItem.size();
    }
}
