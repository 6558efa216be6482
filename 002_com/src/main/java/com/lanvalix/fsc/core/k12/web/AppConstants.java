package com.lanvalix.fsc.core.k12.web;

/**
 * Constant variable for the application. Constants are used when it would be difficult to allow the
 * use of the alternative constant repository (application resource file), or to be country
 * specific. Currently this is a single place to put constants that will probably be moved out
 * later. These constants are implemented as an interface. This allows simplified use in web pages
 * without having to import the class.
 *
 */
public interface AppConstants {

    /** Property name for the host of the AASP server */
    public static final String AASP_SERVER_HOST = "aasp.server.host";

    /** Property name for the port of the AASP server */
    public static final String AASP_SERVER_PORT = "aasp.server.port";

    /**
     * The root part of the URL path at the AASP server for accessing the web service interface.
     * This usually doesn't change but is configurable here if necessary.
     */
    public static final String AASP_SERVER_ROOT = "aasp.server.path.root";

    /** Property name for the SSL mode of the AASP connection */
    public static final String AASP_SSL_MODE = "aasp.ssl.mode";

    /**
     * Defines a threshold for the application to determine if the SIF agent failed to initialize in
     * a timely manner.
     */
    public static final String ADK_DEFAULT_TIMEOUT = "sif.agent.adk.defaultTimeout";

    /** Defines a reference to a directory where adk config files will live for an app. */
    public static final String ADK_HOME_DIRECTORY = "sif.agent.adk.homeDirectory";

    /** The effective buffer size on the adk */
    public static final String ADK_MESSAGING_EFFECTIVE_BUFFER_SIZE = "sif.agent.adk.messaging.effectiveBufferSize";

    /** The maximum buffer size for adk messages */
    public static final String ADK_MESSAGING_MAX_BUFFER_SIZE = "sif.agent.adk.messaging.maxBufferSize";

    /** Defines the authentication level that should be required for connections. */
    public static final String ADK_SECURITY_AUTHENTICATION_LEVEL = "sif.agent.adk.security.authenticationLevel";

    /** Defines the encryption level that should be required for connections. */
    public static final String ADK_SECURITY_ENCRYPTION_LEVEL = "sif.agent.adk.security.encryptionLevel";

    /** The transport protocol used by the ADK */
    public static final String ADK_TRANSPORT_PROTOCOL = "sif.agent.adk.transport.protocol";

    /**
     * Name of the config property used to enable or disable sending analytics about exceptions to
     * an analytics engine.
     */
    public static final String ANALYTICS_ENABLED = "analytics.enabled.productionServer";

    /**
     * Defines the language for the application. As internationalization increases this value will
     * have to be config able.
     */
    public static final String APPLICATION_LANGUAGE = "English";

    /** Property name with file location for the resources */
    public static final String APP_RESOURCE_LOCATION = "resources.applicationMessages";

    /** Property name for the automated notification enabled configuration */
    public static final String AUTOMATED_NOTIFICATIONS_ENABLED = "pn.automated.enabled";

    /** Property name for the automated notification thread configuration */
    public static final String AUTOMATED_NOTIFICATIONS_THREADS = "pn.automated.threads";

    /** Property name for the automated notification wakeup configuration */
    public static final String AUTOMATED_NOTIFICATIONS_WAKEUP = "pn.automated.wakeup.seconds";

    /** Property indicating the class that should be used as the bean table path worker */
    public static final String BEAN_TABLE_PATH_WORKER = "beanTablePath.worker";

    /** Name of the property in the configuration that defines max number of binary data files */
    public static final String BINARY_DATADIR_MAX_FILES = "binaryDataDir.maxFilesPerFolder";

    /** Name of the property in the configuration that defines the root of binary data */
    public static final String BINARY_DATADIR_ROOT = "binaryDataDir.root";

    /** File name containing the build patch information */
    public static final String BUILD_PATCH_FILE_NAME = "WEB-INF/patch.properties";

    /** File name containing the build version information */
    public static final String BUILD_VERSION_FILE_NAME = "WEB-INF/version.properties";

    /** File name containing configuration information for the cache classes */
    public static final String CACHE_CONFIG_FILE_NAME = "/CacheConfig.properties";

    /** File name containing configuration information for the cache classes */
    public static final String CACHE_EHCACHE_CONFIG_FILE_NAME = "/ehcache.xml";

