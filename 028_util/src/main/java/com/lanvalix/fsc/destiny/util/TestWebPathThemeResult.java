package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathBrowseBranch;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathBrowseHeading;

import java.util.ArrayList;
import java.util.List;

/**
 * Test data: a WebPath theme that a mock WebPath server answers (its neighbours, branches and
 * headings), or the error it answers instead.
 */
public class TestWebPathThemeResult {

    /** The theme answered when a request names none. */
    public static final Long THEME_ROOT_THEME_ID = Long.valueOf(0);

    private final Long themeID;
    private Long prevThemeID;
    private Long nextThemeID;
    private String errorMessage;
    private final List<WebPathBrowseBranch> branches = new ArrayList<WebPathBrowseBranch>();
    private final List<WebPathBrowseHeading> headings = new ArrayList<WebPathBrowseHeading>();

    public TestWebPathThemeResult(Long themeID) {
        this.themeID = themeID;
    }

    public Long getThemeID() {
        return themeID;
    }

    public Long getPrevThemeID() {
        return prevThemeID;
    }

    public void setPrevThemeID(Long prevThemeID) {
        this.prevThemeID = prevThemeID;
    }

    public Long getNextThemeID() {
        return nextThemeID;
    }

    public void setNextThemeID(Long nextThemeID) {
        this.nextThemeID = nextThemeID;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** @return the theme's branches (add to the list to give the theme more) */
    public List<WebPathBrowseBranch> getWebPathBranchElements() {
        return branches;
    }

    /** @return the theme's headings (add to the list to give the theme more) */
    public List<WebPathBrowseHeading> getWebPathHeadingElements() {
        return headings;
    }
}
