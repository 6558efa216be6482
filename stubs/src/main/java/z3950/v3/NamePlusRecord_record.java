/*
 * Stand-in for z3950.v3.NamePlusRecord_record of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE NamePlusRecord_record of the
 * Z39.50-1995 ASN.1 (CHOICE; the EXTERNAL explicitly tagged, as Z39.50 peers expect), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1External;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class NamePlusRecord_record extends Z3950Type {
    public ASN1External c_retrievalRecord;
    public DiagRec c_surrogateDiagnostic;

    public NamePlusRecord_record() {
    }

    public NamePlusRecord_record(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_retrievalRecord E1", "c_surrogateDiagnostic C2"};
    }
}
