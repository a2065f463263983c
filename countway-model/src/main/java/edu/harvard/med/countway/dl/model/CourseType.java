/*
 * JAXB bean for a course type. The id is written as an attribute and the name as an element, in
 * the order set by propOrder.
 */
package edu.harvard.med.countway.dl.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order of results
    "id",
    "name",
})

public class CourseType {

    private Integer id;
    private String name;

    // JAXB creates the object through this no-argument constructor when it unmarshals.
    public CourseType() {}

    public void setId(Integer id) {
        this.id = id;
    }

    @XmlAttribute
    public Integer getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
