/*
 * Converts a task-result command to and from XML. marshal writes a fixed fms root holding an
 * fmsTaskResult element, and unmarshal parses the text with dom4j and reads each field back by
 * element name. The two methods must use the same tag names, and the format argument is not used.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsTaskResult;
import melletec.jwfm.command.ICommand;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 表示通知自动化系统任务情况的命令的序列化类
 * 
 * 
 */
public class FmsTaskResultMarshaller extends BaseCommandMarshaller {

    @Override
    public ICommand createCommand() {
        return new FmsTaskResult();
    }

    @Override
    public byte getCommandType() {
        return CommandTypes.FMS_TASK_RESULT;
    }

    @Override
    public String marshal(IFmsFormat format, ICommand command) {
        // Any command that is not an FmsTaskResult makes this cast throw ClassCastException.
        FmsTaskResult fmsTaskResult = (FmsTaskResult) command;
        StringBuilder sbMessage = new StringBuilder();
        sbMessage.append("<fms version=\"2.0\">");
        sbMessage.append("<fmsTaskResult>");
        appendXmlNode(sbMessage, "taskId", fmsTaskResult.getTaskId());
        appendXmlNode(sbMessage, "taskState", fmsTaskResult.getTaskState());
        appendXmlNode(sbMessage, "taskPercent", fmsTaskResult.getTaskPercent());
        appendXmlNode(sbMessage, "taskDesc", fmsTaskResult.getTaskDesc());
        appendXmlNode(sbMessage, "extSysId", fmsTaskResult.getExtSysId());
        appendXmlNode(sbMessage, "resultInfo", fmsTaskResult.getResultInfo());
        appendXmlNode(sbMessage, "extendInfo", fmsTaskResult.getExtendInfo());
        // startTime is written with formatDate, and unmarshal reads it with parseDate, so both
        // must use the same date form.
        sbMessage.append("<startTime>");
        sbMessage.append(formatDate(fmsTaskResult.getStartTime()));
        sbMessage.append("</startTime>");
        sbMessage.append("</fmsTaskResult>");
        sbMessage.append("</fms>");

        return sbMessage.toString();
    }

    @Override
    public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
        FmsTaskResult fmsTaskResult = (FmsTaskResult) command;
        SAXReader reader = new SAXReader();
        // If the input contains a DOCTYPE declaration, read throws instead of parsing it.
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = reader.read(new StringReader(commandText));
        if (doc != null) {
            // The root must contain an fmsTaskResult child, which is used without a null check.
            // Fields are found by name, so order is free. A missing field element yields null from
            // elementTextTrim.
            Element rootNode = doc.getRootElement().element("fmsTaskResult");
            fmsTaskResult.setTaskId(rootNode.elementTextTrim("taskId"));
            fmsTaskResult.setTaskState(parseInt(rootNode.elementTextTrim("taskState")));
            fmsTaskResult.setTaskPercent(parseInt(rootNode.elementTextTrim("taskPercent")));
            fmsTaskResult.setStartTime(parseDate(rootNode.elementTextTrim("startTime")));
            fmsTaskResult.setTaskDesc(rootNode.elementTextTrim("taskDesc"));
            fmsTaskResult.setExtSysId(rootNode.elementTextTrim("extSysId"));
            fmsTaskResult.setResultInfo(rootNode.elementTextTrim("resultInfo"));
            fmsTaskResult.setExtendInfo(rootNode.elementTextTrim("extendInfo"));
        }
    }
}
