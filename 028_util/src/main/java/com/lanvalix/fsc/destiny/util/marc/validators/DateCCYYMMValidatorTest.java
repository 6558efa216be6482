package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * DateCCYYMMValidatorTest.java
 */
public class DateCCYYMMValidatorTest extends DestinyTestCase {

    // All the unit test cases

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Constructor for the DateCCYYMMValidatorTest object
     * 
     * @param s
     */
    public DateCCYYMMValidatorTest(String s) {
        super(s);
    }

    /*
     * @see TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /*
     * @see TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Test for validate method, focusing on length
     * @throws Exception 
     */
    public void testValidateLength() throws Exception {

        final String EXPECTED_ERROR = "Invalid number of digits in date";

        DateCCYYMMValidator validator = new DateCCYYMMValidator();
        FixedMarcField field = new FixedMarcField();
        field.setDescription("Date (CCYYMM)");
        field.setStartPos(1);
        field.setEndPos(6);
        field.setValidator(validator);

        // Start 1 to end 6 spans six characters. Null, empty, five and seven characters all give
        // the digit-count error.
        validateScenario(field, null, false, EXPECTED_ERROR);
        validateScenario(field, "", false, EXPECTED_ERROR);
        validateScenario(field, "60121", false, EXPECTED_ERROR);
        validateScenario(field, "6012100", false, EXPECTED_ERROR);

        // Test valid entry
        validateScenario(field, "601210", true, null);

    }

    /**
     * Specifically test for valid date format
     * @throws Exception 
     */
    public void testValidateValidDate() throws Exception {

        final String EXPECTED_ERROR = "Invalid date format";

        DateCCYYMMValidator validator = new DateCCYYMMValidator();
        FixedMarcField field = new FixedMarcField();
        field.setDescription("Date (CCYYMM)");
        field.setStartPos(1);
        field.setEndPos(6);
        field.setValidator(validator);

        // Letters have the right length but fail the format check, not the length check.
        validateScenario(field, "ccyymm", false, EXPECTED_ERROR);
        // "201516" has month 16, so it fails even though it is six digits.
        validateScenario(field, "201516", false, EXPECTED_ERROR);

        // Test valid entries
        validateScenario(field, "19----", true, null);
        // "19----" also passes, so dashes in the trailing positions are accepted.
        validateScenario(field, "201201", true, null);

    }

    /**
     * Set the given string in the field and then ensure that the validation
     * passes or fails as expected. If an error message is expected, verify
     * that it is the only one reported.
     * 
     * @param field
     * @param value
     * @param pass
     * @param expectedMessage
     * @throws Exception 
     */
    private void validateScenario(FixedMarcField field, String value,
            boolean pass, String expectedMessage) throws Exception {

        field.setValue(value);
        assertEquals("Validation passing (" + value + ")", pass, field
                .getValidator().validate(field));
        // Expecting exactly one message means the validator must not keep messages from earlier
        // calls on the same instance.
        List errors = field.getValidator().getErrorMessages();
        // When no message is expected, only the pass/fail result is checked.
        if (!StringHelper.isEmpty(expectedMessage)) {
            assertEquals("Should have an error message", 1, errors.size());
            assertEquals(expectedMessage, (String) errors.get(0));
        }

    }

    /**
     * main method
     * 
     * @param args
     */
    public static void main(String[] args) {

        DestinyConfigurator.configure();

        String[] testCaseName = { DateCCYYMMValidatorTest.class.getName()};
        DestinyTestRunner.main(testCaseName);

    }

    /**
     * suite method
     * 
     * @return
     */

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // Tests come from getSpecificTestMethods when a test_type property is set or the suite is
        // still empty; a new suite holds no tests, so that path is taken here.
        if ((testType != null || newSuite == null || newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(DateCCYYMMValidatorTest.class);
        }

        return newSuite;
    }
}
