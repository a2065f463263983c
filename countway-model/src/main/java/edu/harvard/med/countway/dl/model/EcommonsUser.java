/*
 * JAXB bean for a user record keyed by uid, with ecid, huid, name and email. The ecid and huid
 * setters normalize or reject their input, while the other setters store exactly what they get.
 */
package edu.harvard.med.countway.dl.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order of results
    "uid",
    "ecid",
    "huid",
    "firstName",
    "lastName",
    "email",
})

public class EcommonsUser {

    @SuppressWarnings("hiding")
    private String uid;
    private String ecid;
    private String huid;
    private String firstName;
    private String lastName;
    private String email;

    public EcommonsUser() {}

    public void setUid(String uid) {
        this.uid = uid;
    }

    @XmlAttribute
    public String getUid() {
        return uid;
    }

    public void setEcid(String ecid) {
        // Null or blank input is ignored and the earlier value is kept; otherwise the value is
        // trimmed and lowercased, so "  AbC12 " is stored as "abc12".
        if (ecid != null && !ecid.trim().equals("")) {
            this.ecid = ecid.trim().toLowerCase();
        }
    }

    public String getEcid() {
        return ecid;
    }

    public void setHuid(String huid) {
        if (huid != null) {
            // Only a trimmed value of exactly eight digits is kept: " 12345678 " becomes
            // "12345678", while "1234567" or null leaves the field unchanged.
            if (huid.trim().matches("^\\d{8}$")) {
                this.huid = huid.trim();
            }
        }
    }

    public String getHuid() {
        return huid;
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

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
