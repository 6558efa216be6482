/*
 * Holds the numeric codes and limits for copies (status, condition, asset item type, field
 * lengths) and the static helpers that turn those codes into display text, SQL CASE expressions
 * and import values. Status and condition codes have three linked forms: message keys translated
 * through MessageHelper, English literals matched by the import parsers, and SQL CASE expressions
 * built from the same constants; a new code has to be added to each of them to stay consistent.
 * getDefaultCopyValue reads the bib and site records to build a new CopyVO, and createInstance,
 * lookupCopy and processPendingAuditForCopy wrap Copy finders, Copy creation and a stored
 * procedure. The class holds no mutable state apart from the public static lookup collections
 * filled once at class load.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopyBase;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import org.apache.log4j.Logger;

/**
 * Provides information about copies, such as status and condition. Also provides a few utility methods.
 */
public class CopySpecs {

	/**
	 * Message keys, not display text: every KEY_STATUS_* value is passed to
	 * MessageHelper.formatMessage, which gives the translated status name used by
	 * getCopyStatusAsString and getCopyStatusSQL.
	 */
	public static final String KEY_STATUS_UNKNOWN = "CopySpecs_Unknown";
	public static final String KEY_STATUS_READY_FOR_DISPOSAL ="CopySpecs_ReadyForDisposal";
	public static final String KEY_STATUS_APPROVED_FOR_DISPOSAL="CopySpecs_ApprovedForDisposal";
	public static final String KEY_STATUS_AVAILABLE_FOR_PARTS="CopySpecs_AvailableForParts";
	public static final String KEY_STATUS_STOLEN="CopySpecs_Stolen";
	public static final String KEY_STATUS_RETURNED_TO_VENDOR="CopySpecs_ReturnedToVendor";
	public static final String KEY_STATUS_RETIRED="CopySpecs_Retired";
	public static final String KEY_STATUS_NO_LONGER_IN_USE="CopySpecs_NoLongerInUse";
	public static final String KEY_STATUS_IN_USE="CopySpecs_InUse";
	public static final String KEY_STATUS_IN_TRANSIT="CopySpecs_InTransit";
	public static final String KEY_STATUS_OUT_FOR_REPAIRS="CopySpecs_OutForRepairs";
	public static final String KEY_STATUS_ON_ORDER="CopySpecs_OnOrder";
	public static final String KEY_STATUS_ON_HOLD="CopySpecs_OnHold";
	public static final String KEY_STATUS_OFFSITE="CopySpecs_Offsite";
	public static final String KEY_STATUS_LOST = "CopySpecs_Lost";
	public static final String KEY_STATUS_LOANED_OUT="CopySpecs_LoanedOut";
	public static final String KEY_STATUS_CHECKED_OUT = "CopySpecs_CheckedOut";
	public static final String KEY_STATUS_AVAILABLE= "CopySpecs_Available";
	/**
	 * Message key for the shelf-copy status code 250; its key text differs from the constant's
	 * name, so search on the value when tracing translations.
	 */
	public static final String KEY_STATUS_LANVALIX_SHELF_COPY= "CopySpecs_LanvalixEbook";

	public static final String COPY_MAX_DEWEY_DECIMALS_PER_SCHEMA = ".99999999999999999";

	/**
	 * Search scope selectors: 0 limits to library books, 1 to textbooks, 2 takes every collection.
	 */
	public static final int COPY_FIND_LIBRARY_BOOK_ONLY = 0;
	public static final int COPY_FIND_TEXTBOOK_ONLY = 1;
	public static final int COPY_FIND_ALL = 2;

	/** Collection types of a copy: 0 library, 1 textbook, 4 asset (resource). */
	public static final int COPY_COLLECTION_TYPE_TEXTBOOK = 1;
	public static final int COPY_COLLECTION_TYPE_ASSET = 4;

	/**
	 * Maximum barcode length; validateLineForGoodBarcode rejects trimmed lines longer than this,
	 * and the sortable barcode limit below reuses the same 50.
	 */
	public static final int COPY_MAX_COPY_BARCODE_LENGTH =50;
	public static final int COPY_MAX_COPY_SORTABLEBARCODE_LENGTH = CopySpecs.COPY_MAX_COPY_BARCODE_LENGTH;
	/**
	 * Call number limit; getDefaultCopyValue cuts a longer default call number from MARC data down
	 * to these 30 characters.
	 */
	public static final int COPY_MAX_COPY_CALLNUMBER_LENGTH = 30;
	public static final int COPY_MAX_COPY_CALLNUMBER_PREFIX_LENGTH = 30;
	public static final int COPY_MAX_COPY_SORTABLE_CALLNUMBER_LENGTH = 60;
	public static final int COPY_MAX_COPY_DESCRIPTION_LENGTH = 20;
	public static final int COPY_MAX_COPY_ENUMERATION_LENGTH = 20;
	public static final int COPY_MAX_COPY_CIRCNOTE_LENGTH = 1000;
	public static final int COPY_MAX_COPY_COPYNOTE_LENGTH = 1000;
	public static final int COPY_MAX_COPY_COPYNUMBER_LENGTH = 6;
	public static final int COPY_MAX_COPY_FUNDINGSOURCE_LENGTH = 30;
	public static final int COPY_MAX_COPY_VENDOR_LENGTH = 30;
	public static final int COPY_MAX_COPY_OVERFLOW852_LENGTH = 1000;
	public static final int COPY_MAX_COPY_SUBLOCATION_LENGTH = 30;
	public static final int COPY_MAX_ASSET_SERIAL_NUMBER = 80;
	public static final int COPY_MAX_ASSET_PURCHASE_ORDER = 20;
	public static final int COPY_MAX_ASSET_TAG_NUMBER = 14;
	public static final int COPY_MAX_ASSET_DISTRICT_ID_LENGTH = 80;
	/**
	 * Chained limits: the asset purchase order length and, through it, the textbook purchase order
	 * number length both resolve to the district ID length of 80.
	 */
	public static final int COPY_MAX_ASSET_PURCHASE_ORDER_LENGTH = COPY_MAX_ASSET_DISTRICT_ID_LENGTH;
	public static final int COPY_MAX_TEXTBOOK_PURCHASE_ORDER_NUMBER_LENGTH = COPY_MAX_ASSET_PURCHASE_ORDER_LENGTH;

	/**
	 * Used only to log a missed copy lookup and a failed audit procedure call.
	 */
	private static Logger logger = Logger.getLogger(CopySpecs.class);

	// OPACStatus groups.  
	public static final int OPAC_STATUS_GROUP_IN = 0;
	/**
	 * OPAC display groups that classify a status as in, out or unknown.
	 */
	public static final int OPAC_STATUS_GROUP_OUT = 1;
	public static final int OPAC_STATUS_GROUP_UNKNOWN = 2;

	//CopyLibrary Integer fields
	
	public static final int COPY_CONDITION_NEW = 0;
	/**
	 * Textbook copy conditions run 0 (New) to 4 (Unusable), so each value is also its own index
	 * into COPY_CONDITION_ORDERED_BY_QUALITY and COPY_CONDITION_PRICE_MULTIPLIER.
	 */
	public static final int COPY_CONDITION_GOOD = 1;
	public static final int COPY_CONDITION_FAIR = 2;
	public static final int COPY_CONDITION_POOR = 3;
	public static final int COPY_CONDITION_UNUSABLE = 4;
	
	/**
	 * Best to worst; because the values are 0 to 4 in order, index and condition code coincide
	 * here.
	 */
	public static final int[] COPY_CONDITION_ORDERED_BY_QUALITY = {
		COPY_CONDITION_NEW, COPY_CONDITION_GOOD, COPY_CONDITION_FAIR, COPY_CONDITION_POOR,
		COPY_CONDITION_UNUSABLE
	};

