/*
 * Starts one FlowServer per test class and gives the tests helpers around it. startServer creates
 * a uniquely named H2 in-memory database, starts the server on a free port with its own
 * connection, and records that port in NET_SERVER so that FlowService, given only a database
 * connection, can reach it. Its static fields feed every helper, so a subclass calls it in
 * @BeforeAll first. The helpers create and start flows, look up a task id or state by flow and
 * activity id, commit or act on tasks as fixed users, set variables, run scalar queries, and run
 * fake HTTP peers with SOAP request and reply helpers.
 */
package melletec.jwfm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melletec.jwfm.services.FlowNew;
import melletec.jwfm.services.FlowService;
import melletec.jwfm.services.FlowVariable;
import melletec.jwfm.services.FlowVariableList;
import melletec.jwfm.services.TaskAction;
import melletec.jwfm.workflow.Workflow;
import melletec.sqlclient.ISqlExecutor;
import melletec.sqlclient.JdbcSqlExecutor;
import melletec.sqlclient.SqlValue;
import melletec.util.XmlUtil;

import org.junit.jupiter.api.AfterAll;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 测试基类：内存数据库载入processes.sql，FlowServer在任一端口服务，NET_SERVER指向它，FlowService为调用方
 */
public abstract class FlowServerTestBase {
	protected static ISqlExecutor	sqlExecutor;
	protected static FlowService	flowService;
	private static HttpServer		server;

	/**
	 * 以engine类的流程引擎开始服务，返回该引擎
	 */
	protected static Workflow startServer(Class<? extends Workflow> engine) throws Exception {
		// A random name gives each test class its own database. DB_CLOSE_DELAY=-1 keeps it alive
		// between connections so both executors see the same data, and INIT runs schema.sql
		// whenever a connection opens.
		String url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
		sqlExecutor = new JdbcSqlExecutor(url, "sa", "");
		// Process definitions are loaded once, through the test connection, before the engine
		// starts.
		sqlExecutor.executeNonQuery("RUNSCRIPT FROM 'classpath:processes.sql'");
		ISqlExecutor serverExecutor = new JdbcSqlExecutor(url, "sa", "");
		// The engine class needs a public constructor taking an ISqlExecutor, or reflection
		// throws.
		Workflow workflow = engine.getConstructor(ISqlExecutor.class).newInstance(serverExecutor);
		// Port 0 lets the system choose a free port; the one actually bound is read back for
		// NET_SERVER.
		server = new FlowServer(workflow, serverExecutor).start(0);
		sqlExecutor.executeNonQuery("INSERT INTO NET_SERVER (HOST_IP, HOST_PORT, SERVER_TYPE, WORK_MODE) VALUES ('127.0.0.1', %s, 10, 1)",
				new SqlValue(server.getAddress().getPort()));
		flowService = new FlowService(sqlExecutor);
		return workflow;
	}

	@AfterAll
	static void stopServer() {
		// Stops only the server of the latest startServer call, without delay.
		server.stop(0);
	}

	/**
	 * alice为对象objId创建并启动流程，扩展信息为budget=objId
	 */
	protected static String newFlow(int processId, String objId) throws Exception {
		return newFlow(processId, objId, "alice");
	}

	protected static String newFlow(int processId, String objId, String creator) throws Exception {
		FlowNew flowNew = new FlowNew();
		flowNew.setProcessId(processId);
		flowNew.setObjId(objId);
		flowNew.setObjName("对象" + objId);
		flowNew.setCreateUser(creator);
		flowNew.setCreateUserId(creator);
		flowNew.setExtendInfo("budget=" + objId);
		// Auto-start makes the flow running with its first task waiting, as the tests expect of
		// newFlow.
		flowNew.setAutoStart(true);
		return flowService.createFlow(flowNew);
	}

	protected static String taskOf(String flowId, int procActId) throws Exception {
		return (String) sqlExecutor.executeScalar("SELECT TASK_ID FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s AND PROCACT_ID=%s", new SqlValue(flowId),
				new SqlValue(procActId));
	}

	protected static int stateOf(String flowId, int procActId) throws Exception {
		// Requires a live task row: with none, the scalar is null and unboxing it to int throws.
		return (Integer) sqlExecutor.executeScalar("SELECT TASK_STATE FROM WFM_TASKEXEC WHERE PROCEXEC_ID=%s AND PROCACT_ID=%s", new SqlValue(flowId),
				new SqlValue(procActId));
	}

	/**
	 * bob提交流程中该节点的任务
	 */
	protected static void commit(String flowId, int procActId) throws Exception {
		flowService.commitTask(taskOf(flowId, procActId), null, "bob", "Bob", "同意");
	}

	/**
	 * Alice对任务执行actionType操作
	 */
	protected static void taskAction(String taskId, int actionType) throws Exception {
		TaskAction taskAction = new TaskAction();
		taskAction.setTaskId(taskId);
		taskAction.setActionType(actionType);
		taskAction.setActionUser("Alice");
		taskAction.setActionUserId("alice");
		flowService.taskAction(taskAction);
	}

	protected static void setVariable(String flowId, String name, String value) throws Exception {
		FlowVariable variable = new FlowVariable();
		variable.setName(name);
		variable.setValue(value);
		FlowVariableList variables = new FlowVariableList();
		variables.add(variable);
		flowService.setFlowVariable(flowId, variables);
	}

	/**
	 * The values fill the %s placeholders in order. The result is null when no row matches and
	 * keeps the column's type, e.g. Long for COUNT(*).
	 */
	protected static Object scalar(String command, Object... values) throws Exception {
		SqlValue[] sqlValues = new SqlValue[values.length];
		for (int i = 0; i < values.length; i++) {
			sqlValues[i] = new SqlValue(values[i]);
		}
		return sqlExecutor.executeScalar(command, sqlValues);
	}

	/**
	 * 在127.0.0.1任一端口启动一个HTTP对端，由收到的请求内容得出应答
	 */
	protected static HttpServer startPeer(final Function<String, String> answer) throws IOException {
		HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		peer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The whole request body is decoded as UTF-8, and the reply length is sent
				// exactly; answer must return a non-null string.
				byte[] body = answer.apply(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		peer.start();
		return peer;
	}

	protected static String urlOf(HttpServer peer) {
		return "http://127.0.0.1:" + peer.getAddress().getPort() + "/";
	}

	/**
	 * SOAP请求中第index个参数的文本
	 */
	protected static String soapArg(String request, int index) {
		// DOTALL lets an argument span lines, and the lazy match stops at the first closing tag.
		// &amp; is replaced last so that &amp;lt; yields &lt; and not <. Returns null when the
		// argument is absent.
		Matcher matcher = Pattern.compile("<arg" + index + ">(.*?)</arg" + index + ">", Pattern.DOTALL).matcher(request);
		return matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&") : null;
	}

	/**
	 * 以text为返回值的SOAP应答
	 */
	protected static String soapReturn(String text) {
		// The text is escaped so that markup in it stays inside the return element.
		return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><response><return>" + XmlUtil.escapeXml(text)
				+ "</return></response></soap:Body></soap:Envelope>";
	}
}
