package com.lanvalix.fsc.destiny.entity.ejb3;

import java.io.Serializable;
import java.util.Objects;

/**
 * A key of transferRequestID, siteID and seq. seq may be left null by the two-argument
 * constructor.
 */
public class TransferRequestNotePK implements Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    public Long transferRequestID;
    
    public Long siteID;
    
    public Long seq;

    /** Construct a TransferRequestNotePK. */
    public TransferRequestNotePK () {
    }

    /** Construct a TransferRequestNotePK without a seq. */
    public TransferRequestNotePK (Long transferRequestID, Long siteID) {
        this.transferRequestID = transferRequestID;
        this.siteID = siteID;
    }

    /** Construct a TransferRequestNotePK with all key fields. */
    public TransferRequestNotePK (Long transferRequestID, Long siteID, Long seq) {
        this.transferRequestID = transferRequestID;
        this.siteID = siteID;
        this.seq = seq;
    }
    /** Return True, if and if only the passed in parameter is
     *  TransferRequestNotePK and has the same values.
     *  @param obj Object The object to compare
     *  @return boolean 
     **/
    @Override
    public boolean equals (Object obj) {
        if (obj instanceof TransferRequestNotePK) {
            TransferRequestNotePK that = (TransferRequestNotePK) obj;
            // transferRequestID and siteID are dereferenced, so both must be set before equals is
            // called. seq is compared null-tolerantly.
            return (this.transferRequestID.equals(that.transferRequestID) &&
                    this.siteID.equals(that.siteID) &&
                    Objects.equals(this.seq, that.seq));
        }
        return false;
    }
    /** Return a hashcode for the primary key */
    @Override
    public int hashCode() {
        // The hash comes from the concatenated text. For example, (5, 12, null) hashes "512null".
        // Keys that are equal under equals build the same text, so their hashes match.
        // transferRequestID and siteID must not be null here.
        return (transferRequestID.toString() +
                siteID.toString() +
                seq).hashCode();
    }

    /** Return a String representation. */
    @Override
    public String toString() 
    {
        return "TransferRequestID=[" + this.transferRequestID + "], " +
               "SiteID=[" + this.siteID + "], " +
               "seq=[" + this.seq + "]";
    }
    
    // Property accessors

    /** DBPROPERTY ColumnName="seq" PrimaryKeyField="true" */
    public Long getSeq() {
        return seq;
    }

    /** DBPROPERTY ColumnName="seq" PrimaryKeyField="true" */
    public void setSeq(Long seq) {
        this.seq = seq;
    }

    /** DBPROPERTY ColumnName="siteID" PrimaryKeyField="true" */
    public Long getSiteID() {
        return siteID;
    }

    /** DBPROPERTY ColumnName="siteID" PrimaryKeyField="true" */
    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    /** DBPROPERTY ColumnName="transferRequestID" PrimaryKeyField="true" */
    public Long getTransferRequestID() {
        return transferRequestID;
    }

    /** DBPROPERTY ColumnName="transferRequestID" PrimaryKeyField="true" */
    public void setTransferRequestID(Long transferRequestID) {
        this.transferRequestID = transferRequestID;
    }
}
