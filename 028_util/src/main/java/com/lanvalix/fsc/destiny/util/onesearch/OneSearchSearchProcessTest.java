/*
 * Exercises the search process against an in-process mock server that answers requests at the
 * "onesearch/dRequest" path. Each test builds the reply content (result elements or a database
 * list) and registers it with the mock server as a command. It then runs a OneSearchSearchProcess,
 * or a OneSearchSearchThread, with matching params. Finally it checks either the parsed objects
 * held in memory or the rows written to the OneSearchResults table. The static setup created in
 * suite() supplies the database connection, and tearDown empties OneSearchResults so each row
 * count starts from zero.
 */
package com.lanvalix.fsc.destiny.util.onesearch;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.MockCommand;
import com.lanvalix.fsc.destiny.util.OldMockOneSearchServer;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class OneSearchSearchProcessTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	final public boolean runLiveTests = true;

	/**
	 * Assigned only in suite(); tearDown and the row-count assertions read its connection, so the
	 * tests rely on the class being run through suite() first.
	 */
	private static UtilTestSetup setup = null;

	public OneSearchSearchProcessTest(String name)
	{
		super(name);
	}

	@Override
	public void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception
	{
		// Clears every stored result after each test, not only SearchID 2000, so the exact counts
		// asserted in later tests are not inflated by rows left behind.
		DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM OneSearchResults");
		super.tearDown();
	}

	
	/**
	 * Builds one result carrying one item of each kind (remap, remap operator, result entry, next
	 * page, other link, next-page post) and checks that exactly one of each comes back in the
	 * single parsed result.
	 */
	public void testInhaleWithMockServerForResults() throws Exception
	{
		OneSearchSearchResultElement result = new OneSearchSearchResultElement();
		result.setBeginningRecord("5");
		result.setDataSource("wf_google");
		OneSearchSearchResultRemapElement remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("GROK");
		remap.setAfter("GORK");
		result.addOneSearchRemapElement(remap);
		remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("PINK");
		remap.setAfter("BLUE");
		result.addOneSearchRemapOperatorElement(remap);
		OneSearchSearchResultEntryElement entry = new OneSearchSearchResultEntryElement();
		entry.setAuthor("Me");
		entry.setTitle("Fred");
		result.addOneSearchResultPageElement(entry);
		OneSearchSearchNextPageElement nextPage = new OneSearchSearchNextPageElement();
		nextPage.setLinkHref("bobo");
		nextPage.setLinkName("Johnny");
		result.addOneSearchNextPageElement(nextPage);
		OneSearchSearchOtherLinkElement otherLinks = new OneSearchSearchOtherLinkElement();
		otherLinks.setLinkHref("bobo");
		otherLinks.setLinkName("Johnny");
		otherLinks.setLinkDescription("DESC");
		result.addOneSearchOtherLinkElement(otherLinks);
		OneSearchSearchNextPageElement nextPagePost = new OneSearchSearchNextPageElement();
		nextPagePost.setLinkHref("bobopost");
		nextPagePost.setLinkName("JohnnyPost");
		result.addOneSearchNextPagePostElement(nextPagePost);
	
		List params = new ArrayList();
		params.add(new OldMockOneSearchServer.OneSearchSearchCommand.OneSearchSearchElement(0, result));
		
		OneSearchSearchProcessParams osspp = new OneSearchSearchProcessParams();
		List dbs = new ArrayList();
		dbs.add("wf_google");
		osspp.setCheckedDatabases(dbs);
		osspp.setCustomerNumber("8888888");

		OldMockOneSearchServer server = new OldMockOneSearchServer();
		// The command receives both the reply list and the same params object the process below is
		// built from.
		MockCommand configCommand = new OldMockOneSearchServer.OneSearchSearchCommand(params, osspp);
		try
		{
			server.startServer();
			// Registered after the server starts but before the process runs, so the request sent
			// by processSearchRequest is answered by configCommand.
			server.addMockCommand("onesearch/dRequest", configCommand);

			// Built with true; the tests that pass true read results back from
			// getOneSearchResultList, while those passing false check rows in OneSearchResults
			// instead.
			OneSearchSearchProcess parser = new OneSearchSearchProcess(true, osspp);
			parser.processSearchRequest();
			// Checked first so that a parse that returns while still flagged as running fails
			// before the content checks.
			assertFalse(parser.isRunning());
			assertEquals(1, parser.getOneSearchResultList().size());
			// With exactly one element asserted above, next() returns that single parsed result;
			// the cast expects result elements in the list.
			OneSearchSearchResultElement results = (OneSearchSearchResultElement) (parser.getOneSearchResultList().iterator().next());
			assertEquals("5", results.getBeginningRecord());
			assertEquals("wf_google", results.getDataSource());
			assertEquals(1, results.getRemapEntries().size());
			assertEquals(1, results.getRemapOperatorEntries().size());
			assertEquals(1, results.getResults().size());
			assertEquals(1, results.getNextPageEntries().size());
			assertEquals(1, results.getOtherLinksEntries().size());
			assertEquals(1, results.getNextPagePostEntries().size());

		} finally
		{
			if (server != null)
			{
				server.stopServer();
			}
		}
	}
	
	/**
	 * Same as the first test, but both the reply's next-page link and the request's next-set link
	 * are one very long URL, so a long link must survive both the request and the parsing of the
	 * reply.
	 */
	public void testInhaleWithMockServerForResults_LongNextSetData() throws Exception
	{
		// create test data over 3000 characters long
		StringBuilder testURL = new StringBuilder();
		testURL.append("http://www.microsoft.com/index.jsp?param0=true");
		// The loop runs for i = 1 to 199, adding "&param" + i + "=" plus a random value. The fixed
		// text alone is 1928 characters. If each getChars(25) yields 25 characters, the URL
		// reaches 6903 characters.
		for (int i = 1; i < 200; i++)
			testURL.append("&param" + i + "=" + RandomHelper.getChars(25));
		
		OneSearchSearchResultElement result = new OneSearchSearchResultElement();
		result.setBeginningRecord("5");
		result.setDataSource("wf_google");
		OneSearchSearchResultRemapElement remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("GROK");
		remap.setAfter("GORK");
		result.addOneSearchRemapElement(remap);
		remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("PINK");
		remap.setAfter("BLUE");
		result.addOneSearchRemapOperatorElement(remap);
		OneSearchSearchResultEntryElement entry = new OneSearchSearchResultEntryElement();
		entry.setAuthor("Me");
		entry.setTitle("Fred");
		result.addOneSearchResultPageElement(entry);
		OneSearchSearchNextPageElement nextPage = new OneSearchSearchNextPageElement();
		nextPage.setLinkHref("bobo");
		nextPage.setLinkName("Johnny");
		// Replaces the "bobo" href set two lines up, so only the long URL reaches the reply.
		nextPage.setLinkHref(testURL.toString());
		result.addOneSearchNextPageElement(nextPage);
		OneSearchSearchOtherLinkElement otherLinks = new OneSearchSearchOtherLinkElement();
		otherLinks.setLinkHref("bobo");
		otherLinks.setLinkName("Johnny");
		otherLinks.setLinkDescription("DESC");
		result.addOneSearchOtherLinkElement(otherLinks);
		OneSearchSearchNextPageElement nextPagePost = new OneSearchSearchNextPageElement();
		nextPagePost.setLinkHref("bobopost");
		nextPagePost.setLinkName("JohnnyPost");
		result.addOneSearchNextPagePostElement(nextPagePost);
	
		List params = new ArrayList();
		params.add(new OldMockOneSearchServer.OneSearchSearchCommand.OneSearchSearchElement(0, result));
		
		OneSearchSearchProcessParams osspp = new OneSearchSearchProcessParams();
		List dbs = new ArrayList();
		dbs.add("wf_google");
		osspp.setCheckedDatabases(dbs);
		osspp.setCustomerNumber("8888888");
		// The same long URL is set on the request side, so the outgoing request carries it as
		// well.
		osspp.setNextSetLink(testURL.toString());

		OldMockOneSearchServer server = new OldMockOneSearchServer();
		MockCommand configCommand = new OldMockOneSearchServer.OneSearchSearchCommand(params, osspp);
		try
		{
			server.startServer();
			server.addMockCommand("onesearch/dRequest", configCommand);

			OneSearchSearchProcess parser = new OneSearchSearchProcess(true, osspp);
			parser.processSearchRequest();
			assertFalse(parser.isRunning());
			assertEquals(1, parser.getOneSearchResultList().size());
			OneSearchSearchResultElement results = (OneSearchSearchResultElement) (parser.getOneSearchResultList().iterator().next());
			assertEquals("5", results.getBeginningRecord());
			assertEquals("wf_google", results.getDataSource());
			assertEquals(1, results.getRemapEntries().size());
			assertEquals(1, results.getRemapOperatorEntries().size());
			assertEquals(1, results.getResults().size());
			assertEquals(1, results.getNextPageEntries().size());
			assertEquals(1, results.getOtherLinksEntries().size());
			assertEquals(1, results.getNextPagePostEntries().size());

		} finally
		{
			if (server != null)
			{
				server.stopServer();
			}
		}
	}
	
	/**
	 * Sends a configuration reply whose URL is a long generated string and also asks with a long
	 * next-set link, then checks that the three databases come back unchanged and in their
	 * original order.
	 */
	public void testInhaleWithMockServerForDatabaseResults_testLongURL() throws Exception
	{
		OneSearchDatabaseResult params = new OneSearchDatabaseResult();
		String origCustNum = "8888888";
		params.setCustomer("8888888");
		params.setDate("1/1/2007");
		params.setSearch("PIGS AND DOGS");
		params.setSite("FRED'S SITE");
		params.setTitle("Title goes Here");
		params.setUrl("http://www.microsoft.com");
		StringBuilder testURL = new StringBuilder();
		testURL.append("http://www.microsoft.com/index.jsp?param0=true");
		for (int i = 1; i < 200; i++)
			testURL.append("&param" + i + "=" + RandomHelper.getChars(25));
		params.setUrl(testURL.toString());
		// The three elements cover a null value, a null image file, and both checked states, so
		// the toXML comparisons below confirm each of these survives the round trip.
		OneSearchDatabaseElement element1 = new OneSearchDatabaseElement();
		element1.setChecked(false);
		element1.setImageFile("filePath");
		element1.setName("Reference Stuff");
		element1.setValue(null);
		params.addDatabase(element1);
		OneSearchDatabaseElement element2 = new OneSearchDatabaseElement();
		element2.setChecked(true);
		element2.setImageFile(null);
		element2.setName("Brittanica");
		element2.setValue("wf_brit special");
		params.addDatabase(element2);
		OneSearchDatabaseElement element3 = new OneSearchDatabaseElement();
		element3.setChecked(false);
		element3.setImageFile(null);
		element3.setName("Google");
		element3.setValue("wf_google");
		params.addDatabase(element3);
		
		OldMockOneSearchServer server = new OldMockOneSearchServer();
		// The command is given the same customer number and user type ("staff") that the request
		// below uses.
		MockCommand configCommand = new OldMockOneSearchServer.OneSearchConfigurationCommand(params, origCustNum, "staff");
		try
		{
			server.startServer();
			server.addMockCommand("onesearch/dRequest", configCommand);

			OneSearchSearchProcessParams srch = new OneSearchSearchProcessParams();
			srch.setUserType("staff");
			srch.setCustomerNumber(origCustNum);
			srch.setNextSetLink(testURL.toString());
			
			// Built with false and driven through processDatabaseRequest, the path whose output is
			// read from getOneSearchDatabaseList rather than the result list.
			OneSearchSearchProcess process = new OneSearchSearchProcess(false, srch);
			process.processDatabaseRequest();

			List result = process.getOneSearchDatabaseList();
			assertNotNull(result);
			assertEquals(3, result.size());

			OneSearchDatabaseElement check = null;
			check = (OneSearchDatabaseElement) result.get(0);
			// Comparing toXML output checks all serialized fields at once and index by index, so a
			// reordering of databases fails even when the set is the same.
			assertEquals(element1.toXML(), check.toXML());
			check = (OneSearchDatabaseElement) result.get(1);
			assertEquals(element2.toXML(), check.toXML());
			check = (OneSearchDatabaseElement) result.get(2);
			assertEquals(element3.toXML(), check.toXML());

		} finally
		{
			if (server != null)
			{
				server.stopServer();
			}
		}
	}
	
	/**
	 * Differs from the previous test in that only the request's next-set link is long; the
	 * configuration reply keeps the short URL.
	 */
	public void testInhaleWithMockServerForDatabaseResultsExtraLongURL() throws Exception
	{
		OneSearchDatabaseResult params = new OneSearchDatabaseResult();
		String origCustNum = "8888888";
		params.setCustomer("8888888");
		params.setDate("1/1/2007");
		params.setSearch("PIGS AND DOGS");
		params.setSite("FRED'S SITE");
		params.setTitle("Title goes Here");
		params.setUrl("http://www.microsoft.com");

		OneSearchDatabaseElement element1 = new OneSearchDatabaseElement();
		element1.setChecked(false);
		element1.setImageFile("filePath");
		element1.setName("Reference Stuff");
		element1.setValue(null);
		params.addDatabase(element1);

		OneSearchDatabaseElement element2 = new OneSearchDatabaseElement();
		element2.setChecked(true);
		element2.setImageFile(null);
		element2.setName("Brittanica");
		element2.setValue("wf_brit special");
		params.addDatabase(element2);

		OneSearchDatabaseElement element3 = new OneSearchDatabaseElement();
		element3.setChecked(false);
		element3.setImageFile(null);
		element3.setName("Google");
		element3.setValue("wf_google");
		params.addDatabase(element3);

		OldMockOneSearchServer server = new OldMockOneSearchServer();
		MockCommand configCommand = new OldMockOneSearchServer.OneSearchConfigurationCommand(params, origCustNum, "staff");
		try
		{
			server.startServer();
			server.addMockCommand("onesearch/dRequest", configCommand);

			OneSearchSearchProcessParams srch = new OneSearchSearchProcessParams();
			srch.setUserType("staff");
			srch.setCustomerNumber(origCustNum);
			StringBuilder testURL = new StringBuilder();
			testURL.append("http://www.microsoft.com/index.jsp?param0=true");
			// Same 199-parameter construction as in the other long-URL tests, here built after the
			// server is already running.
			for (int i = 1; i < 200; i++)
				testURL.append("&param" + i + "=" + RandomHelper.getChars(25));
			srch.setNextSetLink(testURL.toString());

			OneSearchSearchProcess process = new OneSearchSearchProcess(false, srch);
			process.processDatabaseRequest();

			List result = process.getOneSearchDatabaseList();
			assertNotNull(result);
			assertEquals(3, result.size());

			OneSearchDatabaseElement check = null;
			check = (OneSearchDatabaseElement) result.get(0);
			assertEquals(element1.toXML(), check.toXML());
			check = (OneSearchDatabaseElement) result.get(1);
			assertEquals(element2.toXML(), check.toXML());
			check = (OneSearchDatabaseElement) result.get(2);
			assertEquals(element3.toXML(), check.toXML());

		} finally
		{
			if (server != null)
			{
				server.stopServer();
			}
		}
	}
	
	/**
	 * Baseline for the two long-URL variants: a short URL in the reply and no next-set link on the
	 * request.
	 */
	public void testInhaleWithMockServerForDatabaseResults() throws Exception
	{
		OneSearchDatabaseResult params = new OneSearchDatabaseResult();
		String origCustNum = "8888888";
		params.setCustomer("8888888");
		params.setDate("1/1/2007");
		params.setSearch("PIGS AND DOGS");
		params.setSite("FRED'S SITE");
		params.setTitle("Title goes Here");
		params.setUrl("http://www.microsoft.com");
		OneSearchDatabaseElement element1 = new OneSearchDatabaseElement();
		element1.setChecked(false);
		element1.setImageFile("filePath");
		element1.setName("Reference Stuff");
		element1.setValue(null);
		params.addDatabase(element1);
		OneSearchDatabaseElement element2 = new OneSearchDatabaseElement();
		element2.setChecked(true);
		element2.setImageFile(null);
		element2.setName("Brittanica");
		element2.setValue("wf_brit special");
		params.addDatabase(element2);
		OneSearchDatabaseElement element3 = new OneSearchDatabaseElement();
		element3.setChecked(false);
		element3.setImageFile(null);
		element3.setName("Google");
		element3.setValue("wf_google");
		params.addDatabase(element3);
		
		OldMockOneSearchServer server = new OldMockOneSearchServer();
		MockCommand configCommand = new OldMockOneSearchServer.OneSearchConfigurationCommand(params, origCustNum, "staff");
		try
		{
			server.startServer();
			server.addMockCommand("onesearch/dRequest", configCommand);

			OneSearchSearchProcessParams srch = new OneSearchSearchProcessParams();
			srch.setUserType("staff");
			srch.setCustomerNumber(origCustNum);
			OneSearchSearchProcess process = new OneSearchSearchProcess(false, srch);
			process.processDatabaseRequest();

			List result = process.getOneSearchDatabaseList();
			assertNotNull(result);
			assertEquals(3, result.size());

			OneSearchDatabaseElement check = null;
			check = (OneSearchDatabaseElement) result.get(0);
			assertEquals(element1.toXML(), check.toXML());
			check = (OneSearchDatabaseElement) result.get(1);
			assertEquals(element2.toXML(), check.toXML());
			check = (OneSearchDatabaseElement) result.get(2);
			assertEquals(element3.toXML(), check.toXML());

		} finally
		{
			if (server != null)
			{
				server.stopServer();
			}
		}
	}

	/**
	 * Sends two result elements and checks that both are stored as rows under the search ID given
	 * in the params.
	 */
	public void testInhaleWithMockServerForResultsActuallyPopulatesInDatabase() throws Exception
	{
		OneSearchSearchResultElement result = new OneSearchSearchResultElement();
		result.setBeginningRecord("5");
		OneSearchSearchResultRemapElement remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("GROK");
		remap.setAfter("GORK");
		result.addOneSearchRemapElement(remap);
		remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("PINK");
		remap.setAfter("BLUE");
		result.addOneSearchRemapOperatorElement(remap);
		OneSearchSearchResultEntryElement entry = new OneSearchSearchResultEntryElement();
		entry.setAuthor("Me");
		entry.setTitle("Fred");
		result.addOneSearchResultPageElement(entry);

		List params = new ArrayList();
		params.add(new OldMockOneSearchServer.OneSearchSearchCommand.OneSearchSearchElement(0, result));
		// The same result object is sent twice, so the stored count of 2 shows that each reply
		// element becomes its own row even when the contents are identical.
		params.add(new OldMockOneSearchServer.OneSearchSearchCommand.OneSearchSearchElement(500, result));

		OneSearchSearchProcessParams osspp = new OneSearchSearchProcessParams();
		// Rows are written under this ID, and the count query below filters on SearchID=2000 to
		// match.
		osspp.setSearchID(new Long(2000));
		List dbs = new ArrayList();
		dbs.add("wf_google");
		osspp.setCheckedDatabases(dbs);
		osspp.setCustomerNumber("8888888");

		OldMockOneSearchServer server = new OldMockOneSearchServer();
		MockCommand configCommand = new OldMockOneSearchServer.OneSearchSearchCommand(params, osspp);
		try
		{
			server.startServer();
			server.addMockCommand("onesearch/dRequest", configCommand);

			// As in the other false-flag tests, success is judged by stored rows, not by the
			// in-memory list.
			OneSearchSearchProcess parser = new OneSearchSearchProcess(false, osspp);
			parser.processSearchRequest();
			assertFalse(parser.isRunning());

			assertEquals(2, DbUtil
					.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM OneSearchResults WHERE SearchID=2000"));

		} finally
		{
			if (server != null)
			{
				server.stopServer();
			}
		}
	}
	

	/**
	 * Runs the same search through OneSearchSearchThread on its own thread, with user type
	 * student, and checks that the one result is stored once the thread ends.
	 */
	public void testInhaleWithMockServerForResultsActuallyPopulatesInDatabaseThroughThread() throws Exception
	{
		OneSearchSearchResultElement result = new OneSearchSearchResultElement();
		result.setBeginningRecord("5");
		OneSearchSearchResultRemapElement remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("GROK");
		remap.setAfter("GORK");
		result.addOneSearchRemapElement(remap);
		remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("PINK");
		remap.setAfter("BLUE");
		result.addOneSearchRemapOperatorElement(remap);
		OneSearchSearchResultEntryElement entry = new OneSearchSearchResultEntryElement();
		entry.setAuthor("Me");
		entry.setTitle("Fred");
		result.addOneSearchResultPageElement(entry);

		List params = new ArrayList();
		params.add(new OldMockOneSearchServer.OneSearchSearchCommand.OneSearchSearchElement(0, result));

		OneSearchSearchProcessParams osspp = new OneSearchSearchProcessParams();
		osspp.setSearchID(new Long(2000));
		List dbs = new ArrayList();
		dbs.add("wf_google");
		osspp.setCheckedDatabases(dbs);
		osspp.setCustomerNumber("8888888");
		osspp.setUserType("student");

		OldMockOneSearchServer server = new OldMockOneSearchServer();
		MockCommand configCommand = new OldMockOneSearchServer.OneSearchSearchCommand(params, osspp);
		try
		{
			server.startServer();
			server.addMockCommand("onesearch/dRequest", configCommand);

			OneSearchSearchThread osst = new OneSearchSearchThread(osspp);
			Thread hinky = new Thread(osst);
			hinky.start();
			// Polls every 100 ms with no upper bound, so a search that never ends hangs this test
			// rather than failing it.
			while (hinky.isAlive())
			{
				// wait for search to finish
				Thread.sleep(100);
			}

			// The parser is read from the thread object only after the thread has died, so its
			// running flag is final here.
			OneSearchSearchProcess parser = osst.getParser();
			assertFalse(parser.isRunning());

			assertEquals(1, DbUtil
					.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM OneSearchResults WHERE SearchID=2000"));

		} finally
		{
			if (server != null)
			{
				server.stopServer();
			}
		}
	}

	/**
	 * Checks the exact query string built from params, including how a database name with a space
	 * and parentheses is escaped.
	 */
	public void testBuildParamsWithSpaces() throws Exception
	{
		OneSearchSearchProcessParams params = new OneSearchSearchProcessParams();
		params.setCustomerNumber("8888888");
		params.setUserType("staff");
		List checkedDbs = new ArrayList();
		checkedDbs.add("wf_space space(cool)");
		params.setCheckedDatabases(checkedDbs);

		String paramsToCheck = params.buildParams();

		// we need to build a new auth code because we cannot know what the time
		// was when the old one was created

		String authCode = EncryptionHelper.hashToHexString("14888888878"
				+ LocaleHelper.formatNormalizedDate(TimestampHelper.getNow()));
		// The auth code above hashes a fixed prefix joined to today's normalized date; if the date
		// rolls over between buildParams and that call, the two codes differ and the test fails.
		String destinyVersionRelease = DestinySystemProperties.getDestinyVersion_DestinyReleaseVersion();
		// Expected order: version, customer, auth code, user type, reqType, then three empty term
		// rows each on wf_keyword with AND before the second and third, then Command and
		// Databases. In the database name, a space becomes %20, "(" becomes %28 and ")" becomes
		// %29.
		assertEquals("vDestiny=" + destinyVersionRelease + "&oscust=8888888&" + "osauth=" + authCode + "&" + "osusertype=staff&"
				+ "reqType=TransResults&wf_term1=&" + "wf_field1=wf_keyword&"
				+ "wf_op2=AND&wf_term2=&" + "wf_field2=wf_keyword&"
				+ "wf_op3=AND&wf_term3=&" + "wf_field3=wf_keyword&"
				+ "Command=Search&" + "Databases=wf_space%20space%28cool%29", paramsToCheck);
	}

	/**
	 * Sends three result elements through the threaded path and checks both the parser's search
	 * order while running and the three stored rows.
	 */
	public void testInhaleWithMockServerForResultsThroughThreadWithMultiData() throws Exception
	{
		OneSearchSearchResultElement result = new OneSearchSearchResultElement();
		result.setBeginningRecord("5");
		OneSearchSearchResultRemapElement remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("GROK");
		remap.setAfter("GORK");
		result.addOneSearchRemapElement(remap);
		remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("PINK");
		remap.setAfter("BLUE");
		result.addOneSearchRemapOperatorElement(remap);
		OneSearchSearchResultEntryElement entry = new OneSearchSearchResultEntryElement();
		entry.setAuthor("Me");
		entry.setTitle("Fred");
		result.addOneSearchResultPageElement(entry);

		List params = new ArrayList();
		params.add(new OldMockOneSearchServer.OneSearchSearchCommand.OneSearchSearchElement(0, result));
		params.add(new OldMockOneSearchServer.OneSearchSearchCommand.OneSearchSearchElement(0, result));
		params.add(new OldMockOneSearchServer.OneSearchSearchCommand.OneSearchSearchElement(0, result));

		OneSearchSearchProcessParams osspp = new OneSearchSearchProcessParams();
		osspp.setSearchID(new Long(2000));
		List dbs = new ArrayList();
		dbs.add("wf_google");
		osspp.setCheckedDatabases(dbs);
		osspp.setCustomerNumber("8888888");

		OldMockOneSearchServer server = new OldMockOneSearchServer();
		MockCommand configCommand = new OldMockOneSearchServer.OneSearchSearchCommand(params, osspp);
		try
		{
			server.startServer();
			server.addMockCommand("onesearch/dRequest", configCommand);

			OneSearchSearchThread osst = new OneSearchSearchThread(osspp);
			Thread hinky = new Thread(osst);
			hinky.start();
			// Waits a fixed second, then expects the parser's search order to be 3 for the three
			// reply elements; a run that has not reached the third element by then fails here.
			Thread.sleep(1000);
			assertEquals("search Order", 3, osst.getParser().getSearchOrder());
			int counter = 0;
			// Then waits at most 100 × 100 ms = 10 s for the thread; the row count is asserted
			// whether or not the thread finished within that time.
			while (hinky.isAlive() && (counter < 100))
			{
				// wait for search to finish
				counter++;
				Thread.sleep(100);
			}
			assertEquals(3, DbUtil
					.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM OneSearchResults WHERE SearchID=2000"));

		} finally
		{
			if (server != null)
			{
				server.stopServer();
			}
		}
	}

	/**
	 * Runs a two-element search and checks that it writes its rows but leaves no stream.xml or
	 * workfile.xml in the temp directory.
	 */
	public void testTestingWriteCodeStaysCommentedOut() throws Exception
	{
		OneSearchSearchResultElement result = new OneSearchSearchResultElement();
		result.setBeginningRecord("5");
		OneSearchSearchResultRemapElement remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("GROK");
		remap.setAfter("GORK");
		result.addOneSearchRemapElement(remap);
		remap = new OneSearchSearchResultRemapElement();
		remap.setBefore("PINK");
		remap.setAfter("BLUE");
		result.addOneSearchRemapOperatorElement(remap);
		OneSearchSearchResultEntryElement entry = new OneSearchSearchResultEntryElement();
		entry.setAuthor("Me");
		entry.setTitle("Fred");
		result.addOneSearchResultPageElement(entry);

		List params = new ArrayList();
		params.add(new OldMockOneSearchServer.OneSearchSearchCommand.OneSearchSearchElement(0, result));
		params.add(new OldMockOneSearchServer.OneSearchSearchCommand.OneSearchSearchElement(500, result));

		OneSearchSearchProcessParams osspp = new OneSearchSearchProcessParams();
		osspp.setSearchID(new Long(2000));
		List dbs = new ArrayList();
		dbs.add("wf_google");
		osspp.setCheckedDatabases(dbs);
		osspp.setCustomerNumber("8888888");

		OldMockOneSearchServer server = new OldMockOneSearchServer();
		MockCommand configCommand = new OldMockOneSearchServer.OneSearchSearchCommand(params, osspp);

		// debug output files in the temp directory must not be written while searching
		File badFile1 = new File(FileHelper.getTmpDir() + "stream.xml");
		File badFile2 = new File(FileHelper.getTmpDir() + "workfile.xml");

		try
		{
			// Deleted before the search so that any such file found afterwards was written by this
			// run.
			FileHelper.deleteNoThrow(badFile1);
			FileHelper.deleteNoThrow(badFile2);

			server.startServer();
			server.addMockCommand("onesearch/dRequest", configCommand);

			OneSearchSearchProcess parser = new OneSearchSearchProcess(false, osspp);
			parser.processSearchRequest();
			assertFalse(parser.isRunning());

			// Two rows for two reply elements; the file checks below then confirm the search wrote
			// nothing to the temp directory.
			assertEquals(2, DbUtil
					.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM OneSearchResults WHERE SearchID=2000"));
			assertFalse("This file should NOT exist after processing the search request", badFile1.exists());
			assertFalse("This file should also NOT exist after processing the search request", badFile2.exists());

		} finally
		{
			if (server != null)
			{
				server.stopServer();
			}
		}
	}

	/**
	 * Serves the unterminated text "<crap" in place of a result's XML and checks that the failed
	 * parse still clears the running flag and leaves an error reason.
	 */
	public void testInvalidXMLClearsRunningFlag() throws Exception
	{
		OldMockOneSearchServer server = new OldMockOneSearchServer();
		try
		{

			server.startServer();
			OneSearchBogusElement bogus = new OneSearchBogusElement("<crap");
			List params = new ArrayList();
			params.add(new OldMockOneSearchServer.OneSearchSearchCommand.OneSearchSearchElement(0, bogus));
			OneSearchSearchProcessParams osspp = new OneSearchSearchProcessParams();
			osspp.setSearchID(new Long(2000));
			List dbs = new ArrayList();
			dbs.add("wf_google");
			osspp.setCheckedDatabases(dbs);
			osspp.setCustomerNumber("8888888");
			MockCommand configCommand = new OldMockOneSearchServer.OneSearchSearchCommand(params, osspp);
			server.addMockCommand("onesearch/dRequest", configCommand);

			OneSearchSearchProcess parser = new OneSearchSearchProcess(true, osspp);
			parser.processSearchRequest();
			assertFalse(parser.isRunning());
			// assertNotSame with null passes only when getErrorReason returns a non-null
			// reference.
			assertNotSame("Error reason should not be null", null, parser.getErrorReason());

		} finally
		{
			if (server != null)
			{
				server.stopServer();
			}
		}
	}

	/**
	 * Result element whose toXML returns whatever text it was given, letting a test place
	 * malformed XML where a result's XML would go. It is an inner class, so it is created from
	 * within a test instance.
	 */
	class OneSearchBogusElement extends OneSearchSearchResultElement
	{
		String xml = null;

		public OneSearchBogusElement(String xml)
		{
			this.xml = xml;
		}

		@Override
		public String toXML()
		{
			return xml;
		}
	}

	/**
	 * Configures logging first, then runs only this class through DestinyTestRunner, selected by
	 * its class name.
	 */
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName =
		{ OneSearchSearchProcessTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		// Get the Test Level
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// Get a specific combination of test methods
		if (testType != null
				|| newSuite == null
				|| newSuite
				.countTestCases() < 1)
		{
			// newSuite has just been created empty, so countTestCases() is 0 and this branch is
			// taken whatever test_type holds; getSpecificTestMethods supplies the tests.
			newSuite = getSpecificTestMethods(OneSearchSearchProcessTest.class);
		}

		// Kept in the static field so tearDown and the count assertions can use its connection;
		// the runner receives this wrapper, not the bare suite.
		setup = new UtilTestSetup(newSuite);

		return setup;
	}
}
