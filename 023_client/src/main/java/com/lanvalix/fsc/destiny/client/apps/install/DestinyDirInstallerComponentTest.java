/*
 * Tests for DestinyDirInstallerComponent, run under JUnit 3. Most tests build a throwaway
 * destination tree holding FSC-Destiny/fsc/bin/config.properties and point InstallSpecs at it.
 * They then feed inputs through the shared InstallDialog and InstallSpecs overrides and call
 * getSystemProperties followed by updateConfigProperties. Finally they read the rewritten file
 * back, either as raw lines or through java.util.Properties, and compare keys with expected
 * values. InstallSpecs is reached only through static calls, so its settings outlive a single
 * test; some tests clear or restore the keys they change in a finally block.
 */
package com.lanvalix.fsc.destiny.client.apps.install;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.apps.common.ApplicationException;
import com.lanvalix.fsc.destiny.client.apps.install.data.SQLExpressVO;
import com.lanvalix.fsc.destiny.client.apps.install.swing.InstallDialog;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.util.Properties;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

public class DestinyDirInstallerComponentTest  extends DestinyTestCase {
  //value of "test_type" system param for running all tests
  // change this to "unit" to run only "unit" tests, and
  // use the specific test_type system parameter from the command line to run the tests you have marked.
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  // this test runs standalone, so set this variable to true when you do that
	public static final boolean RUNS_STANDALONE = true;

	/**
	 * Dialog handed to every component under test; the tests change its ports, site count and
	 * SQLExpressVO to steer what updateConfigProperties writes.
	 */
	InstallDialog dialog = null;
  /** Creates a new instance of DestinyDirInstallerComponentTest */
  public DestinyDirInstallerComponentTest(String name) {
    super(name);
  }

  /** called before each test method */
  public void setUp() throws Exception {
    // The base class runs its setup before the dialog is built, so the dialog starts from whatever
    // state that setup leaves.
    super.setUp();
    // A fresh dialog for each test method keeps dialog setters from one test out of the next;
    // InstallSpecs values are not reset here.
    dialog = new InstallDialog("hi", null);
  }    // setup (before)

  /** called after each test method */
  public void tearDown() throws Exception {
    // Only delegates; files are cleaned up in each test's own finally block instead.
    super.tearDown();
  }   // tear down (after)

  /**
   * The component is built with a null dialog, and _installInternal must stop with an
   * ApplicationException before using a source path.
   */
  public void testSourceDirNotSet() throws Exception {
  	DestinyDirInstallerComponent component = null;
  	
  	component = new DestinyDirInstallerComponent(null);
  	
  	try{
  		component._installInternal();
  		// Reached only when no exception was thrown; any exception other than ApplicationException
  		// escapes and errors the test instead of passing it.
  		fail("Should have gotten exception because source path is not set");
  	} catch(ApplicationException ex){
  		// good, expected
  	}
  }
  
  public void testInstallNoConfigPropertiesExplodes() throws Exception {
  	
  	// Four random pathname characters give each run its own source and destination directory names
  	// under the temp dir.
  	String sourcePath = FileHelper.getTmpDir()+"destinySrcDir" + RandomHelper.getPathnameChars(4);
  	String destPath = FileHelper.getTmpDir()+"destinyDestDir" + RandomHelper.getPathnameChars(4);
  	File source = null;
  	File dest = null;
  	DestinyDirInstallerComponent component = null;
  	
  	try{
    	source = new File(sourcePath);
    	source.mkdir();
    	// The source holds a destiny subdirectory with one temp file but no config.properties, so
    	// the install gets past an empty source and fails at the config step.
    	File extraDir = new File(sourcePath + "/destiny");
    	extraDir.mkdir();
	    File extraFile = File.createTempFile("file1", "whatever", extraDir);
	    extraFile.deleteOnExit();
	    
    	dest = new File(destPath);
	    dest.mkdir();
	    
	    // Both directories go into InstallSpecs before the component is constructed, which is
	    // where _installInternal reads them from.
	    InstallSpecs.setInstallDestinationDir(destPath);
	    InstallSpecs.setInstallSourceDir(sourcePath);
  		
	    component = new DestinyDirInstallerComponent(dialog);
	    
	  	try{
	  		component._installInternal();
	  		fail("Should have caught an ApplicationException due to config.properties missing");
	  	} catch(ApplicationException ex){
	  		// good we expect this
	  	}  	
  	} finally{
  		// Runs in finally so both trees are removed even when the assertion fails.
  		FileHelper.deleteDirectoryAndContents(sourcePath);
  		FileHelper.deleteDirectoryAndContents(destPath);
  	}
  }
  
