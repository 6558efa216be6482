/*
 * Builds Lucene documents from bibliographic records and sends them to a Lucene service reached
 * over JMX. It also turns advanced search criteria into Lucene queries whose bibID hits come back
 * as SearchResults. Calls that change the index hand their operation name, parameters and
 * signature first to FailoverSpecs.doLuceneFailoverReplication and then invoke the same operation
 * on the local MBean, so ejbCreate must have set luceneServer and objectName before any other
 * call. Single bibs reach the index through index, updateDocument or indexOffline, which all go
 * through buildLuceneDocument; full rebuilds page bibIDs from the database, fill RAM directories
 * on one or several threads, and merge them straight into the index folder. Searches run from
 * searchDocuments into searchDocumentsWorker, which joins an SQL prefilter of allowed bibIDs with
 * the query from createQuery plus site, format, year and collection clauses, and may run a second
 * pass with suggested spellings.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.MediaSearchOptions;
import com.lanvalix.fsc.destiny.entity.ejb3.BibAsset;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.FountasData;
import com.lanvalix.fsc.destiny.entity.ejb3.LexileData;
import com.lanvalix.fsc.destiny.entity.ejb3.Publisher;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteSpecificWebInfo;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.ejb3.TextbookSubject;
import com.lanvalix.fsc.destiny.entity.ejb3.Vendor;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.CallNumber;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.FailoverSpecs;
import com.lanvalix.fsc.destiny.util.InterestGradeLevels;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.PropertyHelper;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.containers.TupleContainer;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.util.dcpi.data.DigitalProviderClientVO;
import com.lanvalix.fsc.destiny.util.lookup.LongLongLookup;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag521;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.xml.AssetXML;
import com.lanvalix.fsc.destiny.util.xml.BibAssetXML;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerHelper;
import com.lanvalix.fsc.destiny.util.xml.ResourceManagerTextbookContainer;
import com.lanvalix.fsc.destiny.util.xml.XMLData;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import com.lanvalix.fsc.lucenehelper.StandardDestinyAnalyzer;
import com.lanvalix.fsc.lucenehelper.StandardMarcAnalyzer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.persistence.PostRemove;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;

/**
 * Stateless bean with SUPPORTS transactions by default. Its instance fields hold only the JMX
 * handle, the MBean name and the merge settings last pushed to the service, so any pooled instance
 * can serve any call once ejbCreate has run.
 */
@Stateless
@TransactionAttribute(javax.ejb.TransactionAttributeType.SUPPORTS)
public class MarcKeywordBean extends SessionBase implements MarcKeyword, MarcKeywordLocal {

    /**
     * Handle to Lucene server for local access (between ejb and war files)
     */
    private DestinyJMXConnector luceneServer = null;
    /**
     * JMX name of the Lucene service MBean, set in ejbCreate to Destiny:service=Lucene. Every
     * getAttribute, setAttribute and invoke in this class targets it, and
     * setFailoverServerAttribute writes to the same name on the peer server.
     */
    private ObjectName objectName = null;

    /**
     * Logger for the keyword category. Its logEnter and logExit pairs bracket most indexing and
     * search methods, and its query and performance switches decide whether the prefilter SQL and
     * its timing are logged.
     */
    private static final DestinyLogger logger = new DestinyLogger("keyword", MarcKeywordBean.class);

    /**
     * A separate log4j category used only by performAlternateSearchTermSearch, so spelling
     * suggestion messages can be switched on without the rest of the keyword logging.
     */
    private static final org.apache.log4j.Logger didYouMeanLogger = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.didyoumean");

    /**
     * Each of these four mirrors the value its setter last sent to the failover peer and the local
     * service. ejbCreate seeds both max-document values with Integer.MAX_VALUE and both merge
     * factors with 10.
     */
    private int offlineMaxMergeDocuments;
    private int offlineMergeFactor;
    private int interactiveMaxMergeDocuments;
    private int interactiveMergeFactor;

    // Turned on by default
    private static boolean didYouMeanEnabled = DestinySystemProperties.getBooleanSystemProperty("DID_YOU_MEAN_ENABLED", true);

    public static final String KEYWORD_SERVER_URL = "KEYWORD_SERVER_URL";

    //=======================================================================
    //  a set of methods for testing and adjusting lucene performance
    //
    // Utility method for testing and adjusting lucene performance.
    // Use to set the amount of time to wait for entry into a cached searcher pool.
    @Override
    public int getLuceneCachedBlockingWaitMillis() throws BaseException{
        // -1 is returned when the MBean answers with a null attribute, which keeps it apart from
        // any real wait time of zero or more.
        int retval = -1;
        try{
        // Read from the local server only. A reply that is not an Integer raises
        // ClassCastException, which the catch below wraps like any JMX failure.
        Integer bigInt = (Integer)luceneServer.getAttribute(objectName, "LuceneCachedBlockingWaitMillis");
        if (bigInt != null)
            retval = bigInt.intValue();
        }
        catch (Exception ex){
            // Every failure, whether the attribute is missing, the server cannot be reached or the
            // cast fails, reaches the caller as BaseException with the cause attached.
            throw new BaseException("Error in Marc keyword bean", ex);
        }
        return retval;
    }
    @Override
    public void setLuceneCachedBlockingWaitMillis(int newValue) throws BaseException{
        try{
            // Written to the local MBean only. Unlike the merge setters, this value is never sent
            // to the failover peer.
            luceneServer.setAttribute(objectName, new Attribute("LuceneCachedBlockingWaitMillis", new Integer(newValue)));
        }
        catch (Exception ex){
            throw new BaseException("Error in Marc keyword bean", ex);
        }
    }
    // Utility method for testing and adjusting lucene performance.
    // Use to turn on/off a pool of cached searchers for keyword queries.
    @Override
    public boolean isLuceneContextCaching() throws BaseException{
        boolean result = false;
        try {
            // The index name from MarcKeywordSpecs.makeIndexName selects the index on the service.
            // The signature array has to name the MBean operation's parameter types exactly, or
            // JMX cannot resolve the operation and invoke fails.
            Object[] params = { MarcKeywordSpecs.makeIndexName() };
            String[] signature = { String.class.getName() };
            // The operation is handed to the failover helper before the local call, and the
            // returned flag comes only from the local server.
            FailoverSpecs.doLuceneFailoverReplication(objectName, "getCachingEnabled", params, signature);
            // The reply is unboxed as a Boolean. A null reply would fail with NullPointerException
            // and be wrapped as BaseException by the catch.
            result = ((Boolean)luceneServer.invoke(objectName, "getCachingEnabled", params, signature)).booleanValue();
        }
        catch (Exception ex){
            throw new BaseException("getContextCaching not found", ex);
        }
        return result;
    }
    @Override
    public void setLuceneContextCaching(boolean newValue) throws BaseException{
        try {
            // The flag is boxed because invoke takes Object parameters, while the signature names
            // primitive boolean so the call resolves to setCachingEnabled(String, boolean).
            Object[] params = { MarcKeywordSpecs.makeIndexName(), new Boolean(newValue) };
            String[] signature = { String.class.getName(), boolean.class.getName() };
            // The failover helper runs first; if it throws, the local invoke is never reached and
            // the local setting stays as it was.
            FailoverSpecs.doLuceneFailoverReplication(objectName, "setCachingEnabled", params, signature);
            luceneServer.invoke(objectName, "setCachingEnabled", params, signature);
        }
        catch (Exception ex){
            throw new BaseException("setContextCaching not found", ex);
        }
    }
    // Utility method for testing and adjusting lucene performance.
    // Use to set the max number of cached searchers for keyword queries.
    @Override
    public int getMaxLuceneCachedQueries() throws BaseException{
        int retval = -1;
        try{
        // Same pattern as the wait-time getter: -1 stands for a null attribute and any JMX error
        // becomes BaseException.
        Integer bigInt = (Integer)luceneServer.getAttribute(objectName, "MaxLuceneCachedQueries");
        if (bigInt != null)
            retval = bigInt.intValue();
        }
        catch (Exception ex){
            throw new BaseException("Error in Marc keyword bean", ex);
        }
        return retval;
    }
    @Override
    public void setMaxLuceneCachedQueries(int newValue) throws BaseException{
        try{
            // Only the local server gets the new limit, so the failover peer keeps its own value.
            luceneServer.setAttribute(objectName, new Attribute("MaxLuceneCachedQueries", new Integer(newValue)));
        }
        catch (Exception ex){
            throw new BaseException("Error in Marc keyword bean", ex);
        }
    }
    // Utility method for testing and adjusting lucene performance.
    // Use to set the amount of time a searcher remains in the pool.
    @Override
    public int getLuceneCachedElapsedMillis() throws BaseException{
        int retval = -1;
        try{
        // -1 stands for a null attribute, as in the other attribute getters.
        Integer bigInt = (Integer)luceneServer.getAttribute(objectName, "LuceneCachedElapsedMillis");
        if (bigInt != null)
            retval = bigInt.intValue();
        }
        catch (Exception ex){
            throw new BaseException("Error in Marc keyword bean", ex);
        }
        return retval;
    }
    @Override
    public void setLuceneCachedElapsedMillis(int newValue) throws BaseException{
        try{
            // Written to the local server only, with no failover copy.
            luceneServer.setAttribute(objectName, new Attribute("LuceneCachedElapsedMillis", new Integer(newValue)));
        }
        catch (Exception ex){
            throw new BaseException("Error in Marc keyword bean", ex);
        }
    }
    // Utility method for testing and adjusting lucene performance
    // Use to adjust the maximum number of clauses in a boolean lucene query.
    @Override
    public void setMaxBooleanClauseCount(int newValue) throws BaseException{
        try{
            // Written to the local server only. The failover peer keeps its own clause limit.
            luceneServer.setAttribute(objectName, new Attribute("MaxBooleanClauseCount", new Integer(newValue)));
        }
        catch (Exception ex){
            throw new BaseException("Error in Marc keyword bean", ex);
        }
    }
    @Override
    public int getMaxBooleanClauseCount() throws BaseException{
        int retval = -1;
        try{
            // Returns -1 when the attribute comes back null, like the other getters in this group.
            Integer bigInt = (Integer)luceneServer.getAttribute(objectName, "MaxBooleanClauseCount");
            if (bigInt != null)
                retval = bigInt.intValue();
            }
        catch (Exception ex){
            throw new BaseException("Error in Marc keyword bean", ex);
        }
        return retval;
    }
    @Override
    public void setOfflineMaxMergeDocuments(int newValue)
        throws BaseException{
        // The field is updated before either remote write, so it already holds the new value even
        // when the local setAttribute then fails.
        offlineMaxMergeDocuments = newValue;
        // The peer is written first, and setFailoverServerAttribute only logs its own errors. A
        // missing, passive or failing peer therefore never stops the local write below.
        setFailoverServerAttribute("OfflineMaxMergeDocuments", new Integer(offlineMaxMergeDocuments));
        try{
            // Only a failure of the local write reaches the caller, wrapped as BaseException.
            luceneServer.setAttribute(objectName, new Attribute("OfflineMaxMergeDocuments", new Integer(offlineMaxMergeDocuments)));
        }
        catch (Exception ex){
            throw new BaseException("Error in Marc keyword bean", ex);
        }
    }
    @Override
    public void setOfflineMergeFactor(int newValue)
        throws BaseException{
        // Same order as the max-documents setter: field, then peer, then local server.
        offlineMergeFactor = newValue;
        setFailoverServerAttribute("OfflineMergeFactor", new Integer(offlineMergeFactor));
        try{
            luceneServer.setAttribute(objectName, new Attribute("OfflineMergeFactor", new Integer(offlineMergeFactor)));
        }
        catch (Exception ex){
            throw new BaseException("Error in Marc keyword bean", ex);
        }
    }
    @Override
    public void setInteractiveMaxMergeDocuments(int newValue)
        throws BaseException{
        // Interactive values follow the same path: field, then failover peer with errors logged
        // only, then the local MBean.
        interactiveMaxMergeDocuments = newValue;
        setFailoverServerAttribute("InteractiveMaxMergeDocuments", new Integer(interactiveMaxMergeDocuments));
        try{
            luceneServer.setAttribute(objectName, new Attribute("InteractiveMaxMergeDocuments", new Integer(interactiveMaxMergeDocuments)));
        }
        catch (Exception ex){
            throw new BaseException("Error in Marc keyword bean", ex);
        }
    }
    @Override
    public void setInteractiveMergeFactor(int newValue)
        throws BaseException{
        // Stored first, then sent to the peer and the local service; only the local failure is
        // thrown.
        interactiveMergeFactor = newValue;
        setFailoverServerAttribute("InteractiveMergeFactor", new Integer(interactiveMergeFactor));
        try{
            luceneServer.setAttribute(objectName, new Attribute("InteractiveMergeFactor", new Integer(interactiveMergeFactor)));
        }
        catch (Exception ex){
            throw new BaseException("Error in Marc keyword bean", ex);
        }
    }

