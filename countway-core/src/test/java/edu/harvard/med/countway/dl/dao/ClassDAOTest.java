/*
 * Checks ClassDAO and ClassUserDAO against fixed sample data: single class lookups, enrolment and
 * waitlist counts, open, waitlisted and closed state, the class list of user 1 under each filter,
 * sort and page, and waitlist positions. The select helper builds the params object for the list
 * tests. ids turns a ClassList into its ids in the returned order, so every list assertion checks
 * order as well as membership.
 */
package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.ClassList;
import edu.harvard.med.countway.dl.model.SelectClassListByUserIdParams;
import edu.harvard.med.countway.dl.model.SelectClassListByUserIdParams.Sort;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Assert;
import org.junit.Test;

/**
 * Runs against the sample rows that stubs/services loads: class 1 is open, 2 waitlisted, 3 closed.
 */
public class ClassDAOTest {

	private final ClassDAO dao = new ClassDAO();
	private final ClassUserDAO classUserDao = new ClassUserDAO();

	@Test
	public void testSelectClass() throws Exception {
		// The model class is written fully qualified because a bare Class in this file means
		// java.lang.Class.
		edu.harvard.med.countway.dl.model.Class cls = dao.selectClass(1);
		Assert.assertEquals("MED101", cls.getCourse().getNumber());
		Assert.assertEquals("Training Room", cls.getLocation().getName());
		Assert.assertEquals("Pat Lee", cls.getInstructor().getName());
		// Class 2 has no instructor, and the test expects null rather than an empty instructor
		// object.
		Assert.assertNull(dao.selectClass(2).getInstructor());
		// An unknown class id gives null, not an exception.
		Assert.assertNull(dao.selectClass(99));
	}

	@Test
	public void testCountsAndState() throws Exception {
		// For class 2 the test expects 1 enrolled and 2 waitlisted, 0 enrolment places left and 1
		// waitlist place left.
		Assert.assertEquals(Integer.valueOf(1), dao.selectEnrolledCount(2));
		Assert.assertEquals(Integer.valueOf(2), dao.selectWaitlistedCount(2));
		Assert.assertEquals(Integer.valueOf(0), dao.selectAvailableEnrolledCount(2));
		Assert.assertEquals(Integer.valueOf(1), dao.selectAvailableWaitlistedCount(2));
		// the cancelled row of class 1 takes no space
		Assert.assertEquals(Integer.valueOf(1), dao.selectAvailableEnrolledCount(1));

		// Each class is in exactly one of the three states here: 1 is open, 2 is waitlisted and 3
		// is closed, and the other flags are false.
		Assert.assertTrue(dao.classIsOpen(1));
		Assert.assertFalse(dao.classIsWaitlisted(1));
		Assert.assertTrue(dao.classIsWaitlisted(2));
		Assert.assertFalse(dao.classIsClosed(2));
		Assert.assertTrue(dao.classIsClosed(3));
		Assert.assertFalse(dao.classIsOpen(3));
	}

	@Test
	public void testClassListFilters() throws Exception {
		// The one-argument overload uses the params defaults: no active or future filter and date
		// order. It gives all four of user 1's classes as 4, 2, 1, 3.
		Assert.assertEquals(Arrays.asList(4, 2, 1, 3), ids(dao.selectClassListByUserId(1)));
		// active true leaves out class 4 and active false keeps only class 4, so 4 is the
		// cancelled entry. future true leaves out class 3. Both filters together (true, false)
		// apply as an and, leaving only 3.
		Assert.assertEquals(Arrays.asList(2, 1, 3), ids(select(true, null, Sort.date)));
		Assert.assertEquals(Arrays.asList(4), ids(select(false, null, Sort.date)));
		Assert.assertEquals(Arrays.asList(4, 2, 1), ids(select(null, true, Sort.date)));
		Assert.assertEquals(Arrays.asList(3), ids(select(true, false, Sort.date)));
		// A user with no classes gets null rather than an empty list.
		Assert.assertNull(dao.selectClassListByUserId(9999));
	}

	@Test
	public void testClassListSortsAndPaging() throws Exception {
		// With no filters, each sort gives a different order of the same four ids, so a sort
		// mapped to the wrong column would show here.
		Assert.assertEquals(Arrays.asList(1, 2, 3, 4), ids(select(null, null, Sort.id)));
		Assert.assertEquals(Arrays.asList(1, 4, 2, 3), ids(select(null, null, Sort.number)));
		Assert.assertEquals(Arrays.asList(2, 1, 4, 3), ids(select(null, null, Sort.name)));
		Assert.assertEquals(Arrays.asList(4, 3, 2, 1), ids(select(null, null, Sort.created)));

		// Limit 2 with offset 1 skips the first class in date order (4) and returns the next two,
		// 2 and 1. getCount still reports all 4 matches, not the page size.
		SelectClassListByUserIdParams select = new SelectClassListByUserIdParams();
		select.setUserId(1);
		select.setLimit(2);
		select.setOffset(1);
		ClassList page = dao.selectClassListByUserId(select);
		Assert.assertEquals(Integer.valueOf(4), page.getCount());
		Assert.assertEquals(Arrays.asList(2, 1), ids(page));
	}

	@Test
	public void testClassUsers() throws Exception {
		// Arguments to the class-user lookups are class id then user id. The waitlist test shows
		// this: class 2 has two waitlisted users, 1 and 3.
		Assert.assertEquals(4, classUserDao.selectClassUserListByUserId(1).getClassUserList().size());
		Assert.assertNull(classUserDao.selectClassUserListByUserId(9999));
		Assert.assertEquals("waitlisted", classUserDao.selectClassUser(2, 1).getStatus());
		Assert.assertTrue(classUserDao.classUserExists(1, 1));
		Assert.assertFalse(classUserDao.classUserExists(3, 2));
		Assert.assertTrue(classUserDao.classUserIsEnrolled(1, 1));
		Assert.assertFalse(classUserDao.classUserIsEnrolled(2, 1));
		Assert.assertTrue(classUserDao.classUserIsWaitlisted(2, 1));
		// Class 4 is the entry that the active filter treats as cancelled.
		Assert.assertTrue(classUserDao.classUserIsCancelled(4, 1));
		Assert.assertFalse(classUserDao.classUserIsCancelled(3, 2));
	}

	@Test
	public void testWaitlistPosition() throws Exception {
		// Positions start at 1 and follow each user's place among the waitlisted users of class 2.
		// A user who is not waitlisted, such as user 1 in class 1, gets null.
		Assert.assertEquals(Integer.valueOf(1), classUserDao.selectClassUserWaitlistPosition(2, 1));
		Assert.assertEquals(Integer.valueOf(2), classUserDao.selectClassUserWaitlistPosition(2, 3));
		Assert.assertNull(classUserDao.selectClassUserWaitlistPosition(1, 1));
	}

	/**
	 * Null for active or future leaves that filter off, and userId is always 1.
	 */
	private ClassList select(Boolean active, Boolean future, Sort sort) throws Exception {
		SelectClassListByUserIdParams select = new SelectClassListByUserIdParams();
		select.setUserId(1);
		select.setActive(active);
		select.setFuture(future);
		select.setSort(sort);
		return dao.selectClassListByUserId(select);
	}

	/**
	 * Keeps the list order so that comparisons with Arrays.asList check order. A null ClassList
	 * would throw here, so it is only used where a result is expected.
	 */
	private static List<Integer> ids(ClassList list) {
		return list.getClassList().stream().map(c -> c.getId()).collect(Collectors.toList());
	}
}
