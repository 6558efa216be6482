/*
 * Takes a snapshot of database and server state and compares two snapshots to report what changed.
 * A snapshot holds the row count of each user table, every column of ConfigDistrict and
 * ConfigSiteDefaults, one site's ConfigSite row, the remote system properties and each user's
 * stored property set. Call initialize on two instances, then compareDetectionElements on one with
 * the other as argument. The receiver's values are reported as the starting ones and the
 * argument's as the ending ones. The resulting difference entries are printed, written as XML
 * under USERPROFILE and, when a results URL is configured, posted to that server; when nothing
 * differs, a removal request is sent instead.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.Offset;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.common.XML;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.ejb.FinderException;

/**
 * One snapshot. The load methods fill the maps below and the populate methods fill the cached name
 * lists. The compare methods read these fields on both this instance and the one passed in, so
 * both must be initialized first.
 */
public class LeftoverDataDetectionHelper {
	/**
	 * Used for every query, including the column-name lookups, which run even when
	 * skipDatabaseQueries is set, so the connection is needed in that mode too.
	 */
	private Connection connection = null;
	private Properties systemProperties = null;
	/**
	 * Selects the ConfigSite row; when null, loadConfigSiteData leaves siteInfo empty.
	 */
	private Long	   siteId = null;
	/**
	 * When true, the load methods that query tables leave their maps empty and getTableNames
	 * returns its cache unchanged; system properties are still fetched.
	 */
	private boolean	   skipDatabaseQueries = false;
	/**
	 * Carried into the report: it adds a message prefix, sr=1 in the removal request and STATEFLAG
	 * 1 in the XML.
	 */
	private boolean	   stateRepository = false;
	/**
	 * Table name to row count, filled by loadDatabaseCounts.
	 */
	private Map<String, Long> databaseCounts = new HashMap<String, Long>();
	private Map<String, Object> districtInfo = new HashMap<String, Object>();
	private Map<String, Object> siteDefaultsInfo = new HashMap<String, Object>();
	private Map<String, Object> siteInfo = new HashMap<String, Object>();
	/**
	 * Login ID to the properties parsed from that user's stored property text.
	 */
	private Map<String, Properties> userProperties = new HashMap<String, Properties>();
	/**
	 * Column-name caches shared with callers. An empty list means not yet loaded, so a lookup that
	 * failed before finding any name is retried on the next call.
	 */
	private List<String> siteDefaultsFieldNames = new ArrayList<String>();
	private List<String> siteFieldNames = new ArrayList<String>();
	private List<String> districtFieldNames = new ArrayList<String>();
	/**
	 * Cached user table names from getTableNames; replaced, not appended to, when reloaded.
	 */
	private List<String> tableNames = new ArrayList<String>();

	/**
	 * Tables never counted or compared; matched case-insensitively by isExcludedTable.
	 */
	private static final String[] ignoredTableNames = { "SeqTable", "StateSyncQueue", "PendingVopacSubject", "PendingAudit", "PendingSiteBibCounts" };
	/**
	 * Columns left out of the district, site and site-defaults snapshots; matched ignoring case by
	 * the three isIgnored methods.
	 */
	private static final String[] ignoredDistrictFields = { "DistrictNameSortKey", "lastPostedPushNoticesInfo", "lastPostedPushNoticesNews" };
	private static final String[] ignoredSiteFields = { "SiteShortNameSortKey", "UserField1PromptSortKey", "UserField2PromptSortKey", "UserField3PromptSortKey", "UserField4PromptSortKey", "UserField5PromptSortKey" };
	private static final String[] ignoredSiteDefaultsFields = { "defaultQuestTheme", "UserField1PromptSortKey", "UserField2PromptSortKey", "UserField3PromptSortKey", "UserField4PromptSortKey", "UserField5PromptSortKey" };
	

	/**
	 * Null, String, Integer, Boolean and Long count as simple and every other type as complex, so
	 * a java.util.Date value returns true. The property comparisons skip complex values.
	 */
	private static boolean isComplexValue(Object value){
		boolean result = true;
		
		if(    value == null
			|| (value instanceof String)
			|| (value instanceof java.lang.Integer)
			|| (value instanceof java.lang.Boolean)
			|| (value instanceof java.lang.Long) ) result = false;
		
		return result;
	}

	private static boolean isExcludedTable(String tableName){
		boolean found = false;
		
		// Scans the whole array without stopping early; "seqtable" matches "SeqTable" because
		// equalsIgnoreCase is used.
		for(int aa = 0; aa < ignoredTableNames.length; aa++){
			if(ignoredTableNames[aa].equalsIgnoreCase( tableName )){
				found = true;
			}
		}
		
		return found;
	}

	/**
	 * Same case-insensitive scan as isExcludedTable, against the district list.
	 */
	private static boolean isIgnoredDistrictField(String fieldName){
		boolean found = false;
		
		for(int aa = 0; aa < ignoredDistrictFields.length; aa++){
			if(ignoredDistrictFields[aa].equalsIgnoreCase( fieldName )){
				found = true;
			}
		}
		
		return found;
	}

	/**
	 * Same scan against the ConfigSite list.
	 */
	private static boolean isIgnoredSiteField(String fieldName){
		boolean found = false;
		
		for(int aa = 0; aa < ignoredSiteFields.length; aa++){
			if(ignoredSiteFields[aa].equalsIgnoreCase( fieldName )){
				found = true;
			}
		}
		
		return found;
	}

	/**
	 * Same scan against the ConfigSiteDefaults list.
	 */
	private static boolean isIgnoredSiteDefaultsField(String fieldName){
		boolean found = false;
		
		for(int aa = 0; aa < ignoredSiteDefaultsFields.length; aa++){
			if(ignoredSiteDefaultsFields[aa].equalsIgnoreCase( fieldName )){
				found = true;
			}
		}
		
		return found;
	}

	/**
	 * Nothing is loaded until initialize runs; the state-repository flag defaults to false.
	 */
	public LeftoverDataDetectionHelper(Connection connection, Long siteId, boolean skipDatabaseQueries ) {
		this.connection = connection;
		this.siteId 	= siteId;
		this.skipDatabaseQueries = skipDatabaseQueries;
		this.stateRepository     = false;
	}

	/**
	 * As the other constructor, with the state-repository flag given explicitly.
	 */
	public LeftoverDataDetectionHelper(Connection connection, Long siteId, boolean skipDatabaseQueries, boolean stateRepository) {
		this.connection     = connection;
		this.siteId 	    = siteId;
		this.skipDatabaseQueries = skipDatabaseQueries;
		this.stateRepository     = stateRepository;
	}
	
