/*
 * Runs a background thread that keeps searching one index with a query parsed once from "b*" until
 * told to stop. It keeps the most recent failure for the test to inspect.
 */
package com.lanvalix.fsc.lucenehelper;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.search.Query;

/**
 * simple threads for slamming the index while testing.
 */
class ReadStresser extends Thread {

    private String index;

    private LuceneWrapper wrapper;

    private Exception exception = null;

    private String primaryKeyField;

    Query query;

    /**
     * Volatile, so a setStop call made from another thread is seen by the run loop.
     */
    volatile boolean stop = false;

    ReadStresser(String threadName, String index, String primaryKeyField,
            LuceneWrapper wrapper) throws Exception {
        super(threadName);
        this.index = index;
        this.primaryKeyField = primaryKeyField;
        this.wrapper = wrapper;
        query = LuceneWrapper.queryParse("b*", "TEXT", new StandardAnalyzer(LuceneWrapper.VERSION_IN_USE));
        // The constructor starts the thread itself, so the thread runs as soon as it is built.
        // Every field is assigned before this call.
        this.start();
    }

    public Exception getException() {
        return exception;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public void run() {
        while (!stop) {
            try {
                wrapper.search(index, query, primaryKeyField, Integer.MAX_VALUE,
                        null);
            } catch (Exception ex) {
                // Each failure overwrites the previous one, and the loop keeps searching.
                this.exception = ex;
            }
        }
    }
}
