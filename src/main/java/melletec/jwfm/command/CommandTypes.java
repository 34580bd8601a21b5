/*
 * Byte codes that identify each kind of command. Every command returns one of them from
 * getCommandType, and each marshaller here returns the same code as the command it creates.
 */
package melletec.jwfm.command;

/**
 * 命令类型定义
 */
public interface CommandTypes
{
	/******************** FMS ************************/
	public static final byte FMS_ACK = 51;
	public static final byte FMS_FLOW_NEW = 52;
	public static final byte FMS_FLOW_UPDATE = 53;
	/**
	 * 流程动作
	 */
	public static final byte FMS_FLOW_ACTION = 55;
	/**
	 * 任务动作
	 */
	public static final byte FMS_TASK_ACTION = 56;
	public static final byte FMS_PROCESS_ACTION = 57;
	public static final byte FMS_FLOW_SEARCH = 60;
	public static final byte FMS_TASK_SEARCH = 61;
	public static final byte FMS_FLOW_VARIABLE = 62;
	public static final byte FMS_REQ_ASSIGN_RULE = 70;
	public static final byte FMS_ASSIGNRULE = 71;
	public static final byte FMS_REQ_TASK_ASSIGN = 72;
	public static final byte FMS_TASK_ASSIGN = 73;
	public static final byte FMS_TASK_REQUEST = 74;
	public static final byte FMS_TASK_RESULT = 75;

	/******************** MTS ************************/
	public static final byte MTS_ACK = 80;
	public static final byte MTS_TASK_RESULT = 81;
	public static final byte MTS_CMD = 82;

	/***************************************/
	public static final byte FMS_CMD = 100;
}
