/*
 * Exercises ContextSystemProperties, a Properties wrapper whose reads and writes go either to the
 * root Properties object it was built with or to the district context selected on the current
 * thread's UserContext. setUp records the thread's district context, the ContextManager and the
 * JVM system properties, clears the district context and installs a ContextSystemProperties over
 * the system properties; tearDown puts all of them back, so each test starts with no district
 * selected. Most tests build their own wrapper over a fresh Properties object, act once with no
 * district, then create the CONTEXT_NAME district, select it with UserContext.setMyContextName and
 * act again. The later assertions check that district values override root values while the root
 * object keeps its own values.
 */
package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.URLHelperBase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.util.Enumeration;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

/**
 * This class performs tests on {@link ContextSystemProperties}
 */
public class ContextSystemPropertiesTest extends TestCase {

    //---------------------------------------------------------------------------
    // Class Variables
    //---------------------------------------------------------------------------

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";


    /**
     * Name of the district context that the getProperty, load, store, setProperty, list and remove
     * tests create through the ContextManager and then select for the current thread with
     * UserContext.setMyContextName.
     */
    private static final String CONTEXT_NAME = "test_context";


    //---------------------------------------------------------------------------
    // Instance Variables
    //---------------------------------------------------------------------------

    private ContextManager prevContextManager = null;
    /**
     * Thread's district context as it was before setUp cleared it; tearDown sets it back on the
     * thread's UserContext.
     */
    private DistrictContext prevDistrictContext = null;
    /**
     * The JVM system properties object as found in setUp, kept by reference so tearDown can
     * reinstall that same object with System.setProperties.
     */
    private Properties prevSystemProperties = null;

    //---------------------------------------------------------------------------
    // Public Methods
    //---------------------------------------------------------------------------

    public ContextSystemPropertiesTest(final String Name_){
        // JUnit 3 uses this name to pick which test method runTest invokes reflectively.
        super(Name_);
    }

    /**
     * Set-up for Unit Test
     * <PRE>
     * </PRE>
     * @exception Exception - test failure
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
        // avoid System Exception for setting in URLHelper->getJBossHome
        URLHelperBase.setJBossHomeDir_TEST_ONLY(".");
        // Saved before the context manager is swapped and before the district is cleared, so the
        // value restored in tearDown is the caller's own.
        prevDistrictContext = UserContext.getMyThreadUserContext().getDistrictContext();
        // CommonUtilsTestSetup installs its context manager and hands back the one it replaced;
        // tearDown passes that value to ContextManager.setContextManager.
        prevContextManager = CommonUtilsTestSetup.useNullContextManager();
        // Clearing the district makes every test begin in the no-district case, where
        // ContextSystemProperties is expected to act on its root Properties.
        UserContext.getMyThreadUserContext().setDistrictContext(null);
        // Captured before any replacement so tearDown can put back exactly this object.
        prevSystemProperties = System.getProperties();

        // The instanceof guard stops a ContextSystemProperties from being wrapped inside another
        // one when the installed system properties already are one.
        if (!(prevSystemProperties instanceof ContextSystemProperties)){
            System.setProperties(new ContextSystemProperties(prevSystemProperties));
        }
    }  // end setUp

    /**
     * Clean-up for Unit Test
     * <PRE>
     * </PRE>
     * @exception Exception - general failure
     */
    @Override
    public void tearDown() throws Exception {
        // Undoes the directory override made in setUp.
        URLHelperBase.setJBossHomeDir_TEST_ONLY(null);
        // Restores in roughly the reverse order of setUp: context manager, then the thread's
        // district context, then the system properties object.
        ContextManager.setContextManager(prevContextManager);
        UserContext.getMyThreadUserContext().setDistrictContext(prevDistrictContext);
        System.setProperties(prevSystemProperties);
        super.tearDown();
    }  // end tearDown

    /**
     * Fetches or creates the district context named dfssers_1 and selects it on the current
     * thread's UserContext, returning it so the caller can write district-only values into it.
     */
    private DistrictContext initializeContextForCollectionTest() {
        UserContext userContext = UserContext.getMyThreadUserContext();
        ContextManager contextManager = ContextManager.getContextManager();
        DistrictContext CONTEXT_A = contextManager.getOrCreateDistrictContext("dfssers_1");
        userContext.setDistrictContext(CONTEXT_A);
        return CONTEXT_A;
    }

