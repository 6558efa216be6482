package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.LibraryVendor;
import com.lanvalix.fsc.destiny.entity.ejb3.LibraryVendorVO;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BarcodeIncrementException;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import javax.ejb.FinderException;

/**
 * A Test library object which wraps Entity VO objects.  This class combines several functions.  First, it represents an
 * abstraction of what a 'library vendor' object is in test terms.  Second, it knows how to handle some of the same typical operations that
 * you'd perform on this class in other tests such as adding it or removing it for testing purposes.
 */
public abstract class TestLibraryVendor extends LibraryVendorVO implements ITestWrapper {

    /**
     * Only the starting barcode and count are set here. add() derives the ending barcode from
     * them.
     */
    public static TestLibraryVendor getInstance(String startingBarcode, int numberOfBarcodes) {
        TestLibraryVendor vendor = (TestLibraryVendor) EJBHelper.getVO(
                TestLibraryVendor.class);

        vendor.setVendorName(RandomHelper.getFunnyWord());
        vendor.setStartingBarcode(startingBarcode);
        vendor.setBarcodeCount(numberOfBarcodes);

        return vendor;
    }

    /**
     * The vendor ID is cleared so the wrapper starts without a persisted ID. The name is 10 random
     * characters.
     */
    public static TestLibraryVendor getInstance() {
        TestLibraryVendor vendor = (TestLibraryVendor) EJBHelper.getVO(
                TestLibraryVendor.class);

        vendor.setVendorID(null);
        vendor.setVendorName(RandomHelper.getChars(10));

        return vendor;
    }

    public static TestLibraryVendor getInstance(String vendorName) {
        TestLibraryVendor vendor = (TestLibraryVendor) EJBHelper.getVO(
                TestLibraryVendor.class);

        vendor.setVendorID(null);
        vendor.setVendorName(vendorName);

        return vendor;
    }

    /**
     * Order matters. The vendor is created with name and site, the barcode fields are copied, and
     * then a computed ending barcode replaces any ending barcode already set.
     */
    public void add(Long siteID, Connection conn) throws Exception {
        LibraryVendor vendor = LibraryVendor.create(getVendorName(), siteID);
        vendor.setEndingBarcode(getEndingBarcode());
        vendor.setStartingBarcode(getStartingBarcode());
        vendor.setBarcodeCount(getBarcodeCount());
        // The ending barcode is computed only when there is a starting barcode and a positive
        // count. Otherwise the copied ending barcode stays.
        if (!StringHelper.isEmpty(getStartingBarcode()) &&
                getBarcodeCount() > 0L) {
            // calculate ending barcode from the starting barcode and count
            vendor.setEndingBarcode(calculateEndingBarcode(getStartingBarcode(),
                    (int) getBarcodeCount(), siteID));
        }
        // The ID is recorded before the update, so remove can still find the created vendor if the
        // update throws.
        setVendorID(vendor.getVendorID());
        vendor = EJBHelper.update(vendor);
        EntityHelper.copyPropertiesForTestingOnly(this,
                vendor.getLibraryVendorValue());
    }

    /**
     * Every exception is swallowed, so cleanup of a missing vendor does nothing.
     */
    public void remove() {
        try {
            LibraryVendor.findByPrimaryKey(getVendorID()).remove();
        } catch (Exception ex) {
            // consume exception
        }
    }

    public void reloadFromEntity() throws Exception {
        LibraryVendor vendor = LibraryVendor.findByPrimaryKey(getVendorID());
        EntityHelper.copyPropertiesForTestingOnly(this,
                vendor.getLibraryVendorValue());
    }

    public Long getPrimaryKey() {
        return this.getVendorID();
    }

    public String getCleanupName() {
        return "Library Vendor";
    }

    /**
     * The names replace the random ones. The array length equals the number of names.
     */
    public static TestLibraryVendor[] createArray(String... vendorNames) {

        TestLibraryVendor[] vendors = createArray(vendorNames.length);
        for (int i = 0; i < vendorNames.length; i++) {
            vendors[i].setVendorName(vendorNames[i]);
        }
        return vendors;
    }

    public static TestLibraryVendor[] createArray(int numberOfItems) {
        TestLibraryVendor[] vendors = new TestLibraryVendor[numberOfItems];

        for (int i = 0; i < vendors.length; i++) {
            vendors[i] = TestLibraryVendor.getInstance();
        }
        return vendors;
    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.util.ITestWrapper#isDistrictObject()
     */
    public boolean isDistrictObject() {
        // Vendors report true here, unlike locations and lexiles.
        return true;
    }

    /**
     * Add a library vendor to the database for testing purposes.
     * @param name
     * @param siteID
     * @return the new vendor's ID
     * @throws Exception
     */
    public static Long addVendor(String name, Long siteID) throws Exception {
     // Creates the vendor without barcode fields. The caller removes it, for example with
     // removeVendor.
     LibraryVendor vendor = LibraryVendor.create(name, siteID);
     return vendor.getVendorID();
 }

 /**
  * Remove a library vendor from the database, if it exists.
  * @param vendorID
  * @throws Exception
  */
 public static void removeVendor(Long vendorID) throws Exception {
     // A null ID or a vendor that no longer exists is ignored. Any other exception propagates.
     if ( vendorID != null ) {
         try {
             LibraryVendor.findByPrimaryKey(vendorID).remove();
         } catch (FinderException fex ) {
         }
     }
 }

 /**
  * A null array is ignored. Null entries are skipped by removeVendor.
  */
 public static void removeVendors(Long[] vendors) throws Exception {
    if ( vendors != null ) {
        for ( int i = 0; i < vendors.length; i++) {
            removeVendor(vendors[i]);
        }
    }
 }

 /**
  * The starting barcode is parsed with the site's library symbology settings, so the site must
  * exist or a FinderException is thrown.
  */
 private String calculateEndingBarcode(String startingBarcode, int count, Long siteID) throws FinderException, BarcodeValidationException, BarcodeIncrementException {
     ConfigSite ro = ConfigSite.findByPrimaryKey(siteID);
     Barcode start = new Barcode(startingBarcode,
             2,
             Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED,
             ro.getLibrarySymbologyPrefixSize(),
             ro.getLibrarySymbologyCode(),
             ro.getLibrarySymbologyTotalLength()
     );
     return BarcodeHelper.calculateEndingBarcodeFromCount(start, count).getDisplayable();
 }
}
