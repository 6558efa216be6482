package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.BibTextbook;
import com.lanvalix.fsc.destiny.entity.ejb3.BibTextbookVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Transfer;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferItems;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferItemsBusinessKey;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferItemsSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSiteBase;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * Test wrapper around a transfer value object. Items collected in the items list are only
 * persisted by add(), after the transfer row exists.
 */
public abstract class TestTransfer extends TransferVO implements ITestWrapper {

    public static final int CREATE_OPTION_DEFAULT = 0;
    public static final int CREATE_OPTION_ORDER_BY_CREATED_DATE = 1;

    /**
     * Each item gets its transfer ID only inside add(), so items built beforehand carry a null
     * transfer ID.
     */
    public List<TestTransferItems> items = new ArrayList<TestTransferItems>();

    // Get a blank value object with default values
    public static TestTransfer getInstance(int collectionType) {
        // The casts select the Long overload. Two bare nulls would be ambiguous between this and
        // the TestSiteBase overload.
        return getInstance((Long) null, (Long) null, collectionType);
    }

    /**
     * Get a default value object. A null site leaves the corresponding site ID
     * null.
     */
    public static TestTransfer getInstance(TestSiteBase site1, TestSiteBase site2, int collectionType) {
        return TestTransfer.getInstance(site1 != null ? site1.getSiteID() : null, site2 != null ? site2.getSiteID()
                : null, collectionType);
    }

    /**
     * Get a default value object for the given from and to sites.
     */
    public static TestTransfer getInstance(Long fromSiteID, Long toSiteID, int collectionType) {
        // Every instance is stamped with the current time. Transfers built in one test can
        // therefore share a created date unless createArray orders them.
        TestTransfer testTransfer = (TestTransfer) EJBHelper.getVO(TestTransfer.class);
        testTransfer.setCollectionType(collectionType);
        testTransfer.setCreated(TimestampHelper.getNow());
        testTransfer.setFinalizedWithLostCopies(false);
        testTransfer.setFromSiteID(fromSiteID);
        testTransfer.setToSiteID(toSiteID);
        return testTransfer;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        Transfer transfer = Transfer.create(this);
        // The state transfer ID is set to the transfer's own ID only when the to-member is set and
        // differs from the from-member. This must follow create(), which supplies the ID.
        if ((transfer.getToMemberID() != null) && (!transfer.getToMemberID().equals(transfer.getFromMemberID()))) {
            transfer.setStateTransferID(transfer.getTransferID());
            this.setStateTransferID(transfer.getStateTransferID());
        }
        // A user ID that matches no user leaves the login ID null instead of failing the setup.
        if (getUserID() != null) {
            String loginName = null;
            try {
                Users user = (Users) EJBHelper.findByPK(Users.class, getUserID());
                loginName = user.getLoginID();
            } catch (FinderException ex1) {
                // ignore if user can't be found
            }
            transfer.setLoginID(loginName);
        }

        // The transfer is stored before any item is created. Copying the stored values back fills
        // getTransferID(), which the loop below stamps onto each item.
        transfer = EJBHelper.update(transfer);
        EJBHelper.forceWrite(transfer);
        EntityHelper.copyPropertiesForTestingOnly(this, transfer.getTransferValue());

        for (TestTransferItems item : items) {
            item.setTransferID(getTransferID());
            item.add(siteID, conn);
            // Bib IDs differ between members. The source bib is read in the from-member's context
            // and matched in the to-member's context by state bib ID. The site is attached to that
            // bib, not to the item's own bib ID.
            if ((getToMemberID() != null) && (!getToMemberID().equals(getFromMemberID()))) {
                // Inter Member Transfer
                String origCtx = UserContext.getMyContextName();
                Long bibID = null;
                try {
                    UserContext.setMyContextName(ContextManager.getContextManager()
                                                               .getDistrictContextFromMemberID(transfer.getFromMemberID())
                                                               .getContextName());
                    BibTextbookVO value = BibTextbook.findByPrimaryKey(item.getBibID()).getBibTextbookValue();
                    UserContext.setMyContextName(ContextManager.getContextManager()
                                                               .getDistrictContextFromMemberID(transfer.getToMemberID())
                                                               .getContextName());
                    bibID = BibMaster.findByStateBibID(value.getStateBibID()).getBibID();
                    TestBibHelper.attachSiteToBib(bibID, transfer.getToSiteID());
                } finally {
                    // The caller's context is restored even when a lookup throws, e.g. no bib with
                    // that state bib ID exists.
                    UserContext.setMyContextName(origCtx);
                }
            } else {
                // Within one member the item's bib ID is valid at the destination site.
                TestBibHelper.attachSiteToBib(item.getBibID(), transfer.getToSiteID());
            }
            
            // Only keep the site attached to the bib if there is still a
            // copy of it at the site
            String sqlStmt = "SELECT COUNT(*) FROM Copy WHERE bibID = " + item.getBibID() + " AND siteID = " + siteID;
            // This count must run after item.add(), which moves the copy to the to-site. Zero
            // copies of the bib left at siteID detaches that site from the bib.
            if (DbUtil.getQueryCount(conn, sqlStmt) == 0) {
                TestBibHelper.detachSiteFromBib(item.getBibID(), siteID);
            }

        }
    }

