/*
 * Holds the district configuration's column size limits, mode and status codes, and the default
 * value for each configuration column, tagged with DatabaseDefault and the column's name.
 * buildDefaultConfigDistrictVO reads those tags by reflection and copies each tagged constant into
 * a ConfigDistrictVO through the bean setter named by the tag. getProductTypeCounts runs one
 * aggregate query over configSite to count sites by product type. This enum turns stored integers
 * into display labels, and any unknown code maps to BLANK.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.DatabaseDefault;
import com.lanvalix.fsc.destiny.entity.data.ProductTypeCounts;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Limits, constants and database default values for the district configuration.
 */
public class ConfigDistrictSpecs
{
	/**
	 * Used only to log a default that could not be copied in buildDefaultConfigDistrictVO.
	 */
	private static Logger logger = Logger.getLogger(ConfigDistrictSpecs.class);
	
	/**
	 * Size limits have no DatabaseDefault tag, so the default-building scan skips them.
	 */
	public static final int MAX_SIZE_DISTRICT_NAME = 240;
	public static final int MAX_SIZE_MOC = 10;
	public static final int MAX_EMAIL_DEFAULT_REPLY_ADDRESS = 200;
	public static final int MAX_EMAIL_DEFAULT_REPLY_NAME = 128;
	public static final int MAX_SMTP_SERVER = 128;
	public static final int MAX_SMTP_USER_NAME = 150;
	public static final int MAX_SMTP_USER_PASSWORD = 150;
	public static final int MAX_ADMIN_USER_NAME = 20;
	public static final int MAX_DESTINY_ADMIN_CONTACT_NAME = 80;
	public static final int MAX_DESTINY_ADMIN_PHONE_NUMBER = 40;
	public static final int MAX_DESTINY_ADMIN_EMAIL = 200;
	public static final int MAX_ADMIN_USER_PASSWORD = 52;
	public static final int MAX_CUSTOMER_NUMBER = 10;
	public static final int MAX_SHORT_DATE_FORMAT = 25;
	public static final int MAX_DESTINY_LOCALE = 25;
	/**
	 * The sort key limit is three times MAX_DISTRICT_NAME_LENGTH (3 × 240 = 720).
	 */
	public static final int MAX_DISTRICT_NAME_SORTKEY_LENGTH = 720;
	public static final int MAX_DISTRICT_NAME_LENGTH = 240;
	public static final int MAX_MAINTENANCE_DISPLAY_NAME = 50;
	public static final int MAX_MAINTENANCE_FROM_EMAIL = 200;
	public static final int MAX_MAINTENANCE_MESSAGE = 1024;
	public static final int MAX_DISTRICT_STATE_IDENTIFIER = 50;
	public static final int MAX_DEFAULT_QUEST_THEME = 24;
	public static final int MAX_STATE_CURRENT_RMA_NUMBER = 15;
	public static final int MAX_STATE_CURRENT_ORDER_NUMBER = 15;
	
	/**
	 * Access level modes: access levels kept per site (0) or shared across the district (1).
	 */
	public static final int ACCESS_LEVEL_SITE_MODE = 0;
	public static final int ACCESS_LEVEL_DISTRICT_MODE = 1;
	
	/**
	 * The three AASP status codes used for the configuration's connection state.
	 */
	public static final int AASP_UNCONNECTED = 0;
	public static final int AASP_UNCONFIRMED = 1;
	public static final int AASP_CONFIRMED = 2;
	
	/**
	 * Transport codes for the mail connection: none, SSL or TLS.
	 */
	public static final int TRANSPORT_NONE = 0;
	public static final int TRANSPORT_SSL = 1;
	public static final int TRANSPORT_TLS = 2;
	
	public static final String KEY_DISTRICT_USER_ALLOW_Z3950_SEARCH = "districtUserAllowZ3950Search";

	public static final String LITERARY_PRIZES_DESC = "Literary Prizes";
	
	public static final int MAX_TITLEWAVE_LOGIN = 50;
	public static final int MAX_TITLEWAVE_PASSWORD = 52;
	
