package com.lanvalix.fsc.Z3950.client;

/**
 * Interface used by the ZClient app.
 */
public interface ZClientListener
{
    /**
     * STATUS_DEBUG    the message is a debugging message, really detailed
     * STATUS_ERROR    an error occurred, but the thread can continue operating
     *                 (default mode)
     * STATUS_FATAL    an error occurred and unfortunately the thread is sunk
     * STATUS_INFO     an info description message
     * STATUS_WARN     a warning message, could lead to problems between systems
     */
    int STATUS_DEBUG = 1;
    /**
     * statusMessage levels are compared by value, so these five constants must stay distinct.
     * ZClientForTest keeps only messages with STATUS_ERROR.
     */
    int STATUS_ERROR = 2;
    int STATUS_FATAL = 3;
    int STATUS_INFO  = 4;
    int STATUS_WARN  = 5;




    /**
     * Is search cancelled?
     * @return boolean true if cancelled, false otherwise.
     */
    boolean isCancelRequested();


    /**
     * Cancel the running search.
     */
    void cancelSearch();


    /**
     * Get many ZClientDatabases
     */
    ZClientDatabase[] getDatabases();


    /**
     * Get the next ZClientDatabase,
     * or null if there are no more databases
     */
    ZClientDatabase getNextDatabase();


    /**
     * Is this search done?
     * @return boolean true if optimization search is done, false otherwise
     */
    boolean isSearchComplete();


    /**
     * Set the databases available for optimization searching
     */
    void setDatabases(ZClientDatabase[] m_dbList);


    /**
     * Set a flag that the current search is completed.
     */
    void setSearchComplete(String srcDB);


    /**
     * Show some status.
     */
    void statusMessage(int level, String srcDB, String msg);


    /**
     * Store this MARC into the backend database.
     */
    void storeMARC(String srcDB, byte[] marc21);
}
