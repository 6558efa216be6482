/*
 * Persists one named period for a site, with start, end and due timestamps, a collection type, an
 * optional fixed loan length and a count of check-out start days, and offers static lookups over
 * it. The setters normalize dates and derive a sort key from the description, and the finders
 * apply the same normalization to their arguments so equality queries match stored rows. create
 * fills a new entity from a value object and saves it through EJBHelper. The JPA callbacks re-run
 * the date fixup before insert and after update, and detach referencing rows before delete. getVO
 * copies the entity back into a value object.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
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
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Each named query is run by one finder below with matching lower-case parameter names; queries
 * keyed on DescriptionSortKey expect the value built by makeNameSortKey, and the date queries
 * expect day-normalized timestamps.
 */
@Entity
@Table(name="SystemDate")
@GenericGenerator(
    name="HibernateSequenceCache",
    strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
    parameters=@Parameter(name="seqName", value="sSystemDateID"))
@NamedQueries(
    value={ 
        @NamedQuery(name="SystemDate.findAll", query="FROM SystemDate ORDER BY DescriptionSortKey"),
        @NamedQuery(name="SystemDate.findAllForSite", query="FROM SystemDate WHERE SiteID = :siteid ORDER BY DescriptionSortKey"),
        @NamedQuery(name="SystemDate.findBySiteDescription", query="FROM SystemDate WHERE SiteID = :siteid AND DescriptionSortKey = :descriptionsortkey AND CollectionType = :collectiontype"),
        @NamedQuery(name="SystemDate.findByDate", query="FROM SystemDate WHERE SiteID = :siteid AND StartDate = :startdate AND EndDate = :enddate AND DueDate = :duedate AND CollectionType = :collectiontype"),
        @NamedQuery(name="SystemDate.findByDateCollection", query="FROM SystemDate WHERE SiteID = :siteid AND StartDate = :startdate AND EndDate = :enddate AND CollectionType = :collectiontype ORDER BY DueDate"),
        @NamedQuery(name="SystemDate.findByDateCollectionSortedDesc", query="FROM SystemDate WHERE SiteID = :siteid AND StartDate = :startdate AND EndDate = :enddate AND CollectionType = :collectiontype ORDER BY descriptionSortKey"),
        @NamedQuery(name="SystemDate.findBySiteID", query="FROM SystemDate WHERE SiteID = :siteid AND CollectionType = :collectiontype ORDER BY DescriptionSortKey"),
        @NamedQuery(name="SystemDate.findBySiteIDSortByDueDate", query="FROM SystemDate WHERE SiteID = :siteid AND CollectionType = :collectiontype ORDER BY DueDate, DescriptionSortKey")
    }
)
public class SystemDate extends ConsortiumEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    // IDs come from the sSystemDateID sequence through the HibernateSequenceCache generator
    // declared on the class.
    @Id @GeneratedValue(generator="HibernateSequenceCache")
    private Long systemDateID;

    private Long siteID;

    private String description;

    private String descriptionSortKey;
    
    private Timestamp startDate;
    
    private Timestamp endDate;
    
    private Timestamp dueDate;
    
    // Primitive, so it is 0 rather than null when never set; finders pass it boxed as the
    // collectiontype parameter, and getStatusDescription in SystemDateSpecs treats the value 4
    // separately.
    private int collectionType;
    
    // Nullable; equals treats two null values as a match.
    private Long loanPeriodFixedDays;
    
    // Number of days before the start date at which SystemDateSpecs.getStatusDescription begins
    // reporting the period as current, for collection types other than 4; create seeds it from a
    // system property.
    private int checkOutStartDays;

	// Exposes the same ID as getPrimaryKey, typed as Serializable for the ConsortiumEntity base.
	public Serializable getPK() {
		return this.getSystemDateID();
	}    

    public Long getPrimaryKey()
    {
        return this.systemDateID;
    }
	
    public Long getSystemDateID()
    {
        return this.systemDateID;
    }
    
    public void setSystemDateID(Long systemDateID)
    {
        this.systemDateID = systemDateID;
    }
    
    public Long getSiteID()
    {
        return this.siteID;
    }
    
    public void setSiteID(Long siteID)
    {
        this.siteID = siteID;
    }
    
    public String getDescription()
    {
        return this.description;
    }
    
    public void setDescription(String description)
    {
        // Truncation to MAX_SIZE_SYSTEM_DATE_DESCRIPTION (50) happens before the sort key is
        // derived, so the key reflects the stored text; setting the key here keeps description and
        // key in step.
        this.description = StringHelper.leftMost(description, SystemDateSpecs.MAX_SIZE_SYSTEM_DATE_DESCRIPTION);
        setDescriptionSortKey(makeNameSortKey(getDescription()));
    }

    public String getDescriptionSortKey()
    {
        return this.descriptionSortKey;
    }

    public void setDescriptionSortKey(String descriptionSortKey)
    {
        this.descriptionSortKey = descriptionSortKey;        
    }

    public Timestamp getStartDate()
    {
        return this.startDate;
    }

    public void setStartDate(Timestamp startDate)
    {
        // ensure that start date has the very first second of the day set
        this.startDate = TimestampHelper.setToFirstSecondOfDay(startDate);
    }
    
    public Timestamp getEndDate()
    {
        return this.endDate;
    }

    public void setEndDate(Timestamp endDate)
    {
        // ensure that end date has the very last second of the day set
        this.endDate = TimestampHelper.setToLastSecondOfDay(endDate);
    }

    public Timestamp getDueDate()
    {
        return this.dueDate;
    }

    public void setDueDate(Timestamp dueDate)
    {
        // Due dates are pushed to the last second of their day, like end dates, so a stored due
        // date matches the normalized argument findByDate builds.
        this.dueDate = TimestampHelper.setToLastSecondOfDay(dueDate);
    }
    
    public int getCollectionType()
    {
        return this.collectionType;
    }
    
    public void setCollectionType(int collectionType)
    {
        this.collectionType = collectionType;
    }
    
    public Long getLoanPeriodFixedDays()
    {
        return this.loanPeriodFixedDays;
    }
    
    public void setLoanPeriodFixedDays(Long loanPeriodFixedDays)
    {
        this.loanPeriodFixedDays = loanPeriodFixedDays;
    }

    public int getCheckOutStartDays() {
        return checkOutStartDays;
    }

    public void setCheckOutStartDays(int checkOutStartDays) {
        this.checkOutStartDays = checkOutStartDays;
    }
 
    // Shared by setDescription and findByDescription so a lookup string is truncated and keyed the
    // same way the stored description was; the key itself is capped at
    // MAX_SIZE_SYSTEM_DATE_SORT_KEY (150).
    private static String makeNameSortKey(String name) 
    {
        String truncated = StringHelper.leftMost(name, SystemDateSpecs.MAX_SIZE_SYSTEM_DATE_DESCRIPTION);
        return StringHelper.makeSortKey(truncated, SystemDateSpecs.MAX_SIZE_SYSTEM_DATE_SORT_KEY);
    
    }
    
    // static Factory methods

    public static SystemDate create( SystemDateVO value ) throws CreateException
    {
        // The steps run in a fixed order: the check-out start days default is set first so
        // whatever value.merge writes comes after it, the date fixup then runs on the merged
        // dates, and only then is the entity saved.
        SystemDate sd = new SystemDate();
        try {
            // 30 is the default passed for the DEFAULT_CHECK_OUT_START_DAYS property lookup.
            int defaultStartsDays = DestinySystemProperties.getIntegerSystemProperty("DEFAULT_CHECK_OUT_START_DAYS", 30);
            sd.setCheckOutStartDays(defaultStartsDays);
            value.merge( sd );            
            sd.fixupDatesToEndOfDay();
            // The instance returned by EJBHelper.create replaces the local reference, so the
            // caller receives that one rather than the unsaved object.
            sd = EJBHelper.create( sd );
        } 
        catch (Exception ex) {
            // Any failure, including one from the property lookup or merge, becomes a
            // CreateException whose message carries the value object's text and the whole stack
            // trace as a string, since no cause is attached.
            throw new CreateException("Couldn't get the next SystemDate sequence (VALUE: " + value.toString() + ") \n"
                + StringHelper.stackTraceToString(ex));
        }
        return sd;
    }

	// Runs before the entity is deleted and sets SystemDateID to NULL in AssetSystemDateJoin and
	// AssetPolicy rows that point at this ID, so those rows keep no reference to the removed row.
	@PreRemove
	private void preRemove() {
		Connection conn = null;
		Statement  stmt = null;
        try
        {
            // The updates go through a separate pooled JDBC connection, not through the
            // persistence context.
            conn = new PooledConnection();
            stmt = conn.createStatement();
            stmt.execute("UPDATE AssetSystemDateJoin SET SystemDateID = NULL Where SystemDateID = " + getSystemDateID());
        	// The AssetSystemDateJoin entity cache is invalidated right after its table is changed
        	// directly, so cached join entities don't keep showing the old ID; AssetPolicy gets no
        	// such call.
        	EJBHelper.invalidateEntityCache(AssetSystemDateJoin.class);
            stmt.execute("UPDATE AssetPolicy SET SystemDateID = NULL WHERE SystemDateID = " + getSystemDateID());

        }
        catch (BaseException ex)
        {
        	// Both failure types are wrapped in Hibernate's CallbackException so the error leaves
        	// the callback and the removal does not complete normally.
        	throw new CallbackException("Error removing system date", ex);
        } catch (SQLException ex) {
        	throw new CallbackException("Error removing system date", ex);
        }finally
        {
            // Closes statement and connection without throwing, so a close error can't replace the
            // outcome of the updates.
            DbUtil.closeNoThrow(null, stmt, conn);
        }
	}
	
    // Passes each non-null date through setToLastSecondOfDay and then through its own setter, so
    // the setter's normalization runs last: due and end dates land on the last second of their
    // day, and the start date on whatever setToFirstSecondOfDay makes of it. Null dates stay null.
    private void fixupDatesToEndOfDay() 
    {
        Timestamp dueDate = getDueDate();
        if (dueDate != null) {
            setDueDate(TimestampHelper.setToLastSecondOfDay(dueDate));            
        }
        
        Timestamp startDate = getStartDate();
        if (startDate != null) {
            setStartDate(TimestampHelper.setToLastSecondOfDay(startDate));            
        }
        
        Timestamp endDate = getEndDate();
        if (endDate != null) {
            setEndDate(TimestampHelper.setToLastSecondOfDay(endDate));            
        }
    }

	// Re-applies the date fixup before insert; postUpdate below does the same after an update.
	@PrePersist
	private void prePersist() {
        fixupDatesToEndOfDay();
	}

	@PostUpdate
	private void postUpdate() {
        fixupDatesToEndOfDay();
	}
	
    public static SystemDateVO getBlankVO()
    {
        return (SystemDateVO) EJBHelper.getVO(SystemDateVO.class);
    }
    
    // Starts from a blank VO obtained through EJBHelper and lets the VO copy the entity's fields.
    public static SystemDateVO getVO(SystemDate sytemDate)
    {
        SystemDateVO vo = getBlankVO();
        vo.initialize( sytemDate );
        return vo;
    }
    
    public SystemDateVO getVO()
    {
        return getVO(this);
    }


    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }

    // Compares content, not identity: description, the three dates, collection type and fixed loan
    // days must all match, with two nulls counting as equal. The ID, site, sort key and check-out
    // start days are ignored, so rows from different sites can compare equal.
    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if(o instanceof SystemDate){
            SystemDate pt = (SystemDate)o;
            equals = true;
            // Description is checked first, so it alone may set the flag outright; every later
            // check only keeps the flag or clears it, never sets it back to true.
            if(pt.getDescription() == null){
                equals = getDescription() == null;
            }
            else if(!pt.getDescription().equals(getDescription())){
                equals = false;
            }
            
            if(pt.getStartDate() == null){
                equals = equals && getStartDate() == null;
            }
            else if(!pt.getStartDate().equals(getStartDate())){
                equals = false;
            }
            
            if(pt.getEndDate() == null){
                equals = equals && getEndDate() == null;
            }
            else if(!pt.getEndDate().equals(getEndDate())){
                equals = false;
            }
            
            if(pt.getDueDate() == null){
                equals = equals && getDueDate() == null;
            }
            else if(!pt.getDueDate().equals(getDueDate())){
                equals = false;
            }
            
            if (pt.getCollectionType() != getCollectionType()) {
                equals = false;
            }
            
            if(pt.getLoanPeriodFixedDays() == null){
                equals = equals && getLoanPeriodFixedDays() == null;
            }
            else if(!pt.getLoanPeriodFixedDays().equals(getLoanPeriodFixedDays())){
                equals = false;
            }
            
        }
        return equals;
    }
    
    //
    // Collection methods
    //

     
    public static Collection<SystemDate> findAll()
    {
    	// An empty parameter map is passed because SystemDate.findAll takes no parameters; rows
    	// come ordered by description sort key.
    	return EJBHelper.<SystemDate,HashMap>findAll("SystemDate.findAll", new HashMap());
    }

    public static Collection<SystemDate> findAllForSite(Long siteID)
    {
        HashMap vals = new HashMap(1);
        vals.put("siteid", siteID);
        return EJBHelper.findAll("SystemDate.findAllForSite", vals);
    }

    public static Collection<SystemDate> findBySiteID (Long siteID, int collectionType)
    {
        HashMap vals = new HashMap(2);
        vals.put("siteid", siteID);
        vals.put("collectiontype", new Integer(collectionType));
        return  EJBHelper.findAll("SystemDate.findBySiteID", vals);
    }

    public static Collection<SystemDate> findBySiteIDSortByDueDate (Long siteID, int collectionType)
    {
        HashMap vals = new HashMap(2);
        vals.put("siteid", siteID);
        vals.put("collectiontype", new Integer(collectionType));
        return  EJBHelper.findAll("SystemDate.findBySiteIDSortByDueDate", vals);
    }
    
    /**
     * find system date matching site, description and collection type 
     * @param siteID
     * @param description
     * @param collectionType 
     * @throws FinderException
     */
    public static SystemDate findByDescription(Long siteID, String description, int collectionType) throws FinderException
    {
        HashMap vals = new HashMap(3);
        vals.put("siteid", siteID);
        // The description goes through makeNameSortKey so it matches the stored key; for example,
        // text longer than 50 characters is cut to 50 before keying, just as setDescription cuts
        // it.
        vals.put("descriptionsortkey", makeNameSortKey(description));
        vals.put("collectiontype", new Integer(collectionType));
        return (SystemDate) EJBHelper.find("SystemDate.findBySiteDescription", vals);

    }
    /**
     * find system date matching site, start date, end date, due date and collection type
     * @param siteID
     * @param startDate
     * @param endDate
     * @param dueDate
     * @param collectionType
     * @throws FinderException
     */
    public static SystemDate findByDate(Long siteID, 
    		                            Timestamp startDate,
    		                            Timestamp endDate, 
    		                            Timestamp dueDate, 
    		                            int collectionType) throws FinderException
    {
        // Normalizes the arguments the way the setters normalize stored values, so the
        // exact-equality query matches a row when given any time of day within the same days.
        startDate = TimestampHelper.setToFirstSecondOfDay(startDate);
        endDate = TimestampHelper.setToLastSecondOfDay(endDate);
        dueDate = TimestampHelper.setToLastSecondOfDay(dueDate);

        HashMap vals = new HashMap(5);
        vals.put("siteid", siteID);
        vals.put("startdate", startDate);
        vals.put("enddate", endDate);
        vals.put("duedate", dueDate);
        vals.put("collectiontype", new Integer(collectionType));
        return (SystemDate) EJBHelper.find("SystemDate.findByDate", vals);
    }
    
    // Matches on site, start, end and collection type only, ignoring the due date; orderByDesc
    // selects the query ordered by description sort key, otherwise rows come ordered by due date.
    public static Collection<SystemDate> findByDate(Long siteID, 
            Timestamp startDate,
            Timestamp endDate,
            int collectionType, boolean orderByDesc) 

    {
        // The start and end dates are normalized here the way the setters normalize stored values.
        startDate = TimestampHelper.setToFirstSecondOfDay(startDate);
        endDate = TimestampHelper.setToLastSecondOfDay(endDate);

        HashMap vals = new HashMap(5);
        vals.put("siteid", siteID);
        vals.put("startdate", startDate);
        vals.put("enddate", endDate);
        vals.put("collectiontype", new Integer(collectionType));
        if(orderByDesc) {
            return EJBHelper.findAll("SystemDate.findByDateCollectionSortedDesc", vals);
        }
        return EJBHelper.findAll("SystemDate.findByDateCollection", vals);

    }
    
    public static SystemDate findByPrimaryKey(Long key)
    throws FinderException
    {
      // Declares FinderException for callers such as SystemDateSpecs, which catch it and rethrow
      // it as BaseException.
      return EJBHelper.findByPK(SystemDate.class, key);
    }

}
