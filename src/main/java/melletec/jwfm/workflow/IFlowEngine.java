package melletec.jwfm.workflow;

import melletec.jwfm.FlowInstance;
import melletec.jwfm.IProcStateListener;
import melletec.jwfm.ITaskStateListener;
import melletec.jwfm.TaskAction;

/**
 * 流程引擎接口定义
 */
public interface IFlowEngine {

    /**
     * 启动流程
     * @param flowInstance 流程实例
     * @throws Exception 异常
     */
    void startFlow(FlowInstance flowInstance) throws Exception;

    /**
     * 继续到下一步
     * @param taskAction 动作
     * @throws Exception 异常
     */
    void toNextTask(TaskAction taskAction) throws Exception;

    /**
     * 退到上一步
     * @param taskAction 动作
     * @throws Exception 异常
     */
    void toPrevTask(TaskAction taskAction) throws Exception;

    /**
     * 任务状态变化监听
     * @param taskStateListener 监听器
     */
    void setTaskStateListener(ITaskStateListener taskStateListener);

    /**
     * 流程状态变化监听
     * @param procStateListener 监听器
     */
    void setProcStateListener(IProcStateListener procStateListener);
}
