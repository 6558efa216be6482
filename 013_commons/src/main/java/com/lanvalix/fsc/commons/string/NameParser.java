/*
 * Splits one free-text personal name into prefix, first, middle, last and suffix. parse creates an
 * instance, removes a trailing suffix, then chooses between a "Last, First Middle" reading when
 * there is a comma and a "First Middle... Last" reading when there is not. Prefix and suffix are
 * found with case-insensitive regexes that also remove the matched text. Every component passes
 * through a private setter that strips punctuation according to the NameParserConfig and throws
 * ParseException if the result exceeds its configured length. parseList splits a string on an
 * alternation of delimiters and parses each piece independently.
 */
package com.lanvalix.fsc.commons.string;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a person's name into its prefix, first, middle, last and suffix components.
 *
 */
public abstract class NameParser
{
    // /////////////////////////////////////////////////////////////////////
    // Durable data members
    // /////////////////////////////////////////////////////////////////////

    /**
     * the raw input string that was parsed
     */
    private String name = null;

    /**
     * the first name
     */
    private String first = null;

    /**
     * the last name
     */
    private String last = null;

    /**
     * the middle name
     */
    private String middle = null;

    /**
     * the name prefix, eg. Sir, Mrs., Dr.
     */
    private String prefix = null;

    /**
     * the name suffix, eg. MD, Jr., Ph.D.
     */
    private String suffix = null;

    /**
     * the configuration parameters to use when parsing the name
     */
    private NameParserConfig config = null;


    // /////////////////////////////////////////////////////////////////////
    // Accessor methods
    // /////////////////////////////////////////////////////////////////////

    /**
     * Returns the first name parsed. Returns null if the name has not been parsed.
     * @return the first name parsed
     */
    public String getFirst()
    {
        return first;
    }

    /**
     * Returns the last name parsed. Returns null if the name has not been parsed.
     * @return the last name parsed
     */
    public String getLast()
    {
        return last;
    }

    /**
     * Returns the middle name parsed. Returns null if the name has not been parsed.
     * @return the middle name parsed
     */
    public String getMiddle()
    {
        return middle;
    }

    /**
     * Returns the name prefix, eg. Sir, Mrs., Dr. null if there is none to be found
     * @return the name prefix, eg. Sir, Mrs., Dr.
     */
    public String getPrefix()
    {
        return prefix;
    }

    /**
     * Returns the name suffix, eg. MD, Jr., Ph.D. null if there is none to be found
     * @return the name suffix, eg. MD, Jr., Ph.D.
     */
    public String getSuffix()
    {
        return suffix;
    }

    /**
     * Returns the input string for which the parse was performed.
     * @return the input string for which the parse was performed
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the middle initials of the name parsed separated from each other by the configured
     * middle initial separator. Returns an empty string if the name was not parsed or there is no
     * middle name in the name parsed.
     * @return the middle initials of the name parsed
     */
    public String getMiddleInitial()
    {
        StringBuffer result = new StringBuffer();
        if ((middle != null) && (config.getMiddleInitialSeparator() != null))
        {
            // Middle words are separated by whitespace or by a period with optional whitespace
            // around it. "Anne Marie" with separator " " gives "A " + "M ", which trim turns into
            // "A M"; with separator "." the result is "A.M.".
            String[] middleSplit = middle.split("(\\s+|\\s*\\.\\s*)");
            for (int i = 0; i < middleSplit.length; i++)
            {
                // A leading separator yields an empty first token from split, which would have no
                // first character.
                if (middleSplit[i].length() > 0)
                {
                    result.append(middleSplit[i].substring(0, 1)).append(config.getMiddleInitialSeparator());
                }
            }
        }
        // trim only removes the trailing separator when the separator is whitespace.
        return result.toString().trim();
    }


    // /////////////////////////////////////////////////////////////////////
    // Public methods
    // /////////////////////////////////////////////////////////////////////

    /**
     * Parses a list of names stored in a string. The delimiters must all be different strings. If
     * no delimiters are given, this method returns a list of one name: equivalent to the results
     * returned by a call to parse(). If there is a given delimiter but no match in the names
     * string, this method returns a list of one name. If the names string is null, this method
     * returns a list of one parsed null name.
     * @param names the names to parse
     * @param delimiters the delimiters (regular expressions) between the names to parse
     * @return a list of the parsed names
     */
    public static List parseList(String names, String[] delimiters) throws ParseException
    {
        return parseList(names, delimiters, null);
    }

