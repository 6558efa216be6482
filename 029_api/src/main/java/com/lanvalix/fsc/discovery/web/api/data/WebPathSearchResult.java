/*
 * Holds one website row from a WebPath search for display: text fields, links, images, a format
 * and its icon, and four grade flags. Every property is a plain getter/setter pair with no
 * validation or derived values. Whoever builds the row must fill each field it needs; unset
 * strings stay null and unset flags stay false.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

/**
 * An internal class represents one returned row from a JPA search 
 */
public class WebPathSearchResult implements Serializable {
    private String description;
    private String url;
    /**
     * displayURL is kept apart from url and nothing here derives one from the other, so each must
     * be set on its own.
     */
    private String displayURL;
    private String searchText;
    private String heading;
    /**
     * headingNumber and urlNumber are Strings, so any formatting or leading zeros are kept exactly
     * as given.
     */
    private String headingNumber;
    private String title;
    /**
     * languageListString and headingsListString each hold a list already flattened into one
     * string; this class never splits or joins them.
     */
    private String languageListString;
    private String urlNumber;
    private String topLevelDomain;
    /**
     * imageDataURL and webpathImageBaseUrl are separate fields that this class never combines;
     * each row carries its own base URL.
     */
    private String imageDataURL;
    /**
     * lexileMeasure is text and is never parsed, so nothing here checks that it is a number.
     */
    private String lexileMeasure;
    private String headingsListString;
    private String format;
    private String formatIconUrl;
    /**
     * The four grade flags are independent booleans, so a row may set any combination, including
     * none, and each defaults to false.
     */
    private boolean gradeK2;
    private boolean grade35;
    private boolean grade68;
    private boolean grade912;
    private String webpathImageBaseUrl;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayURL() {
        return displayURL;
    }

    public void setDisplayURL(String displayURL) {
        this.displayURL = displayURL;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlNumber() {
        return urlNumber;
    }

    public void setUrlNumber(String urlNumber) {
        this.urlNumber = urlNumber;
    }

    public String getTopLevelDomain() {
        return topLevelDomain;
    }

    public void setTopLevelDomain(String topLevelDomain) {
        this.topLevelDomain = topLevelDomain;
    }

    public String getHeadingNumber() {
        return headingNumber;
    }

    public void setHeadingNumber(String headingNumber) {
        this.headingNumber = headingNumber;
    }

    public String getImageDataURL() {
        return imageDataURL;
    }

    public void setImageDataURL(String imageDataURL) {
        this.imageDataURL = imageDataURL;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLexileMeasure() {
        return lexileMeasure;
    }

    public void setLexileMeasure(String lexileMeasure) {
        this.lexileMeasure = lexileMeasure;
    }

    public String getLanguageListString() {
        return languageListString;
    }

    public void setLanguageListString(String languageListString) {
        this.languageListString = languageListString;
    }

    public String getHeadingsListString() {
        return headingsListString;
    }

    public void setHeadingsListString(String headingsListString) {
        this.headingsListString = headingsListString;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormatIconUrl() {
        return formatIconUrl;
    }

    public void setFormatIconUrl(String formatIconUrl) {
        this.formatIconUrl = formatIconUrl;
    }

    public boolean isGradeK2() {
        return gradeK2;
    }

    public void setGradeK2(boolean gradeK2) {
        this.gradeK2 = gradeK2;
    }

    public boolean isGrade35() {
        return grade35;
    }

    public void setGrade35(boolean grade35) {
        this.grade35 = grade35;
    }

    public boolean isGrade68() {
        return grade68;
    }

    public void setGrade68(boolean grade68) {
        this.grade68 = grade68;
    }

    public boolean isGrade912() {
        return grade912;
    }

    public void setGrade912(boolean grade912) {
        this.grade912 = grade912;
    }

    public String getWebpathImageBaseUrl() {
        return webpathImageBaseUrl;
    }

    public void setWebpathImageBaseUrl(String webpathImageBaseUrl) {
        this.webpathImageBaseUrl = webpathImageBaseUrl;
    }
}
