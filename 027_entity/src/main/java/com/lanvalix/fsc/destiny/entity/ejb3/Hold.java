/*
 * Maps one row of the Hold table to a persistent entity and provides static factories and finders
 * that all run through EJBHelper. New holds are built in doCreate, which fills in defaults,
 * normalizes dates with fixupDates and persists; fixupDates runs again before each update through
 * the @PreUpdate hook. Media booking finders first compute a date boundary by moving the current
 * time to an open day plus a lead time, using DueDateHelper on a pooled connection, then
 * concatenate raw SQL conditions that mostly go through doMediaFind, which collapses grouped
 * holds. The remaining finders bind the named queries declared on the class through a parameter
 * map.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DueDateHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Object mapping to a Destiny Hold.
 */
@NamedQueries({
	// Each name here must match the string a static finder passes to EJBHelper, and each
	// :parameter must match a key that finder puts into its map. The reserves query selects only
	// rows with priority 5.
	@NamedQuery(name="Hold.findReservesBySiteIDBibID", query="FROM Hold WHERE siteID = :siteID AND bibID = :bibID AND priority = 5"),
	@NamedQuery(name="Hold.findByPatronAndCopy", query="FROM Hold WHERE patronID = :patronID AND copyID = :copyID"),
	@NamedQuery(name="Hold.findNonReadyTitleHoldForPatron", query="FROM Hold WHERE patronID = :patronID AND bibID = :bibID AND isReady = 0"),
	@NamedQuery(name="Hold.findBySiteAndBibID", query="FROM Hold WHERE siteID = :siteID AND bibID = :bibID"),
	@NamedQuery(name="Hold.findByBibID", query="FROM Hold WHERE bibID = :bibID"),
	@NamedQuery(name="Hold.findByHoldGroupID", query="FROM Hold WHERE holdGroupID = :holdGroupID"),
	@NamedQuery(name="Hold.findByCopyIDAndType", query="FROM Hold WHERE copyID = :copyID AND type = :type"),
	@NamedQuery(name="Hold.findByHoldGroupIDAndReadyState", query="FROM Hold WHERE holdGroupID = :holdGroupID AND isReady = :isReady")	
	
})

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache",
                  strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
                  parameters = @Parameter(name = "seqName", value = "sHoldID")
                  )
@Table(name="Hold")
public class Hold extends ConsortiumEntity
{
	
	private static final long serialVersionUID = 1L;
	
	// doCreate never sets this id, so a value must come from the HibernateSequenceCache generator
	// declared on the class, which reads the sHoldID sequence.
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long holdID;

	private Long siteID;
	// findReadyMediaBookingsForPatronPickup selects only rows where this equals 2.
	private long deliveryMethod;
	private boolean districtHold;
	private boolean autoFulfill;
	private Long patronID;
	private Long bibID;
	private Long copyID;
	// doCreate sets this to the copy type when a copyID is given and to the title type otherwise.
	private long type;
	// Kept as a number rather than a boolean; the SQL finders compare it to 0 (not ready) and 1
	// (ready).
	private long isReady;
	private long pulledStatus;
	// doMediaFind groups holds that share this id, together with their ready state, into one
	// result row.
	private Long holdGroupID;
	// doCreate sets this only for media reserves; other holds keep the long default of 0 unless a
	// caller sets it.
	private long priority;
	private Timestamp expireDate;
	private Timestamp datePlaced;
	private Timestamp reserveStartDate;
	private Timestamp unavailableDate;
	private Timestamp declineDate;
	// Its setter truncates the stored value to 200 characters.
	private String declinedNote;
	private boolean approved;

	
	// Builds a media reserve: a non-null start date makes doCreate set the reserve start and the
	// reserved priority, and newEndDate becomes the expire date.
	public static Hold create (Long newSiteID, Long newPatronID, Long newBibID,
            Timestamp newStartDate,Timestamp newEndDate) throws CreateException 
    { 
		return doCreate(newSiteID, newPatronID, newBibID, null, newStartDate, newEndDate);
    }	

	// Builds a title hold, with no copy and no reserve start date.
	public static Hold create (Long siteID, Long patronID, Long bibID,
            Timestamp expireDate) throws CreateException 
    { 
		return doCreate(siteID, patronID, bibID, null, null, expireDate);
    }

