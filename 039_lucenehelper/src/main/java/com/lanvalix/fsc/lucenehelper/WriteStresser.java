/*
 * A thread that starts itself when constructed and loops until setStop(true), sending writes for
 * one index to a LuceneWrapper. Each pass increments docID and, if adds are on, adds a document
 * keyed by that number. On even IDs with updates on it replaces that document; otherwise, with
 * deletes on, it deletes it. Exceptions are stored rather than ending the loop, so another thread
 * can read the last failure and, through taskDesc, the step that was running.
 */
package com.lanvalix.fsc.lucenehelper;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;

class WriteStresser extends Thread 
{
    private String index;
    private LuceneWrapper wrapper;
    private Exception exception = null;
    private String taskDesc = "";
    private String primaryKeyField;
    boolean doAdds;
    boolean doUpdates;
    boolean doDeletes;
    int docID = 0;
    /**
     * Volatile so the loop sees a setStop call made from another thread.
     */
    volatile boolean stop = false;

    WriteStresser(String threadName, String index, String primaryKeyField, LuceneWrapper wrapper, boolean doAdds, boolean doUpdates, boolean doDeletes) {
        super(threadName);
        this.index = index;
        this.wrapper = wrapper;
        this.doAdds = doAdds;
        this.doUpdates = doUpdates;
        this.doDeletes = doDeletes;
        this.primaryKeyField = primaryKeyField;
        // run begins immediately, so every field is assigned before this call.
        start();
    }

    public Exception getException() {
        return exception;
    }

    public String getTaskDescription() {
        return taskDesc;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public void run() {
        while (stop == false) {
            try {
                // Each step overwrites the label before it runs. After an exception, taskDesc
                // names the step that failed.
                taskDesc = "";
                docID++;

                Document doc = null;
                if (doAdds) {
                    taskDesc = "ADD";
                    doc = new Document();
                    doc.add(LuceneWrapper.FieldText("TEXT", "bob"));
                    doc.add(LuceneWrapper.FieldKeyword("TIME", Long.toString(System.currentTimeMillis())));
                    doc.add(LuceneWrapper.FieldKeyword(primaryKeyField, Integer.toString(docID)));

                    wrapper.indexDocument(index, doc);
                    System.out.println("Added document: " + this.getName() + " Doc #: " + docID);
                }

                // For example, docID 4 with updates on replaces the document keyed "4", while
                // docID 5 goes to the delete branch. With updates off, even IDs reach the delete
                // branch too.
                if ((docID % 2) == 0 && doUpdates) {
                    taskDesc = "UPDATE";
                    doc = new Document();
                    doc.add(LuceneWrapper.FieldText("TEXT", "bob-updated"));
                    doc.add(LuceneWrapper.FieldKeyword("TIME", Long.toString(System.currentTimeMillis())));
                    doc.add(LuceneWrapper.FieldKeyword(primaryKeyField, Integer.toString(docID)));

                    wrapper.updateDocument(index, doc, new Term(primaryKeyField, Integer.toString(docID)));
                    System.out.println("Updated document: " + this.getName() + " ID: " + docID);
                }
                else {
                    if (doDeletes) {
                        taskDesc = "DELETE";
                        wrapper.deleteDocument(index, new Term(primaryKeyField, Integer.toString(docID)));
                        System.out.println("Deleted document: " + this.getName() + " ID #: " + docID);
                    }
                }
            }
            catch(Exception ex) {
                // Only the latest exception is kept. The next pass moves on to a new docID rather
                // than retrying.
                exception = ex;
            }
        }
    }
}
