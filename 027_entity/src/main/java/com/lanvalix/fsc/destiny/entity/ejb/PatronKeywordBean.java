package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.ejb3.Homeroom;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinyEJBInterface;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.FailoverSpecs;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import com.lanvalix.fsc.lucenehelper.StandardPatronAnalyzer;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.management.MBeanException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;

/**
 * Stateless bean that keeps the patron keyword Lucene index in step with the database. The index
 * holds one document per site patron, keyed by a sitePatronID of the form siteID_patronID, so site
 * 12 and patron 345 give "12_345". Writes go first to FailoverSpecs.doLuceneFailoverReplication
 * and then to the local Lucene MBean, with the same operation, parameters and signature. Reads
 * such as getNumDocs and getOfflineJobCount go to the local MBean only.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class PatronKeywordBean 
   extends SessionBase
   implements PatronKeyword, PatronKeywordLocal, DestinyEJBInterface {
   
   // JMX connection to the Lucene service and the service's MBean name.
   private DestinyJMXConnector luceneServer = null;
   private ObjectName objectName = null;
   
	private static final DestinyLogger logger = new DestinyLogger("keyword", PatronKeywordBean.class);

	@PostConstruct
	public void ejbCreate() {
		logger.logEnter("ejbCreate");
		
		try {
		   luceneServer = EJBHelper.getJMXConnection();
			objectName = new ObjectName("Destiny:service=Lucene");
		}
      catch (MalformedObjectNameException ex) {
      	logger.error("Unable to obtain LuceneServiceMBean", ex);
      }			
		logger.logExit("ejbCreate");
	}

	public void ejbRemove() {
		EJBHelper.closeNoThrow(luceneServer);
	}

	public void ejbActivate() {
	}
	public void ejbPassivate() {
	}
	
	public void reindexAllPatronsFast(String indexFolder) throws Exception {
		logger.logEnter("reindexAllPatronsFast");

		Connection      		conn	  = null;
		Statement               stmt    = null;		
		ResultSet               rs      = null;
		
		Analyzer                		analyzer = StandardPatronAnalyzer.getInstance();
      RAMDirectory        				ramDir = null;
      IndexWriter         				ramWriter    = null;
      IndexWriter         				fsWriter = null;
      final int          		 		NUMBER_OF_DOCS_PER_RAMWRITER = 2000;
      boolean             				done = false;
      int                 				total = 0;		
      
      Logger 								localLogger = Logger.getLogger(PatronKeywordBean.class);
      Level 								oldLevel = localLogger.getLevel();
		
		try {
			// The level is raised to INFO unless DEBUG is already on, so the per-batch debug lines
			// appear only when DEBUG was set. The old level, which may be null, is restored in the
			// finally.
			if (oldLevel != Level.DEBUG) {
				localLogger.setLevel(Level.INFO);
			}
			conn = new PooledConnection();
			stmt = conn.createStatement();			
			
			//get all patron ids in the database 
			String sql = "SELECT PatronID FROM Patron WITH (NOLOCK)";		
			rs = stmt.executeQuery(sql);	
	      // The create flag is true, so an index already in indexFolder is replaced rather than
	      // added to.
	      fsWriter = new IndexWriter(FSDirectory.open(new File(indexFolder)), analyzer, true, IndexWriter.MaxFieldLength.LIMITED);
	      
	      while (!done)
	      {	         
	         ramDir = new RAMDirectory();
	         ramWriter = new IndexWriter(ramDir, analyzer, true, IndexWriter.MaxFieldLength.LIMITED); 
	         try {	        	 	         	        	 	        	 	        	
		         // The limit counts patrons, not documents. Each patron adds one document per
		         // site, or none, so a batch of 2000 patrons can hold any number of documents, and
		         // total counts documents.
		         for (int count = 0; count < NUMBER_OF_DOCS_PER_RAMWRITER && !done; ++count)                      
		         {
		         	// done turns true as soon as the result set runs out, which also ends the
		         	// outer loop. The last pass may hold an empty RAM index, which is still
		         	// merged.
		         	done = !(rs.next()); 
		         	
	            if (!done) {	            	
	            	Long patronID = new Long(rs.getLong("PatronID"));
	            	// A patron that is gone by the time of this lookup is skipped, and the
	            	// reindex goes on with the next one.
	            	List <Document> docs;
	            	try {
	            		docs = indexKeywords(patronID);
	            	} catch (FinderException ex) {
	            		logger.warn("Patron " + patronID + " no longer exists; not reindexed.");
	            		continue;
	            	}
							Iterator<Document> itr = docs.iterator();
							while(itr.hasNext()) {
								Document doc = itr.next();
								ramWriter.addDocument(doc);
								++total;
							}
	            }		         	
		         }	         	
		         ramWriter.optimize();
	         }
	         finally {	         	
	         	if (ramWriter != null) {
	         		// The RAM writer is closed, on failure too, before ramDir is merged into
	         		// fsWriter, so its documents are committed first.
	         		ramWriter.close();
	         		ramWriter = null;
	         	} 
	         }
	         //Add to fsWriter
	         fsWriter.addIndexesNoOptimize(new Directory[] {ramDir});	    
	         // The file index is optimized after every merged batch, not only at the end.
	         fsWriter.optimize();
	         localLogger.debug("Reindex all Patrons - finished another set of " + NUMBER_OF_DOCS_PER_RAMWRITER + ".  Total indexed so far: " + total);	         
	      }	               
	      localLogger.debug("Reindex all Patrons - total processed: " + total);
		}
		catch (SQLException ex) {
			throw new EJBException("Failure within finder findByPatronID", ex);
		} 
		catch (BaseException ex) {
			throw new EJBException("Error getting PooledConnection", ex);
		} 
		finally {	
      	localLogger.setLevel(oldLevel);
      	if (fsWriter != null){
      		fsWriter.close();
      	}
			DbUtilCommon.closeNoThrow(rs);								
			DbUtilCommon.closeNoThrow(stmt);
			DbUtilCommon.closeNoThrow(conn);			
		}	
		logger.logExit("reindexAllPatronsFast");		 
	}
	
	/**
	 * Get Lucene's or all SearcherHandle's caching enabled flag.	    
	 */
	@Override
	public boolean isLuceneContextCaching() throws BaseException {
		boolean result = false;
		try {
			// The getter is replicated too, but only the local MBean's answer is returned.
			FailoverSpecs.doLuceneFailoverReplication(objectName, "getCachingEnabled", new Object[] {PatronKeywordSpecs.makeIndexName()}, new String[] {String.class.getName()}); 
			result = (Boolean) luceneServer.invoke(objectName, "getCachingEnabled", new Object[] {PatronKeywordSpecs.makeIndexName()}, new String[] {String.class.getName()});
		} catch (Exception ex) {
			throw new BaseException("getContextCaching not found", ex);
		}
		return result;
	}	
	/**
	 * Set Lucene's caching enabled flag.	    
	 */
	@Override
	public void setLuceneContextCaching(boolean newValue) throws BaseException {
		try {
			FailoverSpecs.doLuceneFailoverReplication(objectName, "setCachingEnabled", new Object[] {PatronKeywordSpecs.makeIndexName(), new Boolean(newValue)}, new String[] {String.class.getName(), boolean.class.getName()});
			luceneServer.invoke(objectName, "setCachingEnabled", new Object[] {PatronKeywordSpecs.makeIndexName(), new Boolean(newValue) }, new String[] {String.class.getName(), boolean.class.getName()});
		} catch (Exception ex) {
			throw new BaseException("setContextCaching not found", ex);
		}	
	}

	/**
	 * indexes all documents in array of patrons passed in
	 */
	@Override
	public void indexOffline(Patron[] patronArray, int numPatrons)
			throws Exception {
		logger.logEnter("indexOffline Patron[]");
		
      ArrayList documentList = new ArrayList(numPatrons);
      ArrayList termList = new ArrayList(numPatrons);

      Long patronID = null;
		
		// Only the first numPatrons entries are read, and a count above the array length throws
		// ArrayIndexOutOfBoundsException. A patron that cannot be found throws FinderException out
		// of the method, and nothing is sent for the batch.
		for (int i=0; i<numPatrons; i++) {
			patronID = patronArray[i].getPatronID();
			
	      // Terms here are by patronID, which covers every site document of the patron. The Long[]
	      // overload passes one sitePatronID term per site instead.
	      termList.add(new Term ("patronID", patronID.toString()));
	      
         documentList.addAll(indexKeywords(patronID));
		}		
		
		Object[] params = new Object[]{PatronKeywordSpecs.makeIndexName(), (Document[])documentList.toArray(new Document[0]), (Term[])termList.toArray(new Term[0])};
		String[] signature = new String[]{String.class.getName(), Document[].class.getName(), Term[].class.getName()};
		FailoverSpecs.doLuceneFailoverReplication(objectName, "offlineUpdateDocuments", params, signature);
		luceneServer.invoke(objectName, "offlineUpdateDocuments", params, signature);

		logger.logExit("indexOffline Patron[]");
	}
	
	/**
	 * indexes all documents for the array of patron IDs passed in
	 * @return the number of patrons that could not be indexed
	 */
	@Override
	public int indexOffline(Long[] patronIDArray)
			throws Exception {
		logger.logEnter("indexOffline Long[]");
		int numFailures = 0;
		int numPatrons = patronIDArray.length;
      ArrayList documentList = new ArrayList(numPatrons);
      ArrayList termList = new ArrayList(numPatrons);

      Long patronID = null;
		
		for (int i=0; i<numPatrons; i++) {
			patronID = patronIDArray[i];
			try {				
				//terms for <sitePatronID>
				termList.addAll(getSitePatronTerms(patronID));
	      
	         documentList.addAll(indexKeywords(patronID));			   
		   }
		   catch (FinderException ex) {
			   logger.warn("Failed to locate patron " + patronID + " to index.");
			   ++numFailures;
		   }			
         catch (BaseException ex) {
		      logger.error("Problem indexing patron data from patron: " + patronID, ex);
		      ++numFailures;
	      }		
		}
		
		// With an empty array, or when every patron failed, the test is false and nothing is sent.
		if (numFailures < patronIDArray.length) {
			Object[] params = new Object[]{PatronKeywordSpecs.makeIndexName(), (Document[])documentList.toArray(new Document[0]),
							(Term[])termList.toArray(new Term[0])};
			String[] signature = new String[]{String.class.getName(), Document[].class.getName(), Term[].class.getName()};
			FailoverSpecs.doLuceneFailoverReplication(objectName, "offlineUpdateDocuments", params, signature);
			luceneServer.invoke(objectName, "offlineUpdateDocuments", params, signature);
		}
		logger.logExit("indexOffline Long[]");
		return numFailures;
	}
	
	/**
	 * Builds one sitePatronID term for each site the patron belongs to.
	 */
	private List<Term> getSitePatronTerms(Long patronID) {
		List<Term> terms = new ArrayList<Term>();
		Collection<SitePatron> sitePatrons = SitePatron.findAllByPatronID(patronID);
		for (SitePatron sitePatron : sitePatrons) {
			String sitePatronPK = sitePatron.getSiteID().toString() +
		      "_" + sitePatron.getPatronID();
			terms.add(new Term ("sitePatronID", sitePatronPK));							
		}       			
		return terms;
	}
	
	/**
   * Updates the PatronKeyword lucene index with the data of the patron with the given ID.
   * Nothing is done if the patron cannot be found.
   * 
	 * @param patronID The patron's PK for keyword processing
	 * @throws Exception Throws Exception on failure to update the index
	 */
	@Override
	public void index(Long patronID) throws Exception {
		logger.logEnter("index Long");
		
		Patron patron = null;
		// A missing patron is ignored. So is a FinderException raised while its documents are
		// built in updateDocument.
		try {
			patron = (Patron)EJBHelper.findByPK(Patron.class, patronID);
			updateDocument(patron);
		}
		catch (FinderException fex) {
			//ignore
		}
		logger.logExit("index Long");
	}
	
	/**
   * Updates the PatronKeyword lucene index with the given patron's data.
   * 
	 * @param patron The patron for keyword processing
	 * @throws Exception Throws Exception on failure to update the index
	 */
	@Override
	public void index(Patron patron) throws Exception {
		updateDocument(patron);
	}
	
	/**
	 * Optimizes the patron keyword index.
	 */
	@Override
	public void optimizeIndex() throws Exception {
		Object[] params = new Object[] {PatronKeywordSpecs.makeIndexName()};		
		String[] signature = new String[] {String.class.getName()};				
		FailoverSpecs.doLuceneFailoverReplication(objectName, "optimizeIndex", params, signature);
		luceneServer.invoke(objectName, "optimizeIndex", params, signature);
	}
	
	/**
	 * Method getOfflineJobCount.	
	 * @return int
	 * @throws Exception
	 */
	@Override
	public int getOfflineJobCount() throws Exception {
		return ((Integer) luceneServer.invoke(objectName, "getOfflineJobCount", new Object[] {PatronKeywordSpecs.makeIndexName()}, new String[] {String.class.getName()})).intValue();
	}
	
	/**
    * Rebuilds the entire Patron index from the database and resets the searcher pool.
    * 
    * @exception BaseException
    */
	@Override
	public void rebuildEntireIndex() throws BaseException {
		logger.logEnter("rebuildEntireIndex - " + UserContext.getMyContextName());

		try {      
			// The index is rebuilt straight into the folder the MBean reports. There is no
			// failover call here, so only the local index is rebuilt.
			String indexPath = (String) luceneServer.invoke(objectName, "getIndexPath", new Object[] {PatronKeywordSpecs.makeIndexName()}, new String[] {String.class.getName()});
			reindexAllPatronsFast(indexPath);			
		}
		catch (Exception ex) {
			throw new BaseException("Error emptying/reindexing Patron Keyword Index", ex);
		}
		finally {
			// resetSearcherPool runs whether or not the reindex succeeded. If it fails as well,
			// its exception replaces the one from the reindex.
			try {
				luceneServer.invoke(objectName, "resetSearcherPool", new Object[] {PatronKeywordSpecs.makeIndexName()}, new String[] {String.class.getName()});
			}
			catch (Exception ex) {
				throw new BaseException("Error emptying/reindexing Patron Keyword Index", ex);
			}			
		}
					
		logger.logExit("rebuildEntireIndex - " + UserContext.getMyContextName());
	}
	
	/**
	 * Sends one update per site document. Each is matched by a sitePatronID built from the
	 * document's stored siteID and the patron ID. A patron with no site patrons yields no
	 * documents and no call.
	 */
	private void updateDocument(Patron keywordData)
   throws Exception {
      logger.logEnter("updateDocument");

		List<Document> docs = indexKeywords(keywordData.getPatronID());
		Iterator<Document> itr = docs.iterator();
		while (itr.hasNext()) {
			Document omg = itr.next();
			Object[] params = new Object[] {PatronKeywordSpecs.makeIndexName(), 
	      			omg,
	      			new Term ("sitePatronID", omg.getField("siteID").stringValue() +
	      					"_" + keywordData.getPatronID().toString()) //updating only this patron-site document
				};		
			String[] signature = new String[] {String.class.getName(), Document.class.getName(), Term.class.getName()};
			FailoverSpecs.doLuceneFailoverReplication(objectName, "updateDocument", params, signature);
			luceneServer.invoke(objectName, "updateDocument", params, signature);
		}

      logger.logExit("updateDocument");
   }	
	
   @Override
   public int deleteDocument(Long patronID) throws Exception {
   	int result = 0;
   	// A patronID term matches every site document of the patron. The count returned is the one the
   	// MBean reports.
   	Object[] params = new Object[] {PatronKeywordSpecs.makeIndexName(),
   				new Term ("patronID", patronID.toString())};
      String[] signature = new String[] {String.class.getName(), Term.class.getName()};
		FailoverSpecs.doLuceneFailoverReplication(objectName, "deleteDocument", params, signature);
      result = ((Integer)luceneServer.invoke(objectName, "deleteDocument", params, signature)).intValue();
      return result;
   }
   
   @Override
   public int deleteDocument(Long siteID, Long patronID) throws Exception {
   	int result = 0;
			Object[] params = new Object[] {PatronKeywordSpecs.makeIndexName(), new Term ("sitePatronID", siteID.toString() + "_" + patronID.toString())};
			String[] signature = new String[] {String.class.getName(), Term.class.getName()};
			FailoverSpecs.doLuceneFailoverReplication(objectName, "deleteDocument", params, signature);
			result = ((Integer)luceneServer.invoke(objectName, "deleteDocument", params, signature)).intValue();
	   return result;
   }
   
   /**
    * method deleteDocumentsBySite.
    * @param siteID
    * @return int numberOfDocumentsDeleted
    * @throws Exception
    */
   @Override
   public int deleteDocumentsBySite(Long siteID) throws Exception {
   	int result = 0;
   		// A siteID term matches every patron document for that site.
   		Object[] params = new Object[] {PatronKeywordSpecs.makeIndexName(), 
   				new Term ("siteID", siteID.toString())};
      String[] signature = new String[] {String.class.getName(), Term.class.getName()};
		FailoverSpecs.doLuceneFailoverReplication(objectName, "deleteDocument", params, signature);
		result = ((Integer)luceneServer.invoke(objectName, "deleteDocument", params, signature)).intValue();
      return result;
   }

	/**
    * Get a map of patronIDs and search score for the given search criteria.
    * 
    * A BadKeywordSearchException is thrown if the user input cannot be parsed.
    * 
    * @param siteID The site to restrict the search to, or null for all sites
    * @param query The keyword search string
    * @exception BaseException
    * @exception BadKeywordSearchException
    * @return Map<Long, Float> of patronID -> searchScore
    */
	@Override
	public Map<Long, Float> searchDocuments(Long siteID, String query)
	throws BaseException, BadKeywordSearchException {
		logger.logEnter("searchDocuments");
		
		Map<Long, Float> results = new HashMap<Long, Float>(128);
		Query q = null;
		
		StandardAnalyzer analyzer = StandardPatronAnalyzer.getInstance();		
		q = KeywordUtil.parseWrapper(query, "ANY", analyzer, false, logger);
		
		// The site restriction is a second MUST clause on the siteID field. With a null siteID
		// only the keyword query is used.
		if (siteID != null) {
			BooleanQuery boolQuery = new BooleanQuery();
			Query siteQuery = KeywordUtil.parseWrapper(siteID.toString(), "siteID", analyzer, false, logger);
			boolQuery.add(q, BooleanClause.Occur.MUST);
			boolQuery.add(new BooleanClause(siteQuery, BooleanClause.Occur.MUST));
			q = boolQuery;
		}
		
      try {
      	// Integer.MAX_VALUE asks for all hits, and patronID is the stored field the results are
      	// keyed on.
      	SearchResults searchResults = (SearchResults) luceneServer.invoke(objectName, "search",
      				new Object[] {PatronKeywordSpecs.makeIndexName(), q, "patronID", new Integer(Integer.MAX_VALUE), null},
      				new String[] {String.class.getName(), Query.class.getName(), String.class.getName(), int.class.getName(), Collection.class.getName()});	
      	results = KeywordUtil.getLuceneResultsMap(searchResults);
      }
      catch (MBeanException ex) {
      	// The MBean wraps exceptions from the service. A parse failure there is unwrapped and
      	// rethrown as the BadKeywordSearchException itself.
      	Throwable th = ex.getTargetException();
      	if (th instanceof BadKeywordSearchException) {
      		throw (BadKeywordSearchException)th;
      	}
      	else {
      		throw new BaseException("Failed to get patron documents from lucene", ex);
      	}
      }	
		catch(Exception ex) {
			throw new BaseException("Had a Lucene issue in patrom Search Documents.",ex);
		}
		
		logger.logExit("searchDocuments");

		return results;
	}	

	/**
	 * 
	 * @param patron		patron to build documents for
	 * @return				new documents for the patron, one per site patron
	 * @throws BaseException
	 */
	public List<Document> getLuceneDocument(Patron patron)
			throws BaseException {
		logger.logEnter("getLuceneDocument Patron");

		List<Document> docs = null;
		try {
			docs = indexKeywords(patron.getPatronID());
		} catch (FinderException ex) {
			throw new BaseException("Unable to index keyword for patronID: " + patron.getPatronID() + ". Unable to find that patron.", ex);
		}

		logger.logExit("getLuceneDocument Patron");
		return docs;
	}

	/**
	 * 
	 * @param patronID		ID of patron to build documents for
	 * @return				new documents for the patron, one per site patron
	 * @throws BaseException
	 */
	public List<Document> getLuceneDocument(Long patronID)
			throws BaseException {
		logger.logEnter("getLuceneDocument Long");

		Patron patron = null;
		List<Document> docs = null;
		try {
			patron = Patron.findByPrimaryKey(patronID);
			docs = getLuceneDocument(patron);
		} catch (FinderException fex) {
			throw new BaseException("missing patronid = " + patronID, fex);
		}

		logger.logExit("getLuceneDocument Long");
		return docs;
	}

	/**
	 * Builds one Lucene document per site patron of the given patron. The site-independent keywords are
	 * computed once and shared by all the documents.
	 * 
	 * @param patronID
	 * @return the documents for the patron
	 * @throws BaseException
	 * @throws FinderException
	 */
	private List<Document> indexKeywords(Long patronID)
			throws BaseException, FinderException {
		logger.logEnter("indexKeywords");

		List<Document> docs = new ArrayList<Document>();

		// used for common AND site keywords
		StringBuffer anyKeywords = new StringBuffer();
		StringBuffer sb;

		// A missing patron surfaces as FinderException. A missing Users or Homeroom record becomes
		// BaseException.
		PatronVO keywordData = Patron.findByPrimaryKey(patronID).getVO();

		// the name fields are indexed individually and as an aggregate.
		String first = StringHelper.normalizeKeywordForLucene(keywordData.getFirstName());
		String middle = StringHelper.normalizeKeywordForLucene(keywordData.getMiddleName());
		String last = StringHelper.normalizeKeywordForLucene(keywordData.getLastName());
		String loginName = "";
		Long userID = keywordData.getUserID();
		if (userID != null) {
			Users user = null;
			try {
				user = (Users)EJBHelper.findByPK(Users.class, userID);
				loginName = user.getLoginID();
				loginName = KeywordUtil.filterSearchString(loginName, false);
			} catch(FinderException ex) {
				throw new BaseException("No Users record assoctiated with Patron.userID (userID: " + userID + ").", ex);
			}
		}

		String nickname = StringHelper.normalizeKeywordForLucene(keywordData.getNickname());
		String gradeLevel = StringHelper.normalizeKeywordForLucene(keywordData.getGradeLevel());

		// PATRONNAME
		sb = new StringBuffer();
		// PATRONNAME is first, last, middle, nickname, single-spaced, with empty parts skipped.
		// First "ann", last "lee", no middle and nickname "al" give "ann lee al".
		boolean added = false;
		if (!StringHelper.isEmpty(first)) {
			sb.append(first);
			added = true;
		}
		if (!StringHelper.isEmpty(last)) {
			if (added) sb.append(" ");
			sb.append(last);
			added = true;
		}
		if (!StringHelper.isEmpty(middle)) {
			if (added) sb.append(" ");
			sb.append(middle);
			added = true;
		}
		if (!StringHelper.isEmpty(nickname)) {
			if (added) sb.append(" ");
			sb.append(nickname);
		}

		// common ANY
		anyKeywords.append(first).append(" ");
		anyKeywords.append(middle).append(" ");
		anyKeywords.append(last).append(" ");
		anyKeywords.append(loginName).append(" ");
		anyKeywords.append(nickname).append(" ");
		anyKeywords.append(gradeLevel).append(" ");

		// Every part is followed by a space even when empty. The site-specific part below follows
		// the same pattern, so the two strings can be joined directly.
		String commonKeywords = anyKeywords.toString();

		// With no site patrons the loop does not run and an empty list is returned, so the patron
		// gets no documents.
		Collection<SitePatron> sitePatrons = SitePatron.findAllByPatronID(patronID);

		for (Iterator<SitePatron> iterator = sitePatrons.iterator(); iterator.hasNext();) {
			Document doc = new Document();

			// fields that are common to all site patrons
			doc.add(KeywordUtil.buildUnStoredLuceneField("FIRST", first, null));
			doc.add(KeywordUtil.buildUnStoredLuceneField("MIDDLE", middle, null));
			doc.add(KeywordUtil.buildUnStoredLuceneField("LAST", last, null));
			doc.add(KeywordUtil.buildUnStoredLuceneField("GRADELEVEL", gradeLevel, null));
			doc.add(KeywordUtil.buildUnStoredLuceneField("PATRONNAME", sb.toString(), null));
			doc.add(KeywordUtil.buildUnStoredLuceneField("LOGINID", loginName, null));
			doc.add(KeywordUtil.buildUnStoredLuceneField("NICKNAME", nickname, null));

			SitePatron sitePatron = iterator.next();

			// note: one patron instance can have multiple site patrons

			// simple fields
			doc.add(new Field("patronID", keywordData.getPatronID().toString(),
				Field.Store.YES, Field.Index.NOT_ANALYZED));
			// siteID is used for later deletions and to anchor searches
			doc.add(new Field("siteID", sitePatron.getSiteID().toString(),
				Field.Store.YES, Field.Index.NOT_ANALYZED));
			
			// create sitePatronID unique identifier for this site
			String sitePatronPK = sitePatron.getSiteID().toString() +
				"_" + sitePatron.getPatronID();
			
			doc.add(new Field("sitePatronID", sitePatronPK,
					Field.Store.YES, Field.Index.NOT_ANALYZED));
			
			// site-specific keyword fields
			String[] user = new String[] {
					StringHelper.normalizeKeywordForLucene(sitePatron.getUserField1()),
					StringHelper.normalizeKeywordForLucene(sitePatron.getUserField2()),
					StringHelper.normalizeKeywordForLucene(sitePatron.getUserField3()),
					StringHelper.normalizeKeywordForLucene(sitePatron.getUserField4()),
					StringHelper.normalizeKeywordForLucene(sitePatron.getUserField5())
			};

			String homeroom;
			if (sitePatron.getHomeroomID() != null) {
				try {
					homeroom = StringHelper.normalizeKeywordForLucene(
							Homeroom.findByPrimaryKey(sitePatron.getHomeroomID()).getName());
				}
				catch (FinderException ex) {
					// The FinderException is not attached as the cause.
					throw new BaseException("Unable to locate homeroom for patron: " + keywordData.getPatronID());
				}
			}
			else {
				// With no homeroom the HOMEROOM field is still added, built from the normalized
				// empty string.
				homeroom = StringHelper.normalizeKeywordForLucene("");
			}

			StringBuffer siteSpecificAnyKeywords = new StringBuffer();
			siteSpecificAnyKeywords.append(user[0]);
			siteSpecificAnyKeywords.append(" ");
			siteSpecificAnyKeywords.append(user[1]);
			siteSpecificAnyKeywords.append(" ");
			siteSpecificAnyKeywords.append(user[2]);
			siteSpecificAnyKeywords.append(" ");
			siteSpecificAnyKeywords.append(user[3]);
			siteSpecificAnyKeywords.append(" ");
			siteSpecificAnyKeywords.append(user[4]);
			siteSpecificAnyKeywords.append(" ");
			siteSpecificAnyKeywords.append(homeroom);
			siteSpecificAnyKeywords.append(" ");

			doc.add(KeywordUtil.buildUnStoredLuceneField("ANY",
					commonKeywords + siteSpecificAnyKeywords.toString(),
					null));

			doc.add(KeywordUtil.buildUnStoredLuceneField("USER1", user[0], null));
			doc.add(KeywordUtil.buildUnStoredLuceneField("USER2", user[1], null));
			doc.add(KeywordUtil.buildUnStoredLuceneField("USER3", user[2], null));
			doc.add(KeywordUtil.buildUnStoredLuceneField("USER4", user[3], null));
			doc.add(KeywordUtil.buildUnStoredLuceneField("USER5", user[4], null));

			doc.add(KeywordUtil.buildUnStoredLuceneField("HOMEROOM", homeroom, null));

			docs.add(doc);
		}

		logger.logExit("indexKeywords");
		return docs;
	}

	/**
	 * Returns the patronID of the last patron added to the patron table for keywording purposes
	 * 
    * @exception BaseException
	 * 
	 * @return Long The PatronID of the last patron added for keywording
	 */
	@Override
	public Long getLastAddedPatronForKeywording() throws BaseException {
		Long retVal = null;
		logger.logEnter("getLastAddedPatronForKeywording");

		Connection      		conn  = null;
		Statement               stmt  = null;
		ResultSet               rs    = null;
		
		try {
			conn = new PooledConnection();
			stmt = conn.createStatement();			

		    rs = stmt.executeQuery("SELECT MAX(PatronID) FROM Patron");
			// MAX over an empty table still returns one row holding NULL, and getLong returns 0
			// for NULL. The result is then 0 rather than null.
			if (rs.next()) {
				retVal = new Long (rs.getLong(1));
			}			
		}
		catch (SQLException sex) {
			throw new BaseException ("Failed to get patronID for last added patron", sex);
		} 
		finally {
			DbUtilCommon.closeNoThrow(rs);
			DbUtilCommon.closeNoThrow(stmt);
			DbUtilCommon.closeNoThrow(conn);
		}
		logger.logExit("getLastAddedPatronForKeywording");	

		return retVal;	
	}
	
	/**
	 * Returns a List of patronIDs starting from startingID through maxID for use in keywording (offline keywording)
	 *
    * @param startingID The lower cutoff.  Will return patronIDs greater than this number.
    * @param maxID The upper limit cutoff.  Will return patronIDs less than or equal to this number.
    * @param maxToReturn The maximum (up to) number of patronIDs to return.
    * 
    * @exception BaseException
    * 
    * @return List of Longs containing the PatronIDs for keywording
	 */
	@Override
	public List getNextChunkOfPatronListsForKeywording(Long startingID, 
			Long maxID, 
			int maxToReturn)
	throws BaseException {
		logger.logEnter("getNextChunkOfPatronListsForKeywording");
		
		// A negative maxToReturn makes the ArrayList constructor throw IllegalArgumentException.
		List retVal = new ArrayList(maxToReturn);
		
		Connection      		conn  = null;
		Statement               stmt  = null;
		ResultSet               rs    = null;
		String query = "";
		
		try {
			conn = new PooledConnection();
			stmt = conn.createStatement();			

			// The start is exclusive and the max inclusive, ordered by ID. A caller pages by
			// passing the last returned ID as the next startingID. For example, startingID 100,
			// maxID 500 and maxToReturn 50 return up to 50 IDs from 101 through 500.
			query = "SELECT TOP " + maxToReturn + " PatronID" + " FROM Patron " + 
			" WHERE PatronID > " + startingID + " AND PatronID <= " +
			maxID + " ORDER BY PatronID ";

			rs = stmt.executeQuery(query);
			while (rs.next()) {
				retVal.add(new Long (rs.getLong("PatronID")));
			}			
		}
		catch (SQLException sex) {			
			throw new BaseException ("Failed to get next chunk on PatronIDs for keyword. SQL:" + query, sex);
		} 
		finally {
			DbUtilCommon.closeNoThrow(rs);
			DbUtilCommon.closeNoThrow(stmt);
			DbUtilCommon.closeNoThrow(conn);
		}
		logger.logExit("getNextChunkOfPatronListsForKeywording");	

		return retVal;
	}
	
	/**
	 * Sets the dbInstance key to the value of the dbInstance passed in
	 * 
    * @param dbInstance value to set dbInstance to
	 * @throws BaseException
	 */
	@Override
	public void setDbInstanceForTestOnly(String dbInstance) throws BaseException {
		try {
			FailoverSpecs.setDbInstanceForTestOnly(dbInstance);
		}
		catch (MBeanException ex) {
			throw new BaseException("Unable to obtain failover LuceneServiceMBean", ex);
		}
	}

	/**
	 * Method getNumDocs.	
	 * @return int the number of documents in the index, or 0 if unknown
	 * @throws Exception
	 */
	@Override
	public int getNumDocs() throws Exception {
		Object[] params = new Object[] {PatronKeywordSpecs.makeIndexName()};
		String[] signature = new String[] {String.class.getName()};		
		Integer result = (Integer) luceneServer.invoke(objectName, "getNumDocs", params, signature);
		// A null result from the MBean is reported as 0.
		return result != null ? result.intValue() : 0;
	}	
}
