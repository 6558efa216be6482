/*
 * Holds one metadata record as an Orc XML element whose properties are all attributes. The record
 * covers ids for a book, a PDF and a second book, three timestamps, page and character counts,
 * several status codes and version strings, a size, a note and some flags. Every getter carries
 * the annotation, so JAXB reads and writes through the getters and setters, not the fields. No
 * logic ties the properties together, so each can be set on its own in any order.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="Orc")
public class OrcMetadataVO implements Serializable {

    /**
     * Fixed at 1, so Java serialization accepts streams from other builds of this class while the
     * fields stay compatible; change it only with an incompatible field change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every property except contentExists uses a wrapper type or String, so it can be null, and
     * JAXB leaves a null property out of the element; an absent attribute reads back as null.
     */
    private Long id;
    private Long bookId;
    private Long pdfId;
    private Date dateCreated;
    private Date dateUpdated;
    private Date qcDateTime;

    private String converterVersion;
    private Integer pageCount;
    private Integer characterCount;
    private Integer status;
    private Boolean copyPaste;
    private Boolean textToSpeech;
    private String note;

    private Integer svgStatus;
    private String svgConverterVersion;
    private Integer otfStatus;
    private String otfConverterVersion;
    private String svgVersion;

    /**
     * pngStatus and reflowStatus are Booleans while svgStatus and otfStatus are Integers, so code
     * that reads these statuses must handle the two kinds differently.
     */
    private Boolean pngStatus;
    private Boolean reflowStatus;
    private Long size;
    private Long loserBookId;
    private Boolean svgCompressed;

    /**
     * Primitive, unlike the rest: it starts false, is never null, and so is always written, and a
     * missing attribute on unmarshal leaves it false.
     */
    private boolean contentExists;


    /**
     * With no name given, JAXB takes the attribute name from the property (id here, qcDateTime for
     * getQcDateTime); renaming a getter renames the XML attribute that existing readers expect.
     */
    @XmlAttribute
    public Long getId() {
	return id;
    }

    public void setId(Long id) {
	this.id = id;
    }

    @XmlAttribute
    public Long getBookId() {
	return bookId;
    }

    public void setBookId(Long bookId) {
	this.bookId = bookId;
    }

    @XmlAttribute
    public Long getPdfId() {
	return pdfId;
    }

    public void setPdfId(Long pdfId) {
	this.pdfId = pdfId;
    }

    /**
     * JAXB writes java.util.Date attributes as xs:dateTime text and parses them back from that
     * form.
     */
    @XmlAttribute
    public Date getDateCreated() {
	return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
	this.dateCreated = dateCreated;
    }

    @XmlAttribute
    public Date getDateUpdated() {
	return dateUpdated;
    }

    public void setDateUpdated(Date dateUpdated) {
	this.dateUpdated = dateUpdated;
    }

    @XmlAttribute
    public Date getQcDateTime() {
	return qcDateTime;
    }

    public void setQcDateTime(Date qcDateTime) {
	this.qcDateTime = qcDateTime;
    }

    @XmlAttribute
    public String getConverterVersion() {
	return converterVersion;
    }

    public void setConverterVersion(String converterVersion) {
	this.converterVersion = converterVersion;
    }

    @XmlAttribute
    public Integer getPageCount() {
	return pageCount;
    }

    public void setPageCount(Integer pageCount) {
	this.pageCount = pageCount;
    }

    @XmlAttribute
    public Integer getCharacterCount() {
	return characterCount;
    }

    public void setCharacterCount(Integer characterCount) {
	this.characterCount = characterCount;
    }

    @XmlAttribute
    public Integer getStatus() {
	return status;
    }

    public void setStatus(Integer status) {
	this.status = status;
    }

    @XmlAttribute
    public Boolean getCopyPaste() {
	return copyPaste;
    }

    public void setCopyPaste(Boolean copyPaste) {
	this.copyPaste = copyPaste;
    }

    @XmlAttribute
    public Boolean getTextToSpeech() {
	return textToSpeech;
    }

    public void setTextToSpeech(Boolean textToSpeech) {
	this.textToSpeech = textToSpeech;
    }

    @XmlAttribute
    public String getNote() {
	return note;
    }

    public void setNote(String note) {
	this.note = note;
    }

    @XmlAttribute
    public Integer getSvgStatus() {
	return svgStatus;
    }

    public void setSvgStatus(Integer svgStatus) {
	this.svgStatus = svgStatus;
    }

    @XmlAttribute
    public String getSvgConverterVersion() {
	return svgConverterVersion;
    }

    public void setSvgConverterVersion(String svgConverterVersion) {
	this.svgConverterVersion = svgConverterVersion;
    }

    @XmlAttribute
    public Integer getOtfStatus() {
	return otfStatus;
    }

    public void setOtfStatus(Integer otfStatus) {
	this.otfStatus = otfStatus;
    }

    @XmlAttribute
    public String getOtfConverterVersion() {
	return otfConverterVersion;
    }

    public void setOtfConverterVersion(String otfConverterVersion) {
	this.otfConverterVersion = otfConverterVersion;
    }

    @XmlAttribute
    public String getSvgVersion() {
	return svgVersion;
    }

    public void setSvgVersion(String svgVersion) {
	this.svgVersion = svgVersion;
    }

    @XmlAttribute
    public Boolean getPngStatus() {
        return pngStatus;
    }

    public void setPngStatus(Boolean pngStatus) {
        this.pngStatus = pngStatus;
    }

    @XmlAttribute
    public Boolean getReflowStatus() {
        return reflowStatus;
    }

    public void setReflowStatus(Boolean reflowStatus) {
        this.reflowStatus = reflowStatus;
    }

    @XmlAttribute
    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    @XmlAttribute
    public Long getLoserBookId() {
        return loserBookId;
    }

    public void setLoserBookId(Long loserBookId) {
        this.loserBookId = loserBookId;
    }

    @XmlAttribute
    public Boolean getSvgCompressed() {
        return svgCompressed;
    }

    public void setSvgCompressed(Boolean svgCompressed) {
        this.svgCompressed = svgCompressed;
    }

    @XmlAttribute
    public boolean isContentExists() {
        return contentExists;
    }

    public void setContentExists(boolean contentExists) {
        this.contentExists = contentExists;
    }
}
