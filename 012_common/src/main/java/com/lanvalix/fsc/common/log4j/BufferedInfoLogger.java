package com.lanvalix.fsc.common.log4j;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.ResourceBundle;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Buffered logger.
 * 
 * 
 */
public final class BufferedInfoLogger extends Logger implements Runnable {
	
	/**
	 * Only info(Object) goes through the buffers and the worker thread. Every other logging call
	 * passes straight to the wrapped logger, so a warn issued after an info can be written before
	 * it.
	 */
	static final String MESSAGE_BUFFER_FULL = "Logging buffer is full!";
	
	
	static final String PROPERTY_BUFFERED_LOGGER_DEFAULT_SIZE = "BUFFERED_LOGGER_DEFAULT_SIZE";
	static final int defaultBufferSize = 200;
	
	static final String PROPERTY_BUFFERED_LOGGER_POLLING_INTERVAL = "BUFFERED_LOGGER_POLLING_INTERVAL";
	static final long defaultPollingInterval = 1000L;

	static final String PROPERTY_BUFFERED_LOGGER_WAKE_ON_ADD = "BUFFERED_LOGGER_WAKE_ON_ADD";
	static final boolean defaultWakeOnAdd = true;
	
	
	// The Logger we wrap around; do our INFO method using an internal buffering mechanism
	private Logger logger = null;
	
	
	// Tokens used to control synchronization of the worker thread with threads that add entries and threads that wait for room
	private Object bufferToken = new Serializable() {};
	private Object waitToken = new Serializable() {};
	private Object workerToken = new Serializable() {};

	
	// The worker thread and a flag indicating whether it should be running
	private Thread thread = null;
	private boolean running = false;
	

	// The active buffer and the passive buffer; changes in content need to be synchronized using the buffer token
	private Object[] activeBuffer = null;
	private Object[] passiveBuffer = null;


	// The next empty slot; always synchronized using the buffer token
	// Note, the number of used slots in the active buffer is activePointer (values 0 to activePointer-1)
	private int activePointer = 0;
	
	
	// Time (in milliseconds) that the last warning was posted regarding a full logging buffer
	private long lastWarnMessageTime = 0L;
	
	
	// Number of milliseconds to wait between polling the buffer
	// If wakeOnAdd is true then this simply represents a maximum duration to wait between polls;
	// otherwise this represents how often we can poll.
	private long pollingInterval = 0L;

	
	private boolean wakeOnAdd = false; // If true, then any thread calling the INFO method will wake the worker thread after adding its entry
	
	
	// Flag specifying if the thread is up and running and actively processing entries
	private boolean working = false; // Used to determine whether the thread is up and running

	
	// Number of times the add thread had to force the worker thread to wake up and wait for an open slot; diagnostic purposes only
	private int logFullWaits;
	
	
	
	/**
	 * Class constructor; use one of the static Logger method to create a new instance.
	 * 
	 * @param wrappedLogger
	 *            The Logger object to wrap logging methods around.
	 * @param bufferSize
	 *            The maximum number of entries that can be buffered at any one time.
	 * @param pollingInterval
	 *            The number of milliseconds the background thread should wait after polling all current entries.
	 * @param wakeOnAdd
	 *            If true, any thread that adds a new entry to the active buffer will wake the worker thread if it is not
	 *            running; otherwise, the worker thread runs on a schedule defined by the pollingInterval.
	 */
	public BufferedInfoLogger(Logger wrappedLogger, int bufferSize, long pollingInterval, boolean wakeOnAdd) {
		// The worker thread starts before the constructor returns, and it keeps running until
		// stop() is called.
		super(wrappedLogger.getName());
		
		this.logger = wrappedLogger;
		this.pollingInterval = pollingInterval;
		this.wakeOnAdd = wakeOnAdd;
		
		// Both arrays must have the same length because they are swapped on every pass. A size of
		// 0 means addEntry never succeeds, so info(Object) blocks for good.
		activeBuffer = new Object[bufferSize];
		passiveBuffer = new Object[bufferSize];
		
		logFullWaits = 0;
		
		// Set up the worker thread and then get it running
		thread = new Thread(this, "BufferedInfoLogger (" + wrappedLogger.getName() + ")");
		
		// Both flags are set before start(), so the worker's first loop check sees running. While
		// working is true, wakeUp() does not notify.
		running = true;
		working = true;

		thread.start();
	}

	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		logger.info("Starting BufferedInfoLogger");

