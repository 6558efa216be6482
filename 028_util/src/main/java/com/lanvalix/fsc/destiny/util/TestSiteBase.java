package com.lanvalix.fsc.destiny.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Test data for a site: its name, kinds (library, textbook, asset), symbologies and the settings of
 * its ConfigSite row. The entity layer's test setup adds it with all these settings; add() here
 * writes the ConfigSite row straight through JDBC for the tests below the entity layer.
 */
public abstract class TestSiteBase implements ITestWrapper, ITestSite {
    private static final Logger logger = Logger.getLogger(TestSiteBase.class);

    public Long siteID;
    private String name;
    private String siteShortName;
    private String nameSortable;
    private String siteShortNameSortable;
    private String siteGUID;
    private Long siteTypeID;
    private Long stateSiteID;
    private boolean librarySite;
    private boolean textbookSite;
    private boolean assetSite;
    /** Null: the site's administrator logs in as "admin" + the site's ID with "password". */
    private String siteAdminLogin;
    private String siteAdminPassword;
    private boolean replicateStateInfoToRepository = true;
    private boolean allowDistrictSearches = true;
    private String addressLine1;
    private String addressLine2;
    private boolean alertDuplicateAssetCheckout;
    private boolean alertDuplicateTextbookCheckout;
    private Boolean allowAREnterprise;
    private boolean allowConsumableResourcesToCheckout;
    private boolean allowDigitalResources;
    private boolean allowDistrictAssetCircs;
    private boolean allowDistrictCircs;
    private boolean allowDistrictRenews;
    private boolean allowDistrictTextbookCircs;
    private boolean allowFountasAndPinnell;
    private boolean allowFrench;
    private boolean allowLexile;
    private Boolean allowOneSearch;
    private boolean allowOtherSitesToAssignMyLicenses;
    private Boolean allowRCEnterprise;
    private Boolean allowRPSSearch;
    private boolean allowReadingLevelAndInterestLevelSearches;
    private boolean allowSpanish;
    private Boolean allowStateStandardSearch;
    private boolean allowTextbookCheckoutByISBN;
    private boolean allowTextbookConsumableCheckout;
    private boolean allowTitlePeek;
    private boolean allowUnbarcodedResourcesToCheckout;
    private boolean allowUserCreateLogin;
    private Boolean allowWebpathExpressSearch;
    private Long alternateSiteTypeID;
    private int assetSymbologyCode;
    private String assetSymbologyPrefix;
    private int assetSymbologyPrefixSize;
    private int assetSymbologyTotalLength;
    private boolean autoCalculateFines;
    private boolean autoCreateLostFineAsset;
    private boolean autoCreateLostFineLibrary;
    private boolean autoCreateLostFineTextbook;
    private Long biblionasiumSupervisor;
    private String city;
    private Boolean cleanupTitleOnCopyDelete;
    private String customerNumber;
    private Timestamp dateCreated;
    private Long defaultCircTypeID;
    private Timestamp defaultClosingTime;
    private String defaultDaysOpen;
    private Integer defaultILLdeliveryMethod;
    private int defaultLanguage;
    private String defaultQuestTheme;
    private int defaultSearchSortOrder;
    private boolean defaultUserDefinedLabel;
    private Boolean deleteExpiredHolds;
    private Integer deleteExpiredHoldsDays;
    private int displayMyQuestPatronPictures;
    private Boolean displayPatronPictures;
    private String eBookGuestPassword;
    private String emailCOOMUFReplyAddress;
    private String emailCOOMUFReplyName;
    private String emailHoldsReplyAddress;
    private String emailHoldsReplyName;
    private String emailHoldsUnavailableMessage;
    private boolean enableSeachSuggestionsInQuest;
    private boolean enablereservesCeilingDate;
    private String holdNoticeMessage;
    private String holdNoticeSalutation;
    private int inventoryCheckShelfOrder;
    private int inventoryDifferencesInDewey;
    private boolean lanvalixShelfCleanupEnabled;
    private String lanvalixShelfDCPIMemberGUID;
    private String lanvalixShelfID;
    private String lanvalixShelfSiteName;
    private int libraryLoanPeriodType;
    private int librarySymbologyCode;
    private String librarySymbologyPrefix;
    private int librarySymbologyPrefixSize;
    private int librarySymbologyTotalLength;
    private int locationSymbologyCode;
    private String locationSymbologyPrefix;
    private int locationSymbologyPrefixSize;
    private int locationSymbologyTotalLength;
    private String logoFileName;
    private Boolean overdueToLost;
    private Integer overdueToLostDays;
    private int patronSymbologyCode;
    private String patronSymbologyPrefix;
    private int patronSymbologyPrefixSize;
    private int patronSymbologyTotalLength;
    private boolean preferredLanvalixClassicTextbookPrefix;
    private int receiptFormat;
    private String receiptHeader;
    private String receiptNote;
    private boolean receiptShowPatronHomeroom;
    private boolean receiptShowPatronNameBarcode;
    private boolean receiptShowTitle;
    private Integer refundDaysLibrary;
    private Integer refundDaysResourceTextbook;
    private Integer refundDaysTextbook;
    private boolean requireRefundAssetFineNote;
    private boolean requireRefundLibraryFineNote;
    private boolean requireRefundTextbookFineNote;
    private boolean requireWaiveAssetFineNote;
    private boolean requireWaiveLibraryFineNote;
    private boolean requireWaiveTextbookFineNote;
    private Integer reserveLeadTime;
    private Timestamp reservesCeilingDate;
    private int serviceUpdateARInterval;
    private int serviceUpdateRCInterval;
    private Boolean showUserField1;
    private Boolean showUserField2;
    private Boolean showUserField3;
    private Boolean showUserField4;
    private Boolean showUserField5;
    private Boolean skipLeadingArticlesInSearchTerms;
    private String state;
    private String stateIdentifier;
    private boolean storeBasicSearchTermData;
    private int storeBasicSearchTermLength;
    private Boolean textbookAutoDemoteCopyCondition;
    private Boolean textbookBlockOnFinesOrOverdues;
    private Integer textbookCircsForFair;
    private Integer textbookCircsForGood;
    private Integer textbookCircsForNew;
    private Integer textbookCircsForPoor;
    private Integer textbookMaxCheckouts;
    private int textbookSymbologyCode;
    private String textbookSymbologyPrefix;
    private int textbookSymbologyPrefixSize;
    private int textbookSymbologyTotalLength;
    private Boolean useAcceleratedReader;
    private boolean useBiblionasium;
    private boolean useFountasAndPinnell;
    private Boolean useLexile;
    private Boolean useReadingCounts;
    private String userDefined1Label;
    private String userDefined2Label;
    private String userDefined3Label;
    private String userDefined4Label;
    private String userDefined5Label;
    private int visualSearchDisplay;
    private String zip;
    private Long zoneID;

