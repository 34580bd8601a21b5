package melletec.jwfm;

/**
 * 连线状态
 *
 */
public interface NextStatus {
	/**
	 * FINISHED is 100 here, not 10 as in FlowInstanceStatus.
	 */
	static final int	PENDING		= 0;	//未开始
	static final int	WAITING		= 1;	//需要继续执行
	static final int	FINISHED	= 100;	//结束
}
