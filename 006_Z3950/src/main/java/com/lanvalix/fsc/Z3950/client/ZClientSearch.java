package com.lanvalix.fsc.Z3950.client;

import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.StringHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.jafer.query.QueryBuilder;
import org.jafer.record.DataObject;
import org.jafer.record.Diagnostic;
import org.jafer.record.RecordException;
import org.jafer.util.ConnectionException;
import org.jafer.util.JaferException;
import org.w3c.dom.Node;

/**
 * This class allows one to configure a search across multiple Z39.50
 * servers, if desired, and provides a method to perform the search and
 * receive results.
 *
 */

public class ZClientSearch {

	/**
	 * Used as the upper bound on records fetched per database when a caller passes it as maxHits
	 * to performSearch.
	 */
	public static final int DEFAULT_MAX_HITS = 50;
	public static final int DEFAULT_TIMEOUT = 45 * 1000; // milliseconds
    public static final int DEFAULT_ZCLIENT_MAX_THREADS = 10;
    public static final String PROPERTY_ZCLIENT_MAX_THREADS = "ZCLIENT_MAX_THREADS";
    public static final int DEFAULT_TIMEOUT_TEST = 20 * 1000; // milliseconds for test server
	public static final int DEFAULT_RETRIES = 1;
	/**
	 * Shared by every instance and thread. Once set, each retrieval loop stops before its next
	 * record, and nothing in this class clears it.
	 */
	public static boolean SHUTDOWN = false;

    public static final int AUTHOR      = 1003;
    public static final int ISBN        = 7;
    public static final int ISSN        = 8;
	public static final int LCCN	    = 9;
	public static final int TITLE	    = 4;
	public static final int SUBJECT	    = 21;

	// String constants of various record schemas for later reference
    public static final String GRS1     = Res.b.getString("URL_GRS1");
    public static final String MODS     = Res.b.getString("URL_MODS");
    public static final String OIA      = Res.b.getString("URL_OIA");
    public static final String OPAC     = Res.b.getString("URL_OPAC");
    public static final String SUTRS    = Res.b.getString("URL_SUTRS");

	// timeout in milliseconds
	protected int timeout = DEFAULT_TIMEOUT;

	// the number of times to retry a connection to a server
	protected int retries = DEFAULT_RETRIES;
	
	/**
	 * performSearch reads dbList.length, so a search needs this set through a constructor or
	 * setter first.
	 */
	protected ZClientDatabase[] dbList = null;

	/*****************************************
	 * Nested Class for Z Client thread
	 *****************************************/
    private class ZThread extends Thread {

		private int index;
		private int maxHits;
		private int timeout;
		private int retries;
		private String term;
		private ZClientListener listener;

		public ZThread(int index, String term, ZClientListener listener, int maxHits, int timeout, int retries) {
			this.index = index;
			this.term = term;
			this.listener = listener;
			this.maxHits = maxHits;
			this.timeout = timeout;
			this.retries = retries;
            // Starts itself after every field is assigned, so run() sees them and callers must not
            // call start() again.
            this.start();
		}

        @Override
        public void run() {
				byte[] buf = null;
                // One ZClient per thread, reused for each database it takes. It is closed after
                // each database and reconfigured for the next one.
                ZClient client = new ZClient();
                ZClientDatabase db = null;
				// Threads share the work by pulling databases from the listener until it returns
				// null.
				while ((db = listener.getNextDatabase()) != null) {
					try {	
						client.setHost(db.host);
						client.setPort(db.port);
						client.setDatabases(db.dbName);
						if (db.group != null) {
							client.setGroup(db.group);
						}
						if (db.user != null) {
							client.setUsername(db.user);
						}
						if (db.password != null) {
							client.setPassword(db.password);
						}
						client.setTimeout(timeout);
						client.setRetriesAllowed(retries);
						client.setRecordSchema(OIA);
		
						QueryBuilder builder = new QueryBuilder();
						Node query = builder.getNode(index, term);
						// submitQuery returns # of records matching query
						int hits = client.submitQuery(query);
						// Reports the full server count, before it is capped to maxHits below.
						listener.statusMessage(4, db.siteName, hits + Res.b.getString("RECORDS_FOUND"));
						
						// Only get records up to the number of maxHits, if desired
						if (hits > maxHits) { hits = maxHits; }
						// Records are numbered from 1. Cancel and shutdown are checked before each
						// record, so a stop takes effect between records, not during a fetch.
						for (int i = 1; i <= hits && !listener.isCancelRequested() && !SHUTDOWN; i++) {
							client.setRecordCursor(i);  // set client to record i
							DataObject rec = client.getCurrentDataObject();  // provide as a byte array
							buf = rec.getDataBytes();
							// Records without data bytes are skipped without any message.
							if (buf != null) {
								listener.statusMessage(1, db.siteName, "Calling storeMARC: " + new String(buf));
								listener.storeMARC(db.siteName, buf);
							} 
						}
					} catch (Throwable t) {
						// Any failure ends only this database; the thread goes on to the next one.
						listener.statusMessage(2, db.siteName, stackTraceToString(t));
					} finally {
                        // Runs for every database taken, whether it failed or not, so the listener
                        // can count all of them as finished.
                        listener.setSearchComplete(db.siteName);
                        client.close();
					}
				}
		}
	}

