/*
 * Stand-in for z3950.v3.PresentResponse of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE PresentResponse of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Integer;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class PresentResponse extends Z3950Type {
    public ReferenceId s_referenceId;
    public ASN1Integer s_numberOfRecordsReturned;
    public ASN1Integer s_nextResultSetPosition;
    public PresentStatus s_presentStatus;
    public Records s_records;

    public PresentResponse() {
    }

    public PresentResponse(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_referenceId", "s_numberOfRecordsReturned C24", "s_nextResultSetPosition C25", "s_presentStatus", "s_records"};
    }
}
