package com.lanvalix.fsc.common.log4j;

import com.lanvalix.fsc.common.MiscHelper;

import java.util.HashMap;
import java.util.Stack;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LocationInfo;
import org.jboss.mx.util.MBeanServerLocator;

/**
 * Offers a more efficient and convenient alternative to conditional debug logging and is
 * designed to have little impact on performance while tracing is disabled.
 *
 * Tracing is controlled on a per-category basis through the use of System
 * Properties. The property name is
 * <code><i>ThreadTracer.<b>xxx</b></i></code>, where
 * <i><code><b>xxx</b></code></i> represents the category. The valid values
 * are:<ul><li><code>OFF</code>: Do not trace</li><li><code>ON</code>: Trace
 * the supplied info message only</li><li><code>VERBOSE</code>: Trace the
 * supplied info message, caller file name, class name, line number, and method
 * name</li></ul>
 *
 * Create the <code>ThreadTracer</code> like so:<pre>
 *  String category = "SIF.RESPONSE.HTTP";
 *  ThreadTracer tracer = ThreadTracer.getTracer(category);</pre>
 * To place trace points add statements like the following. The trace method
 * records based on the state of the category's tracing level. For example:<pre>
 *  tracer.trace("Last element: " + getLastElement());</pre>
 * To control your tracing you can use system properties. You can enable
 * tracing on a category by setting a property called
 * <code>ThreadTracer.SIF.RESPONSE.HTTP</code> with a value of
 * <code>ON</code>:
 * <pre>
 *  -DThreadTracer.SIF.RESPONSE.HTTP=ON</pre>
 *
 * The value of system properties are cached for performance reasons. The
 * system property <code>ThreadTracer.SIF.RESPONSE.HTTP</code> is checked for
 * updates every 30 seconds and may be changed at runtime.<br/>
 *
 * <br/>
 *
 * Each thread contains its own trace set (thread local
 * implementation), which holds a separate trace log for each tracer category.<br/>
 * To reduce Thread memory usage, the size of the trace is limited to a certain
 * number of entries; this is controlled with the system property
 * <code>ThreadTracer.*.MaxTraceLinesPerThread</code> (substitute * with the desired
 * trace category), and it defaults to 25.<br/>
 *
 * <br/>
 *
 * The {@link #writeOutputToLog() writeOutputToLog} methods write the
 * current trace to the log, which is normally used when reporting the current thread
 * state through e.g. an Exception handler.
 */

public class ThreadTracer {

    /** log4j category name */
    private static Logger logger = Logger.getLogger("ThreadTracer");

    /** Turns tracing off */
    public static final String TRACING_OFF          = "OFF";
    /** Turns tracing on */
    public static final String TRACING_ON           = "ON";
    /** Traces in verbose mode */
    public static final String TRACING_VERBOSE      = "VERBOSE";

    /**
     * System properties are named by this prefix plus the category, e.g.
     * "ThreadTracer.SIF.RESPONSE.HTTP"; the line limit appends the suffix below.
     */
    public static final String TRACER_PREFIX_SYSTEM_PROPERTY = "ThreadTracer.";
    public static final String TRACER_MAX_LINES_PER_THREAD_SUFFIX = ".MaxTraceLinesPerThread";

    /**
     * Indexed by the LEVEL_* values in setTracingLevel, so the order must stay OFF, ON, VERBOSE to
     * match 0, 1, 2.
     */
    private static String[] PROP_LEVELS = { TRACING_OFF, TRACING_ON, TRACING_VERBOSE };
    private static final byte LEVEL_UNDEFINED   = -1;
    private static final byte LEVEL_OFF         = 0;
    private static final byte LEVEL_ON          = 1;
    private static final byte LEVEL_VERBOSE     = 2;

    /**
     * 30 * 1000 = 30,000 ms between re-reads of the category's system properties.
     */
    private static final int CHECK_SYSTEM_PROPERTY_INTERVAL_MILLIS = 30 * 1000;

    /** Name of the ThreadTracer */
    private final String category;
    /** Cached tracing level taken from the system property */
    private byte tracingLevel = LEVEL_UNDEFINED;
    /** Maximum number of traces a thread is allowed to have */
    private int maxTraceLinesPerThread = 25;
    private long lastCheckSystemProperty = 0;

