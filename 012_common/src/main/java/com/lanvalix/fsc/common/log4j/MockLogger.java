/*
 * Stands in for a log4j Logger in tests by recording each message as a string in an in-memory list
 * instead of sending it to appenders. Each Throwable overload appends a space and the stack trace
 * text, then passes the combined string to its single-argument twin, which does the recording.
 * Info, trace and debug record only while their flag is on; warn, error and fatal always record.
 * An optional delay before recording lets consecutive entries get different timestamps.
 */
package com.lanvalix.fsc.common.log4j;

import com.lanvalix.fsc.common.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Mock logger that records the logged messages.
 *
 */
public class MockLogger extends Logger {
	/**
	 * Entries are kept in call order; the single-argument methods call message.toString(), so a
	 * null message throws NullPointerException there.
	 */
	private List<String> logMessages = new ArrayList<String>();
	private boolean infoEnabled = false;
	private boolean traceEnabled = false;
	private boolean debugEnabled = false;

	
	// If greater than zero, will perform a sleep for this amount of time
	// before 'logging' any of the log request methods.
	// Important when we want two log statements to have different actual
	// time-stamps when testing.
	private long delayBeforeLog = 0L;

	
	public MockLogger(Class clazz) {
		this(clazz.getName());
	}
	
	public MockLogger(String loggerName) {
		this(loggerName, 0L);
	}
	
	/**
	 * Every level starts enabled, so all calls record until a setter turns a level off; a delay of
	 * zero or less skips sleeping.
	 */
	public MockLogger(String loggerName, long delayBeforeLog) {
		super(loggerName);
		
		// Enable all levels
		infoEnabled = true;
		traceEnabled = true;
		debugEnabled = true;
		
		this.delayBeforeLog = delayBeforeLog;
	}
	
	
	/**
	 * For example, "failed" with an exception records "failed " followed by its stack trace text,
	 * through info(Object), which checks the flag again and sleeps.
	 */
	@Override
	public void info(Object message, Throwable t) {
		if ( infoEnabled ) {
			info(message.toString() + " " + StringHelper.stackTraceToString(t));
		}
	}	
		

	@Override
	public void info(Object message) {
		if ( infoEnabled ) {
			performSleep();
			logMessages.add(message.toString());
		}
	}
	
	@Override
	public void warn(Object message, Throwable t) {
		performSleep();
		warn(message + " " + StringHelper.stackTraceToString(t));
	}	
	

	/**
	 * Unlike info, trace and debug, this has no enabled check.
	 */
	@Override
	public void warn(Object message) {
		performSleep();
		logMessages.add(message.toString());
	}


	public void setInfoEnabled(boolean infoEnabled) {
		this.infoEnabled = infoEnabled;
	}
	
	@Override
	public boolean isInfoEnabled() {
		return infoEnabled;
	}


	@Override
	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	public void setTraceEnabled(boolean traceEnabled) {
		this.traceEnabled = traceEnabled;
	}

	@Override
	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public void setDebugEnabled(boolean debugEnabled) {
		this.debugEnabled = debugEnabled;
	}


	@Override
	public void trace(Object message, Throwable t) {
		if ( isTraceEnabled() ) {
			trace(message + " " + StringHelper.stackTraceToString(t));
		}
	}	
		

	@Override
	public void trace(Object message) {
		if ( isTraceEnabled() ) {
			performSleep();
			logMessages.add(message.toString());
		}
	}

	@Override
	public void debug(Object message, Throwable t) {
		if ( isDebugEnabled() ) {
			debug(message + " " + StringHelper.stackTraceToString(t));
		}
	}	
		

	@Override
	public void debug(Object message) {
		if ( isDebugEnabled() ) {
			performSleep();
			logMessages.add(message.toString());
		}
	}


	@Override
	public void fatal(Object message, Throwable t) {
		fatal(message + " " + StringHelper.stackTraceToString(t));
	}	
		

	@Override
	public void fatal(Object message) {
		performSleep();
		logMessages.add(message.toString());
	}


	@Override
	public void error(Object message, Throwable t) {
		error(message + " " + StringHelper.stackTraceToString(t));
	}	
		

	@Override
	public void error(Object message) {
		performSleep();
		logMessages.add(message.toString());
	}

	
	
	/**
	 * Returns a copy, so later logging or clear() does not change an array already returned.
	 */
	public String[] getLogMessages() {
		return logMessages.toArray(new String[0]);
	}
	
	public void clear() {
		logMessages.clear();
	}
	
	
	/**
	 * An interrupt is swallowed, so the sleep can end early and the message is still recorded.
	 */
	private void performSleep(){
		if ( delayBeforeLog > 0L ) {
			try {
				Thread.sleep(delayBeforeLog);
			} catch (InterruptedException ex) {
				// Intentionally left blank
			}
		}
	}
	
}