	/**
	 * Gathers the differences from all six compare methods into one container. With differences it
	 * prints them, writes the XML file and may post the XML. With none it may ask the server to
	 * remove that test's earlier results. Throws nothing itself for network failures; outcomes are
	 * only printed.
	 */
	public void compareDetectionElements(LeftoverDataDetectionHelper compare) throws BaseException{
		// The test name comes from a transient object on the thread's user context. The fallback
		// "UnknownSuite.test99999Unknown" parses to test number 99999, which isNumberedAT rejects,
		// so unnamed runs never reach the URL.
		String testName = (String) UserContext.getMyThreadUserContext().getTransientObject( "CURRENT_RUNNING_TEST" );
		if(testName == null){
			testName = "UnknownSuite.test99999Unknown";
		}
		
		LeftoverDataDetectionContainer myContainer = new LeftoverDataDetectionContainer( testName, isStateRepository() );
		
		// The order of these calls sets the order of printed messages and XML elements: counts,
		// district, site defaults, site, system properties, then user properties.
		myContainer.addAll( compareDatabaseCounts(compare) );
		myContainer.addAll( compareDistrictInfo(compare) );
		myContainer.addAll( compareSiteDefaultsInfo(compare) );
		myContainer.addAll( compareSiteInfo(compare) );
		myContainer.addAll( compareSystemProperties(compare) );
		myContainer.addAll( compareUserProperties(compare) );

		// Base URL for results. It is used only when it is non-empty and starts with "http:/", so
		// an https address is ignored.
		String sVal = System.getProperty("TEST_DETECT_LEFTOVER_DATA_URL");

		if(myContainer.hasProblems()){
			myContainer.displayProblems();

			// The file is written before any post, so a local copy exists even if posting fails.
			myContainer.writeContentsToFile();

			// Posting also needs a test number from 1 to 99998 as checked by isNumberedAT.
			if((!StringHelper.isEmpty( sVal )) && sVal.startsWith("http:/") && myContainer.isNumberedAT()) {
				String sUpdateURL = sVal + "/update.php";
				byte [] returnBytes = null;
				byte [] responseBytes = null;
				
				try {
					// The report is sent as UTF-8 bytes of the same XML text that
					// writeContentsToFile stores.
					returnBytes = myContainer.generateXML().toXML().getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					System.err.println("\nCaught unsupportedencodingexception: UTF-8");
				}
				
				// Sends the XML to update.php as multipart field "filedata" with file name
				// "tempname.xml".
				responseBytes = URLHelper.downloadFromURLAndMultipartData(sUpdateURL, 3, 30000, returnBytes, "filedata", "tempname.xml");
				
				String returnValues = new String( responseBytes );
				// Success is judged only by "200" appearing anywhere in the response text.
				if(returnValues.indexOf("200") == -1) {
					System.err.println("\nError posting results to URL '" + sUpdateURL + "'");
					System.err.println("\n\nError received: " + new String(responseBytes));
				} else {
					System.err.println("\nPosted results to URL '" + sUpdateURL + "'");
				}
			}
		} else {
			// No differences: requests removal of stored results for this test, identified by tnum
			// (test number), sr (state flag 1 or 0) and ts (test class name).
			if((!StringHelper.isEmpty( sVal )) && sVal.startsWith("http:/") && myContainer.isNumberedAT()) {
				String sCleanURL = sVal + "/remove.php?tnum=" + myContainer.getTestNumber() + "&sr=" + (isStateRepository() ? "1" : "0") + "&ts=" + myContainer.getTestClassName();
				String returnValues = new String( URLHelper.downloadFromURL(sCleanURL, 1, 10000) ); 
				if(returnValues.indexOf("200") == -1) {
					System.err.println("\nError posting removal to URL '" + sCleanURL + "'");
					System.err.println("\n\nError received: " + new String( returnValues ));
				} else {
					System.err.println("\nPosted removal" + (isStateRepository() ? " for state" : "") + " to URL '" + sCleanURL + "'");
				}
			}
		}
	}

	/**
	 * For each login in the receiver, reports keys whose simple values differ or are absent in the
	 * argument, then keys present only in the argument. Example: receiver {a=1}, argument {a=2,
	 * b=3} yields entries (a, 1, 2) and (b, null, 3).
	 */
	public List<BaseDataDetectionContainer> compareUserProperties(LeftoverDataDetectionHelper compareWith){
		List<BaseDataDetectionContainer> results = new ArrayList<BaseDataDetectionContainer>();
		
		// Only logins in the receiver are visited, so a login that exists only in the argument
		// produces no entry.
		for(String key : userProperties.keySet() ){
			Properties val   = userProperties.get( key );
			Properties other = compareWith.userProperties.get( key );
			
			if((val != null) && val.keySet() != null){
				for(Object prop : val.keySet() ){
					Object myVal = val.get( prop );
					Object theirVal = (other != null) ? other.get( prop ) : null;

					// Both values must be simple; a complex value on either side skips the key.
					if( !isComplexValue(   myVal )
					&&  !isComplexValue( theirVal )
					){
						if( theirVal == null || !ObjectHelper.equals( myVal, theirVal ) ){
							results.add( new UserPropertyDataDetectionContainer( key, prop, myVal, theirVal ) );
						}
					}
				}
			}
			// This second pass catches keys added on the argument side, reported with a null
			// original value.
			if((other != null) && other.keySet() != null){
				for(Object prop : other.keySet() ){
					Object myVal = val.get( prop );
					Object theirVal = other.get( prop );

					if( myVal == null
					&&  theirVal != null
					){
						if( !isComplexValue( theirVal )
						){
							results.add( new UserPropertyDataDetectionContainer( key, prop, myVal, theirVal ) );
						}
					}
				}
			}
		}
		
		return results;
	}

