/*
 * Exercises BibDocumentJoin lookups and removal against live data: each test adds a
 * TestAssetAndItem for a bib, attaches TestBibDocumentJoin rows to that bib, then checks what the
 * finders return. The static EntityTestSetup built in suite() is shared by every test, and setUp
 * reads the site ID from it, so suite() must run before any test method. Each test calls trackAdds
 * before adding data and removeAdds in a finally block, so rows created by a failing test are
 * still removed. Two tests also create a real file under the district resources path to check that
 * removing a join deletes that file.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestBibDocumentJoin;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests BibDocumentJoin functionality
 */
public final class BibDocumentJoinTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /** set up the conjoinedTestSuite in this class' "suite()" method */
    private static EntityTestSetup setup = null;

    /**
     * Site under which the test asset and joins are added; refreshed from the shared setup before
     * each test.
     */
    private Long siteID;

    /**
     * @param name
     */
    public BibDocumentJoinTest(String name)
    {
        super(name);
    }

    /*
     * (non-Javadoc)
     * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
     */
    @Override
    public void setUp() throws Exception
    {
        super.setUp();
        // Reads the static setup, which stays null unless suite() built it, so running this class
        // without going through suite() fails here.
        siteID = setup.getSiteID();
    }

    /*
     * (non-Javadoc)
     * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /** Test finding joins by primary key. */
    public void testFindByPrimaryKey() throws Exception
    {
        TestBibDocumentJoin[] cdj = TestBibDocumentJoin.createArray(2);
        TestAssetAndItem tai = new TestAssetAndItem();

        try
        {
            // Starts recording adds so removeAdds in the finally block can delete what this test
            // created.
            setup.trackAdds();
            setup.add(tai, siteID);
            // The joins must point at a bib that already exists, so the asset is added first and
            // its bib ID is copied into each join before the joins are added.
            cdj[0].setBibID(tai.getBibID());
            cdj[1].setBibID(tai.getBibID());
            setup.add(cdj, siteID);

            // The test relies on each join's doc ID being readable after setup.add, and each ID
            // must find its own row.
            BibDocumentJoin join = BibDocumentJoin.findByPrimaryKey(cdj[0].getDocID());
            assertEquals(cdj[0].getDocID(), join.getDocID());

            join = BibDocumentJoin.findByPrimaryKey(cdj[1].getDocID());
            assertEquals(cdj[1].getDocID(), join.getDocID());

        }
        finally
        {
            setup.removeAdds();
        }
    }

    /** Test finding joins by bib ID. */
    public void testFindByBibID() throws Exception
    {
        TestBibDocumentJoin[] cdj = TestBibDocumentJoin.createArray(4);
        TestAssetAndItem tai = new TestAssetAndItem();
        try
        {
            setup.trackAdds();
            setup.add(tai, siteID);
            cdj[0].setBibID(tai.getBibID());
            // Flags left unset keep their defaults, and the asserts below expect unset flags to
            // read back true; cdj[3] sets neither flag, so it shows both defaults.
            cdj[0].setDocName("Beta");
            cdj[0].setFileResource(false);
            cdj[0].setAllowMyInfoView(false);

            cdj[1].setBibID(tai.getBibID());
            cdj[1].setDocName("Zeta");
            cdj[1].setFileResource(false);

            cdj[2].setBibID(tai.getBibID());
            cdj[2].setDocName("Alpha");
            cdj[2].setAllowMyInfoView(false);

            cdj[3].setBibID(tai.getBibID());
            cdj[3].setDocName("Gamma");

            setup.add(cdj, siteID);

            Collection<BibDocumentJoin> col = BibDocumentJoin.findByBibID(tai.getBibID());
            assertNotNull(col);
            assertEquals("Should find the right number", 4, col.size());

            // Results are ordered by docName
            Iterator<BibDocumentJoin> iter = col.iterator();

            // Sorting the names Alpha, Beta, Gamma, Zeta gives cdj[2], cdj[0], cdj[3], cdj[1],
            // which is the order checked here; cdj[2] cleared only allowMyInfoView, so
            // fileResource stays true.
            BibDocumentJoin j = iter.next();
            assertEquals(cdj[2].getDocID(), j.getDocID());
            assertFalse(j.isAllowMyInfoView());
            assertTrue(j.isFileResource());

            j = iter.next();
            assertEquals(cdj[0].getDocID(), j.getDocID());
            assertFalse(j.isAllowMyInfoView());
            assertFalse(j.isFileResource());

            j = iter.next();
            assertEquals(cdj[3].getDocID(), j.getDocID());
            assertTrue(j.isAllowMyInfoView());
            assertTrue(j.isFileResource());

            j = iter.next();
            assertEquals(cdj[1].getDocID(), j.getDocID());
            assertTrue(j.isAllowMyInfoView());
            assertFalse(j.isFileResource());

        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testFindByDocName() throws Exception
    {
        TestBibDocumentJoin[] cdj = TestBibDocumentJoin.createArray(2);
        TestAssetAndItem tai = new TestAssetAndItem();
        try
        {
            setup.trackAdds();
            setup.add(tai, siteID);
            cdj[0].setBibID(tai.getBibID());
            cdj[1].setBibID(tai.getBibID());
            setup.add(cdj, siteID);

            // The lookup needs both the bib and the name; the two joins share a bib, so only the
            // names from createArray tell them apart.
            BibDocumentJoin doc = BibDocumentJoin.findByDocName(tai.getBibID(), cdj[0].getDocName());
            assertEquals(cdj[0].getBibID(), doc.getBibID());

            doc = BibDocumentJoin.findByDocName(tai.getBibID(), cdj[1].getDocName());
            assertEquals(cdj[1].getBibID(), doc.getBibID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testTruncationFindByDocName() throws Exception
    {
        TestBibDocumentJoin cdj = TestBibDocumentJoin.getInstance();
        TestAssetAndItem tai = new TestAssetAndItem();

        // 257 random ASCII characters, one more than the 256 used below.
        String LONG_NAME = RandomHelper.getASCII7String(257);
        cdj.setDocName(LONG_NAME);

        try
        {
            setup.trackAdds();
            setup.add(tai, siteID);
            cdj.setBibID(tai.getBibID());
            setup.add(cdj, siteID);

            BibDocumentJoin bean = BibDocumentJoin.findByDocName(tai.getBibID(), LONG_NAME);
            assertEquals("should find on long name", cdj.getBibID(), bean.getBibID());

            // The test expects both the full 257-character name and its leftmost 256 characters to
            // find the same join, so the finder must match either form.
            bean = BibDocumentJoin.findByDocName(tai.getBibID(), StringHelper.leftMost(LONG_NAME, 256));
            assertEquals("should find on truncated name, too", cdj.getBibID(), bean.getBibID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testRemoveDeletesFile() throws Exception
    {
        TestBibDocumentJoin cdj = TestBibDocumentJoin.getInstance();
        TestAssetAndItem tai = new TestAssetAndItem();

        final String FILE_NAME = "testRemoveDeletesFile";
        // The file name is appended to the district resources path directly, with no separator
        // added here.
        File file = new File(URLHelper.getDistrictResourcesPath() + FILE_NAME);
        try
        {
            setup.trackAdds();
            setup.add(tai, siteID);
            cdj.setBibID(tai.getBibID());

            // Fails early if a file with this name is left over, since the later check that it is
            // gone would otherwise prove nothing.
            assertFalse(file.exists());
            file.createNewFile();
            assertTrue(file.exists());

            cdj.setDocFileName(FILE_NAME);
            setup.add(cdj, siteID);

            BibDocumentJoin doc = BibDocumentJoin.findByPrimaryKey(cdj.getDocID());
            // Deleting the entity loaded by primary key is expected to remove the file named by
            // docFileName from disk, which the next assert checks.
            EJBHelper.delete(doc);

            assertFalse(file.exists());
        }
        finally
        {
            //  if delete works, this is probably cleanup
            file.delete();

            setup.removeAdds();
        }
    }

    public void testRemoveViaSQL() throws Exception
    {
        TestBibDocumentJoin tbj = TestBibDocumentJoin.getInstance();
        TestAssetAndItem tai = new TestAssetAndItem();

        // Same file name as testRemoveDeletesFile, so each test depends on the other's finally
        // block having deleted the file; otherwise the assertFalse before createNewFile fails.
        final String FILE_NAME = "testRemoveDeletesFile";
        File file = new File(URLHelper.getDistrictResourcesPath() + FILE_NAME);
        try
        {
            setup.trackAdds();
            setup.add(tai, siteID);
            tbj.setBibID(tai.getBibID());

            assertFalse(file.exists());
            file.createNewFile();
            assertTrue(file.exists());

            tbj.setDocFileName(FILE_NAME);
            setup.add(tbj, siteID);

            BibDocumentJoin doc = BibDocumentJoin.findByPrimaryKey(tbj.getDocID());
            // removeViaSQL must remove both the file and the row: the file check follows, and the
            // finder below must then throw FinderException.
            doc.removeViaSQL();
            assertFalse(file.exists());
            
            try
            {
                BibDocumentJoin.findByPrimaryKey(tbj.getDocID());
                fail("Should not find BibDocumentJoin");
            }
            catch (FinderException ex)
            {
                // Success
            }
        }
        finally
        {
            //  if delete works, this is probably cleanup
            file.delete();

            setup.removeAdds();
        }
    }

    public void testFindByDocName_DoesNotBlowUpWithBraces() throws Exception
    {
        try
        {
            // Looking up a name that is just a left brace must end in a
            // FinderException rather than a broken query.
            BibDocumentJoin.findByDocName(new Long(100), "{");
            // Reaching this line means the lookup returned a join, which counts as failure; the
            // empty catch is the passing path.
            fail("should not blow up");
        }
        catch (FinderException ex)
        {
            ;
        }
    }

    /** main driver for the test case */
    public static void main(String[] args) throws Exception
    {
        String[] testCaseName =
        {
            BibDocumentJoinTest.class.getName()
        };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new TestSuite holds no tests, so countTestCases() < 1 always holds here and the
        // methods always come from getSpecificTestMethods, whatever test_type is.
        if (testType != null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(BibDocumentJoinTest.class);
        }
        // Wraps the suite in the shared EntityTestSetup and stores it in the static field that
        // setUp and every test read.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
