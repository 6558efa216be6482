/*
 * Stand-in for z3950.v3.AttributeList of the JAFER Z39.50 toolkit (not on Maven Central): the type AttributeList of the
 * Z39.50-1995 ASN.1 (WRAP C44), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class AttributeList extends Z3950Type {
    public AttributeElement[] value;

    public AttributeList() {
    }

    public AttributeList(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"WRAP C44", "value"};
    }
}
