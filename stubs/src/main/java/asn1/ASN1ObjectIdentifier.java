/*
 * Stand-in for asn1.ASN1ObjectIdentifier of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on Maven
 * Central): OBJECT IDENTIFIER.
 */
package asn1;

public class ASN1ObjectIdentifier extends ASN1Any {
    private int[] value;

    public ASN1ObjectIdentifier(int[] value) {
        this.value = value;
    }

    public ASN1ObjectIdentifier(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        super(ber, checkTag);
    }

    public int[] get() {
        return value;
    }

    public void ber_decode(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        check(ber, checkTag, 6, false, "ASN1ObjectIdentifier");
        byte[] c = ber.contents_get();
        java.util.List arcs = new java.util.ArrayList();
        int v = 0;
        for (int i = 0; i < c.length; i++) {
            v = (v << 7) | (c[i] & 0x7F);
            if ((c[i] & 0x80) == 0) {
                if (arcs.isEmpty()) {
                    int first = Math.min(v / 40, 2);
                    arcs.add(Integer.valueOf(first));
                    arcs.add(Integer.valueOf(v - 40 * first));
                } else {
                    arcs.add(Integer.valueOf(v));
                }
                v = 0;
            }
        }
        value = new int[arcs.size()];
        for (int i = 0; i < value.length; i++) {
            value[i] = ((Integer) arcs.get(i)).intValue();
        }
    }

    public BEREncoding ber_encode() throws ASN1Exception {
        return ber_encode(BEREncoding.UNIVERSAL_TAG, 6);
    }

    public BEREncoding ber_encode(int tagType, int tag) throws ASN1Exception {
        if (value == null || value.length < 2) {
            throw new ASN1Exception("ASN1ObjectIdentifier: fewer than two arcs");
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 1; i < value.length; i++) {
            int arc = (i == 1) ? value[0] * 40 + value[1] : value[i];
            int shift = 28;
            while (shift > 0 && (arc >>> shift) == 0) {
                shift -= 7;
            }
            for (; shift > 0; shift -= 7) {
                out.write(0x80 | ((arc >>> shift) & 0x7F));
            }
            out.write(arc & 0x7F);
        }
        return new BEREncoding(tagType, tag, out.toByteArray());
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; value != null && i < value.length; i++) {
            sb.append(i == 0 ? "" : ".").append(value[i]);
        }
        return sb.toString();
    }
}
