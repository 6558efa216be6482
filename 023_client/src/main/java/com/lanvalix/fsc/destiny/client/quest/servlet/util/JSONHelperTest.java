package com.lanvalix.fsc.destiny.client.quest.servlet.util;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.destiny.entity.ejb3.HomeroomVO;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.data.JSONAble;
import com.lanvalix.fsc.destiny.session.common.data.QuestJSONObject;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.json.simple.JSONArray;

/**
 * Test cases for JSONHelper: they check which keys each conversion produces, which value types it
 * produces (numbers come back as strings, booleans stay Boolean), and that order is kept inside
 * arrays.
 */
public final class JSONHelperTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Overwritten on every suite() call; holds the BaseTestSetup wrapper last returned.
     */
    private static BaseTestSetup setup = null;
    
    public JSONHelperTest(String testName) {
        super(testName);
    }

    /*
     * (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    /*
     * (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Tests assertion that the given object is an instance of the given class.
     * @param obj
     * @param expectedClass
     */
    private void assertInstanceOf(Object obj, Class expectedClass) {
        // isAssignableFrom lets subclasses and implementations pass. A null obj throws
        // NullPointerException while the message is built, not an assertion failure.
        assertTrue("Expected " + obj.getClass().getName() + " to be instanceof " + expectedClass.getName(), expectedClass.isAssignableFrom(obj.getClass()));            
    }
    
    /**
     * Tests assertion that the given JSON object contains the given keys.  Also tests that only the given keys
     * are present.
     * @param obj - The JSON object to check
     * @param expectedKeys - The keys we expect to be present in the given JSON object
     */
    private void assertKeys(QuestJSONObject obj, String... expectedKeys) {
        // toArray into a String[] throws ArrayStoreException if any key is not a String.
        String[] keys = (String[]) obj.keySet().toArray(new String[0]);
        // Both arrays are sorted so the comparison ignores key order. This sorts the caller's
        // varargs array in place.
        Arrays.sort(expectedKeys);
        Arrays.sort(keys);
        // The length check comes first so the element loop below cannot index past the end of
        // keys. Any extra or missing key fails here.
        assertEquals("Expected " + expectedKeys.length + " keys but found " + keys.length + " keys.\r\n"
                + "expected: " + StringHelper.arrayToString(expectedKeys) + "\r\n" + "actual: " + StringHelper.arrayToString(keys)
            , expectedKeys.length, keys.length);
        for (int i=0; i < expectedKeys.length; i++) {
            assertEquals(
                "Expected keys did not match actual.\r\n"
                + "expected: " + StringHelper.arrayToString(expectedKeys) + "\r\n"
                + "actual: " + StringHelper.arrayToString(keys)
                , expectedKeys[i], keys[i]);
        }
        
    }
    
    /**
     * Tests conversion of a simple object to JSON.
     * @throws Exception
     */
    public void testConvertObjectToJSON_Simple() throws Exception {
        Simple obj = new Simple(1, "Something Simple");
        QuestJSONObject json = (QuestJSONObject) JSONHelper.convertObjectToJSON(obj);
        assertKeys(json, "simpleInt", "simpleString");
        // The int 1 is expected as the string "1", not as a number.
        assertEquals("1", json.get("simpleInt"));
        assertEquals("Something Simple", json.get("simpleString"));
    }
    /**
     * Represents a simple success object.
     */
    protected class Simple {
        private int simpleInt;
        private String simpleString;
        public Simple(int simpleInt, String simpleString) {
            this.simpleInt = simpleInt;
            this.simpleString = simpleString;
        }
        public int getSimpleInt() {
            return simpleInt;
        }
        public void setSimpleInt(int simpleInt) {
            this.simpleInt = simpleInt;
        }
        public String getSimpleString() {
            return simpleString;
        }
        public void setSimpleString(String simpleString) {
            this.simpleString = simpleString;
        }        
    }

    
    /**
     * Tests converting an object that has a simple array to JSON.
     * @throws Exception
     */
    public void testConvertObjectToJSON_ObjectWithSimpleArray() throws Exception {
        ObjectWithSimpleArray obj = new ObjectWithSimpleArray();
        String[] strings = { "sup d0g", "yo yo", "halla!" };
        obj.setMyStrings(strings);
        QuestJSONObject json = (QuestJSONObject) JSONHelper.convertObjectToJSON(obj);
        assertKeys(json, "myStrings");
        // Test myStrings array is a JSONArray
        assertEquals(true, json.get("myStrings") instanceof JSONArray);
        // Test string values
        assertEquals("[\"sup d0g\",\"yo yo\",\"halla!\"]", json.get("myStrings").toString());
    }
    /**
     * Represents an object with an array in it.
     */
    protected class ObjectWithSimpleArray {
        private String[] myStrings;
        public String[] getMyStrings() {
            return myStrings;
        }
        public void setMyStrings(String[] myStrings) {
            this.myStrings = myStrings;
        }
    }
    
    /**
     * Tests converting an object with a complex array to JSON.
     * @throws Exception
     */
    public void testConvertObjectToJSON_ObjectWithComplexArray() throws Exception {
        ObjectWithComplexArray obj = new ObjectWithComplexArray();    
        // Create an array of any complex objects to use in complex object array
        List<StringStringLookup> list1 = new ArrayList<StringStringLookup>();
        list1.add(new StringStringLookup("0", "zero"));
        list1.add(new StringStringLookup("2", "two"));
        list1.add(new StringStringLookup("4", "four"));
        MyJSONAble[] jsonAbles = { new MyJSONAble("pickles"), new MyJSONAble("mustard") };
        List<StringStringLookup> list2 = new ArrayList<StringStringLookup>();
        list2.add(new StringStringLookup("1", "one"));
        list2.add(new StringStringLookup("3", "three"));
        list2.add(new StringStringLookup("5", "five"));
        MyJSONAble[] jsonAbles2 = { new MyJSONAble("relish"), new MyJSONAble("ketchup") };
        // Create an array of complex objects to assign to ObjectWithComplexArray object
        ComplexObject[] myComplexObjects = { 
                new ComplexObject(list1, jsonAbles, "complex object 1"),
                new ComplexObject(list2, jsonAbles2, "complex object 2")
        };
        obj.setComplexObjs(myComplexObjects);
        // Run the test
        QuestJSONObject json = (QuestJSONObject) JSONHelper.convertObjectToJSON(obj);
        assertKeys(json, "complexObjs");
        assertInstanceOf(json.get("complexObjs"), JSONArray.class);
        JSONArray complexObjArray = (JSONArray) json.get("complexObjs");
        // Arrays inside objects become JSONArray, one element per source element.
        assertEquals(myComplexObjects.length, complexObjArray.size());
        // Iterate over array
        for (int i=0; i < complexObjArray.size(); i++) {
            // Elements are compared by index, so the conversion must keep array order.
            validateComplexObject(myComplexObjects[i], complexObjArray.get(i));
        }        
    }
    /**
     * Helper method to validate JSON object for converted ComplexObject.
     * @param expected - Expected state of the complex object before conversion.
     * @param actual - The actual JSON object after converting the expected.
     */
    protected void validateComplexObject(ComplexObject expected, Object actual) {
        assertInstanceOf(actual, QuestJSONObject.class);
        QuestJSONObject jsonObject = (QuestJSONObject) actual;
        // noGetterOrSetter is a public field with no getter and must not appear as a key. Only
        // getter-backed properties are expected.
        assertKeys(jsonObject, "lookups", "myJSONs");
        assertInstanceOf(jsonObject.get("lookups"), JSONArray.class);
        JSONArray lookupsArray = (JSONArray) jsonObject.get("lookups");
        assertEquals(expected.getLookups().size(), lookupsArray.size());
        for (int i=0; i < lookupsArray.size(); i++) {
            // The lookups List must also keep its order; each StringStringLookup becomes an object
            // keyed by its getter names.
            StringStringLookup myExpected = (StringStringLookup) expected.getLookups().get(i);
            assertInstanceOf(lookupsArray.get(i), QuestJSONObject.class);
            QuestJSONObject myActual = (QuestJSONObject) lookupsArray.get(i);
            assertEquals(myExpected.getStringCode(), myActual.get("stringCode"));
            assertEquals(myExpected.getStringDesc(), myActual.get("stringDesc"));            
        }
        assertInstanceOf(jsonObject.get("myJSONs"), JSONArray.class);
        JSONArray myJSONsArray = (JSONArray) jsonObject.get("myJSONs");
        assertEquals(expected.getMyJSONs().length, myJSONsArray.size());
        for (int i=0; i < myJSONsArray.size(); i++) {
            MyJSONAble myExpected = expected.getMyJSONs()[i];
            assertInstanceOf(myJSONsArray.get(i), QuestJSONObject.class);
            QuestJSONObject myActual = (QuestJSONObject) myJSONsArray.get(i);
            // A JSONAble element is expected to equal its own toJSON() result. For example,
            // "pickles" gives {"myData": "6969pickles"}, even though MyJSONAble has no getters.
            assertEquals(myExpected.toJSON(), myActual);
        }
        
    }
    /**
     * Represents an object that has an array as a data member.
     */
    protected class ObjectWithComplexArray {
        private ComplexObject[] complexObjs;
        public ComplexObject[] getComplexObjs() {
            return complexObjs;
        }

        public void setComplexObjs(ComplexObject[] complexObjs) {
            this.complexObjs = complexObjs;
        }        
    }
    /**
     * Represents an object that has data members with arrays of different types.
     */
    protected class ComplexObject {
        private List<StringStringLookup> lookups;
        private MyJSONAble[] myJSONs;
        public String noGetterOrSetter;
        public ComplexObject(List<StringStringLookup> lookups, MyJSONAble[] myJSONs, String noGetterOrSetter) {
            this.lookups = lookups;
            this.myJSONs = myJSONs;
            this.noGetterOrSetter = noGetterOrSetter;
        }
        public List<StringStringLookup> getLookups() {
            return lookups;
        }
        public void setLookups(List<StringStringLookup> lookups) {
            this.lookups = lookups;
        }
        public MyJSONAble[] getMyJSONs() {
            return myJSONs;
        }
        public void setMyJSONs(MyJSONAble[] myJSONs) {
            this.myJSONs = myJSONs;
        }                
    }
    /**
     * An implementation of JSONAble so we can use array to test conversion of array of JSONAble's
     */
    protected class MyJSONAble implements JSONAble {
        private String myJSONAbleString;
        public MyJSONAble(String myJSONAbleString) {
            this.myJSONAbleString = myJSONAbleString;
        }
        @Override
        public QuestJSONObject toJSON() {
            QuestJSONObject json = new QuestJSONObject();
            // The literal prefix makes the toJSON() output differ from the raw field, so the test
            // can tell whether toJSON() was used.
            json.put("myData", "6969" + myJSONAbleString);
            return json;
        }        
    }
    /**
     * Tests converting an object with a member variable that needs a Translator to JSON.
     * @throws Exception
     */
    public void testConvertObjectToJSON_TranslatableObject() throws Exception {
        // Create a VO to send through
        HomeroomVO vo = (HomeroomVO) EJBHelper.getVO(HomeroomVO.class);
        vo.setHomeroomID(12345L);
        vo.setName("Home");
        vo.setPatronID(852L);
        vo.setSiteID(100L);
        // Create our test object and convert it
        ClassWithTranslatable cwt = new ClassWithTranslatable(vo, "DOOM!");
        QuestJSONObject json = (QuestJSONObject) JSONHelper.convertObjectToJSON(cwt);
        // The nested VO must come back as a nested QuestJSONObject, not as a string or a flattened
        // set of keys.
        assertKeys(json, "myStringOfDoom", "vo");
        assertEquals("DOOM!", json.get("myStringOfDoom"));
        // nameSortKey is never set but must still be present as a key with a null value.
        assertKeys((QuestJSONObject) json.get("vo"), "homeroomID", "name", "nameSortKey", "patronID", "siteID");
        json = (QuestJSONObject) json.get("vo");
        // Long IDs are expected as decimal strings; 12345L becomes "12345".
        assertEquals("12345", json.get("homeroomID"));
        assertEquals("Home", json.get("name"));
        assertEquals(null, json.get("nameSortKey"));
        assertEquals("852", json.get("patronID"));
        assertEquals("100", json.get("siteID"));
    }
    /**
     * Represents a class that has a member variable with a VO.
     */
    protected class ClassWithTranslatable {
        private HomeroomVO vo;
        private String myStringOfDoom;
        public ClassWithTranslatable(HomeroomVO vo, String myStringOfDoom) {
            this.vo = vo;
            this.myStringOfDoom = myStringOfDoom;
        }
        public HomeroomVO getVo() {
            return vo;
        }
        public void setVo(HomeroomVO vo) {
            this.vo = vo;
        }
        public String getMyStringOfDoom() {
            return myStringOfDoom;
        }
        public void setMyStringOfDoom(String myStringOfDoom) {
            this.myStringOfDoom = myStringOfDoom;
        }
    }
    
    /**
     * Tests for converting an EntityVO object to JSON.
     * @throws Exception
     */
    public void testConvertObjectToJSON_EntityVO() throws Exception {
        // Same VO values as the nested case, converted at top level. Both must give the same keys
        // and values.
        HomeroomVO vo = (HomeroomVO) EJBHelper.getVO(HomeroomVO.class);
        vo.setHomeroomID(12345L);
        vo.setName("Home");
        vo.setPatronID(852L);
        vo.setSiteID(100L);
        QuestJSONObject json = (QuestJSONObject) JSONHelper.convertObjectToJSON(vo);
        assertKeys(json, "homeroomID", "name", "nameSortKey", "patronID", "siteID");
        assertEquals("12345", json.get("homeroomID"));
        assertEquals("Home", json.get("name"));
        assertEquals(null, json.get("nameSortKey"));
        assertEquals("852", json.get("patronID"));
        assertEquals("100", json.get("siteID"));
    }

    /**
     * Tests converting a simple string object to JSON.  The value is wrapped in a JSON object under the key "value".
     * @throws Exception
     */
    public void testConvertObjectToJSON_String() throws Exception {
        String myString = "lollypop";
        // A bare scalar is not a bean, so the result wraps it in a single "value" key.
        QuestJSONObject json = (QuestJSONObject) JSONHelper.convertObjectToJSON(myString);
        assertKeys(json, "value");
        assertEquals("lollypop", json.get("value"));
    }
    
    /**
     * Tests converting a simple boolean object to JSON.  The value is wrapped in a JSON object under the key "value".
     * @throws Exception
     */
    public void testConvertObjectToJSON_Boolean() throws Exception {
        boolean bool = false;
        QuestJSONObject json = (QuestJSONObject) JSONHelper.convertObjectToJSON(bool);
        assertKeys(json, "value");
        // Unlike int and long properties, a boolean keeps its Boolean type. The cast would fail if
        // it came back as a string.
        assertEquals(false, ((Boolean) json.get("value")).booleanValue());
    }
    
    /**
     * Tests converting a simple array with complex objects to JSONArray.
     * @throws Exception
     */
    public void testConvertObjectToJSON_JSONArray() throws Exception {
        Simple[] simples = {
                new Simple(1, "one")
                ,new Simple(2, "two")
                ,new Simple(3, "three")
        };
        // A top-level array returns a JSONArray rather than a QuestJSONObject, so the result is
        // kept as Object until checked.
        Object obj = JSONHelper.convertObjectToJSON(simples);
        assertInstanceOf(obj, JSONArray.class);
        JSONArray resultArray = (JSONArray) obj;
        assertEquals(simples.length, resultArray.size());
        for (int i=0; i < simples.length; i++) {
            assertInstanceOf(resultArray.get(i), QuestJSONObject.class);
            QuestJSONObject jsonObj = (QuestJSONObject) resultArray.get(i);
            assertKeys(jsonObj, "simpleInt", "simpleString");
            // String.valueOf matches the string form expected for int properties; for example, 2
            // is expected as "2".
            assertEquals(String.valueOf(simples[i].getSimpleInt()), jsonObj.get("simpleInt"));
            assertEquals(String.valueOf(simples[i].getSimpleString()), jsonObj.get("simpleString"));
        }
    }
    
    /**
     * Tests that passing in an object that's already a QuestJSONObject doesn't cause problem(s).
     * @throws Exception
     */
    public void testConvertObjectAlreadyJSON() throws Exception {
    	QuestJSONObject myJSON = new QuestJSONObject();
    	myJSON.put("myData", "myValue");
    	// An input that is already a QuestJSONObject must keep its own keys, not be treated as a
    	// bean with getters.
    	QuestJSONObject result = (QuestJSONObject) JSONHelper.convertObjectToJSON(myJSON);
    	assertKeys(result, "myData");
    	assertEquals("myValue", result.get("myData"));
    }
    
	/**
	 * Tests convert internal QuestJSONObject var.
	 * @throws Exception
	 */
	public void testConvertObjectWithInternalQuestJSONObject() throws Exception {
		ClassWithJSONObjectMember testObject = new ClassWithJSONObjectMember();
		QuestJSONObject myJSON = new QuestJSONObject();
		myJSON.put("myData", "myValue");
		testObject.setMemberJSON(myJSON);
		QuestJSONObject result = (QuestJSONObject) JSONHelper.convertObjectToJSON(testObject);
		// The key comes from the getMemberJSON getter; the nested QuestJSONObject must keep its
		// contents.
		assertKeys(result, "memberJSON");
		QuestJSONObject memberJSON = (QuestJSONObject) result.get("memberJSON");
		assertKeys(memberJSON, "myData");
		assertEquals("myValue", memberJSON.get("myData"));
    }
	/**
	 * Represents any object with a QuestJSONObject member.
	 */
	protected class ClassWithJSONObjectMember {
		QuestJSONObject memberJSON;
		public void setMemberJSON(QuestJSONObject memberJSON) {
			this.memberJSON = memberJSON;
		}
		public QuestJSONObject getMemberJSON() {
			return memberJSON;
		}
	}
    //this class should NOT be assignable from MyClassThatNeedsATranslator
    public static class MyGenericClassNotAssignable<T>{
        private Double myDoubleValue;
    }
    
    //this class should be assignable from MyClassThatNeedsATranslator
    public static class MyGenericClassAssignable<T> extends DiscoveryAgentTest.MyClassThatNeedsATranslator{
        public MyGenericClassAssignable(Integer myValue){
            super(myValue);
        }
    }
    
    public void testGetTranslatorClassWithGenerics() throws Exception {
        MyGenericClassNotAssignable<DiscoveryAgentTest.MyClassThatNeedsATranslator> c1 = new MyGenericClassNotAssignable<DiscoveryAgentTest.MyClassThatNeedsATranslator>();
        MyGenericClassAssignable<DiscoveryAgentTest.MyClassThatNeedsATranslator> c2 = new MyGenericClassAssignable<DiscoveryAgentTest.MyClassThatNeedsATranslator>(1);
        // Lookup goes by the runtime class, and generic type arguments are erased there. So c1
        // gets no translator even though its type argument has one.
        assertNull(JSONHelper.getTranslatorClass(c1.getClass()));
        // c2 inherits from DiscoveryAgentTest.MyClassThatNeedsATranslator, so the lookup must find
        // DiscoveryAgentTest.MyTranslator.
        assertEquals(DiscoveryAgentTest.MyTranslator.class, JSONHelper.getTranslatorClass(c2.getClass()));        
    }
    
   /**
    * Lets this class run alone outside a suite runner.
    */
   public static void main(String[] args) {
       // Load log4j configuration file
       DestinyConfigurator.configure();
       // DestinyTestRunner receives the class name as its argument, the same way it would from the
       // command line. Logging is configured first so output from the tests is set up before they
       // run.
       String[] testCaseName = { JSONHelperTest.class.getName() };
       DestinyTestRunner.main(testCaseName);
   }
   
   /**
    *  Suite for inserting test methods.
    * @return The test suite.
    */
   public static Test suite() {
       // Get the test type
       String testType = System.getProperty("test_type");
       // Get the test methods defined for this class.
       TestSuite newSuite = new TestSuite();
       if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
           newSuite = DestinyTestCase.getSpecificTestMethods(JSONHelperTest.class);
       }
       // Create the TestSetup object with the testsuite.
       setup = new BaseTestSetup(newSuite);
       return setup;
   }

}