	/**
	 * Reports keys missing on one side only. A key present on both sides with different values
	 * produces no entry. Example: receiver {x=1, y=2}, argument {x=5, z=3} yields (y, 2, null) and
	 * (z, null, 3).
	 */
	public List<BaseDataDetectionContainer> compareSystemProperties(LeftoverDataDetectionHelper compareWith){
		List<BaseDataDetectionContainer> results = new ArrayList<BaseDataDetectionContainer>();
		
		for(Object key : systemProperties.keySet() ){
			Object val   = systemProperties.get( key );
			Object other = compareWith.systemProperties.get( key );
			
			if( !isComplexValue(   val ) 
			&&  !isComplexValue( other )
			){
				if(other == null){
					results.add( new SystemPropertyDataDetectionContainer( key, val, other ) );
				}
			}
		}
		
		// This second pass finds keys that exist only in the argument; complex values there are
		// skipped.
		for(Object key : compareWith.systemProperties.keySet() ){
			Object val   = systemProperties.get( key );
			Object other = compareWith.systemProperties.get( key );
			
			if(val == null){
				if(other != null  && !isComplexValue( other ) ){
					results.add( new SystemPropertyDataDetectionContainer( key, val, other ) );
				}
			}
		}
		
		return results;
	}

	/**
	 * Walks the receiver's cached column list and compares each field with ObjectHelper.equals. It
	 * reports the receiver's value as the original and the argument's as the final.
	 */
	public List<BaseDataDetectionContainer> compareSiteDefaultsInfo(LeftoverDataDetectionHelper compareWith){
		List<BaseDataDetectionContainer> results = new ArrayList<BaseDataDetectionContainer>();
		
		List<String> fieldNames = populateConfigSiteDefaultsFieldNames();
		
		for(String field : fieldNames){
			Object history = siteDefaultsInfo.get( field );
			Object mine    = compareWith.siteDefaultsInfo.get( field );
			
			if(!ObjectHelper.equals( history, mine )){
				results.add(new ConfigSiteDefaultsDataDetectionContainer( field, history, mine ));
			}
		}
		
		return results;
	}

	/**
	 * Same field-by-field comparison as compareSiteDefaultsInfo, over ConfigSite columns.
	 */
	public List<BaseDataDetectionContainer> compareSiteInfo(LeftoverDataDetectionHelper compareWith){
		List<BaseDataDetectionContainer> results = new ArrayList<BaseDataDetectionContainer>();
		
		List<String> fieldNames = populateConfigSiteFieldNames();
		
		for(String field : fieldNames){
			Object history = siteInfo.get( field );
			Object mine    = compareWith.siteInfo.get( field );
			
			if(!ObjectHelper.equals( history, mine )){
				results.add(new ConfigSiteDataDetectionContainer( field, history, mine ));
			}
		}
		
		return results;
	}
	
	/**
	 * Same field-by-field comparison, over ConfigDistrict columns.
	 */
	public List<BaseDataDetectionContainer> compareDistrictInfo(LeftoverDataDetectionHelper compareWith){
		List<BaseDataDetectionContainer> results = new ArrayList<BaseDataDetectionContainer>();
		
		List<String> fieldNames = populateConfigDistrictFieldNames();
		
		for(String field : fieldNames){
			Object history = districtInfo.get( field );
			Object mine    = compareWith.districtInfo.get( field );
			
			if(!ObjectHelper.equals( history, mine )){
				results.add(new DistrictInfoDataDetectionContainer( field, history, mine ));
			}
		}
		
		return results;
	}

	/**
	 * Only tables with a count in both maps are compared, so a table counted on one side only is
	 * not reported. Counts are narrowed to int. Example: 10 rows in the receiver and 12 in the
	 * argument yield one entry with DIFF 2.
	 */
	public List<BaseDataDetectionContainer> compareDatabaseCounts(LeftoverDataDetectionHelper compareWith){
		List<BaseDataDetectionContainer> results = new ArrayList<BaseDataDetectionContainer>();
		List<String> tableNames = getTableNames();

		for(String table : tableNames){
			Long testData = databaseCounts.get( table );
			Long master   = compareWith.databaseCounts.get( table );
			
			if((testData != null)
			&& (master != null)
			){
				if(!testData.equals( master )){
					results.add(new DatabaseCountsDataDetectionContainer( table, testData.intValue(), master.intValue() ));
				}
			}
		}
		
		return results;
	}
	
	/**
	 * Common shape of a difference entry: getName gives the XML element name, buildMessage the
	 * console text and buildXML the element body. These are inner classes, so each needs an
	 * enclosing helper instance.
	 */
	public abstract class BaseDataDetectionContainer {
		public abstract String getName();
		public abstract String buildMessage();
		public abstract XMLEntry buildXML();
	}

	/**
	 * One system property missing on one side of the comparison.
	 */
	public class SystemPropertyDataDetectionContainer extends BaseDataDetectionContainer {
		private Object propertyName;
		private Object originalValue;
		private Object finalValue;
		
		public SystemPropertyDataDetectionContainer(Object propertyName, Object originalValue, Object finalValue) {
			super();
			this.propertyName  = propertyName;
			this.originalValue = originalValue;
			this.finalValue    = finalValue;
		}

		public String getName(){
			return "SYSPROP";
		}
		
		/**
		 * Nothing is written when the name is null. A null ORIG or FINAL is simply left out, so a
		 * reader tells added from removed by which element is absent.
		 */
		public XMLEntry buildXML(){
			XMLEntry result = new XMLEntry( 1 );
			
			if( propertyName != null ){
				result.setParameter( "PROPNAME", propertyName.toString() );
				if( originalValue != null )
					result.setParameter( "ORIG", originalValue.toString() );
				if( finalValue != null )
					result.setParameter( "FINAL", finalValue.toString() );
			}
			
			return result;
		}
		
		public String buildMessage(){
			String message = "";
			
			// A null final value reads as removed, a null original as added, and anything else as
			// changed.
			if(finalValue == null ){
				message = "Server system property '" + propertyName + "' with value '" + originalValue + "' has been removed";
			} else if(originalValue == null
					&& finalValue != null
			){
				message = "Server system property '" + propertyName + "' has been added with value '" + finalValue + "'";
			} else {
				message = "Server system property '" + propertyName + "' has been changed from '" + originalValue + "' to '" + finalValue + "'";
			}
			
			return message;
		}
	}

	/**
	 * One user property difference, tied to the login ID it belongs to.
	 */
	public class UserPropertyDataDetectionContainer extends BaseDataDetectionContainer {
		private String loginName;
		private Object propertyKey;
		private Object originalValue;
		private Object finalValue;
		
		public UserPropertyDataDetectionContainer(String loginName, Object propertyKey, Object originalValue, Object finalValue) {
			super();
			this.loginName     = loginName;
			this.propertyKey   = propertyKey;
			this.originalValue = originalValue;
			this.finalValue    = finalValue;
		}

		public String getName(){
			return "USERPROP";
		}
		
