package com.lanvalix.fsc.destiny.util.onesearch;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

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

    @SuppressWarnings("unchecked")
    public void addOneSearchNextPageElement(OneSearchSearchNextPageElement element) {
        nextPageEntries.add(element);
    }

    @SuppressWarnings("unchecked")
    public void addOneSearchOtherLinkElement(OneSearchSearchOtherLinkElement element) {
        otherLinksEntries.add(element);
    }

    @SuppressWarnings("unchecked")
    public void addOneSearchRemapElement(OneSearchSearchResultRemapElement element) {
        remapEntries.add(element);
    }

    public void addOneSearchResultPageElement(OneSearchSearchResultEntryElement element) {
        results.add(element);
    }

    /**
     * Makes the results' relative links full URLs on the OneSearch host (those links lead through
     * it, so they count as subscriptions), and marks the results of a subscription database
     * (subscription "YES").
     */
    public void updateHrefOnResults(String host) {
        boolean subscriptionDatabase = "YES".equalsIgnoreCase(subscription);
        for (OneSearchSearchResultEntryElement entry : results) {
            entry.setSubscriptionEntry(subscriptionDatabase);
            String href = entry.getLinkHref();
            if (href != null && href.startsWith("/")) {
                entry.setLinkHref("http://" + host + href);
                entry.setSubscription(true);
            }
        }
    }

    /** @return the element as one RESULTSET of the XML that OneSearchSearchProcess reads. */
    public String toXML() {
        StringBuilder sb = new StringBuilder("<RESULTSET>");
        tag(sb, "BEGINNINGRECORD", beginningRecord);
        tag(sb, "BLURBAGE", blurbage);
        tag(sb, "DATASOURCE", dataSource);
        tag(sb, "DIAGNOSTICMESSAGE", diagnosticMessage);
        tag(sb, "ENDINGRECORD", endingRecord);
        tag(sb, "ERRORMESSAGE", errorMessage);
        tag(sb, "IMAGESOURCE", imageSource);
        tag(sb, "JAVASCRIPT", javaScript);
        tag(sb, "LINKHREF", linkHref);
        tag(sb, "LINKNAME", linkName);
        tag(sb, "NORECORDS", noRecords);
        tag(sb, "SEARCHSTRING", searchString);
        tag(sb, "SUBSCRIPTION", subscription);
        tag(sb, "TOTALRECORDS", totalRecords);
        tag(sb, "TRANSLATORNAME", translatorName);
        tag(sb, "WARNINGMESSAGE", warningMessage);
        for (Object o : nextPageEntries) {
            OneSearchSearchNextPageElement e = (OneSearchSearchNextPageElement) o;
            sb.append("<NEXTPAGE>");
            tag(sb, "LINKHREF", e.getLinkHref());
            tag(sb, "LINKNAME", e.getLinkName());
            sb.append("</NEXTPAGE>");
        }
        for (Object o : otherLinksEntries) {
            OneSearchSearchOtherLinkElement e = (OneSearchSearchOtherLinkElement) o;
            sb.append("<OTHERLINK>");
            tag(sb, "LINKHREF", e.getLinkHref());
            tag(sb, "LINKNAME", e.getLinkName());
            tag(sb, "LINKDESCRIPTION", e.getLinkDescription());
            sb.append("</OTHERLINK>");
        }
        for (Object o : remapEntries) {
            OneSearchSearchResultRemapElement e = (OneSearchSearchResultRemapElement) o;
            sb.append("<REMAP>");
            tag(sb, "BEFORE", e.getBefore());
            tag(sb, "AFTER", e.getAfter());
            sb.append("</REMAP>");
        }
        for (OneSearchSearchResultEntryElement e : results) {
            sb.append("<RESULT>");
            tag(sb, "TITLE", e.getTitle());
            tag(sb, "AUTHOR", e.getAuthor());
            tag(sb, "DESCRIPTION", e.getDescription());
            tag(sb, "LINKHREF", e.getLinkHref());
            tag(sb, "RECORDNUMBER", e.getRecordNumber());
            for (String detail : OneSearchSearchResultEntryElement.DETAIL_TAGS) {
                tag(sb, detail, e.getDetail(detail));
            }
            sb.append("</RESULT>");
        }
        return sb.append("</RESULTSET>").toString();
    }

    private static void tag(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(StringEscapeUtils.escapeXml10(value)).append("</").append(name)
                .append('>');
        }
    }
}
