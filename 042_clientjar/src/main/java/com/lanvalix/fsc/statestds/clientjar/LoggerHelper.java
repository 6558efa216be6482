package com.lanvalix.fsc.statestds.clientjar;

/**
 * Hands log messages to the caller's IManagerLogger; without one, writes them to standard error
 * behind the level's prefix from Constants.levelToString.
 */
public class LoggerHelper
{
   public static void writeToLog(IManagerLogger logger, int level, String message)
   {
      writeToLog(logger, level, message, null);
   }

   public static void writeToLog(IManagerLogger logger, int level, String message, Throwable thros)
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
      System.err.println(Constants.levelToString(level) + " " + message);
      if (thros != null)
      {
         thros.printStackTrace();
      }
   }
}
