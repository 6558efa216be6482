package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;

import java.sql.Connection;

import junit.framework.Assert;

/**
 * Wrapper class for an asset and an array of Assetlicenses.
 */
public class TestAssetAndLicenses implements ITestWrapper {

	/** use default creation, with no particular data in the description */
   public static final int CREATEOPTION_DEFAULT = 0;
	/** create the items in the order of the values in the description field */
   public static final int CREATEOPTION_DESCRIPTION_ASC = 1;
	/** create the items in the order of the barcodes in the barcode field */
   public static final int CREATEOPTION_BARCODE_ASC = 2;

   public TestAsset asset = null;
   public TestAssetLicense[] licenses = null;

   /**
	 * Construct an asset with one license
	 * @throws Exception
	 */
	public TestAssetAndLicenses() throws Exception {
		asset = TestAsset.getInstance();
		licenses = TestAssetLicense.createArray(1);
	}

   /**
	 * Construct an asset with more than one license
	 * @throws Exception
	 */
	public TestAssetAndLicenses(int numberOfLicenses) throws Exception {
		asset = TestAsset.getInstance();
		licenses = TestAssetLicense.createArray(numberOfLicenses);
	}

   /**
	 * Construct an asset with one license per given transferable flag
	 * @throws Exception
	 */
	public TestAssetAndLicenses(boolean[] transferables) throws Exception {
		asset = TestAsset.getInstance();
		licenses = TestAssetLicense.createArray(transferables);
	}

   /**
	 * Create an asset with an asset name
	 * @param commonTerm
	 * @throws Exception
	 */
	public TestAssetAndLicenses(String commonTerm) throws Exception {
		asset = TestAsset.getInstance(commonTerm);
		licenses = TestAssetLicense.createArray(1);
	}

   /**
	 * Create an asset with an asset name and a number of licenses
	 * @param numberOfLicenses
	 * @param commonTerm
	 * @throws Exception
	 */
	public TestAssetAndLicenses(int numberOfLicenses, String commonTerm) throws Exception {
		asset = TestAsset.getInstance(commonTerm);
		licenses = TestAssetLicense.createArray(numberOfLicenses);
	}

   /**
    * Static 'constructor' for creating one asset with the given number of licenses.
    */
   public static TestAssetAndLicenses createArray(int numberOfLicenses) throws Exception {
   	// The constructor builds one default license, and the next line replaces it. The result is a
   	// single asset that holds numberOfLicenses licenses.
   	TestAssetAndLicenses result = new TestAssetAndLicenses();
   	result.licenses = TestAssetLicense.createArray(numberOfLicenses);
   	return result;
   }

   /**
    * Static 'constructor' for creating an array of assets with more than one license.
    */
   public static TestAssetAndLicenses[] createArray(int numberOfAssets, int numberOfLicensesPerAsset) throws Exception {
   	TestAssetAndLicenses[] assetLicenses = new TestAssetAndLicenses[numberOfAssets];
   	for (int i = 0; i < assetLicenses.length; i++) {
   		assetLicenses[i] = TestAssetAndLicenses.createArray(numberOfLicensesPerAsset);
   	}
   	return assetLicenses;
   }

   public static TestAssetAndLicenses[] createArray(int numberOfAssets, int[] licenseCounts) throws Exception {
   	// Each asset takes its license count from the matching position, so the two sizes must be
   	// equal.
   	Assert.assertEquals("Number of assets must match the array size of the number of licenses", numberOfAssets, licenseCounts.length);
   	TestAssetAndLicenses[] assetLicenses = new TestAssetAndLicenses[numberOfAssets];
   	for (int i = 0; i < assetLicenses.length; i++) {
   		assetLicenses[i] = TestAssetAndLicenses.createArray(licenseCounts[i]);
   	}
    	return assetLicenses;
   }

   public TestAsset getAsset() {
   	return asset;
   }

   public Long getBibID() { return asset.getBibID(); }
   public Long getAssetID() { return asset.getBibID(); }

   public TestAssetLicense[] getLicenses(){
   	return licenses;
   }

	public TestAssetLicense getLicenseAtIndex(int index) {
		return licenses[index];
	}

	public String getAssetName() throws BaseException {
		String result = null;
		// A missing name field is printed and swallowed, so callers get null instead of an
		// exception.
		try {
			result = asset.getAssetName();
		}
		catch (AssetXML.FieldNotFoundException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	@Override
	public void add(Long siteID, Connection conn) throws Exception {
		// The asset is added first because each license takes the asset's bib ID, which the next
		// loop reads.
		asset.add(siteID, conn);
		for (int i = 0; i < licenses.length; i++) {
			licenses[i].setBibID(asset.getBibID());
			licenses[i].add(siteID, conn);
		}
	}

	@Override
	public void remove() {
		// Licenses are removed before their asset. A null license array skips straight to removing
		// the asset.
		if (licenses != null) {
			for(int i = 0; i < licenses.length; i++) {
				licenses[i].remove();
			}
		}
		asset.remove();
	}

	public void reloadFromEntity() throws Exception {
    }

	
	/**
	 * Indicates whether this object is associated with a district.  Method required
	 * for implementation of the ITestWrapper interface.
	 * @return false
	 */

	@Override
	public boolean isDistrictObject() {
		// These wrappers are never district objects.
		return false;
	}
	
	@Override
	public String getCleanupName() {
		return "Asset and Items";
	}

	public void assignToItem(Connection conn, int whichLicense, TestAssetAndItem assetItem) throws Exception {
		assignToItem(conn, whichLicense, assetItem.getCopyID());
	}

	public void assignToItem(Connection conn, int whichLicense, TestAssetItem item) throws Exception {
		assignToItem(conn, whichLicense, item.getCopyID());
	}

	public void assignToItem(Connection conn, int whichLicense, Long toCopyID) throws Exception {
		// whichLicense is a position in the licenses array and must be within its bounds. The
		// license must already be added so that its copy ID is set.
		Long myCopyID = licenses[whichLicense].getCopyID();

		DbUtil.executeUpdate(conn, "INSERT INTO CopyAssignedToJoin (FromCopyID, ToCopyID) VALUES(" + myCopyID + ", " + toCopyID + ")");

	}

	@Override
	public String toString() {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("TestAssetAndItems[");
    	buffer.append("asset = ").append(asset).append("\n");
    	for (int i = 0; i < licenses.length; i++) {
    		buffer.append("Items[" + i + "] = ").append(licenses[i]).append("\n");
    	}
    	buffer.append("]");
    	return buffer.toString();
    }
}
