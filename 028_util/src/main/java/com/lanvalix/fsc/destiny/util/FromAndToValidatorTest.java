package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *  Junit test
 *
 *
 */
public class FromAndToValidatorTest extends DestinyTestCase {

    /**
     * "test_type" system property value to run ALL the tests in this class. Tests not declared as "test_type=INTG",
     * "test_type=UNIT" or ""test_type=FUNC", should be assigned to this type (change to UNIT, if appropriate).
     *
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT"; // "INTG", "UNIT, "FUNC"


    /**
     * Creates the test case with the given name.
     *
     *
     * @param name
     */
    public FromAndToValidatorTest(String name) {
        super(name);
    }

    /**
     * SetUp
     *
     *
     * @exception Exception
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * TearDown
     *
     *
     * @exception Exception
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }



    /**
     * Checks that white space only values are treated like empty values.
     *
     *
     * @exception BaseException
     */
    public void testWhiteSpaceIgnored() throws BaseException {
        // The constructor range, 1 to 5, is what empty values fall back to.
        FromAndToValidator obj = new FromAndToValidator("1", "5");


        // test white space
        obj.setValues(" ", "5");
        String valueWithWhiteSpace = obj.getFromValue();

        obj.setValues("1", " ");
        valueWithWhiteSpace = valueWithWhiteSpace + obj.getToValue();

        obj.setValues("", "5");
        String valueWithEmptyString = obj.getFromValue();

        obj.setValues("1", "");
        valueWithEmptyString = valueWithEmptyString + obj.getToValue();

        // Each string joins the from result of one blank case with the to result of the other, so
        // both sides are compared at once.
        assertEquals("Empty string and string with only white space should work the same way", valueWithEmptyString,
                valueWithWhiteSpace);

    }
    /**
     * Checks the constructor with valid and invalid ranges.
     *
     *
     * @exception BaseException
     */
    public void testConstructor() throws BaseException {

        FromAndToValidator goodObj = null;

        // should not throw any exceptions
        goodObj = new FromAndToValidator("1", "5");
        assertEquals("1.0", goodObj.getFromValue());
        assertEquals("5.0", goodObj.getToValue());
        goodObj = new FromAndToValidator(".1", ".5");
        assertEquals("0.1", goodObj.getFromValue());
        assertEquals("0.5", goodObj.getToValue());
        // Equal bounds have no fail call, so the test passes whether they are accepted or
        // rejected.
        try {
        	goodObj = new FromAndToValidator("5", "5");
        } catch (BaseException bx) {
			// do nothing
		}


        try {
            //min > max
            goodObj = new FromAndToValidator("15", "5");
            fail("Should not work if min is greater than the max!");
        } catch (BaseException bx) {
			// do nothing
		}

        try {
            // max is not a viable number
            goodObj = new FromAndToValidator("5", "5ves3");
            fail("Should not work if max value is not a valid number!");
        } catch (BaseException bx) {
			// do nothing
		}

        try {
            // min is not a viable number
            goodObj = new FromAndToValidator("asinve", "5");
            fail("Should not work if min value is not a valid number!");
        } catch (BaseException bx) {
			// do nothing
		}

        try {
            // max is a negative number
            goodObj = new FromAndToValidator("9", "-5");
            fail("Should not work if max value is a negative number!");
        } catch (BaseException bx) {
			// do nothing
		}

        try {
            // min is a negative number
            goodObj = new FromAndToValidator("-3", "5");
            fail("Should not work if min value is a negative number!");
        } catch (BaseException bx) {
			// do nothing
		}
        // A null bound on either side must be rejected.
        try {
            // min is null
            goodObj = new FromAndToValidator(null, "5");
            fail("Should not work if max value is null!");
        } catch (BaseException bx) {
			// do nothing
		}
        try {
            // max is null
            goodObj = new FromAndToValidator("3", null);
            fail("Should not work if min value is null!");
        } catch (BaseException bx) {
			// do nothing
		}

    }

   /**
     * Checks the getters and setters with valid and invalid values.
     *
     *
     * @exception BaseException
     */
    public void testGetters() throws BaseException {
        FromAndToValidator obj = new FromAndToValidator("1", "5");


        //test getters, good data
        obj.setValues("4", "2");
        assertEquals("2.0", obj.getFromValue());
        assertEquals("4.0", obj.getToValue());

        // An empty value falls back to the matching bound of the constructor range, 1.0 for from
        // and 5.0 for to, each side on its own.
        obj.setValues("", "");
        assertEquals("1.0", obj.getFromValue());
        assertEquals("5.0", obj.getToValue());

        obj.setValues("", "3");
        assertEquals("1.0", obj.getFromValue());
        assertEquals("3.0", obj.getToValue());

        obj.setValues("4", "");
        assertEquals("4.0", obj.getFromValue());
        assertEquals("5.0", obj.getToValue());

        // test setters, bad data
        try {
            // from below minimum
            obj.setValues("0", "4");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // from is a negative number
            obj.setValues("-8", "4");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // from above maximum
            obj.setValues("10", "4");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // to above maximum
            obj.setValues("2", "8");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // to below minimum
            obj.setValues("2", "0");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // to is a negative number
            obj.setValues("2", "-6");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // bad from
            obj.setValues("asdf", "3");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        // A lone "-" or "." is not a number and must be rejected, though each could start one.
        try {
            // bad from
            obj.setValues("-", "3");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // bad from
            obj.setValues(".", "3");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // bad to
            obj.setValues("3", "asdf");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // bad to
            obj.setValues("3", "-");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // bad to
            obj.setValues("3", ".");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}

        // Unlike the in-range reversed pair above, out-of-range values are rejected whatever their
        // order.
        try {
            // both values above maximum, from > to
            obj.setValues("300", "250");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // both values above maximum, from < to
            obj.setValues("250", "300");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}


        // test setter with different ranges
        obj = new FromAndToValidator("10", "20");
        try {
            // both values below minimum
            obj.setValues("5", "7");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // both values below minimum
            obj.setValues("7", "5");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // values on both sides of the range
            obj.setValues("50", "7");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}
        try {
            // values on both sides of the range
            obj.setValues("7", "50");
            fail("Invalid negative from value");
        } catch (BaseException ex) {
			// do nothing
		}


    }


    public static Test suite() {

        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // A new TestSuite holds no tests, so the tests are always chosen by
        // getSpecificTestMethods.
        if ((testType != null)||(newSuite == null)||(newSuite.countTestCases()< 1)){
            newSuite = getSpecificTestMethods(FromAndToValidatorTest.class);
        }
        // Returned unwrapped: these tests use no shared database setup.
        return newSuite;
    }


    public static void main(String[] args) {

        DestinyConfigurator.configure();

        String[] testCaseName = {FromAndToValidatorTest.class.getName()};

        DestinyTestRunner.main(testCaseName);
    }


}
