package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;

import javax.ejb.FinderException;

/**
 * This class is the static-methods version of a CurrencyUnit EJB. 
 */

public class CurrencyUnitSpecs {

	private CurrencyUnitSpecs() {
		// Utility class -- defeat instantiation
	}
	
	/**
	 * The default behavior for buildCurrencyValue() is to use the CurrencyUnitID of the
	 * region format currency as the default. 
	 */
	public final static int BUILD_OPTION_DEFAULT_TO_REGION_FORMAT_CURRENCY_UNIT = 0;
	
	/**
	 * If the BUILD_OPTION_DEFAULT_TO_FINE_CURRENCY_UNIT logic is desired, that is selectable in the
	 * buildCurrencyValue() method.
	 */
	public final static int BUILD_OPTION_DEFAULT_TO_FINE_CURRENCY_UNIT = 1;
	
	/**
	 * A null value, or a value with a null code, yields null rather than an exception.
	 */
	public static Long getCurrencyUnitIDForCurrencyValue(CurrencyValue value) throws BaseException
	{
		Long result = null;
		if(value != null)
		{
			result = getCurrencyUnitIDForCharacterCode(value.getCharacterCode());
		}
		return result;
	}
	
	/**
	 * A null code returns null. An unknown code throws BaseException, and the FinderException
	 * cause is not kept.
	 */
	public static Long getCurrencyUnitIDForCharacterCode(String characterCode) throws BaseException
	{
		Long result = null;
		if(characterCode != null) {
			try {
				result = CurrencyUnit.findByCharacterCode(characterCode).getCurrencyUnitID();
			} catch (FinderException ex) {
				throw new BaseException("Count not find CurrencyUnit for code: " + characterCode);
			}
		}
		return result;
	}
	
	public static String getCharacterCode(Long currencyUnitID) throws BaseException
	{
		String result = null;
		if(currencyUnitID != null) {
			try {
				result = CurrencyUnit.findByPrimaryKey(currencyUnitID).getCharacterCode();
			} catch (FinderException ex) {
				throw new BaseException("Count not find CurrencyUnit for ID: " + currencyUnitID);
			}
		}
		return result;
	}
	
	/**
	 * Returns null whenever currencyUnitID is null, even if amount is set. The amount is passed
	 * through unchanged and may be null.
	 */
	public static CurrencyValue makeCurrencyValue(Long amount, Long currencyUnitID) throws BaseException
	{
		CurrencyValue result = null;
		if(currencyUnitID != null) {
			try {
				result = new CurrencyValue(amount, CurrencyUnit.findByPrimaryKey(currencyUnitID).getCharacterCode());
			} catch (FinderException ex) {
				throw new BaseException("Count not find CurrencyUnit for currencyUnitID: " + currencyUnitID);
			}
		}
		return result;
	}
	
	/**
	 * Returns the same fine currency unit ID from ConfigDistrict as defaultFineCurrencyUnitID.
	 */
	public static Long getDefaultCurrencyUnitID() throws BaseException
	{
		try {
			return ConfigDistrict.find().getFineCurrencyUnitID();
		} catch (FinderException ex) {
			throw new BaseException("Could not find default currencyUnitID", ex);
		}
	}
	
	public static Long defaultFineCurrencyUnitID() throws BaseException {
		try {
			return ConfigDistrict.find().getFineCurrencyUnitID();
		} catch (FinderException ex) {
			throw new BaseException("Could not find config district");
		}
	}

	/**
	 * Two lookups: the fine unit ID from ConfigDistrict, then its code. A missing currency row
	 * surfaces as BaseException from getCharacterCode.
	 */
	public static String defaultFineCurrencyCharacterCode() throws BaseException {
		try {
			return CurrencyUnitSpecs.getCharacterCode(ConfigDistrict.find().getFineCurrencyUnitID());
		} catch (FinderException ex) {
			throw new BaseException("Could not find config district");
		}
	}

