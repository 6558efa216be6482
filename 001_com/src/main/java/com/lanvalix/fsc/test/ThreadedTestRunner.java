package com.lanvalix.fsc.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Test;
import junit.framework.TestResult;

/**
 * <p>
 * Many tests can be run without having to worry about conflicting with other
 * tests, e.g. the attendance tests can run in parallel with student entrance
 * tests. For such groupings of tests, systems must be put in place and methods
 * developed which serialize or parallelize those test execution as deemed
 * appropriate.
 * </p>
 *
 * <p>
 * This class performs this serialization/parallelization by running its
 * group of tests on its own thread, taking further tests from the
 * MultiThreadedTestSuite once its own are exhausted, and coordinating
 * standalone tests through a shared lock.
 * </p>
 *
 * <p>
 * Must be run within a UserContext or subclass, such as DestinyUserContext
 * </p>
 */
public class ThreadedTestRunner implements Runnable {
	/**
	 * Shared by every runner in the process. runningCount and reservedCount are only read or
	 * changed while holding it.
	 */
	private static final Object lockToken = new Serializable() {
		/*
		 * A token representing the lock on which blocking will occur.
		 */
	};

	private MultiThreadedTestSuite suite;

	/**
	 * Static so the counts cover all runners, not just this one.
	 */
	private static int runningCount = 0; // the number of threads that are
	// currently running a test

	private static int reservedCount = 0; // the number of threads that are
	// currently running a test that must
	// not be overlapped with any other
	// threads running a test

	private List<Test> tests; // the tests grouped under this runner

	private Iterator<Test> itr; // iterates over the tests of this runner

	private Test currentTest;

	private TestResult result;

	private Thread thread; // The thread within which this task is executing

	private UserContext threadContext;

	private Thread blockingThread; // the thread that's blocking inside waitFor()

	private boolean finished; // indicates whether this task is finished

	private String name; // thread name

	private String databaseLocation; // the location of the pre-generated
	// database

	private ThreadMonitor monitor;

	private int hungCount; // the number of times the thread has seemed hung

	private int maxHungCount; // the maximum number of times a thread can be
	// detected as hung before it is killed and
	// replaced

	private boolean threadAbandoned; // true if the thread timed out and was
	// replaced with a new one elsewhere

	private boolean runsStandalone; // runsStandalone subtest must run when no
	// other subtests outside threaded runner are
	// running.

	private boolean allowRespawn;

	public ThreadedTestRunner(MultiThreadedTestSuite suite, String name, String databaseLocation, boolean allowRespawn) {
		super();
		this.suite = suite;
		this.name = name;
		this.databaseLocation = databaseLocation;
		tests = new ArrayList<Test>();
		finished = false;
		hungCount = 0;
		// Defaults to 3 when the property is absent. A non-numeric value throws
		// NumberFormatException here.
		maxHungCount = Integer.parseInt(System.getProperty("HUNG_THREAD_MAX_COUNT", "3"));
		threadAbandoned = false;
		runsStandalone = false;
		this.allowRespawn = allowRespawn;
	}

