package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;

import org.apache.log4j.Logger;
import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * <code>CircPolicy</code> depicts logic for managing the <code>CircPolicy</code> entity.
 * A circulation policy defines some of the policies that go into circulating an item.
 * A <code>CircPolicy</code> is keyed by a <code>CircType</code> (circulation type)
 * and a <code>PatronType</code>.
 */
@Entity
@org.hibernate.annotations.Entity(
	dynamicUpdate = true
)
@Cache(
	usage = CacheConcurrencyStrategy.TRANSACTIONAL
)
@EntityCache(
	type = CacheType.SMALL
)
@NamedQueries( {
	@NamedQuery(
		name = "CircPolicy.findByCircType",
		query = "FROM CircPolicy WHERE circTypeID = :circTypeID"
	),
	@NamedQuery(
		name = "CircPolicy.findByPatronType",
		query = "FROM CircPolicy WHERE patronTypeID = :patronTypeID"
	)
})
public class CircPolicy extends ConsortiumEntity
{
    // Used only for the debug trace of the patron lookup query in findCircPolicyForPatron.
    static private Logger logCat = Logger.getLogger(CircPolicy.class);

    // The key is the embedded CircPolicyPK, mapped onto the circTypeID and patronTypeID columns.
    // The named queries filter on these same names.
    @Id
	@AttributeOverrides({
		@AttributeOverride(name="circTypeID",  column=@Column(name="circTypeID")),
        @AttributeOverride(name="patronTypeID",  column=@Column(name="patronTypeID"))
	})
    private CircPolicyPK circPolicyPK = new CircPolicyPK();
    private long maxRenewals;
    private long periodType;
    private long loanPeriod;
    private Timestamp fixedDueDate;
    private long fineIncrement;
    private long gracePeriod;
    private long maximumFine;
    // Nullable. Both create paths can leave it null, and the two-argument create always does.
    private Integer maxCheckouts;
    // Null until set explicitly or filled by updateCurrencyUnitID just before persist or update.
    private Long currencyUnitID;
    
    /**
     * Constructor.
     */
    public CircPolicy()
    {
    }
        
	/**
	 * Creates a CircPolicy.
	 * @param circTypeID The circulation type ID.
	 * @param patronTypeID The patron type ID.
	 * @param maxRenewals The maximum renewals.
	 * @param periodType The type of the period for loan.
	 * @param loanPeriod The loan period.
	 * @param fixedDueDate The fixed due date.
	 * @param fineIncrement The fine increment.
	 * @param maximumFine The maximum fine.
	 * @param gracePeriod The grace period.
	 * @param maxCheckouts The maximum checkouts.
	 * @return a CircPolicy instance.
	 * @throws CreateException create error.
	 */
	public static CircPolicy create(
		Long circTypeID, Long patronTypeID, long maxRenewals,
		long periodType, long loanPeriod, Timestamp fixedDueDate, 
		long fineIncrement, long maximumFine, long gracePeriod,
		Integer maxCheckouts
	)
	throws CreateException
	{
		// A null currency unit here means the pre-persist callback will assign the default fine
		// currency unit.
		return doCreate(
			circTypeID, patronTypeID, maxRenewals, periodType, loanPeriod, 
			fixedDueDate, fineIncrement, maximumFine, gracePeriod, maxCheckouts,
			null
		);
	}

	/**
	 * Create a new CircPolicy using the default values of its CircType
	 *
	 * @param circTypeID The circulation type ID.
	 * @param patronTypeID The patron type ID.
	 * @return CircPolicy
	 * @exception CreateException
	 */
	public static CircPolicy create(Long circTypeID, Long patronTypeID)
	throws CreateException
	{
		try {
			// Defaults come from the CircType. A missing CircType surfaces as CreateException,
			// with the finder's stack trace folded into the message.
			CircType circType = CircType.findByPrimaryKey(circTypeID);
			
			// The fixed due date and maxCheckouts start null; the currency unit is copied from the
			// CircType.
			return doCreate(
				circTypeID, patronTypeID,
				circType.getDefaultMaxRenewals(), circType.getDefaultPeriodType(),
				circType.getDefaultLoanPeriod(), null,
				circType.getDefaultFineIncrement(), circType.getDefaultMaxFine(),
				circType.getDefaultGracePeriod(), null,
				circType.getCurrencyUnitID()
			);
		} catch (FinderException fe) { 
			throw new CreateException(
				"Unable to get default values (circTypeID: " + circTypeID + ") -- " +
				StringHelper.stackTraceToString(fe)
			);
		}
	}
    