    /** Value identifying the Ehcache cache implementation */
    public static final String CACHE_EHCACHE_IMPL = "Ehcache";

    /** Used for setting the cache implementation */
    public static final String CACHE_IMPL = "cache.impl";

    /**
     * Name of the config property used to determine the property of the user object that must
     * contain the distinguised name returned by the CAC card.
     */
    public static final String CAC_DISTINGUISHED_NAME_PROP = "cac.distinguished.property.name";

    /**
     * Name of the config property used to determine if the CAC authentication feature is enabled.
     * If true, this turns off the standard login page and makes it mandatory to use a CAC.
     */
    public static final String CAC_ENABLED = "cac.enabled";

    /**
     * Name of the config property used to filter the CA certificates that are allowable for user
     * authentication. Matching is done by converting a public certificate to string and testing for
     * inclusion of this string.
     */
    public static final String CAC_ISSUER = "cac.issuer.name";

    /**
     * Property name with file location for the compiled JSPs. Compilation is done statically prior
     * to creating a distribution package, then the compile JSP classes are stored in a ZIP file in
     * WEB-INF.
     */
    public static final String COMPILED_JSP_FILE_NAME = "jsp.zip.path";

    /** The config dir name */
    public static final String CONFIG_DIR_NAME = "/WEB-INF/conf";

    /**
     * Alternative means of identifying the name of the configuration file. This method is used to
     * allow the run command to set the environment variable to the correct available file. If this
     * is available, it will override the value found in CONFIG_FILE_NAME.
     */
    public static final String CONFIG_FILE = "app.config.file";

    /** File name containing configuration information */
    public static final String CONFIG_FILE_NAME = "/ApplicationConfig.properties";

    /**
     * Property name with file location for the configuration files. Specify the root of configurarion
     * file directory.
     */
    public static final String CONFIG_PATH = "app.config.path";

    /** The corporate image cache root path */
    public static final String CORPORATE_IMAGE_CACHE_ROOT_PATH = "corporateImageCache.rootPath";

    /**
     * The maximum number of database connections you want to have active for database connection
     * pooling.
     */
    public static final String DATABASE_CONNECTIONPOOL_MAXACTIVE = "database.connectionpool.maxActive";

    /** The maximum number of connections that can be idle for database connection pooling. */
    public static final String DATABASE_CONNECTIONPOOL_MAXIDLE = "database.connectionpool.maxIdle";

    /**
     * The maximum number of milliseconds the database connection pool will wait for a connection to
     * become available.
     */
    public static final String DATABASE_CONNECTIONPOOL_MAXWAIT = "database.connectionpool.maxWait";

    /**
     * The minimum number of milliseconds an object can sit idle in the database connection pool
     * before it is eligable for eviction.
     */
    public static final String DATABASE_CONNECTIONPOOL_MINEVIC = "database.connectionpool.minEvictableIdleTimeMillis";

    /** Whether the pool will validate objects before removing them from the pool. */
    public static final String DATABASE_CONNECTIONPOOL_TESTONBORROW = "database.connectionpool.testOnBorrow";

    /** Whether the pool will validate objects before returning them to the pool. */
    public static final String DATABASE_CONNECTIONPOOL_TESTONRETURN = "database.connectionpool.testOnReturn";

    /**
     * Whether or not the idle object evictor will attempt to validate objects before removing them
     * from the database connection pool.
     */
    public static final String DATABASE_CONNECTIONPOOL_TESTWHILEIDLE = "database.connectionpool.testWhileIdle";

    /** Whether or not the thread based distrubtion is turned on */
    public static final String DATABASE_CONNECTIONPOOL_THREADBASEDDIST =
            "database.connectionpool.threadBasedDistribution";

    /** The number of milliseconds between runs of the idle object evictor thread. */
    public static final String DATABASE_CONNECTIONPOOL_TIMEBETWEEN = "database.connectionpool.timeBetweenEvictionRuns";

    /**
     * The action to take when the database connection pool is exhausted, 0 = fail, 1 = grow, 2 =
     * block.
     */
    public static final String DATABASE_CONNECTIONPOOL_WHENEXHUAST = "database.connectionpool.whenExhaustedAction";

    /** Name of the property in the configuration file that defines the database */
    public static final String DATABASE_DBALIAS = "database.dbalias";

