package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * This type declares no fields, so all state lives in subclasses, and they must keep every
 * non-transient field serializable for Serializable to hold. Most numeric settings are int, but
 * the three refund-day settings use Integer and so can be null. Callers that unbox them into int
 * must check for null first, or they get a NullPointerException.
 */
public abstract class ConfigSiteDefaultsVO implements EntityVO, Serializable {

    /**
     * This applies to this class only; each serializable subclass needs its own serialVersionUID.
     * Changing this value makes previously serialized instances fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The class keeps no fields, so a property added below must also be handled in every
     * subclass's initialize, merge and copyThisVO, or that value will not pass between the VO and
     * the entity.
     */
    public abstract void initialize(ConfigSiteDefaults entity);

    /**
     * Abstract like initialize. Which fields are written to the entity, and how nulls are treated,
     * is up to each subclass.
     */
    public abstract void merge(ConfigSiteDefaults entity);

    /**
     * The declared return type is the abstract base, so callers must cast to reach subclass
     * members. Whether the copy is deep or shallow depends on the subclass.
     */
    public abstract ConfigSiteDefaultsVO copyThisVO();

    /**
     * @param eBookGuestPassword  of type String
     */
    public abstract void setEBookGuestPassword(String eBookGuestPassword);
    /**
     * 
     *
     * @return String
     */
    public abstract String getEBookGuestPassword();
    
    /**
     * @param userField1Prompt  of type String
     */
    public abstract void setUserField1Prompt(String userField1Prompt);
    /**
     * 
     *
     * @return String
     */
    public abstract String getUserField1Prompt();
    
    /**
     * @param userField2Prompt  of type String
     */
    public abstract void setUserField2Prompt(String userField2Prompt);
    /**
     * 
     *
     * @return String
     */
    public abstract String getUserField2Prompt();
    
    /**
     * @param userField3Prompt  of type String
     */
    public abstract void setUserField3Prompt(String userField3Prompt);
    /**
     * 
     *
     * @return String
     */
    public abstract String getUserField3Prompt();
    
    /**
     * @param userField4Prompt  of type String
     */
    public abstract void setUserField4Prompt(String userField4Prompt);
    /**
     * 
     *
     * @return String
     */
    public abstract String getUserField4Prompt();
    
    /**
     * @param userField5Prompt  of type String
     */
    public abstract void setUserField5Prompt(String userField5Prompt);
    /**
     * 
     *
     * @return String
     */
    public abstract String getUserField5Prompt();
    
    
    /**
     * @param defaultQuestTheme  of type String
     */
    public abstract void setDefaultQuestTheme(String defaultQuestTheme);
    /**
     * 
     *
     * @return String
     */
    public abstract String getDefaultQuestTheme();
    
    
    /**
     * @param defaultUserDefinedLabel  of type boolean
     */
    public abstract void setDefaultUserDefinedLabel(boolean defaultUserDefinedLabel);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isDefaultUserDefinedLabel();

    /**
     * @param displayPatronPictures  of type int
     */
    public abstract void setDisplayPatronPictures(int displayPatronPictures);
    /**
     * 
     *
     * @return int
     */
    public abstract int getDisplayPatronPictures();

    /**
     * @param deleteExpiredHolds  of type boolean
     */
    public abstract void setDeleteExpiredHolds(boolean deleteExpiredHolds);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isDeleteExpiredHolds();

    /**
     * @param deleteExpiredHoldsDays  of type int
     */
    public abstract void setDeleteExpiredHoldsDays(int deleteExpiredHoldsDays);
    /**
     * 
     *
     * @return int
     */
    public abstract int getDeleteExpiredHoldsDays();
    /**
     * @param defaultILLdeliveryMethod  of type int
     */
    public abstract void setDefaultILLdeliveryMethod(int defaultILLdeliveryMethod);
    /**
     * 
     *
     * @return int
     */
    public abstract int getDefaultILLdeliveryMethod();
    
    /**
     * @param autoCalculateFines  of type boolean
     */
    public abstract void setAutoCalculateFines(boolean autoCalculateFines);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isAutoCalculateFines();

    /**
     * @param requireWaiveLibraryFineNote  of type boolean
     */
    public abstract void setRequireWaiveLibraryFineNote(boolean requireWaiveLibraryFineNote);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isRequireWaiveLibraryFineNote();
    /**
     * @param requireWaiveTextbookFineNote  of type boolean
     */
    public abstract void setRequireWaiveTextbookFineNote(boolean requireWaiveTextbookFineNote);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isRequireWaiveTextbookFineNote();
    /**
     * @param requireWaiveAssetFineNote  of type boolean
     */
    public abstract void setRequireWaiveAssetFineNote(boolean requireWaiveAssetFineNote);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isRequireWaiveAssetFineNote();
    
