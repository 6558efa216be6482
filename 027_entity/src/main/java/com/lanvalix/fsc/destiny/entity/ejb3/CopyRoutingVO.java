/*
 * Interface for a copy routing value object: it declares accessors for a copy ID, source and
 * destination site IDs and three shipping timestamps, plus initialize and merge methods that take
 * a CopyRouting entity. Unlike the two abstract classes beside it, it adds no getPK of its own.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

public interface CopyRoutingVO extends EntityVO, Serializable {
  void initialize(CopyRouting fromEntity);
  void merge(CopyRouting toEntity);

  Long getCopyID();
  void setCopyID(Long copyID);

  Long getFromSiteID();
  void setFromSiteID(Long fromSiteID);

  Long getToSiteID();
  void setToSiteID(Long toSiteID);

  Timestamp getDateShipped();
  void setDateShipped(Timestamp dateShipped);

  Timestamp getDateReceived();
  void setDateReceived(Timestamp dateReceived);

  Timestamp getDateShippedBack();
  void setDateShippedBack(Timestamp dateShippedBack);
}