    @Override
    public void remove() {
        EJBHelper.deleteNoThrow(Transfer.class, this.getTransferID());
    }

    // Add the copies, failing with an AssertionFailedError if the
    // transfer is not a textbook transfer
    public void addTransferItems(TestCopyTextbook[] copies) throws Exception {
        // Each element is checked again by the single-copy overload. An empty array still fails
        // here if the collection type is not 1.
        Assert.assertEquals("Transfering item does not match transfer collectionType.", 1,
                getCollectionType());
        for (int i = 0; i < copies.length; i++) {
            addTransferItems(copies[i]);
        }
    }

    public void addTransferItems(TestCopyTextbook copy) throws Exception {
        Assert.assertEquals("Transfering item does not match transfer collectionType.", 1,
                getCollectionType());
        // The barcode is checked against items already in the list, before this one is appended.
        validateBarcodeCompatibleWithOtherItems(copy.getBarcode());
        items.add(TestTransferItems.getInstance(null, copy.getBibID(), copy.ID, null));
    }

    /**
     * Add single item using asset barcode
     *
     * @param assetItem
     */
    public void addTransferAsset(TestAssetAndItem assetItem) {
        Assert.assertEquals("Transfering item does not match transfer collectionType.", 4,
                getCollectionType());
        items.add(TestTransferItems.getInstance(null, assetItem.getBibID(), assetItem.getItemID(), null));
    }

    /**
     * Add single item using copy barcode
     *
     * @param bibCopy
     *            TextbookBibAndCopy
     */
    public void addTransferTextbook(TestTextbookBibAndCopy bibCopy) {
        Assert.assertEquals("Transfering item does not match transfer collectionType.", 1,
                getCollectionType());
        validateBarcodeCompatibleWithOtherItems(bibCopy.getBarcode());
        items.add(TestTransferItems.getInstance(null, bibCopy.getBibID(), bibCopy.getCopyID(), null));
    }

    /**
     * Add multiple items to a single asset
     *
     * @param assetItems
     *            TestAssetAndItems
     */
    public void addTransferAsset(TestAssetAndItems assetItems) {
        Assert.assertEquals("Transfering item does not match transfer collectionType.", 4,
                getCollectionType());
        // Every item shares the asset's bib ID.
        for (int x = 0; x < assetItems.items.length; x++) {
            items.add(TestTransferItems.getInstance(null, assetItems.getBibID(), assetItems.items[x].getCopyID(), null));
        }
    }

    /**
     * Add multiple assets to a single transfer
     *
     * @param assetItem
     */
    public void addTransferAsset(TestAssetItem[] assetItem) {
        Assert.assertEquals("Transfering item does not match transfer collectionType.", 4,
                getCollectionType());
        for (int i = 0; i < assetItem.length; i++) {
            items.add(TestTransferItems.getInstance(null, assetItem[i].getBibID(), assetItem[i].getCopyID(), null));
        }
    }

    /**
     * Add single item to transfer
     *
     * @param assetItem
     */
    public void addTransferAsset(TestAssetItem assetItem) {
        Assert.assertEquals("Transfering item does not match transfer collectionType.", 4,
                getCollectionType());
        items.add(TestTransferItems.getInstance(null, assetItem.getBibID(), assetItem.getCopyID(), null));
    }

    /**
     * Add item
     *
     * @param i
     */
    public void addTransferItem(TestTransferItems i) {
        items.add(i);
    }

    /**
     * Add asset item that has been received
     *
     * @param assetItem
     *            the transfered asset that was received
     */
    public void addReceivedItem(TestAssetItem assetItem) {
        Assert.assertEquals("Transfering item does not match transfer collectionType.", 4,
                getCollectionType());
        TestTransferItems tti = TestTransferItems.getInstance(null, assetItem.getBibID(), assetItem.getCopyID(), null);
        // Status 1 is the same value receiveTransferItem and completeTransfer write for received
        // items.
        tti.setStatus(TransferItemsSpecs.STATUS_RECEIVED);
        items.add(tti);
    }

    /**
     * Add textbook item that has been received
     *
     * @param tbCopy
     *            the transfered textbook copy that was received
     */
    public void addReceivedItem(TestCopyTextbook tbCopy) {
        Assert.assertEquals("Transfering item does not match transfer collectionType.", 1,
                getCollectionType());
        TestTransferItems tti = TestTransferItems.getInstance(null, tbCopy.getBibID(), tbCopy.getCopyID(), null);
        tti.setStatus(TransferItemsSpecs.STATUS_RECEIVED);
        items.add(tti);
    }

