/*
 * Exercises RMIContextManager against the ContextManager that is current when each test starts,
 * called the VM manager here. Each test saves that manager, creates or adds a district context in
 * it, builds an RMIContextManager through consructRMIContextManagerForTestOnly and installs it as
 * the global manager with setContextManager. It then checks that lookups through the RMI manager
 * see the VM manager's contexts: the same instance on repeated calls, removals reflected, lookup
 * by database name, and state repository handling. The finally blocks put the VM manager back as
 * the global one and, where a context was created, remove it, so later tests start from the same
 * shared state.
 */
package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

public class RMIContextManagerTest extends TestCase {

public RMIContextManagerTest(String Name_) 
     {
      super(Name_);
     }

  public void setUp() throws Exception {
    }

  public void tearDown() throws Exception {
  }

  public void testGetDistrictContext() throws Exception {
    final String CONTEXT_NAME ="DSFGFEWR";


    // The VM manager is fetched before anything is installed, so the finally block can restore it
    // even when an assertion fails.
    ContextManager vmContextManager = ContextManager.getContextManager();

    try {
      // The context must exist in the VM manager before the RMI manager is built and queried,
      // because the RMI lookups are expected to find it there.
      vmContextManager.getOrCreateDistrictContext(CONTEXT_NAME);
      RMIContextManager rmiContextManager = RMIContextManager.consructRMIContextManagerForTestOnly();
      ContextManager.setContextManager(rmiContextManager);
      DistrictContext ctx1stCall = rmiContextManager.getDistrictContext(CONTEXT_NAME);
      DistrictContext ctx2ndCall = rmiContextManager.getDistrictContext(CONTEXT_NAME);
        
      // Identity (==) is checked, not equals: the RMI manager must hand back one shared
      // DistrictContext per name.
      assertTrue("Multiple calls to the RMI context manager should return an instance to the same DistrictContext instance", 
        (ctx1stCall == ctx2ndCall));
      // The context is removed from both managers before the third lookup, and the test then
      // expects null, so the RMI side may not keep a stale copy.
      vmContextManager.removeDistrictContext(CONTEXT_NAME);
      rmiContextManager.removeDistrictContext(CONTEXT_NAME);
      DistrictContext ctx3rdCall = rmiContextManager.getDistrictContext(CONTEXT_NAME);
      assertNull("The rmi context manager should reflect when the " +
            "context is removed from the parent context manager", ctx3rdCall);
    } finally {
      ContextManager.setContextManager(vmContextManager);
      // Removing again in finally covers an assertion that failed before the removals above.
      vmContextManager.removeDistrictContext(CONTEXT_NAME);
    }
  }

  public void testGetDistrictContextArray() throws Exception {
    final String CONTEXT_NAME ="DSFGFEWR";

    ContextManager vmContextManager = ContextManager.getContextManager();
    // Counting the contexts first lets the test find the new one by index. With 3 existing
    // contexts, for example, the added context is expected at index 3, so the array must keep
    // order and append new contexts.
    int originalContexCount = vmContextManager.getDistrictContextArray().length;
    try {
      vmContextManager.getOrCreateDistrictContext(CONTEXT_NAME);
      RMIContextManager rmiContextManager = RMIContextManager.consructRMIContextManagerForTestOnly();
      ContextManager.setContextManager(rmiContextManager);

      DistrictContext[] ctx1stCall = rmiContextManager.getDistrictContextArray();
      DistrictContext[] ctx2ndCall = rmiContextManager.getDistrictContextArray();
        
      assertTrue("Multiple calls to the RMI context manager should return an instance to the same DistrictContext instance", 
        (ctx1stCall[originalContexCount] == ctx2ndCall[originalContexCount]));
        
      // Unlike testGetDistrictContext, only the VM manager is told to remove the context here. The
      // length check then shows that the RMI array follows the parent manager, dropping back to
      // the original count, for example 3.
      vmContextManager.removeDistrictContext(CONTEXT_NAME);
      DistrictContext[] ctx3rdCall = rmiContextManager.getDistrictContextArray();
      assertEquals("The rmi context manager should reflect when the " +
            "context is removed from the parent context manager",
          originalContexCount, ctx3rdCall.length);
    } finally {
      ContextManager.setContextManager(vmContextManager);
      vmContextManager.removeDistrictContext(CONTEXT_NAME);
    }
  }
  
