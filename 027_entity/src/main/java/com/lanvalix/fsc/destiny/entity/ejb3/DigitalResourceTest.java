/*
 * Tests for the DigitalResource entity: creating it through the entity and through SQL, finding it
 * by key, by bib ID and by bib ID plus description, updating and removing it through SQL, and the
 * side effects of removal on the digital resources directory, on MARC 856 tags and on patron
 * deletion. Each test makes a TestBib (or textbook), registers it with the shared setup between
 * trackAdds and removeAdds, and builds resources from a DigitalResourceVO whose key is the bib ID
 * plus a tag ID. The static setup is only assigned in suite(), so tests must be run through that
 * suite and not on their own.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalResource;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Tag;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DigitalResourceTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Stays null until suite() wraps the tests in an EntityTestSetup; every test dereferences it,
	 * so a test run without suite() fails with a NullPointerException.
	 */
	private static EntityTestSetup setup = null;

	public DigitalResourceTest(String name) {
		super(name);
	}
	
	@Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    /**
     * Checks that removing a resource also deletes its file from the digital resources directory,
     * given the file exists before the remove.
     */
    public void testDeleteDigitalResourceDeletesResource() throws Exception {
    	TestBib tb = new TestBib();
    	try {
    		setup.trackAdds();
	    	setup.add(tb);
	    	
	    	DigitalResourceVO value = DigitalResourceVO.getInstance();
	    	value.setBibID(tb.getBibID());
	    	// Tag 1000 together with the bib ID forms the resource key, as
	    	// DigitalResourcePK(bibID, tagID) shows further down.
	    	value.setTagID(1000L);
	    	value.setExpDate(TimestampHelper.gimmeAWeekAgo(true));
	    	value.setDescription("H'ello!");
	    	value.setFileName("junk.txt");
	    	value.setIsFileResource(Boolean.TRUE);
	    	value.setAllowMyInfoView(Boolean.TRUE);

	    	// Makes sure the physical file is created!
	    	File directories = new File(URLHelper.getAbsoluteDigitalResourcesPath());
	    	// mkdirs makes any missing parent directories so the write below has somewhere to go;
	    	// it does nothing when the directory already exists.
	    	directories.mkdirs();
	    	File file = 
	    		new File(URLHelper.getAbsoluteDigitalResourcesPath()+"/junk.txt");
	    	// writeBarcodeFile is only used here to put some content in the file.
	    	FileHelper.writeBarcodeFile(file,"X 100");
	    	
	    	DigitalResource dr = DigitalResource.create(value);
	    	dr.remove();

	    	// The file was named junk.txt both on disk and in the value object, which is how
	    	// remove() can find it.
	    	assertFalse(file.exists());
	    	
    	} finally {
    		// Runs even when an assertion fails, so the bib added after trackAdds is cleaned up.
    		setup.removeAdds();
    	}
    }
    
    /**
     * Deleting the patron named by the resource's user ID must leave the resource in place with a
     * null user ID.
     */
    public void testDeleteUserTrigger() throws Exception {
    	TestPatron tp = TestPatron.getInstance();
    	TestBib tb = new TestBib();
    	try {
    		setup.trackAdds();
	    	setup.add(tb);
	    	setup.add(tp);
	    	
	    	DigitalResourceVO value = DigitalResourceVO.getInstance();
	    	value.setBibID(tb.getBibID());
	    	value.setTagID(1000L);
	    	value.setExpDate(TimestampHelper.gimmeAWeekAgo(true));
	    	value.setDescription("Hel'lo!");
	    	value.setFileName("junk.txt");
	    	value.setUserID(tp.getUserID());
	    	value.setIsFileResource(Boolean.TRUE);
	    	value.setAllowMyInfoView(Boolean.TRUE);
	    	DigitalResource dr = DigitalResource.create(value);

	    	EJBHelper.delete(Patron.class, tp.getPatronID());
	    	// The refreshed instance replaces dr so the assertion reads the state after the patron
	    	// delete and not the values held before it.
	    	dr = EJBHelper.refresh(dr);
	    	
	    	assertNull(dr.getUserID());
	    	
    	} finally {
    		setup.removeAdds();
    	}
    }

    /**
     * Both finders must return nothing for a bib with no resources, then return the two resources
     * ordered by ascending tag ID.
     */
    public void testFindByBibID() throws Exception {
    	
    	TestBib tb = new TestBib();
    	TestBib tb2 = new TestBib();
    	try {
    		setup.trackAdds();
	    	setup.add(tb);
	    	setup.add(tb2);
	    	
	    	// Checked before any resource exists, so a finder that ignores the bib ID, or returns
	    	// stale rows, would fail here.
	    	Collection c = DigitalResource.findByBibID(tb.getBibID());
	    	assertEquals("Should not have any results", 0, c.size());
	    	c = DigitalResource.findByBibID_NoForceWrite(tb.getBibID());
	    	assertEquals("Should not have any results", 0, c.size());

	    	DigitalResourceVO value = DigitalResourceVO.getInstance();
	    	value.setBibID(tb.getBibID());
	    	value.setTagID(1000L);
	    	value.setExpDate(TimestampHelper.gimmeAWeekAgo(true));
	    	value.setDescription("Hello!");
	    	value.setFileName("junk.txt");
	    	value.setUserID(new Long(101L));
	    	value.setIsFileResource(Boolean.TRUE);
	    	value.setAllowMyInfoView(Boolean.TRUE);
	    	DigitalResource dr = DigitalResource.create(value);

	    	// dr2 has the lower tag id, so it is expected first in the results
	    	value = DigitalResourceVO.getInstance();
	    	value.setBibID(tb.getBibID());
	    	value.setTagID(101L);
	    	value.setExpDate(TimestampHelper.gimmeAWeekAgo(true));
	    	value.setDescription("Hello!");
	    	value.setFileName("junk.txt");
	    	value.setUserID(new Long(101L));
	    	value.setIsFileResource(Boolean.TRUE);
	    	value.setAllowMyInfoView(Boolean.TRUE);
	    	DigitalResource dr2 = DigitalResource.create(value);
	    	
	    	c = DigitalResource.findByBibID(tb.getBibID());
	    	assertEquals("Should have 2 results", 2, c.size());
	    	
	    	// Expected order is tag 101 (dr2) then tag 1000 (dr); the same order is checked again
	    	// for the NoForceWrite finder.
	    	Iterator itr = c.iterator();
	    	DigitalResource temp = (DigitalResource)itr.next();
	    	assertEquals(dr2.getTagID(), temp.getTagID());
	    	temp = (DigitalResource)itr.next();
	    	assertEquals(dr.getTagID(), temp.getTagID());

	    	c = DigitalResource.findByBibID_NoForceWrite(tb.getBibID());
	    	assertEquals("Should have 2 results", 2, c.size());
	    	
	    	itr = c.iterator();
	    	temp = (DigitalResource)itr.next();
	    	assertEquals(dr2.getTagID(), temp.getTagID());
	    	temp = (DigitalResource)itr.next();
	    	assertEquals(dr.getTagID(), temp.getTagID());
	    	
    	} finally {
    		setup.removeAdds();
    	}
    }
	
    
    /**
     * Creates a resource with both flags false, checks every field on the returned entity, then
     * clears the entity cache and checks the same fields on a fresh lookup by key.
     */
    public void testCreateAndFindByPrimaryKey() throws Exception {
    	TestBib tb = new TestBib();
    	try {
    		setup.trackAdds();
	    	setup.add(tb);
	    	
	    	DigitalResourceVO value = DigitalResourceVO.getInstance();
	    	value.setBibID(tb.getBibID());
	    	value.setTagID(100L);
	    	value.setExpDate(TimestampHelper.gimmeAWeekAgo(true));
	    	value.setDescription("Hello!");
	    	value.setFileName("junk.txt");
	    	value.setUserID(new Long(101L));
	    	value.setIsFileResource(Boolean.FALSE);
	    	value.setAllowMyInfoView(Boolean.FALSE);
	    	DigitalResource dr = DigitalResource.create(value);

	    	assertEquals(tb.getBibID(), dr.getBibID());
	    	assertEquals(100L, dr.getTagID());
	    	// The expected and stored values are equal only if gimmeAWeekAgo(true) yields the same
	    	// timestamp on both calls.
	    	assertEquals(TimestampHelper.gimmeAWeekAgo(true),dr.getExpDate());
	    	assertNotNull(dr.getCreatedDate());
	    	assertEquals("Hello!",dr.getDescription());
	    	assertEquals("junk.txt",dr.getFileName());
	    	assertEquals(new Long(101L),dr.getUserID());
	    	assertFalse(dr.isIsFileResource());
	    	assertFalse(dr.isAllowMyInfoView());

	    	// So the object is loaded from the db, not the cache
	    	EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.DigitalResource");
	    	
	    	// The key is built from the same bib ID and tag 100 used at creation.
	    	DigitalResourcePK key = new DigitalResourcePK(tb.getBibID(), 100L);
	    	dr = DigitalResource.findByPrimaryKey(key);
	    	
	    	assertEquals(tb.getBibID(), dr.getBibID());
	    	assertEquals(100L, dr.getTagID());
	    	assertEquals(TimestampHelper.gimmeAWeekAgo(true),dr.getExpDate());
	    	assertNotNull(dr.getCreatedDate());
	    	assertEquals("Hello!",dr.getDescription());
	    	assertEquals("junk.txt",dr.getFileName());
	    	assertEquals(new Long(101L),dr.getUserID());
	    	assertFalse(dr.isIsFileResource());
	    	assertFalse(dr.isAllowMyInfoView());
    	} finally {
    		setup.removeAdds();
    	}
    }
    
    /**
     * Creates a resource through SQL whose file name points at an empty file in the digital
     * resources directory, then expects removeViaSQL to delete both the row and that file, even
     * though isFileResource was stored as FALSE.
     */
    public void testCreateAndRemoveViaSQL() throws Exception {
    	TestBib tb = new TestBib();
    	File drDir = new File(URLHelper.getAbsoluteDigitalResourcesPath());
    	try {
    		drDir.mkdirs();
	    	File garbageFile = new File(drDir.getAbsolutePath()+"/garbage.txt");
	    	// Leaves an empty file; if one already exists the call returns false and that result
	    	// is not checked.
	    	garbageFile.createNewFile();

	    	setup.trackAdds();
	    	setup.add(tb);
	    	
	    	DigitalResourceVO value = DigitalResourceVO.getInstance();
	    	value.setBibID(tb.getBibID());
			value.setTagID(100L);
			value.setExpDate(TimestampHelper.gimmeAWeekAgo(true));
			// The apostrophe must survive the SQL insert, as the description assertion below
			// checks.
			value.setDescription("He'llo!");
			value.setFileName(garbageFile.getName());
			value.setUserID(new Long(101L));
			value.setIsFileResource(Boolean.FALSE);
			value.setAllowMyInfoView(Boolean.FALSE);
	    	DigitalResource dr = DigitalResource.createViaSQL(value);

	    	assertEquals(tb.getBibID(), dr.getBibID());
	    	assertEquals(100L, dr.getTagID());
	    	assertEquals(TimestampHelper.gimmeAWeekAgo(true),dr.getExpDate());
	    	assertNotNull(dr.getCreatedDate());
	    	assertEquals("He'llo!",dr.getDescription());
	    	assertEquals(garbageFile.getName(),dr.getFileName());
	    	assertEquals(new Long(101L),dr.getUserID());
	    	assertFalse(dr.isIsFileResource());
	    	assertFalse(dr.isAllowMyInfoView());
            assertTrue("File should exist",
                       new File(URLHelper.getAbsoluteDigitalResourcesPath()+"/"+garbageFile.getName())
                       .exists());
	    	
            dr.removeViaSQL(null);
            
            try {
                // Lookup after removal must throw FinderException; reaching the fail() means the
                // row is still there.
                DigitalResource.findByPrimaryKey(dr.getDigitalResourcePK());
                fail("Should not have found DigitalResource");
            } catch (FinderException ex) {//ignored
            }
            assertFalse("File should not exist",
                        new File(URLHelper.getAbsoluteDigitalResourcesPath()+"/"+garbageFile.getName())
                        .exists());
    		
    	} finally {
    		setup.removeAdds();
    		// Deletes the whole digital resources directory, not only the test file, so later
    		// tests start without it.
    		if (drDir.exists()) {
    			FileHelper.deleteDirectoryAndContents(drDir);
    		}
    	}
    	
    }
    
    /**
     * Deleting the 856 tag and adding it back in one MARC update must leave the resource's file on
     * disk.
     */
    public void testRemoveViaSQLPlaysNiceWithMarc() throws Exception {
    	TestBib tb = new TestBib();
    	File drDir = new File(URLHelper.getAbsoluteDigitalResourcesPath());
    	try {
    		drDir.mkdirs();
	    	File garbageFile = new File(drDir.getAbsolutePath()+"/garbage.txt");
	    	garbageFile.createNewFile();

	    	setup.trackAdds();
	    	setup.add(tb);
	    	
	    	TestDigitalResource.addDigitalResource(tb.getBibID(),"Junk description",null,"garbage.txt",null);

	    	assertTrue(garbageFile.exists());
            // Remove and re-add the 856 tag; the file must survive.
	    	BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());
	    	BibMarc marc = bm.retrieveMARCData();
	    	// Keeps the existing 856 tag before deleting it so the same tag can be re-added below.
	    	Tag tag = marc.getTag(856);
	    	marc.deleteTag(100);
	    	marc.deleteTag(856);
	    	marc.addTag(tag);
	    	bm.updateMARCData(marc);
            EJBHelper.update(bm);
	    	
	    	assertTrue(garbageFile.exists());
    	} finally {
    		setup.removeAdds();
    		if (drDir.exists()) {
    			FileHelper.deleteDirectoryAndContents(drDir);
    		}
    	}
    }

    /**
     * Same setup as the previous test, but the 856 tag is deleted and not re-added, so the file is
     * expected to be removed.
     */
    public void testRemoveViaSQLPlaysNiceWithMarc2() throws Exception {
    	TestBib tb = new TestBib();
    	File drDir = new File(URLHelper.getAbsoluteDigitalResourcesPath());
    	try {
    		drDir.mkdirs();
	    	File garbageFile = new File(drDir.getAbsolutePath()+"/garbage.txt");
	    	garbageFile.createNewFile();

	    	setup.trackAdds();
	    	setup.add(tb);
	    	
	    	TestDigitalResource.addDigitalResource(tb.getBibID(),"Junk description",null,"garbage.txt",null);

	    	assertTrue(garbageFile.exists());
            // Removing the 856 tag removes the file as well.
	    	BibMaster bm = BibMaster.findByPrimaryKey(tb.getBibID());
	    	BibMarc marc = bm.retrieveMARCData();
	    	marc.deleteTag(100);
	    	marc.deleteTag(856);
	    	bm.updateMARCData(marc);
            EJBHelper.update(bm);
	    	
	    	// Contrast with the previous test: the only difference is the missing addTag, and here
	    	// the file must be gone.
	    	assertFalse(garbageFile.exists());
    	} finally {
    		setup.removeAdds();
    		if (drDir.exists()) {
    			FileHelper.deleteDirectoryAndContents(drDir);
    		}
    	}
    }
	
    /**
     * Creates a resource through SQL, then runs two updateViaSQL rounds on it, checking each
     * result both on the returned entity and on a fresh lookup by key.
     */
    public void testUpdateViaSQL() throws Exception {
    	TestBib tb = new TestBib();
    	DigitalResource dr = null;
    	try {
    		setup.trackAdds();
	    	setup.add(tb);
	    	
	    	DigitalResourceVO value = DigitalResourceVO.getInstance();
	    	value.setBibID(tb.getBibID());
	    	value.setTagID(100L);
	    	value.setExpDate(TimestampHelper.gimmeAWeekAgo(true));
	    	value.setDescription("He'llo!");
	    	value.setFileName("junk.txt");
	    	value.setUserID(new Long(101L));
	    	value.setIsFileResource(Boolean.TRUE);
	    	value.setAllowMyInfoView(Boolean.TRUE);
	    	dr = DigitalResource.createViaSQL(value);
	    	
	    	assertEquals(tb.getBibID(), dr.getBibID());
	    	assertEquals(100L, dr.getTagID());
	    	assertEquals(TimestampHelper.gimmeAWeekAgo(true),dr.getExpDate());
	    	assertNotNull(dr.getCreatedDate());
	    	assertEquals("He'llo!",dr.getDescription());
	    	assertEquals("junk.txt",dr.getFileName());
	    	assertEquals(new Long(101L),dr.getUserID());
	    	assertTrue(dr.isIsFileResource());
	    	assertTrue(dr.isAllowMyInfoView());

	    	// The value object from creation is reused; after its flags are reset, the setters
	    	// below set expiry date, description and user ID to null, and the assertions expect
	    	// those nulls stored, so updateViaSQL must also write fields that are cleared.
	    	value.resetDirtyFlags(false);
	    	Timestamp newCreateDate = TimestampHelper.getYesterday(true);
	    	value.setExpDate(null);
	    	value.setDescription(null);
	    	value.setFileName("blah");
	    	value.setUserID(null);
	    	// Created date is changed too, and the assertions expect the new value to be stored.
	    	value.setCreatedDate(newCreateDate);
	    	value.setIsFileResource(Boolean.FALSE);
	    	value.setAllowMyInfoView(Boolean.FALSE);
	    	dr.setDigitalResourceValue(value);
	    	dr = dr.updateViaSQL();

	    	assertEquals(tb.getBibID(), dr.getBibID());
	    	assertEquals(100L, dr.getTagID());
	    	assertNull(dr.getExpDate());
	    	assertEquals(newCreateDate, dr.getCreatedDate());
	    	assertNull(dr.getDescription());
	    	assertEquals("blah",dr.getFileName());
	    	assertNull(dr.getUserID());
	    	assertFalse(dr.isIsFileResource());
	    	assertFalse(dr.isAllowMyInfoView());
	    	
	    	// Reloads by key so the checks read what the update wrote, not only what updateViaSQL
	    	// returned.
	    	dr = DigitalResource.findByPrimaryKey(dr.getDigitalResourcePK());

	    	assertEquals(tb.getBibID(), dr.getBibID());
	    	assertEquals(100L, dr.getTagID());
	    	assertNull(dr.getExpDate());
	    	assertEquals(newCreateDate, dr.getCreatedDate());
	    	assertNull(dr.getDescription());
	    	assertEquals("blah",dr.getFileName());
	    	assertNull(dr.getUserID());
	    	assertFalse(dr.isIsFileResource());
	    	assertFalse(dr.isAllowMyInfoView());
	    	
	    	// Second round restores non-null values; the two flags are not set or checked this
	    	// time.
	    	value.resetDirtyFlags(false);
	    	Timestamp newExpDate = TimestampHelper.getYesterday(true);
	    	value.setExpDate(newExpDate);
	    	value.setDescription("d'esc");
	    	value.setFileName("blah");
	    	value.setUserID(new Long(101L));
	    	value.setCreatedDate(newCreateDate);
	    	dr.setDigitalResourceValue(value);
	    	dr = dr.updateViaSQL();

	    	assertEquals(tb.getBibID(), dr.getBibID());
	    	assertEquals(100L, dr.getTagID());
	    	assertEquals(newExpDate,dr.getExpDate());
	    	assertEquals(newCreateDate, dr.getCreatedDate());
	    	assertEquals("d'esc",dr.getDescription());
	    	assertEquals("blah",dr.getFileName());
	    	assertEquals(new Long(101L),dr.getUserID());
	    	
	    	dr = DigitalResource.findByPrimaryKey(dr.getDigitalResourcePK());

	    	assertEquals(tb.getBibID(), dr.getBibID());
	    	assertEquals(100L, dr.getTagID());
	    	assertEquals(newExpDate,dr.getExpDate());
	    	assertEquals(newCreateDate, dr.getCreatedDate());
	    	assertEquals("d'esc",dr.getDescription());
	    	assertEquals("blah",dr.getFileName());
	    	assertEquals(new Long(101L),dr.getUserID());
	    	
    	} finally {
    		// dr was created directly, not through setup, so it is removed here first; it stays
    		// null if an earlier step failed.
    		if (dr != null) {
    			dr.remove();
    		}
    		setup.removeAdds();
    	}
    }
	/**
	 * Looks up a resource by bib ID and a description holding XML special characters, a quote, an
	 * apostrophe and non-ASCII letters; the test passes when the lookup completes without
	 * throwing, as its result is not checked.
	 */
	public void testFindByBibIDAndDescription() throws Exception {
		try {
			setup.trackAdds();
			TestTextbook textbook = TestTextbook.getInstance();
			setup.add(textbook);
			
			final String DESCRIPTION = "&<>\"'" + " \u00fd\u015f";
			TestDigitalResource file1 = TestDigitalResource.getInstance(
					textbook.getBibID(),11l,"File1",DESCRIPTION);
			file1.setIsFileResource(Boolean.TRUE);
			TestDigitalResource.addDigitalResource(file1);

			DigitalResource.findByBibIDAndDescription(
					textbook.getBibID(),DESCRIPTION);
			
		} finally {
    		setup.removeAdds();
    	}
	}

    /**
     * Configures logging through DestinyConfigurator before handing this class's name to
     * DestinyTestRunner.
     */
    public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();
        String[] testCaseName = {DigitalResourceTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
	}
    
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // newSuite was just created empty, so countTestCases() < 1 holds and this branch runs
        // whatever test_type is set to.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1) ) {
            newSuite = getSpecificTestMethods(DigitalResourceTest.class);
        }
        // Wraps the chosen tests in an EntityTestSetup and stores it in the static field the tests
        // use.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
    
}
