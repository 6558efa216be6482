/*
 * Declares a remote session contract for creating, reading and updating patrons and patron types
 * under different transaction conditions. Many write methods also take a throwException flag with
 * an exception Class, which select the failure path. The TESTONLY variants hold the work open for
 * a sleep time.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

@Remote 
public interface HibernateTransactionValidator extends EJB3SessionInterface {

	Long createPatronType(PatronType patronType) throws Exception;
	
	PatronType lookupPatronType(Long patronTypeID) throws Exception;

	List patronFindByDescription(String description, Long patronTypeID);
	
    PatronType TESTONLY_updatePatronType(PatronType patronType, long sleepTime) throws Exception;
    
    PatronType updatePatronType(PatronType patronType) throws Exception;
    
    Long createPatronType(PatronType patronType, boolean throwException, Class exceptionClass) throws Exception;
    
    Long createSitePatron(SitePatron sitePatron, boolean throwException, Class exceptionClass) throws Exception;
    
    /**
     * Both take a threadIndex int and return a List of Long. The second name indicates one
     * transaction per insert instead of one for the whole batch.
     */
    List<Long> doMultiInserts(int threadIndex, boolean throwException, Class exceptionClass) throws Exception;
    
    List<Long> doMultiInsertsTransPerInsert(int threadIndex, boolean throwException, Class exceptionClass) throws Exception;
    
    boolean addPatronAndType(Patron patron, PatronType patronType, boolean throwException, Class exceptionClass) throws Exception;
    
    boolean addPatronAndType(Patron patron, SitePatron sitePatron, PatronType patronType, boolean throwException, Class exceptionClass) throws Exception;

    /**
     * The suffixes match the EJB transaction attributes REQUIRES_NEW, NOT_SUPPORTED and NEVER,
     * each paired with the same sleepTime argument as TESTONLY_updatePatronType.
     */
    PatronType TESTONLY_updatePatronTypeRequireNewTransaction(PatronType patronType, long sleepTime) throws Exception;
    
    PatronType TESTONLY_updatePatronTypeNotSupportedTransaction(PatronType patronType, long sleepTime) throws Exception;
    
    PatronType TESTONLY_updatePatronTypeNeverTransaction(PatronType patronType, long sleepTime) throws Exception;
    
    Long TESTONLY_createPatronTypeTopLevel(PatronType patronType, boolean throwException) throws BaseException;
    
    Long TESTONLY_createPatronTypeLower(PatronType patronType, boolean throwException) throws BaseException;
    
    Long createPatron(Patron patron) throws Exception;
    
    Long[] createPatronAndType(Patron patron, PatronType patronType) throws Exception;
}
