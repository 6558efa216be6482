/*
 * Stores one site's configuration row and gives the rest of the program static lookups and a
 * factory for it. Finders build SQL from named queries or from QueryBuffer strings that use
 * EJBHelper's column list, then hand the SQL to EJBHelper to map rows back to ConfigSite objects.
 * create() fills a new instance with defaults, routing most values through setters so that derived
 * fields are computed, then persists it. Derived fields include sort keys, symbology prefix sizes
 * and encrypted credentials, and after the insert the @PostPersist callback reads the
 * database-supplied guid back into the instance. Before removal the @PreRemove callback deletes
 * the site's local quiz data and review attachment files and clears the whole entity cache, while
 * before each update the @PreUpdate callback forces a fixed set of flags on district media sites.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.entity.data.BibTypeListUserType;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.EncryptionHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.marc.BibTypeList;
import com.lanvalix.fsc.destiny.util.vopac.DestinyQuestThemes;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.NoSuchEntityException;
import javax.ejb.RemoveException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostPersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

/**
 * Mapped entity with dynamicUpdate, so an UPDATE names only the columns whose values changed; the
 * second-level cache uses a transactional strategy, and EntityCache marks the table as SMALL. Each
 * named query below orders by SiteSortKey, which setSiteName derives from the name, so results
 * come back in site-name sort order rather than insertion or ID order.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true) //will only update columns that have been modified (less opportunity for dirty update failures)
@Cache(usage=CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type=CacheType.SMALL) //small total number of rows
@NamedQueries({
// The three named queries are run by findAll(), findByPrincipalPatronID and
// findByBiblionasiumSupervisorPatronID. Each takes its parameters from a map keyed by the same
// name as the :placeholder, so renaming a placeholder here means renaming the key in the matching
// finder too.
@NamedQuery(name="ConfigSite.findAll",
 query="FROM ConfigSite ORDER BY SiteSortKey"),
@NamedQuery(name="ConfigSite.findByPrincipalPatronID",
  query="FROM ConfigSite WHERE PrincipalPatronID = :principalPatronID Order By SiteSortKey"),
@NamedQuery(name="ConfigSite.findByBiblionasiumSupervisorPatronID",
 query="FROM ConfigSite WHERE biblionasiumSupervisor = :biblionasiumSupervisorPatronID Order By SiteSortKey")

})
@GenericGenerator(name="HibernateSequenceCache",strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
  parameters={@Parameter(name="seqName",value="sSiteID")})
@TypeDef(name="bibTypeList", typeClass=BibTypeListUserType.class)
public class ConfigSite extends ConsortiumEntity
  implements Serializable
{
//	*********************************FIELDS*********************************
	private static final long	serialVersionUID	= 1L;
	
	// Timing logger used only by preUpdate, and only when its debug level is on, to report how
	// long that callback took.
	private static final DestinyLogger perfEJB = new DestinyLogger("ConfigSite", ConfigSite.class);
	// Primary key assigned by the HibernateSequenceCache generator from sequence sSiteID on
	// persist; create() can instead hand in a fixed key through setManuallyAssignedPrimaryKey
	// before the insert.
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long	siteID;
	// Written through setSiteName, which also recomputes siteSortKey; assigning the field without
	// that setter would leave the sort key describing an older name.
	private String	siteName;
	// Kept together with siteShortNameSortKey by setSiteShortName, which cuts the value with
	// leftMost and 10 before deriving the key from the kept text.
	private String	siteShortName;
	// Five user-field prompts, each paired with a sort key below; every setUserFieldNPrompt call
	// refreshes its own pair through makeUserFieldPromptSortKey.
	private String	userField1Prompt;
	private String	userField2Prompt;
	private String	userField3Prompt;
	private String	userField4Prompt;
	private String	userField5Prompt;
	// Derived only, through makeUserFieldPromptSortKey with a limit of 60; there are getters but
	// no setters for these keys.
	private String	userField1PromptSortKey;
	private String	userField2PromptSortKey;
	private String	userField3PromptSortKey;
	private String	userField4PromptSortKey;
	private String	userField5PromptSortKey;
	// Held and returned exactly as passed in, unlike the login and password fields further down,
	// which pass through EncryptionHelper in both directions.
	private String	eBookGuestPassword;
	private String	defaultDaysOpen;
	// Both times are returned as fresh Timestamp copies by their getters, so a caller that changes
	// the returned object leaves the entity's value alone.
	private Timestamp defaultOpeningTime;
	private Timestamp defaultClosingTime;
	// create() sets this to 14 and turns deleteExpiredHolds on.
	private int		deleteExpiredHoldsDays;
	private int defaultILLdeliveryMethod;
	private boolean	deleteExpiredHolds;
	private int		displayPatronPictures;
	// No setter: setSiteName is its only writer, and findBySiteName and the named queries both
	// search or sort on it.
	private String	siteSortKey;
	private String	siteShortNameSortKey;
	// Nullable ID references; create() leaves all five unset, so a new site starts with null for
	// each.
	private Long	defaultPatronTypeID;
	private Long	defaultCircTypeID;
	private Long	defaultRoleID;
	private Long	siteTypeID;
	private Long	alternateSiteTypeID;
	// create() turns automatic fine calculation on and leaves all six waive and refund note
	// requirements off.
	private boolean	autoCalculateFines;
	
	private boolean	requireWaiveLibraryFineNote;
	private boolean	requireWaiveTextbookFineNote;
	private boolean	requireWaiveAssetFineNote;
	
	private boolean	requireRefundLibraryFineNote;
	private boolean	requireRefundTextbookFineNote;
	private boolean	requireRefundAssetFineNote;
	private boolean	showUserField1;
	private boolean	showUserField2;
	private boolean	showUserField3;
	private boolean	showUserField4;
	private boolean	showUserField5;
	// create() sets this label flag to false; the five showUserFieldN flags are never set there
	// and stay false.
	private boolean defaultUserDefinedLabel;
	// preUpdate forces this to true whenever siteTypeID equals the district media type, whatever a
	// caller has set.
	private boolean	allowDistrictCircs;
	private boolean	useAcceleratedReader;
	private boolean	useReadingCounts;
	private boolean	cleanupTitleOnCopyDelete;
	private String	holdNoticeMessage;
	private String	holdNoticeSalutation;
	// Field name starts with a capital letter; its accessors are isHoldNoticeShowPatronHomeroom
	// and setHoldNoticeShowPatronHomeroom, and they are the only code here that touches it.
	private boolean HoldNoticeShowPatronHomeroom;
	// create() sets a lead time of 1.
	private int		reserveLeadTime;
	// This flag, useFountasAndPinnell, enableSearchSuggestionsInQuest and the two reading-program
	// flags above are all switched off by preUpdate on district media sites.
	private boolean	useLexile;
	private boolean	useFountasAndPinnell;
	private boolean	enableSearchSuggestionsInQuest;
	// Two nullable patron type IDs, left null by create().
	private Long	defaultSIFStaffPatronTypeID;
	private Long	defaultSIFStudentPatronTypeID;
	
	/*** TEXTBOOK PREFERENCES ***/
	private int		textbookSymbologyPrefixSize;
	// Each barcode kind (textbook, library, patron, asset, location) has a code, a prefix, a
	// prefix size and a total length; every prefix setter recomputes the matching size from the
	// prefix it stores.
	private int		textbookSymbologyCode;
	private int		textbookMaxCheckouts;
	// create() leaves this off, along with auto-demote, and sets the textbook checkout limit to
	// 999.
	private boolean	textbookBlockOnFinesOrOverdues;
	private boolean	textbookAutoDemoteCopyCondition;

	// create() sets all four condition thresholds to 1.
	private int		textbookCircsForNew;
	private int		textbookCircsForGood;
	private int		textbookCircsForFair;
	private int		textbookCircsForPoor;
	private Long	defaultSystemDateID;

	private String	addressLine1;
	private String	addressLine2;
	private String	city;
	private String	state;
	private String	zip;
	// Patron barcode settings; create() sets code 1, total length 14 and a null prefix, which
	// makes the prefix size 0.
	private int		patronSymbologyPrefixSize;
	private int		patronSymbologyCode;
	private int		librarySymbologyCode;
	private int		librarySymbologyPrefixSize;
	private String	librarySymbologyPrefix;
	private int		librarySymbologyTotalLength;
	private int		textbookSymbologyTotalLength;
	private String	textbookSymbologyPrefix;
	private int		patronSymbologyTotalLength;
	private String	patronSymbologyPrefix;
	// Receipt display flags; create() does not set them, so a new site starts with each one false.
	private boolean	receiptShowPatronNameBarcode;
	private boolean	receiptShowTitle;
	private boolean receiptShowPatronHomeroom;
	
	// setReceiptHeader stores null as null and passes other values through leftMost with 38;
	// setReceiptNote does the same with 256.
	private String	receiptHeader;
	private String	receiptNote;
	private int receiptFormat;
	private boolean	skipLeadingArticlesInSearchTerms;
	// Inventory settings that create() does not touch, so both begin at 0.
	private int		inventoryCheckShelfOrder;
	private int		inventoryDifferencesInDewey;
	// Reply name and address fields start null from create(); only the unavailable-holds message
	// gets a value, taken from a message resource key.
	private String	emailHoldsReplyName;
	private String	emailHoldsReplyAddress;
	private String	emailHoldsUnavailableMessage;
	private String	emailCOOMUFReplyName;
	private String	emailCOOMUFReplyAddress;

		
	// Nullable; findByZoneID turns a null argument into an IS NULL test so sites without a zone
	// can be listed.
	private Long zoneID;
	private String customerNumber;
	private boolean allowRPSSearch;
	private boolean allowOneSearch;
	private boolean allowStateStandardSearch;
	private boolean allowWebpathExpressSearch;
	
	// Stored flags for the three kinds of site; being a media site is not stored but is worked out
	// from siteTypeID in isMediaSite.
	private boolean textbookSite;
	private boolean librarySite;
	private boolean assetSite;
	
	// create() sets the asset and location codes to 4 and their total lengths to 14 by writing the
	// fields directly, so their prefixes stay null and their sizes stay 0.
	private int assetSymbologyCode;
	private int assetSymbologyPrefixSize;
	private String assetSymbologyPrefix;
	private int assetSymbologyTotalLength;

	private int locationSymbologyCode;
	private int locationSymbologyPrefixSize;
	private String locationSymbologyPrefix;
	private int locationSymbologyTotalLength;
	
	// create() sets 90 days but leaves the conversion itself disabled.
	private boolean overdueToLostEnable;
	private int overdueToLostDays;
	
	// Nullable patron ID; findByPrincipalPatronID matches on it through the named query.
	private Long principalPatronID;
	
	//ALLOW this site sharing it's licenses with other sites
	private boolean allowOtherSitesToAssignMyLicenses;
	// create() sets language 0 with the French and Spanish flags off.
	private int defaultLanguage;
	private boolean allowFrench;
	private boolean allowSpanish;

	private boolean freeEbooksOfferDisabled;
	private boolean allowDistrictAssetCircs;
	private boolean allowDistrictTextbookCircs;
	// insertable=false keeps this column out of the INSERT, so the database supplies the value;
	// postCreate then copies it back, and findByGUID searches on it.
	@Column(insertable=false)
	private String guid; //guid is read-only
	// Not set by create(), so a new site starts at 0.
	private int loanPeriodBasedOn;
	private boolean allowAREnterprise;
	private boolean allowRCEnterprise;

	private boolean allowTitlePeek;
	
	// Display order and always-show flags for five detail sections; create() gives quiz info and
	// awards the same order value 0, with explore 1, publication info 2 and additional info 3.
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

	
	// All four sound flags start false from create().
	private boolean customSoundAllIsWell;
	private boolean customSoundAttentionNeeded;
	private boolean customSoundFineOverdue;
	private boolean customSoundHoldReserveReady;
	
	// Never set by create(), so new sites begin at 0.
	private int defaultSearchSortOrder;
	
	private int displayReviewNameOption;
	
	private int visualSearchDisplay;
	
	private boolean allowDistrictRenews;
	
	// create() turns storage on with a length of 9.
	private boolean storeBasicSearchTermData;
	private int storeBasicSearchTermLength;
	private boolean alertDuplicateTextbookCheckout;
	
	//indicates if library circs for loans have either short, medium or long due date
	private int libraryLoanPeriodType;

	// A plain string with a plain getter and setter; create() leaves it null.
	private String siteStateIdentifier;
	
	
	// Statistics upload flags; create() sets uploadStats to true and leaves modifiedStatsUpload
	// false.
	private boolean modifiedStatsUpload;
	
	private boolean uploadStats;
	
	private boolean preferredLanvalixClassicTextbookPrefix;

	// setDefaultQuestTheme keeps at most 24 characters through truncate().
	private String defaultQuestTheme;

	private boolean showTopTen;

	private boolean includeTopTenInLibrary;

	private boolean includeNewArrivalsInQuest;
	
	private boolean allowUserCreateLogin;
	
	private boolean allowWebPathExpressThemes;
	
	private boolean textbookCircViewToPatron;
	private boolean textbookCircViewToClass;
	private boolean textbookCircViewToTeacher;

	private boolean defaultBasicSearchToShowMore;

	private boolean allowReadingLevelAndInterestLevelSearches;
	
	// create() sets this to null, so a new site starts with no stored time here.
	private Timestamp lastRefundNoticesProcessed;
	
	// Limited to 100 characters by setLogoFileName through truncate().
	private String logoFileName;
	private Timestamp dateCreated;
	
	// Integer, not int, so null is possible; create() sets all three refund-day fields to null.
	private Integer refundDaysLibrary;
	private Integer refundDaysTextbook;
	
	// create() turns on automatic lost fines for the library, textbook and asset kinds.
	private boolean autoCreateLostFineLibrary;
	private boolean autoCreateLostFineTextbook;
	private boolean autoCreateLostFineAsset;
	
	private int displayMyQuestPatronPictures;
	
	private boolean allowDigitalResources;
	private boolean allowFountasAndPinnell;
	private boolean allowLexile;
	
	private boolean allowTextbookConsumableCheckout;
	
	// Looked up by findByDCPIMemberGUID, which unlike findByGUID does not check its argument's
	// format first.
	private String dcpiMemberGUID;
	
	// The top-ten range setters keep null as null and pass other values through leftMost with 10;
	// the description setter uses 20.
	private boolean limitTopTenByCallNumber;
	private String topTenCallNumberStartRange;
	private String topTenCallNumberEndRange;
	private String topTenCallNumberDescription;
	
	private String lanvalixShelfID;
	private String lanvalixShelfDCPIMemberGUID;
	
	private String dcpiAccessControlGUID;
	private String lanvalixShelfSiteName;

	// Holds the encrypted form: the setter encrypts before storing and the getter decrypts on each
	// read, each pair using its own key name, so the raw field is never handed out.
	private String titlewaveLogin;
	private String titlewavePassword;
	
	// Instance fields otherwise start at the Java default; this one starts at 1 from its
	// initializer, and create() leaves it that way.
	private int safariDisplayFlag = 1;
	
	private boolean displayTitlePeekInCheckoutInCheckout;
	private boolean displayTitlePeekInCheckoutInItemsOut;
	private boolean displayTitlePeekInCheckin;
	
	private boolean allowTextbookCheckoutByISBN;
	
	private boolean enableDailyHoldsReminder;

	// create() sets the ceiling date to null and its enable flag to false.
	private Timestamp reservesCeilingDate;

	private boolean allowConsumableResourcesToCheckout;
	private boolean allowUnbarcodedResourcesToCheckout;
	
	// create() keeps proration off and sets the fine source to a FineSpecs constant.
	private boolean prorateFineAmtBasedOnCpyCond;
	
	private int createFinesUsing;
	
	
	// Asset fine settings; create() sets the source to 0 and turns depreciation proration off.
	private boolean assetProrateFineAmtBasedOnDeprVal;
	
	private int assetCreateFinesUsing;
	
	private Integer refundDaysResourceTextbook;
	
	private boolean alertDuplicateAssetCheckout;
	
	private int serviceUpdateARInterval; //length of time, in minutes, between updates of VBIDS cache
	private int serviceUpdateRCInterval; //length of time, in minutes, between updates of RC cache
	
	private String overdriveWebsiteID;
	private String overdriveAuthenticationName;
	
	// Mapped by the bibTypeList user type declared on the class through @TypeDef, to the column
	// named topTenMaterialTypes.
	private @Type(type="bibTypeList") @Column(name="topTenMaterialTypes") BibTypeList topTenMaterialTypes;
	
	// create() turns this check-in option on.
	private boolean enableReadyScanCheckIn;
    
    private boolean enableReservesCeilingDate;

    private boolean lanvalixShelfCleanupEnabled;
    // Stored and returned as given, with no encryption or length limit.
    private String checkoutBlockOverrideCode;
    
    //BiblioNasium feature fields
	private boolean useBiblionasium;
    // Patron ID matched by the supervisor named query through the
    // findByBiblionasiumSupervisorPatronID finder.
    private Long biblionasiumSupervisor;
	private boolean autoSyncBiblionasium;    		
