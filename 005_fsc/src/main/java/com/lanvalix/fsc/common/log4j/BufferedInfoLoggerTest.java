/*
 * Exercises BufferedInfoLogger, which is expected to queue info messages in a bounded buffer and
 * let a background thread write them to a wrapped logger, with MockLogger recording what reaches
 * that logger. Each test builds a logger through createLogger or the constructor, sleeps so the
 * background thread can start or poll, reads the recorded messages and calls stop in a finally
 * block so the thread ends. The timing tests depend on the buffer size, polling interval and
 * wake-on-add arguments. The other level methods are expected to bypass the buffer and reach the
 * mock at once.
 */
package com.lanvalix.fsc.common.log4j;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

public class BufferedInfoLoggerTest extends TestCase {
	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 Constructor 
	 @param Name_ Name associated with test.
	 */
	public BufferedInfoLoggerTest(String Name_) {
		// JUnit 3 runs the public test method whose name matches this string, so each instance
		// runs one test.
		super(Name_);
	}
	
	/**
	 * The three properties are cleared before every test because testDefaultConfigurations sets
	 * them and leaves them set; without this, a later test's default size, interval or wake-on-add
	 * would depend on test order.
	 */
	protected void setUp() {
		// Clear out possible properties from previous tests.
		System.getProperties().remove("BUFFERED_LOGGER_DEFAULT_SIZE");
		System.getProperties().remove("BUFFERED_LOGGER_POLLING_INTERVAL");
		System.getProperties().remove("BUFFERED_LOGGER_WAKE_ON_ADD");
	}
		
	protected void tearDown() {
	}
	
	/**
	 * The name passed to createLogger is expected to appear in the worker thread's name as
	 * "BufferedInfoLogger (name)".
	 */
	public void testThread_LifeCycle() throws Exception {
		Thread thread = null;
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger("testThreadLifeCycle");
		
		try {
			// createLogger starts the thread asynchronously, so the test waits before asking
			// whether it is alive.
			Thread.sleep(100); // Ensure thread has started.
			thread = logger.getThread();
			assertNotNull("thread should be created", thread);
			assertTrue("thread should be running", thread.isAlive());
			assertEquals("BufferedInfoLogger (testThreadLifeCycle)", thread.getName());
		} finally {
			logger.stop();
			Thread.sleep(100); // Ensure thread has stopped.
		}
		
		// After stop, getThread is still expected to return the same, now finished, thread rather
		// than null.
		thread = logger.getThread();
		assertNotNull("thread should not be null", thread);
		assertFalse("thread should be stopped", thread.isAlive());
	}
	
	/**
	 * With wake-on-add off and a 500 ms polling interval, an added message should stay buffered
	 * until the next poll.
	 */
	public void testThread_PollingInterval() throws Exception {
		MockLogger mockLogger = new MockLogger("testThread_PollingInterval");
		
		// The arguments are buffer size 200, polling interval 500 ms and wake-on-add false.
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger, 200, 500l, false);
		
