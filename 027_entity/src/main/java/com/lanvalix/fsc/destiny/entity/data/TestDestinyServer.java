package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.ProcessOutputRedirector;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.RMIContextManager;
import com.lanvalix.fsc.common.consortium.RMIContextManagerException;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.FailoverSpecs;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.consortium.ejb.DistrictCreationFacade;
import com.lanvalix.fsc.destiny.util.consortium.ejb.DistrictCreationFacadeBean;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.jbosshelper.jmx.JMXDelegation;
import com.lanvalix.fsc.jdc.JDCUtils;
import com.lanvalix.fsc.test.TransientTestObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * A comprehensive JBoss server and that contains the entire Destiny application as a functional unit.
 */
@TransientTestObject
public class TestDestinyServer implements ITestWrapper
{
    private static Logger logger = Logger.getLogger(TestDestinyServer.class);
    private static final long MAX_STARTUP_WAIT = 300000;
    
    /**
     * Static and shared by every instance. It is captured only on the first switch and never
     * cleared, so restoreContextManager always returns to the manager that was in place before any
     * TestDestinyServer switched.
     */
    private static ContextManager originalContextManager = null;

    private boolean isInitialized = false;
    private String serverName = null;
    private String databaseName = null;
    /**
     * Becomes false only through setDatabaseToUse. When true, createDatabase creates the database
     * and remove drops it.
     */
    private boolean databaseOwned = true;
    private boolean consortium = false;
    private boolean enableRemoteDebugging = false;
    
    private Integer jndiPort = null;
    private Integer rmiObjectPort = null;
    private Integer jndiRmiPort = null;
    private Integer httpPort = null;
    private Integer ajpPort = null;
    private Integer httpsPort = null;
    private Integer zServerPort = null;
    private Integer remoteDebugPort = null;
    
    private Integer pooledInvokerPort = null;
    private Integer invokerLocatorPort = null;
    private Integer classloaderPort = null;
    private Integer ejb3ConnectorPort = null;
    private Integer destinyAuthAPIPort = null;

    private String dbIdentifier = null;
    private int minJBossMemory = 300;
    private int maxJBossMemory = 300;

    private String districtResourcesDir = null;
    private String serverDir = null;
    private String configPropsFile = null;
    /**
     * Overlaid on the copied config.properties only when add() writes the file. Properties set
     * after add() do not reach the file used by start().
     */
    private Properties props = new Properties(); // incoming config properties

    private String testEmailOutputFile = null;

    private Process process = null;
    private ProcessOutputRedirector redirector = null;
    
    private RMIContextManager myContextManager = null;

    public static final String DEFAULT_CONTACT_EMAIL = "userName@noemailaddress.com";


    /**
     * Constructs a valid, but unusable TestDestinyServer.
     * @param consortium true if this server will have an associated consortium database
     */
    public TestDestinyServer(boolean consortium)
    {
        this( consortium, null );
    }

    /**
     * Constructs a valid, but unusable TestDestinyServer.
     * @param consortium true if this server will have an associated consortium database
     * @param namePrefix a prefix for the server name
     */
    public TestDestinyServer(boolean consortium, String namePrefix)
    {
        this.consortium = consortium;

        dbIdentifier = RandomHelper.getASCII7String(5);
        databaseName = RandomHelper.getDatabaseName();
        serverName = RandomHelper.getASCII7String(5);

        if ( namePrefix != null ) {
            serverName = namePrefix + "_" + serverName;
        }

        // Runs before isInitialized is set, so a rejected instance is never cleaned up by
        // finalize.
        if ( ! UtilTestSetup.isTestSingleThreaded() ) {
            throw new UnsupportedOperationException( "TestDestinyServer objects can only be added to tests that run single threaded.  "
                                                   + "You must either SET static field TEST_MODE=\"CONSORTIUM\" or RUNS_STANDALONE=true at the top of your test" );
        }

        // Mail is written to a per-server file in the temp dir; getTestEmailOutputFile returns its
        // path.
        testEmailOutputFile = FileHelper.getTmpDir() + "/" + serverName + ".email.txt";
        setConfigProperty("FAILOVER_CONTACT_SMTP_HOST", "DestinySMTPServer:" + testEmailOutputFile ); // special uri for test framework
        setConfigProperty("FAILOVER_CONTACT_SMTP_USERNAME", "userName");   // dummy
        setConfigProperty("FAILOVER_CONTACT_SMTP_PASSWORD", "password");   // dummy
        setConfigProperty("FAILOVER_CONTACT_SMTP_PORT", "4730");   // dummy
        setConfigProperty("FAILOVER_CONTACT_EMAIL", DEFAULT_CONTACT_EMAIL);

        // Set last, so finalize runs remove only for an instance whose constructor completed, not
        // one rejected by the single-thread check.
        isInitialized = true;
    }

