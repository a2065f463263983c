/*
 * Represents one named attribute with its list of string values, as a JAXB bean.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order of results
    "name",
    "valueList",})

public class HarvardLdapAttribute {

    private String name;
    private List<String> valueList;

    public HarvardLdapAttribute() {}

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValueList(List<String> valueList) {
        this.valueList = valueList;
    }

    // Nests the values as value elements inside a single valueList element; a null list omits the
    // wrapper, while an empty list writes an empty one.
    @XmlElementWrapper(name = "valueList")
    @XmlElement(name = "value")
    public List<String> getValueList() {
        return valueList;
    }
}
