/*
 * Implements LuceneWrapperInterface by forwarding each call to the MBean named
 * "Destiny:service=Lucene" on the JMX server at LuceneWrapper's remote URL. Operations go through
 * invoke with an argument array and a matching array of parameter type names. Settings go through
 * getAttribute or setAttribute by attribute name. Each public method fetches the connection
 * through getLuceneMBeanServer. MBeanExceptions go to handleMBeanException, which rethrows the
 * server-side exception so callers see the same failures as a local wrapper. Values come back as
 * boxed objects and are cast, then unboxed where the interface returns primitives.
 */
package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.EJBHelperBase;

import java.util.Collection;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;

public class LuceneWrapperRemote implements LuceneWrapperInterface
{

    /**
     * The logEnter and logExit calls below, under the "lucene" category, bracket the longer remote
     * operations.
     */
    private static final DestinyLogger logger = new DestinyLogger("lucene",LuceneWrapperRemote.class);

    // The ObjectName of the lucene MBean.
    private ObjectName objectName = null;

    /**
     * The ObjectName is built once and reused by every call; a malformed name is only logged and
     * leaves objectName null.
     */
    public LuceneWrapperRemote()
    {
        try
        {
            objectName = new ObjectName("Destiny:service=Lucene");
        }
        catch (MalformedObjectNameException ex)
        {
            logger.error("Failed to get lucene service object", ex);
        }
    }

