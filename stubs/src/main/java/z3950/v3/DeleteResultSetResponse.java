/*
 * Stand-in for z3950.v3.DeleteResultSetResponse of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE DeleteResultSetResponse of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class DeleteResultSetResponse extends Z3950Type {
    public ReferenceId s_referenceId;
    public DeleteSetStatus s_deleteOperationStatus;
    public ListStatuses s_deleteListStatuses;

    public DeleteResultSetResponse() {
    }

    public DeleteResultSetResponse(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_referenceId", "s_deleteOperationStatus C0", "s_deleteListStatuses C1"};
    }
}