		// Process until we told to stop and there's no entries still in the active buffer
		while (running || activePointer > 0) {
			
			int pointer = 0;
			
			// Get a lock on the buffer (temporarily); we may need to switch buffers
			synchronized (bufferToken) {
				
				// If we have data in the active buffer then move it over to the passive buffer
				// Reset the active pointer to the starting slot
				if (activePointer > 0) {
					// Swapping under the lock lets producers fill the emptied array while the
					// worker writes the swapped-out entries without holding the lock.
					Object[] tempBuffer = activeBuffer;
					activeBuffer = passiveBuffer;
					passiveBuffer = tempBuffer;
					
					pointer = activePointer;
					activePointer = 0;
				}
			}
			
			if ( pointer > 0 ) {
				
				// The buffer was completely filled since the last pass
				if ( pointer >= activeBuffer.length) { 
					warnBufferFull();
				}					
				
				// Process the entries in the passive buffer, no need to synchronize on the buffer token
				for(int i=0; i < pointer; i++) {
					if (i < passiveBuffer.length) {
						logger.info(passiveBuffer[i]);
					}
				}
				
				// Make sure to notify anyone who is waiting for room
				synchronized (waitToken){
					waitToken.notifyAll();
				}
					

			}
			
			// Wait for awhile, but we may be woken up in the meantime by a thread that added an entry or needs room
			synchronized (workerToken) {
				try {
					// working is cleared while holding workerToken, so wakeUp() can only notify
					// once the worker is about to wait or is waiting.
					working = false;
					// The wait is skipped when entries arrived during the pass or when stopping,
					// so the next drain happens at once.
					if ( running && activePointer == 0) {
						// With wakeOnAdd, a producer cuts this wait short. Otherwise entries wait
						// up to pollingInterval ms (1000 by default). An interval of 0 waits until
						// notified.
						workerToken.wait(pollingInterval);
					}
				} catch (InterruptedException ex) {
					// Intentionally ignore
				} finally {
					working = true;
				}
			}
			
		}
		
