package com.lanvalix.fsc.destiny.client.backoffice.httptest;

import java.util.Calendar;

import com.lanvalix.fsc.common.CalendarHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Basic tests of the web interface for Patron Circulation Review
 */
public class PatronCircReportFormTest extends DestinyTestCase {

    /*****************************************/
    // Constants
    /*****************************************/

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * This is the visible link text followed to open the report, so it must match the page
     * exactly.
     */
    private static final String REPORT_NAME = "Current Checkouts/Fines";

    // Buttons
    private static final String SUBMIT_FORMAT = "format";
    /**
     * Submit button names on each tab. Pressing one saves the current tab and moves to the named
     * tab, with validation rules that differ per target.
     */
    private static final String SUBMIT_LIMIT = "limit";
    private static final String SUBMIT_DETAILS = "details";

    // Format screen
    private static final String FORM_FORMAT = "backoffice_servlet_PatronCircReportForm";

    private static final String CHECKBOX_COOM = "optionListCheckedOutOverdues"; // Checked
                                                                                // out
                                                                                // /
                                                                                // overdues
    private static final String CHECKBOX_UNPAID_LIBRARY_FINES = "optionListUnpaidLibraryFines";
    private static final String CHECKBOX_UNPAID_TEXTBOOK_FINES = "optionListUnpaidTextbookFines";
    private static final String CHECKBOX_UNPAID_OTHER_FINES = "optionListUnpaidOtherFines";

    private static final String RADIOGROUP_COOM = "listType"; // Checked out.
                                                              // overdue radio
                                                              // group

    // Limit screen
    private static final String FORM_LIMIT = "backoffice_servlet_PatronCircReportForm";

    private static final String CHECKBOX_VISITING_PATRONS = "optionIncludeVisitingPatrons";
    private static final String CHECKBOX_GRADUATING = "optionLimitByGraduating";
    private static final String PARAM_GRADUATION_YEAR = "graduationYear";
    private static final String CHECKBOX_FOREIGN_ITEMS = "optionIncludeForeignItems";

    // Details screen
    private static final String FORM_DETAILS = "backoffice_servlet_PatronCircReportForm";

    private static final String SELECT_GROUP_BY = "groupByField";
    private static final String PARAM_GROUP_BY_START = "startGroupBy";
    private static final String PARAM_GROUP_BY_END = "endGroupBy";

    private static final String CHECKBOX_NEW_PAGE = "optionNewPage";
    private static final String CHECKBOX_INCLUDE_TITLE = "optionIncludeTitle";
    private static final String CHECKBOX_INCLUDE_PHONE_NUMBER = "optionIncludePhoneNumber";
    private static final String CHECKBOX_SUBTOTAL = "optionSubtotal";

    /*****************************************/
    // Static data members
    /*****************************************/

    static BaseTestSetup setup = null;

    /*****************************************/
    // Constructors
    /*****************************************/

    public PatronCircReportFormTest(String name) {
        super(name);
    }

    /*****************************************/
    // Instance methods
    /*****************************************/

    private WebResponse loginToPatronCircReport(WebConversation wc)
        throws Exception {

        // These ids come from the data loaded by suite(), and the site admin test patron must be
        // able to log in with the password below.
        Long siteID = setup.getSiteID();
        String loginName = setup.getSiteAdminTestPatron().getLoginName();
        String password = "password";
        WebResponse response = loginToReports(wc, siteID, loginName, password);

        // Link to Patron Reports
        response = HttpTestUtil.followLinkWithID(response, "Patron Reports");
        // Link to Current Checkouts/Fines
        return HttpTestUtil.followLinkWith(response, REPORT_NAME);

    }

    private static WebResponse loginToReports(WebConversation wc, Long siteID,
        String uName, String pwd) throws Exception {

        WebResponse response = HttpTestUtil.login(wc, siteID, uName, pwd);

        // Link to Reports
        response = HttpTestUtil.followLinkWithID(response, "TopLevelReports");

        // Sometimes user is taken straight to the reports select list so there
        // is no need to follow
        // a link to get there. If we can find the link, follow it.

        if (response.getLinkWithID("Library Reports") != null)
            response = HttpTestUtil.followLinkWithID(response,
                "Library Reports");

        return response;

    } // end loginToReports

