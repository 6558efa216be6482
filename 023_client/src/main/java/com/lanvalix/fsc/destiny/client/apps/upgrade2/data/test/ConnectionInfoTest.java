/*
 * Verifies how ConnectionInfo turns a Properties object into a jTDS SQL Server JDBC URL, and that
 * a ConnectionInfo built with no properties cannot connect. The two URL tests differ only in
 * JDBC_URL, which shows how much of that property is carried into the result.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.data.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.ConnectionInfo;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ConnectionInfoTest
extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   
   public static BaseTestSetup setup = null;

   /**
    * Constructor for ConnectionInfoTest.
    * @param testName
    */
   public ConnectionInfoTest(String testName) {
      super(testName);
   }

   /**
    * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
    */
   public void setUp() throws Exception {
      super.setUp();
   }

   /**
    * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
    */
   public void tearDown() throws Exception {
      super.tearDown();
   }

   public void testDatabaseInfoConstructor() throws Exception {
      final Properties configProps = new Properties();
      configProps.setProperty("DB_PORT", ":1212");
      configProps.setProperty("DB_INSTANCE", "mssql");
      configProps.setProperty("DB_IP", "172.0.0.1");
      configProps.setProperty("DB_NAME", "mydistributed");
      configProps.setProperty("DB_PASSWORD", "thepassword");

      final ConnectionInfo dbInfo = new ConnectionInfo(configProps);

      // These read back from configProps, not dbInfo, so they check that the constructor left the
      // input properties unchanged.
      assertEquals(":1212", configProps.getProperty("DB_PORT"));
      assertEquals("mssql", configProps.getProperty("DB_INSTANCE"));
      assertEquals("172.0.0.1", configProps.getProperty("DB_IP"));
      assertEquals("mydistributed", configProps.getProperty("DB_NAME"));
      assertEquals("thepassword", configProps.getProperty("DB_PASSWORD"));
      
      final String expURL = "jdbc:jtds:sqlserver://172.0.0.1:1212/mydistributed;instance=mssql";
      assertEquals( "Incorrect URL returned", expURL, dbInfo.getJDBCUrl());
   }

   public void testDatabaseInfoConstructorWithSecureSet() throws Exception {
      final Properties configProps = new Properties();
      configProps.setProperty("DB_PORT", ":1212");
      configProps.setProperty("DB_INSTANCE", "mssql");
      configProps.setProperty("DB_IP", "172.0.0.1");
      configProps.setProperty("DB_NAME", "mydistributed");
      configProps.setProperty("DB_PASSWORD", "thepassword");
      // Only the ;ssl=require suffix of JDBC_URL reaches the result; the rest of that value is
      // ignored, and the URL is still built from the DB_ fields.
      configProps.setProperty("JDBC_URL", "blahblahblahblahblahblah;ssl=require");

      final ConnectionInfo dbInfo = new ConnectionInfo(configProps);

      assertEquals(":1212", configProps.getProperty("DB_PORT"));
      assertEquals("mssql", configProps.getProperty("DB_INSTANCE"));
      assertEquals("172.0.0.1", configProps.getProperty("DB_IP"));
      assertEquals("mydistributed", configProps.getProperty("DB_NAME"));
      assertEquals("thepassword", configProps.getProperty("DB_PASSWORD"));
      
      final String expURL = "jdbc:jtds:sqlserver://172.0.0.1:1212/mydistributed;instance=mssql;ssl=require";
      assertEquals( "Incorrect URL returned", expURL, dbInfo.getJDBCUrl());
   }

   /**
    * Any Exception from getConnection passes. fail throws an AssertionFailedError, which is an
    * Error, so the empty catch does not swallow it.
    */
   public void testNoInfoThrowsException() throws Exception {
      final ConnectionInfo dbInfo = new ConnectionInfo();

      try { 
         dbInfo.getConnection(); 
         fail("Should have received an Exception.");
      } catch (Exception e) {}
   }

   public static void main(String args[]) {
      DestinyConfigurator.configure();
      String testCaseName[] = { ConnectionInfoTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * The empty new suite makes the condition always true, so getSpecificTestMethods decides which
    * tests run; setup is stored, but no test here reads it.
    */
   public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(ConnectionInfoTest.class);
      }

      setup = new BaseTestSetup(newSuite);
      return setup;
   }
}
