/*
 * Converts an MTS command to and from XML under an mts root. An optional mtsHeader with four ids
 * comes first, followed by mtsCmd holding cmdType and cmdInfo. cmdInfo carries raw XML. marshal
 * inserts it unchanged, and unmarshal rebuilds it by serializing each child element, so the header
 * and cmdInfo handling must be kept in step on both sides. The format argument is not read.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;
import java.util.List;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.ICommand;
import melletec.jwfm.command.MtsCmd;
import melletec.jwfm.command.MtsHeader;
import melletec.util.XmlUtil;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 反馈MTS的命令的序列化类
 * 
 * 
 */
public class MtsCmdMarshaller extends BaseCommandMarshaller {

    @Override
    public byte getCommandType() {
        return CommandTypes.MTS_CMD;
    }

    @Override
    public ICommand createCommand() {
        return new MtsCmd();
    }

    @Override
    public String marshal(IFmsFormat format, ICommand command) {
        MtsCmd mtsCmd = (MtsCmd) command;

        MtsHeader header = mtsCmd.getHeader();
        StringBuilder sbMessage = new StringBuilder();
        sbMessage.append("<mts version=\"2.0\">");
        // The header is optional. With a null header no mtsHeader element is written, and
        // unmarshal then leaves the header unset.
        if (header != null) {
            sbMessage.append("<mtsHeader>");
            appendXmlNode(sbMessage, "managerID", header.getManagerID());
            appendXmlNode(sbMessage, "actorID", header.getActorID());
            appendXmlNode(sbMessage, "workerID", header.getWorkerID());
            appendXmlNode(sbMessage, "messageID", header.getMessageID());
            sbMessage.append("</mtsHeader>");
        }
        sbMessage.append("<mtsCmd>");
        sbMessage.append("<cmdType>");
        // cmdType goes through XmlUtil.escapeXml and not through appendXmlNode. Its tags are
        // written here by hand.
        sbMessage.append(XmlUtil.escapeXml(mtsCmd.getCmdType()));
        sbMessage.append("</cmdType>");

        sbMessage.append("<cmdInfo>");
        if (mtsCmd.getCmdInfo() != null) {
            // cmdInfo is inserted unchanged, so it must be a well-formed XML fragment, or the
            // whole message will not parse. A null value gives an empty cmdInfo element.
            sbMessage.append(mtsCmd.getCmdInfo());
        }
        sbMessage.append("</cmdInfo>");

        sbMessage.append("</mtsCmd>");
        sbMessage.append("</mts>");

        return sbMessage.toString();
    }

    @Override
    public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
        MtsCmd mtsCmd = (MtsCmd) command;

        SAXReader reader = new SAXReader();
        // When this feature is set, read throws on any input that has a DOCTYPE declaration.
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = reader.read(new StringReader(commandText));
        if (doc != null) {
            Element eleHeader = doc.getRootElement().element("mtsHeader");
            // The root must have an mtsCmd child, because element is dereferenced below without a
            // check.
            Element element = doc.getRootElement().element("mtsCmd");

            if (eleHeader != null) {
                MtsHeader header = new MtsHeader();
                header.setManagerID(eleHeader.elementTextTrim("managerID"));
                header.setActorID(eleHeader.elementTextTrim("actorID"));
                header.setWorkerID(eleHeader.elementTextTrim("workerID"));
                header.setMessageID(eleHeader.elementTextTrim("messageID"));
                mtsCmd.setHeader(header);
            }

            mtsCmd.setCmdType(element.elementTextTrim("cmdType"));
            Element elCmdInfo = element.element("cmdInfo");
            if (elCmdInfo != null) {
                // Only child elements are kept, and bare text directly inside cmdInfo is dropped.
                // For example, cmdInfo holding p elements with texts 1 and 2 is rebuilt as the
                // string of both p elements joined together.
                List<Element> elCmdInfos = elCmdInfo.elements();
                // If cmdInfo has no child elements, setCmdInfo is not called, and the command
                // keeps its earlier value.
                if (!elCmdInfos.isEmpty()) {
                    StringBuilder cmdInfo = new StringBuilder();
                    for (Element cmdItem : elCmdInfos) {
                        cmdInfo.append(cmdItem.asXML());
                    }
                    mtsCmd.setCmdInfo(cmdInfo.toString());
                }
            }
        }
    }

}
