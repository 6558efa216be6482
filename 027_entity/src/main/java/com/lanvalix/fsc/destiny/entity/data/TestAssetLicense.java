/*
 * Builds license-type test asset copies and keeps them in step with the database. Each instance
 * comes from EJBHelper.getVO and commonInit, and then gets a license count and a transferable flag
 * on its copy-asset value. The copy must already have a copy ID before assignToItem or
 * restoreToEntity is called, because both key on getCopyID. assignToItem links this copy to
 * another copy with a raw SQL insert, while restoreToEntity writes the whole value object back
 * through the CopyAsset entity.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.ejb3.CopyAsset;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

public abstract class TestAssetLicense extends TestAssetItem implements ITestWrapper {
    private static final long serialVersionUID = 1L;

    /**
     * commonInit runs before the license fields are set, so the count and the flag given here are
     * the last values written to the copy-asset value.
     */
    public static TestAssetLicense getInstance(long numberOfLicense, boolean transferable) {
        TestAssetLicense tal = (TestAssetLicense) EJBHelper.getVO(TestAssetLicense.class);
        tal.commonInit();
        tal.getCopyAssetValue().setLicensesCount(new Long(numberOfLicense));
        tal.getCopyAssetValue().setLicensesTransferable(transferable);
        return tal;
    }

    public void assignToItem(Connection conn, TestAssetAndItem assetItem) throws Exception {
        assignToItem(conn, assetItem.item.getCopyID());
    }

    public void assignToItem(Connection conn, TestAssetItem item) throws Exception {
        assignToItem(conn, item.getCopyID());
    }

    /**
     * Adds one CopyAssignedToJoin row with this copy as FromCopyID and the target as ToCopyID.
     * Both IDs are joined into the SQL text, so a null ID would put the word null into the
     * statement.
     */
    public void assignToItem(Connection conn, Long toCopyID) throws Exception {
        DbUtil.executeUpdate(conn, "INSERT INTO CopyAssignedToJoin (FromCopyID, ToCopyID) VALUES(" + getCopyID() + ", " + toCopyID + ")");
    }

    public void setLicensesCount(long numberOfLicenses) {
        getCopyAssetValue().setLicensesCount(new Long(numberOfLicenses));
    }

    public void setTransferable(boolean transferable) {
        getCopyAssetValue().setLicensesTransferable(transferable);
    }

    public boolean isLicenseTransferable() {
        return getCopyAssetValue().getLicensesTransferable();
    }

    //TEST WRAPPER INTERFACE METHODS
    @Override
    public void restoreToEntity() throws Exception {
        // Finds the stored CopyAsset by this copy's ID, replaces its whole value with this
        // wrapper's copy-asset value, and saves it through EJBHelper.update.
        CopyAsset ca = CopyAsset.findByPrimaryKey(getCopyID());
        ca.setCopyAssetValue(getCopyAssetValue());
        ca = EJBHelper.update(ca);
    }

    /**
     * Gives one single-license copy per flag, so {true, false} yields two copies: the first is
     * transferable and the second is not.
     */
    public static TestAssetLicense[] createArray(boolean[] transferables) {
        TestAssetLicense[] result = new TestAssetLicense[transferables.length];
        for (int i = 0; i < transferables.length; i++) {
            result[i] = TestAssetLicense.getInstance(1, transferables[i]);
        }
        return result;
    }

    public static TestAssetLicense[] createArray(int length) {
        return createArray(length, false);
    }

    /**
     * Each element is a single-license copy, and every element shares the same transferable flag.
     */
    public static TestAssetLicense[] createArray(int length, boolean transferable) {
        TestAssetLicense[] result = new TestAssetLicense[length];

        for (int index = 0; index < length; index++) {
            result[index] = getInstance(1, transferable);
        }
        return result;
    }
}
