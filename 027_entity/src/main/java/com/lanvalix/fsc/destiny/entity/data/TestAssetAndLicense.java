/*
 * Wraps an asset together with one license item for tests, with constructors and array factories
 * that build unsaved pairs, some with ordered, barcoded or randomized descriptions. add() writes
 * the pair through the inherited logic, but only when the asset's template is a software template.
 * License count and transferability are read and written on the item's copy value, and
 * assignToItem links this license's copy to another copy by inserting a row into
 * CopyAssignedToJoin.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;

import junit.framework.Assert;

/**
 * Wrapper class for an Asset and an Asset Item where the Item is a License
 */

public class TestAssetAndLicense extends TestAssetAndItem implements Cloneable {

    /**
     * Constructor that creates an asset and a license with default values for each.
     * @throws Exception
     */
    public TestAssetAndLicense() throws Exception {
        item = TestAssetLicense.getInstance(1, false);
    }

    /**
     * Constructor
     * @param template user specified template
     * @param location user specified location
     * @throws Exception
     */
    public TestAssetAndLicense(TestAssetTemplate template, TestLocation location) throws Exception {
        item  = TestAssetLicense.getInstance(1, false);
        // Uses the inherited asset; here the license item is created before the template and
        // location are applied.
        asset.setAssetTemplateID(template);
        item.setLocation(location);
    }

    /**
     * Constructor that creates an asset with a particular description and a license with default values.
     * @throws Exception
     */
    public TestAssetAndLicense(String description) throws Exception {
        // The description goes on the inherited asset before the license item is built with one
        // non-transferable license.
        asset.setComposite1Field(description);
        item = TestAssetLicense.getInstance(1, false);
    }

    /**
     * Constructor.
     * @throws Exception
     */
    public TestAssetAndLicense(long numberOfLicense, boolean transferable) throws Exception {
        item = TestAssetLicense.getInstance(numberOfLicense, transferable);
    }

    /**
     * Static for easier invocation.
     * @throws Exception
     */
    public static TestAssetAndLicense getInstance(int numberOfLicense, boolean transferable) throws Exception {
        return new TestAssetAndLicense(numberOfLicense, transferable);
    }

    /**
     * A count of zero returns an empty array; each element is built with the default constructor.
     */
    public static TestAssetAndLicense[] createArray(int count) throws Exception {
        TestAssetAndLicense[] result = new TestAssetAndLicense[count];
        for (int index = 0; index < result.length; index++) {
            result[index] = new TestAssetAndLicense();
        }
        return result;
    }

    public static TestAssetAndLicense[] createArray(int size, String commonTerm) throws Exception {
        return createArray(size, commonTerm, 1, false);
    }

    public static TestAssetAndLicense[] createArray(int size, String commonTerm, int createOption) throws Exception {
        return createArray(size, commonTerm, createOption, false);
    }