    /**
     * Parses a list of names stored in a string. The delimiters must all be different strings. If
     * no delimiters are given, this method returns a list of one name: equivalent to the results
     * returned by a call to parse(). If there is a given delimiter but no match in the names
     * string, this method returns a list of one name. If the names is null, this method returns a
     * list of one parsed null name.
     * @param names the names to parse
     * @param delimiters the delimiters (regular expressions) between the names to parse
     * @param config the configuration parameters to use when parsing the name
     * @return a list of the parsed names
     */
    public static List parseList(String names, String[] delimiters, NameParserConfig config)
            throws ParseException
    {
        List result = new ArrayList();
        StringBuffer regex = new StringBuffer();
        // Without delimiters, the whole string is parsed as one name, so the list always has at
        // least one entry.
        if ((delimiters == null) || (delimiters.length == 0))
        {
            result.add(parse(names, config));
        }
        else
        {
            // The delimiters are combined into one alternation group: {";", " and "} gives "(;|
            // and )". Each delimiter is a regex, so a literal such as "." needs escaping.
            regex.append("(");
            for (int i = 0; i < delimiters.length; i++)
            {
                if (delimiters[i] == null)
                    continue;
                regex.append(delimiters[i]);
                if (i + 1 < delimiters.length)
                    regex.append("|");
            }
            regex.append(")");

            String[] namesSplit;
            // A null names string still yields one entry, a NameParser whose components are all
            // null.
            if (names == null)
            {
                namesSplit = new String[]
                {
                        null
                };
            }
            else
            {
                // String.split drops trailing empty pieces. An empty or blank piece in between
                // still produces an entry, with no components set.
                namesSplit = names.split(regex.toString());
            }

            for (int i = 0; i < namesSplit.length; i++)
            {
                result.add(parse(namesSplit[i], config));
            }
        }
        return result;
    }

    /**
     * Parses the given name string into its component pieces with the default configuration
     * parameters.
     * @param name the name to parse
     * @return a new instance of the parsed name and the components extracted from it; no
     *          components are set if the name string was empty or contained only whitespace
     */
    public static NameParser parse(String name) throws ParseException
    {
        return parse(name, null);
    }

    /**
     * Parses the given name string into its component pieces using the given configuration
     * parameters.
     * @param name the name to parse
     * @param config the configuration parameters to use when parsing the name
     * @return a new instance of the parsed name and the components extracted from it; no
     *          components are set if the name string was empty or contained only whitespace
     */
    public static NameParser parse(String name, NameParserConfig config) throws ParseException
    {
        // The class is abstract, so parse creates an empty anonymous subclass; this is the only
        // place the code shown creates instances.
        NameParser result = new NameParser()
        {
        };

        // The setters and getMiddleInitial read config, so it is set before any component; null
        // selects the defaults.
        result.config = (config == null) ? new NameParserConfig() : config;
        result.name = name;
        ParseReturn pr = null;

        // Empty or whitespace-only input leaves every component null, but name still records the
        // input.
        if (!StringHelper.isEmptyOrWhitespace(name))
        {
        	// The suffix is removed before the comma split, so in "Smith, John, Jr." the ", Jr."
        	// is taken as the suffix and "Smith, John" remains to be split.
        	String remaining = result.setAndRemoveSuffix(name);
            pr = splitOnFirstMatch(remaining, ",");
            if (!pr.isSingleton())
            {
                // The name field contains a comma, so we label the part before the comma as last
                // name
                result.setLast(result.setAndRemoveSuffix(pr.c1));
                // The prefix sits after the comma in this form: in "Smith, Dr. John Paul" the
                // prefix is "Dr.", the first name "John" and the middle "Paul".
                remaining = result.setAndRemovePrefix(pr.c2);
                remaining = result.setAndRemoveSuffix(remaining);
                pr = splitOnFirstMatch(remaining, "\\s+");
                result.setFirst(pr.c1);
                if (!pr.isSingleton())
                {
                    // Runs of whitespace inside the middle part collapse to single spaces.
                    result.setMiddle(pr.c2.replaceAll("\\s+", " "));
                }
            }
            else
            {
                // The name field doesn't contain a comma, so the first word is the first name
                // The last word is the last name
                // Everything in between is the middle name
                remaining = result.setAndRemovePrefix(remaining);
                // Prefix first, then suffix. "Dr. John Paul Smith" ends as prefix "Dr.", first
                // "John", middle "Paul" and last "Smith".
                remaining = result.setAndRemoveSuffix(remaining);
                pr = splitOnFirstMatch(remaining, "\\s+");
                // A single remaining word becomes the last name, and first stays null.
                if (pr.isSingleton())
                {
                    // The name field is a single word, so we label it as a last name
                    result.setLast(pr.c1);
                }
                else
                {
                    result.setFirst(pr.c1);
                    String tempMiddle = "";
                    // Each pass peels the leading word off the remainder, until one word is left,
                    // and that word is the last name. For "John Paul George Smith" the passes
                    // collect "Paul" and then "George", stop at the singleton "Smith", and
                    // tempMiddle becomes " Paul George".
                    while (!(pr = splitOnFirstMatch(pr.c2, "\\s+")).isSingleton())
                    {
                        tempMiddle += " " + pr.c1;
                    }
                    result.setLast(pr.c1);
                    if (!StringHelper.isEmptyOrWhitespace(tempMiddle))
                        result.setMiddle(tempMiddle.trim());
                }
            }
        }
        return result;
    }


