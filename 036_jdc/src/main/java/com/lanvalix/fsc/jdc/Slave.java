/*
 * Represents one remote worker reached through a PeerToPeerConnection, tracking whether its peer
 * is running and forwarding file transfers, multicast uploads, remote invocations and log messages
 * to that connection. connect wires the connection, answers controller download requests by
 * serializing the controller, and starts a daemon timer that runs this object to send keep-alive
 * packets. Running and exited state is guarded by syncToken, so waitForStarted and waitForStopped
 * can block until notifyPeerReady or notifySlaveShutdown wakes them. Failures reported by the
 * manager or connection are stored and rethrown by later calls, while shutdown and destroy
 * delegate to SlaveManager.
 */
package com.lanvalix.fsc.jdc;

import com.lanvalix.fsc.jdc.constants.Action;
import com.lanvalix.fsc.jdc.constants.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Logger;
import org.apache.log4j.lf5.LogLevel;

/**
 * Extends TimerTask so the Slave itself is the keep-alive task that scheduleTimer places on its
 * own timer; as a CommandHandler it answers controller download requests, and as a connection
 * Callback it learns of peer readiness and socket closure.
 */
public class Slave extends TimerTask implements CommandHandler, PeerToPeerConnection.Callback {

   private static final Logger logger = Logger.getLogger(Slave.class);
   /**
    * System property read on each connect by scheduleTimer; its value is a period in milliseconds,
    * with DEFAULT_DEADMANS_TIMER_INTERVAL used when it is absent or unparsable.
    */
   public static final String PROPERTY_DEADMANS_TIMER_INTERVAL = "PROPERTY_DEADMANS_TIMER_INTERVAL";
   public static final long DEFAULT_DEADMANS_TIMER_INTERVAL = 30000;

   private PeerToPeerConnection conn = null;
   private String slaveID = null;
   private SlaveManager manager = null;
   private SlaveController controller = null;
   /**
    * Set by notifyPeerReady and cleared by notifySlaveShutdown, both under syncToken;
    * checkException refuses every remote operation while it is false, including before the peer
    * first reports ready.
    */
   private boolean running = false;
   /**
    * Set only in notifySlaveShutdown and never reset, which lets both wait methods stop waiting
    * after a shutdown even if the slave never reached running.
    */
   private boolean exited = false;
   /**
    * Monitor guarding running and exited, and the object both wait methods block on.
    */
   private Object syncToken = null;
   private String listenerHost = null;
   private int listenerPort = 0;
   private Timer timer;
   /**
    * Failure recorded by notifySlaveFailure or notifyConnectionClosed; once set it takes
    * precedence in checkException and waitForStarted.
    */
   private SlaveFailedException exception = null;
   private Map<String, Object> attributes = null;

   public Slave(SlaveManager slaveManager, SlaveController slaveController, String host, int port) {
      attributes = new HashMap<String, Object>();
      manager = slaveManager;
      controller = slaveController;
      listenerHost = host;
      listenerPort = port;
      // Random UUID sent with every keep-alive packet and shown in toString, telling apart slaves
      // on the same host and port.
      slaveID = UUID.randomUUID().toString();
      running = false;
      exited = false;
      syncToken = new Serializable() {
      };
   }

   @Override
   public void run() {
      try {
         // Sends the tag "keepAlive" with the slave ID to the listener host and port; a failed
         // send is only logged, so the timer still fires at the next period.
         JDCUtils.sendDatagramPacket(listenerHost, listenerPort, "keepAlive", slaveID);
      }
      catch (IOException ex) {
         logger.error("Failed to send keep-alive packet for " + this.toString() + ".", ex);
      }
   }

   /* **********************************************************************************************************************************************************************************
    * Connection setup methods 
    * ******************************************************************************************************************************************************************************** 
    */
   void connect(PeerToPeerConnection peerToPeerConnection) throws RemoteException {
      conn = peerToPeerConnection;
      // The class loader is given the connection and the current thread's context class loader,
      // then installed on the connection.
      PeerToPeerClassLoader classLoader = new PeerToPeerClassLoader(conn, Thread.currentThread()
            .getContextClassLoader());
      peerToPeerConnection.setContextClassloader(classLoader);
      // 8 is the controller download request action
      peerToPeerConnection.registerPeerToPeerHandler(this, Action.DOWNLOAD_CONTROLLER);
      // The handler and callback are registered before notifyReady, so they are in place when the
      // peer is told this side is ready.
      peerToPeerConnection.setCallback(this);
      peerToPeerConnection.notifyReady();
      // A TimerTask can be scheduled only once, so connect must be called only once per Slave or
      // Timer.schedule throws IllegalStateException.
      scheduleTimer();
   }

   /* **********************************************************************************************************************************************************************************
    * Slave methods 
    * ******************************************************************************************************************************************************************************** 
    */

   public void uploadFile(File localFile, String remoteLocation, long timeoutMillis) throws RemoteException {
      // Throws RemoteException when a failure is recorded or the slave is not running; the same
      // guard precedes every delegating method below.
      checkException();
      conn.uploadFile(localFile, remoteLocation, timeoutMillis);
   }

