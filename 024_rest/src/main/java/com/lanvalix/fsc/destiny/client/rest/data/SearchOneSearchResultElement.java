/*
 * Holds one search result as a flat bean of text fields, a boxed line ID and three flags. The
 * copying constructor takes a snapshot of an OneSearchSearchResultEntryElement, so later changes
 * to that element are not seen here, and the setters never write back to it. Every accessor is a
 * plain get or set with no checks, conversion or defaulting, so nulls read in come back out
 * unchanged.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultEntryElement;

public class SearchOneSearchResultElement {
		
	/**
	 * linkHref, linkTarget and linkName are stored independently; nothing here combines them or
	 * checks that one implies another.
	 */
	private String linkHref;
	
	private String linkTarget;
	
	private String linkName;
	
	private String title;
	
	private String author;
	
	private String date;
	
	private String citation;
	
	private String publisherName;
		
	private String itemComputerSize;
		
	private String edition;
			
	private String volume;

	private String issue;
	
	/**
	 * Page and image counts, and startingPage below, are kept as text exactly as received; nothing
	 * in this class parses or range-checks them, so a value like "12" or "" is passed on as is.
	 */
	private String numberOfPages;

	private String numberOfColorImages;

	private String numberOfBWImages;

	private String startingPage;

	private String description;

	private String itemNumber;

	private String recordNumber;

    /**
     * Boxed so that a result without a line ID stays null instead of reading as 0; it is the only
     * field that is not a String or a boolean.
     */
    private Long lineID = null;

	/**
	 * The three flags are independent of each other and default to false when the no-argument
	 * constructor is used.
	 */
	private boolean subscription;
	
	private boolean subscriptionEntry;
	
	private boolean inSelectedList;
    
    /**
     * Leaves every String and lineID null and every flag false, so an instance built this way must
     * be filled through the setters.
     */
    public SearchOneSearchResultElement() {
    	super();
    }
    
    /**
     * Copies the source element value for value. The element must be non-null, or the first getter
     * call throws NullPointerException. Values are shared rather than cloned, which is harmless
     * because String and Long are immutable, and any null the source returns is stored as null.
     */
    public SearchOneSearchResultElement(OneSearchSearchResultEntryElement element) {
    	super();
    	this.linkHref = element.getLinkHref();
    	this.linkTarget = element.getLinkTarget();
    	this.linkName = element.getLinkName();
    	this.title = element.getTitle();
    	this.author = element.getAuthor();
    	this.date = element.getDate();
    	this.citation = element.getCitation();
    	this.publisherName = element.getPublisherName();
    	this.itemComputerSize = element.getItemComputerSize();
    	this.edition = element.getEdition();
    	this.volume = element.getVolume();
    	this.issue = element.getIssue();
    	this.numberOfPages = element.getNumberOfPages();
    	this.numberOfColorImages = element.getNumberOfColorImages();
    	this.numberOfBWImages = element.getNumberOfBWImages();
    	this.startingPage = element.getStartingPage();
    	this.description = element.getDescription();
    	this.itemNumber = element.getItemNumber();
    	this.recordNumber = element.getRecordNumber();
        this.lineID = element.getLineID();
	    this.subscription = element.isSubscription();
        this.subscriptionEntry = element.isSubscriptionEntry();
    	this.inSelectedList = element.isInSelectedList();
    }
    
	public String getLinkHref() {
		return linkHref;
	}
	
	public void setLinkHref(String linkHref) {
		this.linkHref = linkHref;
	}
	
	public String getLinkTarget() {
		return linkTarget;
	}
	
	public void setLinkTarget(String linkTarget) {
		this.linkTarget = linkTarget;
	}
	
	public String getLinkName() {
		return linkName;
	}
	
	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}
	
	public String getTitle() {
		return title;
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
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public String getCitation() {
		return citation;
	}
	
	public void setCitation(String citation) {
		this.citation = citation;
	}
	
	public String getPublisherName() {
		return publisherName;
	}
	
	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}
	
	public String getItemComputerSize() {
		return itemComputerSize;
	}
	
	public void setItemComputerSize(String itemComputerSize) {
		this.itemComputerSize = itemComputerSize;
	}
	
	public String getEdition() {
		return edition;
	}
	
	public void setEdition(String edition) {
		this.edition = edition;
	}
	
	public String getVolume() {
		return volume;
	}
	
	public void setVolume(String volume) {
		this.volume = volume;
	}
	
	public String getIssue() {
		return issue;
	}
	
	public void setIssue(String issue) {
		this.issue = issue;
	}
	
	public String getNumberOfPages() {
		return numberOfPages;
	}

	public void setNumberOfPages(String numberOfPages) {
		this.numberOfPages = numberOfPages;
	}

	public String getNumberOfColorImages() {
		return numberOfColorImages;
	}

	public void setNumberOfColorImages(String numberOfColorImages) {
		this.numberOfColorImages = numberOfColorImages;
	}

	public String getNumberOfBWImages() {
		return numberOfBWImages;
	}

	public void setNumberOfBWImages(String numberOfBWImages) {
		this.numberOfBWImages = numberOfBWImages;
	}

	public String getStartingPage() {
		return startingPage;
	}

	public void setStartingPage(String startingPage) {
		this.startingPage = startingPage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getRecordNumber() {
		return recordNumber;
	}

	public void setRecordNumber(String recordNumber) {
		this.recordNumber = recordNumber;
	}

    /**
     * May return null, either from the no-argument constructor or from a source element without a
     * line ID, so callers unboxing it must check first.
     */
    public Long getLineID() {
        return this.lineID;
    }

    public void setLineID(Long lineID) {
        this.lineID = lineID;
    }

    public boolean isSubscription() {
		return this.subscription;
	}
	
	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}

    public boolean isSubscriptionEntry() {
        return this.subscriptionEntry;
    }

    public void setSubscriptionEntry(boolean subscriptionEntry) {
        this.subscriptionEntry = subscriptionEntry;
    }

	public boolean isInSelectedList() {
		return this.inSelectedList;
	}
	
	public void setInSelectedList(boolean inSelectedList) {
		this.inSelectedList = inSelectedList;
	}
	
}
