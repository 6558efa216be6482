package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.log4j.FlowLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.store.RAMDirectory;

/**
 * One worker of a parallel bib reindex. setRamDir, setAnalyzer, setBibIDs and setMarcKeyword must
 * all be called before run(). getChunkSize() fails while bibIDs is unset.
 */
public class ReindexBibThread 
    implements Runnable,
               FlowLogger
{
    private String failure = null;
    private RAMDirectory ramDir = null;
    private int threadNumber = -1;
    private Analyzer analyzer = null;
    private Collection bibIDs = null;
    private MarcKeyword marcKeyword = null;
    
    private static Logger logger = 
        Logger.getLogger(ReindexBibThread.class);
    private static Logger logReindex = 
        Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.keyword.reindex");
    //Make extra sure this one is separately turned on
    private static Logger logFlow = Logger.getLogger ("com.lanvalix.fsc.destiny.VIRTUAL.flow.entity.ejb.reindexbibthread");


    /**
     * run()
     * 
     * Entry point for running the thread. The actual work is done in
     * another method so that it can be retried once on failure.
     */
    @Override
    public void run () 
    {
        if (!doReindexBibs()) {
            logger.warn ("Reindex Bib Keywords (Thread #"+threadNumber+") Failed the first time - retrying");
            // Clears the first failure so that getFailure() reflects only the retry; after a
            // successful retry it returns null.
            failure = null;
            if (doReindexBibs()) {
                logger.warn ("Reindex Bib Keywords (Thread #"+threadNumber+") RETRY WORKED.");
            } else {
                logger.error("Reindex Bib Keywords (Thread #"+threadNumber+") RETRY FAILED - ABANDON THREAD!!!!");
            }
        }
    }

    /**
     * doReindexBibs()
     * Indexes this thread's bib IDs into its RAM directory.
     * 
     * Every Throwable is caught and logged, and the failure text is kept
     * for getFailure(). The RAM writer is always closed.
     * 
     * @return true if all documents were indexed and the writer was closed
     */
    private boolean doReindexBibs () 
    {
        boolean itWorked = false;
        logEnter ("doReindexBibs");
        IndexWriter ramWriter = null;
        try {
            // create=true starts a new index in ramDir, discarding anything a failed first attempt
            // wrote, so a retry does not add documents twice. LIMITED caps the number of terms
            // indexed per field.
            ramWriter = new IndexWriter(ramDir, analyzer, true, IndexWriter.MaxFieldLength.LIMITED);       
            Iterator itr = bibIDs.iterator();
            while (itr.hasNext()) {
                // bibIDs must hold Long values. Any other type throws ClassCastException, which is
                // caught below and recorded as a failure.
                Document doc = marcKeyword.getLuceneDocument((Long)itr.next());
                if (logReindex.isInfoEnabled()) {
                    logReindex.debug ("add document: "+doc);
                }
                ramWriter.addDocument(doc);
            }
            if (logReindex.isInfoEnabled()) {
                logReindex.debug ("start optimize");
            }
            ramWriter.optimize();
            if (logReindex.isInfoEnabled()) {
                logReindex.debug ("end optimize");
            }
            
            itWorked = true;
        } catch (Throwable ex) {
            failure = "Reindex Bib Keywords (Thread #"+threadNumber+") FAILED WITH THROWABLE: "
                      +StringHelper.stackTraceToString(ex);
            logger.error(failure);
        } finally {
            try {
                if (ramWriter != null) {
                    ramWriter.close();
                    ramWriter = null;
                }
            } catch (IOException ioex) {
                //if anything wrong up there - have to find out what we can down here.
                if (failure == null) { //keep previous failure value
                    failure = "Reindex Bib Keywords (Thread #"+threadNumber+") FAILED TO CLOSE RAM WRITER: "
                              +StringHelper.stackTraceToString(ioex);
                }
                // A close failure marks the attempt failed even when every document was added.
                logger.error(failure);
                itWorked = false;
            }
        }
        logExit ("doReindexBibs");
        return itWorked;
    }

    public String getFailure() {
        return this.failure;
    }

    public void setRamDir(RAMDirectory newRamDir) {
        this.ramDir = newRamDir;
    }

    public void setThreadNumber(int newThreadNumber) {
        this.threadNumber = newThreadNumber;
    }

    public void setAnalyzer(Analyzer newAnalyzer) {
        this.analyzer = newAnalyzer;
    }

    public void setBibIDs(Collection newBibIDs) {
        this.bibIDs = newBibIDs;
    }

    /**
     * Number of bib IDs given to this thread.
     */
    public int getChunkSize()
    {
        return this.bibIDs.size();
    }

    public void setMarcKeyword(MarcKeyword newMarcKeyword) {
        this.marcKeyword = newMarcKeyword;
    }

    public void logEnter (String methodName) {
        if (logFlow.isInfoEnabled()) {
            logFlow.debug ("Enter: " + methodName);
        }
    }
    
    public void logExit (String methodName) {
        if (logFlow.isInfoEnabled()) {
            logFlow.debug ("Exit: " + methodName);
        }
    }
}
