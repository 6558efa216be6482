/*
 * Stand-in for z3950.v3.DefaultDiagFormat_addinfo of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE DefaultDiagFormat_addinfo of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1VisibleString;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class DefaultDiagFormat_addinfo extends Z3950Type {
    public ASN1VisibleString c_v2Addinfo;
    public InternationalString c_v3Addinfo;

    public DefaultDiagFormat_addinfo() {
    }

    public DefaultDiagFormat_addinfo(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_v2Addinfo", "c_v3Addinfo"};
    }
}
