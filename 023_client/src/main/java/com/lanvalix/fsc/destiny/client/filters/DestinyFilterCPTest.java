/*
 * Consortium-mode tests of what happens to a consortium admin's session permissions after
 * following a link to a member district. With SUPER_USER_DISALLOW_DISTRICT_ACCESS set to true, the
 * session holds GuestPermissions after the link; with the property absent, it keeps non-guest
 * permissions. setUp saves and removes the remote property of that name, and tearDown resets
 * DestinyFilterJMXConsole and restores any saved value, so each test starts without the remote
 * property. The static BaseTestSetup from suite() supplies the tracked additions, consortium mode
 * and session-store lookup.
 */
package com.lanvalix.fsc.destiny.client.filters;

import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.GuestPermissions;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests DestinyFilter checks specific to consortium mode.
 */
public final class DestinyFilterCPTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "CONSORTIUM";
	public static final boolean RUNS_STANDALONE = true;
	private static BaseTestSetup setup;

	/**
	 * Remote property value captured in setUp; null when the property was not set.
	 */
	private String oldProp = null;

	public DestinyFilterCPTest(String name)
	{
			super(name);
	}

    protected void setUp() throws Exception{
        super.setUp();
        // Saves the remote property before removing it so tearDown can put the earlier value back.
        oldProp = ((UtilFacade)EJBFactory.lookup(UtilFacadeBean.class)).getRemoteProperty("SUPER_USER_DISALLOW_DISTRICT_ACCESS");
        ((UtilFacade)EJBFactory.lookup(UtilFacadeBean.class)).removeRemoteProperty("SUPER_USER_DISALLOW_DISTRICT_ACCESS");
    }
	protected void tearDown() throws Exception{
		//reset DestinyFilterJMXConsole to its system property settings
		DestinyFilterJMXConsole.resetDestinyFilterWithSystemProperties_TEST_ONLY();
		super.tearDown();
        // Restores the property only if it existed before setUp; a null saved value leaves it
        // removed.
        if(oldProp != null){
            ((UtilFacade)EJBFactory.lookup(UtilFacadeBean.class)).setRemoteProperty("SUPER_USER_DISALLOW_DISTRICT_ACCESS",oldProp);
        }
	}

    public void testSuperAdminDisallowDistrictAccess() throws Exception
    {
        WebConversation wc = new WebConversation();
        WebResponse response = null;
        TestConsortiumMember tcm = TestConsortiumMember.getInstance();
        SessionStoreProxy ssp = null;
        try {
        	setup.trackAdds();
			// Turns the disallow flag on through DestinyFilterTest's system-property wrapper,
			// registered with setup alongside the consortium member.
			setup.add(new DestinyFilterTest.TestDestinyFilterSystemProperty("SUPER_USER_DISALLOW_DISTRICT_ACCESS","true"));
            setup.add(tcm);
            setup.useConsortium();
            //login to consortium
            response = HttpTestUtil.loginAsConsortiumAdmin(wc);
            //verify permissions
            ssp = setup.getSessionStore(wc);
            // Right after the consortium login the admin must not hold GuestPermissions.
            assertTrue("Expected SuperAdmin permissions",!(ssp.getPermissions() instanceof GuestPermissions));
            // Follows the link whose text is the member's district name and reads the session
            // store again, which with the flag on must now hold GuestPermissions.
            response = HttpTestUtil.followLinkWith(response,tcm.getDistrictName());
            ssp = setup.getSessionStore(wc);
            assertTrue("Expected Guest permission!",(ssp.getPermissions() instanceof GuestPermissions));
        } finally {
        	setup.removeAdds();
        }
	}


    public void testSuperAdminAllowDistrictAccess() throws Exception
    {
        WebConversation wc = new WebConversation();
        WebResponse response = null;
        TestConsortiumMember tcm = TestConsortiumMember.getInstance();
        SessionStoreProxy ssp = null;
        try {
            //SUPER_USER_DISALLOW_DISTRICT_ACCESS property is not set.
            String prop = ((UtilFacade)EJBFactory.lookup(UtilFacadeBean.class)).getRemoteProperty("SUPER_USER_DISALLOW_DISTRICT_ACCESS");
            // Depends on setUp having removed the remote property; otherwise this test would not
            // cover the unset case.
            assertNull("Super user disallow property should not be set.", prop);
        	setup.trackAdds();
            setup.add(tcm);
            setup.useConsortium();
            //login to consortium
            response = HttpTestUtil.loginAsConsortiumAdmin(wc);
            //verify permissions
            ssp = setup.getSessionStore(wc);
            assertTrue("Expected SuperAdmin permissions", !(ssp.getPermissions() instanceof GuestPermissions));
            // Without the flag, the admin keeps non-guest permissions after following the same
            // district link.
            response = HttpTestUtil.followLinkWith(response,tcm.getDistrictName());
            ssp = setup.getSessionStore(wc);
            assertTrue("Expected SuperAdmin permissions", !(ssp.getPermissions() instanceof GuestPermissions));
        } finally {
        	setup.removeAdds();
        }
	}


	/**
	 * Runs this class alone through DestinyTestRunner after DestinyConfigurator.configure().
	 */
	public static void main(String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName =
		{
			DestinyFilterCPTest.class.getName()
		};
        DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// The new suite holds no tests, so the bracketed condition is false and the suite is
		// always replaced by getSpecificTestMethods for this class.
		if(!(testType == null && newSuite != null && newSuite.countTestCases() > 0)){
			newSuite = DestinyTestCase.getSpecificTestMethods(DestinyFilterCPTest.class);
		}
		// Keeps the wrapping BaseTestSetup in the static field that both test methods use.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
