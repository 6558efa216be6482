package com.lanvalix.fsc.destiny.client.quest.servlet.util;

import com.lanvalix.fsc.destiny.client.quest.annotations.Bootstrap;
import com.lanvalix.fsc.destiny.client.quest.annotations.Endpoint;
import com.lanvalix.fsc.destiny.client.quest.controllers.BaseAjaxController;
import com.lanvalix.fsc.destiny.client.quest.reusabletemplates.IReusableTemplateBase;
import com.lanvalix.fsc.destiny.client.quest.servlet.data.BootstrapValue;
import com.lanvalix.fsc.destiny.client.quest.servlet.data.EndpointValue;
import com.lanvalix.fsc.destiny.client.quest.servlet.data.SkipBootstrapException;
import com.lanvalix.fsc.destiny.client.quest.translators.DisplayableTranslator;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DiscoveryAgentTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    private static BaseTestSetup setup = null;
    
    /** Endpoint map that was here before the test ran. */
    private Map<String, EndpointValue> origEndpointMap;
    /** Bootstrap list that was here before the test ran. */
    private List<BootstrapValue> origBootstrapList;
    /** Reusable template list that was here before the test ran. */
    private List<IReusableTemplateBase> origReusableTemplateList;
    /** Constants map that was here before the test ran. */
    private Map<String, String> origConstantsMap;
    /** Translator map that was here before the test ran. */
    private Map<Class, Class<DisplayableTranslator>> origTranslatorMap;
    
    public DiscoveryAgentTest(String testName)
    {
        super(testName);
    }

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }
    
    /**
     * Replace the endpoint map that is cached in DiscoveryAgent with a test one.
     * Remember to call restoreEndpointMap in a finally block at the end of
     * your test, once you're finished with the dummy endpoint map.
     * 
     * @param override The dummy endpoint map to be used in a test.
     */
    private void overrideEndpointMap(Map<String, EndpointValue> override)
    {
        // Saves what the agent holds now so restoreEndpointMap can put it back. Calling this twice
        // before a restore saves the first override, not the real map.
        origEndpointMap = DiscoveryAgent.getEndpointMap();
        DiscoveryAgent.setEndpointMap_TESTONLY(override);
    }
    
    /**
     * Put the endpoint map back to what it was before we replaced it with a test one.
     */
    private void restoreEndpointMap()
    {
        // Does nothing when no override was saved or when the saved map was null. Clearing the
        // field makes a second restore a no-op.
        if(origEndpointMap != null) {  
            DiscoveryAgent.setEndpointMap_TESTONLY(origEndpointMap);
            origEndpointMap = null;
        }
    }
    
    /**
     * Replace the bootstrap list that is cached in DiscoveryAgent with a test one.
     * Remember to call restoreBootstrapList in a finally block at the end of
     * your test, once you're finished with the dummy bootstrap list.
     * 
     * @param override The dummy bootstrap list to be used in a test.
     */
    private void overrideBootstrapList(List<BootstrapValue> override)
    {
        origBootstrapList = DiscoveryAgent.getBootstraps();
        DiscoveryAgent.setBootstrapList_TESTONLY(override);
    }
    
    /**
     * Put the bootstrap list back to what it was before we replaced it with a test one.
     */
    private void restoreBootstrapList()
    {
        // Same rule as restoreEndpointMap: a null saved list leaves the override in place.
        if(origBootstrapList != null) {  
            DiscoveryAgent.setBootstrapList_TESTONLY(origBootstrapList);
            origBootstrapList = null;
        }
    }
    
    /**
     * Replace the reusable template list that is cached in DiscoveryAgent with a test one.
     * Remember to call restoreReusableTemplateList in a finally block at the end of
     * your test, once you're finished with the dummy reusable template list.
     * 
     * @param override The dummy reusable template list to be used in a test.
     */
    private void overrideReusableTemplateList(List<IReusableTemplateBase> override)
    {
        origReusableTemplateList = DiscoveryAgent.getReusableTemplates();
        DiscoveryAgent.setReusableTemplateList_TESTONLY(override);
    }
    
    /**
     * Put the reusable template list back to what it was before we replaced it with a test one.
     */
    private void restoreReusableTemplateList()
    {
        // Same rule as restoreEndpointMap: a null saved list leaves the override in place.
        if(origReusableTemplateList != null) {  
            DiscoveryAgent.setReusableTemplateList_TESTONLY(origReusableTemplateList);
            origReusableTemplateList = null;
        }
    }
    
    /**
     * Replace the constants map that is cached in DiscoveryAgent with a test one.
     * Remember to call restoreConstantsMap in a finally block at the end of
     * your test, once you're finished with the dummy constants map.
     * 
     * @param override The dummy constants map to be used in a test.
     */
    private void overrideConstantsMap(Map<String, String> override)
    {
        origConstantsMap = DiscoveryAgent.getConstants();
        DiscoveryAgent.setConstantMap_TESTONLY(override);
    }
    
    /**
     * Put the constants map back to what it was before we replaced it with a test one.
     */
    private void restoreConstantsMap()
    {
        // Same rule as restoreEndpointMap: a null saved map leaves the override in place.
        if(origConstantsMap != null) {  
            DiscoveryAgent.setConstantMap_TESTONLY(origConstantsMap);
            origConstantsMap = null;
        }
    }
    
    /**
     * Replace the translator map that is cached in DiscoveryAgent with a test one.
     * Remember to call restoreTranslatorMap in a finally block at the end of
     * your test, once you're finished with the dummy translator map.
     * 
     * @param override The dummy translator map to be used in a test.
     */
    private void overrideTranslatorMap(Map<Class, Class<DisplayableTranslator>> override)
    {
        origTranslatorMap = DiscoveryAgent.getDisplayableTranslatorMap();
        DiscoveryAgent.setTranslatorMap_TESTONLY(override);
    }
    
    /**
     * Put the translator map back to what it was before we replaced it with a test one.
     */
    private void restoreTranslatorMap()
    {
        // Same rule as restoreEndpointMap: a null saved map leaves the override in place.
        if(origTranslatorMap != null) {  
            DiscoveryAgent.setTranslatorMap_TESTONLY(origTranslatorMap);
            origTranslatorMap = null;
        }
    }
    
    /**
     * A test class with enough Endpoints, Bootstraps, and Constants to 
     * test this DiscoveryAgent. Feel free to change it as needed to test other
     * cases. The nonsense names make it easier to recognize in the tests
     * if the names can stay the same.
     */
    public static class TestQuestObject extends BaseAjaxController
    {
        /** Test a constant that the DiscoveryAgent should catch. */
        public static final String VALID_STRING_CONSTANT = "valid";
        /** Test a constant that the DiscoveryAgent should catch. */
        public static final Integer VALID_INTEGER_CONSTANT = 69;
        /** Test a constant that the DiscoveryAgent should catch. */
        public static final int VALID_INT_CONSTANT = 96;
        
        /** Test a constant that the DiscoveryAgent should NOT catch. */
        public static final String INVALID_NULL_CONSTANT = null;
        /** Test a constant that the DiscoveryAgent should NOT catch. */
        public final String INVALID_NONSTATIC_CONSTANT = "invalid";
        /** Test a constant that the DiscoveryAgent should NOT catch. */
        public static String INVALID_NONFINAL_CONSTANT = "invalid";
        /** Test a constant that the DiscoveryAgent should NOT catch. */
        public String INVALID_NONSTATIC_NONFINAL_CONSTANT = "invalid";
        /** Test a constant that the DiscoveryAgent should NOT catch. */
        private static final String INVALID_PRIVATE_CONSTANT = "invalid";
        /** Test a constant that the DiscoveryAgent should NOT catch. */
        protected static final String INVALID_PROTECTED_CONSTANT = "invalid";
        
        /**
         * Found through the annotation on a public method. The map key is built from the nested
         * class name and the method name, so renaming either breaks the string keys the tests look
         * up.
         */
        @Bootstrap(containerID="myContainer", 
                controllerURL = "/quest/templates/bootstrapController.js", 
                templateURL = "/quest/templates/bootstrapTemplate.jsp")
        public Object TestBootstrap() throws SkipBootstrapException
        {
            //throw in case someone decides to call it for real
            throw new SkipBootstrapException();
        }
        
        /**
         * Has no container ID. testGetEndpointMap expects both of its URLs rewritten from what is
         * written here.
         */
        @Endpoint(controllerURL = "/quest/templates/endpointController.js", 
                templateURL = "/quest/templates/endpointTemplate.jsp")
        
        public Object TestEndpoint()
        {
            return null;
        }
        
        public Object SomePublicMethod()
        {
            //a random public method, not a bootstrap/endpoint
            return null;
        }
        
        /**
         * Private, so discovery must skip it even though it carries the annotation.
         */
        @Endpoint(controllerURL = "/quest/templates/notallowed.js", 
                templateURL = "/quest/templates/notallowed.jsp")
        private Object PrivateEndpointNotAllowed()
        {
            //you can't call this guy
            return null;
        }
        
        /**
         * Private, so it must not reach the bootstrap list or the endpoint map.
         */
        @Bootstrap(containerID = "notallowed",
                controllerURL = "/quest/templates/notallowed.js", 
                templateURL = "/quest/templates/notallowed.jsp")
        private Object PrivateBootstrapNotAllowed()
        {
            //you can't load this guy
            return null;
        }
    }
    
    public void testEndpointMapCached() throws Exception
    {
        try {
            //override the endpoint map
            Map<String, EndpointValue> override = new HashMap<String, EndpointValue>();
            // Any public method serves for the dummy. The test only checks that the getter hands
            // back the map that was installed.
            EndpointValue dummyEndpoint = new EndpointValue(String.class, String.class.getMethod("toString"), RandomHelper.getURL(), RandomHelper.getURL());
            override.put("Dummy", dummyEndpoint);
            overrideEndpointMap(override);
            
            //verify that it's returned when you ask for it
            Map<String, EndpointValue> actual = DiscoveryAgent.getEndpointMap();
            
            assertEquals("Endpoint map is a different object", override, actual);
            
        } finally {
            restoreEndpointMap();
        }
    }
    
    /** Test that it finds all the proper endpoints */
    public void testGetEndpointMap() throws Exception
    {
        Map<String, EndpointValue> endpointMap = DiscoveryAgent.getEndpointMap();
        // Key format: the binary class name after its package, with "$" for the nested class, then
        // "." and the method name.
        String key = "DiscoveryAgentTest$TestQuestObject.TestEndpoint";
        assertEquals("Endpoint map did not contain " + key, true, endpointMap.containsKey(key));
        
        EndpointValue value = endpointMap.get(key);
        assertEquals(key, value.getName());
        assertEquals(TestQuestObject.class, value.getKlass());
        assertEquals(TestQuestObject.class.getMethod("TestEndpoint"),value.getMethod());
        // The annotation's "endpointController.js" gains "_compressed" and ".1" before the
        // extension. The template "endpointTemplate.jsp" gains only ".1".
        assertEquals("/quest/templates/endpointController_compressed.1.js", value.getControllerURL());
        assertEquals("/quest/templates/endpointTemplate.1.jsp", value.getTemplateURL());
    }
    
    /** Test that it does not find private endpoints */
    public void testGetEndpointMapDoesNotContainPrivateMethods()
    {
        Map<String, EndpointValue> endpointMap = DiscoveryAgent.getEndpointMap();
        String key = "DiscoveryAgentTest$TestQuestObject.PrivateEndpointNotAllowed";
        assertEquals("Endpoint map should not contain private endpoint " + key, false, endpointMap.containsKey(key));
    }
    
    /** Test that bootstraps are included in the list of endpoints */
    public void testGetEndpointMapContainsBootstraps()
    {
        Map<String, EndpointValue> endpointMap = DiscoveryAgent.getEndpointMap();
        String key = "DiscoveryAgentTest$TestQuestObject.TestBootstrap";
        // Bootstraps count as endpoints too. testGetBootstrapListDoesNotContainEndpoints shows the
        // reverse does not hold.
        assertEquals("Endpoint map should contain bootstrap method " + key, true, endpointMap.containsKey(key));
    }
    
    /** Test that it does not include public, non-endpoint methods */
    public void testGetEndpointMapDoesNotContainUnannotatedMethods()
    {
        Map<String, EndpointValue> endpointMap = DiscoveryAgent.getEndpointMap();
        String key = "DiscoveryAgentTest$TestQuestObject.SomePublicMethod";
        assertEquals("Endpoint map should not contain unannotated method " + key, false, endpointMap.containsKey(key));
    }
    
    public void testBootstrapListCached() throws Exception
    {
        try {
            //override the Bootstrap list
            List<BootstrapValue> override = new ArrayList<BootstrapValue>();
            // The last argument is a boolean and the name is random. Only the returned list is
            // checked, not these values.
            BootstrapValue dummyBootstrap = new BootstrapValue(String.class, String.class.getMethod("toString"), 
                    RandomHelper.getURL(), RandomHelper.getURL(), RandomHelper.getChars(10), false);
            override.add(dummyBootstrap);
            overrideBootstrapList(override);
            
            //verify that it's returned when you ask for it
            List<BootstrapValue> actual = DiscoveryAgent.getBootstraps();
            
            assertEquals("Boostrap list is a different object", override, actual);
            
        } finally {
            restoreBootstrapList();
        }
    }
    
    /**
     * Linear scan that returns the first bootstrap with that name, or null when none matches. The
     * tests below rely on null to assert absence.
     */
    private BootstrapValue getBootstrapByName(List<BootstrapValue> bootstrapList, String name)
    {
        BootstrapValue result = null;
        for(BootstrapValue bootstrapValue : bootstrapList) {
            if(bootstrapValue.getName().equals(name)) {
                result = bootstrapValue;
                break;
            }
        }
        return result;
    }
    
    public void testGetBootstrapList() throws Exception
    {
        List<BootstrapValue> bootstrapList = DiscoveryAgent.getBootstraps();
        
        String key = "DiscoveryAgentTest$TestQuestObject.TestBootstrap";
        BootstrapValue value = getBootstrapByName(bootstrapList, key);
        assertNotNull("Bootstrap list did not contain " + key, value);
        assertEquals(key, value.getName());
        assertEquals(TestQuestObject.class, value.getKlass());
        assertEquals(TestQuestObject.class.getMethod("TestBootstrap"), value.getMethod());
        // Same rewriting as for endpoints: "_compressed" and ".1" on the controller URL, ".1" only
        // on the template URL.
        assertEquals("/quest/templates/bootstrapController_compressed.1.js", value.getControllerURL());
        assertEquals("/quest/templates/bootstrapTemplate.1.jsp", value.getTemplateURL());
        // The container ID passes through from the annotation unchanged.
        assertEquals("myContainer", value.getContainerID());
    }
    
    public void testGetBootstrapListDoesNotContainPrivateMethods()
    {
        List<BootstrapValue> bootstrapList = DiscoveryAgent.getBootstraps();
        
        String key = "DiscoveryAgentTest$TestQuestObject.PrivateBootstrapNotAllowed";
        assertNull("Bootstrap list should not contain private bootstrap " + key, getBootstrapByName(bootstrapList, key));
    }
    
    public void testGetBootstrapListDoesNotContainEndpoints()
    {
        List<BootstrapValue> bootstrapList = DiscoveryAgent.getBootstraps();
        
        String key = "DiscoveryAgentTest$TestQuestObject.TestEndpoint";
        assertNull("Bootstrap list should not contain endpoint method " + key, getBootstrapByName(bootstrapList, key));
    }
    
    /** Test that it does not include public, non-endpoint methods */
    public void testGetBootstrapListDoesNotContainUnannotatedMethods()
    {
        List<BootstrapValue> bootstrapList = DiscoveryAgent.getBootstraps();
        String key = "DiscoveryAgentTest$TestQuestObject.SomePublicMethod";
        assertNull("Bootstrap list should not contain unannotated method " + key, getBootstrapByName(bootstrapList, key));
    }
    
    /** Test a reusable template. */
    public static class TestReusableTemplate implements IReusableTemplateBase 
    {
        /** 
         * A constant that should get picked up by the DiscoveryAgent, since it's 
         * in a class marked as a reusable template.
         */
        public static final String REUSABLE_TEMPLATE_CONSTANT = "valid";
        /** @see IReusableTemplateBase#getTemplateURL() */
        public String getTemplateURL()
        {
            return "/quest/templates/reusable/dummy.ejs";
        }
    }
    
    public void testReusableTemplateListCached() throws Exception
    {
        try {
            //override the reusable templates list
            List<IReusableTemplateBase> override = new ArrayList<IReusableTemplateBase>();
            // Only the identity of the returned list matters, so the template is never asked for
            // its URL.
            override.add(new TestReusableTemplate());
            overrideReusableTemplateList(override);
            
            //verify that it's returned when you ask for it
            List<IReusableTemplateBase> actual = DiscoveryAgent.getReusableTemplates();
            
            assertEquals("Reusable template list is a different object", override, actual);
            
        } finally {
            restoreReusableTemplateList();
        }
    }
    
    /** Test that it finds all the proper reusable templates */
    public void testGetReusableTemplateList() throws Exception
    {
        List<IReusableTemplateBase> templateList = DiscoveryAgent.getReusableTemplates();
        
        boolean foundReusableTemplate = false;
        boolean foundTestQuestObject = false;
        // The list holds instances, so matching is by runtime class. TestQuestObject extends
        // BaseAjaxController rather than implementing IReusableTemplateBase, and must not appear.
        for(IReusableTemplateBase template : templateList) {
            foundReusableTemplate |= template.getClass().equals(TestReusableTemplate.class);
            foundTestQuestObject |= template.getClass().equals(TestQuestObject.class);
        }
        assertEquals("should have found reusable template", true, foundReusableTemplate);
        assertEquals("should not have found non-reusable template", false, foundTestQuestObject);
    }
    
    public void testConstantsMapCached() throws Exception
    {
        try {
            //override the constants map
            Map<String, String> override = new HashMap<String, String>();
            // Random key and value, so the entry cannot collide with a real constant.
            override.put(RandomHelper.getChars(10), RandomHelper.getChars(10));
            overrideConstantsMap(override);
            
            //verify that it's returned when you ask for it
            Map<String, String> actual = DiscoveryAgent.getConstants();
            
            assertEquals("Constants map is a different object", override, actual);
            
        } finally {
            restoreConstantsMap();
        }
    }
    
    /** 
     * A class to test that it won't retrieve constants from a non Endpoint/Bootstrap/
     * ReusableTemplate class. 
     */
    public static class TestClassWithNoEndpoints
    {
        /** 
         * A constant that the DiscoveryAgent should NOT catch, as it is in a class that
         * is not an Endpoint/Bootstrap/ReusableTemplate. 
         */
        public static final String INVALID_NOENDPOINTS_OR_BOOTSTRAPS = "invalid";
    }
    
    /** Test that it finds all the proper constants */
    public void testGetConstantMap() throws Exception
    {
        // Keys are the nested class name, "_", then the field name. Values are the field value as
        // text, so Integer 69 and int 96 become "69" and "96". DIV_WRAPPER_OUTER is not declared
        // in TestQuestObject, so a constant inherited from a superclass is listed under the
        // subclass name.
        String[][] validConstants = new String[][] {
            new String[] { "DiscoveryAgentTest$TestQuestObject_VALID_STRING_CONSTANT", "valid" },
            new String[] { "DiscoveryAgentTest$TestQuestObject_VALID_INTEGER_CONSTANT", "69" },
            new String[] { "DiscoveryAgentTest$TestQuestObject_VALID_INT_CONSTANT", "96" },
            new String[] { "DiscoveryAgentTest$TestReusableTemplate_REUSABLE_TEMPLATE_CONSTANT", "valid" },
            new String[] { "DiscoveryAgentTest$TestQuestObject_DIV_WRAPPER_OUTER", "wrapper-outer" } };
        
        // Each entry pairs a key that must be absent with the label used in the failure message.
        String[][] invalidConstants = new String[][] {
            new String[] { "DiscoveryAgentTest$TestQuestObject_INVALID_NULL_CONSTANT", "Null" },
            new String[] { "DiscoveryAgentTest$TestQuestObject_INVALID_NONSTATIC_CONSTANT", "Non-static" },
            new String[] { "DiscoveryAgentTest$TestQuestObject_INVALID_NONFINAL_CONSTANT", "Non-final" },
            new String[] { "DiscoveryAgentTest$TestQuestObject_INVALID_NONSTATIC_NONFINAL_CONSTANT", "Non-static, non-final" },
            new String[] { "DiscoveryAgentTest$TestQuestObject_INVALID_PRIVATE_CONSTANT", "Private" },
            new String[] { "DiscoveryAgentTest$TestQuestObject_INVALID_PROTECTED_CONSTANT", "Protected" },
            new String[] { "DiscoveryAgentTest$TestClassWithNoEndpoints_INVALID_NOTBASEAJAXCONTROLLER", "Class not base ajax controller" } };
        
        Map<String, String> constantMap = DiscoveryAgent.getConstants();
        
        for(String[] key : validConstants) {
            assertTrue("Should have found constant with key " + key[0], constantMap.containsKey(key[0]));
            assertEquals("Wrong value for constant with key " + key[0], key[1], constantMap.get(key[0]));
        }
        
        for(String[] key : invalidConstants) {
            assertFalse(key[1] + " constants should not be in the map", constantMap.containsKey(key[0]));
        }
    }
    
    public void testTranslatorMapCached() throws Exception
    {
        try {
            //override the translator map
            Map<Class, Class<DisplayableTranslator>> override = new HashMap<Class, Class<DisplayableTranslator>>();
            // Raw Class variables let the entry go into a map whose values are typed
            // Class<DisplayableTranslator>, which a Class<TestTimestampTranslator> literal would
            // not fit.
            Class x = Timestamp.class;
            Class y = TestTimestampTranslator.class;
            override.put(x, y);
            overrideTranslatorMap(override);
            
            //verify that it's returned when you ask for it
            Map<Class, Class<DisplayableTranslator>> actual = DiscoveryAgent.getDisplayableTranslatorMap();
            
            assertEquals("Translator map is a different object", override, actual);
            
        } finally {
            restoreTranslatorMap();
        }
    }

    /** Only exists so we can put it in the override map. */
    private class TestTimestampTranslator extends DisplayableTranslator<Timestamp>
    {

        /**
         * This is a private inner class, so Class.newInstance cannot build it without an outer
         * instance. Only its Class object is ever used.
         */
        @Override
        public Object translate(Timestamp raw)
        {
            return null;
        }        
    }
    
    /**
     * A class that should have a base translator, MyTranslator, associated with it.
     */
    public static class MyClassThatNeedsATranslator
    {
        private Integer myValue;
        
        /**
         * A null argument becomes 69, so myValue is never null for toString or translate.
         */
        public MyClassThatNeedsATranslator(Integer myValue)
        {
            //make sure the constructor can handle null
            this.myValue = myValue == null ? 69 : myValue;
        }
        
        @Override
        public String toString()
        {
            //try to make sure they are using the translator instead
            return "This is a really horrible debugging message: " + Integer.toHexString(myValue);
        }
    }
    
    /**
     * A translator that translates MyClassThatNeedsATranslator
     */
    public static class MyTranslator extends DisplayableTranslator<MyClassThatNeedsATranslator>
    { 
        @Override
        public Object translate(MyClassThatNeedsATranslator raw)
        {
            // Reading the private field is allowed because both classes are nested in the same
            // outer class.
            return "TRANSLATED: " + raw.myValue;
        }
    }
    
    /**
     * This should NOT show up as a translator, as it does 
     * not extend DisplayableTranslator.
     */
    public static class ThisIsNotATranslator
    {
        //the name says it all... it isn't.
        public Object translate(MyClassThatNeedsATranslator raw)
        {
            // Has the same method shape as a translator, so only the missing DisplayableTranslator
            // parent can keep it out of the map.
            return "OH NOEZ!";
        }
    }
    
    /**
     * This should NOT show up as a translator, as it attempts
     * to translate from Object.class.
     */
    public static class NoObjectTranslatorsPlease extends DisplayableTranslator<Object>
    {
        @Override
        public Object translate(Object raw)
        {
            // Its type argument is Object, so discovery must leave it out. The test below checks
            // both the Object key and this class among the values.
            return "Congratulations, you broke Quest!";
        }
    }
    
    /** Test that it finds all the proper translators. */
    public void testGetTranslatorMap() throws Exception
    {
        // setup: use live data
        Map<Class, Class<DisplayableTranslator>> translatorMap = DiscoveryAgent.getDisplayableTranslatorMap();
        
        /*
         * execute & verify:
         */
        //we should have stuff in the map now.
        assertEquals("Did not find translator for class: " + MyClassThatNeedsATranslator.class, 
                true, translatorMap.containsKey(MyClassThatNeedsATranslator.class));
        
        //make sure it's an actual translator
        Class<DisplayableTranslator> translatorClass = translatorMap.get(MyClassThatNeedsATranslator.class);
        // The map is keyed by the translator's type argument: MyTranslator extends
        // DisplayableTranslator<MyClassThatNeedsATranslator>.
        assertNotNull("Should have a translator class", translatorClass);
        // newInstance needs a public no-arg constructor on a static nested class, and MyTranslator
        // has the default one.
        DisplayableTranslator translator = translatorClass.newInstance();
        assertNotNull("Should have a translator", translator);
        assertEquals("Translator didn't work as expected", "TRANSLATED: 10", translator.translate(new MyClassThatNeedsATranslator(10)));
    }
    
    /** Test that it does not find non translators in the list. */
    public void testGetTranslatorMap_TranslatorsMustExtendDisplayableTranslator() throws Exception
    {
        // setup: use live data
        Map<Class, Class<DisplayableTranslator>> translatorMap = DiscoveryAgent.getDisplayableTranslatorMap();
        
        /*
         * execute & verify:
         */
        for(Class translatorClass : translatorMap.values()) {
            // Checks values, not keys. A class is recognised as a translator by its parent class,
            // not by having a translate method.
            assertTrue("Should not have " + ThisIsNotATranslator.class + " as a translator", !translatorClass.equals(ThisIsNotATranslator.class));
        }
    }
    
    /** Test that it does not let you write a translator that translates Object.class */
    public void testGetTranslatorMap_TranslatorsMayNotTranslateObject() throws Exception
    {
        // setup: use live data
        Map<Class, Class<DisplayableTranslator>> translatorMap = DiscoveryAgent.getDisplayableTranslatorMap();
        
        /*
         * execute & verify:
         */
        //make sure object is not in the keyset
        assertEquals("Should not have a translator for " + Object.class, false, 
                translatorMap.containsKey(Object.class));
        
        //make sure our Object translator was skipped
        for(Class translatorClass : translatorMap.values()) {
            assertTrue("Should not have " + NoObjectTranslatorsPlease.class + " as a translator", 
                    !translatorClass.equals(NoObjectTranslatorsPlease.class));
        }
    }
    
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName = new String[] {DiscoveryAgentTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new TestSuite counts zero tests, so this branch always runs and the suite always comes
        // from getSpecificTestMethods.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
        {
            newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(DiscoveryAgentTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
    
}
