/*
 * Stand-in for z3950.v3.Term of the JAFER Z39.50 toolkit (not on Maven Central): the CHOICE Term of the
 * Z39.50-1995 ASN.1 (CHOICE), encoded and decoded as BER by Z3950Type.
 */
package z3950.v3;

import asn1.ASN1Integer;
import asn1.ASN1OctetString;
import asn1.ASN1Exception;
import asn1.BEREncoding;

public class Term extends Z3950Type {
    public ASN1OctetString c_general;
    public ASN1Integer c_numeric;
    public InternationalString c_characterString;

    public Term() {
    }

    public Term(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    protected String[] layout() {
        return new String[] {"CHOICE", "c_general C45", "c_numeric C215", "c_characterString C216"};
    }
}
