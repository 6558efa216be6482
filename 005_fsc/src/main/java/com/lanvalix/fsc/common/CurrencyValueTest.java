/*
 * Checks the value type that pairs a long amount with a character code, covering negation, sign
 * checks, comparisons, text conversion, static arithmetic and scaling by a long. Each test method
 * builds its own instances and shares no state with the others, so the tests can run in any order.
 * Across the tests, a null object or a null amount usually gives false from a check or null from
 * an arithmetic call rather than an exception. The results of the arithmetic calls depend only on
 * the amounts, even when the two codes differ. main and suite are the two entry points for running
 * the tests, and suite wraps the collected tests in CommonUtilsTestSetup.
 */
package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * this is a test class for the {@link com.lanvalix.fsc.common.CurrencyValue} class.
 */
public class CurrencyValueTest extends TestCase
{
	//
	// Public Constants
	//

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Constructor.
	 */
	public CurrencyValueTest(String aName)
	{
		// JUnit 3 uses the name passed to TestCase to choose which test method a given instance
		// runs.
		super(aName);
	}

	/**
	 * sets up the test.
	 */
	public void setup() throws Exception
	{
		super.setUp();
	}


	/**
	 * Destructs the test.
	 */
	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * negatedInstance returns a new value with the sign of the amount flipped and the same code.
	 * The receiver keeps its own amount and code.
	 */
	public void testNegatedInstance()
	throws Exception
	{
		CurrencyValue cvPositive = new CurrencyValue(Long.valueOf(123L), "USD");
		CurrencyValue cvNegative = new CurrencyValue(Long.valueOf(-456L), "EUR");
		CurrencyValue cvNegatedValue = null;

		// For example, 123 USD becomes -123 USD, and later -456 EUR becomes 456 EUR.
		cvNegatedValue = cvPositive.negatedInstance();
		assertEquals("amount", Long.valueOf(-123L), cvNegatedValue.getAmount());
		assertEquals("character code", "USD", cvNegatedValue.getCharacterCode());

		// Checking the source after the call confirms that negation builds a new object and does
		// not flip the amount in place.
		assertEquals("amount", Long.valueOf(123L), cvPositive.getAmount());
		assertEquals("character code", "USD", cvPositive.getCharacterCode());

		cvNegatedValue = cvNegative.negatedInstance();
		assertEquals("amount", Long.valueOf(456L), cvNegatedValue.getAmount());
		assertEquals("character code", "EUR", cvNegatedValue.getCharacterCode());

		assertEquals("amount", Long.valueOf(-456L), cvNegative.getAmount());
		assertEquals("character code", "EUR", cvNegative.getCharacterCode());

		//
		// test with null amount to be sure it doesn't throw a null pointer exception.
		//
		CurrencyValue cvNullValue = new CurrencyValue(null, null);
		// Both null fields carry over into the negated copy unchanged.
		cvNegatedValue = cvNullValue.negatedInstance();
		assertNull("amount", cvNegatedValue.getAmount());
		assertNull("character code", cvNegatedValue.getCharacterCode());
	}

	/**
	 * A null amount is not treated as zero, so a missing amount never passes this check.
	 */
	public void testIsValueZero()
	throws Exception
	{
		CurrencyValue cv = new CurrencyValue(Long.valueOf(0L), "USD");
		assertTrue("0 should be zero", cv.isValueZero());

		cv = new CurrencyValue(Long.valueOf(1L), "USD");
		assertFalse("1 should NOT be zero", cv.isValueZero());

		cv = new CurrencyValue(Long.valueOf(-1L), "USD");
		assertFalse("-2 should NOT be zero", cv.isValueZero());

		cv = new CurrencyValue(null, "EUR");
		assertFalse("null should NOT be zero", cv.isValueZero());
	}

	/**
	 * isValueNotZero is not the plain opposite of isValueZero: for a null amount both return
	 * false.
	 */
	public void testIsValueNotZero()
	throws Exception
	{
		CurrencyValue cv = new CurrencyValue(Long.valueOf(0L), "USD");
		assertFalse("0 should NOT be non-zero", cv.isValueNotZero());

		cv = new CurrencyValue(Long.valueOf(1L), "USD");
		assertTrue("1 should be non-zero", cv.isValueNotZero());

		cv = new CurrencyValue(Long.valueOf(-1L), "USD");
		assertTrue("-2 should be non-zero", cv.isValueNotZero());

		cv = new CurrencyValue(null, "EUR");
		assertFalse("null should NOT be non-zero", cv.isValueNotZero());
	}