	// A non-null copyID makes this a copy hold; passing null gives the same result as the
	// four-argument title version.
	public static Hold create (Long siteID, Long patronID, Long bibID, Long copyID,
            Timestamp expireDate) throws CreateException 
    { 
		return doCreate(siteID, patronID, bibID, copyID, null, expireDate);
    }

	// Every public create overload funnels into this method, so defaults for new holds belong here
	// only.
	private static Hold doCreate (Long siteID, Long patronID, Long bibID, Long copyID,
            Timestamp reserveStartDate, Timestamp expireOrEndDate) throws CreateException 
    { 
		Hold hold = new Hold();

		// New holds start in the pulled status and the not-ready state.
		hold.setPulledStatus(HoldSpecs.HOLD_PULLED_STATUS_PULLED);
		hold.setSiteID(siteID);
		hold.setPatronID(patronID);
		hold.setBibID(bibID);
		hold.setCopyID(copyID);
		hold.setIsReady(HoldSpecs.HOLD_STATUS_NOT_READY);
		if (copyID != null)
			hold.setType(HoldSpecs.HOLD_TYPE_COPY);
		else
			hold.setType(HoldSpecs.HOLD_TYPE_TITLE);
		// Only media reserves get a reserve start date and the reserved priority.
		if (reserveStartDate != null) { // media reserve
			hold.setReserveStartDate(reserveStartDate);
			hold.setPriority(HoldSpecs.HOLD_PRIORITY_RESERVED);
		}
		hold.setDatePlaced(TimestampHelper.getNow());
		hold.setExpireDate(expireOrEndDate);
		// Every hold created here starts approved.
		hold.setApproved(true);

		// Dates are normalized before the insert, because the @PreUpdate hook below fires only on
		// updates and not on the first persist.
		hold.fixupDates();
		
		try {
			// The instance returned by EJBHelper replaces the local one, and that returned
			// instance is what callers get.
			hold = EJBHelper.create(hold);
		} catch (BaseException ex) {
			// The message carries the hold's toString output and the text of the stack trace; the
			// BaseException is not attached as a cause.
			throw new CreateException("Failed to create Hold for " +
	        		hold + " -- " + StringHelper.stackTraceToString(ex));
		}

		return hold;
    }

	// The persistence provider calls this before writing an update, so dates changed through the
	// setters are normalized the same way they were at creation.
	@PreUpdate
	private void preUpdate() {
		fixupDates();
	}

	/**
	 * Set date fields to ensure time-of-day is correct
	 */
	private void fixupDates()
	{
		// Null dates are left alone. A non-null expire date goes through setToLastSecondOfDay and
		// a non-null reserve start goes through setToFirstSecondOfDay, which keeps both on their
		// calendar day.
		Timestamp expDate = getExpireDate();
		if (expDate != null) 
			setExpireDate(TimestampHelper.setToLastSecondOfDay(expDate));
		Timestamp resDate = getReserveStartDate();
		if (resDate != null)
			setReserveStartDate(TimestampHelper.setToFirstSecondOfDay(resDate));
	}
	
	// Add lead time to incoming dates
	private static Timestamp addOpenDays(Long siteID, Timestamp incoming, int leadTime) throws EJBException 
	{
		Connection conn = null;
		try {
			conn = new PooledConnection();
			incoming = DueDateHelper.getNextOpenDay(conn, siteID, incoming);
			if (leadTime > 0) {
				incoming = DueDateHelper.goForwardNOpenDays(conn, siteID, leadTime, incoming);
			}
		} catch (BaseException bex) {
			throw new EJBException("Error getting open days", bex);
		} catch (SQLException sex) {
			throw new EJBException("Error getting open days", sex);
		} finally {
			DbUtil.closeNoThrow(conn);
		}
		return incoming;
	}

