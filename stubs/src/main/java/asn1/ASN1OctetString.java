/*
 * Stand-in for asn1.ASN1OctetString of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on Maven
 * Central): OCTET STRING; the string types extend it with their own tags.
 */
package asn1;

public class ASN1OctetString extends ASN1Any {
    protected byte[] octets;

    public ASN1OctetString(byte[] octets) {
        this.octets = octets;
    }

    public ASN1OctetString(String text) {
        this.octets = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public ASN1OctetString(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        super(ber, checkTag);
    }

    /** The contents as text (UTF-8). */
    public String get() {
        return new String(octets, java.nio.charset.StandardCharsets.UTF_8);
    }

    public byte[] get_bytes() {
        return octets;
    }

    protected int universalTag() {
        return 4;
    }

    public void ber_decode(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        check(ber, checkTag, universalTag(), ber.is_constructed(), getClass().getName());
        if (!ber.is_constructed()) {
            octets = ber.contents_get();
            return;
        }
        // constructed form: the concatenated contents of the segments
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        BEREncoding[] parts = ber.elements_get();
        for (int i = 0; i < parts.length; i++) {
            ASN1OctetString part = new ASN1OctetString(parts[i], false);
            out.write(part.octets, 0, part.octets.length);
        }
        octets = out.toByteArray();
    }

    public BEREncoding ber_encode() {
        return ber_encode(BEREncoding.UNIVERSAL_TAG, universalTag());
    }

    public BEREncoding ber_encode(int tagType, int tag) {
        return new BEREncoding(tagType, tag, octets);
    }

    public String toString() {
        return "\"" + get() + "\"";
    }
}
