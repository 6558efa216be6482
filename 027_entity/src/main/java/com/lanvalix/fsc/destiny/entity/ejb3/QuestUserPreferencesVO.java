/*
 * Abstract, serializable value object holding one user's Quest preferences: seven boolean display
 * flags and the owning user id. Callers fill it from a QuestUserPreferences entity with initialize
 * or with merge, which unlike initialize may throw BaseException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Value object for QuestUserPreferences
 */

public abstract class QuestUserPreferencesVO implements EntityVO, Serializable {

	private static final long serialVersionUID = 1L;

	// init and merge
	public abstract void initialize(QuestUserPreferences preferences);
	public abstract void merge(QuestUserPreferences preferences) throws BaseException;

	/**
	 * Flags pair up by activity: shelves, ratings and reviews each have a Friends and a Me
	 * variant.
	 */
	public abstract boolean isShowFriendsUpdatingShelves();
	public abstract void setShowFriendsUpdatingShelves(boolean showFriendsUpdatingShelves);

	public abstract boolean isShowFriendsRatingTitles();
	public abstract void setShowFriendsRatingTitles(boolean showFriendsRatingTitles);

	public abstract boolean isShowFriendsAddingReviews();
	public abstract void setShowFriendsAddingReviews(boolean showFriendsAddingReviews);

	public abstract boolean isShowMeUpdatingShelves();
	public abstract void setShowMeUpdatingShelves(boolean showMeUpdatingShelves);

	public abstract boolean isShowMeRatingTitles();
	public abstract void setShowMeRatingTitles(boolean showMeRatingTitles);

	public abstract boolean isShowMeAddingReviews();
	public abstract void setShowMeAddingReviews(boolean showMeAddingReviews);

	/**
	 * This last flag stands alone and does not belong to any Friends and Me pair.
	 */
	public abstract boolean isInboxIsDefaultView();
	public abstract void setInboxIsDefaultView(boolean inboxIsDefaultView);

	/**
	 * The id is a boxed Long, so unlike the boolean flags it can hold null.
	 */
	public abstract Long getUserID();
	public abstract void setUserID(Long userID);

}
