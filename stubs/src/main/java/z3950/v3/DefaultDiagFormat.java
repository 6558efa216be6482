/*
 * Stand-in for z3950.v3.DefaultDiagFormat of the JAFER Z39.50 toolkit (not on Maven Central): the SEQUENCE DefaultDiagFormat of the
 * Z39.50-1995 ASN.1 (SEQ), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Integer;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class DefaultDiagFormat extends Z3950Type {
    public ASN1ObjectIdentifier s_diagnosticSetId;
    public ASN1Integer s_condition;
    public DefaultDiagFormat_addinfo s_addinfo;

    public DefaultDiagFormat() {
    }

    public DefaultDiagFormat(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"SEQ", "s_diagnosticSetId", "s_condition", "s_addinfo"};
    }
}
