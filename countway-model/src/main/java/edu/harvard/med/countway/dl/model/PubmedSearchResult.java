/*
 * JAXB bean for one search hit, holding its pubmedId, title and first author's last name as plain
 * strings with no checks.
 */
package edu.harvard.med.countway.dl.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {
    "pubmedId",
    "title",
    "firstAuthorLastName",
})

public class PubmedSearchResult {

    private String pubmedId;
    private String title;
    private String firstAuthorLastName;

    public PubmedSearchResult() {}

    public void setPubmedId(String pubmedId) {
        this.pubmedId = pubmedId;
    }

    // pubmedId is marshalled as an attribute of the element, while title and firstAuthorLastName
    // become child elements in that order.
    @XmlAttribute
    public String getPubmedId() {
        return pubmedId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setFirstAuthorLastName(String firstAuthorLastName) {
        this.firstAuthorLastName = firstAuthorLastName;
    }

    public String getFirstAuthorLastName() {
        return firstAuthorLastName;
    }
}
