/*
 * Stand-in for z3950.v3.ListStatuses of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE OF ListStatuses of the
 * Z39.50-1995 ASN.1 (SEQOF), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class ListStatuses extends Z3950Type {
    public ListStatuses1[] value;

    public ListStatuses() {
    }

    public ListStatuses(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQOF", "value"};
    }
}