	/**
	 * @see java.lang.Runnable#run()
	 * 			<p>
	 *          In order for the consortium mode tests to run, they must have
	 *          access to a DistrictContext. This method takes the forced
	 *          consortium member's context, or else the default one, and
	 *          passes it around. There must be a UserContext associated with
	 *          the executing thread in order for a ContextManager instance to
	 *          be obtained.
	 *          </p>
	 * 
	 *          <p>
	 *          Must be run within a UserContext or subclass, such as
	 *          DestinyUserContext
	 *          </p>
	 */
	@Override
	public void run() {
		
		threadContext = UserContext.getMyThreadUserContext();
		// Taken from the calling thread, so run() must start on a thread that already has a
		// UserContext.
		monitor = new ThreadMonitor(this, threadContext);

		thread = Thread.currentThread();
		System.err.println("Starting " + thread.getName());

		DistrictContext defaultContext = null;

		if (TestAll.forceToConsortiumMemberName != null) {
			defaultContext = ContextManager.getContextManager()
					.getDistrictContext(TestAll.forceToConsortiumMemberName);
		} else {
			defaultContext = ContextManager.getContextManager()
					.getDefaultDistrictContext();
		}

		// Defaults to 600000 ms, which is 10 minutes and matches the wording of the hung-thread
		// dump. The first check fires one interval after start.
		int hungThreadCheckinteval = Integer.parseInt(System.getProperty("HUNG_THREAD_DETECTION_INTERVAL_MILLIS", "600000"));
		
		Timer timer = new Timer();
		timer.schedule(monitor, hungThreadCheckinteval, hungThreadCheckinteval);

		try {
			currentTest = getNextTestFromMyselfThenPeers();

			// result is set by start() before the thread is launched.
			while (currentTest != null && !result.shouldStop()) {
				threadContext.setDistrictContext(defaultContext);
				// Cleared before each test so objects left by the previous test do not carry over.
				// The database location is put back after clearing.
				threadContext.removeAllObjects();
				threadContext.removeAllTransientOjbects();

				if (databaseLocation != null) {
					threadContext.putObject("TEST_DATABASE_LOCATION",
							databaseLocation);
				}

				// Must be set before runTest, because acquireRunLock and releaseRunLock read this
				// field rather than a parameter.
				runsStandalone = DestinyTestRunner.runsStandalone(currentTest) ||
						"CONSORTIUM".equalsIgnoreCase(DestinyTestRunner.getTestMode(currentTest));

				if (DestinyTestRunner.testCanRunInThisContext(currentTest, result)) {
					runTest(currentTest);
				}

				currentTest = getNextTestFromMyselfThenPeers();
			}
		} finally {
			// Stops the monitor and marks the runner finished so waitFor stops waiting. hungCount
			// is zeroed so a runner that ends normally reports no hung test.
			timer.cancel();
			hungCount = 0;
			finished = true;

			System.err.println("Finished " + thread.getName());
			thread = null;
		}

	}

	/**
	 * Returns the next test without removing it. The iterator is created on the first call, so
	 * tests must all be added before then. An add afterwards makes the ArrayList iterator throw
	 * ConcurrentModificationException.
	 */
	public synchronized Test getNextTest() {
		Test test = null;

		if (itr == null) {
			itr = tests.iterator();
		}

		if (itr.hasNext()) {
			test = itr.next();
		}

		return test;
	}

	/**
	 * Shares the iterator with getNextTest, so the removed test is the one just returned and the
	 * position advances for both.
	 */
	public synchronized Test removeNextTest() {
		Test test = getNextTest();

		if (test != null) {
			itr.remove();
		}

		return test;
	}

	/**
	 * Falls back to the suite once this runner's own list is used up. Returns null when both are
	 * empty, which ends run().
	 */
	public Test getNextTestFromMyselfThenPeers() {
		Test test = getNextTest();

		if (test == null) {
			test = suite.getNextTest();
		}

		return test;
	}

	/**
	 * Runs the test under the run lock. Standalone and consortium tests get
	 * the previous ContextManager restored afterwards.
	 */
	private void runTest(Test test) {
		// Acquired before the try so the finally only releases a lock that was actually taken.
		acquireRunLock();

		ContextManager prevContextManager = null;
		boolean standAlone = DestinyTestRunner.runsStandalone(test) || DestinyTestRunner.isConsortiumTest(test);
		
		if (standAlone) {
			// Saved so a standalone or consortium test that swaps the ContextManager cannot affect
			// later tests.
			prevContextManager = ContextManager.getContextManager();
		}

		try {
			String testName = DestinyTestRunner.getTestName(test);
			System.err.println("Starting Suite -- Thread: " + thread.getName() + " TestSuite: " + testName);
			test.run(result);
			System.err.println("Finished Suite -- Thread: " + thread.getName() + " TestSuite: " + testName);
		} finally {
			if (standAlone) {
				ContextManager.setContextManager_TEST_ONLY(prevContextManager);
			}

			// If the monitor abandoned this thread it already released the lock, and a second
			// release would drive runningCount negative.
			if (!threadAbandoned) {
				releaseRunLock();
			} else {
				threadAbandoned = false;
			}
		}
	}

