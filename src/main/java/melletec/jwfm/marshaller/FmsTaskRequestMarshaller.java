/*
 * Serializes a task-request command to an XML string and parses such a string back into the same
 * command type. marshal builds the text by hand in a StringBuilder: a fixed fms root, one
 * fmsTaskRequest element with the scalar fields, startTime, and a variables list. unmarshal parses
 * with dom4j and looks each field up by element name, so element order in the input does not
 * matter. The element names in both methods must stay identical, because each side only finds what
 * the other writes. The format argument is not read by either method.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import melletec.jwfm.FlowVariable;
import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsTaskRequest;
import melletec.jwfm.command.ICommand;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 流程自动化提交任务的自动化命令的序列化类
 * 
 * 
 */
public class FmsTaskRequestMarshaller extends BaseCommandMarshaller {

    @Override
    public byte getCommandType() {
        return CommandTypes.FMS_TASK_REQUEST;
    }

    @Override
    public ICommand createCommand() {
        return new FmsTaskRequest();
    }

    @Override
    public String marshal(IFmsFormat format, ICommand command) {
        // The command must be an FmsTaskRequest, or this cast throws ClassCastException.
        FmsTaskRequest fmsTaskRequest = (FmsTaskRequest) command;

        StringBuilder sbMessage = new StringBuilder();

        // The root name, its version attribute and the fmsTaskRequest wrapper are fixed strings,
        // so every output has the same outer shape.
        sbMessage.append("<fms version=\"2.0\">");
        sbMessage.append("<fmsTaskRequest>");

        appendXmlNode(sbMessage, "taskId", fmsTaskRequest.getTaskId());
        appendXmlNode(sbMessage, "flowId", fmsTaskRequest.getFlowId());
        appendXmlNode(sbMessage, "flowInstanceId", fmsTaskRequest.getFlowInstanceId());
        // The procType value is written under the tag flowType, and unmarshal reads flowType back
        // into setProcType, so a rename must be made on both sides.
        appendXmlNode(sbMessage, "flowType", fmsTaskRequest.getProcType());
        appendXmlNode(sbMessage, "actId", fmsTaskRequest.getActId());
        appendXmlNode(sbMessage, "actType", fmsTaskRequest.getActType());
        appendXmlNode(sbMessage, "flowActId", fmsTaskRequest.getFlowActId());
        appendXmlNode(sbMessage, "name", fmsTaskRequest.getName());
        appendXmlNode(sbMessage, "taskState", fmsTaskRequest.getTaskState());
        appendXmlNode(sbMessage, "taskDesc", fmsTaskRequest.getTaskDesc());
        appendXmlNode(sbMessage, "objId", fmsTaskRequest.getObjId());
        appendXmlNode(sbMessage, "objName", fmsTaskRequest.getObjName());
        appendXmlNode(sbMessage, "objSchemaName", fmsTaskRequest.getObjSchemaName());
        appendXmlNode(sbMessage, "objType", fmsTaskRequest.getObjType());
        appendXmlNode(sbMessage, "extSysId", fmsTaskRequest.getExtSysId());
        appendXmlNode(sbMessage, "extendInfo", fmsTaskRequest.getExtendInfo());
        appendXmlNode(sbMessage, "notifyUrl", fmsTaskRequest.getNotiryUrl());
        // startTime is built by hand around formatDate, and unmarshal reads it with parseDate, so
        // the two must agree on the date form.
        sbMessage.append("<startTime>");
        sbMessage.append(formatDate(fmsTaskRequest.getStartTime()));
        sbMessage.append("</startTime>");
        // 数据流变量
        sbMessage.append("<variables>");
        // The variables element is written even when the list is null or empty. unmarshal then
        // sets an empty list, so a null list comes back as an empty one.
        if (fmsTaskRequest.getFlowVarLst() != null && !fmsTaskRequest.getFlowVarLst().isEmpty()) {
            for (FlowVariable flowVariable : fmsTaskRequest.getFlowVarLst()) {
                // With two variables a=1 and b=2, this loop yields variables containing a variable
                // with name a and value 1, then one with name b and value 2.
                sbMessage.append("<variable>");
                appendXmlNode(sbMessage, "name", flowVariable.getVariableName());
                appendXmlNode(sbMessage, "value", flowVariable.getVariableValue());
                sbMessage.append("</variable>");
            }
        }
        sbMessage.append("</variables>");

        sbMessage.append("</fmsTaskRequest>");
        sbMessage.append("</fms>");

        return sbMessage.toString();
    }

    @Override
    public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
        FmsTaskRequest fmsTaskRequest = (FmsTaskRequest) command;
        SAXReader reader = new SAXReader();
        // With this Xerces feature set, read rejects any input that has a DOCTYPE declaration and
        // throws instead of returning a document.
        reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Document doc = reader.read(new StringReader(commandText));
        if (doc != null) {
            // The text is expected to have a root with an fmsTaskRequest child, which is used
            // below without a null check. A missing field element makes elementTextTrim return
            // null, and that null is passed on to the setter or to parseInt.
            Element rootNode = doc.getRootElement().element("fmsTaskRequest");

            fmsTaskRequest.setTaskId(rootNode.elementTextTrim("taskId"));
            fmsTaskRequest.setFlowId(parseInt(rootNode.elementTextTrim("flowId")));
            fmsTaskRequest.setFlowInstanceId(rootNode.elementTextTrim("flowInstanceId"));
            fmsTaskRequest.setProcType(parseInt(rootNode.elementTextTrim("flowType")));
            fmsTaskRequest.setActId(parseInt(rootNode.elementTextTrim("actId")));
            fmsTaskRequest.setActType(parseInt(rootNode.elementTextTrim("actType")));
            fmsTaskRequest.setFlowActId(parseInt(rootNode.elementTextTrim("flowActId")));
            fmsTaskRequest.setName(rootNode.elementTextTrim("name"));
            fmsTaskRequest.setTaskState(parseInt(rootNode.elementTextTrim("taskState")));
            fmsTaskRequest.setObjId(rootNode.elementTextTrim("objId"));
            fmsTaskRequest.setObjName(rootNode.elementTextTrim("objName"));
            fmsTaskRequest.setObjSchemaName(rootNode.elementTextTrim("objSchemaName"));
            fmsTaskRequest.setObjType(parseInt(rootNode.elementTextTrim("objType")));
            fmsTaskRequest.setStartTime(parseDate(rootNode.elementTextTrim("startTime")));
            fmsTaskRequest.setTaskDesc(rootNode.elementTextTrim("taskDesc"));
            fmsTaskRequest.setExtSysId(rootNode.elementTextTrim("extSysId"));
            fmsTaskRequest.setExtendInfo(rootNode.elementTextTrim("extendInfo"));
            fmsTaskRequest.setNotiryUrl(rootNode.elementTextTrim("notifyUrl"));

            // 变量
            Element listElement = rootNode.element("variables");
            // If there is no variables element, the command's variable list is left as it was. If
            // the element is present but empty, an empty list replaces it.
            if (listElement != null) {
                List<FlowVariable> varList = new ArrayList<FlowVariable>();
                List<Element> elements = listElement.elements();
                if (elements != null) {
                    // Each child element of variables becomes a variable, whatever its tag name. A
                    // child without name or value gets null there.
                    for (Element varItem : elements) {
                        FlowVariable var = new FlowVariable();
                        var.setVariableName(varItem.elementTextTrim("name"));
                        var.setVariableValue(varItem.elementTextTrim("value"));
                        varList.add(var);
                    }
                }

                fmsTaskRequest.setFlowVarLst(varList);
            }

        }
    }

}
