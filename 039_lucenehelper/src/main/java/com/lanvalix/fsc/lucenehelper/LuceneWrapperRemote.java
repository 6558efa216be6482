/*
 * Forwards each LuceneWrapperInterface method to a Lucene service managed over JMX on a remote
 * server, so indexing, searching and tuning run in that server's process. Each method gets a
 * connector from getLuceneMBeanServer. It then either invokes a named MBean operation, passing an
 * argument array and a parallel array of type names, or reads or writes a named MBean attribute.
 * Every call targets the single objectName built in the constructor. Operation failures arrive
 * wrapped in MBeanException, and handleMBeanException rethrows the remote cause, so callers see
 * the original exception type. No state other than that object name is kept between calls.
 */
package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.EJBHelperBase;

import java.util.Collection;

import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;

public class LuceneWrapperRemote implements LuceneWrapperInterface {

    /**
     * Shared by all instances. The logEnter/logExit pairs in the methods below and the
     * constructor's failure message go through it.
     */
    private final static DestinyLogger logger = new DestinyLogger("lucene", LuceneWrapperRemote.class);

    /**
     * the mbean name used by destiny to manage lucene indexes.
     */
    private ObjectName objectName = null;

    

    /**
     * Builds the one ObjectName that every later call targets. If the name is rejected as
     * malformed, the error is only logged and objectName stays null, so construction itself never
     * throws.
     */
    public LuceneWrapperRemote() {
        try {
            // The remote server must have registered its Lucene MBean under exactly this name, or
            // every invoke, getAttribute and setAttribute below will fail to find it.
            this.objectName = new ObjectName("Destiny:service=Lucene");
        } catch (MalformedObjectNameException ex) {
            logger.error("Failed to get lucene service object", ex);
        }
    }

    /**
     * adds a document to the index
     */
    public void indexDocument(String indexName, Document doc) throws Exception {
        logger.logEnter("rmi indexDocument");
        try {
            // The remote MBean resolves the operation by its name plus the signature array. The
            // signature must list the parameter type names in the same order as the arguments, and
            // a mismatch in either makes the call fail on the server. The arguments are sent to
            // the remote server, so the connector must be able to marshal them.
            getLuceneMBeanServer().invoke(
                    objectName,
                    "indexDocument",
                    new Object[]{indexName, doc},
                    new String[]{String.class.getName(), Document.class.getName()});
        } catch (MBeanException ex) {
            // Reached only when the remote operation itself failed. handleMBeanException always
            // throws, so the logExit below runs only after a successful call.
            handleMBeanException(ex);
        }
        logger.logExit("rmi indexDocument");
    }

