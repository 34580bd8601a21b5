package melletec.jwfm.services;

/**
 * 任务管理系统请求对象类型定义
 */
public interface FlowObjectTypes {

    /**
     * 流程列表
     */
    public static final byte PROCESS_LIST = 0x01;

    /**
     * 流程信息
     */
    public static final byte PROCESS_INFO = 0x02;

    /**
     * 流程操做
     */
    public static final byte FLOW_ACTION = 0x03;

    /**
     * 任务信息
     */
    public static final byte FLOW_INFO = 0x04;

    /**
     * 任务列表
     */
    public static final byte FLOW_LIST = 0x05;

    /**
     * 任务新建对象
     */
    public static final byte FLOW_NEW = 0x06;

    /**
     * 工作流程查询对象
     */
    public static final byte FLOW_SEARCH = 0x07;

    /**
     * 流程实例修改对象
     */
    public static final byte FLOW_UPDATE = 0x08;

    /**
     * 流程变量对象列表
     */
    public static final byte FLOW_VARIABLE_LIST = 0x09;

    /**
     * 任务信息
     */
    public static final byte TASK_INFO = 0x0b;

    /**
     * 任务列表
     */
    public static final byte TASK_LIST = 0x0c;

    /**
     * 任务查询对象
     */
    public static final byte TASK_SEARCH = 0x0d;

    /**
     * 任务操作对象
     */
    public static final byte TASK_ACTION = 0x0e;

    /**
     * 任务分配用户对象
     */
    public static final byte TASK_ASSIGNUSER_LIST = 0x0f;

    /**
     * 任务状态
     */
    public static final byte TASK_STATE = 0x10;
}