  /**
   * Builds no files and sets no destination, so it depends on updateConfigProperties finding no
   * config.properties under whatever destination InstallSpecs holds now.
   */
  public void testUpdateConfigProperties_NotFoundThrowsException() throws Exception{
    // no config.properties at the destination, so this throws
    try{
    	DestinyDirInstallerComponent component = new DestinyDirInstallerComponent(dialog);
  	  component.updateConfigProperties();
  	  fail("Should throw ApplicationException");
    }catch (ApplicationException ex){
    	// Only a substring of the message is checked, so extra path text around "Unable to locate
    	// file" is allowed.
    	assertTrue("not right exception", StringHelper.contains(ex.getMessage(), "Unable to locate file"));
    }
  }
  
  /**
   * Guards against updateConfigProperties adding a second SERVICE_DEPENDANCY line instead of
   * rewriting the one already there.
   */
  public void testUpdateConfigProperties_ServiceDependencyNotDuplicated() throws Exception{
    File configProperties = null;
    DestinyDirInstallerComponent component = null;
    File testDir = null;

    try {
      testDir = new File(FileHelper.getTmpDir()+"destinyDestDir" + RandomHelper.getPathnameChars(4));
      testDir.mkdir();
      
  	  // The leading slash in the child path is still resolved under testDir by the File(File,
  	  // String) constructor; mkdirs then creates FSC-Destiny/fsc/bin.
  	  configProperties = new File(testDir,"/FSC-Destiny/fsc/bin/config.properties");
  	  configProperties.getParentFile().mkdirs();
  	  configProperties.createNewFile();
  	  configProperties.deleteOnExit();
  	  
      // Seeds one SERVICE_DEPENDANCY entry plus a blank line, using the same windows-1252 charset
      // that is used to read the file back.
      FileHelper.write("SERVICE_DEPENDANCY=XXXXX\n\n", configProperties, "windows-1252", false);
      
      InstallSpecs.setInstallDestinationDir(testDir.getAbsolutePath());
           
      // In this test, we dont care what value is there, but we do
      // care that the value isnt duplicated every time it is installed.
      component = new DestinyDirInstallerComponent(dialog);
      // getSystemProperties is called before updateConfigProperties, the same order every
      // value-checking test in this class uses.
      component.getSystemProperties();
  	  component.updateConfigProperties();
	    
	    
      // Lines are read raw rather than through Properties, because Properties would merge
      // duplicate keys and hide a second entry.
      String[] lines = FileHelper.readAllLinesFromFile(configProperties, "windows-1252");
      int i;

      boolean foundConfiguredDep = false;
      int foundServiceDepCount = 0;

      // Counts every line with the SERVICE_DEPENDANCY= prefix; the count must end at exactly 1.
      for (i = 0; i < lines.length; i++) {
        String string = lines[i];

        if (string.startsWith("SERVICE_DEPENDANCY=")) {
          foundServiceDepCount++;
        }

        if (string.startsWith("SERVICE_DEPENDANCY=")) {
          foundConfiguredDep = true;
        }

        // Dumps each line to stderr with its index so a failing run shows the whole rewritten
        // file.
        System.err.println("" + i + "=" + lines[i] + "\n");
      }

      assertEquals("too many service deps", 1, foundServiceDepCount);
      assertTrue("didnt configure correctly", foundConfiguredDep);
    } finally {
      FileHelper.deleteDirectoryAndContents(testDir);
    }
  }

  public void testUpdateConfigProperties_InternationalProduct() throws Exception{
	    File configProperties = null;
	    DestinyDirInstallerComponent component = null;
	    File testDir = null;
  	
  	try {
	    testDir = new File(FileHelper.getTmpDir()+"destinyDestDir" + RandomHelper.getPathnameChars(4));
	    testDir.mkdir();
  	  
  	  configProperties = new File(testDir,"/FSC-Destiny/fsc/bin/config.properties");
  	  configProperties.getParentFile().mkdirs();
  	  configProperties.createNewFile();
  	  configProperties.deleteOnExit();
  	  
  	  
      InstallSpecs.setInstallDestinationDir(testDir.getAbsolutePath());
      // Turns on the international path through InstallSpecs before the component reads its
      // settings.
      InstallSpecs.setI18N_TEST_ONLY(true);
      
  	  component = new DestinyDirInstallerComponent(dialog);
          component.getSystemProperties();
      	  component.updateConfigProperties();
    	  
      	  // The config file starts empty here, so both expected lines must be written by
      	  // updateConfigProperties itself.
      	  String[] lines = FileHelper.readAllLinesFromFile(configProperties,"windows-1252");
      	  
  	      boolean foundFSC_DESTINY_INTERNATIONAL = false;
  	      boolean foundFSC_DATABASE_COLLATION = false;
      	  
  	      for(String prop: lines){
  	    	  // Whole-line equality is used, so a space around '=' or a different collation value
  	    	  // leaves the flag false.
  	    	  if(prop.equals("FSC_DESTINY_INTERNATIONAL=true")){
  	    		  foundFSC_DESTINY_INTERNATIONAL = true;
  	    	  }else if(prop.equals("FSC_DATABASE_COLLATION=Arabic_CI_AS")){
  	    		  foundFSC_DATABASE_COLLATION = true;
  	    	  }
  	      }
  	      assertEquals(true, foundFSC_DATABASE_COLLATION);
  	      assertEquals(true, foundFSC_DESTINY_INTERNATIONAL);
  	  
  	} finally{
  		FileHelper.deleteDirectoryAndContents(testDir);
  	}
  }