		logger.info("BufferedInfoLogger has stopped");		
	}

	

	/**
	 * Signal the background thread to stop; will attempt to wait up to 10 seconds for the thread to wrap up on its own;
	 * if unable to do so then the thread is orphaned and will need to be killed.
	 */
	public void stop() {
		logger.info("Stopping BufferedInfoLogger");
		running = false;
		wakeUp();
		try {
			// Waits at most 10 seconds. If the worker is still draining by then, stop() returns
			// anyway and the thread keeps running.
			thread.join(10000L);
		} catch (InterruptedException ex) {
			// Intentionally ignore
		}
	}
	
	
	/**
	 * Returns true if the info severity level is enabled; simply maps to the isInfoEnabled of the wrapped Logger.
	 * 
	 * @return True if the INFO severity level is enabled.
	 */
	public boolean isInfoEnabled() {
	
		return logger.isInfoEnabled();
	}
	
	
	/**
	 * Adds an entry to the buffer; will not return until it succeeds; any threads that are awakened
	 * due to the addition of the entry will need to check to make sure that there's still room before
	 * attempting to add a new entry. Placing the call to addEntry(Object) in a while() loop will ensure
	 * that the thread does not return until an entry is added (and waiting for room if necessary).
	 * 
	 * @param message
	 *            The message to add to the buffer.
	 */
	public void info(Object message) {
		
		// A full buffer makes the caller wait for the worker to empty it; the message is not
		// dropped.
		while(!addEntry(message) ) {
			waitForRoom();
		}
	}

	
	public Logger getWrappedLogger() {
		
		return logger;
	}
	
	
	Thread getThread() {
		
		return thread;
	}
	
	int getLogFullWaits() {
		return logFullWaits;
	}
	
	
	private boolean addEntry(Object message) {
	
		boolean entryAdded = false;
		
		synchronized(bufferToken) {
		
			// activePointer is the number of filled slots, so an entry fits only while it is below
			// the capacity. For example, a capacity of 200 accepts slots 0 to 199.
			entryAdded = activePointer < activeBuffer.length;
			if ( entryAdded ) {
				activeBuffer[activePointer++] = message;
			}
			else {
				// Counts every rejected attempt, so a caller that has to wait twice adds 2.
				logFullWaits++;
			}
		}
		
		// Called after bufferToken is released, so the two locks are not held together here.
		if (entryAdded && wakeOnAdd) {
			wakeUp();
		}
		
		return entryAdded;
	}
	
	
	private void waitForRoom() {
		// wakeUp() runs while holding waitToken, and the worker needs waitToken to notify. Room is
		// re-checked under waitToken, so a drain that finished before this block is not missed.
		synchronized (waitToken) {
			wakeUp();
			try {
				synchronized (bufferToken) {
					if (activePointer < activeBuffer.length) {
						return;
					}
				}
				waitToken.wait();
			} catch (InterruptedException ex) {
				// Interrupted prematurely; the caller re-checks for room
			}
		}
	}

	
	private void warnBufferFull() {
		long now = System.currentTimeMillis();
		// The warning is posted at most once per 60000 ms. lastWarnMessageTime starts at 0, so the
		// first full buffer always warns.
		if ( now - lastWarnMessageTime > 60000L ) {
			logger.warn(MESSAGE_BUFFER_FULL);
			lastWarnMessageTime = now;
		}
	}
	
	
	private void wakeUp(){
		synchronized(workerToken) {
			// A worker in the middle of a pass rechecks activePointer before waiting, so skipping
			// the notify then loses no entries.
			if ( working == false ) {
				workerToken.notify();
			}
			// else it's running now
		}
	}

	
		

	
	
	/*
	Pass-thru methods that simply pass through the call to the wrapped Logger.
	 */
	public void warn(Object message, Throwable t) { logger.warn(message, t); }
	public void info(Object message, Throwable t) { logger.info(message, t); }
	public void warn(Object message) { logger.warn(message); }
	public void log(Priority priority, Object message, Throwable t) { logger.log(priority, message, t); }
	public void log(Priority priority, Object message) { logger.log(priority, message); }
	public void log(String callerFQCN, Priority level, Object message, Throwable t) { logger.log(callerFQCN, level, message, t); }
	public boolean isEnabledFor(Priority level) { return logger.isEnabledFor(level); }
	public boolean isTraceEnabled() { return logger.isTraceEnabled(); }
	public void trace(Object message, Throwable t) { logger.trace(message, t); }
	public void trace(Object message) { logger.trace(message); }
	public void error(Object message, Throwable t) { logger.error(message, t); }
	public void error(Object message) { logger.error(message); }
	public boolean isDebugEnabled() { return logger.isDebugEnabled(); }
	public void debug(Object message, Throwable t) { logger.debug(message, t); }
	public void debug(Object message) { logger.debug(message); }
	public void fatal(Object message, Throwable t) { logger.fatal(message, t); }
	public void fatal(Object message) { logger.fatal(message); }
	public synchronized void addAppender(Appender newAppender) { logger.addAppender(newAppender); }
	public void assertLog(boolean assertion, String msg) { logger.assertLog(assertion, msg); }
	/**
	 * Unlike the other pass-throughs, this uses this instance's own appenders, not those of the
	 * wrapped logger.
	 */
	public void callAppenders(LoggingEvent event) { super.callAppenders(event); }
	public boolean getAdditivity() { return logger.getAdditivity(); }
	public synchronized Enumeration getAllAppenders() { return logger.getAllAppenders(); }
	public synchronized Appender getAppender(String name) { return logger.getAppender(name); }
	@Deprecated
	public Priority getChainedPriority() { return logger.getChainedPriority(); }
	public Level getEffectiveLevel() { return logger.getEffectiveLevel(); }
	@Deprecated
	public LoggerRepository getHierarchy() { return logger.getHierarchy(); }
	public LoggerRepository getLoggerRepository() { return logger.getLoggerRepository(); }
	public ResourceBundle getResourceBundle() { return logger.getResourceBundle(); }
	public boolean isAttached(Appender appender) { return logger.isAttached(appender); }
	public void l7dlog(Priority level, String key, Object[] params, Throwable t) { logger.l7dlog(level, key, params, t); }
	public void l7dlog(Priority level, String key, Throwable t) { logger.l7dlog(level, key, t); }
	public synchronized void removeAllAppenders() { logger.removeAllAppenders(); }
	public synchronized void removeAppender(Appender appender) { logger.removeAppender(appender); }
	public synchronized void removeAppender(String name) { logger.removeAppender(name); }
	public void setAdditivity(boolean additive) { logger.setAdditivity(additive); }
	public void setLevel(Level level) { logger.setLevel(level); }
	@Deprecated
	public void setPriority(Priority priority) { logger.setPriority(priority); }
	public void setResourceBundle(ResourceBundle bundle) { logger.setResourceBundle(bundle); }

	
	
	
	/*
	Support methods for creating Buffered Logger objects.
	 */
	
	
	public static BufferedInfoLogger createLogger(String categoryName) {
		// Each call builds a new instance with its own thread, even for the same category.
		Logger logger = Logger.getLogger(categoryName);
		return createLogger(logger);
	}

	public static BufferedInfoLogger createLogger(Logger logger) {
		return new BufferedInfoLogger(logger, getDefaultBufferSize(), getDefaultPollingInterval(), getDefaultWakeOnAdd());
	}
	
	public static BufferedInfoLogger createLogger(Logger logger, int bufferSize, long pollingInterval, boolean wakeOnAdd) {
		return new BufferedInfoLogger(logger, bufferSize, pollingInterval, wakeOnAdd);
	}
	
	
	static int getDefaultBufferSize() {
		
		// A system property overrides the default. The default of 200 is used when the property is
		// missing or not a valid integer.
		return Integer.getInteger(PROPERTY_BUFFERED_LOGGER_DEFAULT_SIZE, defaultBufferSize);
	}
	
	static long getDefaultPollingInterval() {
		
		// Falls back to 1000 ms when the property is missing or not a valid long.
		return Long.getLong(PROPERTY_BUFFERED_LOGGER_POLLING_INTERVAL, defaultPollingInterval);		
	}
	
	static boolean getDefaultWakeOnAdd() {
		
		// Any value other than "true" (in any case) turns wakeOnAdd off. A missing property gives
		// true.
		return "true".equalsIgnoreCase(
				System.getProperty(PROPERTY_BUFFERED_LOGGER_WAKE_ON_ADD, String.valueOf(defaultWakeOnAdd)));
	}
	
}
