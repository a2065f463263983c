/*
 * JAXB bean for one user's entry in one class. The pair of classId and userId names the entry, and
 * status and created describe it. Only classId is written as an attribute; userId, status and
 * created are child elements in propOrder order.
 */
package edu.harvard.med.countway.dl.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order of results
    "classId",
    "userId",
    "status",
    "created",
})

public class ClassUser {

    private Integer classId;
    private Integer userId;
    // Status is a plain string rather than an enum, so any value held in the data passes through
    // unchecked. The DAO tests read "waitlisted" from it.
    private String status;
    // created is a java.util.Date, so JAXB writes it as a date-time value.
    private Date created;

    public ClassUser() {}

    public void setClassId(Integer classId) {
        this.classId = classId;
    }

    @XmlAttribute
    public Integer getClassId() {
        return classId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getCreated() {
        return created;
    }
}
