package com.lanvalix.fsc.destiny.client.cataloging.jsptag;

import com.lanvalix.fsc.destiny.client.cataloging.servlet.TransferTrackViewForm;
import com.lanvalix.fsc.destiny.client.common.servlet.DestinyMockPageContext;
import com.lanvalix.fsc.destiny.session.cataloging.data.TransferViewItem;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DefaultWebResponse;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.TableCell;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.w3c.dom.Node;

/**
 * <b>Description:</b>
 * <p>JUnit Test case for TransferItemTag.java</p>
 */

public final class TransferItemTagTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /* Constructor method of this class. */
    public TransferItemTagTest(String testName) {
        super(testName);
    }

    /**
     * Assigned only in suite(), so a test run without going through suite() finds this null and
     * fails on its first use of setup.
     */
    private static BaseTestSetup setup = null;

    public BaseTestSetup getSetup() {
        return setup;
    }

    private TestTransferTrackViewForm form = null;

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // A fresh form for every test, so the transfer ID and isViewsLinkable set by one test do
        // not carry into the next.
        form = new TestTransferTrackViewForm();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    // ------------------------------------------------------------
    // Test Objects
    // ------------------------------------------------------------

    public static class TestTransferTrackViewForm extends TransferTrackViewForm {
        /**
         * Public so each test can set linkability directly; it is false unless a test changes it.
         */
        public boolean isViewsLinkable = false;

        /**
         * Overrides the base form's answer, so the value comes only from the field above.
         */
        public boolean isViewsLinkable() {
            return isViewsLinkable;
        }
    }

    // ------------------------------------------------------------
    // Tests
    // ------------------------------------------------------------

    public void testTransferItemNoLink() throws Exception {
        TransferItemTag myTag = new TransferItemTag();
        DestinyMockPageContext context = new DestinyMockPageContext();
        // Only this test puts a site ID on the request; testItemsWithNulls renders without one.
        context.getRequest().setAttribute("site", setup.getSiteID());
        form.setTransferID(new Long(0));
        // This key must match the name passed to setFormName below; keep the two in step.
        context.getRequest().setAttribute("cataloging_servlet_TransferTrackViewForm", form);
        context
                .getSession().setAttribute("sessionStoreProxyKey",
                        this.setup.getSiteAdminSessionStore());
        form.isViewsLinkable = false;
        myTag.setPageContext(context);
        myTag.setFormName("cataloging_servlet_TransferTrackViewForm");

        List lostItems = TransferViewItem.createRandomLost(1);
        myTag.setItems(lostItems);
        // No receive button here matches the final true argument to validateItemRow, which skips
        // the receive column.
        myTag.setShowReceiveButton(false);
        /* START TAG */
        int action = myTag.doStartTag();
        // EVAL_BODY_INCLUDE has the value 1 in the JSP Tag interface.
        assertEquals("EVAL_BODY_INCLUDE", 1, action);
        /* END TAG */
        action = myTag.doEndTag();
        // EVAL_PAGE has the value 6 in the JSP Tag interface.
        assertEquals("EVAL_PAGE", 6, action);
        // get the output
        String result = context.getOutput();
        assertNotNull(result);
        // Add the table tags to build a well formated
        // response. This makes it easier to access via
        // WebTable.
        DefaultWebResponse response = new DefaultWebResponse("<table id=\"ItemSentTable\">"
                + result + "</table>");
        // Validate contents
        validateItemRow(response, 0, null, (TransferViewItem) lostItems.get(0), false, true);
    }

    /**
     * Renders one item whose optional fields are null, so blank cells must come out empty rather
     * than as the text "null".
     */
    public void testItemsWithNulls() throws Exception {
        Long TRANSFERID = new Long(12);
        TransferItemTag myTag = new TransferItemTag();
        DestinyMockPageContext context = new DestinyMockPageContext();
        context.getRequest().setAttribute("cataloging_servlet_TransferTrackViewForm", form);
        context
                .getSession().setAttribute("sessionStoreProxyKey",
                        this.setup.getSiteAdminSessionStore());
        myTag.setPageContext(context);
        myTag.setFormName("cataloging_servlet_TransferTrackViewForm");
        // Create an item with nulls
        TransferViewItem item = new TransferViewItem();
        // This barcode is overwritten with null below, so only the null barcode reaches the tag.
        item.setCurrentCopyBarcode("<&nbsp;<<<<>");
        // Test all other fields with fake text
        item.setTitle("Title the <&gt;>");
        // set the remaining to null
        item.setCopyright(null);
        item.setIsbnDisplayable(null);
        item.setCurrentCopyBarcode(null);
        item.setPublisher(null);
        // With the copy marked deleted, validateItemRow does not look for a barcode message row.
        item.setCopyDeleted(true);
        List sentItems = new ArrayList();
        sentItems.add(item);
        myTag.setItems(sentItems);
        myTag.setShowReceiveButton(false);
        // The transfer ID is passed to validateItemRow, but it only appears in the receive link,
        // and that column is skipped here.
        form.setTransferID(TRANSFERID);
        /* START TAG */
        int action = myTag.doStartTag();
        assertEquals("EVAL_BODY_INCLUDE", 1, action);
        /* END TAG */
        String result = context.getOutput();
        action = myTag.doEndTag();
        assertEquals("EVAL_PAGE", 6, action);
        // get the output
        result = context.getOutput();
        assertNotNull(result);
        // Add the table tags to build a well formated
        // response. This makes it easier to access via
        // WebTable.
        DefaultWebResponse response = new DefaultWebResponse("<table id=\"ItemSentTable\">"
                + result + "</table>");
        // Validate contents
        validateItemRow(response, 0, TRANSFERID, (TransferViewItem) sentItems.get(0), false, true);
    }

    // ------------------------------------------------------------
    // Validation Methods
    // ------------------------------------------------------------

    /**
     * Convenience method used to validate an item table
     * @param response the httpunit WebResponse from which to find the table
     * @param rowZeroBased a zero based index into the row of the table.
     * Note, some tests may test two rows to validate link text
     * @param transferID the transfer ID expected in the receive link
     * @param item the TransferViewItem
     * @param allowLinks true is local barcodes are expected to be linkable, false otherwise
     * @param finalizedWithLostCopies true if the receive column should not be checked.
     * @returns number of rows validated. 2 if the item has a barcode and is
     * neither lost nor deleted. Otherwise 1.
     */
    static int validateItemRow(WebResponse response, int rowZeroBased, Long transferID,
            TransferViewItem item, boolean allowLinks, boolean finalizedWithLostCopies)
            throws Exception {
        // The id must match the one the tests wrap around the tag output.
        WebTable table = HttpTestUtil.getTable(response, "ItemSentTable");
        assertEquals("title", item.getTitle(), table.getCellAsText(rowZeroBased, 0));
        if (item.getIsbnDisplayable() == null)
            assertEquals("isbn", "", table.getCellAsText(rowZeroBased, 1));
        else
            assertEquals("isbn", item.getIsbnDisplayable(), table.getCellAsText(rowZeroBased, 1));
        // If copy ID and barcode are null then the copy is shown as deleted
        if (item.getCopyID() == null && item.getCurrentCopyBarcode() == null)
            assertEquals("barcode", "Copy Deleted", table.getCellAsText(rowZeroBased, 2));
        else
            assertEquals("barcode", item.getCurrentCopyBarcode(), table.getCellAsText(rowZeroBased,
                    2));
        if (item.getPublisher() == null)
            assertEquals("publisher", "", table.getCellAsText(rowZeroBased, 3));
        else
            assertEquals("publisher", item.getPublisher(), table.getCellAsText(rowZeroBased, 3));
        if (item.getCopyright() == null)
            assertEquals("copyright", "", table.getCellAsText(rowZeroBased, 4));
        else
            assertEquals("copyright", item.getCopyright(), table.getCellAsText(rowZeroBased, 4));
        if (item.getCustodian() == null)
            assertEquals("custodian", "", table.getCellAsText(rowZeroBased, 5));
        else
            assertEquals("custodian", item.getCustodian(), table.getCellAsText(rowZeroBased, 5));
        // Validate button
        int numberOfRowsFound = 1;
        // Column 6 is only checked when the caller expects a receive column.
        if (!finalizedWithLostCopies) {
            TableCell cell = table.getTableCell(rowZeroBased, 6);
            if (item.getCopyID() != null) {
                if (allowLinks) {
                    assertTrue(
                            "Bad receive Button",
                            HttpTestUtil
                                    .cellContainsImageLink(
                                            cell,
                                            "/cataloging/servlet/handletransfertrackviewform.do" + "?transferID="
                                                    + transferID + "&copyID=" + item.getCopyID(),
                                            HttpTestUtil.localizedImagePathForRelativePath(
                                                    "/buttons/small/receivesmall.gif")));
                } else {
                    // A receivable copy without links shows only this single-character text, with
                    // no button.
                    assertEquals("Should be a no breaking space.", " ", cell.getText());
                }
            } else {
                // Not receivable text is shown in red
                assertEquals("message", "Not Receivable", table.getCellAsText(rowZeroBased, 6));
                // The "Not Receivable" cell is also checked for its red colour on the DOM node.
                Node node = cell.getDOM();
                HttpTestUtil.validateNodeColorEquals(node, "#CC0000");
            }
        }
        // Validate barcode link.
        // Local barcodes should be in the database, however remote barcodes
        // should not be linked back to anything.
        if (item.getCurrentCopyBarcode() != null && !item.isLost() && !item.isCopyDeleted()) {
            // currently this involves another row with a different column
            numberOfRowsFound = 2;
            // The barcode message sits in the following row, column 0, so callers must step past
            // it using the returned count.
            TableCell cell = table.getTableCell(rowZeroBased + 1, 0);
            if (item.getCopyID() != null) {
                assertEquals("message", "Barcode " + item.getCurrentCopyBarcode()
                        + " is already in use. Next available barcode assigned "
                        + "(Copy: " + item.getCurrentCopyBarcode() + ")", cell.getText());

                // The barcode is a link to the copy status page only when links are allowed.
                if (allowLinks) {
                    assertTrue("missing link", HttpTestUtil.cellContainsLink(cell, item
                            .getCurrentCopyBarcode()));
                    WebLink link = cell.getLinkWith(item.getCurrentCopyBarcode());
                    assertEquals("wrong link", "/circulation/servlet/"
                            + "handlecopystatusform"
                            + ".do?showFindPrompt=false&copyID=" + item.getCopyID(), link
                            .getURLString());
                } else {
                    assertFalse("Should not have a link", HttpTestUtil.cellContainsLink(cell, item
                            .getCurrentCopyBarcode()));
                }
            } else {
                assertEquals("message", "Barcode " + item.getCurrentCopyBarcode()
                        + " is already in use. Next available barcode assigned "
                        + "(Copy Deleted: " + item.getCurrentCopyBarcode() + ")", cell.getText());
                // no link here
                assertFalse(HttpTestUtil.cellContainsLink(cell, item.getCurrentCopyBarcode()));
            }
        }
        // Either 1 or 2; callers add it to rowZeroBased to reach the next item.
        return numberOfRowsFound;
    }

    /*  This method is used to run the test cases in the class. */
    public static void main(String[] args) {
        // Logging is configured before the runner starts any test.
        DestinyConfigurator.configure();
        String[] testCaseName = { TransferItemTagTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /* This method returns a test */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly created suite is never null and holds no cases, so this branch always runs and
        // the suite always comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            // methods enabled by AllTests.TEST_ALL_TEST_TYPE.
            newSuite = getSpecificTestMethods(TransferItemTagTest.class);
        }
        // Wrapping the suite here is what fills the static setup the tests read.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
} // end of test case
