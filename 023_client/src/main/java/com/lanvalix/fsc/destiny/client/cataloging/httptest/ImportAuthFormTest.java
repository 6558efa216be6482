package com.lanvalix.fsc.destiny.client.cataloging.httptest;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.ejb3.AuthorityMaster;
import com.lanvalix.fsc.destiny.entity.helpers.TestAuthorityHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.ITestUser;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.AuthorityMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebLink;
import com.meterware.httpunit.WebRequest;
import com.meterware.httpunit.WebResponse;
import com.meterware.httpunit.WebTable;

import java.io.File;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Validate the ImportAuthorityForm functionality
 * 
 */
public final class ImportAuthFormTest extends DestinyTestCase
{
    /**
     * tag used to drive full suite of tests from test_all 
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * name of the client jar file
     */
    public static final String CLIENT_JAR_FILE = "client.jar";
    
    /**
     * the link text for the 'Refresh' link in the job status grid after an import 
     * has been started
     * NOTE: if this link text changes, this value must updated
     */
    public static final String LINK_REFRESH = "Refresh";
    
    /**
     * A test {@link TestDistrictUser} used to log in. 
     */
    private TestDistrictUser districtUser = TestDistrictUser.getInstance(
    		true, true, false, false, false);
    
    /**
     * establish the test setup
     */
    private static BaseTestSetup setup;
            
    /**
     * default filename to be imported for several tests
     */
    final String DEFAULT_FILENAME = "com/lanvalix/fsc/destiny/client/cataloging/data/basicauth.001";
        
    /**
     * '.001' file that contains at least one record that should be
     * rejected due to missing the required 100 tag
     */
    final String NO_100_FILENAME = "com/lanvalix/fsc/destiny/client/cataloging/data/authno100tag.001";
        
    /**
     * '.001' file that contains at least one record that does not have
     * a 008 tag 
     */
    final String NO_008_FILENAME = "com/lanvalix/fsc/destiny/client/cataloging/data/authno008.001";
        
    private static final int ROW_INDENT = 2;
    
    /**
     * Constructor
     * @param name
     */
    public ImportAuthFormTest(String name)
    {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // The static setup field is only assigned in suite(), so this test must run through that
        // suite or setup is still null here. The district user is registered with it for each
        // test.
        setup.add(districtUser);
    }

    @Override
    protected void tearDown() throws Exception {
        // The user is removed before the base teardown runs. The authority rows are then deleted,
        // so each test starts with an empty AUTHORITYMASTER table.
        BaseTestSetup.remove(districtUser);
        super.tearDown();
        
        // clean out all of the authority rows after each test so that the individual
        // test runs stay independent
        BaseTestSetup.executeSimpleSQL(setup.getConnection(), "DELETE FROM AUTHORITYMASTER");

        // The DELETE above goes straight to the database, so cached AuthorityMaster entities are
        // dropped too. Otherwise a later test's lookup could still return records this test
        // imported.
        EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.AuthorityMaster");
    }
    
    /**
     * wrapper method used in this class (and by subclasses) that retrieves the proper
     * form needed to do an authority import
     * @param response location
     * @return form
     * @throws Exception
     */
    public static WebForm getForm(final WebResponse response) throws Exception
    {
        // Every import step goes through this one lookup, so a change to the form name only needs
        // updating here.
        return HttpTestUtil.getForm(response, "cataloging_servlet_ImportAuthForm");
    }
    
    /**
     * 
     * @param wc
     * @param response
     * @param matchingRules - 'Merge', 'Skip' or 'Replace'
     * @param brief - true or false 
     * @param importFile
     * @return
     * @throws Exception
     */
    public static WebResponse doImportAuthority(
            final WebConversation wc,
            final WebResponse response,
            final String matchingRules,
            final boolean brief,
            final File importFile) throws Exception
    {
        WebForm form = getForm(response);
        WebRequest request = form.getRequest("action");

        // The form must offer an "action" submit request. Without it there is nothing to submit
        // and none of the parameters below can be set.
        Assert.assertNotNull(request);

        // set the "what to do if already exist" 
        if (StringHelper.isEmpty(matchingRules) || matchingRules.equals("Merge")) {
            // A null or empty rule, as well as "Merge", selects Merge, which makes Merge the
            // default.
            request.setParameter("duplicateAction", "Merge");
        }
        else if (matchingRules.equals("Replace")) {
            request.setParameter("duplicateAction", "Replace");
        }
        else {
            // Any other value falls through to Skip, including a misspelled or lower-case "merge"
            // or "replace", because the comparisons are case-sensitive.
            request.setParameter("duplicateAction", "Skip");
        }

        // set the brief flag as needed ('Limit summary details to errors/warnings' is 'on')
        if (brief) {
            request.setParameter("summaryBrief", "on");
        }
        else {
            // The parameter is removed rather than set to an off value, because an unchecked
            // checkbox sends nothing at all.
            request.removeParameter("summaryBrief");
        }

        // With a null file, no upload is selected and the request goes out with whatever file
        // field the form already had.
        if ( importFile != null ) {
            request.selectFile("fileToUpload", importFile);
        }
                                
        // Start importing the records
        return wc.getResponse(request);
    }