    public void indexDocument(String indexName, Document doc)
    throws Exception
    {
        logger.logEnter("rmi indexDocument");
        try
        {
            // The argument and signature arrays must match position by position, because the
            // server picks the operation by its name plus these type names.
            getLuceneMBeanServer().invoke(objectName, "indexDocument", new Object[]{indexName, doc}, new String[]{String.class.getName(), Document.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi indexDocument");
    }

    public void optimizeIndex(String indexName)
    throws Exception
    {
        logger.logEnter("rmi optimizeIndex");
        try
        {
            // The server optimizes the named index; only the name crosses the wire.
            getLuceneMBeanServer().invoke(objectName, "optimizeIndex", new Object[]{indexName}, new String[]{String.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi optimizeIndex");
    }

    public SearchResults search(String indexName, org.apache.lucene.search.Query query,
            String primaryKey, int maxResults, Collection limitToPrimaryKeys)
    throws BadKeywordSearchException, Exception
    {
        logger.logEnter("rmi search");
        SearchResults result = null;
        try
        {
            // maxResults is boxed for the Object array, while the signature says "int", so the
            // server matches a primitive int parameter. The returned SearchResults arrives
            // serialized and is cast back.
            result = (SearchResults)getLuceneMBeanServer().invoke(objectName, "search", new Object[]{indexName, query,
                    primaryKey, new Integer(maxResults), limitToPrimaryKeys},
                    new String[]{String.class.getName(), org.apache.lucene.search.Query.class.getName(),
                    String.class.getName(), int.class.getName(), Collection.class.getName()});

            logger.logExit("rmi search");
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi search");
        return result;
    }

    public SearchResults searchAndReturnAlternateTerm(String indexName, org.apache.lucene.search.Query query, String [] queryTerms, String primaryKey, int maxResults, Collection limitToPrimaryKeys)
    throws BadKeywordSearchException, Exception
    {

        logger.logEnter("rmi searchAndReturnAlternateTerm");
        SearchResults result = null;
        try
        {
            // String[].class.getName() gives the JVM array name "[Ljava.lang.String;", which is
            // the form JMX signatures use for array parameters.
            result = (SearchResults)getLuceneMBeanServer().invoke(objectName, "searchAndReturnAlternateTerm", new Object[]{indexName, query, queryTerms,
                    primaryKey, new Integer(maxResults), limitToPrimaryKeys},
                    new String[]{String.class.getName(), org.apache.lucene.search.Query.class.getName(),
                    String[].class.getName(), String.class.getName(), int.class.getName(), Collection.class.getName()});

            logger.logExit("rmi searchAndReturnAlternateTerm");
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi searchAndReturnAlternateTerm");
        return result;
    }


    public int deleteDocument(String indexName, Term term) throws Exception
    {
        logger.logEnter("rmi deleteDocument");
        Integer result = null;
        try
        {
            // The server returns the number of deleted documents as an Integer, which is unboxed
            // on return.
            result = (Integer)getLuceneMBeanServer().invoke(objectName, "deleteDocument", new Object[]{indexName, term},
                    new String[]{String.class.getName(), Term.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi deleteDocument");
        return result;
    }

    public int deleteDocuments(String indexName, Term[] term) throws Exception
    {
        logger.logEnter("rmi deleteDocuments");
        Integer result = null;
        try
        {
            // This uses the same operation name as deleteDocument; the Term[] signature is what
            // selects the array-taking operation on the server.
            result = (Integer)getLuceneMBeanServer().invoke(objectName, "deleteDocument", new Object[]{indexName, term},
                    new String[]{String.class.getName(), Term[].class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi deleteDocuments");
        return result;
    }

    public void updateDocument(String indexName, Document doc, Term term) throws Exception
    {
        logger.logEnter("rmi updateDocument");
        try
        {
            // The document and the term travel in one invocation, so the server receives both in a
            // single operation.
            getLuceneMBeanServer().invoke(objectName, "updateDocument", new Object[]{indexName, doc, term},
                    new String[]{String.class.getName(), Document.class.getName(), Term.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi updateDocument");
    }

    public void offlineUpdateDocuments(String indexName,
            Document[] document, Term[] termsToDelete)
    throws Exception
    {
        logger.logEnter("rmi offlineUpdateDocuments");
        try
        {
            // Both arrays are sent as they are; their element types must be serializable for the
            // call to cross the connection.
            getLuceneMBeanServer().invoke(objectName, "offlineUpdateDocuments",
                    new Object[]{indexName, document, termsToDelete},
                    new String[]{String.class.getName(), Document[].class.getName(), Term[].class.getName()});

        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi offlineUpdateDocuments");
    }


    public int getOfflineJobCount(String indexName) throws Exception
    {
        Integer result = null;
        try
        {
            // This lighter read-only call, like the getters below, skips the logEnter and logExit
            // bracketing.
            result = (Integer)getLuceneMBeanServer().invoke(objectName, "getOfflineJobCount", new Object[]{indexName},
                    new String[]{String.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        return result;
    }

    public int getNumDocs(String indexName) throws Exception
    {
        Integer result = null;
        try
        {
            // Asks the server for the document count of the named index and unboxes the returned
            // Integer.
            result = (Integer)getLuceneMBeanServer().invoke(objectName, "getNumDocs", new Object[]{indexName},
                    new String[]{String.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        return result;
    }

    public int getOfflineMaxMergeDocuments()
    throws Exception
    {
        Integer result = null;
        try
        {
            // Attribute reads use the name the MBean publishes, here "OfflineMaxMergeDocuments",
            // and return it boxed.
            result = (Integer)getLuceneMBeanServer().getAttribute(objectName, "OfflineMaxMergeDocuments");
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        return result;
    }

    public void setOfflineMaxMergeDocuments(int maxMergeDocuments)
    throws Exception
    {
        try
        {
            // The Attribute pairs the published name with a boxed Integer value; the setter
            // returns nothing, so success is signalled only by the absence of an exception.
            getLuceneMBeanServer().setAttribute(objectName, new Attribute("OfflineMaxMergeDocuments", new Integer(maxMergeDocuments)));
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
    }

    public int getOfflineMergeFactor()
    throws Exception
    {
        Integer result = null;
        try
        {
            // Reads the merge factor used for offline indexing, as the server holds it at this
            // moment.
            result = (Integer)getLuceneMBeanServer().getAttribute(objectName, "OfflineMergeFactor");
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        return result;
    }

    public void setOfflineMergeFactor(int mergeFactor)
    throws Exception
    {
        try
        {
            // Changes the offline merge factor on the server; later offline indexing there uses
            // the new value.
            getLuceneMBeanServer().setAttribute(objectName, new Attribute("OfflineMergeFactor", new Integer(mergeFactor)));
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
    }


    public int getLuceneCachedElapsedMillis()
    throws Exception
    {
        Integer result = null;
        try
        {
            // Reads the server's "LuceneCachedElapsedMillis" attribute as an Integer.
            result = (Integer)getLuceneMBeanServer().getAttribute(objectName, "LuceneCachedElapsedMillis");
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        return result;
    }

    public void setLuceneCachedElapsedMillis(int cachedElapsedMillis)
    throws Exception
    {
        try
        {
            // Writes the cached-elapsed-millis value back under the same attribute name the getter
            // reads.
            getLuceneMBeanServer().setAttribute(objectName, new Attribute("LuceneCachedElapsedMillis", new Integer(cachedElapsedMillis)));
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
    }


    public int getInteractiveMaxMergeDocuments()
    throws Exception
    {
        Integer result = null;
        try
        {
            // The interactive settings mirror the offline pair above but use their own attribute
            // names.
            result = (Integer)getLuceneMBeanServer().getAttribute(objectName, "InteractiveMaxMergeDocuments");
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        return result;
    }

    public void setInteractiveMaxMergeDocuments(int maxMergeDocuments)
    throws Exception
    {
        try
        {
            // Sets the interactive max merge documents on the server through setAttribute.
            getLuceneMBeanServer().setAttribute(objectName, new Attribute("InteractiveMaxMergeDocuments", new Integer(maxMergeDocuments)));
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
    }

    public int getInteractiveMergeFactor()
    throws Exception
    {
        Integer result = null;
        try
        {
            // Reads the interactive merge factor attribute.
            result = (Integer)getLuceneMBeanServer().getAttribute(objectName, "InteractiveMergeFactor");
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        return result;
    }

    public void setInteractiveMergeFactor(int mergeFactor)
    throws Exception
    {
        try
        {
            // Sets the interactive merge factor attribute.
            getLuceneMBeanServer().setAttribute(objectName, new Attribute("InteractiveMergeFactor", new Integer(mergeFactor)));
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
    }

    public String getIndexPath(String indexName)
    throws Exception
    {
        String result = null;
        try
        {
            // The path is computed on the server, so it names a location on that machine's file
            // system.
            result = (String)getLuceneMBeanServer().invoke(objectName, "getIndexPath", new Object[]{indexName},
                    new String[]{String.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        return result;

    }

    public void setMaxBooleanClauseCount(int newVal) throws Exception
    {
        try
        {
            // Sends the clause limit as a boxed Integer under "MaxBooleanClauseCount".
            getLuceneMBeanServer().setAttribute(objectName, new Attribute("MaxBooleanClauseCount", new Integer(newVal)));
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
    }

    public int getMaxBooleanClauseCount() throws Exception
    {
        Integer result = null;
        try
        {
            // Reads back the clause limit that the setter above writes.
            result = (Integer)getLuceneMBeanServer().getAttribute(objectName, "MaxBooleanClauseCount");
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        return result;
    }


    public void emptyIndex(String indexName)
    throws Exception
    {
        logger.logEnter("rmi emptyIndex");
        try
        {
            // The server empties the named index.
            getLuceneMBeanServer().invoke(objectName, "emptyIndex", new Object[]{indexName},
                    new String[]{String.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi emptyIndex");
    }

    public void resetSearcherPool(String indexName)
    throws Exception
    {
        logger.logEnter("rmi resetSearcherPool");
        try
        {
            // The searcher pool for the named index is reset on the server.
            getLuceneMBeanServer().invoke(objectName, "resetSearcherPool", new Object[]{indexName},
                    new String[]{String.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi resetSearcherPool");
    }


    public void setDisabledOfflineIndexing(boolean disabledOfflineIndexing)
    throws Exception
    {
        try
        {
            // The boolean is boxed because Attribute values are objects.
            getLuceneMBeanServer().setAttribute(objectName, new Attribute("DisabledOfflineIndexing", new Boolean(disabledOfflineIndexing)));
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
    }


    public boolean getDisabledOfflineIndexing() throws Exception
    {
        Boolean result = null;
        try
        {
            // Reads the "DisabledOfflineIndexing" flag, boxed, and unboxes it on return.
            result = (Boolean)getLuceneMBeanServer().getAttribute(objectName, "DisabledOfflineIndexing");
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        return result;
    }

    public void rebuildDictionary(String inputIndexName)
        throws Exception
    {
        logger.logEnter("rmi rebuildDictionary");
        try
        {
            // Only the input index name is sent; the server rebuilds the dictionary from that
            // index.
            getLuceneMBeanServer().invoke(objectName, "rebuildDictionary", new Object[]{inputIndexName},
                    new String[]{String.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi rebuildDictionary");
    }

    /**
     * MBeanServer wraps any Exception thrown by methods invoked through MBeanServer.invoke().
     * We need to throw exceptions thrown by the method called, so we see if the target exception is instance of Exception
     * before throwing it. Otherwise rethrow the original MBeanException.
     */
    private void handleMBeanException(MBeanException ex)
    throws Exception
    {
        // This method always throws and never returns, so the logExit and return lines in its
        // callers run only after a successful remote call. A target that is an Error, not an
        // Exception, causes the MBeanException itself to be rethrown.
        Throwable t = ex.getTargetException();
        if (t != null && t instanceof java.lang.Exception)
        {
            throw (Exception)t;
        }
        else
        {
            throw ex;
        }
    }


    /**
     * Returns false if we can't connect to the LuceneServer
     */
    public boolean isStarted()
    throws Exception
    {
        logger.logEnter("rmi isStarted");
        boolean result = false;

        try
        {
            // The server's "State" attribute is compared with JBoss ServiceMBean.STARTED; a null
            // or any other state leaves the result false.
            Integer state = (Integer)getLuceneMBeanServer().getAttribute(objectName,  "State");
            if (state != null && state.intValue() == org.jboss.system.ServiceMBean.STARTED)
            {
                result = true;
            }
        }
        catch (RuntimeException rex)
        {
            // no error if we can't connect to lucene server; it's acceptable for this method to return false in this case
            result = false;
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi isStarted");
        return result;
    }


    private static DestinyJMXConnector getLuceneMBeanServer()
    {
        // This class stores no connection; each call asks EJBHelperBase for one, using the URL
        // LuceneWrapper reports at that moment.
        return EJBHelperBase.getJMXConnection(LuceneWrapper.getRemoteLuceneServerURL());
    }

    //
    // LuceneWrapperInterface methods
    //
     public void addContext(String contextName) throws Exception
     {
         logger.logEnter("rmi addContext");
         try
         {
             // Registers a single context name with the server.
             getLuceneMBeanServer().invoke(objectName, "addContext", new Object[]{contextName},
                     new String[]{String.class.getName()});
         }
         catch (MBeanException ex)
         {
            handleMBeanException(ex);
        }
        logger.logExit("rmi addContext");
     }

     public void addContexts(String[] contextNames) throws Exception
     {
         logger.logEnter("rmi setContexts");
         try
         {
             // The whole name array is passed as a single argument, so the signature holds one
             // String[] entry.
             getLuceneMBeanServer().invoke(objectName, "addContexts",
             new Object[]{contextNames},
             new String[]{String[].class.getName()});
         }
         catch (MBeanException ex)
         {
            handleMBeanException(ex);
        }
        logger.logExit("rmi setContexts");
     }

     public void dropContext(String contextName) throws Exception
     {
         logger.logEnter("rmi dropContext");
         try
         {
             // Asks the server to drop the named context.
             getLuceneMBeanServer().invoke(objectName, "dropContext",
                     new Object[]{contextName},
                     new String[]{String.class.getName()});

         }
         catch (MBeanException ex)
         {
            handleMBeanException(ex);
        }
        logger.logExit("rmi dropContext");
     }

     public boolean isOpen() throws Exception
     {
         logger.logEnter("rmi isOpen");
         // The Boolean.FALSE start value is replaced by the attribute value whenever getAttribute
         // returns normally.
         Boolean retval = Boolean.FALSE;
         try
         {
             retval = (Boolean)getLuceneMBeanServer().getAttribute(
                     objectName,
                     "Open");
         }
         catch (MBeanException ex)
         {
             handleMBeanException(ex);
         }
         logger.logExit("rmi isOpen");
         return retval;
     }

     public void close() throws Exception
     {
         logger.logEnter("rmi close");
         try
         {
             // Empty argument and signature arrays select the no-argument close operation.
             getLuceneMBeanServer().invoke(objectName, "close",
                     new Object[]{},
                     new String[]{});
         }
         catch (MBeanException ex)
         {
            handleMBeanException(ex);
        }
        logger.logExit("rmi close");
     }

     public void open() throws Exception
     {
         logger.logEnter("rmi open");
         try
         {
             // Empty arrays select the no-argument open operation.
             getLuceneMBeanServer().invoke(objectName, "open",
                     new Object[]{},
                     new String[]{});
         }
         catch (MBeanException ex)
         {
            handleMBeanException(ex);
        }
        logger.logExit("rmi open");
     }

     public boolean doesIndexNameExist(String indexName) throws Exception
     {
         Boolean result = null;
         try
         {
             // The server answers with a Boolean, which is unboxed on return.
             result = (Boolean) getLuceneMBeanServer().invoke(objectName, "doesIndexNameExist", new Object[]{indexName},
                         new String[]{String.class.getName()});
         }
         catch (MBeanException ex)
         {
             handleMBeanException(ex);
         }
         return result;
     }

     public int getMaxLuceneCachedQueries()
     throws Exception
     {
         Integer result = null;
         try
         {
             // Reads the cached-query limit attribute.
             result = (Integer)getLuceneMBeanServer().getAttribute(objectName, "MaxLuceneCachedQueries");
         }
         catch (MBeanException ex)
         {
             handleMBeanException(ex);
         }
         return result;
     }

     public void setMaxLuceneCachedQueries(int maxLuceneCachedQueries)
     throws Exception
     {
         try
         {
             // Writes the cached-query limit as a boxed Integer.
             getLuceneMBeanServer().setAttribute(objectName, new Attribute("MaxLuceneCachedQueries", new Integer(maxLuceneCachedQueries)));
         }
         catch (MBeanException ex)
         {
             handleMBeanException(ex);
         }
     }

    public void setCachingEnabled(String indexName, boolean cachingEnabled)
    throws Exception
    {
        logger.logEnter("rmi setCachingEnabled");
        try
        {
            // The signature names java.lang.Boolean, not the primitive boolean, so the server
            // operation must take the wrapper type.
            getLuceneMBeanServer().invoke(objectName, "setCachingEnabled", new Object[]{indexName, new Boolean(cachingEnabled)},
                    new String[]{String.class.getName(), Boolean.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi setCachingEnabled");
    }


    public boolean getCachingEnabled(String indexName)
    throws Exception
    {
        logger.logEnter("rmi getCachingEnabled");
        Boolean result = null;
        try
        {
            // Reads the per-index caching flag set by setCachingEnabled and unboxes it.
            result = (Boolean)getLuceneMBeanServer().invoke(objectName, "getCachingEnabled", new Object[]{indexName},
                    new String[]{String.class.getName()});
        }
        catch (MBeanException ex)
        {
            handleMBeanException(ex);
        }
        logger.logExit("rmi getCachingEnabled");
        return result;
    }

}
