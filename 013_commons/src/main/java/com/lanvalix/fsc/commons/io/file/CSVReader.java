/*
 * Splits delimited text into records one at a time, reading character by character from a buffered
 * Reader. Each parseLine call consumes one record, up to an unquoted newline or end of input, and
 * returns its fields as a String array, or null when input is already exhausted. Quote state lives
 * in local flags reset on every call, while bytesRead accumulates on the instance across calls.
 * The static overloads parse the first record of a String through a fresh instance.
 */
package com.lanvalix.fsc.commons.io.file;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.commons.string.UnterminatedQuotedStringException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;

public class CSVReader 
{
	/**
	 * Always a BufferedReader after construction, because parseLine reads a single character per
	 * call.
	 */
	private Reader reader;
	
	/**
	 * When false, a newline inside an open quote throws UnterminatedQuotedStringException instead
	 * of becoming part of the field.
	 */
	private boolean allowNewLineInQuote = true;
	
	private char separator = ',';
	
	/**
	 * Counts reads from reader across every parseLine call, including characters taken after a
	 * backslash; it is not reset between records.
	 */
	private long bytesRead = 0;

	public CSVReader(Reader reader)	
	{
		if (!(reader instanceof BufferedReader))
		{
			this.reader = new BufferedReader(reader);
		}
		else
		{
			this.reader = reader;
		}
	}
	
	public CSVReader(Reader reader, boolean allowNewlineInQuote)	
	{
		this(reader);
		bytesRead = 0;
		allowNewLineInQuote = allowNewlineInQuote;
	}

	public CSVReader(Reader reader, boolean allowNewlineInQuote, char fileDelimiterChar)
		{
		this(reader);
		bytesRead = 0;
		allowNewLineInQuote = allowNewlineInQuote;
		separator = fileDelimiterChar;
		}

	public char getSeparator()
		{
		return separator;
		}
	
	public void setSeparator(char separatorChar)
		{
		separator = separatorChar;
		}
	
	public String[] parseLine() throws IOException
	{
		boolean inQuote = false;
		// Set by a quote seen inside a quoted field; the next character decides whether it was
		// half of a doubled quote or the closing quote.
		boolean previousWasQuote = false;
		int curChar;
		StringBuffer curField = new StringBuffer();
		
		String[] output = null;
		List<String> outputList = new LinkedList<String>();
		
		curChar = reader.read();	
		if (curChar != -1)
		{
			bytesRead++;
			while (curChar != -1)
			{
				switch (curChar)
				{
					// A backslash makes the next character literal, inside or outside quotes, so
					// an escaped quote, separator or newline never acts as syntax.
					case '\\':
				        try
				        {  
				        	int escaped = reader.read();
				        	if (escaped == -1)
				        		throw new IOException("Escape character at end of line");
				        	curField.append((char)escaped);
							bytesRead++;
				        }
				        catch (IndexOutOfBoundsException e)
				        {
				      		throw new IOException("Escape character at end of line");
				        }
						break;
						
					// For a, "b""c",d the fields collected are a, b"c and d: the opening quote
					// needs an empty field, the doubled quote appends one quote, and the last
					// quote is confirmed as closing by the separator after it.
					case '"':
						if (previousWasQuote && inQuote)
						{
							curField.append((char)curChar);
							previousWasQuote = false;
						}
						else if (curField.length() == 0 && !inQuote)
						{
							inQuote = true;
							previousWasQuote = false;
						}
						else if (!inQuote)
						{
							curField.append((char)curChar);
						}
						else if (inQuote)
						{
							previousWasQuote = true;
						}
						break; 
						
					case '\r':
						break;
						
					// After a closing quote inQuote is cleared, so the check after the loop does
					// not report an unterminated string.
					case '\n':
						if (!inQuote)
						{
							curChar = -1;
							continue;
						}
						else if (previousWasQuote)
						{										
							inQuote = false;
							curChar = -1;
							continue;
						}
						else if (allowNewLineInQuote)
						{
							curField.append((char)curChar);
						}
						else
						{
				      		throw new UnterminatedQuotedStringException();
						}
						break;
						
					// Leading spaces outside quotes are dropped while the field is still empty;
					// later spaces are kept.
					case ' ':
						if (curField.length() > 0 || inQuote)
						{
							curField.append((char)curChar);
						}
						break;
						
					default:
						if (curChar == getSeparator() && (inQuote && previousWasQuote || !inQuote))
						{
							outputList.add(StringHelper.trimEnds(curField.toString()));
							inQuote = false;
							curField.setLength(0);
						}
						else
							curField.append((char)curChar);
				
				}
				
				// A carriage return leaves previousWasQuote set, so a closing quote followed by
				// \r\n still ends the record.
				if (curChar != '"' && curChar != '\r')
					previousWasQuote = false;
				
				curChar = reader.read();
				bytesRead++;
			}
			
			// Reaching end of input inside quotes is an error unless the last quote seen was the
			// closing one.
			if (inQuote && previousWasQuote == false)
				throw new UnterminatedQuotedStringException();
				
			outputList.add(StringHelper.trimEnds(curField.toString()));
	
			output = outputList.toArray(new String[outputList.size()]);
		}
		// Null means no more records; an empty line instead yields an array of one field.
		return output;
	}
	
	public static String[] parseLine(String line, boolean allowNewLineInQuote) throws IOException
		{
		return parseLine(line, allowNewLineInQuote, ',');
		}

	public static String[] parseLine(String line, boolean allowNewLineInQuote, char separator) throws IOException
		{
		// Only the first record of line is parsed; text after its ending newline is ignored.
		CSVReader parser = new CSVReader(new StringReader(line), allowNewLineInQuote, separator);
		return parser.parseLine();
		}
	
	public long getBytesRead()
		{
		return bytesRead;
		}
	
}
