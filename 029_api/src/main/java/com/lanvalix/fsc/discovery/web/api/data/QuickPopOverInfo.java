/*
 * Display data for an item pop-over: author, title, description, due date, rating, review count
 * and type flags. Short forms of the title and author are built from the full values on first
 * request and then cached. Set the title and author before the first getShortTitle or
 * getShortAuthor call.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.common.StringHelper;

public class QuickPopOverInfo {

	private String author;
	private String shortAuthor;
	private String title;
	private String shortTitle;
	private String description;
	private String dueDate;
	private double avgRating;
	private int totalApprovedReviews;
	private boolean subscription;
	private int bibType;
	private String bibTypeImg;
	private boolean useFlash;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	// reports the stored rating multiplied by ten
	public double getAvgRating() {
		// Example: a stored 3.5 is returned as 35.0, and a stored 0 returns 0.
		double rating = avgRating;
		if (avgRating == 0) {
			rating = 0;
		} else {
			rating *=10;
		}
		return rating;
	}

	public void setAvgRating(double avgRating) {
		this.avgRating = avgRating;
	}

	public String getShortTitle() {

		// Once non-null, the short title is kept, so a later setTitle does not change it. A null
		// title leaves it null, so it is rebuilt on each call.
		if(shortTitle == null) {
			shortTitle = makeShortTitle(title);
		}

		return shortTitle;
	}

	/**
	 * Keeps the text before the first colon and trims it, so "Holes: a novel" becomes "Holes".
	 * Only a result longer than 40 characters goes to StringHelper, with a limit of 43. A title
	 * that StringHelper.isEmpty accepts is returned unchanged.
	 */
	private String makeShortTitle(String title) {
		String result = title;
		if (!StringHelper.isEmpty(title)) {
			int colon = title.indexOf(':');
			if (colon != -1) {
				result = title.substring(0, colon);
			}
			result = result.trim();
			int totalLength = result.length();
			int maxLength = 40;
			if (totalLength > maxLength) {
				result = StringHelper.truncateToWordAddingEllipses(result, maxLength + 3);
			}
		}
		return result;
	}

	public String getShortAuthor() {
		// Same caching as getShortTitle: built from author on the first call with a limit of 40,
		// then kept even if setAuthor is called later.
		if (shortAuthor == null) {
			shortAuthor = StringHelper.truncateToWordBoundry(author, 40);
		}
		return shortAuthor;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public int getTotalApprovedReviews() {

		return totalApprovedReviews;
	}

	public void setTotalApprovedReviews(int totalApprovedReviews) {
		this.totalApprovedReviews = totalApprovedReviews;
	}

	public boolean isSubscription() {
		return subscription;
	}

	public void setSubscription(boolean subscription) {
		this.subscription = subscription;
	}

	public int getBibType() {
		return bibType;
	}

	public void setBibType(int bibType) {
		this.bibType = bibType;
	}

	public String getBibTypeImg() {
		return this.bibTypeImg;
	}

	public void setBibTypeImg(String bibTypeImg) {
		this.bibTypeImg = bibTypeImg;
	}

	public boolean isUseFlash() {
		return this.useFlash;
	}

	public void setUseFlash(boolean useFlash) {
		this.useFlash = useFlash;
	}

}
