/*
 * Holds the pair of user IDs that together identify one QuestFriendJoin row; it is embedded in
 * that entity and compared by value.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class QuestFriendJoinPK implements Serializable {

  private static final long serialVersionUID = 1L;

  public Long myUserID;
  public Long friendUserID;

  public QuestFriendJoinPK() {}

  public QuestFriendJoinPK(QuestFriendJoinPK pk) {
    myUserID = pk.getMyUserID();
    friendUserID = pk.getFriendUserID();
  }

  public QuestFriendJoinPK(Long myUserID, Long friendUserID) {
    this.myUserID = myUserID;
    this.friendUserID = friendUserID;
  }

  public void setQuestFriendJoinPK(QuestFriendJoinPK pk) {
    myUserID = pk.getMyUserID();
    friendUserID = pk.getFriendUserID();
  }

  public boolean equals(Object obj) {
    boolean result = false;

    // Only an object of exactly this class can match, so a subclass instance never equals a plain
    // key, and both ID fields must be equal.
    if ((obj != null) && (this.getClass().equals(obj.getClass()))) {
      QuestFriendJoinPK that = (QuestFriendJoinPK) obj;
      result = myUserID.equals(that.myUserID)
          && friendUserID.equals(that.friendUserID);
    }
    return result;
  }

  public int hashCode() {
    // Hashes the two IDs written one after the other. For example, 12 and 3 give the string "123",
    // as do 1 and 23, so those keys share a hash and equals tells them apart.
    return ("" + myUserID + friendUserID).hashCode();
  }

  public Long getMyUserID() {
    return myUserID;
  }

  public void setMyUserID(Long myUserID) {
    this.myUserID = myUserID;
  }

  public Long getFriendUserID() {
    return friendUserID;
  }

  public void setFriendUserID(Long friendUserID) {
    this.friendUserID = friendUserID;
  }

  public String toString() {
    return "QuestFriendJoinPK = { myUserID: " + myUserID + ", friendUserID: "
        + friendUserID + " }";
  }
}