	/**
	 * Zero is the boundary that separates the strict sign checks from the or-zero checks. 0 fails
	 * isValuePositive here but passes isValuePositiveOrZero below.
	 */
	public void testIsValuePositive()
	throws Exception
	{
		CurrencyValue cv = new CurrencyValue(Long.valueOf(0L), "USD");
		assertFalse("0 should NOT positive", cv.isValuePositive());

		cv = new CurrencyValue(Long.valueOf(1L), "USD");
		assertTrue("1 should be positive", cv.isValuePositive());

		cv = new CurrencyValue(Long.valueOf(-1L), "USD");
		assertFalse("-1 should NOT be positive", cv.isValuePositive());

		cv = new CurrencyValue(null, "EUR");
		assertFalse("null should NOT be positive", cv.isValuePositive());
	}

	/**
	 * The or-zero variant accepts 0 and 1 and rejects -1. As with every sign check, a null amount
	 * gives false.
	 */
	public void testIsValuePositiveOrZero()
	throws Exception
	{
		CurrencyValue cv = new CurrencyValue(Long.valueOf(0L), "USD");
		assertTrue("0 should be zero or positive", cv.isValuePositiveOrZero());

		cv = new CurrencyValue(Long.valueOf(1L), "USD");
		assertTrue("1 should be zero or positive", cv.isValuePositiveOrZero());

		cv = new CurrencyValue(Long.valueOf(-1L), "USD");
		assertFalse("-1 should NOT be zero or positive", cv.isValuePositiveOrZero());

		cv = new CurrencyValue(null, "EUR");
		assertFalse("null should NOT be zero or positive", cv.isValuePositiveOrZero());
	}

	/**
	 * This mirrors the positive check: only -1 passes, while 0, 1 and a null amount all fail.
	 */
	public void testIsValueNegative()
	throws Exception
	{
		CurrencyValue cv = new CurrencyValue(Long.valueOf(0L), "USD");
		assertFalse("0 should NOT be negative", cv.isValueNegative());

		cv = new CurrencyValue(Long.valueOf(1L), "USD");
		assertFalse("1 should NOT be negative", cv.isValueNegative());

		cv = new CurrencyValue(Long.valueOf(-1L), "USD");
		assertTrue("-1 should be negative", cv.isValueNegative());

		cv = new CurrencyValue(null, "EUR");
		assertFalse("null should NOT be negative", cv.isValueNegative());
	}

	/**
	 * 0 and -1 pass and 1 fails. A null amount still gives false, so "not positive" cannot be
	 * inferred from a false here.
	 */
	public void testIsValueNegativeOrZero()
	throws Exception
	{
		CurrencyValue cv = new CurrencyValue(Long.valueOf(0L), "USD");
		assertTrue("0 should be zero or negative", cv.isValueNegativeOrZero());

		cv = new CurrencyValue(Long.valueOf(1L), "USD");
		assertFalse("1 should NOT be zero or negative", cv.isValueNegativeOrZero());

		cv = new CurrencyValue(Long.valueOf(-1L), "USD");
		assertTrue("-1 should be zero or negative", cv.isValueNegativeOrZero());

		cv = new CurrencyValue(null, "EUR");
		assertFalse("null should NOT be zero or negative", cv.isValueNegativeOrZero());
	}

