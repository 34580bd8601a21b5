/*
 * Drives sequence-workflow flows through commits, pushbacks and task actions, then checks each
 * task's state, the flow variables, and the live and log tables. The if-else, parallel, listen and
 * while containers are each tested on a process of their own. One test points node events at local
 * HTTP and SOAP peers through flow variables. The last test calls the Workflow returned by
 * startServer directly, as for an automatic task run elsewhere.
 */
package melletec.jwfm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melletec.jwfm.workflow.SequenceWorkflow;
import melletec.jwfm.workflow.Workflow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * 任务的提交、退回、暂停、恢复、复位、出错，容器节点的流转，流程变量与节点事件，自动任务的记录
 */
public class TaskFlowTest extends FlowServerTestBase {
	/**
	 * Set once in start and used only by automaticTaskBookkeeping.
	 */
	private static Workflow	workflow;

	@BeforeAll
	static void start() throws Exception {
		workflow = startServer(SequenceWorkflow.class);
	}

	@Test
	void commitThroughSequenceArchivesTheFlow() throws Exception {
		String flowId = newFlow(1, "commit");
		commit(flowId, 101);
		assertEquals(TaskStatus.FINISHED, stateOf(flowId, 101));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 102));
		commit(flowId, 102);
		commit(flowId, 103);

		// After the last commit the flow and its tasks leave the live tables, so no row is found
		// there, and the flow is read from the log tables instead.
		assertNull(scalar("SELECT 1 FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", flowId));
		assertNull(scalar("SELECT 1 FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s", flowId));
		assertEquals(FlowInstanceStatus.FINISHED, scalar("SELECT PROC_STATE FROM WFM_PROCLOG WHERE PROCEXEC_ID=%s", flowId));
		// @count starts at 0, so the archived 1.0 means this run raised it once.
		assertEquals("<variables><variable name=\"@count\" value=\"1.0\"/></variables>", scalar("SELECT VAR_LIST FROM WFM_PROCLOG WHERE PROCEXEC_ID=%s", flowId));
		assertEquals(3L, scalar("SELECT COUNT(*) FROM WFM_TASKLOG WHERE PROCEXEC_ID=%s AND TASK_STATE=3", flowId));
		// The three WFM_TASKOVER rows all record bob as the executing user.
		assertEquals(3L, scalar("SELECT COUNT(*) FROM WFM_TASKOVER WHERE PROCEXEC_ID=%s AND OVER_STATE=3 AND EXECUTE_USERID='bob'", flowId));
	}

	@Test
	void ifElseTakesTheBranchItsConditionChooses() throws Exception {
		// With the variables as created, the condition picks 303 and leaves 304 PENDING; finishing
		// the chosen branch finishes container 302 and moves on to 305.
		String longLeave = newFlow(3, "commit-if-1");
		commit(longLeave, 301);
		assertEquals(TaskStatus.WAITING, stateOf(longLeave, 303));
		assertEquals(TaskStatus.PENDING, stateOf(longLeave, 304));
		commit(longLeave, 303);
		assertEquals(TaskStatus.FINISHED, stateOf(longLeave, 302));
		assertEquals(TaskStatus.WAITING, stateOf(longLeave, 305));

		String shortLeave = newFlow(3, "commit-if-2");
		// Setting @days to 2 before committing 301 flips the condition, so 304 waits and 303 stays
		// PENDING.
		setVariable(shortLeave, "@days", "2");
		commit(shortLeave, 301);
		assertEquals(TaskStatus.PENDING, stateOf(shortLeave, 303));
		assertEquals(TaskStatus.WAITING, stateOf(shortLeave, 304));
	}

	@Test
	void parallelMovesOnWhenAllChildrenAreDone() throws Exception {
		String flowId = newFlow(4, "commit-par");
		commit(flowId, 401);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 403));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 404));
		assertEquals(TaskStatus.PENDING, stateOf(flowId, 406));
		// The parallel container waits for every child: after 403 alone, 405 is still PENDING, and
		// it becomes WAITING only once 404 is also committed.
		commit(flowId, 403);
		assertEquals(TaskStatus.PENDING, stateOf(flowId, 405));
		commit(flowId, 404);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 405));
	}

	@Test
	void listenMovesOnWhenOneIsDoneAndPausesTheOthers() throws Exception {
		String flowId = newFlow(5, "commit-listen");
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 502));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 503));
		// Under listen both children wait from the start; committing one moves the flow on and
		// pauses the other rather than ending it.
		commit(flowId, 503);
		assertEquals(TaskStatus.PAUSE, stateOf(flowId, 502));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 504));
	}

	@Test
	void whileRepeatsItsBodyUntilTheConditionFails() throws Exception {
		String flowId = newFlow(6, "commit-while");
		// First pass through the body: after 603 and 604 the condition still holds, so 603 waits
		// again and 605 stays PENDING.
		commit(flowId, 603);
		commit(flowId, 604);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 603));
		assertEquals(TaskStatus.PENDING, stateOf(flowId, 605));
		commit(flowId, 603);
		commit(flowId, 604);
		// After the second pass the condition fails, the while node 601 finishes, and @count reads
		// 2.0, matching the two passes.
		assertEquals(TaskStatus.FINISHED, stateOf(flowId, 601));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 605));
		assertEquals("2.0", flowService.getFlowVariable(flowId, "@count").getValue());

		String single = newFlow(20, "commit-while-2");
		// A one-task body reopens the same node: 2002 is WAITING again after its first commit, and
		// the flow leaves the loop only after the second.
		commit(single, 2002);
		assertEquals(TaskStatus.WAITING, stateOf(single, 2002));
		commit(single, 2002);
		assertEquals(TaskStatus.WAITING, stateOf(single, 2003));
	}

	@Test
	void cssCommitPassesOnToTheNextTaskOfTheSameUser() throws Exception {
		String flowId = newFlow(1, "commit-css");
		// The user id passed here is among 102's assignees in TaskAssignTest, so the chain commit
		// also finishes 102 and stops at 103.
		flowService.cssCommitTask(taskOf(flowId, 101), null, "carol", "Carol", "同意");
		assertEquals(TaskStatus.FINISHED, stateOf(flowId, 102));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 103));

		String other = newFlow(1, "commit-css-2");
		// This user is not an assignee of 102, so the chain stops after 101 and 102 waits.
		flowService.cssCommitTask(taskOf(other, 101), null, "alice", "Alice", "同意");
		assertEquals(TaskStatus.WAITING, stateOf(other, 102));

		String last = newFlow(1, "commit-css-3");
		commit(last, 101);
		// Here the chain runs from 102 through 103, the last task, so the whole flow finishes.
		flowService.cssCommitTask(taskOf(last, 102), null, "bob", "Bob", "同意");
		assertEquals(FlowInstanceStatus.FINISHED, scalar("SELECT PROC_STATE FROM WFM_PROCLOG WHERE PROCEXEC_ID=%s", last));
	}

	@Test
	void pushbackReturnsThePreviousManualTask() throws Exception {
		String flowId = newFlow(1, "pushback");
		// The first task has no manual task before it, so the pushback is refused with the message
		// checked below.
		Exception refused = assertThrows(Exception.class, () -> flowService.pushbackTask(taskOf(flowId, 101), null, "alice", "Alice", "退回"));
		assertEquals("只能打回到人工节点", refused.getMessage());

		commit(flowId, 101);
		// Pushing back 102 returns 101, marks 102 as pushed back and counts one return on 102's
		// live row.
		flowService.pushbackTask(taskOf(flowId, 102), null, "bob", "Bob", "资料不全");
		assertEquals(TaskStatus.RETURNED, stateOf(flowId, 101));
		assertEquals(TaskStatus.PUSHBACK, stateOf(flowId, 102));
		assertEquals(1, scalar("SELECT BACK_TIMES FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s AND PROCACT_ID=102", flowId));
		// @count reads 2.0, one more than the 1.0 left by committing 101, so the pushback raised
		// it again.
		assertEquals("2.0", flowService.getFlowVariable(flowId, "@count").getValue());
		commit(flowId, 101);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 102));
	}

	@Test
	void cssPushbackAlsoPushesBackThePreviousTaskOfTheSameUser() throws Exception {
		String flowId = newFlow(1, "pushback-css");
		commit(flowId, 101);
		commit(flowId, 102);
		// The chain pushback from 103 also pushes back 102, which shares the same user among its
		// assignees, and returns 101.
		flowService.cssPushbackTask(taskOf(flowId, 103), null, "carol", "Carol", "重填");
		assertEquals(TaskStatus.RETURNED, stateOf(flowId, 101));
		assertEquals(TaskStatus.PUSHBACK, stateOf(flowId, 102));
		assertEquals(TaskStatus.PUSHBACK, stateOf(flowId, 103));
	}

	@Test
	void pauseResumeErrorResetAndFinishATask() throws Exception {
		String flowId = newFlow(1, "task");
		String taskId = taskOf(flowId, 101);
		// Order matters here: from ERROR a PAUSE is refused, and RESET brings the task back to
		// WAITING before FINISH force-ends it and lets 102 start.
		taskAction(taskId, TaskActionTypes.PAUSE);
		assertEquals(TaskStatus.PAUSE, stateOf(flowId, 101));
		taskAction(taskId, TaskActionTypes.RESUME);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 101));
		taskAction(taskId, TaskActionTypes.ERROR);
		assertEquals(TaskStatus.ERROR, stateOf(flowId, 101));
		assertThrows(Exception.class, () -> taskAction(taskId, TaskActionTypes.PAUSE));
		taskAction(taskId, TaskActionTypes.RESET);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 101));
		taskAction(taskId, TaskActionTypes.FINISH);
		assertEquals(TaskStatus.FORCEEND, stateOf(flowId, 101));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 102));
	}

	@Test
	void flowVariablesAndTheOnFinishedEvent() throws Exception {
		String flowId = newFlow(1, "variable");
		// A fresh flow's first variable reads "0"; the value set below reads back as typed until
		// the commit, after which 5 becomes "6.0".
		assertEquals("0", flowService.getFlowVariable(flowId).get(0).getValue());
		setVariable(flowId, "@count", "5");
		assertEquals("5", flowService.getFlowVariable(flowId, "@count").getValue());
		commit(flowId, 101);
		assertEquals("6.0", flowService.getFlowVariable(flowId, "@count").getValue());
	}

	@Test
	void nodeEventsCallOutsideServices() throws Exception {
		// Each peer answers with the task id found in the request, so the stored answers show
		// which task called; the SOAP peer replies properly only to the echo method.
		HttpServer httpPeer = startPeer(request -> "received " + taskIdOf(request));
		HttpServer soapPeer = startPeer(request -> soapReturn(request.contains("<echo>") ? "echo " + taskIdOf(soapArg(request, 0)) : "?"));
		try {
			String flowId = newFlow(7, "call");
			// The peer URLs go into the flow as variables before 701 is committed, and the answers
			// come back as @answer and @reply.
			setVariable(flowId, "@url", urlOf(httpPeer));
			setVariable(flowId, "@wsurl", urlOf(soapPeer));
			String taskId = taskOf(flowId, 701);
			commit(flowId, 701);
			assertEquals("received " + taskId, flowService.getFlowVariable(flowId, "@answer").getValue());
			assertEquals("echo " + taskId, flowService.getFlowVariable(flowId, "@reply").getValue());
		}
		finally {
			// The peers are stopped in finally, so they stop even when an assertion fails.
			httpPeer.stop(0);
			soapPeer.stop(0);
		}
	}

	@Test
	void automaticTaskBookkeeping() throws Exception {
		String flowId = newFlow(1, "auto");
		String taskId = taskOf(flowId, 101);
		// executeTask marks the task RUNNING and stores the external task id against system id 7.
		workflow.executeTask(taskId, "开始执行", 7, "ext-1");
		assertEquals(TaskStatus.RUNNING, stateOf(flowId, 101));
		assertEquals("ext-1", scalar("SELECT EXT_TASKID FROM WFM_TASKEXEC WHERE TASK_ID=%s AND EXT_SYSID=7", taskId));
		workflow.updateTaskPercent(taskId, 40, "进行中");
		// The database joins the percent and FIELD_1 with ||, so one scalar checks that both the
		// percent and the message were written.
		assertEquals("40 进行中", scalar("SELECT TASK_PERCENT || ' ' || FIELD_1 FROM WFM_TASKEXEC WHERE TASK_ID=%s", taskId));
		workflow.updateTaskStartTime(taskId, "2026-01-02 03:04:05");
		// The start time given as text is read back unchanged through getTaskState.
		assertEquals("2026-01-02 03:04:05", flowService.getTaskState(taskId).getStartTime());

		commit(flowId, 101);
		// Once the task is committed it can no longer be executed, and the refusal names the
		// task's current state.
		Exception refused = assertThrows(Exception.class, () -> workflow.executeTask(taskId, "再次执行", 7, "ext-2"));
		assertEquals("当前任务状态3无法执行", refused.getMessage());
	}

	/**
	 * Returns the text of the first taskId element, or null when the request has none; the
	 * non-greedy group stops at the first closing tag.
	 */
	private static String taskIdOf(String fmsTaskRequest) {
		Matcher matcher = Pattern.compile("<taskId>(.*?)</taskId>").matcher(fmsTaskRequest);
		return matcher.find() ? matcher.group(1) : null;
	}
}
