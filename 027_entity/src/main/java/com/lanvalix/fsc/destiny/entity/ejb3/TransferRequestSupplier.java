/*
 * Persists one supplier site's response to a transfer request, keyed by the pair of request ID and
 * site ID held in an embedded composite key. Static factory and finder methods wrap EJBHelper
 * calls. The factories fill the fields, default the status to OPEN and the timestamp to now, then
 * hand the new instance to EJBHelper.create and return what it gives back. Status is stored as an
 * int column and exposed as a TransferRequestStatus. A value object converts to and from the
 * entity through initialize and merge.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * Join table between Transfer Request and Site
 */
@NamedQueries( { 
    // Orders by the same ID it filters on, so this sort does not order the sites within one
    // request.
    @NamedQuery(name = "TransferRequestSupplier.findByAllByTransferRequestID", query = "FROM TransferRequestSupplier "
            + "WHERE transferRequestID = :transferRequestID " 
            + "ORDER BY transferRequestID") })
@javax.persistence.Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@javax.persistence.Table( name="TransferRequestSupplier" )
public class TransferRequestSupplier extends ConsortiumEntity {

    private static final long serialVersionUID = 1L;
    
    // The two overrides map the embedded key's properties to columns of the same names. The key
    // object is created eagerly so the ID setters below can write into it on a fresh entity.
    @Id
    @AttributeOverrides({
       @AttributeOverride(name="transferRequestID", column=@Column(name="transferRequestID")),
       @AttributeOverride(name="siteID", column=@Column(name="siteID")) })
    private TransferRequestSupplierPK transferRequestSupplierPK = new TransferRequestSupplierPK();
    
    private Long copiesRequested;
    
    private Long copiesPromised;
    
    private Long userID;
    
    private Timestamp lastUpdated;
    
    // Primitive, so it defaults to false and can never hold null.
    private boolean deletedBySupplier;
    
    /** State of the Supplier's response */
    @Column( name="status" )
    private int statusCode;

    // Leaves copiesPromised null and deletedBySupplier false; only the IDs, requested count, user,
    // OPEN status and current time are set.
    public static TransferRequestSupplier create(Long transferRequestID,
            Long siteID, Long copiesRequested, Long userID) throws CreateException {

        TransferRequestSupplier trs = new TransferRequestSupplier();
        try {
            trs.setTransferRequestID(transferRequestID);
            trs.setSiteID(siteID);
            trs.setCopiesRequested(copiesRequested);
            trs.setStatus(TransferRequestStatus.OPEN);
            trs.setUserID(userID);
            trs.setLastUpdated(TimestampHelper.getNow());

            // The returned instance replaces the local one, so callers get whatever
            // EJBHelper.create hands back rather than the object built here.
            trs = EJBHelper.create(trs);
        } 
        catch (Exception ex) {
            // Any exception becomes a CreateException whose text includes this entity's toString
            // and the full stack trace of the cause.
            throw new CreateException("Unable to create " + trs + " -- "
                    + StringHelper.stackTraceToString(ex));
        }
        return trs;
    }

    // Copies the value object's fields and fills two defaults: a null lastUpdated becomes the
    // current time and a null status becomes OPEN.
    public static TransferRequestSupplier create(TransferRequestSupplierVO vo)
            throws CreateException {

        TransferRequestSupplier trs = new TransferRequestSupplier();
        try {
            trs.setTransferRequestID(vo.getTransferRequestID());
            trs.setSiteID(vo.getSiteID());
            trs.setUserID(vo.getUserID());
            trs.setCopiesRequested(vo.getCopiesRequested());
            trs.setCopiesPromised(vo.getCopiesPromised());
            trs.setDeletedBySupplier(vo.isDeletedBySupplier());

            if (vo.getLastUpdated() == null) {
                trs.setLastUpdated(TimestampHelper.getNow());
            } 
            else {
                trs.setLastUpdated(vo.getLastUpdated());
            }

            if (vo.getStatus() == null) {
                trs.setStatus(TransferRequestStatus.OPEN);
            } 
            else {
                trs.setStatus(vo.getStatus());
            }

            trs = EJBHelper.create(trs);
        } 
        catch (Exception ex) {
            throw new CreateException("Unable to create " + trs + " -- "
                    + StringHelper.stackTraceToString(ex));
        }

        return trs;
    }

    // Takes the whole composite key, so both transferRequestID and siteID must be set on it.
    public static TransferRequestSupplier findByPrimaryKey(
            TransferRequestSupplierPK transferRequestSupplierPK) throws FinderException {
        return (TransferRequestSupplier) EJBHelper.findByPK(
                TransferRequestSupplier.class, transferRequestSupplierPK);
    }