	/**
	 * Multiplier used to calculate price based on condition.  Must be in same order
	 * as COPY_CONDITION_ORDERED_BY_QUALITY.
	 */
	public static final float[] COPY_CONDITION_PRICE_MULTIPLIER = {
		1.0F,  // New
		0.75F, // Good
		0.50F, // Fair
		0.25F, // Poor
		0.00F  // Unusable
	};

	// Maps asset item conditions to the condition codes used for fines.
	public static Map<Integer, Integer> TEXTBOOK_RESOURCE_CONDITIONS_MAPPING_FOR_FINES = new HashMap<>();

	static {
		// Keys are ASSET_ITEM_CONDITION_* codes and values are the matching COPY_CONDITION_*
		// codes, for example asset Good (4) maps to 1 and asset Unusable (2) maps to 4. Usable (0)
		// and Damaged (1) have no entry, so a get on them returns null. The ASSET_ITEM_CONDITION_*
		// constants are declared further down, but they are compile-time constants, so they
		// already have their values when this block runs.
		TEXTBOOK_RESOURCE_CONDITIONS_MAPPING_FOR_FINES.put(new Integer(com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_NEW), new Integer(0));
		TEXTBOOK_RESOURCE_CONDITIONS_MAPPING_FOR_FINES.put(new Integer(com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_GOOD), new Integer(1));
		TEXTBOOK_RESOURCE_CONDITIONS_MAPPING_FOR_FINES.put(new Integer(com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_FAIR), new Integer(2));
		TEXTBOOK_RESOURCE_CONDITIONS_MAPPING_FOR_FINES.put(new Integer(com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_POOR), new Integer(3));
		TEXTBOOK_RESOURCE_CONDITIONS_MAPPING_FOR_FINES.put(new Integer(com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_UNUSABLE), new Integer(4));
	};
	
	/**
	 * Display text and stored value that go together for a license count with no upper limit; -1
	 * marks the unlimited case.
	 */
	public static final String ASSET_LICENSE_COUNT_UNLIMITED_DESC = "Unlimited";
	public static final long ASSET_LICENSE_COUNT_UNLIMITED = -1;
	
	//Condition translation Strings
	public static final String COPY_CONDITION_DESC_NEW = "New";
	public static final String COPY_CONDITION_DESC_GOOD = "Good";
	public static final String COPY_CONDITION_DESC_FAIR = "Fair";
	public static final String COPY_CONDITION_DESC_POOR = "Poor";
	public static final String COPY_CONDITION_DESC_UNUSABLE = "Unusable";
	
	//AutoBarCodeDefinitions
	public static final int AUTOBARCODE_NEXT_HIGHEST_BARCODE = 0;
	/**
	 * Two barcode-numbering choices: 0 takes the next barcode above the highest one, 1 takes the
	 * next barcode that is free.
	 */
	public static final int AUTOBARCODE_NEXT_AVAILABLE_BARCODE = 1;
	
	//Asset Menu Enums
	
	/************************  Asset Sites  ************************/
	public static final int ASSET_ITEM_CONDITION_USABLE=0;
	/**
	 * Asset condition codes 0 to 6; the asset-only conditions (Usable, Damaged, Unusable) come
	 * first, then New to Poor at 3 to 6, and each value is also its index into
	 * ASSET_CONDITION_PRICE_MULTIPLIER, for example Fair (5) gives 0.50.
	 */
	public static final int ASSET_ITEM_CONDITION_DAMAGED=1;
	public static final int ASSET_ITEM_CONDITION_UNUSABLE=2;
	public static final int ASSET_ITEM_CONDITION_NEW=3;
	public static final int ASSET_ITEM_CONDITION_GOOD=4;
	public static final int ASSET_ITEM_CONDITION_FAIR=5;
	public static final int ASSET_ITEM_CONDITION_POOR=6;
	
	/**
	 * Multiplier used to calculate price based on asset condition, indexed
	 * by the ASSET_ITEM_CONDITION_* value.
	 */
	public static final float[] ASSET_CONDITION_PRICE_MULTIPLIER = {
		1.0F,  // Usable
		0.0F,  // Damaged
		0.0F,  // Unusable
		1.0F,  // New
		0.75F, // Good
		0.50F, // Fair
		0.25F  // Poor
	};

	/**
	 * English labels returned by getAssetConditionAsString and written into the SQL from
	 * getAssetConditionSQL; getAssetConditionFromString also matches these labels
	 * case-insensitively, except New to Poor, which it matches against the COPY_CONDITION_DESC_*
	 * strings that carry the same text.
	 */
	public static final String ASSET_ITEM_CONDITION_DESC_USABLE="Usable";
	public static final String ASSET_ITEM_CONDITION_DESC_DAMAGED="Damaged";
	public static final String ASSET_ITEM_CONDITION_DESC_UNUSABLE="Unusable";
	public static final String ASSET_ITEM_CONDITION_DESC_NEW="New";
	public static final String ASSET_ITEM_CONDITION_DESC_GOOD="Good";
	public static final String ASSET_ITEM_CONDITION_DESC_FAIR="Fair";
	public static final String ASSET_ITEM_CONDITION_DESC_POOR="Poor";
	
	
	
	/*********************** End Asset Sites  ***********************/
	public static final int ASSET_ITEM_TYPE_DEFAULT = 0;	
	/**
	 * Kinds of asset item; 0 is the default kind when no other applies.
	 */
	public static final int ASSET_ITEM_TYPE_SOFTWARE_MEDIA = 1;
	public static final int ASSET_ITEM_TYPE_SOFTWARE_LICENSE = 2;
	public static final int ASSET_ITEM_TYPE_KIT = 3;
	public static final int ASSET_ITEM_TYPE_SUPPLEMENT = 4;
	
	//Copy specific constants
	public static final long STATUS_UNKNOWN = -1;
	/**
	 * Status codes: 0 is available, the 100s and 200s hold the other copy and asset states, 250 is
	 * the shelf copy and 300 is off-site; -1 is the unknown value that
	 * getAssetStatusFromStringForImport returns for the text Unknown.
	 */
	public static final long STATUS_AVAILABLE = 0;

	public static final long STATUS_CHECKED_OUT=	100;
	public static final long STATUS_ON_HOLD =		101;
	public static final long STATUS_LOANED_OUT=	102;
	public static final long STATUS_ON_ORDER =		103;
	public static final long STATUS_OUT_FOR_REPAIRS = 104;
	public static final long STATUS_IN_TRANSIT =	105;
	
	public static final long STATUS_ASSET_IN_USE= 106;
	public static final long STATUS_ASSET_RETURNED_TO_VENDOR= 107;
	public static final long STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER = 108;
	/**
	 * Code 109 has no case in getCopyStatusAsString or getCopyStatusSQL, so a stored 109 shows the
	 * unknown status text.
	 */
	@Deprecated
	   public static final long STATUS_NEEDS_BARCODE_IS_NO_LONGER_USED_BUT_MAY_BE_IN_THE_AUDIT_TABLE = 109;  // this needs to go away, but it does get stored to audit
	
