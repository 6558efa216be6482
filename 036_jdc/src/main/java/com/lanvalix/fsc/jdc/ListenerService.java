/*
 * Runs the UDP control endpoint that starts and stops slave processes. The constructor loads an
 * optional properties file, copies its entries into the system properties, and reads the slave
 * limit and the deployment folders. start wipes and recreates those folders, runs the receive loop
 * on a "Listener TCP" thread, and waits until the socket is bound or setup has failed. Each
 * datagram is split into a method name and a slave ID and dispatched to the create, destroy,
 * keep-alive, shutdown and restart handlers. Slaves are held in a synchronized map keyed by ID.
 * SlaveProcess instances report back through notifySlaveExited and notifySlaveDisallowed, and the
 * Callback methods supply the version and slave counts to a BroadcastService.
 */
package com.lanvalix.fsc.jdc;

import com.lanvalix.fsc.jdc.constants.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ListenerService implements BroadcastService.Callback
{
    private final static Logger logger = Logger.getLogger(ListenerService.class);

    /**
     * First port tried by findNextAvailableUDPPort when the LISTENER_PORT property is not set.
     */
    public static final int DEFAULT_LISTENER_PORT = 1074;
    /**
     * Size in bytes of the buffer passed to receiveDatagramPacket for each command.
     */
    public static final int DEFAULT_DATAGRAM_PACKET_SIZE = 256;

    public static final String METHOD_CREATE_SLAVE = "createSlave";
    public static final String METHOD_DESTROY_SLAVE = "destroySlave";
    public static final String METHOD_KEEP_ALIVE = "keepAlive";
    public static final String METHOD_SHUTDOWN = "shutdown";
    public static final String METHOD_SERVICE_RESTART = "serviceRestart";
    public static final String METHOD_SERVICE_UPGRADE = "upgradeJDC";

    public static final String PROPERTY_WORKING_FOLDER = "WORKING_FOLDER";
    public static final String PROPERTY_CONFIG_FILE_NAME = "CONFIG_FILE_NAME";
    public static final String PROPERTY_MAX_INSTANCES = "MAX_INSTANCES";
    public static final String PROPERTY_DEPLOYMENT_FOLDERS = "DEPLOYMENT_FOLDERS";
    public static final String PROPERTY_LISTENER_PORT = "LISTENER_PORT";

    private String version = null;

    /**
     * shouldStop ends the receive loop and also releases start's wait when setup fails; running
     * becomes true once the socket is bound.
     */
    private boolean shouldStop = false;
    private boolean running = false;
    private Thread thread = null;
    private String hostName = null;
    private int listenPort = 0;
    /**
     * Keyed by slave ID; the synchronized wrapper makes single get, put and remove calls atomic.
     */
    private Map<String,SlaveProcess> slaves = null;
    private DatagramSocket socket = null;
    private String workingFolder = null;
    private String[] deploymentFolders = null;
    private int maxSlaves = 0;
    /**
     * Round-robin cursor into deploymentFolders, advanced only by getNextDeploymentFolder.
     */
    private int deploymentIndex = 0;
    /**
     * Stays null when no configuration file exists and is then passed as is to SlaveProcess.start.
     */
    private Properties props = null;
    private ListenerBootStrap bootStrap = null;

    public ListenerService()
    {
      this(JDCUtils.getLocalHostName());
    }

    public ListenerService(String hostName, ListenerBootStrap bootStrap)
    {
        this(hostName);

        this.bootStrap = bootStrap;
    }

    public ListenerService(String hostName)
    {
        this.hostName = hostName;
        slaves = Collections.synchronizedMap(new HashMap<String, SlaveProcess>());
        shouldStop = running = false;
        // Defaults are one slave and a single "deployments" folder under the working folder;
        // loadConfiguration may override both.
        maxSlaves = 1;
        deploymentIndex = 0;
        workingFolder = System.getProperty(PROPERTY_WORKING_FOLDER, ".");
        deploymentFolders = new String[]
        {
            new File(workingFolder).getAbsoluteFile() + "/deployments"
        };
        // Must come last, because it reads workingFolder and overwrites the defaults set above.
        loadConfiguration();
    }

    public void start()
    {
        logger.info("Starting listener service.");

        for (int i = 0; i < deploymentFolders.length; i++)
        {
          File deploymentFolder = new File(deploymentFolders[i]);
          try
          {
            // Each folder is deleted and recreated so files left by earlier slaves are removed; if
            // deletion fails, the forced shutdown helper is called.
            if (deploymentFolder.exists() && !JDCUtils.deleteFolderAndContents(new File(deploymentFolders[i])))
            {
              logger.warn("Failed to cleanup '" + deploymentFolder.getCanonicalPath() + "'.  A system reboot may be necessary for this to succeed.");
              FileAndTaskHelper.forcablyShutDownJDCAndSlaves();
            }

            deploymentFolder.mkdirs();
          }
          catch(IOException ex)
          {
            logger.warn("Failed to configure deployment folder '" + deploymentFolder.getPath());
          }
        }

        Runnable runnable = new Runnable()
        {
            public void run()
            {
                ListenerService.this.run();
            }
        };

        new Thread(runnable, "Listener TCP").start();

        // Polls every 100 ms until run has bound the socket (running) or failed (shouldStop), so
        // after a successful start getListenPort is valid.
        while (!running && !shouldStop)
        {
            JDCUtils.sleep(100);
        }
    }

    public void stop()
    {
        logger.info("Stopping listener service");
        // Set before the socket is closed, so the receive loop treats the resulting IOException as
        // expected and exits instead of logging it.
        shouldStop = true;

        for (Iterator itr = slaves.values().iterator(); itr.hasNext();)
        {
            SlaveProcess slave = (SlaveProcess) itr.next();
            // Entries stay in the map here; only notifySlaveExited removes them.
            slave.destroy("stop");
        }

        // This is the primary way to get the Datagram socket unblocked
        // where we will acutally exit.
        JDCUtils.closeNoThrow(socket);
        if (thread != null)
        {
            thread.interrupt();
            try
            {
                // Waits up to 30 seconds for the receive loop to finish; an interrupt of the
                // calling thread is swallowed.
                thread.join(30000);
            }
            catch (InterruptedException ex)
            {
            }

        }
    }

    private void run()
    {
        logger.info("Listener service started.");
        thread = Thread.currentThread();

        version = JDCUtils.getJDCVersion();
        logger.info("JDC Version: " + version);

        try
        {
            // find potential ports for listeners...
            Integer udpPort = Integer.getInteger(PROPERTY_LISTENER_PORT);
            if (udpPort == null)
            {
                listenPort = JDCUtils.findNextAvailableUDPPort(DEFAULT_LISTENER_PORT);
            }
            else
            {
                listenPort = udpPort.intValue();
            }

            socket = new DatagramSocket(listenPort);

            System.err.println("local address " + socket.getLocalAddress());
            logger.info("Listener bound to port: " + listenPort + ".");
            // Releases the wait loop in start.
            running = true;
            while (!shouldStop)
            {
                String slaveID = null;
                try
                {
                    String[] args = JDCUtils.receiveDatagramPacket(socket, DEFAULT_DATAGRAM_PACKET_SIZE);
                    // Every command needs at least a method name and a slave ID; shorter packets
                    // reach the outer catch, are logged, and the loop continues.
                    if (args.length < 2)
                    {
                        throw new IOException("Malformed packet " + Arrays.toString(args));
                    }
                    String method = args[0];
                    slaveID = args[1];

                    if (logger.isDebugEnabled()) logger.debug("Packet received " + Arrays.toString(args));

                    try
                    {
                        if (METHOD_CREATE_SLAVE.equalsIgnoreCase(method))
                        {
                            // createSlave expects six fields: method, slave ID, reply host, reply
                            // port, minimum memory and maximum memory. A missing field or a bad
                            // number throws here and is logged by the inner catch.
                            String hostName = args[2];
                            int port = Integer.parseInt(args[3]);
                            int minMemory = Integer.parseInt(args[4]);
                            int maxMemory = Integer.parseInt(args[5]);
                            createSlave(hostName, port, slaveID, minMemory, maxMemory);
                        }
                        else if (METHOD_DESTROY_SLAVE.equalsIgnoreCase(method))
                        {
                            destroySlave(slaveID);
                        }
                        else if (METHOD_KEEP_ALIVE.equalsIgnoreCase(method))
                        {
                            keepAlive(slaveID);
                        }
                        else if (METHOD_SHUTDOWN.equalsIgnoreCase(method))
                        {
                            // Acts only when a bootstrap was passed to the constructor; the
                            // no-argument and host-only constructors leave it null, so the command
                            // does nothing.
                            if (bootStrap != null)
                            {
                                bootStrap.stop(0);
                            }
                        }
                        else if (METHOD_SERVICE_RESTART.equalsIgnoreCase(method))
                        {
                            FileAndTaskHelper.forcablyShutDownJDCAndSlaves();
                        }
                        else if (METHOD_SERVICE_UPGRADE.equalsIgnoreCase(method))
                        {
                            CommandLineExecuteHelper.getResultsFromDosCommand("net use \\\\fileserver.example <PASSWORD> /user:<USER>");
                            CommandLineExecuteHelper.getResultsFromDosCommand("cmd /c start \\\\fileserver.example\\Dept\\DEV\\PROJECTS\\JDC\\Install_JDC.bat");
                        }
                        else
                        {
                            throw new IOException("Unknown method " + method);
                        }
                    }
                    catch (Exception ex)
                    {
                        // A failed command is logged, and the loop goes on to the next packet.
                        logger.error("Failed to perform listener request Method: (" + method + ") SlaveID: (" + slaveID + " Payload: (" + Arrays.toString(args)+")", ex);
                    }
                }
                catch(IOException ex)
                {
                    // Closing the socket in stop makes the receive throw; checking shouldStop
                    // keeps that expected case out of the error log.
                    if (!shouldStop)
                    {
                        logger.error("Failed to process listener request", ex);
                    }
                }
            }
        }
        catch(IOException ex)
        {
            logger.error("Failed to create listener", ex);
            // start() waits until the service runs or stops
            shouldStop = true;
        }
        finally
        {
            JDCUtils.closeNoThrow(socket);
            // Cleared whether the loop ended normally or setup failed.
            running = false;
            logger.info("Listener service stopped.");
        }
    }

    private void destroySlave(String slaveID)
    {
        SlaveProcess currentSlave = slaves.get(slaveID);
        if (currentSlave != null)
        {
            logger.info("destroying slave " + currentSlave.toString());
            currentSlave.destroy("destroySlave");
        }
        else
        {
            logger.warn("received destroy for unknown slave (" + slaveID + ")");
        }
    }

    private void createSlave(String hostName, int port, String slaveID, int minMem, int maxMem)
    {
        logger.info("creating slave (" + slaveID + ")");
        try
        {
            String errorMessage = null;

            // Checks run in order: slave limit, then forbidden time frame. Each rejection sends a
            // status back to the requester's host and port and creates nothing; with maxSlaves at
            // 1 and one slave in the map, a second request gets MAX_SLAVES.
            if (slaves.size() >= maxSlaves)
            {
                errorMessage = "Max slaves reached.(" + maxSlaves + ")";
                logger.warn(errorMessage);
                JDCUtils.sendStatusMessage(hostName, port, slaveID, Status.MAX_SLAVES, errorMessage, false);
            }
            else if (JDCUtils.isForbiddenTimeFrame())
            {
                errorMessage = "Slaves cannot be created within forbidden time frame.";
                logger.warn(errorMessage);
                JDCUtils.sendStatusMessage(hostName, port, slaveID, Status.FORBIDDEN_TIME, errorMessage, false);
            }
            else
            {
                // The round-robin cursor advances even if the ID check below rejects the request.
                String deploymentBase = getNextDeploymentFolder();
                File deploymentFolder = new File(deploymentBase + "/" + slaveID);
                // The slave ID becomes a path segment, so canonical paths are compared to reject
                // IDs such as "../x" that resolve outside the chosen deployment folder.
                if (!isWithinFolder(new File(deploymentBase), deploymentFolder))
                {
                    throw new IOException("Invalid slave ID (" + slaveID + ")");
                }
                deploymentFolder.mkdirs();
                JDCUtils.copyFile(workingFolder + "/log4j.xml", deploymentFolder + "/log4j.xml");

                logger.info("Starting new slave " + slaveID);
                SlaveProcess slaveProcess = new SlaveProcess( this, slaveID, hostName, port, deploymentFolder);
                slaveProcess.start(workingFolder, props, minMem, maxMem);
                // Added to the map only after start returns without throwing, so a failed start
                // does not count against maxSlaves.
                slaves.put(slaveID, slaveProcess);
            }
        }
        catch (IOException ex)
        {
            // Any IOException from the ID check, the file copy or the slave start is reported to
            // the requester as FAILED, with the stack trace as text.
            logger.error("Failed to create slave (" + slaveID + ")", ex);

            String errorMessage = "Failed to create slave.\r\n" + JDCUtils.stackTraceToString(ex);
            JDCUtils.sendStatusMessage(hostName, port, slaveID, Status.FAILED, errorMessage, false);
        }
    }

    /**
     * Appending the separator keeps a sibling such as ".../deployments2" from matching the base
     * ".../deployments".
     */
    private static boolean isWithinFolder(File baseFolder, File candidate) throws IOException
    {
        String basePath = baseFolder.getCanonicalPath();
        if (!basePath.endsWith(File.separator))
        {
            basePath = basePath + File.separator;
        }
        return candidate.getCanonicalPath().startsWith(basePath);
    }

    private void keepAlive(String slaveID)
    {
        // Keep-alives for unknown IDs are ignored without logging.
        SlaveProcess slave = slaves.get(slaveID);
        if (slave != null)
        {
            slave.tickDeadmansTimer();
        }
    }

    void notifySlaveExited(String slaveID, int exitCode)
    {
        // Removed before being destroyed, so a repeated exit notice finds nothing and only logs a
        // warning.
        SlaveProcess slave = slaves.remove(slaveID);
        if (slave != null)
        {
            slave.destroy("notifySlaveExited");

            String message = "Slave " + slave.toString() + " has exited with code " + exitCode;
            JDCUtils.sendStatusMessage(slave.getRemoteHost(), slave.getRemotePort(), slaveID, Status.EXITED, message, true);
        }
        else
        {
            logger.warn("Notified of shutdown of slave (" + slaveID
                    + ") but could not find it in active slave list.");
        }
    }

    /**
     * The map entry is left in place: the slave is destroyed in the finally block for every
     * status, and removal is left to notifySlaveExited.
     */
    void notifySlaveDisallowed(String slaveID, Status status)
    {
        SlaveProcess slave = slaves.get(slaveID);
        if (slave != null)
        {
            try
            {
                // FORBIDDEN_TIME only sends a message before the final destroy; any other status
                // also destroys the slave early and runs the forced shutdown helper.
                if (status == Status.FORBIDDEN_TIME)
                {
                    logger.warn("Slave " + slave.toString()
                            + " is no longer allowed to run due to forbidden time restrictions");
                    JDCUtils.sendStatusMessage(slave.getRemoteHost(), slave.getRemotePort(), slaveID, Status.MESSAGE,
                            "Slave has been terminated due to forbidden time restrictions", true);
                }
                else
                {
                    logger.warn("Slave " + slave.toString()
                            + " has expired due to no keep-alive notifications");
                    JDCUtils.sendStatusMessage(slave.getRemoteHost(), slave.getRemotePort(), slaveID, Status.MESSAGE,
                            "Slave has expired due to no keep-alive notifications", true);

                    slave.destroy("notifySlaveDisallowed - no keepalive");
                    FileAndTaskHelper.forcablyShutDownJDCAndSlaves();
                }
            }
            finally
            {
                logger.warn("Slave " + slave.toString()
                        + " being destroyed because we reached the finally.");
                slave.destroy("notifySlaveDisallowed - finally");
            }
        }
        else
        {
            logger.warn("Notified of expiration of slave (" + slaveID
                    + ") but could not find it in active slave list.");
        }
    }

    private void loadConfiguration()
    {
        File configProps = null;
        InputStream is = null;
        try
        {
            // File name defaults to listener.properties in the working folder and can be
            // overridden with the CONFIG_FILE_NAME system property.
            configProps = new File(new File(workingFolder).getAbsolutePath() + "/"
                    + System.getProperty(PROPERTY_CONFIG_FILE_NAME, "listener.properties"));
            if (configProps.exists())
            {
                props = new Properties();
                is = new FileInputStream(configProps);
                props.load(is);

                // Copy the loaded values into the system properties.
                Iterator itr = props.keySet().iterator();
                while (itr.hasNext())
                {
                    String key = (String) itr.next();
                    // Copying makes settings such as LISTENER_PORT visible to Integer.getInteger
                    // in run.
                    System.setProperty(key, props.getProperty(key));
                }

                String stMaxSlaves = props.getProperty(PROPERTY_MAX_INSTANCES);
                if (stMaxSlaves != null)
                {
                    try
                    {
                        // An unparsable MAX_INSTANCES leaves the default of 1.
                        maxSlaves = Integer.parseInt(stMaxSlaves);
                    }
                    catch (NumberFormatException nfe)
                    {
                        ;
                    }
                }

                String deployments = props.getProperty(PROPERTY_DEPLOYMENT_FOLDERS);
                if (deployments != null)
                {
                    // A comma-separated list whose entries are used exactly as written, without
                    // trimming; each folder is created right away.
                    deploymentFolders = deployments.split(",");
                    for (int i = 0; i < deploymentFolders.length; i++)
                    {
                        File file = new File(deploymentFolders[i]);
                        file.mkdirs();
                    }
                }
            }
        }
        catch (IOException ex)
        {
            // configProps is assigned before anything here can throw IOException, so its path is
            // available for the message.
            logger.error("failed to load configuration file " + configProps.getPath(), ex);
        }
        finally
        {
            JDCUtils.closeNoThrow(is);
        }
    }

    public String getHostName()
    {
        return hostName;
    }

    public int getListenPort()
    {
        return listenPort;
    }

    public int getSlaveCount()
    {
        return slaves.size();
    }

    public SlaveProcess getSlaveProcess(String slaveID)
    {
        return slaves.get(slaveID);
    }

    void setMaxSlaves(int maxSlaves)
    {
      this.maxSlaves = maxSlaves;
    }

    public int getMaxSlaves()
    {
        return maxSlaves;
    }

    public String[] getDeploymentFolders()
    {
        return deploymentFolders;
    }

    private String getNextDeploymentFolder()
    {
        String deployment = deploymentFolders[deploymentIndex];
        // Cycles through the folders: with three folders, successive calls use indexes 0, 1, 2, 0.
        deploymentIndex = (deploymentIndex + 1) % deploymentFolders.length;
        return deployment;
    }



    // BroadcastService.Callback interface...
    public Properties getProperties()
    {
        // Builds a new snapshot on every call, so broadcasts show the slave count at the moment
        // they are sent.
        Properties props = new Properties();
        props.put(ListenerInformation.PROPERTY_VERSION, version);
        props.put(ListenerInformation.PROPERTY_MAX_SLAVE_COUNT, String.valueOf(getMaxSlaves()));
        props.put(ListenerInformation.PROPERTY_RUNNING_SLAVE_COUNT, String.valueOf(getSlaveCount()));
        return props;
    }

    public void notifyListenerAlive(ListenerInformation info)
    {
        // not used by the listener service
    }

    public void notifyListenerDead(ListenerInformation info)
    {
        // not used by the listener service
    }
}
