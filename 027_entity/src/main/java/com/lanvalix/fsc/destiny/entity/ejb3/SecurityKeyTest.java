/*
 * Exercises the SecurityKey entity end to end: creating a key and updating it, looking keys up by
 * site or at district level, rejecting a key whose site does not exist, and refusing a second key
 * for the same site. Writes go through EJBHelper, and raw SQL counts on the setup's connection
 * confirm what actually reached the table. The static setup is assigned only in suite(), so the
 * tests need that suite to run them. Each test pairs trackAdds with removeAdds in a finally block,
 * and tearDown then empties the SecurityKey table so later finder tests start from a known state.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestSecurityKey;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.ejb.EJBException;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the SecurityKey entity.
 *
 * @see DestinyTestCase
 */
public final class SecurityKeyTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    // --- Required methods for JUnit tests ---

    private static EntityTestSetup setup = null;

    /**
     * Instantiate a test to be run by the JUnit tools.
     */
    public SecurityKeyTest(String name)
    {
        super(name);
    }

    // --- Optional overrides for JUnit tests ---

    @Override
    protected void tearDown() throws Exception
    {
        // Every SecurityKey row is deleted after each test, not just the tracked ones. Keys added
        // outside setup.add, as in the district test, are removed too. Without this, a leftover
        // key could match the site or district finders in the next test.
        DbUtil.executeUpdate(setup.getConnection(), "DELETE SecurityKey");
        super.tearDown();
    }

    // --- Make tests ---
    /**
     * Test to add/update SecurityKey using the EJB
     */
    public void testAddUpdateSecurityKey() throws Exception
    {
        try {
            // Paired with removeAdds in the finally block, so whatever is tracked from here is
            // released even when an assertion fails partway.
            setup.trackAdds();
            // create a test site
            TestSite site = new TestSite();
            // The test adds a second site whose ID is used later as the updated siteID. That gives
            // the update a value different from the setup's default site.
            setup.add(site);

            SecurityKey sk = new SecurityKey();
            // At first the key belongs to the setup's default site. The first round of asserts
            // checks against that ID.
            sk.setSiteID(setup.getSiteID());

            // One RSA pair supplies all three keys, so the same public key is stored as both the
            // destiny public key and the service public key.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            KeyPair kp = kpg.generateKeyPair();
            sk.setDestinyPublicKey(kp.getPublic());
            sk.setDestinyPrivateKey(kp.getPrivate());
            sk.setServicePublicKey(kp.getPublic());
            sk.setServiceType(SecurityKeyServiceType.FOLLETTSHELF);
            sk.setSiteIdentity("1234");
            // create SecurityKey through the EJB
            sk = EJBHelper.create(sk);

            // check to ensure that the SecurityKey was created
            long count = DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM SecurityKey WHERE securityKeyID = "
                    + sk.getSecurityKeyID());
            // The count query reads the table directly, so it confirms the row exists apart from
            // the entity layer.
            assertEquals("Should be one", 1, count);

            // use EJB to ensure it's there
            assertNotNull(sk.getSecurityKeyID());
            // The key is reloaded through the finder, and every field must match both the values
            // set above and those on the returned entity.
            SecurityKey sk2 = SecurityKey.findByPrimaryKey(sk.getSecurityKeyID());
            assertEquals("Site id ", setup.getSiteID(), sk2.getSiteID());
            assertEquals("Private key ", kp.getPrivate(), sk2.getDestinyPrivateKey());
            assertEquals("Public key ", kp.getPublic(), sk2.getServicePublicKey());
            assertEquals("Public key ", kp.getPublic(), sk2.getDestinyPublicKey());
            assertEquals("SecurityKeyID", sk.getSecurityKeyID(), sk2.getSecurityKeyID());
            assertEquals("Authorized", sk.isAuthorized(), sk2.isAuthorized());
            assertEquals("SiteIdentity", sk.getSiteIdentity(), sk2.getSiteIdentity());
            assertEquals("ServiceType", sk.getServiceType(), sk2.getServiceType());
            // The value object taken from the reloaded entity must mirror the entity field for
            // field.
            SecurityKeyVO vo = sk2.getSecurityKeyValue();
            assertEquals("Site id ", setup.getSiteID(), vo.getSiteID());
            assertEquals("Private key ", kp.getPrivate(), vo.getDestinyPrivateKey());
            assertEquals("Public key ", kp.getPublic(), vo.getServicePublicKey());
            assertEquals("Public key ", kp.getPublic(), vo.getDestinyPublicKey());
            assertEquals("SecurityKeyID", sk.getSecurityKeyID(), vo.getSecurityKeyID());
            assertEquals("Authorized", sk.isAuthorized(), vo.isAuthorized());
            assertEquals("SiteIdentity", sk.getSiteIdentity(), vo.getSiteIdentity());
            assertEquals("SiteIdentity", sk.getServiceType(), vo.getServiceType());
            // change the properties
            vo.setSiteID(site.getSiteID());
            // A DSA pair replaces the RSA one, so the updated keys differ from the stored ones.
            // The asserts after the reload would fail if the update had not been written. kp now
            // refers to the DSA pair.
            KeyPairGenerator kpg2 = KeyPairGenerator.getInstance("DSA");
            kp = kpg2.generateKeyPair();
            vo.setServicePublicKey(kp.getPublic());
            vo.setDestinyPublicKey(kp.getPublic());
            vo.setDestinyPrivateKey(kp.getPrivate());
            vo.setAuthorized(true);
            vo.setSiteIdentity("1234");
            vo.setServiceType(SecurityKeyServiceType.FOLLETTSHELF);

            // Copies the changed values into the entity. They are persisted only by the
            // EJBHelper.update call that follows.
            sk2.setSecurityKeyValue(vo);

            EJBHelper.update(sk2);

            // get the object again and ensure the vo values are correct
            SecurityKey sk3 = SecurityKey.findByPrimaryKey(sk2.getSecurityKeyID());

            // The expected site is now the second site, and the expected keys are the DSA pair.
            // Authorized was set to true in the value object and must read back as true.
            assertEquals("Site id ", site.getSiteID(), sk3.getSiteID());
            assertEquals("Private key ", kp.getPrivate(), sk3.getDestinyPrivateKey());
            assertEquals("Public key ", kp.getPublic(), sk3.getServicePublicKey());
            assertEquals("Public key ", kp.getPublic(), sk3.getDestinyPublicKey());
            assertEquals("SecurityKeyID", sk.getSecurityKeyID(), sk3.getSecurityKeyID());
            assertEquals("SiteIdentity", sk.getSiteIdentity(), sk3.getSiteIdentity());
            assertEquals("Authorized", true, sk3.isAuthorized());


            // remove the record from the db
            EJBHelper.removeNoThrow(sk3);

            // check to ensure that the record was removed from the db
            count = DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM SecurityKey WHERE securityKeyID = "
                    + sk.getSecurityKeyID());
            assertEquals("Should be gone", 0, count);
        } finally {
            setup.removeAdds();
        }
    }

    public void testFindBySiteIDAndServiceType() throws Exception
    {
        try {
            setup.trackAdds();

            TestSecurityKey sk = TestSecurityKey.getInstance();
            setup.add(sk);

            SecurityKey sk2 = SecurityKey.findBySiteIDAndServiceType(setup.getSiteID(),
                    SecurityKeyServiceType.FOLLETTSHELF);

            assertEquals("Wrong id", sk.getSecurityKeyID(), sk2.getSecurityKeyID());

            EJBHelper.removeNoThrow(sk2);
        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByDistrictAndServiceType() throws Exception
    {
        try {
            setup.trackAdds();

            TestSecurityKey sk = TestSecurityKey.getInstance();
            // A null site ID makes this a district-level key. It is inserted with sk.add on the
            // setup connection rather than setup.add, and tearDown's table-wide delete clears it.
            sk.setSiteID(null);
            sk.add(null, setup.getConnection());

            // The finder takes only a service type, so it must return the one district key added
            // above, with no site attached.
            SecurityKey sk2 = SecurityKey.findForDistrictByServiceType(SecurityKeyServiceType.FOLLETTSHELF);

            assertEquals("Wrong id", sk.getSecurityKeyID(), sk2.getSecurityKeyID());

            EJBHelper.removeNoThrow(sk2);
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that creating a SecurityKey for a nonexistent site fails
     */
    public void testSiteIDisForeignKey() throws Exception
    {
        try {
            SecurityKey sk = new SecurityKey();
            // No site has ID -1, so create is expected to fail with an EJBException. Because the
            // catch takes Throwable, it also catches the AssertionFailedError from fail(). If
            // create succeeds, the instanceof check fails instead.
            sk.setSiteID(new Long(-1));

            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            KeyPair kp = kpg.generateKeyPair();
            sk.setDestinyPrivateKey(kp.getPrivate());
            sk.setServicePublicKey(kp.getPublic());
            sk.setDestinyPublicKey(kp.getPublic());
            sk.setServiceType(SecurityKeyServiceType.FOLLETTSHELF);
            // create SecurityKey through the EJB
            sk = EJBHelper.create(sk);
            fail("Should have thrown an exception");
        } catch (Throwable ex) {
            assertTrue("Wrong exception", ex instanceof EJBException);
        }
    }

    /**
     * The first key is added for the setup's default site. A second instance added the same way
     * must throw, and adding it against the newly created site must succeed.
     */
    public void testOnlyOnePerSite() throws Exception
    {
        try {
            setup.trackAdds();

            TestSite site = new TestSite();
            setup.add(site);

            TestSecurityKey sk = TestSecurityKey.getInstance();
            setup.add(sk);

            TestSecurityKey sk2 = TestSecurityKey.getInstance();
            try {
                setup.add(sk2);
                // AssertionFailedError is rethrown so that the fail() above is not swallowed by
                // the broad Throwable catch below it.
                fail("Should not same siteid");
            } catch (AssertionFailedError afe) {
                throw afe;
            } catch (Throwable ex) {
            // expected: a second key for the same site
            }
            // The same key object succeeds when attached to a different site, which shows the
            // limit is one key per site.
            setup.add(sk2, site);
        } finally {
            setup.removeAdds();
        }
    }

    // --- Main and suite for command line test ---
    /**
     * Command line test agent.
     */
    public static void main(String[] args)
    {
        // Logging is configured before the runner starts, and the runner is given this class's
        // name.
        DestinyConfigurator.configure();
        String[] testCaseName = {SecurityKeyTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Get the test suite for this test case, wrapped in the entity test setup.
     *
     * @return Suite of tests for this testcase.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite holds no tests, so countTestCases() is 0 and the condition
        // holds whatever test_type is set to. The methods always come from getSpecificTestMethods.
        if (testType != null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(SecurityKeyTest.class);
        }
        // Wrapping the suite in EntityTestSetup assigns the static setup field that every test
        // method uses for adds, site IDs and the connection.
        setup = new EntityTestSetup(newSuite);
        return (setup);
    }
}
