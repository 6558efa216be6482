/*
 * Runs a command-line Z39.50 search across one or more remote databases and serves as the listener
 * that the client search calls back. main builds the database list from built-in defaults or a
 * properties file, maps the index name to a Bib-1 constant, starts ZClientSearch, then polls
 * isSearchComplete every 100 ms. The listener hands out databases one at a time, writes each MARC
 * record it receives to the temp folder and prints status messages. It counts completions down to
 * zero to end the wait. A cancel, requested or caused by a failed write, stops any further
 * databases from being handed out.
 */
package com.lanvalix.fsc.Z3950.examples;

import com.lanvalix.fsc.Z3950.client.ZClientDatabase;
import com.lanvalix.fsc.Z3950.client.ZClientListener;
import com.lanvalix.fsc.Z3950.client.ZClientSearch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

public class TestClient implements ZClientListener
{

	// Instance variables
	private boolean cancelRequested = false;
	/**
	 * Set once counter reaches zero; main's polling loop reads it to know when to exit.
	 */
	private boolean searchDone = false;
	/**
	 * Number of databases still expected to report completion, starting at the number searched.
	 */
	private int counter = 0;
	/**
	 * Records saved so far, used to number the output files from 1.
	 */
	private int records = 0;
	
	private ZClientDatabase[] dbList = null;
	/**
	 * Position of the next database getNextDatabase returns; setDatabases resets it to 0.
	 */
	private int dbOffset = 0;
	
	public TestClient(int dbsToSearch)
	{
		super();
		counter = dbsToSearch;
	}

	/**
	 * @see com.lanvalix.fsc.Z3950.client.ZClientListener#isCancelRequested()
	 */
	public boolean isCancelRequested()
		{ return cancelRequested; }
	
	/**
	 * @see com.lanvalix.fsc.Z3950.client.ZClientListener#cancelSearch()
	 */
	public void cancelSearch()
	{
		cancelRequested = true;
	}

	/**
	 * @see com.lanvalix.fsc.Z3950.client.ZClientListener#getDatabases()
	 */
	public ZClientDatabase[] getDatabases()
		{ return dbList; }
		
	/**
	 * @see com.lanvalix.fsc.Z3950.client.ZClientListener#getNextDatabase()
	 */		
	public synchronized ZClientDatabase getNextDatabase()
	{
	    // setDatabases must run first because dbList starts null. Being synchronized, concurrent
	    // callers each get a distinct entry, and null comes back once the list is used up or a
	    // cancel was requested.
	    ZClientDatabase db = null;
	    if (!isCancelRequested() && dbOffset < dbList.length)
    	    db = dbList[dbOffset++];
		return db;
	}
	
	/**
	 * @see com.lanvalix.fsc.Z3950.client.ZClientListener#isSearchComplete()
	 */
	public boolean isSearchComplete()
		{ return searchDone; }
		
	/**
	 * @see com.lanvalix.fsc.Z3950.client.ZClientListener#setDatabases(ZClientDatabase[])
	 */
	public void setDatabases(ZClientDatabase[] dbList)
	{
		this.dbList = dbList;
		dbOffset = 0;
	}
	
	/**
	 * @see com.lanvalix.fsc.Z3950.client.ZClientListener#setSearchComplete(String)
	 */
	public synchronized void setSearchComplete(String srcDB)
	{
		// The counter > 0 guard keeps extra completion calls from driving the count negative. With
		// two databases, the second call takes it from 1 to 0 and ends the wait.
		if (counter > 0) counter--;
		System.out.println("Search of '" + srcDB + "' has completed");
		if (counter == 0)
		{
			searchDone = true;
			System.out.println("All database searches have completed");
		}
	}

	/**
	 * @see com.lanvalix.fsc.Z3950.client.ZClientListener#statusMessage(int, String, String)
	 */
	public void statusMessage(int level, String srcDB, String msg)
	{
		Date now = new Date();
		String levelName;

		// Levels 1 to 5 map to fixed-width names; any other level prints as "????".
		if (level == 1) levelName = "DEBUG";
		else if (level == 2) levelName = "ERROR";
		else if (level == 3) levelName = "FATAL";
		else if (level == 4) levelName = "INFO ";
		else if (level == 5) levelName = "WARN ";
		else levelName = "???? ";
		System.out.println(now + " - " + levelName + " '" + srcDB + "': " + msg );
	}
	
