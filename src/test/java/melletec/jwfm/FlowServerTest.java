/*
 * Drives FlowServer through FlowService on the sequence engine: refused commands and unparseable
 * messages, creating flows by process id or by type, the pause, resume and forced end of a flow,
 * changing a flow's object, and the state listeners. The listeners are registered once in start
 * and append to the shared events list for every test's actions, so the listener test clears the
 * list right before the steps it checks.
 */
package melletec.jwfm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import melletec.jwfm.command.FmsAck;
import melletec.jwfm.services.FlowAction;
import melletec.jwfm.services.FlowNew;
import melletec.jwfm.services.FlowUpdate;
import melletec.jwfm.workflow.SequenceWorkflow;
import melletec.jwfm.workflow.Workflow;
import melletec.net.HttpRequestProxy;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * FlowServer：命令的应答、流程的创建、启动、暂停、恢复、结束、修改，以及状态监听
 */
public class FlowServerTest extends FlowServerTestBase {
	private static Workflow				workflow;
	private static List<String>			events	= new ArrayList<String>();

	@BeforeAll
	static void start() throws Exception {
		workflow = startServer(SequenceWorkflow.class);
		workflow.setTaskStateListener(new ITaskStateListener() {
			@Override
			public void onTaskStateChanged(FlowTask task) {
				events.add("task " + task.getTaskId() + " " + task.getTaskState());
			}
		});
		workflow.setProcStateListener(new IProcStateListener() {
			@Override
			public void onProcStateChanged(FlowInstance instance) {
				events.add("flow " + instance.getFlowInstanceId() + " " + instance.getFlowState());
			}
		});
	}

	@Test
	void refusedCommandComesBackAsNonZeroAck() throws Exception {
		String flowId = newFlow(1, "server");
		// Right after creation 102 is still in state 0, so committing it is refused, and the
		// message names that state.
		Exception refused = assertThrows(Exception.class, () -> commit(flowId, 102));
		assertEquals("当前任务状态0无法提交", refused.getMessage());

		// Posts a raw message straight to the server's port as registered in NET_SERVER; the
		// stateCode x does not parse, so the server answers with an ack of -1 and the parse-error
		// text.
		String reply = HttpRequestProxy.send("http://127.0.0.1:" + scalar("SELECT HOST_PORT FROM NET_SERVER"), "<fms version=\"2.0\"><fmsAck><stateCode>x</stateCode></fmsAck></fms>");
		FmsAck ack = (FmsAck) FlowObjectFactory.createFmsFormat().unmarshal(reply);
		assertEquals(-1, ack.getStateCode());
		assertEquals("格式不正确，解析报文出错！", ack.getStateDesc());
	}

	@Test
	void createFlowByIdOrTypeOnceForAnObject() throws Exception {
		FlowNew byType = new FlowNew();
		byType.setProcessType(100);
		byType.setObjId("create");
		byType.setCreateUser("alice");
		// Given only type 100 and no autoStart, the flow is created on process 1 and left pending
		// along with its first task.
		String flowId = flowService.createFlow(byType);
		assertEquals(1, scalar("SELECT PROC_ID FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", flowId));
		assertEquals(FlowInstanceStatus.PENDING, scalar("SELECT PROC_STATE FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", flowId));
		assertEquals(TaskStatus.PENDING, stateOf(flowId, 101));

		// The object already has a flow, even one never started, so a second flow for it is
		// refused.
		Exception refused = assertThrows(Exception.class, () -> newFlow(1, "create"));
		assertTrue(refused.getMessage().startsWith("对象在流程中已存在"));

		String started = newFlow(2, "create-2");
		assertEquals(FlowInstanceStatus.RUNNING, scalar("SELECT PROC_STATE FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", started));
		assertEquals(TaskStatus.WAITING, stateOf(started, 201));
	}