	public static final long STATUS_LOST=			200;
	public static final long STATUS_ASSET_STOLEN = 		201;
	public static final long STATUS_ASSET_NO_LONGER_IN_USE = 202;
	public static final long STATUS_ASSET_AVAILABLE_FOR_PARTS = 203;
	public static final long STATUS_ASSET_APPROVED_FOR_DISPOSAL = 204;
	public static final long STATUS_ASSET_RETIRED = 205;
	public static final long STATUS_ASSET_READY_FOR_DISPOSAL = 206;
	/**
	 * getDefaultCopyValue gives this status to copies of shelf bibs and resold shelf bibs, in
	 * place of STATUS_AVAILABLE.
	 */
	public static final long STATUS_LANVALIX_SHELF_COPY=250;
	
	public static final long STATUS_OFF_SITE = 		300;
	
	// Status display values, english only
	public static final String TEST_ONLY_ENGLISH_STATUS_UNKNOWN_DISPLAYABLE = "Unknown";
	/**
	 * Despite the TEST_ONLY prefix, getAssetStatusFromStringForImport and
	 * getAssetStatusFromStringForLicenseImport match import text against these English literals
	 * case-insensitively, so changing one changes which import values are recognised.
	 */
	public static final String TEST_ONLY_ENGLISH_STATUS_AVAILABLE_DISPLAYABLE = "Available";
	public static final String TEST_ONLY_ENGLISH_STATUS_AVAILABLE_DISPLAYABLE_LICENSE_ON_FILE = "Available (License on File)";
	public static final String TEST_ONLY_ENGLISH_STATUS_CHECKED_OUT_DISPLAYABLE = "Checked Out";
	public static final String TEST_ONLY_ENGLISH_STATUS_ON_HOLD_DISPLAYABLE = "On Hold";
	public static final String TEST_ONLY_ENGLISH_STATUS_LOST_DISPLAYABLE = "Lost";
	public static final String TEST_ONLY_ENGLISH_STATUS_OFF_SITE_DISPLAYABLE = "Off-site";
	public static final String TEST_ONLY_ENGLISH_STATUS_LOANED_OUT_DISPLAYABLE = "Loaned Out";
	public static final String TEST_ONLY_ENGLISH_STATUS_ON_ORDER_DISPLAYABLE = "On Order";
	public static final String TEST_ONLY_ENGLISH_STATUS_OUT_FOR_REPAIRS_DISPLAYABLE = "Out for Repairs";
	public static final String TEST_ONLY_ENGLISH_STATUS_IN_TRANSIT_DISPLAYABLE = "In Transit";
	public static final String TEST_ONLY_ENGLISH_STATUS_ASSET_IN_USE_DISPLAYABLE = "In Use";
	public static final String TEST_ONLY_ENGLISH_STATUS_ASSET_RETURNED_TO_VENDOR_DISPLAYABLE = "Returned to Vendor";
	public static final String TEST_ONLY_ENGLISH_STATUS_ASSET_NO_LONGER_IN_USE_DISPLAYABLE = "No Longer in Use";
	public static final String TEST_ONLY_ENGLISH_STATUS_ASSET_AVAILABLE_FOR_PARTS_DISPLAYABLE = "Available for Parts";
	public static final String TEST_ONLY_ENGLISH_STATUS_ASSET_APPROVED_FOR_DISPOSAL_DISPLAYABLE = "Approved for Disposal";
	public static final String TEST_ONLY_ENGLISH_STATUS_ASSET_READY_FOR_DISPOSAL_DISPLAYABLE = "Ready for Disposal";
	public static final String TEST_ONLY_ENGLISH_STATUS_ASSET_RETIRED_DISPLAYABLE = "Retired";
	public static final String TEST_ONLY_ENGLISH_STATUS_ASSET_STOLEN_DISPLAYABLE = "Stolen";
	public static final String TEST_ONLY_ENGLISH_STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER_DISPLAYABLE = "Out";
	public static final String TEST_ONLY_ENGLISH_STATUS_NEEDS_BARCODE_DISPLAYABLE = "Needs Barcode";
	public static final String TEST_ONLY_ENGLISH_STATUS_LANVALIX_SHELF_COPY  =  "Shelf Copy";
	
	
	
	//Boundry date for new state textbook statuses
	public static final Timestamp STATE_BOUNDRY_DATE = TimestampHelper.makeTimestamp(2009, 5, 1, 0, 0, 0);
	
	/**
	 * Grouping choices for item lists: 0 none, then date acquired, department, location and
	 * status.
	 */
	public static final int ITEM_GROUP_BY_NONE = 0;
	public static final int ITEM_GROUP_BY_DATE_ACQUIRED = 1;
	public static final int ITEM_GROUP_BY_DEPARTMENT = 2;
	public static final int ITEM_GROUP_BY_LOCATION = 3;
	public static final int ITEM_GROUP_BY_STATUS = 4;
	
	/**
	 * Asset inventory  statuses... 
	 */
	public static final long[] ASSET_INVENTORY_STATUS_QUERY =
	{STATUS_CHECKED_OUT, STATUS_ASSET_RETIRED, STATUS_ASSET_RETURNED_TO_VENDOR, STATUS_ASSET_STOLEN
		, STATUS_LOST , STATUS_ON_ORDER, STATUS_OUT_FOR_REPAIRS, STATUS_IN_TRANSIT};
		
	/**
	 * Same set as ASSET_INVENTORY_STATUS_QUERY with STATUS_CHECKED_OUT (100) left out, seven codes
	 * in all.
	 */
	public static final long[] ASSET_INVENTORY_STATUS_QUERY_EXCLUDE_CHECKOUT =
	{STATUS_ASSET_RETIRED, STATUS_ASSET_RETURNED_TO_VENDOR, 
		STATUS_ASSET_STOLEN, STATUS_LOST, STATUS_ON_ORDER, STATUS_OUT_FOR_REPAIRS
		, STATUS_IN_TRANSIT};

	/**
	 * Non-asset inventory statuses...
	 */
	public static final long[] NON_ASSET_INVENTORY_STATUS_QUERY =
		{STATUS_CHECKED_OUT, STATUS_LOANED_OUT, STATUS_ON_ORDER, STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER
			,STATUS_OUT_FOR_REPAIRS, STATUS_LOST, STATUS_IN_TRANSIT};
	
	/**
	 * Variants of NON_ASSET_INVENTORY_STATUS_QUERY: this one drops STATUS_LOST, the next drops
	 * STATUS_CHECKED_OUT, and the last drops both, leaving five codes.
	 */
	public static final long[] NON_ASSET_INVENTORY_STATUS_QUERY_EXCLUDE_LOST =
	{STATUS_CHECKED_OUT, STATUS_LOANED_OUT, STATUS_ON_ORDER, STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER
		,STATUS_OUT_FOR_REPAIRS, STATUS_IN_TRANSIT};
		
	public static final long[] NON_ASSET_INVENTORY_STATUS_QUERY_EXCLUDE_CHECKOUT =
	{STATUS_LOANED_OUT, STATUS_ON_ORDER, STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER
		,STATUS_OUT_FOR_REPAIRS, STATUS_LOST, STATUS_IN_TRANSIT};

	public static final long[] NON_ASSET_INVENTORY_STATUS_QUERY_EXCLUDE_CHECKOUT_AND_LOST =
	{STATUS_LOANED_OUT, STATUS_ON_ORDER, STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER
		,STATUS_OUT_FOR_REPAIRS, STATUS_IN_TRANSIT};
		
	/**
	 * Name of a testing property; nothing in this class reads it.
	 */
	public static final String TESTING_PROPERTY_WAIT_TO_CREATE_COPY = "testingWaitToCreateCopy";
	