    /**
     * A null commonTerm ignores createOption and builds default pairs; otherwise option 1, 2, 3 or
     * 4 picks how each description or barcode is built.
     */
    public static TestAssetAndLicense[] createArray(int size, String commonTerm, int createOption, boolean addTestAuditForCreate) throws Exception {
        TestAssetAndLicense[] result = new TestAssetAndLicense[size];
        // tempMSD and tempLSD form a two-letter ordering prefix: AA, AB, … AY, then BA, because
        // LSD rolls over on reaching 'Z', giving 25 values per leading letter.
        char tempLSD = 'A';
        char tempMSD = 'A';
        for(int index = 0; index < size; index++) {
            String commonKeyword = null;
            String firstBarcode = "A 1";

            if (commonTerm != null) {
                commonKeyword = commonTerm + " ";
                if (createOption == 1) {
                    // The assertion runs on every iteration, so a size of 650 or more fails before
                    // anything is built.
                    Assert.assertTrue("too many ordered things requested; limit = 650", size < 650);
                    // Example: index 25 gets the keyword "term BA ", since index 24 left LSD at
                    // 'Z' and it rolled to MSD 'B'.
                    commonKeyword +=  "" + tempMSD+tempLSD + " ";
                    tempLSD++;
                    if (tempLSD == 'Z') {
                        tempMSD++;
                        tempLSD = 'A';
                    }
                    result[index] = new TestAssetAndLicense(commonKeyword);
                }
                else if (createOption == 2) {
                    result[index] = new TestAssetAndLicense(commonKeyword);
                    // The index is justified to width 4 with '0' and appended to "A 1", so
                    // barcodes sort in creation order.
                    String suffix = StringHelper.rightJustify("" + index, 4, '0');
                    result[index].item.setCopyBarcode(firstBarcode + suffix);
                }
//              4 pads the asset name with random text up to 50 characters
                else if (createOption == 4) {
                    result[index] = new TestAssetAndLicense(commonKeyword);
                    result[index].asset.setComposite1Field(rightJustifyWithRandom(result[index].getAssetName(), 50));
                }
//              3 appends random characters to the common keyword
                else if (createOption == 3) {
                    result[index] = new TestAssetAndLicense(commonKeyword);
                    // commonKeyword already ends in a space, so the random five characters follow
                    // two spaces.
                    result[index].asset.setComposite1Field(commonKeyword + " " + RandomHelper.getChars(5));
                }
                else {
                    // Assert.fail throws, so option 0 or any unknown option with a non-null term
                    // stops the loop there.
                    Assert.fail("create option " +  createOption + " not supported");
                }
            }
            else {
                result[index] = new TestAssetAndLicense();
            }
            // Every element gets the same audit flag, whichever branch built it.
            result[index].setAddTestAuditForCreate(addTestAuditForCreate);
        }
        return result;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // ensure the template is a software template or throw an exception
        boolean addAsset = false;
        // With no template ID, addAsset stays false and the exception below is thrown.
        if (asset.getAssetTemplateID() != null) {
            addAsset = AssetTemplate.findByPrimaryKey(asset.getAssetTemplateID()).isSoftware();
        }

        if (addAsset) {
            // Reached only when the template exists and reports itself as software.
            super.add(siteID, conn);
        }
        else {
            throw new BaseException("You must assign a license to a Software Template\r\n" +
                          "That means add a new template with AssignedToAssetTemplateID() set and then add it to this asset before adding.");
        }
    }

    public void setLicenseCount(Long licenseCount) {
        item.getCopyAssetValue().setLicensesCount(licenseCount);
    }

    public void setLicenseCount(long licenseCount) {
        // Boxes the primitive and delegates to the Long overload.
        setLicenseCount(new Long(licenseCount));
    }

    public Long getLicenseCount() {
        return item.getCopyAssetValue().getLicensesCount();
    }

    public void setLicenseTransferable(boolean licenseTransferable) {
        item.getCopyAssetValue().setLicensesTransferable(licenseTransferable);
    }

    public boolean isLicenseTransferable() {
        return item.getCopyAssetValue().getLicensesTransferable();
    }

    public void assignToItem(Connection conn, TestAssetAndItem assetItem) throws Exception {
    	// Uses the wrapped item's copy ID as the target.
    	assignToItem(conn, assetItem.item.getCopyID());
    }
    
    public void assignToItem(Connection conn, TestAssetItem item) throws Exception {
    	assignToItem(conn, item.getCopyID());
    }
    
    public void assignToItem(Connection conn, Long toCopyID) throws Exception {
        // The SQL is built by string concatenation from both copy IDs.
        DbUtil.executeUpdate(conn, "INSERT INTO CopyAssignedToJoin (FromCopyID, ToCopyID) VALUES(" + getCopyID() + ", " + toCopyID + ")");
    }    

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Public override so callers can clone through the Cloneable contract.
        return super.clone();
    }
}
