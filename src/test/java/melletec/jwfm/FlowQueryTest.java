/*
 * Builds four flows once in start and then only reads them back through FlowService; since no test
 * changes the data, every expected count holds in any test order. flowActIds and taskFlowActIds
 * keep the order returned, while userIds and figures sort by key so that row order cannot affect a
 * comparison.
 */
package melletec.jwfm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import melletec.jwfm.services.FlowActivity;
import melletec.jwfm.services.FlowInfo;
import melletec.jwfm.services.FlowList;
import melletec.jwfm.services.FlowRecord;
import melletec.jwfm.services.FlowSearch;
import melletec.jwfm.services.ProcessInfo;
import melletec.jwfm.services.ProcessList;
import melletec.jwfm.services.ReportItem;
import melletec.jwfm.services.ReportResult;
import melletec.jwfm.services.TaskInfo;
import melletec.jwfm.services.TaskItem;
import melletec.jwfm.services.TaskList;
import melletec.jwfm.services.TaskSearch;
import melletec.jwfm.workflow.SequenceWorkflow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 读取流程定义、流程、任务与四个报表。数据：
 * flowA（alice，Q-1）填写已由bob提交，审核等待；flowB（bob，Q-2）填写由alice提交，审核由carol退回；
 * flowC（alice，Q-3）三个任务都由bob提交，已归档；flowD（bob，Q-4，条件流程）第一个任务等待。
 */
public class FlowQueryTest extends FlowServerTestBase {
	private static String	flowA, flowB, flowC, flowD, archivedTask;

	@BeforeAll
	static void start() throws Exception {
		startServer(SequenceWorkflow.class);
		flowA = newFlow(1, "Q-1");
		commit(flowA, 101);
		flowB = newFlow(1, "Q-2", "bob");
		flowService.commitTask(taskOf(flowB, 101), null, "alice", "Alice", "填好了");
		flowService.pushbackTask(taskOf(flowB, 102), null, "carol", "Carol", "资料不全");
		flowC = newFlow(1, "Q-3");
		// Read before the commits, because once flowC is archived its tasks are no longer in
		// WFM_TASKEXEC for taskOf to find.
		archivedTask = taskOf(flowC, 103);
		commit(flowC, 101);
		commit(flowC, 102);
		commit(flowC, 103);
		flowD = newFlow(3, "Q-4", "bob");
	}

	@Test
	void processListAndDefinition() throws Exception {
		ProcessList processList = flowService.getProcessList(100);
		// Two processes are listed for type 100, and of these only process 1 is flagged as
		// default.
		assertEquals(2, processList.size());
		for (int i = 0; i < processList.size(); i++) {
			assertEquals(processList.get(i).getProcessId() == 1 ? 1 : 0, processList.get(i).getDefault());
		}

		ProcessInfo ifElse = flowService.getProcess(3);
		assertEquals("条件", ifElse.getProcessName());
		assertEquals(300, ifElse.getProcessType());
		// Activities nest: the top level lists 301, 302 and 305, and the IFELSE node 302 holds its
		// branch activities 303 and 304 together with its condition on @days.
		assertEquals("[301, 302, 305]", flowActIds(ifElse.getFlowActivities()));
		FlowActivity decision = ifElse.getFlowActivities().get(1);
		assertEquals(FlowNodeTypes.IFELSE, decision.getActType());
		assertEquals("<condition>@days>3</condition>", decision.getParameter());
		assertEquals("[303, 304]", flowActIds(decision.getFlowActivities()));

		FlowActivity review = flowService.getProcess(1).getFlowActivities().get(1);
		// The review step of process 1 uses assign type 3 with object id 1; the same rule shows on
		// its waiting task in taskInfoStateAndNeighbours.
		assertEquals(3, review.getAssignRule().getAssignType());
		assertEquals("1", review.getAssignRule().getAssignObjId());
		assertEquals(2, ifElse.getVariables().size());
	}

