package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.SQLException;

/**
 *  Static information relating to a Job entity
 *
 */
public class JobSpecs
{
	/**
	 * Marker submitter name, kept as a constant so every use refers to the same text.
	 */
	public static final String UNIT_TEST_ONLY_SUBMITTER_NAME = "IgnoredByRegisterManager";

	/**
	 * Job type indicating that the job type is undetermined.
	 */
	public static final int JOB_TYPE_UNDEFINED = 0;

	/**
	 * Job type indicating that the job produces a report.
	 */
	public static final int JOB_TYPE_REPORT = 1;

	/**
	 * Job type indicating that the job produces output files that are
	 * viewable only by the creator of the parent job template.
	 */
	public static final int JOB_TYPE_SCHEDULED_VIEWABLE_BY_CREATOR = 2;

	//######################################################################

	// not a factory class -- refuse to be instantiated
	private JobSpecs()
	{
	}

	/**
	 * Return the total number of rows counted by DbUtilCommon for the specified query.
	 *
	 * @param sql the SQL statement whose rows are to be counted
	 * @return the total number of qualifying records
	 * @throws BaseException if there is an error related to finding the total count of records returned by the specified query
	 */
	public static long getTotalNumberOfJobs(String sql) throws BaseException
	{
		// Starts as null so the finally block can run even when opening the pooled connection
		// throws.
		Connection conn = null;
		long totalRows = 0L;
		try
		{
			conn = new PooledConnection();
			totalRows = DbUtilCommon.getQueryCount(conn, sql);
		}
		catch (SQLException ex)
		{
			// Adds the failing SQL text to the message and keeps the SQLException as the cause.
			throw new BaseException("getTotalNumberOfJobs: SQL failure = " + sql, ex);
		}
		finally
		{
			// Runs on every path, so the connection is released after both a count and a failure.
			DbUtilCommon.closeNoThrow(conn);
		}
		// The 0L default is never returned for a failed query, because failures throw before this
		// line.
		return totalRows;
	}
}
