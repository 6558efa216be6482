package com.lanvalix.fsc.common;

/**
 * <b>common</b> Holds all failover constants
 * 
 */
public class FailoverConstants {

  /**
   * Constructor
   */
  protected FailoverConstants() {
  }

  // Properties
  // the startup state of the failover system (active, passive, disabled)
  public static final String PROPERTY_FAILOVER_STARTUP_MODE = "FAILOVER_MODE";
  // the current state of the failover system (active, passive or disabled)
  public static final String PROPERTY_FAILOVER_CURRENT_MODE = "FAILOVER_CURRENT_MODE";
  // the host name or IP address of the other failover server
  public static final String PROPERTY_FAILOVER_PEER_HOSTNAME = "FAILOVER_PEER_HOSTNAME";
  // the email address that gets notified of failover changes
  public static final String PROPERTY_FAILOVER_CONTACT_EMAIL = "FAILOVER_CONTACT_EMAIL";
  // the property name for the smpt server host name.
  public static final String PROPERTY_FAILOVER_CONTACT_SMTP_HOST =
      "FAILOVER_CONTACT_SMTP_HOST";
  // the property name for the smpt server port.
  public static final String PROPERTY_FAILOVER_CONTACT_SMTP_PORT =
    "FAILOVER_CONTACT_SMTP_PORT";
  // the property name for the smpt server user name.
  public static final String PROPERTY_FAILOVER_CONTACT_SMTP_USERNAME =
    "FAILOVER_CONTACT_SMTP_USERNAME";
  // the property name for the smpt server password.
  public static final String PROPERTY_FAILOVER_CONTACT_SMTP_PASSWORD =
    "FAILOVER_CONTACT_SMTP_PASSWORD";

  // The replication settings for file replication
  // true or false only
  public static final String PROPERTY_FAILOVER_FILE_REPLICATION_ENABLED =
      "FAILOVER_FILE_REPLICATION_ENABLED";

  // the file patterns to ignore during replication.
  public static final String PROPERTY_FAILOVER_FILE_REPLICATION_IGNORES_PATTERNS =
    "FAILOVER_FILE_REPLICATION_IGNORES_PATTERNS";

  // These are the folders that we will include in replication.
  public static final String PROPERTY_FAILOVER_FILE_REPLICATION_INCLUDES_FOLDERS =
    "FAILOVER_FILE_REPLICATION_INCLUDES_FOLDERS";

  // FAILOVER TRIGGERS
  // The following System property lists the triggers that may set the
  // failover mode. Trigger options include HTTP, AJP, MONITOR and MANUAL.
  //
  // Multiple triggers can be enabled. For instance, to enable both HTTP and AJP
  // triggers, set FAILOVER_TRIGGERS property to HTTP AJP
  //
  public static final String PROPERTY_FAILOVER_TRIGGERS = "FAILOVER_TRIGGERS";
  public static final String HTTP_PARAM_FAILOVER_MONITOR="failoverHeartbeat";
  public static final String FAILOVER_TRIGGER_HTTP =
      "HTTP";
  public static final String FAILOVER_TRIGGER_AJP =
    "AJP";
  public static final String FAILOVER_TRIGGER_MANUAL =
    "MANUAL";
  public static final String FAILOVER_TRIGGER_MONITOR =
    "MONITOR";
  
  // the polling rate in milliseconds for the failover viewer application.
  public static final String PROPERTY_FAILOVER_HEALTH_CHECK_POLLING_RATE_MILLIS =
    "FAILOVER_HEALTH_CHECK_POLLING_RATE_MILLIS";

  // the default rate at which the failover viewer application should poll for a health check.
  public static final int FAILOVER_HEALTH_CHECK_POLLING_RATE_DEFAULT = 60000; // every minute
  
  // the rate in milliseconds at which health state notifications are sent.
  public static final String PROPERTY_FAILOVER_HEALTH_CHECK_NOTIFICATION_RATE_MILLIS =
    "FAILOVER_HEALTH_CHECK_NOTIFICATION_RATE_MILLIS";

  // the default rate at which health state notifications are sent.
  public static final int FAILOVER_HEALTH_CHECK_NOTIFICATION_RATE_DEFAULT = 86400000; // every 24 hours
  
  // the allowable tolerance in between server times to allow and still be considered synched.
  // this is used to detect bad time synch.
  public static final String PROPERTY_FAILOVER_SERVER_TIME_SYNCH_TOLERANCE_MILLIS =
    "FAILOVER_SERVER_TIME_SYNCH_TOLERANCE_MILLIS";

  // the default allowable tolerance in between server times.
  public static final int FAILOVER_SERVER_TIME_SYNCH_TOLERANCE_DEFAULT = 300000; // 5 minutes

  
  // the db identifier for the failover peer server.  this may not be set.
  public static final String PROPERTY_FAILOVER_PEER_DB_IDENTIFIER =
    "FAILOVER_PEER_DB_IDENTIFIER";

  // the db identifier for this server
  public static final String PROPERTY_DB_IDENTIFIER = "DB_IDENTIFIER";

