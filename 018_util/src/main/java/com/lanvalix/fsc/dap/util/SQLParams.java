package com.lanvalix.fsc.dap.util;

import java.util.Properties;

public class SQLParams {

	/**
	 * These keys are looked up in the given Properties or in system properties, depending on the
	 * constructor.
	 */
	public static final String PROPERTY_SQL_JDBC_DRIVER_CLASS = "JDBC_DRIVER";
	public static final String PROPERTY_DB_NAME = "DAP_DB_NAME";
	public static final String PROPERTY_SQL_JDBC_URL = "DAP_DB_JDBC_URL";
	public static final String PROPERTY_SQL_USERNAME = "DAP_DB_USERNAME";
	public static final String PROPERTY_SQL_PASSWORD = "DAP_DB_PASSWORD";

	private String jdbcDriver;
	private String jdbcDBName;
	private String jdbcURL;
	private String jdbcUser;
	private String jdbcPassword;

	/**
	 * Use parameters from system properties
	 */
	public SQLParams() {
		// System.getProperties() is never null, so this constructor takes the strict branch and
		// throws if any of the five properties is blank.
		this(System.getProperties());
	}
	/**
	 * Use parameters from properties collection or system properties if
	 * collection is <code>null</code>.
	 * 
	 * @param properties
	 */
	public SQLParams(Properties properties) {
		// Only an explicit null argument reaches this lenient branch, and absent values stay null.
		if (properties == null) {
			// Without a collection the values are read from system properties
			// and are not required to be present.
			this.jdbcDriver = System.getProperty(PROPERTY_SQL_JDBC_DRIVER_CLASS);
			this.jdbcDBName = System.getProperty(PROPERTY_DB_NAME);
			this.jdbcURL = System.getProperty(PROPERTY_SQL_JDBC_URL);
			this.jdbcUser = System.getProperty(PROPERTY_SQL_USERNAME);
			this.jdbcPassword = System.getProperty(PROPERTY_SQL_PASSWORD);
		} else {
			this.jdbcDriver = PropertyUtil.getRequiredProperty(properties, PROPERTY_SQL_JDBC_DRIVER_CLASS);
			this.jdbcDBName = PropertyUtil.getRequiredProperty(properties, PROPERTY_DB_NAME);
			this.jdbcURL = PropertyUtil.getRequiredProperty(properties, PROPERTY_SQL_JDBC_URL);
			this.jdbcUser = PropertyUtil.getRequiredProperty(properties, PROPERTY_SQL_USERNAME);
			this.jdbcPassword = PropertyUtil.getRequiredProperty(properties, PROPERTY_SQL_PASSWORD);
		}
	}

	/**
	 * @return the jdbcDBName
	 */
	public String getJdbcDBName() {
		return jdbcDBName;
	}

	/**
	 * @param jdbcDBName the jdbcDBName to set
	 */
	public void setJdbcDBName(String jdbcDBName) {
		this.jdbcDBName = jdbcDBName;
	}

	/**
	 * @return the jdbcDriver
	 */
	public String getJdbcDriver() {
		return jdbcDriver;
	}

	/**
	 * @param jdbcDriver the jdbcDriver to set
	 */
	public void setJdbcDriver(String jdbcDriver) {
		this.jdbcDriver = jdbcDriver;
	}

	/**
	 * @return the full JDBC URL including the database name.
	 */
	public String getJdbcURL() {
		// Plain concatenation with no separator, so DAP_DB_JDBC_URL must already end in whatever
		// precedes the database name. A null part is appended as the text "null".
		return jdbcURL + getJdbcDBName();
	}

	/**
	 * @param jdbcURL the jdbcURL to set
	 */
	public void setJdbcURL(String jdbcURL) {
		this.jdbcURL = jdbcURL;
	}

	/**
	 * @return the jdbcUser
	 */
	public String getJdbcUser() {
		return jdbcUser;
	}

	/**
	 * @param jdbcUser the jdbcUser to set
	 */
	public void setJdbcUser(String jdbcUser) {
		this.jdbcUser = jdbcUser;
	}

	/**
	 * @return the jdbcPassword
	 */
	public String getJdbcPassword() {
		return jdbcPassword;
	}

	/**
	 * @param jdbcPassword the jdbcPassword to set
	 */
	public void setJdbcPassword(String jdbcPassword) {
		this.jdbcPassword = jdbcPassword;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Driver: ").append(jdbcDriver).append("\n");
		// Shows the base URL without the database name. The password is never printed.
		builder.append("URL: ").append(jdbcURL).append("\n");
		builder.append("Database: ").append(jdbcDBName).append("\n");
		builder.append("UserName: ").append(jdbcUser).append("\n");
		builder.append("Password: ").append("unlisted").append("\n");
		return builder.toString();
	}

}
