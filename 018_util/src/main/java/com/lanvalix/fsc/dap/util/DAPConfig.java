/*
 * Reads the application's settings from JVM system properties through static getters and, for task
 * settings, from a TaskProperties database table. Each getter pairs one key constant with one
 * lookup style: a plain read that may return null, a read with a fallback default, a required read
 * through getRequiredProperty that throws when the key is absent, or a boolean read. Most integer
 * getters go through the three-argument getIntProperty, which applies the default or the required
 * check and turns a parse failure into a NumberFormatException that names the key. Nothing is
 * cached, so each call sees the current system properties; only the two task property methods need
 * an open JDBC connection.
 */
package com.lanvalix.fsc.dap.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * DAP configuration
 */

public class DAPConfig
{
 
 /**
  * Each key constant's value is the exact system property name its getter reads, so changing a
  * value changes which -D setting a deployment must supply.
  */
 public static final String PROPERTY_JNDI_URL = "JNDI_URL";
 public static final String PROPERTY_WEB_PORT = "WEB_PORT";
 public static final String PROPERTY_WEB_BASE_URL = "WEB_BASE_URL";
 /**
  * Path segment that getDAPBaseUrl appends after WEB_BASE_URL and a slash.
  */
 private static final String SERVER_APP_CONTEXT = "dap";
 
 public static final String PROPERTY_FSSADMIN_WEB_PORT = "FSSADMIN_WEB_PORT";
 public static final String PROPERTY_FSSADMIN_WEB_PATH = "FSSADMIN_WEB_PATH";
 
 public static final String PROPERTY_LTI_LAUNCH_FORCE_HTTPS = "LTI_LAUNCH_FORCE_HTTPS";
 
 public static final String PROPERTY_DATABASE_NAME = "DAP_DB_NAME";
 public static final String DEFAULT_DATABASE_NAME = "dap";
 
 private static final String PROPERTY_SA_USERNAME = "DAP_DB_SA_USERNAME";
 private static final String DEFAULT_SA_USERNAME = "sa";
 
 private static final String PROPERTY_SA_PASSWORD = "DAP_DB_SA_PASSWORD";
 /**
  * Used by getSAPassword only when DAP_DB_SA_PASSWORD is not set as a system property.
  */
 private static final String DEFAULT_SA_PASSWORD = "CHANGE_ME_SA_PASSWORD";
 
 private static final String PROPERTY_DAP_ADMIN_USERNAME = "DAP_DB_USER";
 private static final String DEFAULT_DAP_ADMIN_USERNAME = "dapadmin";

 private static final String PROPERTY_DAP_ADMIN_PASSWORD = "DAP_DB_PASSWORD";
 private static final String DEFAULT_DAP_ADMIN_PASSWORD = "CHANGE_ME_DAP_PASSWORD";
 
 private static final String PROPERTY_DATABASE_DATA_PATH = "DATABASE_DATA_PATH";
 private static final String PROPERTY_DATABASE_LOG_PATH = "DATABASE_LOG_PATH";
 
 public static final String PROPERTY_IMAGES_LOCATION = "SERVER_IMAGE_PATH";
 public static final String DEFAULT_IMAGES_LOCATION = "images";

 public static final String PROPERTY_EVAULT_CACHE_ENABLE = "EVAULT_CACHE_ENABLE";
 public static final String PROPERTY_EVAULT_DIRECT_URL = "EVAULT_DIRECT_URL";
 public static final String PROPERTY_EVAULT_CACHE_URL = "EVAULT_CACHE_URL";
 public static final String PROPERTY_FVC_URL = "FVC_URL";
 
 public static final String PROPERTY_FVC_USERNAME = "FVC_USERNAME";
 public static final String PROPERTY_FVC_PASSWORD = "FVC_PASSWORD";
 /**
  * The property name itself begins with PROPERTY_, so a deployment must set that full name for the
  * loan period override to take effect.
  */
 public static final String PROPERTY_MAX_LOAN_PERIOD_IN_MINUTES = "PROPERTY_MAX_LOAN_PERIOD_IN_MINUTES";

 public static final String PROPERTY_MAX_OFFLINE_COPIES = "MAX_OFFLINE_COPIES";
 public static final String PROPERTY_READ_ONLINE_EXTENSION_MINUTES = "READ_ONLINE_EXTENSION_MINUTES";
 public static final String PROPERTY_PLAY_ONLINE_EXTENSION_MINUTES = "PLAY_ONLINE_EXTENSION_MINUTES";
 public static final String PROPERTY_READ_ONLINE_MAX_CHECKOUT_MINUTES = "READ_ONLINE_MAX_CHECKOUT_MINUTES";
 public static final String PROPERTY_READ_ONLINE_DUE_DATE_COOLDOWN_SECONDS = "READ_ONLINE_DUE_DATE_COOLDOWN_SECONDS";
 
 public static final String DAP_EVAULT_REST_MAXCONNECTIONS_TOTAL = "DAP_EVAULT_REST_MAXCONNECTIONS_TOTAL";
 /**
  * These defaults are strings because the connection-limit getters return the raw text and leave
  * parsing to their callers.
  */
 public static final String DEFAULT_DAP_EVAULT_REST_MAXCONNECTIONS_TOTAL = "100";
 public static final String DAP_EVAULT_REST_MAXCONNECTIONS_HOST = "DAP_EVAULT_REST_MAXCONNECTIONS_HOST";
 public static final String DEFAULT_DAP_EVAULT_REST_MAXCONNECTIONS_HOST = "100";
 
 public static final String PROPERTY_RESERVATION_ID_SHOW_STUCK_CHECKOUTS_SCREEN = "RESERVATION_ID_SHOW_STUCK_CHECKOUTS_SCREEN";
    
 private static final String PROPERTY_SMTP_MOCK = "SMTP_MOCK";
 private static final String PROPERTY_SMTP_HOST = "SMTP_HOST";
 private static final String PROPERTY_SMTP_PORT = "SMTP_PORT";
 private static final String PROPERTY_SMTP_USER = "SMTP_USER";
 private static final String PROPERTY_SMTP_PASSWORD = "SMTP_PASSWORD";
 private static final String PROPERTY_DAP_FROM_ADDRESS = "DAP_FROM_ADDRESS";
 /**
  * A null default makes getDAPFromAddress return null when DAP_FROM_ADDRESS is unset.
  */
 private static final String DEFAULT_DAP_FROM_ADDRESS = null;
 
 public static final String PROPERTY_FINDAWAY_REPORT_FROMADDRESS = "FINDAWAY_REPORT_FROMADDRESS";
 public static final String PROPERTY_FINDAWAY_REPORT_TOADDRESSES = "FINDAWAY_REPORT_TOADDRESSES";
 public static final String PROPERTY_FINDAWAY_REPORT_MAX_ERRORS = "FINDAWAY_REPORT_MAX_ERRORS";

 private static final String PROPERTY_SELENIUM_HOST = "SELENIUM_SERVER_HOST";
 private static final String PROPERTY_SELENIUM_PORT = "SELENIUM_SERVER_PORT";
 
 private static final String PROPERTY_WATERMARK_PREFIX = "WATERMARK_PREFIX";
 
 private static final String PROPERTY_DAP_PERF_PATH = "DAP_PERF_TEST_PATH";
 
 private static final String PROPERTY_DAP_OFFLINE_READER_PATH = "OFFLINE_READER_PATH";
 
 private static final String PROPERTY_EVAULT_BOOK_SYNC_ENABLED = "EVAULT_BOOK_SYNC_ENABLED";
 private static final String PROPERTY_EVAULT_BOOK_SYNC_PERIOD_IN_MINUTES =
     "EVAULT_BOOK_SYNC_PERIOD_IN_MINUTES";
 private static final String PROPERTY_EVAULT_PAGE_VIEW_SYNC_PERIOD_IN_MINUTES =
     "EVAULT_PAGE_VIEW_SYNC_PERIOD_IN_MINUTES";
 
