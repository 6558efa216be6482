/*
 * Tests OAuthLoginFilter's doLogin and getSiteIDFromParam against the shared BaseTestSetup. Each
 * test calls trackAdds before creating patrons or sites and removeAdds in a finally block, so
 * fixtures are deleted even when an assertion fails. The login tests build a guest
 * SessionStoreProxy and wrap a name in an anonymous Principal. They call doLogin and then check
 * both the returned OAuthLoginReturnVO and the store's OAuth and logged-in flags. The static setup
 * field is assigned only in suite(), so the tests depend on being run through suite(), as main
 * does through DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.client.common.oauth;

import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.VopacFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.VopacFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacSearchState;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.LoginFailureException;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.OAuthLoginReturnVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.security.Principal;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * {@link OAuthLoginFilterTest} is responsible for testing
 * {@link OAuthLoginFilter}
 */
public class OAuthLoginFilterTest extends DestinyTestCase {
    /** Constant used to identify the TEST_ALL test */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /** test setup */
    public static BaseTestSetup setup = null;

    /**
     * Replaced in setUp before every test, so no filter state carries from one test to the next.
     */
    private OAuthLoginFilter filter;
    
    /**
     * Constructor for OAuthLoginFilterTest.
     * @param name name of the test
     */
    public OAuthLoginFilterTest(String name) {
        super(name);
    }
        
