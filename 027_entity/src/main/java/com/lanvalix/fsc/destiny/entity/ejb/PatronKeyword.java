/*
 * Declares the remote session-bean contract for a Lucene-backed keyword index of patrons, keyed by
 * Long patron id and, for deletion, also by site. It mirrors the bib interface: single or offline
 * bulk indexing, optimizing, a full rebuild and chunked listing of ids for keywording. Search is
 * scoped to an organization id.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;

import java.util.List;
import java.util.Map;

import javax.ejb.Remote;

/**
 * Remote interface for session bean PatronKeyword
 *
 */
@Remote()
public interface PatronKeyword extends
                               EJB3SessionInterface {

    /**
     * The array form returns nothing and takes an extra int, while the Long[] form returns an int.
     */
    void indexOffline(Patron[] patrons, int i) throws Exception;

    int indexOffline(Long[] patronId) throws Exception;

    boolean isLuceneContextCaching() throws BaseException;

    void setLuceneContextCaching(boolean b) throws BaseException;

    void index(Long patronId) throws Exception;

    void index(Patron patron) throws Exception;

    void optimizeIndex() throws Exception;

    int getOfflineJobCount() throws Exception;

    /**
     * Unlike the bib rebuild, this takes no arguments and returns no status.
     */
    void rebuildEntireIndex() throws BaseException;

    /**
     * Deletes all patron index docs where both PatronId and SiteId match
     */
    int deleteDocument(Long patronId, Long siteId) throws Exception;
    
    /**
     * Deletes all patron index docs where PatronId matches
     */
    int deleteDocument(Long patronId) throws Exception;
    
    /**
     * Deletes all patron index docs belonging to the site
     */
    int deleteDocumentsBySite(Long siteId) throws Exception; 
    
    /**
     * Results come back as a Map from Long to Float rather than as SearchResults.
     */
    Map<Long, Float> searchDocuments(Long organizationId, String query) throws BaseException, BadKeywordSearchException;

    Long getLastAddedPatronForKeywording() throws BaseException;

    /**
     * Returns a raw List, and unlike the bib version it takes no site argument.
     */
    List getNextChunkOfPatronListsForKeywording(Long startBibId, Long endBibId, int pFreezeKeywordingAt) throws BaseException;
    
    void setDbInstanceForTestOnly(String pContextValue) throws BaseException;
    
    int getNumDocs() throws Exception;
}