  // the port file replication occurs on.
  public static final String PROPERTY_FAILOVER_FILE_REPLICATION_PORT = "FAILOVER_FILE_REPLICATION_PORT";
  
  // the interval in seconds between each file replication attempt
  public static final String PROPERTY_FAILOVER_FILE_REPLICATION_INTERVAL_SECONDS = "FAILOVER_FILE_REPLICATION_INTERVAL_SECONDS";
  
  // the possible failover states
  public static final String FAILOVER_MODE_DISABLED = "disabled";
  public static final String FAILOVER_MODE_ACTIVE = "active";
  public static final String FAILOVER_MODE_PASSIVE = "passive";

  // the default port to be used by file replication
  public static final int FAILOVER_FILE_REPLICATION_PORT_DEFAULT = 50000;
  
  // the default interval in seconds between each file replication run
  public static final int FAILOVER_FILE_REPLICATION_INTERVAL_SECONDS_DEFAULT = 60; // 1 minute
  
  // the default file replication enabled property
  public static final boolean FAILOVER_FILE_REPLICATION_ENABLED_DEFAULT = true;

  /**
   * Returns true if the failover startup property exists and is not disabled.
   *
   * @return boolean
   */
  public static boolean isFaultTolerant() {
    String property = System.getProperty(PROPERTY_FAILOVER_STARTUP_MODE);
    // A missing startup property means not fault tolerant. The check against "disabled" is
    // case-sensitive, so any other value, including "DISABLED", counts as fault tolerant.
    return property != null && !property.equals(FAILOVER_MODE_DISABLED);
  }

  /**
   * Returns true if the server can act as an active server
   *
   * @return
   */
  public static boolean isActiveMode() {
    boolean result = false;
    if (isFaultTolerant()) {
      // The current mode defaults to passive. Both isActiveMode and isPassiveMode are false when
      // the startup mode is not fault tolerant, or after setDisabled.
      String activeMode = // by default we are passive
      System.getProperty(PROPERTY_FAILOVER_CURRENT_MODE, FAILOVER_MODE_PASSIVE);
      result = FAILOVER_MODE_ACTIVE.equalsIgnoreCase(activeMode);
    }
    return result;
  }

  /**
   * Returns true if the server can act as a passive server
   *
   * @return
   */
  public static boolean isPassiveMode() {
    boolean result = false;
    if (isFaultTolerant()) {
      String activeMode = // by default we are passive
          System.getProperty(PROPERTY_FAILOVER_CURRENT_MODE, FAILOVER_MODE_PASSIVE);
      result = FAILOVER_MODE_PASSIVE.equalsIgnoreCase(activeMode);
    }
    return result;
  }

  public static String getSAPassword() {
    // SA_PASSWORD wins over db.sa.password. The result is null when neither property is set.
    String password = System.getProperty("SA_PASSWORD");
    if (password == null) {
      password = System.getProperty("db.sa.password");
    }
    return password;
  }

  /**
   * Returns true if the startup mode of the server is passive.
   *
   * @return
   */
  public static boolean isStartupPassive() {

    // The startup mode is compared case-insensitively. A missing property gives false.
    return FAILOVER_MODE_PASSIVE.equalsIgnoreCase(System
        .getProperty(PROPERTY_FAILOVER_STARTUP_MODE));
  }

  /**
   * Returns true if the startup mode of the server is active.
   *
   * @return
   */
  public static boolean isStartupActive() {
    return FAILOVER_MODE_ACTIVE.equalsIgnoreCase(System
        .getProperty(PROPERTY_FAILOVER_STARTUP_MODE));
  }

  /**
   * Gets the peerHostName attribute of the FailoverConstants object
   *
   * @return The peerHostName value
   */
  public static String getPeerHostName() {
    return System.getProperty(PROPERTY_FAILOVER_PEER_HOSTNAME);
  }

  /**
   * Gets the contactEmail property (this is a address to receive email).
   *
   * @return
   */
  public static String getContactEmail() {
    return System.getProperty(PROPERTY_FAILOVER_CONTACT_EMAIL);
  }

  /**
   * Gets the SMPT server host name to used to send email.
   *
   * @return
   */
  public static String getContactSMTPHost() {
    return System.getProperty(PROPERTY_FAILOVER_CONTACT_SMTP_HOST);
  }

  /**
   * Gets the SMPT server user name to used to send email.
   *
   * @return
   */
  public static String getContactSMTPUsername() {
    return System.getProperty(PROPERTY_FAILOVER_CONTACT_SMTP_USERNAME);
  }
  
  /**
   * Gets the SMPT server password to used to send email.
   *
   * @return
   */
  public static String getContactSMTPPassword() {
    return System.getProperty(PROPERTY_FAILOVER_CONTACT_SMTP_PASSWORD);
  }

  /**
   * Gets the SMPT server port to used to send email.
   *
   * @return
   */
  public static int getContactSMTPPort() {
    // Integer.getInteger returns -1 when the property is missing or is not a decimal integer.
    return Integer.getInteger(PROPERTY_FAILOVER_CONTACT_SMTP_PORT, new Integer(-1)).intValue();
  }