	/**
	 * The configured SumIsa Region Locale should contain a Currency character code, found in the CurrencyUnit table.
	 * This method obtains that currency character code and returns the CurrencyUnitID for it.
	 */
	public static Long defaultRegionFormatCurrencyUnitID() throws BaseException {

		// The result depends on the current user context's locale, so different users can get
		// different units.
		LocaleHelper lh = UserContext.getMyContextLocaleHelper();
		CurrencyUnit cu;
		try {
			cu = CurrencyUnit.findByCharacterCode(lh.getRegionFormatCurrencyCharacterCode());
		} catch (FinderException ex) {
			throw new BaseException("Could not find region currency unit for: " + lh.getRegionFormatCurrencyCharacterCode());
		}
		return cu.getCurrencyUnitID();
	}
	
	
	/**
	 * The configured SumIsa Region Locale should contain a Currency character code, found in the CurrencyUnit table.
	 * This method obtains that currency character code and returns the character code for it (as used by ISO).
	 */
	public static String defaultRegionFormatCurrencyCharacterCode() throws BaseException {

		LocaleHelper lh = UserContext.getMyContextLocaleHelper();
		CurrencyUnit cu;
		try {
			cu = CurrencyUnit.findByCharacterCode(lh.getRegionFormatCurrencyCharacterCode());
		} catch (FinderException ex) {
			throw new BaseException("Could not find region currency unit for: " + lh.getRegionFormatCurrencyCharacterCode());
		}
		// Returns the code as stored on the matched row, not the locale's code string itself.
		return CurrencyUnitSpecs.getCharacterCode(cu.getCurrencyUnitID());
	}
	
	/**
	 * Builds a CurrencyValue of the specified amount with the specified currencyUnitID.
	 * If the specified currencyUnitID == null, the default currency is chosen by buildOption.
	 * If rounding is desired, the caller should ensure that the amount has been properly rounded 
	 * before it is passed in here--this is not done automatically.
	 */
	public static CurrencyValue buildCurrencyValue(long amount, Long currencyUnitID, int buildOption) throws BaseException {
		// Boxing means this overload never takes the null-amount path.
		return buildCurrencyValue(Long.valueOf(amount), currencyUnitID, buildOption);
	}

	/**
	 * Builds a currency value of the specified amount with the specified currencyUnitID.
	 * If the specified currencyUnitID == null, the default currency is chosen by buildOption.
	 * If rounding is desired, the caller should ensure that the amount has been properly rounded 
	 * before it is passed in here--this is not done automatically.
	 */
	public static CurrencyValue buildCurrencyValue(Long amount, Long currencyUnitID, int buildOption) throws BaseException {
		CurrencyValue cv = null;
		String theCharacterCode = null;

		//If the amount is null, cv also should be null, so we will just leave cv null and fall through
		//otherwise, there is work to do...
		if (amount != null) {
			// Any buildOption other than BUILD_OPTION_DEFAULT_TO_FINE_CURRENCY_UNIT uses the
			// region format unit; for example, 0 and 7 behave the same.
			if (currencyUnitID == null) {				
				//When currencyUnitID is null, we need to use either the fine currency unit, or the region-format currency unit
				//...depending on the buildOption input parameter.
				if (buildOption == BUILD_OPTION_DEFAULT_TO_FINE_CURRENCY_UNIT) {
					//Caller just wants CurrencyValue with precision for very fine calculations
					currencyUnitID = defaultFineCurrencyUnitID();
				} else {
					//Caller wants CurrencyValue with precision suitable to displayed, or printed money amounts.
					currencyUnitID = defaultRegionFormatCurrencyUnitID();
				}
			}
			//Use the currencyUnitID to obtain the character code.
			try {
				CurrencyUnit cu = CurrencyUnit.findByPrimaryKey(currencyUnitID);
				theCharacterCode = cu.getCharacterCode();
				if (theCharacterCode == null) {
					// This BaseException is not caught by the FinderException handler below and
					// reaches the caller directly.
					throw new BaseException("Could not obtain currency code for unit ID: " + currencyUnitID);
				}
			} catch (FinderException ex) {
				throw new BaseException("Could not find currency for unit ID: " + currencyUnitID, ex);
			}
			
			//Finally, we have all the info needed to construct a fully qualified CurrencyValue
			cv = new CurrencyValue(amount, theCharacterCode);
		}
		
		return cv;
	}
}
