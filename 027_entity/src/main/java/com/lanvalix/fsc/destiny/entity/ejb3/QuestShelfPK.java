/*
 * Serves as the composite key class for QuestShelf, comparing instances of exactly this class by
 * userID and bibID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;

public class QuestShelfPK implements Serializable {

  private static final long serialVersionUID = 1L;

  public Long userID;
  public Long bibID;

  public QuestShelfPK() {}

  public QuestShelfPK(Long userID, Long bibID) {
    this.userID = userID;
    this.bibID = bibID;
  }

  public boolean equals(Object obj) {
    if (obj == null || !getClass().equals(obj.getClass()))
      return false;
    else {
      QuestShelfPK that = (QuestShelfPK) obj;
      return userID.equals(that.userID) && bibID.equals(that.bibID);
    }
  }

  public int hashCode() {
    // Concatenates the two IDs before hashing, so userID 1 with bibID 23 hashes the same as 12
    // with 3; equals separates such keys.
    return ("" + userID + bibID).hashCode();
  }

  public String toString() {
    return "UserID=[" + userID + "], BibID=[" + bibID + "]";
  }

  public Long getBibID() {
    return bibID;
  }

  public void setBibID(Long bibID) {
    this.bibID = bibID;
  }

  public Long getUserID() {
    return userID;
  }

  public void setUserID(Long userID) {
    this.userID = userID;
  }
}
