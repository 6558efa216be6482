/*
 * JUnit tests for the consortium-mode universal discovery calls, checking that checkout history
 * and the conversion of app primary keys to document IDs depend on the location ID passed in. Each
 * test creates two district consortium members and switches context between the consortium and one
 * member with the static useConsortium and useConsortiumMember calls. While in a member's context
 * it adds that member's bibs, roles, patrons and checkout audits through the shared setup object.
 * It then makes each service call in consortium context and switches back to the member before
 * asserting on the result. suite() builds the test suite, wraps it in a
 * UniversalDiscoveryServiceTestSetup and stores that wrapper in the static field every test uses,
 * so the tests depend on suite() running first.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyRequestVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyResponseVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDBookbagHistoryItemsVO_v3;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestSuite;

public class UniversalDiscoveryServiceCP3Test extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "CONSORTIUM";

	/**
	 * Assigned only in suite(); a test method run without going through suite() finds null here
	 * and fails on its first setup.trackAdds() call.
	 */
	private static UniversalDiscoveryServiceTestSetup setup = null;

	public UniversalDiscoveryServiceCP3Test(String testName)
	{
		super(testName);
	}

	public void setUp() throws Exception
	{
		super.setUp();
	}

	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * Expects 1 history item for member 1's patron, 2 for member 2's first patron (two checkouts,
	 * one copy at each of member 2's sites) and 0 for member 2's second patron, who has no
	 * checkout audits.
	 */
	public void testGetCheckoutHistory_HonorsLocation() throws Exception
	{
		try {
				// Paired with removeAdds() in the finally block, so the fixtures added through
				// setup.add in this test are handled even when an assertion throws.
				setup.trackAdds();

				TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
				TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
				// The member records are added while in consortium context; the fixtures below are
				// added only after switching into the owning member.
				UniversalDiscoveryServiceTestSetup.useConsortium();
				setup.add(member1);
				setup.add(member2);

				UniversalDiscoveryServiceTestSetup.useConsortiumMember(member1);
				// Built from member 1's default site, the only site member 1 has here.
				final String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());
				TestBibAndCopy member1bib = new TestBibAndCopy("Calculus I");
				setup.add(member1bib);
				TestRole member1role = TestRole.getInstance(Permission.PATRON_ROLE);
				member1role.addPermission(Permission.CAT_UD_SEARCH);
				member1role.addPermission(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY);
				setup.add(member1role);
				TestPatron member1patron = TestPatron.getInstance(member1role);
				setup.add(member1patron);

				final Timestamp DATE_OUT_1 = TimestampHelper.getYesterday();
				TestAudit auditCheckout1 = TestAudit.create();
				// Records a checkout of member 1's copy by member 1's patron dated yesterday; it
				// is the one item expected in member 1's history.
				auditCheckout1.makeCheckoutStat(member1patron.getPatronID(), member1bib.getBibID(), member1bib.getCopyID(), true, DATE_OUT_1);
				setup.add(auditCheckout1);

				final String MEMBER_1_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member1patron);

				UniversalDiscoveryServiceTestSetup.useConsortiumMember(member2);
				TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
				// The second site is flagged to allow district circulation; the later test builds
				// its second site without this flag.
				anotherMember2Site.setAllowDistrictCircs(true);
				setup.add(anotherMember2Site);
				final String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());
				final String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);
				final String TOKEN = "VALID_TOKEN";
				TestBibAndCopy member2bib1 = new TestBibAndCopy("Calculus II");
				setup.add(member2bib1);
				TestRole member2role1 = TestRole.getInstance(Permission.PATRON_ROLE);
				member2role1.addPermission(Permission.CAT_UD_SEARCH);
				member2role1.addPermission(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY);
				setup.add(member2role1);
				TestPatron member2patron1 = TestPatron.getInstance(member2role1);
				setup.add(member2patron1);
				final String MEMBER_2_USER_GUID_1 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron1);
				TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
				// The two-argument add places this bib and copy at the second site, not at the
				// member's default site.
				setup.add(member2bib2, anotherMember2Site);
				TestRole member2role2 = TestRole.getInstance(Permission.PATRON_ROLE);
				member2role2.addPermission(Permission.CAT_UD_SEARCH);
				member2role2.addPermission(Permission.CIRC_ACCESS_LIBRARY_CHECKOUT_HISTORY);
				setup.add(member2role2);
				TestPatron member2patron2 = TestPatron.getInstance(member2role2);
				// The second patron is registered at the second site and gets no checkout audit,
				// which is why its history is expected to be empty.
				setup.add(member2patron2, anotherMember2Site);

				final Timestamp DATE_OUT_2 = TimestampHelper.getLastWeek();
				final Timestamp DATE_OUT_3 = TimestampHelper.getYesterday();
				TestAudit auditCheckout2 = TestAudit.create();
				// Both audits belong to the first patron, even though the second copy lives at the
				// other site; the dates are last week and yesterday.
				auditCheckout2.makeCheckoutStat(member2patron1.getPatronID(), member2bib1.getBibID(), member2bib1.getCopyID(), true, DATE_OUT_2);
				setup.add(auditCheckout2);
				TestAudit auditCheckout3 = TestAudit.create();
				auditCheckout3.makeCheckoutStat(member2patron1.getPatronID(), member2bib2.getBibID(), member2bib2.getCopyID(), true, DATE_OUT_3);
				setup.add(auditCheckout3);

				final String MEMBER_2_USER_GUID_2 = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(member2patron2);

				// Set far above the largest expected count of 2, so the limit never trims the
				// results being checked.
				final Integer LIMIT = 500;

				UDBookbagHistoryItemsVO_v3 result;
				UniversalDiscoveryServiceTestSetup.useConsortium();
				// The service call runs in consortium context; the context is switched back to the
				// member before validation, which reads bibs through setup.getConnection().
				result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(MEMBER_1_LOCATION_ID, MEMBER_1_USER_GUID, TOKEN, LIMIT);
				UniversalDiscoveryServiceTestSetup.useConsortiumMember(member1);
				UniversalDiscoveryServiceTestHelper.validateNumberOfBookbagHistoryItems(result, 1);
				UniversalDiscoveryServiceTestHelper.validateBibExistsInBookbagHistory(setup.getConnection(), result, member1bib.getTestBib());

				UniversalDiscoveryServiceTestSetup.useConsortium();
				result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(MEMBER_2_LOCATION_ID_1, MEMBER_2_USER_GUID_1, TOKEN, LIMIT);
				UniversalDiscoveryServiceTestSetup.useConsortiumMember(member2);
				UniversalDiscoveryServiceTestHelper.validateNumberOfBookbagHistoryItems(result, 2);
				UniversalDiscoveryServiceTestHelper.validateBibExistsInBookbagHistory(setup.getConnection(), result, member2bib1.getTestBib());
				UniversalDiscoveryServiceTestHelper.validateBibExistsInBookbagHistory(setup.getConnection(), result, member2bib2.getTestBib());

				UniversalDiscoveryServiceTestSetup.useConsortium();
				// Queries the second site with the second patron's GUID; that patron has no
				// audits, so 0 items are expected.
				result = UniversalDiscoveryServiceTestHelper.doGetCheckoutHistory(MEMBER_2_LOCATION_ID_2, MEMBER_2_USER_GUID_2, TOKEN, LIMIT);
				UniversalDiscoveryServiceTestSetup.useConsortiumMember(member2);
				UniversalDiscoveryServiceTestHelper.validateNumberOfBookbagHistoryItems(result, 0);

		}
		finally {
			setup.removeAdds();
		}
	}

	/**
	 * Scans the response's valid list in order and returns the first record whose app primary key
	 * equals the given key. A null list and a key with no match both end in an assertion failure,
	 * not a null return.
	 */
	private UDAppPrimaryKeyVO_v3 appPrimaryKeyRecordForAppPrimaryKey(UDAppPrimaryKeyResponseVO_v3 primaryKeyResponseVO, String appPrimaryKey) throws Exception
	{
		assertNotNull("primaryKeyResponseVO", primaryKeyResponseVO);
		assertNotNull("appPrimaryKey", appPrimaryKey);

		UDAppPrimaryKeyVO_v3 foundRecord = null;
		List<UDAppPrimaryKeyVO_v3> recordList = primaryKeyResponseVO.getValidList();
		if (recordList != null) {
			for (Iterator recordIterator = recordList.iterator(); recordIterator.hasNext();) {
				UDAppPrimaryKeyVO_v3 record = (UDAppPrimaryKeyVO_v3) recordIterator.next();
				// The comparison is called on the expected key, so a record holding a null app
				// primary key is skipped rather than throwing.
				if (appPrimaryKey.equals(record.getAppPrimaryKey())) {
					foundRecord = record;
					break;
				}
			}
		}

		assertNotNull("Could not find record for app primary key: " + appPrimaryKey, foundRecord);

		return foundRecord;
	}

	/**
	 * Converts bib-based app primary keys to document IDs for each location and checks each
	 * pairing. It also checks that an unknown key comes back in the exception list and not in the
	 * valid list.
	 */
	public void testConvertAppPrimaryKeysToDocumentIDs_HonorsLocation() throws Exception
	{
		try {
				setup.trackAdds();

				TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
				TestConsortiumMember member2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
				UniversalDiscoveryServiceTestSetup.useConsortium();
				setup.add(member1);
				setup.add(member2);

				UniversalDiscoveryServiceTestSetup.useConsortiumMember(member1);
				final String MEMBER_1_LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member1, member1.getSite());
				TestBibAndCopy member1bib = new TestBibAndCopy("Calculus I");
				setup.add(member1bib);
				// The app primary key is the bib ID in decimal text, so a bib ID of 42 gives "42".
				final String MEMBER_1_APP_PRIMARY_KEY = String.valueOf(member1bib.getBibID());
				// Expected document IDs are read through the member's connection while that
				// member's context is active.
				final String MEMBER_1_DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member1bib);

				UniversalDiscoveryServiceTestSetup.useConsortiumMember(member2);
				TestSiteLibrary anotherMember2Site = new TestSiteLibrary();
				setup.add(anotherMember2Site);
				final String MEMBER_2_LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, member2.getSite());
				final String MEMBER_2_LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForMemberAndSite(member2, anotherMember2Site);
				final String TOKEN = "VALID_TOKEN";
				TestBibAndCopy member2bib1 = new TestBibAndCopy("Calculus II");
				setup.add(member2bib1);
				TestBibAndCopy member2bib2 = new TestBibAndCopy("Calculus III");
				setup.add(member2bib2, anotherMember2Site);
				final String MEMBER_2_APP_PRIMARY_KEY_1 = String.valueOf(member2bib1.getBibID());
				final String MEMBER_2_APP_PRIMARY_KEY_2 = String.valueOf(member2bib2.getBibID());
				final String MEMBER_2_DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib1);
				final String MEMBER_2_DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), member2bib2);

				UDAppPrimaryKeyRequestVO_v3 request;
				UDAppPrimaryKeyResponseVO_v3 result;
				List<UDAppPrimaryKeyVO_v3> primaryKeyVOList;
				UDAppPrimaryKeyVO_v3 vo;
				List<String> exceptionList;

				UniversalDiscoveryServiceTestSetup.useConsortium();
				request = UniversalDiscoveryServiceTestHelper.appPrimaryKeyRequestForBib(member1bib);
				result = UniversalDiscoveryServiceTestHelper.doConvertAppPrimaryKeysToDocumentIDs(MEMBER_1_LOCATION_ID, request, TOKEN);
				UniversalDiscoveryServiceTestSetup.useConsortiumMember(member1);
				assertNotNull("result", result);
				primaryKeyVOList = result.getValidList();
				exceptionList = result.getExceptionList();
				assertNotNull("primaryKeyVOList", primaryKeyVOList);
				assertEquals("number of primary key VOs", 1, primaryKeyVOList.size());
				vo = primaryKeyVOList.get(0);
				assertEquals("app primary key", MEMBER_1_APP_PRIMARY_KEY, vo.getAppPrimaryKey());
				assertEquals("document ID", MEMBER_1_DOCUMENT_ID, vo.getDocumentID());
				// With a single known bib the exception list must exist and be empty.
				assertEquals("number of exceptions", 0, exceptionList.size());

				UniversalDiscoveryServiceTestSetup.useConsortium();
				request = UniversalDiscoveryServiceTestHelper.appPrimaryKeyRequestForBibs(member2bib2, new ITestBib[] { member2bib1 });
				// Inserts an unknown key at index 1 of the request's document list; it is expected
				// back as the single exception.
				request.getDocumentList().add(1, "bogus");
				result = UniversalDiscoveryServiceTestHelper.doConvertAppPrimaryKeysToDocumentIDs(MEMBER_2_LOCATION_ID_1, request, TOKEN);
				UniversalDiscoveryServiceTestSetup.useConsortiumMember(member2);
				assertNotNull("result", result);
				primaryKeyVOList = result.getValidList();
				exceptionList = result.getExceptionList();
				assertNotNull("primaryKeyVOList", primaryKeyVOList);
				assertEquals("number of primary key VOs", 2, primaryKeyVOList.size());
				// The order of the valid list is not asserted, so each expected record is looked
				// up by its app primary key.
				vo = appPrimaryKeyRecordForAppPrimaryKey(result, MEMBER_2_APP_PRIMARY_KEY_1);
				assertEquals("app primary key #1", MEMBER_2_APP_PRIMARY_KEY_1, vo.getAppPrimaryKey());
				assertEquals("document ID #1", MEMBER_2_DOCUMENT_ID_1, vo.getDocumentID());
				vo = appPrimaryKeyRecordForAppPrimaryKey(result, MEMBER_2_APP_PRIMARY_KEY_2);
				assertEquals("app primary key #2", MEMBER_2_APP_PRIMARY_KEY_2, vo.getAppPrimaryKey());
				assertEquals("document ID #2", MEMBER_2_DOCUMENT_ID_2, vo.getDocumentID());
				assertEquals("number of exceptions", 1, exceptionList.size());
				assertEquals("exception", "bogus", exceptionList.get(0));

				UniversalDiscoveryServiceTestSetup.useConsortium();
				// Reuses the same request, "bogus" included, against the second site. Both bibs,
				// one from each site, are still expected to convert, with the same single
				// exception.
				result = UniversalDiscoveryServiceTestHelper.doConvertAppPrimaryKeysToDocumentIDs(MEMBER_2_LOCATION_ID_2, request, TOKEN);
				UniversalDiscoveryServiceTestSetup.useConsortiumMember(member2);
				assertNotNull("result", result);
				primaryKeyVOList = result.getValidList();
				exceptionList = result.getExceptionList();
				assertNotNull("primaryKeyVOList", primaryKeyVOList);
				assertEquals("number of primary key VOs", 2, primaryKeyVOList.size());
				vo = appPrimaryKeyRecordForAppPrimaryKey(result, MEMBER_2_APP_PRIMARY_KEY_1);
				assertEquals("app primary key #1", MEMBER_2_APP_PRIMARY_KEY_1, vo.getAppPrimaryKey());
				assertEquals("document ID #1", MEMBER_2_DOCUMENT_ID_1, vo.getDocumentID());
				vo = appPrimaryKeyRecordForAppPrimaryKey(result, MEMBER_2_APP_PRIMARY_KEY_2);
				assertEquals("app primary key #2", MEMBER_2_APP_PRIMARY_KEY_2, vo.getAppPrimaryKey());
				assertEquals("document ID #2", MEMBER_2_DOCUMENT_ID_2, vo.getDocumentID());
				assertEquals("number of exceptions", 1, exceptionList.size());
				assertEquals("exception", "bogus", exceptionList.get(0));
		}
		finally {
			setup.removeAdds();
		}
	}

	public static void main(String[] args)
	{
		// Sets a system property, read elsewhere, before logging is configured and the runner
		// starts.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		String[] testCaseName = new String[] {
			UniversalDiscoveryServiceCP3Test.class.getName()
		};
		DestinyConfigurator.configure();
		// Runs the runner on this class name, so it goes through suite() and the static setup is
		// assigned.
		DestinyTestRunner.main(testCaseName);
	}

	public static junit.framework.Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// The fresh suite has no test cases yet, so the suite always comes from
		// getSpecificTestMethods(), whatever the test_type property holds.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryServiceCP3Test.class);
		}
		// The wrapper is both returned to JUnit and kept in the static field that the test methods
		// call on.
		setup = new UniversalDiscoveryServiceTestSetup(newSuite);
		return setup;
	}
}
