/*
 * Unit tests for the save-time validation of OrderRequestEditForm. Each test gives the form an
 * empty OrderVO and fills in some of name, phone and fax. It then calls localValidateForSave with
 * a fresh ActionErrors and checks both the error count and the exact order of the messages. The
 * OrderVO never holds any titles, so every run expects the "at least one title" message last. The
 * static setup assigned in suite() supplies the site ID and the site admin SessionStoreProxy, so
 * suite() has to run before any test method.
 */
package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import com.lanvalix.fsc.destiny.session.cataloging.data.OrderVO;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpSession;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Iterator;

import javax.servlet.http.HttpSession;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;

public class OrderRequestEditFormTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String FORWARD_BASIC_SEARCH_TO_SELF = "success";

    /**
     * Assigned only in suite() and read by every test, so it is still null if a test method runs
     * without going through suite().
     */
    private static BaseTestSetup setup;

    public OrderRequestEditFormTest(String testName)
    {
        super(testName);
    }

    public void setUp() throws Exception
    {
        super.setUp();
    }

    /**
     * With nothing entered, exactly three errors come back: name, phone and the missing title. A
     * blank fax is not among them, so leaving the fax empty passes validation.
     */
    public void testValidateNoRequiredFieldsEntered() throws Exception
    {
        SessionStoreProxy store = setup.getSiteAdminSessionStore(setup
                .getSiteID());
        // The nested subclass hands the store straight to the form, while the other tests use the
        // no-arg constructor.
        OrderRequestEditForm form = new TestOrderRequestEditForm(store);

        /* make a mocked session */
        HttpSession session = new SimpleMockHttpSession();
        session.setAttribute("sessionStoreProxyKey", store);

        ActionErrors errors = new ActionErrors();

        // An empty OrderVO carries no titles, which produces the third error.
        form.setOrderVO( new OrderVO() );
        form.localValidateForSave( errors );

        // ActionErrors.get() iterates the messages in the order the form added them, so the three
        // assertions below fix the order of the checks: name, then phone, then titles.
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 3, errors.size() );

        Iterator<ActionMessage> it = errors.get();

        // ActionMessage.toString gives the key followed by its values in brackets, so each
        // expected string is the "errors.anystring" key with one HTML list item as its only value.
        assertEquals( "bad message",
            "errors.anystring[<li>Name field must not be blank.</li>]", it
                    .next().toString() ); // the message
        assertEquals( "bad message",
            "errors.anystring[<li>Phone Number field must not be blank.</li>]",
            it.next().toString() ); // the message
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message
    }

    /**
     * The name ("Tony") and a well-formed fax stay fixed so that only the phone changes between
     * rounds. Each malformed phone gives two errors, the phone message then the title message, and
     * only "(111)-111-1111" passes.
     */
    public void testInvalidPhoneNumber() throws Exception
    {
        SessionStoreProxy store = setup.getSiteAdminSessionStore(setup
                .getSiteID());
        OrderRequestEditForm form = new OrderRequestEditForm();

        /* make a mocked session */
        HttpSession session = new SimpleMockHttpSession();
        session.setAttribute( "sessionStoreProxyKey", store );

        ActionErrors errors = new ActionErrors();

        form.setOrderVO( new OrderVO() );
        // A non-blank name keeps the name error out, so the count can drop to 2.
        form.setName( "Tony" );
        form.setFax( "(111)-111-1111" );
        // A plain word in the phone field is the first rejected case.
        form.setPhone( "Tony" );
        //simple test, enter in name & fax for validation checking

        // first:
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );

        Iterator<ActionMessage> it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>The phone number specified is not valid.</li>]",
            it.next().toString() ); // the message
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

        // test with "(111)"
        errors = new ActionErrors();
        // Each round builds a new ActionErrors before validating again, because reusing the old
        // one would keep the earlier messages and double the count. An area code on its own is
        // rejected.
        form.setPhone( "(111)" );
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );

        it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>The phone number specified is not valid.</li>]",
            it.next().toString() ); // the message
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

        // test with "(111)-aaa"
        errors = new ActionErrors();
        // Letters in place of the second digit group are rejected.
        form.setPhone( "(111)-aaa" );
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );

        it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>The phone number specified is not valid.</li>]",
            it.next().toString() ); // the message
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

        // test with "(111)-111"
        errors = new ActionErrors();
        // Two digit groups without the final four-digit group are still rejected, so the full
        // three-group form is required.
        form.setPhone( "(111)-111" );
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );

        it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>The phone number specified is not valid.</li>]",
            it.next().toString() ); // the message
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

        // test with "(111)-111-aaaa"
        errors = new ActionErrors();
        // Letters in the last group are rejected even though the first two groups are well formed.
        form.setPhone( "(111)-111-aaaa" );
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );

        it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>The phone number specified is not valid.</li>]",
            it.next().toString() ); // the message
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

        // test with "(111)-111-1111"
        errors = new ActionErrors();
        // The full "(111)-111-1111" form is accepted, so the count drops from 2 to 1 and only the
        // title message remains.
        form.setPhone( "(111)-111-1111" );
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 1, errors.size() );

        it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

    }

    /**
     * Mirrors testInvalidPhoneNumber, with the phone held at the accepted "(111)-111-1111" and the
     * fax stepped through the same malformed values. Here the fax message comes first of the two,
     * ahead of the title message.
     */
    public void testInvalidFaxNumber() throws Exception
    {
        SessionStoreProxy store = setup.getSiteAdminSessionStore(setup
                .getSiteID());
        OrderRequestEditForm form = new OrderRequestEditForm();

        /* make a mocked session */
        HttpSession session = new SimpleMockHttpSession();
        session.setAttribute( "sessionStoreProxyKey", store );

        ActionErrors errors = new ActionErrors();

        form.setOrderVO( new OrderVO() );
        form.setName( "Tony" );
        form.setPhone( "(111)-111-1111" );
        // Unlike the blank fax in the first test, a non-empty fax is checked against the same
        // pattern as the phone.
        form.setFax( "Tony" );
        //simple test, enter in name & phone for validation checking

        // first:
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );

        Iterator<ActionMessage> it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>The fax number specified is not valid.</li>]",
            it.next().toString() ); // the message
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

        // test with "(111)"
        errors = new ActionErrors();
        form.setFax( "(111)" );
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );

        it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>The fax number specified is not valid.</li>]",
            it.next().toString() ); // the message
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

        // test with "(111)-aaa"
        errors = new ActionErrors();
        form.setFax( "(111)-aaa" );
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );

        it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>The fax number specified is not valid.</li>]",
            it.next().toString() ); // the message
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

        // test with "(111)-111"
        errors = new ActionErrors();
        form.setFax( "(111)-111" );
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );

        it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>The fax number specified is not valid.</li>]",
            it.next().toString() ); // the message
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

        // test with "(111)-111-aaaa"
        errors = new ActionErrors();
        form.setFax( "(111)-111-aaaa" );
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 2, errors.size() );

        it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>The fax number specified is not valid.</li>]",
            it.next().toString() ); // the message
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

        // test with "(111)-111-1111"
        errors = new ActionErrors();
        // The well-formed fax removes the fax message, leaving only the title error, as in the
        // last phone round.
        form.setFax( "(111)-111-1111" );
        form.localValidateForSave( errors );
        assertNotNull( "should have errors", errors );
        assertEquals( "wrong error count", 1, errors.size() );

        it = errors.get();
        assertEquals(
            "bad message",
            "errors.anystring[<li>You must have at least one title selected to order.</li>]",
            it.next().toString() ); // the message

    }

    // SUPPORT METHODS

    public class TestOrderRequestEditForm extends OrderRequestEditForm
    {
        /**
         * Assigns the given proxy to the store field inherited from OrderRequestEditForm. Because
         * the class is an inner class, it can only be created from an instance of the test, as
         * testValidateNoRequiredFieldsEntered does.
         */
        public TestOrderRequestEditForm(SessionStoreProxy ssp)
        {
            store = ssp;
        }
    }

    /**
     * Lets this class run on its own: DestinyConfigurator.configure runs first, then the class
     * name is handed to DestinyTestRunner.
     */
    public static void main(String args[])
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { OrderRequestEditFormTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    /**
     * Wraps the chosen tests in a BaseTestSetup, stores that wrapper in the static setup field the
     * tests read, and returns the wrapper rather than the bare suite.
     */
    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );

        TestSuite newSuite = new TestSuite();

        // A newly built TestSuite counts zero test cases, so this branch is taken on every call,
        // and getSpecificTestMethods is what fills the suite from this class.
        if (testType != null || newSuite == null
                || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods( OrderRequestEditFormTest.class );
        }

        setup = new BaseTestSetup( newSuite );

        return setup;
    }
}
