/*
 * Runs an HTTP endpoint that takes one FMS command per request body, hands it to a workflow engine
 * or the database, and writes back a reply command. handle reads the body as UTF-8, lets the
 * shared IFmsFormat turn it into an ICommand, passes it to execute, and marshals whatever execute
 * returns. execute picks a branch by the command's runtime class: most branches call the Workflow
 * and return a plain FmsAck, while the two request branches return an FmsTaskAssign or
 * FmsAssignRule built from SQL lookups. main builds a JDBC executor and an engine from
 * configuration, and start then binds the port.
 */
package melletec.jwfm;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import melletec.jwfm.command.FmsAck;
import melletec.jwfm.command.FmsAssignRule;
import melletec.jwfm.command.FmsFlowAction;
import melletec.jwfm.command.FmsFlowNew;
import melletec.jwfm.command.FmsFlowUpdate;
import melletec.jwfm.command.FmsFlowVariable;
import melletec.jwfm.command.FmsReqAssignRule;
import melletec.jwfm.command.FmsReqTaskAssign;
import melletec.jwfm.command.FmsTaskAction;
import melletec.jwfm.command.FmsTaskAssign;
import melletec.jwfm.command.ICommand;
import melletec.jwfm.taskassign.TaskAssignHelper;
import melletec.jwfm.workflow.Workflow;
import melletec.logger.ILog;
import melletec.logger.LogManager;
import melletec.sqlclient.DataMap;
import melletec.sqlclient.ISqlExecutor;
import melletec.sqlclient.JdbcSqlExecutor;
import melletec.sqlclient.SqlValue;
import melletec.util.ConfigUtil;
import melletec.util.StringUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * 流程管理服务：以HTTP接收FMS命令，交给流程引擎执行，返回应答命令
 *
 */
public class FlowServer implements HttpHandler {
	private static ILog		logger		= LogManager.getLogger("wfm-flowserver");

	private Workflow		workflow;
	private ISqlExecutor	sqlExecutor;
	/**
	 * One converter serves every request and the error reply alike.
	 */
	private IFmsFormat		fmsFormat	= FlowObjectFactory.createFmsFormat();

	public FlowServer(Workflow workflow, ISqlExecutor sqlExecutor) {
		this.workflow = workflow;
		this.sqlExecutor = sqlExecutor;
	}

	/**
	 * 按配置打开数据库，创建流程引擎，开始服务
	 */
	public static void main(String[] args) throws Exception {
		ISqlExecutor sqlExecutor = new JdbcSqlExecutor(ConfigUtil.getProperty("jwfm.db.url"), ConfigUtil.getProperty("jwfm.db.user"),
				ConfigUtil.getProperty("jwfm.db.password"));
		String engine = ConfigUtil.getProperty("jwfm.engine");
		// Falls back to SequenceWorkflow when jwfm.engine is null or empty; the named class must
		// be a Workflow with a public constructor taking one ISqlExecutor, or main fails with the
		// reflection exception.
		Workflow workflow = (Workflow) Class.forName(StringUtil.isNullOrEmpty(engine) ? "melletec.jwfm.workflow.SequenceWorkflow" : engine)
				.getConstructor(ISqlExecutor.class).newInstance(sqlExecutor);
		// jwfm.port must parse as an int; 0 lets the system pick a free port, which the next line
		// reads back from the bound address.
		HttpServer server = new FlowServer(workflow, sqlExecutor).start(Integer.parseInt(ConfigUtil.getProperty("jwfm.port")));
		System.out.println("jwfm FlowServer: " + workflow.getClass().getSimpleName() + " on port " + server.getAddress().getPort());
	}

