package melletec.jwfm;

/**
 * Activity 功能接口，
 *
 */
public interface IActivity {
    /** 
     * 执行此任务
     */
    void execute();

    /** 
     * 设置mts的url
     * @param engineUrl
     */
    void setEngineUrl(String engineUrl);

    /** 
     * 设置对应的任务对象
     * @param task
     */
    void setTask(FlowTask task);

    /** 
     * 获取任务对象
     */
    FlowTask getTask();
}
