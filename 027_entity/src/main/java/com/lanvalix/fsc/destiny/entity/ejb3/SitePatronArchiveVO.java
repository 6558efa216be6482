/*
 * Declares a serializable value-object contract holding patron and site IDs, a preferred-site flag
 * and two barcode strings, with initialize and merge methods that each take a SitePatronArchive.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

public interface SitePatronArchiveVO extends EntityVO, Serializable {

   public void initialize(SitePatronArchive sitePatronArchive);

   public void merge(SitePatronArchive sitePatronArchive);

   public Long getPatronID();

   public void setPatronID(Long patronID);

   public boolean isPreferredSite();

   public void setPreferredSite(boolean preferredSite);

   public Long getSiteID();

   public void setSiteID(Long siteID);

   public String getPatronBarcodeSortable();

   public void setPatronBarcodeSortable(String patronBarcodeSortable);

   public String getPatronBarcode();

   public void setPatronBarcode(String patronBarcode);

   /**
    * The key is typed only as Serializable, so callers must know its concrete type before using
    * it.
    */
   public Serializable getPK();
}