		public XMLEntry buildXML(){
			XMLEntry result = new XMLEntry( 1 );
			result.setParameter( "LOGINNAME", loginName );
			if( propertyKey != null ){
				result.setParameter( "PROPNAME", propertyKey.toString() );
				if( originalValue != null )
					result.setParameter( "ORIG", originalValue.toString() );
				if( finalValue != null )
					result.setParameter( "FINAL", finalValue.toString() );
			}
			
			return result;
		}
		
		public String buildMessage(){
			String message = "";
			
			// Checks run in order: a null final value means removed; otherwise an unequal pair
			// means changed.
			if(finalValue == null){
				message = "Sticky user property for user '" + loginName + "': key '" + propertyKey + "' with value '" + originalValue + "' has been removed";
			} else if(!ObjectHelper.equals( originalValue, finalValue )){
				message = "Sticky user property for user '" + loginName + "': key '" + propertyKey + "' has been changed from '" + originalValue + "' to '" + finalValue + "'";
			} else if(originalValue == null
					&& finalValue != null
					&& !LeftoverDataDetectionHelper.isComplexValue( finalValue )
			){
				message = "Sticky user property for user '" + loginName + "': key '" + propertyKey + "' has been added with value '" + finalValue + "'";
			}
			
			return message;
		}
	}

	/**
	 * One ConfigSiteDefaults column whose values differ; written as SITEDEFAULTINFO with FIELD and
	 * any non-null ORIG and FINAL.
	 */
	public class ConfigSiteDefaultsDataDetectionContainer extends BaseDataDetectionContainer {
		private String fieldName;
		private Object originalValue;
		private Object finalValue;
		
		public ConfigSiteDefaultsDataDetectionContainer(String fieldName, Object originalValue, Object finalValue) {
			super();
			this.fieldName     = fieldName;
			this.originalValue = originalValue;
			this.finalValue    = finalValue;
		}

		public String getName(){
			return "SITEDEFAULTINFO";
		}
		
		public XMLEntry buildXML(){
			XMLEntry result = new XMLEntry( 1 );
			result.setParameter( "FIELD", fieldName );
			if( originalValue != null )
				result.setParameter( "ORIG", originalValue.toString() );
			if( finalValue != null )
				result.setParameter( "FINAL", finalValue.toString() );
			
			return result;
		}

		public String buildMessage(){
			return "ConfigSiteDefaults field '" + fieldName + "' value does not match, started with '" + originalValue + "' and ended with '" + finalValue + "'";
		}
	}

	/**
	 * One ConfigSite column whose values differ; written as SITEINFO with FIELD and any non-null
	 * ORIG and FINAL.
	 */
	public class ConfigSiteDataDetectionContainer extends BaseDataDetectionContainer {
		private String fieldName;
		private Object originalValue;
		private Object finalValue;
		
		public ConfigSiteDataDetectionContainer(String fieldName, Object originalValue, Object finalValue) {
			super();
			this.fieldName     = fieldName;
			this.originalValue = originalValue;
			this.finalValue    = finalValue;
		}

		public String getName(){
			return "SITEINFO";
		}
		
		public XMLEntry buildXML(){
			XMLEntry result = new XMLEntry( 1 );
			result.setParameter( "FIELD", fieldName );
			if( originalValue != null )
				result.setParameter( "ORIG", originalValue.toString() );
			if( finalValue != null )
				result.setParameter( "FINAL", finalValue.toString() );
			
			return result;
		}

		public String buildMessage(){
			return "ConfigSite field '" + fieldName + "' value does not match, started with '" + originalValue + "' and ended with '" + finalValue + "'";
		}
	}

	/**
	 * One ConfigDistrict column whose values differ; written as DISTINFO with FIELD and any
	 * non-null ORIG and FINAL.
	 */
	public class DistrictInfoDataDetectionContainer extends BaseDataDetectionContainer {
		private String fieldName;
		private Object originalValue;
		private Object finalValue;
		
		public DistrictInfoDataDetectionContainer(String fieldName, Object originalValue, Object finalValue) {
			super();
			this.fieldName     = fieldName;
			this.originalValue = originalValue;
			this.finalValue    = finalValue;
		}

		public String getName(){
			return "DISTINFO";
		}
		
		public XMLEntry buildXML(){
			XMLEntry result = new XMLEntry( 1 );
			result.setParameter( "FIELD", fieldName );
			if( originalValue != null )
				result.setParameter( "ORIG", originalValue.toString() );
			if( finalValue != null )
				result.setParameter( "FINAL", finalValue.toString() );
			
			return result;
		}

		public String buildMessage(){
			return "ConfigDistrict field '" + fieldName + "' value does not match, started with '" + originalValue + "' and ended with '" + finalValue + "'";
		}
	}

	/**
	 * One table whose row count differs between the snapshots.
	 */
	public class DatabaseCountsDataDetectionContainer extends BaseDataDetectionContainer {
		private String tableName;
		private int originalCount = 0;
		private int finalCount    = 0;
		
		public DatabaseCountsDataDetectionContainer(String tableName, int originalCount, int finalCount) {
			super();
			this.tableName     = tableName;
			this.originalCount = originalCount;
			this.finalCount    = finalCount;
		}

		public String getName(){
			return "DBCOUNTS";
		}
		
		public XMLEntry buildXML(){
			XMLEntry result = new XMLEntry( 1 );
			result.setParameter( "NAME", tableName );
			result.setParameter( "ORIG", originalCount );
			result.setParameter( "FINAL", finalCount );
			// The final count minus the original count: 10 to 12 gives 2, and a negative value
			// means rows were removed.
			result.setParameter( "DIFF", (finalCount - originalCount) );
			
			return result;
		}
		
		public String buildMessage(){
			return   "Database table '" + tableName + "' count does not match, started with " + originalCount + " and ended with " + finalCount;
		}
	}


	/**
	 * Collects the difference entries for one test and splits the dotted test name into class
	 * name, test name and test number for the report and the URLs.
	 */
	public class LeftoverDataDetectionContainer {
		private List<BaseDataDetectionContainer> containers = new ArrayList<BaseDataDetectionContainer>();
		private String  testClassName = "";
		private String  testName      = "";
		private int     testNumber;
		private boolean valid = false;
		private boolean stateRepository;

		public boolean isStateRepository() {
			return stateRepository;
		}

