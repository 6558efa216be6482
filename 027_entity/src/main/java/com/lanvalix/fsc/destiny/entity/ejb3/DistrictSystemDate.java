/*
 * Persists dated periods for each collection type. Each period holds a description, start, end and
 * due timestamps, a checkout lead in days and an optional fixed loan period. The static create
 * methods build an instance, fill it through the setters and pass it to EJBHelper.create, and the
 * instance that call returns is the one to keep. The value-object path also applies a configured
 * checkout default and moves the dates to the end of their day. setDescription keeps the truncated
 * description and its sort key in step, and findByDescription rebuilds the key the same way so
 * lookups match stored rows.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * IDs come from the HibernateSequenceCache generator strategy with sequence name
 * sDistrictSystemDateID. dynamicUpdate on the Hibernate entity annotation makes updates write only
 * the columns that changed.
 */
@GenericGenerator(
name = "HibernateSequenceCache",
strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
parameters = {
	@Parameter(name="seqName", value="sDistrictSystemDateID")
    }
)
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@NamedQueries({
	// Parameter names in these queries must match the map keys used by the finders below exactly,
	// including the lowercase descriptionsortkey and collectiontype in the last query. Sorted
	// queries order by the stored sort key, not by the raw description.
	@NamedQuery(name="DistrictSystemDate.findAll",
			    query="FROM DistrictSystemDate sd"),
	@NamedQuery(name="DistrictSystemDate.findAllSorted",
			query="FROM DistrictSystemDate sd ORDER BY DescriptionSortKey"),
	@NamedQuery(name="DistrictSystemDate.findByDate",
				query="FROM DistrictSystemDate sd WHERE StartDate = :startDate " +
						"AND EndDate = :endDate ORDER BY DescriptionSortKey"),
	@NamedQuery(name="DistrictSystemDate.findAllByCollectionType",
				query="FROM DistrictSystemDate sd WHERE CollectionType = :collectionType"),
	@NamedQuery(name="DistrictSystemDate.findAllSortedByCollectionType",
				query="FROM DistrictSystemDate sd WHERE CollectionType = :collectionType ORDER BY DescriptionSortKey"),
	@NamedQuery(name="DistrictSystemDate.findByDateAndCollectionType",
				query="FROM DistrictSystemDate sd WHERE StartDate = :startDate AND EndDate = :endDate AND " +
							"CollectionType = :collectionType ORDER BY DescriptionSortKey"),
	@NamedQuery(name="DistrictSystemDate.findByDescriptionAndCollectionType",
				query="FROM DistrictSystemDate WHERE DescriptionSortKey = :descriptionsortkey AND CollectionType = :collectiontype")
})
public class DistrictSystemDate extends ConsortiumEntity {

	private static final long serialVersionUID = 1L;

	// Filled by the generator on persist, so it is null on a newly constructed instance until
	// then. The copy constructor and setDistrictSystemDateValues never copy it.
	@Id
	@GeneratedValue(generator="HibernateSequenceCache")
	private Long systemDateID;
	
	private String description;
	
	// Has no setter; only setDescription writes it, computed from the already truncated
	// description.
	private String descriptionSortKey;
	
	private Timestamp startDate;
	
	private Timestamp endDate;
	
	private Timestamp dueDate;
	
	// Days before startDate that checkout opens. DistrictSystemDateSpecs.getStatusDescription
	// subtracts it from startDate for every collection type except 4. The six-argument constructor
	// and create leave it at 0.
	private int checkoutStartDays;
	
	private int collectionType;
	
	// Nullable; equals treats two nulls as equal.
	private Long loanPeriodFixedDays;
	
	public DistrictSystemDate() {}
	
	public DistrictSystemDate(String description, Timestamp startDate,
							  Timestamp endDate, Timestamp dueDate, int collectionType,
							  Long loanPeriodFixedDays)	{

		// Going through setDescription rather than assigning the field keeps the description
		// truncated and its sort key computed.
		setDescription(description);
		setStartDate(startDate);
		setEndDate(endDate);
		setDueDate(dueDate);
		setCollectionType(collectionType);
		setLoanPeriodFixedDays(loanPeriodFixedDays);

	}

