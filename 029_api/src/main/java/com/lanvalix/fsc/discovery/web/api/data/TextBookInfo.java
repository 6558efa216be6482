package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.common.StringHelper;

/**
 * success stays false unless the full constructor or setSuccess sets it. The one-argument
 * constructor leaves every data field unset.
 */
public class TextBookInfo {
	private String coverImage;
	private String author;
	private String shortAuthor;
	private String title;
	private String shortTitle;
	private String titleSortKey;
	/**
	 * Primitive, so it is 0 when built through the one-argument constructor.
	 */
	private long latestCheckoutSortKey;
	private Long ktsID;
	private String dueDate;
	private String description;
	private String publisher;
	private boolean success = false;

	
	public TextBookInfo(boolean success) {
		this.success = success;
	}
	
	/**
	 * shortTitle and shortAuthor are not set here. Their getters derive them on first use.
	 */
	public TextBookInfo(String coverImage, String author, String title, Long ktsID, String titleSortKey, long latestCheckoutSortKey, String dueDate, String description, String publisher ) {
	
		this.success = true;
		this.coverImage = coverImage;
		this.author = author;
		this.title = title;
		this.ktsID = ktsID;
		this.titleSortKey = titleSortKey;
		this.latestCheckoutSortKey = latestCheckoutSortKey;
		this.dueDate = dueDate;
		this.description = description;
		this.publisher = publisher;		
	}
	
	public long getLatestCheckoutSortKey() {
		return latestCheckoutSortKey;
	}
	public void setLatestCheckoutSortKey(long latestCheckoutSortKey) {
		this.latestCheckoutSortKey = latestCheckoutSortKey;
	}
	public String getCoverImage() {
		return coverImage;
	}
	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/** Returns the shortened title, computed once on first call. */
	public String getShortTitle() {
		// Cached after the first non-null result. A later setTitle does not refresh it, and a null
		// title is recomputed on each call.
		if ( shortTitle==null ) {
			shortTitle = makeShortTitle(title);
		}
		return shortTitle;
	}
	/** Returns the author truncated to a word boundary, computed once on first call. */
	public String getShortAuthor() {
		if ( shortAuthor==null ) {
			shortAuthor = StringHelper.truncateToWordBoundry(author, 40);
		}
		return shortAuthor;
	}
	
	/** 
	 * Return the title as "short" as possible. Will attempt to cut off text after a colon exists and will truncate to approx. 40 characters.
	 * @see #getShortTitle()
	 * @param title
	 * @return The shortened title, and with leading and trailing whitespace stripped off.
	 */
	private String makeShortTitle(String title) {
		String result = title;
		
		// Titles that StringHelper.isEmpty accepts are returned untouched, without trimming.
		if ( !StringHelper.isEmpty(title) ) {
			// remove text from the first colon on, if it exists
			int colon = title.indexOf(':');
			// Keeps only text before the first colon: "one long title: cats" becomes "one long
			// title".
			if ( colon!=-1 ) {
				result = title.substring(0, colon);
			}

			// Trim after cutting removes the space that preceded the colon.
			result = result.trim();
			
			// possibly still really long, need to account for ellipsis
			int totalLength = result.length();
			int maxLength = 40;
			if ( totalLength > maxLength ) {
				// Passes 43, i.e. 40 plus room for "...". A 40-character first word becomes those
				// 40 characters plus "...".
				result = StringHelper.truncateToWordAddingEllipses(result, maxLength+3);
			}
		}
		
		return result;
	}
	/**
	 * No setter. Only the full constructor sets this.
	 */
	public String getTitleSortKey() {
		return titleSortKey;
	}
	public Long getKtsID() {
		return ktsID;
	}
	public void setKtsID(Long ktsID) {
		this.ktsID = ktsID;
	}
	public String getDueDate() {
		return dueDate;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getPublisher() {
		return publisher;
	}
	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