	/**
	 * Find all future media bookings for a title (bibid), sorted by
	 * reserve start date, then expire date, then patron name
	 */
	public static Collection<Hold> findMediaBookingsPendingForBib(Long siteID, Long bibID, int leadTime) 
	{
		// The boundary is now shifted by open days and lead time, then moved to the first second
		// of that day, so the >= below includes bookings that start at any time on the boundary
		// day.
		Timestamp startDate = TimestampHelper.getNow(true);
		startDate = addOpenDays(siteID, startDate, leadTime);
		startDate = TimestampHelper.setToFirstSecondOfDay(startDate);
		// Unlike the other media finders, this one does not go through doMediaFind, so grouped
		// holds come back one row per hold and holds already on a picklist are not excluded.
		// Patron is joined only to sort by name. The ids are concatenated directly into the SQL
		// text.
		String sql = " SELECT " + EJBHelper.getSelectColumnsString("Hold", "h") + " " + 
		" FROM Hold h " +
		" JOIN Patron p ON h.patronID = p.patronID " +
		" WHERE h.siteID = " + siteID + " AND h.isReady = 0" + 
			" AND h.bibID = " + bibID + 
			" AND h.declineDate IS NULL AND h.unavailableDate IS NULL " +
			" AND h.ReserveStartDate >= " + TimestampHelper.makeLiteralForDatabase(startDate) +
		" ORDER BY h.ReserveStartDate, h.ExpireDate, p.lastfirstmiddlename";
		return EJBHelper.findAll(sql, Hold.class);			
	}

	/**
	 * Find pending media bookings - optionally bounded by maximum start date.
	 * Account for lead time using the incoming value for pending start date and 
	 * the maximum date 
	 */
	public static Collection<Hold> findMediaBookingsPending(Long siteID, Timestamp maxStartDate, int leadTime) 
	{
		// Both the lower boundary and the optional upper one are shifted by the same open-day and
		// lead-time rules.
		Timestamp startDate = TimestampHelper.getNow(true);
		Timestamp endDate = null;
		startDate = addOpenDays(siteID, startDate, leadTime);
		if (maxStartDate != null)
			endDate = addOpenDays(siteID, maxStartDate, leadTime);
		
		// Pending: not ready, not declined, not unavailable and not on a picklist
		String sql = "WHERE h.siteID = " + siteID + " AND h.isReady = 0" +
		" AND h.declineDate IS NULL AND h.unavailableDate IS NULL " +
		" AND NOT EXISTS (SELECT * from picklistholdjoin hj where hj.holdID = h.holdID)" + 
		" AND h.ReserveStartDate > " + TimestampHelper.makeLiteralForDatabase(startDate);
		// The upper bound is inclusive and is added only when a maximum start date was given; with
		// null, every later start date matches.
		if (maxStartDate != null)
			sql += " AND h.ReserveStartDate <= " + TimestampHelper.makeLiteralForDatabase(endDate);
		return doMediaFind(sql);			
	}

	/**
	 * Find picked (ready) media bookings that have not expired
	 */
	public static Collection<Hold> findMediaBookingsPicked(Long siteID) 
	{
		// Picked means isReady is 1 and the expire date is still after now; decline and
		// unavailable dates are not checked here.
		return doMediaFind("WHERE h.siteID = " + siteID + " AND h.isReady = 1 " +
				" AND h.ExpireDate > " + TimestampHelper.makeLiteralForDatabase(TimestampHelper.getNow(true)));
	}

	/**
	 * Find media bookings due today.
	 * Account for lead time
	 */
	public static Collection<Hold> findMediaBookingsDueToday(Long siteID, int leadTime) 
	{
		// The window is the whole shifted day: from its first second to its last second, both
		// inclusive. For example, with leadTime 0 and today open, it covers bookings that start at
		// any time today.
		Timestamp startDay = TimestampHelper.getNow();
		startDay = addOpenDays(siteID, startDay, leadTime);
		Timestamp endDay = startDay;
		startDay = TimestampHelper.setToFirstSecondOfDay(startDay);
		endDay = TimestampHelper.setToLastSecondOfDay(endDay);
		return doMediaFind("WHERE h.siteID = " + siteID + " AND h.isReady = 0" + 
				" AND h.declineDate IS NULL AND h.unavailableDate IS NULL " +
				" AND NOT EXISTS (SELECT * from picklistholdjoin hj where hj.holdID = h.holdID)" + 
				" AND h.ReserveStartDate >= " + TimestampHelper.makeLiteralForDatabase(startDay) + 
				" AND h.ReserveStartDate <= " + TimestampHelper.makeLiteralForDatabase(endDay));
	}

    /**
     * Find ready media bookings for patron pickup
     */
    public static Collection<Hold> findReadyMediaBookingsForPatronPickup(Long siteID)
    {
        // The long literals concatenate as plain digits, giving "isReady = 1" and "deliveryMethod
        // = 2". Ready holds that are already on a picklist are excluded.
        return doMediaFind("WHERE h.siteID = " + siteID + " AND h.isReady = " 
                + 1L + " AND h.deliveryMethod = " + 2L
                + " AND NOT EXISTS (SELECT * from picklistholdjoin hj where hj.holdID = h.holdID)"
                + " AND h.ExpireDate > "
                + TimestampHelper.makeLiteralForDatabase(TimestampHelper.getNow(true)));
    }
    
