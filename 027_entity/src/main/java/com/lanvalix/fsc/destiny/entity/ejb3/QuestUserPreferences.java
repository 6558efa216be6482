/*
 * Persists per-user settings keyed by userID as seven boolean flags. create turns every flag on
 * before persisting, and the getVO methods build QuestUserPreferencesVO objects either from an
 * entity or by key. With dynamic update, an UPDATE writes only the columns whose values changed.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.Id;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
public class QuestUserPreferences extends ConsortiumEntity {

  private static final long serialVersionUID = 1L;

  /**
   * Supplied by the caller rather than generated, and the sole key field.
   */
  @Id
  private Long userID;
  private boolean showFriendsUpdatingShelves;
  private boolean showFriendsRatingTitles;
  private boolean showFriendsAddingReviews;
  private boolean showMeUpdatingShelves;
  private boolean showMeRatingTitles;
  private boolean showMeAddingReviews;
  private boolean inboxIsDefaultView;

  public QuestUserPreferences() {}

  public static QuestUserPreferences create(Long userID) throws CreateException {
    // Declared outside the try so the catch can name the object in its message. Only
    // EJBHelper.create can throw here, and result is already assigned by then, so the message has
    // the object.
    QuestUserPreferences result = null;
    try {
      result = new QuestUserPreferences();
      result.setUserID(userID);
      // Every flag starts true; left unset, a primitive boolean would default to false.
      result.setShowFriendsUpdatingShelves(true);
      result.setShowFriendsRatingTitles(true);
      result.setShowFriendsAddingReviews(true);
      result.setShowMeUpdatingShelves(true);
      result.setShowMeRatingTitles(true);
      result.setShowMeAddingReviews(true);
      result.setInboxIsDefaultView(true);
      // Reassigned so the caller gets the instance that EJBHelper.create returns.
      result = EJBHelper.create(result);
    } catch (BaseException ex) {
      throw new CreateException("Unable to create " + result + " -- "
                                + StringHelper.stackTraceToString(ex));
    }
    return result;
  }

  public static QuestUserPreferences findByPrimaryKey(Long userID)
    throws FinderException {
    return (QuestUserPreferences) EJBHelper.findByPK(QuestUserPreferences.class,
      userID);
  }

  public static QuestUserPreferencesVO getBlankVO() {
    // Gives an empty concrete VO; getVO(prefs) below fills one through initialize.
    return (QuestUserPreferencesVO) EJBHelper.getVO(QuestUserPreferencesVO.class);
  }

  public static QuestUserPreferencesVO getVO(Long userID)
    throws FinderException {
    // Looks the VO up by userID through EJBHelper.findByPK, passing the VO class rather than the
    // entity class.
    return (QuestUserPreferencesVO) EJBHelper.findByPK(QuestUserPreferencesVO.class,
      userID);
  }

  public static QuestUserPreferencesVO getVO(QuestUserPreferences prefs) {
    QuestUserPreferencesVO vo = getBlankVO();
    vo.initialize(prefs);
    return vo;
  }

  public QuestUserPreferencesVO getVO() {
    // Delegates to the static form with this entity.
    return getVO(this);
  }

  public Serializable getPK() {
    // The key is the userID itself, returned as Serializable.
    return getUserID();
  }

  public boolean isShowFriendsUpdatingShelves() {
    return showFriendsUpdatingShelves;
  }

  public void setShowFriendsUpdatingShelves(boolean showFriendsUpdatingShelves) {
    this.showFriendsUpdatingShelves = showFriendsUpdatingShelves;
  }

  public boolean isShowFriendsRatingTitles() {
    return showFriendsRatingTitles;
  }

  public void setShowFriendsRatingTitles(boolean showFriendsRatingTitles) {
    this.showFriendsRatingTitles = showFriendsRatingTitles;
  }

  public boolean isShowFriendsAddingReviews() {
    return showFriendsAddingReviews;
  }

  public void setShowFriendsAddingReviews(boolean showFriendsAddingReviews) {
    this.showFriendsAddingReviews = showFriendsAddingReviews;
  }

  public boolean isShowMeUpdatingShelves() {
    return showMeUpdatingShelves;
  }

  public void setShowMeUpdatingShelves(boolean showMeUpdatingShelves) {
    this.showMeUpdatingShelves = showMeUpdatingShelves;
  }

  public boolean isShowMeRatingTitles() {
    return showMeRatingTitles;
  }

  public void setShowMeRatingTitles(boolean showMeRatingTitles) {
    this.showMeRatingTitles = showMeRatingTitles;
  }

  public boolean isShowMeAddingReviews() {
    return showMeAddingReviews;
  }

  public void setShowMeAddingReviews(boolean showMeAddingReviews) {
    this.showMeAddingReviews = showMeAddingReviews;
  }

  public boolean isInboxIsDefaultView() {
    return this.inboxIsDefaultView;
  }

  public void setInboxIsDefaultView(boolean inboxIsDefaultView) {
    this.inboxIsDefaultView = inboxIsDefaultView;
  }

  public Long getUserID() {
    return userID;
  }

  public void setUserID(Long userID) {
    this.userID = userID;
  }
}
