package melletec.jwfm.taskassign;

import java.util.List;

import melletec.jwfm.TaskAssign;

/**
 * 任务分配接口
 */
public interface IAssignService {
	/**
	 * 获取任务执行者
	 * @param taskId 任务编号
	 * @param assignType 参与类型
     * @param assignObjId 参与对象编号
     * @param assignParam 参与参数值
     * @return 任务执行者列表
     * @throws Exception 查询过程中产生异常 
	 */
    List<TaskAssign> getTaskAssign(String taskId, int assignType, String assignObjId, String assignParam) throws Exception;
    
    /**
	 * 获取分配规则
     * @return 分配规则
     * @throws Exception 查询过程中产生异常 
	 */
    String getTaskAssignRule() throws Exception;  
}
