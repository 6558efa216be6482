/*
 * Stand-in for z3950.v3.AttributeElement_attributeValue of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE AttributeElement_attributeValue of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Integer;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class AttributeElement_attributeValue extends Z3950Type {
    public ASN1Integer c_numeric;

    public AttributeElement_attributeValue() {
    }

    public AttributeElement_attributeValue(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_numeric C121"};
    }
}
