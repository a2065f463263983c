/*
 * Holds one page of TocFeed items plus the inherited limit, offset and count attributes.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TocFeedList extends AbstractPagerResult {

    private List<TocFeed> tocFeedList;

    //required
    public TocFeedList() {}

    /**
     * Each feed is written as its own tocFeed element directly under the root.
     */
    @XmlElement(name = "tocFeed")
    public List<TocFeed> getTocFeedList() {
        return tocFeedList;
    }

    public void setTocFeedList(List<TocFeed> tocFeedList) {
        this.tocFeedList = tocFeedList;
    }

}
