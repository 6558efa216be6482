package com.lanvalix.fsc.core.k12.tools.exports;

import com.lanvalix.fsc.core.k12.tools.ToolJavaSource;
import com.zennevo.utils.DataGrid;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This is an abstract class implementing a number of convenience functions which can be used in
 * extracting data from a system database and then saving the extracted data to a file.
 *
 */
public abstract class ExportJavaSource extends ToolJavaSource {

    private boolean m_includeHeaderRow;
    private boolean m_useEscapes;
    private boolean m_useValueDelimiters;
    private boolean m_useValueWrappers;
    private Character m_escapeCharacter = Character.valueOf('\\');
    private Character m_valueDelimiter = Character.valueOf(',');
    private Character m_valueWrapper = Character.valueOf('"');
    private String m_lineSeparator = FORMAT_EOL_UNIX;

    /**
     * One character (LF).
     */
    public static final String FORMAT_EOL_UNIX    = "\n";
    /**
     * Two characters (CR LF), so each line is one byte longer than with FORMAT_EOL_UNIX; 1,000
     * lines come out 1,000 bytes larger.
     */
    public static final String FORMAT_EOL_WINDOWS = "\r\n";

    /**
     * Method for reports implement the data extraction step.
     *
     * @return Datagrid contained all extracted data.
     * @throws Exception exception
     */
    protected abstract DataGrid gatherData() throws Exception;

    /**
     * Method for inheriting classes to implement which returns a comment to be included in the
     * footer of the report output.
     * 
     * @return String contains the report comment
     */
    protected abstract String getComment();

    /**
     * Method for inheriting classes to implement which returns header information to be included in
     * the header of the output file.
     * 
     * @return String contains the header string
     */
    protected abstract String getHeader();

    /**
     * Method implemented by inherited classes to return a list of the report column names.
     * 
     * @return List contains the report column names
     */
    protected abstract List getColumnNames();

    /**
     * Method implemented by inherited classes to return a list of the report column user names.
     * 
     * @return List contains the report column user names
     */
    protected abstract List getColumnUserNames();

    /**
     * When the Run method is invoked the following steps are performed:
     * <ul>
     * <li>Perform any preprocessing of data or parameters needed before the data gathering step
     * (beforeGatherData())
     * <li>Gather the data results (gatherData())
     * <li>Processing step to perform any post-processing work after data is gathered (after
     * GatherData())
     * <li>Write results to the appropriate format. Currently only X2 Data Grids are supported.
     * (writeResults())
     * </ul>
     * 
     * Note if errors occur the following method is called and the errors are traced back to that
     * process. handleError()
     *
     * @throws Exception exception
     */
    @Override
    protected final void run() throws Exception {
        beforeGatherData();
        DataGrid data = gatherData();
        afterGatherData(data);
        writeResults(data);
    }

    /**
     * This method can be used for supplying footer information to be written at the end of the
     * exported data file.
     * 
     * @return String
     */
    protected String getTrailer() {
        return null;
    }

    /**
     * This method is called to notify implementing classes that the data extraction step has been
     * performed and the results are in the passed datagrid. It can be used for performing any
     * post-extraction processing.
     *
     * @param data DataGrid
     */
    protected void afterGatherData(DataGrid data) {
        // No-op.
    }

    /**
     * This method is called to notify implementing classes that the run method is about to be
     * called. It can be used for any pre-processing needed before calling the run method.
     */
    protected void beforeGatherData() {
        // No-op.
    }

    /**
     * This method takes the extracted data and writes it out to the output file. Currently only
     * X2DataGrids are supported but you can override this method. Inheriting classes should
     * override the following methods if they only differ from this default implementation on these
     * points: <li>getTrailer() <li>getComment() <li>getColumnNames() <li>getColumnUserNames()
     *
     * @param data DataGrid
     * @throws Exception exception
     */
    protected void writeResults(DataGrid data) throws Exception {
        writeData(getResultHandler(), data, getColumnNames(), getColumnUserNames(), getHeader(), getTrailer(),
                getComment(), getLineSeparator(), getEscapeCharacter(), getValueDelimiter(), getValueWrapper(),
                isIncludeHeaderRow(), isUseEscapes(), isUseValueDelimiters(), isUseValueWrappers());
    }