	/**
	 * Find past-due media bookings, we're looking for any media bookings with a 
	 * reserve start date before today and an expire date in the future.
	 */
	public static Collection<Hold> findMediaBookingsPastDue(Long siteID, int leadTime) 
	{
		// Matches pending bookings whose start is before the first second of the shifted day while
		// the expire date is still at or after now. With leadTime 0 and today open, a booking that
		// started yesterday and expires tomorrow is returned.
		Timestamp startOfToday = TimestampHelper.getNow();
		startOfToday = addOpenDays(siteID, startOfToday, leadTime);
		startOfToday = TimestampHelper.setToFirstSecondOfDay(startOfToday);
		String sql = "WHERE h.siteID = " + siteID + " AND h.isReady = 0" + 
				" AND h.declineDate IS NULL AND h.unavailableDate IS NULL " +
				" AND NOT EXISTS (SELECT * from picklistholdjoin hj where hj.holdID = h.holdID)" + 
				" AND h.ReserveStartDate < " + TimestampHelper.makeLiteralForDatabase(startOfToday) +
				" AND h.ExpireDate >= " + TimestampHelper.makeLiteralForDatabase(TimestampHelper.getNow(true));
		return doMediaFind(sql);			
	}

	/**
	 * Find all unavailable, unexpired media bookings for a site
	 */
	public static Collection<Hold> findMediaBookingsUnavailable(Long siteID) 
	{
	    // The only conditions are a set unavailable date and an expire date after now; the ready
	    // state is not checked.
	    return doMediaFind("WHERE h.siteID = " + siteID + " AND h.unavailableDate IS NOT NULL AND expireDate > " + TimestampHelper.makeLiteralForDatabase(TimestampHelper.getNow(true)));
	}
	    
	/**
	 * Find all expired media bookings for a site
	 */
	public static Collection<Hold> findMediaBookingsExpired(Long siteID) 
	{
		// The bound uses getYesterday(true), and the comparison is inclusive.
		return doMediaFind("WHERE h.siteID = " + siteID + " AND expireDate <= " + TimestampHelper.makeLiteralForDatabase(TimestampHelper.getYesterday(true)));
	}

	/**
	 * Find all declined, unexpired media bookings for a site
	 */
	public static Collection<Hold> findMediaBookingsDeclined(Long siteID) 
	{
		// Declined means any non-null decline date, limited to bookings whose expire date is still
		// after now.
		return doMediaFind("WHERE h.siteID = " + siteID + " AND h.declineDate IS NOT NULL " + 
				" AND expireDate > " + TimestampHelper.makeLiteralForDatabase(TimestampHelper.getNow(true)));
	}

	// whereClause must begin with WHERE and may refer only to alias h (the collapsed hold rows)
	// and b (BibMaster). The derived table gt keeps one row per holdGroupID and IsReady pair,
	// picks the highest holdID as its representative and counts the rows as Quantity; ungrouped
	// holds pass through with Quantity 1. For example, group 7 with not-ready holds 10 and 11 and
	// ready hold 12 yields hold 11 (Quantity 2) and hold 12 (Quantity 1). The representatives are
	// joined back to Hold for their columns and to BibMaster for the title sort.
	private static Collection<Hold> doMediaFind (String whereClause)
	{
		String sql = "SELECT " + EJBHelper.getSelectColumnsString("Hold", "h") + " " + 
		"FROM (SELECT hold.*, Quantity FROM\n" +
		"\t(SELECT holdGroupID, MAX(holdID) AS HoldID, COUNT(*) AS Quantity FROM Hold WHERE holdGroupID IS NOT NULL GROUP BY holdGroupID, IsReady " +
		"UNION SELECT holdGroupID, holdID AS HoldID, 1 AS Quantity FROM Hold WHERE holdGroupID IS NULL) AS gt\n" +
		"\tJOIN Hold hold ON gt.holdID = hold.holdID) AS h\n" +
		"JOIN BibMaster b ON h.bibID=b.bibID " + whereClause +
		" ORDER BY h.ReserveStartDate, b.titleSortKey, h.holdID";
		return EJBHelper.findAll(sql, Hold.class);
	}
	
