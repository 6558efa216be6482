/*
 * Supplies perfmon4j snapshot gauges and strings by querying the job service MBean, named by
 * OBJECT_NAME, through a JMX proxy. Each reading builds a new proxy over one cached connection. If
 * any exception occurs, the reading logs it, closes and forgets the connection so that the next
 * reading reconnects, and returns a default: 0, or a "No running ..." message. Access to the
 * shared connection is synchronized on syncToken.
 */
package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.EJBHelperBase;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import javax.management.JMX;
import javax.management.ObjectName;

import org.jboss.logging.Logger;
import org.perfmon4j.instrument.SnapShotGauge;
import org.perfmon4j.instrument.SnapShotProvider;
import org.perfmon4j.instrument.SnapShotString;

@SnapShotProvider
public class ChurchillSnapShot {
	static final Logger logger = Logger.getLogger(ChurchillSnapShot.class);
	public static final String OBJECT_NAME = "Destiny:service=JobService";
	

	private DestinyJMXConnector connection = null;
	/**
	 * Used only as the lock that guards connection.
	 */
	private Object syncToken = new Serializable(){};
	
	@SnapShotGauge
	public int getRunningJobCount() {
		int count = 0;
		try {
			ChurchillServiceMBean service = getServiceProxy();
			count = service.getRunningJobCount();
		} catch (Exception ex) {
			logger.error("Failed to obtain snapshot information for job service", ex);
			closeConnection();
		}
		return count;
	}

	@SnapShotGauge
	public int getActiveWrapperThreads() {
		int count = 0;
		try {
			ChurchillServiceMBean service = getServiceProxy();
			count = service.getWrapperActiveThreadCount();
		} catch (Exception ex) {
			logger.error("Failed to obtain snapshot information for job service", ex);
			closeConnection();
		}
		return count;
	}
	
	@SnapShotGauge
	public int getMaximumJobCount() {
		int count = 0;
		try {
			ChurchillServiceMBean service = getServiceProxy();
			count = service.getMaximumNumberOfJobsPerVM();
		} catch (Exception ex) {
			logger.error("Failed to obtain snapshot information for job service", ex);
			closeConnection();
		}
		return count;
	}

	@SnapShotGauge
	public int getRunningJobletCount() {
		int count = 0;
		try {
			ChurchillServiceMBean service = getServiceProxy();
			count = service.getRunningJobletCount();
		} catch (Exception ex) {
			logger.error("Failed to obtain snapshot information for job service", ex);
			closeConnection();
		}
		return count;
	}

	@SnapShotGauge
	public double getServerActivityLevel() {
		double result = 0;
		try {
			ChurchillServiceMBean service = getServiceProxy();
			// Turns the whole-number percentage into a fraction; 75 becomes 0.75, and dividing by
			// 100.0 keeps the fractional part.
			result = service.getWorkloadMonitorPercentageOfServerActivity() / 100.0;
		} catch (Exception ex) {
			logger.error("Failed to obtain snapshot information for job service", ex);
			closeConnection();
		}
		return result;
	}

	@SnapShotString
	public String getRunningJobNames() {
		String result = "No running jobs";
		try {
			ChurchillServiceMBean service = getServiceProxy();
			List<String> jobs = service.getListOfRunningJobNames();
			// An empty list keeps the default text; a null list raises an exception that is caught
			// like any other failure and also closes the connection.
			if (jobs.size() > 0) {
				result = renderCommaSeperated(jobs);
			}
		} catch (Exception ex) {
			logger.error("Failed to obtain snapshot information for job service", ex);
			closeConnection();
		}
		return result;
	}

	@SnapShotString
	public String getRunningJobletNames() {
		String result = "No running joblets";
		try {
			ChurchillServiceMBean service = getServiceProxy();
			List<String> jobs = service.getListOfRunningJobletNames();
			if (jobs.size() > 0) {
				result = renderCommaSeperated(jobs);
			}
		} catch (Exception ex) {
			logger.error("Failed to obtain snapshot information for job service", ex);
			closeConnection();
		}
		return result;
	}

	/**
	 * Joins the names with "," and no spaces, so ["a","b"] becomes "a,b".
	 */
	private String renderCommaSeperated(List<String> names) {
	    StringBuilder builder = new StringBuilder();
	    Iterator<String> itr = names.iterator();
	    while(itr.hasNext()) {
	    	if (builder.length() > 0) {
	    		builder.append(",");
	    	}
	    	builder.append(itr.next());
	    }
	    return builder.toString();
	}

	private ChurchillServiceMBean getServiceProxy() throws Exception {
		DestinyJMXConnector connection = getConnection();
		// A new proxy and ObjectName are built on every call; only the connection underneath is
		// reused.
		return JMX.newMBeanProxy(connection.getMBeanServerConnection(), new ObjectName(OBJECT_NAME), ChurchillServiceMBean.class);
	}

	/**
	 * Opens the connection lazily on first use and keeps reusing it until closeConnection clears
	 * it.
	 */
	private DestinyJMXConnector getConnection() throws Exception {
		synchronized(syncToken) {
			if (connection == null) {
				connection = EJBHelperBase.getJMXConnection();
			}
			return connection;
		}
	}

	private void closeConnection() {
		synchronized(syncToken) {
			if (connection != null) {
				// Clears the field after closing it, so the next getConnection opens a fresh
				// connection instead of reusing a failed one.
				connection.close();
				connection = null;
			}
		}
	}
}
