package com.lanvalix.fsc.webpath.clientjar;

/**
 * Hands log messages to the caller's WPEIManagerLogger; without one, writes them to standard error
 * behind the level's prefix from WPEConstants.levelToString.
 */
public class LoggerHelper
{
   public static void writeToLog(WPEIManagerLogger logger, int level, String message)
   {
      writeToLog(logger, level, message, null);
   }

   public static void writeToLog(WPEIManagerLogger logger, int level, String message, Throwable thros)
   {
      if (logger != null)
      {
         if (thros == null)
         {
            logger.log(level, message);
         }
         else
         {
            logger.log(level, message, thros);
         }
         return;
      }
      System.err.println(WPEConstants.levelToString(level) + " " + message);
      if (thros != null)
      {
         thros.printStackTrace();
      }
   }
}
