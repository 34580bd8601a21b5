/*
 * Converts an FmsTaskAssign command, made of a taskId and a list of TaskAssign users, to and from
 * <fms version="2.0"><fmsTaskAssign>…<assignUserList>…</assignUserList></fmsTaskAssign></fms>.
 * marshal writes taskId and then one assignUser element per list entry, all through the inherited
 * appendXmlNode. unmarshal parses through readDocument, stores taskId, and rebuilds the list from
 * the assignUserList/assignUser elements in document order.
 */
package melletec.jwfm.marshaller;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import melletec.jwfm.IFmsFormat;
import melletec.jwfm.TaskAssign;
import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.FmsTaskAssign;
import melletec.jwfm.command.ICommand;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FmsTaskAssignMarshaller extends BaseCommandMarshaller {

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
		return CommandTypes.FMS_TASK_ASSIGN;
	}

	@Override
	public ICommand createCommand() {
		return new FmsTaskAssign();
	}

	@Override
	public String marshal(IFmsFormat format, ICommand command) {
		FmsTaskAssign fmsTaskAssign = (FmsTaskAssign) command;
		StringBuilder sbMessage = new StringBuilder();
		sbMessage.append("<fms version=\"2.0\">");
		sbMessage.append("<fmsTaskAssign>");

		// 工单编号
		appendXmlNode(sbMessage, "taskId", fmsTaskAssign.getTaskId());

		// 分配用户信息列表
		sbMessage.append("<assignUserList>");
		// A null list still writes an empty assignUserList wrapper, which unmarshal reads as zero
		// users.
		if (fmsTaskAssign.getTaskAssignList() != null) {
			for (TaskAssign item : fmsTaskAssign.getTaskAssignList()) {
				// Each entry becomes one assignUser element holding userId followed by userName.
				sbMessage.append("<assignUser>");
				// 用户编号
		        appendXmlNode(sbMessage, "userId", item.getUserId());

		        // 用户名称
		        appendXmlNode(sbMessage, "userName", item.getUserName());

				sbMessage.append("</assignUser>");
			}
		}
		sbMessage.append("</assignUserList>");
		sbMessage.append("</fmsTaskAssign>");
		sbMessage.append("</fms>");

		return sbMessage.toString();
	}

	@Override
	public void unmarshal(IFmsFormat format, ICommand command, String commandText) throws Exception {
		FmsTaskAssign fmsTaskAssign = (FmsTaskAssign) command;
		Document doc = readDocument(commandText);
		if (doc != null) {
			// 节点详细
			Element rootNode = doc.getRootElement().element("fmsTaskAssign");

			// 工单编号
			fmsTaskAssign.setTaskId(rootNode.elementTextTrim("taskId"));

			// 分配用户信息列表
			List<Element> assignUsers = rootNode.selectNodes("assignUserList/assignUser");
			// Zero matches leave the command's existing list unchanged rather than setting an
			// empty one. Otherwise a fresh ArrayList replaces it, with one TaskAssign per element
			// and null for any absent userId or userName child.
			if (!assignUsers.isEmpty()) {
				List<TaskAssign> taskAssignList = new ArrayList<TaskAssign>();
				for (Element item : assignUsers) {
					TaskAssign taskAssign = new TaskAssign();
			        // 用户编号
					taskAssign.setUserId(item.elementTextTrim("userId"));

			        // 用户名称
					taskAssign.setUserName(item.elementTextTrim("userName"));

					taskAssignList.add(taskAssign);
				}
				fmsTaskAssign.setTaskAssignList(taskAssignList);
			}
		}
	}
}