	/**
	 * A retention value of 0 means patron history is never kept.
	 */
	public static final Long RETAIN_PATRON_HISTORY_VALUE_NEVER = 0L;
	public static final int RETAIN_PATRON_HISTORY_MAX_X_YEARS_VALUE= 15;
	
	/**
	 * Each tagged constant's columnName must name a writable bean property of ConfigDistrictVO,
	 * because buildDefaultConfigDistrictVO builds a PropertyDescriptor from it; a name that does
	 * not match is logged and that default is skipped.
	 */
	@DatabaseDefault(columnName="statMonth")
	public static final int DEFAULT_STAT_MONTH = 7;
	@DatabaseDefault(columnName="ignoreSubjectHeadingsSears")
	public static final boolean DEFAULT_IGNORE_SUBJECT_HEADINGS_SEARS = false;
	@DatabaseDefault(columnName="ignoreSubjectHeadingsLOC")
	public static final boolean DEFAULT_IGNORE_SUBJECT_HEADINGS_LOC = false;
	@DatabaseDefault(columnName="ignoreSubjectHeadingsLCAC")
	public static final boolean DEFAULT_IGNORE_SUBJECT_HEADINGS_LCAC = false;
	@DatabaseDefault(columnName="ignoreSubjectHeadingsCanadian")
	public static final boolean DEFAULT_IGNORE_SUBJECT_HEADINGS_CANADIAN = false;
	@DatabaseDefault(columnName="ignoreSubjectHeadingsLocal")
	public static final boolean DEFAULT_IGNORE_SUBJECT_HEADINGS_LOCAL = false;
	@DatabaseDefault(columnName="ignoreSubjectHeadingsOther")
	public static final boolean DEFAULT_IGNORE_SUBJECT_HEADINGS_OTHER = false;
	@DatabaseDefault(columnName = "allowSIF")
	public static final boolean DEFAULT_ALLOW_SIF = false;
	@DatabaseDefault(columnName = "oerEnabled")
	public static final boolean DEFAULT_OER_ENABLED = true;
	@DatabaseDefault(columnName="licenseAgreementRead")
	public static final boolean DEFAULT_LICENSE_AGREEMENT_READ = false;
	@DatabaseDefault(columnName="limitJobsOnSunday")
	public static final boolean DEFAULT_LIMIT_JOBS_ON_SUNDAY = false;
	@DatabaseDefault(columnName="limitJobsOnMonday")
	public static final boolean DEFAULT_LIMIT_JOBS_ON_MONDAY = true;
	@DatabaseDefault(columnName="limitJobsOnTuesday")
	public static final boolean DEFAULT_LIMIT_JOBS_ON_TUESDAY = true;
	@DatabaseDefault(columnName="limitJobsOnWednesday")
	public static final boolean DEFAULT_LIMIT_JOBS_ON_WEDNESDAY = true;
	@DatabaseDefault(columnName="limitJobsOnThursday")
	public static final boolean DEFAULT_LIMIT_JOBS_ON_THURSDAY = true;
	@DatabaseDefault(columnName="limitJobsOnFriday")
	public static final boolean DEFAULT_LIMIT_JOBS_ON_FRIDAY = true;
	@DatabaseDefault(columnName="limitJobsOnSaturday")
	public static final boolean DEFAULT_LIMIT_JOBS_ON_SATURDAY = false;
	@DatabaseDefault(columnName="limitDeleteSite")
	public static final boolean DEFAULT_LIMIT_DELETE_SITE = true;
	@DatabaseDefault(columnName="limitAccessLevelsControl")
	public static final boolean DEFAULT_LIMIT_ACCESS_LEVELS_CONTROL = true;
	@DatabaseDefault(columnName="limitChangeSitesSiteType")
	public static final boolean DEFAULT_LIMIT_CHANGE_SITES_SITE_TYPE = true;
	@DatabaseDefault(columnName="limitCollectionStats")
	public static final boolean DEFAULT_LIMIT_COLLECTION_STATS = true;
	@DatabaseDefault(columnName="limitPatronStats")
	public static final boolean DEFAULT_LIMIT_PATRON_STATS = true;
	@DatabaseDefault(columnName="limitModifyHidden")
	public static final boolean DEFAULT_LIMIT_MODIFY_HIDDEN = true;
	@DatabaseDefault(columnName="limitDeleteCircType")
	public static final boolean DEFAULT_LIMIT_DELETE_CIRC_TYPE = true;
	/**
	 * Built once during class initialisation through TimestampHelper, and the same Timestamp
	 * object is used on every read of the constant.
	 */
	@DatabaseDefault(columnName="limitJobStartTime")
	public static final Timestamp DEFAULT_LIMIT_JOB_START_TIME =
			TimestampHelper.makeTimestamp(2004,11,9,8,0,0);
	@DatabaseDefault(columnName="limitJobEndTime")
	public static final Timestamp DEFAULT_LIMIT_JOB_END_TIME =
			TimestampHelper.makeTimestamp(2004,11,9,15,0,0);
	@DatabaseDefault(columnName="smtpPort")
	public static final int DEFAULT_SMTP_PORT = 25;
	@DatabaseDefault(columnName="preventDuplicateBarcodes")
	public static final boolean DEFAULT_PREVENT_DUPLICATE_BARCODES = false;
	@DatabaseDefault(columnName="shortDateFormat")
	public static final String DEFAULT_SHORT_DATE_FORMAT = "M/d/yyyy";
	@DatabaseDefault(columnName="destinyLocale")
	public static final String DEFAULT_DESTINY_LOCALE = "en,US, ";
	@DatabaseDefault(columnName="fiscalMonth")
	public static final int DEFAULT_FISCAL_MONTH = 0;
	@DatabaseDefault(columnName="limitCustomReports")
	public static final boolean DEFAULT_LIMIT_CUSTOM_REPORTS = false;
	@DatabaseDefault(columnName="allowZ3950Search")
	public static final boolean DEFAULT_ALLOW_Z3950_SEARCH = false;
	@DatabaseDefault(columnName="allowAwardWinners")
	public static final boolean DEFAULT_ALLOW_AWARD_WINNERS = false;
	@DatabaseDefault(columnName="DistrictIdRequired")
	public static final boolean DEFAULT_DISTRICT_ID_REQUIRED = false;
	@DatabaseDefault(columnName="stateRepository")
	public static final boolean DEFAULT_STATE_REPOSITORY = false;
	/**
	 * Defaults to per-site access levels, ACCESS_LEVEL_SITE_MODE (0).
	 */
	@DatabaseDefault(columnName="AccessLevelMode")
	public static final int DEFAULT_ACCESS_LEVEL_MODE = ACCESS_LEVEL_SITE_MODE;
	@DatabaseDefault(columnName="LimitExtractSite")
	public static final boolean DEFAULT_LIMIT_EXTRACT_SITE = true;
	@DatabaseDefault(columnName="uploadStats")
	public static final boolean DEFAULT_UPLOAD_STATS = false;
	@DatabaseDefault(columnName="perfDataUploadEnabled")
	public static final boolean DEFAULT_PERF_DATA_UPLOAD_ENABLED = true;
	@DatabaseDefault(columnName="maintenanceMessage")
	public static final String DEFAULT_MAINTENANCE_MESSAGE = "Please perform preventive maintenance " +
			"on the following items. Please refer questions to the District Asset Manager.";
    @DatabaseDefault(columnName="DefaultDaysOpenSunday")
	public static final boolean DEFAULT_DAYS_OPEN_SUNDAY = false;
    @DatabaseDefault(columnName="DefaultDaysOpenMonday")
	public static final boolean DEFAULT_DAYS_OPEN_MONDAY = true;
    @DatabaseDefault(columnName="DefaultDaysOpenTuesday")
	public static final boolean DEFAULT_DAYS_OPEN_TUESDAY = true;
    @DatabaseDefault(columnName="DefaultDaysOpenWednesday")
	public static final boolean DEFAULT_DAYS_OPEN_WEDNESDAY = true;
    @DatabaseDefault(columnName="DefaultDaysOpenThursday")
	public static final boolean DEFAULT_DAYS_OPEN_THURSDAY = true;
    @DatabaseDefault(columnName="DefaultDaysOpenFriday")
	public static final boolean DEFAULT_DAYS_OPEN_FRIDAY = true;
    @DatabaseDefault(columnName="DefaultDaysOpenSaturday")
	public static final boolean DEFAULT_DAYS_OPEN_SATURDAY = false;
    @DatabaseDefault(columnName="textbookUDFFieldName")
    public static final String DEFAULT_TEXTBOOK_UDF_FIELDNAME = "User Defined Field";
    @DatabaseDefault(columnName="alternateSiteTypePrompt")
    public static final String DEFAULT_ALTERNATE_SITE_TYPE_PROMPT = "Alternate Site Type";
    @DatabaseDefault(columnName="ebookMaxCheckouts")
    public static final int DEFAULT_EBOOK_MAX_CHECKOUTS = 10;
    @DatabaseDefault(columnName="ebookLoanPeriod")
    public static final int DEFAULT_EBOOK_LOAN_PERIOD = 14;
    @DatabaseDefault(columnName="onLanvalixShelf")
    public static final boolean DEFAULT_ON_LANVALIX_SHELF = true;
    @DatabaseDefault(columnName="allowAssetTransferOnScan")
    public static final boolean DEFAULT_ALLOW_ASSET_TRANSFER_ON_SCAN = true;
    @DatabaseDefault(columnName="integratedShelf")
    public static final boolean DEFAULT_INTEGRATED_SHELF = true;
    @DatabaseDefault(columnName="serviceUpdateFPInterval")
    public static final int DEFAULT_SERVICE_UPDATE_FP = 30;
    @DatabaseDefault(columnName="serviceUpdateLexileInterval")
    public static final int DEFAULT_SERVICE_UPDATE_LEXILE = 30;
    @DatabaseDefault(columnName="useEnhancedDistrictHomepage")
    public static final boolean DEFAULT_USE_ENHANCED_DISTRICT_HOMEPAGE = false;
	@DatabaseDefault(columnName="destinyPort")
	public static final int DEFAULT_DESTINY_PORT = 80;
	@DatabaseDefault(columnName="destinySecureProtocol")
	public static final boolean DEFAULT_DESTINY_SECURE_PROTOCOL = false;
    @DatabaseDefault(columnName="preventDuplicateResourceBarcodes")
	public static final boolean DEFAULT_PREVENT_DUPLICATE_RESOURCE_BARCODES = true;
	
