/*
 * Stand-in for z3950.v3.DeleteResultSetRequest of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE DeleteResultSetRequest of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Integer;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class DeleteResultSetRequest extends Z3950Type {
    public ReferenceId s_referenceId;
    public ASN1Integer s_deleteFunction;
    public ResultSetId[] s_resultSetList;

    public DeleteResultSetRequest() {
    }

    public DeleteResultSetRequest(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_referenceId", "s_deleteFunction C32", "s_resultSetList"};
    }
}
