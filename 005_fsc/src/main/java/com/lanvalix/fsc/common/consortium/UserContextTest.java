/*
 * Tests UserContext, the per-thread user state. The tests cover whether the current district
 * context counts as a consortium, how setting a district context changes the JVM default time
 * zone, storing plain and transient objects, keeping values apart under many threads, and passing
 * the context and its LocaleHelper into child threads. Tests that swap the global ContextManager
 * or the thread's UserContext save the old one first and restore it in finally, because later
 * tests in the same run share both. Two private Runnable classes do the work inside spawned
 * threads and hand results back through their fields.
 */
package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.LocaleHelper.PreferredLanguage;
import com.lanvalix.fsc.common.URLHelperBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

public class UserContextTest extends TestCase {
   
  public static final String TEST_ALL_TEST_TYPE="UNIT";

  public UserContextTest(String name)
  {
    super(name);
  }

    public void setUp() throws Exception {
        super.setUp();
        // Every test runs with "." as the JBoss home directory; tearDown sets it back to null
        // before calling super.tearDown.
        URLHelperBase.setJBossHomeDir_TEST_ONLY(".");        
    }

    public void tearDown() throws Exception {
        URLHelperBase.setJBossHomeDir_TEST_ONLY(null);        
        super.tearDown();
    }


    /**
     * isInConsortium() must follow the district context set on the user context.
     */
    public void testIsInConsortium() {
      ContextManager originalContextManager = ContextManager.getContextManager();
      
      try {
        // useNullContextManager installs a different global manager, so contextManager is read
        // after this call, not before; the saved original comes back in finally.
        CommonUtilsTestSetup.useNullContextManager();
        ContextManager contextManager = ContextManager.getContextManager();        
        UserContext userContext = UserContext.getMyThreadUserContext();
        DistrictContext districtContext = contextManager.getOrCreateDistrictContext("ABC");
        // ABC is made with the one-argument form and DEF with the five-argument form whose fourth
        // flag is true; only DEF is expected to count as a consortium.
        DistrictContext consortiumContext = contextManager.getOrCreateDistrictContext(null, "DEF", "DEF", true, false);
        
        // ABC is not a consortium
        userContext.setDistrictContext(districtContext);
        // isInConsortium is static and takes no argument, yet its answer is expected to follow the
        // district context just set on this thread's UserContext.
        assertFalse("Should not be in consortium", UserContext.isInConsortium());

        // DEF is a consortium
        userContext.setDistrictContext(consortiumContext);
        assertTrue("Should be in consortium", UserContext.isInConsortium());
      } finally {
        ContextManager.setContextManager(originalContextManager);
      }
    }
    
    /**
     * Expects the server time zone to be America/Chicago. Setting the ABC district
     * context switches the default time zone to US/Pacific, and setting the
     * consortium context switches it back to the server time zone.
     */
    public void testSetDistrictContext_TimeZone() {
      ContextManager originalContextManager = ContextManager.getContextManager();
      // The default zone is captured before any district context is set. The test requires it to
      // be America/Chicago and fails at once on a host in any other zone.
      String serverTimeZone = TimeZone.getDefault().getID();
      
      try {
        assertEquals("Server TimeZone", "America/Chicago", serverTimeZone);
        // This check runs before the null manager is installed, so it tests the state left by
        // whatever context is current when the test starts.
        assertTrue("Should be in consortium", UserContext.isInConsortium());
        CommonUtilsTestSetup.useNullContextManager();
        ContextManager contextManager = ContextManager.getContextManager();        
        UserContext userContext = UserContext.getMyThreadUserContext();
        DistrictContext districtContext = contextManager.getOrCreateDistrictContext("ABC");
        // Only ABC gets a user.timezone property. DEF has none, and setting DEF is expected to
        // bring back the server zone rather than keep US/Pacific.
        districtContext.setProperty("user.timezone", "US/Pacific");
        DistrictContext consortiumContext = contextManager.getOrCreateDistrictContext(null, "DEF", "DEF", true, false);
        
       // Until a district context is set, the default time zone is still the server's
        TimeZone tz = TimeZone.getDefault();
        assertEquals("TimeZone ID", serverTimeZone, tz.getID()); 
        assertTrue("Should be in consortium", UserContext.isInConsortium());
        
        // ABC is not a consortium
        userContext.setDistrictContext(districtContext);
        tz = TimeZone.getDefault();
        // setDistrictContext is expected to change TimeZone.getDefault() itself, a JVM-wide
        // setting, not just a value held by the user context.
        assertEquals("TimeZone ID", "US/Pacific", tz.getID()); 
        assertFalse("Should be in consortium", UserContext.isInConsortium());
        
        // DEF is a consortium
        userContext.setDistrictContext(consortiumContext);
        tz = TimeZone.getDefault();
        assertEquals("TimeZone ID", serverTimeZone, tz.getID()); 
        assertTrue("Should be in consortium", UserContext.isInConsortium());
      } finally {
        ContextManager.setContextManager(originalContextManager);
      }
  }

