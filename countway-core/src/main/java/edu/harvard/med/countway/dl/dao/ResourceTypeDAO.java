/*
 * Lists the types linked to one resource through the cdl2_resource_resourcetype join table, sorted
 * by name.
 */
package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.ResourceType;
import edu.harvard.med.countway.dl.model.ResourceTypeList;

import java.sql.SQLException;

public class ResourceTypeDAO extends AbstractDAO {

	/**
	 * @return the types of one resource, or null when it has none
	 */
	public ResourceTypeList selectResourceTypeListByResourceId(Integer resourceId) throws SQLException {
		// The inner join keeps only the types that have a link row for this resource, and a
		// resource with no links yields null through toResult.
		return toResult(selectList(
			"select t.id, t.name from cdl2_resourcetype t inner join cdl2_resource_resourcetype rt on rt.type_id = t.id " +
			"where rt.resource_id = ? order by t.name", rs -> {
				ResourceType type = new ResourceType();
				type.setId(rs.getInt(1));
				type.setName(rs.getString(2));
				return type;
			}, resourceId), new ResourceTypeList(), ResourceTypeList::setResourceTypeList);
	}
}
