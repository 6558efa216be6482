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
 * DateYYYYValidatorTest.java
 */
public class DateYYYYValidatorTest extends DestinyTestCase {

    // All the unit test cases

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Constructor for the DateYYYYValidatorTest object
     * 
     * @param s
     */
    public DateYYYYValidatorTest(String s) {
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
     * Test for #convertDigitsToPounds method. 
     * 
     */
    public void testConvertDigitsToPounds() throws Exception {

        // Null comes back as null. Each digit becomes '#' and every other character is kept, so
        // "Gt6r2" gives "Gt#r#".
        assertEquals(null, DateYYYYValidator.convertDigitsToPounds(null));
        assertEquals("###", DateYYYYValidator.convertDigitsToPounds("469"));
        assertEquals("##uu", DateYYYYValidator.convertDigitsToPounds("19uu"));
        assertEquals("Gt#r#", DateYYYYValidator.convertDigitsToPounds("Gt6r2"));
        assertEquals("Cary", DateYYYYValidator.convertDigitsToPounds("Cary"));

    }

    /**
     * Generic test for validate method
     * @throws Exception 
     */
    public void testValidateGenericMethodology() throws Exception {

        final String EXPECTED_LENGTH_ERROR = "Invalid number of digits in date";
        final String EXPECTED_FIELD_ERROR_1 = "Invalid Date 1";
        final String EXPECTED_FIELD_ERROR_2 = "Invalid Date 2";

        DateYYYYValidator validator = new DateYYYYValidator();
        FixedMarcField field = new FixedMarcField();
        field.setDescription("Date (YYYY)");
        field.setValidator(validator);

        // Start off testing the first date field.
        field.setStartPos(7);
        // Start 7 to end 10 spans four characters. Error messages name Date 1 for this start and
        // Date 2 for start 11.
        field.setEndPos(10);

        // Test valid entries
        validateScenario(field, "6012", true, null);
        // Beyond four digits, a field may be all blanks or all '|', or digits followed by trailing
        // 'u' characters.
        validateScenario(field, "    ", true, null);
        validateScenario(field, "||||", true, null);
        validateScenario(field, "199u", true, null);
        validateScenario(field, "19uu", true, null);
        validateScenario(field, "1uuu", true, null);
        validateScenario(field, "uuuu", true, null);

        // Test invald entries
        validateScenario(field, null, false, EXPECTED_LENGTH_ERROR);
        // Null and seven characters fail on length before any pattern check.
        validateScenario(field, "6012100", false, EXPECTED_LENGTH_ERROR);
        // A 'u' followed by a digit fails, and so does mixing blanks with '|' or '|' with 'u'.
        validateScenario(field, "1u8u", false, EXPECTED_FIELD_ERROR_1);
        validateScenario(field, "|| |", false, EXPECTED_FIELD_ERROR_1);
        validateScenario(field, "||uu", false, EXPECTED_FIELD_ERROR_1);

        // ---- Now try the second date field
        field.setStartPos(11);
        field.setEndPos(14);

        // Test invalid entries
        validateScenario(field, "1u8u", false, EXPECTED_FIELD_ERROR_2);
        validateScenario(field, "|| |", false, EXPECTED_FIELD_ERROR_2);
        validateScenario(field, "||uu", false, EXPECTED_FIELD_ERROR_2);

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
        List errors = field.getValidator().getErrorMessages();

        // When no message is expected, only the pass/fail result is checked.
        if (!StringHelper.isEmpty(expectedMessage)) {
            assertEquals("Should have an error message", 1, errors.size());
            assertEquals(expectedMessage, errors.get(0));
        }

    }

    /**
     * main method
     * 
     * @param args
     */
    public static void main(String[] args) {

        DestinyConfigurator.configure();

        String[] testCaseName = { DateYYYYValidatorTest.class.getName()};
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

        // With these two tests added the suite is no longer empty, so only a test_type property
        // switches to getSpecificTestMethods.
        newSuite.addTest(new DateYYYYValidatorTest("testValidateGenericMethodology"));
        newSuite.addTest(new DateYYYYValidatorTest("testConvertDigitsToPounds"));

        if ((testType != null || newSuite == null || newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(DateYYYYValidatorTest.class);
        }

        return newSuite;
    }
}