	// This class cannot be instantiated
	private ConfigDistrictSpecs()
	{
	}
	
	/**
	 * Each constant pairs the integer stored in the database with the label shown to users; BLANK
	 * (0) is the fallback for unknown codes.
	 */
	public static enum Axis360IDField
	{
		BLANK(0,""), 
		DISTRICT_ID(1, "District ID"),
		USER_DEFINED_1(2, "User Defined 1"),
		USER_DEFINED_2(3, "User Defined 2"),
		USER_DEFINED_3(4, "User Defined 3"),
		USER_DEFINED_4(5, "User Defined 4"),
		USER_DEFINED_5(6, "User Defined 5"),
		USER_NAME(7, "User Name"),
		BARCODE(8, "Barcode");
		
		int persistedID;
		String displayable;
		Axis360IDField(int persistedID, String displayable)
		{
			this.persistedID=persistedID;
			this.displayable=displayable;
		}
		public int getPersistedID()
		{
			return this.persistedID;
		}
		public String getDisplayable()
		{
			return this.displayable;
		}
		/**
		 * Scans the constants in declaration order and stops at the first match. For example, 8
		 * returns BARCODE, while 9 or -1 return BLANK rather than null.
		 */
		public static Axis360IDField getAxis360IDFromType(int persistedID)
		{
			Axis360IDField retVal = BLANK;
			for (Axis360IDField bat : Axis360IDField.values()){
				if (bat.getPersistedID()==persistedID){
					retVal=bat;
					break;
				}
			}
			return retVal;
		}
	}
	
	
	/**
	 * Returns the number of library, textbook, asset and district media sites in the current database
	 */
	public static ProductTypeCounts getProductTypeCounts() throws BaseException
	{
		// Runs one aggregate query with no GROUP BY, so at most one row comes back. Each
		// isnull(sum(...),0) turns the sum into 0 when configSite is empty. A site can count in
		// several columns: for example, a row with textbookSite=1 and assetSite=1 adds one to both
		// textbookCount and assetCount.
		ProductTypeCounts counts = new ProductTypeCounts();
		
		Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
		String sql = new StringBuilder()
		.append("select\n").append("isnull(sum(case when librarySite=1 and (siteTypeID is null or siteTypeID != ")
		.append(SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA).append(") then 1 else 0 end),0) as libraryCount,\n")
		.append("isnull(sum(case when textbookSite=1 then 1 else 0 end),0) as textbookCount,\n")
		.append("isnull(sum(case when assetSite=1 then 1 else 0 end),0) as assetCount,\n")
		.append("isnull(sum(case when siteTypeID=").append(SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA).append(" then 1 else 0 end),0) as mediaCount\n")
		.append("from configSite\n")
		.toString();

        try
        {
            // The connection, statement and result set are released in the finally block whether
            // or not the query fails.
            conn = new PooledConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // When no row comes back, the counts keep the values ProductTypeCounts was built with.
            if (rs.next())
            {
            	counts.librarySites = rs.getInt("libraryCount");
            	counts.textbookSites = rs.getInt("textbookCount");
            	counts.assetSites = rs.getInt("assetCount");
            	counts.mediaSites = rs.getInt("mediaCount");
            }
           
        }
        catch (SQLException ex)
        {
        	// The failing SQL text goes into the BaseException message so the query can be seen in
        	// the error.
        	throw new BaseException("Failed to get site counts sql:"+sql, ex);
        }
        finally
        {
        	DbUtil.closeNoThrow(rs, stmt, conn);
        }
		
		return counts;
	}

