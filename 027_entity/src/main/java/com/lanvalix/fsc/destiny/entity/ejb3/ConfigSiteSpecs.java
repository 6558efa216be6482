/*
 * Holds site configuration constants (option codes, default labels, field length limits, condition
 * price ratios) and static helpers built on ConfigSite's static factory and finder methods.
 * Creation passes any BaseException through to the caller. Each lookup catches FinderException and
 * returns null instead, so callers test for null rather than handle the exception. There is no
 * mutable state; the only computed field is SAFARI_SORT_SETTINGS, built once when the class is
 * initialized.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.destiny.util.BaseException;

import java.util.Collection;

import javax.ejb.FinderException;

public class ConfigSiteSpecs
{
   /**
    * Codes 0 and 1 for whether pictures are shown.
    */
   public static final int DONT_DISPLAY_PICTURES = 0;

   public static final int DISPLAY_PICTURES = 1;

   /**
    * Literal labels for the five user-defined fields; getDefaultUserDefinedPrompt builds its
    * prompt from a message resource, not from these strings.
    */
   public static final String USER_DEFINED_1_DEFAULT = "User Defined 1";

   public static final String USER_DEFINED_2_DEFAULT = "User Defined 2";

   public static final String USER_DEFINED_3_DEFAULT = "User Defined 3";

   public static final String USER_DEFINED_4_DEFAULT = "User Defined 4";

   public static final String USER_DEFINED_5_DEFAULT = "User Defined 5";

   /**
    * Codes 0 and 1 for the default user-defined label choice; the two displayable strings below
    * are the labels for code 0.
    */
   public static final int DEFAULT_USER_DEFINED_LABEL_HOMEROOM_GRADE = 0;

   public static final int DEFAULT_USER_DEFINED_LABEL_UD1_UD2 = 1;

   public static final String DEFAULT_USER_DEFINED_LABEL_HOMEROOM_DISPLAYABLE = "Homeroom";

   public static final String DEFAULT_USER_DEFINED_LABEL_GRADELEVEL_DISPLAYABLE = "Grade Level";

   /**
    * Default hold notice text, to be kept within MAX_SIZE_HOLD_MESSAGE (1024) characters.
    */
   public static final String DEFAULT_HOLD_MESSAGE = "One or more of the copies you wanted is available in the library. Please bring this notice to the library as soon as possible.";

   public static final String DEFAULT_HOLD_UNAVAILABLE_MESSAGE = "The title is currently unavailable.";

   public static final String DEFAULT_HOLD_SALUTATION = "Dear";

   /**
    * Site ID 0 stands for the district; isDistrictSiteID also treats a null ID this way.
    */
   public static final Long SITE_ID_MY_DISTRICT = 0L;

   /**
    * Length limits for prompts, hold text and site names.
    */
   public static final int MAX_SIZE_USER_FIELD_PROMPT = 60;
   
   public static final int MAX_SIZE_USER_FIELD_PROMPT_SORT_KEY = 60;

   public static final int MAX_SIZE_HOLD_MESSAGE = 1024;

   public static final int MAX_SIZE_HOLD_SALUTATION = 32;

   public static final int MAX_SIZE_SITE_NAME = 240;

   public static final int MAX_SIZE_SITE_SHORT_NAME = 10;
   
   public static final int MAX_SIZE_SITE_SHORT_NAME_SORT_KEY = 10;

   /**
    * The site sort key limit is the same as the site name limit, 240, so a full-length name fits
    * in its sort key.
    */
   public static final int MAX_SIZE_SITE_SORT_KEY = MAX_SIZE_SITE_NAME;

   public static final int MAX_PREFIX_LENGTH = 12;

   public static final int MAX_EMAIL_FIELDS_LENGTH = 200;

   public static final int MAX_DEFAULT_QUEST_THEME = 24;

   /**
    * Lower and upper bounds (1 and 25) for the textbook condition repeat count.
    */
   public static final int MIN_TEXTBOOK_CONDITION_REPEAT_COUNT = 1;

   public static final int MAX_TEXTBOOK_CONDITION_REPEAT_COUNT = 25;

   public static final int MAX_RECEIPT_HEADER_SIZE = 38;

   public static final int MAX_RECEIPT_NOTE_SIZE = 256;

   public static final int MAX_TOP_TEN_CN_SIZE = 10;

   public static final int MAX_TOP_TEN_CN_DESC_SIZE = 20;

   /**
    * Receipt layout codes, 0 for wide and 1 for 40 columns.
    */
   public static final int RECEIPT_FORMAT_WIDE = 0;
   public static final int RECEIPT_FORMAT_40COLUMN = 1;

   public static final int DEFAULT_RESERVE_LEAD_TIME = 1;

   /**
    * Dewey difference thresholds for inventory; 0 means the difference is not checked.
    */
   public static final int INVENTORY_DEWEY_DIFF_DONT_CHECK = 0;
   public static final int INVENTORY_DEWEY_DIFF_1 = 1;
   public static final int INVENTORY_DEWEY_DIFF_10 = 10;
   public static final int INVENTORY_DEWEY_DIFF_50 = 50;
   public static final int INVENTORY_DEWEY_DIFF_100 = 100;

   /**
    * Shelf order codes 0 to 2, each paired by name with a *_DESC display string below.
    */
   public static final int INVENTORY_SHELF_ORDER_CALLNUMBER = 0;
   public static final int INVENTORY_SHELF_ORDER_CALLNUMBER_AUTHOR = 1;
   public static final int INVENTORY_SHELF_ORDER_CALLNUMBER_AUTHOR_TITLE = 2;

   // Inventory shelf order displayable strings
   public static final String INVENTORY_SHELF_ORDER_CALLNUMBER_DESC = "Call Number";
   public static final String INVENTORY_SHELF_ORDER_CALLNUMBER_AUTHOR_DESC = "Call Number/Author";
   public static final String INVENTORY_SHELF_ORDER_CALLNUMBER_AUTHOR_TITLE_DESC = "Call Number/Author/Title";
   
   
   // Textbook Condition Percentage Code displayable strings
   public static final String TEXTBOOK_CONDITION_PRICE_NEW_DISPLAYABLE = "100%";
   /**
    * Display strings that match the ratios below, e.g. "75%" for 0.75.
    */
   public static final String TEXTBOOK_CONDITION_PRICE_GOOD_DISPLAYABLE = "75%";
   public static final String TEXTBOOK_CONDITION_PRICE_FAIR_DISPLAYABLE = "50%";
   public static final String TEXTBOOK_CONDITION_PRICE_POOR_DISPLAYABLE = "25%";
   public static final String TEXTBOOK_CONDITION_PRICE_UNUSABLE_DISPLAYABLE = "0%";

   // Textbook Condition price Percentage Values
   public static final float TEXTBOOK_CONDITION_PRICE_NEW = (float) 1.00;
   /**
    * Ratios applied to a price by condition; for example 20.00 times 0.75 gives 15.00 for a good
    * copy.
    */
   public static final float TEXTBOOK_CONDITION_PRICE_GOOD = (float) 0.75;
   public static final float TEXTBOOK_CONDITION_PRICE_FAIR = (float) 0.50;
   public static final float TEXTBOOK_CONDITION_PRICE_POOR = (float) 0.25;
   public static final float TEXTBOOK_CONDITION_PRICE_UNUSABLE = (float) 0;
   
   // Asset item Condition price Percentage Values
   public static final float ASSET_ITEM_CONDITION_PRICE_NEW = (float) 1.00;
   public static final float ASSET_ITEM_CONDITION_PRICE_GOOD = (float) 0.75;
   public static final float ASSET_ITEM_CONDITION_PRICE_FAIR = (float) 0.50;
   public static final float ASSET_ITEM_CONDITION_PRICE_POOR = (float) 0.25;
   public static final float ASSET_ITEM_CONDITION_PRICE_UNUSABLE = (float) 0;
   /**
    * A two-state scale for assets: usable keeps the full price (1) and damaged keeps none (0).
    */
   public static final float ASSET_ITEM_CONDITION_PRICE_USABLE = 1;
   public static final float ASSET_ITEM_CONDITION_PRICE_DAMAGED = 0;

   /* Loan Period Types */
   public static final int LOAN_PERIOD_BASED_ON_CALENDAR_DAYS = 0;

   /**
    * Loan period codes; the LIBRARY_LOAN_PERIOD_TYPE_* pair below uses the same values, 0 and 1.
    */
   public static final int LOAN_PERIOD_BASED_ON_OPEN_DAYS = 1;

   public static final int ALLOW_AR_ENTERPRISE = 0;

   /** 'Standard' search interface constant. */
   public static final int VISUAL_SEARCH_DISPLAY_STANDARD = 0;

   /** 'Elementary' search interface constant. */
   public static final int VISUAL_SEARCH_DISPLAY_ELEMENTARY = 1;

   /** 'Standard' search interface displayable string. */
   public static final String VISUAL_SEARCH_DISPLAY_STANDARD_DISPLAYABLE = "Standard interface";

   /** 'Elementary' search interface displayable string. */
   public static final String VISUAL_SEARCH_DISPLAY_ELEMENTARY_DISPLAYABLE = "Elementary interface";
   
   /**
    * Property key string, not a display label.
    */
   public static final String PROPERTY_PREVIEW_EBOOKS_GUEST_PASSWORD_SET = "PREVIEW_EBOOKS_GUEST_PASSWORD_SET";

   public static final int LIBRARY_LOAN_PERIOD_TYPE_CALENDAR = 0;
   public static final int LIBRARY_LOAN_PERIOD_TYPE_OPEN = 1;

   /**
    * Reviewer name codes 0 to 3; getDisplayReviewNameOptionAsString turns them into text.
    */
   public static final int DISPLAY_REVIEW_NAME_OPTION_DO_NOT_SHOW = 0;
   public static final int DISPLAY_REVIEW_NAME_OPTION_SHOW_FULL_NAME = 1;
   public static final int DISPLAY_REVIEW_NAME_OPTION_SHOW_FIRST_NAME_LAST_INITIAL = 2;
   public static final int DISPLAY_REVIEW_NAME_OPTION_SHOW_INITIALS = 3;
   /**
    * Maps a reviewer name code to descriptive text; any value outside 0 to 3 gives an empty
    * string, not null. For example 2 gives "include the reviewer's First Name & Last Initial".
    */
   public static String getDisplayReviewNameOptionAsString(int option)
   {
      String result = "";
      // The cases use the literal numbers, not the constants above, so a change to a constant must
      // be matched here by hand.
      switch (option)
      {
         case 0:
            result = "don't include the reviewer's name";
            break;

         case 1:
            result = "include the reviewer\'s Full Name";
            break;

         case 2:
            result = "include the reviewer\'s First Name & Last Initial";
            break;

         case 3:
            result = "include the reviewer\'s Initials Only";
            break;
      }
      return result;
   }

   /**
    * Picture display codes 0 to 2, each with a *_DESC label below.
    */
   public static final int DISPLAY_MYQUEST_PATRON_PICTURES_ALWAYS = 0;
   public static final int DISPLAY_MYQUEST_PATRON_PICTURES_FOR_FRIENDS = 1;
   public static final int DISPLAY_MYQUEST_PATRON_PICTURES_NEVER = 2;
   public static final String DISPLAY_MYQUEST_PATRON_PICTURES_ALWAYS_DESC = "Always";
   public static final String DISPLAY_MYQUEST_PATRON_PICTURES_FOR_FRIENDS_DESC = "Only for friends";
   public static final String DISPLAY_MYQUEST_PATRON_PICTURES_NEVER_DESC = "Never";

   /**
    * Codes 0 to 3 that also serve as indexes into SAFARI_SORT_SETTINGS: 1 selects the digital
    * resources label, 3 the label for both.
    */
   public static final int SAFARI_SORT_FLAG_NEITHER = 0;
   public static final int SAFARI_SORT_FLAG_DIGITAL_RESOURCES_TAB = 1;
   public static final int SAFARI_SORT_FLAG_TITLES_TAB = 2;
   public static final int SAFARI_SORT_FLAG_BOTH = 3;

   
   /**
    * Site limit codes start at 1, not 0.
    */
   public static final int SITE_LIMIT_LIBRARY = 1;
   public static final int SITE_LIMIT_TEXTBOOK = 2;
   public static final int SITE_LIMIT_ASSET = 3;
   public static final int SITE_LIMIT_MEDIA = 4;
   public static final int SITE_LIMIT_TEXTBOOK_WAREHOUSE = 5;
   
   /**
    * Labels in the same order as the SAFARI_SORT_FLAG_* codes; the strings are fetched once at
    * class initialization and kept in the array from then on.
    */
   public static final String[] SAFARI_SORT_SETTINGS = { MessageHelper.formatMessage("ConfigSiteSpecs_Neither"), //$NON-NLS-1$
                                                         MessageHelper.formatMessage("ConfigSiteSpecs_DigitalResources"), //$NON-NLS-1$
                                                         MessageHelper.formatMessage("ConfigSiteSpecs_Titles"), //$NON-NLS-1$
                                                         MessageHelper.formatMessage("ConfigSiteSpecs_Both") //$NON-NLS-1$
   };

   /**
    * Default run interval of 30.
    */
   public static final int DEFAULT_SERVICE_UPDATE_RUN_INTERVAL = 30;


   /**
    * Private so the class is used only through its static members.
    */
   private ConfigSiteSpecs()
   {
      // cannot create an instance
   }

   /**
    * Creates a site without a site ID by passing null, which leaves the choice of ID to
    * ConfigSite.create.
    */
   public static ConfigSite createInstance(String siteName, String siteShortName) throws BaseException
   {
      return createInstance(siteName, siteShortName, null);
   }

   public static ConfigSite createInstance(String siteName, String siteShortName, Long siteID) throws BaseException
   {
      ConfigSite obj = null;
      // A BaseException from create is not caught and reaches the caller.
      obj = ConfigSite.create(siteName, siteShortName, siteID);
      return obj;
   }

   /**
    * Returns the finder's raw collection of sites whose type is district media.
    */
   public static Collection findMediaSites()
   {
      return ConfigSite.findBySiteTypeID(SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA);
   }

   public static boolean areMediaSitesPresent()
   {
      // Runs the full finder and tests its size, so an empty result gives false.
      return findMediaSites().size() > 0;
   }

   public static boolean isDistrictSiteID(Long siteID)
   {
      // Null and 0 both count as the district; calling equals on the constant keeps a null
      // argument from being unboxed. For example 0L gives true and 5L gives false.
      return siteID == null || SITE_ID_MY_DISTRICT.equals(siteID);
   }

   /**
    * Find the site with the specified siteID.
    * 
    * @param siteID the ID of the site.
    * @return the site if it exists, null if it doesn't exist.
    */
   public static ConfigSite lookupSiteBySiteID(Long siteID)
   {
      ConfigSite result = null;
      try
      {
         // Only FinderException is turned into null; any other exception from the finder
         // propagates.
         result = ConfigSite.findByPrimaryKey(siteID);
      }
      catch (FinderException ex)
      {
         result = null;
      }
      return result;
   }

   /**
    * Find the siteID for the site whose siteShortName is the one specified.
    * 
    * @param siteShortName the short name of the site.
    * @return the siteID if site exists, null if doesn't exist.
    */
   public static Long lookupSiteIDBySiteShortName(String siteShortName)
   {
      ConfigSite result = null;
      Long siteID = null;
      try
      {
         result = ConfigSite.findBySiteShortName(siteShortName);
         // A null from the finder and a FinderException both end in a null site ID.
         if (result != null)
         {
            siteID = result.getSiteID();
         }
      }
      catch (FinderException ex)
      {
         siteID = null;
      }
      return siteID;
   }

   /**
    * Lookup the short name for a site.
    * 
    * @param siteID the siteID using which we want to lookup the shortname
    * @return siteShortName matching the given siteID
    */
   public static String lookupShortSiteName(Long siteID)
   {
      String shortName = null;
      try
      {
         // Returns null when the finder throws FinderException; otherwise it returns the site's
         // short name.
         ConfigSite ro = ConfigSite.findByPrimaryKey(siteID);
         shortName = ro.getSiteShortName();
      }
      catch (FinderException ex)
      {
         shortName = null;
      }
      return shortName;
   }

   /**
    * Same lookup pattern as lookupShortSiteName, returning the site's default SIF staff patron
    * type ID or null on FinderException.
    */
   public static Long lookupDefaultSIFStaffPatronTypeID(Long siteID)
   {
      Long ptID = null;
      try
      {
         ConfigSite ro = ConfigSite.findByPrimaryKey(siteID);
         ptID = ro.getDefaultSIFStaffPatronTypeID();
      }
      catch (FinderException ex)
      {
         ptID = null;
      }
      return ptID;
   }

   /**
    * Same as the staff version but reads the student patron type ID.
    */
   public static Long lookupDefaultSIFStudentPatronTypeID(Long siteID)
   {
      Long ptID = null;
      try
      {
         ConfigSite ro = ConfigSite.findByPrimaryKey(siteID);
         ptID = ro.getDefaultSIFStudentPatronTypeID();
      }
      catch (FinderException ex)
      {
         ptID = null;
      }
      return ptID;
   }
   
   /**
    * getDefaultUserDefinedPrompt - Returns the Default User Defined Prompt
    * given the index of the User Defined Prompt.
    * 
    * @param index - between 1 and 5, inclusively
    * @return String - default user defined prompt
    */
   public static String getDefaultUserDefinedPrompt(int index)
   {
      String userDefinedPrompt = null;
      // Accepts 1 to 5 inclusive; 0, negatives and 6 or more return null. For example 3 formats
      // the message with 3 as its argument.
      if (index <= 5 && index > 0)
      {
         // The index is boxed into a Long as the single message argument.
         userDefinedPrompt = MessageHelper.formatMessage("ConfigSiteSpecs_UserDefined0", new Object[] { new Long(index) }); //$NON-NLS-1$
      }
      return userDefinedPrompt;
   }
}
