package com.lanvalix.fsc.discovery.web.api.data;

/**
 * Book Bag item counts
 */
public class BookBagVO {

   private static final long serialVersionUID = 1L;

   /**
    * Counts are boxed Integers, so null means "not supplied" and is distinct from a real count of
    * zero.
    */
   private Integer textbooksCount;
   private Integer checkoutsCount;
   private Integer wishListCount;
   private Integer readingHistoryCount;
   private Integer digitalLinksCount;
   private Integer holdsCount;
   private Integer readingPathsCount;

   /**
    * Leaves every count null, not zero; readers must handle null before arithmetic or unboxing.
    */
   public BookBagVO() {

   }


   /**
    * @param checkoutsCount
    * @param wishListCount
    * @param readingHistoryCount
    * @param digitalLinksCount
    * @param holdsCount
    * @param textbooksCount
    * @param readingPathsCount
    */
   public BookBagVO(Integer checkoutsCount, Integer wishListCount, Integer readingHistoryCount, Integer digitalLinksCount, Integer holdsCount,
      Integer textbooksCount, Integer readingPathsCount) {
      // The parameter order differs from the field order: checkouts comes first and textbooks
      // sixth. Callers pass values by position, so swapping two counts compiles without error.
      this.textbooksCount = textbooksCount;
      this.checkoutsCount = checkoutsCount;
      this.wishListCount = wishListCount;
      this.readingHistoryCount = readingHistoryCount;
      this.digitalLinksCount = digitalLinksCount;
      this.holdsCount = holdsCount;
      this.readingPathsCount = readingPathsCount;
   }

   /**
    * @return the checkoutsCount
    */
   public Integer getCheckoutsCount() {
      // Getters return null for any count that was never set.
      return checkoutsCount;
   }

   /**
    * @param checkoutsCount
    *           the checkoutsCount to set
    */
   public void setCheckoutsCount(Integer checkoutsCount) {
      this.checkoutsCount = checkoutsCount;
   }

   /**
    * @return the wishListCount
    */
   public Integer getWishListCount() {
      return wishListCount;
   }

   /**
    * @param wishListCount
    *           the wishListCount to set
    */
   public void setWishListCount(Integer wishListCount) {
      this.wishListCount = wishListCount;
   }

   /**
    * @return the readingHistoryCount
    */
   public Integer getReadingHistoryCount() {
      return readingHistoryCount;
   }

   /**
    * @param readingHistoryCount
    *           the readingHistoryCount to set
    */
   public void setReadingHistoryCount(Integer readingHistoryCount) {
      this.readingHistoryCount = readingHistoryCount;
   }

   /**
    * @return the digitalLinksCount
    */
   public Integer getDigitalLinksCount() {
      return digitalLinksCount;
   }

   /**
    * @param digitalLinksCount
    *           the digitalLinksCount to set
    */
   public void setDigitalLinksCount(Integer digitalLinksCount) {
      this.digitalLinksCount = digitalLinksCount;
   }

   /**
    * @return the holdsCount
    */
   public Integer getHoldsCount() {
      return holdsCount;
   }

   /**
    * @param holdsCount
    *           the holdsCount to set
    */
   public void setHoldsCount(Integer holdsCount) {
      this.holdsCount = holdsCount;
   }

   /**
    * @return the textbooksCount
    */
   public Integer getTextbooksCount() {
      return textbooksCount;
   }

   /**
    * @param textbooksCount
    *           the textbooksCount to set
    */
   public void setTextbooksCount(Integer textbooksCount) {
      this.textbooksCount = textbooksCount;
   }

   /**
    * @return the readingPathsCount
    */
   public Integer getReadingPathsCount() {
      return readingPathsCount;
   }

   /**
    * @param readingPathsCount
    *           the readingPathsCount to set
    */
   public void setReadingPathsCount(Integer readingPathsCount) {
      this.readingPathsCount = readingPathsCount;
   }

}
