/*
 * Contract for the search back end: SQL and Lucene searches against a named databean return arrays
 * of long ids, heading searches return ScanTerm arrays, MARC 21 bytes are fetched for a databean
 * and a long id, and helpers escape Lucene, heading and SQL terms and look up per-database where
 * clauses and properties.
 */
package com.lanvalix.fsc.Z3950.server.interfaces;

import com.lanvalix.fsc.Z3950.server.ScanTerm;
import com.lanvalix.fsc.Z3950.server.util.DatabeanException;

public interface QueryEngine {

  /**
   * ATTR_USE is the Bib-1 Use attribute type, and the SCAN_ values are Bib-1 use attribute numbers
   * for the scanned access points.
   */
  public static final int ATTR_USE = 1;
  public static final int SCAN_SERIES = 5;
  public static final int SCAN_TITLE = 4;
  public static final int SCAN_AUTHOR = 1003;
  public static final int SCAN_SUBJECT = 21;
  public static final int SCAN_ANY = 1016;

  public long[] performSQLSearch(String databean, String sqlTerm) throws
      DatabeanException;

  public long[] performLuceneSearch(String databean, String queryString) throws
      DatabeanException;

  /**
   * attributeSet, StartPointPath and NumberOfTermsRequested are plain ints here, so callers must
   * pass the values the implementation expects, with no range check in the contract.
   */
  public ScanTerm[] performHeadingSearch(String databeanA, int attributeSet, String term, int StartPointPath, int NumberOfTermsRequested) throws
      DatabeanException;

  public String escapeLucene(String queryString, String clusterId);

  public String escapeHeadingsSearchTerm(String value);

  public byte[] getMARC21(String databean, long fslid) throws
      DatabeanException ;

  /**
   * For a given database (or database alternate key) get the normalized where clause
   */
  public String getNormalizedWhereClause(String databaseKey, String whereClause, String clusterId) throws DatabeanException;

  /**
   * For a given database (or database alternate key) get the property
   */
  public String getQueryProperty(String databaseKey, String property);

  public String escapeSQL(String term) ;
}