	/**
	 * 在端口上开始服务，0为任一空闲端口
	 */
	public HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		// The root context sends every path and HTTP method to handle.
		server.createContext("/", this);
		// No executor is set, so the default one handles exchanges on the server's own thread, one
		// at a time.
		server.start();
		return server;
	}

	/**
	 * Any exception from parsing or executing becomes an FmsAck with state code -1 and the
	 * exception message, so the HTTP status is 200 either way and callers must read the state
	 * code.
	 */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String reply;
		try {
			reply = fmsFormat.marshal(execute(fmsFormat.unmarshal(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
		}
		catch (Exception e) {
			logger.error("命令执行失败", e);
			FmsAck ack = new FmsAck();
			ack.setStateCode(-1);
			ack.setStateDesc(e.getMessage());
			reply = fmsFormat.marshal(ack);
		}
		// Content length must count bytes, not characters: a 10-character message in Chinese
		// script is 30 bytes in UTF-8.
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		// try-with-resources closes the body even if write throws, which ends the exchange.
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * 执行命令，返回应答命令
	 */
	private ICommand execute(ICommand command) throws Exception {
		// Reply for the branches that do not return early; only the FmsFlowNew branch fills its
		// description.
		FmsAck ack = new FmsAck();
		if (command instanceof FmsFlowNew) {
			FmsFlowNew flowNew = (FmsFlowNew) command;
			FlowInstance flowInstance = new FlowInstance();
			flowInstance.setFlowId(flowNew.getFlowId());
			flowInstance.setProcType(flowNew.getProcType());
			flowInstance.setFlowName(flowNew.getFlowName());
			flowInstance.setObjId(flowNew.getObjId());
			flowInstance.setObjName(flowNew.getObjName());
			flowInstance.setObjType(flowNew.getObjType());
			flowInstance.setCreateUser(flowNew.getCreateUser());
			flowInstance.setCreateUserId(flowNew.getCreateUserId());
			flowInstance.setNotifyUrl(flowNew.getNotifyUrl());
			flowInstance.setParentTaskID(flowNew.getParentTaskId());
			flowInstance.setExtendInfo(flowNew.getExtendInfo());
			String flowInstanceId = workflow.createFlowInstance(flowInstance);
			// The int flag starts the new instance only when it equals 1; the start action carries
			// just the instance id and the START type.
			if (flowNew.getAutoStart() == 1) {
				FlowAction flowAction = new FlowAction();
				flowAction.setFlowInstanceId(flowInstanceId);
				flowAction.setActionType(FlowActionTypes.START);
				workflow.startFlowInstance(flowAction, true);
			}
			// The new instance id goes back to the caller in the ack's description.
			ack.setStateDesc(flowInstanceId);
		}
		else if (command instanceof FmsFlowAction) {
			FmsFlowAction fmsFlowAction = (FmsFlowAction) command;
			FlowAction flowAction = new FlowAction();
			flowAction.setFlowInstanceId(fmsFlowAction.getFlowInstanceId());
			flowAction.setActionType(fmsFlowAction.getActionType());
			flowAction.setActionUser(fmsFlowAction.getActionUser());
			flowAction.setActionUserId(fmsFlowAction.getActionUserId());
			flowAction.setActionDesc(fmsFlowAction.getActionDesc());
			flowAction.setExtendInfo(fmsFlowAction.getExtendInfo());
			// Only START, PAUSE and FINISH pass; FINISH maps to stopFlowInstance, and any other
			// code throws.
			if (flowAction.getActionType() == FlowActionTypes.START)
				workflow.startFlowInstance(flowAction, true);
			else if (flowAction.getActionType() == FlowActionTypes.PAUSE)
				workflow.pauseFlowInstance(flowAction);
			else if (flowAction.getActionType() == FlowActionTypes.FINISH)
				workflow.stopFlowInstance(flowAction);
			else
				throw new Exception("无效的流程操作" + flowAction.getActionType());
		}
		else if (command instanceof FmsFlowUpdate) {
			FmsFlowUpdate flowUpdate = (FmsFlowUpdate) command;
			FlowInstance flowInstance = new FlowInstance();
			flowInstance.setFlowInstanceId(flowUpdate.getFlowId());
			flowInstance.setObjId(flowUpdate.getObjId());
			flowInstance.setObjName(flowUpdate.getObjName());
			workflow.updateFlowInstance(flowInstance);
		}
		else if (command instanceof FmsFlowVariable) {
			// Each variable names its own instance, so one command may touch several instances;
			// they are set in list order.
			for (FlowVariable variable : ((FmsFlowVariable) command).getFlowVariableList()) {
				workflow.setVariableValue(variable.getFlowInstanceId(), variable.getVariableName(), variable.getVariableValue());
			}
		}
		else if (command instanceof FmsTaskAction) {
			FmsTaskAction fmsTaskAction = (FmsTaskAction) command;
			TaskAction taskAction = new TaskAction();
			taskAction.setTaskId(fmsTaskAction.getTaskId());
			taskAction.setActionType(fmsTaskAction.getActionType());
			taskAction.setNextTaskId(fmsTaskAction.getNextTaskId());
			taskAction.setActionUser(fmsTaskAction.getActionUser());
			taskAction.setActionUserId(fmsTaskAction.getActionUserId());
			taskAction.setActionDesc(fmsTaskAction.getActionDesc());
			taskAction.setExtendInfo(fmsTaskAction.getExtendInfo());
			// In each two-call case the task's own state change runs before the flow moves to the
			// next or previous task; PAUSE, RESUME, RESET and ERROR do not move the flow.
			switch (taskAction.getActionType()) {
			case TaskActionTypes.COMMIT:
			case TaskActionTypes.CSS_COMMIT:
				workflow.commitTask(taskAction);
				workflow.toNextTask(taskAction);
				break;
			case TaskActionTypes.PUSHBACK:
			case TaskActionTypes.CSS_PUSHBACK:
				workflow.pushBackTask(taskAction);
				workflow.toPrevTask(taskAction);
				break;
			case TaskActionTypes.FINISH:
				workflow.finishTask(taskAction);
				workflow.toNextTask(taskAction);
				break;
			case TaskActionTypes.PAUSE:
				workflow.pauseTask(taskAction);
				break;
			case TaskActionTypes.RESUME:
				workflow.startTask(taskAction);
				break;
			case TaskActionTypes.RESET:
				workflow.resetTask(taskAction);
				break;
			case TaskActionTypes.ERROR:
				workflow.errorTask(taskAction);
				break;
			default:
				throw new Exception("无效的任务操作" + taskAction.getActionType());
			}
		}
		else if (command instanceof FmsReqTaskAssign) {
			String taskId = ((FmsReqTaskAssign) command).getTaskId();
			DataMap rule = sqlExecutor.find(DataMap.class,
					"SELECT ASSIGN_TYPE,ASSIGN_OBJID,ASSIGN_PARAM FROM WFM_ASSIGNRULE WHERE PROCACT_ID IN (SELECT PROCACT_ID FROM WFM_TASKEXEC WHERE TASK_ID=%s)",
					new SqlValue(taskId));
			FmsTaskAssign taskAssign = new FmsTaskAssign();
			taskAssign.setTaskId(taskId);
			// With no rule row the reply has the task id and a null list; a non-numeric
			// ASSIGN_TYPE makes parseInt throw, which gives a -1 ack.
			if (rule != null)
				taskAssign.setTaskAssignList(TaskAssignHelper.getTaskAssign(sqlExecutor, taskId, Integer.parseInt(rule.get("ASSIGN_TYPE")), rule.get("ASSIGN_OBJID"),
						rule.get("ASSIGN_PARAM")));
			// Returns early, so the reply is this assignment command, not an ack.
			return taskAssign;
		}
		else if (command instanceof FmsTaskAssign) {
			workflow.taskAssign(((FmsTaskAssign) command).getTaskId(), ((FmsTaskAssign) command).getTaskAssignList());
		}
		else if (command instanceof FmsReqAssignRule) {
			FmsAssignRule assignRule = new FmsAssignRule();
			assignRule.setAssignRule(TaskAssignHelper.getTaskAssignRule(sqlExecutor));
			return assignRule;
		}
		else {
			// Command classes that match no branch end as a -1 ack with this message.
			throw new Exception("无法识别的命令");
		}
		return ack;
	}
}
