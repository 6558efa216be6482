/*
 * Tests LanguageContext's per-thread settings. A value installed on the current thread reads back
 * through the static getter. Each of 250 concurrent threads keeps its own language type. Threads
 * started after a context is set see that context's value. The concurrency and inheritance tests
 * use fixed five-second sleeps and then read the result flags their Runnable helpers kept.
 */
package com.lanvalix.fsc.common.consortium;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

public class LanguageContextTest extends TestCase {  
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public LanguageContextTest(String Name_) {
        super(Name_);
    } 

    public void setUp() throws Exception {
      
    }

    public void tearDown() throws Exception {

    }
    
    public void testGetSetUserContext() throws Exception { 
        LanguageContext context = LanguageContext.getMyThreadUserContext();
        // Saves the language type from the context already on this thread, so the finally block
        // can write it back after the test installs its own context.
        final int languageType = context.getLanguageTypeInstance();
        final int LANGUAGE_TYPE = 2;
        try {
       
            context = new LanguageContext();
            context.setLanguageTypeInstance(LANGUAGE_TYPE);
            context.setLibraryViewInstance(true);
            // set the properties for our current thread
            LanguageContext.setMyThreadUserContext(context);
            
            final LanguageContext foundContext = LanguageContext.getMyThreadUserContext();
            // The static getLanguageType reads the context now installed for this thread, so it
            // should give back 2 from the new context, not the saved value.
            assertEquals("should be my settings", 
                LANGUAGE_TYPE, LanguageContext.getLanguageType());
            assertEquals("testuser", true, foundContext.isLibraryViewInstance()); 
       
        } finally {
            // reset the language to the value that was here when we were called
            context.setLanguageTypeInstance(languageType);
        }
    } 
    
    public void testConcurrency() throws Exception {        
        final int NUM_THREADS = 250; 
        
        // set up 250 threads
        final UserContextThrasher[] thrashers = new UserContextThrasher[NUM_THREADS]; 
        for (int i = 0; i < thrashers.length; i++) {
            thrashers[i] = new UserContextThrasher();
            new Thread(thrashers[i]).start();
        } 
        
        // let all the threads run for 5 seconds
        Thread.sleep(5 * 1000);
        
        // check each one to see if it has had any errors yet
        int numErrors = 0; 
        // stop only sets a flag that run checks at the top of each loop pass; the error count each
        // thrasher gathered so far is summed right after.
        for (int i = 0; i < thrashers.length; i++) {
            thrashers[i].stop();
            numErrors += thrashers[i].getNumErrors();
        } 
        
        // Any mismatch in any thread fails the test, and the failure message reports the total.
        if (numErrors > 0) {
            fail("Detectected " + numErrors + " I guess it isn't working correctly yet");
        }
    } 
    
    /**
     * One counter shared by every thrasher, so the threads draw values from a single running
     * sequence and mostly write values that differ from each other's.
     */
    private static int counter = 0;
    
    private final static class UserContextThrasher implements Runnable {        
        private boolean stopRequested = false;
        private int numErrors = 0;
        public UserContextThrasher() {
        }
        /**
         * Loops until stopped or until a read-back differs from the value it just wrote. For
         * example, this thread writes 7 and another writes 8 during the 10 ms sleep. If contexts
         * are per thread, this thread still reads 7 and loops. Reading 8 ends the loop and records
         * one error, so each thrasher counts at most one.
         */
        public void run() {            
            if (this.stopRequested) {
                return;
            }
            int languageType;
            int foundValue;
            do {
                if (this.stopRequested) {
                    return;
                }
                languageType = LanguageContextTest.counter++;
                LanguageContext.setLanguageType(languageType);
                try {
                    // The pause gives other threads time to write their own values before this one
                    // reads back.
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                foundValue = LanguageContext.getLanguageType();
            } while (languageType == foundValue);
            
            this.numErrors++;
            System.err.println("Value " + languageType + " was overwritten by " + foundValue);
        }
        public void stop() {
            this.stopRequested = true;
        }

        /**
         * @return Returns the numErrors.
         */
        public int getNumErrors() {
            return this.numErrors;
        }
    } 
    
    public void testInheritance() throws Exception {        
        final UserContextInheritor parent = new UserContextInheritor(false, 1000);
        new Thread(parent).start(); 
        
        // let all the threads run for 5 seconds
        Thread.sleep(5 * 1000);
        boolean err = parent.hasError();
        if (err) {
            fail("Detectected inheritance error");
        }
    }
    
    /**
     * Checks that a child thread started from a parent inherits the parent's LanguageContext settings.
     */
    private final static class UserContextInheritor implements Runnable {        
        private boolean hasError = false;
        private int valueToInherit;
        private UserContextInheritor child = null;
        /**
         * The constructor runs on the thread that builds it, so the parent sets its context there
         * and then starts the child thread. The parent's own run also starts later from that same
         * thread, so both runs check that 1000 carried over.
         */
        public UserContextInheritor(boolean isChild, int valueToInherit) {
            this.valueToInherit = valueToInherit;
            if (!isChild) {
                LanguageContext context = new LanguageContext();
                context.setLanguageTypeInstance(valueToInherit);
                LanguageContext.setMyThreadUserContext(context);
                this.child = new UserContextInheritor(true, valueToInherit);
                new Thread(this.child).start();
            }
        }
        public void run() {  
            final int foundValue = LanguageContext.getLanguageType();
            if (this.valueToInherit != foundValue) {
                hasError = true;
                System.err.println("Value " + this.valueToInherit + " not inherited, got " + foundValue);
            } 
        }

        /**
         * @return Returns the hasError.
         */
        public boolean hasError() {
            // Reports the parent's own flag, or the child's flag when the parent found no error.
            boolean result = this.hasError;
            if (this.child != null && !result) {
                result = this.child.hasError;
            }
            return result;
        }
    } 
    

    
    public static void main(String[] args) {
        // Sets up basic log4j console logging before handing the class name to the text test
        // runner.
        BasicConfigurator.configure(); 
        final String[] testCaseName = {LanguageContextTest.class.getName()};
        TestRunner.main(testCaseName);
    } 

    public static Test suite() {
        final String testType = System.getProperty("test_type");
        final Class cls = LanguageContextTest.class;
        
        TestSuite newSuite = new TestSuite();
        
        // The newly built suite has no tests, so this condition is always true and every test
        // method in the class is run, without a setup wrapper.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(cls);
        }

        return newSuite;
    }
}
