/*
 * Answers a Z39.50 scan request by asking the session's default databean for index terms. runOp
 * reads the preferred position, count and step size. It then checks the term and attributes
 * through ScanAttributes and hands the requested database names to the databean. Each ScanTerm
 * returned becomes a response Entry that carries its term, display text and occurrence count.
 */
package com.lanvalix.fsc.Z3950.server.operations;

import asn1.ASN1GeneralString;
import asn1.ASN1Integer;

import com.lanvalix.fsc.Z3950.server.ScanAttributes;
import com.lanvalix.fsc.Z3950.server.ScanTerm;
import com.lanvalix.fsc.Z3950.server.Session;
import com.lanvalix.fsc.Z3950.server.interfaces.Scan;
import com.lanvalix.fsc.Z3950.server.util.DatabeanException;
import com.lanvalix.fsc.Z3950.server.util.Diag;

import z3950.v3.AttributesPlusTerm;
import z3950.v3.DatabaseName;
import z3950.v3.Entry;
import z3950.v3.InternationalString;
import z3950.v3.ListEntries;
import z3950.v3.PDU;
import z3950.v3.ScanResponse;
import z3950.v3.Term;
import z3950.v3.TermInfo;

/**
 * A scan operation.
 */
public class ScanOp extends Operation{

  private PDU pduResponse; //PDU for the scan response

  /**
   * Creates a new ScanOp instance from a request.
   * @param session the Session instance
   * @param pduRequest a scan request
   */
  public ScanOp(Session session, PDU pduRequest) {
    super(session, "scan", pduRequest);
    pduResponse = new PDU();
  }

  /**
   * Gets the scan response for this scan.
   */
  public PDU runOp() throws Exception {
    pduResponse.c_scanResponse = new ScanResponse();
    pduResponse.c_scanResponse.s_referenceId = pduRequest.c_scanRequest.s_referenceId;

    // When the optional fields are absent, the scan starts at position 1 with step 0.
    int start = 1;
    if (pduRequest.c_scanRequest.s_preferredPositionInResponse != null) {
      start = pduRequest.c_scanRequest.s_preferredPositionInResponse.get();
    }
    int number = pduRequest.c_scanRequest.s_numberOfTermsRequested.get();
    int step = 0;
    if (pduRequest.c_scanRequest.s_stepSize != null) {
      step = pduRequest.c_scanRequest.s_stepSize.get();
    }

    ScanAttributes sattr = new ScanAttributes(pduRequest.c_scanRequest.s_termListAndStartPoint);
    try {
      // A bad term or attribute set ends the scan with a search diagnostic built from the
      // exception's condition and added info.
      sattr.validateRequest();
    } catch (DatabeanException dbe) {
      throw new OperationException(getName() + ";" + dbe, Diag.getSearchDiagnostic(getSession().getClientVersion(), dbe.getCondition(), dbe.getAddedInfo()), dbe);
    }
    // Scans always use the databean stored as "default", whatever result set the client has named,
    // and it is not locked here.
    Scan databean = (Scan)getSession().getDatabean("default");

    DatabaseName[] databaseNames = pduRequest.c_scanRequest.s_databaseNames;
    String[] databases = new String[databaseNames.length];
    for (int i = 0; i < databaseNames.length; i++) {
      databases[i] = databaseNames[i].value.value.get();
    }
    databean.setDatabases(databases);

    // The number of entries returned is taken from the length of the array the databean gives
    // back, and it may differ from the number requested.
    ScanTerm[] terms = databean.getTerms(number, step, start, sattr);
    // The scan status is set to 0 on every path that reaches this line.
    pduResponse.c_scanResponse.s_scanStatus = new ASN1Integer(0);
    int count = terms.length;
    pduResponse.c_scanResponse.s_numberOfEntriesReturned = new ASN1Integer(count);
    pduResponse.c_scanResponse.s_entries = new ListEntries();
    pduResponse.c_scanResponse.s_entries.s_entries = new Entry[count];

    for (int i = 0; i < count; i++) {
      Entry entry = new Entry();
      TermInfo ti = new TermInfo();
      entry.c_termInfo = ti;

      // No alternative terms are sent. The display text, global occurrence count and term string
      // all come from the same ScanTerm.
      ti.s_alternativeTerm = new AttributesPlusTerm[0];
      ti.s_displayTerm = new InternationalString();
      ti.s_displayTerm.value = new ASN1GeneralString(terms[i].getDisplayText());
      ti.s_globalOccurrences = new ASN1Integer(terms[i].getCount());

      Term term = new Term();
      term.c_characterString = new InternationalString();
      term.c_characterString.value = new ASN1GeneralString(terms[i].getTerm());
      ti.s_term = term;

      //add this term to the response
      pduResponse.c_scanResponse.s_entries.s_entries[i] = entry;
    }
    return pduResponse;
  }

}
