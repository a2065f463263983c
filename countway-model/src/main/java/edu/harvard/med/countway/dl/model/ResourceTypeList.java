/*
 * JAXB root for the types of a resource. Each entry is written as a resourceType element, and the
 * paging fields come from AbstractPagerResult.
 */
package edu.harvard.med.countway.dl.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ResourceTypeList extends AbstractPagerResult {

    private List<ResourceType> resourceTypeList;

    //required
    public ResourceTypeList() {}

    @XmlElement(name = "resourceType")
    public List<ResourceType> getResourceTypeList() {
        return resourceTypeList;
    }

    public void setResourceTypeList(List<ResourceType> resourceTypeList) {
        this.resourceTypeList = resourceTypeList;
    }
}
