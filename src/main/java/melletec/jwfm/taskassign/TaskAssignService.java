/*
 * Answers assignment queries from the user, group, role and function tables through the supplied
 * ISqlExecutor. getTaskAssignRule lists the selectable groups, roles and functions as an
 * assignRule XML document whose ruleItem type values 2, 3 and 4 match the assignType cases in
 * getUserListByRule. getTaskAssign looks up the process starter of the task when a parameter
 * string is present. getUserListByRule then optionally narrows the candidates to the starter's
 * groups, runs one of three query builders, and maps LOGIN_NAME and USER_NAME of each row into a
 * TaskAssign.
 */
package melletec.jwfm.taskassign;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import melletec.jwfm.TaskAssign;
import melletec.sqlclient.DataMap;
import melletec.sqlclient.ISqlExecutor;
import melletec.sqlclient.SqlValue;
import melletec.util.StringUtil;
import melletec.util.XmlUtil;

/**
 * 任务分配服务
 */
public class TaskAssignService implements IAssignService{
	private ISqlExecutor sqlExecutor;
	
	public TaskAssignService(ISqlExecutor sqlExecutor) {
		this.sqlExecutor = sqlExecutor;
	}
	
	/*
     * @see melletec.jwfm.taskassign.IAssignService#getTaskAssignRule()
     */
    public String getTaskAssignRule() throws Exception {
        // Group 0 and function 0 are left out, and only functions with STATE 0 are offered.
        List<DataMap> groups = this.sqlExecutor.load(DataMap.class, "SELECT ID,NAME FROM UUM_USERGROUP WHERE ID<>0", new SqlValue[0]);
        List<DataMap> roles = this.sqlExecutor.load(DataMap.class, "SELECT ID,NAME FROM UUM_ROLE", new SqlValue[0]);
        List<DataMap> functions = this.sqlExecutor.load(DataMap.class, "SELECT ID,NAME,PARENT_ID FROM UUM_FUNCTION WHERE STATE=0 AND ID<>0", new SqlValue[0]);

        StringBuilder sbResult = new StringBuilder();
        sbResult.append("<assignRule>");
        sbResult.append("<ruleItem type=\"2\" name=\"分组\" viewType=\"1\" idField=\"id\" nameField=\"name\">");

        for (DataMap group : groups) {
            // Names go through escapeXml so that quotes or angle brackets in them cannot break the
            // attribute; IDs are written as they are.
            sbResult.append(StringUtil.format("<data id=\"%s\" name=\"%s\"></data>", group.get("ID"), XmlUtil.escapeXml(group.get("NAME"))));
        }
        sbResult.append("</ruleItem>");

        sbResult.append("<ruleItem type=\"3\" name=\"角色\" viewType=\"1\" idField=\"id\" nameField=\"name\">");

        for (DataMap role : roles) {
            sbResult.append(StringUtil.format("<data id=\"%s\" name=\"%s\"></data>", role.get("ID"), XmlUtil.escapeXml(role.get("NAME"))));
        }
        sbResult.append("</ruleItem>");

        // Unlike the flat group and role items, this item declares parentField, so each data entry
        // also carries its function's PARENT_ID.
        sbResult.append("<ruleItem type=\"4\" name=\"权限\" viewType=\"2\" idField=\"id\" nameField=\"name\" parentField=\"parentId\">");
        for (DataMap function : functions) {
            sbResult.append(StringUtil.format("<data id=\"%s\" name=\"%s\" parentId=\"%s\"></data>", function.get("ID"), XmlUtil
                    .escapeXml(function.get("NAME")), function.get("PARENT_ID")));
        }
        sbResult.append("</ruleItem>");

        sbResult.append("</assignRule>");
        return sbResult.toString();
    }

	/*
     * @see melletec.jwfm.taskassign.IAssignService#getTaskAssign(java.lang.String, int, java.lang.String, java.lang.String)
     */
    public List<TaskAssign> getTaskAssign(String taskId, int assignType, String assignObjId, String assignParam)
            throws Exception {
        Object objCreateUser = null;

        // The starter is only needed for the same-group filter, which is carried in assignParam,
        // so the query is skipped when there is no parameter. A missing row leaves the starter as
        // an empty string.
        if (!StringUtil.isNullOrEmpty(assignParam)) {
            objCreateUser = this.sqlExecutor
                    .executeScalar("SELECT START_USERID FROM WFM_PROCEXEC WHERE PROCEXEC_ID IN (SELECT PROCEXEC_ID FROM WFM_TASKEXEC WHERE TASK_ID=%s)",
                    		new SqlValue[] { new SqlValue(taskId) });
        }

        List<TaskAssign> executorList = getUserListByRule(assignType, assignObjId, assignParam, objCreateUser == null ? ""
                : objCreateUser.toString());

        return executorList;
    }
    
