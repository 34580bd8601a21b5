/*
 * Resolves task executors and the assignment rule by calling the getAssignRule and getAssignUser
 * operations of a web service whose address is given to the constructor. The rule reply is
 * returned unchanged, while the user reply is parsed as XML and turned into TaskAssign entries.
 */
package melletec.jwfm.taskassign;

import java.util.ArrayList;
import java.util.List;

import melletec.jwfm.TaskAssign;
import melletec.net.WebServiceProxy;
import melletec.util.StringUtil;
import melletec.util.XmlUtil;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * 地址规则：http://xxx.xxx.xxx.xxx/xxx.jws
 * <br/>
 * 
 * 接口名称：
 * <br/>
 * getAssignRule - 获取规则
 * <br/>
 * getAssignUser - 获取用户
 * <br/>
 * getAssignUser返回参数：用户编号，用户名
 */
public class WebServiceTaskAssign implements IAssignService {
	private String httpUrl;

    public WebServiceTaskAssign(String httpUrl)
    {
    	this.httpUrl = httpUrl;
    }

    /*
     * @see melletec.jwfm.taskassign.IAssignService#getTaskAssignRule()
     */
    public String getTaskAssignRule() throws Exception {
        String result = WebServiceProxy.callService(this.httpUrl, "getAssignRule", "");
        return result;
    }

    /*
     * @see melletec.jwfm.taskassign.IAssignService#getTaskAssign(java.lang.String, int, java.lang.String, java.lang.String)
     */
    public List<TaskAssign> getTaskAssign(String taskId, int assignType, String assignObjId, String assignParam)
            throws Exception {
        // Arguments go in this order: an empty first value, the assignment type as text, the
        // object ID, then the parameter.
        String result = WebServiceProxy.callService(this.httpUrl, "getAssignUser", "", assignType + "", assignObjId, assignParam);
        Document retDoc = DocumentHelper.parseText(result);

        List<Node> userNodes = retDoc.getRootElement().selectNodes("user");
        List<TaskAssign> executorList = new ArrayList<TaskAssign>();

        for (Node userNode : userNodes) {
            // Unlike HttpTaskAssign, userId and userName are read as attributes of each user
            // element. Entries with an empty userId are dropped.
            String userId = XmlUtil.tryGetItemText(userNode, "@userId", "");
            String userName = XmlUtil.tryGetItemText(userNode, "@userName", "");

            if (!StringUtil.isNullOrEmpty(userId)) {
                TaskAssign teItem = new TaskAssign();
                teItem.setUserId(userId);
                teItem.setUserName(userName);
                executorList.add(teItem);
            }
        }

        return executorList;
    }
}
