/*
 * Declares an abstract, serializable value-object type in which every member is an abstract
 * method, so a concrete subclass must supply all storage and behavior, and this class holds no
 * state of its own. Three methods tie it to other types: initialize and merge each take a
 * ConfigSite, and copyThisVO returns another instance of this abstract type. The rest are get/is
 * accessors, nearly all paired with setters, over Long IDs, int codes, primitive booleans,
 * Strings, Timestamps, Integer day counts and one BibTypeList. The shown code fixes no call order
 * and no checks between settings, so any such rules live in subclasses or callers.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;
import com.lanvalix.fsc.destiny.util.marc.BibTypeList;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Being abstract and declaring no constructor, it gets the implicit no-arg constructor and can't
 * be instantiated directly; a non-abstract subclass must implement every method below plus
 * whatever EntityVO declares. It implements Serializable without declaring serialVersionUID, so
 * Java computes one from this class's structure, including its non-private method signatures;
 * adding, removing or renaming a method here changes that computed value, and streams written
 * before the change then fail to deserialize.
 */
public abstract class ConfigSiteVO
  implements EntityVO, Serializable
{
  /**
   * Takes a ConfigSite and returns nothing, so any effect shows up as changed state in this object
   * or in the argument. The declaration fixes neither the direction of that change nor how a null
   * argument is handled; each subclass decides both.
   */
  public abstract void initialize(ConfigSite configSite);
  
  /**
   * Has exactly the same signature as initialize, so the two differ only in subclass behavior.
   * Read the implementing class to learn which settings each one touches and whether calling one
   * after the other is needed.
   */
  public abstract void merge(ConfigSite configSite);
  
  /**
   * Returns the abstract type, so a caller that needs a member only a subclass declares must cast
   * the result. Whether the copy shares mutable values such as the Timestamps or the BibTypeList
   * with this object is decided by the implementation.
   */
  public abstract ConfigSiteVO copyThisVO();
  
  /**
   * The ID is a Long rather than a long, so it can be null. Assigning the result to a long unboxes
   * it and throws NullPointerException when it is null.
   */
  public abstract Long getSiteID();
  
  public abstract void setSiteID(Long siteID);
  
  public abstract String getSiteName();
  
  /**
   * Flags here are primitive booleans, so each is always true or false and a setter can't record
   * an unknown state. Passing a null Boolean to one of these setters throws NullPointerException
   * during unboxing.
   */
  public abstract boolean isUploadStats();
  
  public abstract void setUploadStats(boolean uploadStats);
  
  public abstract boolean isFreeEbooksOfferDisabled();
  
  public abstract void setFreeEbooksOfferDisabled(boolean freeEbooksOfferDisabled);
  
  public abstract boolean isAllowWebPathExpressThemes();
  
  public abstract void setAllowWebPathExpressThemes(boolean allowWebPathExpressThemes);
  
  /**
   * Like many settings below, this is a plain int code whose meaning this class does not define.
   * Being primitive, it can't be null, and an int field left unassigned reads as 0, so 0 must be
   * handled as a real value.
   */
  public abstract int getLoanPeriodBasedOn();
  
  public abstract void setLoanPeriodBasedOn(int loanPeriodBasedOn);
  
  public abstract String getSiteStateIdentifier();
  
  public abstract void setSiteStateIdentifier(String siteStateIdentifier);
  
  /**
   * Setters are not always declared next to their getters; this one follows the state-identifier
   * pair. The order of abstract declarations has no effect on behavior, so keep each pair matched
   * by name when adding settings.
   */
  public abstract void setSiteName(String siteName);
  
  /**
   * The String accessors declare no length, format or null rules. Null and the empty string are
   * distinct values that a subclass or caller may treat differently.
   */
  public abstract String getHoldNoticeMessage();
  
  public abstract void setHoldNoticeMessage(String holdNoticeMessage);
  
  public abstract String getHoldNoticeSalutation();
  
  public abstract void setHoldNoticeSalutation(String holdNoticeSalutation);
  
  public abstract boolean isHoldNoticeShowPatronHomeroom();
  
  public abstract void setHoldNoticeShowPatronHomeroom(boolean holdNoticeShowPatronHomeroom);
  
  public abstract String getAddressLine1();
  
  public abstract void setAddressLine1(String addressLine1);
  
  public abstract String getAddressLine2();
  
  /**
   * The default language is an int code kept apart from the allow-French and allow-Spanish flags.
   * Nothing here ties them together, so a caller can set a default code while both flags are
   * false; any such check must happen elsewhere.
   */
  public abstract int getDefaultLanguage();
  
  public abstract void setDefaultLanguage(int defaultLanguage);
  
  public abstract boolean isAllowFrench();
  
  public abstract void setAllowFrench(boolean allowFrench);
  
  public abstract boolean isAllowSpanish();
  
  public abstract boolean isDetailPublicationInfoAlwaysShow();
  
  public abstract boolean isAlertDuplicateTextbookCheckout();
  
  public abstract boolean isAlertDuplicateAssetCheckout();
  
  public abstract boolean isAllowDistrictRenews();
  
  public abstract void setAllowDistrictRenews(boolean allowDistrictRenews);
  
  public abstract int getLibraryLoanPeriodType();
  
  public abstract void setLibraryLoanPeriodType(int libraryLoanPeriodType);
  
  public abstract int getVisualSearchDisplay();
  
  public abstract void setVisualSearchDisplay(int visualSearchDisplay);
  
  public abstract boolean isStoreBasicSearchTermData();
  
  public abstract void setStoreBasicSearchTermData(boolean storeBasicSearchTermData);
  
  /**
   * The length is an int kept separately from the store-search-term flag, so it holds whatever
   * value was last set even while the flag is false. The type itself also accepts 0 and negative
   * numbers.
   */
  public abstract int getStoreBasicSearchTermLength();
  
  public abstract void setStoreBasicSearchTermLength(int storeBasicSearchTermLength);
  
  public abstract boolean isAllowUserCreateLogin();
  
  public abstract void setAllowUserCreateLogin(boolean allowUserCreateLogin);
  
  public abstract boolean isAllowOtherSitesToAssignMyLicenses();
  
  public abstract void setAllowOtherSitesToAssignMyLicenses(boolean allowOtherSitesToAssignMyLicenses);
  
  public abstract void setAlertDuplicateTextbookCheckout(boolean alertDuplicateTextbookCheckout);
  
  public abstract void setAlertDuplicateAssetCheckout(boolean alertDuplicateAssetCheckout);
  
  /**
   * Each detail section has an int order and a boolean always-show flag, each set on its own. The
   * type allows duplicate and negative orders, so a consumer sorting sections by order must decide
   * how to break ties, for example when awards and explore are both set to 1.
   */
  public abstract int getDetailAwardsOrder();
  
  public abstract void setDetailAwardsOrder(int detailAwardsOrder);
  
  public abstract boolean isDetailAwardsAlwaysShow();
  
  public abstract void setDetailAwardsAlwaysShow(boolean detailAwardsAlwaysShow);
  
  public abstract void setDetailPublicationInfoAlwaysShow(boolean detailPublicationInfoAlwaysShow);
  
  public abstract void setAllowSpanish(boolean allowSpanish);
  
  public abstract int getDetailExploreOrder();
  
  public abstract boolean isDetailExploreAlwaysShow();
  
  public abstract int getDetailQuizInfoOrder();
  
  public abstract boolean isDetailQuizInfoAlwaysShow();
  
  public abstract void setDetailQuizInfoAlwaysShow(boolean detailQuizInfoAlwaysShow);
  
  public abstract int getDetailPublicationInfoOrder();
  
  public abstract void setDetailPublicationInfoOrder(int detailPublicationInfoOrder);
  
  public abstract int getDetailAdditionalInfoOrder();
  
  public abstract void setDetailAdditionalInfoOrder(int detailAdditionalInfoOrder);
  
  public abstract void setDetailAdditionalInfoAlwaysShow(boolean detailAdditionalInfoAlwaysShow);
  
  public abstract boolean isDetailAdditionalInfoAlwaysShow();
  
  public abstract void setDetailQuizInfoOrder(int detailQuizInfoOrder);
  
  public abstract void setDetailExploreAlwaysShow(boolean detailExploreAlwaysShow);
  
  public abstract void setDetailExploreOrder(int detailExploreOrder);
  
  public abstract boolean isCustomSoundAllIsWell();
  
  public abstract boolean isCustomSoundAttentionNeeded();
  
  public abstract void setCustomSoundAttentionNeeded(boolean customSoundAttentionNeeded);
  
  public abstract boolean isCustomSoundFineOverdue();
  
  public abstract void setCustomSoundFineOverdue(boolean customSoundFineOverdue);
  
  public abstract boolean isCustomSoundHoldReserveReady();
  
  public abstract void setCustomSoundHoldReserveReady(boolean customSoundHoldReserveReady);
  
  public abstract void setCustomerNumber(String customerNumber);
  
  public abstract void setCustomSoundAllIsWell(boolean customSoundAllIsWell);
  
  public abstract int getDefaultSearchSortOrder();
  
  public abstract void setDefaultSearchSortOrder(int defaultSearchSortOrder);
  
  /**
   * The three textbook-circ-view flags are independent booleans, so any combination, including all
   * three false or all three true, can be stored.
   */
  public abstract boolean isTextbookCircViewToPatron();
  
  public abstract void setTextbookCircViewToPatron(boolean textbookCircViewToPatron);
  
  public abstract boolean isTextbookCircViewToClass();
  
  public abstract void setTextbookCircViewToClass(boolean textbookCircViewToClass);
  
  public abstract boolean isTextbookCircViewToTeacher();
  
  public abstract void setTextbookCircViewToTeacher(boolean textbookCircViewToTeacher);
  
  public abstract void setAddressLine2(String addressLine2);
  
  public abstract String getCity();
  
  public abstract void setCity(String city);
  
  public abstract void setDefaultQuestTheme(String defaultQuestTheme);
  
  public abstract String getDefaultQuestTheme();
  
  public abstract String getState();
  
  public abstract void setState(String state);
  
  public abstract String getZip();
  
  public abstract void setZip(String zip);
  
  public abstract String getSiteShortName();
  
  public abstract void setSiteShortName(String siteShortName);
  
  public abstract String getUserField1Prompt();
  
  public abstract void setUserField1Prompt(String userField1Prompt);
  
  public abstract String getUserField2Prompt();
  
  public abstract void setUserField2Prompt(String userField2Prompt);
  
  public abstract String getUserField3Prompt();
  
  public abstract void setUserField3Prompt(String userField3Prompt);
  
  public abstract String getUserField4Prompt();
  
  public abstract void setUserField4Prompt(String userField4Prompt);
  
  public abstract String getEBookGuestPassword();
  
  public abstract void setEBookGuestPassword(String eBookGuestPassword);
  
  public abstract boolean isDefaultUserDefinedLabel();
  
  public abstract void setDefaultUserDefinedLabel(boolean defaultUserDefinedLabel);
  
  public abstract String getUserField5Prompt();
  
  public abstract void setUserField5Prompt(String userField5Prompt);
  
  /**
   * Days open is a single String rather than a collection. This class neither parses nor validates
   * it, so its encoding is whatever the writer and the reader agree on.
   */
  public abstract String getDefaultDaysOpen();
  
  public abstract void setDefaultDaysOpen(String defaultDaysOpen);
  
  /**
   * java.sql.Timestamp is mutable and keeps nanoseconds beyond java.util.Date's milliseconds. Its
   * equals(Object) returns false for a plain Date, so compare Timestamp with Timestamp.
   */
  public abstract Timestamp getDefaultOpeningTime();
  
  public abstract void setDefaultOpeningTime(Timestamp defaultOpeningTime);
  
  /**
   * Opening and closing times are set separately, so nothing here keeps the closing time after the
   * opening time. A caller comparing them should use Timestamp.compareTo, which includes the
   * nanosecond part.
   */
  public abstract Timestamp getDefaultClosingTime();
  
  public abstract void setDefaultClosingTime(Timestamp defaultClosingTime);
  
  public abstract int getDisplayPatronPictures();
  
  public abstract void setDisplayPatronPictures(int displayPatronPictures);
  
  public abstract boolean isDeleteExpiredHolds();
  
  public abstract void setDeleteExpiredHolds(boolean deleteExpiredHolds);
  
  /**
   * The day count is stored independently of the delete-expired-holds flag, so it keeps its value
   * while the flag is false, and the type accepts 0 or negatives.
   */
  public abstract int getDeleteExpiredHoldsDays();
  
  public abstract void setDeleteExpiredHoldsDays(int deleteExpiredHoldsDays);
  
  public abstract int getDefaultILLdeliveryMethod();
  
  public abstract void setDefaultILLdeliveryMethod(int defaultILLdeliveryMethod);
  
  /**
   * This sort key and the site-short-name sort key, along with the five user-field prompt sort
   * keys below, have getters but no setters in this class. That makes seven read-only accessors,
   * so code holding only this type can read them but never assign them.
   */
  public abstract String getSiteSortKey();
  
  public abstract String getSiteShortNameSortKey();
  
  /**
   * The default and type IDs from here on are Long, so null is legal and distinct from 0L. Compare
   * them with equals, not ==: Long.valueOf caches only -128 to 127, so two boxed 128 values can be
   * different objects and == then returns false.
   */
  public abstract Long getDefaultPatronTypeID();
  
  public abstract void setDefaultPatronTypeID(Long defaultPatronTypeID);
  
  public abstract Long getDefaultSIFStudentPatronTypeID();
  
  public abstract void setDefaultSIFStudentPatronTypeID(Long defaultSIFStudentPatronTypeID);
  
  public abstract Long getDefaultSIFStaffPatronTypeID();
  
  public abstract void setDefaultSIFStaffPatronTypeID(Long defaultSIFStaffPatronTypeID);
  
  public abstract Long getDefaultRoleID();
  
  public abstract void setDefaultRoleID(Long defaultRoleID);
  
  public abstract Long getDefaultCircTypeID();
  
  public abstract void setDefaultCircTypeID(Long defaultCircTypeID);
  
  public abstract Long getSiteTypeID();
  
  public abstract void setSiteTypeID(Long siteTypeID);
  
  public abstract Long getAlternateSiteTypeID();
  
  public abstract void setAlternateSiteTypeID(Long alternateSiteTypeID);
  
  public abstract boolean isAutoCalculateFines();
  
  public abstract void setAutoCalculateFines(boolean autoCalculateFines);
  
  /**
   * The waive-note and refund-note requirements are split across library, textbook and asset,
   * making six independent booleans in total. Setting one category does not affect the others.
   */
  public abstract boolean isRequireWaiveLibraryFineNote();
  
  public abstract void setRequireWaiveLibraryFineNote(boolean requireWaiveLibraryFineNote);
  
  public abstract boolean isRequireWaiveTextbookFineNote();
  
  public abstract void setRequireWaiveTextbookFineNote(boolean requireWaiveTextbookFineNote);
  
  public abstract boolean isRequireWaiveAssetFineNote();
  
  public abstract void setRequireWaiveAssetFineNote(boolean requireWaiveAssetFineNote);
  
  public abstract boolean isRequireRefundLibraryFineNote();
  
  public abstract boolean isRequireRefundTextbookFineNote();
  
  public abstract boolean isRequireRefundAssetFineNote();
  
  public abstract void setRequireRefundLibraryFineNote(boolean requireRefundLibraryFineNote);
  
  public abstract void setRequireRefundTextbookFineNote(boolean requireRefundTextbookFineNote);
  
  public abstract void setRequireRefundAssetFineNote(boolean requireRefundAssetFineNote);
  
  /**
   * Each of the five user fields has a prompt String and a show flag that are set separately. A
   * prompt may therefore be stored while its field is hidden, or a field shown with a null prompt.
   */
  public abstract boolean isShowUserField1();
  
  public abstract void setShowUserField1(boolean showUserField1);
  
  public abstract boolean isShowUserField2();
  
  public abstract void setShowUserField2(boolean showUserField2);
  
  public abstract boolean isShowUserField3();
  
  public abstract void setShowUserField3(boolean showUserField3);
  
  public abstract boolean isShowUserField4();
  
  public abstract void setShowUserField4(boolean showUserField4);
  
  public abstract boolean isShowUserField5();
  
  public abstract void setShowUserField5(boolean showUserField5);
  
  /**
   * This is one of four allow-district flags, alongside renews, asset circs and textbook circs,
   * declared in scattered places. Each is a separate boolean with no link to the others in this
   * type.
   */
  public abstract boolean isAllowDistrictCircs();
  
  public abstract void setAllowDistrictCircs(boolean allowDistrictCircs);
  
  public abstract boolean isAllowDistrictAssetCircs();
  
  public abstract void setAllowDistrictAssetCircs(boolean allowDistrictAssetCircs);
  
  public abstract boolean isUseAcceleratedReader();
  
  public abstract void setUseAcceleratedReader(boolean useAcceleratedReader);
  
  public abstract boolean isCleanupTitleOnCopyDelete();
  
  public abstract void setCleanupTitleOnCopyDelete(boolean cleanupTitleOnCopyDelete);
  
  public abstract boolean isUseReadingCounts();
  
  public abstract void setUseReadingCounts(boolean useReadingCounts);
  
  public abstract int getReserveLeadTime();
  
  public abstract void setReserveLeadTime(int reserveLeadTime);
  
  public abstract String getUserField1PromptSortKey();
  
  public abstract String getUserField2PromptSortKey();
  
  public abstract String getUserField3PromptSortKey();
  
  public abstract String getUserField4PromptSortKey();
  
  public abstract String getUserField5PromptSortKey();
  
  public abstract Long getZoneID();
  
  public abstract void setZoneID(Long zoneID);
  
  /**
   * Use-Lexile and allow-Lexile, like the two Fountas and Pinnell accessors, are distinct abstract
   * methods. Nothing here makes one depend on the other, so both can be set to any combination.
   */
  public abstract boolean isUseLexile();
  
  public abstract void setUseLexile(boolean useLexile);
  
  public abstract boolean isUseFountasAndPinnell();
  
  public abstract void setUseFountasAndPinnell(boolean useFountasAndPinnell);
  
  public abstract boolean isEnableSearchSuggestionsInQuest();
  
  public abstract void setEnableSearchSuggestionsInQuest(boolean enableSearchSuggestionsInQuest);
  
  /**
   * Symbology settings come in five groups (textbook, patron, library, asset, location), each with
   * an int code, an int prefix size, a String prefix and an int total length, declared in
   * scattered order. No method here checks that a prefix's length matches its prefix size or fits
   * within the total length.
   */
  public abstract int getTextbookSymbologyCode();
  
  public abstract void setTextbookSymbologyCode(int textbookSymbologyCode);
  
  public abstract int getTextbookSymbologyPrefixSize();
  
  public abstract void setTextbookSymbologyPrefixSize(int textbookSymbologyPrefixSize);
  
  /**
   * The maximum is a primitive int, so it can't be absent; 0 and negative values are accepted by
   * the type, and any meaning given to them is the consumer's.
   */
  public abstract int getTextbookMaxCheckouts();
  
  public abstract void setTextbookMaxCheckouts(int textbookMaxCheckouts);
  
  public abstract boolean isTextbookBlockOnFinesOrOverdues();
  
  public abstract void setTextbookBlockOnFinesOrOverdues(boolean textbookBlockOnFinesOrOverdues);
  
  public abstract boolean isTextbookAutoDemoteCopyCondition();
  
  public abstract void setTextbookAutoDemoteCopyCondition(boolean textbookAutoDemoteCopyCondition);
  
  /**
   * The four condition counts (new, good, fair, poor) are independent ints. Nothing here orders or
   * bounds them relative to one another, so a consumer that needs a particular order must check it
   * itself.
   */
  public abstract int getTextbookCircsForNew();
  
  public abstract void setTextbookCircsForNew(int textbookCircsForNew);
  
  public abstract int getTextbookCircsForGood();
  
  public abstract void setTextbookCircsForGood(int textbookCircsForGood);
  
  public abstract int getTextbookCircsForFair();
  
  public abstract void setTextbookCircsForFair(int textbookCircsForFair);
  
  public abstract int getTextbookCircsForPoor();
  
  public abstract void setTextbookCircsForPoor(int textbookCircsForPoor);
  
  public abstract Long getDefaultSystemDateID();
  
  public abstract void setDefaultSystemDateID(Long defaultSystemDateID);
  
  public abstract int getPatronSymbologyCode();
  
  public abstract void setPatronSymbologyCode(int patronSymbologyCode);
  
  public abstract int getPatronSymbologyPrefixSize();
  
  public abstract void setPatronSymbologyPrefixSize(int patronSymbologyPrefixSize);
  
  public abstract int getLibrarySymbologyCode();
  
  public abstract void setLibrarySymbologyCode(int librarySymbologyCode);
  
  public abstract int getLibrarySymbologyPrefixSize();
  
  public abstract void setLibrarySymbologyPrefixSize(int librarySymbologyPrefixSize);
  
  public abstract String getLibrarySymbologyPrefix();
  
  public abstract void setLibrarySymbologyPrefix(String librarySymbologyPrefix);
  
  public abstract int getLibrarySymbologyTotalLength();
  
  public abstract void setLibrarySymbologyTotalLength(int librarySymbologyTotalLength);
  
  public abstract int getDisplayReviewNameOption();
  
  public abstract void setDisplayReviewNameOption(int displayReviewNameOption);
  
  /**
   * The library, media, textbook and asset site flags are four separate booleans. This type allows
   * all four to be true or all four false at once.
   */
  public abstract boolean isLibrarySite();
  
  public abstract void setLibrarySite(boolean librarySite);
  
  public abstract boolean isMediaSite();
  
  public abstract void setMediaSite(boolean mediaSite);
  
  public abstract boolean isTextbookSite();
  
  public abstract void setTextbookSite(boolean textbookSite);
  
  public abstract int getAssetSymbologyCode();
  
  public abstract void setAssetSymbologyCode(int assetSymbologyCode);
  
  public abstract int getAssetSymbologyPrefixSize();
  
  public abstract void setAssetSymbologyPrefixSize(int assetSymbologyPrefixSize);
  
  public abstract String getAssetSymbologyPrefix();
  
  public abstract void setAssetSymbologyPrefix(String assetSymbologyPrefix);
  
  public abstract int getAssetSymbologyTotalLength();
  
  public abstract void setAssetSymbologyTotalLength(int assetSymbologyTotalLength);
  
  public abstract int getLocationSymbologyCode();
  
  public abstract boolean isAssetSite();
  
  public abstract void setLocationSymbologyCode(int locationSymbologyCode);
  
  public abstract int getLocationSymbologyPrefixSize();
  
  public abstract void setLocationSymbologyPrefixSize(int locationSymbologyPrefixSize);
  
  public abstract String getLocationSymbologyPrefix();
  
  public abstract void setLocationSymbologyPrefix(String locationSymbologyPrefix);
  
  public abstract int getLocationSymbologyTotalLength();
  
  public abstract void setLocationSymbologyTotalLength(int locationSymbologyTotalLength);
  
  public abstract void setAssetSite(boolean assetSite);
  
  public abstract int getTextbookSymbologyTotalLength();
  
  public abstract void setTextbookSymbologyTotalLength(int textbookSymbologyTotalLength);
  
  public abstract String getTextbookSymbologyPrefix();
  
  public abstract void setTextbookSymbologyPrefix(String textbookSymbologyPrefix);
  
  public abstract int getPatronSymbologyTotalLength();
  
  public abstract void setPatronSymbologyTotalLength(int patronSymbologyTotalLength);
  
  public abstract String getPatronSymbologyPrefix();
  
  public abstract void setPatronSymbologyPrefix(String patronSymbologyPrefix);
  
  /**
   * The receipt format is an int code, and the header, the note and the three show flags are
   * stored independently of it.
   */
  public abstract int getReceiptFormat();
  
  public abstract void setReceiptFormat(int receiptFormat);
  
  public abstract String getReceiptHeader();
  
  public abstract void setReceiptHeader(String receiptHeader);
  
  public abstract String getReceiptNote();
  
  public abstract void setReceiptNote(String receiptNote);
  
  public abstract boolean isReceiptShowPatronNameBarcode();
  
  public abstract void setReceiptShowPatronNameBarcode(boolean receiptShowPatronNameBarcode);
  
  public abstract boolean isReceiptShowTitle();
  
  public abstract void setReceiptShowTitle(boolean receiptShowTitle);
  
  public abstract boolean isReceiptShowPatronHomeroom();
  
  public abstract void setReceiptShowPatronHomeroom(boolean receiptShowPatronHomeroom);
  
  public abstract boolean isSkipLeadingArticlesInSearchTerms();
  
  public abstract void setSkipLeadingArticlesInSearchTerms(boolean skipLeadingArticlesInSearchTerms);
  
  public abstract int getInventoryDifferencesInDewey();
  
  public abstract void setInventoryDifferencesInDewey(int inventoryDifferencesInDewey);
  
  public abstract int getInventoryCheckShelfOrder();
  
  public abstract void setInventoryCheckShelfOrder(int inventoryCheckShelfOrder);
  
  /**
   * The holds and COOMUF reply names and addresses are plain Strings with no format check in this
   * type. An address that is not well formed is stored unchanged.
   */
  public abstract String getEmailHoldsReplyName();
  
  public abstract void setEmailHoldsReplyName(String emailHoldsReplyName);
  
  public abstract String getEmailHoldsReplyAddress();
  
  public abstract void setEmailHoldsReplyAddress(String emailHoldsReplyAddress);
  
  public abstract String getEmailHoldsUnavailableMessage();
  
  public abstract void setEmailHoldsUnavailableMessage(String emailHoldsUnavailableMessage);
  
  public abstract String getEmailCOOMUFReplyName();
  
  public abstract void setEmailCOOMUFReplyName(String emailCOOMUFReplyName);
  
  public abstract String getEmailCOOMUFReplyAddress();
  
  public abstract void setEmailCOOMUFReplyAddress(String emailCOOMUFReplyAddress);
  
  public abstract String getCustomerNumber();
  
  public abstract boolean isAllowOneSearch();
  
  public abstract void setAllowOneSearch(boolean allowOneSearch);
  
  public abstract boolean isAllowRPSSearch();
  
  public abstract void setAllowRPSSearch(boolean allowRPSSearch);
  
  public abstract boolean isAllowStateStandardSearch();
  
  public abstract void setAllowStateStandardSearch(boolean allowStateStandardSearch);
  
  public abstract boolean isAllowWebpathExpressSearch();
  
  public abstract void setAllowWebpathExpressSearch(boolean allowWebpathExpressSearch);
  
  /**
   * The days value is kept independently of the enable flag, so it persists while the flag is
   * false and accepts any int.
   */
  public abstract boolean isOverdueToLostEnable();
  
  public abstract void setOverdueToLostEnable(boolean overdueToLostEnable);
  
  public abstract int getOverdueToLostDays();
  
  public abstract void setOverdueToLostDays(int overdueToLostDays);
  
  public abstract boolean isAllowDistrictTextbookCircs();
  
  public abstract void setAllowDistrictTextbookCircs(boolean allowDistrictTextbookCircs);
  
  public abstract boolean isAllowAREnterprise();
  
  public abstract void setAllowAREnterprise(boolean allowAREnterprise);
  
  public abstract boolean isAllowRCEnterprise();
  
  public abstract void setAllowRCEnterprise(boolean allowRCEnterprise);
  
  public abstract boolean isAllowTitlePeek();
  
  public abstract void setAllowTitlePeek(boolean allowTitlePeek);
  
  public abstract boolean isDisplayTitlePeekInCheckoutInCheckout();
  
  public abstract void setDisplayTitlePeekInCheckoutInCheckout(boolean displayTitlePeekInCheckoutInCheckout);
  
  public abstract boolean isDisplayTitlePeekInCheckoutInItemsOut();
  
  public abstract void setDisplayTitlePeekInCheckoutInItemsOut(boolean displayTitlePeekInCheckoutInItemsOut);
  
  public abstract boolean isDisplayTitlePeekInCheckin();
  
  public abstract void setDisplayTitlePeekInCheckin(boolean displayTitlePeekInCheckin);
  
  public abstract boolean isPreferredLanvalixClassicTextbookPrefix();
  
  public abstract void setPreferredLanvalixClassicTextbookPrefix(boolean preferredLanvalixClassicTextbookPrefix);
  
  public abstract boolean isShowTopTen();
  
  public abstract void setShowTopTen(boolean showTopTen);
  
  public abstract boolean isIncludeTopTenInLibrary();
  
  public abstract void setIncludeTopTenInLibrary(boolean includeTopTenInLibrary);
  
  public abstract boolean isIncludeNewArrivalsInQuest();
  
  public abstract void setIncludeNewArrivalsInQuest(boolean includeNewArrivalsInQuest);
  
  public abstract String getLogoFileName();
  
  public abstract void setLogoFileName(String logoFileName);
  
  public abstract Long getPrincipalPatronID();
  
  public abstract void setPrincipalPatronID(Long principalPatronID);
  
  public abstract boolean isDefaultBasicSearchToShowMore();
  
  public abstract void setDefaultBasicSearchToShowMore(boolean defaultBasicSearchToShowMore);
  
  public abstract boolean isAllowReadingLevelAndInterestLevelSearches();
  
  public abstract void setAllowReadingLevelAndInterestLevelSearches(boolean allowReadingLevelAndInterestLevelSearches);
  
  /**
   * This picture setting is an int code distinct from the one returned by
   * getDisplayPatronPictures. Changing one does not change the other.
   */
  public abstract int getDisplayMyQuestPatronPictures();
  
  public abstract void setDisplayMyQuestPatronPictures(int displayMyQuestPatronPictures);
  
  /**
   * Unlike most counts here, the three refund-day settings are Integer, so null is possible and
   * distinct from 0. For example, int days = vo.getRefundDaysLibrary() throws NullPointerException
   * when the stored value is null, so check for null first.
   */
  public abstract Integer getRefundDaysLibrary();
  
  public abstract void setRefundDaysLibrary(Integer refundDaysLibrary);
  
  public abstract Integer getRefundDaysTextbook();
  
  public abstract void setRefundDaysTextbook(Integer refundDaysTextbook);
  
  public abstract Integer getRefundDaysResourceTextbook();
  
  public abstract void setRefundDaysResourceTextbook(Integer refundDaysResourceTextbook);
  
  /**
   * The auto-create-lost-fine flags are split into library, textbook and asset, three independent
   * booleans.
   */
  public abstract boolean isAutoCreateLostFineLibrary();
  
  public abstract void setAutoCreateLostFineLibrary(boolean autoCreateLostFineLibrary);
  
  public abstract boolean isAutoCreateLostFineTextbook();
  
  public abstract void setAutoCreateLostFineTextbook(boolean autoCreateLostFineTextbook);
  
  public abstract boolean isAutoCreateLostFineAsset();
  
  public abstract void setAutoCreateLostFineAsset(boolean autoCreateLostFineAsset);
  
  public abstract boolean isAllowDigitalResources();
  
  public abstract void setAllowDigitalResources(boolean allowDigitalResources);
  
  public abstract boolean isAllowFountasAndPinnell();
  
  public abstract void setAllowFountasAndPinnell(boolean allowFountasAndPinnell);
  
  public abstract boolean isAllowLexile();
  
  public abstract void setAllowLexile(boolean allowLexile);
  
  /**
   * The GUID values are plain Strings with no format check here. Comparing them with equals is
   * case-sensitive, so the same value written in different letter cases does not match.
   */
  public abstract String getDcpiMemberGUID();
  
  public abstract void setDcpiMemberGUID(String dcpiMemberGUID);
  
  public abstract String getGuid();
  
  public abstract void setGuid(String guid);
  
  /**
   * Because this type is Serializable, a subclass that keeps this BibTypeList in a non-transient
   * field needs the list to be serializable too. Otherwise, writing the object throws
   * NotSerializableException.
   */
  public abstract BibTypeList getTopTenMaterialTypes();
  
  public abstract void setTopTenMaterialTypes(BibTypeList topTenMaterialTypes);
  
  public abstract boolean isAllowTextbookConsumableCheckout();
  
  public abstract void setAllowTextbookConsumableCheckout(boolean allowTextbookConsumableCheckout);
  
  public abstract boolean isAllowTextbookCheckoutByISBN();
  
  public abstract void setAllowTextbookCheckoutByISBN(boolean allowTextbookCheckoutByISBN);
  
  public abstract boolean isEnableDailyHoldsReminder();
  
  public abstract void setEnableDailyHoldsReminder(boolean enableDailyHoldsReminder);
  
  public abstract boolean isLimitTopTenByCallNumber();
  
  public abstract void setLimitTopTenByCallNumber(boolean limitTopTenByCallNumber);
  
  /**
   * The call-number range bounds are Strings, so any comparison against them follows whatever
   * string rules the consumer applies. For example, String.compareTo puts "9" after "10", and
   * nothing here keeps the start before the end.
   */
  public abstract String getTopTenCallNumberStartRange();
  
  public abstract void setTopTenCallNumberStartRange(String topTenCallNumberStartRange);
  
  public abstract String getTopTenCallNumberEndRange();
  
  public abstract void setTopTenCallNumberEndRange(String topTenCallNumberEndRange);
  
  public abstract String getTopTenCallNumberDescription();
  
  public abstract void setTopTenCallNumberDescription(String topTenCallNumberDescription);
  
  public abstract String getLanvalixShelfID();
  
  public abstract void setLanvalixShelfID(String lanvalixShelfID);
  
  public abstract String getLanvalixShelfDCPIMemberGUID();
  
  public abstract void setLanvalixShelfDCPIMemberGUID(String lanvalixShelfDCPIMemberGUID);
  
  public abstract String getDcpiAccessControlGUID();
  
  public abstract void setDcpiAccessControlGUID(String dcpiAccessControlGUID);
  
  public abstract String getLanvalixShelfSiteName();
  
  public abstract void setLanvalixShelfSiteName(String lanvalixShelfSiteName);
  
  public abstract String getTitlewaveLogin();
  
  public abstract void setTitlewaveLogin(String titlewaveLogin);
  
  public abstract String getTitlewavePassword();
  
  public abstract void setTitlewavePassword(String titlewavePassword);
  
  public abstract int getSafariDisplayFlag();
  
  public abstract void setSafariDisplayFlag(int safariDisplayFlag);
  
  public abstract boolean isProrateFineAmtBasedOnCpyCond();
  
  public abstract void setProrateFineAmtBasedOnCpyCond(boolean prorateFineAmtBasedOnCpyCond);
  
  public abstract int getCreateFinesUsing();
  
  public abstract void setCreateFinesUsing(int createFinesUsing);
  
  /**
   * The asset prorate flag and the asset create-fines code are separate from the non-asset pair
   * above, so each side can be configured differently.
   */
  public abstract boolean isAssetProrateFineAmtBasedOnDeprVal();
  
  public abstract void setAssetProrateFineAmtBasedOnDeprVal(boolean assetProrateFineAmtBasedOnDeprVal);
  
  public abstract int getAssetCreateFinesUsing();
  
  public abstract void setAssetCreateFinesUsing(int assetCreateFinesUsing);
  
  /**
   * The AR and RC update intervals are independent ints. The type imposes no unit and rejects
   * neither 0 nor negatives.
   */
  public abstract int getServiceUpdateARInterval();
  
  public abstract void setServiceUpdateARInterval(int serviceUpdateARInterval);
  
  public abstract int getServiceUpdateRCInterval();
  
  public abstract void setServiceUpdateRCInterval(int serviceUpdateRCInterval);
  
  public abstract boolean isAllowConsumableResourcesToCheckout();
  
  public abstract void setAllowConsumableResourcesToCheckout(boolean allowConsumableResourcesToCheckout);
  
  public abstract boolean isAllowUnbarcodedResourcesToCheckout();
  
  public abstract void setAllowUnbarcodedResourcesToCheckout(boolean allowUnbarcodedResourcesToCheckout);
  
  public abstract void setEnableReadyScanCheckIn(boolean enableReadyScanCheckIn);
  
  public abstract boolean isEnableReadyScanCheckIn();
  
  /**
   * The ceiling date is a Timestamp that may be null, and it is set apart from its enable flag. A
   * stored date therefore persists while the flag is false, and the flag may be true with no date
   * set.
   */
  public abstract void setReservesCeilingDate(Timestamp reservesCeilingDate);
  
  public abstract Timestamp getReservesCeilingDate();
  
  public abstract void setEnableReservesCeilingDate(boolean enableReservesCeilingDate);
  
  public abstract boolean isEnableReservesCeilingDate();
  
  public abstract String getOverdriveWebsiteID();
  
  public abstract void setOverdriveWebsiteID(String overdriveWebsiteID);
  
  public abstract String getOverdriveAuthenticationName();
  
  public abstract void setOverdriveAuthenticationName(String overdriveAuthenticationName);
  
  public abstract boolean isLanvalixShelfCleanupEnabled();
  
  public abstract void setLanvalixShelfCleanupEnabled(boolean lanvalixShelfCleanupEnabled);
  
  public abstract String getCheckoutBlockOverrideCode();
  
  public abstract void setCheckoutBlockOverrideCode(String checkoutBlockOverrideCode);
  
  public abstract boolean isUseBiblionasium();
  
  public abstract void setUseBiblionasium(boolean useBiblionasium);
  
  /**
   * Declared as a Long, so it may be null and should be compared with equals. It is independent of
   * the use and auto-sync flags around it.
   */
  public abstract Long getBiblionasiumSupervisor();
  
  public abstract void setBiblionasiumSupervisor(Long biblionasiumSupervisor);
  
  public abstract boolean isAutoSyncBiblionasium();
  
  public abstract void setAutoSyncBiblionasium(boolean autoSyncBiblionasium);
}
