package melletec.jwfm;

/**
 * 流程操作类型
 *
 */
public interface FlowActionTypes
{
	/**
	 * Codes are spaced apart (10, 20, 50) rather than consecutive, so do not rely on their order.
	 */
	static final int	START		= 10;	//开始
	static final int	PAUSE		= 20;	//暂停
	static final int	FINISH		= 50;	//结束
}