    protected TestSiteBase(String name, boolean librarySite, boolean textbookSite, boolean assetSite) {
        this.name = name;
        this.siteShortName = RandomHelper.getSiteShortName();
        this.librarySite = librarySite;
        this.textbookSite = textbookSite;
        this.assetSite = assetSite;
    }

    /** Called by the entity layer's setup before it adds the site. */
    public void preAdd() throws Exception {
    }

    /** Called by the entity layer's setup after it added the site and copied its settings. */
    public void postAdd() throws Exception {
    }

    /** Writes the site's ConfigSite row, with a new ID from the site sequence. */
    public void add(Long siteID, Connection conn) throws Exception {
        preAdd();
        Long newSiteID = DbUtil.getNextSEQ("sSiteID");
        PreparedStatement stmt = conn.prepareStatement(
            "INSERT INTO ConfigSite (SiteID, SiteName, SiteShortName, SiteTypeID, AllowDistrictCircs) VALUES (?, ?, ?, ?, ?)");
        try {
            stmt.setLong(1, newSiteID.longValue());
            stmt.setString(2, name);
            stmt.setString(3, siteShortName);
            if (siteTypeID == null) {
                stmt.setNull(4, java.sql.Types.BIGINT);
            }
            else {
                stmt.setLong(4, siteTypeID.longValue());
            }
            stmt.setBoolean(5, isAllowDistrictCircs());
            stmt.executeUpdate();
        }
        finally {
            DbUtil.closeNoThrow(stmt);
        }
        this.siteID = newSiteID;
        postAdd();
    }