	/**
	 * Each comparison method returns false whenever the left amount, the right object or the right
	 * amount is null. This includes isValueNotEqualTo, so a false from one comparison does not
	 * imply true from its opposite.
	 */
	public void testComparators()
	throws Exception
	{
		CurrencyValue lhsNullAmountCV = new CurrencyValue(null, "EUR");
		CurrencyValue rhsNullAmountCV = new CurrencyValue(null, "EUR");
		CurrencyValue rhsNullCV = null;
		CurrencyValue lhsAmountCV = new CurrencyValue(Long.valueOf(10L), "USD");
		CurrencyValue rhsAmountCV = new CurrencyValue(Long.valueOf(11L), "USD");

		// isValueEqualTo
		assertFalse("isValueEqualTo - null LHS value", lhsNullAmountCV.isValueEqualTo(rhsAmountCV));
		// rhsNullCV is a null reference, so every comparison must accept a null argument and
		// answer false rather than throw.
		assertFalse("isValueEqualTo - null RHS", lhsAmountCV.isValueEqualTo(rhsNullCV));
		assertFalse("isValueEqualTo - null RHS value", lhsAmountCV.isValueEqualTo(rhsNullAmountCV));

		// isValueNotEqualTo
		assertFalse("isValueNotEqualTo - null LHS value", lhsNullAmountCV.isValueNotEqualTo(rhsAmountCV));
		assertFalse("isValueNotEqualTo - null RHS", lhsAmountCV.isValueNotEqualTo(rhsNullCV));
		assertFalse("isValueNotEqualTo - null RHS value", lhsAmountCV.isValueNotEqualTo(rhsNullAmountCV));

		// isValueLessThan
		assertFalse("isValueLessThan - null LHS value", lhsNullAmountCV.isValueLessThan(rhsAmountCV));
		assertFalse("isValueLessThan - null RHS", lhsAmountCV.isValueLessThan(rhsNullCV));
		assertFalse("isValueLessThan - null RHS value", lhsAmountCV.isValueLessThan(rhsNullAmountCV));

		// isValueGreaterThan
		assertFalse("isValueGreaterThan - null LHS value", lhsNullAmountCV.isValueGreaterThan(rhsAmountCV));
		assertFalse("isValueGreaterThan - null RHS", lhsAmountCV.isValueGreaterThan(rhsNullCV));
		assertFalse("isValueGreaterThan - null RHS value", lhsAmountCV.isValueGreaterThan(rhsNullAmountCV));

		// isValueLessThanOrEqualTo
		assertFalse("isValueLessThanOrEqualTo - null LHS value", lhsNullAmountCV.isValueLessThanOrEqualTo(rhsAmountCV));
		assertFalse("isValueLessThanOrEqualTo - null RHS", lhsAmountCV.isValueLessThanOrEqualTo(rhsNullCV));
		assertFalse("isValueLessThanOrEqualTo - null RHS value", lhsAmountCV.isValueLessThanOrEqualTo(rhsNullAmountCV));

		// isValueGreaterThanOrEqualTo
		assertFalse("isValueGreaterThanOrEqualTo - null LHS value", lhsNullAmountCV.isValueGreaterThanOrEqualTo(rhsAmountCV));
		assertFalse("isValueGreaterThanOrEqualTo - null RHS", lhsAmountCV.isValueGreaterThanOrEqualTo(rhsNullCV));
		assertFalse("isValueGreaterThanOrEqualTo - null RHS value", lhsAmountCV.isValueGreaterThanOrEqualTo(rhsNullAmountCV));

		// A value compared with itself, 10 against 10, is equal. isValueNotEqualTo is false for
		// it, and both or-equal checks below are true.
		assertTrue("isValueEqualTo", lhsAmountCV.isValueEqualTo(lhsAmountCV));
		assertFalse("isValueEqualTo", lhsAmountCV.isValueEqualTo(rhsAmountCV));

		assertFalse("isValueNotEqualTo", lhsAmountCV.isValueNotEqualTo(lhsAmountCV));
		assertTrue("isValueNotEqualTo", lhsAmountCV.isValueNotEqualTo(rhsAmountCV));

		// With 10 against 11 the strict checks split: less-than is true and greater-than is false.
		assertTrue("isValueLessThan", lhsAmountCV.isValueLessThan(rhsAmountCV));
		assertFalse("isValueGreaterThan", lhsAmountCV.isValueGreaterThan(rhsAmountCV));

		assertTrue("isValueLessThanOrEqualTo", lhsAmountCV.isValueLessThanOrEqualTo(rhsAmountCV));
		assertTrue("isValueLessThanOrEqualTo", lhsAmountCV.isValueLessThanOrEqualTo(lhsAmountCV));

		assertFalse("isValueGreaterThanOrEqualTo", lhsAmountCV.isValueGreaterThanOrEqualTo(rhsAmountCV));
		assertTrue("isValueGreaterThanOrEqualTo", lhsAmountCV.isValueGreaterThanOrEqualTo(lhsAmountCV));
	}