    /**
     * The show flags are numbered 1 to 5, the same range as the userFieldNPrompt and
     * userFieldNPromptSortKey accessors. Adding a sixth field means adding all three kinds.
     */
    public abstract void setShowUserField1(boolean showUserField1);
    public abstract boolean isShowUserField1();
    public abstract void setShowUserField2(boolean showUserField2);
    public abstract boolean isShowUserField2();
    public abstract void setShowUserField3(boolean showUserField3);
    public abstract boolean isShowUserField3();
    public abstract void setShowUserField4(boolean showUserField4);
    public abstract boolean isShowUserField4();
    public abstract void setShowUserField5(boolean showUserField5);
    public abstract boolean isShowUserField5();

    /**
     * The getter is declared before the setter here, unlike most pairs in this class. Order has no
     * effect on the contract.
     */
    public abstract boolean isAllowDistrictCircs();
    public abstract void setAllowDistrictCircs(boolean allowDistrictCircs);
    public abstract boolean isAllowDistrictAssetCircs();
    public abstract void setAllowDistrictAssetCircs(boolean allowDistrictAssetCircs);
    
    /**
     * Each reading program flag (this one, ReadingCounts, Lexile, Fountas and Pinnell) is a
     * separate boolean. Nothing here makes them mutually exclusive.
     */
    public abstract void setUseAcceleratedReader(boolean useAcceleratedReader);
    public abstract boolean isUseAcceleratedReader();

    public abstract boolean isCleanupTitleOnCopyDelete();
    public abstract void setCleanupTitleOnCopyDelete(boolean cleanupTitleOnCopyDelete);
    
    /**
     * The bean property is useReadingCounts, taken from the method names; the parameter name
     * readingCounts has no effect on it.
     */
    public abstract void setUseReadingCounts(boolean readingCounts);
    public abstract boolean isUseReadingCounts();

    /**
     * This is a plain int with no bounds at this level.
     */
    public abstract void setReserveLeadTime(int reserveLeadTime);
    public abstract int getReserveLeadTime();
    
    /**
     * These sort keys declare only getters, so code holding this type cannot set them. To
     * introspection they are read-only properties.
     */
    public abstract String getUserField1PromptSortKey();
    public abstract String getUserField2PromptSortKey();
    public abstract String getUserField3PromptSortKey();
    public abstract String getUserField4PromptSortKey();
    public abstract String getUserField5PromptSortKey();

    public abstract void setUseLexile(boolean useLexile);
    public abstract boolean isUseLexile();

    public abstract void setUseFountasAndPinnell(boolean useFountasAndPinnell);
    public abstract boolean isUseFountasAndPinnell();
    
    /**
     * Each barcode kind has a symbology code paired with a total length: textbook, patron and
     * library here, then asset and location below. Both values of a kind should change together,
     * since nothing here keeps them consistent.
     */
    public abstract void setTextbookSymbologyCode(int textbookSymbologyCode);
    public abstract int getTextbookSymbologyCode();

    public abstract void setPatronSymbologyCode(int patronSymbologyCode);
    public abstract int getPatronSymbologyCode();

    public abstract void setLibrarySymbologyCode(int librarySymbologyCode);
    public abstract int getLibrarySymbologyCode();

    /**
     * This is a plain int with no bounds check at this level; zero or negative lengths are
     * accepted by the signature.
     */
    public abstract void setLibrarySymbologyTotalLength(int librarySymbologyTotalLength);
    public abstract int getLibrarySymbologyTotalLength();
    
    public abstract void setTextbookSymbologyTotalLength(int textbookSymbologyTotalLength);
    public abstract int getTextbookSymbologyTotalLength();
    
    public abstract void setPatronSymbologyTotalLength(int patronSymbologyTotalLength);
    public abstract int getPatronSymbologyTotalLength();

    /**
     * @param skipLeadingArticlesInSearchTerms  of type boolean
     */
    public abstract void setSkipLeadingArticlesInSearchTerms(boolean skipLeadingArticlesInSearchTerms);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isSkipLeadingArticlesInSearchTerms();
    
