/*
 * Maps a site's fine type record to persistence and offers static create and find helpers plus a
 * remove method, all of which go through EJBHelper. Values arrive from FineTypeVO in create and
 * setFineTypeValue. Descriptions are cut to 30 characters both when stored and when passed to the
 * description finder, so lookups match stored text. Lifecycle callbacks keep amount and currency
 * unit consistent before every insert and update. Before a delete, they invalidate cached Fine
 * entities that reference the type and clear its id from their rows.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * The description query is an exact match, which is why findBySiteAndDescription truncates its
 * argument the same way setDescription does; the site listing is sorted by description.
 */
@NamedQueries({ @NamedQuery(name = "FineType.FindBySiteID", query = "FROM FineType WHERE siteID = :siteID ORDER BY Description"),
               @NamedQuery(name = "FineType.FindBySiteAndDescription", query = "FROM FineType WHERE SiteID = :siteID AND Description = :description"),
} )

@Entity
@org.hibernate.annotations.Entity
@GenericGenerator(name = "HibernateSequenceCache",
                  strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
                  parameters =
                        {@Parameter(name = "seqName",
                                    value = "sFineTypeID")})
public class FineType extends ConsortiumEntity implements Serializable{

    private static final DestinyLogger logger = new DestinyLogger( "fines", FineType.class );

    // Ids come from the sFineTypeID sequence through the HibernateSequenceCache generator declared
    // on the class.
    @Id @GeneratedValue(generator = "HibernateSequenceCache")
    private Long fineTypeID;
    private Long siteID;
    private String description;
    private boolean copySpecific;
    private int calculationMethod;
    // May be null; updateCurrencyUnitID then clears currencyUnitID before the row is written.
    private Long amount;
    private Long currencyUnitID;

