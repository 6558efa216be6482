/*
 * Stand-in for asn1.ASN1External of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on Maven
 * Central): EXTERNAL: a direct reference (record syntax OID) and octet-aligned data, or one
 * ASN.1 value kept as its encoding.
 */
package asn1;

public class ASN1External extends ASN1Any {
    public ASN1ObjectIdentifier s_direct_reference;
    public ASN1Integer s_indirect_reference;
    public ASN1OctetString c_octet_aligned;
    public BEREncoding c_single_ASN1_type;

    public ASN1External() {
    }

    public ASN1External(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        super(ber, checkTag);
    }

    public void ber_decode(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        check(ber, checkTag, 8, true, "ASN1External");
        BEREncoding[] e = ber.elements_get();
        for (int i = 0; i < e.length; i++) {
            if (e[i].has_tag(BEREncoding.UNIVERSAL_TAG, 6)) {
                s_direct_reference = new ASN1ObjectIdentifier(e[i], true);
            } else if (e[i].has_tag(BEREncoding.UNIVERSAL_TAG, 2)) {
                s_indirect_reference = new ASN1Integer(e[i], true);
            } else if (e[i].has_tag(BEREncoding.CONTEXT_SPECIFIC_TAG, 1)) {
                c_octet_aligned = new ASN1OctetString(e[i], false);
            } else if (e[i].has_tag(BEREncoding.CONTEXT_SPECIFIC_TAG, 0) && e[i].is_constructed()
                    && e[i].elements_get().length == 1) {
                c_single_ASN1_type = e[i].elements_get()[0];
            }
        }
        if (c_octet_aligned == null && c_single_ASN1_type == null) {
            throw new ASN1Exception("ASN1External: no supported encoding");
        }
    }

    public BEREncoding ber_encode() throws ASN1Exception {
        return ber_encode(BEREncoding.UNIVERSAL_TAG, 8);
    }

    public BEREncoding ber_encode(int tagType, int tag) throws ASN1Exception {
        java.util.List e = new java.util.ArrayList();
        if (s_direct_reference != null) {
            e.add(s_direct_reference.ber_encode());
        }
        if (s_indirect_reference != null) {
            e.add(s_indirect_reference.ber_encode());
        }
        if (c_octet_aligned != null) {
            e.add(c_octet_aligned.ber_encode(BEREncoding.CONTEXT_SPECIFIC_TAG, 1));
        } else if (c_single_ASN1_type != null) {
            e.add(new BEREncoding(BEREncoding.CONTEXT_SPECIFIC_TAG, 0, new BEREncoding[] {c_single_ASN1_type}));
        } else {
            throw new ASN1Exception("ASN1External: no encoding set");
        }
        return new BEREncoding(tagType, tag, (BEREncoding[]) e.toArray(new BEREncoding[e.size()]));
    }

    public String toString() {
        return "{direct-reference " + s_direct_reference + ", encoding "
                + (c_octet_aligned != null ? "{octet-aligned " + c_octet_aligned.get_bytes().length + " octets}"
                        : "{single-ASN1-type " + c_single_ASN1_type + "}") + "}";
    }
}