    /**
     * @param inventoryDifferencesInDewey  of type int
     */
    public abstract void setInventoryDifferencesInDewey(int inventoryDifferencesInDewey);
    /**
     * 
     *
     * @return int
     */
    public abstract int getInventoryDifferencesInDewey();
    
    
    /**
     * @param inventoryCheckShelfOrder  of type int
     */
    public abstract void setInventoryCheckShelfOrder(int inventoryCheckShelfOrder);
    /**
     * 
     *
     * @return int
     */
    public abstract int getInventoryCheckShelfOrder();
    
    
    /**
     * @param assetSymbologyCode  of type int
     */
    public abstract void setAssetSymbologyCode(int assetSymbologyCode);
    /**
     * 
     *
     * @return int
     */
    public abstract int getAssetSymbologyCode();
    
    /**
     * @param assetSymbologyTotalLength  of type int
     */
    public abstract void setAssetSymbologyTotalLength(int assetSymbologyTotalLength);
    /**
     * 
     *
     * @return int
     */
    public abstract int getAssetSymbologyTotalLength();

    /**
     * @param locationSymbologyCode  of type int
     */
    public abstract void setLocationSymbologyCode(int locationSymbologyCode);
    /**
     * 
     *
     * @return int
     */
    public abstract int getLocationSymbologyCode();
    
    /**
     * This is the length half of the location pair, matching locationSymbologyCode above. Unlike
     * its neighbours it has no javadoc, but the contract is the same.
     */
    public abstract void setLocationSymbologyTotalLength(int locationSymbologyTotalLength);
    public abstract int getLocationSymbologyTotalLength();
    
    /**
     * @param allowOtherSitesToAssignMyLicenses  of type boolean
     */
    public abstract void setAllowOtherSitesToAssignMyLicenses(boolean allowOtherSitesToAssignMyLicenses);
    /**
     * @return boolean
     */
    public abstract boolean isAllowOtherSitesToAssignMyLicenses();
    
    /**
     * @param allowDistrictTextbookCircs  of type boolean
     */
    public abstract void setAllowDistrictTextbookCircs(boolean allowDistrictTextbookCircs);
    /**
     * @return boolean
     */
    public abstract boolean isAllowDistrictTextbookCircs();

    /**
     * @param allowFrench  of type boolean
     */
    public abstract void setAllowFrench(boolean allowFrench);
    /**
     * @return boolean
     */
    public abstract boolean isAllowFrench();
    
    /**
     * @param allowSpanish  of type boolean
     */
    public abstract void setAllowSpanish(boolean allowSpanish);
    /**
     * @return boolean
     */
    public abstract boolean isAllowSpanish();

    /**
     * @param defaultLanguage  of type int
     */
    public abstract void setDefaultLanguage(int defaultLanguage);
    /**
     * @return int
     */
    public abstract int getDefaultLanguage();
    
    
    // Order for Detail template sections
    // --------------------------------------------------------------------
    /**
     * @param detailExploreOrder  of type int
     */
    public abstract void setDetailExploreOrder(int detailExploreOrder);
    /**
     * @return int
     */
    public abstract int getDetailExploreOrder();

    /**
     * @param alwaysShow  of type boolean
     */
    public abstract void setDetailExploreAlwaysShow(boolean alwaysShow);
    /**
     * @return boolean
     */
    public abstract boolean isDetailExploreAlwaysShow();

    /**
     * @param detailQuizInfoOrder  of type int
     */
    public abstract void setDetailQuizInfoOrder(int detailQuizInfoOrder);
    /**
     * @return int
     */
    public abstract int getDetailQuizInfoOrder();

    /**
     * @param alwaysShow  of type boolean
     */
    public abstract void setDetailQuizInfoAlwaysShow(boolean alwaysShow);
    /**
     * @return boolean
     */
    public abstract boolean isDetailQuizInfoAlwaysShow();

    /**
     * @param detailPublicationInfoOrder  of type int
     */
    public abstract void setDetailPublicationInfoOrder(int detailPublicationInfoOrder);
    /**
     * @return int
     */
    public abstract int getDetailPublicationInfoOrder();

    /**
     * @param alwaysShow  of type boolean
     */
    public abstract void setDetailPublicationInfoAlwaysShow(boolean alwaysShow);
    /**
     * @return boolean
     */
    public abstract boolean isDetailPublicationInfoAlwaysShow();

    /**
     * @param detailAwardsOrder  of type int
     */
    public abstract void setDetailAwardsOrder(int detailAwardsOrder);
    /**
     * @return int
     */
    public abstract int getDetailAwardsOrder();

