/*
 * JAXB-bound holder for one assignee's user id and name.
 */
package melletec.jwfm.services;

import javax.xml.bind.annotation.XmlType;

/**
 * Has no root element annotation, so JAXB maps it only as a nested type named assignUser, through
 * its public getter and setter pairs.
 */
@XmlType(name = "assignUser")
public class AssignUser {

    /**
     * 用户ID
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 用户名称
     */
    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