    private static CircPolicy doCreate
    (
    	Long circTypeID, Long patronTypeID, long maxRenewals,
		long periodType, long loanPeriod, Timestamp fixedDueDate, 
		long fineIncrement, long maximumFine, long gracePeriod,
		Integer maxCheckouts, Long currencyUnitID
    )
    throws CreateException
    {
		// Every field is set before EJBHelper.create, so the persisted row starts with the
		// complete policy.
		CircPolicy circPolicy = new CircPolicy();
		circPolicy.setCircPolicyPK(new CircPolicyPK(circTypeID, patronTypeID));
		circPolicy.setMaxRenewals(maxRenewals);
		circPolicy.setPeriodType(periodType);
		circPolicy.setLoanPeriod(loanPeriod);
		circPolicy.setFixedDueDate(fixedDueDate);
		circPolicy.setFineIncrement(fineIncrement);	
		circPolicy.setMaximumFine(maximumFine);
		circPolicy.setGracePeriod(gracePeriod);
		circPolicy.setMaxCheckouts(maxCheckouts);
		circPolicy.setCurrencyUnitID(currencyUnitID);
							
		try {
			return EJBHelper.create(circPolicy);
		} catch (BaseException be) {
			throw new CreateException(
				"Unable to create CircPolicy with PK: " + circPolicy.getCircPolicyPK() +
				" -- " + StringHelper.stackTraceToString(be)
			);
		}
    }

	/**
	 * Sets the currencyUnitID field to the default fine currency unit
	 * when none has been set, before the CircPolicy is persisted or updated.
	 */
	@PrePersist
	@PreUpdate
	private void updateCurrencyUnitID() throws BaseException
	{
		// Runs before every insert and update, so a null currency unit is replaced by the default
		// before any write. A failed lookup becomes an unchecked CallbackException, which aborts
		// the flush.
		if (getCurrencyUnitID() == null) {
			try {
				setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
			} catch (BaseException be) {
				throw new CallbackException("Error finding currency unit id ");
			}
		}
	}

    public Long getCircTypeID()
    {
		// The key fields live in circPolicyPK. Changing them changes the entity's identity, and a
		// null circPolicyPK makes these accessors throw NullPointerException.
		return getCircPolicyPK().getCircTypeID();
    }
    
    public void setCircTypeID(Long circTypeID)
    {
		this.getCircPolicyPK().setCircTypeID(circTypeID);
    }

    public Long getPatronTypeID()
    {
		return getCircPolicyPK().getPatronTypeID();
    }
    
    public void setPatronTypeID(Long patronTypeID)
    {
		this.getCircPolicyPK().setPatronTypeID(patronTypeID);
    }

    public Integer getMaxCheckouts()
    {
	    return maxCheckouts;
    }

    public void setMaxCheckouts(Integer maxCheckouts)
    {
    	this.maxCheckouts = maxCheckouts;
    }

    public long getMaxRenewals()
    {
	    return maxRenewals;
    }

    public void setMaxRenewals(long maxRenewals)
    {
        this.maxRenewals = maxRenewals;
    }   
    
    public long getPeriodType()
    {
        return periodType;
    }

    public void setPeriodType(long periodType)
    {
        this.periodType = periodType;
    }

    public long getLoanPeriod()
    {
        return loanPeriod;
    }

    public void setLoanPeriod(long loanPeriod)
    {
        this.loanPeriod = loanPeriod;
    }

    public Timestamp getFixedDueDate()
    {
        // Returns a copy, so callers cannot alter the stored Timestamp through the getter. The
        // setter stores the caller's reference as given, and null passes through.
        if (this.fixedDueDate != null)
		{
			return new Timestamp(this.fixedDueDate.getTime());
		}
		else
		{
			return fixedDueDate;
		}
    }

