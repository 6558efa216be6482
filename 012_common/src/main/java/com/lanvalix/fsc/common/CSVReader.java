/*
 * Splits comma-separated text into string fields, either one record at a time from a wrapped
 * reader or from a whole string through the static parseLine. The instance parser is a character
 * state machine. quotedField marks a field that opened with a quote. quoteInBuffer marks a quote
 * just seen inside that field, which either pairs with a second quote as a literal or closes the
 * field at the next comma or line end. In both parsers a backslash makes the next character
 * literal, and charactersRead keeps growing across calls so callers can follow the stream position
 * record by record.
 */
package com.lanvalix.fsc.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedList;

/**
 * An object which builds on the BufferedReader framework to parse delimited
 * (comma separated) text strings.
 */
public class CSVReader
{

    /**
     * Always a BufferedReader, shared by successive parseLine calls, so each call resumes where
     * the previous record ended.
     */
    private BufferedReader reader;

    /**
     * Decides whether a newline inside an open quoted field joins the value or raises
     * UnterminatedQuotedStringException.
     */
    boolean allowNewLineInQuote = true;
    
    /**
     * Counts every character consumed, including carriage returns, the terminating newline and
     * characters that follow a backslash.
     */
    private long charactersRead = 0;

    public CSVReader(Reader oReader)
    {
        // Wraps only when needed, so a caller's BufferedReader is used directly and its buffered
        // input is not split across two buffers.
        if (!(oReader instanceof BufferedReader))
        {
            reader = new BufferedReader(oReader);
        }
        else
        {
            reader = (BufferedReader) oReader;
        }
    }

    public CSVReader(Reader oReader, boolean setAllowNewLineInQuote)
    {
        this(oReader);

        charactersRead = 0;
        
        allowNewLineInQuote = setAllowNewLineInQuote;
    }

    /**
     * Parse immediately available data on a line.
     *
     * @return An array of strings, containing the data in the line terminated
     * by a newline (\n) or end of stream, or null if the stream has reached
     * end of input.
     */
    public String[] parseLine()
        throws IOException
    {
        // Example: a,"b""c",d followed by a newline gives the three fields a, b"c and d.
        LinkedList output = new LinkedList();

        boolean quotedField = false;
        boolean quoteInBuffer = false;
        StringBuffer curField = new StringBuffer();
        String[] outputArray = null;

        int ch = reader.read();
        // Null is returned only when the very first read hits end of stream; a blank line still
        // yields a one-element array.
        if (ch != -1)
        {
            ++charactersRead;
            
            while (ch != -1)
            {
                switch (ch)
                {
                    // Carriage returns are dropped everywhere, even inside quotes, so CRLF line
                    // ends parse like LF.
                    case '\r':
                        break;

                    case '\n':
                        {
                            if (!quotedField)
                            {
                                // Setting ch to -1 and continuing leaves the loop at its condition
                                // without another read, so the next record stays unread.
                                ch = -1;
                                continue;
                            }
                            else if (quoteInBuffer)
                            {
                                // quoteInBuffer means the previous character closed the quoted
                                // field, so this newline ends the record normally.
                                quotedField = false;
                                ch = -1;
                                continue;
                            }
                            else if (allowNewLineInQuote)
                            {
                                curField.append((char)ch);
                            }
                            else
                            {
                                throw new UnterminatedQuotedStringException();
                            }
                        }

                        break;

                    case '"':
                        {
                            // A second quote directly after one inside a quoted field is an
                            // escaped quote, so "b""c" gives b"c.
                            if (quoteInBuffer && quotedField)
                            {
                                curField.append('"');
                                quoteInBuffer = false;
                            }
                            else
                            {
                                // Only a quote at the start of an empty field opens quoting; a
                                // quote inside an unquoted field is kept literally, and one inside
                                // a quoted field may be a closing quote.
                                if ((curField.length() == 0) && !quotedField)
                                {
                                    quotedField = true;
                                    quoteInBuffer = false;
                                }
                                else if (!quotedField)
                                    curField.append('\"');
                                else if (quotedField)
                                    quoteInBuffer = true;
                            }
                        }

                        break;

                    case ' ':
                        // Leading spaces of an unquoted field are skipped, while later spaces are
                        // kept.
                        if ((curField.length() > 0) || quotedField)
                        {
                            curField.append((char)ch);
                        }

                        break;

                    case '\\':
                        try
                        {
                            // The escaped character bypasses the switch, so an escaped quote,
                            // comma or newline is stored literally.
                            int escaped = reader.read();
                            if (escaped == -1)
                                throw new IOException("Escape character at end of line");
                            curField.append((char)escaped);
                            ++charactersRead;
                        }
                        catch (IndexOutOfBoundsException ex)
                        {
                            throw new IOException("Escape character at end of line");
                        }

                        break;

                    case ',':
                        // A comma ends the field unless it falls inside a quoted field that has
                        // not just seen its closing quote.
                        if ((quotedField && quoteInBuffer) || !quotedField)
                        {
                            output.add(StringHelper.trimEnds(curField.toString()));
                            quotedField = false;
                            curField.setLength(0);
                        }
                        else
                        {
                            // a comma inside a quoted field is part of the value
                            curField.append((char)ch);
                        }

                        break;

                    default:
                        curField.append((char)ch);
                        break;
                }

                //quote repeat logic
                if ((ch != '\"') && (ch != '\r') && (ch != 13))
                {
                    // Any character other than a quote or carriage return clears quoteInBuffer, so
                    // a closing quote counts only when a comma, newline, another quote or end of
                    // stream follows it.
                    quoteInBuffer = false;
                }

                ch = reader.read();
                if (ch != -1)
                {
                    ++charactersRead;
                }
            }

            // Reached at end of stream: a quoted field whose last significant character was not a
            // closing quote is unterminated.
            if (quotedField && !quoteInBuffer)
                throw new UnterminatedQuotedStringException();

            // The final field is always added, so a trailing comma yields a trailing empty field.
            output.add(StringHelper.trimEnds(curField.toString()));

            String[] ret = new String[output.size()];
            outputArray =
                    (String[]) output.toArray((java.lang.Object[]) ret);
        }

        return outputArray;
    }

