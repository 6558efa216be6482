/*
 * JUnit 3 tests for the TextbookInstructionalClassification entity. They check its finders, its
 * create, update and remove steps against the table through direct SQL counts, and the type rules
 * that let a classification become type 1 only while its linked copies allow it. They also check
 * the display name for each type and how TextbookInstructionalClassificationSpecs takes a suffix
 * off a name. suite() builds the test set and wraps it in an EntityTestSetup kept in a static
 * field, and setUp reads the site ID and connection from that field, so the tests work only when
 * run through suite(). Each test adds its fixtures through setup or the entity's create method and
 * removes them in a finally block, either one by one or through the trackAdds/removeAdds pair.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.database.DbInit;
import com.lanvalix.fsc.destiny.util.database.SQLErrors;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This tests the TextbookInstructionalClassification entity.
 */
public final class TextbookInstructionalClassificationTest extends
        DestinyTestCase {

    /**
     * Run these test as UNIT String
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared entity test setup for the suite.
     */
    private static EntityTestSetup setup = null;

    /**
     * Connection taken from the shared setup before each test, used for the COUNT(*) and UPDATE
     * statements that read or change table rows without going through the entity.
     */
    private Connection conn = null;

    /**
     * Site created by the shared setup; passed to the add overloads that take a site, while other
     * calls use the overloads without one.
     */
    private Long siteID = null;

    /**
     * Creates a new TextbookInstructionalClassificationTest object.
     * 
     * @param s
     *            the test name
     */
    public TextbookInstructionalClassificationTest(String s) {
        // The name is handed to the JUnit base class, which uses it to pick the test method to
        // run.
        super(s);
    }

    /**
     * Gets the site and the connection from the setup.
     */
    public void setUp() throws Exception {
        // super.setUp runs first; the static setup read next is assigned only in suite(), so
        // suite() must have run before any test starts.
        super.setUp();
        siteID = setup.getSiteID();
        this.conn = setup.getConnection();
    }

    /**
     * Only delegates to the base class; each test removes the fixtures it added in its own finally
     * block.
     */
    public void tearDown() throws Exception {
        super.tearDown();
    }

 
    /**
     * Adds two classifications at the test site, finds each by its ID and compares names, then
     * removes both and checks the table for the first ID.
     */
    public void testFindByPrimaryKeyAndRemove() throws Exception {
        TestTextbookInstructionalClassification textbookInstructionalClassification = TestTextbookInstructionalClassification
                .getInstance();
        TestTextbookInstructionalClassification textbookInstructionalClassification2 = TestTextbookInstructionalClassification
                .getInstance();

        try {
            // Both are added before any lookup, so each findByPrimaryKey below has a second row at
            // the same site that it must not return.
            setup.add(textbookInstructionalClassification, siteID);
            setup.add(textbookInstructionalClassification2, siteID);

            // findByPrimaryKey
            {
                TextbookInstructionalClassification testInstructionalClassification = TextbookInstructionalClassification
                        .findByPrimaryKey(textbookInstructionalClassification
                                .getTextbookInstructionalClassificationID());
                // Names are compared because the test object and the found entity are different
                // objects; equal names show the finder returned the row for that ID.
                assertEquals("shoud have found textbook instructionClassification",
                        textbookInstructionalClassification.getName(), (testInstructionalClassification.getName()));
            }
            {
                TextbookInstructionalClassification testInstructionalClassification2 = TextbookInstructionalClassification
                        .findByPrimaryKey(textbookInstructionalClassification2
                                .getTextbookInstructionalClassificationID());

                assertEquals("shoud have found textbook instructionClassification",
                        textbookInstructionalClassification2.getName(), (testInstructionalClassification2.getName()));
            }
            // remove textbookInstructionalClassification
            {
                // remove is called on the test data objects, not on the entities found above; the
                // count query then reads the table through conn to confirm the row is gone.
                textbookInstructionalClassification.remove();

                textbookInstructionalClassification2.remove();

                assertEquals("textbook instructionClassification should be removed",
                        0,
                        DbUtilCommon
                                .getQueryCount(
                                        conn,
                                        "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                                                + textbookInstructionalClassification.getTextbookInstructionalClassificationID()));
            }
        } finally {
           // Runs even when an assertion fails; after a normal run the rows were already removed
           // above, so these calls act on objects whose rows are gone.
           EntityTestSetup.remove(textbookInstructionalClassification);
           EntityTestSetup.remove(textbookInstructionalClassification2);
        }

    }
    
     /**
     * Check that removing a TextbookInstructionalClassification causes the caches for related textbooks to get
     * invalidated.
     */
    public void testDeleteInvalidatesCache() throws Exception {
        TestTextbook textbook = new TestTextbook();
        TestTextbookInstructionalClassification ttic = TestTextbookInstructionalClassification.getInstance();
        
        TextbookInstructionalClassification tic;
        
        try {
            // Added without a site, then found again so its key can be copied into the textbook
            // before the textbook is added.
            setup.add(ttic);
            
            tic = TextbookInstructionalClassification.findByPrimaryKey(ttic.getPrimaryKey());
            
            // getPK returns an Object, hence the cast to Long for the textbook's field.
            textbook.textbookInstructionalClassificationID = ((Long)tic.getPK());
            
            setup.add(textbook, siteID);
            
            // The textbook is read back as a BibMaster through its bib textbook part, which holds
            // the classification link.
            BibMaster textEntity = BibMaster.findByPrimaryKey(textbook.ID);
            // Confirms the link is in place before removal, so the null check after removal shows
            // a real change rather than a link that was never set.
            assertEquals("getTextbookInstructionalClassificationID", tic.getPK(),  textEntity.getBibTextbook().getTextbookInstructionalClassificationID());
            tic.remove();
            // Found again after the remove; the assertion requires the reloaded bib textbook to
            // show a null classification ID instead of the value it held before.
            textEntity = BibMaster.findByPrimaryKey(textbook.ID);
            assertNull("getTextbookInstructionalClassificationID should be null",  textEntity.getBibTextbook().getTextbookInstructionalClassificationID());

        }
        finally {
            // ttic's row is already gone after tic.remove; both removes still run here even if an
            // assertion above failed.
            EntityTestSetup.remove(ttic);
            EntityTestSetup.remove(textbook);
        }
        
    }

    /**
     * Runs create, update, a direct SQL update and remove on one classification, checking the
     * table after each step.
     */
    public void testDeleteWhenAssignedToTextbook() throws Exception {
        // Each step writes one of these random names, and its SQL check looks for that exact name.
        String NAME = RandomHelper.getChars(10);
        String NAME2 = RandomHelper.getChars(10);
        String NAME3 = RandomHelper.getChars(10);

        TestTextbookInstructionalClassification textbookInstructionalClassification = TestTextbookInstructionalClassification
                .getInstance();
        textbookInstructionalClassification.setName(NAME);
        // Declared outside the try so the finally block can reach it; it stays null if create
        // throws.
        TextbookInstructionalClassification tic = null;

        try {
            // ADD
            tic = TextbookInstructionalClassification.create(textbookInstructionalClassification);
            // The count also matches namesortkey, so create must store
            // StringHelper.makeSortKey(name, 255) next to the name; the N prefix makes the name a
            // national-character literal.
            assertEquals("textbook instructionalClassification not added correctly", 1, DbUtilCommon.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + tic.getTextbookInstructionalClassificationID() + " and name = N'" + NAME + "'"
                            + " and namesortkey = '" + StringHelper.makeSortKey(NAME, 255) + "'"));

            // CHANGE
            tic.setName(NAME2);
            // The forced write puts the change into the table before the count query reads it
            // through conn; the returned entity replaces tic for the later steps.
            tic = EJBHelper.updateAndForceWriteTestOnly(tic);
            assertEquals("textbook instructionalClassification not changed correctly", 1, DbUtilCommon.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + tic.getTextbookInstructionalClassificationID() + " and name = N'" + NAME2 + "'"
                            + " and namesortkey = '" + StringHelper.makeSortKey(NAME2, 255) + "'"));

            // CHANGE via direct database update
            DbUtilCommon.executeUpdate(conn, "update TextbookInstructionalClassification set name = N'" + NAME3
                    + "' where TextbookInstructionalClassificationid = " + tic.getTextbookInstructionalClassificationID());
            // Found again after the direct SQL update; the assertion requires the found entity to
            // show NAME3, the value written outside the entity.
            tic = TextbookInstructionalClassification.findByPrimaryKey((Long) tic.getPK());
            assertEquals("textbook instructionalClassification not updated on backdoor correctly", NAME3, tic.getName());

            // REMOVE
            Long testID = tic.getTextbookInstructionalClassificationID();
            // The ID was saved in testID before this remove, and the count below uses it to
            // confirm the row is gone.
            tic.remove();
            assertEquals("textbook instructionalClassification not removed in database", 0, DbUtilCommon.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + testID.longValue()));
        } finally {
            // Runs whether or not an assertion failed; tic is null here if create threw.
            EJBHelper.removeNoThrow(tic);
        }

    }

    /**
     * Test the life cycle of the TextbookInstructionalClassification: create, read, change, delete steps and confirms
     * changes are made correctly in the database.
     */
    public void testLifeCycle() throws Exception {
        String NAME = RandomHelper.getChars(10);
        String NAME2 = RandomHelper.getChars(10);
        String NAME3 = RandomHelper.getChars(10);

        TestTextbookInstructionalClassification textbookInstructionalClassification = TestTextbookInstructionalClassification
                .getInstance();
        textbookInstructionalClassification.setName(NAME);
        // Kept outside the try so the finally block can clean up whatever create returned.
        TextbookInstructionalClassification tic = null;

        try {
            // ADD
            tic = TextbookInstructionalClassification.create(textbookInstructionalClassification);
            // A count of 1 needs both the name and its sort key makeSortKey(NAME, 255) stored on
            // the new row.
            assertEquals("textbook instructionalClassification not added correctly", 1, DbUtilCommon.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + tic.getTextbookInstructionalClassificationID() + " and name = N'" + NAME + "'"
                            + " and namesortkey = '" + StringHelper.makeSortKey(NAME, 255) + "'"));

            // CHANGE
            tic.setName(NAME2);
            // Forces the name change into the table so the count query below, which bypasses the
            // entity, can see NAME2 and its new sort key.
            EJBHelper.updateAndForceWriteTestOnly(tic);
            assertEquals("textbook instructionalClassification not changed correctly", 1, DbUtilCommon.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + tic.getTextbookInstructionalClassificationID() + " and name = N'" + NAME2 + "'"
                            + " and namesortkey = '" + StringHelper.makeSortKey(NAME2, 255) + "'"));

            // CHANGE via direct database update
            DbUtilCommon.executeUpdate(conn, "update TextbookInstructionalClassification set name = N'" + NAME3 + "'"
                    + " where TextbookInstructionalClassificationid = " + tic.getTextbookInstructionalClassificationID());
            // Looked up with getTextbookInstructionalClassificationID, which already gives a Long,
            // where the other lifecycle test casts getPK.
            tic = TextbookInstructionalClassification.findByPrimaryKey(tic.getTextbookInstructionalClassificationID());
            assertEquals("textbook instructionalClassification not updated on backdoor correctly", NAME3, tic.getName());

            // REMOVE
            Long testID = tic.getTextbookInstructionalClassificationID();
            tic.remove();
            assertEquals("textbook instructionalClassification not removed in database", 0, DbUtilCommon.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + testID.longValue()));
        } finally {
            // Cleanup that runs after success or failure; tic is null only if create threw.
            EJBHelper.removeNoThrow(tic);
        }

    }

    /**
     * Moves a classification between type 0 and type 1 as textbooks and copies are linked to it.
     * The switch to 1 is expected to succeed while every linked copy lacks a barcode and to fail
     * once a copy with a barcode exists.
     */
    public void testConsumable() throws Exception {
        TestTextbook text1 = new TestTextbook();
        TestTextbook text2 = new TestTextbook();

        TestCopyTextbook copyNoBarcode1 = new TestCopyTextbook();
        TestCopyTextbook copyNoBarcode2 = new TestCopyTextbook();
        TestCopyTextbook copyNoBarcode3 = new TestCopyTextbook();
        TestCopyTextbook copyWithBarcode = new TestCopyTextbook();

        TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
        try {
            // Called before the first add; removeAdds in finally is the only cleanup call for the
            // classification, both texts and all four copies.
            setup.trackAdds();
            setup.add(testIC);

            TextbookInstructionalClassification ic = TextbookInstructionalClassification.findByPrimaryKey(testIC.getTextbookInstructionalClassificationID());
            // A fresh instance from getInstance is expected to start at type 0, which shows as the
            // plain name.
            assertEquals("consumable", 0, ic.getClassificationType());

            assertEquals("Wrong displayable name", testIC.getName(), ic.getDisplayName());

            // Each type change is checked twice: in the table through conn and on the entity
            // returned by the forced write.
            assertEquals("consumable", 1, DbUtil.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + testIC.getTextbookInstructionalClassificationID() + " AND ClassificationType = 0"));

            ic.setClassificationType(1);
            // ic is reassigned to the returned entity after every write, and the next change is
            // made on that entity.
            ic = EJBHelper.updateAndForceWriteTestOnly(ic);

            assertEquals("consumable", 1, DbUtil.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + testIC.getTextbookInstructionalClassificationID() + " AND ClassificationType = 1"));
            assertEquals("consumable", 1, ic.getClassificationType());

            // Type 1 adds the suffix " (consumable)" after the name, e.g. name "Math" shows as
            // "Math (consumable)".
            assertEquals("Wrong displayable name", testIC.getName() + " (consumable)", ic.getDisplayName());

            // Change it back to "none" - should have a one
            ic.setClassificationType(0);
            // Each round ends back at 0, so the next switch to 1 is a real change tested against
            // the links added since.
            ic = EJBHelper.updateAndForceWriteTestOnly(ic);

            assertEquals("consumable", 1, DbUtil.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + testIC.getTextbookInstructionalClassificationID() + " AND ClassificationType = 0"));
            assertEquals("consumable", 0, ic.getClassificationType());

            assertEquals("Wrong displayable name", testIC.getName(), ic.getDisplayName());

            // Add text1 with this IC - no copies
            text1.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
            // text1 is added without a site and without copies; the switch to 1 just below shows
            // that such a link does not block the change.
            setup.add(text1);

            // Should be able to change to consumable at this point
            ic.setClassificationType(1);
            // Type 1 is expected to succeed with one textbook and no copies linked.
            ic = EJBHelper.updateAndForceWriteTestOnly(ic);

            assertEquals("consumable", 1, DbUtil.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + testIC.getTextbookInstructionalClassificationID() + " AND ClassificationType = 1"));
            assertEquals("consumable", 1, ic.getClassificationType());

            assertEquals("Wrong displayable name", testIC.getName() + " (consumable)", ic.getDisplayName());

            // Change it back to "none" - should have a one
            ic.setClassificationType(0);
            ic = EJBHelper.updateAndForceWriteTestOnly(ic);

            assertEquals("consumable", 1, DbUtil.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + testIC.getTextbookInstructionalClassificationID() + " AND ClassificationType = 0"));
            assertEquals("consumable", 0, ic.getClassificationType());

            assertEquals("Wrong displayable name", testIC.getName(), ic.getDisplayName());

            // Add a copy to the text1, with no barcode, linking it to the current IC
            copyNoBarcode1.setBarcode(null);
            // The barcode is set to null before the copy is added; the next switch to 1 shows a
            // copy without a barcode does not block the change.
            TestCopyHelper.addCopy(setup.getSiteID(), text1, copyNoBarcode1);

            // Should still be able to change to consumable at this point
            ic.setClassificationType(1);
            ic = EJBHelper.updateAndForceWriteTestOnly(ic);

            assertEquals("consumable", 1, DbUtil.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + testIC.getTextbookInstructionalClassificationID() + " AND ClassificationType = 1"));
            assertEquals("consumable", 1, ic.getClassificationType());

            assertEquals("Wrong displayable name", testIC.getName() + " (consumable)", ic.getDisplayName());

            // Change it back to "none" - should have one
            ic.setClassificationType(0);
            ic = EJBHelper.updateAndForceWriteTestOnly(ic);

            assertEquals("consumable", 1, DbUtil.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + testIC.getTextbookInstructionalClassificationID() + " AND ClassificationType = 0"));
            assertEquals("consumable", 0, ic.getClassificationType());

            assertEquals("Wrong displayable name", testIC.getName(), ic.getDisplayName());

            // Add a text with 2 copies without barcodes, linking it to the current IC (new text)
            text2.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
            // text2 gets two copies without barcodes, so the next switch runs with three such
            // copies across two texts.
            setup.add(text2);
            copyNoBarcode2.setBarcode(null);
            TestCopyHelper.addCopy(setup.getSiteID(), text2, copyNoBarcode2);
            copyNoBarcode3.setBarcode(null);
            TestCopyHelper.addCopy(setup.getSiteID(), text2, copyNoBarcode3);

            // Should still be able to change to consumable at this point
            ic.setClassificationType(1);
            // Still expected to succeed, because none of the three linked copies has a barcode.
            ic = EJBHelper.updateAndForceWriteTestOnly(ic);

            assertEquals("consumable", 1, DbUtil.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + testIC.getTextbookInstructionalClassificationID() + " AND ClassificationType = 1"));
            assertEquals("consumable", 1, ic.getClassificationType());

            assertEquals("Wrong displayable name", testIC.getName() + " (consumable)", ic.getDisplayName());

            // Change it back to "none" - should have one
            ic.setClassificationType(0);
            ic = EJBHelper.updateAndForceWriteTestOnly(ic);

            assertEquals("consumable", 1, DbUtil.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = "
                            + testIC.getTextbookInstructionalClassificationID() + " AND ClassificationType = 0"));
            assertEquals("consumable", 0, ic.getClassificationType());

            assertEquals("Wrong displayable name", testIC.getName(), ic.getDisplayName());

            // Add a copy WITH a barcode to text2, linked to the current IC
            text2.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
            setup.add(text2);
            // copyWithBarcode keeps the barcode TestCopyTextbook gives it, unlike the three copies
            // above whose barcode was set to null.
            TestCopyHelper.addCopy(setup.getSiteID(), text2, copyWithBarcode);

            // Should not be able to change to consumable at this point
            try {
                ic.setClassificationType(1);
                ic = EJBHelper.updateAndForceWriteTestOnly(ic);
                // fail throws an AssertionFailedError, which is an Error and not an Exception, so
                // the catch below does not swallow it and the test fails if the update goes
                // through.
                fail("Should not succeed in setting consumable flag");

            } catch (Exception ex) {
                // Any Exception is caught, but the assertion passes only if SQLErrors.isCausedBy
                // matches error 50001, so a different failure still fails the test.
                assertTrue(SQLErrors.isCausedBy(ex, new int[] { 50001 }));
            }

        } finally {
            // One cleanup call for everything added after trackAdds.
            setup.removeAdds();
        }

    }

    /*
     * Tests the behavior of findAll. First checks the current results of the query against the default list, then
     * creates instructional classifications whose names sort after the defaults and checks that findAll returns them
     * after the defaults, in name order.
     */
    public void testFindAll() throws Exception {
        // Three test classifications whose names are set below before they are added.
        TestTextbookInstructionalClassification tics[] = TestTextbookInstructionalClassification.createArray(3);
        
        //create the instructional classification names which sort after the defaults
        //so we can be sure they come back in the right order
        String[] classificationNames = new String[] {"ZZYowsa Books", "ZZYellow Books",
                "ZZZero Books" };
        Collection c = null;

        try {

            int instructionalClassificationCount = 0;
            Iterator itr = null;

            //default list
            instructionalClassificationCount = DbInit.DEFAULT_INSTRUCTIONAL_CLASSIFICATION.length;

            //calling findAll
            c = TextbookInstructionalClassification.findByAll();
            assertNotNull(c);
            // Before anything is added, findByAll must return exactly the seeded default list, so
            // the test expects the table to hold only the DbInit defaults at this point.
            assertEquals(instructionalClassificationCount, c.size());

            //storing the existing keys
            Long[] existingKeys = new Long[instructionalClassificationCount];

            
            // Reads the IDs of the default rows in the order findByAll returned them.
            itr = c.iterator();
            for (int i = 0; i < instructionalClassificationCount; i++)
                existingKeys[i] = ((TextbookInstructionalClassification) itr.next()).getTextbookInstructionalClassificationID();

            // tics.length is 3, the same as classificationNames.length, so each test
            // classification gets one of the names.
            int nameRandomization = tics.length;
            for (int i = 0; i < nameRandomization; ++i)
                tics[i].setName(classificationNames[i]);

            // All three are added at the test site in one call.
            setup.add(tics, siteID);

            //computing our new count
            instructionalClassificationCount += classificationNames.length;
            
            //calling findAll
            c = TextbookInstructionalClassification.findByAll();
            // The iterator follows findByAll's order. After the defaults, the expected order by
            // name is ZZYellow Books (tics[1]), ZZYowsa Books (tics[0]), then ZZZero Books
            // (tics[2]). e comes before o after "ZZY", and Z comes after Y as the third character.
            itr = c.iterator();
            assertNotNull(c);
            // The count is now the default count plus 3.
            assertEquals(instructionalClassificationCount, c.size());

            // skip past the default classifications
            for (int i = 0; i < DbInit.DEFAULT_INSTRUCTIONAL_CLASSIFICATION.length; i++) {
               // The defaults are skipped first because the three new names all start with ZZ and
               // are expected to sort after every default.
               itr.next();
            }
    
            //check the sorting
            assertEquals("sorting", tics[1].getPrimaryKey(),
                    ((TextbookInstructionalClassification) itr.next()).getTextbookInstructionalClassificationID());
            assertEquals("sorting", tics[0].getPrimaryKey(),
                    ((TextbookInstructionalClassification) itr.next()).getTextbookInstructionalClassificationID());
            assertEquals("sorting", tics[2].getPrimaryKey(),
                    ((TextbookInstructionalClassification) itr.next()).getTextbookInstructionalClassificationID());

        } finally {
            // Removes the three added classifications even if an assertion failed.
            EntityTestSetup.remove(tics);  
        }
    }



    /**
     * Checks that an unknown name raises FinderException and that each of two names sharing a
     * random prefix finds only its own row.
     */
    public void testFindByNameAndStateClassificationIDIsNull() throws Exception {
        
        String NAME_PREFIX = RandomHelper.getChars(10);
        // Both names share the same 10-character random prefix, so the two lookups below tell them
        // apart only by the suffix "02" or "00001".
        String NAME_SEARCH1 = NAME_PREFIX + "02";
        String NAME_SEARCH2 = NAME_PREFIX + "00001";

        TestTextbookInstructionalClassification[] tics = TestTextbookInstructionalClassification.createArray(2);
        try {
            
            //TextbookInstructionalClassification.findByNameAndStateClassificationIDIsNull
            {
                try {
                    // Reaching fail means the finder returned a row for "BOGUS"; the expected
                    // FinderException is caught and ignored.
                    TextbookInstructionalClassification.findByNameAndStateClassificationIDIsNull("BOGUS");
                    fail("name should not be found");
                } catch (FinderException fex) {
                }

                // Names are set after the failed lookup and before the add, so the rows exist only
                // for the lookups below.
                tics[0].setName(NAME_SEARCH1);
                tics[1].setName(NAME_SEARCH2);
                
                // No state classification ID is set on either object here, and the lookups below
                // expect this finder to match both.
                setup.add(tics, siteID);
    
                TextbookInstructionalClassification ftic = null;
    
                ftic = TextbookInstructionalClassification.findByNameAndStateClassificationIDIsNull(NAME_SEARCH1);
                // Each lookup returns a single entity, compared by key with the test object it
                // should match.
                assertEquals("should find one on our site", tics[0].getPrimaryKey(),ftic.getTextbookInstructionalClassificationID());
    
                ftic = TextbookInstructionalClassification.findByNameAndStateClassificationIDIsNull(NAME_SEARCH2);
                assertEquals("should find one on our site", tics[1].getPrimaryKey(), ftic.getTextbookInstructionalClassificationID());
    
            }
        } finally {
            EntityTestSetup.remove(tics);
        }
    }

    /**
     * Verify that a textbook instructional classification with a name longer than 50 chars can be found by both the
     * long name and the name truncated to 50 chars.
     * 
     * @throws Exception
     */
    public void testTruncationAndFindByNameAndStateClassificationIDIsNull() throws Exception {
        // 56 characters long; the first 50 end with the space that comes just before "1 wxyz".
        String LONGNAME = "abcdefghijklmnopqrstuvwxyz abcdefghijklmnopqrstuv 1 wxyz";

        TestTextbookInstructionalClassification tic = TestTextbookInstructionalClassification.getInstance();
        try {
            //add with name longer than 50
            tic.setName(LONGNAME);
            // Added at the test site with the full 56-character name.
            setup.add(tic, siteID);

            //test strings longer than 50 with findByNameAndStateClassificationIDIsNull()
            TextbookInstructionalClassification ftic = null;

            // both the long string and the truncated long string match

            ftic = TextbookInstructionalClassification.findByNameAndStateClassificationIDIsNull(LONGNAME);
            // The full name must find the row.
            assertEquals("should find using the long name", tic.getPrimaryKey(), ftic.getTextbookInstructionalClassificationID());

            // The 50-character prefix ends in a space and lacks "1 wxyz", yet it must still find
            // the same row.
            ftic = TextbookInstructionalClassification.findByNameAndStateClassificationIDIsNull(StringHelper.leftMost(LONGNAME, 50));
            assertEquals("should find using truncated name", tic.getPrimaryKey(), ftic.getTextbookInstructionalClassificationID());

        } finally {
            EntityTestSetup.remove(tic);
        }
    }



    /**
     * Verify proper results for findByStateClassificationID
     * 
     * @throws Exception
     */
    public void testFindByStateClassificationID() throws Exception {
        
        TestTextbookInstructionalClassification[] tics = TestTextbookInstructionalClassification.createArray(2);
        try {

            //set up 2 TextbookInstructionalClassification each with unique and distinct stateClassificationID
            Long sci1 = new Long(RandomHelper.getInteger());
            Long sci2 = null;
            // Draws again until sci2 differs from sci1, so the two rows never share an ID and each
            // lookup has its own target.
            do {
                sci2 = new Long(RandomHelper.getInteger());
            } while (sci1.equals(sci2));
            
            tics[0].setStateClassificationID(sci1);
            tics[1].setStateClassificationID(sci2);

            // Both rows are added at the test site before either lookup, so each finder call runs
            // with the other row present.
            setup.add(tics, siteID);
           
            TextbookInstructionalClassification tic = TextbookInstructionalClassification.findByStateClassificationID(sci1);
            // findByStateClassificationID returns a single entity, compared by key with the test
            // object given that ID.
            assertEquals("Wrong classification 1", tics[0].getTextbookInstructionalClassificationID(), tic.getPrimaryKey());

            tic = TextbookInstructionalClassification.findByStateClassificationID(sci2);
            assertEquals("Wrong classification 2", tics[1].getTextbookInstructionalClassificationID(), tic.getPrimaryKey());

        } finally {
            EntityTestSetup.remove(tics);
        }
    }

    /**
     * Verify adding two instructional classifications with the same name and the same stateClassificationID fails.
     * 
     * @throws Exception
     */
    public void testNameStateClassificationIDUniqueContraint() throws Exception {
        TestTextbookInstructionalClassification tic = TestTextbookInstructionalClassification.getInstance();
        TestTextbookInstructionalClassification tic2 = TestTextbookInstructionalClassification.getInstance();
        try {
            setup.trackAdds();
            // A random state classification ID is set before adding; tic2 then copies both this ID
            // and the name.
            tic.setStateClassificationID(new Long(RandomHelper.getInteger() + 200));
            setup.add(tic);
            
            // use the same name and state classification ID
            tic2.setName(tic.getName());
            tic2.setStateClassificationID(tic.getStateClassificationID());
            
            try {
                // This add is expected to throw, because the name and state classification ID
                // match the row added above.
                setup.add(tic2);
                // Only a BaseException is caught as the expected rejection; any other exception
                // propagates and fails the test.
                fail("Should not be able to add since it is a duplicate");
            } catch (BaseException ex) {
                // ok
            }

        } finally {
            // One cleanup call for everything added after trackAdds.
            setup.removeAdds();
        }
    }

    
    /**
     * Checks that type 1 is refused with SQL error 50007 while the linked copy has the lost status
     * and no barcode. It must then be accepted once that copy moves to in-transit or to
     * out-to-member.
     */
    public void testUpdateInstructionalClassificationWithInvalidCopyStatusConstraint() throws Exception {
        TestTextbookInstructionalClassification tic = TestTextbookInstructionalClassification.getInstance();
        TestTextbookBibAndCopy tbc = new TestTextbookBibAndCopy();
        try {
            setup.trackAdds();
            
            // add a normal classification and link the bib to it
            tic.setClassificationType(0);
            // The classification starts at type 0 so the later switch to 1 is a real change.
            setup.add(tic);
            // The bib is linked to the classification before it is added, so the copy added with
            // it belongs to a text of this classification.
            tbc.getTestBib().setTextbookInstructionalClassificationID(tic.getPrimaryKey());
            
            // add a copy with status 200 and no barcode
            tbc.setStatus(CopySpecs.STATUS_LOST);
            tbc.setBarcode(null);
            // Adds the bib and its copy together, with the lost status and no barcode set just
            // above.
            setup.add(tbc);
            
            // try to set the classification to consumable with that copy
            TextbookInstructionalClassification t = TextbookInstructionalClassification.findByPrimaryKey(tic.getPrimaryKey());
            try {
                t.setClassificationType(1);
                t = EJBHelper.updateAndForceWriteTestOnly(t);
                fail("Should not be able to change an ic to consumable unless copies are avail or intransit");
            } catch (Exception e) {
                // Only error 50007 counts here; testConsumable expects 50001 for the case of a
                // copy with a barcode.
                assertTrue("Wrong SQL error", SQLErrors.isCausedBy(e, new int[]{50007}));
            }
            
            // update the copy status to 105
            Copy copy = Copy.findByPrimaryKey(tbc.getCopyID());
            copy.setStatus(CopySpecs.STATUS_IN_TRANSIT);
            // The copy change is written through EJBHelper.update before the classification is
            // written again.
            copy = EJBHelper.update(copy);
            
            // now set to consumable - should succeed
            t = TextbookInstructionalClassification.findByPrimaryKey(tic.getPrimaryKey());
            t.setClassificationType(1);
            t = EJBHelper.updateAndForceWriteTestOnly(t);
            
            // Counted through the bib's classification ID, the same key as tic, with type 1 in the
            // table.
            assertEquals("Should have found consumable ic", 1, DbUtil.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID =" +
                            tbc.getTestBib().getTextbookInstructionalClassificationID() + " AND ClassificationType=1"));
            
            // set back to normal
            t.setClassificationType(0);
            // Back to 0 so the next switch to 1 is tested against the next copy status alone.
            t = EJBHelper.updateAndForceWriteTestOnly(t);

            // update the copy status to 108
            copy = Copy.findByPrimaryKey(tbc.getCopyID());
            copy.setStatus(CopySpecs.STATUS_STATE_TEXTBOOK_OUT_TO_MEMBER);
            copy = EJBHelper.update(copy);
            
            // now set to consumable - should succeed
            t.setClassificationType(1);
            // t is not found again here, because its last write succeeded and already matches the
            // row.
            t = EJBHelper.updateAndForceWriteTestOnly(t);
            
            assertEquals("Should have found consumable ic", 1, DbUtil.getQueryCount(
                    conn,
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID =" +
                            tbc.getTestBib().getTextbookInstructionalClassificationID() + " AND ClassificationType=1"));
            
            
            // set back to normal
            t.setClassificationType(0);
            t = EJBHelper.updateAndForceWriteTestOnly(t);

            // update the copy status back to 200
            copy = Copy.findByPrimaryKey(tbc.getCopyID());
            // The copy goes back to the lost status it was added with.
            copy.setStatus(CopySpecs.STATUS_LOST);
            copy = EJBHelper.update(copy);
            
            // keep it normal
            t.setClassificationType(0);
            // The classification stays at 0, and this write is expected to succeed with a lost
            // copy linked, since only the switch to 1 was refused.
            t = EJBHelper.updateAndForceWriteTestOnly(t);
            
        } finally {
            setup.removeAdds();
        }
    }
    

    /**
     * Verify the life cycle of an instructional classification with respect to type changing. 
     * Specifically, this changes the classification type directly in the database before it validates updates
     * 
     * @throws Exception
     */
    public void testClassificationTypeLifeCycle() throws Exception {
        
        try {
            setup.trackAdds();
    
            // A value object from EJBHelper.getVO is filled in and passed to create, so this row
            // is not added through setup.
            TextbookInstructionalClassificationVO val = (TextbookInstructionalClassificationVO) EJBHelper.getVO(TextbookInstructionalClassificationVO.class);
            val.setName("FRANK");
            val.setClassificationType(2);
            val.setStateClassificationID(null);
            
            // Created directly with type 2 and no state classification ID.
            TextbookInstructionalClassification ic = TextbookInstructionalClassification.create(val);
            
            assertEquals("Wrong type", 2, ic.getClassificationType());
    
            // bd change the type value to something else
            DbUtil.executeUpdate(setup.getConnection(), "UPDATE TextbookInstructionalClassification SET ClassificationType = 1 WHERE TextbookInstructionalClassificationID = " + ic.getTextbookInstructionalClassificationID());
            // Found again so ic holds the value 1 written by the direct update, as the assertion
            // checks; setting 2 next is then a real change.
            ic = TextbookInstructionalClassification.findByPrimaryKey(ic.getPrimaryKey());
            assertEquals("Wrong type", 1, ic.getClassificationType());
    
            // now change it to the "never barcode" type
            ic.setClassificationType(2);
            ic = EJBHelper.updateAndForceWriteTestOnly(ic);
            // Counted through setup's connection; a count of 1 means the forced write stored type
            // 2.
            long count = DbUtil.getQueryCount(
                    setup.getConnection(),
                    "SELECT COUNT(*) FROM TextbookInstructionalClassification WHERE TextbookInstructionalClassificationID = " + ic.getPrimaryKey() + " AND ClassificationType = " + 2); 
            assertEquals("Wrong type", 1, count);
    
            // Removed here because create, not setup.add, made this row.
            ic.remove();
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Adds one classification of each type and checks the display name of each.
     */
    public void testGetDisplayableName() throws Exception {
        TestTextbookInstructionalClassification tic = TestTextbookInstructionalClassification.getInstance();
        TestTextbookInstructionalClassification tic2 = TestTextbookInstructionalClassification.getInstance();
        TestTextbookInstructionalClassification tic3 = TestTextbookInstructionalClassification.getInstance();
        try {
            setup.trackAdds();
            
            // add one classification of each type
            tic.setClassificationType(0);
            tic2.setClassificationType(1);
            tic3.setClassificationType(2);
            
            setup.add(tic);
            setup.add(tic2);
            setup.add(tic3);
            
            // Each is found again so getDisplayName runs on the stored entity, not on the test
            // object.
            TextbookInstructionalClassification ic = TextbookInstructionalClassification.findByPrimaryKey(tic.getPrimaryKey());
            TextbookInstructionalClassification ic2 = TextbookInstructionalClassification.findByPrimaryKey(tic2.getPrimaryKey());
            TextbookInstructionalClassification ic3 = TextbookInstructionalClassification.findByPrimaryKey(tic3.getPrimaryKey());
            
            // Type 0 shows the bare name, type 1 adds " (consumable)" and type 2 adds " (never
            // barcode)", each suffix after a space.
            assertEquals("wrong none name", tic.getName(), ic.getDisplayName());
            assertEquals("wrong consumable name", tic2.getName() + " (consumable)", ic2.getDisplayName());
            assertEquals("wrong never barcode name", tic3.getName() + " (never barcode)", ic3.getDisplayName());
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Expects findByName to find rows without a state classification ID and to throw
     * FinderException for the one that has ID 99.
     */
    public void testFindByName() throws Exception {
        TestTextbookInstructionalClassification tic = TestTextbookInstructionalClassification.getInstance();
        TestTextbookInstructionalClassification tic2 = TestTextbookInstructionalClassification.getInstance();
        TestTextbookInstructionalClassification tic3 = TestTextbookInstructionalClassification.getInstance();
        try {
            setup.trackAdds();
            
            // add one classification of each type, the last with a state classification id
            tic.setClassificationType(0);
            tic2.setClassificationType(1);
            tic3.setClassificationType(2);
            // Only tic3 gets a state classification ID, which makes it the row findByName must not
            // return.
            tic3.setStateClassificationID(new Long(99));
            
            setup.add(tic);
            setup.add(tic2);
            setup.add(tic3);
            
            // The found entity is checked through its display name, which for type 0 equals the
            // bare name.
            TextbookInstructionalClassification ic = TextbookInstructionalClassification.findByName(tic.getName());
            assertEquals("wrong none name", tic.getName(), ic.getDisplayName());

            TextbookInstructionalClassification ic2 = TextbookInstructionalClassification.findByName(tic2.getName());
            assertEquals("wrong consumable name", tic2.getName() + " (consumable)", ic2.getDisplayName());

            // verify that an IC with a state classification id does not return for findByName
            try {
                // Any result here reaches fail; only a FinderException lets the test pass.
                TextbookInstructionalClassification.findByName(tic3.getName());
                fail("Should not find this one with stateclassificationid in a non-state context");
            }
            catch (FinderException ex) {}
        }
        finally {
            setup.removeAdds();
        }
    }
    
    public void testFindDigitialMaterialID() throws Exception {
        // Depends on a row already present in the database whose ID comes from
        // TextbookInstructionalClassificationSpecs, not on anything this test adds.
        Long id =  TextbookInstructionalClassificationSpecs.getDigitalMaterialTextbookInstructionalClassificationID();
        TextbookInstructionalClassification tic = TextbookInstructionalClassification.findByPrimaryKey(id);
        assertEquals("Wrong name", "Digital Material", tic.getName());
        // Type 2 is the type that getDisplayName shows with " (never barcode)" in the tests above.
        assertEquals("Wrong type", 2, tic.getClassificationType());
    }
    
    public void testGetRootInstructionalClassificationName() throws Exception {
       // getRootInstructionalClassificationName must return the name unchanged when there is no
       // suffix, and take off " (never barcode)" or " (consumable)" when one is present.
       String rootName = RandomHelper.getFunnyWord();
       assertEquals("Incorrect root name", rootName, TextbookInstructionalClassificationSpecs.getRootInstructionalClassificationName(rootName));
       assertEquals("Incorrect root name", rootName, TextbookInstructionalClassificationSpecs.getRootInstructionalClassificationName(rootName + " (never barcode)"));
       assertEquals("Incorrect root name", rootName, TextbookInstructionalClassificationSpecs.getRootInstructionalClassificationName(rootName + " (consumable)"));
    }

    public void testGetRootInstructionalClassificationName_WithEmbeddedSpaces() throws Exception {
        // Spaces after the word, between 1 and 10 of them, must be dropped as well, with or
        // without a suffix after them; e.g. the word, three spaces and " (consumable)" gives back
        // the word alone.
        String rootName = RandomHelper.getFunnyWord();
        assertEquals("Incorrect root name", rootName, TextbookInstructionalClassificationSpecs.getRootInstructionalClassificationName(rootName + StringHelper.createString(' ', RandomHelper.getInteger(1, 10))));
        assertEquals("Incorrect root name", rootName, TextbookInstructionalClassificationSpecs.getRootInstructionalClassificationName(rootName + StringHelper.createString(' ', RandomHelper.getInteger(1, 10)) + " (never barcode)"));
        assertEquals("Incorrect root name", rootName, TextbookInstructionalClassificationSpecs.getRootInstructionalClassificationName(rootName + StringHelper.createString(' ', RandomHelper.getInteger(1, 10)) + " (consumable)"));
     }

    /**
     * The main.
     * 
     * @param args
     *            the command line arguments
     */
    public static void main(String[] args) throws Exception {
        // Passes this class's name to DestinyTestRunner as if it came from the command line.
        String testCaseName[] = { TextbookInstructionalClassificationTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * The suite.
     * 
     * @return the test setup wrapping the suite
     */
    public static Test suite() {
        // Null when the test_type system property is unset.
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // A new TestSuite holds no tests, so countTestCases() is 0 and getSpecificTestMethods
        // always builds the suite, whether or not test_type is set.
        if ((testType != null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(TextbookInstructionalClassificationTest.class);
        }

        // Wrapping the suite and storing the wrapper in the static field is what gives setUp its
        // site ID and connection.
        setup = new EntityTestSetup(newSuite);

        return setup;
    }
}
