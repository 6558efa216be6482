package com.lanvalix.fsc.jdc;

import com.lanvalix.fsc.jdc.constants.Status;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;

/**
 * This class is a Java DataCenter master controller.
 */
public class SlaveManager implements BroadcastService.Callback {

   private static final Logger logger = Logger.getLogger(SlaveManager.class);
   private String version = null;
   private ServerSocketChannel serverChannel = null;
   private Thread thread = null;
   private Map<String,Slave> slaves = null;
   private int listenPort = 0;
   private Set<ListenerInformation> availableListeners = null;
   private BroadcastService broadcast = null;
   private boolean shouldStop = false;


   /***
    * The port the listener uses by default
    */
   public final static int DEFAULT_LISTENER_PORT = 1059;

   /***
    * Controls if the IP address is used as the unique identifier for the slave
    * hosts.<br>
    * This is used by the listener service to compute the actual server that
    * the slave is running on.<br>
    * If set to false, then the host name is used as returned by the operating
    * system.<br>
    * If set to true, then the IP address is used which will contain the
    * network card name as well.  This property provides us more flexibility,
    * but also means all hosts must consistently be defined by either their
    * names or IP addresses only
    */
   public static final boolean USE_IP_ADDR_FOR_COMMUNICATIONS = true;

   /**
    * Creates a new instance
    */
   public SlaveManager() {
      // These collections are shared by the accept thread, the request handler threads and the
      // broadcast callbacks, hence the synchronized wrappers.
      slaves = Collections.synchronizedMap(new HashMap<>());
      availableListeners = Collections.synchronizedSet(
         new TreeSet<>());
      // A private object used only as the monitor between start() and run().
      startToken = new Serializable() {};
      this.version = JDCUtils.getJDCVersion();
      JDCUtils.parseAdditionalHostInfo();
   }

   /**
    * Starts the slave manager
    */
   public void start() {
      logger.info("Starting slave manager");
      logger.info("JDC Version: " + version);
      Runnable runnable = new Runnable() {
         public void run() {
            SlaveManager.this.run();
         }
      };
      new Thread(runnable,"SlaveManager TCP").start();
      // Waits up to 30 s for run() to bind the server socket, because createSlave sends listenPort
      // to listeners and that value is only set once the bind succeeds. If the bind fails, nothing
      // notifies and this returns after the full timeout.
      synchronized(startToken) {
         try {
            startToken.wait(30000);
         } catch(InterruptedException ex) {}
      }
      // The broadcast service must exist before any query: queryListeners() calls
      // broadcast.query() directly and needs start() to have reached this point.
      this.broadcast = new BroadcastService(this);
      broadcast.start();
      this.scanForListeners(2,1000);
   }


   /**
    * Sends the given number of listener queries, sleeping the given milliseconds between them but
    * not before the first; for example 2 and 1000 cost one 1 s sleep. Replies arrive through
    * notifyListenerAlive.
    */
   public void scanForListeners(int iterations, int sleep) {
      try {
         for (int i = 0; i < iterations; i++) {
            if (i > 0) JDCUtils.sleep(sleep);
            queryListeners();
         }
      } catch (NoRouteToHostException ex) {
         logger.warn("Cannot run broadcasting service because because " +
            "network host controller could not be found");
      } catch (IOException ex) {
         logger.warn("Failed to query for listeners via broacasting service",
            ex);
      }
   }

   /**
    * Shuts down the slave manager.  All connected slaves will be shutdown.
    */
   public void stop() throws IOException {
      logger.info("Stopping slave manager");
      if (broadcast != null) {
         broadcast.stop();
      }
      // Iterate over a copy, because shutdownSlave, destroySlave and request handler threads
      // remove entries from the map during the loop.
      Iterator<Slave> itr = new ArrayList<Slave>(slaves.values()).iterator();
      while (itr.hasNext()) {
         Slave slave = itr.next();
         try {
            shutdownSlave(slave,30000);
         } catch(Exception ex) {
            logger.warn("Failed to shutdown slave (" + slave.getSlaveID() + ")."
               + "  Invoking destroy.");
            // Falls back to destroying the slave without waiting when an orderly shutdown fails or
            // times out.
            destroySlave(slave);
         }
      }
      shouldStop = true;
      // Closing the channel makes the blocked accept in run() throw, so the loop can see
      // shouldStop; shouldStop is set first so that exit is treated as a requested stop.
      JDCUtils.closeNoThrow(serverChannel);
      if (thread != null) {
         try {
            // Waits for the accept thread for at most 30 s.
            thread.join(30000);
         } catch(InterruptedException ex) {}
      }
   }