    /**
     * Test that the collection based methods are accessing the proper district properties
     */
    public void testIsEmptyBasedOnContextProperties(){
        // The wrapper below is built over an empty root, so any entry it reports has to come from
        // the selected district context.
        DistrictContext CONTEXT_A = initializeContextForCollectionTest();
        final String KEY = "KEY";
        final String VALUE = "VALUE";
        ContextSystemProperties props = new ContextSystemProperties(new Properties());
        CONTEXT_A.setProperty(KEY, VALUE);
        // KEY is written into CONTEXT_A after the wrapper exists, so isEmpty returning false shows
        // that it consults the district context selected at call time rather than only the empty
        // root.
        assertFalse("isEmpty", props.isEmpty());
    }

    /**
     * With dfssers_1 selected and only the root holding KEY=VALUE, each collection view and
     * enumeration is expected to reach that root entry; the size checks expect exactly one entry.
     */
    public void testCollectionBasedOnContextProperties(){
        initializeContextForCollectionTest();
        final String KEY = "KEY";
        final String VALUE = "VALUE";
        Properties rootProperties = new Properties();
        rootProperties.setProperty(KEY, VALUE);
        ContextSystemProperties props = new ContextSystemProperties(rootProperties);
        assertEquals("HashTable.entrySet should work", 1, props.entrySet().size());
        assertTrue("HashTable.containsValue should work", props.containsValue("VALUE"));
        assertTrue("HashTable.containsKey should work", props.containsKey("KEY"));
        assertTrue("HashTable.keys should work", props.keys().hasMoreElements());
        assertEquals("HashTable.keySet should work", 1, props.keySet().size());
        assertTrue("HashTable.propertyNames should work", props.propertyNames().hasMoreElements());
        assertEquals("HashTable.values should work", 1, props.values().size());
    }



    /**
     * Test that the get method accesses the current District properties
     */
    public void testHashTableGet() {
        // The root is filled only after the wrapper is built; get returning Y shows that the
        // wrapper reads the same root object it was handed, not a copy taken at construction.
        Properties rootProps = new Properties();

        ContextSystemProperties props = new ContextSystemProperties(rootProps);
        rootProps.setProperty("X", "Y");

        assertEquals("HashTable.get should work", "Y", props.get("X"));
    }


    /**
     * Test that the basic functionality of the HashTable methods which are based on the
     * systemwide properties work correctly
     */
    public void testContextPropertiesRespectHashTableMethods() {
        // setUp cleared the district context, so every call in this test acts on the root
        // Properties of the wrapper under test.
        ContextSystemProperties props = new ContextSystemProperties(new Properties());;
        String KEY_A = "KEY_A";
        String KEY_B = "KEY_A";

        assertTrue("HashTable.isEmpty should work", props.isEmpty());
        props.setProperty(KEY_A,"ASDF");
        assertFalse("HashTable.isEmpty should work", props.isEmpty());
        // After remove with no district selected, getProperty is expected to find nothing for
        // KEY_A.
        props.remove(KEY_A);
        assertNull("HashTable.remove should work", props.getProperty(KEY_A));

        // Each block builds a fresh wrapper over a fresh root so entries from the previous block
        // cannot affect its assertions.
        props = new ContextSystemProperties(new Properties());;
        props.put(KEY_A,"ASDF");
        assertNotNull("HashTable.put() should work", props.getProperty(KEY_A));

        props = new ContextSystemProperties(new Properties());;
        Properties temp = new Properties();
        temp.setProperty(KEY_A,"ASDFA");
        props.putAll(temp);
        assertNotNull("HashTable.putAll() should work", props.getProperty(KEY_A));
        // putAll copied one entry in; clear is expected to bring size back to 0.
        props.clear();
        assertEquals("HashTable.clear should work", 0, props.size());

        props = new ContextSystemProperties(new Properties());;
        props.setProperty(KEY_A,"ASDF");
        assertEquals("HashTable.entrySet should work", 1, props.entrySet().size());

        String VALUE = "VALUE";
        props = new ContextSystemProperties(new Properties());;
        props.setProperty(KEY_A,VALUE);
        // contains is the legacy Hashtable name for a value lookup and is checked alongside
        // containsValue.
        assertTrue("HashTable.contains should work", props.contains("VALUE"));
        assertTrue("HashTable.containsValue should work", props.containsValue("VALUE"));
        assertTrue("HashTable.containsKey should work", props.containsKey("KEY_A"));
        assertTrue("HashTable.keys should work", props.keys().hasMoreElements());
        assertEquals("HashTable.keySet should work", 1, props.keySet().size());
        assertTrue("HashTable.propertyNames should work", props.propertyNames().hasMoreElements());
        assertEquals("HashTable.values should work", 1, props.values().size());
    }