  /**
   * Bytes in one gigabyte, 2^30; it is a long so that rows such as 100*GB = 107374182400 do not
   * overflow int arithmetic.
   */
  final long GB = 1073741824L;

    public void testUpdateConfigProperties_MemoryMatrix() throws Exception {
    	// Each row is one detected-RAM case stored as a byte count string, for example 2*GB gives
    	// "2147483648", followed by the expected values for that RAM in the column order listed
    	// below.
    	String[][] matrix =
    	{{String.valueOf(1*GB),"512m",  "768m",  "512m",  "768m",  "256",   "40",  "145",  "20",  "100",  "128",   "512",   "768",   "1280"},
         {String.valueOf(2*GB),"1024m", "1024m", "1024m", "1536m", "768",   "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"},
    	 {String.valueOf(3*GB),"1024m", "1024m", "1280m", "2048m", "1024",  "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"},
    	 {String.valueOf(4*GB),"1024m", "1024m", "1280m", "3328m", "2048",  "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"},
    	 {String.valueOf(5*GB),"1024m", "1024m", "1280m", "3500m", "2816",  "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"},
    	 {String.valueOf(6*GB),"1024m", "1024m", "2048m", "3500m", "2560",  "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"},
    	 {String.valueOf(10*GB),"1024m","1024m", "2048m", "3500m", "6656",  "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"},
    	 {String.valueOf(12*GB),"1024m","1024m", "3500m", "3500m", "6740",  "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"},
    	 {String.valueOf(14*GB),"1024m","1024m", "3500m", "3500m", "8788",  "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"},
    	 {String.valueOf(16*GB),"1024m","1024m", "3500m", "3500m", "8788",  "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"},
    	 {String.valueOf(20*GB),"1024m","1024m", "3500m", "3500m", "12884", "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"},
    	 {String.valueOf(30*GB),"1024m","1024m", "3500m", "3500m", "23124", "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"},
    	 {String.valueOf(100*GB),"1024m","1024m", "3500m", "3500m", "92866", "40",  "145",  "20",  "100",  "256",   "2048",  "3072",  "5120"}};

    	// Matrix columns:
    	// 0  detected RAM
    	// 1  JBOSS_XMX/JBOSS_XMS for 32-bit
    	// 2  JBOSS_XMX/JBOSS_XMS for 32-bit, SQL skipped and remote database
    	// 3  JBOSS_XMX/JBOSS_XMS for 64-bit
    	// 4  JBOSS_XMX/JBOSS_XMS for 64-bit, SQL skipped and remote database
    	// 5  SQL_MIN_MEMORY
    	// 6  MIN_CONNECTIONS
    	// 7  MAX_CONNECTIONS
    	// 8  SMALL_ENTITY_MIN_CAPACITY
    	// 9  SMALL_ENTITY_MAX_CAPACITY
    	// 10 MEDIUM_ENTITY_MIN_CAPACITY
    	// 11 MEDIUM_ENTITY_MAX_CAPACITY
    	// 12 LARGE_ENTITY_MIN_CAPACITY
    	// 13 LARGE_ENTITY_MAX_CAPACITY

    	String[] props = {
    		"system RAM",
    		"JBOSS_XMS",
    		"JBOSS_XMS",
    		"JBOSS_XMS",
    		"JBOSS_XMS",
    		"SQL_MIN_MEMORY",
    		"MIN_CONNECTIONS",
    		"MAX_CONNECTIONS",
    		"SMALL_ENTITY_MIN_CAPACITY",
    		"SMALL_ENTITY_MAX_CAPACITY",
    		"MEDIUM_ENTITY_MIN_CAPACITY", 
    		"MEDIUM_ENTITY_MAX_CAPACITY",
    		"LARGE_ENTITY_MIN_CAPACITY",
    		"LARGE_ENTITY_MAX_CAPACITY"};
    	
        File configProperties = null;
        DestinyDirInstallerComponent component = null;
        File testDir = null;

        try {
          // A single destination tree is shared by every combination in the loops below.
          testDir = new File(FileHelper.getTmpDir()+"destinyDestDir" + RandomHelper.getPathnameChars(4));
          testDir.mkdir();
      	  InstallSpecs.setInstallDestinationDir(testDir.getAbsolutePath());
          
          // Index 0 is labelled 32-bit and index 1 64-bit in the failure text; os also picks the
          // JBOSS column pair.
          int[] OS = {328704, 268764160};
          boolean[] SKIP_SQL = {false, true};
          // the first three database addresses are local, the rest are remote
          String[] DB_IP = {"localhost","127.0.0.1",InetAddress.getLocalHost().getHostAddress(), "dbhost.example", "203.0.113.222"};

    	  // The loops cover 2 OS codes by 2 skip flags by 5 addresses by 13 RAM rows, which gives
    	  // 260 update runs.
    	  for(int os = 0; os < OS.length; os++){
           	  // The service pack override is fixed, so only the OS code varies between passes.
           	  InstallSpecs.setOverrideWindowsOS(OS[os]);
	          InstallSpecs.setOverrideOSServicePack("SP 2");
	          for(int sql = 0; sql < SKIP_SQL.length; sql++){
	        	  // The dialog's VO is fetched, changed and set back on each address pass, so
	        	  // later passes inherit its install flag and port.
	        	  SQLExpressVO vo = dialog.getSQLExpressVO();
	        	  // The skip flag is written both as an InstallSpecs property and, inverted, as
	        	  // the VO's install flag, keeping the two sources in agreement.
	        	  InstallSpecs.setProperty("sql.skip.install",String.valueOf(SKIP_SQL[sql]));
	    		  vo.setInstallSQLExpress(!SKIP_SQL[sql]);
	    		  for(int ip = 0; ip < DB_IP.length; ip++){
		    		  vo.setServerIP(DB_IP[ip]);
		    		  vo.setServerPort(1433L);
		    		  dialog.setSQLExpressVO(vo);
          
	    			  for(int i = 0; i < matrix.length; i++){
		    			  // The detected-RAM override takes the raw byte count from column 0.
		    			  InstallSpecs.setOverrideDetectedRam(matrix[i][0]);
		    			  // Failure text built for each case; for example row 0 gives "1GB RAM",
		    			  // because 1073741824 / GB = 1.
		    			  String configuration = Long.parseLong(matrix[i][0])/GB + "GB RAM, " + ((os == 0) ? "32-bit" : "64-bit") + " OS, Skip SQL = " + SKIP_SQL[sql] + ", Database IP = " + DB_IP[ip];
		    			  configProperties = new File(testDir,"/FSC-Destiny/fsc/bin/config.properties");
		    			  configProperties.getParentFile().mkdirs();
		    			  // createNewFile does nothing when the file already exists, so each run
		    			  // rewrites the file left by the previous combination instead of starting
		    			  // clean.
		    			  configProperties.createNewFile();
		    			  configProperties.deleteOnExit();
			    			  
          			  component = new DestinyDirInstallerComponent(dialog);
          			  component.getSystemProperties();
          			  component.updateConfigProperties();
          			  Properties updatedConfig = new Properties();
          			  // Properties.load parses the rewritten file, so a duplicated key would show
          			  // only its last value here.
          			  updatedConfig.load(new FileInputStream(configProperties));
		    			  
          			  // Check for Java RAM.
		    			  // JBOSS XMS is different when SQL is skipped and the database is remote
		    			  int localSQLServer = (SKIP_SQL[sql] && ip > 2) ? 1 : 0;
		    			  // columns 1/2 for 32-bit, 3/4 for 64-bit
		    			  int jbossIndex = 1+(os * 2)+localSQLServer;
		    			  // JBOSS_XMS and JBOSS_XMX are both checked against the same matrix cell,
		    			  // so the two must always come out equal.
		    			  assertEquals("Incorrect JBOSS_XMS for " + configuration, matrix[i][jbossIndex], updatedConfig.getProperty("JBOSS_XMS"));
		    			  assertEquals("Incorrect JBOSS_XMX for " + configuration, matrix[i][jbossIndex], updatedConfig.getProperty("JBOSS_XMX"));
					  
		    			  // For every combination both SQL memory keys must be present with empty
		    			  // values; a missing key returns null and fails.
		    			  assertEquals("Incorrect SQL_MIN_MEMORY for " + configuration, "", updatedConfig.getProperty("SQL_MIN_MEMORY"));
		    			  assertEquals("Incorrect SQL_MAX_MEMORY for " + configuration, "", updatedConfig.getProperty("SQL_MAX_MEMORY"));
					  
		    			  // Check to make sure other values are set.
		    			  for(int j = 6; j < props.length; j++){
		    				  assertEquals("Incorrect " + props[j] + " for " + configuration, matrix[i][j], updatedConfig.getProperty(props[j]));
		    			  }
	    			  }
	    		  }
	          }
    	  }
        } finally {
          FileHelper.deleteDirectoryAndContents(testDir);
          // Clears these InstallSpecs keys after the loops, whether the test passed or failed.
          InstallSpecs.remove("override.system.software.version");
          InstallSpecs.remove("override.detected.server.ram");
          InstallSpecs.remove("sql.skip.install");
        }
    }

