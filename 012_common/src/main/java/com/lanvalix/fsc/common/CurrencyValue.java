/*
 * Holds a monetary amount as a nullable Long paired with a currency character code, plus a static
 * table mapping supported codes to their number of minor units. The static queries
 * isCurrencySupported and getMinorUnits read that table. Instances offer sign tests, comparisons
 * and arithmetic that treat a null amount as unusable and return false or null instead of
 * throwing. Arithmetic and comparisons work on the raw long amounts only and never consult the
 * codes, and arithmetic results carry the first operand's code. flatten and unflatten convert a
 * value to and from an "amount|code" string so it can be stored as text.
 */
package com.lanvalix.fsc.common;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

public final class CurrencyValue implements Serializable
{
    private static final long serialVersionUID = 1;

    /**
     * Filled once by the static block and keyed by code, so lookups are case-sensitive and
     * iteration runs in alphabetical code order. A TreeMap with natural ordering throws
     * NullPointerException on a null key, which is why the lookups below check for null first.
     */
    private static final Map<String, Integer> SUPPORTED_CURRENCIES = new TreeMap<String, Integer>(); // sorted map by key
    
    /**
     * Nullable; the queries and operations below treat a null amount as absent and return false or
     * null instead of failing.
     */
    private Long amount;
    private String characterCode;

