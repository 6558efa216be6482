package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.churchill.ChurchillJob;
import com.lanvalix.fsc.churchill.JobException;
import com.lanvalix.fsc.churchill.JobStore;
import com.lanvalix.fsc.destiny.entity.ejb3.Job;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The store of the server's job service (JobService): its jobs are the rows of the entity model's
 * Job table. A top-level job that waits (JobStatus 1) is handed out in the order of
 * Job.findByPendingInPriorityOrder, as an instance of its JobClassName that knows its JobID, and the
 * job's status and start and end times are written back to its row.
 */
public class JobTableStore extends JobStore
{
    public ChurchillJob getNextJobToRun() throws JobException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT JobID, JobClassName FROM Job WHERE JobStatus = ? AND ParentJobID IS NULL"
                                         + " ORDER BY Priority, JobSubmittedTime");
            stmt.setInt(1, ChurchillJob.JOB_STATUS_PENDING);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                Long jobID = Long.valueOf(rs.getLong(1));
                // The job goes to the one wrapper whose update takes the row out of the waiting
                // status; a row that another wrapper took meanwhile is passed over.
                if (updateStatus(conn, jobID, ChurchillJob.JOB_STATUS_PENDING_START, Integer.valueOf(ChurchillJob.JOB_STATUS_PENDING)) == 1)
                {
                    ChurchillJob job;
                    try
                    {
                        job = (ChurchillJob) Thread.currentThread().getContextClassLoader().loadClass(rs.getString(2)).newInstance();
                    }
                    catch (Exception ex)
                    {
                        updateStatus(conn, jobID, ChurchillJob.JOB_STATUS_FAILED, null);
                        throw new JobException("Unable to create job " + jobID + " of class " + rs.getString(2), ex);
                    }
                    job.setJobID(jobID);
                    setJobStatus(job, ChurchillJob.JOB_STATUS_PENDING_START);
                    return job;
                }
            }
            return null;
        }
        catch (SQLException ex)
        {
            throw new JobException("Unable to read the waiting jobs", ex);
        }
        finally
        {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
    }

    public void saveJob(ChurchillJob job) throws JobException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("UPDATE Job SET JobStatus = ?, JobStartTime = ?, JobEndTime = ? WHERE JobID = ?");
            stmt.setInt(1, job.getJobStatus());
            stmt.setTimestamp(2, job.getJobStartTime());
            stmt.setTimestamp(3, job.getJobEndTime());
            stmt.setLong(4, job.getJobID().longValue());
            stmt.executeUpdate();
            EJBHelper.invalidateEntityCache(Job.class, job.getJobID());
        }
        catch (SQLException ex)
        {
            throw new JobException("Unable to save job " + job.getJobID(), ex);
        }
        finally
        {
            DbUtil.closeNoThrow(null, stmt, conn);
        }
    }

    /**
     * Sets the status of the job's row (only while the row has the status whereStatus, where given).
     * @return the number of rows written
     */
    private static int updateStatus(Connection conn, Long jobID, int status, Integer whereStatus) throws SQLException
    {
        PreparedStatement stmt = conn.prepareStatement("UPDATE Job SET JobStatus = ? WHERE JobID = ?"
                                                       + (whereStatus == null ? "" : " AND JobStatus = ?"));
        try
        {
            stmt.setInt(1, status);
            stmt.setLong(2, jobID.longValue());
            if (whereStatus != null)
            {
                stmt.setInt(3, whereStatus.intValue());
            }
            int count = stmt.executeUpdate();
            EJBHelper.invalidateEntityCache(Job.class, jobID);
            return count;
        }
        finally
        {
            DbUtil.closeNoThrow(stmt);
        }
    }
}