    // /////////////////////////////////////////////////////////////////////
    // Private methods
    // /////////////////////////////////////////////////////////////////////

    private String setAndRemovePrefix(String name) throws ParseException {
    	// Define the regular expression for extracting the prefix from the name field.
        // The case does not matter and the prefix doesn't have to be followed by a comma.
        String regex = "^(\\s*)((" +
            "mrs|mr|ms|miss|dr|sir|" +
            "professor|representative|rep|senator|sen|president|" +
            "prince|princess|king|queen|prime minister|" +
            "father|fr|rabbi|sister|brother|reverend|rev|pope|bishop" +
            ")\\s*\\.?\\s+)";
        // The keyword must start the text and be followed by an optional period and at least one
        // whitespace character, so "Dr.John" is left as it is. mrs is listed before mr so "Mrs" is
        // not cut short. Case is ignored, and "Frank" is not treated as "fr" because whitespace
        // must follow.
        ParseReturn pr;
        String remaining = "";
        pr = extractFirstMatch(name, regex);
        if (!pr.isSingleton()) {
            setPrefix(pr.c1);
            // c2 is the text around the match, already trimmed. For "Rev. Jane Doe" the prefix is
            // "Rev." and the remainder "Jane Doe".
            remaining = pr.c2;
        } else {
        	remaining = pr.c1;
        }
        return remaining;
    }



    private String setAndRemoveSuffix(String name) throws ParseException {
    	// Define the regular expression for extracting the suffix from the name field.
        // The case does not matter but the suffix has to be followed by EOL and
        // preceded by whitespace or by a comma with optional whitespace around it.
        // This enables us to extract the right suffix, for example, from a name like
        // "John H. Jr, Sr"
        String regex = "(\\s*,\\s*|\\s+)((" +
            "jr|sr|i|ii|iii|iv|v|1st|2nd|3rd|4th|5th|" +
            "md|m\\.d\\.|" +
            "ph\\.d|phd|" +
            "dds|d\\.d\\.s\\.|" +
            "esq" +
            ")\\s*\\.?\\s*)$";
        // The suffix must end the string and be preceded by whitespace or a comma. Group 1 holds
        // that separator, so it is not part of the stored suffix. "Jane Doe, Esq." gives suffix
        // "Esq." and remainder "Jane Doe".
        ParseReturn pr;
        String remaining = "";
        pr = extractFirstMatch(name, regex);
        if (!pr.isSingleton()) {
            setSuffix(pr.c1);
            remaining = pr.c2;
        } else {
        	remaining = pr.c1;
        }
        return remaining;
    }

    /**
     * This method splits a string on the first regex match. Returns a ParseReturn whose c1 holds
     * the string before the first regex match and whose c2 holds all remaining characters (c2 is
     * null if there is no match).
     */
    private static ParseReturn splitOnFirstMatch(String str, String pattern)
    {
        // The match is case-sensitive and the pattern is compiled on every call. Both halves are
        // trimmed: "John  Paul Smith" split on "\\s+" gives c1 "John" and c2 "Paul Smith".
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(str);
        ParseReturn result = new ParseReturn();
        if (m.find())
        {
            result.c1 = str.substring(0, m.start()).trim();
            result.c2 = str.substring(m.end()).trim();
        }
        else
        {
            // With no match, c2 stays null, which is what isSingleton tests.
            result.c1 = str.trim();
        }
        return result;
    }

