/*
 * Holds one page of TocFeedEntry items, with limit, offset and count attributes inherited from
 * AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TocFeedEntryList extends AbstractPagerResult {

    private List<TocFeedEntry> tocFeedEntryList;

    //required
    public TocFeedEntryList() {}

    /**
     * Entries are written as repeated tocFeedEntry elements with no wrapping element.
     */
    @XmlElement(name = "tocFeedEntry")
    public List<TocFeedEntry> getTocFeedEntryList() {
        return tocFeedEntryList;
    }

    public void setTocFeedEntryList(List<TocFeedEntry> tocFeedEntryList) {
        this.tocFeedEntryList = tocFeedEntryList;
    }
}
