/*
 * Represents one book within a reading path as a JAXB bean under the ReadingPathBook root element,
 * with its title, status, access date, authors and an access flag. Books sort by their order field
 * through compareTo, and toString shows only the order and the ktsId.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.enums.ReadingPathBookStatus;
import com.lanvalix.fsc.evault.client.data.AuthorVO;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="ReadingPathBook") 
public class ReadingPathBookVO implements Comparable<ReadingPathBookVO>, Serializable {

	private static final long serialVersionUID = 1L;
	private Long ktsId;
	private Integer order;
	private ReadingPathBookStatus status;
	private String title;
	private String lastAccessDate;
	/**
	 * Marshalled as author elements inside an authors wrapper. It stays null until setAuthors
	 * runs, and while null the wrapper is left out of the XML.
	 */
	private List<AuthorVO> authors;
	private String originalAuthor;
	/**
	 * Defaults to false until setCanAccessBook runs.
	 */
	private boolean canAccessBook;

	@XmlElement(name="ktsId")
	public Long getKtsId() {
		return ktsId;
	}
	
	public void setKtsId(Long ktsId) {
		this.ktsId = ktsId;
	}
	
	@XmlElement(name="order")
	public Integer getOrder() {
		return order;
	}
	
	public void setOrder(Integer order) {
		this.order = order;
	}
	
	@XmlElement(name="status")
	public ReadingPathBookStatus getStatus() {
		return status;
	}
	
	public void setStatus(ReadingPathBookStatus status) {
		this.status = status;
	}
	
	@XmlElement(name="title")
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setAuthors(List<AuthorVO> authors) {
		this.authors = authors;
	}
	
	@XmlElementWrapper(name = "authors")
	@XmlElement(name = "author")
	public List<AuthorVO> getAuthors() {
		return authors;
	}

	/**
	 * Compares by order alone. With orders 2 and 5 the result is negative, so the book with 2
	 * sorts first. Books sharing an order compare as equal whatever their ktsId, and a null order
	 * on either side throws NullPointerException.
	 */
	@Override
	public int compareTo(ReadingPathBookVO o) {
		return order.compareTo(o.order);
	}
	public void setOriginalAuthor(String originalAuthor) {
		this.originalAuthor = originalAuthor;
	}
	@XmlElement(name="originalAuthor")
	public String getOriginalAuthor() {
		return originalAuthor;
	}
	public void setCanAccessBook(boolean canAccessBook) {
		this.canAccessBook = canAccessBook;		
	}
	@XmlElement(name="canAccessBook")
	public boolean getCanAccessBook() {
		return canAccessBook;
	}
	
	@Override
	public String toString() {
		return "[order: " + order + ", ktsId: " + this.ktsId + "]";
	}
}
