package com.lanvalix.fsc.destiny.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Test data: a web site that a mock WebPath server finds (or the error it answers instead). A new
 * element is a random site for all grades with no headings.
 */
public class TestWebPathResultElement {

    private String title = RandomHelper.getTitle();
    private String description = RandomHelper.getTitle();
    private String url = RandomHelper.getURL();
    private String displayURL = url;
    private String topLevelDomain = ".com";
    private boolean gradeElementary = true;
    private boolean gradeMiddle = true;
    private boolean gradeHigh = true;
    private final List<String> headings = new ArrayList<String>();
    private String errorMessage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayURL() {
        return displayURL;
    }

    public void setDisplayURL(String displayURL) {
        this.displayURL = displayURL;
    }

    public String getTopLevelDomain() {
        return topLevelDomain;
    }

    public void setTopLevelDomain(String topLevelDomain) {
        this.topLevelDomain = topLevelDomain;
    }

    public boolean isGradeElementary() {
        return gradeElementary;
    }

    public boolean isGradeMiddle() {
        return gradeMiddle;
    }

    public boolean isGradeHigh() {
        return gradeHigh;
    }

    /** Limits the site to the grades given (elementary, middle, high). */
    public void setGrades(boolean elementary, boolean middle, boolean high) {
        this.gradeElementary = elementary;
        this.gradeMiddle = middle;
        this.gradeHigh = high;
    }

    /** @return the site's subject headings (add to the list to give it more) */
    public List<String> getHeadings() {
        return headings;
    }

    /** @return the headings joined by spaces, for searching */
    public String getHeadingString() {
        StringBuilder sb = new StringBuilder();
        for (String heading : headings) {
            sb.append(sb.length() > 0 ? " " : "").append(heading);
        }
        return sb.toString();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