	@Test
	void flowInfoAndRecord() throws Exception {
		FlowInfo running = flowService.getFlowInfo(flowA);
		assertEquals("Q-1", running.getObjId());
		assertEquals("请假", running.getFlowName());
		assertEquals(FlowInstanceStatus.RUNNING, running.getFlowState());
		assertEquals("@count", running.getVariables().get(0).getName());
		assertEquals("[101, 102, 103]", flowActIds(running.getFlowActivities()));
		assertEquals(TaskStatus.WAITING, running.getFlowActivities().get(1).getTaskState());
		assertEquals(taskOf(flowA, 102), running.getFlowActivities().get(1).getTaskId());

		FlowInfo archived = flowService.getFlowInfo(flowC);
		assertEquals(FlowInstanceStatus.FINISHED, archived.getFlowState());
		assertEquals(0, archived.getFlowActivities().size());

		FlowRecord record = flowService.getFlowRecord(flowB);
		assertEquals("bob", record.getStartUser());
		assertEquals(2, record.getRecordItem().size());
		// Keyed by activity name in a TreeMap so the check does not depend on the order of the two
		// records. Each value reads user, old state, new state and description: alice's commit
		// goes 1->3 and carol's push-back 1->4.
		Map<String, String> records = new TreeMap<String, String>();
		for (int i = 0; i < 2; i++) {
			records.put(record.get(i).getActName(), record.get(i).getExecuteUserId() + " " + record.get(i).getOldState() + "->"
					+ record.get(i).getTaskState() + " " + record.get(i).getActionDesc());
		}
		assertEquals("{填写=alice 1->3 填好了, 审核=carol 1->4 资料不全}", records.toString());
	}

	@Test
	void extendInfoOfARunningAndAnArchivedFlow() throws Exception {
		assertEquals("budget=Q-1", flowService.getFlowInfo(flowA).getExtendInfo());
		assertEquals("budget=Q-3", flowService.getFlowInfo(flowC).getExtendInfo());
		assertEquals("budget=Q-1", searchFlow("flowInstanceId", flowA).get(0).getExtendInfo());
	}

	@Test
	void backCountInTheActivityListAsInTheTaskInfo() throws Exception {
		assertEquals(1, flowService.getTaskInfo(taskOf(flowB, 102)).getBackTimes());
		// Carol's single push-back of 102 in flowB counts once, both in the task info and in the
		// flow's activity list.
		assertEquals(1, flowService.getFlowInfo(flowB).getFlowActivities().get(1).getBackTimes());
	}

	@Test
	void searchFlowByFiltersAndPages() throws Exception {
		// A comma list matches any of its values, and searches cover only live flows: flowC is
		// archived, so objName Q- finds three of the four.
		assertEquals(2, searchFlow("objId", "Q-1,Q-2").size());
		assertEquals(3, searchFlow("objName", "Q-").size());
		// User filters match regardless of case and, for the name, on a part of it: BO finds bob's
		// flows B and D.
		assertEquals(2, searchFlow("createUser", "BO").size());
		assertEquals(flowB, searchFlow("createUserId", "BOB").get(0).getFlowInstanceId());
		assertEquals(2, searchFlow("flowType", "100").size());
		assertEquals(3, searchFlow("flowType", "100,300").size());
		assertEquals(3, searchFlow("flowState", "2").size());
		assertEquals(FlowInstanceStatus.RUNNING, searchFlow("flowInstanceId", flowA).get(0).getFlowState());

		FlowSearch page = new FlowSearch();
		page.setPageSize(2);
		// Pages count from 1: with three live flows and two per page, page 2 holds the one left
		// over, while totalCount still reports all three.
		page.setCurrentPage(2);
		FlowList secondPage = flowService.searchFlow(page);
		assertEquals(3, secondPage.getTotalCount());
		assertEquals(1, secondPage.size());
		page.setCurrentPage(1);
		assertEquals(2, flowService.searchFlow(page).size());
	}