 private static final String PROPERTY_NOTES_INDEX_PERIOD_IN_MINUTES = "NOTES_INDEX_PERIOD_IN_MINUTES";
 /**
  * The key is spelled with USERS, plural, while the constant name uses USER.
  */
 private static final String PROPERTY_USER_INDEX_PERIOD_IN_MINUTES = "USERS_INDEX_PERIOD_IN_MINUTES";
 private static final String PROPERTY_NIGHTLY_CLEANER_SCHEDULE =
     "NIGHTLY_CLEANER_SCHEDULE";
 private static final String PROPERTY_FINDAWAY_REPORT_SCHEDULE =
     "FINDAWAY_REPORT_SCHEDULE";
 private static final String PROPERTY_TEMPORARY_USER_CLEANUP_START_TIME =
     "TEMPORARY_USER_CLEANUP_START_TIME";
 private static final String PROPERTY_TEMPORARY_USER_CLEANUP_PERIOD_IN_MINUTES =
     "TEMPORARY_USER_CLEANUP_PERIOD_IN_MINUTES";
 private static final String PROPERTY_TEMPORARY_USER_EXPIRATION_IN_MINUTES =
     "TEMPORARY_USER_EXPIRATION_IN_MINUTES";
 private static final String PROPERTY_EXPIRED_CHECKOUT_CHECKER_PERIOD_IN_MINUTES =
     "EXPIRED_CHECKOUT_CHECKER_PERIOD_IN_MINUTES";
 
 private static final String PROPERTY_RESERVATION_ID_CLEANUP_PERIOD_IN_MINUTES =
    "RESERVATION_ID_CLEANUP_PERIOD_IN_MINUTES";
 public static final String PROPERTY_RESERVATION_ID_CLEANUP_PURGE_DAYS =
    "RESERVATION_ID_CLEANUP_PURGE_DAYS";

 public static final String PROPERTY_ELASTICSEARCH_USER_CLEANUP_ENABLED = "DAP_ELASTICSEARCH_USER_CLEANUP_ENABLED";
 public static final String PROPERTY_ELASTICSEARCH_USER_CLEANUP_START_TIME = "DAP_ELASTICSEARCH_USER_CLEANUP_START_TIME";
 public static final String PROPERTY_ELASTICSEARCH_USER_CLEANUP_PERIOD_IN_MINUTES = "DAP_ELASTICSEARCH_USER_CLEANUP_PERIOD_IN_MINUTES";
 public static final String DB_PROPERTY_ELASTICSEARCH_USER_CLEANUP_MAX_SITEUSERS = "MAX_SITEUSERS";
 public static final String DB_PROPERTY_ELASTICSEARCH_USER_CLEANUP_MAX_RUNTIME_IN_MINUTES = "MAX_RUNTIME_MINUTES";
 
 private static final String PROPERTY_EXTERNAL_URL = "EXTERNAL_URL";
 private static final String PROPERTY_FLASH_READER_URL = "FLASH_READER_URL";
 private static final String PROPERTY_ENLIGHT_READER_URL = "ENLIGHT_READER_URL";
 private static final String PROPERTY_ENLIGHT_READER_BOOKBAG_URL = "ENLIGHT_READER_BOOKBAG_URL";
 private static final String PROPERTY_ENLIGHT_READER_NOTEBOOK_URL = "ENLIGHT_READER_NOTEBOOK_URL";
 private static final String PROPERTY_ENLIGHT_READER_READINGPATH_URL = "ENLIGHT_READER_READINGPATH_URL";
 private static final String PROPERTY_ENLIGHT_READER_BOOKLESS_URL = "ENLIGHT_READER_BOOKLESS_URL";
 private static final String PROPERTY_ANDROID_OFFLINE_READER_URL = "ANDROID_OFFLINE_READER_URL";
 private static final String PROPERTY_IOS_OFFLINE_READER_URL = "IOS_OFFLINE_READER_URL";
 public static final String TOKEN_URL_KTSID = "{KTSID}";
 public static final String TOKEN_URL_SESSIONTOKEN = "{SESSIONTOKEN}";
 private static final String PROPERTY_ENABLE_FIREBUG = "ENABLE_FIREBUG";
 
 private static final String PROPERTY_DAP_FSC_WEBSERVICES_APP_ID = "FSC_WS_APP_ID";
 private static final String PROPERTY_DAP_FSC_WEBSERVICES_VERSION = "FSC_WS_VERSION";
 private static final String PROPERTY_DAP_FSC_WEBSERVICES_LANGUAGE = "FSC_WS_LANGUAGE";
 
 private static final String PROPERTY_SHELF_BASE_URL = "SHELF_BASE_URL";
 private static final String PROPERTY_SHELF_DEFAULT_READER_PICKER_URL = "SHELF_DEFAULT_READER_PICKER";
 private static final String PROPERTY_SHELF_DOMAIN_PREFIX = "SHELF_DOMAIN_PREFIX";

 /**
  * The property name includes the PROPERTY_ prefix, and getLegacyReaderDevJamReaderUrl requires it
  * to be set under exactly that name.
  */
 private static final String PROPERTY_LEGACY_DEVJAV_READER_URL = "PROPERTY_LEGACY_DEVJAV_READER_URL";    
    
 
 private static final String PROPERTY_REQUEST_LOGGING_ENABLED = "REQUEST_LOGGING_ENABLED";
 private static final String PROPERTY_REQUEST_SQL_LOGGING_ENABLED = "REQUEST_SQL_LOGGING_ENABLED";
 
 private static final String PROPERTY_SCM_REVISION = "SCM_REVISION";
 private static final String PROPERTY_BUILD_NUMBER = "DAP_BUILD_VERSION";
 private static final String PROPERTY_BUILD_TIMESTAMP = "DAP_BUILD_TIME";
 private static final String PROPERTY_USE_FOLLETTSHELF_TO_UPDATE_PARENT_SHELF = "USE_FOLLETTSHELF_TO_UPDATE_PARENT_SHELF";
 
 private static final String PROPERTY_MIN_NUMBER_OF_PREVIEW_PAGES =
     "MIN_NUMBER_OF_PREVIEW_PAGES";
 private static final String PROPERTY_SUBSCRIPTION_CHECK_DISTICT_MANAGER_SUBSCRIPTIONS = 
     "SUBSCRIPTION_CHECK_DISTICT_MANAGER_SUBSCRIPTIONS";
 private static final String PROPERTY_SINGLETON_TASK_INSTANCE = "SINGLETON_TASK_INSTANCE"; 
 private static final String PROPERTY_MARC_INDEX_TASK_INSTANCE = "MARC_INDEX_TASK_INSTANCE";
 private static final String PROPERTY_LUCENE_INDEXES_PATH = "LUCENE_INDEXES_PATH";
 private static final String PROPERTY_ELASTIC_SEARCH_PATH = "ELASTIC_SEARCH_PATH";
 private static final String PROPERTY_ELASTIC_SEARCH_NUMBER_OF_SHARDS = "ELASTIC_SEARCH_NUMBER_OF_SHARDS";
 private static final String PROPERTY_ELASTIC_SEARCH_NUMBER_OF_REPLICAS = "ELASTIC_SEARCH_NUMBER_OF_REPLICAS";
 private static final String PROPERTY_ELASTIC_SEARCH_CLUSTER_NAME = "ELASTIC_SEARCH_CLUSTER_NAME";
 private static final String PROPERTY_ELASTIC_SEARCH_CLIENT_ONLY = "ELASTIC_SEARCH_CLIENT_ONLY";
 private static final String PROPERTY_ELASTIC_SEARCH_STORE_LOCAL = "ELASTIC_SEARCH_STORE_LOCAL";
 private static final String PROPERTY_ELASTIC_SEARCH_SERVER = "ELASTIC_SEARCH_SERVER";
 private static final String PROPERTY_ELASTIC_SEARCH_PORT = "ELASTIC_SEARCH_PORT";
 public static final String PROPERTY_SUBCHECK_URL = "SUBCHECK_URL";
 public static final String PROPERTY_SUBCHECK_JOB_START_TIME = "SUBCHECK_JOB_START_TIME";
 