    /**
     * @return the unique server id
     */
    public String getServerName()
    {
        return serverName;
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception
    {
        // siteID and conn are ignored.
        add();
    }

    /**
     * Add this TestDestinyServer instance so that it can be started, stopped, and 
     * used in your test.
     * @throws Exception
     */
    public void add() throws Exception
    {
        // get open ports or use defaults
        
        if ( httpPort == null ) {
            // Ports are probed only when still null, so ports set through the setters before add()
            // win; the fail-over factories rely on this. Each search begins at the shown default.
            httpPort = new Integer(URLHelper.findOpenPort(8080, "HTTP", 5));
        }
        if ( ajpPort == null ) {
            ajpPort = new Integer(URLHelper.findOpenPort(8015, "AJP", 5));
        }
        if ( httpsPort == null ) {
            httpsPort = new Integer(URLHelper.findOpenPort(444, "HTTPS", 5));
        }
        if ( jndiPort == null ) {
            jndiPort = new Integer(URLHelper.findOpenPort(1101, "JNDI", 5));
        }
        if ( rmiObjectPort == null ) {
            rmiObjectPort = new Integer(URLHelper.findOpenPort(4470, "RMI_OBJECT", 10));
        }
        if ( zServerPort == null ) {
            zServerPort = new Integer(URLHelper.findOpenPort(211, "ZSERVER", 5));
        }

        if ( pooledInvokerPort == null ) {
            pooledInvokerPort = new Integer(URLHelper.findOpenPort(4450, "POOLED_INVOKER", 5));
        }
        if ( invokerLocatorPort == null ) {
            invokerLocatorPort = new Integer(URLHelper.findOpenPort(4455, "INVOKER_LOCATOR", 5));
        }
        if ( classloaderPort == null ) {
            classloaderPort = new Integer(URLHelper.findOpenPort(8884, "CLASSLOADER_PORT", 5));
        }
        if ( jndiRmiPort == null ) {
            jndiRmiPort = new Integer(URLHelper.findOpenPort(1080, "JNDI_RMI_PORT", 5));
        }
        if ( destinyAuthAPIPort == null ) {
            destinyAuthAPIPort = new Integer(URLHelper.findOpenPort(7778, "DESTINYAUTHAPI_PORT", 5));
        }
        if ( ejb3ConnectorPort == null ) {
            ejb3ConnectorPort = new Integer(JDCUtils.findNextAvailableTCPPort(3875));
            logger.info("Utilizing open port EJB3_CONNECTOR_PORT " + ejb3ConnectorPort);
        }
        if ( enableRemoteDebugging && remoteDebugPort == null ) {
            remoteDebugPort = new Integer(URLHelper.findOpenPort(5000, "REMOTE_DEBUG_PORT", 5 ));
        }

        // Order matters. buildExecutableCommand needs districtResourcesDir, the "-c" parameter
        // needs the copied server dir, and the server loads "<serverName>.properties", which must
        // exist before start. That file needs every port, the database name and dbIdentifier.
        createDatabase();

        createDistrictResources();

        createServerDir();

        createConfigProperties();
        
        start();
    }

    /**
     * Remove this TestDestinyServer instance. This method will stop the Destiny server and delete
     * all generated files and directories.
     */
    @Override
    public void remove()
    {
        try {
            // The server is stopped first so it no longer uses the database when the database is
            // dropped.
            terminate( true );
        
            if ( databaseOwned ) {
                // Sends the drop request to the default server instead of this one, which has just
                // been stopped.
                useDefaultInstance();  // deleting a database for a server that may be the default server can be wrong
                
                DistrictCreationFacade districtCreationFacade = (DistrictCreationFacade)EJBFactory.lookup(DistrictCreationFacadeBean.class);
                districtCreationFacade.removeDistrictDatabase( DbUtilCommon.SQL_SA_PASSWORD, databaseName);
            }
        
            if ( districtResourcesDir != null ) {
                DestinyFileHelper.deleteDistrictResourcesFolders(logger, "Remove TestDestinyServer ("+serverName+")", districtResourcesDir);
            }
            
            // serverDir and configPropsFile stay null if add() failed before creating them; the
            // checks skip those steps.
            if ( ! StringHelper.isEmpty(serverDir) && ! FileHelper.deleteDirectoryAndContents(serverDir) ) {
                logger.error("Could not remove server dir '"+serverDir+"' for server '"+serverName+"'");
            }
            
            if ( ! StringHelper.isEmpty(configPropsFile) && ! (new File(configPropsFile)).delete() ) {
                logger.error("Could not remove config props file '"+configPropsFile+"' for server '"+serverName+"'");
            }
        }
        catch ( Exception ex ) {
            // Any failure skips the remaining cleanup steps; it is logged and not rethrown, so
            // remove never throws.
            logger.error("!!!!Failed to cleanup the TestDestinyServer instance '"+serverName+"'", ex);
            ex.printStackTrace(System.err);
        }
    }

    public void start() throws Exception
    {
        // may be running the test from another instance
        TestDestinyServer prevServer = (TestDestinyServer)UserContext.getMyTransientObject(EntityTestSetup.USERCONTEXT_PROPERTY_TESTDESTINYSERVER);
        // The previous server must be read before useMe overwrites the same UserContext entry; the
        // outer finally switches back to it.
        try {
            // Each start launches a new process, so a manager built for an earlier process must
            // not be reused; switchContextManager creates a fresh one on demand.
            myContextManager = null;  // will be replaced with a lazily initialized manager
        
            String cmd = buildExecutableCommand();
            logger.info("Starting destiny server...");
            process = Runtime.getRuntime().exec(cmd, null, new File(URLHelper.getJBossHome() + "/bin"));
    
            redirector = new ProcessOutputRedirector(process, "Destiny Server "+serverName);
            new Thread(redirector).start();
            
            // @todo: We need a more precise way to determine when the server has fully started.
            //        "Finished initalizing Destiny components" does not guarantee this server will
            //        be the Active server when this is a fail-over environment.
            redirector.waitForMessage("Finished initalizing Destiny components", MAX_STARTUP_WAIT);
            
            // Output is read by the redirector thread from the moment the process starts, so the
            // startup message cannot be missed. Once the message is seen, the JMX instance may
            // still not be registered. useMe(5000) therefore retries for up to 5 seconds. Lookup
            // caches are cleared so EJB lookups reach this process and not stubs cached for
            // another server. FAILOVER_CURRENT_MODE is seeded from FAILOVER_MODE because isActive
            // reads the current mode, not the configured one.
            try {
                useMe( 5000 );
                EJBHelper.clearLookupCaches();
                UtilTestFacade utf = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
                String startupMode = utf.remoteGetRemoteProperty("FAILOVER_MODE");
                utf.remoteSetRemoteProperty("FAILOVER_CURRENT_MODE", startupMode);
            }
            finally {
                restoreContextManager();
            }
        }
        finally {
            if ( prevServer != null ) prevServer.useMe(); // restore if we were in some context before
        }
    }

    /** 
     * Terminate the destiny server without waiting for it to come down on its own. 
     */
    public void terminate()
    {
        terminate( false );
    }

    /** 
     * Terminate the destiny server.
     * @param withGracefulShutdown true if terminate the server in this JVM give it a chance to shut down 
     */
    public void terminate( boolean withGracefulShutdown )
    {
        // may be running the test from another instance
        TestDestinyServer prevServer = (TestDestinyServer)UserContext.getMyTransientObject(EntityTestSetup.USERCONTEXT_PROPERTY_TESTDESTINYSERVER);
        try {
            // With graceful shutdown, the server gets up to 30 s to exit by itself, then up to 30
            // s more after destroy. The process is polled every 250 ms.
            if ( isRunning() ) {
                try {
                    useMe();
                
                    if ( process != null ) {
                        if ( withGracefulShutdown ) {
                            shutdown();  // still need to kill the process even if this is successful
                        }
                        if ( isRunning() ) {
                            logger.warn("Destroying running process for server '" + serverName + "'...");
                            process.destroy();
                        }
                        // now wait a while for it to die
                        long endTime = System.currentTimeMillis() + 1000*30; // 30 sec
                        while ( System.currentTimeMillis() < endTime && isRunning() ) {
                            try {
                                Thread.sleep(250);
                            }
                            catch ( InterruptedException ex ) {}
                        }
                        process = null;
                    }
                }
                finally         
                {
                    EJBHelper.clearLookupCaches();
                    restoreContextManager();
                }
            }

            // Reached when the process exists but has already exited or was not tracked as
            // running; its handle is still released.
            if ( process != null ) {
                process.destroy();
                process = null;
                try {
                    Thread.sleep(100);  // wait for process to die from destroy()
                }
                catch ( InterruptedException ex ) {}
            }
        }
        finally
        {
            if ( prevServer != null ) prevServer.useMe(); // restore if we were in some context before
        }
    }
    
    /**
     * Requests a shutdown of this server and waits up to 30 seconds for it to exit.
     * 
     * @return true if the server has exited
     * 
     * @see #waitForServerShutdown(long)
     */
    public boolean shutdown()
    {
        boolean result = false;
        
        if ( getJNDIURL() != null ) {
            try {
                JMXDelegation delegate = new JMXDelegation( getJNDIURL(), new ObjectName("jboss.system:type=Server") );
                delegate.invoke("exit", new Object[0], new String[0]);
                result = waitForServerShutdown(30000); // try for up to 30 seconds to exit gracefully
            }
            catch ( Exception ex ) {
                // A refused connection means the server is already down, so it is not logged; the
                // result stays false.
                if ( ! FailoverSpecs.isConnectionRefused(ex) ) {
                    logger.error("Failed to shutdown server '"+serverName+"' at "+getJNDIURL(), ex);
                }
            }
        }
        
        return result;
    }
    
    /**
     * Wait for this server to shutdown.
     * 
     * @param timeoutMS maximum number of milliseconds to wait for server to exit
     * @return true if server has terminated
     */
    public boolean waitForServerShutdown(long timeoutMS)
    {
        // process must be non-null. exitValue throws IllegalThreadStateException while the process
        // runs, so a return means it has exited. With 30000 ms and 250 ms sleeps there are at most
        // about 120 polls.
        boolean result = false;
        
        long endTime = System.currentTimeMillis() + timeoutMS;
        while ( System.currentTimeMillis() < endTime ) {
            try {
                process.exitValue(); // all we are interested in is the exception
                result = true;
                break; // end shutdown wait on first exit
            }
            catch ( IllegalThreadStateException ex ) {
                try {
                    Thread.sleep(250);
                }
                catch ( InterruptedException ex1 ) {}
            }
        }
        
        return result;
    }
        

    @Override
    protected void finalize() throws Throwable
    {
        if ( isInitialized == true ) {
            remove();
        }
    }

    public void reloadFromEntity() throws Exception
    {
        // not applicable for this instance
    }

    /**
     * Setup the current environment so the methods in this test class will communicate directly with the server in this instance.
     * When a maximum wait is given, retries for up to that many milliseconds while the server's JMX instance is not yet available.
     * @see #useMe()
     * @param maxWaitMillisForJMXInstance maximum milliseconds to wait, or null to not wait
     */
    private void useMe( Integer maxWaitMillisForJMXInstance )
    {
        // The naming URL, HTTP base URI and JMX URL are bound to the calling thread's UserContext,
        // so only this thread is redirected.
        UserContext userContext = UserContext.getMyThreadUserContext();
        
        // direct methods to this specific server in this JVM
        userContext.putTransientObject("java.naming.provider.url", getJNDIURL());
        userContext.putTransientObject("tomcat.base.uri", getHTTPURL());
        userContext.putTransientObject("JMX_URL", getJNDIURL());
        
        long startMillis = System.currentTimeMillis();
        while ( true ) {
            try {
                switchContextManager();
            }
            catch ( RMIContextManagerException e ) {
                // Only a missing JMX instance is retried, and only when a wait was given; any
                // other failure is rethrown at once. With 5000 ms the switch is retried every 100
                // ms, roughly 50 times, before a wrapping exception is thrown.
                RMIContextManagerException me = e;
                if (  maxWaitMillisForJMXInstance != null && me.isInstanceNotFoundException() ) {
                    // we may be trying to hit the server too quickly
                    if ( maxWaitMillisForJMXInstance + startMillis > System.currentTimeMillis() ) {
                        // continue trying
                        me = null;
                        MiscHelper.sleep(100);
                    }
                    else {
                        me = new RMIContextManagerException("Waited for "+maxWaitMillisForJMXInstance+" and TestDestinyServer "+getJNDIURL()+" did not become available", me);
                    }
                }
                if ( me != null ) throw me;
                continue;
            }
            // This server is recorded as current only after the switch succeeded, so the "previous
            // server" seen by other methods is always a switched-to server.
            break; // success
        }
    
        // this status is connected to the UserContext (thread) we are running in
        UserContext.putMyTransientObject(EntityTestSetup.USERCONTEXT_PROPERTY_TESTDESTINYSERVER, this);
    }

    /**
     * Setup the current environment so the methods in this test class will communicate directly with the server in this instance.
     * This does not wait for the server to become available.
     * @see #useMe(Integer)
     */
    public void useMe()
    {
        useMe( null );
    }

    /**
     * Set a configuration property in this Destiny server that differs from the default config.properties
     * @param name
     * @param value
     */
    public void setConfigProperty(String name, String value)
    {
        // Must be called before add(); values under the keys createConfigProperties sets
        // explicitly, such as DB_NAME or JNDI_PORT, are overwritten there.
        props.put(name, value);

    }

    public Integer getHttpPort()
    {
        return httpPort;
    }

    public void setHttpPort(int httpPort)
    {
        this.httpPort = Integer.valueOf(httpPort);
    }

    public Integer getHttpsPort()
    {
        return httpsPort;
    }

    public void setHttpsPort(int httpsPort)
    {
        this.httpsPort = Integer.valueOf(httpsPort);
    }

    public Integer getJndiPort()
    {
        return jndiPort;
    }

    public void setJndiPort(int jndiPort)
    {
        this.jndiPort = Integer.valueOf(jndiPort);
    }

    public Integer getRmiObjectPort()
    {
        return rmiObjectPort;
    }

    public void setRmiObjectPort(int rmiObjectPort)
    {
        this.rmiObjectPort = Integer.valueOf(rmiObjectPort);
    }


    public Integer getZServerPort()
    {
        return zServerPort;
    }

    public void setZServerPort(int zServerPort)
    {
        this.zServerPort = Integer.valueOf(zServerPort);
    }

    public int getMaxJBossMemory()
    {
        return maxJBossMemory;
    }

    public void setMaxJBossMemory(int maxJBossMemory)
    {
        this.maxJBossMemory = maxJBossMemory;
    }

    public int getMinJBossMemory()
    {
        return minJBossMemory;
    }

    public void setMinJBossMemory(int minJBossMemory)
    {
        this.minJBossMemory = minJBossMemory;
    }

    public String getDbIdentifier()
    {
        return dbIdentifier;
    }

    public void setDbIdentifier(String dbIdentifier)
    {
        this.dbIdentifier = dbIdentifier;
    }

    public String getDatabaseName()
    {
        return databaseName;
    }

    /**
     * Use an existing database for this server instead of creating a new one.  This database will not be removed when this server instance terminates.
     * @param databaseName
     */
    public void setDatabaseToUse(String databaseName)
    {
        // Must be called before add(). The database is then neither created by add() nor dropped
        // by remove().
        this.databaseName = databaseName;
        this.databaseOwned = false;
    }

    public boolean isConsortium()
    {
        return consortium;
    }

    public boolean isEnableRemoteDebugging()
    {
        return enableRemoteDebugging;
    }

    public void setEnableRemoteDebugging(boolean enableRemoteDebugging)
    {
        this.enableRemoteDebugging = enableRemoteDebugging;
    }
    
    public String getTestEmailOutputFile()
    {
        return testEmailOutputFile;
    }

    public String getJNDIURL()
    {
        return "jnp://" + getHostName() + ":" + jndiPort.toString();
    }

    public String getHTTPURL()
    {
        return "http://" + getHostName() + ":" + httpPort;
    }

    /**
     * Returns the hostname, e.g. for jnp:// connections.
     * @return the hostname as returned by <code>InetAddress.getLocalHost().getHostName()</code>
     */
    public String getHostName()
    {
        // Returns null when the local host name cannot be resolved; the URLs built from it then
        // contain "null".
        String host = null;
        try {
            host = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException ex) {
            logger.error("Cannot get host address", ex);
        }
        return host;
    }

    /**
     * @return true when this destiny process is running.
     */
    public boolean isRunning()
    {
        // False both before start and after the process has exited; the exitValue call only
        // distinguishes the two.
        boolean running = (process != null);
        if ( running ) {
            try {
                process.exitValue(); // all we are interested in is the exception
                running = false;     // process has exited if we get here
            }
            catch ( IllegalThreadStateException ex ) { }
        }
        return running;
    }

    /**
     * Tests if this server is active; used to determine which server in a fail-over environment is active
     * @return true when this fail-over server is the active one
     */
    public boolean isActive()
    {
        // Any failure, including an unreachable server, yields false. The mode comparison ignores
        // case.
        boolean result = false;

        // may be running the test from another instance
        TestDestinyServer prevServer = (TestDestinyServer)UserContext.getMyTransientObject(EntityTestSetup.USERCONTEXT_PROPERTY_TESTDESTINYSERVER);
        try {
            useMe();
    
            UtilTestFacade utf = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
            String mode = utf.remoteGetRemoteProperty("FAILOVER_CURRENT_MODE");
            result = ((mode != null) && ("active".equalsIgnoreCase(mode)));
        }
        catch ( Exception ex ) {
            logger.error( "Cannot check isActive on server '" + getServerName() + "' ex:" + ex.toString() );
        }
        finally {
            restoreContextManager();
            if ( prevServer != null ) prevServer.useMe(); // restore if we were in some context before
        }
        return result;
    }

    /*--------------------------------------------------------------------------
     * Private implemtnation
     *-------------------------------------------------------------------------- */

    private void createDatabase() throws IOException, BaseException, RemoteException
    {
        // Only an owned database is created; a shared one, as for a passive fail-over server,
        // already exists.
        if ( databaseOwned ) {
            String tempFolder = (new File(FileHelper.getTmpDir())).getCanonicalPath();
    
            if (consortium) {
                logger.info("Creating the consortium database " + databaseName + "...");

                DistrictCreationFacade districtCreationFacade = (DistrictCreationFacade)EJBFactory.lookup(DistrictCreationFacadeBean.class);
                districtCreationFacade.createConsortiumDatabase_testOnly(databaseName, tempFolder, tempFolder, DbUtilCommon.SQL_SA_PASSWORD, DbUtilCommon.CIRCCATADMIN_PASSWORD);

            }
            else {
                logger.info("Creating the district database " + databaseName + "...");
    
                DistrictCreationFacade districtCreationFacade = (DistrictCreationFacade)EJBFactory.lookup(DistrictCreationFacadeBean.class);
                districtCreationFacade.createDistrictDatabase_testOnly(databaseName, tempFolder, tempFolder, 1, DbUtilCommon.SQL_SA_PASSWORD);
            }
        }
        else {
            logger.info( "Using existing database " + databaseName + "..." );
        }
    }

    /**
     * Create the specific dirs for the district resources directory of this server.
     * @throws Exception upon a directory creation failure
     */
    private void createDistrictResources() throws Exception
    {
        logger.info("Creating district resources...");

        // The folder is a sibling of the configured district resources path, suffixed with the
        // server name, so several test servers never share it.
        districtResourcesDir = new File( URLHelper.getDistrictResourcesPath() ).getParent(); 
        districtResourcesDir = districtResourcesDir + "/districtResources." + serverName;

        DestinyFileHelper.createDistrictResourcesFolders(logger, "Add TestDestinyServer", districtResourcesDir);

    }

    /**
     * The destiny server configuration is copied as a template into server/<serverName>;
     * buildExecutableCommand rewrites "-c destiny" so JBoss runs from this copy.
     */
    private void createServerDir() throws IOException
    {
        logger.info("Creating server directory...");

        String fromServerDir = URLHelper.getJBossHome() + "/server/destiny";
        serverDir = URLHelper.getJBossHome() + "/server/" + serverName;

        FileHelper.copyFolder(new File(fromServerDir + "/conf"), new File(serverDir + "/conf"));
        FileHelper.copyFolder(new File(fromServerDir + "/deploy"), new File(serverDir + "/deploy"));
        FileHelper.copyFolder(new File(fromServerDir + "/lib"), new File(serverDir + "/lib"));
    }

    /**
     * Read the wrapper.conf file and build the java command line to run the
     * Destiny server
     * 
     * @return the command which the runtime can execute to start this destiny
     *         server
     * @throws Exception 
     */
    private String buildExecutableCommand() throws Exception
    {
        logger.info("Building command String...");
        
        File jbossHome = new File( URLHelper.getJBossHome() );
        // The JRE is expected in a "java" folder next to JBoss home.
        String javaCmd = (new File(jbossHome.getParentFile().getAbsolutePath() + "/java/jre/bin/java")).getCanonicalPath();
        
        StringBuilder command = new StringBuilder(javaCmd);
        
        List<String> wrapperAdditionalProps = new ArrayList<String>();
        List<String> wrapperClasspath = new ArrayList<String>();
        List<String> wrapperAppParams = new ArrayList<String>();
        String javaLibraryPath = "";

        // Heap sizes and the per-server properties come before the wrapper.conf entries, which are
        // appended after them.
        wrapperAdditionalProps.add( "-Xms" + minJBossMemory + "m" );
        wrapperAdditionalProps.add( "-Xmx" + maxJBossMemory + "m" );
        wrapperAdditionalProps.add( "-DCONFIG_PROPERTIES_NAME=" + serverName  + ".properties" );
        wrapperAdditionalProps.add( "-DSERVER_NAME=" + serverName  );
        wrapperAdditionalProps.add( "-DOVERRIDE.DISTRICT_RESOURCES_DIR=" + districtResourcesDir );
        if ( enableRemoteDebugging && remoteDebugPort != null ) {
            wrapperAdditionalProps.add( "-Xdebug" );
            wrapperAdditionalProps.add( "-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address="+remoteDebugPort.toString() );
        }

        String wrapperPath = URLHelper.getJBossHome() + "/bin/";
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(new File(wrapperPath + "wrapper.conf")));

            String line = r.readLine();
            while (line != null) {
                if ( line.startsWith("wrapper.java.classpath") ) {
                    // The value is everything after the first '='. Commented-out "#" lines do not
                    // match the prefixes and are skipped. For the library path, the last matching
                    // line wins.
                    wrapperClasspath.add( line.substring( line.indexOf('=') + 1 ) );
                }
                else if ( line.startsWith("wrapper.java.additional") ) {
                    wrapperAdditionalProps.add( line.substring( line.indexOf('=') + 1 ) );
                }
                else if ( line.startsWith("wrapper.app.parameter") ) {
                    wrapperAppParams.add( line.substring( line.indexOf('=') + 1 ) );
                }
                else if ( line.startsWith("wrapper.java.library.path") ) {
                    javaLibraryPath = line.substring(line.indexOf('=') + 1) ;
                }
                line = r.readLine();
            }
        }
        catch ( IOException ex ) {
            throw new BaseException("Failed to parse wrapper configuration ", ex);
        }
        finally
        {
            FileHelper.closeNoThrow(r);
        }