    // currency code -> number of minor units
    static
    {
        // Each put replaces any earlier entry for the same code, so only the last value given for
        // a code counts; nothing else fills or reloads the table.
        SUPPORTED_CURRENCIES.put("AFN", 2);
        SUPPORTED_CURRENCIES.put("ALL", 2);
        SUPPORTED_CURRENCIES.put("AOA", 2);
        SUPPORTED_CURRENCIES.put("ARS", 2);
        SUPPORTED_CURRENCIES.put("AWG", 2);
        SUPPORTED_CURRENCIES.put("AUD", 2);
        SUPPORTED_CURRENCIES.put("AZN", 2);
        SUPPORTED_CURRENCIES.put("BSD", 2);
        SUPPORTED_CURRENCIES.put("BHD", 3);
        SUPPORTED_CURRENCIES.put("BDT", 2);
        SUPPORTED_CURRENCIES.put("BYR", 0);
        SUPPORTED_CURRENCIES.put("BMD", 2);
        SUPPORTED_CURRENCIES.put("BRL", 2);
        SUPPORTED_CURRENCIES.put("BGN", 2);
        SUPPORTED_CURRENCIES.put("KHR", 2);
        SUPPORTED_CURRENCIES.put("CAD", 2);
        SUPPORTED_CURRENCIES.put("KYD", 2);
        SUPPORTED_CURRENCIES.put("XOF", 0);
        SUPPORTED_CURRENCIES.put("XAF", 0);
        SUPPORTED_CURRENCIES.put("CLP", 0);
        SUPPORTED_CURRENCIES.put("CNY", 2);
        SUPPORTED_CURRENCIES.put("COP", 2);
        SUPPORTED_CURRENCIES.put("CRC", 2);
        SUPPORTED_CURRENCIES.put("HRK", 2);
        SUPPORTED_CURRENCIES.put("CZK", 2);
        SUPPORTED_CURRENCIES.put("DKK", 2);
        SUPPORTED_CURRENCIES.put("DOP", 2);
        SUPPORTED_CURRENCIES.put("XCD", 2);
        SUPPORTED_CURRENCIES.put("EGP", 2);
        SUPPORTED_CURRENCIES.put("ETB", 2);
        SUPPORTED_CURRENCIES.put("EUR", 2);
        SUPPORTED_CURRENCIES.put("FJD", 2);
        SUPPORTED_CURRENCIES.put("GHS", 2);
        SUPPORTED_CURRENCIES.put("GTQ", 2);
        SUPPORTED_CURRENCIES.put("HNL", 2);
        SUPPORTED_CURRENCIES.put("HKD", 2);
        SUPPORTED_CURRENCIES.put("HUF", 2);
        SUPPORTED_CURRENCIES.put("INR", 2);
        SUPPORTED_CURRENCIES.put("IDR", 2);
        SUPPORTED_CURRENCIES.put("IQD", 3);
        SUPPORTED_CURRENCIES.put("ILS", 2);
        SUPPORTED_CURRENCIES.put("JMD", 2);
        SUPPORTED_CURRENCIES.put("JPY", 0);
        SUPPORTED_CURRENCIES.put("JOD", 3);
        SUPPORTED_CURRENCIES.put("KZT", 2);
        SUPPORTED_CURRENCIES.put("KES", 2);
        SUPPORTED_CURRENCIES.put("KWD", 3);
        SUPPORTED_CURRENCIES.put("LVL", 2);
        SUPPORTED_CURRENCIES.put("LBP", 2);
        SUPPORTED_CURRENCIES.put("LSL", 2);
        SUPPORTED_CURRENCIES.put("LRD", 2);
        SUPPORTED_CURRENCIES.put("LTL", 2);
        SUPPORTED_CURRENCIES.put("MOP", 2);
        SUPPORTED_CURRENCIES.put("MGA", 2);
        SUPPORTED_CURRENCIES.put("MYR", 2);
        SUPPORTED_CURRENCIES.put("MRO", 2);
        SUPPORTED_CURRENCIES.put("MXN", 2);
        SUPPORTED_CURRENCIES.put("MNT", 2);
        SUPPORTED_CURRENCIES.put("MAD", 2);
        SUPPORTED_CURRENCIES.put("MZN", 2);
        SUPPORTED_CURRENCIES.put("MMK", 2);
        SUPPORTED_CURRENCIES.put("NAD", 2);
        SUPPORTED_CURRENCIES.put("NPR", 2);
        SUPPORTED_CURRENCIES.put("NIO", 2);
        SUPPORTED_CURRENCIES.put("NGN", 2);
        SUPPORTED_CURRENCIES.put("NOK", 2);
        SUPPORTED_CURRENCIES.put("OMR", 3);
        SUPPORTED_CURRENCIES.put("PKR", 2);
        SUPPORTED_CURRENCIES.put("PAB", 2);
        SUPPORTED_CURRENCIES.put("PGK", 2);
        SUPPORTED_CURRENCIES.put("PYG", 0);
        SUPPORTED_CURRENCIES.put("PEN", 2);
        SUPPORTED_CURRENCIES.put("PHP", 2);
        SUPPORTED_CURRENCIES.put("PLN", 2);
        SUPPORTED_CURRENCIES.put("GBP", 2);
        SUPPORTED_CURRENCIES.put("QAR", 2);
        SUPPORTED_CURRENCIES.put("RON", 2);
        SUPPORTED_CURRENCIES.put("RUB", 2);
        SUPPORTED_CURRENCIES.put("SVC", 2);
        SUPPORTED_CURRENCIES.put("SAR", 2);
        SUPPORTED_CURRENCIES.put("SGD", 2);
        SUPPORTED_CURRENCIES.put("ZAR", 2);
        SUPPORTED_CURRENCIES.put("KRW", 0);
        SUPPORTED_CURRENCIES.put("LKR", 2);
        SUPPORTED_CURRENCIES.put("SDG", 2);
        SUPPORTED_CURRENCIES.put("SZL", 2);
        SUPPORTED_CURRENCIES.put("SEK", 2);
        SUPPORTED_CURRENCIES.put("CHF", 2);
        SUPPORTED_CURRENCIES.put("TWD", 2);
        SUPPORTED_CURRENCIES.put("TJS", 2);
        SUPPORTED_CURRENCIES.put("TZS", 2);
        SUPPORTED_CURRENCIES.put("THB", 2);
        SUPPORTED_CURRENCIES.put("TND", 3);
        SUPPORTED_CURRENCIES.put("TRY", 2);
        SUPPORTED_CURRENCIES.put("TMT", 2);
        SUPPORTED_CURRENCIES.put("UGX", 2);
        SUPPORTED_CURRENCIES.put("UAH", 2);
        SUPPORTED_CURRENCIES.put("AED", 2);
        SUPPORTED_CURRENCIES.put("USD", 2);
        SUPPORTED_CURRENCIES.put("UZS", 2);
        SUPPORTED_CURRENCIES.put("VEF", 2);
        SUPPORTED_CURRENCIES.put("VND", 0);
        SUPPORTED_CURRENCIES.put("YER", 2);
        SUPPORTED_CURRENCIES.put("ZMK", 2);
        SUPPORTED_CURRENCIES.put("ZWL", 2);
    }

