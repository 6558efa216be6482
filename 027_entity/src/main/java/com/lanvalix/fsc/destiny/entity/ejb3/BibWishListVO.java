/*
 * Abstract value object mirroring every BibWishList column, used to move a row's data out of the
 * entity and back in. Concrete instances come from EJBHelper.getVO. The entity calls initialize to
 * fill a VO from itself and merge to copy a VO's values onto itself.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public abstract class BibWishListVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;


	public static BibWishListVO getInstance() {
		return (BibWishListVO) EJBHelper.getVO(BibWishListVO.class);
	}

	/**
	 * Sets all eleven fields, with siteID first and bibWishListID second, unlike the entity's
	 * field order. The sort key is stored exactly as given rather than derived from the title.
	 */
	public static BibWishListVO getInstance(Long siteID, Long bibWishListID, Long bibID, Long patronID, String comments,
			Timestamp created, boolean viewed, String requestedTitle, String requestedTitleSortKey,
			String requestedISBN, String requestedAuthor) {
		BibWishListVO vo = getInstance();
		vo.setSiteID(siteID);
		vo.setBibWishListID(bibWishListID);
		vo.setBibID(bibID);
		vo.setPatronID(patronID);
		vo.setComments(comments);
		vo.setCreated(created);
		vo.setViewed(viewed);
		vo.setRequestedTitle(requestedTitle);
		vo.setRequestedTitleSortKey(requestedTitleSortKey);
		vo.setRequestedISBN(requestedISBN);
		vo.setRequestedAuthor(requestedAuthor);
		return vo;

	}

	/**
	 * initialize fills this VO from an entity, as getBibWishListValue uses it. merge writes this
	 * VO onto an entity, as setBibWishListValue uses it.
	 */
	public abstract void initialize(BibWishList bwl) throws BaseException;

	public abstract void merge(BibWishList bwl) throws BaseException;

	public abstract Long getBibWishListID();

	public abstract void setBibWishListID(Long bibWishListID);

	public abstract Long getSiteID();

	public abstract void setSiteID(Long siteID);

	public abstract Long getBibID();

	public abstract void setBibID(Long bibID);

	public abstract Long getPatronID();

	public abstract void setPatronID(Long patronID);

	public abstract String getComments();

	public abstract void setComments(String comments);

	public abstract Timestamp getCreated();

	public abstract void setCreated(Timestamp created);

	public abstract boolean isViewed();

	public abstract void setViewed(boolean viewed);

	public abstract String getRequestedISBN();

	public abstract void setRequestedISBN(String requestedISBN);

	public abstract String getRequestedAuthor();

	public abstract void setRequestedAuthor(String requestedAuthor);

	public abstract String getRequestedTitle();

	public abstract void setRequestedTitle(String requestedTitle);

	/**
	 * Public here, although the entity's own setter is private and BibWishList.create ignores this
	 * value in favour of one derived from the title.
	 */
	public abstract String getRequestedTitleSortKey();

	public abstract void setRequestedTitleSortKey(String requestedTitleSortKey);

}