	public DistrictSystemDate(String description, Timestamp startDate,
							  Timestamp endDate, Timestamp dueDate, int checkoutStartDays, int collectionType,
							  Long loanPeriodFixedDays)	{

		setDescription(description);
		setStartDate(startDate);
		setEndDate(endDate);
		setDueDate(dueDate);
		setCheckoutStartDays(checkoutStartDays);
		setCollectionType(collectionType);
		setLoanPeriodFixedDays(loanPeriodFixedDays);

	}

	/**
	 * Create a District System Date
	 */
	public static DistrictSystemDate create(String description, Timestamp startDate,
											Timestamp endDate, Timestamp dueDate, int collectionType,
											Long loanPeriodFixedDays)
			throws BaseException {

		// A BaseException from persisting is rethrown with the description added to the message,
		// and the instance returned by EJBHelper.create replaces the local one. Dates are stored
		// as given, without the end-of-day adjustment that the value-object create applies.
		DistrictSystemDate sd = new DistrictSystemDate(description, startDate, endDate,
													   dueDate, collectionType, loanPeriodFixedDays);
		try {
			sd = EJBHelper.create(sd);
		} catch (com.lanvalix.fsc.destiny.util.BaseException ex) {
			throw new BaseException("Error creating district system date: " +
					"Desc:" + description, ex);
		}

		return sd;

	}

	/**
	 * Create a District System Date
	 */
	public static DistrictSystemDate create(String description, Timestamp startDate,
											Timestamp endDate, Timestamp dueDate, int checkoutStartDays, int collectionType,
											Long loanPeriodFixedDays)
			throws BaseException {

		// Same as the six-argument create, except that checkoutStartDays comes from the caller
		// instead of staying 0.
		DistrictSystemDate sd = new DistrictSystemDate(description, startDate, endDate,
													   dueDate, checkoutStartDays, collectionType, loanPeriodFixedDays);
		try {
			sd = EJBHelper.create(sd);
		} catch (com.lanvalix.fsc.destiny.util.BaseException ex) {
			throw new BaseException("Error creating district system date: " +
					"Desc:" + description, ex);
		}

		return sd;

	}


	/**
	 * Create a District System Date
	 */
	public static DistrictSystemDate create(DistrictSystemDateVO value)
			throws CreateException {

		DistrictSystemDate sd = new DistrictSystemDate();

		try {
			// Reads DEFAULT_CHECK_OUT_START_DAYS with 30 passed as the fallback. The value is set
			// before merge, so whatever merge writes to checkoutStartDays takes precedence.
			int defaultStartsDays = DestinySystemProperties.getIntegerSystemProperty("DEFAULT_CHECK_OUT_START_DAYS", 30);
			sd.setCheckoutStartDays(defaultStartsDays);
			value.merge(sd);
			// Runs after merge, so the merged dates are the ones moved to the last second of their
			// day.
			sd.fixupDatesToEndOfDay();
			sd = EJBHelper.create(sd);
		} catch (Exception ex) {
			throw new CreateException("Couldn't get the next DistrictSystemDate sequence " +
					"(VALUE: " + value.toString() + ") \n" + StringHelper.stackTraceToString(ex));
		}


		return sd;
	}

	// Copies every data field from pt except systemDateID, so the copy has no key until it is
	// persisted.
	public DistrictSystemDate(DistrictSystemDate pt) {

		setDistrictSystemDateValues(pt);
	}

    public DistrictSystemDateVO getVO() {

		// The value object instance comes from EJBHelper.getVO and is then filled from this entity
		// by initialize.
		DistrictSystemDateVO vo =
			(DistrictSystemDateVO) EJBHelper.getVO(DistrictSystemDateVO.class);

        vo.initialize(this);
        return vo;
    }

	// The sort key is rebuilt by setDescription rather than copied from pt.
	public void setDistrictSystemDateValues(DistrictSystemDate pt) {

		setDescription(pt.getDescription());
		setStartDate(pt.getStartDate());
		setEndDate(pt.getEndDate());
		setDueDate(pt.getDueDate());
		setCheckoutStartDays(pt.getCheckoutStartDays());
		setCollectionType(pt.getCollectionType());
		setLoanPeriodFixedDays(pt.getLoanPeriodFixedDays());

	}