    /**
     * Reports whether the code is a key of the table. Null and unknown codes both give false, and
     * the match is exact, so "usd" is not supported.
     */
    public static boolean isCurrencySupported(String characterCode)
    {
        boolean currencySupported = false;
        
        if (characterCode != null)
        {
            currencySupported = SUPPORTED_CURRENCIES.get(characterCode) != null;
        }
        
        return currencySupported;
    }
    
    /**
     * Falls back to 2 when the code is null or not in the table, so callers cannot tell an unknown
     * code from a two-digit one; e.g. "JPY" gives 0, "KWD" gives 3 and "XYZ" gives 2.
     */
    public static int getMinorUnits(String characterCode)
    {
        int minorUnits = 2;
        
        if (characterCode != null)
        {
            Integer minorUnitsInteger = SUPPORTED_CURRENCIES.get(characterCode);
            
            if (minorUnitsInteger != null)
            {
                minorUnits = minorUnitsInteger;
            }
        }
        
        return minorUnits;
    }
    
    /**
     * Returns the shared static map itself rather than a copy, so a change made through it alters
     * what isCurrencySupported and getMinorUnits report for every caller.
     */
    public static Map<String, Integer> getSupportedCurrencies_UNIT_TESTS_ONLY()
    {
        return SUPPORTED_CURRENCIES;
    }
    
    /**
     * Hands out the same live map as getSupportedCurrencies_UNIT_TESTS_ONLY; the two differ only
     * in name.
     */
    public static Map<String, Integer> getSupportedCurrencies_LOCALE_HELPER_USE_ONLY()
    {
        return SUPPORTED_CURRENCIES;
    }
    
    /**
     * Leaves both fields null; until the setters run, every sign test returns false and arithmetic
     * with this value returns null.
     */
    protected CurrencyValue()
    {
    }
    
    /**
     * The primitive amount is boxed, so this constructor always yields a non-null amount; the code
     * is stored without checking, even if it is unsupported or null.
     */
    public CurrencyValue(long amount, String characterCode)
    {
        this.amount = amount;
        this.characterCode = characterCode;
    }
    
    public CurrencyValue(Long amount, String characterCode)
    {
        this.amount = amount;
        this.characterCode = characterCode;
    }
    
    public Long getAmount()
    {
        return amount;
    }
    
    public void setAmount(Long amount)
    {
        this.amount = amount;
    }
    
    public String getCharacterCode()
    {
        return characterCode;
    }
    
    public void setCharacterCode(String characterCode)
    {
        this.characterCode = characterCode;
    }
    
    /**
     * Compares amount and code by value, treating two nulls as equal; codes are case-sensitive, so
     * 100 USD and 100 usd differ. Unlike isValueEqualTo, this also checks the code and counts two
     * null amounts as equal.
     */
    public boolean equals(Object o)
    {
        boolean result = false;
        
        if (o instanceof CurrencyValue)
        {
            CurrencyValue cv = (CurrencyValue)o;
            
            boolean amountsEqual = (getAmount() == null && cv.getAmount() == null) ||
                                   (getAmount() != null && getAmount().equals(cv.getAmount()));
            
            boolean codesEqual = (getCharacterCode() == null && cv.getCharacterCode() == null) ||
                                 (getCharacterCode() != null && getCharacterCode().equals(cv.getCharacterCode()));
            
            result = amountsEqual && codesEqual;
        }
        
        return result;
    }
    
    public int hashCode()
    {
        // Combines the same two fields that equals uses, with null counting as 0, so equal values
        // always share a hash code.
        int result = getAmount() != null ? getAmount().hashCode() : 0;
        result = 31 * result + (getCharacterCode() != null ? getCharacterCode().hashCode() : 0);
        return result;
    }
    
    public String toString()
    {
        // E.g. amount 1250 with code USD prints as [1250 USD], and null parts print as the word
        // null.
        return "[" + getAmount() + " " + getCharacterCode() + "]";
    }
    