	/**
	 * @see com.lanvalix.fsc.Z3950.client.ZClientListener#storeMARC(String, byte[])
	 */
	public void storeMARC(String srcDB, byte[] marc21)
	{
	    System.out.println("MARC21 record from '" + srcDB + "'");	    
	    // Any failed write cancels the search, so no more databases are handed out.
	    try
	    {
    	    FileOutputStream fos = 
    	        new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "MARC_" + srcDB + "_" + ++records + ".001"));
    	    fos.write(marc21);
    	    fos.close();
        }
        catch (IOException ioe) { cancelSearch(); }
	}
		
    public static void main(String[] args)
	{
	    int idx = 0;
	    String index = null;
	    String term = null;
	    ZClientDatabase[] dbList = null;
	    
	    // With no arguments, an AUTHOR search for "Adams" runs against two built-in databases on
	    // port 210.
	    if (args.length == 0)
	    {
	        index = "AUTHOR";
	        term = "Adams";
	        ZClientDatabase db1 = new ZClientDatabase("Local", "127.0.0.1", 210, "main");
	        ZClientDatabase db2 = new ZClientDatabase("Oxford", "library.ox.ac.uk", 210, "Advance");
	        dbList = new ZClientDatabase[2];
	        dbList[0] = db1;
	        dbList[1] = db2;
	    } else  {
        	Properties cfg = new Properties();
        	try
        	{
        		// The file gives index, term and dbCount, then per-database keys ending in their
        		// position, such as dbHost0 and dbPort0. A missing dbCount yields an empty list,
        		// and a missing port defaults to 210.
        		cfg.load(new FileInputStream(args[0]));
        		index = cfg.getProperty("index", "title");
        		term = cfg.getProperty("term", "");
        		String dbCountStr = cfg.getProperty("dbCount", "0");
        		int count = Integer.parseInt(dbCountStr);
    		    dbList = new ZClientDatabase[count];
        		for (int i = 0; i < count; i++)
        		{
        		    dbList[i] = new ZClientDatabase();
        		    dbList[i].siteName = cfg.getProperty("dbSiteName" + i);
        		    dbList[i].host = cfg.getProperty("dbHost" + i);
        		    dbList[i].port = Integer.parseInt(cfg.getProperty("dbPort" + i, "210"));
        		    dbList[i].dbName = cfg.getProperty("dbName" + i);
        		    dbList[i].group = cfg.getProperty("dbGroup" + i);
        		    dbList[i].user = cfg.getProperty("dbUser" + i);
        		    dbList[i].password = cfg.getProperty("dbPassword" + i);
        		}
        	}
        	catch (IOException ioe)
        	{
        		System.out.println("Unable to load properties: " + args[0]);
        		// An unreadable properties file ends the program with status 1 before any search
        		// starts.
        		System.exit(1);
        	}
	    }
	    
		// Bib-1 use attributes for the supported indexes
		if (index.equalsIgnoreCase("AUTHOR"))
			idx = ZClientSearch.AUTHOR;
		else if (index.equalsIgnoreCase("ISBN"))
			idx = ZClientSearch.ISBN;
		else if (index.equalsIgnoreCase("ISSN"))
			idx = ZClientSearch.ISSN;
		else if (index.equalsIgnoreCase("LCCN"))
			idx = ZClientSearch.LCCN;
		else if (index.equalsIgnoreCase("TITLE"))
			idx = ZClientSearch.TITLE;
		else
		{
			// Any other index name also ends the program with status 1.
			System.out.println("Invalid index specified: " + index);
			System.exit(1);
		}

	 	System.out.println("Z3950 TestClient v1.0\n");
		System.out.println("Searching " + index + " for '" + term + "':\n");
		for (int i = 0; i < dbList.length; i++)
		    System.out.println(dbList[i]);
		System.out.println();
		
		ZClientSearch client = new ZClientSearch(dbList);
		// The listener counts down from the list length, so isSearchComplete turns true only after
		// every database reports completion.
		ZClientListener listener = new TestClient(dbList.length);
		client.performSearch(idx, term, listener, 5);
		// main must not return until completion, so it polls every 100 ms and ignores
		// interruptions.
		while (!listener.isSearchComplete())
		    try { Thread.sleep(100); } catch (Exception e) {}
		    
        System.out.println("Application exiting");
	}

}
