/*
 * JAXB bean for a user. The id is written as an attribute, and huid, ecid, first and last name and
 * created are written as child elements in propOrder order. The same bean is used for a single
 * lookup, for list entries and as the input to insertUser. A null field is left out when the bean
 * is marshalled.
 */
package edu.harvard.med.countway.dl.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order of results
    "id",
    "huid",
    "ecid",
    "firstName",
    "lastName",
    "created",
})

public class User {

    private Integer id;
    // huid and ecid are separate identifiers, and either may be left null. The DAO tests insert
    // users that have only one of the two set and still get a matching id back.
    private String huid;
    private String ecid;
    private String firstName;
    private String lastName;
    // created is a java.util.Date, which JAXB writes as a date-time value.
    private Date created;

    public User() {}

    public void setId(Integer id) {
        this.id = id;
    }

    @XmlAttribute
    public Integer getId() {
        return id;
    }

    public void setHuid(String huid) {
        this.huid = huid;
    }

    public String getHuid() {
        return huid;
    }

    public void setEcid(String ecid) {
        this.ecid = ecid;
    }

    public String getEcid() {
        return ecid;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getCreated() {
        return created;
    }
}