    /**
     * Builds a new value and leaves this one unchanged. A null amount stays null, and because long
     * negation wraps, Long.MIN_VALUE negates to itself.
     */
    public CurrencyValue negatedInstance()
    {
        Long amountReturn = getAmount();
        
        if (amountReturn != null)
        {
            amountReturn = new Long(-(getAmount().longValue()));
        }
        
        return new CurrencyValue(amountReturn, getCharacterCode());
    }
    
    /**
     * A null amount makes both this and isValueNotZero return false, so they are not opposites;
     * the same holds for each sign test below.
     */
    public boolean isValueZero()
    {
        boolean result = false;
        
        Long theAmount = getAmount();
        
        if (theAmount != null)
        {
            result = theAmount.longValue() == 0;
        }
        
        return result;
    }

    public boolean isValueNotZero()
    {
        boolean result = false;
        
        Long theAmount = getAmount();
        
        if (theAmount != null)
        {
            result = theAmount.longValue() != 0;
        }
        
        return result;
    }
    
    public boolean isValuePositive()
    {
        boolean result = false;
        
        Long theAmount = getAmount();
        
        if (theAmount != null)
        {
            result = theAmount > 0;
        }
        
        return result;
    }
    
    public boolean isValuePositiveOrZero()
    {
        boolean result = false;
        
        Long theAmount = getAmount();
        
        if (theAmount != null)
        {
            result = theAmount >= 0;
        }
        
        return result;
    }
    
    public boolean isValueNegative()
    {
        boolean result = false;
        
        Long theAmount = getAmount();
        
        if (theAmount != null)
        {
            result = theAmount < 0;
        }
        
        return result;
    }
    
    public boolean isValueNegativeOrZero()
    {
        boolean result = false;
        
        Long theAmount = getAmount();
        
        if (theAmount != null)
        {
            result = theAmount <= 0;
        }
        
        return result;
    }

    /**
     * Compares amounts only and ignores the codes, so 100 USD equals 100 EUR here. If either side
     * or either amount is null it returns false, as isValueNotEqualTo also does.
     */
    public boolean isValueEqualTo(CurrencyValue rhs) throws Exception
    {
        Long lhsAmount = getAmount();
        Long rhsAmount = rhs != null ? rhs.getAmount() : null;

        return lhsAmount != null && rhsAmount != null && lhsAmount.longValue() == rhsAmount.longValue();
    }

    public boolean isValueNotEqualTo(CurrencyValue rhs) throws Exception
    {
        Long lhsAmount = getAmount();
        Long rhsAmount = rhs != null ? rhs.getAmount() : null;
        
        return lhsAmount != null && rhsAmount != null && lhsAmount.longValue() != rhsAmount.longValue();
    }

    /**
     * Like the other ordering tests, this returns false when either amount is null, so a false
     * result does not imply that the reverse ordering holds.
     */
    public boolean isValueGreaterThan(CurrencyValue rhs)
    {
        Long lhsAmount = getAmount();
        Long rhsAmount = rhs != null ? rhs.getAmount() : null;
        
        return lhsAmount != null && rhsAmount != null && lhsAmount > rhsAmount;
    }

    public boolean isValueLessThan(CurrencyValue rhs)
    {
        Long lhsAmount = getAmount();
        Long rhsAmount = rhs != null ? rhs.getAmount() : null;
        
        return lhsAmount != null && rhsAmount != null && lhsAmount < rhsAmount;
    }

    public boolean isValueGreaterThanOrEqualTo(CurrencyValue rhs)
    {
        Long lhsAmount = getAmount();
        Long rhsAmount = rhs != null ? rhs.getAmount() : null;
        
        return lhsAmount != null && rhsAmount != null && lhsAmount >= rhsAmount;
    }

    public boolean isValueLessThanOrEqualTo(CurrencyValue rhs)
    {
        Long lhsAmount = getAmount();
        Long rhsAmount = rhs != null ? rhs.getAmount() : null;
        
        return lhsAmount != null && rhsAmount != null && lhsAmount <= rhsAmount;
    }
    
