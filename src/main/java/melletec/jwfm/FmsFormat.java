package melletec.jwfm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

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

	private static ILog									logger					= LogManager.getLogger("wfm-wfmformat");

	static
	{
		// 初始化命令映射信息
		commandMap.put("</fmsAck>", (byte) 51);
		commandMap.put("</fmsTaskAction>", (byte) 56);
		commandMap.put("</fmsFlowNew>", (byte) 52);
		commandMap.put("</fmsFlowUpdate>", (byte) 53);
		commandMap.put("</fmsFlowAction>", (byte) 55);
		commandMap.put("</fmsFlowVariable>", (byte) 62);
		commandMap.put("</fmsReqAssignRule>", (byte) 70);
		commandMap.put("</fmsAssignRule>", (byte) 71);
		commandMap.put("</fmsReqTaskAssign>", (byte) 72);
		commandMap.put("</fmsTaskAssign>", (byte) 73);
		commandMap.put("</fmsCmd>", (byte) 100);
		commandMap.put("</mtsAck>", (byte) 80);
		commandMap.put("</mtsTaskResult>", (byte) 81);
		commandMap.put("</mtsCmd>", (byte) 82);
		commandMap.put("</fmsTaskRequest>", (byte) 74);
		commandMap.put("</fmsTaskResult>", (byte) 75);
		commandMap.put("</fmsProcessAction>", (byte) 57);

		commandType2ObjectMap.put((byte) 51, new FmsAckMarshaller());
		commandType2ObjectMap.put((byte) 56, new FmsTaskActionMarshaller());
		commandType2ObjectMap.put((byte) 52, new FmsFlowNewMarshaller());
		commandType2ObjectMap.put((byte) 53, new FmsFlowUpdateMarshaller());
		commandType2ObjectMap.put((byte) 55, new FmsFlowActionMarshaller());
		commandType2ObjectMap.put((byte) 62, new FmsFlowVariableMarshaller());
		commandType2ObjectMap.put((byte) 70, new FmsReqAssignRuleMarshaller());
		commandType2ObjectMap.put((byte) 71, new FmsAssignRuleMarshaller());
		commandType2ObjectMap.put((byte) 72, new FmsReqTaskAssignMarshaller());
		commandType2ObjectMap.put((byte) 73, new FmsTaskAssignMarshaller());
		commandType2ObjectMap.put((byte) 80, new MtsAckMarshaller());
		commandType2ObjectMap.put((byte) 81, new MtsTaskResultMarshaller());
		commandType2ObjectMap.put((byte) 82, new MtsCmdMarshaller());
		commandType2ObjectMap.put((byte) 74, new FmsTaskRequestMarshaller());
		commandType2ObjectMap.put((byte) 75, new FmsTaskResultMarshaller());
		commandType2ObjectMap.put((byte) 57, new FmsProcessActionMarshaller());
	}

	@Override
	public String marshal(ICommand command)
	{
		IFmsCommandMarshaller marshaller = getMarshaller(command.getCommandType());
		return marshaller.marshal(this, command);
	}

	@Override
	public ICommand unmarshal(String commandText) throws Exception
	{
		ICommand command = null;
		Iterator<String> iter = commandMap.keySet().iterator();

		while (iter.hasNext())
		{
			String commandKey = iter.next();
			// 在报文的后50个字符中查找关键字
			if ((StringUtil.right(commandText, 50).lastIndexOf(commandKey) < 0))
			{
				continue;
			}
			IFmsCommandMarshaller marshaller = getMarshaller(commandMap.get(commandKey).byteValue());
			if (marshaller == null)
			{
				throw new Exception("格式不正确，解析报文出错！");
			}
			command = marshaller.createCommand();
			try
			{
				marshaller.unmarshal(this, command, commandText);
			}
			catch (Exception ex)
			{
				logger.error("格式不正确，解析报文出错！", ex);
				throw new Exception("格式不正确，解析报文出错！", ex);
			}
			break;
		}
		
		return command;
	}

	/**
	 * 根据命令类型返回相应的处理类
	 * @param commandType
	 * @return
	 */
	protected IFmsCommandMarshaller getMarshaller(byte commandType)
	{
		return commandType2ObjectMap.get(commandType);
	}
}
