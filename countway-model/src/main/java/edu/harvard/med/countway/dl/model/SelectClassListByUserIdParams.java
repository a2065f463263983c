package edu.harvard.med.countway.dl.model;

import java.util.Date;

/**
 * Selects a user's classes. active: true = not cancelled, false = cancelled, null = all;
 * future: true = the class time is after now, false = it is not, null = all.
 */
public class SelectClassListByUserIdParams extends AbstractPager {

    public static enum Sort {date, id, number, name, created}

    private Integer userId;
    private Boolean active;
    private Boolean future;
    private Date now = new Date();
    private Sort sort = Sort.date;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getActive() {
        return active;
    }

    public void setFuture(Boolean future) {
        this.future = future;
    }

    public Boolean getFuture() {
        return future;
    }

    public void setNow(Date now) {
        this.now = now;
    }

    public Date getNow() {
        return now;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    public Sort getSort() {
        return sort;
    }
}
