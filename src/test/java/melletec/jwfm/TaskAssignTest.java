/*
 * Checks how task assignees are resolved. By default they come from the user tables by group,
 * role, right and the starter's group. When the jwfm.taskassign system property names an assigner
 * class and a URL, they come from a local HTTP or SOAP peer. Each peer builds user ids from the
 * request it receives, so the expected ids show which arguments reached it. The tests also replace
 * assignees through the flow service and fetch the assign rule XML by posting a request to the
 * running flow server.
 */
package melletec.jwfm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melletec.jwfm.command.FmsAssignRule;
import melletec.jwfm.command.FmsReqAssignRule;
import melletec.jwfm.services.AssignUser;
import melletec.jwfm.services.AssignUserList;
import melletec.jwfm.services.FlowNew;
import melletec.jwfm.taskassign.TaskAssignHelper;
import melletec.jwfm.workflow.SequenceWorkflow;
import melletec.net.HttpRequestProxy;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * 任务分配：按用户表的分组、角色、权限与同组，或经HTTP、SOAP服务；读取与设置任务的执行人；分配规则XML
 */
public class TaskAssignTest extends FlowServerTestBase {
	/**
	 * Both peers live for the whole class and are stopped in stopPeers.
	 */
	private static HttpServer	httpPeer, soapPeer;

	@BeforeAll
	static void start() throws Exception {
		startServer(SequenceWorkflow.class);
		// 按收到的type、id、param给出用户；空请求为取分配规则
		httpPeer = startPeer(request -> {
			// The regex takes the type, id and param fields from the posted form; task 101 yields
			// h2-1, so type 2 and id 1 were sent for it. A request without these fields is a rule
			// request and gets the fixed rule XML.
			Matcher matcher = Pattern.compile("type=(\\d+)&id=(\\w+)&param=(.*)").matcher(request);
			return matcher.find() ? "<users><user><userId>h" + matcher.group(1) + "-" + matcher.group(2) + "</userId><userName>" + matcher.group(3)
					+ "</userName></user></users>" : "<assignRule source=\"http\"/>";
		});
		// A rule request is recognised by the getAssignRule method name; otherwise the peer joins
		// the first two arguments into the user id, giving s2-1 for task 101.
		soapPeer = startPeer(request -> soapReturn(request.contains("getAssignRule") ? "<assignRule source=\"soap\"/>"
				: "<users><user userId=\"s" + soapArg(request, 0) + "-" + soapArg(request, 1) + "\" userName=\"SOAP\"/></users>"));
	}

	@AfterAll
	static void stopPeers() {
		httpPeer.stop(0);
		soapPeer.stop(0);
	}

	/**
	 * Clearing the property after every test sends the next test back to the user tables, whatever
	 * order JUnit runs them in.
	 */
	@AfterEach
	void assignFromUserTables() {
		System.clearProperty("jwfm.taskassign");
	}

	@Test
	void assigneesByGroupRoleAndRightFromTheUserTables() throws Exception {
		String flowId = newFlow(1, "assign");
		assertEquals("[alice, bob]", userIds(flowService.getTaskAssign(taskOf(flowId, 101))));
		assertEquals("[bob, carol]", userIds(flowService.getTaskAssign(taskOf(flowId, 102))));
		commit(flowId, 101);
		commit(flowId, 102);
		assertEquals("[alice, bob]", userIds(flowService.getTaskAssign(taskOf(flowId, 103))));
		// Task 103's two users also appear as two WFM_TASKASSIGN rows.
		assertEquals(2L, scalar("SELECT COUNT(*) FROM WFM_TASKASSIGN WHERE TASK_ID=%s", taskOf(flowId, 103)));

		// The helper is queried directly on the shared executor with the arguments shown and
		// returns three users; a TreeSet makes the check independent of order.
		List<TaskAssign> byRight = TaskAssignHelper.getTaskAssign(sqlExecutor, taskOf(flowId, 103), 4, "1", null);
		TreeSet<String> users = new TreeSet<String>();
		for (TaskAssign user : byRight) {
			users.add(user.getUserId());
		}
		assertEquals("[alice, bob, carol]", users.toString());
	}

	@Test
	void sameGroupByTheStartersLogin() throws Exception {
		// The flow is built by hand so the starter's user id is set; the same-group rule of 103
		// then resolves through that user, giving the pair expected below.
		FlowNew flowNew = new FlowNew();
		flowNew.setProcessId(1);
		flowNew.setObjId("assign-same");
		flowNew.setCreateUser("Carol");
		flowNew.setCreateUserId("carol");
		flowNew.setAutoStart(true);
		String flowId = flowService.createFlow(flowNew);
		commit(flowId, 101);
		commit(flowId, 102);
		assertEquals("[bob, carol]", userIds(flowService.getTaskAssign(taskOf(flowId, 103))));
	}