  public void testCreateDefaultDistrictContext() {
    ContextManager vmContextManager = ContextManager.getContextManager();
    // The RMI manager is built before the try, so finally only has to restore the global manager.
    // No context is added, so getDefaultDistrictContext has to produce a non-null context on its
    // own.
    RMIContextManager rmiContextManager = RMIContextManager.consructRMIContextManagerForTestOnly();
    try {
      ContextManager.setContextManager(rmiContextManager);
      DistrictContext context = rmiContextManager.getDefaultDistrictContext();
      assertNotNull(context);
    } finally {
      ContextManager.setContextManager(vmContextManager);
    }
  }
  
  public void testGetStateRepositoryDistrictContext() {
    ContextManager vmContextManager = ContextManager.getContextManager();
    RMIContextManager rmiContextManager = RMIContextManager.consructRMIContextManagerForTestOnly();
    try {
      // Unlike the database-name test, the last flag here is true, and the test then expects the
      // RMI manager to report a context whose isStateRepository is true.
      vmContextManager.addDistrictContext(null, "repositoryContext", "repositoryDB", false, true);
      ContextManager.setContextManager(rmiContextManager);
      DistrictContext context1 = rmiContextManager.getStateRepositoryContext();
      assertNotNull(context1);
      assertTrue("repositoryContext", context1.isStateRepository());
    } finally {
      ContextManager.setContextManager(vmContextManager);
    }
  }

   public void testGetDistrictContextFromDatabaseName() throws Exception {
      final String CONTEXT_NAME ="DSFGFEWR";
      ContextManager vmContextManager = ContextManager.getContextManager();
      try {
         // The context gets the database name "abc", which differs from its context name, so the
         // lookup below has to go by database name.
         vmContextManager.getOrCreateDistrictContext(null, CONTEXT_NAME, "abc", true, false);
         RMIContextManager rmiContextManager = RMIContextManager.consructRMIContextManagerForTestOnly();
         ContextManager.setContextManager(rmiContextManager);
         DistrictContext ctx1stCall = rmiContextManager.getDistrictContextFromDatabaseName("abc");
         assertEquals("abc", ctx1stCall.getDbName());
       } finally {
         ContextManager.setContextManager(vmContextManager);
         vmContextManager.removeDistrictContext(CONTEXT_NAME);
       }
   }

   /**
    * Removing a state repository district context must also clear the state repository.
    */
   public void testRemoveDistrictContext_StateRepository() throws Exception {
      final String CONTEXT_NAME ="DSFGFEWR";
      ContextManager vmContextManager = ContextManager.getContextManager();
      try {
         // Same setup as the database-name test except that the last flag is true, the case in
         // which this context is expected to be the state repository.
         vmContextManager.getOrCreateDistrictContext(null, CONTEXT_NAME, "abc", true, true);
         RMIContextManager rmiContextManager = RMIContextManager.consructRMIContextManagerForTestOnly();
         ContextManager.setContextManager(rmiContextManager);
         DistrictContext ctx1stCall = rmiContextManager.getDistrictContext(CONTEXT_NAME);
         assertEquals("abc", ctx1stCall.getDbName());
         assertEquals("should be in state repository mode", ctx1stCall, rmiContextManager.getStateRepositoryContext());
         // Removing through the RMI manager is expected to also clear the state repository, so the
         // next getStateRepositoryContext returns null.
         rmiContextManager.removeDistrictContext(CONTEXT_NAME);
         assertNull("state repository was removed", rmiContextManager.getStateRepositoryContext());
       } finally {
         ContextManager.setContextManager(vmContextManager);
         vmContextManager.removeDistrictContext(CONTEXT_NAME);
       }      
   }
  /**
   * BasicConfigurator.configure gives log4j a console appender; TestRunner.main then runs the
   * named class, and JUnit 3 uses its static suite() method.
   */
  public static void main( String[] args )
  {
    BasicConfigurator.configure();
    String testCaseName[] = {RMIContextManagerTest.class.getName()};
    TestRunner.main(testCaseName); 
  }
  
  
  public static Test suite(){
    final String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    
    // A new TestSuite holds zero tests, so this condition holds on every call and the suite always
    // becomes every test method of this class, whatever test_type says.
    if(testType != null || newSuite == null || newSuite.countTestCases() < 1){    
      newSuite = new TestSuite(RMIContextManagerTest.class);
    }

    // The finished suite is wrapped in CommonUtilsTestSetup.
    return new CommonUtilsTestSetup(newSuite);
  }

  
  
}
