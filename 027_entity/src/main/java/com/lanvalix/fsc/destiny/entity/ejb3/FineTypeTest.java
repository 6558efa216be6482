/*
 * Exercises the FineType entity against a live database through one shared EntityTestSetup, which
 * suite() builds and stores in the static setup field; each test reads its site ID and connection
 * from it. Rows are made through the TestFineType helpers or through FineType.create. The tests
 * then check finders, the value object, duplicate and length rules, currency-unit defaults, the
 * copy-specific flag and what deleting a fine type does to its fines, sometimes by counting rows
 * with plain SQL. Cleanup runs in finally blocks so rows are removed even when an assertion fails,
 * and tests that add several kinds of fixture bracket them with setup.trackAdds and
 * setup.removeAdds.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestFineType;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class FineTypeTest extends DestinyTestCase {

    public FineTypeTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Adds a fine type with a random ten-character description, finds it by key, removes it, and
     * then expects a second lookup to throw FinderException; the fail call is reached only if the
     * row can still be found.
     */
    public void testFindByPrimaryKeyAndRemove() throws Exception {
        Long fineTypeID = null;
        FineType ft = null;
        try {
            fineTypeID = TestFineType.addFineType(setup.getSiteID(), RandomHelper
                    .getChars(10));
            ft = FineType.findByPrimaryKey(fineTypeID);
            assertNotNull(ft);
            assertEquals(fineTypeID, ft.getFineTypeID());
            ft.remove();
            try {
                // When this finder throws, ft still refers to the bean removed just above, and the
                // finally block passes that reference to removeNoThrow.
                ft = FineType.findByPrimaryKey(fineTypeID);
                fail("should be gone");
            }
            catch (FinderException fex) {
            }
        }
        finally {
            EJBHelper.removeNoThrow(ft);
        }
    }

    /**
     * Checks that getFineTypeValue carries the site ID, key and description that were stored
     * through TestFineType.addFineType, then removes the row and confirms it is gone.
     */
    public void testValueObjectPopulation() throws Exception {
        Long fineTypeID = null;
        Long siteID = setup.getSiteID();
        FineType ft = null;
        String DESCRIPTION = RandomHelper.getChars(10);
        try {
            fineTypeID = TestFineType.addFineType(siteID, DESCRIPTION);
            ft = FineType.findByPrimaryKey(fineTypeID);
            assertNotNull(ft);
            assertEquals(fineTypeID, ft.getFineTypeID());
            FineTypeVO value = ft.getFineTypeValue();
            assertEquals(siteID, value.getSiteID());
            assertEquals(fineTypeID, value.getFineTypeID());
            assertEquals(DESCRIPTION, value.getDescription());

            ft.remove();
            try {
                ft = FineType.findByPrimaryKey(fineTypeID);
                fail("should be gone");
            }
            catch (FinderException fex) {
            }
        }
        finally {
            EJBHelper.removeNoThrow(ft);
        }
    }

    /**
     * Creates through a value object with a zero amount, confirms exactly one matching row exists,
     * then reuses the same value object to show that a second fine type with the same site and
     * description is refused with CreateException.
     */
    public void testCreate() throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        Long fineTypeID = null;
        String DESCRIPTION = RandomHelper.getChars(10);
        try {
            FineTypeVO value = FineTypeVO.getInstance();
            value.setSiteID(siteID);
            value.setDescription(DESCRIPTION);
            value.setAmount(new Long(0));
            FineType ft = FineType.create(value);
            fineTypeID = ft.getFineTypeID();
            assertEquals(DESCRIPTION, ft.getDescription());
            assertEquals(siteID, ft.getSiteID());
            // The description goes through makeSafeSQLString before being placed in the N''
            // literal, and a count of exactly 1 shows create wrote one row for this site and
            // description.
            assertEquals(
                    "not in database",
                    1,
                    DbUtilCommon
                            .getQueryCount(
                                    conn,
                                    "SELECT COUNT(*) FROM FineType WHERE SiteID = "
                                            + siteID
                                            + " AND Description = N'"
                                            + QueryBuffer
                                                    .makeSafeSQLString(DESCRIPTION)
                                            + "'"));
            try {
                // Same site and same description as the row already created, so this create must
                // throw CreateException.
                FineType.create(value);
                fail("Should not allow duplicate in system");
            }
            catch (CreateException cex) {
            }
        }
        finally {
            // fineTypeID is still null here if create threw before the ID was read.
            TestFineType.removeFineType(fineTypeID);
        }
    }

    /**
     * Traces which currency unit a fine type ends up with. With no district setting, a new fine
     * type gets USD, an explicit EUR is kept, and setting null falls back to USD. After a district
     * configuration names GBP, a new fine type and a null reset both give GBP. Clearing the amount
     * is expected to leave the currency unit null.
     */
    public void testCreateAndUpdateUsesFineCurrencyUnit() throws Exception {
        Long fineTypeID_USD = null;
        Long fineTypeID_GBP = null;
        try {
            setup.trackAdds();

            Long currencyUnitID_USD = CurrencyUnit.findByCharacterCode("USD")
                    .getCurrencyUnitID();
            assertNotNull("currencyUnitID_USD", currencyUnitID_USD);

            Long currencyUnitID_GBP = CurrencyUnit.findByCharacterCode("GBP")
                    .getCurrencyUnitID();
            assertNotNull("currencyUnitID_GBP", currencyUnitID_GBP);

            Long currencyUnitID_EUR = CurrencyUnit.findByCharacterCode("EUR")
                    .getCurrencyUnitID();
            assertNotNull("currencyUnitID_EUR", currencyUnitID_EUR);

            // These two checks let the later assertions tell the USD default from the GBP default
            // and from an explicit EUR.
            assertFalse("USD must be different ID than GBP", currencyUnitID_USD
                    .equals(currencyUnitID_GBP));
            assertFalse("GBP must be different ID than EUR", currencyUnitID_GBP
                    .equals(currencyUnitID_EUR));

            FineTypeVO vo = FineTypeVO.getInstance();
            vo.setSiteID(setup.getSiteID());
            vo.setDescription("My USD Fine Type");
            vo.setAmount(new Long(12345));
            FineType ft = FineType.create(vo);
            fineTypeID_USD = ft.getFineTypeID();

            assertEquals("default fine currency unit ID should be USD",
                    currencyUnitID_USD, ft.getCurrencyUnitID());

            ft.setCurrencyUnitID(currencyUnitID_EUR);
            // EJBHelper.update returns the bean that the next assertion reads, so its result
            // replaces ft each time.
            ft = EJBHelper.update(ft);

            assertEquals("fine currency unit ID should be EUR",
                    currencyUnitID_EUR, ft.getCurrencyUnitID());

            ft.setCurrencyUnitID(null);
            ft = EJBHelper.update(ft);

            assertEquals("fine currency unit ID should be USD",
                    currencyUnitID_USD, ft.getCurrencyUnitID());

            // configure GBP as the district fine currency unit
            TestConfigDistrict configDistrict = TestConfigDistrict
                    .getInstance("fr,FR, ");
            configDistrict.setFineCurrencyUnitID(currencyUnitID_GBP);
            // Registered through setup, so setup.removeAdds in the finally block removes this
            // configuration after the fine types are gone.
            setup.add(configDistrict);

            vo = FineTypeVO.getInstance();
            vo.setSiteID(setup.getSiteID());
            vo.setDescription("My GBP Fine Type");
            vo.setAmount(new Long(12345));
            ft = FineType.create(vo);
            fineTypeID_GBP = ft.getFineTypeID();

            assertEquals("default fine currency unit ID should be GBP",
                    currencyUnitID_GBP, ft.getCurrencyUnitID());

            ft.setCurrencyUnitID(currencyUnitID_EUR);
            ft = EJBHelper.update(ft);

            assertEquals("fine currency unit ID should be EUR",
                    currencyUnitID_EUR, ft.getCurrencyUnitID());

            ft.setCurrencyUnitID(null);
            ft = EJBHelper.update(ft);

            assertEquals("fine currency unit ID should be GBP",
                    currencyUnitID_GBP, ft.getCurrencyUnitID());

            // Once the amount is cleared, the currency unit is expected to be null rather than
            // either default.
            ft.setAmount(null);
            ft = EJBHelper.update(ft);

            assertNull("fine currency unit ID should be NULL", ft
                    .getCurrencyUnitID());
        }
        finally {
            // Both fine types are removed before removeAdds, so they go before the district
            // configuration that set the GBP default is undone.
            TestFineType.removeFineType(fineTypeID_USD);
            TestFineType.removeFineType(fineTypeID_GBP);
            setup.removeAdds();
        }
    }

    /**
     * A 40-character description is stored cut to its first 30 characters. Passing the full 40
     * characters to findBySiteAndDescription must still return the same row, so the finder has to
     * cut its argument the same way create does.
     */
    public void testMaxFields() throws Exception {
        Long siteID = setup.getSiteID();
        Long fineTypeID = null;
        String DESCRIPTION = RandomHelper.getChars(40);
        try {
            FineTypeVO value = FineTypeVO.getInstance();
            value.setSiteID(siteID);
            value.setDescription(DESCRIPTION);
            value.setAmount(new Long(0));
            FineType ft = FineType.create(value);
            fineTypeID = ft.getFineTypeID();
            assertEquals(DESCRIPTION.substring(0, 30), ft.getDescription());
            ft = FineType.findBySiteAndDescription(siteID, DESCRIPTION);
            assertEquals(
                    "incorrect FineType (expected finder to truncate long decription - same as we do on create)",
                    fineTypeID, ft.getFineTypeID());
        }
        finally {
            TestFineType.removeFineType(fineTypeID);
        }

    }

    /**
     * The description contains a single quote. A second fine type on the same site has a different
     * description, and a fine type on another site has the same description. The finder must
     * return only the one that matches both site and description.
     */
    public void testFindBySiteAndDescription() throws Exception {
        Long siteID = setup.getSiteID();
        Long siteID1 = null;
        Long fineTypeLocal = null;
        Long fineTypeLocal1 = null;
        Long fineTypeOffsite = null;
        String DESCRIPTION = RandomHelper.getChars(5) + "'"
                + RandomHelper.getChars(5);
        try {
            siteID1 = TestSiteHelper.addSite();
            fineTypeLocal = TestFineType.addFineType(siteID, DESCRIPTION);
            fineTypeLocal1 = TestFineType.addFineType(siteID, RandomHelper
                    .getChars(10));
            fineTypeOffsite = TestFineType.addFineType(siteID1, DESCRIPTION);

            FineType ft = FineType.findBySiteAndDescription(siteID, DESCRIPTION);
            assertEquals(fineTypeLocal, ft.getFineTypeID());
        }

        finally {
            TestFineType.removeFineType(fineTypeLocal);
            TestFineType.removeFineType(fineTypeLocal1);
            TestFineType.removeFineType(fineTypeOffsite);
            // The extra site is removed last, after the fine type that belongs to it.
            EntityTestSetup.removeSiteBackDoor(siteID1);
        }
    }

    /**
     * Takes a starting count, adds two fine types to the test site and one to another site, and
     * expects the count to rise by exactly two. For example, 4 before gives 6 after. Every
     * returned fine type must belong to the test site.
     */
    public void testFindBySite() throws Exception {
        Long siteID = setup.getSiteID();
        Long siteID1 = null;
        Long fineTypeLocal = null;
        Long fineTypeLocal1 = null;
        Long fineTypeOffsite = null;
        String DESCRIPTION = "AA" + RandomHelper.getChars(5) + "'"
                + RandomHelper.getChars(5);
        try {
            siteID1 = TestSiteHelper.addSite();

            Collection fineTypes = null;
            fineTypes = FineType.findBySiteID(siteID);

            // A null collection from the finder counts as zero fine types.
            int startingCount = (fineTypes == null) ? 0 : fineTypes.size();

            fineTypeLocal = TestFineType.addFineType(siteID, DESCRIPTION);
            fineTypeLocal1 = TestFineType.addFineType(siteID, "AA"
                    + RandomHelper.getChars(10));
            fineTypeOffsite = TestFineType.addFineType(siteID1, DESCRIPTION);

            fineTypes = FineType.findBySiteID(siteID);

            assertEquals(startingCount + 2, fineTypes.size());
            FineType item;
            Iterator iter = fineTypes.iterator();
            while (iter.hasNext()) {
                item = (FineType) iter.next();
                assertEquals(siteID, item.getSiteID());
            }
        }

        finally {
            TestFineType.removeFineType(fineTypeLocal);
            TestFineType.removeFineType(fineTypeLocal1);
            TestFineType.removeFineType(fineTypeOffsite);
            EntityTestSetup.removeSiteBackDoor(siteID1);
        }
    }

    /**
     * The IDs are stored in the order the descriptions should sort (AAA at index 0, AAB at 1, AAC
     * at 2), but the rows are inserted as AAC, AAA, AAB, so insertion order alone cannot pass the
     * check.
     */
    public void testFindBySiteSortsByDescription() throws Exception {
        Long siteID = setup.getSiteID();
        Long fineTypeIDs[] = new Long[3];
        String DESCRIPTION_1 = "AAB" + RandomHelper.getChars(10);
        String DESCRIPTION_2 = "AAA" + RandomHelper.getChars(10);
        String DESCRIPTION_3 = "AAC" + RandomHelper.getChars(10);
        try {
            Collection fineTypes = FineType.findBySiteID(siteID);

            int startingCount = (fineTypes == null) ? 0 : fineTypes.size();

            fineTypeIDs[2] = TestFineType.addFineType(siteID, DESCRIPTION_3);
            fineTypeIDs[0] = TestFineType.addFineType(siteID, DESCRIPTION_2);
            fineTypeIDs[1] = TestFineType.addFineType(siteID, DESCRIPTION_1);

            fineTypes = FineType.findBySiteID(siteID);
            assertEquals(startingCount + 3, fineTypes.size());
            FineType item;
            Iterator iter = fineTypes.iterator();
            int index = 0;
            // Only the first three results are compared, so the test passes only when the three
            // new descriptions sort ahead of any fine types the site already had.
            while (iter.hasNext() && index < 3) {
                item = (FineType) iter.next();
                assertEquals(fineTypeIDs[index++], item.getFineTypeID());
            }
        }

        finally {
            TestFineType.removeFineType(fineTypeIDs[2]);
            TestFineType.removeFineType(fineTypeIDs[1]);
            TestFineType.removeFineType(fineTypeIDs[0]);
        }
    }

    /**
     * Removing a fine type that a fine still refers to is expected to leave the fine in place with
     * a null fineTypeID, checked both in the table and through the Fine entity.
     */
    public void testDeleteFineTypeAutoMagicallySetsExistingFineTypesToNull()
            throws Exception {
        TestPatron tp = TestPatron.getInstance();
        Long fineTypeID = null;
        Long fineID = null;
        Long siteID = setup.getSiteID();
        try {
            setup.add(tp);
            fineTypeID = TestFineType
                    .addFineType(siteID, "PatronSpecific");
            fineID = TestFine
                    .addFineUserDefined(siteID, tp.getPatronID(), fineTypeID, 500L);

            FineType ft = FineType.findByPrimaryKey(fineTypeID);
            Fine fine = Fine.findByPrimaryKey(fineID);

            ft.remove();
            // Cleared so the finally block does not try to remove the fine type a second time.
            fineTypeID = null;
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM FINE WHERE FINEID = " + fineID
                            + " AND fineTypeID IS NULL"));
            // The Fine bean was loaded before the removal, so it is refreshed to pick up the null
            // fineTypeID from the database.
            fine = EJBHelper.refresh(fine);
            assertNull(fine.getFineTypeID());
        }
        finally {
            TestFine.removeFine(fineID);
            TestFineType.removeFineType(fineTypeID);
            EntityTestSetup.remove(tp);
        }
    }

    /**
     * Checks that the CopySpecific flag passed to create reaches the column as 1, that an update
     * writes 0, and that a value changed directly in the table is seen after the entity cache is
     * cleared.
     */
    public void testCreateAndLoadCopySpecificFlag() throws Exception {
        FineType fineType = null;
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();
        try {
            fineType = FineType.create(FineTypeVO.getInstance(null, siteID,
                    true, "description", new Long(0), 0));
            assertEquals("copy specific flag stored in db", 1, DbUtilCommon
                    .getQueryCount(conn,
                            "SELECT COUNT(*) FROM FineType WHERE FineTypeID = "
                                    + fineType.getFineTypeID()
                                    + " AND CopySpecific=1"));
            fineType.setCopySpecific(false);
            fineType = EJBHelper.update(fineType);
            assertTrue("copy specific", !fineType.isCopySpecific());
            assertEquals("copy specific flag stored in db", 1, DbUtilCommon
                    .getQueryCount(conn,
                            "SELECT COUNT(*) FROM FineType WHERE FineTypeID = "
                                    + fineType.getFineTypeID()
                                    + " AND CopySpecific=0"));

            // This SQL bypasses the entity layer, so the cached bean still holds false until the
            // cache entry for this key is invalidated below.
            DbUtilCommon
                    .executeUpdate(conn,
                            "UPDATE FineType SET CopySpecific = 1 WHERE FineTypeID = "
                                    + fineType.getFineTypeID());
            EJBHelper.invalidateEntityCache(FineType.class, fineType
                    .getFineTypeID());
            // This lookup is expected to load the row again from the table, which now has
            // CopySpecific set to 1.
            fineType = FineType.findByPrimaryKey(fineType.getFineTypeID());
            assertTrue("copys specific", fineType.isCopySpecific());

        }
        finally {
            EJBHelper.removeNoThrow(fineType);
        }
    }

    /**
     * Runs this class on its own through DestinyTestRunner by passing the class name.
     */
    public static void main(String[] args) throws Exception {
        String testCaseName[] = { FineTypeTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Assigned only in suite(); every test reads its site and connection from this field, so the
     * tests depend on running through suite().
     */
    private static EntityTestSetup setup = null;

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * The TestSuite made here is empty, so countTestCases() is below 1 and getSpecificTestMethods
     * always supplies the tests. The result is then wrapped in EntityTestSetup, which is kept in
     * setup.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        if ((testType != null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(FineTypeTest.class);
        }

        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
