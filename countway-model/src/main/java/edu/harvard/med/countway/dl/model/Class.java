/*
 * Carries one scheduled session of a course as a JAXB bean: the parent Course, whether online
 * registration is allowed, location, instructor, start time, duration and the space and waitlist
 * limits. Setters store values unchanged with no checks, and every field is a wrapper type, so
 * anything never set stays null.
 */
package edu.harvard.med.countway.dl.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order of results
    "id",
    "course",
    "onlineReg",
    "location",
    "instructor",
    "time",
    "duration",
    "maxSpaces",
    "maxWaitlist",
})

public class Class {

    @SuppressWarnings("hiding")
    private Integer id;
    private Course course;
    private Boolean onlineReg;
    private ClassLocation location;
    private ClassInstructor instructor;
    // A java.util.Date, which JAXB writes as an xsd:dateTime value.
    private Date time;
    private Integer duration;
    // maxSpaces and maxWaitlist are separate limits; nothing here compares them or counts enrolled
    // users.
    private Integer maxSpaces;
    private Integer maxWaitlist;

    public void setId(Integer id) {
        this.id = id;
    }

    // The id is written as an attribute of the class element, while the other properties become
    // child elements.
    @XmlAttribute
    public Integer getId() {
        return id;
    }

    public void setCourse(Course course) {
        this.course = course;
    }

    public Course getCourse() {
        return course;
    }

    public void setOnlineReg(Boolean onlineReg) {
        this.onlineReg = onlineReg;
    }

    public Boolean getOnlineReg() {
        return onlineReg;
    }

    public void setLocation(ClassLocation location) {
        this.location = location;
    }

    public ClassLocation getLocation() {
        return location;
    }

    public void setInstructor(ClassInstructor instructor) {
        this.instructor = instructor;
    }

    public ClassInstructor getInstructor() {
        return instructor;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setMaxSpaces(Integer maxSpaces) {
        this.maxSpaces = maxSpaces;
    }

    public Integer getMaxSpaces() {
        return maxSpaces;
    }

    public void setMaxWaitlist(Integer maxWaitlist) {
        this.maxWaitlist = maxWaitlist;
    }

    public Integer getMaxWaitlist() {
        return maxWaitlist;
    }
}
