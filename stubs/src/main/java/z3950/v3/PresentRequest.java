/*
 * Stand-in for z3950.v3.PresentRequest of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE PresentRequest of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Integer;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class PresentRequest extends Z3950Type {
    public ReferenceId s_referenceId;
    public ResultSetId s_resultSetId;
    public ASN1Integer s_resultSetStartPoint;
    public ASN1Integer s_numberOfRecordsRequested;
    public ASN1ObjectIdentifier s_preferredRecordSyntax;

    public PresentRequest() {
    }

    public PresentRequest(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_referenceId", "s_resultSetId", "s_resultSetStartPoint C30", "s_numberOfRecordsRequested C29", "s_preferredRecordSyntax C104"};
    }
}