		try {
			Thread.sleep(50); // Ensure thread has started.
			String[] messages;
			// Clearing after the start-up sleep removes any start-up message, so the counts below
			// cover only the test's own entry.
			mockLogger.clear();
			
			logger.info("This is a log entry");
			
			// Make sure we have not written yet.
			messages = mockLogger.getLogMessages();
			assertEquals("should not be in the log yet", 0, messages.length);
			Thread.sleep(120); // Wait a bit...may still be writing...
			messages = mockLogger.getLogMessages();
			assertEquals("should not be in the log yet", 0, messages.length);
			
			// The entry is now about 620 ms old, more than one 500 ms interval, so at least one
			// poll should have flushed it.
			Thread.sleep(500);
			messages = mockLogger.getLogMessages();
			assertEquals("logging thread should have processed message by now", 1, messages.length);

		} finally {
			logger.stop();
		}		
	}

	/**
	 * The first logger has a 1000 ms interval but wakes on add, so the entry should be written
	 * within 50 ms. The second has a shorter 400 ms interval without wake-on-add and must still
	 * wait for its poll, which shows that wake-on-add makes the difference.
	 */
	public void testThread_WakeOnAdd() throws Exception {
		MockLogger mockLogger = new MockLogger("testThread_WakeOnAdd");
		
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger, 200, 1000l, true);
		
		try {
			Thread.sleep(50); // Ensure thread has started.
			String[] messages;
			mockLogger.clear();
			
			logger.info("This is a log entry");
			
			Thread.sleep(50); // Wait a bit...may still be writing...
			messages = mockLogger.getLogMessages();
			// This assertion expects one message; its text is shared with the other checks but
			// does not describe it.
			assertEquals("should not be in the log yet", 1, messages.length);

		} finally {
			logger.stop();
		}
		
		// Try again with wake on add false to ensure that was the difference.
		
		mockLogger.clear();
		// The same MockLogger is reused, so it is cleared both here and again after the start-up
		// sleep.
		logger = BufferedInfoLogger.createLogger(mockLogger, 200, 400l, false);
		try {
			Thread.sleep(50); // Ensure thread has started.
			String[] messages;
			mockLogger.clear();
			
			logger.info("This is a log entry");
			
			Thread.sleep(50); // Wait a bit...may still be writing...
			messages = mockLogger.getLogMessages();
			assertEquals("should not be in the log yet", 0, messages.length);
			
			// 50 ms plus 400 ms covers one full polling interval since the entry was added.
			Thread.sleep(400); // wait a bit more..
			messages = mockLogger.getLogMessages();
			assertEquals("should  be in the log", 1, messages.length);
			
		} finally {
			logger.stop();
		}		
	}
	
	/**
	 * The single-argument createLogger uses the defaults, which include wake-on-add true, so the
	 * three entries should be written within 50 ms without waiting for a poll.
	 */
	public void testSimpleLogging() throws Exception {
		MockLogger mockLogger = new MockLogger("testSimpleLogging");		
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger);
		
		try {
			logger.info("This is a log entry");
			logger.info("This is yet another log entry");
			logger.info("This is still another log entry");
			
			Thread.sleep(50); // Make sure the logging thread has processed the requests by now.
			
			String[] messages = mockLogger.getLogMessages();
			// The mock is not cleared here, so the logger's own start-up message is expected
			// first, followed by the three entries in the order they were added.
			assertEquals("number of messages", 4, messages.length);
			assertEquals("wrong message", "Starting BufferedInfoLogger",             messages[0]);
			assertEquals("wrong message", "This is a log entry",                     messages[1]);
			assertEquals("wrong message", "This is yet another log entry",           messages[2]);
			assertEquals("wrong message", "This is still another log entry",         messages[3]);
		} finally {
			logger.stop();
		}
	}
	
	/**
	 * The buffer holds 5 entries and the 10000 ms poll never comes during the test, so adding 11
	 * entries overruns it while nothing drains.
	 */
	public void testBuffer_OverrunShouldPageFlip() throws Exception {
		MockLogger mockLogger = new MockLogger(BufferedInfoLoggerTest.class);		
		// With wake-on-add false, only the overrun can cause the writes seen after the 500 ms
		// sleep.
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger, 5, 10000l, false);
				
		try {
			Thread.sleep(50); // Ensure thread has started.
			mockLogger.clear(); // Clear out old messages
			
			// Write 11 messages numbered "1" through "11"
			
			logger.info("1");
			logger.info("2");
			logger.info("3");
			logger.info("4");
			logger.info("5");
			logger.info("6");
			logger.info("7");
			logger.info("8");
			logger.info("9");
			logger.info("10");
			logger.info("11");
			
			// The buffer has overflowed, so a full-buffer message is expected first.
			
			Thread.sleep(500); // allow logger to write out the data.

			String[] messages = mockLogger.getLogMessages();
			// The expected log is the full-buffer notice at index 0, followed by "1" to "10" at
			// indices 1 to 10, for 11 entries in all.
			assertEquals("number of messages", 11, messages.length);
			for (int i=0; i<11; i++) {
				if (i==0) {
					assertEquals("wrong message", "Logging buffer is full!", messages[i]);
				} else {
					assertEquals("wrong message", String.valueOf(i), messages[i]);
				}
			}
			
		} finally {
			logger.stop();
		}
	}
	
	/**
	 * Checks that stop drains the buffer before it returns, because the messages are read right
	 * after stop with no sleep.
	 */
	public void testBuffer_RemainingMessagesProcessedOnStop() throws Exception {
		
		MockLogger mockLogger = new MockLogger(BufferedInfoLoggerTest.class);		
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger, 5, 10000l, false);
				
		try {
			Thread.sleep(50); // Ensure thread has started.
			mockLogger.clear(); // Clear out old messages
			
			// Write 3 messages numbered "1" through "3"
			
			logger.info("1");
			logger.info("2");
			logger.info("3");
			
			// At this point, no messages should be written because of polling interval.
			
			String[] messages = mockLogger.getLogMessages();
			// The 10000 ms interval and wake-on-add false mean the three entries are still
			// buffered here.
			assertEquals("number of messages", 0, messages.length);
			
			// Stopping the logger should cause messages to be written out.
			logger.stop();
			
			messages = mockLogger.getLogMessages();
			// The expected sequence is the stop notice, the three buffered entries in order, then
			// the stopped notice, for 5 entries.
			assertEquals("number of messages", 5, messages.length);
			assertEquals("wrong message", "Stopping BufferedInfoLogger", messages[0]);
			assertEquals("wrong message", String.valueOf(1),                              messages[1]);
			assertEquals("wrong message", String.valueOf(2),                              messages[2]);
			assertEquals("wrong message", String.valueOf(3),                              messages[3]);
			assertEquals("wrong message", "BufferedInfoLogger has stopped",               messages[4]);
		} finally {
			// This second call runs on an already stopped logger, and the test expects it not to
			// throw.
			logger.stop();
		}
	}
	
	/**
	 * isInfoEnabled is expected to read the wrapped logger's info flag each time it is called
	 * rather than cache it, since the flag is toggled after the logger is built.
	 */
	public void testIsInfoEnabled() throws Exception {
		MockLogger mockLogger = new MockLogger("testIsInfoEnabled"); 
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger);		
		mockLogger.setInfoEnabled(true);		
		assertTrue("should be enabled", logger.isInfoEnabled());
		mockLogger.setInfoEnabled(false);		
		assertFalse("should not be enabled", logger.isInfoEnabled());
	}
	
	/**
	 * Without the system properties the defaults are size 200, interval 1000 ms and wake-on-add
	 * true. Setting the properties must change what the static getters return, for example "300"
	 * gives size 300.
	 */
	public void testDefaultConfigurations() {
		MockLogger mockLogger = new MockLogger("testDefaultConfigurations");
		BufferedInfoLogger.createLogger(mockLogger);
		assertEquals("Buffer size wrong",200, BufferedInfoLogger.getDefaultBufferSize());
		assertEquals("Polling Interval wrong", 1000l, BufferedInfoLogger.getDefaultPollingInterval());
		assertTrue("WakeOnAdd wrong", BufferedInfoLogger.getDefaultWakeOnAdd());
		
		System.setProperty("BUFFERED_LOGGER_DEFAULT_SIZE","300");
		System.setProperty("BUFFERED_LOGGER_POLLING_INTERVAL","2000");
		System.setProperty("BUFFERED_LOGGER_WAKE_ON_ADD","false");
		
		assertEquals("Buffer size wrong",300, BufferedInfoLogger.getDefaultBufferSize());
		assertEquals("Polling Interval wrong", 2000l, BufferedInfoLogger.getDefaultPollingInterval());
		assertFalse("WakeOnAdd wrong", BufferedInfoLogger.getDefaultWakeOnAdd());
	}
	
	// none of these other logging methods are actually supported by the BufferedInfoLogger
	// but we will test them to ensure they are passed through to the original logger
	// (when they are supported)
	
	public void testWarnLogging_ByPassedButSupported() throws Exception {
		// The warn, trace, debug, fatal and error tests read the mock with no sleep, so these
		// calls must reach the wrapped logger on the caller's thread and not through the buffer.
		MockLogger mockLogger = new MockLogger("testWarnLogging_ByPassedButSupported");		
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger);
		
		Thread.sleep(50); // Ensure thread has started.
		
		String[] messages;
		
		mockLogger.clear();
		logger.warn("This is a warning");
		messages = mockLogger.getLogMessages();
		assertEquals("number of messages", 1, messages.length);
		assertEquals("wrong message", "This is a warning", messages[0]);

		mockLogger.clear();
		
		try {
			throw new Exception("This is an exception");
		} catch (Exception ex) {
			logger.warn(ex.getMessage(), ex);
			messages = mockLogger.getLogMessages();
			assertEquals("number of messages", 1, messages.length);
			// For the exception form, the recorded entry must start with the exception message and
			// include this test's class name.
			assertTrue("wrong message", messages[0].startsWith("This is an exception"));
			assertTrue("wrong message", messages[0].contains(this.getClass().getName()));
		}
	}
	
	public void testTraceLogging_ByPassedButSupported() throws Exception {
		MockLogger mockLogger = new MockLogger("testTraceLogging_ByPassedButSupported");		
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger);
		
		Thread.sleep(50); // Ensure thread has started.
		
		String[] messages;

		mockLogger.clear();
		// With trace disabled on the wrapped logger, a trace call must leave nothing in the mock.
		mockLogger.setTraceEnabled(false);
		logger.trace("This is a trace");
		messages = mockLogger.getLogMessages();
		assertEquals("number of messages", 0, messages.length);
		
		mockLogger.clear();
		mockLogger.setTraceEnabled(true);
		logger.trace("This is a trace");
		messages = mockLogger.getLogMessages();
		assertEquals("number of messages", 1, messages.length);
		assertEquals("wrong message", "This is a trace", messages[0]);
		
		mockLogger.clear();
		
		try {
			throw new Exception("This is a trace exception");
		} catch (Exception ex) {
			logger.trace(ex.getMessage(), ex);
			messages = mockLogger.getLogMessages();
			assertEquals("number of messages", 1, messages.length);
			assertTrue("wrong message", messages[0].startsWith("This is a trace exception"));
			assertTrue("wrong message", messages[0].contains(this.getClass().getName()));
		}
	}

	public void testDebugLogging_ByPassedButSupported() throws Exception {
		MockLogger mockLogger = new MockLogger("testDebugLogging_ByPassedButSupported");		
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger);
		
		Thread.sleep(50); // Ensure thread has started.
		
		String[] messages;
		
		mockLogger.clear();
		// With debug disabled on the wrapped logger, a debug call must leave nothing in the mock.
		mockLogger.setDebugEnabled(false);
		logger.debug("This is debuggered");
		messages = mockLogger.getLogMessages();
		assertEquals("number of messages", 0, messages.length);
		
		mockLogger.clear();
		mockLogger.setDebugEnabled(true);
		logger.debug("This is debuggered");
		messages = mockLogger.getLogMessages();
		assertEquals("number of messages", 1, messages.length);
		assertEquals("wrong message", "This is debuggered", messages[0]);
		
		mockLogger.clear();
		
		try {
			throw new Exception("This is a debuggered exception");
		} catch (Exception ex) {
			logger.debug(ex.getMessage(), ex);
			messages = mockLogger.getLogMessages();
			assertEquals("number of messages", 1, messages.length);
			assertTrue("wrong message", messages[0].startsWith("This is a debuggered exception"));
			assertTrue("wrong message", messages[0].contains(this.getClass().getName()));
		}
	}

	public void testFatalLogging_ByPassedButSupported() throws Exception {
		MockLogger mockLogger = new MockLogger("testFatalLogging_ByPassedButSupported");		
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger);
		
		Thread.sleep(50); // Ensure thread has started.
		
		String[] messages;

		mockLogger.clear();
		logger.fatal("This is a fatal");
		messages = mockLogger.getLogMessages();
		assertEquals("number of messages", 1, messages.length);
		assertEquals("wrong message", "This is a fatal", messages[0]);
		
		mockLogger.clear();
		
		try {
			throw new Exception("This is a fatal exception");
		} catch (Exception ex) {
			logger.fatal(ex.getMessage(), ex);
			messages = mockLogger.getLogMessages();
			assertEquals("number of messages", 1, messages.length);
			assertTrue("wrong message", messages[0].startsWith("This is a fatal exception"));
			assertTrue("wrong message", messages[0].contains(this.getClass().getName()));
		}
	}

	public void testErrorLogging_ByPassedButSupported() throws Exception {
		// This reuses the fatal test's logger name, but only error calls are made.
		MockLogger mockLogger = new MockLogger("testFatalLogging_ByPassedButSupported");		
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger);
		
		Thread.sleep(50); // Ensure thread has started.
		
		String[] messages;

		mockLogger.clear();
		logger.error("This is an error");
		messages = mockLogger.getLogMessages();
		assertEquals("number of messages", 1, messages.length);
		assertEquals("wrong message", "This is an error", messages[0]);
		
		mockLogger.clear();
		
		try {
			throw new Exception("This is an error exception");
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			messages = mockLogger.getLogMessages();
			assertEquals("number of messages", 1, messages.length);
			assertTrue("wrong message", messages[0].startsWith("This is an error exception"));
			assertTrue("wrong message", messages[0].contains(this.getClass().getName()));
		}
	}
	
	/**
	 * info with a Throwable is expected to bypass the buffer. It is checked with no sleep and must
	 * respect the wrapped logger's info flag: 0 entries when disabled, 1 when enabled.
	 */
	public void testInfoLoggingWithException_ByPassedButSupported() throws Exception {
		MockLogger mockLogger = new MockLogger("testInfoLoggingWithException_ByPassedButSupported");		
		BufferedInfoLogger logger = BufferedInfoLogger.createLogger(mockLogger);

		Thread.sleep(50); // Ensure thread has started.
		
		mockLogger.clear();
		mockLogger.setInfoEnabled(false);
		
		try {
			throw new Exception("This is an info exception");
		} catch (Exception ex) {
			logger.info(ex.getMessage(), ex);
			String[] messages = mockLogger.getLogMessages();
			assertEquals("number of messages", 0, messages.length);
			
			mockLogger.setInfoEnabled(true);	
			
			try {
				throw new Exception("This is an info exception");
			} catch (Exception ex2 ) {
				logger.info(ex2.getMessage(), ex2);
				messages = mockLogger.getLogMessages();
				assertEquals("number of messages", 1, messages.length);
				assertTrue("wrong message", messages[0].startsWith("This is an info exception"));
				assertTrue("wrong message", messages[0].contains(this.getClass().getName()));
			}
		}

	}
	
	/**
	 * 25 threads each cycle through 50 random messages for 5000 ms with 10 ms pauses, into a
	 * logger that holds only 5 entries and wakes on add. The buffer is therefore full often, and
	 * the test expects no exceptions and every thread's messages to appear in the log.
	 */
	public void testMultiThreaded_StressTest() throws Exception {
		
		long TEST_DURATION = 5000l;
		
		int    NUM_THREADS = 25;
		int    MESSAGES_PER_THREAD = 50;
		int    BUFFER_SIZE = 5;
		
		long   POLLING_INTERVAL  = 1000l;
		long   LOAD_DELAY_LOGGER = 0l;
		long   LOAD_DELAY_THREAD = 10l;
		
		boolean WAKE_ON_ADD = true;
		
		LoggerThread[] threads = null;
		
		// A zero load delay means the mock adds no artificial delay on each write.
		MockLogger mockLogger = new MockLogger("testStressLogging",LOAD_DELAY_LOGGER);
		// The logger is built through the public constructor here, not createLogger.
		BufferedInfoLogger logger = new BufferedInfoLogger(mockLogger,BUFFER_SIZE,POLLING_INTERVAL,WAKE_ON_ADD);
		
		threads = new LoggerThread[NUM_THREADS];
		
		for (int i=0;i<threads.length;i++) {
			threads[i] = new LoggerThread(logger,TEST_DURATION,MESSAGES_PER_THREAD,LOAD_DELAY_THREAD);
			Thread newThread = new Thread(threads[i]);
			newThread.start();
		}
		
		int totalErrorCount = 0;

		for (int i=0;i<threads.length;i++) {
			// LoggerThread.join waits for the worker to finish, so its error count is final when
			// read on the next line.
			threads[i].join();
			totalErrorCount += threads[i].getErrorCount();
		}
		
		assertEquals("should not have any errors",0,totalErrorCount);

		String[] logMessages = mockLogger.getLogMessages();
		
		for (int i=0;i<threads.length;i++) {
			System.err.println("Thread: " + i + " Total Log Writes: " + threads[i].getTotalLogWrites());
			
			String[] threadMessages = threads[i].getMessages();
			
			int previousFoundIndex = -1;
			
			for (int j=0;j<threadMessages.length;j++) {
				// Messages are 30 random capital letters, so a match found by findMessage is taken
				// to be the thread's own message.
				int index = findMessage(logMessages,threadMessages[j]);
				if (index == -1) {
					fail("Could not find message " + j + " in log");
				} else if (index <= previousFoundIndex) {
					fail("message " + j +" was found to be out of order");
				}
			}
		}
		
		// getLogFullWaits is printed for information only and is not asserted.
		System.err.println("Total log full waits: " + logger.getLogFullWaits());
		
	}
	
	/**
	 * Returns the index of the first entry equal to messageToFind, or -1 if none matches or the
	 * array is empty. For example, it returns 1 for ["A","B","B"] and "B".
	 */
	private static int findMessage(String[] messages, String messageToFind) {
		int foundIndex = -1;
		for (int i=0;i<messages.length;i++) {
			if (messages[i].equals(messageToFind))  {
				foundIndex = i;
				break;
			}
		}
		return foundIndex;
	}
	
	private static String buildRandomMessage() {
		StringBuilder builder = new StringBuilder();
		// Each of the 30 characters is 'A' plus a value from 0 to 25, so all fall in 'A' to 'Z'.
		// For example, a random value of 0.5 adds 13 and gives 'N'.
		for (int i=0;i<30;i++) {
			int ch = (int)'A';
			ch += (int) (Math.random() * 26);
			builder.append((char) ch);
		}
		return builder.toString();
	}
	
	/**
	 * A Runnable that logs its fixed message set in a cycle until a deadline, counting writes and
	 * any exceptions thrown by info.
	 */
	private static final class LoggerThread implements Runnable {
		
		private BufferedInfoLogger logger = null;
		private int errorCount = 0;
		/**
		 * Absolute deadline in epoch milliseconds, set in the constructor, so the duration is
		 * counted from construction and not from when run starts.
		 */
		private long testStopMillis = 0l;
		private long delayBetweenLogging = 0l;
		private int  totalLogWrites = 0;
		private String[] messages = null;
		/**
		 * Set by run to the thread executing it, so join can wait for that thread.
		 */
		private Thread thread = null;
		
		public LoggerThread(BufferedInfoLogger logger, 
				long                testDuration, 
				int                 messagesPerThread, 
				long                delayBetweenLogging) {
			this.logger = logger;
			// For example, with a 5000 ms duration built at time T, run keeps logging while the
			// current time is at most T + 5000.
			this.testStopMillis = System.currentTimeMillis() + testDuration;
			this.delayBetweenLogging = delayBetweenLogging;
			this.messages = new String[messagesPerThread];
			for (int i=0;i<messages.length;i++) {
				messages[i] = buildRandomMessage();
			}
		}
		public void run() {
			this.thread = Thread.currentThread();
			int i=0;
			while (System.currentTimeMillis() <= testStopMillis) {
				try {
					// An exception from info is counted and printed, and the loop goes on; i is
					// not advanced in that case, so the same message is tried again.
					logger.info(messages[i]);
					totalLogWrites++;
					i++;
					// Wraps the index to 0 after the last message, so with 50 messages the order
					// is 0 to 49, then 0 again.
					if (i >= messages.length) {
						i = 0;
					}
					try {
						Thread.sleep(delayBetweenLogging);
					} catch (InterruptedException ex) {}
				} catch (Exception ex) {
					errorCount++;
					ex.printStackTrace();
				}
			}
		}
		public int getErrorCount() {
			return errorCount;
		}
		public int getTotalLogWrites() {
			return totalLogWrites;
		}
		public String[] getMessages() {
			return this.messages;
		}
		/**
		 * Polls every 10 ms until run has recorded its thread and then joins it. An interrupt ends
		 * the wait early, and the counters may then still be changing.
		 */
		public void join() {
			try {
				while (this.thread == null) {
					Thread.sleep(10);
				}
				this.thread.join();
			} catch (InterruptedException ex) {
				// ignore.. this should not happen
			}
		}
	}
	
	/**
	 Run this class from the command line.
	 @param args Command line arguments.
	 */
	public static void main(String[] args) {
		// Sets up a basic console configuration for log4j before the text runner runs this class's
		// tests.
		BasicConfigurator.configure();
		String[] testCaseName = {BufferedInfoLoggerTest.class.getName()};
		TestRunner.main(testCaseName);
	}
	
	/**
	 Build a TestSuite that runs all testXx() methods in this class,
	 wrapped in a CommonUtilsTestSetup.
	 @return Test or TestSuite to be run.
	 */
	public static Test suite() {
		
		// The test_type property is read, but the suite returned when it is absent is built the
		// same way as when it is present.
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		
		if (testType == null && newSuite != null && newSuite.countTestCases() > 0) {
			return new CommonUtilsTestSetup(newSuite);
		}
		
		// Builds a suite of every public test method in this class, which is then wrapped in
		// CommonUtilsTestSetup.
		newSuite = new TestSuite(BufferedInfoLoggerTest.class);
		
		return new CommonUtilsTestSetup(newSuite);
	}

}
