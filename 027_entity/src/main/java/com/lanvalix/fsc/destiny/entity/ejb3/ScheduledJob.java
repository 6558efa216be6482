/*
 * Persists one recurring job definition: job class name, serialized parameters, site, user and
 * schedule, and works out when it should next run. The static create fills a new instance, moves
 * nextRunTime forward when required and persists it through EJBHelper, while the static finders
 * load rows by key, by class name (optionally with site) or by due time.
 * incrementNextRunTime_internal reads intervalType and runInterval to choose how nextRunTime
 * advances. validateRunInterval guards the days-of-week bit mask both there and in the pre-update
 * hook. ScheduledJobVO carries these fields out of the entity and back in.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CalendarHelper;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreUpdate;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Both named queries match JobClassName exactly; the site variant also needs SiteID, and
 * findByJobClassNameAndSiteID keeps only the first result it returns.
 */
@NamedQueries(
{
      @NamedQuery(name = "ScheduledJob.findByJobClassNameAndSite", query = "FROM ScheduledJob WHERE JobClassName = :jobClassName AND SiteID = :siteID")
    , @NamedQuery(name = "ScheduledJob.findByJobClassName", query = "FROM ScheduledJob WHERE JobClassName = :jobClassName")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name="HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = @Parameter(name = "seqName", value="sScheduledJobID"))
public class ScheduledJob extends ConsortiumEntity
{
    private static final DestinyLogger logger =
        new DestinyLogger("scheduledJob", ScheduledJob.class);
    
    // Keys come from the HibernateSequenceCache generator declared on the class, which is fed by
    // the sScheduledJobID sequence, so create never assigns an ID itself.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long             scheduledJobID;
    
    private Long                siteID;
    private String           jobClassName;
    // Holds the Properties passed to create after DbUtilCommon.serializeProperties has turned them
    // into a single string.
    private String          jobParameters;
    
    private Timestamp       lastRunTime;
    private Timestamp       nextRunTime;
    // Selects the scheduling rule: 0 minutes, 1 days, 2 months, 3 years, 4 days of week and -2
    // fixed time. incrementNextRunTime_internal treats any other value as days and logs a warning.
    private int               intervalType;
    private int               jobType;
    private Long                   userID;
    // For intervalType 0 to 3 this is the number of units to add per step. For days of week it is
    // a bit mask of allowed days that validateRunInterval keeps within 2..254.
    private int                runInterval;

    // Disabled jobs are filtered out by findByNextRunTime, so they are never returned as due.
    private boolean             disabled;
    
    // Takes a value object from EJBHelper.getVO and fills it from this entity's current state.
    public ScheduledJobVO getScheduledJobValue()
    {
        ScheduledJobVO vo = (ScheduledJobVO)EJBHelper.getVO(ScheduledJobVO.class);
        vo.initialize(this);
        return vo;
    }

    // Passes this entity to vo.merge, so the VO implementation decides which fields are copied
    // across.
    public void setScheduledJobValue(ScheduledJobVO vo)
    {
        vo.merge(this);
    }

    // The nextRunTime argument is a starting point only; for days-of-week jobs, or when it is
    // already in the past, it is replaced before the row is persisted.
    public static ScheduledJob create(Long siteID, String jobClassName,
            Properties jobParameters, Timestamp lastRunTime,
            Timestamp nextRunTime, int runInterval, int intervalType,
            int jobType, Long userID,  boolean disabled) throws CreateException
    {
        logger.logEnter("ejbCreate");
        ScheduledJob j = new ScheduledJob();
        try
        {
            j.setSiteID                    (siteID);
            j.setJobClassName      (jobClassName);
            j.setJobParameters (DbUtilCommon.serializeProperties(jobParameters));
            j.setLastRunTime      (lastRunTime);
            j.setNextRunTime      (nextRunTime);
            j.setRunInterval        (runInterval);
            j.setIntervalType      (intervalType);
            j.setJobType              (jobType);
            j.setUserID                (userID);
            j.setDisabled          (disabled);

            // Days-of-week schedules (4) always compute their first run; others only when already past due
            if (4 == intervalType || nextRunTime.before(new Timestamp(System.currentTimeMillis())))
            {
                // Example: a daily job (type 1, interval 1) created with nextRunTime yesterday at
                // 06:00 is moved to today or tomorrow at 06:00, whichever is the first time not
                // before now.
                j.incrementNextRunTime();
            }
            // The instance returned by EJBHelper.create replaces the local one, so callers receive
            // the persisted object.
            j = EJBHelper.create(j);
        }
        catch (Exception ex)
        {
            // Every failure in the try block becomes a CreateException carrying only the cause's
            // message. This includes a null nextRunTime on a non-days-of-week job and an invalid
            // days-of-week mask.
            throw new CreateException("Failed to create ScheduledJob: " +
                ex.getMessage());
        }
        logger.logExit("ejbCreate");
        return j;
    }

    public static ScheduledJob findByPrimaryKey(Long pk) throws EJB3FinderException
    {
        return (ScheduledJob)EJBHelper.findByPK(ScheduledJob.class, pk);
    }

    // Returns enabled jobs due at or before the given time, earliest first, so a scheduler can
    // work through them in order.
    public static Collection<ScheduledJob> findByNextRunTime(Timestamp beforeOrSameDateTime)
    {
        QueryBuffer sql = new QueryBuffer();
        // The column list comes from EJBHelper for the scheduledJob_allCols alias, which lets
        // EJBHelper.findAll map the rows back onto ScheduledJob.
        sql.append("SELECT ").append(EJBHelper.getSelectColumnsString("ScheduledJob", "scheduledJob_allCols")).append(" \r\n")
           .append(" FROM ScheduledJob scheduledJob_allCols ").append("\r\n")
           .append(" WHERE NextRunTime <= ").addParameter(beforeOrSameDateTime == null ? TimestampHelper.getNow() : beforeOrSameDateTime).append(" \r\n")
           .append(" AND disabled = 0 \r\n")
           .append(" ORDER BY NextRunTime");
        
        // toPreparedString and getParameters are paired, so the timestamp is bound as a parameter
        // and not written into the SQL text.
        return EJBHelper.findAll(sql.toPreparedString(), ScheduledJob.class, sql.getParameters());
    }
    
    public static Collection<ScheduledJob> findByJobClassName(String jobClassName)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("jobClassName", jobClassName);
    	return (Collection<ScheduledJob>)EJBHelper.findAll("ScheduledJob.findByJobClassName", params);
    }
    
    // When several rows share the class name and site, only the first one the query returns is
    // used.
    public static ScheduledJob findByJobClassNameAndSiteID(String jobClassName, Long siteID) throws FinderException
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("jobClassName", jobClassName);
        params.put("siteID", siteID);
    	return (ScheduledJob)EJBHelper.findFirst("ScheduledJob.findByJobClassNameAndSite", params);
    }
    
    // Uses the wall clock as the reference time; incrementNextRunTime_internal accepts any time,
    // so callers can supply their own.
    public void incrementNextRunTime()
    {
        incrementNextRunTime_internal(new Timestamp(System.currentTimeMillis()));
    }
    
    // Works out the next run time from the stored nextRunTime, the interval type and the interval,
    // then stores it. For days of week the stored hour and minute are kept and the day is
    // recomputed.
    public void incrementNextRunTime_internal(Timestamp currentTime)
    {
        Calendar cal = CalendarHelper.getCalendar();
        // Calendar arithmetic uses the JVM's user.timezone, so month and year steps and the
        // midnight reset below follow that zone.
        cal.setTimeZone(TimeZone.getTimeZone(System.getProperty("user.timezone")));
        Timestamp newValue = getNextRunTime();
        int intervalType = getIntervalType();
        int runInterval = getRunInterval();
        
        // Runs before any branch, so a bad days-of-week mask throws CallbackException and
        // nextRunTime is left unchanged.
        validateRunInterval();
        
        // 4: days of week, runInterval is a bit mask of allowed days
        if (4 == intervalType)
        {
            newValue = incrementNextRunTimeForDayOfWeekInterval(currentTime, TimestampHelper.getHoursOfDay(newValue), TimestampHelper.getMinutesPastHour(newValue));
        }
        // -2: run at the stored time, but never earlier than now
        else if (-2 == intervalType)
        {
            // This branch compares against TimestampHelper.getNow() and not against currentTime.
            if (newValue.before(TimestampHelper.getNow()))
            {
                newValue = TimestampHelper.getNow();
            }
        }
        else if (runInterval <= 0)
        {
            // There is no available interval. Set the next run time to one year from now.
            newValue = TimestampHelper.addYears(1);
        }
        else
        {
            // Steps repeat until the result is not before currentTime. Example: type 0, interval
            // 15, stored 09:00, currentTime 09:40 gives 09:15, 09:30, then 09:45, which is kept.
            do
            {
                cal.setTime(newValue);
                switch (intervalType)
                {
                    case 0:
                        cal.add(Calendar.MINUTE, runInterval);
                        break;
                    case 1:
                        cal.add(Calendar.DAY_OF_MONTH, runInterval);
                        break;
                    case 2:
                        cal.add(Calendar.MONTH, runInterval);
                        break;
                    case 3:
                        cal.add(Calendar.YEAR, runInterval);
                        break;
                    default:
                        logger.warn("Unknown interval type in ScheduledJob for ScheduledJobID "+getScheduledJobID()+". Defaulting to daily.");
                        cal.add(Calendar.DAY_OF_MONTH, runInterval);
                        break;
                }
                
                
                // For monthly, yearly and unknown types other than -2 and 4, each step resets the
                // time to midnight and then adds a random 0 to 239 minutes. A new offset is drawn
                // on every pass of the loop.
                int minutesBetweenEvents = 240; //random offset range in minutes, so scheduled jobs don't all kick off at the same time after midnight
                
                if (intervalType >= 2)
                {
                    int n = (int)(Math.random() * minutesBetweenEvents);
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE,      0);
                    cal.set(Calendar.SECOND,      0);
                    cal.set(Calendar.MILLISECOND, 0);
                    cal.add(Calendar.MINUTE, n);
                }
                
                
                // Copies the calendar's time into a new Timestamp, so the loop test and
                // setNextRunTime see the value just computed.
                newValue = new Timestamp(cal.getTime().getTime());
            } while (newValue.before(currentTime)); 
        }
        
        
        
        setNextRunTime(newValue);
    }

    // Starts on currentTime's date at the given hour and minute with zero seconds, then moves
    // forward one day at a time. It stops at the first allowed day that is not earlier than
    // currentTime.
    protected Timestamp incrementNextRunTimeForDayOfWeekInterval(final Timestamp currentTime, int hour, int minute)
    {
        Timestamp nextTime = TimestampHelper.setTime(currentTime, hour, minute, 0);
        
        while (!isValidDayOfWeek(nextTime) || nextTime.before(currentTime))
        {
            nextTime = TimestampHelper.addDays(nextTime, 1);
        }
        
        return nextTime;
    }

    // Tests whether bit number getDayOfWeek(ts) is set in runInterval. Example: mask 10 (binary
    // 1010) allows only the days numbered 1 and 3.
    protected boolean isValidDayOfWeek(Timestamp ts)
    {
        return ((1 << TimestampHelper.getDayOfWeek(ts)) & getRunInterval()) > 0;
    }
    
    // JPA calls this before an update is flushed. Throwing CallbackException stops an invalid
    // days-of-week mask from being saved.
    @PreUpdate
    private void preUpdate() {
        validateRunInterval();
    }

    /**
     * Validate runInterval specified.
     */
    private void validateRunInterval() {
        // A mask of 0 or 1 selects no day from bit 1 upward, and anything above 254 sets bits
        // beyond that range, so both are rejected.
        if (getIntervalType() == ScheduledJobSpecs.RUN_INTERVAL_TYPE_DAYS_OF_WEEK && (getRunInterval() < 2 || getRunInterval() > 254))
            throw new org.hibernate.CallbackException("Invalid runInterval specified for intervalType DAYS_OF_WEEK");
    }
    
    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }

    /**
     * Gets the scheduledJobID of this ScheduledJob.
     *
     * @return                the scheduledJobID
     * @ejb.interface-method
     */
    public Long getScheduledJobID() {
        return scheduledJobID;
    }

    /**
     * Sets the scheduledJobID of this ScheduledJob.
     *
     * @ejb.interface-method
     */
    public void setScheduledJobID(Long scheduledJobID) {
        this.scheduledJobID = scheduledJobID;
    }
    
    /**
     * Gets the siteID of this ScheduledJob.
     *
     * @return                the siteID
     * @ejb.interface-method
     */
    public Long getSiteID() {
        return siteID;
    }

    /**
     * Sets the siteID of this ScheduledJob.
     *
     * @ejb.interface-method
     */
    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }
    
    /**
     * @return Returns the jobClassName.
     * @ejb.interface-method
     */
    public String getJobClassName() {
        return jobClassName;
    }

    /**
     * @param jobClassName
     *            The jobClassName to set.
     * @ejb.interface-method
     */
    public void setJobClassName(String jobClassName) {
        this.jobClassName = jobClassName;
    }

    /**
     * @return Returns the jobParameters.
     * @ejb.interface-method
     */
    public String getJobParameters() {
        return jobParameters;
    }

    /**
     * @param jobParameters
     *            The jobParameters to set.
     * @ejb.interface-method
     */
    public void setJobParameters(String jobParameters) {
        this.jobParameters = jobParameters;
    }

    /**
     * @return Returns the lastRunTime.
     * @ejb.interface-method
     */
    public Timestamp getLastRunTime() {
        return lastRunTime;
    }

    /**
     * @param lastRunTime
     *            The lastRunTime to set.
     * @ejb.interface-method
     */
    public void setLastRunTime(Timestamp lastRunTime) {
        this.lastRunTime = lastRunTime;
    }

    /**
     * @return Returns the nextRunTime.
     * @ejb.interface-method
     */
    public Timestamp getNextRunTime() {
        return nextRunTime;
    }

    /**
     * @param nextRunTime
     *            The nextRunTime to set.
     * @ejb.interface-method
     */
    public void setNextRunTime(Timestamp nextRunTime) {
        this.nextRunTime = nextRunTime;
    }

    /**
     * @return Returns the intervalType.
     * @ejb.interface-method
     */
    public int getIntervalType() {
        return intervalType;
    }

    /**
     * @param intervalType
     *            The intervalType to set.
     * @ejb.interface-method
     */
    public void setIntervalType(int intervalType) {
        this.intervalType = intervalType;
    }

    /**
     * @return Returns the jobType.
     * 
     * @ejb.interface-method
     */
    public int getJobType() {
        return jobType;
    }

    /**
     * @param jobType
     *            The jobType to set.
     * 
     * @ejb.interface-method
     */
    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    /**
     * @return Returns the userID.
     * @ejb.interface-method
     */

    public Long getUserID() {
        return userID;
    }

    /**
     * Sets the userID of this ScheduledJob.
     *
     * @ejb.interface-method
     */
    public void setUserID(Long userID) {
        this.userID = userID;
    }

    /**
     * @return Returns the runInterval.
     * @ejb.interface-method
     */

    public int getRunInterval() {
        return runInterval;
    }

    /**
     * Sets the runInterval of this ScheduledJob.
     *
     * @ejb.interface-method
     */

    public void setRunInterval(int runInterval)
    {
        this.runInterval = runInterval;
    }

    // The key returned to the ConsortiumEntity base is the generated scheduledJobID, so it is null
    // until the entity has been persisted.
    @Override
    public Serializable getPK()
    {
        return getScheduledJobID();
    }

    /**
     * @ejb.interface-method
     */
    public boolean isDisabled()
    {
        return disabled;
    }

    /**
     * @ejb.interface-method
     */
    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }
}
