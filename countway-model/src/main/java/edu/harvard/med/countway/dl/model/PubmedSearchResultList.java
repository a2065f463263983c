/*
 * Holds one page of PubmedSearchResult entries; limit, offset and count are attributes inherited
 * from AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PubmedSearchResultList extends AbstractPagerResult {

    private List<PubmedSearchResult> pubmedSearchResultList;

    public PubmedSearchResultList() {}

    public void setPubmedSearchResultList(List<PubmedSearchResult> pubmedSearchResultList) {
        this.pubmedSearchResultList = pubmedSearchResultList;
    }

    /**
     * Each hit is written as its own pubmedSearchResult element under the root, and the stored
     * list is returned as is, null included.
     */
    @XmlElement(name = "pubmedSearchResult")
    public List<PubmedSearchResult> getPubmedSearchResultList() {
        return pubmedSearchResultList;
    }
}
