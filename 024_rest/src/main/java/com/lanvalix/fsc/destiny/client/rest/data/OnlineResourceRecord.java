/*
 * Flattens an online resource into one JAXB "onlineResourceRecord" element, built either from a
 * web-path search hit or from a saved online-resources list entry. The search constructor stores
 * the search ID and a caller-supplied count as the ID, and resolves the image path through
 * TitlePeekManager. The list constructor takes the resource's own ID, leaves the search ID null,
 * copies the image URL unchanged and marks the record as selected. Fields a constructor does not
 * fill keep Java defaults: null for objects and false for booleans.
 */
package com.lanvalix.fsc.destiny.client.rest.data;

import com.lanvalix.fsc.destiny.client.common.TitlePeekManager;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.OnlineResourcesListValue;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathResultElement;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="onlineResourceRecord")
public class OnlineResourceRecord {

	/**
	 * Null for records built from a saved list; only the search-hit constructor or setSearchId
	 * gives it a value.
	 */
	private Long searchId = null;
	/**
	 * Holds the caller's count for a search hit but the stored resource ID for a list entry, so
	 * its meaning depends on which constructor built the record.
	 */
	private Long id = null;
	private String url;
	private String urlNumber;
	private String displayURL;
	private String title;
	/**
	 * Grade-band flags, each copied one to one from the source's matching grade-level flag.
	 */
	private boolean gradePreK2;
	private boolean grade3to5;
	private boolean grade6to8;
	private boolean grade9to12;
	private boolean gradeContEd;
	private String topLevelDomain;
	private String description;
	private String headingNumber;
	/**
	 * Neither constructor fills searchText; only setSearchText assigns it.
	 */
	private String searchText;
	private String formatType;
	private String sourceType;
	private String language;
	private String redirectUrl;
	private String topic;
	private String imageDataID;
	private String imageDataURL;
	/**
	 * True for every list-built record; a search hit carries the source's own flag.
	 */
	private boolean inSelectedList;
	/**
	 * Ratings come only from search hits; both stay null for list-built records.
	 */
	private Long ratingCount;
	private Long ratingTotal;
	
	/**
	 * JAXB needs this no-argument constructor; every field keeps its default.
	 */
	public OnlineResourceRecord(){}
	
	/**
	 * searchID and count are stored verbatim: count 3 with searchID 42 gives id 3 and searchId 42.
	 */
	public OnlineResourceRecord(WebPathResultElement item, Long searchID, Long count){
		setSearchId(searchID);
		setId(count);
		setTitle(item.getTitle());
		setTopic(item.getTopic());
		setTopLevelDomain(item.getTopLevelDomain());
		setUrl(item.getUrl());
		setUrlNumber(item.getUrlNumber());
		setImageDataID(item.getImageDataID());
		// The raw image ID is kept, while the stored URL is the path the manager resolves from
		// both the ID and the URL.
		setImageDataURL(this.resolveImageDataURL(item));
		setDescription(item.getDescription());
		setDisplayURL(item.getDisplayURL());
		setHeadingNumber(item.getHeadingNumber());
		setInSelectedList(item.isInSelectedList());
		setGradePreK2(item.isGradeLevelPreKto2());
		setGrade3to5(item.isGradeLevel3to5());
		setGrade6to8(item.isGradeLevel6to8());
		setGrade9to12(item.isGradeLevel9to12());
		setGradeContEd(item.isGradeLevelContEd());
		setFormatType(item.getFormatType());
		setSourceType(item.getSourceType());
		setLanguage(item.getLanguage());
		setRedirectUrl(item.getRedirectUrl());
		setRatingCount(item.getRatingCount());
		setRatingTotal(item.getRatingTotal());
	}
	    
	/**
	 * Asks the shared TitlePeekManager instance for a web path to the image, passing the item's
	 * image ID and URL; the manager decides what null or empty inputs yield.
	 */
	private String resolveImageDataURL(WebPathResultElement item){
		TitlePeekManager manager = TitlePeekManager.getTitlePeekManager();
		String artID = item.getImageDataID();
		String artURL = item.getImageDataURL();
		return manager.getPathToWebPathImage(artID, artURL);
	}
	 
