/*
 * A persisted pick list row keyed by a sequence-generated ID. It records its site, creation and
 * target dates, grouping and delivery codes, and a ship job ID that the factory leaves unset.
 * Creation goes through a static factory that stamps the creation time, persists through
 * EJBHelper, and turns failures into CreateException. Lookups by key and by site, and removal,
 * also go through EJBHelper. Equality and hashing compare field values and the context name but
 * leave out the ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Results come back ordered by target date, then creation date, so lists for the same date appear
 * in the order they were created.
 */
@NamedQueries({ @NamedQuery(name="PickList.findBySiteID", 
                            query="FROM PickList WHERE siteID = :siteID ORDER BY dateFor, dateCreated") })
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", 
                  strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", 
                  parameters = { @Parameter(name="seqName", 
                                            value="sPickListID") })
@Table(name="PickList")
/**
 * A pick list represents a set of materials that have been determined
 * are on the shelves that should be marked as in transit to another 
 * site
 */
public class PickList extends ConsortiumEntity {
   
   private static final long serialVersionUID = 1L;
   
   // Assigned by the named generator when the row is persisted, so it stays null until
   // EJBHelper.create has run.
   @Id
   @GeneratedValue(generator = "HibernateSequenceCache")
   private Long pickListID;
   private Long siteID;
   private Timestamp dateCreated;
   private Timestamp dateFor;
   private Long groupBy;
   private Long deliveryMethod;
   // Never set by the factory; it stays null until setShipJobID is called.
   private Long shipJobID;
   
   public static PickList create(Long siteID, Timestamp dateFor, Long groupBy, Long deliveryMethod) throws CreateException {
      return doCreate(siteID, dateFor, groupBy, deliveryMethod);
   }
   
   // The creation time is always stamped here and cannot be supplied by the caller. The persisted
   // instance returned by EJBHelper.create replaces the local one.
   private static PickList doCreate(Long siteID, Timestamp dateFor, Long groupBy, Long deliveryMethod) throws CreateException {
      PickList pickList = new PickList();
      pickList.setSiteID(siteID);
      pickList.setDateCreated(TimestampHelper.getNow());
      pickList.setDateFor(dateFor);
      pickList.setGroupBy(groupBy);
      pickList.setDeliveryMethod(deliveryMethod);
      
      try {
         pickList = EJBHelper.create(pickList);
      } catch (BaseException ex) {
         // CreateException receives only a message, so the BaseException's stack trace is folded
         // into its text.
         throw new CreateException("Unable to create " + pickList + " -- " 
                                   + StringHelper.stackTraceToString(ex));
      }
      
      return pickList;
   }

   // Builds a new VO and fills it from this entity's current fields.
   public PickListVO getPickListValue() throws BaseException {
      PickListVO vo = (PickListVO)EJBHelper.getVO(PickListVO.class);
      vo.initialize(this);
      return vo;
   }
   
   // A null VO leaves the entity untouched.
   public void setPickListValue(PickListVO vo) throws BaseException {
      if (vo != null)
         vo.merge(this);
   }
   
   public Long getPickListID() {
      return pickListID;
   }

   public void setPickListID(Long pickListID) {
      this.pickListID = pickListID;
   }

   public Long getSiteID() {
      return siteID;
   }

   public void setSiteID(Long siteID) {
      this.siteID = siteID;
   }

   public Timestamp getDateCreated() {
      return dateCreated;
   }

   public void setDateCreated(Timestamp dateCreated) {
      this.dateCreated = dateCreated;
   }

   public Timestamp getDateFor() {
      return dateFor;
   }

   public void setDateFor(Timestamp dateFor) {
      this.dateFor = dateFor;
   }
   
   public Long getGroupBy() {
      return groupBy;
   }

   public void setGroupBy(Long groupBy) {
      this.groupBy = groupBy;
   }

   public Long getDeliveryMethod() {
      return deliveryMethod;
   }

   public void setDeliveryMethod(Long deliveryMethod) {
      this.deliveryMethod = deliveryMethod;
   }

   public Long getShipJobID() {
      return shipJobID;
   }

   public void setShipJobID(Long shipJobID) {
      this.shipJobID = shipJobID;
   }

   public Serializable getPK() {
      return getPickListID();
   }

   public static PickList findByPrimaryKey(Long pickListID) 
      throws FinderException {
      return (PickList)EJBHelper.findByPK(PickList.class, pickListID);
   }

   // A null siteID is bound as-is; under SQL rules "siteID = null" matches no rows.
   public static Collection<PickList> findBySiteID(Long siteID) {
      HashMap<String, Object> vals = new HashMap<String, Object>(1);
      vals.put("siteID", siteID);
      return EJBHelper.findAll("PickList.findBySiteID", vals); 
   }   

   public void remove() throws RemoveException {
      EJBHelper.delete(this);
   }
   
   // The ID is left out, so the hash is the same before and after persisting and matches the
   // fields equals compares.
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((dateCreated == null) ? 0 : dateCreated.hashCode());
      result = prime * result + ((dateFor == null) ? 0 : dateFor.hashCode());
      result = prime * result + ((deliveryMethod == null) ? 0 : deliveryMethod.hashCode());
      result = prime * result + ((groupBy == null) ? 0 : groupBy.hashCode());
      result = prime * result + ((shipJobID == null) ? 0 : shipJobID.hashCode());
      result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
      result = prime * result + ((getContextName() == null) ? 0 : getContextName().hashCode());
      return result;
   }

   // Two pick lists with identical field values and context name are equal even when their IDs
   // differ. The instanceof test lets subclass instances compare equal.
   @Override
   public boolean equals(Object obj) {
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (!(obj instanceof PickList))
         return false;
      PickList other = (PickList) obj;
      if (dateCreated == null) {
         if (other.dateCreated != null)
            return false;
      } else if (!dateCreated.equals(other.dateCreated))
         return false;
      if (dateFor == null) {
         if (other.dateFor != null)
            return false;
      } else if (!dateFor.equals(other.dateFor))
         return false;
      if (deliveryMethod == null) {
         if (other.deliveryMethod != null)
            return false;
      } else if (!deliveryMethod.equals(other.deliveryMethod))
         return false;
      if (groupBy == null) {
         if (other.groupBy != null)
            return false;
      } else if (!groupBy.equals(other.groupBy))
         return false;
      if (shipJobID == null) {
         if (other.shipJobID != null)
            return false;
      } else if (!shipJobID.equals(other.shipJobID))
         return false;
      if (siteID == null) {
         if (other.siteID != null)
            return false;
      } else if (!siteID.equals(other.siteID))
         return false;
      if (getContextName() == null) {
         if (other.getContextName() != null)
            return false;
      } else if (!getContextName().equals(other.getContextName()))
         return false;
      return true;
   }

   // Includes the ID but not the context name that equals compares.
   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("PickList = {");
      sb.append("pickListID: ").append(pickListID);
      sb.append(", siteID: ").append(siteID);
      sb.append(", dateCreated: ").append(dateCreated);
      sb.append(", dateFor: ").append(dateFor);
      sb.append(", groupBy: ").append(groupBy);
      sb.append(", deliveryMethod: ").append(deliveryMethod);
      sb.append(", shipJobID: ").append(shipJobID);
      sb.append(" }");
      return sb.toString();
   }
   
   
}
