/*
 * Stand-in for z3950.v3.ScanRequest of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE ScanRequest of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Integer;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class ScanRequest extends Z3950Type {
    public ReferenceId s_referenceId;
    public DatabaseName[] s_databaseNames;
    public AttributeSetId s_attributeSet;
    public AttributesPlusTerm s_termListAndStartPoint;
    public ASN1Integer s_stepSize;
    public ASN1Integer s_numberOfTermsRequested;
    public ASN1Integer s_preferredPositionInResponse;

    public ScanRequest() {
    }

    public ScanRequest(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_referenceId", "s_databaseNames C3", "s_attributeSet", "s_termListAndStartPoint", "s_stepSize C5", "s_numberOfTermsRequested C6", "s_preferredPositionInResponse C7"};
    }
}
