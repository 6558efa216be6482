/*
 * Stand-in for z3950.v3.RPNStructure of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE RPNStructure of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class RPNStructure extends Z3950Type {
    public Operand c_op;
    public RPNStructure_rpnRpnOp c_rpnRpnOp;

    public RPNStructure() {
    }

    public RPNStructure(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_op C0", "c_rpnRpnOp C1"};
    }
}
