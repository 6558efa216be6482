package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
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
import javax.persistence.PreRemove;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * <p>
 * The historical record of district partial inventories.
 * </p>
 * 
 */
@NamedQueries( {
	// Running inventories are those with no end date, listed oldest start first, then by sort key.
	// Completed ones list newest start first. findByName compares the sort key, not the raw name.
	// All three skip archived rows; findByStateInventoryID does not.
	@NamedQuery(name="DistrictAssetPartialInventoryHistory.findByDistrictPartialID",
		query="FROM DistrictAssetPartialInventoryHistory WHERE districtPartialID = :districtPartialID"),
	@NamedQuery(name="DistrictAssetPartialInventoryHistory.findRunningInventories",
		query="FROM DistrictAssetPartialInventoryHistory WHERE dateEnded IS NULL AND archived = 0 AND collectionType = :collectionType ORDER BY dateStarted, nameSortKey"),
	@NamedQuery(name="DistrictAssetPartialInventoryHistory.findCompletedInventories",
		query="FROM DistrictAssetPartialInventoryHistory WHERE dateEnded IS NOT NULL AND archived = 0 AND collectionType = :collectionType ORDER BY dateStarted DESC, nameSortKey"),
	@NamedQuery(name="DistrictAssetPartialInventoryHistory.findByName",
		query="FROM DistrictAssetPartialInventoryHistory WHERE archived = 0 AND collectionType = :collectionType AND nameSortKey = :nameSortKey"),
	@NamedQuery(name="DistrictAssetPartialInventoryHistory.findByStateInventoryID",
		query="FROM DistrictAssetPartialInventoryHistory WHERE stateInventoryID = :stateInventoryID ")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", 
        parameters = @Parameter(name = "seqName", value = "sDistrictAssetInvHistoryID"))
@Table(name="DistrictAssetPartialInventoryHistory")
public class DistrictAssetPartialInventoryHistory extends ConsortiumEntity {

	/** The serial version. */
	private static final long serialVersionUID = 1L;

	/** The logger. */
	private static DestinyLogger logger = 
		new DestinyLogger("DistrictAssetPartialInventoryHistory", DistrictAssetPartialInventoryHistory.class);

	/** The partial inventory ID. */
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long districtPartialID;
	/** The time the partial inventory was started. */
	private Timestamp dateStarted;
	/** The scheduled end date of the inventory. */
	private Timestamp scheduledEndDate;
	/** The time the partial inventory was completed. */
	private Timestamp dateEnded;
	/** The name of the partial inventory. */
	private String name;
	/** The name sort key of the partial inventory. */
	private String nameSortKey;
	/** The ID of the user who started the partial inventory. */
	private Long startedByUserID;
	/** The collection type of assets being inventoried. */
	private int collectionType;
	/** The job ID used to generate the report of the partial inventory. */
	private Long completedReportJobID;
	/** The mark assets lost on complete policy for the partial inventory. */
	private Boolean markedLost;
	/** The number of accounted for titles at the completion of the inventory. */
	private Long accountedFor;
	/** The number of consumables adjusted at the completion of the inventory. */
	private Long consumablesAdjusted;
	/** The number of unaccounted for titles at the completion of the inventory. */
	private Long unaccountedFor;
	/** The ID of the state repository inventory this inventory is linked to. */
	private Long stateInventoryID;
	/** Check-in on scan or not. */
	private boolean checkInOnScan;
	/** Include copies with barcodes or not. */
	private boolean includeCopiesWithBarcodes;
	/** Include copies without barcodes or not. */
	private boolean includeCopiesWithoutBarcodes;
	/** Include consumable records or not. */
	private boolean includeConsumables;
	/** Whether or not the inventory is archived. */
	private boolean archived;
	
	/**
	 * Creates a new partial inventory history object.
	 * 
	 * @param vo the value object with initial information
	 * @return the partial inventory history object
	 */
	public static DistrictAssetPartialInventoryHistory create(DistrictAssetPartialInventoryHistoryVO vo) 
	        throws CreateException {
		// This delegates field by field, so a field added to the VO must also be added to the full
		// create and its setter call.
		return create(vo.getDateStarted(), vo.getScheduledEndDate(), vo.getDateEnded(), vo.getName(), 
		        vo.getStartedByUserID(), vo.getCollectionType(), vo.getCompletedReportJobID(), 
		        vo.getMarkedLost(), vo.getAccountedFor(), vo.getConsumablesAdjusted(), vo.getUnaccountedFor(), 
		        vo.getStateInventoryID(), vo.isCheckInOnScan(), vo.isIncludeCopiesWithBarcodes(), 
		        vo.isIncludeCopiesWithoutBarcodes(), vo.isIncludeConsumables(), vo.isArchived());
	}

    /**
     * Creates a new partial inventory history object.
     * 
     * @param name the inventory name
     * @param startedByUserID the user that started the inventory
     * @param collectionType the collections
     * @return the partial inventory history object
     */
    public static DistrictAssetPartialInventoryHistory create(String name, 
            Long startedByUserID, int collectionType) throws CreateException {
        // This starts a running inventory: it is stamped now, has no end date, and is not
        // archived. Check-in on scan is on, and every include flag and count is left off or null.
        return create(TimestampHelper.getNow(), null, null, name, startedByUserID, collectionType, 
                null, null, null, null, null, null, true, false, false, false, false);
    }

	/**
	 * Creates a new partial inventory history object.
	 * 
	 * @param dateStarted the date started
	 * @param scheduledEndDate the scheduled end date
	 * @param dateEnded the date ended
	 * @param name the inventory name
	 * @param startedByUserID the user that started the inventory
	 * @param collectionType the collection type
	 * @param completedReportJobID the completed report job ID
	 * @param markedLost the mark lost policy on complete
	 * @param accountedFor the number of accounted titles at complete
	 * @param consumablesAdjusted the number of adjusted consumables at complete
	 * @param unaccountedFor the number of unaccounted for titles at complete
	 * @param stateInventoryID the state inventory ID
	 * @param checkInOnScan whether or not to check copies in on scan
	 * @param includeCopiesWithBarcodes whether or not to include copies with barcodes
	 * @param includeCopiesWithoutBarcodes whether or not to include copies without barcodes
	 * @param includeConsumables whether or not to include consumables
	 * @param archived whether or not the user archived the inventory
	 * @return the partial inventory history object
	 */
	public static DistrictAssetPartialInventoryHistory create(
	        Timestamp dateStarted, Timestamp scheduledEndDate, Timestamp dateEnded, String name, Long startedByUserID, 
	        int collectionType, Long completedReportJobID, Boolean markedLost, Long accountedFor, 
	        Long consumablesAdjusted, Long unaccountedFor, Long stateInventoryID, boolean checkInOnScan, 
	        boolean includeCopiesWithBarcodes, boolean includeCopiesWithoutBarcodes, boolean includeConsumables, 
	        boolean archived) throws CreateException {
		
		// The ID stays null until EJBHelper.create assigns it from the sequence generator.
		DistrictAssetPartialInventoryHistory dapih = new DistrictAssetPartialInventoryHistory();
		
        dapih.setDateStarted(dateStarted);
        dapih.setScheduledEndDate(scheduledEndDate);
        dapih.setDateEnded(dateEnded);
        // This also sets nameSortKey.
        dapih.setName(name);
        dapih.setStartedByUserID(startedByUserID);
        dapih.setCollectionType(collectionType);
        dapih.setCompletedReportJobID(completedReportJobID);
        dapih.setMarkedLost(markedLost);
        dapih.setAccountedFor(accountedFor);
        dapih.setConsumablesAdjusted(consumablesAdjusted);
        dapih.setUnaccountedFor(unaccountedFor);
        // This must stay after setCollectionType. setStateInventoryID only keeps the value when
        // the collection type is already 1, and the field defaults to 0, so moving this earlier
        // would silently drop the ID.
        dapih.setStateInventoryID(stateInventoryID);
        dapih.setCheckInOnScan(checkInOnScan);
        dapih.setIncludeCopiesWithBarcodes(includeCopiesWithBarcodes);
        dapih.setIncludeCopiesWithoutBarcodes(includeCopiesWithoutBarcodes);
        dapih.setIncludeConsumables(includeConsumables);
        dapih.setArchived(archived);

		try {
		    // The ID is generated only during this create, so the state repository self-link can
		    // only be set afterwards. It writes the field directly because setStateInventoryID
		    // ignores every value on the state repository.
		    dapih = EJBHelper.create(dapih);
		    // on the state repository, an item inventory is its own state inventory
	        if (dapih.getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK 
	                && UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository()) {
	            // set the stateInventoryID
	            dapih.stateInventoryID = dapih.getDistrictPartialID();
                // An update failure is rethrown as CreateException. The row inserted just above is
                // not deleted here.
                try {
                    dapih = EJBHelper.update(dapih);
                } catch (BaseException ex) {
                    // By this point dapih has its generated ID, so the message names the persisted
                    // row.
                    throw new CreateException("Failure updating stateInventoryID on " 
                            + dapih + " -- " + StringHelper.stackTraceToString(ex));
                }
	            // force the write to the database
	            EJBHelper.forceWrite(dapih);
	        }
			return dapih;
		} catch (BaseException e) {
			// If the initial create failed, dapih is still the unsaved instance and prints a null
			// districtPartialID.
			throw new CreateException("Failed to create " + dapih + " -- " + StringHelper.stackTraceToString(e));
		}
	}

	/**
	 * Executed before the entity is removed. If the inventory is linked to a state inventory, its
	 * PartialInventoryHistory rows are deleted. Otherwise, the rows are "unlinked", keeping their
	 * inventory data and setting the districtPartialID to null.
	 * 
	 * @throws CallbackException wrapping the actual exception
	 */
	@PreRemove
	private void preRemove() {
		// The child rows are changed with plain JDBC on a separate pooled connection, not through
		// the entity manager. Cached PartialInventoryHistory entities can therefore hold a stale
		// districtPartialID until the cache is invalidated.
		logger.logEnter("preRemove");
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = new PooledConnection();
			stmt = conn.createStatement();
			// On the state repository, item inventories (type 1) carry their own ID as
			// stateInventoryID, so removing one always deletes its rows. Inventories with no state
			// link keep their rows, with the link cleared.
			if (getStateInventoryID() != null) {
				stmt.executeUpdate("DELETE PartialInventoryHistory " +
						"WHERE districtPartialID = " + getDistrictPartialID());
			} else {
				stmt.executeUpdate("UPDATE PartialInventoryHistory " +
						"SET districtPartialID = NULL " +
						"WHERE districtPartialID = " + getDistrictPartialID());
			}
			// This only runs when the statement succeeded. On failure the cache is left as it was.
			EJBHelper.invalidateEntityCache(PartialInventoryHistory.class);
		} catch (Exception e) {
			// Any failure, including one while getting the connection, propagates out of the
			// removal as a runtime CallbackException.
			throw new CallbackException("Error removing District Asset Partial Inventory History.", e);
		} finally {
			// The statement and connection are closed on success and on failure alike. There is no
			// result set to close.
			DbUtil.closeNoThrow(null, stmt, conn);
		}
		// This is reached only on success, so a failed removal logs an entry with no matching
		// exit.
		logger.logExit("preRemove");
	}

	/**
	 * Finds a partial inventory history by primary key.
	 * 
	 * @param districtAssetPartialInventoryHistoryID the primary key
	 * @return the <code>DistrictAssetPartialInventoryHistory</code>
	 * @throws FinderException if the instance could not be found
	 */
	public static DistrictAssetPartialInventoryHistory findByPrimaryKey(
	        Long districtAssetPartialInventoryHistoryID) throws FinderException {
	    return (DistrictAssetPartialInventoryHistory) EJBHelper.findByPK(
	            DistrictAssetPartialInventoryHistory.class, districtAssetPartialInventoryHistoryID);
	}
	
	/**
	 * Finds a partial inventory history by name.
	 * 
	 * @param name the name
	 * @param collectionType the collection type
	 * @return the <code>DistrictAssetPartialInventoryHistory</code>
	 * @throws FinderException if the instance could not be found
	 */
	public static DistrictAssetPartialInventoryHistory findByName(String name, int collectionType) 
	        throws FinderException {
		// The name is turned into a sort key exactly as setName does, so any two names with the
		// same key find the same row. A FinderException results when nothing matches.
		final HashMap<String,Object> vals = new HashMap<String,Object>(2);
		vals.put("collectionType", collectionType);
		vals.put("nameSortKey", StringHelper.makeSortKey(name, 90));
		return (DistrictAssetPartialInventoryHistory) EJBHelper.find(
		        "DistrictAssetPartialInventoryHistory.findByName", vals);
	}
	
	/**
	 * Finds a partial inventory history by stateInventoryID.
	 * 
	 * @param stateInventoryID the state inventory 
	 * @return the <code>DistrictAssetPartialInventoryHistory</code>
	 * @throws FinderException if the instance could not be found
	 */
	public static DistrictAssetPartialInventoryHistory findByStateInventoryID(Long stateInventoryID) 
	        throws FinderException {
		// On the state repository, an item inventory's stateInventoryID equals its own
		// districtPartialID, so this can return that inventory itself.
		final HashMap<String,Object> vals = new HashMap<String,Object>(1);
		vals.put("stateInventoryID", stateInventoryID);
		return (DistrictAssetPartialInventoryHistory) EJBHelper.find(
		        "DistrictAssetPartialInventoryHistory.findByStateInventoryID", vals);
	}

	/**
	 * Finds all running partial inventory history entries.
	 * 
	 * @param collectionType the collection type
	 * @return the collection
	 */
	public static Collection<DistrictAssetPartialInventoryHistory> findRunningInventories(int collectionType) {
		final HashMap<String,Object> vals = new HashMap<String,Object>(1);
		vals.put("collectionType", collectionType);
		return EJBHelper.findAll(
		        "DistrictAssetPartialInventoryHistory.findRunningInventories", vals);
	}

	/**
	 * Finds all completed partial inventory history entries.
	 * 
	 * @param collectionType the collection type
	 * @return the collection
	 */
	public static Collection<DistrictAssetPartialInventoryHistory> findCompletedInventories(int collectionType) {
		final HashMap<String,Object> vals = new HashMap<String,Object>(1);
		vals.put("collectionType", collectionType);
		return EJBHelper.findAll(
		        "DistrictAssetPartialInventoryHistory.findCompletedInventories", vals);
	}

    /**
     * Finds all partial inventory history entries of the collection type that have no unfinalized
     * PartialInventoryHistory rows. Outside the state repository, only entries linked to a state
     * inventory are returned.
     * 
     * @param collectionType the collection type
     * @return the collection
     */
    public static Collection<DistrictAssetPartialInventoryHistory> findArchivedInventories(int collectionType) {
        // Values are concatenated into the SQL. collectionType is an int, so only digits can enter
        // the text. The archived flag is not checked. An inventory with no PartialInventoryHistory
        // rows at all has a count of 0, so it is returned too.
        String sql = "SELECT " + EJBHelper.getSelectColumnsString("DistrictAssetPartialInventoryHistory", "a")
            + " FROM DistrictAssetPartialInventoryHistory a WHERE "
            + " a.collectionType = " + collectionType 
            + (UserContext.isMyContextStateRepository() ? "" : " AND a.StateInventoryID IS NOT NULL ")
            // skip inventories that still have unfinalized partial inventory rows
            + " AND 0 = (SELECT count(*) FROM PartialInventoryHistory p "
            + "          WHERE p.districtPartialID = a.districtPartialID AND p.FinalizedDate IS NULL) "
            + " ORDER BY a.dateStarted DESC, a.nameSortKey";
            
        // There are no bind arguments because every value is already inlined in the SQL.
        return EJBHelper.findAll(sql, DistrictAssetPartialInventoryHistory.class, new Object[0]);
    }

	/**
	 * Returns a value object initialized from this entity.
	 * 
	 * @return the value object
	 */
	public DistrictAssetPartialInventoryHistoryVO getDistrictAssetPartialInventoryHistoryValue() throws BaseException {
        // The VO instance comes from EJBHelper and is then filled from this entity's current
        // fields.
        DistrictAssetPartialInventoryHistoryVO vo = 
            (DistrictAssetPartialInventoryHistoryVO) EJBHelper.getVO(DistrictAssetPartialInventoryHistoryVO.class);
        vo.initialize(this);
        return vo;
	}

	/**
	 * Merges the given value object into this entity; a null value object is ignored.
	 * 
	 * @param vo the value object
	 */
    public void setDistrictAssetPartialInventoryHistoryValue(DistrictAssetPartialInventoryHistoryVO vo) 
            throws BaseException {
        if (vo != null) {
            vo.merge(this);
        }
    }

	/**
	 * {@inheritDoc}
	 */
    public Serializable getPK() {
        // This is null until the entity has been created.
        return getDistrictPartialID();
    }
	
	/**
	 * Returns the ID used to access the partial inventory.
	 * 
	 * @return the ID
	 * @see DistrictAssetPartialInventoryHistory#districtPartialID
	 */
	public Long getDistrictPartialID() {
		return districtPartialID;
	}

	/**
	 * Sets the ID used to access the partial inventory.
	 * 
	 * @param districtPartialID the ID
	 * @see DistrictAssetPartialInventoryHistory#districtPartialID
	 */
	private void setDistrictPartialID(Long districtPartialID) {
		// It is private so that the ID only ever comes from the sequence generator.
		this.districtPartialID = districtPartialID;
	}


	/**
	 * Returns the date the partial inventory started.
	 * 
	 * @return the date
	 * @see DistrictAssetPartialInventoryHistory#dateStarted
	 */
	public Timestamp getDateStarted() {
		return dateStarted;
	}

	/**
	 * Sets the date the partial inventory started.
	 * 
	 * @param dateStarted the date
	 * @see DistrictAssetPartialInventoryHistory#dateStarted
	 */
	public void setDateStarted(Timestamp dateStarted) {
		this.dateStarted = dateStarted;
	}


	/**
	 * Returns the date the partial inventory is scheduled to end.
	 * 
	 * @return the date
	 * @see DistrictAssetPartialInventoryHistory#scheduledEndDate
	 */
	public Timestamp getScheduledEndDate() {
		return scheduledEndDate;
	}

	/**
	 * Sets the date the partial inventory is scheduled to end.
	 * 
	 * @param scheduledEndDate the date
	 * @see DistrictAssetPartialInventoryHistory#scheduledEndDate
	 */
	public void setScheduledEndDate(Timestamp scheduledEndDate) {
		this.scheduledEndDate = scheduledEndDate;
	}

	/**
	 * Returns the date the partial inventory ended.
	 * 
	 * @return the date
	 * @see DistrictAssetPartialInventoryHistory#dateEnded
	 */
	public Timestamp getDateEnded() {
		return dateEnded;
	}


	/**
	 * Sets the date the partial inventory ended.
	 * 
	 * @param dateEnded the date 
	 * @see DistrictAssetPartialInventoryHistory#dateEnded
	 */
	public void setDateEnded(Timestamp dateEnded) {
		this.dateEnded = dateEnded;
	}


	/**
	 * Returns the name of the partial inventory.
	 * 
	 * @return the name
	 * @see DistrictAssetPartialInventoryHistory#name
	 */
	public String getName() {
		return name;
	}


	/**
	 * Sets the name of the partial inventory.
	 * 
	 * @param name the inventory name
	 * @see DistrictAssetPartialInventoryHistory#name
	 */
	public void setName(String name) {
		// The sort key is always recomputed from the name here, and its setter is private. This
		// keeps nameSortKey in step with name.
		this.name = name;
		// The length 90 must match the one used in findByName, or lookups by name would build a
		// different key than the one stored.
		setNameSortKey(StringHelper.makeSortKey(name, 90));
	}

	/**
	 * Returns the sort name key of the partial inventory.
	 * 
	 * @return the sort name key
	 * @see DistrictAssetPartialInventoryHistory#nameSortKey
	 */
	public String getNameSortKey() {
		return nameSortKey;
	}

	/**
	 * Sets the sort name key of the partial inventory.
	 * 
	 * @param nameSortKey the sort name key
	 * @see DistrictAssetPartialInventoryHistory#nameSortKey
	 */
	private void setNameSortKey(String nameSortKey) {
		this.nameSortKey = nameSortKey;
	}

	/**
	 * Returns the ID of the user that started the partial inventory.
	 * 
	 * @return the ID
	 * @see DistrictAssetPartialInventoryHistory#startedByUserID
	 */
	public Long getStartedByUserID() {
		return startedByUserID;
	}


	/**
	 * Sets the ID of the user that started the partial inventory.
	 * 
	 * @param startedByUserID the user ID
	 * @see DistrictAssetPartialInventoryHistory#startedByUserID
	 */
	public void setStartedByUserID(Long startedByUserID) {
		this.startedByUserID = startedByUserID;
	}

	/**
	 * Returns the collection type of the partial inventory
	 * 
	 * @return the collection type
	 * @see DistrictAssetPartialInventoryHistory#collectionType
	 */
	public int getCollectionType() {
		return collectionType;
	}

	/**
	 * Sets the collection type of the partial inventory.
	 * 
	 * @param collectionType the collection type
	 * @see DistrictAssetPartialInventoryHistory#collectionType
	 */
	public void setCollectionType(int collectionType) {
		this.collectionType = collectionType;
	}

	/**
	 * Returns the job ID of the report generated for the completed partial inventory.
	 * 
	 * @return the job ID
	 * @see DistrictAssetPartialInventoryHistory#completedReportJobID
	 */
	public Long getCompletedReportJobID() {
		return completedReportJobID;
	}

	/**
	 * Sets the job ID of the report generated for the completed partial inventory.
	 * 
	 * @param completedReportJobID the job ID
	 * @see DistrictAssetPartialInventoryHistory#completedReportJobID
	 */
	public void setCompletedReportJobID(Long completedReportJobID) {
		this.completedReportJobID = completedReportJobID;
	}

	/**
	 * Returns the mark lost on complete policy for the partial inventory.
	 * 
	 * @return the policy
	 * @see DistrictAssetPartialInventoryHistory#markedLost
	 */
	public Boolean getMarkedLost() {
		return markedLost;
	}

	/**
	 * Sets the mark lost on complete policy for the partial inventory.
	 * 
	 * @param markedLost the policy
	 * @see DistrictAssetPartialInventoryHistory#markedLost
	 */
	public void setMarkedLost(Boolean markedLost) {
		this.markedLost = markedLost;
	}

	/**
	 * Returns the number of accounted for assets at the completion of the partial inventory.
	 * 
	 * @return the accounted for number of assets
	 * @see DistrictAssetPartialInventoryHistory#accountedFor
	 */
	public Long getAccountedFor() {
		return accountedFor;
	}

	/**
	 * Sets the number of accounted for assets at the completion of the partial inventory.
	 * 
	 * @param accountedFor the number of accounted for assets
	 * @see DistrictAssetPartialInventoryHistory#accountedFor
	 */
	public void setAccountedFor(Long accountedFor) {
		this.accountedFor = accountedFor;
	}

	/**
	 * Returns the number of adjusted consumables at the completion of the partial inventory.
	 * 
	 * @return the number of consumables
	 * @see DistrictAssetPartialInventoryHistory#consumablesAdjusted
	 */
	public Long getConsumablesAdjusted() {
		return consumablesAdjusted;
	}

	/**
	 * Sets the number of adjusted consumables at the completion of the partial inventory.
	 * 
	 * @param consumablesAdjusted the number of adjusted consumables
	 * @see DistrictAssetPartialInventoryHistory#consumablesAdjusted
	 */
	public void setConsumablesAdjusted(Long consumablesAdjusted) {
		this.consumablesAdjusted = consumablesAdjusted;
	}

	/**
	 * Returns the number of unaccounted for assets at the completion of the partial inventory.
	 * 
	 * @return the unaccounted for number of assets
	 * @see DistrictAssetPartialInventoryHistory#unaccountedFor
	 */
	public Long getUnaccountedFor() {
		return unaccountedFor;
	}

	/**
	 * Sets the number of unaccounted for assets at the completion of the partial inventory.
	 * 
	 * @param unaccountedFor the number of unaccounted for assets
	 * @see DistrictAssetPartialInventoryHistory#unaccountedFor
	 */
	public void setUnaccountedFor(Long unaccountedFor) {
		this.unaccountedFor = unaccountedFor;
	}
	
	/**
	 * Returns the state inventory ID of the inventory that "links" to the state repository.
	 * 
	 * @return the ID
	 * @see DistrictAssetPartialInventoryHistory#stateInventoryID
	 */
	public Long getStateInventoryID() {
		return stateInventoryID;
	}

	/**
	 * Sets the state inventory ID of the inventory that "links" to the state repository.
	 * Only item inventories outside the state repository accept the value; otherwise it is ignored.
	 * 
	 * @param stateInventoryID the ID
	 * @see DistrictAssetPartialInventoryHistory#stateInventoryID
	 */
	public void setStateInventoryID(Long stateInventoryID) {
		// The value is ignored without notice unless the collection type is 1 and the thread's
		// district is not the state repository. A thread user context with a district context is
		// required even when the value is discarded.
		if (getCollectionType() == BibMasterSpecs.COLLECTION_TYPE_TEXTBOOK && 
		        !UserContext.getMyThreadUserContext().getDistrictContext().isStateRepository()) {
			this.stateInventoryID = stateInventoryID;
		}
	}

	/**
	 * Returns whether or not the partial inventory policy is to check in the copy on scan.
	 * 
	 * @return true if check the copy in on scan, false otherwise
	 * @see DistrictAssetPartialInventoryHistory#checkInOnScan
	 */
	public boolean isCheckInOnScan() {
		return checkInOnScan;
	}

	/**
	 * Sets whether or not the partial inventory policy is to check in the copy on scan.
	 * 
	 * @param checkInOnScan true if check the copy in on scan, false otherwise
	 * @see DistrictAssetPartialInventoryHistory#checkInOnScan
	 */
	public void setCheckInOnScan(boolean checkInOnScan) {
		this.checkInOnScan = checkInOnScan;
	}

	/**
	 * Returns whether or not the partial inventory policy is to include copies with barcodes.
	 * 
	 * @return true if include the copies with barcodes, false otherwise
	 * @see DistrictAssetPartialInventoryHistory#includeCopiesWithBarcodes 
	 */
	public boolean isIncludeCopiesWithBarcodes() {
		return includeCopiesWithBarcodes;
	}

	/**
	 * Sets whether or not the partial inventory policy is to include copies with barcodes.
	 * 
	 * @param includeCopiesWithBarcodes true if include the copies with barcodes, false otherwise
	 * @see DistrictAssetPartialInventoryHistory#includeCopiesWithBarcodes 
	 */
	public void setIncludeCopiesWithBarcodes(boolean includeCopiesWithBarcodes) {
		this.includeCopiesWithBarcodes = includeCopiesWithBarcodes;
	}

	/**
	 * Returns whether or not the partial inventory policy is to include copies without barcodes.
	 * 
	 * @return true if include the copies without barcodes, false otherwise
	 * @see DistrictAssetPartialInventoryHistory#includeCopiesWithoutBarcodes  
	 */
	public boolean isIncludeCopiesWithoutBarcodes() {
		return includeCopiesWithoutBarcodes;
	}

	/**
	 * Sets whether or not the partial inventory policy is to include copies without barcodes.
	 * 
	 * @param includeCopiesWithoutBarcodes true if include the copies without barcodes, false otherwise
	 * @see DistrictAssetPartialInventoryHistory#includeCopiesWithoutBarcodes  
	 */
	public void setIncludeCopiesWithoutBarcodes(boolean includeCopiesWithoutBarcodes) {
		this.includeCopiesWithoutBarcodes = includeCopiesWithoutBarcodes;
	}

	/**
	 * Returns whether or not the partial inventory policy is to include consumables.
	 * 
	 * @return true if include consumables, false otherwise
	 * @see DistrictAssetPartialInventoryHistory#includeConsumables 
	 */
	public boolean isIncludeConsumables() {
		return includeConsumables;
	}

	/**
	 * Sets whether or not the partial inventory policy is to include consumables.
	 * 
	 * @param includeConsumables true if include consumables, false otherwise
	 * @see DistrictAssetPartialInventoryHistory#includeConsumables 
	 */
	public void setIncludeConsumables(boolean includeConsumables) {
		this.includeConsumables = includeConsumables;
	}
	
	/**
	 * Returns whether or not the user archived the inventory.
	 * 
	 * @return true if archived, false otherwise
	 * @see DistrictAssetPartialInventoryHistory#archived 
	 */
	public boolean isArchived() {
		return archived;
	}
	
	/**
	 * Sets whether or not the user archived the inventory.
	 * 
	 * @param archived true if archived, false otherwise
	 * @see DistrictAssetPartialInventoryHistory#archived
	 */
	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	/**
	 * {@inheritDoc}
	 */
    public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// The hash covers every persisted value plus the context name, but not districtPartialID.
		// It therefore changes whenever any setter runs, so an instance must not be changed while
		// it sits in a hashed collection. The values 1231 and 1237 are the ones Boolean.hashCode
		// uses.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((accountedFor == null) ? 0 : accountedFor.hashCode());
		result = prime * result + (archived ? 1231 : 1237);
		result = prime * result + (checkInOnScan ? 1231 : 1237);
		result = prime * result + collectionType;
		result = prime * result + ((getContextName() == null) ? 0 : getContextName().hashCode());
		result = prime * result + ((completedReportJobID == null) ? 0 : completedReportJobID.hashCode());
		result = prime * result + ((consumablesAdjusted == null) ? 0 : consumablesAdjusted.hashCode());
		result = prime * result + ((dateEnded == null) ? 0 : dateEnded.hashCode());
		result = prime * result + ((dateStarted == null) ? 0 : dateStarted.hashCode());
		result = prime * result + (includeConsumables ? 1231 : 1237);
		result = prime * result + (includeCopiesWithBarcodes ? 1231 : 1237);
		result = prime * result + (includeCopiesWithoutBarcodes ? 1231 : 1237);
		result = prime * result + ((markedLost == null) ? 0 : markedLost.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((nameSortKey == null) ? 0 : nameSortKey.hashCode());
		result = prime * result + ((scheduledEndDate == null) ? 0 : scheduledEndDate.hashCode());
		result = prime * result + ((startedByUserID == null) ? 0 : startedByUserID.hashCode());
		result = prime * result + ((stateInventoryID == null) ? 0 : stateInventoryID.hashCode());
		result = prime * result + ((unaccountedFor == null) ? 0 : unaccountedFor.hashCode());
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality mirrors hashCode: two different rows with identical field values compare equal,
		// and the ID is never compared. instanceof also accepts subclasses.
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof DistrictAssetPartialInventoryHistory)) return false;
		DistrictAssetPartialInventoryHistory other = (DistrictAssetPartialInventoryHistory) obj;
		if (accountedFor == null) {
			if (other.accountedFor != null) return false;
		} else if (!accountedFor.equals(other.accountedFor)) return false;
		if (archived != other.archived) return false;
		if (checkInOnScan != other.checkInOnScan) return false;
		if (collectionType != other.collectionType) return false;
		if (getContextName() == null) {
			if (other.getContextName() != null) return false;
		} else if (!getContextName().equals(other.getContextName())) return false;
		if (completedReportJobID == null) {
			if (other.completedReportJobID != null) return false;
		} else if (!completedReportJobID.equals(other.completedReportJobID)) return false;
		if (consumablesAdjusted == null) {
			if (other.consumablesAdjusted != null) return false;
		} else if (!consumablesAdjusted.equals(other.consumablesAdjusted)) return false;
		if (dateEnded == null) {
			if (other.dateEnded != null) return false;
		} else if (!dateEnded.equals(other.dateEnded)) return false;
		if (dateStarted == null) {
			if (other.dateStarted != null) return false;
		} else if (!dateStarted.equals(other.dateStarted)) return false;
		if (includeConsumables != other.includeConsumables) return false;
		if (includeCopiesWithBarcodes != other.includeCopiesWithBarcodes) return false;
		if (includeCopiesWithoutBarcodes != other.includeCopiesWithoutBarcodes) return false;
		if (markedLost == null) {
			if (other.markedLost != null) return false;
		} else if (!markedLost.equals(other.markedLost)) return false;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		if (nameSortKey == null) {
			if (other.nameSortKey != null) return false;
		} else if (!nameSortKey.equals(other.nameSortKey)) return false;
		if (scheduledEndDate == null) {
			if (other.scheduledEndDate != null) return false;
		} else if (!scheduledEndDate.equals(other.scheduledEndDate)) return false;
		if (startedByUserID == null) {
			if (other.startedByUserID != null) return false;
		} else if (!startedByUserID.equals(other.startedByUserID)) return false;
		if (stateInventoryID == null) {
			if (other.stateInventoryID != null) return false;
		} else if (!stateInventoryID.equals(other.stateInventoryID)) return false;
		if (unaccountedFor == null) {
			if (other.unaccountedFor != null) return false;
		} else if (!unaccountedFor.equals(other.unaccountedFor)) return false;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
	public String toString() {
		// This output is built into the CreateException messages in create, so changes here show
		// up there too.
		StringBuilder sb = new StringBuilder();
		sb.append("DistrictAssetPartialInventoryHistory = ");
		sb.append("{ districtPartialID: ").append(districtPartialID);
		sb.append(", dateStarted: ").append(dateStarted);
		sb.append(", scheduledEndDate: ").append(scheduledEndDate);
		sb.append(", dateEnded: ").append(dateEnded);
		sb.append(", name: ").append(name);
		sb.append(", nameSortKey: ").append(nameSortKey);
		sb.append(", startedByUserID: ").append(startedByUserID);
		sb.append(", collectionType: ").append(collectionType);
		sb.append(", completedReportJobID: ").append(completedReportJobID);
		sb.append(", markedLost: ").append(markedLost);
		sb.append(", accountedFor: ").append(accountedFor);
		sb.append(", consumablesAdjusted: ").append(consumablesAdjusted);
		sb.append(", unaccountedFor: ").append(unaccountedFor);
		sb.append(", stateInventoryID: ").append(stateInventoryID);
		sb.append(", checkInOnScan: ").append(checkInOnScan);
		sb.append(", includeCopiesWithBarcodes: ").append(includeCopiesWithBarcodes);
		sb.append(", includeCopiesWithoutBarcodes: ").append(includeCopiesWithoutBarcodes);
		sb.append(", includeConsumables: ").append(includeConsumables);
		sb.append(", archived: ").append(archived);
		sb.append(" }");
		return sb.toString();
	}

}
