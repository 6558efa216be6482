/*
 * Integration tests for the BibReview entity, run against a live database through one static
 * EntityTestSetup that suite() creates and that each test uses to add and later remove its sites,
 * bibs, patrons and reviews. Every test calls setup.trackAdds(), adds its fixtures, works through
 * BibReview create, update, finder or remove calls, and calls setup.removeAdds() in a finally
 * block. The tests check that edits persist, that finders filter by bib, site, patron and
 * approval, and that side rows in PatronArchive and SitePatronArchive appear. They also check that
 * reviews and their digital-resource files disappear when their site, bib or site-bib link is
 * removed.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibReviewTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
	/**
	 * Shared by every test and assigned only in suite(), so it is null until suite() runs; setUp
	 * dereferences it, so tests must be started through suite() for the connection lookup to work.
	 */
	private static EntityTestSetup setup = null;

    public BibReviewTest(String testName) {
    	super(testName);
    }

    /**
     * Fetched fresh in each setUp; only the PatronArchive count queries use it directly, and
     * everything else goes through the entity and setup APIs.
     */
    private Connection conn = null;

	@Override
    public void setUp() throws Exception {
        // Base-class setup runs before the connection is taken, so any initialization it performs
        // is in place first.
        super.setUp();

        conn = setup.getConnection();
    }


    @Override
    public void tearDown() throws Exception {
    	// Only delegates; fixtures are not cleaned here but by the removeAdds call in each test's
    	// own finally block.
    	super.tearDown();
    }


    /**
     * Creates a review for a bib attached to a fresh site, changes comments, rating and approval,
     * then re-reads it by primary key so the assertions check the stored values rather than the
     * in-memory bean.
     */
    public void testUpdate() throws Exception {
    	TestSite site = new TestSite();
    	TestBib tb = new TestBib();
        try {
        	// Every test opens with this call before its first add and pairs it with removeAdds in
        	// its finally block, so fixtures are removed even when an assertion fails.
        	setup.trackAdds();
        	setup.add(site);
        	setup.add(tb,site);
	        // The review starts at rating 3 with different comment text, so each assertion below
	        // can only pass if the update really replaced the stored value.
	        BibReviewVO brv = BibReviewVO.getInstance(site.getSiteID(), null, tb.getBibID(), null,
	        		null, 3, "These are comments", null, null, null, false, null);
	        BibReview review = BibReview.create(brv);
	        review.setComments("another comment");
	        review.setRating(5);
	        review.setApproved(true);
	        // The bean returned by update is the one used afterwards, so the result is reassigned
	        // rather than discarded.
	        review = EJBHelper.update(review);
	        review = BibReview.findByPrimaryKey(review.getReviewID());
	        assertEquals("Comments", "another comment", review.getComments());
	        assertEquals("Rating", 5, review.getRating());
	        assertTrue("Approved", review.isApproved());
        } finally {
        	setup.removeAdds();
        }
    }


    /**
     * Same flow as testUpdate, but the review has no bib ID and carries a record GUID in the last
     * argument; the update must replace GUID with GUID2 in storage.
     */
    public void testUpdateWithDcpi() throws Exception {
    	TestSite site = new TestSite();
        // Two independent random 32-character strings, so the assertion can tell the updated GUID
        // apart from the original one.
        String GUID = RandomHelper.getASCII7String(32);
        String GUID2 = RandomHelper.getASCII7String(32);
        try {
        	setup.trackAdds();
        	setup.add(site);
	        BibReviewVO brv = BibReviewVO.getInstance(site.getSiteID(), null, null, null,
	        		null, 3, "These are comments", null, null, null, false, GUID);
	        BibReview review = BibReview.create(brv);
	        review.setComments("another comment");
	        review.setRating(5);
	        review.setApproved(true);
            review.setDcpiRecordGUID(GUID2);
	        review = EJBHelper.update(review);
	        review = BibReview.findByPrimaryKey(review.getReviewID());
	        assertEquals("Comments", "another comment", review.getComments());
	        assertEquals("Rating", 5, review.getRating());
	        assertTrue("Approved", review.isApproved());
	        assertEquals(GUID2, review.getDcpiRecordGUID());
        } finally {
        	setup.removeAdds();
        }
    }


    /**
     * Creates a review with a GUID and the name "Fred" in the ninth argument, then checks that
     * both read back through the primary-key finder as the file display name and record GUID.
     */
    public void testFinderWithDcpi() throws Exception {
    	TestSite site = new TestSite();
        String GUID = RandomHelper.getASCII7String(32);
        try {
        	setup.trackAdds();
        	setup.add(site);
	        BibReviewVO brv = BibReviewVO.getInstance(site.getSiteID(), null, null, null,
	        		null, 3, "These are comments", null, "Fred", null, false, GUID);
	        BibReview review = BibReview.create(brv);
	        review = BibReview.findByPrimaryKey(review.getReviewID());
	        assertEquals("Fred", review.getFileDisplayName());
	        assertEquals(GUID, review.getDcpiRecordGUID());
        } finally {
        	setup.removeAdds();
        }
    }

    /**
     * Expects the PatronArchive row count for the patron to go from 0 to 1 purely as a side effect
     * of adding a review written by that patron.
     */
    public void testInsertingReviewCreatesPatronArchive() throws Exception {
    	try {
    		setup.trackAdds();
        	TestBib bib = new TestBib();
    		setup.add(bib);
    		TestPatron patron = TestPatron.getInstance();
    		setup.add(patron);

    		// The numeric patron ID is concatenated into the query, and the same string is reused
    		// for the before and after counts so both measure exactly the same rows.
    		String sql = "SELECT count(*) FROM PatronArchive WHERE patronID = " + patron.getPatronID();
    		long count = DbUtil.getQueryCount(conn, sql);
    		assertEquals("Should have no patron archive... yet", 0, count);

    		TestBibReview review = TestBibReview.getInstance(bib.getBibID(), patron.getPatronID());
    		// This will add the patron archive
    		setup.add(review);
    		count = DbUtil.getQueryCount(conn, sql);
    		assertEquals("Should have one patron archive now", 1, count);
    	} finally {
    		setup.removeAdds();
    	}
    }

    /**
     * Adding a review must also leave a SitePatronArchive row keyed by the setup site and the
     * patron, and that row must be flagged as the preferred site.
     */
    public void testInsertingReviewCreatesSitePatronArchive() throws Exception {
    	try {
    		setup.trackAdds();

        	TestBib bib = new TestBib();
    		setup.add(bib);
    		TestPatron patron = TestPatron.getInstance();
    		setup.add(patron);

    		TestBibReview review = TestBibReview.getInstance(bib.getBibID(), patron.getPatronID());
    		setup.add(review);

    		// After adding the review, the site patron archive should be present
    		SitePatronArchive spa = SitePatronArchive.findByPK(new SitePatronArchivePK(setup.getSiteID(), patron.getPatronID()));
    		assertTrue("Site Patron Archive should be preferred",spa.isPreferredSite());
    	} finally {
    		setup.removeAdds();
    	}
    }

    /**
     * Puts a bib and review on a second site, confirms the review exists, removes the whole site
     * and then expects the review's primary-key lookup to fail.
     */
    public void testReviewsDeletedWhenSiteRemoved() throws Exception {
    	try {
      		setup.trackAdds();

     		TestSite site2 = new TestSite();
      		setup.add(site2);

      		TestBib bib = new TestBib();
    		setup.add(bib,site2);

    		TestBibReview review = TestBibReview.getInstance(bib.getBibID());
    		setup.add(review,site2);
    		BibReview br = BibReview.findByPrimaryKey(review.getReviewID());
    		assertEquals("Could not find bib review",review.getBibID(),br.getBibID());

    		EntityTestSetup.remove(site2);
    		// Cached BibReview entities are cleared before the lookup, so the finder result
    		// reflects the site removal rather than the bean loaded a few lines earlier.
    		EJBHelper.invalidateEntityCache(BibReview.class);
    		try {
    			br = BibReview.findByPrimaryKey(review.getReviewID());
    			// Reached only if the finder returned; the assertion error fail throws is not a
    			// FinderException, so it escapes the catch below and fails the test.
    			fail("Bib Review should have been removed when site was removed");
    		} catch (FinderException fe) {
    			// good
    		}
    	} finally {
    		setup.removeAdds();
    	}
    }

    /**
     * Removing the BibMaster itself must take its reviews with it, which the failing primary-key
     * lookup below confirms.
     */
    public void testReviewsDeletedWhenBibRemoved() throws Exception {
    	try {
      		setup.trackAdds();

     		TestBib bib = new TestBib();
    		setup.add(bib);

    		TestBibReview review = TestBibReview.getInstance(bib.getBibID());
    		setup.add(review);
    		BibReview br = BibReview.findByPrimaryKey(review.getReviewID());
    		assertEquals("Could not find bib review",review.getBibID(),br.getBibID());

    		BibMaster bm  = BibMaster.findByPrimaryKey(bib.getBibID());
    		bm.remove(); // should get rid of everything
    		try {
    			br = BibReview.findByPrimaryKey(review.getReviewID());
    			fail("Bib Review should have been removed when bib was removed");
    		} catch (FinderException fe) {
    			// good
    		}
    	} finally {
    		setup.removeAdds();
    	}
    }

    /**
     * Detaching the bib from the setup site through the session bean must delete the review while
     * leaving both the bib and the site in place.
     */
    public void testReviewsDeletedWhenSiteBibRemoved() throws Exception {
    	try {
      		setup.trackAdds();

     		TestBib bib = new TestBib();
    		setup.add(bib);

    		TestBibReview review = TestBibReview.getInstance(bib.getBibID());
    		setup.add(review);
    		BibReview br = BibReview.findByPrimaryKey(review.getReviewID());
    		assertEquals("Could not find bib review",review.getBibID(),br.getBibID());

    		BibMaster bm  = BibMaster.findByPrimaryKey(bib.getBibID());
        	BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
        	bms.detachSite(bm, setup.getSiteID());
    		// These lookups are the assertions for survival: each finder throws if its row is
    		// gone, which would fail the test before the review check.
    		bm  = BibMaster.findByPrimaryKey(bib.getBibID()); // bibMaster should still exist
    		ConfigSite.findByPrimaryKey(setup.getSiteID()); // site should still be present
    		try {				
    			br = BibReview.findByPrimaryKey(review.getReviewID());
    			fail("Bib Review should have been removed when bib was removed");
    		} catch (FinderException fe) {
    			// good
    		}
    	} finally {
    		setup.removeAdds();
    	}
    }

    /**
     * The bib belongs only to site[0], so a review at site[1] must be rejected; the same value
     * object is then retried with site[0] and must succeed.
     */
    public void testReviewsMustBeAssociatedWithASiteBib() throws Exception {
    	try {
      		setup.trackAdds();

      		TestSite[] site = TestSite.createArray(2);
      		setup.add(site);
    		TestBib bib = new TestBib();
    		setup.add(bib,site[0]);

    		BibReviewVO review = BibReviewVO.getInstance();

    		review.setBibID(bib.getBibID());
    		review.setSiteID(site[1].getSiteID());
    		review.setApproved(true);
    		review.setRating(1);
    		try {
    			BibReview.create(review);
    			fail("We should not have been allowed to create a review at a site which doesn't have the bib association");
    		} catch (CreateException ex) {
    			// The failure is identified by the constraint name appearing in the exception
    			// message, not by the exception type alone.
    			assertTrue("Create exception should have contained an error about bibreview_sitebibid_fk",
    					StringHelper.contains(ex.getMessage(), "bibreview_sitebibid_fk"));
    		}
    		// Only the site ID changes between the two create calls, so the second success shows
    		// that the site-bib link was the sole reason for the first rejection.
    		review.setSiteID(site[0].getSiteID());
    		BibReview br = BibReview.create(review);
    		assertNotNull(br.getReviewID());

    	} finally {
    		setup.removeAdds();
    	}
    }


    /**
     * The archive being counted belongs to patronEdit, not to the review's author: adding the
     * review must leave it at 0, and only setting patronEdit as the editor and updating raises it
     * to 1.
     */
    public void testEditingReviewCreatesPatronArchive() throws Exception {
    	try {
    		setup.trackAdds();
       		TestBib bib = new TestBib();
    		setup.add(bib);
       		TestPatron patronCreate = TestPatron.getInstance();
    		setup.add(patronCreate);
       		TestPatron patronEdit = TestPatron.getInstance();
    		setup.add(patronEdit);

    		String sql = "SELECT count(*) FROM PatronArchive WHERE patronID = " + patronEdit.getPatronID();
    		long count = DbUtil.getQueryCount(conn, sql);
    		assertEquals("Should have no patron archive... yet", 0, count);

    		TestBibReview review = TestBibReview.getInstance(bib.getBibID(), patronCreate.getPatronID());
    		setup.add(review);
    		count = DbUtil.getQueryCount(conn, sql);
    		// Proves that creating a review archives only its author; patronEdit has no link to
    		// the review yet.
    		assertEquals("Should still have no patron archive", 0, count);

    		BibReview br = BibReview.findByPrimaryKey(review.getReviewID());
    		br.setEditedByPatronID(patronEdit.getPatronID());
    		br = EJBHelper.update(br);
    		count = DbUtil.getQueryCount(conn, sql);
    		assertEquals("Should now have the patron archive", 1, count);
    	} finally {
    		setup.removeAdds();
    	}
    }

    /**
     * Stores a display name and a file name on the review and expects both back unchanged from the
     * bib-and-patron finder.
     */
    public void testReviewWithDigitalResourceDataRetrieval() throws Exception {
    	final String FILE_NAME = "My Little File";
    	final String FILE_DATA = "01234678904475051file.txt";
    	TestBibReview review = null;

    	try {
    		setup.trackAdds();

    		TestBib bib = new TestBib();
    		setup.add(bib);
    		TestPatron patron = TestPatron.getInstance();
    		setup.add(patron);

    		review = TestBibReview.getInstance(bib.getBibID(), patron.getPatronID());
            review.setFileDisplayName(FILE_NAME);
            review.setFileName(FILE_DATA);
    		setup.add(review);

    		BibReview br = BibReview.findByBibIDAndPatronID(bib.getBibID(), patron.getPatronID());
            assertEquals("Wrong file display name", FILE_NAME, br.getFileDisplayName());
            assertEquals("Wrong file name", FILE_DATA, br.getFileName());

    	} finally {
    		setup.removeAdds();
    	}
    }

    /**
     * Creates the digital-resources directory and an empty test.txt, makes a review that names
     * that file, checks the stored file exists, removes the bib and expects the file to be gone.
     */
    public void testReviewWithDigitalResourceDeletesFileWhenBibRemoved() throws Exception {
    	// Create the digital resources directory, if necessary
    	File directories = new File(URLHelper.getAbsoluteDigitalResourcesPath());
    	// mkdirs returns false when the directory already exists, so an existing directory is not
    	// an error here.
    	directories.mkdirs();

    	// Create the test file
    	File sourceFile = new File(URLHelper.getAbsoluteDigitalResourcesPath() + "/test.txt");
    	// createNewFile leaves an existing file in place, so a leftover test.txt from an earlier
    	// run is reused.
    	sourceFile.createNewFile();

    	final String FILE_NAME = "My Little File";
    	try {
    		setup.trackAdds();

    		TestBib bib = new TestBib();
    		setup.add(bib);
    		TestPatron patron = TestPatron.getInstance();
    		setup.add(patron);

    		BibReviewVO brv = BibReviewVO.getInstance();
    		brv.setSiteID(setup.getSiteID());
    		brv.setBibID(bib.getBibID());
    		brv.setPatronID(patron.getPatronID());
    		brv.setFileDisplayName(FILE_NAME);
    		brv.setFileName(sourceFile.getName());

    		BibReview.create(brv);

    		BibReview br = BibReview.findByBibIDAndPatronID(bib.getBibID(), patron.getPatronID());
            assertEquals("Wrong file name", FILE_NAME, br.getFileDisplayName());

            // The path comes from the name the entity stored, not from test.txt, so the check
            // covers whatever file name create recorded.
            File createdFile = new File(URLHelper.getAbsoluteDigitalResourcesPath() + "/" + br.getFileName());
            assertTrue("Missing digital resource file", createdFile.exists());

    		BibMaster bm  = BibMaster.findByPrimaryKey(bib.getBibID());
    		// The stored name is read before the bib is removed, because the review entity is
    		// deleted along with the bib and the name is still needed for the check.
    		String fileName = br.getFileName();
    		bm.remove(); // should get rid of everything

            createdFile = new File(URLHelper.getAbsoluteDigitalResourcesPath() + "/" + fileName);
            assertFalse("Digital resource file should be deleted", createdFile.exists());

    	} finally {
    		// File.delete on a directory succeeds only when it is empty, so the directory is
    		// removed only if nothing else was left in it.
    		sourceFile.delete();
    		directories.delete();
    		setup.removeAdds();
    	}
    }

    /**
     * Same file setup as the bib-removal test, but removes the review entity directly and expects
     * its stored file to be deleted.
     */
    public void testReviewWithDigitalResourceDeletesFileWhenReviewRemoved() throws Exception {
    	// Create the digital resources directory, if necessary
    	File directories = new File(URLHelper.getAbsoluteDigitalResourcesPath());
    	directories.mkdirs();

    	// Create the test file
    	File sourceFile = new File(URLHelper.getAbsoluteDigitalResourcesPath() + "/test.txt");
    	sourceFile.createNewFile();

    	File createdFile = null;
    	final String FILE_NAME = "My Little File";
    	String fileName = null;
    	try {
    		setup.trackAdds();
    		TestBib bib = new TestBib();
    		setup.add(bib);
    		TestPatron patron = TestPatron.getInstance();
    		setup.add(patron);

    		BibReviewVO brv = BibReviewVO.getInstance();
    		brv.setSiteID(setup.getSiteID());
    		brv.setBibID(bib.getBibID());
    		brv.setPatronID(patron.getPatronID());
    		brv.setFileDisplayName(FILE_NAME);
    		brv.setFileName(sourceFile.getName());

    		BibReview.create(brv);

    		BibReview br = BibReview.findByBibIDAndPatronID(bib.getBibID(), patron.getPatronID());
            assertEquals("Wrong file name", FILE_NAME, br.getFileDisplayName());
            createdFile = new File(URLHelper.getAbsoluteDigitalResourcesPath() + "/" + br.getFileName());
            assertTrue("Missing digital resource file", createdFile.exists());

            // The name is captured before remove, so the path check afterwards does not depend on
            // the removed entity.
            fileName = br.getFileName();
            br.remove();

            createdFile = new File(URLHelper.getAbsoluteDigitalResourcesPath() + "/" + fileName);
            assertFalse("Digital resource file should be deleted", createdFile.exists());

    	} finally {
    		sourceFile.delete();
    		directories.delete();
    		setup.removeAdds();
    	}
    }

    /**
     * Detaching the bib from the setup site must delete the review's stored file, just as it
     * deletes the review row in testReviewsDeletedWhenSiteBibRemoved.
     */
    public void testReviewsDigitalResourceDeletedWhenSiteBibRemoved() throws Exception {
    	// Create the digital resources directory, if necessary
    	File directories = new File(URLHelper.getAbsoluteDigitalResourcesPath());
    	directories.mkdirs();

    	// Create the test file
    	File sourceFile = new File(URLHelper.getAbsoluteDigitalResourcesPath() + "/test.txt");
    	sourceFile.createNewFile();

    	File createdFile = null;
    	final String FILE_NAME = "My Little File";
    	String fileName = null;
    	try {
      		setup.trackAdds();
      		TestBib bib = new TestBib();
    		setup.add(bib);
    		TestPatron patron = TestPatron.getInstance();
    		setup.add(patron);

    		BibReviewVO brv = BibReviewVO.getInstance();
    		brv.setSiteID(setup.getSiteID());
    		brv.setBibID(bib.getBibID());
    		brv.setPatronID(patron.getPatronID());
    		brv.setFileDisplayName(FILE_NAME);
    		brv.setFileName(sourceFile.getName());

    		BibReview newBr = BibReview.create(brv);
    		BibReview br = BibReview.findByPrimaryKey(newBr.getReviewID());
    		assertEquals("Could not find bib review",bib.getBibID(),br.getBibID());

            // The file name is taken from the review reloaded by primary key, before the detach
            // removes that review.
            fileName = br.getFileName();
    		BibMaster bm  = BibMaster.findByPrimaryKey(bib.getBibID());
        	BibMasterSession bms = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
        	bms.detachSite(bm, setup.getSiteID());

            createdFile = new File(URLHelper.getAbsoluteDigitalResourcesPath() + "/" + fileName);
            assertFalse("Digital resource file should be deleted", createdFile.exists());
    	} finally {
    		sourceFile.delete();
    		directories.delete();
    		setup.removeAdds();
    	}
    }
    
	/**
	 * One unapproved review for bib at the setup site; bib2 lives only on site2. Each query
	 * changes one argument: the exact match returns 1, and approved TRUE, site2 or bib2 each
	 * return 0.
	 */
	public void testFindByBibIDSiteIDAndApproved() throws Exception {
		try {
			setup.trackAdds();

			TestSite site2 = new TestSite();
			setup.add(site2);
			
			TestBib bib = new TestBib();
			setup.add(bib);
			
			TestBib bib2 = new TestBib();
			setup.add(bib2,site2);

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);		
	
			TestBibReview tbr = TestBibReview.getInstance(bib.getBibID(), patron.getPatronID());
			tbr.setApproved(false);
			// Approval is set to false before the add, so the FALSE query is the one expected to
			// match.
			setup.add(tbr, setup.getSite());

			Collection<BibReview> brs = BibReview.findByBibIDSiteIDAndApproved(bib.getBibID(),setup.getSiteID(),Boolean.FALSE);
			assertEquals("Should have 1",1,brs.size());

			brs = BibReview.findByBibIDSiteIDAndApproved(bib.getBibID(),setup.getSiteID(),Boolean.TRUE);
			assertEquals("not approved",0,brs.size());
			
			brs = BibReview.findByBibIDSiteIDAndApproved(bib.getBibID(),site2.getSiteID(),Boolean.FALSE);
			assertEquals("wrong bib",0,brs.size());		
			
			brs = BibReview.findByBibIDSiteIDAndApproved(bib2.getBibID(),setup.getSiteID(),Boolean.FALSE);
			assertEquals("wrong site",0,brs.size());					
		}
		finally {
			setup.removeAdds();
		}		
	}

	/**
	 * With one unapproved review at the setup site, querying FALSE there returns 1, while TRUE
	 * there or FALSE at the fresh site2 returns 0; the count of 1 assumes the setup site holds no
	 * other unapproved reviews.
	 */
	public void testFindBySiteIDAndApproved() throws Exception {
		try {
			setup.trackAdds();

			TestSite site2 = new TestSite();
			setup.add(site2);

			TestBib bib = new TestBib();
			setup.add(bib);

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);		
	
			TestBibReview tbr = TestBibReview.getInstance(bib.getBibID(), patron.getPatronID());
			tbr.setApproved(false);
			setup.add(tbr, setup.getSite());

			Collection<BibReview> brs = BibReview.findBySiteIDAndApproved(setup.getSiteID(),Boolean.FALSE);
			assertEquals("Should have 1",1,brs.size());

			brs = BibReview.findBySiteIDAndApproved(setup.getSiteID(),Boolean.TRUE);
			assertEquals("not approved",0,brs.size());
			
			brs = BibReview.findBySiteIDAndApproved(site2.getSiteID(),Boolean.FALSE);
			assertEquals("wrong site",0,brs.size());					
		}
		finally {
			setup.removeAdds();
		}		
	}
	
	/**
	 * This finder returns a single review and throws FinderException when nothing matches, so
	 * swapping in either bib2 or patron2 must fail the lookup.
	 */
	public void testFindByBibIDAndPatronID() throws Exception {
		try {
			setup.trackAdds();
			
			TestSite site2 = new TestSite();
			setup.add(site2);
			
			TestBib bib = new TestBib();
			setup.add(bib);

			TestBib bib2 = new TestBib();
			setup.add(bib2);
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);		
	
			TestPatron patron2 = TestPatron.getInstance();
			setup.add(patron2);		
			
			TestBibReview tbr = TestBibReview.getInstance(bib.getBibID(), patron.getPatronID());
			tbr.setApproved(false);
			setup.add(tbr, setup.getSite());

			// The result is not inspected; the call passes simply by not throwing for the pair
			// that has a review.
			BibReview.findByBibIDAndPatronID(bib.getBibID(), patron.getPatronID());
	
			try {
				BibReview.findByBibIDAndPatronID(bib2.getBibID(), patron.getPatronID());
				fail("Should not have found.");
			}
			catch (FinderException ex) {
				// correct
			}
			
			try {
				BibReview.findByBibIDAndPatronID(bib.getBibID(), patron2.getPatronID());
				fail("Should not have found.");
			}
			catch (FinderException ex) {
				// correct
			}			
		}
		finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * The one-argument finder applies no approval filter, so the unapproved review still counts: 1
	 * for bib, and 0 for bib2, which has no review.
	 */
	public void testFindByBibID() throws Exception {
		try {
			setup.trackAdds();

			TestSite site2 = new TestSite();
			setup.add(site2);
	
			TestBib bib = new TestBib();
			setup.add(bib);
			
			TestBib bib2 = new TestBib();
			setup.add(bib2);
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);		
	
			TestBibReview tbr = TestBibReview.getInstance(bib.getBibID(), patron.getPatronID());
			tbr.setApproved(false);
			setup.add(tbr, setup.getSite());

			Collection<BibReview> brs = BibReview.findByBibID(bib.getBibID());
			assertEquals("Should have 1",1,brs.size());

			brs = BibReview.findByBibID(bib2.getBibID());
			assertEquals("not approved",0,brs.size());
			
		}
		finally {
			setup.removeAdds();
		}		
	}
	
	/**
	 * The two-argument finder adds an approval filter: 1 for bib with FALSE, 0 for bib2 with
	 * FALSE, and 0 for bib with TRUE because the review is unapproved.
	 */
	public void testFindByBibIDAndApproved() throws Exception {
		try {
			setup.trackAdds();

			TestSite site2 = new TestSite();
			setup.add(site2);
	
			TestBib bib = new TestBib();
			setup.add(bib);
			
			TestBib bib2 = new TestBib();
			setup.add(bib2);
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);		
	
			TestBibReview tbr = TestBibReview.getInstance(bib.getBibID(), patron.getPatronID());
			tbr.setApproved(false);
			setup.add(tbr, setup.getSite());

			Collection<BibReview> brs = BibReview.findByBibID(bib.getBibID(),Boolean.FALSE);
			assertEquals("Should have 1",1,brs.size());

			brs = BibReview.findByBibID(bib2.getBibID(),Boolean.FALSE);
			assertEquals("wrong bibid",0,brs.size());			
			
			brs = BibReview.findByBibID(bib.getBibID(),Boolean.TRUE);
			assertEquals("not approved",0,brs.size());
			
		}
		finally {
			setup.removeAdds();
		}		
	}
    /**
     * Passes this class name to DestinyTestRunner so the tests can be started from the command
     * line.
     */
    public static void main(String[] args) throws Exception {
        String[] testCaseName = {BibReviewTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }


    /**
     * Builds a suite of the two GUID tests, swaps in getSpecificTestMethods when a test_type
     * system property is set, then wraps the suite in the EntityTestSetup that every test shares.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        newSuite.addTest(new BibReviewTest("testUpdateWithDcpi"));
        newSuite.addTest(new BibReviewTest("testFinderWithDcpi"));
		
        // Two tests were just added, so the count check never triggers here and only a non-null
        // test_type property causes the replacement.
        if (testType != null 
        		|| newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(BibReviewTest.class);
        }
        
        // Assigning the static field here is what gives setUp and every test a non-null setup; the
        // wrapper, not the bare suite, is returned.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }



}
