/*
 * Interface for a user's login value object, holding the login ID with its unique key, the
 * password, and lockout and login timestamps, tied to a Users entity through initialize and merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public interface UsersVO extends EntityVO, Serializable {

  void initialize(Users entity);
  void merge(Users entity);

  String getLoginID();
  void setLoginID(String loginID);
  /**
   * Reports whether the login ID counts as changed; when that state resets is left to the
   * implementation.
   */
  boolean isLoginIDDirty();

  String getLoginIDUniqueKey();
  void setLoginIDUniqueKey(String loginIDUniqueKey);

  String getPassword();
  void setPassword(String password);

  /**
   * This is an alternative to setPassword, and this interface does not state which form
   * getPassword returns.
   */
  void setPasswordAndEncrypt(String password);

  /**
   * The date that the user's password was last updated.
   */
  Timestamp getPasswordUpdated();

  String getUserProperty();
  void setUserProperty(String userProperty);

  @Override
  Serializable getPK();

  Long getUserID();

  Timestamp getUpdated();
  void setUpdated(Timestamp updated);

  /**
   * if set the login is locked out.
   */
  Timestamp getLoginLocked();
  void setLoginLocked(Timestamp loginLocked);

  Timestamp getLastLoginDate();
  void setLastLoginDate(Timestamp lastLoginDate);

  void setUserID(Long userID);

  void setPasswordUpdated(Timestamp passwordUpdated);

  UsersVO copyThisVO();

}
