package com.lanvalix.fsc.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.test.testsizes.Size;
import com.lanvalix.fsc.test.testsizes.SizeFilter;
import com.meterware.httpunit.HttpUnitOptions;
import com.meterware.httpunit.WebForm;
import com.meterware.httpunit.WebResponse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.apache.commons.codec.binary.Base64;

/*********************************************************************************************
 * THIS FILE CONTAINS OVERRIDES OF JUNIT CODE COMPONENTS FOR THE SPECIFIC NEEDS OF DESTINY 
 *********************************************************************************************/
public abstract class DestinyTestCase extends TestCase {

    /**
     * Returns an additional test setup whose setUp() and tearDown() are run together
     * with this test's own setUp() and tearDown(), or null if there is none.
     */
    protected DestinyTestSetup createTestSetupIfDidNotExistBefore() {
        // Null means no extra setup. Subclasses override this to supply one.
        return null;
    }

    /**
     * Creates the setup and stores it in a "setup" field declared by the runtime class itself,
     * not a superclass. Returns null if that field is absent or already set.
     */
    protected final DestinyTestSetup createInSetupFieldIfDidNotExistBefore(
            java.util.function.Supplier<? extends DestinyTestSetup> newSetup) {
        try {
            Field fSetup = getClass().getDeclaredField("setup");
            fSetup.setAccessible(true);
            if (fSetup.get(this) != null) {
                return null;
            }

            DestinyTestSetup setup = newSetup.get();
            fSetup.set(this, setup);
            return setup;
        } catch (NoSuchFieldException ex) {
            return null;
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }
    

    
	/**
	 * Outside distributed mode, prepares the system properties and runs the optional
	 * test setup returned by createTestSetupIfDidNotExistBefore(), then calls the
	 * standard JUnit setUp().
	 *  
	 * @see junit.framework.TestCase#setUp()
	 * @throws Exception 
	 */
	@Override
	protected void setUp() throws Exception {
	    // In distributed mode neither the properties nor the extra setup are touched here, so
	    // setup stays null and tearDown skips it.
	    if ( ! DestinyTestRunner.isDistributedMode() ) {
	        DestinyTestRunner.setupSystemProperties(); //make as-is behavior
	        DestinyTestRunner.isServerRunningInConsortiumMode();//re-cache
	        
            setup = createTestSetupIfDidNotExistBefore();
            if ( setup != null ) {
                // getDeclaredMethod only sees the runtime class itself, so setUp must be declared
                // on that concrete class. setAccessible is needed because setUp is protected.
                Method mSetUp = setup.getClass().getDeclaredMethod("setUp");
                mSetUp.setAccessible(true);
                mSetUp.invoke(setup);
            }
	    }
		// The extra setup runs before the JUnit setUp. tearDown undoes them in reverse order.
		super.setUp();
	}
	
	/** For a test without a name constructor: JUnit sets the name of the method to run. */
    public DestinyTestCase()
    {
      super();
      timings = new TestTimings();
      runStarted = false;
      setUpCharacterEncoding();
      setUpLanguage();
    }

	/**
	 * Uses the public method whose name equals the given name, otherwise the last
	 * public method whose name contains it.
	 */
    public DestinyTestCase(String s)
    {
      super();
      timings = new TestTimings();
      runStarted = false;
      String backupMethodName = null;
      
      // An exact name match stops the scan. Otherwise the last method whose name contains s wins,
      // and since getMethods has no fixed order, several partial matches give an arbitrary pick.
      // With no match the name stays null, and runTest then fails assertNotNull.
      Method[] methods = this.getClass().getMethods();
      for ( int i=0, j=methods.length; i<j; i++ ){
    	  if ( methods[i].getName().indexOf(s) != -1 ) {
    		  backupMethodName = methods[i].getName();
    		  if ( methods[i].getName().equals(s) )
    			  break;
    	  }
      }
      setName(backupMethodName);
      
      // These are JVM-wide system properties, so the most recently constructed instance decides
      // their values until runTestOnce sets the encoding again.
      setUpCharacterEncoding();
      setUpLanguage();
    }
	
	private Test setup = null;
	

	
	/**
	 * Calls the standard JUnit tearDown(), then the tearDown() of the optional test setup.
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
	        super.tearDown();
	        if ( setup != null ) {
	            Method mTearDown = setup.getClass().getDeclaredMethod("tearDown");
	            mTearDown.setAccessible(true);
	            mTearDown.invoke(setup);
	        }
	}
	
	/**
	 * Runs setUp().
	 * @throws Exception
	 */
	protected void doSetUp() throws Exception {
		setUp();
	}
	
	/**
	 * Creates the Destiny specific test result.
	 */
	protected TestResult createResult() {
		return new DestinyTestResult();
	}
	

	
	//
	//	>> BEGIN Character Encoding
	//
	
	private void setUpCharacterEncoding()
	{
		impl_setUpTestSystemProperty("TEST_ENCODING", KEY_CHARACTER_ENCODING);
	}
	
	private void setUpLanguage()
	{
		impl_setUpTestSystemProperty("TEST_LANGUAGE", KEY_LANGUAGE);
	}
	
	/**
	 * getDeclaredField ignores superclasses, so the field must be declared on the concrete test
	 * class. A missing field, wrong modifiers or a non-String type all end in the catch below and
	 * clear the property.
	 */
	private void impl_setUpTestSystemProperty(String declaredFieldName, String propertyKey)
	{
		Field testField = null;
		
		try {
			// get the declared field, if any.  it must be public static final:
			//
			testField = this.getClass().getDeclaredField(declaredFieldName);		
				
			// ensure the modifiers are PUBLIC STATIC FINAL:
			//
			final int EXPECTED_MODIFIERS = Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL;
			// Only checks that the three bits are present, so other modifiers are allowed.
			if      ((testField.getModifiers() & EXPECTED_MODIFIERS) != EXPECTED_MODIFIERS
				     || testField.getType() != String.class)
				throw new IllegalArgumentException(declaredFieldName + " should be static public final String");
			
			// modifiers good, so now set the system property for this:
			//
			System.setProperty(propertyKey, (String)testField.get(this.getClass()));
		}
		catch (Exception ex) { // NoSuchFieldException, IllegalAccessException, 
			System.clearProperty(propertyKey);
		}
	}
	
	/** Overrides the base TestCase.runBare so that if a property is set, the test will
	 * be run a second time, if it fails the first time. If the test fails twice,
	 * then the last Throwable will be thrown.
	 * If it fails first time but not the second time, a warning is printed.
	 *  
	 */
	public void runBare() throws Throwable {
        int runs = 0;
        // Any non-empty value turns retrying on, "false" included.
        boolean doubleRunTest = !StringHelper.isEmpty(System.getProperty("doubleRunFailingTest"));
        boolean passed = false;
        Throwable resultThrowable = null;
        // runs counts failures, so there are at most two attempts and only one without the
        // property.
        do {
            try {
                runTestOnce();
                passed = true;
            } catch (Throwable t) {
                resultThrowable = t;
                passed = false;
                runs++;
            }
        } while (doubleRunTest && runs < 2 && !passed);
        // resultThrowable is always set when passed is false, so the last failure is the one
        // thrown.
        if (!passed && resultThrowable != null) throw resultThrowable;
        if (passed && runs > 0) {
            System.out.println("\r\n********** WARNING Test '" + super.getName() + "' failed then passed!********");
        }
	}
	
	/**
	 * Runs setUp(), the test and tearDown() once, recording timings and restoring the
	 * context, context manager and locale settings afterwards.
	 * On failure the last response and screenshot are dumped and the failing form name is recorded.
	 * 
	 * @throws Throwable
	 */
	
	void runTestOnce() throws Throwable {
	    
	        UserContext userContext = UserContext.getMyThreadUserContext();
	        userContext.putTransientObject(PROPERTY_CURRENT_RUNNING_TEST, this.getClass().getName() + "." + this.getName());

	        // Cleared first so a form name from an earlier failure on this thread is not reported
	        // for this test.
	        failingFormName.set(null);
	        
	        String prevContextName = null;
	        if (ContextManager.hasContextManagerBeenInstantiated()) {
	            prevContextName = userContext.getContextName();
	        }
	        
	        // These defaults are restored in the outer finally if reading the locale helper throws
	        // before they are replaced.
	        LocaleHelper.PreferredLanguage savedPreferredLanguage = LocaleHelper.PreferredLanguage.ENGLISH;
	        String savedCurrentLocale = "en,US, ";
	        
	        try {
	        	LocaleHelper lh = UserContext.getMyContextLocaleHelper();
	        	savedPreferredLanguage = lh.getPreferredLangauge();
	        	savedCurrentLocale = lh.getCurrentLocale();
	            TestSetup mySetup = DestinyTestSetup.getTestSetup();
	            DestinyTestSetup dts = null;
	            if (mySetup != null && mySetup instanceof DestinyTestSetup) {
	                dts = (DestinyTestSetup) mySetup;
	                if (dts.isCheckDatabaseDirty()) dts.initializeDatabaseCounts();
	            }
	            
	            ContextManager prevContextManager = null;
	            // For standalone and consortium tests the context manager is put back afterwards,
	            // which means null if none existed before.
	            boolean standAlone = DestinyTestRunner.runsStandalone(this) || DestinyTestRunner.isConsortiumTest(this);
	            if (standAlone && ContextManager.hasContextManagerBeenInstantiated()) {
	                prevContextManager = ContextManager.getContextManager();
	            }
	            
	            if (timings != null) timings.setBeforeSetUp(System.currentTimeMillis());
	    	    
	    	    // Re-applied on every attempt because the finally below clears this property after
	    	    // each run.
	    	    setUpCharacterEncoding();
	    		// If setUp throws, the inner finally is skipped: no tearDown, no context-manager
	    		// restore and no database count check.
	    		setUp();
	    		
	    		try {
	    			if (timings != null) timings.setBeforeTest(System.currentTimeMillis());
	    			runTest();
	    		}
	    		finally {
	    			if (timings != null) timings.setBeforeTearDown(System.currentTimeMillis());
	    			tearDown();
	    			if (timings != null) timings.setAfterTearDown(System.currentTimeMillis());
	    			
	                if (standAlone) {
	                    ContextManager.setContextManager_TEST_ONLY(prevContextManager);
	                }
	                
	                if (dts != null && dts.isCheckDatabaseDirty()) dts.compareDatabaseCounts();
	                
	    			System.clearProperty(KEY_CHARACTER_ENCODING); // remember to clear this if it was set
	    			System.clearProperty("USING_LEGACY_LANVALIX_EBOOKS"); // remember to clear this if it was set
	    		}
	        } catch (Throwable th) {
	            // keep the last response and form of the failing test, then rethrow
	            safeWriteResponseToFile();
	            // Read after the dump, while the failing response is still the thread's current
	            // one.
	            failingFormName.set(safeGetFailingFormName());
	            throw th;
	        } finally {
	            if (ContextManager.hasContextManagerBeenInstantiated()) {
	                String finalContextName = userContext.getContextName();
	                // The check only runs when a context name was captured before the test.
	                if (prevContextName != null && !prevContextName.equalsIgnoreCase(finalContextName)) {
	                    System.err.println("Thread " + Thread.currentThread().getName() + ": Test "
	                            + this.getName() + " changed the context from " + prevContextName + " to "
	                            + finalContextName);
	                    userContext.setContextName(prevContextName);
	                }
	            }
	            
	        	// the thread is reused by later tests, so clear its current response
	        	currentThreadWebResponse.set(null);
	            // The thread is reused by later tests, so the running-test marker is cleared.
	            userContext.putTransientObject(PROPERTY_CURRENT_RUNNING_TEST, null);
	            
	            LocaleHelper lh = UserContext.getMyContextLocaleHelper();
	            lh.setPreferredLanguage(savedPreferredLanguage);
	            lh.setCurrentLocale(savedCurrentLocale);
	        }
	}
	
    /**
     * The last httpunit response of each thread (released httpunit jars keep none), read when a test fails.
     */
    public static final ThreadLocal<WebResponse> currentThreadWebResponse = new ThreadLocal<WebResponse>();

    /**
     * Per thread, so parallel tests each see the form name of their own last failure.
     */
    public static ThreadLocal<String> failingFormName = new ThreadLocal<>();

    private String safeGetFailingFormName() {
        String result = null;
        try {
            WebResponse response = currentThreadWebResponse.get();
            if (response != null) {
                WebForm[] forms = response.getForms();
                if (forms != null && forms.length > 0) {
                    // Takes the last form on the page.
                    WebForm form = forms[forms.length - 1];
                    if (form != null) {
                        result = form.getName();
                    }
                }
            }
        } catch (Exception ex) {
            System.err.println("Failed to read test response");
        }
        return result;
    }
    
    private void safeWriteResponseToFile() {
        String machineName = "";
        try {
            // The host name keeps dumps from several machines apart in a shared folder, for
            // example "testFoo.host1.html".
            machineName = InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            machineName = "UNKNOWN";
        }
        String dumpPath = System.getProperty("FAILED_AT_RESPONSE_DUMP_LOCATION");
        // Nothing is dumped unless the property names a path that already exists.
        if (dumpPath != null && new File(dumpPath).exists()) {

            //First httpUnit
            String httpUnitFileName = dumpPath + "/" + getName() + "." + machineName + ".html";
            try {
                WebResponse response = currentThreadWebResponse.get();
                if (response != null) {
                    FileHelper.write(response.getText(), httpUnitFileName, "UTF-8", false);
                }
            } catch (Exception ex) {
                System.err.println("Failed to write test response to file " + httpUnitFileName);
                ex.printStackTrace();
            }

            //Then selenium
            String seleniumScreenshotFileName = dumpPath + "/" + getName() + "." + machineName + ".png";
            
            try {
                //the screenshot is a base64 string held in a ThreadLocal field
                String ss = getSeleniumScreenshot();
                //Do not write a file containing an empty string
                if (!StringHelper.isEmptyOrWhitespace(ss)) {
                    File outputFile = new File(seleniumScreenshotFileName);
                    // A leftover file is deleted first. If it cannot be deleted, only the
                    // screenshot is skipped and the HTML dump is kept.
                    if (outputFile.exists()) {
                        if (!outputFile.delete()) {
                            throw new IOException("Could not delete file " + seleniumScreenshotFileName);
                        }
                    }
                    //base64decode func requires bytes array, not String
                    byte[] bytes = Base64.decodeBase64(ss.getBytes());
                    // ImageIO.read returns null for bytes it cannot decode. write then throws, and
                    // the catch below reports it.
                    BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                    ImageIO.write(img, "png", outputFile);
                }
            } catch (Exception ex) {
                System.err.println("Failed to write selenium screenshot to file " + seleniumScreenshotFileName);
                ex.printStackTrace();
            }
        }
    }
    
    //
    //	>> BEGIN Testing Features
	//
	
	public long getBeforeSetUp() {
		// 0 when no timings object was given.
		if (timings != null) return timings.getBeforeSetUp();
		return 0;
	}
	
	public long getBeforeTest() {
		if (timings != null) return timings.getBeforeTest();
		return 0;
	}
	
	public long getBeforeTearDown() {
		if (timings != null) return timings.getBeforeTearDown();
		return 0;
	}
	
	public long getAfterTearDown() {
		if (timings != null) return timings.getAfterTearDown();
		return 0;
	}
    
    //
    //	>> BEGIN Test Suite Selectivity
    //
    
    private static SizeFilter smallSizeFilter = new SizeFilter(EnumSet.of(Size.SMALL));
    
    /**
     * Only methods declared on the class itself are checked, not inherited ones.
     */
    public static List<String> getNonSmallTestNames(Class testClass) {
        Method[] methods = testClass.getDeclaredMethods();
        List<String> nonSmallTests = new ArrayList<>();
        for (Method m : methods) {
            if (m.getName().startsWith("test") && !smallSizeFilter.isAllowed(m)) {
                nonSmallTests.add(m.getName());
            }
        }
        return nonSmallTests;
    }
    
    /** returns a TestSuite containing specific test methods
     * to run, specified by the system property test_methods.
     * Test methods are separated by colon, and format is:
     * test_methods=testMyTest
     * The tests of the returned suite are sorted by name.
     */
    public static TestSuite getSpecificTestMethods(Class clazz) {
    	TestSuite result = null;
    	String testsToRun = System.getProperty("test_methods");
        // Defaults to 3. A non-numeric value throws NumberFormatException.
        int longRunningMode = Integer.parseInt(System.getProperty("long_running_mode", String.valueOf(3)));
    	if (testsToRun != null && !testsToRun.isEmpty()) {
	    	result = new TestSuite();
	    	// "testA:testB" gives two tests. Each token passes through the constructor's substring
	    	// match, so a partial name picks a containing method. A token whose construction fails
	    	// is logged and skipped.
	    	StringTokenizer tokenizer = new StringTokenizer(testsToRun, ":");
	    	while (tokenizer.hasMoreTokens()) {
	    		String token = tokenizer.nextToken();
	    		try {
	    			Constructor testConstructor = clazz.getConstructor(new Class[] {String.class});
	    			if (testConstructor!=null) {
	    				Test newTest = (Test)testConstructor.newInstance((java.lang.Object[])new String[] {token});
	    				result.addTest(newTest);
	    			}
	    		} catch (Exception ex) {
	    			ex.printStackTrace();
	    		}
	    	}
    	} else {
            List<String> nonSmall = null;
            // nonSmall is only computed in distributed mode. An empty list falls back to the full
            // suite.
            if (DestinyTestRunner.isDistributedMode()
                && (nonSmall = getNonSmallTestNames(clazz)).size() > 0) {
                // in distributed mode, only use non small methods
                result = new TestSuite();
                try {
                    Constructor testConstructor = clazz.getConstructor(new Class[] {String.class});
                    if (testConstructor!=null) {
                        for (String testMethodName : nonSmall) {
                            Test newTest = (Test)testConstructor.newInstance((java.lang.Object[])new String[] {testMethodName});
                            result.addTest(newTest);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // just use DestinyTestSuite
                result = new DestinyTestSuite(clazz, longRunningMode);
            }
    	}
        // Rebuilt in sorted order, so the result is always a fresh plain TestSuite, even when the
        // source is a DestinyTestSuite.
        TestSuite sortedResult = new TestSuite();
        List<Test> tests = new ArrayList<Test>();
        Enumeration<Test> e = result.tests();
        while (e.hasMoreElements()) {
            tests.add(e.nextElement());
        }
        // TestCase.toString is "name(ClassName)", so the order follows method name.
        Collections.sort(tests, new TestComparator());
        for (Test t : tests) {
        	sortedResult.addTest(t);
        }
        return sortedResult;
    }

    
    public static class TestComparator implements Comparator<Test> {
		@Override
		public int compare(Test test1, Test test2) {
			return test1.toString().compareTo(test2.toString());
		}
    }
	
	
	//
    //	>> Single / Multiple Patron Functionality
	//
	
	
	/**
	 * PatronAssociationMode enum selects the single patron or multiple patron scenario of a test
	 */
	public enum PatronAssociationMode {
		SINGLE, MULTIPLE 
	}
	
	/**
	 * WalkthroughLanguageMode enum determines:
	 * a) which language the test case walkthrough should be performed in
	 * b) which language data file/pattern to use, if there is such an option available
	 */
	public enum WalkthroughLanguageMode {
		ENGLISH, FRENCH, SPANISH, ARABIC
	}
	
	private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];
	private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
	
	private TestTimings timings = null;
	private boolean runStarted;
    
	protected void runTest() throws Throwable {
		assertNotNull(getName());
		
		Method runMethod = null;		
		Method runMethodDualMode = null;
		Method runMethodLanguageMode = null;
		
		try {
			runMethod = getClass().getMethod(getName(), EMPTY_CLASS_ARRAY);
			if (!Modifier.isPublic(runMethod.getModifiers()))
				fail("Method \"" + getName() + "\" should be public");
		}
		catch (NoSuchMethodException e) {
			// it's fine if the test doesn't have a normal (non-Dual mode) run() method
			// no need to fail assert
		}
		
		try {
			runMethodDualMode = getClass().getMethod(getName(), PatronAssociationMode.class);
			if (!Modifier.isPublic(runMethodDualMode.getModifiers()))
				fail("Method \"" + getName() + "\" should be public");
		}
		catch (NoSuchMethodException e) {
			// it's fine if the test doesn't have a non normal (Dual mode) run() method
			// no need to fail assert
		}

		try {
			runMethodLanguageMode = getClass().getMethod(getName(), WalkthroughLanguageMode.class);
			if (!Modifier.isPublic(runMethodLanguageMode.getModifiers()))
				fail("Method \"" + getName() + "\" should be public");
		}
		catch (NoSuchMethodException e) {
			// it's fine if the test doesn't have a language mode run() method
			// no need to fail assert
		}
		
		// All overloads found are run, in this order: no-argument, then SINGLE and MULTIPLE, then
		// the language form.
		if (runMethodLanguageMode==null && runMethodDualMode==null && runMethod==null)
			fail("Method \"" + getName() + "\" not found");
		
		try {
			if (runMethod != null) {
				runMethod.invoke(this, EMPTY_OBJECT_ARRAY);
			}
			
			if (runMethodDualMode != null) {
				runMyDualModeSingleTest(runMethodDualMode);
				runMyDualModeMultiTest(runMethodDualMode);			
			}
			if (runMethodLanguageMode != null) {
				// Matched case-insensitively. Unset or unknown values run English.
				String specificLanguage = System.getProperty(SYSTEM_PROPERTY_FSC_LOCALIZATION_WALKTHROUGH_TESTS_SPECIFIC_LANGUAGE);
				
				if (specificLanguage == null) { // by default, run as English-English:
					runWalkthroughTest_English(runMethodLanguageMode);
				} // however for testing only certain language pair tests:
				else if (LANGUAGE_FRENCH.equalsIgnoreCase(specificLanguage)) {
					runWalkthroughTest_French(runMethodLanguageMode);
				} else if (LANGUAGE_SPANISH.equalsIgnoreCase(specificLanguage)) {
					runWalkthroughTest_Spanish(runMethodLanguageMode);
				} else if (LANGUAGE_ARABIC.equalsIgnoreCase(specificLanguage)) {
					runWalkthroughTest_Arabic(runMethodLanguageMode);
				} else { // any other value runs English
					runWalkthroughTest_English(runMethodLanguageMode);
				}
			}
		}
		catch (InvocationTargetException e) {
			// Unwraps the reflection wrapper so the test's own failure or assertion error is
			// reported.
			e.fillInStackTrace();
			throw e.getTargetException();
		}
		catch (IllegalAccessException e) {
			e.fillInStackTrace();
			throw e;
		}
	}
	
	protected void runMyDualModeSingleTest(Method runMethodDualMode) throws Throwable {
		System.out.print("\n" + getName() + "(" + PatronAssociationMode.SINGLE + ")");
		runMethodDualMode.invoke(this, PatronAssociationMode.SINGLE);
	}
	
	protected void runMyDualModeMultiTest(Method runMethodDualMode) throws Throwable {
		System.out.print("\n" + getName() + "(" + PatronAssociationMode.MULTIPLE + ")");
		runMethodDualMode.invoke(this, PatronAssociationMode.MULTIPLE);	
	}

	//
	//	>> Languages vs. Walk-Through-Tests
	//

 	protected void runWalkthroughTest_English(Method runMethodLanguageMode) throws Throwable {
 		System.out.print("\n" + getName() + "(" + WalkthroughLanguageMode.ENGLISH + ")");
		runMethodLanguageMode.invoke(this, WalkthroughLanguageMode.ENGLISH);	
 	}
	
	protected void runWalkthroughTest_French(Method runMethodLanguageMode) throws Throwable {
		System.out.print("\n" + getName() + "(" + WalkthroughLanguageMode.FRENCH + ")");
		runMethodLanguageMode.invoke(this, WalkthroughLanguageMode.FRENCH);	
	}

	protected void runWalkthroughTest_Spanish(Method runMethodLanguageMode) throws Throwable {
		System.out.print("\n" + getName() + "(" + WalkthroughLanguageMode.SPANISH + ")");
		runMethodLanguageMode.invoke(this, WalkthroughLanguageMode.SPANISH);	
	}

	protected void runWalkthroughTest_Arabic(Method runMethodLanguageMode) throws Throwable {
		System.out.print("\n" + getName() + "(" + WalkthroughLanguageMode.ARABIC + ")");
		runMethodLanguageMode.invoke(this, WalkthroughLanguageMode.ARABIC);	
	}

	/**
	 * to support notion of different character encoding for tests
	 */
	private static final String KEY_CHARACTER_ENCODING = "com.lanvalix.fsc.destiny.test.encoding";
	// support for running tests on different languages: 
	private static final String KEY_LANGUAGE = "com.lanvalix.fsc.destiny.test.language";
	
	// pre-defined encoding values
	public static final String CHARACTER_ENCODING_UNICODE = "UNICODE";
	public static final String CHARACTER_ENCODING_ISO_8859_1 = "ISO-8859-1";
	public static final String CHARACTER_ENCODING_ASCII7 = "ASCII7";
	public static final String LANGUAGE_ENGLISH = "ENGLISH";
	public static final String LANGUAGE_FRENCH = "FRENCH";
	public static final String LANGUAGE_SPANISH = "SPANISH";
	public static final String LANGUAGE_ARABIC = "ARABIC";

	/**
	 * current running test in form class.methodName
	 */
	public static final String PROPERTY_CURRENT_RUNNING_TEST = "CURRENT_RUNNING_TEST";
	
	private static final String SYSTEM_PROPERTY_FSC_LOCALIZATION_WALKTHROUGH_TESTS_SPECIFIC_LANGUAGE = "FSC_LOCALIZATION_WALKTHROUGH_TESTS_SPECIFIC_LANGUAGE";
    
    public static final String PROPERTY_TEST_DATABASE_LOCATION = "TEST_DATABASE_LOCATION";
    /**
     * Evaluates to "com.lanvalix.fsc.test.DestinyTestCase.TEST_CONTEXT".
     */
    public static final String PROPERTY_TEST_DISTRICT_CONTEXT = DestinyTestCase.class.getName() + ".TEST_CONTEXT";

    public static final String KEY_SUMMARYLOGFILE = "testall.summary.logfile";
    public static final String KEY_DETAILLOGFILE = "testall.detail.logfile";
    public static final String KEY_XPLOGFILE = "testall.xp.logfile";
    public static final String KEY_DETAIL_URL = "testall.detailURL";
    public static final String KEY_SUMMARY_URL = "testall.summaryURL";
    public static final String LOG_MODE = "logMode";
    public static final String KEY_TEST_LIST_EXPECTED_FAIL = "testall.expectedToFail";
    
    /**
     * A base64-encoded image per thread, decoded and written as PNG when a test fails.
     */
    private static ThreadLocal<String> seleniumScreenshot = new ThreadLocal<String>();

	public boolean isRunStarted() {
        return runStarted;
    }

    public void setRunStarted(boolean runStarted) {
        this.runStarted = runStarted;
    }

	public TestTimings getTimings() {
		return timings;
	}
	
	public void modifyTimings(TestTimings timings) {
		this.timings = timings;
	}
	
    public static void setSeleniumScreenshot(String screenshot) {
        seleniumScreenshot.set(screenshot);
    }

    public static String getSeleniumScreenshot() {
        return seleniumScreenshot.get();
    }
    
    public static void assertContains(String source, CharSequence findString){
    	// A null source throws NullPointerException instead of failing the assertion.
    	assertEquals("Expected: (" + findString + ") in: (" + source + ")", true, source.contains(findString)); 
    }
}
