/*
 * Stand-in for z3950.v3.AttributeElement of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE AttributeElement of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Integer;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class AttributeElement extends Z3950Type {
    public AttributeSetId s_attributeSet;
    public ASN1Integer s_attributeType;
    public AttributeElement_attributeValue s_attributeValue;

    public AttributeElement() {
    }

    public AttributeElement(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_attributeSet C1", "s_attributeType C120", "s_attributeValue"};
    }
}