    /**
     * Add a textbook copy to be transfered
     *
     * @param bibCopy
     */
    public void addTransferItems(TestTextbookBibAndCopy bibCopy) throws Exception {
        // The collection type check happens in the delegate.
        addTransferItems(bibCopy.getTestCopy());
    }

    /**
     * Add many copies to be transfered
     *
     * @param tbc
     */
    public void addTransferItems(TestTextbookBibAndCopy[] tbc) throws Exception {
        Assert.assertEquals("Transfering item does not match transfer collectionType.", 1,
                getCollectionType());
        for (int i = 0; i < tbc.length; i++) {
            addTransferItems(tbc[i]);
        }
    }

    /**
     * Add copies from a textbook bib to be transfered
     *
     * @param tbc
     */
    public void addTransferItems(TestTextbookBibAndCopies tbc) throws Exception {
        Assert.assertEquals("Transfering item does not match transfer collectionType.", 1,
                getCollectionType());
        for (int i = 0; i < tbc.copies.length; i++) {
            addTransferItems(tbc.copies[i]);
        }
    }

    /**
     * Create an array of the appropriate size, and fill it with new default
     * value objects. The created dates are not unique by default.
     *
     * @see #CREATE_OPTION_ORDER_BY_CREATED_DATE
     */
    public static TestTransfer[] createArray(int numberOfTransfers, int collectionType) throws Exception {
        return createArray(numberOfTransfers, CREATE_OPTION_DEFAULT, collectionType);
    }

    /**
     * Create an array of the appropriate size, and fill it with new default
     * value objects.
     *
     * @param numberOfTransfers
     * @param createOption
     *            - {@link #CREATE_OPTION_DEFAULT} or
     *            {@link #CREATE_OPTION_ORDER_BY_CREATED_DATE}
     * @return An array of test transfers
     * @throws Exception
     *             unusual errors while creating test records
     */
    public static TestTransfer[] createArray(int numberOfTransfers, int createOption,
            int collectionType) throws Exception {

        Timestamp now;
        now = TimestampHelper.getNow();
        Timestamp createdDate;
        // Worked example: for 3 transfers the dates are now-2 days, now-1 day and now. The last
        // transfer always gets today, and dates rise by one day with the index.
        createdDate = TimestampHelper.addDays(now, 1 - numberOfTransfers);

        TestTransfer[] result = new TestTransfer[numberOfTransfers];
        for (int index = 0; index < numberOfTransfers; index++) {
            result[index] = getInstance(collectionType);

            switch (createOption) {
                case CREATE_OPTION_ORDER_BY_CREATED_DATE:
                    result[index].setCreated(createdDate);
                    break;
                case CREATE_OPTION_DEFAULT:
                default:
                    // no action.
            }

            // The date is advanced for every option. Only CREATE_OPTION_ORDER_BY_CREATED_DATE uses
            // it.
            createdDate = TimestampHelper.addDays(createdDate, 1);
        }
        return result;

    }

    public void reloadFromEntity() throws Exception {
        Transfer transfer = Transfer.findByPrimaryKey(this.getTransferID());
        EntityHelper.copyPropertiesForTestingOnly(this, transfer.getTransferValue());
    }

    public void restoreToEntity() throws Exception {

        Transfer transfer = Transfer.findByPrimaryKey(this.getTransferID());

        // This overwrites the stored transfer with this wrapper's current values, including any
        // changed after add().
        transfer.setTransferValue(this);
        transfer = EJBHelper.update(transfer);
    }

    @Override
    public String getCleanupName() {
        return "TestTransfer";
    }

    public void setToSite(TestSiteBase site) {
        setToSiteID(site.getSiteID());
    }

    public void setFromSite(TestSiteBase site) {
        setFromSiteID(site.getSiteID());
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }

    /**
     * The transfer is created directly and not tracked by a wrapper. The caller must remove it,
     * e.g. with removeTransfer.
     */
    public static Long addTransfer(Long fromSiteID, Long toSiteID, int collectionType) throws Exception {
        Transfer bean = Transfer.create(fromSiteID, toSiteID, collectionType);

        return bean.getTransferID();
    }
      
    public static void removeTransfer(Long transferID) throws Exception {
        // A null ID, or a transfer that no longer exists, is silently ignored.
        if (transferID != null) {
            try {
                Transfer.findByPrimaryKey(transferID).remove();

            } catch (FinderException fex) {

            }
        }
    }
    
