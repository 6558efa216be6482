/*
 * Describes the scope of a media search as an immutable value: no media, all district media, or
 * one specific site. The first two scopes come back as shared instances with no site ID. A site
 * search builds a new instance each time, so callers compare with equals, which matches type and
 * site ID, rather than with ==.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.destiny.util.ObjectHelper;

import java.io.Serializable;

public class MediaSearchOptions implements Serializable {
   /**
    * Built with the literal types 0 and 1, the same values as TYPE_NO_MEDIA and TYPE_ALL_MEDIA.
    */
   private static MediaSearchOptions NONE = new MediaSearchOptions(0, null);

   private static MediaSearchOptions ALL_DISTRICT_MEDIA = new MediaSearchOptions(1, null);

   public static final int TYPE_NO_MEDIA = 0;

   public static final int TYPE_ALL_MEDIA = 1;

   public static final int TYPE_SPECIFIC_MEDIA_SITE = 2;

   /**
    *  The type of search options.
    */
   private final int type;

   /**
    *  Only set if the type is set to 'search within a specific media site'.
    */
   private final Long siteID;

   private MediaSearchOptions(int type, Long siteID) {
      super();
      this.type = type;
      this.siteID = siteID;
   }

   public Long getSiteID() {
      return siteID;
   }

   public int getType() {
      return type;
   }

   public static MediaSearchOptions getNoMediaSearch() {
      return NONE;
   }

   public static MediaSearchOptions getDistrictMediaSearch() {
      return ALL_DISTRICT_MEDIA;
   }

   public static MediaSearchOptions getSiteMediaSearch(Long siteID) {
      return new MediaSearchOptions(TYPE_SPECIFIC_MEDIA_SITE, siteID);
   }

   @Override
   public boolean equals(Object obj) {
      boolean result = false;
      if (obj instanceof MediaSearchOptions) {
         MediaSearchOptions rhs = (MediaSearchOptions) obj;
         if (this.type == rhs.type && ObjectHelper.equals(this.siteID, rhs.siteID)) {
            result = true;
         }
      }

      return result;
   }

   @Override
   public int hashCode() {
      // Adds the type to the site ID's hash, so equal instances always hash alike, as equals
      // requires.
      return this.type + ObjectHelper.getHashCode(siteID);
   }
}
