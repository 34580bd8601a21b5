/*
 * Turns command objects into protocol text and back by dispatching to one marshaller per command
 * type. Two static tables, filled once in the static block, drive this: commandMap links a closing
 * tag such as </fmsAck> to a type byte, and commandType2ObjectMap links that byte to its
 * marshaller. marshal looks up by the command's own type; unmarshal finds the type by searching
 * the tail of the text for a closing tag. Both tables are shared by every instance and are only
 * read after class loading.
 */
package melletec.jwfm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import melletec.jwfm.command.CommandTypes;
import melletec.jwfm.command.ICommand;
import melletec.jwfm.marshaller.FmsAckMarshaller;
import melletec.jwfm.marshaller.FmsAssignRuleMarshaller;
import melletec.jwfm.marshaller.FmsFlowActionMarshaller;
import melletec.jwfm.marshaller.FmsFlowNewMarshaller;
import melletec.jwfm.marshaller.FmsFlowUpdateMarshaller;
import melletec.jwfm.marshaller.FmsFlowVariableMarshaller;
import melletec.jwfm.marshaller.FmsProcessActionMarshaller;
import melletec.jwfm.marshaller.FmsReqAssignRuleMarshaller;
import melletec.jwfm.marshaller.FmsReqTaskAssignMarshaller;
import melletec.jwfm.marshaller.FmsTaskActionMarshaller;
import melletec.jwfm.marshaller.FmsTaskAssignMarshaller;
import melletec.jwfm.marshaller.FmsTaskRequestMarshaller;
import melletec.jwfm.marshaller.FmsTaskResultMarshaller;
import melletec.jwfm.marshaller.IFmsCommandMarshaller;
import melletec.jwfm.marshaller.MtsAckMarshaller;
import melletec.jwfm.marshaller.MtsCmdMarshaller;
import melletec.jwfm.marshaller.MtsTaskResultMarshaller;
import melletec.logger.ILog;
import melletec.logger.LogManager;
import melletec.util.StringUtil;

/**
 * Fms报文拼装
 *
 */
public class FmsFormat implements IFmsFormat
{
	/**
	 * key: 报文中包含的关键值，value：命令的类型
	 */
	private static Map<String, Byte>					commandMap				= new HashMap<String, Byte>();

	/**
	 * key：命令类型,value: 处理类
	 */
	private static Map<Byte, IFmsCommandMarshaller>		commandType2ObjectMap	= new HashMap<Byte, IFmsCommandMarshaller>();

	/**
	 * Used only by unmarshal to record parse failures before rethrowing.
	 */
	private static ILog									logger					= LogManager.getLogger("wfm-wfmformat");

