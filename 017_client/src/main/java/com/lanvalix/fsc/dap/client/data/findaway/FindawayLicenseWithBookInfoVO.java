/*
 * Flattens an audiobook's license list into a summary row: total licenses, how many are checked
 * out, and the book's id, title and authors. The main constructor derives the counts from a
 * FindawayAudiobookLicenseVO; the four-argument one takes them ready-made.
 */
package com.lanvalix.fsc.dap.client.data.findaway;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * keeps information about a book and remembers how many copies you have and how many are in use
 *
 */
public class FindawayLicenseWithBookInfoVO implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Integer licenses;//how many licenses 
	private Integer inuse;//how many in use
	private String audiobook_id;
	private String title;
	private List<String> author;
	
	
	
	/**
	 * The counts come from the license list. Three licenses of which two carry a checkout id give
	 * licenses 3 and inuse 2. With a null list, both stay null rather than 0.
	 */
	public FindawayLicenseWithBookInfoVO(FindawayAudiobookLicenseVO book){
		if (book.getLicenses()!=null){
			this.licenses = book.getLicenses().size();
			//figure out how many are in use
			int inuseCount = 0;
			for (FindawayLicenseVO lvo : book.getLicenses()){
				if (lvo.getCheckout_id()!=null){
					inuseCount++;
				}
			}
			this.inuse = inuseCount;
		}
		// getAudiobook() must not return null, or this throws.
		this.audiobook_id = book.getAudiobook().getId();
		this.title = book.getAudiobook().getTitle();
		this.author = book.getAudiobook().getAuthors();
	}
	
	public FindawayLicenseWithBookInfoVO(String title, Integer licenses, Integer inuse, String audiobookId){
		this.licenses = licenses;
		this.inuse = inuse;
		this.audiobook_id = audiobookId;
		this.title = title;
		
		// Starts with an empty author list, so callers can iterate without a null check.
		this.author = new ArrayList<String>();
	}
	
	public FindawayLicenseWithBookInfoVO() {
	}
	public Integer getLicenses() {
		return licenses;
	}
	public void setLicenses(Integer licenses) {
		this.licenses = licenses;
	}
	public Integer getInuse() {
		return inuse;
	}
	public void setInuse(Integer inuse) {
		this.inuse = inuse;
	}
	public String getAudiobook_id() {
		return audiobook_id;
	}
	public void setAudiobook_id(String audiobook_id) {
		this.audiobook_id = audiobook_id;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Return a list of authors
	 */
	public List<String> getAuthor() {
		return author;
	}

	public void setAuthor(List<String> author) {
		this.author = author;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
