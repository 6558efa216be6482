/*
 * HttpUnit tests for adding a fine through the circulation web pages. Two static helpers chain
 * together: loginToViewFine logs in and looks up a patron on the Fines page, and loginToAddFine
 * continues from that page to look up a copy on the Add Fine form. examineFineRow then checks one
 * row of the fine table the server returns. The test creates its own bib, copy and patron, drives
 * the pages, checks both the screen and the stored fines, and removes its test data. Test methods
 * read site and user data from the static setup that suite() assigns, so they depend on being run
 * through that suite.
 */
package com.lanvalix.fsc.destiny.client.circulation.httptest;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Fine;
import com.lanvalix.fsc.destiny.entity.ejb3.FineSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.util.Collection;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

public class FineAddFormTest extends DestinyTestCase  {

    public final static String  TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned in suite(), where it wraps the whole suite; each test reads the site ID and admin
     * user from it, so it is still null if a test method runs without suite() having been called.
     */
    private static BaseTestSetup setup = null;

    /**
     * Link ID followed from the patron's fine page to open the add form.
     */
    public static final String  IMG_ADD_FINE  = "Add Fine";

    public FineAddFormTest(String name) {
        super(name);
    }

    /**
     * Submits the patron barcode as searchString through the view form's "go" request and returns
     * the lookup page; each step asserts, so a missing form or request fails with a message
     * instead of a null pointer later.
     */
    public static WebResponse loginToViewFine(WebConversation wc, Long siteID, ITestUser user, String patronBarcode)
    throws Exception {
        WebResponse response = HttpTestUtil.login(wc, siteID, user);
        Assert.assertNotNull("Couldn't login " + user.getLoginName() + "  " + user.getPassword(), response);
        response = HttpTestUtil.followLinkWithID(response, "TopLevelCirculation");
        response = HttpTestUtil.followLinkWithID(response, "Fines");
        WebForm form = response.getFormWithName("circulation_servlet_FineViewForm");
        Assert.assertNotNull("Could not find the fine view form", form);
        WebRequest request = form.getRequest("go");
        Assert.assertNotNull("Could not get the request", request);
        request.setParameter("searchString", patronBarcode);
        response = wc.getResponse(request);
        Assert.assertNotNull("Did not get a response from the server when looking up the patron",response);
        return response;
    }

    /**
     * Starts from the patron page that loginToViewFine returns, so the add-fine link is reached
     * only after a patron is selected; the copy barcode is then submitted the same way, and the
     * title check confirms the server stayed on the add-fine page.
     */
    public static WebResponse loginToAddFine(WebConversation wc, Long siteID, ITestUser user, String patronBarcode, String copyBarcode)
    throws Exception {
        WebResponse response = loginToViewFine(wc, siteID,  user, patronBarcode);
        response = HttpTestUtil.followLinkWithID(response, IMG_ADD_FINE);
        WebForm form = response.getFormWithName("circulation_servlet_FineAddForm");
        Assert.assertNotNull("Could not find the fine add form", form);
        WebRequest request = form.getRequest("go");
        Assert.assertNotNull("Could not get the request", request);
        request.setParameter("searchString", copyBarcode);
        response = wc.getResponse(request);
        Assert.assertNotNull("Did not get a response from the server when looking up the copy",response);
        Assert.assertTrue("Did not get to the add fine page",
                StringHelper.contains(response.getTitle(), "Add Fine"));
        return response;
    }

    // row=1 is the first non header row in the table
    public static void examineFineRow(WebResponse response, int row, String title, boolean isOverdue,
            String callNumber, String barcode, String fineAmount)
    throws Exception {
        WebTable table = response.getTableWithID("FineBox");
        assertNotNull("Couldn't find fine table", table);
        // Column 1 holds the title and copy barcode: for title "test large fine" and barcode "T
        // 54367" the expected text is "test large fine   (Copy: T 54367)", with three spaces
        // before the parenthesis.
        TableCell cell = table.getTableCell(row,1);
        assertNotNull(cell);
        assertEquals(title + "   (Copy: " + barcode + ")", cell.getText().trim());
        // The fine-type image is looked for in the whole page text, not only this row: overdue
        // fines expect overdue.gif, any other fine expects damaged.gif.
        assertTrue(StringHelper.contains(response.getText(), isOverdue ? "overdue.gif" : "damaged.gif"));
        // Columns 2 and 3 must equal the call number and the displayed amount exactly after
        // trimming, for example "$1,000.00".
        cell = table.getTableCell(row,2);
        assertNotNull(cell);
        assertEquals(callNumber,cell.getText().trim());
        cell = table.getTableCell(row,3);
        assertNotNull(cell);
        assertEquals(fineAmount,cell.getText().trim());
    }

    public void testCreateFineLargerThenMaxFine()
    throws Exception {
        WebConversation wc = new WebConversation();
        // Written in the same formatted form the table shows, so one string serves as both the
        // submitted amount and the expected cell text.
        String bigAmount = "$1,000.00";
        Long patronID = null;
        BibAndCopyID bc = null;
        try {
        	// The copy "T 54367" and patron "P 988098" are created first because the page lookups
        	// below search by those barcodes.
        	bc = TestBibAndCopyHelper.addBibAndCopy(setup.getSiteID(), "test large fine", "Jimmy Johnson", 2, "T 54367", "Call No");
        	patronID = TestPatronHelper.addPatron(setup.getSiteID(),"P 988098","Joe","Here");
            WebResponse response = loginToAddFine(wc, setup.getSiteID(), setup.getSiteAdmin(), "P 988098", "T 54367");
            WebForm form = response.getFormWithName("circulation_servlet_FineAddForm");
            assertNotNull(form);
            WebRequest request = form.getRequest("save");
            assertNotNull(request);
            // Submitted through the "save" request as an overdue fine; an amount above the $5.00
            // limit brings up a confirmation message box instead of the fine table.
            request.setParameter("fineType",String.valueOf(FineSpecs.FINE_OVERDUE));
            request.setParameter("amount",bigAmount);
            response = wc.getResponse(request);
            assertNotNull(response);
            HttpTestUtil.validateMessageBox(response, "The normal fine limit is $5.00. Do you want to override it?");
            // Pressing confirmOverrideMaxFine on the same form saves the fine, after which row 1
            // of the fine table should show it.
            response = HttpTestUtil.hitButton(response,"circulation_servlet_FineAddForm", "confirmOverrideMaxFine");
            assertNotNull(response);
            examineFineRow(response, 1, "test large fine", true, "Call No", "T 54367", bigAmount);
            // Checks the database as well as the screen: the patron must have exactly one fine, so
            // a second stored copy would fail the test.
            Collection fineColl = Fine.findByPatronID(patronID);
            assertEquals("should be 1 fine",1,fineColl.size());
        } finally {
        	TestPatronHelper.removePatron(patronID);
        	TestBibAndCopyHelper.removeBibAndCopy(bc);
        }
    }

    /**
     * Lets the class run on its own: configuration runs first, then DestinyTestRunner is given
     * this class's name.
     */
    public static void main(java.lang.String[] args) {
        DestinyConfigurator.configure();

        String[] testCaseName = {FineAddFormTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // The suite built just above is empty, so countTestCases() returns 0, this branch always
        // runs, and the suite is replaced by the result of getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1 ) {
            newSuite = getSpecificTestMethods(FineAddFormTest.class);
        }

        // Wraps the chosen suite and stores the wrapper in the static field the tests read.
        setup = new BaseTestSetup(newSuite);

        return setup;
    }

}
