/*
 * Converts an FmsReqTaskAssign command, whose only carried field is taskId, to and from <fms
 * version="2.0"><fmsReqTaskAssign>…</fmsReqTaskAssign></fms>. marshal writes taskId with the
 * inherited appendXmlNode. unmarshal parses through readDocument and stores the trimmed taskId
 * text.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsReqTaskAssign;
import melletec.jwfm.command.ICommand;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FmsReqTaskAssignMarshaller extends BaseCommandMarshaller {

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
		return CommandTypes.FMS_REQ_TASK_ASSIGN;
	}

	@Override
	public ICommand createCommand() {
		return new FmsReqTaskAssign();
	}

	@Override
	public String marshal(IFmsFormat format, ICommand command) {
		FmsReqTaskAssign fmsReqTaskAssign = (FmsReqTaskAssign) command;
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append("<fms version=\"2.0\">");
		sbMessage.append("<fmsReqTaskAssign>");
		// 工单编号
		appendXmlNode(sbMessage, "taskId", fmsReqTaskAssign.getTaskId());
		sbMessage.append("</fmsReqTaskAssign>");
		sbMessage.append("</fms>");

		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
		FmsReqTaskAssign fmsReqTaskAssign = (FmsReqTaskAssign) command;
		Document doc = readDocument(commandText);
		// If fmsReqTaskAssign is absent under the root, element returns null and reading taskId
		// throws NullPointerException; an absent taskId child stores null instead.
		if (doc != null) {
			// 节点详细
			Element rootNode = doc.getRootElement().element("fmsReqTaskAssign");
			// 工单编号
			fmsReqTaskAssign.setTaskId(rootNode.elementTextTrim("taskId"));
		}
	}
}
