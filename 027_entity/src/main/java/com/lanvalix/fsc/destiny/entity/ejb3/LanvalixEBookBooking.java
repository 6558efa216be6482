/*
 * Persistent record of a patron's booking of a title at a site for a span of days, with the copy
 * left unset at creation. New bookings go through create, which stamps the placement time, widens
 * dateFrom and dateTo to whole days and persists the entity; the same widening runs again before
 * every update. Bookings are read back by primary key or by two named queries and converted to and
 * from a value object. Equality and hashing use field values and the context name, not the
 * generated ID.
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
 * Dynamic update writes only changed columns; IDs come from the HibernateSequenceCache generator
 * configured with the sequence name given here.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sLanvalixEbookBbookingID") })
@Table(name="LanvalixEBookBooking")
@NamedQueries({
	// The finders below refer to these queries by name, and their map keys must match the :siteID,
	// :bibID and :copyID parameters.
	@NamedQuery(name="LanvalixEBookBooking.findBySiteAndBibID", query="FROM LanvalixEBookBooking WHERE siteID = :siteID AND bibID = :bibID"),
	@NamedQuery(name="LanvalixEBookBooking.findByCopyID", query="FROM LanvalixEBookBooking WHERE copyID = :copyID"),
})
public class LanvalixEBookBooking extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long lanvalixEBookBookingID;

	private Long siteID;
	
	private Long patronID;
	
	private Long bibID;
	
	private Long copyID;
	
	private Timestamp dateFrom;
	
	private Timestamp dateTo;
	
	private Timestamp datePlaced;

	/**
	 * Creates a new LanvalixEBookBooking. This booking is not associated with a particular copy.
	 * 
	 * @param siteID the site under which this booking is placed
	 * @param patronID the patron that is placing the booking
	 * @param bibID the bibID for which this booking is placed
	 * @param dateFrom the date from which the booking should be eligible for check out
	 * @param dateTo the date after which the patron will no longer be able to check out this item
	 */
	public static LanvalixEBookBooking create(Long siteID, Long patronID,
			Long bibID, Timestamp dateFrom, Timestamp dateTo) throws CreateException {

		return doCreate(siteID, patronID, bibID, dateFrom, dateTo);
	}

	private static LanvalixEBookBooking doCreate(Long siteID, Long patronID,
			Long bibID, Timestamp dateFrom, Timestamp dateTo)throws CreateException {
		LanvalixEBookBooking feb = new LanvalixEBookBooking();
		feb.setSiteID(siteID);
		feb.setPatronID(patronID);
		feb.setBibID(bibID);
		// A new booking has no copy, so findByCopyID cannot return it until setCopyID stores one.
		feb.setCopyID(null);
		feb.setDatePlaced(TimestampHelper.getNow());
		feb.setDateFrom(dateFrom);
		feb.setDateTo(dateTo);
		// Done before the insert because @PreUpdate only fires on updates, not on the first
		// persist.
		feb.fixupDates();
		try {
			// The instance returned by EJBHelper.create replaces the local one; a failure becomes
			// a CreateException whose text holds this booking's toString and the stack trace.
			feb = EJBHelper.create(feb);
		} catch (BaseException ex) {
			throw new CreateException("Unalbe to create " + feb + " -- " + 
					StringHelper.stackTraceToString(ex) );
		}
		return feb;
	}

	
	// Runs before each update, so dates changed through the setters are widened to whole days
	// again before they are written.
	@PreUpdate
	private void preUpdate() {
		fixupDates();
	}

	// Moves dateTo to the last second of its day and dateFrom to the first second of its day; for
	// a range from 14:30 on one day to 09:00 three days later, the booking covers both days in
	// full. Null dates are left null.
	private void fixupDates() {
		Timestamp expDate = this.getDateTo();
		if (expDate != null) {
			this.setDateTo(TimestampHelper.setToLastSecondOfDay(expDate) );
		}
		Timestamp resDate = this.getDateFrom();
		if (resDate != null) {
			this.setDateFrom(TimestampHelper.setToFirstSecondOfDay(resDate) );
		}
	}

	public static LanvalixEBookBooking findByPrimaryKey(Long lanvalixEBookBookingID) throws FinderException {
		return (LanvalixEBookBooking) EJBHelper
				.findByPK(LanvalixEBookBooking.class, lanvalixEBookBookingID);
	}

	/**
	 * 
	 * @param siteID
	 * @param bibID
	 * @return A Collection of matching bookings.  If no objects match the
     * predicate, then the collection is empty
	 */
	public static Collection<LanvalixEBookBooking> findBySiteAndBibID(Long siteID, Long bibID) {
		HashMap<String, Object> vals = new HashMap<String, Object>(2);
		vals.put("siteID", siteID);
		vals.put("bibID", bibID);
		return (Collection<LanvalixEBookBooking>) EJBHelper.findAll("LanvalixEBookBooking.findBySiteAndBibID", vals);
	}
	
	public  static Collection<LanvalixEBookBooking> findByCopyID(Long copyID) {
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("copyID", copyID);
		return (Collection<LanvalixEBookBooking>) EJBHelper.findAll("LanvalixEBookBooking.findByCopyID", vals);
	}	
	
	/**
	 * Get an LanvalixEBookBookingVO representation of this instance.
	 */
	public LanvalixEBookBookingVO getLanvalixEBookBookingValue() throws BaseException {
		// Builds a fresh VO and fills it from this entity through initialize.
		LanvalixEBookBookingVO vo = (LanvalixEBookBookingVO) EJBHelper
				.getVO(LanvalixEBookBookingVO.class);
		vo.initialize(this);
		return vo;
	}

	public void setLanvalixEBookBookingValue(LanvalixEBookBookingVO vo) throws BaseException {
		// A null VO leaves the entity unchanged.
		if (vo != null) {
			vo.merge(this);
		}
	}

	/**
	 * Primary key field
	 */
	public Serializable getPK() {
		// Null before the first persist, since the ID is generated.
		return getLanvalixEBookBookingID();
	}

	public Long getLanvalixEBookBookingID() {
		return lanvalixEBookBookingID;
	}

	public void setLanvalixEBookBookingID(final Long newVal) {
		lanvalixEBookBookingID = newVal;
	}

	public Long getSiteID() {
		return siteID;
	}

	public void setSiteID(Long siteID) {
		this.siteID = siteID;
	}


	public Long getPatronID() {
		return patronID;
	}

	public void setPatronID(Long patronID) {
		this.patronID = patronID;
	}
	

	public Long getBibID() {
		return bibID;
	}

	public void setBibID(Long bibID) {
		this.bibID = bibID;
	}
	

	public Long getCopyID() {
		return copyID;
	}

	public void setCopyID(Long copyID) {
		this.copyID = copyID;
	}
	
	
	public Timestamp getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Timestamp dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Timestamp getDateTo() {
		return dateTo;
	}

	public void setDateTo(Timestamp dateTo) {
		this.dateTo = dateTo;
	}

	
	public Timestamp getDatePlaced() {
		return datePlaced;
	}

	public void setDatePlaced(Timestamp datePlaced) {
		this.datePlaced = datePlaced;
	}


	// Built from the same fields as equals, leaving out the ID; because these fields are mutable
	// and fixupDates rewrites the dates, the hash changes, so a booking should not be changed
	// while held in a hash-based collection.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bibID == null) ? 0 : bibID.hashCode());
		result = prime * result + ((copyID == null) ? 0 : copyID.hashCode());
		result = prime * result
				+ ((dateFrom == null) ? 0 : dateFrom.hashCode());
		result = prime * result
				+ ((datePlaced == null) ? 0 : datePlaced.hashCode());
		result = prime * result + ((dateTo == null) ? 0 : dateTo.hashCode());
		result = prime * result
				+ ((patronID == null) ? 0 : patronID.hashCode());
		result = prime * result + ((siteID == null) ? 0 : siteID.hashCode());
		result = prime * result
				+ ((getContextName() == null) ? 0 : getContextName().hashCode());
		return result;
	}


	// Two bookings with different IDs but the same field values and context name are equal;
	// instanceof lets subclasses compare equal as well.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof LanvalixEBookBooking))
			return false;
		LanvalixEBookBooking other = (LanvalixEBookBooking) obj;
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
		if (dateFrom == null) {
			if (other.dateFrom != null)
				return false;
		} else if (!dateFrom.equals(other.dateFrom))
			return false;
		if (datePlaced == null) {
			if (other.datePlaced != null)
				return false;
		} else if (!datePlaced.equals(other.datePlaced))
			return false;
		if (dateTo == null) {
			if (other.dateTo != null)
				return false;
		} else if (!dateTo.equals(other.dateTo))
			return false;
		if (patronID == null) {
			if (other.patronID != null)
				return false;
		} else if (!patronID.equals(other.patronID))
			return false;
		if (siteID == null) {
			if (other.siteID != null)
				return false;
		} else if (!siteID.equals(other.siteID))
			return false;
		// The context name comes from ConsortiumEntity, so equal field values in different
		// contexts are not equal.
		if (getContextName() == null) {
			if (other.getContextName() != null)
				return false;
		} else if (!getContextName().equals(other.getContextName()))
			return false;
		return true;
	}


	@Override
	public String toString() {
		// Also used in the CreateException message when persisting fails.
		StringBuilder sb = new StringBuilder();
		sb.append("LanvalixEBookBooking = { ");
		sb.append(", lanvalixEBookBookingID: ").append(lanvalixEBookBookingID);
		sb.append(", siteID: ").append(siteID);
		sb.append(", patronID: ").append(patronID);
		sb.append(", bibID: ").append(bibID);
		sb.append(", copyID: ").append(copyID);
		sb.append(", dateFrom: ").append(dateFrom);
		sb.append(", dateTo: ").append(dateTo);
		sb.append(", datePlaced: ").append(datePlaced);
		sb.append(" }");
		return sb.toString();
	}


	/**
     * Remove this entity bean.
     */
    public void remove() throws RemoveException {
		// Deletion goes through EJBHelper like creation and lookup.
		EJBHelper.delete(this);
    }
	
}