 public static final String PROPERTY_JOB_READING_SESSION_ACTIVE = "JOB_READING_SESSION_ACTIVE";
 public static final String PROPERTY_SCHEDULED_JOB_MONITOR_JOB_ACTIVE = "SCHEDULED_JOB_MONITOR_JOB_ACTIVE";	// Enable/Disable Job Monitor Task
 public static final String PROPERTY_JOB_READING_SESSION_SCHEDULE = "JOB_READING_SESSION_SCHEDULE";
 public static final String PROPERTY_JOB_READING_SESSION_NOTES_GRACE_PERIOD_IN_MINUTES = "JOB_READING_SESSION_NOTES_GRACE_PERIOD_IN_MINUTES";
 public static final String PROPERTY_JOB_READ_BOOK_ACTIVE = "JOB_READ_BOOK_ACTIVE";
 public static final String PROPERTY_JOB_READ_BOOK_SCHEDULE = "JOB_READ_BOOK_SCHEDULE";

 public static final String PROPERTY_SKIP_NIGHTLY_TASK_FOR_DEV = "SKIP_NIGHTLY_TASK_FOR_DEV";
 public static final String PROPERTY_SKIP_FINDAWAY_REPORT_TASK_FOR_DEV = "SKIP_FINDAWAY_REPORT_TASK_FOR_DEV";
 
 public static final String PROPERTY_CONTENT_SEARCH_MAX_RESULTS = "CONTENT_SEARCH_MAX_RESULTS";
 public static final String PROPERTY_DISTRIBUTIONS_SUPPORTED = "DISTRIBUTIONS_SUPPORTED";
 public static final String PROPERTY_PURGE_CONTENT_CACHE = "PURGE_CONTENT_CACHE";
 
 public static final String PROPERTY_TEST_FINDAWAY_MODE = "TEST_FINDAWAY_MODE";
 public static final String PROPERTY_FINDAWAY_HOST = "FINDAWAY_HOST";
 public static final String PROPERTY_FINDAWAY_ENV = "FINDAWAY_ENV";
 public static final String PROPERTY_FINDAWAY_API_KEY = "FINDAWAY_API_KEY";
 public static final String PROPERTY_FINDAWAY_STOREHOUSE_ACCOUNT_ID = "FINDAWAY_STOREHOUSE_ACCOUNT_ID";
 /**
  * As with the loan period key, the system property name literally starts with PROPERTY_.
  */
 public static final String PROPERTY_FINDAWAY_MAX_HTTP_CONNECTIONS = "PROPERTY_FINDAWAY_MAX_HTTP_CONNECTIONS";    
 public static final String PROPERTY_DAP_ENV = "DAP_ENV";
 
 public static final String PROPERTY_FINDAWAY_ENABLED = "FINDAWAY_ENABLED";
 public static final String PROPERTY_FINDAWAY_AUDIOBOOK_SYNC_BATCH_SIZE = "FINDAWAY_AUDIOBOOK_SYNC_BATCH_SIZE";
 public static final String PROPERTY_FINDAWAY_AUDIOBOOK_SYNC_PERIOD_IN_MINUTES = "FINDAWAY_AUDIOBOOK_SYNC_PERIOD_IN_MINUTES";
 public static final String PROPERTY_FINDAWAY_AUDIOBOOK_SYNC_PAGE_SIZE = "FINDAWAY_AUDIOBOOK_SYNC_PAGE_SIZE";
 
 public static final String PROPERTY_ORDER_LOAD_PERIOD_IN_MINUTES = "ORDER_LOAD_PERIOD_IN_MINUTES";
 
 public static final String PROPERTY_DESTINY_PATRON_SYNC_PERIOD_IN_MINUTES = "DESTINY_PATRON_SYNC_PERIOD_IN_MINUTES";
 public static final String PROPERTY_DESTINY_PATRON_SYNC_CHUNK_SIZE = "DESTINY_PATRON_SYNC_CHUNK_SIZE";
 public static final String PROPERTY_DESTINY_PATRON_SYNC_THREAD_COUNT = "DESTINY_PATRON_SYNC_THREAD_COUNT";
 public static final String PROPERTY_DESTINY_PATRON_SYNC_ENABLED = "DESTINY_PATRON_SYNC_ENABLED";
 public static final String PROPERTY_DESTINY_PATRON_SYNC_WINDOW_IN_HOURS = "DESTINY_PATRON_SYNC_WINDOW_IN_HOURS";
 
 public static final String PROPERTY_RESERVATIONID_CHUNK_SIZE = "RESERVATIONID_CHUNK_SIZE";
 
 public static final String PROPERTY_JOB_MANAGER_ENABLED = "JOB_MANAGER_ENABLED";
 
 private static final String PROPERTY_PRINT_BASE_URL = "PRINT_BASE_URL";
 
 public static final String PROPERTY_REPORTS_FTP_HOST = "REPORTS_FTP_HOST";
 public static final String PROPERTY_REPORTS_FTP_PORT = "REPORTS_FTP_PORT";
 public static final String PROPERTY_REPORTS_FTP_USER = "REPORTS_FTP_USER";
 public static final String PROPERTY_REPORTS_FTP_PASSWORD = "REPORTS_FTP_PASSWORD";
 public static final String PROPERTY_REPORTS_FTP_OUTPUTDIR = "REPORTS_FTP_OUTPUTDIR";
 
 private static final String PROPERTY_TTS_REST_URL = "TTS_REST_URL";
 public static final String PROPERTY_TTS_EXCLUDED_VOICES = "TTS_EXCLUDED_VOICES";

 public static final String PROPERTY_SERVER_REGISTRATION_ENABLED = "SERVER_REGISTRATION_ENABLED";
 public static final String PROPERTY_SERVER_REGISTRATION_APP_NAME = "SERVER_REGISTRATION_APP_NAME";
 public static final String PROPERTY_SERVER_REGISTRATION_SERVICE_ENDPOINT_URL = "SERVER_REGISTRATION_SERVICE_ENDPOINT_URL";
 
 public static final String PROPERTY_SITE_REGISTRATION_ENABLED = "SITE_REGISTRATION_ENABLED";
 public static final String PROPERTY_SITE_REGISTRATION_BULK_SIZE = "SITE_REGISTRATION_BULK_SIZE";
 public static final String PROPERTY_SITE_REGISTRATION_SCHEDULE = "SITE_REGISTRATION_SCHEDULE";
 
 public static final String PROPERTY_AASP_USE_MOCK = "AASP_USE_MOCK";
 
 private static final String PROPERTY_DOWNLOADSIZE_CONVERSION_EXECUTED = "DOWNLOADSIZE_CONVERSION_EXECUTED";

 public static final String PROPERTY_NOTIFY_FROM_NAME = "SERVER_SITE_REGISTRATION_FROM_NAME";
 public static final String PROPERTY_NOTIFY_FROM_ADDRESS="SERVER_SITE_REGISTRATION_FROM_ADDRESS";
 public static final String PROPERTY_NOTIFY_TO_ADDRESSES = "SERVER_SITE_REGISTRATION_TO_ADDRESSES";
 
 public static final String PROPERTY_SLOW_JOB_NAMES = "SLOW_JOB_NAMES";
 public static final String PROPERTY_MAX_CONCURRENT_SLOW_JOBS = "MAX_CONCURRENT_SLOW_JOBS";

