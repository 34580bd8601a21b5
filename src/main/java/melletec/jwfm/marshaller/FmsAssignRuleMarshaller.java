/*
 * Converts an FmsAssignRule to and from an fmsAssignRule element holding one assignRule child
 * inside the <fms version="2.0"> root. marshal uses appendXmlNode, so a null rule leaves an empty
 * fmsAssignRule element; unmarshal sets the rule on the command passed in.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsAssignRule;
import melletec.jwfm.command.ICommand;
import melletec.util.XmlUtil;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * FMS命令FMS_ASSIGNRULE序列化
 */
public class FmsAssignRuleMarshaller extends BaseCommandMarshaller
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_ASSIGNRULE;
	}

	@Override
	public ICommand createCommand()
	{
		return new FmsAssignRule();
	}

	@Override
	public String marshal(IFmsFormat format, ICommand command)
	{
		// The cast fails with ClassCastException for anything other than an FmsAssignRule.
		FmsAssignRule fmsAssignRule = (FmsAssignRule) command;
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append(ROOT_START);
		sbMessage.append("<fmsAssignRule>");
		this.appendXmlNode(sbMessage, "assignRule", fmsAssignRule.getAssignRule());
		sbMessage.append("</fmsAssignRule>");
		sbMessage.append(ROOT_END);
		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception
	{
		FmsAssignRule fmsAssignRule = (FmsAssignRule) command;
		Document doc = parseText(commandText);
		if (doc != null)
		{
			Element rootNode = doc.getRootElement().element("fmsAssignRule");
			// Reads through XmlUtil.tryGetItemText with an empty string as the last argument,
			// rather than the direct elementTextTrim calls the other unmarshallers here use.
			fmsAssignRule.setAssignRule(XmlUtil.tryGetItemText(rootNode, "assignRule", ""));
		}
	}

	private static Document parseText(String text) throws DocumentException, SAXException
	{
		// Set up as in FmsAckMarshaller: external entities and external DTD loading are disabled
		// before the text is read.
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}

}
