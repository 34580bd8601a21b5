/*
 * Resolves task executors and the assignment rule by calling an HTTP endpoint whose address is
 * given to the constructor. getTaskAssign sends the type, id and param as a query string, parses
 * the XML reply and turns each user element into a TaskAssign. getTaskAssignRule returns the
 * endpoint's raw reply to an empty request.
 */
package melletec.jwfm.taskassign;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melletec.jwfm.TaskAssign;
import melletec.net.HttpRequestProxy;
import melletec.util.StringUtil;
import melletec.util.XmlUtil;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

/**
 * 地址规则：http://xxx.xxx.xxx.xxx/xxxx?type=x&id=xx&param=xxx
 * <br/>
 * 
 * 返回参数：用户编号，用户名
 */
public class HttpTaskAssign implements IAssignService {
	private String httpUrl;

    public HttpTaskAssign(String httpUrl)
    {
    	this.httpUrl = httpUrl;
    }

    public String getTaskAssignRule() throws Exception {
        HashMap<String, String> requestProperties = new HashMap<String, String>();
        // Both methods pass the same connect (5000) and read (60000) timeout settings to the proxy
        // as request properties.
        requestProperties.put("ConnectTimeOut", "5000");
        requestProperties.put("ReadTimeOut", "60000");
        String result = HttpRequestProxy.send(this.httpUrl, "", requestProperties, "utf-8");
        return result;
    }

    public static void main(String[] args) {
        // Manual check: requests type 0, id 1 and param 2, then prints the resulting list or the
        // exception.
        HttpTaskAssign h = new HttpTaskAssign("http://assign-host.example:9090/jmtc-2.1/login.htm");
        try {
            System.out.println(h.getTaskAssign("", 0, "1", "2"));
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }

    /*
     * @see melletec.jwfm.taskassign.IAssignService#getTaskAssign(java.lang.String, int, java.lang.String, java.lang.String)
     */
    public List<TaskAssign> getTaskAssign(String taskId, int assignType, String assignObjId, String assignParam)
            throws Exception {
        HashMap<String, String> requestProperties = new HashMap<String, String>();
        requestProperties.put("ConnectTimeOut", "5000");
        requestProperties.put("ReadTimeOut", "60000");
        // Only id and param are URL-encoded as UTF-8, since the int type needs no encoding. A null
        // id or param is sent as the text null, because String.valueOf turns a null reference into
        // that string.
        String paramString = StringUtil.format("type=%s&id=%s&param=%s", assignType, URLEncoder.encode(String.valueOf(assignObjId), "utf-8"),
                URLEncoder.encode(String.valueOf(assignParam), "utf-8"));
        String result = HttpRequestProxy.send(this.httpUrl, paramString, requestProperties, "utf-8");
        Document retDoc = DocumentHelper.parseText(result);

        // Users are the user elements directly under the reply's root, and each carries userId and
        // userName as child elements. An entry with an empty userId is skipped, so the list can be
        // shorter than the reply.
        List<Node> userNodes = retDoc.getRootElement().selectNodes("user");
        List<TaskAssign> executorList = new ArrayList<TaskAssign>();

        for (Node userNode : userNodes) {
            String userId = XmlUtil.tryGetItemText(userNode, "userId", "");
            String userName = XmlUtil.tryGetItemText(userNode, "userName", "");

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
