/*
 * Persistent record of one background job, with factories, finders, removal and lifecycle
 * callbacks. The factories fill a new Job and persist it through EJBHelper.create; finders use the
 * named queries declared on the class or build SQL at run time. Output files exist in two forms:
 * the transient list jobOutputFilesXMLList and the stored XML string jobOutputFiles. postLoad
 * builds the list from the string, and setJobOutputFiles writes both forms. Removing a job through
 * remove() runs preRemove, which deletes child rows by SQL and invalidates cache entries of
 * entities that refer to the job.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.churchill.ChurchillJob;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.data.JobFile;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.jbosshelper.ejb3.MergeTransients;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PostLoad;
import javax.persistence.PreRemove;
import javax.persistence.Transient;

import org.hibernate.CallbackException;
import org.hibernate.HibernateException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Dynamic updates write only changed columns. New IDs come from the HibernateSequenceCache
 * generator, which reads the sJobID sequence.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sJobID") })
@NamedQueries({
    // Child lookup used by preRemove and getChildJobs; the other three queries consider only
    // top-level rows, where ParentJobID is null.
    @NamedQuery(name = "Job.findByParentJobID", query = "FROM Job WHERE ParentJobID = :parentJobID"),
    @NamedQuery(name = "Job.findByPendingInPriorityOrder",  query = "FROM Job WHERE JobStatus = :jobStatus AND ParentJobID IS NULL ORDER BY Priority, JobSubmittedTime"),
    @NamedQuery(name = "Job.findByAllRunningAndStartingJobs",       query = "FROM Job WHERE ParentJobID IS NULL AND (JobStatus = :statusRunning OR JobStatus = :statusPending)"),
    @NamedQuery(name = "Job.findByClassAndJobName",                 query = "FROM Job WHERE JobClassName = :className AND JobDisplayName = :jobName AND JobEndTime IS NOT NULL ORDER BY JobEndTime DESC"),
})
public class Job extends ConsortiumEntity implements MergeTransients<Job>
{
	// Log category "jobmanager" records entry and exit of most static methods below, and the built
	// SQL when query logging is on.
	private static DestinyLogger logger = new DestinyLogger("jobmanager", Job.class);

    private static final long serialVersionUID = 1L;

    // Public and persisted like the private fields; doCreate stores 0 here when the caller gives
    // no site.
    public Long    siteID;
    public String  submitterName;

    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long jobID;            // primary key
    private String jobClassName;
    private String jobParameters;
    private String originalInputFile; // input file name as originally given
    
    private String jobInputFile;   // path of the input file
    private String jobOutputFile;  // output log file
    private String jobExceptionFile;
    @Transient
    private java.util.List jobOutputFilesXMLList;
    private String jobOutputFiles; // output files, stored as XML

    // Holds one of the ChurchillJob JOB_STATUS_ values, such as the pending, running and
    // pending-start values used by the finders.
    private int jobStatus;
    private java.sql.Timestamp jobSubmittedTime;
    private java.sql.Timestamp jobStartTime;
    private java.sql.Timestamp jobEndTime;
    private Long userID;  // user who submitted this Job
    private int priority; // lower is higher priority
    private boolean stoppable;
    private String jobDisplayName;
    // Null for a top-level job; createChildJob sets it to the parent's job ID.
    private Long parentJobID;
    private int jobType;

    @Override
    public void mergeMyTransients(Job persistentEntity)
    {
        // A merge does not copy @Transient fields, so the in-memory output-file list would be lost
        // on the persistent instance without this copy.
        persistentEntity.jobOutputFilesXMLList = this.jobOutputFilesXMLList;
    }

    // Copies site, submitter, user, priority and type from the parent, stamps the submitted time
    // as now and links the child through parentJobID. The child gets no parameters or input file.
    public static Job createChildJob(JobVO parentJob, String jobClassName) throws CreateException
    {
    	logger.logEnter("createChildJob");
    	
    	Job j = doCreate(parentJob.getSiteID(), jobClassName,
                         parentJob.getSubmitterName(), parentJob.getUserID(), null, null, null,
                         parentJob.getPriority(), TimestampHelper.getNow(), parentJob.getJobID(),
                         parentJob.getJobType());
    	
    	logger.logExit("createChildJob");
    	
    	return j;
    }

    // Short form: no user, parameters, input files or parent, priority 0, and jobSubmittedTime
    // left null.
    public static Job create(Long siteID, String jobClassName,
                                 String submitterName, int jobType) throws CreateException
    {
        logger.logEnter("create");

        Job j = doCreate(siteID, jobClassName, submitterName,
                         null, null, null, null, 0, null, null, jobType);

        logger.logExit("create");
        
        return j;
    }

    // Properties are serialized to a string before storage and read back by getJobParameters; the
    // submitted time is the current time.
    public static Job create(Long siteID, String jobClassName,
                                 String submitterName, Long userID,
                                 Properties jobParameters,
                                 String inputFileName,
                                 String originalInputFileName,
                                 int priority, int jobType) throws CreateException
    {
    	logger.logEnter("create");

        Job j = doCreate(siteID, jobClassName, submitterName, userID,
                         DbUtilCommon.serializeProperties(jobParameters),
                         inputFileName, originalInputFileName,
                         priority, TimestampHelper.getNow(), null, jobType);

        logger.logExit("create");
        
        return j;
    }

    // Common path of all factories; it fills the entity and persists it through EJBHelper.create.
    private static Job doCreate(Long siteID, String jobClassName,
                                    String submitterName, Long userID,
                                    String jobParameters, String jobInputFile,
                                    String originalInputFile, int priority,
                                    java.sql.Timestamp jobSubmittedTime,
                                    Long parentJobID,
                                    int jobType) throws CreateException
    {
        Job j = new Job();
        try
        {
            // A null site is stored as 0. The site finders treat 0 the same as no site given.
            j.setSiteID((siteID == null) ? Long.valueOf(0) : siteID);

            j.setJobClassName(jobClassName);
            j.setSubmitterName(submitterName);
            j.setUserID(userID);
            j.jobInputFile = jobInputFile;
            j.originalInputFile = originalInputFile;
            j.setPriority(priority);
            j.setJobSubmittedTime(jobSubmittedTime);
            j.jobParameters = jobParameters;
            
            j.setJobDisplayName("");
            // Starts with an empty list so getJobOutputFiles and jobOutputFilesAsXML work before
            // any output file is set.
            j.jobOutputFilesXMLList = new ArrayList();

            j.setParentJobID(parentJobID);
            
            j.setJobType(jobType);

            // The returned instance replaces the local one, and it is the one carrying the
            // generated jobID.
            j = EJBHelper.create(j);
            
            return j;
        }
        catch (Exception ex)
        {
            // Any failure, including one thrown during persistence, becomes a CreateException. Its
            // message holds the site, the class name and the full stack trace as text.
            throw new CreateException("Job.ejbCreate() exception" +
                                      " (siteID: " + siteID + ", jobClassName: " + jobClassName + ") " +
                                      "-- " + StringHelper.stackTraceToString(ex));
        }
    }

    public void remove() throws RemoveException
    {
    	// Goes through the entity manager, so the @PreRemove callback preRemove runs for this job.
    	EJBHelper.delete(this);
    }
    
    /**
     * Deletes the Job row directly via SQL and invalidates its cache entry.
     * @throws BaseException
     */
    public void removeViaSQL() throws BaseException
    {
        Connection conn = null;
        try
        {
            conn = new PooledConnection();
            // Bypasses the entity lifecycle, so no @PreRemove callback runs for the deleted row.
            DbUtil.executeUpdate(conn, "DELETE FROM Job WHERE jobID = " + this.getJobID());

            // Drops the cached entity for this ID, so a later findByPrimaryKey does not hand back
            // the deleted row.
            EJBHelper.invalidateEntityCache(Job.class, this.getJobID());
        }
        catch (SQLException ex)
        {
            throw new BaseException("Unable to delete Job with jobID: " + this.getJobID(), ex);
        }
        finally
        {
            DbUtil.closeNoThrow(conn);
        }
    }

    /**
     * Deletes the child jobs and, outside a consortium, invalidates cached
     * entities that refer to this job.
     */
    @PreRemove
    private void preRemove()
    {
    	logger.logEnter("preRemove");

        Connection conn = null;
        try
        {
            // This connection is used only for the cache-invalidation lookups below; child
            // deletion opens its own connections in removeViaSQL.
            conn = new PooledConnection(true);

            Collection<Job> childJobs = findByParentJobID(jobID);

            Iterator<Job> children = childJobs.iterator();
            while (children.hasNext())
            {
                Job child = children.next();
                // Skip the job itself.
                if (!jobID.equals(child.getJobID()))
                {
                    // Each child row is deleted directly; children of that child are not looked up
                    // here.
                    child.removeViaSQL();
                }
            }
            
            // Inside a consortium these invalidations are not done.
            if (!UserContext.isInConsortium())
            {
                // Invalidate cached entities that reference this job.
                EJBHelper.invalidateEntityCache(conn, PickList.class,                
                					"SELECT pickListID FROM PickList" +
                                 	" WHERE shipJobID = " + jobID);
 
                // Each call runs the given SELECT and invalidates the cached entity for every ID
                // it returns. For example, PickList rows whose shipJobID equals this job's ID are
                // dropped from the cache.
                EJBHelper.invalidateEntityCache(conn, PartialInventoryHistory.class,
                		"SELECT partialID FROM PartialInventoryHistory" +
                			" WHERE completedReportJobID = " + jobID);
                
                EJBHelper.invalidateEntityCache(conn, DistrictAssetPartialInventoryHistory.class,
            		"SELECT districtPartialID FROM DistrictAssetPartialInventoryHistory" +
            			" WHERE completedReportJobID = " + jobID);
            }
        }
        catch (Exception e)
        {
        	logger.error("Failure deleting Job " + jobID, e);
        	// The failure is logged, then raised as a Hibernate CallbackException to the code that
        	// asked for the removal.
        	throw new CallbackException("Failure deleting Job " + jobID, e);
        }
        finally
        {
            DbUtilCommon.closeNoThrow(conn);
        }
        
        logger.logExit("preRemove");
    }

    @PostLoad
    private void postLoad()
    {
    	logger.logEnter("postLoad");
    	
        try
        {
            // initialize jobOutputFiles (JobFile[] that is stored as a String blob)
            if (! StringHelper.isEmpty(this.jobOutputFiles))
            {
                // The output-file list is a fixed-size list built from the parsed array. It is
                // replaced whole by setJobOutputFiles, not grown.
                jobOutputFilesXMLList = java.util.Arrays.asList(JobFile.fromXML(this.jobOutputFiles));
            }
            else
            {
                // Null or empty stored XML gives an empty, growable list.
                jobOutputFilesXMLList = new ArrayList();
            }
        }
        catch (BaseException ex)
        {
            // An XML parse failure makes the load fail with the job ID in the message.
            throw new CallbackException("Failed Job.ejbLoad() " +
                                        "JobID = " + this.jobID, ex);
        }
        
        logger.logExit("postLoad");
    }

    private String jobOutputFilesAsXML()
    {
        // serialize the output file list to the XML stored in jobOutputFiles
        return JobFile.toXML((JobFile[])jobOutputFilesXMLList.toArray(new JobFile[0]));
    }

    public static Job findByPrimaryKey(Long key) throws EJB3FinderException
    {
    	logger.logEnter("findByPrimaryKey");
    	
        // Any EJB3FinderException from the lookup is passed to the caller.
        Job j = (Job)EJBHelper.findByPK(Job.class, key);
        
    	logger.logExit("findByPrimaryKey");

        return j;
    }

    /** Get all pending top-level jobs in priority order. */
    public static Collection<Job> findByPendingInPriorityOrder()
    {
    	logger.logEnter("findByPendingInPriorityOrder");

        HashMap<String, Object> params = new HashMap<String, Object>(1);
        // Only top-level pending jobs, in ascending Priority (lower runs first), ties broken by
        // earliest JobSubmittedTime.
        params.put("jobStatus", new Integer(ChurchillJob.JOB_STATUS_PENDING));

        Collection<Job> c = EJBHelper.findAll("Job.findByPendingInPriorityOrder", params);
        
    	logger.logExit("findByPendingInPriorityOrder");

        return c;
    }

    /** Get all finished jobs with the given class and display name, most recently ended first. */
    public static Collection<Job> findByClassAndJobName(String className, String jobName)
    {
    	logger.logEnter("findByClassAndJobName");

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        // Only jobs with a non-null JobEndTime match, newest end time first, so the first element
        // is the latest finished run.
        params.put("className", className);
        params.put("jobName", jobName);
     	
        Collection<Job> c = EJBHelper.findAll("Job.findByClassAndJobName", params);
        
    	logger.logExit("findByClassAndJobName");

        return c;
    }

    /** Get all top-level jobs (i.e. ones that are not child jobs) that are currently running or starting. */
    public static Collection<Job> findByAllRunningAndStartingJobs()
    {
    	logger.logEnter("findByAllRunningAndStartingJobs");

        HashMap<String, Object> params = new HashMap<String, Object>(2);
        // The two statuses are joined with OR in the named query. Top-level jobs in either status
        // are returned, with no ordering.
        params.put("statusRunning", new Integer(ChurchillJob.JOB_STATUS_RUNNING));
        params.put("statusPending", new Integer(ChurchillJob.JOB_STATUS_PENDING_START));
     	
        Collection<Job> c = EJBHelper.findAll("Job.findByAllRunningAndStartingJobs", params);
        
    	logger.logExit("findByAllRunningAndStartingJobs");

        return c;
    }
    
    
    /*
     * Use this method to return a subset of the jobs for a site and user.
     * nPage is a 0-relative page number.  
     * Pass -1 in nPage to indicate that all jobs should be returned
     * nJobsPerPage indicates how many rows constitute a page.
     * Returns the Job records in descending order by Job Submitted date.
     */
    public static Collection<Job> findBySiteAndUserPaged(Long siteID, Long userID, long nPage, long nJobsPerPage,
                                                         int jobTypeLimiter, String ... jobClassName) throws  FinderException
    {
        String           METHOD_NAME = "findBySiteAndUserPaged";
        
        logger.logEnter("findBySiteAndUserPaged");

        ArrayList<Job> jobList = new ArrayList<Job>(); // jobs found
		// nPage -1 means no paging; other negatives are rejected before any SQL is built.
		if (nPage < -1)
		{
			throw new FinderException("findBySiteAndUserPaged nPage cannot be negative");
		}
		if (nJobsPerPage < 0)
		{
			throw new FinderException("findBySiteAndUserPaged nJobsPerPage must be at least 1");
		}

              	
		QueryBuffer              query               = new QueryBuffer();
        QueryBuffer              whereClause         = new QueryBuffer();
        long                     numRowsToSkip       = 0;

        if (userID != null)
        {
        	// Special case: the shared LanvalixShelfReconciliationJob at site 0
        	// is visible to all users.
        	if (siteID == null || siteID == 0)
        		whereClause.append(" (UserID=").addParameter(userID).append(" OR"
					+	" (SiteID = 0 AND JobClassName='com.lanvalix.fsc.destiny.session.cataloging.remote.LanvalixShelfReconciliationJob') )"
        			+	" ");    		
        	else
                whereClause.append(" (UserID IS NULL OR UserID = ").addParameter(userID).append(") ");
        }

        // A site of 0 or null adds no site filter.
        if ( siteID != null  && siteID > 0)
        {
        	if (whereClause.length() > 0)
        	{
        		whereClause.append(" AND ");
        	}
        	whereClause.append(" SiteID= ").addParameter(siteID).append(" ");
        }

        // The varargs class names become an IN list with one parameter per name. With no names
        // given, class is not filtered.
        if (jobClassName != null && jobClassName.length > 0)
        {
        	if (whereClause.length() > 0)
        	{
        		whereClause.append(" AND ");
        	}
        	whereClause.append(" JobClassName IN ").addParameterArray(jobClassName).append(" ");
		}
		
		// A jobTypeLimiter of 0 means no type filter.
		if (jobTypeLimiter != 0)
		{
			if (whereClause.length() > 0)
			{
				whereClause.append(" AND ");
			}
			whereClause.append("JobType = ").addParameter(new Integer(jobTypeLimiter)).append(" ");
		}
        

        if (whereClause.length() > 0)
        {
        	// The top-level restriction is added only when some filter exists. With no filters,
        	// the query covers every Job row, child jobs included.
        	whereClause.insertAt(0, " WHERE ParentJobID IS NULL AND ");
        }
        
        
		final String sql = "SELECT COUNT(*) FROM Job " + whereClause;
		
        if ( logger.isQueryEnabled() )
        	logger.logQuery("findBySiteAndUserPaged",sql)  ;

 
		// Worked example: nPage 2 and nJobsPerPage 10 give 20 rows to skip. The outer TOP 10 then
		// takes rows 21 to 30 of the same ordering. For nPage -1 this value is not used.
		numRowsToSkip = nPage * nJobsPerPage;
		
		// With no paging, every matching ID is selected in the same order as the paged branch.
		if (nPage == -1)
		{
			query.append("SELECT JobID FROM Job\n")
			.append(whereClause).append("\n ORDER BY JobSubmittedTime DESC, JobID DESC"); //add limiting conditional for target site & optional job
		}
		else
		{
	        query.append("SELECT TOP ").append(nJobsPerPage).append(" ") //sql server syntax to limit number of rows
				.append(" JobID ")
				.append(" FROM Job \n");

			if (whereClause.length() > 0)
			{
		        // The NOT IN subquery excludes the IDs of earlier pages. For nPage 0 it is TOP 0,
		        // so nothing is excluded.
		        query.append(whereClause).append( "  AND jobID NOT IN\n");
			}
			else
			{
		        query.append(" WHERE jobID NOT IN\n");
			}
			
			query.append("  (SELECT TOP ").append(numRowsToSkip).append(" ") //the first nPage * nJobsPerPage rows are skipped
				.append(" JobID ")
				.append(" FROM Job job_allCols2").append(whereClause) //again, same logic as above...
				.append("    ORDER BY JobSubmittedTime DESC, JobID DESC)\n") //same order as the outer query
			.append("ORDER BY JobSubmittedTime DESC, JobID DESC");

		}
		
		if ( logger.isQueryEnabled() )
			logger.logQuery("findBySiteAndUserPaged",query.toString()) ;

		Connection          conn      = null;
		PreparedStatement   stmt      = null;
		ResultSet           rs        = null;
        try
        {
        	conn   = new PooledConnection();
        	stmt = query.prepareStatement(conn);
        	rs = stmt.executeQuery();
			// Only IDs are read here. Each job is then loaded with findByPrimaryKey, one lookup
			// per row, keeping the SQL order.
			while ( rs.next() )
			{
				long jobID = rs.getLong(1);
				Job job = findByPrimaryKey(new Long(jobID));
				jobList.add(job);
			}
        }
        catch (SQLException ex)
        {
            // SQL errors and failed lookups both reach the caller as an unchecked
            // HibernateException carrying the query text.
            throw new HibernateException("Unable to find jobs for query:" + query.toString());
        }
		catch (BaseException e)
		{
            throw new HibernateException("Unable to find jobs for query:"+ query.toString());
		}
		finally
		{	
			DbUtil.closeNoThrow(rs, stmt, conn);
		}
		
		logger.logExit("findBySiteAndUserPaged");

        return jobList;
    }


	public static Collection<Job> findBySiteAndUser(Long siteID, Long userID, int jobTypeLimiter)
	{
		// All rows (nRows -1), no class filter and no starting ID.
		return findBySiteAndUser(siteID,userID,null,null,-1L,jobTypeLimiter);
	}
	public static Collection<Job> findBySiteAndUser(Long siteID, Long userID, String limitToJobClass,int jobTypeLimiter)
	{
		// As above, limited to a single job class.
		return findBySiteAndUser(siteID,userID,limitToJobClass,null,-1L,jobTypeLimiter);
	}

    /*
     * Returns up to nRows jobs associated with the given site (all of them when nRows is -1).
     * If userID is not null returns all jobs associated with the given site and user or pre-mods for
     * the given site.
     * Returns the Job records in descending order by Job Submitted date.
     */
    public static Collection<Job> findBySiteAndUser(Long siteID, Long userID, String limitToJobClass,Long startJobID,long nRows, int jobTypeLimiter)
    {
        String           METHOD_NAME = "findBySiteAndUser";
        
        logger.logEnter("findBySiteAndUser");
        
        QueryBuffer      query       = new QueryBuffer("SELECT ");
        QueryBuffer      whereClause = new QueryBuffer();

        // nRows -1 selects every matching row. Any other value becomes a TOP limit.
        if (nRows != -1)
        {
        	query.append(" TOP ").append(nRows).append( " ");
		}
		
        // Selects the full column list under the alias job_allCols, so rows map straight to Job
        // entities instead of being loaded one ID at a time.
        query.append(EJBHelper.getSelectColumnsString("Job","job_allCols")).append(" FROM Job job_allCols ");


        if (userID != null)
        {
        	// Special case: the shared LanvalixShelfReconciliationJob at site 0
        	// is visible to all users.
            if (siteID == null || siteID == 0)
                whereClause.append(" (UserID=").addParameter(userID).append(" OR"
    			    +	" (SiteID = 0 AND JobClassName='com.lanvalix.fsc.destiny.session.cataloging.remote.LanvalixShelfReconciliationJob') )"
        			+	" ");
        else
            whereClause.append(" (UserID IS NULL OR UserID =").addParameter(userID).append(" ) ");
        }


        if ( siteID != null  && siteID > 0)
        {
        	// Each earlier clause adds exactly one parameter, so a parameter count above zero
        	// shows that the WHERE text is already non-empty.
        	if (whereClause.getParameters().length > 0)
            {
        		whereClause.append(" AND ");
        	}
        	whereClause.append("SiteID = ").addParameter(siteID).append(" ");
        }

		if ( !StringHelper.isEmpty(limitToJobClass))
		{
			if (whereClause.getParameters().length > 0)
			{
				whereClause.append(" AND ");
			}
			whereClause.append(" JobClassName = ").addParameter(limitToJobClass).append(" ");

		}
		
		if (jobTypeLimiter != 0)
		{
			if (whereClause.getParameters().length > 0)
			{
				whereClause.append( " AND ");
			}
			whereClause.append(" JobType = ").addParameter(Integer.valueOf(jobTypeLimiter)).append(" ");
		}
			
		// Only jobs with an ID below startJobID match. Together with the descending order, this
		// gives the rows that come after that ID.
		if (startJobID != null)
		{
			if (whereClause.length() > 0)
			{
				whereClause.append(" AND ");
			}
			whereClause.append( " jobID < ").addParameter(startJobID).append(" ");
		}
		
        if (whereClause.length() > 0)
        {
        	// Without any filter, no WHERE is added, so child jobs are included as well.
        	query.append( " WHERE ParentJobID IS NULL AND ").append(whereClause);
        }
        
        query.append(" ORDER BY JobSubmittedTime DESC, JobID DESC");
        if ( logger.isQueryEnabled() )
        	logger.logQuery("findBySiteAndUser",query.toString()) ;
        
    	// The prepared SQL and its parameters in order are run with the rows mapped to Job.
    	Collection<Job> c = EJBHelper.findAll(query.toPreparedString(), Job.class, query.getParameters());
    
    	logger.logExit("findBySiteAndUser");
    	
    	return c;
  
    }

    public static Collection<Job> findByParentJobID(Long parentJobID)
    {
        HashMap<String, Object> params = new HashMap<String, Object>(1);
        params.put("parentJobID", parentJobID);
        // Returns direct children only; each call runs the query anew.
        return EJBHelper.findAll("Job.findByParentJobID", params);
    }

	public String getJobClassName()
	{
		return jobClassName;
	}

	public java.sql.Timestamp getJobEndTime()
	{
		return jobEndTime;
	}

	public Long getJobID()
	{
		return jobID;
	}

    public Properties getJobParameters()
    {
        // Deserializes the stored string on each call. Changes to the returned Properties are
        // stored only when passed back to setJobParameters.
        return DbUtilCommon.deserializeProperties(this.jobParameters);
    }

	public java.sql.Timestamp getJobStartTime()
	{
		return jobStartTime;
	}

	public int getJobStatus()
	{
		return jobStatus;
	}

	public java.sql.Timestamp getJobSubmittedTime()
	{
		return jobSubmittedTime;
	}

	public int getPriority()
	{
		return priority;
	}

	public Long getSiteID()
	{
		return siteID;
	}

	public String getSubmitterName()
	{
		return submitterName;
	}

	public Long getUserID()
	{
		return userID;
	}

	public void setJobID(Long jobID)
	{
		this.jobID = jobID;
	}

	public void setJobClassName(String jobClassName)
	{
		this.jobClassName = jobClassName;
	}

	public void setJobEndTime(java.sql.Timestamp jobEndTime)
	{
		this.jobEndTime = jobEndTime;
	}

    public void setJobParameters(Properties jobParameters)
    {
        // Stored as the serialized string, the same form the second create factory writes.
        this.jobParameters = DbUtilCommon.serializeProperties(jobParameters);
    }
    
    public void setJobStartTime(java.sql.Timestamp jobStartTime)
    {
        this.jobStartTime = jobStartTime;
    }

    public void setJobStatus(int jobStatus)
    {
        this.jobStatus = jobStatus;
    }

    public void setJobSubmittedTime(java.sql.Timestamp jobSubmittedTime)
    {
        this.jobSubmittedTime = jobSubmittedTime;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setSiteID(Long siteID)
    {
        this.siteID = siteID;
    }

    public void setSubmitterName(String submitterName)
    {
        this.submitterName = submitterName;
    }

    public void setUserID(Long userID)
    {
        this.userID = userID;
    }

    public JobVO getJobValue()
    {
        // The JobVO comes from EJBHelper.getVO and is filled from this entity's fields.
        JobVO vo = (JobVO)EJBHelper.getVO(JobVO.class);
        vo.initialize(this);
        return vo;
    }

    public void setJobValue(JobVO value)
    {
        // The value object writes its values into this entity.
        value.merge(this);
    }

    public boolean isStoppable()
    {
        return stoppable;
    }

    public void setStoppable(boolean stoppable)
    {
        this.stoppable = stoppable;
    }

    public String getJobDisplayName()
    {
        return jobDisplayName;
    }

    public void setJobDisplayName(String jobDisplayName)
    {
        this.jobDisplayName = jobDisplayName;
    }

    public int getJobType()
    {
        return jobType;
    }

    public void setJobType(int jobType)
    {
        this.jobType = jobType;
    }

    public Long getParentJobID()
    {
        return parentJobID;
    }

    public void setParentJobID(Long parentJobID)
    {
        this.parentJobID = parentJobID;
    }

    public Collection getChildJobs()
    {
        // Each call queries the database; the result is not kept on the entity.
        return findByParentJobID(getJobID());
    }

    /** Output files of the job. */
    public JobFile[] getJobOutputFiles()
    {
        // Returns a new array each time; edits to it do not change the list or the stored XML.
        return (JobFile[])jobOutputFilesXMLList.toArray(new JobFile[0]);
    }

    /** Sets the output files of the job and stores them as XML. */
    public void setJobOutputFiles(JobFile[] jobOutputFiles)
    {
        // initialize jobOutputFiles (JobFile[] that is stored as a String blob)

        if (jobOutputFiles == null)
        {
            // Null is stored as an empty list, which serializes to the same XML as no files.
            jobOutputFilesXMLList = new ArrayList();
        }
        else
        {
            // Arrays.asList wraps the caller's array. Later writes to that array show up in the
            // list but not in jobOutputFiles until this setter runs again.
            jobOutputFilesXMLList = java.util.Arrays.asList(jobOutputFiles);
        }

        // The XML is rebuilt right away so the persisted string and the transient list always
        // describe the same files after this call.
        String xml = jobOutputFilesAsXML();
        this.jobOutputFiles = xml;
    }

	@Override
	public Serializable getPK()
	{
		// The primary key that ConsortiumEntity sees is the generated jobID.
		return getJobID();
	}

}