    /**
     * Uses the real System properties, which setUp replaced with a ContextSystemProperties, to
     * show that the default district context shares the root while any other district keeps its
     * own values.
     */
    public void testDefaultContextSetsAndGetsToTheRootSystemProperties(){
        UserContext userContext = UserContext.getMyThreadUserContext();
        ContextManager contextManager = ContextManager.getContextManager();
        DistrictContext DEFAULT_CONTEXT = contextManager.getDefaultDistrictContext();
        DistrictContext CONTEXT_A = contextManager.getOrCreateDistrictContext("dfssers_1");
        final String PROP_KEY = "RTYERY_6_KEY";
        final String PROP_VALUE_A = "RTYERY_6_VALUE";
        final String PROP_VALUE_B = "RTYERY_6_VALUEB";

        try {
            userContext.setDistrictContext(DEFAULT_CONTEXT);
            // With the default context selected, this write is expected to land in the root, so it
            // is seen from CONTEXT_A as well.
            System.setProperty(PROP_KEY, PROP_VALUE_A);
            userContext.setDistrictContext(CONTEXT_A);
            assertEquals("Property set on default context should propagate to all contexts", PROP_VALUE_A, System.getProperty(PROP_KEY));
            // With CONTEXT_A selected, this write stays inside CONTEXT_A; switching back to the
            // default context must still show RTYERY_6_VALUE, not RTYERY_6_VALUEB.
            System.setProperty(PROP_KEY, PROP_VALUE_B);
            userContext.setDistrictContext(DEFAULT_CONTEXT);
            assertFalse("Property set on NON-default context should NOT propagate to all contexts", PROP_VALUE_B.equals(System.getProperty(PROP_KEY)));
        } finally {
            // Runs even when an assertion fails, so CONTEXT_A is removed from the manager either
            // way.
            contextManager.removeDistrictContext(CONTEXT_A.getContextName());
        }
    }

    /**
     * Test that the basic functionality of the getProperties methods work
     *
     * @throws Exception
     */
    public void testGetProperty() throws Exception {
        // Walks the lookup order: the district value first, then the root value, then null when
        // neither holds the key.
        final String KEY = "DSAJKLASDF13";
        UserContext context = UserContext.getMyThreadUserContext();
        Properties globalProps = new Properties();
        ContextSystemProperties contextProperties = new ContextSystemProperties(globalProps);

        // No district is selected after setUp and the root is empty, so the lookup finds nothing.
        assertNull("We have no district context or global system property set", contextProperties.getProperty(KEY));
        globalProps.setProperty(KEY, "VALUE");
        assertEquals("We have no district context but there is a global system property set", "VALUE", contextProperties.getProperty(KEY));

        ContextManager.getContextManager().getOrCreateDistrictContext(CONTEXT_NAME);
        // CONTEXT_NAME is created first and then selected by name for the current thread; its
        // property set does not yet hold KEY, so the root value VALUE still shows through.
        UserContext.setMyContextName(CONTEXT_NAME);
        assertEquals("We have a district context without property set and global system property also set", "VALUE", contextProperties.getProperty(KEY));
        // Once the district holds its own value, it wins over the root: DISTRICTVALUE is returned
        // although the root still holds VALUE.
        context.getDistrictContext().setProperty(KEY, "DISTRICTVALUE");
        assertEquals("We have a district context with property set and global system property also set", "DISTRICTVALUE", contextProperties.getProperty(KEY));


        //We should be able to have no user context and still access the global system properties
        UserContext.setMyThreadUserContext(null);
        // With the thread's user context cleared, lookups are expected to fall back to the root
        // Properties and return VALUE.
        assertEquals("We have no user context set", "VALUE", contextProperties.getProperty(KEY));
    }

