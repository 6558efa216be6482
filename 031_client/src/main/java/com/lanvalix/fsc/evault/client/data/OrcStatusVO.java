/*
 * Describes which output forms are enabled for one book id, as flags and a few values written as
 * attributes of an orcStatus element. The long constructor sets only bookId. Every flag then
 * starts false, svgVersion and ktsId start null, and previewPageLimit starts at -1.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="orcStatus")
public class OrcStatusVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so it is always written, and an element without bookId reads back as 0.
     */
    private long bookId;
    private boolean svgEnabled;
    private boolean svgCompressed;
    private String svgVersion;
    private boolean reflowEnabled;
    private boolean pngEnabled;
    private boolean charactersEnabled;
    /**
     * Long, not long, so JAXB leaves out the ktsId attribute while it is null.
     */
    private Long ktsId;
    /**
     * Starts at -1, not 0, so an object from either constructor that is never given a limit
     * reports -1, and -1 is what gets written.
     */
    private int previewPageLimit = -1;

    /**
     * JAXB uses the no-argument constructor before it applies attributes; bookId stays 0 until
     * set.
     */
    public OrcStatusVO() {}
    public OrcStatusVO(long bookId) {
        this.bookId = bookId;
    }

    @XmlAttribute(name="bookId")
    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    @XmlAttribute(name="svgEnabled")
    public boolean isSvgEnabled() {
        return svgEnabled;
    }

    public void setSvgEnabled(boolean svgEnabled) {
        this.svgEnabled = svgEnabled;
    }

    @XmlAttribute(name="svgCompressed")
    public boolean isSvgCompressed() {
        return svgCompressed;
    }

    public void setSvgCompressed(boolean svgCompressed) {
        this.svgCompressed = svgCompressed;
    }

    @XmlAttribute(name="svgVersion")
    public String getSvgVersion() {
        return svgVersion;
    }

    public void setSvgVersion(String svgVersion) {
        this.svgVersion = svgVersion;
    }

    @XmlAttribute(name="reflowEnabled")
    public boolean isReflowEnabled() {
        return reflowEnabled;
    }

    public void setReflowEnabled(boolean reflowEnabled) {
        this.reflowEnabled = reflowEnabled;
    }

    @XmlAttribute(name="pngEnabled")
    public boolean isPngEnabled() {
        return pngEnabled;
    }

    public void setPngEnabled(boolean pngEnabled) {
        this.pngEnabled = pngEnabled;
    }

    @XmlAttribute(name="ktsId")
    public Long getKtsId() {
        return ktsId;
    }

    public void setKtsId(Long ktsId) {
        this.ktsId = ktsId;
    }

    @XmlAttribute(name="previewPageLimit")
    public int getPreviewPageLimit() {
        return previewPageLimit;
    }

    public void setPreviewPageLimit(int previewPageLimit) {
        this.previewPageLimit = previewPageLimit;
    }

    @XmlAttribute(name="charactersEnabled")
    public boolean isCharactersEnabled() {
        return charactersEnabled;
    }

    public void setCharactersEnabled(boolean charactersEnabled) {
        this.charactersEnabled = charactersEnabled;
    }


}
