/*
 * Stand-in for z3950.v3.ListStatuses1 of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE ListStatuses1 of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class ListStatuses1 extends Z3950Type {
    public ResultSetId s_id;
    public DeleteSetStatus s_status;

    public ListStatuses1() {
    }

    public ListStatuses1(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_id", "s_status"};
    }
}
