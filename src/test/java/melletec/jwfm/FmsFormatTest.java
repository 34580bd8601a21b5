/*
 * Marshals each FMS and MTS command type with the IFmsFormat from FlowObjectFactory, parses the
 * text back and marshals again, and checks that malformed or unknown messages are refused. filled
 * gives every simple setter a value derived from its own name, so a field the format dropped or
 * misread would change the second text. Lists, headers and free-text fields are set by hand
 * afterwards.
 */
package melletec.jwfm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import melletec.jwfm.command.FmsAck;
import melletec.jwfm.command.FmsAssignRule;
import melletec.jwfm.command.FmsFlowAction;
import melletec.jwfm.command.FmsFlowNew;
import melletec.jwfm.command.FmsFlowUpdate;
import melletec.jwfm.command.FmsFlowVariable;
import melletec.jwfm.command.FmsProcessAction;
import melletec.jwfm.command.FmsReqAssignRule;
import melletec.jwfm.command.FmsReqTaskAssign;
import melletec.jwfm.command.FmsTaskAction;
import melletec.jwfm.command.FmsTaskAssign;
import melletec.jwfm.command.FmsTaskRequest;
import melletec.jwfm.command.FmsTaskResult;
import melletec.jwfm.command.ICommand;
import melletec.jwfm.command.MtsAck;
import melletec.jwfm.command.MtsCmd;
import melletec.jwfm.command.MtsHeader;
import melletec.jwfm.command.MtsTaskResult;

import org.junit.jupiter.api.Test;

/**
 * FMS/MTS报文：每种命令编码后解码，字段不变；按结束标签识别命令；格式错误时报错
 */
public class FmsFormatTest {
	/**
	 * JUnit makes a new test instance per method by default, so each test gets its own format.
	 */
	private IFmsFormat	format	= FlowObjectFactory.createFmsFormat();

	@Test
	void everyCommandKindSurvivesMarshalAndUnmarshal() throws Exception {
		FlowVariable variable = new FlowVariable();
		variable.setFlowInstanceId("f1");
		variable.setVariableName("@days");
		variable.setVariableValue("5");
		TaskAssign assign = new TaskAssign();
		assign.setUserId("bob");
		assign.setUserName("Bob & Co");
		MtsHeader header = new MtsHeader();
		header.setManagerID("m1");
		header.setMessageID("msg1");

		FmsFlowVariable flowVariable = filled(new FmsFlowVariable());
		flowVariable.setFlowVariableList(Arrays.asList(variable));
		FmsTaskAssign taskAssign = filled(new FmsTaskAssign());
		taskAssign.setTaskAssignList(Arrays.asList(assign));
		FmsTaskRequest taskRequest = filled(new FmsTaskRequest());
		taskRequest.setFlowVarLst(Arrays.asList(variable));
		MtsCmd mtsCmd = filled(new MtsCmd());
		mtsCmd.setHeader(header);
		mtsCmd.setCmdInfo("<info a=\"1\">x</info>");
		MtsTaskResult mtsTaskResult = filled(new MtsTaskResult());
		mtsTaskResult.setHeader(header);
		mtsTaskResult.setResultInfo("<result>ok</result>");
		FmsProcessAction processAction = filled(new FmsProcessAction());
		// The ampersand and angle brackets check that free text is escaped on output and restored
		// on input.
		processAction.setAlterUserName("审核 & <批准>");

		List<ICommand> commands = Arrays.asList(filled(new FmsAck()), filled(new FmsTaskAction()), filled(new FmsFlowNew()), filled(new FmsFlowUpdate()),
				filled(new FmsFlowAction()), flowVariable, filled(new FmsReqAssignRule()), filled(new FmsAssignRule()), filled(new FmsReqTaskAssign()),
				taskAssign, filled(new MtsAck()), mtsTaskResult, mtsCmd, taskRequest, filled(new FmsTaskResult()), processAction);
		for (ICommand command : commands) {
			String text = format.marshal(command);
			ICommand parsed = format.unmarshal(text);
			assertEquals(command.getClass(), parsed.getClass(), text);
			// Equal text after a second marshal shows that every filled field was read back,
			// whatever the command type.
			assertEquals(text, format.marshal(parsed));
		}
		// Decoded values are also compared with the originals, since equal texts alone would not
		// show whether escaping was undone.
		assertEquals("Bob & Co", ((FmsTaskAssign) format.unmarshal(format.marshal(taskAssign))).getTaskAssignList().get(0).getUserName());
		assertEquals("审核 & <批准>", ((FmsProcessAction) format.unmarshal(format.marshal(processAction))).getAlterUserName());
	}

	@Test
	void malformedTextRaisesTheFormatException() {
		// Well-formed XML is still refused when the command body cannot be read, with the same
		// message as other parse failures.
		Exception error = assertThrows(Exception.class, () -> format.unmarshal("<fms version=\"2.0\"><fmsFlowNew><flowId>x</flowId></fmsFlowNew></fms>"));
		assertEquals("格式不正确，解析报文出错！", error.getMessage());
		// Unbalanced tags only have to throw; the message is not checked.
		assertThrows(Exception.class, () -> format.unmarshal("<fms version=\"2.0\"><fmsAck><stateCode>1</fmsAck></fms>"));
		// fmsCmd没有对应的处理类
		error = assertThrows(Exception.class, () -> format.unmarshal("<fms version=\"2.0\"><fmsCmd></fmsCmd></fms>"));
		assertEquals("格式不正确，解析报文出错！", error.getMessage());
	}

	/**
	 * 以各字段名为值填写命令的文本、整数、布尔与日期字段
	 */
	private static <T> T filled(T command) throws Exception {
		for (Method method : command.getClass().getMethods()) {
			// getMethods includes inherited public setters; anything other than a one-argument
			// setter is skipped.
			if (!method.getName().startsWith("set") || method.getParameterCount() != 1)
				continue;
			Class<?> type = method.getParameterTypes()[0];
			// Each simple type gets a value tied to its setter: setObjId receives ObjId, and an
			// int setter named setStateCode receives 12, its name length. Booleans get false and
			// dates a fixed instant, while other types are left for the caller.
			if (type == String.class)
				method.invoke(command, method.getName().substring(3));
			else if (type == int.class)
				method.invoke(command, method.getName().length());
			else if (type == boolean.class)
				method.invoke(command, false);
			else if (type == Date.class)
				method.invoke(command, new Date(1765000000000L));
		}
		return command;
	}
}