  public void testUpdateConfigProperties_SetsPortNumbersWhenPortsDontExistInConfigProps()
    throws Exception {
    File configProperties = null;
    DestinyDirInstallerComponent component = null;
    File testDir = null;

    // Keeps the previous RAM override so the finally block can put it back.
    String oldRam = new String();

    try {
      testDir = new File(FileHelper.getTmpDir()+"destinyDestDir" + RandomHelper.getPathnameChars(4));
      testDir.mkdir();
      
      configProperties = new File(testDir,"/FSC-Destiny/fsc/bin/config.properties");
      configProperties.getParentFile().mkdirs();
      configProperties.createNewFile();
      configProperties.deleteOnExit();

      InstallSpecs.setInstallDestinationDir(testDir.getAbsolutePath());

      oldRam = InstallSpecs.getOverrideDetectedRam();
      // A RAM override is set before getSystemProperties so the result does not depend on the
      // machine running the test.
      InstallSpecs.setOverrideDetectedRam("1024");
      component = new DestinyDirInstallerComponent(dialog);
      component.getSystemProperties();
 
      component.updateConfigProperties();

      String[] lines = FileHelper.readAllLinesFromFile(configProperties, "windows-1252");
      // An entry stays null if its key never appears in the file, which then fails the matching
      // assertion against the default port.
      String[] values = new String[4];
      String[] expectedValues = new String[4];
      String[] expectedMessages = {
          "TOMCAT_PORT", "JNDI_PORT", "RMI_OBJECT_PORT",
          "SECURE_TOMCAT_PORT"
        };
      // Expected defaults, matched pairwise by index with expectedMessages; the config file starts
      // empty, so every value must come from updateConfigProperties.
      String[] defaultPorts = {
          "80", "1099",
          "4444", "443" 
        };

      int i;

      for (i = 0; i < lines.length; i++) {
        String string = lines[i];

        // startsWith matching means SECURE_TOMCAT_PORT lines do not land here, and when a key
        // appears twice the later line wins.
        if (string.startsWith("TOMCAT_PORT")) {
          // Takes everything after the first '='; for example "JNDI_PORT=1099" yields "1099".
          values[0] = string.substring(string.indexOf('=') + 1,
              string.length());
        }

        if (string.startsWith("JNDI_PORT")) {
          values[1] = string.substring(string.indexOf('=') + 1,
              string.length());
        }

        if (string.startsWith("RMI_OBJECT_PORT")) {
          values[2] = string.substring(string.indexOf('=') + 1,
              string.length());
        }

        if (string.startsWith("SECURE_TOMCAT_PORT")) {
          values[3] = string.substring(string.indexOf('=') + 1,
              string.length());
        }
      }

      for (i = 0; i < expectedValues.length; i++) {
        assertEquals("Incorrect system property for " + expectedMessages[i],
          defaultPorts[i], values[i]);
      }
    } finally {
      FileHelper.deleteDirectoryAndContents(testDir);

      // Removes the override when none existed before, otherwise restores the earlier value, so
      // later tests see the same RAM setting as before.
      if (oldRam == null) {
        InstallSpecs.remove("override.detected.server.ram");
      } else {
        InstallSpecs.setOverrideDetectedRam(oldRam);
      }
    }
  }