    /**
     * One tracer per category name; getTracer returns the same instance on every later call.
     */
    private static HashMap tracers = new HashMap();

    /**
     * Fetches the {@link ThreadTracer} associated with the given name, creating
     * it if needed. A new tracer reads the current state of system property
     * <code><i>ThreadTracer.<b>xxx</b></i></code>, where
     * <i><code><b>xxx</b></code></i> represents the category, to set its
     * tracing level {@link #getTracingLevel value}.
     * @param category A unique ID used to consolidate tracing into a one or more logical blocks
     * @return <code>ThreadTracer</code> instance associated with
     * <code>category</code>
     */
    public static ThreadTracer getTracer(String category) {
        // The first call for a category builds the tracer, whose constructor reads the system
        // property and may log an announcement.
        synchronized (tracers) {
            ThreadTracer result = (ThreadTracer) tracers.get(category);
            if (result == null) {
                result = new ThreadTracer(category);
                tracers.put(category, result);
            }
            return result;
        }
    }

    /**
     * Enables ThreadTracer for a category (sets
     * <code>ThreadTracer.<i>category</i></code> to
     * <code>{@link #TRACING_ON}</code>)
     */
    public void enableTracing() {
        enableTracing(false);
    }

    /**
     * Enables ThreadTracer for a category (sets
     * <code>ThreadTracer.<i>category</i></code> to
     * <code>{@link #TRACING_ON}</code> or <code>{@link
     * #TRACING_VERBOSE}</code>)
     */
    public void enableTracing(boolean verbose) {
        // Writes the system property, so the level applies to the whole category, not only the
        // current thread.
        setTracingLevel(verbose ? LEVEL_VERBOSE : LEVEL_ON);
    }

    /**
     * Disables ThreadTracer for a category (sets
     * <code>ThreadTracer.<i>category</i></code> to
     * <code>{@link #TRACING_OFF}</code>)
     */
    public void disableTracing() {
        setTracingLevel(LEVEL_OFF);
    }

    /**
     * Returns true if tracing is enabled for the current thread
     */
    public boolean isEnabled() {
        return isEnabled(false);
    }

    /**
     * Returns true if tracing is enabled for the current thread
     * @param autoStart <code>true</code> causes the current thread to pick up
     * the category's tracing level if tracing is not yet started on this thread
     */
    public boolean isEnabled(boolean autoStart) {
        TracingStack stack = getTracingStack();
        // Auto-start only raises a thread that is not tracing; it never lowers a thread that is
        // already ON or VERBOSE.
        if (autoStart && stack.tracingLevel < LEVEL_ON) {
            stack.tracingLevel = getTracingLevel();
        }
        return stack.isTracingEnabled();
    }

    /**
     * Calls {@link #trace(String, String, boolean) trace(info, "com.lanvalix.fsc.common.log4j.ThreadTracer.trace", false)}
     * @param info Info to display when the current trace is dumped
     */
    public void trace(String info) {
        // Passing this method's own signature makes verbose location info point at whoever called
        // trace(String).
        trace(info, "com.lanvalix.fsc.common.log4j.ThreadTracer.trace", false);
    }

