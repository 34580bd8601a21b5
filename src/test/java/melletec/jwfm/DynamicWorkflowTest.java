/*
 * Exercises the DynamicWorkflow engine on process 8, where task 804 joins the branches through 802
 * and 803. A join stays pending until every predecessor is done, and a task finished by an action
 * counts as done just like a committed one. A task inserted at run time waits for the tasks it is
 * linked after and can be claimed by one user only. All tests share the engine and database from
 * start and use distinct object ids, so each gets its own flow.
 */
package melletec.jwfm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import melletec.jwfm.workflow.DynamicWorkflow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 动态流程：按实例的连线流转，汇合等待全部前置任务；插入任务、领取任务
 */
public class DynamicWorkflowTest extends FlowServerTestBase {
	/**
	 * Held as the concrete engine so the tests can call insertDynamicTask and receiveTask on it.
	 */
	private static DynamicWorkflow	workflow;

	@BeforeAll
	static void start() throws Exception {
		workflow = (DynamicWorkflow) startServer(DynamicWorkflow.class);
	}

	@Test
	void joinWaitsForAllItsPredecessorsAndTheFlowEndsArchived() throws Exception {
		String flowId = newFlow(8, "dynamic");
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 801));
		assertEquals(TaskStatus.PENDING, stateOf(flowId, 802));
		commit(flowId, 801);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 802));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 803));
		commit(flowId, 802);
		// 804 is still pending after 802 alone is committed; it becomes waiting only once 803 is
		// committed too.
		assertEquals(TaskStatus.PENDING, stateOf(flowId, 804));
		commit(flowId, 803);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 804));
		commit(flowId, 804);
		assertEquals(FlowInstanceStatus.FINISHED, scalar("SELECT PROC_STATE FROM WFM_PROCLOG WHERE PROCEXEC_ID=%s", flowId));
		assertEquals("<varList></varList>", scalar("SELECT VAR_LIST FROM WFM_PROCLOG WHERE PROCEXEC_ID=%s", flowId));
		// When the last task ends the flow is archived: its log row is finished with an empty
		// variable list, and no execution rows remain.
		assertEquals(0L, scalar("SELECT COUNT(*) FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s", flowId));
	}

	@Test
	void finishedTasksCountAsDone() throws Exception {
		String flowId = newFlow(8, "dynamic-finish");
		commit(flowId, 801);
		taskAction(taskOf(flowId, 802), TaskActionTypes.FINISH);
		// The inserted task's only predecessor, 802, was finished rather than committed, yet the
		// inserted task starts out waiting.
		String inserted = workflow.insertDynamicTask("2", flowId, "dynamic-finish", "alice", null, Arrays.asList(taskOf(flowId, 802)));
		assertEquals(TaskStatus.WAITING, scalar("SELECT TASK_STATE FROM WFM_TASKEXEC WHERE TASK_ID=%s", inserted));

		commit(flowId, 803);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 804));
		taskAction(inserted, TaskActionTypes.FINISH);
		taskAction(taskOf(flowId, 804), TaskActionTypes.FINISH);
		assertEquals(FlowInstanceStatus.FINISHED, scalar("SELECT PROC_STATE FROM WFM_PROCLOG WHERE PROCEXEC_ID=%s", flowId));
	}

	@Test
	void insertedTaskIsClaimedOnceAndCommitted() throws Exception {
		String flowId = newFlow(8, "dynamic-insert");
		TaskAssign bob = new TaskAssign();
		bob.setUserId("bob");
		bob.setUserName("Bob");
		String taskId = workflow.insertDynamicTask("2", flowId, "dynamic-insert", "alice", Arrays.asList(bob), Arrays.asList(taskOf(flowId, 801)));
		assertEquals(TaskStatus.PENDING, scalar("SELECT TASK_STATE FROM WFM_TASKEXEC WHERE TASK_ID=%s", taskId));

		commit(flowId, 801);
		// Committing 801, its predecessor, moves the inserted task from pending to waiting.
		assertEquals(TaskStatus.WAITING, scalar("SELECT TASK_STATE FROM WFM_TASKEXEC WHERE TASK_ID=%s", taskId));
		workflow.receiveTask(taskId, "bob", "Bob");
		// A second claim is refused, and the first claimer stays the executor.
		Exception refused = assertThrows(Exception.class, () -> workflow.receiveTask(taskId, "carol", "Carol"));
		assertEquals("该任务已经被人领取!", refused.getMessage());
		assertEquals("bob", scalar("SELECT EXECUTE_USERID FROM WFM_TASKEXEC WHERE TASK_ID=%s", taskId));

		flowService.commitTask(taskId, null, "bob", "Bob", "完成");
		assertEquals(TaskStatus.FINISHED, scalar("SELECT TASK_STATE FROM WFM_TASKEXEC WHERE TASK_ID=%s", taskId));
	}
}