//	*********************************LOCAL FINDERS**********************************
	public static ConfigSite findByGUID(String GUID)
	throws FinderException
	{
	  // Rejects a badly formed GUID before any SQL is built: UUID.fromString throws for text that
	  // does not parse and for null, and any exception becomes a FinderException that names the
	  // value.
	  try
	  {
	    UUID.fromString(GUID);
	  }
	  catch(Exception ex)
	  {
	    throw new FinderException("GUID  '" + GUID + "' is malformed and thus could not be found");
	  }
	  
	  // The select list comes from EJBHelper for alias cs, and the condition goes through
	  // appendSafeSQLLimiter instead of being pasted into the text directly.
	  QueryBuffer sb = new QueryBuffer();
    sb.append("SELECT ").append(EJBHelper.getSelectColumnsString("ConfigSite", "cs"))
      .append(" FROM ConfigSite cs")
      .append(" WHERE ").appendSafeSQLLimiter("GUID", " = ", GUID);

    return EJBHelper.find(sb.toString(), ConfigSite.class);
	}
	
	public static ConfigSite findByDCPIMemberGUID(String dcpiMemberGUID)
    throws FinderException
    {
      // Same query shape as findByGUID, but the value is not checked first, so any string reaches
      // appendSafeSQLLimiter.
      QueryBuffer sb = new QueryBuffer();
      sb.append("SELECT ").append(EJBHelper.getSelectColumnsString("ConfigSite", "cs"))
        .append(" FROM ConfigSite cs")
        .append(" WHERE ").appendSafeSQLLimiter("DCPIMemberGUID", " = ", dcpiMemberGUID);
      
      return EJBHelper.find(sb.toString(), ConfigSite.class);
    }
	
//	*************************NAMED QUERY FINDERS*************************
	public static Collection<ConfigSite> findAll()
    {
      // The findAll named query has no parameters, so it gets an empty map.
      HashMap<String, Object> parameterMap = new HashMap<String, Object>();
      return EJBHelper.findAll("ConfigSite.findAll", parameterMap);
    }
	
	//UNIQUE CONSTRAINT: SiteSortKey
	public static ConfigSite findBySiteName(String siteName)
	throws FinderException
	{
		// Turns the requested name into a key with the same makeSortKey limit of 240 that
		// setSiteName uses, so the lookup compares keys, not raw names; two names that give the
		// same key find the same row.
		QueryBuffer sb = new QueryBuffer();
		sb.append("SELECT ").append(EJBHelper.getSelectColumnsString("ConfigSite", "cs"))
			.append(" FROM ConfigSite cs WHERE ")
			.appendSafeSQLLimiter("SiteSortKey", " = ", StringHelper.makeSortKey(siteName,240));

		return EJBHelper.find(sb.toString(), ConfigSite.class);
	}
	
	
	public static Collection<ConfigSite> findByPrincipalPatronID(Long principalPatronID)
  {
    // The map has room for one entry, and its key must equal the :principalPatronID placeholder in
    // the named query.
    HashMap<String, Object> parameterMap = new HashMap<String, Object>(1);
    parameterMap.put("principalPatronID", principalPatronID);
   
    return EJBHelper.findAll("ConfigSite.findByPrincipalPatronID", parameterMap);
  }
	
	public static Collection<ConfigSite> findByBiblionasiumSupervisorPatronID(Long biblionasiumSupervisorPatronID)
  {
    // Same pattern as the principal finder; the key matches the :biblionasiumSupervisorPatronID
    // placeholder.
    HashMap<String, Object> parameterMap = new HashMap<String, Object>(1);
    parameterMap.put("biblionasiumSupervisorPatronID", biblionasiumSupervisorPatronID);
   
    return EJBHelper.findAll("ConfigSite.findByBiblionasiumSupervisorPatronID", parameterMap);
  }
	
//	*************************AD HOC FINDERS*************************
  public static Collection<ConfigSite> findAll(String orderBy)
	{
		// orderBy is added word for word after the alias, so the caller supplies the whole clause:
		// "ORDER BY SiteShortName" gives "... FROM ConfigSite cs ORDER BY SiteShortName", and an
		// empty string gives no ordering.
		Collection<ConfigSite> result = new ArrayList<ConfigSite>();

		String sql = "SELECT " + EJBHelper.getSelectColumnsString("ConfigSite", "cs")
			+ " FROM ConfigSite cs "
			+ orderBy;
		result = EJBHelper.findAll(sql, ConfigSite.class);
		return result;
	}

//	*************************1 TO MANY FINDERS*************************
  public Collection<Homeroom> getListOfHomerooms()
	{
		try
		{
		  // Any failure while loading the site's homerooms is rethrown as an unchecked
		  // EJBException that keeps the cause.
		  return Homeroom.findBySiteID(this.getSiteID());
		}
		catch (Exception ex)
		{
			throw new EJBException("Error getting list of homerooms for site",ex);
		}
	}
  
	public static Collection<ConfigSite> findBySiteTypeID(Long siteTypeID)
	{
		Collection<ConfigSite> result = new ArrayList<ConfigSite>();

		String sql = "";
		// The ID is added to the SQL text as a number; for 3 the query ends "WHERE SiteTypeID = 3
		// ORDER BY SiteSortKey".
		String condition = "= " + siteTypeID;
 
    // The unassigned type constant switches the test to "is NULL", because sites with no type keep
    // a NULL column, not that constant.
    if (SiteTypeSpecs.SITE_TYPE_ID_UNASSIGNED.equals(siteTypeID))
    {
      condition = "is NULL";
    }
		sql = "SELECT " + EJBHelper.getSelectColumnsString("ConfigSite", "cs") + " FROM ConfigSite cs WHERE SiteTypeID " + condition + " ORDER BY SiteSortKey";
		result = EJBHelper.findAll(sql, ConfigSite.class);

		return result;
  }

	public static Collection<ConfigSite> findByZoneID(Long zoneID)
	{
		Collection<ConfigSite> result = new ArrayList<ConfigSite>();

		// A null zone gives "WHERE ZoneID is NULL"; a zone of 7 gives "WHERE ZoneID = 7", both
		// sorted by SiteSortKey.
		String condition = "= " + zoneID;
		if(zoneID == null)
		{
			condition = "is NULL";
		}

		String sql = "SELECT " + EJBHelper.getSelectColumnsString("ConfigSite", "cs") + " FROM ConfigSite cs WHERE ZoneID " + condition + " ORDER BY SiteSortKey";
		result = EJBHelper.findAll(sql, ConfigSite.class);
		return result;
  }


  public static Collection<ConfigSite> findByAlternateSiteTypeID(Long alternateSiteTypeID)
	{
		Collection<ConfigSite> result = new ArrayList<ConfigSite>();

		// Same null rule as findByZoneID, applied to the alternate site type column.
		String condition = "= " + alternateSiteTypeID;
		if(alternateSiteTypeID == null)
		{
			condition = "is NULL";
		}

		String sql = "SELECT " + EJBHelper.getSelectColumnsString("ConfigSite", "cs") + " FROM ConfigSite cs WHERE AlternateSiteTypeID " + condition + " ORDER BY SiteSortKey";
		result = EJBHelper.findAll(sql, ConfigSite.class);
		return result;
  }  
  