    /**
     * Test that the getProperty(String , String ) property works
     *
     * @throws Exception
     */
    public void testGetProperty_WithDefault() throws Exception {
        // Traces getProperty(key, default) through its layers: default with nothing set, global
        // once the root has it, district once the district has it.
        final String KEY = "DSAJKLASDF2";
        UserContext context = UserContext.getMyThreadUserContext();
        DistrictContext districtContext = ContextManager.getContextManager().getOrCreateDistrictContext(CONTEXT_NAME);
        UserContext.setMyContextName(CONTEXT_NAME);
        Properties globalProps = new Properties();
        ContextSystemProperties contextProperties = new ContextSystemProperties(globalProps);

        assertEquals("when no district context property or global system property is specified we should return the default", "default", contextProperties.getProperty(KEY, "default"));

        globalProps.setProperty(KEY, "global");
        assertEquals("when no district context property but we have a global system property we should return the global one", "global", contextProperties.getProperty(KEY, "default"));

        districtContext.setProperty(KEY, "district");
        assertEquals("when we have both district context property and global system property we should return the district one", "district", contextProperties.getProperty(KEY, "default"));

        // remove with a district selected marks KEY as removed in the district (see testRemove),
        // which hides the root value too: the root still holds global, yet the default is
        // returned.
        contextProperties.remove(KEY);
        assertEquals("We should return the default property if it is removed from the district", "default", contextProperties.getProperty(KEY, "default"));
    }

    public void testGetPropertyDoesNotHandleEmptyStringAsNULL() throws Exception {
        // No district is selected, so setProperty below overwrites BOGUS in the root with the
        // empty string.
        final String KEY = "DSAJKLASDF2";

        Properties globalProps = new Properties();
        globalProps.setProperty(KEY, "BOGUS");
        ContextSystemProperties contextProperties = new ContextSystemProperties(globalProps);
        contextProperties.setProperty(KEY, "");

        // An empty string is a real value, so getProperty returns it instead of the supplied
        // default.
        assertEquals("Should return the empty string... Not the default value", "", contextProperties.getProperty(KEY, "default"));
    }

    /**
     * Test the load method
     *
     * @throws Exception
     */

    public void testLoad() throws Exception {
        final String KEY = "DSAJKLASDF3";

        UserContext context = UserContext.getMyThreadUserContext();
        Properties globalProps = new Properties();
        // The wrapper gets a null root while no district is selected, so there is nowhere to load
        // into and a NullPointerException is expected; globalProps is only used from the second
        // wrapper on.
        ContextSystemProperties contextProperties = new ContextSystemProperties(null);
        try {
            contextProperties.load(new StringBufferInputStream(KEY + "=VALUE"));
            fail("When there is no district context or global properties object we should blow a NullPointerException");
        }
        catch(NullPointerException ex) {
            //we are happy
        }
        contextProperties = new ContextSystemProperties(globalProps);
        // With a root and no district, loaded entries go into the root object itself.
        contextProperties.load(new StringBufferInputStream(KEY + "=VALUE"));

        assertEquals("should load key from file into global system properties", "VALUE", globalProps.getProperty(KEY));

        ContextManager.getContextManager().getOrCreateDistrictContext(CONTEXT_NAME);
        UserContext.setMyContextName(CONTEXT_NAME);

        // Once a district is selected, loaded entries go into the district context and the root
        // keeps VALUE.
        contextProperties.load(new StringBufferInputStream(KEY + "=DISTRICTVALUE"));
        assertEquals("global system properties should remain untouched", "VALUE", globalProps.getProperty(KEY));
        assertEquals("should load key from file into district system properties", "DISTRICTVALUE", context.getDistrictContext().getProperty(KEY));
    }

