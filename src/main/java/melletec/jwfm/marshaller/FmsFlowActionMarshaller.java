/*
 * Converts an FmsFlowAction to and from an fmsFlowAction element inside the <fms version="2.0">
 * root. flowInstanceId, actionType and async are written every time, while actionDesc, actionUser,
 * actionUserId and extendInfo are written only when they are not null. unmarshal reads each child
 * back into the command passed in.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsFlowAction;
import melletec.jwfm.command.ICommand;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * FMS命令FMS_FLOW_ACTION序列化
 */
public class FmsFlowActionMarshaller extends BaseCommandMarshaller
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_FLOW_ACTION;
	}

	@Override
	public ICommand createCommand()
	{
		return new FmsFlowAction();
	}

	@Override
	public String marshal(IFmsFormat format, ICommand command)
	{
		// Requires an FmsFlowAction; any other command type throws ClassCastException.
		FmsFlowAction fmsFlowAction = (FmsFlowAction) command;
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append(ROOT_START);
		sbMessage.append("<fmsFlowAction>");
		sbMessage.append("<flowInstanceId>");
		sbMessage.append(fmsFlowAction.getFlowInstanceId());
		sbMessage.append("</flowInstanceId>");
		sbMessage.append("<actionType>");
		sbMessage.append(fmsFlowAction.getActionType());
		sbMessage.append("</actionType>");
		this.appendXmlNode(sbMessage, "actionDesc", fmsFlowAction.getActionDesc());
		this.appendXmlNode(sbMessage, "actionUser", fmsFlowAction.getActionUser());
		this.appendXmlNode(sbMessage, "actionUserId", fmsFlowAction.getActionUserId());
		this.appendXmlNode(sbMessage, "extendInfo", fmsFlowAction.getExtendInfo());
		sbMessage.append("<async>");
		// Written as 1 for true and 0 for false; unmarshal treats only "0" as false.
		sbMessage.append(fmsFlowAction.isAsync() ? 1 : 0);
		sbMessage.append("</async>");
		sbMessage.append("</fmsFlowAction>");
		sbMessage.append(ROOT_END);
		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception
	{
		FmsFlowAction fmsFlowAction = (FmsFlowAction) command;
		Document doc = parseText(commandText);
		if (doc != null)
		{
			Element rootNode = doc.getRootElement().element("fmsFlowAction");
			// elementTextTrim returns null for an absent child, so optional fields that marshal
			// left out come back as null.
			fmsFlowAction.setFlowInstanceId(rootNode.elementTextTrim("flowInstanceId"));
			fmsFlowAction.setActionDesc(rootNode.elementTextTrim("actionDesc"));
			fmsFlowAction.setActionUser(rootNode.elementTextTrim("actionUser"));
			fmsFlowAction.setActionUserId(rootNode.elementTextTrim("actionUserId"));
			fmsFlowAction.setExtendInfo(rootNode.elementTextTrim("extendInfo"));
			// Any text other than "0", including a missing async element, gives true:
			// <async>0</async> gives false, while <async>1</async> or no element gives true.
			fmsFlowAction.setAsync(!"0".equals(rootNode.elementTextTrim("async")));
			// A blank or missing actionType becomes 0; "3" becomes 3.
			fmsFlowAction.setActionType(parseInt(rootNode.elementTextTrim("actionType")));
		}
	}

	private static Document parseText(String text) throws DocumentException, SAXException
	{
		// External entity resolution and external DTD loading are turned off before the text is
		// read.
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}
}