    public void testGetSetUserContext() throws Exception {
        final UserContext originalUserContext = UserContext.getMyThreadUserContext();
        final String CONTEXT_NAME ="JRUSES";

        ContextManager manager = ContextManager.getContextManager();
        // The district context is created in the manager before the name is set on the user
        // context. finally removes it and restores the thread's original UserContext.
        manager.getOrCreateDistrictContext(CONTEXT_NAME);
        try {
            final UserContext context = new UserContext();
            context.setContextName(CONTEXT_NAME);

            UserContext.setMyThreadUserContext(context);
            final UserContext foundContext = UserContext.getMyThreadUserContext();
            // The name is expected back in lower case: "JRUSES" is read as "jruses".
            assertEquals("should be my settings", CONTEXT_NAME.toLowerCase(), foundContext.getContextName());
        } finally {
            manager.removeDistrictContext(CONTEXT_NAME);
            UserContext.setMyThreadUserContext(originalUserContext);
        }
    }

    public void testGetPutObject() throws Exception {
        final UserContext context = new UserContext();
        final String key ="asdfasdf";
        final String value ="dfjasd;jl";

        context.putObject(key, value);
        assertEquals("should be same propery", value, context.getObject(key));
    }

    public void testGetPutTransientProperty() throws Exception {
        final UserContext context = new UserContext();
        final String key ="asdfasdf";
        final String value ="dfjasd;jl";

        // A transient object lives in a separate store: getTransientObject returns it, but
        // getObject does not.
        context.putTransientObject(key, value);
        assertEquals("should be same transient propery", value, context.getTransientObject(key));
        assertNull("should not be on the object map", context.getObject(key));

        // A serialize and deserialize round trip through an in-memory byte array; the copy must
        // come back without the transient value.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(context);
        // flush pushes the stream's buffered bytes into bos before toByteArray copies them.
        oos.flush();
        byte[] bytes = bos.toByteArray();

        final ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        final ObjectInputStream ois = new ObjectInputStream(bis);
        final UserContext newContext = (UserContext)ois.readObject();
        
        assertNull("property should be transient", newContext.getTransientObject(key));

    }

    public void testConcurrency() throws Exception {
        final int NUM_THREADS=250;
        
        // The main thread gets a fresh UserContext, and each thrasher fetches the context on its
        // own thread. The test passes only if one thread's putObject never shows up in another
        // thread's read.
        UserContext.setMyThreadUserContext(new UserContext());

        final UserContextThrasher[] thrashers = new UserContextThrasher[NUM_THREADS];
        for(int ndx = 0; ndx < thrashers.length; ndx++) {
            thrashers[ndx] = new UserContextThrasher();
            new Thread(thrashers[ndx]).start();
        }

        // The threads run for about five seconds before being stopped; with 10 ms sleeps, that is
        // on the order of 500 put and get rounds per thread.
        Thread.sleep(5000);

        int numErrors = 0;
        for(int ndx = 0; ndx < thrashers.length; ndx++) {
            // stop only sets the flag that each thrasher checks at the top of its loop; the counts
            // are summed right after.
            thrashers[ndx].stop();
            numErrors = numErrors + thrashers[ndx].getNumErrors();
        }

        if(numErrors > 0) {
            fail("Detectected " + numErrors + " I guess it isn't working correctly yet");
        }
    }

    /**
     * Repeatedly writes a random value under TEST_THRASHER, sleeps 10 ms so other threads have
     * time to interfere, and reads the value back. A mismatch counts one error and ends the
     * thread, so each thrasher reports 0 or 1.
     */
    private static final class UserContextThrasher implements Runnable {
        private boolean stopRequested=false;
        private int numErrors = 0;

        public UserContextThrasher() {}

        public void run() {
            // The outer check skips the loop for a thrasher stopped before it started; otherwise
            // the loop exits only through the stop flag or the first mismatch.
            if(!stopRequested) {
                for(;;) {
                    if(stopRequested) return;

                    final UserContext context = UserContext.getMyThreadUserContext();
                    final String value = String.valueOf(Math.random());
                    context.putObject("TEST_THRASHER", value);
                    try {
                         Thread.sleep(10);
                    } catch(InterruptedException ex) {
                        // An interruption is only printed, and the read-back still happens.
                        ex.printStackTrace();
                    }
                    final String foundValue= (String)context.getObject("TEST_THRASHER");

                    // stop at the first overwritten value
                    if(!value.equals(foundValue)) {
                        numErrors = numErrors + 1;
                        System.err.println("Value " + value + " was overwritten by " + foundValue);
                        return;
                    }
                }
            }
        }

        public void stop() {
            stopRequested = true;
        }

        public int getNumErrors() {
            return numErrors;
        }
    }

