/*
 * Keeps a supply of remote test workers ("slaves") for a distributed test suite, split into a
 * consortium pool and a district pool. The constructor reads its settings from system properties,
 * starts a SlaveManager listener scan and fills the pools once, then starts a monitor thread that
 * calls addMoreSlaves again after every poll delay. Test threads take workers with acquireSlave
 * and return them with releaseSlave, both serialised on syncToken. A failed worker is shut down
 * and its listener's failure count goes up in listenerBlacklist; listeners at
 * SLAVE_FAILURE_DISCARD_COUNT are skipped until a reset. tearDown stops the monitor, shuts down
 * idle workers and stops the manager.
 */
package com.lanvalix.fsc.test.distributed;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.jdc.JDCUtils;
import com.lanvalix.fsc.jdc.ListenerInformation;
import com.lanvalix.fsc.jdc.Slave;
import com.lanvalix.fsc.jdc.SlaveController;
import com.lanvalix.fsc.jdc.SlaveManager;
import com.lanvalix.fsc.test.DestinyTestProperties;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SlaveSelector {
  private static final Logger logger = Logger.getLogger(SlaveSelector.class);

  public static final String PROPERTY_SLAVE_RAMPUP_DELAY_MINUTES = "SLAVE_RAMPUP_DELAY_MINUTES";
  public static final int SLAVE_RAMPUP_DELAY_MINUTES_DEFAULT = 1;
  /**
   * Key under which each slave stores the listener that created it; shutdownSlave and destroySlave
   * read it back to free or charge that listener.
   */
  public static final String ATTRIBUTE_LISTENER = "listener";
  public static final String ATTRIBUTE_SLAVE_MACHINE_INFO = "slave_machine_info";
  /**
   * Results of getListenerStatus: only AVAILABLE leads to a new slave, and only HAS_FAILED counts
   * toward the blacklist reset threshold.
   */
  private static final int LISTENER_IS_AVAILABLE = 0;
  private static final int LISTENER_NO_AVAILABLE_SLAVES = 1;
  private static final int LISTENER_IN_USE = 2;
  private static final int LISTENER_HAS_FAILED = 3;

  private SlaveManager manager = null;
  private SlavePool districtPool = null;
  private SlavePool consortiumPool = null;
  private int maxSlaves = 0;
  private long pollNewListenersDelayMillis = 0;
  private long createSlaveTimeoutMillis = 0;
  /**
   * Lock objects only: syncToken guards checkout, checkin, shutdown and pool snapshots, and
   * addSlavesToken keeps the constructor's pass and the monitor's passes of addMoreSlaves from
   * overlapping.
   */
  private Object syncToken = new Serializable() {};
  private Object addSlavesToken = new Serializable() {};
  /**
   * Listeners currently hosting a slave from this selector, touched by both the monitor thread and
   * test threads, hence the synchronized wrapper.
   */
  private Set<ListenerInformation> listenersInUse = null;
  /**
   * Failure count per listener; an entry stays until the reset in addMoreSlaves clears the whole
   * map.
   */
  private Map<ListenerInformation, Integer> listenerBlacklist = null;
  private Set<String> includedHostNames = null;
  private Set<String> excludedHostNames = null;
  private String includeHostNameOnlyPrefix = null;
  private DestinyTestProperties.MulticastingMode multicastMode = DestinyTestProperties.MulticastingMode.BLADES_ONLY;
  private int slaveFailureDiscardCount = 0;
  private File slaveLogs = null;
  private File failureLogs = null;
  /**
   * Cap on district plus consortium slaves, idle and in use together.
   */
  private int maxSlaveLimit = 0;
  /**
   * Set just before the first addMoreSlaves and cleared by tearDown; the monitor loop and the add
   * loop both stop when it is false.
   */
  private boolean running = false;
  private Thread thread = null;
  private DistributedTestSuite testSuite = null;
  private File[] deploymentFile = null;


  /**
   * Order matters: the manager is started and scanned, and every property is loaded, before the
   * first addMoreSlaves, which runs on the caller's thread so slave creation begins before the
   * constructor returns.
   */
  public SlaveSelector(DistributedTestSuite testSuite, File[] deploymentFile) {
    super();
    this.testSuite = testSuite;
    this.deploymentFile = deploymentFile;

    // Downloaded slave logs go under the JVM temp directory, one file per slave ID; see
    // shutdownSlave.
    slaveLogs = new File(System.getProperty("java.io.tmpdir") + "/slaveLogs");
    failureLogs = new File(System.getProperty("java.io.tmpdir") + "/testFailures");
    slaveLogs.mkdirs();
    logger.setLevel(Level.INFO);
    listenersInUse = Collections.synchronizedSet(new HashSet<ListenerInformation>());
    listenerBlacklist = Collections.synchronizedMap(new HashMap<ListenerInformation, Integer>());

    manager = new SlaveManager();
    manager.start();
    manager.scanForListeners(4, 5000);

    districtPool = new SlavePool();
    consortiumPool = new SlavePool();

    createSlaveTimeoutMillis = DestinyTestProperties.getLongProperty(
        "CREATE_SLAVE_TIMEOUT_MILLIS", DestinyTestProperties.CREATE_SLAVE_TIMOUT_MILLIS_DEFAULT);
    pollNewListenersDelayMillis = DestinyTestProperties.getLongProperty(
        "POLL_NEW_LISTENERS_DELAY_MILLIS", DestinyTestProperties.POLL_NEW_LISTENERS_DELAY_MILLIS_DEFAULT);
    
    // Local deploy uses INCLUDE_LIST, which getAllListeners does not treat as a discovery mode, so
    // the single local host entry is the only listener source.
    if (testSuite.useLocalDeploy) {
      multicastMode = DestinyTestProperties.MulticastingMode.INCLUDE_LIST;
      Set localhost = new HashSet<String>();
      localhost.add("localhost:1074");
      
      includedHostNames = localhost;
      excludedHostNames = new HashSet<String>();
      includeHostNameOnlyPrefix = "";
    } else {
      multicastMode = DestinyTestProperties.MulticastingMode.loadFromSystemProperties();

      includedHostNames = DestinyTestProperties.getHostNamesProperty("INCLUDE_HOST_NAMES");

      // load excludes
      excludedHostNames = DestinyTestProperties.getHostNamesProperty("EXCLUDE_HOST_NAMES");

      includeHostNameOnlyPrefix = System.getProperty("USE_BLADES_ONLY_HOST_NAME_PREFIX", "DESTINYB");
    }

    slaveFailureDiscardCount = DestinyTestProperties.getIntProperty("SLAVE_FAILURE_DISCARD_COUNT", DestinyTestProperties.SLAVE_FAILURE_DISCARD_COUNT_DEFAULT);

    // Removing excludes first lets an excluded host win over an include; then copying the includes
    // into the exclude set keeps discovery, which is passed excludedHostNames, from returning them
    // a second time. Example: included {a,b}, excluded {b,c} gives included {a}, excluded {a,b,c}.
    includedHostNames.removeAll(excludedHostNames);
    excludedHostNames.addAll(includedHostNames);

    // Defaults to one slave per remaining test suite.
    maxSlaveLimit = DestinyTestProperties.getIntProperty("MAX_SLAVES", testSuite.getRemainingSuiteCount());

    logger.info("MulticastMode: " + multicastMode.name() + " MaxSlaveLimit: " + maxSlaveLimit + " Number of TestSuites: "
        + testSuite.getRemainingSuiteCount());
    running = true;
    addMoreSlaves();

    Runnable runnable = new Runnable() {
      public void run() {
        runSlaveMonitor();
      }
    };

    thread = new Thread(runnable, "Slave Monitor");
    thread.start();
  }


  /**
   * Runs on the "Slave Monitor" thread; after running goes false it exits within about one poll
   * delay plus any pass in progress, which tearDown waits for.
   */
  public void runSlaveMonitor() {
    while (running) {
      addMoreSlaves();
      JDCUtils.sleep(pollNewListenersDelayMillis);

      // Dump some status statistics...
      StringBuilder message = new StringBuilder(100);
      message.append("\n").append(districtPool.getSlavesInUse()).append(" of ").append(districtPool.getTotalSlaves()).append(" district and ");
      message.append(consortiumPool.getSlavesInUse()).append(" of ").append(consortiumPool.getTotalSlaves()).append(" consortium slaves in use.  ");
      message.append(testSuite.getRemainingSuiteCount()).append(" test suites remaining.");

      logger.info(message.toString());
    }
  }


  /**
   * The idle counts are read once before the loop, so within one pass the conditions that change
   * are the listener iterator, the total-slave cap and running; each available listener visited
   * gets one new slave.
   */
  private void addMoreSlaves() {
    int failedListenerCount = 0;

    if (getTotalSlaves() >= maxSlaveLimit || !running) {
      logger.info("Maximum number of listeners reached. TotalSlaves: " + getTotalSlaves());
      return;
    }
    logger.info("Scanning for new listeners...");
    int availableDistrictSlaves = districtPool.getAvailableSlaves();
    int availableConsortiumSlaves = consortiumPool.getAvailableSlaves();
    Set<ListenerInformation> combinedListeners = getAllListeners();
    Iterator<ListenerInformation> itr = combinedListeners.iterator();
    // A quarter of the listeners found, rounded: 10 listeners gives 3, so a reset needs 4 or more
    // failed listeners seen in this pass.
    int resetListenereThreshold = (int) Math.round(combinedListeners.size() * .25);
    if (!itr.hasNext()) {
      logger.error("Unable locate listeners!");
    }
    synchronized (addSlavesToken) {
      // Start adding slaves from the listeners (as needed).
      while (itr.hasNext() && getTotalSlaves() < maxSlaveLimit && running) {
        // The need check comes before next(), so breaking out leaves the rest of the listeners
        // untouched.
        if (moreSlavesAreNeeded(availableDistrictSlaves, availableConsortiumSlaves)) {
          ListenerInformation info = itr.next();
          int listenerStatus = getListenerStatus(info);
          if (listenerStatus == LISTENER_IS_AVAILABLE) {
            // pick district or consortium
            boolean consortium = true;
            // Configuration flags are checked before the ratio, so district-only wins even when
            // the ratio is -1. With a mixed ratio of 0.5, 1 consortium and 4 district slaves give
            // 0.25, which is <= 0.5, so consortium is chosen. With no district slaves the float
            // division gives Infinity or NaN, both fail the test, so the first mixed slave goes to
            // district.
            if (testSuite.getTestConfiguration().isDistrictOnly() || testSuite.getTestRatio() == 0) {
              consortium = false;
            } else if (testSuite.getTestConfiguration().isConsortiumOnly() || testSuite.getTestRatio() == -1) {
              consortium = true;
            } else {
              consortium = (float) consortiumPool.getTotalSlaves() / districtPool.getTotalSlaves() <= testSuite.getTestRatio();
            }
            addNewSlaveToPool(info, consortium);
          } else if (listenerStatus == LISTENER_HAS_FAILED) {
            failedListenerCount++;
          }
        } else {
          logger
              .info("We currently have enough listeners. RemainingSuiteCount: " + testSuite.getRemainingSuiteCount() + " AvailableDistrictSlaves: "
                  + districtPool.getAvailableSlaves() + " AvailableConsortiumSlaves: " + consortiumPool.getAvailableSlaves() + " TestConfiguration: "
                  + testSuite.getTestConfiguration());
          break;
        }
      }
    }

    // Last resort: every blacklisted listener is restarted through the manager and the map is
    // cleared, so all failure counts start again from zero; a restart that throws is only logged
    // and the clear still happens.
    if (failedListenerCount > resetListenereThreshold) {
      logger.info("Test runner has too few listeners, resetting the failure count on all listeners as a last resort.  FailedListeners: "
          + failedListenerCount + " AvailableDistrictSlaves: " + districtPool.getAvailableSlaves() + " AvailableConsortiumSlaves: "
          + consortiumPool.getAvailableSlaves() + " TestConfiguration: " + testSuite.getTestConfiguration());

      Iterator blacklistIter = listenerBlacklist.entrySet().iterator();

      while (blacklistIter.hasNext()) {
        Map.Entry pairs = (Map.Entry) blacklistIter.next();
        ListenerInformation listedListener = (ListenerInformation) pairs.getKey();
        logger.info("\tFail count for " + listedListener + " with " + pairs.getValue() + " resetting");
        try {
          manager.serviceRestartListener(listedListener);
        } catch (IOException ex) {
          logger.info("Failed to restart listener : " + ex.getMessage());
        }
      }
      listenerBlacklist.clear();

      logger.info("Reset complete.");
    }
  }


  /**
   * A type is short when remaining suites exceed its idle slaves, or when it has none idle.
   * Example: 3 suites remaining, 2 idle district, 5 idle consortium gives true for mixed and
   * district-only, false for consortium-only. The "< 1" test means even with 0 suites left an
   * empty pool still counts as short.
   */
  private boolean moreSlavesAreNeeded(int availableDistrictSlaves, int availableConsortiumSlaves) {
    boolean needMoreSlaves = false;
    boolean needDistrictSlaves = false;
    boolean needConsortiumSlaves = false;

    // Are we short on slaves of each type?
    if (testSuite.getRemainingSuiteCount() > availableDistrictSlaves || availableDistrictSlaves < 1) {
      needDistrictSlaves = true;
    }
    if (testSuite.getRemainingSuiteCount() > availableConsortiumSlaves || availableConsortiumSlaves < 1) {
      needConsortiumSlaves = true;
    }

    if (testSuite.getTestConfiguration().isDistrictOnly()) {
      needMoreSlaves = needDistrictSlaves;
    } else if (testSuite.getTestConfiguration().isConsortiumOnly()) {
      needMoreSlaves = needConsortiumSlaves;
    } else {
      boolean notEnoughSlaves = testSuite.getRemainingSuiteCount() > availableDistrictSlaves + availableConsortiumSlaves;
      if (needConsortiumSlaves || needDistrictSlaves || notEnoughSlaves) {
        needMoreSlaves = true;
      }
    }

    return needMoreSlaves;
  }


  /**
   * Later checks override earlier ones: in use beats "no available slaves", and failed beats it
   * only when the listener is not in use. A negative max slave count means no per-listener limit.
   */
  private int getListenerStatus(ListenerInformation info) {
    int status = LISTENER_IS_AVAILABLE;

    if (info.getMaxSlaveCount() >= 0 && info.getCurrentSlaveCount() >= info.getMaxSlaveCount()) {
      status = LISTENER_NO_AVAILABLE_SLAVES;
    }

    if (listenersInUse.contains(info)) {
      status = LISTENER_IN_USE;
    } else {
      Integer rejectCount = listenerBlacklist.get(info);
      if (rejectCount != null && rejectCount >= slaveFailureDiscardCount) {
        status = LISTENER_HAS_FAILED;
      }
    }
    return status;
  }


  /**
   * Builds a fresh set on each call: ALL takes every discovered listener not excluded, BLADES_ONLY
   * filters by prefix, and other modes skip discovery. Included hosts are added as new
   * ListenerInformation objects and checked against listenersInUse through its equality. A
   * discovery IOException in ALL mode skips the includes and the status log, returning an empty
   * set.
   */
  private Set<ListenerInformation> getAllListeners() {
    Set<ListenerInformation> listeners = new HashSet<ListenerInformation>();

      try {
        // Add all the found listeners that we care about
        switch (multicastMode) {
          case ALL:
            listeners.addAll(new HashSet<ListenerInformation>(manager.getAvailableListenersSorted(excludedHostNames)));
            break;
          case BLADES_ONLY:
            listeners.addAll(addBladeListeners());
            break;
          default:
            break;
        }
        // Last, add any others they included...
        Iterator<String> itr = includedHostNames.iterator();
        while (itr.hasNext()) {
          ListenerInformation info = new ListenerInformation(itr.next());
          if (!listenersInUse.contains(info)) {
            listeners.add(info);
          }
        }
        // Print out the list of included/excluded hosts;
        String listenerInfoMessage = "Listener Status\n";

        itr = includedHostNames.iterator();
        while (itr.hasNext()) {
          listenerInfoMessage += itr.next() + " - included\n";
        }
        itr = excludedHostNames.iterator();
        while (itr.hasNext()) {
          listenerInfoMessage += itr.next() + " - excluded\n";
        }
        logger.info(listenerInfoMessage);
      } catch (IOException ex) {
        logger.error("Failed to query for available listeners", ex);
      }
      return listeners;
    }


  /**
   * Keeps discovered listeners whose host name starts with the prefix, ignoring case (default
   * DESTINYB). Its own catch returns an empty set on failure, so getAllListeners still adds the
   * included hosts.
   */
  private Set<ListenerInformation> addBladeListeners() {
    Set<ListenerInformation> listeners = new HashSet<ListenerInformation>();
    try {
      Iterator<ListenerInformation> itr = new HashSet<ListenerInformation>(manager.getAvailableListenersSorted(excludedHostNames)).iterator();
      while (itr.hasNext()) {
        ListenerInformation info = itr.next();
        if (StringHelper.startsWithIgnoresCase(info.getHostName(), includeHostNameOnlyPrefix)) {
          listeners.add(info);
        }
      }
    } catch (IOException ex) {
      logger.error("Failed to query for available listeners", ex);
    }
    return listeners;
  }


  /**
   * The null checks cover calls made before the pools are created in the constructor.
   */
  public boolean isConsortiumSlaveAvailable() {
    return consortiumPool != null && consortiumPool.isSlaveAvailable();
  }


  public boolean isDistrictSlaveAvailable() {
    return districtPool != null && districtPool.isSlaveAvailable();
  }


  /**
   * Prefers consortium when consortium tests remain and one is idle, else district under the same
   * rule; returns null rather than waiting when neither applies. Since checkout is reached only
   * with an idle slave present, it takes the first one without waiting. Callers hand the slave
   * back through releaseSlave.
   */
  public Slave acquireSlave(boolean consortiumTestRemain, boolean districtTestRemain) throws TimeoutException {
    Slave slave = null;
    Boolean consortiumSlave = null;
    SlavePool slavePool = null;

    synchronized (syncToken) {
      if (consortiumTestRemain && isConsortiumSlaveAvailable()) {
        consortiumSlave = new Boolean(true);
      }
      if (consortiumSlave == null && districtTestRemain && isDistrictSlaveAvailable()) {
        consortiumSlave = new Boolean(false);
      }
      if (consortiumSlave != null) {
        slavePool = getSlavePool(consortiumSlave.booleanValue());
        if (slavePool.isSlaveAvailable()) {
          slave = slavePool.checkout(createSlaveTimeoutMillis);
        }
      }
    }

    return slave;
  }


  /**
   * The pool comes from the slave's machine info; a healthy running slave goes back to the idle
   * list, any other is shut down. A null slave is ignored.
   */
  public void releaseSlave(Slave slave, boolean slaveFailed) {

    if (slave != null) {
      synchronized (syncToken) {
        SlavePool slavePool = getSlavePool(SlaveMachineInfo.getSlaveMachineInfo(slave).isConsortium());
        if (slave.isRunning() && !slaveFailed) {
          slavePool.checkin(slave);
        } else {
          shutdownSlave(slave, slaveFailed);
        }
      }
    }
  }


  /**
   * Log downloads come first, each with a 60000 ms limit, and their failure is only logged so
   * shutdown still happens. A normal stop frees the listener; a failed one charges it; any
   * exception falls back to destroySlave, which also charges the listener.
   */
  private void shutdownSlave(Slave slave, boolean slaveFailed) {
    ListenerInformation info = (ListenerInformation) slave.getAttribute(ATTRIBUTE_LISTENER);
    boolean consortium = SlaveMachineInfo.getSlaveMachineInfo(slave).isConsortium();

    logger.info("shutting down slave " + slave.toString());

    try {
      // The local log file is named after the slave ID, so logs from different slaves do not
      // overwrite each other.
      slave.download(slaveLogs.getAbsolutePath() + "/" + slave.getSlaveID() + ".log", "./log/log.txt", 60000);
      slave.download(failureLogs.getAbsolutePath(), "./testFailures", 60000);
    } catch (Exception ex) {
      logger.error("Failed to download log file from slave " + slave.toString(), ex);
    }
    try {
      synchronized (syncToken) {
        getSlavePool(consortium).removeSlave(slave);
        slave.shutdown(createSlaveTimeoutMillis);
        if (slaveFailed) {
          failListener(info);
        } else {
          listenersInUse.remove(info);
        }
      }
    } catch (Exception ex) {
      logger.warn("Failed to shutdown slave " + slave.toString(), ex);
      destroySlave(slave, consortium);
    }
  }


  /**
   * Forcible removal that always charges the slave's listener. A null slave, as when createSlave
   * throws in addNewSlaveToPool, does nothing here.
   */
  private void destroySlave(Slave slave, boolean consortium) {
    if (slave != null) {
      logger.warn("Destroying failed slave " + slave.toString());
      synchronized (syncToken) {
        getSlavePool(consortium).removeSlave(slave);
        slave.destroyNoThrow();
        ListenerInformation info = (ListenerInformation) slave.getAttribute(ATTRIBUTE_LISTENER);
        failListener(info);
      }
    }
  }


  /**
   * Counts start at 1 and rise by one per call. With a discard count of 3, the first two failures
   * are logged as problems and the third makes getListenerStatus report HAS_FAILED. Removing from
   * listenersInUse lets the listener be picked again until then.
   */
  private void failListener(ListenerInformation info) {
    if (info != null) {
      Integer failCount = listenerBlacklist.get(info);
      if (failCount == null) {
        failCount = new Integer(1);
      } else {
        failCount = new Integer(failCount + 1);
      }
      if (failCount >= slaveFailureDiscardCount) {
        logger.info("Listener " + info.toString() + " has encountered too many problems and has been added to the blacklist for the current test run.");
      } else {
        logger.info(failCount.toString() + " problems were encountered with listener " + info.toString());
      }
      listenersInUse.remove(info);
      listenerBlacklist.put(info, failCount);
    }
  }


  /**
   * Snapshot of idle slaves in both pools only; checked-out slaves are not included. The copy lets
   * shutdownSlave change the pools while tearDown iterates.
   */
  private List<Slave> getAllSlaves() {
    List allSlaves = new ArrayList<Slave>();
    synchronized (syncToken) {
      allSlaves.addAll(districtPool.availableSlaves);
      allSlaves.addAll(consortiumPool.availableSlaves);
    }
    return allSlaves;
  }


  /**
   * Clearing running first stops the monitor and any add pass; the join waits at most 300000 ms
   * and an interrupt is ignored. Only idle slaves are shut down, normally and without charging
   * listeners.
   */
  public void tearDown() {
    running = false;
    try {
      thread.join(300000);
    } catch (InterruptedException ex) {
    }

    List<Slave> allSlaves = getAllSlaves();
    Iterator<Slave> itr = allSlaves.iterator();
    while (itr.hasNext()) {
      Slave slave = itr.next();
      shutdownSlave(slave, false);
    }
    try {
      manager.stop();
    } catch (IOException ex) {
      logger.error("Failed to stop the slave manager", ex);
    }
  }


  /**
   * The class named by PROPERTY_DISTRIBUTED_TEST_CONTROLLER is loaded through the context class
   * loader and needs a public (boolean, String, String, String) constructor, which gets the
   * consortium flag, test_type, the class path and the library path. Every error is logged and
   * null is returned.
   */
  private SlaveController createSlaveController(boolean consortium) {
    String className = null;
    className = System.getProperty("PROPERTY_DISTRIBUTED_TEST_CONTROLLER", "com.lanvalix.fsc.destiny.session.common.DistributedTestController");
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    SlaveController sc = null;

    try {
      Class clazz = loader.loadClass(className);
      Constructor c = clazz.getConstructor(new Class[] { boolean.class, String.class, String.class, String.class });
      sc = (SlaveController) c.newInstance(new Object[] { new Boolean(consortium), System.getProperty("test_type"), System.getProperty("java.class.path"), System.getProperty("java.library.path") });
    } catch (ClassNotFoundException ex) {
      logger.error("Could not load the class: " + className + "\nMake sure its on the classpath.", ex);
    } catch (NoSuchMethodException ex) {
      logger.error("Constructor (boolean, String) is required on class: " + className, ex);
    } catch (InvocationTargetException ex) {
      logger.error("Exception thrown in class: " + className, ex);
    } catch (Exception ex) {
      logger.error("Could not construct an instance of this class: " + className, ex);
    }

    return sc;
  }


  /**
   * Order: create, tag with the listener, mark the listener in use, fetch and store machine info,
   * queue the upload, then add as idle. Any exception destroys the partly built slave and charges
   * the listener.
   */
  private void addNewSlaveToPool(ListenerInformation listener, boolean consortium) {
    Slave slave = null;
    try {
      logger.info("Adding new slave to pool " + listener.toString() + listener.getVersion());
      SlaveController controller = createSlaveController(consortium);
      slave = manager.createSlave(listener, controller, createSlaveTimeoutMillis);
      slave.setAttribute(ATTRIBUTE_LISTENER, listener);
      listenersInUse.add(listener);

      // Remote call on the slave; its result is what releaseSlave and shutdownSlave later read to
      // find the slave's pool.
      SlaveMachineInfo slaveMachineInfo = (SlaveMachineInfo) slave.invoke("getSlavesMachineInfo", null, null);
      SlaveMachineInfo.updateSlaveMachineInfo(slave, slaveMachineInfo);

      logger.info("Created new slave " + SlaveMachineInfo.loggerInfo(slave));
      uploadDestinyZipFile(slave);

      SlavePool slavePool = getSlavePool(consortium);
      slavePool.addSlave(slave);
    } catch (Exception ex) {
      destroySlave(slave, consortium);
      failListener(listener);
      logger.error("Failed to create slave on " + listener.toString(), ex);
    }
  }


  /**
   * true selects the consortium pool, false the district pool.
   */
  private SlavePool getSlavePool(boolean consortium) {
    SlavePool pool = null;
    if (consortium) {
      pool = consortiumPool;
    } else {
      pool = districtPool;
    }
    return pool;
  }


  public int getMaxSlaves() {
    return maxSlaves;
  }


  /**
   * Counts idle and in-use slaves of both pools, which is what the maxSlaveLimit cap is checked
   * against.
   */
  public int getTotalSlaves() {
    return districtPool.getTotalSlaves() + consortiumPool.getTotalSlaves();
  }


  public int getRunningSlaves() {
    return districtPool.getSlavesInUse() + consortiumPool.getSlavesInUse();
  }

  /**
   * Idle slaves sit in a FIFO list and checked-out ones in a map keyed by slave ID. All methods
   * lock the pool itself, so checkout's wait and checkin's notify share that monitor.
   */
  private static final class SlavePool {
    private LinkedList<Slave> availableSlaves = null;
    private Map<String, Slave> slavesInUse = null;

    public SlavePool() {
      availableSlaves = new LinkedList<Slave>();
      slavesInUse = new HashMap<String, Slave>();
    }


    public synchronized void addSlave(Slave slave) {
      availableSlaves.add(slave);
    }


    public synchronized void addSlaveInUse(Slave slave) {
      slavesInUse.put(slave.getSlaveID(), slave);
    }


    public synchronized void removeSlave(Slave slave) {
      slavesInUse.remove(slave.getSlaveID());
    }


    public synchronized int getTotalSlaves() {
      return slavesInUse.size() + availableSlaves.size();
    }


    public synchronized int getSlavesInUse() {
      return slavesInUse.size();
    }


    public synchronized int getAvailableSlaves() {
      return availableSlaves.size();
    }


    /**
     * Takes the head of the idle list. When it is empty and the timeout is positive it waits once;
     * if still empty it throws TimeoutException, and an interrupt returns null. A timeout of 0
     * with no idle slave returns null at once.
     */
    public synchronized Slave checkout(long timeout) throws TimeoutException {

      Slave slave = null;

      if (!availableSlaves.isEmpty()) {
        slave = availableSlaves.removeFirst();
        slavesInUse.put(slave.getSlaveID(), slave);
      } else {
        if (timeout > 0) {
          try {
            // wait releases the pool's lock, so a checkin from another thread can add a slave and
            // wake this call.
            this.wait(timeout);
            if (availableSlaves.isEmpty()) {
              throw new TimeoutException("timeout waiting for slave to become available");
            }
            slave = availableSlaves.removeFirst();
            slavesInUse.put(slave.getSlaveID(), slave);
          } catch (InterruptedException ex) {
            // interrupted while waiting: return without a slave
          }
        }
      }
      return slave;
    }


    /**
     * Moves the slave by ID from in use to the end of the idle list, so idle slaves rotate, and
     * wakes one waiting checkout.
     */
    public synchronized void checkin(Slave slave) {
      Slave foundSlave = slavesInUse.remove(slave.getSlaveID());
      availableSlaves.add(foundSlave);
      this.notify();
    }


    public synchronized boolean isSlaveAvailable() {
      return !availableSlaves.isEmpty();
    }
  }


  /**
   * The upload runs in a SlaveThread registered with the test suite on its own thread, so this
   * returns before it finishes. Setup errors are only logged, so addNewSlaveToPool still adds the
   * slave.
   */
  public void uploadDestinyZipFile(Slave slave) {
    logger.info("Adding uploading of Destiny zip file to queue.");
    try {
      SlaveThread slaveThread = new SlaveThread(testSuite, null, slave, deploymentFile);
      testSuite.addThread(slaveThread);
      new Thread(slaveThread, "Uploading Destiny zip file on  '" + slave.toString() + "'").start();
    } catch (Exception ex) {
      logger.error("Failed to upload Destiny zip file on slave " + slave.toString(), ex);
    }
    logger.info("Done Adding.");
  }

}
