package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

/**
 * Test for the DistrictContext class.
 *
 * UNIT Test - DO NOT RUN ANY TEST IN THIS CLASS AGAINST A STAGING,
 * PROD, SANDBOX ETC ENVIRONMENT!
 */
public class DistrictContextTest extends TestCase {

	/**
	 * Public test-category label; nothing in this class reads it.
	 */
	public final static String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Name shared by the tests that build a DistrictContext directly, without registering it with
     * any manager.
     */
    private final static String TEST_CONTEXT = "TEST_CONTEXT";

    public DistrictContextTest(java.lang.String Name_) {
        super(Name_);
    }


    @Override
	public void setUp() throws Exception {
        super.setUp();
        // Code that resolves paths from this property resolves them against the working directory
        // during tests.
        System.setProperty("jboss.server.home.dir", ".");  //For tests, server home is the current dir
    }

    @Override
	public void tearDown() throws Exception {
        // System properties are JVM-wide, so this puts back the value setUp used in case a test
        // changed it.
        System.setProperty("jboss.server.home.dir", "."); //reset the thread to a reasonable default
        super.tearDown();
    }

    /**
     * Helper function to serialize an object and read it back again
     */
    static Object serializeAndDeserializeObject(Object in) throws Exception {
        // Writes to an in-memory buffer and reads it back, so the class's serialization hooks run
        // (readResolve included), as they would across a remote call.
        ByteArrayOutputStream baOut = new ByteArrayOutputStream();
        ObjectOutputStream outStream = new ObjectOutputStream(baOut);
        outStream.writeObject(in);

        ByteArrayInputStream baIn = new ByteArrayInputStream(baOut.toByteArray());
        ObjectInputStream inStream = new ObjectInputStream(baIn);
        // The argument must be Serializable throughout, or writeObject throws
        // NotSerializableException. Callers cast the result.
        return inStream.readObject();
    }


    /**
     * Core throughput of the system is that we are able to serialize and deserialize
     * DistrictContext objects.
     */
    public void testSerializationFromClientToServerSide() throws Exception
    {
       // These names exist only for this test and are removed in the finally block.
       final String DEFAULT_CONTEXT_NAME = "JSREDERTA";
       final String CONTEXT_NAME = "JSREDERTB";


       // This is the process-wide manager, so any name this test adds must be removed before it
       // returns.
       ContextManager manager =  ContextManager.getContextManager();
       DistrictContext def = manager.getOrCreateDistrictContext(DEFAULT_CONTEXT_NAME);
       try {
          //Serialize a context and ensure it sets back to singleton context manager getDistrictContext()
          DistrictContext readFromStream=null;
          // A context registered with the manager must come back as the very same instance (==),
          // not as an equal copy.
          readFromStream = (DistrictContext)serializeAndDeserializeObject(def);
          assertTrue("readResolve should have us return a reference to te DistrictContext singleton", readFromStream==def);


          //Serialize an arbitrary object from the client side should be created as a local object
          DistrictContext brandNew=new DistrictContext(CONTEXT_NAME);
          // Precondition: building a DistrictContext with its constructor does not register it.
          assertNull("Should not be associated with our context manager", manager.getDistrictContext(CONTEXT_NAME));
          // Deserializing an unregistered context must not register it, and the copy must report
          // itself unbound.
          DistrictContext foundContext = (DistrictContext)serializeAndDeserializeObject(brandNew);
          assertNotNull("context should always serialize without error", foundContext);
          assertFalse("should no longer be bound to context manager", foundContext.isBoundToContextManager());
          assertNull("Still should not be associated with our context manager", manager.getDistrictContext(CONTEXT_NAME));


       } //context manager returned to previous state with other objects
       finally {
          // Runs even when an assertion fails, so later tests never see these names in the shared
          // manager.
          manager.removeDistrictContext(CONTEXT_NAME);
          manager.removeDistrictContext(DEFAULT_CONTEXT_NAME);
       }
    }



