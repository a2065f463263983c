/*
 * JAXB bean for a library resource. The id is written as an attribute, and the other fields are
 * written as child elements in propOrder order. Each string field may be null; a null field is
 * left out when the bean is marshalled.
 */
package edu.harvard.med.countway.dl.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order of results
    "id",
    "title",
    "author",
    "publisher",
    "status",
    "url",
})

public class Resource {

    private Integer id;
    private String title;
    private String author;
    private String publisher;
    // Status is a free string; it is also one of the sort keys of
    // SelectResourceListByUserIdParams.
    private String status;
    // The URL is kept as a plain string, so it is not checked as a link when it is set.
    private String url;

    public Resource() {}

    public void setId(Integer id) {
        this.id = id;
    }

    @XmlAttribute
    public Integer getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