    /**
     * Returns true if this is a user-formatted tool and the user has requested that a header row be
     * written. If this is an administrative or automated tool this method will always return false.
     *
     * @return true, if is include header row
     */
    public boolean isIncludeHeaderRow() {
        return m_includeHeaderRow;
    }

    /**
     * Returns true if this is a user-formatted tool and the user has requested that escape
     * characters be used when writing data. If this is an administrative or automated tool this
     * method will always return false.
     *
     * @return true, if is use escapes
     */
    public boolean isUseEscapes() {
        return m_useEscapes;
    }

    /**
     * Returns true if this is a user-formatted tool and the user has requested that value
     * delimiting be used when writing data. If this is an administrative or automated tool this
     * method will always return false.
     *
     * @return true, if is use value delimiters
     */
    public boolean isUseValueDelimiters() {
        return m_useValueDelimiters;
    }

    /**
     * Returns true if this is a user-formatted tool and the user has requested that value wrapping
     * be used when writing data. If this is an administrative or automated tool this method will
     * always return false.
     *
     * @return true, if is use value wrappers
     */
    public boolean isUseValueWrappers() {
        return m_useValueWrappers;
    }

    /**
     * Returns the escape character selected by the user. If this is an administrative or automated
     * tool this method may return any character. In most cases a NUL character is returned.
     *
     * @return Character
     */
    public Character getEscapeCharacter() {
        return m_escapeCharacter;
    }

    /**
     * Returns the value delimiter selected by the user. If this is an administrative or automated
     * tool this method may return any character. In most cases a NUL character is returned.
     *
     * @return Character
     */
    public Character getValueDelimiter() {
        return m_valueDelimiter;
    }

    /**
     * Returns the value wrapper selected by the user. If this is an administrative or automated
     * tool this method may return any character. In most cases a NUL character is returned.
     *
     * @return Character
     */
    public Character getValueWrapper() {
        return m_valueWrapper;
    }

    /**
     * Returns the character(s) selected by the user as the end of line marker. If this is an
     * administrative or automated tool this method may return any character(s).
     *
     * @return String. Valid values are FORMAT_EOL_UNIX and FORMAT_EOL_WINDOWS.
     */
    public String getLineSeparator() {
        return m_lineSeparator;
    }

