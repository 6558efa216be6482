package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This is a JAXB bean used to generate XML return values. Note, be careful about naming properties
 * that include acronyms, capitalization can matter.
 */
@XmlRootElement(name = "bookMetaData")
public class BookMetaDataVO implements Serializable, Comparable<BookMetaDataVO> {
	/**
	 * Fixed so serialized instances stay readable after compatible edits to the class. Changing it
	 * makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	protected Long id;
	protected Long orcId;
	protected String printIsbn10;
	protected String printIsbn13;
	protected String isbn10;
	protected String isbn13;
	protected String lanvalixUpc;
	protected Integer copyright;
	protected Integer pages;
	protected Integer characters;
	protected String title;
	protected Long originalProductId;
	//originalProductSKU includes variant extension in FHEG
	private String originalProductSKU;
	protected String originalAuthor;
	protected String originalPublisher;
	protected String description; // HTML formatting
	protected String shortDescription; // first paragraph of description, HTML formatting
	protected BigDecimal listPrice;
	protected Integer edition;
	protected String bisacCode;
	protected String dateCreated;
	protected String dateUpdated;
	protected Long publisherId;
	protected String publisherCode;
	protected String publisherFhegName;
	protected String publisher;
	
	protected String imprintPublisherCode;
	protected String imprintPublisher;
	
	protected Date availableForSalesDate;
	protected String catalogDescription;
	/**
	 * Not read by isForSaleK12 or isCanActivateK12. Those rely on the withdrawn, rejected and
	 * publisher-active flags instead.
	 */
	protected boolean active;

	protected Integer reason;

	protected boolean contentApproved;
	protected Date salesEndDate;
	protected boolean svgCompressed;
	/**
	 * Starts as an empty list so getAuthors never returns null on a new instance. setAuthors can
	 * still store null, which getAuthor tolerates.
	 */
	protected List<AuthorVO> authors = new ArrayList<AuthorVO>();

	protected String series;

	protected String titleStatus;

	protected String allowedCountries;
	protected String excludedCountries;
	protected String allowedRegions;
	protected String excludedRegions;
	/**
	 * A Boolean rather than boolean, so null is a possible third state distinct from false.
	 */
	protected Boolean fiction;
	protected String interestLevel;
	protected boolean adultContent;
	
	protected Integer copyPercent;
	protected Integer printPercent;
	protected boolean readAloud;
	
	protected boolean canView;
	protected Integer previewPercent;
	
	protected boolean textOnlyMode;
	
	protected Long ktsId;
	protected boolean unlimitedSupported;
	/**
	 * Nullable. isCanActivateK12 treats null the same as false.
	 */
	protected Boolean asSetOnly;
	protected Long setId;
	protected Integer k12TitleStatus;
	
	protected BigDecimal unlimitedPrice;
	
	protected boolean k12DrmCanDownload;
	
	protected Integer workflowStatus;
	
	protected Integer lifecycleStatus;
	
	protected String purchPubId;
	
	protected Long parentPublisherId;
	
	protected boolean textbook;
	
	protected boolean withdrawnFheg;
	protected boolean withdrawnK12;
	protected boolean rejected;
	
	protected BigDecimal price;
	protected BigDecimal price_CAD;
	
	protected Integer subscriptionDays;
	
	protected boolean copyPasteSupported;

	protected Integer printPagesMaxPerSession;
	
	/**
	 * Together with publisherActiveK12, this is carried per title. Its K-12 counterpart gates both
	 * isForSaleK12 and isCanActivateK12.
	 */
	protected boolean publisherActiveFheg;
	protected boolean publisherActiveK12;
	
	protected String contentType;
	protected Long originalBookId;

	protected Integer limitedUsageTitleCount;
	
	protected boolean classroomAssignmentModel;
	
	protected boolean fvc;
	
	protected boolean unencryptedContentAvailable;

	public BookMetaDataVO() {
	}

