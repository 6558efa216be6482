/*
 * Writes comma-separated records to a wrapped Writer, inserting a comma before every field except
 * the first on each line. Field methods go through this class's own write methods, which delegate
 * to the wrapped writer, while newLine writes a bare \n and resets the flag so the next field gets
 * no leading comma. For example, writeField("a"), writeField("x,y"), writeField((String) null) and
 * newLine produce a,"x,y","" and a newline.
 */
package com.lanvalix.fsc.commons.io.file;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.IOException;
import java.io.Writer;

public class CSVWriter extends Writer 
{
    /**
     * True once a field has been written on the current line; processDelimiter reads and sets it,
     * newLine clears it.
     */
    private boolean fieldWritten = false;

    private Writer writer = null;

    public CSVWriter(Writer writer) 
    {
        this.writer = writer;
    }

	@Override
	public void flush() throws IOException 
	{
	    writer.flush();
	}
	
	@Override
	public void write(char[] cbuf, int off, int len) throws IOException 
	{
		writer.write(cbuf, off, len);
	}

	@Override
	public void close() throws IOException 
	{
	    writer.close();
	}

    public void newLine() throws IOException 
    {
	    writer.write("\n");
        fieldWritten = false;
    }
    
    /**
     * Quotes only fields holding a comma, newline or quote, and embedded quotes are always doubled. Null
     * is written as "", an empty quoted field.
     */
    public void writeField(String field) throws IOException
    	{
    	if (field != null)
    		{
    		if (field.indexOf(",") != -1 || field.indexOf("\n") != -1)
    			writeField(field, true);
    		else
    			writeField(field, false);
    		}
    	else
    		{
    		writeField(null, true);
    		}
    	}

    
    public void writeField(String field, boolean putQuotesBC) throws IOException 
    {
        processDelimiter();
        
        if(field != null) 
        {
        	// A field with a quote is quoted even when putQuotesBC is false, because its doubled
        	// quotes only read back correctly inside quotes.
        	if (putQuotesBC || field.indexOf("\"") != -1)
        		{
        		write("\"");
        		write(StringHelper.stringReplace(field, "\"", "\"\""));
        		write("\"");
        		}
        	else
        		write(StringHelper.stringReplace(field, "\"", "\"\""));
        }
        else
        	write("\"\"");
    }
    
    public void writeField(long field) throws IOException 
    {
        processDelimiter();
        write(String.valueOf(field)); 
    }

    public void writeField(double field) throws IOException 
    {
        processDelimiter();
        write(String.valueOf(field));
    }
    
    /**
     * A null here writes nothing, leaving an empty unquoted field between commas, unlike the
     * String overload, which writes "".
     */
    public void writeField(Object field) throws IOException
    {
    	processDelimiter();
    	if (field != null)
    		write(String.valueOf(field));
    }

    private void processDelimiter() throws IOException
    {
        // The separator is always a comma, regardless of any separator a CSVReader is set up with.
        if(fieldWritten == true) 
    	    writer.write(",");
        fieldWritten = true;
    }
}