	@Test
	void searchTaskAndToDoLists() throws Exception {
		TaskSearch byFlow = new TaskSearch();
		byFlow.setFlowInstanceId(flowA);
		byFlow.setTaskState("1");
		// Filtering flowA by state 1 leaves only 102, the task waiting after bob's commit of 101.
		assertEquals("[102]", taskFlowActIds(flowService.searchTask(byFlow)));

		assertEquals("[102]", taskFlowActIds(toDo("bob", 0)));
		assertEquals(flowA, toDo("bob", 0).get(0).getFlowInstanceId());
		assertEquals("[]", taskFlowActIds(toDo("alice", 0)));
		assertEquals("[101]", taskFlowActIds(toDo("alice", 1)));

		TaskSearch open = new TaskSearch();
		open.setTaskState("1,5");
		// States 1 and 5 together give three open tasks across the live flows; a creation window
		// that closed long before the run excludes them all.
		assertEquals(3, flowService.searchTask(open).size());
		open.setMinCreateTime("2000-01-01 00:00:00");
		open.setMaxCreateTime("2000-12-31 00:00:00");
		assertEquals(0, flowService.searchTask(open).size());
		open.setMaxCreateTime(null);
		open.setPageSize(2);
		open.setCurrentPage(2);
		TaskList page = flowService.searchTask(open);
		assertEquals(3, page.getTotalCount());
		assertEquals(1, page.size());
	}

	@Test
	void taskInfoStateAndNeighbours() throws Exception {
		TaskInfo waiting = flowService.getTaskInfo(taskOf(flowA, 102));
		assertEquals(TaskStatus.WAITING, waiting.getTaskState());
		assertEquals(flowA, waiting.getFlowInstanceId());
		assertEquals(3, waiting.getAssignRule().getAssignType());
		assertEquals("[bob, carol]", userIds(waiting));

		TaskInfo archived = flowService.getTaskInfo(archivedTask);
		assertEquals(TaskStatus.FINISHED, archived.getTaskState());
		assertEquals("归档", archived.getName());
		assertNull(archived.getAssignRule());

		assertEquals(TaskStatus.PUSHBACK, flowService.getTaskState(taskOf(flowB, 102)).getTaskState());
		assertEquals("资料不全", flowService.getTaskState(taskOf(flowB, 102)).getStateDesc());
		assertEquals(TaskStatus.FINISHED, flowService.getTaskState(archivedTask).getTaskState());

		TaskList back = flowService.getTasksCanBack(taskOf(flowA, 102));
		// For flowA's waiting 102, the task it can go back to is 101 and the one it can commit on
		// to is 103; each item also carries the flow's object id.
		assertEquals("[101]", taskFlowActIds(back));
		assertEquals("Q-1", back.get(0).getObjId());
		assertEquals("[103]", taskFlowActIds(flowService.getTasksCanCommit(taskOf(flowA, 102))));
		Exception refused = assertThrows(Exception.class, () -> flowService.getTasksCanBack("no-such-task"));
		assertEquals("无效的任务", refused.getMessage());
	}