 public static final String PROPERTY_ACCESS_TOKEN_VERIFY_AASP = "ACCESS_TOKEN_VERIFY_AASP";
 
 public static final String PROPERTY_RENEW_TOKEN_EXPIRE_SECONDS = "RENEW_TOKEN_EXPIRE_SECONDS";
 public static final String PROPERTY_BEARER_TOKEN_EXPIRE_SECONDS = "BEARER_TOKEN_EXPIRE_SECONDS";
 public static final String PROPERTY_NONCE_TOKEN_EXPIRE_SECONDS = "NONCE_TOKEN_EXPIRE_SECONDS";
 
 public static final String PROPERTY_UNIVERSALSEARCH_SERVER_APPID = "UNIVERSALSEARCH_SERVER_APPID";

 public static final String PROPERTY_ALLOW_CONTENT_LAUNCH_WITH_SITE_PICKER = "ALLOW_CONTENT_LAUNCH_WITH_SITE_PICKER";
 public static final String PROPERTY_ALLOW_PHC_PUBLISHER_PASSTHROUGH = "ALLOW_PHC_PUBLISHER_PASSTHROUGH";

 public static final String PROPERTY_ONESEARCH_HOST = "DAP_ONESEARCH_HOST";
 public static final String PROPERTY_ONESEARCH_PORT = "DAP_ONESEARCH_PORT";

 /** @return names of any jobs that are known to take an excessively long time to run */
 public static String getSlowJobNames() {
  // Returns the raw text, or null when unset; no splitting or trimming happens here.
  return System.getProperty(PROPERTY_SLOW_JOB_NAMES);
 }

 /**
  * @return the maximum number of concurrent slow jobs that are allowed to be
  * running at once
  */
 public static int getMaxConcurrentSlowJobs() {
  // Returns -1 when the property is unset; a value that is present but not an integer throws
  // NumberFormatException instead of falling back to -1.
  return getIntProperty(PROPERTY_MAX_CONCURRENT_SLOW_JOBS, -1);
 }
 
 public static String getReportsFTPHost() {
  // All five report FTP getters are required reads, so a missing key throws a RuntimeException
  // naming it, and the port must also parse as an int.
  return getRequiredProperty(PROPERTY_REPORTS_FTP_HOST);
 }
 
 public static int getReportsFTPPort() {
  return getRequiredIntProperty(PROPERTY_REPORTS_FTP_PORT);
 }
 
 public static String getReportsFTPUsername() {
  return getRequiredProperty(PROPERTY_REPORTS_FTP_USER);
 }
 
 public static String getReportsFTPPassword() {
  return getRequiredProperty(PROPERTY_REPORTS_FTP_PASSWORD);
 }
 
 public static String getReportsFTPOutputDir() {
  return getRequiredProperty(PROPERTY_REPORTS_FTP_OUTPUTDIR);
 }
 
 /** @return base URL */
 public static String getTtsRestUrl() {
  // Plain read: null when TTS_REST_URL is unset.
  return System.getProperty(PROPERTY_TTS_REST_URL);
 }
 
 /** @return potentially blank comma-separated list of excluded TTS voices */
 public static String getTtsExcludedVoices() {
  return System.getProperty(PROPERTY_TTS_EXCLUDED_VOICES);
 }

 /** @return list of excluded TTS voice strings */
 public static List<String> getTtsExcludedVoicesList() {
  // Blank covers null, empty and whitespace-only text, all of which yield an immutable empty list.
  String voices = getTtsExcludedVoices();
  if(StringUtils.isBlank(voices)) {
   return Collections.emptyList();
  } else {
   // The possessive pattern swallows spaces around each comma and stripAll trims the outer ends,
   // so " a , b,c " becomes [a, b, c]; split drops trailing empty pieces, so "a,b," gives [a, b],
   // and the result is a fixed-size list that rejects add and remove.
   return Arrays.asList(StringUtils.stripAll(voices.split("\\s*+,\\s*+")));
  }
 }

 public static boolean isTestFindawayMode() {
  // Case-insensitive match against "true" with a "false" fallback, so "TRUE" enables test mode
  // while "yes", "1" or an unset key do not.
  return "true".equalsIgnoreCase(System.getProperty(PROPERTY_TEST_FINDAWAY_MODE, "false"));
 }
 
 public static String getFindawayHost() {
  return System.getProperty(PROPERTY_FINDAWAY_HOST);
 }
 
 public static Integer getFindawayMaxHttpConnections() {
  // Returns a boxed Integer that is 10 when unset; non-numeric text throws NumberFormatException.
  return getIntProperty(PROPERTY_FINDAWAY_MAX_HTTP_CONNECTIONS, 10);
 }
 
 public static String getFindawayApiKey() {
  return System.getProperty(PROPERTY_FINDAWAY_API_KEY);
 }
 
 public static String getFindawayStorehouseAccountIDSuffix() {
  return System.getProperty(PROPERTY_FINDAWAY_STOREHOUSE_ACCOUNT_ID);
 }
 
 public static String getFindawayEnv() {
  return System.getProperty(PROPERTY_FINDAWAY_ENV);
 }
 
 public static Integer getReservationIDChunkSize() {
  // Unlike the getIntProperty family, this getter never throws for bad input.
  String stringResult = System.getProperty(PROPERTY_RESERVATIONID_CHUNK_SIZE);
  Integer result = null;
  try {
   // An unset key passes null to parseInt, which throws NumberFormatException; that and any other
   // parse failure are swallowed, so the method returns null both for a missing key and for text
   // such as "abc".
   result = Integer.parseInt(stringResult);
  } catch (Exception ex) { }
  return result;
 }

 public static String getDapEnv() {
  return System.getProperty(PROPERTY_DAP_ENV);
 }
 
 public static String getJndiUrl() {
  // Required read; the JNDI URL has no default.
  return getRequiredProperty(PROPERTY_JNDI_URL);
 }

 // FSC web services configuration settings
 public static String getFSCWebServicesAppId() {
  // The three FSC web service settings are all required and throw when absent.
  return getRequiredProperty(PROPERTY_DAP_FSC_WEBSERVICES_APP_ID);
 }

 public static String getFSCWebServicesVersion() {
  return getRequiredProperty(PROPERTY_DAP_FSC_WEBSERVICES_VERSION);
 }

 public static String getFSCWebServicesLanguage() {
  return getRequiredProperty(PROPERTY_DAP_FSC_WEBSERVICES_LANGUAGE);
 }
 
 //Shelf s2s call properties.
 public static String getLanvalixShelfBaseURL() {
  // The three shelf getters are plain reads and return null when their keys are unset.
  return System.getProperty(PROPERTY_SHELF_BASE_URL);
 }
 public static String getLanvalixShelfDefaultReaderPickerURL() {
  return System.getProperty(PROPERTY_SHELF_DEFAULT_READER_PICKER_URL);
 }
 public static String getLanvalixShelfDomainPrefix() {
  return System.getProperty(PROPERTY_SHELF_DOMAIN_PREFIX);
 }

 public static String getDAPBaseUrl() {
  // Joins the required WEB_BASE_URL, a slash and the app context, so a base of "host-root" yields
  // "host-root/dap"; an unset base throws from getRequiredProperty before any joining happens.
  return getWebBaseUrl() + "/" + SERVER_APP_CONTEXT;
 }

 public static String getLegacyReaderDevJamReaderUrl() {
  return getRequiredProperty(PROPERTY_LEGACY_DEVJAV_READER_URL);
 }

 public static String getWebBaseUrl() {
  return getRequiredProperty(PROPERTY_WEB_BASE_URL);
 }

 public static Integer getWebPort() {
  // The required int is autoboxed; a missing key throws rather than returning null.
  return getRequiredIntProperty(PROPERTY_WEB_PORT);
 }
 