	/**
	 * Raw lists of LongStringLookup pairs (status code, message key) filled once in the static
	 * block below; they are public and mutable, so a caller that adds or removes entries changes
	 * them for every other user.
	 */
	public static final List LIBRARY_STATUS_LIST = new ArrayList();
	public static final List MEDIA_STATUS_LIST = new ArrayList();
	public static final List TEXTBOOK_STATUS_LIST = new ArrayList();
	
	static{
		// Library list: nine entries, the only one that holds the shelf-copy status.
		LIBRARY_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_AVAILABLE),
				KEY_STATUS_AVAILABLE));
		LIBRARY_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_CHECKED_OUT),
				KEY_STATUS_CHECKED_OUT));
		LIBRARY_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_IN_TRANSIT),
				KEY_STATUS_IN_TRANSIT));
		LIBRARY_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_LOANED_OUT),
				KEY_STATUS_LOANED_OUT));
		LIBRARY_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_LOST),
				KEY_STATUS_LOST));
		LIBRARY_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_ON_HOLD),
				KEY_STATUS_ON_HOLD));
		LIBRARY_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_ON_ORDER),
				KEY_STATUS_ON_ORDER));
		LIBRARY_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_OUT_FOR_REPAIRS),
				KEY_STATUS_OUT_FOR_REPAIRS));
		LIBRARY_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_LANVALIX_SHELF_COPY),KEY_STATUS_LANVALIX_SHELF_COPY));
		
		
		// Media list: seven entries, with no in-transit and no shelf-copy entry.
		MEDIA_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_AVAILABLE),
				KEY_STATUS_AVAILABLE));
		MEDIA_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_CHECKED_OUT),
				KEY_STATUS_CHECKED_OUT));
		MEDIA_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_LOANED_OUT),
				KEY_STATUS_LOANED_OUT));
		MEDIA_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_LOST),
				KEY_STATUS_LOST));
		MEDIA_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_ON_HOLD),
				KEY_STATUS_ON_HOLD));
		MEDIA_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_ON_ORDER),
				KEY_STATUS_ON_ORDER));
		MEDIA_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_OUT_FOR_REPAIRS),
				KEY_STATUS_OUT_FOR_REPAIRS));
		
		// Textbook list: seven entries, with in transit but without on hold or shelf copy.
		TEXTBOOK_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_AVAILABLE),
				KEY_STATUS_AVAILABLE));
		TEXTBOOK_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_CHECKED_OUT),
				KEY_STATUS_CHECKED_OUT));
		TEXTBOOK_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_IN_TRANSIT),
				KEY_STATUS_IN_TRANSIT));
		TEXTBOOK_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_LOANED_OUT),
				KEY_STATUS_LOANED_OUT));
		TEXTBOOK_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_LOST),
				KEY_STATUS_LOST));
		TEXTBOOK_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_ON_ORDER),
				KEY_STATUS_ON_ORDER));
		TEXTBOOK_STATUS_LIST.add(new LongStringLookup(new Long(STATUS_OUT_FOR_REPAIRS),
				KEY_STATUS_OUT_FOR_REPAIRS));
		
	}

	/**
	 * Filter modes: 0 applies no filter, 1 keeps only matching items, 2 filters and replaces.
	 */
	public static final int FILTER_NONE = 0;
	public static final int FILTER_ONLY = 1;
	public static final int FILTER_AND_REPLACE = 2;

	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private CopySpecs(){
		super();
	}
	/**
	 * Maps a COPY_CONDITION_* code (0 to 4) to its fixed English label, not a translated message;
	 * any other value, such as an asset code 5, gives an empty string rather than an error.
	 */
	public static String getTextbookConditionAsString(int condition) {
		
		String conditionDisplayable = "";
		switch (condition) {
		case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.COPY_CONDITION_NEW): {
			conditionDisplayable = COPY_CONDITION_DESC_NEW;
			break;
		} case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.COPY_CONDITION_GOOD): {
			conditionDisplayable = COPY_CONDITION_DESC_GOOD;
			break;
		} case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.COPY_CONDITION_FAIR): {
			conditionDisplayable = COPY_CONDITION_DESC_FAIR;
			break;
		} case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.COPY_CONDITION_POOR): {
			conditionDisplayable = COPY_CONDITION_DESC_POOR;
			break;
		} case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.COPY_CONDITION_UNUSABLE): {
			conditionDisplayable = COPY_CONDITION_DESC_UNUSABLE;
			break;
		}
		default: break;
		}
		return conditionDisplayable;
		
	}
	
	/**
	 * Maps an ASSET_ITEM_CONDITION_* code to its English label; unlike the textbook version, an
	 * unknown value gives text with the number in it, for example 9 gives "Unknown Asset
	 * Condition: 9".
	 */
	public static String getAssetConditionAsString(int condition) {
		String conditionDisplayable = "";
		switch (condition) {
		case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_USABLE): {
			conditionDisplayable = ASSET_ITEM_CONDITION_DESC_USABLE;
			break;
		} case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_DAMAGED): {
			conditionDisplayable = ASSET_ITEM_CONDITION_DESC_DAMAGED;
			break;
		} case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_UNUSABLE): {
			conditionDisplayable = ASSET_ITEM_CONDITION_DESC_UNUSABLE;
			break;
		// CAUTION Caution CAUTION !!! If you add new assetConditions here..please add to getAssetConditionSQL
		} case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_NEW): {
			conditionDisplayable = ASSET_ITEM_CONDITION_DESC_NEW;
			break;	
		} case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_GOOD): {
			conditionDisplayable = ASSET_ITEM_CONDITION_DESC_GOOD;
			break;	
		} case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_FAIR): {
			conditionDisplayable = ASSET_ITEM_CONDITION_DESC_FAIR;
			break;	
		} case (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_POOR): {
			conditionDisplayable = ASSET_ITEM_CONDITION_DESC_POOR;
			break;
		// End of CAUTION Caution CAUTION !!! If you add new assetConditions here..please add to getAssetConditionSQL			
		} default: {
			conditionDisplayable = "Unknown Asset Condition: " + condition;
			break;
		}
		}
		return conditionDisplayable;
	}