    public static WebResponse loginToImportAuthority(final WebConversation wc, final Long siteID, final ITestUser user)
            throws Exception
    {
        // The login lands on the desktop page, which is the starting point gotoImportAuthority
        // expects.
        WebResponse response = HttpTestUtil.login(wc, siteID, user);
        response = gotoImportAuthority(response);
        return response;
    }
    
    /**
     * method that goes to a Import Authority page by navigating from the previous 'Desktop' page
     * @param response
     * @return the response for the Import Authority page
     * @throws Exception on any un-expected errors
     */
    public static WebResponse gotoImportAuthority(final WebResponse response) throws Exception
    {
        WebResponse nextResponse = null;

        // click on cataloging to go to the cataloging desktop
        nextResponse = HttpTestUtil.followLinkWithID(response, "TopLevelCatalog");
        // click on the 'Import Authority' link
        nextResponse = HttpTestUtil.followLinkWithID(nextResponse, "Import Authority");
        
        // Each step navigates from the previous response, so the Import Authority link is looked
        // up on the cataloging page, not on the desktop.
        return nextResponse;
    }

    private void waitForComplete(final WebConversation wc, WebResponse response, final long maxWaitTimeInMillis) throws Exception {
        // Polls the job list until the job reports completion or the time limit runs out. With a
        // 10000 ms limit and 500 ms sleeps, that is at most about 20 checks, fewer if the
        // refreshes are slow.
        long startTime = System.currentTimeMillis();
        boolean completed = false;
        String lastStatus = "Unknown";
        // If maxWaitTimeInMillis is zero or negative, the loop never runs and the assertion fails
        // with status "Unknown".
        while ((System.currentTimeMillis() - startTime) < maxWaitTimeInMillis) {
            WebTable table = HttpTestUtil.getTable(response, "joblist");
            // The status is read from row 3, column 4 of the "joblist" table. Any text that starts
            // with "Completed" counts as done, whatever follows it.
            lastStatus = table.getCellAsText(3, 4);
            if (lastStatus.startsWith("Completed")) {
                completed = true;
                break;
            }
            // didn't find string yet wait a bit and look at page again
            Thread.sleep(500L);
            // The page does not update itself, so a fresh response has to be fetched before the
            // table is read again. The refreshed response replaces the local reference only; the
            // caller keeps its own.
            response = pressRefresh(wc, response);
        }
        // When the wait times out, the last status seen goes into the failure message.
        assertTrue("Expected job to be completed, but was not! - last status = " + lastStatus, completed);
    }
    
    private WebResponse clickViewLink(final WebResponse response) throws Exception {

        // follow the view link
        return HttpTestUtil.followLinkWith(response, "View");
    }

    /**
     * click the refresh link
     * @param wc
     * @param response
     * @return
     * @throws Exception
     */
    public static WebResponse pressRefresh(final WebConversation wc, final WebResponse response)
            throws Exception
    {
        // get refresh link from the original page response
        WebLink link = response.getLinkWith(LINK_REFRESH);

        // verify got a link just in case there was some un-expected error 
        Assert.assertNotNull("Unable to locate the refresh link", link);

        // request that refresh link
        return wc.getResponse(link.getRequest());
    }

