/*
 * Lists the supported database kinds. Each one pairs a lookup description with a JDBC driver class
 * name, a JDBC URL prefix and a default port, and getDBType maps a description back to its
 * constant.
 */
package com.lanvalix.fsc.commons.database.types;

public enum DBType {
    MS_SQLSERVER_JTDS("mssql_jtds", "net.sourceforge.jtds.jdbc.Driver", "jdbc:jtds:sqlserver://",1433),
    MS_SQLSERVER("mssql", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "jdbc:microsoft:sqlserver://",1433),
    MYSQL("mysql", "com.mysql.jdbc.Driver", "jdbc:mysql://",3306);

	private String desc;
	private String driver;
	private String url;
    
    private Integer port;
	
	private DBType(String desc, String driver, String url, Integer port) {
		this.desc = desc;
		this.driver = driver;
		this.url = url;
		this.port = port;
		
	}
	
	public String getDescription() {
		return desc;
	}

	public String getDriver() {
		return driver;
	}

	public String getUrl() {
		return url;
	}
	
	public Integer getPort() { 
	    return port;
	}
	
	/**
	 * Compares the trimmed input with each description, ignoring case, so " MySQL " yields MYSQL.
	 * Null or unmatched input returns null.
	 */
	public static DBType getDBType(String desc) {
		if (desc != null) {
			for (DBType type : DBType.values()) {
				if (type.getDescription().equalsIgnoreCase(desc.trim())) {
					return type;
				}
			}
		}
		return null;
	} 
}