	/**
	 * flatten writes the amount and the code separated by a pipe, and unflatten reads that form
	 * back. Null input gives null in both directions.
	 */
	public void testFlattenAndUnflatten()
	throws Exception
	{
		String flattenedCV = CurrencyValue.flatten(null);
		assertNull("flattenedCV", flattenedCV);

		CurrencyValue cv = CurrencyValue.unflatten(null);
		assertNull("cv", cv);

		cv = new CurrencyValue(Long.valueOf(456L), "CAD");
		flattenedCV = CurrencyValue.flatten(cv);
		assertNotNull("flattenedCV", flattenedCV);
		// The amount 456 and the code CAD are joined as "456|CAD".
		assertEquals("contents", "456|CAD", flattenedCV);

		cv = CurrencyValue.unflatten(flattenedCV);
		assertNotNull("cv", cv);
		assertEquals("amount", Long.valueOf(456L), cv.getAmount());
		assertEquals("character code", "CAD", cv.getCharacterCode());

		cv = new CurrencyValue(null, null);
		flattenedCV = CurrencyValue.flatten(cv);
		assertNotNull("flattenedCV", flattenedCV);
		// Null fields are written out as the word null, so the result is "null|null" rather than a
		// null string.
		assertEquals("contents", "null|null", flattenedCV);

		// Reading "null|null" back gives null for both fields, so a value with null fields
		// survives the round trip.
		cv = CurrencyValue.unflatten(flattenedCV);
		assertNotNull("cv", cv);
		assertNull("amount", cv.getAmount());
		assertNull("character code", cv.getCharacterCode());

		// Text with no pipe separator cannot be split into an amount and a code, so unflatten
		// returns null.
		cv = CurrencyValue.unflatten("slkgdj");
		assertNull("cv", cv);

		// A non-numeric amount part such as "ABCD" does not cause failure: the amount becomes 0
		// and the code SAR is kept.
		cv = CurrencyValue.unflatten("ABCD|SAR");
		assertNotNull("cv", cv);
		assertEquals("amount", Long.valueOf(0L), cv.getAmount());
		assertEquals("character code", "SAR", cv.getCharacterCode());
	}

	/**
	 * sum returns null if either operand is null or has a null amount. Otherwise it adds the two
	 * amounts.
	 */
	public void testSum()
	throws Exception
	{
		CurrencyValue augend = null;
		CurrencyValue addend = null;
		CurrencyValue sum = CurrencyValue.sum(augend, addend);
		assertNull("sum", sum);

		augend = new CurrencyValue(null, null);
		addend = new CurrencyValue(null, null);
		sum = CurrencyValue.sum(augend, addend);
		assertNull("sum", sum);

		augend = new CurrencyValue(Long.valueOf(10L), "CAD");
		addend = new CurrencyValue(null, null);
		sum = CurrencyValue.sum(augend, addend);
		assertNull("sum", sum);

		augend = new CurrencyValue(null, null);
		addend = new CurrencyValue(Long.valueOf(123L), "CAD");
		sum = CurrencyValue.sum(augend, addend);
		assertNull("sum", sum);

		// 1000 plus 9876 gives 10876.
		augend = new CurrencyValue(Long.valueOf(1000L), "JPY");
		addend = new CurrencyValue(Long.valueOf(9876L), "JPY");
		sum = CurrencyValue.sum(augend, addend);
		assertNotNull("sum", sum);
		assertEquals("sum", Long.valueOf(10876L), sum.getAmount());

		// The codes differ, JPY and CAD, yet the amounts are still added: -500 plus 2000 gives
		// 1500. Only the amount of the result is checked.
		augend = new CurrencyValue(Long.valueOf(-500L), "JPY");
		addend = new CurrencyValue(Long.valueOf(2000L), "CAD");
		sum = CurrencyValue.sum(augend, addend);
		assertNotNull("sum", sum);
		assertEquals("sum", Long.valueOf(1500L), sum.getAmount());
	}