   private Object startToken = null;

   private void run() {
      // Recorded so stop() can join this thread.
      this.thread = Thread.currentThread();
      logger.info("Slave manager started.");
      try {
         listenPort = JDCUtils.findNextAvailableTCPPort(
            DEFAULT_LISTENER_PORT);
         serverChannel = ServerSocketChannel.open();
         serverChannel.socket().bind(new InetSocketAddress(listenPort));
         logger.debug("Slave Manager listening on port: " +
            serverChannel.socket().getLocalPort() + ".");
         // Notify only after the bind, so start() resumes with listenPort set.
         synchronized(startToken) {
            startToken.notifyAll();
         }

         //// The main loop
         while (!shouldStop) {
            try {
               PeerToPeerSocket peerSocket =
                  PeerToPeerSocket.accept(serverChannel, "UTF-8");
               RequestHandler handler = new RequestHandler(peerSocket,this);
                // Each connection gets its own thread, so the loop returns to accept at once.
                new Thread(handler,"SlaveManager TCP Request " + 
                  peerSocket.getPort()).start();
            } catch(IOException ex) {
               if (!serverChannel.isOpen()) {
                  throw ex;
               }
               logger.error("Failed to obtain socket for request on server socket",
                  ex);
            }
         }
      } catch(IOException ex) {
         // A closed channel means stop() closed it on purpose, so only failures while the channel
         // is still open are logged as errors.
         if (serverChannel.isOpen()) {
            logger.error("Failed to obtain socket for request on server socket",
               ex);
         }
         return;
      } finally {
         logger.info("Slave manager stopped.");
      }

   }

   /**
    * Finds a known listener whose host name or IP address matches the given host, ignoring case.
    * Returns null if none matches after two scans.
    */
   private ListenerInformation locateListener(String hostName)
      throws IOException {
      ListenerInformation listener = null;
      // Query, then wait the multicast reply time, so replies can reach availableListeners before
      // it is scanned.
      queryListeners();
      JDCUtils.sleep(BroadcastService.MULTICAST_DEFAULT_WAIT);
      String ipAddress = null;
      try {
         // If the name cannot be resolved, ipAddress stays null and only host names are compared.
         ipAddress = JDCUtils.resolveIP(hostName);
      } catch(java.net.UnknownHostException ex) {}

      // With a retryCount of 1 the set is scanned twice, with one extra query and wait between the
      // scans, and never after the last one.
      int retryCount = 1;
      while (listener == null && retryCount >= 0) {
         // Iterating a synchronized set requires holding its lock.
         synchronized(availableListeners) {
            Iterator<ListenerInformation> itr =
               availableListeners.iterator();
            while (itr.hasNext()) {
               ListenerInformation currentContact = itr.next();
               if (currentContact.getHostName().equalsIgnoreCase(hostName)) {
                  listener = currentContact;
                  break;
               }
               if (ipAddress != null) {
                  if (currentContact.getIpAddress().equalsIgnoreCase(
                     ipAddress)) {
                     listener = currentContact;
                     break;
                  }
               }
            }
         }
         if (listener == null) {
            //// We did not find the listener, so try again
            if ((retryCount--) > 0) {
               queryListeners();
               JDCUtils.sleep(BroadcastService.MULTICAST_DEFAULT_WAIT);
            }
         }
      }
      return listener;
   }

