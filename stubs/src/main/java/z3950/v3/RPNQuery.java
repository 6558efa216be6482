/*
 * Stand-in for z3950.v3.RPNQuery of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE RPNQuery of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class RPNQuery extends Z3950Type {
    public AttributeSetId s_attributeSet;
    public RPNStructure s_rpn;

    public RPNQuery() {
    }

    public RPNQuery(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_attributeSet", "s_rpn"};
    }
}