    /**
     * @param alwaysShow  of type boolean
     */
    public abstract void setDetailAwardsAlwaysShow(boolean alwaysShow);
    /**
     * @return boolean
     */
    public abstract boolean isDetailAwardsAlwaysShow();

    /**
     * @param detailAdditionalInfoOrder  of type int
     */
    public abstract void setDetailAdditionalInfoOrder(int detailAdditionalInfoOrder);
    /**
     * @return int
     */
    public abstract int getDetailAdditionalInfoOrder();

    /**
     * @param alwaysShow  of type boolean
     */
    public abstract void setDetailAdditionalInfoAlwaysShow(boolean alwaysShow);
    /**
     * @return boolean
     */
    public abstract boolean isDetailAdditionalInfoAlwaysShow();
    
    /**
     * All four custom sound flags share the parameter name customSound. Each property name comes
     * from its own method name, so they stay distinct.
     */
    public abstract boolean isCustomSoundAllIsWell();
    public abstract void setCustomSoundAllIsWell(boolean customSound);
    /**
     * This int option sits between the sound flags but is unrelated to them. It is an int, not a
     * boolean.
     */
    public abstract int getDisplayReviewNameOption();
    public abstract void setDisplayReviewNameOption(int displayReviewNameOption);
    public abstract boolean isCustomSoundFineOverdue();
    public abstract void setCustomSoundFineOverdue(boolean customSound);
    public abstract boolean isCustomSoundHoldReserveReady();
    public abstract void setCustomSoundHoldReserveReady(boolean customSound);
    public abstract boolean isCustomSoundAttentionNeeded();
    public abstract void setCustomSoundAttentionNeeded(boolean customSound);
    
    /**
     * @param defaultSearchSortOrder  of type int
     */
    public abstract void setDefaultSearchSortOrder(int defaultSearchSortOrder);
    /**
     * 
     *
     * @return int
     */
    public abstract int getDefaultSearchSortOrder();
    
    
    /**
     * @param visualSearchDisplay  of type int
     */
    public abstract void setVisualSearchDisplay(int visualSearchDisplay);

    /**
     * @return int
     */
    public abstract int getVisualSearchDisplay();
    
    /**
     * @param allowDistrictRenews  of type boolean
     */
    public abstract void setAllowDistrictRenews(boolean allowDistrictRenews);
    /**
     * @return boolean
     */
    public abstract boolean isAllowDistrictRenews();
    
    /**
     * @param storeBasicSearchTermData  of type boolean
     */
    public abstract void setStoreBasicSearchTermData(boolean storeBasicSearchTermData);
    /**
     * @return boolean
     */
    public abstract boolean isStoreBasicSearchTermData();
    
    /**
     * @param storeBasicSearchTermLength  of type int
     */
    public abstract void setStoreBasicSearchTermLength(int storeBasicSearchTermLength);
    /**
     * @return int
     */
    public abstract int getStoreBasicSearchTermLength();

    /**
     * @param alertDuplicateTextbookCheckout  of type boolean
     */
    public abstract void setAlertDuplicateTextbookCheckout(boolean alertDuplicateTextbookCheckout);
    /**
     * @return boolean
     */
    public abstract boolean isAlertDuplicateTextbookCheckout();
    
    /**
     * @param alertDuplicateAssetCheckout  of type boolean
     */
    public abstract void setAlertDuplicateAssetCheckout(boolean alertDuplicateAssetCheckout);
    /**
     * @return boolean
     */
    public abstract boolean isAlertDuplicateAssetCheckout();
    
    /**
     * @param libraryLoanPeriodType  of type int
     */
    public abstract void setLibraryLoanPeriodType(int libraryLoanPeriodType);
    /**
     * @return int
     */
    public abstract int getLibraryLoanPeriodType();
    
    /**
     * @param enableSearchSuggestionsInQuest  of type boolean
     */
    public abstract void setEnableSearchSuggestionsInQuest(boolean enableSearchSuggestionsInQuest);
    /**
     * @return boolean
     */
    public abstract boolean isEnableSearchSuggestionsInQuest();

    /**
     * @param preferredLanvalixClassicTextbookPrefix  of type boolean
     */
    public abstract void setPreferredLanvalixClassicTextbookPrefix(boolean preferredLanvalixClassicTextbookPrefix);
    /**
     * @return boolean
     */
    public abstract boolean isPreferredLanvalixClassicTextbookPrefix();
    
