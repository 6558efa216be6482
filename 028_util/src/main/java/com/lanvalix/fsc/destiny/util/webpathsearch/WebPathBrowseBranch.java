package com.lanvalix.fsc.destiny.util.webpathsearch;

import java.io.Serializable;

/**
 * A sub-category (WPE_BRANCH) of a WebPath browse or theme result: its id, its name and its depth.
 */
public class WebPathBrowseBranch implements Serializable {

    private static final long serialVersionUID = 1L;

    private String oid;
    private String data;
    private int level;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