    /**
     * This method will merge all the index segments into one segment. It can be used to
     * clean up and defragment the index after many deletions and updates. In addition some
     * users may like to optimize after a bulk insert operation to take advantage
     * of potentially improved search performance.
     */
    public void optimizeIndex(String indexName) throws Exception {
        logger.logEnter("rmi optimizeIndex");
        try {
            // Same invoke pattern with a one-element signature. invoke is synchronous, so this
            // returns only when the remote optimize has finished or failed.
            getLuceneMBeanServer().invoke(
                    objectName,
                    "optimizeIndex",
                    new Object[]{indexName},
                    new String[]{String.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi optimizeIndex");
    }

    /**
     * searches the index for a query, returning a hit list
     *
     * @see LuceneWrapperInterface#search
     */
    public SearchResults search(String indexName,
            Query query,
            String primaryKey,
            int maxResults,
            Collection limitToPrimaryKeys) throws BadKeywordSearchException, Exception {
        logger.logEnter("rmi search");
        SearchResults results = null;
        try {
            // The int maxResults is boxed into an Integer for the argument array, while the
            // signature names the primitive "int". The server matches on the signature, so the
            // remote search must declare a primitive int parameter.
            results = (SearchResults) getLuceneMBeanServer().invoke(
                    objectName,
                    "search",
                    new Object[]{indexName, query, primaryKey, new Integer(maxResults), limitToPrimaryKeys},
                    new String[]{String.class.getName(), Query.class.getName(), String.class.getName(), int.class.getName(), Collection.class.getName()});
            logger.logExit("rmi search");
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi search");
        // The cast at the invoke means a reply of any other type reaches the caller as a
        // ClassCastException. A remote BadKeywordSearchException arrives here unwrapped through
        // handleMBeanException.
        return results;
    }

    /**
     * this is just like the search command, except that the search tries to autocorrect typos
     * on the query. the autocorrected query is returned in the search results.
     *
     * @see LuceneWrapperInterface#searchAndReturnAlternateTerm
     */
    public SearchResults searchAndReturnAlternateTerm(String indexName,
            Query query,
            String[] queryTerms,
            String primaryKey,
            int maxResults,
            Collection limitToPrimaryKeys) throws BadKeywordSearchException, Exception {
        logger.logEnter("rmi searchAndReturnAlternateTerm");
        SearchResults results = null;
        try {
            // Like search, but the signature inserts String[] between the Query and the primary
            // key. String[].class.getName() yields the JVM array type name, which is what the
            // server compares against its declared parameter types.
            results = (SearchResults) getLuceneMBeanServer().invoke(
                    objectName,
                    "searchAndReturnAlternateTerm",
                    new Object[]{indexName, query, queryTerms, primaryKey, new Integer(maxResults), limitToPrimaryKeys},
                    new String[]{String.class.getName(), Query.class.getName(), String[].class.getName(), String.class.getName(), int.class.getName(), Collection.class.getName()});
            logger.logExit("rmi searchAndReturnAlternateTerm");
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi searchAndReturnAlternateTerm");
        return results;
    }

    /**
     * deletes a single document from the index
     */
    public int deleteDocument(String indexName, Term term) throws Exception {
        logger.logEnter("rmi deleteDocument");
        Integer results = null;
        try {
            // The remote reply is an Integer. Unboxing it with intValue below throws
            // NullPointerException if the reply is null.
            results = (Integer) getLuceneMBeanServer().invoke(
                    objectName,
                    "deleteDocument",
                    new Object[]{indexName, term},
                    new String[]{String.class.getName(), Term.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi deleteDocument");
        return results.intValue();
    }

    /**
     * delete documents from the index
     *
     * @return the number of documents deleted.
     */
    public int deleteDocuments(String indexName, Term[] term) throws Exception {
        logger.logEnter("rmi deleteDocuments");
        Integer results = null;
        try {
            // Uses the same operation name, "deleteDocument", as the single-term method. The
            // server tells the two apart only by the signature, which here names Term[] instead of
            // Term.
            results = (Integer) getLuceneMBeanServer().invoke(
                    objectName,
                    "deleteDocument",
                    new Object[]{indexName, term},
                    new String[]{String.class.getName(), Term[].class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi deleteDocuments");
        return results.intValue();
    }

    /**
     * updates a single document in the index
     */
    public void updateDocument(String indexName, Document doc, Term term) throws Exception {
        logger.logEnter("rmi updateDocument");
        try {
            getLuceneMBeanServer().invoke(
                    objectName,
                    "updateDocument",
                    new Object[]{indexName, doc, term},
                    new String[]{String.class.getName(), Document.class.getName(), Term.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi updateDocument");
    }

    /**
     * @see LuceneWrapperInterface#offlineUpdateDocuments
     */
    public void offlineUpdateDocuments(String indexName, Document[] document, Term[] termsToDelete) throws Exception {
        logger.logEnter("rmi offlineUpdateDocuments");
        try {
            getLuceneMBeanServer().invoke(
                    objectName,
                    "offlineUpdateDocuments",
                    new Object[]{indexName, document, termsToDelete},
                    new String[]{String.class.getName(), Document[].class.getName(), Term[].class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi offlineUpdateDocuments");
    }

    /**
     *
     * @see LuceneWrapperInterface#getOfflineJobCount
     */
    public int getOfflineJobCount(String indexName) throws Exception {
        // Unlike the indexing calls above, this method and most of the getters and setters below
        // log no enter or exit.
        Integer results = null;
        try {
            results = (Integer) getLuceneMBeanServer().invoke(
                    objectName,
                    "getOfflineJobCount",
                    new Object[]{indexName},
                    new String[]{String.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        // Reached only after a successful invoke, because handleMBeanException never returns
        // normally.
        return results.intValue();
    }
    
    /**
     * @see LuceneWrapperInterface#getNumDocs
     */
    public int getNumDocs(String indexName) throws Exception {
        Integer results = null;
        try {
            // Takes the same String-only signature as getOfflineJobCount. Only the operation name
            // selects which count the server returns.
            results = (Integer) getLuceneMBeanServer().invoke(
                    objectName,
                    "getNumDocs",
                    new Object[]{indexName},
                    new String[]{String.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        return results.intValue();
    }    

    /**
     * @see LuceneWrapperInterface#getOfflineMaxMergeDocuments
     */
    public int getOfflineMaxMergeDocuments() throws Exception {
        Integer results = null;
        try {
            // Attributes are addressed by name without a get or set prefix. Under standard MBean
            // naming, "OfflineMaxMergeDocuments" maps to getOfflineMaxMergeDocuments on the
            // managed bean.
            results = (Integer) getLuceneMBeanServer().getAttribute(
                    objectName,
                    "OfflineMaxMergeDocuments");
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        return results.intValue();
    }

    /**
     * @see LuceneWrapperInterface#setOfflineMaxMergeDocuments
     */
    public void setOfflineMaxMergeDocuments(int maxMergeDocuments) throws Exception {
        try {
            // setAttribute takes a single Attribute that pairs the name with a boxed value. The
            // value's type must match the type the server declares for that attribute, here
            // Integer for an int.
            getLuceneMBeanServer().setAttribute(
                    objectName,
                    new javax.management.Attribute("OfflineMaxMergeDocuments", new Integer(maxMergeDocuments)));
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
    }

    /**
     *
     * @see LuceneWrapperInterface#getOfflineMergeFactor
     */
    public int getOfflineMergeFactor() throws Exception {
        Integer results = null;
        try {
            // Read and cast the same way as the other int attributes. A non-Integer value from the
            // server would surface as a ClassCastException.
            results = (Integer) getLuceneMBeanServer().getAttribute(
                    objectName,
                    "OfflineMergeFactor");
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        return results.intValue();
    }

    /**
     *
     * @see LuceneWrapperInterface#setOfflineMergeFactor
     */
    public void setOfflineMergeFactor(int mergeFactor) throws Exception {
        try {
            getLuceneMBeanServer().setAttribute(
                    objectName,
                    new javax.management.Attribute("OfflineMergeFactor", new Integer(mergeFactor)));
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
    }

    /**
     *
     * @see LuceneWrapperInterface#getLuceneCachedElapsedMillis
     */
    public int getLuceneCachedElapsedMillis() throws Exception {
        Integer results = null;
        try {
            // Unboxed through intValue like the other int getters. A null attribute value
            // therefore throws NullPointerException rather than returning zero.
            results = (Integer) getLuceneMBeanServer().getAttribute(
                    objectName,
                    "LuceneCachedElapsedMillis");
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        return results.intValue();
    }

    /**
     *
     * @see LuceneWrapperInterface#setLuceneCachedElapsedMillis
     */
    public void setLuceneCachedElapsedMillis(int cachedElapsedMillis) throws Exception {
        try {
            getLuceneMBeanServer().setAttribute(
                    objectName,
                    new javax.management.Attribute("LuceneCachedElapsedMillis", new Integer(cachedElapsedMillis)));
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
    }

    /**
     * @see LuceneWrapperInterface#getInteractiveMaxMergeDocuments
     */
    public int getInteractiveMaxMergeDocuments() throws Exception {
        Integer results = null;
        try {
            results = (Integer) getLuceneMBeanServer().getAttribute(
                    objectName,
                    "InteractiveMaxMergeDocuments");
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        return results.intValue();
    }

    /**
     * @see LuceneWrapperInterface#setInteractiveMaxMergeDocuments
     */
    public void setInteractiveMaxMergeDocuments(int maxMergeDocuments) throws Exception {
        try {
            // No range check happens on this side, so any int, including zero or a negative value,
            // reaches the server unchanged.
            getLuceneMBeanServer().setAttribute(
                    objectName,
                    new javax.management.Attribute("InteractiveMaxMergeDocuments", new Integer(maxMergeDocuments)));
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
    }

    /**
     *
     * @see LuceneWrapperInterface#getInteractiveMergeFactor
     */
    public int getInteractiveMergeFactor() throws Exception {
        Integer results = null;
        try {
            results = (Integer) getLuceneMBeanServer().getAttribute(
                    objectName,
                    "InteractiveMergeFactor");
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        return results.intValue();
    }

    /**
     *
     * @see LuceneWrapperInterface#setInteractiveMergeFactor
     */
    public void setInteractiveMergeFactor(int mergeFactor) throws Exception {
        try {
            getLuceneMBeanServer().setAttribute(
                    objectName,
                    new javax.management.Attribute("InteractiveMergeFactor", new Integer(mergeFactor)));
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
    }

    /**
     * gets the index path for the passed in index
     */
    public String getIndexPath(String indexName) throws Exception {
        String results = null;
        try {
            // The path is returned as-is with no unboxing, so a null reply reaches the caller as
            // null instead of throwing.
            results = (String) getLuceneMBeanServer().invoke(
                    objectName,
                    "getIndexPath",
                    new Object[]{indexName},
                    new String[]{String.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        return results;
    }

    /**
     * sets {@link LuceneWrapper}.maxBooleanClauseCount
     * property
     */
    public void setMaxBooleanClauseCount(int newVal) throws Exception {
        try {
            // Written as a boxed Integer attribute. The value is set on the remote MBean that the
            // connector points at.
            getLuceneMBeanServer().setAttribute(
                    objectName,
                    new javax.management.Attribute("MaxBooleanClauseCount", new Integer(newVal)));
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
    }

    /**
     * gets {@link LuceneWrapper}.maxBooleanClauseCount property
     */
    public int getMaxBooleanClauseCount() throws Exception {
        Integer results = null;
        try {
            results = (Integer) getLuceneMBeanServer().getAttribute(
                    objectName,
                    "MaxBooleanClauseCount");
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        // Auto-unboxing is used here instead of an explicit intValue, with the same
        // NullPointerException on a null reply.
        return results;
    }

    /**
     * DANGER!! Empties out all the data in the index.
     *
     * @param indexName the index name that is to be emptied.
     */
    public void emptyIndex(String indexName) throws Exception {
        logger.logEnter("rmi emptyIndex");
        try {
            // Nothing on this side asks for confirmation. This single invoke is all it takes to
            // trigger the remote emptying of the named index.
            getLuceneMBeanServer().invoke(
                    objectName,
                    "emptyIndex",
                    new Object[]{indexName},
                    new String[]{String.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi emptyIndex");
    }

    /**
     * resets the searcher pool for a specified index.
     * @param indexName the name of the index
     */
    public void resetSearcherPool(String indexName) throws Exception {
        logger.logEnter("rmi resetSearcherPool");
        try {
            getLuceneMBeanServer().invoke(
                    objectName,
                    "resetSearcherPool",
                    new Object[]{indexName},
                    new String[]{String.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi resetSearcherPool");
    }

    /**
     * accessor method for {@link LuceneWrapper}.disabledOfflineIndexing
     */
    public void setDisabledOfflineIndexing(boolean disabledOfflineIndexing) throws Exception {
        try {
            getLuceneMBeanServer().setAttribute(
                    objectName,
                    new javax.management.Attribute("DisabledOfflineIndexing", new Boolean(disabledOfflineIndexing)));
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
    }

    /**
     * accessor method for {@link LuceneWrapper}.disabledOfflineIndexing
     */
    public boolean getDisabledOfflineIndexing() throws Exception {
        Boolean results = null;
        try {
            results = (Boolean) getLuceneMBeanServer().getAttribute(
                    objectName,
                    "DisabledOfflineIndexing");
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        // Reached only after a successful getAttribute, and throws NullPointerException if the
        // attribute value is null.
        return results.booleanValue();
    }

    /**
     * rebuilds the spell checker dictionary for an index.
     *
     * @param inputIndexName the input index for the spell
     * checker.
     */
    public void rebuildDictionary(String inputIndexName) throws Exception {
        logger.logEnter("rmi rebuildDictionary");
        try {
            // The argument is the input index that the remote spell checker reads from. Any
            // failure there comes back through handleMBeanException like any other operation.
            getLuceneMBeanServer().invoke(
                    objectName,
                    "rebuildDictionary",
                    new Object[]{inputIndexName},
                    new String[]{String.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi rebuildDictionary");
    }

    /**
     * Unwraps the exception thrown inside the remote MBean operation so callers can catch it by
     * its own type, such as BadKeywordSearchException from search. It never returns normally: it
     * throws either the target exception or, when there is none, the MBeanException itself. For
     * example, MBeanException with an IOException target leaves here as that IOException.
     */
    private void handleMBeanException(MBeanException ex) throws Exception {

        Throwable cause = ex.getTargetException();
        if (cause != null && cause instanceof Exception) {
            throw (Exception) cause;
        } else {
            throw ex;
        }
    }

    /**
     * Reports whether the remote State attribute equals 3. A null state or any other value gives
     * false. Unlike the other methods, it also catches RuntimeException from the connector or the
     * read and returns false. Checked failures other than MBeanException still propagate.
     */
    public boolean isStarted() throws Exception {
        logger.logEnter("rmi isStarted");
        boolean result = false;
        try {
            Integer state = (Integer) getLuceneMBeanServer().getAttribute(objectName, "State");
            // Only the exact value 3 counts as started. For example, a State of 2 or 4 leaves
            // result false.
            if (state != null && state.intValue() == 3) {
                result = true;
            }
        } catch (RuntimeException rex) {
            result = false;
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi isStarted");
        return result;
    }

    /**
     * Gets a connector from EJBHelperBase on every call, reading the URL from LuceneWrapper each
     * time. A changed URL therefore applies from the next call onward, and whether a connection is
     * reused depends on getJMXConnection.
     */
    private static DestinyJMXConnector getLuceneMBeanServer() {
        return EJBHelperBase.getJMXConnection(LuceneWrapper.getRemoteLuceneServerURL());
    }

    /**
     * Adds a context to the wrapper, see documentation above {@link LuceneWrapper}#addContext
     * @param contextName a handle referred to the index.
     */
    public void addContext(String contextName) throws Exception {
        logger.logEnter("rmi addContext");
        try {
            // Registers the context on the remote wrapper only. Nothing about the context is kept
            // by this object.
            getLuceneMBeanServer().invoke(
                    objectName,
                    "addContext",
                    new Object[]{contextName},
                    new String[]{String.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi addContext");
    }

    /**
     * Adds some contexts to the wrapper, see documentation above {@link LuceneWrapper}#addContext
     * @param contextNames an array of handles referring to indexes.
     */
    public void addContexts(String[] contextNames) throws Exception {
        logger.logEnter("rmi setContexts");
        try {
            // The whole String[] is placed as one element of the argument array, matching the
            // one-entry signature. Passing contextNames directly as the argument array would send
            // each name as a separate parameter and break the match.
            getLuceneMBeanServer().invoke(
                    objectName,
                    "addContexts",
                    new Object[]{contextNames},
                    new String[]{String[].class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi setContexts");
    }

    /**
     * Drops a context from the wrapper, see documentation under {@link LuceneWrapper}#dropContext
     * @param contextName a handle referred to the index.
     */
    public void dropContext(String contextName) throws Exception {
        logger.logEnter("rmi dropContext");
        try {
            getLuceneMBeanServer().invoke(
                    objectName,
                    "dropContext",
                    new Object[]{contextName},
                    new String[]{String.class.getName()});
        } catch (MBeanException ex) {
            // A remote failure for an unknown context reaches the caller unwrapped through
            // handleMBeanException.
            handleMBeanException(ex);
        }
        logger.logExit("rmi dropContext");
    }

    /**
     * @see LuceneWrapperInterface#isOpen()
     */
    public boolean isOpen() throws Exception {
        logger.logEnter("rmi isOpen");
        Boolean retval = Boolean.FALSE;
        try {
            retval = (Boolean) getLuceneMBeanServer().getAttribute(
                    objectName,
                    "Open");
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi isOpen");

        // Reached only after a successful read, because handleMBeanException always throws. A
        // failed call therefore never returns the FALSE default.
        return retval.booleanValue();
    }

    /**
     * @see LuceneWrapperInterface#close()
     */
    public void close() throws Exception {
        logger.logEnter("rmi close");
        try {
            // No-argument operations still need empty arrays for both the arguments and the
            // signature, so they match an operation that takes no parameters.
            getLuceneMBeanServer().invoke(
                    objectName,
                    "close",
                    new Object[]{},
                    new String[]{});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi close");
    }

    /**
     * @see LuceneWrapperInterface#open()
     */
    public void open() throws Exception {
        logger.logEnter("rmi open");
        try {
            getLuceneMBeanServer().invoke(
                    objectName,
                    "open",
                    new Object[]{},
                    new String[]{});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi open");
    }

    /**
     * @see LuceneWrapperInterface#doesIndexNameExist
     */
    public boolean doesIndexNameExist(String indexName) throws Exception {

        Boolean results = null;
        try {
            results = (Boolean) getLuceneMBeanServer().invoke(
                    objectName,
                    "doesIndexNameExist",
                    new Object[]{indexName},
                    new String[]{String.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        // Throws NullPointerException if the remote reply is null, so the caller never sees a null
        // treated as false.
        return results.booleanValue();
    }

    /**
     * @see LuceneWrapperInterface#getMaxLuceneCachedQueries
     */
    public int getMaxLuceneCachedQueries() throws Exception {
        Integer results = null;
        try {
            results = (Integer) getLuceneMBeanServer().getAttribute(
                    objectName,
                    "MaxLuceneCachedQueries");
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        return results.intValue();
    }

    /**
     * @see LuceneWrapperInterface#setMaxLuceneCachedQueries
     */
    public void setMaxLuceneCachedQueries(int maxLuceneCachedQueries) throws Exception {
        try {
            // Same setter pattern as the other int attributes, with no validation on this side.
            getLuceneMBeanServer().setAttribute(
                    objectName,
                    new javax.management.Attribute("MaxLuceneCachedQueries", new Integer(maxLuceneCachedQueries)));
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
    }

    /**
     * @see LuceneWrapperInterface#setCachingEnabled(java.lang.String, boolean)
     */
    public void setCachingEnabled(String indexName, boolean cachingEnabled) throws Exception {
        logger.logEnter("rmi setCachingEnabled");
        try {
            getLuceneMBeanServer().invoke(
                    objectName,
                    "setCachingEnabled",
                    new Object[]{indexName, new Boolean(cachingEnabled)},
                    new String[]{String.class.getName(), Boolean.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi setCachingEnabled");

    }

    /**
     * @see LuceneWrapperInterface#getCachingEnabled(java.lang.String)
     */
    public boolean getCachingEnabled(String indexName) throws Exception {
        logger.logEnter("rmi getCachingEnabled");
        Boolean results = null;
        try {
            results = (Boolean) getLuceneMBeanServer().invoke(
                    objectName,
                    "getCachingEnabled",
                    new Object[]{indexName},
                    new String[]{String.class.getName()});
        } catch (MBeanException ex) {
            handleMBeanException(ex);
        }
        logger.logExit("rmi getCachingEnabled");
        // Unboxed after logging the exit, so a null reply throws only after the exit line has been
        // logged.
        return results.booleanValue();
    }
}
