/*
 * JAXB bean for a course. The id is written as an attribute; number and then name are written as
 * child elements, in the order fixed by propOrder.
 */
package edu.harvard.med.countway.dl.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order of results
    "id",
    "number",
    "name",
})

public class Course {

    private Integer id;
    // The number is a string, not an integer, so course numbers keep their letters.
    private String number;
    private String name;

    public Course() {}

    public void setId(Integer id) {
        this.id = id;
    }

    @XmlAttribute
    public Integer getId() {
        return id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