    public void testLoadFromXML() throws Exception {
        final String KEY = "DSAJKLASDF4";

        // XML prolog and DOCTYPE that Properties.loadFromXML expects before the properties
        // element.
        final String HEADER="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">";

        UserContext context = UserContext.getMyThreadUserContext();
        Properties globalProps = new Properties();
        // Same null-root, no-district case as in testLoad, expected to end in a
        // NullPointerException.
        ContextSystemProperties contextProperties = new ContextSystemProperties(null);
        try {
            contextProperties.loadFromXML(new StringBufferInputStream(HEADER + "<properties><entry key=\"" + KEY + "\">VALUE</entry></properties>"));
            fail("When there is no district context or global properties object we should blow a NullPointerException");
        }
        catch(NullPointerException ex) {
            //we are happy
        }
        contextProperties = new ContextSystemProperties(globalProps);
        // With no district selected, the XML entry goes into the root object.
        contextProperties.loadFromXML(new StringBufferInputStream(HEADER + "<properties><entry key=\"" + KEY + "\">VALUE</entry></properties>"));

        assertEquals("should load key from file into global system properties", "VALUE", globalProps.getProperty(KEY));

        ContextManager.getContextManager().getOrCreateDistrictContext(CONTEXT_NAME);
        UserContext.setMyContextName(CONTEXT_NAME);

        // With CONTEXT_NAME selected, the XML entry goes into the district and the root keeps
        // VALUE.
        contextProperties.loadFromXML(new StringBufferInputStream(HEADER + "<properties><entry key=\"" + KEY + "\">DISTRICTVALUE</entry></properties>"));
        assertEquals("global system properties should remain untouched", "VALUE", globalProps.getProperty(KEY));
        assertEquals("should load key from file into district system properties", "DISTRICTVALUE", context.getDistrictContext().getProperty(KEY));
    }

    /**
     * Test the store method
     *
     * @throws Exception
     */

    public void testStore() throws Exception {
        final String KEY = "DSAJKLASDF5";

        UserContext context = UserContext.getMyThreadUserContext();
        Properties globalProps = new Properties();
        // A null root with no district is expected to make store throw a NullPointerException.
        ContextSystemProperties contextProperties = new ContextSystemProperties(null);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            contextProperties.store(bos, "blah");
            fail("When there is no district context or global properties object we should blow a NullPointerException");
        }
        catch(NullPointerException ex) {
            //we are happy
        }
        contextProperties = new ContextSystemProperties(globalProps);
        // Written into the root because no district is selected yet; store is then expected to
        // emit KEY=VALUE in properties text format.
        contextProperties.setProperty(KEY, "VALUE");
        bos = new ByteArrayOutputStream();
        contextProperties.store(bos, "BLAH");
        byte[] bytes = bos.toByteArray();
        String foundValue = new String(bytes);
        assertTrue("should store key to file into global system properties", foundValue.indexOf(KEY + "=VALUE") != -1);

        ContextManager.getContextManager().getOrCreateDistrictContext(CONTEXT_NAME);
        UserContext.setMyContextName(CONTEXT_NAME);

        // This write goes into the district, leaving the root at VALUE; store must now emit
        // KEY=DISTRICTVALUE and must not emit the root's KEY=VALUE for the same key.
        contextProperties.setProperty(KEY, "DISTRICTVALUE");
        bos = new ByteArrayOutputStream();
        contextProperties.store(bos, "BLAH");
        bytes = bos.toByteArray();
        foundValue = new String(bytes);
        assertTrue("should store key to file into district system properties", foundValue.indexOf(KEY + "=DISTRICTVALUE") != -1);
        assertFalse("should not store key to file into global system properties", foundValue.indexOf(KEY + "=VALUE") != -1);

