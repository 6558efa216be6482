/*
 * Stand-in for z3950.v3.Options of the JAFER Z39.50 toolkit (not on Maven Central): the type Options of the
 * Z39.50-1995 ASN.1 (WRAP C4), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1BitString;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class Options extends Z3950Type {
    public ASN1BitString value;

    public Options() {
    }

    public Options(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"WRAP C4", "value"};
    }
}
