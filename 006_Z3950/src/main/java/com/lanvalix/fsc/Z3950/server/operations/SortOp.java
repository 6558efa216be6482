/*
 * Answers a Z39.50 sort request without looking at the result sets; the response carries only the
 * reference id and a fixed status.
 */
package com.lanvalix.fsc.Z3950.server.operations;

import asn1.ASN1Integer;

import com.lanvalix.fsc.Z3950.server.Session;

import z3950.v3.PDU;
import z3950.v3.SortResponse;

public class SortOp extends Operation {

  private PDU pduResponse; //the sort response PDU

  public SortOp(Session session, PDU pduRequest) {
    super(session, "sort", pduRequest);
    pduResponse = new PDU();
  }

  //sorting is not performed; always replies with sort status 2
  public PDU runOp() throws Exception {
    pduResponse.c_sortResponse = new SortResponse();
    // The client's reference id is echoed so that it can match this response to its request.
    pduResponse.c_sortResponse.s_referenceId = pduRequest.c_sortRequest.s_referenceId;
    pduResponse.c_sortResponse.s_sortStatus = new ASN1Integer(2);
    return pduResponse;
  }
}
