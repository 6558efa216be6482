/*
 * Stand-in for z3950.v3.DiagRec of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE DiagRec of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1External;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class DiagRec extends Z3950Type {
    public DefaultDiagFormat c_defaultFormat;
    public ASN1External c_externallyDefined;

    public DiagRec() {
    }

    public DiagRec(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_defaultFormat", "c_externallyDefined"};
    }
}