	/**
	 * Copies every field from vo, which must be non-null. The authors list and the Date fields are
	 * assigned by reference, so the copy and vo share them. Adding an author to one list shows up
	 * in the other. Any field added to this class must also be added here, or copies will silently
	 * drop it.
	 */
	public BookMetaDataVO(BookMetaDataVO vo) {
		id = vo.id;
		
		orcId = vo.orcId;
		printIsbn10 = vo.printIsbn10;
		printIsbn13 = vo.printIsbn13;
		isbn10 = vo.isbn10;
		isbn13 = vo.isbn13;
		lanvalixUpc = vo.lanvalixUpc;
		copyright = vo.copyright;
		pages = vo.pages;
		characters=vo.characters;
		
		title = vo.title;
		originalProductId = vo.originalProductId;
		originalProductSKU =vo.originalProductSKU;
		originalAuthor = vo.originalAuthor;
		originalPublisher = vo.originalPublisher;
		description = vo.description;
		shortDescription = vo.shortDescription;
		listPrice = vo.listPrice;
		edition = vo.edition;
		bisacCode = vo.bisacCode;
		dateCreated = vo.dateCreated;
		dateUpdated = vo.dateUpdated;
		publisherId = vo.publisherId;
		publisherCode = vo.publisherCode;
		publisherFhegName = vo.publisherFhegName;
		publisher = vo.publisher;
		
		imprintPublisherCode = vo.imprintPublisherCode;
		imprintPublisher = vo.imprintPublisher;
		
		availableForSalesDate = vo.availableForSalesDate;		
		catalogDescription = vo.catalogDescription;
		active = vo.active;
		reason  = vo.reason;
		contentApproved = vo.contentApproved;
		salesEndDate = vo.salesEndDate;
		svgCompressed = vo.svgCompressed;
		// Shares the same list object as vo rather than building a new one.
		authors = vo.authors;
		
		series = vo.series;
		
		titleStatus = vo.titleStatus;
		
		allowedCountries = vo.allowedCountries;
		excludedCountries = vo.excludedCountries;
		allowedRegions = vo.allowedRegions;
		excludedRegions = vo.excludedRegions;
		fiction = vo.fiction;
		interestLevel = vo.interestLevel;
		adultContent = vo.adultContent;
		
		copyPercent = vo.copyPercent;
		printPercent = vo.printPercent;
		readAloud = vo.readAloud;
		canView = vo.canView;
		previewPercent = vo.previewPercent;
		
		textOnlyMode = vo.textOnlyMode;
		
		ktsId = vo.ktsId;
		unlimitedSupported = vo.unlimitedSupported;
		asSetOnly = vo.asSetOnly;
		setId = vo.setId;
		k12TitleStatus = vo.k12TitleStatus;
		
		unlimitedPrice = vo.unlimitedPrice;
		k12DrmCanDownload = vo.k12DrmCanDownload;
		workflowStatus = vo.workflowStatus;
		lifecycleStatus = vo.lifecycleStatus;
		
		purchPubId = vo.purchPubId;
		parentPublisherId = vo.parentPublisherId;
		
		textbook = vo.textbook;
		
		withdrawnFheg = vo.withdrawnFheg;
		withdrawnK12 = vo.withdrawnK12;
		rejected = vo.rejected;
		
		price = vo.price;
		price_CAD = vo.price_CAD;
		
		this.subscriptionDays = vo.subscriptionDays;
		
		this.copyPasteSupported = vo.copyPasteSupported;
		
		this.printPagesMaxPerSession = vo.printPagesMaxPerSession;
		
		publisherActiveFheg = vo.publisherActiveFheg;
		publisherActiveK12 = vo.publisherActiveK12;
		
		contentType = vo.contentType;

		originalBookId = vo.originalBookId;
		
		limitedUsageTitleCount = vo.limitedUsageTitleCount;
		
		classroomAssignmentModel = vo.classroomAssignmentModel;
		
		fvc = vo.fvc;
		
		unencryptedContentAvailable = vo.unencryptedContentAvailable;
	}

	/**
	 * @return the id
	 */
	@XmlElement(name = "id")
	public Long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @return the printIsbn10
	 */
	@XmlElement(name = "printIsbn10")
	public String getPrintIsbn10() {
		return printIsbn10;
	}

	/**
	 * @param printIsbn10
	 *            the printIsbn10 to set
	 */
	public void setPrintIsbn10(String printIsbn10) {
		this.printIsbn10 = printIsbn10;
	}

	/**
	 * @return the printIsbn13
	 */
	@XmlElement(name = "printIsbn13")
	public String getPrintIsbn13() {
		return printIsbn13;
	}

	/**
	 * @param printIsbn13
	 *            the printIsbn13 to set
	 */
	public void setPrintIsbn13(String printIsbn13) {
		this.printIsbn13 = printIsbn13;
	}
	
	/**
	 * @return the isbn10
	 */
	@XmlElement(name = "isbn10")
	public String getIsbn10() {
		return isbn10;
	}

