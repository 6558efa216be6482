/*
 * Tests the replication queue of FailoverSpecs.LuceneReplicatorThread and the cause-chain text
 * built by FailoverSpecs.getThrowableCauses. Each queue test fetches the shared replicator through
 * TestLuceneReplicatorThread, which replaces the real replication work with a counter, an optional
 * wait and an optional stored failure. The usual order is: pause the processor, enqueue commands,
 * assert queue size or dropped count, then call waitForEmptyQueue to unpause and drain. The
 * replicator thread outlives each test, so the instance getter resets its counter and failure on
 * every call.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.management.ObjectName;

import junit.framework.Test;
import junit.framework.TestSuite;

public class FailoverSpecsTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "BYHAND";
  /**
   * Holds the UtilTestSetup wrapper that suite() builds around the chosen tests.
   */
  private static UtilTestSetup setup;

  public FailoverSpecsTest(String s) {
    super(s);
  }

  protected void setUp() throws Exception {
    super.setUp();
  }

  protected void tearDown() throws Exception {
    super.tearDown();
  }

  // ---------------------------------------------------------------
  // Start of real tests.
  // ---------------------------------------------------------------

  public void testQueueLucene() throws Exception {
    TestLuceneReplicatorThread rep =
        (TestLuceneReplicatorThread) TestLuceneReplicatorThread.getLuceneReplicatorThreadInstance();
    // Pausing keeps the processor from draining the queue, so the size check below sees the
    // command that was just added.
    rep.pauseLuceneReplicationQueueProcessor_TESTONLY(true);
    rep.addLuceneCommand(null, "test method", null, null);
    assertEquals("queue size", 1, TestLuceneReplicatorThread.getLuceneReplicationQueueSize());

    waitForEmptyQueue(rep);
  }

  public void testNoBlock() throws Exception {
    TestLuceneReplicatorThread rep =
        (TestLuceneReplicatorThread) TestLuceneReplicatorThread.getLuceneReplicatorThreadInstance();
    rep.pauseLuceneReplicationQueueProcessor_TESTONLY(true);

    // Times 100 adds while the processor is paused; adding must only enqueue and not wait for
    // processing, or the total would exceed the 1000 ms bound.
    long timer = System.currentTimeMillis();
    for (int i = 0; i < 100; i++) {
      rep.addLuceneCommand(null, "test method", null, null);
    }
    timer = System.currentTimeMillis() - timer;

    assertTrue("should be less than 1000 ms, was " + timer + " ms", timer < 1000);
    assertEquals("queue size", 100, TestLuceneReplicatorThread.getLuceneReplicationQueueSize());

    waitForEmptyQueue(rep);
  }

  public void testMaxQueueSize() throws Exception {
    int Q_SIZE = 10;
    // Sets MAX_LUCENE_REPLICATION_QUEUE_SIZE to "10" for this test only; the finally block removes
    // it even if an assertion fails.
    com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty prop =
        new com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty("MAX_LUCENE_REPLICATION_QUEUE_SIZE", Q_SIZE + "");
    try {
      prop.add();

      TestLuceneReplicatorThread rep =
          (TestLuceneReplicatorThread) TestLuceneReplicatorThread.getLuceneReplicatorThreadInstance();
      rep.pauseLuceneReplicationQueueProcessor_TESTONLY(true);

      for (int i = 0; i < Q_SIZE; i++) {
        rep.addLuceneCommand(null, "test method", null, null);
      }
      assertEquals("queue size", Q_SIZE, TestLuceneReplicatorThread.getLuceneReplicationQueueSize());
      assertEquals("dropped count", 0, rep.getDroppedCount());

      // The queue already holds 10 commands, so the test expects these three adds to be dropped:
      // the size stays at 10 and the dropped count becomes 3.
      rep.addLuceneCommand(null, "test method", null, null);
      rep.addLuceneCommand(null, "test method", null, null);
      rep.addLuceneCommand(null, "test method", null, null);

      assertEquals("queue size", Q_SIZE, TestLuceneReplicatorThread.getLuceneReplicationQueueSize());
      assertEquals("dropped count", 3, rep.getDroppedCount());

      waitForEmptyQueue(rep);
    } finally {
      prop.remove();
    }
  }

  public void testThreadContinuesAfterException() throws Exception {
    // get thread instance.
    TestLuceneReplicatorThread rep =
        (TestLuceneReplicatorThread) TestLuceneReplicatorThread.getLuceneReplicatorThreadInstance();
    rep.pauseLuceneReplicationQueueProcessor_TESTONLY(true);
    // With throwable set, the overridden processing method throws a RuntimeException that wraps
    // it, once the command is picked up.
    rep.throwable = new Throwable("An expected despicable exception which shouldn't kill us");
    rep.addLuceneCommand(null, "test method", null, null);
    assertEquals("queue size", 1, TestLuceneReplicatorThread.getLuceneReplicationQueueSize());

    // wait for the exception to happen
    waitForEmptyQueue(rep);

    // Clears the failure and queues one more command; if that command drains too, the thread
    // survived the earlier exception.
    rep.throwable = null;
    rep.pauseLuceneReplicationQueueProcessor_TESTONLY(true);
    rep.addLuceneCommand(null, "test method", null, null);
    assertEquals("queue size", 1, TestLuceneReplicatorThread.getLuceneReplicationQueueSize());
    waitForEmptyQueue(rep);
  }

  /**
   * Fills VAR1, VAR2, … in order from every other array entry, starting at offset. With six
   * entries the loop runs 3 times: offset 0 uses b, a, c, and offset 1 uses Exception1,
   * Exception2, Exception3.
   */
  private String setVariations(String template, String[] variations, int offset) {
    String str = template;
    for (int i = 0; i < variations.length / 2; i++) {
      str = StringHelper.replaceFirst(str, "VAR" + (i + 1), variations[(i * 2) + offset]);
    }
    return str;
  }

  public void testGetThrowableCauses() throws Exception {
    // Builds a three-level cause chain. Exception3 keeps the default null message, so its expected
    // line has no ": message" part.
    Throwable th = new Exception1(new Exception2(new Exception3()));
    String msg = FailoverSpecs.getThrowableCauses(th);
    assertTrue("starts with: " + msg, msg.startsWith("Stack: ("));
    // Entries come in pairs, one for each form a class name may take in the message. The tail is
    // accepted if it matches either filled-in template.
    String[] VARIATION = new String[] { "b", "Exception1", "a", "Exception2", "c", "Exception3" };
    final String TEMPLATE = "\n"
        + "Exception: com.lanvalix.fsc.destiny.util.FailoverSpecsTest$VAR1: This is Exception1\n"
        + "Caused by: com.lanvalix.fsc.destiny.util.FailoverSpecsTest$VAR2: This is Exception2\n"
        + "Caused by: com.lanvalix.fsc.destiny.util.FailoverSpecsTest$VAR3\n";

    // the order may be one of these
    String expected1 = setVariations(TEMPLATE, VARIATION, 0);
    String expected2 = setVariations(TEMPLATE, VARIATION, 1);

    if (!msg.endsWith(expected1)) {
      assertTrue("Invalid message: " + msg, msg.endsWith(expected2));
    }

  }

  private class Exception1 extends Exception {
    public Exception1(Throwable cause) {
      super(cause);
    }

    @Override
    public String getMessage() {
      return "This is Exception1";
    }
  }

  private class Exception2 extends Exception {
    public Exception2(Throwable cause) {
      super(cause);
    }

    @Override
    public String getMessage() {
      return "This is Exception2";
    }
  }

  private class Exception3 extends Exception {
    public Exception3() {
      super();
    }

    public Exception3(Throwable cause) {
      super(cause);
    }
  }

  public void testConcurrency() throws Exception {
    // 20 requestor threads each add a command about every 10 ms for 4 seconds. The processor is
    // not paused here, so adds and processing run at the same time.
    final int MAX_CONC = 20;
    TestLuceneReplicatorThread rep =
        (TestLuceneReplicatorThread) TestLuceneReplicatorThread.getLuceneReplicatorThreadInstance();

    ConcurrentRequestor[] concs = new ConcurrentRequestor[MAX_CONC];
    for (int i = 0; i < MAX_CONC; i++) {
      concs[i] = new ConcurrentRequestor(rep, 10);
      concs[i].start();
    }

    Thread.sleep(1000 * 4);
    int total = 0;
    for (int i = 0; i < MAX_CONC; i++) {
      // Setting stop and then interrupting cuts a pending sleep short. join() then makes count and
      // longestDelay safe to read from this thread.
      concs[i].stop = true;
      concs[i].interrupt();
      concs[i].join();
      total += concs[i].count;
      assertTrue("longest delay should be less than 20 ms, was " + concs[i].longestDelay + " ms", concs[i].longestDelay < 20);
    }

    waitForEmptyQueue(rep);

    // countProcessed was reset when the instance was fetched above, so every add must have been
    // processed exactly once.
    assertEquals("requests", total, rep.countProcessed);
    assertEquals("no dropped should occur", 0, rep.getDroppedCount());
  }

  /**
   * Adds commands in a loop until stop is set, recording how many adds it made and the slowest
   * single add in milliseconds.
   */
  private static class ConcurrentRequestor extends Thread {
    long requestDelay = 0;
    TestLuceneReplicatorThread thread;
    public volatile boolean stop = false;
    public int count = 0;
    public long longestDelay = 0;

    public ConcurrentRequestor(TestLuceneReplicatorThread thread, long requestDelay) {
      super();
      this.thread = thread;
      this.requestDelay = requestDelay;
    }

    @Override
    public void run() {
      // This thread was built without a Runnable, so Thread.run() does nothing here.
      super.run();

      while (stop == false) {
        long delay = System.currentTimeMillis();
        // Passes its own toString() as the method name; the test processor ignores it.
        thread.addLuceneCommand(null, this.toString(), null, null);
        delay = System.currentTimeMillis() - delay;
        count++;
        if (delay > longestDelay) {
          longestDelay = delay;
        }
        try {
          Thread.sleep(requestDelay);
        } catch (InterruptedException ex) {
        }
      }
    }
  };

  /**
   * Unpauses the processor and polls the queue size every 100 ms. It returns when the queue is
   * empty or after 30 seconds, without failing on timeout; only the caller's later assertions show
   * an undrained queue.
   */
  public void waitForEmptyQueue(FailoverSpecs.LuceneReplicatorThread rep) throws Exception {
    boolean done = false;

    rep.pauseLuceneReplicationQueueProcessor_TESTONLY(false);

    long end = System.currentTimeMillis() + (30 * 1000);
    while (!done && System.currentTimeMillis() < end) {
      done = (FailoverSpecs.LuceneReplicatorThread.getLuceneReplicationQueueSize() == 0);
      if (!done) {
        Thread.sleep(100);
      }
    }
  }

  // ---------------------------------------------------------------
  // End of real tests.
  // ---------------------------------------------------------------

  public static class TestLuceneReplicatorThread extends FailoverSpecs.LuceneReplicatorThread {
    /**
     * When true, each processed command waits in 100 ms steps, up to 2400 steps (240 s), before
     * finishing.
     */
    boolean lockReplication = false;
    Throwable throwable = null;
    /**
     * Incremented on the replicator thread and read by the test thread after the queue drains.
     */
    int countProcessed = 0;

    /**
     * Always lets the thread run.
     */
    public boolean canRun() {
      return true;
    }

    /**
     * Synchronized so that concurrent callers create and start only one instance, held in the
     * inherited luceneReplicator field. Later calls reuse that thread and reset its per-test
     * state.
     */
    public static synchronized FailoverSpecs.LuceneReplicatorThread getLuceneReplicatorThreadInstance() {
      if (luceneReplicator == null) {
        luceneReplicator = new TestLuceneReplicatorThread();
        luceneReplicator.start();
      }
      ((TestLuceneReplicatorThread) luceneReplicator).countProcessed = 0;
      ((TestLuceneReplicatorThread) luceneReplicator).throwable = null;
      return luceneReplicator;
    }

    void doActualLuceneFailoverReplication(ObjectName objectName, String methodName, Object[] params, String[] signature) {
      // Counted before the wait and the throw, so a command that fails still counts as processed.
      countProcessed++;
      int counter = 0;
      while (lockReplication && counter < 2400) {
        try {
          Thread.sleep(100);
          counter++;
        } catch (InterruptedException ex) {
        }
      }
      if (throwable != null) {
        throw new RuntimeException(throwable);
      }
    }

  }

  /**
   * Configures logging before running this class through DestinyTestRunner.
   */
  public static void main(String[] args) {
    DestinyConfigurator.configure();
    String[] testCaseName = new String[] { FailoverSpecsTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // newSuite is new and empty, so countTestCases() is 0 and this branch is always taken. The
    // methods to run always come from getSpecificTestMethods.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(FailoverSpecsTest.class);
    }
    // Wrapping the tests in UtilTestSetup lets shared setup run around the whole suite.
    setup = new UtilTestSetup(newSuite);
    return setup;
  }

}