		public LeftoverDataDetectionContainer(String targetTestName, boolean stateRepository){
			this.stateRepository = stateRepository;
			
			/* An input of "SuiteFour.test01234Something" results in the class name "SuiteFour",
			 * the test name "test01234Something" and the test number 1234. An input without a
			 * dot, such as "SomeTest", only populates the test name.
			 */
			if(!StringHelper.isEmpty(targetTestName)){
				StringTokenizer st = new StringTokenizer( targetTestName, "." );
				
				String temp = "";
				
				// Each token is appended only after the next one is read, so the last token
				// becomes the test name. Tracing "a.b.c.testX": the class name goes "", "a",
				// "a.b", then "a.b.c", and testX is kept as the test name.
				while(st.hasMoreTokens()){
					String temp2 = st.nextToken();

					if(!StringHelper.isEmpty( testClassName )
					&& !StringHelper.isEmpty( temp )
					){
						testClassName += ".";
					}
					
					testClassName += temp;
					
					temp = temp2;
				}
				
				testName = temp;
				
				// Builds the number from the first run of digits only. "test01234Something" goes
				// 0, 1, 12, 123, 1234. valid becomes true only when a non-digit follows the run,
				// so "test42" gives 42 with valid false. A name with no digits leaves the number
				// at 0.
				boolean foundNumeric = false;
				for(int idx = 0; idx < testName.length(); idx++){
					char curCh = testName.charAt( idx );
					
					if(Character.isDigit( curCh )){
						foundNumeric = true;
						testNumber = (testNumber * 10) + Character.digit( curCh, 10 );
					} else {
						if(foundNumeric){
							valid = true;
							break;
						}
					}
				}
			}
		}

		public String getTestClassName(){
			return testClassName;
		}
		
		public String getTestName() {
			return testName;
		}
		
		public int getTestNumber() {
			return testNumber;
		}
		
		public boolean isValid() {
			return valid;
		}
		
		public boolean hasProblems(){
			return (containers.size() > 0);
		}
		
		/* We shouldn't bother with tests that are not numbered, or have too high a number
		 */
		public boolean isNumberedAT(){
			// Accepts 1 to 99998. 0 means no digits were found, and 99999 is the fallback number
			// for an unknown test.
			return testNumber > 0 && testNumber < 99999;
		}
		
		public void add(BaseDataDetectionContainer theContainer){
			containers.add( theContainer );
		}
		
		public void addAll(List<BaseDataDetectionContainer> theContainers){
			containers.addAll( theContainers );
		}
		
		/**
		 * Produces a TESTDATA root with a TESTINFO child, then one child per entry named by
		 * getName. For example: TESTINFO indented 3 spaces, then its TESTNUM parameter indented 6
		 * spaces as <TESTNUM><![CDATA[1234]]></TESTNUM>.
		 */
		public XMLBuilder generateXML(){
			XMLBuilder result = new XMLBuilder("TESTDATA");
			
			XMLEntry testInfo = result.createEntry("TESTINFO");
			testInfo.setParameter( "TESTNUM", getTestNumber() );
			testInfo.setParameter( "TESTNAME", getTestName() );
			testInfo.setParameter( "TESTCLASS", getTestClassName() );
			testInfo.setParameter( "STATEFLAG", isStateRepository() ? "1" : "0" );
			
			for(BaseDataDetectionContainer container : containers){
				result.addXMLEntry( container.getName(), container.buildXML() );
			}
			
			return result;
		}
		
		/**
		 * The first message is preceded by a blank line. Every message carries the "(State
		 * Repository) " prefix when that flag is set.
		 */
		public void displayProblems() {
			Iterator<BaseDataDetectionContainer> it = containers.iterator();
			String sPrepend = "\n";
			String stateMessage = isStateRepository() ? "(State Repository) " : "";
			
			while(it.hasNext()){
				BaseDataDetectionContainer baseData = it.next();
				
				System.err.println( sPrepend + stateMessage + baseData.buildMessage() );
				sPrepend = "";
			}
		}
		
		/**
		 * Needs the USERPROFILE environment variable. It creates the .lodata directory one level
		 * deep if missing and writes testresults<number>.xml, overwriting the earlier file for the
		 * same number. Write errors are only printed.
		 */
		public void writeContentsToFile(){
			String dataDirectory = getOutputDirectory();
			if(StringHelper.isEmpty( dataDirectory )){
				System.err.println( "Unable to output XML data for test " + getTestNumber() );
				return;
			}
			File fsDD = new File( dataDirectory );
			if(!fsDD.exists()){
				fsDD.mkdir();
			}
			try {
				OutputStream os = new FileOutputStream(new File(getResultsFilePath()));
				os.write( generateXML().toXML().getBytes("UTF-8") );
				os.close();
			} catch(IOException ex){
				System.err.println( "Unable to output XML data for test " + getTestNumber() );
			}
		}

		/**
		 * Returns the variable unchanged (null or empty) when it is unset, which
		 * writeContentsToFile checks for.
		 */
		private String getOutputDirectory(){
			String result = System.getenv("USERPROFILE");
			
			if(!StringHelper.isEmpty( result )){
				result += "/.lodata";
			}
			
			return result;
		}
		
		/**
		 * Built the same way as the directory. Test 1234 gives
		 * "<profile>/.lodata/testresults1234.xml".
		 */
		private String getResultsFilePath(){
			String result = System.getenv("USERPROFILE");
			
			if(!StringHelper.isEmpty( result )){
				result += "/.lodata/testresults" + getTestNumber() + ".xml";
			}
			
			return result;
		}
	}

	public boolean isStateRepository() {
		return stateRepository;
	}
	
	/**
	 * Root element of a report. It prefixes the output with an XML declaration naming its encoding
	 * (ISO_8859-1 unless given) and writes its own tags without indentation.
	 */
	public class XMLBuilder extends XMLBase{
		private String encoding = "ISO_8859-1";
		
		public XMLBuilder(String entryType){
			super(entryType);
		}
		
		public XMLBuilder(String entryType, String encoding){
			super(entryType);
			
			this.encoding = encoding;
		}

		/**
		 * Adds a new child at indent level 1 under the given name and returns it, so the caller
		 * can set parameters on it afterwards.
		 */
		public XMLEntry createEntry(String goDnerEntry){
			XMLEntry result = new XMLEntry( 1 );
			if(result != null){
				addXMLEntry( goDnerEntry, result );
			}
			return result;
		}
		
		public String toString(){
			return toXML();
		}

