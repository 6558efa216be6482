/*
 * Holds a single row of site-wide default settings under the fixed key PRIMARY_KEY and exposes
 * each column through a getter and a setter. create() builds an instance, turns on a chosen set of
 * flags and seeds the five user-field prompts, then persists it through EJBHelper.create.
 * findByPrimaryKey() reloads the row by the same constant, and remove() deletes it through
 * EJBHelper. The five prompt setters are the only methods that write the matching sort-key fields,
 * so prompts and sort keys stay in step only while prompts change through those setters.
 * ConfigSiteDefaultsVO moves data in and out of the entity, equals, hashCode and toString walk the
 * fields one by one, and Hibernate's dynamicUpdate setting makes an update write only the columns
 * that changed.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.vopac.DestinyQuestThemes;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Entity bean to store default data and choices which serve as the initial
 * default values for all operations within a site.
 * 
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "ConfigSiteDefaults")
public class ConfigSiteDefaults extends ConsortiumEntity
{

  /**
   * Fixed serialization version number; it does not change on its own when fields are added or
   * removed.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Key value shared by every lookup in this class: findByPrimaryKey passes it to
   * EJBHelper.findByPK, getPK and getSiteID return it, and the siteID field starts out holding it.
   * The code therefore treats the defaults as one row addressed by this single constant.
   */
  public static final Long PRIMARY_KEY = 100L;

  @Id
  private Long siteID = ConfigSiteDefaults.PRIMARY_KEY;

  /**
   * Five user-defined field prompts. Each has a matching sort key below, which its public setter
   * recomputes when the prompt is stored. create() fills all five from
   * ConfigSiteSpecs.getDefaultUserDefinedPrompt.
   */
  private String userField1Prompt;
  private String userField2Prompt;
  private String userField3Prompt;
  private String userField4Prompt;
  private String userField5Prompt;
  /**
   * Derived sort keys for the five prompts. They have no public setters: the prompt setters write
   * them through makeUserFieldPromptSortKey, and the getters return whatever was last computed or
   * loaded with the row.
   */
  private String userField1PromptSortKey;
  private String userField2PromptSortKey;
  private String userField3PromptSortKey;
  private String userField4PromptSortKey;
  private String userField5PromptSortKey;
  /**
   * Guest password held as a plain String. toString prints only a mask or null, while equals and
   * hashCode use the actual value.
   */
  private String eBookGuestPassword;
  /**
   * Primitive settings start at Java's defaults, 0 for int and false for boolean. create() changes
   * only a few of them, so every other setting begins as 0 or false in the row it persists.
   */
  private int deleteExpiredHoldsDays;
  private int defaultILLdeliveryMethod;
  private boolean deleteExpiredHolds;
  private int displayPatronPictures;
  private boolean autoCalculateFines;
  private boolean requireWaiveLibraryFineNote;
  private boolean requireWaiveTextbookFineNote;
  private boolean requireWaiveAssetFineNote;
  private boolean showUserField1;
  private boolean showUserField2;
  private boolean showUserField3;
  private boolean showUserField4;
  private boolean showUserField5;
  private boolean defaultUserDefinedLabel;
  private boolean allowDistrictCircs;
  private boolean useAcceleratedReader;
  private boolean useReadingCounts;
  private boolean cleanupTitleOnCopyDelete;
  private int reserveLeadTime;
  private boolean useLexile;
  private boolean useFountasAndPinnell;
  private boolean enableSearchSuggestionsInQuest;
  /**
   * Symbology settings come in code and total-length pairs for five categories: textbook, patron,
   * library, asset and location. Each value is stored exactly as set, and nothing here checks a
   * length against its code.
   */
  private int textbookSymbologyCode;
  private int textbookSymbologyTotalLength;
  private int patronSymbologyCode;
  private int patronSymbologyTotalLength;
  private int librarySymbologyCode;
  private int librarySymbologyTotalLength;
  private int assetSymbologyCode;
  private int assetSymbologyTotalLength;
  private int locationSymbologyCode;
  private int locationSymbologyTotalLength;
  private boolean skipLeadingArticlesInSearchTerms;
  private int inventoryCheckShelfOrder;
  private int inventoryDifferencesInDewey;
  private boolean allowOtherSitesToAssignMyLicenses;
  private int defaultLanguage;
  private boolean allowFrench;
  private boolean allowSpanish;
  private boolean allowDistrictAssetCircs;
  private boolean allowDistrictTextbookCircs;
  /**
   * Five detail sections each have an order value and an always-show flag: explore, quiz info,
   * publication info, awards and additional info. The order values are stored as given, so
   * duplicates or gaps are not rejected here.
   */
  private int detailExploreOrder;
  private boolean detailExploreAlwaysShow;
  private int detailQuizInfoOrder;
  private boolean detailQuizInfoAlwaysShow;
  private int detailPublicationInfoOrder;
  private boolean detailPublicationInfoAlwaysShow;
  private int detailAwardsOrder;
  private boolean detailAwardsAlwaysShow;
  private int detailAdditionalInfoOrder;
  private boolean detailAdditionalInfoAlwaysShow;
  /**
   * Four independent custom-sound flags. create() does not touch them, so they are all false in a
   * newly created row.
   */
  private boolean customSoundAllIsWell;
  private boolean customSoundAttentionNeeded;
  private boolean customSoundFineOverdue;
  private boolean customSoundHoldReserveReady;
  private int defaultSearchSortOrder;
  private int displayReviewNameOption;
  private int visualSearchDisplay;
  private boolean allowDistrictRenews;
  /**
   * create() sets the stored-term length to 9 but leaves storeBasicSearchTermData false, so the
   * length is already in place when the flag is later switched on.
   */
  private boolean storeBasicSearchTermData;
  private int storeBasicSearchTermLength;
  private boolean alertDuplicateTextbookCheckout;
  private boolean preferredLanvalixClassicTextbookPrefix;
  private int libraryLoanPeriodType;
  /**
   * Starts as the CSS folder of THEME_BLUEMAZE. getDefaultQuestTheme restores that same value
   * whenever it finds the field empty, so the fallback exists in two places that must name the
   * same theme.
   */
  private String defaultQuestTheme = DestinyQuestThemes.THEME_BLUEMAZE.getCssFolder();
  /**
   * Already true from this initializer; create() sets it to true again through the setter.
   */
  private boolean includeNewArrivalsInQuest = true;
  private boolean allowUserCreateLogin;
  private int textbookMaxCheckouts;
  private boolean textbookBlockOnFinesOrOverdues;
  private boolean textbookAutoDemoteCopyCondition;
  /**
   * Four per-condition textbook circulation counts (new, good, fair, poor). They are all 0 in a
   * row made by create() and are independent of one another.
   */
  private int textbookCircsForNew;
  private int textbookCircsForGood;
  private int textbookCircsForFair;
  private int textbookCircsForPoor;
  /**
   * The enable flag and the day count are separate columns, so setting the days does not switch
   * the flag on.
   */
  private boolean overdueToLostEnable;
  private int overdueToLostDays;
  private boolean allowWebPathExpressThemes;
  private boolean textbookCircViewToPatron;
  private boolean textbookCircViewToClass;
  private boolean textbookCircViewToTeacher;
  private boolean allowReadingLevelAndInterestLevelSearches;
  private boolean defaultBasicSearchToShowMore;
  /**
   * Refund-day settings are boxed Integer values, so they can be null as well as 0. The getters
   * return them unchanged, so a caller that unboxes a null value gets a NullPointerException.
   */
  private Integer refundDaysLibrary;
  private Integer refundDaysTextbook;
  private boolean requireRefundLibraryFineNote;
  private boolean requireRefundTextbookFineNote;
  private boolean requireRefundAssetFineNote;
  private boolean autoCreateLostFineLibrary;
  private boolean autoCreateLostFineTextbook;
  private boolean autoCreateLostFineAsset;
  private int displayMyQuestPatronPictures;
  private boolean allowDigitalResources;
  private boolean allowTextbookConsumableCheckout;
  /**
   * create() sets this to 1. It is the only int setting besides the stored-term length that
   * create() moves away from 0.
   */
  private int safariDisplayFlag;
  private boolean lanvalixShelfCleanupEnabled;
  private boolean prorateFineAmtBasedOnCpyCond;
  private int createFinesUsing;
  private boolean allowTextbookCheckoutByISBN;
  private boolean assetProrateFineAmtBasedOnDeprVal;
  private int assetCreateFinesUsing;
  private Integer refundDaysResourceTextbook;
  private boolean alertDuplicateAssetCheckout;
  private boolean allowConsumableResourcesToCheckout;
  private boolean allowUnbarcodedResourcesToCheckout;

  /**
   * Factory that builds the initial defaults row and persists it. The steps run in this order:
   * construct the instance (key and theme already set by the field initializers), set the prompts
   * and the flags that start true, set two int values, then call EJBHelper.create. Every setting
   * not touched here keeps its Java default of false or 0.
   */
  public static ConfigSiteDefaults create() throws CreateException
  {
    ConfigSiteDefaults csd = new ConfigSiteDefaults();
    csd.setIncludeNewArrivalsInQuest(true);
    // The prompts go through their setters rather than straight into the fields, so sort keys 1 to
    // 5 are computed here as well. The argument is the field number, 1 through 5.
    csd.setUserField1Prompt(ConfigSiteSpecs.getDefaultUserDefinedPrompt(1));
    csd.setUserField2Prompt(ConfigSiteSpecs.getDefaultUserDefinedPrompt(2));
    csd.setUserField3Prompt(ConfigSiteSpecs.getDefaultUserDefinedPrompt(3));
    csd.setUserField4Prompt(ConfigSiteSpecs.getDefaultUserDefinedPrompt(4));
    csd.setUserField5Prompt(ConfigSiteSpecs.getDefaultUserDefinedPrompt(5));
    // All three textbook circulation view flags (patron, class, teacher) start true.
    csd.setTextbookCircViewToPatron(true);
    csd.setTextbookCircViewToClass(true);
    csd.setTextbookCircViewToTeacher(true);
    csd.setAllowReadingLevelAndInterestLevelSearches(true);
    csd.setDefaultBasicSearchToShowMore(true);
    // Lost-item fines are auto-created for library and textbook loans by default. The asset
    // counterpart is not set here and stays false.
    csd.setAutoCreateLostFineLibrary(true);
    csd.setAutoCreateLostFineTextbook(true);
    // The term length 9 and the display flag 1 below are the only int settings that create()
    // changes from 0.
    csd.setStoreBasicSearchTermLength(9);
    csd.setSafariDisplayFlag(1);
    try
    {
      // The local reference is replaced by what EJBHelper.create returns, so the caller receives
      // that instance rather than the one built above.
      csd = EJBHelper.create(csd);
    }
    catch (Exception ex)
    {
      // Any failure, checked or unchecked, is reported as a CreateException. Its message carries
      // csd.toString(), with the guest password masked, and the stack trace rendered as text. The
      // exception object itself is not attached as a cause.
      throw new CreateException("Unable to create " + csd + " -- " + StringHelper.stackTraceToString(ex));
    }
    return csd;
  }

  /**
   * Loads the row by the fixed PRIMARY_KEY, so it takes no argument. What happens when no row
   * exists is decided by EJBHelper.findByPK, within the declared FinderException.
   */
  public static ConfigSiteDefaults findByPrimaryKey() throws FinderException
  {
    // The cast is checked only at run time, so a non-null result of another type would raise
    // ClassCastException here.
    return (ConfigSiteDefaults) EJBHelper.findByPK(ConfigSiteDefaults.class, PRIMARY_KEY);
  }

  /**
   * Shared by all five prompt setters so that each sort key is built the same way. The prompt and
   * the value 60 go to StringHelper.makeSortKey, and its return value is stored unchanged.
   */
  private String makeUserFieldPromptSortKey(String prompt)
  {
    return StringHelper.makeSortKey(prompt, 60);
  }

  /**
   * Assigns the prompt first and then derives its sort key from that field, so the two columns
   * change together. Swapping the two lines would build the key from the old prompt.
   */
  public void setUserField1Prompt(String newUserField1Prompt)
  {
    this.userField1Prompt = newUserField1Prompt;
    // The helper reads the field just assigned, so a null or empty prompt is passed on as it is,
    // and the key becomes whatever StringHelper.makeSortKey returns for that input.
    this.userField1PromptSortKey = makeUserFieldPromptSortKey(userField1Prompt);
  }

  public String getUserField1Prompt()
  {
    return userField1Prompt;
  }

  public String getEBookGuestPassword()
  {
    return eBookGuestPassword;
  }

  public void setEBookGuestPassword(String eBookGuestPassword)
  {
    this.eBookGuestPassword = eBookGuestPassword;
  }

  /**
   * Same store-then-derive order as setUserField1Prompt, applied to the second prompt and its key.
   */
  public void setUserField2Prompt(String newUserField2Prompt)
  {
    this.userField2Prompt = newUserField2Prompt;
    this.userField2PromptSortKey = makeUserFieldPromptSortKey(userField2Prompt);
  }

  public String getUserField2Prompt()
  {
    return userField2Prompt;
  }

  /**
   * Same store-then-derive order, applied to the third prompt and its key.
   */
  public void setUserField3Prompt(String newUserField3Prompt)
  {
    this.userField3Prompt = newUserField3Prompt;
    this.userField3PromptSortKey = makeUserFieldPromptSortKey(userField3Prompt);
  }

  public String getUserField3Prompt()
  {
    return userField3Prompt;
  }

  /**
   * Same store-then-derive order, applied to the fourth prompt and its key.
   */
  public void setUserField4Prompt(String newUserField4Prompt)
  {
    this.userField4Prompt = newUserField4Prompt;
    this.userField4PromptSortKey = makeUserFieldPromptSortKey(userField4Prompt);
  }

  public String getUserField4Prompt()
  {
    return userField4Prompt;
  }

  /**
   * Same store-then-derive order, applied to the fifth prompt and its key.
   */
  public void setUserField5Prompt(String newUserField5Prompt)
  {
    this.userField5Prompt = newUserField5Prompt;
    this.userField5PromptSortKey = makeUserFieldPromptSortKey(userField5Prompt);
  }

  public String getUserField5Prompt()
  {
    return userField5Prompt;
  }

  /**
   * Stores the value as given, empty or null included. The fallback to the default theme happens
   * only on read, in getDefaultQuestTheme.
   */
  public void setDefaultQuestTheme(String newDefaultQuestTheme)
  {
    this.defaultQuestTheme = newDefaultQuestTheme;
  }

  /**
   * Reads with repair: when StringHelper.isEmpty reports the field empty, the getter writes the
   * default theme folder back before returning it. A read can therefore change the entity's state,
   * and because equals and hashCode use the raw field, calling this getter can change the
   * instance's hash code.
   */
  public String getDefaultQuestTheme()
  {
    if (StringHelper.isEmpty(defaultQuestTheme))
    {
      // Writes through the setter rather than the field, using the same folder constant as the
      // field initializer, so both paths yield an identical default.
      setDefaultQuestTheme(DestinyQuestThemes.THEME_BLUEMAZE.getCssFolder());
    }
    return defaultQuestTheme;
  }

  /**
   * @return Returns the defaultUserDefinedLabel.
   */
  public boolean isDefaultUserDefinedLabel()
  {
    return defaultUserDefinedLabel;
  }

  public void setDefaultUserDefinedLabel(boolean labelFlag)
  {
    this.defaultUserDefinedLabel = labelFlag;
  }

  /**
   * An int code rather than a boolean, stored without a range check. displayMyQuestPatronPictures
   * is a separate column and is not kept in step with this one.
   */
  public void setDisplayPatronPictures(int newDisplayPatronPictures)
  {
    this.displayPatronPictures = newDisplayPatronPictures;
  }

  public int getDisplayPatronPictures()
  {
    return displayPatronPictures;
  }

  public void setDeleteExpiredHolds(boolean newDeleteExpiredHolds)
  {
    this.deleteExpiredHolds = newDeleteExpiredHolds;
  }

  public boolean isDeleteExpiredHolds()
  {
    return deleteExpiredHolds;
  }

  /**
   * The day count is kept apart from deleteExpiredHolds, so setting it does not turn the flag on.
   */
  public void setDeleteExpiredHoldsDays(int newDeleteExpiredHoldsDays)
  {
    this.deleteExpiredHoldsDays = newDeleteExpiredHoldsDays;
  }

  public int getDeleteExpiredHoldsDays()
  {
    return deleteExpiredHoldsDays;
  }

  /**
   * Delivery method is an int code stored as given; no check against known codes happens here.
   */
  public void setDefaultILLdeliveryMethod(int defaultILLdeliveryMethod)
  {
    this.defaultILLdeliveryMethod = defaultILLdeliveryMethod;
  }

  public int getDefaultILLdeliveryMethod()
  {
    return defaultILLdeliveryMethod;
  }

  /**
   * Only stores the flag; no fine is calculated in this class.
   */
  public void setAutoCalculateFines(boolean autoCalculateFines)
  {
    this.autoCalculateFines = autoCalculateFines;
  }

  public boolean isAutoCalculateFines()
  {
    return this.autoCalculateFines;
  }

  /**
   * The waive-note flags for library, textbook and asset fines are separate columns, as are the
   * matching refund-note flags further down. Setting one leaves the others unchanged.
   */
  public void setRequireWaiveLibraryFineNote(boolean requireWaiveLibraryFineNote)
  {
    this.requireWaiveLibraryFineNote = requireWaiveLibraryFineNote;
  }

  public boolean isRequireWaiveLibraryFineNote()
  {
    return this.requireWaiveLibraryFineNote;
  }

  public void setRequireWaiveTextbookFineNote(boolean requireWaiveTextbookFineNote)
  {
    this.requireWaiveTextbookFineNote = requireWaiveTextbookFineNote;
  }

  public boolean isRequireWaiveTextbookFineNote()
  {
    return requireWaiveTextbookFineNote;
  }

  /**
   * The visibility flags pair by number with the five prompts but are independent columns, so
   * hiding a field leaves its prompt and sort key as they were.
   */
  public void setShowUserField1(boolean value)
  {
    this.showUserField1 = value;
  }

  public boolean isShowUserField1()
  {
    return showUserField1;
  }

  public void setShowUserField2(boolean value)
  {
    this.showUserField2 = value;
  }

  public boolean isShowUserField2()
  {
    return showUserField2;
  }

  public void setShowUserField3(boolean value)
  {
    this.showUserField3 = value;
  }

  public boolean isShowUserField3()
  {
    return showUserField3;
  }

  public void setShowUserField4(boolean value)
  {
    this.showUserField4 = value;
  }

  public boolean isShowUserField4()
  {
    return showUserField4;
  }

  public void setShowUserField5(boolean value)
  {
    this.showUserField5 = value;
  }

  public boolean isShowUserField5()
  {
    return showUserField5;
  }

  /**
   * @return Returns the allowDistrictCircs.
   */
  public boolean isAllowDistrictCircs()
  {
    // The library, asset and textbook district circulation flags and the district renew flag are
    // four separate columns, so changing one does not affect the others.
    return allowDistrictCircs;
  }

  /**
   * @param value The allowDistrictCircs to set.
   */
  public void setAllowDistrictCircs(boolean value)
  {
    this.allowDistrictCircs = value;
  }

  /**
   * @return Returns the allowDistrictAssetCircs.
   */
  public boolean isAllowDistrictAssetCircs()
  {
    return allowDistrictAssetCircs;
  }

  /**
   * @param value The allowDistrictAssetCircs to set.
   */
  public void setAllowDistrictAssetCircs(boolean value)
  {
    this.allowDistrictAssetCircs = value;
  }

  public void setUseAcceleratedReader(boolean useAR)
  {
    this.useAcceleratedReader = useAR;
  }

  public boolean isUseAcceleratedReader()
  {
    return this.useAcceleratedReader;
  }

  public boolean isCleanupTitleOnCopyDelete()
  {
    return cleanupTitleOnCopyDelete;
  }

  public void setCleanupTitleOnCopyDelete(boolean newCleanupTitleOnCopyDelete)
  {
    this.cleanupTitleOnCopyDelete = newCleanupTitleOnCopyDelete;
  }

  public void setUseReadingCounts(boolean useRC)
  {
    this.useReadingCounts = useRC;
  }

  public boolean isUseReadingCounts()
  {
    return this.useReadingCounts;
  }

  /**
   * @return Returns the ConfigSiteDefaultsVO.
   */
  public ConfigSiteDefaultsVO getConfigSiteDefaultsValue() throws BaseException
  {
    // EJBHelper.getVO supplies the value object by class, and this entity is then handed to the
    // VO's initialize method. What the VO takes from the entity is decided there, and the filled
    // VO is returned to the caller.
    ConfigSiteDefaultsVO vo = (ConfigSiteDefaultsVO) EJBHelper.getVO(ConfigSiteDefaultsVO.class);
    vo.initialize(this);
    return vo;
  }

  /**
   * @param vo The ConfigSiteDefaultsVO to merge into this entity.
   */
  public void setConfigSiteDefaultsValue(ConfigSiteDefaultsVO vo) throws BaseException
  {
    // A null VO is ignored and leaves the entity unchanged. Otherwise the VO's merge method
    // receives this entity and decides which of its fields to write.
    if (vo != null)
    {
      vo.merge(this);
    }
  }

  /**
   * @param newReserveLeadTime The reserveLeadTime to set.
   */
  public void setReserveLeadTime(int newReserveLeadTime)
  {
    // Lead time is an int stored as given; a row made by create() holds 0.
    this.reserveLeadTime = newReserveLeadTime;
  }

  /**
   * @return Returns the reserveLeadTime.
   */
  public int getReserveLeadTime()
  {
    return reserveLeadTime;
  }

  /**
   * @return Returns the userField1PromptSortKey.
   */
  public String getUserField1PromptSortKey()
  {
    // Returns the key last computed by the matching prompt setter, or the key loaded with the row.
    return userField1PromptSortKey;
  }

  /**
   * @return Returns the userField2PromptSortKey.
   */
  public String getUserField2PromptSortKey()
  {
    return userField2PromptSortKey;
  }

  /**
   * @return Returns the userField3PromptSortKey.
   */
  public String getUserField3PromptSortKey()
  {
    return userField3PromptSortKey;
  }

  /**
   * @return Returns the userField4PromptSortKey.
   */
  public String getUserField4PromptSortKey()
  {
    return userField4PromptSortKey;
  }

  /**
   * @return Returns the userField5PromptSortKey.
   */
  public String getUserField5PromptSortKey()
  {
    return userField5PromptSortKey;
  }

  public void setUseLexile(boolean useLexile)
  {
    this.useLexile = useLexile;
  }

  public boolean isUseLexile()
  {
    return useLexile;
  }

  public void setUseFountasAndPinnell(boolean useFountasAndPinnell)
  {
    this.useFountasAndPinnell = useFountasAndPinnell;
  }

  public boolean isUseFountasAndPinnell()
  {
    return useFountasAndPinnell;
  }

  /**
   * Stored directly with no range check. The matching total length is set separately through
   * setTextbookSymbologyTotalLength.
   */
  public void setTextbookSymbologyCode(int i)
  {
    textbookSymbologyCode = i;
  }

  public int getTextbookSymbologyCode()
  {
    return textbookSymbologyCode;
  }

  public void setPatronSymbologyCode(int patronSymbologyCode)
  {
    this.patronSymbologyCode = patronSymbologyCode;
  }

  public int getPatronSymbologyCode()
  {
    return this.patronSymbologyCode;
  }

  /**
   * @param librarySymbologyCode The librarySymbologyCode to set.
   */
  public void setLibrarySymbologyCode(int librarySymbologyCode)
  {
    this.librarySymbologyCode = librarySymbologyCode;
  }

  /**
   * @return Returns the librarySymbologyCode.
   */
  public int getLibrarySymbologyCode()
  {
    return librarySymbologyCode;
  }

  /**
   * @param librarySymbologyTotalLength The librarySymbologyTotalLength to set.
   */
  public void setLibrarySymbologyTotalLength(int librarySymbologyTotalLength)
  {
    this.librarySymbologyTotalLength = librarySymbologyTotalLength;
  }

  /**
   * @return Returns the librarySymbologyTotalLength.
   */
  public int getLibrarySymbologyTotalLength()
  {
    return librarySymbologyTotalLength;
  }

  public void setTextbookSymbologyTotalLength(int textbookSymbologyTotalLength)
  {
    this.textbookSymbologyTotalLength = textbookSymbologyTotalLength;
  }

  public int getTextbookSymbologyTotalLength()
  {
    return textbookSymbologyTotalLength;
  }

  public void setPatronSymbologyTotalLength(int patronSymbologyTotalLength)
  {
    this.patronSymbologyTotalLength = patronSymbologyTotalLength;
  }

  public int getPatronSymbologyTotalLength()
  {
    return patronSymbologyTotalLength;
  }

  public void setSkipLeadingArticlesInSearchTerms(boolean skipLeadingArticlesInSearchTerms)
  {
    this.skipLeadingArticlesInSearchTerms = skipLeadingArticlesInSearchTerms;
  }

  public boolean isSkipLeadingArticlesInSearchTerms()
  {
    return skipLeadingArticlesInSearchTerms;
  }

  /**
   * Stored as given; a row made by create() holds 0.
   */
  public void setInventoryDifferencesInDewey(int inventoryDifferencesInDewey)
  {
    this.inventoryDifferencesInDewey = inventoryDifferencesInDewey;
  }

  public int getInventoryDifferencesInDewey()
  {
    return inventoryDifferencesInDewey;
  }

  public int getInventoryCheckShelfOrder()
  {
    return inventoryCheckShelfOrder;
  }

  public void setInventoryCheckShelfOrder(int inventoryCheckShelfOrder)
  {
    this.inventoryCheckShelfOrder = inventoryCheckShelfOrder;
  }

  public int getAssetSymbologyCode()
  {
    return assetSymbologyCode;
  }

  public void setAssetSymbologyCode(int assetSymbologyCode)
  {
    this.assetSymbologyCode = assetSymbologyCode;
  }

  public int getAssetSymbologyTotalLength()
  {
    return assetSymbologyTotalLength;
  }

  public void setAssetSymbologyTotalLength(int assetSymbologyTotalLength)
  {
    this.assetSymbologyTotalLength = assetSymbologyTotalLength;
  }

  /**
   * @return the locationSymbologyCode
   */
  public int getLocationSymbologyCode()
  {
    return locationSymbologyCode;
  }

  /**
   * @param locationSymbologyCode the locationSymbologyCode to set
   */
  public void setLocationSymbologyCode(int locationSymbologyCode)
  {
    this.locationSymbologyCode = locationSymbologyCode;
  }

  /**
   * @return the locationSymbologyTotalLength
   */
  public int getLocationSymbologyTotalLength()
  {
    return locationSymbologyTotalLength;
  }

  /**
   * @param locationSymbologyTotalLength the locationSymbologyTotalLength to set
   */
  public void setLocationSymbologyTotalLength(int locationSymbologyTotalLength)
  {
    this.locationSymbologyTotalLength = locationSymbologyTotalLength;
  }

  /**
   * @return Returns the allowOtherSitesToAssignMyLicenses.
   */
  public boolean isAllowOtherSitesToAssignMyLicenses()
  {
    return allowOtherSitesToAssignMyLicenses;
  }

  /**
   * @param allowOtherSitesToAssignMyLicenses The allowOtherSitesToAssignMyLicenses to set.
   */
  public void setAllowOtherSitesToAssignMyLicenses(boolean allowOtherSitesToAssignMyLicenses)
  {
    this.allowOtherSitesToAssignMyLicenses = allowOtherSitesToAssignMyLicenses;
  }

  /**
   * @return Returns the allowDistrictTextbookCircs.
   */
  public boolean isAllowDistrictTextbookCircs()
  {
    return allowDistrictTextbookCircs;
  }

  /**
   * @param allowDistrictTextbookCircs The allowDistrictTextbookCircs to set.
   */
  public void setAllowDistrictTextbookCircs(boolean allowDistrictTextbookCircs)
  {
    this.allowDistrictTextbookCircs = allowDistrictTextbookCircs;
  }

  /**
   * The French and Spanish flags are independent of defaultLanguage, and nothing here checks that
   * the default language is one the flags allow.
   */
  public boolean isAllowFrench()
  {
    return allowFrench;
  }

  public void setAllowFrench(boolean allowFrench)
  {
    this.allowFrench = allowFrench;
  }

  public boolean isAllowSpanish()
  {
    return allowSpanish;
  }

  public void setAllowSpanish(boolean allowSpanish)
  {
    this.allowSpanish = allowSpanish;
  }

  public int getDefaultLanguage()
  {
    return defaultLanguage;
  }

  /**
   * The language is an int code stored as given.
   */
  public void setDefaultLanguage(int defaultLanguage)
  {
    this.defaultLanguage = defaultLanguage;
  }

  public int getDetailExploreOrder()
  {
    return detailExploreOrder;
  }

  /**
   * Order values for the detail sections are independent, so giving two sections the same order is
   * not prevented here.
   */
  public void setDetailExploreOrder(int detailExploreOrder)
  {
    this.detailExploreOrder = detailExploreOrder;
  }

  public boolean isDetailExploreAlwaysShow()
  {
    return detailExploreAlwaysShow;
  }

  public void setDetailExploreAlwaysShow(boolean detailExploreAlwaysShow)
  {
    this.detailExploreAlwaysShow = detailExploreAlwaysShow;
  }

  public int getDetailQuizInfoOrder()
  {
    return detailQuizInfoOrder;
  }

  public void setDetailQuizInfoOrder(int detailQuizInfoOrder)
  {
    this.detailQuizInfoOrder = detailQuizInfoOrder;
  }

  public boolean isDetailQuizInfoAlwaysShow()
  {
    return detailQuizInfoAlwaysShow;
  }

  public void setDetailQuizInfoAlwaysShow(boolean detailQuizInfoAlwaysShow)
  {
    this.detailQuizInfoAlwaysShow = detailQuizInfoAlwaysShow;
  }

  public int getDetailPublicationInfoOrder()
  {
    return detailPublicationInfoOrder;
  }

  public void setDetailPublicationInfoOrder(int detailPublicationInfoOrder)
  {
    this.detailPublicationInfoOrder = detailPublicationInfoOrder;
  }

  public boolean isDetailPublicationInfoAlwaysShow()
  {
    return detailPublicationInfoAlwaysShow;
  }

  public void setDetailPublicationInfoAlwaysShow(boolean detailPublicationInfoAlwaysShow)
  {
    this.detailPublicationInfoAlwaysShow = detailPublicationInfoAlwaysShow;
  }

  public int getDetailAwardsOrder()
  {
    return detailAwardsOrder;
  }

  public void setDetailAwardsOrder(int detailAwardsOrder)
  {
    this.detailAwardsOrder = detailAwardsOrder;
  }

  public boolean isDetailAwardsAlwaysShow()
  {
    return detailAwardsAlwaysShow;
  }

  public void setDetailAwardsAlwaysShow(boolean detailAwardsAlwaysShow)
  {
    this.detailAwardsAlwaysShow = detailAwardsAlwaysShow;
  }

  public int getDetailAdditionalInfoOrder()
  {
    return detailAdditionalInfoOrder;
  }

  public void setDetailAdditionalInfoOrder(int detailAdditionalInfoOrder)
  {
    this.detailAdditionalInfoOrder = detailAdditionalInfoOrder;
  }

  public boolean isDetailAdditionalInfoAlwaysShow()
  {
    return detailAdditionalInfoAlwaysShow;
  }

  public void setDetailAdditionalInfoAlwaysShow(boolean detailAdditionalInfoAlwaysShow)
  {
    this.detailAdditionalInfoAlwaysShow = detailAdditionalInfoAlwaysShow;
  }

  public boolean isCustomSoundAllIsWell()
  {
    return customSoundAllIsWell;
  }

  public void setCustomSoundAllIsWell(boolean customSoundAllIsWell)
  {
    this.customSoundAllIsWell = customSoundAllIsWell;
  }

  public int getDisplayReviewNameOption()
  {
    return displayReviewNameOption;
  }

  public void setDisplayReviewNameOption(int displayReviewNameOption)
  {
    this.displayReviewNameOption = displayReviewNameOption;
  }

  public boolean isCustomSoundFineOverdue()
  {
    return customSoundFineOverdue;
  }

  public void setCustomSoundFineOverdue(boolean customSoundFineOverdue)
  {
    this.customSoundFineOverdue = customSoundFineOverdue;
  }

  public boolean isCustomSoundHoldReserveReady()
  {
    return customSoundHoldReserveReady;
  }

  public void setCustomSoundHoldReserveReady(boolean customSoundHoldReserveReady)
  {
    this.customSoundHoldReserveReady = customSoundHoldReserveReady;
  }

  public boolean isCustomSoundAttentionNeeded()
  {
    return this.customSoundAttentionNeeded;
  }

  public void setCustomSoundAttentionNeeded(boolean newCustomSoundAttentionNeeded)
  {
    this.customSoundAttentionNeeded = newCustomSoundAttentionNeeded;
  }

  /**
   * Sort order is an int code stored as given; a row made by create() holds 0.
   */
  public int getDefaultSearchSortOrder()
  {
    return defaultSearchSortOrder;
  }

  public void setDefaultSearchSortOrder(int defaultSearchSortOrder)
  {
    this.defaultSearchSortOrder = defaultSearchSortOrder;
  }

  public int getVisualSearchDisplay()
  {
    return visualSearchDisplay;
  }

  public void setVisualSearchDisplay(int visualSearchDisplay)
  {
    this.visualSearchDisplay = visualSearchDisplay;
  }

  /**
   * @return Returns the allowDistrictRenews.
   */
  public boolean isAllowDistrictRenews()
  {
    return allowDistrictRenews;
  }

  /**
   * @param allowDistrictRenews The allowDistrictRenews to set.
   */
  public void setAllowDistrictRenews(boolean allowDistrictRenews)
  {
    this.allowDistrictRenews = allowDistrictRenews;
  }

  public boolean isStoreBasicSearchTermData()
  {
    return storeBasicSearchTermData;
  }

  public void setStoreBasicSearchTermData(boolean storeBasicSearchTermData)
  {
    this.storeBasicSearchTermData = storeBasicSearchTermData;
  }

  /**
   * No bounds check; create() sets 9.
   */
  public int getStoreBasicSearchTermLength()
  {
    return storeBasicSearchTermLength;
  }

  public void setStoreBasicSearchTermLength(int storeBasicSearchTermLength)
  {
    this.storeBasicSearchTermLength = storeBasicSearchTermLength;
  }

  /**
   * Textbook and asset duplicate-checkout alerts are separate flags; the asset one is further
   * down.
   */
  public boolean isAlertDuplicateTextbookCheckout()
  {
    return alertDuplicateTextbookCheckout;
  }

  public void setAlertDuplicateTextbookCheckout(boolean alertDuplicateTextbookCheckout)
  {
    this.alertDuplicateTextbookCheckout = alertDuplicateTextbookCheckout;
  }

  /**
   * @return the libraryLoanPeriodType
   */
  public int getLibraryLoanPeriodType()
  {
    // Loan period type is an int code stored as given.
    return libraryLoanPeriodType;
  }

  /**
   * @param libraryLoanPeriodType the libraryLoanPeriodType to set
   */
  public void setLibraryLoanPeriodType(int libraryLoanPeriodType)
  {
    this.libraryLoanPeriodType = libraryLoanPeriodType;
  }

  public boolean isEnableSearchSuggestionsInQuest()
  {
    return enableSearchSuggestionsInQuest;
  }

  public void setEnableSearchSuggestionsInQuest(boolean enableSearchSuggestionsInQuest)
  {
    this.enableSearchSuggestionsInQuest = enableSearchSuggestionsInQuest;
  }

  public boolean isPreferredLanvalixClassicTextbookPrefix()
  {
    return preferredLanvalixClassicTextbookPrefix;
  }

  public void setPreferredLanvalixClassicTextbookPrefix(boolean preferredLanvalixClassicTextbookPrefix)
  {
    this.preferredLanvalixClassicTextbookPrefix = preferredLanvalixClassicTextbookPrefix;
  }

  public boolean isIncludeNewArrivalsInQuest()
  {
    return includeNewArrivalsInQuest;
  }

  public void setIncludeNewArrivalsInQuest(boolean includeNewArrivalsInQuest)
  {
    this.includeNewArrivalsInQuest = includeNewArrivalsInQuest;
  }

  public boolean isAllowUserCreateLogin()
  {
    return allowUserCreateLogin;
  }

  public void setAllowUserCreateLogin(boolean allowUserCreateLogin)
  {
    this.allowUserCreateLogin = allowUserCreateLogin;
  }

  public int getTextbookMaxCheckouts()
  {
    return textbookMaxCheckouts;
  }

  /**
   * Stored as given; a row made by create() holds 0.
   */
  public void setTextbookMaxCheckouts(int textbookMaxCheckouts)
  {
    this.textbookMaxCheckouts = textbookMaxCheckouts;
  }

  public boolean isTextbookBlockOnFinesOrOverdues()
  {
    return textbookBlockOnFinesOrOverdues;
  }

  public void setTextbookBlockOnFinesOrOverdues(boolean textbookBlockOnFinesOrOverdues)
  {
    this.textbookBlockOnFinesOrOverdues = textbookBlockOnFinesOrOverdues;
  }

  public boolean isTextbookAutoDemoteCopyCondition()
  {
    return textbookAutoDemoteCopyCondition;
  }

  public void setTextbookAutoDemoteCopyCondition(boolean textbookAutoDemoteCopyCondition)
  {
    this.textbookAutoDemoteCopyCondition = textbookAutoDemoteCopyCondition;
  }

  public int getTextbookCircsForNew()
  {
    return textbookCircsForNew;
  }

  /**
   * The four condition counts are set one by one, and nothing here orders them against each other.
   */
  public void setTextbookCircsForNew(int textbookCircsForNew)
  {
    this.textbookCircsForNew = textbookCircsForNew;
  }

  public int getTextbookCircsForGood()
  {
    return textbookCircsForGood;
  }

  public void setTextbookCircsForGood(int textbookCircsForGood)
  {
    this.textbookCircsForGood = textbookCircsForGood;
  }

  public int getTextbookCircsForFair()
  {
    return textbookCircsForFair;
  }

  public void setTextbookCircsForFair(int textbookCircsForFair)
  {
    this.textbookCircsForFair = textbookCircsForFair;
  }

  public int getTextbookCircsForPoor()
  {
    return textbookCircsForPoor;
  }

  public void setTextbookCircsForPoor(int textbookCircsForPoor)
  {
    this.textbookCircsForPoor = textbookCircsForPoor;
  }

  public boolean isOverdueToLostEnable()
  {
    return overdueToLostEnable;
  }

  public void setOverdueToLostEnable(boolean overdueToLostEnable)
  {
    this.overdueToLostEnable = overdueToLostEnable;
  }

  public int getOverdueToLostDays()
  {
    return overdueToLostDays;
  }

  /**
   * Stored even while overdueToLostEnable is false, so the day count survives when the flag is
   * switched off and on again.
   */
  public void setOverdueToLostDays(int overdueToLostDays)
  {
    this.overdueToLostDays = overdueToLostDays;
  }

  public boolean isAllowWebPathExpressThemes()
  {
    return allowWebPathExpressThemes;
  }

  public void setAllowWebPathExpressThemes(boolean allowWebPathExpressThemes)
  {
    this.allowWebPathExpressThemes = allowWebPathExpressThemes;
  }

  public boolean isTextbookCircViewToPatron()
  {
    return textbookCircViewToPatron;
  }

  /**
   * create() sets this flag and the class and teacher view flags to true.
   */
  public void setTextbookCircViewToPatron(boolean textbookCircViewToPatron)
  {
    this.textbookCircViewToPatron = textbookCircViewToPatron;
  }

  public boolean isTextbookCircViewToClass()
  {
    return textbookCircViewToClass;
  }

  public void setTextbookCircViewToClass(boolean textbookCircViewToClass)
  {
    this.textbookCircViewToClass = textbookCircViewToClass;
  }

  public boolean isTextbookCircViewToTeacher()
  {
    return textbookCircViewToTeacher;
  }

  public void setTextbookCircViewToTeacher(boolean textbookCircViewToTeacher)
  {
    this.textbookCircViewToTeacher = textbookCircViewToTeacher;
  }

  /**
   * Reports the fixed constant as the key rather than reading the siteID field, so any instance
   * asked for its key gives PRIMARY_KEY.
   */
  public Serializable getPK()
  {
    return PRIMARY_KEY;
  }

  /**
   * @return Returns the siteID, which is always the fixed PRIMARY_KEY.
   */
  public Long getSiteID()
  {
    // The siteID field is not read here, so callers see the constant even if the field holds
    // something else. equals, hashCode and toString, by contrast, use the field itself.
    return PRIMARY_KEY;
  }

  /**
   * @param siteID The siteID to set.
   */
  private void setSiteID(Long siteID)
  {
    // Private, so only this class can change the key field through a method. Field-level @Id lets
    // the persistence layer set the field without this setter.
    this.siteID = siteID;
  }

  public void remove() throws RemoveException
  {
    // Passes this instance to EJBHelper.delete; the method is declared to throw RemoveException.
    EJBHelper.delete(this);
  }

  @Override
  public int hashCode()
  {
    // Folds each field into the result with the usual multiply-by-31-and-add step, starting from
    // 1. Worked start: a null context name gives 31 × 1 + 0 = 31, then
    // alertDuplicateTextbookCheckout true gives 31 × 31 + 1231 = 2192. Int overflow wraps
    // silently, which is harmless for a hash.
    final int prime = 31;
    int result = 1;
    // The context name from the superclass is part of the hash. A null name contributes 0,
    // consistent with equals, which treats two null names as equal.
    result = prime * result + ((getContextName() == null) ? 0 : getContextName().hashCode());
    // Booleans contribute 1231 for true and 1237 for false, the same values Boolean.hashCode uses.
    result = prime * result + (alertDuplicateTextbookCheckout ? 1231 : 1237);
    result = prime * result + (alertDuplicateAssetCheckout ? 1231 : 1237);
    result = prime * result + (allowDistrictAssetCircs ? 1231 : 1237);
    result = prime * result + (allowDistrictCircs ? 1231 : 1237);
    result = prime * result + (allowDistrictRenews ? 1231 : 1237);
    result = prime * result + (allowDistrictTextbookCircs ? 1231 : 1237);
    result = prime * result + (allowFrench ? 1231 : 1237);
    result = prime * result + (allowOtherSitesToAssignMyLicenses ? 1231 : 1237);
    result = prime * result + (allowSpanish ? 1231 : 1237);
    result = prime * result + (allowUserCreateLogin ? 1231 : 1237);
    result = prime * result + (allowWebPathExpressThemes ? 1231 : 1237);
    // Each int setting is added as its own hash value.
    result = prime * result + assetSymbologyCode;
    result = prime * result + assetSymbologyTotalLength;
    result = prime * result + (autoCalculateFines ? 1231 : 1237);
    result = prime * result + (cleanupTitleOnCopyDelete ? 1231 : 1237);
    // The raw siteID field, not getSiteID(), is hashed; null contributes 0.
    result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
    result = prime * result + (customSoundAllIsWell ? 1231 : 1237);
    result = prime * result + (customSoundAttentionNeeded ? 1231 : 1237);
    result = prime * result + (customSoundFineOverdue ? 1231 : 1237);
    result = prime * result + (customSoundHoldReserveReady ? 1231 : 1237);
    result = prime * result + defaultLanguage;
    result = prime * result + ((defaultQuestTheme == null) ? 0 : defaultQuestTheme.hashCode());
    result = prime * result + defaultSearchSortOrder;
    result = prime * result + (defaultUserDefinedLabel ? 1231 : 1237);
    result = prime * result + (deleteExpiredHolds ? 1231 : 1237);
    result = prime * result + deleteExpiredHoldsDays;
    result = prime * result + defaultILLdeliveryMethod;
    result = prime * result + (detailAdditionalInfoAlwaysShow ? 1231 : 1237);
    result = prime * result + detailAdditionalInfoOrder;
    result = prime * result + (detailAwardsAlwaysShow ? 1231 : 1237);
    result = prime * result + detailAwardsOrder;
    result = prime * result + (detailExploreAlwaysShow ? 1231 : 1237);
    result = prime * result + detailExploreOrder;
    result = prime * result + (detailPublicationInfoAlwaysShow ? 1231 : 1237);
    result = prime * result + detailPublicationInfoOrder;
    result = prime * result + (detailQuizInfoAlwaysShow ? 1231 : 1237);
    result = prime * result + detailQuizInfoOrder;
    result = prime * result + displayPatronPictures;
    result = prime * result + displayReviewNameOption;
    result = prime * result + (enableSearchSuggestionsInQuest ? 1231 : 1237);
    result = prime * result + (includeNewArrivalsInQuest ? 1231 : 1237);
    result = prime * result + inventoryCheckShelfOrder;
    result = prime * result + inventoryDifferencesInDewey;
    result = prime * result + libraryLoanPeriodType;
    result = prime * result + librarySymbologyCode;
    result = prime * result + librarySymbologyTotalLength;
    result = prime * result + locationSymbologyCode;
    result = prime * result + locationSymbologyTotalLength;
    result = prime * result + overdueToLostDays;
    result = prime * result + (overdueToLostEnable ? 1231 : 1237);
    result = prime * result + patronSymbologyCode;
    result = prime * result + patronSymbologyTotalLength;
    result = prime * result + (preferredLanvalixClassicTextbookPrefix ? 1231 : 1237);
    result = prime * result + (requireWaiveLibraryFineNote ? 1231 : 1237);
    result = prime * result + (requireWaiveTextbookFineNote ? 1231 : 1237);
    result = prime * result + reserveLeadTime;
    result = prime * result + (showUserField1 ? 1231 : 1237);
    result = prime * result + (showUserField2 ? 1231 : 1237);
    result = prime * result + (showUserField3 ? 1231 : 1237);
    result = prime * result + (showUserField4 ? 1231 : 1237);
    result = prime * result + (showUserField5 ? 1231 : 1237);
    result = prime * result + (skipLeadingArticlesInSearchTerms ? 1231 : 1237);
    result = prime * result + (storeBasicSearchTermData ? 1231 : 1237);
    result = prime * result + storeBasicSearchTermLength;
    result = prime * result + (textbookAutoDemoteCopyCondition ? 1231 : 1237);
    result = prime * result + (textbookBlockOnFinesOrOverdues ? 1231 : 1237);
    result = prime * result + (textbookCircViewToClass ? 1231 : 1237);
    result = prime * result + (textbookCircViewToPatron ? 1231 : 1237);
    result = prime * result + (textbookCircViewToTeacher ? 1231 : 1237);
    result = prime * result + (allowTextbookConsumableCheckout ? 1231 : 1237);
    result = prime * result + (lanvalixShelfCleanupEnabled ? 1231 : 1237);
    result = prime * result + textbookCircsForFair;
    result = prime * result + textbookCircsForGood;
    result = prime * result + textbookCircsForNew;
    result = prime * result + textbookCircsForPoor;
    result = prime * result + textbookMaxCheckouts;
    result = prime * result + textbookSymbologyCode;
    result = prime * result + textbookSymbologyTotalLength;
    result = prime * result + (useAcceleratedReader ? 1231 : 1237);
    result = prime * result + (useFountasAndPinnell ? 1231 : 1237);
    result = prime * result + (defaultBasicSearchToShowMore ? 1231 : 1237);
    result = prime * result + (allowReadingLevelAndInterestLevelSearches ? 1231 : 1237);
    result = prime * result + (useLexile ? 1231 : 1237);
    result = prime * result + (useReadingCounts ? 1231 : 1237);
    // String fields, including the unmasked guest password, contribute their String.hashCode, or 0
    // when null.
    result = prime * result + ((eBookGuestPassword == null) ? 0 : eBookGuestPassword.hashCode());
    result = prime * result + ((userField1Prompt == null) ? 0 : userField1Prompt.hashCode());
    // Sort keys are hashed in their own right, so two instances with equal prompts but differently
    // stored keys can hash apart.
    result = prime * result + ((userField1PromptSortKey == null) ? 0 : userField1PromptSortKey.hashCode());
    result = prime * result + ((userField2Prompt == null) ? 0 : userField2Prompt.hashCode());
    result = prime * result + ((userField2PromptSortKey == null) ? 0 : userField2PromptSortKey.hashCode());
    result = prime * result + ((userField3Prompt == null) ? 0 : userField3Prompt.hashCode());
    result = prime * result + ((userField3PromptSortKey == null) ? 0 : userField3PromptSortKey.hashCode());
    result = prime * result + ((userField4Prompt == null) ? 0 : userField4Prompt.hashCode());
    result = prime * result + ((userField4PromptSortKey == null) ? 0 : userField4PromptSortKey.hashCode());
    result = prime * result + ((userField5Prompt == null) ? 0 : userField5Prompt.hashCode());
    result = prime * result + ((userField5PromptSortKey == null) ? 0 : userField5PromptSortKey.hashCode());
    result = prime * result + visualSearchDisplay;
    result = prime * result + displayMyQuestPatronPictures;
    result = prime * result + (requireRefundLibraryFineNote ? 1231 : 1237);
    result = prime * result + (requireRefundTextbookFineNote ? 1231 : 1237);
    result = prime * result + safariDisplayFlag;
    result = prime * result + (prorateFineAmtBasedOnCpyCond ? 1231 : 1237);
    result = prime * result + createFinesUsing;
    result = prime * result + (allowTextbookCheckoutByISBN ? 1231 : 1237);
    result = prime * result + (allowUnbarcodedResourcesToCheckout ? 1231 : 1237);
    result = prime * result + (allowConsumableResourcesToCheckout ? 1231 : 1237);
    result = prime * result + (assetProrateFineAmtBasedOnDeprVal ? 1231 : 1237);
    result = prime * result + assetCreateFinesUsing;

    // Every field hashed above is also compared in equals, which keeps equal objects hashing
    // alike; a field added here must be compared there too. equals also compares
    // refundDaysLibrary, refundDaysTextbook, autoCreateLostFineLibrary and
    // autoCreateLostFineTextbook, which the hash leaves out, and that still keeps the contract.
    return result;
  }

  @Override
  public boolean equals(Object obj)
  {
    // Identity shortcut: an instance equals itself without walking the fields.
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    // instanceof also admits subclasses of this entity, so a subclass instance with matching
    // fields compares equal.
    if (!(obj instanceof ConfigSiteDefaults))
    {
      return false;
    }
    ConfigSiteDefaults other = (ConfigSiteDefaults) obj;
    // The inherited context name is compared null-safely: two nulls match, and one null against a
    // non-null does not.
    if (getContextName() == null)
    {
      if (other.getContextName() != null)
      {
        return false;
      }
    }
    else if (!getContextName().equals(other.getContextName()))
    {
      return false;
    }
    // From here on each field is checked in turn, and the first mismatch returns false. The order
    // only decides which mismatch ends the walk, not the result.
    if (alertDuplicateTextbookCheckout != other.alertDuplicateTextbookCheckout)
    {
      return false;
    }
    if (alertDuplicateAssetCheckout != other.alertDuplicateAssetCheckout)
    {
      return false;
    }
    if (allowDistrictAssetCircs != other.allowDistrictAssetCircs)
    {
      return false;
    }
    if (allowDistrictCircs != other.allowDistrictCircs)
    {
      return false;
    }
    if (allowDistrictRenews != other.allowDistrictRenews)
    {
      return false;
    }
    if (allowDistrictTextbookCircs != other.allowDistrictTextbookCircs)
    {
      return false;
    }
    if (allowFrench != other.allowFrench)
    {
      return false;
    }
    if (allowOtherSitesToAssignMyLicenses != other.allowOtherSitesToAssignMyLicenses)
    {
      return false;
    }
    if (allowSpanish != other.allowSpanish)
    {
      return false;
    }
    if (allowUserCreateLogin != other.allowUserCreateLogin)
    {
      return false;
    }
    if (allowWebPathExpressThemes != other.allowWebPathExpressThemes)
    {
      return false;
    }
    if (assetSymbologyCode != other.assetSymbologyCode)
    {
      return false;
    }
    if (assetSymbologyTotalLength != other.assetSymbologyTotalLength)
    {
      return false;
    }
    if (autoCalculateFines != other.autoCalculateFines)
    {
      return false;
    }
    if (cleanupTitleOnCopyDelete != other.cleanupTitleOnCopyDelete)
    {
      return false;
    }
    // The raw siteID field is compared null-safely with the same pattern as the context name.
    if (siteID == null)
    {
      if (other.siteID != null)
      {
        return false;
      }
    }
    else if (!siteID.equals(other.siteID))
    {
      return false;
    }
    if (customSoundAllIsWell != other.customSoundAllIsWell)
    {
      return false;
    }
    if (customSoundAttentionNeeded != other.customSoundAttentionNeeded)
    {
      return false;
    }
    if (customSoundFineOverdue != other.customSoundFineOverdue)
    {
      return false;
    }
    // The refund-note flags for library and textbook are checked here, among the sound flags.
    // Their position has no effect on the outcome.
    if (requireRefundLibraryFineNote != other.requireRefundLibraryFineNote)
    {
      return false;
    }
    if (requireRefundTextbookFineNote != other.requireRefundTextbookFineNote)
    {
      return false;
    }
    if (customSoundHoldReserveReady != other.customSoundHoldReserveReady)
    {
      return false;
    }
    if (defaultLanguage != other.defaultLanguage)
    {
      return false;
    }
    if (defaultQuestTheme == null)
    {
      if (other.defaultQuestTheme != null)
      {
        return false;
      }
    }
    else if (!defaultQuestTheme.equals(other.defaultQuestTheme))
    {
      return false;
    }
    if (defaultSearchSortOrder != other.defaultSearchSortOrder)
    {
      return false;
    }
    if (defaultUserDefinedLabel != other.defaultUserDefinedLabel)
    {
      return false;
    }
    if (deleteExpiredHolds != other.deleteExpiredHolds)
    {
      return false;
    }
    if (deleteExpiredHoldsDays != other.deleteExpiredHoldsDays)
    {
      return false;
    }
    if (defaultILLdeliveryMethod != other.defaultILLdeliveryMethod)
    {
      return false;
    }
    if (detailAdditionalInfoAlwaysShow != other.detailAdditionalInfoAlwaysShow)
    {
      return false;
    }
    if (detailAdditionalInfoOrder != other.detailAdditionalInfoOrder)
    {
      return false;
    }
    if (detailAwardsAlwaysShow != other.detailAwardsAlwaysShow)
    {
      return false;
    }
    if (detailAwardsOrder != other.detailAwardsOrder)
    {
      return false;
    }
    if (detailExploreAlwaysShow != other.detailExploreAlwaysShow)
    {
      return false;
    }
    if (detailExploreOrder != other.detailExploreOrder)
    {
      return false;
    }
    if (detailPublicationInfoAlwaysShow != other.detailPublicationInfoAlwaysShow)
    {
      return false;
    }
    if (detailPublicationInfoOrder != other.detailPublicationInfoOrder)
    {
      return false;
    }
    if (detailQuizInfoAlwaysShow != other.detailQuizInfoAlwaysShow)
    {
      return false;
    }
    if (detailQuizInfoOrder != other.detailQuizInfoOrder)
    {
      return false;
    }
    if (displayPatronPictures != other.displayPatronPictures)
    {
      return false;
    }
    if (displayReviewNameOption != other.displayReviewNameOption)
    {
      return false;
    }
    if (enableSearchSuggestionsInQuest != other.enableSearchSuggestionsInQuest)
    {
      return false;
    }
    if (includeNewArrivalsInQuest != other.includeNewArrivalsInQuest)
    {
      return false;
    }
    if (inventoryCheckShelfOrder != other.inventoryCheckShelfOrder)
    {
      return false;
    }
    if (inventoryDifferencesInDewey != other.inventoryDifferencesInDewey)
    {
      return false;
    }
    if (libraryLoanPeriodType != other.libraryLoanPeriodType)
    {
      return false;
    }
    if (librarySymbologyCode != other.librarySymbologyCode)
    {
      return false;
    }
    if (librarySymbologyTotalLength != other.librarySymbologyTotalLength)
    {
      return false;
    }
    if (locationSymbologyCode != other.locationSymbologyCode)
    {
      return false;
    }
    if (locationSymbologyTotalLength != other.locationSymbologyTotalLength)
    {
      return false;
    }
    if (overdueToLostDays != other.overdueToLostDays)
    {
      return false;
    }
    if (overdueToLostEnable != other.overdueToLostEnable)
    {
      return false;
    }
    if (patronSymbologyCode != other.patronSymbologyCode)
    {
      return false;
    }
    if (patronSymbologyTotalLength != other.patronSymbologyTotalLength)
    {
      return false;
    }
    if (preferredLanvalixClassicTextbookPrefix != other.preferredLanvalixClassicTextbookPrefix)
    {
      return false;
    }
    if (requireWaiveLibraryFineNote != other.requireWaiveLibraryFineNote)
    {
      return false;
    }
    if (requireWaiveTextbookFineNote != other.requireWaiveTextbookFineNote)
    {
      return false;
    }
    if (reserveLeadTime != other.reserveLeadTime)
    {
      return false;
    }
    if (showUserField1 != other.showUserField1)
    {
      return false;
    }
    if (showUserField2 != other.showUserField2)
    {
      return false;
    }
    if (showUserField3 != other.showUserField3)
    {
      return false;
    }
    if (showUserField4 != other.showUserField4)
    {
      return false;
    }
    if (showUserField5 != other.showUserField5)
    {
      return false;
    }
    if (skipLeadingArticlesInSearchTerms != other.skipLeadingArticlesInSearchTerms)
    {
      return false;
    }
    if (storeBasicSearchTermData != other.storeBasicSearchTermData)
    {
      return false;
    }
    if (storeBasicSearchTermLength != other.storeBasicSearchTermLength)
    {
      return false;
    }
    if (textbookAutoDemoteCopyCondition != other.textbookAutoDemoteCopyCondition)
    {
      return false;
    }
    if (textbookBlockOnFinesOrOverdues != other.textbookBlockOnFinesOrOverdues)
    {
      return false;
    }
    if (textbookCircViewToClass != other.textbookCircViewToClass)
    {
      return false;
    }
    if (textbookCircViewToPatron != other.textbookCircViewToPatron)
    {
      return false;
    }
    if (textbookCircViewToTeacher != other.textbookCircViewToTeacher)
    {
      return false;
    }
    if (allowTextbookConsumableCheckout != other.allowTextbookConsumableCheckout)
    {
      return false;
    }
    if (lanvalixShelfCleanupEnabled != other.lanvalixShelfCleanupEnabled)
    {
      return false;
    }
    if (textbookCircsForFair != other.textbookCircsForFair)
    {
      return false;
    }
    if (textbookCircsForGood != other.textbookCircsForGood)
    {
      return false;
    }
    if (textbookCircsForNew != other.textbookCircsForNew)
    {
      return false;
    }
    if (textbookCircsForPoor != other.textbookCircsForPoor)
    {
      return false;
    }
    if (textbookMaxCheckouts != other.textbookMaxCheckouts)
    {
      return false;
    }
    if (textbookSymbologyCode != other.textbookSymbologyCode)
    {
      return false;
    }
    if (textbookSymbologyTotalLength != other.textbookSymbologyTotalLength)
    {
      return false;
    }
    if (useAcceleratedReader != other.useAcceleratedReader)
    {
      return false;
    }
    if (autoCreateLostFineLibrary != other.autoCreateLostFineLibrary)
    {
      return false;
    }
    if (autoCreateLostFineTextbook != other.autoCreateLostFineTextbook)
    {
      return false;
    }

    if (useFountasAndPinnell != other.useFountasAndPinnell)
    {
      return false;
    }
    if (useLexile != other.useLexile)
    {
      return false;
    }
    if (useReadingCounts != other.useReadingCounts)
    {
      return false;
    }
    // The guest password is compared by its actual value, with the same null-safe pattern as the
    // other Strings.
    if (eBookGuestPassword == null)
    {
      if (other.eBookGuestPassword != null)
      {
        return false;
      }
    }
    else if (!eBookGuestPassword.equals(other.eBookGuestPassword))
    {
      return false;
    }
    if (userField1Prompt == null)
    {
      if (other.userField1Prompt != null)
      {
        return false;
      }
    }
    else if (!userField1Prompt.equals(other.userField1Prompt))
    {
      return false;
    }
    // The boxed refund-day values are compared through ObjectHelper.equals instead of the manual
    // null checks used for the Strings.
    if (!ObjectHelper.equals(refundDaysLibrary, other.refundDaysLibrary))
    {
      return false;
    }
    if (!ObjectHelper.equals(refundDaysTextbook, other.refundDaysTextbook))
    {
      return false;
    }
    // Sort keys are compared separately from their prompts, so a stale key makes two instances
    // with equal prompts unequal.
    if (userField1PromptSortKey == null)
    {
      if (other.userField1PromptSortKey != null)
      {
        return false;
      }
    }
    else if (!userField1PromptSortKey.equals(other.userField1PromptSortKey))
    {
      return false;
    }
    if (userField2Prompt == null)
    {
      if (other.userField2Prompt != null)
      {
        return false;
      }
    }
    else if (!userField2Prompt.equals(other.userField2Prompt))
    {
      return false;
    }
    if (userField2PromptSortKey == null)
    {
      if (other.userField2PromptSortKey != null)
      {
        return false;
      }
    }
    else if (!userField2PromptSortKey.equals(other.userField2PromptSortKey))
    {
      return false;
    }
    if (userField3Prompt == null)
    {
      if (other.userField3Prompt != null)
      {
        return false;
      }
    }
    else if (!userField3Prompt.equals(other.userField3Prompt))
    {
      return false;
    }
    if (userField3PromptSortKey == null)
    {
      if (other.userField3PromptSortKey != null)
      {
        return false;
      }
    }
    else if (!userField3PromptSortKey.equals(other.userField3PromptSortKey))
    {
      return false;
    }
    if (userField4Prompt == null)
    {
      if (other.userField4Prompt != null)
      {
        return false;
      }
    }
    else if (!userField4Prompt.equals(other.userField4Prompt))
    {
      return false;
    }
    if (userField4PromptSortKey == null)
    {
      if (other.userField4PromptSortKey != null)
      {
        return false;
      }
    }
    else if (!userField4PromptSortKey.equals(other.userField4PromptSortKey))
    {
      return false;
    }
    if (userField5Prompt == null)
    {
      if (other.userField5Prompt != null)
      {
        return false;
      }
    }
    else if (!userField5Prompt.equals(other.userField5Prompt))
    {
      return false;
    }
    if (userField5PromptSortKey == null)
    {
      if (other.userField5PromptSortKey != null)
      {
        return false;
      }
    }
    else if (!userField5PromptSortKey.equals(other.userField5PromptSortKey))
    {
      return false;
    }
    if (visualSearchDisplay != other.visualSearchDisplay)
    {
      return false;
    }

    if (defaultBasicSearchToShowMore != other.defaultBasicSearchToShowMore)
    {
      return false;
    }

    if (allowReadingLevelAndInterestLevelSearches != other.allowReadingLevelAndInterestLevelSearches)
    {
      return false;
    }
    if (displayMyQuestPatronPictures != other.displayMyQuestPatronPictures)
    {
      return false;
    }
    if (safariDisplayFlag != other.safariDisplayFlag)
    {
      return false;
    }
    if (prorateFineAmtBasedOnCpyCond != other.prorateFineAmtBasedOnCpyCond)
    {
      return false;
    }
    if (createFinesUsing != other.createFinesUsing)
    {
      return false;
    }
    if (allowTextbookCheckoutByISBN != other.allowTextbookCheckoutByISBN)
    {
      return false;
    }
    if (allowConsumableResourcesToCheckout != other.allowConsumableResourcesToCheckout)
    {
      return false;
    }
    if (allowUnbarcodedResourcesToCheckout != other.allowUnbarcodedResourcesToCheckout)
    {
      return false;
    }
    if (assetProrateFineAmtBasedOnDeprVal != other.assetProrateFineAmtBasedOnDeprVal)
    {
      return false;
    }
    if (assetCreateFinesUsing != other.assetCreateFinesUsing)
    {
      return false;
    }

    // Reached only when every field compared above matched.
    return true;
  }

  @Override
  public String toString()
  {
    // Builds a one-line dump of the settings for logs and messages, such as the CreateException
    // text in create(). Null references print as null through StringBuilder.append.
    StringBuilder sb = new StringBuilder();
    sb.append("ConfigSiteDefaults = {");
    // Prints the raw siteID field rather than getSiteID().
    sb.append(" siteID: ").append(siteID);
    sb.append(", userField1Prompt: ").append(userField1Prompt);
    sb.append(", userField2Prompt: ").append(userField2Prompt);
    sb.append(", userField3Prompt: ").append(userField3Prompt);
    sb.append(", userField4Prompt: ").append(userField4Prompt);
    sb.append(", userField5Prompt: ").append(userField5Prompt);
    sb.append(", userField1PromptSortKey: ").append(userField1PromptSortKey);
    sb.append(", userField2PromptSortKey: ").append(userField2PromptSortKey);
    sb.append(", userField3PromptSortKey: ").append(userField3PromptSortKey);
    sb.append(", userField4PromptSortKey: ").append(userField4PromptSortKey);
    sb.append(", userField5PromptSortKey: ").append(userField5PromptSortKey);
    sb.append(", deleteExpiredHoldsDays: ").append(deleteExpiredHoldsDays);
    sb.append(", deleteExpiredHolds: ").append(deleteExpiredHolds);
    sb.append(", defaultILLdeliveryMethod: ").append(defaultILLdeliveryMethod);
    sb.append(", displayPatronPictures: ").append(displayPatronPictures);
    sb.append(", autoCalculateFines: ").append(autoCalculateFines);
    sb.append(", requireWaiveLibraryFineNote: ").append(requireWaiveLibraryFineNote);
    sb.append(", requireWaiveTextbookFineNote: ").append(requireWaiveTextbookFineNote);
    sb.append(", showUserField1: ").append(showUserField1);
    sb.append(", showUserField2: ").append(showUserField2);
    sb.append(", showUserField3: ").append(showUserField3);
    sb.append(", showUserField4: ").append(showUserField4);
    sb.append(", showUserField5: ").append(showUserField5);
    sb.append(", defaultUserDefinedLabel: ").append(defaultUserDefinedLabel);
    sb.append(", allowDistrictCircs: ").append(allowDistrictCircs);
    sb.append(", useAcceleratedReader: ").append(useAcceleratedReader);
    sb.append(", useReadingCounts: ").append(useReadingCounts);
    sb.append(", cleanupTitleOnCopyDelete: ").append(cleanupTitleOnCopyDelete);
    sb.append(", reserveLeadTime: ").append(reserveLeadTime);
    sb.append(", useLexile: ").append(useLexile);
    sb.append(", useFountasAndPinnell: ").append(useFountasAndPinnell);
    sb.append(", enableSearchSuggestionsInQuest: ").append(enableSearchSuggestionsInQuest);
    sb.append(", textbookSymbologyCode: ").append(textbookSymbologyCode);
    sb.append(", textbookSymbologyTotalLength: ").append(textbookSymbologyTotalLength);
    sb.append(", patronSymbologyCode: ").append(patronSymbologyCode);
    sb.append(", patronSymbologyTotalLength: ").append(patronSymbologyTotalLength);
    sb.append(", librarySymbologyCode: ").append(librarySymbologyCode);
    sb.append(", librarySymbologyTotalLength: ").append(librarySymbologyTotalLength);
    sb.append(", assetSymbologyCode: ").append(assetSymbologyCode);
    sb.append(", assetSymbologyTotalLength: ").append(assetSymbologyTotalLength);
    sb.append(", locationSymbologyCode: ").append(locationSymbologyCode);
    sb.append(", locationSymbologyTotalLength: ").append(locationSymbologyTotalLength);
    sb.append(", skipLeadingArticlesInSearchTerms: ").append(skipLeadingArticlesInSearchTerms);
    sb.append(", inventoryCheckShelfOrder: ").append(inventoryCheckShelfOrder);
    sb.append(", inventoryDifferencesInDewey: ").append(inventoryDifferencesInDewey);
    sb.append(", allowOtherSitesToAssignMyLicenses: ").append(allowOtherSitesToAssignMyLicenses);
    sb.append(", defaultLanguage: ").append(defaultLanguage);
    sb.append(", allowFrench: ").append(allowFrench);
    sb.append(", allowSpanish: ").append(allowSpanish);
    sb.append(", allowDistrictAssetCircs: ").append(allowDistrictAssetCircs);
    sb.append(", allowDistrictTextbookCircs: ").append(allowDistrictTextbookCircs);
    sb.append(", detailExploreOrder: ").append(detailExploreOrder);
    sb.append(", detailExploreAlwaysShow: ").append(detailExploreAlwaysShow);
    sb.append(", detailQuizInfoOrder: ").append(detailQuizInfoOrder);
    sb.append(", detailQuizInfoAlwaysShow: ").append(detailQuizInfoAlwaysShow);
    sb.append(", detailPublicationInfoOrder: ").append(detailPublicationInfoOrder);
    sb.append(", detailPublicationInfoAlwaysShow: ").append(detailPublicationInfoAlwaysShow);
    sb.append(", detailAwardsOrder: ").append(detailAwardsOrder);
    sb.append(", detailAwardsAlwaysShow: ").append(detailAwardsAlwaysShow);
    sb.append(", detailAdditionalInfoOrder: ").append(detailAdditionalInfoOrder);
    sb.append(", detailAdditionalInfoAlwaysShow: ").append(detailAdditionalInfoAlwaysShow);
    sb.append(", customSoundAllIsWell: ").append(customSoundAllIsWell);
    sb.append(", customSoundAttentionNeeded: ").append(customSoundAttentionNeeded);
    sb.append(", customSoundFineOverdue: ").append(customSoundFineOverdue);
    sb.append(", customSoundHoldReserveReady: ").append(customSoundHoldReserveReady);
    sb.append(", defaultSearchSortOrder: ").append(defaultSearchSortOrder);
    sb.append(", displayReviewNameOption: ").append(displayReviewNameOption);
    sb.append(", visualSearchDisplay: ").append(visualSearchDisplay);
    sb.append(", allowDistrictRenews: ").append(allowDistrictRenews);
    sb.append(", storeBasicSearchTermData: ").append(storeBasicSearchTermData);
    sb.append(", storeBasicSearchTermLength: ").append(storeBasicSearchTermLength);
    sb.append(", alertDuplicateTextbookCheckout: ").append(alertDuplicateTextbookCheckout);
    sb.append(", alertDuplicateAssetCheckout: ").append(alertDuplicateAssetCheckout);
    sb.append(", preferredLanvalixClassicTextbookPrefix: ").append(preferredLanvalixClassicTextbookPrefix);
    sb.append(", libraryLoanPeriodType: ").append(libraryLoanPeriodType);
    sb.append(", defaultQuestTheme: ").append(defaultQuestTheme);
    sb.append(", includeNewArrivalsInQuest: ").append(includeNewArrivalsInQuest);
    sb.append(", allowUserCreateLogin: ").append(allowUserCreateLogin);
    sb.append(", textbookMaxCheckouts: ").append(textbookMaxCheckouts);
    sb.append(", textbookBlockOnFinesOrOverdues: ").append(textbookBlockOnFinesOrOverdues);
    sb.append(", textbookAutoDemoteCopyCondition: ").append(textbookAutoDemoteCopyCondition);
    sb.append(", textbookCircsForNew: ").append(textbookCircsForNew);
    sb.append(", textbookCircsForGood: ").append(textbookCircsForGood);
    sb.append(", textbookCircsForFair: ").append(textbookCircsForFair);
    sb.append(", textbookCircsForPoor: ").append(textbookCircsForPoor);
    sb.append(", overdueToLostEnable: ").append(overdueToLostEnable);
    sb.append(", overdueToLostDays: ").append(overdueToLostDays);
    sb.append(", allowWebPathExpressThemes: ").append(allowWebPathExpressThemes);
    sb.append(", textbookCircViewToPatron: ").append(textbookCircViewToPatron);
    sb.append(", textbookCircViewToClass: ").append(textbookCircViewToClass);
    sb.append(", textbookCircViewToTeacher: ").append(textbookCircViewToTeacher);
    sb.append(", allowTextbookConsumableCheckout: ").append(allowTextbookConsumableCheckout);
    // The guest password is masked so it never ends up in logs or exception text.
    sb.append(", eBookGuestPassword: ").append(eBookGuestPassword == null ? null : "****");
    sb.append(", eBookGuestPassword: ").append(eBookGuestPassword == null ? null : "****");
    sb.append(", defaultBasicSearchToShowMore: ").append(defaultBasicSearchToShowMore);
    sb.append(", allowReadingLevelAndInterestLevelSearches: ").append(allowReadingLevelAndInterestLevelSearches);
    // Boxed refund days print as null when unset, which tells them apart from 0.
    sb.append(", refundDaysLibrary: ").append(refundDaysLibrary);
    sb.append(", refundDaysResourceTextbook: ").append(refundDaysResourceTextbook);
    sb.append(", refundDaysTextbook: ").append(refundDaysTextbook);
    sb.append(", autoCreateLostFineLibrary: ").append(autoCreateLostFineLibrary);
    sb.append(", autoCreateLostFineTextbook: ").append(autoCreateLostFineTextbook);
    sb.append(", displayMyQuestPatronPictures: ").append(displayMyQuestPatronPictures);
    sb.append(", safariDisplayFlag: ").append(safariDisplayFlag);
    sb.append(", prorateFineAmtBasedOnCpyCond: ").append(prorateFineAmtBasedOnCpyCond);
    sb.append(", createFinesUsing: ").append(createFinesUsing);
    sb.append(", assetProrateFineAmtBasedOnDeprVal: ").append(assetProrateFineAmtBasedOnDeprVal);
    sb.append(", assetCreateFinesUsing: ").append(assetCreateFinesUsing);
    sb.append(", allowTextbookCheckoutByISBN: ").append(allowTextbookCheckoutByISBN);
    sb.append(", allowConsumableResourcesToCheckout: ").append(allowConsumableResourcesToCheckout);
    sb.append(", allowUnbarcodedResourcesToCheckout: ").append(allowUnbarcodedResourcesToCheckout);
    sb.append(", lanvalixShelfCleanupEnabled: ").append(lanvalixShelfCleanupEnabled);
    sb.append(" }");
    return sb.toString();
  }

  public boolean isAllowReadingLevelAndInterestLevelSearches()
  {
    return allowReadingLevelAndInterestLevelSearches;
  }

  public void setAllowReadingLevelAndInterestLevelSearches(boolean allowReadingLevelAndInterestLevelSearches)
  {
    this.allowReadingLevelAndInterestLevelSearches = allowReadingLevelAndInterestLevelSearches;
  }

  public boolean isDefaultBasicSearchToShowMore()
  {
    return defaultBasicSearchToShowMore;
  }

  public void setDefaultBasicSearchToShowMore(boolean defaultBasicSearchToShowMore)
  {
    this.defaultBasicSearchToShowMore = defaultBasicSearchToShowMore;
  }

  public Integer getRefundDaysLibrary()
  {
    // Returns the boxed value, possibly null.
    return refundDaysLibrary;
  }

  public void setRefundDaysLibrary(Integer refundDaysLibrary)
  {
    // Accepts null, which leaves the setting unset rather than 0.
    this.refundDaysLibrary = refundDaysLibrary;
  }

  public Integer getRefundDaysTextbook()
  {
    return refundDaysTextbook;
  }

  public void setRefundDaysTextbook(Integer refundDaysTextbook)
  {
    this.refundDaysTextbook = refundDaysTextbook;
  }

  public boolean isAutoCreateLostFineLibrary()
  {
    return autoCreateLostFineLibrary;
  }

  public void setAutoCreateLostFineLibrary(boolean autoCreateLostFineLibrary)
  {
    // create() sets this to true.
    this.autoCreateLostFineLibrary = autoCreateLostFineLibrary;
  }

  public boolean isAutoCreateLostFineTextbook()
  {
    return autoCreateLostFineTextbook;
  }

  public void setAutoCreateLostFineTextbook(boolean autoCreateLostFineTextbook)
  {
    // create() sets this to true.
    this.autoCreateLostFineTextbook = autoCreateLostFineTextbook;
  }

  public int getDisplayMyQuestPatronPictures()
  {
    return displayMyQuestPatronPictures;
  }

  public void setDisplayMyQuestPatronPictures(int displayMyQuestPatronPictures)
  {
    // An int code, independent of displayPatronPictures.
    this.displayMyQuestPatronPictures = displayMyQuestPatronPictures;
  }

  public boolean isAllowDigitalResources()
  {

    return allowDigitalResources;
  }

  public void setAllowDigitalResources(boolean allowDigitalResources)
  {
    this.allowDigitalResources = allowDigitalResources;
  }

  public boolean isAllowTextbookConsumableCheckout()
  {
    return allowTextbookConsumableCheckout;
  }

  public void setAllowTextbookConsumableCheckout(boolean allowTextbookConsumableCheckout)
  {
    // Separate from allowConsumableResourcesToCheckout; setting one does not change the other.
    this.allowTextbookConsumableCheckout = allowTextbookConsumableCheckout;
  }

  public boolean isRequireRefundLibraryFineNote()
  {
    return requireRefundLibraryFineNote;
  }

  public void setRequireRefundLibraryFineNote(boolean requireRefundLibraryFineNote)
  {
    this.requireRefundLibraryFineNote = requireRefundLibraryFineNote;
  }

  public boolean isRequireRefundTextbookFineNote()
  {
    return requireRefundTextbookFineNote;
  }

  public void setRequireRefundTextbookFineNote(boolean requireRefundTextbookFineNote)
  {
    this.requireRefundTextbookFineNote = requireRefundTextbookFineNote;
  }

  public boolean isAutoCreateLostFineAsset()
  {
    return autoCreateLostFineAsset;
  }

  /**
   * Not set by create(), unlike the library and textbook lost-fine flags, so it starts false.
   */
  public void setAutoCreateLostFineAsset(boolean autoCreateLostFineAsset)
  {
    this.autoCreateLostFineAsset = autoCreateLostFineAsset;
  }

  public boolean isRequireWaiveAssetFineNote()
  {
    return requireWaiveAssetFineNote;
  }

  public void setRequireWaiveAssetFineNote(boolean requireWaiveAssetFineNote)
  {
    this.requireWaiveAssetFineNote = requireWaiveAssetFineNote;
  }

  public boolean isRequireRefundAssetFineNote()
  {
    return requireRefundAssetFineNote;
  }

  public void setRequireRefundAssetFineNote(boolean requireRefundAssetFineNote)
  {
    this.requireRefundAssetFineNote = requireRefundAssetFineNote;
  }

  public int getSafariDisplayFlag()
  {
    return safariDisplayFlag;
  }

  public void setSafariDisplayFlag(int safariDisplayFlag)
  {
    // create() sets this to 1; any other value is stored as given.
    this.safariDisplayFlag = safariDisplayFlag;
  }

  public boolean isProrateFineAmtBasedOnCpyCond()
  {
    return prorateFineAmtBasedOnCpyCond;
  }

  public void setProrateFineAmtBasedOnCpyCond(boolean prorateFineAmtBasedOnCpyCond)
  {
    this.prorateFineAmtBasedOnCpyCond = prorateFineAmtBasedOnCpyCond;
  }

  public int getCreateFinesUsing()
  {
    return createFinesUsing;
  }

  public void setCreateFinesUsing(int createFinesUsing)
  {
    // The fine-creation choice is an int code stored as given. The asset counterpart,
    // assetCreateFinesUsing, is a separate column.
    this.createFinesUsing = createFinesUsing;
  }

  /**
   * @return the assetProrateFineAmtBasedOnDeprVal
   */
  public boolean isAssetProrateFineAmtBasedOnDeprVal()
  {
    return assetProrateFineAmtBasedOnDeprVal;
  }

  /**
   * @param assetProrateFineAmtBasedOnDeprVal the assetProrateFineAmtBasedOnDeprVal to set
   */
  public void setAssetProrateFineAmtBasedOnDeprVal(boolean assetProrateFineAmtBasedOnDeprVal)
  {
    this.assetProrateFineAmtBasedOnDeprVal = assetProrateFineAmtBasedOnDeprVal;
  }

  /**
   * @return the assetCreateFinesUsing
   */
  public int getAssetCreateFinesUsing()
  {
    return assetCreateFinesUsing;
  }

  /**
   * @param assetCreateFinesUsing the assetCreateFinesUsing to set
   */
  public void setAssetCreateFinesUsing(int assetCreateFinesUsing)
  {
    // Independent of createFinesUsing; a row made by create() holds 0.
    this.assetCreateFinesUsing = assetCreateFinesUsing;
  }

  public boolean isAllowTextbookCheckoutByISBN()
  {
    return allowTextbookCheckoutByISBN;
  }

  public void setAllowTextbookCheckoutByISBN(boolean allowTextbookCheckoutByISBN)
  {
    this.allowTextbookCheckoutByISBN = allowTextbookCheckoutByISBN;
  }

  public boolean isAllowConsumableResourcesToCheckout()
  {
    return allowConsumableResourcesToCheckout;
  }

  public void setAllowConsumableResourcesToCheckout(boolean allowConsumableResourcesToCheckout)
  {
    this.allowConsumableResourcesToCheckout = allowConsumableResourcesToCheckout;
  }

  public boolean isAllowUnbarcodedResourcesToCheckout()
  {
    return allowUnbarcodedResourcesToCheckout;
  }

  public void setAllowUnbarcodedResourcesToCheckout(boolean allowUnbarcodedCheckoutResources)
  {
    // The parameter name differs from the field, but the value goes into
    // allowUnbarcodedResourcesToCheckout.
    this.allowUnbarcodedResourcesToCheckout = allowUnbarcodedCheckoutResources;
  }

  public Integer getRefundDaysResourceTextbook()
  {
    return refundDaysResourceTextbook;
  }

  public void setRefundDaysResourceTextbook(Integer refundDaysResourceTextbook)
  {
    // Accepts null like the other refund-day setters; create() leaves this unset.
    this.refundDaysResourceTextbook = refundDaysResourceTextbook;

  }

  public boolean isAlertDuplicateAssetCheckout()
  {
    return alertDuplicateAssetCheckout;
  }

  public void setAlertDuplicateAssetCheckout(boolean alertDuplicateAssetCheckout)
  {
    // Asset counterpart of alertDuplicateTextbookCheckout, stored in its own column.
    this.alertDuplicateAssetCheckout = alertDuplicateAssetCheckout;
  }

  public boolean isLanvalixShelfCleanupEnabled()
  {
    return lanvalixShelfCleanupEnabled;
  }

  public void setLanvalixShelfCleanupEnabled(boolean lanvalixShelfCleanupEnabled)
  {
    this.lanvalixShelfCleanupEnabled = lanvalixShelfCleanupEnabled;
  }

}