        // The comment argument is written into the output by store, so BLAH appears in the text.
        assertTrue("comment should be written out to the message", foundValue.indexOf("BLAH") != -1);
    }


    /**
     * Test the storeToXML method
     *
     * @throws Exception
     */

    public void testStoreToXML() throws Exception {
        final String KEY = "DSAJKLASDF6";

        UserContext context = UserContext.getMyThreadUserContext();
        Properties globalProps = new Properties();
        // As in testStore, a null root with no district is expected to make storeToXML throw a
        // NullPointerException.
        ContextSystemProperties contextProperties = new ContextSystemProperties(null);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            contextProperties.storeToXML(bos, "blah");
            fail("When there is no district context or global properties object we should blow a NullPointerException");
        }
        catch(NullPointerException ex) {
            //we are happy
        }
        contextProperties = new ContextSystemProperties(globalProps);
        contextProperties.setProperty(KEY, "VALUE");

        bos = new ByteArrayOutputStream();
        // The two-argument form is checked first; the root entry is expected as an entry element
        // holding VALUE.
        contextProperties.storeToXML(bos, "BLAH");
        byte[] bytes = bos.toByteArray();
        String foundValue = new String(bytes);
        assertTrue("should store key to file into global system properties", foundValue.indexOf("<entry key=\"" + KEY + "\">VALUE</entry>") != -1);

        ContextManager.getContextManager().getOrCreateDistrictContext(CONTEXT_NAME);
        UserContext.setMyContextName(CONTEXT_NAME);
        contextProperties.setProperty(KEY, "DISTRICTVALUE");

        bos = new ByteArrayOutputStream();
        // The three-argument form writes the district view with an explicit encoding, which the
        // output must name, checked below.
        contextProperties.storeToXML(bos, "BLAH", "UTF-8");
        bytes = bos.toByteArray();
        foundValue = new String(bytes);

        assertTrue("should store key to file into district system properties", foundValue.indexOf("<entry key=\"" + KEY + "\">DISTRICTVALUE</entry>") != -1);
        assertFalse("should not store key to file into global system properties", foundValue.indexOf("<entry key=\"" + KEY + "\">VALUE</entry>") != -1);

        assertTrue("comment should be written out to the message", foundValue.indexOf("BLAH") != -1);
        assertTrue("encoding should be written down", foundValue.indexOf("UTF-8") != -1);

    }


    /**
     * Test the setProperty method
     *
     * @throws Exception
     */

    public void testSetProperty() throws Exception {
        final String KEY = "DSAJKLASDF7";

        UserContext context = UserContext.getMyThreadUserContext();
        Properties globalProps = new Properties();
        // With no district and a null root, setProperty has no target and is expected to throw a
        // NullPointerException.
        ContextSystemProperties contextProperties = new ContextSystemProperties(null);
        try {
            contextProperties.setProperty(KEY, "VALUE");
            fail("Did not blow a nullpointerexception as a result of not having a district context or global properties object");
        }
        catch(NullPointerException npe) {
            //we are happy
        }
        contextProperties = new ContextSystemProperties(globalProps);

        // setProperty returns the previous value, which is null here because the fresh root did
        // not hold KEY.
        assertNull("no property being returned because one was not set", contextProperties.setProperty(KEY, "VALUE"));
        assertEquals("We have no district context but there is a global system property set", "VALUE", globalProps.getProperty(KEY));
        assertEquals("We have no district context but there is a global system property set", contextProperties.getProperty(KEY), globalProps.getProperty(KEY));


        ContextManager.getContextManager().getOrCreateDistrictContext(CONTEXT_NAME);
        UserContext.setMyContextName(CONTEXT_NAME);

        // The district does not hold KEY yet, but the returned previous value is the root's VALUE,
        // the value a getProperty call would have seen before this write.
        assertEquals("previous value was set on global properties", "VALUE", contextProperties.setProperty(KEY, "DISTRICTVALUE"));
        assertEquals("We have a district context without property set and global system property is set", "DISTRICTVALUE", context.getDistrictContext().getProperty(KEY));
        assertEquals("We have district context but there is a global system property set and its value should not have changed", "VALUE", globalProps.getProperty(KEY));

        // Setting the empty string returns the previous district value DISTRICTVALUE.
        assertEquals("a previous value was set on the district", "DISTRICTVALUE", contextProperties.setProperty(KEY, ""));
        // The reference comparison checks that an empty string stored in the district is not the
        // NULL_PROPERTY token that remove uses to mark a removed key.
        assertTrue("testing that we can put a blank string into the context ant get it back without confusing it for our special null token", ContextSystemProperties.NULL_PROPERTY != context.getDistrictContext().getProperty(KEY));

    }

    /**
     * Test the list(PrintStream) method
     *
     * @throws Exception
     */

    public void testList_PrintStream() throws Exception {
        final String KEY = "DSAJKLASDF8";

        UserContext context = UserContext.getMyThreadUserContext();
        Properties globalProps = new Properties();
        // list is expected to print a heading for the JVM-wide properties and, only when a
        // district is selected, a second heading naming that district, each followed by its
        // entries.
        ContextSystemProperties contextProperties = new ContextSystemProperties(globalProps);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream stream = new PrintStream(bos);

        globalProps.setProperty(KEY, "VALUE");
        // No district is selected, so only the global heading and the root entry KEY=VALUE are
        // expected in the output.
        contextProperties.list(stream);
        // PrintStream buffers, so flushing before reading the byte array keeps the captured text
        // complete.
        stream.flush();
        String foundValue = new String(bos.toByteArray());
        assertTrue("list should contain message reference to global system properties", foundValue.indexOf("Listing properties global to the java virtual machine") != -1);
        assertFalse("list should not contain message reference to district system properties", foundValue.indexOf("Listing properties specific to district context " + UserContext.getMyContextName()) != -1);
        assertTrue("list should contain property from global system properties", foundValue.indexOf(KEY + "=VALUE") != -1);

        ContextManager.getContextManager().getOrCreateDistrictContext(CONTEXT_NAME);
        UserContext.setMyContextName(CONTEXT_NAME);
        // With CONTEXT_NAME selected, this write goes to the district, so the next listing must
        // show both KEY=VALUE from the root and KEY=DISTRICTVALUE from the district.
        contextProperties.setProperty(KEY, "DISTRICTVALUE");
        bos = new ByteArrayOutputStream();
        stream = new PrintStream(bos);
        globalProps.setProperty(KEY, "VALUE");
        contextProperties.list(stream);
        stream.flush();
        foundValue = new String(bos.toByteArray());
        assertTrue("list should contain message reference to global system properties", foundValue.indexOf("Listing properties global to the java virtual machine") != -1);
        assertTrue("list should not contain message reference to district system properties", foundValue.indexOf("Listing properties specific to district context " + UserContext.getMyContextName()) != -1);
        assertTrue("list should contain property from global system properties", foundValue.indexOf(KEY + "=VALUE") != -1);
        assertTrue("list should contain property from district system properties", foundValue.indexOf(KEY + "=DISTRICTVALUE") != -1);

    }

    /**
     * Test the list(PrintWriter) method
     *
     * @throws Exception
     */

    public void testList_PrintWriter() throws Exception {
        final String KEY = "DSAJKLASDF9";

        UserContext context = UserContext.getMyThreadUserContext();
        Properties globalProps = new Properties();
        // Same checks as testList_PrintStream, made through the PrintWriter overload.
        ContextSystemProperties contextProperties = new ContextSystemProperties(globalProps);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(bos);

        globalProps.setProperty(KEY, "VALUE");
        contextProperties.list(writer);
        // PrintWriter over a raw stream buffers its output, so without this flush the byte array
        // could come back empty.
        writer.flush();
        String foundValue = new String(bos.toByteArray());
        assertTrue("list should contain message reference to global system properties", foundValue.indexOf("Listing properties global to the java virtual machine") != -1);
        assertFalse("list should not contain message reference to district system properties", foundValue.indexOf("Listing properties specific to district context " + UserContext.getMyContextName()) != -1);
        assertTrue("list should contain property from global system properties", foundValue.indexOf(KEY + "=VALUE") != -1);

        ContextManager.getContextManager().getOrCreateDistrictContext(CONTEXT_NAME);
        UserContext.setMyContextName(CONTEXT_NAME);
        contextProperties.setProperty(KEY, "DISTRICTVALUE");
        bos = new ByteArrayOutputStream();
        writer = new PrintWriter(bos);
        globalProps.setProperty(KEY, "VALUE");
        contextProperties.list(writer);
        writer.flush();
        foundValue = new String(bos.toByteArray());
        assertTrue("list should contain message reference to global system properties", foundValue.indexOf("Listing properties global to the java virtual machine") != -1);
        assertTrue("list should not contain message reference to district system properties", foundValue.indexOf("Listing properties specific to district context " + UserContext.getMyContextName()) != -1);
        assertTrue("list should contain property from district system properties", foundValue.indexOf(KEY + "=DISTRICTVALUE") != -1);
        assertTrue("list should contain property from global system properties", foundValue.indexOf(KEY + "=VALUE") != -1);

    }

    /**
     * Test the propertyNames() method
     */

    public void testPropertyNames() {
        final String KEY = "DSAJKLASDF10";
        final String KEY1 = "DSAJKLASDF11";

        UserContext context = UserContext.getMyThreadUserContext();
        Properties globalProps = new Properties();
        // No district is selected, so propertyNames enumerates only the root, which holds exactly
        // one key.
        ContextSystemProperties contextProperties = new ContextSystemProperties(globalProps);
        globalProps.setProperty(KEY, "VALUE");

        Enumeration en = contextProperties.propertyNames();
        // The first element must be KEY and there must be no second, so nothing beyond the root's
        // one key is reported.
        assertEquals("should only see key from district system properties", KEY, en.nextElement());
        assertFalse("should not have any more property names", en.hasMoreElements());
    }

    /**
     * Test the remove method
     *
     * @throws Exception
     */

    public void testRemove() throws Exception {
        // Shows that remove with a district selected masks the key in the district instead of
        // deleting the root entry.
        final String KEY = "DSAJKLASDF12";

        UserContext context = UserContext.getMyThreadUserContext();
        Properties globalProps = new Properties();
        ContextSystemProperties contextProperties = new ContextSystemProperties(globalProps);

        ContextManager.getContextManager().getOrCreateDistrictContext(CONTEXT_NAME);
        UserContext.setMyContextName(CONTEXT_NAME);
        DistrictContext districtContext = context.getDistrictContext();
        districtContext.setProperty(KEY, "DISTRICTVALUE");
        globalProps.setProperty(KEY, "VALUE");
        // Before remove, the district value DISTRICTVALUE overrides the root's VALUE.
        assertEquals("before fist call to remove we should see the district property", "DISTRICTVALUE", contextProperties.getProperty(KEY));

        // remove returns the district value it replaces.
        assertEquals("DISTRICTVALUE", contextProperties.remove(KEY));
        // After remove, getProperty returns null even though the root still maps KEY to VALUE,
        // because the district now holds the removal marker.
        assertNull("The property should be considered null from the current context", contextProperties.getProperty(KEY));
        assertEquals("The global system property should still be intact", "VALUE", globalProps.get(KEY));
        // identityHashCode compares the two objects by identity, checking that the district stores
        // the shared NULL_PROPERTY object itself for the removed key.
        assertEquals("The context system properties should be using a specific token to identify a null property", System.identityHashCode(ContextSystemProperties.NULL_PROPERTY), System.identityHashCode(districtContext.getProperty(KEY)));
    }



    /**
     * Main Program starter
     * <PRE>
     * </PRE>
     * @param args String[] program arguments
     */
    
    public static void main(final String[] args) {
        // Sets up log4j console logging before the text runner runs this class's tests.
        BasicConfigurator.configure();
        final String[] testCaseName = {ContextSystemPropertiesTest.class.getName()};
        TestRunner.main(testCaseName);
    }  // end main

    /**
     * JUnit Test Case Standard Static Suite method
     * <PRE>
     * </PRE>
     * @return Test
     */
    
    public static Test suite() {
        // Reads the test_type system property, which takes part in the branch below.
        final String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType == null && newSuite != null && newSuite.countTestCases() > 0) {
            return (new CommonUtilsTestSetup(newSuite));
        } else {
            // Every public test method of this class is collected into a TestSuite and wrapped in
            // CommonUtilsTestSetup, which runs around the whole suite.
            return (new CommonUtilsTestSetup(new TestSuite(ContextSystemPropertiesTest.class)));
        }
    }  // end suite

}  // end ContextSystemPropertiesTest
