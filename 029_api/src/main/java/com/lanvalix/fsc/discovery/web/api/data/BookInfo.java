package com.lanvalix.fsc.discovery.web.api.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.dap.client.enums.ReadingPathBookStatus;

import java.sql.Timestamp;

/**
 * BookInfo class is a simplified way to accumulate the data of a single title.
 */
public class BookInfo {

   /**
    * Fields not passed to a constructor keep their Java defaults: null for objects, false for
    * booleans, 0 for numbers.
    */
   private String coverImage;
   private String author;
   /**
    * shortAuthor and shortTitle are lazily computed caches; setAuthor and setTitle do not clear
    * them, so the short forms can go stale after a change.
    */
   private String shortAuthor;
   private String title;
   private String shortTitle;
   private Integer availability;

   private Integer totalCopies;
   private Integer availableCopies;
   /**
    * Only the first constructor takes unlimitedCopies; the second leaves it false.
    */
   private boolean unlimitedCopies;
   private String titleSortKey;
   private Timestamp latestCheckoutSortKey;

   private Timestamp updateDate;

   /**
    * A null ktsID marks the title as resold content. Constructors and setKtsID keep resoldContent
    * in step with it.
    */
   private Long ktsID;

   private String dueDate;

   private String description;
   /**
    * avgRating, totalApprovedReviews and description are set only by the second constructor; the
    * first leaves them 0 or null.
    */
   private double avgRating;
   private int totalApprovedReviews;
   private String lastOpenedDate;
   private boolean isAccessible;
   /**
    * queuePosition and the two hold dates are set only through setters and are null until then.
    */
   private Integer queuePosition;
   private String holdPlacedDate;
   private String holdExpiresDate;
   
   private Integer order;
   private ReadingPathBookStatus status;
   /**
    * subscription, readingPathOrder, audioBookID, audioBook and isCamTitle are never set by a
    * constructor.
    */
   private boolean subscription;
   private Integer readingPathOrder;
   private boolean canClickToRead;
   private String lanvalixID;
   private Long bibID;
   private boolean resoldContent;
   private Integer materialType;
   private boolean useFlash;
   private String bibTypeImg;
   private String audioBookID;
   /**
    * audioBook follows audioBookID when setAudioBookID is used. Calling setAudioBook directly can
    * make the two disagree.
    */
   private boolean audioBook;
   private boolean isCamTitle;

   /**
    * For the JSON unmarshaller, which fills the fields through the setters.
    */
   public BookInfo() {
   }

   /**
    * Listing-style form: it takes unlimitedCopies but no description, rating or review count.
    */
   public BookInfo(String coverImage, String author, String title, Integer availability, boolean unlimitedCopies, Long ktsID, String titleSortKey,
      Timestamp latestCheckoutSortKey, Timestamp updateDate, String dueDate, Integer availableCopies, Integer totalCopies, String lastOpenedDate,
      boolean isAccessible, Integer order, ReadingPathBookStatus status, Long bibID, String lanvalixID, Integer materialType, boolean useFlash,
      String bibTypeImg) {
      this.coverImage = coverImage;
      this.author = author;
      this.title = title;
      this.availability = availability;
      this.unlimitedCopies = unlimitedCopies;
      this.ktsID = ktsID;
      this.titleSortKey = titleSortKey;
      this.latestCheckoutSortKey = latestCheckoutSortKey;
      this.dueDate = dueDate;
      this.updateDate = updateDate;
      this.availableCopies = availableCopies;
      this.totalCopies = totalCopies;
      this.lastOpenedDate = lastOpenedDate;
      this.isAccessible = isAccessible;
      this.order = order;
      this.status = status;
      // Both constructors start every title as clickable; callers turn this off with
      // setCanClickToRead.
      this.canClickToRead = true;
      this.lanvalixID = lanvalixID;
      this.bibID = bibID;
      // Derived, not passed in: a title with no ktsID is resold content.
      this.resoldContent = ktsID == null;
      this.materialType = materialType;
      this.useFlash = useFlash;
      this.bibTypeImg = bibTypeImg;
   }