	/**
	 * Standalone tests wait until no other test is running; other tests wait
	 * while any standalone test is reserved or running.
	 */
	private void acquireRunLock() {
		// reservedCount rises before waiting so ordinary tests arriving later block while running
		// ones drain to zero. Two standalone tests exclude each other because each waits for
		// runningCount 0.
		synchronized (lockToken) {
			if (runsStandalone) {
				++reservedCount;
			}

			while (mustWait()) {
				try {
					// Interrupts are ignored and the condition rechecked, so the thread only
					// proceeds once mustWait() is false.
					lockToken.wait();
				} catch (InterruptedException ex) {
					// swallow it, try again
				}
			}

			++runningCount;
		}
	}

	private void releaseRunLock() {
		synchronized (lockToken) {
			--runningCount;

			if (runsStandalone) {
				--reservedCount;
			}

			// notifyAll because waiters test different conditions, and a single notify could wake
			// one that must keep waiting.
			lockToken.notifyAll();
		}
	}

	/**
	 * A standalone test waits while anything runs. Any other test waits while a standalone is
	 * reserved or running.
	 */
	private boolean mustWait() {
		boolean waiting = false;

		if (runsStandalone) {
			waiting = runningCount > 0;
		} else {
			waiting = reservedCount > 0;
		}

		return waiting;
	}