   /**
    * Instantiates a slave at the specified host. If the host name contains
    * a port ("host:port"), that port is contacted directly; otherwise the
    * host is resolved to a running listener via broadcasting.
    * @param hostName  The host name of a machine that is running the
    *    listener, optionally followed by ":port".
    * @param maxWaitForStart The maximum amount of time to wait for the
    *    construction to be finished, in milliseconds. If not constructed
    *    by this time, a timeout exception will be thrown.
    *    Pass 0 ot indicate indefinite timeout.
    * @return A new slave instance
    * @throws SlaveFailedException if the slave creation fails
    */
   public Slave createSlave(String hostName, SlaveController controller,
      long maxWaitForStart) throws SlaveFailedException {
      Slave slave = null;
      String host = null;
      int port = -1;
      // "host:port" uses the given port directly; for example "a:1:2" gives host "a" and port 1. A
      // non-numeric port throws NumberFormatException.
      String[] args = hostName.split(":");
      if (args.length > 1) {
         host = args[0];
         port = Integer.parseInt(args[1]);
      } else {
         //// since no port was specified, find the port to contact the listener
         //// at
         try {
            ListenerInformation listener = locateListener(hostName);
            if (listener == null) {
               throw new SlaveFailedException(Status.FAILED,"Failed to " +
                  "locate listener at host " + hostName + " to contact.");
            }
            // A max slave count of 0 or less is not treated as a limit here.
            if (listener.getCurrentSlaveCount() >=
                  listener.getMaxSlaveCount() &&
                  listener.getMaxSlaveCount() > 0) {
               throw new SlaveFailedException(Status.MAX_SLAVES,
                  "Listener at " + hostName + " is running at the maximum " +
                  "number of slaves it allows");
            }
            host = listener.getHostName();
            port = listener.getPort();
         } catch(IOException ex) {
            throw new SlaveFailedException(Status.FAILED,
               "Failed to locate port for " + hostName + " via broadcasting",
               ex);
         }
      }
      slave = createSlave(host,port,controller,maxWaitForStart);
      return slave;
   }

   /**
    * Instantiates a slave at the specified host on the specified port.<p>
    * A create request is sent to the listener at the host, which then
    * connects back to this slave manager once the slave has started.
    * @param hostName The host name to create the slave on
    * @param port The port the listener is running on
    * @param maxWaitForStart The maximum amount of time to wait for the
    *    construction to be finished, in milliseconds. If not constructed
    *    by this time, a timeout exception will be thrown.
    *    Pass 0 ot indicate indefinite timeout.
    * @return The new slave
    * @throws SlaveFailedException If the slave cannot be created
    */
   public Slave createSlave(String hostName, int port,
      SlaveController controller, long maxWaitForStart)
      throws SlaveFailedException {
      Slave slave = new Slave(this,controller,hostName,port);
      // Register the slave before sending the create request. The listener connects back, and
      // RequestHandler finds the slave by this ID through getSlave(); without the entry, that
      // callback is ignored.
      slaves.put(slave.getSlaveID(),slave);
      try {
         String localHostName = null;
         localHostName = InetAddress.getLocalHost().getHostAddress();
         // The request carries the slave ID, this host's address and listenPort, so the new slave
         // can connect back here, plus the controller's memory bounds.
         JDCUtils.sendDatagramPacket(hostName,port,"createSlave",
            slave.getSlaveID(),localHostName,String.valueOf(listenPort),
            String.valueOf(controller.getMinMemory()),
            String.valueOf(controller.getMaxMemory()));
         // Returns once RequestHandler connects the slave or reports a failure. A value of 0 waits
         // without limit.
         slave.waitForStarted(maxWaitForStart);
         SlaveFailedException ex = slave.getException();
         if (ex != null) {
            destroySlaveNoThrow(slave);
            throw ex;
         }
         return slave;
      } catch(TimeoutException ex) {
         // Removing the slave from the map means a connection arriving after the timeout is
         // ignored.
         destroySlaveNoThrow(slave);
         throw new SlaveFailedException(Status.TIMEOUT,
            "Timed out waiting for slave " + slave.toString() + " to be " +
            "created", ex);
      } catch(java.io.IOException ioe) {
         destroySlaveNoThrow(slave);
         throw new SlaveFailedException(Status.UNKNOWN,
            "i/o exception communicating with listener",ioe);
      }
   }

