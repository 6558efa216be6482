package com.lanvalix.fsc.webpath.clientjar;

/**
 * 
 * Interface for both a logging solution as well as just simple standard out output solution.
 *
 */
public interface WPEIManagerLogger {
		
		/**
		 * Logs message Object to the desired screen or Logging mechanism. The level should be one of the WPEConstants static levels.
		 * 
		 * @param level Level of the debug that is being done.
		 * @param message message to log out as the message happens to be, possibly with other messages being concatenated to this call.
		 */
		void log(int level, String message);
		
		/**
		 * Logs message Object to the desired screen or Logging mechanism. The level should be one of the WPEConstants static levels.
		 * 
		 * @param level Level of the debug that is being done.
		 * @param message message to log out as the message happens to be, possibly with other messages being concatenated to this call.
		 * @param cause throwable that caused the message to be logged.
		 */
		void log(int level, String message, Throwable cause);

}
