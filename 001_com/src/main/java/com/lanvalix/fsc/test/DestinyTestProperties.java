/*
 * Defines the names of system properties read by the test harness, their default values and a set
 * of numeric codes. It also provides static readers that fetch a property on every call and fall
 * back to a given default when the property is absent or cannot be parsed. Two nested enums each
 * map one property onto a fixed set of choices, with a default for values that are unset or
 * unknown. Nothing is cached: the only state is the constants and a logger, so a property changed
 * between calls is seen by the next read.
 */
package com.lanvalix.fsc.test;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class DestinyTestProperties {

    /**
     * Used only by the int, double and long readers, to report a value that failed to parse.
     */
    private static final Logger logger = Logger.getLogger(DestinyTestProperties.class);
    
    /**
     * 60 * 1000 = 60000; the minute-based defaults below multiply this, e.g. 20 minutes gives
     * 1200000.
     */
    public static final int MINUTE_MILLIS = (60 * 1000);
    
    public static final String PROPERTY_RESPONSE_DUMP_PATH = "FAILED_AT_RESPONSE_DUMP_LOCATION";
    
    public static final String PROPERTY_HUNG_THREAD_DETECTION_INTERVAL = "HUNG_THREAD_DETECTION_INTERVAL_MILLIS";
    
    public static final String PROPERTY_TEST_THREAD_COUNT = "TEST_THREAD_COUNT";
    
    public static final String PROPERTY_HUNG_THREAD_MAX_COUNT = "HUNG_THREAD_MAX_COUNT";
    
    public static final String PROPERTY_RANDOMIZE_TEST_RUN = "RANDOMIZE_TEST_RUN";
    
    public static final String PROPERTY_TEST_DATABASE_LOCATIONS = "TEST_DATABASE_LOCATIONS";
    
    /**
     * Besides naming a property, this key is what DestinyTestSetup.getTestSetup looks up among the
     * thread's user-context transient objects to find the current setup.
     */
    public static final String PROPERTY_TEST_SETUP = "TEST_SETUP";
    
    public static final String PROPERTY_DISABLE_SERVER_LOGGER = "DISABLE_SERVER_LOGGER";
    
    /**
     * The presence of this property means that we are in the midst of running a test that is
     * executing inside a transaction context (ie. ServerSideTestSetup  setup = getTestSetup and then setup.allocateConnectionForTestWithTransaction())
     */
    public static final String PROPERTY_RUNNING_TEST_WITH_TRANSACTION  = "RUNNING_TEST_WITH_TRANSACTION";
    
    public static final String PROPERTY_TEST_STRATEGY = "TEST_STRATEGY";
    
    /**
     * The two strategy values defined here, held as plain lowercase strings.
     */
    public static final String TEST_STRATEGY_MULTITHREADED = "multithreaded";
    
    public static final String TEST_STRATEGY_DISTRIBUTED = "distributed";
    
    public static final String PROPERTY_DESTINY_DISTRIBUTED_JBOSS_XMS = "DESTINY_DISTRIBUTED_JBOSS_XMS";
    
    public static final String PROPERTY_DESTINY_DISTRIBUTED_JBOSS_XMX = "DESTINY_DISTRIBUTED_JBOSS_XMX";
    
    public static final String PROPERTY_DISTRIBUTED_TEST_CONTROLLER = "DISTRIBUTED_TEST_CONTROLLER";
    
    /**
     * The default controller is given as a fully qualified class name in a string, so a renamed or
     * moved class is not caught at compile time.
     */
    public static final String TEST_DISTRIBUTED_CONTROLLER_DEFAULT = "com.lanvalix.fsc.destiny.session.common.DistributedTestController";
    
    public static final String PROPERTY_MAX_SLAVES = "MAX_SLAVES";
    
    public static final int MAX_SLAVES_DEFAULT = 100;
    
    public static final String PROPERTY_TEST_FAILURE_RETRY_COUNT = "TEST_FAILURE_RETRY_COUNT";
    
    public static final int TEST_FAILURE_RETRY_COUNT_DEFAULT = 2;
    
    public static final String PROPERTY_TEST_FAILURE_RETRY_THRESHOLD = "TEST_FAILURE_RETRY_THRESHOLD";
    
    /**
     * Fractional default of 0.8; getDoubleProperty is the reader in this class that yields a
     * double.
     */
    public static final double TEST_FAILURE_RETRY_THRESHOLD_DEFAULT = 0.8;
    
    public static final String PROPERTY_SLAVE_FAILURE_DISCARD_COUNT = "SLAVE_FAILURE_DISCARD_COUNT";
    
    public static final int SLAVE_FAILURE_DISCARD_COUNT_DEFAULT = 3;
    
    public static final String PROPERTY_CREATE_SLAVE_TIMEOUT_MILLIS = "CREATE_SLAVE_TIMEOUT_MILLIS";
    
    /**
     * 120 * 1000 = 120000 ms, the same as 2 * MINUTE_MILLIS.
     */
    public static final long CREATE_SLAVE_TIMOUT_MILLIS_DEFAULT = 120 * 1000; //Set timeout to 2 minutes
    
    public static final String PROPERTY_POLL_NEW_LISTENERS_DELAY_MILLIS = "POLL_NEW_LISTENERS_DELAY_MILLIS";
    
    /**
     * 60 * 500 = 30000 ms.
     */
    public static final long POLL_NEW_LISTENERS_DELAY_MILLIS_DEFAULT = 60 * 500; // poll delay maximum 1/2 minute
    
    public static final String PROPERTY_INCLUDE_HOST_NAMES = "INCLUDE_HOST_NAMES";
    
    /**
     * If read through getHostNamesProperty, a value such as "h1,h2" becomes the set {"h1", "h2"}.
     */
    public static final String PROPERTY_EXCLUDE_HOST_NAMES = "EXCLUDE_HOST_NAMES";
    
    /**
     * The key that must be set is the string value, spelled "INSTALL_DESTINY_TIMOUT_MILLIS", which
     * differs from the constant's own name.
     */
    public static final String PROPERTY_INSTALL_DESTINY_TIMEOUT_MILLIS = "INSTALL_DESTINY_TIMOUT_MILLIS";
    
    /**
     * 20 * 60000 = 1200000 ms; the product is computed in int and widened to long, which is fine
     * since it is far below the int limit.
     */
    public static final long INSTALL_DESTINY_TIMEOUT_MILLIS_DEFAULT = 20 * DestinyTestProperties.MINUTE_MILLIS; // time out slave if install runs longer than 20 minutes
    
    public static final String PROPERTY_FILE_UPLOAD_TIMEOUT_MILLIS = "FILE_UPLOAD_TIMEOUT_MILLIS";
    
    public static final long FILE_UPLOAD_TIMEOUT_MILLIS_DEFAULT = 20 * DestinyTestProperties.MINUTE_MILLIS;
    
    public static final String PROPERTY_SLAVE_THREAD_GOVERNOR_WAIT_MILLIS = "SLAVE_THREAD_GOVERNOR_WAIT_MILLIS";
    
    /**
     * 10 * 1000 = 10000 ms, declared int, unlike the long millisecond defaults above.
     */
    public static final int SLAVE_THREAD_GOVERNOR_WAIT_MILLIS_DEFAULT = 10 * 1000; // Delay between each slave is released to run.
    
    public static final String PROPERTY_SLAVE_UPLOAD_THREAD_GOVERNOR_MAX_COUNT = "SLAVE_UPLOAD_THREAD_GOVERNOR_MAX_COUNT";
    
    public static final int SLAVE_UPLOAD_THREAD_GOVERNOR_MAX_COUNT_DEFAULT = 5; // Default to only allow max 5 slaves to be uploading at a time.
    
    public static final String PROPERTY_SLAVE_BLADE_INSTALL_THREAD_GOVERNOR_MAX_COUNT = "SLAVE_BLADE_INSTALL_THREAD_GOVERNOR_MAX_COUNT";
    
    public static final int SLAVE_BLADE_INSTALL_THREAD_GOVERNOR_MAX_COUNT_DEFAULT = 5; // Default to only allow max 5 slaves to be installing program files at a time.
    
    public static final String PROPERTY_USE_LOCAL_DEPLOY = "USE_LOCAL_DEPLOY";
    
    /**
     * Package-private, unlike the public keys around it, so only classes in this package can refer
     * to it.
     */
    static final String PROPERTY_CONFIGURED_SIZES_TO_LIMIT_BY = "CONFIGURED_SIZES_TO_LIMIT_BY";
    
    /**
     * Prefix used to identify host names that are for blades only test runs.
     */
    public static final String PROPERTY_USE_BLADES_ONLY_HOST_NAME_PREFIX = "USE_BLADES_ONLY_HOST_NAME_PREFIX";
    
    /**
     * Default prefix used for identifying host names that are for blades only.
     */
    public static final String USE_BLADES_ONLY_HOST_NAME_PREFIX_DEFAULT = "DESTINYB";
    
    /**
     * Property that controls if multi-casting is used while distributing tests.
     */
    public static final String PROPERTY_USE_MULTICASTING = "USE_MULTICASTING";
    
    public static final boolean USE_MULTICASTING_DEFAULT = true;
        
    /**
     * Maps the MULTICASTING_MODE system property onto one of three modes; each constant carries
     * the exact string it matches.
     */
    public static enum MulticastingMode {
        ALL("ALL"), BLADES_ONLY("BLADES_ONLY"), INCLUDE_LIST("INCLUDE_LIST");
        /**
         * This key is distinct from PROPERTY_USE_MULTICASTING above.
         */
        public static final String PROPERTY_NAME = "MULTICASTING_MODE";
        
        private String mode;
        
        private MulticastingMode(String systemProvertyValue) {
            this.mode = systemProvertyValue;
        }
        
        /**
         * Reads the property on each call and matches it exactly and case-sensitively; an unset
         * property, "BLADES_ONLY" or any other text such as "all" yields BLADES_ONLY, because
         * equals against a null value is false.
         */
        public static MulticastingMode loadFromSystemProperties() {
            MulticastingMode results = BLADES_ONLY; //BLADES_ONLY is the default.
            String propValue = System.getProperty(PROPERTY_NAME);
            if(ALL.mode.equals(propValue)) {
                results = ALL;
            } else if(INCLUDE_LIST.mode.equals(propValue)) {
                results = INCLUDE_LIST;
            }            
            return results;
        }
    }
    
    public static final String PROPERTY_USE_FSC_CLIENT_LIB_INTERNAL_ONLY_FOR_DEPENDENCES = "USE_FSC_CLIENT_LIB_INTERNAL_ONLY_FOR_DEPENDENCES";

    /**
     * Property for setting the global test suite timeout.
     */
    public static final String PROPERTY_TEST_SUITE_TIMEOUT_MILLIS = "TEST_SUITE_TIMEOUT_MILLIS";
    
    public static final long TEST_SUITE_TIMEOUT_DEFAULT_DEFAULT = (60 * MINUTE_MILLIS);
    
    /**
     * Maps the TEST_DIST_MODE property onto ALL, DISTRICT or CONSORTIUM; each constant pairs a
     * numeric code with the text the property must match.
     */
    public static enum TestConfiguration {
        
        /**
         * The codes are -1, 0 and 1; ALL's -1 is what the include checks below treat as covering
         * both DISTRICT and CONSORTIUM.
         */
        ALL(-1, "ALL"), DISTRICT(0, "DISTRICT"), CONSORTIUM(1, "CONSORTIUM");
        
        public static final String PROPERTY_NAME = "TEST_DIST_MODE";

        private int mode;

        private String text;
        
        private TestConfiguration(int mode, String text) {
            this.mode = mode;
            this.text = text;
        }
        
        @Override
        public String toString() {
            return this.text;
        }
        
        /**
         * Returns the raw numeric code, e.g. CONSORTIUM gives 1 and ALL gives -1; getMode returns
         * the same value.
         */
        public int getTestConfigurationForXPTool() {
            return mode;
        }
                
        public boolean isDistrictOnly() {
            return mode == DISTRICT.mode;
        }
        
        /**
         * True for ALL and DISTRICT and false for CONSORTIUM; isDistrictOnly is the stricter test,
         * which excludes ALL.
         */
        public boolean includesDistrict() {
            return mode == ALL.mode || mode == DISTRICT.mode;
        }
        
        public boolean isConsortiumOnly() {
            return mode == CONSORTIUM.mode;
        }
        
        public boolean includesConsortium() {
            return mode == ALL.mode || mode == CONSORTIUM.mode;
        }
        
        public boolean isAllMode() {
            return mode == ALL.mode;
        }
        
        // TODO: should this be overriding equals?
        public boolean equals(TestConfiguration testConfiguration) {
        	// Compares only the numeric codes; null gives false.
        	return testConfiguration != null && mode == testConfiguration.mode;
        }
        
        /**
         * The default is ALL; only the exact, case-sensitive texts "CONSORTIUM" and "DISTRICT"
         * select another mode, so "consortium" and an unset property both give ALL.
         */
        public static TestConfiguration loadFromSystemProperties() {
            TestConfiguration results = ALL; //ALL is the default.
            String propValue = System.getProperty(PROPERTY_NAME);
            if(CONSORTIUM.text.equals(propValue)) {
                results = CONSORTIUM;
            } else if(DISTRICT.text.equals(propValue)) {
                results = DISTRICT;
            }            
            return results;
        }

	    public int getMode() {
	    	return mode;
	    }

	    public String getText() {
	    	return text;
	    }
        
    }
    
    /**
     * An unset property returns the default silently; a value Integer.parseInt rejects, e.g. "5 "
     * with a trailing space or "abc", logs an error and also returns the default.
     */
    public static int getIntProperty(String propertyName, int defaultValue) {
        int value = defaultValue;
        try {
            String valueStr = System.getProperty(propertyName);
            if (valueStr != null) {
                value = Integer.parseInt(valueStr);
            }
        } catch (NumberFormatException ex) {
            logger.error("Invalid test property " + propertyName + ".  Defaulting to " + defaultValue);
        }
        return value;
    }
    
    /**
     * Same pattern as getIntProperty but with Double.parseDouble, e.g. "0.75" gives 0.75 and "abc"
     * logs an error and returns the default.
     */
    public static double getDoubleProperty(String propertyName, double defaultValue) {
        double value = defaultValue;
        try {
            String valueStr = System.getProperty(propertyName);
            if (valueStr != null) {
                value = Double.parseDouble(valueStr);
            }
        } catch (NumberFormatException ex) {
            logger.error("Invalid test property " + propertyName + ".  Defaulting to " + defaultValue);
        }
        return value;
    }
    
    /**
     * Same pattern with Long.parseLong; a number beyond the long range also fails to parse and
     * falls back to the default.
     */
    public static long getLongProperty(String propertyName, long defaultValue) {
        long value = defaultValue;
        try {
            String valueStr = System.getProperty(propertyName);
            if (valueStr != null) {
                value = Long.parseLong(valueStr);
            }
        } catch (NumberFormatException ex) {
            logger.error("Invalid test property " + propertyName + ".  Defaulting to " + defaultValue);
        }
        return value;
    }
    
    /**
     * When the property is unset, the default is turned into "true" or "false" and parsed back, so
     * it passes through unchanged. When it is set, only a case-insensitive "true" gives true, so
     * "yes" or "1" give false even if the default is true.
     */
    public static boolean getBooleanProperty(String propertyName, boolean defaultValue) {
        boolean value = false;
        String valueStr = System.getProperty(propertyName, String.valueOf(defaultValue));
        if (valueStr != null) {
            value = Boolean.parseBoolean(valueStr);
        }
        return value;
    }
    
    /**
     * Splits on commas with no trimming and collects the parts into a set, so duplicates collapse
     * and "a, b" yields "a" and " b". An unset property gives an empty set, and the order of
     * entries is not kept.
     */
    public static Set<String> getHostNamesProperty(String propertyName) {
        Set hostNames = new HashSet();
        String hostNamesStr = System.getProperty(propertyName);
        if (hostNamesStr != null) {
            String hosts[] = hostNamesStr.split(",");
            for (int i = 0; i < hosts.length; ++i) {
                hostNames.add(hosts[i]);
            }
        }
        return hostNames;
    }
    
    public static final String PROPERTY_DB_NAME = "DB_NAME"; // sets the name of the database
    
    /**
     * Keys for port settings; this class defines no defaults for them.
     */
    public static final String PROPERTY_JNDI_PORT = "JNDI_PORT";
    
    public static final String PROPERTY_RMI_OBJECT_PORT = "RMI_OBJECT_PORT";
    
    public static final String PROPERTY_POOLED_INVOKER_PORT = "POOLED_INVOKER_PORT";
    
    public static final String PROPERTY_INVOKER_LOCATOR_PORT = "INVOKER_LOCATOR_PORT";
    
    public static final String PROPERTY_CLASSLOADER_PORT = "CLASSLOADER_PORT";
    
    public static final String PROPERTY_TOMCAT_PORT = "TOMCAT_PORT"; // sets the tomcat port
    
    public static final String PROPERTY_TOMCAT_AJP_PORT = "TOMCAT_AJP_PORT"; // sets the tomcat ajp port
    
    public static final String PROPERTY_SECURE_TOMCAT_PORT = "SECURE_TOMCAT_PORT";
    
    public static final String PROPERTY_ZSERVER_PORT = "ZSERVER_PORT";
    
    public static final String PROPERTY_JNDI_RMI_PORT = "JNDI_RMI_PORT";
    
    public static final String PROPERTY_EJB3_CONNECTOR_PORT = "EJB3_CONNECTOR_PORT";
    
    public static final String PROPERTY_JMX_PORT = "JMX_PORT";
    
    public static final String PROPERTY_DISTRIBUTED_SERVER_DEBUG_PORT = "DISTRIBUTED_SERVER_DEBUG_PORT";
    
    public static final String PROPERTY_DESTINYAUTHAPI_PORT = "DESTINYAUTHAPI_PORT";
    
    /**
     * Unlike the upper-case keys, these three are dotted names and are used exactly as written.
     */
    public static final String PROPERTY_AASP_HOSTNAME = "com.lanvalix.fsc.ws.client.aasp.remote.hostName";
    
    public static final String PROPERTY_AASP_HOSTPORT = "com.lanvalix.fsc.ws.client.aasp.remote.hostPort";
    
    public static final String PROPERTY_AASP_HOSTMODE = "com.lanvalix.fsc.ws.client.aasp.remote.sslMode";

    /**
     * Distinct int codes 0 to 6 naming deployment files; as plain ints, nothing ties a value to
     * its constant beyond the number.
     */
    public static final int DISTIBUTED_DEPLOYMENT_JAVA_32_FILE = 0;
    public static final int DISTIBUTED_DEPLOYMENT_JAVA_64_FILE = 1;
    public static final int DISTIBUTED_DEPLOYMENT_JBOSS_FILE = 2;
    public static final int DISTIBUTED_DEPLOYMENT_FSC_FILE = 3;
    public static final int DISTIBUTED_DEPLOYMENT_INSTALLER_32_FILE = 4;
    public static final int DISTIBUTED_DEPLOYMENT_INSTALLER_64_FILE = 5;
    public static final int DISTIBUTED_DEPLOYMENT_PORTABLE_FIREFOX = 6;

}
