/*
 * Shared constants for the standards client: numeric type and level codes, grade numbers, request
 * parameter names and values, and log levels, plus two helpers that turn type and log-level codes
 * into display text.
 */
package com.lanvalix.fsc.statestds.clientjar;

public class Constants
{
   private static final long serialVersionUID = 1L;

   /**
    * Type codes and their descriptions come in pairs, and typeToString maps each code to its
    * description, for example 2 to "subject".
    */
   public static final int STANDARDS_TYPE_ROOT=0;
   public static final String STANDARDS_TYPE_ROOT_DESCRITPTION="root";
   public static final int STANDARDS_TYPE_STATE=1;
   public static final String STANDARDS_TYPE_STATE_DESCRIPTION="state";
   public static final int STANDARDS_TYPE_SUBJECT=2;
   public static final String STANDARDS_TYPE_SUBJECT_DESCRIPTION="subject";
   public static final int STANDARDS_TYPE_GRADE=3;
   public static final String STANDARDS_TYPE_GRADE_DESCRIPTION="grade";
   public static final int STANDARDS_TYPE_TOPIC=4;
   public static final String STANDARDS_TYPE_TOPIC_DESCRIPTION="topic";
   
   /**
    * Level codes count down the hierarchy from state at 0 to the first topic level at 3.
    */
   public static final int LEVEL_STATE=0;
   public static final int LEVEL_SUBJECT=1;
   public static final int LEVEL_GRADE=2;
   public static final int LEVEL_TOPIC_BASE=3;
   
   /**
    * Pre-kindergarten is -1 so that K is 0 and each numbered grade equals its own number, keeping
    * the grades in plain numeric order.
    */
   public static final int GRADE_LEVEL_PK = -1;
   public static final int GRADE_LEVEL_K = 0;
   public static final int GRADE_LEVEL_1 = 1;
   public static final int GRADE_LEVEL_2 = 2;
   public static final int GRADE_LEVEL_3 = 3;
   public static final int GRADE_LEVEL_4 = 4;
   public static final int GRADE_LEVEL_5 = 5;
   public static final int GRADE_LEVEL_6 = 6;
   public static final int GRADE_LEVEL_7 = 7;
   public static final int GRADE_LEVEL_8 = 8;
   public static final int GRADE_LEVEL_9 = 9;
   public static final int GRADE_LEVEL_10 = 10;
   public static final int GRADE_LEVEL_11 = 11;
   public static final int GRADE_LEVEL_12 = 12;

   
   /**
    * Used as a cap on the number of hits a search request may return.
    */
   public static final int MAX_HITS=2000;

   /**
    * Query parameter names that are appended to request URLs, for example through
    * HTTPHelper.addHREFParam.
    */
   public static final String PARAM_TERM = "term";
   public static final String PARAM_MAX_HITS = "maxHits";
   public static final String PARAM_START = "start";
   public static final String PARAM_SSOID = "ssOID";
   public static final String PARAM_SUBJECTOID = "subjectOID";
   public static final String PARAM_GRADEOID = "gradeOID";

   /**
    * Values sent under the reqType parameter to choose the kind of request.
    */
   public static final String REQ_TYPE_SEARCH_PROMPT = "searchPrompt";
   public static final String REQ_TYPE_SEARCH = "search";
   public static final String REQ_TYPE_BROWSE = "browse";
   public static final String REQ_TYPE_GET_RESULTS = "getResults";
   public static final String REQ_TYPE_WC = "wc";

   public static final String PARAM_TEST_MODE = "testMode";
   public static final String PARAM_CUSTOMER_NUMBER = "customernumber";
   public static final String PARAM_REQ_TYPE = "reqType";
   public static final String PARAM_STATEOID = "stateOID";
   public static final String PARAM_LEGACY_SSOID = "ssOID";
   public static final String PARAM_FIRST_REC = "firstRec";
   public static final String PARAM_NUM_RECORDS = "numRecs";
   public static final String PARAM_KEYWORDS="keywords";
   public static final String PARAM_SUBJECT_OID="subjectOID";
   public static final String PARAM_GRADE_OID="gradeOID";
   public static final String PARAM_STATE_OID="stateOID";
   public static final String PARAM_MODE="mode";
   public static final String PARAM_WC_OPTION = "option";
   public static final String PARAM_WC_PRINTER_FRIENDLY = "pf";
   /**
    * The value "0" for subject or grade means all subjects or all grades rather than one oid.
    */
   public static final String VALUE_SUBJECT_ALL="0";
   public static final String VALUE_GRADE_ALL="0";
   public static final String VALUE_MODE_SEARCH_CRITERIA="searchCriteria";
   public static final String VALUE_MODE_BROWSE = "Browse";
   /**
    * Parameter names for the calling application's signature and version, followed by the
    * application names it may send.
    */
   public static final String PARAM_APP_SIGNATURE = "app";
   public static final String PARAM_APP_VERSION = "ver";
   public static final String PRODUCT_NAME_WPE = "WebPathExpress";
   public static final String PRODUCT_NAME_DESTINY = "Destiny";
   public static final String PRODUCT_NAME_LEGACY = "Legacy";
   public static final String PRODUCT_NAME_COGNITE = "Cognite";
   
   // logging levels
   public static final int LOG_LEVEL_INFO = 0;
   /**
    * Log levels are 0, 1 and 2.
    */
   public static final int LOG_LEVEL_WARNING = 1;
   /**
    * Log levels rise with severity, and levelToString gives each one its prefix.
    */
   public static final int LOG_LEVEL_ERROR = 2;
   
   /**
    * Returns the description for a standards type code, or null when the code matches none of the
    * five, since the switch has no default branch.
    */
   public static String typeToString(int type){
      String retVal =null;
      switch(type){
      case STANDARDS_TYPE_ROOT:{
         retVal=STANDARDS_TYPE_ROOT_DESCRITPTION;
         break;
      }
      case STANDARDS_TYPE_STATE:{
         retVal=Constants.STANDARDS_TYPE_STATE_DESCRIPTION;
         break;
      }
      case STANDARDS_TYPE_SUBJECT:{
         retVal=Constants.STANDARDS_TYPE_SUBJECT_DESCRIPTION;
         break;
      }  
      case STANDARDS_TYPE_GRADE:{
         retVal=Constants.STANDARDS_TYPE_GRADE_DESCRIPTION;
         break;
      }
      case STANDARDS_TYPE_TOPIC:{
         retVal=STANDARDS_TYPE_TOPIC_DESCRIPTION;
         break;
      }
      }
      // retVal is still null here for an unknown code such as 7, so callers must handle a null
      // result.
      return retVal;
   }
   
   /**
    * Builds the prefix placed in front of a log message, such as "WARNING:" for level 1.
    */
   public static final String levelToString(int level) {
      String ret;
      switch (level) {
         case LOG_LEVEL_INFO: {
            ret = "INFO:";
            break;
         }
         case LOG_LEVEL_WARNING: {
            ret = "WARNING:";
            break;
         }
         case LOG_LEVEL_ERROR: {
            ret = "ERROR:";
            break;
         }
         // Unknown levels still give readable text: level 5 yields "Unknown Level 5" instead of
         // null.
         default: {
            ret = "Unknown Level " + level;
         }
      }
      return ret;
   }
   
   
   
}