    /**
     * The name used by this application to identify the database using the given database dir. It
     * is used to configure X2.properties/OJB specifically for the database being used.
     */
    public static final String DATABASE_DBMS = "database.dbms";

    /** Name of the property in the configuration file that defines the JDBC driver to use */
    public static final String DATABASE_DRIVER = "database.driver";

    /**
     * Name of the property in the configuration file that defines if uppercase computed columns are
     * enabled (applies to Oracle only).
     */
    public static final String DATABASE_ENABLE_CASE_INSENSITIVE_OPTIMIZATION =
            "database.enableCaseInsensitiveOptimization";

    /** Name of the property in the configuration file that defines this database */
    public static final String DATABASE_ID = "database.id";

    /**
     * The maximum number of records to return per page
     */
    public static final String DATABASE_MAX_PER_PAGE = "database.maxperpage";

    /** Name of the property in the configuration file that defines the password */
    public static final String DATABASE_PASSWORD = "database.password";

    /**
     * Name of the property in the configuration file that defines the protocol.
     */
    public static final String DATABASE_PROTOCOL = "database.protocol";

    /** Flag to determine if the application is running in secondary mode. */
    public static final String DATABASE_SECONDARY = "database.secondary";

    /** Name of the property in the configuration file that defines the database */
    public static final String DATABASE_SECONDARY_DBALIAS = "database.secondary.dbalias";

    /**
     * The name used by this application to identify the secondary database using the given database
     * dir. It is used to configure X2.properties/OJB specifically for the database being used.
     */
    public static final String DATABASE_SECONDARY_DBMS = "database.secondary.dbms";

    /** Name of the property in the configuration file that defines the JDBC driver to use */
    public static final String DATABASE_SECONDARY_DRIVER = "database.secondary.driver";

    /** Name of the property in the configuration file that defines the password */
    public static final String DATABASE_SECONDARY_PASSWORD = "database.secondary.password";

    /**
     * Name of the property in the configuration file that defines the sub-protocol when using the
     * embedded driver.
     */
    public static final String DATABASE_SECONDARY_SUBPROTOCOL = "database.secondary.subProtocol";

    /**
     * Property indicating that the database should be upgraded during the next reconfigure.
     */
    public static final String DATABASE_SECONDARY_UPGRADE = "database.secondary.upgrade";

    /** Name of the property in the configuration file that defines the user */
    public static final String DATABASE_SECONDARY_USER = "database.secondary.user";

    /** Name of the property in the configuration file that defines the sequence manager to use */
    public static final String DATABASE_SEQUENCE_MANAGER = "database.sequence.manager";

    /**
     * Name of the property in the configuration file that defines the sub-protocol when using the
     * embedded driver.
     */
    public static final String DATABASE_SUBPROTOCOL = "database.subProtocol";

    /** Name of the property in the configuration file that defines the user */
    public static final String DATABASE_USER = "database.user";

    /**
     * Property indicating the class that should be used as the data type factory worker
     */
    public static final String DATATYPE_FACTORY_WORKER = "dataTypeFactory.worker";

    /**
     * Property indicating that the DataPublisher should be loaded (possibly with a custom worker)
     */
    public static final String DATA_PUBLISHER_ENABLED = "dataPublisher.enabled";

    /**
     * Property indicating how long the DataPublisher should wait (in seconds) between DB queries.
     */
    public static final String DATA_PUBLISHER_SLEEP_INTERVAL = "dataPublisher.sleepInterval";

    /**
     * Property indicating a comma-separated list of available thread pool ids for the DataPublisher
     */
    public static final String DATA_PUBLISHER_THREADPOOL = "dataPublisher.threadPool";

    /** Reserved folder name for RAD deployments */
    public static final String DEPLOYMENTS_PATH = "/deployments";

    /**
     * Property to be used in conjunction with DEQ. Will tell the tracking module, which tables are
     * expected to be tracked.
     */
    public static final String DEQ_TRACKED_TABLES = "deq.trackedtables";

    /** The edfi agent truststore */
    public static final String EDFI_AGENT_TRUSTSTORE = "edfi.agent.truststore";

    /** The edfi agent truststore password */
    public static final String EDFI_AGENT_TRUSTSTOREPASSWORD = "edfi.agent.truststorepass";

    /** Name of the property in the configuration file that defines the email anonymous flag */
    public static final String EMAIL_ANONYMOUS_AUTH = "email.anonymousAuth";