    /**
     * This method extracts the first regex match from a string, case-insensitively. Returns a
     * ParseReturn whose c1 holds the matching characters and whose c2 holds all other characters
     * (if there is no match, c1 holds the whole string and c2 is null).
     */
    private static ParseReturn extractFirstMatch(String str, String pattern)
    {
        Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        ParseReturn result = new ParseReturn();
        if (m.find())
        {
            // Group 2 is the keyword with its optional period and trailing whitespace, trimmed;
            // the leading whitespace or comma in group 1 is dropped together with the match.
            result.c1 = m.group(2).trim();
            // The text before and after the match is joined directly and trimmed.
            result.c2 = (str.substring(0, m.start()) + str.substring(m.end())).trim();
        }
        else
        {
            result.c1 = str.trim();
        }
        return result;
    }


    // /////////////////////////////////////////////////////////////////////
    // Private classes
    // /////////////////////////////////////////////////////////////////////

    /**
     * Class used by splitOnFirstMatch() and extractFirstMatch().
     */
    private static class ParseReturn
    {
        public String c1 = null;

        public String c2 = null;

        public boolean isSingleton()
        {
            // Both helpers always set c1, so a result is a singleton exactly when no match was
            // found.
            return ((c1 != null) && (c2 == null));
        }

    }


    // /////////////////////////////////////////////////////////////////////
    // Extras
    // /////////////////////////////////////////////////////////////////////

