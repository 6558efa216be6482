package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.EJBHelperBase;

import java.util.Vector;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TopDocs;

/**
 * Stateless text index over the "SimpleText" index; all writes and searcher opening go through the
 * Lucene JMX service.
 */
public class SimpleTextIndexBean implements SessionBean {

    private DestinyJMXConnector jmxConnector;
    private ObjectName objectName;
    private static Logger log = Logger.getLogger(SimpleTextIndexBean.class);

    /**
     * Field name of the ID.
     */
    private static final String DOC_ID = "docID";
    /**
     * Field name of the text.
     */
    private static final String TEXT = "text";

    /**
     * Also passed to StandardDestinyAnalyzer, so stop words for this index come from the same
     * name.
     */
    private static final String INDEX_NAME = "SimpleText";

    /** the maximum number of hits to return on a search. */
    private static final int MAX_SEARCH_RESULTS = 5000;

    /**
     * Cached analyzer.
     */
    private Analyzer analyzer =
        StandardDestinyAnalyzer.getInstance(INDEX_NAME);

    /**
     * Void argument constructor.
     */
    public SimpleTextIndexBean() { }

    // method added to interface SimpleTextIndexHome
    public void ejbCreate() {
        // If the name is malformed the failure is only logged and objectName stays null, so later
        // invokes fail.
        try {
            jmxConnector = EJBHelperBase.getJMXConnection();
            objectName = new ObjectName("Destiny:service=Lucene");
        } catch (MalformedObjectNameException ex) {
            log.fatal("Unable to obtain LuceneServiceMBean", ex);
        }
    }

    /**
     * Releases the JMX connection opened in ejbCreate.
     */
    public void ejbRemove() {
        EJBHelperBase.closeNoThrow(jmxConnector);
    }

    public void ejbActivate() { }

    public void ejbPassivate() { }

    public void setSessionContext(SessionContext sessionContext)
      { }

    /**
     * Index the text in a document.
     * @param   path the path of the file (unique identifier).
     * @param   docText the text to be indexed.
     * @throws  Exception on error.
     */
    public void indexDocument(final String path, final String docText)
            throws Exception {

        // The path goes into a keyword field so it can be matched exactly by the Term used in
        // update and delete.
        Document doc =
            new Document();
        doc.add(LuceneWrapper.FieldKeyword(DOC_ID, path));
        doc.add(LuceneWrapper.FieldText(TEXT, docText));
        // The operation name and signature array must match the service operation; JMX picks the
        // overload by these type names.
        jmxConnector.invoke(objectName, "indexDocument", new Object[] {
                INDEX_NAME, doc
            }, new String[] { String.class.getName(),
                    Document.class.getName() });

    }

    /**
     * Update a document in the index. The document will replace the document
     * associated with the unique identifier (path) with the specified text
     * if the document exists. Create the document in the index if it does not
     * already exist.
     * @param   path the path of the file (unique identifier).
     * @param   docText the text to be indexed.
     * @throws  Exception on error.
     */
    public void updateDocument(final String path, final String docText)
            throws Exception {
        Document doc =
            new Document();
        doc.add(LuceneWrapper.FieldKeyword(DOC_ID, path));
        doc.add(LuceneWrapper.FieldText(TEXT, docText));
        // The Term on docID makes the service replace any document with the same path rather than
        // add a duplicate.
        jmxConnector.invoke(objectName, "updateDocument",
                new Object[] { INDEX_NAME, doc,
                        new Term(DOC_ID, path) },
                new String[] { String.class.getName(),
                        Document.class.getName(),
                        Term.class.getName() });

    }

    /**
     * Delete the text in a document from the index.
     * @param   path the path of the file.
     * @return  the number of documents deleted.
     * @throws  Exception on error.
     */
    public int deleteDocument(final String path) throws Exception {
        Integer numberDeleted = (Integer) jmxConnector.invoke(objectName,
                "deleteDocument", new Object[] { INDEX_NAME,
                    new Term(DOC_ID, path) },
                new String[] { String.class.getName(),
                        Term.class.getName() });

        // Unboxing throws NullPointerException if the service returns null.
        return numberDeleted.intValue();

    }

    /**
     * Perform a search on the text field of the index.
     * @param   keywords the keywords to search for with the Lucene query
     *          syntax.
     * @return  a Vector containing the IDs of the matching documents.
     * @throws  Exception on error.
     */
    public Vector searchDocuments(final String keywords) throws Exception {
        //return the result using a vector
        Vector results = new Vector(128, 32);

        // The query is parsed locally with this bean's analyzer against the text field only.
        Query query =
            LuceneWrapper.queryParse(keywords, TEXT, analyzer);
        IndexSearcher searcher = null;
        try {
            // A fresh searcher is opened per search and always closed in finally, even when search
            // or doc loading fails.
            searcher = (IndexSearcher) jmxConnector.invoke(objectName,
                    "openSearcher", new Object[] { INDEX_NAME},
                    new String[] { String.class.getName() });

            // this only returns top results.
            TopDocs hits = null;
            // do the search
            hits = searcher.search(query, MAX_SEARCH_RESULTS);
            // convert these search results into a vector.
            int numDocs = hits.scoreDocs.length;
            // Only the top 5000 hits are returned, in the score order of TopDocs; the vector holds
            // paths, not documents.
            for (int x = 0; x < numDocs; x++) {
                Document doc = searcher.doc(hits.scoreDocs[x].doc);
                results.add(doc.get(DOC_ID));
            }
        } finally {
            if (searcher != null) {
                searcher.close();
            }
        }
        return results;
    }

}