	public void setDistrictSystemDateValues(DistrictSystemDateVO pt) {

		setDescription(pt.getDescription());
		setStartDate(pt.getStartDate());
		setEndDate(pt.getEndDate());
		setDueDate(pt.getDueDate());
		setCheckoutStartDays(pt.getCheckoutStartDays());
		setCollectionType(pt.getCollectionType());
		setLoanPeriodFixedDays(pt.getLoanPeriodFixedDays());

	}

	// Returns systemDateID as the key, which is null on an instance that has not been persisted.
	public Serializable getPK() {
		return getSystemDateID();
	}

	public int hashCode() {

		// The hash text is the description, or empty when there is none. The ID takes no part,
		// matching equals.
		String hash = getDescription() == null ? "" : getDescription();

		return hash.hashCode();
	}

	// Compares description, start, end and due dates, collectionType and loanPeriodFixedDays.
	// systemDateID and checkoutStartDays take no part, so two rows differing only in those are
	// equal. Any argument that is not a DistrictSystemDate, including null, gives false.
	public boolean equals (Object o)  {

		boolean equals = false;

		if (o instanceof DistrictSystemDate) {

			DistrictSystemDate pt = (DistrictSystemDate)o;

			equals = true;

			// Each field is checked from pt's side: a null in pt requires a null here, and
			// otherwise pt's value.equals(ours) is false against a null of ours. Timestamp.equals
			// also compares nanoseconds.
			if (pt.getDescription() == null) equals = equals && (getDescription() == null);
			else if (! pt.getDescription().equals(getDescription()) ) equals = false;

			if (pt.getStartDate() == null) equals = equals && (getStartDate() == null);
			else if (! pt.getStartDate().equals(getStartDate()) ) equals = false;

			if (pt.getEndDate() == null) equals = equals && (getEndDate() == null);
			else if (! pt.getEndDate().equals(getEndDate()) ) equals = false;

			if (pt.getDueDate() == null) equals = equals && (getDueDate() == null);
			else if (! pt.getDueDate().equals(getDueDate()) ) equals = false;

			if (pt.getCollectionType() != getCollectionType() ) equals = false;

			if (pt.getLoanPeriodFixedDays() == null) equals = equals && (getLoanPeriodFixedDays() == null);
			else if (! pt.getLoanPeriodFixedDays().equals(getLoanPeriodFixedDays()) ) equals = false;
			}

		return equals;
  	}

    /** Remove this date from the datastore */
    public void remove() throws RemoveException {

        EJBHelper.delete(this);
    }

    // Accessors -----------------------------------------------------

	public Long getSystemDateID() {
		return systemDateID;
	}

	public void setSystemDateID(Long systemDateID) {
		this.systemDateID = systemDateID;
	}

	public String getDescription() {
		return description;
	}

	// Truncates to MAX_DESC_LEN, so a 60-character description keeps its first 50. A null argument
	// leaves descriptionSortKey at its earlier value.
	public void setDescription(String description) {
		this.description = StringHelper.leftMost(description, MAX_DESC_LEN);
		if ( description != null ) {
			this.descriptionSortKey = StringHelper.makeSortKey(this.description, MAX_DESC_SORT_KEY_LEN);
		}
	}

