/*
 * Tests textbook copy entities against a live database through a shared BibMasterTestSetup, which
 * suite() builds and stores in a static field. That setup supplies the connection, the site ID and
 * the add tracking that every test relies on. Most tests call trackAdds, add their test rows, then
 * call removeAdds in a finally block so the rows are deleted even when an assertion fails. Barcode
 * rules are checked both ways: a consumable instructional classification makes inserts and updates
 * that carry a barcode fail with SQL error 50003, while a non-consumable one lets them through.
 * The remaining tests check stored fields, a billed-date check constraint, currency unit
 * defaulting and the condition names. Results are confirmed with direct COUNT queries on the Copy
 * table rather than through the entity layer.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.database.SQLErrors;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilder;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CopyTextbookTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	public static final String TEST_MODE = "DISTRICT";

	
	public CopyTextbookTest(String Name_) {
		super(Name_);
	}
	
	/**
	 * Assigned only in suite(); every test dereferences it at once, so the tests must run inside
	 * the suite that suite() returns.
	 */
	private static BibMasterTestSetup setup = null;
	
    public void testAddCopy_ConsumableTextbook_BlocksBarcode() throws Exception {
    	
    	TestTextbook text = new TestTextbook();
    	TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
    	Long copyIDNoBarcode = null;
		Long copyIDWithBarcode = null;
    	// Used for raw COUNT queries so the assertions see what the database holds, not what the
    	// entity reports.
    	Connection conn = setup.getConnection();
    	
        try {
        	// Must come before any setup.add so that removeAdds in the finally block knows which
        	// rows to delete.
        	setup.trackAdds();

        	// Consumable is the condition under which a barcode must be refused.
        	testIC.setConsumable(true);
            setup.add(testIC);	
            // The classification is added first because its generated ID only exists after the add
            // and the textbook must reference it.
            text.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
            setup.add(text);
        	

            // Built directly with Copy.create rather than through the setup, so this copy is not
            // tracked and is removed by hand in the finally block.
            CopyVO copyValue = (CopyVO)MagicVOBuilder.buildVO(CopyVO.class);
            copyValue.setCollectionType(1);
            copyValue.setBibID(text.getBibID());		
            copyValue.setStatus(CopySpecs.STATUS_AVAILABLE);
            copyValue.setCopyBarcode(null);	
            // Each copy gets its own freshly built CopyTextbookVO, matching the second copy below.
            copyValue.setCopyTextbookValue((CopyTextbookVO)MagicVOBuilder.buildVO(CopyTextbookVO.class));
            Copy copy = Copy.create(copyValue);
            copyIDNoBarcode = copy.getCopyID();
            
            // The count is 1 only if the row exists and its barcode column is NULL.
            assertEquals("should be stored in database", 1, DbUtil.getQueryCount(conn,
            		"SELECT COUNT(*) FROM Copy WHERE CopyID = " + copyIDNoBarcode + " AND CopyBarcode IS NULL"));
            
            copyValue = (CopyVO)MagicVOBuilder.buildVO(CopyVO.class);
            copyValue.setCollectionType(1);
            copyValue.setBibID(text.getBibID());		
            copyValue.setStatus(CopySpecs.STATUS_AVAILABLE);
            copyValue.setCopyBarcode(RandomHelper.getBarcode(14));	
            copyValue.setCopyTextbookValue((CopyTextbookVO)MagicVOBuilder.buildVO(CopyTextbookVO.class));
            
            // Copy.create is expected to throw; if it returns, fail raises an assertion error,
            // which catch(Exception) does not swallow.
            try {
            	copy = Copy.create(copyValue);
                copyIDWithBarcode = copy.getCopyID();
                fail("copy should not have been added");
            } catch(Exception ex) {
            	// Passes only when error number 50003 appears in the cause chain, so an unrelated
            	// failure is not mistaken for the barcode rule.
            	assertTrue(SQLErrors.isCausedBy(ex, new int[]{50003}));
            }
            
            // When create throws, copyIDWithBarcode stays null and the query ends in "CopyID =
            // null", which matches no row, giving the expected 0.
            assertEquals("should not be stored in database", 0, DbUtil.getQueryCount(conn,
            		"SELECT COUNT(*) FROM Copy WHERE CopyID = " + copyIDWithBarcode));
            
            
        } finally {
        	// Either ID may be null here; the untracked copies are removed before removeAdds
        	// deletes the textbook and classification they were built on.
        	TestCopyHelper.removeCopy(copyIDNoBarcode);
        	TestCopyHelper.removeCopy(copyIDWithBarcode);
            setup.removeAdds();
        }
    	
    }
    
	public void testUpdateCopy_ConsumableTextbook_BlocksBarcode() throws Exception {
    	
    	TestTextbook text = new TestTextbook();
    	TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
    	TestCopyTextbook textCopy = new TestCopyTextbook();
    	Connection conn = setup.getConnection();
    	
        try {
        	setup.trackAdds();

        	testIC.setConsumable(true);
            setup.add(testIC);	
            text.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
            setup.add(text);

            // create test copy
            textCopy.setBarcode(null); // copy must have a null barcode since our TIC is consumable
            // Added through TestCopyHelper, not the setup, at the setup's site.
            TestCopyHelper.addCopy(setup.getSiteID(), text, textCopy);
            assertEquals("should be stored in database", 1, DbUtil.getQueryCount(conn,
            		"SELECT COUNT(*) FROM Copy WHERE CopyID = " + textCopy.getCopyID() + " AND CopyBarcode IS NULL"));
            
            // The copy is reloaded by primary key so the barcode change goes through the entity
            // update path, not through insert.
            Copy copy = Copy.findByPrimaryKey(textCopy.getCopyID());
            try {
            	copy.setCopyBarcode(RandomHelper.getBarcode(14));
                EJBHelper.update(copy);
                fail("copy should not have been added");
            } catch(Exception ex) {
            	assertTrue(SQLErrors.isCausedBy(ex, new int[]{50003}));
            }
            
            // Checks SortableCopyBarcode, not CopyBarcode, to confirm that the failed update left
            // no barcode in the stored row.
            assertEquals("should not have stored barcode in database", 1, DbUtil.getQueryCount(conn,
            		"SELECT COUNT(*) FROM Copy WHERE CopyID = " + textCopy.getCopyID() + " AND SortableCopyBarcode IS NULL"));
                 
        } finally {
            setup.removeAdds();
        }
    	
    }
	
	public void testAddCopy_NonConsumableTextbook_AllowsBarcode() throws Exception {
		
    	TestTextbook text = new TestTextbook();
    	TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
    	Long copyIDNoBarcode = null;
		Long copyIDWithBarcode = null;
    	Connection conn = setup.getConnection();
    	
        try {
        	setup.trackAdds();
        	
        	// Set explicitly to false, so this test does not depend on the classification's
        	// initial state.
        	testIC.setConsumable(false);
            setup.add(testIC);	
            text.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
            setup.add(text);
        	

            CopyVO copyValue = (CopyVO)MagicVOBuilder.buildVO(CopyVO.class);
            copyValue.setCollectionType(1);
            copyValue.setBibID(text.getBibID());		
            copyValue.setStatus(CopySpecs.STATUS_AVAILABLE);
            copyValue.setCopyBarcode(null);	
            copyValue.setCopyTextbookValue((CopyTextbookVO)MagicVOBuilder.buildVO(CopyTextbookVO.class));
            Copy copy = Copy.create(copyValue);
            copyIDNoBarcode = copy.getCopyID();
            
            assertEquals("should be stored in database", 1, DbUtil.getQueryCount(conn,
            		"SELECT COUNT(*) FROM Copy WHERE CopyID = " + copyIDNoBarcode + " AND CopyBarcode IS NULL"));
            
            
            copyValue = (CopyVO)MagicVOBuilder.buildVO(CopyVO.class);
            copyValue.setCollectionType(1);
            copyValue.setBibID(text.getBibID());		
            copyValue.setStatus(CopySpecs.STATUS_AVAILABLE);
            copyValue.setCopyBarcode(RandomHelper.getBarcode(14));	
            copyValue.setCopyTextbookValue((CopyTextbookVO)MagicVOBuilder.buildVO(CopyTextbookVO.class));
            

            copy = Copy.create(copyValue);
            copyIDWithBarcode = copy.getCopyID();

            // Expects exactly one row, showing the barcode was kept on insert.
            assertEquals("should not be stored in database", 1, DbUtil.getQueryCount(conn,
            		"SELECT COUNT(*) FROM Copy WHERE CopyID = " + copyIDWithBarcode + " AND CopyBarcode IS NOT NULL"));
            
            
        } finally {
        	TestCopyHelper.removeCopy(copyIDNoBarcode);
        	TestCopyHelper.removeCopy(copyIDWithBarcode);
            setup.removeAdds();
        }
    	
    }

	public void testUpdateCopy_NonConsumableTextbook_AllowsBarcode() throws Exception {
    	
    	TestTextbook text = new TestTextbook();
    	TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
    	TestCopyTextbook textCopy = new TestCopyTextbook();
    	Connection conn = setup.getConnection();
    	
        try {
        	setup.trackAdds();

            // Consumable is never set here, so the result rests on the state that getInstance
            // gives the classification.
            setup.add(testIC);	
            text.setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
            setup.add(text);

            // create test copy
            textCopy.setBarcode(null);
            TestCopyHelper.addCopy(setup.getSiteID(), text, textCopy);
            assertEquals("should be stored in database", 1, DbUtil.getQueryCount(conn,
            		"SELECT COUNT(*) FROM Copy WHERE CopyID = " + textCopy.getCopyID() + " AND CopyBarcode IS NULL"));
            
            Copy copy = Copy.findByPrimaryKey(textCopy.getCopyID());
         
            copy.setCopyBarcode(RandomHelper.getBarcode(14));
            // No exception is expected; any failure propagates and fails the test.
            EJBHelper.update(copy);
            
            // A non-null SortableCopyBarcode shows the update wrote the barcode through.
            assertEquals("should not have stored barcode in database", 1, DbUtil.getQueryCount(conn,
            		"SELECT COUNT(*) FROM Copy WHERE CopyID = " + textCopy.getCopyID() + " AND SortableCopyBarcode IS NOT NULL"));
                 
        } finally {
            setup.removeAdds();
        }
    	
    }
	
	
	public void testUnknownBarcode() throws Exception {
		TestTextbookBibAndCopy tbCopy = new TestTextbookBibAndCopy();
		Connection conn = setup.getConnection();
		
		try {
			setup.trackAdds(); 
			setup.add(tbCopy);
			CopyTextbook ct = CopyTextbook.findByPrimaryKey(tbCopy.getCopyID());			

			// Hands the check of the unknownBarcode boolean to AutoEntityTestHelper, naming the
			// CopyTextbook table, its copyID key and the field; false is passed through as given.
			AutoEntityTestHelper.autoTestBooleanField(conn, ct, tbCopy.getCopyID(), false, "CopyTextbook", "copyID", "unknownBarcode", "unknownBarcode");
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testDeleteOnCheckin() throws Exception {
		TestTextbookBibAndCopy tbCopy = new TestTextbookBibAndCopy();
		Connection conn = setup.getConnection();
		
		try {
			setup.trackAdds(); 
			setup.add(tbCopy);
			CopyTextbook ct = CopyTextbook.findByPrimaryKey(tbCopy.getCopyID());			
			
			// Same helper as the unknownBarcode test, applied to the deleteOnCheckin field.
			AutoEntityTestHelper.autoTestBooleanField(conn, ct, tbCopy.getCopyID(), false, "CopyTextbook", "copyID", "deleteOnCheckin", "deleteOnCheckin");
		} finally {
			setup.removeAdds();			
		}
	}

	public void testBudgetCategory() throws Exception {
		TestTextbookBibAndCopy tbCopy = new TestTextbookBibAndCopy();
		TestTextbookBudgetCategory tbc = TestTextbookBudgetCategory.getInstance();
		
		try {
			setup.trackAdds();
			// The budget category is added before the copy so that its generated ID can be set on
			// the test copy.
			setup.add(tbc);
			tbCopy.getTestCopy().setBudgetCategoryID(tbc.getTextbookBudgetCategoryID());
			setup.add(tbCopy);
			CopyTextbook ct = CopyTextbook.findByPrimaryKey(tbCopy.getCopyID());
			// Compares the ID that was set before insert with the one read back through the
			// entity's value object.
			assertEquals("Budget Category is incorrect", tbc.getTextbookBudgetCategoryID(), ct.getCopyTextbookValue().getBudgetCategoryID());
			
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Passes as long as a consumable copy with no barcode can be given a patron and the
	 * checked-out status, and the update throws nothing.
	 */
	public void testUpdateCopy_ConsumableTextbook_CanCheckout() throws Exception {
		
		TestTextbookBibAndCopy text = new TestTextbookBibAndCopy();
    	TestTextbookInstructionalClassification testIC = TestTextbookInstructionalClassification.getInstance();
    	TestPatron patron = TestPatron.getInstance();
    	
    	try {
    		setup.trackAdds();
    		
    		setup.add(patron);
        	
        	testIC.setConsumable(true);
            setup.add(testIC);	
            text.getTestBib().setTextbookInstructionalClassificationID(testIC.getTextbookInstructionalClassificationID());
            // The barcode must be null, since a consumable classification makes a barcoded copy
            // fail with 50003.
            text.setBarcode(null);
            setup.add(text);
            
            Copy c = Copy.findByPrimaryKey(text.getCopyID());
    		// The patron was added first so that its ID exists when it is assigned to the copy.
    		c.setPatronID(patron.getPatronID());
    		c.setStatus(CopySpecs.STATUS_CHECKED_OUT);
    		c = EJBHelper.update(c);
    		
    	} finally {
    		setup.removeAdds();
    	}		
	}

	public void testOrderNumber() throws Exception {
		
		TestTextbookBibAndCopy tbCopy = new TestTextbookBibAndCopy();
		
		try {
			
			setup.trackAdds();			
			
			
			// A fixed purchase order number is stored and then compared with the value loaded back
			// by primary key.
			tbCopy.getTestCopy().setPurchaseOrderNumber("lala17892");
			setup.add(tbCopy);
			CopyTextbook ct = CopyTextbook.findByPrimaryKey(tbCopy.getCopyID());
			assertEquals("Purchase Order Number is incorrect", tbCopy.getTestCopy().getPurchaseOrderNumber(), ct.getCopyTextbookValue().getPurchaseOrderNumber());
			
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testBilledDateAndAmountCheckConstraint() throws Exception {
		try {
			setup.trackAdds();
			
			TestTextbookBibAndCopy tbCopy = new TestTextbookBibAndCopy();
			setup.add(tbCopy);
			
			try {
				// Setting BilledDate alone on a copy with no StateCopyID is expected to be
				// rejected by the database; the empty catch accepts any exception.
				DbUtil.executeUpdate(setup.getConnection(), "UPDATE CopyTextbook "
						+ " SET BilledDate = getdate() "
						+ " WHERE CopyID = " + tbCopy.getCopyID());
				fail("Should update billed date for non state copy");
			} catch (Exception ex) {
				
			}
			
			// The same update with StateCopyID and ModifiedBySync also set must succeed; any
			// exception fails the test.
			DbUtil.executeUpdate(setup.getConnection(), "UPDATE CopyTextbook "
					+ " SET BilledDate = getdate(), StateCopyID = 127, ModifiedBySync = 1 "
					+ " WHERE CopyID = " + tbCopy.getCopyID());
			
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testBilledAmountCurrencyUnitTest() throws Exception {
		try {
			
			setup.removeAdds();
			
			// The expected default is the district's fine currency unit, and a second known unit
			// is looked up by its character code.
			Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();
			Long euroCurrencyUnitID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
			
			
			TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
			setup.add(textCopy);
			TestTextbookBibAndCopy textCopy2 = new TestTextbookBibAndCopy();
			// Only the second copy has a billed amount, so the two copies differ in whether a
			// currency unit should be filled in.
			textCopy2.getTestCopy().setBilledAmount(new Long(100));
			setup.add(textCopy2);
			
			CopyTextbook ct = CopyTextbook.findByPrimaryKey(textCopy.getCopyID());
			
			// Case 1
			assertNull(ct.getCurrencyUnitID());
			// Case 2
			CopyTextbook ct2 = CopyTextbook.findByPrimaryKey(textCopy2.getCopyID());
			// A copy created with a billed amount gets the district default unit without one being
			// set.
			assertEquals(defaultCurrencyUnitID, ct2.getCurrencyUnitID());
			// Case 3
			ct.setBilledAmount(new Long(500));
			ct = EJBHelper.update(ct);
			// Adding a billed amount to an existing copy on update also fills in the default unit.
			assertEquals(defaultCurrencyUnitID, ct.getCurrencyUnitID());
			// Case 4
			ct.setCurrencyUnitID(euroCurrencyUnitID);
			ct = EJBHelper.update(ct);
			// A unit set explicitly is kept rather than being overwritten by the default.
			assertEquals(euroCurrencyUnitID, ct.getCurrencyUnitID());
		
		} finally {
			setup.trackAdds();
		}
		
	}
	
	public void testGetCurrencyValue() throws Exception {
		
		try {
			setup.removeAdds();
			
			TestTextbookBibAndCopy bibCopy2 = new TestTextbookBibAndCopy();
			bibCopy2.getTestCopy().setBilledAmount(new Long(100));
			setup.add(bibCopy2);
			
			Copy ct2 = Copy.findByPrimaryKey(bibCopy2.getCopyID());
			// Reads the billed amount as a CurrencyValue through the Copy's textbook part.
			CurrencyValue val = ct2.getCopyTextbook().getBilledAmountCurrencyValue();
			// Assumes the district's configured fine currency has the character code USD.
			assertEquals("USD", val.getCharacterCode());
			assertEquals(new Long(100), val.getAmount());
		} finally {
			setup.trackAdds();
		}
		
	}
	
	public void testGetTextbookConditionAsString() throws Exception {
		// Condition codes 0 through 4 map in order to New, Good, Fair, Poor and Unusable.
		assertEquals("wrong value", "New", CopySpecs.getTextbookConditionAsString(0));
		assertEquals("wrong value", "Good", CopySpecs.getTextbookConditionAsString(1));
		assertEquals("wrong value", "Fair", CopySpecs.getTextbookConditionAsString(2));
		assertEquals("wrong value", "Poor", CopySpecs.getTextbookConditionAsString(3));
		assertEquals("wrong value", "Unusable", CopySpecs.getTextbookConditionAsString(4));
		

	}
	
	/**
	 * Sets up logging with debug output and runs this class through DestinyTestRunner outside a
	 * build.
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		DestinyConfigurator.showDebug();
		String[] testCaseName = { CopyTextbookTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite() {
		// Read so that a test_type system property can steer which tests are picked.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A new TestSuite counts zero cases, so this branch is taken every time and the tests come
		// from getSpecificTestMethods.
		if(testType != null || newSuite == null || newSuite.countTestCases() < 1){
			newSuite = getSpecificTestMethods(CopyTextbookTest.class);
		}
		// The suite is wrapped in BibMasterTestSetup and kept in the static field that every test
		// method uses.
		setup = new BibMasterTestSetup(newSuite);
		return setup;
	}
}
