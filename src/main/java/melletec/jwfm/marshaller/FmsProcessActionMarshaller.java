/*
 * Converts an FmsProcessAction command to and from <fms
 * version="2.0"><fmsProcessAction>…</fmsProcessAction></fms>. marshal writes the process id, state
 * and type, plus the altering user's id and name. unmarshal parses through readDocument and sets
 * the same five fields, parsing the four numeric ones with the inherited parseInt and storing
 * AlterUserName as trimmed text.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsProcessAction;
import melletec.jwfm.command.ICommand;
import melletec.util.XmlUtil;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FmsProcessActionMarshaller extends BaseCommandMarshaller {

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
		return CommandTypes.FMS_PROCESS_ACTION;
	}

	@Override
	public ICommand createCommand() {
		return new FmsProcessAction();
	}

	@Override
	public String marshal(IFmsFormat format, ICommand command) {
		FmsProcessAction fmsProcessAction = (FmsProcessAction) command;
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append("<fms version=\"2.0\">");
		sbMessage.append("<fmsProcessAction>");
		// 流程Id
		sbMessage.append("<processId>");
		// procId, procState and procType travel under the names processId, processAction and
		// processType, and unmarshal maps those names back, so a rename has to be made in both
		// methods.
		sbMessage.append(fmsProcessAction.getProcId());
		sbMessage.append("</processId>");

		// 流程动作
		sbMessage.append("<processAction>");
		sbMessage.append(fmsProcessAction.getProcState());
		sbMessage.append("</processAction>");

		// 流程类型
		sbMessage.append("<processType>");
		sbMessage.append(fmsProcessAction.getProcType());
		sbMessage.append("</processType>");
		
		// 修改用户
		sbMessage.append("<AlterUserId>");
		sbMessage.append(fmsProcessAction.getAlterUserId());
		sbMessage.append("</AlterUserId>");

		// 修改用户名称
		sbMessage.append("<AlterUserName>");
		sbMessage.append(XmlUtil.escapeXml(fmsProcessAction.getAlterUserName()));
		sbMessage.append("</AlterUserName>");

		sbMessage.append("</fmsProcessAction>");
		sbMessage.append("</fms>");

		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
		FmsProcessAction fmsProcessAction = (FmsProcessAction) command;
		Document doc = readDocument(commandText);
		// A missing fmsProcessAction element makes element return null, and the first read below
		// then throws NullPointerException.
		if (doc != null) {
			// 流程对象
			Element rootNode = doc.getRootElement().element("fmsProcessAction");
			// 流程编号
			fmsProcessAction.setProcId(parseInt(rootNode.elementTextTrim("processId")));
			// 流程动作
			fmsProcessAction.setProcState(parseInt(rootNode.elementTextTrim("processAction")));
			// 流程类型
			fmsProcessAction.setProcType(parseInt(rootNode.elementTextTrim("processType")));
			// 修改用户Id
			fmsProcessAction.setAlterUserId(parseInt(rootNode.elementTextTrim("AlterUserId")));
			// 修改用户名称
			fmsProcessAction.setAlterUserName(rootNode.elementTextTrim("AlterUserName"));
		}
	}
}
