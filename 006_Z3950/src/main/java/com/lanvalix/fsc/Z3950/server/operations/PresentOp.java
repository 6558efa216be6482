/*
 * Answers a Z39.50 present request by reading records from a stored result set. runOp checks the
 * requested range and takes the result set's databean under a session lock. It then sets the
 * record schema and syntax from the preferred record syntax and calls getRecords. Last, it
 * releases the lock and fills in a PresentResponse with the records, next position and status.
 * getRecords is static so that SearchOp can reuse it for records sent with a search response.
 */
package com.lanvalix.fsc.Z3950.server.operations;

import asn1.ASN1Exception;
import asn1.ASN1External;
import asn1.ASN1GeneralString;
import asn1.ASN1Integer;

import com.lanvalix.fsc.Z3950.server.Session;
import com.lanvalix.fsc.Z3950.server.interfaces.Present;
import com.lanvalix.fsc.Z3950.server.util.DatabeanException;
import com.lanvalix.fsc.Z3950.server.util.Diag;

import java.util.Arrays;

import org.jafer.conf.Config;
import org.jafer.record.Field;
import org.jafer.record.MARCRecord;
import org.jafer.util.JaferException;
import org.w3c.dom.Node;

import z3950.v3.DatabaseName;
import z3950.v3.DiagRec;
import z3950.v3.InternationalString;
import z3950.v3.NamePlusRecord;
import z3950.v3.NamePlusRecord_record;
import z3950.v3.PDU;
import z3950.v3.PresentResponse;
import z3950.v3.PresentStatus;
import z3950.v3.Records;

/**
 * A Present operation.
 */
public class PresentOp extends Operation{

  /**
   * Built once in the constructor; runOp fills in its present-response branch and returns it.
   */
  private PDU pduResponse; //PDU for the present response

  /**
   * Creates a new PresentOp instance from a request.
   * @param session the Session instance
   * @param pduRequest a present request
   */
  public PresentOp(Session session, PDU pduRequest) {
    super(session, "present", pduRequest);
    pduResponse = new PDU();
  }

  /**
   * Gets records for this session from the Present implementation.
   * @param session a Session instance
   * @param databean a Present implementation
   * @param number the number of records to return
   * @param start the record to start at
   * @param isMARC21 <code>true</code> if the records should be in MARC21 format.
   * @return a list of records
   */
  public static NamePlusRecord[] getRecords(Session session, Present databean, int number, int start, boolean isMARC21) {
    // Moves the databean cursor over positions start to start+number-1, and each pass that
    // completes fills exactly one slot, so the array stays as long as number.
    int i = start;
    MARCRecord mr = null;
    NamePlusRecord[] records = new NamePlusRecord[number];
    String recsize;
    int recSize;
    Field xmlRec;
    int recNo = 0;
    // The client version is passed to Diag so that surrogate diagnostics are built in a form that
    // client understands.
    int ver = session.getClientVersion();

    while (i < (start + number)) {
      NamePlusRecord record = new NamePlusRecord();

      try {
	// The cursor is set before the database name or record is read, and the post-increment moves
	// the next pass to the following position.
	databean.setRecordCursor(i++); //move to next record

	String dbName;
	try {
	  dbName = databean.getCurrentDatabase();
	} catch (Throwable t) {
	  dbName = "main";
	}

	record.s_name = new DatabaseName();
	record.s_name.value = new InternationalString();
	record.s_name.value.value = new ASN1GeneralString(dbName);

	record.s_record = new NamePlusRecord_record();
	if (isMARC21) {
	  mr = databean.getCurrentRecordInMarc21Format();
	  recSize = mr.getDataBytes().length; 
	} else {
	  xmlRec = databean.getCurrentRecord(); //get the current record
	  Node root = xmlRec.getRoot();
	  try {
	    // A missing "recsize" attribute, or any failure to read it, gives size 0, which never goes
	    // over the session limits.
	    Node rn = root.getAttributes().getNamedItem("recsize");
	    if (rn != null) {
	      recsize = rn.getFirstChild().getNodeValue();
	    } else {
	      recsize = "0";
	    }
	  } catch (Throwable t) {
	    recsize = "0";
	  }
	  recSize = Integer.parseInt(recsize);
	  // The record is built from the root's first child and tagged with the database name, so both
	  // paths end with a MARCRecord to encode.
	  mr = new MARCRecord(dbName, root.getFirstChild());
	}
	// Example with preferred 1000 and exceptional 5000: a 3000-byte record fails with condition 16
	// when 5 are requested. It passes when 1 is requested. A 6000-byte single record fails with
	// 17.
	if (recSize > session.getPreferredRecordSize()) {
	  if (number != 1) {
	    throw new DatabeanException(16);
	  } else if (recSize > session.getExceptionalRecordSize()) {
	    throw new DatabeanException(17);
	  }
	}
	// Here the BER encoding is wrapped as an ASN.1 EXTERNAL; an encoding failure lands in the
	// ASN1Exception handler.
	ASN1External asn1External = new ASN1External(mr.getBER(), true);
	record.s_record.c_retrievalRecord = asn1External;
	records[recNo++] = record;
      }
      catch (DatabeanException dbe) {
	// A failed record becomes a surrogate diagnostic in its own slot rather than ending the loop,
	// so the records after it are still returned in order.
	record.s_record.c_surrogateDiagnostic = new DiagRec();
	record.s_record.c_surrogateDiagnostic.c_defaultFormat = Diag.getSurrogateDiag(ver, dbe.getCondition(), dbe.getAddedInfo());
	records[recNo++] = record;
      }
      catch (JaferException je) {
	// Errors from the record library are reported as condition 2 with the library's message.
	int code = 2;
	record.s_record.c_surrogateDiagnostic = new DiagRec();
	record.s_record.c_surrogateDiagnostic.c_defaultFormat = Diag.getSurrogateDiag(ver, code, je.getMessage());
	records[recNo++] = record;
      }
      catch (ASN1Exception ex) {
	// Encoding errors are reported as condition 14.
	int code = 14;
	record.s_record.c_surrogateDiagnostic = new DiagRec();
	record.s_record.c_surrogateDiagnostic.c_defaultFormat = Diag.getSurrogateDiag(ver, code, ex.getMessage());
	records[recNo++] = record;
      }
    }
    return records;
  }

