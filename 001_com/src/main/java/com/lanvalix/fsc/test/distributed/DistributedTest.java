/*
 * Runs DistributedTestSuite's deployment bundling end to end. It builds the archives, checks they
 * exist and were built within five minutes, and inspects one archive's entries. It then unpacks
 * three archives into a fresh temporary directory. The finally block closes the jar and deletes
 * the first four archives even when an assertion fails.
 */
package com.lanvalix.fsc.test.distributed;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.test.TestAllOptions;
import com.lanvalix.fsc.test.TestHelper;

import java.io.File;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

/**
 * Tests for the DistributedTestSuite.
 * 
 */
public class DistributedTest extends TestCase {

 

  /** Value set by system property that designates we are running the TestAll module */
  public final static String TEST_ALL_TEST_TYPE = "OTHER";

  /**
   * @param name
   */
  public DistributedTest(String name)
  {
    super(name);
  }

  /* (non-Javadoc)
   * @see junit.framework.TestCase#setUp()
   */
  @Override
  public void setUp() throws Exception
  {
    super.setUp();

  }

  /* (non-Javadoc)
   * @see junit.framework.TestCase#tearDown()
   */
  @Override
  public void tearDown() throws Exception
  {
    super.tearDown();

  }

  /**
   * The timing covers only the bundling call, since startTime is read just before it and stopTime
   * right after; 300000 ms is the five-minute limit.
   */
  public void testBundleDestinyForDeployment() throws Exception {
	
	  DistributedTestSuite suite = new DistributedTestSuite(new TestAllOptions());
	  // The districtResources.xyz folder is created under this root before bundling, so the later
	  // exclusion checks cover a folder that really exists.
	  String fscDestinyHome = System.getenv().get("FSC_DESTINY_HOME"); 
	  
	  //make sure that this folder exists,
	  new File(fscDestinyHome+"/fsc/districtResources.xyz").mkdir();
	  long startTime = System.currentTimeMillis();
	  System.err.println("building destiny jar file.  This will take a while");
	  File[] files = suite.bundleFSCDestinyForDeployment(); 
	  JarFile jarFile = null;
	  try {
	  
	  System.err.println("finished building destiny jar file.");
	  long stopTime = System.currentTimeMillis();
	  assertTrue("Should take less than 5 minutes to zip", (stopTime-startTime) < 300000);
	  
	  assertNotNull(files[0]);
	  assertNotNull(files[1]);
	  assertNotNull(files[2]);
	  assertNotNull(files[3]);
	  assertNotNull(files[6]);
	  assertTrue ( "zip file should exist", files[0].exists() );
	  assertTrue ( "zip file should exist", files[1].exists() );
	  assertTrue ( "zip file should exist", files[2].exists() );
	  assertTrue ( "zip file should exist", files[3].exists() ); 	
	  assertTrue ( "zip file should exist", files[4].exists() );
	  assertTrue ( "zip file should exist", files[5].exists() );
	  assertTrue ( "zip file should exist", files[6].exists() ); 
	  
	  //test the content of the fourth bundled archive
	  
	  jarFile = new JarFile(files[3]);
	  // Entries match by prefix with backslash separators. 'fsc\\' passes if any entry lies under
	  // fsc, and each districtResources check fails if any entry starts with that name.
	  assertTrue("should contain fsc folder", jarContainsPath(jarFile,"fsc\\"));
	  assertTrue("should contain jboss folder", jarContainsPath(jarFile,"ant\\"));
	  assertFalse("should not contain districtResources folders", jarContainsPath(jarFile,"fsc\\districtResources.xyz"));
	  assertFalse("should not contain districtResources folder", jarContainsPath(jarFile,"fsc\\districtresources"));
	  assertFalse("should not contain districtResources files",jarContainsPath(jarFile,"fsc\\districtResources.destiny"));
	  
	  // 
	  //now test unzipping that we get what is expected
	  //
	  String fscDestinyTempDir =  FileHelper.getTmpDir()+"fsaDestinyTemp_"+TestHelper.getNow().getTime()+"FSC_DESTINY/";
	  // The temporary directory name carries the current time, so repeated runs unpack into
	  // separate folders.
	  UnZipThreads unZipThreads = new UnZipThreads(files[0].getCanonicalPath(), 
			  			 						   files[2].getCanonicalPath(), 
			  			 						   files[3].getCanonicalPath(), 
			  			 						   fscDestinyTempDir);
	  unZipThreads.doUnZiP();
	   assertTrue("we should have a java folder", (new File(fscDestinyTempDir+"java/")).exists());
	  } finally {
		  // The jar is closed before its archive is deleted; the null checks cover a failure
		  // before the array slots were filled.
		  if (jarFile != null) { jarFile.close(); }
		  //now clean up our stuff. 
		  if (files[0] != null) {files[0].delete();}
		  if (files[1] != null) {files[1].delete();}
		  if (files[2] != null) {files[2].delete();}
		  if (files[3] != null) {files[3].delete();}
		  	
	  }
  
  }

  
  /**
   * Scans entries in order and stops at the first whose name starts with path; an empty jar or no
   * match gives false.
   */
  private boolean jarContainsPath (JarFile jarFile, String path) {
	  boolean found = false;
	  Enumeration<JarEntry> en = jarFile.entries();
	     while(en.hasMoreElements()) {
	    	 String entryPath = en.nextElement().toString();
	    	 if(entryPath.startsWith(path)){ 
	    		 found = true;
	    		 break;
	    	 }
	     }
	  return found; 
  }
  	public static void main(String[] args) {
	    BasicConfigurator.configure();
	    String[] testCaseName = {"-noloading", DistributedTest.class.getName()}; 
	    TestRunner.main(testCaseName);
	  }
  
  /**
   * Because testType is reset to null and the suite already holds one test, the fallback that
   * loads every test method is skipped, so only testBundleDestinyForDeployment runs.
   */
  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    //this is here to force only the explicitly added test to run.  useful for testing
    testType=null;
    TestSuite newSuite = null;
    newSuite = new TestSuite();
    
    newSuite.addTest(new DistributedTest("testBundleDestinyForDeployment"));
    
    if (testType != null || newSuite==null || newSuite.countTestCases() < 1) {
      newSuite = new TestSuite(DistributedTest.class);
    }
    return newSuite;
  }
}
