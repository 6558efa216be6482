/*
 * Defines a JAXB-serialisable bibliographic record bean with ids, type, title, author, publication
 * date, last-update time and MARC21 payload. Title and author are stored only in their
 * FilterUtil-filtered form: the plain setters filter on the way in, the plain getters unfilter on
 * the way out, and the *Filtered accessors read or write the stored value unchanged. Because the
 * plain getters are @XmlTransient, only the filtered form reaches the XML.
 */
package com.lanvalix.fsc.destiny.bcconnector.data;

import com.lanvalix.fsc.destiny.bcconnector.impl.FilterUtil;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class MARC implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Held as an int here, while MyListTitle carries its bibId as a String.
     */
    private int bibId;
    private int bibType;
    private String bibTypeDescription;
    /**
     * Holds the output of FilterUtil.filterInvalidCharsForXML, not the caller's raw title; reading
     * it back through getTitle reverses the filtering.
     */
    private String titleFiltered;
    private String authorFiltered;
    private String publicationDate;
    private Date lastUpdate;
    private String marc21;

    public int getBibId() { return bibId; }
    public void setBibId(final int bibId) { this.bibId = bibId; }

    public int getBibType() { return bibType; }
    public void setBibType(final int bibType) { this.bibType = bibType; }

    public String getBibTypeDescription() { return bibTypeDescription; }
    public void setBibTypeDescription(final String bibTypeDescription) { this.bibTypeDescription = bibTypeDescription; }

    /**
     * Marked transient so JAXB binds the titleFiltered property instead, which keeps the XML
     * carrying the filtered text.
     */
    @XmlTransient 
    public String getTitle() { return FilterUtil.unfilterInvalidCharsForXML(titleFiltered); }
    public String getTitleFiltered() { return titleFiltered; }
    public void setTitle(final String title) { this.titleFiltered = FilterUtil.filterInvalidCharsForXML(title); }
    /**
     * Stores the argument as already filtered, so a value taken from getTitleFiltered can be
     * round-tripped without being filtered twice.
     */
    public void setTitleFiltered(final String title) { this.titleFiltered = title; }

    @XmlTransient
    public String getAuthor() { return FilterUtil.unfilterInvalidCharsForXML(authorFiltered); }
    public String getAuthorFiltered() { return authorFiltered; }
    /**
     * Same scheme as setTitle: the stored author is always the filtered form when set through this
     * method.
     */
    public void setAuthor(final String author) { this.authorFiltered = FilterUtil.filterInvalidCharsForXML(author); }
    public void setAuthorFiltered(final String author) { this.authorFiltered = author; }


    public String getPublicationDate() { return publicationDate; }
    public void setPublicationDate(final String publicationDate) { this.publicationDate = publicationDate; }

    public Date getLastUpdate() { return lastUpdate; }
    public void setLastUpdate(final Date lastUpdate) { this.lastUpdate = lastUpdate; }

    /**
     * The field is named marc21 but JAXB exposes it through this accessor pair as the marc21Base64
     * property; the string is passed through unchanged in both directions.
     */
    public String getMarc21Base64() { return marc21; }
    public void setMarc21Base64(final String marc21Base64) { this.marc21 = marc21Base64; }



    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MARC\n");
        sb.append("  bibId................ ").append(bibId).append("\n");
        sb.append("  bibType.............. ").append(bibType).append("\n");
        sb.append("  bibTypeDescription... ").append(bibTypeDescription).append("\n");
        // Prints the unfiltered title and author, so the dump shows what callers passed in rather
        // than the stored form.
        sb.append("  title................ ").append(getTitle()).append("\n");
        sb.append("  author............... ").append(getAuthor()).append("\n");
        sb.append("  publicationDate...... ").append(publicationDate).append("\n");
        sb.append("  updated.............. ").append(lastUpdate).append("\n");
        sb.append("  MARC21-Base64........ ").append(marc21).append("\n");
        return sb.toString();
    }
}