    /** Deletes the site's ConfigSite row; a failure is logged so that the other cleanups go on. */
    public void remove() {
        if (siteID == null) {
            return;
        }
        Connection conn = null;
        try {
            conn = DbUtil.getCircCatAdminConnectionForTesting();
            PreparedStatement stmt = conn.prepareStatement("DELETE FROM ConfigSite WHERE SiteID = ?");
            try {
                stmt.setLong(1, siteID.longValue());
                stmt.executeUpdate();
            }
            finally {
                DbUtil.closeNoThrow(stmt);
            }
        }
        catch (SQLException ex) {
            logger.error("Could not remove " + getCleanupName(), ex);
        }
        finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    /** Reads the stored name and short name back. */
    public void reloadFromEntity() throws Exception {
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT SiteName, SiteShortName FROM ConfigSite WHERE SiteID = ?");
            stmt.setLong(1, siteID.longValue());
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new BaseException("No site " + siteID);
            }
            name = rs.getString(1);
            siteShortName = rs.getString(2);
        }
        finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
    }

    public String getCleanupName() {
        return "site " + name + " (" + siteID + ")";
    }

    public boolean isDistrictObject() {
        return true;
    }

    /** @return the patron ID of the site's administrator (login admin&lt;siteID&gt;) */
    public Long getAdminPatronID(Connection conn) throws SQLException {
        return UtilTestSetup.getSiteAdmin(getSiteID()).ID;
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSiteShortName() {
        return siteShortName;
    }

    public void setSiteShortName(String siteShortName) {
        this.siteShortName = siteShortName;
    }

    public String getSiteShortNameSortable() {
        return siteShortNameSortable;
    }

    /** The sort keys are made by the database when the row is added. */
    public void calledByEntitySetupWhenAddingSite_nameSortable(String nameSortable) {
        this.nameSortable = nameSortable;
    }

    public void calledByEntitySetupWhenAddingSite_shortNameSortable(String shortNameSortable) {
        this.siteShortNameSortable = shortNameSortable;
    }

    public void setSiteGUID(String siteGUID) {
        this.siteGUID = siteGUID;
    }

    public Long getSiteTypeID() {
        return siteTypeID;
    }

    public void setSiteTypeID(Long siteTypeID) {
        this.siteTypeID = siteTypeID;
    }

    public Long getStateSiteID() {
        return stateSiteID;
    }

    public void setStateSiteID(Long stateSiteID) {
        this.stateSiteID = stateSiteID;
    }

    public boolean isLibrarySite() {
        return librarySite;
    }

    public void setLibrarySite(boolean librarySite) {
        this.librarySite = librarySite;
    }

    public boolean isTextbookSite() {
        return textbookSite;
    }

    public void setTextbookSite(boolean textbookSite) {
        this.textbookSite = textbookSite;
    }

    public boolean isAssetSite() {
        return assetSite;
    }

    public void setAssetSite(boolean assetSite) {
        this.assetSite = assetSite;
    }

    public String getSiteAdminLogin() {
        return siteAdminLogin;
    }

    public String getSiteAdminPassword() {
        return siteAdminPassword;
    }

    public boolean allowDistrictSearches() {
        return allowDistrictSearches;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public boolean isAlertDuplicateAssetCheckout() {
        return alertDuplicateAssetCheckout;
    }

    public void setAlertDuplicateAssetCheckout(boolean alertDuplicateAssetCheckout) {
        this.alertDuplicateAssetCheckout = alertDuplicateAssetCheckout;
    }

    public boolean isAlertDuplicateTextbookCheckout() {
        return alertDuplicateTextbookCheckout;
    }

    public void setAlertDuplicateTextbookCheckout(boolean alertDuplicateTextbookCheckout) {
        this.alertDuplicateTextbookCheckout = alertDuplicateTextbookCheckout;
    }

    public Boolean getAllowAREnterprise() {
        return allowAREnterprise;
    }

    public void setAllowAREnterprise(Boolean allowAREnterprise) {
        this.allowAREnterprise = allowAREnterprise;
    }

    public boolean isAllowConsumableResourcesToCheckout() {
        return allowConsumableResourcesToCheckout;
    }

    public void setAllowConsumableResourcesToCheckout(boolean allowConsumableResourcesToCheckout) {
        this.allowConsumableResourcesToCheckout = allowConsumableResourcesToCheckout;
    }

    public boolean isAllowDigitalResources() {
        return allowDigitalResources;
    }

    public void setAllowDigitalResources(boolean allowDigitalResources) {
        this.allowDigitalResources = allowDigitalResources;
    }

    public boolean isAllowDistrictAssetCircs() {
        return allowDistrictAssetCircs;
    }

    public void setAllowDistrictAssetCircs(boolean allowDistrictAssetCircs) {
        this.allowDistrictAssetCircs = allowDistrictAssetCircs;
    }

    public boolean isAllowDistrictCircs() {
        return allowDistrictCircs;
    }

    public void setAllowDistrictCircs(boolean allowDistrictCircs) {
        this.allowDistrictCircs = allowDistrictCircs;
    }

    public boolean isAllowDistrictRenews() {
        return allowDistrictRenews;
    }

    public void setAllowDistrictRenews(boolean allowDistrictRenews) {
        this.allowDistrictRenews = allowDistrictRenews;
    }

    public boolean isAllowDistrictTextbookCircs() {
        return allowDistrictTextbookCircs;
    }

    public void setAllowDistrictTextbookCircs(boolean allowDistrictTextbookCircs) {
        this.allowDistrictTextbookCircs = allowDistrictTextbookCircs;
    }

    public boolean isAllowFountasAndPinnell() {
        return allowFountasAndPinnell;
    }

    public void setAllowFountasAndPinnell(boolean allowFountasAndPinnell) {
        this.allowFountasAndPinnell = allowFountasAndPinnell;
    }

    public boolean isAllowFrench() {
        return allowFrench;
    }

    public void setAllowFrench(boolean allowFrench) {
        this.allowFrench = allowFrench;
    }

    public boolean isAllowLexile() {
        return allowLexile;
    }

    public void setAllowLexile(boolean allowLexile) {
        this.allowLexile = allowLexile;
    }

    public Boolean getAllowOneSearch() {
        return allowOneSearch;
    }

    public void setAllowOneSearch(boolean allowOneSearch) {
        this.allowOneSearch = allowOneSearch;
    }

    public boolean isAllowOtherSitesToAssignMyLicenses() {
        return allowOtherSitesToAssignMyLicenses;
    }

    public void setAllowOtherSitesToAssignMyLicenses(boolean allowOtherSitesToAssignMyLicenses) {
        this.allowOtherSitesToAssignMyLicenses = allowOtherSitesToAssignMyLicenses;
    }

    public Boolean getAllowRCEnterprise() {
        return allowRCEnterprise;
    }

    public void setAllowRCEnterprise(Boolean allowRCEnterprise) {
        this.allowRCEnterprise = allowRCEnterprise;
    }

    public Boolean getAllowRPSSearch() {
        return allowRPSSearch;
    }

    public void setAllowRPSSearch(Boolean allowRPSSearch) {
        this.allowRPSSearch = allowRPSSearch;
    }

    public boolean isAllowReadingLevelAndInterestLevelSearches() {
        return allowReadingLevelAndInterestLevelSearches;
    }

    public void setAllowReadingLevelAndInterestLevelSearches(boolean allowReadingLevelAndInterestLevelSearches) {
        this.allowReadingLevelAndInterestLevelSearches = allowReadingLevelAndInterestLevelSearches;
    }

    public boolean isAllowSpanish() {
        return allowSpanish;
    }

    public void setAllowSpanish(boolean allowSpanish) {
        this.allowSpanish = allowSpanish;
    }

    public Boolean getAllowStateStandardSearch() {
        return allowStateStandardSearch;
    }

    public boolean isAllowTextbookCheckoutByISBN() {
        return allowTextbookCheckoutByISBN;
    }

    public void setAllowTextbookCheckoutByISBN(boolean allowTextbookCheckoutByISBN) {
        this.allowTextbookCheckoutByISBN = allowTextbookCheckoutByISBN;
    }

    public boolean isAllowTextbookConsumableCheckout() {
        return allowTextbookConsumableCheckout;
    }

    public void setAllowTextbookConsumableCheckout(boolean allowTextbookConsumableCheckout) {
        this.allowTextbookConsumableCheckout = allowTextbookConsumableCheckout;
    }

    public boolean isAllowTitlePeek() {
        return allowTitlePeek;
    }

    public void setAllowTitlePeek(boolean allowTitlePeek) {
        this.allowTitlePeek = allowTitlePeek;
    }

    public boolean isAllowUnbarcodedResourcesToCheckout() {
        return allowUnbarcodedResourcesToCheckout;
    }

    public void setAllowUnbarcodedResourcesToCheckout(boolean allowUnbarcodedResourcesToCheckout) {
        this.allowUnbarcodedResourcesToCheckout = allowUnbarcodedResourcesToCheckout;
    }

    public boolean isAllowUserCreateLogin() {
        return allowUserCreateLogin;
    }

    public void setAllowUserCreateLogin(boolean allowUserCreateLogin) {
        this.allowUserCreateLogin = allowUserCreateLogin;
    }

    public Boolean getAllowWebpathExpressSearch() {
        return allowWebpathExpressSearch;
    }

    public void setAllowWebpathExpressSearch(Boolean allowWebpathExpressSearch) {
        this.allowWebpathExpressSearch = allowWebpathExpressSearch;
    }

    public Long getAlternateSiteTypeID() {
        return alternateSiteTypeID;
    }

    public int getAssetSymbologyCode() {
        return assetSymbologyCode;
    }

    public void setAssetSymbologyCode(int assetSymbologyCode) {
        this.assetSymbologyCode = assetSymbologyCode;
    }

    public String getAssetSymbologyPrefix() {
        return assetSymbologyPrefix;
    }

    public void setAssetSymbologyPrefix(String assetSymbologyPrefix) {
        this.assetSymbologyPrefix = assetSymbologyPrefix;
    }

    public int getAssetSymbologyPrefixSize() {
        return assetSymbologyPrefixSize;
    }

    public void setAssetSymbologyPrefixSize(int assetSymbologyPrefixSize) {
        this.assetSymbologyPrefixSize = assetSymbologyPrefixSize;
    }

    public int getAssetSymbologyTotalLength() {
        return assetSymbologyTotalLength;
    }

    public void setAssetSymbologyTotalLength(int assetSymbologyTotalLength) {
        this.assetSymbologyTotalLength = assetSymbologyTotalLength;
    }

    public boolean isAutoCalculateFines() {
        return autoCalculateFines;
    }

    public void setAutoCalculateFines(boolean autoCalculateFines) {
        this.autoCalculateFines = autoCalculateFines;
    }

    public boolean isAutoCreateLostFineAsset() {
        return autoCreateLostFineAsset;
    }

    public void setAutoCreateLostFineAsset(boolean autoCreateLostFineAsset) {
        this.autoCreateLostFineAsset = autoCreateLostFineAsset;
    }

    public boolean isAutoCreateLostFineLibrary() {
        return autoCreateLostFineLibrary;
    }

    public void setAutoCreateLostFineLibrary(boolean autoCreateLostFineLibrary) {
        this.autoCreateLostFineLibrary = autoCreateLostFineLibrary;
    }

    public boolean isAutoCreateLostFineTextbook() {
        return autoCreateLostFineTextbook;
    }

    public void setAutoCreateLostFineTextbook(boolean autoCreateLostFineTextbook) {
        this.autoCreateLostFineTextbook = autoCreateLostFineTextbook;
    }

    public Long getBiblionasiumSupervisor() {
        return biblionasiumSupervisor;
    }

    public void setBiblionasiumSupervisor(Long biblionasiumSupervisor) {
        this.biblionasiumSupervisor = biblionasiumSupervisor;
    }

    public String getCity() {
        return city;
    }

    public Boolean getCleanupTitleOnCopyDelete() {
        return cleanupTitleOnCopyDelete;
    }

    public void setCleanupTitleOnCopyDelete(Boolean cleanupTitleOnCopyDelete) {
        this.cleanupTitleOnCopyDelete = cleanupTitleOnCopyDelete;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public Timestamp getDateCreated() {
        return dateCreated;
    }

    public Long getDefaultCircTypeID() {
        return defaultCircTypeID;
    }

    public void setDefaultCircTypeID(Long defaultCircTypeID) {
        this.defaultCircTypeID = defaultCircTypeID;
    }

    public Timestamp getDefaultClosingTime() {
        return defaultClosingTime;
    }

    public String getDefaultDaysOpen() {
        return defaultDaysOpen;
    }

    public Integer getDefaultILLdeliveryMethod() {
        return defaultILLdeliveryMethod;
    }

    public int getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(int defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public String getDefaultQuestTheme() {
        return defaultQuestTheme;
    }

    public int getDefaultSearchSortOrder() {
        return defaultSearchSortOrder;
    }

    public boolean isDefaultUserDefinedLabel() {
        return defaultUserDefinedLabel;
    }

    public void setDefaultUserDefinedLabel(boolean defaultUserDefinedLabel) {
        this.defaultUserDefinedLabel = defaultUserDefinedLabel;
    }

    public Boolean getDeleteExpiredHolds() {
        return deleteExpiredHolds;
    }

    public Integer getDeleteExpiredHoldsDays() {
        return deleteExpiredHoldsDays;
    }

    public int getDisplayMyQuestPatronPictures() {
        return displayMyQuestPatronPictures;
    }

    public Boolean getDisplayPatronPictures() {
        return displayPatronPictures;
    }

    public String getEBookGuestPassword() {
        return eBookGuestPassword;
    }

    public String getEmailCOOMUFReplyAddress() {
        return emailCOOMUFReplyAddress;
    }

    public String getEmailCOOMUFReplyName() {
        return emailCOOMUFReplyName;
    }

    public String getEmailHoldsReplyAddress() {
        return emailHoldsReplyAddress;
    }

    public String getEmailHoldsReplyName() {
        return emailHoldsReplyName;
    }

    public String getEmailHoldsUnavailableMessage() {
        return emailHoldsUnavailableMessage;
    }

    public boolean isEnableSeachSuggestionsInQuest() {
        return enableSeachSuggestionsInQuest;
    }

    public void setEnableSeachSuggestionsInQuest(boolean enableSeachSuggestionsInQuest) {
        this.enableSeachSuggestionsInQuest = enableSeachSuggestionsInQuest;
    }

    public boolean isEnablereservesCeilingDate() {
        return enablereservesCeilingDate;
    }

    public void setEnablereservesCeilingDate(boolean enablereservesCeilingDate) {
        this.enablereservesCeilingDate = enablereservesCeilingDate;
    }

    public String getHoldNoticeMessage() {
        return holdNoticeMessage;
    }

    public String getHoldNoticeSalutation() {
        return holdNoticeSalutation;
    }

    public int getInventoryCheckShelfOrder() {
        return inventoryCheckShelfOrder;
    }

    public int getInventoryDifferencesInDewey() {
        return inventoryDifferencesInDewey;
    }

    public boolean isLanvalixShelfCleanupEnabled() {
        return lanvalixShelfCleanupEnabled;
    }

    public void setLanvalixShelfCleanupEnabled(boolean lanvalixShelfCleanupEnabled) {
        this.lanvalixShelfCleanupEnabled = lanvalixShelfCleanupEnabled;
    }

    public String getLanvalixShelfDCPIMemberGUID() {
        return lanvalixShelfDCPIMemberGUID;
    }

    public void setLanvalixShelfDCPIMemberGUID(String lanvalixShelfDCPIMemberGUID) {
        this.lanvalixShelfDCPIMemberGUID = lanvalixShelfDCPIMemberGUID;
    }

    public String getLanvalixShelfID() {
        return lanvalixShelfID;
    }

    public void setLanvalixShelfID(String lanvalixShelfID) {
        this.lanvalixShelfID = lanvalixShelfID;
    }

    public String getLanvalixShelfSiteName() {
        return lanvalixShelfSiteName;
    }

    public void setLanvalixShelfSiteName(String lanvalixShelfSiteName) {
        this.lanvalixShelfSiteName = lanvalixShelfSiteName;
    }

    public int getLibraryLoanPeriodType() {
        return libraryLoanPeriodType;
    }

    public int getLibrarySymbologyCode() {
        return librarySymbologyCode;
    }

    public void setLibrarySymbologyCode(int librarySymbologyCode) {
        this.librarySymbologyCode = librarySymbologyCode;
    }

    public String getLibrarySymbologyPrefix() {
        return librarySymbologyPrefix;
    }

    public void setLibrarySymbologyPrefix(String librarySymbologyPrefix) {
        this.librarySymbologyPrefix = librarySymbologyPrefix;
    }

    public int getLibrarySymbologyPrefixSize() {
        return librarySymbologyPrefixSize;
    }

    public void setLibrarySymbologyPrefixSize(int librarySymbologyPrefixSize) {
        this.librarySymbologyPrefixSize = librarySymbologyPrefixSize;
    }

    public int getLibrarySymbologyTotalLength() {
        return librarySymbologyTotalLength;
    }

    public void setLibrarySymbologyTotalLength(int librarySymbologyTotalLength) {
        this.librarySymbologyTotalLength = librarySymbologyTotalLength;
    }

    public int getLocationSymbologyCode() {
        return locationSymbologyCode;
    }

    public String getLocationSymbologyPrefix() {
        return locationSymbologyPrefix;
    }

    public int getLocationSymbologyPrefixSize() {
        return locationSymbologyPrefixSize;
    }

    public int getLocationSymbologyTotalLength() {
        return locationSymbologyTotalLength;
    }

    public String getLogoFileName() {
        return logoFileName;
    }

    public Boolean getOverdueToLost() {
        return overdueToLost;
    }

    public Integer getOverdueToLostDays() {
        return overdueToLostDays;
    }

    public int getPatronSymbologyCode() {
        return patronSymbologyCode;
    }

    public String getPatronSymbologyPrefix() {
        return patronSymbologyPrefix;
    }

    public int getPatronSymbologyPrefixSize() {
        return patronSymbologyPrefixSize;
    }

    public int getPatronSymbologyTotalLength() {
        return patronSymbologyTotalLength;
    }

    public boolean isPreferredLanvalixClassicTextbookPrefix() {
        return preferredLanvalixClassicTextbookPrefix;
    }

    public void setPreferredLanvalixClassicTextbookPrefix(boolean preferredLanvalixClassicTextbookPrefix) {
        this.preferredLanvalixClassicTextbookPrefix = preferredLanvalixClassicTextbookPrefix;
    }

    public int getReceiptFormat() {
        return receiptFormat;
    }

    public String getReceiptHeader() {
        return receiptHeader;
    }

    public String getReceiptNote() {
        return receiptNote;
    }

    public boolean isReceiptShowPatronHomeroom() {
        return receiptShowPatronHomeroom;
    }

    public void setReceiptShowPatronHomeroom(boolean receiptShowPatronHomeroom) {
        this.receiptShowPatronHomeroom = receiptShowPatronHomeroom;
    }

    public boolean isReceiptShowPatronNameBarcode() {
        return receiptShowPatronNameBarcode;
    }

    public void setReceiptShowPatronNameBarcode(boolean receiptShowPatronNameBarcode) {
        this.receiptShowPatronNameBarcode = receiptShowPatronNameBarcode;
    }

    public boolean isReceiptShowTitle() {
        return receiptShowTitle;
    }

    public void setReceiptShowTitle(boolean receiptShowTitle) {
        this.receiptShowTitle = receiptShowTitle;
    }

    public Integer getRefundDaysLibrary() {
        return refundDaysLibrary;
    }

    public Integer getRefundDaysResourceTextbook() {
        return refundDaysResourceTextbook;
    }

    public Integer getRefundDaysTextbook() {
        return refundDaysTextbook;
    }

    public boolean isReplicateStateInfoToRepository() {
        return replicateStateInfoToRepository;
    }

    public void setReplicateStateInfoToRepository(boolean replicateStateInfoToRepository) {
        this.replicateStateInfoToRepository = replicateStateInfoToRepository;
    }

    public boolean isRequireRefundAssetFineNote() {
        return requireRefundAssetFineNote;
    }

    public void setRequireRefundAssetFineNote(boolean requireRefundAssetFineNote) {
        this.requireRefundAssetFineNote = requireRefundAssetFineNote;
    }

    public boolean isRequireRefundLibraryFineNote() {
        return requireRefundLibraryFineNote;
    }

    public void setRequireRefundLibraryFineNote(boolean requireRefundLibraryFineNote) {
        this.requireRefundLibraryFineNote = requireRefundLibraryFineNote;
    }

    public boolean isRequireRefundTextbookFineNote() {
        return requireRefundTextbookFineNote;
    }

    public void setRequireRefundTextbookFineNote(boolean requireRefundTextbookFineNote) {
        this.requireRefundTextbookFineNote = requireRefundTextbookFineNote;
    }

    public boolean isRequireWaiveAssetFineNote() {
        return requireWaiveAssetFineNote;
    }

    public void setRequireWaiveAssetFineNote(boolean requireWaiveAssetFineNote) {
        this.requireWaiveAssetFineNote = requireWaiveAssetFineNote;
    }

    public boolean isRequireWaiveLibraryFineNote() {
        return requireWaiveLibraryFineNote;
    }

    public void setRequireWaiveLibraryFineNote(boolean requireWaiveLibraryFineNote) {
        this.requireWaiveLibraryFineNote = requireWaiveLibraryFineNote;
    }

    public boolean isRequireWaiveTextbookFineNote() {
        return requireWaiveTextbookFineNote;
    }

    public void setRequireWaiveTextbookFineNote(boolean requireWaiveTextbookFineNote) {
        this.requireWaiveTextbookFineNote = requireWaiveTextbookFineNote;
    }

    public Integer getReserveLeadTime() {
        return reserveLeadTime;
    }

    public void setReserveLeadTime(Integer reserveLeadTime) {
        this.reserveLeadTime = reserveLeadTime;
    }

    public Timestamp getReservesCeilingDate() {
        return reservesCeilingDate;
    }

    public int getServiceUpdateARInterval() {
        return serviceUpdateARInterval;
    }

    public int getServiceUpdateRCInterval() {
        return serviceUpdateRCInterval;
    }

    public Boolean getShowUserField1() {
        return showUserField1;
    }

    public Boolean getShowUserField2() {
        return showUserField2;
    }

    public Boolean getShowUserField3() {
        return showUserField3;
    }

    public Boolean getShowUserField4() {
        return showUserField4;
    }

    public Boolean getShowUserField5() {
        return showUserField5;
    }

    public Boolean getSkipLeadingArticlesInSearchTerms() {
        return skipLeadingArticlesInSearchTerms;
    }

    public String getState() {
        return state;
    }

    public String getStateIdentifier() {
        return stateIdentifier;
    }

    public boolean isStoreBasicSearchTermData() {
        return storeBasicSearchTermData;
    }

    public void setStoreBasicSearchTermData(boolean storeBasicSearchTermData) {
        this.storeBasicSearchTermData = storeBasicSearchTermData;
    }

    public int getStoreBasicSearchTermLength() {
        return storeBasicSearchTermLength;
    }

    public Boolean getTextbookAutoDemoteCopyCondition() {
        return textbookAutoDemoteCopyCondition;
    }

    public Boolean getTextbookBlockOnFinesOrOverdues() {
        return textbookBlockOnFinesOrOverdues;
    }

    public Integer getTextbookCircsForFair() {
        return textbookCircsForFair;
    }

    public Integer getTextbookCircsForGood() {
        return textbookCircsForGood;
    }

    public Integer getTextbookCircsForNew() {
        return textbookCircsForNew;
    }

    public Integer getTextbookCircsForPoor() {
        return textbookCircsForPoor;
    }

    public Integer getTextbookMaxCheckouts() {
        return textbookMaxCheckouts;
    }

    public int getTextbookSymbologyCode() {
        return textbookSymbologyCode;
    }

    public String getTextbookSymbologyPrefix() {
        return textbookSymbologyPrefix;
    }

    public int getTextbookSymbologyPrefixSize() {
        return textbookSymbologyPrefixSize;
    }

    public int getTextbookSymbologyTotalLength() {
        return textbookSymbologyTotalLength;
    }

    public Boolean getUseAcceleratedReader() {
        return useAcceleratedReader;
    }

    public void setUseAcceleratedReader(Boolean useAcceleratedReader) {
        this.useAcceleratedReader = useAcceleratedReader;
    }

    public boolean isUseBiblionasium() {
        return useBiblionasium;
    }

    public void setUseBiblionasium(boolean useBiblionasium) {
        this.useBiblionasium = useBiblionasium;
    }

    public boolean isUseFountasAndPinnell() {
        return useFountasAndPinnell;
    }

    public void setUseFountasAndPinnell(boolean useFountasAndPinnell) {
        this.useFountasAndPinnell = useFountasAndPinnell;
    }

    public Boolean getUseLexile() {
        return useLexile;
    }

    public void setUseLexile(Boolean useLexile) {
        this.useLexile = useLexile;
    }

    public Boolean getUseReadingCounts() {
        return useReadingCounts;
    }

    public void setUseReadingCounts(Boolean useReadingCounts) {
        this.useReadingCounts = useReadingCounts;
    }

    public String getUserDefined1Label() {
        return userDefined1Label;
    }

    public String getUserDefined2Label() {
        return userDefined2Label;
    }

    public String getUserDefined3Label() {
        return userDefined3Label;
    }

    public String getUserDefined4Label() {
        return userDefined4Label;
    }

    public String getUserDefined5Label() {
        return userDefined5Label;
    }

    public int getVisualSearchDisplay() {
        return visualSearchDisplay;
    }

    public String getZip() {
        return zip;
    }

    public Long getZoneID() {
        return zoneID;
    }
}