    @Override
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        // StringBuffer.append prints unset components as "null".
        result.append("Input=[").append(name).append("] | ");
        result.append("Prefix=[").append(prefix).append("] ");
        result.append("First=[").append(first).append("] ");
        result.append("Middle=[").append(middle).append("] ");
        result.append("Last=[").append(last).append("] ");
        result.append("Suffix=[").append(suffix).append("]");
        return result.toString();
    }

    /**
     * Strips all punctuation from a field. Method returns field with punctuation removed.
     */
    private String stripAllPunctuation(String field)
    {
        // \p{Punct} is the ASCII punctuation class, so "O'Neil-Smith" becomes "ONeilSmith".
        return field.replaceAll("\\p{Punct}", "");
    }

    /**
     * Strips punctuation from a field while attempting to preserve initials and hyphenated words.
     * Method returns field with punctuation removed or preserved where appropriate.
     */
    private String stripPunctuationSmartly(String field)
    {
        // The checks run in order, and the first pattern that is found decides. Two or more
        // initials are preserved before hyphenated words, and hyphenated words before plain words
        // with apostrophes. "J.R.R." keeps its periods, and "O'Brien." becomes "O'Brien".
        String initialsRegex = "(\\s*[a-zA-Z]\\s*\\.\\s*){2,}"; //at least two initials
        String hyphenedRegex = "[a-zA-Z']+\\s*-\\s*[a-zA-Z']+"; //hyphened names
        String nonHyphenedRegex = "[a-zA-Z']+";

        if (inputContainsRegex(field, initialsRegex))
        {
            field = stripPunctuationAroundRegex(field, initialsRegex);
        }
        else if (inputContainsRegex(field, hyphenedRegex))
        {
            field = stripPunctuationAroundRegex(field, hyphenedRegex);
        }
        else if (inputContainsRegex(field, nonHyphenedRegex))
        {
            field = stripPunctuationAroundRegex(field, nonHyphenedRegex);
        }
        else
        {
            field = stripAllPunctuation(field);
        }
        return field;
    }

    /**
     * Returns true if the string input matches the regular expression regex, false otherwise. Does
     * not strip punctuation. Returns the result of
     * 
     * <pre>
     * Pattern p = Pattern.compile(regex)
     * Matcher m = p.matcher(input)
     * m.find()
     * </pre>
     * 
     * @return true if the string input matches the regular expression regex, false otherwise
     */
    private boolean inputContainsRegex(String input, String regex)
    {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(input);
        return m.find();
    }

    /**
     * Strips punctuation from the input string around given regular expression while preserving
     * punctuation inside given regular expression.
     */
    private String stripPunctuationAroundRegex(String field, String regex)
    {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(field);
        if (m.find())
        {
            String match = field.substring(m.start(), m.end());
            String before = field.substring(0, m.start());
            String after = field.substring(m.end());
            // Only the first match keeps its punctuation. "Mary-Ann Lee-Park" under the hyphen
            // rule becomes "Mary-Ann LeePark".
            field = stripAllPunctuation(before) + match + stripAllPunctuation(after);
        }
        return field;
    }

    /**
     * Returns the result of the punctuation stripping of the input field based on the punctuation
     * stripping option. Calls stripAllPunctuation() and stripPunctuationSmartly().
     */
    private String stripPunctuation(String field)
    {
        // PUNCTUATION_STRIP_NONE, and any other unrecognised value, leaves the field unchanged;
        // the default config uses that option.
        if (config.getPunctuationOption() == NameParserConfig.PUNCTUATION_STRIP_ALL)
        {
            field = stripAllPunctuation(field);
        }
        else if (config.getPunctuationOption() == NameParserConfig.PUNCTUATION_STRIP_SMARTLY)
        {
            field = stripPunctuationSmartly(field);
        }
        return field;
    }

    private void setFirst(String first) throws ParseException
    {
        first = stripPunctuation(first);
        // The limit is checked after stripping, so removed punctuation does not count. The
        // ParseException error offset carries the configured maximum.
        if (first.length() > config.getMaxFirst())
        {
            throw new ParseException(
                    "The first name, " + first + ", is longer than the maximum allowed, " + config.getMaxFirst(),
                    config.getMaxFirst());
        }
        this.first = first;
    }

    private void setLast(String last) throws ParseException
    {
        last = stripPunctuation(last);
        if (last.length() > config.getMaxLast())
        {
            throw new ParseException(
                    "The last name, " + last + ", is longer than the maximum allowed, " + config.getMaxLast(),
                    config.getMaxLast());
        }
        this.last = last;
    }

    private void setMiddle(String middle) throws ParseException
    {
        middle = stripPunctuation(middle);
        if (middle.length() > config.getMaxMiddle())
        {
            throw new ParseException(
                    "The middle name, " + middle + ", is longer than the maximum allowed, " + config.getMaxMiddle(),
                    config.getMaxMiddle());
        }
        // middle is stored before the initials check because getMiddleInitial reads the field; if
        // that check throws, the new middle stays set. With separator " " and the default limit 5,
        // "Anne Marie Louise" gives "A M L" (5) and passes, while four middle names give 7 and
        // throw.
        this.middle = middle;
        // test here if middle initials are too long for field, throw exception
        String middleInitials = this.getMiddleInitial();
        if (middleInitials.length() > config.getMaxMiddleInitial())
        {
            throw new ParseException("The middle initials, " + middleInitials
                    + ", are longer than the maximum allowed, " + config.getMaxMiddleInitial(),
                    config.getMaxMiddleInitial());
        }
    }

    private void setPrefix(String prefix) throws ParseException
    {
        prefix = stripPunctuation(prefix);
        if (prefix.length() > config.getMaxPrefix())
        {
            throw new ParseException(
                    "The name prefix, " + prefix + ", is longer than the maximum allowed, " + config.getMaxPrefix(),
                    config.getMaxPrefix());
        }
        this.prefix = prefix;
    }

    private void setSuffix(String suffix) throws ParseException
    {
        suffix = stripPunctuation(suffix);
        if (suffix.length() > config.getMaxSuffix())
        {
            throw new ParseException(
                    "The name suffix, " + suffix + ", is longer than the maximum allowed, " + config.getMaxSuffix(),
                    config.getMaxSuffix());
        }
        this.suffix = suffix;
    }

    /**
     * The same pattern text that setAndRemovePrefix builds locally.
     */
    final static private String COMMON_PREFIX_REGEX =
            "^(\\s*)((mrs|mr|ms|miss|dr|sir|" + "professor|representative|rep|senator|sen|president|"
                    + "prince|princess|king|queen|prime minister|"
                    + "father|fr|rabbi|sister|brother|reverend|rev|pope|bishop"
                    + ")\\s*\\.?\\s+)";

    /**
     * The same pattern text that setAndRemoveSuffix builds locally.
     */
    final static private String COMMON_SUFFIX_REGEX = "(\\s*,\\s*|\\s+)((" + "jr|sr|i|ii|iii|iv|v|1st|2nd|3rd|4th|5th|"
            + "md|m\\.d\\.|" // M.D.
            + "ph\\.d|phd|" // Ph.D.
            + "dds|d\\.d\\.s\\.|" // D.D.S.
            + "esq" + ")\\s*\\.?\\s*)$"; // allowing ., Jr., etc.
}