    /**
     * This determines whether alternative from e-mail is used. This is used in the case where the
     * default senders domain is used.
     */
    public static final String EMAIL_SAME_DOMAIN = "email.sameDomain";

    /** Name of the property in the configuration file that defines the send address */
    public static final String EMAIL_SENDADDRESS = "email.address";

    /** Name of the property in the configuration file that defines the send password */
    public static final String EMAIL_SENDPASSWORD = "email.password";

    /**
     * Name of the property in the configuration file that defines the smtp address to use to send
     * emails
     */
    public static final String EMAIL_SMTPADDRESS = "email.smtpAddress";

    /** Name of the property in the configuration file that defines the smtp port to use */
    public static final String EMAIL_SMTPPORT = "email.smtpPort";

    /**
     * Name of the property in the configuration file that defines the smtp.connectiontimeout to use
     */
    public static final String EMAIL_SMTP_CONNECTIONTIMEOUT = "email.smtp.connectiontimeout";

    /**
     * Name of the property in the configuration file that defines the smtp.debug to use
     */
    public static final String EMAIL_SMTP_DEBUG = "email.smtp.debug";

    /** Name of the property in the configuration file that defines the smtp.timeout to use */
    public static final String EMAIL_SMTP_TIMEOUT = "email.smtp.timeout";

    /** Email ssl setting. */
    public static final String EMAIL_USESSL = "email.useSsl";

    /** Email tls setting. */
    public static final String EMAIL_USETLS = "email.useTls";

    /**
     * Property indicating the class that should be used as the field formatter worker
     */
    public static final String FIELD_FORMATTER_FACTORY_WORKER = "fieldFormatter.worker";

    /** Value for the FSC Service App ID that indicates the bundled version of the application. */
    public static final String FSC_SERVICE_APP_ID_BUNDLED = "<BUNDLED_APP_ID>";

    /** Value for the FSC Service App ID that indicates the paid version of the application. */
    public static final String FSC_SERVICE_APP_ID_PAID = "<PAID_APP_ID>";

    /** The locales for the help system to check for */
    public static final String HELP_LOCALES = "help.locales";

    /** File name of the context sensitive help properties */
    public static final String HELP_PROPERTIES_FILE_NAME = "WEB-INF/conf/context-sensitive-help.properties";

    /**
     * The property indicating if we are hosting the help locally or via jquery
     */
    public static final String HELP_SELF_MANAGED = "help.self.managed";

    /** The URL of the help system */
    public static final String HELP_URL = "help.url";

    /** The name of the root folder in the we apps tree that has the load folders in it */
    public static final String IMPORT_ROOT = "import.root";

    /**
     * This constant is used as the default value for auto-killing a messenger job that is
     * considered as a hanged job, and it helps to recover the entry in the job queue.
     */
    public static final String JOB_QUEUE_AUTO_KILL_MINUTES = "jobQueue.autoKillMinutes";

    /**
     * The maximum number of messages that can be active at any one time. Once at capacity no more
     * messages will be queued until more are retrieved.
     */
    public static final String JOB_QUEUE_CAPACITY = "jobQueue.capacity";

    /**
     * This constant is used to specify the number of maximum allowed duplicated jobs in the Job
     * Queue.
     */
    public static final String JOB_QUEUE_MAXIMUM_DUPLICATES = "jobQueue.maxDuplicates";

    /**
     * Determines if the remote SSLSocketFactory should be used in place of a local JobQueue.
     */
    public static final String JOB_QUEUE_REMOTE_ENABLED = "jobQueue.remote.enabled";

    /** Class to be used as the messenger */
    public static final String JOB_QUEUE_REMOTE_MESSENGER = "jobQueue.remote.messenger";

    /**
     * The hostname of the SSLSocketFactory listener for the JobServer that completed jobs are
     * posted back to.
     */
    public static final String JOB_QUEUE_REMOTE_RECEIVER_ADDRESS = "jobQueue.remote.receiverAddress";

    /** The port of the SSLSocketFactory listener for the JobServer */
    public static final String JOB_QUEUE_REMOTE_RECEIVER_PORT = "jobQueue.remote.receiverPort";

    /** The address of the remote job server */
    public static final String JOB_QUEUE_REMOTE_SERVER_ADDRESS = "jobQueue.remote.serverAddress";

