/*
 * JAXB root for a page of users. Each entry is written as a user element, and the count and paging
 * fields come from AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UserList extends AbstractPagerResult {

    private List<User> userList;

    //required
    public UserList() {}

    @XmlElement(name = "user")
    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