  public void testUpdateConfigProperties_SetsPortNumbersWhenPortsExistInConfigProps()
    throws Exception {
    File configProperties = null;
    DestinyDirInstallerComponent component = null;
    File testDir = null;

    try {
      testDir = new File(FileHelper.getTmpDir()+"destinyDestDir" + RandomHelper.getPathnameChars(4));
      testDir.mkdir();
      
      configProperties = new File(testDir,"/FSC-Destiny/fsc/bin/config.properties");
      configProperties.getParentFile().mkdirs();
      configProperties.createNewFile();
      configProperties.deleteOnExit();

      // Seeds a live TOMCAT_PORT and a commented-out JNDI_PORT; Properties.load skips the '#'
      // line, so JNDI_PORT can only come from the update.
      FileHelper.write("TOMCAT_PORT=91", configProperties, "windows-1252",
        false);
      FileHelper.write("#JNDI_PORT=22", configProperties, "windows-1252", true);

      // Dialog ports 40 and 9000 must replace the seeded 91 and fill the commented key, while keys
      // absent from the file take InstallSpecs defaults.
      dialog.setPortWebServer("40");
      dialog.setPortJNDI("9000");

      InstallSpecs.setInstallDestinationDir(testDir.getAbsolutePath());

      component = new DestinyDirInstallerComponent(dialog);
      component.getSystemProperties();
      
      component.updateConfigProperties();

      Properties updatedConfig = new Properties();
      updatedConfig.load(new FileInputStream(configProperties));

      // Values are matched pairwise by index with expectedKeys.
      String[] expectedValues = {
          "9000", InstallSpecs.getDEFAULT_PORT_TOMCAT_AJP(), InstallSpecs.getDEFAULT_PORT_RMI(),
          InstallSpecs.getDEFAULT_PORT_SSL(), "40", InstallSpecs.getDEFAULT_PORT_EJB3_CONNECTOR()
        };

      String[] expectedKeys = {
          "JNDI_PORT", "TOMCAT_AJP_PORT", "RMI_OBJECT_PORT", "SECURE_TOMCAT_PORT",
          "TOMCAT_PORT", "EJB3_CONNECTOR_PORT"
        };

      int i;

      for (i = 0; i < expectedKeys.length; i++) {
        // The getProperty default turns a missing key into the readable value "PROP DOES NOT EXIST
        // IN FILE" instead of null.
        assertEquals("Wrong value for key: " + expectedKeys[i],
          expectedValues[i],
          updatedConfig.getProperty(expectedKeys[i], "PROP DOES NOT EXIST IN FILE"));
      }
    } finally {
      FileHelper.deleteDirectoryAndContents(testDir);
    }
  }

