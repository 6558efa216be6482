package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ConnectionPoolHelper {

    private static Logger logger = Logger.getLogger( ConnectionPoolHelper.class );

    /**
     * Return a connection according to the passed in connection parameters.
     */
    public static Connection getRawConnection(ConnectionInfo connInfo) throws SQLException {
		if (logger.isDebugEnabled()) {
			logger.debug("enter getRawConnection");
		}
    	
		// A missing driver is rethrown as SQLException with the original exception as cause.
		try {
			// Load the driver class.
			Class.forName(connInfo.getDatabaseType().getDriver());
		}
		catch (ClassNotFoundException ex) {
			logger.error("Unable to load JDBC driver - check the classpath", ex);
			throw new SQLException("Unable to load JDBC driver - check the classpath", ex);
		}
		
		String connectionURL = ConnectionPoolHelper.getConnectionString(connInfo);

		/* With a domain name the domain is passed, and the user name and password too unless both
		 * are empty (the driver then signs on as the Windows user); otherwise an empty user name
		 * or password (null or "") is passed as "".
		*/
		Properties props = new Properties();
		if (!StringHelper.isEmptyOrWhitespace(connInfo.getDomainName())) {
			props.put("domain", connInfo.getDomainName());
			if (!connInfo.isWindowsAuthenticatedConnection()) {
				props.put("user", StringHelper.ifNotEmptyElse(connInfo.getUserName(), ""));
				props.put("password", StringHelper.ifNotEmptyElse(connInfo.getPassword(), ""));
			}
		} else {
			props.put("user", StringHelper.ifNotEmptyElse(connInfo.getUserName(), ""));
			props.put("password", StringHelper.ifNotEmptyElse(connInfo.getPassword(), ""));
		}
		
		Connection retconn = DriverManager.getConnection(connectionURL, props);
		if (retconn != null) {
			// Read-uncommitted is set whatever the info's transactionIsolationLevel is. The info's
			// autoCommit is not applied here.
			retconn.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
		}

		// Read-only is set only when requested; otherwise the driver's default stays.
		if (connInfo.isReadOnly()) {
			retconn.setReadOnly(true);
		}

		if (logger.isDebugEnabled()) {
		    logger.debug("getRawConnection : conn=" + retconn +
		    		     " url=" + connectionURL);
		}

		return retconn;
	}

	/**
	 * Return the connection URL string for accessing the database specified in the connection info.
	 * @param connInfo connection parameters
	 * @return connection URL
	 */
	public static String getConnectionString(ConnectionInfo connInfo) {
		// For server "db1" and port 1433, the URL so far is the type's prefix followed by
		// "db1:1433".
		String connectionURL = connInfo.getDatabaseType().getUrl() + connInfo.getServerAddress();
		if (connInfo.getPortNumber() != null) {
			connectionURL += ":" + connInfo.getPortNumber();
    	}
    	// The URL format is chosen by a case-sensitive substring of the driver class name, and
    	// "mysql" is tested before "microsoft".
    	if (connInfo.getDatabaseType().getDriver().indexOf("mysql") != -1) {
    		connectionURL += "/";
    		if (connInfo.getDatabaseName() != null) {
    			connectionURL += connInfo.getDatabaseName();
    		}
    	} else if(connInfo.getDatabaseType().getDriver().indexOf("microsoft") != -1) {
    		// Microsoft MS SqlServer
    	    if (connInfo.getServerInstance() != null && connInfo.getServerInstance().length() > 0) {
    	        connectionURL += "\\" + connInfo.getServerInstance();
    	    }
    		if (connInfo.getDatabaseName() != null) {
    			connectionURL += ";databaseName=" + connInfo.getDatabaseName();
    		}
    	} else {
    		// In this branch, database "sales" and instance "SQL1" give "/sales;instance=SQL1".
    		connectionURL += "/";
    		if (connInfo.getDatabaseName() != null) {
    			connectionURL += connInfo.getDatabaseName();
    		}
    		// With jtds driver you specify a named instance in the connection URL
    	    if (connInfo.getServerInstance() != null && connInfo.getServerInstance().length() > 0) {
        	    connectionURL += ";instance=" + connInfo.getServerInstance();
        	}
			// The domain goes into the URL here as well as into the connection properties.
			if (!StringHelper.isEmptyOrWhitespace(connInfo.getDomainName())) {
				connectionURL += ";domain=" + connInfo.getDomainName();
			}

    	}
		return connectionURL;
	}
	
}
