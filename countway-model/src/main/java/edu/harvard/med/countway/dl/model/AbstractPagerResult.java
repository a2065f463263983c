package edu.harvard.med.countway.dl.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement
@XmlType(propOrder = {  //force order of results
    "count",  //this is a pagination count, which is included as an attribute in each relevant xml document
})

//Here we extend the AbstractPager class to include the results count, only pertinent to results sets
public abstract class AbstractPagerResult extends AbstractPager {

    // Null until a setter runs, and JAXB leaves a null attribute out, so no count attribute is
    // written then.
    private Integer count;

    // Chains to the pager so limit and offset keep their defaults of 50 and 0.
    public AbstractPagerResult() {
        super();
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    @XmlAttribute
    public Integer getCount() {
        return count;
    }
}