 /**
  * @return configured port for FSSAdmin UI, defaults to normal web port if property missing
  */
 public static Integer getFssAdminWebPort() {
  // Java evaluates getWebPort() before getIntProperty runs, so WEB_PORT must be set and numeric
  // even when FSSADMIN_WEB_PORT is present, or this call throws.
  return getIntProperty(PROPERTY_FSSADMIN_WEB_PORT, getWebPort());
 }

 /** @return path for servlets that should use FSSAdminUI */
 public static String getFssAdminWebPath() {
  return getRequiredProperty(PROPERTY_FSSADMIN_WEB_PATH);
 }

 /** @return whether to force HTTPS when launching LMS LTI reader */
 public static boolean isLtiLaunchForceHttps() {
  // Boolean.getBoolean is true only when the system property exists and equals "true" ignoring
  // case; unset or any other text gives false.
  return Boolean.getBoolean(PROPERTY_LTI_LAUNCH_FORCE_HTTPS);
 }

 public static int getMinimumNumberOfPreviewPages() {
  // Falls back to 2 preview pages when unset.
  return getIntProperty(PROPERTY_MIN_NUMBER_OF_PREVIEW_PAGES, 2);
 }

 public static int getMaxLoanPeriodInMinutes() {
  // The default 1438560 minutes equals 999 days of 1440 minutes each.
  return getIntProperty(PROPERTY_MAX_LOAN_PERIOD_IN_MINUTES, 1438560);
 }

 public static int getMaxOfflineCopies() {
  return getIntProperty(PROPERTY_MAX_OFFLINE_COPIES, 1);
 }

 public static int getReadOnlineExtensionMinutes() {
  // The read and play extension getters each default to 15 minutes.
  return getIntProperty(PROPERTY_READ_ONLINE_EXTENSION_MINUTES, 15);
 }


 public static int getPlayOnlineExtensionMinutes() {
  return getIntProperty(PROPERTY_PLAY_ONLINE_EXTENSION_MINUTES, 15);
 }
 
 public static int getReadOnlineMaxCheckoutMinutes() {
  // The default 1440 minutes is one day.
  return getIntProperty(PROPERTY_READ_ONLINE_MAX_CHECKOUT_MINUTES, 1440);
 }

 public static int getReadOnlineDueDateCooldownSeconds() {
  // A default of 0 seconds applies when the property is unset.
  return getIntProperty(PROPERTY_READ_ONLINE_DUE_DATE_COOLDOWN_SECONDS, 0);

 }

 public static String getDatabaseName() {
  // The database name and the four credential getters below use System.getProperty with a default,
  // so they never return null unless the default is null.
  return System.getProperty(PROPERTY_DATABASE_NAME, DEFAULT_DATABASE_NAME);
 }

 public static String getSAUserName() {
  return System.getProperty(PROPERTY_SA_USERNAME, DEFAULT_SA_USERNAME);
 }

 public static String getSAPassword() {
  return System.getProperty(PROPERTY_SA_PASSWORD, DEFAULT_SA_PASSWORD);
 }

 public static String getDAPAdminUserName() {
  return System.getProperty(PROPERTY_DAP_ADMIN_USERNAME, DEFAULT_DAP_ADMIN_USERNAME);
 }

 public static String getDAPAdminPassword() {
  return System.getProperty(PROPERTY_DAP_ADMIN_PASSWORD, DEFAULT_DAP_ADMIN_PASSWORD);
 }
 
 public static String getDatabaseDataPath() {
  // The data and log paths have no default; each throws when its key is missing.
  return getRequiredProperty(PROPERTY_DATABASE_DATA_PATH);
 }
 
 public static String getDatabaseLogPath() {
  return getRequiredProperty(PROPERTY_DATABASE_LOG_PATH);
 }

 public static boolean isReservationIdShowStuckCheckoutsScreen() {
  // Same Boolean.getBoolean rule: only a value equal to "true" ignoring case counts as enabled.
  return Boolean.getBoolean(PROPERTY_RESERVATION_ID_SHOW_STUCK_CHECKOUTS_SCREEN);
 }

 public static boolean isEvaultCacheEnabled() {
  return Boolean.getBoolean(PROPERTY_EVAULT_CACHE_ENABLE);
 }
 
 public static String getEvaultDirectURL() {
  return getRequiredProperty(PROPERTY_EVAULT_DIRECT_URL);
 }

 public static String getEvaultCacheURL() {
  return getRequiredProperty(PROPERTY_EVAULT_CACHE_URL);
 }

 public static String getEVaultBaseURL() {
  // Only the chosen URL is read, so with the cache enabled EVAULT_CACHE_URL must be set and
  // EVAULT_DIRECT_URL may be absent, and the reverse holds when the cache is off.
  return isEvaultCacheEnabled() ? getEvaultCacheURL() : getEvaultDirectURL();
 }

 public static String getFVCURL() {
  return getRequiredProperty(PROPERTY_FVC_URL);
 }

 public static String getFVCUsername() {
  return getRequiredProperty(PROPERTY_FVC_USERNAME);
 }

 public static String getFVCPassword() {
  return getRequiredProperty(PROPERTY_FVC_PASSWORD);
 }

 public static String getDAPEvaultRestMaxConnectionsHost() {
  // Returns text, defaulting to "100"; the caller must parse it and handle non-numeric input.
  return System.getProperty(DAP_EVAULT_REST_MAXCONNECTIONS_HOST, DEFAULT_DAP_EVAULT_REST_MAXCONNECTIONS_HOST);
 }

 public static String getDAPEvaultRestMaxConnectionsTotal() {
  return System.getProperty(DAP_EVAULT_REST_MAXCONNECTIONS_TOTAL, DEFAULT_DAP_EVAULT_REST_MAXCONNECTIONS_TOTAL);
 }

 public static boolean isSmtpMock() {
  // False unless SMTP_MOCK equals "true" ignoring case.
  return Boolean.getBoolean(PROPERTY_SMTP_MOCK);
 }
 
 public static String getSmtpHost() {
  return getRequiredProperty(PROPERTY_SMTP_HOST);
 }
 
 public static int getSmtpPort() {
  // Required and must parse as an int, or NumberFormatException names the key.
  return getRequiredIntProperty(PROPERTY_SMTP_PORT);
 }
 
 public static String getSmtpUser() {
  // The key must exist or this throws, but an empty or whitespace-only value maps to null, so
  // setting it to blank is how a deployment says there is no SMTP user.
  String user = getRequiredProperty(PROPERTY_SMTP_USER);
  return isBlank(user) ? null : user;
 }
 
 public static String getSmtpPassword() {
  // Same rule as the user: present but blank means null.
  String password = getRequiredProperty(PROPERTY_SMTP_PASSWORD);
  return isBlank(password) ? null : password;
 }
 
 /** @return the from address to use for dap notification emails */
 public static String getDAPFromAddress() {
  // Null when unset because the default constant is null.
  return System.getProperty(PROPERTY_DAP_FROM_ADDRESS, DEFAULT_DAP_FROM_ADDRESS);
 }

 public static String getFindawayReportFromAddress() {
     return System.getProperty(PROPERTY_FINDAWAY_REPORT_FROMADDRESS);
    }

 public static int getFindawayReportMaxErrors() {
  // Required integer; no fallback count exists.
  return getRequiredIntProperty(PROPERTY_FINDAWAY_REPORT_MAX_ERRORS);
 }
    
    public static String getFindawayReportToAddresses() {
     // Returns the raw text without splitting it into separate addresses.
     return System.getProperty(PROPERTY_FINDAWAY_REPORT_TOADDRESSES);
    }
 
 public static String getSeleniumHost() {
  // Host and port for the test server are both required reads.
  return getRequiredProperty(PROPERTY_SELENIUM_HOST);
 }
 