    /**
     * Records a trace element on the current thread's trace log. Use the
     * DestinyLoggerAccess class to call this from outside and retain precise
     * line/class/method information.
     * @param info Info to display when the current trace is dumped
     * @param callerMethodSignature Fully-qualified method name where the
     * current method was called    arguments not included
     * @param autoStart Picks up the category's tracing level if tracing is
     * not yet started on this thread
     */
    private void trace(String info, String callerMethodSignature, boolean autoStart) {
        // The level used below is the thread's own copy. A changed category level reaches a thread
        // only through start() or auto-start.
        TracingStack stack = getTracingStack();

        if (autoStart && stack.tracingLevel < LEVEL_ON) {
            stack.tracingLevel = getTracingLevel();
        }
        if (stack.tracingLevel >= LEVEL_ON) {
            TracingElement element = new TracingElement();
            element.info = info;

            // Building a Throwable and walking its stack is costly, so location info is gathered
            // only in verbose mode.
            if (stack.tracingLevel == LEVEL_VERBOSE) {
                // Locate the caller of callerMethodSignature in the current stack
                LocationInfo locInfo = new LocationInfo(new Throwable(), callerMethodSignature);
                element.lineNumber = locInfo.getLineNumber();
                element.className = locInfo.getClassName();
                element.fileName = locInfo.getFileName();
                element.methodName = locInfo.getMethodName();
            }
            // Entries outside verbose mode keep a null lineNumber, which buildOutputString uses to
            // omit location text.
            stack.push(element);
            // Keeps at most maxTraceLinesPerThread entries. With the default 25, the 26th push
            // drops the oldest entry at the bottom.
            if (stack.size() > maxTraceLinesPerThread) {
                TracingElement overflowElement = (TracingElement) stack.remove(0);
                if (overflowElement.bookmarkCount > 0) {
                    // Bookmarks on the dropped entry are counted here so restoreBookmark can still
                    // consume them once the stack runs empty.
                    stack.overflowBookmarkCount += overflowElement.bookmarkCount;
                }
                // Makes the output end with "..." and keeps hasTracing true after entries were
                // dropped.
                stack.overflowMaxLines = true;
            }
        }
    }

    /**
     * Start tracing on this thread with the category's tracing level. Any
     * existing trace logs are cleared.
     */
    public void start() {
        TracingStack stack = getTracingStack();
        // The thread adopts the category's current level, and the old log and overflow state are
        // discarded.
        stack.tracingLevel = getTracingLevel();
        stack.clear();
    }

    /**
     * Stop tracing on this thread.
     */
    public void stop() {
        TracingStack stack = getTracingStack();
        stack.tracingLevel = LEVEL_OFF;
        stack.clear();
    }

    /**
     * Calls {@link #writeOutputToLog(String) writeOutputToLog(null)}
     */
    public void writeOutputToLog() {
        writeOutputToLog((String) null);
    }

    /**
     * Calls {@link #writeOutputToLog(String) writeOutputToLog("Exception caught: " + ex.getClass().getName())}
     * @param ex Exception to log
     */
    public void writeOutputToLog(Exception ex) {
        writeOutputToLog("Exception caught: " + ex.getClass().getName());
    }

    /**
     * Writes the current trace log to the log as an info message. The message
     * displayed will contain the <code>header</code> as well as details of the
     * traces captured since the trace log was last cleared. The trace log is
     * cleared afterwards.
     * @param header Note to display with the current output
     */
    public void writeOutputToLog(String header) {
        // While the category is traced, the logger is lowered to INFO so the dump below is not
        // filtered out. The dump is always attempted, even when tracing is off.
        if (getTracingLevel() > LEVEL_OFF) {
            if (!logger.isInfoEnabled()) {
                logger.setLevel(Level.INFO);
            }
        }
        logger.info("\n==> *** ThreadTrace category='" + category + "' ***" +
              (header == null ? "" : "\n==> " + header) +
              buildOutputString("\n==> "));
        // Clearing after each dump means the next dump only holds entries recorded since this one.
        getTracingStack().clear();
    }

    /**
     * Returns the current trace log as formatted output, most recent entry first.
     * @return Current trace log.
     */
    public String buildOutputString() {
        return buildOutputString("\n");
    }

    /**
     * Sets the maximum number of trace entries kept per thread; older entries
     * are dropped when the limit is exceeded.
     * @param maxTraceLinesPerThread
     */
    void setMaxTraceLinesPerThread(int maxTraceLinesPerThread) {
        this.maxTraceLinesPerThread = maxTraceLinesPerThread;
    }

    private String buildOutputString(String prefix) {
        StringBuffer buffer = new StringBuffer();
        TracingStack stack = getTracingStack();
        // Shows "<NO TRACING>" only when nothing is recorded and nothing was dropped.
        if (!hasTracing()) {
            buffer.append(prefix).append("<NO TRACING>");
        } else {
            // Walks from the top of the stack down, so the newest entry is printed first.
            for (int i = stack.size(); i > 0; i--) {
                TracingElement element = (TracingElement) stack.get(i - 1);

                // Entries with null info produce no line.
                if (element.info != null) {
                    buffer.append(prefix);
                    if (element.lineNumber != null) {
                        buffer.append(element.fileName).append("(").
                              append(element.lineNumber).append(") ").
                              append(element.className).append(".").
                              append(element.methodName).append(" - ");
                    }
                    buffer.append(element.info);
                }
            }
        }
        if (stack.overflowMaxLines) {
            buffer.append(prefix).append("...");
        }
        return buffer.toString();
    }

