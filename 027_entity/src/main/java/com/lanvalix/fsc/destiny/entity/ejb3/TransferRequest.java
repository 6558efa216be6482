/*
 * Persists a site's request for copies of the record named by bibID, with a needed-by date, the
 * requesting user, an int status code and two separate deletion flags, one for the requesting site
 * and one for the district. Two create methods build and persist a request, one from raw arguments
 * and one from a TransferRequestVO with defaults for a missing time or status. Static finders run
 * named queries that filter on the deletion flags and sort by needed-by date. Before Hibernate
 * removes a row, preRemove invalidates the entity caches of related TransferRequestNote and
 * TransferRequestSupplier rows over a pooled connection, and status is exposed as
 * TransferRequestStatus.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries(
{
    // The site query hides rows its own site deleted; the district query hides rows the district
    // deleted; the excluding query keeps a row if its requesting site has not deleted it or if it
    // belongs to another site. All three break needed-by ties by transferRequestID, so the order
    // is stable.
    @NamedQuery(name = "TransferRequest.findAllRequestsBySiteID", query = "FROM TransferRequest WHERE requestingSiteID = :requestingSiteID AND deletedByRequestingSite = 0 ORDER BY neededBy, transferRequestID "),
    @NamedQuery(name = "TransferRequest.findAllRequests", query = "FROM TransferRequest WHERE deletedByDistrict = 0 ORDER BY neededBy, transferRequestID"),
    @NamedQuery(name = "TransferRequest.findAllRequestsExcludingSiteID", query = "FROM TransferRequest WHERE deletedByRequestingSite = 0 OR requestingSiteID <> :requestingSiteID ORDER BY neededBy, transferRequestID"),
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {@Parameter(name = "seqName", value = "sTransferRequestID"),})
@Table(name = "TransferRequest")
public class TransferRequest extends ConsortiumEntity
{

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    // Filled by the HibernateSequenceCache generator using the sequence sTransferRequestID when
    // the entity is persisted.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long transferRequestID;
    
    private Long requestingSiteID;
    
    private Long bibID;

    private Long copiesRequested;

    private Long requestedByUserID;

    private Timestamp lastUpdated;

    private Timestamp neededBy;

    // Checked as 0 by findAllRequestsBySiteID and by the site branch of findAllRequests; the
    // district query ignores it.
    private boolean deletedByRequestingSite;

    // Checked only by the district query, so a row deleted by the district still appears to its
    // requesting site.
    private boolean deletedByDistrict;
    
    // Stored in the column status as a plain int; outside code reads and writes it through
    // getStatus and setStatus.
    @Column(name="status")
    private int statusCode;

    /** Construct a TransferRequest. */
    public TransferRequest () {
    }

    /** Create method */
    public static TransferRequest create (Long siteID, Long bibID, Long copiesRequested, 
                                           Timestamp neededBy, Long requestedByUserID)
        throws CreateException
    {
        // Declared outside the try so the catch block can describe it in the exception message.
        TransferRequest tr = new TransferRequest();
        try
        {
            tr.setRequestingSiteID(siteID);
            tr.setBibID(bibID);
            tr.setRequestedByUserID(requestedByUserID);
            tr.setCopiesRequested(copiesRequested);
            // A new request always starts OPEN; both deletion flags stay at their default false,
            // so it shows up in every finder query.
            tr.setStatus(TransferRequestStatus.OPEN);
            tr.setNeededBy(neededBy);
            tr.setLastUpdated(TimestampHelper.getNow());
            // If EJBHelper.create throws, tr still holds the unsaved instance, so the message
            // below lists the values set so far with a null transferRequestID.
            tr = EJBHelper.create(tr);
            return tr;
        }
        catch (Exception ex)
        {
            // Catches any Exception, from the setters as well as from persisting, and rethrows it
            // as a CreateException carrying the stack trace as text.
            throw new CreateException("Unable to create " +tr + " -- " + StringHelper.stackTraceToString(ex));
        }
    }
    
    /** use this create function */
    public static TransferRequest create (TransferRequestVO vo)
    throws CreateException
    {
		TransferRequest tr = new TransferRequest();
		try
		{
		    tr.setRequestingSiteID(vo.getRequestingSiteID());
		    tr.setBibID(vo.getBibID());
		    tr.setCopiesRequested(vo.getCopiesRequested());
		    tr.setDeletedByDistrict(vo.isDeletedByDistrict());
		    tr.setDeletedByRequestingSite(vo.isDeletedByRequestingSite());
		    tr.setNeededBy(vo.getNeededBy());
		    tr.setRequestedByUserID(vo.getRequestedByUserID());
		    // A null lastUpdated in the value object becomes the current time.
		    tr.setLastUpdated(vo.getLastUpdated() == null ?  TimestampHelper.getNow() : vo.getLastUpdated() );
		    // A null status becomes OPEN; setStatus would otherwise ignore the null and leave the
		    // int code at 0.
		    tr.setStatus(vo.getStatus() == null ? TransferRequestStatus.OPEN : vo.getStatus());
		    
		    tr = EJBHelper.create(tr);
		    return tr;
		}
		catch (Exception ex)
		{
		    throw new CreateException("Unable to create " +tr + " -- " + StringHelper.stackTraceToString(ex));
		}
    }

    /** Finder Method */
    public static TransferRequest findByPrimaryKey (Long transferRequestID) throws FinderException {
        // EJBHelper.findByPK returns a general type, so the cast to TransferRequest is needed
        // here.
        return (TransferRequest) EJBHelper.findByPK(TransferRequest.class, transferRequestID);
    }

    /** Finder Method */
    public static Collection<TransferRequest> findAllRequestsBySiteID (Long siteID){
        HashMap<String,Object> vals = new HashMap<String, Object>(1);
        vals.put("requestingSiteID", siteID);
        // The map key must match the named parameter :requestingSiteID.
        return EJBHelper.findAll("TransferRequest.findAllRequestsBySiteID", vals);
    }
    
    /** 
     * Fetch all requests for district. 
     * @param requestedSiteIDToExcludeIfDeleted  if 0, return all requests not deleted by the district<br>
     * else return all requests except those deleted by the given requesting site
     */
    public static Collection<TransferRequest> findAllRequests (Long requestedSiteIDToExcludeIfDeleted){
        // Left empty for the district query, which has no parameters.
        HashMap<String,Object> vals = new HashMap<String, Object>();
        // An argument of 0 selects the district view: all rows the district has not deleted,
        // whatever the site flag. Any other value, null included, takes the else branch. With 5, a
        // request from site 5 that site 5 deleted is dropped, while a request from site 8 that
        // site 8 deleted is kept.
        if (Long.valueOf(0L).equals(requestedSiteIDToExcludeIfDeleted))
        {
            return EJBHelper.findAll("TransferRequest.findAllRequests", vals);
        } 
        else
        {
            vals.put("requestingSiteID", requestedSiteIDToExcludeIfDeleted);
            return  EJBHelper.findAll("TransferRequest.findAllRequestsExcludingSiteID", vals);          
        }
    }

    /** 
     * Invalidate the TransferRequestNote, and TransferRequestSupplier caches.
     */
    @PreRemove
    private void preRemove ()
    {
        // Declared outside the try so the finally block can close it even when opening or a query
        // fails.
        Connection conn = null;
        try 
        {
            // Note caches are invalidated by transferRequestID; supplier caches by every request
            // sharing this bibID, using two-column rows that
            // transferRequestSupplier_primaryKeyBuilder turns into keys. Both IDs are concatenated
            // into the SQL text, so a null ID becomes the literal null.
            conn = new PooledConnection();
            // Invalidate the cache of transferRequestNote.
            EJBHelper.invalidateEntityCache(conn, 
                                            TransferRequestNote.class,        
                                            "SELECT transferRequestNoteID FROM TransferRequestNote WHERE transferRequestID = " + getTransferRequestID());
            
            // Then we invalidate the caches of the transferRequestSupplier
            EJBHelper.invalidateEntityCache(conn, 
                                            TransferRequestSupplier.class,        
                                            "SELECT TransferRequestID, siteID FROM TransferRequestSupplier " +
                                            "WHERE TransferRequestID IN " +
                                            " ( " +
                                            "SELECT TransferRequestID " +
                                            "FROM TransferRequest " +
                                            "WHERE bibID = " + getBibID() + 
                                            ")",
                                            TransferRequestSpecs.transferRequestSupplier_primaryKeyBuilder);
        } 
        catch (BaseException ex) 
        {
            // Any BaseException is rethrown as a Hibernate CallbackException, which propagates out
            // of the removal in progress.
            throw new CallbackException("Unable to invalidate all transferRequest entity caches", ex);
        }
        finally
        {
            // Closing without throwing keeps a close failure from hiding the exception raised in
            // the try.
            DbUtil.closeNoThrow(conn);
        }
    }

    
    /** Returns the primary key that identifies this object */
    public Serializable getPK ()
    {
        // Gives the primary key as Serializable for ConsortiumEntity.
        return getTransferRequestID();
    }

    /** DBPROPERTY ColumnName="TransferRequestID" */
    public Long getTransferRequestID() {
        return transferRequestID;
    }
    /** DBPROPERTY ColumnName="TransferRequestID" */
    private void setTransferRequestID(Long transferRequestID) {
        this.transferRequestID = transferRequestID;
    }

    /** DBPROPERTY ColumnName="RequestingSiteID" */
    public Long getRequestingSiteID() {
        return requestingSiteID;
    }
    /** DBPROPERTY ColumnName="RequestingSiteID" */
    public void setRequestingSiteID(Long requestingSiteID) {
        this.requestingSiteID = requestingSiteID;
    }

    /** DBPROPERTY ColumnName="BibID" */
    public Long getBibID()
    {
        return bibID;
    }
    
    /** DBPROPERTY ColumnName="BibID" */
    public void setBibID(Long bibID)
    {
        this.bibID = bibID;
    }

    /** DBPROPERTY ColumnName="CopiesRequested" */
    public Long getCopiesRequested() {
        return copiesRequested;
    }
    /** DBPROPERTY ColumnName="CopiesRequested" */
    public void setCopiesRequested(Long copiesRequested) {
        this.copiesRequested = copiesRequested;
    }

    /** DBPROPERTY ColumnName="RequestedByUserID" */
    public Long getRequestedByUserID() {
        return requestedByUserID;
    }
    /** DBPROPERTY ColumnName="RequestedByUserID" */
    public void setRequestedByUserID(Long requestedByUserID) {
        this.requestedByUserID = requestedByUserID;
    }

    /** DBPROPERTY ColumnName="LastUpdated" */
    public Timestamp getLastUpdated() {
        return lastUpdated;
    }
    /** DBPROPERTY ColumnName="LastUpdated" */
    public void setLastUpdated(Timestamp lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /** DBPROPERTY ColumnName="NeededBy" */
    public Timestamp getNeededBy() {
        return neededBy;
    }
    /** DBPROPERTY ColumnName="NeededBy" */
    public void setNeededBy(Timestamp neededBy) {
        this.neededBy = neededBy;
    }

    /** DBPROPERTY ColumnName="DeletedByRequestingSite" */
    public boolean isDeletedByRequestingSite() {
        return deletedByRequestingSite;
    }
    /** DBPROPERTY ColumnName="DeletedByRequestingSite" */
    public void setDeletedByRequestingSite(boolean deletedByRequestingSite) {
        this.deletedByRequestingSite = deletedByRequestingSite;
    }

    /** DBPROPERTY ColumnName="DeletedByDistrict" */
    public boolean isDeletedByDistrict() {
        return deletedByDistrict;
    }
    /** DBPROPERTY ColumnName="DeletedByDistrict" */
    public void setDeletedByDistrict(boolean deletedByDistrict) {
        this.deletedByDistrict = deletedByDistrict;
    }
    /** DBPROPERTY ColumnName="status" */
    private int getStatusCode()
    {
        return statusCode;
    }

    /** DBPROPERTY ColumnName="status" */
    private void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }
    
    /** DBPROPERTY ColumnName="status" */    
    public TransferRequestStatus getStatus()
    {
        // Turns the stored int back into a TransferRequestStatus through getTransferRequestStatus.
        return TransferRequestStatus.getTransferRequestStatus(getStatusCode());
    }
    
    /** DBPROPERTY ColumnName="status" */
    public void setStatus(TransferRequestStatus trs)
    {
        // A null status is ignored and the previous code is kept.
        if (trs != null) 
            setStatusCode(trs.getValue());        
    }

    /** Get a Value Object representing this Entity's fields */
    public TransferRequestVO getTransferRequestValue ()
        throws BaseException
    {
        // Builds the value object through TransferRequestVO.getInstance and lets it copy this
        // entity's fields.
        TransferRequestVO vo = TransferRequestVO.getInstance();
        vo.initialize(this);
        return vo;
    }
    
    /** Set entity fields from the Value Object */
    public void setTransferRequestValue (TransferRequestVO inVal)
        throws BaseException
    {
        // A null value object leaves the entity unchanged.
        if (inVal != null) inVal.merge(this);
    }

    /** Remove method */
    public void remove () throws RemoveException {
        // Removal goes through EJBHelper.delete, which makes Hibernate run preRemove first.
        EJBHelper.delete(this);
    }

    
    // Used in the CreateException messages of both create methods, so it prints fields directly
    // and does not go through the getters.
    @Override
    public String toString ()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(" TransferRequest = { ");
        sb.append(", transferRequestID: ").append(this.transferRequestID);
        sb.append(", requestingSiteID: ").append(this.requestingSiteID);
        sb.append(", bibID: ").append(this.bibID);
        sb.append(", copiesRequested: ").append(this.copiesRequested);
        sb.append(", requestedByUserID: ").append(this.requestedByUserID);
        sb.append(", lastUpdated: ").append( this.lastUpdated);
        sb.append(", neededBy: ").append(this.neededBy);
        sb.append(", deletedByRequestingSite: ").append(this.deletedByRequestingSite);
        sb.append(", deletedByDistrict: ").append(this.deletedByDistrict);
        sb.append(", statusCode: ").append(this.statusCode);
        sb.append(" } "); 
        return sb.toString();
    }
}