		/**
		 * Writes the declaration, the opening tag, the parameter lines and each child's XML in
		 * insertion order. The closing tag is added only when the opening tag was not self-closed.
		 */
		public String toXML(){
			StringBuilder result = new StringBuilder();
			
			result.append( "<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\r\n" );

			String sIndent = "";
			
			result.append( buildAttributeLine( sIndent ) );
			result.append( buildParameterLine( sIndent ) );
			
			for(XMLBase xmlEntry : getXmlEntries()){
				result.append( xmlEntry.toXML() );
			}
			
			if(!getParameterList().isEmpty()
			|| !getXmlEntries().isEmpty()
			){
				result.append( "</" + getName() + ">\r\n" );
			}
			
			return result.toString();
		}
	}
	
	/**
	 * A nested element whose indentation is its level times three spaces. Entries made with new
	 * XMLEntry(1) get their name only when added with addXMLEntry.
	 */
	public class XMLEntry extends XMLBase{
		private int indentLevel;
		
		public XMLEntry(){}
		
		public XMLEntry(int indentLevel){
			this.indentLevel = indentLevel;
		}

		/**
		 * Creates the child one level deeper. With a null name it is returned without being
		 * attached.
		 */
		public XMLEntry createEntry(String goDnerEntry){
			XMLEntry result = new XMLEntry( indentLevel + 1 );
			if(result != null && goDnerEntry != null){
				addXMLEntry( goDnerEntry, result );
			}
			return result;
		}
		
		public String toString(){
			return toXML();
		}
		
		public String toXML(){
			StringBuilder result = new StringBuilder();
			String sIndent = gimmeIndentionString();
			
			result.append( buildAttributeLine( sIndent ) );
			result.append( buildParameterLine( sIndent ) );
			
			for(XMLBase xmlEntry : getXmlEntries()){
				result.append( xmlEntry.toXML() );
			}
			
			if(!getParameterList().isEmpty()
			|| !getXmlEntries().isEmpty()
			){
				// The closing tag appears under the same condition that keeps buildAttributeLine
				// from self-closing the element.
				result.append( sIndent + "</" + getName() + ">\r\n" );
			}
			
			return result.toString();
		}
		
		public String gimmeIndentionString(){
			StringBuilder result = new StringBuilder();
			for(int idx = 0; idx < indentLevel; idx++){
				result.append( "   " );
			}
			return result.toString();
		}
	}

	/**
	 * Element model shared by the root and nested entries. It holds a name, attributes rendered
	 * inside the opening tag, parameters rendered as one-line text elements, and child elements.
	 * All lists keep insertion order.
	 */
	public abstract class XMLBase {
		private List<XMLBase> children       = new ArrayList<XMLBase>();
		private List<StringStringLookup> parameters = new ArrayList<StringStringLookup>();
		private List<StringStringLookup> attributes = new ArrayList<StringStringLookup>();
		private String name;
		
		public XMLBase() {}
		
		public XMLBase(String name){
			this.name = name;
		}

		public abstract String toXML();
		
		/**
		 * Drops every character from a '<' up to and including the next '>': "a<b>c" becomes "ac".
		 * An unclosed '<' drops the rest of the text. A null argument fails on data.length().
		 */
		public String removeHTMLTags(String data){
			StringBuffer result = new StringBuffer();
			int onlyread = 0;		
			
			for (int pos = 0; pos < data.length(); pos++)
	    	{
	    		if (data.charAt(pos) == '<') 
	    		{
	    			onlyread = 1;
	    		}
	    		if (onlyread == 0) 
	    		{
	    			result.append(data.charAt(pos));
	    		}
	    		if (data.charAt(pos) == '>') 
	    		{
	    			onlyread = 0;
	    		}
	    	}
	    	return result.toString();
		}

		/**
		 * Replaces each non-overlapping match from left to right; a null input yields "". Example:
		 * "a\r\nb" with "\r" replaced by " " gives "a \nb".
		 */
		public String replaceStringWithString(String input, String oldString, String newString) {
			StringBuffer result = new StringBuffer();
			if (input != null) {
				int newpos = 0;
				int pos = 0;

				while ((pos = input.indexOf(oldString, newpos)) >= 0) {
					result.append(input.substring(newpos, pos));
					result.append(newString);
					newpos = pos + oldString.length();
				}

				/*
				 * Clean up by obtaining the remainder of the input string.
				 */
				result.append(input.substring(newpos));
			}
			return (result.toString());
		}

		public void setAttribute(String name, char value){
			setAttribute( name, String.valueOf( value ) );
		}
		
		public void setAttribute(String name, int value){
			setAttribute( name, String.valueOf( value ));
		}

		/**
		 * Null values are ignored. Tags are stripped, line breaks become spaces and double quotes
		 * are removed, so the value cannot close the quoted attribute. A repeated name adds a
		 * second attribute rather than replacing the first.
		 */
		public void setAttribute(String name, String value){
			if(value != null){
				value = removeHTMLTags(value);
				value = replaceStringWithString(value, "\r", " ");
				value = replaceStringWithString(value, "\n", " ");
				value = removeHTMLTags(value);
				value = StringHelper.removeChars( value, "\"" );
				
				attributes.add( new StringStringLookup( name, value ) );
			}
		}
		
		public void addAllToParameterList(String name, List<String> values){
			for(String value : values ){
				setParameter( name, value );
			}
		}
		
		public void setParameter(String name, int value){
			setParameter( name, String.valueOf( value ));
		}

		/**
		 * Drops the call if the name or value is null. Example: "a\r\nb" becomes "a  b" and is
		 * stored as "<![CDATA[a  b]]>". Repeated names give repeated elements, which
		 * addAllToParameterList relies on.
		 */
		public void setParameter(String name, String value){
			if(name != null && value != null){
				String originalValue = value;
				value = removeHTMLTags(value);
				value = replaceStringWithString(value, "\r", " ");
				value = replaceStringWithString(value, "\n", " ");
				value = StringHelper.removeChars( value, "\"" );
				
				// values that already came in as CDATA are not wrapped again
				if(originalValue.indexOf( "<![CDATA[" ) != -1)
					parameters.add( new StringStringLookup( name, value ) );
				else
					parameters.add( new StringStringLookup( name, "<![CDATA[" + value + "]]>" ) );
			}
		}

		/**
		 * Attributes with empty values are left out. An element with no parameters and no children
		 * is closed in place, as in "<TESTINFO/>".
		 */
		public String buildAttributeLine(String sIndent){
			StringBuilder result = new StringBuilder();
			
			result.append( sIndent + "<" + name );
			
			for(StringStringLookup attribute : attributes) {
				String key = attribute.getStringCode();
				String val = attribute.getStringDesc();
				
				if(!StringHelper.isEmpty( val )){
					result.append( ' ' ).append(key).append( "=\"" ).append(val).append( "\"" );
				}
			}
			
			if(parameters.isEmpty() && children.isEmpty()){
				result.append("/");
			}
			
			result.append( ">\r\n" );
			
			return result.toString();
		}

