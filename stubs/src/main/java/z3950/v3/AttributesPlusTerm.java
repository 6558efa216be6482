/*
 * Stand-in for z3950.v3.AttributesPlusTerm of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE AttributesPlusTerm of the
 * Z39.50-1995 ASN.1 (SEQ C102), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class AttributesPlusTerm extends Z3950Type {
    public AttributeList s_attributes;
    public Term s_term;

    public AttributesPlusTerm() {
    }

    public AttributesPlusTerm(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ C102", "s_attributes", "s_term"};
    }
}