  public void testUpdateConfigProperties_SetsConfigPropsBasedOnNumberOfSitesLow()
    throws Exception {
    File configProperties = null;
    DestinyDirInstallerComponent component = null;
    File testDir = null;

    try {
      testDir = new File(FileHelper.getTmpDir()+"destinyDestDir" + RandomHelper.getPathnameChars(4));
      testDir.mkdir();
      
      configProperties = new File(testDir,"/FSC-Destiny/fsc/bin/config.properties");
      configProperties.getParentFile().mkdirs();
      configProperties.createNewFile();
      configProperties.deleteOnExit();

      // Seeds values that differ from the expected ones (MIN_CONNECTIONS 10 against 50, for
      // example), so passing shows the file was rewritten from the site count.
      FileHelper.write("MIN_CONNECTIONS=10\r\n", configProperties, "windows-1252", true);
      FileHelper.write("MAX_CONNECTIONS=25\r\n", configProperties, "windows-1252", true);
      FileHelper.write("SMALL_ENTITY_MIN_CAPACITY=10\r\n", configProperties, "windows-1252", true);
      FileHelper.write("SMALL_ENTITY_MAX_CAPACITY=50\r\n", configProperties, "windows-1252", true);
      FileHelper.write("MIN_SPARE_PROCESSES=30\r\n", configProperties, "windows-1252", true);
      FileHelper.write("MAX_PROCESSES=125", configProperties, "windows-1252", true);

      // Ten sites selects the low-site values; the OS code is the same one the memory matrix
      // labels 64-bit.
      dialog.setNumberOfSites("10");
      InstallSpecs.setOverrideWindowsOS(268764160);
      InstallSpecs.setInstallDestinationDir(testDir.getAbsolutePath());

      component = new DestinyDirInstallerComponent(dialog);
      component.getSystemProperties();
      
      component.updateConfigProperties();

      Properties updatedConfig = new Properties();
      updatedConfig.load(new FileInputStream(configProperties));

      // MAX_CONNECTIONS expects 300 here and in the 200-site test, while the other five values
      // change with the site count.
      String[] expectedValues = {
          "50", "300", "10", "50",
          "75", "350"
        };
      String[] expectedKeys = {
          "MIN_CONNECTIONS", "MAX_CONNECTIONS", "SMALL_ENTITY_MIN_CAPACITY",
          "SMALL_ENTITY_MAX_CAPACITY", "MIN_SPARE_PROCESSES", "MAX_PROCESSES"
        };

      int i;

      for (i = 0; i < expectedKeys.length; i++) {
        assertEquals("Wrong value for key: " + expectedKeys[i],
          expectedValues[i],
          updatedConfig.getProperty(expectedKeys[i], "PROP DOES NOT EXIST IN FILE"));
      }
    } finally {
      FileHelper.deleteDirectoryAndContents(testDir);
    }
  }

