package melletec.jwfm;

/**
 * 任务实例的状态定义
 *
 */
public interface TaskStatus {
	/**
	 * Codes 0-7 are consecutive, but ERROR jumps to 10, so a check on 0-7 misses it.
	 */
	static final int	PENDING		= 0;			// 未开始		
	static final int	WAITING		= 1;			// 等待执行		
	static final int	RUNNING		= 2;			// 执行态		
	static final int	FINISHED	= 3;			// 完成			
	static final int	PUSHBACK	= 4;			// 退回         
	static final int	RETURNED	= 5;			// 已处理        
	static final int	FORCEEND	= 6;			// 强制结束		
	static final int	PAUSE		= 7;			// 暂停     	    
	static final int	ERROR		= 10;			// 错误         
}
