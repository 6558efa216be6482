/*
 * Persists a transfer record between sites and members as a Hibernate/JPA entity, with its primary
 * key drawn from a sequence generator named by the class annotations. The static create factories
 * fill a new instance and hand it to EJBHelper.create, and the static finders load instances by
 * primary key or by stateTransferID. TransferVO objects carry data in and out: getTransferValue
 * fills a new VO from this entity, and setTransferValue merges a VO into it. Two setters also
 * derive other fields: setToMemberID sets the district direction, and setPONumber sets the
 * sortable PO key.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * This bean represents a collection tracking Transfer in the destiny DB.
 *
 */
@NamedQueries( {
    // findByStateTransferID reads only the first row this query returns, and the query has no
    // ORDER BY, so which row comes back when several share a stateTransferID is not fixed.
    @NamedQuery( name="Transfer.findByStateTransferID"
               , query="FROM Transfer "
                     + "WHERE stateTransferID = :stateTransferID"
               )
} )
@Entity
@org.hibernate.annotations.Entity( dynamicUpdate = true )
@GenericGenerator( name = "HibernateSequenceCache"
                 , strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache"
                 , parameters =  @Parameter( name = "seqName", value = "sTransferID" )
                  )
@Table( name = "Transfer" )
public class Transfer extends ConsortiumEntity {


    private static final long serialVersionUID = 1L;


    // The key comes from the HibernateSequenceCache generator with seqName sTransferID, and its
    // setter is private, so callers outside this class cannot assign it; getPK stays null until
    // the instance is persisted.
    @Id
    @GeneratedValue( generator = "HibernateSequenceCache" )
    private Long transferID;

    private Long stateTransferID;
    private int transferType;
    private int collectionType;
    private Long toMemberID;
    private Long fromMemberID;
    private Long fromSiteID;
    private Long toSiteID;
    private String loginID;
    private Long userID;
    private Timestamp created;
    private String poNumber;
    // Derived from poNumber by setPONumber; its own setter is private, so it stays in step with
    // poNumber.
    private String sortablePONumber;
    private boolean finalizedWithLostCopies;
    private boolean removedAtDistrict;
    private boolean removedAtFromSite;
    private boolean removedAtToSite;
    private boolean pendingDiscrepancy;
    private boolean fromUpdateFile;
    private boolean noteExists;
    // Holds 0 when there is no target member, 1 when the target member matches the current
    // district's member, or 2 otherwise. setToMemberID recomputes it, but the public setter can
    // overwrite it afterwards.
    private int districtTransferDirection;
    private Long shipmentID;


    // factory based on fromSiteID, toSiteID, and collectionType Only!
    public static Transfer create(
            Long fromSiteID,
            Long toSiteID,
            int collectionType)
                throws CreateException {

        // Built before the try block so that the catch can include its current field values,
        // through toString, in the error message.
        Transfer transfer = new Transfer();
        try {
            transfer.setFromSiteID(fromSiteID);
            transfer.setToSiteID(toSiteID);
            transfer.setCollectionType(collectionType);
            // Only this factory stamps the creation time; the VO-based factory keeps whatever
            // created value the VO carries.
            transfer.setCreated(TimestampHelper.getNow());
            // The instance returned by EJBHelper.create replaces the local one, so the caller gets
            // the persisted object; any exception becomes a CreateException carrying the stack
            // trace as text.
            transfer = EJBHelper.create(transfer);
        } catch (Exception ex) {
            throw new CreateException(
                "Unable to create "
                    + transfer
                    + " -- "
                    + StringHelper.stackTraceToString(ex));
        }
        return transfer;
    } // create(fromSiteID, toSiteID, collectionType)


    // factory based on a copy of transferVO, with the ID cleared.
    public static Transfer create(TransferVO transferVO)
            throws CreateException {

        Transfer transfer = new Transfer();
        try {
            // Works on the object from copyThisVO rather than on the caller's VO. A null
            // transferVO fails here and is reported as a CreateException.
            transferVO = transferVO.copyThisVO();
            // Clearing the ID leaves the new row's key to the sequence generator, so it does not
            // reuse the source transfer's key.
            transferVO.setTransferID(null);
            transferVO.resetDirtyFlags(true);
            transfer.setTransferValue(transferVO);
            transfer = EJBHelper.create(transfer);
        } catch (Exception ex) {
            throw new CreateException(
                "Unable to create "
                    + transfer
                    + " -- "
                    + StringHelper.stackTraceToString(ex));
        }
        return transfer;
    } // create(transferVO)


