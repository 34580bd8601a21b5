/*
 * Converts an MTS task-result command to and from XML under an mts root. An optional mtsHeader
 * comes first, followed by mtsTaskResult with the task id, type, state, percent, a state
 * description and raw resultInfo XML. marshal writes most fields directly between hand-written
 * tags. unmarshal parses with dom4j, turns the three numeric fields back with parseInt, and
 * rebuilds resultInfo from its child elements, so both methods must keep the same tag names. The
 * format argument is not used.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;
import java.util.List;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.ICommand;
import melletec.jwfm.command.MtsHeader;
import melletec.jwfm.command.MtsTaskResult;
import melletec.util.XmlUtil;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 表示通知MTS任务情况的命令的序列化类
 * 
 * 
 */
public class MtsTaskResultMarshaller extends BaseCommandMarshaller {

    @Override
    public byte getCommandType() {
        return CommandTypes.MTS_TASK_RESULT;
    }

    @Override
    public ICommand createCommand() {
        return new MtsTaskResult();
    }

    @Override
    public String marshal(IFmsFormat format, ICommand command) {
        MtsTaskResult mtsResult = (MtsTaskResult) command;

        StringBuilder sbMessage = new StringBuilder();
        sbMessage.append("<mts version=\"2.0\">");
        // Without a header no mtsHeader element is written, and unmarshal then leaves the header
        // unset.
        MtsHeader header = mtsResult.getHeader();
        if (header != null) {
            sbMessage.append("<mtsHeader>");
            appendXmlNode(sbMessage, "managerID", header.getManagerID());
            appendXmlNode(sbMessage, "actorID", header.getActorID());
            appendXmlNode(sbMessage, "workerID", header.getWorkerID());
            appendXmlNode(sbMessage, "messageID", header.getMessageID());
            sbMessage.append("</mtsHeader>");
        }
        sbMessage.append("<mtsTaskResult>");
        sbMessage.append("<taskID>");
        // The tag here is taskID with a capital D, and unmarshal reads the same spelling.
        sbMessage.append(XmlUtil.escapeXml(mtsResult.getTaskId()));
        sbMessage.append("</taskID>");
        sbMessage.append("<taskType>");
        // taskType, taskState and taskPercent are appended as they are, without escaping.
        // unmarshal reads them back with parseInt.
        sbMessage.append(mtsResult.getTaskType());
        sbMessage.append("</taskType>");
        sbMessage.append("<taskState>");
        sbMessage.append(mtsResult.getTaskState());
        sbMessage.append("</taskState>");
        sbMessage.append("<taskPercent>");
        sbMessage.append(mtsResult.getTaskPercent());
        sbMessage.append("</taskPercent>");
        appendXmlNode(sbMessage, "stateDesc", mtsResult.getStateDesc());
        sbMessage.append("<resultInfo>");
        // resultInfo is inserted unchanged, so it must be well-formed XML. A null value becomes an
        // empty resultInfo element.
        sbMessage.append(mtsResult.getResultInfo() == null ? "" : mtsResult.getResultInfo());
        sbMessage.append("</resultInfo>");

        sbMessage.append("</mtsTaskResult>");
        sbMessage.append("</mts>");

        return sbMessage.toString();
    }

    @Override
    public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
        MtsTaskResult taskResult = (MtsTaskResult) command;

        SAXReader reader = new SAXReader();
        // With this feature on, input that contains a DOCTYPE declaration makes read throw.
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = reader.read(new StringReader(commandText));
        if (doc != null) {
            Element eleHeader = doc.getRootElement().element("mtsHeader");
            if (eleHeader != null) {
                MtsHeader header = new MtsHeader();
                header.setManagerID(eleHeader.elementTextTrim("managerID"));
                header.setActorID(eleHeader.elementTextTrim("actorID"));
                header.setWorkerID(eleHeader.elementTextTrim("workerID"));
                header.setMessageID(eleHeader.elementTextTrim("messageID"));
                taskResult.setHeader(header);
            }

            // The root must contain an mtsTaskResult child, because it is used without a null
            // check.
            Element element = doc.getRootElement().element("mtsTaskResult");
            taskResult.setTaskId(element.elementTextTrim("taskID"));
            taskResult.setTaskType(parseInt(element.elementTextTrim("taskType")));
            taskResult.setTaskState(parseInt(element.elementTextTrim("taskState")));
            taskResult.setTaskPercent(parseInt(element.elementTextTrim("taskPercent")));
            // Unlike the other fields, stateDesc is read with elementText, so its leading and
            // trailing whitespace is kept.
            taskResult.setStateDesc(element.elementText("stateDesc"));
            Element elResult = element.element("resultInfo");
            if (elResult != null) {
                // Only the child elements of resultInfo are joined through asXML, and plain text
                // directly inside it is lost.
                List<Element> elements = elResult.elements();
                // If resultInfo has no child elements, setResultInfo is not called, and the
                // earlier value stays.
                if (!elements.isEmpty()) {
                    StringBuilder retInfo = new StringBuilder();
                    for (Element retItem : elements) {
                        retInfo.append(retItem.asXML());
                    }
                    taskResult.setResultInfo(retInfo.toString());
                }
            }
        }
    }
}
