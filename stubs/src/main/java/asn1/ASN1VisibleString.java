/*
 * Stand-in for asn1.ASN1VisibleString of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on Maven
 * Central): VisibleString (tag 26), kept as text.
 */
package asn1;

public class ASN1VisibleString extends ASN1OctetString {

    public ASN1VisibleString(String text) {
        super(text);
    }

    public ASN1VisibleString(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        super(ber, checkTag);
    }

    protected int universalTag() {
        return 26;
    }
}