    /**
     * @param includeNewArrivalsInQuest  of type boolean
     */
    public abstract void setIncludeNewArrivalsInQuest(boolean includeNewArrivalsInQuest);
    /**
     * @return boolean
     */
    public abstract boolean isIncludeNewArrivalsInQuest();
    
    
    /**
     * The getter is declared before the setter; order has no effect on the contract.
     */
    public abstract boolean isAllowUserCreateLogin();
    public abstract void setAllowUserCreateLogin(boolean allowUserCreateLogin);
    
    
    public abstract int getTextbookMaxCheckouts();
    /**
     * The property is textbookMaxCheckouts, taken from the method names; the parameter name
     * maxCheckoutsPerPatron does not rename it. No range is enforced at this level, so zero or
     * negative values pass through unchecked.
     */
    public abstract void setTextbookMaxCheckouts(int maxCheckoutsPerPatron);

    /**
     * This is one boolean covering both fines and overdues; it cannot be split per cause.
     */
    public abstract boolean isTextbookBlockOnFinesOrOverdues();
    public abstract void setTextbookBlockOnFinesOrOverdues(boolean blockOnFinesOrOverdues);
    public abstract boolean isTextbookAutoDemoteCopyCondition();
    public abstract void setTextbookAutoDemoteCopyCondition(boolean autoDemoteCopyCondition);
    /**
     * The per-condition circulation counts (New, Good, Fair, Poor) are four independent ints. No
     * ordering between them and no range is enforced here.
     */
    public abstract int getTextbookCircsForNew();
    public abstract void setTextbookCircsForNew(int count);
    public abstract int getTextbookCircsForGood();
    public abstract void setTextbookCircsForGood(int count);
    public abstract int getTextbookCircsForFair();
    public abstract void setTextbookCircsForFair(int count);
    public abstract int getTextbookCircsForPoor();
    public abstract void setTextbookCircsForPoor(int count);

    /**
     * The day count is kept as a separate property from the enable flag, so it keeps its value
     * while the flag is off.
     */
    public abstract boolean isOverdueToLostEnable();
    public abstract void setOverdueToLostEnable(boolean overdueToLostEnable);
    /**
     * This is a plain int with no bound at this level; zero or negative values pass through.
     */
    public abstract int getOverdueToLostDays();
    public abstract void setOverdueToLostDays(int overdueToLostDays);
    
    public abstract boolean isAllowWebPathExpressThemes();
    /**
     * The property is allowWebPathExpressThemes, taken from the method names; the parameter name
     * webPathExpress has no effect.
     */
    public abstract void setAllowWebPathExpressThemes(boolean webPathExpress);
    
    /**
     * There are three independent view flags (patron, class, teacher). Nothing here requires at
     * least one of them to be set.
     */
    public abstract boolean isTextbookCircViewToPatron();
    public abstract void setTextbookCircViewToPatron(boolean textbookCircViewToPatron);
    public abstract boolean isTextbookCircViewToClass();
    public abstract void setTextbookCircViewToClass(boolean textbookCircViewToClass);
    public abstract boolean isTextbookCircViewToTeacher();
    public abstract void setTextbookCircViewToTeacher(boolean textbookCircViewToTeacher);
    
    public abstract boolean isAllowReadingLevelAndInterestLevelSearches();
    /**
     * The property is allowReadingLevelAndInterestLevelSearches, taken from the method names; the
     * shorter parameter name does not change it.
     */
    public abstract void setAllowReadingLevelAndInterestLevelSearches(boolean allowReadingLevelSearches);

    /**
     * This is a single boolean, with no companion setting at this level.
     */
    public abstract boolean isDefaultBasicSearchToShowMore();
    public abstract void setDefaultBasicSearchToShowMore(boolean defaultBasicSearchToShowMore);
    
    /**
     * Like displayPatronPictures, this is an int option rather than a boolean, so it can hold more
     * than two states.
     */
    public abstract int getDisplayMyQuestPatronPictures();
    public abstract void setDisplayMyQuestPatronPictures(int displayMyQuestPatronPictures);
    
    /**
     * @param requireRefundLibraryFineNote  of type boolean
     */
    public abstract void setRequireRefundLibraryFineNote(boolean requireRefundLibraryFineNote);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isRequireRefundLibraryFineNote();
    
    /**
     * @param requireRefundTextbookFineNote  of type boolean
     */
    public abstract void setRequireRefundTextbookFineNote(boolean requireRefundTextbookFineNote);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isRequireRefundTextbookFineNote();

