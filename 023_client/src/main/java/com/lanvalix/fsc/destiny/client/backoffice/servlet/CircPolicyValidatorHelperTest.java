/*
 * Exercises the static validators of CircPolicyValidatorHelper: the boolean range checks for loan,
 * grace, renewal, checkout and fine fields, and the validate methods that add one formatted error
 * to a Struts ActionErrors. Each fine-related test first registers a TestConfigDistrict through
 * the shared PatronTestSetup and then reads a LocaleHelper from UserContext, so the accepted
 * formats and decimal places follow that record's locale and currency. Those tests call trackAdds
 * before adding and removeAdds in a finally block, so added records are undone even when an
 * assertion fails. The static setup field is assigned only in suite(), so the fine tests depend on
 * suite() having run first.
 */
package com.lanvalix.fsc.destiny.client.backoffice.servlet;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.ejb3.CurrencyUnitSpecs;
import com.lanvalix.fsc.destiny.session.backoffice.PatronTestSetup;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;

public class CircPolicyValidatorHelperTest extends DestinyTestCase {
	
	// Modify these as needed to change the scope of the test
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";
	
	/**
	 * General-purpose constructor
	 */
	public CircPolicyValidatorHelperTest(String name) {
		super(name);
	}
	
	/**
	 * Pins the accepted daily loan period to 0 through 999 inclusive: both ends pass, and null,
	 * blank, text, a negative value and a thousand are all rejected.
	 */
	public void testIsValidLoanPeriod() throws Exception {
		assertFalse("null should be invalid", CircPolicyValidatorHelper.isValidLoanPeriod(null));
		assertFalse("blank should be invalid", CircPolicyValidatorHelper.isValidLoanPeriod(""));
		assertFalse("non-numbers should be invalid", CircPolicyValidatorHelper.isValidLoanPeriod("abc"));
		assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isValidLoanPeriod("-1"));
		// The thousand is written with a grouping comma, so this case does not show whether the
		// rejection comes from the range or from the comma.
		assertFalse("out-of range numbers should be invalid", CircPolicyValidatorHelper.isValidLoanPeriod("1,000"));
		
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidLoanPeriod("0"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidLoanPeriod("999"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidLoanPeriod("14"));
	}
	
	/**
	 * The hourly range is narrower than the daily one and excludes zero. 1 and 23 pass, while 0
	 * and 24 fail, so the accepted range is 1 through 23 inclusive.
	 */
	public void testIsValidHourlyLoanPeriod() throws Exception {
		assertFalse("null should be invalid", CircPolicyValidatorHelper.isValidHourlyLoanPeriod(null));
		assertFalse("blank should be invalid", CircPolicyValidatorHelper.isValidHourlyLoanPeriod(""));
		assertFalse("non-numbers should be invalid", CircPolicyValidatorHelper.isValidHourlyLoanPeriod("abc"));
		assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isValidHourlyLoanPeriod("-57"));
		assertFalse("out-of range numbers should be invalid", CircPolicyValidatorHelper.isValidHourlyLoanPeriod("0"));
		assertFalse("out-of range numbers should be invalid", CircPolicyValidatorHelper.isValidHourlyLoanPeriod("24"));
		
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidHourlyLoanPeriod("1"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidHourlyLoanPeriod("23"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidHourlyLoanPeriod("8"));
	}
	
	/**
	 * Same shape as the loan-period test: 0 and 999 pass and 1000 fails, giving a grace period
	 * range of 0 through 999 inclusive.
	 */
	public void testIsValidGracePeriod() throws Exception {
		assertFalse("null should be invalid", CircPolicyValidatorHelper.isValidGracePeriod(null));
		assertFalse("blank should be invalid", CircPolicyValidatorHelper.isValidGracePeriod(""));
		assertFalse("non-numbers should be invalid", CircPolicyValidatorHelper.isValidGracePeriod("abc"));
		assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isValidGracePeriod("-1"));
		assertFalse("out-of range numbers should be invalid", CircPolicyValidatorHelper.isValidGracePeriod("1000"));
		
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidGracePeriod("0"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidGracePeriod("999"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidGracePeriod("15"));
	}
	