    /**
     * Change status to complete for a single transfer item (item must be a transferred copy)
     * 
     * @param transferID
     * @param copyID
     * @throws Exception
     */
    public static void receiveTransferItem(Long transferID, Long copyID, String barcodeToUseIfDistrictCopyWithNoBarcode) throws Exception {
        // The business key has a null state copy ID, so only items added by copy ID are found.
        TransferItemsBusinessKey pk = new TransferItemsBusinessKey(transferID, copyID, null);
        TransferItems ti = TransferItems.findByBusinessKey(pk);
        ti.setStatus(TransferItemsSpecs.STATUS_RECEIVED);
        ti = EJBHelper.update(ti);
        
        //update state of copy
        Copy copy = Copy.findByPrimaryKey(copyID);
        CopyVO vo = copy.getCopyValue();
        vo.setStatus(CopySpecs.STATUS_AVAILABLE);
        Transfer tt = Transfer.findByPrimaryKey(transferID);
        // The copy is moved to the transfer's to-site and its status set to 0. The barcode is
        // replaced only when the argument is non-null.
        vo.setSiteID(tt.getToSiteID());
        if(barcodeToUseIfDistrictCopyWithNoBarcode != null) {
            vo.setCopyBarcode(barcodeToUseIfDistrictCopyWithNoBarcode);
        }
        copy.setCopyValue(vo);
        copy = EJBHelper.update(copy);
        // This is read after the copy update, so it holds the replacement barcode when one was
        // given.
        ti.setFinalizedBarcode(copy.getCopyBarcode());
        ti = EJBHelper.update(ti);
    }
     
    /**
     * Delete all Transfers
     * 
     * @throws Exception
     */
    public static void removeAllTransfers() throws Exception {
        EntityTestSetup.removeAllTransfers();
    }

    /**
     * Verify that the given barcode can be added to the transfer. In particular
     * that we are not trying to case both the null and non-null case for
     * barcode (for items of the same type).
     *
     * @param copyBarcode
     *            The barcode to be added to the transfer
     */
    protected void validateBarcodeCompatibleWithOtherItems(String copyBarcode) {
        // With no items yet, any barcode is accepted.
        if (items.size() > 0) {
            StringBuffer copyIDs = new StringBuffer();
            for (int i = 0; i < items.size(); i++) {
                if (i != 0) {
                    copyIDs.append(",");
                }
                copyIDs.append(items.get(i).getCopyID());
            }
            // The query looks for existing copies with the opposite barcode state. Example: items
            // with copies 10 and 11 and a null barcode gives "copyID IN (10,11) AND copyBarcode IS
            // NOT NULL"; a count above 0 fails.
            String sqlAppend = (copyBarcode == null) ? " NOT NULL " : " NULL ";
            String origContext = UserContext.getMyContextName();
            Connection conn = null;
            try {
                // Check the copies within the from member's district context.
                if (getFromMemberID() != null) {
                    // The copies are looked up in the from-member's district context only when a
                    // from-member is set. The finally block restores the context and closes the
                    // connection.
                    UserContext.setMyContextName(ContextManager.getContextManager()
                                                              .getDistrictContextFromMemberID(getFromMemberID())
                                                              .getContextName());
                }
                conn = DbUtil.getCircCatAdminConnectionForTesting();
                long count = DbUtil.getQueryCount(
                                                  conn,
                                                  "SELECT COUNT(*) FROM Copy WHERE copyID IN (" + copyIDs
                                                          + ") AND copyBarcode IS " + sqlAppend);
                if (count > 0) {
                    Assert.fail("Can not mix null and non-null copy barcodes in a single transfer.");
                }
            } catch (Exception ex) {
                // AssertionFailedError from fail() above is an Error, so it passes this catch
                // unchanged. Only other failures are wrapped here.
                Assert.fail("Unexpected exception encountered" + StringHelper.stackTraceToString(ex));
            } finally {
                DbUtil.closeNoThrow(conn);
                UserContext.setMyContextName(origContext);
            }
        }
    }

    /**
     * Complete with all copies received
     */
    public static void completeTransfer(Connection conn, Long transferID) throws Exception {
        // Only rows with CopyDeleted = 0 are marked received, taking their original barcode as the
        // finalized one. The copies themselves are not updated.
        DbUtil.executeUpdate(conn, " UPDATE TransferItems "
                + " SET Status = 1, FinalizedBarcode = OriginalCopyBarcode "
                + " WHERE TransferID = " + transferID
                + " AND CopyDeleted = 0");
        // The SQL bypasses the entities, so cached entities are invalidated for later finds to
        // reload the new values.
        EJBHelper.invalidateEntityCache(Transfer.class, transferID);
        EJBHelper.invalidateEntityCache(TransferItems.class, transferID);
    }

    /**
     * Complete with all copies received
     */
    public void completeTransfer(Connection conn) throws Exception {
        completeTransfer(conn, this.getTransferID());
    }

    public Long getPrimaryKey() {
        return getTransferID();
    }
    
}