	/**
	 * difference follows the same null rules as sum and subtracts the second amount from the
	 * first.
	 */
	public void testDifference()
	throws Exception
	{
		CurrencyValue minuend = null;
		CurrencyValue subtrahend = null;
		CurrencyValue difference = CurrencyValue.difference(minuend, subtrahend);
		assertNull("difference", difference);

		minuend = new CurrencyValue(null, null);
		subtrahend = new CurrencyValue(null, null);
		difference = CurrencyValue.difference(minuend, subtrahend);
		assertNull("difference", difference);

		minuend = new CurrencyValue(Long.valueOf(10L), "CAD");
		subtrahend = new CurrencyValue(null, null);
		difference = CurrencyValue.difference(minuend, subtrahend);
		assertNull("difference", difference);

		minuend = new CurrencyValue(null, null);
		subtrahend = new CurrencyValue(Long.valueOf(123L), "CAD");
		difference = CurrencyValue.difference(minuend, subtrahend);
		assertNull("difference", difference);

		// 999 minus 554 gives 445.
		minuend = new CurrencyValue(Long.valueOf(999L), "SAR");
		subtrahend = new CurrencyValue(Long.valueOf(554L), "SAR");
		difference = CurrencyValue.difference(minuend, subtrahend);
		assertNotNull("difference", difference);
		assertEquals("difference", Long.valueOf(445L), difference.getAmount());

		// The differing codes, BHD and ZAR, do not stop the subtraction: -500 minus 2000 gives
		// -2500.
		minuend = new CurrencyValue(Long.valueOf(-500L), "BHD");
		subtrahend = new CurrencyValue(Long.valueOf(2000L), "ZAR");
		difference = CurrencyValue.difference(minuend, subtrahend);
		assertNotNull("difference", difference);
		assertEquals("difference", Long.valueOf(-2500L), difference.getAmount());
	}

	/**
	 * product takes two values, not a scalar, and multiplies their amounts. Any null operand or
	 * null amount gives null.
	 */
	public void testProduct()
	throws Exception
	{
		CurrencyValue multiplicand = null;
		CurrencyValue multiplier = null;
		CurrencyValue product = CurrencyValue.product(multiplicand, multiplier);
		assertNull("product", product);

		multiplicand = new CurrencyValue(null, null);
		multiplier = new CurrencyValue(null, null);
		product = CurrencyValue.product(multiplicand, multiplier);
		assertNull("product", product);

		multiplicand = new CurrencyValue(Long.valueOf(10L), "CAD");
		multiplier = new CurrencyValue(null, null);
		product = CurrencyValue.product(multiplicand, multiplier);
		assertNull("product", product);

		multiplicand = new CurrencyValue(null, null);
		multiplier = new CurrencyValue(Long.valueOf(123L), "CAD");
		product = CurrencyValue.product(multiplicand, multiplier);
		assertNull("product", product);

		// 12 times 11 gives 132.
		multiplicand = new CurrencyValue(Long.valueOf(12L), "SAR");
		multiplier = new CurrencyValue(Long.valueOf(11L), "SAR");
		product = CurrencyValue.product(multiplicand, multiplier);
		assertNotNull("product", product);
		assertEquals("product", Long.valueOf(132L), product.getAmount());

		// -500 times 20 gives -10000. The sign comes from the ordinary long product, and the
		// mismatched codes are ignored.
		multiplicand = new CurrencyValue(Long.valueOf(-500L), "BHD");
		multiplier = new CurrencyValue(Long.valueOf(20L), "ZAR");
		product = CurrencyValue.product(multiplicand, multiplier);
		assertNotNull("product", product);
		assertEquals("product", Long.valueOf(-10000L), product.getAmount());
	}

