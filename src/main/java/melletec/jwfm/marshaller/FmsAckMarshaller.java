/*
 * Writes an FmsAck as an fmsAck element with stateCode and stateDesc children inside the <fms
 * version="2.0"> root, and reads such text back. unmarshal fills the command passed to it rather
 * than returning a new one, so an instance, for example one from createCommand, must be supplied.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsAck;
import melletec.jwfm.command.ICommand;
import melletec.util.XmlUtil;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * FMS命令FMS_ACK序列化
 */
public class FmsAckMarshaller extends BaseCommandMarshaller
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.FMS_ACK;
	}

	@Override
	public ICommand createCommand()
	{
		return new FmsAck();
	}

	@Override
	public String marshal(IFmsFormat format, ICommand command)
	{
		// The cast requires an FmsAck; any other ICommand throws ClassCastException.
		FmsAck fmsAck = (FmsAck) command;
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append(ROOT_START);
		sbMessage.append("<fmsAck>");
		sbMessage.append("<stateCode>");
		// The int code is always written; for example, 0 becomes <stateCode>0</stateCode>.
		sbMessage.append(fmsAck.getStateCode());
		sbMessage.append("</stateCode>");
		sbMessage.append("<stateDesc>");
		sbMessage.append(XmlUtil.escapeXml(fmsAck.getStateDesc()));
		sbMessage.append("</stateDesc>");
		sbMessage.append("</fmsAck>");
		sbMessage.append(ROOT_END);
		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception
	{
		FmsAck fmsAck = (FmsAck) command;
		Document doc = parseText(commandText);
		if (doc != null)
		{
			Element element = doc.getRootElement().element("fmsAck");
			// A missing or blank stateCode element becomes 0 through parseInt; surrounding
			// whitespace is trimmed first, so " 5 " gives 5.
			fmsAck.setStateCode(this.parseInt(element.elementTextTrim("stateCode")));
			fmsAck.setStateDesc(element.elementTextTrim("stateDesc"));

		}
	}

	private static Document parseText(String text) throws DocumentException, SAXException
	{
		// External general and parameter entities and external DTD loading are switched off, so
		// parsing does not resolve or fetch outside resources named in the text.
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}

}