 public static int getSeleniumPort() {
  return getRequiredIntProperty(PROPERTY_SELENIUM_PORT);
 }
 
 public static String getWatermarkPrefix() {
  return getRequiredProperty(PROPERTY_WATERMARK_PREFIX);
 }
 
 public static String getDAPPerfPath() {
  return getRequiredProperty(PROPERTY_DAP_PERF_PATH);
 }

 public static String getDAPOfflineReaderPath() {
  // Plain read, null when unset.
  return System.getProperty(PROPERTY_DAP_OFFLINE_READER_PATH);
 }
 
 public static int getFindawayAudiobookSyncBatchSize() {
  // The audiobook sync batch size, period and page size are all required integers.
  return getRequiredIntProperty(PROPERTY_FINDAWAY_AUDIOBOOK_SYNC_BATCH_SIZE);
 }
 
 public static int getOrderLoadPeriodInMinutes() {
  // Defaults to 15 minutes when unset.
  return getIntProperty(PROPERTY_ORDER_LOAD_PERIOD_IN_MINUTES, 15);
 }
 
 public static int getDestinyPatronSyncPeriodInMinutes() {
  // The patron sync period, chunk size, thread count and window are each required integers with no
  // defaults.
  return getRequiredIntProperty(PROPERTY_DESTINY_PATRON_SYNC_PERIOD_IN_MINUTES);
 }

 public static int getDestinyPatronSyncChunkSize() {
  return getRequiredIntProperty(PROPERTY_DESTINY_PATRON_SYNC_CHUNK_SIZE);
 }

 public static int getDestinyPatronSyncThreadCount() {
  return getRequiredIntProperty(PROPERTY_DESTINY_PATRON_SYNC_THREAD_COUNT);
 }
 
 public static int getDestinyPatronSyncWindowInHours() {
  return getRequiredIntProperty(PROPERTY_DESTINY_PATRON_SYNC_WINDOW_IN_HOURS);
 }

 public static boolean isDestinyPatronSyncEnabled() {
  // Enabled only when the property equals "true" ignoring case.
  return Boolean.getBoolean(PROPERTY_DESTINY_PATRON_SYNC_ENABLED);
 }
 
 public static int getFindawayAudiobookSyncPeriodInMinutes() {
  return getRequiredIntProperty(PROPERTY_FINDAWAY_AUDIOBOOK_SYNC_PERIOD_IN_MINUTES);
 }
 
 public static int getFindawayAudiobookSyncPageSize() {
  return getRequiredIntProperty(PROPERTY_FINDAWAY_AUDIOBOOK_SYNC_PAGE_SIZE);
 }
 
 public static boolean isEvaultBookSyncEnabled() {
  return Boolean.getBoolean(PROPERTY_EVAULT_BOOK_SYNC_ENABLED);
 }
 
 public static int getEvaultBookSyncPeriodInMinutes() {
  // Both eVault sync periods are required integers in minutes.
  return getRequiredIntProperty(PROPERTY_EVAULT_BOOK_SYNC_PERIOD_IN_MINUTES);
 }
 
 public static int getEvaultPageViewSyncPerionInMinutes() {
  return getRequiredIntProperty(PROPERTY_EVAULT_PAGE_VIEW_SYNC_PERIOD_IN_MINUTES);
 }
 
 public static int getNotesIndexPeriodInMinutes() {
  // The notes and user index periods are required; an absent key throws at call time.
  return getRequiredIntProperty(PROPERTY_NOTES_INDEX_PERIOD_IN_MINUTES);
 }

 public static int getUserIndexPeriodInMinutes() {
  return getRequiredIntProperty(PROPERTY_USER_INDEX_PERIOD_IN_MINUTES);
 }
 
 public static String getNightlyCleanerSchedule() {
  // Schedules come back as raw strings; their format is not checked here.
  return getRequiredProperty(PROPERTY_NIGHTLY_CLEANER_SCHEDULE);
 }
 
 public static String getFindawayReportSchedule() {
  return getRequiredProperty(PROPERTY_FINDAWAY_REPORT_SCHEDULE);
 }
 
 public static int getTemporaryUserCleanupPeriodInMinutes() {
  return getRequiredIntProperty(PROPERTY_TEMPORARY_USER_CLEANUP_PERIOD_IN_MINUTES);
 }
 
 public static int getElasticSearchUserCleanupPeriodInMinutes() {
  // Defaults to 24 when unset; the unit is whatever the caller applies.
  return getIntProperty(PROPERTY_ELASTICSEARCH_USER_CLEANUP_PERIOD_IN_MINUTES, 24);
 }
 
 public static int getTemporaryUserExpirationInMinutes() {
  // Required integer in minutes.
  return getRequiredIntProperty(PROPERTY_TEMPORARY_USER_EXPIRATION_IN_MINUTES);
 }
 
 public static int getExpiredCheckoutCheckerPeriodInMinutes() {
  return getRequiredIntProperty(PROPERTY_EXPIRED_CHECKOUT_CHECKER_PERIOD_IN_MINUTES);
 }
 
 public static int getReservationIDCleanupPeriodInMinutes() {
  // The cleanup period and purge-day count are both required.
  return getRequiredIntProperty(PROPERTY_RESERVATION_ID_CLEANUP_PERIOD_IN_MINUTES);
 }

 public static int getReservationIDCleanupPurgeDays() {
  return getRequiredIntProperty(PROPERTY_RESERVATION_ID_CLEANUP_PURGE_DAYS);
 }
 
 public static Date getTemporaryUserCleanupStartTime() {
  // Required, so an unset start time throws before parsing is attempted.
  String timeString = getRequiredProperty(PROPERTY_TEMPORARY_USER_CLEANUP_START_TIME);
  // A new formatter per call avoids sharing a SimpleDateFormat, which keeps mutable parse state,
  // across callers.
  SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
  Date result = null;
  try {
   // The result carries only a time of day on 1 January 1970 in the default time zone, so "02:30"
   // gives 02:30 on that date; the formatter is lenient by default and parse reads only a prefix,
   // so "25:00" rolls into the next day and "02:30x" still parses.
   result = formatter.parse(timeString);
  } catch (ParseException ex) {
   // Text that does not start with digits, colon and digits, such as "2pm", turns the checked
   // ParseException into an unchecked RuntimeException that names the setting and the expected
   // HH:mm pattern.
   throw new RuntimeException("Invalid time value " + timeString + 
                              " for TemporaryUserCleanupStartTime. Requires HH:mm");
  }
  return result;
 }

 public static boolean isElasticSearchUserCleanupEnabled() {
  return Boolean.getBoolean(PROPERTY_ELASTICSEARCH_USER_CLEANUP_ENABLED);
 }
 
 public static Date getElasticSearchUserCleanupStartTime() {
  // Parses its required start time exactly as getTemporaryUserCleanupStartTime does, with the same
  // lenient HH:mm rules and the same unchecked failure.
  String timeString = getRequiredProperty(PROPERTY_ELASTICSEARCH_USER_CLEANUP_START_TIME);
  SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
  Date result = null;
  try {
   result = formatter.parse(timeString);
  } catch (ParseException ex) {
   throw new RuntimeException("Invalid time value " + timeString + 
                              " for ElasticSearchUserCleanupStartTime. Requires HH:mm");
  }
  return result;
 }

 public static boolean isParentShelfUpdatedByLanvalixShelf() {
  // Reads the key literal held by PROPERTY_USE_FOLLETTSHELF_TO_UPDATE_PARENT_SHELF; false unless
  // it equals "true" ignoring case.
  return Boolean.getBoolean(PROPERTY_USE_FOLLETTSHELF_TO_UPDATE_PARENT_SHELF);
 }