    /** The port of the remote job server */
    public static final String JOB_QUEUE_REMOTE_SERVER_PORT = "jobQueue.remote.serverPort";

    /** Defines how long job results should be kept around */
    public static final String JOB_RESULTS_RETENTION_DAYS = "jobResults.retention.days";

    /** The configuration entry that controls the scheduler on the production server */
    public static final String JOB_SCHEDULER_ENABLED = "jobScheduler.enabled";

    /** Defines the scheduler refresh period */
    public static final String JOB_SCHEDULER_REFRESH = "jobScheduler.refresh";

    /** Determines if the scheduler uses a secure connection */
    public static final String JOB_SCHEDULER_SECURE = "jobScheduler.useSecure";

    /** The configuration entry that controls the jobServer on the application server */
    public static final String JOB_SERVER_ENABLED = "jobServer.enabled";

    /**
     * The port of the job server
     */
    public static final String JOB_SERVER_PORT = "jobServer.port";

    /** Property name for the keystore name for the license manager */
    public static final String LICENSE_MANAGER_KEYSTORE_NAME = "WEB-INF/conf/fsclm.ks";

    /** The deployment label to use for logins (displayed on the login page) */
    public static final String LOGON_DEPLOYMENT_LABEL = "logon.deploymentLabel";

    /** Determines if the log file is appended */
    public static final String LOG_APPEND = "log.append";

    /** Name of the property in the configuration file that defines the number of files to rotate */
    public static final String LOG_COUNT = "log.count";

    /**
     * Indicates if the System properties should be added to the log file during start up
     */
    public static final String LOG_INCLUDE_PROPERTIES = "log.includeProperties";

    /** Name of the property in the configuration file that defines the log level */
    public static final String LOG_LEVEL = "log.level";

    /** Name of the property in the configuration file that defines the byte limit of a log file */
    public static final String LOG_LIMIT = "log.limit";

    /**
     * Name of the property in the configuration file that defines the pattern of the app log file
     */
    public static final String LOG_PATTERN = "log.pattern";

    /**
     * Name of the property in the configuration file that defines the pattern of the security log
     * file
     */
    public static final String LOG_PATTERN_SECURITY = "log.patternSecurity";

    /** Property name with file location for the resources */
    public static final String LOG_RESOURCE_LOCATION = "resources.logMessages";

    /**
     * Name of the property in the configuration file that defines the base directory for log file
     * output files
     */
    public static final String LOG_ROOT = "log.root";

    /**
     * Cache control is used by indicating the topic to broadcast those messages to.
     * Cache control is only enabled if a topic is received.
     */
    public static final String MESSENGER_CACHE_TOPIC = "messenger.cache.topic";

    /** Takes any address that points to the credentials. These credentials will be passed */
    public static final String MESSENGER_CREDENTIALS = "messenger.credentials";

    /**
     * Enables/disables the user of the messenger for both the database application and for the job
     * server. Usually this is turned on and only turned off when debugging or for a secondary.
     */
    public static final String MESSENGER_ENABLED = "messenger.enabled";

    /** Takes any address that points to the principal file. This will be passed */
    public static final String MESSENGER_PRINCIPAL = "messenger.principal";

    /**
     * A standard entry that will passed directly to the java.naming.provider. This will point to a
     * messaging endpoint.
     */
    public static final String MESSENGER_PROVIDER = "messenger.provider";

    /** Tool directed messages will pass through this queue */
    public static final String MESSENGER_TOOL_QUEUE = "messenger.tool.queue";

    /** The messaging topic for the job queue */
    public static final String MESSENGER_TOOL_TOPIC = "messenger.tool.topic";

    /**
     * A standard entry that will passed directly to the java.naming.factory. This will point to a
     * URI. The URI is required and will contain the name of host and path to the resource.
     */
    public static final String MESSENGER_URI = "messenger.uri";

    /** List of user names who get notified of slow user interface queries */
    public static final String MONITOR_USER = "monitor.user";

    /**
     * Parameter for displaying the multi-tenancy views and interface elements
     */
    public static final String MULTI_TENANCY = "multiTenancy";

    /** The get parameter to determine the navigation key */
    public static final String NAV_KEY_PARAM = "navkey";

    /** Parameter name flagging a new bean */
    public static final String NEW_BEAN_FLAG = "newBeanFlag";

    /** Name of the configuration property for the sender address */
    public static final String NOTIFICATION_FROM = "notification.from";

