/*
 * Converts an FmsFlowVariable command, which holds a list of FlowVariable entries, to and from
 * <fms
 * version="2.0"><fmsFlowVariable><flowVariableList>…</flowVariableList></fmsFlowVariable></fms>.
 * marshal writes one flowVariable element per entry, with flowInstanceId, variableName and
 * variableValue added through the inherited appendXmlNode. unmarshal selects the flowVariable
 * elements under fmsFlowVariable and builds a new FlowVariable from each one, keeping document
 * order.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import melletec.jwfm.FlowVariable;
import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsFlowVariable;
import melletec.jwfm.command.ICommand;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 设置流程变量编解码
 * 
 */
public class FmsFlowVariableMarshaller extends BaseCommandMarshaller {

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
		return CommandTypes.FMS_FLOW_VARIABLE;
	}

	@Override
	public ICommand createCommand() {
		return new FmsFlowVariable();
	}

	@Override
	public String marshal(IFmsFormat format, ICommand command) {
		FmsFlowVariable fmsFlowVariable = (FmsFlowVariable) command;
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append("<fms version=\"2.0\">");
		sbMessage.append("<fmsFlowVariable>");

		// 流程变量列表
		sbMessage.append("<flowVariableList>");
		// A null list still produces an empty flowVariableList wrapper, so the outer shape of the
		// message stays the same whether or not there are entries.
		if (fmsFlowVariable.getFlowVariableList() != null) {
			for (FlowVariable item : fmsFlowVariable.getFlowVariableList()) {
				sbMessage.append("<flowVariable>");
		        // 流程实例编号
		        appendXmlNode(sbMessage, "flowInstanceId", item.getFlowInstanceId());

		        // 流程变量名称
		        appendXmlNode(sbMessage, "variableName", item.getVariableName());

		        // 流程变量值
		        appendXmlNode(sbMessage, "variableValue", item.getVariableValue());

				sbMessage.append("</flowVariable>");
			}
		}
		sbMessage.append("</flowVariableList>");
		sbMessage.append("</fmsFlowVariable>");
		sbMessage.append("</fms>");

		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
		FmsFlowVariable fmsFlowVariable = (FmsFlowVariable) command;
		Document doc = readDocument(commandText);
		if (doc != null) {
			// selectNodes works relative to fmsFlowVariable, so only flowVariable elements inside
			// its direct flowVariableList child are read. If fmsFlowVariable itself is missing,
			// rootNode is null and that call throws NullPointerException.
			Element rootNode = doc.getRootElement().element("fmsFlowVariable");

			// 流程变量列表
			List<Element> variableElements = rootNode.selectNodes("flowVariableList/flowVariable");
			// With no matches the setter is never called, so the command keeps whatever list it
			// already had instead of receiving an empty one.
			if (!variableElements.isEmpty()) {
				List<FlowVariable> flowVariableList = new ArrayList<FlowVariable>();
				// Each element yields one FlowVariable in document order, and a field whose child
				// element is absent is set to null.
				for (Element item : variableElements) {
					FlowVariable flowVariable = new FlowVariable();
			        // 流程实例编号
					flowVariable.setFlowInstanceId(item.elementTextTrim("flowInstanceId"));

			        // 流程变量名称
					flowVariable.setVariableName(item.elementTextTrim("variableName"));

			        // 流程变量值
					flowVariable.setVariableValue(item.elementTextTrim("variableValue"));

					flowVariableList.add(flowVariable);
				}
				fmsFlowVariable.setFlowVariableList(flowVariableList);
			}
		}
	}
}
