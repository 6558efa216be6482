/*
 * Stand-in for z3950.v3.CloseReason of the JAFER Z39.50 toolkit (not on Maven Central): the type CloseReason of the
 * Z39.50-1995 ASN.1 (WRAP C211), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Integer;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class CloseReason extends Z3950Type {
    public ASN1Integer value;

    public CloseReason() {
    }

    public CloseReason(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"WRAP C211", "value"};
    }
}