        Iterator<String> itr = wrapperAdditionalProps.iterator();
        while ( itr.hasNext() ) {
            command.append(" ").append(itr.next());
        }
        
        command.append(" -Djava.library.path=\"").append(javaLibraryPath).append( "\"" );
        
        command.append(" -classpath \"");
        itr = wrapperClasspath.iterator();
        while ( itr.hasNext() ) {
            // Every entry is followed by ';', e.g. "a.jar;b.jar;".
            command.append(itr.next()).append(";");
        }
        command.append("\"");
        
        itr = wrapperAppParams.iterator();
        while ( itr.hasNext() ) {
            String str = itr.next();
            if ( str.indexOf("-c destiny") >= 0 ) {
                // Only the first "-c destiny" in each parameter is replaced.
                str = StringHelper.replaceFirst(str, "-c destiny", "-c "+ serverName );
            }
            
            command.append(" ").append( str );
        }
        
        return command.toString();
    }

    /**
     * Create a config.properties for this destiny server; this will copy
     * config.properties in the bin directory and add instance specific
     * properties to it.
     */
    private void createConfigProperties() throws Exception
    {
        logger.info("Creating configuration properties...");
        String binPath = URLHelper.getFSCBinPath() + "/";
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            String incomingPath = binPath + "config.properties";
            fis = new FileInputStream(incomingPath);
            configPropsFile = binPath + serverName + ".properties";
            // The output file is created, and configPropsFile recorded, before the base file is
            // loaded, so remove still deletes it if loading fails.
            fos = new FileOutputStream(configPropsFile);

            Properties configProps = new Properties();
            configProps.load(fis);
            
            Iterator itr = props.keySet().iterator();
            while ( itr.hasNext() ) {
                String key = (String)itr.next();
                // The base file is overridden first by setConfigProperty values, then by the fixed
                // keys below.
                configProps.put( key, props.get(key) );
            }
            
            configProps.put("DB_NAME", databaseName);
            configProps.put("DB_IDENTIFIER", dbIdentifier);
            configProps.put("SA_PASSWORD", DbUtilCommon.SQL_SA_PASSWORD);
            configProps.put("TOMCAT_PORT", httpPort.toString());
            configProps.put("TOMCAT_AJP_PORT", ajpPort.toString());
            configProps.put("SECURE_TOMCAT_PORT", httpsPort.toString());
            configProps.put("JNDI_PORT", jndiPort.toString());
            configProps.put("RMI_OBJECT_PORT", rmiObjectPort.toString());
            configProps.put("POOLED_INVOKER_PORT", pooledInvokerPort.toString());
            configProps.put("INVOKER_LOCATOR_PORT", invokerLocatorPort.toString());
            configProps.put("CLASSLOADER_PORT", classloaderPort.toString());
            configProps.put("JNDI_RMI_PORT", jndiRmiPort.toString());
            configProps.put("EJB3_CONNECTOR_PORT", ejb3ConnectorPort.toString());
            configProps.put("DESTINYAUTHAPI_PORT", destinyAuthAPIPort.toString());
            configProps.put("ZSERVER_PORT", zServerPort.toString());
            
            configProps.store(fos, "Configuration for " + serverName);
        }
        finally {
            FileHelper.closeNoThrow(fis);
            FileHelper.closeNoThrow(fos);
        }
    }

    public Integer getAjpPort()
    {
        return ajpPort;
    }

    public void setAjpPort(int ajpPort)
    {
        this.ajpPort = Integer.valueOf(ajpPort);
    }

    public void setEJB3Port(int ejb3Port) {
        this.ejb3ConnectorPort = Integer.valueOf( ejb3Port );
    }

    /**
     * Switch to a context manager that is specific to this remote instance.
     * @see #restoreContextManager()
     */
    public synchronized void switchContextManager()
    {
        UserContext userContext = UserContext.getMyThreadUserContext();

        if ( myContextManager == null ) {
            myContextManager = new RMIContextManager();
        }
        
        // Only the first switch records the original; a later switch from another server's manager
        // must not replace it.
        if ( originalContextManager == null ) {
            originalContextManager = ContextManager.getContextManager();
        }
        
        ContextManager.setContextManager_TEST_ONLY(myContextManager);
        userContext.setDistrictContext(myContextManager.getDefaultDistrictContext());
    }
    
    /**
     * Restore the original context manager.
     * @see #switchContextManager
     */
    public static void restoreContextManager()
    {
        // Does nothing if no server ever switched. Otherwise the thread's district context is
        // reset to the test setup's district.
        if ( originalContextManager != null ) {
            ContextManager.setContextManager_TEST_ONLY( originalContextManager );
            UserContext.getMyThreadUserContext().setDistrictContext(EntityTestSetup.getTestSetupDistrictContext()); // @todo: may consider other districts from UserContext
        }
    }

    
    /*--------------------------------------------------------------------------
     * Interface: ITestWrapper
     *-------------------------------------------------------------------------- */
    
    @Override
    public String getCleanupName()
    {
        return "TestDestinyServer";
    }

    @Override
    public boolean isDistrictObject()
    {
        return true;
    }

    
    /*--------------------------------------------------------------------------
     * Special test setups
     *-------------------------------------------------------------------------- */

    /**
     * Initializes a new active server catered for fail-over.
     * 
     * @param consortiumMode true if this is a consortium server
     * @return the new active server
     * @throws Exception
     */
    public static TestDestinyServer createFailoverActiveInstance( boolean consortiumMode ) throws Exception
    {
        // JNDI and EJB3 ports are fixed now, not in add(), so createFailoverPassiveInstance can
        // point the passive server at them before either server is added.
        TestDestinyServer server = new TestDestinyServer( consortiumMode, "act" );
        server.setConfigProperty("FAILOVER_MODE", "active");
        server.setJndiPort( URLHelper.findOpenPort(1101, "Active instance JNDI Port", 5) );
        server.setEJB3Port( URLHelper.findOpenPort(3875, "Active instance EJB3 Port", 5) );
        return server;
    }

    public void resetActiveInstance() throws Exception
    {
        // Ports and mode reach the server only through the config file that add() writes.
        setConfigProperty("FAILOVER_MODE", "active");
        setJndiPort( URLHelper.findOpenPort(1101, "Active instance JNDI Port", 5) );
        setEJB3Port( URLHelper.findOpenPort(3875, "Active instance EJB3 Port", 5) );
    }

    /**
     * Initializes a new passive server related to an active fail-over server.
     * @see #createFailoverActiveInstance(boolean)
     * @param activeInstance
     * @return the new passive server
     * @throws Exception
     */
    public static TestDestinyServer createFailoverPassiveInstance( TestDestinyServer activeInstance ) throws Exception
    {
        // The active instance must already have a JNDI port; the passive search starts one above
        // it. Both instances must still be un-added, since peer settings are written to their
        // config files by add().
        TestDestinyServer passiveInstance = new TestDestinyServer( activeInstance.isConsortium(), "pas" );
        passiveInstance.setConfigProperty("FAILOVER_MODE", "passive");   
        passiveInstance.setJndiPort( URLHelper.findOpenPort( activeInstance.getJndiPort().intValue()+1, "Passive instance JNDI Port", 5 ) );
        passiveInstance.setEJB3Port( URLHelper.findOpenPort( 3880, "Passive instance EJB3 Port", 5 ) );
        // The passive server does not own this database, so removing it never drops the active
        // server's database.
        passiveInstance.setDatabaseToUse( activeInstance.getDatabaseName() ); // must reuse the same database (system is clustered environment)
        
        // point both server instances to each other
        activeInstance.setConfigProperty("FAILOVER_PEER_HOSTNAME", passiveInstance.getHostName()+":"+passiveInstance.getJndiPort().toString());
        // Each peer is given as host:jndiPort of the other server.
        passiveInstance.setConfigProperty("FAILOVER_PEER_HOSTNAME", activeInstance.getHostName()+":"+activeInstance.getJndiPort().toString());
        activeInstance.setConfigProperty("FAILOVER_PEER_DB_IDENTIFIER", passiveInstance.getDbIdentifier());   
        passiveInstance.setConfigProperty("FAILOVER_PEER_DB_IDENTIFIER", activeInstance.getDbIdentifier());    
        
        return passiveInstance;
    }

    /**
     * Remove calls that direct Hibernate activity to this server.
     */
    public static void useDefaultInstance()
    {
        // Clears this thread's redirection and current-server entry, so later calls go to the
        // default server.
        UserContext.putMyTransientObject("java.naming.provider.url", null);
        UserContext.putMyTransientObject("tomcat.base.uri", null);
        restoreContextManager();

        UserContext.putMyTransientObject(EntityTestSetup.USERCONTEXT_PROPERTY_TESTDESTINYSERVER, null);
    }
}