    private List<TaskAssign> getUserListByRule(int assignType, String assignObjId, String assignParam, String createdUser) throws Exception {
        List<TaskAssign> executors = new ArrayList<TaskAssign>();
        List<DataMap> userList = new ArrayList<DataMap>();

        String attachGroups = "";

        if (!StringUtil.isNullOrEmpty(assignParam) && !StringUtil.isNullOrEmpty(createdUser)) {
            // The filter is turned on only when the first samegroup element, matched
            // case-insensitively, contains exactly 1. For example, <sameGroup>1</sameGroup>
            // enables it, while 0 or a missing tag leaves attachGroups empty. The greedy pattern
            // runs to the last closing tag if several appear.
            Pattern pattern = Pattern.compile("<samegroup>(.*)</samegroup>", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(assignParam);
            String strSameGroupParam = matcher.find() ? matcher.group(1) : "";

            if (!StringUtil.isNullOrEmpty(strSameGroupParam) && strSameGroupParam.equals("1")) {
                // The starter ID is matched against LOGIN_NAME, with single quotes doubled so that
                // a name such as a'b stays inside the literal.
                List<String> sameGroups = this.sqlExecutor.load(StringUtil
                        .format("SELECT GROUP_ID FROM UUM_USERTOGROUP UG WHERE EXISTS (SELECT 1 FROM UUM_USER U WHERE U.ID=UG.USER_ID AND LOGIN_NAME='%s')",
                                createdUser.replace("'", "''")), true);

                // If the starter belongs to no group, attachGroups stays empty and the query below
                // is not narrowed at all.
                if (sameGroups.size() > 0) {
                    String[] arrGroups = new String[sameGroups.size()];
                    arrGroups = sameGroups.toArray(arrGroups);
                    attachGroups = StringUtil.join(arrGroups, ",");
                }
            }
        }

        // Types 1 and 2 both select by group; any other type matches no case and yields an empty
        // list.
        switch (assignType) {
            case 1:
            case 2:
                userList = this.sqlExecutor.load(DataMap.class, getAssignSQLByGroup(assignObjId, attachGroups), new SqlValue[0]);
                break;
            case 3:
                userList = this.sqlExecutor.load(DataMap.class, getAssignSQLByRole(assignObjId, attachGroups), new SqlValue[0]);
                break;
            case 4:
                userList = this.sqlExecutor.load(DataMap.class, getAssignSQLByRight(assignObjId, attachGroups), new SqlValue[0]);
                break;
        }

        for (DataMap item : userList) {
            TaskAssign eItem = new TaskAssign();
            eItem.setUserId(item.get("LOGIN_NAME"));
            eItem.setUserName(item.get("USER_NAME"));
            executors.add(eItem);
        }

        return executors;
    }
    
    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric assignObjId. With
     * attachGroups, both conditions apply to the same membership row: for group 3 and starter
     * groups 5,7 the condition becomes GROUP_ID=3 AND GROUP_ID IN (5,7). That returns nobody
     * unless group 3 is itself one of the starter's groups.
     */
    private String getAssignSQLByGroup(String assignObjId, String attachGroups) {
        return new StringBuilder(
                "SELECT LOGIN_NAME,USER_NAME FROM UUM_USER U WHERE EXISTS (SELECT 1 FROM UUM_USERTOGROUP UG WHERE UG.USER_ID=U.ID AND GROUP_ID=")
                .append(Integer.parseInt(assignObjId)).append(
                        attachGroups.length() > 0 ? new StringBuilder(" AND GROUP_ID IN (").append(attachGroups).append("))").toString()
                                : ")").toString();
    }

    private String getAssignSQLByRole(String assignObjId, String attachGroups) {
        String sqlCmd = new StringBuilder("SELECT LOGIN_NAME,USER_NAME FROM UUM_USER U WHERE EXISTS (SELECT 1 FROM UUM_USERTOROLE UR WHERE UR.USER_ID=U.ID AND ROLE_ID=")
                .append(Integer.parseInt(assignObjId)).append(")").toString();

        // Here the group filter is a separate condition on the user, so role members are kept when
        // they share any group with the starter.
        if (attachGroups.length() > 0) {
            sqlCmd += new StringBuilder(" AND ID IN (SELECT USER_ID FROM UUM_USERTOGROUP WHERE GROUP_ID IN (").append(attachGroups).append("))")
                    .toString();
        }
        return sqlCmd;
    }
    
    private String getAssignSQLByRight(String assignObjId, String attachGroups) {
        // The function condition reads ID = x OR (PARENT_ID = x AND STATE = 0), because AND binds
        // tighter than OR. Holders of the function itself qualify whatever its state, and holders
        // of a direct child qualify only when that child has STATE 0.
        String sqlCmd = new StringBuilder(
                "SELECT LOGIN_NAME,USER_NAME FROM UUM_USER U WHERE EXISTS (SELECT 1 FROM UUM_USERTOROLE UR WHERE UR.USER_ID=U.ID AND EXISTS (SELECT 1 FROM UUM_ROLEAUTHORITY R WHERE R.ROLE_ID=UR.ROLE_ID AND EXISTS (SELECT 1 FROM UUM_FUNCTION F WHERE F.ID=R.FUNCTION_ID AND (ID =")
                .append(Integer.parseInt(assignObjId)).append(" OR PARENT_ID=").append(assignObjId).append(" AND STATE=0))))").toString();

        if (attachGroups.length() > 0) {
            sqlCmd += new StringBuilder(
                    " AND EXISTS (SELECT 1 FROM UUM_USERTOGROUP UG WHERE U.ID=UG.USER_ID AND GROUP_ID IN (").append(attachGroups)
                    .append("))").toString();
        }
        return sqlCmd;
    }
}
