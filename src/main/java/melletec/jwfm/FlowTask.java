/*
 * Holds the runtime record of one task instance within a flow, each field bound to an upper-case
 * column name through @FieldName, with the XML helpers inherited from FlowObjectBase. It ties to
 * its flow by flowInstanceId and flowId and to its template by flowActId, and records state,
 * progress, return count, users, parameters and three timestamps. All accessors store and return
 * values directly, without checks or copies.
 */
package melletec.jwfm;

import java.util.Date;

import melletec.sqlclient.FieldName;

/**
 * 任务执行信息，对应一个任务实例
 *
 */
public class FlowTask extends FlowObjectBase {
	private static final long	serialVersionUID	= 1L;
	/**
	 * Archive id per the accessor docs; an int defaulting to 0, separate from the string taskId.
	 */
	@FieldName(name = "ACT_ID")
	private int					actId;
	@FieldName(name = "PROC_TYPE")
	private int					procType;
	@FieldName(name = "PROC_ID")
	private int					flowId;
	@FieldName(name = "PROCACT_ID")
	private int					flowActId;
	/**
	 * Plain int with no accessor docs; it reads 0 when unset, so 0 cannot be told apart from an
	 * unset parent here.
	 */
	@FieldName(name = "PARENT_ID")
	private int					parentId;
	@FieldName(name = "ACT_LEVEL")
	private int					actLevel;
	/**
	 * Int type code; nothing here ties it to FlowNodeTypes, so any int is accepted.
	 */
	@FieldName(name = "ACT_TYPE")
	private int					actType;
	/**
	 * No range check; values outside 0 to 100 are stored as given.
	 */
	@FieldName(name = "TASK_PERCENT")
	private int					taskPercent;			// 任务进度
	@FieldName(name = "BACK_TIMES")
	private int					backTimes;				// 退回次数
	/**
	 * Plain int, 0 until set; setTaskState accepts any value.
	 */
	@FieldName(name = "TASK_STATE")
	private int					taskState;				// 任务状态
	@FieldName(name = "TASK_ID")
	private String				taskId;					// 任务实例ID
	@FieldName(name = "TASK_DESC")
	private String				taskDesc;				// 任务说明
	@FieldName(name = "OBJ_ID")
	private String				objId;					// 处理对象ID
	@FieldName(name = "OBJ_NAME")
	private String				objName;				// 处理对象名称
	@FieldName(name = "OBJ_TYPE")
	private int					objType;				// 处理对象类型
	@FieldName(name = "NOTIFY_URL")
	private String				notifyUrl;				//任务通知的接口
	@FieldName(name = "ACT_PARAM")
	private String				actParam;				// 任务执行参数
	@FieldName(name = "TASK_PARAM")
	private String				taskParam;				// 启动流程的任务参数
	/**
	 * String id from EXT_TASKID, separate from taskId and from the int actId.
	 */
	@FieldName(name = "EXT_TASKID")
	private String				extTaskId;				// 外部任务ID
	@FieldName(name = "EXECUTE_USER")
	private String				executeUser;			// 任务执行用户
	/**
	 * startUser, createUser and executeUser are separate string columns, so the user who created,
	 * started and executed a task can differ.
	 */
	@FieldName(name = "START_USER")
	private String				startUser;				// 任务开始执行用户
	@FieldName(name = "CREATE_USER")
	private String				createUser;				// 任务创建用户
	/**
	 * Mapped to column ACTION, so lookups by column name use ACTION rather than the field name.
	 */
	@FieldName(name = "ACTION")
	private String				actAction;				// 操作执行的action
	@FieldName(name = "PROCEXEC_ID")
	private String				flowInstanceId;			// 流程实例ID
	/**
	 * Column is PROCACT_NAME; kept separate from taskDesc, which maps to TASK_DESC.
	 */
	@FieldName(name = "PROCACT_NAME")
	private String				actName;				// 任务描述
	/**
	 * The three Date fields are stored and returned by reference; Date is mutable, so editing a
	 * returned value changes this task.
	 */
	@FieldName(name = "START_TIME")
	private Date				startTime;				// 任务开始执行时间
	@FieldName(name = "CREATE_TIME")
	private Date				createTime;				// 任务创建时间
	@FieldName(name = "END_TIME")
	private Date				endTime;				// 任务执行完成时间

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getActLevel() {
		return actLevel;
	}

	public void setActLevel(int actLevel) {
		this.actLevel = actLevel;
	}

	public int getActType() {
		return actType;
	}

	public void setActType(int actType) {
		this.actType = actType;
	}

	public int getProcType() {
		return procType;
	}

	public void setProcType(int procType) {
		this.procType = procType;
	}