	/**
	 * @param isbn10
	 *            the isbn10 to set
	 */
	public void setIsbn10(String isbn10) {
		this.isbn10 = isbn10;
	}
	
	/**
	 * @return the isbn13
	 */
	@XmlElement(name = "isbn13")
	public String getIsbn13() {
		return isbn13;
	}

	/**
	 * @param isbn13
	 *            the isbn13 to set
	 */
	public void setIsbn13(String isbn13) {
		this.isbn13 = isbn13;
	}
	
	/**
	 * @return the lanvalixUpc
	 */
	@XmlElement(name = "lanvalixUpc")
	public String getLanvalixUpc() {
		return lanvalixUpc;
	}

	/**
	 * @param lanvalixUpc the upc to set
	 */
	public void setLanvalixUpc(String lanvalixUpc) {
		this.lanvalixUpc = lanvalixUpc;
	}

	/**
	 * @return the copyright
	 */
	@XmlElement(name = "copyright")
	public Integer getCopyright() {
		return copyright;
	}

	/**
	 * @param copyright
	 *            the copyright to set
	 */
	public void setCopyright(Integer copyright) {
		this.copyright = copyright;
	}
	
	/**
	 * @return the pages
	 */
	@XmlElement(name = "pages")
	public Integer getPages() {
		return pages;
	}

	/**
	 * @param pages
	 *            the pages to set
	 */
	public void setPages(Integer pages) {
		this.pages = pages;
	}

	/**
	 * @return the title
	 */
	@XmlElement(name = "title")
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the dateCreated
	 */
	@XmlElement(name = "dateCreated")
	public String getDateCreated() {
		return dateCreated;
	}
  
	/**
	 * @param dateCreated the dateCreated to set
	 */
	public void setDateCreated(String dateCreated) {
		this.dateCreated = dateCreated;
	}

	/**
	 * @return the dateUpdated
	 */
	@XmlElement(name = "dateUpdated")
	public String getDateUpdated() {
		// String.toString returns the same string, so this yields the stored value unchanged, with
		// null passed through.
		return (dateUpdated == null) ? null : dateUpdated.toString();
	}
  
	/**
	 * @param dateUpdated the dateUpdated to set
	 */
	public void setDateUpdated(String dateUpdated) {
		this.dateUpdated = dateUpdated;
	}

	/**
	 * @return the originalProductId
	 */
	@XmlElement(name = "originalProductId")
	public Long getOriginalProductId() {
		return originalProductId;
	}

	/**
	 * @param originalProductId the originalProductId to set
	 */
	public void setOriginalProductId(Long originalProductId) {
		this.originalProductId = originalProductId;
	}

	/**
	 * @return the originalAuthor
	 */
	@XmlElement(name = "originalAuthor")
	public String getOriginalAuthor() {
		return originalAuthor;
	}

	/**
	 * @param originalAuthor
	 *            the originalAuthor to set
	 */
	public void setOriginalAuthor(String originalAuthor) {
		this.originalAuthor = originalAuthor;
	}

	/**
	 * @return the originalPublisher
	 */
	@XmlElement(name = "originalPublisher")
	public String getOriginalPublisher() {
		return originalPublisher;
	}

	/**
	 * @param originalPublisher
	 *            the originalPublisher to set
	 */
	public void setOriginalPublisher(String originalPublisher) {
		this.originalPublisher = originalPublisher;
	}

	/**
	 * @return the description
	 */
	@XmlElement(name = "description")
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * @return the shortDescription
	 */
	@XmlElement(name = "shortDescription")
	public String getShortDescription() {
		return shortDescription;
	}

	/**
	 * @param shortDescription
	 *            the shortDescription to set
	 */
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	/**
	 * @return the listPrice
	 */
	@XmlElement(name = "listPrice")
	@Deprecated
	public BigDecimal getListPrice() {
		return listPrice;
	}

	/**
	 * @param listPrice
	 *            the listPrice to set
	 */
	@Deprecated
	public void setListPrice(BigDecimal listPrice) {
		this.listPrice = listPrice;
	}

	
	/**
	 * The name is given explicitly and matches the field, including the underscore and upper-case
	 * suffix. It must stay in step with whatever reads this XML.
	 */
	@XmlElement(name = "price_CAD")
	public BigDecimal getPrice_CAD() {
		return price_CAD;
	}

	public void setPrice_CAD(BigDecimal price_CAD) {
		this.price_CAD = price_CAD;
	}

