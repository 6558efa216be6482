/*
 * Runs JUnit 3 test suites for the product by extending JUnit's text TestRunner and acting as the
 * listener for its own run. Every constructor loads system properties and picks a context manager.
 * start() then opens the text logs and calls JUnit's start, which dispatches to the overridden
 * doRun; doRun registers this object as a listener and runs the suite. During the run,
 * testStarted, testFailed and endTest build per-thread status text. logTestResult writes that text
 * to the console, the text logs and a per-package XP file. In doRun's finally the package files
 * are merged into one XP log and its header is patched with the run status; start's finally closes
 * the logs and may post the XP log to a server. Static helpers read a test's declared mode, check
 * it against the server and fail whole suites through the normal TestResult path.
 */
package com.lanvalix.fsc.test;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.jdc.JDCUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.security.Key;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;
import junit.runner.TestRunListener;
import junit.textui.ResultPrinter;
import junit.textui.TestRunner;

import org.apache.log4j.Logger;

/**
 * Both the driver and the listener of a run: the TestResult created in createTestResult reports
 * back to this same object. Its instance state is therefore only meaningful for one run.
 */
public class DestinyTestRunner extends TestRunner
{
    /**
     * Optional hook installed from outside. When non-null, it is told of each test start and end,
     * unless the current thread has suppressed server logging through setSuppressServerSideLogger.
     */
    public static OnServerLogger      serverLogger = null;


    // xpLog fields
    public static final String FIELD_ACTION                   = "action";

    // The xpLog field values
    public static final String VALUE_INDIVIDUAL_TEST             = "ind_test";
    /**
     * These values are the first field of each XP log line type. Each line is built by joining
     * values with FIELD_SEPARATOR. readInLogFile keeps only lines whose first token equals
     * VALUE_INDIVIDUAL_TEST.
     */
    public static final String VALUE_TEST_SUMMARY_START          = "test_run_start";
    public static final String VALUE_TEST_SUMMARY_END            = "test_run_end";
    public static final String VALUE_TEST_PACKAGE_START          = "test_package_start";
    public static final String VALUE_TEST_PACKAGE_END            = "test_package_end";

    // The xp Log modification switches
    public static final String SYSTEM_PROPERTY_DOUBLE_RUN_FAILING_TEST = "doubleRunFailingTest";

    // typical bundle of fields, many fields will be left out of any given value action type.
    public static final String FIELD_DATE           = "date";
    public static final String FIELD_DATE_TIME      = "date_time";
    public static final String FIELD_TEST_TYPE      = "test_type";
    public static final String FIELD_TEST_ORDER     = "test_order";
    public static final String FIELD_NUM_RUN        = "no_run";
    public static final String FIELD_NUM_FAILED     = "no_failed";
    public static final String FIELD_TEST_NUM       = "testno";
    public static final String FIELD_TEST_NAME      = "testname";
    public static final String FIELD_TEST_FULL_NAME = "testfullname";
    public static final String FIELD_TEST_CLASS_NAME= "testclassname";
    public static final String FIELD_STATUS         = "status";
    public static final String MESSAGES_ON_PARM     = "messages";
    public static final String FIELD_VISUAL_SEPARATOR = "visualSeparator";
    public static final String FIELD_LOG_DATA = "log_data";
    public static final String VALUE_SEPARATOR = "=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=";

    // fields separator
    private static final String FIELD_SEPARATOR                 = ",";

    // The different status values
    private static final String STATUS_PASS                     = "pass";
    /**
     * Status words stored in TestInfo and in the XP log. compareTreeMaps compares them with
     * equals, so the text written by logTestResult and the text read back from old logs must match
     * exactly.
     */
    private static final String STATUS_FAIL                     = "fail";

    /**
     * A run is complete only when the number of tests run equals the count taken from the suite at
     * the start (see calculateTestRunStatus). The longer word is ten characters, which fits the
     * blank tail that writeTestSuiteHeader reserves.
     */
    public static final String TEST_RUN_STATUS_COMPLETE        = "complete";
    public static final String TEST_RUN_STATUS_INCOMPLETE      = "incomplete";
    /**
     * Scope is derived from the options in calculateTestRunScope. Distributed wins over partial,
     * and full means no include, exclude or distributed package lists were given.
     */
    public static final String TEST_RUN_SCOPE_PARTIAL             = "partial";
    public static final String TEST_RUN_SCOPE_FULL                = "full";
    public static final String TEST_RUN_SCOPE_DISTRIBUTED         = "distributed";

    /** Array Slots for delta Tree's **/
    private static final int    ADDED_TESTS                  = 0;
    /**
     * Indices 0 to 4 of the array returned by compareTreeMaps. generateTestNumberComparison reads
     * the five maps back by these slots, so both methods must use the same constants.
     */
    private static final int    REMOVED_TESTS                = 1;
    private static final int    FIXED_TESTS                  = 2;
    private static final int    NEW_BROKEN_TESTS             = 3;
    private static final int    CONTINUING_BROKEN_TESTS      = 4;

    //  URL to call to look up a Test number without it's description when a test has failed
    public static final String   XP_TOOL_TEST_LOOKUP_URL      = "http://xptool.example:69/xptool/xp.testnoteview.do?testNumber=";

    //  So destiny knows it is running in a test environment.
    public static final String  RUNNING_IN_TEST_MODE         = "com.lanvalix.fsc.destiny.test.runningInTestMode";
    /**
     * Names of system properties. TEST_MODE_CMD_LINE supplies the mode text used in log lines.
     * TEST_STRATEGY equal to DISTRIBUTED, in any case, switches on distributed mode, which stops
     * XP posting and affects the context manager choice.
     */
    public static final String  TEST_MODE_CMD_LINE           = "TEST_MODE_CMD_LINE";
    public static final String  TEST_STRATEGY                = "TEST_STRATEGY";
    public static final String  TEST_STRATEGY_DISTRIBUTED    = "DISTRIBUTED";                                                                   
  
    
    /**
     * Runs once when the class is loaded, so the test-mode flag is already set before any
     * constructor, static helper or test code reads it.
     */
    static
    {
        System.setProperty(RUNNING_IN_TEST_MODE, "true");
    }

    /**
     * Compared case-insensitively against the lower-cased test_type property, so unit, UNIT and
     * Unit all select the same formatting branches.
     */
    public static final String TEST_TYPE_ALL = "ALL";
    public static final String TEST_TYPE_UNIT = "UNIT";
    public static final String TEST_TYPE_ACCEPTANCE = "ACCEPTANCE";

    private static final String LINE_SEPARATOR = "********************************************************************************";

    public static final String TEST_MODE_DISTRICT = "DISTRICT";
    public static final String TEST_MODE_CONSORTIUM = "CONSORTIUM";
    /**
     * System property names read by initializeLeftoverDataChecking. Only the text true, in any
     * case, turns them on.
     */
    public static final String TEST_DETECT_LEFTOVER_DATA = "TEST_DETECT_LEFTOVER_DATA";
    public static final String TEST_CLEANUP_LEFTOVER_DATA = "TEST_CLEANUP_LEFTOVER_DATA";
    public static final String TEST_PERSIST_RUN_IN_DATABASE = "TEST_PERSIST_RUN_IN_DATABASE";

    /**
     * Kinds of test that a test can declare or a run can ask for. getTestType maps text onto a
     * constant, and isTestRunnable decides whether a test of one kind belongs in a run of another.
     */
    public enum TestType
    {
        ALL          ("ALL"),
        UNIT         ("UNIT"),
        ACCEPTANCE   ("ACCEPTANCE"),
        MANUAL       ("MANUAL"),
        WALKTHROUGH  ("WALKTHROUGH");

        private String value;

        TestType(String value)
        {
            this.value = value;
        }

        public String getValue()
        {
            return value;
        }

        /**
         * Case-insensitive lookup. Null, empty or unknown text falls back to ALL, so a run with no
         * type set behaves as an ALL run. For example, acceptance gives ACCEPTANCE and foo gives
         * ALL.
         */
        public static TestType getTestType(String testTypeString)
        {
            TestType result = ALL;
            if(ACCEPTANCE.value.equalsIgnoreCase(testTypeString))
            {
                result = ACCEPTANCE;
            }
            else if(UNIT.value.equalsIgnoreCase(testTypeString))
            {
                result = UNIT;
            }
            else if (MANUAL.value.equalsIgnoreCase(testTypeString))
            {
                result = MANUAL;
            }
            else if (WALKTHROUGH.value.equalsIgnoreCase(testTypeString))
            {
                result = WALKTHROUGH;
            }

            return result;
        }

        /**
         * Returns true only when the test declares a non-empty type that the run accepts. An ALL
         * run takes UNIT or ACCEPTANCE tests but never MANUAL or WALKTHROUGH ones. A MANUAL run
         * has no case and accepts nothing. WALKTHROUGH tests run only in a WALKTHROUGH run, and
         * only while the walkthrough system property is present with any value. For example, run
         * type null with test type unit gives true, and run type unit with test type acceptance
         * gives false.
         */
        public static boolean isTestRunnable(String runType, String testType)
        {
            boolean testRunnable = false;
            if(!StringHelper.isEmpty(testType))
            {
                TestType runTypeEnum = getTestType(runType);

                switch(runTypeEnum)
                {
                    case ALL:
                        if(ACCEPTANCE.value.equalsIgnoreCase(testType) 
                           || UNIT.value.equalsIgnoreCase(testType))
                        {
                            testRunnable = true;
                        }
                        break;
                    case ACCEPTANCE:
                        if(ACCEPTANCE.value.equalsIgnoreCase(testType)){testRunnable = true;}
                        break;
                    case UNIT:
                        if(UNIT.value.equalsIgnoreCase(testType)){testRunnable = true;}
                        break;
                    case WALKTHROUGH:
                        if(WALKTHROUGH.value.equalsIgnoreCase(testType))
                        {
                            testRunnable = System.getProperty(SYSTEM_PROPERTY_FSC_RUN_LOCALIZATION_WALKTHROUGH_TESTS) != null; 
                        }
                        break;
                }
            }
            return testRunnable;
        }
    }

    /**
     * Per-run settings filled by setupLogging and initializeLeftoverDataChecking. testType is
     * lower-cased. testMode is null when its property is absent, and the XP writers call
     * toUpperCase on it, so with logging active that property must be set.
     */
    String                   testType = "";
    String                   testMode = "";
    boolean                  detectLeftoverData = false;
    boolean                  cleanupLeftoverData = false;
    /**
     * Set by findXPLog to the archive path, an arrow and the entry name of the log used for
     * comparison. It only appears in the comparison heading.
     */
    String                   baseXPLogFileName = "";
    /**
     * Taken from the suite's countTestCases in doRun. It is the denominator of the failure
     * threshold and the target of calculateTestRunStatus, and stays zero until doRun runs.
     */
    int                      testCasesToRun;
    int                      testsWithMessagesCount;
    /**
     * Shared by every runner and every thread. start() creates it, and addMessage appends only
     * while it exists and cleanup messages are on. logTestResult copies it into the summary log
     * and replaces it, so waiting messages are written with whichever test logs next.
     */
    static StringBuffer      messages;
    TestAllOptions testAllOptions;

    static boolean       cleanupMessagesOn;
    /**
     * One PackageInfo per package segment from getPackageFromTestName. Entries are created lazily
     * under a lock on this map and drained by gatherXPLogFiles at the end of the run.
     */
    Map<String, PackageInfo> packages = new HashMap<String, PackageInfo>();

    protected static Logger log;
    static
    {
       log = Logger.getLogger(DestinyTestRunner.class);
    }

    public static final String TEST_TYPE_WALKTHROUGH = "WALKTHROUGH";

    /**
     * Server property names.
     */
    public static final String SERVER_PROPERTY_DB_PASSWORD = "DB_PASSWORD";
    public static final String SERVER_PROPERTY_DB_RO_PASSWORD = "DB_RO_PASSWORD";
    public static final String SERVER_PROPERTY_DB_PASSWORD_XML_SAFE = "DB_PASSWORD_XML_SAFE";
    public static final String SERVER_PROPERTY_SA_PASSWORD = "SA_PASSWORD";

