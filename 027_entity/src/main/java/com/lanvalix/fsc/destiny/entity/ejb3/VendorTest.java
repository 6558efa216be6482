/*
 * Tests the Vendor entity against a live database: each test creates vendors through Vendor.create
 * or TestTextbookVendor, drives the entity's finders and updates, and checks the resulting rows
 * with direct SQL counts on the Vendor table. suite() wraps the selected test methods in an
 * EntityTestSetup and stores it in the static setup field, so suite() must run before any test
 * that calls setup.getConnection(). Most tests undo their changes in a finally block, either
 * through EntityTestSetup.resetDefaultVendors or by removing the rows they created. The two
 * trigger tests link a vendor to a BibMaster's textbook and check that renaming or deleting the
 * vendor is reflected on that textbook.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookVendor;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class VendorTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Per-unit settings
     */
    private static EntityTestSetup setup = null;

    public VendorTest(String name) {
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
     * Unit test for:
     * <ul>
     * <li>findByPrimaryKey</li>
     * <li>remove</li>
     * </ul>
     */
    public void testFindByPrimaryKeyAndRemove() throws Exception {
        // The connection comes from the suite-level setup, so the later COUNT query reads the
        // table directly instead of going through the entity layer.
        Connection conn = setup.getConnection();

        try {
        	String name = RandomHelper.getChars(10);
            Vendor vendor = Vendor.create(name);
            Long VendorID = vendor.getVendorID();

            // This second vendor is never referenced again; it stays in the table during the
            // lookup and removal, and the finally block's resetDefaultVendors is left to deal with
            // it.
            Vendor.create("NotFound");

            // drop the reference and look the vendor up again
            vendor = null;
            // The vendor is looked up again by its saved ID, so the removal below acts on the
            // instance the finder returned.
            vendor = Vendor.findByPrimaryKey(VendorID);

            // remove it.
            EJBHelper.removeNoThrow(vendor);

            // verify removal
            assertEquals("should be removed", 0L, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Vendor WHERE VendorID = " + VendorID));

            // verify find fails
            try {
                // The finder must throw FinderException for the removed ID; if it returns, fail()
                // raises an assertion error, which the FinderException catch does not swallow.
                Vendor.findByPrimaryKey(VendorID);
                fail("should be removed");
            } catch (FinderException fex) {}
        } finally {
            // reset vendors
            EntityTestSetup.resetDefaultVendors(setup.getConnection());
        }
    }

    /**
     * Unit test for:
     * <ul>
     * <li>create</li>
     * <li>update</li>
     * </ul>
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void testCreateAndUpdate() throws Exception {
        Connection conn = setup.getConnection();
        Vendor vendor = null;

        // create a bean
        try {

            String name = RandomHelper.getChars(10);
            vendor = Vendor.create(name);
            assertEquals("Name", name, vendor.getName());
            // The name is escaped with makeSafeSQLString and placed in an N'...' literal; a count
            // of exactly 1 shows that create wrote one row.
            long count = DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Vendor WHERE Name = N'"
                    + QueryBuffer.makeSafeSQLString(name) + "'");
            assertEquals("in the database", 1L, count);

            // update the name
            name = RandomHelper.getChars(10);
            vendor.setName(name);
            vendor = EJBHelper.update(vendor);
            assertEquals("Name", name, vendor.getName());
            // After the update, the row must also carry nameSortKey equal to makeSortKey(name,
            // 300), so the update path recomputes the sort key together with the name.
            count = DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Vendor WHERE Name = N'"
                    + QueryBuffer.makeSafeSQLString(name) + "' and nameSortKey = N'"
                    + StringHelper.makeSortKey(name, 300) + "'");
            assertEquals("in the database", 1L, count);

            // The name is then changed with raw SQL, out of the entity layer's sight, to check
            // that a fresh lookup reads the database.
            String newName = RandomHelper.getChars(10);
            // change the name in the database
            DbUtilCommon.executeUpdate(conn, "UPDATE Vendor SET Name = N'" + QueryBuffer.makeSafeSQLString(newName)
                    + "'" + " WHERE Name = N'" + QueryBuffer.makeSafeSQLString(name) + "'");

            // verify name change in the database
            EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.Vendor", vendor.getVendorID());
            // The cache entry for this ID was invalidated just before, so this lookup must return
            // the name written by the UPDATE statement.
            vendor = Vendor.findByPrimaryKey(vendor.getVendorID());
            assertEquals(newName, vendor.getName());
        } finally {
            // reset vendors
            EntityTestSetup.resetDefaultVendors(setup.getConnection());
        }
    }

    /**
     * Unit test for:
     * <ul>
     * <li>findAll</li>
     * </ul>
     */
    public void testFindByAll() throws Exception {
        // Any entry still null, because an assertion failed before its vendor was added, is passed
        // to removeVendors in the finally block as is.
        Long[] Vendors = new Long[3];
        Collection c = null;

        try {
            // remove all of the vendors
            EntityTestSetup.removeAllVendors(setup.getConnection(), true);

            // With every vendor removed, findByAll must return an empty collection, not null.
            c = Vendor.findByAll();
            assertNotNull(c);
            assertEquals(0, c.size());
            Vendors[0] = TestTextbookVendor.addVendor("B" + RandomHelper.getChars(5));
            Vendors[1] = TestTextbookVendor.addVendor("A" + RandomHelper.getChars(5));
            Vendors[2] = TestTextbookVendor.addVendor("C" + RandomHelper.getChars(5));

            c = Vendor.findByAll();
            assertNotNull(c);
            assertEquals(3, c.size());

            // The vendors are added in the order B, A, C, yet the expected order is Vendors[1]
            // ("A..."), Vendors[0] ("B..."), Vendors[2] ("C..."), so findByAll sorts by name; the
            // one-letter prefixes fix that order whatever the random suffixes are.
            Iterator itr = c.iterator();
            assertEquals("sorting", Vendors[1], ((Vendor) itr.next()).getVendorID());
            assertEquals("sorting", Vendors[0], ((Vendor) itr.next()).getVendorID());
            assertEquals("sorting", Vendors[2], ((Vendor) itr.next()).getVendorID());
        } finally {
            TestTextbookVendor.removeVendors(Vendors);
        }
    }

    /**
     * Unit test for:
     * <ul>
     * <li>findByName</li>
     * <li>create</li>
     * </ul>
     */
    public void testFindByNameAndMaxLength() throws Exception {
        // The name is 200 characters long; create keeps only the leftmost 150, which both
        // assertions check.
        final String TOO_LONG = RandomHelper.getChars(200);
        Vendor pub;

        try {
            Vendor.create("NotFound");
            pub = Vendor.create(TOO_LONG);
            assertEquals(StringHelper.leftMost(TOO_LONG, 150), pub.getName());

            // The lookup is given the full 200-character string, yet it must still return the
            // vendor whose stored name is the 150-character prefix.
            pub = Vendor.findByName(TOO_LONG);
            assertEquals(StringHelper.leftMost(TOO_LONG, 150), pub.getName());
        } finally {
            // reset vendors
            EntityTestSetup.resetDefaultVendors(setup.getConnection());
        }
    }

    /**
     * Unit test for:
     * <ul>
     * <li>vendor update trigger</li>
     * </ul>
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void testVendorUpdateTrigger() throws Exception {

        BibMaster bm = null;

        // declare objects to be removed.
        Vendor vendor = null;
        final String VENDOR_NAME = RandomHelper.getChars(10);

        try {
            // The vendor is first created with an extra "a" and only later renamed to VENDOR_NAME,
            // so the final assertion passes only if the rename reaches the textbook.
            vendor = Vendor.create(VENDOR_NAME + "a");

            bm = BibMaster.createBibMaster(false, 1);
            bm.getBibTextbook().setVendorID(vendor.getVendorID());
            EJBHelper.update(bm.getBibTextbook());
            vendor.setName(VENDOR_NAME);
            vendor = EJBHelper.update(vendor);

            // The BibMaster is looked up again, so getVendor() on its textbook shows the vendor
            // name after the rename.
            bm = BibMaster.findByPrimaryKey(bm.getBibID());
            assertEquals("Vendor", VENDOR_NAME, bm.getBibTextbook().getVendor());
        } finally {
            // remove in reverse creation order
            EJBHelper.removeNoThrow(bm);
            EJBHelper.removeNoThrow(vendor);
        }
    }

    /**
     * Unit test for:
     * <ul>
     * <li>vendor delete trigger</li>
     * </ul>
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void testVendorDeleteTrigger() throws Exception {

        BibMaster bm = null;

        // declare objects to be removed.
        Vendor vendor = null;
        final String VENDOR_NAME = RandomHelper.getChars(10);

        try {
            vendor = Vendor.create(VENDOR_NAME);

            bm = BibMaster.createBibMaster(false, 1);
            bm.getBibTextbook().setVendorID(vendor.getVendorID());
            EJBHelper.update(bm.getBibTextbook());
            // forceWrite makes the textbook's new vendor ID visible to the lookup in the assertion
            // on the next line.
            EJBHelper.forceWrite();
            assertEquals("Vendor ID on bibtextbook is not correct." , vendor.getVendorID(), BibMaster.findByPrimaryKey(bm.getBibID()).getBibTextbook().getVendorID());
            vendor.remove();
            // Clearing the reference after remove() means the finally block's removeNoThrow is
            // handed null instead of the deleted vendor.
            vendor = null;
            // The BibMaster is reloaded, so the assertions see the textbook state after the vendor
            // delete, with both the vendor name and the vendor ID null.
            bm = EJBHelper.refresh(bm);
            assertNull("Vendor", bm.getBibTextbook().getVendor());
            assertNull("VendorID", bm.getBibTextbook().getVendorID());
        } finally {
            // remove in reverse creation order. this properly handles the delete trigger
            EJBHelper.removeNoThrow(bm);
            EJBHelper.removeNoThrow(vendor);
        }
    }


    public static void main(String[] args) throws Exception {
        String[] testCaseName = { VendorTest.class.getName() };

        // The configurator runs before the runner starts the tests.
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        // The test_type system property decides whether specific test methods are picked.
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // if test_type = null then test_type should be UNIT, and no tests are written yet
        // if test_type = null and instead of UNIT something else is used and there are
        // tests written then the wrong test will be set to be a part of the suite.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            // newSuite has just been created empty, so countTestCases() is 0 and this branch runs
            // whatever test_type holds; getSpecificTestMethods selects the methods that make up
            // the suite.
            newSuite = getSpecificTestMethods(VendorTest.class);
        }

        // setup steps for all tests
        setup = new EntityTestSetup(newSuite);

        // The returned wrapper is also kept in the static setup field, which the tests read for
        // their connection.
        return setup;
    }
}
