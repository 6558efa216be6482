/*
 * Stand-in for z3950.v3.SortRequest of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE SortRequest of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class SortRequest extends Z3950Type {
    public ReferenceId s_referenceId;
    public InternationalString[] s_inputResultSetNames;
    public InternationalString s_sortedResultSetName;

    public SortRequest() {
    }

    public SortRequest(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_referenceId", "s_inputResultSetNames C3", "s_sortedResultSetName C4"};
    }
}
