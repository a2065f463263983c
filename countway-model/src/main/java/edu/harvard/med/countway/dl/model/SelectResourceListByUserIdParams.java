/*
 * Query parameters for one user's saved resources: the user id and the sort key, with paging taken
 * from AbstractPager.
 */
package edu.harvard.med.countway.dl.model;

public class SelectResourceListByUserIdParams extends AbstractPager {

    public static enum Sort {title, author, publisher, status}

    private Integer userId;
    /**
     * Title is the default sort when none is set.
     */
    private Sort sort = Sort.title;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    public Sort getSort() {
        return sort;
    }
}