		/**
		 * Each parameter becomes one line indented three spaces deeper than its element, such as "
		 * <FIELD><![CDATA[x]]></FIELD>".
		 */
		public String buildParameterLine(String sIndent){
			StringBuilder result = new StringBuilder();
			for(StringStringLookup parameter : parameters) {
				String key = parameter.getStringCode();
				String val = parameter.getStringDesc();
				
				if(!StringHelper.isEmpty( val )){
					result.append( sIndent + "   <" ).append( key ).append( '>' ).append( val ).append( "</" ).append( key ).append( ">\r\n" );
				}
			}
			return result.toString();
		}
		
		/**
		 * Naming happens here, so any earlier name on the child is overwritten by the one given.
		 */
		protected void addXMLEntry(String name, XMLBase xmlBase){
			children.add( xmlBase );
			xmlBase.setName( name );
		}
		
		public String getName() {
			return name;
		}
		
		public void setName(String name) {
			this.name = name;
		}
		
		public List<StringStringLookup> getAttributeList() {
			return attributes;
		}
		
		public List<StringStringLookup> getParameterList() {
			return parameters;
		}
	
		public List<XMLBase> getXmlEntries() {
			return children;
		}
	}

	/**
	 * Returns the cached list itself, so callers share and can change it. The list comes from the
	 * SQL Server catalog views, sorted by name, minus the ignored district fields. On SQLException
	 * the message is printed and whatever was read so far is kept.
	 */
	public List<String> populateConfigDistrictFieldNames(){
		List<String> result = districtFieldNames;
		
		if(result.isEmpty()){
			final String COLUMN_QUERY = "SELECT c.name FROM sys.all_columns c JOIN sys.all_objects o ON c.object_id = o.object_id WHERE o.name='ConfigDistrict' ORDER BY c.name";
			ResultSet      rs = null;
			Statement      statement = null;
			
			try{
				statement = this.connection.createStatement();
				rs = statement.executeQuery(COLUMN_QUERY);
				while(rs.next()){
					String fieldName = rs.getString( "name" );
					
					if(!isIgnoredDistrictField( fieldName )){
						result.add( fieldName );
					}
				}
			} catch(SQLException se){
				System.err.println( "Unable to load user table data" );
			} finally {
				DbUtil.closeNoThrow( rs, statement, null );
			}
		}
		
		return result;
	}

	/**
	 * Same lookup and caching as populateConfigDistrictFieldNames, for the ConfigSite columns.
	 */
	public List<String> populateConfigSiteFieldNames(){
		List<String> result = siteFieldNames;
		
		if(result.isEmpty()){
			final String COLUMN_QUERY = "SELECT c.name FROM sys.all_columns c JOIN sys.all_objects o ON c.object_id = o.object_id WHERE o.name='ConfigSite' ORDER BY c.name";
			ResultSet      rs = null;
			Statement      statement = null;
			
			try{
				statement = this.connection.createStatement();
				rs = statement.executeQuery(COLUMN_QUERY);
				while(rs.next()){
					String fieldName = rs.getString( "name" );
					
					if(!isIgnoredSiteField( fieldName )){
						result.add( fieldName );
					}
				}
			} catch(SQLException se){
				System.err.println( "Unable to load user table data" );
			} finally {
				DbUtil.closeNoThrow( rs, statement, null );
			}
		}
		
		return result;
	}

	/**
	 * Same lookup and caching as populateConfigDistrictFieldNames, for the ConfigSiteDefaults
	 * columns.
	 */
	public List<String> populateConfigSiteDefaultsFieldNames(){
		List<String> result = siteDefaultsFieldNames;
		
		if(result.isEmpty()){
			final String COLUMN_QUERY = "SELECT c.name FROM sys.all_columns c JOIN sys.all_objects o ON c.object_id = o.object_id WHERE o.name='ConfigSiteDefaults' ORDER BY c.name";
			ResultSet      rs = null;
			Statement      statement = null;
			
			try{
				statement = this.connection.createStatement();
				rs = statement.executeQuery(COLUMN_QUERY);
				while(rs.next()){
					String fieldName = rs.getString( "name" );
					
					if(!isIgnoredSiteDefaultsField( fieldName )){
						result.add( fieldName );
					}
				}
			} catch(SQLException se){
				System.err.println( "Unable to load user table data" );
			} finally {
				DbUtil.closeNoThrow( rs, statement, null );
			}
		}
		
		return result;
	}

	/**
	 * Takes the whole snapshot. Each load method clears or replaces its own data first, so calling
	 * this again retakes the snapshot instead of merging it.
	 */
	public void initialize() throws BaseException {
		loadDatabaseCounts();

		loadConfigDistrictData();
		loadConfigSiteDefaultsData();
		loadConfigSiteData();

		loadPropertyData();
		loadUserDataMaps();
	}

	public void loadPropertyData(){
		// Fetched through the remote test facade whether or not database queries are skipped.
		// compareSystemProperties reads this field on both instances without a null check.
		systemProperties = ((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class)).getAllRemoteSystemProperties();
	}

    /**
     * Rebuilds the login-to-properties map from every row of Users, unless database queries are
     * skipped.
     */
    public void loadUserDataMaps(){
    	userProperties.clear();
    	
    	ResultSet      rs = null;
    	Statement      statement = null;
		final String QUERY = "SELECT UserID FROM Users";

		if(!skipDatabaseQueries){
	    	try{
	    		statement = this.connection.createStatement();
				rs = statement.executeQuery(QUERY);
				while(rs.next()){
					long userOid = rs.getLong( "UserID" );
					
					// Each ID is resolved through the Users entity. Users sharing a login ID
					// collapse into one key, with the later row replacing the earlier.
					Users user = Users.findByPrimaryKey( new Long(userOid) );
					String key = user.getLoginID();
					
					String property = user.getUserProperty();
					userProperties.put( key, parseProperties( property ));
				}
			} catch(SQLException se){
				// A failure is printed, not thrown, and the remaining rows are not read, leaving
				// the map partly filled.
				System.err.println( "Unable to load user table data" );
			} catch (FinderException e) {
				System.err.println( "Unable to load user table data" );
			} finally {
				DbUtil.closeNoThrow( rs, statement, null );
			}
		}
    }
	
