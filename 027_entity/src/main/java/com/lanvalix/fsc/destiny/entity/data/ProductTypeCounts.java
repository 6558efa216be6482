/*
 * Holds four public int counters, each starting at zero, with no methods.
 */
package com.lanvalix.fsc.destiny.entity.data;

/**
 * Sites by product type.
 */
public class ProductTypeCounts
{
   public int librarySites = 0;
   public int textbookSites = 0;
   public int mediaSites = 0;
   public int assetSites = 0;
}