    /**
     * Verify that instance versions DistrictContext ensure that new instances of the DistrictContext
     * are put into the context manager
     */
    public void testSerializationFromServerToClientSide() throws Exception
    {
       final String DEFAULT_CONTEXT_NAME = "IDRTCTEA";
       final String CONTEXT_NAME = "IDRTCTEB";

       // Kept so the finally block can restore it. setContextManager changes the manager for every
       // later caller.
       ContextManager ORIGINAL_MANAGER =  ContextManager.getContextManager();

       // Swaps in a test-only manager. In this setup, deserializing an unknown context is expected
       // to register it here.
       ContextManager manager = RMIContextManager.consructRMIContextManagerForTestOnly();
       ContextManager.setContextManager(manager);
       DistrictContext def = manager.getOrCreateDistrictContext(DEFAULT_CONTEXT_NAME);
       try {
          //Serialize a context and ensure it sets back to singleton context manager getDistrictContext()
          DistrictContext readFromStream=null;
          // This reads from the manager rather than from a stream. It checks that getOrCreate and
          // get hand back one instance.
          readFromStream = manager.getDistrictContext(DEFAULT_CONTEXT_NAME);
          assertTrue("readResolve should have us return a reference to the DistrictContext singleton", readFromStream==def);


          //Serialize an arbitrary object should get set into the context manager
          DistrictContext brandNew=new DistrictContext(CONTEXT_NAME);
          assertNull("Should not be associated with our context manager", manager.getDistrictContext(CONTEXT_NAME));
          DistrictContext foundContext = (DistrictContext)serializeAndDeserializeObject(brandNew);
          readFromStream = (DistrictContext)foundContext;
          ORIGINAL_MANAGER.getOrCreateDistrictContext(CONTEXT_NAME);
          DistrictContext fromManager=manager.getDistrictContext(CONTEXT_NAME);
          // The deserialized object must be the instance the test manager now holds, not merely an
          // equal one.
          assertNotNull("Serialization of a new object will associate it with our context manager", fromManager);
          assertTrue("The object instance read from the stream should be the same as the context managers", fromManager == readFromStream);

          //Serialize an arrary or collection of DistrictContext objects should remain bound
          DistrictContext ctxIn[] = new DistrictContext[] { def };
          // Serialization resolves each element of an array separately, so every element must come
          // back as the registered instance.
          DistrictContext ctxOut[] = (DistrictContext[])serializeAndDeserializeObject(ctxIn);
          assertTrue("Object in array should be associated with our singleton", ctxOut[0]==def);
       }

       finally {
          //context manager returned to previous state with other objects
          ContextManager.setContextManager(ORIGINAL_MANAGER);
          // The manager is restored before these removals, so it is back in place even if a
          // removal throws.
          ORIGINAL_MANAGER.removeDistrictContext(CONTEXT_NAME);
          ORIGINAL_MANAGER.removeDistrictContext(DEFAULT_CONTEXT_NAME);
       }
    }



     /**
      * getProperty() and setProperty() should be lightweight wrappers on Properties. This
      * function verifies that we get back whatever we put in there.
      */
	 public void testSetProperty_GetProperty_NativeTypesNotTruncated() throws Exception {
       // One key is reused for every type. Each setProperty replaces the last value, so each
       // getter sees only the value just stored.
       final String KEY = "TEMP";
       DistrictContext context = new DistrictContext(TEST_CONTEXT);
       context.setProperty(KEY,"1");
       assertEquals("object", "1", context.getProperty(KEY));

       // MAX values are used so that any narrowing or loss in string conversion would change the
       // value read back.
       context.setProperty(KEY,Long.MAX_VALUE);
       assertEquals("long", Long.MAX_VALUE, context.getPropertyLong(KEY));

       context.setProperty(KEY,Integer.MAX_VALUE);
       assertEquals("int", Integer.MAX_VALUE, context.getPropertyInt(KEY));

       context.setProperty(KEY,Short.MAX_VALUE);
       assertEquals("short",Short.MAX_VALUE, context.getPropertyShort(KEY));

       context.setProperty(KEY,Byte.MAX_VALUE);
       assertEquals("byte",Byte.MAX_VALUE, context.getPropertyByte(KEY));

       context.setProperty(KEY, Float.MAX_VALUE);
       // A delta of 0 requires the float to come back exactly equal.
       assertEquals("float",Float.MAX_VALUE, context.getPropertyFloat(KEY), 0);

       context.setProperty(KEY, Double.MAX_VALUE);
       assertEquals("double",Double.MAX_VALUE, context.getPropertyDouble(KEY), 0);

       context.setProperty(KEY, true);
       assertEquals("boolean", true, context.getPropertyBoolean(KEY));

       context.setProperty(KEY, Character.MAX_VALUE);
       assertEquals("char", Character.MAX_VALUE, context.getPropertyChar(KEY));

       String value = "ADKDFSASDFJHASDFHASFD";
       context.setProperty(KEY, value);
       assertEquals("string",value, context.getPropertyString(KEY));
     }


