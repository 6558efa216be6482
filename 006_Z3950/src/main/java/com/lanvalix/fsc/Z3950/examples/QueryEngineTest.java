/*
 * Supplies a canned QueryEngine for exercising the Z39.50 server without a real catalogue.
 * Searches return fixed lists of record IDs and a fixed list of four headings. Records are read
 * from MARC files on disk, keyed by bib ID. Only escapeLucene and getNormalizedWhereClause change
 * their input; the other escape methods return the text as given. Query properties come from a
 * shared resource bundle loaded when the class initializes, so a missing bundle stops the class
 * from loading rather than failing single calls.
 */
package com.lanvalix.fsc.Z3950.examples;

import com.lanvalix.fsc.Z3950.server.ScanTerm;
import com.lanvalix.fsc.Z3950.server.interfaces.QueryEngine;
import com.lanvalix.fsc.Z3950.server.util.DatabeanException;
import com.lanvalix.fsc.common.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * QueryEngineTest - test harness for the QueryEngine interface
 * 
 */
public class QueryEngineTest implements QueryEngine
{
    private static Logger log = Logger.getLogger(QueryEngineTest.class);
    
    /** Bundle containing configuration parameters */
    public static ResourceBundle b = 
        ResourceBundle.getBundle("com.lanvalix.fsc.Z3950.server.databeans.ZDestinyMapping");

    /** Characters that Lucene consider special */
    public static final String LUCENE_ESCAPE_CHARS = "+-&|!(){}[]^\"~*?:\\";
	
    /** Returns the heading search term unchanged */
    public String escapeHeadingsSearchTerm(String text)
    {
        return text;
    }

    /** Escape characters related to Lucene searching; a trailing '*' is left as a wildcard */	
    public String escapeLucene(String text, String searchField)
    {
	StringBuffer sb = new StringBuffer();
	// A null text skips the loop, so the result is an empty string, not null.
	for (int i = 0; text != null && i < text.length(); i++)
	{
	    char c = text.charAt(i);
	    if (LUCENE_ESCAPE_CHARS.indexOf(c) != -1)
	    {
	        // Every special character gets a backslash except a '*' in the last position, which
	        // stays a wildcard: "a+b*" becomes "a\+b*", while "a*b" becomes "a\*b".
	        if (c != '*' || i < text.length()-1)
	        {
	            sb.append("\\");
	        }
	    }
	    sb.append(c);
	}
	return sb.toString();
    }

    /** Returns the SQL term unchanged */
    public String escapeSQL(String text)
	{ return text; }

    /** Return record from disk */
    public byte[] getMARC21(String database, long bibID) throws DatabeanException
    {
		byte[] buf = null;
		String filename = null;
		try
		{
			// The data folder's parent is the setting Z3950_DATA_ROOT, by default "src" below the working folder.
			filename = "/com/lanvalix/fsc/Z3950/examples/data/MARC_" + bibID + ".001";
			// A relative root resolves against the working folder. For bibID 7 and the default
			// "src", the path becomes the canonical src folder followed by
			// /com/lanvalix/fsc/Z3950/examples/data/MARC_7.001.
			File f = new File(System.getProperty("Z3950_DATA_ROOT", "src"));
			filename = f.getCanonicalPath() + filename;
			buf = FileHelper.readAll(filename);
		}
		catch (IOException ioe)
		{
			// A read failure is only logged, so callers receive null instead of a
			// DatabeanException.
			log.error("Unable to open MARC data file " + filename);
		}
		return buf;
    }
    
    /** Return normalized where clause; BibType values are left unquoted */
    public String getNormalizedWhereClause(String term, String comparator, 
    									   String value) throws DatabeanException
    {
        String result;
        // Other fields get their value quoted: ("Title", "=", "Dune") gives "Title = 'Dune'",
        // while ("BibType", "=", "3") gives "BibType = 3".
        if (term.equals("BibType"))
             result = term + " " + comparator + " " + value;
         else result = term + " " + comparator + " '" + value + "'";
        return result;
    }

    /** Return name/value pairs from bundle */
    public String getQueryProperty(String property, String defValue)
    {
        String result;
        try
        {
            // A key absent from the bundle falls back to defValue.
            result = b.getString(property);
        }
        catch (MissingResourceException mre)
            { result = defValue; }
        catch (NullPointerException npe)
            { result = ""; }
        return result;
    }

    /** Return a fixed list of heading terms */
    public ScanTerm[] performHeadingSearch(String database, int type,
                                           String query, int count, 
                                           int startPosition) throws DatabeanException
    {
        // The query, type, count and startPosition are ignored, so every scan returns these four
        // terms in this order.
        ScanTerm[] terms = new ScanTerm[4];
        terms[0] = new ScanTerm("", "Adams, Douglas", 5);
        terms[1] = new ScanTerm("", "Adams, James", 2);
        terms[2] = new ScanTerm("", "Adams, John", 1);
        terms[3] = new ScanTerm("", "Adams, William", 62);
        return terms;
    }

    /** Return fixed record IDs for a Lucene search */
    public long[] performLuceneSearch(String database, String query) throws DatabeanException
    {
        // The query is only logged; every Lucene search matches records 1 through 6.
        long[] results = { 1, 2, 3 , 4, 5, 6 };
        log.info("Lucene search: " + query);    
        return results;
    }

    /** Return fixed record IDs for an SQL search */
    public long[] performSQLSearch(String database, String query) throws DatabeanException
    {
        // Every SQL search matches records 1 and 2, whatever the query.
        long[] results = { 1, 2 };
        log.info("SQL search: " + query);
        return results;
    }
}
