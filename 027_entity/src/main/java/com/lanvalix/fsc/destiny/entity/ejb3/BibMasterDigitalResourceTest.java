/*
 * Server-side JUnit 3 tests that check how saving or deleting a bib record, either a plain bib or
 * a textbook, keeps its digital-resource rows, its 856 MARC tags, its attached documents and the
 * files on disk in step. Each test calls setup.trackAdds, adds fixtures through the shared static
 * EntityTestSetup, then saves or deletes through BibMaster and EJBHelper. It then checks the
 * result with entity finders or File.exists, and a finally block undoes the tracked adds and
 * removes leftover rows and files. The setup field is assigned only in suite(), so the tests need
 * suite() to have built the fixture before any of them runs. Most scenarios appear twice, once
 * with TestBib and once with TestTextbook, with the same steps and assertions.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalResource;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag856;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.io.File;
import java.sql.Timestamp;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test methods here call entity finders such as BibMaster.findByPrimaryKey and the EJBHelper cache
 * and write helpers directly, and they reach the shared fixture only through the static setup
 * field.
 */
@ServerSideTest
public final class BibMasterDigitalResourceTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared fixture for every test method: it is created in suite() around the whole suite,
     * receives each test's adds and removes them in removeAdds. It stays null until suite() runs.
     */
    private static EntityTestSetup setup = null;
    
    /**
     * JUnit 3 name-based constructor; the runner passes the test method name, which
     * DestinyTestCase uses to pick the method to run.
     */
    public BibMasterDigitalResourceTest(String Name_)
    {
        super(Name_);
    }
    
    /**
     * Checks that deleting a bib also deletes its digital resource rows: a row keyed by the bib's
     * ID and tag number 100 must no longer be found once the bib is removed.
     */
    public void testDeleteBibMasterDeletesDigitalResources() throws Exception
    {
        TestBib tb = new TestBib();
        
        try
        {
            // Tracking starts before the first add so that removeAdds in the finally block can
            // undo everything added here, even when an assertion fails part way.
            setup.trackAdds();
            setup.add(tb);

            // The resource is bound to the new bib's ID and to 100, the same pair that forms the
            // primary key looked up after the delete.
            TestDigitalResource tdr =
                TestDigitalResource.getInstance(
                    tb.getBibID(),
                    100,
                    "junk.txt",
                    "Howdy!");
            setup.add(tdr);
            
            DigitalResourcePK pk =
                new DigitalResourcePK(tb.getBibID(), 100);
            
            // delete bib
            EntityTestSetup.remove(tb);
            
            // assert that digital resource was deleted.
            try
            {
                // A FinderException is the passing outcome and is swallowed by the empty catch;
                // finding the row instead falls through to fail.
                DigitalResource.findByPrimaryKey(pk);
                fail("Shouldn't have found digital resource");
            }
            catch(FinderException fex)
            {}
        }
        finally
        {
            // Runs even when the row was wrongly kept, so the tracked resource and bib do not
            // outlive the test.
            setup.removeAdds();
        }
    }

    /**
     * Same check as the plain bib case, using a TestTextbook so the delete path for textbook
     * records is covered too.
     */
    public void testDeleteBibMasterTextbookDeletesDigitalResources() throws Exception
    {
        TestTextbook tb = new TestTextbook();
        
        try
        {
            setup.trackAdds();
            setup.add(tb);

            TestDigitalResource tdr =
                TestDigitalResource.getInstance(
                    tb.getBibID(),
                    100,
                    "junk.txt",
                    "Howdy!");
            setup.add(tdr);
            
            DigitalResourcePK pk =
                new DigitalResourcePK(tb.getBibID(), 100);
            
            // delete bib
            EntityTestSetup.remove(tb);
            
            // assert that digital resource was deleted.
            try
            {
                DigitalResource.findByPrimaryKey(pk);
                fail("Shouldn't have found digital resource");
            }
            catch(FinderException fex)
            {}
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    
    /**
     * Checks that loading a bib turns its 856 tags into BibSubfieldTag856 objects with the right
     * file names. An external link keeps its URL as its file name, while a tag pointing at a
     * stored digital resource keeps the bare file name. That name must also survive a later save
     * after the tag's user ID has been cleared.
     */
    public void testLoadOfDigitalResourcesCreatesCorrect856Tags() 
        throws Exception
    {
        TestBib tb = new TestBib();
        
        // Resolved before the try so the finally block can remove the directory whatever happens
        // inside.
        File drDir = 
            new File(URLHelper.getAbsoluteDigitalResourcesPath());
        
        try
        {
            setup.trackAdds();
            setup.add(tb);
            
            // create digital resource dir and add some fake files
            drDir.mkdirs();
            File garbageFile =
                new File(drDir.getAbsolutePath() + "/destiny.ppt");
            garbageFile.createNewFile();

            // The description and file name given here are the same values placed in the second
            // 856 tag's y and u subfields below, which links that tag to this resource row.
            TestDigitalResource.addDigitalResource(
                tb.getBibID(),
                "This is a Digital Resource",
                null,
                "destiny.ppt",
                null);
            
            // add regular 856 and digital 856
            BibMarc bm = tb.getBibMarc();
            // Both indicators are blank. addTag returns the stored tag, and the result is kept
            // because its tagID is what getTagByID needs after the reload.
            BibSubfieldTag tag1 = bm.createSubfieldTag(856, ' ', ' ');
            tag1.addSubfield(new Subfield('u', "http://www.cnn.com"));
            tag1.addSubfield(new Subfield('z', "This is cnn"));
            tag1 = bm.addTag(tag1);
            
            BibSubfieldTag tag2 = bm.createSubfieldTag(856, ' ', ' ');
            tag2.addSubfield(new Subfield('u', "destiny.ppt"));
            tag2.addSubfield(new Subfield('y', "This is a Digital Resource"));
            tag2 = bm.addTag(tag2);
            
            // update and reload bib
            BibMaster bib = 
                BibMaster.findByPrimaryKey(tb.getBibID());
            bib.updateMARCData(bm);
            // The forced write pushes the MARC change to storage, and invalidating the BibMaster
            // cache makes the next finder read the record back instead of reusing the in-memory
            // entity, so the assertions see the persisted MARC.
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            
            EJBHelper.invalidateEntityCache(BibMaster.class);
            bm =
                BibMaster.findByPrimaryKey(tb.getBibID()).retrieveMARCData();
            

            // assert that ppt tag was changed but not cnn
            BibSubfieldTag856 tag856 = 
                (BibSubfieldTag856)bm.getTagByID(tag1.tagID);
            assertEquals("http://www.cnn.com", tag856.getFileName());
            
            tag856 = (BibSubfieldTag856)bm.getTagByID(tag2.tagID);
            assertEquals("destiny.ppt", tag856.getFileName());
            
            // clear the user id
            tag856.setUserID(null);
            bm.updateTag(tag856.getTagID(), tag856);
            BibMaster.findByPrimaryKey(tb.getBibID()).updateMARCData(bm);
            
            // assert that ppt tag didn't change
            EJBHelper.invalidateEntityCache(BibMaster.class);
            bm =
                BibMaster.findByPrimaryKey(tb.getBibID()).retrieveMARCData();
            tag856 = (BibSubfieldTag856)bm.getTagByID(tag2.tagID);
            assertEquals("destiny.ppt", tag856.getFileName());
        }
        finally
        {
            // Tracked rows go first; the directory is deleted only if it exists, since mkdirs may
            // have failed or the try may have stopped before it.
            setup.removeAdds();
            
            // delete digital resources dir
            if (drDir.exists())
            {
                FileHelper.deleteDirectoryAndContents(drDir);
            }
        }
    }
    
    /**
     * Textbook version of the 856 load test. It follows the same steps, but the tags are created
     * with first indicator '4' instead of a blank.
     */
    public void testLoadOfTextbookDigitalResourcesCreatesCorrect856Tags() 
        throws Exception
    {
        TestTextbook tb = new TestTextbook();
        
        File drDir = 
            new File(URLHelper.getAbsoluteDigitalResourcesPath());
        
        try
        {
            setup.trackAdds();
            setup.add(tb);
            
            // create digital resource dir and add some fake files
            drDir.mkdirs();
            File garbageFile =
                new File(drDir.getAbsolutePath() + "/destiny.ppt");
            garbageFile.createNewFile();

            TestDigitalResource.addDigitalResource(
                tb.getBibID(),
                "This is a Digital Resource",
                null,
                "destiny.ppt",
                null);
            
            // add regular 856 and digital 856
            BibMarc bm = tb.getBibMarc();
            // First indicator '4' with a blank second indicator; the expected file names are the
            // same as in the plain bib case.
            BibSubfieldTag tag1 = bm.createSubfieldTag(856, '4', ' ');
            tag1.addSubfield(new Subfield('u', "http://www.cnn.com"));
            tag1.addSubfield(new Subfield('z', "This is cnn"));
            tag1 = bm.addTag(tag1);
            
            BibSubfieldTag tag2 = bm.createSubfieldTag(856, '4', ' ');
            tag2.addSubfield(new Subfield('u', "destiny.ppt"));
            tag2.addSubfield(new Subfield('y', "This is a Digital Resource"));
            tag2 = bm.addTag(tag2);
            
            // update and reload bib
            BibMaster bib = 
                BibMaster.findByPrimaryKey(tb.getBibID());
            bib.updateMARCData(bm);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
            
            EJBHelper.invalidateEntityCache(BibMaster.class);
            bm =
                BibMaster.findByPrimaryKey(tb.getBibID()).retrieveMARCData();
            

            // assert that ppt tag was changed but not cnn
            BibSubfieldTag856 tag856 = 
                (BibSubfieldTag856)bm.getTagByID(tag1.tagID);
            assertEquals("http://www.cnn.com", tag856.getFileName());
            
            tag856 = (BibSubfieldTag856)bm.getTagByID(tag2.tagID);
            assertEquals("destiny.ppt", tag856.getFileName());
            
            // clear the user id
            tag856.setUserID(null);
            bm.updateTag(tag856.getTagID(), tag856);
            BibMaster.findByPrimaryKey(tb.getBibID()).updateMARCData(bm);
            
            // assert that ppt tag didn't change
            EJBHelper.invalidateEntityCache(BibMaster.class);
            bm =
                BibMaster.findByPrimaryKey(tb.getBibID()).retrieveMARCData();
            tag856 = (BibSubfieldTag856)bm.getTagByID(tag2.tagID);
            assertEquals("destiny.ppt", tag856.getFileName());
        }
        finally
        {
            setup.removeAdds();
            
            // delete digital resources dir
            if (drDir.exists())
            {
                FileHelper.deleteDirectoryAndContents(drDir);
            }
        }
    }
    
    /**
     * Checks that saving a bib whose 856 tag is flagged as a digital resource creates a
     * DigitalResource row keyed by the bib ID and that tag's ID, with description, expiry date,
     * file name and user ID taken from the tag. A second save after editing the tag must update
     * that same row, giving a new description, no expiry date, a new file name and a new user ID,
     * without changing the row count.
     */
    public void testDigitalResourcesAreAddedEditedOnSave() 
        throws Exception
    {
        TestBib tb = new TestBib();
        try
        {
            setup.trackAdds();
            setup.add(tb);

            // add regular 856 and digital 856
            BibMarc bm = tb.getBibMarc();
            BibSubfieldTag856 tag1 = (BibSubfieldTag856)bm.createSubfieldTag(856, ' ', ' ');
            tag1.addSubfield(new Subfield('u', "http://www.cnn.com"));
            tag1.addSubfield(new Subfield('z', "This is cnn"));
            tag1 = bm.addTag(tag1);
            
            BibSubfieldTag856 tag2 = (BibSubfieldTag856)bm.createSubfieldTag(856, ' ', ' ');
            tag2.addSubfield(new Subfield('u',"http://www.vendor.example/destiny.ppt"));
            tag2.addSubfield(
                new Subfield(
                    'y', "This is a Digital Resource"));
            // The x subfield holds the expiry date formatted from getNow(true). The assertion
            // below calls getNow(true) again and expects an equal Timestamp, so both calls must
            // give the same value for the test to pass.
            tag2.addSubfield(
                new Subfield(
                    'x',
                    BibSubfieldTag856.format856ExpirationDate(TimestampHelper.getNow(true))));
            // These setters carry values that are not plain subfields; the file name and user ID
            // set here are what the saved row must report.
            tag2.setDigitalResource(true);
            tag2.setFileName("destiny.ppt");
            tag2.setUserID(new Long(200));
            tag2 = bm.addTag(tag2);
            
            // update and reload bib
            BibMaster bmaster = 
                BibMaster.findByPrimaryKey(tb.getBibID());
            bmaster.updateMARCData(bm);
            bmaster = EJBHelper.updateAndForceWriteTestOnly(bmaster);
            
            // assert digital resource added
            DigitalResourcePK pk = 
                new DigitalResourcePK(tb.getBibID(), tag2.getTagID());
            // Exactly two rows must exist for this bib after the first save. The count is checked
            // again after the edit to show that the edit changed the existing row rather than
            // adding one.
            assertEquals("only should be two digital resources", 
                2, DigitalResource.findByBibID(tb.getBibID()).size());
            DigitalResource dr = DigitalResource.findByPrimaryKey(pk);
            assertEquals(tag2.getTagID(), dr.getTagID());
            assertEquals(tb.getBibID(), dr.getBibID());
            assertEquals("This is a Digital Resource", dr.getDescription());
            assertEquals(TimestampHelper.getNow(true), dr.getExpDate());
            assertEquals("destiny.ppt", dr.getFileName());
            assertEquals(new Long(200), dr.getUserID());

            // The MARC is reread from the saved entity so that the edit works on the stored tag,
            // which is then found again by tag2's ID.
            bm = bmaster.retrieveMARCData();
            BibSubfieldTag856 tag = (BibSubfieldTag856)bm.getTagByID(tag2.getTagID());
                tag.setFileName("Joe.avi");
            // Removing x is what makes the edited row's expiry date null. The y subfield is
            // removed before a new one is added so that only one description remains.
            tag.deleteSubfields('x');
            tag.deleteSubfields('y');
            tag.addSubfield(new Subfield('y', "This is a new description"));
            tag.setUserID(new Long(100));
            bm.updateTag(tag2.getTagID(), tag);
            
            // update and reload bib
            bmaster.updateMARCData(bm);
            bmaster = EJBHelper.updateAndForceWriteTestOnly(bmaster);
            
            // assert digital resource edited
            assertEquals("only should be two digital resources", 
                2, DigitalResource.findByBibID(tb.getBibID()).size());
            dr = DigitalResource.findByPrimaryKey(pk);
            assertEquals(tag.getTagID(), dr.getTagID());
            assertEquals(tb.getBibID(), dr.getBibID());
            assertEquals("This is a new description", dr.getDescription());
            assertNull(dr.getExpDate());
            assertEquals("Joe.avi", dr.getFileName());
            assertEquals(new Long(100), dr.getUserID());
        }
        finally
        {
            // Rows made by the save did not go through setup.add, so they are cleared here
            // directly over the setup's connection before removeAdds deletes the bib.
            TestDigitalResource.removeAllDigitalResources(setup.getConnection());
            setup.removeAdds();
        }
    }
    
    /**
     * Textbook version of the add and edit test, with the same values and the same two-row count
     * after each save.
     */
    public void testDigitalResourcesTextbookAreAddedEditedOnSave() 
        throws Exception
    {
        TestTextbook tb = new TestTextbook();
        try
        {
            setup.trackAdds();
            setup.add(tb);

            // add regular 856 and digital 856
            BibMarc bm = tb.getBibMarc();
            BibSubfieldTag856 tag1 = (BibSubfieldTag856)bm.createSubfieldTag(856, ' ', ' ');
            tag1.addSubfield(new Subfield('u', "http://www.cnn.com"));
            tag1.addSubfield(new Subfield('z', "This is cnn"));
            tag1 = bm.addTag(tag1);
            
            // The timestamp is captured once and used for both the x subfield and the expected
            // expiry date, so the comparison does not depend on two separate getNow calls
            // agreeing.
            Timestamp now = TimestampHelper.getNow(true);
            String now856 =  BibSubfieldTag856.format856ExpirationDate(now);
            BibSubfieldTag856 tag2 = bm.createSubfieldTag(856, ' ', ' ');
            tag2.addSubfield(new Subfield('u',"destiny.ppt"));
            tag2.addSubfield(
                new Subfield(
                    'y', "This is a Digital Resource"));
            tag2.addSubfield(new Subfield('x', now856));
            tag2.setDigitalResource(true);
            tag2.setFileName("destiny.ppt");
            tag2.setUserID(200L);
            tag2 = bm.addTag(tag2);
            
            // update and reload bib
            BibMaster bmaster = BibMaster.findByPrimaryKey(tb.getBibID());
            bmaster.updateMARCData(bm);
            bmaster = EJBHelper.updateAndForceWriteTestOnly(bmaster);
            
            // assert digital resource added
            DigitalResourcePK pk = 
                new DigitalResourcePK(tb.getBibID(), tag2.getTagID());
            assertEquals("only should be two digital resources", 
                2, DigitalResource.findByBibID(tb.getBibID()).size());
            DigitalResource dr = DigitalResource.findByPrimaryKey(pk);
            assertEquals(tag2.getTagID(), dr.getTagID());
            assertEquals(tb.getBibID(), dr.getBibID());
            assertEquals("This is a Digital Resource", dr.getDescription());
            assertEquals(now, dr.getExpDate());
            assertEquals("destiny.ppt", dr.getFileName());
            assertEquals(Long.valueOf(200), dr.getUserID());

            bm = bmaster.retrieveMARCData();
            BibSubfieldTag856 tag = bm.getTagByID(tag2.getTagID());
                tag.setFileName("Joe.avi");
            tag.deleteSubfields('x');
            tag.deleteSubfields('y');
            tag.addSubfield(new Subfield('y', "This is a new description"));
            tag.setUserID(100L);
            bm.updateTag(tag2.getTagID(), tag);
            
            // update and reload bib
            bmaster.updateMARCData(bm);
            bmaster = EJBHelper.updateAndForceWriteTestOnly(bmaster);
            
            // assert digital resource edited
            assertEquals("only should be two digital resources", 
                2, DigitalResource.findByBibID(tb.getBibID()).size());
            dr = DigitalResource.findByPrimaryKey(pk);
            assertEquals(tag.getTagID(), dr.getTagID());
            assertEquals(tb.getBibID(), dr.getBibID());
            assertEquals("This is a new description", dr.getDescription());
            assertNull(dr.getExpDate());
            assertEquals("Joe.avi", dr.getFileName());
            assertEquals(Long.valueOf(100), dr.getUserID());
        }
        finally
        {
            TestDigitalResource.removeAllDigitalResources(setup.getConnection());
            setup.removeAdds();
        }
    }
    
    /**
     * Checks that saving a bib removes digital resource rows that none of its 856 tags refer to. A
     * row for tag number 300 is added with no matching tag, and saving the unchanged MARC must
     * delete it.
     */
    public void testMissingResourcesAreDeletedOnSave()
        throws Exception
    {
        TestBib tb = new TestBib();
        try
        {
            setup.trackAdds();
            setup.add(tb);
        
            // add digital resource to bib/db
            TestDigitalResource tdr =
                TestDigitalResource.getInstance(
                    tb.getBibID(),
                    300,
                    "destiny.ppt",
                    "This is a Digital Resource");
            setup.add(tdr);
        
            // save bib (whether anything is changed or not)
            BibMarc bm = 
                BibMaster.findByPrimaryKey(tb.getBibID()).retrieveMARCData();
            BibMaster bib = 
                BibMaster.findByPrimaryKey(tb.getBibID());
            bib.updateMARCData(bm);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
        
            // assert unreferenced digital resource is deleted
            try
            {
                DigitalResourcePK pk = 
                    new DigitalResourcePK(tb.getBibID(), 300);
                DigitalResource.findByPrimaryKey(pk);
                fail("Digital Resource should've been deleted!");
            }
            catch(FinderException fex)
            {}
        }
        finally
        {
            // Clears any resource rows still present, including the tag 300 row if the save did
            // not remove it, before the tracked adds are undone.
            TestDigitalResource.removeAllDigitalResources(setup.getConnection());
            setup.removeAdds();
        }
    }
    
    /**
     * Textbook version of the unreferenced-resource test, with the same tag number 300 and the
     * same expectation that the save deletes the row.
     */
    public void testMissingTextbookResourcesAreDeletedOnSave()
        throws Exception
    {
        TestTextbook tb = new TestTextbook();
        try
        {
            setup.trackAdds();
            setup.add(tb);
        
            // add digital resource to bib/db
            TestDigitalResource tdr =
                TestDigitalResource.getInstance(
                    tb.getBibID(),
                    300,
                    "destiny.ppt",
                    "This is a Digital Resource");
            setup.add(tdr);
        
            // save bib (whether anything is changed or not)
            BibMarc bm = 
                BibMaster.findByPrimaryKey(tb.getBibID()).retrieveMARCData();
            BibMaster bib = 
                BibMaster.findByPrimaryKey(tb.getBibID());
            bib.updateMARCData(bm);
            bib = EJBHelper.updateAndForceWriteTestOnly(bib);
        
            // assert unreferenced digital resource is deleted
            try
            {
                DigitalResourcePK pk = 
                    new DigitalResourcePK(tb.getBibID(), 300);
                DigitalResource.findByPrimaryKey(pk);
                fail("Digital Resource should've been deleted!");
            }
            catch(FinderException fex)
            {}
        }
        finally
        {
            TestDigitalResource.removeAllDigitalResources(setup.getConnection());
            setup.removeAdds();
        }
    }

    /**
     * Checks that changing a digital resource tag's file name on save deletes the old file. A
     * junk.txt file is copied into the digital resources directory and saved as the tag's file;
     * the tag is then saved pointing at Joe.avi, after which junk.txt must be gone from that
     * directory.
     */
    public void testChangeFileDeletesTheOldFile()
        throws Exception
    {
        TestBib tb = new TestBib();
        
        // A relative path, so the working copy is created in the process's current directory
        // before being copied into the digital resources directory.
        File file = new File("junk.txt");
        
        try
        {
            setup.trackAdds();
            setup.add(tb);
            
            // Writes the given text into the file so that there is real content to copy.
            FileHelper.writeBarcodeFile(file,"X 100");
            
            // The target path is built the same way as the one checked after the second save, so
            // the assertion looks at exactly this copy.
            FileHelper.copyFile(file,URLHelper.getDigitalResourcesPath()+"/"+"junk.txt");
            
            BibMarc bmarc = tb.getBibMarc();
            BibSubfieldTag856 tag2 = (BibSubfieldTag856)bmarc.createSubfieldTag(856, ' ', ' ');
            tag2.addSubfield(new Subfield('u',"http://www.vendor.example/destiny.ppt"));
            tag2.addSubfield(
                new Subfield(
                    'y', "This is a Digital Resource"));
            tag2.addSubfield(
                new Subfield(
                    'x',
                    BibSubfieldTag856.format856ExpirationDate(TimestampHelper.getNow(true))));
            tag2.setDigitalResource(true);
            tag2.setFileName("junk.txt");
            tag2.setUserID(new Long(200));
            tag2 = bmarc.addTag(tag2);
            
            // update and reload bib
            BibMaster bmaster = 
                BibMaster.findByPrimaryKey(tb.getBibID());
            bmaster.updateMARCData(bmarc);
            bmaster = EJBHelper.updateAndForceWriteTestOnly(bmaster);
            
            // The stored MARC is reread and only the file name and user ID are changed, so the
            // file name change is what the second save reacts to.
            bmarc = bmaster.retrieveMARCData();
            BibSubfieldTag856 tag = (BibSubfieldTag856)bmarc.getTagByID(tag2.getTagID());
            tag.setFileName("Joe.avi");
            tag.setUserID(new Long(100));
            bmarc.updateTag(tag2.getTagID(), tag);
            
            // update and reload bib
            bmaster.updateMARCData(bmarc);
            bmaster = EJBHelper.updateAndForceWriteTestOnly(bmaster);
            
            // assert old file was deleted
            File fileInDR = new File(URLHelper.getDigitalResourcesPath()+"/junk.txt");
            assertTrue(!fileInDR.exists());
        }
        finally
        {
            // deleteNoThrow removes the working copy without failing the test when it is missing,
            // so the cleanup after it still runs.
            FileHelper.deleteNoThrow(file);
            TestDigitalResource.removeAllDigitalResources(setup.getConnection());
            setup.removeAdds();
        }
    }
    
    /**
     * Textbook version of the file replacement test, with the same junk.txt copy and the same
     * check that it is deleted after the rename to Joe.avi.
     */
    public void testChangeTextbookFileDeletesTheOldFile()
        throws Exception
    {
        TestTextbook tb = new TestTextbook();
        
        File file = new File("junk.txt");
        
        try
        {
            setup.trackAdds();
            setup.add(tb);
            
            FileHelper.writeBarcodeFile(file,"X 100");
            
            FileHelper.copyFile(file,URLHelper.getDigitalResourcesPath()+"/"+"junk.txt");
            
            BibMarc bmarc = tb.getBibMarc();
            BibSubfieldTag856 tag2 = bmarc.createSubfieldTag(856, ' ', ' ');
            tag2.addSubfield(new Subfield('u',"http://www.vendor.example/destiny.ppt"));
            tag2.addSubfield(
                new Subfield(
                    'y', "This is a Digital Resource"));
            tag2.addSubfield(
                new Subfield(
                    'x',
                    BibSubfieldTag856.format856ExpirationDate(TimestampHelper.getNow(true))));
            tag2.setDigitalResource(true);
            tag2.setFileName("junk.txt");
            tag2.setUserID(200L);
            tag2 = bmarc.addTag(tag2);
            
            // update and reload bib
            BibMaster bmaster = 
                BibMaster.findByPrimaryKey(tb.getBibID());
            bmaster.updateMARCData(bmarc);
            bmaster = EJBHelper.updateAndForceWriteTestOnly(bmaster);
            
            bmarc = bmaster.retrieveMARCData();
            BibSubfieldTag856 tag = bmarc.getTagByID(tag2.getTagID());
            tag.setFileName("Joe.avi");
            tag.setUserID(100L);
            bmarc.updateTag(tag2.getTagID(), tag);
            
            // update and reload bib
            bmaster.updateMARCData(bmarc);
            bmaster = EJBHelper.updateAndForceWriteTestOnly(bmaster);
            
            // assert old file was deleted
            File fileInDR = new File(URLHelper.getDigitalResourcesPath()+"/junk.txt");
            assertTrue(!fileInDR.exists());
        }
        finally
        {
            FileHelper.deleteNoThrow(file);
            TestDigitalResource.removeAllDigitalResources(setup.getConnection());
            setup.removeAdds();
        }
    }
    
    /**
     * Checks that deleting a bib removes its attached document, both the BibDocumentJoin entity
     * and the document file on disk. The document is attached to a bib created through a site
     * asset and an asset with an item.
     */
    public void testDeleteRemovesDocumentEntityAndFile()
        throws Exception
    {
        TestSiteAsset assetSite = new TestSiteAsset();
        TestAssetAndItem assetWithItem = new TestAssetAndItem();
        Long docID = null;
        
        final String DOC_NAME = "My Document";
        final String DOC_FILE_NAME = "test.pdf"; 
        
        // The file name is appended with no separator, so getTmpDir must return a path ending in
        // one for the file to land inside the temp directory.
        File file = new File(FileHelper.getTmpDir()+"howdy.pdf");
        FileHelper.writeLine("I'm just some junk.", file, "windows-1252", false);
        
        // Made outside the try when missing so that the copy below has a directory to write into;
        // it is not removed afterwards.
        File fp = new File(URLHelper.getAbsoluteDocumentsPath());
       if(!fp.exists()) {
           fp.mkdirs();
       }
        
        try
        {
            setup.trackAdds();
            setup.add(assetSite);
            // The two-argument add places the asset with item under the site asset added just
            // before, so the site has to be added first.
            setup.add(assetWithItem, assetSite);          

            // The document's stored path ends in the same file name that is copied below and
            // checked for deletion.
            String docFileNameAndPath = "/documents/" + DOC_FILE_NAME;
            BibDocumentJoin doc = 
                BibDocumentJoin.create(
                    assetWithItem.getBibID(),
                    DOC_NAME, 
                    docFileNameAndPath, 
                    true, 
                    true);
            
            FileHelper.copyFile(FileHelper.getTmpDir()+"howdy.pdf", URLHelper.getAbsoluteCopyDocumentPath() + "/" + DOC_FILE_NAME);
            docID = doc.getDocID();
            assertNotNull("failed to add document", doc);
            
            BibMaster b = BibMaster.findByPrimaryKey(assetWithItem.getBibID());
            // The entity is deleted and then forced to write, so the removal reaches storage
            // before the finder and file checks.
            EJBHelper.delete(b);
            EJBHelper.forceWrite(b);
            
            try
            {
                BibDocumentJoin.findByPrimaryKey(docID);
                fail("Did not delete document");            
            }                            
            catch(FinderException ex)
            {
                //Document properly deleted
            }
            
            assertFalse("File should be deleted",new File(URLHelper.getAbsoluteDocumentsPath() + "/" + DOC_FILE_NAME).exists());
        }
        finally
        {
            // The document file and the temp file are removed without throwing, and all bib
            // document rows are cleared in case the delete left one, before the tracked assets are
            // undone.
            FileHelper.deleteNoThrow(URLHelper.getAbsoluteDocumentsPath() + "/" + DOC_FILE_NAME);
            FileHelper.deleteNoThrow(file);
            TestBibHelper.removeAllBibDocuments();
            setup.removeAdds();
        }
    }

    /**
     * Used for single test execution
     *
     * @param args
     */
    public static void main(String[] args)
    {
        // Logging is configured before the runner starts, then this one class is run by name
        // through DestinyTestRunner.
        DestinyConfigurator.configure();
        String[] testCaseName =
        {BibMasterDigitalResourceTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    /**
     * Returns the test suite
     *
     * @return Test
     */
    public static Test suite()
    {
        // A newly built TestSuite holds no tests, so countTestCases() is 0 and the condition is
        // true whether or not test_type is set: the methods always come from
        // getSpecificTestMethods.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite.countTestCases() < 1)
        {
            newSuite =
                getSpecificTestMethods(BibMasterDigitalResourceTest.class);
        }
        // Wrapping the suite in EntityTestSetup and storing it in the static field is the only
        // place setup is assigned. The same wrapper is returned to the runner as the Test, so
        // every test method adds and removes fixtures through the object that surrounds the run.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