	public static String stackTraceToString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		return sw.toString();
	}
	
	/*****************************************
	 * Constructor(s)
	 *****************************************/
	/***
	 * Constructor: Constructs ZClientSearch for a single db with default timeout & retries
	 ***/
	public ZClientSearch(ZClientDatabase db) {
		this(db, DEFAULT_TIMEOUT, DEFAULT_RETRIES);
	}

	/***
	 * Constructor: Constructs ZClientSearch for a single db with specified timeout & retries
	 ***/
	public ZClientSearch(ZClientDatabase db, int timeout, int retries) {
		this.timeout = timeout;
		this.retries = retries;
		setDatabase(db);
	}

	/***
	 * Constructor: Constructs ZClientSearch for multiple dbs with default timeout & retries
	 ***/
	public ZClientSearch(ZClientDatabase[] dbList) {
		this(dbList, DEFAULT_TIMEOUT, DEFAULT_RETRIES);
	}

	/***
	 * Constructor: Constructs ZClientSearch for multiple dbs with specified timeout & retries
	 ***/
	public ZClientSearch(ZClientDatabase[] dbList, int timeout, int retries) {
		this.timeout = timeout;
		this.retries = retries;
		setDatabases(dbList);
	}

	/*****************************************
	 * Database setter/getter methods
	 *****************************************/

	public ZClientDatabase[] getDatabases() {
		return dbList;
	}

	/**
	 * Performs a ZClientSearch and stores the results with the listener
	 * 
	 * @param index the index (search type) in finding records.  This is specific to the Z39.50 client being used. 
	 * @param term the term for which to search
	 * @param listener the ZClientListener to handle search results and status
	 * @param maxHits the LAST record to retrieve, counting from the beginning of the returned list, numbered 1
     */
	public synchronized void performSearch(int index, String term, ZClientListener listener, int maxHits) {

        // Must come before the threads start, because they take their databases from the listener.
        listener.setDatabases(this.getDatabases());
        String temp = System.getProperty(PROPERTY_ZCLIENT_MAX_THREADS);
        // DEFAULT_ZCLIENT_MAX_THREADS is the fallback passed for a missing property.
        int zMaxThreads = MiscHelper.toInt(temp, DEFAULT_ZCLIENT_MAX_THREADS);

        // Thread count is the smaller of the database count and the limit. For example, 25
        // databases with the default 10 give 10 threads, and 3 databases give 3. A limit of 0 or
        // less starts none. The method returns right away, so callers poll the listener.
        for (int i = 0; i < dbList.length && i < zMaxThreads; i++) {
            // each thread takes databases from the listener until none remain
            new ZThread(index, term, listener, maxHits, timeout, retries);
        }

	}

	/***
	 * Sets a single database to search
	 ***/
	public synchronized void setDatabase(ZClientDatabase db) {
		dbList = new ZClientDatabase[1];
		dbList[0] = db;
	}

	/***
	 * Sets the databases to search
	 ***/
	public synchronized void setDatabases(ZClientDatabase[] dbList) {
		// Stores the caller's array itself, so later changes to its elements are seen by the next
		// search.
		this.dbList = dbList;
	}

	/*****************************************
	 * Other ZClientSearch() methods
	 *****************************************/
	/**
	 * Signals running searches to stop and waits briefly for them.
	 */
	public static void shutdown() {
		SHUTDOWN = true;
		try {
			// Waits a fixed 10 seconds whether or not the threads have stopped. An interrupt only
			// ends the wait early.
			Thread.sleep(10000);
		} catch (Exception e) {}
	}
			
	/**
	 * Performs a search against the given Z39.50 Server and returns a
	 * status message as follows:
	 * 		OK  - if the connection establishes ok
	 * 		MSG - if exception, this is the exception message
	 * @param db the Z39.50 Server database to test
	 * @return status code
	 */
	public static String testServerConnection(ZClientDatabase db) {
		String result = "OK";  
		ZClient client = new ZClient();
		try {
			client.setHost(db.host);
			client.setPort(db.port);
			client.setDatabases(db.dbName);
			if (db.group != null) {
				client.setGroup(db.group);
			}
			if (db.user != null) {
				client.setUsername(db.user);
			}
			if (db.password != null) {
				client.setPassword(db.password);
			}
			client.setTimeout(DEFAULT_TIMEOUT_TEST);
			// Zero retries and the shorter test timeout make a failing test return quickly.
			client.setRetriesAllowed(0);
			client.setRecordSchema(OIA);

			// Connects first, so a bad host or port is reported even without a database name.
			client.connect();
			// only run a test query when a database name is given
			if (!StringHelper.isEmpty(db.dbName)) {
				QueryBuilder builder = new QueryBuilder();
				Node query = builder.getNode(ISBN, "0877798095");
				// The hit count is ignored. Only an exception changes the "OK" result.
				client.submitQuery(query);
			}
			client.close();
		} catch (ConnectionException ce) {
			result = ce.getMessage();
		} catch (JaferException je) {
			/* Return the diagnostic content when a diagnostic is set,
			 *  else the message.
			 */
			Diagnostic diag = je.getDiagnostic();
			if (diag == null) {
				result = je.getMessage();
			} else {
				try {
					// Condition and additional info, joined by a space.
					result = diag.getCondition() + " " + diag.getAddInfo();
				} catch (RecordException re) {
					result = je.getMessage();
				}
			}
		}
		return result;
	}

}
