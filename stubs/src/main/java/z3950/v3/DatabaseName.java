/*
 * Stand-in for z3950.v3.DatabaseName of the JAFER Z39.50 toolkit (not on Maven Central): the type DatabaseName of the
 * Z39.50-1995 ASN.1 (WRAP C105), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class DatabaseName extends Z3950Type {
    public InternationalString value;

    public DatabaseName() {
    }

    public DatabaseName(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"WRAP C105", "value"};
    }
}
