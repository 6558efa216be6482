/*
 * Exercises the Category entity bean against a live database: creating categories, rejecting
 * duplicate descriptions, the finders by description, site, collection type and primary key,
 * attaching copies, and building a truncated sort key. suite() wraps the selected test methods in
 * an EntityTestSetup and stores it in the static setup field. Every test then uses that field for
 * the base site ID, the JDBC connection and tracked test data. Tests that build sites and
 * categories through setup.add call trackAdds first and removeAdds in a finally block, so the data
 * is deleted even when an assertion fails. The other tests remove the beans they create themselves
 * through EJBHelper.removeNoThrow.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestCategory;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the behavior of a Category EJB
 */
public final class CategoryTest extends DestinyTestCase {

    /**
     *  Test type to be run against all test methods
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared fixture that suite() builds and every test reads; if the tests run without going
     * through suite(), it stays null and the first setup call throws a NullPointerException.
     */
    private static EntityTestSetup setup = null; 
  
    /**
     * Construct the test case
     * @param name String test case name
     */
    public CategoryTest(String name) {
        super(name);
    }
  
    /**
     * Setup before each test
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Tear down after each test
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }


    /**
     * Test to check that we get a duplicate description exception when it is
     * thrown. We need to make sure that the entity deadlock exception throw by Oracle
     * will only be thrown when there really is a deadlock exception
     */
    public void testDupKeys () throws Exception {
        // Declared outside the try so the finally block can remove whichever beans were actually
        // created.
        Category bean1 = null, bean2 = null;
        
        // Random ten-character descriptions give the two beans different descriptions at first and
        // keep them from clashing with rows already in the table.
        String description1 = RandomHelper.getChars(10);
        String description2 = RandomHelper.getChars(10);
        
        try {
            bean1 = Category.create(setup.getSiteID(), description1, 0, false);
            bean2 = Category.create(setup.getSiteID(), description2, 0, false);
    
            // The rename makes bean2 collide with bean1. The test expects the error, raised at the
            // latest when EJBHelper.update writes the change, to be recognised by
            // DbUtil.isDuplicateException and not reported as some other database failure.
            bean2.setDescription(description1);
            bean2 = EJBHelper.update(bean2);
            fail("Should have gotten an dup exception");
        } catch ( Throwable ex) {
            if ( !DbUtil.isDuplicateException(ex)) fail ("Should have gotten a dup key ex");
        } finally {
            EJBHelper.removeNoThrow(bean1);
            EJBHelper.removeNoThrow(bean2);
        }
        
        // Starts true so cleanup removes bean2 if the second create wrongly succeeds. The catch
        // clears it, because a failed create leaves bean2 pointing at the bean the first block
        // already removed.
        boolean bean2Added = true;
        try {
            bean1 = Category.create(setup.getSiteID(), description1, 0, false);
            // Creating a second category with the same site, description and type must itself be
            // rejected as a duplicate.
            bean2 = Category.create(setup.getSiteID(), description1, 0, false);
            fail("Should have gotten an dup exception");
        } catch ( Throwable ex) {
            bean2Added = false;
            if ( !DbUtil.isDuplicateException(ex)) fail ("Should have gotten a dup key ex");
        } finally {
            EJBHelper.removeNoThrow(bean1);
            if ( bean2Added ) EJBHelper.removeNoThrow(bean2);
        }
    }
    /**
     * test the findByDescription method
     */
    public void testFindByDescription() throws Exception {
  
        // Two fresh sites each get a Test category of type 0 and of type 1. The same description
        // therefore exists four times, and only the site ID and the type tell the rows apart.
        TestSite combo1 = TestSite.createCombo_ALL();
        TestSite combo2 = TestSite.createCombo_ALL();
        TestCategory combo1Lib = TestCategory.getInstance("Test", 0);
        TestCategory combo1Text = TestCategory.getInstance("Test", 1);
        TestCategory combo2Lib = TestCategory.getInstance("Test", 0);
        TestCategory combo2Text = TestCategory.getInstance("Test", 1);
  
        try {
            // now add the test items
            setup.trackAdds();
            // Each category is added together with its owning site, so the sites are added first.
            setup.add(combo1);
            setup.add(combo2);
            setup.add(combo1Lib, combo1);
            setup.add(combo1Text, combo1);
            setup.add(combo2Lib, combo2);
            setup.add(combo2Text, combo2);
            // Each lookup must return the category for the matching site and type, which is
            // checked by comparing category IDs.
            Category c = Category.findByDescription(combo1.getSiteID(), "Test", 
                    0);
            this.assertEquals("wrong category", combo1Lib.getCategoryID(), c.getCategoryID());
            c = Category.findByDescription(combo1.getSiteID(), "Test", 
                    1);
            this.assertEquals("wrong category", combo1Text.getCategoryID(), c.getCategoryID());
            c = Category.findByDescription(combo2.getSiteID(), "Test", 
                    0);
            this.assertEquals("wrong category", combo2Lib.getCategoryID(), c.getCategoryID());
            c = Category.findByDescription(combo2.getSiteID(), "Test", 
                    1);
            this.assertEquals("wrong category", combo2Text.getCategoryID(), c.getCategoryID());
            
            try {
                // fail() throws an AssertionFailedError, which the FinderException catch does not
                // swallow, so a category wrongly found on the base site fails the test.
                c = Category.findByDescription(setup.getSiteID(), "Test", 
                        0);
                fail("should not find category");
            } catch (FinderException ex) {
                // should get an exception because the setup site should not 
                // have a Test category
            }
            
            try {
                c = Category.findByDescription(combo1.getSiteID(), "Test", 
                        4);
                fail("should not find category");
            } catch (FinderException ex) {
                // should get an exception because Test was only added to combo1
                // as a type 0 or type 1 category
            }
        } finally {
            // Deletes everything added since trackAdds, whether or not an assertion failed.
            setup.removeAdds();
        }
    }