     /**
      * The native type getProperty() functions throw NullPointer when accessing
      * property values that do not exist.
      */
	 public void testSetProperty_GetProperty_NativeTypesWithoutKey() throws Exception {
       // This key is never set on the fresh context.
       final String NOKEY = "TEMP1";

       DistrictContext context = new DistrictContext(TEST_CONTEXT);
       // Object and String getters return null for a missing key. The primitive getters below must
       // throw NullPointerException instead.
       assertNull(context.getProperty(NOKEY));
       assertNull(context.getPropertyString(NOKEY));

       //Methods that should through exceptions
       try { context.getPropertyInt(NOKEY); fail("native type property getters must throw NullPointer when key doesn't exist");}
           catch(NullPointerException ex) {/*expected*/};
       try { context.getPropertyLong(NOKEY); fail("native type property getters must throw NullPointer when key doesn't exist");}
           catch(NullPointerException ex) {/*expected*/};
       try { context.getPropertyShort(NOKEY); fail("native type property getters must throw NullPointer when key doesn't exist");}
           catch(NullPointerException ex) {/*expected*/};
       try { context.getPropertyByte(NOKEY); fail("native type property getters must throw NullPointer when key doesn't exist");}
          catch(NullPointerException ex) {/*expected*/};

       try { context.getPropertyBoolean(NOKEY); fail("native type property getters must throw NullPointer when key doesn't exist");}
          catch(NullPointerException ex) {/*expected*/};

       try { context.getPropertyFloat(NOKEY); fail("native type property getters must throw NullPointer when key doesn't exist");}
                 catch(NullPointerException ex) {/*expected*/};
       try { context.getPropertyDouble(NOKEY); fail("native type property getters must throw NullPointer when key doesn't exist");}
          catch(NullPointerException ex) {/*expected*/};

       try { context.getPropertyChar(NOKEY); fail("native type property getters must throw NullPointer when key doesn't exist");}
         catch(NullPointerException ex) {/*expected*/};
     }

     /**
      * This test verifies that the '2 argument' version of the getProperty() family of functions returns
      * the default value we pass in when a value is not set.
      */
	 public void testSetProperty_GetProperty_NativeTypesWithDefaults() throws Exception {
        // The two-argument getters must return the supplied default whenever the key is absent.
        final String NOKEY = "TEMP2";

       DistrictContext context = new DistrictContext(TEST_CONTEXT);
       // The object getter takes a String default, here "9223372036854775807".
       assertEquals("object",new Long(Long.MAX_VALUE).toString(),context.getProperty(NOKEY,new Long(Long.MAX_VALUE).toString()));

       assertEquals("string","ABCDJDHDLF",context.getPropertyString(NOKEY, "ABCDJDHDLF"));

       assertEquals("long",Long.MAX_VALUE, context.getPropertyLong(NOKEY,Long.MAX_VALUE));

       assertEquals("int",Integer.MAX_VALUE, context.getPropertyInt(NOKEY,Integer.MAX_VALUE));

       assertEquals("short",Short.MAX_VALUE, context.getPropertyShort(NOKEY,Short.MAX_VALUE));

       assertEquals("byte",Byte.MAX_VALUE, context.getPropertyByte(NOKEY,Byte.MAX_VALUE));

       assertEquals("boolean",false, context.getPropertyBoolean(NOKEY,false));

       assertEquals("float",Float.MAX_VALUE, context.getPropertyFloat(NOKEY,Float.MAX_VALUE), 0);

       assertEquals("double",Double.MAX_VALUE, context.getPropertyDouble(NOKEY,Double.MAX_VALUE),0);

       assertEquals("char",Character.MAX_VALUE, context.getPropertyChar(NOKEY,Character.MAX_VALUE));
     }


