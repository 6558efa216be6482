/*
 * Abstract, serializable value object for a note, holding its own ID, the return and site it
 * belongs to, its text, user name and creation time. Concrete subclasses store these fields and
 * exchange data with a ReturnNote entity through initialize and merge, copy themselves via
 * copyThisVO, and track changed fields through updateDirtyFields.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;
import java.sql.Timestamp;

@SuppressWarnings("serial")
public abstract class ReturnNoteVO implements EntityVO, Serializable {

   /**
    * The class is abstract, so callers get a concrete object through this factory; the result of
    * EJBHelper.getVO is cast, so it must be a ReturnNoteVO subclass or a ClassCastException
    * follows.
    */
   public static ReturnNoteVO getInstance() {
      return (ReturnNoteVO) EJBHelper.getVO(ReturnNoteVO.class);
   }
   
   public abstract void initialize(ReturnNote rn);
   
   public abstract void merge(ReturnNote rn);
   
   public abstract ReturnNoteVO copyThisVO();

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ejb3.EntityVO#getPK()
    */
   @Override
   public Serializable getPK() {
      // The key is the note ID, not the return ID, so several notes sharing one return ID are
      // still told apart.
      return this.getNoteID();
   }

   /**
    * Same value as getPK, typed as Long so callers need no cast.
    */
   public Long getPrimaryKey() {
      return this.getNoteID();
   }
   

   public abstract Long getReturnID();

   public abstract void setReturnID(Long returnID);

   public abstract Timestamp getCreated();

   public abstract void setCreated(Timestamp created);

   public abstract Long getSiteID();

   public abstract void setSiteID(Long siteID);

   public abstract String getNoteText();

   public abstract void setNoteText(String noteText);

   public abstract String getUserName();

   public abstract void setUserName(String userName);

   /**
    * @return the noteID
    */
   public abstract Long getNoteID();

   /**
    * @param noteID the noteID to set
    */
   public abstract void setNoteID(Long noteID);

   public abstract void updateDirtyFields(String[] dirtyFieldNames, boolean isAdded);
   
   
}
