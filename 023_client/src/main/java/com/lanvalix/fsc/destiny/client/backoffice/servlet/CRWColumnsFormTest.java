/*
 * Unit tests for how CRWColumnsForm turns its checkbox-conflict settings into a JavaScript warning
 * condition and a list of checkbox names. Each test edits the form's own first conflict entry and
 * hands it back through setCheckboxConflicts. The form must therefore start with at least one
 * entry. suite() wraps the tests in a BaseTestSetup kept in a static field, and setUp() reads that
 * field to log in the site administrator.
 */
package com.lanvalix.fsc.destiny.client.backoffice.servlet;

import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeSpecs;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CRWColumnsFormTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	private static BaseTestSetup setup = null;

	public CRWColumnsFormTest(String testName) {
		super(testName);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();

		// need to login to get context
		LoginFacadeSpecs.loginUser(getStore(), setup.getSiteID(), TestPatron
				.getSiteAdmin(setup.getSiteID()).getLoginName(), "password",
				null);
	}

	private SessionStoreProxy getStore() throws Exception {
		return setup.getDestinyAdminSessionStore();
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testGetWarningCondition() throws Exception {
		// Each checkbox name becomes a null check plus a checked test on
		// document.backoffice_servlet_CRWColumnsForm.FIELD_<name>. The two clauses are joined with
		// " && ".
		String ExpectedResults = "(document.backoffice_servlet_CRWColumnsForm.FIELD_check1 != null && document.backoffice_servlet_CRWColumnsForm.FIELD_check1.checked) && (document.backoffice_servlet_CRWColumnsForm.FIELD_check2 != null && document.backoffice_servlet_CRWColumnsForm.FIELD_check2.checked)";
		CRWColumnsForm form = new CRWColumnsForm();
		CRWColumnsForm.CheckboxConflict[] checkboxConflicts = new CRWColumnsForm.CheckboxConflict[1];
		String[] myString = { "check1", "check2" };
		// The array slot is filled with the form's existing first conflict object, which is then
		// changed in place rather than replaced by a new one.
		checkboxConflicts[0] = form.checkboxConflicts[0];
		checkboxConflicts[0].setCheckboxes(myString);
		// The warning message is set but does not appear in the expected condition string; only
		// the checkbox names shape it.
		checkboxConflicts[0].setWarningMessage("WARNING!");
		form.setCheckboxConflicts(checkboxConflicts);
		String result = form.getWarningCondition();
		assertEquals("Warning conditions do not match", ExpectedResults,
				result);
	}

	public void testGetWarningCheckboxList() throws Exception {
		String[] ExpectedResults = { "check1", "check2" };
		CRWColumnsForm form = new CRWColumnsForm();
		CRWColumnsForm.CheckboxConflict[] checkboxConflicts = new CRWColumnsForm.CheckboxConflict[1];
		String[] myString = { "check1", "check2" };
		checkboxConflicts[0] = form.checkboxConflicts[0];
		checkboxConflicts[0].setCheckboxes(myString);
		checkboxConflicts[0].setWarningMessage("WARNING!");
		form.setCheckboxConflicts(checkboxConflicts);
		String[] result = form.getWarningCheckboxList();
		// Compares the returned names one by one against check1 and check2, in their given order,
		// for as many entries as result holds.
		for (int i = 0; i < result.length; i++) {
			assertEquals("Warning check boxes do not match",
					ExpectedResults[i], result[i]);
		}
	}

	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = { CRWColumnsFormTest.class.getName() };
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
			newSuite = DestinyTestCase.getSpecificTestMethods(CRWColumnsFormTest.class);
		}
		// Stored statically before returning, so that setUp can read the site ID and the session
		// store when each test runs.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
