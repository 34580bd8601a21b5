/*
 * Wraps a list of TaskItem rows together with a separate totalCount as a JAXB root element. add,
 * get and size work on the backing list, which starts out as an empty ArrayList. getObjectType
 * tags the object with the TASK_LIST constant.
 */
package melletec.jwfm.services;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "taskList")
public class TaskList implements IFlowObject {

    private static final long serialVersionUID = 1L;

    @Override
    public byte getObjectType() {
        return FlowObjectTypes.TASK_LIST;
    }

    private List<TaskItem> taskItem = new ArrayList<TaskItem>();

    /**
     * 任务总数
     */
    private int totalCount;

    /**
     * totalCount is set only through its setter and is never updated by add, so it can differ from
     * size().
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<TaskItem> getTaskItem() {
        return taskItem;
    }

    /**
     * Stores the given reference as it is, with no copy; passing null makes add and size throw
     * NullPointerException.
     */
    public void setTaskItem(List<TaskItem> taskItem) {
        this.taskItem = taskItem;
    }

    public void add(TaskItem taskItem) {
        this.taskItem.add(taskItem);
    }

    /**
     * The null check covers only a list that was replaced with null. An index outside 0..size()-1
     * still throws IndexOutOfBoundsException.
     */
    public TaskItem get(int index) {
        if (taskItem == null) {
            return null;
        }
        return taskItem.get(index);
    }

    /**
     * Counts only the items held in the list, with no null guard, unlike get.
     */
    public int size() {
        return taskItem.size();
    }
}
