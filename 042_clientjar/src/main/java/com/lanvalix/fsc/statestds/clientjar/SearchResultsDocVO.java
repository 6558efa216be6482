/*
 * Holds one page of search results as a JAXB root element, also named ssdoc. It carries self,
 * previous and next references for paging, the result references, a total hit count and a flag
 * marking the keywords as invalid.
 */
package com.lanvalix.fsc.statestds.clientjar;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="ssdoc")
public class SearchResultsDocVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private OidURLVO previous;
	private OidURLVO next;
	private OidURLVO selfOid;
	/**
	 * Starts null; there is no add method, so results appear only through setResults.
	 */
	private ChildrenListVO results=null;
	private int totalHits;
	/**
	 * Has no XmlElement annotation, so JAXB maps it under the default name derived from its is/set
	 * pair.
	 */
	private boolean keywordsInvalid;
	
	@XmlElement(name="self")
	public OidURLVO getSelfOid() {
		return selfOid;
	}
	public void setSelfOid(OidURLVO selfOid) {
		this.selfOid = selfOid;
	}
	@XmlElement(name="previous")
	public OidURLVO getPrevious() {
		return previous;
	}
	public void setPrevious(OidURLVO previous) {
		this.previous = previous;
	}
	@XmlElement(name="next")
	public OidURLVO getNext() {
		return next;
	}
	public void setNext(OidURLVO next) {
		this.next = next;
	}
	@XmlElement(name="results")
	public ChildrenListVO getResults() {
		return results;
	}	
	public void setResults(ChildrenListVO results) {
		this.results = results;
	}
	@XmlElement(name="totalHits")
	public int getTotalHits() {
		return totalHits;
	}
	public void setTotalHits(int totalHits) {
		this.totalHits = totalHits;
	}
	public boolean isKeywordsInvalid() {
		return keywordsInvalid;
	}
	public void setKeywordsInvalid(boolean keywordsInvalid) {
		this.keywordsInvalid = keywordsInvalid;
	}
	
	
}
