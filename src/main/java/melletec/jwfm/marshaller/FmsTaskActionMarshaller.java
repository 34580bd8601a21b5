/*
 * Converts an FmsTaskAction command to and from <fms
 * version="2.0"><fmsTaskAction>…</fmsTaskAction></fms>. marshal writes taskId and actionType
 * directly, five optional text fields through the inherited appendXmlNode, and async as 1 or 0.
 * unmarshal parses through readDocument, converts actionType with the inherited parseInt, copies
 * the text fields as trimmed strings and turns async back into a boolean.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsTaskAction;
import melletec.jwfm.command.ICommand;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FmsTaskActionMarshaller extends BaseCommandMarshaller {

	/**
	 * Disables external entities and external DTD loading, so reading fetches nothing outside the
	 * given text; malformed XML makes read throw.
	 */
	private static Document readDocument(String text) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}

	@Override
	public byte getCommandType() {
		return CommandTypes.FMS_TASK_ACTION;
	}

	@Override
	public ICommand createCommand() {
		return new FmsTaskAction();
	}

	@Override
	public String marshal(IFmsFormat format, ICommand command) {
		FmsTaskAction fmsTaskAction = (FmsTaskAction) command;
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append("<fms version=\"2.0\">");
		sbMessage.append("<fmsTaskAction>");

		// 工单Id
		sbMessage.append("<taskId>");
		// taskId and actionType are appended as their getters return them, with no helper or
		// escaping call in between.
		sbMessage.append(fmsTaskAction.getTaskId());
		sbMessage.append("</taskId>");

		// 工单动作
		sbMessage.append("<actionType>");
		sbMessage.append(fmsTaskAction.getActionType());
		sbMessage.append("</actionType>");

		// 下一节点Id
		appendXmlNode(sbMessage, "nextTaskId", fmsTaskAction.getNextTaskId());

		// 接受工单动作描述
		appendXmlNode(sbMessage, "actionDesc", fmsTaskAction.getActionDesc());

		// 分配工单告知扩展信息
		appendXmlNode(sbMessage, "extendInfo", fmsTaskAction.getExtendInfo());

		// 接受工单动作的用户
		appendXmlNode(sbMessage, "actionUser", fmsTaskAction.getActionUser());

		// 接受工单动作的用户Id
		appendXmlNode(sbMessage, "actionUserId", fmsTaskAction.getActionUserId());

		// 是否异步工单
		sbMessage.append("<async>");
		// The boolean is written as the digit 1 or 0, the form unmarshal compares against.
		sbMessage.append(fmsTaskAction.isAsync() ? 1 : 0);
		sbMessage.append("</async>");

		sbMessage.append("</fmsTaskAction>");
		sbMessage.append("</fms>");

		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
		FmsTaskAction fmsTaskAction = (FmsTaskAction) command;
		Document doc = readDocument(commandText);
		// A missing fmsTaskAction element makes element return null, and the next read throws
		// NullPointerException. Only the exact trimmed text "0" turns async off: "1", "true", an
		// empty element and a missing async element (null) all set it to true, so a message
		// without async arrives as asynchronous.
		if (doc != null) {
			// 节点详细
			Element rootNode = doc.getRootElement().element("fmsTaskAction");

			// 工单Id
			fmsTaskAction.setTaskId(rootNode.elementTextTrim("taskId"));

			// 工单动作
			fmsTaskAction.setActionType(parseInt(rootNode.elementTextTrim("actionType")));

			// 下一节点编号
			fmsTaskAction.setNextTaskId(rootNode.elementTextTrim("nextTaskId"));

			// 接受工单动作描述
			fmsTaskAction.setActionDesc(rootNode.elementTextTrim("actionDesc"));

			// 分配工单告知扩展信息
			fmsTaskAction.setExtendInfo(rootNode.elementTextTrim("extendInfo"));

			// 接受工单动作的用户
			fmsTaskAction.setActionUser(rootNode.elementTextTrim("actionUser"));

			// 接受工单动作的用户Id
			fmsTaskAction.setActionUserId(rootNode.elementTextTrim("actionUserId"));

			// 是否异步工单
			fmsTaskAction.setAsync(!"0".equals(rootNode.elementTextTrim("async")));
		}
	}
}