   /**
    * Creates a slave at the specified listener. If the listener's port is
    * not known (-1), the listener is first located by its ip address.
    * @param listener The listener to create the slave at
    * @param controller The controller for the new slave
    * @param maxWaitForStart used in call to createSlave
    * @return Slave
    * @throws SlaveFailedException If the listener cannot be located or the
    * slave cannot be created
    */
   public Slave createSlave(ListenerInformation listener,
      SlaveController controller, long maxWaitForStart)
      throws SlaveFailedException {
      try {
         // A port of -1 means the listener's port is unknown, so it is found again by IP address.
         if (listener.getPort() == -1) {
            ListenerInformation foundListener = locateListener(
               listener.getIpAddress());
            if (foundListener == null) {
               throw new SlaveFailedException(Status.RESOURCE_NOT_FOUND,
                  "Failed to locate slave " + listener.toString());
            }
            listener = foundListener;
         }
      } catch(IOException ex) {
         throw new SlaveFailedException(Status.FAILED,
            "Failed to locate port for listener hostName" +
            listener.getHostName(),ex);
      }
      return createSlave(listener.getHostName(),listener.getPort(),controller,
         maxWaitForStart);
   }

   /**
    * Instantiates a slave at the least busy available listener that has
    * capacity for new slaves.
    * @param maxWaitForStart The maximum amount of time to wait for the
    *    construction to be finished, in milliseconds. If not constructed
    *    by this time, a timeout exception will be thrown.
    *    Pass 0 ot indicate indefinite timeout.
    * @return The new slave
    * @throws SlaveFailedException if the new slave failed to build
    */
   public Slave createSlave(SlaveController controller, long maxWaitForStart)
      throws SlaveFailedException {
      Slave slave = null;
      try {
         ListenerInformation listener = getNextAvailableListener(null);
         if (listener == null) {
            throw new SlaveFailedException(Status.FAILED,
               "Failed to locate a listener to contact");
         }
         // A max slave count of 0 or less is not treated as a limit here.
         if (listener.getCurrentSlaveCount() >=
               listener.getMaxSlaveCount() &&
               listener.getMaxSlaveCount() > 0) {
            throw new SlaveFailedException(Status.MAX_SLAVES,
               "Failed to locate any listeners with capacity " +
               "to run more slaves");
         }
         slave = createSlave(listener.getHostName(),listener.getPort(),
            controller,maxWaitForStart);
         return slave;
      } catch(IOException ex) {
         throw new SlaveFailedException(Status.FAILED,
            "Failed to locate a listener via broadcasting",ex);
      }
   }

   /**
    * Gets a value indicating if the specified host is running a listener.
    * Performs broadcasting to detect available listeners when no port is
    * given; otherwise the known listeners are checked.
    * @param hostName The host name
    * @param port The listening port
    * @return true if a listener is available.
    * @throws IOException If an i/o occurs
    */
   public boolean isListening(String hostName, Integer port)
      throws IOException {
      boolean found = false;
      if (port == null) {
         found = locateListener(hostName) != null;
      } else {
         ListenerInformation info = new ListenerInformation(hostName,
            port.intValue());
         synchronized(availableListeners) {
            // availableListeners is a TreeSet, so contains() matches by compareTo rather than
            // equals; the probe only needs the fields that ordering uses.
            found = availableListeners.contains(info);
         }
      }
      return found;
   }

   /**
    * Shutsdown a listener
    * @param info The host information
    * @throws IOException If the listener cannot be shutdown
    */
   public void shutdownListener(ListenerInformation info) throws IOException {
      try {
         JDCUtils.sendDatagramPacket(info.getHostName(),info.getPort(),
            "shutdown",null);
      } catch(Exception ex) {
         throw new IOException("Failed to shutdown listener " + 
            info.toString() + "\r\n" + JDCUtils.stackTraceToString(ex));
      }
   }
   
