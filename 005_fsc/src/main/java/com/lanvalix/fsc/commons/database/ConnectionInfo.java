package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.database.types.DBType;
import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Arrays;

/**
 * Captures the information required to connect to a specific database.
 */
public class ConnectionInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;	
	public static final String DEFAULT_NAME = "<connection name>";

	/**
	 * By default a new info uses the placeholder name, the JTDS SQL Server type, auto-commit on,
	 * and read-uncommitted isolation.
	 */
	private String connectionName = DEFAULT_NAME;
	private DBType databaseType = DBType.MS_SQLSERVER_JTDS;
	private String serverAddress;
	private String domainName;
	private Integer portNumber;
	private String databaseName;
	private String userName;
	private String password;
	private String serverInstance;
	private String[] connectionModificationSQL = new String[0];
	private boolean readOnly;
	private boolean autoCommit = true;
	private int transactionIsolationLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
	
		
	public ConnectionInfo() {
	}
	
	/**
	 * The connection name stays DEFAULT_NAME, and readOnly, autoCommit and isolation level keep
	 * their field defaults. With no trailing SQL arguments the array is empty.
	 */
	public ConnectionInfo(DBType databaseType, String serverAddress, Integer portNumber, String databaseName, String userName, String password, String serverInstance, String domainName, String... connectionModificationSQL) {
		super();
		this.setDatabaseName(databaseName);
		this.setServerAddress(serverAddress);
		this.setPortNumber(portNumber);
		this.setDatabaseType(databaseType);
		this.setUserName(userName);
		this.setPassword(password);
		this.setServerInstance(serverInstance);
		this.setDomainName(domainName);
		this.setConnectionModificationSQL(connectionModificationSQL);
	}
	
	/**
	 * Return a clone of this instance.
	 * @return connection info clone
	 */
	public ConnectionInfo cloneMe() {
		ConnectionInfo newConnInfo = new ConnectionInfo();
		newConnInfo.setConnectionName(this.getConnectionName());
		newConnInfo.setDatabaseName(this.getDatabaseName());
		newConnInfo.setDatabaseType(this.getDatabaseType());
		newConnInfo.setDomainName(this.getDomainName());
		newConnInfo.setPassword(this.getPassword());
		newConnInfo.setPortNumber(this.getPortNumber());
		newConnInfo.setServerAddress(this.getServerAddress());
		newConnInfo.setServerInstance(this.getServerInstance());
		newConnInfo.setUserName(this.getUserName());
		// The getter never returns null, so reading length here cannot fail.
		newConnInfo.setConnectionModificationSQL(java.util.Arrays.copyOf(this.getConnectionModificationSQL(), this.getConnectionModificationSQL().length));
		newConnInfo.setReadOnly(this.isReadOnly());
		newConnInfo.setAutoCommit(this.isAutoCommit());
		newConnInfo.setTransactionIsolationLevel(this.getTransactionIsolationLevel());
		return newConnInfo;
	}
	
	/**
	 * Copy all property values from the specified info into this one.
	 * @param connInfo to read properties from
	 */
	public void setValues(ConnectionInfo connInfo) {
		this.setConnectionName(connInfo.getConnectionName());
		this.setDatabaseName(connInfo.getDatabaseName());
		this.setDatabaseType(connInfo.getDatabaseType());
		this.setDomainName(connInfo.getDomainName());
		this.setPassword(connInfo.getPassword());
		this.setPortNumber(connInfo.getPortNumber());
		this.setServerAddress(connInfo.getServerAddress());
		this.setServerInstance(connInfo.getServerInstance());
		this.setUserName(connInfo.getUserName());
		// The SQL array is shared by reference, not copied, so changing its elements afterwards
		// affects both instances.
		this.setConnectionModificationSQL(connInfo.getConnectionModificationSQL());
		this.setReadOnly(connInfo.isReadOnly());
		this.setAutoCommit(connInfo.isAutoCommit());
		this.setTransactionIsolationLevel(connInfo.getTransactionIsolationLevel());		
	}
	
	/**
	 * Return true if the specified connection info will resolve to the same connection.
	 * @param connInfo to compare
	 * @return true if same connection
	 */
	public boolean sameConnection(ConnectionInfo connInfo) {
		// The connection name is deliberately left out, so two infos that differ only by label
		// count as the same connection. Strings are compared case-sensitively here, unlike in
		// equals.
		return this.isReadOnly() == connInfo.isReadOnly()
				&& this.isAutoCommit() == (connInfo.isAutoCommit())
				&& this.getTransactionIsolationLevel() == connInfo.getTransactionIsolationLevel()
				&& same(this.getDatabaseName(), connInfo.getDatabaseName())
				&& same(this.getDatabaseType(), connInfo.getDatabaseType())
				&& same(this.getDomainName(), connInfo.getDomainName())				
				&& same(this.getPassword(), connInfo.getPassword())
				&& same(this.getPortNumber(), connInfo.getPortNumber())
				&& same(this.getServerAddress(), connInfo.getServerAddress())
				&& same(this.getServerInstance(), connInfo.getServerInstance())
				&& same(this.getUserName(), connInfo.getUserName())				
				&& java.util.Arrays.equals(this.getConnectionModificationSQL(), connInfo.getConnectionModificationSQL());}
	
	/**
	 * Two nulls count as the same; one null and one value do not.
	 */
	private boolean same(Object r, Object l) {
		return r == null && l == null || r != null && l != null && r.equals(l);
	}

	
	/**
	 * Get the flavor of database.
	 * 
	 * @return database type
	 */
	public DBType getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(final DBType type) {
		this.databaseType = type;
	}
	
	/**
	 * Host name or address of server where database server resides.
	 *
	 * @return database server address
	 */
	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(final String serverAddress) {
		this.serverAddress = serverAddress;
	}

	/**
	 * Domain name of server where database server resides.
	 *
	 * @return domain name
	 */
	public String getDomainName() {
		return domainName;
	}
	/**
	 * Set the domain name.
	 * @param domain name
	 */
	public void setDomainName(String domain) {
		this.domainName = domain;
	}
	/**
	 * Jdbc port number for connecting to instance on server at server address.
	 *
	 * @return port number
	 */
	public Integer getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(final Integer portNumber) {
		this.portNumber = portNumber;
	}

	public void setPortNumber(final int portNumber) {
		this.portNumber = portNumber;
	}

	/**
	 * Name of the actual database on the specified server at the specified server address.
	 *
	 * @return database name
	 */
	public String getDatabaseName() {
		return databaseName;
	}

	public void setDatabaseName(final String databaseName) {
		this.databaseName = databaseName;
	}

	/**
	 * Label given to connection identifying it.
	 *
	 * @return connection name
	 */
	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(final String connectionName) {
		this.connectionName = connectionName;
	}

	/**
	 * User name to log in to target database.
	 *
	 * @return user name
	 */
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	/**
	 * Password to log in to target database.
	 *
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	/**
	 * Name of server instance - optionally associated with the host/address and
	 * port number to access a specific installation of a specific database engine
	 * on server.
	 *
	 * @return server instance name
	 */
	public String getServerInstance() {
		return serverInstance;
	}

	public void setServerInstance(String serverInstance) {
		this.serverInstance = serverInstance;
	}
	
	/**
	 * A null field is replaced by an empty array, so callers can iterate without a null check. The
	 * internal array itself is returned, so element writes by the caller change this instance.
	 */
	public String[] getConnectionModificationSQL() {
		if(this.connectionModificationSQL == null){
			this.connectionModificationSQL = new String[0];
		}
		return this.connectionModificationSQL;
	}

	/**
	 * Null becomes an empty array; any other array is kept by reference.
	 */
	public void setConnectionModificationSQL(String[] connectionModificationSQL) {
		if(connectionModificationSQL != null){
			this.connectionModificationSQL = connectionModificationSQL;
		}else{
			this.connectionModificationSQL = new String[0];
		}
	}
	
	public boolean isReadOnly() {
		return this.readOnly;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	public boolean isAutoCommit() {
		return this.autoCommit;
	}
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}
	public int getTransactionIsolationLevel() {
		return this.transactionIsolationLevel;
	}
	public void setTransactionIsolationLevel(int transactionIsolationLevel) {
		this.transactionIsolationLevel = transactionIsolationLevel;
	}
	
	@Override
	public String toString() {
		// Only the label is returned, so it can be null if the name was set to null.
		return getConnectionName();
	}
	
	/**
	 * Return a String that displays all of the connection info configuration options.
	 * @return details
	 */
	public String getConnectionInfoForDisplay() {
		// The password is always shown as eight asterisks. Null fields print as "null". For server
		// "db1", port 1433 and instance "SQL1", the text begins "ServerAddress=db1:1433\SQL1".
		StringBuilder sb = new StringBuilder();
		
		sb.append("ServerAddress=").append(this.getServerAddress());
		if(this.getPortNumber() != null) {
			sb.append(":").append(this.getPortNumber());
		}
		if(!StringHelper.isEmptyOrWhitespace(this.getServerInstance())) {
			sb.append("\\").append(this.getServerInstance());
		}
		sb.append(" DomainName=").append(this.getDomainName());
		sb.append(" DatabaseName=").append(this.getDatabaseName());
		sb.append(" UserName=").append(this.getUserName());
		sb.append(" Password=********");
		for(String sql: this.getConnectionModificationSQL()) {
			sb.append(" Additional SQL=").append(sql);
		}
		sb.append(" AutoCommit=").append(this.isAutoCommit());
		sb.append(" ReadOnly=").append(this.isReadOnly());
		
		sb.append(" TxIsoLevel=").append(this.getTransactionIsolationLevel());
		
		return sb.toString();
	}
	
	/**
	 * Return a String that uniquely identifies a connection info configuration (but does not
	 * include the connection name).
	 * @return configuration key
	 */
	public String getConnectionInfoKey() {
		// Unlike the display string, this includes the password in clear text. Neither the
		// connection name nor the database type is part of the key.
		StringBuilder sb = new StringBuilder();
		
		sb.append("ServerAddress=").append(this.getServerAddress());
		if(this.getPortNumber() != null) {
			sb.append(":").append(this.getPortNumber());
		}
		if(!StringHelper.isEmptyOrWhitespace(this.getServerInstance())) {
			sb.append("\\").append(this.getServerInstance());
		}
		sb.append(" DomainName=").append(this.getDomainName());
		sb.append(" DatabaseName=").append(this.getDatabaseName());
		sb.append(" UserName=").append(this.getUserName());
		sb.append(" Password=").append(this.getPassword());
		for(String sql: this.getConnectionModificationSQL()) {
			sb.append(" Additional SQL=").append(sql);
		}
		sb.append(" AutoCommit=").append(this.isAutoCommit());
		sb.append(" ReadOnly=").append(this.isReadOnly());	
		sb.append(" TxIsoLevel=").append(this.getTransactionIsolationLevel());
		return sb.toString();
	}
	
	/**
	 * Return true if this connection info has enough information to create a valid connection.
	 * @return true if has info to connect
	 */
	public boolean hasInfoToConnect() {
		// The server address is not checked. An empty instance string counts as present because
		// only null is tested.
		return this.getDatabaseName() != null && this.getDatabaseType() != null 
				&& (this.getServerInstance() != null || this.getPortNumber() != null);
	}
	/**
	 * Return true if the user name and password for this connection are empty, which in the JTDS driver
	 * means that windows authentication is used.
	 * @return true if windows authentication is used
	 */
	public boolean isWindowsAuthenticatedConnection() {
		return StringHelper.isEmptyOrWhitespace(this.getUserName())
				&& StringHelper.isEmptyOrWhitespace(this.getPassword());
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The connection name is not hashed, so infos differing only in label fall into the same
		// bucket.
		final int prime = 31;
		int result = 1;
		result = prime * result + caseInsensitiveHash(this.databaseName);
		result = prime * result + ((this.databaseType == null) ? 0 : this.databaseType.hashCode());
		result = prime * result + ((this.portNumber == null) ? 0 : this.portNumber.hashCode());
		result = prime * result + caseInsensitiveHash(this.serverAddress);
		result = prime * result + caseInsensitiveHash(this.domainName);
		result = prime * result + caseInsensitiveHash(this.serverInstance);
		result = prime * result + caseInsensitiveHash(this.userName);
		result = prime * result + caseInsensitiveHash(this.password);
		result = prime * result + (this.readOnly ? 1 : 0);
		result = prime * result + (this.autoCommit ? 1 : 0);
		result = prime * result + this.transactionIsolationLevel;
		// The getter is used so a null array hashes the same as an empty one, matching equals.
		result = prime * result + java.util.Arrays.hashCode(this.getConnectionModificationSQL());
		return result;
	}

	/**
	 * Hash a string so that values equal under equalsIgnoreCase hash alike; null hashes to 0.
	 */
	private static int caseInsensitiveHash(String s) {
		if (s == null)
			return 0;
		int h = 0;
		for (int i = 0; i < s.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
		}
		return h;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ConnectionInfo))
			return false;
		final ConnectionInfo other = (ConnectionInfo) obj;
		// The connection name, database name, server, domain, instance, user and password are
		// compared ignoring case. Type, port, SQL array, flags and isolation level must match
		// exactly.
		if (this.connectionName == null) {
			if (other.getConnectionName() != null)
				return false;
		} else if (!this.connectionName.equalsIgnoreCase(other.getConnectionName()))
			return false;
		if (this.databaseName == null) {
			if (other.databaseName != null)
				return false;
		} else if (!this.databaseName.equalsIgnoreCase(other.databaseName))
			return false;
		if (this.databaseType == null) {
			if (other.databaseType != null)
				return false;
		} else if (!this.databaseType.equals(other.databaseType))
			return false;
		if (this.portNumber == null) {
			if (other.portNumber != null)
				return false;
		} else if (!this.portNumber.equals(other.portNumber))
			return false;
		if (this.serverAddress == null) {
			if (other.serverAddress != null)
				return false;
		} else if (!this.serverAddress.equalsIgnoreCase(other.serverAddress))
			return false;
		if (this.domainName == null) {
			if (other.domainName != null)
				return false;
		} else if (!this.domainName.equalsIgnoreCase(other.domainName))
			return false;
		if (this.serverInstance == null) {
			if (other.serverInstance != null)
				return false;
		} else if (!this.serverInstance.equalsIgnoreCase(other.serverInstance))
			return false;
		if (this.userName == null) {
			if (other.userName != null)
				return false;
		} else if (!this.userName.equalsIgnoreCase(other.userName))
			return false;
		if (this.password == null) {
			if (other.password != null)
				return false;
		} else if (!this.password.equalsIgnoreCase(other.password))
			return false;
		if(!java.util.Arrays.equals(this.getConnectionModificationSQL(), other.getConnectionModificationSQL()))
			return false;
		if(this.isReadOnly() != other.isReadOnly())
			return false;
		if(this.isAutoCommit() != other.isAutoCommit())
			return false;
		if(this.getTransactionIsolationLevel() != other.getTransactionIsolationLevel())
			return false;
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public ConnectionInfo clone() throws CloneNotSupportedException {
		// super.clone copies field references, so the SQL array is replaced with a copy the clone
		// owns. All other fields stay shared with this instance.
		ConnectionInfo connInfo = (ConnectionInfo)super.clone();		
		connInfo.setConnectionModificationSQL(java.util.Arrays.copyOf(this.getConnectionModificationSQL(), this.getConnectionModificationSQL().length));
		return connInfo;
	}
}
