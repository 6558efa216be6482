package com.lanvalix.fsc.destiny.client.cataloging.httptest;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * HTTP test that submits bad and unknown copy barcodes carrying "<ul>" and expects messages that
 * repeat the input, tag included, as text.
 */
public class BarcodeSearchFormTest
extends DestinyTestCase
{

	/** The form name for tests in this file. */
	public static final String FORM_NAME = "cataloging_servlet_BarcodeSearchForm";

	/** Bar code text field name. */
	public static final String BARCODE_TEXT = "barcodeText";

	/** Bar code search button name. */
	public static final String BUTTON_BARCODE_SEARCH = "go";

	/**
	 * Setup for running Destiny tests.
	 */
	static BaseTestSetup setup;


	// *************************************************************************
	//   P U B L I C   M E T H O D S
	// *************************************************************************

	/**
	 * Constructor.
	 *
	 * @param name - The name of this test case.
	 */
	public BarcodeSearchFormTest(String name)
	{
		super(name);
	}

    /**
     * Verify that invalid barcodes of various types return proper HTML-sanitized messages.
     *
     * @throws Exception
     */
    public void testInvalidBarcodeMessagesAreHtmlSafe()
    throws Exception
    {
        WebConversation wc = new WebConversation();
        WebResponse response = null;
        Long siteID = setup.getSiteID();
        response = HttpTestUtil.login(wc, siteID);

        // Every later request depends on this response, so the steps must stay in this order.
        response = HttpTestUtil.followLinkWithID(response, "Library Search");

        // Click the copy barcode link.
        response = HttpTestUtil.clickLinkWithID(response, "barcode");

        // Set barcode field and hit the submit button for invalid barcode.
        response = HttpTestUtil.setFieldAndHitButton(response,
                              FORM_NAME,
                              BARCODE_TEXT,
                              "1*<ul>",
                              BUTTON_BARCODE_SEARCH);
        // Check for message.
        HttpTestUtil.validateMessageBox(response, "Barcode \"1*<ul>\" is not a valid copy barcode.");

        // Set barcode field and hit the submit button for invalid barcode.
        String longBarcode = RandomHelper.getBarcodeCopyLongerThan14(new Integer(52));
        // The generated barcode plus "<ul>" must be rejected as invalid, and the message must
        // quote the whole submitted string.
        response = HttpTestUtil.setFieldAndHitButton(response,
                FORM_NAME,
                BARCODE_TEXT,
                longBarcode + "<ul>",
                BUTTON_BARCODE_SEARCH);
        // Check for message.
        HttpTestUtil.validateMessageBox(response, "Barcode \"" + longBarcode + "<ul>\" is not a valid copy barcode.");

        // Set barcode field and hit the submit button for valid barcode that doesn't exist.
        response = HttpTestUtil.setFieldAndHitButton(response,
                FORM_NAME,
                BARCODE_TEXT,
                "P 1<ul>",
                BUTTON_BARCODE_SEARCH);
        // Check for message.
        HttpTestUtil.validateMessageBox(response, "Barcode \"P 1<ul>\" not found.");
    }


	/**
	 * The method that is called when this test case is invoked from the
	 * command line.
	 *
	 * @param args
	 *            - Any Arguments from the command line.
	 */
	public static void main(String[] args)
	{
		// Set up before the runner starts, so it covers the whole command line run.
		DestinyConfigurator.configure();

		String[] testCaseName =
		{
			BarcodeSearchFormTest.class.getName()
		};
		DestinyTestRunner.main(testCaseName);
	}


	/**
	 * Constant test type definition.  All tests in this test case will be
	 * included in the UNIT test.
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";


	/**
	 * <code>TestSuite</code> that includes all the tests
	 * for this test case
	 *
	 * @return The <code>TestSuite</code>.
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		// With one test added, the branch below runs only when test_type is set, and then this
		// explicit test is replaced.
		newSuite.addTest(new BarcodeSearchFormTest("testInvalidBarcodeMessagesAreHtmlSafe"));

		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = (TestSuite) getSpecificTestMethods(BarcodeSearchFormTest.class);
		}

		// The test reads the site ID from this static field, so it must run through suite().
		setup = new BaseTestSetup(newSuite);
		return (setup);
	}
}