	@Test
	void taskAssignReplacesTheAssignees() throws Exception {
		String flowId = newFlow(1, "assign-set");
		AssignUser carol = new AssignUser();
		carol.setUserId("carol");
		carol.setUserName("Carol");
		AssignUserList assignees = new AssignUserList();
		assignees.add(carol);
		// taskAssign replaces the assignee list rather than adding to it: the two users resolved
		// at creation are gone and only the one given remains.
		flowService.taskAssign(taskOf(flowId, 101), assignees);
		assertEquals("[carol]", userIds(flowService.getTaskAssign(taskOf(flowId, 101))));
	}

	@Test
	void assignRuleXmlFromTheUserTables() throws Exception {
		// With no assigner property set, the rule XML is built from the user tables and lists
		// group, role and right items; a right item carries a parentId.
		String rule = requestAssignRule();
		assertTrue(rule.startsWith("<assignRule><ruleItem type=\"2\""), rule);
		assertTrue(rule.contains("<data id=\"2\" name=\"审核组\"></data>"), rule);
		assertTrue(rule.contains("<data id=\"3\" name=\"统计员\"></data>"), rule);
		assertTrue(rule.contains("<data id=\"2\" name=\"审批\" parentId=\"1\"></data>"), rule);
	}

	@Test
	void assigneesAndRuleFromAnHttpService() throws Exception {
		// The property value is the assigner class name and the peer URL, joined by a comma.
		System.setProperty("jwfm.taskassign", "melletec.jwfm.taskassign.HttpTaskAssign," + urlOf(httpPeer));
		String flowId = newFlow(1, "assign-http");
		assertEquals("[h2-1]", userIds(flowService.getTaskAssign(taskOf(flowId, 101))));
		assertEquals("[h3-1]", userIds(flowService.getTaskAssign(taskOf(flowId, 102))));
		// The rule request is passed on to the peer, and its fixed rule XML comes back unchanged.
		assertEquals("<assignRule source=\"http\"/>", requestAssignRule());
	}

	@Test
	void assigneesAndRuleFromASoapService() throws Exception {
		System.setProperty("jwfm.taskassign", "melletec.jwfm.taskassign.WebServiceTaskAssign," + urlOf(soapPeer));
		String flowId = newFlow(1, "assign-soap");
		assertEquals("[s2-1]", userIds(flowService.getTaskAssign(taskOf(flowId, 101))));
		assertEquals("<assignRule source=\"soap\"/>", requestAssignRule());
	}

	@Test
	void aServiceThatIsDownFailsTheTaskStart() throws Exception {
		// Starting a peer and stopping it at once yields a URL on which nothing listens.
		HttpServer down = startPeer(request -> "");
		down.stop(0);
		System.setProperty("jwfm.taskassign", "melletec.jwfm.taskassign.HttpTaskAssign," + urlOf(down));
		// Creating the flow fails because its first task cannot be assigned, and the failure
		// reaches the caller with the connection error's text.
		Exception refused = assertThrows(Exception.class, () -> newFlow(1, "assign-down"));
		assertTrue(refused.getMessage().contains("Connection refused"), refused.getMessage());
	}

	private static String requestAssignRule() throws Exception {
		IFmsFormat format = FlowObjectFactory.createFmsFormat();
		// The flow server's own port is read from NET_SERVER, so the request goes to the running
		// server over HTTP.
		String url = "http://127.0.0.1:" + scalar("SELECT HOST_PORT FROM NET_SERVER");
		// The request is marshalled, posted and the reply unmarshalled in the same format; a reply
		// of another type would make the cast throw ClassCastException.
		return ((FmsAssignRule) format.unmarshal(HttpRequestProxy.send(url, format.marshal(new FmsReqAssignRule())))).getAssignRule();
	}

	/**
	 * A TreeSet sorts the ids and drops duplicates, so the printed form, such as [a, b], does not
	 * depend on the order the service returns.
	 */
	private static String userIds(AssignUserList assignees) {
		TreeSet<String> users = new TreeSet<String>();
		for (AssignUser user : assignees.getAssignUser()) {
			users.add(user.getUserId());
		}
		return users.toString();
	}
}