//	*************************FIRST FINDER*************************
	public static ConfigSite findByFirst(Long siteTypeID)
	throws FinderException
	{
		// Returns the first site by SiteSortKey, using the TOP 1 form of SQL Server so the
		// database returns a single row.
		ConfigSite cs = null;

	  String sql = "SELECT TOP 1 " + EJBHelper.getSelectColumnsString("ConfigSite", "cs") 
	  	+ " FROM ConfigSite cs ";
	  // Filter choice: null adds no WHERE; the unassigned constant, checked first, adds IS NULL; a
	  // positive ID adds equality; any other value adds no WHERE. With 0, for example, the query
	  // returns the first site of all.
	  if(siteTypeID != null)
	  {
			if(SiteTypeSpecs.SITE_TYPE_ID_UNASSIGNED.equals(siteTypeID))
			{
				sql += " WHERE SiteTypeID IS NULL ";
			}
			else if(siteTypeID > 0)
  		{
  			sql += " WHERE SiteTypeID = " + siteTypeID;
  		}
	  }
  	
  	// Applied in every case, so the row returned is the lowest SiteSortKey among the matching
  	// rows.
  	sql += " ORDER BY SiteSortKey";
  	
  	List<ConfigSite> list = EJBHelper.findAll(sql, ConfigSite.class);

	  
		// An empty result throws FinderException rather than returning null, so callers can rely
		// on a non-null site.
		if(list.size() > 0)
		{
			cs = list.get(0);
		}
		else
		{
			throw new FinderException("Could not find any sites");
		}

		return cs;
 	}
	
	public static ConfigSite findByPrimaryKey(Long key)
			throws FinderException
{
  // Delegates the key lookup to EJBHelper.findByPK.
  return EJBHelper.findByPK(ConfigSite.class, key);
}

	public static ConfigSite findBySiteShortName(String key)
	throws FinderException
  {
		// Compares the SiteShortName column itself, not siteShortNameSortKey, through
		// appendSafeSQLLimiter.
		QueryBuffer sb = new QueryBuffer();
		sb.append("SELECT ").append(EJBHelper.getSelectColumnsString("ConfigSite", "cs"))
			.append(" FROM ConfigSite cs WHERE ")
			.appendSafeSQLLimiter("SiteShortName", " = ", key);

		return EJBHelper.find(sb.toString(), ConfigSite.class);
  }
//	*************************FINDER HELPER FUNCTIONS*************************
	protected String makeUserFieldPromptSortKey(String prompt)
	{
		// User-field prompt keys use a limit of 60, where site names use 240.
		String sortKey = null;
		sortKey = StringHelper.makeSortKey(prompt,60);
		return sortKey;
	}

//	*************************PRIMARY KEY**************************
  @SuppressWarnings("unchecked")
  public Serializable getPK()
	{
		// Returns siteID, which stays null on a new instance until it is persisted or a key is
		// assigned by hand.
		return siteID;
	}

//	*************************CREATE*************************
	public static ConfigSite create(String newSiteName, String newSiteShortName)
	throws BaseException
	{
		// Passes a null ID so the sequence generator picks the key.
		return create(newSiteName,newSiteShortName,(Long)null);
	}

  public static ConfigSite create(String newSiteName, String newSiteShortName, Long newSiteID)
  throws BaseException
  {
      
      
    // Builds a new instance in memory and fills its defaults; nothing reaches the database until
    // EJBHelper.create near the end.
    ConfigSite cs = new ConfigSite();
    // These two setters also fill siteSortKey and siteShortNameSortKey, which the finders and
    // unique keys depend on.
    cs.setSiteName(newSiteName);
    cs.setSiteShortName(newSiteShortName);
    // Direct field writes skip the setters; these fields have no derived partner, so nothing else
    // needs updating.
    cs.displayPatronPictures = 1;
    cs.deleteExpiredHoldsDays = 14;
    cs.defaultILLdeliveryMethod = 0;
    // Asset and location prefixes are never set here, so their sizes keep the default 0 that
    // matches the null prefix.
    cs.assetSymbologyCode = 4;
    cs.assetSymbologyTotalLength = 14;
    cs.locationSymbologyCode = 4;
    cs.locationSymbologyTotalLength = 14;

      
    

    cs.deleteExpiredHolds = true;
    // Defaults for search, fines and district circulation; the fine source constant comes from
    // FineSpecs.
    cs.setSkipLeadingArticlesInSearchTerms(true);
    cs.setAutoCalculateFines(true);
    
    cs.setRequireWaiveLibraryFineNote(false);
    cs.setRequireWaiveTextbookFineNote(false);
    cs.setRequireWaiveAssetFineNote(false);
    
    cs.setCreateFinesUsing(FineSpecs.CREATE_FINES_USING_REPLACEMENT_PRICE_FROM_RESOURCE);
    
    cs.setProrateFineAmtBasedOnCpyCond(false);
    
    cs.setAssetCreateFinesUsing(0);
    cs.setAssetProrateFineAmtBasedOnDeprVal(false);
    
    cs.setAllowDistrictCircs(false);

    cs.setCleanupTitleOnCopyDelete(true);

    // Both hold-notice texts come from message resource keys through MessageHelper.formatMessage.
    cs.setHoldNoticeMessage(MessageHelper.formatMessage("ConfigSite_OneOrMoreOfTheCopiesYouWantedIsAvailableInTheLibrary"));

    cs.setHoldNoticeSalutation(MessageHelper.formatMessage("ConfigSite_Dear"));

    cs.setReserveLeadTime(1);

    // Default prompts 1 to 5 come from ConfigSiteSpecs; each setter also computes that prompt's
    // sort key.
    cs.setUserField1Prompt(ConfigSiteSpecs.getDefaultUserDefinedPrompt(1));
    cs.setUserField2Prompt(ConfigSiteSpecs.getDefaultUserDefinedPrompt(2));
    cs.setUserField3Prompt(ConfigSiteSpecs.getDefaultUserDefinedPrompt(3));
    cs.setUserField4Prompt(ConfigSiteSpecs.getDefaultUserDefinedPrompt(4));
    cs.setUserField5Prompt(ConfigSiteSpecs.getDefaultUserDefinedPrompt(5));
    
    cs.setUseLexile(false);
    cs.setUseFountasAndPinnell(false);
    cs.setEnableSearchSuggestionsInQuest(true);
    
    // setTextbookSymbologyPrefix(null) below also sets the textbook prefix size to 0, so this
    // value and the null prefix agree.
    cs.setTextbookSymbologyPrefixSize(0);
    cs.setTextbookSymbologyCode(1);
    cs.setTextbookCircsForFair(1);
    cs.setTextbookCircsForGood(1);
    cs.setTextbookCircsForNew(1);
    cs.setTextbookCircsForPoor(1);
    cs.setTextbookAutoDemoteCopyCondition(false);
    cs.setTextbookBlockOnFinesOrOverdues(false);
    // Defaults the textbook checkout limit to 999.
    cs.setTextbookMaxCheckouts(999);
    
    // Library, textbook and patron barcodes each get code 1 and total length 14; each null prefix
    // goes through its setter, which stores null and sets the size to 0.
    cs.setLibrarySymbologyCode(1);
    cs.setLibrarySymbologyPrefixSize(0);
    cs.setLibrarySymbologyPrefix((String)null);
    cs.setLibrarySymbologyTotalLength(14);
    cs.setTextbookSymbologyTotalLength(14);
    cs.setTextbookSymbologyPrefix((String)null);
    cs.setPatronSymbologyPrefixSize(0);
    cs.setPatronSymbologyCode(1);
    cs.setPatronSymbologyTotalLength(14);
    cs.setPatronSymbologyPrefix((String)null);
    
    // Reply names and addresses start null; the unavailable-holds text comes from a message
    // resource.
    cs.setEmailHoldsReplyName((String)null);
    cs.setEmailHoldsReplyAddress((String)null);
    cs.setEmailHoldsUnavailableMessage(MessageHelper.formatMessage("ConfigSite_TheTitleIsCurrentlyUnavailable"));
    cs.setEmailCOOMUFReplyName((String)null);
    cs.setEmailCOOMUFReplyAddress((String)null);
    
    // Overdue-to-lost defaults to 90 days with the conversion itself disabled.
    cs.setOverdueToLostDays(90);
    cs.setOverdueToLostEnable(false);

    cs.setAllowDistrictAssetCircs(false);
    cs.setAllowDistrictTextbookCircs(false);
    
    // Principal patron ID starts null.
    cs.setPrincipalPatronID(null);
    
    cs.setDefaultLanguage(0);
    cs.setAllowFrench(false);
    cs.setAllowSpanish(false);
    
    // Label, language and enterprise-program options all start off, with language 0.
    cs.setDefaultUserDefinedLabel(false);

    cs.setAllowAREnterprise(false);
    cs.setAllowRCEnterprise(false);
    
    cs.setAllowTitlePeek(false);
    
    // Quiz info and awards both get order 0, and only publication info is set to always show.
    cs.setDetailQuizInfoOrder(0);
    cs.setDetailExploreOrder(1);
    cs.setDetailPublicationInfoOrder(2);
    cs.setDetailAdditionalInfoOrder(3);
    cs.setDetailAwardsOrder(0);
    
    cs.setDetailExploreAlwaysShow(false);
    cs.setDetailQuizInfoAlwaysShow(false);
    cs.setDetailPublicationInfoAlwaysShow(true);
    cs.setDetailAwardsAlwaysShow(false);
    cs.setDetailAdditionalInfoAlwaysShow(false);
    
	//default all of these to false.
    cs.setCustomSoundAllIsWell(false);
    cs.setCustomSoundAttentionNeeded(false);
    cs.setCustomSoundFineOverdue(false);
    cs.setCustomSoundHoldReserveReady(false);
    
    // Review-name and visual-search display defaults are constants from ConfigSiteSpecs.
    cs.setDisplayReviewNameOption(ConfigSiteSpecs.DISPLAY_REVIEW_NAME_OPTION_DO_NOT_SHOW);
    cs.setVisualSearchDisplay(ConfigSiteSpecs.VISUAL_SEARCH_DISPLAY_STANDARD);
    
    cs.setAllowDistrictRenews(false);

	// Basic search terms are stored, with length 9.
	cs.setStoreBasicSearchTermData(true);
	cs.setStoreBasicSearchTermLength(9);
	cs.setAlertDuplicateTextbookCheckout(false);
	cs.setAlertDuplicateAssetCheckout(false);
	
	cs.setUploadStats(true);
   
	
	cs.setPreferredLanvalixClassicTextbookPrefix(false);
	
	// The theme's CSS folder name goes through setDefaultQuestTheme, so it is cut to 24 characters
	// if longer.
	cs.setDefaultQuestTheme(DestinyQuestThemes.THEME_BLUEMAZE.getCssFolder());
	
    cs.setShowTopTen(true);
    
    cs.setIncludeTopTenInLibrary(false);
    
    cs.setIncludeNewArrivalsInQuest(true);
    
    cs.setAllowUserCreateLogin(true);
    
    cs.setAllowWebPathExpressThemes(true);
	
	cs.setTextbookCircViewToPatron(true);
	cs.setTextbookCircViewToClass(true);
	cs.setTextbookCircViewToTeacher(true);
	
	// Creation time is taken from TimestampHelper.getNow() at the moment create() runs.
	cs.setDateCreated(TimestampHelper.getNow());
	cs.setLastRefundNoticesProcessed(null);
	cs.setLogoFileName(null);
	cs.setEBookGuestPassword(null);
	cs.setDefaultBasicSearchToShowMore(true);
	
	
	// Null refund days are allowed because these three fields are Integer.
	cs.setRefundDaysLibrary(null);
	cs.setRefundDaysTextbook(null);
	cs.setRefundDaysResourceTextbook(null);
	
	// Sets automatic lost fines for the library, textbook and asset kinds.
	cs.setAutoCreateLostFineLibrary(true); //default all three to true on site creation
	cs.setAutoCreateLostFineTextbook(true);
	cs.setAutoCreateLostFineAsset(true);
	
	// MyQuest patron pictures default to 0, while displayPatronPictures above was set to 1.
	cs.setDisplayMyQuestPatronPictures(0);
	
	// Digital resources are allowed by default; the two reading-level permissions, consumable
	// textbook checkout and the three refund-note requirements all start off.
	cs.setAllowDigitalResources(true);
	
	cs.setAllowFountasAndPinnell(false);
	cs.setAllowLexile(false);
	
	cs.setAllowTextbookConsumableCheckout(false);
	
	cs.setRequireRefundLibraryFineNote(false);
	cs.setRequireRefundTextbookFineNote(false);
	cs.setRequireRefundAssetFineNote(false);

	// Top-ten call number limits start off, with all three range values null.
	cs.setLimitTopTenByCallNumber(false);
	cs.setTopTenCallNumberDescription(null);
	cs.setTopTenCallNumberEndRange(null);
	cs.setTopTenCallNumberStartRange(null);
	
	// Unlike the other trimming setters, this one passes null straight to leftMost.
	cs.setLanvalixShelfSiteName(null);
	
	// Null login and password still go through the encrypting setters; what EncryptionHelper does
	// with null decides what is stored.
	cs.setTitlewaveLogin(null);
	cs.setTitlewavePassword(null);
	
	//AR and RC update intervals default to 30 minutes
	cs.setServiceUpdateARInterval(30);
	cs.setServiceUpdateRCInterval(30);
	
	// Peek-display, ISBN checkout, consumable and unbarcoded checkout and daily reminder options
	// all start off.
	cs.setDisplayTitlePeekInCheckoutInCheckout(false);
	cs.setDisplayTitlePeekInCheckoutInItemsOut(false);
    cs.setDisplayTitlePeekInCheckin(false);

    cs.setAllowTextbookCheckoutByISBN(false);
    cs.setAllowConsumableResourcesToCheckout(false);
    cs.setAllowUnbarcodedResourcesToCheckout(false);
    
	cs.setEnableDailyHoldsReminder(false);
	
	// Ready-scan check-in starts on; the reserves ceiling date and shelf cleanup start unset or
	// off.
	cs.setEnableReadyScanCheckIn(true);
	cs.setReservesCeilingDate(null);
	cs.setEnableReservesCeilingDate(false);
	cs.setLanvalixShelfCleanupEnabled(false);
	
	// The feature's use flag starts false while its auto-sync flag starts true.
	cs.setUseBiblionasium(false);
	cs.setAutoSyncBiblionasium(true);
	
	// A given ID is set as a manual key before persisting, so the sequence generator is not asked
	// for one.
	if (newSiteID != null)
	{
		cs.setManuallyAssignedPrimaryKey(newSiteID);
	}
	
	// The instance returned by EJBHelper.create replaces cs and is the one handed back; any
	// failure becomes a BaseException that names the site and short name.
	try
    {
      cs = EJBHelper.create(cs);
    }
    catch (Exception ex)
    {
      throw new BaseException("ConfigSite.ejbCreate() " + "(siteName: " + newSiteName
          + ", siteShortName: " + newSiteShortName, ex);
    }

    return cs;
  }
  
  //reads back the database-generated guid after insert
  @PostPersist
  private void postCreate()
  {
    // Runs after the insert. Because guid is not insertable, the value comes from the database, so
    // it is read back here by siteID with a parameterized query.
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      // Uses its own pooled connection, closed in the finally block whatever happens.
      conn = new PooledConnection();
      stmt = conn.prepareStatement("SELECT guid FROM ConfigSite WHERE siteID = ?");
      stmt.setLong(1, this.siteID);
      rs = stmt.executeQuery();
      // A missing row throws NoSuchEntityException, which, like any other failure here, is wrapped
      // in a CallbackException naming the siteID.
      if (rs.next())
      {
        int colIndex = 1;
        this.guid =rs.getString(colIndex++);
      }
      else
      {
        throw new NoSuchEntityException("Row does not exist");
      }

    }
    catch (Exception e)
    {
      throw new CallbackException("Failure loading data for row " + "(siteID: " + this.siteID
          + ")", e);
    }
    finally
    {
    	DbUtilCommon.closeNoThrow(rs, stmt, conn);
    }

  }