   /**
    * Restarts the service of a listener
    * @param info The host information
    * @throws IOException If the listener service cannot be restarted
    */
   public void serviceRestartListener(ListenerInformation info) throws IOException {
      try {
         logger.warn("serviceRestartListener called.");
         JDCUtils.sendDatagramPacket(info.getHostName(),info.getPort(),
            "serviceRestart",null);
      } catch(Exception ex) {
         throw new IOException("Failed to restart listener service " + 
            info.toString() + "\r\n" + JDCUtils.stackTraceToString(ex));
      }
   }

   /**
    * Asks a listener to upgrade its JDC installation
    * @param info The host information
    * @throws IOException If the upgrade request cannot be sent
    */
   public void upgradeListener(ListenerInformation info) throws IOException {
      try {
         logger.warn("upgradeListener called.");
         JDCUtils.sendDatagramPacket(info.getHostName(),info.getPort(),
            "upgradeJDC",null);
      } catch(Exception ex) {
         throw new IOException("Failed to run update process " + 
            info.toString() + "\r\n" + JDCUtils.stackTraceToString(ex));
      }
   }   

   /***
    * Sends a shutdown command to the remote host.  This slave will be removed
    * automatically from the internal list when the remote host detects that
    * the slave has shutdown
    * @param slave The slave to shutdow
    * @throws IOException If an error occurs
    * @throws TimeoutException If the shutdown command times out
    */
   public void shutdownSlave(Slave slave, long maxWait)
      throws IOException, TimeoutException {
      // The slave stays in the map; it is removed when the remote side reports EXITED. The invoke
      // timeout of 0 is passed to Slave.invoke.
      Slave foundSlave = slaves.get(slave.getSlaveID());
      try {
         if (slave.isRunning()) {
            foundSlave.invoke("shutdown",new Class[] {},new Object[] {},0);
         }
      } catch(Exception ex) {
         throw new IOException("Failed to invoke shutdown on slave " +
            foundSlave.toString() + ".\r\n" + JDCUtils.stackTraceToString(ex));
      }
      // Waits for notifySlaveShutdown, which RequestHandler triggers on EXITED.
      slave.waitForStopped(maxWait);
   }

   /***
    * Destroys the specified slave
    * @param slave The slave to shutdow
    * @throws IOException If an error occurs
    */
   public void destroySlave(Slave slave, long maxWait) throws IOException,
      TimeoutException {
      // This does not remove the slave from the map; it waits for the exit to be reported.
      Slave foundSlave = slaves.get(slave.getSlaveID());
      if (foundSlave != null) {
         //// Try to destroy the slave
         if (foundSlave.isRunning()) {
            JDCUtils.sendDatagramPacket(foundSlave.getHostName(),
               foundSlave.getHostPort(),"destroySlave",slave.getSlaveID());
         }
         foundSlave.waitForStopped(maxWait);
      }
   }

   /**
    * Destroys the specified slave and logs any exception
    * @param slave The slave to destroy
    */
   public void destroySlaveNoThrow(Slave slave) {
      try {
         destroySlave(slave);
      } catch(java.io.IOException ex) {
         logger.warn("Failed to destroy slave " + slave.toString(),ex);
      }
   }

   /***
    * Destroys the specified slave not waiting for it to die.  The sessionID
    * provided is still removed from the available slave list.
    * @param slave The slave to destroy
    * @throws IOException If the slave cannot be destroyed
    */
   public void destroySlave(Slave slave) throws IOException {
      // Remove first, so a second call or a late callback finds nothing and does nothing.
      Slave foundSlave = slaves.remove(slave.getSlaveID());
      if (foundSlave != null) {
         //// Try to destroy the slave
         try {
            if (foundSlave.isRunning()) {
               JDCUtils.sendDatagramPacket(foundSlave.getHostName(),
                  foundSlave.getHostPort(),"destroySlave",slave.getSlaveID());
            }
         } finally {
            // In a finally block so waiters are released even if sending the packet fails.
            foundSlave.notifySlaveShutdown();
         }
      }
   }

   /**
    * Used by RequestHandler to match an incoming connection's session ID.
    */
   Slave getSlave(String slaveID) {
      return slaves.get(slaveID);
   }

   void removeSlave(String slaveID) {
      slaves.remove(slaveID);
   }

