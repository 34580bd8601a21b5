/*
 * Converts an FmsFlowUpdate command to and from <fms
 * version="2.0"><fmsFlowUpdate>…</fmsFlowUpdate></fms>, carrying only flowId, objId and objName.
 * marshal appends the three elements in that order. unmarshal parses through readDocument and
 * copies each child's trimmed text back through the matching setter.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsFlowUpdate;
import melletec.jwfm.command.ICommand;
import melletec.util.XmlUtil;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FmsFlowUpdateMarshaller extends BaseCommandMarshaller {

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
		return CommandTypes.FMS_FLOW_UPDATE;
	}

	@Override
	public ICommand createCommand() {
		return new FmsFlowUpdate();
	}

	@Override
	public String marshal(IFmsFormat format, ICommand command) {
		FmsFlowUpdate fmsFlowUpdate = (FmsFlowUpdate) command;
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append("<fms version=\"2.0\">");
		sbMessage.append("<fmsFlowUpdate>");
        // 工单Id
        sbMessage.append("<flowId>");
        // flowId is appended as returned, while objId and objName go through XmlUtil.escapeXml;
        // for example, a flowId of "7" becomes <flowId>7</flowId>.
        sbMessage.append(fmsFlowUpdate.getFlowId());
        sbMessage.append("</flowId>");
		// 关联对象Id
		sbMessage.append("<objId>");
		sbMessage.append(XmlUtil.escapeXml(fmsFlowUpdate.getObjId()));
		sbMessage.append("</objId>");
		// 关联对象Name
		sbMessage.append("<objName>");
		sbMessage.append(XmlUtil.escapeXml(fmsFlowUpdate.getObjName()));
		sbMessage.append("</objName>");
		sbMessage.append("</fmsFlowUpdate>");
		sbMessage.append("</fms>");
		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
		FmsFlowUpdate fmsFlowUpdate = (FmsFlowUpdate) command;
		Document doc = readDocument(commandText);
		// A missing fmsFlowUpdate element makes element return null, and the next read throws
		// NullPointerException. flowId is stored as trimmed text without parseInt, and an absent
		// child stores null.
		if (doc != null) {
			// 流程对象
			Element eleFlowUpdate = doc.getRootElement().element("fmsFlowUpdate");
            // 工单id
            fmsFlowUpdate.setFlowId(eleFlowUpdate.elementTextTrim("flowId"));
			// 关联对象Id
			fmsFlowUpdate.setObjId(eleFlowUpdate.elementTextTrim("objId"));
			// 关联对象Name
			fmsFlowUpdate.setObjName(eleFlowUpdate.elementTextTrim("objName"));
		}
	}
}