    /**
     * Places a bookmark on the most recent trace entry of the current thread.
     */
    public void placeBookmark() {
        TracingStack stack = getTracingStack();
        // Bookmarks are counted per entry, so several bookmarks on the same entry nest and need as
        // many restores.
        if (stack.isTracingEnabled() && stack.size() > 0) {
            TracingElement element = (TracingElement) stack.peek();
            element.bookmarkCount++;
        }
    }

    /**
     * Removes the trace entries recorded after the most recent bookmark and
     * consumes that bookmark.
     */
    public void restoreBookmark() {
        TracingStack stack = getTracingStack();
        boolean foundBookmark = false;
        if (stack.isTracingEnabled()) {
            // Pops entries above the newest bookmarked entry. The bookmarked entry stays and loses
            // one bookmark.
            while (!stack.isEmpty() && !foundBookmark) {
                TracingElement element = (TracingElement) stack.peek();
                if (element.bookmarkCount > 0) {
                    element.bookmarkCount--;
                    foundBookmark = true;
                } else {
                    stack.pop();
                }
            }
        }
        // With nothing left, a bookmark lost to overflow is consumed instead. With none, the
        // overflow marker is reset. This branch also runs while tracing is disabled.
        if (stack.isEmpty()) {
            if (stack.overflowBookmarkCount >= 1) {
                stack.overflowBookmarkCount--;
            } else {
                stack.overflowBookmarkCount = 0;
                stack.overflowMaxLines = false;
            }
        }
    }

    /** True if the trace stack is not empty */
    public final boolean hasTracing() {
        TracingStack stack = getTracingStack();
        // Dropped entries count as tracing even when the stack is now empty.
        return !stack.isEmpty() || stack.overflowMaxLines;
    }

    /**
     * Returns the current tracing level. This queries the system property once
     * every {@link #CHECK_SYSTEM_PROPERTY_INTERVAL_MILLIS} milliseconds. Valid
     * values are the LEVEL constants.
     */
    private byte getTracingLevel() {
        long now = System.currentTimeMillis();
        // check for a change in the tracer property every so many milliseconds
        if (tracingLevel == LEVEL_UNDEFINED || lastCheckSystemProperty + CHECK_SYSTEM_PROPERTY_INTERVAL_MILLIS < now) {
            lastCheckSystemProperty = now;
            
            String property = System.getProperty(TRACER_PREFIX_SYSTEM_PROPERTY + category);
            // Missing or unrecognised values mean OFF. Matching ignores case, so "verbose" works.
            tracingLevel = LEVEL_OFF;
            if (property != null) {
                if (TRACING_ON.equalsIgnoreCase(property)) {
                    tracingLevel = LEVEL_ON;
                } else if (TRACING_VERBOSE.equalsIgnoreCase(property)) {
                    tracingLevel = LEVEL_VERBOSE;
                }
            }
            
            String propertyTraceMaxLinesPerThread = System.getProperty(TRACER_PREFIX_SYSTEM_PROPERTY + category + TRACER_MAX_LINES_PER_THREAD_SUFFIX);
            if (propertyTraceMaxLinesPerThread != null) {
                maxTraceLinesPerThread = MiscHelper.toInt(propertyTraceMaxLinesPerThread, maxTraceLinesPerThread);
                // Keeps the line limit at 2 or more.
                maxTraceLinesPerThread = Math.max(LEVEL_VERBOSE, maxTraceLinesPerThread);
            }
        }
        return tracingLevel;
    }

