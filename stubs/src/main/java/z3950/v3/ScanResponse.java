/*
 * Stand-in for z3950.v3.ScanResponse of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE ScanResponse of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Integer;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class ScanResponse extends Z3950Type {
    public ReferenceId s_referenceId;
    public ASN1Integer s_stepSize;
    public ASN1Integer s_scanStatus;
    public ASN1Integer s_numberOfEntriesReturned;
    public ASN1Integer s_positionOfTerm;
    public ListEntries s_entries;

    public ScanResponse() {
    }

    public ScanResponse(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_referenceId", "s_stepSize C3", "s_scanStatus C4", "s_numberOfEntriesReturned C5", "s_positionOfTerm C6", "s_entries C7"};
    }
}
