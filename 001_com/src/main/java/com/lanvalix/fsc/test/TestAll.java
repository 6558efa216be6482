/*
 * Command-line entry point that configures and launches a JUnit test run. main passes the
 * arguments to parseOptionsWithSideEffects, which fills the shared static TestAllOptions and sets
 * several system properties. main then configures log4j, fills in log file names and posting URLs
 * when logging was asked for, and starts either DestinyTestRunner in text mode or SwingTestRunner,
 * naming this class with "-noloading". suite() builds the suite from the test_type, test_jars and
 * TEST_STRATEGY system properties and from the same options object, so parsing must happen before
 * it runs. addAllTests sets the test_methods property for each class just before that class's
 * suite is built.
 */
package com.lanvalix.fsc.test;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.test.distributed.DistributedTestSuite;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.avalon.excalibur.cli.CLArgsParser;
import org.apache.avalon.excalibur.cli.CLOption;
import org.apache.avalon.excalibur.cli.CLOptionDescriptor;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class TestAll extends DestinyTestCase {

    /**
     * Set by the -m option to the same value as options.memberContext; stays null when -m is not
     * given.
     */
    public static String forceToConsortiumMemberName =null;

    String testType = null;
    /**
     * Name of the system property whose value, when usable, is announced as the posting URL
     * override in getLoggingProperties.
     */
    public final static String PROPERTY_XP_LOGGING_URL = "XP_TOOL_POST_URL";
    /**
     * Default used for both the summary and detail posting URLs when testall.logging.properties
     * does not define them.
     */
    public static final String XP_LOGGING_URL = "http://xp-server.example:69/xptool/xp.posttestrundata.do";
    /**
     * System property that addAllTests sets to one class's method list (or "") just before
     * building that class's suite, so it holds only the current class's value at that moment.
     */
    public static final String TEST_METHODS_PROPERTY = "test_methods";
    /**
     * Comma-separated package list read by includeDistributedPackagesFromFile; when it is empty,
     * the distributed.properties file is read instead.
     */
    public static final String DISTRIBUTED_PACKAGES_PROPERTY = "distributed.packages";  //only used if the -d option is passed
    public static final String DISTRIBUTED_IGNORE_PACKAGES_PROPERTY = "distributed.ignore_packages";
 
    /**
     * Shared by suite() and addAllTests; addAllTests puts its level back to INFO after each class
     * it loads.
     */
    protected static Logger logCat = Logger.getLogger(TestAll.class);

    /** Command line option ids */
    protected static final int OPT_HELP = (int)'h';
    /**
     * Single-letter ids are character codes, so showUsage can cast them back to char to print the
     * short form such as -v.
     */
    protected static final int OPT_VERSION = (int)'v';
    protected static final int OPT_XPSERVERLOGGING = (int)'x';
    protected static final int OPT_XPDBIP = (int)'y';
    protected static final int OPT_XPCVSTAG = (int)'z';
    protected static final int OPT_LOGALLTESTS = (int)'a';
    protected static final int OPT_LOGFAILEDTESTS = (int)'f';
    protected static final int OPT_TEXTMODE = (int)'t';
    protected static final int OPT_INCLUDE = (int)'i';
    protected static final int OPT_INCLUDE_FROM_FILE = (int)'p';
    protected static final int OPT_EXCLUDE = (int)'e';
    protected static final int OPT_GUIMODE = (int)'g';
    protected static final int OPT_CLEANUP_MESSAGES = (int)'l';
    protected static final int OPT_CRC_MESSAGES = (int)'c';
    protected static final int OPT_PACKAGE_ORDER = (int)'o';
    protected static final int OPT_OS_TYPE = (int)'w';
    protected static final int OPT_SQL_TYPE = (int)'s';
    protected static final int OPT_DISTRIBUTED_FROM_FILE = (int)'d';
    protected static final int OPT_LONG_RUNNING = (int)'r';
    protected static final int OPT_MEMBER_CONTEXT = (int)'m';
    protected static final int OPT_MAX_NEW_TESTS_FOR_RETRY = (int)'j';
    protected static final int OPT_KEEP_TEST_LIST_IN_DB = (int)'k';

    /**
     * Ids from 1000 up lie outside the letter codes used above and are meant to be selected
     * through their long names.
     */
    protected static final int OPT_TEST_TYPE = 1000;
    protected static final int OPT_TEST_SIZE = 1001;
    protected static final int OPT_TEST_MODE = 1002;
    protected static final int OPT_TEST_STRATEGY = 1003;

    /* Adds a test for each test class in the map (class to the tests to run)
     * to the given suite and returns the number of classes added.
     */
    private static int addAllTests(TestSuite suite, Map classNamesToMethods ) {
        // Each key of classNamesToMethods is a Class and each value the String of methods to run,
        // or null for none given; the return value counts only classes whose suite held at least
        // one test.
        int testClassCount = 0;
        Iterator allTestClassesIt = classNamesToMethods.keySet().iterator();

        while ( allTestClassesIt.hasNext()) {
            Class testCaseClass = (Class)allTestClassesIt.next();
            String testsToRun = (String)classNamesToMethods.get(testCaseClass);
            
            // A null method list becomes "", since the list is stored as a system property value.
            if ( testsToRun == null ) {
                testsToRun = "";
            }
            System.setProperty(TestAll.TEST_METHODS_PROPERTY, testsToRun ) ;
            
            Test test = null;

            try {
                // getMethod finds only a public suite() with no parameters, including an inherited
                // one, and invoke(null) treats it as static.
                Method m = testCaseClass.getMethod("suite");
                test = (Test)m.invoke(null);
            } catch (NoSuchMethodException e) {
                // A class without a public suite() is wrapped in a DestinyTestSuite built from the
                // class and the long-running mode set by -r.
                test = new DestinyTestSuite(testCaseClass,options.longRunningMode);
            } catch (Exception e) {
                logCat.error("Failed to execute suite: " + testCaseClass.getName(), e);
                System.out.println("Failed to execute suite: " + testCaseClass.getName()+"\r\n"+e.toString() );
                e.printStackTrace();
            }finally {
                // Runs after every class, so a suite factory that changes this logger's level
                // cannot carry that change into the next class.
                logCat.setLevel(Level.INFO);
            }

            // Example: of three classes, if one suite() throws and one yields zero test cases,
            // only the third is added and the method returns 1.
            if ( test != null && test.countTestCases() > 0 ) {
                suite.addTest(test);
                logCat.info("Loaded test case: " + testCaseClass.getName());
                testClassCount++;
            } else {
                System.out.println("Removing suite because it has no tests: " + testCaseClass.getName());
            }
        }
        
        logCat.setLevel(Level.INFO);
        return testClassCount;
    }

    /**
     * Loads log4j.testall.properties through the system class loader; when the resource is absent
     * it builds a console setup at INFO with a pattern showing level, category, file, method and
     * line.
     */
    private static Properties getLog4JProperties() throws Exception {
        String PROPERTY_FILE_NAME = "log4j.testall.properties";
        Properties properties = new Properties();
        ClassLoader cl = TestAll.class.getClassLoader();

        InputStream propsStream = ClassLoader.getSystemResourceAsStream(PROPERTY_FILE_NAME);

        if (propsStream != null) {
            properties.load(propsStream);
            propsStream.close();
        }
        else {
             System.err.println("Could not find log4j configuration file " + PROPERTY_FILE_NAME + " -- Initializing log4j with defaults.");
             properties.setProperty("log4j.rootCategory", "INFO, A1");
             properties.setProperty("log4j.appender.A1", "org.apache.log4j.ConsoleAppender");
             properties.setProperty("log4j.appender.A1.layout", "org.apache.log4j.PatternLayout");
             properties.setProperty("log4j.appender.A1.layout.ConversionPattern", "[%p][%c{5}] (%F:%M:%L) - %m%n");
        }

        return properties;
    }

    /**
     * Each descriptor binds a long name, an argument rule, an id and the help text that showUsage
     * prints; only descriptors listed in clOptionDescriptors are recognised by the parser.
     */
    public static CLOptionDescriptor optionHelpDescriptor =
        new CLOptionDescriptor(
            "help",
            CLOptionDescriptor.ARGUMENT_DISALLOWED,
            OPT_HELP,
            "print this message and exit");
    protected static CLOptionDescriptor optionVersionDescriptor =
        new CLOptionDescriptor(
            "version",
            CLOptionDescriptor.ARGUMENT_DISALLOWED,
            OPT_VERSION,
            "print the version information and exit");
    /**
     * Sets options.xpServerLogging, which in main makes the summary and detail posting URLs load
     * and in suite() is logged for the distributed strategy.
     */
    protected static CLOptionDescriptor optionXpDescriptor =
        new CLOptionDescriptor(
            "xplog",
            CLOptionDescriptor.ARGUMENT_DISALLOWED,
            OPT_XPSERVERLOGGING,
            "log events to xp tool");                  
    protected static CLOptionDescriptor optionXpDbIP =
        new CLOptionDescriptor(
            "xpDbIP",
            CLOptionDescriptor.ARGUMENT_REQUIRED,
            OPT_XPDBIP,
            "log distributed xp tool DB IP"); 
    protected static CLOptionDescriptor optionXpCvsTag =
        new CLOptionDescriptor(
            "xpCvsTag",
            CLOptionDescriptor.ARGUMENT_REQUIRED,
            OPT_XPCVSTAG,
            "xpCvsTag for xp tool"); 
    
    protected static CLOptionDescriptor optionAllDescriptor =
        new CLOptionDescriptor(
            "all",
            CLOptionDescriptor.ARGUMENT_DISALLOWED,
            OPT_LOGALLTESTS,
            "log all tests");
    protected static CLOptionDescriptor optionFailedDescriptor =
        new CLOptionDescriptor(
            "failed",
            CLOptionDescriptor.ARGUMENT_DISALLOWED,
            OPT_LOGFAILEDTESTS,
            "log failed tests");
    protected static CLOptionDescriptor optionTextmodeDescriptor =
        new CLOptionDescriptor(
            "textmode",
            CLOptionDescriptor.ARGUMENT_DISALLOWED,
            OPT_TEXTMODE,
            "activates the textonly test mode (vs GUI)");
    protected static CLOptionDescriptor optionGuiDescriptor =
        new CLOptionDescriptor(
            "gui",
            CLOptionDescriptor.ARGUMENT_DISALLOWED,
            OPT_GUIMODE,
            "run in GUI mode");
    /**
     * DUPLICATES_ALLOWED lets -i appear many times; each occurrence adds its own entry to
     * options.includePackages.
     */
    protected static CLOptionDescriptor optionIncludeDescriptor =
        new CLOptionDescriptor(
            "include",
            CLOptionDescriptor.DUPLICATES_ALLOWED | CLOptionDescriptor.ARGUMENT_REQUIRED,
            OPT_INCLUDE,
            "include these packages");
    /**
     * The named file is read line by line by includePackagesFromFile, each line in the same
     * prefix:classes form as -i.
     */
    protected static CLOptionDescriptor optionIncludeFromFileDescriptor =
        new CLOptionDescriptor(
            "includeFromProperties",
            CLOptionDescriptor.DUPLICATES_ALLOWED | CLOptionDescriptor.ARGUMENT_REQUIRED,
            OPT_INCLUDE_FROM_FILE,
            "include the properties located in this properties file");
    /**
     * Repeatable; each value is stored as a key of options.excludePackages.
     */
    protected static CLOptionDescriptor optionExcludeDescriptor =
        new CLOptionDescriptor(
            "exclude",
            CLOptionDescriptor.DUPLICATES_ALLOWED | CLOptionDescriptor.ARGUMENT_REQUIRED,
            OPT_EXCLUDE,
            "exclude these packages");
    /**
     * Sets both options.memberContext and the static forceToConsortiumMemberName.
     */
    protected static CLOptionDescriptor optionMemberContext =
        new CLOptionDescriptor(
            "member context",
            CLOptionDescriptor.ARGUMENT_REQUIRED,
            OPT_MEMBER_CONTEXT,
            "The member context to run the test suite");
    protected static CLOptionDescriptor optionCleanupMessagesDescriptor =
        new CLOptionDescriptor(
            "cleanupMessages",
            CLOptionDescriptor.ARGUMENT_DISALLOWED,
            OPT_CLEANUP_MESSAGES,
            "log cleanup messages");
    protected static CLOptionDescriptor optionCrcMessagesDescriptor =
        new CLOptionDescriptor(
            "crcMessages",
            CLOptionDescriptor.ARGUMENT_DISALLOWED,
            OPT_CRC_MESSAGES,
            "log crc up messages");

    /**
     * The argument is handed unchanged to TestCaseLoader.setPackagePreferenceOrder.
     */
    protected static CLOptionDescriptor optionPackageOrder =
        new CLOptionDescriptor(
            "packageOrder",
            CLOptionDescriptor.ARGUMENT_REQUIRED,
            OPT_PACKAGE_ORDER,
            "Specifies the package order the test should be run in (; seperated package list)");
	
    public static CLOptionDescriptor optionOSDescriptor =
        new CLOptionDescriptor(
            "windows",
            CLOptionDescriptor.ARGUMENT_REQUIRED,
            OPT_OS_TYPE,
            "Specifies the windows OS type");
    public static CLOptionDescriptor optionSQLDescriptor =
        new CLOptionDescriptor(
            "sql",
            CLOptionDescriptor.ARGUMENT_REQUIRED,
            OPT_SQL_TYPE,
            "Specifies the SQL type");
    /**
     * Takes no argument; the package list comes from the distributed.packages property or the
     * distributed.properties file.
     */
    protected static CLOptionDescriptor optionDistributedFromFileDescriptor =
        new CLOptionDescriptor(
            "distributedFromProperties",
            CLOptionDescriptor.ARGUMENT_DISALLOWED,
            OPT_DISTRIBUTED_FROM_FILE,
            "start a distributed daily run using packages identified in the distributed.properties file");
    /**
     * Case-sensitive: only ONLY and NOT change the mode, and any other value selects all tests.
     */
    protected static CLOptionDescriptor optionLongRunningTests =
        new CLOptionDescriptor(
            "longRunningTests",
            CLOptionDescriptor.ARGUMENT_REQUIRED,
            OPT_LONG_RUNNING,
            "Specifies whether long running tests should be included [ALL (default)|ONLY (only run long-running tests)|NOT (run all tests except long-running)]");
    /**
     * The value with -j is parsed with Integer.parseInt into
     * options.maxNewlyFailingTestsToRetryIndividuals.
     */
    protected static CLOptionDescriptor optionMaxNewFailingForRetry =
        new CLOptionDescriptor(
            "longRunningTests",
            CLOptionDescriptor.ARGUMENT_OPTIONAL,
            OPT_MAX_NEW_TESTS_FOR_RETRY,
            "Specifies the maximum number of newly failing tests before we retry individual failing tests (distributed only) ");
    
    /**
     * The value is copied into the test_type system property, which suite() requires.
     */
    protected static CLOptionDescriptor optionTestType =
            new CLOptionDescriptor("type",
                    CLOptionDescriptor.ARGUMENT_OPTIONAL,
                    OPT_TEST_TYPE,
                    "The type of tests to run, either unit or acceptance");


    private static final String LONG_OPT_TEST_SIZE = "size";
    /**
     * Although the argument is optional to the parser, parseOptionsWithSideEffects rejects this
     * option when no value is given.
     */
    protected static CLOptionDescriptor optionTestSize =
            new CLOptionDescriptor(LONG_OPT_TEST_SIZE,
                    CLOptionDescriptor.ARGUMENT_OPTIONAL,
                    OPT_TEST_SIZE,
                    "A comma separated list of test sizes to run.  Available sizes are small,medium and large");


    /**
     * The value is copied into the TEST_MODE_CMD_LINE system property.
     */
    protected static CLOptionDescriptor optionTestMode =
            new CLOptionDescriptor("mode",
                    CLOptionDescriptor.ARGUMENT_OPTIONAL,
                    OPT_TEST_MODE,
                    "Describes the product type.  Can be either district or consortium");


    private static final String LONG_OPT_TEST_STRATEGY = "strategy";
    /**
     * Only distributed or multithreaded, in any case, are accepted; anything else, including no
     * value, throws IllegalArgumentException.
     */
    protected static CLOptionDescriptor optionTestStrategy =
            new CLOptionDescriptor(LONG_OPT_TEST_STRATEGY,
                    CLOptionDescriptor.ARGUMENT_OPTIONAL,
                    OPT_TEST_STRATEGY,
                    "Describes the test runner strategy.  Can be either multithreaded or distributed" );


    private static final String LONG_OPT_TEST_KEEP = "keep";
    /**
     * Any use sets TEST_PERSIST_RUN_IN_DATABASE to "X"; a value given with it is not read.
     */
    protected static CLOptionDescriptor optionTestKeepExistingTests =
            new CLOptionDescriptor(LONG_OPT_TEST_KEEP,
                    CLOptionDescriptor.ARGUMENT_OPTIONAL,
                    OPT_KEEP_TEST_LIST_IN_DB,
                    "Allows a test run to continue an existing incomplete test run");

    /**
     * The command line options descriptor table.
     */
    protected final static CLOptionDescriptor[] clOptionDescriptors =
        new CLOptionDescriptor[] {
            optionTextmodeDescriptor,
            optionFailedDescriptor,
            optionAllDescriptor,
            optionXpDescriptor,
            optionXpDbIP,
            optionXpCvsTag,
            optionGuiDescriptor,
            optionIncludeDescriptor,
            optionIncludeFromFileDescriptor,
            optionExcludeDescriptor,
            optionMemberContext,
            optionCleanupMessagesDescriptor,
            optionCrcMessagesDescriptor,
            optionHelpDescriptor,
            optionVersionDescriptor,
            optionPackageOrder,
            optionOSDescriptor,
            optionSQLDescriptor,
            optionDistributedFromFileDescriptor,
            optionLongRunningTests,
            optionMaxNewFailingForRetry,
            optionTestType,
            optionTestSize,
            optionTestMode,
            optionTestStrategy,
            optionTestKeepExistingTests};

    /**
     * Loads testall.logging.properties from the system class loader when present, then fills each
     * missing key with a default built from the lower-cased test type.
     */
    private static Properties getLoggingProperties(String tType) throws Exception {
        String PROPERTY_FILE_NAME = "testall.logging.properties";
        Properties properties = new Properties();
        ClassLoader cl = TestAll.class.getClassLoader();

        InputStream propsStream = ClassLoader.getSystemResourceAsStream(PROPERTY_FILE_NAME);

        // A null type yields names such as testdetail.log and xp.log.
        if ( tType == null ) {
            tType = "";      
        } else {
            tType = tType.toLowerCase();
        }
        
        if (propsStream != null) {
            properties.load(propsStream);
            propsStream.close();
        } else {
            System.err.println("Could not find logging configuration file " + PROPERTY_FILE_NAME + " -- Initializing logging with defaults.");
        }

        //If the values are not set by the property file, set defaults here:
        if (properties.getProperty("testall.detail.logfile") == null) {
            // Example: tType "Unit" gives testunitdetail.log, testunitsummary.log and xpunit.log.
            properties.setProperty("testall.detail.logfile", "test" + tType + "detail.log");
        }

        if (properties.getProperty("testall.summary.logfile") == null) {
            properties.setProperty("testall.summary.logfile", "test" + tType + "summary.log");
        }
        
        if (properties.getProperty("testall.xp.logfile") == null) {
            properties.setProperty("testall.xp.logfile", "xp" + tType + ".log");
        }
        

        if (properties.getProperty("testall.summaryURL") == null) {
            properties.setProperty("testall.summaryURL", XP_LOGGING_URL);
        }
        

        if (properties.getProperty("testall.detailURL") == null) {
            properties.setProperty("testall.detailURL", XP_LOGGING_URL);
        }
        
        // The override is only printed here; the summary and detail URLs in the returned
        // properties are not replaced by it.
        if (!StringHelper.isEmpty(getXPToolPostingURLOverride())) {
            System.out.println("XP Tool posting URL override: " + getXPToolPostingURLOverride());
        }
        
        return properties;
    }
    

    /**
     * Returns the XP_TOOL_POST_URL system property, or null when it is unset, empty, or exactly
     * the unexpanded text "${XP_TOOL_POST_URL}".
     */
    public static String getXPToolPostingURLOverride() {
        String xpToolPostURL = null;
        
        if( !StringHelper.isEmpty(System.getProperty(PROPERTY_XP_LOGGING_URL)) && 
            !System.getProperty(PROPERTY_XP_LOGGING_URL).equals("${" + PROPERTY_XP_LOGGING_URL + "}")) {
            xpToolPostURL = System.getProperty(PROPERTY_XP_LOGGING_URL);
        }             
        
        return xpToolPostURL;
    }  
    
    /**
     * Shared static state: filled by parseOptionsWithSideEffects and main, then read by
     * addAllTests for the long-running mode and by suite() for test loading and the distributed
     * suite.
     */
    private static TestAllOptions options = new TestAllOptions();
    /**
    * Parses the command line options, configures logging and runs
    * the test suite in text or GUI mode.
    *
    * @param args    Command line arguments
    */

    public static void main(String[] args) throws Exception {
        System.out.println("main System property JBOSS_HOME set to " + System.getProperty("JBOSS_HOME"));
        System.out.println("main System property jboss.home to " + System.getProperty("jboss.home"));
        // Read before the arguments are parsed, so a test_type set by --type reaches suite() but
        // not the log file names chosen below.
        String tType = System.getProperty("test_type");

        if (tType == null) {
            tType = "";
        }
        
        System.setProperty("NO_FUNNY_WORDS", "TRUE");
        
        try {
            // Parser errors, a missing --size value, an invalid --strategy value and a -j value
            // that Integer.parseInt rejects (NumberFormatException is an IllegalArgumentException)
            // all end here with exit status 1.
            parseOptionsWithSideEffects(args);
        } catch (IllegalArgumentException ex) {
            System.err.println("Error parsing incoming arguments.  " + ex.getMessage());
            System.exit(1);
        }
        
        //Set Long Running Mode
        System.setProperty("long_running_mode",String.valueOf(options.longRunningMode));
        //Summary of incoming options:
        System.out.println("TestAll options summary: " + options.toString());


        // log4j is configured only after parsing, so messages printed while parsing go straight to
        // standard output.
        PropertyConfigurator.configure(getLog4JProperties());

        // The logging properties file is read only when -a, -f or -x was given.
        if (options.logAllTests || options.logFailedTests || options.xpServerLogging ) {
            Properties logProperties = getLoggingProperties(tType);

            // File names are filled for -a or -f, URLs only for -x, so each group stays null
            // unless its option was used.
            if (options.logAllTests || options.logFailedTests) {
                options.summaryLogFile = logProperties.getProperty("testall.summary.logfile");
                options.detailLogFile = logProperties.getProperty("testall.detail.logfile");
                options.xpLogFile = logProperties.getProperty("testall.xp.logfile");
            }

            if (options.xpServerLogging) {
                options.summaryLogUrl = logProperties.getProperty("testall.summaryURL");
                options.detailLogUrl =  logProperties.getProperty("testall.detailURL");
            }
        }


        // The runners get this class's name, so the suite they run comes from TestAll.suite().
        String testCaseName[] = new String[] {"-noloading", TestAll.class.getName() };

        // With both -t and -g given, the one parsed last decides the mode.
        if (options.textMode) {
            DestinyTestRunner destinyTestRunner = DestinyTestRunner.createInstance(options);
            destinyTestRunner.run(testCaseName);
        } else {
            // The GUI path sets the runner's system properties itself, since no DestinyTestRunner
            // instance is created.
            DestinyTestRunner.setupSystemProperties ();
            SwingTestRunner.main(testCaseName);
        }



    }

    /**
     * Processes options in command-line order, so a later option overwrites an earlier value; its
     * effects on options and on system properties persist beyond the call.
     */
    static void parseOptionsWithSideEffects(String[] args) {

        CLArgsParser parser = new CLArgsParser(args, clOptionDescriptors);

        // A parser error is turned into IllegalArgumentException before any option takes effect.
        if (null != parser.getErrorString()) {
            throw new IllegalArgumentException("Error: " + parser.getErrorString());
        }
        
        for (int i=0;i< args.length;i++)
        {
        	System.out.println("TestAll: arg("+i+")="+args[i]);
        }

        List clOptions = parser.getArguments();

        final int size = clOptions.size();

        for (int i = 0; i < size; i++) {
            final CLOption option = (CLOption) clOptions.get(i);

            switch (option.getId()) {
                // A stray non-option argument prints the whole argument list as invalid and, with
                // no break, continues into the help case.
                case CLOption.TEXT_ARGUMENT :
                {
                    System.out.print("[");
                    for (int argIndex = 0; argIndex < args.length; argIndex++) {
                        if (argIndex != 0) {
                            System.out.print(", ");
                        }

                        System.out.print(args[argIndex]);
                    }

                    System.out.println("] is invalid");
                }

                case OPT_HELP :
                {
                    // showUsage exits the JVM, so the following break is never reached.
                    showUsage();
                    break;
                }

                case OPT_VERSION :
                {
                    printVersion();
                    break;
                }

                case OPT_GUIMODE :
                {
                    // textMode decides in main whether the text runner or the Swing runner starts.
                    options.textMode = false;
                    break;
                }
                case OPT_TEXTMODE :
                {
                    options.textMode = true;
                    break;
                }
                case OPT_XPSERVERLOGGING :
                {
                    options.xpServerLogging = true;
                    break;
                }
                case OPT_XPDBIP :
                {
                    options.xpDbIP = option.getArgument();
                    break;
                }
                case OPT_XPCVSTAG :
                {
                    options.xpCvsTag = option.getArgument();
                    break;
                }
                case OPT_LOGALLTESTS :
                {
                    options.logAllTests = true;
                    break;
                }
                case OPT_LOGFAILEDTESTS :
                {
                    options.logFailedTests = true;
                    break;
                }
                case OPT_INCLUDE :
                {
                    //Parse incoming arguments of <prefix>:<test case 1>,<test case 2>,<test case n>
                    //Example: tri.fsc.sis.forms:SpedFormsAccessForm.class,someOtherTestCase2.class
                    String arg = option.getArgument().trim();
                    // Example: "tri.fsc.sis.forms:A.class,B.class" gives prefix
                    // "tri.fsc.sis.forms" and className "A.class,B.class"; "pkg:" and "pkg" both
                    // give className "".
                    int index = arg.indexOf(":");
                    String prefix = null;
                    String className = "";
                    if ( index != -1 ) {
                        prefix = arg.substring(0,index);
                        if ( index+1 < arg.length() ) { 
                            className = arg.substring(index+1);
                        }
                    } else {
                        prefix = arg;
                    }
                    options.includePackages.put(prefix, className);
                    break;
                }
                case OPT_INCLUDE_FROM_FILE :
                {
                    String fileName = option.getArgument();
                    // A read failure on this file ends the JVM with status 1 from inside
                    // includePackagesFromFile.
                    includePackagesFromFile(fileName);
                    break;
                }
                case OPT_EXCLUDE :
                {
                    String prefix = option.getArgument();
                    // The prefix is the key; the value is always the constant "x".
                    options.excludePackages.put(prefix, "x");
                    break;
                }
                case OPT_MAX_NEW_TESTS_FOR_RETRY :
                {
                    String maxNewFailuresAlloed = option.getArgument();
                    // Without a value getArgument() is null, which parseInt rejects with
                    // NumberFormatException.
                    options.maxNewlyFailingTestsToRetryIndividuals = Integer.parseInt(maxNewFailuresAlloed);
                    break;
                }
                case OPT_KEEP_TEST_LIST_IN_DB:
                {
                    System.setProperty("TEST_PERSIST_RUN_IN_DATABASE", "X");
                    break;
                }

                case OPT_CLEANUP_MESSAGES :
                {
                    options.cleanupMessagesOn = true;
                    break;
                }
                case OPT_CRC_MESSAGES :
                {
                    options.crcMessagesOn = true;
                    break;
                }
                case OPT_SQL_TYPE :
                {
                    options.sqlServerDescription =  option.getArgument();
                    break;
                }
                case OPT_MEMBER_CONTEXT :
                {
                    options.memberContext =  option.getArgument();
                    // Copied to the static field so code holding only the class can read the
                    // member context.
                    forceToConsortiumMemberName = options.memberContext;
                    break;
                }
                case OPT_PACKAGE_ORDER :
                {
                    TestCaseLoader.setPackagePreferenceOrder(option.getArgument());
                    break;
                }
                case OPT_OS_TYPE :
                {
                    options.osDescription =  option.getArgument();
                    break;
                }
                
                case OPT_DISTRIBUTED_FROM_FILE:
                {
                    includeDistributedPackagesFromFile();
                    break;
                }
                case OPT_TEST_TYPE:
                {
                    // Sets the property that suite() requires, after main has already read its own
                    // copy of test_type.
                    System.setProperty("test_type",option.getArgument());
                    break;
                }
                case OPT_TEST_SIZE:
                {
                    // Needed because the descriptor marks the argument optional.
                    if ( option.getArgument() == null ) {
                        throw new IllegalArgumentException("option " + LONG_OPT_TEST_SIZE + " must be passed a value");
                    }
                    System.setProperty("CONFIGURED_SIZES_TO_LIMIT_BY",option.getArgument());
                    break;
                }

                case OPT_TEST_MODE:
                {
                    System.setProperty("TEST_MODE_CMD_LINE", option.getArgument());
                    break;
                }
                case OPT_TEST_STRATEGY: {
                    // The stored value is normalised to lower case, e.g. "Distributed" becomes
                    // "distributed".
                    if ( "distributed".equalsIgnoreCase(option.getArgument())) {
                        System.setProperty("TEST_STRATEGY","distributed");
                    } else if ( "multithreaded".equalsIgnoreCase(option.getArgument())) {
                        System.setProperty("TEST_STRATEGY","multithreaded");
                    } else
                        throw new IllegalArgumentException (option.getArgument() +" is invalid for option " + LONG_OPT_TEST_STRATEGY);
                    break;
                }
                
                case OPT_LONG_RUNNING :
                {
                    // 1 = all tests, 2 = only long-running tests, 3 = all but long-running tests
                    String lrType =  option.getArgument();
                    // Example: "ONLY" gives 2, "NOT" gives 3, and "only" or a missing value gives
                    // 1.
                    if ("ONLY".equals(lrType)) {
                        options.longRunningMode = 2;
                    } else if ("NOT".equals(lrType)) {
                        options.longRunningMode = 3;
                    } else {
                        options.longRunningMode = 1;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Each line is trimmed and split at its first colon: the part before becomes the key of
     * includePackages and the part after, or "", the value, just as -i does.
     */
    private static void includePackagesFromFile(String fileName) {
        FileReader reader = null;
        try {
            reader = new FileReader(fileName);
            BufferedReader bReader = new BufferedReader(reader);
            String line;
            while ( ( line = bReader.readLine() ) != null ) {
                line = line.trim();
                int index = line.indexOf(":");
                String className = null;
                String prefix2 = "";
                if ( index != -1 ) {
                    className = line.substring(0,index);
                    if ( index+1 < line.length() ) { 
                        prefix2 = line.substring(index+1);
                    }
                } else {
                    // A line without a colon, blank lines included, becomes a key with an empty
                    // value.
                    className = line;
                }
                options.includePackages.put(className, prefix2);
            }
        } catch (IOException ex) {
            System.err.println("Error reading test cases from '" + fileName + "'");
            ex.printStackTrace(System.err);
            // An unreadable file stops the whole program with status 1; the return only satisfies
            // the compiler.
            System.exit(1);
            return;
        } finally {
            // Closing in finally releases the file whether reading ended normally or not.
            if (reader != null) {
                try { reader.close(); } catch(IOException ex) {
                    System.err.println("Error closing reader on '" + fileName + "'");
                    ex.printStackTrace(System.err);
                }
            }
        }
    }

    /**
     * Fills options.distributedPackages from the distributed.packages property or, when that is
     * unset or empty, from distributed.properties in the working directory.
     */
    private static void includeDistributedPackagesFromFile() {
        FileReader reader = null;
        String fileName = "distributed.properties";  //use distributed properties
        String tmpNames = null;
        try {
            //If the -d option is passed check the system property for any test names;
            tmpNames = System.getProperty(DISTRIBUTED_PACKAGES_PROPERTY);
            if ( tmpNames == null || "".equals(tmpNames) ) {
                System.out.println("-d option was passed, but nothing in system property"+
                DISTRIBUTED_PACKAGES_PROPERTY+" using the file " + fileName);
                reader = new FileReader(fileName);
                BufferedReader bReader = new BufferedReader(reader);
                String line;
                while ( ( line = bReader.readLine() ) != null ) {
                    // Each trimmed file line is added, blank ones included.
                    options.distributedPackages.add(line.trim());
                }
            } else {
                //If the incoming tmp names are not blank, they then need to be tokenized into the options object
                StringTokenizer token = new  StringTokenizer(tmpNames,",");
                String pkg = null;
                // Example: "a.b, c.d,," adds "a.b" and "c.d"; StringTokenizer skips the empty
                // items between commas.
                while ( token.hasMoreTokens() ) {
                    pkg = token.nextToken().trim();
                    if ( pkg != null && ! "".equals(pkg) ) {
                        options.distributedPackages.add(pkg);
                    }
                }
            }

        } catch (IOException ex) {
            System.err.println("Some Sort of error reading test cases from '" + fileName + "'");
            ex.printStackTrace(System.err);
            // A failure to open or read the file ends the program with status 1.
            System.exit(1);
            return;
        } finally {
            if (reader != null) {
                try { reader.close(); } catch(IOException ex) {
                    System.err.println("Error closing reader on '" + fileName + "'");
                    ex.printStackTrace(System.err);
                }
            }
        }
    }

    /**
     * Prints every descriptor in table order as its id cast to char, its long name and its
     * description, then exits with status 0.
     */
    private static void showUsage() {
        System.out.println("com.lanvalix.fsc.test.TestAll ");
        System.out.println("    Options:");
        for (int i = 0; i < clOptionDescriptors.length; i++) {
            System.out.println("        -" + ((char) clOptionDescriptors[i].getId()) + " or --" + clOptionDescriptors[i].getName() + ": " + clOptionDescriptors[i].getDescription());
        }
        System.exit(0);
    }

    /**
     * Exits with status 0 after printing, so no tests run when -v is given.
     */
    private static void printVersion() {
        System.out.println("1.0");
        System.exit(0);
    }

    /**
    * Builds the suite of all test classes found in the jars named by
    * the test_jars system property, using the configured test strategy.
    */
    public static Test suite() throws Throwable {
        // Fails fast when test_type or test_jars is missing; every Throwable is printed and
        // rethrown, so the caller still sees the failure.
        try {
            String tType = System.getProperty("test_type");
            if ( tType == null ) {
                throw new IllegalArgumentException("System property test_type must be set.");
            }
            // The loader uses the test type together with options to pick which of the found
            // classes become tests.
            TestCaseLoader testcaseClassNames = new TestCaseLoader(tType);
            String packageRoot = System.getProperty("package_root");

            if (packageRoot == null) {
                packageRoot = "";
            }

            String classRootJars = System.getProperty("test_jars");

            if (classRootJars == null) {
                throw new IllegalArgumentException("System property test_jars must be set.");
            }
            logCat.info("test_jars="+classRootJars);
            String classPath = System.getProperty("java.class.path");
            if ( null != classPath ) {
                logCat.info("classpath="+classPath);
            }
            // Builds the class list from the jars named in test_jars and passes it to the loader
            // with the parsed options.
            ClassFinder classFinder = new ClassFinder(classRootJars);
            testcaseClassNames.loadTestCases(classFinder.getClasses(),options);


            
            
            TestSuite suite = null;
            // An unset or empty TEST_STRATEGY means multithreaded, so --strategy is needed only to
            // pick the distributed suite.
            String testStrategy = System.getProperty("TEST_STRATEGY");
            if ( StringHelper.isEmpty(testStrategy) ) {
                testStrategy = "multithreaded";
            }

            if ( "distributed".equalsIgnoreCase(testStrategy) ) {
                logCat.info("Using distributed testing strategy");
                
                logCat.info("Posting to XP tool: " + options.xpServerLogging);
                
                // Only the distributed suite receives the options object, including the package
                // list from -d and the retry limit from -j.
                suite = new DistributedTestSuite(options);
            } else if ( "multithreaded".equalsIgnoreCase(testStrategy)) {
                logCat.info("Using multithreaded test strategy");
                suite = new MultiThreadedTestSuite();
            } else {
                // Reached only when TEST_STRATEGY was set directly as a system property, since
                // --strategy accepts only the two known values.
                throw new UnsupportedOperationException("Unuspported test strategy: " + testStrategy);
            }

            // The class map from the loader is turned into child suites; classes whose suites are
            // empty or fail to build are left out of the count.
            int numberOfTestClasses = TestAll.addAllTests(suite, testcaseClassNames.getClasses());
            logCat.info("Number of test classes found: "+numberOfTestClasses);
            return suite;
        } catch (Throwable t) {
            t.printStackTrace();
            throw t;
        }

    }


    /**
     * The name is passed to the JUnit test case as its test name.
     */
    public TestAll(String name) {
        super(name);



    }
}
