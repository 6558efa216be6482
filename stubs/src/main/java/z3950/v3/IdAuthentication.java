/*
 * Stand-in for z3950.v3.IdAuthentication of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE IdAuthentication of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Null;
import asn1.ASN1VisibleString;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class IdAuthentication extends Z3950Type {
    public ASN1VisibleString c_open;
    public IdAuthentication_idPass c_idPass;
    public ASN1Null c_anonymous;

    public IdAuthentication() {
    }

    public IdAuthentication(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_open", "c_idPass", "c_anonymous"};
    }
}
