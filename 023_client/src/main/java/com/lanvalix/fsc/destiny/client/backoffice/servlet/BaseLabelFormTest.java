/*
 * Unit tests for BaseLabelForm.validateLabel, checking that out-of-range printer offsets give the
 * expected first error message for both a normal and a vertical label stock. suite() wraps the
 * tests in a BaseTestSetup kept in a static field. setUp() reads that field to log in the site
 * administrator, then turns on PaperStockFactory's local test mode. tearDown() turns that mode off
 * again, so suite() must run before any test.
 */
package com.lanvalix.fsc.destiny.client.backoffice.servlet;

import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeSpecs;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.printing.PaperStockFactory;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;

public final class BaseLabelFormTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	private static BaseTestSetup setup = null;

	public BaseLabelFormTest(String testName) {
		super(testName);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();

		// need to login to get context
		LoginFacadeSpecs.loginUser(getStore(), setup.getSiteID(), TestPatron
				.getSiteAdmin(setup.getSiteID()).getLoginName(), "password",
				null);
		// Switched on after login and switched off in tearDown, so other tests run with the
		// factory in its normal mode.
		PaperStockFactory.setLocalTestMode_TESTONLY(true);
	}

	/**
	 * Every login in setUp goes through this administrator session store from the shared setup.
	 */
	private SessionStoreProxy getStore() throws Exception {
		return setup.getDestinyAdminSessionStore();
	}

	@Override
	public void tearDown() throws Exception {
		// Reset before super.tearDown() so the test-only mode is cleared even if the parent
		// teardown fails.
		PaperStockFactory.setLocalTestMode_TESTONLY(false);
		super.tearDown();
	}

	public void testValidateLabelVerticalStockVersusNormalOrientation()
			throws Exception {

		ActionErrors actionReturn = new ActionErrors();
		ActionMessage validationMessage;
		// A first offset of -37 on the normal spine stock with the flag false is outside -18..18,
		// so the first message names the horizontal offset.
		BaseLabelForm.validateLabel(actionReturn, "-37", "0", "1",
				"Demco 5 by 10 - 14942270 (spine)", false);
		assertTrue("No messages returned.", actionReturn.get().hasNext());
		validationMessage = (ActionMessage) actionReturn.get().next();
		assertEquals("Wrong error message.",
				"<li>Enter a valid horizontal printer offset between -18 and 18.</li>", 
				validationMessage.getValues()[0].toString());

		actionReturn = new ActionErrors();
		// The same -37 on the spine-vertical stock with the flag true is reported as a vertical
		// offset, with the narrower range -14..13.
		BaseLabelForm.validateLabel(actionReturn, "-37", "0", "1",
				"Demco 5 by 10 - 14942270 (spine-vertical)", true);
		assertTrue("No messages returned.", actionReturn.get().hasNext());
		validationMessage = (ActionMessage) actionReturn.get().next();
		assertEquals("Wrong error message.",
				"<li>Enter a valid vertical printer offset between -14 and 13.</li>",
				validationMessage.getValues()[0].toString());

		actionReturn = new ActionErrors();
		// A second offset of 40 on the normal stock is outside -36..36 and is reported as
		// vertical.
		BaseLabelForm.validateLabel(actionReturn, "0", "40", "1",
				"Demco 5 by 10 - 14942270 (spine)", false);
		assertTrue("No messages returned.", actionReturn.get().hasNext());
		validationMessage = (ActionMessage) actionReturn.get().next();
		assertEquals("Wrong error message.",
				"<li>Enter a valid vertical printer offset between -36 and 36.</li>",
				validationMessage.getValues()[0].toString());

		actionReturn = new ActionErrors();
		// On the vertical stock the same 40 is reported as horizontal, so the orientation label
		// swaps while the -36..36 range stays the same.
		BaseLabelForm.validateLabel(actionReturn, "0", "40", "1",
				"Demco 5 by 10 - 14942270 (spine-vertical)", true);
		assertTrue("No messages returned.", actionReturn.get().hasNext());
		validationMessage = (ActionMessage) actionReturn.get().next();
		assertEquals("Wrong error message.",
				"<li>Enter a valid horizontal printer offset between -36 and 36.</li>",
				validationMessage.getValues()[0].toString());
	}

	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = { BaseLabelFormTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	// Default implementation of the suite used by TestRunner, JUnit,
	// and other test runners
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		if (testType == null && newSuite != null && newSuite.countTestCases() > 0) {
			// do nothing (use suite thusfar)
		} else {
			// build the suite from the specific test methods
			newSuite = DestinyTestCase.getSpecificTestMethods(BaseLabelFormTest.class);
		}
		// Kept in the static field so setUp and getStore can reach the site ID and session store
		// once JUnit runs the wrapped suite.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
