/*
 * Wraps a list of AssignUser entries as the assignUserList XML root and reports the
 * TASK_ASSIGNUSER_LIST type code; the list starts empty, so add, get and size work on a new
 * instance.
 */
package melletec.jwfm.services;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "assignUserList")
public class AssignUserList implements IFlowObject {

    @Override
    public byte getObjectType() {
        return FlowObjectTypes.TASK_ASSIGNUSER_LIST;
    }

    private List<AssignUser> assignUser = new ArrayList<AssignUser>();
    private static final long serialVersionUID = 1L;

    public List<AssignUser> getAssignUser() {
        return assignUser;
    }

    public void setAssignUser(List<AssignUser> assignUser) {
        this.assignUser = assignUser;
    }

    public void add(AssignUser assignUser) {
        this.assignUser.add(assignUser);
    }

    /**
     * Returns null only if setAssignUser stored null; otherwise List.get throws for an index
     * outside 0..size()-1.
     */
    public AssignUser get(int index) {
        if (assignUser == null) {
            return null;
        }
        return assignUser.get(index);
    }

    public int size() {
        return assignUser.size();
    }
}