    /**
     * Returns null if either operand or its amount is null. Otherwise it adds the raw longs, e.g.
     * 1250 + 300 = 1550, and tags the result with the augend's code without looking at the
     * addend's. Long addition wraps on overflow.
     */
    public static CurrencyValue sum(CurrencyValue augend, CurrencyValue addend)
    {
        if (augend != null && augend.getAmount() != null && 
                addend != null && addend.getAmount() != null)
        {
            return new CurrencyValue(augend.getAmount().longValue() + addend.getAmount().longValue(), augend.getCharacterCode());
        }
        
        // if we reach here then the values are not summable
        return null;
    }

    /**
     * Follows the same null rule as sum; 1000 - 1250 gives -250 with the minuend's code.
     */
    public static CurrencyValue difference(CurrencyValue minuend, CurrencyValue subtrahend)
    {
        if (minuend != null && minuend.getAmount() != null && 
                subtrahend != null && subtrahend.getAmount() != null)
        {
            return new CurrencyValue(minuend.getAmount().longValue() - subtrahend.getAmount().longValue(), minuend.getCharacterCode());
        }
        
        // if we reach here then the values are not subtractable
        return null;
    }
    
    /**
     * Multiplies the two raw amounts with no scaling, e.g. 150 and 200 give 30000 with the
     * multiplicand's code; null operands or amounts give null.
     */
    public static CurrencyValue product(CurrencyValue multiplicand, CurrencyValue multiplier)
    {
        if (multiplicand != null && multiplicand.getAmount() != null && 
                multiplier != null && multiplier.getAmount() != null)
        {
            return new CurrencyValue(multiplicand.getAmount().longValue() * multiplier.getAmount().longValue(), multiplicand.getCharacterCode());
        }
        
        // if we reach here then the values are not multipliable
        return null;
    }
    
    /**
     * A zero divisor returns null instead of throwing ArithmeticException. Otherwise long division
     * truncates toward zero, so 1000 / 3 gives 333 and -7 / 2 gives -3.
     */
    public static CurrencyValue quotient(CurrencyValue dividend, CurrencyValue divisor)
    {
        if (dividend != null && dividend.getAmount() != null && 
                divisor != null && divisor.getAmount() != null &&
                divisor.getAmount().longValue() != 0)
        {
            return new CurrencyValue(dividend.getAmount().longValue() / divisor.getAmount().longValue(), dividend.getCharacterCode());
        }
        
        // if we reach here then the values are not divisible
        return null;
    }
    
    /**
     * Scales by a plain count, e.g. 250 times 3 gives 750 with the same code; a null amount
     * returns null.
     */
    public CurrencyValue instanceMultipliedBy(long count)
    {
        if (getAmount() != null)
        {
            return new CurrencyValue(getAmount().longValue() * count, getCharacterCode());
        }
        
        return null;
    }
    
    /**
     * Produces text that unflatten reads back, e.g. 1250 USD becomes "1250|USD" and a null amount
     * with EUR becomes "null|EUR". A null value gives null rather than a string.
     */
    public static String flatten(CurrencyValue value)
    {
        if (value != null)
        {
            // if either part is null, use the string "null", otherwise its string form.
            // then, join the two strings by pipe ("|") character
            String amountString = value.getAmount() != null ? value.getAmount().toString() : "null";
            String characterCodeString = value.getCharacterCode() != null ? value.getCharacterCode() : "null";
            
            return amountString + "|" + characterCodeString;
        }
        
        return null;
    }
    
    public static CurrencyValue unflatten(String value)
    {
        if (value != null)
        {
            // Only the first pipe splits the string, so the code part keeps any later pipes; a
            // string with no pipe yields null.
            int index = value.indexOf("|");
            
            if (index != -1)
            {
                String amountString = value.substring(0, index);
                Long amount = null;
                
                // The literal "null" restores a null amount. Any other text that does not parse,
                // including an empty amount as in "|USD", becomes 0 instead of failing.
                if (!"null".equals(amountString))
                {
                    try
                    {
                        amount = new Long(Long.parseLong(amountString));
                    }
                    catch (NumberFormatException ex)
                    {
                        amount = new Long(0);
                    }
                }
                
                String characterCodeString = value.substring(index+1);
                
                // A code spelled "null" cannot be told apart from a missing code and comes back as
                // null.
                if ("null".equals(characterCodeString))
                {
                    characterCodeString = null;
                }
                
                return new CurrencyValue(amount, characterCodeString);
            }
        }
        
        return null;
    }
}
