/*
 * Stand-in for z3950.v3.IdAuthentication_idPass of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE IdAuthentication_idPass of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Exception;
import asn1.BEREncoding;

public class IdAuthentication_idPass extends Z3950Type {
    public InternationalString s_groupId;
    public InternationalString s_userId;
    public InternationalString s_password;

    public IdAuthentication_idPass() {
    }

    public IdAuthentication_idPass(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_groupId C0", "s_userId C1", "s_password C2"};
    }
}
