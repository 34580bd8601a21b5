/*
 * Runs flows on a server started once with the state workflow, where a node's task appears only
 * when the flow reaches it. After each commit it checks task states and database rows. It covers a
 * plain sequence, a parallel node whose first finished branch ends the others, transition rules
 * driven by a flow variable, and a node start event.
 */
package melletec.jwfm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import melletec.jwfm.workflow.StateWorkflow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 状态流程：任务随流程前进逐个创建
 */
public class StateWorkflowTest extends FlowServerTestBase {

	/**
	 * JUnit calls this once before all tests, so they share one server and database, and each test
	 * makes its own flows with a distinct second argument to newFlow.
	 */
	@BeforeAll
	static void start() throws Exception {
		startServer(StateWorkflow.class);
	}

	@Test
	void tasksAreCreatedAsTheFlowMoves() throws Exception {
		String flowId = newFlow(1, "state");
		// The flow is RUNNING right after creation, yet only 101 has a task; 102 stays absent
		// until 101 is committed.
		assertEquals(FlowInstanceStatus.RUNNING, scalar("SELECT PROC_STATE FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", flowId));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 101));
		assertNull(taskOf(flowId, 102));
		// Task 101 has two assignment rows, matching the two assignees TaskAssignTest expects for
		// that node.
		assertEquals(2L, scalar("SELECT COUNT(*) FROM WFM_TASKASSIGN WHERE TASK_ID=%s", taskOf(flowId, 101)));

		commit(flowId, 101);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 102));
		assertNull(taskOf(flowId, 103));
		commit(flowId, 102);
		commit(flowId, 103);
		assertEquals(FlowInstanceStatus.FINISHED, scalar("SELECT PROC_STATE FROM WFM_PROCLOG WHERE PROCEXEC_ID=%s", flowId));
		// All three tasks end up in WFM_TASKLOG with TASK_STATE 3.
		assertEquals(3L, scalar("SELECT COUNT(*) FROM WFM_TASKLOG WHERE PROCEXEC_ID=%s AND TASK_STATE=3", flowId));
	}

	@Test
	void parallelNodeCreatesItsBranchesAndTheFirstDoneBranchMovesOn() throws Exception {
		String flowId = newFlow(21, "state-par");
		// Committing 2101 opens the parallel node: each branch with a holding rule gets its first
		// task, while 2107 and 2109 have no task yet.
		commit(flowId, 2101);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 2102));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 2104));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 2106));
		assertNull(taskOf(flowId, 2107));
		// 丙组的连线规则@cost>5000不成立，组内没有任务
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 2108));
		assertNull(taskOf(flowId, 2109));

		// The first branch to finish wins: its commit force-ends the still-waiting 2102 and 2106
		// and creates 2107, whose commit alone finishes the flow.
		commit(flowId, 2104);
		assertEquals(TaskStatus.FORCEEND, stateOf(flowId, 2102));
		assertEquals(TaskStatus.FORCEEND, stateOf(flowId, 2106));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 2107));
		commit(flowId, 2107);
		assertEquals(FlowInstanceStatus.FINISHED, scalar("SELECT PROC_STATE FROM WFM_PROCLOG WHERE PROCEXEC_ID=%s", flowId));
	}

	@Test
	void transitionRulesChooseTheNextNode() throws Exception {
		String longLeave = newFlow(23, "state-rule");
		// With the variables as created, the rule sends 2301 on to 2302, and no task is made for
		// 2303.
		commit(longLeave, 2301);
		assertEquals(TaskStatus.WAITING, stateOf(longLeave, 2302));
		assertNull(taskOf(longLeave, 2303));

		String shortLeave = newFlow(23, "state-default");
		// Setting @days to 2 before the commit makes the other rule hold, so 2303 is created
		// instead of 2302.
		setVariable(shortLeave, "@days", "2");
		commit(shortLeave, 2301);
		assertEquals(TaskStatus.WAITING, stateOf(shortLeave, 2303));
		assertNull(taskOf(shortLeave, 2302));
	}

	@Test
	void startEventRunsWhenTheTaskIsCreated() throws Exception {
		String flowId = newFlow(22, "state-event");
		// Committing 2201 creates the next task, and its start event leaves @opened at "1.0".
		commit(flowId, 2201);
		assertEquals("1.0", flowService.getFlowVariable(flowId, "@opened").getValue());
	}
}
