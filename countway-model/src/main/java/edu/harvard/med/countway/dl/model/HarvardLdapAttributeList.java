/*
 * Groups HarvardLdapAttribute entries under one harvardId, which is written as an attribute of the
 * root element.
 */
package edu.harvard.med.countway.dl.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order
    "harvardId",
    "harvardLdapAttributeList"})

public class HarvardLdapAttributeList {

    private String harvardId;
    private List<HarvardLdapAttribute> harvardLdapAttributeList;

    public HarvardLdapAttributeList() {}

    // Sets only the id; the attribute list is created on first access through its getter.
    public HarvardLdapAttributeList(String harvardId) {
        this.harvardId = harvardId;
    }

    public void setHarvardId(String harvardId) {
        this.harvardId = harvardId;
    }

    @XmlAttribute
    public String getHarvardId() {
        return harvardId;
    }

    public void setHarvardLdapAttributeList(List<HarvardLdapAttribute> harvardLdapAttributeList) {
        this.harvardLdapAttributeList = harvardLdapAttributeList;
    }

    @XmlElement(name = "harvardLdapAttribute")
    public List<HarvardLdapAttribute> getHarvardLdapAttributeList() {
        // Creates the list lazily so the getter never returns null; callers can add entries to the
        // returned list directly, and marshalling then writes them, even if the setter was never
        // called.
        if (harvardLdapAttributeList == null) {
            harvardLdapAttributeList = new ArrayList<HarvardLdapAttribute>();
        }
        return harvardLdapAttributeList;
    }
}