    public static final String[] encryptingProperties = new String[]{SERVER_PROPERTY_DB_PASSWORD,
                                                                     SERVER_PROPERTY_DB_RO_PASSWORD};
     /** System environment property to indicate if localization walkthrough tests should be completed in addition to automation tests.
      */
     private static final String SYSTEM_PROPERTY_FSC_RUN_LOCALIZATION_WALKTHROUGH_TESTS = "FSC_RUN_LOCALIZATION_WALKTHROUGH_TESTS";

     
    /**
     * Only records the options. It loads no properties and does not rerun setupLogging, so the
     * logging fields keep whatever values earlier options produced.
     */
    public void setupSystemProperties(TestAllOptions options)
    {
      testAllOptions = options;

    }
    
    /**
     * Sets up necessary system properites for the test environment.
     */
    public static void setupSystemProperties()
    {
    	// JBOSS_HOME is read as a system property, not an environment variable, and copied to the
    	// lower-case jboss.home name when present.
    	String jbossHome = System.getProperty("JBOSS_HOME");
		if (jbossHome != null) 
		{
			System.setProperty("jboss.home", jbossHome);
			System.out.println("System property JBOSS_HOME set to " + jbossHome);
		} else 
		{
			System.out.println("System property JBOSS_HOME not set");
		}
        // Every constructor calls this method, so properties and the context manager class are
        // reloaded each time a runner is built.
        loadConfigurations();        
    }

    
    /**
     * Order of precedence: the user's build.properties is loaded straight into the system
     * properties and replaces existing keys. The two files under FSC_DESTINY_HOME only fill keys
     * that are still unset. So user settings beat config.properties, which beats
     * default.properties. A failure to load any file is reported and skipped.
     */
    private static void loadConfigurations()
	{
    	// Read from the process environment. When it is absent, both installation files are
    	// skipped.
    	String fscDestinyHome = System.getenv().get("FSC_DESTINY_HOME");

    	try 
    	{
			System.out.println("Loading build.properties from user profile");
			// The path is built with backslash separators under the user.home directory; any load
			// failure only prints a message.
			System.getProperties().load(new FileInputStream(System.getProperty("user.home") + "\\.destiny\\build.properties"));
		} catch (Exception ex) 
		{
			System.err.println("Could not load user build properties!");
		}
    	
    	if (fscDestinyHome != null)
		{
    		loadSystemProperties(fscDestinyHome + "/fsc/bin/config.properties");
    		loadSystemProperties(fscDestinyHome + "/jboss/bin/default.properties");
		}
    	
    	// CONTEXT_MANAGER_CLASS is always overwritten here. The district manager is chosen only in
    	// distributed mode with test_type set; every other case gets the RMI manager.
    	if (isDistributedMode() && System.getProperty("test_type") != null)
        {
        	System.setProperty("CONTEXT_MANAGER_CLASS", "com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager");
        }
    	else
    	{
    		System.setProperty("CONTEXT_MANAGER_CLASS", "com.lanvalix.fsc.common.consortium.RMIContextManager");
    	}
	}
    
