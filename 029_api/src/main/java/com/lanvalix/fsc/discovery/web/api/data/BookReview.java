package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

public class BookReview implements Serializable {

   /**
    * The fields are package-private, so code in the same package can change them without going
    * through the setters.
    */
   int rating;
   String comment;
   String createdOn;
   String submittedByName;
   /**
    * No constructor sets ktsID; it stays null unless setKtsID is called.
    */
   Long ktsID;
   Long bibID;

   /**
    * Leaves rating at 0 and every other field null.
    */
   public BookReview() {

   }

   /**
    * The short form leaves createdOn and submittedByName null.
    */
   public BookReview(int rating, String comment, Long bibID) {
      this.rating = rating;
      this.comment = comment;
      this.bibID = bibID;
   }

   /**
    * Argument order is rating, comment, createdOn, submittedByName, bibID; the three Strings can
    * be swapped without a compile error.
    */
   public BookReview(int rating, String comment, String createdOn, String submittedByName, Long bibID) {
      this.rating = rating;
      this.comment = comment;
      this.createdOn = createdOn;
      this.submittedByName = submittedByName;
      this.bibID = bibID;
   }

   /**
    * @return the rating
    */
   public int getRating() {
      return rating;
   }

   /**
    * @param rating
    *           the rating to set
    */
   public void setRating(int rating) {
      this.rating = rating;
   }

   /**
    * @return the comment
    */
   public String getComment() {
      return comment;
   }

   /**
    * @param comment
    *           the comment to set
    */
   public void setComment(String comment) {
      this.comment = comment;
   }

   /**
    * @return the createdOn
    */
   public String getCreatedOn() {
      return createdOn;
   }

   /**
    * @param createdOn
    *           the createdOn to set
    */
   public void setCreatedOn(String createdOn) {
      this.createdOn = createdOn;
   }

   /**
    * @return the submittedByName
    */
   public String getSubmittedByName() {
      return submittedByName;
   }

   /**
    * @param submittedByName
    *           the submittedByName to set
    */
   public void setSubmittedByName(String submittedByName) {
      this.submittedByName = submittedByName;
   }

   /**
    * @return the ktsID -- possible that some reviews may not have
    */
   public Long getKtsID() {
      return ktsID;
   }

   /**
    * @param ktsID
    *        the ktsID to set
    */
   public void setKtsID(Long ktsID) {
      this.ktsID = ktsID;
   }

   /**
    * @return the bibID
    */
   public Long getBibID() {
      return bibID;
   }

   /**
    * @param bibID
    *        the bibID to set
    */
   public void setBibID(Long bibID) {
      this.bibID = bibID;
   }

}
