/*
 * Holds display data for one title, namely its text, rating, review count, cover, review flags,
 * bib ID and material type. It derives a short title from the full title on first request and
 * caches it.
 */
package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.common.StringHelper;

public class LastBookReadInfo {
	private String title;
	private String shortTitle;
	private double avgRating;
	private int totalApprovedReviews;
	private String coverImage;
	private boolean hasReviewedTitle;

	private Long bibID;

	private boolean isCamTitle;
	private boolean canSubmitReviews;

	private Integer materialType;

	public boolean isCanSubmitReviews() {
		return canSubmitReviews;
	}

	public void setCanSubmitReviews(final boolean canSubmitReviews) {
		this.canSubmitReviews = canSubmitReviews;
	}

	public Long getBibID() {
		return bibID;
	}

	public void setBibID(final Long bibID) {
		this.bibID = bibID;
	}

	public boolean isHasReviewedTitle() {
		return hasReviewedTitle;
	}

	public void setHasReviewedTitle(boolean hasReviewedTitle) {
		this.hasReviewedTitle = hasReviewedTitle;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(final String coverImage) {
		this.coverImage = coverImage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public double getAvgRating() {
		return avgRating;
	}

	public void setAvgRating(final double avgRating) {
		this.avgRating = avgRating;
	}

	/**
	 * Computes the short title lazily and keeps it; setTitle does not clear the cache, so a title
	 * set after the first call is not reflected, while a null result is recomputed on the next
	 * call.
	 */
	public String getShortTitle() {
		if (shortTitle == null) {
			shortTitle = makeShortTitle(title);
		}

		return shortTitle;
	}

	/**
	 * Keeps the text before the first colon and trims it, then passes anything longer than 40
	 * characters to StringHelper.truncateToWordAddingEllipses with a limit of 43. For example,
	 * "The Hobbit: or There and Back Again" becomes "The Hobbit", and a title without a colon is
	 * only trimmed. A title StringHelper.isEmpty reports empty is returned unchanged.
	 */
	private String makeShortTitle(final String title) {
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

	public int getTotalApprovedReviews() {
		return totalApprovedReviews;
	}

	public void setTotalApprovedReviews(int totalApprovedReviews) {
		this.totalApprovedReviews = totalApprovedReviews;
	}

	public Integer getMaterialType() {
		return materialType;
	}

	public void setMaterialType(final Integer materialType) {
		this.materialType = materialType;
	}

	public boolean isCamTitle() {
		return isCamTitle;
	}

	public void setCamTitle(boolean isCamTitle) {
		this.isCamTitle = isCamTitle;
	}
}