//	*************************REMOVE*************************
	@PreRemove
	private void preRemove()
	{
      // Runs before the entity is deleted: it removes the site's local quiz data, then its review
      // attachment files, then clears the entity cache. SQLException and BaseException become
      // CallbackException with the SQL text.
      Connection conn = null;

		Statement stmtQuiz = null;

		String sql = null;
		try
		{
          conn = new PooledConnection();

			stmtQuiz = conn.createStatement();
			////////////////////////
			//delete the quiz data
			////////////////////////
			sql =
				"DELETE QuizData " +
				"    FROM QuizSiteJoin qsj\r\n" +
				"    WHERE QuizData.QuizID = qsj.QuizID " +
				"        AND qsj.SiteID = " + this.siteID + "\r\n" +
				//allow local quizzes to be deleted, but leave the global ones alone.
				"        AND QuizData.localQuiz = 1\r\n";
			
			// If this statement fails, the files are not touched, because attachment cleanup comes
			// after it.
			stmtQuiz.executeUpdate(sql);

			// File removal happens here, after the quiz rows; a BaseException from it becomes a
			// CallbackException.
			deleteNecessaryBibReviewAttachments(this.siteID);

			// The rows were removed with plain SQL, which the second-level cache does not track,
			// so the whole entity cache is cleared rather than single entries.
			EJBHelper.invalidateEntireEntityCacheForExtremePurposesOnly();
		}
		catch (SQLException ex)
		{
			throw new CallbackException("ConfigSite .ejbRemove() (sql: " + sql + ")", ex);
		}
		catch (BaseException ex)
		{
			throw new CallbackException("Failure deleting ConfigSite (sql: " + sql + ")", ex);
		}
		finally
		{
			// Closes the statement before its connection.
			DbUtilCommon.closeNoThrow(stmtQuiz);
			DbUtilCommon.closeNoThrow(conn);
		}
		return;
	}

    @PreUpdate
    private void preUpdate()
    {

    	// Start time is read only when debug logging is on, so the timing adds nothing in normal
    	// runs.
    	long msStartTime=0;
    	if (perfEJB.isDebugEnabled())
    	{
    		msStartTime=System.currentTimeMillis();
    	}
    	
    	// For district media sites, flags are changed through their setters and only when they
    	// differ from the forced value: district circulation on, and the reading-program and
    	// search-suggestion flags off. This runs on update only, so create() alone does not apply
    	// it.
    	if (SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(this.siteTypeID))
    	{
    		//if we are a district site, then allowDistrictCircs is essentially meaningless 
    		//because that is the only type of site that does circs
    		if (this.allowDistrictCircs == false) this.setAllowDistrictCircs(true);

    		//if we're a district site, set these off
    		if (this.useReadingCounts) this.setUseReadingCounts(false);
    		if (this.useAcceleratedReader) this.setUseAcceleratedReader(false);
    		if (this.useLexile) this.setUseLexile(false);
    		if (this.useFountasAndPinnell) this.setUseFountasAndPinnell(false);
    		if (this.enableSearchSuggestionsInQuest) this.setEnableSearchSuggestionsInQuest(false);

    	}

    	// Logs the time taken by this callback in milliseconds.
    	if (perfEJB.isDebugEnabled())
    	{
    		perfEJB.debug("ConfigSiteBean preUpdate -> " + (System.currentTimeMillis() - msStartTime) + " ms"); 
    	}
    }
    

    
    // Reads every filename on the site's bibreview rows and asks DigitalResourceSpecs to delete
    // each file; the bibreview rows themselves are left in place by this method.
    private void deleteNecessaryBibReviewAttachments(Long siteID) throws BaseException
    {
      Connection conn = null;
      Statement stmt = null;
      ResultSet rs = null;

      try
      {
        conn = new PooledConnection();

        // siteID.toString() needs a non-null ID; the ID is added to the SQL as text, so for 12 the
        // query is "... where siteid = 12".
        String sql = "select filename from bibreview where siteid = "+ siteID.toString();
      
        stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);
                
        // Each row's file is removed in turn, so a failure partway through leaves the files read
        // before it already removed.
        while(rs.next())
        {
          DigitalResourceSpecs.removeDigitalResourceFile(rs.getString("filename"));
        }

        return;
      }
      catch (SQLException sqle)
      {
        throw new BaseException("Unable to get list of filenames to delete digital resources on bibreviews while deleting site: "+siteID,sqle);
      }
      finally
      {
          DbUtil.closeNoThrow(conn);
      }
    }


