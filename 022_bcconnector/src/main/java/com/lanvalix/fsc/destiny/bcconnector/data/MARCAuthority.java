/*
 * Defines a JAXB-serialisable authority record bean: an id, a tag number, search and display keys,
 * three independent entry-kind flags, a last-update time and a MARC21 payload string. Every value
 * is stored and returned unchanged, and toString gives a multi-line dump for logging.
 */
package com.lanvalix.fsc.destiny.bcconnector.data;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MARCAuthority implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private int authId;
    private int tagNumber;
    private String searchKey;
    private String displayKey;
    /**
     * The three entry flags are set separately, so any combination, including none or all three,
     * can occur on one record.
     */
    private boolean mainEntry;
    private boolean subjectEntry;
    private boolean seriesEntry;
    private Date lastUpdate;
    private String marc21;

    public int getAuthId() { return authId; }
    public void setAuthId(final int authId) { this.authId = authId; }

    public int getTagNumber() { return tagNumber; }
    public void setTagNumber(final int tagNumber) { this.tagNumber = tagNumber; }

    /**
     * Unlike the title and author in MARC, the search and display keys get no FilterUtil filtering
     * in either direction.
     */
    public String getSearchKey() { return searchKey; }
    public void setSearchKey(final String searchKey) { this.searchKey = searchKey; }

    public String getDisplayKey() { return displayKey; }
    public void setDisplayKey(final String displayKey) { this.displayKey = displayKey; }


    public boolean isMainEntry() { return mainEntry; }
    public void setMainEntry(final boolean mainEntry) { this.mainEntry = mainEntry; }

    public boolean isSubjectEntry() { return subjectEntry; }
    public void setSubjectEntry(final boolean subjectEntry) { this.subjectEntry = subjectEntry; }

    public boolean isSeriesEntry() { return seriesEntry; }
    public void setSeriesEntry(final boolean seriesEntry) { this.seriesEntry = seriesEntry; }

    public Date getLastUpdate() { return lastUpdate; }
    public void setLastUpdate(final Date lastUpdate) { this.lastUpdate = lastUpdate; }

    /**
     * JAXB sees this pair as the marc21Base64 property even though the field is named marc21.
     */
    public String getMarc21Base64() { return marc21; }
    public void setMarc21Base64(String marc21) { this.marc21 = marc21; }

    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MARCAuthority\n");
        sb.append("  authId............... ").append(authId).append("\n");
        sb.append("  tagNumber............ ").append(tagNumber).append("\n");
        sb.append("  searchKey............ ").append(searchKey).append("\n");
        sb.append("  displayKey........... ").append(displayKey).append("\n");
        // The dump lists series before subject, the reverse of the field and accessor order.
        sb.append("  isMainEntry.......... ").append(mainEntry).append("\n");
        sb.append("  isSeriesEntry........ ").append(seriesEntry).append("\n");
        sb.append("  isSubjectEntry....... ").append(subjectEntry).append("\n");
        sb.append("  updated.............. ").append(lastUpdate).append("\n");
        sb.append("  MARC21-Base64........ ").append(marc21).append("\n");
        return sb.toString();
    }
}
