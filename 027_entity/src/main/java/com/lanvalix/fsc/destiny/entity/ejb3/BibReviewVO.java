/*
 * Abstract value object holding the same columns as the BibReview entity. Concrete instances come
 * only from EJBHelper.getVO; the long getInstance overload fills one through its setters.
 * initialize copies an entity into the VO and merge copies the VO back into an entity; these are
 * the calls behind BibReview.getBibReviewValue and setBibReviewValue. getPK returns the review ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Value object for the BibReview table.
 */
public abstract class BibReviewVO implements EntityVO, Serializable
{
	private static final long serialVersionUID = 1;

	public static BibReviewVO getInstance()
	{
		// The class is abstract, so this helper is the way to get a usable instance.
		return EJBHelper.getVO(BibReviewVO.class);
	}

	/**
	 * Sets every field including reviewID, but BibReview.create ignores the VO's reviewID, so a
	 * value passed here does not choose the key of a new row.
	 */
	public static BibReviewVO getInstance(Long siteID, Long reviewID, Long bibID, Long patronID, Long editedByPatronID, int rating, String comments, String fileName, String fileDisplayName, Timestamp created, boolean approved, String dcpiRecordGUID)
	{
		BibReviewVO vo = getInstance();
		vo.setSiteID(siteID);
		vo.setReviewID(reviewID);
		vo.setBibID(bibID);
		vo.setPatronID(patronID);
		vo.setEditedByPatronID(editedByPatronID);
		vo.setRating(rating);
		vo.setComments(comments);
		vo.setFileName(fileName);
		vo.setFileDisplayName(fileDisplayName);
		// A null created is allowed here; BibReview.create replaces it with the current time.
		vo.setCreated(created);
		vo.setApproved(approved);
		vo.setDcpiRecordGUID(dcpiRecordGUID);

		return vo;
	}

	public abstract void initialize(BibReview bibReview) throws BaseException;

	public abstract void merge(BibReview bibReview) throws BaseException;

	public abstract Long getSiteID();

	public abstract void setSiteID(Long siteID);

	public abstract Long getReviewID();

	public abstract void setReviewID(Long reviewID);

	public abstract Long getBibID();

	public abstract void setBibID(Long bibID);

	public abstract Long getPatronID();

	public abstract void setPatronID(Long patronID);

	public abstract Long getEditedByPatronID();

	public abstract void setEditedByPatronID(Long editedByPatronID);

	public abstract int getRating();

	public abstract void setRating(int rating);

	public abstract String getComments();

	public abstract void setComments(String comments);

	public abstract String getFileName();

	public abstract void setFileName(String fileName);

	public abstract String getFileDisplayName();

	public abstract void setFileDisplayName(String fileDisplayName);

	public abstract Timestamp getCreated();

	public abstract void setCreated(Timestamp created);

	public abstract boolean isApproved();

	public abstract void setApproved(boolean approved);

	public abstract BibReviewVO getBibReviewVO();

	public abstract void setBibReviewVO(BibReviewVO bibReviewVO);

	public abstract BibReviewVO copyThisVO();

	public abstract boolean isDirty();

	@Override
	public Serializable getPK()
	{
		// Stays null for a VO that was not filled from a persisted entity or given a reviewID
		// through a setter.
		return getReviewID();
	}

	public abstract String getDcpiRecordGUID();

	public abstract void setDcpiRecordGUID(String dcpiRecordGUID);
}