    /** The prefix to use with subject lines, such as 'App:' */
    public static final String NOTIFICATION_SUBJECT_PREFIX = "notification.subjectPrefix";

    /** Used to send custom notifications for specific events */
    public static final String NOTIFICATION_TO_LIST = "notification.toList";

    /**
     * Parameter name for oid's that reference the district oid. This will correspond to the current
     * context district
     */
    public static final String OID_PROPERTY_DISTRICT = "districtOid";

    /**
     * Parameter name for oid's that reference the district oid. This will correspond to the parent
     * of the current context district
     */
    public static final String OID_PROPERTY_DISTRICT_CONTEXT = "districtContextOid";

    /** Parameter name for oid's that reference the school oid */
    public static final String OID_PROPERTY_SCHOOL = "schoolOid";

    /** Parameter name for oid's that reference the staff oid */
    public static final String OID_PROPERTY_STAFF = "staffOid";

    /** Parameter name for oid's that reference the student oid */
    public static final String OID_PROPERTY_STUDENT = "studentOid";

    /** Option parameter for explicitly setting the value of the next oid to use. */
    public static final String OID_RESERVED = "oid.reserved";

    /** Name of the property file for the OJB */
    public static final String OJB_PROPERTIES_FILENAME = "ojb.propertiesFileName";

    /**
     * The photo cache root path. The value should be concatenated with the schoolYear parameter to
     * get the actual path to the school year's photos.
     */
    public static final String PHOTO_CACHE_ROOT_PATH = "photoCache.rootPath";

    /** The host of hosted PNPS */
    public static final String PNPS_HOST = "pnps.host";

    /** The password to hosted PNPS */
    public static final String PNPS_PASSWORD = "pnps.password";

    /** The port of the hosted PNPS */
    public static final String PNPS_PORT = "pnps.port";

    /** The root path to http requests for the URL path of hosted PNPS */
    public static final String PNPS_ROOT_PATH = "pnps.rootpath";

    /** The username the hosted PNPS */
    public static final String PNPS_USER_NAME = "pnps.username";

    /**
     * This parameter indicates if the connection should use SSL or not when it authenticate user
     */
    public static final String PNPS_USE_SSL = "pnps.useSSL";

    /**
     * Defines the maximum number of instances of a particular 'reference code set' to maintain in
     * the cache.
     */
    public static final String REFERENCE_TABLE_CACHE_MAX_SIZE = "referenceTableCache.maxSize";

    /**
     * The path to the related bean filters
     */
    public static final String RELATED_BEAN_FILTERS_PATH = "relatedBeanFilters.path";

    /** The saml SSO logout url parameter name */
    public static final String SAML_RETURN_TO_LOGOUT = "saml.param.returnTo_logout";

    /** Name of the property in the configuration file that indicates a secondary deployment */
    public static final String SECONDARY_PASSWORD = "isSecondary";

    /** Alternative means of identifying the deployment path. */
    public static final String SECUREDIR_DEPLOYMENT = "secureDir.district";

    /** Name of the property in the configuration file that defines the root of the secure dir */
    public static final String SECUREDIR_ROOT = "secureDir.root";

    /** Alternative means of identifying the deployment path. */
    public static final String SECUREDIR_SECONDARY = "secureDir.secondary";

    /** Name of the property in the configuration file that determines if SSL is used */
    public static final String SECURE_CONNECTION = "secure.connection";

    /** Name of the property in the configuration file that determines if the JNLP has a secure URL */
    public static final String SECURE_JNLP = "secure.jnlp";

    /** The servlet temp folder */
    public static final String SERVLET_TEMP_FOLDER = "javax.servlet.context.tempdir";

    /** Parameter to indicate the class name of the session authenticator class */
    public static final String SESSION_AUTHENTICATOR = "session.authenticator";

    /** The key for session temp folderRoot */
    public static final String SESSION_TEMP_FOLDER_ROOT = "session.tempFolderRoot";

    /** Property name that defines the bind listener key */
    public static final String SESSION_USER_KEY = "bindings.listener";

    /** The property name for the configuration that enables or disables SIF agents */
    public static final String SIF_AGENT_ENABLED = "sif.agent.enabled";

    /** The keystore for the SIF agent */
    public static final String SIF_AGENT_KEYSTORE = "sif.agent.keystore";

