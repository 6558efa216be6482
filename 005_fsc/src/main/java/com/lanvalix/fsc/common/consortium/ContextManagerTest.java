/*
 * Exercises the district context managers with JUnit 3 tests. The tests cover creating, finding
 * and removing district contexts by name, database name and member ID, registering context
 * singletons, allowing only one state repository context, the round-robin offset arithmetic, and
 * reading the default context name from a system property. setUp and tearDown set and then clear
 * the JBoss home directory around every test. Tests that touch the VM-wide manager reinstall it
 * and remove their context in a finally block. suite() wraps the chosen tests in
 * CommonUtilsTestSetup.
 */
package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.URLHelperBase;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

public class ContextManagerTest
      extends TestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /** Test Case constructor.
    */
   public ContextManagerTest( String Name_ )
   {
      super( Name_ );
   }

   public void setUp()
   throws Exception
   {
   	super.setUp();
   	// Points the JBoss home directory at the working directory for the duration of one test;
   	// tearDown puts it back to null.
   	URLHelperBase.setJBossHomeDir_TEST_ONLY(".");
   }

   public void tearDown()
   throws Exception
   {
   	// Undoes setUp in reverse order, clearing the directory before the superclass teardown runs.
   	URLHelperBase.setJBossHomeDir_TEST_ONLY(null);
   	super.tearDown();
   }

	/**
	 * Checks identity (==) rather than equality, so the array must hold the very instance
	 * getOrCreateDistrictContext returned; only the first element is checked.
	 */
	public void testGetDistrictContextArrayContainsSingleton()
	throws Exception
	{
		ContextManagerImpl testManager = new ContextManagerImpl( true );

		final String CONTEXT_NAME = "test";
		DistrictContext context = testManager.getOrCreateDistrictContext(CONTEXT_NAME);

		DistrictContext[] ctx = testManager.getDistrictContextArray();
		assertTrue("Should have a singleton reference when getting as an array", ctx[0] == context);
	}

	/**
	 * Covers the life cycle of one context: a repeated getOrCreate returns the same object,
	 * removal discards it, and a later getOrCreate builds a new one.
	 */
	public void testCreateAndRemoveContext()
	throws Exception
	{
		ContextManager testManager = new DefaultConsortiumContextManager();

		final String CONTEXT_NAME = "test";
		DistrictContext context = testManager.getOrCreateDistrictContext(CONTEXT_NAME);

		assertTrue("Should same context object the second time",
					  context == testManager.getOrCreateDistrictContext("test"));

		// Removal must also unbind the old instance, which the last assertion checks.
		testManager.removeDistrictContext( "test" );

		DistrictContext contextOld = context;
		context = testManager.getOrCreateDistrictContext(CONTEXT_NAME);

		assertFalse("Should have removed old context", contextOld == context);
		// An unbound context makes DistrictContext.checkBinding throw ContextNotFoundException
		// from its checked getters, so stale references fail loudly; isBoundToContextManager skips
		// that check and can be called here.
		assertFalse("Old context should not be marked as bound to the context manager", contextOld.isBoundToContextManager());
	}

	/**
	 * The counts show that registration is tied to contexts: 0 before any context exists, one
	 * register call per context created afterwards, and a singleton registered late is still
	 * registered with the 2 existing contexts.
	 */
	public void testRegisterSingleton()
	throws Exception
	{
		ContextManagerImpl testManager = new ContextManagerImpl( true );

		TestSingleton singleton = new TestSingleton();

		testManager.registerContextSingleton(singleton);

		assertEquals("No district context so we should not have any context data", 0, singleton.currentRegisterCount);

		testManager.getOrCreateDistrictContext("a");
		testManager.getOrCreateDistrictContext("b");

		assertEquals("Should have registered a data element for each context", 2, singleton.currentRegisterCount);

		TestSingleton singleton2 = new TestSingleton();
		testManager.registerContextSingleton(singleton2);

		assertEquals("Should have registered a data element for each context", 2, singleton2.currentRegisterCount);
	}

	/**
	 * Minimal singleton whose counter shows how many contexts currently hold its registration
	 * data.
	 */
	private static class TestSingleton
	implements ContextSingleton
	{
		/**
		 * Net count: each register call adds one and each unRegister call subtracts one.
		 */
		int currentRegisterCount = 0;

		/**
		 * Returns a new data object per context, so every context drives its own register call.
		 */
		public SingletonContextData createDefaultSingletonContextData(DistrictContext districtContext)
		{
			return new TestSingletonContextData();
		}

		/**
		 * Enabled for every context, so no context is skipped when registration data is handed
		 * out.
		 */
		public boolean isEnabled( DistrictContext ctx )
		{
			return true;
		}
	}

	/**
	 * The cast assumes the data is only ever registered with a TestSingleton; any other singleton
	 * type would raise ClassCastException.
	 */
	private static class TestSingletonContextData
	implements SingletonContextDataWithRegistration
	{
		public void register(ContextSingleton singleton)
		{
			((TestSingleton)singleton).currentRegisterCount++;
		}

		public void unRegister(ContextSingleton singleton)
		{
			((TestSingleton)singleton).currentRegisterCount--;
		}

	}

   /**
    * The asserted cases pin down the round-robin arithmetic: start, offset and size go in, and a
    * slot index in 0..size-1 comes out, with size 0 giving 0.
    */
   public void testAdjustOffsetForRoundRobinStart()
   {
   	// Start at 2, offset of 0 => 3
   	assertEquals(3, ContextManager.adjustOffsetForRoundRobinStart(2, 0, 5));
   	// With start 2 and size 5, offsets 0..4 give 3, 4, 0, 1, 2: the slot after start, moved on by
   	// offset, wrapping past 4 back to 0.
   	assertEquals(4, ContextManager.adjustOffsetForRoundRobinStart(2, 1, 5));
   	assertEquals(0, ContextManager.adjustOffsetForRoundRobinStart(2, 2, 5));
   	assertEquals(1, ContextManager.adjustOffsetForRoundRobinStart(2, 3, 5));
   	assertEquals(2, ContextManager.adjustOffsetForRoundRobinStart(2, 4, 5));

   	// Start +offset > size should wrap around
   	assertEquals(2, ContextManager.adjustOffsetForRoundRobinStart(2, 9, 5));

   	// Start > size should wrap around ok
   	assertEquals(2, ContextManager.adjustOffsetForRoundRobinStart(9, 2, 5));

   	// Size == 0 works ok
   	assertEquals(0, ContextManager.adjustOffsetForRoundRobinStart(2, 4, 0));

   	// Normal non-round robin style
   	assertEquals(0, ContextManager.adjustOffsetForRoundRobinStart(5, 0, 5));
   }

   //**************************************************************************************************

   public void testGetDistrictContextFromDatabaseName()
   throws Exception
   {
       final String CONTEXT_NAME = "DSFGFEWR";
       // Uses the VM-wide manager, so the context created here is visible to other code until the
       // finally block removes it.
       ContextManager vmContextManager = ContextManager.getContextManager();
       try {
           // Creates a consortium context with member ID 300 and database "abc", which is then
           // found both by database name and by member ID.
           vmContextManager.getOrCreateDistrictContext( new Long( 300 ), "DSFGFEWR", "abc", true, false );
           DistrictContext ctx1stCall = vmContextManager.getDistrictContextFromDatabaseName("abc");
           assertEquals( "abc", ctx1stCall.getDbName() );
           ctx1stCall = vmContextManager.getDistrictContextFromMemberID(ctx1stCall.getMemberID());
           assertEquals( "abc", ctx1stCall.getDbName() );
       } finally {
           // Reinstalls the manager as the global one before cleaning up, so the removal runs
           // against the installed instance even if an assertion failed.
           ContextManager.setContextManager(vmContextManager);
           vmContextManager.removeDistrictContext("DSFGFEWR");
       }
   }

   //**************************************************************************************************

   /**
    * Test creating a state repository context against the default context manager.
    */
   public void testCreateAndDestroyStateRepositoryContext_DefaultContextManager()
   throws Exception
   {
       final String CONTEXT_NAME = "DSFGFEWS";
       // A fresh manager that is not installed globally until the finally block.
       ContextManager vmContextManager = new DefaultConsortiumContextManager();
       try {
           vmContextManager.getOrCreateDistrictContext(null, // memberID
                                                    "DSFGFEWS", // ctxtName
                                                    "def", // dbName
                                                    false, // consortiumContext
                                                    true // stateRepositoryContext
                                                    );

           DistrictContext ctxFound = vmContextManager.getDistrictContextFromDatabaseName( "def" );
           assertEquals( "dbName", "def", ctxFound.getDbName() );
           // The manager stores names lower-cased, because the DistrictContext constructor
           // lower-cases them, so "DSFGFEWS" is found as "dsfgfews".
           assertEquals( "contextName", "DSFGFEWS".toLowerCase(), ctxFound.getContextName() );
           assertTrue( "stateRepository", ctxFound.isStateRepository() );
           assertTrue( vmContextManager.isRunningStateRepository() );

           DistrictContext stateRepositoryCtx = vmContextManager.getStateRepositoryContext();
           assertEquals( "state repository context", ctxFound, stateRepositoryCtx );

           // Only one state repository context may exist per manager; a second request must throw
           // ContextManagerException.
           try {
               vmContextManager.getOrCreateDistrictContext(null, // memberID
                                                        "anotherContext", // ctxtName
                                                        "ghi", // dbName
                                                        false, // consortiumContext
                                                        true // stateRepositoryContext
                                                        );
               fail( "cannot allow a second state repository to be added" );
           }
           catch ( ContextManagerException ex ) {
               // do nothing
           }

           // removeDistrictContext returns the removed context, and afterwards the manager reports
           // no running state repository.
           ctxFound = vmContextManager.removeDistrictContext( "DSFGFEWS" );
           assertTrue( "stateRepository", ctxFound.isStateRepository() );
           assertFalse( vmContextManager.isRunningStateRepository() );
           stateRepositoryCtx = vmContextManager.getStateRepositoryContext();
           assertNull( "state repository context", stateRepositoryCtx );
       } finally {
           // Installs this manager globally and removes the context again, which covers runs where
           // an assertion failed before the earlier removal.
           ContextManager.setContextManager(vmContextManager);

           vmContextManager.removeDistrictContext("DSFGFEWS");
       }
   }

   //**************************************************************************************************

   /**
    * Test creating a state repository context against the context manager that allows the creation of a state repository context.
    */
   public void testCreateAndDestroyStateRepositoryContext_ContextManagerImpl()
   throws Exception
   {
       final String CONTEXT_NAME = "DSFGFEWS";
       // Adds an ordinary context before the state repository context, so the state repository is
       // created next to an existing context.
       ContextManagerImpl vmContextManager = new ContextManagerImpl(true);
       vmContextManager.addDistrictContext("defaultContext");
       try {
           vmContextManager.getOrCreateDistrictContext(null, // memberID
                                                    "DSFGFEWS", // ctxtName
                                                    "def", // dbName
                                                    false, // consortiumContext
                                                    true // stateRepositoryContext
                                                    );

           DistrictContext ctxFound = vmContextManager.getDistrictContextFromDatabaseName( "def" );
           assertEquals( "dbName", "def", ctxFound.getDbName() );
           assertEquals( "contextName", "DSFGFEWS".toLowerCase(), ctxFound.getContextName() );
           assertTrue( "stateRepository", ctxFound.isStateRepository() );
           assertTrue( vmContextManager.isRunningStateRepository() );

           DistrictContext stateRepositoryCtx = vmContextManager.getStateRepositoryContext();
           assertEquals( "state repository context", ctxFound, stateRepositoryCtx );

           try {
               vmContextManager.getOrCreateDistrictContext(null, // memberID
                                                        "anotherContext", // ctxtName
                                                        "ghi", // dbName
                                                        false, // consortiumContext
                                                        true // stateRepositoryContext
                                                        );
               fail( "cannot allow a second state repository to be added" );
           }
           catch ( ContextManagerException ex ) {
               // do nothing
           }

           ctxFound = vmContextManager.removeDistrictContext( "DSFGFEWS" );
           assertTrue( "stateRepository", ctxFound.isStateRepository() );
           assertFalse( vmContextManager.isRunningStateRepository() );

           stateRepositoryCtx = vmContextManager.getStateRepositoryContext();
           assertNull( "state repository context", stateRepositoryCtx );
       } finally {
           ContextManager.setContextManager(vmContextManager);

           vmContextManager.removeDistrictContext("DSFGFEWS");
       }
   }

   //**************************************************************************************************

   /**
    * Test that the default context name can be set via system property.
    */
   public void testDefaultContextName()
   {
       // Clears the property first so the default name "destiny" is what the first two managers
       // see.
       System.getProperties().remove("DEFAULT_CONTEXT_NAME");
       try {
           ContextManager contextManager = new DefaultDistrictContextManager();
           assertEquals("default context name should default to destiny", "destiny", contextManager.getDefaultDistrictContext().getContextName());

           contextManager = new DefaultConsortiumContextManager();
           assertEquals("default context name should default to destiny", "destiny", contextManager.getDefaultDistrictContext().getContextName());

           // Managers built after the property is set pick up "newname", so the name is read when
           // each manager is constructed.
           System.setProperty("DEFAULT_CONTEXT_NAME","newname");
           contextManager = new DefaultDistrictContextManager();
           assertEquals("default context should be configurable", "newname", contextManager.getDefaultDistrictContext().getContextName());

           contextManager = new DefaultConsortiumContextManager();
           assertEquals("default context should be configurable", "newname", contextManager.getDefaultDistrictContext().getContextName());
       }
       finally {
           // Removes the property so later tests get the default name again.
           System.getProperties().remove("DEFAULT_CONTEXT_NAME");
       }
   }

   //**************************************************************************************************

   /** Runs this test case with the text runner.
    */
   public static void main( String[] args )
   {
      // Sets up console logging for log4j when the class is run on its own.
      BasicConfigurator.configure();
      String[] testCaseName =
      {
         ContextManagerTest.class.getName()
      };

      TestRunner.main( testCaseName );
   }

   public static Test suite()
   {
      // If test_type is set, the whole class runs; otherwise only the round-robin test is added,
      // which is enough to skip the countTestCases() < 1 fallback.
      String testType = System.getProperty( "test_type" );
      TestSuite newSuite = new TestSuite();
      
      newSuite.addTest(new ContextManagerTest("testAdjustOffsetForRoundRobinStart"));

      // Run the whole test case when a test type is set or nothing was selected.
      if( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
      {
         newSuite = new TestSuite( ContextManagerTest.class );
      }

      // Wraps the chosen tests in the shared setup used by the common utilities tests.
      return new CommonUtilsTestSetup(newSuite);
   }
}
