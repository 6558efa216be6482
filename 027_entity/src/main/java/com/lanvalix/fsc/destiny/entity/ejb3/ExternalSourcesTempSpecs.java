/*
 * Holds lookup helpers and shared constants for ExternalSourcesTemp: findInstance delegates to its
 * primary-key finder, and getNextSearchID draws a search ID from the database sequence.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;

import javax.ejb.FinderException;

public final class ExternalSourcesTempSpecs
{
   private ExternalSourcesTempSpecs()
   {
   }

   public static ExternalSourcesTemp findInstance(Long tempBibID) throws FinderException
   {
      return ExternalSourcesTemp.findByPrimaryKey(tempBibID);
   }

   /**
    * Gets a unique sequence value from sSearchID
    * 
    * @return A unique sequence value from sSearchID
    * @throws BaseException
    */
   public static Long getNextSearchID() throws BaseException
   {
      return DbUtil.getNextSEQ("sSearchID");
   }

   /**
    * The 150-character limits cap both display text and sort keys when ExternalSourcesTemp parses
    * a record.
    */
   public static final int MAX_SIZE_TITLE_SORT_KEY = 150;

   public static final int MAX_SIZE_AUTHOR_SORT_KEY = 150;

   public static final int MAX_SIZE_EDITION_SORT_KEY = 150;

   public static final int MAX_SIZE_PUBLISHER_SORT_KEY = 150;

   public static final int MAX_SIZE_EXTENT = 150;

   public static final int MAX_SIZE_EXTENT_SORT_KEY = 150;

   public static final int SOURCE_TYPE_LOCAL = 0;

   /**
    * ExternalSourcesTemp create and init choose among ALLIANCE, ALLIANCE_AV, Z and TSQUARED.
    */
   public static final int SOURCE_TYPE_ALLIANCE = 1;

   public static final int SOURCE_TYPE_ALLIANCE_AV = 2;

   public static final int SOURCE_TYPE_Z = 3;

   public static final int SOURCE_TYPE_TSQUARED = 4;

   public static final int SOURCE_TYPE_LOCAL_RECON_MISS = 5;
}
