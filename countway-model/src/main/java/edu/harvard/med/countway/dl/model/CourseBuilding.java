/*
 * JAXB bean for a building that a course can be held in. The id is written as an attribute and the
 * name as an element.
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

public class CourseBuilding {

    private Integer id;
    private String name;

    // JAXB creates the object through this no-argument constructor when it unmarshals.
    public CourseBuilding() {}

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