    public static Transfer findByPrimaryKey(Long pk)
            throws FinderException {

        // Returns the helper's result cast to Transfer.
        return (Transfer) EJBHelper.findByPK(Transfer.class, pk);
    } // findByPrimaryKey(pk)


    public static Transfer findByStateTransferID(Long pk)
            throws FinderException {

        // The map holds one entry, and its key must match the :stateTransferID parameter name in
        // the named query.
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("stateTransferID", pk);
        return (Transfer) EJBHelper.findFirst("Transfer.findByStateTransferID", vals);
    } // findByStateTransferID(pk)


    public void remove()
            throws RemoveException {

        // Deletes this entity through the helper; any failure surfaces as RemoveException.
        EJBHelper.delete(this);
    } // remove()


    public TransferVO getTransferValue()
            throws BaseException {

        // Returns a fresh VO filled from this entity; edits to that VO do not reach the entity
        // until they are passed back through setTransferValue.
        TransferVO vo = TransferVO.getInstance();
        vo.initialize(this);
        return vo;
    } // getTransferValue()


    public void setTransferValue(TransferVO vo)
            throws BaseException {

        // A null VO leaves the entity unchanged and raises no error.
        if (vo != null) {
            vo.merge(this);
        }
    } // setTransferValue(vo)


    public Long getTransferID() {
        return transferID;
    }

    private void setTransferID(Long transferID) {
        this.transferID = transferID;
    }

    public Long getStateTransferID() {
        return stateTransferID;
    }

    public void setStateTransferID(Long stateTransferID) {
        this.stateTransferID = stateTransferID;
    }