	/**
	 * quotient divides the first amount by the second. It returns null for null operands or
	 * amounts, and also for a zero divisor.
	 */
	public void testQuotient()
	throws Exception
	{
		CurrencyValue dividend = null;
		CurrencyValue divisor = null;
		CurrencyValue quotient = CurrencyValue.quotient(dividend, divisor);
		assertNull("quotient", quotient);

		dividend = new CurrencyValue(null, null);
		divisor = new CurrencyValue(null, null);
		quotient = CurrencyValue.quotient(dividend, divisor);
		assertNull("quotient", quotient);

		dividend = new CurrencyValue(Long.valueOf(10L), "CAD");
		divisor = new CurrencyValue(null, null);
		quotient = CurrencyValue.quotient(dividend, divisor);
		assertNull("quotient", quotient);

		dividend = new CurrencyValue(null, null);
		divisor = new CurrencyValue(Long.valueOf(123L), "CAD");
		quotient = CurrencyValue.quotient(dividend, divisor);
		assertNull("quotient", quotient);

		// 16 divided by 4 gives exactly 4.
		dividend = new CurrencyValue(Long.valueOf(16L), "BHD");
		divisor = new CurrencyValue(Long.valueOf(4L), "BHD");
		quotient = CurrencyValue.quotient(dividend, divisor);
		assertNotNull("quotient", quotient);
		assertEquals("quotient", Long.valueOf(4L), quotient.getAmount());

		// -500 divided by 20 gives -25, whether or not the codes match.
		dividend = new CurrencyValue(Long.valueOf(-500L), "BHD");
		divisor = new CurrencyValue(Long.valueOf(20L), "ZAR");
		quotient = CurrencyValue.quotient(dividend, divisor);
		assertNotNull("quotient", quotient);
		assertEquals("quotient", Long.valueOf(-25L), quotient.getAmount());

		// 16 divided by 5 is 3.2, and the result is the whole number 3, so the fraction is dropped
		// as in long division.
		dividend = new CurrencyValue(Long.valueOf(16L), "AUD");
		divisor = new CurrencyValue(Long.valueOf(5L), "AUD");
		quotient = CurrencyValue.quotient(dividend, divisor);
		assertNotNull("quotient", quotient);
		assertEquals("quotient", Long.valueOf(3L), quotient.getAmount());

		// A divisor of 0 yields null rather than an arithmetic exception, so callers must check
		// the result before use.
		dividend = new CurrencyValue(Long.valueOf(16L), "EUR");
		divisor = new CurrencyValue(Long.valueOf(0L), "EUR");
		quotient = CurrencyValue.quotient(dividend, divisor);
		assertNull("quotient", quotient);
	}

	/**
	 * instanceMultipliedBy scales the amount by a plain long and keeps the code. Each result is
	 * reassigned to cv, so every step builds on the one before.
	 */
	public void testInstanceMultipliedBy()
	throws Exception
	{
		CurrencyValue cv = new CurrencyValue(Long.valueOf(-9L), "USD");
		// -9 times -3 gives 27.
		cv = cv.instanceMultipliedBy(-3L);
		assertNotNull("cv", cv);
		assertEquals("amount", Long.valueOf(27L), cv.getAmount());
		assertEquals("character code", "USD", cv.getCharacterCode());

		// 27 times 20 gives 540.
		cv = cv.instanceMultipliedBy(20L);
		assertNotNull("cv", cv);
		assertEquals("amount", Long.valueOf(540L), cv.getAmount());
		assertEquals("character code", "USD", cv.getCharacterCode());

		// Multiplying by 0 still returns a value with amount 0 and code USD, not null.
		cv = cv.instanceMultipliedBy(0L);
		assertNotNull("cv", cv);
		assertEquals("amount", Long.valueOf(0L), cv.getAmount());
		assertEquals("character code", "USD", cv.getCharacterCode());
	}

	//
	// Non-Test Methods.
	//

	/**
	 * Runs the tests with the JUnit text test runner.
	 */
	public static void main(String[] args)
	{
		// The runner gets the -noloading option followed by this class's name, which tells it
		// which tests to load.
		String[] s =
		{
			"-noloading",
			CurrencyValueTest.class.getName()
		};
		TestRunner.main(s);
	}

	/**
	 * this method runs all of the test cases in this java file.
	 */
	public static Test suite()
	{
		// The test_type system property is read here and is null when it has not been set.
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		if((testType == null) && (newSuite.countTestCases() >= 1))
		{
		}
		else
		{
			// TestSuite(Class) gathers each public test-prefixed method of this class as a
			// separate test case.
			newSuite = new TestSuite(CurrencyValueTest.class);
		}

		// The suite is returned wrapped in CommonUtilsTestSetup, so the tests run inside that
		// wrapper whichever branch was taken.
		return(new CommonUtilsTestSetup(newSuite));
	}
}