	public int getFlowId() {
		return flowId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getTaskPercent() {
		return taskPercent;
	}

	public void setTaskPercent(int taskPercent) {
		this.taskPercent = taskPercent;
	}

	/** 
	 * 获取任务归档id
	 */
	public int getActId() {
		return actId;
	}

	/** 
	 * 设置任务归档id
	 */
	public void setActId(int actId) {
		this.actId = actId;
	}

	/** 
	 * 获取任务模板id
	 */
	public int getFlowActId() {
		return flowActId;
	}

	/** 
	 * 设置任务模板id
	 */
	public void setFlowActId(int flowActId) {
		// Stored as given; an unset template id reads back as 0.
		this.flowActId = flowActId;
	}

	/** 
	 * 获取任务退回次数
	 */
	public int getBackTimes() {
		return backTimes;
	}

	/** 
	 * 设置任务退回次数
	 */
	public void setBackTimes(int backTimes) {
		// Overwrites the count; nothing here increments it, so callers add returns themselves.
		this.backTimes = backTimes;
	}

	/** 
	 * 获取任务执行状态
	 */
	public int getTaskState() {
		return taskState;
	}

	/** 
	 * 设置任务执行状态
	 */
	public void setTaskState(int taskState) {
		this.taskState = taskState;
	}

	/** 
	 * 获取处理对象ID
	 */
	public String getObjId() {
		return objId;
	}

	/** 
	 * 设置处理对象ID
	 */
	public void setObjId(String objId) {
		this.objId = objId;
	}

	/** 
	 * 获取处理对象名称
	 */
	public String getObjName() {
		return objName;
	}

	/** 
	 * 设置处理对象名称
	 */
	public void setObjName(String objName) {
		this.objName = objName;
	}

	/** 
	 * 获取流程实例ID
	 */
	public String getFlowInstanceId() {
		return flowInstanceId;
	}

	/** 
	 * 设置流程实例ID
	 */
	public void setFlowInstanceId(String flowInstanceId) {
		this.flowInstanceId = flowInstanceId;
	}

	/** 
	 * 获取任务实例ID
	 */
	public String getTaskId() {
		return taskId;
	}

	/** 
	 * 设置任务实例ID
	 */
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/** 
	 * 获取任务说明
	 */
	public String getTaskDesc() {
		return taskDesc;
	}

	/** 
	 * 设置任务说明
	 */
	public void setTaskDesc(String taskDesc) {
		this.taskDesc = taskDesc;
	}

	/** 
	 * 获取启动流程的任务参数
	 */
	public String getTaskParam() {
		return taskParam;
	}

	/** 
	 * 设置启动流程的任务参数
	 */
	public void setTaskParam(String taskParam) {
		this.taskParam = taskParam;
	}

	/** 
	 * 获取任务执行参数
	 */
	public String getActParam() {
		return actParam;
	}

	/** 
	 * 设置任务执行参数
	 */
	public void setActParam(String actParam) {
		this.actParam = actParam;
	}

	/** 
	 * 获取任务描述
	 */
	public String getActName() {
		return actName;
	}

	/** 
	 * 设置任务描述
	 */
	public void setActName(String actName) {
		this.actName = actName;
	}

	/** 
	 * 获取外部任务ID
	 */
	public String getExtTaskId() {
		return extTaskId;
	}

	/** 
	 * 设置外部任务ID
	 */
	public void setExtTaskId(String extTaskId) {
		this.extTaskId = extTaskId;
	}

	/** 
	 * 获取操作执行的action
	 */
	public String getActAction() {
		return actAction;
	}

	/** 
	 * 设置操作执行的action
	 */
	public void setActAction(String actAction) {
		this.actAction = actAction;
	}

	/** 
	 * 获取任务执行用户
	 */
	public String getExecuteUser() {
		return executeUser;
	}

	/** 
	 * 设置任务执行用户
	 */
	public void setExecuteUser(String executeUser) {
		this.executeUser = executeUser;
	}

	/** 
	 * 获取任务开始执行用户
	 */
	public String getStartUser() {
		return startUser;
	}

	/** 
	 * 设置任务开始执行用户
	 */
	public void setStartUser(String startUser) {
		this.startUser = startUser;
	}

	/** 
	 * 获取任务创建用户
	 */
	public String getCreateUser() {
		return createUser;
	}

	/** 
	 * 设置任务创建用户
	 */
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	/** 
	 * 获取任务开始执行时间
	 */
	public Date getStartTime() {
		return startTime;
	}

	/** 
	 * 设置任务开始执行时间
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/** 
	 * 获取任务创建时间
	 */
	public Date getCreateTime() {
		return createTime;
	}

	/** 
	 * 设置任务创建时间
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/** 
	 * 获取任务执行完成时间
	 */
	public Date getEndTime() {
		return endTime;
	}

	/** 
	 * 设置任务执行完成时间
	 */
	public void setEndTime(Date endTime) {
		// Any Date or null is accepted; nothing checks it against startTime or createTime.
		this.endTime = endTime;
	}

	/** 
	 * 获取 处理对象类型
	 * @return int 处理对象类型
	 */
	public int getObjType() {
		return this.objType;
	}

	/** 
	 * 设置 处理对象类型
	 * @param objType 
	 *            需要设置的处理对象类型
	 */
	public void setObjType(int objType) {
		// Any int is stored; no list of object types is checked.
		this.objType = objType;
	}

	/** 
	 * 获取任务通知的接口
	 * @return String 任务通知的接口
	 */
	public String getNotifyUrl() {
		return this.notifyUrl;
	}

	/** 
	 * 设置 任务通知的接口
	 * @param notifyUrl 需要设置的任务通知的接口
	 */
	public void setNotifyUrl(String notifyUrl) {
		// Stored as a plain string; no URL format is checked.
		this.notifyUrl = notifyUrl;
	}

}