    /**
     * Test importing records where they should all get imported (ie, the basicauth.001 
     * file)
     * @throws Exception
     */
    public void testBasicImport() throws Exception
    {

        // get an http connection
        WebConversation wc = new WebConversation();

        // log in and go to the Import Authority page
        WebResponse response = loginToImportAuthority(wc, setup.getSiteID(), districtUser);

        // Determine which resource to import into the system (this entire method
        // should fail if the expected import file cannot get out of the jar!)
        final String importFileName = DestinyFileHelper.locateResource(getClass(), DEFAULT_FILENAME); 
        // Stops the test right away if the resource could not be resolved, before an upload of a
        // nonexistent file is attempted.
        Assert.assertTrue("Couldn't get the import file out of the JAR", !StringHelper.isEmpty(importFileName));

        // set the fields and import the records
        //
        response = doImportAuthority(wc, response, "Merge", true, new File(importFileName));
        // The basic import gets 180000 ms (3 minutes) to finish; the other tests allow only 10000
        // ms.
        waitForComplete(wc, response, 180000L);

        // refresh the status page, we don't get it automatically
        response = pressRefresh(wc, response);

        // View the completed summary report
        response = clickViewLink(response);
        
        // verify that the summary matches the report option that I selected
        assertTrue(StringHelper.contains(response.getText(), "Merge duplicate authority records - Limit the Job summary details to errors and warnings"));

        // verify the summary numbers
        assertTrue(StringHelper.contains(response.getText(), "Authority Records Added: 1 (0 with warnings)"));

        // verify that the additional details are left out of the brief summary
        assertTrue(!StringHelper.contains(response.getText(), "Authority heading: Eddie"));

        // look up the imported authority
        AuthorityMaster.findBySearchKeyAndTagNumber("Eddie", 100);
    }

    /**
     * Verify duplicate authority heading are merged as needed (when there is/isn't overlap
     * in the 3xx fields)
     * @throws Exception
     */
    public void testMerge() throws Exception
    {
        Long authID = null;
        try {
            // add an authority with a matching tag number and heading
            AuthorityMarc marc = new AuthorityMarc();
            // The existing record carries its own 008 text and a 300 tag. That lets the assertions
            // tell which tags were kept from it and which came from the import file.
            marc.addTag(marc.createFixedTag(8, "MY 008 Tag"));
            marc.addTag(marc.createSubfieldTag(100, '1', ' ', new Subfield('a', "Eddie")));
            marc.addTag(marc.createSubfieldTag(300, '1', ' ', new Subfield('a', "300 Eddie")));

            // The 100 heading "Eddie" matches a record in the import file, so the import sees a
            // duplicate found through the main entry.
            authID = TestAuthorityHelper.addAuthority(marc); 
            
            // get an http connection
            final WebConversation wc = new WebConversation();

            // log in and go to the Import Authority page
            WebResponse response = loginToImportAuthority(wc, setup.getSiteID(), districtUser);

            // Determine which resource to import into the system (this entire method
            // should fail if the expected import file cannot get out of the jar!)
            final String importFileName = DestinyFileHelper.locateResource(getClass(), DEFAULT_FILENAME); 
            Assert.assertTrue("Couldn't get the import file out of the JAR", !StringHelper.isEmpty(importFileName));

            // set the fields and import the records
            response = doImportAuthority(wc, response, "Merge", false, new File(importFileName));
            // The record must exist before the import starts; otherwise the import adds it instead
            // of merging.
            waitForComplete(wc, response, 10000L);

            // refresh the status page, we don't get it automatically
            response = pressRefresh(wc, response);
            
            // View the completed summary report
            response = clickViewLink(response);

            assertTrue(StringHelper.contains(response.getText(), "Merge duplicate authority records"));
            assertTrue(StringHelper.contains(response.getText(), "Duplicate Authority Records Merged: 1 (0 with warnings)"));
            assertTrue(StringHelper.contains(response.getText(), "Authority Records Added: 0 (0 with warnings)"));
            assertTrue(StringHelper.contains(response.getText(), "Authority heading: Eddie"));
            assertTrue(StringHelper.contains(response.getText(), "Authority Heading already exists - found via Main Entry"));
            
            // now verify the imported record and the TestAuthority itself for the actual merge data
            AuthorityMaster master = AuthorityMaster.findBySearchKeyAndTagNumber("Eddie", 100);                                        
            // The assertions below read the MARC data as stored after the import, not the record
            // built above.
            marc = master.getMARCData();

            // Merge keeps the single existing 300 tag and takes one 400 and one 500 from the
            // imported record. The existing 008 text survives unchanged.
            assertEquals(1, marc.getAllTags(300).size());
            assertEquals(1, marc.getAllTags(400).size());
            assertEquals(1, marc.getAllTags(500).size());
            assertEquals("MY 008 Tag", marc.getTag(8).getDisplayable());
        } finally {
            // authID is still null if the record was never added; the cleanup runs whether or not
            // the asserts passed.
            TestAuthorityHelper.removeAuthority(authID);
        }
    }
   