	/**
	 * Blocks until this runner's thread has completed execution, unless the
	 * thread has been detected as hung too often. If the thread was hung, the
	 * test it was stuck on is failed.
	 */
	public void waitFor() {

		// must make sure thread has finished launching
		while (!finished && thread == null) {
			// Polls every 100 ms until run() has recorded its thread or has already finished.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		// After maxHungCount hung checks the join is skipped, since the thread may never end.
		if (!finished && hungCount < maxHungCount) {
			try {
				// Recorded so notifyThreadHung can interrupt this join when the runner is
				// abandoned.
				blockingThread = Thread.currentThread();

				if (thread != null) {
					thread.join();
				}
			} catch (InterruptedException ex) {
				// allow the thread to be replaced later
			} finally {
				blockingThread = null;
			}
		}

		if (hungCount > 0) {
			// This thread got hung, add a failed test for the test it was
			// stuck on.
			String currentTestName = (String) threadContext.getTransientObject("CURRENT_RUNNING_TEST");
			String dumpPath = System.getProperty("FAILED_AT_RESPONSE_DUMP_LOCATION");
			String message = "Test '" + currentTestName + "' has been hung for some time.  " + "It will be skipped at this point.";

			if (dumpPath != null) {
				// Same file name that ThreadMonitor writes the hang dump to.
				String fileName = dumpPath + "/" + currentTestName + ".hung";
				message += "Hung thread information written to " + fileName;
			}

			DestinyTestRunner.failTestSuite(result, currentTest, message);
		}
	}

	/**
	 * Randomizes the order of the TestSuite list.
	 *
	 */
	private void randomize() {
		int testCount = testCount();

		// Each position is swapped with a random one from the whole list. swapIndex stays in
		// 0..testCount-1 because Math.random() is below 1.
		for (int i = 0; i < testCount; ++i) {
			int swapIndex = (int) (Math.random() * testCount);
			Test swapA = tests.get(i);
			Test swapB = tests.get(swapIndex);
			tests.set(i, swapB);
			tests.set(swapIndex, swapA);
		}
	}

	/**
	 * Sort consortium tests last.
	 *
	 */
	private void sortConsortiumLast() {
		int testCount = testCount();
		int tailIndex = testCount - 1;

		// Two-pointer partition, so the order among non-consortium tests is not kept. Example: [C,
		// A, C, B] becomes [B, A, C, C] after one swap.
		for (int i = 0; i <= tailIndex; ++i) {
			Test headTest = tests.get(i);

			if ("CONSORTIUM".equalsIgnoreCase(DestinyTestRunner.getTestMode(headTest))) {
				Test tailTest = tests.get(tailIndex);

				// Skips consortium tests already at the tail and stops at i, so it never swaps
				// backwards.
				while ("CONSORTIUM".equalsIgnoreCase(DestinyTestRunner.getTestMode(tailTest)) && tailIndex > i) {
					tailTest = tests.get(--tailIndex);
				}

				if (tailIndex > i) {
					tests.set(tailIndex, headTest);
					tests.set(i, tailTest);
					--tailIndex;
				}
			}
		}
	}

	/**
	 * Starts the test execution.
	 *
	 * @param result
	 * @param randomizeTestOrdering
	 */
	public void start(TestResult result, boolean randomizeTestOrdering) {
		// Set before the thread starts so run() sees it. Sorting follows randomizing so consortium
		// tests still end up last.
		this.result = result;

		if (randomizeTestOrdering) {
			randomize();
		}

		sortConsortiumLast();

		new Thread(this, name).start();
	}

	private void notifyThreadHung() {
		// Called from the Timer thread, not from the runner's own thread.
		++hungCount;

		// Equality rather than >=, so the replacement is spawned only once per runner.
		if (hungCount == maxHungCount && allowRespawn) {
			threadAbandoned = true;
			// Frees the lock for the stuck thread so other runners, standalone ones included, can
			// proceed.
			releaseRunLock();
			suite.spawnReplacementThread(this);

			if (blockingThread != null) {
				blockingThread.interrupt();
			}
		}
	}

	private void notifyThreadActive() {
		hungCount = 0;
	}

	/**
	 * <p>
	 * Returns the Thread within which this runner is executing. null is a valid
	 * response.
	 * </p>
	 *
	 * @return the Thread executing this runner. null if not running.
	 */
	public Thread getThread() {
		return thread;
	}

	public void addTest(Test test) {
		tests.add(test);
	}

	public int testCount() {
		return tests.size();
	}

	public Test testAt(int i) {
		return tests.get(i);
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the allowRespawn.
	 *
	 * @return the allowRespawn.
	 */
	public boolean isAllowRespawn() {
		return allowRespawn;
	}

	private static final class ThreadMonitor extends TimerTask {

		private ThreadedTestRunner runner;

		private UserContext threadContext;

		private String lastTestName;

		public ThreadMonitor(ThreadedTestRunner runner, UserContext threadContext) {
			super();
			this.runner = runner;
			this.threadContext = threadContext;
		}

		@Override
		public void run() {
			String currentTestName = (String) threadContext.getTransientObject("CURRENT_RUNNING_TEST");
			if (currentTestName != null) {
				if (lastTestName != null && lastTestName.equals(currentTestName)) {
					writeHungThreadToFile();
					runner.notifyThreadHung();
				} else {
					runner.notifyThreadActive();
				}

				lastTestName = currentTestName;
			}
		}

		private void writeHungThreadToFile() {
			String dumpPath = System.getProperty("FAILED_AT_RESPONSE_DUMP_LOCATION");

			if (dumpPath != null && new File(dumpPath).exists()) {
				String fileName = dumpPath + "/" + lastTestName + ".hung";

				try {
					String time = new SimpleDateFormat().format(new Date());
					File file = new File(fileName);

					// The first detection writes context and stack trace. Later ones append only
					// the check time.
					if (!file.exists()) {
						Thread thread = runner.getThread();
						DistrictContext context = threadContext.getDistrictContext();
						StackTraceElement[] elements = thread.getStackTrace();
						StringBuffer message = new StringBuffer("This test is taking longer than 10 minutes to complete and may be hung\n");
						message.append("Time         = ").append(time).append("\n");
						message.append("Thread       = ").append(thread.getName()).append("\n");
						message.append("TestName     = ").append(lastTestName).append("\n");
						message.append("ContextName  = ").append(context.getContextName()).append("\n");
						message.append("DatabaseName = ").append(context.getDbName()).append("\n");

						for (int i = 0; i < elements.length; ++i) {
							message.append(elements[i].toString()).append("\n");
						}

						System.err.println(message);

						String output = "\n" + message;
						FileHelper.write(output, fileName, "UTF-8", false);
					} else {
						String message = "\nLast Check: " + time;

						if (runner.hungCount == runner.maxHungCount) {
							message += "\n\nThis test suite appears to be a lost cause.  A new thread will be spawned to carry forward the remaining workload.";
						}

						FileHelper.write(message, fileName, "UTF-8", true);
					}
				} catch (Exception ex) {
					System.err.println("Failed to write hung thread information to file " + fileName);
					ex.printStackTrace();
				}
			}
		}
	}
}