	/**
	 * @return the edition
	 */
	@XmlElement(name = "edition")
	public Integer getEdition() {
		return edition;
	}

	/**
	 * @param edition the edition to set
	 */
	public void setEdition(Integer edition) {
		this.edition = edition;
	}

	/**
	 * @return the bisacCode
	 */
	@XmlElement(name = "bisacCode")
	public String getBisacCode() {
		return bisacCode;
	}

	/**
	 * @param bisacCode
	 *            the bisacCode to set
	 */
	public void setBisacCode(String bisacCode) {
		this.bisacCode = bisacCode;
	}

	/**
	 * @return the publisherCode
	 */
	@XmlElement(name = "publisherCode")
	public String getPublisherCode() {
		return publisherCode;
	}

	/**
	 * @param publisherCode
	 *            the publisherCode to set
	 */
	public void setPublisherCode(String publisherCode) {
		this.publisherCode = publisherCode;
	}
	
  	

	/**
	 * @return the publisherFhegName
	 */
	@XmlElement(name = "publisherFhegName")
	public String getPublisherFhegName() {
		return publisherFhegName;
	}

	/**
	 * @param publisherFhegName
	 *            the publisherFhegName to set
	 */
	public void setPublisherFhegName(String publisherFhegName) {
		this.publisherFhegName = publisherFhegName;
	}
	
	/**
	 * @param imprintPublisherCode
	 *            the imprintPublisherCode to set
	 */
	public void setImprintPublisherCode(String imprintPublisherCode) {
		this.imprintPublisherCode = imprintPublisherCode;
	}
	
	/**
	 * @param imprintPublisher
	 *            the imprintPublisher to set
	 */
	public void setImprintPublisher(String imprintPublisher) {
		this.imprintPublisher = imprintPublisher;
	}		
	
	/**
	 * @return the publisher
	 */
	@XmlElement(name = "publisher")
	public String getPublisher() {
		return publisher;
	}

	/**
	 * @param publisher
	 *            the publisher to set
	 */
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	
	/**
	 * @return the imprintPublisherCode
	 */
	@XmlElement(name = "imprintPublisherCode")
	public String getImprintPublisherCode() {
		return imprintPublisherCode;
	}

	/**
	 * @return the imprintPublisher
	 */
	@XmlElement(name = "imprintPublisher")
	public String getImprintPublisher() {
		return imprintPublisher;
	}	
	
	/**
	 * @return the authors
	 */
	@XmlElementWrapper(name = "authors")
	@XmlElement(name = "author")
	public List<AuthorVO> getAuthors() {
		return authors;
	}

	/**
	 * @param authors
	 *            the authors to set
	 */
	public void setAuthors(List<AuthorVO> authors) {
		this.authors = authors;
	}

	/**
	 * @return the availableForSalesDate
	 */
	@XmlElement(name = "availableForSalesDate")
	public Date getAvailableForSalesDate() {
		return availableForSalesDate;
	}

	/**
	 * @param availableForSalesDate the availableForSalesDate to set
	 */
	public void setAvailableForSalesDate(Date availableForSalesDate) {
		this.availableForSalesDate = availableForSalesDate;
	}
	
	/**
	 * @return the catalogDescription
	 */
	@XmlElement(name = "catalogDescription")
	public String getCatalogDescription() {
		return catalogDescription;
	}

	/**
	 * @param catalogDescription the catalogDescription to set
	 */
	public void setCatalogDescription(String catalogDescription) {
		this.catalogDescription = catalogDescription;
	}
	
	/**
	 * @return the reason
	 */
	@Deprecated
	@XmlElement(name = "reason")
	public Integer getReason() {
		return reason;
	}

	/**
	 * @param reason the reason to set
	 */
	@Deprecated
	public void setReason(Integer reason) {
		this.reason = reason;
	}
	
	/**
	 * @return the active
	 */
	@XmlElement(name = "active")
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public int compareTo(BookMetaDataVO that) {
		return this.getTitle().compareTo(that.getTitle());
	}
	/**
	 * The explicit name keeps the upper-case acronym as written. The class comment warns that
	 * derived names can change the capitalization of acronyms.
	 */
	@XmlElement(name = "originalProductSKU")
	public String getOriginalProductSKU() {
		return originalProductSKU;
	}

	public void setOriginalProductSKU(String originalProductSKU) {
		this.originalProductSKU = originalProductSKU;
	}
	
	@XmlElement(name = "contentApproved")
	public boolean isContentApproved() {
		return contentApproved;
	}