	@Test
	void startPauseResumeAndFinishFlow() throws Exception {
		FlowNew flowNew = new FlowNew();
		flowNew.setProcessId(1);
		flowNew.setObjId("action");
		flowNew.setCreateUser("alice");
		String flowId = flowService.createFlow(flowNew);
		flowService.startFlow(flowId);
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 101));

		FlowAction pause = new FlowAction();
		pause.setFlowInstanceId(flowId);
		pause.setActionType(FlowActionTypes.PAUSE);
		flowService.flowAction(pause);
		assertEquals(FlowInstanceStatus.PAUSE, scalar("SELECT PROC_STATE FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", flowId));
		assertEquals(TaskStatus.PAUSE, stateOf(flowId, 101));

		FlowAction resume = new FlowAction();
		resume.setFlowInstanceId(flowId);
		// Resuming uses the START action, which puts the flow back to running and its paused task
		// back to waiting.
		resume.setActionType(FlowActionTypes.START);
		flowService.flowAction(resume);
		assertEquals(FlowInstanceStatus.RUNNING, scalar("SELECT PROC_STATE FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", flowId));
		assertEquals(TaskStatus.WAITING, stateOf(flowId, 101));

		flowService.finishFlow(flowId, "alice", "Alice", "撤销");
		// Finishing removes the flow from WFM_PROCEXEC and logs both the flow and its open task as
		// force-ended.
		assertNull(scalar("SELECT 1 FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s", flowId));
		assertEquals(FlowInstanceStatus.FORCEEND, scalar("SELECT PROC_STATE FROM WFM_PROCLOG WHERE PROCEXEC_ID=%s", flowId));
		assertEquals(TaskStatus.FORCEEND, scalar("SELECT TASK_STATE FROM WFM_TASKLOG WHERE PROCEXEC_ID=%s AND PROCACT_ID=101", flowId));
	}

	@Test
	void finishingAPausedFlowEndsItsTasksWithTheReason() throws Exception {
		String flowId = newFlow(1, "action-stop");
		FlowAction pause = new FlowAction();
		pause.setFlowInstanceId(flowId);
		pause.setActionType(FlowActionTypes.PAUSE);
		flowService.flowAction(pause);
		flowService.finishFlow(flowId, "alice", "Alice", "作废");
		assertEquals(TaskStatus.FORCEEND, scalar("SELECT TASK_STATE FROM WFM_TASKLOG WHERE PROCEXEC_ID=%s AND PROCACT_ID=101", flowId));
		// The reason given to finishFlow is stored as the ended task's description.
		assertEquals("作废", scalar("SELECT TASK_DESC FROM WFM_TASKLOG WHERE PROCEXEC_ID=%s AND PROCACT_ID=101", flowId));
	}

	@Test
	void updateFlowObject() throws Exception {
		String flowId = newFlow(1, "update");
		FlowUpdate flowUpdate = new FlowUpdate();
		flowUpdate.setFlowInstanceId(flowId);
		flowUpdate.setObjId("update-new");
		flowUpdate.setObjName("新名称");
		flowService.updateFlow(flowUpdate);
		assertEquals("新名称", scalar("SELECT OBJ_NAME FROM WFM_PROCEXEC WHERE PROCEXEC_ID=%s AND OBJ_ID='update-new'", flowId));
		// Changing the object id also rewrites it on all three task rows of the flow.
		assertEquals(3L, scalar("SELECT COUNT(*) FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s AND OBJ_ID='update-new'", flowId));
	}

	@Test
	void listenersHearTheStateChangesOfACommit() throws Exception {
		String flowId = newFlow(1, "listener");
		String first = taskOf(flowId, 101);
		String second = taskOf(flowId, 102);
		events.clear();
		commit(flowId, 101);
		// One commit reports the committed task's state 3 twice, then the next task becoming
		// waiting (1).
		assertEquals(List.of("task " + first + " 3", "task " + first + " 3", "task " + second + " 1"), events);

		commit(flowId, 102);
		// Cleared after committing 102 so that only the events of the final commit remain; the
		// flow's own change is reported last.
		events.clear();
		commit(flowId, 103);
		assertEquals("flow " + flowId + " 10", events.get(events.size() - 1));
	}
}
