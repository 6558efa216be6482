/*
 * JUnit tests that pin down the behavior of ObjectHelper's static utilities: null-tolerant
 * equality and hashing, list joining and truncation, collection and map comparisons, delimited
 * parsing, serialized stream files, number conversion, and mapping a bean to and from Properties.
 * Each test builds its own inputs, calls one or two helper methods and asserts the results. The
 * tests share no mutable state, so they can run in any order. The nested SampleBean and
 * SampleBeanList classes supply getter/setter pairs for the property and emptiness tests. main and
 * suite are the entry points for running the class through DestinyTestRunner or through a suite
 * built by getSpecificTestMethods.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test cases for the {@link ObjectHelper} class.
 */
public class ObjectHelperTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Constructor for ObjectHelperTest.
     * @param name The name of the test method.
     */
    public ObjectHelperTest(String name) {
        super(name);
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are unequal in either order,
     * and equal strings compare equal.
     */
    public void testEquals()
    {
        assertTrue(ObjectHelper.equals(null, null));
        assertTrue(!ObjectHelper.equals("Shiznit", null));
        assertTrue(!ObjectHelper.equals(null, "Shiznit"));
        assertTrue(ObjectHelper.equals("Shiznit", "Shiznit"));
    }

    /**
     * listToString joins the elements with the given separator, and a null or empty list yields
     * null rather than an empty string.
     */
    public void testListToString() throws Exception
    {
        assertNull(ObjectHelper.listToString(" ", null));

        ArrayList<String> list = new ArrayList<String>();
        assertNull(ObjectHelper.listToString(",", list));

        list.add("Monte Carlo");
        assertEquals("Monte Carlo", ObjectHelper.listToString(",", list));

        list.add("Excalibur");
        // The separator goes only between elements, not after the last, so two elements joined
        // with ", " give "Monte Carlo, Excalibur".
        assertEquals("Monte Carlo, Excalibur", ObjectHelper.listToString(", ", list));
    }

    /**
     * containsAny is true when at least one element is shared: src1 {A, B} and find1 {B, C} share
     * B, while find2 {C, D} shares nothing with src1.
     */
    public void testContainsAny() throws Exception
    {
        ArrayList src1 = new ArrayList();
        ArrayList find1 = new ArrayList();
        ArrayList find2 = new ArrayList();

        src1.add("A");
        src1.add("B");

        find1.add("B");
        find1.add("C");

        find2.add("C");
        find2.add("D");

        assertEquals(true, ObjectHelper.containsAny(src1, find1));
        assertEquals(false, ObjectHelper.containsAny(src1, find2));

        // Validate nulls
        assertEquals(false, ObjectHelper.containsAny(null, find1));
        // A null on either side, or on both, must yield false instead of throwing.
        assertEquals(false, ObjectHelper.containsAny(src1, null));
        assertEquals(false, ObjectHelper.containsAny(null, null));

        // Validate empties
        assertEquals(false, ObjectHelper.containsAny(new ArrayList(), find1));
        assertEquals(false, ObjectHelper.containsAny(src1, new ArrayList()));
    }

    public void testTruncateLabelForList()
        throws Exception
    {
        String[] DATA = {
            "No truncate",                         // will not truncate on this string -- too short
            "I will be truncated here, not here.", // will truncate on this string
        };

        List l = new ArrayList();
        l.add(new LongStringLookup(new Long(10), DATA[0]));
        l.add(new LongStringLookup(new Long(11), DATA[1]));

        List l2 = ObjectHelper.truncateLabelForList(l, 24);

        // verify first label untruncated
        LongStringLookup temp = (LongStringLookup)l2.get(0);
        // The result is read back by index, so truncation must keep the order of the input
        // lookups.
        assertEquals(DATA[0], temp.getStringDesc());

        // verify second label truncated
        temp = (LongStringLookup)l2.get(1);
        assertEquals(DATA[1].substring(0, 24)+"...", temp.getStringDesc());
    }

    /**
     * getIterator must never return null: a null collection gives an empty iterator, so callers
     * can loop without a null check.
     */
    public void testGetIterator()
    {
        // handle the null list case
        Iterator itr = ObjectHelper.getIterator(null);
        assertNotNull(itr);
        assertTrue(!itr.hasNext());

        ArrayList list = new ArrayList();
        list.add(new Object());
        itr = ObjectHelper.getIterator(list);
        assertNotNull(itr);
        assertTrue(itr.hasNext());
    }

    public void testGetStringArray()
        throws Exception
    {
        ArrayList list = new ArrayList();
        list.add(new String[] { "Element 1", "Element 2" });
        list.add(new String[] { "Single Element" });
        list.add(new String[] { "1", "2", "3", "4" });
        list.add(null);
        list.add(new String[] { null, "Second Element" });

        // Each list element is a String[] or null. The result has one row per element in list
        // order, each row keeps its own length (2, 1, 4, ...), a null element becomes a null row,
        // and null entries inside a row are kept as they are.
        String[][] expected = ObjectHelper.getStringArrayFromList(list);

        assertNotNull("No expected data found", expected);
        assertEquals("Incorrect array size", 5, expected.length);
        assertEquals("Incorrect 1st element size", 2, expected[0].length);
        assertEquals("Incorrect 2nd element size", 1, expected[1].length);
        assertEquals("Incorrect 3rd element size", 4, expected[2].length);
        assertNull("4th element should be null", expected[3]);
        assertEquals("Incorrect 5th element size", 2, expected[4].length);
        assertNull("1st data of 5th element should be null", expected[4][0]);
        assertNotNull("2nd data of 5th element should not be null", expected[4][1]);
    }

    /**
     * parseDelimitedList converts each token to the requested class, here Long, and the helper
     * checks that 2, 3, 5, 7, 11, 13 come back in input order, so the returned collection must
     * preserve order.
     */
    public void testParseDelimitedList()
        throws Exception
    {
        String str = "2,3,5,7,11,13";
        Collection coll = ObjectHelper.parseDelimitedList(str, Long.class, ',');
        parseDelimitedListTestHelper(coll);

        // The same values split on tab instead of comma must give an identical collection.
        str = "2\t3\t5\t7\t11\t13";
        coll = ObjectHelper.parseDelimitedList(str, Long.class, '\t');
        parseDelimitedListTestHelper(coll);

        str = "2\t3\t5\t7\t11\t13";
        coll = ObjectHelper.parseDelimitedList(str, Long.class, '\t');
        parseDelimitedListTestHelper(coll);
    }

    private void parseDelimitedListTestHelper(Collection coll)
    {
        // The size check runs first, so a wrong count fails with a clear message before
        // iter.next() could throw on a short collection.
        assertEquals("Parsed wrong number of elements", 6, coll.size());
        Iterator iter = coll.iterator();
        assertEquals("Incorrect element in collection", new Long(2), iter.next());
        assertEquals("Incorrect element in collection", new Long(3), iter.next());
        assertEquals("Incorrect element in collection", new Long(5), iter.next());
        assertEquals("Incorrect element in collection", new Long(7), iter.next());
        assertEquals("Incorrect element in collection", new Long(11), iter.next());
        assertEquals("Incorrect element in collection", new Long(13), iter.next());
    }

    public void testReadWriteObjectStreamDifferent()
        throws Exception
    {
        // A mixed list of a String and a Long is written to a temporary file and read back;
        // passing null as the expected class reads every object without a type check.
        File streamFile = FileHelper.createTempFile("object", ".tmp");
        List srcList = new ArrayList();

        try
        {
            srcList.add(new String("First Object"));
            srcList.add(new Long(4));

            ObjectHelper.writeSerializedStreamFile(srcList, streamFile);
            List read = ObjectHelper.readFromSerializedStreamFile(streamFile,null);
            assertEquals("bad count",2,read.size());

            String s = (String)read.get(0);
            assertEquals("First Object", s);

            Long l = (Long)read.get(1) ;
            assertEquals(4, l.longValue());

            // force cast exception
            try
            {
                // The first stored object is a String, so asking for Long.class must raise
                // BaseException.
                read = ObjectHelper.readFromSerializedStreamFile(streamFile, Long.class);
                fail("BaseException expected");
            }
            catch (BaseException ex)
            {
                // ignore
            }
        }
        finally
        {
            // Cleanup sits in finally, so the temporary file is removed whether or not an
            // assertion fails.
            FileHelper.deleteNoThrow(streamFile);
        }
    }

    public void testObjectExistInArray() throws Exception
    {
        Integer[] array = {new Integer(1), new Integer(2)};

        // Membership uses equals, not identity: a fresh Integer(1) matches the array's Integer(1),
        // but Long(1) does not, because Integer.equals rejects other types. A null array yields
        // false.
        assertTrue("Should be object equality", ObjectHelper.isObjectInArray(array, new Integer(1)));
        assertFalse(ObjectHelper.isObjectInArray(array, new Integer(7)));
        assertFalse(ObjectHelper.isObjectInArray(null, null));
        assertFalse(ObjectHelper.isObjectInArray(array, new Long (1)));
    }

    public void testObjectExistInArrayWithStrings() throws Exception
    {
        String[] array = {"ABC", "XYZ"};

        // The same rules hold for strings: "XYZ" is found by equality, "AAA" is absent, and a Long
        // never equals a String.
        assertTrue("Should be object equality", ObjectHelper.isObjectInArray(array, "XYZ"));
        assertFalse(ObjectHelper.isObjectInArray(array, "AAA"));
        assertFalse(ObjectHelper.isObjectInArray(null, null));
        assertFalse(ObjectHelper.isObjectInArray(array, new Long (1)));
    }

    public void testReadWriteObjectStreamSame()
        throws Exception
    {
        File streamFile = FileHelper.createTempFile("object", ".tmp");
        List srcList = new ArrayList();

        try
        {
            srcList.add(new Long(11));
            srcList.add(new Long(4));

            ObjectHelper.writeSerializedStreamFile(srcList, streamFile);
            // When every stored object is a Long, reading with Long.class succeeds and returns the
            // objects in write order, 11 then 4.
            List read = ObjectHelper.readFromSerializedStreamFile(streamFile, Long.class);
            assertEquals("bad count",2,read.size());

            Long l = (Long)read.get(0);
            assertEquals(11, l.longValue());

            l = (Long)read.get(1);
            assertEquals(4, l.longValue());
        }
        finally
        {
            FileHelper.deleteNoThrow(streamFile);
        }
    }

    public void testMakeLongFromObject()
        throws Exception
    {
        // makeLongFromObject returns null for null input or for text that does not parse as a
        // number. It parses numeric strings such as "0" and converts other numbers, such as
        // Integer 7, to Long.
        assertNull(ObjectHelper.makeLongFromObject(null));
        assertNull(ObjectHelper.makeLongFromObject("Fred"));
        assertEquals(new Long(0), ObjectHelper.makeLongFromObject("0"));
        assertEquals(new Long(7), ObjectHelper.makeLongFromObject(new Integer(7)));
    }

    public void testAreListsTheSame()
        throws Exception
    {
        List lhs = new ArrayList();
        lhs.add("Fred");
        lhs.add("George");

        List rhs = new ArrayList();
        rhs.add("George");
        rhs.add("Ringo");

        // Order is ignored, but the contents must match. {Fred, George} against {George, Ringo}
        // differ, and three elements against two still differ. Once both lists hold Fred, George
        // and Ringo, in different orders, they count as the same.
        assertFalse(ObjectHelper.areListsTheSame(lhs, rhs));
        lhs.add("Ringo");

        assertFalse(ObjectHelper.areListsTheSame(lhs, rhs));
        rhs.add("Fred");

        assertTrue(ObjectHelper.areListsTheSame(lhs, rhs));
    }

    public void testCollectionXORUnion()
        throws Exception
    {
        // store some names in a couple of sets
        Set a = new TreeSet();
        a.add("anotb");
        a.add("aandb");

        Set b = new TreeSet();
        b.add("bnota");
        b.add("aandb");

        // collectionXORUnion returns the symmetric difference: from {anotb, aandb} and {bnota,
        // aandb} only anotb and bnota remain, so the size is 2.
        Collection res = ObjectHelper.collectionXORUnion(a, b);

        //1) Returning bad union for non-matching elements
        assertEquals(2, res.size());

        //2) Returning bad union for non-matching elements
        assertTrue(res.contains("anotb"));

        //3) Returning bad union for non-matching elements
        assertTrue(res.contains("bnota"));
    }

    public void testMapXORUnion()
        throws Exception
    {
        // store some names in a couple of maps
        TreeMap a = new TreeMap();
        a.put("anotb", "x");
        a.put("aandb", "x");

        TreeMap b = new TreeMap();
        b.put("bnota", "x");
        b.put("aandb", "y");

        // mapXORUnion keeps only entries whose key is in exactly one map, each with that map's
        // value. aandb is dropped even though its values differ (x against y), so keys alone
        // decide.
        Map res = ObjectHelper.mapXORUnion(a, b);

        //1) Returning bad union for non-matching elements
        assertEquals(2, res.size());

        //2) Returning bad union for non-matching elements
        assertEquals("x", res.get("anotb"));

        //3) Returning bad union for non-matching elements
        assertEquals("x", res.get("bnota"));
    }

    public void testGetObjectHashCode()
    {
        String testMeNull = null;
        // testing with a object that will always generate the same hashCode, no random semantics
        String haveStuff = "haveStuff";

        // getHashCode maps null to 0 and otherwise returns the object's own hashCode.
        assertEquals(0, ObjectHelper.getHashCode(testMeNull));  // testing null
        assertEquals(haveStuff.hashCode(), ObjectHelper.getHashCode(haveStuff)); // testing a object
    }
    public void testGetObjectHashCodeForLists()
    {
        List foo = new ArrayList();
        List<String> bar = new ArrayList<String>();

        String first = "first";
        String second = "second";
        String third = "third";
        String forth = "";  // empty string, not null
        String fifth = null;

        foo.add(first);
        foo.add(second);
        foo.add(third);
        foo.add(forth);
        foo.add(fifth);

        bar.add(first);
        bar.add(second);
        bar.add(third);
        bar.add(forth);
        bar.add(fifth);

        // A raw list and a generic list holding the same elements, including an empty string and a
        // null, must hash equally, so getHashCode has to accept null elements.
        int fooHash = ObjectHelper.getHashCode(foo);
        int barHash = ObjectHelper.getHashCode(bar);
        assertEquals("hash does not match", fooHash, barHash);
    }

    public void testToProperties() throws Exception
    {
        SampleBean bean = new SampleBean();
        bean.setStringObj("MyStringObj");
        bean.setBoolObj(Boolean.FALSE);
        List<Long> myIDs = new ArrayList<Long>();
        myIDs.add(new Long(1));
        myIDs.add(new Long(2));
        bean.setListObj(myIDs);

        // toProperties writes one property per non-null bean property. Strings go in as they are,
        // the Boolean as "false", and a List as its count, then the element class name, then each
        // value in double quotes, giving 2,java.lang.Long,"1","2". A null property gets no key at
        // all.
        Properties p = ObjectHelper.toProperties(bean);
        assertEquals("MyStringObj", p.getProperty("stringObj"));
        assertEquals("false", p.getProperty("boolObj"));
        assertEquals("2,java.lang.Long,\"1\",\"2\"", p.getProperty("listObj"));
        assertNull(p.getProperty("nullObj"));
    }

    public void testFromProperties() throws Exception
    {
        SampleBean bean = new SampleBean();
        bean.setStringObj("MyStringObj");
        bean.setBoolObj(Boolean.FALSE);
        List<Long> myIDs = new ArrayList<Long>();
        myIDs.add(new Long(1));
        myIDs.add(new Long(2));
        bean.setListObj(myIDs);

        Properties p = ObjectHelper.toProperties(bean);

        // fromProperties creates a SampleBean from the text written by toProperties. The list must
        // come back as two Long elements in their original order, and the unset property stays
        // null.
        SampleBean output = (SampleBean)ObjectHelper.fromProperties(SampleBean.class, p);
        assertEquals("MyStringObj", output.getStringObj());
        assertEquals(Boolean.FALSE, output.getBoolObj());
        assertEquals(2, output.getListObj().size());
        assertEquals(new Long(1), output.getListObj().get(0));
        assertEquals(new Long(2), output.getListObj().get(1));
        assertNull(output.getNullObj());
    }

    // A list can only be written if all elements share one type that has a (String) constructor
    public void testToProperties_ListMustHaveValidGeneric() throws Exception
    {
        SampleBeanList list = new SampleBeanList();
        List l = new ArrayList();
        l.add("Hi");
        l.add(new Long(0));
        list.setListObj(l);

        try
        {
            // A String followed by a Long gives two element types, so toProperties must refuse
            // with BaseException.
            ObjectHelper.toProperties(list);
            fail("Expected an exception");
        }
        catch(BaseException ex)
        {
            assertTrue(StringHelper.contains(ex.getMessage(), "Can not toProperties a list containing multiple types"));
        }

        // Element type without a (String) constructor
        l.clear();
        // HashMap is a single type, but it has no constructor taking one String, so it fails the
        // second check.
        l.add(new java.util.HashMap(4));
        try
        {
            ObjectHelper.toProperties(list);
            fail("Expected an exception");
        }
        catch(BaseException ex)
        {
            assertTrue(StringHelper.contains(ex.getMessage(), "Can not toProperties a list whose type does not have a (String) constructor"));
        }

    }

    public void testIsObjectEmpty() throws Exception
    {
        SampleBean bean = new SampleBean();
        // isEmptyObject inspects the bean's properties. Null values, empty lists and maps, and an
        // empty string all count as empty, while the int property is skipped even when set to 2.
        assertTrue(ObjectHelper.isEmptyObject(bean));

        bean.setListObj(new ArrayList());
        bean.setMapObj(new java.util.HashMap());
        assertTrue(ObjectHelper.isEmptyObject(bean));

        bean.setStringObj("");
        assertTrue(ObjectHelper.isEmptyObject(bean));

        bean.setX(2);
        assertTrue("Primitives don't behave, so we ignore them", ObjectHelper.isEmptyObject(bean));
        bean.setStringObj("Hi");
        // One non-empty String is enough to make the bean non-empty.
        assertFalse(ObjectHelper.isEmptyObject(bean));

        bean.setStringObj(null);
        // getListObj returns the list the bean holds, so adding an element here changes the bean's
        // state without calling a setter.
        bean.getListObj().add(new Long(0));
        assertFalse(ObjectHelper.isEmptyObject(bean));

        // A non-empty map alone makes the object non-empty
        bean.setListObj(null);
        bean.getMapObj().put("Hi", "There");
        assertFalse(ObjectHelper.isEmptyObject(bean));
    }

    // An empty list is written as a zero count
    public void testToProperties_EmptyList() throws Exception
    {
        SampleBeanList list = new SampleBeanList();
        List l = new ArrayList();
        list.setListObj(l);

        Properties p = ObjectHelper.toProperties(list);
        assertEquals("0", p.getProperty("listObj"));
    }

    /**
     * Holds a single raw List property, so the tests can store elements of any type, including
     * mixed or unsupported ones.
     */
    public static class SampleBeanList
    {
        private List listObj;

        public List getListObj()
        {
            return listObj;
        }
        public void setListObj(List listObj)
        {
            this.listObj = listObj;
        }
    }

    /**
     * Bean for the property and emptiness tests. It covers a String, a Boolean, a List<Long>, a
     * Map, an Object property the tests never set, and an int primitive.
     */
    public static class SampleBean
    {
        private String stringObj;
        private Boolean boolObj;
        private List<Long> listObj;
        private java.util.Map<String,String> mapObj;
        private Object nullObj;
        private int x;

        public String getStringObj()
        {
            return stringObj;
        }
        public void setStringObj(String stringObj)
        {
            this.stringObj = stringObj;
        }
        public Boolean getBoolObj()
        {
            return boolObj;
        }
        public void setBoolObj(Boolean boolObj)
        {
            this.boolObj = boolObj;
        }
        public List<Long> getListObj()
        {
            return listObj;
        }
        public void setListObj(List<Long> listObj)
        {
            this.listObj = listObj;
        }
        public Object getNullObj()
        {
            return nullObj;
        }
        public void setNullObj(Object nullObj)
        {
            this.nullObj = nullObj;
        }
        public java.util.Map<String, String> getMapObj()
        {
            return mapObj;
        }
        public void setMapObj(java.util.Map<String, String> mapObj)
        {
            this.mapObj = mapObj;
        }

        public int getX()
        {
            return x;
        }
        public void setX(int x)
        {
            this.x = x;
        }
    }

    public void testConvertStringToIntNullSafe() throws Exception
    {
    	// convertStringToIntNullSafe returns the parsed int or the given default. Null,
    	// non-numeric text and "1,000" with a grouping comma all give 595, while "95" gives 95.
    	assertEquals(595, ObjectHelper.convertStringToIntNullSafe(null, 595));
    	assertEquals(595, ObjectHelper.convertStringToIntNullSafe("Fred", 595));
    	assertEquals(595, ObjectHelper.convertStringToIntNullSafe("1,000", 595));
    	assertEquals(95, ObjectHelper.convertStringToIntNullSafe("95", 595));
    }


    public void testIsIntInArray() throws Exception
    {
        // isIntInArray is true only when the value occurs in the array; an empty or null array
        // gives false.
        assertEquals("incorrect value returned",true,ObjectHelper.isIntInArray(1,new int[] {1,2,4}));
        assertEquals("incorrect value returned",false,ObjectHelper.isIntInArray(5,new int[] {1,2,4}));
        assertEquals("incorrect value returned",true,ObjectHelper.isIntInArray(5,new int[] {1,2,4,5,6,7}));
        assertEquals("incorrect value returned",false,ObjectHelper.isIntInArray(5,new int[] {1}));
        assertEquals("incorrect value returned",false,ObjectHelper.isIntInArray(5,new int[] {}));
        assertEquals("incorrect value returned",false,ObjectHelper.isIntInArray(5,null));

    }
    public void testIsLongInArray() throws Exception
    {
        // The same contract as isIntInArray, here for long values.
        assertEquals("incorrect value returned",true,ObjectHelper.isLongInArray(1L,new long[] {1L,2L,4L}));
        assertEquals("incorrect value returned",false,ObjectHelper.isLongInArray(5L,new long[] {1L,2L,4L}));
        assertEquals("incorrect value returned",true,ObjectHelper.isLongInArray(5L,new long[] {1L,2L,4L,5L,6L,7L}));
        assertEquals("incorrect value returned",false,ObjectHelper.isLongInArray(5L,new long[] {1L}));
        assertEquals("incorrect value returned",false,ObjectHelper.isLongInArray(5L,new long[] {}));
        assertEquals("incorrect value returned",false,ObjectHelper.isLongInArray(5L,null));

    }
    public static void main(String[] args) {

        String[] testCaseName = {ObjectHelperTest.class.getName()};
        // Configuration through DestinyConfigurator runs before DestinyTestRunner starts the tests
        // named by this class's name.
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the test suite from the specific test methods of this class.
     * @return              The TestSuite
     */
    public static Test suite() {

        // The test_type system property is read, but the condition below only checks whether it is
        // set.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A new TestSuite counts zero test cases, so this condition holds even when test_type is
        // unset, and the returned suite always comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(ObjectHelperTest.class);
        }

        return newSuite;
    }
}
