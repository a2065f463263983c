/*
 * Pages through a user's saved resources that have a toc_feed_url, mapping each to its id, title
 * and URL.
 */
package edu.harvard.med.countway.dl.dao;

import edu.harvard.med.countway.dl.model.SelectTocFeedListByUserIdParams;
import edu.harvard.med.countway.dl.model.TocFeed;
import edu.harvard.med.countway.dl.model.TocFeedList;

import java.sql.SQLException;
import java.util.Collections;

public class TocFeedDAO extends AbstractDAO {

	/**
	 * @return a page of the user's saved resources that have a toc_feed_url, or null when none
	 */
	public TocFeedList selectTocFeedListByUserId(SelectTocFeedListByUserIdParams select) throws SQLException {
		// The non-null toc_feed_url filter sits in fromWhere, so both the count that selectPage
		// runs first and the page itself apply it. Rows are ordered by title with id breaking
		// ties, and the user id is the only parameter before limit and offset.
		return selectPage("r.id, r.title, r.toc_feed_url",
			"from cdl2_resource r inner join cdl2_user_resource ur on ur.resource_id = r.id " +
			"where ur.user_id = ? and r.toc_feed_url is not null",
			"r.title, r.id", Collections.<Object>singletonList(select.getUserId()), select, new TocFeedList(), TocFeedList::setTocFeedList, rs -> {
				TocFeed feed = new TocFeed();
				feed.setId(rs.getInt(1));
				feed.setTitle(rs.getString(2));
				feed.setUrl(rs.getString(3));
				return feed;
			});
	}
}
