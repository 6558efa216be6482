/*
 * Answers a Z39.50 search request. runOp picks the result set name and refuses to overwrite an
 * existing one unless replacement is asked for. It turns a type-1 or type-101 RPN query into XML
 * and submits it to the result set's databean while holding the session lock. It can also return
 * some records right away, which it reads through PresentOp.getRecords.
 */
package com.lanvalix.fsc.Z3950.server.operations;

import asn1.ASN1Boolean;
import asn1.ASN1Integer;

import com.lanvalix.fsc.Z3950.server.Session;
import com.lanvalix.fsc.Z3950.server.interfaces.Present;
import com.lanvalix.fsc.Z3950.server.interfaces.Search;
import com.lanvalix.fsc.Z3950.server.util.DatabeanException;
import com.lanvalix.fsc.Z3950.server.util.Diag;

import java.util.Arrays;

import org.jafer.conf.Config;
import org.jafer.query.QueryException;
import org.jafer.query.XMLRPNQuery;
import org.w3c.dom.Element;

import z3950.v3.NamePlusRecord;
import z3950.v3.PDU;
import z3950.v3.PresentStatus;
import z3950.v3.RPNQuery;
import z3950.v3.Records;
import z3950.v3.SearchResponse;

/**
 * A search operation.
 */
public class SearchOp extends Operation{

  private PDU pduResponse; //PDU for the search response

  /**
   * Creates a new SearchOp instance from a request.
   * @param session the Session instance
   * @param pduRequest a search request
   */
  public SearchOp(Session session, PDU pduRequest) {
    super(session, "search", pduRequest);
    pduResponse = new PDU();
  }

  /**
   * Gets the result of this search.
   */
  public PDU runOp() throws Exception {
    int ver = getSession().getClientVersion();
    pduResponse.c_searchResponse = new SearchResponse();
    pduResponse.c_searchResponse.s_referenceId = pduRequest.c_searchRequest.s_referenceId;
    String resultSetName;

    // An unnamed search is stored as "default", the name PresentOp and ScanOp fall back on.
    if (pduRequest.c_searchRequest.s_resultSetName == null) {
      resultSetName = "default";
    } else {
      resultSetName = pduRequest.c_searchRequest.s_resultSetName.value.get();
    }

    //check for existing resultSetName
    if (getSession().containsDatabean(resultSetName) && !pduRequest.c_searchRequest.s_replaceIndicator.get()) {
      throw new OperationException(getName() + ";" + resultSetName, Diag.getSearchDiagnostic(ver, 21));
    }

    String[] databases = new String[pduRequest.c_searchRequest.s_databaseNames.length];
    for (int i = 0; i < pduRequest.c_searchRequest.s_databaseNames.length; i++) {
      databases[i] = pduRequest.c_searchRequest.s_databaseNames[i].value.value.get();
    }

    // Currently we only support RPN queries. This code extracts
    // an RPN query from the request
    Element xmlQuery = null;

    // Only the two RPN query forms are accepted; any other query type fails with condition 107.
    if (
      pduRequest.c_searchRequest.s_query.c_type_1 == null &&
      pduRequest.c_searchRequest.s_query.c_type_101 == null
    ) {
      throw new OperationException(getName(), Diag.getSearchDiagnostic(ver, 107));
    }

    try {
      //if we have an rpn query or a type-101 RPN query
      RPNQuery rpnQuery = pduRequest.c_searchRequest.s_query.c_type_1;
      if (rpnQuery == null) {
        rpnQuery = pduRequest.c_searchRequest.s_query.c_type_101;
      }

      XMLRPNQuery xmlRPNQuery = new XMLRPNQuery();
      xmlQuery = (Element)xmlRPNQuery.getXMLQuery(rpnQuery);
    } catch (QueryException qe) {
      throw new OperationException(getName() + ";" + qe, Diag.getSearchDiagnostic(ver, 108), qe);
    }

    Search databean;
    int results = 0;
    int returned = 0;

    // Any failure to get or lock the databean is reported as condition 29.
    try {
      databean = (Search)getSession().getDatabean(resultSetName);
      getSession().lockDatabean(resultSetName);
    } catch (Exception e) {
      throw new OperationException(getName() + ";" + e, Diag.getSearchDiagnostic(ver, 29), e);
    }

    try {
      databean.setDatabases(databases);
      results = databean.submitQuery(xmlQuery, false);

      //see if we need to return some recs
      int min = pduRequest.c_searchRequest.s_smallSetUpperBound.get();
      int max = pduRequest.c_searchRequest.s_largeSetLowerBound.get();
      int recs = pduRequest.c_searchRequest.s_mediumSetPresentNumber.get();

      //are we returning recs?
      if (recs > 0 && results >= min && results <= max) {
        int number = (results < recs) ? results : recs; //how many are we going to return

        // Here MARC21 is the default when no syntax is given, unlike in PresentOp.
        boolean isMARC21 = true;
        if (pduRequest.c_searchRequest.s_preferredRecordSyntax != null) {
          isMARC21 = Arrays.equals(pduRequest.c_searchRequest.s_preferredRecordSyntax.get(), Config.OID_MARC21);
        }

        // The same databean must also implement Present for this cast to succeed. Failures for
        // single records come back as surrogate diagnostics in the array rather than as
        // exceptions.
        NamePlusRecord[] records = PresentOp.getRecords(getSession(), (Present)databean, number, 1, isMARC21);
        returned = records.length;
        pduResponse.c_searchResponse.s_records = new Records();
        pduResponse.c_searchResponse.s_records.c_responseRecords = records;
      }

      pduResponse.c_searchResponse.s_resultCount = new ASN1Integer(results);
      // These status fields are set the same way for every search that reaches here, whether or
      // not records were included.
      pduResponse.c_searchResponse.s_nextResultSetPosition = new ASN1Integer(0);
      pduResponse.c_searchResponse.s_numberOfRecordsReturned = new ASN1Integer(returned);
      pduResponse.c_searchResponse.s_searchStatus = new ASN1Boolean(true);
      pduResponse.c_searchResponse.s_presentStatus = new PresentStatus();
      pduResponse.c_searchResponse.s_presentStatus.value = new ASN1Integer(0);
    }
    catch (DatabeanException dbe) {
      // Databean failures from setDatabases or submitQuery are mapped to a search diagnostic that
      // keeps their condition and added info.
      throw new OperationException(getName() + ";" + dbe, Diag.getSearchDiagnostic(ver, dbe.getCondition(), dbe.getAddedInfo()), dbe);
    }
    finally {
      // The lock is released on every path, including exceptions that are not caught above.
      getSession().unlockDatabean(resultSetName);
    }
    return pduResponse;
  }

}