   /**
    * Gets the number of currently running slaves
    * @return The number of slaves
    */
   public int getSlaveCount() {
      return slaves.size();
   }

   /**
    * Gets the next available listener whose host name is not in the exclusion
    * list
    * <p>The hosts are ordered by their activity, the ratio of current slave
    * count to max slave count.<br>
    * The host with the lowest activity will be returned.</p>
    * @param excludedHostNames The hosts to exclude when looking for the next
    *  available listener
    * @return The next available listener, or null if no available listener
    * was found to match the criteria
    * @throws IOException If the information about the next available listener
    * cannot be found.
    */
   public ListenerInformation getNextAvailableListener(
      Set<String> excludedHostNames) throws IOException {
      List<ListenerInformation> listeners =
         getAvailableListenersSorted(excludedHostNames);
      ListenerInformation listener = null;
      if (!listeners.isEmpty()) {
         // The first entry has the lowest activity.
         listener = listeners.iterator().next();
      }
      return listener;
   }

   /**
    * Gets the set of active listeners
    * @return A set containing information about active listeners
    */
   public Set<ListenerInformation> getAvailableListeners() {
      // Returns the shared synchronized set itself; callers that iterate it must synchronize on
      // it.
      return availableListeners;
   }

   /**
    * Gets an order list of listeners whose host names or ip addresses
    * are not in the exclusion list.<br>
    * <p>The listeners are ordered by their activity, the ratio of current
    * slave count to max slave count, then by host name and port.<br>
    * The host with the lowest activity will appear first</p>
    * @param excludedHostNames The host names to exclude when creating the list
    * @return A list of matching listeners or an empty list if there are
    * no matching listeners in this slave manager's listener cache
    * @throws IOException If querying for listeners fails
    */
   public List<ListenerInformation> getAvailableListenersSorted(
      Set<String> excludedHostNames)
      throws IOException {
      // Same query and wait as locateListener, so the cache is refreshed before filtering.
      queryListeners();
      JDCUtils.sleep(BroadcastService.MULTICAST_DEFAULT_WAIT);
      List<ListenerInformation> listeners =
         new ArrayList<ListenerInformation>();
      synchronized(availableListeners) {
         Iterator<ListenerInformation> itr = availableListeners.iterator();
         while (itr.hasNext()) {
            ListenerInformation foundListener = itr.next();
            // A null set excludes nothing; a listener is skipped if its address or its host name
            // is listed.
            if (excludedHostNames != null &&
               (excludedHostNames.contains(foundListener.getHostAddress()) ||
                  excludedHostNames.contains(foundListener.getHostName()))) {
                  continue;
            }
            listeners.add(foundListener);
         }
      }
      Collections.sort(listeners,new Comparator<ListenerInformation>() {
         public int compare(ListenerInformation lhs, ListenerInformation rhs) {
            // A listener with a max of 0 or less counts as fully busy (1.0). For example, 2 of 8
            // (0.25) sorts ahead of 3 of 4 (0.75), and both sort ahead of an unlimited listener.
            double lhsActivity = 1.0;
            if (lhs.getMaxSlaveCount() > 0) {
               lhsActivity = (double)lhs.getCurrentSlaveCount() /
                  (double)lhs.getMaxSlaveCount();
            }
            double rhsActivity = 1.0;
            if (rhs.getMaxSlaveCount() > 0) {
               rhsActivity = (double)rhs.getCurrentSlaveCount() /
                  (double)rhs.getMaxSlaveCount();
            }
            int match = Double.compare(lhsActivity,rhsActivity);
            if (match == 0) {
               match = lhs.getHostName().compareTo(rhs.getHostName());
               if (match == 0) {
                  // Ports lie in 0 to 65535, so this subtraction cannot overflow.
                  match = lhs.getPort() - rhs.getPort();
               }
            }
            return match;
         }
      });
      return listeners;
   }
   
   /**
    * Gets the number of active listeners
    * @return The number of active listeners
    */
   public int getAvailableListenerCount() {
      return availableListeners.size();
   }   