  public void testUpdateConfigProperties_SetsConfigPropsBasedOnNumberOfSitesHigh()
    throws Exception {
    File configProperties = null;
    DestinyDirInstallerComponent component = null;
    File testDir = null;

    try {
      testDir = new File(FileHelper.getTmpDir()+"destinyDestDir" + RandomHelper.getPathnameChars(4));
      testDir.mkdir();
      
      configProperties = new File(testDir,"/FSC-Destiny/fsc/bin/config.properties");
      configProperties.getParentFile().mkdirs();
      configProperties.createNewFile();
      configProperties.deleteOnExit();

      FileHelper.write("MIN_CONNECTIONS=10",
        configProperties, "windows-1252", false);
      FileHelper.write("MAX_CONNECTIONS=25",
        configProperties, "windows-1252", false);
      FileHelper.write("SMALL_ENTITY_MIN_CAPACITY=10",
        configProperties, "windows-1252", false);
      FileHelper.write("SMALL_ENTITY_MAX_CAPACITY=50",
        configProperties, "windows-1252", false);
      FileHelper.write("MIN_SPARE_PROCESSES=30",
        configProperties, "windows-1252", false);
      FileHelper.write("MAX_PROCESSES=125",
        configProperties, "windows-1252", false);

      // 200 sites; compared with the 10-site test, MIN_CONNECTIONS rises from 50 to 125 and
      // MAX_PROCESSES from 350 to 450.
      dialog.setNumberOfSites("200");
      InstallSpecs.setOverrideWindowsOS(268764160);
      InstallSpecs.setInstallDestinationDir(testDir.getAbsolutePath());

      component = new DestinyDirInstallerComponent(dialog);
      component.getSystemProperties();
      
      component.updateConfigProperties();

      Properties updatedConfig = new Properties();
      updatedConfig.load(new FileInputStream(configProperties));

      String[] expectedValues = {
          "125", "300", "200", "1000",
          "125", "450"
        };
      String[] expectedKeys = {
          "MIN_CONNECTIONS", "MAX_CONNECTIONS", "SMALL_ENTITY_MIN_CAPACITY",
          "SMALL_ENTITY_MAX_CAPACITY", "MIN_SPARE_PROCESSES", "MAX_PROCESSES"
        };

      int i;

      for (i = 0; i < expectedKeys.length; i++) {
        assertEquals("Wrong value for key: " + expectedKeys[i],
          expectedValues[i],
          updatedConfig.getProperty(expectedKeys[i], "PROP DOES NOT EXIST IN FILE"));
      }
    } finally {
      FileHelper.deleteDirectoryAndContents(testDir);
    }
  }

