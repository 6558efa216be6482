/*
 * Contract for term browsing: databases are set by one string or an array, then ScanTerm arrays
 * are fetched from a start line under given scan attributes, optionally with a response position
 * and size.
 */
package com.lanvalix.fsc.Z3950.server.interfaces;

import com.lanvalix.fsc.Z3950.server.ScanAttributes;
import com.lanvalix.fsc.Z3950.server.ScanTerm;

public interface Scan {
  public ScanTerm[] getTerms(int scanLineStart,
                             ScanAttributes scanAttributes);

  public ScanTerm[] getTerms(int positionInResponse,
                             int sizeOfResponse,
                             int scanLineStart,
                             ScanAttributes scanAttributes);

  public void setDatabases(String databanks);

  public void setDatabases(String[] databanks);
}
