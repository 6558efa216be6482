package com.lanvalix.fsc.common;

import com.lanvalix.fsc.common.log4j.ThreadTracer;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * General departmental logger with all default logging methods
 * 
 */
public class DestinyLogger {
  private Logger logger;
  private Logger logPerf;
  private Logger logFlow;
  private Logger logData;

  /**
   * One tracer is shared by every DestinyLogger instance. It is started once, when the class
   * loads, so the static methods work before any instance exists.
   */
  private static ThreadTracer threadTracer = ThreadTracer.getTracer("DestinyLogger");
  static {
    // Starts the thread tracer.

    threadTracer.start();
  }

  /**
   * Constructor
   * 
   */
  public DestinyLogger(String categoryName, Class className) {
    logger = Logger.getLogger(className);
    // The performance, flow and database categories are built from categoryName, not from the
    // class. Their levels are set in log4j apart from the class logger.
    logPerf = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.performance." + categoryName);
    logFlow = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.flow." + categoryName);
    logData = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.database." + categoryName);
  }

  /**
   * addLoggerAppender
   * 
   * @param newAppender
   *          Appender
   */
  public void addLoggerAppender(Appender newAppender) {
    logger.addAppender(newAppender);
  }
  
  /**
   * removeLoggerAppender
   * @param appender
   */
  public void removeLoggerAppender(Appender appender) {
    logger.removeAppender(appender);
  }

  /**
   * Is the debug level set to true
   * 
   * @return boolean yes or no
   */
  public boolean isDebugEnabled() {
    return logger.isDebugEnabled();
  }

  /**
   * Is the info level set to true
   * 
   * @return boolean yes or no
   */
  public boolean isInfoEnabled() {
    return logger.isInfoEnabled();
  }

  /**
   * Is the level to capture transaction enter and exit markers set
   * 
   * @return boolean yes or no
   */
  public boolean isEntryExitEnabled() {
    return logFlow.isInfoEnabled();
  }

  /**
   * Is the level to capture trace method set
   * 
   * @return boolean yes or no
   */
  public boolean isTraceEnabled() {
    // Checks info on the flow category, the same level as the entry/exit markers. logTrace itself
    // writes only when that category is at debug.
    return logFlow.isInfoEnabled();
  }

  /**
   * Is the thread tracer enabled
   * 
   * @return boolean yes or no
   */
  public static boolean isThreadTracerEnabled() {
    return threadTracer.isEnabled(true);
  }

  /**
   * Is the level to capture performance metrics on
   * 
   * @return boolean yes or no
   */
  public boolean isPerformanceEnabled() {
    return logPerf.isDebugEnabled();
  }

  /**
   * Is the level to capture queries
   * 
   * @return boolean yes or no
   */
  public boolean isQueryEnabled() {
    return logData.isDebugEnabled();
  }

  /**
   * Forwards this event to its internal logger
   * 
   * @param message
   *          Object
   * @param th
   *          Throwable
   */
  public void info(String message, Throwable th) {
    // Unlike warn, error and fatal, info never writes tracer output.
    logger.info(message, th);
  }

  /**
   * Logs a message using the Thread Tracer.
   * 
   * @param message
   *          the message to be written
   */
  public static void threadTrace(String message) {
    ThreadTracer.DestinyLoggerAccess.trace(threadTracer, message,
        "com.lanvalix.fsc.common.DestinyLogger.threadTrace");
  }

  /**
   * Output information type log message
   * 
   * @param message
   *          String
   */
  public void info(String message) {
    logger.info(message);
  }

  /**
   * Output debug type log message
   * 
   * @param message
   *          String
   */
  public void debug(String message) {
    logger.debug(message);
  }

  /**
   * Output debug type log message
   * 
   * @param message
   *          String
   * @param th
   *          Throwable the exception to log, including its stack trace.
   */
  public void debug(String message, Throwable th) {
    logger.debug(message, th);
  }

  /**
   * Output warn type message
   * 
   * @param message
   *          String
   */
  public void warn(String message) {
    logger.warn(message);

    // If this logger logs warnings, write out the thread tracer output.

    if (logger.isEnabledFor(Level.WARN)) {
      // Tracer output goes after the message, and only when this logger passes WARN and the tracer
      // is enabled and holds tracing.
      writeThreadTracerOutputToLog(message);
    }
  }

  /**
   * Output warn type log message
   * 
   * @param message
   *          String
   * @param th
   *          Throwable the exception to log, including its stack trace.
   */
  public void warn(String message, Throwable th) {
    warn(message, th, false);
  }

  /**
   * warn
   * 
   * @param message
   *          String
   * @param th
   *          Throwable
   * @param printStackForDebugOnly
   *          boolean
   */
  public void warn(String message, Throwable th, boolean printStackForDebugOnly) {
    // With the flag set and debug off, the stack trace is dropped. Only the throwable's
    // getMessage() is appended after a fixed separator, and a null throwable logs the bare
    // message.
    if (printStackForDebugOnly && !logger.isDebugEnabled()) {
      if (th != null) {
        logger.warn(message + " - Exception mesasge: " + th.getMessage());
      }
      else {
        logger.warn(message);
      }
    }
    else {
      // The flag is off or debug is on here, so the full stack trace is written.
      logger.warn(message, th);

    }
    // If this logger logs warnings, write out the thread tracer output.

    if (logger.isEnabledFor(Level.WARN)) {
      writeThreadTracerOutputToLog(message);
    }
  }