    /**
     * Static method to parse a line.
     */
    public static String[] parseLine(String line, boolean allowNewLineInQuote)
        throws IOException
    {
        // Quote characters are never stored here: each one toggles quoting, so "b""c" yields bc. A
        // newline outside quotes is left out of the field, and parsing goes on with the characters
        // after it.
        LinkedList output = new LinkedList();

        boolean inQuotedString = false;
        StringBuffer curField = new StringBuffer();
        String[] outputArray = null;

        for (int i = 0; i < line.length(); i++)
        {
            int ch = line.charAt(i);

            switch (ch)
            {
                case '\n':
                    if (!inQuotedString)
                    {
                        ch = -1;
                    }
                    else if (allowNewLineInQuote)
                    {
                        curField.append((char)ch);
                    }
                    else
                    {
                        throw new UnterminatedQuotedStringException();
                    }

                    break;

                case '"':
                    inQuotedString = ! inQuotedString;
                    break;

                case ',':
                    if (!inQuotedString)
                    {
                        output.add(StringHelper.trimEnds(curField.toString()));
                        curField.delete(0, curField.length());
                    }
                    else
                    {
                        // a comma inside a quoted string is part of the value
                        curField.append((char)ch);
                    }

                    break;

                case '\\':
                    try
                    {
                        // A backslash as the last character is dropped without an error.
                        if (i+1 < line.length())
                        {
                            curField.append(line.charAt(++i));//append the following character, which is supposed to be a literal.
                        }
                    }
                    catch (IndexOutOfBoundsException ex)
                    {
                        throw new IOException("Escape character at end of line");
                    }

                    break;

                default:
                    curField.append((char)ch);
                    break;
            }
        }

        // An odd number of unescaped quotes leaves quoting open and raises here.
        if (inQuotedString)
            throw new UnterminatedQuotedStringException();

        output.add(StringHelper.trimEnds(curField.toString()));

        String[] ret = new String[output.size()];
        outputArray =
                (String[]) output.toArray((java.lang.Object[]) ret);

        return outputArray;
    }

    /**
     * @return Returns the number of characters read from the underlying stream.
     */
    public long getCharactersRead()
    {
        return charactersRead;
    }

}