	/**
	 * Copies one properties file into the system properties without replacing keys that are
	 * already set. Each value first has its tokens resolved against the same file through
	 * StringHelper; on a parse error the unresolved value is kept. A missing file is only
	 * reported.
	 */
	private static void loadSystemProperties(String fileName)
	{
		Properties props = new Properties();
		System.out.println("Loading system properties from: '" + fileName + "'");
		try
		{
			props.load(new FileInputStream(fileName));
			
			for (Iterator itr = props.entrySet().iterator(); itr.hasNext();)
			{
				Map.Entry entry = (Map.Entry) itr.next();
				String key = (String)entry.getKey();
				String resolvedValue = (String)entry.getValue();
				
				try
				{
					resolvedValue = StringHelper.replaceTokensPropertiesHelper(resolvedValue, props, true, new HashSet<String>());
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				
				// Keys already present win. This is what lets command-line properties and earlier
				// files override the files loaded after them.
				if (System.getProperty(key) == null)
				{
					// For an encrypted value, every $ENC{ and every closing brace is removed, the
					// rest is Base64-decoded, and it is then AES-decrypted with a key generated
					// from text that includes the property name. If decryption fails, the
					// still-encrypted text is stored and the error printed.
					if (EncryptionHelper.isEncryptedPropertyValue(resolvedValue))
					{
						try
						{
							Key passKey = EncryptionUtil.generateAESKey("PREFIX_PLACEHOLDER" + key + "SUFFIX_PLACEHOLDER");
							resolvedValue = EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(resolvedValue.replace("$ENC{","").replace("}","")), passKey);
						}
						catch (Exception ex)
						{
							System.out.println("Properties file: " + fileName + " unable to decrypt: " + key + ", using value " + resolvedValue + ": " + ex.getMessage());
						}
					}
					System.setProperty(key, resolvedValue);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			System.err.println("Properties file: " + fileName + " not found.");
		}
		catch (IOException ex)
		{
			System.err.println("Failed to load system properties from file '" + fileName + "'");
			ex.printStackTrace();
		}
	}
	
    /**
     * Constructs a DestinyTestRunner using the default output.
     */
    public DestinyTestRunner()
    {
        // Leaves testAllOptions null. createInstance assigns options before calling setupLogging,
        // which dereferences them. A runner built directly this way, as main does, never runs
        // setupLogging, so logging stays off and testType stays empty.
        testList    = new TreeMap();

        setupSystemProperties();
    }

    /**
     *  Create an instance of the appropriate DistinyTestRunner based on the supplied testAllOptionsParm and open the log file.
     * @param options - the options to use when running the test
     * @return the DestinyTestRunner
     * @throws FileNotFoundException
     */
    public static DestinyTestRunner createInstance(final TestAllOptions options)
                        throws FileNotFoundException
     {
        // With no detail log file, the default constructor keeps JUnit's console output. Otherwise
        // all JUnit output goes to that file, prefixed with the forced member name when one is
        // set.
        DestinyTestRunner retObj = null;

        if (options.detailLogFile == null)
        {
            // the TestRunner will handle logging to the screen
            retObj = new DestinyTestRunner();
        }
        else
        {
            retObj = new DestinyTestRunner(options);
        }
        retObj.testAllOptions = options;
        retObj.setupLogging();
        return retObj;
    }


    /**
    * Constructs a DestinyTestRunner.
    */
    private DestinyTestRunner(final TestAllOptions options) throws FileNotFoundException
    {
        // The super call must come first, so the output file is opened before any system
        // properties are loaded. A missing directory surfaces as FileNotFoundException to the
        // caller.
        super(new PrintStream(new FileOutputStream(appendConsortiumMemberNameToFileIfNeeded(options.detailLogFile))));
        testAllOptions = options;
        setupSystemProperties();

        // A member context is only allowed when the server reports consortium mode. The thread's
        // context is renamed to that member, and its district context is stored under the
        // DestinyTestCase key so tests on this thread can find it.
        if (testAllOptions.memberContext != null)
        {
          if (!ContextManager.getContextManager().isInConsortiumMode())
            throw new RuntimeException("Destiny is not running in consortium mode.  Running against a specifict member context is not allowed.");
          UserContext userContext = UserContext.getMyThreadUserContext();
          UserContext.setMyContextName(testAllOptions.memberContext);

          userContext.putTransientObject(DestinyTestCase.PROPERTY_TEST_DISTRICT_CONTEXT, userContext.getDistrictContext());
          System.out.println("Running under member context: "+testAllOptions.memberContext);
        }
        setupLogging();
     }


    /**
     * Constructs a DestinyTestRunner.
     * @throws FileNotFoundException
     */
    public DestinyTestRunner(String outputFilename) throws FileNotFoundException
    {
        // Uses fresh default options, so apart from the JUnit output file everything comes from
        // system properties.
        super(new PrintStream(new FileOutputStream(appendConsortiumMemberNameToFileIfNeeded(outputFilename))));
        setupSystemProperties();
        testAllOptions = new TestAllOptions();
        setupLogging();

    }


    /**
    * Constructs a DestinyTestRunner to use the specified writer for all test results.
    */
    public DestinyTestRunner(PrintStream writer)
    {
        super(writer);
        setupSystemProperties();
        testAllOptions = new TestAllOptions();
        setupLogging();
    }

    /**
     * Derives the logging switches from testAllOptions and system properties; testAllOptions must
     * be non-null. It also replaces testList, so calling it after tests have run drops the data
     * used for comparison.
     */
    public void setupLogging()
    {
        System.out.println("XPLogFile: " + testAllOptions.xpLogFile);

        testList    = new TreeMap();

        cleanupMessagesOn = testAllOptions.cleanupMessagesOn;

        if (testAllOptions.summaryLogFile != null)
        {
            loggingActive = true;
            // summaryLogFile must contain a dot. The header name is formed by inserting Header
            // before the last extension, so logs/summary.log gives logs/summaryHeader.log. The
            // first-line log always uses a fixed name in the working directory.
            summaryHeaderLogName = testAllOptions.summaryLogFile.substring(0, testAllOptions.summaryLogFile.lastIndexOf('.')) + "Header.log";
            firstFSCLineLogName  = "firstFSCLineLogName.log";
            System.out.println("loggingActive = TRUE ");
        }

        testType = System.getProperty("test_type");
        if (testType == null)
            testType = "";
        else
            testType = testType.toLowerCase();

        testMode = System.getProperty(TEST_MODE_CMD_LINE);

        // Posting is enabled only for a non-distributed strategy with a detail log URL; the
        // distributed strategy forces it off. When neither branch sets it, the field keeps its
        // earlier value.
        String testStrategy = System.getProperty(TEST_STRATEGY, "multithreaded");
        if(!TEST_STRATEGY_DISTRIBUTED.equalsIgnoreCase (testStrategy))
        {
            if (testAllOptions.detailLogUrl != null)
            {
                sendXPLogToServer = true;
                System.out.println("sendXPLogToServer = TRUE ");
            }
        }
        else
        {
            sendXPLogToServer = false;
            System.out.println("Distributed Strategy does not sendXPLogToServer = FALSE ");
        }
    }

    /**
     * Cleanup can only be on when detection is on. doRun passes both flags to a DestinyTestSetup
     * suite.
     */
    public void initializeLeftoverDataChecking()
    {
        String flagCheck = System.getProperty(TEST_DETECT_LEFTOVER_DATA);
        detectLeftoverData = "true".equalsIgnoreCase(flagCheck);
        
        if(detectLeftoverData)
        {
            flagCheck = System.getProperty(TEST_CLEANUP_LEFTOVER_DATA);
            cleanupLeftoverData = "true".equalsIgnoreCase(flagCheck);
        }
    }

   /**
    * The Test Case failed.
    *
    * @param {int} status The test status code for the failure.
    * @param {Test} test The Junit TestCase that had an error.
    * @param {Throwable} t The Throwable exception object.
    */
    public void testFailed(final int status, final Test test, final Throwable t)
    {
        // Reached through JUnit's listener calls for each error or failure, so it may run more
        // than once for one test, each time appending to the same per-thread buffer. Package
        // counters rise only for tests whose class lies under the recognised package prefix.
        TestThreadState threadState = getOrCreateTestThreadState();

        PackageInfo packageInfo = getOrCreatePackageInfo(test);
        if(packageInfo != null)
        {
            switch (status)
            {
                case TestRunListener.STATUS_ERROR:
                    packageInfo.errorCount++;
                    threadState.testStatus.append("*** Error ***");
                    break;

                case TestRunListener.STATUS_FAILURE:
                    packageInfo.failureCount++;
                    threadState.testStatus.append("*** Failed ***");
                    break;
            }// end of switch ()
        } // end of if (packageInfo != null)

        // save the first destiny line of the exception
        threadState.firstFSCErrorText = getFirstFSCTrace(getFilteredTrace(t));
        // The full filtered trace is kept for the summary log of failed unit tests. Only the first
        // matching line goes into the console status and the first-line log. When no trace line
        // matches, that text is null and the appended text reads null.
        threadState.fullStackTraceText = getFilteredTrace(t);
        threadState.testStatus.append("\n" + threadState.firstFSCErrorText);

        // Clearing the flag makes endTest omit Passed and makes logTestResult record fail.
        threadState.testCaseWasSuccessful = false;
    }

    /**
    * Strip out the first destiny line of an exception (stack trace).
    *
    * @param {String} trace The starting text to strip from.
    * @return The First FSC trace line with no new line characters added.
    */
    protected String getFirstFSCTrace(String trace)
    {
        // Scans the trace line by line and returns the first line that TestHelper.contains reports
        // as containing fsc. Returns null when no line does or the trace is empty.
        boolean found=false;

        String retVal=null;

        StringTokenizer tokenizer = new StringTokenizer(trace, "\n", false);

        // loop until a destiny trace is found
        while (tokenizer.hasMoreTokens() && !found)
        {
            String token = tokenizer.nextToken();

            // if this the first instance of a destiny trace line
            if (TestHelper.contains(token, "fsc"))
            {
                found=true;
                retVal = token;
            }

        }

        return(retVal);

    }

    /**
    * Create a new TestResult object to hold the test result information. Override
    * this method to insert your own TestResult into the TestRunner.
    */
    protected TestResult createTestResult()
    {
        // Every count, status and threshold calculation reads fTestResult, so doRun creates it
        // here before the suite runs.
        fTestResult = new DestinyTestResult();
        return(fTestResult);
    }

    /**
    * The Test Case  has started executing.
    *
    * @param {String} testName The name of test was being run.
    */
    public void testStarted(String testName)
    {
    	// JUnit reports a start through this method with the test's text form. The start time is
    	// stored per thread so concurrent tests do not overwrite each other's timing. Each test
    	// begins as assumed successful, and testFailed clears that.
    	TestThreadState threadState = getOrCreateTestThreadState();   	
    	
    	threadState.testCaseStartTime = TestHelper.getNow().getTime();
        long startTime = threadState.testCaseStartTime;

        if (loggingActive)
            threadState.testStatus.append("\n" + testName + ": Start: " + formatTimeInMillisToString(startTime) + " ");
        else
            threadState.testStatus.append("\n"+testName + ": ");

        threadState.testCaseWasSuccessful = true;    // assume it will be good

        // The server is notified only when a logger was installed and this thread has not
        // suppressed it.
        if(serverLogger != null && !isSuppressServerSideLogger())
        {
        	serverLogger.logTestStart(testName);
        }
    } 

    /**
    * A Test Case has finished executing.
    *
    * @param {Test} test The JUnit TestCase object being run.
    */
    public void endTest(Test test)
    {
    	// Replaces JUnit's endTest, so JUnit's own testEnded is not reached from here. Every test
    	// ended here is assumed to be a TestCase, because of the cast further down.
    	TestThreadState threadState = getOrCreateTestThreadState();

        long testCaseEndTime = TestHelper.getNow().getTime();
        long elapsedTimeSetUp;
        long elapsedTimeTest;
        long elapsedTimeTearDown;

        boolean isDestinyTest = test instanceof DestinyTestCase;

        // assume test is not of type this can be a JDC Extension to Destiny Test type
        elapsedTimeSetUp = 0;
        elapsedTimeTest = 0;
        elapsedTimeTearDown = 0;

        if (isDestinyTest)
        {
            // Phase timings come from timestamps the DestinyTestCase recorded itself. For example,
            // beforeSetUp 1000, beforeTest 1200, beforeTearDown 1700 and afterTearDown 1750 give
            // 200, 500 and 50 ms. Other test types report zero for each phase.
            DestinyTestCase testCase = (DestinyTestCase)test;

            // if a test type derived from Destiny (this would include JDC Extensions to Destiny)
            // then get the extended timings
            elapsedTimeSetUp = testCase.getBeforeTest() - testCase.getBeforeSetUp();
            elapsedTimeTest = testCase.getBeforeTearDown() - testCase.getBeforeTest();
            elapsedTimeTearDown = testCase.getAfterTearDown() - testCase.getBeforeTearDown();

        }

        long endTime = testCaseEndTime;

        // Runs from the time stored in testStarted to now, so it includes listener work as well as
        // the three phases.
        long elapsedTimeTotal = testCaseEndTime - threadState.testCaseStartTime;

        if (fTestResult != null)
        {
            // Passed is written only for successful tests; failing tests already carry the error
            // text that testFailed added.
            String testResultPassBlank = threadState.testCaseWasSuccessful ? "Passed" : "";
            threadState.testStatus.append(testResultPassBlank).append("\n");
        }

        if (loggingActive)
        {
            threadState.testStatus.append(" End: " + formatTimeInMillisToString(endTime));
        }

        if (isDestinyTest)
        {
            threadState.testStatus.append(" SetUp elapsed: " + formatTimeInMillisToString(elapsedTimeSetUp))
               .append(" Test elapsed: " + formatTimeInMillisToString(elapsedTimeTest))
               .append(" TearDown Elapsed: " + formatTimeInMillisToString(elapsedTimeTearDown));
        }
        threadState.testStatus.append(" Total Elapsed: " + formatTimeInMillisToString(elapsedTimeTotal));
        if (loggingActive)
        {
        }
        TestCase tc = (TestCase) test;
        if(serverLogger != null && ! isSuppressServerSideLogger())
        {
        	// Class.toString adds a class prefix, so the server receives names such as class
        	// com.x.FooTest.testBar.
        	serverLogger.logTestEnd(tc.getClass().toString()+"."+tc.getName());
        }

        // Printing, recording in testList and XP logging all happen in logTestResult, which also
        // clears this thread's per-test text.
        logTestResult(tc);

    } 

    /**
     * Take a value in milliseconds since 1970 and convert it to a HH:MM:SS:MM String
     * @param time
     * @return
     */
    private String formatTimeInMillisToString(long time)
    {
        // Treats the value as milliseconds and keeps only the part within one UTC day, so it
        // serves both epoch timestamps and durations under 24 hours. For example, 3,723,045 splits
        // into hour 1, minute 2, second 3 and 45 ms. Each part is passed to
        // StringHelper.rightJustify with width 2 and fill character 0.
        long millis = time % 86400000;

        long hour = millis / 3600000;
        millis = millis % 3600000;

        long minute = millis / 60000;
        millis = millis % 60000;

        long second = millis / 1000;
        millis = millis % 1000;

        String retObj = StringHelper.rightJustify(Long.toString(hour), 2, '0') + ":" +
                        StringHelper.rightJustify(Long.toString(minute), 2, '0') + ":" +
                        StringHelper.rightJustify(Long.toString(second), 2, '0') + ":" +
                        StringHelper.rightJustify(Long.toString(millis), 2, '0');

        return(retObj);
    }

    /**
     * this is a generic routine to log a message to a string buffer that
     * persists between test runs.  messages is saved on per test basis
     * @param message the message to save in the log
     */
    public static void addMessage(String message)
    {
        // Drops the message silently when cleanup messages are off or before start() has created
        // the buffer. Each message goes on its own indented line.
        if( cleanupMessagesOn && messages != null)
        {
            messages.append("\n     ");
            messages.append(message);
        }
    }

    /**
     * Log the result of a test run.
     */
    synchronized private void logTestResult(TestCase tc)
    {
    	// Synchronized on the runner so lines from concurrent test threads do not interleave on
    	// the shared printer and log writers. It prints the test's status, records it in testList,
    	// writes to the text logs and the package XP file when logging is active, and then clears
    	// the thread's per-test fields.
    	TestThreadState threadState = getOrCreateTestThreadState();

        String testResultPassFail   = threadState.testCaseWasSuccessful ? STATUS_PASS : STATUS_FAIL;
        String firstFSCErrorText    = "";
        if (!threadState.testCaseWasSuccessful && !TestHelper.isEmpty(threadState.firstFSCErrorText))
        	firstFSCErrorText = "\n" + threadState.firstFSCErrorText;

        String stackTraceText       = "";
        if (!threadState.testCaseWasSuccessful && !TestHelper.isEmpty(threadState.fullStackTraceText))
        	stackTraceText = "\n" + threadState.fullStackTraceText;

        // get the test numbers
        int testNumber = getTestNumber(tc.getName());

        // For example, 12 tests run out of 40 expected, with 1 error and 1 failure, give T: 12/40
        // F: 2. These counts cover the whole run, not one thread or package.
        String testTotals=" T: "+fTestResult.runCount() + "/" + testCasesToRun + " F: " +(fTestResult.errorCount()+fTestResult.failureCount());

        getFPrinter().getWriter().print(threadState.testStatus.toString());
        getFPrinter().getWriter().print(testTotals);

        getFPrinter().getWriter().flush();

       addTestToTree(tc, testNumber, testResultPassFail);

       if (loggingActive)
	   {
           // The text logs get an entry only when all tests are logged, when failed tests are
           // logged and this one failed, or when cleanup messages are waiting.
           if (testAllOptions.logAllTests ||
               (testAllOptions.logFailedTests && !threadState.testCaseWasSuccessful) ||
               (testAllOptions.cleanupMessagesOn && (messages != null && messages.length() > 0)))
           {
               try
               {
                    // if this is not a unit test then post the class name
                    if (!TEST_TYPE_UNIT.equalsIgnoreCase(testType) &&
                            !threadState.lastClassName.equals(tc.getClass().toString()))
                    {
                        this.firstFSCLineLogWriter.write("\n-----------------------------------------------------");
                        threadState.lastClassName = tc.getClass().toString();
                    }

                   // test name acceptance passed formatting
                   if (TEST_TYPE_ACCEPTANCE.equalsIgnoreCase(testType))
                   {
                       // Acceptance entries carry the test number: TestHelper.rightMost receives
                       // the number prefixed with four zeros and a width of 4. Unit entries are
                       // written only for failures, to both logs, with the full trace going to the
                       // summary log.
                       this.firstFSCLineLogWriter.write("\n"+ TestHelper.rightMost("0000" + testNumber,4)+ " " + tc.getClass().toString() + '.' + tc.getName() + ": "
                                    + testResultPassFail + testTotals + firstFSCErrorText);
                   }
                   else
                   {
                       // test name unit formatting (fail)
                       if (TEST_TYPE_UNIT.equalsIgnoreCase(testType) && !threadState.testCaseWasSuccessful)
                       {
                           this.firstFSCLineLogWriter.write("\n" + tc.getClass().toString() + '.' + tc.getName() + ": "
                                                            + testResultPassFail + testTotals +  firstFSCErrorText);
                           this.summaryLogWriter.write("\n\n" + tc.getClass().toString() + '.' + tc.getName() + ": "
                                                            + testResultPassFail + testTotals +  stackTraceText);

                       }// end of if ()
                   }// end of if else ()


                   // did any of our tests have messages
                   if(testAllOptions.cleanupMessagesOn  && messages != null && messages.length() > 0)
                   {
                       // Waiting messages go into the summary log after this test's entry, and the
                       // buffer is replaced so each batch is written once.
                       testsWithMessagesCount++;
                       this.summaryLogWriter.write(messages.toString());
                       messages = new StringBuffer();
                   }// end of if ()

                   this.summaryLogWriter.flush();
                   this.firstFSCLineLogWriter.flush();
               } catch (IOException ex) {
                    //  Print out Text Message if summary file writing fails.
                    System.out.println("Exception occured while trying to write to " + testAllOptions.summaryLogFile + "...\n" + ex);
               }// end of catch ()
           }// end of if ()

           // Package bookkeeping happens only with logging active and only for tests in a
           // recognised package. runCount here is per package and becomes the third field of the
           // line.
           PackageInfo packageInfo = getOrCreatePackageInfo(tc);
           if (packageInfo != null)
           {
		           packageInfo.runCount++;

		           StringBuffer output = new StringBuffer();
		           // The field order must match readInLogFile, which takes the fourth field as the
		           // number, the fifth as the name, the sixth as the class and the seventh as the
		           // status. The order is: ind_test, time, package run count, test number, test
		           // name, class text, status.
		           output.append(VALUE_INDIVIDUAL_TEST);
		           output.append(FIELD_SEPARATOR);
		           output.append("" + TestHelper.getNow());
		           output.append(FIELD_SEPARATOR);
		           output.append("" + packageInfo.runCount);
		           output.append(FIELD_SEPARATOR);
		           output.append("" + testNumber);
		           output.append(FIELD_SEPARATOR);
		           output.append(tc.getName());
		           output.append(FIELD_SEPARATOR);
		           output.append(tc.getClass().toString());
		           output.append(FIELD_SEPARATOR);
		           output.append(testResultPassFail.toLowerCase());

		           writeTestLineToXPLog(output.toString(), packageInfo);
           }
       }// end of if ()
       getFPrinter().getWriter().flush();

       // reset the output buffer for the next test
       threadState.testStatus.setLength(0);

       // Clearing the per-test text keeps a later passing test on this thread from repeating an
       // earlier failure's trace.
       threadState.firstFSCErrorText = null;
       threadState.fullStackTraceText = null;
    }

    /**
     * Returns the tested package from qualified test case name
     */
    private String getPackageFromTestName(String className)
    {
        // Returns the segment that follows the fixed prefix, or null when any prefix segment
        // differs. For example, com.lanvalix.fsc.destiny.circulation.FooTest gives circulation in
        // a non-acceptance run. An acceptance run also requires acceptance in the prefix, so the
        // same class gives null there. A name that matches the whole prefix needs one more segment
        // for nextToken to return.
        String result = null;
        String[] expectedNodes = new String[] {"com", "lanvalix", "fsc", "destiny" };

        if (TEST_TYPE_ACCEPTANCE.equalsIgnoreCase(testType))
        {
           expectedNodes = new String[] {"com", "lanvalix", "fsc", "destiny", "acceptance" };
        }
        StringTokenizer st = new StringTokenizer(className, ".");

        int i = 0;
        for( ; i < expectedNodes.length; i++)
        {
            String nextNode = st.nextToken();
            if (!expectedNodes[i].equals(nextNode))
                break;
        }

        if (i == expectedNodes.length)
        {
            result = st.nextToken();
        }

        return(result);
    }

    /**
     * Record the result of a test in the map of tests run.
     */
    private void addTestToTree(TestCase test, int testNumber, String testResult)
    {
        // Keyed by the normalized method name only. Same-named tests in different classes
        // therefore share a key, and the later one replaces the earlier; compareTreeMaps looks
        // tests up with the same key form. Errors are printed and swallowed, so recording never
        // affects the test outcome.
        try
        {
            TestInfo testInfo = new TestInfo();
            testInfo.setTestName(test.getName());
            testInfo.setTestClassName(test.getClass().toString());
            testInfo.setTestNumber(testNumber);
            testInfo.setTestStatus(testResult);
            testList.put(TestHelper.normalize(test.getName()), testInfo);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The test number is taken from characters 4 to 9 of the test name, 0 if there is none.
     */
    private int getTestNumber(String testName)
    {
        // For example, test01234Login yields the slice 01234, which, once TestHelper.isNumber
        // accepts it, is passed through stripNonDigits and parsed to 1234. Names shorter than nine
        // characters, or whose slice is rejected, give 0.
        int result = 0;
        if (testName.length() >= 9 && TestHelper.isNumber(testName.substring(4, 9)))
        {
            result = new Integer(TestHelper.stripNonDigits(testName.substring(4, 9)));
        }
        return(result);
    }

    /**
     * String form of the overload below, for callers that hold a path.
     */
    static File appendConsortiumMemberNameToFileIfNeeded(String in)
    {
        return appendConsortiumMemberNameToFileIfNeeded(new File(in));
    }

    /**
     * Prefixes the file name with the forced consortium member name, if one is set.
     */
    static File appendConsortiumMemberNameToFileIfNeeded(File in)
    {
        // For example, logs/detail.log with forced member m1 becomes logs/m1.detail.log. With no
        // forced member, the same File object is returned.
        File result = in;
        if (TestAll.forceToConsortiumMemberName != null)
        {
            result = new File(in.getParent(), TestAll.forceToConsortiumMemberName + "." + in.getName());
        }
        return result;
    }

    /**
     * A map of all the test cases run so far
     */
    protected TreeMap testList;

    /**
     * test data class
     */
    public class TestInfo
    {
        // default values
        int    testNumber = 0;
        /**
         * Defaults to pass. Fields are filled by addTestToTree for the current run and by
         * readInLogFile for the archived run.
         */
        String testStatus = STATUS_PASS;
        String testName = "";
        String testClassName = "";

        /**
         * Orders by getTestFullName. The class does not implement Comparable, so TreeMaps with
         * TestInfo keys are given ClassNameComparator instead.
         */
        public int compareTo(Object obj) throws ClassCastException
        {
            TestInfo newTestInfo = (TestInfo)obj;
            return(getTestFullName().compareTo(newTestInfo.getTestFullName()));
        }

        public void setTestNumber(int newTestNumber)
        {
            testNumber = newTestNumber;
        }

        public int getTestNumber()
        {
            return(testNumber);
        }

        public void setTestName(String newTestName)
        {
            testName = newTestName;
        }

        public String getTestName()
        {
            return(testName);
        }

        public void setTestClassName(String newTestClassName)
        {
            testClassName = newTestClassName;
        }

        public String getTestClassName()
        {
            return(testClassName);
        }

        /**
         * The class part comes from Class.toString, so full names read like class
         * com.x.FooTest.testBar.
         */
        public String getTestFullName()
        {
            return(testClassName + "." + testName);
        }

        public void setTestStatus(String newTestStatus)
        {
            testStatus = newTestStatus;
        }

        public String getTestStatus()
        {
            return(testStatus);
        }

        /**
         * Stores the coloured markup back into testStatus as well as returning it. After this
         * call, getTestStatus returns markup that no longer equals pass or fail.
         */
        public String getTestStatusHTML()
        {
            if (STATUS_FAIL.equals(testStatus))
                testStatus = "<FONT color=\"red\">" + testStatus + "</FONT>";
            else
                testStatus = "<FONT color=\"green\">" + testStatus + "</FONT>";

            return(testStatus);
        }

    }

    /**
     * A class that can sort the testInfo data structure by class name
     */
    public class ClassNameComparator implements Comparator
    {
        // our compare routine
        public int
        compare(Object obj1, Object obj2)
        {
            // Two TestInfo objects with equal full names compare as equal, so a TreeMap using this
            // comparator keeps only one of them.
            String test1 = ((TestInfo)obj1).getTestFullName();
            String test2 = ((TestInfo)obj2).getTestFullName();

            return(test1.compareTo(test2));

        }// end of compare ()
    }

    /**
     *  our Filter to only find log files in the specified directory
     */
   public class LogFileFilter implements FilenameFilter
   {
      private String extension;

      /**
       * Constructor
       * @param ext the file extension letter (WITHOUT A '.")
       */
      public LogFileFilter(String ext)
      {
         // For example, zip becomes .zip. accept then matches any name ending in it,
         // case-sensitively.
         extension = "." +ext;
      }// end of constructor ()

       public boolean accept(File dir, String name)
       {
           return(name.endsWith(extension));
       }// end of accept ()
   }

    /**
     * State lives in the current UserContext's transient objects under this class's name and is
     * created on first use. Each thread with its own context therefore gets its own buffers and
     * timing.
     */
    public static TestThreadState getOrCreateTestThreadState()
    {
    	UserContext.getMyThreadUserContext();
    	TestThreadState state = (TestThreadState) UserContext.getMyTransientObject(TestThreadState.class.getName());

    	if(state == null)
    	{
    		state = new TestThreadState();
    		UserContext.putMyTransientObject(TestThreadState.class.getName(), state);
    	}
    	return state;
    }
    
    /**
     * Look up the PackageInfo instance of the test's package, if it exists.  If
     * it doesn't exist create a new one then return it.
     */
    public PackageInfo getOrCreatePackageInfo(Test test)
    {
    	// Returns null for tests outside the recognised prefix. Lookup and creation happen inside
    	// one synchronized block, so two threads starting the same package create a single file
    	// and header.
    	PackageInfo info = null;
    	String packageName = getPackageFromTestName(test.getClass().getName());

    	if(packageName != null)
    	{
    		synchronized(packages)
    		{
    			info = packages.get(packageName);
    			if(info == null)
    			{
    		        Writer writer = null;
    		        File fp = null;

    		        if(testAllOptions != null && !StringHelper.isEmpty(testAllOptions.xpLogFile))
    		        {
    		            // Each package writes to its own file: the XP log name plus a dot and the
    		            // package. For example, xp.log and circulation give xp.log.circulation.
    		            // gatherXPLogFiles later merges and deletes these files.
    		            fp = new File(testAllOptions.xpLogFile + "." + packageName);

    		            try
    		            {
    		                writer = new BufferedWriter(new FileWriter(fp));
    		                writeTestPackageHeader(writer, packageName);
    		            }
    		            catch(IOException ex)
    		            {
    		                //  Print out Text Message if summary file writing fails.
    		                System.out.println("Exception occured while trying to open to " + testAllOptions.xpLogFile + "...\n");
    		                ex.printStackTrace();
    		            }
    		        }

    		        // If opening failed or no XP log is configured, writer and file stay null.
    		        // Counting still works, and later writes are skipped by the null check in
    		        // writeToXPLogNoThrow and in gatherXPLogFiles.
    		        info = new PackageInfo(writer, fp, packageName);
    		        packages.put(packageName, info);
    			}
    		}
    	}
    	return info;
    }

    /**
     * Post the xp log file to the server
     */
    void writeXpLogToXpServer()
    {
        try
        {
            // When TestAll reports a non-empty override, the URL is read from the XP_TOOL_POST_URL
            // system property rather than taken from the override value. Success is judged only by
            // the response text containing Post succeeded !, and every error is printed, never
            // thrown.
            String xpToolPostURL = testAllOptions.detailLogUrl;

            if( !StringHelper.isEmpty(TestAll.getXPToolPostingURLOverride()) )
            {
                xpToolPostURL = System.getProperty("XP_TOOL_POST_URL");
            }

            System.out.println("Trying to post data file to the XP Tool: " + testAllOptions.xpLogFile + " via URL: " + xpToolPostURL);
            String responseText = writeXpLogToXpServer(xpToolPostURL, "log_data", testAllOptions.xpLogFile);
            
            if( responseText.indexOf("Post succeeded !") == -1 )
            {
                System.out.println("writeXpLogToXpServer FAILED: "+ responseText);  
            }
            else
            {
                System.out.println("Post to XP Tool succeeded.");
            }
        }
        catch (Exception ex)
        {
            System.out.print("Exception: ");
            ex.printStackTrace(System.err);
        } 
    }
    
    
    /**
     * Sends the file as a single multipart form field and returns the whole response body. The
     * body is read byte by byte, each byte becoming one char.
     */
    private String writeXpLogToXpServer(String url, String paramName, String filePath) throws Exception
    {
      StringBuffer result = new StringBuffer();

      URLConnection conn = null;
     URL servlet = new URL(url);

     conn = servlet.openConnection();
     conn.setDoOutput(true);
     conn.setDoInput(true);
     conn.setUseCaches(false);

     // Each part is framed by two dashes plus this boundary text, so the uploaded content must not
     // contain it.
     String boundary = "---------------------------7d226f700d0";
     conn.setRequestProperty("Content-type", "multipart/form-data; boundary="+boundary);
     conn.setRequestProperty("Referer", "http://127.0.0.1/index.jsp");
     conn.setRequestProperty("Cache-Control", "no-cache");

     DataOutputStream out = new DataOutputStream (conn.getOutputStream());
     out.writeBytes("--"+boundary+"\r\n");

     writeFile(paramName,filePath, out, boundary);

     out.flush();
     out.close();

     // read response
     InputStream stream = conn.getInputStream();
     BufferedInputStream in = new BufferedInputStream(stream);
     int i=0;
     while ( (i=in.read())!=-1)
         result.append((char)i);
     in.close();

     return result.toString();
    }

    /**
     * Writes the part headers, streams the file in 1024-byte chunks, then writes the next boundary
     * line. The file name sent is the local path exactly as given.
     */
    private void writeFile(String name, String filePath, DataOutputStream out, String boundary) throws Exception
    {
     int amountRead;
     final int BUFF_SIZE = 1024;
     byte[] buffer=new byte[BUFF_SIZE];

     out.writeBytes("content-disposition: form-data; name=\""+name+"\"; filename=\""+filePath+"\"\r\n");
     out.writeBytes("content-type: application/octet-stream\r\n\r\n");

     FileInputStream fis = new FileInputStream(filePath);

     while (true) {
       amountRead = fis.read(buffer);
       if (amountRead == -1) break;
       out.write(buffer, 0, amountRead);
     }
     fis.close();

     out.writeBytes("\r\n--"+boundary+"\r\n");
    }


    /**
     * Merges the per-package XP files into the single XP log. It writes the suite header first;
     * then, for each package, the summary line, a close, a copy and a delete; then the suite
     * summary. Writers must be closed before copying so buffered lines reach the file. Package
     * blocks follow HashMap order, not run order.
     */
    private void gatherXPLogFiles(Test suite)
    {
        // Status and scope are computed once, before writing, so the summary line and the later
        // header patch agree.
        String testRunScope = calculateTestRunScope();
        String testRunStatus = calculateTestRunStatus();
        Writer logWriter = null;
        try
        {
	    	if(loggingActive)
	    	{
		        logWriter = new BufferedWriter(new FileWriter(testAllOptions.xpLogFile));

		        writeTestSuiteHeader(logWriter, suite);

		        for(Iterator<PackageInfo> itr = packages.values().iterator(); itr.hasNext(); )
		    	{
		    		PackageInfo info = itr.next();
		    		if (info.writer == null)
		    			continue;
		    		writeTestPackageSummary(info);
		    		info.writer.flush();
		    		info.writer.close();
		    		copyFileToLog(info.file, logWriter);
		    		// A failed delete ends the loop and skips the suite summary; the exception is
		    		// caught below.
		    		if(!info.file.delete())
		    			throw new IOException("Failed to delete XP log file" + info.file.getPath());
		    	}

	            writeTestSuiteSummary(logWriter, testRunScope, testRunStatus);
	    	}
	    }
        catch(IOException ex)
        {
        	System.err.println("Failed to gather up xp log files");
        	ex.printStackTrace();
        }
        finally
        {
        	FileHelper.closeNoThrow(logWriter);
            // Runs even after an error, so whatever first line the log has still gets the final
            // status written into its tail.
            updateXPStatusInLog(testRunStatus);
        }
    }
    
    /**
     * Copies character by character into the master writer, which stays open. A read error is
     * reported and leaves a partial copy.
     */
    private void copyFileToLog(File file, Writer w)
    {
    	Reader r = null;
    	try
    	{
    		r = new BufferedReader(new FileReader(file));
    		for(int ch = r.read(); ch != -1; ch = r.read())
    		{
    			w.write(ch);
    		}	
    	}
    	catch(IOException ex)
    	{
    		System.err.println("Failed to copy file " + file.getPath() + " to master log");
    	}
    	finally
    	{
    		FileHelper.closeNoThrow(r);
    	}
    }

    private void writeTestLineToXPLog(String output, PackageInfo packageInfo)
    {
	            writeToXPLogNoThrow(packageInfo.writer, output);
	}

    /**
     * The XP log summary may only be written once, this flag is used to ensure it.
     */
    private boolean wroteXPLogSummary;

    /**
     * Created by createTestResult at the start of doRun. The summary, status and threshold methods
     * dereference it, so they must not run before doRun.
     */
    private TestResult fTestResult;


    /**
     * Set only by setupLogging when a summary log file is configured. It gates the text logs, the
     * XP lines and their headers.
     */
    boolean loggingActive;

    /**
     * Opened by openLogFile and closed in start's finally, after doRun's finally has written the
     * suite summary into them.
     */
    FileWriter summaryLogWriter;
    FileWriter firstFSCLineLogWriter;

    String     summaryHeaderLogName;
    String     firstFSCLineLogName;
    /**
     * Decided in setupLogging. start posts the XP log only when this is true, and otherwise prints
     * a text summary.
     */
    boolean    sendXPLogToServer;

    /**
     * Per thread/test state.
     */
    private static final class TestThreadState
    {
    	// per test
        public String             fullStackTraceText             = null;
        /**
         * The two trace fields are set by testFailed and cleared after logging. testStatus
         * accumulates the console text for the current test.
         */
        public String             firstFSCErrorText              = null;
        public StringBuffer       testStatus                     = new StringBuffer();
        public boolean            testCaseWasSuccessful = false;
        public long               testCaseStartTime              = -1;
        /**
         * Kept between tests so the class divider is written only when the class changes.
         */
        public String             lastClassName                  = "";


        public TestThreadState()
        {
        }
    }

    /**
     * per java package info
     */
    private static final class PackageInfo
    {
    	public Writer writer;
    	public File   file;
    	public String packageName;
    	/**
    	 * runCount counts logged tests. errorCount and failureCount count testFailed calls, which
    	 * can be more than one per test.
    	 */
    	public int    runCount;
    	public int    errorCount;
    	public int    failureCount;

    	// used for caluculated data
    	public int    lastPackageCumulativeErrors;
    	/**
    	 * Totals as of the previous package summary. writeTestPackageSummary writes the difference
    	 * and then stores the new totals. For example, 10 runs with 2 errors, then 15 runs with 3
    	 * errors, give lines with 10,2 and then 5,1.
    	 */
    	public int    lastPackageCumulativeRuns;

    	public PackageInfo(Writer writer, File file, String packageName)
    	{
    		this.writer      = writer;
    		this.file        = file;
    		this.packageName = packageName;

    		this.runCount    = 0;
    		this.errorCount  = 0;
    		this.failureCount = 0;

    		this.lastPackageCumulativeErrors     = 0;
    		this.lastPackageCumulativeRuns       = 0;
    	}
    }

    /**
     * This must be the first line of the XP log. The ten spaces after the last separator are the
     * slot that updateXPStatusInLog later fills with the run status. The testType field may be
     * empty.
     */
    private void writeTestSuiteHeader(Writer writer, Test suite)
    {
        if (loggingActive)
        {
            StringBuffer output = new StringBuffer();
            output.append(VALUE_TEST_SUMMARY_START);
            output.append(FIELD_SEPARATOR);
            output.append(TestHelper.getNow().toString());
            output.append(FIELD_SEPARATOR);
            output.append(testType);
            output.append(FIELD_SEPARATOR);
            output.append(new Integer(suite.countTestCases()).toString());
            output.append(FIELD_SEPARATOR);
            output.append(testMode.toUpperCase());
            output.append(FIELD_SEPARATOR);
            output.append(calculateTestRunScope());
            output.append(FIELD_SEPARATOR);
            output.append("          ");

            writeToXPLogNoThrow(writer, output.toString());
        } // end of if (loggingActive)
    }

    private void writeTestPackageHeader(Writer writer, String packageName)
    {
        if (loggingActive)
        {
            StringBuffer output = new StringBuffer();
            output.append(VALUE_TEST_PACKAGE_START);
            output.append(FIELD_SEPARATOR);
            output.append(TestHelper.getNow().toString());
            output.append(FIELD_SEPARATOR);
            output.append(testType);
            output.append(FIELD_SEPARATOR);
            output.append(packageName);
            output.append(FIELD_SEPARATOR);
            output.append("0");
            output.append(FIELD_SEPARATOR);
            output.append(testMode.toUpperCase());

            writeToXPLogNoThrow(writer, output.toString());
        }
    }

    /**
     * A null writer is ignored. Writing is synchronized on the writer because test threads in the
     * same package share it, and each line is flushed at once.
     */
    private void writeToXPLogNoThrow(Writer writer, String line)
    {
    	if (writer == null)
    		return;
    	try
    	{
	    	synchronized(writer)
	    	{
	    		writer.write(line + "\n");
	    		writer.flush();
	    	}
	    }
    	catch(IOException ex)
    	{
    		System.err.println("Failed to write line to log");
    		ex.printStackTrace();
    	}
    }

    /**
     * Writes a plain-text block to the given writer and then rewrites the HTML header file from
     * scratch. The two calls from writeTestSuiteSummary build the same header text, so the second
     * write leaves identical content.
     */
    private void writeTestSuiteSummaryLine(FileWriter logWriter, int totalFailures, String testRunStatus)
    {
        String scope = calculateTestRunScope();
        boolean incompleteRun = TEST_RUN_STATUS_INCOMPLETE.equals(testRunStatus);

        // The package list appears only for distributed scope, using the list's own toString.
        String packageList = TEST_RUN_SCOPE_DISTRIBUTED.equals(scope) ? " - Packages Run: " + testAllOptions.distributedPackages.toString() : "";

        String distributedPackages = "\nTest Run Scope: " + scope + packageList;
        String distributedPackagesHTML = "\nTest Run Scope: <b>" + scope + "</b>" + packageList;

        // Make the status line very obvious if the test run ended un-expectedly
        String testRunStatusHTML = testRunStatus;
        if (incompleteRun)
        {
            // Reassigning the parameter changes only this call's text; the caller's status value
            // is untouched.
            testRunStatus = "#*#*#* incomplete *#*#*#";

            testRunStatusHTML = "<font size=\"+3\" color=\"red\">" + testRunStatus + "</font>";
        }

        String summaryBlockLine = "\n=======================================================\n";
        String summaryBlockPre = testMode + " " + testType + " tests complete.";
        String summaryBlockPreHTML = "<font size=\"+1\">" + testMode + " <B><font color=\"blue\">" + testType +
        "</font></B> tests complete.</font> ";

        String summaryStatus = "  Status: " + testRunStatus;
        String summaryStatusHTML="Status:&nbsp;&nbsp;<b>" + testRunStatusHTML + "</b>";

        String summaryTestsRun = "\nTests run: " + fTestResult.runCount() + " of " + testCasesToRun;
        String summaryTestsRunHTML = "\nTests run: " + fTestResult.runCount() + " of " + testCasesToRun;
        String summaryTestsFailed = " Tests failed: " + totalFailures;
        String summaryTestsFailedHTML = " Tests failed: <font size=\"+2\" color=\"magenta\">" + totalFailures + "</font>";
        String summaryTestsWithMsgs = "\nTests with messages: " + testsWithMessagesCount;

        try
        {
            logWriter.write("\n" + summaryBlockLine + summaryBlockPre + summaryStatus + distributedPackages+
                            summaryTestsRun + summaryTestsFailed + summaryTestsWithMsgs + summaryBlockLine + "\n");
        } catch (IOException ex) {
            //  Print out Text Message if xp log file writing fails.
            System.out.println("Exception occured while trying to write to " + testAllOptions.summaryLogFile + "...\n" + ex);
        }

        try
        {
            // The header file gets the same member prefix as the other logs, so each consortium
            // member has its own header.
            File fp = new File(summaryHeaderLogName);
            fp = appendConsortiumMemberNameToFileIfNeeded(fp);
            FileWriter summaryHeaderLogWriter = new FileWriter(fp);
            summaryHeaderLogWriter.write("\n</pre><hr>\n" + summaryBlockPreHTML + "\n" +
                                         summaryStatusHTML+"\n<br>"+distributedPackagesHTML+"\n<br>"+summaryTestsRunHTML+"<b>"+summaryTestsFailedHTML+"</b><br>"+summaryTestsWithMsgs+
                                         "<hr><pre>\n");
            summaryHeaderLogWriter.close();
        } catch (IOException ex) {
            //  Print out Text Message if xp log file writing fails.
            System.out.println("Exception occured while working with " + summaryHeaderLogName + "...\n" + ex);
        }
    }

    /**
     * The text logs get the summary block on every call. The comparison with the last archived log
     * is added only for partial or distributed runs. The XP end line is written at most once per
     * runner.
     */
    private void writeTestSuiteSummary(Writer writer, String testRunScope, String testRunStatus)
    {
        int totalFailures = fTestResult.errorCount() + fTestResult.failureCount();
        
        if (loggingActive)
        {
            this.writeTestSuiteSummaryLine(this.summaryLogWriter, totalFailures, testRunStatus);
            this.writeTestSuiteSummaryLine(this.firstFSCLineLogWriter, totalFailures, testRunStatus);

            if( !TEST_RUN_SCOPE_FULL.equals(testRunScope) )
            {
                // The comparison goes to the summary log only, after its summary block.
                generateTestNumberComparison(this.summaryLogWriter);
            }
        }

        if (loggingActive && !wroteXPLogSummary)
        {
            StringBuffer output     = new StringBuffer();

            output.append(VALUE_TEST_SUMMARY_END);
            output.append(FIELD_SEPARATOR);
            output.append("" + TestHelper.getNow());
            output.append(FIELD_SEPARATOR);
            output.append(testType);
            output.append(FIELD_SEPARATOR);
            output.append("" + fTestResult.runCount());
            output.append(FIELD_SEPARATOR);
            output.append("" + totalFailures);
            output.append(FIELD_SEPARATOR);
            output.append(testMode.toUpperCase());

            writeToXPLogNoThrow(writer, output.toString());
			wroteXPLogSummary = true;

        }

    }
    
    /**
     * Writes a package end line with the runs and errors since the last summary, errors meaning
     * JUnit errors plus failures. The stored totals are updated even when no line is written.
     */
    private void writeTestPackageSummary(PackageInfo packageInfo)
    {
    	int totalErrors = packageInfo.errorCount  + packageInfo.failureCount;
    	int totalRuns   = packageInfo.runCount;

    	if (packageInfo.packageName != null)
    	{
    		StringBuffer output = new StringBuffer();
    		output.append(VALUE_TEST_PACKAGE_END);
    		output.append(FIELD_SEPARATOR);
			output.append("" + TestHelper.getNow());
			output.append(FIELD_SEPARATOR);
			output.append(testType);
			output.append(FIELD_SEPARATOR);
			output.append(packageInfo.packageName);
			output.append(FIELD_SEPARATOR);
			output.append("" + (totalRuns - packageInfo.lastPackageCumulativeRuns));
			output.append(FIELD_SEPARATOR);
			output.append("" + (totalErrors - packageInfo.lastPackageCumulativeErrors));
			output.append(FIELD_SEPARATOR);
			output.append(testMode.toUpperCase());

			writeToXPLogNoThrow(packageInfo.writer, output.toString());
    	}
    	packageInfo.lastPackageCumulativeErrors = totalErrors;
    	packageInfo.lastPackageCumulativeRuns = totalRuns;
    }

    /**
     * Patches the status into the first line of the XP log, over the ten spaces that
     * writeTestSuiteHeader reserved, once the merged log has been written.
     */
    protected void updateXPStatusInLog(String testRunStatus)
    {
        RandomAccessFile raf = null;

        try
        {
            if(testAllOptions != null && !StringHelper.isEmpty(testAllOptions.xpLogFile))
            {

                // Opened read-write. A missing file is created empty, and the loop below then does
                // nothing.
                raf = new RandomAccessFile(testAllOptions.xpLogFile, "rw");   // read/write access

                byte byt = 0;
                long idx = 0L;

                // Each read trails idx by one, because readByte advances the pointer and seek
                // moves it back only to the old idx. So at idx k the byte read is at k-1, and the
                // first byte is read twice. A newline at position n is therefore found when idx is
                // n+1, and the seek lands on n-10, the first reserved space. incomplete fills all
                // ten spaces; complete leaves two.
                while (idx < raf.length())
                {
                    byt = raf.readByte();

                    raf.seek(idx);

                    if (byt == '\n')
                    {
                        raf.seek(idx - 11);

                        // update the test run status since we got this far
                        raf.writeBytes(testRunStatus);
                        break;
                    }
                    idx++;
                }
            }
        }
        catch (EOFException ex)
        {
            System.out.println("All Done");
        }
        catch (IOException ex)
        {
            //  Print out Text Message if xp log file writing fails.
            System.out.println("Exception occured while trying to reopen to " + testAllOptions.xpLogFile + "...\n" + ex);
        }
        finally
        {
            if(raf != null)
            {
                try
                {
                    raf.close();
                }
                catch(IOException ex)
                {
                }
            }
        }
    }// end of updateXPStatusInLog ()

    /**
     * Read in the supplied file and create a TreeMap of TestInfo objects.
     * @param logReader
     * @return
     */
    protected TreeMap readInLogFile(BufferedReader logReader)
    {
        // Reads until end of input or the first empty line, whichever comes first, and keeps only
        // ind_test lines. Entries are keyed by normalized test name so they line up with testList,
        // and a later line for the same name replaces the earlier one. A non-numeric fourth field
        // throws NumberFormatException, which is not caught here.
        String  line     = null;
        TreeMap result = new TreeMap();

        int fieldCount;
        String token;
        String testName;
        StringTokenizer tokenizer;
        TestInfo testInfo;

        try
        {
            do
            {
                line = logReader.readLine();

                if (!TestHelper.isEmpty(line))
                {
                    // StringTokenizer skips empty fields, so a blank value or one that contains a
                    // comma shifts the field positions counted below.
                    tokenizer = new StringTokenizer(line, FIELD_SEPARATOR, false);

                    // if this is a a test line entry then process it
                    if (tokenizer.hasMoreTokens() && VALUE_INDIVIDUAL_TEST.equals(tokenizer.nextToken()))
                    {
                        fieldCount = 1;

                        testInfo = new TestInfo();

                        testName = null;

                        // get the fields of this line
                        while (tokenizer.hasMoreTokens())
                        {
                            token = tokenizer.nextToken();
                            fieldCount++;

                            // test number
                            if (fieldCount == 4)
                            {
                                testInfo.setTestNumber(Integer.parseInt(token));
                            }
                            else if (fieldCount == 5)
                            {
                                // test name
                                testInfo.setTestName(token);
                                testName = token;
                            }
                            else if (fieldCount == 6)
                            {
                                // test class name
                                testInfo.setTestClassName(token);
                            }
                            else if (fieldCount == 7)
                            {
                                // status
                                testInfo.setTestStatus(token);
                            }

                        }
                        // normalize the test name so that it can be compared with the other logs
                        result.put(TestHelper.normalize(testName), testInfo);

                    }// end of if ()

                }// end of if ()
            }
            while (!TestHelper.isEmpty(line));

        } catch (IOException ex) {
            System.out.println("IO Exception Error: " + ex);
        }

        return(result);
    }

    /**
     * Compare the two input maps of tests run and find the differences. Then
     * write all the test differences to the provided logWriter.
     */
    protected void generateTestNumberComparison(FileWriter logWriter)
    {
        // The directory text is joined directly, so CUTS_DIR must end with a separator; for
        // example, /data/cuts/ gives /data/cuts/logs/. Sections are written in the order removed,
        // new broken, added, fixed, continuing. Each entry shows the full name, the coloured
        // status and a lookup link built from XP_TOOL_TEST_LOOKUP_URL and the test number.
        String logFilePath = System.getProperty("CUTS_DIR", "E:/cuts/") + "logs/";
        BufferedReader logReader = findLatestLog(logFilePath);
        TreeMap          lastTestList = null;

        try
        {
            if (logReader != null)
            {
                Iterator iter = null;

                lastTestList = readInLogFile(logReader);

                // see what's different between the tests we run and the last set run
                TreeMap[]diffTests = compareTreeMaps(testList, lastTestList);

                logWriter.write("</pre>\n==>> Comparing results with " + baseXPLogFileName +
                            " ====<br><br>\n");

                logWriter.write("\n-------- " + diffTests[REMOVED_TESTS].size() +
                            " Tests REMOVED    ---------------------------------------------<br>\n");
                logWriter.write(
                    "\n  **** If this list is long, it usually means the test run was not successful ****<br>\n");
                iter = diffTests[REMOVED_TESTS].values().iterator();
                while (iter.hasNext())
                {
                    TestInfo testInfo = (TestInfo)iter.next();

                    // Removed entries come from the archived log, so their number and status are
                    // the old ones.
                    logWriter.write(testInfo.getTestFullName() + " - " +
                                    testInfo.getTestStatusHTML() + " - <a href=\"" +
                                    XP_TOOL_TEST_LOOKUP_URL+testInfo.getTestNumber()+
                                    "\">Details</a><br>\n");
                }

                logWriter.write("\n-------- " + diffTests[NEW_BROKEN_TESTS].size() +
                            " New Broken Tests ---------------------------------------------<br>\n");
                iter = diffTests[NEW_BROKEN_TESTS].values().iterator();
                while (iter.hasNext())
                {
                    TestInfo testInfo = (TestInfo)iter.next();
                    logWriter.write(testInfo.getTestFullName() + " - " +
                                    testInfo.getTestStatusHTML() + " - <a href=\"" +
                                    XP_TOOL_TEST_LOOKUP_URL+testInfo.getTestNumber()+
                                    "\">Details</a><br>\n");
                }

                logWriter.write("\n-------- " + diffTests[ADDED_TESTS].size() +
                            " New Tests Added  ---------------------------------------------<br>\n");
                iter = diffTests[ADDED_TESTS].values().iterator();
                while (iter.hasNext())
                {
                    TestInfo testInfo = (TestInfo)iter.next();
                    logWriter.write(testInfo.getTestFullName() + " - " +
                                    testInfo.getTestStatusHTML() + " - <a href=\"" +
                                    XP_TOOL_TEST_LOOKUP_URL+testInfo.getTestNumber()+
                                    "\">Details</a><br>\n");

                }

                logWriter.write("\n-------- " + diffTests[FIXED_TESTS].size() +
                            " Tests Fixed      ---------------------------------------------<br>\n");
                iter = diffTests[FIXED_TESTS].values().iterator();
                while (iter.hasNext())
                {
                    TestInfo testInfo = (TestInfo)iter.next();
                    logWriter.write(testInfo.getTestFullName() + " - " +
                                    testInfo.getTestStatusHTML() + " - <a href=\"" +
                                    XP_TOOL_TEST_LOOKUP_URL+testInfo.getTestNumber()+
                                    "\">Details</a><br>\n");
                }

                logWriter.write("\n-------- " +
                            diffTests[CONTINUING_BROKEN_TESTS].size() +
                            " Tests Continue to fail ---------------------------------------------<br>\n");
                iter = diffTests[CONTINUING_BROKEN_TESTS].values().iterator();
                while (iter.hasNext())
                {
                    TestInfo testInfo = (TestInfo)iter.next();
                    logWriter.write(testInfo.getTestFullName() + " - " +
                                    testInfo.getTestStatusHTML() + " - <a href=\"" +
                                    XP_TOOL_TEST_LOOKUP_URL+testInfo.getTestNumber()+
                                    "\">Details</a><br>\n");

                }

                logWriter.write("<pre>\n");

            } else {
                // The fallback message is plain text, without the HTML markers used in the branch
                // above.
                logWriter.write("\nNot able to find last log file at '" + logFilePath + "'\n");
            }
        } catch (IOException ex) {
            System.out.println("IO Exception Error: " + ex);
        }
    }

    /**
     * Compare a new and old map of TestInfo objects and determine the differences between them
     * This method sorts the data so it can be displayed easily.
     * @param newMap   The new set of tests run
     * @param oldMap   The previous set of tests run
     * @return   Array element: 0 = New - ADDED_TESTS - A test that did not previously run; 1 = REMOVED_TESTS - A test did run last time, now it does not; 2 = FIXED_TESTS - A test that failed last time but passess this time
     */
    protected TreeMap[] compareTreeMaps(TreeMap newMap, TreeMap oldMap)
    {
        // Tests are matched by normalized name. For a test in both maps: an old pass and a new
        // fail go to new broken; any other change of status goes to fixed; an unchanged fail goes
        // to continuing; an unchanged pass is not listed. Tests found only in the new map are
        // added, and tests only in the old map are removed. Slot 3 holds new broken and slot 4
        // continuing; each map lists its entries in full-name order.
        TestInfo newTest;
        TestInfo oldTest;
        String   testName;

        ClassNameComparator comp = new ClassNameComparator();

        TreeMap addedTests            = new TreeMap(comp);
        TreeMap removedTests          = new TreeMap(comp);
        TreeMap fixedTests            = new TreeMap(comp);
        TreeMap newBrokenTests        = new TreeMap(comp);
        TreeMap continuingBrokenTests = new TreeMap(comp);

        Iterator iter = newMap.values().iterator();
        while (iter.hasNext())
        {
            newTest  = (TestInfo)iter.next();
            testName = TestHelper.normalize(newTest.getTestName());

            // test is in both sets
            if (oldMap.containsKey(testName))
            {
                // get the last test's data persistence object
                oldTest = (TestInfo)oldMap.get(testName);

                // did tests run between old and new maps
                if (!(oldTest.getTestStatus().equals(newTest.getTestStatus())))
                {
                    // test now fails that used to pass
                    if (STATUS_PASS.equals(oldTest.getTestStatus()))
                    {
                        newBrokenTests.put(newTest,newTest);
                    }
                    else  // an old broken test is passing this time
                    {
                        fixedTests.put(newTest,newTest);
                    }
                }
                else    // the test has the same status as before
                {
                    if (STATUS_FAIL.equals(oldTest.getTestStatus()))
                    {
                        continuingBrokenTests.put(newTest,newTest);
                    }
                }
            }
            else    // test is only in the new list
            {
                addedTests.put(newTest,newTest);
            }
        }

        iter = oldMap.values().iterator();
        while (iter.hasNext())
        {
            // The variable is reused here but holds entries from the old map.
            newTest  = (TestInfo)iter.next();
            testName = TestHelper.normalize(newTest.getTestName());

            // test is only in the old list
            if (!newMap.containsKey(testName))
            {
                removedTests.put(newTest,newTest);
            }
        }

        TreeMap[] returnMaps = new TreeMap[5];
        returnMaps[ADDED_TESTS]            = addedTests;
        returnMaps[REMOVED_TESTS]          = removedTests;
        returnMaps[FIXED_TESTS]            = fixedTests;
        returnMaps[NEW_BROKEN_TESTS]       = newBrokenTests;
        returnMaps[CONTINUING_BROKEN_TESTS] = continuingBrokenTests;

        return(returnMaps);

    }

    /**
     * Scans the .zip files in the directory and tries up to three of them for an xpacceptance log.
     * It returns a reader for the first one found, or null. secondFile and thirdFile only receive
     * files displaced from newistFile, so they hold earlier newest-so-far files in listing order.
     * A file older than the newest seen is not remembered, and equal timestamps keep the earlier
     * file.
     */
    protected BufferedReader findLatestLog(String logFilePath)
    {
        BufferedReader returnFileReader = null;

        File newistFile = null;
        File secondFile = null;
        File thirdFile  = null;
        File tf;

        LogFileFilter filter = new LogFileFilter("zip");

        File   pathName  = new File(logFilePath);
        String fileNames[] = null;

        if (pathName.exists())
            fileNames = pathName.list(filter);

        if (fileNames != null)
        {
            // get the three latest log files in the logs directory
            for (int i=0; i < fileNames.length; i++)
            {
                tf = new File(pathName.getPath(), fileNames[i]);
                if (newistFile != null)
                {
                    if (newistFile.lastModified() < tf.lastModified())
                    {
                        if (secondFile != null)
                        {
                            thirdFile = secondFile;
                        }
                        secondFile = newistFile;
                        newistFile = tf;
                    }
                }
                else
                {
                    newistFile = tf;
                }
            }
            // find the three latest xpacceptance xp logs in the logs directory
            if (newistFile != null)
            {
                returnFileReader = findXPLog(newistFile);
                if ((returnFileReader == null) && (secondFile != null))
                {
                    returnFileReader = findXPLog(secondFile);
                }
                if ((returnFileReader == null) && (thirdFile != null))
                {
                    returnFileReader = findXPLog(thirdFile);
                }
            }
        }
        return(returnFileReader);
    }

    /**
     * Opens the archive with JarFile, which reads any zip. It takes the first entry whose name
     * contains xpacceptance.log anywhere and copies it into memory using the platform default
     * charset. baseXPLogFileName is updated as a side effect. Returns null when no entry matches
     * or the archive cannot be read.
     */
    private BufferedReader findXPLog(File theFile)
    {
        JarFile      jarFile = null;
        BufferedReader br = null;

        try {
            jarFile = new JarFile(theFile.getPath());

            Enumeration enumEntries = jarFile.entries();

            ZipEntry tmpZipEntry;
            String   entryName;

                // Grab the log file if found, break when found
            while (enumEntries.hasMoreElements()) {
                tmpZipEntry = (ZipEntry)enumEntries.nextElement();
                entryName = tmpZipEntry.toString();

                if (entryName.indexOf("xpacceptance.log") >= 0) {
                    baseXPLogFileName = theFile.getAbsolutePath()+"->"+entryName;

                    // get the contents from the archive
                    InputStream is = jarFile.getInputStream(tmpZipEntry);
                    InputStreamReader isr = new InputStreamReader(is);

                    // copy the contents, closing the archive closes its entry streams
                    StringBuilder contents = new StringBuilder();
                    for (int ch = isr.read(); ch != -1; ch = isr.read())
                    {
                        contents.append((char)ch);
                    }

                    br = new BufferedReader(new StringReader(contents.toString()));
                    break;
                }
            }

        } catch (IOException e) {
            System.out.println("IO Exception Error: " + e);
        } finally {
            try {
                if (jarFile != null)
                {
                    jarFile.close();
                    jarFile = null;
                }
            } catch (IOException ex) {
                System.out.println("IO Exception Error: " + ex);
            }
        }
        return(br);
    }

    /**
     * Must run after doRun, because writeTestSuiteSummary, called from doRun's finally, still
     * writes to this writer.
     */
    protected void closeSummaryLogger()
    {
        if (loggingActive && summaryLogWriter != null)
            {
                try {
                    summaryLogWriter.close();
                } catch (IOException ex) {
                    //  Print out Text Message if summary file writing fails.
                    System.out.println("Exception occured while trying to close " + testAllOptions.summaryLogFile + "...\n" + ex);
                }
            }
    }

    protected void closeFirstLineLogger()
    {
        if (loggingActive && firstFSCLineLogWriter != null)
            {
                try {
                    firstFSCLineLogWriter.close();
                } catch (IOException ex) {
                    //  Print out Text Message if summary file writing fails.
                    System.out.println("Exception occured while trying to close " + testAllOptions.summaryLogFile + "...\n" + ex);
                }
            }
    }

    /**
     * super.start parses the JUnit arguments, loads the suite and calls doRun, which this class
     * overrides, so the whole run happens inside this call.
     */
    private TestResult runTests(String[] args, String runModeValue)
            throws Exception
    {
        TestResult result = null;
        // write to the screen the run mode (combined with consortium number if running consortium tests)
        getFPrinter().getWriter().println("-=-=-=-=-=-=-=-=-=[ " + runModeValue + " ]=-=-=-=-=-=-=-=-=-");
        getFPrinter().getWriter().println("Running " + runModeValue + " " + testType + " tests at " + TestHelper.getNow());
        getFPrinter().getWriter().flush();
        result = super.start(args);
        return(result);
    }

    /**
     * Printed in place of posting when posting is off. A null result means start caught an
     * exception before the run returned.
     */
    private String getTextRunSummary(TestResult result)
    {
        StringBuffer summary = new StringBuffer("\n\n********************************************************************************\n");

        if(result == null)
        {
            summary.append("ERROR: no test results defined\n");
        }
        else
        {
            summary.append("Tests run: " + result.runCount() + ", expected to run: " + result.runCount() + "\n");
            summary.append("Test run was: " + calculateTestRunStatus() + "\n");
            summary.append("Failed tests: " + result.failureCount() + "\n");
            summary.append("Errored tests: " + result.errorCount() + "\n");
        }

        return summary.toString();
    }
    
    /**
     * Failures plus errors over the expected count must be at most one fifth. For example, 8 of 40
     * gives 0.2, which passes, while 9 of 40 does not. With zero expected tests the ratio is NaN
     * or infinite, so the result is false.
     */
    private boolean isBelowFailureThreshold()
    {
        return ((double)(fTestResult.failureCount() + fTestResult.errorCount()) / (double)testCasesToRun) <= 0.20;
    }
    
    /**
     * With no options the scope is full. Otherwise a non-empty distributed list wins over the
     * include and exclude lists, which must all be non-null.
     */
    private String calculateTestRunScope()
    {
        String result = TEST_RUN_SCOPE_FULL;

        if(testAllOptions != null)
        {
            if(testAllOptions.distributedPackages.size() > 0)
            {
                result = TEST_RUN_SCOPE_DISTRIBUTED;
            }
            else
            {
                if(testAllOptions.excludePackages.size() > 0 || testAllOptions.includePackages.size() > 0)
                {
                    result = TEST_RUN_SCOPE_PARTIAL;
                }
            }
        }
        return result;
    }

    /**
     * Complete if all tests run else incomplete
     * @return
     */
    private String calculateTestRunStatus()
    {
        // For example, 40 counted and 40 run give complete, while 39 run give incomplete, as does
        // any run that stopped early.
        String result = TEST_RUN_STATUS_INCOMPLETE;

        if(fTestResult.runCount() == testCasesToRun)
        {
            result = TEST_RUN_STATUS_COMPLETE;
        }
        return result;
    }

    /**
     * Registers this runner as a listener, so JUnit's start, failure and end events reach
     * testStarted, testFailed and endTest. A suite whose declared mode does not suit the server is
     * failed instead of run. gatherXPLogFiles runs in finally, so the XP logs are merged even if
     * the suite throws.
     */
    public TestResult doRun(Test suite, boolean wait)
    {
        TestResult result = createTestResult();

        try
        {
            result.addListener(this);

            System.out.println("testCountTotal = " + suite.countTestCases());
            testCasesToRun = suite.countTestCases();

            long startTime = TestHelper.getNow().getTime();
            if(testCanRunInThisContext(suite, result))
            {
                // The leftover-data flags go only to a DestinyTestSetup suite, and only when
                // detection is on. The setup is also stored in the thread's context under
                // TEST_SETUP.
                if(suite instanceof DestinyTestSetup)
                {
                    if(detectLeftoverData)
                    {
                        DestinyTestSetup dSuite = (DestinyTestSetup)suite;
                        dSuite.setPerformDatabaseCleanup(cleanupLeftoverData);
                        dSuite.setCheckDatabaseDirty(detectLeftoverData);

                        UserContext.getMyThreadUserContext();
                        UserContext.putMyTransientObject("TEST_SETUP", dSuite);
                    }
                }
                suite.run(result);

                // Clean up any resources that we don't need anymore.
                System.gc();
            }

            long endTime = TestHelper.getNow().getTime();
            long time = (endTime - startTime);

            getFPrinter().getWriter().println("\nElapsed Time: " + formatTimeInMillisToString(time));
            // JUnit's own summary is printed through reflection with a run time of zero, because
            // the elapsed time was already printed just above.
            fPrinterPrint(getFPrinter(), result, 0);
            getFPrinter().getWriter().println();
            getFPrinter().getWriter().flush();

        }
        finally
        {
            gatherXPLogFiles(suite);
        }
        pause(wait);
        return result;
    }
    
    public Test getTest(String suiteClassName)
    {
        return super.getTest(suiteClassName);
    }
    
    /**
     * Wraps JUnit's start. Before the tests it resets the message buffer, reads the leftover-data
     * flags and opens the text logs. Exceptions are printed, and null is then returned. In finally
     * the text logs are closed, and the XP log is either posted or replaced by a printed text
     * summary.
     */
    public TestResult start(String[] args) throws Exception
    {
        TestResult result = null;
        messages = new StringBuffer();
        
        try
        {
            initializeLeftoverDataChecking();
            openLogFile();

            // This local mode only labels the console banner; log lines use the testMode field,
            // which comes from a system property.
            String testMode = isServerRunningInConsortiumMode() ? TEST_MODE_CONSORTIUM : TEST_MODE_DISTRICT;

            result = runTests(args, testMode);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            closeSummaryLogger();
            closeFirstLineLogger();

            if (sendXPLogToServer)
            {
                // A unit run may post even when incomplete if it stays within the threshold. For
                // example, 30 run out of 40 with 5 failures posts, because the ratio 5/40 uses the
                // expected count.
                if (TEST_RUN_STATUS_COMPLETE.equals(calculateTestRunStatus()) || 
                   (TEST_TYPE_UNIT.equalsIgnoreCase(testType) && isBelowFailureThreshold()))
                {
                    writeXpLogToXpServer();
                }
                else
                {
                    System.out.println("Test run was incomplete, not posting logs to XP server");
                }
            }
            else
                {
                System.out.println(getTextRunSummary(result));
            }
        }

        return result;
    }

    protected void openLogFile()
    {
        // Both text logs begin with a Running line, and the first-line log name is relative to the
        // working directory. A failed open leaves that writer null.
        if (loggingActive)
        {
            try
            {
                File fp = new File(testAllOptions.summaryLogFile);
                fp = appendConsortiumMemberNameToFileIfNeeded(fp);
                
                
                summaryLogWriter = new FileWriter(fp);
                summaryLogWriter.write("Running " + testMode + " " + testType + " tests at " + TestHelper.getNow() + "\n");
            }
            catch (IOException ex)
            {
                //  Print out Text Message if summary file writing fails.
                System.out.println("Exception occured while trying to open to " + testAllOptions.summaryLogFile + "...\n" + ex);
            }

            try
            {                
                File fp = new File(firstFSCLineLogName);
                fp = appendConsortiumMemberNameToFileIfNeeded(fp);
                
                
                firstFSCLineLogWriter = new FileWriter(fp);
                firstFSCLineLogWriter.write("Running " + testMode + " " + testType + " tests at " + TestHelper.getNow() + "\n");
            }
            catch (IOException ex)
            {
                //  Print out Text Message if summary file writing fails.
                System.out.println("Exception occured while trying to open to " + firstFSCLineLogName + "...\n" + ex);
            }
        }
    }// end of openLogFile ()

    /**
     * The process ends with exit code -1 when there is no result or any failure or error, 0 when
     * all tests pass, and -2 when start itself throws.
     */
    public void run(String[] args)
    {
        try
        {
            TestResult r= start(args);

            if(r == null || !r.wasSuccessful())
            {
                System.exit(-1);
            }
            System.exit(0);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.err.println(e.getMessage());
            System.exit(-2);
        }
    }
  
    /**
     * JNDI properties for the JBoss naming client are set before any runner is built. The
     * testall.detail.logfile property chooses between a file-backed runner and a console runner.
     * Neither path goes through createInstance, so no command-line TestAllOptions are applied.
     */
    public static void main(String args[])
    {
        DestinyTestRunner aTestRunner = null;
        //  Put file to check in outputfile Parameter...
        String outputFilename = null;

        // set up the jndi properties for jnp access
        String url = "jnp://localhost:1099";

        System.setProperty("java.naming.factory.initial", "org.jnp.interfaces.NamingContextFactory");
        System.setProperty("java.naming.provider.url", url);

        outputFilename = System.getProperty("testall.detail.logfile");
        System.out.println("DetailLogFile: " + outputFilename);

        if (outputFilename != null) {
            try
            {
                aTestRunner = new DestinyTestRunner(outputFilename);
            }
            catch (java.io.FileNotFoundException fex)
            {
               System.out.println("Could not find file " + outputFilename);
            }
        }
        else
        {
            aTestRunner = new DestinyTestRunner();
        }
        aTestRunner.run(args);
    }// end of main ()

    /**
     * Runs a suite extracted from a TestCase subclass.
     */
    static public void run(Class testClass)
    {
        // Delegates to JUnit's static run(Test), which builds a plain JUnit TestRunner rather than
        // one of this class.
        run(new TestSuite(testClass));
    }

    /**
     * Reads the private fPrinter field of JUnit's TestRunner by reflection, making it accessible
     * only for the read and restoring the flag afterwards. A missing or unreadable field becomes a
     * RuntimeException.
     */
    protected ResultPrinter getFPrinter()
    {
        ResultPrinter ret = null;
        try {
            Field fPrinterField = TestRunner.class.getDeclaredField("fPrinter");

            if(!fPrinterField.isAccessible())
            {
                fPrinterField.setAccessible(true);
                ret = (ResultPrinter)fPrinterField.get(this);
                fPrinterField.setAccessible(false);
            }
            else
            {
                ret = (ResultPrinter)fPrinterField.get(this);
            }
            return ret;
        }
        catch (NoSuchFieldException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    private void fPrinterPrint(ResultPrinter fPrinter, TestResult result, int elapsedTime)
    {
        try {
            // Calls ResultPrinter's non-public print(TestResult, long) the same way, restoring
            // accessibility after the call.
            Method privatePrintMethod = ResultPrinter.class.getDeclaredMethod("print", new Class[]{TestResult.class, long.class});
            if(!privatePrintMethod.isAccessible())
            {
                privatePrintMethod.setAccessible(true);
                privatePrintMethod.invoke(fPrinter, new Object[]{result, (long)elapsedTime});
                privatePrintMethod.setAccessible(false);
            }
            else
            {
                privatePrintMethod.invoke(fPrinter, new Object[]{result, (long)elapsedTime});
            }
        }
        catch (NoSuchMethodException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
        catch (InvocationTargetException ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * Receives the start and end of each test when installed as serverLogger. End names carry the
     * Class.toString prefix, while start names are JUnit's text form of the test.
     */
    public interface OnServerLogger
    {
    	public abstract void logTestStart(String testName);

    	public abstract void logTestEnd(String testName);

    }
    
    /**
     * Returns what test type the test is or null if the test does not define
     * a test type.  Tests are specified as one of two types: CONSORTIUM
     * and DISTRICT.  When running in consortium mode district mode tests
     * DO run.  When running in district mode consortium tests DO NOT run.
     * 
     * @param clazz
     * @return
     */
    public static String getTestModeFromTestClass(Class clazz)
    {
    	// Reads a static TEST_MODE field declared on the class itself, not an inherited one. A
    	// missing or inaccessible field gives null, and a non-String value throws
    	// ClassCastException.
    	String testMode = null;
    	
    	try
    	{
    		Field testModeField = clazz.getDeclaredField("TEST_MODE");
    		testMode = (String)testModeField.get(clazz);
    	}
    	catch (IllegalAccessException ex)
    	{
    			//  Ignore it, will return null...
    	}
    	catch (NoSuchFieldException ex)
    	{
    			//  Ignore it, will return null...
    	}
    	return testMode;
    }
    
    /**
     * Unwraps TestSetup and TestSuite wrappers down to the first contained test.
     */
    public static Test getTestFromSuiteWrappers(Test test)
    {
    	// Recurses through TestSetup and TestSuite layers and returns the first leaf. Mode and
    	// name checks therefore look only at a suite's first test, and an empty suite makes
    	// nextElement throw.
    	if(test instanceof TestSetup) 
    	{
    		test = getTestFromSuiteWrappers(((TestSetup)test).getTest());
    	}
        if(test instanceof TestSuite) 
        {
            test = getTestFromSuiteWrappers((Test)((TestSuite)test).tests().nextElement());
        }
        return test;
    }
    
    /**
     * Returns the test mode for the given test.  The given test 
     * cannot be null.
     * @param test
     * @return
     */
    public static String getTestMode(Test test)
    {
   		test = getTestFromSuiteWrappers(test);
    	return getTestModeFromTestClass(test.getClass());
    }
    
    public static String getTestName(Test test)
    {
   		test = getTestFromSuiteWrappers(test);
   		return test.getClass().getName();
    }
    
    /**
     * Looks for a public RUNS_STANDALONE field, inherited ones included, on the first leaf test.
     * Any failure, such as a missing field or a non-Boolean value, gives false.
     */
    public static boolean runsStandalone(Test test)
    {
    	boolean standalone = false;
    	try
    	{
    		test = getTestFromSuiteWrappers(test);
			Class clazz = test.getClass();
    		Field f = clazz.getField("RUNS_STANDALONE");
    		standalone = ((Boolean)f.get(test)).booleanValue();
    	}
    	catch (Exception ex)
    	{
    		// ignore, test is not standalone
    	}
    	
    	return standalone;
    }
    
    /**
     * Returns true if the given test can run in the current context.
     * As of the writing of this comment a test can only run in either 
     * district or consortium mode.  This result is checked against 
     * the deployed server's context to see if it is running as a district-
     * mode deploy or a consortium deploy.
     * 
     * If the context isn't right then the test suite is completed failed with
     * an explanation.
     * 
     * @param test
     * @param result
     * @return
     */
    public static boolean testCanRunInThisContext(Test test, TestResult result)
    {
    	// Only tests marked CONSORTIUM are rejected, and only when the server is not in consortium
    	// mode. DISTRICT or unmarked tests always pass this check.
    	boolean ok = true;
        String testMode = DestinyTestRunner.getTestMode(test);

        if(testMode != null)
        {
        	if(TEST_MODE_CONSORTIUM.equalsIgnoreCase(testMode) && 
        	   !isServerRunningInConsortiumMode())
        	{
        		failTestSuite(result, test, "Consortium tests can run only in a consortium product.  The destiny server is not currently in consortium mode");
        		ok = false;
        	}
        }
    	return ok;
    }
    
    public static boolean isServerRunningInConsortiumMode()
    {
    	boolean result = false;
    	try
    	{
    		// Any failure to reach a context manager installs the default district manager as a
    		// side effect and reports district mode.
    		result = ContextManager.getContextManager().isInConsortiumMode();
    	}
    	catch(Exception ex)
    	{
    		// When no context manager can be found use the default context manager.
    		DefaultDistrictContextManager.useAsContextManager();
    	}
	return result;
    }

    /**
     * Fail each test case instance in the test suite result with the explanation given in message
     * @param result
     * @param test
     * @param message
     */
    public static void failTestSuite(TestResult result, Test test, String message)
    {
    	failTestSuite(result, test, message, null);
    }
    
    /**
     * Unwraps one TestSetup layer, then fails each direct child of a suite. Children must be
     * TestCase instances or the cast throws. Any other kind of test is reported by throwing, since
     * there is no case to fail.
     */
    public static void failTestSuite(TestResult result, Test test, String message, Throwable th)
    {
        if(test instanceof TestSetup)
        {
            test = ((TestSetup)test).getTest();
        }

        if(test instanceof TestSuite)
        {
            for(Enumeration enumeration = ((TestSuite)test).tests(); enumeration.hasMoreElements();)
            {
                test = (Test)enumeration.nextElement();
                failTestCase(result, (TestCase)test, message, th);
            }
        }
        else if(test instanceof TestCase)
        {
            failTestCase(result, (TestCase)test, message, th);
        }
        else
        {
        	String testName = DestinyTestRunner.getTestName(test);
            throw new RuntimeException("Failed to run test " + testName + ".  " + message);
        }
    }

    /**
     * Returns true when the TEST_STRATEGY system property is the distributed strategy.
     * @return
     */
    public static boolean isDistributedMode()
    {
    	// An unset property gives false; the comparison ignores case.
    	return TEST_STRATEGY_DISTRIBUTED.equalsIgnoreCase(System.getProperty(TEST_STRATEGY));
    }
    
    /**
     * This is used in our DestinyTestCase framework so that they can determine if they should
     * log to the server or not.
     * @return
     */
    public static boolean isSuppressServerSideLogger()
    {
    	return getThreadTransientBoolean("DISABLE_SERVER_LOGGER");
    }
    
    public static void setSuppressServerSideLogger(boolean suppress)
    {
    	setThreadTransientProperty("DISABLE_SERVER_LOGGER", suppress);
    }
    
    public static boolean isRunningTestWithTransaction()
    {
    	return getThreadTransientBoolean("RUNNING_TEST_WITH_TRANSACTION");
    }
    
    public static void setRunningTestWithTransaction(boolean value)
    {
    	setThreadTransientProperty("RUNNING_TEST_WITH_TRANSACTION", value);
    }
    
    /**
     * True only when the transient object is the String true, ignoring case. The setter stores
     * true, or stores null to clear the flag.
     */
    private static boolean getThreadTransientBoolean(String propertyName)
    {
    	UserContext userContext = UserContext.getMyThreadUserContext();
    	
    	String disableProperty = (String)userContext.getTransientObject(propertyName);
    	return ((disableProperty != null) &&
        		("true".equalsIgnoreCase(disableProperty)));
    }
    
    private static void setThreadTransientProperty(String propertyName, boolean suppress)
    {
    	UserContext userContext = UserContext.getMyThreadUserContext();
    	
    	if(suppress)
    	{
    		userContext.putTransientObject(propertyName, "true");
    	}
    	else
    	{
    		userContext.putTransientObject(propertyName, null);
    	}
    }
    
    /**
     * Returns true if the given test is a consortium test.
     * 
     * 
     * @param t
     * @return
     */
    public static boolean isConsortiumTest(Test t)
    {
    	return TEST_MODE_CONSORTIUM.equalsIgnoreCase(getTestMode(t));
    }
    
    protected static void failTestCase(TestResult result, TestCase testCase, String message)
    {
    	failTestCase(result, testCase, message, null);
    }
    
    protected static void failTestCase(TestResult result, TestCase testCase, String message, Throwable th)
    {
        // testName = "[TestCase]":"[TestName]"
        String testName = DestinyTestRunner.getTestName(testCase) + "." + testCase.getName();

        // Going through TestResult means every listener, this runner included, sees a normal
        // start, error and end. startTest is skipped for a DestinyTestCase that has already begun,
        // so its start is not reported twice.
        boolean alreadyRan = false;
        if(testCase instanceof DestinyTestCase) 
        {
        	alreadyRan = ((DestinyTestCase)testCase).isRunStarted();
        }
        
        if(!alreadyRan)
        {
	        result.startTest(testCase);
        }
        // When a cause is given, its stack trace is appended to the message, because the reported
        // error is a new RuntimeException rather than the cause itself.
        String exception = th != null ? "\r\nException: " + JDCUtils.stackTraceToString(th): ""; 
        result.addError(testCase, new RuntimeException("Failed to run test " + testName + ".  " + message + exception));
        result.endTest(testCase);
    }
}// end of DestinyTestRunner ()