    public FineType() {
        super();
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public Long getFineTypeID() {
        return fineTypeID;
    }

    public void setFineTypeID(Long fineTypeID) {
        this.fineTypeID = fineTypeID;
    }

    public boolean isCopySpecific() {
        return copySpecific;
    }

    public void setCopySpecific(boolean copySpecific) {
        this.copySpecific = copySpecific;
    }

    public int getCalculationMethod() {
        return calculationMethod;
    }

    public void setCalculationMethod(int calculationMethod) {
        this.calculationMethod = calculationMethod;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public Long getCurrencyUnitID() {
        return currencyUnitID;
    }

    public void setCurrencyUnitID(Long currencyUnitID) {
        this.currencyUnitID = currencyUnitID;
    }

    public String getDescription() {
        return description;
    }

    public CurrencyValue getAmountCurrencyValue() throws BaseException {
        return CurrencyUnitSpecs.buildCurrencyValue(amount, currencyUnitID, 1 );
    }

    // Keeps at most the first 30 characters, so a 35-character text loses its last 5; null passes
    // through unchanged.
    private static String truncateDescription(String aDescription) {
        String result = aDescription;
        if (aDescription != null && aDescription.length() > 30) {
            result = aDescription.substring(0, 30);
        }

        return result;
    }

    public void setDescription(String description) {
        this.description = truncateDescription(description);
    }

    /**
     * Create a FineType
     *
     * @param value the initial attributes for this bean
     * @return a FineType
     * @throws javax.ejb.CreateException
     */
    public static FineType create( FineTypeVO value ) throws CreateException {
        // The VO is merged into a new instance before EJBHelper.create persists it. Any failure is
        // logged and rethrown as CreateException without the original cause.
        FineType fine = new FineType();
        logger.logEnter( "ejbCreate" );
        try {
            fine.setFineTypeValue( value );
            fine = EJBHelper.create( fine );
        }
        catch( Exception bex ) {
           logger.error( "Failed to create instance of FineType", bex );
           throw new CreateException( "failed to create instance of FineType" );
        }

        logger.logExit( "ejbCreate" );
        return fine;
    }

    /**
     * Initializes all fields from the value object
     */
    public void setFineTypeValue(FineTypeVO vo) throws BaseException {
        // A null VO leaves every field unchanged; otherwise the VO writes its values into this
        // entity.
        if ( vo != null ) {
            vo.merge( this );
        }
    }

    /**
     * Get a FineTypeVO (VO) from this FineType instance.
     */
    public FineTypeVO getFineTypeValue() throws BaseException {
        FineTypeVO vo = ( FineTypeVO )EJBHelper.getVO( FineTypeVO.class );
        vo.initialize( this );
        return vo;
    }

    /**
     * Custom remove method
     */
    public void remove() throws RemoveException {
       EJBHelper.delete(this);
    }

    /**
     * Find a FineType by primary key
     */
    public static FineType findByPrimaryKey(Long key) throws FinderException {
        return (FineType) EJBHelper.findByPK(FineType.class, key);
    }

    public static FineType findBySiteAndDescription(Long siteID, String description) throws FinderException {
        FineType fineType = null;
        HashMap<String,Object> vals = new HashMap<String,Object>( 1 );
        vals.put("siteID", siteID);
        // Truncated like setDescription, so a description longer than 30 characters still finds
        // the row stored under its shortened text.
        vals.put("description", truncateDescription(description));
        fineType = (FineType) EJBHelper.find( "FineType.FindBySiteAndDescription", vals );
        return fineType;
    }


     public static Collection findBySiteID(Long siteID) throws FinderException {

         Collection<FineType> fineType = null;
         HashMap<String,Object> vals = new HashMap<String,Object>( 1 );
         vals.put("siteID", siteID);

         fineType = EJBHelper.findAll( "FineType.FindBySiteID", vals );

         // An empty result is reported as FinderException rather than as an empty collection, so
         // callers must handle a site with no fine types as an exception.
         if (fineType.size() == 0) {
            throw new FinderException("Unable to find any fineTypes");
         }

         return fineType;
    }

     /**
      * sets the default currency unit when an amount has none, and clears it when there is no amount
      */
     @PrePersist @PreUpdate
     private void updateCurrencyUnitID() throws BaseException {
        // Runs before insert and update. An amount without a currency gets the default fine
        // currency, and a currency without an amount is cleared. Failure to find the default
        // becomes a CallbackException, which stops the write.
        if (getAmount() != null && getCurrencyUnitID() == null) {
            try {
                setCurrencyUnitID( CurrencyUnitSpecs.defaultFineCurrencyUnitID() );
            } catch (BaseException ex) {
                throw new CallbackException( "Error finding currency unit id " );
            }
        } else if (getAmount() == null && getCurrencyUnitID() != null) {
            setCurrencyUnitID( null );
        }
    }

    /* Clear the foreign key in any fine records that are using the deleted fine type */

    @PreRemove
    private void preRemove() {
        logger.logEnter( "preRemove" );


        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = new PooledConnection(); // conn is closed by the finally block

            // Cached Fine entities using this type are invalidated first, and then their
            // FineTypeID column is set to NULL, so no cached Fine keeps the id of the removed
            // type.
            EJBHelper.invalidateEntityCache(conn, Fine.class, "SELECT FineID FROM Fine WHERE FineTypeID = " + getFineTypeID());
            stmt = conn.prepareStatement( removeSQL );
            stmt.setLong( 1, getFineTypeID() );
            stmt.executeUpdate();

        } catch( BaseException bex ) {
            // Connection and SQL failures are wrapped in CallbackException, so the error escapes
            // the callback and the remove does not complete.
            throw new CallbackException( "Error getting connection", bex );
        } catch( SQLException sex ){
            throw new CallbackException( "Error executing sql -->" + removeSQL, sex );
        }
        finally {
            // Closes the statement and the connection whether or not the update succeeded.
            DbUtil.closeNoThrow( null, stmt, conn );
        }

        logger.logExit( "preRemove" );
    }

    public java.io.Serializable getPK() {
        return getFineTypeID();
    }

    // Parameter 1 is bound to the id of the fine type being removed.
    private static final String removeSQL =
            "UPDATE Fine Set FineTypeID = NULL WHERE FineTypeID = ?";


}
