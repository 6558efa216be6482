/*
 * Stand-in for z3950.v3.Query of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE Query of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class Query extends Z3950Type {
    public RPNQuery c_type_1;
    public RPNQuery c_type_101;

    public Query() {
    }

    public Query(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_type_1 C1", "c_type_101 C101"};
    }
}
