/*
 * Keeps one process-wide manager that owns an array of ZServer instances, built one per
 * ZServerConfig, and starts or stops them by thread id. Every static helper routes through the
 * lazily created instance from getManager(). Configuration must come before startup, because
 * startServer only walks the array that setServerConfig built. Replacing the configuration first
 * stops any existing servers with the short kill timeout, and stopSession reaches into each
 * server's list of child sessions to halt those that match.
 */
package com.lanvalix.fsc.Z3950.server;

import java.util.List;

import org.apache.log4j.Logger;

public class ZServerManager {

    public static long TIMEOUT_STOP = 10000; // 10 seconds
    /**
     * One millisecond, used when reconfiguring, so old servers are asked to stop but are barely
     * waited on before being replaced.
     */
    public static long TIMEOUT_KILL = 1;
    /**
     * 1000 * 60 * 15 = 900000 ms, which ZServerConfig copies into its sessionTimeout default.
     */
    public static int TIMEOUT_SESSION = 1000 * 60 * 15; // 15 minutes in
                                                        // milliseconds
    public static final int ID_ANY = -1;

    private static ZServerManager zServerManager = null;

    private static Logger logger = Logger.getLogger(ZServerManager.class);

    private ZServer[] servers = null;

    /*__________________________________________________________________________
     * Constructor
     *__________________________________________________________________________*/
    private ZServerManager() {
           servers = new ZServer[0];
    }

    /*__________________________________________________________________________
     * Public methods (static)
     *__________________________________________________________________________*/

    public static ZServerManager getManager() {
        // Created on the first call, so every static helper below shares the same servers array.
        if (zServerManager == null) {
            zServerManager = new ZServerManager();
        }
        return zServerManager;
    }

    /***************************************************************************
     * Sets the configuration parameters for the server
     */
    public static void setServerConfig(ZServerConfig serverConfig) {
        // A null config is ignored and the current servers are kept; otherwise it is wrapped in a
        // one-element array.
        if (serverConfig != null) {
            ZServerConfig[] serverList = new ZServerConfig[1];
            serverList[0] = serverConfig;
            getManager().setServerConfig(serverList);
        }
    }

    /***************************************************************************
     * Sets the configuration parameters for the servers
     */
    public static void setServerConfigs(ZServerConfig[] serverList) {
        // A null array is passed through, and the instance method below ignores it.
        getManager().setServerConfig(serverList);
    }

    /***************************************************************************
     * Stops a server, attempts good clean-up
     */
    public static void shutdown() {
        getManager().stopServer(TIMEOUT_STOP);
    }

    /***************************************************************************
     * Starts a server
     */
    public static void startup() {
        getManager().startServer();
    }

    /*__________________________________________________________________________
     * Instance methods
     *__________________________________________________________________________*/

    /***************************************************************************
     * Sets the configuration parameters for the servers
     */
    public void setServerConfig(ZServerConfig[] list) {
        if (list != null) {
            // Existing servers are stopped first; otherwise they would keep running after the
            // array loses its reference to them.
            if (servers.length > 0) {
                stopServer(TIMEOUT_KILL);
            }
            // Servers are only constructed here, not started; startup() or startServer() must
            // follow.
            servers = new ZServer[list.length];
            for (int i = 0; i < list.length; i++) {
                ZServerConfig zc = list[i];
                servers[i] = new ZServer(zc);
            }
        }
    }

    /***************************************************************************
     * Starts the server listening for connections
     */
    public void startServer() {
        // Each server is started through the id lookup, so the same stopped-or-running check
        // applies to all.
        for (int i = 0; i < servers.length; i++)
            startServer(servers[i].getZThreadId());
    }

    public void startServer(int id) {
        int i = 0;
        for (i = 0; i < servers.length; i++) {
            if (servers[i].getZThreadId() == id) {
                // Only a stopped server is started; a running one is logged and left alone, so
                // calling startup twice is harmless.
                if (servers[i].isStopped()) {
                    servers[i].start();
                    logger.info(servers[i].getName() + Res.b.getString("HAS_STARTED"));
                } else {
                    logger.info(servers[i].getName() + Res.b.getString("ALREADY_RUNNING"));
                }
                // Each ZServerThread takes a fresh id from an incrementing counter, so the first
                // match is the only one.
                break;
            }
        }
    }

    /***************************************************************************
     * 
     * @param timeout
     *            - time to stop server in milliseconds
     */
    public void stopServer(long timeout) {
        for (int i = 0; i < servers.length; i++)
            stopServer(timeout, servers[i].getZThreadId());
    }

    public void stopServer(long timeout, int id) {
        int i = 0;
        for (i = 0; i < servers.length; i++) {
            if (servers[i].getZThreadId() == id) {
                // Halting is skipped for a stopped server, but HAS_STOPPED is logged in both
                // cases.
                if (!servers[i].isStopped()) {
                    servers[i].halt(timeout);
                }
                logger.info(servers[i].getName() + Res.b.getString("HAS_STOPPED"));
                break;
            }
        }
    }

    /***************************************************************************
     * Stops active sessions for server - and purges resources associated with
     * threads.
     * 
     * @param timeout
     *            - time to stop session in milliseconds
     */
    public void stopSession(long timeout) {
        stopSession(timeout, ID_ANY);
    }

    public void stopSession(long timeout, int id) {
        for (int i = 0; i < servers.length; i++) {
            // This is the server's synchronized child list, which each session adds itself to when
            // its run begins and removes itself from when it ends.
            List sessions = servers[i].threads;
            for (int j = 0; j < sessions.size(); j++) {
                ZServerThread zthread = (ZServerThread) sessions.get(j);
                // ID_ANY (-1) never equals a real id, because ids start at 1, so it selects every
                // session of every server.
                if (id == ID_ANY || zthread.getZThreadId() == id) {
                    zthread.halt(timeout);
                }
            }
        }
    }

    /*__________________________________________________________________________
     * Overrides from Object class 
     *__________________________________________________________________________*/

    @Override
    public String toString() {
        String CRLF = "\r\n";
        StringBuffer sb = new StringBuffer();
        sb.append("ZServerManager:" + CRLF);
        // servers starts as an empty array, so an unconfigured manager reports that no ZServers
        // are configured.
        if (servers == null || servers.length == 0) {
            sb.append("No ZServers configured" + CRLF);
        } else {
            for (int i = 0; i < servers.length; i++) {
                ZServer zs = servers[i];
                sb.append("  host............. " + zs.getBindingAddress() + CRLF);
                sb.append("  port............. " + zs.getBindingPort() + CRLF);
                sb.append("  dbname........... " + zs.databaseName + CRLF);
                sb.append("  max sessions..... " + zs.maxSessions + CRLF);
                sb.append("  databean name.... " + zs.databean.getName() + CRLF);
                sb.append("  databean class... " + zs.databean.getClass().getName() + CRLF);
                sb.append(zs.authenticator.toString());
            }
        }
        return sb.toString();
    }

}