	/**
	 * Builds from a saved list entry: the synopsis becomes the description and the displayable URL
	 * becomes displayURL.
	 */
	public OnlineResourceRecord(OnlineResourcesListValue item){
		// Stays null because a list entry has no originating search.
		setSearchId(null);
		setId(item.getResourceID());
		setTitle(item.getTitle());
		setTopic(item.getTopic());
		setUrl(item.getUrl());
		setUrlNumber(item.getUrlNumber());
		setImageDataID(item.getImageDataID());
		// Unlike the search path, the image URL is copied without resolving it through
		// TitlePeekManager.
		setImageDataURL(item.getImageDataURL());
		setDescription(item.getSynopsis());
		setDisplayURL(item.getUrlDisplayable());
		// Records from a saved list are always flagged as selected.
		setInSelectedList(true);
		setGradePreK2(item.isGradeLevelPreKto2());
		setGrade3to5(item.isGradeLevel3to5());
		setGrade6to8(item.isGradeLevel6to8());
		setGrade9to12(item.isGradeLevel9to12());
		setGradeContEd(item.isGradeLevelContEd());
		setRedirectUrl(item.getRedirectUrl());
		setFormatType(item.getFormatType());
		setSourceType(item.getSourceType());
		setLanguage(item.getLanguage());
	}
	
	public Long getId() { return id;}
	public void setId(Long id) { this.id = id; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }	
	public String getUrlNumber() { return urlNumber; }
	public void setUrlNumber(String urlNumber) { this.urlNumber = urlNumber; }
	public String getDisplayURL() { return displayURL; }
	public void setDisplayURL(String displayURL) { this.displayURL = displayURL; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getTopLevelDomain() { return topLevelDomain; }
	public void setTopLevelDomain(String topLevelDomain) { this.topLevelDomain = topLevelDomain; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getHeadingNumber() { return headingNumber; }
	public void setHeadingNumber(String headingNumber) { this.headingNumber = headingNumber; }
	public String getSearchText() { return searchText; }
	public void setSearchText(String searchText) { this.searchText = searchText; }
	public String getImageDataID() { return imageDataID; }
	public void setImageDataID(String imageDataID) { this.imageDataID = imageDataID; }	 
	public String getImageDataURL(){ return imageDataURL; }
	public void setImageDataURL(String imageDataURL) { this.imageDataURL = imageDataURL; }
	public boolean isInSelectedList() { return inSelectedList; }
	public void setInSelectedList(boolean inSelectedList) { this.inSelectedList = inSelectedList; }
	public String getTopic() { return topic; }
	public void setTopic(String topic) { this.topic = topic; }
	public Long getSearchId() { return searchId; }
	public void setSearchId(Long searchId) { this.searchId = searchId; }
	 
	public boolean isGradePreK2() { return gradePreK2; }
	public void setGradePreK2(boolean gradePreK2) { this.gradePreK2 = gradePreK2; }
	public boolean isGrade3to5() { return grade3to5; }
	public void setGrade3to5(boolean grade3to5) { this.grade3to5 = grade3to5; }
	public boolean isGrade6to8() { return grade6to8; }
	public void setGrade6to8(boolean grade6to8) { this.grade6to8 = grade6to8; }
	public boolean isGrade9to12() { return grade9to12; }
	public void setGrade9to12(boolean grade9to12) { this.grade9to12 = grade9to12; }
	public boolean isGradeContEd() { return gradeContEd; }
	public void setGradeContEd(boolean gradeContEd) { this.gradeContEd = gradeContEd; }
	public String getFormatType(){ return formatType; }
	public void setFormatType(String formatType){ this.formatType = formatType; }
	public String getSourceType(){ return sourceType; }
	public void setSourceType(String sourceType){ this.sourceType = sourceType; }
	public String getLanguage(){ return language; }
	public void setLanguage(String language){ this.language = language; }
	public String getRedirectUrl(){ return redirectUrl; }
	public void setRedirectUrl(String redirectUrl){ this.redirectUrl = redirectUrl; }
	public Long getRatingCount(){ return ratingCount; }
	public void setRatingCount(Long ratingCount){ this.ratingCount = ratingCount; }
	
	public Long getRatingTotal(){ return this.ratingTotal; }
	public void setRatingTotal(Long ratingTotal){ this.ratingTotal = ratingTotal; }
	
}
