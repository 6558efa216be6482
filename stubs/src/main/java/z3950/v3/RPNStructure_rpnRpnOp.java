/*
 * Stand-in for z3950.v3.RPNStructure_rpnRpnOp of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE RPNStructure_rpnRpnOp of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class RPNStructure_rpnRpnOp extends Z3950Type {
    public RPNStructure s_rpn1;
    public RPNStructure s_rpn2;
    public Operator s_op;

    public RPNStructure_rpnRpnOp() {
    }

    public RPNStructure_rpnRpnOp(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_rpn1", "s_rpn2", "s_op"};
    }
}
