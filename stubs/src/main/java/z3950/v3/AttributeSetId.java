/*
 * Stand-in for z3950.v3.AttributeSetId of the JAFER Z39.50 toolkit (not on Maven Central): the type AttributeSetId of the
 * Z39.50-1995 ASN.1 (WRAP), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class AttributeSetId extends Z3950Type {
    public ASN1ObjectIdentifier value;

    public AttributeSetId() {
    }

    public AttributeSetId(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"WRAP", "value"};
    }
}