/**
 * 	SQL statement to convert Asset Condition Code numbers to strings
 * 
 should match output from static String getAssetConditionAsString	 
 ** CAUTION Caution CAUTION !!! If you add new assetConditions here..please add to getAssetConditionAsString
 * @param tableAliasDotColumn
 * @param asColumnName
 */
	public static String getAssetConditionSQL(String tableAliasDotColumn, String asColumnName) {
		// Builds a SQL CASE on the given column that yields the same English labels as
		// getAssetConditionAsString, for example a stored 5 gives 'Fair'; codes outside 0 to 6
		// give a fixed unknown text. The column argument is pasted into the SQL as is, so it must
		// be a column reference, and when asColumnName is null no AS alias is added.
		StringBuffer sql = new StringBuffer();
		sql.append("(CASE ").append(tableAliasDotColumn).append("\r\n").append("     WHEN ").append(ASSET_ITEM_CONDITION_USABLE).append(" THEN '").append(ASSET_ITEM_CONDITION_DESC_USABLE)
		.append("'\r\n").append("     WHEN ").append(ASSET_ITEM_CONDITION_DAMAGED).append(" THEN '").append(ASSET_ITEM_CONDITION_DESC_DAMAGED).append("'\r\n")
		.append("     WHEN ").append(ASSET_ITEM_CONDITION_UNUSABLE).append(" THEN '").append(ASSET_ITEM_CONDITION_DESC_UNUSABLE).append("'\r\n")
		.append("     WHEN ").append(ASSET_ITEM_CONDITION_NEW).append(" THEN '").append(ASSET_ITEM_CONDITION_DESC_NEW).append("'\r\n")
		.append("     WHEN ").append(ASSET_ITEM_CONDITION_GOOD).append(" THEN '").append(ASSET_ITEM_CONDITION_DESC_GOOD).append("'\r\n")
		.append("     WHEN ").append(ASSET_ITEM_CONDITION_FAIR).append(" THEN '").append(ASSET_ITEM_CONDITION_DESC_FAIR).append("'\r\n")
		.append("     WHEN ").append(ASSET_ITEM_CONDITION_POOR).append(" THEN '").append(ASSET_ITEM_CONDITION_DESC_POOR).append("'\r\n")
		.append("     ELSE 'UNKNOWN ASSET CONDITION CODE'\r\n")
		.append("\n  END)");
		if(asColumnName != null) {
			sql.append(" AS " + asColumnName);
		}
		return sql.toString();
	}
	
	/**
	 * Builds a SQL CASE on a status column whose branches are the translated status names, each
	 * passed through QueryBuffer.makeSafeSQLString before it sits inside single quotes, so the SQL
	 * text follows the language MessageHelper uses when this method runs.
	 */
	public static String getCopyStatusSQL(String tableAliasDotColumn, String asColumnName) {
		StringBuffer sql = new StringBuffer();
		sql.append("\n  CASE " + tableAliasDotColumn);
		sql.append("\n    WHEN " + STATUS_AVAILABLE + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_AVAILABLE)) + "'");
		sql.append("\n    WHEN " + STATUS_CHECKED_OUT + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_CHECKED_OUT)) + "'");
		
		sql.append("\n    WHEN " + STATUS_LOANED_OUT + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_LOANED_OUT)) + "'");
		sql.append("\n    WHEN " + STATUS_LOST + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_LOST)) + "'");
		sql.append("\n    WHEN " + STATUS_OFF_SITE + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_OFFSITE)) + "'");
		sql.append("\n    WHEN " + STATUS_ON_HOLD + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_ON_HOLD)) + "'");
		sql.append("\n    WHEN " + STATUS_ON_ORDER + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_ON_ORDER)) + "'");
		sql.append("\n    WHEN " + STATUS_OUT_FOR_REPAIRS + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_OUT_FOR_REPAIRS)) + "'");
		sql.append("\n    WHEN " + STATUS_IN_TRANSIT + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_IN_TRANSIT)) + "'");
		// Codes with no WHEN here, such as 108 and 109, fall through to the ELSE branch and show
		// the translated unknown text.
		sql.append("\n    WHEN " + STATUS_LANVALIX_SHELF_COPY + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_LANVALIX_SHELF_COPY)) + "'");
		sql.append("\n    WHEN " + STATUS_ASSET_IN_USE + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_IN_USE)) + "'");
		
		sql.append("\n    WHEN " + STATUS_ASSET_NO_LONGER_IN_USE + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_NO_LONGER_IN_USE)) + "'");
		sql.append("\n    WHEN " + STATUS_ASSET_RETIRED + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_RETIRED)) + "'");
		sql.append("\n    WHEN " + STATUS_ASSET_RETURNED_TO_VENDOR + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_RETURNED_TO_VENDOR)) + "'");
		sql.append("\n    WHEN " + STATUS_ASSET_STOLEN + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_STOLEN)) + "'");
		sql.append("\n    WHEN " + STATUS_ASSET_AVAILABLE_FOR_PARTS + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_AVAILABLE_FOR_PARTS)) + "'");
		sql.append("\n    WHEN " + STATUS_ASSET_APPROVED_FOR_DISPOSAL + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_APPROVED_FOR_DISPOSAL)) + "'");
		sql.append("\n    WHEN " + STATUS_ASSET_READY_FOR_DISPOSAL + " THEN '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_READY_FOR_DISPOSAL)) + "'");
		sql.append("\n    ELSE '" + QueryBuffer.makeSafeSQLString(MessageHelper.formatMessage(KEY_STATUS_UNKNOWN)) + "'");
		sql.append("\n  END");
		// A null alias leaves a bare expression, usable inside WHERE or ORDER BY; a name appends "
		// AS name" for a select list.
		if(asColumnName != null) {
			sql.append(" AS " + asColumnName);
		}
		return sql.toString();
	}

	/**
	 * Returns copy status as a translated String.
	 * @param status  status from Copy table
	 * @return String for the word status.
	 */
	public static String getCopyStatusAsString(long status) {
		// Boxes the primitive and defers to the Long overload, so both give the same text for the
		// same code.
		Long statLong = new Long(status);
		return getCopyStatusAsString(statLong);
	}
