package com.lanvalix.fsc.destiny.util.onesearch;

/**
 * One result of a OneSearch database: title, author, description, link and record number.
 */
public class OneSearchSearchResultEntryElement implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String author;
    private String description;
    private String linkHref;
    private String recordNumber;
    private boolean subscription;
    private boolean subscriptionEntry;

    /** @return the title with its HTML entities decoded. */
    public String getTitle() {
        return title == null ? null : org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(title);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLinkHref() {
        return linkHref;
    }

    public void setLinkHref(String linkHref) {
        this.linkHref = linkHref;
    }

    public String getRecordNumber() {
        return recordNumber;
    }

    public void setRecordNumber(String recordNumber) {
        this.recordNumber = recordNumber;
    }

    /** @return whether the link leads through the OneSearch server (it was relative, see updateHrefOnResults). */
    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    /** @return whether the result comes from a database that is a subscription. */
    public boolean isSubscriptionEntry() {
        return subscriptionEntry;
    }

    public void setSubscriptionEntry(boolean subscriptionEntry) {
        this.subscriptionEntry = subscriptionEntry;
    }
}
