/*
 * Holds the runtime record of one flow instance: its flow id, type, version and state, the object
 * it processes, the starting user and time, a parent task id, a notify address, variables and
 * extension text. Fields carry @FieldName column names, and the class inherits the XML deserialize
 * and serializeItem helpers from FlowObjectBase. Accessors store and return values directly, with
 * no checks or copying.
 */
package melletec.jwfm;

import java.util.Date;
import java.util.HashMap;

import melletec.sqlclient.FieldName;

/**
 * 流程执行信息，对应一个流程实例
 *
 */
public class FlowInstance extends FlowObjectBase {
	private static final long	serialVersionUID	= 1L;
	@FieldName(name = "proc_id")
	private int					flowId;
	@FieldName(name = "proc_type")
	private int					procType;
	/**
	 * Plain int defaulting to 0; nothing in this class limits it to a fixed set of state codes.
	 */
	@FieldName(name = "proc_state")
	private int					flowState;				// 流程的状态
	@FieldName(name = "procexec_id")
	private String				flowInstanceId;			// 流程实例ID
	@FieldName(name = "proc_name")
	private String				flowName;				// 流程名称
	@FieldName(name = "obj_id")
	private String				objId;					// 处理对象ID
	@FieldName(name = "obj_name")
	private String				objName;				// 处理对象名称
	@FieldName(name = "obj_type")
	private int					objType;				// 处理对象类型
	@FieldName(name = "start_userid")
	private String				createUserId;			// 创建者
	@FieldName(name = "start_user")
	private String				createUser;				// 创建者名称
	@FieldName(name = "state_desc")
	private String				stateDesc;				// 状态描述信息
	@FieldName(name = "start_time")
	private Date				startTime;				// 开始时间
	@FieldName(name = "parent_taskid")
	private String				parentTaskID;			// 属于哪个任务实例
	@FieldName(name = "notify_url")
	private String				notifyUrl;				//任务通知的接口
	/**
	 * Int version of the flow from column proc_ver, 0 until set.
	 */
	@FieldName(name = "proc_ver")
	private int					procVer;				// 流程版本
	private HashMap<String, String> variableList;		// 流程变量，Map,key：变量名，value：变量值
	private String				extendInfo;				// 扩展信息

	/** 
	 * 获取流程实例标示
	 */
	public String getFlowInstanceId() {
		return this.flowInstanceId;
	}

	/** 
	 * 设置流程实例标示
	 */
	public void setFlowInstanceId(String val) {
		this.flowInstanceId = val;
	}

	/**
	 * 获取流程Id 
	 */
	public int getFlowId() {
		return flowId;
	}

	/**
	 * 设置流程Id 
	 */
	public void setFlowId(int val) {
		this.flowId = val;
	}

	/**
	 * 获取流程名称
	 */
	public String getFlowName() {
		return flowName;
	}

	/** 
	 * 设置流程名称
	 */
	public void setFlowName(String val) {
		this.flowName = val;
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
	public void setObjId(String val) {
		this.objId = val;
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
	public void setObjName(String val) {
		this.objName = val;
	}

	/** 
	 * 获取创建流程实例的用户ID
	 */
	public String getCreateUserId() {
		return createUserId;
	}

	/** 
	 * 设置创建流程实例的用户ID
	 */

	public void setCreateUserId(String val) {
		this.createUserId = val;
	}

	/** 
	 * 获取创建流程实例的用户名
	 */

	public String getCreateUser() {
		return createUser;
	}

	/** 
	 * 设置创建流程实例的用户名
	 */

	public void setCreateUser(String val) {
		this.createUser = val;
	}

	/** 
	 * 获取流程实例状态
	 */

	public int getFlowState() {
		return flowState;
	}

	/** 
	 * 设置流程实例状态
	 */

	public void setFlowState(int val) {
		// Any int is accepted, so callers keep the state value consistent themselves.
		this.flowState = val;
	}

	/** 
	 * 获取流程实例状态说明
	 */

	public String getStateDesc() {
		return stateDesc;
	}

	/** 
	 * 设置流程实例状态说明
	 */

	public void setStateDesc(String val) {
		this.stateDesc = val;
	}

	/** 
	 * 获取流程变量集合
	 */

	public HashMap<String, String> getVariableList() {
		// Returns the held map itself, so edits through the result change this instance's
		// variables, and a null result means none was set.
		return variableList;
	}

	/** 
	 * 设置流程变量集合
	 */

	public void setVariableList(HashMap<String, String> variableList) {
		// Keeps the caller's map reference, not a copy; later changes by the caller show through
		// getVariableList.
		this.variableList = variableList;
	}

	/** 
	 * 获取开始执行流程的时间
	 */
	public Date getStartTime() {
		// Returns the stored Date object; Date is mutable, so changing it changes this instance's
		// start time.
		return startTime;
	}

	/** 
	 * 设置开始执行流程的时间
	 */
	public void setStartTime(Date val) {
		this.startTime = val;
	}

	/** 
	 * 获取扩展信息
	 */
	public String getExtendInfo() {
		return extendInfo;
	}

	/** 
	 * 设置扩展信息
	 */
	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}

	/** 
	 * 设置 属于哪个任务实例
	 * @param parentTaskID 
	 *            需要设置的任务实例
	 */
	public void setParentTaskID(String parentTaskID) {
		this.parentTaskID = parentTaskID;
	}

	/** 
	 * 获取 属于哪个任务实例
	 * @return String 属于哪个任务实例
	 */
	public String getParentTaskID() {
		return this.parentTaskID;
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
	 * 获取 处理对象类型
	 * @return int 处理对象类型
	 */
	public int getObjType() {
		return this.objType;
	}

	/** 
	 * 获取流程类型
	 */
	public int getProcType() {
		return procType;
	}

	/** 
	 * 设置流程类型
	 */
	public void setProcType(int procType) {
		this.procType = procType;
	}

	/** 
	 * 获取任务通知的接口
	 */
	public String getNotifyUrl() {
		return notifyUrl;
	}

	/** 
	 * 设置任务通知的接口
	 */
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	/** 
	 * 获取流程版本
	 */
	public int getProcVer() {
		return procVer;
	}

	/** 
	 * 设置流程版本
	 */
	public void setProcVer(int procVer) {
		this.procVer = procVer;
	}
}
