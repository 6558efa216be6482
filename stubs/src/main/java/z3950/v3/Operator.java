/*
 * Stand-in for z3950.v3.Operator of the JAFER Z39.50 toolkit (not on Maven Central): the type Operator of the
 * Z39.50-1995 ASN.1 (WRAP E46), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class Operator extends Z3950Type {
    public Operator_op value;

    public Operator() {
    }

    public Operator(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"WRAP E46", "value"};
    }
}
