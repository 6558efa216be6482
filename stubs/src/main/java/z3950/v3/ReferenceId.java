/*
 * Stand-in for z3950.v3.ReferenceId of the JAFER Z39.50 toolkit (not on Maven Central): the type ReferenceId of the
 * Z39.50-1995 ASN.1 (WRAP C2), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1OctetString;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class ReferenceId extends Z3950Type {
    public ASN1OctetString value;

    public ReferenceId() {
    }

    public ReferenceId(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"WRAP C2", "value"};
    }
}
