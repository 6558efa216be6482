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
    private boolean inSelectedList;
    private Long lineID;
    /** The other details a database gives, by their tag in the result XML (see DETAIL_TAGS). */
    private final java.util.Map<String, String> details = new java.util.LinkedHashMap<String, String>();

    /** The tags of the details of a result in the OneSearch result XML. */
    public static final String[] DETAIL_TAGS = {"LINKTARGET", "LINKNAME", "DATE", "CITATION", "PUBLISHERNAME", "ITEMCOMPUTERSIZE", "EDITION", "VOLUME", "ISSUE", "NUMBEROFPAGES", "NUMBEROFCOLORIMAGES", "NUMBEROFBWIMAGES", "STARTINGPAGE", "ITEMNUMBER"};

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

    public String getLinkTarget() {
        return details.get("LINKTARGET");
    }

    public void setLinkTarget(String value) {
        setDetail("LINKTARGET", value);
    }

    public String getLinkName() {
        return details.get("LINKNAME");
    }

    public void setLinkName(String value) {
        setDetail("LINKNAME", value);
    }

    public String getDate() {
        return details.get("DATE");
    }

    public void setDate(String value) {
        setDetail("DATE", value);
    }

    public String getCitation() {
        return details.get("CITATION");
    }

    public void setCitation(String value) {
        setDetail("CITATION", value);
    }

    public String getPublisherName() {
        return details.get("PUBLISHERNAME");
    }

    public void setPublisherName(String value) {
        setDetail("PUBLISHERNAME", value);
    }

    public String getItemComputerSize() {
        return details.get("ITEMCOMPUTERSIZE");
    }

    public void setItemComputerSize(String value) {
        setDetail("ITEMCOMPUTERSIZE", value);
    }

    public String getEdition() {
        return details.get("EDITION");
    }

    public void setEdition(String value) {
        setDetail("EDITION", value);
    }

    public String getVolume() {
        return details.get("VOLUME");
    }

    public void setVolume(String value) {
        setDetail("VOLUME", value);
    }

    public String getIssue() {
        return details.get("ISSUE");
    }

    public void setIssue(String value) {
        setDetail("ISSUE", value);
    }

    public String getNumberOfPages() {
        return details.get("NUMBEROFPAGES");
    }

    public void setNumberOfPages(String value) {
        setDetail("NUMBEROFPAGES", value);
    }

    public String getNumberOfColorImages() {
        return details.get("NUMBEROFCOLORIMAGES");
    }

    public void setNumberOfColorImages(String value) {
        setDetail("NUMBEROFCOLORIMAGES", value);
    }

    public String getNumberOfBWImages() {
        return details.get("NUMBEROFBWIMAGES");
    }

    public void setNumberOfBWImages(String value) {
        setDetail("NUMBEROFBWIMAGES", value);
    }

    public String getStartingPage() {
        return details.get("STARTINGPAGE");
    }

    public void setStartingPage(String value) {
        setDetail("STARTINGPAGE", value);
    }

    public String getItemNumber() {
        return details.get("ITEMNUMBER");
    }

    public void setItemNumber(String value) {
        setDetail("ITEMNUMBER", value);
    }

    /** @return the detail of the tag (one of DETAIL_TAGS), null when the database gave none. */
    public String getDetail(String tag) {
        return details.get(tag);
    }

    public void setDetail(String tag, String value) {
        if (value == null) {
            details.remove(tag);
        } else {
            details.put(tag, value);
        }
    }

    /** @return whether the result is in the user's list of selected results. */
    public boolean isInSelectedList() {
        return inSelectedList;
    }

    public void setInSelectedList(boolean inSelectedList) {
        this.inSelectedList = inSelectedList;
    }

    /**
     * Marks whether the result (its link) is in the user's list and takes the id of its line
     * there; a null list holds nothing.
     */
    public void determineInSelectedList(Long listID) throws com.lanvalix.fsc.destiny.util.BaseException {
        inSelectedList = false;
        lineID = null;
        if (listID == null || linkHref == null) {
            return;
        }
        java.sql.Connection conn = null;
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs = null;
        try {
            conn = new com.lanvalix.fsc.destiny.util.PooledConnection();
            stmt = conn.prepareStatement("SELECT d.OnlineResourcesListDetailID FROM OnlineResourcesListDetail d"
                + " JOIN OnlineResourcesCitation c ON c.OnlineResourcesListDetailID = d.OnlineResourcesListDetailID"
                + " WHERE d.ListID = ? AND c.URL = ?");
            stmt.setLong(1, listID.longValue());
            stmt.setString(2, linkHref);
            rs = stmt.executeQuery();
            if (rs.next()) {
                inSelectedList = true;
                lineID = Long.valueOf(rs.getLong(1));
            }
        } catch (java.sql.SQLException ex) {
            throw new com.lanvalix.fsc.destiny.util.BaseException("Failed to look up the result in list " + listID, ex);
        } finally {
            com.lanvalix.fsc.common.DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    /** @return the id of the result's line in the user's list, null when it has none. */
    public Long getLineID() {
        return lineID;
    }

    public void setLineID(Long lineID) {
        this.lineID = lineID;
    }
}
