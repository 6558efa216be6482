package com.lanvalix.fsc.core.k12.tools.imports;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class for tools that import delimited text or fixed size text.
 *
 *
 */
public abstract class TextImportJavaSource extends ImportJavaSource {

    private static final char FIELD_DELIMITER = ',';
    private static final String CUSTOM_PREFIX = "custom.";

    private boolean m_useEscapes;
    private boolean m_useValueDelimiters;
    private boolean m_useValueWrappers;
    private char m_escapeCharacter = '\\';
    private char m_valueDelimiter = '"';
    private char m_valueWrapper = '"';
    private VALUE_WRAPPING_MODE m_valueWrappingMode = VALUE_WRAPPING_MODE.NONE;
    private int m_startingLine;
    /**
     * The modes of value wrapping; NONE by default.
     */
    public static enum VALUE_WRAPPING_MODE {
        NONE, OPTIONAL, REQUIRED
    }

    /**
     * A standard Java charset name, so Charset.forName accepts it.
     */
    static final String UTF_8 = "UTF-8";

    /**
     * Not a charset name Java recognizes, so it must be treated as a label and never passed to
     * Charset.forName. Plain UTF-8 decoding keeps a leading BOM as U+FEFF at the start of the
     * first field.
     */
    static final String UTF_8_BOM = "UTF-8-BOM";