    // announces the tracer and its tracing level in the log
    private ThreadTracer(String category) {
        this.category = category;
        boolean inAppServer = false;
        // An IllegalStateException from the lookup is taken to mean no app server. The OFF and ON
        // announcements are then skipped, while the VERBOSE warning is always logged.
        try {
            MBeanServerLocator.locateJBoss();
            inAppServer = true;
        } catch (IllegalStateException ex) {  }

        String TRACER_NAME = "ThreadTracer category='" + category + "'";
        switch (getTracingLevel()) {
            case LEVEL_OFF:
                if (inAppServer) {
                    // Raises the logger level only when needed, so the announcement is not
                    // filtered out.
                    if (!logger.isInfoEnabled()) {
                        logger.setLevel(Level.INFO);
                    }
                    logger.info(TRACER_NAME + " found.  To enable add system property '" + TRACER_PREFIX_SYSTEM_PROPERTY +
                          category + "=" + TRACING_ON + "'");
                }
                break;
            case LEVEL_ON:
                if (inAppServer) {
                    if (!logger.isInfoEnabled()) {
                        logger.setLevel(Level.INFO);
                    }
                    logger.info(TRACER_NAME + " found with tracing " + TRACING_ON + ".");
                }
                break;
            case LEVEL_VERBOSE:
                if (!logger.isEnabledFor(Level.WARN)) {
                    logger.setLevel(Level.WARN);
                }
                logger.warn(TRACER_NAME + " found with tracing " + TRACING_VERBOSE + ". " +
                      "Tracing at verbose level can negatively impact system performance.");
                break;
        }
    }

    /**
     * Sets the tracing level by setting the system property with the value
     * that corresponds to the given level
     */
    private void setTracingLevel(byte level) {
        System.setProperty(TRACER_PREFIX_SYSTEM_PROPERTY + category, PROP_LEVELS[level]);
        // Resets the re-read timer so the level just set is used until the next interval.
        lastCheckSystemProperty = System.currentTimeMillis();
        tracingLevel = level;
    }

    private static class TracingElement {
        /**
         * Stamped at creation but not included in buildOutputString output.
         */
        final long tickCount = System.currentTimeMillis();
        String className = null;
        String lineNumber = null;
        String fileName = null;
        String methodName = null;
        String info = null;
        int bookmarkCount = 0;
    }

    /** Thread Local implementation of a tracer stack */
    private final TracingStack getTracingStack() {
        // Each thread keeps one stack per category, so no locking is needed when recording.
        return ((TracingSet) THREAD_LOCAL.get()).getStack(category);
    }

    /**
     * Holds a TracingSet for each thread
     */
    final static ThreadLocal THREAD_LOCAL = new ThreadLocal() {
        // Each thread gets its own TracingSet on first use.
        protected synchronized Object initialValue() {
            return new TracingSet();
        }
    };

    private static class TracingSet {
        private HashMap map = new HashMap();

        TracingStack getStack(String category) {
            TracingStack result = (TracingStack) map.get(category);
            if (result == null) {
                result = new TracingStack();
                map.put(category, result);
            }
            return result;
        }
    }

    /**
     * Per-thread state for one category. tracingLevel starts at 0 (OFF), so the thread records
     * nothing until start() or auto-start.
     */
    private static class TracingStack extends Stack {
        byte tracingLevel = 0;
        boolean overflowMaxLines = false;
        int overflowBookmarkCount = 0;

        boolean isTracingEnabled() {
            return tracingLevel > LEVEL_OFF;
        }

        public void clear() {
            // Overflow state is reset together with the entries so a cleared log shows neither
            // "..." nor stale bookmarks.
            overflowMaxLines = false;
            overflowBookmarkCount = 0;
            super.clear();
        }
    }

    /**
     * Provides external classes with limited access to a ThreadTracer in order to collect trace information,
     * starting tracing on the current thread if needed.
     * 
     * WARNING: They may inflict inconsistent tracing information!
     */
    public static class DestinyLoggerAccess {
        private DestinyLoggerAccess() {
        }

        public static void trace(ThreadTracer tracer, String info, String callerMethodSignature) {
            // Auto-start is on, so an external caller records entries whenever the category is
            // enabled, without calling start() first. callerMethodSignature should name the
            // external method so the location points at its caller.
            tracer.trace(info, callerMethodSignature, true);
        }
    }

}
