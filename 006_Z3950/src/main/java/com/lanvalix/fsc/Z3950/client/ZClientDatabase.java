package com.lanvalix.fsc.Z3950.client;

import java.io.Serializable;

/**
 * Connection settings for one Z39.50 target. All fields are public and can be set directly.
 */
public class ZClientDatabase
implements Serializable {

    private static final String CRLF = "\r\n";


    /**
     * 210 is the registered Z39.50 port. The no-argument constructor keeps it and the others
     * overwrite it.
     */
    public int port = 210;

    /**
     * siteName is used as an alias for the host server.
     */
    public String siteName = null;

    /**
     * host is the Z39.50 server name.
     */
    public String host = null;

    /**
     * dbName is the Z39.50 database name on the server.
     */
    public String dbName = null;

    /**
     * Group for server authentication
     */
    public String group = null;

    /**
     * User name for server authentication
     */
    public String user = null;

    /**
     * Password for server authentication
     */
    public String password = null;


    /**
     * Constructor
     */
    public ZClientDatabase() {;}


    /**
     * Constructor
     */
    public ZClientDatabase(String siteNameArg,
                           String hostArg, int portArg,
                           String dbNameArg) {
        this(siteNameArg, hostArg, portArg, dbNameArg,
             null, null, null);
    }


    /**
     * Constructor that sets all values simultaneously
     */
    public ZClientDatabase(String siteNameArg, String hostArg,
                           int portArg, String dbNameArg,
                           String groupArg, String userArg,
                           String passwordArg) {
        this.siteName = siteNameArg;
        this.host = hostArg;
        this.port = portArg;
        this.dbName = dbNameArg;
        this.group = groupArg;
        this.user = userArg;
        this.password = passwordArg;

        // set empty strings to null, make pw's easier to check
        if (this.group != null &&
            this.group.equals("")) this.group = null;
        if (this.group == null &&
            this.user != null &&
            this.user.equals("")) this.user = null;
        if (this.user == null &&
            this.password != null &&
            this.password.equals("")) this.password = null;
    }

    /**
     * Lists every field, the password included, one per CRLF-terminated line.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("ZClientDatabase" + CRLF);
        buf.append("  siteName..... " + this.siteName + CRLF);
        buf.append("  host......... " + this.host + CRLF);
        buf.append("  port......... " + this.port + CRLF);
        buf.append("  dbName....... " + this.dbName + CRLF);
        buf.append("  group........ " + this.group + CRLF);
        buf.append("  user......... " + this.user + CRLF);
        buf.append("  password..... " + this.password + CRLF);
        return buf.toString();
    }

}
