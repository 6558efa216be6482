/*
 * Stand-in for z3950.v3.TermInfo of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE TermInfo of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Integer;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class TermInfo extends Z3950Type {
    public Term s_term;
    public InternationalString s_displayTerm;
    public AttributesPlusTerm[] s_alternativeTerm;
    public ASN1Integer s_globalOccurrences;

    public TermInfo() {
    }

    public TermInfo(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_term", "s_displayTerm C0", "s_alternativeTerm C4", "s_globalOccurrences C2"};
    }
}