 public static boolean isRequestLoggingEnabled() {
  // Request logging and SQL logging are separate switches, each false unless set to "true".
  return Boolean.getBoolean(PROPERTY_REQUEST_LOGGING_ENABLED);
 }

 public static boolean isRequestSQLLoggingEnabled() {
  return Boolean.getBoolean(PROPERTY_REQUEST_SQL_LOGGING_ENABLED);
 }

 public static String getFlashReaderUrl() {
  // Every reader URL getter from here through getExternalUrl is a required read and throws when
  // its key is missing.
  return getRequiredProperty(PROPERTY_FLASH_READER_URL);
 }

 public static String getEnlightReaderUrl() {
  return getRequiredProperty(PROPERTY_ENLIGHT_READER_URL);
 }

 public static String getEnlightReaderBooklessUrl() {
  return getRequiredProperty(PROPERTY_ENLIGHT_READER_BOOKLESS_URL);
 }

 public static String getEnlightReaderBookbagUrl() {
  return getRequiredProperty(PROPERTY_ENLIGHT_READER_BOOKBAG_URL);
 }

 public static String getEnlightReaderNotebookUrl() {
  return getRequiredProperty(PROPERTY_ENLIGHT_READER_NOTEBOOK_URL);
 }

 public static String getEnlightReaderReadingPathUrl() {
  return getRequiredProperty(PROPERTY_ENLIGHT_READER_READINGPATH_URL);
 }

 public static String getiOSOfflineReaderUrl() {
  return getRequiredProperty(PROPERTY_IOS_OFFLINE_READER_URL);
 }
 
 public static String getAndroidOfflineReaderUrl() {
  return getRequiredProperty(PROPERTY_ANDROID_OFFLINE_READER_URL);
 }

 public static String getExternalUrl() {
  return getRequiredProperty(PROPERTY_EXTERNAL_URL);
 }

 public static boolean isSingletonTaskInstance() {
  // A missing key simply means false here.
  return Boolean.getBoolean(PROPERTY_SINGLETON_TASK_INSTANCE);
 }
 
 public static boolean isSubscriptionCheckDistrictManagerSubscriptions() {
     // Boolean.parseBoolean of a missing value is false, so this behaves like Boolean.getBoolean.
     return Boolean.parseBoolean(System.getProperty(
      PROPERTY_SUBSCRIPTION_CHECK_DISTICT_MANAGER_SUBSCRIPTIONS)); }
 
 public static boolean isMarcIndexTaskInstance() {
  // Unlike isSingletonTaskInstance, this key must be present: an absent key throws, while any text
  // other than "true" ignoring case gives false.
  return Boolean.parseBoolean(getRequiredProperty(PROPERTY_MARC_INDEX_TASK_INSTANCE));
 }
 
 public static String getRequiredProperty(String key) {
  // Only a null value counts as missing; an empty string is returned as is.
  String value = System.getProperty(key);
  if (value == null) {
   throw new RuntimeException("missing configuration property: " + key);
  }
  return value;
 }
 
 public static int getRequiredIntProperty(String key) {
  // The required flag makes getRequiredProperty throw first, so the 0 default is never returned
  // through this path.
  return getIntProperty(key, 0, true);
 }
 
 public static int getIntProperty(String key, int defaultValue) {
  // Absent key returns the default; present but non-numeric still throws.
  return getIntProperty(key, defaultValue, false);
 }
 
 public static int getIntProperty(String key, int defaultValue, boolean required) {
  // In required mode an absent key throws before the null check; in optional mode a null falls
  // through to the default.
  String text = required ? getRequiredProperty(key) : System.getProperty(key);
  if (text == null) {
   return defaultValue;
  }
  try {
   // parseInt accepts an optional sign and digits only, so " 15" with a space or "15.0" fails.
   return Integer.parseInt(text);
  } catch (NumberFormatException e) {
   // The rethrown exception names the key and the bad text, for example "invalid property
   // WEB_PORT: abc", and drops the original cause.
   throw new NumberFormatException("invalid property " + key + ": " + text);
  }
 }
 
 public static boolean isFirebugEnabled() {
  return Boolean.getBoolean(PROPERTY_ENABLE_FIREBUG);
 }

 static boolean isBlank(String s) {
  // trim removes leading and trailing characters up to the space character, so tab-only or
  // newline-only text also counts as blank.
  return (s == null || s.trim().length() == 0);
 }
 public static String getBuildNumber() {
  // The build number, timestamp and revision are all required reads.
  return getRequiredProperty(PROPERTY_BUILD_NUMBER);
 }
 
 public static String getBuildTimestamp() {
  return getRequiredProperty(PROPERTY_BUILD_TIMESTAMP);
 }
 
 public static String getBuildSCMRevision() {
  return getRequiredProperty(PROPERTY_SCM_REVISION);
 }
 
 public static String getElasticSearchPath() {
  // Search path and cluster name are required strings.
  return getRequiredProperty(PROPERTY_ELASTIC_SEARCH_PATH);
 }
 
 public static String getElasticSearchClusterName() {
  return getRequiredProperty(PROPERTY_ELASTIC_SEARCH_CLUSTER_NAME);
 }
 
 public static String getElasticSearchIndexPath() {
  // Reads LUCENE_INDEXES_PATH and returns null when it is unset.
  return System.getProperty(PROPERTY_LUCENE_INDEXES_PATH);
 }
 
 public static int getElasticSearchNumberOfShards() {
  // Shard count, replica count and port are required integers.
  return getRequiredIntProperty(PROPERTY_ELASTIC_SEARCH_NUMBER_OF_SHARDS);
 }
 
 public static boolean isElasticSearchClientOnly() {
  // The client-only and store-local flags are false unless set to "true".
  return Boolean.getBoolean(PROPERTY_ELASTIC_SEARCH_CLIENT_ONLY);
 }

 public static boolean isElasticSearchStoreLocal() {
  return Boolean.getBoolean(PROPERTY_ELASTIC_SEARCH_STORE_LOCAL);
 }

 public static int getElasticSearchNumberOfReplicas() {
  return getRequiredIntProperty(PROPERTY_ELASTIC_SEARCH_NUMBER_OF_REPLICAS);
 }

 public static int getElasticSearchPort() {
  return getRequiredIntProperty(PROPERTY_ELASTIC_SEARCH_PORT);
 }

 public static String getElasticSearchServer() {
  // The search server host is required.
  return getRequiredProperty(PROPERTY_ELASTIC_SEARCH_SERVER);
 }
 
 public static String getSubcheckURL() {
  // The subcheck URL and job start time are both required; the start time is returned unparsed.
  return getRequiredProperty(PROPERTY_SUBCHECK_URL);
 }
 
 public static String getSubcheckJobStartTime() {
  return getRequiredProperty(PROPERTY_SUBCHECK_JOB_START_TIME);
 }
 
 // Enable/Disable Job Monitor Task
 public static boolean isScheduleJobMonitorJobActive() {
  // Required boolean: a missing key throws, any text other than "true" ignoring case gives false.
  return Boolean.parseBoolean(getRequiredProperty(PROPERTY_SCHEDULED_JOB_MONITOR_JOB_ACTIVE));
 }

 public static boolean isJobReadingSessionActive() {
  // Same required-boolean rule as the job monitor switch.
  return Boolean.parseBoolean(getRequiredProperty(PROPERTY_JOB_READING_SESSION_ACTIVE));
 }
 
 public static String getJobReadingSessionSchedule() {
  return getRequiredProperty(PROPERTY_JOB_READING_SESSION_SCHEDULE);
 }
 
 public static int getJobReadingSessionNotesGracePeriodInMinutes() {
  // Required integer grace period in minutes.
  return getRequiredIntProperty(PROPERTY_JOB_READING_SESSION_NOTES_GRACE_PERIOD_IN_MINUTES);
 }

