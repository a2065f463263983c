/*
 * JAXB bean for a table-of-contents feed. The id is written as an attribute, and title and url are
 * written as child elements in that order.
 */
package edu.harvard.med.countway.dl.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order of results
    "id",
    "title",
    "url",
})

public class TocFeed {

    private Integer id;
    private String title;
    // The URL is kept as a plain string; the DAO tests compare it with the stored value unchanged.
    private String url;

    public TocFeed() {}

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

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
