package com.lanvalix.fsc.destiny.util.webpathsearch;

import java.io.Serializable;

/**
 * A subject heading (WPE_HEADING) of a WebPath browse or theme result: its number, its text and its depth.
 */
public class WebPathBrowseHeading implements Serializable {

    private static final long serialVersionUID = 1L;

    private String headingNumber;
    private String heading;
    private int level;

    public String getHeadingNumber() {
        return headingNumber;
    }

    public void setHeadingNumber(String headingNumber) {
        this.headingNumber = headingNumber;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
