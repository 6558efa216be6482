package com.lanvalix.fsc.destiny.util.onesearch;

import java.util.ArrayList;
import java.util.List;

/**
 * What one OneSearch database answered a search: its link and image, the records shown
 * (beginning, ending, total), the result entries, the paging and remap entries and the messages.
 */
public class OneSearchSearchResultElement implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String beginningRecord;
    private String blurbage;
    private String dataSource;
    private String diagnosticMessage;
    private String endingRecord;
    private String errorMessage;
    private String imageSource;
    private String javaScript;
    private String linkHref;
    private String linkName;
    private String noRecords;
    private String searchString;
    private String subscription;
    private String totalRecords;
    private String translatorName;
    private String warningMessage;
    @SuppressWarnings("rawtypes")
    private List nextPageEntries = new ArrayList();
    @SuppressWarnings("rawtypes")
    private List nextPagePostEntries = new ArrayList();
    @SuppressWarnings("rawtypes")
    private List otherLinksEntries = new ArrayList();
    @SuppressWarnings("rawtypes")
    private List remapEntries = new ArrayList();
    @SuppressWarnings("rawtypes")
    private List remapOperatorEntries = new ArrayList();
    private List<OneSearchSearchResultEntryElement> results = new ArrayList<OneSearchSearchResultEntryElement>();

    public String getBeginningRecord() {
        return beginningRecord;
    }

    public void setBeginningRecord(String beginningRecord) {
        this.beginningRecord = beginningRecord;
    }

    public String getBlurbage() {
        return blurbage;
    }

    public void setBlurbage(String blurbage) {
        this.blurbage = blurbage;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDiagnosticMessage() {
        return diagnosticMessage;
    }

    public void setDiagnosticMessage(String diagnosticMessage) {
        this.diagnosticMessage = diagnosticMessage;
    }

    public String getEndingRecord() {
        return endingRecord;
    }

    public void setEndingRecord(String endingRecord) {
        this.endingRecord = endingRecord;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getImageSource() {
        return imageSource;
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public String getJavaScript() {
        return javaScript;
    }

    public void setJavaScript(String javaScript) {
        this.javaScript = javaScript;
    }

    public String getLinkHref() {
        return linkHref;
    }

    public void setLinkHref(String linkHref) {
        this.linkHref = linkHref;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getNoRecords() {
        return noRecords;
    }

    public void setNoRecords(String noRecords) {
        this.noRecords = noRecords;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(String totalRecords) {
        this.totalRecords = totalRecords;
    }

    public String getTranslatorName() {
        return translatorName;
    }

    public void setTranslatorName(String translatorName) {
        this.translatorName = translatorName;
    }

    public String getWarningMessage() {
        return warningMessage;
    }

    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    @SuppressWarnings("rawtypes")
    public List getNextPageEntries() {
        return nextPageEntries;
    }

    @SuppressWarnings("rawtypes")
    public void setNextPageEntries(List nextPageEntries) {
        this.nextPageEntries = nextPageEntries;
    }

    @SuppressWarnings("rawtypes")
    public List getNextPagePostEntries() {
        return nextPagePostEntries;
    }

    @SuppressWarnings("rawtypes")
    public void setNextPagePostEntries(List nextPagePostEntries) {
        this.nextPagePostEntries = nextPagePostEntries;
    }

    @SuppressWarnings("rawtypes")
    public List getOtherLinksEntries() {
        return otherLinksEntries;
    }

    @SuppressWarnings("rawtypes")
    public void setOtherLinksEntries(List otherLinksEntries) {
        this.otherLinksEntries = otherLinksEntries;
    }

    @SuppressWarnings("rawtypes")
    public List getRemapEntries() {
        return remapEntries;
    }

    @SuppressWarnings("rawtypes")
    public void setRemapEntries(List remapEntries) {
        this.remapEntries = remapEntries;
    }

    @SuppressWarnings("rawtypes")
    public List getRemapOperatorEntries() {
        return remapOperatorEntries;
    }

    @SuppressWarnings("rawtypes")
    public void setRemapOperatorEntries(List remapOperatorEntries) {
        this.remapOperatorEntries = remapOperatorEntries;
    }

    public List<OneSearchSearchResultEntryElement> getResults() {
        return results;
    }

    public void setResults(List<OneSearchSearchResultEntryElement> results) {
        this.results = results;
    }
}