//	*************************ACCESSORS*************************
	public void setSiteID(Long newSiteID)
	{
		this.siteID = newSiteID;
	}

	public Long getSiteID()
	{
		return this.siteID;
	}

	public void setSiteName(String newSiteName)
	{
		// The sort key is made from the same value stored as the name, so findBySiteName and the
		// ordered queries stay in step with it.
		this.siteSortKey = StringHelper.makeSortKey(newSiteName,240);
		this.siteName = newSiteName;
	}

	public void setHoldNoticeMessage(String newHoldNoticeMessage)
	{
		this.holdNoticeMessage = newHoldNoticeMessage;
	}

	public void setHoldNoticeSalutation(String newHoldNoticeSalutation)
	{
		this.holdNoticeSalutation = newHoldNoticeSalutation;
	}
	
	public boolean isHoldNoticeShowPatronHomeroom()
    {
      // Reads the field whose name starts with a capital letter.
      return HoldNoticeShowPatronHomeroom;
    }

    public void setHoldNoticeShowPatronHomeroom(boolean holdNoticeShowPatronHomeroom)
    {
      HoldNoticeShowPatronHomeroom = holdNoticeShowPatronHomeroom;
    }

	public String getSiteName()
	{
		return this.siteName;
	}

	public String getHoldNoticeMessage()
	{
		return this.holdNoticeMessage;
	}

	public String getHoldNoticeSalutation()
	{
		return this.holdNoticeSalutation;
	}

	public String getAddressLine1()
	{
		return addressLine1;
	}

	public void setAddressLine1(String newAddressLine1)
	{
		this.addressLine1 = newAddressLine1;
	}

	public String getAddressLine2()
	{
		return addressLine2;
	}

	public void setAddressLine2(String newAddressLine2)
	{
		this.addressLine2 = newAddressLine2;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String newCity)
	{
		this.city = newCity;
	}

	public String getState()
	{
		return state;
	}

	public void setState(String newState)
	{
		this.state = newState;
	}

	public String getZip()
	{
		return zip;
	}

	public void setZip(String newZip)
	{
		this.zip = newZip;
	}
	//UNIQUE CONTRAINT: SiteShortNameSortKey
	public void setSiteShortName(String newSiteShortName)
	{
		// The name is cut with leftMost and 10 first, and the sort key is made from the kept
		// value, so the stored name and its key always match.
		String tempSiteShortName = StringHelper.leftMost(newSiteShortName,10);
		siteShortName = tempSiteShortName;
		siteShortNameSortKey = StringHelper.makeSiteShortNameSortKey(siteShortName);
	}

	public String getSiteShortName()
	{
		return siteShortName;
	}

	public void setUserField1Prompt(String newUserField1Prompt)
	{
		this.userField1Prompt = newUserField1Prompt;
		// Stores the prompt, then makes its sort key from the stored value; the same pairing holds
		// for prompts 2 to 5.
		this.userField1PromptSortKey = makeUserFieldPromptSortKey(userField1Prompt);
	}

	public String getUserField1Prompt()
	{
		return userField1Prompt;
	}

	public void setUserField2Prompt(String newUserField2Prompt)
	{
		this.userField2Prompt = newUserField2Prompt;
		this.userField2PromptSortKey = makeUserFieldPromptSortKey(userField2Prompt);
	}

	public String getUserField2Prompt()
	{
		return userField2Prompt;
	}

	public void setUserField3Prompt(String newUserField3Prompt)
	{
		this.userField3Prompt = newUserField3Prompt;
		this.userField3PromptSortKey = makeUserFieldPromptSortKey(userField3Prompt);
	}

	public String getUserField3Prompt()
	{
		return userField3Prompt;
	}

	public void setUserField4Prompt(String newUserField4Prompt)
	{
		this.userField4Prompt = newUserField4Prompt;
		this.userField4PromptSortKey = makeUserFieldPromptSortKey(userField4Prompt);
	}

	public String getUserField4Prompt()
	{
		return userField4Prompt;
	}

	public void setUserField5Prompt(String newUserField5Prompt)
	{
		this.userField5Prompt = newUserField5Prompt;
		this.userField5PromptSortKey = makeUserFieldPromptSortKey(userField5Prompt);
	}

	public boolean isDefaultUserDefinedLabel()
	{
		return defaultUserDefinedLabel;
	}

	public void setDefaultUserDefinedLabel(boolean labelFlag)
	{
		this.defaultUserDefinedLabel = labelFlag;
	}

	public String getUserField5Prompt()
	{
		return userField5Prompt;
	}

	public void setDefaultDaysOpen(String newDefaultDaysOpen)
	{
		this.defaultDaysOpen = newDefaultDaysOpen;
	}

	public String getDefaultDaysOpen()
	{
		return defaultDaysOpen;
	}

		public Timestamp getDefaultOpeningTime()
		{
          // Returns a copy because Timestamp is mutable; null is returned as null.
          if ( defaultOpeningTime != null )
          {
            return new Timestamp(defaultOpeningTime.getTime());
          }
          return defaultOpeningTime;
		}
		
		public void setDefaultOpeningTime(Timestamp newDefaultOpeningTime)
		{
			// Stores the caller's object itself; only the getter copies.
			this.defaultOpeningTime = newDefaultOpeningTime;
		}

		public Timestamp getDefaultClosingTime()
		{
          // Closing time follows the same copy-on-read rule as opening time.
          if ( defaultClosingTime != null )
          {
            return new Timestamp(defaultClosingTime.getTime());
          }
          return defaultClosingTime;
		}
		
		public void setDefaultClosingTime(Timestamp newDefaultClosingTime)
		{
			this.defaultClosingTime = newDefaultClosingTime;
		}

	public void setDisplayPatronPictures(int newDisplayPatronPictures)
	{
		this.displayPatronPictures = newDisplayPatronPictures;
	}

	public int getDisplayPatronPictures()
	{
		return this.displayPatronPictures;
	}

	public void setDeleteExpiredHolds(boolean newDeleteExpiredHolds)
	{
		this.deleteExpiredHolds = newDeleteExpiredHolds;
	}

	public boolean isDeleteExpiredHolds()
	{
		return deleteExpiredHolds;
	}

	public void setDeleteExpiredHoldsDays(int newDeleteExpiredHoldsDays)
	{
		this.deleteExpiredHoldsDays = newDeleteExpiredHoldsDays;
	}

	public int getDeleteExpiredHoldsDays()
	{
		return deleteExpiredHoldsDays;
	}
	public void setDefaultILLdeliveryMethod(int defaultILLdeliveryMethod)
	{
		this.defaultILLdeliveryMethod = defaultILLdeliveryMethod;
	}

	public int getDefaultILLdeliveryMethod()
	{
		return defaultILLdeliveryMethod;
	}

	// Read-only outside this class: both sort keys change only through their name setters.
	public String getSiteSortKey()
	{
		return siteSortKey;
	}

	public String getSiteShortNameSortKey()
	{
		return siteShortNameSortKey;
	}

	public void setDefaultPatronTypeID(Long newDefaultPatronTypeID)
	{
		this.defaultPatronTypeID = newDefaultPatronTypeID;
	}

	public Long getDefaultPatronTypeID()
	{
		return this.defaultPatronTypeID;
	}

	public void setDefaultSIFStudentPatronTypeID(Long newValue)
	{
		this.defaultSIFStudentPatronTypeID = newValue;
	}

	public Long getDefaultSIFStudentPatronTypeID()
	{
		return this.defaultSIFStudentPatronTypeID;
	}

	public void setDefaultSIFStaffPatronTypeID(Long newValue)
	{
		this.defaultSIFStaffPatronTypeID = newValue;
	}

	public Long getDefaultSIFStaffPatronTypeID()
	{
		return this.defaultSIFStaffPatronTypeID;
	}

	public void setDefaultRoleID(Long newDefaultRoleID)
	{
		this.defaultRoleID = newDefaultRoleID;
	}

	public Long getDefaultRoleID()
	{
		return this.defaultRoleID;
	}

	public void setDefaultCircTypeID(Long newDefaultCircTypeID)
	{
		this.defaultCircTypeID = newDefaultCircTypeID;
	}

	public Long getDefaultCircTypeID()
	{
		return this.defaultCircTypeID;
	}

	public void setAutoCalculateFines(boolean autoCalculateFines)
	{
		this.autoCalculateFines = autoCalculateFines;
	}
	
	public void setRequireWaiveLibraryFineNote(boolean requireWaiveLibraryFineNote)
    {
      this.requireWaiveLibraryFineNote = requireWaiveLibraryFineNote;
    }
	
	public void setRequireWaiveTextbookFineNote(boolean requireWaiveTextbookFineNote)
    {
      this.requireWaiveTextbookFineNote = requireWaiveTextbookFineNote;
    }
	
	   public void setRequireWaiveAssetFineNote(boolean requireWaiveAssetFineNote)
	{
	  this.requireWaiveAssetFineNote = requireWaiveAssetFineNote;
	}

	public Long getSiteTypeID()
	{
		return this.siteTypeID;
	}

	// A change to the district media type takes effect on the forced flags at the next update,
	// through preUpdate.
	public void setSiteTypeID(Long newID)
	{
		this.siteTypeID = newID;
	}
	
	public boolean isAutoCalculateFines()
	{
		return autoCalculateFines;
	}
	
	public boolean isRequireWaiveLibraryFineNote()
    {
      return requireWaiveLibraryFineNote;
    }
	
	public boolean isRequireWaiveTextbookFineNote()
    {
      return requireWaiveTextbookFineNote;
    }
	
	public boolean isRequireWaiveAssetFineNote()
    {
      return requireWaiveAssetFineNote;
    }
	public boolean isShowUserField1()
	{
		return this.showUserField1;
	}

	public boolean isShowUserField2()
	{
		return this.showUserField2;
	}

	public boolean isShowUserField3()
	{
		return this.showUserField3;
	}

	public boolean isShowUserField4()
	{
		return this.showUserField4;
	}

	public boolean isShowUserField5()
	{
		return this.showUserField5;
	}

	public boolean isAllowDistrictCircs()
	{
		return this.allowDistrictCircs;
	}
	
	public boolean isAllowDistrictAssetCircs()
	{
		return this.allowDistrictAssetCircs;
	}


	public void setShowUserField1 (boolean value)
	{
		this.showUserField1 = value;
	}

	public void setShowUserField2 (boolean value)
	{
		this.showUserField2 = value;
	}

	public void setShowUserField3 (boolean value)
	{
		this.showUserField3 = value;
	}

	public void setShowUserField4 (boolean value)
	{
		this.showUserField4 = value;
	}

	public void setShowUserField5 (boolean value)
	{
		this.showUserField5 = value;
	}

	// Can be set to false, but on a district media site preUpdate sets it back to true at the next
	// update.
	public void setAllowDistrictCircs(boolean value)
	{
		this.allowDistrictCircs = value;
	}
	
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
		return this.cleanupTitleOnCopyDelete;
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

	public ConfigSiteVO getConfigSiteValue()
	{
	  // Gets a fresh value object from EJBHelper and fills it from this entity through initialize.
	  ConfigSiteVO vo = EJBHelper.getVO(ConfigSiteVO.class);
		vo.initialize(this);
		return vo;
	}

	public void setConfigSiteValue(ConfigSiteVO value)
	{
		// Calls merge on the value object with this entity; what is copied is decided by
		// ConfigSiteVO.
		value.merge(this);
	}

	public void setReserveLeadTime(int newReserveLeadTime)
	{
		this.reserveLeadTime = newReserveLeadTime;
	}

	public int getReserveLeadTime()
	{
		return this.reserveLeadTime;
	}

	public String getUserField1PromptSortKey()
	{
		return userField1PromptSortKey;
	}
	public String getUserField2PromptSortKey()
	{
		return userField2PromptSortKey;
	}
	public String getUserField3PromptSortKey()
	{
		return userField3PromptSortKey;
	}
	public String getUserField4PromptSortKey()
	{
		return userField4PromptSortKey;
	}
	public String getUserField5PromptSortKey()
	{
		return userField5PromptSortKey;
	}

	public Long getZoneID()
	{
		return this.zoneID;
	}

	public void setZoneID(Long zoneID)
	{
		this.zoneID = zoneID;
	}

	public boolean isUseLexile()
	{
	  return useLexile;
	}

	public void setUseLexile(boolean useLexile)
	{
	  this.useLexile = useLexile;
	}

	public boolean isUseFountasAndPinnell()
	{
	  return useFountasAndPinnell;
	}

	public void setUseFountasAndPinnell(boolean useFountasAndPinnell)
	{
	  this.useFountasAndPinnell = useFountasAndPinnell;
	}

	public boolean isEnableSearchSuggestionsInQuest()
	{
	  return enableSearchSuggestionsInQuest;
	}

	public void setEnableSearchSuggestionsInQuest(boolean enableSearchSuggestionsInQuest)
	{
	  this.enableSearchSuggestionsInQuest = enableSearchSuggestionsInQuest;
	}

	public int getTextbookSymbologyCode()
  {
    return textbookSymbologyCode;
  }

  public int getTextbookSymbologyPrefixSize()
  {
    return textbookSymbologyPrefixSize;
  }

  public void setTextbookSymbologyCode(int i)
  {
    textbookSymbologyCode = i;
  }

  public void setTextbookSymbologyPrefixSize(int i)
  {
    textbookSymbologyPrefixSize = i;
  }

  public void setTextbookMaxCheckouts(int textbookMaxCheckouts)
  {
    this.textbookMaxCheckouts = textbookMaxCheckouts;
  }

  public void setTextbookBlockOnFinesOrOverdues(boolean textbookBlockOnFinesOrOverdues)
  {
    this.textbookBlockOnFinesOrOverdues = textbookBlockOnFinesOrOverdues;
  }

  public void setTextbookAutoDemoteCopyCondition(boolean textbookAutoDemoteCopyCondition)
  {
    this.textbookAutoDemoteCopyCondition = textbookAutoDemoteCopyCondition;
  }
  
  public void setTextbookCircsForNew(int textbookCircsForNew)
  {
    this.textbookCircsForNew = textbookCircsForNew;
  }
  
  public void setTextbookCircsForGood(int textbookCircsForGood)
  {
    this.textbookCircsForGood = textbookCircsForGood;
  }
  
  public void setTextbookCircsForFair(int textbookCircsForFair)
  {
    this.textbookCircsForFair = textbookCircsForFair;
  }
  
  public void setTextbookCircsForPoor(int textbookCircsForPoor)
  {
    this.textbookCircsForPoor = textbookCircsForPoor;
  }
  
  public void setDefaultSystemDateID(Long defaultSystemDateID)
  {
    this.defaultSystemDateID = defaultSystemDateID;
  }
  
  public int getTextbookMaxCheckouts()
  {
    return this.textbookMaxCheckouts;
  }

  public boolean isTextbookBlockOnFinesOrOverdues()
  {
    return this.textbookBlockOnFinesOrOverdues;
  }
  
  public boolean isTextbookAutoDemoteCopyCondition()
  {
    return this.textbookAutoDemoteCopyCondition;
  }
  
  public int getTextbookCircsForNew()
  {
    return this.textbookCircsForNew;
  }
  
  public int getTextbookCircsForGood()
  {
    return this.textbookCircsForGood;
  }
  
  public int getTextbookCircsForFair()
  {
    return this.textbookCircsForFair;
  }
  
  public int getTextbookCircsForPoor()
  {
    return this.textbookCircsForPoor;
  }
  
  public Long getDefaultSystemDateID()
  {
    return this.defaultSystemDateID;
  }
  
  public int getPatronSymbologyCode()
  {
    return patronSymbologyCode;
  }

  public void setPatronSymbologyCode(int patronSymbologyCode)
  {
    this.patronSymbologyCode = patronSymbologyCode;
  }

  public int getPatronSymbologyPrefixSize()
  {
    return patronSymbologyPrefixSize;
  }

  // Public, so the size can be set on its own; setPatronSymbologyPrefix overwrites it with the
  // stored prefix's length.
  public void setPatronSymbologyPrefixSize(int patronSymbologyPrefixSize)
  {
    this.patronSymbologyPrefixSize = patronSymbologyPrefixSize;
  }

  public int getLibrarySymbologyCode()
  {
    return librarySymbologyCode;
  }

  public void setLibrarySymbologyCode(int librarySymbologyCode)
  {
    this.librarySymbologyCode = librarySymbologyCode;
  }

  public int getLibrarySymbologyPrefixSize()
  {
    return librarySymbologyPrefixSize;
  }

  public void setLibrarySymbologyPrefixSize(int librarySymbologyPrefixSize)
  {
    this.librarySymbologyPrefixSize = librarySymbologyPrefixSize;
  }

  public String getLibrarySymbologyPrefix()
  {
    return librarySymbologyPrefix;
  }

  public void setLibrarySymbologyPrefix(String librarySymbologyPrefix)
  {
    // Null stays null with size 0; otherwise the value goes through leftMost with 12, and the size
    // is read from what is stored, so a stored "T12" gives size 3.
    this.librarySymbologyPrefix = librarySymbologyPrefix != null
        ? StringHelper.leftMost(librarySymbologyPrefix, 12)
        : null;
    int prefixSize = 0;
    if (this.librarySymbologyPrefix != null)
    {
      prefixSize = this.librarySymbologyPrefix.length();
    }
    setLibrarySymbologyPrefixSize(prefixSize);
  }

  public int getLibrarySymbologyTotalLength()
  {
    return librarySymbologyTotalLength;
  }

  public void setLibrarySymbologyTotalLength(int librarySymbologyTotalLength)
  {
    this.librarySymbologyTotalLength = librarySymbologyTotalLength;
  }

  public int getTextbookSymbologyTotalLength()
  {
    return textbookSymbologyTotalLength;
  }

  public void setTextbookSymbologyTotalLength(int textbookSymbologyTotalLength)
  {
    this.textbookSymbologyTotalLength = textbookSymbologyTotalLength;
  }

  public String getTextbookSymbologyPrefix()
  {
    return textbookSymbologyPrefix;
  }

  public void setTextbookSymbologyPrefix(String textbookSymbologyPrefix)
  {
    // Same rule as the library prefix: the size follows the stored text, or is 0 for null.
    this.textbookSymbologyPrefix = textbookSymbologyPrefix != null
        ? StringHelper.leftMost(textbookSymbologyPrefix, 12)
        : null;
    int prefixSize = 0;
    if (this.textbookSymbologyPrefix != null)
    {
      prefixSize = this.textbookSymbologyPrefix.length();
    }
    setTextbookSymbologyPrefixSize(prefixSize);
  }

  public int getPatronSymbologyTotalLength()
  {
    return patronSymbologyTotalLength;
  }

  public void setPatronSymbologyTotalLength(int patronSymbologyTotalLength)
  {
    this.patronSymbologyTotalLength = patronSymbologyTotalLength;
  }

  public String getPatronSymbologyPrefix()
  {
    return patronSymbologyPrefix;
  }

  public void setPatronSymbologyPrefix(String patronSymbologyPrefix)
  {
    // Patron prefix uses the same leftMost limit of 12, and its size comes from what is kept.
    this.patronSymbologyPrefix = patronSymbologyPrefix != null
        ? StringHelper.leftMost(patronSymbologyPrefix, 12)
        : null;
    int prefixSize = 0;
    if (this.patronSymbologyPrefix != null)
    {
      prefixSize = this.patronSymbologyPrefix.length();
    }
    setPatronSymbologyPrefixSize(prefixSize);
  }

  public int getReceiptFormat()
  {
    return receiptFormat;
  }

  public void setReceiptFormat(int receiptFormat)
  {
    this.receiptFormat = receiptFormat;
  }

  public String getReceiptHeader()
  {
    return receiptHeader;
  }

  public void setReceiptHeader(String receiptHeader)
  {
    // Null is kept as null rather than passed to leftMost.
    this.receiptHeader = receiptHeader == null ? null : StringHelper.leftMost(receiptHeader, 38);
  }

  public String getReceiptNote()
  {
    return receiptNote;
  }

  public void setReceiptNote(String receiptNote)
  {
    // Receipt notes use a limit of 256, with null kept as null.
    this.receiptNote = receiptNote == null ? null : StringHelper.leftMost(receiptNote, 256);
  }

  public boolean isReceiptShowPatronNameBarcode()
  {
    return receiptShowPatronNameBarcode;
  }

  public void setReceiptShowPatronNameBarcode(boolean receiptShowPatronNameBarcode)
  {
    this.receiptShowPatronNameBarcode = receiptShowPatronNameBarcode;
  }

  public boolean isReceiptShowTitle()
  {
    return receiptShowTitle;
  }

  public void setReceiptShowTitle(boolean receiptShowTitle)
  {
    this.receiptShowTitle = receiptShowTitle;
  }

  public boolean isSkipLeadingArticlesInSearchTerms()
  {
    return skipLeadingArticlesInSearchTerms;
  }

  public void setSkipLeadingArticlesInSearchTerms(boolean skipLeadingArticlesInSearchTerms)
  {
    this.skipLeadingArticlesInSearchTerms = skipLeadingArticlesInSearchTerms;
  }

  public int getInventoryDifferencesInDewey()
  {
    return inventoryDifferencesInDewey;
  }

  public void setInventoryDifferencesInDewey(int inventoryDifferencesInDewey)
  {
    this.inventoryDifferencesInDewey = inventoryDifferencesInDewey;
  }

  public int getInventoryCheckShelfOrder()
  {
    return inventoryCheckShelfOrder;
  }

  public void setInventoryCheckShelfOrder(int inventoryCheckShelfOrder)
  {
    this.inventoryCheckShelfOrder = inventoryCheckShelfOrder;
  }

  public String getEmailHoldsReplyName()
  {
    return emailHoldsReplyName;
  }

  public void setEmailHoldsReplyName(String emailHoldsReplyName)
  {
    this.emailHoldsReplyName = emailHoldsReplyName;
  }

  public String getEmailHoldsReplyAddress()
  {
    return emailHoldsReplyAddress;
  }

  public void setEmailHoldsReplyAddress(String emailHoldsReplyAddress)
  {
    this.emailHoldsReplyAddress = emailHoldsReplyAddress;
  }

  public String getEmailHoldsUnavailableMessage()
  {
    return emailHoldsUnavailableMessage;
  }

  public void setEmailHoldsUnavailableMessage(String emailHoldsUnavailableMessage)
  {
    this.emailHoldsUnavailableMessage = emailHoldsUnavailableMessage;
  }

  public String getEmailCOOMUFReplyName()
  {
    return emailCOOMUFReplyName;
  }

  public void setEmailCOOMUFReplyName(String emailCOOMUFReplyName)
  {
    this.emailCOOMUFReplyName = emailCOOMUFReplyName;
  }

  public String getEmailCOOMUFReplyAddress()
  {
    return emailCOOMUFReplyAddress;
  }

  public void setEmailCOOMUFReplyAddress(String emailCOOMUFReplyAddress)
  {
    this.emailCOOMUFReplyAddress = emailCOOMUFReplyAddress;
  }

	public String getCustomerNumber()
	{
		return customerNumber;
	}

	public void setCustomerNumber(String newCustomerNumber)
	{
		customerNumber = newCustomerNumber;
	}

	public void setAllowRPSSearch(boolean newAllowRPSSearch)
	{
		this.allowRPSSearch = newAllowRPSSearch;
	}

	public boolean isAllowRPSSearch()
	{
		return this.allowRPSSearch;
	}

	public void setAllowOneSearch(boolean newAllowOneSearch)
	{
		allowOneSearch = newAllowOneSearch;
	}

	public boolean isAllowOneSearch()
	{
		return this.allowOneSearch;
	}

	public void setAllowStateStandardSearch(
			boolean newAllowStateStandardSearch)
		{
			allowStateStandardSearch = newAllowStateStandardSearch;
		}
	public boolean isAllowStateStandardSearch()
	{
		return this.allowStateStandardSearch;
	}

	public void setAllowWebpathExpressSearch(boolean newAllowWebpathExpressSearch)
	{
		allowWebpathExpressSearch = newAllowWebpathExpressSearch;
	}

	public boolean isAllowWebpathExpressSearch()
	{
		return this.allowWebpathExpressSearch;
	}

  public boolean isLibrarySite()
  {
    return librarySite;
  }

  public void setLibrarySite(boolean librarySite)
  {
    this.librarySite = librarySite;
  }
  
  public boolean isMediaSite()
  {
    // Worked out from siteTypeID on each call; nothing is stored for it.
    return SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(this.siteTypeID);
  }

  // no-op: media site status is derived from siteTypeID
  protected void setMediaSite(boolean mediaSite)
  {
  }

  public boolean isTextbookSite()
  {
    return textbookSite;
  }

  public void setTextbookSite(boolean newTextbookSite)
  {
    this.textbookSite = newTextbookSite;
  }

  public boolean isAssetSite()
  {
    return assetSite;
  }

  public void setAssetSite(boolean newAssetSite)
  {
    this.assetSite = newAssetSite;
  }
  
	public int getAssetSymbologyCode()
	{
		return assetSymbologyCode;
	}
	
	public void setAssetSymbologyCode(int assetSymbologyCode)
	{
		this.assetSymbologyCode = assetSymbologyCode;
	}
	
	public int getAssetSymbologyPrefixSize()
	{
		return assetSymbologyPrefixSize;
	}
	
	public void setAssetSymbologyPrefixSize(int assetSymbologyPrefixSize)
	{
		this.assetSymbologyPrefixSize = assetSymbologyPrefixSize;
	}
	
	public String getAssetSymbologyPrefix()
	{
		return assetSymbologyPrefix;
	}
	
	public void setAssetSymbologyPrefix(String assetSymbologyPrefix)
	{
		// Asset prefix follows the same rule as the others: leftMost with 12, and a size taken
		// from the stored text or 0 for null.
		this.assetSymbologyPrefix =	assetSymbologyPrefix != null ? StringHelper.leftMost(assetSymbologyPrefix, 12) : null;		
		int prefixSize = 0;
		if (this.assetSymbologyPrefix != null)
		{
			prefixSize = this.assetSymbologyPrefix.length();
		}
		this.setAssetSymbologyPrefixSize(prefixSize);
	}
	
	public int getAssetSymbologyTotalLength()
	{
		return assetSymbologyTotalLength;
	}

	public void setAssetSymbologyTotalLength(int assetSymbologyTotalLength)
	{
		this.assetSymbologyTotalLength = assetSymbologyTotalLength;
	}
	
	public int getLocationSymbologyCode()
	{
		return locationSymbologyCode;
	}
	
	public void setLocationSymbologyCode(int locationSymbologyCode)
	{
		this.locationSymbologyCode = locationSymbologyCode;
	}
	
	public int getLocationSymbologyPrefixSize()
	{
		return locationSymbologyPrefixSize;
	}
	
	public void setLocationSymbologyPrefixSize(int locationSymbologyPrefixSize)
	{
		this.locationSymbologyPrefixSize = locationSymbologyPrefixSize;
	}
	
	public String getLocationSymbologyPrefix()
	{
		return locationSymbologyPrefix;
	}
	
	public void setLocationSymbologyPrefix(String locationSymbologyPrefix)
	{
		// Location prefix also takes its size from the stored text.
		this.locationSymbologyPrefix = locationSymbologyPrefix != null ? StringHelper.leftMost(locationSymbologyPrefix, 12) : null;
		int prefixSize = 0;
		if (this.locationSymbologyPrefix != null)
		{
			prefixSize = this.locationSymbologyPrefix.length();
		}
		this.setLocationSymbologyPrefixSize(prefixSize);
	}
	
	public int getLocationSymbologyTotalLength()
	{
		return locationSymbologyTotalLength;
	}

	public void setLocationSymbologyTotalLength(int locationSymbologyTotalLength)
	{
		this.locationSymbologyTotalLength = locationSymbologyTotalLength;
	}

	public int getOverdueToLostDays()
	{
	  return overdueToLostDays;
	}

	public void setOverdueToLostDays(int overdueToLostDays)
	{
	  this.overdueToLostDays = overdueToLostDays;
	}

	public boolean isOverdueToLostEnable()
	{
	  return overdueToLostEnable;
	}

	public void setOverdueToLostEnable(boolean overdueToLostEnable)
	{
	  this.overdueToLostEnable = overdueToLostEnable;
	}

	public Long getPrincipalPatronID()
	{
	  return principalPatronID;
	}

	public void setPrincipalPatronID(Long principalPatronID)
	{
	  this.principalPatronID = principalPatronID;
	}

	public boolean isAllowOtherSitesToAssignMyLicenses()
	{
	  return allowOtherSitesToAssignMyLicenses;
	}

	public void setAllowOtherSitesToAssignMyLicenses(boolean allowOtherSitesToAssignMyLicenses)
	{
	  this.allowOtherSitesToAssignMyLicenses = allowOtherSitesToAssignMyLicenses;
	}

	public boolean isAllowDistrictTextbookCircs()
	{
		return allowDistrictTextbookCircs;
	}

	public void setAllowDistrictTextbookCircs(boolean allowDistrictTextbookCircs)
	{
		this.allowDistrictTextbookCircs = allowDistrictTextbookCircs;
	}
	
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

	public void setDefaultLanguage(int defaultLanguage)
	{
		this.defaultLanguage = defaultLanguage;
	}
	
	public String getGuid()
	{
		// There is no setter; the value comes from the database and postCreate.
		return guid;
	}
	
	public int getLoanPeriodBasedOn()
	{
		return loanPeriodBasedOn;
	}
	
	public void setLoanPeriodBasedOn(int loanPeriodBasedOn)
	{
		this.loanPeriodBasedOn = loanPeriodBasedOn;
	}
	
	public boolean isAllowAREnterprise()
	{
		return allowAREnterprise;
	}
	
	public void setAllowAREnterprise(boolean allowAREnterprise)
	{
		this.allowAREnterprise = allowAREnterprise;
	}
	
	public boolean isAllowRCEnterprise()
	{
		return allowRCEnterprise;
	}
	
	public void setAllowRCEnterprise(boolean allowRCEnterprise)
	{
		this.allowRCEnterprise = allowRCEnterprise;
	}
	
	public boolean isAllowTitlePeek()
	{
		return allowTitlePeek;
	}
	
	public void setAllowTitlePeek(boolean allowTitlePeek)
	{
		this.allowTitlePeek  = allowTitlePeek;
	}
	
	public int getDetailExploreOrder()
	{
		return detailExploreOrder;
	}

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
		return customSoundAttentionNeeded;
	}

	public void setCustomSoundAttentionNeeded(boolean customSoundAttentionNeeded)
	{
		this.customSoundAttentionNeeded = customSoundAttentionNeeded;
	}

	public int getDefaultSearchSortOrder()
	{
		return defaultSearchSortOrder;
	}

	public void setDefaultSearchSortOrder(int defaultSearchSortOrder)
	{
		this.defaultSearchSortOrder = defaultSearchSortOrder;
	}

	public int getDisplayReviewNameOption()
	{
		return displayReviewNameOption;
	}

	public void setDisplayReviewNameOption(int displayReviewNameOption)
	{
		this.displayReviewNameOption = displayReviewNameOption;
	}

	public int getVisualSearchDisplay()
	{
		return visualSearchDisplay;
	}

	public void setVisualSearchDisplay(int visualSearchDisplay)
	{
		this.visualSearchDisplay = visualSearchDisplay;
	}
	
	public boolean isAllowDistrictRenews()
	{
		return 
			this.allowDistrictRenews;
	}
	public void setAllowDistrictRenews(boolean allowDistrictRenews)
	{
		this.allowDistrictRenews = allowDistrictRenews;
	}

	public boolean isAlertDuplicateTextbookCheckout()
	{
		return 
			this.alertDuplicateTextbookCheckout;
	}
	public void setAlertDuplicateTextbookCheckout(boolean alertDuplicateTextbookCheckout)
	{
		this.alertDuplicateTextbookCheckout = alertDuplicateTextbookCheckout;
	}
	

	public boolean isStoreBasicSearchTermData()
	{
		return 
			this.storeBasicSearchTermData;
	}
	public void setStoreBasicSearchTermData(boolean storeBasicSearchTermData)
	{
		this.storeBasicSearchTermData = storeBasicSearchTermData;
	}	

	public int getStoreBasicSearchTermLength()
	{
		return 
			this.storeBasicSearchTermLength;
	}
	public void setStoreBasicSearchTermLength(int storeBasicSearchTermLength)
	{
		this.storeBasicSearchTermLength = storeBasicSearchTermLength;
	}

	public int getLibraryLoanPeriodType()
	{
		return libraryLoanPeriodType;
	}

	
	public void setLibraryLoanPeriodType(int libraryLoanPeriodType)
	{
		this.libraryLoanPeriodType = libraryLoanPeriodType;
	}
	

	
    /**
     * @return Returns the siteStateIdentifier.
     */
    public String getSiteStateIdentifier() {
        return siteStateIdentifier;
    }
    public void setSiteStateIdentifier(String siteStateIdentifier) {
        this.siteStateIdentifier = siteStateIdentifier;
    }

    public boolean isModifiedStatsUpload()
	{
		return modifiedStatsUpload;
	}

	public void setModifiedStatsUpload(boolean modifiedStatsUpload)
	{
		this.modifiedStatsUpload = modifiedStatsUpload;
	}

	public boolean isUploadStats()
	{
		return uploadStats;
	}

	public void setUploadStats(boolean uploadStats)
	{
		this.uploadStats = uploadStats;
	}

	public boolean isPreferredLanvalixClassicTextbookPrefix()
    {
      return preferredLanvalixClassicTextbookPrefix;
    }

    public void setPreferredLanvalixClassicTextbookPrefix(
        boolean preferredLanvalixClassicTextbookPrefix)
    {
      this.preferredLanvalixClassicTextbookPrefix = preferredLanvalixClassicTextbookPrefix;
    }
	
    public boolean isFreeEbooksOfferDisabled()
    {
      return freeEbooksOfferDisabled;
    }

    public void setFreeEbooksOfferDisabled(boolean freeEbooksOfferDisabled)
    {
      this.freeEbooksOfferDisabled = freeEbooksOfferDisabled;
    }
    
    public String getEBookGuestPassword()
	{
		return eBookGuestPassword;
	}
 
	public void setEBookGuestPassword(String eBookGuestPassword)
	{
		this.eBookGuestPassword = eBookGuestPassword;
	}
	
	public String getDefaultQuestTheme()
	{
		return defaultQuestTheme;
	}
 
	public void setDefaultQuestTheme(String defaultQuestTheme)
	{
		// truncate keeps the first 24 characters, so a 26-letter alphabet string is stored as
		// "abcdefghijklmnopqrstuvwx".
		this.defaultQuestTheme = ConfigSite.truncate(defaultQuestTheme,24);
	}
	
	public boolean isShowTopTen()
	{
		return showTopTen;
	}

	public void setShowTopTen(boolean showTopTen)
	{
		this.showTopTen = showTopTen;
	}

	public boolean isIncludeTopTenInLibrary()
	{
		return includeTopTenInLibrary;
	}
 
	public void setIncludeTopTenInLibrary(boolean includeTopTenInLibrary)
	{
		this.includeTopTenInLibrary = includeTopTenInLibrary;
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

	public boolean isAllowWebPathExpressThemes()
	{
		return allowWebPathExpressThemes;
	}

	public void setAllowWebPathExpressThemes(boolean allowWebPathExpressThemes)
	{
		this.allowWebPathExpressThemes = allowWebPathExpressThemes;
	}

	/**
	 * @return Returns the textbookCircViewToPatron.
	 */
	public boolean isTextbookCircViewToPatron()
	{
		return this.textbookCircViewToPatron;
	}

	/**
	 * @param textbookCircViewToPatron The textbookCircViewToPatron to set.
	 */
	public void setTextbookCircViewToPatron(boolean textbookCircViewToPatron)
	{
		this.textbookCircViewToPatron = textbookCircViewToPatron;
	}

	/**
	 * @return Returns the textbookCircViewToClass.
	 */
	public boolean isTextbookCircViewToClass()
	{
		return this.textbookCircViewToClass;
	}

	/**
	 * @param textbookCircViewToClass The textbookCircViewToClass to set.
	 */
	public void setTextbookCircViewToClass(boolean textbookCircViewToClass)
	{
		this.textbookCircViewToClass = textbookCircViewToClass;
	}

	/**
	 * @return Returns the textbookCircViewToTeacher.
	 */
	public boolean isTextbookCircViewToTeacher()
	{
		return this.textbookCircViewToTeacher;
	}

	/**
	 * @param textbookCircViewToTeacher The textbookCircViewToTeacher to set.
	 */
	public void setTextbookCircViewToTeacher(boolean textbookCircViewToTeacher)
	{
		this.textbookCircViewToTeacher = textbookCircViewToTeacher;
	}

	public Timestamp getDateCreated()
	{
		return dateCreated;
	}

	public void setDateCreated(Timestamp dateCreated)
	{
		this.dateCreated = dateCreated;
	}
	
	public Timestamp getLastRefundNoticesProcessed()
	{
		return lastRefundNoticesProcessed;
	}

	public void setLastRefundNoticesProcessed(Timestamp lastRefundNoticesProcessed)
	{
		this.lastRefundNoticesProcessed = lastRefundNoticesProcessed;
	}

	//sometimes data is bigger than the database field, to make sure we get as much as will fit, we trim it off
	public static String truncate(String sourceString, int count)
	{
		// Null is returned as null, and strings no longer than count come back unchanged;
		// ("Library", 3) gives "Lib". A negative count with a non-null string makes substring
		// throw.
		String result = sourceString;
		if(sourceString != null
				&&
				sourceString.length() > count)
		{
			result = sourceString.substring(0, count);
		}
		return result;
	}
	
	public void remove()
	throws RemoveException
	{
		// Deletion goes through EJBHelper; preRemove is the @PreRemove callback that the
		// persistence layer runs before the row is removed.
		EJBHelper.delete(this);
	}
	
    public String getLogoFileName()
    {
        return logoFileName;
    }
 
    public void setLogoFileName(String logoFileName)
    {
        // Logo file names keep at most 100 characters through truncate.
        this.logoFileName = ConfigSite.truncate(logoFileName, 100);
    }

	public boolean isDefaultBasicSearchToShowMore()
	{
		return defaultBasicSearchToShowMore;
	}

	public void setDefaultBasicSearchToShowMore(boolean defaultBasicSearchToShowMore)
	{
		this.defaultBasicSearchToShowMore = defaultBasicSearchToShowMore;
	}
	
	public boolean isAllowReadingLevelAndInterestLevelSearches()
	{
		return allowReadingLevelAndInterestLevelSearches;
	}

	public void setAllowReadingLevelAndInterestLevelSearches(boolean allowReadingLevelAndInterestLevelSearches)
	{
		this.allowReadingLevelAndInterestLevelSearches = allowReadingLevelAndInterestLevelSearches;
	}
	
	public Integer getRefundDaysLibrary()
	{
		return refundDaysLibrary;
	}

	public void setRefundDaysLibrary(Integer refundDaysLibrary)
	{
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
		this.autoCreateLostFineLibrary = autoCreateLostFineLibrary;
	}

	public boolean isAutoCreateLostFineTextbook()
	{
		return autoCreateLostFineTextbook;
	}

	public void setAutoCreateLostFineTextbook(boolean autoCreateLostFineTextbook)
	{
		this.autoCreateLostFineTextbook = autoCreateLostFineTextbook;
	}

	public boolean isAutoCreateLostFineAsset()
	{
		return autoCreateLostFineAsset;
	}

	public void setAutoCreateLostFineAsset(boolean autoCreateLostFineAsset)
	{
		this.autoCreateLostFineAsset = autoCreateLostFineAsset;
	}
	
	public int getDisplayMyQuestPatronPictures()
	{
		return displayMyQuestPatronPictures;
	}

	public void setDisplayMyQuestPatronPictures(int displayMyQuestPatronPictures)
	{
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

	public boolean isAllowFountasAndPinnell()
	{
		return allowFountasAndPinnell;
	}

	public void setAllowFountasAndPinnell(boolean allowFountasAndPinnell)
	{
		this.allowFountasAndPinnell = allowFountasAndPinnell;
	}

	public BibTypeList getTopTenMaterialTypes()
	{
		return topTenMaterialTypes;
	}

	public void setTopTenMaterialTypes(BibTypeList topTenMaterialTypes)
	{
		this.topTenMaterialTypes = topTenMaterialTypes;
	}

	public String getDcpiMemberGUID()
	{
		return dcpiMemberGUID;
	}

	public void setDcpiMemberGUID(String dcpiMemberGUID)
	{
		this.dcpiMemberGUID = dcpiMemberGUID;
	}

	public boolean isRequireRefundLibraryFineNote()
	{
		return requireRefundLibraryFineNote;
	}

	public boolean isRequireRefundTextbookFineNote()
	{
		return requireRefundTextbookFineNote;
	}

	public boolean isRequireRefundAssetFineNote()
	{
		return requireRefundAssetFineNote;
	}

	public void setRequireRefundLibraryFineNote(
			boolean requireRefundLibraryFineNote)
	{
		this.requireRefundLibraryFineNote = requireRefundLibraryFineNote;
	}

	public void setRequireRefundTextbookFineNote(
			boolean requireRefundTextbookFineNote)
	{
		this.requireRefundTextbookFineNote = requireRefundTextbookFineNote;
	}

	public void setRequireRefundAssetFineNote(boolean requireRefundAssetFineNote)
	{
		this.requireRefundAssetFineNote = requireRefundAssetFineNote;
	}

	public boolean isAllowTextbookConsumableCheckout()
	{
		return allowTextbookConsumableCheckout;
	}

	public void setAllowTextbookConsumableCheckout(boolean allowTextbookConsumableCheckout)
	{
		this.allowTextbookConsumableCheckout = allowTextbookConsumableCheckout;
	}

	public boolean isLimitTopTenByCallNumber()
	{
		return limitTopTenByCallNumber;
	}

	public void setLimitTopTenByCallNumber(boolean limitTopTenByCallNumber)
	{
		this.limitTopTenByCallNumber = limitTopTenByCallNumber;
	}

	public String getTopTenCallNumberStartRange()
	{
		return topTenCallNumberStartRange;
	}

	public void setTopTenCallNumberStartRange(String topTenCallNumberStartRange)
	{
		// The start and end of the call number range keep null as null and otherwise pass through
		// leftMost with 10.
		this.topTenCallNumberStartRange = topTenCallNumberStartRange == null ? null : StringHelper.leftMost(topTenCallNumberStartRange, 10);
	}

	public String getTopTenCallNumberEndRange()
	{
		return topTenCallNumberEndRange;
	}

	public void setTopTenCallNumberEndRange(String topTenCallNumberEndRange)
	{
		this.topTenCallNumberEndRange = topTenCallNumberEndRange == null ? null : StringHelper.leftMost(topTenCallNumberEndRange, 10);
	}

	public String getTopTenCallNumberDescription()
	{
		return topTenCallNumberDescription;
	}

	public void setTopTenCallNumberDescription(String topTenCallNumberDescription)
	{
		// The description uses a limit of 20 and keeps null as null.
		this.topTenCallNumberDescription = topTenCallNumberDescription == null ? null : StringHelper.leftMost(topTenCallNumberDescription, 20);
	}

	public String getLanvalixShelfID()
	{
		return lanvalixShelfID;
	}

	public void setLanvalixShelfID(String lanvalixShelfID)
	{
		this.lanvalixShelfID = lanvalixShelfID;
	}

	public String getLanvalixShelfDCPIMemberGUID()
	{
		return lanvalixShelfDCPIMemberGUID;
	}

	public void setLanvalixShelfDCPIMemberGUID(String lanvalixShelfDCPIMemberGUID)
	{
		this.lanvalixShelfDCPIMemberGUID = lanvalixShelfDCPIMemberGUID;
	}

	public String getDcpiAccessControlGUID()
	{
		return dcpiAccessControlGUID;
	}

	public void setDcpiAccessControlGUID(String dcpiAccessControlGUID)
	{
		this.dcpiAccessControlGUID = dcpiAccessControlGUID;
	}

	public String getLanvalixShelfSiteName()
	{
		return lanvalixShelfSiteName;
	}

	public void setLanvalixShelfSiteName(String lanvalixShelfSiteName)
	{
		// Passes the value to leftMost with 240 even when it is null.
		this.lanvalixShelfSiteName = StringHelper.leftMost(lanvalixShelfSiteName,240);
	}

	public String getTitlewaveLogin()
	{
		// Decrypts on every read, using the login's own key name, so callers get plain text while
		// the field keeps the encrypted form.
		return EncryptionHelper.decryptTitlewaveField("username.titlewave.encrypted",titlewaveLogin);
	}

	public void setTitlewaveLogin(String titlewaveLogin)
	{
		// Encrypts before storing, so what reaches the column is the encrypted form.
		this.titlewaveLogin = EncryptionHelper.encryptTitlewaveField("username.titlewave.encrypted",titlewaveLogin);
	}

	public String getTitlewavePassword()
	{
		// The password pair uses a different key name from the login pair, and the same
		// decrypt-on-read rule.
		return EncryptionHelper.decryptTitlewaveField("password.titlewave.encrypted",titlewavePassword);
	}

	public void setTitlewavePassword(String titlewavePassword)
	{
		// Encrypts the password before storing it.
		this.titlewavePassword = EncryptionHelper.encryptTitlewaveField("password.titlewave.encrypted",titlewavePassword);
	}

	public boolean isAllowLexile()
	{
		return allowLexile;
	}

	public void setAllowLexile(boolean allowLexile)
	{
		this.allowLexile = allowLexile;
	}

    /**
     * @return Returns the safariDisplayFlag.
     */
    public int getSafariDisplayFlag()
    {
        // Starts at 1 from the field initializer unless changed here.
        return safariDisplayFlag;
    }
    /**
     * @param safariDisplayFlag The safariDisplayFlag to set.
     */
    public void setSafariDisplayFlag(int safariDisplayFlag)
    {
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
      // create() sets this from a FineSpecs constant; the asset version below starts at 0.
      this.createFinesUsing = createFinesUsing;
    }
  
    public boolean isReceiptShowPatronHomeroom()
    {
      return receiptShowPatronHomeroom;
    }

    public void setReceiptShowPatronHomeroom(boolean receiptShowPatronHomeroom)
    {
      this.receiptShowPatronHomeroom = receiptShowPatronHomeroom;
    }

    public boolean isAssetProrateFineAmtBasedOnDeprVal()
    {
      return assetProrateFineAmtBasedOnDeprVal;
    }

    public void setAssetProrateFineAmtBasedOnDeprVal(boolean assetProrateFineAmtBasedOnDeprVal)
    {
      this.assetProrateFineAmtBasedOnDeprVal = assetProrateFineAmtBasedOnDeprVal;
    }

    public int getAssetCreateFinesUsing()
    {
      return assetCreateFinesUsing;
    }

    public void setAssetCreateFinesUsing(int assetCreateFinesUsing)
    {
      this.assetCreateFinesUsing = assetCreateFinesUsing;
    }

	public int getServiceUpdateARInterval()
	{
		return serviceUpdateARInterval;
	}

	public void setServiceUpdateARInterval(int serviceUpdateARInterval)
	{
		this.serviceUpdateARInterval = serviceUpdateARInterval;
	}

	public int getServiceUpdateRCInterval()
	{
		return serviceUpdateRCInterval;
	}

	public void setServiceUpdateRCInterval(int serviceUpdateRCInterval)
	{
		this.serviceUpdateRCInterval = serviceUpdateRCInterval;
	}

    public Long getAlternateSiteTypeID()
	{
		return this.alternateSiteTypeID;
	}

	public void setAlternateSiteTypeID(Long alternateSiteTypeID)
	{
		this.alternateSiteTypeID = alternateSiteTypeID;
	}
	
	public boolean isDisplayTitlePeekInCheckoutInCheckout()
	{
		return displayTitlePeekInCheckoutInCheckout;
	}

	public void setDisplayTitlePeekInCheckoutInCheckout(boolean displayTitlePeekInCheckoutInCheckout)
	{
		this.displayTitlePeekInCheckoutInCheckout = displayTitlePeekInCheckoutInCheckout;
	}

	public boolean isDisplayTitlePeekInCheckoutInItemsOut()
	{
		return displayTitlePeekInCheckoutInItemsOut;
	}

	public void setDisplayTitlePeekInCheckoutInItemsOut(
			boolean displayTitlePeekInCheckoutInItemsOut)
	{
		this.displayTitlePeekInCheckoutInItemsOut = displayTitlePeekInCheckoutInItemsOut;
	}

	public boolean isDisplayTitlePeekInCheckin()
	{
		return displayTitlePeekInCheckin;
	}

	/**
	 * @param displayTitlePeekInCheckin the displayTitlePeekInCheckin to set
	 */
	public void setDisplayTitlePeekInCheckin(boolean displayTitlePeekInCheckin)
	{
		this.displayTitlePeekInCheckin = displayTitlePeekInCheckin;
	}

	public boolean isAllowTextbookCheckoutByISBN()
	{
		return allowTextbookCheckoutByISBN;
	}

	/**
	 * @param allowTextbookCheckoutByISBN the allowTextbookCheckoutByISBN to set
	 */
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

	public void setAllowUnbarcodedResourcesToCheckout(
			boolean allowUnbarcodedResourcesToCheckout)
	{
		this.allowUnbarcodedResourcesToCheckout = allowUnbarcodedResourcesToCheckout;
	}

	public Integer getRefundDaysResourceTextbook()
	{
		return refundDaysResourceTextbook;
	}

	public void setRefundDaysResourceTextbook(Integer refundDaysResourceTextbook)
	{
		this.refundDaysResourceTextbook = refundDaysResourceTextbook;
	}

	public boolean isAlertDuplicateAssetCheckout()
	{
		return alertDuplicateAssetCheckout;
	}

	public void setAlertDuplicateAssetCheckout(boolean alertDuplicateAssetCheckout)
	{
		this.alertDuplicateAssetCheckout = alertDuplicateAssetCheckout;
	}

	public boolean isEnableDailyHoldsReminder()
	{
		return enableDailyHoldsReminder;
	}

	public void setEnableDailyHoldsReminder(boolean enableDailyHoldsReminder)
	{
		this.enableDailyHoldsReminder = enableDailyHoldsReminder;
	}

	public void setEnableReadyScanCheckIn(boolean turnOnReadyScan)
	{
		this.enableReadyScanCheckIn = turnOnReadyScan;		
	}
	
	public boolean isEnableReadyScanCheckIn()
	{
		return enableReadyScanCheckIn;
	}

	public Timestamp getReservesCeilingDate()
	{
		// Returns the stored object itself, unlike the opening and closing time getters, which
		// return copies.
		return reservesCeilingDate;
	}

	public void setReservesCeilingDate(Timestamp reservesCeilingDate)
	{
		this.reservesCeilingDate = reservesCeilingDate;
	}

	public boolean isEnableReservesCeilingDate()
    {
      // Set to false by create(), along with a null ceiling date.
      return enableReservesCeilingDate;
    }

    public void setEnableReservesCeilingDate(boolean enableReservesCeilingDate)
    {
      this.enableReservesCeilingDate = enableReservesCeilingDate;
    }


	public String getOverdriveWebsiteID()
	{
		return overdriveWebsiteID;
	}

	public void setOverdriveWebsiteID(String overdriveWebsiteID)
	{
		this.overdriveWebsiteID = overdriveWebsiteID;
	}

	public String getOverdriveAuthenticationName()
	{
		return overdriveAuthenticationName;
	}

	public void setOverdriveAuthenticationName(String overdriveAuthenticationName)
	{
		this.overdriveAuthenticationName = overdriveAuthenticationName;
	}

	public boolean isLanvalixShelfCleanupEnabled()
    {
      return lanvalixShelfCleanupEnabled;
    }

    public void setLanvalixShelfCleanupEnabled(boolean lanvalixShelfCleanupEnabled)
    {
      this.lanvalixShelfCleanupEnabled = lanvalixShelfCleanupEnabled;
    }
    
    /**
     * @return the checkoutBlockOverrideCode
     */
    public String getCheckoutBlockOverrideCode()
    {
      // Returned as stored, with no decryption step, unlike the login and password getters.
      return checkoutBlockOverrideCode;
    }

    /**
     * @param checkoutBlockOverrideCode the checkoutBlockOverrideCode to set
     */
    public void setCheckoutBlockOverrideCode(String checkoutBlockOverrideCode)
    {
      this.checkoutBlockOverrideCode = checkoutBlockOverrideCode;
    }
    
    /**
     * @return the useBiblionasium
     */
    public boolean isUseBiblionasium()
    {
      return useBiblionasium;
    }

    /**
     * @param useBiblionasium the useBiblionasium to set
     */
    public void setUseBiblionasium(boolean useBiblionasium)
    {
      this.useBiblionasium = useBiblionasium;
    }
    
    /**
     * @return the biblionasiumSupervisor
     */
    public Long getBiblionasiumSupervisor()
    {
      return biblionasiumSupervisor;
    }

    /**
     * @param biblionasiumSupervisor the biblionasiumSupervisor to set
     */
    public void setBiblionasiumSupervisor(Long biblionasiumSupervisor)
    {
      // The supervisor finder matches on this ID, so changing it moves the site between
      // supervisors' result lists.
      this.biblionasiumSupervisor = biblionasiumSupervisor;
    }

    
    /**
     * @return the autoSyncBiblionasium
     */
    public boolean isAutoSyncBiblionasium()
    {
      return autoSyncBiblionasium;
    }

    /**
     * @param autoSyncBiblionasium the autoSyncBiblionasium to set
     */
    public void setAutoSyncBiblionasium(boolean autoSyncBiblionasium)
    {
      // create() turns auto-sync on even though the feature's use flag starts off.
      this.autoSyncBiblionasium = autoSyncBiblionasium;
    }

  
  
}
