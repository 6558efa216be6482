/*
 * Stand-in for asn1.ASN1Integer of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on Maven
 * Central): INTEGER.
 */
package asn1;

public class ASN1Integer extends ASN1Any {
    private int value;

    public ASN1Integer(int value) {
        this.value = value;
    }

    public ASN1Integer(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        super(ber, checkTag);
    }

    public int get() {
        return value;
    }

    public void ber_decode(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        check(ber, checkTag, 2, false, "ASN1Integer");
        byte[] c = ber.contents_get();
        if (c.length == 0 || c.length > 4) {
            throw new ASN1Exception("ASN1Integer: bad length " + c.length);
        }
        int v = c[0];
        for (int i = 1; i < c.length; i++) {
            v = (v << 8) | (c[i] & 0xFF);
        }
        value = v;
    }

    public BEREncoding ber_encode() {
        return ber_encode(BEREncoding.UNIVERSAL_TAG, 2);
    }

    public BEREncoding ber_encode(int tagType, int tag) {
        int n = 4;
        while (n > 1 && ((value >> (8 * (n - 1) - 1)) == 0 || (value >> (8 * (n - 1) - 1)) == -1)) {
            n--;
        }
        byte[] c = new byte[n];
        for (int i = 0; i < n; i++) {
            c[i] = (byte) (value >> (8 * (n - 1 - i)));
        }
        return new BEREncoding(tagType, tag, c);
    }

    public String toString() {
        return String.valueOf(value);
    }
}
