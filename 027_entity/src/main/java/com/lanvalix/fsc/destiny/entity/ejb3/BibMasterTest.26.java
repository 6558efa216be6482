package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerHelper;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerTextbookContainer;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{
    private static EntityTestSetup setup = null;

    public static void main(String[] args)
    {
        // Logging is configured before the runner starts, so output from the tests is set up when
        // it begins.
        DestinyConfigurator.configure();
        String[] testCaseName = { BibMasterTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Returns the tests of this class wrapped in the entity test setup.
     */
    public static Test suite() {
       String testType = System.getProperty("test_type");
       TestSuite newSuite = new TestSuite();

       //if a test type is specified or the new test suite is empty, create a test suite for all specific tests.
       if (testType != null || newSuite.countTestCases() < 1)
          newSuite = getSpecificTestMethods(BibMasterTest.class);


      // The test methods reach the database through this static field, so suite() must run before
      // any of them.
      setup = new EntityTestSetup(newSuite);
      return setup;
    }

    public void testFindDuplicateTitleMatchesOnATitleWithNoISBN_Asset()
            throws Exception
    {
        try
        {
            setup.trackAdds();
            // Five random characters keep the title from matching bibs already in the database.
            String MATCHING_TITLE = "Test Find Duplicate"
                + RandomHelper.getChars(5);

            TextbookMarc perfectMarc = new TextbookMarc(2);
            SubfieldTag titleTag = perfectMarc.createSubfieldTag(245, '0','0');
            Subfield sub = new Subfield('a', MATCHING_TITLE);
            titleTag.addSubfield(sub);
            perfectMarc.addTag(titleTag);

            ResourceManagerTextbookContainer rmtContainer =
                new ResourceManagerTextbookContainer(null, null, null, null,
                                                     null, null, null);
            BibAssetXML xml = ResourceManagerHelper.convertTextbookMarcToAssetXml(perfectMarc, rmtContainer);
            
            BibMaster bib = BibMaster.createBibMaster(false, 4);
            bib.updateXmlData(xml);
            // Keep the returned instance and read the bib ID from it, after the forced write.
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);

            Long bibID = bib.getBibID();
            SubfieldTag isbnTag = perfectMarc.createSubfieldTag(20, '0','0');
            sub = new Subfield('a',"0-937175-59-5");
            isbnTag.addSubfield(sub);
            perfectMarc.addTag(isbnTag);

            // The stored bib has no ISBN, but the lookup MARC now carries one. With the third
            // argument false the title alone still finds the bib; with true the same lookup must
            // throw FinderException.
            assertEquals(bibID, BibMaster.findByTextbookMatchingRules_Asset(perfectMarc, null, false, null, 0).getBibID());
            try
            {
                BibMaster.findByTextbookMatchingRules_Asset(perfectMarc, null, true, null, 0);
                fail("Expected an exception");
            }
            catch (FinderException fex)
            {
                // this is what we expect
            }
        }
        finally
        {
            // Rows added since trackAdds are removed even when an assertion fails, so later tests
            // start from the same data.
            setup.removeAdds();
        }
    }

    /**
     * Each added bib pins one pair of computed ebook flags: type 2 gives 0/0, type 4 gives 0/1,
     * type 3 gives 0/0, type 3 with subtype 157 gives 0/1, and a resold type 4 gives 1/0.
     */
    public void testAddEBookUpdatesComputedFields()
        throws Exception
    {
        try
        {
            setup.trackAdds();
            TestBibAndCopy book = TestBibAndCopy.getInstance();
            book.setBibType(2);
            setup.add(book);
            assertEquals("BibMaster row should exist", 1L, DbUtil.getQueryCount(
                setup.getConnection(),
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = "
                    + book.getBibID() + " AND udLanvalixEbook = 0"
                    + " AND udNonLanvalixEbook = 0"));
            
            TestBibAndCopy ebook = TestBibAndCopy.getInstance();
            ebook.setBibType(4);
            setup.add(ebook);
            assertEquals("BibMaster row should exist", 1L, DbUtil.getQueryCount(
                setup.getConnection(),
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = "
                    + ebook.getBibID() + " AND udLanvalixEbook = 0"
                    + " AND udNonLanvalixEbook = 1"));

            TestBibAndCopy computer = TestBibAndCopy.getInstance();
            computer.setBibType(3);
            setup.add(computer);
            assertEquals("BibMaster row should exist", 1L, DbUtil.getQueryCount(
                setup.getConnection(),
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = "
                    + computer.getBibID() + " AND udLanvalixEbook = 0"
                    + " AND udNonLanvalixEbook = 0"));
            
            TestBibAndCopy computerInteractive = TestBibAndCopy.getInstance();
            computerInteractive.setBibType(3);
            // Only the subtype differs from the previous case, yet the expected non-Lanvalix flag
            // flips to 1.
            computerInteractive.getTestBib().setBibSubTypeID(157);
            setup.add(computerInteractive);
            assertEquals("BibMaster row should exist", 1L, DbUtil.getQueryCount(
                setup.getConnection(),
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = "
                    + computerInteractive.getBibID() + " AND udLanvalixEbook = 0"
                    + " AND udNonLanvalixEbook = 1"));
            
            TestBibAndCopy resold = TestBibAndCopy.getInstance();
            resold.setBibType(4);
            // Same bib type as the plain ebook above, but the resold flag moves the 1 to
            // udLanvalixEbook.
            resold.getTestBib().resoldShelfBib = true;
            setup.add(resold);
            assertEquals("BibMaster row should exist", 1L, DbUtil.getQueryCount(
                setup.getConnection(),
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = "
                    + resold.getBibID() + " AND udLanvalixEbook = 1"
                    + " AND udNonLanvalixEbook = 0"));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Adding an ebook to the site, or updating its MARC data, must clear the
     * site's cached browse version; adding or updating a book must not.
     */
    public void testUniversalDiscovery_UpdateMarc_EBook_AttachedToSite_ShouldUpdateInitialResultsVersion()
        throws Exception
    {
        Long siteID = setup.getSiteID();
        try
        {
            setup.trackAdds();

            /*
             * START:
             * make sure the current cached version is not set to something
             * making it impossible to determine if it was updated...
             */
            Long browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            // The version must start out null, so that a null read later proves the version was
            // cleared.
            assertNull(browseVersion);
            // Any non-null value works here. The current time only gives a value that can be told
            // apart from null.
            Long VERSION = new Long(System.currentTimeMillis());
            UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(siteID, VERSION);
            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertEquals(VERSION, browseVersion);
            /*
             * END.
             */

            TestBibAndCopy bibEbook = TestBibAndCopy.getInstance();
            bibEbook.setBibType(BibType.Type.EBOOK);
            setup.add(bibEbook);

            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            // Adding an ebook to the site must have cleared the version.
            assertNull(browseVersion);
            UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(siteID, VERSION);
            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertEquals(VERSION, browseVersion);

            BibMarc marc = bibEbook.testBib.getBibMarc();
            marc.addTag(marc.createSubfieldTag(600, ' ', ' ', 'a', "This is some subject"));
            BibMaster bm = BibMaster.findByPrimaryKey(bibEbook.getBibID());
            bm.updateMARCData(marc);
            // The forced write makes the update take effect before the version is read again.
            bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertNull(browseVersion);
            // Reset the version so that the equality checks below show that adding and updating a
            // plain book leave it alone.
            UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(siteID, VERSION);

            TestBibAndCopy book = TestBibAndCopy.getInstance();
            book.setBibType(BibType.Type.BOOK);
            setup.add(book);

            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertEquals(VERSION, browseVersion);

            BibMarc marc2 = book.testBib.getBibMarc();
            marc2.addTag(marc2.createSubfieldTag(600, ' ', ' ', 'a', "This is some subject"));
            bm = BibMaster.findByPrimaryKey(book.getBibID());
            bm.updateMARCData(marc2);
            bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertEquals(VERSION, browseVersion);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Updating a bib's MARC data must clear the cached MARC site info version
     * of that bib's document; adding or updating another bib must leave it alone.
     */
    public void testUniversalDiscovery_UpdateMarc_MarcSiteInfoCacheVersion()
        throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBibAndCopy bib = TestBibAndCopy.getInstance();
            setup.add(bib);
            // The document key for the MARC site info version is the test bib's SHA-1.
            String docID = bib.getTestBib().getSha1();
            Long version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertNull(version);
            Long VERSION = new Long(System.currentTimeMillis());
            UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(docID, VERSION);
            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertEquals(VERSION, version);

            TestBibAndCopy bibEbook = TestBibAndCopy.getInstance();
            bibEbook.setBibType(BibType.Type.EBOOK);
            setup.add(bibEbook);
            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            // Adding a different bib must leave this document's version in place.
            assertEquals(VERSION, version);

            BibMarc marc = bib.testBib.getBibMarc();
            marc.addTag(marc.createSubfieldTag(600, ' ', ' ', 'a', "This is some subject"));
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            bm.updateMARCData(marc);
            bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            // Updating this bib's MARC must clear the version stored under the key read before the
            // change.
            assertNull(version);

            // The key is read again after the MARC change, and the entry under that key must also
            // be empty before it is set again.
            docID = bib.getTestBib().getSha1();
            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertNull(version);
            UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(docID, VERSION);

            BibMarc marc2 = bibEbook.testBib.getBibMarc();
            marc2.addTag(marc2.createSubfieldTag(600, ' ', ' ', 'a', "This is some subject"));
            bm = BibMaster.findByPrimaryKey(bibEbook.getBibID());
            bm.updateMARCData(marc2);
            bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            // Updating another bib's MARC leaves this document's version untouched.
            assertEquals(VERSION, version);
        }
        finally
        {
            setup.removeAdds();
        }
    }


    public void testUniversalDiscovery_ResoldUpdateThroughReconcillationJob()
        throws Exception
    {
        Long siteID = setup.getSiteID();

        try
        {
            setup.trackAdds();
            
            TestBibAndCopy bib = TestBibAndCopy.getInstance();
            // Only a resold bib is used here, because the change below updates its resold material
            // type.
            bib.testBib.setResoldShelfBib(true);
            setup.add(bib);
            String docID = bib.getTestBib().getSha1();
            Long version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertNull(version);

            Long browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            // Both versions must start out null, so that the null checks at the end prove they
            // were cleared.
            assertNull(browseVersion);
            
            Long VERSION = new Long(System.currentTimeMillis());
            UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(docID, VERSION);
            UniversalDiscoveryMcFeelyVersionHelper.setBrowseVersion(siteID, VERSION);
            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertEquals(VERSION, version);
            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertEquals(VERSION, browseVersion);

            // simulate the reconcillation job running
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            // Changing the resold material type on its own must clear both the document's MARC
            // site info version and the site's browse version.
            bm.setResoldMaterialType(2);
            bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

            version = UniversalDiscoveryMcFeelyVersionHelper.getMarcSiteInfoVersion(docID);
            assertNull(version);
            browseVersion = UniversalDiscoveryMcFeelyVersionHelper.getBrowseVersion(siteID);
            assertNull(browseVersion);
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * A new textbook has no legacy cover; once the legacy cover flag is set,
     * a fresh lookup of the bib reports it.
     * @throws Exception
     */
    public void testRMConversionLegacyTextbookImage()
            throws Exception
    {
        try
        {
            setup.trackAdds();

            TestTextbookBibAndCopy bib = TestTextbookBibAndCopy.getInstance();
            setup.add(bib);
            
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            assertFalse(bm.isLegacyTextbookCover());
            
            // No explicit write follows this call. The separate lookup below must still report the
            // flag.
            bm.setLegacyTextbookCover(true);
                        
            BibMaster bm2 = BibMaster.findByPrimaryKey(bib.getBibID());
            assertTrue(bm2.isLegacyTextbookCover());
        }
        finally
        {
            setup.removeAdds();
        }
    }

}