  /**
   * Gets the response for this present request.
   */
  public PDU runOp() throws Exception {
    Present databean = null;
    int ver = getSession().getClientVersion();

    pduResponse.c_presentResponse = new PresentResponse();
    pduResponse.c_presentResponse.s_referenceId = pduRequest.c_presentRequest.s_referenceId;

    String resultSetName;
    // With no result set id, the name "default" is used, the same name SearchOp gives an unnamed
    // search.
    if (pduRequest.c_presentRequest.s_resultSetId.value == null) {
      resultSetName = "default";
    } else {
      resultSetName = pduRequest.c_presentRequest.s_resultSetId.value.value.get();
    }

    int start = pduRequest.c_presentRequest.s_resultSetStartPoint.get();
    int number = pduRequest.c_presentRequest.s_numberOfRecordsRequested.get();
    // The last test keeps start+number from overflowing in the loop bound and the next position.
    // For example, start = Integer.MAX_VALUE-5 with number 10 is rejected, start 0 is rejected,
    // and number 0 is allowed.
    if (start < 1 || number < 0 || start > Integer.MAX_VALUE - number) {
      throw new OperationException(getName() + ";" + start + ";" + number, Diag.getPresentDiagnostic(ver, 13));
    }

    try {
      // From the lock onward, every exit path must call unlockDatabean for this name.
      databean = (Present)getSession().getDatabean(resultSetName);
      getSession().lockDatabean(resultSetName);
    }
    catch (DatabeanException dbe) {
      throw new OperationException(getName() + ";" + dbe, Diag.getPresentDiagnostic(ver, dbe.getCondition(), dbe.getAddedInfo()), dbe);
    }

    try {
      //check we support the record syntax requested
      String requestedRecordSyntax = Config.convertSyntax(pduRequest.c_presentRequest.s_preferredRecordSyntax.get());
      String recordSchema = Config.getRecordSerializerTargetSchema(requestedRecordSyntax);
      databean.setRecordSchema(recordSchema);
      databean.setRecordSyntax(Config.getRecordSyntax(recordSchema));
    } catch (JaferException ex) {
      getSession().unlockDatabean(resultSetName);
      throw new OperationException(getName() + ";" + ex, Diag.getPresentDiagnostic(ver, 239), ex);
    }

    boolean isMARC21 = false;
    if (pduRequest.c_presentRequest.s_preferredRecordSyntax != null) {
      // Only an exact OID match selects the MARC21 path; any other syntax reads records as XML.
      isMARC21 = Arrays.equals(pduRequest.c_presentRequest.s_preferredRecordSyntax.get(), Config.OID_MARC21);
    }
    NamePlusRecord[] records;
    try {
      records = getRecords(getSession(), databean, number, start, isMARC21);
    } finally {
      // The lock is released even if getRecords throws an exception it does not catch.
      getSession().unlockDatabean(resultSetName);
    }
    pduResponse.c_presentResponse.s_records = new Records();
    pduResponse.c_presentResponse.s_records.c_responseRecords = records;

    //now set the rest of the response vars
    pduResponse.c_presentResponse.s_nextResultSetPosition = new ASN1Integer(start + records.length);
    pduResponse.c_presentResponse.s_numberOfRecordsReturned = new ASN1Integer(records.length);

    pduResponse.c_presentResponse.s_presentStatus = new PresentStatus();
    // With number 0 the array is empty and equal to number, so the first branch gives status 0
    // rather than 5.
    if (records.length == number) {
      pduResponse.c_presentResponse.s_presentStatus.value = new ASN1Integer(0);
    } else if (records.length == 0) {
      pduResponse.c_presentResponse.s_presentStatus.value = new ASN1Integer(5);
    } else {
      pduResponse.c_presentResponse.s_presentStatus.value = new ASN1Integer(1);
    }
    return pduResponse;
  }

}