    /**
     * @param requireRefundAssetFineNote  of type boolean
     */
    public abstract void setRequireRefundAssetFineNote(boolean requireRefundAssetFineNote);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isRequireRefundAssetFineNote();
    
    /**
     * @param refundDaysLibrary  of type Integer
     */
    public abstract void setRefundDaysLibrary(Integer refundDaysLibrary);
    /**
     * 
     *
     * @return Integer
     */
    public abstract Integer getRefundDaysLibrary();
    
    /**
     * @param refundDaysResourceTextbook  of type Integer
     */
    public abstract void setRefundDaysResourceTextbook(Integer refundDaysResourceTextbook);
    /**
     * 
     *
     * @return Integer
     */
    public abstract Integer getRefundDaysResourceTextbook();
    
    /**
     * @param refundDaysTextbook  of type Integer
     */
    public abstract void setRefundDaysTextbook(Integer refundDaysTextbook);
    /**
     * 
     *
     * @return Integer
     */
    public abstract Integer getRefundDaysTextbook();

    /**
     * @param autoCreateLostFineLibrary  of type boolean
     */
    public abstract void setAutoCreateLostFineLibrary(boolean autoCreateLostFineLibrary);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isAutoCreateLostFineLibrary();
    
    /**
     * @param autoCreateLostFineTextbook  of type boolean
     */
    public abstract void setAutoCreateLostFineTextbook(boolean autoCreateLostFineTextbook);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isAutoCreateLostFineTextbook();

    /**
     * @param autoCreateLostFineAsset  of type boolean
     */
    public abstract void setAutoCreateLostFineAsset(boolean autoCreateLostFineAsset);
    /**
     * 
     *
     * @return boolean
     */
    public abstract boolean isAutoCreateLostFineAsset();
    
    
    /**
     * @param allowTextbookConsumableCheckout  of type boolean
     */
    public abstract void setAllowTextbookConsumableCheckout(boolean allowTextbookConsumableCheckout);
    /**
     * @return boolean
     */
    public abstract boolean isAllowTextbookConsumableCheckout();
    
    /**
     * @param safariDisplayFlag  of type int
     */
    public abstract void setSafariDisplayFlag(int safariDisplayFlag);
    /**
     * @return int
     */
    public abstract int getSafariDisplayFlag();
    
    /**
     * @param prorateFineAmtBasedOnCpyCond  of type boolean
     */
    public abstract void setProrateFineAmtBasedOnCpyCond(boolean prorateFineAmtBasedOnCpyCond);
    /**
     * @return boolean
     */
    public abstract boolean isProrateFineAmtBasedOnCpyCond();

    /**
     * @param createFinesUsing  of type int
     */
    public abstract void setCreateFinesUsing(int createFinesUsing);
    /**
     * @return int
     */
    public abstract int getCreateFinesUsing();

    /**
     * @param allowTextbookCheckoutByISBN  of type boolean
     */
    public abstract void setAllowTextbookCheckoutByISBN(boolean allowTextbookCheckoutByISBN);
    /**
     * @return boolean
     */
    public abstract boolean isAllowTextbookCheckoutByISBN();

    /**
     * @param prorateFineAmtBasedOnDeprVal  of type boolean
     */
    public abstract void setAssetProrateFineAmtBasedOnDeprVal(boolean prorateFineAmtBasedOnDeprVal);
   
    /**
     * @return boolean
     */
    public abstract boolean isAssetProrateFineAmtBasedOnDeprVal();
    
    
    /**
     * @param createFinesUsing  of type int
     */
    public abstract void setAssetCreateFinesUsing(int createFinesUsing);
    /**
     * @return int
     */
    public abstract int getAssetCreateFinesUsing();
    
    /**
     * @param allowConsumableResourcesToCheckout  of type boolean
     */
    public abstract void setAllowConsumableResourcesToCheckout(boolean allowConsumableResourcesToCheckout);
    /**
     * @return boolean
     */
    public abstract boolean isAllowConsumableResourcesToCheckout();
    
    /**
     * @param allowUnbarcodedResourcesToCheckout  of type boolean
     */
    public abstract void setAllowUnbarcodedResourcesToCheckout(boolean allowUnbarcodedResourcesToCheckout);
    /**
     * @return boolean
     */
    public abstract boolean isAllowUnbarcodedResourcesToCheckout();
    
}
