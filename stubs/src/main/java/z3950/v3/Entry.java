/*
 * Stand-in for z3950.v3.Entry of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE Entry of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class Entry extends Z3950Type {
    public TermInfo c_termInfo;
    public DiagRec c_surrogateDiagnostic;

    public Entry() {
    }

    public Entry(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_termInfo C1", "c_surrogateDiagnostic C2"};
    }
}