	@Test
	void theFourReports() throws Exception {
		// 当前任务：运行中流程的任务分配，按活动、按用户
		ReportResult current = flowService.userCurrentTaskReport(null);
		assertEquals(8, current.getTotal());
		// Each row's total is the sum of its columns, e.g. bob=4 from 2 + 2; a user filter keeps
		// only that user's row with unchanged figures.
		assertEquals("{alice=2 [1=2, 2=0], bob=4 [1=2, 2=2], carol=2 [1=0, 2=2]}", figures(current));
		assertEquals("{bob=4 [1=2, 2=2]}", figures(flowService.userCurrentTaskReport("bob")));

		// 创建流程：含已归档的，按流程类型、按发起人
		ReportResult created = flowService.userCreateFlowReport(null, null, null);
		assertEquals(4, created.getTotal());
		// Archived flows count here: alice created A and C of type 100, and bob created B of type
		// 100 and D of type 300, four in all.
		assertEquals("{alice=2 [100=2, 300=0], bob=2 [100=1, 300=1]}", figures(created));
		assertEquals(0, flowService.userCreateFlowReport(null, "2000-01-01 00:00:00", "2000-12-31 00:00:00").getTotal());

		// 执行任务：任务操作记录，按活动、按执行人
		ReportResult executed = flowService.userTaskExecReport(null, null, null);
		assertEquals(6, executed.getTotal());
		// Six task actions were logged: bob committed 101 in flowA and 101, 102 and 103 in flowC,
		// alice committed 101 and carol pushed back 102 in flowB, giving bob=4 [1=2, 2=1, 3=1].
		assertEquals("{alice=1 [1=1, 2=0, 3=0], bob=4 [1=2, 2=1, 3=1], carol=1 [1=0, 2=1, 3=0]}", figures(executed));

		// 工作流执行情况：按结束状态、按活动
		ReportResult byState = flowService.taskExecReport(null, null, null);
		assertEquals(6, byState.getTotal());
		// Rows here are the activities and columns the end states 3 and 4 seen in flowB's record:
		// activity 2 ended once committed in flowC and once pushed back in flowB.
		assertEquals("{1=3 [3=3, 4=0], 2=2 [3=1, 4=1], 3=1 [3=1, 4=0]}", figures(byState));
		ReportResult twoActs = flowService.taskExecReport("1,2", null, "2100-01-01 00:00:00");
		// Restricting to activities 1 and 2 drops activity 3's single row, leaving 5 of the 6
		// actions; the far upper time bound excludes nothing.
		assertEquals(5, twoActs.getTotal());
		assertEquals("{1=3 [3=3, 4=0], 2=2 [3=1, 4=1]}", figures(twoActs));
	}

	private static FlowList searchFlow(String filter, String value) throws Exception {
		FlowSearch flowSearch = new FlowSearch();
		// Turns the filter name into its setter, e.g. createUserId into setCreateUserId(String); a
		// name with no such setter throws NoSuchMethodException.
		FlowSearch.class.getMethod("set" + Character.toUpperCase(filter.charAt(0)) + filter.substring(1), String.class).invoke(flowSearch, value);
		return flowService.searchFlow(flowSearch);
	}

	private static TaskList toDo(String user, int style) throws Exception {
		TaskSearch taskSearch = new TaskSearch();
		taskSearch.setRequestUser(user);
		taskSearch.setRequestUserStyle(style);
		return flowService.searchTask(taskSearch);
	}

	private static String flowActIds(java.util.List<FlowActivity> activities) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (FlowActivity activity : activities) {
			ids.add(activity.getFlowActId());
		}
		return ids.toString();
	}

	private static String taskFlowActIds(TaskList tasks) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (TaskItem task : tasks.getTaskItem()) {
			ids.add(task.getFlowActId());
		}
		return ids.toString();
	}

	private static String userIds(TaskInfo task) {
		TreeMap<String, String> users = new TreeMap<String, String>();
		for (int i = 0; i < task.getAssignUser().size(); i++) {
			users.put(task.getAssignUser().get(i).getUserId(), "");
		}
		return users.keySet().toString();
	}

	/**
	 * 报表各行：名称=合计 [列=数目…]，按名称与列排序
	 */
	private static String figures(ReportResult report) {
		TreeMap<String, String> rows = new TreeMap<String, String>();
		for (ReportItem item : report.getResult()) {
			TreeMap<String, Integer> values = new TreeMap<String, Integer>();
			for (int i = 0; i < report.getColumns().length; i++) {
				// Column names and values share an index, so getColumns()[i] labels getVals()[i].
				values.put(report.getColumns()[i], item.getVals()[i]);
			}
			// The inner map's braces become brackets so each row reads like bob=4 [1=2, 2=2]
			// inside the outer braces.
			rows.put(item.getName(), item.getTotal() + " " + values.toString().replace('{', '[').replace('}', ']'));
		}
		return rows.toString();
	}
}
