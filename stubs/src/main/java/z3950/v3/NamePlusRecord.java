/*
 * Stand-in for z3950.v3.NamePlusRecord of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE NamePlusRecord of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class NamePlusRecord extends Z3950Type {
    public DatabaseName s_name;
    public NamePlusRecord_record s_record;

    public NamePlusRecord() {
    }

    public NamePlusRecord(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_name C0", "s_record C1"};
    }
}