   public void download(String remoteLocation, String localFile, long timeoutMillis) throws RemoteException,
         FileNotFoundException {
      checkException();
      conn.download(remoteLocation, localFile, timeoutMillis);
   }

   public void prepareMulticastUpload(MulticastFileUpload upload, String localLocation, long size) throws RemoteException {
      // Uses a fixed 30000 ms upload timeout.
      prepareMulticastUpload(upload, localLocation, size, 30000L);
   }

   public void prepareMulticastUpload(MulticastFileUpload upload, String localLocation, long size,
         long uploadTimeoutMillis) throws RemoteException {
      checkException();
      conn.prepareMulticastUpload(upload, localLocation, size, uploadTimeoutMillis);
   }

   public boolean completeMulticastUpload() throws RemoteException {
      checkException();
      return conn.completeMulticastUpload();
   }

   public Object invoke(String methodName, Class[] args, Object[] values) throws RemoteException {
      // Uses a fixed 30000 ms invocation timeout.
      return invoke(methodName, args, values, 30000L);
   }

   public Object invoke(String methodName, Class[] args, Object[] values, long timeoutMillis) throws RemoteException {
      checkException();
      return conn.remoteInvoke(methodName, args, values, timeoutMillis);
   }

   public void sendLogMessage(String message, LogLevel level) throws RemoteException {
      checkException();
      conn.sendLogMessage(message, level);
   }

   /* **********************************************************************************************************************************************************************************
    * Callback methods
    * ******************************************************************************************************************************************************************************** 
    */

   @Override
   public Command handleCommand(Command command) {
      Command result = null;
      // Only DOWNLOAD_CONTROLLER is handled; any other action yields a null result.
      switch (command.getAction()) {
         case Action.DOWNLOAD_CONTROLLER:
            result = performDownloadControllerRequest(command);
            break;
      }
      return result;
   }

