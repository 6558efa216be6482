/*
 * Stand-in for asn1.ASN1Null of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on Maven
 * Central): NULL.
 */
package asn1;

public class ASN1Null extends ASN1Any {

    public ASN1Null() {
    }

    public ASN1Null(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        super(ber, checkTag);
    }

    public void ber_decode(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        check(ber, checkTag, 5, false, "ASN1Null");
    }

    public BEREncoding ber_encode() {
        return ber_encode(BEREncoding.UNIVERSAL_TAG, 5);
    }

    public BEREncoding ber_encode(int tagType, int tag) {
        return new BEREncoding(tagType, tag, new byte[0]);
    }

    public String toString() {
        return "NULL";
    }
}
