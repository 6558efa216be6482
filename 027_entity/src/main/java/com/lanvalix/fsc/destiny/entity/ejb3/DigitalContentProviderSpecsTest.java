/*
 * Checks two static helpers of DigitalContentProviderSpecs against a database fixture: how the
 * provider download URL is built from system properties, and that linking a provider to a textbook
 * bib does not throw a NullPointerException. Each test records what it adds through the shared
 * EntityTestSetup and removes it in a finally block. tearDown also empties the
 * DigitalContentProvider table.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test class for DigitalContentProviderSpecs.
 */
public final class DigitalContentProviderSpecsTest extends DestinyTestCase
{

    /** test all test type for build process **/
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(), so these tests must run through that suite for setup to be
     * non-null when tearDown and the tests use it.
     */
    private static EntityTestSetup setup = null;

    public DigitalContentProviderSpecsTest(String name)
    {
        super(name);
    }

    public void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        // Clears every provider row, including rows not registered with trackAdds, so the next
        // test starts from an empty table.
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM DigitalContentProvider");
        super.tearDown();
    }

    public void testGetDownloadURL() throws Exception
    {
        try
        {
            setup.trackAdds();

            setup.add(new TestSystemProperty("com.lanvalix.fsc.ws.client.dcpi.remote.hostName", "provider-host.example"));
            setup.add(new TestSystemProperty("com.lanvalix.fsc.ws.client.dcpi.remote.hostPort", "69"));
            assertEquals("http://provider-host.example:69/public/rest/digitalProviders/providers.zip", 
                         DigitalContentProviderSpecs.getDownloadURL().toString());
            
            setup.add(new TestSystemProperty("DIGITAL_CONTENT_PROVIDER_DOWNLOAD_PATH", "/what"));
            assertEquals("http://provider-host.example:69/what",  DigitalContentProviderSpecs.getDownloadURL().toString());
        }
        finally
        {
            // Removes the system properties added above, so later tests see the defaults again.
            setup.removeAdds();
        }
    }

    public void testLinkProviderToTitle_SafelyHandlesNonLibraryBibs() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestDigitalContentProvider provider = TestDigitalContentProvider.getInstance();
            setup.add(provider);
            TestTextbook bib = new TestTextbook();
            setup.add(bib);
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            
            try
            {
                // Only a NullPointerException is rewrapped, to give the failure a clear message.
                // Any other exception still propagates and fails the test.
                DigitalContentProviderSpecs.linkProviderToTitle(bm.getBibLibrary(), bm.retrieveMARCData());
            }
            catch (NullPointerException t)
            {
                throw new Exception("Should not have gotten a null pointer exception", t);
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public static void main(String[] args) throws Exception
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { DigitalContentProviderSpecsTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        
        // newSuite is still empty at this point, so the size check always holds and
        // getSpecificTestMethods always picks the tests.
        if (testType != null || newSuite.countTestCases() < 1)            
        {
            newSuite = getSpecificTestMethods(DigitalContentProviderSpecsTest.class);
        }

        setup = new EntityTestSetup(newSuite);

        return setup;
    }

}