   /***
    * Queries for listeners. The queryListeners function performs actions
    * only after the broadcast service is started
    * @throws IOException If querying fails
    */
   public void queryListeners() throws IOException {
      // broadcast is null until start() creates it.
      broadcast.query();
   }


   //// MULTICAST CALLBACK INTERFACE
   
   /**
    * Gets the properties of the slave manager; it provides none
    * @return null
    */
   public Properties getProperties() {
      return null;
   }   

   /**
    * Handles one connection back from a listener or slave: attaches the connection on OK, and
    * otherwise reports the exit or the failure to the waiting slave.
    */
   private static final class RequestHandler implements Runnable {

      private PeerToPeerSocket peerSocket = null;
      private SlaveManager manager = null;

      public RequestHandler(PeerToPeerSocket peerSocket, 
          SlaveManager manager) {
         this.peerSocket = peerSocket;
         this.manager = manager;
      }

      public void run()  {
         // Starts as EXITED so the finally block closes the connection if setup throws.
         Status status = Status.EXITED;
         PeerToPeerConnection conn = null;
         try {
            conn = new PeerToPeerConnection(peerSocket);
            String slaveID = conn.getSessionID();
            status = conn.getStatusAtConnectTime();
            Slave slave = manager.getSlave(slaveID);
            if (slave != null) {
               // Serializes handler threads that report on the same slave.
               synchronized(slave) {
                  // On OK the slave takes over the connection; the finally block leaves it open
                  // only in this case.
                  if (status == Status.OK) {
                     //// Inform the caller that the server is running
                     slave.connect(conn);
                     //// The slave now owns the connection
                     peerSocket = null;
                  } else if (status == Status.EXITED) {
                     if (slave != null) {
                        //// The slave has exited, so inform any callers that
                        //// are waiting on the uuid about the exit
                        manager.removeSlave(slaveID);
                        slave.notifySlaveShutdown();
                     }
                  } else {                     
                     String errorDetails = conn.getErrorMessage();
                     StringBuilder errorMessage = new StringBuilder(
                        (status == Status.MESSAGE ? "Message: " : "Error: "));
                     if (slave != null) {
                        errorMessage.append(slave.toString());
                     }
                     errorMessage.append("\n").append("  ").append(
                        errorDetails);
                     if (status != Status.MESSAGE) {
                        logger.error(errorMessage);
                        slave.notifySlaveFailure(new SlaveFailedException(
                           status,errorMessage.toString()));
                        // These statuses end the creation attempt, so the slave is released and
                        // unregistered. Other errors leave it registered.
                        if (status == Status.MAX_SLAVES ||
                              status == Status.FORBIDDEN_TIME) {
                           //// If slave create failed with max being reached,
                           //// then we need to report back and inform caller
                           slave.notifySlaveShutdown();
                           manager.removeSlave(slaveID);
                        }
                     } else {
                        // MESSAGE is informational only and changes no slave state.
                        logger.warn(errorMessage);
                     }
                  }
               }
            }
         } catch(IOException ex) {
            logger.error("Failed to process socket request.",ex);
         } finally {
            // The connection is closed here unless a slave took it over.
            if (status != Status.OK || peerSocket != null) {
               JDCUtils.closeNoThrow(conn);
            }
         }
      }
   }   


   //// MULTICAST CALLBACK INTERFACE
   
   /** 
    * Invoked when a host responds to a broadcast for a listener.<br>
    * This can be either a JDC instance running on that host or a listener
    * 
    * @param host The information about the running slave or listener
    * obtained through a broadcast
    */
   public void notifyListenerAlive(ListenerInformation host) {
      // Remove first, then add: the set is a TreeSet, and add() keeps the existing element when
      // one compares equal, so the stored slave counts would stay stale.
      availableListeners.remove(host);
      availableListeners.add(host);
   }

   /**
    * Invoked when a slave or listener shutsdown and broadcasts that
    * shutdown
    * @param host The host info
    */
   public void notifyListenerDead(ListenerInformation host) {
      // Logs only listeners that were known.
      if (availableListeners.remove(host)) {
         logger.info("Listener at " + host.toString() + " has shutdown");
      }
   }
}
