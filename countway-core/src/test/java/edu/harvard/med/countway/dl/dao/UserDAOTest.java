/*
 * Checks UserDAO inserts, single lookups, filtered lists and sort orders against fixed sample
 * users with ids 1 to 4. The insert test adds a row to the shared data. For this reason the sort
 * checks go through sampleIds, which drops every id above 4 so that the order holds whichever test
 * runs first.
 */
package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.SelectUserListParams;
import edu.harvard.med.countway.dl.model.User;
import edu.harvard.med.countway.dl.model.UserList;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs against the sample rows that stubs/services loads.
 */
public class UserDAOTest {

	private final UserDAO dao = new UserDAO();

	@Test
	public void testInsertUserGivesTheSameIdForTheSamePerson() throws Exception {
		User user = new User();
		user.setHuid("99990001");
		// Inserting the same huid twice gives back the first id instead of a second row. An ecid
		// that already belongs to user 2 gives 2.
		Integer id = dao.insertUser(user);
		Assert.assertEquals(id, dao.insertUser(user));
		Assert.assertEquals("99990001", dao.selectUser(id).getHuid());

		User existing = new User();
		existing.setEcid("jdoe1");
		Assert.assertEquals(Integer.valueOf(2), dao.insertUser(existing));
	}

	@Test
	public void testSelectUser() throws Exception {
		User user = dao.selectUser(1);
		Assert.assertEquals("12345678", user.getHuid());
		Assert.assertEquals("Harvard", user.getLastName());
		// An unknown id gives null, not an exception.
		Assert.assertNull(dao.selectUser(9999));
	}

	@Test
	public void testSelectUserListFilters() throws Exception {
		SelectUserListParams select = new SelectUserListParams();
		select.setEcid("jdoe1");
		UserList result = dao.selectUserList(select);
		Assert.assertEquals(Integer.valueOf(1), result.getCount());
		// Filtering by ecid matches one user, id 2, and the count agrees.
		Assert.assertEquals(Integer.valueOf(2), result.getUserList().get(0).getId());

		select.setEcid(null);
		select.setHuid("00000000");
		// Setting ecid back to null drops that filter. A huid with no match gives null rather than
		// an empty list.
		Assert.assertNull(dao.selectUserList(select));
	}

	@Test
	public void testSelectUserListSorts() throws Exception {
		Assert.assertEquals(Arrays.asList(2, 4, 1, 3), sampleIds(SelectUserListParams.Sort.ecid));
		Assert.assertEquals(Arrays.asList(2, 1, 3, 4), sampleIds(SelectUserListParams.Sort.name));
		Assert.assertEquals(Arrays.asList(4, 3, 1, 2), sampleIds(SelectUserListParams.Sort.last));
		Assert.assertEquals(Arrays.asList(3, 1, 2, 4), sampleIds(SelectUserListParams.Sort.first));
		// The created sort gives 4, 3, 2, 1, the reverse of id order.
		Assert.assertEquals(Arrays.asList(4, 3, 2, 1), sampleIds(SelectUserListParams.Sort.created));
	}

	/** the sample users' ids in the sort's order, leaving out users that other tests added */
	private List<Integer> sampleIds(SelectUserListParams.Sort sort) throws Exception {
		SelectUserListParams select = new SelectUserListParams();
		select.setSort(sort);
		// The limit is set to 1000 so that all users, the added ones included, fit on one page
		// before the id filter is applied.
		select.setLimit(1000);
		return dao.selectUserList(select).getUserList().stream()
			.map(User::getId).filter(id -> id <= 4).collect(Collectors.toList());
	}
}