	public String getDescriptionSortKey() {
		return descriptionSortKey;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public void setDueDate(Timestamp dueDate) {
		this.dueDate = dueDate;
	}

	public int getCheckoutStartDays() {
		return checkoutStartDays;
	}

	public void setCheckoutStartDays(int checkoutStartDays) {
		this.checkoutStartDays = checkoutStartDays;
	}

	public static DistrictSystemDate findByPrimaryKey(Long pk)
			throws FinderException {
			return (DistrictSystemDate) EJBHelper.findByPK(DistrictSystemDate.class, pk);
	}

	  public static List<DistrictSystemDate> findAll() {
		  	// The null map means the query binds no parameters.
		  	return (List<DistrictSystemDate>)EJBHelper.findAll("DistrictSystemDate.findAll", (java.util.HashMap)null);
	  }

	  public static List<DistrictSystemDate> findAllByCollectionType(int collectionType) {
		  	HashMap<String,Object> map = new HashMap<String,Object>();
		  	// The key collectionType binds the :collectionType parameter of the named query.
		  	map.put("collectionType",new Integer(collectionType));
		  	return (List<DistrictSystemDate>)EJBHelper.findAll("DistrictSystemDate.findAllByCollectionType", map);
	  }

	  public static List<DistrictSystemDate> findAllSorted() {
		  return (List<DistrictSystemDate>)EJBHelper.findAll("DistrictSystemDate.findAllSorted", (java.util.HashMap)null);
	  }

	  /**
	   * Finds all DistrictSystemDate records associated with the passed collection type
	   */
	  public static List<DistrictSystemDate> findAllByCollectionTypeSorted(int collectionType) {
		  HashMap<String, Object> map = new HashMap<String, Object>();
		  map.put("collectionType", new Integer(collectionType));
		  return (List<DistrictSystemDate>)EJBHelper.findAll("DistrictSystemDate.findAllSortedByCollectionType", map);
	  }

	  // Matches only rows whose StartDate and EndDate equal the arguments exactly. Dates stored
	  // through the value-object create sit at the last second of their day.
	  public static List<DistrictSystemDate> findByDates(Timestamp startDate, Timestamp endDate) {
		  HashMap<String, Object> map = new HashMap<String,Object>();
		  map.put("startDate",startDate);
		  map.put("endDate",endDate);
		  return (List<DistrictSystemDate>)EJBHelper.findAll("DistrictSystemDate.findByDate", map);
	  }

	  public static List<DistrictSystemDate> findByDatesAndCollectionType(Timestamp startDate, Timestamp endDate, int collectionType) {
		  HashMap<String, Object> map = new HashMap<String,Object>();
		  map.put("startDate", startDate);
		  map.put("endDate", endDate);
		  map.put("collectionType", new Integer(collectionType));
		  return (List<DistrictSystemDate>)EJBHelper.findAll("DistrictSystemDate.findByDateAndCollectionType", map);
	  }

	public int getCollectionType() {
		return collectionType;
	}

	public void setCollectionType(int collectionType) {
		this.collectionType = collectionType;
	}

	public Long getLoanPeriodFixedDays() {
		return loanPeriodFixedDays;
	}

	public void setLoanPeriodFixedDays(Long loanPeriodFixedDays) {
		this.loanPeriodFixedDays = loanPeriodFixedDays;
	}

	// The lookup key comes from makeNameSortKey, which uses the same truncation and lengths as
	// setDescription, so a description matches the key stored for it.
	public static DistrictSystemDate findByDescription(String description, int collectionType)
		throws FinderException {
		HashMap<String, Object> vals = new HashMap<String,Object>(3);	
		vals.put("descriptionsortkey", makeNameSortKey(description));
		vals.put("collectiontype", new Integer(collectionType));
		return (DistrictSystemDate) EJBHelper.find("DistrictSystemDate.findByDescriptionAndCollectionType", vals);
	}
	
	/**
	 * Produce the sort key for a district system date description.
	 * The description string is truncated to fit maximum allowed length,
	 * then so is the generated sort key.
	 * @param descr the description
	 * @return String representing sort key
	 */
	private static String makeNameSortKey (String descr) {
		String nameTrunc = StringHelper.leftMost(descr, MAX_DESC_LEN);
		return StringHelper.makeSortKey(nameTrunc, 
				MAX_DESC_SORT_KEY_LEN);		
	}
	
	// MAX_DESC_LEN is applied to the description before the sort key is built, and the key is then
	// capped at MAX_DESC_SORT_KEY_LEN. DistrictSystemDateSpecs declares the same two values as
	// public constants.
	private static final int MAX_DESC_LEN = 50;
	private static final int MAX_DESC_SORT_KEY_LEN = 150;

	// Replaces each non-null dueDate, startDate and endDate with
	// TimestampHelper.setToLastSecondOfDay of itself, and leaves null dates null. Only
	// create(DistrictSystemDateVO) calls it.
	private void fixupDatesToEndOfDay() {
		Timestamp ts = getDueDate();
		if ( ts != null ) {
			setDueDate(TimestampHelper.setToLastSecondOfDay(ts));
		}
		ts = getStartDate();
		if ( ts != null ) {
			setStartDate(TimestampHelper.setToLastSecondOfDay(ts));
		}
		ts = getEndDate();
		if ( ts != null ) {
			setEndDate(TimestampHelper.setToLastSecondOfDay(ts));
		}

	}




}