    /**
     * Test the Format tab
     */
    public void testFormat() throws Exception {

        WebConversation wc = new WebConversation();
        WebResponse response = loginToPatronCircReport(wc);

        // Format tab should be current
        WebForm form = response.getFormWithName(FORM_FORMAT);
        assertNotNull("Could not find form on format tab", form);

        // Double check default values of checkboxes and radio button group
        HttpTestUtil.validateCheckboxIsChecked(response, FORM_FORMAT,
            CHECKBOX_COOM);
        HttpTestUtil.validateCheckboxIsChecked(response, FORM_FORMAT,
            CHECKBOX_UNPAID_LIBRARY_FINES);
        HttpTestUtil.validateCheckboxIsChecked(response, FORM_FORMAT,
            CHECKBOX_UNPAID_TEXTBOOK_FINES);
        HttpTestUtil.validateCheckboxIsChecked(response, FORM_FORMAT,
            CHECKBOX_UNPAID_OTHER_FINES);
        assertEquals("Wrong radio button selected under Checked Out / Overdue "
            + "Materials", "LIMIT_CHECKED_OUT_OVERDUE_BY_OVERDUE",
            form.getParameterValue(RADIOGROUP_COOM));

        // Validate default dates
        String date = HttpTestUtil.timestampToLocalizedDateString(TimestampHelper.getNow());
        // Both dates default to today, formatted the way the form shows them. date is taken just
        // before this check, so a run that crosses midnight after the page loads would fail here.
        assertEquals("Incorrect default start date", date, form
            .getParameterValue("dateFrom"));
        assertEquals("Incorrect default end date", date, form
            .getParameterValue("dateTo"));

        // Enter a tricky set of values and hit OK to get to the limit tab
        WebRequest request = form.getRequest(SUBMIT_LIMIT);
        // Browsers send no parameter for an unchecked checkbox, so removing these three is how the
        // request unchecks the fine options.
        request.removeParameter(CHECKBOX_UNPAID_LIBRARY_FINES);
        request.removeParameter(CHECKBOX_UNPAID_TEXTBOOK_FINES);
        request.removeParameter(CHECKBOX_UNPAID_OTHER_FINES);
        request.setParameter(RADIOGROUP_COOM,
            "LIMIT_CHECKED_OUT_OVERDUE_BY_DUE_DATE");

        // section to test the validation code
        final String badString = "piffle";
        // An unparsable start date must be rejected when moving to the Limit tab. The Format tab
        // is shown again with a message box, and every entry is kept as typed.
        request.setParameter("dateFrom", badString);
        // end section to test the validation code

        response = wc.getResponse(request);

        // Validate error message is displayed
        /**
         * @todo change to validateMessageBox with specific message text
         */
        HttpTestUtil.validateMessageBox(response, new String[] {});

        // Make sure the entries were saved
        form = response.getFormWithName(FORM_FORMAT);
        HttpTestUtil.validateCheckboxIsChecked(response, FORM_FORMAT,
            CHECKBOX_COOM);
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_FORMAT,
            CHECKBOX_UNPAID_LIBRARY_FINES);
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_FORMAT,
            CHECKBOX_UNPAID_TEXTBOOK_FINES);
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_FORMAT,
            CHECKBOX_UNPAID_OTHER_FINES);
        assertEquals("Radio button under Checked Out / Overdue "
            + "Materials not retained",
            "LIMIT_CHECKED_OUT_OVERDUE_BY_DUE_DATE", form
                .getParameterValue(RADIOGROUP_COOM));
        assertEquals("Invalid start date not retained", badString, form
            .getParameterValue("dateFrom"));

        // fix up the bad date
        // section to test the validation code
        request = form.getRequest(SUBMIT_LIMIT);
        // This request is built from the re-rendered form, so it already carries the unchecked
        // boxes and the due-date radio choice. Only the start date needs restoring for validation
        // to pass.
        request.setParameter("dateFrom", date);
        // end section to test the validation code

        response = wc.getResponse(request);

        // Validate no error message
        HttpTestUtil.validateNoMessageBox(response);

    } // end testFormat

    /**
     * Test the Limit tab
     */
    public void testLimit() throws Exception {

        WebConversation wc = new WebConversation();
        WebResponse response = loginToPatronCircReport(wc);

        // Format tab should be current
        WebForm form = response.getFormWithName(FORM_FORMAT);
        assertNotNull("Could not find form on format tab", form);

        // Select format tab and go to limit tab
        WebRequest request = form.getRequest(SUBMIT_LIMIT);

        // Limit tab should be current
        response = wc.getResponse(request);
        form = response.getFormWithName(FORM_LIMIT); /** @todo rename */
        // The Format, Limit and Details tabs all use the same form name, so finding the form does
        // not prove which tab is showing. The checkbox and value checks below are what tell the
        // tabs apart.
        assertNotNull("Could not find form on limit tab", form);

        // Handle patron types
        response = HttpTestUtil.hitButton(response, "buttonUpdatePatronTypes");

        // The patron type picker is a separate form with one checkbox per type, named
        // checkboxLimiter_ plus the type id. Both types loaded by setup must be on by default.
        form = response.getFormWithName("cataloging_servlet_PatronTypeSelectForm");
        assertEquals("Faculty Patron Type should be checked.", "on", form
            .getParameterValue("checkboxLimiter_"
                + setup.getPatronTypeFaculty()));
        assertEquals("Student Patron Type should be checked.", "on", form
            .getParameterValue("checkboxLimiter_"
                + setup.getPatronTypeStudent()));

        // Pressing ok returns to the Limit tab with the chosen types applied.
        response = HttpTestUtil.hitButton(response, "ok");

        // Back on Limit tab
        form = response.getFormWithName(FORM_LIMIT);
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_LIMIT,
            CHECKBOX_VISITING_PATRONS);
        HttpTestUtil.validateCheckboxIsChecked(response, FORM_LIMIT,
            "includeActive");
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_LIMIT,
            CHECKBOX_GRADUATING);
        // Graduation year defaults to the current calendar year. year is reused later as the valid
        // value that clears the error.
        String year = Integer.toString(CalendarHelper.getCalendar().get(Calendar.YEAR));
        assertEquals("Wrong year", year, form
            .getParameterValue(PARAM_GRADUATION_YEAR));

        // Handle check out types
        response = HttpTestUtil.hitButton(response, "buttonUpdateCircTypes");

        // The circulation type picker works the same way, keyed by circulation type id.
        form = response.getFormWithName("cataloging_servlet_CircTypeSelectForm");
        assertEquals("Regular Circulation Type should be checked.", "on", form
            .getParameterValue("checkboxLimiter_"
                + setup.getCircTypeIDRegular()));
        response = HttpTestUtil.hitButton(response, "ok");

        form = response.getFormWithName(FORM_LIMIT);
        HttpTestUtil.validateCheckboxIsChecked(response, FORM_LIMIT,
            CHECKBOX_FOREIGN_ITEMS);

        // Section to test the validation code
        // Uncheck active patrons and use an invalid year on the format tab
        request = form.getRequest(SUBMIT_FORMAT);
        // This unchecks active patrons and turns on graduating with a non-numeric year. Both must
        // survive the switch to Format and back.
        request.removeParameter("includeActive");
        request.setParameter(CHECKBOX_GRADUATING, "on");
        request.setParameter(PARAM_GRADUATION_YEAR, "oops");

        response = wc.getResponse(request);
        // Leaving Limit for Format must not validate the graduation year, so no message box is
        // expected yet.
        HttpTestUtil.validateNoMessageBox(response);

        // Back on Limit tab to check values are retained
        form = response.getFormWithName(FORM_LIMIT);
        request = form.getRequest(SUBMIT_LIMIT);
        response = wc.getResponse(request);
        HttpTestUtil.validateNoMessageBox(response);

        form = response.getFormWithName(FORM_LIMIT);
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_LIMIT,
            "includeActive");
        HttpTestUtil.validateCheckboxIsChecked(response, FORM_LIMIT,
            CHECKBOX_GRADUATING);
        assertEquals("Invalid graduation year not retained", "oops", form
            .getParameterValue(PARAM_GRADUATION_YEAR));

        request = form.getRequest(SUBMIT_DETAILS);
        response = wc.getResponse(request);

        // Moving forward to Details does validate. The non-numeric year now gives a message box
        // and keeps the user on the Limit tab with the entries retained.
        HttpTestUtil.validateMessageBox(response, new String[] {});

        // On Limit tab, add year and then go to details tab
        form = response.getFormWithName(FORM_LIMIT);
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_LIMIT,
            "includeActive");
        HttpTestUtil.validateCheckboxIsChecked(response, FORM_LIMIT,
            CHECKBOX_GRADUATING);
        assertEquals("Invalid graduation year not retained", "oops", form
            .getParameterValue(PARAM_GRADUATION_YEAR));

        request = form.getRequest(SUBMIT_DETAILS);
        // Sending the current year and re-checking active patrons together must clear the error
        // raised above.
        request.setParameter(PARAM_GRADUATION_YEAR, year);
        request.setParameter("includeActive", "on"); // $NON-NLS-1$

        response = wc.getResponse(request);

        HttpTestUtil.validateNoMessageBox(response);

    } // end testLimit

    /**
     * Test the Details tab
     */
    public void testDetails() throws Exception {

        WebConversation wc = new WebConversation();
        WebResponse response = loginToPatronCircReport(wc);

        // Go to Format tab
        WebForm form = response.getFormWithName(FORM_FORMAT);
        assertNotNull("Could not find form on format tab", form);

        // Go to Limit tab
        WebRequest request = form.getRequest(SUBMIT_LIMIT);
        response = wc.getResponse(request);
        form = response.getFormWithName(FORM_LIMIT);
        assertNotNull("Could not find form on limit tab", form);

        // Go to Details tab
        request = form.getRequest(SUBMIT_DETAILS);
        response = wc.getResponse(request);
        form = response.getFormWithName(FORM_DETAILS);
        assertNotNull("Could not find form on details tab", form);

        // Validate the default states of the controls
        /**
         * @todo change when the form is fixed to show an actual value
         */
        assertEquals("Wrong group by setting", "LastFirstMiddleName", form
            .getParameterValue(SELECT_GROUP_BY));
        assertEquals("Wrong range beginning on group by", "", form
            .getParameterValue(PARAM_GROUP_BY_START));
        assertEquals("Wrong range end on group by", "", form
            .getParameterValue(PARAM_GROUP_BY_END));
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_DETAILS,
            CHECKBOX_NEW_PAGE);

        HttpTestUtil.validateCheckboxIsChecked(response, FORM_DETAILS,
            CHECKBOX_INCLUDE_TITLE);
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_DETAILS,
            CHECKBOX_INCLUDE_PHONE_NUMBER);
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_DETAILS,
            CHECKBOX_SUBTOTAL);

        // change actives on this tab, some settings on limit tab to clear range
        // error
        request = form.getRequest(SUBMIT_LIMIT);
        // A start of c after an end of b is a reversed range. It is only rejected when the report
        // runs, so moving to the Limit tab must still succeed with no message.
        request.removeParameter(CHECKBOX_INCLUDE_TITLE);
        request.setParameter(CHECKBOX_INCLUDE_PHONE_NUMBER, "on");
        request.setParameter(PARAM_GROUP_BY_START, "c");
        request.setParameter(PARAM_GROUP_BY_END, "b");

        response = wc.getResponse(request);

        HttpTestUtil.validateNoMessageBox(response);

        form = response.getFormWithName(FORM_LIMIT);
        // Coming back to Details checks that title, phone and both range values survive a round
        // trip through another tab.
        request = form.getRequest(SUBMIT_DETAILS);
        response = wc.getResponse(request);
        HttpTestUtil.validateNoMessageBox(response);

        form = response.getFormWithName(FORM_DETAILS);
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_DETAILS,
            CHECKBOX_INCLUDE_TITLE);
        HttpTestUtil.validateCheckboxIsChecked(response, FORM_DETAILS,
            CHECKBOX_INCLUDE_PHONE_NUMBER);
        assertEquals("Start of range not retained", "c", form
            .getParameterValue(PARAM_GROUP_BY_START));
        assertEquals("End of range not retained", "b", form
            .getParameterValue(PARAM_GROUP_BY_END));

        // test invalid alpha range
        request = form.getRequest("run");
        // Running the report validates the group-by range, so c to b must give a message box with
        // all entries kept.
        response = wc.getResponse(request);
        HttpTestUtil.validateMessageBox(response, new String[] {});

        form = response.getFormWithName(FORM_DETAILS);
        HttpTestUtil.validateCheckboxIsUnchecked(response, FORM_DETAILS,
            CHECKBOX_INCLUDE_TITLE);
        HttpTestUtil.validateCheckboxIsChecked(response, FORM_DETAILS,
            CHECKBOX_INCLUDE_PHONE_NUMBER);
        assertEquals("Start of range not retained", "c", form
            .getParameterValue(PARAM_GROUP_BY_START));
        assertEquals("End of range not retained", "b", form
            .getParameterValue(PARAM_GROUP_BY_END));

        // fix up range problem
        request = form.getRequest("run");
        // Moving the start to a gives the rising range a to b, so the run must pass validation.
        request.setParameter(PARAM_GROUP_BY_START, "a");
        response = wc.getResponse(request);
        HttpTestUtil.validateNoMessageBox(response);

    }

    /**
     * This lets the class run on its own, with logging configured before the runner starts.
     */
    public static void main(String args[]) {

        // Apply logging configuration
        DestinyConfigurator.configure();

        String[] testCaseName = {PatronCircReportFormTest.class.getName()};

        DestinyTestRunner.main(testCaseName);

    }

    // ****************************************************************************

    public static Test suite() {

        // test_type is only compared with null; its value is never read.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // If a group of tests was specified or if no tests were found, run the
        // complete set
        if (testType != null || newSuite == null ||
            newSuite.countTestCases() < 1) {
            // A freshly built TestSuite holds no tests, so countTestCases() is 0 here and this
            // line always runs, whatever test_type holds.
            newSuite = getSpecificTestMethods(PatronCircReportFormTest.class);
        }

        // Create an object to setup the database
        setup = new BaseTestSetup(newSuite);

        // The returned BaseTestSetup wraps the suite and also fills the static setup field that
        // every test reads. Running a test method without going through suite() leaves setup null,
        // so the first setup call throws NullPointerException.
        return setup;

    }

} // end class PatronCircReportFormTest
