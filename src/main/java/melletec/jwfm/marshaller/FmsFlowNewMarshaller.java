/*
 * Converts an FmsFlowNew command to and from an XML string of the form <fms
 * version="2.0"><fmsFlowNew>…</fmsFlowNew></fms>. marshal reads each getter and appends one child
 * element per field. unmarshal parses the text with readDocument, finds fmsFlowNew under the root
 * and writes each child's trimmed text back through the setters, sending the numeric fields
 * through the inherited parseInt. The two directions share nothing but the element names, so a
 * name changed on one side alone leaves that field unread on the other.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsFlowNew;
import melletec.jwfm.command.ICommand;
import melletec.util.XmlUtil;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FmsFlowNewMarshaller extends BaseCommandMarshaller {

	/**
	 * Turns off external general entities, external parameter entities and external DTD loading
	 * before reading, so parsing fetches nothing named by a DOCTYPE or entity in the text. Text
	 * that is not well-formed XML makes read throw, and unmarshal passes that exception on.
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
		return CommandTypes.FMS_FLOW_NEW;
	}

	@Override
	public ICommand createCommand() {
		return new FmsFlowNew();
	}

	@Override
	public String marshal(IFmsFormat format, ICommand command) {
		// Passing any other ICommand type throws ClassCastException here.
		FmsFlowNew fmsFlowNew = (FmsFlowNew) command;
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append("<fms version=\"2.0\">");
		sbMessage.append("<fmsFlowNew>");
		// 工单Id
		sbMessage.append("<flowId>");
		// flowId, flowType, objType and autoStart are appended as their getters return them, while
		// every text field passes through XmlUtil.escapeXml first.
		sbMessage.append(fmsFlowNew.getFlowId());
		sbMessage.append("</flowId>");

		// 工单类型
		sbMessage.append("<flowType>");
		// The element is named flowType but holds procType, and unmarshal reads flowType back into
		// setProcType.
		sbMessage.append(fmsFlowNew.getProcType());
		sbMessage.append("</flowType>");

		// 父工单Id
		sbMessage.append("<parentTaskId>");
		sbMessage.append(XmlUtil.escapeXml(fmsFlowNew.getParentTaskId()));
		sbMessage.append("</parentTaskId>");
		
		// 工单描述
		sbMessage.append("<flowName>");
		sbMessage.append(XmlUtil.escapeXml(fmsFlowNew.getFlowName()));
		sbMessage.append("</flowName>");

		// 关联对象Id
		sbMessage.append("<objId>");
		sbMessage.append(XmlUtil.escapeXml(fmsFlowNew.getObjId()));
		sbMessage.append("</objId>");

		// 相对对象类型
		sbMessage.append("<objType>");
		sbMessage.append(fmsFlowNew.getObjType());
		sbMessage.append("</objType>");

		// 关联对象Name
		sbMessage.append("<objName>");
		sbMessage.append(XmlUtil.escapeXml(fmsFlowNew.getObjName()));
		sbMessage.append("</objName>");

		// 回调地址
		sbMessage.append("<notifyUrl>");
		sbMessage.append(XmlUtil.escapeXml(fmsFlowNew.getNotifyUrl()));
		sbMessage.append("</notifyUrl>");

		// 扩展信息
		sbMessage.append("<extendInfo>");
		sbMessage.append(XmlUtil.escapeXml(fmsFlowNew.getExtendInfo()));
		sbMessage.append("</extendInfo>");

		// 发起人名称
		sbMessage.append("<createUser>");
		sbMessage.append(XmlUtil.escapeXml(fmsFlowNew.getCreateUser()));
		sbMessage.append("</createUser>");

		// 发起人Id
		sbMessage.append("<createUserId>");
		sbMessage.append(XmlUtil.escapeXml(fmsFlowNew.getCreateUserId()));
		sbMessage.append("</createUserId>");

		// 是否自动启动流程
		sbMessage.append("<autoStart>");
		sbMessage.append(fmsFlowNew.getAutoStart());
		sbMessage.append("</autoStart>");

		sbMessage.append("</fmsFlowNew>");
		sbMessage.append("</fms>");

		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
		FmsFlowNew fmsFlowNew = (FmsFlowNew) command;
		Document doc = readDocument(commandText);
		// If the root has no fmsFlowNew child, element returns null and the first field read
		// throws NullPointerException. A missing field child instead makes elementTextTrim return
		// null, and the text setters store that null as it is.
		if (doc != null) {
			// 工单编号
			Element eleFlowNew = doc.getRootElement().element("fmsFlowNew");
			// Children are found by name, so their order in the text need not follow the order
			// marshal writes them; parentTaskId is written third but read last.
			fmsFlowNew.setFlowId(parseInt(eleFlowNew.elementTextTrim("flowId")));
			// 流程类型
			fmsFlowNew.setProcType(parseInt(eleFlowNew.elementTextTrim("flowType")));
			// 工单描述
			fmsFlowNew.setFlowName(eleFlowNew.elementTextTrim("flowName"));
			// 关联对象Id
			fmsFlowNew.setObjId(eleFlowNew.elementTextTrim("objId"));
			// 关联对象Name
			fmsFlowNew.setObjName(eleFlowNew.elementTextTrim("objName"));
			// 相对对象类型
			fmsFlowNew.setObjType(parseInt(eleFlowNew.elementTextTrim("objType")));
			// 回调地址
			fmsFlowNew.setNotifyUrl(eleFlowNew.elementTextTrim("notifyUrl"));
			// 扩展信息
			fmsFlowNew.setExtendInfo(eleFlowNew.elementTextTrim("extendInfo"));
			// 发起人Name
			fmsFlowNew.setCreateUser(eleFlowNew.elementTextTrim("createUser"));
			// 发起人Id
			fmsFlowNew.setCreateUserId(eleFlowNew.elementTextTrim("createUserId"));
			// 是否自动启动流程
			fmsFlowNew.setAutoStart(parseInt(eleFlowNew.elementTextTrim("autoStart")));
			// 父工单Id
			fmsFlowNew.setParentTaskId(eleFlowNew.elementTextTrim("parentTaskId"));
		}
	}
}