 public static boolean isJobReadBookActive() {
  // The read-book and job manager switches follow the same required-boolean rule.
  return Boolean.parseBoolean(getRequiredProperty(PROPERTY_JOB_READ_BOOK_ACTIVE));
 }

 public static boolean isJobManagerEnabled() {
  return Boolean.parseBoolean(getRequiredProperty(PROPERTY_JOB_MANAGER_ENABLED));
 }
 
 public static String getJobReadBookSchedule() {
  return getRequiredProperty(PROPERTY_JOB_READ_BOOK_SCHEDULE);
 }

 public static boolean isSkipNightlyTaskForDev() {
  // Both skip switches are false unless set to "true".
  return Boolean.getBoolean(PROPERTY_SKIP_NIGHTLY_TASK_FOR_DEV);
 }
 
 public static boolean isSkipFindawayReportTaskForDev() {
  return Boolean.getBoolean(PROPERTY_SKIP_FINDAWAY_REPORT_TASK_FOR_DEV);
 }
 
 public static int getContentSearchMaxResults() {
  // Required integer with no default.
  return getRequiredIntProperty(PROPERTY_CONTENT_SEARCH_MAX_RESULTS);
 }
 
 public static String getDistributionsSupported() {
  // Raw text or null; not split into separate entries here.
  return System.getProperty(PROPERTY_DISTRIBUTIONS_SUPPORTED);
 }
 
 public static boolean isPurgeContentCache() {
  return Boolean.getBoolean(PROPERTY_PURGE_CONTENT_CACHE);
 }
 
 public static String getPrintBaseUrl() {
  // Required base URL.
  return getRequiredProperty(PROPERTY_PRINT_BASE_URL);
 }

 public static boolean isFindawayEnabled() {
  return Boolean.getBoolean(PROPERTY_FINDAWAY_ENABLED);
 }
 
 public static boolean isSiteRegistrationEnabled() {
        // Enabled only when the property equals "true" ignoring case.
        return Boolean.getBoolean(PROPERTY_SITE_REGISTRATION_ENABLED);
      }

 public static int getSiteRegistrationBulkSize() {
        // Bulk size and schedule are required reads.
        return getRequiredIntProperty(PROPERTY_SITE_REGISTRATION_BULK_SIZE);
      }

 public static String getSiteRegistrationSchedule() {
        return getRequiredProperty(PROPERTY_SITE_REGISTRATION_SCHEDULE);
      }

 public static boolean isAaspUseMockServer() {
  return Boolean.getBoolean(PROPERTY_AASP_USE_MOCK);
 }
 public static boolean isServerRegistrationEnabled() {
  // The mock and server registration switches are false unless set to "true".
  return Boolean.getBoolean(PROPERTY_SERVER_REGISTRATION_ENABLED);
 }
 
 public static String getAppName() {
  // Registration app name and endpoint URL are required.
  return getRequiredProperty(PROPERTY_SERVER_REGISTRATION_APP_NAME);
 }
 
 public static String getServiceEndpointUrl() {
  return getRequiredProperty(PROPERTY_SERVER_REGISTRATION_SERVICE_ENDPOINT_URL);
 }
 
 public static String getDAPRegistrationEmailFromName() {
  // The three registration email settings are required; the to-addresses are returned as one
  // unsplit string.
  return getRequiredProperty(PROPERTY_NOTIFY_FROM_NAME);
 }
 
 public static String getDAPRegistrationEmailFromAddr() {
  return getRequiredProperty(PROPERTY_NOTIFY_FROM_ADDRESS);
 }
 
 public static String getDAPRegistrationEmailToAddrs() {
  return getRequiredProperty(PROPERTY_NOTIFY_TO_ADDRESSES);
 }

 public static boolean isDownloadSizeConversionExecuted() {
  // Both flags are false unless set to "true".
  return Boolean.getBoolean(PROPERTY_DOWNLOADSIZE_CONVERSION_EXECUTED);
 }

 public static boolean isAccessTokenVerifiedWithAasp() {
  return Boolean.getBoolean(PROPERTY_ACCESS_TOKEN_VERIFY_AASP);
 }

 public static String getTaskProperty(Connection conn, String propertyName) throws SQLException {
  // The name is embedded as a quoted literal after its single quotes are doubled, and WITH
  // (NOLOCK) reads the row without taking shared locks, so it may see uncommitted values; a null
  // name is concatenated as the text null inside the quotes.
  return DbUtil.getQueryString(conn, "SELECT [value] " +
    "FROM [TaskProperties] WITH (NOLOCK) " +
    "WHERE [name] = '" + escapeSqlLiteral(propertyName) + "'");
 }

 public static void updateTaskProperty(Connection conn, String propertyName, String value) throws SQLException {
  // Both value and name go through escapeSqlLiteral before concatenation; as a plain UPDATE, a
  // name with no matching row changes nothing and no row is inserted.
  DbUtil.executeUpdate(conn,
    "UPDATE [TaskProperties] SET [value] = '" + escapeSqlLiteral(value) + "' " +
      "WHERE [name] = '" + escapeSqlLiteral(propertyName) + "'");
 }

 /** Doubles single quotes so the text can be placed inside a SQL string literal; null stays null. */
 private static String escapeSqlLiteral(String text) {
  // For example O'Neil becomes O''Neil, which SQL reads back as the original text inside single
  // quotes.
  return text == null ? null : text.replace("'", "''");
 }

 public static final String getOAuthClientSecret(String clientId) {
  // The key is built from the uppercased client id, so "web" reads
  // OAUTH_CLIENT_CREDENTIALS_WEB_PASSWORD; a null client id throws NullPointerException and an
  // unset key throws from getRequiredProperty.
  return getRequiredProperty("OAUTH_CLIENT_CREDENTIALS_" + clientId.toUpperCase() + "_PASSWORD");
 }

 public final static int getRenewTokenExpireSeconds() {
  // The default of 7776000 is 90 times 86400 seconds; like the two token getters below, it returns
  // seconds and throws on non-numeric text.
  return getIntProperty(PROPERTY_RENEW_TOKEN_EXPIRE_SECONDS, 7776000); //90 days
 }

 public final static int getNonceTokenExpireSeconds() {
  // 300 seconds is the nonce default when unset.
  return getIntProperty(PROPERTY_NONCE_TOKEN_EXPIRE_SECONDS, 300); //5 minutes
 }

 public final static int getBearerTokenExpireSeconds() {
  // 3600 seconds is the bearer default when unset.
  return getIntProperty(PROPERTY_BEARER_TOKEN_EXPIRE_SECONDS, 3600); //1 hour
 }
 
 public static String getUniversalSearchServerAppId() {
  // Plain read, null when unset.
  return System.getProperty(PROPERTY_UNIVERSALSEARCH_SERVER_APPID);
 }

 public static boolean isAllowContentLaunchWithSitePicker() {
  // Case-insensitive "true" check with a "false" fallback, so only "true" in any case allows
  // launch with the site picker.
  return "true".equalsIgnoreCase(System.getProperty(PROPERTY_ALLOW_CONTENT_LAUNCH_WITH_SITE_PICKER, "false"));
 }

 public static boolean isAllowPhcPublisherPassthrough() {
  // Same case-insensitive check; anything but "true" leaves passthrough off.
  return "true".equalsIgnoreCase(System.getProperty(PROPERTY_ALLOW_PHC_PUBLISHER_PASSTHROUGH, "false"));
 }

 public static String getOneSearchHost() {
  // Returns the built-in host literal when DAP_ONESEARCH_HOST is unset.
  return System.getProperty(PROPERTY_ONESEARCH_HOST, "search-host.example");
 }

 public static int getOneSearchPort() {
  // Falls back to port 8080; a non-numeric value throws NumberFormatException naming the key.
  return getIntProperty(PROPERTY_ONESEARCH_PORT, 8080);
 }
 
}