	 public void testClearAll() throws Exception {
        DistrictContext context = new DistrictContext(TEST_CONTEXT);
        // An anonymous Serializable is enough, since only its presence is checked.
        context.putObject("KEY",new Serializable() {});
        context.setProperty("KEY", "VALUE");

        assertNotNull("before clearing context", context.getObject("KEY"));
        assertEquals("before clearing context","VALUE", context.getProperty("KEY"));

        // clearAll must empty both the object store and the properties.
        context.clearAll();

        assertNull("before clearing context", context.getObject("KEY"));
        assertNull("before clearing context", context.getProperty("KEY"));

     }

	 public void testSetProperty_UserContext() throws Exception {
        // A fresh manager that is never installed globally, so the names below do not touch shared
        // state.
        ContextManagerImpl contextManager = new ContextManagerImpl(true);
        final String KEY = "TEMP3";

        // Each context keeps its own properties. Writing the same key in three contexts must not
        // overwrite across them.
        DistrictContext districtContext = contextManager.getOrCreateDistrictContext("DB_A");
        districtContext.setProperty(KEY, "1");
        districtContext = contextManager.getOrCreateDistrictContext("DB_B");
        districtContext.setProperty(KEY, "2");
        districtContext = contextManager.getOrCreateDistrictContext("DB_C");
        districtContext.setProperty(KEY, "3");

        districtContext = contextManager.getDistrictContext("DB_A");
        assertEquals("1", districtContext.getProperty(KEY));
        districtContext = contextManager.getDistrictContext("DB_B");
        assertEquals("2", districtContext.getProperty(KEY));
        districtContext = contextManager.getDistrictContext("DB_C");
        assertEquals("3", districtContext.getProperty(KEY));
     }

