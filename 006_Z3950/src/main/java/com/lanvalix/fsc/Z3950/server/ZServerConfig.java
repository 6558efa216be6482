package com.lanvalix.fsc.Z3950.server;

import com.lanvalix.fsc.Z3950.server.authenticate.Authenticate;
import com.lanvalix.fsc.Z3950.server.interfaces.Databean;

/**
 * Plain holder for one server's settings. ZServerManager builds one ZServer from each instance,
 * and fields may be changed directly after construction.
 */
public class ZServerConfig {

    public static final String TEST_Z3950_MS_TO_WAIT_BEFORE_CONNECTING = "TEST_Z3950_MS_TO_WAIT_BEFORE_CONNECTING";

    public static final int MAX_SESSIONS = 50;

    public int maxSessions = MAX_SESSIONS;

    public int port = 210;

    public String host = null;

    public String dbName = null;

    public Databean databean = null;

    public Authenticate authenticator = null;

    /**
     * Neither constructor sets this or serverSocketBacklog, so they keep these defaults unless the
     * public fields are assigned.
     */
    public int serverSocketTimeout = 2000;

    public int serverSocketBacklog = 5;

    /**
     * Copies ZServerManager.TIMEOUT_SESSION (900000 ms) when the object is created, so later
     * changes to that static do not reach existing configs.
     */
    public int sessionTimeout = ZServerManager.TIMEOUT_SESSION;

    /***************************************************************************
     * Constructs a server configuration using DEFAULT max sessions and NO
     * User/Group Authentication
     */
    public ZServerConfig(String host, int port, String dbName, Databean db) {
        // Uses MAX_SESSIONS (50) and a null authenticator, which the six-argument constructor
        // documents as allowing any connection.
        this(host, port, MAX_SESSIONS, dbName, db, null);
    }

    /***************************************************************************
     * Constructs a server configuration object that provides configuration for
     * a single Z3950 Server.<br>
     * <br>
     * 
     * <br>
     * To set Authentication for your server, you will need to pass in an object
     * that extends the Authenticate class. Z3950 comes with a best
     * effort standard user/password/IP authentication strategy.
     * 
     * @param host
     *            String binding (server address) value for server
     * @param port
     *            int value of port number
     * @param maxSessions
     *            maximum sessions allowed
     * @param dbName
     *            String name of server
     * @param db
     *            Databean object that represents the underlying datasource
     * @param auth
     *            Authenticate object to handle user/group/password/ip
     *            authentication. NULL permitted to allow ANY connection.
     */
    public ZServerConfig(String host, int port, int maxSessions, String dbName, Databean db, Authenticate auth) {
        this.host = host;
        this.port = port;
        this.dbName = dbName;
        this.databean = db;
        this.authenticator = auth;
        this.maxSessions = maxSessions;
    }

    @Override
    public String toString() {
        String CRLF = "\r\n";
        StringBuffer sb = new StringBuffer();
        sb.append("ZServerConfig:" + CRLF);
        sb.append("  host.................." + host + CRLF);
        sb.append("  port.................." + port + CRLF);
        sb.append("  dbname................" + dbName + CRLF);
        sb.append("  max sessions.........." + maxSessions + CRLF);
        sb.append("  sessionTimeout........" + sessionTimeout + CRLF);
        // databean must be non-null here. authenticator may be null and is then left out.
        sb.append("  databean.............." + databean.getName() + CRLF);
        sb.append("  serverSocketTimeout..." + serverSocketTimeout + CRLF);
        sb.append("  serverSocketBacklog..." + serverSocketBacklog + CRLF);
        sb.append("  databean class... " + databean.getClass().getName() + CRLF);
        if (authenticator != null) {
            sb.append(authenticator.toString());
        }
        return sb.toString();
    }

}
