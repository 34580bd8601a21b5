/*
 * Picks the IAssignService implementation for the current configuration and forwards both queries
 * to it. Each call to getTaskAssign or getTaskAssignRule builds a fresh service through
 * getAssignService, which reads the jwfm.taskassign property. When that property is empty, the
 * database-backed TaskAssignService is built with the given sqlExecutor.
 */
package melletec.jwfm.taskassign;

import java.lang.reflect.Constructor;
import java.util.List;

import melletec.jwfm.TaskAssign;
import melletec.sqlclient.ISqlExecutor;
import melletec.util.ConfigUtil;
import melletec.util.StringUtil;

/**
 * 任务分配逻辑辅助类
 */
public class TaskAssignHelper {
    /**
     * 获取任务执行者
     * @param sqlExecutor 数据库操作接口
     * @param taskId 任务编号
     * @param assignType 参与类型
     * @param assignObjId 参与对象编号
     * @param assignParam 参与参数值
     * @return 任务执行者列表
     * @throws Exception 查询过程中产生异常 
     */
    public static List<TaskAssign> getTaskAssign(ISqlExecutor sqlExecutor, String taskId, int assignType, String assignObjId, String assignParam)
            throws Exception {
    	IAssignService assignService = getAssignService(sqlExecutor);
    	return assignService.getTaskAssign(taskId, assignType, assignObjId, assignParam);
    }
    
    /**
     * 获取分配规则
     * @param sqlExecutor 数据库操作接口
     * @return 分配规则
     * @throws Exception 查询过程中产生异常 
     */
    public static String getTaskAssignRule(ISqlExecutor sqlExecutor)
            throws Exception {
    	IAssignService assignService = getAssignService(sqlExecutor);
    	return assignService.getTaskAssignRule();
    }
    
    /**
     * 获取分配接口
     * @param sqlExecutor 数据库操作接口
     * @return 分配接口
     * @throws Exception 查询过程中产生异常 
     */
    public static IAssignService getAssignService(ISqlExecutor sqlExecutor)
            throws Exception {
        IAssignService assignService = null;
        String assignConfig = ConfigUtil.getProperty("jwfm.taskassign");

        if (!StringUtil.isNullOrEmpty(assignConfig)) {
            // The setting is a comma-separated list: the class name comes first, then its
            // constructor arguments as strings. For example, a class name followed by one URL
            // yields params holding that single URL, which fits the one-String constructor of
            // HttpTaskAssign or WebServiceTaskAssign. A bare class name yields an empty array and
            // needs a no-argument constructor.
            String[] assignConfigArray = assignConfig.split(",");
            int paramLength = assignConfigArray.length;

            Class assignClass = null;

            try {
                assignClass = Class.forName(assignConfigArray[0]);
            }
            catch (Exception ex) {
                // Appends the class name to the message, so a misspelled setting shows which entry
                // failed to load.
                throw new Exception(ex.getMessage() + assignConfigArray[0]);
            }

            Object[] params = new Object[paramLength - 1];

            for (int p = 1; p < paramLength; p++) {
                params[p - 1] = assignConfigArray[p];
            }

            Constructor[] constructors = assignClass.getConstructors();
            // Uses the first public constructor returned. Its parameter count and types must match
            // params, otherwise newInstance throws.
            assignService = (IAssignService)constructors[0].newInstance(params);
        }
        else {
            assignService = new TaskAssignService(sqlExecutor);
        }
        return assignService;
    }
}