    public int getTransferType() {
        return transferType;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public Long getToMemberID() {
        return toMemberID;
    }

    public void setToMemberID(Long toMemberID) {
        this.toMemberID = toMemberID;
        if (toMemberID != null) {
            // Reads the member ID from the calling thread's user context, so that context must be
            // set up before this setter runs. Because Long.equals is used, a null context member
            // ID counts as a mismatch: with toMemberID 42, a context member of 42 gives 1, while
            // 17 or null gives 2.
            Long myMemberID = UserContext.getMyThreadUserContext().getDistrictContext().getMemberID();
            // 1 when the transfer goes to this district's member, 2 otherwise
            setDistrictTransferDirection(toMemberID.equals(myMemberID) ? 1 : 2);
        } else {
            // With no target member, the direction is reset to 0.
            setDistrictTransferDirection(0);
        }
    }

    public Long getFromMemberID() {
        return fromMemberID;
    }

    public void setFromMemberID(Long fromMemberID) {
        this.fromMemberID = fromMemberID;
    }

    public Long getFromSiteID() {
        return fromSiteID;
    }

    public void setFromSiteID(Long fromSiteID) {
        this.fromSiteID = fromSiteID;
    }

    public Long getToSiteID() {
        return toSiteID;
    }

    public void setToSiteID(Long toSiteID) {
        this.toSiteID = toSiteID;
    }

    public String getLoginID() {
        return loginID;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Timestamp getCreated() {
        return created;
    }

    public void setCreated(Timestamp created) {
        this.created = created;
    }

    public String getPONumber() {
        return poNumber;
    }

    public void setPONumber(String poNumber) {
        if (poNumber != null) {
            // Trims the value, then keeps at most its leftmost 80 characters; for example, "
            // PO-123  " is stored as "PO-123". The sort key is built from this stored form with a
            // limit of 255, not from the raw argument.
            this.poNumber = StringHelper.leftMost(poNumber.trim(), 80);
            setSortablePONumber(StringHelper.makeSortKey(this.getPONumber(), 255));
        } else {
            // A null PO number clears the sortable key as well, so the two fields never disagree.
            this.poNumber = null;
            setSortablePONumber(null);
        }
    }

    public String getSortablePONumber() {
        return sortablePONumber;
    }

    private void setSortablePONumber(String sortablePONumber) {
        this.sortablePONumber = sortablePONumber;
    }

    public boolean isFinalizedWithLostCopies() {
        return finalizedWithLostCopies;
    }

    public void setFinalizedWithLostCopies(boolean finalizedWithLostCopies) {
        this.finalizedWithLostCopies = finalizedWithLostCopies;
    }

    public boolean isRemovedAtDistrict() {
        return removedAtDistrict;
    }

    public void setRemovedAtDistrict(boolean removedAtDistrict) {
        this.removedAtDistrict = removedAtDistrict;
    }

    public boolean isRemovedAtFromSite() {
        return removedAtFromSite;
    }

    public void setRemovedAtFromSite(boolean removedAtFromSite) {
        this.removedAtFromSite = removedAtFromSite;
    }

    public boolean isRemovedAtToSite() {
        return removedAtToSite;
    }

    public void setRemovedAtToSite(boolean removedAtToSite) {
        this.removedAtToSite = removedAtToSite;
    }

    public boolean isPendingDiscrepancy() {
        return pendingDiscrepancy;
    }

    public void setPendingDiscrepancy(boolean pendingDiscrepancy) {
        this.pendingDiscrepancy = pendingDiscrepancy;
    }

    public boolean isFromUpdateFile() {
        return fromUpdateFile;
    }

    public void setFromUpdateFile(boolean fromUpdateFile) {
        this.fromUpdateFile = fromUpdateFile;
    }

    public int getDistrictTransferDirection() {
        return districtTransferDirection;
    }

    public void setDistrictTransferDirection(int districtTransferDirection) {
        this.districtTransferDirection = districtTransferDirection;
    }


    // Exposes transferID as the generic key for the ConsortiumEntity base class.
    public Serializable getPK() {
        return getTransferID();
    }


    @Override
    public String toString() {
        // Lists every field, including the derived direction and sortable PO; the create factories
        // use this text in their error messages.
        StringBuilder sb = new StringBuilder();
        sb.append(" Transfer = { ");
        sb.append(" transferID: ").append(transferID);
        sb.append(", stateTransferID: ").append(stateTransferID);
        sb.append(", transferType: ").append(transferType);
        sb.append(", collectionType: ").append(collectionType);
        sb.append(", toMemberID: ").append(toMemberID);
        sb.append(", fromMemberID: ").append(fromMemberID);
        sb.append(", fromSiteID: ").append(fromSiteID);
        sb.append(", toSiteID: ").append(toSiteID);
        sb.append(", loginID: ").append(loginID);
        sb.append(", userID: ").append(userID);
        sb.append(", created: ").append(created);
        sb.append(", poNumber: ").append(poNumber);
        sb.append(", sortablePONumber: ").append(sortablePONumber);
        sb.append(", finalizedWithLostCopies: ").append(finalizedWithLostCopies);
        sb.append(", removedAtDistrict: ").append(removedAtDistrict);
        sb.append(", removedAtFromSite: ").append(removedAtFromSite);
        sb.append(", removedAtToSite: ").append(removedAtToSite);
        sb.append(", pendingDiscrepancy: ").append(pendingDiscrepancy);
        sb.append(", fromUpdateFile: ").append(fromUpdateFile);
        sb.append(", districtTransferDirection: ").append(districtTransferDirection);
        sb.append(", shipmentID: ").append(shipmentID);
        sb.append(", noteExists: ").append(noteExists);
        sb.append(" } ");
        return sb.toString();
    } // toString()


    // No method in this class sets or reads shipmentID apart from this accessor pair and toString.
    public Long getShipmentID() {
        return shipmentID;
    }

    public void setShipmentID(Long shipmentID) {
        this.shipmentID = shipmentID;
    }

    public boolean isNoteExists() {
        return noteExists;
    }

    // No method in this class reads or derives noteExists apart from its getter and toString.
    public void setNoteExists(boolean noteExists) {
        this.noteExists = noteExists;
    }
}
