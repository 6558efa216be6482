/*
 * Contract for running a query given as a DOM node against set databases, a search profile and a
 * result set name, returning an int.
 */
package com.lanvalix.fsc.Z3950.server.interfaces;

import com.lanvalix.fsc.Z3950.server.util.DatabeanException;

import org.w3c.dom.Node;

public interface Search {
  public void setDatabases(String databank);

  public void setDatabases(String[] databanks);

  public void setSearchProfile(String profile); 

  public void setResultSetName(String resultSetName);

  public int submitQuery(Node queryAsXML, boolean useLuceneOnlyForQuery) throws DatabeanException;
}