	/**
	 * Reads ConfigDistrict one column per query, using the cached column names.
	 */
	public void loadConfigDistrictData() throws BaseException {
		districtInfo.clear();
		
		List<String> fieldNames = populateConfigDistrictFieldNames();
		Iterator<String> it = fieldNames.iterator();
		
		if(!skipDatabaseQueries){
			try {
				while(it.hasNext()){
					String key = it.next();
					
					ResultSet rs = null;
		            Statement statement = null;
		            final String QUERY =
		                "SELECT " + key + " FROM ConfigDistrict";

		            try {
		                statement = this.connection.createStatement();
		                rs = statement.executeQuery( QUERY );
		                // Only the first row is read. An empty table leaves the key absent, while
		                // a NULL column stores a null value; both read back as null.
		                if(rs.next()){
		                	districtInfo.put( key, rs.getObject( key ) );
		                }
		            } finally {
		                DbUtil.closeNoThrow( rs, statement, null );
			        }
				}
			} catch(SQLException se){
				// The first failing column ends the loop, so the map keeps only the columns read
				// before it.
				throw new BaseException( "Unable to load user table data", se );
			}
		}
	}
	
	/**
	 * Like loadConfigDistrictData but limited to one site's row, and skipped entirely when siteId
	 * is null.
	 */
	public void loadConfigSiteData() throws BaseException {
		siteInfo.clear();
		
		List<String> fieldNames = populateConfigSiteFieldNames();
		Iterator<String> it = fieldNames.iterator();
		
		if(!skipDatabaseQueries && siteId != null){
			try {
				while(it.hasNext()){
					String key = it.next();
					
					ResultSet rs = null;
		            Statement statement = null;
		            // The site ID is concatenated into the filter. A missing site row leaves
		            // siteInfo empty.
		            final String QUERY =
		                "SELECT " + key + " FROM ConfigSite WHERE SiteID = " + siteId;

		            try {
		                statement = this.connection.createStatement();
		                rs = statement.executeQuery( QUERY );
		                if(rs.next()){
		                	siteInfo.put( key, rs.getObject( key ) );
		                }
		            } finally {
		                DbUtil.closeNoThrow( rs, statement, null );
			        }
				}
			} catch(SQLException se){
				throw new BaseException( "Unable to load user table data", se );
			}
		}
	}
	
	/**
	 * Same per-column load as loadConfigDistrictData, for ConfigSiteDefaults.
	 */
	public void loadConfigSiteDefaultsData() throws BaseException {
		siteDefaultsInfo.clear();
		
		List<String> fieldNames = populateConfigSiteDefaultsFieldNames();
		Iterator<String> it = fieldNames.iterator();
		
		if(!skipDatabaseQueries){
			try {
				while(it.hasNext()){
					String key = it.next();
					
					ResultSet rs = null;
		            Statement statement = null;
		            final String QUERY =
		                "SELECT " + key + " FROM ConfigSiteDefaults";

		            try {
		                statement = this.connection.createStatement();
		                rs = statement.executeQuery( QUERY );
		                if(rs.next()){
		                	siteDefaultsInfo.put( key, rs.getObject( key ) );
		                }
		            } finally {
		                DbUtil.closeNoThrow( rs, statement, null );
			        }
				}
			} catch(SQLException se){
				throw new BaseException( "Unable to load user table data", se );
			}
		}
	}

	  /**
	    * Returns the user table names, loading them from the database
	    * only when they have not been captured yet.
	    */
	    private List<String> getTableNames()
	    {
	      // the tableNames field caches the list of table names,
	      // so if it is filled already, return it
	        if ((this.skipDatabaseQueries) || (!tableNames.isEmpty())) return tableNames;
	        // Reached only when queries are not skipped and the cache is empty. User tables come
	        // from the catalog, sorted by name, minus the ignored names.
	        final String TABLE_QUERY =
	                "SELECT name FROM sys.all_objects o " +
	                "WHERE o.type_desc='USER_TABLE' AND object_id > 0 ORDER BY o.name";

	        // build the List of cached table names
	        tableNames   = new ArrayList<String>();
	        ResultSet      rs = null;
	        Statement      statement = null;

	        try {
	          statement = this.connection.createStatement();
	          rs = statement.executeQuery( TABLE_QUERY );

	          while ( rs.next() )
	          {
	            String tableName = rs.getString( "name" );
	            if ( !isExcludedTable(tableName) )
	            {
	              tableNames.add( tableName );
	            }
	          }
	        }
	        catch ( SQLException se )
	        {
	          // On failure the cache is empty, so compareDatabaseCounts compares nothing and the
	          // next call queries again.
	          tableNames   = new ArrayList<String>();
	        }
	        finally {
	            DbUtil.closeNoThrow( rs, statement, null );
	        }
	        return tableNames;
	    }

	    /**
	     * Stores COUNT(*) for each cached table as a Long. Any query failure is rethrown as
	     * BaseException after the map has been cleared.
	     */
	    public void loadDatabaseCounts() throws BaseException
	    {
	    	databaseCounts.clear();

			if(!skipDatabaseQueries){
		        try {
		          List<String> tableNames = getTableNames();
		          for ( Iterator<String> ii = tableNames.iterator(); ii.hasNext(); )
		          {
		            String tableName = ii.next();
		            long   oldCount  = DbUtil.getQueryCount( this.connection, "SELECT COUNT(*) FROM " + tableName );
		            databaseCounts.put( tableName, new Long(oldCount));
		          }
		        }        catch ( SQLException se )
		        {
		        	throw new BaseException( "Unable to load user table data", se );
		        }
			}
	      }    
	    
	    /**
	     * Turns stored property text into Properties; null or empty text yields an empty set.
	     */
	    private Properties parseProperties( String property )
	    {
	        Properties parameters = new Properties();

	        StringBuffer propertiesSB = new StringBuffer();
	        Offset offset = new Offset();

	        if ( property != null && property.length() > 0 )
	        {
	          while ( XML.getElement(property, "property", propertiesSB, offset ) )
	          {
	            // Each property element is copied out before the shared buffer is reused for its
	            // name and value bodies; a later duplicate name replaces the earlier value.
	            String propertySB = propertiesSB.toString();
	            XML.getElementBody( propertySB, "name", propertiesSB );
	            String key = propertiesSB.toString();
	            XML.getElementBody( propertySB, "value", propertiesSB );
	            String value = propertiesSB.toString();
	            parameters.setProperty( key, value );
	          }
	        }
	        return parameters;
	    }

}
