/*
 * Query parameters for one user's table-of-contents feeds: only the user id, with paging from
 * AbstractPager.
 */
package edu.harvard.med.countway.dl.model;

public class SelectTocFeedListByUserIdParams extends AbstractPager {

    private Integer userId;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }
}
