/*
 * Supplies constants and static test helpers for Universal Discovery requests. The constants are
 * search types, error codes, location-ID prefixes and special user GUIDs. The helpers turn test
 * sites, users and bibs into location IDs, user GUIDs, document IDs (the BibMaster Sha1 column),
 * app primary keys, MARC bytes and created dates. Every location ID is assembled by
 * buildLocationID, either from a real context name and ConfigSite GUID or from random strings for
 * negative cases. Document-ID lookups run SQL on the caller's Connection and assert that exactly
 * one row matches before reading it. The class cannot be instantiated; its constructor throws.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.DistrictUsers;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Assert;

public final class UniversalDiscoverySpecs {
	
	/**
	 * Each constant pairs its own value with an advanced-search query type. ALL through NOTES map
	 * to value minus one (TITLE 2 becomes 1), while ISBN, CURRICULUM_TAG and EBOOKS_RIBBON_V2
	 * carry -1.
	 */
	public enum SearchType {
		ALL(1, 0),
		TITLE(2, 1),
		AUTHOR(3, 2),
		SUBJECT(4, 3),
		SERIES(5, 4),
		NOTES(6, 5),
		ISBN(7, -1),
		CURRICULUM_TAG(8, -1),
        EBOOKS_RIBBON_V2(9, -1),
        ;
		
		private int value;
		private int advancedSearchQuerySearchType;
		
		private SearchType(int value, int advancedSearchQuerySearchType) {
			setValue(value);
			setAdvancedSearchQuerySearchType(advancedSearchQuerySearchType);
		}
		
		public int getValue() {
			return value;
		}
		private void setValue(int value) {
			this.value = value;
		}

		public int getAdvancedSearchQuerySearchType() {
			return advancedSearchQuerySearchType;
		}
		private void setAdvancedSearchQuerySearchType(int advancedSearchQuerySearchType) {
			this.advancedSearchQuerySearchType = advancedSearchQuerySearchType;
		}
	};
	
	/**
	 * ERROR_NONE (0) marks success, and the remaining codes run 1 through 16 with no gaps or
	 * repeats.
	 */
	public static final int ERROR_NONE = 0;
	//general problem with request; see error data for more info
	public static final int ERROR_INVALID_PARAMETER = 1;
	public static final int ERROR_CONTEXT_NOT_FOUND = 2;
	public static final int ERROR_SITE_NOT_FOUND = 3;
	public static final int ERROR_UNSUPPORTED_PRODUCT_TYPE = 4;
	//sign-in related
	public static final int ERROR_USER_NOT_FOUND = 5;
	public static final int ERROR_UNSUPPORTED_USER = 6;
	public static final int ERROR_INVALID_SESSION = 7;
	//search related
	public static final int ERROR_SEARCH_FAILED = 8;
	public static final int ERROR_INVALID_SEARCH_TERM = 9;
	//get document data related
	public static final int ERROR_DOCUMENT_NOT_FOUND = 10;
	public static final int ERROR_LOADING_DATA = 11;
	//validateUser related
	public static final int ERROR_VALIDATE_USER_FAILED = 12;
	//addHold related
	public static final int ERROR_COULD_NOT_ADD_HOLD = 13;
	//removeHold related
	public static final int ERROR_COULD_NOT_REMOVE_HOLD = 14;
	//renew related
	public static final int ERROR_COULD_NOT_RENEW = 15;
	//documentIdBatch related
	public static final int ERROR_INVALID_KTS_ID = 16;
	
    //Location ID related
	public static final String LOCATION_ID_PREFIX_CONTEXT_NAME = "context:";	//example: "context:destinyadmincontextname"
	public static final String LOCATION_ID_PREFIX_SITE_GUID = "|site:";			//example: "|site:destinyadminsiteguid"
	
	//customer number provided by Universal Search Integration Partner
	public static final String LOCATION_ID_PREFIX_SITE_CUSTOMER_NUMBER = "SITECUSTOMERNUMBER:";
	
	//pass this userGUID value into our proxy APIs if no user will use this session
	public static final String USER_GUID_GUEST = "guest";
	//pass this userGUID value into our proxy APIs if requests will only be made by Destiny Administrator
	public static final String USER_GUID_DESTINY_ADMINISTRATOR = "destinyadministrator";

	public static final String THREADLOCAL_PROPERTY_REQUEST_COMING_FROM_UNIVERSAL_SEARCH = "threadlocalpropertyrequestcomingfromuniversalsearch";
    
    /**
     * Builds a LocationID by concatenating the arguments using the
     * specific delimiters and formatting that is necessary for parsing to work.
     * @param contextName
     * @param siteGUID
     * @return
     */
    public static String buildLocationID(String contextName, String siteGUID) {
    	// The context part comes first and the site prefix supplies the '|' separator, so
    	// contextName "ctx" with siteGUID "g1" gives "context:ctx|site:g1".
    	StringBuffer sb = new StringBuffer(LOCATION_ID_PREFIX_CONTEXT_NAME)
    			.append(contextName)
    			.append(LOCATION_ID_PREFIX_SITE_GUID)
    			.append(siteGUID);

    	return sb.toString();
    }
    
	/**
	 * Returns the current context name and the site guid glued together into a LocationID String.
	 * @param site 
	 */
    public static String locationIDForCurrentDistrictContextAndSite_TEST_ONLY(ITestSite site) throws Exception {
    	// Delegates to the Long overload, using the site's ID.
    	return locationIDForCurrentDistrictContextAndSite_TEST_ONLY(site.getSiteID());
    }

    public static String locationIDForCurrentDistrictContextAndSite_TEST_ONLY(Long siteID) throws Exception {
    	// Any finder exception for an unknown siteID propagates to the caller; the context name
    	// comes from UserContext rather than from the site.
    	ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        return buildLocationID(UserContext.getMyContextName(), cs.getGuid());
    }
	
    public static String locationIDForMemberAndSite_TEST_ONLY(TestConsortiumMember member, ITestSite site) throws Exception {
    	// Calls useMe() on the member before the ConfigSite lookup, and builds the ID from the
    	// member's context name instead of UserContext's.
    	member.useMe();
    	ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
        return buildLocationID(member.getContextName(), cs.getGuid());
    }
    
    public static String malformedLocationID_TEST_ONLY() {
    	// A random 32-character ASCII string that is not assembled by buildLocationID, so it has
    	// no prefix structure.
    	return RandomHelper.getASCII7String(32);
    }
    
    public static String locationIDThatWillNeverBeFound_TEST_ONLY() {
    	// Built through buildLocationID, so it has the proper format, but both parts are "bogus"
    	// followed by random text.
    	String contextName = "bogus" + RandomHelper.getASCII7String(8);
    	String siteGUID = "bogus" + RandomHelper.getASCII7String(20);
    	return buildLocationID(contextName, siteGUID);
    }
    
    public static String siteGUIDForSite_TEST_ONLY(ITestSite site) throws Exception {
    	ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
    	return cs.getGuid();
    }

    /**
     * Proxy API userGUIDs can be:
     * 1. "guest" if no user
     * 2. "destinyadministrator" for Destiny Administrator only
     * 3. DistrictUsers.UserGUID if a DistrictUser
     * 4. Patron.UserGUID if a Patron
     * @param user
     * @return the appropriate userGUID based on the user type
     * @throws Exception
     */
    public static String userGUIDForUser_TEST_ONLY(ITestUser user) throws Exception {
        // District users go straight to DistrictUsers. Any other user goes to the Long overload,
        // which tries Patron first and then DistrictUsers.
        return (user instanceof TestDistrictUser)
                ? userGUIDForDistrictUser_TEST_ONLY(user.getUserID()) 
                : userGUIDForUser_TEST_ONLY(user.getUserID());
    }
    
    public static String userGUIDForPatron_TEST_ONLY(ITestUser patron) throws Exception {
        // Uses the same branching as userGUIDForUser_TEST_ONLY, so a TestDistrictUser passed here
        // resolves through DistrictUsers.
        return (patron instanceof TestDistrictUser)
                ? userGUIDForDistrictUser_TEST_ONLY(patron.getUserID()) 
                : userGUIDForUser_TEST_ONLY(patron.getUserID());
    }

    public static String userGUIDForUser_TEST_ONLY(Long userID) throws Exception {
    	// Stays null when neither finder locates userID, so an unknown user yields null rather
    	// than an exception. Exceptions other than FinderException still propagate.
    	String userGUID = null;
    	//try Patron first
    	try {
    		Patron p = Patron.findByUserID(userID);
    		userGUID = p.getUserGUID();    		
    	}
    	catch (FinderException ex) {
    		//fall back to DistrictUsers
    		try {
    			DistrictUsers du = DistrictUsers.findByPrimaryKey(userID);
    			userGUID = du.getUserGUID();
    		}
    		catch (FinderException ex2) {
    			//do nothing
    		}
    	}
    	
    	return userGUID;
    }

    public static String userGUIDForDistrictUser_TEST_ONLY(Long userID) throws Exception {
    	// Unlike the Long overload of userGUIDForUser_TEST_ONLY, this has no Patron fallback, and
    	// finder failures reach the caller.
    	DistrictUsers du = DistrictUsers.findByPrimaryKey(userID);
    	return du.getUserGUID();
    }

    public static String malformedUserGUID_TEST_ONLY() {
    	// The "bogus" prefix means the result can never equal USER_GUID_GUEST or
    	// USER_GUID_DESTINY_ADMINISTRATOR.
    	return "bogus" + RandomHelper.getASCII7String(20);
    }

    public static String documentIDForBib_TEST_ONLY(Connection conn, Long bibID) throws Exception {
    	// bibID is appended as text. A null bibID becomes "BibID = null", which matches no row and
    	// fails the count assertion.
    	StringBuffer sqlSuffixBuffer = new StringBuffer(" FROM BibMaster WHERE BibID = ").append(bibID);
    	String SQL_COUNT = "SELECT COUNT(*)" + sqlSuffixBuffer.toString();
    	String SQL_QUERY = "SELECT Sha1" + sqlSuffixBuffer.toString();
		// The count runs first so that a missing row (0) or duplicate rows fail the test with the
		// BibID in the message, instead of reading an arbitrary or absent Sha1.
		Assert.assertEquals("number of documentIDs found for BibID: " + bibID, 1L, DbUtil.getQueryCount(conn, SQL_COUNT));
		return DbUtil.getQueryString(conn, SQL_QUERY);
    }

    public static String documentIDForBib_TEST_ONLY(Connection conn, ITestBib testBib) throws Exception {
    	return documentIDForBib_TEST_ONLY(conn, testBib.getBibID());
    }
    
    public static Long bibIDForDocumentID_TEST_ONLY(Connection conn, String documentID) throws Exception {
    	// Uses the same count-then-read pattern as documentIDForBib_TEST_ONLY, but matches on Sha1
    	// and returns the BibID. The documentID is placed between single quotes in the SQL text.
    	QueryBuffer sqlSuffixBuffer = new QueryBuffer(" FROM BibMaster WHERE Sha1 = '").append(documentID).append("'");
    	String SQL_COUNT = "SELECT COUNT(*)" + sqlSuffixBuffer.toString();
    	String SQL_QUERY = "SELECT BibID" + sqlSuffixBuffer.toString();
		Assert.assertEquals("number of BibIDs found for documentID: '" + documentID + "'", 1L, DbUtil.getQueryCount(conn, SQL_COUNT));
		return DbUtil.getQueryLong(conn, SQL_QUERY);
    }

    public static List<String> documentIDsForBibs_TEST_ONLY(Connection conn, ITestBib firstBib, 
    		ITestBib... otherBibs) throws Exception {
    	
    	ArrayList<String> documentIDs = new ArrayList<String>();
    	documentIDs.add(documentIDForBib_TEST_ONLY(conn, firstBib));
    	// An explicit null for otherBibs adds nothing, leaving only firstBib's ID. Otherwise, IDs
    	// appear in argument order.
    	if (otherBibs != null) {
    		for (ITestBib otherBib : otherBibs) {
    			documentIDs.add(documentIDForBib_TEST_ONLY(conn, otherBib));
    		}
    	}
    	
    	return documentIDs;
    }

    public static List<String> documentIDsForBibs_TEST_ONLY(Connection conn, ITestBib[] bibs) throws Exception {
    	ArrayList<String> documentIDs = new ArrayList<String>();
		// Unlike the varargs overload, a null array throws NullPointerException here. An empty
		// array yields an empty list.
		for(ITestBib bib : bibs) {
   			documentIDs.add(documentIDForBib_TEST_ONLY(conn, bib));
		}
		
		return documentIDs;
    }

    public static List<String> appPrimaryKeysForBibs_TEST_ONLY(ITestBib firstBib, 
    		ITestBib... otherBibs) throws Exception {
    	
    	ArrayList<String> appPrimaryKeys = new ArrayList<String>();
    	// App primary keys are the BibIDs as decimal strings, with no database lookup; for
    	// example, BibID 42 becomes "42".
    	appPrimaryKeys.add(String.valueOf(firstBib.getBibID()));
    	if (otherBibs != null) {
    		for (ITestBib otherBib : otherBibs) {
    			appPrimaryKeys.add(String.valueOf(otherBib.getBibID()));
    		}
    	}
    	
    	return appPrimaryKeys;
    }

    public static List<String> appPrimaryKeysForBibs_TEST_ONLY(ITestBib[] bibs) throws Exception {
    	ArrayList<String> appPrimaryKeys = new ArrayList<String>();
		for(ITestBib bib : bibs) {
			appPrimaryKeys.add(String.valueOf(bib.getBibID()));
		}
		
		return appPrimaryKeys;
    }

    public static byte[] marcDataForTestBib_TEST_ONLY(ITestBib testBib) throws Exception {
    	BibMaster bm = BibMaster.findByPrimaryKey(testBib.getBibID());
    	BibMarc bibMarc = bm.retrieveMARCData();
    	// The coding scheme is set on the retrieved record before serialization, so the returned
    	// bytes are produced with scheme 'a'.
    	bibMarc.setCharacterCodingScheme('a');
    	return bibMarc.getUniversalDiscoveryMarcBytes();
    }

    public static Timestamp createdDateFromBibMaster_TEST_ONLY(ITestBib testBib) throws Exception {
        //PRECONDITIONS
        Assert.assertNotNull("testBib", testBib);
    	
    	// A null testBib is rejected by the assertion above, before getBibID would throw.
    	BibMaster bm = BibMaster.findByPrimaryKey(testBib.getBibID());
    	return bm.getCreated();
    }

    public static Timestamp createdDateFromSiteBib_TEST_ONLY(ITestBib testBib, ITestSite testSite) throws Exception {
        //PRECONDITIONS
        Assert.assertNotNull("testBib", testBib);
        Assert.assertNotNull("testSite", testSite);
    	
        // Looks up the row for the (siteID, bibID) pair, so the date is that site's SiteBib
        // creation time rather than BibMaster's.
        SiteBib siteBib = SiteBib.findByNewPrimaryKey(testSite.getSiteID(), testBib.getBibID());
    	return siteBib.getCreated();
    }
    
    protected UniversalDiscoverySpecs() throws Exception { 
    	// Throwing here blocks instantiation even through a subclass calling super().
    	throw new Exception("Utility class; do not instantiate");
    }
}
