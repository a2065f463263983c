package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.Resource;
import edu.harvard.med.countway.dl.model.ResourceList;
import edu.harvard.med.countway.dl.model.SelectResourceListByUserIdParams;

import java.sql.SQLException;
import java.util.Collections;

public class ResourceDAO extends AbstractDAO {

	/**
	 * @return a page of the user's saved resources, or null when the user has none
	 */
	public ResourceList selectResourceListByUserId(SelectResourceListByUserIdParams select) throws SQLException {
		// the sort names a column, and title is the tie-breaker
		return selectPage("r.id, r.title, r.author, r.publisher, r.status, r.url",
			"from cdl2_resource r inner join cdl2_user_resource ur on ur.resource_id = r.id where ur.user_id = ?",
			"r." + select.getSort() + ", r.title, r.id", Collections.<Object>singletonList(select.getUserId()),
			select, new ResourceList(), ResourceList::setResourceList, rs -> {
				Resource resource = new Resource();
				resource.setId(rs.getInt(1));
				resource.setTitle(rs.getString(2));
				resource.setAuthor(rs.getString(3));
				resource.setPublisher(rs.getString(4));
				resource.setStatus(rs.getString(5));
				resource.setUrl(rs.getString(6));
				return resource;
			});
	}
}
