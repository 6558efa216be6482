package com.lanvalix.fsc.Z3950.client;

import java.util.ArrayList;

/**
 * Used for testing purposes to call the multi-db passed query methods.
 */
public class ZClientForTest
implements ZClientListener {

    private boolean cancelRequested = false;
    private boolean searchDone=false;
    /**
     * Counts down once per setSearchComplete. The search is done when it reaches 0.
     */
    private int counter = 0;
    private ZClientDatabase dbList[] = null;    
    private int dbOffset  = 0;
    private ArrayList recs = new ArrayList();
    private ArrayList errorMessages = new ArrayList();


	/**
	 * Constructor.
	 * 
	 * @param dbsToSearch the number of dbs left to search, counted down
	 *        one at a time.
	 */
    public ZClientForTest(int dbsToSearch) {

        // With 0, the first setSearchComplete marks the search done. A negative count never
        // reaches 0.
        super();
        this.counter = dbsToSearch;
    }


    /**
     * Is search cancelled?
     * @return boolean true if cancelled, false otherwise.
     */
    public boolean isCancelRequested() {

        return this.cancelRequested;
    }


    /**
     * Cancel the running search.
     */
    public void cancelSearch() {

        this.cancelRequested = true;
    }


    /**
     * Get many ZClientDatabases
     */
    public ZClientDatabase[] getDatabases() {
    	
        return this.dbList;
    }


    /**
     * Get the next ZClientDatabase,
     * or null if there are no more databases
     */
    public synchronized ZClientDatabase getNextDatabase() {

        // Synchronized so concurrent callers each get a different database. Returns null after
        // cancellation or when the list is used up. setDatabases must have been called first.
        ZClientDatabase db = null;
        if (!isCancelRequested()) {
            if (this.dbOffset < this.dbList.length)
                db = this.dbList[this.dbOffset++];
        }
        return db;
    }


    /**
     * Is this search done?
     * @return boolean true if optimization search is done, false otherwise
     */
    public boolean isSearchComplete() {

        return this.searchDone;
    }


    /**
     * Set the databases available for passed-Query searching
     */
    public void setDatabases(ZClientDatabase[] dbList) {

        this.dbList = dbList;
        // Hand out the new list from its first entry.
        this.dbOffset = 0;
    }


    /**
     * Set a flag that the current search is completed.
     */
    public synchronized void setSearchComplete(String srcDB) {

        // The counter stops at 0, so extra calls leave the search marked done.
        if (this.counter > 0) {
            this.counter--;
        }
        if (this.counter == 0) {
            this.searchDone = true;
        }
    }


    /**
     * Show some status.
     */
    public void statusMessage(int level, String srcDB, String msg) {
    	
        // Only error-level messages are kept.
        if (level == ZClientListener.STATUS_ERROR) {
            errorMessages.add(srcDB+":"+msg);
        }
    }


    /**
     * Get the errors that were collected, each one in the form
     * (srcDB+":"+msg)
     */
    public ArrayList getErrorMessages() {

        return errorMessages;
    }


    /**
     * Store this MARC into the backend database.
     */
    public void storeMARC(String srcDB, byte[] marc21) {

        // Keeps the caller's array itself, not a copy.
        recs.add(marc21);
    }


    /**
     * For testing presence of MARC records.
     */
    public ArrayList getRecs() {

        return recs;
    }
}
