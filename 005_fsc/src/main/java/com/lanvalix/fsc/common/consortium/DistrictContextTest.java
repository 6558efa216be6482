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
 * Tests for DistrictContext: instance identity across serialization, typed property getters,
 * separation between contexts, config-file writes, and how a context behaves once unbound from its
 * context manager.
 */
public class DistrictContextTest extends TestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Contexts built directly with new under this name are never looked up through a manager in
     * these tests.
     */
    private static final String TEST_CONTEXT = "TEST_CONTEXT";

    public DistrictContextTest(String Name_) {
        super(Name_);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();        
        // Points the jboss.server.home.dir system property at the working directory before each
        // test. tearDown sets the same value, so every test starts from it.
        System.setProperty("jboss.server.home.dir", ".");
    }

    @Override
    public void tearDown() throws Exception {
        System.setProperty("jboss.server.home.dir", ".");
        super.tearDown();
    }
    
    /**
     * Round trip through Java serialization in memory. Any readResolve on the written object, or
     * on each array element, runs on the way back, so the result can be an already existing
     * instance rather than a copy. Throws if anything in the object graph is not Serializable.
     */
    static Object serializeAndDeserializeObject(Object in) throws Exception {
        ByteArrayOutputStream baOut = new ByteArrayOutputStream();
        ObjectOutputStream outStream = new ObjectOutputStream(baOut);
        outStream.writeObject(in);                
        ByteArrayInputStream baIn = new ByteArrayInputStream(baOut.toByteArray());        
        ObjectInputStream inStream = new ObjectInputStream(baIn);
        return inStream.readObject();
    }
    
    /**
     * Since DistrictContext is cached/identity based, when we serialize and deserialize the DistrictContext within the
     * same virtual machine we should return the actual object instance back.  This helps in testing as we can 
     * serialize a context and still make sure it is the same context managed by the context manager.
     */
    public void testSerializationFromClientToServerSide() throws Exception {
        // Names differ from those of the other serialization test, so contexts left in the shared
        // manager cannot collide.
        final String DEFAULT_CONTEXT_NAME = "JSREDERTA";
        final String CONTEXT_NAME = "JSREDERTB";
        
        // This is the process-wide manager. The finally block removes both names so later tests
        // see neither.
        final ContextManager manager = ContextManager.getContextManager();
              
        final DistrictContext def = manager.getOrCreateDistrictContext(DEFAULT_CONTEXT_NAME);
        try {
            DistrictContext readFromStream = (DistrictContext)serializeAndDeserializeObject(def);
            // The == check tests identity, not equality. Because the manager already holds def,
            // deserialization must hand back that very instance.
            assertTrue("readResolve should have us return a reference to te DistrictContext singleton", readFromStream == def);            
            
            // Built outside the manager. The next assert shows that construction alone does not
            // register it.
            DistrictContext brandNew = new DistrictContext(CONTEXT_NAME);
            assertNull("Should not be associated with our context manager",manager.getDistrictContext(CONTEXT_NAME));
            
            final DistrictContext foundContext = (DistrictContext)serializeAndDeserializeObject(brandNew);
            assertNotNull("context should always serialize without error", foundContext);
            // A context the manager never knew comes back unbound instead of being registered. The
            // following assert confirms deserialization did not add it.
            assertFalse("should no longer be bound to context manager", foundContext.isBoundToContextManager());
            assertNull("Still should not be associated with our context manager",manager.getDistrictContext(CONTEXT_NAME));
            
        } finally {
            manager.removeDistrictContext(CONTEXT_NAME);
            manager.removeDistrictContext(DEFAULT_CONTEXT_NAME);
        }
    }
    
    /**
     * Since DistrictContext is cached/identity based, when we serialize and deserialize the DistrictContext within the
     * same Virtual machine with the same Context Manager, we should return the actual object instance back. This
     * helps in testing as we can serialize a context and still make sure it is the same context managed by the context manager.
     */
    public void testSerializationFromServerToClientSide() throws Exception {
        final String DEFAULT_CONTEXT_NAME = "IDRTCTEA";
        final String CONTEXT_NAME = "IDRTCTEB"; 
        
        final ContextManager ORIGINAL_MANAGER =  ContextManager.getContextManager();
        // Taken before the swap, so ORIGINAL_MANAGER still refers to the previous default and
        // finally can restore it.
        final ContextManager manager = RMIContextManager.consructRMIContextManagerForTestOnly();
        
        // temporarily replace the default context manager with the rmiContextManager.
        ContextManager.setContextManager(manager);
              
        final DistrictContext def = manager.getOrCreateDistrictContext(DEFAULT_CONTEXT_NAME);
        try {
            // Make sure our default context managed by our rmi context manager is the same one we get back.
            DistrictContext readFromStream = manager.getDistrictContext(DEFAULT_CONTEXT_NAME);
            assertTrue("readResolve should have us return a reference to the DistrictContext " +
                "singleton", readFromStream == def);
            
            DistrictContext brandNew = new DistrictContext(CONTEXT_NAME);
            assertNull("Should not be associated with our context manager",manager.getDistrictContext(CONTEXT_NAME));
            
            // Unlike testSerializationFromClientToServerSide, with the RMI manager installed a
            // context it did not know is registered during deserialization, as the asserts below
            // require.
            readFromStream = (DistrictContext)serializeAndDeserializeObject(brandNew);        
            // Also creates the name in the previously installed manager. The finally block removes
            // it from there.
            ORIGINAL_MANAGER.getOrCreateDistrictContext(CONTEXT_NAME);
            
            // Lets see if the context is now registered with our context manager
            DistrictContext fromManager = manager.getDistrictContext(CONTEXT_NAME);
            
            // Test that the DistrictContext is associated with our context manager even though the object instance is not the
            // same as the one registered with the manager before serialization
            assertNotNull("Serialization of a new object will associate it with our context manager", fromManager);
            
            // The context manager provides a consistent view of this context, so readFromStream should be the same
            // as fromManager objects.
            assertTrue("The object instance read from the stream should be the same as the context managers", fromManager == readFromStream);
            
            // Lets write an array of district contexts to the stream and make sure each DistrictContext within the
            // array still resolves to the instance registered with the ContextManager.
            DistrictContext[] ctxIn = new DistrictContext[] { def };
            // Each array element is resolved on its own, so the identity check still holds inside
            // the array.
            DistrictContext[] ctxOut = (DistrictContext[])serializeAndDeserializeObject(ctxIn);     
            assertTrue("Object in array should be associated with our singleton", ctxOut[0] == def);
            
        } finally {
            // set our context manager back to the default
            ContextManager.setContextManager(ORIGINAL_MANAGER);
            
            // Make sure we clean up.
            ORIGINAL_MANAGER.removeDistrictContext(CONTEXT_NAME);
            ORIGINAL_MANAGER.removeDistrictContext(DEFAULT_CONTEXT_NAME);
        }
    }
    
    /**
     * Tests that immediate setting and getting a property in the district context date structure with the 
     * same key, but different types are correctly retreived.
     */
    public void testSetProperty_GetProperty_NativeTypesNotTruncated() throws Exception {
        final String KEY = "TEMP";
        
        // Unmanaged context. Every setProperty below overwrites the same key, so each typed getter
        // reads only the value just written.
        final DistrictContext context = new DistrictContext(TEST_CONTEXT);
        
        // test object based accessors
        context.setProperty(KEY,"1");
        String property = context.getProperty(KEY);
        assertEquals("object", "1", property);
        
        // test typed accessors
        context.setProperty(KEY,Long.MAX_VALUE);
        long longProperty = context.getPropertyLong(KEY);
        assertEquals("long", Long.MAX_VALUE, longProperty);
        
        // test typed accessors
        context.setProperty(KEY,Integer.MAX_VALUE);
        int intProperty = context.getPropertyInt(KEY);
        assertEquals("int", Integer.MAX_VALUE, intProperty);
        
        // test typed accessors
        context.setProperty(KEY,Short.MAX_VALUE);
        short shortProperty = context.getPropertyShort(KEY);
        assertEquals("short", Short.MAX_VALUE,shortProperty);
        
        // test typed accessors
        context.setProperty(KEY,Byte.MAX_VALUE);
        // Held as a Byte; byteValue() unboxes it for the comparison against 127.
        Byte byteProperty = context.getPropertyByte(KEY);
        assertEquals("byte", Byte.MAX_VALUE,byteProperty.byteValue());
        
        // test typed accessors
        context.setProperty(KEY,Float.MAX_VALUE);
        float floatProperty = context.getPropertyFloat(KEY);
        // A delta of 0 demands the exact float back, with no rounding through another type.
        assertEquals("float", Float.MAX_VALUE, floatProperty, 0);
        
        // test typed accessors
        context.setProperty(KEY,Double.MAX_VALUE);
        double doubleProperty = context.getPropertyDouble(KEY);
        assertEquals("double",Double.MAX_VALUE, doubleProperty, 0);
        
        // test typed accessors
        context.setProperty(KEY,true);
        boolean booleanProperty = context.getPropertyBoolean(KEY);
        assertEquals("boolean",true, booleanProperty);
        
        // test typed accessors
        context.setProperty(KEY,Character.MAX_VALUE);
        char charProperty = context.getPropertyChar(KEY);
        assertEquals("char",Character.MAX_VALUE, charProperty);
        
        // test typed accessors
        String value = "ADKDFSASDFJHASDFHASFD";
        context.setProperty(KEY, value);
        property = context.getPropertyString(KEY);
        assertEquals("string",value, property);
    }
    
    /**
     * For a missing key, the object and String getters return null, while every primitive getter
     * throws NullPointerException rather than returning a zero value.
     */
    public void testSetProperty_GetProperty_NativeTypesWithoutKey() throws Exception {
        final String NOKEY = "TEMP1";
        
        final DistrictContext context = new DistrictContext(TEST_CONTEXT);
                
        final Object obj2 = context.getProperty(NOKEY);
        // none existing keys must return null
        assertNull(obj2);
        // should get null for string object w/o key
        final String obj3 = context.getPropertyString(NOKEY);
        assertNull(obj3);
        
        // fail() throws AssertionFailedError, which the NullPointerException catch does not
        // swallow. A getter that returns normally therefore fails the test.
        try {
            // none existing keys must throw NullPointer when using a native type
            context.getPropertyInt(NOKEY);
            fail("native type property getters must throw NullPointer when key doesn't exist");
        } catch (NullPointerException ex) {
            // expected.
        }
      
        try {
            // none existing keys must throw NullPointer when using a native type
            context.getPropertyLong(NOKEY);
            fail("native type property getters must throw NullPointer when key doesn't exist");
        } catch (NullPointerException ex) {
            // expected.
        }
        try {
            
            // none existing keys must throw NullPointer when using a native type
            context.getPropertyShort(NOKEY);
            fail("native type property getters must throw NullPointer when key doesn't exist");
        } catch (NullPointerException ex) {
            // expected.
        }
        try {
            // none existing keys must throw NullPointer when using a native type
            context.getPropertyByte(NOKEY);
            fail("native type property getters must throw NullPointer when key doesn't exist");
        } catch (NullPointerException ex) {
            // expected.
        }
        
        try {
            // none existing keys must throw NullPointer when using a native type
            context.getPropertyBoolean(NOKEY);
            fail("native type property getters must throw NullPointer when key doesn't exist");
        } catch (NullPointerException ex) {
            // expected.
        }
        
        try {
            // none existing keys must throw NullPointer when using a native type
            context.getPropertyFloat(NOKEY);
            fail("native type property getters must throw NullPointer when key doesn't exist");
        } catch (NullPointerException ex) {
            // expected.
        }
        
        try {
            // none existing keys must throw NullPointer when using a native type
            context.getPropertyDouble(NOKEY);
            fail("native type property getters must throw NullPointer when key doesn't exist");
        } catch (NullPointerException ex) {
            // expected.
        }
        
        try {
            // none existing keys must throw NullPointer when using a native type
            context.getPropertyChar(NOKEY);
            fail("native type property getters must throw NullPointer when key doesn't exist");
        } catch (NullPointerException ex) {
            // expected.
        }
    }
    
    /**
     * Tests that DistrictContext.getPropertyXyz(key,defaultValue) returns the default value when the key
     * does not exist.
     */
    public void testSetProperty_GetProperty_NativeTypesWithDefaults() throws Exception {
        final String NOKEY = "TEMP2";
        
        // New context, so NOKEY is guaranteed absent.
        final DistrictContext context = new DistrictContext(TEST_CONTEXT);
        
        // test using types
        final Long tempOut = new Long(Long.MAX_VALUE);
        assertEquals("object", tempOut.toString(),context.getProperty(NOKEY, tempOut.toString()));
        assertEquals("string", "ABCDJDHDLF",context.getPropertyString(NOKEY,"ABCDJDHDLF"));
        // When a default is supplied, a missing key yields that default instead of the
        // NullPointerException seen in the previous test.
        assertEquals("long", Long.MAX_VALUE, context.getPropertyLong(NOKEY,Long.MAX_VALUE));
        assertEquals("int", Integer.MAX_VALUE, context.getPropertyInt(NOKEY,Integer.MAX_VALUE));
        assertEquals("short", Short.MAX_VALUE, context.getPropertyShort(NOKEY,Short.MAX_VALUE));
        assertEquals("byte", Byte.MAX_VALUE, context.getPropertyByte(NOKEY,Byte.MAX_VALUE));
        assertEquals("boolean", false, context.getPropertyBoolean(NOKEY, false));
        assertEquals("float", Float.MAX_VALUE,context.getPropertyFloat(NOKEY, Float.MAX_VALUE),0);
        assertEquals("double", Double.MAX_VALUE,context.getPropertyDouble(NOKEY,Double.MAX_VALUE),0);
        assertEquals("char", Character.MAX_VALUE,context.getPropertyChar(NOKEY,Character.MAX_VALUE));
    }
    
    /**
     * Objects and properties are stored apart: the same name "KEY" holds a Serializable via
     * putObject and "VALUE" via setProperty. clearAll must empty both.
     */
    public void testClearAll() throws Exception {
        final DistrictContext context = new DistrictContext(TEST_CONTEXT);
        context.putObject("KEY", new Serializable() {});
        context.setProperty("KEY","VALUE");
        
        final Object obj = context.getObject("KEY");        
        assertNotNull("before clearing context", obj);
        
        final String prop = context.getProperty("KEY");
        assertEquals("before clearing context", "VALUE", prop);
        
        context.clearAll();
                
        final Object obj2 = context.getObject("KEY");
        assertNull("before clearing context", obj2);
        
        final String prop2 = context.getProperty("KEY");
        assertNull("before clearing context", prop2);
    }
    
    /**
     * Tests that properties set on different district contexts are kept separate per district context.
     */
    public void testSetProperty_UserContext() throws Exception {
        // A separate manager instance rather than ContextManager.getContextManager(), so DB_A to
        // DB_C do not go through the process-wide manager.
        final ContextManagerImpl contextManager = new ContextManagerImpl(true);
        final String KEY = "TEMP3";
        
        // set a property on three different user contexts
        DistrictContext districtContext = contextManager.getOrCreateDistrictContext("DB_A");
        districtContext.setProperty(KEY, "1");
        
        districtContext =  contextManager.getOrCreateDistrictContext("DB_B");
        districtContext.setProperty(KEY, "2");
        
        districtContext =  contextManager.getOrCreateDistrictContext("DB_C");
        districtContext.setProperty(KEY, "3");
        
        // now lets see if our properties are distict
        districtContext = contextManager.getDistrictContext("DB_A");
        String value = districtContext.getProperty(KEY);
        assertEquals("1", value);
        
        districtContext = contextManager.getDistrictContext("DB_B");
        value = districtContext.getProperty(KEY);
        assertEquals("2", value);
        
        districtContext = contextManager.getDistrictContext("DB_C");
        value = districtContext.getProperty(KEY);
        assertEquals("3", value);       
    }
    
    public void testSetConfigProperty_UserContext() throws Exception {
        final ContextManagerImpl contextManager = new ContextManagerImpl(true);
        final String KEY = "TEMP3";
        
        File memberConfig = null;
        File defaultConfig = null;
        File tempFile = null;
        try  {           
            // The temp file only locates the temp directory. Both config files are created beside
            // it.
            tempFile = FileHelper.createTempFile("testSetConfigProperty_UserContext", ".temp");
            String path = tempFile.getParentFile().getCanonicalPath();
            defaultConfig = new File(path + "\\config.properties");
            // The member file is the default file name plus "." and the context name, i.e.
            // config.properties.testContext.
            memberConfig = new File(path + "\\config.properties." + "testContext");
            defaultConfig.createNewFile();
            memberConfig.createNewFile();
            
            // ensure that our testing of member specific config logic is tested correctly by placing a marker
            // comment in each config file that is specific to the district
            FileHelper.write("# This should exist in the member config",memberConfig, "windows-1252",true);
            FileHelper.write("# This should exist in the district config",defaultConfig, "windows-1252",true);
            
            // Test that we can place different properties in different config files
            DistrictContext districtContext = contextManager.getOrCreateDistrictContext("destiny");
            DistrictContext memberContext =  contextManager.getOrCreateDistrictContext("testContext");          
            // Assigned directly so "destiny" counts as the default context. Its writes then go to
            // config.properties, while testContext's writes go to config.properties.testContext.
            contextManager.defaultDistrictContext = districtContext;
            memberContext.setConfigProperty_TestOnly(KEY, "MEMBER",path);            
            districtContext.setConfigProperty_TestOnly(KEY, "DEFAULT",path);
            
            // Content is ASCII, so decoding with the platform charset matches the windows-1252
            // text written above.
            String memberData = new String(FileHelper.readAll(memberConfig));
            String defaultData = new String(FileHelper.readAll(defaultConfig));  
            
            // Test that our changes were in the correct files
            assertTrue("Should contain the key in the member config.properties", 
                StringHelper.contains(memberData,KEY + "=" + "MEMBER"));
            assertFalse("Should NOT contain the key in the default config.properties", 
                StringHelper.contains(defaultData,KEY + "=" + "MEMBER"));   
            assertFalse("Should NOT contain the key in the member config.properties", 
                StringHelper.contains(memberData,KEY + "=" + "DEFAULT"));
            assertTrue("Should contain the key in the default config.properties", 
                StringHelper.contains(defaultData,KEY + "=" + "DEFAULT")); 
            
            // Test that the comment was placed in the correct file
            assertTrue("Comment should be in member config.", StringHelper.contains(memberData,"# This should exist in the member config"));
            assertTrue("Comment should be in district config.", StringHelper.contains(defaultData,"# This should exist in the district config"));
            assertFalse("Comment should be in district config.", StringHelper.contains(defaultData,"# This should exist in the member config"));
            assertFalse("Comment should be in member config.", StringHelper.contains(memberData,"# This should exist in the district config"));
            
            // Lets change a value in an existing property and reset the data values to what is in the file
            memberContext.setConfigProperty_TestOnly(KEY, "CHANGED",path);    
            memberData = new String(FileHelper.readAll(memberConfig));
            defaultData = new String(FileHelper.readAll(defaultConfig));

            // test that the specific member logic was updated correctly and the default file was not changed
            assertTrue("Should contain the key in the member config.properties", 
                StringHelper.contains(memberData,KEY + "=" + "CHANGED"));
            assertFalse("Should NOT contain the new key in the default config.properties", 
                StringHelper.contains(defaultData,KEY + "=" + "CHANGED"));               
            assertFalse("Should NOT contain the original key in the member config.properties", 
                StringHelper.contains(memberData,KEY + "=" + "MEMBER"));
            assertFalse("Should NOT contain the original key in the default config.properties", 
                StringHelper.contains(defaultData,KEY + "=" + "MEMBER"));
           
            
            // Test that the comment was placed in the correct file
            assertTrue("Comment should be in member config.", StringHelper.contains(memberData,"# This should exist in the member config"));
            assertTrue("Comment should be in district config.", StringHelper.contains(defaultData,"# This should exist in the district config"));
            assertFalse("Comment should be in district config.", StringHelper.contains(defaultData,"# This should exist in the member config"));
            assertFalse("Comment should be in member config.", StringHelper.contains(memberData,"# This should exist in the district config"));
           
        } finally { 
            // cleanup files
            FileHelper.deleteNoThrow(memberConfig);
            FileHelper.deleteNoThrow(defaultConfig);
        }       
    }
    
    public void testLoadProperties_NonAsciiValue() throws Exception {
        File config = FileHelper.createTempFile("testLoadProperties", ".properties");
        try {
            FileHelper.write("name=Caf\u00e9", config, "windows-1252", false);
            assertEquals("Caf\u00e9", DistrictContext.loadProperties(config).get("name"));
        } finally {
            FileHelper.deleteNoThrow(config);
        }
    }
    
    /**
     * Tests that objects put on different district contexts are kept separate per district context.
     */
    public void testSetObject_UserContext() throws Exception {
        final ContextManagerImpl contextManager = new ContextManagerImpl(true);
        // Anonymous Serializables use identity equals, so the assertEquals calls below check for
        // the exact instance.
        final Serializable objectA = new Serializable() {};
        final Serializable objectB = new Serializable() {};
        final Serializable objectC = new Serializable() {};
        final String KEY = "TEMP4";
        
        // Test that objects for a new district context return null
        DistrictContext districtContext = contextManager.getOrCreateDistrictContext("DB_A");
        // A newly created context holds no objects, so an unknown key reads as null.
        Object obj = districtContext.getObject(KEY);
        assertNull(obj);
        
        // Called again with an existing name, it returns the same registered context. The object
        // put here is read back through getDistrictContext below.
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

    /**
     * A DistrictContext that is no longer bound to the ContextManager should throw a ContextNotFoundException
     * whenever it is accessed. This can happen when a client serializes/deserializes the DistrictContext.
     * 
     * @throws Exception
     */
    public void testUnboundContextThrowsContextNotFoundExceptionWhenAccessed() throws Exception {
        // A context built with this constructor starts out bound.
        final DistrictContext context = new DistrictContext(new Long(100),"ctxName","dbName", false, false);
        // Check to see that we are inited properly
        assertTrue("should be bound",context.isBoundToContextManager());
        // Lets manually unbind ourself the context manager
        context.setBoundToContextManager(false);
        try {
            context.getDbName();
            fail("should throw ContextNotFoundException");
        } catch (ContextNotFoundException ex) {
            // ok
        }
        try {
            context.getContextName();
            fail("should throw ContextNotFoundException");
        } catch (ContextNotFoundException ex) {
            // ok
        }
       
        try {
            context.getObject("blah");
            fail("should throw ContextNotFoundException");
        } catch (ContextNotFoundException ex) {
            // ok
        }
        try {
            context.putObject("blah", "blah");
            fail("should throw ContextNotFoundException");
        } catch (ContextNotFoundException ex) {
            // ok
        }
        
        try {
        
            context.getProperties();
            fail("should throw ContextNotFoundException");           
        } catch (ContextNotFoundException ex) {
            // ok
        }
        try {
            context.getProperty("blah");
            fail("should throw ContextNotFoundException");

        } catch (ContextNotFoundException ex) {
            // ok
        }
        try {
            context.setProperty("blah", "blah");
            fail("should throw ContextNotFoundException");
        } catch (ContextNotFoundException ex) {
            // ok
        }
        try {
            context.removeProperty("blah");
            fail("should throw ContextNotFoundException");
        } catch (ContextNotFoundException ex) {
            // ok
        }
        try {
            context.clearAll();
            fail("should throw ContextNotFoundException");
        } catch (ContextNotFoundException ex) {
            // ok
        }
        try {
            context.clearObjects();
            fail("should throw ContextNotFoundException");
        } catch (ContextNotFoundException ex) {
            // ok
        }
        try {
            context.isDefaultContext();
            fail("should throw ContextNotFoundException");
        } catch (ContextNotFoundException ex) {
            // ok
        }
        try {
            context.isDefaultContext();
            fail("should throw ContextNotFoundException");
        } catch (ContextNotFoundException ex) {
            // ok
        }
        
    }
    
    public static void main(String[] args) {
        // Gives log4j console output when the class is run on its own.
        BasicConfigurator.configure();
        final String[] testCaseName = { DistrictContextTest.class.getName() };
        TestRunner.main(testCaseName);
    }
    
    public static Test suite() {
        // Unless the test_type system property is set, only testSetConfigProperty_UserContext
        // runs. With it set, the whole class runs.
        final String testType = System.getProperty("test_type");
        
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new DistrictContextTest("testSetConfigProperty_UserContext"));
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(DistrictContextTest.class);
        }

        return new CommonUtilsTestSetup(newSuite);
    }
}
