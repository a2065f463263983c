package edu.harvard.med.countway.dl.model;

/**
 * Selects users by ecid and huid (each optional); sorts marked * in the REST api are descending.
 */
public class SelectUserListParams extends AbstractPager {

    public static enum Sort {ecid, name, last, first, created}

    private String ecid;
    private String huid;
    private Sort sort = Sort.ecid;

    public void setEcid(String ecid) {
        this.ecid = ecid;
    }

    public String getEcid() {
        return ecid;
    }

    public void setHuid(String huid) {
        this.huid = huid;
    }

    public String getHuid() {
        return huid;
    }

    public void setSort(Sort sort) {
        this.sort = sort;
    }

    public Sort getSort() {
        return sort;
    }
}