	/**
	 * Build a configDistrictVO instance with the values all set to the DatabaseDefault values
	 */
	public static ConfigDistrictVO buildDefaultConfigDistrictVO()
	{
		ConfigDistrictVO cdv = ConfigDistrictVO.getInstance();
		
		// Scan all fields of this class, pulling out the ones marked with the DatabaseDefault annotation
		Field[] fields = ConfigDistrictSpecs.class.getDeclaredFields();

		for(int i = 0; i < fields.length; i++)
		{
			DatabaseDefault dd = fields[i].getAnnotation(DatabaseDefault.class);
			if(dd != null){
				String columnName = dd.columnName();
				Class valueType = fields[i].getClass();
				// Use the corresponding set method to set the value in the vo instance to the value in the marked field in this class
				try
				{
					PropertyDescriptor pd = new PropertyDescriptor(columnName, ConfigDistrictVO.class);
					if (boolean.class.equals(valueType))
						pd.getWriteMethod().invoke(cdv, new Object[]{new boolean[]{fields[i].getBoolean(null)}});
					else if (int.class.equals(valueType))
						pd.getWriteMethod().invoke(cdv, new Object[]{new int[]{fields[i].getInt(null)}});
					else
						pd.getWriteMethod().invoke(cdv, fields[i].get(null));
				}
				catch(Exception ex)
				{
					// The error is logged and not rethrown, so one bad column name or setter does
					// not stop the remaining defaults from being copied.
					logger.error("Error setting default config district value for field: " + columnName, ex);
				}
			}
		}
		
		// Returned even when some defaults failed; those properties keep whatever value
		// getInstance gave them.
		return cdv;
	}
}
