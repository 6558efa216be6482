package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.Vendor;
import com.lanvalix.fsc.destiny.entity.ejb3.VendorVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import javax.ejb.FinderException;

/**
 * Test object for textbook ITestWrapper
 */

public abstract class TestTextbookVendor extends VendorVO implements ITestWrapper {

	/**
	 * Returns a new instance with a random name
	 */

	public static TestTextbookVendor getInstance() {
		// The ID is cleared so add always creates a new row. The name is 10 random characters.
		TestTextbookVendor vo = (TestTextbookVendor) EJBHelper.getVO(TestTextbookVendor.class);
		vo.setVendorID(null);
		vo.setName(RandomHelper.getChars(10));
		return vo;
	}

	/**
	 * Creates the test object in the database.
	 */
	public void add(Long siteID, Connection conn) throws Exception {
		// Only the name is passed to create. All other fields are then overwritten from the stored
		// value.
		Vendor vendor = Vendor.create(getName());
		setVendorID(vendor.getVendorID());
		EntityHelper.copyPropertiesForTestingOnly(this, vendor.getVendorValue());
	}

	/**
	 * Removes the test object in the database.
	 */
	public void remove() {
		try {
			// Any failure, including a missing vendor, is ignored; remove never throws.
			EJBHelper.removeNoThrow(Vendor.findByPrimaryKey(getVendorID()));
		} catch (Exception ex) {
		}
	}

	/**
	 * Reloads the test object from the database.
	 */
	public void reloadFromEntity() throws Exception {
		Vendor vendor = Vendor.findByPrimaryKey(getVendorID());
		EntityHelper.copyPropertiesForTestingOnly(this, vendor.getVendorValue());
	}

	/**
	 * Return the primary key
	 */
	public Long getPrimaryKey() {
		return getVendorID();
	}

	/**
	 * Returns the name for this test object that can be used in the cleanup
	 * framework
	 */
	public String getCleanupName() {
		return "Textbook Vendor";
	}


	/**
	 * Returns array of random test objects with given size
	 */
	static public TestTextbookVendor[] createArray(int numberOfItems) {
		TestTextbookVendor[] vendors = new TestTextbookVendor[numberOfItems];

		for (int i = 0; i < vendors.length; i++) {
			vendors[i] = getInstance();
		}

		return vendors;

	}

	public boolean isDistrictObject() {
		return true;
	}

	/**
	 * Create a vendor.
	 * 
	 * @param name
	 *            The name of this vendor.
	 * @return The ID of the added vendor.
	 */
	public static Long addVendor(String name) throws Exception {
		Vendor vendor = Vendor.create(name);
		return vendor.getVendorID();
	}

	/**
	 * Delete a vendor by id.
	 * 
	 * @param vendorID
	 *            The ID of the vendor to delete (may be null or non-existent).
	 */
	public static void removeVendor(Long vendorID) throws Exception {
		if (vendorID != null) {
			try {
				// A null ID does nothing. A missing row surfaces as FinderException and is
				// ignored; other exceptions propagate.
				Vendor.findByPrimaryKey(vendorID).remove();
			} catch (FinderException fex) {
				// Vendor was already deleted.
			}
		}
	}
	
	/**
	 * Delete a list of vendors.  
	 * The removeVendor() method ignores vendorIDs that 
	 * cannot be found, so there is no need to pre-process
	 * the vendors array.
	 * 
	 * @param vendors
	 *            An array containing the ID(s) of the vendor to delete (may be null or non-existent).
	 */
	public static void removeVendors(Long[] vendors) throws Exception {
		// A null array does nothing. Null or unknown IDs inside the array are skipped by
		// removeVendor.
		if (vendors != null) {
			for (int i = 0; i < vendors.length; i++) {
				removeVendor(vendors[i]);
			}
		}
	}

	/**
	 * Delete a vendor by name.
	 * 
	 * @param vendorName
	 *            The name of the vendor to delete (may be null or
	 *            non-existent).
	 */
	public static void removeVendorByName(String vendorName) throws Exception {
		if (vendorName != null) {
			try {
				// Only FinderException is swallowed, so a name that matches no vendor is not an
				// error.
				Vendor.findByName(vendorName).remove();
			} catch (FinderException fex) {
				// Vendor was already deleted.
			}
		}
	}

	/**
	 * To delete all vendors in the database.
	 * 
	 * Ignores any dependencies on Textbook.
	 */
	public static void removeAllVendors() throws Exception {
		Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
		try {
			// Raw SQL removes every vendor without entity removal. The entity cache is then
			// invalidated so the removed rows do not stay in it.
			EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM Vendor");
			EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.Vendor");
		} finally {
			DbUtilCommon.closeNoThrow(conn);
		}
	}
}
