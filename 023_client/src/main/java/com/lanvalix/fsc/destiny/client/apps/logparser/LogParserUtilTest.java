/*
 * Checks how LogParserUtil classifies hand-built LogEntryObject records and how it condenses raw
 * log messages. Most tests set a category, URL and URL parameter string (or a message) on a fresh
 * entry. They then assert which predicates return true or false: checkout, check-in, search,
 * browse, title-detail, exception and JavaScript-error. Several tests reuse the same entry between
 * assertions so that only one field changes. Other tests give multi-line error text to
 * getBriefExceptionDescription and expect one summary line, and give address strings to
 * parseIPString. No state is shared between test methods, and suite() decides which of them run.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This test case contains tests for various methods in <code>LogParserUtil</code>.
 */
public final class LogParserUtilTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * The name handed to the superclass names the test method this instance runs, which is how
	 * suite() builds a case for testIsJSError alone.
	 */
	public LogParserUtilTest(String testName) {
		super(testName);
	} 

	/**
	 * setUp and tearDown only delegate to the superclass, so whatever fixture DestinyTestCase
	 * prepares stays in place around every test; any per-test setup added here should come after
	 * the super call.
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
	 } 

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	 } 
	 
	/**
	 * An entry whose category is initialrequest is rejected by every checkout predicate and by
	 * isException. This holds even though its URL is the checkout handler and its parameters carry
	 * a searchString and a patronID; every positive scan case below uses category request instead.
	 */
	public void testCheckout_InitialRequestCategory() throws Exception {
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("initialrequest");
		entry.setUrl("/circulation/servlet/handlecheckoutform.do");
		// The parameter text is a query string followed by whitespace and space-separated trailing
		// fields such as patronID=404 (copyID in later tests), and the whole combined text is
		// stored as the URL parameters.
		entry.setUrlParams("go.x=0&lostCopyID=&searchLocalPatronsOnly=on&copyInCrumb=false&toClassMode=false" +
		"&actionOnCopyList=&toTeacherMode=false&textbookMode=false&ButtonNameChangeTextbookClass=&go.y=0&searchString=p+1 " +
		" patronID=404");
		assertTrue(!LogParserUtil.isPatronCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isUnknownCheckoutScan(entry));
		assertTrue(!LogParserUtil.isException(entry));
	}

	/**
	 * The boolean argument of isPatronCheckoutScan and isCopyCheckoutScan follows the textbookMode
	 * parameter: with textbookMode=false only the false variant matches, and the second half shows
	 * the reverse. Here the entry has a non-empty searchString with toTeacherMode and toClassMode
	 * both false.
	 */
	public void testCheckout_patron() throws Exception {
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/circulation/servlet/handlecheckoutform.do");
		entry.setUrlParams("toTeacherMode=false&ButtonNameChangeTextbookClass=&searchString=9503127" +
		"&actionOnCopyList=&lostCopyID=&copyInCrumb=false&searchLocalPatronsOnly=on&toClassMode=false&textbookMode=false  " +
		" patronID=170583");
		assertTrue(LogParserUtil.isPatronCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isPatronCheckoutScan(entry, true));
		assertTrue(!LogParserUtil.isTeacherCheckoutScan(entry));
		assertTrue(!LogParserUtil.isClassCheckoutScan(entry));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, true));
		assertTrue(!LogParserUtil.isUnknownCheckoutScan(entry));
		assertTrue(!LogParserUtil.isException(entry));

		// The same entry is reused with only textbookMode changed from false to true, so any
		// difference in the results below comes from that one parameter.
		entry.setUrlParams("toTeacherMode=false&ButtonNameChangeTextbookClass=&searchString=9503127" +
		"&actionOnCopyList=&lostCopyID=&copyInCrumb=false&searchLocalPatronsOnly=on&toClassMode=false&textbookMode=true  " +
		" patronID=170583");
		assertTrue(!LogParserUtil.isPatronCheckoutScan(entry, false));
		assertTrue(LogParserUtil.isPatronCheckoutScan(entry, true));
		assertTrue(!LogParserUtil.isTeacherCheckoutScan(entry));
		assertTrue(!LogParserUtil.isClassCheckoutScan(entry));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, true));
		assertTrue(!LogParserUtil.isUnknownCheckoutScan(entry));
		assertTrue(!LogParserUtil.isException(entry));

	}	
	
	/**
	 * toTeacherMode=true makes the entry a teacher scan and keeps it from counting as a patron
	 * scan, although searchString is non-empty; textbookMode=true and a textbookClassID are
	 * present as well.
	 */
	public void testCheckout_teacher() throws Exception {
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/circulation/servlet/handlecheckoutform.do");
		entry.setUrlParams("toTeacherMode=true&copyInCrumb=false&searchString=35&ButtonNameChangeTextbookClass=" +
		"&actionOnCopyList=&lostCopyID=&textbookClassID=1447&toClassMode=false&textbookMode=true  patronID=11533");
		assertTrue(!LogParserUtil.isPatronCheckoutScan(entry, false));
		assertTrue(LogParserUtil.isTeacherCheckoutScan(entry));
		assertTrue(!LogParserUtil.isClassCheckoutScan(entry));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, true));
		assertTrue(!LogParserUtil.isUnknownCheckoutScan(entry));
		assertTrue(!LogParserUtil.isException(entry));
	}	
	
	/**
	 * Identical to the previous test except that textbookClassSectionID replaces textbookClassID,
	 * so both parameter names must lead to the same teacher-scan result.
	 */
	public void testCheckout_teacher_textbookClassSectionIDParam() throws Exception {
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/circulation/servlet/handlecheckoutform.do");
		entry.setUrlParams("toTeacherMode=true&copyInCrumb=false&searchString=35&ButtonNameChangeTextbookClass=" +
		"&actionOnCopyList=&lostCopyID=&textbookClassSectionID=1447&toClassMode=false&textbookMode=true  patronID=11533");
		assertTrue(!LogParserUtil.isPatronCheckoutScan(entry, false));
		assertTrue(LogParserUtil.isTeacherCheckoutScan(entry));
		assertTrue(!LogParserUtil.isClassCheckoutScan(entry));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, true));
		assertTrue(!LogParserUtil.isUnknownCheckoutScan(entry));
		assertTrue(!LogParserUtil.isException(entry));
	}	
	
	/**
	 * toClassMode=true with toTeacherMode=false and no textbook class parameter gives a class
	 * scan. Compare testCheckout_textbook, where toClassMode=true plus a textbookClassID and a
	 * trailing copyID gives a textbook copy scan instead.
	 */
	public void testCheckout_toClass() throws Exception {
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/circulation/servlet/handlecheckoutform.do");
		entry.setUrlParams("toTeacherMode=false&copyInCrumb=false&searchString=classname&ButtonNameChangeTextbookClass=" +
		"&actionOnCopyList=&lostCopyID=&toClassMode=true&textbookMode=true  patronID=52318");
		assertTrue(!LogParserUtil.isPatronCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isTeacherCheckoutScan(entry));
		assertTrue(LogParserUtil.isClassCheckoutScan(entry));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, true));
		assertTrue(!LogParserUtil.isUnknownCheckoutScan(entry));
		assertTrue(!LogParserUtil.isException(entry));
	}	

	/**
	 * Test a series of URL parameters and parameter sets that should be filtered
	 */
	public void testCheckout_unknownOrOther() throws Exception {
		// Neither parameter set may classify as any scan, including isUnknownCheckoutScan. The
		// first is a renewal-block override (renewAll, overrideblocks, URL-encoded blockMessages)
		// with an empty searchString and trailing patronID and copyID. The second, set below, is a
		// breadcrumb restore with none of the checkout fields.
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/circulation/servlet/handlecheckoutform.do");
		entry.setUrlParams("renewAll=false&lostCopyID=&previousBarcode=t+1&searchLocalPatronsOnly=true" +
		 "&copyInCrumb=false&toClassMode=false&actionOnCopyList=&toTeacherMode=false&overrideblocks=Yes&ButtonNameChangeTextbookClass=" +
		 "&textbookMode=false&searchString=&blockMessages=%3Cul%3E%0D%0A%3Cli%3ETest+Patron+1+%28Barcode%3A+P+1%29%3C%2Fli%3E%0D%0A%0D%0A%3Cul%3E%3Cli%3ERenewal+limit+reached.%3C%2Fli%3E%3C%2Ful%3E%0D%0A%3C%2Ful%3E  " +
		 "  patronID=404 copyID=100");
		assertTrue(!LogParserUtil.isPatronCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, true));
		assertTrue(!LogParserUtil.isUnknownCheckoutScan(entry));
		assertTrue(!LogParserUtil.isException(entry));
		
		// Only the parameters are replaced, so category and URL still describe a checkout request;
		// the parameter content alone must keep this entry from matching.
		entry.setUrlParams("restoreFromCrumb=1&l2m=Check+Out&formSignature=&formName=circulation_servlet_" +
				"CheckoutForm&tm=Circulation&breadCrumbIndex=43");
		assertTrue(!LogParserUtil.isPatronCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isUnknownCheckoutScan(entry));
		assertTrue(!LogParserUtil.isException(entry));
	}	

	/**
	 * A renew action on the copy list, with copyID both in the query and in the trailing fields,
	 * counts as a library copy scan. The parameters carry no textbookMode at all, yet the false
	 * variant matches and the true one does not.
	 */
	public void testCheckout_library() throws Exception {
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/circulation/servlet/handlecheckoutform.do");
		entry.setUrlParams("copyID=1338296&searchString=T+7168416&actionOnCopyList=renew" +
		"&searchLocalPatronsOnly=true     patronID=184865 copyID=1338296");
		assertTrue(!LogParserUtil.isPatronCheckoutScan(entry, false));
		assertTrue(LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, true));
		assertTrue(!LogParserUtil.isUnknownCheckoutScan(entry));
		assertTrue(!LogParserUtil.isException(entry));
	}	
	
	/**
	 * With textbookMode=true, toClassMode=true, a textbookClassID and a trailing copyID, only the
	 * textbook variant of isCopyCheckoutScan matches, and the non-empty searchString does not make
	 * it a patron scan.
	 */
	public void testCheckout_textbook() throws Exception {
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/circulation/servlet/handlecheckoutform.do");
		entry.setUrlParams("toTeacherMode=false&copyInCrumb=false&searchString=X+0052631" +
				"&ButtonNameChangeTextbookClass=&actionOnCopyList=&lostCopyID=&textbookClassID=225&toClassMode=true&textbookMode=true     " +
				"patronID=17316 copyID=469051");
		assertTrue(!LogParserUtil.isPatronCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(LogParserUtil.isCopyCheckoutScan(entry, true));
		assertTrue(!LogParserUtil.isUnknownCheckoutScan(entry));
		assertTrue(!LogParserUtil.isException(entry));
	}		
	
	/**
	 * Same as testCheckout_textbook with textbookClassSectionID in place of textbookClassID; both
	 * names must give the textbook copy scan.
	 */
	public void testCheckout_textbook_textbookClassSectionID() throws Exception {
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/circulation/servlet/handlecheckoutform.do");
		entry.setUrlParams("toTeacherMode=false&copyInCrumb=false&searchString=X+0052631" +
				"&ButtonNameChangeTextbookClass=&actionOnCopyList=&lostCopyID=&textbookClassSectionID=225&toClassMode=true&textbookMode=true     " +
				"patronID=17316 copyID=469051");
		assertTrue(!LogParserUtil.isPatronCheckoutScan(entry, false));
		assertTrue(!LogParserUtil.isCopyCheckoutScan(entry, false));
		assertTrue(LogParserUtil.isCopyCheckoutScan(entry, true));
		assertTrue(!LogParserUtil.isUnknownCheckoutScan(entry));
		assertTrue(!LogParserUtil.isException(entry));
	}		

	
	/**
	 * Test to make sure we are correctly detecting a basic search request.
	 */
	public void testIsBasicSearch() throws Exception {
		// Each valid set has searchType=keyword and a keywordText, plus the x and y coordinates of
		// whichever image button was pressed (keyword, title, author, subject or series), as an
		// HTML image input submits them. Parameter order varies between sets, so detection must
		// not depend on order.
		final String[] VALID_PARAMS = {
				"siteTypeID=-2&searchType=keyword&keyword.y=0&keywordText=red&keyword.x=0",
				"keywordText=red&siteTypeID=-2&keyword.y=3&keyword.x=25&searchType=keyword",
				"keywordText=red&siteTypeID=-2&title.y=38&title.x=47&searchType=keyword",
			 	"author.y=23&author.x=31&keywordText=red&siteTypeID=-2&searchType=keyword",
			 	"keywordText=red&siteTypeID=-2&searchType=keyword&subject.y=27&subject.x=33",
			 	"keywordText=red&series.y=24&siteTypeID=-2&series.x=35&searchType=keyword"
		};
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/cataloging/servlet/handlebasicsearchform.do");
		// One entry is reused and each pass replaces only the parameters, so after the loop the
		// entry still holds the last set, the series-button one.
		for (int index = 0; index < VALID_PARAMS.length; index++) {
			entry.setUrlParams(VALID_PARAMS[index]);
			assertTrue(LogParserUtil.isBasicSearch(entry));
			assertFalse(LogParserUtil.isException(entry));
		}
		
		// Switching to the present URL while the last valid parameter set is still in place must
		// defeat detection, so a basic search needs the handler URL, not just matching parameters.
		entry.setUrl("/cataloging/servlet/presentbasicsearchform.do");
		assertFalse(LogParserUtil.isException(entry));
		assertFalse(LogParserUtil.isBasicSearch(entry));
		assertFalse(LogParserUtil.isBasicSearch(entry));
		assertFalse(LogParserUtil.isBasicSearchAuthor(entry));
		
		// The handler URL with category initialrequest is also rejected, so the category check
		// applies even when URL and parameters would otherwise match.
		entry.setCategory("initialrequest");
		entry.setUrl("/cataloging/servlet/handlebasicsearchform.do");
		assertFalse(LogParserUtil.isBasicSearch(entry));
		assertFalse(LogParserUtil.isException(entry));
		assertFalse(LogParserUtil.isBasicSearchAuthor(entry));
		
		// Back on category request with the handler URL, a breadcrumb-restore parameter set
		// without searchType or keywordText is not a basic search.
		entry.setCategory("request");
		entry.setUrlParams("restoreFromCrumb=1&l2m=Basic+Search&formSignature=saveData&formName=cataloging_servlet_BasicSearchForm&tm=Catalog&breadCrumbIndex=46");
		assertFalse(LogParserUtil.isBasicSearch(entry));
		assertFalse(LogParserUtil.isException(entry));
		assertFalse(LogParserUtil.isBasicSearchAuthor(entry));
	}
	
	/**
	 * Test to make sure we are correctly identifying search types in a basic search request.
	 */
	public void testIsBasicSearchTypes() throws Exception {
		// isBasicSearchAuthor accepts the author button's x coordinate alone, its y coordinate
		// alone, or both, and rejects a request whose pressed button was title. All four sets
		// share searchType=keyword, so the button decides the result.
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/cataloging/servlet/handlebasicsearchform.do");
		
		entry.setUrlParams("author.x=55&keywordText=Tamora+Pierce&searchType=keyword&siteTypeID=-2&author.y=25");
		assertTrue(LogParserUtil.isBasicSearchAuthor(entry));
		
		entry.setUrlParams("author.x=55&keywordText=Tamora+Pierce&searchType=keyword&siteTypeID=-2");
		assertTrue(LogParserUtil.isBasicSearchAuthor(entry));

		entry.setUrlParams("keywordText=Tamora+Pierce&searchType=keyword&siteTypeID=-2&author.y=25");
		assertTrue(LogParserUtil.isBasicSearchAuthor(entry));
		
		entry.setUrlParams("keywordText=espn&searchType=keyword&siteTypeID=-2&title.y=13&title.x=25");
		assertFalse(LogParserUtil.isBasicSearchAuthor(entry));		
	}
	
	/**
	 * Both the handle and the present browse URLs count as browse requests, each with different
	 * parameters. The final step keeps the present URL but changes the category to initialrequest,
	 * which must make isBrowse false.
	 */
	public void testIsBrowse() throws Exception {
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/cataloging/servlet/handlebrowsesearchresultsform.do");
		entry.setUrlParams("searchKey=RHODE+ISLAND&siteTypeID=-1&searchType=keyword&searchText=red");
		assertTrue(LogParserUtil.isBrowse(entry));
		assertTrue(!LogParserUtil.isException(entry));
		
		entry.setUrl("/cataloging/servlet/presentbrowsesearchresultsform.do");
		entry.setUrlParams("userClickedBrowseTab=true&siteTypeID=-1&searchType=keyword&searchText=red");
		assertTrue(LogParserUtil.isBrowse(entry));
		assertTrue(!LogParserUtil.isException(entry));
		
		entry.setCategory("initialrequest");
		assertTrue(!LogParserUtil.isBrowse(entry));
		assertTrue(!LogParserUtil.isException(entry));
	}
	
	/**
	 * Test a series of URL parameters and parameter sets that should be filtered
	 */
	public void testIsCheckIn_library() throws Exception {
		// isCheckIn takes the textbook flag the same way as the checkout checks:
		// textbookMode=false matches only the false variant. The second set adds inLibraryUse=on
		// and has no go-button coordinates, and still counts as a library check-in.
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/circulation/servlet/handlecheckinform.do");
		entry.setUrlParams("go.x=18&barcode=t1&changedConditionCopyID=&textbookMode=false&go.y=9");
		assertTrue(LogParserUtil.isCheckIn(entry, false));
		assertTrue(!LogParserUtil.isCheckIn(entry, true));
		assertTrue(!LogParserUtil.isException(entry));
		
		entry.setUrl("/circulation/servlet/handlecheckinform.do");
		entry.setUrlParams("inLibraryUse=on&barcode=0202501545521&textbookMode=false&changedConditionCopyID=");
		assertTrue(LogParserUtil.isCheckIn(entry, false));
		assertTrue(!LogParserUtil.isCheckIn(entry, true));
		assertTrue(!LogParserUtil.isException(entry));
	}

	/**
	 * Test a series of URL parameters and parameter sets that should be filtered
	 */	
	public void testIsCheckIn_textbook() throws Exception {
		// The mirror of the library case: textbookMode=true matches only isCheckIn(entry, true).
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/circulation/servlet/handlecheckinform.do");
		entry.setUrlParams("barcode=X078355&textbookMode=true&changedConditionCopyID=");
		assertTrue(!LogParserUtil.isCheckIn(entry, false));
		assertTrue(LogParserUtil.isCheckIn(entry, true));
		assertTrue(!LogParserUtil.isException(entry));	
	}

	/**
	 * Tests whether log entries are recognized as exceptions.
	 */
	public void testIsException() throws Exception {
		// The three cases cover a trace, a plain status line and a one-line socket message.
		// EXCEPTION is an exception class line followed by tab-indented "at" frames joined with CR
		// LF, and MESSAGE puts a job summary line in front of it.
		final String EXCEPTION = "java.lang.SOMEBOGUSERROR\r\n" +
				"\tat com.lanvalix.fsc.destiny.session.backoffice.remote.data.PatronCircReportParameters.gimmeReportSubTitle(Lcom.lanvalix.fsc.destiny.session.common.SessionStoreProxy;)Ljava.lang.String;(SourceFile:383)\r\n" +
				"\tat com.lanvalix.fsc.destiny.session.backoffice.remote.PatronCircReportJob.populateParameters()Ljava.util.Map;(SourceFile:369)\r\n" +
				"\tat com.lanvalix.fsc.destiny.session.backoffice.remote.BaseReportJob.run()V(SourceFile:140)\r\n" +
				"\tat com.lanvalix.fsc.churchill.JobWrapper.run()V(JobWrapper.java:126)\r\n" +
				"\tat java.lang.Thread.run()V(Unknown Source)\r\n" +
				"\tat java.lang.Thread.startThreadFromVM(Ljava.lang.Thread;)V(Unknown Source)";
		final String MESSAGE = "Runtime exception running job: Checked Out/Overdue/Fines - Running - JobID: 36776 - SiteID: 311 - UserID: 9019\r\n" + 
				EXCEPTION;
		
		// The first entry sets only the message, with no category, URL or ndc, and must still be
		// flagged as an exception.
		LogEntryObject entry = new LogEntryObject();
		entry.setMessage(MESSAGE);
		assertTrue(LogParserUtil.isException(entry));
		
		// A memory status line with no exception class and no frames is not an exception.
		entry.setMessage("2004-10-25 23:50:15   JobLauncher ()  RAM UPDATE:     free Memory: 299135464  total Memory: 1342177280");
		assertTrue(!LogParserUtil.isException(entry));
		
		// The same entry is reused, so category ContextRedirector and ndc "()" are set before the
		// message. A single socket line with no trace is then still flagged as an exception.
		entry.setCategory("ContextRedirector");
		entry.setNdc("()");
		entry.setMessage("SocketException writing to client: Connection reset by peer");
		assertTrue(LogParserUtil.isException(entry));		
	}
	/**
     * Tests whether the LogEntryObject is a title detail rquest
	 */
	public void testIsTitleDetail() throws Exception {
		// presenttitledetailform with a bibID is a title detail for different bibID values.
		// Changing the category to initialrequest on the same entry makes it fail, as with the
		// other request checks.
		LogEntryObject entry = new LogEntryObject();
		entry.setCategory("request");
		entry.setUrl("/cataloging/servlet/presenttitledetailform.do");
		entry.setUrlParams("bibID=192169&siteTypeID=-2");
		assertTrue(LogParserUtil.isTitleDetail(entry));
		assertTrue(!LogParserUtil.isException(entry));
		
		entry.setUrlParams("bibID=8990&siteTypeID=-2");
		assertTrue(LogParserUtil.isTitleDetail(entry));
		assertTrue(!LogParserUtil.isException(entry));
		
		entry.setCategory("initialrequest");
		assertTrue(!LogParserUtil.isTitleDetail(entry));
		assertTrue(!LogParserUtil.isException(entry));
	}
	
	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_UnknownError() throws Exception {
		// The getBriefExceptionDescription tests share one shape: a header line, then an exception
		// line "class: message", then frames. Here the asterisk banner is skipped, and the
		// expected result is the exception line with its trailing CR LF and all frame text
		// removed.
		final String MESSAGE = "**** Unexpected error occurred ****\r\n" +
				"java.net.SocketException: Connection aborted by peer\r\n" +
				"at jrockit.net.SocketNativeIO.write(IIIZ)I(Unknown Source)\r\n" +
				"at jrockit.net.SocketNativeIO.write(III)I(Optimized Method)\r\n" +
				"at jrockit.io.NativeIO.write(Ljava.io.FileDescriptor;II)I(Optimized Method)";
		assertEquals("java.net.SocketException: Connection aborted by peer", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}

	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_RootCause() throws Exception {
		// The "Root Cause" banner is handled like any header: the result is the line after it,
		// without the frame or the trailing line break.
		final String MESSAGE = "----- Root Cause -----\r\n" +
				"javax.management.MalformedObjectNameException: missing domain\r\n" +
				"at javax.management.ObjectName.init(Ljava.lang.String;)V(ObjectName.java:205)\r\n";
		assertEquals("javax.management.MalformedObjectNameException: missing domain", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}
	
	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */	
	public void testGetBriefExceptionMessage_LoginFailure() throws Exception {
		// Unlike the other cases, a Login Failure header is itself the expected result, whatever
		// the LoginFailureException message below it says; both variants must give the same
		// string.
		final String[] MESSAGE = {
				"Login Failure\r\n" +
				"com.lanvalix.fsc.destiny.session.common.LoginFailureException: Invalid user id or password.\r\n",
				"Login Failure\r\n" +
				"com.lanvalix.fsc.destiny.session.common.LoginFailureException: Patron doesn't belong to the site.\r\n"
		};
		
		for (int index = 0; index < MESSAGE.length; index++) {
			assertEquals("Login Failure", LogParserUtil.getBriefExceptionDescription(MESSAGE[index]));
		}
	} 
	
	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_ServletJSPThrewException() throws Exception {
		// The expected string keeps the exception message verbatim, including braces, spaces and
		// the drive-letter path; the Java literal "\\" is one backslash in both the input and the
		// expected value.
		final String MESSAGE = "ApplicationDispatcher[] Servlet.service() for servlet jsp threw exception\r\n" +
				"org.apache.jasper.JasperException: Job Summary file {D:\\FSC-Destiny/fsc/districtResources/output/reports//166/Daily " + 
			 	"Holds Processor28090.html} does not exist.\r\n" +				 
				"    at org.apache.jasper.servlet.JspServletWrapper.service(Ljavax.servlet.http.HttpServletRequest;Ljavax.servlet.http.HttpServletResponse;Z)V(Optimized Method)\r\n" +
				"    at org.apache.jasper.servlet.JspServlet.serviceJspFile(Ljavax.servlet.http.HttpServletRequest;Ljavax.servlet.http.HttpServletResponse;Ljava.lang.String;Ljava.lang.Throwable;Z)V(Optimized Method)\r\n";		
		assertEquals("org.apache.jasper.JasperException: Job Summary file {D:\\FSC-Destiny/fsc/districtResources/output/reports//166/Daily " + 
			 	"Holds Processor28090.html} does not exist.", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}

	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_RunReport() throws Exception {
		// Same shape as the unknown-error case, but the header is a servlet.service line naming a
		// different servlet; the header text differs while the expected exception line is the
		// same.
		final String MESSAGE = "Servlet.service() for servlet RunReport threw exception\r\n" +
				"java.net.SocketException: Connection aborted by peer\r\n" +
				"at jrockit.net.SocketNativeIO.write(IIIZ)I(Unknown Source)";
		assertEquals("java.net.SocketException: Connection aborted by peer", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}	

	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_ExceptionInProcessException() throws Exception {
		// The header here carries a request URL with a query string. The exception line has no
		// colon or message, so the expected result is the bare class name.
		final String MESSAGE = "Caught an Exception in processException for request: /cataloging/servlet/handlebasicsearchform.do?searchType=everything&keywordText=&siteTypeID=-2\r\n" + 
				"java.util.ConcurrentModificationException\r\n" +
				"at java.util.TreeMap$EntryIterator.nextEntry()Ljava.util.TreeMap$Entry;(Optimized Method)";
		assertEquals("java.util.ConcurrentModificationException", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}	
	
	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_TransactionRollback() throws Exception {
		// The header itself names exception types and ends with "causedBy:", yet the expected
		// result is the following line, so a header that mentions exceptions must not be taken as
		// the summary.
		final String MESSAGE = "TransactionRolledbackException in method: public abstract java.lang.Long " +
				"com.lanvalix.fsc.destiny.entity.ejb3.inprogress.Copy.getCopyID() throws java.rmi.RemoteException, causedBy:\r\n" +
				"java.rmi.NoSuchObjectException: Row does not exist\r\n" +
				"at org.jboss.ejb.plugins.AbstractTxInterceptor.invokeNext(Lorg.jboss.invocation.Invocation;Z)Ljava.lang.Object;(Optimized Method)\r\n";
		assertEquals("java.rmi.NoSuchObjectException: Row does not exist", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}		

	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_ErrorRunningJob() throws Exception {
		// The exception message "FileNotFoundException" is itself an exception name; the expected
		// result keeps the full line rather than reducing it to that inner name.
		final String MESSAGE = "Error running job: Upload Patron Pictures - Running - JobID: 30316 - SiteID: 169 - UserID: null\r\n" + 
				"com.lanvalix.fsc.churchill.JobException: FileNotFoundException\r\n" +
				"at com.lanvalix.fsc.destiny.session.backoffice.remote.PatronPictureImportJob.a(Ljava.lang.String;Lcom.lanvalix.fsc.destiny.session.common.JobSummaryWriter;)V(SourceFile:270)\r\n";
		assertEquals("com.lanvalix.fsc.churchill.JobException: FileNotFoundException", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}	

	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_ServletServiceException() throws Exception {
		// The quotes and the second ": " inside the message ("For input string: ...") are kept in
		// the expected result.
		final String MESSAGE = "StandardWrapperValve[jsp]: Servlet.service() for servlet jsp threw exception\r\n" +
				"org.apache.jasper.JasperException: For input string: \"164/guest\"\r\n" +
				"at org.apache.jasper.servlet.JspServletWrapper.service(Ljavax.servlet.http.HttpServletRequest" +
				";Ljavax.servlet.http.HttpServletResponse;Z)V(Optimized Method)\r\n";
		assertEquals("org.apache.jasper.JasperException: For input string: \"164/guest\"", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}
	
	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_NestedException() throws Exception {
		// The line ending "nested exception is:" is passed over in favour of the
		// javax.ejb.EJBException line after it, which is the expected summary.
		final String MESSAGE = "Error removing session store in deinit\r\n" + 
				"java.rmi.ServerException: EJBException:; nested exception is:\r\n" +
				"javax.ejb.EJBException: Application Error: no concurrent calls on stateful beans\r\n" +
				"at org.apache.catalina.core.ApplicationDispatcher.doForward(Ljavax.servlet.ServletRequest;Ljavax.servlet.ServletResponse;)V(Optimized Method)";
		assertEquals("javax.ejb.EJBException: Application Error: no concurrent calls on stateful beans", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}
	
	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_CouldNotForward() throws Exception {
		// A plain-sentence header followed by an exception line: the header is dropped and the
		// exception line is returned without its frame.
		final String MESSAGE = "Could not forward to another place, data already written.\r\n" + 
				"java.lang.IllegalStateException: Cannot forward after response has been committed\r\n" +
				"at org.apache.catalina.core.ApplicationDispatcher.doForward(Ljavax.servlet.ServletRequest;Ljavax.servlet.ServletResponse;)V(Optimized Method)";
		assertEquals("java.lang.IllegalStateException: Cannot forward after response has been committed", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}	
	
	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_EJBException() throws Exception {
		// A header that is only "EJBException:" is not the answer, even though it looks like a
		// class name with a colon; the full javax.ejb line below it is.
		final String MESSAGE = "EJBException:\r\n" +
				"javax.ejb.EJBException: Application Error: no concurrent calls on stateful beans\r\n" +
				"at org.jboss.ejb.plugins.StatefulSessionInstanceInterceptor.invoke(Lorg.jboss.invocation.Invocation;)Ljava.lang.Object;(Optimized Method)\r\n";
		assertEquals("javax.ejb.EJBException: Application Error: no concurrent calls on stateful beans", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}
	
	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */	
	public void testGetBriefExceptionMessage_SifMessage() throws Exception {
		// The header here runs across two lines, the second holding only ")", and its first line
		// embeds XML and key=value pairs; the expected result is still the NullPointerException
		// line that follows.
		final String MESSAGE = "Error processing sif patron event (event = SifEventsQueueTableValue:[ id=73198 refID=126A58ABE4E611D891CD0002A5EC3D92 objectType=1 eventAction=2" + 
				 " eventData=<?xml version=\"1.0\" encoding=\"UTF-8\"?><SifData><PRIMARY_ADDR2></PRIMARY_ADDR2><PRIMARY_CITY>SAMPLETOWN</PRIMARY_CITY><PRIMARY_ZIPCODE>00000</PRIMARY_ZIPCODE>" + 
				 "<PRIMARY_ADDR1>100 SAMPLE STREET</PRIMARY_ADDR1><PRIMARY_STATE>WA</PRIMARY_STATE></SifData> sifZoneID=WSIPC" + 
				 " sifSourceID=srcsample000 sifMsgID=4F8C1B81EFB911D891CD0002A5EC3D92 source=0 schoolNum=305 ready=0]\r\n" + 
				 ")\r\n" +
				 "java.lang.NullPointerException\r\n" +
				 "at com.lanvalix.fsc.destiny.session.sif.ejb.SifFacadeBean.processPatronEvent(Lcom.lanvalix.fsc.destiny.session.common.SessionStoreProxy;Lcom.lanvalix.fsc.destiny.session.sif.ejb.SifEventsQueueTableValue;)Ljava.lang.Long;(SourceFile:810)";
		assertEquals("java.lang.NullPointerException", LogParserUtil.getBriefExceptionDescription(MESSAGE));
		
		// Here the exception is the first line, with no header. The expected result ends at
		// "sifEventToAedValue", dropping the ":Patron RefID ..." text and the frame, unlike the
		// Jasper case above, where the ": " inside the message was kept.
		final String MESSAGE2 = "com.lanvalix.fsc.destiny.util.BaseException: sifEventToAedValue:Patron RefID was linked but Error occurred in patron Refid lookup: " + 
				"Cannot locate a patron SIF ref ID of: 95A7B481F07711D891CD0002A5EC3D92\r\n" +
				"at com.lanvalix.fsc.destiny.session.sif.ejb.SifFacadeBean.sifEventToAedValue(Lcom.lanvalix.fsc.destiny.session.sif.ejb.SifEventsQueueTableValue;)Lcom.lanvalix.fsc.destiny.session.backoffice.data.PatronAEDValue;(SourceFile:483)\r\n";
	    assertEquals("com.lanvalix.fsc.destiny.util.BaseException: sifEventToAedValue", LogParserUtil.getBriefExceptionDescription(MESSAGE2));
	}
	
	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_RootExceptionAsFollows() throws Exception {
		// Two "---ROOT EXCEPTION IS AS FOLLOWS---" markers split the text into three traces. The
		// expected summary is the exception after the last marker, not the first BaseException and
		// not the second one whose message begins "Error processing".
		final String MESSAGE = "Failure during SIF polling event.\r\n" + 
				"com.lanvalix.fsc.destiny.util.BaseException: Poll failed\r\n" +
				"at com.lanvalix.fsc.destiny.session.sif.ejb.SifFacadeBean.processReadyEvents(Lcom.lanvalix.fsc.destiny.session.common.SessionStoreProxy;I)V(SourceFile:257)\r\n" +
				"\r\n" +
				"---ROOT EXCEPTION IS AS FOLLOWS---\r\n" +
				"\r\n" +
				"com.lanvalix.fsc.destiny.util.BaseException: Error processing sif patron event (event = SifEventsQueueTableValue:[ id=80381 refID=F7E2B019E4E211D891CD0002A5EC3D92 objectType=1 eventAction=2 eventData=<?xml " +
				"version=\"1.0\" encoding=\"UTF-8\"?><SifData><OLD_SCHOOL_NUM>102</OLD_SCHOOL_NUM><ENROLL_STATUS>Enrolled</ENROLL_STATUS><ENROLL_MEMBERSHIP>Home</ENROLL_MEMBERSHIP></SifData> sifZoneID=WSIPC sifSourceID=srcsample000" + 
				" sifMsgID=05816000058E11D991CD0002A5EC3D92 source=0 schoolNum=410 ready=0]\r\n" +
				"at com.lanvalix.fsc.destiny.session.sif.ejb.SifFacadeBean.processPatronEvent(Lcom.lanvalix.fsc.destiny.session.common.SessionStoreProxy;Lcom.lanvalix.fsc.destiny.session.sif.ejb.SifEventsQueueTableValue;)Ljava.lang.Long;(SourceFile:858)\r\n" +
				"\r\n" +
				"---ROOT EXCEPTION IS AS FOLLOWS---\r\n" +
				"\r\n" +
				"java.lang.NullPointerException\r\n" +
				"at com.lanvalix.fsc.destiny.session.sif.ejb.SifFacadeBean.processPatronEvent(Lcom.lanvalix.fsc.destiny.session.common.SessionStoreProxy;Lcom.lanvalix.fsc.destiny.session.sif.ejb.SifEventsQueueTableValue;)Ljava.lang.Long;(SourceFile:810)\r\n";
		assertEquals("java.lang.NullPointerException", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}
	
	/**
	 * Test to make sure we're getting appropriate error messages from various exception types
	 */
	public void testGetBriefExceptionMessage_ConnectionResetByPeer() throws Exception {
		// A single-line message with no header and no frames comes back unchanged.
		final String MESSAGE = "SocketException writing to client: Connection reset by peer";
		assertEquals("SocketException writing to client: Connection reset by peer", LogParserUtil.getBriefExceptionDescription(MESSAGE));
	}	

	/**
	 * Test to make sure that LogParserUtil correctly parses IP strings to bytes 
	 */
	public void testParseIPString() throws Exception {
		// Only the first string is a well-formed dotted quad with every part in 0..255. A missing
		// part, 256, letters, negative numbers, a host name, the empty string and null must all
		// return null rather than throw.
		final String[] ipStrings = {
			"172.16.1.218",
			"192.168.0",
			"256.256.0.0",
			"a.b.c.d",
			"-1.-2.-3.-4",
			"www.sample.example",
			"",
			null
		};
		// Expected results run parallel to ipStrings by index, and a null row means the parse must
		// return null. Java bytes are signed, so 172 is stored as -84 and 218 as -38, and
		// result[0] and result[3] must equal those values.
		final byte[][] ipAddrs = {
			{ (byte)172, (byte)16, (byte)1, (byte)218 },
			null, null, null, null, null, null, null
		};
		
		for (int i = 0; i < ipStrings.length; i++) {
			byte[] result = LogParserUtil.parseIPString(ipStrings[i]);
			if (ipAddrs[i] == null) {
				assertNull(result);
			}
			else {
				// Each of the four parts is compared as a byte, so the check reads indexes 0 to 3
				// of the returned array.
				assertEquals(ipAddrs[i][0], result[0]);
				assertEquals(ipAddrs[i][1], result[1]);
				assertEquals(ipAddrs[i][2], result[2]);
				assertEquals(ipAddrs[i][3], result[3]);
			}
		}
	}
	
	/**
	 * Test to make sure that log messages identified as JavaScript errors by LogParserUtil
	 * are properly categorized.
	 * @throws Exception
	 */
	public void testIsJSError() throws Exception {
		// Both entries use category ReportErrorForm. One carries a multi-line javascript client
		// error report, the other a one-line client crash report, and isJSError must accept both
		// message forms.
		final String MESSAGE = "Quest javascript client error:\r\n" + 
				"User Agent: Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.8.1.14) Gecko/20080404 Firefox/2.0.0.14\r\n" + 
				"Browser Name: Firefox\r\n" + 
				"Browser Version: 2.0.0.14\r\n" + 
				"OS Name: Windows 2003/XP 64-bit\r\n" + 
				"'TypeError: $(\"bawgawegwa\") has no properties' in eventListener.js (shelfBrowsePreLoadListener) (line: 144 | lastEventId: shelfBrowsePreLoadListener)";
		final String MESSAGE2 = "Quest client crash reported: 'questActive=top10LoadResultListener; JSESSIONID=2DA1BB47B0B4528778AF9A381466D106; siteIDCookie=115";
		
		final LogEntryObject entry = new LogEntryObject();
		entry.setCategory("ReportErrorForm");
		entry.setMessage(MESSAGE);
		
		final LogEntryObject entry2 = new LogEntryObject();
		entry2.setCategory("ReportErrorForm");
		entry2.setMessage(MESSAGE2);
		
		assertTrue(LogParserUtil.isJSError(entry));
		assertTrue(LogParserUtil.isJSError(entry2));
	}
	
	/*
	 * Main test method for running all tests in this class.
	 */
	public static void main(java.lang.String[] args) {
		// DestinyConfigurator.configure() runs before the runner starts, so its setup is in place
		// for every test; the runner receives this class's name as its only argument.
		DestinyConfigurator.configure();
		String[] testCaseName = { LogParserUtilTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/*
	 * All tests must be in a suite() method for JUnit.
	 */	
	public static Test suite() {
		// By default the suite holds just testIsJSError. When the test_type system property is
		// set, to any value, the suite is replaced by what getSpecificTestMethods returns for this
		// class.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		newSuite.addTest( new LogParserUtilTest("testIsJSError") );
		if ( testType != null || newSuite == null || newSuite.countTestCases() < 1 ) {
			newSuite = getSpecificTestMethods(LogParserUtilTest.class);
		}
		
		return newSuite;
	}
	
}
