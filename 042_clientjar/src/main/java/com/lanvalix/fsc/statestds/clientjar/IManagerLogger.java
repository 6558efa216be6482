package com.lanvalix.fsc.statestds.clientjar;

/**
 * Implementations receive level values from Constants; levelToString turns them into a prefix such
 * as "WARNING:".
 */
public  interface IManagerLogger{
   /**
    * main logging method
    * @param level Logging Level: <code>Constants.LOG_LEVEL_INFO</code>,<code>Constants.LOG_LEVEL_WARNING</code> or <code>Constants.LOG_LEVEL_ERROR</code>.
    * @param message log message
    */
   void log(int level, String message);
   
   /**
    * Convenience logging method. Allows logging throwable.
    * @param level Loggin Level
    * @param message log message
    * @param thros throwable
    */
   void log(int level, String message, Throwable thros);
}
