/*
 * Stand-in for z3950.v3.InternationalString of the JAFER Z39.50 toolkit (not on Maven Central): the type InternationalString of the
 * Z39.50-1995 ASN.1 (WRAP), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1GeneralString;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class InternationalString extends Z3950Type {
    public ASN1GeneralString value;

    public InternationalString() {
    }

    public InternationalString(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"WRAP", "value"};
    }
}