    /**
     * Sets the context name and LocaleHelper values on this thread, then reads them from a new
     * child thread. The child must see the same values, so the UserContext has to be carried into
     * threads started after these changes.
     */
    public void testUserContextInheritedByChildThreads() throws Exception {
        final UserContext context = UserContext.getMyThreadUserContext();
        final String DB_NAME = "ADFSJKLHKL";
        //save prev settings
        final String PREV_DBNAME = context.getContextName();
        // Every value about to change is captured first and restored in finally, since this
        // thread's UserContext outlives the test.
        LocaleHelper lh = context.getLocaleHelper();
        final String PREV_CURRENT_LOCALE = lh.getCurrentLocale();
        final PreferredLanguage PREV_PREFERRED_LANGUAGE = lh.getPreferredLangauge();
        final int PREV_SUPPORTED_LANGUAGES_MASK = lh.getSupportedLanguagesMask();
        final String PREV_FINE_CURRENCY_CODE = lh.getFineCurrencyCharacterCode();
        ContextManager manager = ContextManager.getContextManager();
        try {
            manager.getOrCreateDistrictContext(DB_NAME);
            context.setContextName(DB_NAME);

            // change the locale helper
            lh = context.getLocaleHelper();
            lh.setPreferredLanguage(PreferredLanguage.ARABIC);
            lh.setCurrentLocale("ar,QA, ");
            lh.setSupportedLanguagesMask(9);
            lh.setFineCurrencyCharacterCode("JPY");
            
            final ThreadInheritor inheritor = new ThreadInheritor();
            final Thread thread = new Thread(inheritor);
            thread.start();
            // join waits for the child to finish, so the inheritor's fields are set before the
            // assertions read them.
            thread.join();

            // The child reads the name through getDistrictContext().getDbName(), and this name is
            // also expected in lower case.
            assertEquals("Database name", DB_NAME.toLowerCase(), inheritor.getDatabaseName());
            assertEquals("Preferred Language", PreferredLanguage.ARABIC, inheritor.getPreferredLanguage());
            assertEquals("Supported Languages Mask", 9, inheritor.getSupportedLanguagesMask());
            assertEquals("Fine currency code", "JPY", inheritor.getFineCurrencyCharacterCode());
        } finally {
            //restore prev settings
            context.setContextName(PREV_DBNAME);
            manager.removeDistrictContext(DB_NAME);
            lh = context.getLocaleHelper();
            lh.setPreferredLanguage(PREV_PREFERRED_LANGUAGE);
            lh.setCurrentLocale(PREV_CURRENT_LOCALE);
            lh.setSupportedLanguagesMask(PREV_SUPPORTED_LANGUAGES_MASK);
            lh.setFineCurrencyCharacterCode(PREV_FINE_CURRENCY_CODE);
        }
    }

  public void testSetMyThreadUserContext_NullCheck() throws Exception {
    // a child thread must cope with a null user context in its parent
    UserContext.setMyThreadUserContext(null);
    
    // No assertion follows: the child runs ThreadInheritor after the parent's user context was set
    // to null, and the 100 ms sleep gives it time to run before the test returns.
    final Thread thread = new Thread(
      new ThreadInheritor());
    thread.start();
    Thread.sleep(100);
  }

  /**
   * Runs in a child thread and records what that thread sees: the district context's database name
   * and four LocaleHelper values, read through the static current-thread accessors. The parent
   * reads these fields only after the thread ends.
   */
  private static final class ThreadInheritor implements Runnable {
    private String databaseName;
    private PreferredLanguage preferredLanguage;
    private String currentLocale;
    private int supportedLanguagesMask;
    private String fineCurrencyCharacterCode;

    public void run() {
        this.databaseName = UserContext.getMyThreadUserContext().getDistrictContext().getDbName();
        LocaleHelper lh = UserContext.getMyContextLocaleHelper();
        preferredLanguage = lh.getPreferredLangauge();
        currentLocale = lh.getCurrentLocale();
        supportedLanguagesMask = lh.getSupportedLanguagesMask();
        fineCurrencyCharacterCode = lh.getFineCurrencyCharacterCode();
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public PreferredLanguage getPreferredLanguage() {
        return preferredLanguage;
    }

    public String getCurrentLocale() {
        return currentLocale;
    }

    public int getSupportedLanguagesMask() {
        return supportedLanguagesMask;
    }

    public String getFineCurrencyCharacterCode() {
        return fineCurrencyCharacterCode;
    }
  }

  /**
   * Configures log4j with a console appender, then runs this class through the text runner, which
   * picks up suite().
   */
  public static void main( String[] args )
  {
    BasicConfigurator.configure();
    String testCaseName[] = {UserContextTest.class.getName()};
    TestRunner.main(testCaseName); 
  }
  
  
  public static Test suite(){
    final String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    
    // A freshly made TestSuite has no tests, so this branch is always taken and every test method
    // of this class is included before CommonUtilsTestSetup wraps the suite.
    if(testType != null || newSuite == null || newSuite.countTestCases() < 1){    
      newSuite = new TestSuite(UserContextTest.class);
    }

    return new CommonUtilsTestSetup(newSuite);
  }

  
  
}
