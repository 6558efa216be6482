/*
 * Describes a state standard result as the JAXB root element SSDOC: identifiers, topic text, state
 * number, label, keywords, Dewey numbers, matchbooks and a page of search hits with its paging
 * counts. Nested types such as SSOidWrapper and WPEDeweyWrapper supply their own child elements.
 * The add methods create their collection on first use, so unset collections stay null and JAXB
 * leaves their elements out, while the int counts are always written, as 0 when unset.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Every name in propOrder must match a getter-derived property, and the list fixes the element
 * order in the output; renaming a getter without updating it makes JAXB context creation fail.
 */
@XmlRootElement(name="SSDOC")
@XmlType(propOrder={"ssoidWrapper","ssOID", "ssTopicData",  "ssStateNumber","ssLabel","keywords",  "deweyWrapper", "matchBookList",  "firstHit","hitsReturned","hitsTotal","searchResultElement"})
public class StateStandardWPEDoc implements Serializable{
	private static final long serialVersionUID = 1L;
	// Written as SSOIDS holding SSOID children, while ssOID below is a single top-level SSOID
	// element.
	private SSOidWrapper ssoidWrapper;
	private Long ssOID;
	private String ssTopicData;
	private String ssStateNumber;
	private String ssLabel;
	private String keywords;
	private WPEDeweyWrapper deweyWrapper;
	private WPEMatchbookList matchBookList;
	private int firstHit;
	private int hitsReturned;
	private int hitsTotal;
	private List<WPESearchResultElement> searchResultElement;

	@XmlElement(name="MATCHBOOKS")
	public WPEMatchbookList getMatchBookList() {
		return matchBookList;
	}

	public void setMatchBookList(WPEMatchbookList matchBookList) {
		this.matchBookList = matchBookList;
	}

	// Creates the list wrapper on first use and adds to whatever list
	// WPEMatchbookList.getChildrenList returns.
	public void addMatchbook(WPEMatchbookVO mb) {
		if (matchBookList == null) {
			matchBookList = new WPEMatchbookList();
		}
		matchBookList.getChildrenList().add(mb);
	}

	@XmlElement(name="FIRSTHIT")
	public int getFirstHit() {
		return firstHit;
	}
	public void setFirstHit(int firstHit) {
		this.firstHit = firstHit;
	}
	@XmlElement(name="HITSRETURNED")
	public int getHitsReturned() {
		return hitsReturned;
	}
	public void setHitsReturned(int hitsReturned) {
		this.hitsReturned = hitsReturned;
	}
	@XmlElement(name="HITSTOTAL")
	public int getHitsTotal() {
		return hitsTotal;
	}
	public void setHitsTotal(int hitsTotal) {
		this.hitsTotal = hitsTotal;
	}
	@XmlElement(name="WS_DETAIL_ENTRY")
	public List<WPESearchResultElement> getSearchResultElement() {
		return searchResultElement;
	}
	public void setSearchResultElement(List<WPESearchResultElement> searchResultElement) {
		this.searchResultElement = searchResultElement;
	}

	// Entries keep insertion order, and each becomes one WS_DETAIL_ENTRY element.
	public void addSearchResultElement(WPESearchResultElement se){
		if(searchResultElement == null){
			searchResultElement =  new ArrayList<WPESearchResultElement>();
		}
		searchResultElement.add(se);
	}

	@XmlElement(name="SSOIDS")
	public SSOidWrapper getSsoidWrapper() {
		return ssoidWrapper;
	}

	public void setSsoidWrapper(SSOidWrapper ssoidWrapper) {
		this.ssoidWrapper = ssoidWrapper;
	}

	@XmlElement(name="SSOID")
	public Long getSsOID() {
		return ssOID;
	}

	public void setSsOID(Long ssOID) {
		this.ssOID = ssOID;
	}

	// Element names do not follow the field names here: ssTopicData is written as SSDATA and
	// ssLabel as SSDESC.
	@XmlElement(name="SSDATA")
	public String getSsTopicData() {
		return ssTopicData;
	}

	public void setSsTopicData(String ssTopicData) {
		this.ssTopicData = ssTopicData;
	}

	@XmlElement(name="SSSTATENUMBER")
	public String getSsStateNumber() {
		return ssStateNumber;
	}

	public void setSsStateNumber(String ssStateNumber) {
		this.ssStateNumber = ssStateNumber;
	}

	@XmlElement(name="SSDESC")
	public String getSsLabel() {
		return ssLabel;
	}

	public void setSsLabel(String ssLabel) {
		this.ssLabel = ssLabel;
	}

	@XmlElement(name="KEYWORDS")
	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	@XmlElement(name="DEWEYS")
	public WPEDeweyWrapper getDeweyWrapper() {
		return deweyWrapper;
	}

	public void setDeweyWrapper(WPEDeweyWrapper deweyWrapper) {
		this.deweyWrapper = deweyWrapper;
	}
}
