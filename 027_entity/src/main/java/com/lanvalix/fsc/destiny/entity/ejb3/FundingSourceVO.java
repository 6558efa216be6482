/*
 * Abstract serializable value object for a funding source whose getPK key is the funding source
 * ID. Subclasses implement the three properties and the initialize and merge methods, both taking
 * a FundingSource.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public abstract class FundingSourceVO implements EntityVO, Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * A null funding source ID yields a null key.
    */
   public Serializable getPK()
   {
      return getFundingSourceID();
   }

   public abstract void initialize(FundingSource fsource);
   public abstract void merge(FundingSource fsource);

   //  properties
   public abstract Long getFundingSourceID();
   public abstract void setFundingSourceID(Long fundingSourceID);
   public abstract String getName();
   public abstract void setName(String name);
   public abstract String getNameSortKey();
   public abstract void setNameSortKey(String nameSortKey);
}