	 public void testSetConfigProperty_UserContext() throws Exception {
        ContextManagerImpl contextManager = new ContextManagerImpl(true);
        final String KEY = "TEMP3";

        File memberConfig = null;
        File defaultConfig = null;
        File tempFile = null;
        try{
            // The temp file only serves to locate the temp directory. The config files are created
            // next to it.
            tempFile = FileHelper.createTempFile("testSetConfigProperty_UserContext", ".temp");
            String path = tempFile.getParentFile().getCanonicalPath();

            //Get two FILE objects, one for the default config.properties, one for the member's config.properties
            defaultConfig = new File(path+"\\config.properties");
            // The member file name is the default name plus "." plus the context name.
            // "testContext" at line 310 must match this suffix.
            memberConfig = new File(path+"\\config.properties.testContext");

            //Make sure that they exist.
            defaultConfig.createNewFile();
            // createNewFile leaves an existing file in place. The marker lines written next let
            // the test tell the two files apart.
            memberConfig.createNewFile();

            //Initialize each file with a "comment" so that we may differentiate between the two during the test.
            FileHelper.write("# This should exist in the member config", memberConfig, "windows-1252", true);
            FileHelper.write("# This should exist in the district config", defaultConfig, "windows-1252", true);


            // "testContext" must match the suffix of memberConfig. "destiny" stands for the
            // default district.
            DistrictContext districtContext = contextManager.getOrCreateDistrictContext("destiny");
            DistrictContext memberContext = contextManager.getOrCreateDistrictContext("testContext");

            //This is done to trick the DistrictContext into believing that the it is the default
            //DistrictContext. That way, no modifications are made to either DistrictContext.
            contextManager.defaultDistrictContext = districtContext;

            //Make the requests. The methods in DistrictContext should intercept and send these
            //requests to the MEMBER's DistrictContext.
            memberContext.setConfigProperty_TestOnly(KEY, "MEMBER", path);
            // The default context writes to config.properties, and the member context writes to
            // its own suffixed file.
            districtContext.setConfigProperty_TestOnly(KEY, "DEFAULT", path);

            //Read the contents of the files.
            String memberData = new String(FileHelper.readAll(memberConfig));
            // new String(byte[]) uses the platform charset. The files were written as
            // windows-1252, and only ASCII text is compared.
            String defaultData = new String(FileHelper.readAll(defaultConfig));

            //Each should sould contain the key=value pairs.
            assertTrue("Should contain the key in the member config.properties", StringHelper.contains(memberData, KEY + "=" + "MEMBER"));
            // Each value must land in exactly one file.
            assertFalse("Should NOT contain the key in the default config.properties", StringHelper.contains(defaultData, KEY + "=" + "MEMBER"));

            assertFalse("Should NOT contain the key in the member config.properties", StringHelper.contains(memberData, KEY + "=" + "DEFAULT"));
            assertTrue("Should contain the key in the default config.properties", StringHelper.contains(defaultData, KEY + "=" + "DEFAULT"));

            //Check files for comments
            assertTrue("Comment should be in member config.", StringHelper.contains(memberData, "# This should exist in the member config"));
            assertTrue("Comment should be in district config.", StringHelper.contains(defaultData, "# This should exist in the district config"));

            // The marker lines must stay in their own files after the writes.
            assertFalse("Comment should be in district config.", StringHelper.contains(defaultData, "# This should exist in the member config"));
            assertFalse("Comment should be in member config.", StringHelper.contains(memberData, "# This should exist in the district config"));

            //Overwrite the original key with a new value
            memberContext.setConfigProperty_TestOnly(KEY, "CHANGED", path);

            //Read the new contents of the files.
            memberData = new String(FileHelper.readAll(memberConfig));
            // Re-read after the overwrite, since the earlier strings are stale.
            defaultData = new String(FileHelper.readAll(defaultConfig));

            //The member's config.properties should contain the new key.
            assertTrue("Should contain the key in the member config.properties", StringHelper.contains(memberData, KEY + "=" + "CHANGED"));

            //The default config.properties should NOT contain the new key.
            assertFalse("Should NOT contain the new key in the default config.properties", StringHelper.contains(defaultData, KEY + "=" + "CHANGED"));

            //They should NOT contain the original key.
            assertFalse("Should NOT contain the original key in the member config.properties", StringHelper.contains(memberData, KEY + "=" + "MEMBER"));
            // The overwrite must replace the old line for the key, not add a second one.
            assertFalse("Should NOT contain the original key in the default config.properties", StringHelper.contains(defaultData, KEY + "=" + "MEMBER"));


            //Check for comments in the files.
            assertTrue("Comment should be in member config.", StringHelper.contains(memberData, "# This should exist in the member config"));
            assertTrue("Comment should be in district config.", StringHelper.contains(defaultData, "# This should exist in the district config"));

            assertFalse("Comment should be in district config.", StringHelper.contains(defaultData, "# This should exist in the member config"));
            assertFalse("Comment should be in member config.", StringHelper.contains(memberData, "# This should exist in the district config"));



        }finally{
            //Delete the test config.properties
            FileHelper.deleteNoThrow(memberConfig);
            // Runs even when an assertion fails, so the files do not survive into later runs.
            FileHelper.deleteNoThrow(defaultConfig);
        }
     }

