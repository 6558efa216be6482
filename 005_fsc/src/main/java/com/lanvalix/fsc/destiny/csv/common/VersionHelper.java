/*
 * Builds a one-line version string from the DestinyVersion resource bundle and falls back to
 * "Unknown" when the bundle cannot be read.
 */
package com.lanvalix.fsc.destiny.csv.common;

import com.lanvalix.fsc.common.StringHelper;

import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class VersionHelper
{
  
  private static Logger log = Logger.getLogger(VersionHelper.class);
  
  public static String getVersion() 
  {
    // A missing key also throws MissingResourceException, so the keys read before it keep their
    // values; if only the build date is missing, the version is set and the date and time stay
    // empty.
    String destinyVersion = "Unknown";
    String destinyBuildDate = "";
    String destinyBuildTime = "";

    try
    {
      ResourceBundle prop = PropertyResourceBundle.getBundle("DestinyVersion");
      destinyVersion = prop.getString("destiny.version");
      destinyBuildDate = prop.getString("destiny.builddate");
      destinyBuildTime = prop.getString("destiny.buildtime");
    }
    catch (MissingResourceException ex)
    {
      log.error("Unable to find DestinyVersion properties", ex);
    }
    
    String outputLine = "Version: " + destinyVersion;
    // The date and time are appended only when at least one of them is non-empty, giving "Version:
    // V - D T"; otherwise the result is just "Version: V".
    if (!StringHelper.isEmpty(destinyBuildDate) || !StringHelper.isEmpty(destinyBuildTime)) {
      outputLine = outputLine + " - " + destinyBuildDate + " " + destinyBuildTime;
    }      
    
    return outputLine;
    
  }
  
}