    /**
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
        filter = new OAuthLoginFilter();
    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testDoLogin() throws Exception {
        try {
            // Must come before setup.add so that removeAdds in the finally block knows to delete
            // the patron.
            setup.trackAdds();
            final TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            SessionStoreProxy store = setup.getGuestSessionStore();
            // Confirms that the guest store starts logged out; without this, the later assertions
            // would not show that doLogin performed the login.
            assertEquals("store should not be logged in", false, store.isUserLoggedIn());
            
            // The principal's name is the patron's user ID as a string, which is the value doLogin
            // receives to identify the user.
            Principal p = new Principal() {                
                public String getName() {
                    return pat.getUserID().toString();
                }
            };
            
            // On success, doLogin is expected to return a non-null VO marked successful and to
            // leave the store flagged as an OAuth login, logged in as exactly this patron.
            OAuthLoginReturnVO vo = filter.doLogin(store, p);
            assertEquals("login return should be success", true, vo.isSuccess());
            assertEquals("oauth login", true, store.isOAuthLogin());
            assertEquals("store should be logged in", true, store.isUserLoggedIn());
            assertEquals("store should be logged in as patron", pat.getUserID(), store.getLoggedInUserID());
            
            
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testDoLogin_StoreAlreadyLoggedIn() throws Exception {
        try {
            setup.trackAdds();
            final TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            SessionStoreProxy store = setup.getGuestSessionStore();
            
            Principal p = new Principal() {                
                public String getName() {
                    return pat.getUserID().toString();
                }
            };
            
            OAuthLoginReturnVO vo = filter.doLogin(store, p);
            assertEquals("login return should be success", true, vo.isSuccess());
            assertEquals("oauth login", true, store.isOAuthLogin());
            assertEquals("store should be logged in", true, store.isUserLoggedIn());
            assertEquals("store should be logged in as patron", pat.getUserID(), store.getLoggedInUserID());
            
            
            // Runs a catalog search on the logged-in store so that it caches a search state backed
            // by a temp table; this gives the second login some session state whose survival can
            // be checked.
            VopacFacade facade = (VopacFacade) EJBFactory.lookup(VopacFacadeBean.class);
            AdvancedSearchQueryData data = new AdvancedSearchQueryData();
            data.search1 = "bob";
            facade.performVopacSearch(store, data,  0, 10, 5, false, false);
            
            VopacSearchState state = store.getCachedVopacSearchState();
            assertNotNull("State should not be null", state);
            // A count of 0 shows that the temp table exists and can be queried but is empty; if
            // the table were missing, the query would fail instead.
            assertEquals("Should successfully query the temp table", 0l, DbUtil.getQueryCount(setup.getConnection(), "SELECT count(*) FROM " + state.getTempTableName()));
            
            // A second login with the same principal on an already logged-in store must return
            // null and must keep the cached search state and its temp table.
            vo = filter.doLogin(store, p);
            //nothing should have happened
            assertNull("login return should be null, indicating nothing changed", vo);
            assertNotNull("Should have a vopac search state still", store.getCachedVopacSearchState());
            assertEquals("Should successfully query the temp table", 0l, DbUtil.getQueryCount(setup.getConnection(), "SELECT count(*) FROM " + store.getCachedVopacSearchState().getTempTableName()));
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that a user who does not belong to the site of the request
     * is NOT logged in
     * @throws Exception
     */
    public void testDoLogin_UserAtWrongSite() throws Exception {
        try {
            setup.trackAdds();
            
            // The guest store below belongs to this new site rather than the default test site, so
            // the patron's login is attempted at a site it is not set up for.
            TestSite otherSite = new TestSite();
            setup.add(otherSite);
            
            final TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            SessionStoreProxy store = BaseTestSetup.getGuestSessionStore(otherSite.getSiteID());
            
            assertEquals("store should not be logged in", false, store.isUserLoggedIn());
            
            Principal p = new Principal() {                
                public String getName() {
                    return pat.getUserID().toString();
                }
            };
            
            // Any path other than a LoginFailureException fails the test: a normal return reaches
            // fail(), and any other exception propagates.
            try {
                filter.doLogin(store, p);
                
                fail("Expected login failure exception");
            } catch (LoginFailureException ex) {
                
            }
            
            // After the failed login, the store must show no OAuth flag, no login and no user.
            assertEquals("oauth login", false, store.isOAuthLogin());
            assertEquals("store should not be logged in", false, store.isUserLoggedIn());
            assertEquals("store user should be null", null, store.getLoggedInUserID());
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testDoLogin_BogusPrincipal() throws Exception {
        try {
            setup.trackAdds();
            
            TestSite otherSite = new TestSite();
            setup.add(otherSite);
            
            final TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            SessionStoreProxy store = BaseTestSetup.getGuestSessionStore(otherSite.getSiteID());
            
            assertEquals("store should not be logged in", false, store.isUserLoggedIn());
            
            // A name that matches no user ID: unlike the wrong-site case, doLogin is expected to
            // return null rather than throw.
            Principal p = new Principal() {                
                public String getName() {
                    return "cats!";
                }
            };
            
            OAuthLoginReturnVO vo = filter.doLogin(store, p);
            assertEquals("oauth login", false, store.isOAuthLogin());
            
            assertEquals("vo should be null because there was no user to log in", null, vo);
            assertEquals("store should not be logged in", false, store.isUserLoggedIn());
            assertEquals("store user should be null", null, store.getLoggedInUserID());
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testDoLogin_BogusPrincipal2() throws Exception {
        try {
            setup.trackAdds();
            
            TestSite otherSite = new TestSite();            
            setup.add(otherSite);
            
            final TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            SessionStoreProxy store = BaseTestSetup.getGuestSessionStore(otherSite.getSiteID());
            
            assertEquals("store should not be logged in", false, store.isUserLoggedIn());
            
            // A null principal name must be handled the same way as an unknown name: a null return
            // and an untouched store.
            Principal p = new Principal() {                
                public String getName() {
                    return null;
                }
            };
            
            OAuthLoginReturnVO vo = filter.doLogin(store, p);
            assertEquals("oauth login", false, store.isOAuthLogin());
            assertEquals("vo should be null because there was no user to log in", null, vo);
            assertEquals("store should not be logged in", false, store.isUserLoggedIn());
            assertEquals("store user should be null", null, store.getLoggedInUserID());
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testGetSiteIDFromParam() throws Exception {
        try {
            setup.trackAdds();
            TestSite site = new TestSite("sampleName");
            setup.add(site);
            
            // The parameter may be either the numeric site ID as a string or the site's short
            // name; both must resolve to the same ID.
            assertEquals("Wrong site id", site.getSiteID(), filter.getSiteIDFromParam(site.getSiteID().toString()));
            assertEquals("Wrong site id from short name", site.getSiteID(), filter.getSiteIDFromParam(site.getSiteShortName()));
            
            // An unknown short name yields null rather than an exception.
            assertNull("Invalid short name shouldn't work", filter.getSiteIDFromParam("bogus"));
        } finally {
            setup.removeAdds();
        }
    }
    
    
    /**
     * Main method
     */
    public static void main(String[] args) {
        String[] testCaseName = {OAuthLoginFilterTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
    
    /** set up tests for this test  case */
    public static Test suite() {
        // When set, the test_type system property forces the per-method selection below.
        final String testType = System.getProperty("test_type");        
        TestSuite newSuite = new TestSuite();
                
        // newSuite is created empty, so countTestCases() is 0 and the suite is always replaced by
        // the methods that getSpecificTestMethods picks from this class.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(OAuthLoginFilterTest.class);
        }
        
        // Wraps the suite and stores the wrapper in the static field that every test reads.
        setup = new BaseTestSetup(newSuite);
        
        return setup;
    }
}