    /** The keystore password for the SIF agent */
    public static final String SIF_AGENT_KEYSTOREPASSWORD = "sif.agent.keystorepass";

    /** Name of the property in the configuration file that defines the name of log file */
    public static final String SIF_AGENT_LOGFILE = "sif.agent.logfile";

    /**
     * Name of the property in the configuration file that defines the level for the SIF agent log
     * file
     */
    public static final String SIF_AGENT_LOGFILE_LEVEL = "sif.agent.logfile.level";

    /** Name of the property in the configuration file that defines the level for the SIF agent */
    public static final String SIF_AGENT_LOGLEVEL = "sif.agent.loglevel";

    /** The maximum number of SIF Agent log files to keep on disk */
    public static final String SIF_AGENT_MAX_LOG_FILES = "sif.agent.logFile.maxFiles";

    /** The maximum size of each SIF Agent log file */
    public static final String SIF_AGENT_MAX_LOG_SIZE = "sif.agent.logFile.maxSize";

    /** The truststore for the SIF agent */
    public static final String SIF_AGENT_TRUSTSTORE = "sif.agent.truststore";

    /** The truststore password for the SIF agent */
    public static final String SIF_AGENT_TRUSTSTOREPASSWORD = "sif.agent.truststorepass";

    /** The port of the default HTTPS listener for the SIF agent. */
    public static final String SIF_DEFAULT_HTTPS_LISTENER = "sif.agent.https.port";

    /** The port of the optional HTTP listener for the SIF agent. */
    public static final String SIF_DEFAULT_HTTP_LISTENER = "sif.agent.http.port";

    /**
     * The mutual-authentication-style of keystore. This keystore is used by the symmetric key
     * infrastructure.
     */
    public static final String SIF_HTTPS_MA_KEYSTORE = "sif.agent.transport.https-ma.keystore";

    /** The password for mutual-api-style of keystore */
    public static final String SIF_HTTPS_MA_KEYSTOREPASSWORD = "sif.agent.transport.https-ma.keystorepass";

    /** The SSL port that is used to establish the mutual-authentication symmetric-key connection */
    public static final String SIF_HTTPS_MA_PORT = "sif.agent.transport.https-ma.port";

    /**
     * Determines if the server requires client authentication via certificate during SSL handshake
     */
    public static final String SIF_HTTPS_MA_REQUIRE_CLIENT_AUTH = "sif.agent.transport.https-ma.requireClientAuth";

    /**
     * The mutual-authentication-style of truststore. This is the location of the file that defines
     * who is trusted. It is used for the symmetric key authentication.
     */
    public static final String SIF_HTTPS_MA_TRUSTSTORE = "sif.agent.transport.https-ma.truststore";

    /** The password to the mutual-authentication style of truststore */
    public static final String SIF_HTTPS_MA_TRUSTSTOREPASSWORD = "sif.agent.transport.https-ma.truststorepass";

    /**
     * Property to enable http mutual authentication. If enabled a new secondary listener will be
     * added the listeners for the agent.
     */
    public static final String SIF_HTTP_MA_ENABLED = "sif.agent.transport.http-ma.enabled";

    /**
     * Property to indicate a the http port to use for the mutual authentication connection. This is
     * used as a secondary listener to the agent.
     */
    public static final String SIF_HTTP_MA_PORT = "sif.agent.transport.http-ma.port";

    /**
     * The host used by the SIF agent for the push model.
     */
    public static final String SIF_PUSH_HOST = "sif.agent.push.host";

    /**
     * Set this property to indicate that Client Authentication is required. The default is false.
     */
    public static final String SIF_REQUIRE_CLIENT_AUTH = "sif.agent.requireClientAuth";

    /** The directory containing the additional (non-data dictionary) spellcheck dictionaries */
    public static final String SPELLCHECK_ADDITIONAL_DICTIONARY_PATH = "spellcheck.additional.dictionary.directory";

    /**
     * Property used to indicate a root directory in the resources repository where resources for the
     * spellcheck component can be found
     */
    public static final String SPELLCHECK_ROOT = "spellcheck.root";

    /** Property to indicate if aspects should apply sql source tracking */
    public static final String SQL_SOURCE_TRACKING = "sqlSourceTracking.enabled";

    /** Property used to enable the external SSO interface */
    public static final String SSO_MYFOLLETT_ENABLED = "sso.myfollett.enabled";

