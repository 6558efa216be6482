/*
 * Stand-in for z3950.v3.ResultSetId of the JAFER Z39.50 toolkit (not on Maven Central): the type ResultSetId of the
 * Z39.50-1995 ASN.1 (WRAP C31), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class ResultSetId extends Z3950Type {
    public InternationalString value;

    public ResultSetId() {
    }

    public ResultSetId(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"WRAP C31", "value"};
    }
}
