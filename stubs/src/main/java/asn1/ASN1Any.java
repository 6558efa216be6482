/*
 * Stand-in for asn1.ASN1Any of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on Maven
 * Central): base of every ASN.1 value; encodes itself to BER and decodes itself from BER.
 */
package asn1;

public abstract class ASN1Any {

    public ASN1Any() {
    }

    /** Decodes the value from the encoding; checkTag false accepts an implicit tag in its place. */
    public ASN1Any(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        ber_decode(ber, checkTag);
    }

    public abstract void ber_decode(BEREncoding ber, boolean checkTag) throws ASN1Exception;

    /** Encodes with the type's own tag. */
    public abstract BEREncoding ber_encode() throws ASN1Exception;

    /** Encodes with an implicit tag in place of the type's own. */
    public abstract BEREncoding ber_encode(int tagType, int tag) throws ASN1Exception;

    protected static void check(BEREncoding ber, boolean checkTag, int tag, boolean constructed, String type)
            throws ASN1Exception {
        if (ber == null) {
            throw new ASN1Exception(type + ": no encoding");
        }
        if (checkTag && !ber.has_tag(BEREncoding.UNIVERSAL_TAG, tag)) {
            throw new ASN1Exception(type + ": bad BER tag " + ber.tag_get());
        }
        if (ber.is_constructed() != constructed) {
            throw new ASN1Exception(type + ": bad BER form");
        }
    }
}