	public void testIsValidCheckoutLimit() throws Exception {
		// This method doesn't care about nulls or blanks, and requires at least one number to compare
		// so we can't perform the standard assertFalse on null or blank.
		assertFalse("non-numbers should be invalid", CircPolicyValidatorHelper.isValidCheckoutLimit("abc", 5L));
		// The second argument is a long. Every accepted case below keeps the first value at or
		// below it, and the "15" against 15 case shows that equality is accepted.
		assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isValidCheckoutLimit("-1", 5L));
		assertFalse("out-of range numbers should be invalid", CircPolicyValidatorHelper.isValidCheckoutLimit("1000", 5L));
		
		// Unlike the other checks, blank and null count as valid here, whatever the second
		// argument is (0 and 99 in these two cases).
		assertTrue("blank should be valid", CircPolicyValidatorHelper.isValidCheckoutLimit("", 0L));
		assertTrue("null should be valid", CircPolicyValidatorHelper.isValidCheckoutLimit(null, 99L));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidCheckoutLimit("0", 99L));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidCheckoutLimit("500", 999L));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidCheckoutLimit("15", 15L));
	}
	
	/**
	 * Renewals follow the 0 through 999 inclusive pattern, with 900 as a mid-range sample.
	 */
	public void testIsValidMaxRenewals() throws Exception {
		assertFalse("null should be invalid", CircPolicyValidatorHelper.isValidMaxRenewals(null));
		assertFalse("blank should be invalid", CircPolicyValidatorHelper.isValidMaxRenewals(""));
		assertFalse("non-numbers should be invalid", CircPolicyValidatorHelper.isValidMaxRenewals("abc"));
		assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isValidMaxRenewals("-3"));
		assertFalse("out-of range numbers should be invalid", CircPolicyValidatorHelper.isValidMaxRenewals("1000"));
		
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidMaxRenewals("0"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidMaxRenewals("999"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidMaxRenewals("900"));
	}
	
	/**
	 * District ebook checkouts also use 0 through 999 inclusive. The value 1 is checked alongside
	 * the two boundaries.
	 */
	public void testIsValidMaxCheckoutsForDistrictEbooks() throws Exception {
		assertFalse("null should be invalid", CircPolicyValidatorHelper.isValidMaxCheckoutsForDistrictEbooks(null));
		assertFalse("blank should be invalid", CircPolicyValidatorHelper.isValidMaxCheckoutsForDistrictEbooks(""));
		assertFalse("non-numbers should be invalid", CircPolicyValidatorHelper.isValidMaxCheckoutsForDistrictEbooks("abc"));
		assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isValidMaxCheckoutsForDistrictEbooks("-7"));
		assertFalse("out-of range numbers should be invalid", CircPolicyValidatorHelper.isValidMaxCheckoutsForDistrictEbooks("1000"));
		
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidMaxCheckoutsForDistrictEbooks("0"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidMaxCheckoutsForDistrictEbooks("999"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isValidMaxCheckoutsForDistrictEbooks("1"));
	}
	
	/**
	 * This range starts at 1, not 0: "0" is rejected and "1" accepted, so the overdue-to-lost days
	 * must fall between 1 and 999 inclusive.
	 */
	public void testIsDefaultOverdueToLostDays() throws Exception {
		assertFalse("null should be invalid", CircPolicyValidatorHelper.isDefaultOverdueToLostDays(null));
		assertFalse("blank should be invalid", CircPolicyValidatorHelper.isDefaultOverdueToLostDays(""));
		assertFalse("non-numbers should be invalid", CircPolicyValidatorHelper.isDefaultOverdueToLostDays("abc"));
		assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isDefaultOverdueToLostDays("-1"));
		assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isDefaultOverdueToLostDays("0"));
		assertFalse("out-of range numbers should be invalid", CircPolicyValidatorHelper.isDefaultOverdueToLostDays("1000"));
		
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isDefaultOverdueToLostDays("1"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isDefaultOverdueToLostDays("999"));
		assertTrue("within-range numbers should be valid", CircPolicyValidatorHelper.isDefaultOverdueToLostDays("99"));
	}
	
	public void testIsValidFineIncrement() throws Exception {
		try {
			// Starts recording every record added through setup, so that removeAdds in the finally
			// block can delete them all.
			setup.trackAdds();
			
			//Add a config_district with Ar locale
			TestConfigDistrict arConfigDistrict = TestConfigDistrict.getInstance("ar,BH, ");
			setup.add(arConfigDistrict);
			
			// The helper is read after the district record exists, so it reflects that record's
			// locale when the checks run.
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();
			assertFalse("null should be invalid", CircPolicyValidatorHelper.isValidFineIncrement(null, lh));
			assertFalse("blank should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("", lh));
			assertFalse("non-numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("abc", lh));
			// A trailing minus sign is tried here rather than a leading one, and this form is also
			// expected to be rejected.
			assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("1-", lh));
			// With three decimal places the upper bound sits just below ten: 9.999 passes below
			// and 10.000 fails, both with and without the escaped prefix.
			assertFalse("out-of-range numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("10.000", lh));
			assertFalse("out-of-range numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("\u062f.\u0628.\u200f 10.000", lh));
			
			// Each valid amount appears twice: once bare and once with the escaped prefix, and the
			// prefix alternates between having a space and having none. This shows that the prefix
			// is optional and the spacing after it does not matter.
			String[] VALID_THREE_DECIMAL_INPUTS = new String[] { "0.000", "\u062f.\u0628.\u200f 0.000", "9.999", "\u062f.\u0628.\u200f9.999",
					"0.001", "\u062f.\u0628.\u200f 0.001", "1.500", "\u062f.\u0628.\u200f1.500", "0.460", "\u062f.\u0628.\u200f 0.460", "1.234", "\u062f.\u0628.\u200f1.234" };
			for (int i=0; i < VALID_THREE_DECIMAL_INPUTS.length; i++) {
				String input = VALID_THREE_DECIMAL_INPUTS[i];
				assertTrue(input + " should be valid", CircPolicyValidatorHelper.isValidFineIncrement(input, lh));
			}
			
			//Add a config_district with En locale
			TestConfigDistrict enConfigDistrict = TestConfigDistrict.getInstance("en,US, ");
			// The same lh is reused after this second record is added. The assertions that follow
			// expect dollar-prefixed two-decimal input, so they rely on the newer record taking
			// effect for these checks.
			setup.add(enConfigDistrict);
			
			assertFalse("null should be invalid", CircPolicyValidatorHelper.isValidFineIncrement(null, lh));
			assertFalse("blank should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("", lh));
			assertFalse("non-numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("XYZ", lh));
			assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("-1", lh));
			// With two decimal places the bound becomes 9.99: 10.00 fails whether or not it has a
			// "$" prefix.
			assertFalse("out-of-range numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("10.00", lh));
			assertFalse("out-of-range numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("$10.00", lh));
			
			// The "$" prefix is likewise optional here and may be followed by a space. Both
			// boundaries (0.00 and 9.99) and several interior values are listed.
			String[] VALID_TWO_DECIMAL_INPUTS = new String[] { "0.00", "$0.00", "9.99", "$ 9.99",
					"0.01", "$0.01", "1.50", "$ 1.50", "0.46", "$0.46", "1.23", "$ 1.23" };
			for (int i=0; i < VALID_TWO_DECIMAL_INPUTS.length; i++) {
				String input = VALID_TWO_DECIMAL_INPUTS[i];
				assertTrue(input + " should be valid", CircPolicyValidatorHelper.isValidFineIncrement(input, lh));
			}
		} finally {
			// Runs even when an assertion fails, so both district records are removed before the
			// next test.
			setup.removeAdds();
		}
	}
	
	public void testIsValidFineIncrementMaxFineIncrement() throws Exception {
		// Saves the current property value so the finally block can put it back. The property may
		// be null if it was never set.
		String orig = System.getProperty(DestinySystemProperties.MAX_FINE_INCREMENT);
		try {
			setup.trackAdds();
			
			// Clearing the property makes the helper use its default cap, which the two assertions
			// below place between 9.99 and 10.00 for this currency.
			System.clearProperty(DestinySystemProperties.MAX_FINE_INCREMENT);
			TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("en,US, ");
			// Switches the district's fine currency to the unit found for "IDR". The amounts below
			// carry that code as a suffix with no space.
			Long idrCurrencyUnitID = CurrencyUnitSpecs.getCurrencyUnitIDForCharacterCode("IDR");
			configDistrict.setFineCurrencyUnitID(idrCurrencyUnitID);
			setup.add(configDistrict);
			
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();
			
			assertTrue("in-range numbers should be valid", CircPolicyValidatorHelper.isValidFineIncrement("9.99IDR", lh));
			assertFalse("out-of-range numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("10.00IDR", lh));
			
			// Raise the max fine increment
			System.setProperty(DestinySystemProperties.MAX_FINE_INCREMENT, "99999999");
			
			// After the property is raised, the assertions place the new cap between 999999.99
			// (accepted) and 1000000.00 (rejected).
			assertTrue("in-range numbers should be valid", CircPolicyValidatorHelper.isValidFineIncrement("999999.99IDR", lh));
			assertFalse("out-of-range numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("1000000.00IDR", lh));
		} finally {
			// An original value that was null or empty is cleared rather than restored, so an
			// empty-string property does not survive this test.
			if (StringHelper.isEmpty(orig)) {
				System.clearProperty(DestinySystemProperties.MAX_FINE_INCREMENT);
			} else {
				System.setProperty(DestinySystemProperties.MAX_FINE_INCREMENT, orig);
			}
			// Called after the property is restored, so the config record is removed even if
			// restoring the property behaves unexpectedly.
			setup.removeAdds();
		}
	}
	
	/**
	 * Same two-locale structure as the fine increment test, but the maximum fine allows values up
	 * to just under a million.
	 */
	public void testIsValidMaximumFine() throws Exception {
		try {
			setup.trackAdds();
			
			//Add a config_district with Ar locale
			TestConfigDistrict arConfigDistrict = TestConfigDistrict.getInstance("ar,BH, ");
			setup.add(arConfigDistrict);
			
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();
			assertFalse("null should be invalid", CircPolicyValidatorHelper.isValidMaximumFine(null, lh));
			assertFalse("blank should be invalid", CircPolicyValidatorHelper.isValidMaximumFine("", lh));
			assertFalse("non-numbers should be invalid", CircPolicyValidatorHelper.isValidMaximumFine("abc", lh));
			assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isValidMaximumFine("1-", lh));
			assertFalse("out-of-range numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("1,000,000.000", lh));
			assertFalse("out-of-range numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("\u062f.\u0628.\u200f 1000000.000", lh));
			
			// Grouping commas are accepted in the three-decimal form: "999,999.999" and
			// "1,341.500" pass, both bare and with the escaped prefix.
			String[] VALID_THREE_DECIMAL_INPUTS = new String[] { "0.000", "\u062f.\u0628.\u200f 0.000", "999,999.999", "\u062f.\u0628.\u200f999999.999",
					"0.001", "\u062f.\u0628.\u200f 0.001", "1,341.500", "\u062f.\u0628.\u200f1,341.500", "0.460", "\u062f.\u0628.\u200f 0.460" };
			for (int i=0; i < VALID_THREE_DECIMAL_INPUTS.length; i++) {
				String input = VALID_THREE_DECIMAL_INPUTS[i];
				assertTrue(input + " should be valid", CircPolicyValidatorHelper.isValidMaximumFine(input, lh));
			}
			
			//Add a config_district with En locale
			TestConfigDistrict enConfigDistrict = TestConfigDistrict.getInstance("en,US, ");
			setup.add(enConfigDistrict);
			
			assertFalse("null should be invalid", CircPolicyValidatorHelper.isValidMaximumFine(null, lh));
			assertFalse("blank should be invalid", CircPolicyValidatorHelper.isValidMaximumFine("", lh));
			assertFalse("non-numbers should be invalid", CircPolicyValidatorHelper.isValidMaximumFine("XYZ", lh));
			assertFalse("negative numbers should be invalid", CircPolicyValidatorHelper.isValidMaximumFine("-1", lh));
			assertFalse("out-of-range numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("1000000.00", lh));
			assertFalse("out-of-range numbers should be invalid", CircPolicyValidatorHelper.isValidFineIncrement("$1,000,000.00", lh));
			
			// For the two-decimal locale, grouping is optional as well: "999999.99" and "$
			// 999,999.99" are both expected to be valid.
			String[] VALID_TWO_DECIMAL_INPUTS = new String[] { "0.00", "$0.00", "999999.99", "$ 999,999.99",
					"0.01", "$0.01", "165,351.50", "$ 165,351.50", "0.46", "$0.46" };
			for (int i=0; i < VALID_TWO_DECIMAL_INPUTS.length; i++) {
				String input = VALID_TWO_DECIMAL_INPUTS[i];
				assertTrue(input + " should be valid", CircPolicyValidatorHelper.isValidMaximumFine(input, lh));
			}
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Each wrapper passes a currency code with the exact bound strings expected in the error text.
	 * USD renders with a "$" symbol and two decimals, while BHD and JPY render with the code as a
	 * prefix and three or zero decimals.
	 */
	public void testValidateDefaultFineIncrement_TwoDecimal() throws Exception {
		impl_testValidateDefaultFineIncrement("USD", "$0.00", "$9.99");
	}

	public void testValidateDefaultFineIncrement_ThreeDecimal() throws Exception {
		impl_testValidateDefaultFineIncrement("BHD", "BHD0.000", "BHD9.999");
	}

	public void testValidateDefaultFineIncrement_ZeroDecimal() throws Exception {
		// For the zero-decimal currency, the upper bound is rendered with a grouping comma
		// ("JPY9,999"), not with a decimal point.
		impl_testValidateDefaultFineIncrement("JPY", "JPY0", "JPY9,999");
	}
	
	/**
	 * Shared body for the default fine increment cases. A non-numeric input must produce exactly
	 * one error, and its text must show the range in the configured currency.
	 */
	private void impl_testValidateDefaultFineIncrement(String characterCode, String expectedMinimum, String expectedMaximum) throws Exception {
		try {
			setup.trackAdds();
			
			// To simulate the system's currency locale, create a Config_District record
			TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("en,US, ");
			configDistrict.setFineCurrencyUnitID(CurrencyUnitSpecs.getCurrencyUnitIDForCharacterCode(characterCode));
			setup.add(configDistrict);
			
			ActionErrors actionErrors = new ActionErrors();
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();
			// "garbage" cannot parse as an amount, so the validator is expected to add exactly one
			// message to actionErrors.
			CircPolicyValidatorHelper.validateDefaultFineIncrement("garbage", actionErrors, lh);
			assertEquals("number of errors", 1, actionErrors.size());
			// Only the first message is read, which is enough because the size was just asserted
			// to be one.
			Iterator i = actionErrors.get();
			// ActionMessage.toString renders the message key followed by its values in brackets,
			// so this compares the key "errors.anystring" and the full list-item text together.
			assertEquals("error message", "errors.anystring[<li>The Default Fine Increment must be between "
					+ expectedMinimum + " and " + expectedMaximum + ".</li>]",
					((ActionMessage)i.next()).toString());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * The maximum-fine wrappers share the zero minimum with the increment wrappers, but their
	 * upper bounds reach 999,999 in the currency's own decimal places.
	 */
	public void testValidateDefaultMaxFine_TwoDecimal() throws Exception {
		impl_testValidateDefaultMaxFine("USD", "$0.00", "$999,999.99");
	}

	public void testValidateDefaultMaxFine_ThreeDecimal() throws Exception {
		impl_testValidateDefaultMaxFine("BHD", "BHD0.000", "BHD999,999.999");
	}

	public void testValidateDefaultMaxFine_ZeroDecimal() throws Exception {
		impl_testValidateDefaultMaxFine("JPY", "JPY0", "JPY999,999");
	}
	
	/**
	 * Same flow as the default fine increment helper, but it calls validateDefaultMaxFine, and the
	 * message names "Default Maximum Fine".
	 */
	private void impl_testValidateDefaultMaxFine(String characterCode, String expectedMinimum, String expectedMaximum) throws Exception {
		try {
			setup.trackAdds();
			
			// To simulate the system's currency locale, create a Config_District record
			TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("en,US, ");
			configDistrict.setFineCurrencyUnitID(CurrencyUnitSpecs.getCurrencyUnitIDForCharacterCode(characterCode));
			setup.add(configDistrict);
			
			ActionErrors actionErrors = new ActionErrors();
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();
			CircPolicyValidatorHelper.validateDefaultMaxFine("garbage", actionErrors, lh);
			assertEquals("number of errors", 1, actionErrors.size());
			Iterator i = actionErrors.get();
			assertEquals("error message", "errors.anystring[<li>The Default Maximum Fine must be between "
					+ expectedMinimum + " and " + expectedMaximum + ".</li>]",
					((ActionMessage)i.next()).toString());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * These wrappers cover the non-default fine increment validator, which takes a caller-supplied
	 * description.
	 */
	public void testValidateFineIncrement_TwoDecimal() throws Exception {
		impl_testValidateFineIncrement("USD", "$0.00", "$9.99");
	}

	public void testValidateFineIncrement_ThreeDecimal() throws Exception {
		impl_testValidateFineIncrement("BHD", "BHD0.000", "BHD9.999");
	}

	public void testValidateFineIncrement_ZeroDecimal() throws Exception {
		impl_testValidateFineIncrement("JPY", "JPY0", "JPY9,999");
	}
	
	/**
	 * The description argument is inserted into the message between "The" and "Fine Increment",
	 * which is why the expected text reads "The My Description Fine Increment".
	 */
	private void impl_testValidateFineIncrement(String characterCode, String expectedMinimum, String expectedMaximum) throws Exception {
		try {
			setup.trackAdds();
			
			// To simulate the system's currency locale, create a Config_District record
			TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("en,US, ");
			configDistrict.setFineCurrencyUnitID(CurrencyUnitSpecs.getCurrencyUnitIDForCharacterCode(characterCode));
			setup.add(configDistrict);
			
			ActionErrors actionErrors = new ActionErrors();
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();
			// The second argument is the description that appears in the error text. The other
			// arguments match those of the default-increment call.
			CircPolicyValidatorHelper.validateFineIncrement("garbage", "My Description", actionErrors, lh);
			assertEquals("number of errors", 1, actionErrors.size());
			Iterator i = actionErrors.get();
			assertEquals("error message", "errors.anystring[<li>The My Description Fine Increment must be between "
					+ expectedMinimum + " and " + expectedMaximum + ".</li>]",
					((ActionMessage)i.next()).toString());
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testValidateMaximumFine_TwoDecimal() throws Exception {
		impl_testValidateMaximumFine("USD", "$0.00", "$999,999.99");
	}

	public void testValidateMaximumFine_ThreeDecimal() throws Exception {
		impl_testValidateMaximumFine("BHD", "BHD0.000", "BHD999,999.999");
	}

	public void testValidateMaximumFine_ZeroDecimal() throws Exception {
		impl_testValidateMaximumFine("JPY", "JPY0", "JPY999,999");
	}
	
	/**
	 * Mirrors the previous helper for validateMaximumFine: the description appears before "Maximum
	 * Fine", and the bounds run up to 999,999 in the currency's precision.
	 */
	private void impl_testValidateMaximumFine(String characterCode, String expectedMinimum, String expectedMaximum) throws Exception {
		try {
			setup.trackAdds();
			
			// To simulate the system's currency locale, create a Config_District record
			TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("en,US, ");
			configDistrict.setFineCurrencyUnitID(CurrencyUnitSpecs.getCurrencyUnitIDForCharacterCode(characterCode));
			setup.add(configDistrict);
			
			ActionErrors actionErrors = new ActionErrors();
			LocaleHelper lh = UserContext.getMyContextLocaleHelper();
			CircPolicyValidatorHelper.validateMaximumFine("garbage", "My Description", actionErrors, lh);
			assertEquals("number of errors", 1, actionErrors.size());
			Iterator i = actionErrors.get();
			assertEquals("error message", "errors.anystring[<li>The My Description Maximum Fine must be between "
					+ expectedMinimum + " and " + expectedMaximum + ".</li>]",
					((ActionMessage)i.next()).toString());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Holds the PatronTestSetup decorator created in suite(). Every test that adds records goes
	 * through it, so it is shared by all instances of this test class.
	 */
	private static PatronTestSetup setup;
	/**
	 * Configures logging through DestinyConfigurator, then hands this class's name to
	 * DestinyTestRunner so the tests can be launched directly.
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = {CircPolicyValidatorHelperTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite() {
		// Read from the "test_type" system property. A non-null value is one of the ways into the
		// branch below.
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite(); // Empty test suite - if future tests are needed, add them to alltests
		
		// newSuite has just been created empty and is never null, so countTestCases() is 0 at this
		// point and this branch always runs, building the suite with getSpecificTestMethods.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(CircPolicyValidatorHelperTest.class);
		}
		// Wrapping the suite in PatronTestSetup and storing it in the static field is what gives
		// the test methods the setup object they call trackAdds, add and removeAdds on.
		setup = new PatronTestSetup(newSuite);
		return setup;
	}
}
