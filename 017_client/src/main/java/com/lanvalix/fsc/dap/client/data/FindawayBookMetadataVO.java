/*
 * Metadata for a single audiobook title, read from and written to XML under a findawaybookmetadata
 * root. Nearly every accessor is a plain field store. setAuthor is the exception: it rewrites
 * bracketed author names before storing them. No field is validated, defaulted or derived from
 * another, so nulls stay null and prices, sizes and dates pass through as received.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name = "findawaybookmetadata")
public class FindawayBookMetadataVO implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * audiobookID is text while ktsID is a Long. Nothing here links the two or keeps them
	 * consistent.
	 */
	private String audiobookID;
	private Long ktsID;
	private String title;
	private String subTitle;
	private String description;
	private String abridgement;
	private String author;
	private String coverURL;
	private String sampleURL;
	/**
	 * Numeric and boolean fields use wrapper types, so an absent XML element stays null instead of
	 * becoming zero or false.
	 */
	private Long actualSize;
	private String publisher;
	private String runTime;
	private String narrator;
	private String genre;
	private String genreList;
	private Integer copyright;
	private String series;
	private String gradeLevel;
	/**
	 * streetDate and timesBestsellerDate are Date objects bound as xs:dateTime. modifiedDate,
	 * below, is kept as unparsed text.
	 */
	private Date streetDate;
	private String isbnRetail;
	private String isbnLibrary;
	private String language;
	private String awards;
	private Date timesBestsellerDate;
	/**
	 * Prices and the invoice cost are Doubles, so binary rounding applies.
	 * invoiceCostLibraryFailureReason is a separate string that nothing here ties to a null cost.
	 */
	private Double listPriceLibrary;
	private Double listPriceRetail;
	private Double invoiceCostLibrary;
	private String invoiceCostLibraryFailureReason;
	private Boolean chapterized;
	private String titleAcquisitionStatus;
	private String bisac1;
	private String bisac2;
	private String bisac3;
	private String metadataSig;
	private String chapters;
	/**
	 * This Long property is unrelated to Object.hashCode. getHashCode does not override it, so
	 * equals and hashCode of this object stay identity-based.
	 */
	private Long hashCode;
	private Boolean active;
	private String territories;
	private String productId;
	private String modifiedDate;
	
	public static final long AUDIOBOOK_KTSID_LIMITER = 100000000L;
	
	@XmlElement(name = "audiobookID")
	public String getAudiobookID()
	{
		return audiobookID;
	}
	public void setAudiobookID(String audiobookID)
	{
		this.audiobookID = audiobookID;
	}

	@XmlElement(name = "ktsID")
	public Long getKtsID()
	{
		return ktsID;
	}
	public void setKtsID(Long ktsID)
	{
		this.ktsID = ktsID;
	}

	@XmlElement(name = "title")
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}

	@XmlElement(name = "subTitle")
	public String getSubTitle()
	{
		return subTitle;
	}
	public void setSubTitle(String subTitle)
	{
		this.subTitle = subTitle;
	}

	@XmlElement(name = "description")
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * The element name is abdridgement while the property is abridgement, so XML using an element
	 * named abridgement does not fill this field.
	 */
	@XmlElement (name = "abdridgement")
	public String getAbridgement()
	{
		return abridgement;
	}
	public void setAbridgement(String abridgement)
	{
		this.abridgement = abridgement;
	}

	/**
	 * The XML binding sits on this getter and setter pair, so unmarshalling goes through
	 * setAuthor. Authors read from XML are therefore rewritten too, and marshalling writes the
	 * rewritten form.
	 */
	@XmlElement(name = "author")
	public String getAuthor()
	{
		return author;
	}
	/**
	 * Needs a non-null author: Pattern.matcher throws NullPointerException on null, unless
	 * StringHelper.contains throws first.
	 */
	public void setAuthor(String author)
	{
		// Bracketed authors are reordered: the first word moves behind the rest,
		// separated by ", "; anything after a comma is dropped.
		String patternToMatch = null;
		// The comma test picks which pattern applies. With a comma, the closing bracket is no
		// longer required, and the greedy second group ends at the last comma.
		if(StringHelper.contains(author, ","))
		{
			// Example: [Jane Doe, Jr.] gives group 1 Jane and group 2 Doe, stored as Doe, Jane. A
			// comma before the first space, as in [Doe, Jane], fails to match because no comma
			// follows the second group, so that text is stored unchanged.
			patternToMatch = "\\[(.*?) (.*)\\,.*";
		}
		else
		{
			// Without a comma, matches() needs the whole string to be one bracketed name. [John
			// Smith] becomes Smith, John. For [Mary Ann Lee], group 1 stops at the first space,
			// giving Ann Lee, Mary.
			patternToMatch = "\\[(.*?) (.*)\\]";
		}
		Pattern pattern = Pattern.compile(patternToMatch);
		Matcher matcher = pattern.matcher(author);
		
		// Unbracketed names such as John Smith, or a bracket holding one word such as [Cher], do
		// not match and are stored exactly as given, brackets included.
		if(matcher.matches())
		{
			// The brackets are gone from the result, so calling the setter again with it leaves
			// the value as is.
			this.author = matcher.group(2) + ", " + matcher.group(1);
		}
		else
		{
			this.author = author;
		}
	}

	@XmlElement(name = "coverURL")
	public String getCoverURL()
	{
		return coverURL;
	}
	public void setCoverURL(String coverURL)
	{
		this.coverURL = coverURL;
	}

	@XmlElement(name = "sampleURL")
	public String getSampleURL()
	{
		return sampleURL;
	}
	public void setSampleURL(String sampleURL)
	{
		this.sampleURL = sampleURL;
	}

	@XmlElement(name = "actualSize")
	public Long getActualSize()
	{
		return actualSize;
	}
	public void setActualSize(Long actualSize)
	{
		this.actualSize = actualSize;
	}

	@XmlElement(name = "publisher")
	public String getPublisher()
	{
		return publisher;
	}
	public void setPublisher(String publisher)
	{
		this.publisher = publisher;
	}

	@XmlElement(name = "runTime")
	public String getRunTime()
	{
		return runTime;
	}
	public void setRunTime(String runTime)
	{
		this.runTime = runTime;
	}

	@XmlElement(name = "narrator")
	public String getNarrator()
	{
		return narrator;
	}
	public void setNarrator(String narrator)
	{
		this.narrator = narrator;
	}

	@XmlElement(name = "genre")
	public String getGenre()
	{
		return genre;
	}
	public void setGenre(String genre)
	{
		this.genre = genre;
	}

	@XmlElement(name = "genreList")
	public String getGenreList()
	{
		return genreList;
	}
	public void setGenreList(String genreList)
	{
		this.genreList = genreList;
	}

	@XmlElement(name = "copyright")
	public Integer getCopyright()
	{
		return copyright;
	}
	public void setCopyright(Integer copyright)
	{
		this.copyright = copyright;
	}
	
	@XmlElement(name = "series")
	public String getSeries() {
		return series;
	}
	public void setSeries(String series) {
		this.series = series;
	}

	@XmlElement(name = "gradeLevel")
	public String getGradeLevel() {
		return gradeLevel;
	}
	public void setGradeLevel(String gradeLevel) {
		this.gradeLevel = gradeLevel;
	}

	@XmlElement(name = "streetDate")
	public Date getStreetDate() {
		return streetDate;
	}
	public void setStreetDate(Date streetDate) {
		this.streetDate = streetDate;
	}

	@XmlElement(name = "isbnRetail")
	public String getIsbnRetail() {
		return isbnRetail;
	}
	public void setIsbnRetail(String isbnRetail) {
		this.isbnRetail = isbnRetail;
	}

	@XmlElement(name = "isbnLibrary")
	public String getIsbnLibrary() {
		return isbnLibrary;
	}
	public void setIsbnLibrary(String isbnLibrary) {
		this.isbnLibrary = isbnLibrary;
	}

	@XmlElement(name = "language")
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}

	@XmlElement(name = "awards")
	public String getAwards() {
		return awards;
	}
	public void setAwards(String awards) {
		this.awards = awards;
	}

	@XmlElement(name = "timesBestsellerDate")
	public Date getTimesBestsellerDate() {
		return timesBestsellerDate;
	}
	public void setTimesBestsellerDate(Date timesBestsellerDate) {
		this.timesBestsellerDate = timesBestsellerDate;
	}

	@XmlElement(name = "listPriceLibrary")
	public Double getListPriceLibrary() {
		return listPriceLibrary;
	}
	public void setListPriceLibrary(Double listPriceLibrary) {
		this.listPriceLibrary = listPriceLibrary;
	}

	@XmlElement(name = "listPriceRetail")
	public Double getListPriceRetail() {
		return listPriceRetail;
	}
	public void setListPriceRetail(Double listPriceRetail) {
		this.listPriceRetail = listPriceRetail;
	}

	@XmlElement(name = "chapterized")
	public Boolean getChapterized() {
		return chapterized;
	}
	public void setChapterized(Boolean chapterized) {
		this.chapterized = chapterized;
	}

	@XmlElement(name = "titleAcquisitionStatus")
	public String getTitleAcquisitionStatus() {
		return titleAcquisitionStatus;
	}
	public void setTitleAcquisitionStatus(String titleAcquisitionStatus) {
		this.titleAcquisitionStatus = titleAcquisitionStatus;
	}
	
	@XmlElement(name = "bisac1")
	public String getBisac1() {
		return bisac1;
	}
	public void setBisac1(String bisac1) {
		this.bisac1 = bisac1;
	}
	
	@XmlElement(name = "bisac2")
	public String getBisac2() {
		return bisac2;
	}
	public void setBisac2(String bisac2) {
		this.bisac2 = bisac2;
	}
	
	@XmlElement(name = "bisac3")
	public String getBisac3() {
		return bisac3;
	}
	public void setBisac3(String bisac3) {
		this.bisac3 = bisac3;
	}

	@XmlElement(name = "metadataSig")
	public String getMetadataSig() {
		return metadataSig;
	}
	public void setMetadataSig(String metadataSig) {
		this.metadataSig = metadataSig;
	}
	
	@XmlElement(name = "hashCode")
	public Long getHashCode() {
		return hashCode;
	}
	public void setHashCode(Long hashCode) {
		this.hashCode = hashCode;
	}

	/**
	 * Chapters are held as one String; any structure inside it is left to callers.
	 */
	@XmlElement(name = "chapters")
	public String getChapters()	{
		return chapters;
	}
	public void setChapters(String chapters)	{
		this.chapters = chapters;
	}

	@XmlElement(name = "invoiceCostLibrary")
	public Double getInvoiceCostLibrary() {
		return invoiceCostLibrary;
	}
	public void setInvoiceCostLibrary(Double invoiceCostLibrary) {
		this.invoiceCostLibrary = invoiceCostLibrary;
	}
	
	@XmlElement(name = "invoiceCostLibraryFailureReason")
	public String getInvoiceCostLibraryFailureReason() {
		return invoiceCostLibraryFailureReason;
	}
	public void setInvoiceCostLibraryFailureReason(String invoiceCostLibraryFailureReason) {
		this.invoiceCostLibraryFailureReason = invoiceCostLibraryFailureReason;
	}

	public Boolean getActive() {
		return active;
	}
	public void setActive(Boolean active) {
		this.active = active;
	}

	public String getTerritories() {
		return territories;
	}
	public void setTerritories(String territories) {
		this.territories = territories;
	}
	
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	/**
	 * modifiedDate stays a String, so no date parsing or time zone handling happens here.
	 */
	public String getModifiedDate() {
		return modifiedDate;
	}
	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}
}
