/*
 * Tests the upgrade step that rebuilds config.properties. Each test writes customer, sample and
 * sometimes override files as temporary windows-1252 text, then calls one part of
 * UpgradeConfigPropertiesStep: file naming, isCrippled, recover, loadProperties, getKeyValuePair,
 * mergeSettings, mergeSettingsIntoPropertiesFile, convertCustomerConfigPropertiesToNewVersion or
 * the full run. It then reads the output back and asserts its exact rows and order. Shared state
 * lives in the static UpgradeInfo, which setUp resets and seeds with one database on the suite's
 * connection and a path under the temp directory. The static setup field is created only by
 * suite(), so the tests must run through it. The row-by-row conversion checks expect the sample's
 * lines first, then the remaining keys and the generated settings.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.install.InstallSpecs;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeProperties;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.BaseConfigPropertiesStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.UpgradeConfigPropertiesStep;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.churchill.JobConcurrency;
import com.lanvalix.fsc.destiny.util.SystemCheck;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test for {@link UpgradeConfigPropertiesStep}.
 */
public final class UpgradeConfigPropertiesStepTest extends
    BaseAnyDestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final boolean RUNS_STANDALONE = true;
  
  /**
   * Created by suite() and shared by every test instance. It supplies the database connection
   * bound in setUp and the trackAdds/add/removeAdds bookkeeping that deletes the sites added by
   * the capacity and MAX_PROCESSES tests. It stays null until suite() has run, so a test run
   * without the suite fails in setUp at setup.getConnection().
   */
  private static BaseTestSetup setup = null;

  JobConcurrency jc = null;
  /**
   * Holds the class-name-only form of a fixed job-list entry. Conversion and logging tests use it
   * to build job-specific keys such as "<name>.numConcurrent", so reordering the job list changes
   * the key text these tests write but not what they check.
   */
  String VALID_JOB_NAME_FOR_TESTING = null;
  /**
   * Expected MAX_PROCESSES value for the default conversion rows. It is computed in setUp from the
   * detected Windows data model, so the assertions follow whichever machine runs them. Tests that
   * set their own OS type and sites check literal values such as 125, 350 or 450 instead.
   */
  int maxProcesses = 0;
  
  /**
   * Constructor.
   * @param testName name of the test case
   */
  public UpgradeConfigPropertiesStepTest(String testName) {
    super(testName);
  }

  @Override
  public void setUp() throws Exception {
    // The job list comes from the shared JobConcurrency instance. Index 5 is read on every setUp,
    // so the list must have at least six entries or every test fails before it starts.
    jc = JobConcurrency.getJobConcurrency();
    VALID_JOB_NAME_FOR_TESTING = JobConcurrency.getClassNameOnly(jc.JOB_LIST[5]);
    
    // Deletes any fsc tree left in the temp directory by an earlier test. isCrippled and recover
    // decide their results from which files exist under fsc/bin, so leftover files would change
    // their answers.
    FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/fsc/");
    
    // UpgradeInfo is static and outlives each test instance, so it is reset before seeding.
    // Without the reset, databases, version strings and upgrade properties set by the previous
    // test would carry over into this one.
    UpgradeInfo.reset();
    // Database 0 is bound to the suite's live connection and to the current user context. Tests
    // that need a consortium/member pair either remove this entry and add their own, or insert a
    // distributed database in front of it so it becomes index 1.
    Database db = new Database();
    db.setConnection_TestingOnly(setup.getConnection());
    db.setContextName(UserContext.getMyContextName());
    UpgradeInfo.addDatabase(db);
    // File-based tests place their files under <tmp>/fsc/bin, relative to this path. Some tests
    // set the path again explicitly before moving their files in.
    UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir());
    super.setUp();
        
    // The first argument is passed as 1, and the 64-bit flag is the negation of is32Bit for the
    // detected Windows OS. The result is the MAX_PROCESSES value that the default conversion rows
    // compare against.
    maxProcesses = InstallSpecs.getMaxProcesses(1,   
        !SystemCheck.is32Bit(UpgradeHelper.getWindowsOS()));
  }

  @Override
  public void tearDown() throws Exception {
    // Resets the static state first so no later test sees this test's databases or properties. It
    // then removes the fsc tree so files renamed into it do not survive, and runs the base
    // tearDown last.
    UpgradeInfo.reset();
    FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/fsc/");
    super.tearDown();

  }
  
  /**
   * Walks isCrippled through four file states in one bin directory: nothing, sample only, sample
   * plus config.properties, and config.properties only. Only the state with both files reports
   * false, so the step needs the sample and the live file together.
   */
  public void testIsCrippled_MissingFiles() throws Exception{
    // The step is built before the destination path is set again and before any file exists. It
    // must therefore look for its files when isCrippled runs, not when it is constructed.
    BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
    File sampleFile = null;
    File sampleFileNew = null;
    File currentFile = null;
    File currentFileNew = null;
    String path = FileHelper.getTmpDir();
    File fscBin = new File(path + "fsc/bin");
    try {
      UpgradeInfo.setFscDestinyPath(path);
      fscBin.mkdirs();
      assertTrue( step.isCrippled());
      // Temp files get generated names, so each is renamed to the exact name the step looks for.
      // renameTo's return value is not checked, so a failed move would show up only as a wrong
      // isCrippled result.
      sampleFile = FileHelper.createTempFile("config.properties.sample", null);
      sampleFileNew = new File(path + "/fsc/bin/" + "config.properties.sample");
      sampleFile.renameTo(sampleFileNew);
      assertTrue("Config.properties file is missing, should be crippled", step.isCrippled());
      currentFile = FileHelper.createTempFile("config.properties", null);
      currentFileNew = new File(path + "/fsc/bin/" + "config.properties");
      currentFile.renameTo(currentFileNew);
      // With both the sample and the live file present, the step is no longer crippled.
      assertFalse( step.isCrippled());
      // Removing the sample while config.properties stays in place brings back the crippled state.
      // This shows the sample is required on its own, not only as part of the pair.
      FileHelper.deleteNoThrow(sampleFileNew);
      assertTrue("Sample file missing, should be crippled.", step.isCrippled());
    } finally{
      // Both the original temp names and the moved names are deleted, because either may be the
      // one that exists depending on whether renameTo succeeded. deleteNoThrow keeps a cleanup
      // problem from hiding the real assertion error.
      FileHelper.deleteNoThrow(sampleFileNew);
      FileHelper.deleteNoThrow(sampleFile);
      FileHelper.deleteNoThrow(currentFileNew);
      FileHelper.deleteNoThrow(currentFile);
      // The bin directory is deleted after the files inside it.
      FileHelper.deleteNoThrow(fscBin);
    }
  }
  
  /**
   * For the single seeded database, the live file is the plain config.properties. The backup name
   * appends the raw version string, so version "100" gives C:/temp/fsc/bin/config.properties.100.
   * Nothing is created on disk; both names are built from the path and version alone.
   */
  public void testGetConfigPropertiesFileName_SingleDistrictDatabase_10_0() throws Exception{
    Database db = UpgradeInfo.getDatabase(0);
    UpgradeInfo.setFscDestinyPath("C:/temp");
    UpgradeInfo.setDbVersionString("100"); // mimic version 10.0.0 source Destiny version 
    BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(db);
    // The backup name is built from the version string in UpgradeInfo at the time of the call.
    assertEquals("C:/temp/fsc/bin/config.properties.100", step.getConfigPropertiesBackupFileName());
    assertEquals("C:/temp/fsc/bin/config.properties", step.getConfigPropertiesFileName());
  }
  
  /**
   * This is the 10.0 case with version "101". Only the backup suffix changes, to
   * config.properties.101, which shows the suffix is the version string as given.
   */
  public void testGetConfigPropertiesFileName_SingleDistrictDatabase_10_1() throws Exception{
    Database db = UpgradeInfo.getDatabase(0);
    UpgradeInfo.setFscDestinyPath("C:/temp");
    UpgradeInfo.setDbVersionString("101"); // mimic version 10.1.x source Destiny version 
    BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(db);
    assertEquals("C:/temp/fsc/bin/config.properties.101", step.getConfigPropertiesBackupFileName());
    assertEquals("C:/temp/fsc/bin/config.properties", step.getConfigPropertiesFileName());
  }
  
  /**
   * With two databases, the one marked distributed keeps the plain names. The non-distributed
   * member gets its context name inserted before the version, giving config.properties.<context>
   * and config.properties.<context>.100 at version 100.
   */
  public void testGetConfigPropertiesFileName_ConsortiumDatabase_10_0() throws Exception{
    // Add first Database object to the collection to act as the consortium database 
    UpgradeInfo.removeDatabases_TestingOnly();
    Database db = new Database();
    db.setContextName("DestinyConsortium");
    db.setDistributed(true);
    UpgradeInfo.addDatabase(db);
    // Add second Database object to the collection, mimicking a member database
    Database db1 = new Database();
    db1.setContextName("destiny");
    db1.setDistributed(false);
    UpgradeInfo.addDatabase(db1);
    
    UpgradeInfo.setDbVersionString("100"); // mimic version 10.0.0 source Destiny version 
    UpgradeInfo.setFscDestinyPath("C:/temp");
    // Each step is bound to one database when it is constructed, so a fresh step is built for the
    // member below rather than reusing this one.
    BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(db);
    assertEquals("C:/temp/fsc/bin/config.properties.100", step.getConfigPropertiesBackupFileName());
    assertEquals("C:/temp/fsc/bin/config.properties", step.getConfigPropertiesFileName());
    step = new UpgradeConfigPropertiesStep(db1);
    // The member's backup places the context name before the version suffix, so a member backup
    // never collides with the consortium's backup.
    assertEquals("C:/temp/fsc/bin/config.properties.destiny.100", step.getConfigPropertiesBackupFileName());
    assertEquals("C:/temp/fsc/bin/config.properties.destiny", step.getConfigPropertiesFileName());
  }
  
  /**
   * Mirrors the 10.0 consortium test with version "101". The member's names become
   * config.properties.<context> and config.properties.<context>.101, and the distributed database
   * keeps the plain names.
   */
  public void testGetConfigPropertiesFileName_ConsortiumDatabase_10_1() throws Exception{
    // Add first Database object to the collection to act as the consortium database 
    UpgradeInfo.removeDatabases_TestingOnly();
    Database db = new Database();
    db.setContextName("DestinyConsortium");
    db.setDistributed(true);
    UpgradeInfo.addDatabase(db);
    // Add second Database object to the collection, mimicking a member database
    Database db1 = new Database();
    db1.setContextName("destiny");
    db1.setDistributed(false);
    UpgradeInfo.addDatabase(db1);
    
    UpgradeInfo.setDbVersionString("101"); // mimic version 10.1.x source Destiny version 
    UpgradeInfo.setFscDestinyPath("C:/temp");
    BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(db);
    assertEquals("C:/temp/fsc/bin/config.properties.101", step.getConfigPropertiesBackupFileName());
    assertEquals("C:/temp/fsc/bin/config.properties", step.getConfigPropertiesFileName());
    step = new UpgradeConfigPropertiesStep(db1);
    assertEquals("C:/temp/fsc/bin/config.properties.destiny.101", step.getConfigPropertiesBackupFileName());
    assertEquals("C:/temp/fsc/bin/config.properties.destiny", step.getConfigPropertiesFileName());
  }

  /**
   * test helper to load properties 
   * @throws Exception
   */
  public void testLoadProperties() throws Exception{
    File propsFile = null;
    BaseConfigPropertiesStep step = null;
    try{
      step = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      // Eight lines reduce to six entries. The two '#' lines are skipped, and the indentation
      // before '2' is dropped from the key. The trailing space after 'C' stays in the value, and
      // 'Z' and 'z' are separate keys. The ${...} placeholders in JDBC_URL come back unexpanded,
      // and the last line has no newline but is still read.
      propsFile = FileHelper.createTempFileFromString(
          "1=A\n" +
          "       2=B\n" +
          "#Comment1=false\n" +
          "#Comment2\n" +
          "3=C \n" +
          "Z=Z\n" +
          "z=z\n" +
          "JDBC_URL=dbc:jtds:sqlserver://${DB_HOST}/${DB_NAME};instance=${DB_INSTANCE}" , "windows-1252");
    
      Map props = step.loadProperties( propsFile);
      assertEquals(6, props.size());
      assertEquals( "A", props.get("1"));
      assertEquals( "B", props.get("2"));
      // The value keeps its trailing space, so the loader does not trim the right side of a value.
      assertEquals( "C ", props.get("3"));
      assertEquals( "Z", props.get("Z"));
      assertEquals( "z", props.get("z"));
      assertEquals( "dbc:jtds:sqlserver://${DB_HOST}/${DB_NAME};instance=${DB_INSTANCE}", props.get("JDBC_URL"));
    } finally{
      FileHelper.deleteNoThrow( propsFile);
    }
  }
  
  /**
   * test helper to merge properties into a single file  
   * @throws Exception
   */
  public void testMergeSettingsIntoPropertiesFile() throws Exception{
    File propsSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    File oldConfigProps = null;
    try{
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // The old customer file uses CRLF line endings. Its first line is commented, so
      // Properties.load below drops it and LICENSE_PLATTER_REQUEST_COUNT never reaches the merge.
      oldConfigProps = FileHelper.createTempFileFromString(
          "#LICENSE_PLATTER_REQUEST_COUNT=918\r\n" +
          "prop1.infile.match=true\r\n" +
          "prop2.notinfile=false\r\n" +
          "prop3.infile.nomatch=true\r\n" +  // sample gives way
          "prop4.notinfile=something \r\n" +
          "prop5.infile.hasequal=this=that\r\n" +
          "prop6.notinfile.hasequal=this=that+the+other\r\n"  // does go into the file
        , "windows-1252");

      // The customer side is loaded with java.util.Properties. It strips the CR, keeps the
      // trailing space of 'something ', and takes everything after the first '=' as the value, so
      // prop5 and prop6 keep their embedded '=' signs.
      Properties props = new Properties();
      FileInputStream is = new FileInputStream(oldConfigProps);
      props.load(is);
      
      // the properties in the sample file
      propsSampleFile = FileHelper.createTempFileFromString(
            "   prop1.infile.match=true\n" +
            "#comment1=something\n" +
            "   #comment2\n" +
            "\n"  +
            "   prop2.notinmap=true\n" +
            "prop3.infile.nomatch=false\n" + // does not go into the file
            "prop5.infile.hasequal=was\n" +
            "prop7.notinmap.hasqual=equals=complex\n", "windows-1252");
      
      // The file is pre-filled so the test can tell that the output was overwritten rather than
      // appended to; the existing text must not appear in the 11 rows.
      outFile = FileHelper.createTempFileFromString("Something existing in file or something", "windows-1252");
      // The customer map is merged into the sample's layout and written to outFile. Customer keys
      // that the sample lacks are written after the sample's lines.
      upgrade.mergeSettingsIntoPropertiesFile(props, propsSampleFile, outFile);
      
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      // 8 sample lines plus the 3 customer-only keys (prop6, prop2.notinfile and prop4) give 11
      // rows.
      assertEquals("Wrong config file. " + writeOutLinesForDebug(results), 11, results.length);
      int row = 0;
      // The sample's leading spaces are gone and its value matches the customer's, so the row
      // reads the same either way.
      assertEquals("prop1.infile.match=true", results[row++]);
      assertEquals("#comment1=something", results[row++]); 
      assertEquals("#comment2", results[row++]);
      // The sample's empty line is kept as an empty row, not collapsed.
      assertEquals("", results[row++]);
      assertEquals("prop2.notinmap=true", results[row++]);
      // The customer's true replaces the sample's false on a key that both files have.
      assertEquals("prop3.infile.nomatch=true", results[row++]);
      // The customer value this=that replaces the sample's 'was', with the second '=' kept inside
      // the value.
      assertEquals("prop5.infile.hasequal=this=that", results[row++]);
      // A key found only in the sample keeps the sample value, including the '=' inside it.
      assertEquals("prop7.notinmap.hasqual=equals=complex", results[row++]);
      // The three customer-only keys follow the sample block in exactly the order asserted here.
      assertEquals("prop6.notinfile.hasequal=this=that+the+other", results[row++]);
      assertEquals("prop2.notinfile=false", results[row++]);
      // The trailing space of the customer value survives the write.
      assertEquals("prop4.notinfile=something ", results[row++]);    
      
    } finally{
      FileHelper.deleteNoThrow( propsSampleFile);
      FileHelper.deleteNoThrow( outFile);
    }
  }
  
  /**
   * Pins down the line parser. The first '=' splits the key from the value, whitespace before the
   * key is dropped, and the value is kept verbatim, including later '=' signs, trailing spaces and
   * '#'. Null is returned for null, for the empty string, for lines that start with '#' even after
   * indentation, for lines without '=', and for lines with an empty key.
   */
  public void testGetKeyValuePair() throws Exception {
    String[] pair = null;
    
    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("k=v");
    assertEquals("k", pair[0]);
    assertEquals("v", pair[1]);
    
    // Only the first '=' splits, so a=b=c gives key a and value b=c.
    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("a=b=c");
    assertEquals("a", pair[0]);
    assertEquals("b=c", pair[1]);
    
    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("k=v ");
    assertEquals("k", pair[0]);
    assertEquals("v ", pair[1]);

    // An empty value comes back as an empty string, not null, so 'k=' still counts as a setting.
    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("k=");
    assertEquals("k", pair[0]);
    assertEquals("", pair[1]);

    // Leading whitespace is removed from the key, which matches how the sample file's indented
    // lines are treated.
    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("   k=v");
    assertEquals("k", pair[0]);
    assertEquals("v", pair[1]);

    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("   k=v asdsa asdasda asdasd asd");
    assertEquals("k", pair[0]);
    assertEquals("v asdsa asdasda asdasd asd", pair[1]);

    // A '#' later in the line is part of the value; only a leading '#' marks a comment.
    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("   k=v asdsa asdasda asdasd #asd");
    assertEquals("k", pair[0]);
    assertEquals("v asdsa asdasda asdasd #asd", pair[1]);

    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("#asdasdad");
    assertNull(pair);

    // A commented-out assignment is still a comment and yields null, not a pair.
    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("#asdasdad=123");
    assertNull(pair);
    
    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("    #asdasdad");
    assertNull(pair);

    pair =  UpgradeConfigPropertiesStep.getKeyValuePair(null);
    assertNull(pair);

    // A line with no '=' is not a setting.
    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("k");
    assertNull(pair);

    // An empty key yields null even though '=' is present, and '=' alone falls under the same
    // rule.
    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("=k");
    assertNull(pair);
    
    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("=");
    assertNull(pair);

    pair =  UpgradeConfigPropertiesStep.getKeyValuePair("");
    assertNull(pair);
  }

  /**
   * test helper to merge properties.
   * Sample properties:
   * common.1, common.2, sample.unique
   * customer props:
   * common.1, common.2, cust.unique
   * result :
   * common.1, common.2, cust.unique, sample.unique  (customer settings are kept)
   * 
   * @throws Exception
   */
  public void testMergeSettings() throws Exception {

    // these props are whatever's loaded from customer props file
    Map customerProps = new Properties();
    // The customer's common.2 is empty, and the merged result keeps it empty rather than taking
    // the sample's ralph. An empty customer value is still a value for this merge.
    customerProps.put( "common.1",  "fred");
    customerProps.put( "common.2",  "");
    customerProps.put( "cust.unique",  "dave");
    customerProps.put( "DB_INSTANCE", "DESTINY");
    customerProps.put( "SERVICE_DEPENDANCY", "MSSQL$DESTINY");
    
    // props from the sample file
    Map configProps = new Properties();
    // The sample overlaps the customer on four keys and adds sample.unique.
    configProps.put( "common.1",  "pete");
    configProps.put( "common.2",  "ralph");
    configProps.put( "sample.unique",  "u");
    configProps.put( "DB_INSTANCE", "");
    configProps.put( "SERVICE_DEPENDANCY", "MSSQLSERVER");


    // A null omit map means nothing is dropped. The result is the union of both key sets, 5
    // customer keys plus sample.unique giving 6, and on every shared key the customer's value is
    // kept.
    Map mergedSettings = UpgradeConfigPropertiesStep.mergeSettings( configProps, customerProps, null);
    assertEquals( 6, mergedSettings.size());
    assertEquals( "fred", mergedSettings.get( "common.1"));
    assertEquals( "", mergedSettings.get( "common.2"));
    assertEquals( "dave", mergedSettings.get( "cust.unique"));
    assertEquals( "u", mergedSettings.get( "sample.unique"));
    // DB_INSTANCE keeps the customer's named instance over the sample's empty value, and
    // SERVICE_DEPENDANCY keeps the customer's value over the sample's.
    assertEquals( "DESTINY", mergedSettings.get( "DB_INSTANCE"));
    assertEquals( "MSSQL$DESTINY", mergedSettings.get( "SERVICE_DEPENDANCY"));
  }
  
  /**
   * test helper to merge properties.
   * Ensures JVM Tuning props are not removed.
   * @throws Exception
   */
  public void testMergeSettings_DoesNotRemoveOldJVMProperties() throws Exception {

    // The two strings are identical. Each is checked under its own key to show that neither
    // VM-parameter key is filtered out by the merge.
    String JBOSS_VM_PARAMS = "-Xgc:gencon -XXdisablefatspin -XXcompressedRefs=false -Xnoopt -javaagent:../lib/perfmon4j.jar";
    String KEYWORD_JBOSS_VM_PARAMS = "-Xgc:gencon -XXdisablefatspin -XXcompressedRefs=false -Xnoopt -javaagent:../lib/perfmon4j.jar";
    
    // these props are whatever's loaded from customer props file
    Map customerProps = new Properties();
    customerProps.put( "cust.unique",  "dave");
    customerProps.put( "JBOSS_VM_PARAMS", JBOSS_VM_PARAMS);
    customerProps.put( "KEYWORD_JBOSS_VM_PARAMS", KEYWORD_JBOSS_VM_PARAMS);
    customerProps.put( "DB_INSTANCE", "DESTINY");
    
    // props from the sample file
    Map configProps = new Properties();
    configProps.put( "sample.unique",  "u");
    configProps.put( "DB_INSTANCE", "");

    // The union of 4 customer keys and sample.unique gives 5, and both VM-parameter values come
    // back unchanged.
    Map mergedSettings = UpgradeConfigPropertiesStep.mergeSettings( configProps, customerProps, null);
    assertEquals( 5, mergedSettings.size());
    assertEquals( "dave", mergedSettings.get( "cust.unique"));
    assertEquals( JBOSS_VM_PARAMS, mergedSettings.get( "JBOSS_VM_PARAMS"));
    assertEquals( KEYWORD_JBOSS_VM_PARAMS, mergedSettings.get( "KEYWORD_JBOSS_VM_PARAMS"));
    assertEquals( "u", mergedSettings.get( "sample.unique"));
    assertEquals( "DESTINY", mergedSettings.get( "DB_INSTANCE"));
  }
  
  /**
   * A setting the customer commented out but the sample has active must not return as the
   * commented line. The loop scans every output row for the '#KEYWORD_SETTING_1' text.
   */
  public void testMergeSettingsOverwriteCommentedProps() throws Exception {
    File configPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try {
      configPropsFile = FileHelper.createTempFileFromString(
          "#KEYWORD_SETTING_1=customerSetting1\n" +
          "KEYWORD_SETTING_2=customerSetting2\n", "windows-1252");
      
      configSampleFile = FileHelper.createTempFileFromString(
          "KEYWORD_SETTING_1=configSetting1\n" +
          "KEYWORD_SETTING_2=configSetting2\n", "windows-1252");
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // The two nulls stand for the override file and the customer-numbers file, which this
      // conversion runs without.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, configPropsFile,  null, null, outFile);
      assertTrue(success);
      
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      for (int i=0; i<results.length; i++){
        assertFalse("Should not contain commented line in the customer's props when it's uncommented in the sample.", 
            StringHelper.contains(results[i], "#KEYWORD_SETTING_1"));
      }
    } finally {
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( configPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * test helper to merge properties where a set of obsolete properties are
   * removed in the process. 
   * 
   * @throws Exception
   */
  public void testMergeSettingsRemovePropertiesList() throws Exception {

    // these props are whatever's loaded from customer props file
    Map customerProps = new Properties();
    // The customer map also carries comment text as keys with empty values. This lets the omit map
    // drop comments in the same way it drops settings.
    customerProps.put( "port",  "99");
    customerProps.put( "old1.toremove",  "fred");
    customerProps.put( "oldRemoveUnconditionally",  "fred");
    customerProps.put( "old2toremove",  "customerChangedSetting");
    customerProps.put( "# old comment to remove",  "");
    customerProps.put( "# keep this comment",  "");
    
    Map configProps = new Properties();
    customerProps.put( "port",  "99");
    customerProps.put( "new",  "22");
    // entries in the omit map are dropped when the customer value matches,
    // or always when marked OMIT_UNCONDITIONALLY
    HashMap omitMap = new HashMap();
    // An omit value other than OMIT_UNCONDITIONALLY removes the key only when it equals the
    // customer's value. old1.toremove is fred on both sides and is removed; old2toremove has a
    // different customer value and is kept.
    omitMap.put("old1.toremove","fred");
    // OMIT_UNCONDITIONALLY drops the key whatever value the customer set.
    omitMap.put("oldRemoveUnconditionally","OMIT_UNCONDITIONALLY");
    omitMap.put("old2toremove","fred");
    omitMap.put("# old comment to remove","OMIT_UNCONDITIONALLY");  // omit comments

    // The omit map is applied to the merged result, so an omitted key is gone even though it came
    // from the customer side.
    Map mergedSettings = UpgradeConfigPropertiesStep.mergeSettings( configProps, customerProps, omitMap);
    assertEquals( "99", mergedSettings.get( "port"));
    assertEquals( "22", mergedSettings.get( "new"));
    assertEquals( null, mergedSettings.get( "old1.toremove"));
    assertEquals( "customerChangedSetting", mergedSettings.get( "old2toremove"));
    assertEquals( null, mergedSettings.get( "oldRemoveUnconditionally"));
    // Comment keys listed as OMIT_UNCONDITIONALLY are removed; unlisted ones keep their empty
    // value.
    assertEquals( null, mergedSettings.get( "# old comment to remove"));
    assertEquals( "", mergedSettings.get( "# keep this comment"));
  }
  
  /**
   * Builds an assertion message that lists each output row with its index, separated by CRLF, so a
   * failed count shows the whole converted file. Two rows a and b give the header followed by
   * 'String[0]=a' and 'String[1]=b'.
   */
  private String writeOutLinesForDebug(String[] lines){
    String result = "\r\nConverted Config.properties files is:\r\n";
    for(int i=0; i<lines.length; i++){
      result += "String[" + i + "]=" + lines[i] + "\r\n";
    }
    return result;
  }
  
  public void testIsCrippled_NewBackupFileExists_10_0() throws Exception{
    
    File backupFile = null;
    File configPropsFile = null;
    File configPropsSampleFile = null;
    
    // The step is built before the version is set, so the backup name it checks must be derived
    // when isCrippled runs.
    BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
    
    UpgradeInfo.setDbVersionString("100"); // mimic version 10.0.0 source Destiny version 
    
    try{
      // create temp files
      backupFile = FileHelper.createTempFileFromString("# comment DB_IP\n", "windows-1252");
      // All three files get the same one-line content; only their names matter for this check.
      configPropsFile = FileHelper.createTempFileFromString("# comment DB_IP\n", "windows-1252");
      configPropsSampleFile = FileHelper.createTempFileFromString("# comment DB_IP\n", "windows-1252");
      
      // create the destiny path mimicking existing Destiny files -- put config props files here
      UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
      new File(FileHelper.getTmpDir() + "/fsc/bin/").mkdirs();
      // A backup named for the current version sits next to the live file and the sample, the
      // state left after a backup has been taken. In that state the step reports crippled even
      // though both required files exist.
      backupFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.100"));
      configPropsFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties"));
      configPropsSampleFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.sample"));
      // The File objects are pointed at the new names so the finally block deletes the moved files
      // rather than the vacated temp paths.
      backupFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.100");
      configPropsFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties");
      configPropsSampleFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.sample");
      
      assertEquals("config.properties backup file already exists", true, step.isCrippled());
    } finally{
      FileHelper.deleteNoThrow(backupFile);
      FileHelper.deleteNoThrow(configPropsFile);
      FileHelper.deleteNoThrow(configPropsSampleFile);
    }
  }
  
  public void testIsCrippled_NewBackupFileExists_10_1() throws Exception{
    
    File backupFile = null;
    File configPropsFile = null;
    File configPropsSampleFile = null;
    
    // This is the 10.0 check with version "101". The backup that makes the step crippled is
    // config.properties.101, the same name built in the file-name tests.
    BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
    
    UpgradeInfo.setDbVersionString("101"); // mimic version 10.1.x source Destiny version 
    
    try{
      // create temp files
      backupFile = FileHelper.createTempFileFromString("# comment DB_IP\n", "windows-1252");
      configPropsFile = FileHelper.createTempFileFromString("# comment DB_IP\n", "windows-1252");
      configPropsSampleFile = FileHelper.createTempFileFromString("# comment DB_IP\n", "windows-1252");
      
      // create the destiny path mimicking existing Destiny files -- put config props files here
      UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
      new File(FileHelper.getTmpDir() + "/fsc/bin/").mkdirs();
      backupFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.101"));
      configPropsFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties"));
      configPropsSampleFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.sample"));
      backupFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.101");
      configPropsFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties");
      configPropsSampleFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.sample");
      
      assertEquals("config.properties backup file already exists", true, step.isCrippled());
    } finally{
      FileHelper.deleteNoThrow(backupFile);
      FileHelper.deleteNoThrow(configPropsFile);
      FileHelper.deleteNoThrow(configPropsSampleFile);
    }
  }
  
  /**
   * If a backup file (config.properties.100) exists and a config.properties file
   * exists, the backup file wins and the new file is where the backup file dictates
   * @throws Exception for test purposes
   */
  public void testRecover_BackupFileWinsOverConfigProperties_10_0() throws Exception{
    
    File backupFile = null;
    File configProperties = null;
    
    // The live file holds different text from the backup. After recover, the live file must carry
    // the backup's single line and the backup must be gone, which means the backup is moved over
    // the live file rather than copied.
    BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
    
    UpgradeInfo.setDbVersionString("100"); // mimic version 10.0.0 source Destiny version 
    
    try{
      // create temp files
      backupFile = FileHelper.createTempFileFromString("# comment DB_IP\n", "windows-1252");
      configProperties = FileHelper.createTempFileFromString("whatever", "windows-1252");
      // put the files where the code expects them
      UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
      new File(FileHelper.getTmpDir() + "/fsc/bin/").mkdirs();
      // config.properties is put in place first, then the version backup, so both exist when
      // recover runs.
      configProperties.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties"));
      configProperties = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties");
      backupFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.100"));
      backupFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.100");
      
      // do the recovery
      step.recover();
      
      // the backup file should have been removed, and the new config.properties file should
      // match the backup file
      assertEquals("config.properties backup file should not exist", false, backupFile.exists());
      assertEquals("config.properties file should exist", true, configProperties.exists());
      // A single row equal to the backup's line shows the old 'whatever' content was fully
      // replaced, not merged.
      String[] lines = FileHelper.readAllLinesFromFile(configProperties, "windows-1252");
      assertEquals(1, lines.length);
      assertEquals( "# comment DB_IP", lines[0]); 
    }finally{
      FileHelper.deleteNoThrow(backupFile);
      FileHelper.deleteNoThrow(configProperties);
    }
  }
  
  /**
   * If a backup file (config.properties.101) exists and a config.properties file
   * exists, the backup file wins and the new file is where the backup file dictates
   * @throws Exception for test purposes
   */
  public void testRecover_BackupFileWinsOverConfigProperties_10_1() throws Exception{
    
    File backupFile = null;
    File configProperties = null;
    
    // The same recovery path with version "101", so recover looks for config.properties.101 rather
    // than .100.
    BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
    
    UpgradeInfo.setDbVersionString("101"); // mimic version 10.1.x source Destiny version 
    
    try{
      // create temp files
      backupFile = FileHelper.createTempFileFromString("# comment DB_IP\n", "windows-1252");
      configProperties = FileHelper.createTempFileFromString("whatever", "windows-1252");
      // put the files where the code expects them
      UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
      new File(FileHelper.getTmpDir() + "/fsc/bin/").mkdirs();
      configProperties.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties"));
      configProperties = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties");
      backupFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.101"));
      backupFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.101");
      
      // do the recovery
      step.recover();
      
      // the backup file should have been removed, and the new config.properties file should
      // match the backup file
      assertEquals("config.properties backup file should not exist", false, backupFile.exists());
      assertEquals("config.properties file should exist", true, configProperties.exists());
      String[] lines = FileHelper.readAllLinesFromFile(configProperties, "windows-1252");
      assertEquals(1, lines.length);
      assertEquals( "# comment DB_IP", lines[0]); 
    }finally{
      FileHelper.deleteNoThrow(backupFile);
      FileHelper.deleteNoThrow(configProperties);
    }
  }
  
  /**
   * Tests that recovery fails when the backup file cannot be restored over a locked
   * config.properties file.
   * @throws Exception if the test fails
   */
  public void testRecoverFailsIfRestoreOfBackupPropsFails_10_0() throws Exception{

    File backupFile = null;
    File configProperties = null;
    FileInputStream fis = null;
    
    // Recovery must report false, rather than throw, when the backup cannot replace
    // config.properties.
    BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
    
    UpgradeInfo.setDbVersionString("100"); // mimic version 10.0.0 source Destiny version 
    
    try{
      // create temp files
      backupFile = FileHelper.createTempFileFromString("# comment DB_IP\n", "windows-1252");
      configProperties = FileHelper.createTempFileFromString("whatever", "windows-1252");
      // put the files where the code expects them
      UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
      new File(FileHelper.getTmpDir() + "/fsc/bin/").mkdirs();
      configProperties.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties"));
      configProperties = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties");
      backupFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.100"));
      backupFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.100");
      
      // lock the file for recover()
      fis = new FileInputStream(configProperties);
      
      // attempt the recovery
      boolean recoverySuccess = step.recover();
      // On Windows, an open input stream keeps its file from being deleted or replaced. The
      // expected false rests on that behavior, since the stream is still open while recover runs.
      assertEquals( "Expected recovery failure due to renaming problem", false, recoverySuccess);
    }finally{
      // The stream is closed before the deletes, because the open handle would otherwise also
      // block the cleanup of config.properties.
      FileHelper.closeNoThrow(fis);
      // do cleanup
      FileHelper.deleteNoThrow(backupFile);
      FileHelper.deleteNoThrow(configProperties);
    }
  }
  
  /**
   * Tests that recovery fails when the backup file cannot be restored over a locked
   * config.properties file.
   * @throws Exception if the test fails
   */
  public void testRecoverFailsIfRestoreOfBackupPropsFails_10_1() throws Exception{

    File backupFile = null;
    File configProperties = null;
    FileInputStream fis = null;
    
    // The same locked-file case with the config.properties.101 backup name.
    BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
    
    UpgradeInfo.setDbVersionString("101"); // mimic version 10.1.x source Destiny version 
    
    try{
      // create temp files
      backupFile = FileHelper.createTempFileFromString("# comment DB_IP\n", "windows-1252");
      configProperties = FileHelper.createTempFileFromString("whatever", "windows-1252");
      // put the files where the code expects them
      UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
      new File(FileHelper.getTmpDir() + "/fsc/bin/").mkdirs();
      configProperties.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties"));
      configProperties = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties");
      backupFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.101"));
      backupFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.101");
      
      // lock the file for recover()
      fis = new FileInputStream(configProperties);
      
      // attempt the recovery
      boolean recoverySuccess = step.recover();
      assertEquals( "Expected recovery failure due to renaming problem", false, recoverySuccess);
    }finally{
      FileHelper.closeNoThrow(fis);
      // do cleanup
      FileHelper.deleteNoThrow(backupFile);
      FileHelper.deleteNoThrow(configProperties);
    }
  }
  
  /**
   * This is a complete test of a single Destiny configuration run through the step.
   * @throws Exception if the test fails
   */
  public void testConvertCustomerConfigPropertiesToNewVersionDistrict() throws Exception{

    File configPropsFile = null;
    File configSampleFile = null;
    File batchFile = null;
    File outFile = null;
    BaseConfigPropertiesStep upgrade = null;
    
    try{
      // app.precheck.memory is set to 1024*1024*1024 = 1073741824 bytes. That is below
      // Integer.MAX_VALUE, so int arithmetic is enough here.
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      // the customer's config.properties
      configPropsFile = FileHelper.createTempFileFromString(
            "# comment DB_IP\n" +
            "DB_IP=111.456.789.000\n" +
            "DB_NAME=fred\n" +
            "# end comment\n" +
            VALID_JOB_NAME_FOR_TESTING + ".numConcurrent=4\n" +
            VALID_JOB_NAME_FOR_TESTING + ".expensive=true\n", "windows-1252");
      
      // the new sample
      configSampleFile = FileHelper.createTempFileFromString(
            "# comment DB_IP\n" + // lines starting with "#" are comment lines
            "DB_IP=127.0.0.1\n" +
            "DB_NAME=destiny\n" +
            "# end comment\n" +  // lines starting with "#" are comment lines
            "PatronImportJob.excludeString.override=zzz\n", "windows-1252");
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      
      // run() takes its files from <path>/fsc/bin by fixed names. The customer file becomes
      // config.properties and the sample becomes config.properties.sample, and the result is read
      // back from config.properties itself.
      UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
      new File(FileHelper.getTmpDir() + "/fsc/bin/").mkdirs();
      configPropsFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties"));
      configSampleFile.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.sample"));
      // update File objects to new names
      configPropsFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties");
      configSampleFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties.sample");
      
      // create config.bat to appease the config properties converter, as we are not testing that 
      batchFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.bat");
      batchFile.createNewFile();
      FileHelper.write("@echo off", batchFile, "windows-1252", false);
      
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // Runs the whole step for database 0, which rewrites config.properties in place.
      boolean success = upgrade.run();
      
      assertTrue( success);
      String[] results = FileHelper.readAllLinesFromFile(configPropsFile, "windows-1252");
      int row = 0;
      // 5 sample lines with the customer's values swapped in, 2 customer-only job lines and 8
      // generated settings make 15 rows.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 15, results.length);
      assertEquals( "# comment DB_IP", results[row++]);
      // The customer's DB_IP and DB_NAME replace the sample's values in the sample's own rows.
      assertEquals( "DB_IP=111.456.789.000", results[row++]);
      assertEquals( "DB_NAME=fred", results[row++]);
      assertEquals( "# end comment", results[row++]); 
      assertEquals( "PatronImportJob.excludeString.override=zzz", results[row++]);
      // The two job lines keep the customer's values and come in key order, .expensive before
      // .numConcurrent, not in file order.
      assertEquals( VALID_JOB_NAME_FOR_TESTING + ".expensive=true", results[row++]);
      assertEquals( VALID_JOB_NAME_FOR_TESTING + ".numConcurrent=4", results[row++]); 
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( batchFile);
      FileHelper.deleteNoThrow( configPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * tests that we are outputting the replacement job properties to the log
   * @throws Exception if the test fails
   */
  public void testJobPropertiesAreLoggedOut() throws Exception{
    File customerPropsFile = null;
    Map custProps = null;
    
    try{
      // The file has three job-specific keys alongside DB_IP and DB_NAME; one of the job keys is
      // an excludeString.override with an empty value.
      customerPropsFile = FileHelper.createTempFileFromString(
            "# comment DB_IP\n" +
            "DB_IP=111.456.789.000\n" +
            "DB_NAME=fred\n" +
            "# end comment\n" +
            VALID_JOB_NAME_FOR_TESTING + ".numConcurrent=4\n" +
            VALID_JOB_NAME_FOR_TESTING + ".expensive=true\n" +
            VALID_JOB_NAME_FOR_TESTING + ".excludeString.override=\n", "windows-1252");
      
      UpgradeConfigPropertiesStep cfg = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      custProps = cfg.loadProperties( customerPropsFile);
      // The raw customer map from loadProperties is passed straight in, so it also holds DB_IP and
      // DB_NAME. The return value is the number of properties logged, and 2 is expected for this
      // input.
      int count = cfg.checkOverridesAndLogThem( custProps);

      assertEquals( "Should have logged the 2 properties", 2, count);
      
    }finally{
      FileHelper.deleteNoThrow( customerPropsFile);
    }
  }

  /**
   * Tests that default values do not override the values in the customer's file
   * @throws Exception if the test fails
   */
  public void testDBIP_commented() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      // the customer's file has DB_IP set once and once commented out
      customerPropsFile = FileHelper.createTempFileFromString(
            "# comment DB_IP\n" +
            "#DB_IP=69.69.69.69 #test\n" +
            "DB_IP=1.2.3.4\n" +
            "# end comment", "windows-1252");
      
      // the new sample we pass to the conversion method
      configSampleFile = FileHelper.createTempFileFromString(
            
            "# comment DB_IP\n"+
            "DB_IP=\n" + // lines starting with "#" are comment lines
            "# end comment\n", "windows-1252");
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // The commented '#DB_IP=' line in the customer file must not compete with the active DB_IP.
      // Only the active value reaches the sample's DB_IP row.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      // 3 sample lines plus the 8 generated settings seen in the other row checks give 11. The
      // generated settings are DB_HOST, ENABLE_TEXTBOOK_ISBN_IMAGES, MAX_CACHE_IN_KB,
      // MAX_PROCESSES, two SMALL_ENTITY capacities and two SQL memory keys.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 11, results.length);
      int row = 0;
      assertEquals( "# comment DB_IP", results[row++]);
      assertEquals( "DB_IP=1.2.3.4", results[row++]);
      assertEquals( "# end comment", results[row++]); 
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      // Only the key prefix is checked. The cache size is computed, as the title-peek tests show,
      // so its value is not fixed here.
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  public void testConvertCustomerConfigPropertiesToNewVersion_Override() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File configPropsOverFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      // Customer, sample and override files each set some of the same keys. The override wins over
      // both (JBOSS_XMS 384, CUSTOMER_PROPS_FILE 5, MAX_CONCURRENT_JOBS 11) and adds FYZZY, which
      // neither of the other files has.
      customerPropsFile = FileHelper.createTempFileFromString(
            "KEYWORD_JBOSS_XMS=1280M\nMAX_CONCURRENT_JOBS=Jo\n" +
            "DB_HOST=${DB_IP}${DB_PORT}\n" + // not in override 
            "JBOSS_XMS=444\n" +
            "SQL_MIN_MEMORY=555\n" +
            "CUSTOMER_PROPS_FILE=1\n"
            , "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
          "JBOSS_XMS=111\n" +// override wins 
          "SQL_MIN_MEMORY=222\n", "windows-1252");
      configPropsOverFile = FileHelper.createTempFileFromString(
          "JBOSS_XMS=384\n"
          + "CUSTOMER_PROPS_FILE=5\n" 
          + "MAX_CONCURRENT_JOBS=11\n" 
          + "FYZZY=22\n", "windows-1252");
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // The override file is passed third; the customer-numbers slot stays null.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(
          configSampleFile, customerPropsFile, configPropsOverFile, null, outFile);
      
      assertTrue( success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      // 2 sample lines, then 11 keys in sorted order: the customer-only keys, the override-only
      // FYZZY and the generated settings. CUSTOMER_PROPS_FILE sorts first among them, so it
      // directly follows the sample rows.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 13, results.length);
      // The override's 384 beats both the sample's 111 and the customer's 444 in the sample's own
      // row.
      assertEquals( "JBOSS_XMS=384", results[row++]);
      // SQL_MIN_MEMORY is emptied even though the customer set 555 and the sample 222; every
      // conversion here writes the SQL memory keys empty.
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);
      assertEquals( "CUSTOMER_PROPS_FILE=5", results[row++]); 
      // mixed in with settings from the override
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertEquals( "FYZZY=22", results[row++]);
      // KEYWORD_JBOSS_XMS comes only from the customer and is not touched by the override file.
      assertEquals( "KEYWORD_JBOSS_XMS=1280M", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_CONCURRENT_JOBS=11", results[row++]); 
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
      FileHelper.deleteNoThrow(configPropsOverFile);
    }
  }
  
  /**
   * This is a complete test of an entire site configuration with comment tagged settings.
   * @throws Exception if the test fails
   */
  public void testConvertCustomerConfigPropertiesToNewVersionSite() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      // The customer file mixes free-text comments, two tagged comment blocks and a run of
      // untagged settings. Only the tagged values and the untagged settings are meant to reach the
      // output.
      customerPropsFile = FileHelper.createTempFileFromString(
            // freetext filters 
            "# filter me\n" +
            "KEYWORD_JBOSS_XMS=1280M\n" +
            // freetext that won't be carried over
            "#comment1=something\n" +
            " #comment2\n" +
            "\n" +
            // now comment settings 
            "# comment DB_HOST\n" +
            "DB_HOST=${DB_IP}${DB_PORT}\n" +
            "# comment DB_IP\n" +
            "DB_IP=111.456.789.000\n" + // this one is preserved
            "# end comment\n" +
            // commentless settings 
            "MAX_CONCURRENT_JOBS=200\n" +
            "MAX_CONCURRENT_EXPENSIVE_JOBS=201\n" +
            "MIN_CONNECTIONS=202\n" +
            "MAX_CONNECTIONS=203\n" +
            "SMALL_ENTITY_MIN_CAPACITY=206\n" +
            "SMALL_ENTITY_MAX_CAPACITY=207\n" +
            "MEDIUM_ENTITY_MIN_CAPACITY=208\n" +
            "MEDIUM_ENTITY_MAX_CAPACITY=209\n" +
            "LARGE_ENTITY_MIN_CAPACITY=210\n" +
            "MAX_CACHE_IN_KB=5555\n" +
            "LARGE_ENTITY_MAX_CAPACITY=211\n" +
            "MIN_PROCESSES=212\n" +
            "MAX_PROCESSES=213\n" +
            "ACCEPT_COUNT=214\n" +
            "SECURE_MIN_PROCESSES=215\n" +
            "SECURE_MAX_PROCESSES=216\n" +
            "SECURE_ACCEPT_COUNT=217\n"
            , "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
            "# DONT filter me\n" +
            "IAMAMORON=NO\n" +
            // freetext that will be carried over
            "#comment3=something\n" +
            "   #comment4\n" +
            "\n" +
            "# DONT filter me\n" +
            "PatronImportJob.excludeString.override=zzz\n" +
            // now for the comment tagged settings 
            "# comment DB_HOST\n" +
            "DB_HOST=1.2.3.4\n" +
            "# comment DB_IP\n" +
            "DB_IP=\n" +
            "# end comment\n", "windows-1252");
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      // 12 sample lines plus 19 appended keys. The appended keys are the customer's
      // KEYWORD_JBOSS_XMS and 17 untagged settings minus MIN_PROCESSES and SECURE_MIN_PROCESSES,
      // plus the generated ENABLE_TEXTBOOK_ISBN_IMAGES and two SQL memory keys, all in key order
      // (1 + 15 + 3).
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 31, results.length);
      // The sample's free text leads the file, and the customer's '# filter me', '#comment1', '
      // #comment2' and blank line do not appear anywhere.
      assertEquals( "# DONT filter me", results[row++]);
      assertEquals( "IAMAMORON=NO", results[row++]);
      assertEquals( "#comment3=something", results[row++]);
      // The sample's indentation before '#comment4' is removed in the output.
      assertEquals( "#comment4", results[row++]);
      assertEquals( "", results[row++]);
      assertEquals( "# DONT filter me", results[row++]);
      assertEquals( "PatronImportJob.excludeString.override=zzz", results[row++]);
      assertEquals( "# comment DB_HOST", results[row++]);
      // The customer's DB_HOST replaces the sample's value inside the tagged block.
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]); 
      assertEquals( "# comment DB_IP", results[row++]); 
      // The customer's DB_IP fills the sample's empty DB_IP inside its tagged block.
      assertEquals( "DB_IP=111.456.789.000", results[row++]); 
      assertEquals( "# end comment", results[row++]); 
      // here come all the commentless configs
      assertEquals( "ACCEPT_COUNT=214", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertEquals( "KEYWORD_JBOSS_XMS=1280M", results[row++]);
      assertEquals( "LARGE_ENTITY_MAX_CAPACITY=211", results[row++]);
      assertEquals( "LARGE_ENTITY_MIN_CAPACITY=210", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_CONCURRENT_EXPENSIVE_JOBS=201", results[row++]); 
      assertEquals( "MAX_CONCURRENT_JOBS=200", results[row++]); 
      assertEquals( "MAX_CONNECTIONS=203", results[row++]);
      // The customer's MAX_PROCESSES value is replaced by the computed value held in maxProcesses.
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "MEDIUM_ENTITY_MAX_CAPACITY=209", results[row++]);
      assertEquals( "MEDIUM_ENTITY_MIN_CAPACITY=208", results[row++]);
      assertEquals( "MIN_CONNECTIONS=202", results[row++]);
      assertEquals( "SECURE_ACCEPT_COUNT=217", results[row++]);
      assertEquals( "SECURE_MAX_PROCESSES=216", results[row++]);
      // The customer's small-entity capacities are above the defaults and are kept as given, as in
      // the large-capacity test.
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=207", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=206", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  public void testEscapingBackslashesInPropsFile() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      customerPropsFile = FileHelper.createTempFileFromString(
          
          "2=Jo\n" + 
          "3=Ma\\ma\n" + 
          "4=Da\\\\da\n" + 
          "5=D\\a\\b\\c\\d\\e\\f\\g\\h\\i\\j\\k\\l\\m\\n\\o\\p\\q\\r\\s\\t\\u\\v\\w\\x\\y\\z\n" + 
          "6=D\\1\\2\\3\\4\\5\\6\\7\\8\\9\\0\n" +
          "7=\\\\a\\\\b\\\\c\\\\d\\\\e\\\\f\\\\g\\\\h\\\\i\\\\j\\\\k\\\\l\\\\m\\\\n\\\\o\\\\p\\\\q\\\\r\\\\s\\\\t\\\\u\\\\v\\\\w\\\\x\\\\y\\\\z\n" + 
          "8=\\\\1\\\\2\\\\3\\\\4\\\\5\\\\6\\\\7\\\\8\\\\9\\\\0\n",
          
            "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
            "# end comment\n", "windows-1252");
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      // 1 sample line, the 7 customer keys 2 to 8 and the 8 generated settings give 16. Digits
      // sort before letters, so the customer keys come right after the sample line.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 16, results.length);
      int row = 0;
      assertEquals( "# end comment", results[row++]);
      assertEquals( "2=Jo", results[row++]);
      assertEquals( "3=Ma\\ma", results[row++]);
      assertEquals( "4=Da\\\\da", results[row++]);
      assertEquals( "5=D\\a\\b\\c\\d\\e\\f\\g\\h\\i\\j\\k\\l\\m\\n\\o\\p\\q\\r\\s\\t\\u\\v\\w\\x\\y\\z", results[row++]);
      assertEquals( "6=D\\1\\2\\3\\4\\5\\6\\7\\8\\9\\0", results[row++]);
      assertEquals( "7=\\\\a\\\\b\\\\c\\\\d\\\\e\\\\f\\\\g\\\\h\\\\i\\\\j\\\\k\\\\l\\\\m\\\\n\\\\o\\\\p\\\\q\\\\r\\\\s\\\\t\\\\u\\\\v\\\\w\\\\x\\\\y\\\\z", results[row++]);
      assertEquals( "8=\\\\1\\\\2\\\\3\\\\4\\\\5\\\\6\\\\7\\\\8\\\\9\\\\0", results[row++]);
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * test to ensure that SQL memory options from the customer's and the sample
   * config.properties files are not carried over.
   * 
   * @throws Exception
   */
  public void testConvertCustomerConfigPropertiesToNewVersion_SkipSqlMem_District() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      // in customer
      // SQL_MAX_MEMORY=1000
      // SQL_MIN_MEMORY=1280M
      customerPropsFile = FileHelper.createTempFileFromString(
            
          "SQL_MAX_MEMORY=1000\n" +
          "SQL_MIN_MEMORY=1280M\n"
          , "windows-1252");
      
      // the new sample 
      configSampleFile = FileHelper.createTempFileFromString(
          "SQL_MAX_MEMORY=2000\n" +
          "SQL_MIN_MEMORY=2280M\n"
          ,"windows-1252");
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // Both files set the two SQL memory keys to different non-empty values.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( success);
      
      
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      // 2 sample lines plus DB_HOST, ENABLE_TEXTBOOK_ISBN_IMAGES, MAX_CACHE_IN_KB, MAX_PROCESSES
      // and the two small-entity capacities give 8. The SQL keys are not repeated in the tail
      // because the sample already holds them.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 8, results.length);
      int row = 0;
      // Both SQL memory values are emptied; neither the customer's 1000/1280M nor the sample's
      // 2000/2280M is kept.
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]); 
      // skip the added settings in between
      row++;
      row++;
      row++;
      row++;
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
 
  /**
   * Test that every line feed in the converted file is preceded by a carriage return.
   * @throws Exception for testing
   */
  public void testConvertCustomerConfigPropertiesToNewVersion_Notepadable() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      // customer file mixes \r\n and \n line endings
      customerPropsFile = FileHelper.createTempFileFromString(
          "JBOSS_XMS=384\r\n" +
          "JBOSS_XMX=384\n" +
          "SQL_MIN_MEMORY=200\r\n" +
          "SQL_MAX_MEMORY=200\n"
          , "windows-1252");
      
      // sample file mixes \r\n and \n line endings
      configSampleFile = FileHelper.createTempFileFromString(
          "JBOSS_XMS=3000\r\n" +
          "JBOSS_XMX=3100\r\n" +
          "SQL_MIN_MEMORY=2100\n" +
          "SQL_MAX_MEMORY=2200\n"
          , "windows-1252");
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);

      assertTrue(success);
      // The whole file is read as one string so the CR and LF characters themselves can be
      // checked.
      String results = FileHelper.getStringContentsFromFile(outFile, "windows-1252");
      
      // iterate through the characters and make sure that for every \n there is a \r
      char[] chars = results.toCharArray();
      // Starts at 0, so a '\n' as the very first character fails the check.
      char prevChar = 0;
      for( int i=0; i<chars.length; i++){
        if( chars[i] == '\n'){
          // Every LF must follow a CR, so inputs with mixed endings must come out with CRLF
          // throughout.
          assertEquals( "got a \n but not a \r", prevChar, '\r');
        }
        prevChar=chars[i];
      }
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * tests that the customer's uncommented keyword and JBoss VM settings are kept
   * alongside the sample's commented-out ones.
   * @throws Exception for test purposes
   */
  public void testConvertCustomerConfigPropertiesToNewVersionWithSeparateKeywordVM() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel", "32");
      
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      customerPropsFile = FileHelper.createTempFileFromString(
          "KEYWORD_JNDI_PORT=1098\r\n" +
          "KEYWORD_RMI_OBJECT_PORT=4443\r\n" +
          "KEYWORD_SERVER_URL=127.0.0.1:${KEYWORD_JNDI_PORT}\r\n" +
          "KEYWORD_SERVICE_NAME=Destiny Keyword\r\n" +
          "KEYWORD_SERVICE_DISPLAY_NAME=Destiny Keyword Server\r\n" +
          "KEYWORD_JBOSS_VM_PARAMS=-Xgc:gencon -XXdisablefatspin\r\n" +
          "KEYWORD_JBOSS_XMS=1284m\r\n" +
          "KEYWORD_JBOSS_XMX=1284m\r\n" +
          "JBOSS_XMS=1280m\r\n" +
          "JBOSS_XMX=1281m\r\n" +
          "JBOSS_GC_PARAMS=-fromcustomer\r\n" +
          "PERFMON4J_VM_PARAMS=-fromcustomer vm", "windows-1252");
      
      // the sample has all of these settings commented out
      configSampleFile = FileHelper.createTempFileFromString(
          "#KEYWORD_JNDI_PORT=1000\r\n" +
          "#KEYWORD_RMI_OBJECT_PORT=4000\r\n" +
          "#KEYWORD_SERVER_URL=161.4.3.4\r\n" +
          "#KEYWORD_SERVICE_NAME=Sample Keyword\r\n" +
          "#KEYWORD_SERVICE_DISPLAY_NAME=Sample Keyword Server\r\n" +
          "#KEYWORD_JBOSS_VM_PARAMS=-Xgc:gamecon -XXenableswatspin\r\n" +
          "#KEYWORD_JBOSS_XMS=2000m\r\n" +
          "#KEYWORD_JBOSS_XMX=2000m\r\n" +
          "#JBOSS_XMS=1282m\r\n" +
          "#JBOSS_XMX=1283m\r\n" +
          "#JBOSS_GC_PARAMS=-fromsample\r\n" +
          "#PERFMON4J_VM_PARAMS=-fromsample vm", "windows-1252");
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      // Commented sample lines are copied unchanged, and the customer's active settings for the
      // same keys are appended rather than merged into those lines.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue("convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      
      // 12 commented sample lines plus 20 sorted keys: the customer's 12 settings and the 8
      // generated ones.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 32, results.length);
      assertEquals( "#KEYWORD_JNDI_PORT=1000", results[row++]);
      assertEquals( "#KEYWORD_RMI_OBJECT_PORT=4000", results[row++]);
      assertEquals( "#KEYWORD_SERVER_URL=161.4.3.4", results[row++]);
      assertEquals( "#KEYWORD_SERVICE_NAME=Sample Keyword", results[row++]);
      assertEquals( "#KEYWORD_SERVICE_DISPLAY_NAME=Sample Keyword Server", results[row++]);
      assertEquals( "#KEYWORD_JBOSS_VM_PARAMS=-Xgc:gamecon -XXenableswatspin", results[row++]);
      assertEquals( "#KEYWORD_JBOSS_XMS=2000m", results[row++]);
      assertEquals( "#KEYWORD_JBOSS_XMX=2000m", results[row++]);
      assertEquals( "#JBOSS_XMS=1282m", results[row++]);
      assertEquals( "#JBOSS_XMX=1283m", results[row++]);
      assertEquals( "#JBOSS_GC_PARAMS=-fromsample", results[row++]);
      assertEquals( "#PERFMON4J_VM_PARAMS=-fromsample vm", results[row++]);
      // The appended block is in key order, so the JBOSS_* keys precede the KEYWORD_* keys and
      // PERFMON4J_VM_PARAMS falls between MAX_PROCESSES and the SMALL_ENTITY keys.
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertEquals( "JBOSS_GC_PARAMS=-fromcustomer", results[row++]);
      assertEquals( "JBOSS_XMS=1280m", results[row++]);
      assertEquals( "JBOSS_XMX=1281m", results[row++]);
      assertEquals( "KEYWORD_JBOSS_VM_PARAMS=-Xgc:gencon -XXdisablefatspin", results[row++]);
      assertEquals( "KEYWORD_JBOSS_XMS=1284m", results[row++]);
      assertEquals( "KEYWORD_JBOSS_XMX=1284m", results[row++]);
      assertEquals( "KEYWORD_JNDI_PORT=1098", results[row++]);
      assertEquals( "KEYWORD_RMI_OBJECT_PORT=4443", results[row++]);
      assertEquals( "KEYWORD_SERVER_URL=127.0.0.1:${KEYWORD_JNDI_PORT}", results[row++]);
      assertEquals( "KEYWORD_SERVICE_DISPLAY_NAME=Destiny Keyword Server", results[row++]);
      assertEquals( "KEYWORD_SERVICE_NAME=Destiny Keyword", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "PERFMON4J_VM_PARAMS=-fromcustomer vm", results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * tests that a customer DB_HOST including the instance is converted to the standard form
   * @throws Exception for test purposes
   */
  public void testConvertOverrideOfDbInstance() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      customerPropsFile = FileHelper.createTempFileFromString(
          "DB_PORT=4443\r\n" +
          "DB_INSTANCE=destiny\r\n" +
          "DB_IP=127.0.0.1\r\n" +
          "DB_HOST=${DB_IP}${DB_PORT}${DB_INSTANCE}\r\n", "windows-1252");
      
      configSampleFile = FileHelper.createTempFileFromString(
          "KEYWORD_JBOSS_XMX=2000m", "windows-1252");
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      // The customer's DB_HOST includes ${DB_INSTANCE}; the output must hold the two-part
      // ${DB_IP}${DB_PORT} form instead.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue("convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      boolean found = false;
      // Every DB_HOST row is checked, and 'found' makes the test fail if no such row exists at
      // all.
      for( int x=0; x<results.length; x++){
        if( results[x].startsWith( "DB_HOST")){
          found = true;
          assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[x]);
        }
      }
      assertTrue( found);
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * tests that the customer's keyword settings overwrite the sample's uncommented ones
   * @throws Exception for test purposes
   */
  public void testConvertCustomerConfigPropertiesToNewVersionOverwritesSeparateKeywordVM() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel", "64");
      
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      customerPropsFile = FileHelper.createTempFileFromString(
          "KEYWORD_JNDI_PORT=1098\r\n" +
          "KEYWORD_RMI_OBJECT_PORT=4443\r\n" +
          "KEYWORD_SERVER_URL=127.0.0.1:${KEYWORD_JNDI_PORT}\r\n" +
          "KEYWORD_SERVICE_NAME=Destiny Keyword\r\n" +
          "KEYWORD_SERVICE_DISPLAY_NAME=Destiny Keyword Server\r\n" +
          "KEYWORD_JBOSS_VM_PARAMS=-Xgc:gencon -XXdisablefatspin\r\n" +
          "KEYWORD_JBOSS_XMS=1280m\r\n" +
          "KEYWORD_JBOSS_XMX=1280m", "windows-1252");
      
      configSampleFile = FileHelper.createTempFileFromString(
          "KEYWORD_JNDI_PORT=1000\r\n" +
          "KEYWORD_RMI_OBJECT_PORT=4000\r\n" +
          "KEYWORD_SERVER_URL=161.4.3.4\r\n" +
          "KEYWORD_SERVICE_NAME=Sample Keyword\r\n" +
          "KEYWORD_SERVICE_DISPLAY_NAME=Sample Keyword Server\r\n" +
          "KEYWORD_JBOSS_VM_PARAMS=-Xgc:gamecon -XXenableswatspin\r\n" +
          "KEYWORD_JBOSS_XMS=2000m\r\n" +
          "KEYWORD_JBOSS_XMX=2000m", "windows-1252");
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel","64");
      // With the keys active in the sample, the customer's values replace the sample's in place.
      // The sample order is kept and nothing is appended for these keys.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue("convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      
      // 8 sample lines plus the 8 generated settings give 16.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 16, results.length);
      assertEquals( "KEYWORD_JNDI_PORT=1098", results[row++]);
      assertEquals( "KEYWORD_RMI_OBJECT_PORT=4443", results[row++]);
      assertEquals( "KEYWORD_SERVER_URL=127.0.0.1:${KEYWORD_JNDI_PORT}", results[row++]);
      assertEquals( "KEYWORD_SERVICE_NAME=Destiny Keyword", results[row++]);
      assertEquals( "KEYWORD_SERVICE_DISPLAY_NAME=Destiny Keyword Server", results[row++]);
      assertEquals( "KEYWORD_JBOSS_VM_PARAMS=-Xgc:gencon -XXdisablefatspin", results[row++]);
      assertEquals( "KEYWORD_JBOSS_XMS=1280m", results[row++]);
      assertEquals( "KEYWORD_JBOSS_XMX=1280m", results[row++]);
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);
      
      // binarySearch needs a sorted array, so the rows are sorted first. A negative result means
      // the sample's old port line is absent.
      Arrays.sort( results);
      assertTrue( "Shouldn't find the overwritten values", 
          Arrays.binarySearch( results, "KEYWORD_JNDI_PORT=1000") < 0);
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * tests that -XX:-UseSplitVerifier is appended to the customer's JBOSS_VM_PARAMS
   * 
   * @throws Exception for test purposes
   */
  public void testAppendStatementToValue() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      // not important for this test, but need something, so say a 64 bit
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel", "64");
      
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      customerPropsFile = FileHelper.createTempFileFromString(
          "KEYWORD_JNDI_PORT=4443\r\n" + 
          "JBOSS_VM_PARAMS=-Xgc:gencon -XXdisablefatspin", "windows-1252");
      
      configSampleFile = FileHelper.createTempFileFromString(
          "KEYWORD_JNDI_PORT=4444\r\n", "windows-1252");
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel","64");
      // The customer's JBOSS_VM_PARAMS is not in the sample, so it lands in the appended block
      // with -XX:-UseSplitVerifier added after a single space.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue("convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      
      // 1 sample line, the 8 generated settings and JBOSS_VM_PARAMS give 10; JBOSS sorts after
      // ENABLE, so the VM row is fourth.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 10, results.length);
      assertEquals( "KEYWORD_JNDI_PORT=4443", results[row++]);    // from customerprops
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertEquals( "JBOSS_VM_PARAMS=-Xgc:gencon -XXdisablefatspin -XX:-UseSplitVerifier", results[row++]);
      
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * run same as {@link #testAppendStatementToValue()} but this time the entry is in the 
   * middle of other entries. 
   * @throws Exception if the test fails
   */
  public void testAppendStatementToValue_dudupesInMiddle() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      // not important for this test, but need something, so say a 64 bit
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel", "64");
      
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      
      customerPropsFile = FileHelper.createTempFileFromString(
          "KEYWORD_JNDI_PORT=4443\r\n" + 
          "JBOSS_VM_PARAMS=-Xgc:gencon -XX:-UseSplitVerifier "
          + "-XXdisablefatspin", 
          "windows-1252");
      
      configSampleFile = FileHelper.createTempFileFromString(
          "KEYWORD_JNDI_PORT=4444\r\n", "windows-1252");
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel","64");
      // The flag already sits in the middle of the value. The value must come out unchanged, with
      // the flag still in place and not added a second time at the end.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue("convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 10, results.length);
      assertEquals( "KEYWORD_JNDI_PORT=4443", results[row++]);    // from customerprops
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertEquals( "JBOSS_VM_PARAMS=-Xgc:gencon -XX:-UseSplitVerifier -XXdisablefatspin", results[row++]);
      
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * run same as {@link #testAppendStatementToValue()} {@link #testAppendStatementToValue_dudupesInMiddle()}  
   * but this time the entry is at the end of the entries. 
   * @throws Exception if the test fails
   */
  public void testAppendStatementToValue_dudupes_atEnd() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      // not important for this test, but need something, so say a 64 bit
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel", "64");
      
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      
      customerPropsFile = FileHelper.createTempFileFromString(
          "KEYWORD_JNDI_PORT=4443\r\n" + 
          "JBOSS_VM_PARAMS=-Xgc:gencon -XXdisablefatspin -XX:-UseSplitVerifier", 
          "windows-1252");
      
      configSampleFile = FileHelper.createTempFileFromString(
          "KEYWORD_JNDI_PORT=4444\r\n", "windows-1252");
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel","64");
      // The flag is already the last token. Appending it again would write it twice, so the
      // expected value equals the input.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue("convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 10, results.length);
      assertEquals( "KEYWORD_JNDI_PORT=4443", results[row++]);    // from customerprops
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertEquals( "JBOSS_VM_PARAMS=-Xgc:gencon -XXdisablefatspin -XX:-UseSplitVerifier", results[row++]);
      
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * skip entries that are pre-commented
   * @throws Exception if the test fails
   */
  public void testAppendStatementToValue_commentedOutShouldNotAppend() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      // not important for this test, but need something, so say a 64 bit
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel", "64");
      
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      
      customerPropsFile = FileHelper.createTempFileFromString(
          "KEYWORD_JNDI_PORT=4443\r\n" + 
          "#JBOSS_VM_PARAMS=-Xgc:gencon -XXdisablefatspin", 
          "windows-1252");
      
      configSampleFile = FileHelper.createTempFileFromString(
          "KEYWORD_JNDI_PORT=4444\r\n", "windows-1252");
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel","64");
      // The customer's only JBOSS_VM_PARAMS line is commented out. There is no value to append to,
      // and the flag must not create the key.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue("convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      // 1 sample line plus the 8 generated settings give 9. The customer's commented line is
      // dropped too, so no row names the key.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 9, results.length);

      for( int x=0; x<results.length; x++){
        if( results[x].startsWith( "JBOSS_VM_PARAMS")){
          fail("should not find JBOSS_VM_PARAMS entry. it is commented out");
        }
      }
      
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  
  /**
   * tests that the customer's JBOSS_VM_PARAMS is kept when the sample only has it
   * commented out.
   * 
   * @throws Exception for test purposes
   */
  public void testConvertCustomerConfigPropertiesToNewVersionDoesNotRemoveCustomerJBOSSVM() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      customerPropsFile = FileHelper.createTempFileFromString(
          "JBOSS_VM_PARAMS=-Xgc:parallel -XXdisablefatspin -XXcompressedRefs=false -Xnoopt", "windows-1252");
      
      configSampleFile = FileHelper.createTempFileFromString(
          "Hi=true\r\n" +
          "#JBOSS_VM_PARAMS=-Xgc:parallel -XXdisableskinnyspin -XXcompressedRefs=true -Xyesopt", "windows-1252");
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel","64");
      // The sample has only a commented JBOSS_VM_PARAMS, so the customer's active value must be
      // appended rather than lost.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue("convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      
      boolean atLeastOneRowHasJBOSS_VM_PARAMS = false;
      // 2 sample lines, the 8 generated settings and the customer's JBOSS_VM_PARAMS give 11.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 11, results.length);
      // Stops at the first row starting with 'JBOSS_VM_PARAMS='. The flag is overwritten on every
      // pass, so it ends false only when no row matched.
      for( int i = 0; i < results.length; i++ ) {
        atLeastOneRowHasJBOSS_VM_PARAMS = results[row++].startsWith( "JBOSS_VM_PARAMS=");
        if (atLeastOneRowHasJBOSS_VM_PARAMS) {
          break;
        }
        
      }
      assertTrue( atLeastOneRowHasJBOSS_VM_PARAMS);
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * Tests that the customer's commented Conversion Settings lines are not carried over.
   * @throws Exception if the test fails
   */
  public void testRemoveConversionSettings() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      customerPropsFile = FileHelper.createTempFileFromString(
            "#comment DB_IP\n" +
            "#Conversion Settings: blah blah 234\n" + 
            "#end comment", "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
            "# comment DB_IP\n" +
            "DB_IP=\n" + // lines starting with "#" are comment lines
            "# end comment\n", "windows-1252");
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // The customer file holds only comments. Its '#Conversion Settings' line must not be copied,
      // and the sample's empty DB_IP stays empty.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      // 3 sample lines plus the 8 generated settings give 11.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 11, results.length);
      int row = 0;
      assertEquals( "# comment DB_IP", results[row++]);
      assertEquals( "DB_IP=", results[row++]);
      assertEquals( "# end comment", results[row++]); 
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);
    }finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * Tests that obsolete FSC properties are removed from the final configuration file
   * 
   * @throws Exception if the test fails
   */
  public void testconvertCustomerConfigPropertiesToNewVersion_RemoveFSCOmittedProperties() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      // In this file, include entries to be removed
      customerPropsFile = FileHelper.createTempFileFromString(
            "#comment\n" +
            "LICENSE_PLATTER_REQUEST_COUNT=10\n" +
            "LICENSE_PLATTER_CALC_COUNT=10\n" +
            "SHOULD_NEVER_BE_USED_FOR_CUSTOMERS_RECEIVE_REQUEST=10\n" +
            "PTERODACTYL_PLATTER=10\n" +
            "MIN_DIRECT_CONNECTIONS=10\n" +
            "MAX_DIRECT_CONNECTIONS=50\n" +
            "AUTO_REINDEX_NUMBER_OF_DAYS_BETWEEN_RUN=true\n" +
            "#end comment", "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
            "# comment DB_IP\n" +
            "DB_IP=\n" + // lines starting with "#" are comment lines
            "# end comment\n", "windows-1252");
  
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // None of the seven customer settings reaches the output, so the result equals the default
      // for this sample: 3 sample lines plus the 8 generated settings.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 11, results.length);
      int row = 0;
      assertEquals( "# comment DB_IP", results[row++]);
      assertEquals( "DB_IP=", results[row++]);
      assertEquals( "# end comment", results[row++]);
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);

    } finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * Tests that small entity capacities are raised when there are sites.
   *  - Customer has 1 and 10 capacities and there are 2 sites.
   *  - Min should be raised to 3, and max to 15
   * 
   * @throws Exception
   */
  public void testconvertCustomerConfigPropertiesToNewVersion_OverridesSmallEntityCapacities() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      // trackAdds records the rows added through setup, so that removeAdds in the finally block
      // deletes the two test sites again.
      setup.trackAdds();
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      // create some sites
      TestSite[] sites = TestSite.createArray(2);
      // The added sites are what raise the capacities: the default rows elsewhere show 5 and 1,
      // while here the customer's 1 and 10 come out as 3 and 15.
      setup.add(sites);
      
      customerPropsFile = FileHelper.createTempFileFromString(
            "#comment\n" +
            "SMALL_ENTITY_MIN_CAPACITY=1\n" +
            "SMALL_ENTITY_MAX_CAPACITY=10\n" +
            "#end comment", "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
            "# comment DB_IP\n" +
            "DB_IP=\n" + // lines starting with "#" are comment lines
            "# end comment\n", "windows-1252");
  
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 11, results.length);
      int row = 0;
      assertEquals( "# comment DB_IP", results[row++]);
      assertEquals( "DB_IP=", results[row++]);   
      assertEquals( "# end comment", results[row++]); 
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=15", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=3", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);
    } finally{
      // Removes the tracked sites so later tests see the same site count that setUp started with.
      setup.removeAdds();
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow( outFile);
    }
  }

  /**
   * Tests that small entity capacities already set large in the customer's file are kept.
   *  - Customer has 20 and 20 capacities and there are 2 sites 
   *  - Min should be kept at 20, and max at 20
   * 
   * @throws Exception
   */
  public void testconvertCustomerConfigPropertiesToNewVersion_DoesNotOverrideLargeSmallEntityCapacities() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      setup.trackAdds();
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      // create some sites
      TestSite[] sites = TestSite.createArray(2);
      // The same two sites, but the customer's 20 and 20 already exceed the raised values, so both
      // are kept; the step raises the capacities here but does not lower them.
      setup.add(sites);
      
      customerPropsFile = FileHelper.createTempFileFromString(
            "#comment\n" +
            "SMALL_ENTITY_MIN_CAPACITY=20\n" +
            "SMALL_ENTITY_MAX_CAPACITY=20\n" +
            "#end comment", "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
            "# comment DB_IP\n" +
            "DB_IP=\n" + // lines starting with "#" are comment lines
            "# end comment\n", "windows-1252");
  
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 11, results.length);
      int row = 0;
      assertEquals( "# comment DB_IP", results[row++]);
      assertEquals( "DB_IP=", results[row++]);   
      assertEquals( "# end comment", results[row++]); 
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=20", results[row++]);  
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=20", results[row++]);  
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);
    } finally{
      setup.removeAdds();
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * Tests that our additional keystore entries integrate with the config.properties
   * file properly.
   * 
   * @throws Exception if the test fails
   */
  public void testConvertCustomerConfigPropertiesToNewVersionWithKeystoreSecurity() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      // keystore settings from the customer that we want present in the final config.properties file
      customerPropsFile = FileHelper.createTempFileFromString(
          "KEYSTORE_PATH=C:/helpme/district.keystore\r\n"
          + "KEYSTORE_PASSWORD=password\r\n"
          + "SECURITY_ENABLED=true\r\n"
          , "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
          "## KEYSTORE_PATH=D:/mydistrct/distict.keystore\r\n"
          + "KEYSTORE_PASSWORD=changeit\r\n"
          + "SECURITY_ENABLED=\r\n"
          , "windows-1252");
  
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // The sample's KEYSTORE_PATH line starts with '##', so it is a comment. The customer's
      // active KEYSTORE_PATH therefore lands in the appended block, while the password and
      // security flag take the customer's values in their sample rows.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( "convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      // 3 sample lines, KEYSTORE_PATH and the 8 generated settings give 12.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 12, results.length);
      assertEquals( "## KEYSTORE_PATH=D:/mydistrct/distict.keystore", results[row++]);
      assertEquals( "KEYSTORE_PASSWORD=password", results[row++]);
      assertEquals( "SECURITY_ENABLED=true", results[row++]);
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertEquals( "KEYSTORE_PATH=C:/helpme/district.keystore", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);

    } finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  public void testConvertCustomerConfigPropertiesToNewVersionWithKeystorePassword() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);
      
      // customer has an empty keystore password
      customerPropsFile = FileHelper.createTempFileFromString(
          "## KEYSTORE_PATH=D:/mydistrct/distict.keystore\r\n"
          + "KEYSTORE_PASSWORD=\r\n"
          + "SECURITY_ENABLED=\r\n"
          , "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
          "## KEYSTORE_PATH=D:/mydistrct/distict.keystore\r\n"
          + "KEYSTORE_PASSWORD=changeit\r\n"
          + "SECURITY_ENABLED=\r\n"
          , "windows-1252");
  
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // An empty customer KEYSTORE_PASSWORD does not override the sample's non-empty default. The
      // empty common.2 in testMergeSettings does win, so this key is handled differently from the
      // plain merge.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( "convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      // 3 sample lines plus the 8 generated settings. The customer's commented KEYSTORE_PATH adds
      // nothing.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 11, results.length);
      assertEquals( "## KEYSTORE_PATH=D:/mydistrct/distict.keystore", results[row++]);
      assertEquals( "KEYSTORE_PASSWORD=changeit", results[row++]);
      assertEquals( "SECURITY_ENABLED=", results[row++]);  // synch with main sample file
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);

    } finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * Tests that the member config properties file is converted when the step runs
   * for a member database.
   * @throws Exception for test purposes
   */
  public void testParsesMemberConfigProps() throws Exception{
    File configPropsFileMem = null;
    File batchFile = null;
    File outFile = null;
    BaseConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);

      // create temp files
      configPropsFileMem = FileHelper.createTempFileFromString(
            "# random\n" +
            "LOGIN_REQUIRE_STRICT_PASSWORD=true\n" +
            "LOGIN_PASSWORD_EXPIRES_IN_DAYS=30\n" +
            "LOGIN_ATTEMPTS_ALLOWED=3\n" +
            "LOGIN_LOCKOUT_DELAY=30\n" +
            "DB_NAME=fred\n" +
            "# end comment\n", "windows-1252");
      
      // add a fake consortium context in front, so the original database acts as a member
      Database db = new Database();
      // Inserting a distributed database at index 0 moves the setUp database to index 1 and makes
      // it a member, so its files use the context-name suffix.
      db.setConnection_TestingOnly( setup.getConnection());
      db.setContextName( "destinyConsortiumContextDontAttemptToConnect");
      db.setDistributed( true);
      UpgradeInfo.getDatabases().add(0,db);
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      
      UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
      new File(FileHelper.getTmpDir() + "/fsc/bin/").mkdirs();
      // The member file is named config.properties.<context of database 1>, matching the member
      // naming checked in the consortium file-name tests.
      configPropsFileMem.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties." + UpgradeInfo.getDatabase( 1).getContextName()));
      configPropsFileMem = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties." + UpgradeInfo.getDatabase( 1).getContextName());
      
      // create config.bat to appease the config properties converter, as we are not testing that 
      batchFile = new File(FileHelper.getTmpDir() + "/fsc/bin/config.bat");
      batchFile.createNewFile();
      FileHelper.write("@echo off", batchFile, "windows-1252", false);
      
      upgrade = new UpgradeConfigPropertiesStep( UpgradeInfo.getDatabase(1)); // context 1 will be faked as if were member
      
      // No sample file is created for the member, yet run must succeed and rewrite the member
      // file.
      boolean success = upgrade.run();
      
      assertTrue( success);
      String[] results = FileHelper.readAllLinesFromFile(configPropsFileMem, "windows-1252");
      int row = 0;
      // Only DB_NAME survives; the four LOGIN_* settings and both comment lines are removed from
      // the member file.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 1, results.length);
      assertEquals( "DB_NAME=fred", results[row++]);
      
    } finally{
      FileHelper.deleteNoThrow( batchFile);
      FileHelper.deleteNoThrow( configPropsFileMem);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  /**
   * When the member config file conversion throws an exception, the original
   * file is put back, and this test ensures that happens.
   * 
   * @throws Exception for test purposes
   */
  public void testMemberConfigPropsStillWrittenIfExceptionDuringConvert() throws Exception{
    File configPropsFileMem = null;
    File batchFile = null;
    File outFile = null;
    BaseConfigPropertiesStep upgrade = null;
    
    try{
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      UpgradeInfo.setUpgradeProperties( props);

      // create temp files
      configPropsFileMem = FileHelper.createTempFileFromString(
            "# random\n" +
            "LOGIN_REQUIRE_STRICT_PASSWORD=true\n" +
            "LOGIN_PASSWORD_EXPIRES_IN_DAYS=30\n" +
            "LOGIN_ATTEMPTS_ALLOWED=3\n" +
            "LOGIN_LOCKOUT_DELAY=30\n" +
            "DB_NAME=fred\n" +
            "# end comment\n", "windows-1252");
      
      // add a fake consortium context in front, so the original database acts as a member
      Database db = new Database();
      db.setConnection_TestingOnly( setup.getConnection());
      db.setContextName( "destinyConsortiumContextDontAttemptToConnect");
      db.setDistributed( true);
      UpgradeInfo.getDatabases().add(0,db);
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      
      UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
      new File(FileHelper.getTmpDir() + "/fsc/bin/").mkdirs();
      configPropsFileMem.renameTo(new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties." + UpgradeInfo.getDatabase( 1).getContextName()));
      configPropsFileMem = new File(FileHelper.getTmpDir() + "/fsc/bin/config.properties." + UpgradeInfo.getDatabase( 1).getContextName());
      
      // create config.bat to appease the config properties converter, as we are not testing that 
      batchFile = new File(FileHelper.getTmpDir() + "fsc/bin/config.bat");
      batchFile.createNewFile();
      FileHelper.write("@echo off", batchFile, "windows-1252", false);
      
      // The subclass throws from upgradeMemberConfigProps, so run must still report success and
      // leave the member file as it was.
      upgrade = new UpgradeConfigPropertiesStepThrowExceptionForMemberPropFile( UpgradeInfo.getDatabase(1)); // context 1 will be faked as if were member
      
      boolean success = upgrade.run();
      
      assertTrue( success);
      String[] results = FileHelper.readAllLinesFromFile(configPropsFileMem, "windows-1252");
      int row = 0;
      // the original member file is unchanged
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 7, results.length);
      assertEquals( "# random", results[row++]);
      assertEquals( "LOGIN_REQUIRE_STRICT_PASSWORD=true", results[row++]);
      assertEquals( "LOGIN_PASSWORD_EXPIRES_IN_DAYS=30", results[row++]);
      assertEquals( "LOGIN_ATTEMPTS_ALLOWED=3", results[row++]);
      assertEquals( "LOGIN_LOCKOUT_DELAY=30", results[row++]);
      assertEquals( "DB_NAME=fred", results[row++]);
      assertEquals( "# end comment", results[row++]);
      
    } finally{
      FileHelper.deleteNoThrow( batchFile);
      FileHelper.deleteNoThrow( configPropsFileMem);
      FileHelper.deleteNoThrow(outFile);
    }
  }

  public void testLimitRamFor32BitJVMWithLargeAmountOfSystemMem() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      // 32 bit JVM with 4 GB of system memory
      UpgradeProperties props = new UpgradeProperties();
      // 1024L forces long arithmetic. In int, 1024*1024*1024*4 = 4294967296 wraps to 0.
      long giga4 = 1024L * 1024 * 1024 * 4;
      props.setProperty( "app.precheck.memory", String.valueOf( giga4));
      UpgradeInfo.setUpgradeProperties( props);
      // Marks the detected data model as 32-bit on the properties just installed, since
      // setUpgradeProperties replaced the earlier object.
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel","32");
      
      // just two lines, a key from the customer and a security = true for good measure to 
      // make sure it shows up in the final file
      customerPropsFile = FileHelper.createTempFileFromString(
          "JBOSS_XMX=2048\r\nSECURITY_ENABLED=true\r\n" , "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
          "SECURITY_ENABLED=\r\n", "windows-1252");
  
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // JBOSS_XMX=2048 is kept unchanged even with a 32-bit data model and 4 GB. All three RAM
      // tests expect the same ten rows.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( "convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      // 1 sample line, JBOSS_XMX and the 8 generated settings give 10.
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 10, results.length);
      assertEquals( "SECURITY_ENABLED=true", results[row++]); // customer
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertEquals( "JBOSS_XMX=2048", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);

    } finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  public void testLimitRamFor32BitJVMWithSmallAmountOfSystemMem() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      // 32 bit JVM with 1 GB of system memory
      UpgradeProperties props = new UpgradeProperties();
      // 1024*1024*1024 = 1073741824 is below Integer.MAX_VALUE, so int arithmetic is enough before
      // the value is widened to long.
      long oneGiga = 1024 * 1024 * 1024;
      props.setProperty( "app.precheck.memory", String.valueOf( oneGiga));
      UpgradeInfo.setUpgradeProperties( props);
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel","32");
      
      // just two lines, a key from the customer and a security = true for good measure to 
      // make sure it shows up in the final file
      customerPropsFile = FileHelper.createTempFileFromString(
          "JBOSS_XMX=2048\r\nSECURITY_ENABLED=true\r\n" , "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
          "SECURITY_ENABLED=\r\n", "windows-1252");
  
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // With 1 GB and a 32-bit data model, the customer's 2048 still passes through unchanged.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( "convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 10, results.length);
      assertEquals( "SECURITY_ENABLED=true", results[row++]); // customer
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertEquals( "JBOSS_XMX=2048", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);

    } finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }
  
  public void testNoLimitRamFor64BitJVMWithLargeAmountOfSystemMem() throws Exception{
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      // 64 bit JVM with 4 GB of system memory
      UpgradeProperties props = new UpgradeProperties();
      long giga4 = 1024L * 1024 * 1024 * 4;
      props.setProperty( "app.precheck.memory", String.valueOf( giga4));
      UpgradeInfo.setUpgradeProperties( props);
      UpgradeInfo.getUpgradeProperties().setProperty( "upgrade.precheck.detected.datamodel","64");
      
      // just two lines, a key from the customer and a security = true for good measure to 
      // make sure it shows up in the final file
      customerPropsFile = FileHelper.createTempFileFromString(
          "JBOSS_XMX=2048\r\nSECURITY_ENABLED=true\r\n" , "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
          "SECURITY_ENABLED=\r\n", "windows-1252");
  
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // The 64-bit data model gives the same rows as both 32-bit cases.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( "convertCustomerConfigPropertiesToNewVersion failed", success);
      String[] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
      int row = 0;
      assertEquals( "Incorrect number of lines in results." + writeOutLinesForDebug(results), 10, results.length);
      assertEquals( "SECURITY_ENABLED=true", results[row++]); // customer
      assertEquals( "DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
      assertEquals( "ENABLE_TEXTBOOK_ISBN_IMAGES=true", results[row++]);
      assertEquals( "JBOSS_XMX=2048", results[row++]);
      assertTrue( results[row++].contains( "MAX_CACHE_IN_KB="));
      assertEquals( "MAX_PROCESSES=" + maxProcesses, results[row++]);
      assertEquals( "SMALL_ENTITY_MAX_CAPACITY=5", results[row++]);
      assertEquals( "SMALL_ENTITY_MIN_CAPACITY=1", results[row++]);
      assertEquals( "SQL_MAX_MEMORY=", results[row++]);
      assertEquals( "SQL_MIN_MEMORY=", results[row++]);

    } finally{
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow(outFile);
    }
  }


  public void testConvertCustomerConfigPropertiesToNewVersion_MaxProcesses32Bit() throws Exception {

    // create temp files
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;

    try {
      setup.trackAdds();
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      int osType = 131200; // 32-bit
      props.setProperty( "pre.detected.os",  String.valueOf( osType));
      // The 200 site count is given through the upgrade properties alongside the two TestSite
      // rows; the result asserted for this OS type is 125.
      props.setProperty( "upgrade.site.count",  String.valueOf( 200));
      UpgradeInfo.setUpgradeProperties( props);
      
      // create 2 sites
      TestSite[] sites = TestSite.createArray( 2);
      setup.add(sites);

      customerPropsFile = FileHelper.createTempFileFromString(
          "#comment\n" + "SMALL_ENTITY_MIN_CAPACITY=1\n"
              + "SMALL_ENTITY_MAX_CAPACITY=10\n" + "#end comment",
          "windows-1252");

      // the new sample we pass to the conversion method
      configSampleFile = FileHelper.createTempFileFromString(
          "# comment DB_IP\n" + "DB_IP=\n" + // lines starting with "#" are comment
                                             // lines
              "# end comment\n", "windows-1252");

      outFile = FileHelper.createTempFileFromString("Better overwrite me",
          "windows-1252");

      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));

      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(
          configSampleFile, customerPropsFile, null, null, outFile);

      assertTrue( success);

      String data = FileHelper.getStringContentsFromFile(outFile,
          "windows-1252");

      // Only the presence of the line is checked, so its position in the output does not matter.
      assertTrue( "MAX_PROCESSES should be 32-bit version",
          StringHelper.contains( data, "MAX_PROCESSES=125"));

    } finally {
      setup.removeAdds();
      // cleanup
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow( outFile);
    }
  }
  
  public void testConvertCustomerConfigPropertiesToNewVersion_MaxProcesses64Bit() throws Exception {

    // create temp files
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;

    try {
      setup.trackAdds();
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      int osType = 268566656; // 64-bit
      props.setProperty( "pre.detected.os",  String.valueOf( osType));
      UpgradeInfo.setUpgradeProperties( props);
      
      // create 2 sites
      TestSite[] sites = TestSite.createArray( 2);
      // Two sites and no upgrade.site.count property give 350 for this OS type.
      setup.add(sites);

      customerPropsFile = FileHelper.createTempFileFromString(
          "#comment\n" + "SMALL_ENTITY_MIN_CAPACITY=1\n"
              + "SMALL_ENTITY_MAX_CAPACITY=10\n" + "#end comment",
          "windows-1252");

      // the new sample we pass to the conversion method
      configSampleFile = FileHelper.createTempFileFromString(
          "# comment DB_IP\n" + "DB_IP=\n" + // lines starting with "#" are comment
                                             // lines
              "# end comment\n", "windows-1252");

      outFile = FileHelper.createTempFileFromString("Better overwrite me",
          "windows-1252");

      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));

      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(
          configSampleFile, customerPropsFile, null, null, outFile);

      assertTrue( success);

      String data = FileHelper.getStringContentsFromFile(outFile,
          "windows-1252");

      assertTrue( "MAX_PROCESSES should be 64-bit version",
          StringHelper.contains( data, "MAX_PROCESSES=350"));

    } finally {
      setup.removeAdds();
      // cleanup
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow( outFile);
    }
  }
  
  public void testConvertCustomerConfigPropertiesToNewVersion_TitlePeekCache_increasesValue() throws Exception {
    // create temp files
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;

    try {
      setup.trackAdds();
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "upgrade.fsc.destiny.path", "C:\\path");
      // Records 30L*1024*1024 = 31457280 as the detected space for drive C, on the properties
      // installed in setUp.
      UpgradeInfo.getUpgradeProperties().setProperty( 
          "detected.space.on.app.drive.C", String.valueOf( 30L * 1024 * 1024));
  
      customerPropsFile = FileHelper.createTempFileFromString(
          "MAX_CACHE_IN_KB=1000"
          ,"windows-1252");

      // the new sample we pass to the conversion method
      configSampleFile = FileHelper.createTempFileFromString(
          "#titlepeekCache\n" +
          "MAX_CACHE_IN_KB=111\n" +
          "#endTitlepeekcache"
              , "windows-1252");

      outFile = FileHelper.createTempFileFromString("Better overwrite me",
          "windows-1252");

      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));

      // The customer's 1000 is raised to 10485760, which is 10*1024*1024, and the sample's 111 is
      // dropped as well.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(
          configSampleFile, customerPropsFile, null, null, outFile);

      assertTrue( success);

      String data = FileHelper.getStringContentsFromFile(outFile,
          "windows-1252");

      assertTrue( "MAX_CACHE_IN_KB should be changed to huge",
          StringHelper.contains( data, "MAX_CACHE_IN_KB=10485760"));
      assertFalse( "MAX_CACHE_IN_KB original should no longer be present",
          StringHelper.contains( data, "MAX_CACHE_IN_KB=111"));
    } finally {
      setup.removeAdds();
      // cleanup
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow( outFile);
    }
  }
  
  public void testConvertCustomerConfigPropertiesToNewVersion_TitlePeekCache_DoesNotLowerValue() throws Exception {
    // create temp files
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;

    try {
      setup.trackAdds();
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "upgrade.fsc.destiny.path", "C:\\path");
      UpgradeInfo.setUpgradeProperties( props);
      
      // 10*1024*1024 + 1 = 10485761 is one above the value the increase test produces, so it must
      // pass through unchanged.
      long existingLargeValue = 10L * 1024 * 1024 + 1;
      customerPropsFile = FileHelper.createTempFileFromString(
          "MAX_CACHE_IN_KB=" + existingLargeValue
          ,"windows-1252");

      // the new sample we pass to the conversion method
      configSampleFile = FileHelper.createTempFileFromString(
          "#titlepeekCache\n" +
          "MAX_CACHE_IN_KB=2621440"
              , "windows-1252");

      outFile = FileHelper.createTempFileFromString("Better overwrite me",
          "windows-1252");

      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));

      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(
          configSampleFile, customerPropsFile, null, null, outFile);

      assertTrue( success);

      String data = FileHelper.getStringContentsFromFile(outFile,
          "windows-1252");

      assertTrue( "MAX_CACHE_IN_KB should not be changed",
          StringHelper.contains( data, "MAX_CACHE_IN_KB=" + existingLargeValue));

    } finally {
      setup.removeAdds();
      // cleanup
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow( outFile);
    }
  }
  
  public void testConvertCustomerConfigPropertiesToNewVersion_MaxProcesses64BitAlreadyHigher() throws Exception {

    // create temp files
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;

    try {
      
      setup.trackAdds();
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      int osType = 268566656; // 64-bit  -- calc should yield 350
      props.setProperty( "pre.detected.os",  String.valueOf( osType));
      UpgradeInfo.setUpgradeProperties( props);
      
      // create 2 sites so it will calc to 350
      TestSite[] sites = TestSite.createArray( 2);
      setup.add(sites);

      // The customer's 1000 exceeds the computed 350, so the customer's value is the one written.
      customerPropsFile = FileHelper.createTempFileFromString(
          "#comment\n" + "SMALL_ENTITY_MIN_CAPACITY=1\n"
              + "SMALL_ENTITY_MAX_CAPACITY=10\n" 
              + "MAX_PROCESSES=1000\n"  // higher than calc 350
              + "#end comment",
          "windows-1252");

      // the new sample we pass to the conversion method
      configSampleFile = FileHelper.createTempFileFromString(
          "# comment DB_IP\n" + "DB_IP=\n" + // lines starting with "#" are comment
                                             // lines
              "# end comment\n", "windows-1252");

      outFile = FileHelper.createTempFileFromString("Better overwrite me",
          "windows-1252");

      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));

      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(
          configSampleFile, customerPropsFile, null, null, outFile);

      assertTrue( success);

      String data = FileHelper.getStringContentsFromFile(outFile,
          "windows-1252");

      assertTrue( "MAX_PROCESSES should be 64-bit version",
          StringHelper.contains( data, "MAX_PROCESSES=1000"));

    } finally {
      setup.removeAdds();
      // cleanup
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow( outFile);
    }
  }
  
  public void testConvertCustomerConfigPropertiesToNewVersion_MaxProcesses64Bit_MoreThan200Sites() throws Exception {

    // create temp files
    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;

    try {
      setup.trackAdds();
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      int osType = 268566656; // 64-bit
      props.setProperty( "pre.detected.os",  String.valueOf( osType));
      // Adding upgrade.site.count 200 to the same 64-bit setup moves the result from 350 to 450,
      // so this property feeds the MAX_PROCESSES calculation.
      props.setProperty( "upgrade.site.count", String.valueOf(200));
      UpgradeInfo.setUpgradeProperties( props);
      
      // create 2 sites
      TestSite[] sites = TestSite.createArray( 2);
      setup.add(sites);

      customerPropsFile = FileHelper.createTempFileFromString(
          "#comment\n" + "SMALL_ENTITY_MIN_CAPACITY=1\n"
              + "SMALL_ENTITY_MAX_CAPACITY=10\n" + "#end comment",
          "windows-1252");

      // the new sample we pass to the conversion method
      configSampleFile = FileHelper.createTempFileFromString(
          "# comment DB_IP\n" + "DB_IP=\n" + // lines starting with "#" are comment
                                             // lines
              "# end comment\n", "windows-1252");

      outFile = FileHelper.createTempFileFromString("Better overwrite me",
          "windows-1252");

      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));

      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(
          configSampleFile, customerPropsFile, null, null, outFile);

      assertTrue( success);

      String data = FileHelper.getStringContentsFromFile(outFile,
          "windows-1252");

      assertTrue( "MAX_PROCESSES should be 64-bit version > 200 site value",
          StringHelper.contains( data, "MAX_PROCESSES=450"));

    } finally {
      setup.removeAdds();
      // cleanup
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow( outFile);
    }
  }

  /**
   * test that no custom entry is added when the customer is not in the customer filter
   * @throws Exception
   */
  public void testAddPropertiesForSpecificCustomerNumbers_NoCustomerNumberInList() throws Exception{

    File customerNumbersFile = null;
    Map overrideMap = new HashMap();
    
    try{
      setup.trackAdds();

      // Writes the number into the district record through the suite connection; the step compares
      // it with the lines of the customer-numbers file.
      final String DISTRICT_CUSTOMER_NUMBER = "9876543";
      BaseTestSetup.setDistrictCustomerNumber( setup.getConnection(), DISTRICT_CUSTOMER_NUMBER);
      
      // The file holds '#' comment lines and one number per line, and this list does not include
      // the district's number.
      customerNumbersFile = FileHelper.createTempFileFromString(
          "#comment\n" +
          "1234567\n" +
          "0000000\n" +
          "0321654\n" +
          "#end comment", "windows-1252");
      
      UpgradeConfigPropertiesStep upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      // The step adds to the given map in place. With no matching number it adds nothing, so the
      // map stays empty.
      upgrade.addPropertiesForSpecificCustomerNumbers( overrideMap, customerNumbersFile);
      
      assertTrue( "Override map should not have any entries.", overrideMap.isEmpty());
      assertNull( "Property should not have been added for customer number not in list.", overrideMap.get( "TRACK_ANALYTICS"));

    } finally{
      // cleanup
      setup.removeAdds();
      FileHelper.deleteNoThrow( customerNumbersFile);
    }
  }
  
  /**
   * test adding a custom entry if a customer filter exists and an entry for the customer in question
   * @throws Exception
   */
  public void testAddPropertiesForSpecificCustomerNumbers_CustomerNumberInList() throws Exception{

    File customerNumbersFile = null;
    Map overrideMap = new HashMap();
    
    try{
      setup.trackAdds();

      final String DISTRICT_CUSTOMER_NUMBER = "9876543";
      BaseTestSetup.setDistrictCustomerNumber( setup.getConnection(), DISTRICT_CUSTOMER_NUMBER);
      
      // This time the district's number is in the list, so TRACK_ANALYTICS=true is expected in the
      // map.
      customerNumbersFile = FileHelper.createTempFileFromString(
          "#comment\n" +
          "1234567\n" +
          DISTRICT_CUSTOMER_NUMBER + "\n" +
          "0321654\n" +
          "#end comment", "windows-1252");
      
      UpgradeConfigPropertiesStep upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      upgrade.addPropertiesForSpecificCustomerNumbers( overrideMap, customerNumbersFile);
      
      assertEquals( "Property was not added for customer numbers.", "true", overrideMap.get( "TRACK_ANALYTICS"));

    } finally{
      // cleanup
      setup.removeAdds();
      FileHelper.deleteNoThrow( customerNumbersFile);
    }
  }
  
  /**
   * test adding a custom entry during conversion if a customer filter exists and an entry
   * for the customer in question.
   * @throws Exception
   */
  public void testConvertCustomerConfigPropertiesToNewVersion_UpdatesPropertiesForSpecificCustomerNumbers() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File customerNumbersFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      setup.trackAdds();
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      
      customerPropsFile = FileHelper.createTempFileFromString(
            "#comment\n" +
            "SMALL_ENTITY_MIN_CAPACITY=1\n" +
            "#end comment", "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
            "# comment DB_IP\n" +
            "DB_IP=\n" + // lines starting with "#" are comment lines
            "# end comment\n", "windows-1252");
      
      final String DISTRICT_CUSTOMER_NUMBER = "9876543";
      BaseTestSetup.setDistrictCustomerNumber( setup.getConnection(), DISTRICT_CUSTOMER_NUMBER);
      
      customerNumbersFile = FileHelper.createTempFileFromString(
          "#comment\n" +
          DISTRICT_CUSTOMER_NUMBER + "\n" +
          "#end comment", "windows-1252");
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // The customer-numbers file is passed fourth, and the TRACK_ANALYTICS entry it yields must
      // end up in the written file.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, customerNumbersFile, outFile);
      
      assertTrue( success);
      
      String data = FileHelper.getStringContentsFromFile(outFile, "windows-1252");
      assertTrue( "Property was not added for customer numbers.", StringHelper.contains( data, "TRACK_ANALYTICS=true"));

    } finally{
      setup.removeAdds();
      // cleanup
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow( customerNumbersFile);
      FileHelper.deleteNoThrow( outFile);
    }
  }
  
  /**
   * tests that if no customer numbers file is given, there is no error
   * @throws Exception
   */
  public void testConvertCustomerConfigPropertiesToNewVersion_UpdatesPropertiesForSpecificCustomerNumbers_NoFileExists() throws Exception{

    File customerPropsFile = null;
    File configSampleFile = null;
    File outFile = null;
    UpgradeConfigPropertiesStep upgrade = null;
    
    try{
      setup.trackAdds();
      UpgradeProperties props = new UpgradeProperties();
      props.setProperty( "app.precheck.memory", String.valueOf( 1024 * 1024 * 1024));
      
      customerPropsFile = FileHelper.createTempFileFromString(
            "#comment\n" +
            "SMALL_ENTITY_MIN_CAPACITY=1\n" +
            "#end comment", "windows-1252");
      
      // the new sample we pass to the conversion method 
      configSampleFile = FileHelper.createTempFileFromString(
            "# comment DB_IP\n" +
            "DB_IP=\n" + // lines starting with "#" are comment lines
            "# end comment\n", "windows-1252");
      
      outFile = FileHelper.createTempFileFromString("Better overwrite me", "windows-1252");
      upgrade = new UpgradeConfigPropertiesStep(UpgradeInfo.getDatabase(0));
      
      // A null customer-numbers file must not make the conversion fail.
      boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(configSampleFile, customerPropsFile, null, null, outFile);
      
      assertTrue( success);

    } finally{
      setup.removeAdds();
      // cleanup
      FileHelper.deleteNoThrow( configSampleFile);
      FileHelper.deleteNoThrow( customerPropsFile);
      FileHelper.deleteNoThrow( outFile);
    }
  }
  
  /**
   * Runs this class directly: logging is configured first, then the test runner is given the class
   * name.
   */
  public static void main(String[] args) {
    DestinyConfigurator.configure();
    String[] testCaseName = {UpgradeConfigPropertiesStepTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty( "test_type");
    
    // A fresh TestSuite has zero test cases, so the condition holds and getSpecificTestMethods
    // supplies the tests.
    TestSuite newSuite = new TestSuite();
    if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
      newSuite = DestinyTestCase.getSpecificTestMethods( UpgradeConfigPropertiesStepTest.class);
    }
      
    // The BaseTestSetup wrapper is stored in the static field before it is returned. setUp and the
    // site and customer-number tests reach the connection through it.
    setup = new BaseTestSetup(newSuite);
    return setup;
  }
  
  /**
   * Step that always fails when upgrading the member config properties file.
   */
  public class UpgradeConfigPropertiesStepThrowExceptionForMemberPropFile extends UpgradeConfigPropertiesStep{

    /**
     * Passes the database through unchanged; only the member conversion differs from the real
     * step.
     */
    public UpgradeConfigPropertiesStepThrowExceptionForMemberPropFile(Database activeDB) {
      super(activeDB);
    }

    /**
     * Replaces the member conversion with an unconditional throw. This lets
     * testMemberConfigPropsStillWrittenIfExceptionDuringConvert check that run still succeeds and
     * leaves the member file as it was. As a non-static inner class, it can only be built from a
     * test instance.
     */
    protected void upgradeMemberConfigProps( File configPropertiesBackupFile) throws Exception{
      throw new Exception( "forced exception");
    }
  }
}
