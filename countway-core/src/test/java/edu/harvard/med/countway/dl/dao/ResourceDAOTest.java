/*
 * Checks lookups against fixed sample data for saved resources, table-of-contents feeds, resource
 * types, saved flags, course types, course buildings and eCommons users. The saved-resource tests
 * go through the ids helper, which fetches user 1's list with a given sort and offset. It also
 * asserts that the total count stays 3, so ordering and paging are checked together.
 */
package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.Resource;
import edu.harvard.med.countway.dl.model.ResourceList;
import edu.harvard.med.countway.dl.model.ResourceType;
import edu.harvard.med.countway.dl.model.SelectResourceListByUserIdParams;
import edu.harvard.med.countway.dl.model.SelectTocFeedListByUserIdParams;
import edu.harvard.med.countway.dl.model.TocFeed;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;

/**
 * The resource, feed, type and eCommons lookups, against the sample rows that stubs/services loads.
 */
public class ResourceDAOTest {

	@Test
	public void testSavedResourcesSortsAndPaging() throws Exception {
		// Each sort gives its own order of user 1's three resources; title, author and publisher
		// produce three different orders.
		Assert.assertEquals(Arrays.asList(3, 1, 2), ids(SelectResourceListByUserIdParams.Sort.title, 0));
		Assert.assertEquals(Arrays.asList(2, 3, 1), ids(SelectResourceListByUserIdParams.Sort.author, 0));
		Assert.assertEquals(Arrays.asList(1, 2, 3), ids(SelectResourceListByUserIdParams.Sort.publisher, 0));
		// Offset 2 skips two of the three resources in status order, leaving one, while the helper
		// still sees a count of 3.
		Assert.assertEquals(Arrays.asList(3), ids(SelectResourceListByUserIdParams.Sort.status, 2));

		SelectResourceListByUserIdParams select = new SelectResourceListByUserIdParams();
		select.setUserId(3);
		// User 3 has no saved resources, and the DAO returns null rather than an empty list.
		Assert.assertNull(new ResourceDAO().selectResourceListByUserId(select));
	}

	@Test
	public void testTocFeeds() throws Exception {
		SelectTocFeedListByUserIdParams select = new SelectTocFeedListByUserIdParams();
		select.setUserId(1);
		List<TocFeed> feeds = new TocFeedDAO().selectTocFeedListByUserId(select).getTocFeedList();
		// User 1's feeds come back as 3 then 1, and the URL check reads the first of them, feed 3.
		Assert.assertEquals(Arrays.asList(3, 1), feeds.stream().map(TocFeed::getId).collect(Collectors.toList()));
		Assert.assertEquals("http://atlas.example/surgery/feed.rss", feeds.get(0).getUrl());
		select.setUserId(2);
		// The same params object is reused with another user. User 2 has no feeds, which gives
		// null.
		Assert.assertNull(new TocFeedDAO().selectTocFeedListByUserId(select));
	}

	@Test
	public void testTypesAndSavedFlags() throws Exception {
		List<ResourceType> types = new ResourceTypeDAO().selectResourceTypeListByResourceId(1).getResourceTypeList();
		// Resource 1 has two types, and they come back in alphabetical order by name here.
		Assert.assertEquals(Arrays.asList("database", "journal"), types.stream().map(ResourceType::getName).collect(Collectors.toList()));
		// An unknown resource id gives null, not an empty type list.
		Assert.assertNull(new ResourceTypeDAO().selectResourceTypeListByResourceId(99));
		// The arguments read as user then resource, since user 1's saved list holds resource 3.
		Assert.assertTrue(new UserResourceDAO().userResourceExists(1, 3));
		Assert.assertFalse(new UserResourceDAO().userResourceExists(2, 1));
		// The size of the course type list is read through getCount from the pager result.
		Assert.assertEquals(Integer.valueOf(2), new CourseTypeDAO().selectCourseTypeList().getCount());
		Assert.assertEquals("Library", new CourseBuildingDAO().selectCourseBuildingList().getCourseBuildingList().get(0).getName());
	}

	@Test
	public void testEcommonsUsers() throws Exception {
		EcommonsUserDAO dao = new EcommonsUserDAO();
		Assert.assertEquals("jdoe1@mail.example", dao.selectEcommonsUserByEcid("jdoe1").getEmail());
		// Both id lookups return strings, not numbers.
		Assert.assertEquals("12345678", dao.getHuidFromEcid("jdoe1"));
		Assert.assertEquals("1001", dao.getUidFromEcid("jdoe1"));
		// A user whose record has no huid gets null from getHuidFromEcid.
		Assert.assertNull(dao.getHuidFromEcid("asmith2"));
		Assert.assertNull(dao.selectEcommonsUserByEcid("nobody"));
	}

	/**
	 * Fixes the user at 1 and varies only sort and offset. Every call must find a list, because
	 * the count assertion dereferences the result.
	 */
	private static List<Integer> ids(SelectResourceListByUserIdParams.Sort sort, int offset) throws Exception {
		SelectResourceListByUserIdParams select = new SelectResourceListByUserIdParams();
		select.setUserId(1);
		select.setSort(sort);
		select.setOffset(offset);
		ResourceList result = new ResourceDAO().selectResourceListByUserId(select);
		Assert.assertEquals(Integer.valueOf(3), result.getCount());
		return result.getResourceList().stream().map(Resource::getId).collect(Collectors.toList());
	}
}