    /**
     * Verify duplicate authority tags are not merged 
     * @throws Exception
     */
    public void testSkip() throws Exception
    {
        Long authID = null;
        try {
            // add an authority with a matching tag number and heading
            AuthorityMarc marc = new AuthorityMarc();
            marc.addTag(marc.createFixedTag(8, "MY 008 Tag"));
            marc.addTag(marc.createSubfieldTag(100, '1', ' ', new Subfield('a', "Eddie")));
            marc.addTag(marc.createSubfieldTag(300, '1', ' ', new Subfield('a', "300 Eddie")));

            authID = TestAuthorityHelper.addAuthority(marc);
            
            // get an http connection
            final WebConversation wc = new WebConversation();

            // log in and go to the Import Authority page
            WebResponse response = loginToImportAuthority(wc, setup.getSiteID(), districtUser);

            // Determine which resource to import into the system (this entire method
            // should fail if the expected import file cannot get out of the jar!)
            final String importFileName = DestinyFileHelper.locateResource(getClass(), DEFAULT_FILENAME); 
            Assert.assertTrue("Couldn't get the import file out of the JAR", !StringHelper.isEmpty(importFileName));

            // set the fields and import the records
            response = doImportAuthority(wc, response, "Skip", false, new File(importFileName));
            waitForComplete(wc, response, 10000L);

            // refresh the status page, we don't get it automatically
            response = pressRefresh(wc, response);
            
            // View the completed summary report
            response = clickViewLink(response);

            // Verify the actual data in the database to make sure it got imported correctly  
            AuthorityMaster master = AuthorityMaster.findBySearchKeyAndTagNumber("Eddie", 100);                        
            marc = master.getMARCData();

            assertEquals(1, marc.getAllTags(300).size());
            // With Skip, the stored record keeps only its own tags: no 400 or 500 from the file,
            // and the original 300 and 008.
            assertEquals(0, marc.getAllTags(400).size());
            assertEquals(0, marc.getAllTags(500).size());
            assertEquals("MY 008 Tag", marc.getTag(8).getDisplayable());
            assertTrue(StringHelper.contains(response.getText(), "Skip duplicate authority records"));
            assertTrue(StringHelper.contains(response.getText(), "Duplicate Authority Records Skipped: 1"));
            assertTrue(StringHelper.contains(response.getText(), "Authority heading: Eddie"));
            assertTrue(StringHelper.contains(response.getText(), "Authority Heading already exists - found via Main Entry"));
        } finally {
            TestAuthorityHelper.removeAuthority(authID);
        }
    }
    
    /**
     * Verify duplicate authority records are replaced 
     * @throws Exception
     */
    public void testReplace() throws Exception
    {
        Long authID = null;
        
        try {
            // add an authority with a matching tag number and heading
            AuthorityMarc marc = new AuthorityMarc();
            marc.addTag(marc.createFixedTag(8, "MY 008 Tag"));
            marc.addTag(marc.createSubfieldTag(100, '1', ' ', new Subfield('a', "Eddie")));
            marc.addTag(marc.createSubfieldTag(300, '1', ' ', new Subfield('a', "300 Eddie")));

            authID = TestAuthorityHelper.addAuthority(marc);
            
            // get an http connection
            final WebConversation wc = new WebConversation();

            // log in and go to the Import Authority page
            WebResponse response = loginToImportAuthority(wc, setup.getSiteID(), districtUser);

            // Determine which resource to import into the system (this entire method
            // should fail if the expected import file cannot get out of the jar!)
            final String importFileName = DestinyFileHelper.locateResource(getClass(), DEFAULT_FILENAME); 
            Assert.assertTrue("Couldn't get the import file out of the JAR", !StringHelper.isEmpty(importFileName));

            // set the fields and import the records
            response = doImportAuthority(wc, response, "Replace", false, new File(importFileName));
            waitForComplete(wc, response, 10000L);

            // refresh the status page, we don't get it automatically
            response = pressRefresh(wc, response);
            
            // View the completed summary report
            response = clickViewLink(response);

            // Verify the actual data in the database to make sure it got imported correctly
            AuthorityMaster master = AuthorityMaster.findBySearchKeyAndTagNumber("Eddie", 100);  
            marc = master.getMARCData();

            // Replace drops the old 300 and the "MY 008 Tag" value, leaving only the imported
            // record's tags.
            assertEquals(0, marc.getAllTags(300).size());
            assertEquals(1, marc.getAllTags(400).size());
            assertEquals(1, marc.getAllTags(500).size());
            // The actual 008 text is used as the failure message, so a failed run shows what was
            // stored.
            assertTrue(marc.getTag(8).getDisplayable(), !"MY 008 Tag".equals(marc.getTag(8).getDisplayable()));
            assertTrue(StringHelper.contains(response.getText(), "Duplicate Authority Records Replaced: 1 (0 with warnings)"));
            assertTrue(StringHelper.contains(response.getText(), "Replace duplicate authority records - Report all job summary details"));
            assertTrue(StringHelper.contains(response.getText(), "Authority heading: Eddie"));
            assertTrue(StringHelper.contains(response.getText(), "Authority Heading already exists - found via Main Entry"));
        } finally {
            TestAuthorityHelper.removeAuthority(authID);
        }
    }
    