	/**
	 * Each key added to commandMap needs a marshaller for its type in the second table, otherwise
	 * unmarshal of matching text throws.
	 */
	static
	{
		// 初始化命令映射信息
		commandMap.put("</fmsAck>", CommandTypes.FMS_ACK);
		commandMap.put("</fmsTaskAction>", CommandTypes.FMS_TASK_ACTION);
		commandMap.put("</fmsFlowNew>", CommandTypes.FMS_FLOW_NEW);
		commandMap.put("</fmsFlowUpdate>", CommandTypes.FMS_FLOW_UPDATE);
		commandMap.put("</fmsFlowAction>", CommandTypes.FMS_FLOW_ACTION);
		commandMap.put("</fmsFlowVariable>", CommandTypes.FMS_FLOW_VARIABLE);
		commandMap.put("</fmsReqAssignRule>", CommandTypes.FMS_REQ_ASSIGN_RULE);
		commandMap.put("</fmsAssignRule>", CommandTypes.FMS_ASSIGNRULE);
		commandMap.put("</fmsReqTaskAssign>", CommandTypes.FMS_REQ_TASK_ASSIGN);
		commandMap.put("</fmsTaskAssign>", CommandTypes.FMS_TASK_ASSIGN);
		commandMap.put("</fmsCmd>", CommandTypes.FMS_CMD);
		commandMap.put("</mtsAck>", CommandTypes.MTS_ACK);
		commandMap.put("</mtsTaskResult>", CommandTypes.MTS_TASK_RESULT);
		commandMap.put("</mtsCmd>", CommandTypes.MTS_CMD);
		commandMap.put("</fmsTaskRequest>", CommandTypes.FMS_TASK_REQUEST);
		commandMap.put("</fmsTaskResult>", CommandTypes.FMS_TASK_RESULT);
		commandMap.put("</fmsProcessAction>", CommandTypes.FMS_PROCESS_ACTION);

		// Marshallers are single shared instances, used for every call from every FmsFormat.
		commandType2ObjectMap.put(CommandTypes.FMS_ACK, new FmsAckMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_TASK_ACTION, new FmsTaskActionMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_FLOW_NEW, new FmsFlowNewMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_FLOW_UPDATE, new FmsFlowUpdateMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_FLOW_ACTION, new FmsFlowActionMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_FLOW_VARIABLE, new FmsFlowVariableMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_REQ_ASSIGN_RULE, new FmsReqAssignRuleMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_ASSIGNRULE, new FmsAssignRuleMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_REQ_TASK_ASSIGN, new FmsReqTaskAssignMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_TASK_ASSIGN, new FmsTaskAssignMarshaller());
		commandType2ObjectMap.put(CommandTypes.MTS_ACK, new MtsAckMarshaller());
		commandType2ObjectMap.put(CommandTypes.MTS_TASK_RESULT, new MtsTaskResultMarshaller());
		commandType2ObjectMap.put(CommandTypes.MTS_CMD, new MtsCmdMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_TASK_REQUEST, new FmsTaskRequestMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_TASK_RESULT, new FmsTaskResultMarshaller());
		commandType2ObjectMap.put(CommandTypes.FMS_PROCESS_ACTION, new FmsProcessActionMarshaller());
	}

	@Override
	public String marshal(ICommand command)
	{
		// If the type has no marshaller, getMarshaller returns null and the next line fails with a
		// NullPointerException.
		IFmsCommandMarshaller marshaller = getMarshaller(command.getCommandType());
		return marshaller.marshal(this, command);
	}

	@Override
	public ICommand unmarshal(String commandText) throws Exception
	{
		ICommand command = null;
		// HashMap key order is unspecified, so if a text's tail held two known closing tags, which
		// one matches could vary; the first key found wins because of the break below.
		Iterator<String> iter = commandMap.keySet().iterator();

		while (iter.hasNext())
		{
			String commandKey = iter.next();
			// 在报文的后50个字符中查找关键字
			if ((StringUtil.right(commandText, 50).lastIndexOf(commandKey) < 0))
			{
				continue;
			}
			IFmsCommandMarshaller marshaller = getMarshaller(commandMap.get(commandKey));
			// Reached when a key exists without a marshaller registered for its type.
			if (marshaller == null)
			{
				throw new Exception("格式不正确，解析报文出错！");
			}
			// A fresh command from the marshaller is filled in place by the unmarshal call below.
			command = marshaller.createCommand();
			try
			{
				marshaller.unmarshal(this, command, commandText);
			}
			catch (Exception ex)
			{
				// Failures are logged, then rethrown as a plain Exception with the same message
				// and the cause attached.
				logger.error("格式不正确，解析报文出错！", ex);
				throw new Exception("格式不正确，解析报文出错！", ex);
			}
			// Stops at the first matching key, so at most one marshaller parses the text.
			break;
		}
		
		// Returns null when no key is found in the tail, rather than throwing; callers must handle
		// null.
		return command;
	}

	/**
	 * 根据命令类型返回相应的处理类
	 * @param commandType
	 * @return
	 */
	protected IFmsCommandMarshaller getMarshaller(byte commandType)
	{
		// The byte is autoboxed for the lookup; a type with no registered marshaller yields null.
		return commandType2ObjectMap.get(commandType);
	}
}
