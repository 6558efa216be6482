package com.lanvalix.fsc.common.log4j;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Compartmentalizes log4j properties functionality; can log to the console via
 * configure, and to log via an appender by calling the configure(Appender)
 * method.  After calling resetConfiguration, logging will not work until one of
 * the configure methods are called again.
 */
public class DebugConfigurator {
	/**
	 * Prevent outside instantiation.
	 */
	protected DebugConfigurator() {
		// nothing to do.
	}

	/**
	 * Common logging namespace.
	 */
	private static Logger getDestinyLogger() {
		return Logger.getLogger("com.lanvalix.fsc.destiny");
	}
	
	private static Logger getJrsupportLogger() {
		return Logger.getLogger("com.lanvalix.fsc.jrsupport");
	}
	/**
	 * configure logging to show INFO messages.
	 * @see #configure(Level)
	 */
	public static void configure() {
		configure(Level.INFO);
	}

	/**
	 * Configure log4j to log to the console.
	 * @param level the level requested.
	 */
	public static void configure(Level level) {
		// The root level is never less restrictive than WARN. Asking for DEBUG or INFO leaves root
		// at WARN, while ERROR raises it to ERROR. The two named loggers always get the requested
		// level.
		Level rootLevel = Level.WARN;
		if (!rootLevel.isGreaterOrEqual(level)) {
			rootLevel = level;
		}
		Logger root = Logger.getRootLogger();
		// Every call adds a further console appender to the root logger. resetConfiguration()
		// removes them.
		root.addAppender(new ConsoleAppender(new PatternLayout("%r [%t] %p %c %x - %m%n")));
		root.setLevel(rootLevel);

		Logger destinyRoot = getDestinyLogger();
		destinyRoot.setLevel(level);

		Logger jrSupportRoot = getJrsupportLogger();
		jrSupportRoot.setLevel(level);
	}

	/**
	 * Set the logging level of the destiny logger.
	 *
	 * @param newLevel the new level the logger should use.
	 * @return level the level prior to changing it.
	 */
	public static Level setLevel(Level newLevel) {
		Logger root = getDestinyLogger();
		// This is null when the logger has no level of its own. Passing that back later makes it
		// inherit again.
		Level prevLevel = root.getLevel();
		root.setLevel(newLevel);
		return prevLevel;
	}

	/**
	 * Set the logging level of the jr-support logger.
	 *
	 * @param newLevel the new level the logger should use.
	 * @return level the level prior to changing it.
	 */
	public static Level setLevelJrsupport(Level newLevel) {
		Logger root = getJrsupportLogger();
		Level prevLevel = root.getLevel();
		root.setLevel(newLevel);
		return prevLevel;
	}


	public static void showDebug() {
		setLevel(Level.DEBUG);
		setLevelJrsupport(Level.DEBUG);
	}

	/**
	 * Log to the appender requested.
	 * @param appender the appender to use for log output.
	 */
	public static void configure(Appender appender) {
		Logger root = getDestinyLogger();
		// The appender is added to the two named loggers only, not to the root, and their levels
		// are left as they are.
		root.addAppender(appender);
		root = getJrsupportLogger();
		root.addAppender(appender);
	}

	/**
	 * Reset the logging configuration.
	 */
	public static void resetConfiguration() {
		LogManager.resetConfiguration();
	}
}