  public void testUpdateConfigProperties_SetsConfigPropsBasedOnNumberOfSitesInvalidData()
    throws Exception {
    File configProperties = null;
    DestinyDirInstallerComponent component = null;
    File testDir = null;

    try {
      testDir = new File(FileHelper.getTmpDir()+"destinyDestDir" + RandomHelper.getPathnameChars(4));
      testDir.mkdir();
      
      configProperties = new File(testDir,"/FSC-Destiny/fsc/bin/config.properties");
      configProperties.getParentFile().mkdirs();
      configProperties.createNewFile();
      configProperties.deleteOnExit();

      FileHelper.write("MIN_CONNECTIONS=10",
        configProperties, "windows-1252", false);
      FileHelper.write("MAX_CONNECTIONS=25",
        configProperties, "windows-1252", false);
      FileHelper.write("SMALL_ENTITY_MIN_CAPACITY=10",
        configProperties, "windows-1252", false);
      FileHelper.write("SMALL_ENTITY_MAX_CAPACITY=50",
        configProperties, "windows-1252", false);
      FileHelper.write("MIN_SPARE_PROCESSES=30",
        configProperties, "windows-1252", false);
      // Seeds MAX_PROCESSES equal to MIN_SPARE_PROCESSES; the expected values match the 200-site
      // test, so the seeded numbers must not change the result.
      FileHelper.write("MAX_PROCESSES=30", configProperties, "windows-1252",
        false);

      dialog.setNumberOfSites("200");
      InstallSpecs.setOverrideWindowsOS(268764160);
      InstallSpecs.setInstallDestinationDir(testDir.getAbsolutePath());

      component = new DestinyDirInstallerComponent(dialog);
      component.getSystemProperties();
      
      component.updateConfigProperties();

      Properties updatedConfig = new Properties();
      updatedConfig.load(new FileInputStream(configProperties));

      String[] expectedValues = {
          "125", "300", "200", "1000",
          "125", "450"
        };
      String[] expectedKeys = {
          "MIN_CONNECTIONS", "MAX_CONNECTIONS", "SMALL_ENTITY_MIN_CAPACITY",
          "SMALL_ENTITY_MAX_CAPACITY", "MIN_SPARE_PROCESSES", "MAX_PROCESSES"
        };

      int i;

      for (i = 0; i < expectedKeys.length; i++) {
        assertEquals("Wrong value for key: " + expectedKeys[i],
          expectedValues[i],
          updatedConfig.getProperty(expectedKeys[i], "PROP DOES NOT EXIST IN FILE"));
      }
    } finally {
      FileHelper.deleteDirectoryAndContents(testDir);
    }
  }

  public void testUpdateConfigProperties_SetsSQLMemoryToBlank()
    throws Exception {
    File configProperties = null;
    DestinyDirInstallerComponent component = null;
    File testDir = null;

    try {
      testDir = new File(FileHelper.getTmpDir()+"destinyDestDir" + RandomHelper.getPathnameChars(4));
      testDir.mkdir();

      configProperties = new File(testDir,"/FSC-Destiny/fsc/bin/config.properties");
      configProperties.getParentFile().mkdirs();
      configProperties.createNewFile();
      configProperties.deleteOnExit();

      // Non-empty SQL memory values are seeded so the test proves they get cleared rather than
      // merely left unset.
      FileHelper.write("SQL_MIN_MEMORY=1024\n", configProperties, "windows-1252", false);
      FileHelper.write("SQL_MAX_MEMORY=1024\n", configProperties, "windows-1252", true);

      InstallSpecs.setInstallDestinationDir(testDir.getAbsolutePath());

      component = new DestinyDirInstallerComponent(dialog);
      component.getSystemProperties();
      
      component.updateConfigProperties();

      Properties updatedConfig = new Properties();
      updatedConfig.load(new FileInputStream(configProperties));

      String[] expectedValues = {
          "SQL_MIN_MEMORY=",
          "SQL_MAX_MEMORY="
        };

        // Prefixing the key makes a missing property read as "SQL_MIN_MEMORY=null", which fails
        // against the expected "SQL_MIN_MEMORY=".
        assertEquals("Incorrect SQL_MIN_MEMORY", expectedValues[0], "SQL_MIN_MEMORY=" + updatedConfig
            .getProperty("SQL_MIN_MEMORY"));
        assertEquals("Incorrect SQL_MAX_MEMORY", expectedValues[1], "SQL_MAX_MEMORY=" + updatedConfig
            .getProperty("SQL_MAX_MEMORY"));
    } finally {
      FileHelper.deleteDirectoryAndContents(testDir);
    }
  }
  
  /**
   * Invoked only for standalone testing
   */
  public static void main(String[] args) throws Exception {
  	// set up the logging service
    DestinyConfigurator.configure();
    // The runner receives this class's fully qualified name as its only argument.
    String[] testCaseName = { DestinyDirInstallerComponentTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  } // main

  /**
   * Call this method to have JUnit generate the appropriate test suite, built from the
   * specific test methods of this class.
   */
  public static Test suite()
  {
  	// The test_type system property is read as soon as the suite is requested.
  	String testType = System.getProperty("test_type");
  	TestSuite newSuite = new TestSuite();
   // A freshly built TestSuite is non-null and has no tests, so this condition holds whatever
   // test_type is, and the suite always comes from getSpecificTestMethods.
   if ((testType != null) || ((newSuite == null) || (newSuite.countTestCases() < 1)))
    {
      newSuite = getSpecificTestMethods(DestinyDirInstallerComponentTest.class);
    }
  
    // TestSetup wraps the chosen suite; its default setUp and tearDown do nothing, so only the
    // per-test setUp and tearDown run.
    return new TestSetup(newSuite);
  } // method suite
}   // class DestinyDirInstallerComponentTest
