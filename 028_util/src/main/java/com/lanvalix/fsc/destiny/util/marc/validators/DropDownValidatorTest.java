package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * DropDownValidatorTest.java
 */
public class DropDownValidatorTest extends DestinyTestCase {

    // All the unit test cases

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Constructor for the DropDownValidatorTest object
     * 
     * @param s
     */
    public DropDownValidatorTest(String s) {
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
     * Length rule: start 1 to end 2 spans two characters, so "ab" passes and "abc" fails. Null and
     * empty values pass and leave no error messages.
     */
    public void testValidate() {
        DropDownValidator validator = new DropDownValidator();

        // Set up a field spanning two positions
        FixedMarcField field = new FixedMarcField();
        field.setDescription("Test description");
        field.setStartPos(1);
        field.setEndPos(2);
        field.setValidator(validator);

        // Test with null value
        field.setValue(null);
        assertTrue("Validation should have passed", field.getValidator()
                .validate(field));
        assertEquals("Should have no error messages", 0, field.getValidator()
                .getErrorMessages().size());

        // Test with empty string
        field.setValue("");
        assertTrue("Validation should have passed", field.getValidator()
                .validate(field));
        assertEquals("Should have no error messages", 0, field.getValidator()
                .getErrorMessages().size());

        // Test with as many characters as the field holds
        field.setValue("ab");
        assertTrue("Validation should have passed", field.getValidator()
                .validate(field));
        assertEquals("Should have no error messages", 0, field.getValidator()
                .getErrorMessages().size());

        // Test with more characters than the field holds
        field.setValue("abc");
        assertEquals("Validation should have failed", false, field
                .getValidator().validate(field));
        List errors = field.getValidator().getErrorMessages();
        assertEquals("Should have one error messages", 1, errors.size());
        // The expected text is the same one CheckBoxValidatorTest expects for its length failure.
        assertEquals("Too many checkboxes selected for field: Test description",
                (String) errors.get(0));

    }

    public void testOptionKeys() {
        DropDownValidator validator = new DropDownValidator();

        // Set up a field that has some valid-set options
        FixedMarcField field = new FixedMarcField();
        field.setStartPos(1);
        field.setEndPos(2);
        field.setValidator(validator);

        // Set up the valid options
        String[][] testOptions = {{"This is item a", "ab"},
                {"This is item b", "bc"}};
        // Keys here are whole two-character codes. "ab" matches a key exactly, and "c" matches
        // none.
        field.setOptions(testOptions);

        // Test with an invalid entry
        field.setValue("c");
        assertTrue("Should not have found option c", !field.getValidator()
                .validate(field));

        // Test with a valid entry
        field.setValue("ab");
        assertTrue("Should have found option ab", field.getValidator()
                .validate(field));

    }

    /**
     * main method
     * 
     * @param args
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();

        String[] testCaseName = { DropDownValidatorTest.class.getName()};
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
            newSuite = getSpecificTestMethods(DropDownValidatorTest.class);
        }

        return newSuite;
    }
}
