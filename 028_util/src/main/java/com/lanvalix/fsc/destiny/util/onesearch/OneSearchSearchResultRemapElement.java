package com.lanvalix.fsc.destiny.util.onesearch;

/**
 * How a OneSearch database rewrote the search: the search text before and after.
 */
public class OneSearchSearchResultRemapElement implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String before;
    private String after;

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }
}