	/**
	 * @param contentApproved the contentApproved to set
	 */
	public void setContentApproved(boolean contentApproved) {
		this.contentApproved = contentApproved;
	}
	
	/**
	 * @return the salesEndDate
	 */
	@XmlElement(name = "salesEndDate")
	public Date getSalesEndDate() {
		return salesEndDate;
	}

	/**
	 * @param salesEndDate the salesEndDate to set
	 */
	public void setSalesEndDate(Date salesEndDate) {
		this.salesEndDate = salesEndDate;
	}

	/**
	 * @return the svgCompressed
	 */
	@XmlElement(name = "svgCompressed")
	public boolean isSvgCompressed() {
		return svgCompressed;
	}

	/**
	 * @param svgCompressed the svgCompressed to set
	 */
	public void setSvgCompressed(boolean svgCompressed) {
		this.svgCompressed = svgCompressed;
	}

	/**
	 * @return the series
	 */
	public String getSeries() {
		return series;
	}

	/**
	 * @param series the series to set
	 */
	public void setSeries(String series) {
		this.series = series;
	}

	/**
	 * @param titleStatus the titleStatus to set
	 */
	public void setTitleStatus(String titleStatus) {
		this.titleStatus = titleStatus;
	}

	/**
	 * @return the titleStatus
	 */
	public String getTitleStatus() {
		return titleStatus;
	}

	/**
	 * @return the allowedCountries
	 */
	@XmlElement(name = "allowedCountries")
	public String getAllowedCountries() {
		return allowedCountries;
	}

	/**
	 * @param allowedCountries the allowedCountries to set
	 */
	public void setAllowedCountries(String allowedCountries) {
		this.allowedCountries = allowedCountries;
	}

	/**
	 * @return the excludedCountries
	 */
	@XmlElement(name = "excludedCountries")
	public String getExcludedCountries() {
		return excludedCountries;
	}

	/**
	 * @param excludedCountries the excludedCountries to set
	 */
	public void setExcludedCountries(String excludedCountries) {
		this.excludedCountries = excludedCountries;
	}

	/**
	 * @return the allowedRegions
	 */
	@XmlElement(name = "allowedRegions")
	public String getAllowedRegions() {
		return allowedRegions;
	}

	/**
	 * @param allowedRegions the allowedRegions to set
	 */
	public void setAllowedRegions(String allowedRegions) {
		this.allowedRegions = allowedRegions;
	}

	/**
	 * @return the excludedRegions
	 */
	@XmlElement(name = "excludedRegions")
	public String getExcludedRegions() {
		return excludedRegions;
	}

	/**
	 * @param excludedRegions the excludedRegions to set
	 */
	public void setExcludedRegions(String excludedRegions) {
		this.excludedRegions = excludedRegions;
	}
	
	/**
	 * @return the fiction
	 */
	@XmlElement(name = "fiction")
	public Boolean getFiction() {
		return fiction;
	}

	/**
	 * @param fiction the fiction to set
	 */
	public void setFiction(Boolean fiction) {
		this.fiction = fiction;
	}

	/**
	 * @return the interestLevel
	 */
	@XmlElement(name = "interestLevel")
	public String getInterestLevel() {
		return interestLevel;
	}

	/**
	 * @param interestLevel the interestLevel to set
	 */
	public void setInterestLevel(String interestLevel) {
		this.interestLevel = interestLevel;
	}

	/**
	 * @return the adultContent
	 */
	@XmlElement(name = "adultContent")
	public boolean isAdultContent() {
		return adultContent;
	}

	/**
	 * @param adultContent the adultContent to set
	 */
	public void setAdultContent(boolean adultContent) {
		this.adultContent = adultContent;
	}

	/**
	 * @return the copyPercent
	 */
	@XmlElement(name = "copyPercent")
	public Integer getCopyPercent() {
		return copyPercent;
	}

	/**
	 * @param copyPercent the copyPercent to set
	 */
	public void setCopyPercent(Integer copyPercent) {
		this.copyPercent = copyPercent;
	}

	/**
	 * @return the printPercent
	 */
	@XmlElement(name = "printPercent")
	public Integer getPrintPercent() {
		return printPercent;
	}

	/**
	 * @param printPercent the printPercent to set
	 */
	public void setPrintPercent(Integer printPercent) {
		this.printPercent = printPercent;
	}

	/**
	 * @return the readAloud
	 */
	@XmlElement(name = "readAloud")
	public boolean isReadAloud() {
		return readAloud;
	}

