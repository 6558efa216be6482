/*
 * Classifies a User-Agent string as mobile, tablet, phone, Android, iOS or iPhone using lowercase
 * regex and substring checks. Every other check calls isMobileBrowser first, so an agent it
 * rejects is never reported as any device type.
 */
package com.lanvalix.fsc.dap.util;

import org.apache.commons.lang3.StringUtils;

/** 
  * This is destination user-agent detection.  It is used for selecting
  * UI elements in page templates, not for setting compatibility modes.
  * 
  */

public class BrowserHelper {

  public static boolean isMobileBrowser(String userAgent) {
    boolean result = false;
    if (userAgent != null) {
      String temp = userAgent.toLowerCase();
      // String.matches must cover the whole string, hence the outer .*; iPad and iPhone count only
      // when "mobile" appears later in the string.
      result = temp.matches(".*(android|silk|ipad.+mobile|iphone.+mobile|windows.+touch|windows.+phone os [78]\\.).*");
    }
    return result;
  }

  public static boolean isTablet(String userAgent) {
    boolean b = false;
    if (!StringUtils.isEmpty(userAgent)) {
      String temp = userAgent.toLowerCase();
      // Android counts as a tablet only without "mobile": "...android 10; sm-t500..." qualifies,
      // an Android phone agent does not.
      b = isMobileBrowser(userAgent) && (
        (temp.contains("android") && !temp.contains("mobile")) ||
        temp.contains("ipad") ||
        temp.contains("kindle") ||
        temp.contains("silk") ||
        temp.contains("windows nt"));
    }
    return b;
  }
  
  public static boolean isPhone(String userAgent) {
    boolean b = false;
    if (!StringUtils.isEmpty(userAgent)) {
      // Because isTablet repeats the mobile check, each mobile agent is exactly one of tablet or
      // phone.
      b = isMobileBrowser(userAgent) && !isTablet(userAgent);
    }
    return b;
  }

  public static boolean isAndroid(String userAgent) {
    boolean b = false;
    if (!StringUtils.isEmpty(userAgent)) {
      String temp = userAgent.toLowerCase();
      b = isMobileBrowser(userAgent) && (temp.contains("android") || temp.contains("kindle"));
    }
    return b;
  }
  
  public static boolean isiOS(String userAgent) {
    boolean b = false;
    if (!StringUtils.isEmpty(userAgent)) {
       String temp = userAgent.toLowerCase();
       b = isMobileBrowser(userAgent) && (temp.contains("ipad") || temp.contains("iphone"));
    }
    return b;
  }

  public static boolean isIphone(String userAgent) {
    boolean b = false;
    if (!StringUtils.isEmpty(userAgent)) {
       String temp = userAgent.toLowerCase();
       b = isMobileBrowser(userAgent) && temp.contains("iphone");
    }
    return b;
  }

}
