/*
 * Checks NumberValidator through a FixedMarcField covering positions 6 to 8. Each scenario sets a
 * value, runs the field's validator, and compares the pass result and, for failures, the single
 * error message. All scenarios reuse one field and one validator, so each expects the message list
 * to reflect only its own validate call.
 */
package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class NumberValidatorTest
	extends DestinyTestCase
	{
	public final static String TEST_ALL_TEST_TYPE = "UNIT";

	public NumberValidatorTest(String name)
		{
		super(name);
		}

	protected void setUp()
		throws Exception
		{
		super.setUp();
		}

	protected void tearDown()
		throws Exception
		{
		super.tearDown();
		}

	public void testValidate()
		throws Exception
		{
		final String EXPECTED_ERROR = "Invalid number of digits";

		NumberValidator validator = new NumberValidator();
		FixedMarcField field = new FixedMarcField();
		field.setDescription("Date (YYYY)");
		field.setValidator(validator);
		// Positions 6 to 8 span three characters, so "999" passes while "9999" and "9" fail on
		// digit count. "---" and "nnn" are expected to pass as well, three blanks fail on count,
		// and letters fail on digit type instead.
		field.setStartPos(6);
		field.setEndPos(8);

		validateScenario(field, null, false, EXPECTED_ERROR);
		validateScenario(field, "---", true, null);
		validateScenario(field, "nnn", true, null);
		validateScenario(field, "999",  true, null);
		validateScenario(field, "9999", false, EXPECTED_ERROR);
		validateScenario(field, "9", false, EXPECTED_ERROR);
		validateScenario(field, "   ", false, EXPECTED_ERROR);
		validateScenario(field, "abc", false, "Invalid digit type");
		}


	/**
	 * Asserts the validate result against pass. The error list is inspected only when
	 * expectedMessage is non-empty, and then it must hold exactly that one message; passing
	 * scenarios leave the list unchecked.
	 */
	private void validateScenario(FixedMarcField field, String value,
								  boolean pass, String expectedMessage)
		throws Exception
		{
		field.setValue(value);
		assertEquals(
			"Validation passing (" + value + ")",
			pass, field.getValidator().validate(field));
		List errors = field.getValidator().getErrorMessages();

		if (!StringHelper.isEmpty(expectedMessage))
			{
			assertEquals("Should have an error message", 1, errors.size());
			assertEquals(expectedMessage, (String)errors.get(0));
			}
		}


	public void testValid008Pos06()
		{
		}


	public static void main(String[] args)
		{
		DestinyConfigurator.configure();
		String[] testCaseName = new String[] {NumberValidatorTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
		}

	public static Test suite()
		{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A new TestSuite holds no tests, so this condition is always true and the returned suite
		// comes from getSpecificTestMethods.
		if (testType != null || newSuite == null ||
			newSuite.countTestCases() < 1)
			newSuite = getSpecificTestMethods(NumberValidatorTest.class);

		return newSuite;
		}
	}