   /**
    * Review-style form: it takes description and ratings but no unlimitedCopies, which stays
    * false.
    */
   public BookInfo(String coverImage, String author, String title, Integer availability, Long ktsID, String titleSortKey, Timestamp latestCheckoutSortKey,
                   Timestamp updateDate, String dueDate, String description, double avgRating, int totalApprovedReviews,
                   Integer availableCopies, Integer totalCopies, String lastOpenedDate, boolean isAccessible, Integer order,
                   ReadingPathBookStatus status, Long bibID, String lanvalixID, Integer materialType, boolean useFlash,
                   String bibTypeImg) {
      this.coverImage = coverImage;
      this.author = author;
      this.title = title;
      this.availability = availability;
      this.ktsID = ktsID;
      this.titleSortKey = titleSortKey;
      this.latestCheckoutSortKey = latestCheckoutSortKey;
      this.dueDate = dueDate;
      this.updateDate = updateDate;
      this.description = description;
      this.avgRating = avgRating;
      this.totalApprovedReviews = totalApprovedReviews;
      this.availableCopies = availableCopies;
      this.totalCopies = totalCopies;
      this.lastOpenedDate = lastOpenedDate;
      this.isAccessible = isAccessible;
      this.order = order;
      this.status = status;
      this.canClickToRead = true;
      this.lanvalixID = lanvalixID;
      this.bibID = bibID;
      this.resoldContent = ktsID == null;
      this.materialType = materialType;
      this.useFlash = useFlash;
      this.bibTypeImg = bibTypeImg;
   }

   public Timestamp getLatestCheckoutSortKey() {
      return latestCheckoutSortKey;
   }

   public void setLatestCheckoutSortKey(Timestamp latestCheckoutSortKey) {
      this.latestCheckoutSortKey = latestCheckoutSortKey;
   }

   /**
    * @return the coverImage
    */
   public String getCoverImage() {
      return coverImage;
   }

   /**
    * @param coverImage
    *           the coverImage to set
    */
   public void setCoverImage(String coverImage) {
      this.coverImage = coverImage;
   }

   /**
    * @return the author
    */
   public String getAuthor() {
      return author;
   }

