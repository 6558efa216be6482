/*
 * Stand-in for z3950.v3.Close of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE Close of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class Close extends Z3950Type {
    public ReferenceId s_referenceId;
    public CloseReason s_closeReason;

    public Close() {
    }

    public Close(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_referenceId", "s_closeReason"};
    }
}