    //======================================================================================
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            // The JMX connection is opened once per bean instance and kept until remove closes it.
            // Every other method depends on it, so a failure here means the instance cannot be
            // created.
            luceneServer = EJBHelper.getJMXConnection();
            objectName = new ObjectName("Destiny:service=Lucene");
            // max document number for internal fs directory merging.
            // We set this to the max int.  This way, all documents will go into a single file.
            setOfflineMaxMergeDocuments(Integer.MAX_VALUE);
            // merge factor - how often index merging is done.
            setOfflineMergeFactor(10);
            // The interactive settings get the same values as the offline ones: Integer.MAX_VALUE
            // documents and a merge factor of 10. Because the setters write to the peer as well,
            // creating a bean also resets these values on an active failover peer.
            setInteractiveMaxMergeDocuments(Integer.MAX_VALUE);
            setInteractiveMergeFactor(10);
        }
        catch (JMException ex){
            // Both JMX and BaseException failures become CreateException with the stack trace
            // flattened into the message text, since CreateException here is built from a string
            // alone.
            throw new CreateException("Error in Marc keyword bean" + StringHelper.stackTraceToString(ex));
        }
        catch (BaseException ex){
            throw new CreateException("Error in Marc keyword bean" + StringHelper.stackTraceToString(ex));
        }
    }

    @PostRemove
	public void remove() {
        // Closes the JMX connection opened in ejbCreate; closeNoThrow keeps a failing close from
        // escaping this callback.
        EJBHelperBase.closeNoThrow(luceneServer);
    }//Removal method for the bean

    //================================================================================================
    @Override
    public void indexDocument(Long bibID, XMLData marc, int collectionType, int subMaterialType)throws Exception {
        // The digital content ID is looked up here by bibID, while getLuceneDocument(BibMaster)
        // passes the already loaded bib to the same helper.
        Document doc = buildLuceneDocument(bibID, marc, collectionType, subMaterialType, BibMasterSpecs.getDigitalContentIDForLibraryMediaBibs(bibID));
        Object[] params = { MarcKeywordSpecs.makeIndexName(), doc };
        String[] signature = { String.class.getName(), Document.class.getName() };
        // No bibID term is passed, unlike updateDocument, so the service gets nothing to match an
        // earlier document of the same bib by.
        FailoverSpecs.doLuceneFailoverReplication(objectName, "indexDocument", params, signature);
        luceneServer.invoke(objectName, "indexDocument", params, signature);
    }
    @Override
    public int getNumDocs()throws Exception {
        Object[] params = { MarcKeywordSpecs.makeIndexName() };
        String[] signature = { String.class.getName() };
        // A read of the local index only, with no failover call. A null reply counts as 0
        // documents.
        Integer result = (Integer)luceneServer.invoke(objectName, "getNumDocs", params, signature);
        return result != null ? result.intValue() : 0;
    }
    @Override
    public void optimizeIndex()throws Exception {
        Object[] params = { MarcKeywordSpecs.makeIndexName() };
        String[] signature = { String.class.getName() };
        // Optimization is handed to the failover helper first and then run locally, in the same
        // order as every other index-changing call.
        FailoverSpecs.doLuceneFailoverReplication(objectName,"optimizeIndex", params, signature);
        luceneServer.invoke(objectName, "optimizeIndex", params, signature);
    }

    /**
     * Returns "WPE" for a WPE bib, otherwise the siteIDs the bib is attached to.
     * @param bibID Long bibID of the MARC bib to be index
     * @return A string of siteIDs separated by spaces, for the bib.
     * @throws BaseException if SQLException is encountered
     */
    @Override
    public String getSitesAttachedToBib(Long bibID) throws BaseException{
        // The result becomes the SITE field of the bib's document, so site-limited searches can
        // match a bib only through these tokens.
        StringBuffer sites = new StringBuffer(128);
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        long siteID;
        boolean first = true;
        try {
            conn = new PooledConnection();
            // A bib whose bibmaster row has collectionType 3 gets the single token WPE and no
            // siteIDs at all. searchDocumentsWorker matches it through the WPE term it adds to the
            // site clause when includeWPE is true.
            if(DbUtilCommon.getQueryCount(conn, "select count(*) from bibmaster where collectionType = 3 AND bibID = " + bibID.toString()) > 0) {
                sites.append("WPE");
            } else {
                //Not WPE.  List the siteIDs separated by spaces
                stmt = conn.createStatement();
                // Rows arrive in the database's order, so sites 5 and 12 may give either "5 12" or
                // "12 5". Both work, since the field is matched term by term.
                rs = stmt.executeQuery("select siteID from sitebib where bibID = " + bibID.toString());
                while (rs.next()) {
                    siteID = rs.getLong("siteID");
                    // first keeps exactly one space between IDs and none in front of the first. A
                    // bib attached to no site yields an empty string.
                    if(!first) {
                        sites.append(" ");
                    }
                    sites.append(siteID);
                    first = false;
                }
            }
        } catch (SQLException sqe) {
            // SQL failures are rethrown with the bibID in the message. The finally block closes
            // the result set, statement and connection whether or not the query succeeded.
            throw new BaseException("Error generating keyword site list (bibID: " + bibID + ")", sqe);
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
        return sites.toString();
    }

    /**
     * Any failure to load the BibAsset, not only a missing row, is logged as a warning and turns
     * into null. loadAssetTextbookInstClassification then maps null to an empty string.
     */
    private Long findInstructionalClassificationID(Long bibID){
        Long instClassID = null;
        try{
            BibAsset ba = BibAsset.findByPrimaryKey(bibID);
            instClassID = ba.getTextbookInstructionalClassificationID();
        }
        catch (Exception ex){
            // missing is OK... just return null
            logger.warn("Couldn't find bibasset to load instructional classification", ex);
        }
        return instClassID;
    }

    /**
     * Build a Lucene document filled with data from the XML asset
     * @param bibID The bibID of the asset item
     * @param xml The XML asset data
     * @return Returns a Lucene document, loaded with field information, for indexing
     * @throws  com.lanvalix.fsc.destiny.util.BaseException If something goes wrong with an EJB call to
     * load textbooks
     */
    private Document buildAssetDocument(Long bibID, BibAssetXML xml) throws BaseException{
        // Field names here must match those the query side uses (TITLE, ALLRES, SITE,
        // COLLECTION_TYPE and the SW starts-with fields), because searches reach asset documents
        // only through them.
        Document doc = new Document();
        String assetTitle = xml.getAssetName();
        // When the XML has no asset name, the BibMaster title is used. If that lookup fails too,
        // the title becomes the empty string rather than null, so the normalize call below always
        // gets a string.
        if (assetTitle == null){
            try{
                BibMaster bm = BibMaster.findByPrimaryKey(bibID);
                assetTitle = bm.getTitle();
            }
            catch (Exception ex){
                logger.warn("Couldn't find bibmaster to generate a title", ex);
                assetTitle = "";
            }
        }
        String strTitleKeywords = StringHelper.normalizeKeywordForLucene(assetTitle);
        // A failed site lookup throws BaseException out of the whole build, unlike the title and
        // classification lookups, which fall back quietly.
        String strSiteKeywords = getSitesAttachedToBib(bibID);

        // bibID is the one stored, untokenized field. The search calls name it as the field to
        // return, and updateDocument and deleteDocument match it as an exact Term.
        doc.add(new Field("bibID", bibID.toString(), Field.Store.YES, Field.Index.NOT_ANALYZED));
        doc.add(KeywordUtil.buildUnStoredLuceneField("TITLE", strTitleKeywords, null));
        // ALLRES gathers every searchable text of the asset so one all-resources search hits any
        // of them. Title, classification and each qualifying template field are added as separate
        // instances of the same field name.
        doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", strTitleKeywords, null));
        doc.add(KeywordUtil.buildUnStoredLuceneField("SITE", strSiteKeywords, null));
        // The classification comes from the BibAsset row, not from the XML; a missing row gives an
        // empty field instead of an error.
        Long instClassID = findInstructionalClassificationID(bibID);
        String instructionalClassificationKeywords = loadAssetTextbookInstClassification(instClassID);
        doc.add(KeywordUtil.buildUnStoredLuceneField("INSTRUCTIONAL_CLASIFICATION", instructionalClassificationKeywords, null));
        doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", instructionalClassificationKeywords, null));
        // Starts-with fields receive the key from getStartsWithStringFromOriginal, plus an
        // article-free key when the text begins with an article.
        addStartsWithListToDocument(doc, "ALLRESSW", instructionalClassificationKeywords, null);
        // A field qualifies when its data, field and template types are all 0, its template field
        // ID is set and not 1, and its data is not empty. It goes into fields named after that ID:
        // ID 12 gives UDFIELD_12 and UDFIELDSW_12, besides ALLRES and ALLRESSW.
        for (Iterator iterator = xml.getAllFields().iterator(); iterator.hasNext();){
            AssetXML.FieldItem fi = (AssetXML.FieldItem)iterator.next();
            // all fields that are ordinary text values go in (except field 1)
            if (fi.getDataType() == 0
                && fi.getFieldType() == 0
                && fi.getTemplateType() == 0
                && fi.getAssetTemplateFieldID() != null
                && !fi.getAssetTemplateFieldID().equals(1L)
                && !StringHelper.isEmpty(fi.getData()) ){
                String data = StringHelper.normalizeKeywordForLucene(fi.getData());
                addStartsWithListToDocument(doc, "UDFIELDSW_" + fi.getAssetTemplateFieldID(), data, null);
                doc.add(KeywordUtil.buildUnStoredLuceneField("UDFIELD_" + fi.getAssetTemplateFieldID(), data, null));
                addStartsWithListToDocument(doc, "ALLRESSW", data, null);
                doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", data, null));
            }
            else if (Long.valueOf(37L).equals(fi.getAssetTemplateFieldID()) ){
                // special case: field 37 is added in manually
                String data = StringHelper.normalizeKeywordForLucene(fi.getData());
                // Field 37 reaches this branch only when it fails a test above, for example a
                // non-zero type, and still gets the same four field additions.
                addStartsWithListToDocument(doc, "UDFIELDSW_" + fi.getAssetTemplateFieldID(), data, null);
                doc.add(KeywordUtil.buildUnStoredLuceneField("UDFIELD_" + fi.getAssetTemplateFieldID(), data, null));
                addStartsWithListToDocument(doc, "ALLRESSW", data, null);
                doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", data, null));
            }
        }
        // assets are stored with collection type 4
        doc.add(KeywordUtil.buildUnStoredLuceneField("COLLECTION_TYPE", String.valueOf(4), null));
        // Title starts-with keys are added after the loop, into TITLESW and into the shared
        // ALLRESSW field.
        addStartsWithListToDocument(doc, "TITLESW", strTitleKeywords, null);
        addStartsWithListToDocument(doc, "ALLRESSW", strTitleKeywords, null);
        // Assets built on a textbook template get the textbook fields added on top of the asset
        // fields. buildAssetTextbookDocument extends the same Document instance and returns it.
        if (BibMasterSpecs.isTemplateForTextbooks(xml.getAssetTemplateHierarchy().getTemplateID())){
            doc = buildAssetTextbookDocument(doc, bibID, xml);
        }
        return doc;
    }
    /**
     * Easy access method to get the textbook subject name
     * @param subjectID
     * @return
     */
    private String loadAssetTextbookSubject(Long subjectID){
        // Returns the subject name, or an empty string when subjectID is null or no
        // TextbookSubject row exists, so the caller never handles null. The vendor, publisher,
        // classification and budget helpers below follow the same rule.
        StringBuilder sb = new StringBuilder();
        if (subjectID != null){
            try{
                TextbookSubject ts = TextbookSubject.findByPrimaryKey(subjectID);
                sb.append(ts.getName());
            }
            catch (FinderException ex){

            }
        }
        return sb.toString();
    }
        /**
     * Easy access method to get the textbook vendor name
     * @param vendorID
     * @return
     */
    private String loadAssetTextbookVendor(Long vendorID){
        // Empty string for a null vendorID or a missing Vendor row; the FinderException is
        // swallowed.
        StringBuilder sb = new StringBuilder();
        if (vendorID != null){
            try{
                Vendor ven = Vendor.findByPrimaryKey(vendorID);
                sb.append(ven.getName());
            }
            catch (FinderException ex){

            }
        }
        return sb.toString();
    }
    /**
     * Easy access method to get the textbook publisher name
     * @param publisherID
     * @return
     */
    private String loadAssetTextbookPublisher(Long publisherID){
        // Empty string for a null publisherID or a missing Publisher row.
        StringBuilder sb = new StringBuilder();
        if (publisherID != null){
            try{
                Publisher pub = Publisher.findByPrimaryKey(publisherID);
                sb.append(pub.getName());
            }
            catch (FinderException ex){

            }
        }
        return sb.toString();
    }
    /**
     * Easy access method to get the textbook instucational classification
     * @param instClassID
     * @return
     */
    private String loadAssetTextbookInstClassification(Long instClassID){
        // Empty string for a null ID or a missing TextbookInstructionalClassification row;
        // buildAssetDocument relies on this for assets without a BibAsset.
        StringBuilder sb = new StringBuilder();
        if (instClassID != null){
            try{
                TextbookInstructionalClassification tic = TextbookInstructionalClassification.findByPrimaryKey(instClassID);
                sb.append(tic.getName());
            }
            catch (FinderException ex){

            }
        }
        return sb.toString();
    }

    /**
     * Easy access method to get the textbook budget category
     * @param budgetCatID
     * @return
     */
    private String loadAssetTextbookBudgetCategory(Long budgetCatID){
        // Empty string for a null category ID or a missing TextbookBudgetCategory row.
        StringBuilder sb = new StringBuilder();
        if (budgetCatID != null){
            try{
                TextbookBudgetCategory tbc = TextbookBudgetCategory.findByPrimaryKey(budgetCatID);
                sb.append(tbc.getName());
            }
            catch (FinderException ex){

            }
        }
        return sb.toString();
    }
    /**
     * If the specified asset is a an asset textbook, additional specialized lucene fields
     * need to be added. This method stores data to the document if required.
     * @param doc
     * @param bibID
     * @param xml
     * @return
     */
    private Document buildAssetTextbookDocument(Document doc, Long bibID, BibAssetXML xml) throws BaseException{
        // convertAssetToTextbookMarc yields the parsed textbook record on the left and the IDs of
        // its related rows on the right. When it returns null, the document is returned with the
        // asset fields only.
        TupleContainer<TextbookMarc,ResourceManagerTextbookContainer> tbContainer = ResourceManagerHelper.convertAssetToTextbookMarc(xml);
        if (tbContainer != null){
            TextbookMarc marc = tbContainer.getLeftSide();
            ResourceManagerTextbookContainer rmtc = tbContainer.getRightSide();
            List<String> titleKeywords = marc.getTitleKeywords();
            List<String> title245Keywords = marc.getTitle245Keywords();
            List<String> authorKeywords = marc.getAuthorKeywords();
            List<String> subjectKeywords = marc.getSubjectKeywords();
            List<String> seriesKeywords = marc.getSeriesKeywords();
            List<String> noteKeywords = marc.getNoteKeywords();
            String additionalInfoKeywords = marc.getAdditionalInfoKeywords();
            // additional fields are loaded
            String publisherTBKeywords = loadAssetTextbookPublisher(rmtc.getPublisherID());
            // Each related name is looked up by its ID and is empty when the ID is null or the row
            // is missing, so all four always give a string.
            String budgetCategoryKeywords = loadAssetTextbookBudgetCategory(rmtc.getDefaultBudgetCategoryID());
            String vendorKeywords = loadAssetTextbookVendor(rmtc.getVendorID());
            String subjectTBKeywords = loadAssetTextbookSubject(rmtc.getSubjectID());
            // convert to strings
            String strTitleKeywords = StringHelper.convertListToString(titleKeywords);
            // Keyword lists are joined into one string for the tokenized fields. The starts-with
            // fields further down take the lists themselves, so each keyword gets its own
            // starts-with key.
            String strAuthorKeywords = StringHelper.convertListToString(authorKeywords);
            String strSubjectKeywords = StringHelper.convertListToString(subjectKeywords);
            String strSeriesKeywords = StringHelper.convertListToString(seriesKeywords);
            String strNoteKeywords = StringHelper.convertListToString(noteKeywords);
            String strAdditionalInfoKeywords = additionalInfoKeywords;
            String strMaterialType = "" + marc.getMaterialType();
            // The year is padded to a fixed width of 5 by makeSortKeyWithMaxPadding so that text
            // order in TermRangeQuery follows numeric order. searchDocumentsWorker pads the
            // searched year the same way before comparing.
            String pubYear = (marc.getPublishingYear() == null)? "": StringHelper.makeSortKeyWithMaxPadding(marc.getPublishingYear().toString(), 5);
            // store data
            doc.add(new Field("bibID", bibID.toString(), Field.Store.YES, Field.Index.NOT_ANALYZED));
            // These fields repeat names buildMarcDocument uses for MARC bibs, so a textbook asset
            // answers the same TITLE, AUTHOR and SUBJECT searches as a textbook MARC record.
            doc.add(KeywordUtil.buildUnStoredLuceneField("TITLE", strTitleKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("AUTHOR", strAuthorKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("SUBJECT", strSubjectKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("SERIES", strSeriesKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("NOTES", strNoteKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("MATERIALTYPE", strMaterialType, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("PUBYEAR", pubYear, null));
            // fields specific to textbooks
            doc.add(KeywordUtil.buildUnStoredLuceneField("ADDITIONALINFO", strAdditionalInfoKeywords, null));
            // Publisher, vendor, budget category and textbook subject are names loaded from their
            // tables, not text from the record.
            doc.add(KeywordUtil.buildUnStoredLuceneField("PUBLISHER", publisherTBKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("VENDOR", vendorKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("BUDGET_CATEGORY", budgetCategoryKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("SUBJECT_TB", subjectTBKeywords, null));
                // add starts-with lists
            addStartsWithListToDocument(doc,"TITLESW", titleKeywords, null);
            // The list overload is used here, so each author keyword gets its own starts-with key;
            // an empty list adds no field.
            addStartsWithListToDocument(doc,"AUTHORSW", authorKeywords, null);
            addStartsWithListToDocument(doc,"SUBJECTSW", subjectKeywords, null);
            addStartsWithListToDocument(doc,"SERIESSW", seriesKeywords, null);
            addStartsWithListToDocument(doc,"NOTESSW", noteKeywords, null);
            addStartsWithListToDocument(doc,"ADDITIONALINFOSW", strAdditionalInfoKeywords, null);
            addStartsWithListToDocument(doc,"TITLE245SW", title245Keywords, null);
            // add allres lists
            doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", strTitleKeywords, null));
            // ALLRES takes the textbook subject name rather than the MARC subject keywords and
            // leaves series out; the MARC subjects stay searchable through SUBJECT.
            doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", strAuthorKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", subjectTBKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", strNoteKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", strAdditionalInfoKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", budgetCategoryKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", publisherTBKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("ALLRES", vendorKeywords, null));
            // add all res starts-with lists
            addStartsWithListToDocument(doc,"ALLRESSW", strTitleKeywords, null);
            // ALLRESSW gets the same eight texts as ALLRES, each through the single-string
            // overload, so each joined text yields one key plus its article-free variant.
            addStartsWithListToDocument(doc,"ALLRESSW", strAuthorKeywords, null);
            addStartsWithListToDocument(doc,"ALLRESSW", subjectTBKeywords, null);
            addStartsWithListToDocument(doc,"ALLRESSW", strNoteKeywords, null);
            addStartsWithListToDocument(doc,"ALLRESSW", strAdditionalInfoKeywords, null);
            addStartsWithListToDocument(doc,"ALLRESSW", budgetCategoryKeywords, null);
            addStartsWithListToDocument(doc,"ALLRESSW", publisherTBKeywords, null);
            addStartsWithListToDocument(doc,"ALLRESSW", vendorKeywords, null);
        }
        return doc;
    }

    /**
     * Builds the document for every bib that is not an asset. Collection 1 records are read as
     * TextbookMarc, collection 0 adds site-specific subject and web fields, and all get lexile,
     * level, grade and digital content fields drawn from both the record and database tables.
     */
    private Document buildMarcDocument(Long bibID, BibMarc marc, int collectionType, int subMaterialType, Long digitalContentID) throws BaseException{
        Document doc = new Document();
        List<String> titleKeywords = marc.getTitleKeywords();
        List<String> title245Keywords = marc.getTitle245Keywords();
        List<String> authorKeywords = marc.getAuthorKeywords();
        List<String> subjectKeywords = marc.getSubjectKeywords();
        List<String> seriesKeywords = marc.getSeriesKeywords();
        // Note keywords start as an empty list and the textbook-only strings as null; the branch
        // below fills the ones that match the collection type.
        List<String> noteKeywords = new ArrayList<String>();
        String additionalInfoKeywords = null;
        String publisherTBKeywords = null;
        String budgetCategoryKeywords = null;
        String vendorKeywords = null;
        String instructionalClassificationKeywords = null;
        String subjectTBKeywords = null;
        String publisher = null;

        // if this is non-textbook and it has non-standard tags (956), then rebuild the marc
        // with the restored standard tags
        if (collectionType == 0 && marc.countTags(956) > 0){
            // Only collection 0 records holding tag 956 are rebuilt, and the rebuilt record is
            // used for every read from here on. The title, author, subject and series lists above
            // were already taken from the record as passed in.
            marc = MarcHelper.restoreResoldMarcWebLinks(marc);
        }
        // we have to get these strings differently based on if it's textbook or non-textbook
        if (collectionType == 1){
            // These casts expect every collection 1 record to be a TextbookMarc; any other BibMarc
            // raises ClassCastException here.
            noteKeywords = ((TextbookMarc)marc).getNoteKeywords();
            additionalInfoKeywords = ((TextbookMarc)marc).getAdditionalInfoKeywords();
            publisherTBKeywords = ((TextbookMarc)marc).getPublisherTBKeywords();
            budgetCategoryKeywords = ((TextbookMarc)marc).getBudgetCategoryKeywords();
            vendorKeywords = ((TextbookMarc)marc).getVendorKeywords();
            instructionalClassificationKeywords = ((TextbookMarc)marc).getInstructionalClassificationKeywords();
            subjectTBKeywords = ((TextbookMarc)marc).getTextbookSubjectKeywords();
        }
        else{
            noteKeywords = marc.getNoteKeywords();
            // The publisher is read only in these server modes, and the same test guards the
            // PUBLISHER and PUBLISHERSW fields below. Outside them publisher stays null and
            // neither field is written.
            if (DestinySystemProperties.isInAWOLServerMode() || DestinySystemProperties.isInAWOLServerTestMode()){
                publisher = marc.getPublisher();
            }
        }
        // Both maps stay null for every collection except 0, which skips the site-specific loops
        // at the end of the method.
        Map<Long,List<String>> siteSpecificSubjects = null;
        Map<Long,List<String>> siteSpecificWebInfo = null;
        if (collectionType == 0){
            siteSpecificSubjects = marc.getSiteSpecificSubjectKeywords();
            siteSpecificWebInfo = getSiteSpecificWebInfo(bibID);
        }
        // Only a well-formed lexile subfield counts. A missing measure becomes "0" and is padded
        // to width 4, so LEXILEMEASURE ranges compare as text in numeric order; createQuery pads
        // its bounds the same way and uses 0000 and the padded 9999 as open ends.
        BibSubfieldTag521 lexileTag = marc.getWellFormedLexileTag();
        String lexileMeasure = "";
        String lexileCode = "";
        if (lexileTag != null){
            lexileMeasure = lexileTag.getLexileMeasure();
            if (lexileMeasure == null){
                lexileMeasure = "0";
            }
            lexileMeasure = StringHelper.makeSortKeyWithMaxPadding(lexileMeasure, 4);
            // A null code becomes the empty string so that LEXILECODE is still added below.
            lexileCode = lexileTag.getLexileCode();
            if (lexileCode == null){
                lexileCode = "";
            }
        }
        // fountasPinnell stays null without a well-formed tag, which later writes the marker NONE
        // instead of a level.
        BibSubfieldTag521 fountasPinnellTag =marc.getWellFormedFountasAndPinnellTag();
        String fountasPinnell = null;
        if ( fountasPinnellTag != null){
            fountasPinnell = fountasPinnellTag.getFountasAndPinnell();
        }
        // Both lists may hold several tags, but only the first of each is indexed further down.
        List<BibSubfieldTag521> interestGradeLevelTags = marc.getWellFormedInterestGradeLevelTagList();
        List<BibSubfieldTag521> readingGradeLevelTags = marc.getWellFormedReadingGradeLevelTagList();

        // stemmed keywords are built for non-textbooks only
        List<String> titleKeywordsStemmed = new ArrayList<String>(titleKeywords.size());
        // For textbooks the stemmed lists stay empty, so their STEM fields are added with empty
        // text.
        List<String> authorKeywordsStemmed = new ArrayList<String>(authorKeywords.size());
        List<String> subjectKeywordsStemmed = new ArrayList<String>(subjectKeywords.size());
        List<String> seriesKeywordsStemmed = new ArrayList<String>(seriesKeywords.size());
        List<String> noteKeywordsStemmed = new ArrayList<String>(noteKeywords.size());
        // Each keyword is stemmed on its own, so each stemmed list stays parallel to its original
        // list.
        if (collectionType != 1){
            for (String keyword: titleKeywords){
                titleKeywordsStemmed.add(MarcHelper.buildKeyForStemming(keyword));
            }
            for (String keyword: authorKeywords){
                authorKeywordsStemmed.add(MarcHelper.buildKeyForStemming(keyword));
            }
            for (String keyword: subjectKeywords){
                subjectKeywordsStemmed.add(MarcHelper.buildKeyForStemming(keyword));
            }
            for (String keyword: seriesKeywords){
                seriesKeywordsStemmed.add(MarcHelper.buildKeyForStemming(keyword));
            }
            for (String keyword: noteKeywords){
                noteKeywordsStemmed.add(MarcHelper.buildKeyForStemming(keyword));
            }
        }
        // Lists are joined into single strings for the tokenized fields; the starts-with fields
        // later take the lists themselves.
        String strTitle245Keywords = StringHelper.convertListToString(title245Keywords);
        String strTitleKeywords = StringHelper.convertListToString(titleKeywords);
        String strTitleKeywordsStemmed = StringHelper.convertListToString(titleKeywordsStemmed);
        String strAuthorKeywords = StringHelper.convertListToString(authorKeywords);
        String strAuthorKeywordsStemmed = StringHelper.convertListToString(authorKeywordsStemmed);
        String strSubjectKeywords = StringHelper.convertListToString(subjectKeywords);
        String strSubjectKeywordsStemmed = StringHelper.convertListToString(subjectKeywordsStemmed);
        String strSeriesKeywords = StringHelper.convertListToString(seriesKeywords);
        String strSeriesKeywordsStemmed = StringHelper.convertListToString(seriesKeywordsStemmed);
        String strNoteKeywords = StringHelper.convertListToString(noteKeywords);
        String strNoteKeywordsStemmed = StringHelper.convertListToString(noteKeywordsStemmed);
        String strAdditionalInfoKeywords = additionalInfoKeywords;
        String strSiteKeywords = getSitesAttachedToBib(bibID);// wpe: "WPE"
        String strMaterialType = "" + marc.getMaterialType();
        String pubYear = (marc.getPublishingYear() == null)? "": StringHelper.makeSortKeyWithMaxPadding(marc.getPublishingYear().toString(), 5);
        String strSubMaterialType = String.valueOf(subMaterialType);

        // Stored, untokenized bibID, the key that search results return and that updates and
        // deletes match exactly.
        doc.add(new Field("bibID", bibID.toString(), Field.Store.YES, Field.Index.NOT_ANALYZED));
        // Title_245 is excluded for textbooks
        if (collectionType != 1){
            // TITLE_245 carries its own LM weight, while the plain TITLE field below uses
            // WEIGHT_TITLE.
            doc.add(KeywordUtil.buildUnStoredLuceneField("TITLE_245", strTitle245Keywords, MarcKeywordSpecs.WEIGHT_TITLE_245_LM));
        }
        doc.add(KeywordUtil.buildUnStoredLuceneField("TITLE", strTitleKeywords, MarcKeywordSpecs.WEIGHT_TITLE));
        // Each stemmed field gets half the boost of its exact field, so an exact match ranks above
        // one found only after stemming. With a title weight of 4, for example, TITLE_STEM gets 2.
        doc.add(KeywordUtil.buildUnStoredLuceneField("TITLE_STEM", strTitleKeywordsStemmed, new Float(MarcKeywordSpecs.WEIGHT_TITLE.floatValue()/2f)));
        
		if(DestinySystemProperties.isInAWOLServerMode() 
				|| DestinySystemProperties.isInAWOLServerTestMode()) {
        	// Written only in these server modes; there publisher holds marc.getPublisher(), which
        	// may itself be null.
        	doc.add(KeywordUtil.buildUnStoredLuceneField("PUBLISHER", publisher, null));	
        	}
        
        doc.add(KeywordUtil.buildUnStoredLuceneField("AUTHOR", strAuthorKeywords, MarcKeywordSpecs.WEIGHT_AUTHOR));
        // AUTHOR_STEM and SUBJECT_STEM are likewise boosted at half their exact field's weight.
        // SERIES and NOTES and their stems carry no boost.
        doc.add(KeywordUtil.buildUnStoredLuceneField("AUTHOR_STEM", strAuthorKeywordsStemmed, new Float(MarcKeywordSpecs.WEIGHT_AUTHOR.floatValue() / 2f)));
        doc.add(KeywordUtil.buildUnStoredLuceneField("SUBJECT", strSubjectKeywords, MarcKeywordSpecs.WEIGHT_SUBJECT));
        doc.add(KeywordUtil.buildUnStoredLuceneField("SUBJECT_STEM", strSubjectKeywordsStemmed, new Float(MarcKeywordSpecs.WEIGHT_SUBJECT.floatValue() / 2f)));
        doc.add(KeywordUtil.buildUnStoredLuceneField("SERIES", strSeriesKeywords, null));
        doc.add(KeywordUtil.buildUnStoredLuceneField("SERIES_STEM", strSeriesKeywordsStemmed, null));
        doc.add(KeywordUtil.buildUnStoredLuceneField("NOTES", strNoteKeywords, null));
        doc.add(KeywordUtil.buildUnStoredLuceneField("NOTES_STEM", strNoteKeywordsStemmed, null));
        // SITE holds the space-separated siteIDs or the single token WPE and is the field that the
        // site clause in searchDocumentsWorker matches.
        doc.add(KeywordUtil.buildUnStoredLuceneField("SITE", strSiteKeywords, MarcKeywordSpecs.WEIGHT_SITE));
        doc.add(KeywordUtil.buildUnStoredLuceneField("MATERIALTYPE", strMaterialType, null));
        // SUBMATERIALTYPE is matched by searchDocumentsWorker only when a sub-material type other
        // than 0 is asked for.
        doc.add(KeywordUtil.buildUnStoredLuceneField("SUBMATERIALTYPE", strSubMaterialType, null));
        // PUBYEAR is padded to width 5 like the asset version, or empty when the record has no
        // year.
        doc.add(KeywordUtil.buildUnStoredLuceneField("PUBYEAR", pubYear, null));
        // COLLECTION_TYPE field supports limiting searches to a collection
        doc.add(KeywordUtil.buildUnStoredLuceneField("COLLECTION_TYPE", String.valueOf(collectionType), null));
        // digital content field for filtering; Safari bibs get a field per site
        String digitalContent = "0";
        // A bib without a content ID gets DIGITAL_CONTENT "0", the value that search type 2 in
        // createQuery looks for. Other bibs get their content ID in DIGITAL_CONTENT or, when
        // bibIsSafari says so, one DIGITAL_CONTENT<siteID> field per site instead.
        if (digitalContentID != null){
            if (!bibIsSafari(bibID)){
                digitalContent = digitalContentID.toString();
                doc.add(KeywordUtil.buildUnStoredLuceneField("DIGITAL_CONTENT", digitalContent, null));
            } else{
                //List of siteIDs for which this bib was added (siteID = 0 is always there)
                List<Long> siteIDs = getSiteIDsforSafariBib(bibID);
                // Site 0 always leads the list, so every such bib gets DIGITAL_CONTENT0 holding
                // its content ID.
                for (Long siteID : siteIDs){
                    ConfigSite cs = null;
                    try {
                        // Site 0 takes the content ID as is; every other site decides from two
                        // bits of its display flag.
                        if (siteID.equals(0L)){
                            digitalContent = digitalContentID.toString();
                        } else {
                            // Trace for content ID 77: flag 3 keeps "0" and appends, giving "0
                            // 77"; flag 2 leaves "0"; flag 1 clears then appends, giving "77"
                            // after trim; flag 0 leaves an empty value, which becomes the marker x
                            // below.
                            digitalContent = "0";
                            cs = ConfigSite.findByPrimaryKey(siteID);
                            if ((cs.getSafariDisplayFlag() & 2) == 0){
                                digitalContent = "";
                            }
                            if ((cs.getSafariDisplayFlag() & 1) != 0) {
                                digitalContent += " " + digitalContentID.toString();
                                digitalContent = digitalContent.trim();
                            }
                        }
                        // The marker x keeps a field for every paired site even when nothing
                        // should be visible there. createQuery matches it only when
                        // showSafariAsDigitalResourcesRegardlessOfConfigSiteSetting appends OR x,
                        // and SafariCollator sorts it before every other value so ranges skip it.
                        if(!StringHelper.isEmptyOrWhitespace(digitalContent)) {
                            doc.add(KeywordUtil.buildUnStoredLuceneField("DIGITAL_CONTENT" + siteID.toString(), digitalContent, null));
                        } else {
                            //a marker field indicating a site paired with the bib
                            doc.add(KeywordUtil.buildUnStoredLuceneField("DIGITAL_CONTENT" + siteID.toString(), "x", null));
                        }
                    } catch (FinderException ex) {
                        // A site that cannot be loaded is logged and skipped, so the bib gets no
                        // field for it, and the remaining sites are still processed.
                        logger.error("Unable to fetch config site object for siteID: " + siteID, ex);
                    }
                }
            }
        } else
            doc.add(KeywordUtil.buildUnStoredLuceneField("DIGITAL_CONTENT", digitalContent, null));
        // LEXILEMEASURE and LEXILECODE are always added, holding empty strings when the record has
        // no well-formed lexile tag.
        doc.add(KeywordUtil.buildUnStoredLuceneField("LEXILEMEASURE", lexileMeasure, null));
        doc.add(KeywordUtil.buildUnStoredLuceneField("LEXILECODE", lexileCode, null));
        // Each LexileData row of the bib adds its own LEXILEMEASURESERVICE and LEXILECODESERV
        // pair, padded like the record measure, so several rows give several terms in the same
        // fields.
        Collection<LexileData> lexileData = LexileData.findByBibID(bibID);
        Iterator<LexileData> lexileIter = lexileData.iterator();
        while (lexileIter.hasNext()) {
            LexileData ld = lexileIter.next();
            doc.add(KeywordUtil.buildUnStoredLuceneField("LEXILEMEASURESERVICE", StringHelper.makeSortKeyWithMaxPadding(String.valueOf(ld.getLexileLevel()), 4), null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("LEXILECODESERV", StringHelper.isEmpty(ld.getLexileCode()) ? "" : ld.getLexileCode(), null));
        }
        // Expired rows are indexed under field names ending in the siteID; site 14, for example,
        // gives EXPIREDLEXILEMEASURE_14 and EXPIREDLEXILECODE_14. createQuery uses these names
        // when the user's site does not allow the lexile service.
        List<LexileReturn> expiredLexile = getExpiredLexileDataForBib(bibID);
        Iterator<LexileReturn> iterLexile =  expiredLexile.iterator();
        while (iterLexile.hasNext()) {
            LexileReturn lr = iterLexile.next();
            doc.add(KeywordUtil.buildUnStoredLuceneField("EXPIREDLEXILEMEASURE_" + lr.getSiteID().toString(), StringHelper.makeSortKeyWithMaxPadding(lr.getLexileMeasure().toString(), 4), null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("EXPIREDLEXILECODE_" + lr.getSiteID().toString(), StringHelper.isEmpty(lr.getLexileCode()) ? "" : lr.getLexileCode(), null));
        }
        if (fountasPinnell != null){
            // The level text is turned into a sort number and padded to width 2, so FOUNTASPINNELL
            // ranges compare as text in level order.
            int tempSortable = BibSubfieldTag521.getFountasAndPinnellSortable(fountasPinnell);
            String sortable =  StringHelper.makeSortKeyWithMaxPadding(String.valueOf(tempSortable), 2);
            doc.add(KeywordUtil.buildUnStoredLuceneField("FOUNTASPINNELL", sortable, null));
        } else{
            // NONE sorts after every two-character numeric value, so it falls outside every range
            // createQuery builds on this field.
            doc.add(KeywordUtil.buildUnStoredLuceneField("FOUNTASPINNELL", "NONE", null));
        }
        Collection<FountasData> fountasRecords = FountasData.findByBibID(bibID);
        Iterator<FountasData> iterFountas = fountasRecords.iterator();
        while (iterFountas.hasNext()) {
            FountasData fountasRecord = iterFountas.next();
            // Service levels go through findFountasAndPinnell instead of the tag conversion, but
            // end in the same width-2 form, one FOUNTASPINNELLSERVICE term per row.
            int level = MarcHelper.findFountasAndPinnell(fountasRecord.getFountasLevel());
            String sortable =  StringHelper.makeSortKeyWithMaxPadding(String.valueOf(level), 2);
            doc.add(KeywordUtil.buildUnStoredLuceneField("FOUNTASPINNELLSERVICE", sortable, null));
        }
        // Expired levels arrive already sortable from the table, lowest first, and each gets a
        // field named with the siteID held in getLongID.
        List<LongLongLookup> expiredFountas = getExpiredFountasDataForBib(bibID);
        Iterator<LongLongLookup> iterFountasExpired = expiredFountas.iterator();
        while (iterFountasExpired.hasNext()) {
            LongLongLookup l = iterFountasExpired.next();
            String sortable =  StringHelper.makeSortKeyWithMaxPadding(String.valueOf(l.getLongVal()), 2);
            doc.add(KeywordUtil.buildUnStoredLuceneField("FOUNTASPINNELLEXPIREDSERVICE_" + l.getLongID().toString() , sortable, null));
        }

        // storing only the first interest grade level tag
        if (interestGradeLevelTags.size() > 0) {
            // getInterestGradeLevelForLucene supplies the indexed form. createQuery pads its
            // bounds to width 2 and searches INTEREST_GRADE_LEVEL.
            String interestGradeLevelFrom = interestGradeLevelTags.get(0).getInterestGradeLevelForLucene();
            doc.add(KeywordUtil.buildUnStoredLuceneField("INTEREST_GRADE_LEVEL", interestGradeLevelFrom, null));
        }
        if (readingGradeLevelTags.size() > 0) {
            // The first reading level is normalized by makeValidReadingGradeLevel and padded to
            // width 3, the same two steps createQuery applies to its bounds, so index and query
            // terms compare alike.
            String tempReadingGradeLevel = MarcHelper.makeValidReadingGradeLevel(readingGradeLevelTags.get(0).getReadingGradeLevel());
            String readingGradeLevel =  StringHelper.makeSortKeyWithMaxPadding(tempReadingGradeLevel, 3);
            doc.add(KeywordUtil.buildUnStoredLuceneField("READING_GRADE_LEVEL", readingGradeLevel, null));
        }
        // extra fields specific for loading textbooks
        if (collectionType == 1){
            // These strings were read from the TextbookMarc at the top; for other collections they
            // stay null and this block is skipped.
            doc.add(KeywordUtil.buildUnStoredLuceneField("ADDITIONALINFO", strAdditionalInfoKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("PUBLISHER", publisherTBKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("INSTRUCTIONAL_CLASIFICATION", instructionalClassificationKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("VENDOR", vendorKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("BUDGET_CATEGORY", budgetCategoryKeywords, null));
            doc.add(KeywordUtil.buildUnStoredLuceneField("SUBJECT_TB", subjectTBKeywords, null));
        }
        // default settings are for LM.  If this is TM, override the values
        Float weightTitleSW = MarcKeywordSpecs.WEIGHT_TITLESW_LM;
        Float weightAuthorSW = MarcKeywordSpecs.WEIGHT_AUTHORSW_LM;
        Float weightTitle245SW = MarcKeywordSpecs.WEIGHT_TITLE245SW_LM;
        // Textbooks swap in the TM weights for the three starts-with fields that differ by
        // collection; SUBJECTSW keeps one weight for both.
        if (collectionType == 1){
            weightTitleSW = MarcKeywordSpecs.WEIGHT_TITLESW_TM;
            weightAuthorSW = MarcKeywordSpecs.WEIGHT_AUTHORSW_TM;
            weightTitle245SW = MarcKeywordSpecs.WEIGHT_TITLE245SW_TM;
        }
        // Each list entry becomes its own starts-with key, joined by spaces into one field. An
        // empty list adds no field at all.
        addStartsWithListToDocument(doc,"TITLESW", titleKeywords, weightTitleSW);
        addStartsWithListToDocument(doc,"AUTHORSW", authorKeywords, weightAuthorSW);
        addStartsWithListToDocument(doc,"SUBJECTSW", subjectKeywords, MarcKeywordSpecs.WEIGHT_SUBJECTSW);
        addStartsWithListToDocument(doc,"SERIESSW", seriesKeywords, null);
        addStartsWithListToDocument(doc,"NOTESSW", noteKeywords, null);
        
        
       if(DestinySystemProperties.isInAWOLServerMode() 
        		|| DestinySystemProperties.isInAWOLServerTestMode()) {
            // The single-string overload is used, so the whole publisher text forms one
            // starts-with key rather than one per word.
            addStartsWithListToDocument(doc,"PUBLISHERSW", publisher, null);
        	}
        
        
        addStartsWithListToDocument(doc,"TITLE245SW", title245Keywords, weightTitle245SW);
        // site specific web info
        if (siteSpecificWebInfo != null){
            // Each site's web info list becomes three fields named with its siteID, NOTESSS,
            // NOTESSWSS and NOTESSTEMSS, weighted like subjects, with the stem field at half.
            Iterator<Long> webKeys = siteSpecificWebInfo.keySet().iterator();
            while (webKeys.hasNext()){
                Long siteID = webKeys.next();
                try{
                    // Sites are loaded one at a time. District media sites and sites that are not
                    // library sites are left out, and a site that cannot be found is skipped
                    // without logging.
                    ConfigSite site = ConfigSite.findByPrimaryKey(siteID);
                    // look for libraries, as opposed to sites targeted for district media.
                    if (!SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(site.getSiteTypeID()) && site.isLibrarySite()){
                        List<String> keywords = siteSpecificWebInfo.get(siteID);
                        if (keywords != null){
                            String str = StringHelper.convertListToString(keywords);
                            doc.add(KeywordUtil.buildUnStoredLuceneField("NOTESSS" + siteID, str, MarcKeywordSpecs.WEIGHT_SUBJECT));
                            addStartsWithListToDocument(doc,"NOTESSWSS" + siteID, str, MarcKeywordSpecs.WEIGHT_SUBJECTSW);
                            // The whole joined string is stemmed in one call here, unlike the
                            // per-keyword stemming used for the common fields.
                            doc.add(KeywordUtil.buildUnStoredLuceneField("NOTESSTEMSS" + siteID, MarcHelper.buildKeyForStemming(str), new Float(MarcKeywordSpecs.WEIGHT_SUBJECT.floatValue()/2f)));
                        }
                    }
                }
                catch (FinderException ex){
                    // could not find the site; skip it
                }
            }
        }
        if (siteSpecificSubjects != null) {
            // site specific subjects
            Iterator<Long> keys = siteSpecificSubjects.keySet().iterator();
            while (keys.hasNext()) {
                Long siteID = keys.next();
                try{
                    // Same site filter as for web info: only library sites that are not district
                    // media get site-specific subject fields.
                    ConfigSite site = ConfigSite.findByPrimaryKey(siteID);
                    // look for libraries, as opposed to sites targeted for district media.
                    if (!SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(site.getSiteTypeID()) && site.isLibrarySite()){
                        List<String> keywords = siteSpecificSubjects.get(siteID);
                        if (keywords != null){
                            String str = StringHelper.convertListToString(keywords);
                            // Site 7's subjects, for example, land in SUBSS7, SUBSWSS7 and
                            // SUBSTEMSS7, weighted like the common subject fields.
                            doc.add(KeywordUtil.buildUnStoredLuceneField("SUBSS" + siteID, str, MarcKeywordSpecs.WEIGHT_SUBJECT));
                            addStartsWithListToDocument(doc,"SUBSWSS" + siteID, str, MarcKeywordSpecs.WEIGHT_SUBJECTSW);
                            doc.add(KeywordUtil.buildUnStoredLuceneField("SUBSTEMSS" + siteID, MarcHelper.buildKeyForStemming(str), new Float(MarcKeywordSpecs.WEIGHT_SUBJECT.floatValue()/2f)));
                        }
                    }
                }
                catch (FinderException fex){}
            }
        }
        return doc;
    }

    /**
     * Collects the site specific web info keywords of a bib, by siteID
     * @param bibID
     */
    private Map<Long, List<String>> getSiteSpecificWebInfo(Long bibID) {
        // null, not an empty map, is returned when the bib has no web info rows, and
        // buildMarcDocument reads null as nothing to add.
        Map<Long, List<String>> result = null;

        List<SiteSpecificWebInfo> webList = SiteSpecificWebInfo.findByBibID(bibID);
        if (!webList.isEmpty()) {
            result = new HashMap<Long, List<String>>();

            for(SiteSpecificWebInfo sswi : webList) {
                Long siteID = sswi.getSiteID();
                // Rows without a siteID are dropped; rows with the same siteID append to one list.
                if (siteID != null) {
                    String keywordText = sswi.getElectronicResource();
                    String keywordTextDisplayable = sswi.getElectronicResourceDisplayable();
                    List<String> kwList = result.get(siteID);
                    if (kwList == null) {
                        kwList = new ArrayList<String>();
                        result.put(siteID, kwList);
                    }
                    //  When keywordText <> keywordTextDisplayable, index both.
                    kwList.add(keywordText);
                    // When the plain and displayable texts differ, both are indexed so either form
                    // is searchable; equal texts are added once.
                    if (!ObjectHelper.equals(keywordText, keywordTextDisplayable)) {
                        kwList.add(keywordTextDisplayable);
                    }
                }
            }
        }
        return result;
    }

    /*
     * Returns the site IDs the Safari Montage bib has been added to, plus siteID 0.
     */
    private List<Long> getSiteIDsforSafariBib(Long bibID)
            throws BaseException {
        ArrayList<Long> siteIDs = new ArrayList<Long>();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        // Site 0 is added before the query, so the list always starts with it, even when the query
        // returns no rows. buildMarcDocument depends on that to write DIGITAL_CONTENT0.
        siteIDs.add(0L);
        try {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery("select siteID from sitebib where bibID = " + bibID.toString());
            while (rs.next()) {
                long siteID = rs.getLong("siteID");
                siteIDs.add(siteID);
            }
        } catch (SQLException sqe) {
            // SQL failures become BaseException; closeNoThrow closes the result set, statement and
            // connection in one call.
            throw new BaseException("Error generating site list (bibID: " + bibID + ")", sqe);
        } finally {
            DbUtilCommon.closeNoThrow(rs,stmt,conn);
        }
        return siteIDs;
    }       

    /*
     * Returns true if the bib's digital content provider is Safari Montage.
     */
    private boolean bibIsSafari(Long bibID) throws BaseException {
        // The connection is opened outside the try, so an error while opening it is not handled by
        // the SQLException catch below.
        PooledConnection conn = new PooledConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean returnValue = false;

        try {
            String query = "SELECT Custom FROM DigitalContentProvider dcp JOIN BibLibrary bl ON bl.digitalContentProviderID = dcp.digitalContentProviderID WHERE bl.bibID = ?";
            stmt = conn.prepareStatement(query);
            stmt.setLong(1, bibID);
            rs = stmt.executeQuery();
            // Only the first joined row is read. A bib with no BibLibrary row or no provider gives
            // false.
            if (rs.next()) {
                returnValue = rs.getInt("Custom") == 0;  // 0 for Safari/Montage
            }
        } catch (SQLException sqle) {
            // SQL errors are logged and answered with false, so indexing continues and the bib
            // gets the single DIGITAL_CONTENT field.
            logger.error("Unable to determine if bib is safari montage! bibID = " + bibID, sqle);
        } finally {
            DbUtil.closeNoThrow(rs, stmt, conn);
        }
        return returnValue;
    }

    /**
     * Read the expired fountas data of this bibid, per site.
     *
     * @param bibId
     * @throws com.lanvalix.fsc.destiny.util.BaseException
     * @return list of siteID / sortable fountas level pairs
     */
    protected static List<LongLongLookup> getExpiredFountasDataForBib(Long bibId) throws BaseException {
        ArrayList<LongLongLookup> retval = new ArrayList<LongLongLookup>();
        PooledConnection conn = new PooledConnection();
        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = conn.createStatement();
            // Rows come sorted by level, lowest first, and each becomes a LongLongLookup of siteID
            // and sortable level.
            rs = stmt.executeQuery("SELECT SiteID, FountasLevelSortable FROM FountasExpiredSiteJoin WHERE bibID = " + bibId + " ORDER BY FountasLevelSortable ASC" );
            while (rs.next()) {
                LongLongLookup l = new LongLongLookup(rs.getLong("siteID"), rs.getLong("FountasLevelSortable"));
                retval.add(l);
            }
        } catch (SQLException sqle) {
            throw new BaseException("Unable to read FountasExpiredSiteJoin", sqle);
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            DbUtil.closeNoThrow(conn);
        }
        return retval;
    }

    /**
     * Holds one expired lexile row: the siteID, code and numeric level that
     * getExpiredLexileDataForBib reads and buildMarcDocument indexes under site-named fields.
     */
    static class LexileReturn {

        Long siteID;
        String lexileCode;
        Integer lexileMeasure;

        public Long getSiteID() {
            return siteID;
        }

        public void setSiteID(Long siteID) {
            this.siteID = siteID;
        }
        
        public String getLexileCode() {
            return lexileCode;
        }

        public void setLexileCode(String lexileCode) {
            this.lexileCode = lexileCode;
        }

        public Integer getLexileMeasure() {
            return lexileMeasure;
        }

        public void setLexileMeasure(Integer lexileMeasure) {
            this.lexileMeasure = lexileMeasure;
        }
    }
    
    /**
     * Read all expired lexile data of this bibid, per site.
     *
     * @param bibId
     * @throws com.lanvalix.fsc.destiny.util.BaseException
     * @return
     */
    private List<LexileReturn> getExpiredLexileDataForBib(Long bibId) throws BaseException{
        ArrayList<LexileReturn> retval = new ArrayList<LexileReturn>();
        PooledConnection conn = new PooledConnection();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
           
            pstmt = conn.prepareStatement("SELECT SiteID, lexileCode, lexileLevel FROM lexileExpiredSiteJoin WHERE bibID = ?" );
            pstmt.setLong(1, bibId);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                LexileReturn l = new LexileReturn();
                // siteID and lexileLevel are read as text and parsed with valueOf, so each column
                // must hold a number.
                l.setSiteID(Long.valueOf(rs.getString("siteID")));
                l.setLexileCode(rs.getString("lexileCode"));
                l.setLexileMeasure(Integer.valueOf(rs.getString("lexileLevel")));
                retval.add(l);
            }
        } catch (SQLException sqle) {
            throw new BaseException("Unable to read lexileExpiredSiteJoin", sqle);
        } finally {
            DbUtil.closeNoThrow(rs, pstmt, conn);
        }
        return retval;
    }

    /**
     * Builds the lucene document of a bib.
     *
     * @param bibMaster bib record that is to be indexed
     * @return
     * @throws java.lang.Exception
     */
    @Override
    public Document getLuceneDocument(BibMaster bibMaster) throws Exception {
        // Passes the bib's own XML, collection type, sub-material type and digital content ID, the
        // same inputs indexOffline uses for a bib.
        return buildLuceneDocument(
            bibMaster.getBibID(),
            BibMasterSpecs.getXMLData(bibMaster),
            bibMaster.getCollectionType(),
            BibMasterSpecs.getMaterialSubTypeForLibraryOnlyBibs(bibMaster),
            BibMasterSpecs.getDigitalContentIDForLibraryMediaBibs(bibMaster));
    }

    /**
     * Builds the lucene document of a bib.
     *
     * @param bibID Destiny bibID of the bib record that is to be indexed
     * @return
     * @throws java.lang.Exception
     */
    @Override
    @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public Document getLuceneDocument(Long bibID) throws Exception {
        logger.logEnter("getLuceneDocument");
        BibMaster bm = null;
        Document doc = null;
        try {
            // The REQUIRED attribute on this method puts the lookup and build inside a
            // transaction, joining the caller's when there is one.
            bm = BibMaster.findByPrimaryKey(bibID);
            doc = getLuceneDocument(bm);
        }
        catch (FinderException fex){
            // A missing bib becomes BaseException naming the bibID, unlike index(Long), which only
            // logs it.
            throw new BaseException("missing bibid = " + bibID, fex);
        }
        logger.logExit("getLuceneDocument");
        return doc;
    }

    /**
     * Inserts a document into the Lucene index. deletes any existing document
     * with the same bibID and replaces it with the new document.
     *
     * @param bibID Destiny bibID of the bib record that is to be indexed
     * @param xmlData Parsed data to be placed in document
     * @throws java.lang.Exception
     */
    @Override
    public void updateDocument(Long bibID, XMLData xmlData, int collectionType, int subMaterialType) throws Exception{
        Document doc = buildLuceneDocument(bibID, xmlData, collectionType, subMaterialType, BibMasterSpecs.getDigitalContentIDForLibraryMediaBibs(bibID));
        // The third parameter is the exact Term bibID=<id> that identifies the document to
        // replace. Because bibID is indexed untokenized, only a document with that exact string
        // matches.
        Object[] params = { MarcKeywordSpecs.makeIndexName(), doc, new Term("bibID", bibID.toString()) };
        String[] signature = { String.class.getName(), Document.class.getName(), Term.class.getName() };
        // Handed to the failover helper before the local replace, like the other index writes.
        FailoverSpecs.doLuceneFailoverReplication(objectName, "updateDocument", params, signature);
        luceneServer.invoke(objectName, "updateDocument", params, signature);
    }

    /**
     * create a Lucene document based on the XMLData. The data is expected
     * to be a parsed record of some kind (BibMarc or BibAssetXML) and its collection
     * type is also needed.
     *
     * @param bibID
     * @param xmlData
     * @param collectionType
     * @return
     * @throws com.lanvalix.fsc.destiny.util.BaseException
     */
    private Document buildLuceneDocument(Long bibID, XMLData xmlData, int collectionType, int subMaterialType, Long digitalContent) throws BaseException{
        Document doc = null;
        // Collection type 4 selects the asset builder and casts the data to BibAssetXML. Every
        // other type casts to BibMarc, so the data must be of the matching class; sub-material
        // type and digital content are not used for assets.
        if (collectionType == 4){
            doc = buildAssetDocument(bibID, (BibAssetXML)xmlData);
        }
        else {
            doc = buildMarcDocument(bibID, (BibMarc)xmlData, collectionType, subMaterialType, digitalContent);
        }
        return doc;
    }

    /**
     * Deletes a document from the Lucene Index
     * @param bibID Destiny bibID of the bib record that is to be indexed
     * @throws java.lang.Exception
     * @return number of deleted documents, may be zero
     */
    @Override
    public int deleteDocument(Long bibID)  throws Exception {
        Object[] params = { MarcKeywordSpecs.makeIndexName(), new Term("bibID", bibID.toString()) };
        String[] signature = { String.class.getName(), Term.class.getName() };
        FailoverSpecs.doLuceneFailoverReplication(objectName, "deleteDocument", params, signature);
        // The count comes from the local server and is unboxed as an Integer; nothing is read from
        // the failover call.
        return ((Integer)luceneServer.invoke(objectName, "deleteDocument", params, signature)).intValue();
    }

    /**
     * returns the stopword list of the index
     *
     * @return String[]
     */
    @Override
    public String[] getStopWords() throws Exception {
        Object[] params = { MarcKeywordSpecs.makeIndexName() };
        String[] signature = { String.class.getName() };
        // Even this read is handed to the failover helper before the local call, and only the
        // local list is returned.
        FailoverSpecs.doLuceneFailoverReplication(objectName, "getStopWords", params, signature);
        return (String[])luceneServer.invoke(objectName, "getStopWords", params, signature);
    }

    /**
     * Wraps the query so a hit must also carry the requested COLLECTION_TYPE, or type 3 as well
     * when includeWPE is set. Type 0 with WPE, for example, parses "COLLECTION_TYPE: 0 OR
     * COLLECTION_TYPE: 3"; a null query yields a query on collection type alone.
     */
    private Query appendCollectionTypeLimiter(Query query, int limitToCollectionType, boolean includeWPE, Analyzer analyzer) throws BadKeywordSearchException, BaseException {
        String limiterStr = "COLLECTION_TYPE: " + String.valueOf(limitToCollectionType);
        if (includeWPE) {
            limiterStr += " OR COLLECTION_TYPE: " + String.valueOf(3);
        }
        Query limiter = KeywordUtil.parseWrapper(limiterStr, new String[] { "COLLECTION_TYPE" }, analyzer, true, logger);
        BooleanQuery resultQuery = new BooleanQuery();
        if (query != null){
            resultQuery.add(query, BooleanClause.Occur.MUST);
        }
        resultQuery.add(limiter, BooleanClause.Occur.MUST);
        return resultQuery;
    }

    /**
     * An empty list means no site-type limit from this source. Null, my library, all libraries and
     * district media are answered without a database call, and searchDocumentsWorker then relies
     * on siteID alone.
     */
    Collection getSiteIDListToLimitBy(Long siteTypeID) throws BaseException {
        Collection configSitesForSiteType = new LinkedList();
        // avoid doing these lookups if the site type is one that doesn't need them.
        if (siteTypeID != null
                && !SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY.equals(siteTypeID)
                && !SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES.equals(siteTypeID)
                && !SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(siteTypeID) ) {
            // Any other site type is resolved to the siteIDs of its ConfigSite rows, which become
            // an OR list of SITE terms.
            configSitesForSiteType = findBySiteTypeID(siteTypeID);
        }
        return configSitesForSiteType;
    }

    /**
     * calls Lucene's searching function, using the information contained in the
     * AdvancedSearchQueryData object.  Media results are appended to the library results.
     *
     * @param queryData object containing all search data
     * @param maxResults maximum number of results
     * @param includeWPE whether WPE titles are included
     * @return search results
     * @throws com.lanvalix.fsc.destiny.util.BaseException
     * @throws com.lanvalix.fsc.lucenehelper.BadKeywordSearchException
     */
    @Override
    public SearchResults searchDocuments(AdvancedSearchQueryData queryData, int maxResults, boolean includeWPE) throws BaseException, BadKeywordSearchException{
        SearchResults result = null;
        // The flags are stored on queryData, so anything reading it later sees the service
        // settings of the user's site; both are false for a null or district site.
        queryData.useFountasPinnellService = isUseFountasPinnellService(queryData.siteIDUser);
        queryData.useLexileService = isUseLexileService(queryData.siteIDUser);
        Set bibsToSearch = null;
        // The Dewey prefilter is computed once and passed to both the library and the media
        // search, so both are limited to the same bibIDs.
        if (queryData.deweyNumberLimittingList != null && queryData.deweyNumberLimittingList.size() > 0) {
            // scope the Dewey limit so that the resulting bibs can also limit the Media search.
            Long searchSiteID = null;
            // searchSiteID narrows the Dewey lookup to one site in two cases only: no library site
            // type with media search type 2 (the media site), or my library with no media search
            // (the library site). Otherwise copies at every site count.
            if (queryData.siteTypeID == SiteTypeSpecs.SITE_TYPE_ID_NONE
                    && queryData.mediaSearch.getType() == 2) {
                searchSiteID = queryData.mediaSearch.getSiteID();
            }
            else if (queryData.siteTypeID == SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY
                    && queryData.mediaSearch.getType() == 0) {
                searchSiteID = queryData.siteID;
            }
            bibsToSearch = getBibIDsByDewey(queryData.deweyNumberLimittingList, searchSiteID);
        }
        
        // With site type NONE no library search runs, result stays null, and the media results, if
        // any, become the whole answer.
        if (!SiteTypeSpecs.SITE_TYPE_ID_NONE.equals(queryData.siteTypeID)) {
            result = searchDocumentsWorker(queryData, maxResults, includeWPE, bibsToSearch);
        }
        SearchResults mediaResults = null;
        MediaSearchOptions mediaOptions = queryData.getMediaSearch();
        int mediaSearchType = mediaOptions.getType();
        // Media type 1 searches district media without a site, type 2 a single media site from the
        // options, and 0 skips the media pass.
        if (mediaSearchType != 0) {
            // queryData is changed in place for the media pass, so the original siteID, site type
            // and collection limit are saved here and restored in finally, even if the worker
            // throws.
            Long originalSiteID = queryData.siteID;
            int originalLimitToCollection = queryData.limitToCollectionType;
            Long originalSiteTypeID = queryData.siteTypeID;
            try {
                if (mediaSearchType == 1) {
                    queryData.siteID = null; //district media doesn't have a siteID  to query with
                }
                else {
                    queryData.siteID = mediaOptions.getSiteID();
                }// also limit to Media search results
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA;
                // Collection 2 and the district media site type steer the worker to media records,
                // and includeWPE is forced to false for this pass.
                queryData.limitToCollectionType = 2;
                mediaResults = searchDocumentsWorker(queryData, maxResults, false, bibsToSearch);
            } finally {
                // restore original query
                queryData.siteID = originalSiteID;
                queryData.siteTypeID = originalSiteTypeID;
                queryData.limitToCollectionType = originalLimitToCollection;
            }
        }
        if (result == null) {
            result = mediaResults;
        }
        else {
            if (mediaResults != null) {// if there were media results add them to match
                // Media hits are appended after the library hits, each with its own relevance or
                // 0. With maxResults 100 and 98 library hits, two media hits are added and a third
                // sets the over-max flag and ends the loop.
                int resultCount = result.getPrimaryKeys().size();
                for (Iterator itr = ObjectHelper.getIterator(mediaResults.getPrimaryKeys()); itr.hasNext();) {
                    if(++resultCount>maxResults) {//make sure not over limit of maxResults
                        result.setOverMaxResults(true);
                        break;
                    }
                    Long primaryKey = (Long)itr.next();
                    Float theRelevance = mediaResults.getRelevance(primaryKey);
                    result.add(primaryKey, (theRelevance != null? theRelevance.floatValue(): 0.0f));
                }
            }
        }
        return result;
     }

    /**
     * @param queryData
     * @param maxResults
     * @param includeWPE
     * @param bibsToSearch 
     * @return
     * @throws BaseException
     * @throws BadKeywordSearchException
     */
    public SearchResults searchDocumentsWorker(AdvancedSearchQueryData queryData, 
                                               int maxResults,
                                               boolean includeWPE,
                                               Set bibsToSearch
                                               ) throws BaseException, BadKeywordSearchException {
        logger.logEnter("searchDocuments");
        // siteID is a local copy, so the all-libraries case below can drop it without touching
        // queryData.
        Long siteID = queryData.siteID;
        if (queryData.limitToCollectionType == 1) {
            includeWPE = false;// include WPE is ignored when the query is looking for textbooks
        }
        SearchResults results = null;
        // Resolved before the query is built; a non-empty list later becomes an OR list of SITE
        // terms.
        Collection configSitesForSiteType = getSiteIDListToLimitBy(queryData.siteTypeID);
        // replace the term [ANY] with [null]
        // for the query to execute successfully
        if (!StringHelper.isEmpty(queryData.search1) && queryData.search1.contains("[ANY]")) {
            // search1 is rewritten in place, so the caller's queryData also holds the replaced
            // text after the call.
            queryData.search1 = queryData.search1.replace("[ANY]", "null");
        }
        try {
            // This query only feeds the diagnostic context pushed with NDC; the query that
            // actually runs is built by createQuery below.
            Query q = queryData.asLuceneQuery();
            if (q != null) {
                NDC.push(" ADVQUERY(" + q.toString() + ")");
            }

            //We remove callnumber from this since they are not searching in lucene
            if (!StringHelper.isEmpty(queryData.search1) && ((queryData.search1.toLowerCase()).contains("callnumber"))) {
                // removeCallNumberFromLucene edits queryData.search1 in place, so later reads of
                // search1, including the dictionary lookup, see the stripped text.
                removeCallNumberFromLucene(queryData);
            }
            // when searching all libraries, don't limit the query to the passed siteID
            if (SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES.equals(queryData.siteTypeID)) {
                siteID = null;
            }
            if (queryData.isSearchBibWithLimits()) {
                // When the data carries SQL limits, their result replaces any Dewey set passed in;
                // the two sets are not intersected here.
                bibsToSearch = searchBibWithLimits(queryData);
            }
            // skip the lucene query when there's no lucene work
            if (!queryData.isEmptySearchStrings() ||
                (queryData.digitalResourceProviders != null && queryData.digitalResourceProviders.size() > 0) ||
                queryData.searchType == 1){
                
                // This stage runs when there is search text, a provider list, or search type 1.
                // The bib test below skips it when a prefilter found nothing, and the empty set
                // then becomes the result.
                String[] dictionarySearchTerms = null;
                // are there bibs to search
                if (bibsToSearch == null || bibsToSearch.size() > 0){
                    // check for invalid search types that throw badkeyword exceptions..
                    if (queryData.basicSearch      
                       && !StringHelper.isEmpty( queryData.search1)
                       && queryData.searchType1 == 0){
                            // A basic keyword search that starts with NOT, or holds an odd number
                            // of double quotes such as: a "b, is rejected before any query is
                            // built.
                            if (queryData.search1.startsWith("NOT ")) {
                                throw new BadKeywordSearchException(queryData.search1);
                            }
                            //unmatched quote
                            if (  StringHelper.countNumberOfOccurances(queryData.search1,"\"") % 2 != 0){
                                throw new BadKeywordSearchException(queryData.search1);
                            }         
                            //Use dictionary if enabled,  not DQL, not alternate searching, and no reading program, lexile or fountas limits
                            if (didYouMeanEnabled 
                                    && !AdvancedSearchQueryData.isDQL(queryData.search1)
                                    && !queryData.isAlternateSearching()
                                    && queryData.readingProgramSearchType == 0
                                    && queryData.lexileCode == 0
                                    && queryData.lexileMeasureFrom == null
                                    && queryData.lexileMeasureTo == null
                                    && queryData.fountasPinnellFrom == null
                                    && queryData.fountasPinnellTo == null){
                                // Dictionary terms are gathered only for a plain keyword search
                                // without reading program, lexile or level limits; they switch the
                                // search below to the alternate-term operation.
                                dictionarySearchTerms = KeywordUtil.getDictionaryTerms(queryData.search1);
                            }                                                                  
                        }
                    
                    // createQuery combines the text with the lexile, level, grade and digital
                    // content clauses. A null result means there is nothing to search, which
                    // leaves results null.
                    Query searchQuery = createQuery(queryData,AdvancedSearchQueryData.QueryType.DESTINY);
            
                    if (searchQuery != null) {
                        Analyzer analyzer = StandardMarcAnalyzer.getInstance();
                        try {
                            // Site limiting applies when a siteID remains or the site type listed
                            // sites. For all libraries both are empty, so no site clause is added.
                            if (siteID != null || configSitesForSiteType.size() > 0){
                                BooleanQuery boolQuery = new BooleanQuery();
                                Query siteQuery;
                                StringBuffer queryString = new StringBuffer();
                                // WPE goes first so WPE bibs, whose SITE field holds that token,
                                // match alongside the listed sites.
                                if (includeWPE){
                                        queryString.append("WPE ");
                                }
                                // Other site types OR together their listed site IDs; sites 3 and
                                // 8 give "3 OR 8". My library and a district media search with a
                                // site take the else branch and use the single siteID.
                                if (!SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY.equals(queryData.siteTypeID)
                                        && !(SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(queryData.siteTypeID) && siteID != null)) {
                                    // limit by the sites of the site type
                                    if (!SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(queryData.siteTypeID)) {
                                        Iterator iter = configSitesForSiteType.iterator();
                                        while (iter.hasNext()) {
                                            Long theSiteID = (Long) iter.next();
                                            if (queryString.length() > 0) {
                                                queryString.append(" OR ");
                                            }
                                            queryString.append(theSiteID);
                                        }
                                    }
                                } else {
                                    // siteID is never null here: for my library the site type list
                                    // is empty, so the outer test needed a siteID, and district
                                    // media reaches this branch only with one.
                                    if (queryString.length() > 0) {
                                        queryString.append(" OR ");
                                    }
                                    queryString.append(siteID.toString());
                                }                               
                                // The site text is parsed against SITE and joined to the search
                                // query as a second MUST clause.
                                siteQuery = KeywordUtil.parseWrapper(queryString.toString(), "SITE", analyzer, false, logger);                                
                                boolQuery.add(searchQuery,BooleanClause.Occur.MUST);
                                boolQuery.add(new BooleanClause(siteQuery,BooleanClause.Occur.MUST));
                                searchQuery = boolQuery;
    
                            }
                            //append format type restriction
                            if (queryData.materialType != 0) {
                                // Format and sub-format each add an exact parsed term on
                                // MATERIALTYPE or SUBMATERIALTYPE as another MUST clause.
                                Query materialQuery = KeywordUtil.parseWrapper(""+queryData.materialType, "MATERIALTYPE", analyzer, false, logger);
                                BooleanQuery boolQuery = new BooleanQuery();
                                boolQuery.add(searchQuery,BooleanClause.Occur.MUST);
                                boolQuery.add(new BooleanClause(materialQuery, BooleanClause.Occur.MUST));
                                searchQuery = boolQuery;
                            }
                            if (queryData.subMaterialType != 0) {
                                Query subMaterialQuery = KeywordUtil.parseWrapper(""+queryData.subMaterialType, "SUBMATERIALTYPE", analyzer, false, logger);
                                BooleanQuery boolQuery = new BooleanQuery();
                                boolQuery.add(searchQuery,BooleanClause.Occur.MUST);
                                boolQuery.add(new BooleanClause(subMaterialQuery, BooleanClause.Occur.MUST));
                                searchQuery = boolQuery;
                            }
    
                            //Append pubyear restriction
                            if (queryData.pubYear != null && queryData.pubYearRange != 0) {
                                TermRangeQuery rangeQuery = null;
                                // Bounds are padded to width 5 like the indexed PUBYEAR. Range 1
                                // is after the year up to 10000, 2 is the year itself, 3 is before
                                // it from the empty string, each end exclusive except in 2. A year
                                // of 1990 with range 1 matches 1991 and later.
                                String pubYear = StringHelper.makeSortKeyWithMaxPadding(queryData.pubYear.toString(), 5);
                                switch (queryData.pubYearRange) {
                                    case 1 :
                                        rangeQuery = new TermRangeQuery("PUBYEAR", pubYear, "10000", false, false);
                                        break;
                                    case 2 :
                                        rangeQuery = new TermRangeQuery("PUBYEAR", pubYear, pubYear, true, true);
                                        break;
                                    case 3 :
                                        rangeQuery = new TermRangeQuery("PUBYEAR", "", pubYear, false, false);
                                        break;
                                    default :
                                        break;
                                }
                                if (rangeQuery != null) {
                                    BooleanQuery boolQuery = new BooleanQuery();
                                    boolQuery.add(searchQuery,BooleanClause.Occur.MUST);
                                    boolQuery.add(new BooleanClause(rangeQuery,BooleanClause.Occur.MUST));
                                    searchQuery = boolQuery;
                                }
                            }
                            //circ types etc are handled by querying the database for the result set
                            if (   queryData.clientType == AdvancedSearchQueryData.CLIENT_TYPE_QUEST
                                && queryData.siteIDUser != null) {
                                //prioritize user's site above others
                                Query userSiteQuery = KeywordUtil.parseWrapper(queryData.siteIDUser.toString(), "SITE", analyzer, false, logger);
                                BooleanQuery boolQuery = new BooleanQuery();
                                boolQuery.add(searchQuery,BooleanClause.Occur.MUST);
                                boolQuery.add(new BooleanClause(userSiteQuery, BooleanClause.Occur.SHOULD));
                                searchQuery = boolQuery;
                            }
                            // The collection limit is applied last, as a MUST around everything
                            // built so far.
                            searchQuery = appendCollectionTypeLimiter(searchQuery, queryData.limitToCollectionType, includeWPE, analyzer);
                            // The alternate-term operation runs only for one to five dictionary
                            // terms; with none found or more than five, the plain search is used.
                            if (dictionarySearchTerms == null || dictionarySearchTerms.length > 5){
                                // bibsToSearch is handed to the service along with the query, and
                                // maxResults caps the hits it returns.
                                results = (SearchResults)luceneServer.invoke(objectName, "search",
                                    new Object[] { MarcKeywordSpecs.makeIndexName(), searchQuery, "bibID", new Integer(maxResults), bibsToSearch },
                                    new String[] { String.class.getName(), Query.class.getName(), String.class.getName(),int.class.getName(), Collection.class.getName() });
                            }
                            else{
                                results = (SearchResults)luceneServer.invoke(objectName, "searchAndReturnAlternateTerm",
                                        new Object[] { MarcKeywordSpecs.makeIndexName(), searchQuery, dictionarySearchTerms, "bibID", new Integer(maxResults), bibsToSearch },
                                        new String[] { String.class.getName(), Query.class.getName(), String[].class.getName() , String.class.getName(), int.class.getName(), Collection.class.getName() });
                                // The suggested terms are checked with a second search; when it
                                // finds nothing, they are removed from results.
                                performAlternateSearchTermSearch(results, queryData, maxResults, includeWPE, bibsToSearch, dictionarySearchTerms);
                            }
                            bibsToSearch = null; // cleared, the lucene results already apply it
                        } catch (MBeanException ex) {
                            // An MBeanException wrapping BadKeywordSearchException is unwrapped so
                            // callers get the bad query error itself; any other service error
                            // becomes BaseException.
                            Throwable th = ex.getTargetException();
                            if (th instanceof BadKeywordSearchException) {
                                throw (BadKeywordSearchException)th;
                            } else {
                                throw new BaseException("Failed to get marc documents from lucene", ex);
                            }
                        } catch (Exception ex) {
                            throw new BaseException("Failed to parse query to get marc documents from lucene", ex);
                        }
                    }
                }
            }
            // no lucene query was run: use all bibs found in search data limits instead
            if (bibsToSearch != null){
                // When no Lucene search ran, the prefilter set itself becomes the result, so
                // limit-only searches still return bibs.
                results = new SearchResults(bibsToSearch);
            }
        }
        finally{
            // Pops the context pushed above; being in finally, it runs on errors too.
            NDC.pop();
        }
        if (results == null){
            // Callers never get null: an empty SearchResults stands for no hits.
            results = new SearchResults(0);// no results returned
        }
        logger.logExit("searchDocuments");
        return results;
    }

    /**
     * Strips every callnumber:[...] clause, so "cats callnumber:[500 TO 599]" becomes "cats ". The
     * lazy .*? stops at the first closing bracket, so text between two clauses survives.
     */
    private AdvancedSearchQueryData removeCallNumberFromLucene(AdvancedSearchQueryData queryData) {

        String newQuery = "";

        // strip callnumber:[...] clauses
        newQuery = queryData.search1.replaceAll("callnumber:\\[.*?\\]", "");

        // queryData itself is changed; the value returned is the same object.
        queryData.search1 = newQuery;

        return queryData;

    }
    
    /** Logic to handle did you mean. **/
    
    private void performAlternateSearchTermSearch(SearchResults results, AdvancedSearchQueryData queryData,
            int maxResults, boolean includeWPE, Set bibsToSearch, String[] dictionarySearchTerms) throws CloneNotSupportedException, BaseException, BadKeywordSearchException{
        // Runs only when the service returned at least one alternate term with the results.
        if (results != null && results.getAlternateTerms() != null && results.getAlternateTerms().size() > 0){

            String query = buildAlternateTermQuery(results.getAlternateTerms());
            // A clone carries the rewritten text, so the caller's queryData keeps what the user
            // typed. setAlternateSearching makes the nested worker skip the dictionary step, which
            // ends the recursion after one level.
            AdvancedSearchQueryData altQueryData = (AdvancedSearchQueryData)queryData.clone();
            altQueryData.search1 = query;
            altQueryData.setAlternateSearching(true);
            // Check number of results, if 0, replace alternate terms with nothing
            SearchResults altResults = searchDocumentsWorker(altQueryData, maxResults, includeWPE, bibsToSearch);
            // Only an empty alternate search clears the suggestions; the alternate hits themselves
            // are not merged into results.
            if (altResults.getPrimaryKeys().size() == 0){
                if (didYouMeanLogger.isDebugEnabled()){
                    didYouMeanLogger.debug("DidYouMean "+ Arrays.toString(dictionarySearchTerms) + ": Not returning alternate search term due to no hits found");
                }
                results.setAlternateTerms(new ArrayList<>());
            }
        }
    }
    
    /**
     * Each entry is a list whose element 0 is the corrected term. The terms are joined with
     * spaces, so entries starting with cat and hat give "cat hat".
     */
    private String buildAlternateTermQuery(List termList){
        StringBuffer result = new StringBuffer();
        for (int index =0; index < termList.size(); index++){
            List l = (List)termList.get(index);
            // 0 = Corrected term
            String term = (String)l.get(0);
            result.append(term);
            result.append(" ");
        }
        return result.toString().trim();
    }

    /**
     * Allows a bib to be indexed or deleted.  The bib's data is retrieved, created into a lucene document,
     * and indexed; if the bib has no data, its document is deleted.
     * @throws java.lang.Exception
     */
    @Override
    public void index(BibMaster bib) throws Exception{
        logger.logEnter("index(BibMaster)");
        Long bibID = bib.getBibID();
        
        XMLData xmlData = BibMasterSpecs.getXMLData(bib);
        // Data present means the document is replaced; no data means it is deleted, so a bib
        // emptied of data drops out of search.
        if (xmlData != null){
            updateDocument(bibID, xmlData, bib.getCollectionType(), BibMasterSpecs.getMaterialSubTypeForLibraryOnlyBibs(bib));
        }
        else {
            deleteDocument(bibID);
        }
        logger.logExit("index(BibMaster)");
    }
    @Override
    public void index(Long bibID) throws Exception{
        logger.logEnter("index(Long)");
        try{
            BibMaster bib = BibMaster.findByPrimaryKey(bibID);
            index(bib);
            }
        catch (FinderException fex){
            // A missing bib is logged and ignored here, unlike getLuceneDocument(Long), which
            // throws.
            logger.warn("Could not find bibmaster record " + bibID + " to index");
        }
        logger.logExit("index(Long)");
    }
    
    /**
     * Finds all Safari bibs that belong to the specified site and reindexes them.
     * 
     * @param siteID Site that we are rebuilding
     * @throws java.lang.Exception 
     */
    @Override
    public void reIndexSafariTitles(Long siteID ) throws Exception {
        PooledConnection conn = new PooledConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Long> bibIDs = new ArrayList<Long>();
        try {
            // Selects the site's bibs whose provider has custom 0, the same test bibIsSafari
            // applies.
            String query = "SELECT bl.BibID FROM BibLibrary bl JOIN DigitalContentProvider dcp ON bl.digitalContentProviderID = dcp.digitalContentProviderID JOIN SiteBib sb ON bl.bibID = sb.bibID WHERE dcp.custom = 0 AND sb.siteID = ?";
            stmt = conn.prepareStatement(query);
            stmt.setLong(1, siteID);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Long l = rs.getLong("bibID");
                bibIDs.add(l);
            }
        } catch (SQLException sqle) {
            // SQL errors are logged and leave the list empty, so nothing is reindexed and no
            // exception reaches the caller.
            logger.error("Unable to determine bibids that are safari montage for siteID = " + siteID, sqle);
        } finally {
            DbUtil.closeNoThrow(rs, stmt,conn);
        }
        if (bibIDs.size() > 0) {
            // Reindexing rebuilds each bib's per-site DIGITAL_CONTENT fields from the site's
            // current display flag.
            indexOffline(bibIDs.toArray(new Long[0]));
        }
    }

    /**
     * Inserts a document into the Lucene index. deletes any existing document
     * with the same bibID and replaces it with the new document.  Uses offline mode.
     * @param bibIDs array of bibIDs to be reindexed
     * @throws java.lang.Exception
     * @return number of failures encountered
     */
    @Override
    public int indexOffline(Long[] bibIDs) throws Exception {
        int numFailures = 0;
        logger.logEnter("indexOffline(Long[])");
        // Terms are collected for every bibID but documents only for bibs that built, so after a
        // failure the term array is longer than the document array.
        ArrayList termList = new ArrayList();
        ArrayList documentList = new ArrayList();
        for (int x = 0; x < bibIDs.length; x++){
            termList.add(new Term("bibID", bibIDs[x].toString()));
            try{
                EJBHelper.forceWrite();
                BibMaster bib = BibMaster.findByPrimaryKey(bibIDs[x]);
                // build a lucene document for the xmlData
                XMLData xmlData = BibMasterSpecs.getXMLData(bib);
                Document doc = buildLuceneDocument(bibIDs[x], xmlData, bib.getCollectionType(), BibMasterSpecs.getMaterialSubTypeForLibraryOnlyBibs(bib), BibMasterSpecs.getDigitalContentIDForLibraryMediaBibs(bib));
                documentList.add(doc);
            }
            catch (FinderException ex){
                // Missing bibs and build failures are counted and logged but do not stop the loop;
                // other exceptions end the call.
                logger.warn("Failed to locate bib " + bibIDs[x] + " to index.");
                numFailures++;
            }
            catch (BaseException ex){
                logger.error("Problem indexing bib data from bib: " + bibIDs[x], ex);
                numFailures++;
            }
        }
        // The batch is sent unless every bib failed: 10 bibs with 3 failures send 7 documents and
        // 10 terms and return 3.
        if (numFailures < bibIDs.length){ // something was reindexed
            Object[] params = { MarcKeywordSpecs.makeIndexName(), (Document[])documentList.toArray(new Document[0]), (Term[])termList.toArray(new Term[0]) };
            String[] signature = { String.class.getName(), Document[].class.getName(), Term[].class.getName() };
            // Handed to the failover helper first, then run locally, like the single-document
            // update.
            FailoverSpecs.doLuceneFailoverReplication(objectName, "offlineUpdateDocuments", params, signature);
            luceneServer.invoke(objectName, "offlineUpdateDocuments", params, signature);
        }
        logger.logExit("indexOffline(Long[])");
        return numFailures;
    }
    /**
     * Inserts a document into the Lucene index. deletes any existing document
     * with the same bibID and replaces it with the new document.  Uses offline mode.
     * @param bibs bibs to be reindexed
     * @param numToIndex number of bibs of the array to index
     * @throws java.lang.Exception
     */
    @Override
    public void indexOffline(BibMaster[] bibs, int numToIndex) throws Exception{
        logger.logEnter("indexOffline(BibMaster[])");
        ArrayList termList = new ArrayList();
        ArrayList documentList = new ArrayList();
        Long bibID = null;
        // Only the first numToIndex entries are used. Any build failure aborts the whole batch
        // before anything is sent, unlike the Long[] overload, which counts and skips failures.
        for (int x = 0; x < numToIndex; x++){
            bibID = bibs[x].getBibID();
            termList.add(new Term("bibID", bibID.toString()));
            // Built from each bib's own data, the same inputs getLuceneDocument(BibMaster) uses.
            Document doc = buildLuceneDocument(
                    bibID,
                    BibMasterSpecs.getXMLData(bibs[x]),
                    bibs[x].getCollectionType(),
                    BibMasterSpecs.getMaterialSubTypeForLibraryOnlyBibs(bibs[x]),
                    BibMasterSpecs.getDigitalContentIDForLibraryMediaBibs(bibs[x]));
            documentList.add(doc);
        }
        Object[] params = { MarcKeywordSpecs.makeIndexName(), (Document[])documentList.toArray(new Document[0]), (Term[])termList.toArray(new Term[0]) };
        String[] signature = { String.class.getName(), Document[].class.getName(), Term[].class.getName() };
        FailoverSpecs.doLuceneFailoverReplication(objectName, "offlineUpdateDocuments", params, signature);
        luceneServer.invoke(objectName, "offlineUpdateDocuments", params, signature);
        logger.logExit("indexOffline(BibMaster[])");
    }

    /**
     * Rebuilds the part of the Lucene index that belongs to one collection type
     * @param numBibsPerRamWriter Number of bibs to work with at a time
     * @param numThreads number of threads; below 2 runs single-threaded
     * @param commandLineMessages progress messages are sent here for presentation
     * @param collectionType collection to rebuild
     * @return true on success
     * @throws BaseException
     */
    @Override
    public boolean rebuildSelectedIndex(int numBibsPerRamWriter, int numThreads, StringBuffer commandLineMessages, int collectionType) throws BaseException{
        logger.logEnter("rebuildEntireIndex - " + UserContext.getMyContextName());
        boolean result;
        try{
            // The service reports where the index lives on disk, and the rebuild writes there
            // directly with its own IndexWriter.
            String indexPath = (String)luceneServer.invoke(objectName, "getIndexPath", new Object[] {MarcKeywordSpecs.makeIndexName() }, new String[] { String.class.getName() });
            // Fewer than 2 threads, including 0 or a negative number, selects the single-threaded
            // path.
            if (numThreads < 2){
                result = reindexBibsWithRamWriter(indexPath, numBibsPerRamWriter, commandLineMessages, collectionType);
            }
            else {
                // Collection 0 also rebuilds collection 2 bibs, as the where clauses in both
                // workers show.
                result = reindexBibsMultiThreadedRamWriter(indexPath, numBibsPerRamWriter, numThreads, commandLineMessages, new Integer(collectionType));
            }
        }
        catch (Exception ex) {
            throw new BaseException("Error emptying/reindexing Bib Keyword Index", ex);
        }
        finally{
            try {
                // The searcher pool is reset in finally, so searches see the rebuilt files even
                // after a failure. An error here is thrown and replaces any exception from the
                // try.
                luceneServer.invoke(objectName, "resetSearcherPool", new Object[] { MarcKeywordSpecs.makeIndexName() }, new String[] { String.class.getName() });
            }
            catch (Exception ex) {
                throw new BaseException("Error emptying/reindexing Bib Keyword Index", ex);
            }
        }
        logger.logExit("rebuildEntireIndex - " + UserContext.getMyContextName());
        return result;
    }

    /**
     * Rebuilds the entire Lucene index using a temporary store for materialized
     * documents
     * @param numBibsPerRamWriter Number of bibs to work with at a time
     * @param numThreads number of threads to insert records into documents
     * @param commandLineMessages progress messages are sent here for presentation
     * @throws BaseException
     * @return true on success
     */
    @Override
    public boolean rebuildEntireIndex(int numBibsPerRamWriter,
                                   int numThreads,
                                   StringBuffer commandLineMessages
      ) throws BaseException{
        logger.logEnter("rebuildEntireIndex - " + UserContext.getMyContextName());
        boolean result;
        try{
            String indexPath = (String)luceneServer.invoke(objectName, "getIndexPath", new Object[] {MarcKeywordSpecs.makeIndexName() }, new String[] { String.class.getName() });
            // A null collection type means every bib and no prior deletion: the workers open the
            // existing index in CREATE_OR_APPEND mode and only add documents.
            if (numThreads < 2){
                result = reindexBibsWithRamWriter(indexPath, numBibsPerRamWriter, commandLineMessages, null);
            }
            else {
                result = reindexBibsMultiThreadedRamWriter(indexPath, numBibsPerRamWriter, numThreads, commandLineMessages, null);
            }
        }
        catch (Exception ex) {
            throw new BaseException("Error emptying/reindexing Bib Keyword Index", ex);
        }
        finally{
            try {
                luceneServer.invoke(objectName, "resetSearcherPool", new Object[] { MarcKeywordSpecs.makeIndexName() }, new String[] { String.class.getName() });
            }
            catch (Exception ex) {
                throw new BaseException("Error emptying/reindexing Bib Keyword Index", ex);
            }
        }
        logger.logExit("rebuildEntireIndex - " + UserContext.getMyContextName());
        return result;
    }

    /**
     * find out how much work we have to do.  This is determined by adding up the
     * jobs in the queue from the offline method.
     * @return Number of jobs remaining to be processed
     * @throws java.lang.Exception
     */
    @Override
    public int getOfflineJobCount() throws Exception{
        // Reads the local service's queue for this index only; the reply is unboxed as an Integer.
        return ((Integer)luceneServer.invoke(objectName, "getOfflineJobCount", new Object[] { MarcKeywordSpecs.makeIndexName() }, new String[] { String.class.getName() })).intValue();
    }

    /**
     * creates the lucene query
     *
     * @param searchStuff search data
     * @param queryType type of query to build
     * @return
     * @throws com.lanvalix.fsc.destiny.util.BaseException
     */
    public static Query createQuery(AdvancedSearchQueryData searchStuff, AdvancedSearchQueryData.QueryType queryType) throws BaseException, BadKeywordSearchException {
        logger.logEnter("createQuery");
        // finalQuery stays null until some clause is added, so a search with no text and no limits
        // returns null and the worker skips Lucene.
        BooleanQuery finalQuery = null;
        StandardAnalyzer analyzer = StandardMarcAnalyzer.getInstance();
        // The text query becomes the first MUST clause; every limit below is another MUST, so all
        // must hold.
        Query query = searchStuff.asLuceneQuery(queryType);
        if (query!=null){
            finalQuery = new BooleanQuery();
            finalQuery.add(query, BooleanClause.Occur.MUST);
        }
        // For DCPI queries the lexile limits go to the DCPI lexile field as one inclusive range
        // whose bounds join the padded measure with the code, or with * when no code is chosen. A
        // To of 800 alone gives bounds 0000* and the padded 800 followed by *.
        if (AdvancedSearchQueryData.QueryType.DCPI.equals(queryType) &&
                searchStuff.isDcpiFieldSupported(DcpiSpecs.DcpiTagName.LEXILE) &&
                (searchStuff.lexileMeasureFrom != null || searchStuff.lexileMeasureTo != null || searchStuff.lexileCode != 0)) {
            String from = searchStuff.lexileMeasureFrom != null ? StringHelper.makeSortKeyWithMaxPadding(searchStuff.lexileMeasureFrom.toString(), 4) : "0000";
            String to = searchStuff.lexileMeasureTo != null ? StringHelper.makeSortKeyWithMaxPadding(searchStuff.lexileMeasureTo.toString(), 4) : StringHelper.makeSortKeyWithMaxPadding(""+9999, 4);
            if (searchStuff.lexileCode != 0) {
                // LEXILE_RANGE_CODES is indexed by lexileCode, so the code must be a valid
                // position in that array.
                from += AdvancedSearchQueryData.LEXILE_RANGE_CODES[searchStuff.lexileCode].trim();
                to += AdvancedSearchQueryData.LEXILE_RANGE_CODES[searchStuff.lexileCode].trim();
            }else{
                from += "*";
                to += "*";
            }

            String field = DcpiSpecs.DcpiTagName.LEXILE.getLuceneField(false);
            TermRangeQuery rangeQuery = new TermRangeQuery(field, from, to, true, true);
            if (finalQuery == null){
                finalQuery = new BooleanQuery();
            }
            finalQuery.add(rangeQuery, BooleanClause.Occur.MUST);
        }

        //Lexile Measure Range
        if (!AdvancedSearchQueryData.QueryType.DCPI.equals(queryType) &&
                (searchStuff.lexileMeasureFrom != null || searchStuff.lexileMeasureTo != null)){
            // Outside DCPI a missing bound becomes 0000 or the padded 9999, so a one-sided limit
            // still forms a closed range.
            String from = searchStuff.lexileMeasureFrom != null ? StringHelper.makeSortKeyWithMaxPadding(searchStuff.lexileMeasureFrom.toString(), 4) : "0000";
            String to = searchStuff.lexileMeasureTo != null ? StringHelper.makeSortKeyWithMaxPadding(searchStuff.lexileMeasureTo.toString(), 4) : StringHelper.makeSortKeyWithMaxPadding(""+9999, 4);
            String field = "LEXILEMEASURE";
            String field_service = null;
            // With a user site, a bib may also match through the service measure when that site
            // allows the lexile service, or through that site's expired measure field otherwise.
            // The two ranges are SHOULD clauses inside one MUST, so either suffices.
            if (searchStuff.siteIDUser != null) {
                field_service = isUseLexileService(searchStuff.siteIDUser) ? "LEXILEMEASURESERVICE" : "EXPIREDLEXILEMEASURE_" + searchStuff.siteIDUser.toString();
            }
            if (finalQuery == null){
                finalQuery = new BooleanQuery();
            }
            TermRangeQuery rangeQueryMarc = new TermRangeQuery(field, from, to, true, true);
            if (field_service != null) {
                TermRangeQuery rangeQueryService = new TermRangeQuery(field_service, from, to, true, true);
                BooleanQuery lexileBooleanQuery = new BooleanQuery();
                lexileBooleanQuery.add(rangeQueryMarc, BooleanClause.Occur.SHOULD);
                lexileBooleanQuery.add(rangeQueryService, BooleanClause.Occur.SHOULD);
                finalQuery.add(lexileBooleanQuery, BooleanClause.Occur.MUST);
            } else {
                // Without a user site only the measure from the record is searched.
                finalQuery.add(rangeQueryMarc, BooleanClause.Occur.MUST);
            }
        }

        //Lexile Code
        // matches the marc field or the lexile service field
        if (!AdvancedSearchQueryData.QueryType.DCPI.equals(queryType) && searchStuff.lexileCode != 0){
            String field = "LEXILECODE";
            String field_service = null;
            // The code check falls back to siteID when siteIDUser is null, which the measure check
            // above does not do.
            if (searchStuff.siteIDUser != null) {
                field_service = isUseLexileService(searchStuff.siteIDUser) ? "LEXILECODESERV" : "EXPIREDLEXILECODE_" + searchStuff.siteIDUser.toString();
            }
            else if (searchStuff.siteID != null) {
                field_service = isUseLexileService(searchStuff.siteID) ? "LEXILECODESERV" : "EXPIREDLEXILECODE_" + searchStuff.siteID.toString();
            }
            // The code is parsed as text against the field rather than matched as a range.
            Query codeQueryMarc = KeywordUtil.parseWrapper(AdvancedSearchQueryData.LEXILE_RANGE_CODES[searchStuff.lexileCode], field, analyzer, false, logger);
            if (finalQuery == null) {
                finalQuery = new BooleanQuery();
            }
            if (field_service != null){
                Query codeQueryService = KeywordUtil.parseWrapper(AdvancedSearchQueryData.LEXILE_RANGE_CODES[searchStuff.lexileCode], field_service, analyzer, false, logger);
                BooleanQuery lexileBooleanQuery = new BooleanQuery();
                lexileBooleanQuery.add(codeQueryMarc, BooleanClause.Occur.SHOULD);
                lexileBooleanQuery.add(codeQueryService, BooleanClause.Occur.SHOULD);
                finalQuery.add(lexileBooleanQuery, BooleanClause.Occur.MUST);
            } else {
                finalQuery.add(codeQueryMarc, BooleanClause.Occur.MUST);
            }
        }
        //Fountas and Pinnell Level Range
        //we also take in account fountas data from the Fountas service.
        //Don't use this search if we're doing a DCPI search and Fountas Pinnell isn't a supported dcpi field
        if ((!AdvancedSearchQueryData.QueryType.DCPI.equals(queryType) 
                || searchStuff.isDcpiFieldSupported(DcpiSpecs.DcpiTagName.FOUNTASPINNELL))
                && (searchStuff.fountasPinnellFrom != null || searchStuff.fountasPinnellTo != null)){
            // Open ends are 00 and 28. NONE sorts after both, so bibs without a level never match
            // a level range.
            String fromSortable = "00"; // lowest possible
            if (searchStuff.fountasPinnellFrom != null){
                int tempSortable = BibSubfieldTag521.getFountasAndPinnellSortable(searchStuff.fountasPinnellFrom);
                fromSortable = StringHelper.makeSortKeyWithMaxPadding(String.valueOf(tempSortable), 2);
            }
            String toSortable = String.valueOf(28);
            if (searchStuff.fountasPinnellTo != null){
                int tempSortable = BibSubfieldTag521.getFountasAndPinnellSortable(searchStuff.fountasPinnellTo);
                toSortable = StringHelper.makeSortKeyWithMaxPadding(String.valueOf(tempSortable), 2);
            }
            String field = AdvancedSearchQueryData.QueryType.DCPI.equals(queryType)?  DcpiSpecs.DcpiTagName.FOUNTASPINNELL.getLuceneField(false) : "FOUNTASPINNELL";
            TermRangeQuery fountasPinnellQuery = new TermRangeQuery(field, fromSortable, toSortable, true, true);
            TermRangeQuery fountasPinnellServiceQuery = new TermRangeQuery("FOUNTASPINNELLSERVICE", fromSortable, toSortable, true, true);
            TermRangeQuery fountasPinnellExpiredServiceQuery = null;
            // The expired service field is named after siteID, not siteIDUser, unlike the lexile
            // fields.
            if (searchStuff.siteID != null){
                fountasPinnellExpiredServiceQuery = new TermRangeQuery("FOUNTASPINNELLEXPIREDSERVICE_" + searchStuff.siteID.toString(), fromSortable, toSortable, true, true);
            }
												
            if (finalQuery == null) {
                finalQuery = new BooleanQuery();
            }
            // With the service allowed for the user's site, record or service levels may match.
            // Otherwise record or that site's expired levels match when a siteID is set, or the
            // record level alone; DCPI queries always take the last case on their own field.
            final boolean useFountasPinnellServiceSearch = AdvancedSearchQueryData.QueryType.DESTINY.equals(queryType) && isUseFountasPinnellService(searchStuff.siteIDUser);
            if (useFountasPinnellServiceSearch && queryType != AdvancedSearchQueryData.QueryType.DCPI){
                BooleanQuery fountaBooleanQuery = new BooleanQuery();
                fountaBooleanQuery.add(fountasPinnellQuery, BooleanClause.Occur.SHOULD);
                fountaBooleanQuery.add(fountasPinnellServiceQuery, BooleanClause.Occur.SHOULD);
                finalQuery.add(fountaBooleanQuery, BooleanClause.Occur.MUST);
            } else {
                if (fountasPinnellExpiredServiceQuery != null && queryType != AdvancedSearchQueryData.QueryType.DCPI){
                    BooleanQuery fountaBooleanQuery = new BooleanQuery();
                    fountaBooleanQuery.add(fountasPinnellQuery, BooleanClause.Occur.SHOULD);
                    fountaBooleanQuery.add(fountasPinnellExpiredServiceQuery, BooleanClause.Occur.SHOULD);
                    finalQuery.add(fountaBooleanQuery, BooleanClause.Occur.MUST);
                }else{
                    finalQuery.add(fountasPinnellQuery, BooleanClause.Occur.MUST);
                }
            }
        }
        //Interest Grade Level Range
        if ((!AdvancedSearchQueryData.QueryType.DCPI.equals(queryType) 
                || searchStuff.isDcpiFieldSupported(DcpiSpecs.DcpiTagName.INTERESTGRADELEVEL))
                && (!InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL.equals(searchStuff.interestGradeLevelFrom)
                   || !InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL.equals(searchStuff.interestGradeLevelTo))){

            // An unlimited or null bound stays as the empty string; a set bound is padded to width
            // 2 to match the indexed value.
            String fromSortable = "";
            if (searchStuff.interestGradeLevelFrom != null
                    && !InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL.equals(searchStuff.interestGradeLevelFrom)) {
                fromSortable = StringHelper.makeSortKeyWithMaxPadding(searchStuff.interestGradeLevelFrom.toString(), 2);
            }
            String toSortable = "";
            if (searchStuff.interestGradeLevelTo != null
                    && !InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL.equals(searchStuff.interestGradeLevelTo)) {
                toSortable = StringHelper.makeSortKeyWithMaxPadding(searchStuff.interestGradeLevelTo.toString(), 2);
            }

            String field = AdvancedSearchQueryData.QueryType.DCPI.equals(queryType) ?
                DcpiSpecs.DcpiTagName.INTERESTGRADELEVEL.getLuceneField(false) : "INTEREST_GRADE_LEVEL";
            TermRangeQuery interestGradeLevelQuery = new TermRangeQuery(field, fromSortable, toSortable, true, true);
            if (finalQuery == null) {
                finalQuery = new BooleanQuery();
            }
            finalQuery.add(interestGradeLevelQuery, BooleanClause.Occur.MUST);
        }
        //Reading Grade Level Range
        //null means the limit is not part of the search
        if ((!AdvancedSearchQueryData.QueryType.DCPI.equals(queryType) 
                || searchStuff.isDcpiFieldSupported(DcpiSpecs.DcpiTagName.READINGGRADELEVEL ))
                && (searchStuff.readingGradeLevelFrom != null || searchStuff.readingGradeLevelTo != null)){
            // Reading level bounds go through the same makeValidReadingGradeLevel and width-3
            // padding that buildMarcDocument uses, and a null bound stays empty.
            String fromSortable = "";
            if (searchStuff.readingGradeLevelFrom != null) {
                String fromVal = MarcHelper.makeValidReadingGradeLevel(searchStuff.readingGradeLevelFrom);
                fromSortable = StringHelper.makeSortKeyWithMaxPadding(fromVal, 3);
            }
            String toSortable = "";
            if (searchStuff.readingGradeLevelTo != null) {
                String toVal = MarcHelper.makeValidReadingGradeLevel(searchStuff.readingGradeLevelTo);
                toSortable = StringHelper.makeSortKeyWithMaxPadding(toVal, 3);
            }

            String field = AdvancedSearchQueryData.QueryType.DCPI.equals(queryType) ?
                DcpiSpecs.DcpiTagName.READINGGRADELEVEL.getLuceneField(false) : "READING_GRADE_LEVEL";
            TermRangeQuery readingGradeLevelQuery = new TermRangeQuery(field, fromSortable, toSortable, true, true);
            if (finalQuery == null) {
                finalQuery = new BooleanQuery();
            }
            finalQuery.add(readingGradeLevelQuery, BooleanClause.Occur.MUST);
        }
        // Search type 1 lists the chosen providers or, with none chosen, matches any nonzero
        // content. Type 2 looks for 0, meaning no digital content, and type 4 lists only chosen
        // providers whose provider type is 0. Any other type adds nothing.
        if (queryType != AdvancedSearchQueryData.QueryType.DCPI && searchStuff.searchType != 0) {
            // digital provider searching.  This is a query against the
            // digital content field.
            BooleanQuery dcpQuery = null;
            StringBuffer strValue = new StringBuffer();
            switch (searchStuff.searchType) {
                case 1 :
                    if (searchStuff.digitalResourceProviders != null && !searchStuff.digitalResourceProviders.isEmpty()) {
                        strValue = new StringBuffer();
                        Iterator<DigitalProviderClientVO> iter = searchStuff.digitalResourceProviders.iterator();
                        while (iter.hasNext()) {
                            DigitalProviderClientVO vo = iter.next();
                            if (strValue.length() > 0) {
                                strValue.append(" OR ");
                            }
                            strValue.append(vo.getId());
                        }
                    } else {

                        // With no provider chosen, a text range from 1 to a long run of nines
                        // matches any stored content ID, since IDs are indexed as digit strings
                        // while 0 sorts below 1.
                        TermRangeQuery rangeQueryNonSafari = new TermRangeQuery("DIGITAL_CONTENT", "1", "9999999999999999999", true, true);
                        // The per-site range uses SafariCollator, which orders x before every
                        // other term, so the marker never falls inside the range.
                        TermRangeQuery rangeQuerySafari = new TermRangeQuery("DIGITAL_CONTENT" + searchStuff.siteIDUser, "1", "9999999999999999999", true, true, new SafariCollator());

                        // district media searches also match the district media sites
                        List<TermRangeQuery> rangeQuerySafariMedia = new ArrayList<TermRangeQuery>();
                        // Media searches also test the media site's field, or, for media type 1,
                        // the field of every site of the district media site type.
                        if (searchStuff.getMediaSearch() != null && searchStuff.getMediaSearch().getType() != 0) {
                            if (searchStuff.getMediaSearch().getType() == 2 && searchStuff.siteTypeID == SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA) {
                                rangeQuerySafariMedia.add(new TermRangeQuery("DIGITAL_CONTENT" + searchStuff.siteID, "1", "9999999999999999999", true, true, new SafariCollator()));
                            } else if (searchStuff.getMediaSearch().getType() == 1 && searchStuff.siteTypeID == SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA) {
                                Collection<ConfigSite> csl = ConfigSite.findBySiteTypeID(searchStuff.siteTypeID);// all district sites
                                for (Iterator<ConfigSite> it = csl.iterator(); it.hasNext();) {
                                    ConfigSite cs = it.next();
                                    rangeQuerySafariMedia.add(new TermRangeQuery("DIGITAL_CONTENT" + cs.getSiteID(), "1", "9999999999999999999", true, true, new SafariCollator()));
                                }
                            }
                        }

                        dcpQuery = new BooleanQuery();
                        dcpQuery.add(rangeQueryNonSafari, BooleanClause.Occur.SHOULD);
                        dcpQuery.add(rangeQuerySafari, BooleanClause.Occur.SHOULD);
                        if (rangeQuerySafariMedia.size() > 0) {
                            for (TermRangeQuery q : rangeQuerySafariMedia) {
                                dcpQuery.add(q, BooleanClause.Occur.SHOULD);
                            }
                        }
                    }
                    break;
                case 2 :
                    // 0 is the value buildMarcDocument writes for a bib without a content ID.
                    strValue = new StringBuffer("0");
                    break;
                case 4 :
                    if (searchStuff.digitalResourceProviders != null && !searchStuff.digitalResourceProviders.isEmpty()) {
                        strValue = new StringBuffer();
                        Iterator<DigitalProviderClientVO> iter = searchStuff.digitalResourceProviders.iterator();
                        while (iter.hasNext()) {
                            DigitalProviderClientVO vo = iter.next();
                            // Only providers of provider type 0 are listed. If none qualify,
                            // strValue stays empty and no digital clause is added.
                            if (vo.getProviderType() == 0) {
                                if (strValue.length() > 0) {
                                    strValue.append(" OR ");
                                }
                                strValue.append(vo.getId());
                            }
                        }
                    } else {

                        TermRangeQuery rangeQueryNonSafari = new TermRangeQuery("DIGITAL_CONTENT", "1", "9999999999999999999", true, true);
                        TermRangeQuery rangeQuerySafari = new TermRangeQuery("DIGITAL_CONTENT" + searchStuff.siteIDUser, "1", "9999999999999999999", true, true, new SafariCollator());

                        List<TermRangeQuery> rangeQuerySafariMedia = new ArrayList<TermRangeQuery>();
                        if (searchStuff.getMediaSearch() != null && searchStuff.getMediaSearch().getType() != 0) {
                            if (searchStuff.getMediaSearch().getType() == 2 && searchStuff.siteTypeID == SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA) {
                                rangeQuerySafariMedia.add(new TermRangeQuery("DIGITAL_CONTENT" + searchStuff.siteID, "1", "9999999999999999999", true, true, new SafariCollator()));
                            } else if (searchStuff.getMediaSearch().getType() == 1 && searchStuff.siteTypeID == SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA) {
                                Collection<ConfigSite> csl = ConfigSite.findBySiteTypeID(searchStuff.siteTypeID);// all district sites
                                for (Iterator<ConfigSite> it = csl.iterator(); it.hasNext();) {
                                    ConfigSite cs = it.next();
                                    rangeQuerySafariMedia.add(new TermRangeQuery("DIGITAL_CONTENT" + cs.getSiteID(), "1", "9999999999999999999", true, true, new SafariCollator()));
                                }
                            }
                        }

                        dcpQuery = new BooleanQuery();
                        dcpQuery.add(rangeQueryNonSafari, BooleanClause.Occur.SHOULD);
                        dcpQuery.add(rangeQuerySafari, BooleanClause.Occur.SHOULD);
                        if (rangeQuerySafariMedia.size() > 0) {
                            for (TermRangeQuery q : rangeQuerySafariMedia) {
                                dcpQuery.add(q, BooleanClause.Occur.SHOULD);
                            }
                        }
                    }
                    break;
                default :
                    break;
            }
            try {
                // Provider IDs are parsed as an OR list against DIGITAL_CONTENT and the user's
                // per-site field; providers 5 and 9 give "5 OR 9" on both.
                if (dcpQuery == null && !StringHelper.isEmpty(strValue)) {
                    dcpQuery = new BooleanQuery();
                    dcpQuery.add(KeywordUtil.parseWrapper(strValue.toString(), "DIGITAL_CONTENT", analyzer, false, logger), BooleanClause.Occur.SHOULD);
                    if (searchStuff.showSafariAsDigitalResourcesRegardlessOfConfigSiteSetting) {
                        // With the override set, 0 and the marker x are added for the per-site
                        // fields only, so bibs whose site hides their content still match there.
                        if (!strValue.toString().equals("0")) {// add in "0" when not already in
                            strValue.append(" OR 0");
                        }
                        strValue.append(" OR x"); // match on all safari title marked with <x>
                    }
                    dcpQuery.add(KeywordUtil.parseWrapper(strValue.toString(), "DIGITAL_CONTENT" + searchStuff.siteIDUser, analyzer, false, logger), BooleanClause.Occur.SHOULD);

                    if (searchStuff.getMediaSearch() != null && searchStuff.getMediaSearch().getType() != 0) {
                        if (searchStuff.getMediaSearch().getType() == 2 && searchStuff.siteTypeID == SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA) {
                            // A media site search also parses the same list against that site's
                            // per-site field.
                            dcpQuery.add(KeywordUtil.parseWrapper(strValue.toString(), "DIGITAL_CONTENT" + searchStuff.siteID, analyzer, false, logger), BooleanClause.Occur.SHOULD);
                        } else if (searchStuff.getMediaSearch().getType() == 1 && searchStuff.siteTypeID == SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA) {
                            Collection<ConfigSite> csl = ConfigSite.findBySiteTypeID(searchStuff.siteTypeID);// all district sites
                            for (Iterator<ConfigSite> it = csl.iterator(); it.hasNext();) {
                                ConfigSite cs = it.next();
                                dcpQuery.add(KeywordUtil.parseWrapper(strValue.toString(), "DIGITAL_CONTENT" + cs.getSiteID(), analyzer, false, logger), BooleanClause.Occur.SHOULD);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                throw new BaseException("Failed to parse lucene query for digital providers filtering", ex);
            }
            // finalQuery is created whenever a search type is set, even when dcpQuery stays null.
            if (finalQuery == null) {
                finalQuery = new BooleanQuery();
            }
            if (dcpQuery != null) {
                finalQuery.add(dcpQuery, BooleanClause.Occur.MUST);
            }
        }

        logger.logExit("createQuery");
        return finalQuery;
    }
    
    /*
     * A collator that sorts "x" before all other values
     */
    private static class SafariCollator extends Collator implements Serializable {
    	private static final long serialVersionUID = 1L;

    	@Override
    	public int compare(String source, String target) {
    		if (source.equals("x")) {
    			return -1;
    		}
    		if (target.equals("x")) {
    			return 1;
    		}
            return source.compareTo(target);
		}

		/**
		 * Collator declares getCollationKey abstract, so a subclass has to supply it; this one
		 * produces no keys.
		 */
		@Override
		public CollationKey getCollationKey(String source) {
			return null;
		}
		
		/**
		 * Collator declares hashCode abstract as well. A constant fits because instances carry no
		 * state.
		 */
		@Override 
		public int hashCode() { 
			return 37; 
		}
    }

    /**
     * Determines if the Fountas and Pinnell service is used for the user's site.
     * @param userSiteID user's site ID; null or the district gives false
     * @return true only if the site identified by userSiteID allows Fountas and Pinnell
     */
    private static boolean isUseFountasPinnellService(Long userSiteID){
        boolean useFountasPinnellServiceSearch = false;
        // A null or district site ID gives false without a lookup, and a site that cannot be found
        // also gives false.
        if (userSiteID == null || ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(userSiteID)){
            useFountasPinnellServiceSearch = false;
        }
        else{
            try {
                ConfigSite site = ConfigSite.findByPrimaryKey(userSiteID);
                useFountasPinnellServiceSearch = site.isAllowFountasAndPinnell();
            }
            catch (FinderException ex) {
                // ignore, the service is not used
            }
        }
        return useFountasPinnellServiceSearch;
    }

    /**
     * Determines if the lexile service is used for the user's site.
     * @param userSiteID user's site ID; null or the district gives false
     * @return true only if the site identified by userSiteID allows lexile
     */
    private static boolean isUseLexileService(Long userSiteID){
        boolean useLexileSearch = false;
        // Same rules as the reading-level check: false for null, the district, or a missing site;
        // otherwise the site's lexile setting.
        if (userSiteID == null || ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(userSiteID)){
            useLexileSearch = false;
        }
        else{
            try {
                ConfigSite site = ConfigSite.findByPrimaryKey(userSiteID);
                useLexileSearch = site.isAllowLexile();
            }
            catch (FinderException ex) {
                // ignore, the service is not used
            }
        }
        return useLexileSearch;
    }

    /**
     * Calls Lucene's searching function, using the string
     * as the search parameters.
     *
     * @param searchTerm  The search string
     * @return long[] array of system bib IDs
     * @throws com.lanvalix.fsc.destiny.util.BaseException
     * @throws com.lanvalix.fsc.lucenehelper.BadKeywordSearchException
     */
    @Override
    public long[] getbibIDsForLuceneZSearch(String searchTerm) throws BaseException, BadKeywordSearchException{
        logger.logEnter("getbibIDsForLuceneZSearch");
        // The hit cap comes from the MAX_KEYWORD_RESULTS_FROM_ZSERVER system property, with 2000
        // as the fallback.
        Integer maxResults = PropertyHelper.getSystemPropertyAsInteger("MAX_KEYWORD_RESULTS_FROM_ZSERVER", new Integer(2000));
        StandardAnalyzer analyzer = StandardMarcAnalyzer.getInstance();
        SearchResults results = null;
        Query query = null;
        long[] bibIDs = new long[0];// didn't find any bibIDs

        // An empty term skips the search and returns an empty array; searchTerm must not be null.
        if (searchTerm.length() > 0){
            // "ANY:cats" becomes "cats", which is then parsed against every field listed in
            // ALL_FIELDS.
            try {
                // get rid of the ANY: label
                searchTerm = StringHelper.replaceAll(searchTerm, "ANY:", "");                
                // search all fields
                query = KeywordUtil.parseWrapper(searchTerm, MarcKeywordSpecs.ALL_FIELDS, analyzer, true, logger);
                if (logger.isDebugEnabled()) {
                    logger.debug("Search Term: " + searchTerm);
                }

                // No bib filter is passed, so hits are not limited by site or collection.
                results = (SearchResults)luceneServer.invoke(objectName, "search", 
                    new Object[] { MarcKeywordSpecs.makeIndexName(), query, "bibID", maxResults, null }, 
                    new String[] { String.class.getName(), Query.class.getName(), String.class.getName(), int.class.getName(), Collection.class.getName() });
            }
            catch (IOException ex)        {
                throw new BaseException("IOException getting lucene searcher", ex);
            }
            catch(ReflectionException  rex) {
                throw new BaseException("reflection error getting lucene searcher", rex);            
            }
            catch(MBeanException  rex)
                {
                    throw new BaseException("MBean error getting lucene searcher", rex);
                
                }
            catch(InstanceNotFoundException ine) {
                throw new BaseException("Instance not found error getting lucene searcher", ine);                   

            }
            if (logger.isDebugEnabled())
                logger.debug("Number of hits: " + results.getPrimaryKeys().size());
            logger.debug("Successful search");
        }
        if (results != null){
            // Hits are copied in the service's order into a primitive array; no hits leave the
            // empty array.
            List primaryKeys = results.getPrimaryKeys();
            if (primaryKeys != null && primaryKeys.size() > 0){
                int numHits = primaryKeys.size();
                bibIDs = new long[numHits];
                logger.debug("Number of hits in search =" + numHits);
                for (int i = 0; i < numHits; i++) {
                    bibIDs[i] = ((Long)primaryKeys.get(i)).longValue();
                }
            }
        }
        logger.logExit("getbibIDsForLuceneZSearch");
        return bibIDs;
    }
    /**
     * Builds one field from all entries, each turned into its starts-with key and separated by
     * spaces. An empty list adds no field.
     */
    private void addStartsWithListToDocument(Document doc, String field, List list, Float boost){
        logger.logEnter("addStartsWithListToDocument");
        Iterator iter = list.iterator();
        StringBuffer fieldText = new StringBuffer();
        String original;
        boolean addSpace = false;
        while (iter.hasNext()){
            if (addSpace){
                fieldText.append(" ");
            }
            original = (String)iter.next();
            fieldText.append(getStartsWithStringFromOriginal(original));
            addSpace = true;
        }
        if (fieldText.length() > 0) {
            doc.add(KeywordUtil.buildUnStoredLuceneField(field, fieldText.toString(), boost));
        }
        logger.logExit("addStartsWithListToDocument");

    }
    /**
     * Always adds the field, even when the key is empty, unlike the list overload.
     */
    private void addStartsWithListToDocument(Document doc, String field, String original, Float boost){
        logger.logEnter("addStartsWithListToDocument");
        String keywordString = "";
        keywordString = getStartsWithStringFromOriginal(original);

        doc.add(KeywordUtil.buildUnStoredLuceneField(field, keywordString, boost));
        logger.logExit("addStartsWithListToDocument");

    }
    /**
     * Returns the starts-with key of the text, followed by a second key without the leading
     * article when there is one. Both keys use the same marker and length arguments of
     * buildKeyForStartsWithSearch.
     */
    private String getStartsWithStringFromOriginal(String original){
        String noarticle = "";
        String keywordString = "";
        //      allows a user to search without the Initial Article through the Starts with parameter
        if (MarcHelper.hasLeadingArticle(original)){
            // The article is removed before the key is built, so the two keys differ only in their
            // opening words.
            noarticle = MarcHelper.removeLeadingArticle(original);
            noarticle = MarcHelper.buildKeyForStartsWithSearch(noarticle,"qfscq",30);
        }
        original = MarcHelper.buildKeyForStartsWithSearch(original,"qfscq",30);
        keywordString = original;
        // The two keys are joined by a space and end up as separate terms in the same field.
        if (noarticle.length() > 0) {// also add the version with the article removed
            keywordString += " " + noarticle;
        }
        return keywordString;
    }

    /**
     * Rebuilds the index single-threaded, through a RAM writer per chunk of bibs.
     * @param indexFolder Name of search engine index directory where the reindexing takes place
     * @param numBibsPerRamWriter Number of bibs to work with at a time
     * @param commandLineMessages messages regarding reindexing status designed to be written to system out
     * @param collectionType collection being rebuilt; null is all collections
     * @throws java.lang.Exception
     * @return true on success
     */
    private boolean reindexBibsWithRamWriter(String indexFolder,
                                            int numBibsPerRamWriter,
                                            StringBuffer commandLineMessages,
                                            Integer collectionType) throws Exception{

        logger.logEnter("reindexAllBibsWithRamWriter");
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        IndexWriter ramWriter = null;
        IndexWriter fsWriter = null;
        boolean success = true;
        boolean done = false;
        int total = 0;
        String sql = null;
        // keep DEBUG Level out of dev/test log files
        //   set to level INFO.  Reset at end of method.
        Logger localLogger = Logger.getLogger(MarcKeywordBean.class);
        // The level is saved so finally can restore it; unless it is DEBUG, this class's logger is
        // lowered to INFO for the run.
        Level oldLevel = localLogger.getLevel();
        logCommandLineMessage(commandLineMessages, "Starting to reindex all Bibs...");

        try {
            if (oldLevel != org.apache.log4j.Level.DEBUG) {
                // set the override, remember it, change it back at the end
                localLogger.setLevel(Level.INFO);
            }
            conn = new PooledConnection();
            stmt = conn.createStatement();
            String whereClause = "";
            // Collection 0 also selects type 2 rows, and null selects every bib.
            if (collectionType != null) {//NULL is all collections
                if(collectionType.intValue() == 0) {
                    // 0 should also get the bibs with collectionType = 2
                    whereClause = " WHERE collectionType IN (0, 2)"; 
                } else {
                    whereClause = " WHERE collectionType = " + collectionType.toString();
                }
            }
            // This result set stays open for the whole rebuild and is read chunk by chunk in the
            // loop below.
            sql = "SELECT BibID FROM BibMaster WITH (NOLOCK)" + whereClause;
            rs = stmt.executeQuery(sql);
            File indexFile = new File(indexFolder);
            // The writer takes the analyzer registered for this index name, so rebuilt documents
            // are tokenized like live ones.
            IndexWriterConfig cfg = new IndexWriterConfig(Version.LUCENE_31, StandardDestinyAnalyzer.getInstance(MarcKeywordSpecs.makeIndexName()));
            cfg.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
            // For all collections the existing index is opened and added to, with nothing removed
            // first.
            if (collectionType == null) {
                fsWriter = new IndexWriter(FSDirectory.open(indexFile), cfg);
            } else {
                // remove existing indexes of the specified collection
                IndexReader fsReader = null;
                try {
                    Directory dir = FSDirectory.open(indexFile);
                    fsReader = IndexReader.open(dir, false);
                    // For one collection its documents are deleted by the exact COLLECTION_TYPE
                    // term of the requested type before any are added again.
                    fsReader.deleteDocuments(new Term("COLLECTION_TYPE", String.valueOf(collectionType)));
                } catch (IOException ex) {
                    logger.error("Error removing marc indexes by collection type " + collectionType, ex);
                    // index anyway (will add duplicate entries)
                    fsWriter = new IndexWriter(FSDirectory.open(indexFile), cfg);
                } finally {
                    if (fsReader != null) {
                        // The reader is closed before the writer opens, so its deletions are
                        // written and its lock released first.
                        fsReader.close();
                        fsReader = null;
                    }
                }
                if (fsWriter == null) {                
                    fsWriter = new IndexWriter(FSDirectory.open(indexFile), cfg);
                } // else already set in catch
            }
            // A one-element array because addIndexes takes an array of directories.
            RAMDirectory[] ramDir = new RAMDirectory[1];
            while (!done){
                try{
                    // open up a new RAM for this round
                    ramDir[0] = new RAMDirectory();
                    // Each round fills a fresh RAM directory with up to numBibsPerRamWriter
                    // documents, and done turns true when the result set runs out.
                    IndexWriterConfig cfg2 = new IndexWriterConfig(Version.LUCENE_31, StandardDestinyAnalyzer.getInstance(MarcKeywordSpecs.makeIndexName()));
                    cfg2.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
                    ramWriter = new IndexWriter(ramDir[0], cfg2);
                    logCommandLineMessage(commandLineMessages, "Indexing next chunk...");
                    for (int count = 0; count < numBibsPerRamWriter && !done; count++) {
                        done = !rs.next();
                        if (!done) {
                            Long bibID = new Long(rs.getLong("BibID"));
                            // getLuceneDocument(Long) reloads the bib, so each document matches
                            // what live indexing builds.
                            Document doc = getLuceneDocument(bibID);
                            ramWriter.addDocument(doc);
                            total = total + 1;
                        }
                    }
                    // 2500 bibs at 1000 per round give chunks of 1000, 1000 and 500, the last one
                    // ending the loop.
                    ramWriter.optimize();
                    localLogger.debug("Reindex all Bibs single-threaded - finished another set of " + numBibsPerRamWriter + ".  Total indexed so far: " + total);
                    logCommandLineMessage(commandLineMessages, "\nCompleted chunk of " + numBibsPerRamWriter + " Total Indexed: " + total);
                } finally{
                    if (ramWriter != null){
                        // The RAM writer is closed before its directory is merged, so all its
                        // documents are written when addIndexes reads them.
                        ramWriter.close();
                        ramWriter = null;
                    }
                }
                // Each chunk is merged and the disk index optimized before the next chunk starts.
                fsWriter.addIndexes(ramDir);
                fsWriter.optimize();
            }

            logger.debug("Reindex all Bibs - total processed: " + total);
            logCommandLineMessage(commandLineMessages, "Finished reindexing all Bibs - total processed: " + total);
        } catch (SQLException ex) {
            // SQL and connection failures become EJBException; other errors, such as index IO
            // failures, pass through as declared.
            throw new EJBException("Failure within reindexAllBibs: " + sql, ex);
        } catch (BaseException ex) {
            throw new EJBException("Error getting PooledConnection", ex);
        } finally {
            // set the log to how it was originally
            localLogger.setLevel(oldLevel); 
            // The disk writer is closed whatever happened, which commits what was merged up to
            // that point.
            if (fsWriter != null) {
                fsWriter.close();
            }
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
        logger.logExit("reindexAllBibsWithRamWriter");
        return success;
    }

    /**
     *
     * @param indexFolder Folder where all the files are located (saved)
     * @param numBibsPerRamWriter Number of bibs per thread to work with at a time
     * @param numThreads number of threads to insert records into documents
     * @param commandLineMessages
     * @param collectionType collection being rebuilt. Null is all collections
     * @throws java.lang.Exception
     * @return true on success
     */
    protected boolean reindexBibsMultiThreadedRamWriter(String indexFolder,
                                                       int numBibsPerRamWriter,
                                                       int numThreads,
                                                       StringBuffer commandLineMessages,
                                                       Integer collectionType) throws Exception{
        logger.logEnter("reindexAllBibsMultiThreadedRamWriter");
        logCommandLineMessage(commandLineMessages, "Starting to reindex all bibs with " + numThreads + " threads...");
        boolean success = true;
        IndexWriter fsWriter = null;
        Analyzer analyzer = null;
        boolean done = false;
        long numBibs = 0;
        int totalSets = 0;
        // Slot i of these arrays holds a thread and its runnable, and slot i of ramDir its
        // directory. Only the first numActiveRamWriters slots belong to the running batch.
        Thread[] ramWriterThread = new Thread[numThreads];
        ReindexBibThread[] reindexBib = new ReindexBibThread[numThreads];
        int numActiveRamWriters = 0;
        // keep DEBUG Level out of dev/test log files
        //   set to level INFO.  Reset at end of method.
        Logger localLogger = Logger.getLogger(MarcKeywordBean.class);
        Level oldLevel = localLogger.getLevel();
        try{
            if (oldLevel != org.apache.log4j.Level.DEBUG) {
                // set the override, remember it, change it back at the end
                localLogger.setLevel(Level.INFO);
            }
            Connection conn = new PooledConnection();
            Statement stmt = conn.createStatement();
            String sql = null;
            String whereClause = "";
            if (collectionType != null) {//NULL is all collections
                if(collectionType.intValue() == 0) {
                    // 0 should also get the bibs with collectionType = 2
                    whereClause = " WHERE collectionType IN (0, 2)";
                } else {
                    whereClause = " WHERE collectionType = " + collectionType.toString();
                }
            }
            try
            {
                // The count only feeds the progress messages.
                sql = "SELECT COUNT(*) FROM BibMaster WITH (NOLOCK)" + whereClause;
                numBibs = DbUtilCommon.getQueryCount(conn, sql);
            }
            catch (SQLException ex) {
                throw new BaseException("SQL Failure in reindex all bibs, get bib count: " + sql, ex);
            }
            finally{
                // This connection is closed right away; the bibIDs themselves are paged through
                // getNextChunkOfBibListsForKeywording.
                DbUtilCommon.closeNoThrow(stmt);
                DbUtilCommon.closeNoThrow(conn);
            }
            Long currentBibID = new Long(0);
            MarcKeyword keyword = null;
            // Paging goes through a looked-up MarcKeyword reference rather than through this
            // instance.
            keyword = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            // The highest bibID at the start fixes the upper bound, so bibs added during the
            // rebuild are not picked up.
            Long maxBibID = keyword.getLastAddedTitleForKeywording();
            RAMDirectory[] ramDir = new RAMDirectory[numThreads];
            analyzer = StandardMarcAnalyzer.getInstance();
            IndexWriterConfig cfg = new IndexWriterConfig(Version.LUCENE_31, StandardDestinyAnalyzer.getInstance(MarcKeywordSpecs.makeIndexName()));
            cfg.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
            // Same writer setup as the single-threaded path: for one collection, its documents are
            // deleted first.
            if (collectionType == null) {
                fsWriter = new IndexWriter(FSDirectory.open(new File(indexFolder)), cfg);
            } else {
                // remove existing indexes of the specified collection
                IndexReader fsReader = null;
                try {
                    Directory dir = FSDirectory.open(new File(indexFolder));
                    fsReader = IndexReader.open(dir, false);
                    fsReader.deleteDocuments(new Term("COLLECTION_TYPE", String.valueOf(collectionType)));
                } catch (IOException ex) {
                    logger.error("Error removing marc indexes by collection type " + collectionType, ex);
                    // index anyway (will add duplicate entries)
                    fsWriter = new IndexWriter(FSDirectory.open(new File(indexFolder)), cfg);
                } finally {
                    if (fsReader != null) {
                        fsReader.close();
                        fsReader = null;
                    }
                }
                if (fsWriter == null) {                
                    fsWriter = new IndexWriter(FSDirectory.open(new File(indexFolder)), cfg);
                } // else already set in catch
            }
            // start processing
            done = false;
            boolean endOfSet = false;
            int totalIndexed = 0;

            // Each pass first waits for and merges the previous batch, then starts the next one;
            // the first pass only starts threads.
            while (!done){
                if (numActiveRamWriters > 0){
                    logCommandLineMessage(commandLineMessages, "Waiting for index threads to complete...");
                    // wait for the running threads, then write their RAM directories to disk
                    int chunkSize = 0;
                    boolean haveActiveWriters = true;
                    while (haveActiveWriters){
                        // Threads are polled every 5 seconds until none of the active ones is
                        // alive.
                        Thread.sleep(5000);
                        haveActiveWriters = false;
                        for (int i = 0; i < numActiveRamWriters; i++) {
                            if (ramWriterThread[i].isAlive()) {
                                haveActiveWriters = true;
                            }
                        }
                    }
                    logCommandLineMessage(commandLineMessages, "Accumulating RamWriters to disk...");
                    for (int i = 0; i < numActiveRamWriters; i++){
                        ReindexBibThread indexThread = reindexBib[i];
                        // A failure in any thread ends the rebuild and leaves the whole batch
                        // unmerged, so the disk index holds only batches in which every thread
                        // succeeded.
                        if (indexThread.getFailure() == null){
                            chunkSize += indexThread.getChunkSize();
                            totalSets++;
                            logger.debug("Reindex all Bibs multi-threaded finished another set of " +
                                indexThread.getChunkSize() + ".  Sets finished so far = " + totalSets);
                        }
                        else {
                            // failure for the thread, stop processing as the results are inconsistent
                            logger.error("Failed to reindex all bibs: " + indexThread.getFailure());
                            success = false;
                            done = true;
                            endOfSet = true;
                            break;
                        }
                    }
                    if (success){
                        List goodDirs = new ArrayList();
                        for (int i = 0; i < numActiveRamWriters; i++){
                            goodDirs.add(ramDir[i]);
                        }
                        // All directories of the batch are merged in one addIndexes call, and the
                        // index is optimized after each batch.
                        fsWriter.addIndexes((RAMDirectory[])goodDirs.toArray(new RAMDirectory[0]));
                        fsWriter.optimize();
                        totalIndexed += chunkSize;
                        logCommandLineMessage(commandLineMessages, "\nCompleted chunk of " + chunkSize + " Total Indexed: " + totalIndexed + " of " + numBibs);
                    }
                }
                // endOfSet is set when a slot found no more bibs, so the loop stops right after
                // merging the final, partial batch.
                if (endOfSet) {
                    done = true;
                    break;
                }
                // start threads for the next batch
                logCommandLineMessage(commandLineMessages, "Indexing next chunk...");
                numActiveRamWriters = 0;
                for (int i = 0; i < numThreads && !endOfSet; i++) {
                    ramDir[i] = new RAMDirectory();
                    // load the next chunk of bibIDs
                    List bibsList = keyword.getNextChunkOfBibListsForKeywording(currentBibID, maxBibID, numBibsPerRamWriter, collectionType);
                    // Each slot pages from currentBibID, which then advances to the last ID of its
                    // chunk, so slots take consecutive, non-overlapping ID ranges. With 500 per
                    // slot, slot 0 takes the first 500 IDs above 0 and slot 1 the next 500.
                    int bibListSize = bibsList.size();
                    if (bibListSize > 0) {
                        currentBibID = (Long)bibsList.get(bibListSize - 1);
                        numActiveRamWriters++;
                        reindexBib[i] = new ReindexBibThread();
                        reindexBib[i].setRamDir(ramDir[i]);
                        reindexBib[i].setThreadNumber(i);
                        reindexBib[i].setAnalyzer(analyzer);
                        reindexBib[i].setBibIDs(bibsList);
                        // a separate EJB for each thread
                        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class); 
                        // Each thread gets its own bean reference, its own RAM directory and its
                        // own list of bibIDs, so the threads share only the analyzer.
                        reindexBib[i].setMarcKeyword(mk);
                        ramWriterThread[i] = new Thread(reindexBib[i]);
                        ramWriterThread[i].start();
                    } else {
                        endOfSet = true;
                    }
                }
            } // main while !done loop
            if (success) {
                logger.debug("Reindex all Bibs - total processed: " + numBibs);
                logCommandLineMessage(commandLineMessages, "Finished reindexing all bibs - total processed: " + totalIndexed);
            }
        } catch (BaseException ex) {
            // Only BaseException becomes EJBException; InterruptedException from the sleep and IO
            // errors pass through.
            throw new EJBException("Reindex all bibs - Error getting PooledConnection", ex);
        } finally {
            // set the log to how it was originally
            localLogger.setLevel(oldLevel);
            if (fsWriter != null) {
                fsWriter.close();
            }
        }
        logger.logExit("reindexAllBibsMultiThreadedRamWriter");
        return success;
    }

    // logCommandLineMessage -
    //        Appends a timestamped message to the command-line message buffer
    //        and logs it at debug level.
    //
    private void logCommandLineMessage(StringBuffer messages, String message) {
        // A null buffer turns the call into a no-op, including the debug log.
        if (messages != null) {
            // Locked on the buffer so messages appended from several threads do not interleave.
            // Each line ends with a bracketed date and time and CRLF.
            synchronized (messages) {
                Date date = new java.util.Date();
                date.setTime(System.currentTimeMillis());
                String dateString = " [" + UserContext.getMyContextLocaleHelper().formatDateAndTime(date) + "]";
                messages.append(message).append(dateString).append("\r\n");
            }

            if (logger.isDebugEnabled()) {
                logger.debug(message);
            }
        }
    }

    /**
     * Generates a Set of bibIDs that match the specified DeweyNo and siteID. 
     *
     * @param deweys List of String deweyNumbers.  The dewey numbers are used to create
     *    upper and lower limit call numbers.  All call numbers in this range
     *    are loaded into the search results. Does nothing and returns an empty
     * hashset if the deweys list is empty or null
     * @param siteID site to limit the results by.
     * @return Set of unique bibID Longs
     */
    static Set getBibIDsByDewey(List deweys, Long siteID)
        throws BaseException {

        logger.logEnter("getBibIDsByDewey");

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        HashSet result = new HashSet();
        // keep only the numeric deweys
        List numericDeweys = null;
        // Only entries that are numeric once dots are removed are kept, so 598.2 stays and 598.2 B
        // is dropped.
        if (deweys != null){
            numericDeweys = new ArrayList();
            Iterator iter = deweys.iterator();
            while (iter.hasNext()){
                String item = (String)iter.next();
                String testItem = StringHelper.removeChars(item, '.');
                if(StringHelper.isNumber(testItem)){
                    numericDeweys.add(item);
                }
            }
        }
        if (numericDeweys != null && numericDeweys.size() > 0){
            // With a site the clause starts with SITEID=<id> AND inside the WHERE parentheses; one
            // Dewey of 598 gives ( SITEID=5 AND ( DeweyNumber >= 598 AND DeweyNumber < U)).
            String siteClause = siteID != null ? " SITEID=" + siteID + " AND " : "";
            StringBuffer query = new StringBuffer("SELECT DISTINCT BibID FROM Copy  WHERE ("
                + siteClause);

            // Each number becomes a range from itself up to CallNumber's Dewey upper limit, and
            // the ranges are joined with OR.
            for (int i = 0; i < numericDeweys.size(); i++) {
                query.append(getDeweyLimiter((String)numericDeweys.get(i)));
                if (i < numericDeweys.size() - 1) {
                    query.append(" OR ");
                }
            }
            query.append(")");
            if (logger.isQueryEnabled())
            {
                logger.logQuery("getBibIDsForStateStandardsSearch", query.toString());
            }
            try
            {
                conn = new PooledConnection();
                stmt = conn.createStatement();
                rs = stmt.executeQuery(query.toString());
                while (rs.next()) {
                    Long id = new Long(rs.getLong("BibID"));
                    result.add(id);
                }
            }
            catch (SQLException sex) {
                throw new BaseException("Failed to prequery titles for standard number search: " + query.toString(), sex);
            }
            finally{
                DbUtilCommon.closeNoThrow(rs);
                DbUtilCommon.closeNoThrow(stmt);
                DbUtilCommon.closeNoThrow(conn);
            }
        }
        // The set is empty when no entry is numeric. Passed on empty, it makes the worker skip
        // Lucene unless SQL limits replace it.
        logger.debug("Num bibs matching on dewey: " + result.size());
        logger.logExit("getBibIDsByDewey");
        return result;
    }
    /**
     * A null array passes null on, which yields an empty set.
     */
    static Set getBibIDsByDewey(String[] deweys, Long siteID)
        throws BaseException{
            return getBibIDsByDewey(deweys != null ? Arrays.asList(deweys) : null, siteID);
    }

    //creates the sql string used to limit the bibIDs by a deweyNumber
    private static String getDeweyLimiter(String deweyNumber) {
        // 598 gives ( DeweyNumber >= 598 AND DeweyNumber < U ) with U from getDeweyUpperLimit; the
        // number is written into the SQL as given.
        logger.logEnter("getDeweyLimiter");
        StringBuffer limiter = new StringBuffer("( DeweyNumber >= ")
            .append(deweyNumber)
            .append(" AND DeweyNumber < ")
            .append(new CallNumber(deweyNumber).getDeweyUpperLimit())
            .append(")");
        logger.logExit("getDeweyLimiter");
        return limiter.toString();
    }
    /*
     *  Checks reading program, format type, pub year, site type, awards, circ type and call number limits.
     *  Returns a set of allowable bibIDs matching the specs, or a hashset of 0 elements.
     */
    Set searchBibWithLimits(AdvancedSearchQueryData queryData)
        throws BaseException {

        logger.logEnter("searchBibWithLimits");
        Set bibsToAllow = new HashSet();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        boolean processsedMaterialType = false;
        // Search type 3 skips every limit and returns an empty set.
        if (3 != queryData.getSearchType()) {
            String topClause = "";

            // A reading program search with no text caps the rows at TOP
            // KeywordUtil.MAX_AWARDS_AND_RP_RESULTS.
            if (queryData.isEmptySearchStrings() && queryData.readingProgramSearchType != 0) {
                topClause = " TOP " + KeywordUtil.MAX_AWARDS_AND_RP_RESULTS;
            }

            // Each limit below adds a JOIN to a derived table of allowed bibIDs, so a bib survives
            // only if it appears in all of them.
            QueryBuffer limiterQuery = new QueryBuffer("SELECT " + topClause + " bm.BibID FROM BibLibraryView bm\r\n");
            try {
                long startTime = 0;
                if (logger.isPerformanceEnabled()){
                    startTime = logger.beginTimestamp();
                }

                if (queryData.readingProgramSearchType != 0){
                    StringBuffer readingProgramJoin = new StringBuffer("JOIN (SELECT ");
                    readingProgramJoin.append(" DISTINCT d.BibID FROM QuizBibBySiteView d\r\n");
                    // Point and level bounds are both inclusive.
                    readingProgramJoin.append("      WHERE ").append(queryData.readingProgramPointValueFrom).append(" <= d.Points\r\n");
                    readingProgramJoin.append("      AND d.Points <= ").append(queryData.readingProgramPointValueTo).append("\r\n");
                    readingProgramJoin.append("      AND ").append(queryData.readingProgramLevelFrom).append(" <= d.ReadingLevel\r\n");
                    readingProgramJoin.append("      AND d.ReadingLevel <= ").append(queryData.readingProgramLevelTo).append("\r\n");

                    // Types 1 and 2 select that ServiceType, 3 accepts both, and any other value
                    // is an error.
                    switch (queryData.readingProgramSearchType){
                        case 1:
                            readingProgramJoin.append("      AND d.ServiceType = ").append(1).append("\r\n");
                            break;
                        case 2:
                            readingProgramJoin.append("      AND d.ServiceType = ").append(2).append("\r\n");
                            break;
                        case 3:
                            break;
                        default:
                            throw new BaseException("searchBibWithLimits: invalid readingProgramSearchType = " + queryData.readingProgramSearchType);
                    }
                    // Quizzes are narrowed to the user's site unless it is null or 0.
                    if (queryData.siteIDUser != null && !Long.valueOf(0L).equals(queryData.siteIDUser) ) {
                        readingProgramJoin.append("      AND d.siteID = ").append(queryData.siteIDUser.toString()).append("\r\n");
                    }
                    readingProgramJoin.append(") AS quizJoin ON quizJoin.BibID = bm.BibID\r\n");
                    limiterQuery.append(readingProgramJoin.toString());

                    //item type/pub date
                    if (queryData.materialType != 0 ||
                        (queryData.pubYear != null && queryData.pubYearRange != 0)) {
                        // Inside a reading program search, year and format are joined here, and
                        // processsedMaterialType keeps the format from being joined again further
                        // down.
                        StringBuffer pubLimiterClause =  new StringBuffer("JOIN (SELECT bmp.BibID\r\n");
                        pubLimiterClause.append("      FROM BibLibraryView bmp WHERE 1=1\r\n");
                        // The same year codes as the Lucene side, but inclusive here: 1 is on or
                        // after, 2 is equal, 3 is on or before.
                        switch (queryData.pubYearRange){
                            case 1 :
                                pubLimiterClause.append("      AND bmp.PublicationYear >= ").append(queryData.pubYear).append("\r\n");
                                break;
                            case 2 :
                                pubLimiterClause.append("      AND bmp.PublicationYear = ").append(queryData.pubYear).append("\r\n");
                                break;
                            case 3 :
                                pubLimiterClause.append("      AND bmp.PublicationYear <= ").append(queryData.pubYear).append("\r\n");
                                break;
                            default :
                                break;
                        }
                        if (queryData.materialType != 0) {
                            processsedMaterialType = true;
                            pubLimiterClause.append(" AND bmp.BibType = ").append(queryData.materialType);
                        }
                        pubLimiterClause.append(") AS pubJoin ON pubJoin.BibID = bm.BibID\r\n");
                        limiterQuery.append(pubLimiterClause.toString());
                    }
                }

                //site type
                if ( SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES.equals(queryData.siteTypeID)
                   || SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY.equals(queryData.siteTypeID)){
                    // all libraries, or a single library (queryData.siteID may be null)
                    if (SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY.equals(queryData.siteTypeID) && queryData.siteID != null) {
                        // My library with a site keeps bibs attached to that site. All libraries,
                        // or my library without a site, adds no site join.
                        StringBuffer siteTypeWhereClause = new StringBuffer("JOIN (SELECT sb.BibID\r\n");
                        siteTypeWhereClause.append("      FROM SiteBib sb\r\n")
                            .append("      WHERE sb.SiteID = ")
                            .append(queryData.siteID)
                            .append(") AS siteJoin ON siteJoin.BibID = bm.BibID\r\n");
                        limiterQuery.append(siteTypeWhereClause.toString());
                    }
                }
                else{
                    // any other site type
                    StringBuffer siteTypeWhereClause = new StringBuffer("JOIN (SELECT sb.BibID FROM SiteBib sb\r\n");
                    // Any other site type joins through ConfigSite to the bibs of that type's
                    // sites.
                    siteTypeWhereClause.append("      JOIN ConfigSite cs ON sb.siteID = cs.siteID\r\n")
                        .append("      WHERE cs.SiteTypeID = ")
                        .append(queryData.siteTypeID)
                        .append(") AS siteTypeJoin ON siteTypeJoin.BibID = bm.BibID\r\n");
                    limiterQuery.append(siteTypeWhereClause.toString());
                }

                //Awards
                if (queryData.awardGroupID != null && queryData.awardGroupID.longValue() != -1) {
                    // An award group of null or -1 means no award limit; a name of null or -1
                    // limits to the whole group.
                    StringBuffer awardTypeSQL = new StringBuffer("JOIN (");
                    // top clause avoids taking up too many rows with one awards search
                    topClause = "";
                    // The award rows are capped only for searches with no text and no reading
                    // program.
                    if(queryData.isEmptySearchStrings() && queryData.readingProgramSearchType == 0)
                        topClause = " TOP " + KeywordUtil.MAX_AWARDS_AND_RP_RESULTS;                    
                    awardTypeSQL.append("SELECT" + topClause + " bh.bibID FROM BibHeadings bh\r\n");
                    // add a join to siteBib if searching by one site
                    if (queryData.siteID != null &&
                        !ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(queryData.siteID)
                        && !SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA.equals(queryData.siteTypeID)){
                        // Award hits are narrowed to one site's bibs unless the site is the
                        // district or the search is district media.
                        awardTypeSQL.append("      JOIN SiteBib sb1 ON sb1.bibID = bh.bibID AND sb1.siteID=").append(queryData.siteID).append("\n");
                    }
                    awardTypeSQL.append("      JOIN AwardStdNum asn ON asn.Tagnumber = bh.Tagnumber AND asn.StdNumSearchKey = bh.SearchKey\n");
                    awardTypeSQL.append("      JOIN AwardName an ON an.AwardNameID = asn.AwardNameID\n");
                    awardTypeSQL.append("      JOIN AwardGroup ag ON ag.AwardGroupID = an.AwardGroupID\n");
                    if ( queryData.awardNameID != null && queryData.awardNameID.longValue() != -1) {
                        awardTypeSQL.append("      WHERE an.AwardNameID=").append(queryData.awardNameID);
                        awardTypeSQL.append("      AND ag.AwardGroupID=").append(queryData.awardGroupID);
                    } else {
                        awardTypeSQL.append("      WHERE ag.AwardGroupID=").append(queryData.awardGroupID);
                    }
                    // GROUP BY makes each bib appear once in the award table.
                    awardTypeSQL.append("GROUP BY bh.BibID) AS awardJoin ON awardJoin.BibID = bm.BibID\r\n");
                    limiterQuery.append(awardTypeSQL.toString());
                }

                //circ type
                if ( queryData.circTypeIDs != null && !queryData.circTypeIDs.isEmpty()){
                    // Circ types become an IN list, so IDs 2 and 5 give IN (2, 5); a bib matches
                    // when any of its copies has one of them.
                    StringBuilder circTypeLimiter = new StringBuilder("JOIN (SELECT blvct.BibID\r\n");
                    circTypeLimiter.append("      FROM BibLibraryView blvct\r\n");
                    circTypeLimiter.append("      JOIN Copy cct ON cct.BibID = blvct.BibID\r\n");
                    circTypeLimiter.append( "      WHERE cct.CircTypeID");
                    circTypeLimiter.append(" IN (");
                    Iterator iter = queryData.circTypeIDs.iterator();
                    while (iter.hasNext()){
                        Long circTypeID = (Long)iter.next();
                        circTypeLimiter.append(circTypeID);
                        if (iter.hasNext()){
                            circTypeLimiter.append(", ");
                        }
                    }
                    circTypeLimiter.append(")) AS circTypeJoin ON circTypeJoin.BibID = bm.BibID\r\n");
                    limiterQuery.append(circTypeLimiter.toString());
                }

                //call number range
                if (!StringHelper.isEmpty(queryData.gimmeCallNumberRangeFrom())
                    || !StringHelper.isEmpty(queryData.gimmeCallNumberRangeTo())){
                    // Copies hidden from patrons are excluded unless the user may see them.
                    String localHidden = queryData.canSeeHiddenCopies ? "": " AND cct.HideFromPatron = 0\r\n";
                    StringBuilder callNumberLimiter = new StringBuilder("JOIN (SELECT blvct.BibID\r\n");
                    callNumberLimiter.append("      FROM BibLibraryView blvct\r\n");
                    callNumberLimiter.append("      JOIN Copy cct ON cct.BibID = blvct.BibID\r\n");
                    // if a single site or site type is selected, limit the range further by site
                    if (!ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(queryData.siteID)
                       && !SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES.equals(queryData.siteTypeID)){
                        // With a site, the range is checked on that site's copies; without one, on
                        // copies at sites of the site type. If neither is set, no WHERE is added,
                        // and district or all-libraries searches check copies anywhere.
                        if ( queryData.siteID != null ){
                            callNumberLimiter.append(" WHERE ");
                            callNumberLimiter.append(CallNumber.buildCallNumberRangeLimiterClause(queryData.gimmeCallNumberRangeFrom(), queryData.gimmeCallNumberRangeTo(),"cct", false));
                            callNumberLimiter.append(" AND cct.SiteID=").append(queryData.siteID);
                            callNumberLimiter.append(localHidden);
                        }
                        else if (queryData.siteTypeID != null){
                            // limit to the sites of the site type
                            callNumberLimiter.append(" WHERE ");
                            callNumberLimiter.append(CallNumber.buildCallNumberRangeLimiterClause(queryData.gimmeCallNumberRangeFrom(), queryData.gimmeCallNumberRangeTo(),"cct", false));
                            callNumberLimiter.append(" AND cct.SiteID IN (SELECT SiteID FROM ConfigSite WHERE SiteTypeID=").append(queryData.siteTypeID).append(")\r\n");
                            callNumberLimiter.append(localHidden);
                        }
                    }
                    else{
                        callNumberLimiter.append(" WHERE ");
                        callNumberLimiter.append(CallNumber.buildCallNumberRangeLimiterClause(queryData.gimmeCallNumberRangeFrom(), queryData.gimmeCallNumberRangeTo(),"cct", false));
                        callNumberLimiter.append(localHidden);
                    }
                    callNumberLimiter.append(") AS callNumberJoin ON callNumberJoin.BibID = bm.BibID\r\n");
                    limiterQuery.append(callNumberLimiter.toString());
                }

                // format type, if not already handled with the reading program
                if (!processsedMaterialType &&  queryData.materialType != 0){
                    StringBuilder formatSearchTypeLimiter = new StringBuilder("JOIN (SELECT blvmt.BibID\r\n");
                    formatSearchTypeLimiter.append("      FROM BibLibraryView blvmt\r\n");
                    formatSearchTypeLimiter.append( "      WHERE blvmt.BibType=").append(queryData.materialType).append("\r\n");
                    // Without a site and with no media search, the format join also keeps only
                    // collection type 0 rows.
                    if (queryData.siteID == null && queryData.mediaSearch != null && queryData.mediaSearch.getType() == 0) {
                        // limit to collection type 0
                        formatSearchTypeLimiter.append("      AND blvmt.CollectionType=0\r\n");
                    }
                    if (queryData.searchLanvalixShelfOnly) {
                        formatSearchTypeLimiter.append("      AND blvmt.ShelfBib=1" + "\r\n");
                    }
                    formatSearchTypeLimiter.append(") AS formatSearchJoin ON formatSearchJoin.BibID = bm.BibID\r\n");
                    limiterQuery.append(formatSearchTypeLimiter.toString());
                }
                // digital content bibs are excluded for search type 2 unless the site shows safari titles
                boolean safariWithTitles = false;
                // safariWithTitles is true when bit 2 of the user site's display flag is set, the
                // bit buildMarcDocument reads to keep 0 in the per-site field. A missing site is
                // logged and counts as false.
                if (queryData.siteIDUser != null && queryData.siteIDUser > 0L){
                    try{
                     ConfigSite cs = ConfigSite.findByPrimaryKey(queryData.siteIDUser);
                     safariWithTitles = ((cs.getSafariDisplayFlag() & 2) > 0);
                    }
                    catch (FinderException ex){
                        logger.error("Unable to determine safari display flag setting for siteID : " + queryData.siteIDUser, ex);
                    }
                }
                // For search type 2 without that flag, bibs with any digital content provider are
                // dropped by a WHERE on the outer view.
                if (queryData.searchType == 2 && !safariWithTitles){
                    // no digital content providers bibs
                    limiterQuery.append(" WHERE bm.DigitalContentProviderID IS NULL\r\n");
                }
                String sql = limiterQuery.toString();
                if (logger.isQueryEnabled())
                {
                    logger.logQuery("MarcKeywordBean::searchBibWithLimits", sql);
                }
                conn = new PooledConnection();
                stmt = conn.createStatement();
                // Duplicate rows collapse in the HashSet.
                rs = stmt.executeQuery(sql);
                while (rs.next()) {
                    bibsToAllow.add(new Long(rs.getLong("BibID")));
                }
                if (logger.isPerformanceEnabled()){
                    logger.logPerformance(startTime, "Time executing reading program query");
                    startTime = logger.beginTimestamp();
                }
            }
            catch (SQLException ex) {
                // SQL errors carry queryData.toString() in the message; resources are closed in
                // finally either way.
                throw new BaseException("SQL Exception searching for " + queryData.toString()  , ex);
            }
            finally{
                DbUtilCommon.closeNoThrow(rs);
                DbUtilCommon.closeNoThrow(stmt);
                DbUtilCommon.closeNoThrow(conn);
            }
        }
        logger.logExit("searchBibWithLimits");
        return bibsToAllow;
    }

    /*
     * Returns a collection of siteIDs based on the given siteTypeID
     */
    Collection findBySiteTypeID(Long siteTypeID)
        throws BaseException {

        logger.logEnter("findBySiteTypeID");
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        Collection c = new ArrayList();
        try {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            StringBuffer sql = new StringBuffer("SELECT SiteID FROM ConfigSite WHERE SiteTypeID ");
            // The unassigned site type matches rows whose SiteTypeID is NULL; other types compare
            // by value.
            if (SiteTypeSpecs.SITE_TYPE_ID_UNASSIGNED.equals(siteTypeID)){
                sql.append("IS NULL");
            }
            else{
                sql.append("= ")
                    .append(siteTypeID);
            }
            rs = stmt.executeQuery(sql.toString());
            while (rs.next()) {
                c.add(new Long(rs.getLong(1)));
            }
        }
        catch (SQLException sex) {
            throw new BaseException("Failed to get site list for sitetype " + siteTypeID, sex);
        } finally{
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
        logger.logExit("findBySiteTypeID");
        return c;
    }

    // Returns the highest bibID, used as the upper limit when indexing all
    // or part of the lucene store
    @Override
    public Long getLastAddedTitleForKeywording() throws BaseException{
        Long retVal = null;
        logger.logEnter("getLastAddedTitleForKeywording");
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT MAX(BibID) FROM BibMaster");
            // MAX over an empty table gives one row of SQL NULL, which getLong reads as 0, so the
            // method returns 0 rather than null.
            if (rs.next()) {
                retVal = new Long(rs.getLong(1));
            }
        } catch (SQLException sex) {
            throw new BaseException("Failed to get bibID for last added title", sex);
        } finally{
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
        logger.logExit("getLastAddedTitleForKeywording");
        return retVal;
    }

    /**
     * finds the next block of bibIDs up to maxToReturn, greater than the start ID passed in.  Limit
     * by the last available bibID.
     * @param startingID bibID from which to start looking
     * @param maxID highest bibID to return
     * @param maxToReturn maximum number of bibs to return in the list
     * @param collectionTypeOrNull collection type to limit by; null is all
     * @return List list of bibIDs
     * @throws BaseException
     */
    @Override
    public List getNextChunkOfBibListsForKeywording(Long startingID, Long maxID, int maxToReturn, Integer collectionTypeOrNull)
        throws BaseException
    {
        logger.logEnter("getNextChunkOfBibListsForKeywording");
        List retVal = new ArrayList(maxToReturn);
        Connection conn = null;
        String query = "";
        try {
            conn = new PooledConnection();
            String whereClause = "";
            if (collectionTypeOrNull != null) {//Null is all bibs (all collection types)
                if (collectionTypeOrNull.intValue() == 0) {
                    // 0 should also get the bibs with collectionType = 2
                    whereClause = " AND collectionType IN (0, 2)\n";
                } else {
                    whereClause = " AND collectionType = " + collectionTypeOrNull.toString() + "\n";
                }
            }
            // Rows are strictly above startingID, at most maxID, and ascending, so the caller
            // resumes from the last ID returned. Start 1000, max 5000 and 500 rows return the next
            // 500 IDs above 1000; an empty list marks the end.
            query = "SELECT TOP " + maxToReturn + " BibID \n"
                      + "FROM BibMaster \n"
                       + "WHERE BibID > " + startingID + "\n"
                          + "   AND BibID <= " + maxID + "\n"
                             + whereClause
                                  + "ORDER BY BibID ";
            retVal = DbUtil.getQueryRowsAsListOfLongs(conn, query);

        }
        catch (SQLException sex)
        {
            throw new BaseException("Failed to get next chunk on BibIDs for keyword. SQL:" + query, sex);
        }
        finally{
            DbUtilCommon.closeNoThrow(conn);
        }
        logger.logExit("getNextChunkOfBibListsForKeywording");

        return retVal;
    }

    //=======================================================
    //  Unit Test Specific Methods

    @Override
    public SearchResults doSearchDirectlyToLucene_FOR_TEST_ONLY(String searchQuery, String fieldName)  throws Exception{
        // Integer.MAX_VALUE hits and no spelling lookup.
        return doSearchDirectlyToLucene_FOR_TEST_ONLY(searchQuery, fieldName, Integer.MAX_VALUE, false);
    }
    @Override
    public SearchResults doSearchDirectlyToLucene_FOR_TEST_ONLY(String searchQuery, String[] fieldName)  throws Exception{
        return doSearchDirectlyToLucene_FOR_TEST_ONLY(searchQuery, fieldName, Integer.MAX_VALUE, false);
    }
    @Override
    public SearchResults doSearchDirectlyToLucene_FOR_TEST_ONLY(String searchQuery, String fieldName, int maxHits, boolean includeDidYouMean)  throws Exception{
        return doSearchDirectlyToLucene_FOR_TEST_ONLY(searchQuery, new String[] {fieldName}, maxHits, includeDidYouMean);
    }
    /**
    * For JUNIT use only.  Do not call unless you know what you are doing!
    * Runs a Lucene search, must specify field to search, searches will not be
    * in context of specific bibliographic site.
    * @param searchQuery Query to execute
    * @param fieldName Name of search engine index from which to retrieve values
    * @throws java.lang.Exception
    * @return SearchResults contains BibIDs returned from query
    */
    @Override
    public SearchResults doSearchDirectlyToLucene_FOR_TEST_ONLY(String searchQuery, String[] fieldName, int maxHits, boolean includeDidYouMean)  throws Exception{
        // Parsed against the given fields with no site, collection or bib limits.
        Query q = KeywordUtil.parseWrapper(searchQuery, fieldName, StandardMarcAnalyzer.getInstance(), true, logger);
        SearchResults results = null; 
        String[] termsForDidYouMean = null;
        // termsForDidYouMean stays null unless asked for; when getDictionaryTerms returns null,
        // the plain search runs.
        if (includeDidYouMean){
            termsForDidYouMean = KeywordUtil.getDictionaryTerms(searchQuery);
        }
        if (termsForDidYouMean != null){
            results = (SearchResults)luceneServer.invoke(objectName, "searchAndReturnAlternateTerm",
                    new Object[] { MarcKeywordSpecs.makeIndexName(), q, termsForDidYouMean, "bibID", new Integer(maxHits), null},
                    new String[] { String.class.getName(), Query.class.getName(), String[].class.getName() , String.class.getName(), int.class.getName(), Collection.class.getName() });

        }
        else{
            results = (SearchResults)luceneServer.invoke(objectName, "search",
                    new Object[] { MarcKeywordSpecs.makeIndexName(), q, "bibID", new Integer(maxHits), null},
                    new String[] { String.class.getName(), Query.class.getName(), String.class.getName(), int.class.getName(), Collection.class.getName() });
        }
        return results;
    }

    @Override
    public boolean isDidYouMeanEnabled() {
        return didYouMeanEnabled;
    }

    @Override
    public void setDidYouMeanEnabled_TESTONLY(boolean didYouMeanEnabled) {
        // The flag is static, so this changes it for every instance loaded by the same class
        // loader.
        MarcKeywordBean.didYouMeanEnabled = didYouMeanEnabled;
    }

    @Override
    public void setDbInstanceForTestOnly(String dbInstance) throws BaseException {
        try {
            // MBean errors from the failover setup become BaseException.
            FailoverSpecs.setDbInstanceForTestOnly(dbInstance);
        } catch (MBeanException ex) {
            throw new BaseException("Unable to obtain failover LuceneServiceMBean", ex);
        }
    }

    /*
    * Obtains a remote Lucene query server (failover peer) connection and sets the value of MBean attribute 'name'
    */
    private void setFailoverServerAttribute(String attributeName, Integer value) {
        DestinyJMXConnector failoverServer = null;
        try {
            failoverServer = FailoverSpecs.getRemoteFailoverMBeanServer();
            // The peer is written only when it exists and the setup is both fault tolerant and in
            // active mode; otherwise the call does nothing.
            if (failoverServer != null && FailoverSpecs.isFaultTolerant() && FailoverSpecs.isActiveMode()) {
                try {
                    failoverServer.setAttribute(objectName, new Attribute(attributeName, value));
                } catch (Exception ex) {
                    // log a warning rather than propagating
                    logger.warn("Cannot access failover Lucene server", ex);
                }
            }
        } catch (Exception ex) {
            // Neither a failed write nor a failed connection lookup reaches the caller; the first
            // is logged as a warning, the second as an error.
            logger.error("Failed to set attribute '"+attributeName+"' to '"+value+"' on failover peer", ex);
        } finally {
            // A fresh peer connection is opened for each call and always closed here.
            EJBHelper.closeNoThrow(failoverServer);
        }
    }
}
