package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * VO for the {@link NotificationEmail} entity.
 */

public abstract class NotificationEmailVO implements EntityVO, Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Copies the entity's state into this VO.
   */
  public abstract void initialize(NotificationEmail ejb);

  /**
   * Copies this VO's state into the entity. create(NotificationEmailVO) calls it on a new bean
   * before persisting.
   */
  public abstract void merge(NotificationEmail ejb);

  /**
   * Accessor for the persistent property: <em>Primary Key</em>.
   * 
   * @return Long containing the EmailID
   */
  public abstract Long getEmailID();

  /**
   * Accessor for the persistent property: <em>Primary Key</em>.
   * 
   * @param emailID
   *          Long that should become the EmailID
   */
  public abstract void setEmailID(Long emailID);

  /**
   * Accessor for the persistent property: SiteID.
   * 
   * @return Long containing the siteID
   */
  public abstract Long getSiteID();

  /**
   * Accessor for the persistent property: SiteID.
   * 
   * @param siteID
   *          Long to set the SiteID to
   */
  public abstract void setSiteID(Long siteID);

  /**
   * Accessor for the persistent property: Library.
   */
  public abstract boolean isLibrary();

  /**
   * Flag for library notification addresses.
   */
  public abstract void setLibrary(boolean isLibrary);

  /**
   * Accessor for the persistent property: Textbook.
   */
  public abstract boolean isTextbook();

  public abstract void setTextbook(boolean isTextbook);

  /**
   * Accessor for the persistent property: Name.
   */
  public abstract String getName();

  /**
   * Sets the Name. {@link #getName()}
   */
  public abstract void setName(String name);

  /**
   * Accessor for the persistent property: SortableName.
   */
  public abstract String getNameSortKey();

  /**
   * Sets the sortable name. {@link #getNameSortKey()}
   */
  public abstract void setNameSortKey(String sortKeyName);

  /**
   * Accessor for the persistent property: EmailAddress.
   */
  public abstract String getEmailAddress();

  /**
   * Sets the email address. {@link #getEmailAddress()}
   */
  public abstract void setEmailAddress(String emailAddress);

  /**
   * Accessor for the persistent property: Asset.
   */
  public abstract boolean isAsset();

  /**
   * Flag for asset notification addresses.
   */
  public abstract void setAsset(boolean isAsset);

  /**
   * Accessor for the persistent property: NotificationMode.
   */
  public abstract int getNotificationMode();

  /**
   * Expected values are the NOTIFICATION_MODE_* constants in NotificationEmailSpecs.
   */
  public abstract void setNotificationMode(int notificationMode);

}