  /**
   * Output error type log message
   * 
   * @param message
   *          String
   */
  public void error(String message) {
    logger.error(message);

    // If this logger logs errors, write out the thread tracer output.

    if (logger.isEnabledFor(Level.ERROR)) {
      writeThreadTracerOutputToLog(message);
    }
  }

  /**
   * Output error type log message
   * 
   * @param message
   *          String
   * @param th
   *          Throwable the exception to log, including its stack trace.
   */
  public void error(String message, Throwable th) {
    error(message, th, false);
  }

  /**
   * Log an error, showing the exception only if debug level is enabled.
   * 
   * @param message
   *          String
   * @param th
   *          Throwable
   * @param printStackForDebugOnly
   *          boolean
   */
  public void error(String message, Throwable th, boolean printStackForDebugOnly) {
    if (printStackForDebugOnly && !logger.isDebugEnabled()) {
      if (th != null) {
        logger.error(message + " - Exception mesasge: " + th.getMessage());
      }
      else {
        logger.error(message);
      }
    }
    else {
      logger.error(message, th);

    }

    // If this logger logs it, write out the thread tracer output.

    if (logger.isEnabledFor(Level.ERROR)) {
      writeThreadTracerOutputToLog(message);
    }
  }

  /**
   * Output fatal type log message
   * 
   * @param message
   *          String
   */
  public void fatal(String message) {
    logger.fatal(message);

    // If this logger logs fatal messages, write out the thread tracer output.

    if (logger.isEnabledFor(Level.FATAL)) {
      writeThreadTracerOutputToLog(message);
    }
  }

  /**
   * Output fatal type log message
   * 
   * @param message
   *          String
   * @param th
   *          Throwable the exception to log, including its stack trace.
   */
  public void fatal(String message, Throwable th) {
    // The stack trace is always written here; there is no debug-only variant for fatal.
    logger.fatal(message, th);

    // If this logger logs fatal messages, write out the thread tracer output.

    if (logger.isEnabledFor(Level.FATAL)) {
      writeThreadTracerOutputToLog(message);
    }
  }

  /**
   * Output enter marker log message. Use the value of message in a log4j property for things
   * such as time.
   * 
   * @param methodName
   *          String
   */
  public void logEnter(String methodName) {
    // The guard skips building the string when flow info is off.
    if (logFlow.isInfoEnabled()) {
      logFlow.info("Enter: " + methodName);
    }
  }

  /**
   * Output exit marker log message. Use the value of message in a log4j property for things
   * such as time.
   * 
   * @param methodName
   *          String
   */
  public void logExit(String methodName) {
    if (logFlow.isInfoEnabled()) {
      logFlow.info("Exit: " + methodName);
    }
  }

  /**
   * Output tracer type log message
   * 
   * @param message
   *          String
   */
  public void logTrace(String message) {
    // Writes at debug, so isTraceEnabled alone does not mean this logs.
    if (logFlow.isDebugEnabled()) {
      logFlow.debug("TRACE: " + message);
    }
  }

  /**
   * Outputs a query type log message Use the value of message in a log4j property for things such
   * as time.
   * 
   * @param methodName
   *          String
   * @param query
   *          String
   */
  public void logQuery(String methodName, String query) {
    if (logData.isDebugEnabled()) {
      StringBuilder sb = new StringBuilder();
      // The query is framed by BEGIN and END lines carrying the method name, so several queries in
      // one log can be told apart.
      sb.append("\nBEGIN QUERY: ").append(methodName).append(
          "-------------------------------\n");
      sb.append(query).append("\n");
      sb.append("END QUERY:   ").append(methodName).append(
          " -------------------------------\n");
      logData.debug(sb.toString());
    }
  }

  /**
   * Gathers a starting for performance notes
   * 
   * @return starting time in milliseconds. Returns -1 if logging is not enabled.
   */
  public long beginTimestamp() {
    // -1 is the "not measuring" value. Pass it back only to logPerformance on a logger of the same
    // category.
    long startTime = -1;
    if (logPerf.isDebugEnabled()) {
      startTime = System.currentTimeMillis();
    }
    return startTime;
  }

  /**
   * logPerformance
   * 
   * @param startTime
   *          TIme taking snapshot of system time
   * @param description
   *          label to print out
   */
  public void logPerformance(long startTime, String description) {
    if (logPerf.isDebugEnabled()) {
      // For example, a start of 1000 read at 1250 logs "PERFORMANCE: load-->250ms." This form has
      // no spaces around the arrow; the two-argument form below has them.
      logPerf.debug("PERFORMANCE: " + description + "-->" + (System.currentTimeMillis() - startTime) + "ms.");
    }
  }

  /**
   * logPerformance
   * 
   * @param startTime
   *          long
   * @param endTime
   *          long
   * @param description
   *          String
   */
  public void logPerformance(long startTime, long endTime, String description) {
    if (logPerf.isDebugEnabled()) {
      // The caller supplies both ends, so no clock is read here. With start 1000 and end 1250 the
      // elapsed value is 250.
      logPerf.debug("PERFORMANCE: " + description + " --> " + (endTime - startTime) + "ms.");
    }
  }

  /**
   * If the thread tracer is enabled, write out its output to the log file.
   * 
   * @param message
   *          the message to be written.
   */
  public static void writeThreadTracerOutputToLog(String message) {
    // Static, so it can be called without an instance. Nothing is written unless the tracer is
    // enabled and has collected tracing.
    if (isThreadTracerEnabled() && threadTracer.hasTracing()) {
      threadTracer.writeOutputToLog(message);
    }
  }
}