   /**
    * @param author
    *           the author to set
    */
   public void setAuthor(String author) {
      this.author = author;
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
    * @return the (one line) short version of the title
    */
   public String getShortTitle() {
      // A null title produces a null short title, so the cache stays empty and is recomputed on
      // each call, still yielding null.
      if (shortTitle == null) {
         shortTitle = makeShortTitle(title);
      }
      return shortTitle;
   }

   /**
    * @return the (one line) short version of the author
    */
   public String getShortAuthor() {
      if (shortAuthor == null) {
         // Uses the same 40-character limit as the title. It is computed once, so later author
         // changes are not reflected.
         shortAuthor = StringHelper.truncateToWordBoundry(author, 40);
      }
      return shortAuthor;
   }

   /**
    * @param title
    * @return Truncated and cleaned up version of the input string. The</br>
    *         truncation is based on making the string simpler to view in a</br>
    *         single line, and not directly a function of how much space is</br>
    *         available in a view. Views that allow multi-line wrapping might</br>
    *         still choose to use this routine before rendering the string.</br>
    */
   private String makeShortTitle(String title) {
      // A title that StringHelper.isEmpty reports as empty is returned as given.
      String result = title;
      if (!StringHelper.isEmpty(title)) {
         // Only the first colon counts. "Frogs: A Pond Guide" becomes "Frogs", and a title
         // starting with ':' becomes an empty string.
         int colon = title.indexOf(':');
         if (colon != -1) {
            // truncate extra stuff after a colon
            // (the expected case is a subtitle)
            result = title.substring(0, colon);
         }
         // Trimming after the cut removes the space before a colon: "Frogs : Guide" becomes
         // "Frogs".
         result = result.trim();
         int totalLength = result.length();
         // The length is measured after the colon cut and trim, so results of 40 characters or
         // fewer are returned whole.
         int maxLength = 40;
         // The helper receives a limit of 43, so a 41-character result is passed with a limit of
         // 43.
         if (totalLength > maxLength) {
            // too long even if we broke it at a colon
            // take the desired number of characters,
            // but avoiding breaking in the middle of a word,
            // that is, first attempt to end with
            // the last space found in the limited size string
            result = StringHelper.truncateToWordAddingEllipses(result, maxLength + 3); //+3 for ellipses
         }
      }
      return result;
   }

   /**
    * @return the availability
    */
   public Integer getAvailability() {
      return availability;
   }

   /**
    * @param availability
    *           the availability to set
    */
   public void setAvailability(Integer availability) {
      this.availability = availability;
   }

   /**
    * @return the titleSortKey
    */
   public String getTitleSortKey() {
      // There is no setter, so the sort key is fixed at construction.
      return titleSortKey;
   }

   /**
    * @return the ktsID
    */
   public Long getKtsID() {
      return ktsID;
   }

   /**
    * @param ktsID
    *           the ktsID to set
    */
   public void setKtsID(Long ktsID) {
      this.ktsID = ktsID;
      // Keeps resoldContent consistent with ktsID. Passing null marks the title as resold, and a
      // non-null value clears the mark.
      setResoldContent(ktsID == null);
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
    * @return the updateDate
    */
   public Timestamp getUpdateDate() {
      return updateDate;
   }

   /**
    * @param updateDate
    *           the updateDate to set
    */
   public void setUpdateDate(Timestamp updateDate) {
      this.updateDate = updateDate;
   }

   /**
    * @return the description
    */
   public String getDescription() {
      return description;
   }

   /**
    * @param description
    *           the description to set
    */
   public void setDescription(String description) {
      this.description = description;
   }

   /**
    * @return the avgRating
    */
   public double getAvgRating() {
      return avgRating;
   }

   /**
    * @param avgRating
    *           the avgRating to set
    */
   public void setAvgRating(double avgRating) {
      this.avgRating = avgRating;
   }

   /**
    * @return the totalApprovedReviews
    */
   public int getTotalApprovedReviews() {
      return totalApprovedReviews;
   }

   /**
    * @param totalApprovedReviews
    *           the totalApprovedReviews to set
    */
   public void setTotalApprovedReviews(int totalApprovedReviews) {
      this.totalApprovedReviews = totalApprovedReviews;
   }

   /**
    * @return the unlimitedCopies
    */
   public boolean isUnlimitedCopies() {
      return unlimitedCopies;
   }

   /**
    * @param unlimitedCopies
    *           the unlimitedCopies to set
    */
   public void setUnlimitedCopies(boolean unlimitedCopies) {
      this.unlimitedCopies = unlimitedCopies;
   }

   /**
    * @return the totalCopies
    */
   public Integer getTotalCopies() {
      return totalCopies;
   }

   /**
    * @param totalCopies
    *           the totalCopies to set
    */
   public void setTotalCopies(Integer totalCopies) {
      this.totalCopies = totalCopies;
   }

   /**
    * @return the availableCopies
    */
   public Integer getAvailableCopies() {
      return availableCopies;
   }

   /**
    * @param availableCopies
    *           the availableCopies to set
    */
   public void setAvailableCopies(Integer availableCopies) {
      this.availableCopies = availableCopies;
   }

   /**
    * @return the lastOpenedDate
    */
   public String getLastOpenedDate() {
      return lastOpenedDate;
   }

   /**
    * @param lastOpenedDate
    *           the lastOpenedDate to set
    */
   public void setLastOpenedDate(String lastOpenedDate) {
      this.lastOpenedDate = lastOpenedDate;
   }

   /**
    * @return the isAccessible
    */
   public boolean isAccessible() {
      return isAccessible;
   }

   /**
    * @param isAccessible
    *           the isAccessible to set
    */
   public void setAccessible(boolean isAccessible) {
      this.isAccessible = isAccessible;
   }

   /**
    * @return the queuePosition
    */
   public Integer getQueuePosition() {
      return queuePosition;
   }

   /**
    * @param queuePosition
    *           the queuePosition to set
    */
   public void setQueuePosition(Integer queuePosition) {
      this.queuePosition = queuePosition;
   }

   /**
    * @return the holdPlacedDate
    */
   public String getHoldPlacedDate() {
      return holdPlacedDate;
   }

   /**
    * @param holdPlacedDate
    *           the holdPlacedDate to set
    */
   public void setHoldPlacedDate(String holdPlacedDate) {
      this.holdPlacedDate = holdPlacedDate;
   }

   /**
    * @return the holdExpiresDate
    */
   public String getHoldExpiresDate() {
      return holdExpiresDate;
   }

   /**
    * @param holdExpiresDate
    *           the holdExpiresDate to set
    */
   public void setHoldExpiresDate(String holdExpiresDate) {
      this.holdExpiresDate = holdExpiresDate;
   }

   /**
    * @return the order
    */
   public Integer getOrder() {
      return order;
   }

   /**
    * @param order
    *           the order to set
    */
   public void setOrder(Integer order) {
      this.order = order;
   }

   /**
    * @return the status
    */
   public ReadingPathBookStatus getStatus() {
      return status;
   }

   /**
    * @param status
    *           the status to set
    */
   public void setStatus(ReadingPathBookStatus status) {
      this.status = status;
   }

   /**
    * @return the subscription
    */
   public boolean isSubscription() {
      return subscription;
   }

   /**
    * @param subscription
    *           the subscription to set
    */
   public void setSubscription(boolean subscription) {
      this.subscription = subscription;
   }

   /**
    * @return the readingPathOrder
    */
   public Integer getReadingPathOrder() {
      return readingPathOrder;
   }

   /**
    * @param readingPathOrder
    *           the readingPathOrder to set
    */
   public void setReadingPathOrder(Integer readingPathOrder) {
      this.readingPathOrder = readingPathOrder;
   }

   /**
    * @return the canClickToRead
    */
   public boolean isCanClickToRead() {
      return canClickToRead;
   }

   /**
    * @param canClickToRead
    *           the canClickToRead to set
    */
   public void setCanClickToRead(boolean canClickToRead) {
      this.canClickToRead = canClickToRead;
   }

   /**
    * @return the lanvalixID 
    */
   public String getLanvalixID() {
      return lanvalixID;
   }

   /**
    * @param lanvalixID the lanvalixID to set
    */
   public void setLanvalixID(String lanvalixID) {
      this.lanvalixID = lanvalixID;
   }

   /**
    * @return the bibID
    */
   public Long getBibID() {
      return bibID;
   }

   /**
    * @param bibID the bibID to set
    */
   public void setBibID(Long bibID) {
      this.bibID = bibID;
   }

   /**
    * @param isResoldContent the isResoldContent to set
    */
   public void setResoldContent(boolean isResoldContent) {
      // Writing this directly can leave it contradicting ktsID until setKtsID is called again.
      this.resoldContent = isResoldContent;
   }

   public boolean isResoldContent() {
      return resoldContent;
   }

   /**
    * @return the materialType 
    */
   public Integer getMaterialType() {
      return materialType;
   }

   /**
    * @param materialType the materialType to set
    */
   public void setMaterialType(Integer materialType) {
      this.materialType = materialType;
   }

   /**
    * @return the useFlash 
    */
   public boolean isUseFlash() {
      return useFlash;
   }

   /**
    * @param useFlash true if flash should be used to view issues of this bibliographic
    */
   public void setUseFlash(boolean useFlash) {
      this.useFlash = useFlash;
   }

   /**
    * @return the bibTypeImg
    */
   public String getBibTypeImg() {
      return bibTypeImg;
   }

   /**
    * @param bibTypeImg the bibTypeImg to set
    */
   public void setBibTypeImg(String bibTypeImg) {
      this.bibTypeImg = bibTypeImg;
   }

   /**
    * @return the audioBookID
    */
   public String getAudioBookID() {
      return audioBookID;
   }

   /**
    * @param audioBookID the audioBookID for this bibliographic; also marks it as an audio book when not null
    */
   public void setAudioBookID(String audioBookID) {
      this.audioBookID = audioBookID;
      // A null ID also clears the audio book flag, so this setter alone decides audioBook.
      this.setAudioBook(audioBookID != null);
   }

   /**
    * @return the isAudioBook
    */
   public boolean isAudioBook() {
      return audioBook;
   }

   /**
    * @param isAudioBook the isAudioBook to set
    */
   public void setAudioBook(boolean isAudioBook) {
      this.audioBook = isAudioBook;
   }

   /**
    * @return isCamTile true if the bibID represents a CAMTitle
    */
   public boolean isCamTitle() {
      return isCamTitle;
   }

   /**
    * @param isCamTitle true if the bibID is a CAMTitle bibID
    */
   public void setCamTitle(boolean isCamTitle) {
      this.isCamTitle = isCamTitle;
   }
}
