package edu.harvard.med.countway.dl.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order of results
    "limit",
    "offset",
})

//Classes extending this class will share members for pagination in result sets.
public abstract class AbstractPager {

    // Defaults give the first page of 50 rows when a caller never sets limit or offset.
    private Integer limit = 50;
    private Integer offset = 0;

    public AbstractPager() {}

    // Null or negative values are stored as given; nothing here checks them.
    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    @XmlAttribute
    public Integer getLimit() {
        return limit;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    @XmlAttribute
    public Integer getOffset() {
        return offset;
    }

}