    /**
     * Test importing records where warnings happen (ie, the authno008.001 
     * file has records that do not have a 008 tag).
     * @throws Exception
     */
    public void testNo008() throws Exception
    {

        // get an http connection
        final WebConversation wc = new WebConversation();

        WebResponse response = loginToImportAuthority(wc, setup.getSiteID(), districtUser);

        // Determine which resource to import into the system (this entire method
        // should fail if the expected import file cannot get out of the jar!)
        final String importFileName = DestinyFileHelper.locateResource(getClass(), NO_008_FILENAME); 
        Assert.assertTrue("Couldn't get the import file out of the JAR", !StringHelper.isEmpty(importFileName));

        // set the fields and import the records
        response = doImportAuthority(wc, response, "Replace", false, new File(importFileName));
        waitForComplete(wc, response, 10000L);

        // refresh the status page, we don't get it automatically
        response = pressRefresh(wc, response);
        
        // View the completed summary report
        response = clickViewLink(response);

        // verify the record was added with the expected 008 tag
        AuthorityMaster master = AuthorityMaster.findBySearchKeyAndTagNumber(
                StringHelper.makeSortKey("Thatcher, Margaret", 9999), 100);
        // The file's record has no 008, so exactly one 008 must have been created during the
        // import.
        assertEquals(1, master.getMARCData().getAllTags(8).size());
        assertTrue(StringHelper.contains(response.getText(), "Record did not contain a 008 tag. 008 tag was created with default values"));
        assertTrue(StringHelper.contains(response.getText(), "No cross-references can be generated."));
        assertTrue(StringHelper.contains(response.getText(), "Replace duplicate authority records - Report all job summary details"));
    }
    
    /**
     * Test importing records where errors happen (ie, the authno100tag.001 
     * file has records that do not have a 100 tag).
     * @throws Exception
     */
    public void testNo100() throws Exception
    {
        // The count is taken before the import so the later comparison shows that the rejected
        // record added no row.
        long authCount = DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) from AUTHORITYMASTER");
        
        // get an http connection
        final WebConversation wc = new WebConversation();

        WebResponse response = loginToImportAuthority(wc, setup.getSiteID(), districtUser);

        // Determine which resource to import into the system (this entire method
        // should fail if the expected import file cannot get out of the jar!)
        final String importFileName = DestinyFileHelper.locateResource(getClass(), NO_100_FILENAME); 
        Assert.assertTrue("Couldn't get the import file out of the JAR", !StringHelper.isEmpty(importFileName));

        // set the fields and import the records
        response = doImportAuthority(wc, response, "Replace", false, new File(importFileName));
        waitForComplete(wc, response, 10000L);

        // refresh the status page, we don't get it automatically
        response = pressRefresh(wc, response);
        
        // View the completed summary report
        response = clickViewLink(response);

        // the rejected record must not be added, so the authority count stays the same
        assertEquals(authCount, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) from AUTHORITYMASTER"));
        // A record without a 100 tag has no heading, so the report lists it as "Unknown".
        assertTrue(StringHelper.contains(response.getText(), "Authority heading: Unknown"));
        assertTrue(StringHelper.contains(response.getText(), "Record contains no Main Entry"));
    }
            
    /**
     * Runs the test specified on the command-line, or all of the tests in the suite
     * otherwise. Run This Test!
     */
    public static void main(String args[]) 
    {
        // Logging is configured before the runner starts.
        DestinyConfigurator.configure();
        String[] testCaseName = { ImportAuthFormTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }


    /**
     * @return the default suite of tests for this test case
     */
    public static Test suite() 
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly created TestSuite holds no tests, so this branch is always taken and
        // getSpecificTestMethods supplies the tests.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(ImportAuthFormTest.class);
        }

        // Create an initializer for the test suite first, and add tests to the end of the suite
        setup = new BaseTestSetup(newSuite);
        // The returned wrapper is also stored in the static setup field, which the test methods
        // rely on for the connection and site ID.
        return setup;
    }
}