   /**
    * Handles the download controller request by sending the serialized controller to the peer
    * 
    * @param command - the request
    * @return the result
    */
   private Command performDownloadControllerRequest(Command command) {
      Command result = Command.createResult(command, conn);
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         // Uses Java serialization; if the controller or any object it references is not
         // Serializable, writeObject throws NotSerializableException, an IOException, and the
         // result is failed with the stack trace instead of carrying a payload.
         ObjectOutputStream oos = new ObjectOutputStream(bos);
         oos.writeObject(controller);
         result.setPayload(bos.toByteArray());
         result.setStatus(Status.OK);
      }
      catch (IOException ex) {
         result.fail("Failed to download the controller to peer. CMD: " + command.toString() + "\r\n"
               + JDCUtils.stackTraceToString(ex));
      }
      return result;
   }

   /* **********************************************************************************************************************************************************************************
    * Synchronization methods
    * ******************************************************************************************************************************************************************************** 
    */

   public String getSlaveID() {
      return slaveID;
   }

   /**
    * Blocks until the slave has started and entered the ready state, is shutdown, or a timeout occurs.
    * 
    * @param timeout - the allowable time in which the slave must start
    * @throws SlaveFailedException - if the slave fails before entering the ready state
    * @throws TimeoutException - if the slave does not communicate a ready state within the allowable time
    */
   void waitForStarted(long timeout) throws SlaveFailedException, TimeoutException {
      // A timeout of zero or less returns at once without checking state, so waitForStarted(0)
      // never throws.
      if (timeout > 0) {
         synchronized (syncToken) {
            if (!running && !(exited)) {
               try {
                  // Waits at most once: a notifyAll, a swallowed interrupt or the timeout all end
                  // the wait. notifySlaveFailure and notifyConnectionClosed do not notify, so a
                  // failure recorded meanwhile is reported only when the wait ends.
                  syncToken.wait(timeout);
               }
               catch (InterruptedException ex) {
               }
            }
         }
         if (!running) {
            // Reports a recorded failure first, then exit, then timeout; a peer that closes its
            // socket before becoming ready leaves an EXITED failure, which is thrown instead of a
            // TimeoutException.
            if (exception != null) {
               throw exception;
            }
            else if (exited) {
               throw new SlaveFailedException(Status.UNKNOWN, "Slave has exited unexpectedly.");
            }
            else {
               throw new TimeoutException("Slave did not start within allowed timeframe of " + timeout + " ms.");
            }
         }
      }
   }

   /**
    * Blocks until the slave has stopped or a timeout occurs.
    * 
    * @param timeout  - the allowable time in which the slave must stop
    * @throws TimeoutException - if the slave does not communicate it is stopping within the allowable time
    */
   public void waitForStopped(long timeout) throws TimeoutException {
      synchronized (syncToken) {
         // Returns at once if never started or already exited; Object.wait(0) has no time limit,
         // so a timeout of 0 blocks until notifySlaveShutdown or an interrupt.
         if (running && !exited) {
            try {
               syncToken.wait(timeout);
            }
            catch (InterruptedException ex) {
            }
         }
         // Checked under the lock after at most one wait, so an interrupt also leads here.
         if (running) {
            throw new TimeoutException("Slave did not stop within allowed timefrome of " + timeout + " ms.");
         }
      }
   }

   /* **********************************************************************************************************************************************************************************
    * Management object methods
    * ******************************************************************************************************************************************************************************** 
    */

   @Override
   protected void finalize() {
      // Only a slave still marked running is destroyed here through the manager; errors are logged
      // because finalize cannot pass them on.
      if (running) {
         try {
            logger.warn("Slave was not properly shutdown or destroyed.  Destroying in finalize.");
            destroy();
         }
         catch (IOException ex) {
            logger.error("Failed to destroy slave during finalize", ex);
         }
      }
   }

   /* **********************************************************************************************************************************************************************************
    * Miscellaneous methods
    * ******************************************************************************************************************************************************************************** 
    */

   private void scheduleTimer() {
      long interval = DEFAULT_DEADMANS_TIMER_INTERVAL;
      try {
         String sInterval = System.getProperty(PROPERTY_DEADMANS_TIMER_INTERVAL);
         if (sInterval != null) {
            // A property of "5000" gives a 5000 ms period, while "abc" throws
            // NumberFormatException and the 30000 ms default is kept; the value must be positive,
            // since Timer.schedule rejects a zero or negative period.
            interval = Long.parseLong(sInterval);
         }
      }
      catch (NumberFormatException ex) {
         logger.warn("Invalid property " + PROPERTY_DEADMANS_TIMER_INTERVAL + ".  Using default: " + interval);
      }
      // A daemon timer does not keep the JVM alive; the first packet goes out one interval after
      // connect.
      timer = new Timer("Keep-Alive Timer", true);
      timer.schedule(this, interval, interval);
   }

   private void checkException() throws RemoteException {
      // A recorded failure wins over the not-running message and is attached as the cause.
      if (exception != null) {
         throw new RemoteException("Operation cannot be completed due to issues with peer", exception);
      }
      else if (!isRunning()) {
         throw new RemoteException("Slave is no longer running");
      }
   }

   public boolean isRunning() {
      return running;
   }

   public String getHostName() {
      return listenerHost;
   }

   public String getHostAddress() {
      // Host "node" and port 4000 give "node:4000".
      return listenerHost + ":" + listenerPort;
   }

   public int getHostPort() {
      return listenerPort;
   }

   SlaveFailedException getException() {
      return exception;
   }

   /**
    * shuts down the slave through the manager
    * 
    * @param timeoutMillis the timeout in milliseconds
    * @throws IOException 
    */
   public void shutdown(long timeoutMillis) throws IOException, TimeoutException {
      // Shutdown and every destroy variant go through the manager given to the constructor rather
      // than acting on the connection directly.
      manager.shutdownSlave(this, timeoutMillis);
   }

   /**
    * Destroys the slave.
    */
   public void destroy() throws IOException {
      manager.destroySlave(this);
   }

   /**
    * Destroys the slave without throwing exceptions
    */
   public void destroyNoThrow() {
      manager.destroySlaveNoThrow(this);
   }

   /**
    * Destroys the slave using the given timeout.
    * 
    * @param millis the timeout in milliseconds 
    * @throws IOException if an IO error occurs
    * @throws TimeoutException if the destruction times out
    */
   public void destroy(long millis) throws IOException, TimeoutException {
      manager.destroySlave(this, millis);
   }

   @Override
   public String toString() {
      return listenerHost + ":" + listenerPort + "/" + slaveID + " " + JDCUtils.getAdditionalHostInfo(listenerHost);
   }

   public void setAttribute(String key, Object obj) {
      // Attributes live only in this local HashMap; getAttribute returns null for a missing key.
      attributes.put(key, obj);
   }

   public Object getAttribute(String key) {
      return attributes.get(key);
   }

   @Override
   public void notifyPeerReady() {
      synchronized (syncToken) {
         // Repeated ready notifications are harmless, and waiters are woken each time.
         if (!running) {
            running = true;
         }
         syncToken.notifyAll();
      }
   }

   void notifySlaveFailure(SlaveFailedException ex) {
      // Overwrites any earlier failure, unlike notifyConnectionClosed.
      exception = ex;
   }

   void notifySlaveShutdown() {
      // The connection is closed before taking the lock; then exited is set, the keep-alive timer
      // is cancelled so no more packets go out, and both wait methods are woken. Afterwards
      // checkException fails every call with "no longer running" unless a failure was recorded.
      JDCUtils.closeNoThrow(conn);
      synchronized (syncToken) {
         exited = true;
         if (running) {
            running = false;
         }
         if (timer != null) {
            timer.cancel();
         }
         syncToken.notifyAll();
      }
   }

   @Override
   public void notifyConnectionClosed() {
      // Keeps an earlier failure, so a specific reason from notifySlaveFailure is not replaced by
      // the generic socket-closed one.
      if (exception == null) {
         exception = new SlaveFailedException(Status.EXITED, "The peer has closed the socket");
      }
   }
}
