package com.lanvalix.fsc.Z3950.server.util;

import asn1.ASN1Boolean;
import asn1.ASN1GeneralString;
import asn1.ASN1Integer;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1VisibleString;

import com.lanvalix.fsc.Z3950.server.Res;

import java.util.MissingResourceException;

import z3950.v3.DefaultDiagFormat;
import z3950.v3.DefaultDiagFormat_addinfo;
import z3950.v3.InternationalString;
import z3950.v3.PDU;
import z3950.v3.PresentResponse;
import z3950.v3.PresentStatus;
import z3950.v3.Records;
import z3950.v3.SearchResponse;

/**
 * Builds Bib-1 diagnostics: a surrogate diagnostic for one record, and whole search or present
 * responses that report a failure. Version 2 clients get the additional information as a
 * VisibleString, version 3 clients as an InternationalString.
 */
public class Diag {

    public static final int[] OID_BIB1_DIAG = {1, 2, 840, 10003, 4, 1};

    public static DefaultDiagFormat getSurrogateDiag(int version, int condition, String addInfo) {
        if (addInfo == null) {
            try {
                addInfo = Res.b.getString("DIAG_" + condition);
            } catch (MissingResourceException mre) {
                addInfo = "";
            }
        }
        DefaultDiagFormat diag = new DefaultDiagFormat();
        diag.s_diagnosticSetId = new ASN1ObjectIdentifier(OID_BIB1_DIAG);
        diag.s_condition = new ASN1Integer(condition);
        diag.s_addinfo = new DefaultDiagFormat_addinfo();
        if (version < 3) {
            diag.s_addinfo.c_v2Addinfo = new ASN1VisibleString(addInfo);
        } else {
            diag.s_addinfo.c_v3Addinfo = new InternationalString();
            diag.s_addinfo.c_v3Addinfo.value = new ASN1GeneralString(addInfo);
        }
        return diag;
    }

    public static PDU getSearchDiagnostic(int version, int condition) {
        return getSearchDiagnostic(version, condition, null);
    }

    /** A failed search response: no results, search status false, the diagnostic as records. */
    public static PDU getSearchDiagnostic(int version, int condition, String addInfo) {
        PDU pdu = new PDU();
        pdu.c_searchResponse = new SearchResponse();
        pdu.c_searchResponse.s_resultCount = new ASN1Integer(0);
        pdu.c_searchResponse.s_numberOfRecordsReturned = new ASN1Integer(0);
        pdu.c_searchResponse.s_nextResultSetPosition = new ASN1Integer(0);
        pdu.c_searchResponse.s_searchStatus = new ASN1Boolean(false);
        pdu.c_searchResponse.s_records = new Records();
        pdu.c_searchResponse.s_records.c_nonSurrogateDiagnostic = getSurrogateDiag(version, condition, addInfo);
        return pdu;
    }

    public static PDU getPresentDiagnostic(int version, int condition) {
        return getPresentDiagnostic(version, condition, null);
    }

    /** A failed present response: no records, present status 5 (failure), the diagnostic as records. */
    public static PDU getPresentDiagnostic(int version, int condition, String addInfo) {
        PDU pdu = new PDU();
        pdu.c_presentResponse = new PresentResponse();
        pdu.c_presentResponse.s_numberOfRecordsReturned = new ASN1Integer(0);
        pdu.c_presentResponse.s_nextResultSetPosition = new ASN1Integer(0);
        pdu.c_presentResponse.s_presentStatus = new PresentStatus();
        pdu.c_presentResponse.s_presentStatus.value = new ASN1Integer(5);
        pdu.c_presentResponse.s_records = new Records();
        pdu.c_presentResponse.s_records.c_nonSurrogateDiagnostic = getSurrogateDiag(version, condition, addInfo);
        return pdu;
    }
}