  /**
   * Sets the server as active or passive.
   *
   * @param active
   *          true for active, passive otherwise.
   */
  public static void setActive(boolean active) {
    if (active) {
      // Only the current mode changes. The startup mode, and with it isFaultTolerant, is left
      // untouched.
      System.setProperty(PROPERTY_FAILOVER_CURRENT_MODE, FAILOVER_MODE_ACTIVE);
    } else {
      System.setProperty(PROPERTY_FAILOVER_CURRENT_MODE, FAILOVER_MODE_PASSIVE);
    }

  }

  /**
   * Sets the mode as disabled
   */
  public static void setDisabled() {
    // After this, isActiveMode is false. getFailoverModeString still reports "Passive" while the
    // startup mode is fault tolerant.
    System.setProperty(PROPERTY_FAILOVER_CURRENT_MODE, FAILOVER_MODE_DISABLED);
  }

  /**
   * Gets the fileReplicationPort attribute of the FailoverConstants object
   *
   * @return The fileReplicationPort value
   */
  public static int getFileReplicationPort() {
    // Falls back to 50000 when the property is missing or not numeric.
    return Integer.getInteger(PROPERTY_FAILOVER_FILE_REPLICATION_PORT,
        new Integer(FAILOVER_FILE_REPLICATION_PORT_DEFAULT)).intValue();

  }

  /**
   * Gets the failoverPeerDBIdentifier attribute of the FailoverConstants object.  This may return null.
   *
   * @return The failoverPeerDBIdentifier value
   */
  public static String getFailoverPeerDBIdentifier() {
    return System.getProperty(PROPERTY_FAILOVER_PEER_DB_IDENTIFIER);
  }
  
  /**
   * Gets the failoverDBIdentifier attribute of the FailoverConstants object.
   *
   * @return The failoverDBIdentifier value
   */
  public static String getFailoverDBIdentifier() {
    return System.getProperty(PROPERTY_DB_IDENTIFIER);
  }

  /**
   * Gets the string mode of the failover system.  If failover is not enabled we return an empty string.
   * @return
   */
  public static String getFailoverModeString() {
    String mode = "";
    if(isFaultTolerant()) {
      // Anything that is not active, including a disabled current mode, is reported as "Passive".
      // The result is "" only when the startup mode is missing or "disabled".
      if(isActiveMode()) {
        mode = "Active";
      } else {
        mode = "Passive";
      }
    }
    return mode;
  }

  /**
   * Gets the opposite string mode of the failover system.  If failover is not enabled we return an empty string.
   * @return
   */  
  public static String getFailoverPeerModeString() {
    String mode = "";
    if(isFaultTolerant()) {
      // Always the reverse of getFailoverModeString, and "" in the same cases.
      if(isActiveMode()) {
        mode = "Passive";
      } else {
        mode = "Active";
      }
    }
    return mode;
  }

  /**
   * Gets the rate at which to check the health status of the system (returned in millis)
   * @return The int value of the property.
   */
  public static int getHealthStatusCheckPollingRate() {
    // Falls back to 60000 ms, one minute, when the property is missing or not numeric.
    return Integer.getInteger(PROPERTY_FAILOVER_HEALTH_CHECK_POLLING_RATE_MILLIS,
      FAILOVER_HEALTH_CHECK_POLLING_RATE_DEFAULT)
      .intValue();
  }
  
  /**
   * Gets the rate at which to send notifications regarding the systems health state.
   * @return The int value of the property.
   */
  public static int getHealthStatusNotificationPollingRate() {
    // The default 86400000 ms is 24 × 60 × 60 × 1000, one day.
    return Integer.getInteger(PROPERTY_FAILOVER_HEALTH_CHECK_NOTIFICATION_RATE_MILLIS,
      FAILOVER_HEALTH_CHECK_NOTIFICATION_RATE_DEFAULT)
      .intValue();
  }
  
  /**
   * Gets the tolerance between time which is used to detect bad time synch in between servers.
   * @return The int value of the property.
   */
  public static int getServerTimeSynchTolerance() {
    // The default 300000 ms is 5 × 60 × 1000, five minutes.
    return Integer.getInteger(PROPERTY_FAILOVER_SERVER_TIME_SYNCH_TOLERANCE_MILLIS,
      FAILOVER_SERVER_TIME_SYNCH_TOLERANCE_DEFAULT)
      .intValue();
  }
  
  /**
   * Utility method to check whether a particular trigger is enabled or not.
   * @return true if trigger is enabled, false otherwise
   */
  public static boolean isFailoverTrigger(String trigger) {
    boolean result = false;    
    String failoverTriggers = System.getProperty(PROPERTY_FAILOVER_TRIGGERS);
    if (failoverTriggers != null) {
      // This is a case-insensitive substring test, so separators don't matter: "http,ajp" and
      // "HTTP AJP" both enable HTTP and AJP. A null trigger throws NullPointerException once the
      // property is set.
      result = failoverTriggers.toUpperCase().indexOf(trigger.toUpperCase()) >= 0;
    }
    return result;
  }
}
