package melletec.jwfm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import melletec.jwfm.services.FlowVariable;
import melletec.jwfm.services.FlowVariableList;
import melletec.jwfm.services.TaskAction;
import melletec.jwfm.workflow.SequenceWorkflow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 任务的提交、退回、暂停、恢复、复位、出错，容器节点的流转，流程变量与节点事件
 */
public class TaskFlowTest extends FlowServerTestBase {

	@BeforeAll
	static void start() throws Exception {
		startServer(SequenceWorkflow.class);
	}

	@Test
	void commitThroughSequenceArchivesTheFlow() throws Exception {
		String flowId = newFlow(1, "J5");
		commit(flowId, 101);
		assertEquals(TaskStatus.FINISHED, stateOf(flowId, 101));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 102));
		commit(flowId, 102);
		commit(flowId, 103);

		assertNull(scalar("SELECT 1 FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", flowId));
		assertNull(scalar("SELECT 1 FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s", flowId));
		assertEquals(FlowInstanceStatus.FINISHED, scalar("SELECT PROC_STATE FROM WFM_PROCLOG WHERE PROCEXEC_ID=%s", flowId));
		assertEquals(3L, scalar("SELECT COUNT(*) FROM WFM_TASKLOG WHERE PROCEXEC_ID=%s AND TASK_STATE=3", flowId));
		assertEquals(3L, scalar("SELECT COUNT(*) FROM WFM_TASKOVER WHERE PROCEXEC_ID=%s AND OVER_STATE=3 AND EXECUTE_USERID='bob'", flowId));
	}

	@Test
	void ifElseTakesTheBranchItsConditionChooses() throws Exception {
		String longLeave = newFlow(3, "J5-if-1");
		commit(longLeave, 301);
		assertEquals(TaskStatus.WAITING, stateOf(longLeave, 303));
		assertEquals(TaskStatus.PENDING, stateOf(longLeave, 304));
		commit(longLeave, 303);
		assertEquals(TaskStatus.FINISHED, stateOf(longLeave, 302));
		assertEquals(TaskStatus.WAITING, stateOf(longLeave, 305));

		String shortLeave = newFlow(3, "J5-if-2");
		setVariable(shortLeave, "@days", "2");
		commit(shortLeave, 301);
		assertEquals(TaskStatus.PENDING, stateOf(shortLeave, 303));
		assertEquals(TaskStatus.WAITING, stateOf(shortLeave, 304));
	}

	@Test
	void parallelMovesOnWhenAllChildrenAreDone() throws Exception {
		String flowId = newFlow(4, "J5-par");
		commit(flowId, 401);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 403));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 404));
		commit(flowId, 403);
		assertEquals(TaskStatus.PENDING, stateOf(flowId, 405));
		commit(flowId, 404);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 405));
	}

	@Test
	void listenMovesOnWhenOneIsDoneAndPausesTheOthers() throws Exception {
		String flowId = newFlow(5, "J5-listen");
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 502));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 503));
		commit(flowId, 503);
		assertEquals(TaskStatus.PAUSE, stateOf(flowId, 502));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 504));
	}

	@Test
	void whileRepeatsItsBodyUntilTheConditionFails() throws Exception {
		String flowId = newFlow(6, "J5-while");
		commit(flowId, 603);
		commit(flowId, 604);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 603));
		assertEquals(TaskStatus.PENDING, stateOf(flowId, 605));
		commit(flowId, 603);
		commit(flowId, 604);
		assertEquals(TaskStatus.FINISHED, stateOf(flowId, 601));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 605));
		assertEquals("2.0", flowService.getFlowVariable(flowId, "@count").getValue());
	}

	@Test
	void cssCommitPassesOnToTheNextTaskOfTheSameUser() throws Exception {
		String flowId = newFlow(1, "J5-css");
		flowService.cssCommitTask(taskOf(flowId, 101), null, "carol", "Carol", "同意");
		assertEquals(TaskStatus.FINISHED, stateOf(flowId, 102));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 103));

		String other = newFlow(1, "J5-css-2");
		flowService.cssCommitTask(taskOf(other, 101), null, "alice", "Alice", "同意");
		assertEquals(TaskStatus.WAITING, stateOf(other, 102));
	}

	@Test
	void pushbackReturnsThePreviousManualTask() throws Exception {
		String flowId = newFlow(1, "J6");
		Exception refused = assertThrows(Exception.class, () -> flowService.pushbackTask(taskOf(flowId, 101), null, "alice", "Alice", "退回"));
		assertEquals("只能打回到人工节点", refused.getMessage());

		commit(flowId, 101);
		flowService.pushbackTask(taskOf(flowId, 102), null, "bob", "Bob", "资料不全");
		assertEquals(TaskStatus.RETURNED, stateOf(flowId, 101));
		assertEquals(TaskStatus.PUSHBACK, stateOf(flowId, 102));
		assertEquals(1, scalar("SELECT BACK_TIMES FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s AND PROCACT_ID=102", flowId));
		commit(flowId, 101);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 102));
	}

	@Test
	void pauseResumeErrorAndResetATask() throws Exception {
		String flowId = newFlow(1, "J7");
		taskAction(flowId, TaskActionTypes.PAUSE);
		assertEquals(TaskStatus.PAUSE, stateOf(flowId, 101));
		taskAction(flowId, TaskActionTypes.RESUME);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 101));
		taskAction(flowId, TaskActionTypes.ERROR);
		assertEquals(TaskStatus.ERROR, stateOf(flowId, 101));
		assertThrows(Exception.class, () -> taskAction(flowId, TaskActionTypes.PAUSE));
		taskAction(flowId, TaskActionTypes.RESET);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 101));
	}

	@Test
	void flowVariablesAndTheOnFinishedEvent() throws Exception {
		String flowId = newFlow(1, "J8");
		assertEquals("0", flowService.getFlowVariable(flowId).get(0).getValue());
		setVariable(flowId, "@count", "5");
		assertEquals("5", flowService.getFlowVariable(flowId, "@count").getValue());
		commit(flowId, 101);
		assertEquals("6.0", flowService.getFlowVariable(flowId, "@count").getValue());
	}

	private static void setVariable(String flowId, String name, String value) throws Exception {
		FlowVariable variable = new FlowVariable();
		variable.setName(name);
		variable.setValue(value);
		FlowVariableList variables = new FlowVariableList();
		variables.add(variable);
		flowService.setFlowVariable(flowId, variables);
	}

	private static void taskAction(String flowId, int actionType) throws Exception {
		TaskAction taskAction = new TaskAction();
		taskAction.setTaskId(taskOf(flowId, 101));
		taskAction.setActionType(actionType);
		taskAction.setActionUser("Alice");
		taskAction.setActionUserId("alice");
		flowService.taskAction(taskAction);
	}
}
