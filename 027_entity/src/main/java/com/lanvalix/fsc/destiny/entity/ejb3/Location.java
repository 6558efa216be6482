/*
 * Persists a named place within a site that can carry an optional barcode, and finds such places
 * by site, name or barcode. Each create goes through doCreate, which runs the name and barcode
 * through the setters. It can also take the site's next highest location barcode while holding a
 * lock keyed by site ID. The name is kept together with a derived sort key, and the barcode with a
 * sortable form. The finders query those derived columns, so every lookup must normalize its input
 * the same way the setters do. Before a row is removed, its AssetPartialInventoryLocationJoin rows
 * are deleted.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.synchronization.ExclusiveToken;
import com.lanvalix.fsc.common.synchronization.LockTimeoutException;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BarcodeValidationException;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.PropertyHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * A Location describes a place within a site where assets are located.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(
		name    = "HibernateSequenceCache",
		strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters = {
				@Parameter(name = "seqName", value = "sLocationID"), 
				  }
)
@NamedQueries(
		{
				// findBySiteIDAndName matches nameSortKey rather than name, so its parameter must
				// be built the way setName builds it. findBySiteAndStartsWithName puts rows whose
				// siteID equals homeSiteID first (0 against 1), then orders by nameSortKey.
				@NamedQuery(
				name="Location.findBySiteIDAndName",
				query="FROM Location WHERE siteID = :siteID AND nameSortKey = :nameSortKey"),
				@NamedQuery(
				name="Location.findByBarcode",
				query="FROM Location WHERE sortableBarcode = :sortableBarcode"),
				@NamedQuery(
				name="Location.findByBarcodeAndSiteID",
				query="FROM Location WHERE sortableBarcode = :sortableBarcode AND siteID = :siteID"),
				@NamedQuery(
				name="Location.findBySiteID",
				query="FROM Location WHERE siteID = :siteID ORDER BY NameSortKey"),
				@NamedQuery(
				name="Location.findBySiteAndStartsWithName",
				query=" FROM Location tl  WHERE tl.name LIKE :nameParam  ORDER BY (CASE WHEN tl.siteID = :homeSiteID  THEN 0 ELSE 1 END) , tl.nameSortKey")
		}
)
public class Location extends ConsortiumEntity implements Serializable {

	private static final DestinyLogger logger = 
        new DestinyLogger("location",Location.class);

	// Timeout for the lock shared by all requests to assign a location barcode
	// in the current VM.
	private static long EXCLUSIVE_LOCK_TIMEOUT_MILLIS =  
		PropertyHelper.getSystemProperty("LocationBean.EXCLUSIVE_LOCK_TIMEOUT_MILLIS",
				10000);

	// Name passed to ExclusiveToken.getInstance in doCreate. The lock taken from that token is
	// keyed by site ID and guards barcode auto-assignment.
	private static final String LOCK_TOKEN_ASSIGN_BARCODE = 
		"exclusiveTokenAssignLocationBarcode";

	private static final long serialVersionUID = 1L;

	// Assigned on create by the HibernateSequenceCache generator declared on the class, using the
	// sLocationID sequence.
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
    private Long locationID;

	// Owning site. It is also the lock key during barcode auto-assignment and the filter used by
	// the site finders.
	private Long siteID;
	
	// At most 50 characters, because setName truncates it.
	private String name;
	
	// Always derived from name inside setName. Its setter is private, so it cannot drift from
	// name.
	private String nameSortKey;
	
	// Displayable form of the barcode, or null when none was given. sortableBarcode is kept in
	// step with it by setBarcode.
	private String barcode;
	// used for queries
	private String sortableBarcode;

	

	//~ Constructor

	public Location(){}

	//~ Business methods
	
	public static Location createLocation(Long siteID, String locationName)	throws BaseException {
		// Creates a location with no barcode and no auto-assignment, so both barcode fields stay
		// null.
		return doCreate(siteID, locationName, null, false);
	}
	
	// When isAutoAssignBarcode is true, the barcode in the VO is first validated and then replaced
	// by the generated one.
	public static Location createLocation(LocationVO vo, boolean isAutoAssignBarcode)throws BaseException {
		LocationVO VO = vo;
		return doCreate(VO.getSiteID(), VO.getName(), VO.getBarcode(), isAutoAssignBarcode);
	}
	
	public static Location createLocation(LocationVO vo)throws BaseException {

		LocationVO VO = vo;
		// Keeps the barcode from the VO, or null if it is empty, and never generates one.
		return doCreate(VO.getSiteID(), VO.getName(), VO.getBarcode(), false);
	}

    public LocationVO getValueObject() {
        // Gets a VO instance from EJBHelper.getVO and fills it from this entity's current state.
        LocationVO vo = (LocationVO) EJBHelper.getVO(LocationVO.class);
        vo.initialize(this);
        return vo;
    }

	public LocationVO getLocationValue() {
        return getValueObject();
	}
	
	// Sets name, then barcode, on a new instance. It loads the site's configuration, opens a
	// pooled connection and, when asked, assigns the next highest barcode under the site lock. It
	// then persists the row, forcing the write for auto-assigned rows before the lock is released.
	private static Location doCreate(
			Long siteID, 
			String name, 
			String barcode, 
			boolean isAutoAssignBarcode)
			throws BaseException {
		
		logger.logEnter("create");
		
		Location l = new Location();
		
		l.setSiteID(siteID);
		
		l.setName(name);
		
		// Runs before the try, so an invalid barcode reaches the caller as the BaseException
		// thrown by setBarcode, not rewrapped, and before any database work happens.
		l.setBarcode(barcode);

		Connection conn = null;

		try {
			
            // Supplies the location symbology settings used for auto-assignment. Any failure here
            // is rewrapped by the outer catch.
            ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
            ConfigSiteVO value = configSite.getConfigSiteValue();
			
			// Opened whether or not a barcode is auto-assigned. Only BarcodeHelper uses it.
			conn = new PooledConnection();
			
			// A single distinguishing lock token is used by all requests
			
			Object lockKey = siteID;
			
			ExclusiveToken token = 
				ExclusiveToken.getInstance(LOCK_TOKEN_ASSIGN_BARCODE);
				
			try {

				if (isAutoAssignBarcode) {
					// Waits up to EXCLUSIVE_LOCK_TIMEOUT_MILLIS, which defaults to 10000 ms unless
					// the system property LocationBean.EXCLUSIVE_LOCK_TIMEOUT_MILLIS sets it. A
					// timeout surfaces as LockTimeoutException.
					token.getLock(lockKey, EXCLUSIVE_LOCK_TIMEOUT_MILLIS);

					// Computes the next barcode from what is already stored for the site, using
					// the site's prefix, code and total length. This is why the read and the later
					// write must both happen inside the lock.
					Barcode assignedBarcode =
						BarcodeHelper.getNextHighestLocationBarcode(
								conn, 
								siteID, 
								value.getLocationSymbologyPrefix(), 
								value.getLocationSymbologyCode(), 
								value.getLocationSymbologyTotalLength());

					// setBarcode re-parses the displayable form. The next line then sets the
					// sortable form directly from the helper's Barcode.
					l.setBarcode(assignedBarcode.getDisplayable());
					l.setSortableBarcode(assignedBarcode.getSortable());

				}

				// An auto-assigned row is written before the finally releases the lock, so the next
				// request's highest barcode includes it.
				l = EJBHelper.create(l);
				if (isAutoAssignBarcode) {
					EJBHelper.forceWrite(l);
				}
			} catch (LockTimeoutException ex) {

				// Uses code 1. Because this happens inside the outer try, it is caught again below
				// and reaches the caller as a BaseException whose message holds this text.
				throw new ConcurrencyException(
						1,
						"Unable to obtain exclusive lock for key: " + lockKey);
			} finally {
			
				// Runs on every exit from the inner try, so a lock taken for auto-assignment is
				// released after the forced write, or on failure.
				token.releaseLock(lockKey);
				
			}

        } catch (Exception ex) {
			// Every exception from the outer try, including BaseException and
			// ConcurrencyException, becomes a new BaseException that carries the exception as a
			// string in its message rather than as a cause.
			throw new BaseException("Failed to create Location: " +
					StringHelper.exceptionToString(ex));
        } finally {
			// Closes the pooled connection on every path, success or failure.
			DbUtilCommon.closeNoThrow(conn);
        }
		logger.logExit("create");

		// Returns the instance handed back by EJBHelper.create, not necessarily the object built
		// above.
		return l;
	}

	
	/**
	 * Get locationID
	 * @return locationID
	 */
	public Long getLocationID() {
		return locationID;
	}

	/**
	 * Set locationID
	 */
	public void setLocationID(Long locationID) {
		this.locationID = locationID;
	}

	/**
	 * Get siteID
	 * @return siteID
	 */
	public Long getSiteID() {
		return siteID;
	}

	/**
	 * Set siteID
	 */
	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}

	/**
	 * Get name
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set name
	 */
	public void setName(String name) {
		// Truncates the name to 50 characters and derives the sort key from the truncated value.
		// For example, a 60-character name gets the same key as its first 50 characters.
		this.name = StringHelper.leftMost(name, 50);
		setNameSortKey(this.getName());
	}
	
	/**
	 * Set name sort key
	 */
	private void setNameSortKey(String name) {
		// The sort key is limited to 255 characters by makeSortKey.
		nameSortKey = StringHelper.makeSortKey(name, 255);
	}

	/**
	 * Get name sort key
	 * @return nameSortKey
	 */
	public String getNameSortKey() {
		return nameSortKey;
	}

	/**
	 * Get barcode
	 * @return barcode
	 */
	public String getBarcode() {
		return barcode;
	}

	/**
	 * Set barcode
	 */
	public void setBarcode(String barcode) throws BaseException {
		// An empty or null barcode clears both forms, so no stale sortable value remains.
		if (StringHelper.isEmpty(barcode)) {
			this.barcode = null;
			this.setSortableBarcode(null);
		} else {
			try {
	            // no concept of a prefix for locations, so fake it with a length of 5
				Barcode bc = new Barcode(barcode, 5, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
				// Both stored forms come from the same Barcode object, which keeps display and
				// query values consistent.
				this.barcode = bc.getDisplayable();
				this.setSortableBarcode(bc.getSortable());
			} catch (BarcodeValidationException e) {
				// The validation failure is kept as the cause, and the message includes the raw
				// input.
				throw new BaseException("Couldn't create sortable " +
							 "barcode (newLocationBarcode: " + barcode + ")", e);			
			}
		}
	}

	/**
	 * Get sortable barcode
	 * @return sortableBarcode
	 */
	public String getSortableBarcode() {
		return sortableBarcode;
	}

	/**
	 * Set sortable barcode
	 */
	private void setSortableBarcode(String s) {
		this.sortableBarcode = s;
	}
	

	public static final Location findBySiteAndName(Long siteID, String name)
	throws FinderException {

		// Repeats setName's truncate-then-sort-key steps, so the value compared equals the
		// nameSortKey stored for the same name.
		String nameSortKey = StringHelper.makeSortKey(StringHelper.leftMost(name,50),255);
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("siteID", siteID);
		vals.put("nameSortKey", nameSortKey);
        // Expects a single match through EJBHelper.find. The site and name pair is the lookup key.
        return (Location) EJBHelper.find("Location.findBySiteIDAndName", vals);
	}

	public static final Collection<Location> findBySiteID(Long siteID) {

		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("siteID", siteID);
		// Returns every location of the site, ordered by name sort key.
		return EJBHelper.findAll("Location.findBySiteID", vals);
	}

	public Serializable getPK() {
		// Primary key exposed to ConsortiumEntity.
		return locationID;
	}

	public static final Location findByBarcode(String barcode)
	throws FinderException {

		Location retval = null;
		// An empty or null barcode returns null without querying. An invalid one throws
		// EJB3FinderException.
		if( !StringHelper.isEmpty(barcode) ) {
			Barcode newBarcode = null;
	        try{
	            // no concept of a prefix for locations, so fake it
				newBarcode = new Barcode(barcode, 5, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);		
	        }catch( BarcodeValidationException e ){
	            throw new EJB3FinderException( 
	                    "Unable to find result for: " + barcode + " (invalid barcode)", e );
	        }
			// Queries by the sortable form, so inputs that Barcode normalizes to the same sortable
			// value find the same row.
			String sortable = newBarcode.getSortable();
			HashMap<String, Object> vals = new HashMap<String, Object>(1);
			vals.put("sortableBarcode", sortable);
			// just grab the first one... there should only be one...
	        retval = (Location) EJBHelper.findFirst("Location.findByBarcode", vals);
		}

		return retval;
	}

	// Looks the row up by locationID through EJBHelper.findByPK.
	public static final Location findByPrimaryKey(Long pk) throws EJB3FinderException {
		return (Location)EJBHelper.findByPK(Location.class,pk);
	}

	public static final Location findByBarcodeAndSite(String barcode, Long siteID)
	throws FinderException {

		// Unlike findByBarcode, there is no empty check here. The barcode goes straight to Barcode
		// parsing, and any validation failure becomes EJB3FinderException.
		Location retval = null;
		Barcode newBarcode = null;
        try{
            // no concept of a prefix for locations, so fake it
			newBarcode = new Barcode(barcode,5,Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
        }catch( BarcodeValidationException e ){
            throw new EJB3FinderException(
                    "Unable to find result for: " + barcode + " siteID:"+siteID+
                    " (invalid barcode)", e );
        }
		String sortable = newBarcode.getSortable();
		HashMap<String, Object> vals = new HashMap<String, Object>(2);

		// A null sortable form returns null without a query.
		if (sortable != null) {
			vals.put("sortableBarcode", sortable);
			// A null siteID falls back to the site-independent barcode query. Otherwise the result
			// is limited to that site.
			if (siteID != null) {
				vals.put("siteID", siteID);
		        retval = (Location) EJBHelper.findFirst("Location.findByBarcodeAndSiteID", vals);
			} else {
		        retval = (Location) EJBHelper.findFirst("Location.findByBarcode", vals);
			}
		}

		return retval;
	}

	
	public static final Collection<Location> findBySiteAndStartsWithName(
			Long homeSiteID,
			Long siteID, 
			String name) {
		
		
		// Trims * from the right end, so wildcard-style input such as Shelf* becomes the prefix
		// Shelf.
		name = StringHelper.trimRight(name, "*");

		// Runs the user text through QueryBuffer.makeSafeSQLLIKEString before it goes into the
		// LIKE literal. The % appended after it makes the search a starts-with match.
		String safeSql = QueryBuffer.makeSafeSQLLIKEString(name);
		
		StringBuilder sql = new StringBuilder();		
		sql
		.append(" SELECT  ").append(EJBHelper.getSelectColumnsString("Location","tl"))		
		.append(" FROM Location tl ")
		.append(" JOIN ConfigSite cs on cs.siteID = tl.siteID ")
		.append(" WHERE tl.name LIKE N'").append(safeSql).append("%' ");
		// With a null siteID, locations from all sites are returned.
		if( siteID != null ){
			sql
			.append(" AND tl.siteID = ").append(siteID).append(" ");
		}
		// Sorts rows of homeSiteID first, then by location name sort key, then by the joined
		// site's sort key.
		sql
		.append(" ORDER BY (CASE WHEN tl.siteID = " + homeSiteID + " THEN  0 ELSE 1 END), tl.nameSortKey, cs.siteSortKey");		
		
		// The parameter array is empty because every value is already part of the SQL text.
		return EJBHelper.findAll(sql.toString(), Location.class, new Object[]{});		
	}
	// Runs before Hibernate removes this entity. It deletes the join rows that point at this
	// locationID through a separate pooled connection. Any failure becomes a CallbackException
	// that carries the stack trace.
	@PreRemove
	private void preRemove(){
		Connection conn = null;
		Statement stmt = null;
		try{
		//**************************************************************************
		//  Removing items in AssetPartialInventoryLocationJoin 
		//**************************************************************************
			conn = new PooledConnection();			
			stmt =conn.createStatement();			
			stmt.
			executeUpdate("DELETE FROM AssetPartialInventoryLocationJoin WHERE locationID = "+ getLocationID());
		}catch(Exception se )  {
			throw new CallbackException("Error removing AssetPartialInventoryLocationJoin.\n" 
	                  + StringHelper.stackTraceToString(se));
	         
		}finally{
			// Closes the statement and connection on every path.
			DbUtil.closeNoThrow(null, stmt, conn);			
		}
	}
	
}
