/*
 * Runs version-4 REST calls for placing and removing holds and adding reviews, against a test
 * database prepared through a shared DCPITestSetup. Each test creates its own site, role, patron
 * and titles between trackAdds and removeAdds. It then opens a RestSession, logs in, calls a
 * helper that issues the request, and checks the returned TitleDetailRecord. Several tests also
 * check the stored holds through the HoldFacade bean. setUp and tearDown add and remove a guest
 * permission plus district and site configuration around every test. The shared setup exists only
 * after suite() has built it, so tests depend on being run through that suite.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.client.rest.data.HoldInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleDetailRecord;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPermissionOnRole;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.ejb3.Hold;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.session.circulation.data.HoldForPatronValue;
import com.lanvalix.fsc.destiny.session.circulation.ejb.HoldFacade;
import com.lanvalix.fsc.destiny.session.circulation.ejb.HoldFacadeBean;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CatalogViewService4Test extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    /**
     * Static because it is assigned once in suite() and shared by every test instance. It stays
     * null until then, so setUp would throw a NullPointerException if a test ran outside that
     * suite.
     */
    private static DCPITestSetup setup = null;
    MockTitlepeekServer tpServer = null;
    /**
     * District configuration changed in setUp and removed again in tearDown.
     */
    private TestConfigDistrict cd;
    /**
     * Configuration of the default test site, also changed in setUp and removed in tearDown.
     */
    private TestConfigSite cs;

    /**
     * Grants the guest role the digital resource search permission for the length of each test.
     * tearDown removes it.
     */
    private TestPermissionOnRole guestDigitalResourceSearch;

    public CatalogViewService4Test(String testName)
    {
        super(testName);
    }

    /**
     * Runs before every test. It adds the guest permission and the district and site
     * configuration, then empties four tables. Every test therefore starts with no search
     * statistics and no digital content providers.
     */
    @Override
    public void setUp() throws Exception
    {
        super.setUp();
        // Relies on the static setup having been created by suite(). The permission is kept in a
        // field so tearDown can remove this exact record.
        guestDigitalResourceSearch = new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_DIGITAL_RESOURCES_SEARCH);
        setup.add(guestDigitalResourceSearch);

        // Allow Titlepeek
        cd = TestConfigDistrict.getCurrentDistrict();
        // The same fixed customer number is set on both the district and the site. The site also
        // needs the title peek flag, set next.
        cd.setCustomerNumber("9999999");
        // Saved before the site change so both configurations are in place before any test request
        // runs.
        setup.add(cd);

        cs = TestConfigSite.getCurrentSite(setup.getSiteID());
        cs.setCustomerNumber("9999999");
        cs.setAllowTitlePeek(true);
        setup.add(cs);

        // delete all entries from these tables...
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SearchStatistics_SearchLimiter");
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SearchStatistics_SearchOccurance");
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SearchStatistics_SearchTerm");
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM DigitalContentProvider");

    }

    /**
     * Undoes setUp after the base class teardown has run. It removes the same three records that
     * setUp added.
     */
    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
        // Uses the static remove on DCPITestSetup, passing the objects stored in the fields by
        // setUp.
        DCPITestSetup.remove(guestDigitalResourceSearch);
        DCPITestSetup.remove(cd);
        DCPITestSetup.remove(cs);
    }

    /**
     * A patron whose role may hold multiple copies requests one copy of a single-copy title. No
     * copy remains after that, so the record reports that no further hold can be placed and shows
     * a pick-up deadline.
     */
    public void testAddMultipleHold_SingleHold() throws Exception
    {
        try
        {
            // librarySite
            setup.trackAdds();

            // A separate library site, opened every day, so pick-up dates are not moved by closed
            // days.
            TestSiteLibrary librarySite = new TestSiteLibrary();
            setup.add(librarySite);
            setup.openAllDays(librarySite);
            Long siteID = librarySite.getSiteID();

            // The patron role is adjusted before it is saved for the new site. Only the
            // place-for-self and multiple-copies permissions are granted; the available-copies
            // permission is removed.
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.removePermission(Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES);
            role.addPermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
            setup.add(role, siteID);

            TestPatron patron = TestPatron.getInstance(role.getRoleID());
            setup.add(patron, siteID);

            TestBibAndCopy bibWithCopy = new TestBibAndCopy();
            setup.add(bibWithCopy, siteID);

            String siteShortName = setup.getSiteShortName(siteID);
            RestSession session = new RestSession(siteID);
            // Every session in this class is set to version 4 before login, so the requests use
            // the version-4 form of the service.
            session.setVersion(4);
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), siteShortName, patron.getLoginID(), "PASSWORD", false);

            // Asks for 1 copy of the title with the multiple-copies flag set to true. The returned
            // record describes the hold state of the title after the request.
            TitleDetailRecord result = CatalogViewServiceTestHelper.addMultipleHold(session, false, UserContext.getMyContextName(), siteShortName, bibWithCopy.getBibID(), Boolean.TRUE, 1L);
            assertNotNull("result", result);
            HoldInfoRecord theHoldInfoRecord = result.getHoldInfoRecord();
            assertNotNull("hold info record", theHoldInfoRecord);
            // Loads the stored hold by the ID in the record, so the expected deadline is taken
            // from the server's own expire date and not computed here.
            Hold theHold = Hold.findByPrimaryKey(theHoldInfoRecord.getHoldID());
            // Formatted with the same localized date format the message is expected to contain.
            String theExpiredDateString = HttpTestUtil.timestampToLocalizedDateString(theHold.getExpireDate());
            // With only one copy, and that copy now held by this patron, the record reports that
            // no more holds can be placed.
            assertEquals("can place hold", Boolean.FALSE, theHoldInfoRecord.getCanPlaceHold());
            assertEquals("hold detail", "(Pick up before " + theExpiredDateString + ")", theHoldInfoRecord.getHoldDetail());
            List<String> holdErrors = result.getHoldErrorList();
            List<String> holdMessages = result.getHoldMessageList();
            assertEquals("number of hold errors", 0, holdErrors.size());
            assertEquals("number of hold messages", 1, holdMessages.size());
            String theTitle = bibWithCopy.getTitle();
            // The message names the title twice and ends with a blank line. The deadline text must
            // match the stored expire date exactly.
            assertEquals("hold message #1", "Hold requested for '" + theTitle + "'.\n" +
                                            "'" + theTitle + "' is available now. Please pick up before " + theExpiredDateString + ".\n" +
                                            "\n", holdMessages.get(0));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Requests one copy of a two-copy title three times. The first two requests succeed. The third
     * fails because both copies are already requested.
     */
    public void testAddMultipleHold_SingleHold_MultipleTimes() throws Exception
    {
        try
        {
            // librarySite
            setup.trackAdds();

            TestSiteLibrary librarySite = new TestSiteLibrary();
            setup.add(librarySite);
            setup.openAllDays(librarySite);
            Long siteID = librarySite.getSiteID();

            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            // Unlike the single-hold test, the available-copies permission is granted here.
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES);
            role.addPermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
            setup.add(role, siteID);

            TestPatron patron = TestPatron.getInstance(role.getRoleID());
            setup.add(patron, siteID);

            // Creates a title with two copies, which limits this patron to two successful
            // requests.
            TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
            setup.add(bibWithCopies, siteID);

            RestSession session = new RestSession(siteID);
            session.setVersion(4);
            String siteShortName = setup.getSiteShortName(siteID);
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), siteShortName, patron.getLoginID(), "PASSWORD", false);

            TitleDetailRecord result = CatalogViewServiceTestHelper.addMultipleHold(session, false, UserContext.getMyContextName(), siteShortName, bibWithCopies.getBibID(), Boolean.TRUE, 1L);
            assertNotNull("result", result);
            HoldInfoRecord theHoldInfoRecord = result.getHoldInfoRecord();
            assertNotNull("hold info record", theHoldInfoRecord);
            // The expected deadline is computed as seven days from now, not read from a stored
            // hold.
            String theExpiredDateString = HttpTestUtil.timestampToLocalizedDateString(TimestampHelper.addDays(TimestampHelper.getNow(), 7));
            // After the first request one copy is still free, so placing another hold is still
            // allowed.
            assertEquals("still another copy, so should be able to place another hold", Boolean.TRUE, theHoldInfoRecord.getCanPlaceHold());
            assertNull("strange, but hold detail not set in this case", theHoldInfoRecord.getHoldDetail());
            List<String> holdErrors = result.getHoldErrorList();
            List<String> holdMessages = result.getHoldMessageList();
            assertEquals("number of hold errors", 0, holdErrors.size());
            assertEquals("number of hold messages", 1, holdMessages.size());
            String theTitle = bibWithCopies.getTitle();
            assertEquals("hold message #1", "Hold requested for '" + theTitle + "'.\n" +
                                            "'" + theTitle + "' is available now. Please pick up before " + theExpiredDateString + ".\n" +
                                            "\n", holdMessages.get(0));

            // Second request on the same session. This takes the last copy, yet canPlaceHold stays
            // true for a multi-copy title, as the assertion message notes.
            result = CatalogViewServiceTestHelper.addMultipleHold(session, false, UserContext.getMyContextName(), siteShortName, bibWithCopies.getBibID(), Boolean.TRUE, 1L);
            assertNotNull("result", result);
            theHoldInfoRecord = result.getHoldInfoRecord();
            assertNotNull("hold info record", theHoldInfoRecord);
            assertEquals("no copies left, but Quest behaves differently with single-copy titles and multi-copy titles", Boolean.TRUE, theHoldInfoRecord.getCanPlaceHold());
            assertNull("strange, but hold detail not set in this case", theHoldInfoRecord.getHoldDetail());
            holdErrors = result.getHoldErrorList();
            holdMessages = result.getHoldMessageList();
            assertEquals("number of hold errors", 0, holdErrors.size());
            assertEquals("number of hold messages", 1, holdMessages.size());
            assertEquals("hold message #1", "Hold requested for '" + theTitle + "'.\n" +
                                            "'" + theTitle + "' is available now. Please pick up before " + theExpiredDateString + ".\n" +
                                            "\n", holdMessages.get(0));

            // Third request. With both copies already requested it produces one error and no
            // message, and the hold detail stays null.
            result = CatalogViewServiceTestHelper.addMultipleHold(session, false, UserContext.getMyContextName(), siteShortName, bibWithCopies.getBibID(), Boolean.TRUE, 1L);
            assertNotNull("result", result);
            theHoldInfoRecord = result.getHoldInfoRecord();
            assertNotNull("hold info record", theHoldInfoRecord);
            assertEquals("no copies left, but Quest behaves differently with single-copy titles and multi-copy titles", Boolean.TRUE, theHoldInfoRecord.getCanPlaceHold());
            assertNull("hold detail", theHoldInfoRecord.getHoldDetail());
            holdErrors = result.getHoldErrorList();
            holdMessages = result.getHoldMessageList();
            assertEquals("number of hold errors", 1, holdErrors.size());
            assertEquals("number of hold messages", 0, holdMessages.size());
            // The error text is two lines: a general failure line, then the reason naming the
            // title.
            assertEquals("hold error #1", "Your hold request could not be placed.\n" +
                                          "You have already requested all copies of '" + theTitle + "'.", holdErrors.get(0));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Asks for 7 copies of a seven-copy title in one request. The request is refused because it
     * exceeds the patron's hold limit.
     */
    public void testAddMultipleHold_MultipleHolds_BeyondLimit() throws Exception
    {
        try
        {
            // librarySite
            setup.trackAdds();

            TestSiteLibrary librarySite = new TestSiteLibrary();
            setup.add(librarySite);
            setup.openAllDays(librarySite);
            Long siteID = librarySite.getSiteID();

            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES);
            role.addPermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
            setup.add(role, siteID);

            TestPatron patron = TestPatron.getInstance(role.getRoleID());
            setup.add(patron, siteID);

            TestBibAndCopies bibWithCopies = TestBibAndCopies.create(7);
            setup.add(bibWithCopies, siteID);

            RestSession session = new RestSession(siteID);
            session.setVersion(4);
            String siteShortName = setup.getSiteShortName(siteID);
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), siteShortName, patron.getLoginID(), "PASSWORD", false);

            // The last argument is the number of copies requested, here 7.
            TitleDetailRecord result = CatalogViewServiceTestHelper.addMultipleHold(session, false, UserContext.getMyContextName(), siteShortName, bibWithCopies.getBibID(), Boolean.TRUE, 7L);
            assertNotNull("result", result);
            HoldInfoRecord theHoldInfoRecord = result.getHoldInfoRecord();
            assertNotNull("hold info record", theHoldInfoRecord);
            // The rejected request leaves the title open for a smaller request, so canPlaceHold is
            // still true and no hold detail is set.
            assertEquals("can place hold", Boolean.TRUE, theHoldInfoRecord.getCanPlaceHold());
            assertNull("hold detail", theHoldInfoRecord.getHoldDetail());
            List<String> holdErrors = result.getHoldErrorList();
            List<String> holdMessages = result.getHoldMessageList();
            assertEquals("number of hold errors", 1, holdErrors.size());
            assertEquals("number of hold messages", 0, holdMessages.size());
            // The error reports 5 as the number of copies still allowed. The 7 requested is above
            // that, so nothing is placed and no hold message is returned.
            assertEquals("hold error #1", "Your hold request could not be placed because it will exceed your maximum hold limit.\n" +
                                          "Number of copies you can place on hold at this time: 5", holdErrors.get(0));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Asks for 5 copies when one of the five copies is checked out to another patron. The four
     * available copies are held, a fifth request waits for the next available copy, and the patron
     * ends at the hold limit.
     */
    public void testAddMultipleHold_MultipleHolds_ReachesLimit() throws Exception
    {
        try
        {
            // librarySite
            setup.trackAdds();

            TestSiteLibrary librarySite = new TestSiteLibrary();
            setup.add(librarySite);
            setup.openAllDays(librarySite);
            Long siteID = librarySite.getSiteID();

            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES);
            role.addPermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
            setup.add(role, siteID);

            TestPatron patron = TestPatron.getInstance(role.getRoleID());
            // Gives the patron a fixed login name and password before it is saved.
            patron.setLoginName("patron");
            patron.setPassword("password");
            setup.add(patron, siteID);

            TestBibAndCopies bibWithCopies = TestBibAndCopies.create(5);
            // A fixed title so the messages below contain a known title string.
            bibWithCopies.setTitle("Calculus");
            setup.add(bibWithCopies, siteID);

            // check out one copy to another patron
            TestPatron otherPatron = TestPatron.getInstance();
            setup.add(otherPatron, siteID);
            // Copy 2 is checked out to the other patron with a due date next week and a checkout
            // date of yesterday. That leaves four copies on the shelf.
            TestCircHelper.checkOutCopy(bibWithCopies.getCopy(2),
                                        otherPatron, TimestampHelper.getNextWeek(), TimestampHelper.getYesterday());

            RestSession session = new RestSession(siteID);
            session.setVersion(4);
            String siteShortName = setup.getSiteShortName(siteID);
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), siteShortName, patron.getLoginID(), "PASSWORD", false);

            // Requests 5 copies. Trace: 5 requested, 4 available, so 4 holds are ready now and the
            // remaining 1 becomes a request for the next available copy.
            TitleDetailRecord result = CatalogViewServiceTestHelper.addMultipleHold(session, false, UserContext.getMyContextName(), siteShortName, bibWithCopies.getBibID(), Boolean.TRUE, 5L);
            assertNotNull("result", result);
            HoldInfoRecord theHoldInfoRecord = result.getHoldInfoRecord();
            assertNotNull("hold info record", theHoldInfoRecord);
            // After this request the patron has reached the limit, so no further holds are allowed
            // and the detail says so.
            assertEquals("can place hold", Boolean.FALSE, theHoldInfoRecord.getCanPlaceHold());
            assertEquals("hold detail", "Max. hold limit reached", theHoldInfoRecord.getHoldDetail());
            List<String> holdErrors = result.getHoldErrorList();
            List<String> holdMessages = result.getHoldMessageList();
            assertEquals("number of hold errors", 0, holdErrors.size());
            // Two messages are expected: one for the four ready copies and one for the waiting
            // request.
            assertEquals("number of hold messages", 2, holdMessages.size());
            String theTitle = bibWithCopies.getTitle();
            String theExpiredDateString = HttpTestUtil.timestampToLocalizedDateString(TimestampHelper.addDays(TimestampHelper.getNow(), 7));
            // The first message includes the copy count 4 and the same seven-day deadline used
            // elsewhere.
            assertEquals("hold message #1", "Hold requested for '" + theTitle + "'. Copies: 4\n" +
                                            "'" + theTitle + "' is available now. Please pick up before " + theExpiredDateString + ".\n" +
                                            "\n", holdMessages.get(0));
            // The second message covers the single copy that is not on the shelf. It carries no
            // deadline.
            assertEquals("hold message #2", "Hold requested for '" + theTitle + "'.\n" +
                                            "We have received your request for the next available copy of this title. We will notify you when your request is ready to pick up.\n" +
                                            "\n", holdMessages.get(1));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Returns the value stored as the patron's password. The login calls below pass this value as
     * the password argument.
     */
    private String getPasswordHash(TestPatron patron)
    {
        return patron.getPassword();
    }

    /**
     * A patron who already has a pending hold on a title asks for a hold again, twice. Each time
     * the existing hold comes back and no second hold is created.
     */
    public void testHoldIt_alreadyHeld() throws Exception
    {
        // Context name and site short name are read once and reused for every request in this
        // test.
        String CTX_NAME = UserContext.getMyContextName();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        // The session is built for the default test site before tracking starts. Only database
        // records are tracked for removal.
        RestSession session = new RestSession(setup.getSiteID());
        session.setVersion(4);
        try
        {
            setup.trackAdds();

            TestBibAndCopy title = new TestBibAndCopy();
            setup.add(title);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            // Creates a pending hold for this patron on the title before any request is sent.
            TestHoldCopy copyHold = TestHoldCopy.createPending(patron, title);
            setup.add(copyHold);

            // A session store for the patron, used for the direct HoldFacade queries that check
            // what was actually stored.
            SessionStoreProxy store = DCPITestSetup.getSessionStore(setup.getSite(), patron);

            // do the login
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            // Requests 1 copy with the multiple-copies flag off. Because a hold already exists,
            // the service is expected to return that hold instead of placing a new one.
            TitleDetailRecord results = CatalogViewServiceTestHelper.addMultipleHold(session, false,
                                                                                     CTX_NAME, SITE, title.getBibID(),
                                                                                     Boolean.FALSE, 1L);

            // Looks up the hold bean so the test can count the patron's holds independently of the
            // REST reply.
            HoldFacade hf = (HoldFacade)EJBFactory.lookup(HoldFacadeBean.class);
            List<HoldForPatronValue> holds = hf.getAllHoldsForPatron(store, patron.getPatronID());
            // Still exactly one hold, so the request did not add a duplicate.
            assertEquals(1, holds.size());
            assertEquals(holds.get(0).getTitle(), title.getTitle());

            // this part of the test tests that a hold record is returned when a patron tries
            // to place a hold on a title
            assertNull(results.getHoldInfoRecord().getDateExpires());
            // The placed date is compared in US English date format against the date of the
            // pending hold created above.
            assertEquals(LocaleHelper.getInstance_US_English().formatDate(copyHold.getDatePlaced()),
                         results.getHoldInfoRecord().getDatePlaced());
            // The hold ID in the reply must be the ID of the pre-existing hold.
            assertEquals(copyHold.getHoldID(), results.getHoldInfoRecord().getHoldID());

            // Try again... should give back the existing hold

            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            // Second attempt on the same session, this time with the helper's second flag set to
            // true. The same checks follow and must give the same result.
            results = CatalogViewServiceTestHelper.addMultipleHold(session, true,
                                                                   CTX_NAME, SITE, title.getBibID(),
                                                                   Boolean.FALSE, 1L);

            holds = hf.getAllHoldsForPatron(store, patron.getPatronID());
            assertEquals(1, holds.size());
            assertEquals(holds.get(0).getTitle(), title.getTitle());

            // this part of the test tests that a hold record is returned when a patron tries
            // to place a hold on a title
            assertNull(results.getHoldInfoRecord().getDateExpires());
            assertEquals(LocaleHelper.getInstance_US_English().formatDate(copyHold.getDatePlaced()),
                         results.getHoldInfoRecord().getDatePlaced());
            assertEquals(copyHold.getHoldID(), results.getHoldInfoRecord().getHoldID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Removes the patron's own pending hold through the REST call. Afterwards the patron has no
     * holds and the reply carries no hold ID.
     */
    public void testRemoveHold() throws Exception
    {
        String CTX_NAME = UserContext.getMyContextName();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        RestSession session = new RestSession(setup.getSiteID());
        session.setVersion(4);
        try
        {
            setup.trackAdds();

            TestBibAndCopy title = new TestBibAndCopy();
            setup.add(title);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            TestHoldCopy copyHold = TestHoldCopy.createPending(patron, title);
            setup.add(copyHold);

            SessionStoreProxy store = DCPITestSetup.getSessionStore(setup.getSite(), patron);

            // do the login
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            // Passes the title's bib ID together with the ID of the hold to remove.
            TitleDetailRecord results = CatalogViewServiceTestHelper.removeMultipleHold(session, false,
                                                                                        CTX_NAME, SITE, title.getBibID(),
                                                                                        copyHold.getHoldID());

            HoldFacade hf = (HoldFacade)EJBFactory.lookup(HoldFacadeBean.class);
            List<HoldForPatronValue> holds = hf.getAllHoldsForPatron(store, patron.getPatronID());
            assertEquals(0, holds.size());

            // With the hold gone, the hold record in the reply has a null ID.
            assertEquals(null, results.getHoldInfoRecord().getHoldID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * The logged-in patron tries to remove a hold that belongs to a second patron. The hold
     * survives and the reply carries no hold ID.
     */
    public void testRemoveHold_HeldByOtherPatron() throws Exception
    {
        String CTX_NAME = UserContext.getMyContextName();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        RestSession session = new RestSession(setup.getSiteID());
        session.setVersion(4);
        try
        {
            setup.trackAdds();

            TestBibAndCopy title = new TestBibAndCopy();
            setup.add(title);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            TestPatron patron2 = TestPatron.getInstance();
            setup.add(patron2);

            // The hold is placed for patron2, not for the patron who logs in.
            TestHoldCopy copyHold = TestHoldCopy.createPending(patron2, title);
            setup.add(copyHold);

            // The store is built for the logged-in patron but is used below to query patron2's
            // holds.
            SessionStoreProxy store = DCPITestSetup.getSessionStore(setup.getSite(), patron);

            // do the login
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            TitleDetailRecord results = CatalogViewServiceTestHelper.removeMultipleHold(session, false,
                                                                                        CTX_NAME, SITE, title.getBibID(),
                                                                                        copyHold.getHoldID());

            HoldFacade hf = (HoldFacade)EJBFactory.lookup(HoldFacadeBean.class);
            // patron2 still has one hold, so a patron cannot remove another patron's hold through
            // this call.
            List<HoldForPatronValue> holds = hf.getAllHoldsForPatron(store, patron2.getPatronID());
            assertEquals(1, holds.size());

            assertEquals(null, results.getHoldInfoRecord().getHoldID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Asks to remove a hold ID for which the test creates no hold. The call succeeds without an
     * exception and reports no hold.
     */
    public void testRemoveHold_HoldJustDoesNotExistAtAll() throws Exception
    {
        String CTX_NAME = UserContext.getMyContextName();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        RestSession session = new RestSession(setup.getSiteID());
        session.setVersion(4);
        try
        {
            setup.trackAdds();

            TestBibAndCopy title = new TestBibAndCopy();
            setup.add(title);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            SessionStoreProxy store = DCPITestSetup.getSessionStore(setup.getSite(), patron);

            // do the login
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            // 1000L is passed as a hold ID that the test expects to have no record.
            TitleDetailRecord results = CatalogViewServiceTestHelper.removeMultipleHold(session, false,
                                                                                        CTX_NAME, SITE, title.getBibID(),
                                                                                        1000L);

            HoldFacade hf = (HoldFacade)EJBFactory.lookup(HoldFacadeBean.class);
            List<HoldForPatronValue> holds = hf.getAllHoldsForPatron(store, patron.getPatronID());
            // The patron has no holds before or after the call.
            assertEquals(0, holds.size());

            assertEquals(null, results.getHoldInfoRecord().getHoldID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Asks to remove a real hold of another patron while naming a bib ID that the test expects not
     * to exist. The call must throw.
     */
    public void testRemoveHold_BibJustDoesNotExistAtAll() throws Exception
    {
        String CTX_NAME = UserContext.getMyContextName();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        RestSession session = new RestSession(setup.getSiteID());
        session.setVersion(4);
        try
        {
            setup.trackAdds();

            TestBibAndCopy title = new TestBibAndCopy();
            setup.add(title);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            TestPatron patron2 = TestPatron.getInstance();
            setup.add(patron2);

            TestHoldCopy copyHold = TestHoldCopy.createPending(patron2, title);
            setup.add(copyHold);

            // do the login
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            try
            {
                // 2000L is passed as the bib ID; the hold ID is real. If the call returns
                // normally, the next line fails the test.
                CatalogViewServiceTestHelper.removeMultipleHold(session, false,
                                                                CTX_NAME, SITE, 2000L,
                                                                copyHold.getHoldID());
                fail("Expected exception");
            }
            catch (CogniteAPIException ex)
            {
                // A missing bib is reported with the Unknown error code, not an authentication
                // error.
                assertEquals(CogniteAPIException.CogniteAPIErrorCode.Unknown, ex.getCogniteAPIError());
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Removal attempted after adding a permission-on-role record for CIRC_PLACE_HOLD_FOR_SELF on
     * the patron's role. An exception from the call must carry the AuthenticationError code.
     */
    public void testRemoveHold_NoPermission() throws Exception
    {
        String CTX_NAME = UserContext.getMyContextName();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        RestSession session = new RestSession(setup.getSiteID());
        session.setVersion(4);
        try
        {
            setup.trackAdds();

            TestBibAndCopy title = new TestBibAndCopy();
            setup.add(title);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            TestPatron patron2 = TestPatron.getInstance();
            setup.add(patron2);

            TestHoldCopy copyHold = TestHoldCopy.createPending(patron2, title);
            setup.add(copyHold);

            // The third constructor argument is true here, unlike the two-argument form used in
            // setUp.
            TestPermissionOnRole perm1 = new TestPermissionOnRole(patron.getRoleID(), Permission.CIRC_PLACE_HOLD_FOR_SELF, true);
            setup.add(perm1);

            // do the login
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            try
            {
                CatalogViewServiceTestHelper.removeMultipleHold(session, false,
                                                                CTX_NAME, SITE, title.getBibID(),
                                                                copyHold.getHoldID());
            }
            catch (CogniteAPIException ex)
            {
                // Only the code of a thrown exception is checked in this block.
                assertEquals(CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * A guest session tries to add a review to a bib ID that the test expects not to exist. The
     * call must throw with the Unknown code.
     */
    public void testReviewIt_InvalidBibID() throws Exception
    {
        String CTX_NAME = UserContext.getMyContextName();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        RestSession session = new RestSession(setup.getSiteID());
        session.setVersion(4);
        try
        {
            setup.trackAdds();

            // Both review permissions are given to the guest role and are tracked, so removeAdds
            // takes them away again.
            setup.add(new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEWS));
            setup.add(new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS));

            // Logs in with no login ID and no password, so the session stays on the guest role
            // that received the permissions above.
            DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()), null, null, false);

            try
            {
                // Sends the review request for bib 1000L with the value 1 and a null last
                // argument. Reaching the next line fails the test.
                CatalogViewServiceTestHelper.addReview(session, false, CTX_NAME, SITE, 1000L, 1, null);
                fail("Expected CogniteAPIException");
            }
            catch (CogniteAPIException ex)
            {

                assertEquals("code", CogniteAPIException.CogniteAPIErrorCode.Unknown, ex.getCogniteAPIError());
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Runs the available-copy scenario with the multiple-copies permission granted.
     */
    public void testHoldIt_copyAvailable_CanHoldMultipleCopies() throws Exception
    {
        impl_testHoldIt_copyAvailable(true);
    }

    /**
     * Runs the same scenario with that permission removed.
     */
    public void testHoldIt_copyAvailable_CannotHoldMultipleCopies() throws Exception
    {
        impl_testHoldIt_copyAvailable(false);
    }

    /**
     *     This test verifies placing a call hold on a title with available copies both with and without
     *     the hold multiple copies permission.
     */
    private void impl_testHoldIt_copyAvailable(boolean canHoldMultipleCopies) throws Exception
    {
        String CTX_NAME = UserContext.getMyContextName();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        RestSession session = new RestSession(setup.getSiteID());
        session.setVersion(4);
        try
        {
            setup.trackAdds();

            // Two copies when multiple copies may be held, otherwise one. For example, true gives
            // 2 copies and false gives 1.
            final int theNumberOfCopies = canHoldMultipleCopies ? 2 : 1;

            TestBibAndCopies title = TestBibAndCopies.create(theNumberOfCopies);
            setup.add(title);

            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES);
            // The permission is removed explicitly in the false case so the role's default cannot
            // grant it.
            if (canHoldMultipleCopies)
            {
                role.addPermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
            }
            else
            {
                role.removePermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
            }

            // The patron is created from the role object itself, unlike the earlier tests that
            // pass a role ID and a site.
            TestPatron patron = TestPatron.getInstance(role);
            setup.add(patron);

            SessionStoreProxy store = DCPITestSetup.getSessionStore(setup.getSite(), patron);

            // do the login
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            // The flag argument mirrors the permission. The boolean is autoboxed to the Boolean
            // parameter, and 1 copy is requested.
            TitleDetailRecord results = CatalogViewServiceTestHelper.addMultipleHold(session, false,
                                                                                     CTX_NAME, SITE, title.getBibID(),
                                                                                     canHoldMultipleCopies, 1L);

            HoldFacade hf = (HoldFacade)EJBFactory.lookup(HoldFacadeBean.class);
            List<HoldForPatronValue> holds = hf.getAllHoldsForPatron(store, patron.getPatronID());
            // Exactly one hold is stored, for this title.
            assertEquals(1, holds.size());
            assertEquals(holds.get(0).getTitle(), title.getTitle());

            // this part of the test tests that a hold record is returned when a patron tries
            // to place a hold on a title
            assertNotNull(results.getHoldInfoRecord().getDateExpires());
            assertNotNull(results.getHoldInfoRecord().getHoldID());

            // Deletes the hold directly through the bean, so the second request starts from a
            // patron with no holds.
            hf.deleteHold(store, holds.get(0).getHoldID(), true);

            // do it again
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            // Repeats the request with the helper's second flag true. It must produce the same
            // single ready hold.
            results = CatalogViewServiceTestHelper.addMultipleHold(session, true, CTX_NAME, SITE, title.getBibID(),
                                                                   canHoldMultipleCopies, 1L);

            holds = hf.getAllHoldsForPatron(store, patron.getPatronID());
            assertEquals(1, holds.size());
            assertEquals(holds.get(0).getTitle(), title.getTitle());
            assertNotNull(results.getHoldInfoRecord().getDateExpires());
            assertNotNull(results.getHoldInfoRecord().getHoldID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Runs the checked-out scenario with the multiple-copies permission granted.
     */
    public void testHoldIt_copyCheckedOut_CanHoldMultipleCopies() throws Exception
    {
        impl_testHoldIt_copyCheckedOut(true);
    }

    /**
     * Runs the checked-out scenario without it.
     */
    public void testHoldIt_copyCheckedOut_CannotHoldMultipleCopies() throws Exception
    {
        impl_testHoldIt_copyCheckedOut(false);
    }

    /**
     *     This test verifies placing a call hold on a title with checked-out copies both with and without
     *     the hold multiple copies permission.
     */
    private void impl_testHoldIt_copyCheckedOut(boolean canHoldMultipleCopies) throws Exception
    {
        String CTX_NAME = UserContext.getMyContextName();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        RestSession session = new RestSession(setup.getSiteID());
        session.setVersion(4);
        try
        {
            setup.trackAdds();

            final int theNumberOfCopies = canHoldMultipleCopies ? 2 : 1;

            TestBibAndCopies title = TestBibAndCopies.create(theNumberOfCopies);
            setup.add(title);

            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES);
            if (canHoldMultipleCopies)
            {
                role.addPermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
            }
            else
            {
                role.removePermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
            }

            TestPatron patron = TestPatron.getInstance(role);
            setup.add(patron);

            // Checks out every copy to the site admin. With 2 copies the loop runs for indexes 0
            // and 1; with 1 copy only index 0. No copy is left on the shelf.
            for (int i = 0; i < theNumberOfCopies; i++)
            {
                TestCircHelper.checkOutCopy(title.getTestCopy(i), setup.getSiteAdmin());
            }

            SessionStoreProxy store = DCPITestSetup.getSessionStore(setup.getSite(), patron);

            // do the login
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            TitleDetailRecord results = CatalogViewServiceTestHelper.addMultipleHold(session, false,
                                                                                     CTX_NAME, SITE, title.getBibID(),
                                                                                     canHoldMultipleCopies, 1L);

            HoldFacade hf = (HoldFacade)EJBFactory.lookup(HoldFacadeBean.class);
            List<HoldForPatronValue> holds = hf.getAllHoldsForPatron(store, patron.getPatronID());
            assertEquals(1, holds.size());
            assertEquals(holds.get(0).getTitle(), title.getTitle());
            // With every copy out, the hold has to wait, so only the placed date and hold ID are
            // checked, not an expire date.
            assertNotNull(results.getHoldInfoRecord().getDatePlaced());
            assertNotNull(results.getHoldInfoRecord().getHoldID());

            // Removes the first hold before the second request so the count after it is again
            // exactly 1.
            hf.deleteHold(store, holds.get(0).getHoldID(), true);

            // do it again
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            results = CatalogViewServiceTestHelper.addMultipleHold(session, true, CTX_NAME, SITE, title.getBibID(),
                                                                   canHoldMultipleCopies, 1L);

            holds = hf.getAllHoldsForPatron(store, patron.getPatronID());
            assertEquals(1, holds.size());
            assertEquals(holds.get(0).getTitle(), title.getTitle());
            assertNotNull(results.getHoldInfoRecord().getDatePlaced());
            assertNotNull(results.getHoldInfoRecord().getHoldID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Places a hold on a title record that has no copies at all. A waiting hold is still created,
     * both the first time and again after it is deleted.
     */
    public void testHoldIt_noCopies() throws Exception
    {
        String CTX_NAME = UserContext.getMyContextName();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        RestSession session = new RestSession(setup.getSiteID());
        session.setVersion(4);
        try
        {
            setup.trackAdds();

            // TestBib creates only the title record, without any copy.
            TestBib title = new TestBib();
            setup.add(title);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            SessionStoreProxy store = DCPITestSetup.getSessionStore(setup.getSite(), patron);

            // do the login
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            // Requests 1 copy with the multiple-copies flag off.
            TitleDetailRecord results = CatalogViewServiceTestHelper.addMultipleHold(session, false,
                                                                                     CTX_NAME, SITE, title.getBibID(),
                                                                                     Boolean.FALSE, 1L);

            HoldFacade hf = (HoldFacade)EJBFactory.lookup(HoldFacadeBean.class);
            List<HoldForPatronValue> holds = hf.getAllHoldsForPatron(store, patron.getPatronID());
            // Even without copies the service stores one hold for the patron on this title.
            assertEquals(1, holds.size());
            assertEquals(holds.get(0).getTitle(), title.getTitle());

            // this part of the test tests that a hold record is returned when a patron tries
            // to place a hold on a title
            assertNull(results.getHoldInfoRecord().getDateExpires());
            assertNotNull(results.getHoldInfoRecord().getDatePlaced());
            assertNotNull(results.getHoldInfoRecord().getHoldID());

            // Deleted through the bean so the repeated request can be checked on its own.
            hf.deleteHold(store, holds.get(0).getHoldID(), true);

            // Now try again, and make sure it comes back
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            // The repeat must store exactly one new hold, with the same empty expire date.
            results = CatalogViewServiceTestHelper.addMultipleHold(session, true, CTX_NAME, SITE, title.getBibID(),
                                                                   Boolean.FALSE, 1L);

            holds = hf.getAllHoldsForPatron(store, patron.getPatronID());
            assertEquals(1, holds.size());
            assertEquals(holds.get(0).getTitle(), title.getTitle());
            assertNull(results.getHoldInfoRecord().getDateExpires());
            assertNotNull(results.getHoldInfoRecord().getDatePlaced());
            assertNotNull(results.getHoldInfoRecord().getHoldID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Runs the invalid-bib scenario with the multiple-copies permission granted.
     */
    public void testHoldIt_invalidBibID_CanHoldMultipleCopies() throws Exception
    {
        impl_testHoldIt_invalidBibID(true);
    }

    /**
     * Runs the invalid-bib scenario without it.
     */
    public void testHoldIt_invalidBibID_CannotHoldMultipleCopies() throws Exception
    {
        impl_testHoldIt_invalidBibID(false);
    }

    /**
     * Requests a hold on a bib ID that the test expects not to exist. It checks the error code of
     * any exception, then checks that no hold was stored.
     */
    private void impl_testHoldIt_invalidBibID(boolean canHoldMultipleCopies) throws Exception
    {
        String CTX_NAME = UserContext.getMyContextName();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        RestSession session = new RestSession(setup.getSiteID());
        session.setVersion(4);
        try
        {
            setup.trackAdds();

            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_AVAILABLE_COPIES);
            if (canHoldMultipleCopies)
            {
                role.addPermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
            }
            else
            {
                role.removePermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
            }

            TestPatron patron = TestPatron.getInstance(role);
            setup.add(patron);

            SessionStoreProxy store = DCPITestSetup.getSessionStore(setup.getSite(), patron);

            // do the login
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                                                 patron.getLoginID(), getPasswordHash(patron), false);

            try
            {
                // 1000L is passed as the bib ID, with no title created in this test.
                CatalogViewServiceTestHelper.addMultipleHold(session, false,
                                                             CTX_NAME, SITE, 1000L,
                                                             canHoldMultipleCopies, 1L);
            }
            catch (CogniteAPIException ex)
            {
                // A thrown exception must carry the Unknown code.
                assertEquals(CogniteAPIException.CogniteAPIErrorCode.Unknown, ex.getCogniteAPIError());
            }

            HoldFacade hf = (HoldFacade)EJBFactory.lookup(HoldFacadeBean.class);
            List<HoldForPatronValue> holds = hf.getAllHoldsForPatron(store, patron.getPatronID());
            // Whether or not an exception was thrown, the patron must end with no holds.
            assertEquals(0, holds.size());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Main method starts the test.
     *
     * @param args
     *            command line parameters
     */
    public static void main(String[] args)
    {
        // Sets TEST_DETECT_LEFTOVER_DATA to TRUE for the runner before the tests start.
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        String[] testCaseName = {CatalogViewService4Test.class.getName()};
        // Configures logging before the runner starts.
        DestinyConfigurator.configure();
        // Runs this class by its fully qualified name through the project's test runner.
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * In case JUnit is starting this test this method run the test cases in the selected mode.
     */
    public static Test suite()
    {
        // read the test_type attribute
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // By default the suite holds only testHoldIt_noCopies.
        newSuite.addTest(new CatalogViewService4Test("testHoldIt_noCopies"));

        // The suite built above always has one test case, so it is replaced only when the
        // test_type property is set. In that case the methods are chosen by
        // getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(CatalogViewService4Test.class);
        }

        // Wraps the chosen suite in the shared setup and stores it in the static field that setUp
        // and the tests use. It is returned in place of the plain suite so JUnit runs the tests
        // through it.
        setup = new DCPITestSetup(newSuite);
        return setup;
    }
}