	public static Hold findByPrimaryKey (Long holdID) throws FinderException
	{
		// Looks up the hold by holdID through EJBHelper.findByPK.
		return (Hold)EJBHelper.findByPK(Hold.class,holdID);
	}
	
	public static Collection<Hold> findByCopyIDAndType (Long copyID, Long holdType)
	{
        // The map keys must match the :copyID and :type parameters of the named query.
        HashMap<String,Object> vals = new HashMap<String,Object>(2);
        vals.put("copyID", copyID);
        vals.put("type", holdType);
        return EJBHelper.findAll("Hold.findByCopyIDAndType", vals);
	}
    
	// Returns only rows with priority 5, as fixed in the named query.
	public static Collection<Hold> findReservesBySiteIDBibID (Long siteID, Long bibID)
	{
        HashMap<String,Object> vals = new HashMap<String,Object>(2);
        vals.put("siteID", siteID);
        vals.put("bibID", bibID);
        return EJBHelper.findAll("Hold.findReservesBySiteIDBibID", vals);
	}
	
	// EJBHelper.find is used here instead of findAll, so a single Hold is returned for the patron
	// and copy pair.
	public static Hold findByPatronAndCopy (Long patronID, Long copyID) throws FinderException
	{
	    HashMap<String,Object> vals = new HashMap<String,Object>(2);
        vals.put("patronID", patronID);
        vals.put("copyID", copyID);
        return (Hold) EJBHelper.find("Hold.findByPatronAndCopy", vals);
	}
	
    // Matches only holds that are not ready (isReady = 0) for this patron and title.
    public static Hold findNonReadyTitleHoldForPatron (Long patronID, Long bibID) throws FinderException
    {
        HashMap<String,Object> vals = new HashMap<String,Object>(2);
        vals.put("patronID", patronID);
        vals.put("bibID", bibID);
        return (Hold) EJBHelper.find("Hold.findNonReadyTitleHoldForPatron", vals);
    }	
	public static Collection<Hold> findBySiteAndBibID (Long siteID, Long bibID)
	{
        HashMap<String,Object> vals = new HashMap<String,Object>(2);
        vals.put("siteID", siteID);
        vals.put("bibID", bibID);
        return EJBHelper.findAll("Hold.findBySiteAndBibID", vals);
	}		

	public static Collection<Hold> findByBibID (Long bibID)
	{
        HashMap<String,Object> vals = new HashMap<String,Object>(1);
        vals.put("bibID", bibID);
        return EJBHelper.findAll("Hold.findByBibID", vals);
	}		
	public static Collection<Hold> findByHoldGroupID (Long holdGroupID)
	{
        HashMap<String,Object> vals = new HashMap<String,Object>(1);
        vals.put("holdGroupID", holdGroupID);
        return EJBHelper.findAll("Hold.findByHoldGroupID", vals);
	}		
	
	public static Collection<Hold> findByHoldGroupIDAndReadyState (Long holdGroupID, long isReady)
	{
        HashMap<String,Object> vals = new HashMap<String,Object>(2);
        vals.put("holdGroupID", holdGroupID);
        // isReady is autoboxed to Long, the same type as the mapped long field it is compared
        // with.
        vals.put("isReady", isReady);
        return EJBHelper.findAll("Hold.findByHoldGroupIDAndReadyState", vals);
	}

	// Returns holdID, which stays null until the generator assigns it.
	public Serializable getPK() {return getHoldID();}

	public Long getHoldID()
	{
		return holdID;
	}

	public void setHoldID(Long holdID)
	{
		this.holdID = holdID;
	}

	public Long getSiteID()
	{
		return siteID;
	}

	public void setSiteID(Long siteID)
	{
		this.siteID = siteID;
	}

	public long getDeliveryMethod()
	{
		return deliveryMethod;
	}

	public void setDeliveryMethod(long deliveryMethod)
	{
		this.deliveryMethod = deliveryMethod;
	}

	public boolean isDistrictHold()
	{
		return districtHold;
	}

	public void setDistrictHold(boolean districtHold)
	{
		this.districtHold = districtHold;
	}

	public boolean isAutoFulfill()
	{
		return autoFulfill;
	}

	public void setAutoFulfill(boolean autoFulfill)
	{
		this.autoFulfill = autoFulfill;
	}

	public Long getPatronID()
	{
		return patronID;
	}

	public void setPatronID(Long patronID)
	{
		this.patronID = patronID;
	}

	public Long getBibID()
	{
		return bibID;
	}

