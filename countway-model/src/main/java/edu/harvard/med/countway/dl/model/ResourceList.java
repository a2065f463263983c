/*
 * JAXB root for a page of resources. Each entry is written as a resource element, and the total
 * count comes from AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResourceList extends AbstractPagerResult {

    private List<Resource> resourceList;

    //required
    public ResourceList() {}

    /**
     * The total count can be greater than the size of this list, since a page may hold only part
     * of the matches.
     */
    @XmlElement(name = "resource")
    public List<Resource> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<Resource> resourceList) {
        this.resourceList = resourceList;
    }
}