    public void setFixedDueDate(Timestamp fixedDueDate)
    {
        this.fixedDueDate = fixedDueDate;
    }

    public long getFineIncrement()
    {
        return fineIncrement;
    }

    public void setFineIncrement(long fineIncrement)
    {
        this.fineIncrement = fineIncrement;
    }
    public void setGracePeriod(long gracePeriod)
    {
        this.gracePeriod = gracePeriod;
    }

    public long getGracePeriod()
    {
        return gracePeriod;
    }

    public void setMaximumFine(long maximumFine)
    {
        this.maximumFine = maximumFine;
    }

    public long getMaximumFine()
    {
        return maximumFine;
    }
    
    public Long getCurrencyUnitID() {
		return currencyUnitID;
	}

	public void setCurrencyUnitID(Long currencyUnitID) {
		this.currencyUnitID = currencyUnitID;
	}

	// Built from the current currencyUnitID, which can still be null on an instance that has not
	// yet been persisted.
	public CurrencyValue getFineIncrementCurrencyValue()
	throws BaseException
	{
		return CurrencyUnitSpecs.buildCurrencyValue(
				fineIncrement, currencyUnitID, 1);
	}

	public CurrencyValue getMaximumFineCurrencyValue()
	throws BaseException
	{
		return CurrencyUnitSpecs.buildCurrencyValue(
				maximumFine, currencyUnitID, 1);
	}

    /**
     * Gets the circPolicyPK attribute of the CircPolicy object
     *
     * @return The circPolicyPK value
     */
    public CircPolicyPK getCircPolicyPK()
    {
        return circPolicyPK;
    }

    public void setCircPolicyPK(CircPolicyPK circPolicyPK) {
		this.circPolicyPK = circPolicyPK;
	}

	/**
     * Returns a new instance of a CircPolicyVO
     * that can be initialized (or reinitialized) from the calling CircPolicy
     *
     * @return The circPolicyValue value
     * @see CircPolicy#setCircPolicyValue
     */
    public CircPolicyVO getCircPolicyValue()
    {
		// Returns a fresh snapshot. Edits to the VO do not reach this entity until
		// setCircPolicyValue is called.
		CircPolicyVO vo = CircPolicyVO.getInstance();
		vo.initialize(this);
		return vo;
    }

    /**
     * Updates the calling CircPolicy
     * from a CircPolicyVO
     *
     * @param circPolicyVO The new circPolicyValue value
     * @see CircPolicy#getCircPolicyValue
     */
    public void setCircPolicyValue(CircPolicyVO circPolicyVO)
    {
		// The data flows from the VO into this entity, the opposite of getCircPolicyValue.
		circPolicyVO.merge(this);
    }

	/** Returns the primary key of this CircPolicy */
	public Serializable getPK()
	{
		// This and getPrimaryKey return the live key object, so mutating it changes this entity's
		// key fields.
		return this.getCircPolicyPK();
	}

	/** Returns the primary key of this CircPolicy */
	public CircPolicyPK getPrimaryKey()
	{
		return this.getCircPolicyPK();
	}

	/**
	 * Finds a CircPolicy within a PrimaryKey.
	 * @param key PrimaryKey
	 * @return A CircPolicy object.
	 * @throws FinderException If there is an error.
	 */
	public static CircPolicy findByPrimaryKey(CircPolicyPK key) throws FinderException
	{
		return (CircPolicy) EJBHelper.findByPrimaryKey(CircPolicy.class, key);
	}
    
	/**
	 * Find the CircPolicys that relate to a CircType.
	 * @param circTypeID The circTypeID to be searched.
	 * @return A Collection of CircPolicys.
	 */
	public static Collection<CircPolicy> findByCircType(Long circTypeID)
	{
		// The map key must match the named query's parameter name exactly.
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("circTypeID", circTypeID);
		return EJBHelper.findAll("CircPolicy.findByCircType", vals);
	}