	public void setBibID(Long bibID)
	{
		this.bibID = bibID;
	}

	public Long getCopyID()
	{
		return copyID;
	}

	public void setCopyID(Long copyID)
	{
		this.copyID = copyID;
	}

	public long getType()
	{
		return type;
	}

	public void setType(long type)
	{
		this.type = type;
	}

	public long getIsReady()
	{
		return isReady;
	}

	public void setIsReady(long isReady)
	{
		this.isReady = isReady;
	}

	public long getPulledStatus()
	{
		return pulledStatus;
	}

	public void setPulledStatus(long pulledStatus)
	{
		this.pulledStatus = pulledStatus;
	}

	public Long getHoldGroupID()
	{
		return holdGroupID;
	}

	public void setHoldGroupID(Long holdGroupID)
	{
		this.holdGroupID = holdGroupID;
	}

	public long getPriority()
	{
		return priority;
	}

	public void setPriority(long priority)
	{
		this.priority = priority;
	}

	public Timestamp getExpireDate()
	{
		return expireDate;
	}

	public void setExpireDate(Timestamp expireDate)
	{
		this.expireDate = expireDate;
	}

	public Timestamp getDatePlaced()
	{
		return datePlaced;
	}

	public void setDatePlaced(Timestamp datePlaced)
	{
		this.datePlaced = datePlaced;
	}

	public Timestamp getReserveStartDate()
	{
		return reserveStartDate;
	}

	public void setReserveStartDate(Timestamp reserveStartDate)
	{
		this.reserveStartDate = reserveStartDate;
	}

	public Timestamp getUnavailableDate()
	{
		return unavailableDate;
	}

	public void setUnavailableDate(Timestamp unavailableDate)
	{
		this.unavailableDate = unavailableDate;
	}

	public Timestamp getDeclineDate()
	{
		return declineDate;
	}

	public void setDeclineDate(Timestamp declineDate)
	{
		this.declineDate = declineDate;
	}

	public String getDeclinedNote()
	{
		return declinedNote;
	}

	public void setDeclinedNote(String declinedNote)
	{
		// Text longer than 200 characters is cut to 200 by StringHelper.truncate, and the
		// shortened value is what gets persisted.
		this.declinedNote = StringHelper.truncate(declinedNote, 200, false);
	}

	public boolean isApproved()
	{
		return approved;
	}

