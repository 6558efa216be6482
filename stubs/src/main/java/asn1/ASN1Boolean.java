/*
 * Stand-in for asn1.ASN1Boolean of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on Maven
 * Central): BOOLEAN.
 */
package asn1;

public class ASN1Boolean extends ASN1Any {
    private boolean value;

    public ASN1Boolean(boolean value) {
        this.value = value;
    }

    public ASN1Boolean(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        super(ber, checkTag);
    }

    public boolean get() {
        return value;
    }

    public void ber_decode(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        check(ber, checkTag, 1, false, "ASN1Boolean");
        if (ber.contents_get().length != 1) {
            throw new ASN1Exception("ASN1Boolean: bad length");
        }
        value = ber.contents_get()[0] != 0;
    }

    public BEREncoding ber_encode() {
        return ber_encode(BEREncoding.UNIVERSAL_TAG, 1);
    }

    public BEREncoding ber_encode(int tagType, int tag) {
        return new BEREncoding(tagType, tag, new byte[] {(byte) (value ? 0xFF : 0)});
    }

    public String toString() {
        return value ? "true" : "false";
    }
}
