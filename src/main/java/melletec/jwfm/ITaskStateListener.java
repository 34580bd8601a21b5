package melletec.jwfm;

/**
 * 任务状态监听接口
 *
 */
public interface ITaskStateListener {
	/** 
	 * 状态变化时，触发的方法
	 */
	void onTaskStateChanged(FlowTask task);
}