    /**
     * Exports a grid into an output stream.
     * <p>
     * This method provides a number of options for editing
     *
     * @param destinationStream The stream to export data to, normally a FileOutputStream
     * @param grid The data to export
     * @param columnNames The list of source column names to export
     * @param columnUserNames The list of user friendly names to replace source column names, may be
     *        null
     * @param header The header to output at the beginning of the export, may be null
     * @param trailer The trailer to output at the end for the export, may be null
     * @param comment The comment string to append to the end of export, may be null
     * @param lineSeperator The character(s) to use as an end of line marker
     * @param escapeCharacter The escape character to use, may be null
     * @param useValueDelimiters True to output value delimiters, false otherwise
     * @param useValueWrappers True to output value wrappers, false otherwise
     * @param includeHeaderRow True to include a header which contains values from the
     *        columnUserNames list
     * @param useEscapes True to allow escape characters when necessary
     * @param valueDelimiter The character to use as the value delimiter
     * @param valueWrapper The character to use as the value wrapper
     */
    public static void writeData(OutputStream destinationStream,
                                 DataGrid grid,
                                 List<String> columnNames,
                                 List<String> columnUserNames,
                                 String header,
                                 String trailer,
                                 String comment,
                                 String lineSeperator,
                                 Character escapeCharacter,
                                 Character valueDelimiter,
                                 Character valueWrapper,
                                 boolean includeHeaderRow,
                                 boolean useEscapes,
                                 boolean useValueDelimiters,
                                 boolean useValueWrappers) {
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(destinationStream, StandardCharsets.UTF_8));
        if (header != null) {
            writer.print(header + lineSeperator);
        }
        if (includeHeaderRow) {
            writeRow(writer, columnUserNames != null ? columnUserNames : columnNames, lineSeperator, escapeCharacter,
                    valueDelimiter, valueWrapper, useEscapes, useValueDelimiters, useValueWrappers);
        }
        for (Map<String, Object> row : grid.getRows()) {
            List<Object> values = new ArrayList<Object>();
            for (String columnName : columnNames) {
                values.add(row.get(columnName));
            }
            writeRow(writer, values, lineSeperator, escapeCharacter, valueDelimiter, valueWrapper, useEscapes,
                    useValueDelimiters, useValueWrappers);
        }
        if (trailer != null) {
            writer.print(trailer + lineSeperator);
        }
        if (comment != null) {
            writer.print(comment + lineSeperator);
        }
        writer.flush();
    }

    /**
     * Writes one row of values: each value wrapped and escaped as asked, the values separated by
     * the value delimiter when value delimiters are used.
     */
    private static void writeRow(PrintWriter writer,
                                 List<?> values,
                                 String lineSeperator,
                                 Character escapeCharacter,
                                 Character valueDelimiter,
                                 Character valueWrapper,
                                 boolean useEscapes,
                                 boolean useValueDelimiters,
                                 boolean useValueWrappers) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0 && useValueDelimiters) {
                line.append(valueDelimiter.charValue());
            }
            String value = values.get(i) == null ? "" : values.get(i).toString();
            if (useEscapes) {
                StringBuilder escaped = new StringBuilder();
                for (char c : value.toCharArray()) {
                    if (c == escapeCharacter.charValue() || (useValueWrappers && c == valueWrapper.charValue())
                            || (useValueDelimiters && !useValueWrappers && c == valueDelimiter.charValue())) {
                        escaped.append(escapeCharacter.charValue());
                    }
                    escaped.append(c);
                }
                value = escaped.toString();
            }
            if (useValueWrappers) {
                value = valueWrapper + value + valueWrapper;
            }
            line.append(value);
        }
        writer.print(line + lineSeperator);
    }

    /**
     * Allows the escape character to be specified.
     *
     * @param escapeCharacter Character
     */
    public void setEscapeCharacter(Character escapeCharacter) {
        m_escapeCharacter = escapeCharacter;
    }

    /**
     * Allows whether a header should be included.
     *
     * @param includeHeaderRow boolean
     */
    public void setIncludeHeaderRow(boolean includeHeaderRow) {
        m_includeHeaderRow = includeHeaderRow;
    }

    /**
     * Allows the line separator to be specified.
     *
     * @param lineSeparator String
     */
    public void setLineSeparator(String lineSeparator) {
        m_lineSeparator = lineSeparator;
    }

    /**
     * Allows escapes to be supported.
     *
     * @param useEscapes boolean
     */
    public void setUseEscapes(boolean useEscapes) {
        m_useEscapes = useEscapes;
    }


    /**
     * Allows value delimiters to be used to separate values.
     *
     * @param useValueDelimiters boolean
     */
    public void setUseValueDelimiters(boolean useValueDelimiters) {
        m_useValueDelimiters = useValueDelimiters;
    }

    /**
     * Allows value wrappers to be supported.
     *
     * @param useValueWrappers boolean
     */
    public void setUseValueWrappers(boolean useValueWrappers) {
        m_useValueWrappers = useValueWrappers;
    }

    /**
     * Allows the value delimiter character to be specified.
     *
     * @param valueDelimiter Character
     */
    public void setValueDelimiter(Character valueDelimiter) {
        m_valueDelimiter = valueDelimiter;
    }

    /**
     * Allows the value wrapper character to be specified.
     *
     * @param valueWrapper Character
     */
    public void setValueWrapper(Character valueWrapper) {
        m_valueWrapper = valueWrapper;
    }
}
