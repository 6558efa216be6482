/*
 * Mutable settings that NameParser reads while parsing: a maximum length for each name component,
 * the punctuation-stripping mode, and the separator placed between middle initials. The
 * no-argument constructor keeps the field defaults, which are 50 characters for every component, 5
 * for the middle initials, no punctuation stripping and a single space as separator.
 * NameParser.parse uses such a default instance when it is given no config.
 */
package com.lanvalix.fsc.commons.string;

/**
 * A configuration object to work along side the NameParser. This object defines the various
 * configuration parameters needed to parse names.
 */
public class NameParserConfig
{
    /**
     * NameParser compares these codes with ==, so punctuationOption must hold one of these exact
     * values to have any effect.
     */
    public final static int PUNCTUATION_STRIP_NONE = 0; // strip no punctuation

    public final static int PUNCTUATION_STRIP_ALL = 1; // strip all punctuation

    public final static int PUNCTUATION_STRIP_SMARTLY = 2; // strip some punctuation as determined
                                                           // by format

    // /////////////////////////////////////////////////////////////////////
    // Durable data members
    // /////////////////////////////////////////////////////////////////////

    private int maxFirst = 50;

    /**
     * Every max value is compared with the component length after punctuation stripping, and a
     * longer value makes the setter throw ParseException.
     */
    private int maxLast = 50;

    private int maxMiddle = 50;

    /**
     * The limit applies to the whole getMiddleInitial string including separators: "A M L" is 5
     * characters.
     */
    private int maxMiddleInitial = 5;

    private int maxPrefix = 50;

    private int maxSuffix = 50;

    /**
     * 0 is PUNCTUATION_STRIP_NONE, so by default punctuation is kept.
     */
    private int punctuationOption = 0;

    /**
     * getMiddleInitial appends this after every initial and then trims, so a whitespace separator
     * leaves no trailing space.
     */
    private String middleInitialSeparator = " "; // set default to space


    // /////////////////////////////////////////////////////////////////////
    // Constructors
    // /////////////////////////////////////////////////////////////////////

    /**
     * Creates a NameParserConfig instance with default parameters
     */
    public NameParserConfig()
    {
    }

    /**
     * Creates a NameParserConfig instance with the given parameters
     * @param maxFirstNameLength the maximum length of a first name
     * @param maxLastNameLength the maximum length of a last name
     * @param maxMiddleNameLength the maximum length of a middle name
     * @param maxMiddleInitialLength the maximum length of middle initials
     * @param maxNamePrefixLength the maximum length of a name prefix
     * @param maxNameSuffixLength the maximum length of a name suffix
     * @param nameParserConfigPunctuationStripOption which punctuation-stripping method to use
     * @param middleInitialSeparator the separator between middle intials; the default is kept if null
     */
    public NameParserConfig(int maxFirstNameLength, int maxLastNameLength, int maxMiddleNameLength,
            int maxMiddleInitialLength, int maxNamePrefixLength, int maxNameSuffixLength,
            int nameParserConfigPunctuationStripOption, String middleInitialSeparator)
    {
        // The values are not range-checked. A negative maximum makes any value fail, since even an
        // empty string's length 0 exceeds it.
        this.maxFirst = maxFirstNameLength;
        this.maxLast = maxLastNameLength;
        this.maxMiddle = maxMiddleNameLength;
        this.maxMiddleInitial = maxMiddleInitialLength;
        this.maxPrefix = maxNamePrefixLength;
        this.maxSuffix = maxNameSuffixLength;
        this.punctuationOption = nameParserConfigPunctuationStripOption;
        // A null argument keeps the space default here, unlike setMiddleInitialSeparator.
        if (middleInitialSeparator != null)
            this.middleInitialSeparator = middleInitialSeparator;
    }

    // /////////////////////////////////////////////////////////////////////
    // Accessor methods
    // /////////////////////////////////////////////////////////////////////

    public int getMaxFirst()
    {
        return maxFirst;
    }

    public void setMaxFirst(int maxFirst)
    {
        this.maxFirst = maxFirst;
    }

    public int getMaxLast()
    {
        return maxLast;
    }

    public void setMaxLast(int maxLast)
    {
        this.maxLast = maxLast;
    }

    public int getMaxMiddle()
    {
        return maxMiddle;
    }

    public void setMaxMiddle(int maxMiddle)
    {
        this.maxMiddle = maxMiddle;
    }

    public int getMaxMiddleInitial()
    {
        return maxMiddleInitial;
    }

    public void setMaxMiddleInitial(int maxMiddleInitial)
    {
        this.maxMiddleInitial = maxMiddleInitial;
    }

    public int getMaxPrefix()
    {
        return maxPrefix;
    }

    public void setMaxPrefix(int maxPrefix)
    {
        this.maxPrefix = maxPrefix;
    }

    public int getMaxSuffix()
    {
        return maxSuffix;
    }

    public void setMaxSuffix(int maxSuffix)
    {
        this.maxSuffix = maxSuffix;
    }

    public int getPunctuationOption()
    {
        return punctuationOption;
    }

    public void setPunctuationOption(int punctuationOption)
    {
        this.punctuationOption = punctuationOption;
    }

    public String getMiddleInitialSeparator()
    {
        return middleInitialSeparator;
    }

    public void setMiddleInitialSeparator(String middleInitialSeparator)
    {
        // A null separator makes getMiddleInitial return an empty string, so the middle-initial
        // length check always passes.
        this.middleInitialSeparator = middleInitialSeparator;
    }
}