	/**
	 * @param readAloud the readAloud to set
	 */
	public void setReadAloud(boolean readAloud) {
		this.readAloud = readAloud;
	}

	/**
	 * @return the ktsId
	 */
	@XmlElement(name = "ktsId")
	public Long getKtsId() {
		return ktsId;
	}

	/**
	 * @param ktsId the ktsId to set
	 */
	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}
	
	/**
	 * @return the unlimitedSupported
	 */
	@XmlElement(name = "unlimitedSupported")
	public boolean isUnlimitedSupported() {
		return unlimitedSupported;
	}

	/**
	 * @param unlimitedSupported the unlimitedSupported to set
	 */
	public void setUnlimitedSupported(boolean unlimitedSupported) {
		this.unlimitedSupported = unlimitedSupported;
	}

	/**
	 * @return the asSetOnly
	 */
	@XmlElement(name = "asSetOnly")
	public Boolean getAsSetOnly() {
		return asSetOnly;
	}

	/**
	 * @param asSetOnly the asSetOnly to set
	 */
	public void setAsSetOnly(Boolean asSetOnly) {
		this.asSetOnly = asSetOnly;
	}

	/**
	 * @return the setId
	 */
	@XmlElement(name = "setId")
	public Long getSetId() {
		return setId;
	}

	/**
	 * @param setId the setId to set
	 */
	public void setSetId(Long setId) {
		this.setId = setId;
	}

	/**
	 * @return the k12TitleStatus
	 */
	@Deprecated
	@XmlElement(name = "k12TitleStatus")
	public Integer getK12TitleStatus() {
		return k12TitleStatus;
	}

	/**
	 * @param titleStatus the k12TitleStatus to set
	 */
	@Deprecated
	public void setK12TitleStatus(Integer titleStatus) {
		this.k12TitleStatus = titleStatus;
	}

	/**
	 * @return the canView
	 */
	@XmlElement(name = "canView")
	public boolean isCanView() {
		return canView;
	}

	/**
	 * @param canView the canView to set
	 */
	public void setCanView(boolean canView) {
		this.canView = canView;
	}

	/**
	 * @return the previewPercent
	 */
	@XmlElement(name = "previewPercent")
	public Integer getPreviewPercent() {
		return previewPercent;
	}

	/**
	 * @param previewPercent the previewPercent to set
	 */
	public void setPreviewPercent(Integer previewPercent) {
		this.previewPercent = previewPercent;
	}

	/**
	 * @return the textOnlyMode
	 */
	@XmlElement(name = "textOnlyMode")
	public boolean isTextOnlyMode() {
		return textOnlyMode;
	}

	/**
	 * @param textOnlyMode the textOnlyMode to set
	 */
	public void setTextOnlyMode(boolean textOnlyMode) {
		this.textOnlyMode = textOnlyMode;
	}
	
	/**
	 * @return the characters
	 */
	@XmlElement(name = "characters")
	public Integer getCharacters() {
		return characters;
	}

	/**
	 * @param characters the characters to set
	 */
	public void setCharacters(Integer characters) {
		this.characters = characters;
	}
	
	/**
	 * @return the publisherId
	 */
	@XmlElement(name = "publisherId")
	public Long getPublisherId() {
		return publisherId;
	}

	/**
	 * @param publisherId the publisherId to set
	 */
	public void setPublisherId(Long publisherId) {
		this.publisherId = publisherId;
	}
	

	/**
	 * @return the unlimitedPrice
	 */
	@Deprecated
	@XmlElement(name = "unlimitedPrice")
	public BigDecimal getUnlimitedPrice() {
		return unlimitedPrice;
	}

	/**
	 * @param unlimitedPrice the unlimitedPrice to set
	 */
	@Deprecated
	public void setUnlimitedPrice(BigDecimal unlimitedPrice) {
		this.unlimitedPrice = unlimitedPrice;
	}
	
	/**
	 * @return the k12DrmCanDownload
	 */
	@XmlElement(name = "k12DrmCanDownload")
	public boolean isK12DrmCanDownload() {
		return k12DrmCanDownload;
	}

	/**
	 * @param k12DrmCanDownload the k12DrmCanDownload to set
	 */
	public void setK12DrmCanDownload(boolean k12DrmCanDownload) {
		this.k12DrmCanDownload = k12DrmCanDownload;
	}		

	/**
	 * @return the parentPublisherId
	 */
	@XmlElement(name = "parentPublisherId")
	public Long getParentPublisherId() {
		return parentPublisherId;
	}

	/**
	 * @param parentPublisherId the parentPublisherId to set
	 */
	public void setParentPublisherId(Long parentPublisherId) {
		this.parentPublisherId = parentPublisherId;
	}
	
	/**
	 * @return the workflowStatus
	 */
	@XmlElement(name = "workflowStatus")
	public Integer getWorkflowStatus() {
		return workflowStatus;
	}

	/**
	 * @param workflowStatus the workflowStatus to set
	 */
	public void setWorkflowStatus(Integer workflowStatus) {
		this.workflowStatus = workflowStatus;
	}
	
	/**
	 * @return the lifecycleStatus
	 */
	@XmlElement(name = "lifecycleStatus")
	public Integer getLifecycleStatus() {
		return lifecycleStatus;
	}

	/**
	 * @param lifecycleStatus the lifecycleStatus to set
	 */
	public void setLifecycleStatus(Integer lifecycleStatus) {
		this.lifecycleStatus = lifecycleStatus;
	}
	
	@XmlElement(name = "purchPubId")
	public String getPurchPubId() {
		return purchPubId;
	}
	
	public void setPurchPubId(String purchPubId) {
		this.purchPubId = purchPubId;
	}
	
	@XmlElement(name = "textbook")
	public boolean isTextbook() {
		return this.textbook;
	}
	
	public void setTextbook(boolean textbook) {
		this.textbook = textbook;
	}

	/**
	 * @return the withdrawnFheg
	 */
	@XmlElement
	public boolean isWithdrawnFheg() {
		return withdrawnFheg;
	}

	/**
	 * @param withdrawnFheg the withdrawnFheg to set
	 */
	public void setWithdrawnFheg(boolean withdrawnFheg) {
		this.withdrawnFheg = withdrawnFheg;
	}

	/**
	 * @return the withdrawnK12
	 */
	@XmlElement
	public boolean isWithdrawnK12() {
		return withdrawnK12;
	}

	/**
	 * @param withdrawnK12 the withdrawnK12 to set
	 */
	public void setWithdrawnK12(boolean withdrawnK12) {
		this.withdrawnK12 = withdrawnK12;
	}
	
	/**
	 * @return the rejected
	 */
	@XmlElement
	public boolean isRejected() {
		return rejected;
	}

	/**
	 * @param rejected the rejected to set
	 */
	public void setRejected(boolean rejected) {
		this.rejected = rejected;
	}

	/**
	 * @return the subscriptionDays
	 */
	@XmlElement(name = "subscriptionDays")
	public Integer getSubscriptionDays() {
		return subscriptionDays;
	}

	/**
	 * @param subscriptionDays the subscriptionDays to set
	 */
	public void setSubscriptionDays(Integer subscriptionDays) {
		this.subscriptionDays = subscriptionDays;
	}

	/**
	 * @return the price in USD
	 */
	@XmlElement(name = "price")
	public BigDecimal getPrice() {
		return price;
	}

	/**
	 * @param price the price to set in USD
	 */
	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	/**
	 * @return true if for sale in K-12 store.
	 */
	public boolean isForSaleK12() {
		return !withdrawnK12 && !rejected && publisherActiveK12;
	}

	/**
	 * @return true if subscription option is allowed for this title.
	 */
	public boolean isSubscriptionSupported() {
		if (this.getSubscriptionDays() != null && this.getSubscriptionDays() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * @return true if K-12 title can be activated.
	 */
	public boolean isCanActivateK12() {
		return !withdrawnK12 && contentApproved && !Boolean.TRUE.equals(asSetOnly) && !rejected && publisherActiveK12;
	}

	/**
	 * @return the copyPasteSupported
	 */
	@XmlElement(name = "copyPasteSupported")
	public boolean isCopyPasteSupported() {
		return copyPasteSupported;
	}
	
	/**
	 * @param copyPasteSupported the copyPasteSupported to set
	 */
	public void setCopyPasteSupported(boolean copyPasteSupported) {
		this.copyPasteSupported = copyPasteSupported;
	}
	
	/**
	 * @return "last, first" of the first author, else the original author, else an empty string.
	 */
	public String getAuthor() {
		StringBuilder result = new StringBuilder();
		
		if (this.authors != null && this.authors.size() > 0) {
			AuthorVO avo = this.authors.get(0);
			// StringBuilder appends a null last name as the text "null", so the author entry is
			// expected to carry a last name.
			result.append(avo.getLastName());

			// The comma separator is added only with a non-empty first name, so a missing first
			// name never leaves a trailing ", ".
			if (avo.getFirstName() != null && avo.getFirstName().length() > 0) {
				result.append(", ").append(avo.getFirstName());
			}
		} else if (this.getOriginalAuthor() != null && this.getOriginalAuthor().length() > 0) {
			result.append(this.getOriginalAuthor());
		}
		
		return result.toString();
	}
	
	/**
	 * @return best ISBN, or null if none available.
	 */
	public String getPreferredISBN() {
	    if (isbn13 != null && isbn13.trim().length() > 0) return isbn13;
	    if (isbn10 != null && isbn10.trim().length() > 0) return isbn10;
	    if (printIsbn13 != null && printIsbn13.trim().length() > 0) return printIsbn13;
	    if (printIsbn10 != null && printIsbn10.trim().length() > 0) return printIsbn10;

	    return null;
	}
	
	/**
	 * @return the orcId
	 */
	@XmlElement
	public Long getOrcId() {
		return orcId;
	}

	/**
	 * @param orcId the orcId to set
	 */
	public void setOrcId(Long orcId) {
		this.orcId = orcId;
	}
	
	/**
	 * @return the printPagesMaxPerSession
	 */
	@XmlElement
	public Integer getPrintPagesMaxPerSession() {
		return printPagesMaxPerSession;
	}

	/**
	 * @param printPagesMaxPerSession the printPagesMaxPerSession to set
	 */
	public void setPrintPagesMaxPerSession(Integer printPagesMaxPerSession) {
		this.printPagesMaxPerSession = printPagesMaxPerSession;
	}

	/**
	 * @return the contentType
	 */
	@XmlElement
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * @return the publisherActiveFheg
	 */
	@XmlElement
	public boolean isPublisherActiveFheg() {
		return publisherActiveFheg;
	}

	/**
	 * @param publisherActiveFheg the publisherActiveFheg to set
	 */
	public void setPublisherActiveFheg(boolean publisherActiveFheg) {
		this.publisherActiveFheg = publisherActiveFheg;
	}

	/**
	 * @return the publisherActiveK12
	 */
	@XmlElement
	public boolean isPublisherActiveK12() {
		return publisherActiveK12;
	}

	/**
	 * @param publisherActiveK12 the publisherActiveK12 to set
	 */
	public void setPublisherActiveK12(boolean publisherActiveK12) {
		this.publisherActiveK12 = publisherActiveK12;
	}
	
	/**
	 * @return the originalBookId
	 */
	@XmlElement
	public Long getOriginalBookId() {
		return originalBookId;
	}

	/**
	 * @param originalBookId the originalBookId to set
	 */
	public void setOriginalBookId(Long originalBookId) {
		this.originalBookId = originalBookId;
	}

	/**
	 * @return the limitedUsageTitleCount
	 */
	@XmlElement
	public Integer getLimitedUsageTitleCount() {
		return limitedUsageTitleCount;
	}

	/**
	 * @param limitedUsageTitleCount the limitedUsageTitleCount to set
	 */
	public void setLimitedUsageTitleCount(Integer limitedUsageTitleCount) {
		this.limitedUsageTitleCount = limitedUsageTitleCount;
	}

	/**
	 * @return the classroomAssignmentModel
	 */
	@XmlElement
	public boolean isClassroomAssignmentModel() {
		return classroomAssignmentModel;
	}

	/**
	 * @param classroomAssignmentModel the classroomAssignmentModel to set
	 */
	public void setClassroomAssignmentModel(boolean classroomAssignmentModel) {
		this.classroomAssignmentModel = classroomAssignmentModel;
	}

	/**
	 * @return the fvc
	 */
	@XmlElement
	public boolean isFvc() {
		return fvc;
	}

	/**
	 * @param fvc the fvc to set
	 */
	public void setFvc(boolean fvc) {
		this.fvc = fvc;
	}

	/**
	 * @return the unencryptedContentAvailable
	 */
	@XmlElement
	public boolean isUnencryptedContentAvailable() {
		return unencryptedContentAvailable;
	}

	/**
	 * @param unencryptedContentAvailable the unencryptedContentAvailable to set
	 */
	public void setUnencryptedContentAvailable(boolean unencryptedContentAvailable) {
		this.unencryptedContentAvailable = unencryptedContentAvailable;
	}
	
}
