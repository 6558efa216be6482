/*
 * Stand-in for asn1.ASN1GeneralString of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on Maven
 * Central): GeneralString (tag 27), kept as text.
 */
package asn1;

public class ASN1GeneralString extends ASN1OctetString {

    public ASN1GeneralString(String text) {
        super(text);
    }

    public ASN1GeneralString(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        super(ber, checkTag);
    }

    protected int universalTag() {
        return 27;
    }
}
