package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * Abstract value object paired with the SiteDeptJoin entity. initialize and merge both take that
 * entity, and a subclass supplies every accessor.
 */
public abstract class SiteDeptJoinVO implements EntityVO, Serializable {
   /**
    * A fixed version ID keeps serialized instances compatible across recompiles of this class.
    */
   private static final long serialVersionUID = 1L;

   public abstract void initialize(SiteDeptJoin siteDeptJoin);
   public abstract void merge(SiteDeptJoin siteDeptJoin);

   public abstract Long getSiteDeptID();
   public abstract void setSiteDeptID(Long siteDeptID);

   /**
    * The siteID
    * @return the siteID
    */
   public abstract Long getSiteID();

   /**
    * Set the id of the site
    * @param siteID the siteID to set
    */
   public abstract void setSiteID(Long siteID);

   /**
    * The dept ID
    * @return the deptID
    */
   public abstract Long getDeptID();

   /**
    * Set the id of the Dept
    * @param deptID the deptID to set
    */
   public abstract void setDeptID(Long deptID);

   /**
    * The head of the dept
    * @return the head dept
    */
   public abstract Long getDeptHeadID();

   /**
    * Set the dept head
    * @param deptHeadID the deptHeadID to set
    */
   public abstract void setDeptHeadID(Long deptHeadID);
}
