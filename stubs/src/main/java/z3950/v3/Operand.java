/*
 * Stand-in for z3950.v3.Operand of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE Operand of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class Operand extends Z3950Type {
    public AttributesPlusTerm c_attrTerm;
    public ResultSetId c_resultSet;

    public Operand() {
    }

    public Operand(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_attrTerm", "c_resultSet"};
    }
}
