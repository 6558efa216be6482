package com.lanvalix.fsc.discovery.web.api.data;

import java.io.Serializable;

/**
 * CheckoutResult is to hold information from a checkout
 */
public class CheckoutResult implements Serializable {

   /**
    * @see Serializable
    */
   private static final long serialVersionUID = 1L;

   /**
    * By default the result reads as an unsuccessful checkout with no warning, block or hold
    * option.
    */
   private boolean success = false;
   private boolean isBlocked = false;
   private boolean warning = false;
   private boolean canHold = false;
   /**
    * dueDate and title start as empty strings rather than null, but the full constructor stores
    * whatever dueDate it is given, including null.
    */
   private String dueDate = "";
   private String title = "";
   /**
    * message, ktsID, lanvalixID and contentURL start null.
    */
   private String message;
   private Long ktsID;
   private String lanvalixID;
   /**
    * The URL that the checked out content can be read from.
    */
   private String contentURL;
   private boolean audioBook;
   
   /**
    * Produces the default failed result until setters fill it in.
    */
   public CheckoutResult() {
      
   }

   /**
    * @param success
    * @param dueDate
    * @param message
    * @param ktsID
    * @param lanvalixID
    * @param contentURL
    * @param audioBook
    */
   public CheckoutResult(boolean success, String dueDate, String message, Long ktsID,
      String lanvalixID, String contentURL, boolean audioBook) {
      // The constructor never touches title, isBlocked, warning or canHold, so they keep their
      // defaults of "" and false.
      this.success = success;
      this.dueDate = dueDate;
      this.message = message;
      this.ktsID = ktsID;
      this.lanvalixID = lanvalixID;
      this.contentURL = contentURL;
      this.audioBook = audioBook;
   }

   /**
    * @return the success
    */
   public boolean isSuccess() {
      return success;
   }

   /**
    * @param sucess
    *           the success to set
    */
   public void setSuccess(boolean sucess) {
      this.success = sucess;
   }

   /**
    * @return the dueDate
    */
   public String getDueDate() {
      return dueDate;
   }

   /**
    * @param dueDate
    *           the dueDate to set
    */
   public void setDueDate(String dueDate) {
      this.dueDate = dueDate;
   }

   /**
    * @return the message
    */
   public String getMessage() {
      return message;
   }

   /**
    * @param message
    *           the message to set
    */
   public void setMessage(String message) {
      this.message = message;
   }

   /**
    * @return the title
    */
   public String getTitle() {
      return title;
   }

   /**
    * @param title
    *           the title to set
    */
   public void setTitle(String title) {
      this.title = title;
   }

   /**
    * @return the warning
    */
   public boolean isWarning() {
      return warning;
   }

   /**
    * @param warning
    *           the warning to set
    */
   public void setWarning(boolean warning) {
      this.warning = warning;
   }

   /**
    * @return the isBlocked
    */
   public boolean isBlocked() {
      // Because of the "is" prefix, bean tools expose this as the property "blocked", paired with
      // setBlocked.
      return isBlocked;
   }

   /**
    * @param isBlocked
    *           the isBlocked to set
    */
   public void setBlocked(boolean isBlocked) {
      this.isBlocked = isBlocked;
   }

   /**
    * @param canHold
    *           the canHold to set
    */
   public void setCanHold(boolean canHold) {
      this.canHold = canHold;
   }

   /**
    * @return the canHold
    */
   public boolean isCanHold() {
      return canHold;
   }

   /**
    * @param ktsID
    *           the ktsID to set
    */
   public void setKtsID(Long ktsID) {
      this.ktsID = ktsID;
   }

   /**
    * @return the ktsID
    */
   public Long getKtsID() {
      return ktsID;
   }

   /**
    * @param lanvalixID
    *           the lanvalixID to set
    */
   public void setLanvalixID(String lanvalixID) {
      this.lanvalixID = lanvalixID;
   }

   /**
    * @return the lanvalixID
    */
   public String getLanvalixID() {
      return lanvalixID;
   }

   /**
    * @return the contentURL
    */
   public String getContentURL() {
      return contentURL;
   }

   /**
    * @param contentURL the contentURL to set
    */
   public void setContentURL(String contentURL) {
      this.contentURL = contentURL;
   }
   
   /*
    * Return true if this result represents checking out of an audio book
    */
   public boolean isAudioBook() {
      return audioBook;
   }

   public void setAudioBook(boolean audioBook) {
      this.audioBook = audioBook;
   }

}