	public void setApproved(boolean approved)
	{
		this.approved = approved;
	}
	// Every mapped field except holdID goes into the hash, along with the context name inherited
	// from ConsortiumEntity. Booleans add 1231 or 1237, and each long folds its high 32 bits into
	// its low ones. The hash changes whenever any of these fields changes, so a hold kept in a
	// hash-based collection must be re-added after an edit.
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + (approved ? 1231 : 1237);
		result = prime * result + (autoFulfill ? 1231 : 1237);
		result = prime * result + ((bibID == null) ? 0 : bibID.hashCode());
		result = prime * result + ((copyID == null) ? 0 : copyID.hashCode());
		result = prime * result + ((datePlaced == null) ? 0 : datePlaced.hashCode());
		result = prime * result + ((declineDate == null) ? 0 : declineDate.hashCode());
		result = prime * result + ((declinedNote == null) ? 0 : declinedNote.hashCode());
		result = prime * result + (int) (deliveryMethod ^ (deliveryMethod >>> 32));
		result = prime * result + (districtHold ? 1231 : 1237);
		result = prime * result + ((expireDate == null) ? 0 : expireDate.hashCode());
		result = prime * result + ((holdGroupID == null) ? 0 : holdGroupID.hashCode());
		result = prime * result + (int) (isReady ^ (isReady >>> 32));
		result = prime * result + ((patronID == null) ? 0 : patronID.hashCode());
		result = prime * result + (int) (priority ^ (priority >>> 32));
		result = prime * result + (int) (pulledStatus ^ (pulledStatus >>> 32));
		result = prime * result + ((reserveStartDate == null) ? 0 : reserveStartDate.hashCode());
		result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
		result = prime * result + (int) (type ^ (type >>> 32));
		result = prime * result + ((unavailableDate == null) ? 0 : unavailableDate.hashCode());
		result = prime * result + ((getContextName() == null) ? 0 : getContextName().hashCode());
		return result;
	}

	// Compares the same fields as hashCode, holdID excluded, so two holds with different ids but
	// equal field values are equal. The instanceof test also accepts subclasses of Hold.
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Hold))
			return false;
		Hold other = (Hold) obj;
		if (approved != other.approved)
			return false;
		if (autoFulfill != other.autoFulfill)
			return false;
		if (bibID == null) {
			if (other.bibID != null)
				return false;
		} else if (!bibID.equals(other.bibID))
			return false;
		if (copyID == null) {
			if (other.copyID != null)
				return false;
		} else if (!copyID.equals(other.copyID))
			return false;
		if (datePlaced == null) {
			if (other.datePlaced != null)
				return false;
		} else if (!datePlaced.equals(other.datePlaced))
			return false;
		if (declineDate == null) {
			if (other.declineDate != null)
				return false;
		} else if (!declineDate.equals(other.declineDate))
			return false;
		if (declinedNote == null) {
			if (other.declinedNote != null)
				return false;
		} else if (!declinedNote.equals(other.declinedNote))
			return false;
		if (deliveryMethod != other.deliveryMethod)
			return false;
		if (districtHold != other.districtHold)
			return false;
		if (expireDate == null) {
			if (other.expireDate != null)
				return false;
		} else if (!expireDate.equals(other.expireDate))
			return false;
		if (holdGroupID == null) {
			if (other.holdGroupID != null)
				return false;
		} else if (!holdGroupID.equals(other.holdGroupID))
			return false;
		if (isReady != other.isReady)
			return false;
		if (patronID == null) {
			if (other.patronID != null)
				return false;
		} else if (!patronID.equals(other.patronID))
			return false;
		if (priority != other.priority)
			return false;
		if (pulledStatus != other.pulledStatus)
			return false;
		if (reserveStartDate == null) {
			if (other.reserveStartDate != null)
				return false;
		} else if (!reserveStartDate.equals(other.reserveStartDate))
			return false;
		if (siteID == null) {
			if (other.siteID != null)
				return false;
		} else if (!siteID.equals(other.siteID))
			return false;
		if (type != other.type)
			return false;
		if (unavailableDate == null) {
			if (other.unavailableDate != null)
				return false;
		} else if (!unavailableDate.equals(other.unavailableDate))
			return false;
		if (getContextName() == null) {
			if (other.getContextName() != null)
				return false;
		} else if (!getContextName().equals(other.getContextName()))
			return false;
		return true;
	}

	// Used in doCreate's failure message; it lists every field, including holdID, but not the
	// context name.
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
    	sb.append("Hold = {");
    	sb.append("holdID: ").append(holdID);
    	sb.append(", siteID: ").append(siteID);
    	sb.append(", deliveryMethod: ").append(deliveryMethod);
    	sb.append(", districtHold: ").append(districtHold);
    	sb.append(", autoFulfill: ").append(autoFulfill);
    	sb.append(", patronID: ").append(patronID);
    	sb.append(", bibID: ").append(bibID);
    	sb.append(", copyID: ").append(copyID);
    	sb.append(", type: ").append(type);
    	sb.append(", isReady: ").append(isReady);
    	sb.append(", pulledStatus: ").append(pulledStatus);
    	sb.append(", holdGroupID: ").append(holdGroupID);
    	sb.append(", priority: ").append(priority);
    	sb.append(", expireDate: ").append(expireDate);
    	sb.append(", datePlaced: ").append(datePlaced);
    	sb.append(", reserveStartDate: ").append(reserveStartDate);
    	sb.append(", unavailableDate: ").append(unavailableDate);
    	sb.append(", declineDate: ").append(declineDate);
    	sb.append(", declinedNote: ").append(declinedNote);
    	sb.append(", approved: ").append(approved);
    	sb.append("} ");
    	return sb.toString();
	}
		
	/**
	 * Remove the entity bean.  
	 */
    public void remove() throws RemoveException
	{
    	// Deletes this entity through EJBHelper.delete.
    	EJBHelper.delete(this);
	}
	
    public HoldVO getHoldValue() throws BaseException 
    { 
        // EJBHelper.getVO supplies the value object, and initialize fills it from this entity
        // before it is returned.
        HoldVO vo = (HoldVO) EJBHelper.getVO(HoldVO.class); 
        vo.initialize(this); 
        return vo; 
    } 

    public void setHoldValue(HoldVO vo) throws BaseException 
    { 
    	// A null value object is ignored; otherwise its merge is called with this entity.
    	if ( vo != null )
    		vo.merge(this);
    }
}
