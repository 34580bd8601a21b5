package melletec.jwfm;

/**
 * TaskAction的类型定义
 *
 */
public interface TaskActionTypes {

	/**
	 * Action codes, distinct from TaskStatus: PAUSE is 10 here but 7 as a task status.
	 */
	static final int	COMMIT			= 1;			// 提交        		
	static final int	CSS_COMMIT		= 2;			// 提交至纠错任务		
	static final int	PAUSE			= 10;			// 暂停		    	
	static final int	RESET			= 20;			// 复位			
	static final int	RESUME			= 30;			// 继续		    	
	static final int	FINISH			= 50;			// 完成			
	static final int	PUSHBACK		= 100;			// 直接退回			
	static final int	CSS_PUSHBACK	= 101;			// 要求纠错的退回		
	static final int	ERROR			= 200;			// 出错			
}
