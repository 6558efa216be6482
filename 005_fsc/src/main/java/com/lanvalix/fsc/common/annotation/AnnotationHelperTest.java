/*
 * Unit tests for AnnotationHelper, which finds annotations on a class's methods and fields by
 * reflection. The class is its own fixture. Its annotated and unannotated fields, its static
 * constants and its overloaded methods are the targets each test hands to the helper, through
 * AnnotationHelperTest.class or getClass(). The tests cover presence checks, retrieval of a given
 * annotation type, reverse lookup of a static field by its value (optionally narrowed by a name
 * prefix) and collection of annotations across prefixed static fields. Ambiguous method lookups
 * are expected to raise IllegalArgumentException, while ambiguous or missing field lookups are
 * expected to raise NoSuchFieldException.
 */
package com.lanvalix.fsc.common.annotation;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;

import java.util.Map;

import junit.awtui.TestRunner;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Test for the AnnotationHelper
 *
 */
public class AnnotationHelperTest extends TestCase
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";


    /**
     * Public instance field carrying TestFieldMarker and nothing else, so lookups for
     * TestFieldAnnotationWithElements on it are expected to return null. Its name is also passed
     * to the method lookups to show they do not fall through to fields.
     */
    @TestFieldMarker
    public Object anAnnotatedField;

    /**
     * Unannotated counterpart used for the negative presence and retrieval checks.
     */
    public Object anUnAnnotatedField;

    /**
     * Private annotated field; the tests expect the field lookups to see it even though it is not
     * public.
     */
    @TestFieldMarker
    private Object aPrivateField;


    /**
     * Constructor
     *
     * @param name String test method name
     */
    public AnnotationHelperTest(String name)
    {
        // JUnit 3 selects the test method to run from this name.
        super(name);
    }

    /**
     * The fixtures are fields and methods declared on the class itself, so no per-test preparation
     * is needed.
     */
    @Override
    protected void setUp()
    { }

    /**
     * Nothing is created in setUp, so there is nothing to release here.
     */
    @Override
    protected void tearDown()
    { }


    /**
     * The only public static annotated field holding "abc", so a value lookup for "abc" has
     * exactly one match.
     */
    @TestFieldMarker
    public static String aStaticAnnotatedField = "abc";
    /**
     * Unannotated static int; the test looks it up with the long value 2L and expects null rather
     * than an exception.
     */
    public static int aStaticUnAnnotatedField = 2;
    /**
     * Private static annotated field holding "123"; the test expects a lookup for "123" to raise
     * NoSuchFieldException, because this value is not visible through the public static fields.
     */
    @TestFieldMarker
    private static String aPrivateStaticField = "123";

    /**
     * Three PREFIX1 fields hold "def": two carry TestFieldMarker and one carries
     * TestFieldAnnotationWithElements. A marker lookup under PREFIX1 therefore has two matches and
     * is expected to fail, while a lookup for the other annotation has one.
     */
    @TestFieldMarker
    public static String PREFIX1_StaticAnnotatedField = "def";
    @TestFieldMarker
    public static String PREFIX1_StaticAnnotatedField2 = "def";
    @TestFieldAnnotationWithElements
    public static String PREFIX1_StaticAnnotatedField3 = "def";
    /**
     * The only field holding "efg". It carries TestFieldMarker, so the prefix-less lookup for
     * TestFieldAnnotationWithElements with "efg" expects null.
     */
    @TestFieldMarker
    public static String PREFIX1_StaticAnnotatedField4 = "efg";
    /**
     * Single "def" field under PREFIX2 with TestFieldAnnotationWithElements, which gives the
     * one-match case for that prefix.
     */
    @TestFieldAnnotationWithElements
    public static String PREFIX2_StaticAnnotatedField = "def";
    /**
     * Holds "def" but has no annotation, so the PREFIX3 lookup expects null rather than an
     * exception.
     */
    public static String PREFIX3_StaticAnnotatedField = "def";
    /**
     * Four PREFIXBLAH fields, each with TestFieldMarker; the prefix collection test expects a map
     * of size 4.
     */
    @TestFieldMarker
    public static String PREFIXBLAH_StaticAnnotatedField1 = "1";
    @TestFieldMarker
    public static String PREFIXBLAH_StaticAnnotatedField2 = "2";
    @TestFieldMarker
    public static String PREFIXBLAH_StaticAnnotatedField3 = "3";
    @TestFieldMarker
    public static String PREFIXBLAH_StaticAnnotatedField4 = "4";
    /**
     * Three PREFIXWOW fields with TestFieldMarker; the collection test expects a map of size 3.
     */
    @TestFieldMarker
    public static String PREFIXWOW_StaticAnnotatedField1 = "1";
    @TestFieldMarker
    public static String PREFIXWOW_StaticAnnotatedField2 = "2";
    @TestFieldMarker
    public static String PREFIXWOW_StaticAnnotatedField3 = "3";
    /**
     * Three PREFIXZAZ fields with no annotation. The collection test expects an empty map here,
     * not an exception.
     */
    public static String PREFIXZAZ_StaticAnnotatedField1 = "1";
    public static String PREFIXZAZ_StaticAnnotatedField2 = "2";
    public static String PREFIXZAZ_StaticAnnotatedField3 = "3";


    /**
     * Single overload carrying only TestMethodMarker, so a lookup by name alone is unambiguous and
     * a lookup for TestMethodAnnotationWithElements on it returns null.
     */
    @TestMethodMarker
    public void anAnnotatedMethod()
    { }

    /**
     * Four overloads share this name: no arguments, String, int and long. A lookup by name alone
     * is expected to raise IllegalArgumentException. Three overloads take a single parameter.
     */
    @TestMethodMarker
    public void aMethodWithMultipleSignatures()
    { }

    @TestMethodMarker
    public void aMethodWithMultipleSignatures(String arg)
    { }

    @TestMethodMarker
    public void aMethodWithMultipleSignatures(int arg)
    { }

    /**
     * The long overload carries only TestMethodAnnotationWithElements, with explicit element
     * values, and no TestMethodMarker.
     */
    @TestMethodAnnotationWithElements(stringElement = "bob", intElement = 1)
    public void aMethodWithMultipleSignatures(long arg)
    { }

    /**
     * Unannotated method for the negative case of isMethodAnnotated.
     */
    public void anUnAnnotatedMethod()
    { }

    /**
     * Carries two annotations; testGetMethodAnnotation retrieves each type separately and expects
     * both to be found.
     */
    @TestMethodMarker
    @TestMethodAnnotationWithElements
    public void aMethodWithMoreThanOneAnnotation()
    { }

    /**
     * Private annotated method that the presence test passes by name, so the lookup has to reach
     * declared private methods.
     */
    @TestMethodMarker
    private void aPrivateAnnotatedMethod()
    { }

    /**
     * Test isMethodAnnotated()
     *
     * @throws Exception exception
     */
    public void testIsMethodAnnotated() throws Exception
    {
        try {
            // An unknown name is expected to produce NoSuchMethodException, not false.
            AnnotationHelper.isMethodAnnotated(AnnotationHelperTest.class, "bobJoeDirt");
            fail("Expected a NoSuchMethodException");
        }
        catch (NoSuchMethodException ex) {
            // Expected
        }

        assertTrue("Method should be annotated", AnnotationHelper.isMethodAnnotated
                (AnnotationHelperTest.class, "anAnnotatedMethod"));
        assertFalse("Method should not be annotated", AnnotationHelper.isMethodAnnotated
                (AnnotationHelperTest.class, "anUnAnnotatedMethod"));

        // Make sure a field does not incorrectly return true
        try {
            // The name belongs to an annotated field, so a method lookup must not match it and is
            // expected to report the method as missing.
            AnnotationHelper.isMethodAnnotated(AnnotationHelperTest.class, "anAnnotatedField");
            fail("Annotated field should not return false positive");
        }
        catch (NoSuchMethodException ex) {
            // Expected (method should not exist)
        }

        // Private methods should also be annotated
        AnnotationHelper.isMethodAnnotated(AnnotationHelperTest.class, "aPrivateAnnotatedMethod");
    }

    /**
     * Test isMethodAnnotated()
     *
     * @throws Exception exception
     */
    public void testIsMethodAnnotatedMultipleSignatures() throws Exception
    {
        try {
            // Name-only lookup over four overloads is ambiguous, so an exception is expected
            // rather than a guess.
            AnnotationHelper.isMethodAnnotated(AnnotationHelperTest.class, "aMethodWithMultipleSignatures");
            fail("We should have gotten an IllegalArgumentException");
        }
        catch (IllegalArgumentException ex) {
            // Expected
        }

        // All methods are annotated with the same annotation, so we can just check one in each case
        assertTrue("Should get an annotation on the method with no args",
                   AnnotationHelper.isMethodAnnotated(AnnotationHelperTest.class, "aMethodWithMultipleSignatures", new Integer(0)));
        // The test passes an Integer here instead of parameter classes. It expects a match for 0,
        // and for 1 it accepts IllegalArgumentException, since three overloads take one parameter.
        try {
            AnnotationHelper.isMethodAnnotated(AnnotationHelperTest.class, "aMethodWithMultipleSignatures", new Integer(1));
        }
        catch (IllegalArgumentException ex) {
            // Expected no args methods could match no args meaning we have two matches, which is an error
        }
        // Passing parameter types narrows the lookup to exactly one overload. The String and int
        // overloads both carry TestMethodMarker.
        assertTrue("Should get an annotation on the method with the String arg",
                   AnnotationHelper.isMethodAnnotated(AnnotationHelperTest.class, "aMethodWithMultipleSignatures", String.class));
        assertTrue("Should get an annotation on the method with the int arg",
                   AnnotationHelper.isMethodAnnotated(AnnotationHelperTest.class, "aMethodWithMultipleSignatures", int.class));
    }

    /**
     * Test getMethodAnnotation()
     *
     * @throws Exception exception
     */
    public void testGetMethodAnnotation() throws Exception
    {
        // Retrieval returns the annotation instance when the method carries the requested type and
        // null when it does not, as the following checks expect.
        assertNotNull("this should be a valid annotation",
                      AnnotationHelper.getMethodAnnotation(AnnotationHelperTest.class, TestMethodMarker.class, "anAnnotatedMethod"));

        // make sure we cant find fields this way
        try {
            AnnotationHelper.getMethodAnnotation(AnnotationHelperTest.class, TestFieldMarker.class, "anAnnotatedField");
            fail("should not have found a method named anAnnotatedField");
        }
        catch (NoSuchMethodException ex) {
            // make sure we cant find it on a method
        }

        // The method exists but lacks this annotation type, so null is expected instead of an
        // exception.
        assertNull("this should be a valid annotation",
                   AnnotationHelper.getMethodAnnotation(AnnotationHelperTest.class, TestMethodAnnotationWithElements.class, "anAnnotatedMethod"));

        assertNotNull("this should be a valid annotation",
                      AnnotationHelper.getMethodAnnotation(AnnotationHelperTest.class, TestMethodMarker.class, "aMethodWithMoreThanOneAnnotation"));

        assertNotNull("this should be a valid annotation",
                      AnnotationHelper.getMethodAnnotation(AnnotationHelperTest.class, TestMethodAnnotationWithElements.class, "aMethodWithMoreThanOneAnnotation"));

    }

    /**
     * Test getMethodAnnotation()
     *
     * @throws Exception exception
     */
    public void testGetMethodAnnotationMultipleSignatures() throws Exception
    {
        try {
            // Same ambiguity rule as in isMethodAnnotated: a name-only lookup over overloads is
            // expected to throw.
            AnnotationHelper.getMethodAnnotation(AnnotationHelperTest.class, TestMethodMarker.class, "aMethodWithMultipleSignatures");
            fail("We should have gotten an IllegalArgumentException");
        }
        catch (IllegalArgumentException ex) {
            // Expected
        }

        assertNotNull("Should get an annotation on the method with no args",
                      AnnotationHelper.getMethodAnnotation(AnnotationHelperTest.class, TestMethodMarker.class, "aMethodWithMultipleSignatures", new Integer(0)));
        try {
            AnnotationHelper.getMethodAnnotation(AnnotationHelperTest.class, TestMethodMarker.class, "aMethodWithMultipleSignatures", new Integer(1));
        }
        catch (IllegalArgumentException ex) {
            // Expected no args methods could match no args meaning we have two matches, which is an error
        }
        assertNotNull("Should get an annotation on the method with the String arg",
                      AnnotationHelper.getMethodAnnotation(AnnotationHelperTest.class, TestMethodMarker.class, "aMethodWithMultipleSignatures", String.class));
        assertNotNull("Should get an annotation on the method with the int arg",
                      AnnotationHelper.getMethodAnnotation(AnnotationHelperTest.class, TestMethodMarker.class, "aMethodWithMultipleSignatures", int.class));
    }

    /**
     * Test isFieldAnnotated()
     *
     * @throws Exception exception
     */
    public void testIsFieldAnnotated() throws Exception
    {
        try {
            // An unknown field name is expected to produce NoSuchFieldException.
            AnnotationHelper.isFieldAnnotated(AnnotationHelperTest.class, "bobJoeDirt");
        }
        catch (NoSuchFieldException ex) {
            // Expected
        }

        assertTrue("Field should be annotated", AnnotationHelper.isFieldAnnotated
                (AnnotationHelperTest.class, "anAnnotatedField"));
        assertFalse("Field should not be annotated", AnnotationHelper.isFieldAnnotated
                (AnnotationHelperTest.class, "anUnAnnotatedField"));

        // Make sure a method does not incorrectly return true
        try {
            // The name belongs to an annotated method, so a field lookup is expected to report the
            // field as missing.
            AnnotationHelper.isFieldAnnotated(AnnotationHelperTest.class, "anAnnotatedMethod");
            fail("Annotated method should not return false positive");
        }
        catch (NoSuchFieldException ex) {
            // Expected (field should not exist)
        }

        // Private fields should also be annotated
        assertTrue("Private Field should be annotated", AnnotationHelper.isFieldAnnotated
                (AnnotationHelperTest.class, "aPrivateField"));
    }

    /**
     * Test getFieldAnnotation()
     *
     * @throws Exception exception
     */
    public void testGetFieldAnnotation() throws Exception
    {
        try {
            AnnotationHelper.getFieldAnnotation(AnnotationHelperTest.class, TestFieldMarker.class, "bobJoeDirt");
        }
        catch (NoSuchFieldException ex) {
            // Expected
        }

        assertNotNull("Field should be annotated", AnnotationHelper.getFieldAnnotation(AnnotationHelperTest.class, TestFieldMarker.class, "anAnnotatedField"));
        // The field exists and is annotated, but not with this type, so null is expected.
        assertNull("Field should not be annotated", AnnotationHelper.getFieldAnnotation(AnnotationHelperTest.class, TestFieldAnnotationWithElements.class, "anAnnotatedField"));
        assertNull("Field should not be annotated", AnnotationHelper.getFieldAnnotation(AnnotationHelperTest.class, TestFieldMarker.class, "anUnAnnotatedField"));

        // Make sure a method does not incorrectly return true
        try {
            // Repeats the field-versus-method check from testIsFieldAnnotated, using the presence
            // call.
            AnnotationHelper.isFieldAnnotated(AnnotationHelperTest.class, "anAnnotatedMethod");
            fail("Annotated method should not return false positive");
        }
        catch (NoSuchFieldException ex) {
            // Expected (field should not exist)
        }

        // Private fields should also be annotated
        assertNotNull("Private Field should be annotated", AnnotationHelper.getFieldAnnotation(AnnotationHelperTest.class, TestFieldMarker.class, "aPrivateField"));
    }

    /**
     * Test getAnnotationForStaticFieldWithValue()
     *
     * @throws Exception exception
     */
    public void testGetAnnotationForStaticField() throws Exception
    {
        // Reverse lookup: the helper scans static fields for the given value and returns the
        // requested annotation from the single match.
        assertNotNull("we expect to get the annotation for the static field",
                              AnnotationHelper.getAnnotationForStaticFieldWithValue(AnnotationHelperTest.class, TestFieldMarker.class, "abc"));

        assertNull("we shouldnt get the annotation on a static field with no marker",
                              AnnotationHelper.getAnnotationForStaticFieldWithValue(AnnotationHelperTest.class, TestFieldMarker.class, 2L));

        try {
            // No static field holds this value, so NoSuchFieldException is expected instead of
            // null.
            AnnotationHelper.getAnnotationForStaticFieldWithValue(this.getClass(), TestFieldMarker.class, 1324L);
            fail("we expected an exception when trying to get an undefined field value");
        } catch (NoSuchFieldException e) { }

        try {
            AnnotationHelper.getAnnotationForStaticFieldWithValue(this.getClass(), TestFieldMarker.class, "123123");
            fail("we expected an exception when trying to get an undefined field value");
        } catch (NoSuchFieldException e) { }


        try {
            // A null value is expected to be treated like an unmatched value and to raise
            // NoSuchFieldException.
            AnnotationHelper.getAnnotationForStaticFieldWithValue(this.getClass(), TestFieldMarker.class, null);
            fail("we expected an exception when trying to get an undefined field value");
        } catch (NoSuchFieldException e) { }

        try {
            AnnotationHelper.getAnnotationForStaticFieldWithValue(this.getClass(), TestFieldMarker.class, "123");
            fail("we can't see the values of private fields");
        } catch (NoSuchFieldException e) { }

    }

    /**
     * Test getAnnotationForStaticFieldWithValue() with multiple matches
     *
     * @throws Exception exception
     */
    public void testGetAnnotationForStaticFieldMultipleValues() throws Exception
    {
        // we have multiple fields with the same value so we should see an exception
        try {
            // Without a prefix, two static fields holding "def" carry TestFieldMarker, so the
            // lookup cannot choose one and is expected to throw.
            AnnotationHelper.getAnnotationForStaticFieldWithValue(AnnotationHelperTest.class, TestFieldMarker.class, "def");
            fail("We have two matching fields, so we should get an exception");
        } catch (NoSuchFieldException ex) { }
    }

    /**
     * Test getAnnotationForStaticFieldWithValue() with the prefix
     *
     * @throws Exception exception
     */
    public void testGetAnnotationForStaticFieldWithPrefix() throws Exception
    {
        // we have multiple fields with the same value so we should see an exception
        try {
            // Even within PREFIX1, two "def" fields carry TestFieldMarker, so the prefix does not
            // remove the ambiguity for this annotation type.
            AnnotationHelper.getAnnotationForStaticFieldWithValue(AnnotationHelperTest.class, TestFieldMarker.class, "PREFIX1", "def");
            fail("We have two matching fields, so we should get an exception");
        } catch (NoSuchFieldException ex) { }

        // Only one PREFIX1 field holding "def" carries TestFieldAnnotationWithElements, so the
        // match is unique.
        assertNotNull("we should find the one annotation",
                              AnnotationHelper.getAnnotationForStaticFieldWithValue(AnnotationHelperTest.class, TestFieldAnnotationWithElements.class, "PREFIX1", "def"));
        assertNotNull("we should find the one annotation",
                              AnnotationHelper.getAnnotationForStaticFieldWithValue(AnnotationHelperTest.class, TestFieldAnnotationWithElements.class, "PREFIX2", "def"));
        assertNull("we should not find the annotation",
                              AnnotationHelper.getAnnotationForStaticFieldWithValue(AnnotationHelperTest.class, TestFieldAnnotationWithElements.class, "PREFIX3", "def"));
        assertNull("we should not find the annotation",
                              AnnotationHelper.getAnnotationForStaticFieldWithValue(AnnotationHelperTest.class, TestFieldAnnotationWithElements.class, "", "efg"));
    }


    /**
     * Test getAnnotationsForStaticFieldWithPrefix()
     *
     * @throws Exception exception
     */
    public void testGetAnnotationsForStaticFieldWithPrefix() throws Exception
    {
        // input cases
        try {
            // A call without a prefix; the test accepts NoSuchFieldException but does not require
            // it.
            AnnotationHelper.getAnnotationsForStaticFields(this.getClass(), TestFieldMarker.class);
        } catch (NoSuchFieldException ex) { }

        // Returns a map with one entry per static field under the prefix that carries the
        // annotation; the four PREFIXBLAH fields give size 4.
        Map m = AnnotationHelper.getAnnotationsForStaticFieldWithPrefix(this.getClass(), TestFieldMarker.class, "PREFIXBLAH");
        assertNotNull(m);
        assertEquals(4, m.size());

        m = AnnotationHelper.getAnnotationsForStaticFieldWithPrefix(this.getClass(), TestFieldMarker.class, "PREFIXWOW");
        assertNotNull(m);
        assertEquals(3, m.size());

        try {
            // No field starts with this prefix; the test tolerates NoSuchFieldException for this
            // case.
            AnnotationHelper.getAnnotationsForStaticFieldWithPrefix(this.getClass(), TestFieldMarker.class, "GARBAGE");
        } catch (NoSuchFieldException ex) { }

        // The PREFIXZAZ fields exist but none are annotated, so an empty map is expected rather
        // than an exception.
        m = AnnotationHelper.getAnnotationsForStaticFieldWithPrefix(this.getClass(), TestFieldMarker.class, "PREFIXZAZ");
        assertNotNull(m);
        assertEquals(0, m.size());
    }


    /**
     * Main method for test runner
     *
     * @param args String[]
     */
    public static void main(String[] args)
    {
        // The AWT runner takes class names as arguments, so this class's name is passed to launch
        // its tests.
        String[] testCaseName = {AnnotationHelperTest.class.getName()};

        TestRunner.main(testCaseName);
    }

    /**
     * This is the all encompassing unit test suite
     *
     * @return Test
     */
    public static Test suite()
    {
        TestSuite newSuite;

        // Get test type from system property.
        String testType = System.getProperty("test_type");

        // A freshly built TestSuite holds no tests, so the count check below sends both the
        // property-set and the unset paths into the branch.
        newSuite = new TestSuite();

        // If we were passed a test type or the suite has no tests, use all tests of this class.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {

            // Building the suite from the class collects every public test method by reflection.
            newSuite = new TestSuite(AnnotationHelperTest.class);
        }

        // Return the testSetup method in the CommonUtilsTestSetup
        return new CommonUtilsTestSetup(newSuite);
    }
}
