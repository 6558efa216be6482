/*
 * Stand-in for z3950.v3.ProtocolVersion of the JAFER Z39.50 toolkit (not on Maven Central): the type ProtocolVersion of the
 * Z39.50-1995 ASN.1 (WRAP C3), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1BitString;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class ProtocolVersion extends Z3950Type {
    public ASN1BitString value;

    public ProtocolVersion() {
    }

    public ProtocolVersion(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"WRAP C3", "value"};
    }
}
