package com.lanvalix.fsc.destiny.common;

import org.apache.log4j.Logger;

/**
 * Helper class to write Destiny specific log messages<br/>
 * 
 * You would use this class as follows (NOTE: this is not "working" code):<br/>
 * 
 * public class MyClass { private DestinyLogger logger = new
 * DestinyLogger("MyArea", MyClass.class);
 * 
 * public void myMethod() { logger.info("info"); logger.debug("debug");
 * logger.warn("warn"); logger.error("error"); } }
 * 
 * info, debug, warn and error are written to the logger of the given class.<br/>
 * 
 * The three category prefixes under which the other loggers are assigned are:<br/>
 * <ul>
 * <li>com.lanvalix.fsc.destiny.VIRTUAL.flow.MyArea- for logEnter, logExit,
 * logTrace</li>
 * <li>com.lanvalix.fsc.destiny.VIRTUAL.performance.MyArea- for logPerformance</li>
 * <li>com.lanvalix.fsc.destiny.VIRTUAL.database.MyArea- for logQuery</li>
 * </ul>
 * <br/>
 * beginTimestamp and logPerformance are meant to be used together to measure
 * duration. You would use them together like this (NOTE: this is not "working"
 * code):<br/>
 * 
 * public void myMethod() { long begin = beginTimestamp(); ...time consuming
 * code goes here... logPerformance(begin, "Name of Operation"); }
 * 
 */
public final class DestinyLogger {
    private Logger logger;
    private Logger logPerf;
    private Logger logFlow;
    private Logger logData;

    public DestinyLogger(String categoryName, @SuppressWarnings("rawtypes") Class className) {
        // Class.toString() adds a "class " or "interface " prefix, so area "MyArea" with class
        // com.x.MyClass gives the category "MyArea.class com.x.MyClass", and each virtual logger
        // name starts with that text.
        String theCategory = new StringBuffer().append(categoryName).append(".").append(className).toString();
        // Plain info, debug, warn and error messages go to the logger named after the class, not
        // to a virtual category.
        logger = Logger.getLogger(className);
        logPerf = Logger.getLogger(new StringBuffer().append("com.lanvalix.fsc.destiny.VIRTUAL.performance.")
                .append(theCategory).toString());
        logFlow = Logger.getLogger(new StringBuffer().append("com.lanvalix.fsc.destiny.VIRTUAL.flow.")
                .append(theCategory).toString());
        logData = Logger.getLogger(new StringBuffer().append("com.lanvalix.fsc.destiny.VIRTUAL.database.")
                .append(theCategory).toString());
    }

    /**
     * Determine if debugging messages should be generated.
     * 
     * @return true if output will be logged, false otherwise.
     */
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isEntryExitEnabled() {
        return logFlow.isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return logFlow.isInfoEnabled();
    }

    public boolean isPerformanceEnabled() {
        return logPerf.isDebugEnabled();
    }

    public boolean isQueryEnabled() {
        return logData.isDebugEnabled();
    }

    public void info(String message, Throwable exceptionToPrint) {
        logger.info(message, exceptionToPrint);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void debug(String message, Throwable exceptionToPrint) {
        logger.debug(message, exceptionToPrint);
    }

    public void warn(String message) {
        logger.warn(message);
    }

    public void warn(String message, Throwable exceptionToPrint) {
        logger.warn(message, exceptionToPrint);
    }

    public void error(String message) {
        logger.error(message);
    }

    public void error(String message, Throwable exceptionToPrint) {
        logger.error(message, exceptionToPrint);
    }

    public void logEnter(String message) {
        // Checking the level first avoids building the message string when flow logging is off.
        if (logFlow.isInfoEnabled()) {
            logFlow.info(new StringBuffer().append("Enter: ").append(message).toString());
        }
    }

    public void logExit(String message) {
        if (logFlow.isInfoEnabled()) {
            logFlow.info(new StringBuffer().append("Exit: ").append(message).toString());
        }
    }

    /**
     * Trace output needs the flow logger at DEBUG, while enter and exit lines need only INFO.
     */
    public void logTrace(String message) {
        if (logFlow.isDebugEnabled()) {
            logFlow.debug(new StringBuffer().append("TRACE: ").append(message).toString());
        }
    }

    public void logQuery(String queryName, String queryText) {
        // The query text is wrapped between BEGIN and END lines that carry the query name, so long
        // SQL can be found in the log.
        if (logData.isDebugEnabled()) {
            logData.debug(
                    new StringBuffer().append("\nBEGIN QUERY: ").append(queryName).append("-------------------------------\n")
                            .append(queryText).append("\n").append("END QUERY:   ").append(queryName)
                            .append(" -------------------------------\n").toString());
        }
    }

    /**
     * Returns -1 when performance debugging is off, so the clock is read only when logPerformance
     * will also write; pass the result straight to logPerformance.
     */
    public long beginTimestamp() {
        long rc;
        rc = -1;
        if (logPerf.isDebugEnabled()) {
            rc = System.currentTimeMillis();
        }
        return rc;
    }

    /**
     * The duration is the current time minus begin, in milliseconds: begin 1000 and now 1250
     * writes "PERFORMANCE: load-->250ms." for description "load".
     */
    public void logPerformance(long begin, String description) {
        if (logPerf.isDebugEnabled()) {
            logPerf.debug(new StringBuffer().append("PERFORMANCE: ").append(description).append("-->")
                    .append(System.currentTimeMillis() - begin).append("ms.").toString());
        }
    }
}
