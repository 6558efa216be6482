/*
 * Stand-in for z3950.v3.ListEntries of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE ListEntries of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class ListEntries extends Z3950Type {
    public Entry[] s_entries;
    public DiagRec[] s_nonsurrogateDiagnostics;

    public ListEntries() {
    }

    public ListEntries(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_entries C1", "s_nonsurrogateDiagnostics C2"};
    }
}
