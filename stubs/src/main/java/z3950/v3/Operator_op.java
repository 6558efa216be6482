/*
 * Stand-in for z3950.v3.Operator_op of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE Operator_op of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Null;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class Operator_op extends Z3950Type {
    public ASN1Null c_and;
    public ASN1Null c_or;
    public ASN1Null c_and_not;

    public Operator_op() {
    }

    public Operator_op(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_and C0", "c_or C1", "c_and_not C2"};
    }
}
