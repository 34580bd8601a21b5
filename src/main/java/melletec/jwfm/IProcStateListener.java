package melletec.jwfm;

/**
 * 流程状态监听接口
 *
 */
public interface IProcStateListener {
    /** 
     * 状态变化时，触发的方法
     */
    void onProcStateChanged(FlowInstance instance);

}
