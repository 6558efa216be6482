/*
 * Checks UndefinedValidator on a two-character FixedMarcField (positions 1 to 2) by setting values
 * in turn and asserting both the validate result and the error list. Null, empty, two blanks and
 * any mix of blanks and '|' are expected to pass with no messages. Three blanks must fail with a
 * length message and "ab" with an invalid-character message, each ending in the field description.
 * The same validator is reused for every value, so the test also expects its message list to hold
 * only the latest call's errors.
 */
package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class UndefinedValidatorTest
	extends DestinyTestCase
	{
	public final static String TEST_ALL_TEST_TYPE = "UNIT";

	public UndefinedValidatorTest(String name)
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
		{
		UndefinedValidator validator = new UndefinedValidator();
		FixedMarcField field = new FixedMarcField();
		field.setDescription("Test description");
		field.setStartPos(1);
		field.setEndPos(2);
		field.setValidator(validator);

		// Null and the empty string are expected to pass even though they are shorter than the two
		// positions, whereas three blanks further down are reported as a length error.
		field.setValue(null);
		assertTrue("Validation should have passed",
				   field.getValidator().validate(field));
		assertEquals("Should have no error messages",
			0, field.getValidator().getErrorMessages().size());

		field.setValue("");
		assertTrue("Validation should have passed",
				   field.getValidator().validate(field));
		assertEquals("Should have no error messages",
			0, field.getValidator().getErrorMessages().size());

		field.setValue("  ");
		assertTrue("Validation should have passed",
				   field.getValidator().validate(field));
		assertEquals("Should have no error messages",
			0, field.getValidator().getErrorMessages().size());

		field.setValue("||");
		assertTrue("Validation should have passed",
				   field.getValidator().validate(field));
		assertEquals("Should have no error messages",
			0, field.getValidator().getErrorMessages().size());

		field.setValue("| ");
		assertTrue("Validation should have passed",
				   field.getValidator().validate(field));
		assertEquals("Should have no error messages",
			0, field.getValidator().getErrorMessages().size());

		field.setValue(" |");
		assertTrue("Validation should have passed",
				   field.getValidator().validate(field));
		assertEquals("Should have no error messages",
			0, field.getValidator().getErrorMessages().size());

		field.setValue("   ");
		assertTrue("Validation should have failed",
				   !field.getValidator().validate(field));
		List errors = field.getValidator().getErrorMessages();
		assertEquals("Should have one error messages", 1, errors.size());
		assertEquals("Incorrect length in Undefined field: Test description",
			(String)errors.get(0));

		// This comes right after the failing three-blank case, so expecting exactly one message
		// here checks that the earlier length error is not carried over.
		field.setValue("ab");
		assertEquals("Validation should have failed",
			false, field.getValidator().validate(field));
		errors = field.getValidator().getErrorMessages();
		assertEquals("Should have one error messages", 1, errors.size());
		assertEquals("Invalid character in Undefined field: Test description",
			(String)errors.get(0));
		}


	public static void main(String[] args)
		{
		DestinyConfigurator.configure();
		String[] testCaseName = new String[] {UndefinedValidatorTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
		}

	/**
	 * The fresh TestSuite is empty, so getSpecificTestMethods always builds the returned suite.
	 */
	public static Test suite()
		{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		if (testType != null || newSuite == null ||
			newSuite.countTestCases() < 1)
			newSuite = getSpecificTestMethods(UndefinedValidatorTest.class);

		return newSuite;
		}
	}
