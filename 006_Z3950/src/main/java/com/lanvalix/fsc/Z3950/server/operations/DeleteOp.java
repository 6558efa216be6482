/*
 * Answers a Z39.50 delete-result-set request by removing result sets held in the session and
 * building the matching response PDU. runOp copies the request's reference id so the client can
 * pair the answer with its request, then either asks the session to remove all databeans or walks
 * the listed result sets, removing each one the session holds and recording a status for each. A
 * local ok flag gathers any failure and decides the overall operation status set at the end.
 */
package com.lanvalix.fsc.Z3950.server.operations;

import asn1.ASN1Integer;

import com.lanvalix.fsc.Z3950.server.Session;

import org.jafer.util.JaferException;

import z3950.v3.DeleteResultSetResponse;
import z3950.v3.DeleteSetStatus;
import z3950.v3.ListStatuses;
import z3950.v3.ListStatuses1;
import z3950.v3.PDU;
import z3950.v3.ResultSetId;

public class DeleteOp
    extends Operation {

  /**
   * Filled in by runOp and returned as the response that Operation.doRun sends.
   */
  private PDU pduResponse = new PDU();

  public DeleteOp(Session session, PDU pduRequest) {
    super(session, "delete", pduRequest);
  }

  public PDU runOp() throws Exception {
    boolean ok = true;

    pduResponse.c_deleteResultSetResponse = new DeleteResultSetResponse();
    pduResponse.c_deleteResultSetResponse.s_referenceId = pduRequest.
        c_deleteResultSetRequest.s_referenceId;
    ASN1Integer deleteFunction = pduRequest.c_deleteResultSetRequest.s_deleteFunction;
    // Delete function 1 means delete all result sets; a missing function or any other value takes
    // the list path.
    if (deleteFunction != null && deleteFunction.get() == 1) {
      //Z pdu delete - delete all result sets

      try {
        getSession().removeAllDatabeans();
      }
      catch (JaferException ex) {
        // On a failed bulk delete no per-set status list is built; only the overall status reports
        // the failure.
        ok = false;
        logger.warn(this.getName() + ex.toString());
      }
    }
    else {
      //Z pdu delete - delete the listed result sets
      pduResponse.c_deleteResultSetResponse.s_deleteListStatuses = new
          ListStatuses();
      // One status entry per requested name, in request order, so entry i always answers the i-th
      // requested result set.
      pduResponse.c_deleteResultSetResponse.s_deleteListStatuses.value = new
          ListStatuses1[pduRequest.c_deleteResultSetRequest.s_resultSetList.
          length];
      for (int i = 0;
           i < pduRequest.c_deleteResultSetRequest.s_resultSetList.length;
           i++) {
        pduResponse.c_deleteResultSetResponse.s_deleteListStatuses.value[i] = new
            ListStatuses1();
        pduResponse.c_deleteResultSetResponse.s_deleteListStatuses.value[i].
            s_id = new ResultSetId();
        // The entry reuses the request's id value, so each status echoes the name the client sent.
        pduResponse.c_deleteResultSetResponse.s_deleteListStatuses.value[i].
            s_id.value = pduRequest.c_deleteResultSetRequest.
            s_resultSetList[i].value;
        String resultSetName = pduRequest.c_deleteResultSetRequest
                                .s_resultSetList[i].value.value.get();

        try {
          // A name the session does not hold is not an error thrown here but status 1, result set
          // did not exist, and it still marks the whole operation as failed.
          if (getSession().containsDatabean(resultSetName)) {
            getSession().removeDatabean(resultSetName);
            pduResponse.c_deleteResultSetResponse.s_deleteListStatuses.value[
                i].s_status = new DeleteSetStatus();
            pduResponse.c_deleteResultSetResponse.s_deleteListStatuses.value[
                i].s_status.value = new ASN1Integer(0);
          }
          else {
            ok = false;
            pduResponse.c_deleteResultSetResponse.s_deleteListStatuses.value[
                i].s_status = new DeleteSetStatus();
            pduResponse.c_deleteResultSetResponse.s_deleteListStatuses.value[
                i].s_status.value = new ASN1Integer(1);
          }
        }
        catch (JaferException ex) {
          // A session failure for one name gets status 10 and does not stop the loop, so later
          // names are still processed.
          ok = false;
          logger.warn(this.getName() + ex.toString());
          pduResponse.c_deleteResultSetResponse.s_deleteListStatuses.value[i].
              s_status = new DeleteSetStatus();
          pduResponse.c_deleteResultSetResponse.s_deleteListStatuses.value[i].
              s_status.value = new ASN1Integer(10);
        }
      }
    }
    pduResponse.c_deleteResultSetResponse.s_deleteOperationStatus = new
        DeleteSetStatus();
    // Overall status is 0 for success and 9 otherwise; for example, names A and B where only A
    // exists give entries 0 and 1 and an overall 9.
    if (ok) {
      pduResponse.c_deleteResultSetResponse.s_deleteOperationStatus.value = new
          ASN1Integer(0);
    } else {
      pduResponse.c_deleteResultSetResponse.s_deleteOperationStatus.value = new
          ASN1Integer(9);
    }

    return pduResponse;
  }
}