/**
 * Translates the status; unknown values give the unknown status text.
 * @param status
 */
	public static String getCopyStatusAsString(Long status) {
		// The Long must be non-null, since intValue is called on it at once. Each known code gives
		// its translated message; anything else, including -1 and 109, gives the unknown status
		// message. Code 108 uses the literal key "CopySpecs_Out", which has no KEY_STATUS_*
		// constant.
		String copyStatus = null;
		switch (status.intValue()) {

		case ((int)STATUS_AVAILABLE): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_AVAILABLE);
			break;
		} case ((int)STATUS_CHECKED_OUT): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_CHECKED_OUT);
			break;
		} case ((int)STATUS_ON_HOLD): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_ON_HOLD);
			break;
		} case ((int)STATUS_LOANED_OUT): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_LOANED_OUT);
			break;
		} case ((int)STATUS_ON_ORDER): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_ON_ORDER);
			break;
		} case ((int)STATUS_OUT_FOR_REPAIRS): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_OUT_FOR_REPAIRS);
			break;
		} case ((int)STATUS_IN_TRANSIT): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_IN_TRANSIT);
			break;
		} case ((int)STATUS_ASSET_IN_USE): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_IN_USE);
			break;	
		} case ((int)STATUS_ASSET_RETURNED_TO_VENDOR): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_RETURNED_TO_VENDOR);
			break;	
		} case ((int)STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER): {
			copyStatus = MessageHelper.formatMessage("CopySpecs_Out");
			break;	
		} case ((int)STATUS_LOST): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_LOST);
			break;
		} case ((int)STATUS_ASSET_STOLEN): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_STOLEN);
			break;	
		} case ((int)STATUS_ASSET_NO_LONGER_IN_USE): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_NO_LONGER_IN_USE);
			break;	
		} case ((int)STATUS_ASSET_AVAILABLE_FOR_PARTS): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_AVAILABLE_FOR_PARTS);
			break;	
		} case ((int)STATUS_ASSET_APPROVED_FOR_DISPOSAL): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_APPROVED_FOR_DISPOSAL);
			break;	
		} case ((int) STATUS_ASSET_RETIRED): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_RETIRED);
			break;	
		} case ((int)STATUS_ASSET_READY_FOR_DISPOSAL): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_READY_FOR_DISPOSAL);
			break;
		} case ((int)STATUS_LANVALIX_SHELF_COPY): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_LANVALIX_SHELF_COPY);
			break;
		} case ((int)STATUS_OFF_SITE): {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_OFFSITE);
			break;
		} default: {
			copyStatus = MessageHelper.formatMessage(KEY_STATUS_UNKNOWN);
			break;
		}
		} 
		return copyStatus;
	}

	/**
	 * Creates a copy VO with a New purchaseDate, Available
	 * status, and appropriate default call number if any.  If the bib is
	 * a shelf bibid, then status is set to LANVALIX_SHELF_COPY 
	 * If site is not null, then the site preferences are used to set the site's 
	 * default circ type if provided.
	 * MARC data is not read for SON bibs.
	 * 
	 * @param siteID the site to use, null is allowed, but some default values might not be set.
	 * @param bibID bibID for the copy
	 * @param createSubClassValues if true, adds a CopyLibraryVO, CopyAssetVO, or CopyTextbookVO
	 * to the returned CopyVO based on the bib's MARC data.
	 * @throws BaseException
	 */
	public static CopyVO getDefaultCopyValue(Long siteID, Long bibID, boolean createSubClassValues) throws BaseException{
		// Precondition: bibID must name an existing bib; a FinderException from the lookup is
		// rethrown as a BaseException that names the bibID. The VO comes from EJBHelper.getVO and
		// is filled here, and nothing is saved to the database.
		CopyVO copyValue = (CopyVO)EJBHelper.getVO(CopyVO.class);
		try{
			copyValue.setSiteID(siteID);
			// Get for primary key and retrieve bib information... 
			BibMarc marc = null;
			// MARC data is read only for bibs whose collection type is not the asset type, so marc
			// stays null for asset bibs.
			BibMaster bib = BibMaster.findByPrimaryKey(bibID);
			
			// 4 is the SON collection type
			if(bib.getCollectionType() != BibMasterSpecs.COLLECTION_TYPE_ASSET){
				marc = bib.retrieveMARCData();
			}
			// The subclass VO is chosen from the MARC result: no MARC data gives an asset VO, a
			// TextbookMarc gives a textbook VO, and any other MARC gives a library VO. A non-asset
			// bib whose retrieveMARCData returned null would also get the asset VO.
			if(createSubClassValues){
				if(marc==null)
					copyValue.setCopyAssetValue((CopyAssetVO)EJBHelper
						.getVO(CopyAssetVO.class));
				else if (marc instanceof TextbookMarc)
					copyValue.setCopyTextbookValue((CopyTextbookVO)EJBHelper
							.getVO(CopyTextbookVO.class));
				else
					copyValue.setCopyLibraryValue((CopyLibraryVO)EJBHelper
							.getVO(CopyLibraryVO.class));
			}
			// Starts empty so a bib without MARC data, or whose default call number is null,
			// stores an empty call number rather than null.
			String callNumber = "";
			if(marc != null){
				callNumber =
					marc.getDefaultCallNumberAndTagWhenceItCame().defaultCallNumber;
			}

			if(callNumber == null) {
				callNumber = "";
			}
			
			// Example: a 35-character default call number is cut to its first 30 characters, then
			// trailing spaces are trimmed, so a cut that ends in a space gives fewer than 30.
			if(callNumber != null &&
					callNumber.length() > COPY_MAX_COPY_CALLNUMBER_LENGTH) {
				callNumber = StringHelper.leftMost(callNumber, COPY_MAX_COPY_CALLNUMBER_LENGTH);
				callNumber = StringHelper.trimRight(callNumber);
			}

			
			copyValue.setCallNumber(callNumber);
			//  Acquired date without fractional seconds.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// Zeroing the nanoseconds drops the fractional seconds from the acquired timestamp.
			now.setNanos(0);
			copyValue.setAcquired(now);
			// Shelf and resold shelf bibs get status 250 and no circulation type; every other bib
			// starts as available.
			if (bib.isShelfBib() || bib.isResoldShelfBib()){ // Shelf bib
				copyValue.setStatus(STATUS_LANVALIX_SHELF_COPY);
				// no circtypeid
				copyValue.setCircTypeID(null);
			}else                                  // any other bib site
			{
				copyValue.setStatus(STATUS_AVAILABLE);
				// 0 is the bib collection type
				if(siteID != null && bib.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_LIBRARY){
				   // The site's default circulation type is looked up only for library collection
				   // bibs and only when a site was given, so textbook and asset copies, and calls
				   // with a null siteID, leave the circ type as the VO supplied it.
				   copyValue.setCircTypeID(getDefaultCircTypeIDFromSite(siteID));
				}
			}
			// The bib ID, collection type and e-book flag are copied from the bib last, so the VO
			// always carries the bib's own collection type whatever subclass VO was attached
			// above.
			copyValue.setBibID(bibID);
			copyValue.setCollectionType(bib.getCollectionType());
			copyValue.setLanvalixEBook(bib.isLanvalixEBook());
		} catch(FinderException fe){
			throw new BaseException("Error finding bibMaster for bibID:" + bibID, fe);
		} 
		return copyValue;
	}

	/**
	 * Same as the four-argument form with setDefaults false.
	 */
	public static Copy createInstance(Long siteID, Long bibID, String copyBarcode) 
			throws BaseException{
		return createInstance(siteID, bibID, copyBarcode, false);
	}
	
	public static Copy createInstance(Long siteID, Long bibID, String copyBarcode,
			boolean setDefaults) throws BaseException
	{
		try{
			// Passes null as the fourth argument to Copy.create; a CreateException is wrapped in a
			// BaseException whose message names the site, bib and barcode.
			return Copy.create(siteID, bibID, copyBarcode, null, setDefaults);
		} catch(CreateException ex){
			throw new BaseException("Failure Creating instance of 'Copy' for siteID:" + 
					siteID + " bibID:" + bibID + " barcode:" + copyBarcode, ex);
		}
	}
	
	/**
	 * Blanks the user-entered fields on the base VO and, if present, on its library VO: price,
	 * cost, currency, call number, acquired date and the vendor, funding, copy number,
	 * description, enumeration, sublocation and 852 overflow fields. Status, IDs and any textbook
	 * or asset VO are not touched. copyValue must be non-null.
	 */
	public static void clearUserFields(CopyVO copyValue){
		
		copyValue.setPrice( null);
		copyValue.setReplacementCost(  null);
		copyValue.setCurrencyUnitID( null);
		
		copyValue.setCallNumber( null);
		copyValue.setAcquired( null);
		
		CopyLibraryVO libVal = copyValue.getCopyLibraryValue();
		if(libVal != null){
			libVal.setVendor( null);
			libVal.setFundingSource( null);
			libVal.setCopyNumber( null);
			libVal.setDescription1( null);
			libVal.setDescription2( null);
			libVal.setDescription3( null);
			libVal.setEnumeration1( null);
			libVal.setEnumeration2( null);
			libVal.setEnumeration3( null);
			libVal.setSublocation( null);
			libVal.setOverflow852( null);
		}

	}

	/**
	 * line must be non-null; it is trimmed first, so surrounding spaces neither count toward the
	 * length nor fail the check. A trimmed length of 0 or over 50 fails, and so does any character
	 * below 32 or above 128. Example: "  AB12 " passes as "AB12", while a 51-character line or one
	 * holding a tab fails.
	 */
	public static boolean validateLineForGoodBarcode(String line){
		boolean barcodeGood = true;
		String trimmedLine = line.trim();

		int lineLength = trimmedLine.length(); 
		// if less than 1 or over max, not good.
		if(lineLength < 1 || lineLength > COPY_MAX_COPY_BARCODE_LENGTH)
			barcodeGood = false;
		else{
			for(int i = 0; i < lineLength; i ++)
			{
				char ch = trimmedLine.charAt(i);
				// outside the accepted character range?
				if(ch < 32 || ch > 128) {
					barcodeGood = false;
					break;			     
				}
			}
		}
		return barcodeGood;
	}

	/**
	 * Reads the default circ type from the site's ConfigSite record; the result can be null if the
	 * site has none set. A missing site is rethrown as a BaseException.
	 */
	static Long getDefaultCircTypeIDFromSite(Long siteID) throws BaseException{
		Long circTypeID = null;
		try{
			circTypeID = 
				(ConfigSite.findByPrimaryKey(siteID))
				.getDefaultCircTypeID();
		} catch(FinderException fex){
			throw new BaseException("Failed to get default circtype id from site " 
					+ siteID, fex);
		}		
		return circTypeID;
	}

	/**
	 * Returns null, not an exception, when the copy does not exist.
	 */
	public static Copy lookupCopy(Long copyID) throws BaseException{
		return lookupCopy(copyID, false);
	}
	
	/**
	 * When exceptionIfNotFound is false, a FinderException is only logged at debug level and the
	 * method returns null, so callers must check for null.
	 */
	public static Copy lookupCopy(Long copyID, boolean exceptionIfNotFound) throws BaseException{
		Copy copy = null;
		try{
			copy = Copy.findByPrimaryKey(copyID);
		} catch(FinderException fex){
			if(exceptionIfNotFound)
				throw new BaseException("Unable to locate copy with copyID=" + copyID, fex);
			logger.debug("Did not find copyID=" + copyID);
		}
		return copy;
	}
	
	/**
	 * Runs the per-copy audit procedure once for each entry's copy ID, in array order; a failure
	 * on one copy is logged inside the single-copy call and does not stop the rest.
	 */
	public static void processPendingAuditForCopy(Connection conn, 
			TestBibAndCopyBase[] bibs)
	{
		for(int i = 0; i < bibs.length; i ++)
			processPendingAuditForCopy(conn, bibs[i].getCopyID());
	}
	
	/**
	 * Calls the CreateAuditByCopyID stored procedure for one copy on the caller's connection. An
	 * SQLException is logged and not rethrown, so the caller gets no signal of failure. The
	 * statement is always closed in finally, but the connection stays open and belongs to the
	 * caller. copyID must be non-null because longValue is called on it.
	 */
	public static void processPendingAuditForCopy(Connection conn, 
			Long copyID)
	{
		CallableStatement stmt = null;
		try{
			stmt = conn.prepareCall("{CALL CreateAuditByCopyID(?)}");
			stmt.setLong(1, copyID.longValue());
			stmt.execute();
		} catch(SQLException ex){
			logger.error("Failed to process pending circ statistics for " + 
					"copy with ID of " + copyID, ex);
		} finally{
			DbUtil.closeNoThrow(stmt);
		}
	}

	/**
	 * Parses an asset condition label case-insensitively, with no trimming, so " Good" does not
	 * match. Unmatched text, including null or empty, gives New (3) for a textbook resource or
	 * Usable (0) otherwise, and, if validationList is non-null, adds a message naming that
	 * fallback.
	 */
	public static int getAssetConditionFromString(String condition, final List validationList, final boolean textbookResource) {
		int retVal = textbookResource ? ASSET_ITEM_CONDITION_NEW : ASSET_ITEM_CONDITION_USABLE;
		if (ASSET_ITEM_CONDITION_DESC_USABLE.equalsIgnoreCase(condition)) {
			retVal = ASSET_ITEM_CONDITION_USABLE;

		} else if (ASSET_ITEM_CONDITION_DESC_UNUSABLE.equalsIgnoreCase(condition)) {
			retVal = ASSET_ITEM_CONDITION_UNUSABLE;

		} else if (ASSET_ITEM_CONDITION_DESC_DAMAGED.equalsIgnoreCase(condition)) {
			retVal = ASSET_ITEM_CONDITION_DAMAGED;

		} else if (COPY_CONDITION_DESC_NEW.equalsIgnoreCase(condition)) {
			// New to Poor are matched through the COPY_CONDITION_DESC_* strings, but the value
			// returned is the asset code, for example "fair" gives 5, not 2.
			retVal = ASSET_ITEM_CONDITION_NEW;

		} else if (COPY_CONDITION_DESC_GOOD.equalsIgnoreCase(condition)) {
			retVal = ASSET_ITEM_CONDITION_GOOD;

		} else if (COPY_CONDITION_DESC_FAIR.equalsIgnoreCase(condition)) {
			retVal = ASSET_ITEM_CONDITION_FAIR;

		} else if (COPY_CONDITION_DESC_POOR.equalsIgnoreCase(condition)) {
			retVal = ASSET_ITEM_CONDITION_POOR;

		} else if (validationList != null) {
			// Example: "Broken" with textbookResource false adds "\"Condition\" (Broken) is
			// unknown; set to Usable."; empty or whitespace-only input leaves out the
			// parenthesised value.
			String conditionValue = StringHelper.isEmptyOrWhitespace(condition) ? " " : " (" + condition + ") ";
			validationList.add("\"Condition\"" + conditionValue + "is unknown; set to "
					+ (textbookResource ? "New" : ASSET_ITEM_CONDITION_DESC_USABLE) + ".");

		}
		return retVal;
	}

	/**
	 * Maps English status text from an import, case-insensitively and without trimming, to a
	 * status code; unmatched text, null included, gives STATUS_AVAILABLE (0) and adds a message
	 * when validationList is non-null. Labels with no branch here, such as "Out" and "Needs
	 * Barcode", also fall back to available.
	 */
	public static long getAssetStatusFromStringForImport(String status, final List validationList) {
		long retVal = STATUS_AVAILABLE;
		if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_AVAILABLE_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_AVAILABLE;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_ASSET_APPROVED_FOR_DISPOSAL_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_ASSET_APPROVED_FOR_DISPOSAL;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_ASSET_READY_FOR_DISPOSAL_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_ASSET_READY_FOR_DISPOSAL;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_ASSET_AVAILABLE_FOR_PARTS_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_ASSET_AVAILABLE_FOR_PARTS;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_ASSET_IN_USE_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_ASSET_IN_USE;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_ASSET_NO_LONGER_IN_USE_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_ASSET_NO_LONGER_IN_USE;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_ASSET_RETIRED_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_ASSET_RETIRED;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_ASSET_RETURNED_TO_VENDOR_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_ASSET_RETURNED_TO_VENDOR;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_ASSET_STOLEN_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_ASSET_STOLEN;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_CHECKED_OUT_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_CHECKED_OUT;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_IN_TRANSIT_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_IN_TRANSIT;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_LOANED_OUT_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_LOANED_OUT;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_LOST_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_LOST;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_OFF_SITE_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_OFF_SITE;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_ON_HOLD_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_ON_HOLD;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_ON_ORDER_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_ON_ORDER;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_OUT_FOR_REPAIRS_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_OUT_FOR_REPAIRS;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_LANVALIX_SHELF_COPY.equalsIgnoreCase(status)) {
			retVal = STATUS_LANVALIX_SHELF_COPY;

		} else if (TEST_ONLY_ENGLISH_STATUS_UNKNOWN_DISPLAYABLE.equalsIgnoreCase(status)) {
			// The text "Unknown" is accepted and gives -1, so it never produces a validation
			// message.
			retVal = STATUS_UNKNOWN;

		} else if (validationList != null) {
			// Example: "Missing" adds "\"Status\" (Missing) is unknown; set to Available."; a null
			// status appears as "null" inside the parentheses.
			validationList.add("\"Status\" ("
					+ status + ") is unknown; set to "
					+ TEST_ONLY_ENGLISH_STATUS_AVAILABLE_DISPLAYABLE + ".");

		}
		return retVal;
	}
	
	/**
	 * License import accepts only Available, In Transit and On Order; every other value, Lost and
	 * Checked Out included, becomes available, with a message that names the License on File text
	 * as the result.
	 */
	public static long getAssetStatusFromStringForLicenseImport(String status, final List validationList) {
		long retVal = STATUS_AVAILABLE;
		if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_AVAILABLE_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_AVAILABLE;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_IN_TRANSIT_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_IN_TRANSIT;

		} else if (com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.TEST_ONLY_ENGLISH_STATUS_ON_ORDER_DISPLAYABLE.equalsIgnoreCase(status)) {
			retVal = STATUS_ON_ORDER;

		} else if (validationList != null) {
			validationList.add("\"Status\" ("
					+ status + ") is not supported for licenses; set to "
					+ TEST_ONLY_ENGLISH_STATUS_AVAILABLE_DISPLAYABLE_LICENSE_ON_FILE + ".");

		}
		return retVal;
	}
	
	/**
	 * Builds a SQL expression naming whom an asset is checked out to, tested in order: department,
	 * then location, then patron, so a row with both a department and a patron shows the
	 * department. Both arguments are pasted into the SQL text unchanged, so they must be an alias
	 * or view name and a site ID value or column reference. If none of the three IDs is set the
	 * CASE has no ELSE and yields NULL.
	 */
	public static String getCheckedOutToReportSubQuery(String copyAssetViewOrAliasName, String reportSiteID_or_tableColumnReference) {
		String result;
		
		// In each branch the inner CASE adds " [SiteShortName]" only when the department's,
		// location's or patron's site differs from the report site; otherwise it yields NULL,
		// which ISNULL turns into an empty string so the name is not lost in the + concatenation.
		result = "(CASE \r\n" +
				"       WHEN " + copyAssetViewOrAliasName + ".CheckoutSiteDeptID IS NOT NULL \r\n" +
				"       THEN ( SELECT Name +\r\n" +
				"              ISNULL((CASE WHEN sj.SiteID <> " + reportSiteID_or_tableColumnReference + "\r\n" +
				"                    THEN (Select  ' [' + SiteShortName + ']' FROM ConfigSite WHERE SiteID = sj.SiteID)\r\n" +
				"              END), '')\r\n" +
				"              FROM SiteDeptJoin sj \r\n" +
				"              JOIN Department d on d.departmentID = sj.deptID \r\n" +
				"              WHERE  sj.sitedeptID = " + copyAssetViewOrAliasName + ".checkoutsitedeptID\r\n" +
				"       )\r\n" +
				"       WHEN " + copyAssetViewOrAliasName + ".CheckoutLocationID IS NOT NULL \r\n" +
				"       THEN( SELECT Name +\r\n" +
				"              ISNULL((CASE WHEN loc.SiteID <> " + reportSiteID_or_tableColumnReference + "\r\n" +
				"                    THEN (Select  ' [' + SiteShortName + ']' FROM ConfigSite WHERE SiteID = loc.SiteID)\r\n" +
				"              END), '')\r\n" +
				"             FROM Location loc \r\n" +
				"             WHERE loc.locationID = " + copyAssetViewOrAliasName + ".checkoutlocationID\r\n" +
				"       )\r\n" +
				"       WHEN " + copyAssetViewOrAliasName + ".PatronID IS NOT NULL \r\n" +
				"       THEN ( SELECT LastFirstMiddleName +\r\n" +
				"              ISNULL((CASE WHEN " + reportSiteID_or_tableColumnReference + " NOT IN (SELECT siteID FROM SitePatron sp1 WHERE sp1.patronID = " + copyAssetViewOrAliasName + ".PatronID) \r\n" +
				"                    THEN (Select  ' [' + SiteShortName + ']' FROM ConfigSite WHERE SiteID = sp.SiteID AND sp.preferredSite = 1)\r\n" +
				"              END), '')\r\n" +
				"              FROM Patron p \r\n" +
				"              JOIN SitePatron sp ON sp.patronID = p.patronID \r\n" +
				"              WHERE p.patronID = " + copyAssetViewOrAliasName + ".patronID\r\n" +
				"              AND sp.preferredSite = 1\r\n" +
				"       )\r\n" +
				"       END\r\n" +
				")"; 
		return result;
	}

	/**
	 * Patron-only form of getCheckedOutToReportSubQuery for copies that are not assets: it yields
	 * the patron's LastFirstMiddleName, with the preferred site's short name in brackets when the
	 * report site is not among the patron's sites, and NULL when PatronID is null.
	 */
	public static String getCheckedOutToReportSubQueryNonAsset(String copyViewName, String reportSiteID_or_tableColumnReference) {
		String result;
		
		// The join keeps only SitePatron rows with preferredSite = 1, so a patron with no
		// preferred site gives no row and the subquery yields NULL.
		result = "(CASE \r\n" +
				"       WHEN " + copyViewName + ".PatronID IS NOT NULL \r\n" +
				"       THEN ( SELECT LastFirstMiddleName +\r\n" +
				"              ISNULL((CASE WHEN " + reportSiteID_or_tableColumnReference + " NOT IN (SELECT siteID FROM SitePatron sp1 WHERE sp1.patronID = " + copyViewName + ".PatronID) \r\n" +
				"                    THEN (Select  ' [' + SiteShortName + ']' FROM ConfigSite WHERE SiteID = sp.SiteID AND sp.preferredSite = 1)\r\n" +
				"              END), '')\r\n" +
				"              FROM Patron p \r\n" +
				"              JOIN SitePatron sp ON sp.patronID = p.patronID \r\n" +
				"              WHERE p.patronID = " + copyViewName + ".patronID\r\n" +
				"              AND sp.preferredSite = 1\r\n" +
				"       )\r\n" +
				"       END\r\n" +
				")"; 
		return result;
	}

	/**
	 * Builds the message key by appending the code, for example status 100 looks up
	 * "CopySpecs_CopyStatus100" and status -1 looks up "CopySpecs_CopyStatus-1"; null uses the
	 * separate "CopySpecs_CopyStatusUnknown" key.
	 */
	public static String formatCopyStatus(Long status) {
		String result = null;
		if(status == null) {
			result = MessageHelper.formatMessage("CopySpecs_CopyStatusUnknown");
		} else {
			result = MessageHelper.formatMessage("CopySpecs_CopyStatus" + status);
		}
		return result;
	}
	

	/**
	 * Returns newCondition for Asset by converting copyCondition which is Textbooks condition
	 * @param copyCondition
	 * @return newCondition for Asset
	 */
	public static int getConvertedConditionValueForTextbooktoAsset(int copyCondition) {

		//copyCondition is the condition we start with when converting
		//newCondition is the condition we are ending up with after conversion
		int newCondition = ASSET_ITEM_CONDITION_NEW;
		//copyCondition will always be COPY_CONDITION_* whereas the new copyCondition will always be the
		//ASSET_ITEM_CONDITION_* variable.
		switch (copyCondition){
			// Mapping by value: textbook 0, 1, 2, 3 and 4 become asset 3, 4, 5, 6 and 2, for
			// example Poor 3 becomes 6.
			case com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.COPY_CONDITION_NEW: {
				// New 
				newCondition = com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_NEW; 
				break;
		} 
		case com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.COPY_CONDITION_GOOD: {
			// Good
			newCondition = com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_GOOD;
			break;
		} 
		case com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.COPY_CONDITION_FAIR: {
			// Fair
			newCondition = com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_FAIR;
			break;
		} 
		case com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.COPY_CONDITION_POOR: {
			// Poor
			newCondition = com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_POOR;
			break;
		} 
		// Unusable is the one case whose asset code (2) sits below the New to Poor block of 3 to
		// 6.
		case com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.COPY_CONDITION_UNUSABLE: {
			newCondition = com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs.ASSET_ITEM_CONDITION_UNUSABLE;
			break;
		}
		// Any value outside 0 to 4 keeps the starting value, asset New (3), rather than failing.
		default: {
			break;
			}
		}
		return newCondition;
	}
}