    // Binds the single named parameter of the named query declared on this class; the map is sized
    // for that one entry.
    public static Collection<TransferRequestSupplier> findByAllByTransferRequestID(
            Long transferRequestID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("transferRequestID", transferRequestID);
        return (Collection<TransferRequestSupplier>) EJBHelper.findAll(
                "TransferRequestSupplier.findByAllByTransferRequestID", vals);
    }

    // Builds native SQL rather than using a named query. It joins TransferRequest only to sort by
    // that request's neededBy date, and the site filter sits in the join condition with siteID
    // appended as text, so a siteID of 42 yields "AND trs.siteID = 42".
    public static Collection<TransferRequestSupplier> findBySiteID(Long siteID) {
        StringBuilder sql = new StringBuilder()
                .append(" SELECT ")
                .append( EJBHelper.getSelectColumnsString( "TransferRequestSupplier", "trs" ) )
                .append(" FROM TransferRequestSupplier trs ")
                .append(" JOIN TransferRequest tr ON tr.transferRequestID = trs.transferRequestID ")
                .append(" AND trs.siteID = ").append(siteID)
                .append(" ORDER BY tr.neededBy");

        return (Collection<TransferRequestSupplier>) EJBHelper.findAll(sql.toString(), TransferRequestSupplier.class );
    }

    // The ID accessors read and write the embedded key, so replacing the key with
    // setTransferRequestSupplierPK also changes what these return.
    public Long getTransferRequestID() {
        return transferRequestSupplierPK.getTransferRequestID();
    }

    public void setTransferRequestID( Long transferRequestID ) {
        transferRequestSupplierPK.setTransferRequestID( transferRequestID );
    }
    
    public Long getSiteID() {
        return transferRequestSupplierPK.getSiteID();
    }

    public void setSiteID( Long siteID ) {
        transferRequestSupplierPK.setSiteID( siteID );
    }

    /**
     * @return the statusCode
     */
    private int getStatusCode() {
        return statusCode;
    }

    /**
     * @param statusCode the statusCode to set
     */
    private void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    // Translates the stored int through TransferRequestStatus, so a code with no matching constant
    // comes back as null.
    public TransferRequestStatus getStatus() {
        return TransferRequestStatus.getTransferRequestStatus(getStatusCode());
    }

    // A null argument is ignored and the previous code kept; a fresh entity starts with code 0,
    // which maps to OPEN.
    public void setStatus(TransferRequestStatus trs) {
        if (trs != null) {
            setStatusCode(trs.getValue());
        }
    }

    // Returns the live key object held in the field, so changes made to it change this entity's
    // identity.
    public Serializable getPK() {
        return getPrimaryKey();
    }
    
    public TransferRequestSupplierPK getPrimaryKey() {
        return getTransferRequestSupplierPK();
    }
    
    public TransferRequestSupplierPK getTransferRequestSupplierPK() {
        return transferRequestSupplierPK;
    }

    public void setTransferRequestSupplierPK(TransferRequestSupplierPK transferRequestSupplierPK) {
        this.transferRequestSupplierPK = transferRequestSupplierPK;
    }

    public Long getCopiesRequested() {
        return copiesRequested;
    }

    public void setCopiesRequested(Long copiesRequested) {
        this.copiesRequested = copiesRequested;
    }

    public Long getCopiesPromised() {
        return copiesPromised;
    }

    public void setCopiesPromised(Long copiesPromised) {
        this.copiesPromised = copiesPromised;
    }

    public Long getUserID() {
        return userID;
    }

    public void setUserID(Long userID) {
        this.userID = userID;
    }

    public Timestamp getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Timestamp lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public boolean isDeletedBySupplier() {
        return deletedBySupplier;
    }

    public void setDeletedBySupplier(boolean deletedBySupplier) {
        this.deletedBySupplier = deletedBySupplier;
    }
    
    // Gets a value object from TransferRequestSupplierVO.getInstance and fills it from this entity
    // through initialize.
    public TransferRequestSupplierVO getTransferRequestSupplierValue() throws BaseException {
        TransferRequestSupplierVO vo = TransferRequestSupplierVO.getInstance();
        vo.initialize(this);
        return vo;
    }
    
    // The value object drives the merge and writes into this entity; a null value object leaves
    // the entity unchanged.
    public void setTransferRequestSupplierValue( TransferRequestSupplierVO vo ) throws BaseException {
        if( vo != null ) {
            vo.merge(this);
        }
    }
    
    // Prints the raw status code rather than the enum, so codes with no matching constant still
    // show.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" TransferRequestSupplier = { ");
        sb.append(transferRequestSupplierPK);
        sb.append(", copiesRequested: ").append(copiesRequested);
        sb.append(", copiesPromised: ").append(copiesPromised);
        sb.append(", userID: ").append(userID);
        sb.append(", lastUpdated: ").append(lastUpdated);
        sb.append(", deletedBySupplier: ").append(deletedBySupplier);
        sb.append(", statusCode: ").append(statusCode);
        sb.append(" } ");
        return sb.toString();
    }
}