    /** External SSO person GUID attribute name */
    public static final String SSO_MYFOLLETT_GUID_ATTR = "sso.myfollett.guid.attr";

    /**
     * The base URL used to redirect to the external SSO login page. It should use two formatting arg
     * places, e.g. {@code login?returnTo={0}&msg={1}}, which are handled by
     * {@link java.text.MessageFormat}.
     */
    public static final String SSO_MYFOLLETT_URL = "sso.myfollett.url";

    /**
     * Redirect URL to use when logging out in order to log out through an external SSO application in case of
     * external login being used.
     *
     * It does not support formatting, will be used as-is.
     */
    public static final String SSO_MYFOLLETT_URL_LOGOUT = "sso.myfollett.url.logout";

    /***
     * Key used to retrieve the directory used by the standards service to store standards data on the file system.
     * This is used as a cache to avoid hammering the standards web service. If this property is not supplied, there
     * will be no cache.
     */
    public static final String STANDARDS_SERVICE_CACHE_DIR_KEY = "standards.service.cache.dir";

    /**
     * This value is the default location used to store cached standard data by the standards subsystem.
     */
    public static final String STANDARDS_SERVICE_DEFAULT_CACHE_DIR_VALUE = "c:/temp/state-standards";

    /**
     * Default timeout for the standards web service, in milliseconds.
     */
    public static final String STANDARDS_SERVICE_DEFAULT_TIMEOUT_VALUE = "5000";

    /**
     * Default URL for the standards web service.
     */
    public static final String STANDARDS_SERVICE_DEFAULT_URL_VALUE =
            "https://standards.example/resource/statestds/";

    /**
     * Key used to retrieve the timeout to use when accessing the standards web service.
     *
     * This value will be used for both for HTTP connection and read timeout, in milliseconds.
     *
     * Absence of this property will result in local cache only (no web service calls performed).
     */
    public static final String STANDARDS_SERVICE_TIMEOUT_KEY = "standards.service.timeout";

    /** Property indicating if we should apply a blacklist */
    public static final String SUPPORTED_BROWSERS_BLACKLIST = "supportedBrowsers.blacklist";

    /** Property indicating if we should require a supported browser */
    public static final String SUPPORTED_BROWSERS_REQUIRE = "supportedBrowsers.require";

    /** Property indicating if we should apply a whitelist */
    public static final String SUPPORTED_BROWSERS_WHITELIST = "supportedBrowsers.whitelist";

    /** Path to resource directory containing supported localized separators */
    public static final String SUPPORTED_LOCALES_PATH = "js/locale";

    /**
     * The system date pattern. This pattern is used on the server to convert Date values to
     * strings.
     */
    public static final String SYSTEM_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * This indicates the Teacher Dashboard path from the Assignment Viewer URL. (i.e.
     * '/eworlds/teacherdashboard'). Add this as a setup table property to control the DB contents.
     */
    public static final String TEACHER_DASHBOARD_PATH = "teacher.dashboard.path";

    /**
     * This parameter indicates the deployment identifier to assign system user when the tool is
     * launched from other applications.
     */
    public static final String TOOL_FS_ACCESS_DEPLOYMENTID = "tool.fs.access.deploymentid";

    /**
     * This is the 8 digit string that results from the sha1 algorithm of the deployment id. This
     * will expose the deployment id without revealing the identifier. The deployment id will be
     * validated against this string to ensure that it is accurate.
     */
    public static final String TOOL_FS_ACCESS_MASKED_DEPLOYMENTID = "tool.fs.access.masked.deploymentid";

    /** Defines how long the tool log results should be kept around */
    public static final String TOOL_LOG_RETENTION_DAYS = "toolLog.retention.days";

    /**
     * The configuration property used to estimate the maximum number of milliseconds between the
     * start and end processing of a row. This is due to the algorithm used when reading SpreadSheet
     * or CSV files. This value is only used to display the start and estimated end times, the
     * actual job duration can be much shorter.
     */
    public static final String TOOL_UPLOAD_TOLERANCE_CONFIG_KEY = "toolUpload.tolerance";

    /** The endpoint URL for AASP transfers between value add application and the apps platform */
    public static final String VITHAR_HOST_URL = "vithar.host.url";

    /** The oauth redirection to value add app for tool integration. */
    public static final String VITHAR_OAUTH_CALLBACK_URI = "vithar.oauth.callback.uri";

}