    /**
     * test the findBySite method
     */
    public void testFindBySite() throws Exception {
  
        // Both combo sites get one Test category for each of the types 0, 1 and 4, and the media
        // site gets a single type 2 category.
        TestSite combo1 = TestSite.createCombo_ALL();
        TestSite combo2 = TestSite.createCombo_ALL();
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestCategory combo1Lib = TestCategory.getInstance("Test", 0);
        TestCategory combo1Text = TestCategory.getInstance("Test", 1);
        TestCategory combo1Asset = TestCategory.getInstance("Test", 
                4);
        TestCategory combo2Lib = TestCategory.getInstance("Test", 0);
        TestCategory combo2Text = TestCategory.getInstance("Test", 1);
        TestCategory combo2Asset = TestCategory.getInstance("Test", 
                4);
        TestCategory mediaMedia = TestCategory.getInstance("Test", 
                2);
  
        try {
            // now add the test items
            setup.trackAdds();
            setup.add(combo1);
            setup.add(combo2);
            setup.add(mediaSite);
            setup.add(combo1Lib, combo1);
            setup.add(combo1Text, combo1);
            setup.add(combo1Asset, combo1);
            setup.add(combo2Lib, combo2);
            setup.add(combo2Text, combo2);
            setup.add(combo2Asset, combo2);
            setup.add(mediaMedia, mediaSite);
            // Each site and type pair must yield exactly one category, and its description is
            // compared with the one expected.
            Collection<Category> c = Category.findBySite(combo1.getSiteID(), 
                    0);
            this.assertEquals("should only have one library category", 1, c.size());
            Iterator<Category> iter = c.iterator();
            this.assertEquals("should be the combo1 library category", 
                    combo1Lib.getDescription(), iter.next().getDescription());
            c = Category.findBySite(combo1.getSiteID(), 
                    1);
            this.assertEquals("should only have one textbook category", 1, c.size());
            iter = c.iterator();
            this.assertEquals("should be the combo1 library category", 
                    combo1Text.getDescription(), iter.next().getDescription());
            c = Category.findBySite(combo1.getSiteID(), 
                    4);
            this.assertEquals("should only have one asset category", 1, c.size());
            iter = c.iterator();
            this.assertEquals("should be the combo1 library category", 
                    combo1Asset.getDescription(), iter.next().getDescription());
            c = Category.findBySite(combo2.getSiteID(), 
                    0);
            this.assertEquals("should only have one library category", 1, c.size());
            iter = c.iterator();
            this.assertEquals("should be the combo1 library category", 
                    combo2Lib.getDescription(), iter.next().getDescription());
            c = Category.findBySite(combo2.getSiteID(), 
                    1);
            this.assertEquals("should only have one textbook category", 1, c.size());
            iter = c.iterator();
            this.assertEquals("should be the combo1 library category", 
                    combo2Text.getDescription(), iter.next().getDescription());
            c = Category.findBySite(combo2.getSiteID(), 
                    4);
            this.assertEquals("should only have one asset category", 1, c.size());
            iter = c.iterator();
            this.assertEquals("should be the combo1 library category", 
                    combo2Asset.getDescription(), iter.next().getDescription());
            c = Category.findBySite(mediaSite.getSiteID(), 
                    2);
            this.assertEquals("should only have one media category", 1, c.size());
            iter = c.iterator();
            this.assertEquals("should be the combo1 library category", 
                    mediaMedia.getDescription(), iter.next().getDescription());
            
            // now look for a category on a site that doesn't have one.
            try {
                // combo1 has no type 2 category, so the test expects the finder to report the
                // empty result as a FinderException rather than return an empty collection.
                c = Category.findBySite(combo1.getSiteID(), 2);
                fail("oopsie, there's a problem. Should not have found the media category"
                        + " on the combo1 library site");
            } catch (FinderException ex) {
                // expected
            }            
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * test the findByCollectionType method
     */
    public void testFindByCollectionType() throws Exception {
  
        TestSite combo1 = TestSite.createCombo_ALL();
        TestSite combo2 = TestSite.createCombo_ALL();
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestCategory combo1Lib = TestCategory.getInstance("Test", 0);
        TestCategory combo1Text = TestCategory.getInstance("Test", 1);
        TestCategory combo1Asset = TestCategory.getInstance("Test", 
                4);
        TestCategory combo2Lib = TestCategory.getInstance("Test", 0);
        TestCategory combo2Text = TestCategory.getInstance("Test", 1);
        TestCategory combo2Asset = TestCategory.getInstance("Test", 
                4);
        TestCategory mediaMedia = TestCategory.getInstance("Test", 
                2);
  
        try {
            // now add the test items
            setup.trackAdds();
            setup.add(combo1);
            setup.add(combo2);
            setup.add(mediaSite);
            setup.add(combo1Lib, combo1);
            setup.add(combo1Text, combo1);
            setup.add(combo1Asset, combo1);
            setup.add(combo2Lib, combo2);
            setup.add(combo2Text, combo2);
            setup.add(combo2Asset, combo2);
            setup.add(mediaMedia, mediaSite);
            // This finder searches across all sites, so the exact counts assume no other
            // categories of these types exist in the database. Type 0 should yield combo1Lib and
            // combo2Lib, giving 2.
            Collection<Category> c = Category.findByCollectionType( 
                    0);
            this.assertEquals("should only have two library categories", 2, c.size());
            Iterator<Category> iter = c.iterator();
            // The results are read in iteration order, expecting combo1's category before
            // combo2's. Every description here is Test, so the description checks pass in either
            // order.
            Category cat = iter.next();
            this.assertEquals("should be the combo1 library category", 
                    combo1Lib.getDescription(), cat.getDescription());
            cat = iter.next();
            this.assertEquals("should be the combo2 library category", 
                    combo2Lib.getDescription(), cat.getDescription());
            c = Category.findByCollectionType(1);
            this.assertEquals("should only have two textbook categories", 2, c.size());
            iter = c.iterator();
            cat = iter.next();
            this.assertEquals("should be the combo1 textbook category", 
                    combo1Text.getDescription(), cat.getDescription());
            cat = iter.next();
            this.assertEquals("should be the combo2 textbook category", 
                    combo2Text.getDescription(), cat.getDescription());
            c = Category.findByCollectionType(4);
            this.assertEquals("should only have two asset categories", 2, c.size());
            iter = c.iterator();
            cat = iter.next();
            this.assertEquals("should be the combo1 asset category", 
                    combo1Asset.getDescription(), cat.getDescription());
            cat = iter.next();
            this.assertEquals("should be the combo2 asset category", 
                    combo2Asset.getDescription(), cat.getDescription());
            // Only mediaSite received a type 2 category, so exactly one result is expected.
            c = Category.findByCollectionType(2);
            this.assertEquals("should only have one media category", 1, c.size());
            iter = c.iterator();
            this.assertEquals("should be the media category", 
                    mediaMedia.getDescription(), iter.next().getDescription());
        } finally {
            setup.removeAdds();
        }
    }


    /**
     * test the findByPrimaryKey method
     */
    public void testFindByPrimaryKey()  throws Exception {
        // Two categories share a site and type but differ in description. Each primary key must
        // return its own bean, compared with equals.
        final Long siteID= setup.getSiteID();
        final String DESC = "RJ";
        final String DESC2 = "EdS";
        Category cat = null, cat2 = null;
        
        try {
            cat = Category.create(siteID, DESC, 0, false);
            cat2 = Category.create(siteID, DESC2, 0, false);
            Category cat3 = Category.findByPrimaryKey(cat.getCategoryID());
            assertEquals("Wrong category returned", cat, cat3);
            cat3 = Category.findByPrimaryKey(cat2.getCategoryID());
            assertEquals("Wrong category returned", cat2, cat3);
        } finally {
            // Removal ignores failures and runs even if a create threw, so a null or half-made
            // pair is still cleaned up.
            EJBHelper.removeNoThrow(cat);
            EJBHelper.removeNoThrow(cat2);
        }
    }



    /**
     * Check that the category is created and its
     * fields are correct
     */
    public void testCategoryCreateAndFind() throws Exception {
        Category cat = null;
        Statement stmt =  null;
        ResultSet rs = null;
        
        try {
            // A create failure becomes a test failure here, so the later steps never run with cat
            // left null.
            cat = Category.create(
                setup.getSiteID(),
                "This is our house",
                0,
                false
            );
        } catch ( Exception e) {
            fail ( "failed to create category: " +e);        
        }
        // Held outside the try so the check after cleanup can look up the removed key.
        Long primaryKey = null;
        try {
            primaryKey = cat.getCategoryID();
            cat = Category.findByPrimaryKey(primaryKey);
            assertEquals("This is our house", cat.getDescription());
    
            // test that the value in the database is correct and 
            // not just the value in the EJB bean
            stmt = setup.getConnection().createStatement();
            // Reads the stored sort key straight from the table. For the description "This is our
            // house" the column must hold "THIS IS OUR HOUSE", which shows the value was persisted
            // and not just kept in the bean.
            rs = stmt.executeQuery(
                "SELECT CATEGORYSORTKEY FROM CATEGORY WHERE CATEGORYID=" +
                cat.getCategoryID() + " AND SITEID = " + setup.getSiteID());
            rs.next();
            assertEquals("THIS IS OUR HOUSE", rs.getString("categorysortkey"));
            
            // The test expects a lookup by the upper-cased text to find the mixed-case category,
            // so the description finder has to match it case-insensitively.
            Category found = Category.findByDescription(setup.getSiteID(), 
                    "THIS IS OUR HOUSE", 0);
            assertEquals(primaryKey, found.getCategoryID());
        } catch ( Exception e){
            fail ("failed to find category: " + e);
        } finally {
            // The bean is removed here so the block below can confirm its row is gone.
            EJBHelper.removeNoThrow(cat);
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }
    
        try {
            // After removal, the primary key lookup must throw FinderException; any other outcome
            // fails the test.
            Category.findByPrimaryKey(primaryKey);
            fail ( "Category we just removed is still there");
        } catch ( FinderException e) {
            //expected.
        }
    }

    /**
     * test attaching and detaching with a copy
     */
    public void testCategoryAttachDetach() throws Exception {
        Statement stmt = null;
        BibMaster bib = null;
        Copy copy = null;
        Long siteID = setup.getSiteID();
	
        try {
            // First create a copy
            bib = BibMaster.createBibMaster();
            copy = Copy.create(siteID, bib.getBibID(), "barcode", setup.getCircTypeRegular());
            Long copyID = copy.getCopyID();
            Category category = null;
            // The inner finally removes the category before the outer finally removes the copy and
            // bib, so cleanup runs in the reverse order of creation.
            try {
                category = Category.create(
                    siteID,
                    "Category", 
                    0, false
                );
                Long categoryID = category.getCategoryID();

                stmt = setup.getConnection().createStatement();
                // Counts join rows for this category only. The statement created above is just
                // closed in finally; the count itself runs through getQueryCount.
                String q = "SELECT COUNT(*) FROM CopyCategoryJoin WHERE CategoryID=" +
                    categoryID;
        
                category.attachCopy(copyID);
                assertEquals("Copy not attached to category", 
                    1L, DbUtilCommon.getQueryCount(setup.getConnection(), q));
    
                // Attaching the same copy a second time must leave the count at 1, so a repeated
                // attach must not add another join row.
                category.attachCopy(copyID);
                assertEquals("Copy not attached to category", 
                    1L, DbUtilCommon.getQueryCount(setup.getConnection(), q));
        
                // Detaching must bring the count for this category back to 0.
                category.detachCopy(copyID);
                assertEquals("Copy not detached from category", 
                    0L, DbUtilCommon.getQueryCount(setup.getConnection(), q));
            } finally {
                DbUtilCommon.closeNoThrow(stmt);
                EJBHelper.removeNoThrow(category);
            }
        } finally {
            EJBHelper.removeNoThrow(copy);
            EJBHelper.removeNoThrow(bib);
        }
    }

    /**
     * test that district catalogers can create district-wide categories
     * attached to site copies
     */
    public void testCreateCategoryDistrictCataloger () throws Exception {
        Category cat = null;
        try {
            setup.trackAdds();
            // A district cataloger user is added as tracked test data, and the category below is
            // created directly on the bean.
            TestDistrictUser du = TestDistrictUser.createCataloger();
            setup.add(du);
            TestBibAndCopy bib = new TestBibAndCopy();
            setup.add(bib, setup.getSiteID()); // district wide catalogers
                                               // still make site-based copies
            
            
            cat = Category.create(
                    0L,     // 0 site id for district wide
                    RandomHelper.getFunnyWord(),
                    0,
                    false
                );
            
            assertNotNull("Should have inserted the category ok", cat.getCategoryID());
            // The stored site ID must come back as exactly 0, not the base site ID.
            assertEquals("Should be assigned to siteID 0", Long.valueOf(0), cat.getSiteID());
                
            cat.attachCopy(bib.getCopyID());
            
            // Confirms that one join row links the site-owned copy to the district-wide category,
            // counting rows for exactly this copy and category pair.
            assertEquals("Should have a site copy attached to a district category",
                    1, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT count(*) FROM CopyCategoryJoin WHERE copyID = "
                            + bib.getCopyID()+ " AND categoryID = "
                            + cat.getCategoryID()));
            
        } finally {
            // Tracked data is removed first. The category was not added through setup.add, so it
            // is found again by key and removed explicitly.
            setup.removeAdds();
            if (cat != null) {
                Category.findByPrimaryKey(cat.getCategoryID()).remove();
            }
        }
    }
    /**
     * A sort key should be built to support the proper sort order. The sort key must
     * be truncated to the field length, both when built on create and on update
     * of the description.
     */
    public void testSortKeyOverflow() throws Exception {
    	Category cat = null;
    	try {
    		// Each number in the description is zero-padded to ten digits in the sort key, so 1
    		// becomes 0000000001. The full key would be longer, and the expected value stops after
    		// 90 characters: eight padded tokens of 11 characters with their separators make 88,
    		// then "00" from the ninth token.
    		cat = Category.create(setup.getSiteID(), "1 2 3 4 5 6 7 8 9 10", 0, false);
            assertEquals("on create, sort key should be truncated to field length", 
                    "0000000001 0000000002 0000000003 0000000004 0000000005 0000000006 0000000007 0000000008 00", cat.getCategorySortKey());
            
            // Changing the first number to 3 must rebuild the key on update, which changes only
            // the first token and keeps the same 90-character cut.
            cat.setDescription("3 2 3 4 5 6 7 8 9 10");
            // The bean returned by update is used from here on, so the assertion reads the rebuilt
            // key.
            cat = EJBHelper.update(cat);
            assertEquals("on update, sort key should be truncated to field length", 
                    "0000000003 0000000002 0000000003 0000000004 0000000005 0000000006 0000000007 0000000008 00", cat.getCategorySortKey());
    	} finally {
    	    EJBHelper.removeNoThrow(cat);
    	}
    }
    /**
     * Make it possible to run this test class as an application instead of a test
     * @param args
     */
    public static void main (String[] args) {
    	DestinyConfigurator.configure();  //sets up log4j
        // The runner receives this class's name as its only argument.
        String[] testCaseName = {CategoryTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
    /**
     * Build the suite of tests to execute
     */
    public static Test suite() {
        // Read from the system properties; it is null when test_type is not set.
        String testType = System.getProperty("test_type");  //grab the test type property
        
        TestSuite newSuite = new TestSuite();
        // A fresh TestSuite holds no tests, so countTestCases() returns 0 and the suite is always
        // replaced by getSpecificTestMethods, whatever test_type holds.
        if (testType != null
                || newSuite == null
                || newSuite.countTestCases() < 1) { //this is true while the suite is empty
    	  
        	//(all tests except those marked for suppression in the tests themselves, via comments)
        	newSuite = getSpecificTestMethods(CategoryTest.class);  
        }
    	// The selected tests are wrapped in EntityTestSetup, and the wrapper is kept in the static
    	// field so every test method reads the same fixture.
    	setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
