/*
 * Creates transfer-item test records and applies what a transfer does to the copy. Value objects
 * from getInstance carry the transfer, bib, copy and state copy IDs. add then resolves a missing
 * bib ID, creates the TransferItems entity, copies its stored values back, and moves or re-flags
 * the copy according to the parent Transfer. The static addTransferItem and
 * addTransferReceivedItem skip the value object and create an item straight from a copy ID.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.Transfer;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferItems;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferItemsBusinessKey;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferItemsSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferItemsVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import javax.ejb.FinderException;

public abstract class TestTransferItems extends TransferItemsVO implements ITestWrapper {

	private static final long serialVersionUID = 1L;

    // Get a blank value object with default values
    public static TestTransferItems getInstance() {
        return getInstance(null, null);
    }

    public static TestTransferItems getInstance(Long transferID, Long copyID) {
        return getInstance(transferID, copyID, null);
    }

    public static TestTransferItems getInstance(Long transferID, Long copyID, Long stateCopyID) {
        return getInstance(transferID, null, copyID, stateCopyID);
    }

    /**
     * The bib ID may be left null, because add looks it up from the copy before the entity is
     * created.
     */
    public static TestTransferItems getInstance(Long transferID, Long bibID, Long copyID, Long stateCopyID) {
        TestTransferItems tti = (TestTransferItems) EJBHelper.getVO(TestTransferItems.class);
        tti.setTransferID(transferID);
        tti.setCopyID(copyID);
        tti.setStateCopyID(stateCopyID);
        tti.setBibID(bibID);
        return tti;
    }

    /**
     * Returns the given bib ID unchanged when it is non-null. Otherwise it reads bibID from Copy
     * by copyID or, with no copyID, from CopyTextbookView by stateCopyID. With both IDs null it
     * returns null.
     */
    private static Long lookupBibIDFromCopy(Connection conn, Long bibID, Long copyID, Long stateCopyID)
            throws Exception {
        Long retVal = bibID;
        if (bibID == null) {
            if (copyID != null) {
                retVal = new Long(DbUtil.getQueryCount(conn, "SELECT bibID FROM Copy WHERE copyID = " + copyID));
            } else if (stateCopyID != null) {
                retVal = new Long(DbUtil.getQueryCount(conn,
                        "SELECT bibID FROM CopyTextbookView WHERE stateCopyID = " + stateCopyID));
            }
        }
        return retVal;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {

        
        setBibID(lookupBibIDFromCopy(conn, getBibID(), getCopyID(), getStateCopyID()));
        Copy copy = null;
        Long stateCopyID = getStateCopyID();
        if (stateCopyID != null) {
            // A state copy is found by its state ID, since such an item may carry no local copy
            // ID.
            copy = Copy.findByStateCopyID(stateCopyID);
        } else {
            copy = Copy.findByPrimaryKey(getCopyID());
        }

        TransferItems item = TransferItems.create(getTransferID(), getBibID(), getCopyID(), getStateCopyID());

        // Keys from the new entity are written back before merge(item), so this object and the
        // entity refer to the same row.
        setTransferItemsID(item.getTransferItemsID());
        setTransferID(item.getTransferID());
        merge(item);
        item = EJBHelper.update(item);
        // After the update, the stored values are copied into this object so tests see what was
        // actually saved.
        EntityHelper.copyPropertiesForTestingOnly(this, item.getTransferItemsValue());

        Transfer tt = Transfer.findByPrimaryKey(getTransferID());

        // Only a local copy is moved to the destination site; a state copy keeps its site and only
        // gets the status change below.
        if (stateCopyID == null) {

            try {
                // If the destination site already holds a different copy with this barcode and
                // collection type, the moved copy's barcode is cleared. A FinderException means
                // there is no such copy, and the barcode is kept.
                Copy thisCopy = Copy.findByCopyBarcode(tt.getToSiteID(), copy.getCopyBarcode(),
                        copy.getCollectionType());
                if (!thisCopy.getCopyID().equals(copy.getCopyID())) {
                    copy.setCopyBarcode(null);
                }

            } catch (FinderException ex) {
                // ok, barcode is unique
            }

            // Location, and for collection type 4 the asset site department, are cleared only when
            // the transfer has a from site.
            if (tt.getFromSiteID() != null) {
                copy.setLocationID(null); // null out the copy location when
                                          // transfer
                if (4 == copy.getCollectionType()) {
                    copy.getCopyAsset().setSiteDeptID(null); // null out the
                                                             // asset site
                    // dept when transfer
                }
            }
            copy.setSiteID(tt.getToSiteID());
        }
        // the copy status depends on the transfer type
        if (tt.getTransferType() == 0) {
            // Transfer type 0 marks the copy in transit; any other type marks it on order.
            copy.setStatus(CopySpecs.STATUS_IN_TRANSIT);
        } else {
            copy.setStatus(CopySpecs.STATUS_ON_ORDER);
        }

        EJBHelper.update(copy);
    }

    @Override
    public void remove() {
        EJBHelper.deleteNoThrow(TransferItems.class, this.getPK());
    }

    /**
     * Create an array of the designated size, and fill it with new default
     * value objects
     */
    public static TestTransferItems[] createArray(int numberOfTransfers) throws Exception {
        TestTransferItems[] result = new TestTransferItems[numberOfTransfers];
        for (int index = 0; index < numberOfTransfers; index++) {
            result[index] = TestTransferItems.getInstance();
        }
        return result;
    }

    public void reloadFromEntity() throws Exception {
        // Finds the row by transfer, copy and state copy IDs, so all three must match what add
        // stored.
        TransferItems item = TransferItems.findByBusinessKey(new TransferItemsBusinessKey(this.getTransferID(), this
                .getCopyID(), this.getStateCopyID()));
        EntityHelper.copyPropertiesForTestingOnly(this, item.getTransferItemsValue());
    }

    @Override
    public String getCleanupName() {
        return "TestTransferItems";
    }

    @Override
    public boolean isDistrictObject() {
        return false;
    }

    /**
     * Marks the copy in transit but leaves its site unchanged.
     */
    public static TransferItems addTransferItem(Connection conn, Long transferID, Long copyID) throws Exception {
        TransferItems item = TransferItems.create(transferID, lookupBibIDFromCopy(conn, null, copyID, null), copyID,
                null);
        Copy c = Copy.findByPrimaryKey(copyID);
        c.setStatus(CopySpecs.STATUS_IN_TRANSIT);
        EJBHelper.update(c);
        return item;
    }
    
    /**
     * The copy becomes available at its current site, and the item records that copy's barcode as
     * its finalized barcode.
     */
    public static TransferItems addTransferReceivedItem(Connection conn, Long transferID, Long copyID) throws Exception {
        TransferItems item = TransferItems.create(transferID, lookupBibIDFromCopy(conn, null, copyID, null), copyID, null);
        
        Copy copy = Copy.findByPrimaryKey(copyID);
        copy.setStatus(CopySpecs.STATUS_AVAILABLE);
        copy = EJBHelper.update(copy);
        
        item.setStatus(TransferItemsSpecs.STATUS_RECEIVED);
        item.setFinalizedBarcode(copy.getCopyBarcode());
        item = EJBHelper.update(item);
        
        return item;
    }
}
