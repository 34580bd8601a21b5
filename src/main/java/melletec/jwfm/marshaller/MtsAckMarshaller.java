/*
 * Converts an MtsAck to and from XML text: marshal writes an mts root with version 2.0 holding an
 * mtsAck element with stateCode and stateDesc, and unmarshal reads that shape back into a command
 * made by createCommand.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.ICommand;
import melletec.jwfm.command.MtsAck;
import melletec.util.XmlUtil;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * MTS命令MTS_ACK序列化
 */
public class MtsAckMarshaller extends BaseCommandMarshaller
{
	@Override
	public byte getCommandType()
	{
		return CommandTypes.MTS_ACK;
	}

	/**
	 * Gives a fresh empty MtsAck for unmarshal to fill in.
	 */
	@Override
	public ICommand createCommand()
	{
		return new MtsAck();
	}

	/**
	 * Built by string concatenation; only stateDesc goes through escapeXml, because stateCode is
	 * an int. Example: code -1 yields <stateCode>-1</stateCode>.
	 */
	@Override
	public String marshal(IFmsFormat format, ICommand command)
	{
		MtsAck mtsAck = (MtsAck) command;
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append("<mts version=\"2.0\">");
		sbMessage.append("<mtsAck>");
		sbMessage.append("<stateCode>");
		sbMessage.append(mtsAck.getStateCode());
		sbMessage.append("</stateCode>");
		sbMessage.append("<stateDesc>");
		sbMessage.append(XmlUtil.escapeXml(mtsAck.getStateDesc()));
		sbMessage.append("</stateDesc>");
		sbMessage.append("</mtsAck>");
		sbMessage.append("</mts>");
		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception
	{
		MtsAck mtsAck = (MtsAck) command;
		Document doc = parseText(commandText);
		if (doc != null)
		{
			// If the root has no mtsAck child, element is null and the next line throws
			// NullPointerException, which unmarshal passes on.
			Element element = doc.getRootElement().element("mtsAck");
			mtsAck.setStateCode(this.parseInt(element.elementTextTrim("stateCode")));
			// elementTextTrim strips surrounding whitespace and gives null when the child is
			// missing.
			mtsAck.setStateDesc(element.elementTextTrim("stateDesc"));

		}
	}

	/**
	 * Each call builds its own SAXReader with loading of external general entities, external
	 * parameter entities and external DTDs switched off, so parsing reads only the given text.
	 */
	private static Document parseText(String text) throws DocumentException, SAXException
	{
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(text));
	}

}
