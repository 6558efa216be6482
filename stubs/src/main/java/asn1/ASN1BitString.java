/*
 * Stand-in for asn1.ASN1BitString of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on Maven
 * Central): BIT STRING.
 */
package asn1;

public class ASN1BitString extends ASN1Any {
    private boolean[] bits;

    public ASN1BitString(boolean[] bits) {
        this.bits = bits;
    }

    public ASN1BitString(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        super(ber, checkTag);
    }

    public boolean[] get() {
        return bits;
    }

    public void ber_decode(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        check(ber, checkTag, 3, false, "ASN1BitString");
        byte[] c = ber.contents_get();
        if (c.length == 0) {
            throw new ASN1Exception("ASN1BitString: empty");
        }
        bits = new boolean[(c.length - 1) * 8 - c[0]];
        for (int i = 0; i < bits.length; i++) {
            bits[i] = (c[1 + i / 8] & (0x80 >> (i % 8))) != 0;
        }
    }

    public BEREncoding ber_encode() {
        return ber_encode(BEREncoding.UNIVERSAL_TAG, 3);
    }

    public BEREncoding ber_encode(int tagType, int tag) {
        byte[] c = new byte[1 + (bits.length + 7) / 8];
        c[0] = (byte) ((8 - bits.length % 8) % 8);
        for (int i = 0; i < bits.length; i++) {
            if (bits[i]) {
                c[1 + i / 8] |= (byte) (0x80 >> (i % 8));
            }
        }
        return new BEREncoding(tagType, tag, c);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("'");
        for (int i = 0; i < bits.length; i++) {
            sb.append(bits[i] ? '1' : '0');
        }
        return sb.append("'B").toString();
    }
}