	/**
	 * Find the CircPolicys that relate to a PatronType.
	 * @param patronTypeID The patronTypeID to be searched.
	 * @return A Collection of CircPolicys.
	 */
	public static Collection<CircPolicy> findByPatronType(Long patronTypeID)
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("patronTypeID", patronTypeID);
		return EJBHelper.findAll("CircPolicy.findByPatronType", vals);
	}
	
	/**
	 * Find a CircPolicy based upon Patron, CircType and Site
     * @param siteID -Long Site
     * @param patronID - Long Patron
	 * @param circTypeID The circTypeID to be searched.
	 * @return The matching CircPolicy.
	 */
    public static CircPolicy findCircPolicyForPatron(Long siteID, Long patronID, Long circTypeID)
    throws FinderException
    {
		CircPolicy circPolicy = null;		

		StringBuilder query = new StringBuilder();
		// siteID is written into the SQL text twice, and patronID is the only bound parameter.
		// ConfigSite is an inner join, so a site with no ConfigSite row yields no rows and is
		// reported as "Patron not found". SitePatron is a left join, so a patron with no record at
		// this site still returns one row, with null sp columns.
		query.append("SELECT sp.siteID, sp.patronTypeID, cs.defaultPatronTypeID\r\n")
			 .append(" FROM Patron p\r\n")
		     .append(" JOIN ConfigSite cs ON cs.SiteID = ").append(siteID)
	      	.append(" LEFT JOIN SitePatron sp ON sp.patronID = p.patronID AND sp.siteID = ").append(siteID).append("\r\n" )
	      	.append("WHERE p.patronID = ?");

		if( logCat.isDebugEnabled() )
		{
	    	logCat.debug( "Within CircPolicy.findByPatronIDAndSiteID\nQuery=>" + query.toString() );
		}
	    		
		java.sql.Connection conn = null;
		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		
		try
		{
			// Acquired inside the try so the finally block releases it on every path.
			conn = new PooledConnection(); 
		    stmt = conn.prepareStatement( query.toString() );
		    stmt.setLong(1, patronID);				
		    rs = stmt.executeQuery();
				
		    // Only the first row is read.
		    if ( rs.next() )
		    {
				// Because of the join condition, sp.siteID is either null or equal to siteID. For
				// example, a patron with no SitePatron row at site 5 gets
				// ConfigSite.defaultPatronTypeID of site 5. rs.getLong maps SQL NULL to 0.
				Long altSiteID = ObjectHelper.makeLongFromObject(rs.getObject("siteID"));
				Long patronTypeID;
				if (altSiteID != null && altSiteID.equals(siteID))
				{
					//	Patron from this site - use the local patron type
					patronTypeID = new Long( rs.getLong("patronTypeID") );
				}
				else
				{
					//	Patron from another site -- use the default patron type
					//	of the viewing site.
					patronTypeID = new Long( rs.getLong("defaultPatronTypeID") );
				}

		      	CircPolicyPK pk =
		      			new CircPolicyPK(circTypeID, patronTypeID);
				// A FinderException for a missing policy propagates unchanged, unlike SQL and
				// connection failures.
				circPolicy = CircPolicy.findByPrimaryKey(pk);
		    } 
		    else
		    {	    		
				throw new FinderException( 
						"Patron for this CircPolicy not found " +
						"(siteID: " + siteID + ", patronID: " + patronID + 
						", circTypeID: " + circTypeID + ")" );
		    }
		}
		catch( BaseException bex )
		{
			// Connection and SQL failures are rethrown as unchecked EJBException, so callers only
			// see FinderException for missing data.
			throw new EJBException( 
					"Failure getting pooled connection within findByPatronIDAndSiteID() " +
					"(siteID: " + siteID + ", patronID: " + patronID + ", circTypeID: " + circTypeID + ")", bex );
		}
		catch( java.sql.SQLException sex )
		{
			throw new EJBException( 
					"Failure within findByPatronIDAndSiteID() " +
					"Query=>" + query + " " +
					"(siteID: " + siteID + ", patronID: " + patronID + ", circTypeID: " + circTypeID + ")", sex );
		}
		finally
		{
			// Closes the result set, statement and connection whether the lookup succeeded or
			// threw.
			DbUtilCommon.closeNoThrow(rs, stmt, conn);
		}
		
		return circPolicy;
    }

    public void remove() throws RemoveException
    {
    	EJBHelper.delete(this);
    }
}