    /**
     * Creates a reader for the import file.
     *
     * @param dataFile File
     * @return BufferedReader
     * @throws Exception exception
     */
    BufferedReader createReader(File dataFile) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile), UTF_8));
        reader.mark(1);
        if (reader.read() != '\uFEFF') {
            reader.reset();
        }
        return reader;
    }

    /**
     * Returns the number of fields in each record of the import file.
     *
     * @return int
     */
    protected abstract int getFieldCount();

    /**
     * Imports the specified record. The record is initially broken into strings for each field. If
     * the getUseEscapes() method returns true, all character sequences prepended with the escape
     * character ( <code>\\</code> by default) are unescaped ( <code>\\\\</code> becomes <code>\\
     * </code>, <code>\\\"</code> becomes <code>\"</code>, <code>\\a</code> becomes <code>\a</code>,
     * etc.).
     *
     * @param record List
     * @param recordNumber int
     * @throws Exception exception
     */
    protected abstract void importRecord(List<String> record, int recordNumber) throws Exception;

    /**
     * Returns true if characters preceded by the escape character should be unescaped. The default
     * implementation returns false.
     * <p>
     * Character sequences which will be unescaped are:
     * <ul>
     * <li>Escape character: <code>\\\\</code> becomes <code>\\</code></li>
     * <li>Escaped value delimiter: <code>\\\"</code> becomes <code>\"</code></li>
     * <li>Other characters: <code>\\a</code> becomes <code>a</code> (any characters after the escape
     * character other than the escape character or value delimiter character is just kept as the
     * explicit character)</li>
     * </ul>
     *
     * @return boolean
     */
    protected boolean getUseEscapes() {
        return m_useEscapes;
    }

    /**
     * returns true if fields with the value delimiter character ( <code>\"</code> by default)
     * prepended and appended to them are to be treated as a single field with that delimiters
     * removed. This mechanism allows a field to use the field delimiter character without it being
     * interpreted as a markers for field separation.
     * <p>
     * The default implementation returns false.
     *
     * @return boolean
     */
    protected boolean getUseValueDelimiters() {
        return m_useValueDelimiters;
    }

  /**
   * Returns true each field include a wrapper around its value. The value wrapper can be included
   * in the field.
   * @return boolean
   */
    protected boolean getUseValueWrappers() {
        return m_useValueWrappers;
    }

    /**
     * Returns the character to use as the escape character. The default value is <code>\\</code>.
     *
     * @return char
     */
    protected char getEscapeCharacter() {
        return m_escapeCharacter;
    }

    /**
     * Returns the character to use as the value delimiter. The default value is <code>\"</code>.
     *
     * @return char
     */
    protected char getValueDelimiter() {
        return m_valueDelimiter;
    }

    /**
         * Returns the character use to wrap the value.
         *
         * @return char
         */
    protected char getValueWrapper() {
        return m_valueWrapper;
    }

    /**
          * Returns the mode for using value wrappers.
          *
          * @return one of the value wrapper modes: NONE, OPTIONAL, and REQUIRED.
          */
    protected VALUE_WRAPPING_MODE getValueWrappingMode() {
        return m_valueWrappingMode;
    }

    /**
     * Returns the line number to start processing from. The default is zero.
     *
     * @return int
     */
    protected int getStartingLine() {
        return m_startingLine;
    }

    /**
     * Returns the expected length of each field. If null, the field length is zero.
     * <p>
     * If this method returns a non-null result, then importRecord() is called with each line broken
     * into fields based on the lengths in getFieldlengths(). The number of values in
     * getFieldLengths() must equal the number of field returned by getFieldCount().
     *
     * @return int[]
     */
    protected int[] getFieldLengths() {
        return null;
    }

    /**
     * Given a line from an import file, return a List of String values representing the field
     * values in the line. If the useEscapes() method returns true, the string values in the list
     * will have the raw escape codes from the original line removed.
     *
     * @param line String
     * @param startingIndex int
     * @return List<String>
     */
    protected List<String> splitLine(String line, int startingIndex) {
        List<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        Character closing = null;
        for (int i = startingIndex; i < line.length(); i++) {
            char c = line.charAt(i);
            if (getUseEscapes() && c == getEscapeCharacter() && i + 1 < line.length()) {
                field.append(line.charAt(++i));
            } else if (closing != null && c == closing.charValue()) {
                if (i + 1 < line.length() && line.charAt(i + 1) == c) {
                    field.append(line.charAt(++i));
                } else {
                    closing = null;
                }
            } else if (closing == null && field.length() == 0
                    && ((getUseValueDelimiters() && c == getValueDelimiter())
                            || (getUseValueWrappers() && c == getValueWrapper()))) {
                closing = Character.valueOf(c);
            } else if (closing == null && c == FIELD_DELIMITER) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields;
    }

    /**
     * Processes the data to be imported. The getFieldCount() method dictates exactly how many
     * fields are in each record. This is used in splitting each line (record) into its independent
     * fields. Unless there is a very good reason for doing so, most implementations will simply
     * override the importRecord() method without overriding this method.
     *
     * @param dataFile File
     * @throws Exception exception
     */
    @Override
    protected void importData(File dataFile) throws Exception {
        BufferedReader reader = createReader(dataFile);
        try {
            int lineNumber = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                lineNumber++;
                if (lineNumber <= getStartingLine()) {
                    continue;
                }
                List<String> record;
                int[] lengths = getFieldLengths();
                if (lengths != null) {
                    record = new ArrayList<String>();
                    int start = 0;
                    for (int length : lengths) {
                        int end = Math.min(start + length, line.length());
                        record.add(line.substring(Math.min(start, end), end));
                        start += length;
                    }
                } else {
                    record = splitLine(line, 0);
                }
                if (record.size() != getFieldCount()) {
                    logInvalidRecord(lineNumber,
                            CUSTOM_PREFIX + "Expected " + getFieldCount() + " fields, found " + record.size());
                    incrementSkipCount();
                    continue;
                }
                try {
                    importRecord(record, lineNumber);
                } catch (Exception e) {
                    logInvalidRecord(lineNumber, CUSTOM_PREFIX + e.getMessage());
                    incrementSkipCount();
                }
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Increment the skip count.
     */
    @Override
    protected void incrementSkipCount() {
        super.incrementSkipCount();
    }

    /**
     * Adds an error message to a list of messages for the Current user.
     * If the errorType does NOT begin with "custom.", a message is looked
     * up in MessageResources.
     * If the errorType begins with "custom." the errorType is displayed
     * after "custom." has been stripped from it.
     *
     * @param linenumber int
     * @param errorType String
     */
    @Override
    protected void logInvalidRecord(int linenumber, String errorType) {
        super.logInvalidRecord(linenumber,
                errorType.startsWith(CUSTOM_PREFIX) ? errorType.substring(CUSTOM_PREFIX.length()) : errorType);
    }

    /**
     * Adds an error message to a list of messages for the Current user.
     * If the errorType does NOT begin with "custom.", a message is looked
     * up in MessageResources.
     * If the errorType begins with "custom." the errorType is displayed
     * after "custom." has been stripped from it.
     *  params can be null.
     *
     * @param linenumber int
     * @param errorType String
     * @param params Object
     */
    @Override
    protected void logInvalidRecord(int linenumber, String errorType, Object params) {
        super.logInvalidRecord(linenumber, errorType, params);
    }

    /**
     * Sets the escape character.
     *
     * @param escapeCharacter char
     */
    protected void setEscapeCharacter(char escapeCharacter) {
        m_escapeCharacter = escapeCharacter;
    }

    /**
     * Sets the starting line.
     *
     * @param startingLine int
     */
    protected void setStartingLine(int startingLine) {
        m_startingLine = startingLine;
    }

    /**
     * Sets the use escapes.
     *
     * @param useEscapes boolean
     */
    protected void setUseEscapes(boolean useEscapes) {
        m_useEscapes = useEscapes;
    }

    /**
     * Sets the use value delimiters.
     *
     * @param useValueDelimiters boolean
     */
    protected void setUseValueDelimiters(boolean useValueDelimiters) {
        m_useValueDelimiters = useValueDelimiters;
    }

    /**
     * Sets the use value wrapper.
     *
     * @param useValueWrapper boolean
     */
    protected void setUseValueWrappers(boolean useValueWrapper) {
        m_useValueWrappers = useValueWrapper;
    }

    /**
     * Sets the value delimiter.
     *
     * @param valueDelimiter char
     */
    protected void setValueDelimiter(char valueDelimiter) {
        m_valueDelimiter = valueDelimiter;
    }

    /**
     * Sets the value wrapper.
     *
     * @param valueWrapper char
     */
    protected void setValueWrapper(char valueWrapper) {
        m_valueWrapper = valueWrapper;
    }

    /**
     * Sets the value wrapping mode.
     *
     * @param valueWrappingMode VALUE_WRAPPING_MODE
     */
    protected void setValueWrappingMode(VALUE_WRAPPING_MODE valueWrappingMode) {
        m_valueWrappingMode = valueWrappingMode;
    }
}