	 public void testSetObject_UserContext() throws Exception {
        // A separate manager instance, so these names stay out of the global manager.
        ContextManagerImpl contextManager = new ContextManagerImpl(true);
        // Anonymous classes inherit Object.equals, so the assertEquals calls below compare
        // identity.
        Serializable objectA = new Serializable () { };
        Serializable objectB = new Serializable () { };
        Serializable objectC = new Serializable () { };
        final String KEY = "TEMP4";

        DistrictContext districtContext = contextManager.getOrCreateDistrictContext("DB_A");
        // A fresh context holds no object under an unused key.
        assertNull(districtContext.getObject(KEY));

        // The second getOrCreate for "DB_A" must return the registered context; line 391 depends
        // on it.
        districtContext = contextManager.getOrCreateDistrictContext("DB_A");
        districtContext.putObject(KEY, objectA);
        districtContext = contextManager.getOrCreateDistrictContext("DB_B");
        districtContext.putObject(KEY, objectB);
        districtContext = contextManager.getOrCreateDistrictContext("DB_C");
        districtContext.putObject(KEY, objectC);

        districtContext = contextManager.getDistrictContext("DB_A");
        assertEquals(objectA, districtContext.getObject(KEY));
        districtContext = contextManager.getDistrictContext("DB_B");
        assertEquals(objectB, districtContext.getObject(KEY));
        districtContext = contextManager.getDistrictContext("DB_C");
        assertEquals(objectC, districtContext.getObject(KEY));
     }


     public void testUnboundContextThrowsContextNotFoundExceptionWhenAccessed() throws Exception {
       // A context built this way starts bound. Once unbound, every accessor, name getters
       // included, must throw ContextNotFoundException.
       DistrictContext context = new DistrictContext(Long.valueOf(100) ,"ctxName", "dbName", false, false);
       assertTrue("should be bound", context.isBoundToContextManager());
       context.setBoundToContextManager(false);

       try {context.getDbName(); fail("should throw ContextNotFoundException");}
         catch(ContextNotFoundException x) {/*expected exception*/}

       try {context.getContextName(); fail("should throw ContextNotFoundException");}
        catch(ContextNotFoundException x) {/*expected exception*/}

       try {context.getObject("blah"); fail("should throw ContextNotFoundException");}
       catch(ContextNotFoundException x) {/*expected exception*/}

       try {context.putObject("blah", "blah"); fail("should throw ContextNotFoundException");}
          catch(ContextNotFoundException x) {/*expected exception*/}

       try {context.getProperties(); fail("should throw ContextNotFoundException");}
         catch(ContextNotFoundException x) {/*expected exception*/}

       try {context.getProperty("blah"); fail("should throw ContextNotFoundException");}
         catch(ContextNotFoundException x) {/*expected exception*/}

       try {context.setProperty("blah", "blah"); fail("should throw ContextNotFoundException");}
          catch(ContextNotFoundException x) {/*expected exception*/}

       try {context.removeProperty("blah"); fail("should throw ContextNotFoundException");}
         catch(ContextNotFoundException x) {/*expected exception*/}

       try {context.clearAll(); fail("should throw ContextNotFoundException");}
       catch(ContextNotFoundException x) {/*expected exception*/}

       try {context.clearObjects(); fail("should throw ContextNotFoundException");}
         catch(ContextNotFoundException x) {/*expected exception*/}

       try {context.isDefaultContext(); fail("should throw ContextNotFoundException");}
       catch(ContextNotFoundException x) {/*expected exception*/}

       try {context.isDefaultContext(); fail("should throw ContextNotFoundException");}
          catch(ContextNotFoundException x) {/*expected exception*/}
     }


     public static void main (java.lang.String[] av) {
         // Sends log4j output to the console when the class is run from the command line.
         BasicConfigurator.configure();
         java.lang.String[] testCaseName = { DistrictContextTest.class.getName() };
         TestRunner.main(testCaseName);
     }

     public static Test suite() {
         // newSuite starts empty, so the condition below always holds. Every test in the class is
         // added whatever test_type says.
         String testType = System.getProperty("test_type");
         TestSuite newSuite = new TestSuite(  );

         if(testType != null ||
           (newSuite == null || newSuite.countTestCases() < 1)) {
           newSuite = new TestSuite(DistrictContextTest.class);
         }

         // Every test runs inside CommonUtilsTestSetup rather than as a bare suite.
         return new CommonUtilsTestSetup(newSuite);
     }

}
