package melletec.jwfm;

/**
 * Fms中流程实例的状态定义
 *
 */
public interface FlowInstanceStatus {
	static final int	PENDING		= 0;	//未开始
	static final int	WAITING		= 1;	//等待执行
	static final int	RUNNING		= 2;	//执行态
	static final int	PAUSE		= 5;	//暂停
	/**
	 * FINISHED (10) and FORCEEND (11) are separate codes, so a check for "ended" has to test both.
	 */
	static final int	FINISHED	= 10;	//结束
	static final int	FORCEEND	= 11;	//强行结束
}
