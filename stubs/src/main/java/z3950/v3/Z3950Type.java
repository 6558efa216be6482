/*
 * Part of the stand-in for the z3950.v3 protocol classes of the JAFER Z39.50 toolkit (not on Maven
 * Central). Not a class of that library: the shared BER encoder and decoder of the stand-in's
 * Z39.50 types. Each type lists its layout in layout(): the first entry is the kind and own tag
 * ("SEQ", "SEQ C102", "CHOICE", "WRAP C105", "SEQOF"), the others its fields in order, each with
 * an optional tag: "Cn" implicit context tag n (explicit for a CHOICE), "En" explicit context tag n.
 */
package z3950.v3;

import asn1.ASN1Any;
import asn1.ASN1Exception;
import asn1.BEREncoding;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Z3950Type extends ASN1Any {

    private static final int CTX = BEREncoding.CONTEXT_SPECIFIC_TAG;

    protected abstract String[] layout();

    public Z3950Type() {
    }

    private String kind() {
        return layout()[0].split(" ")[0];
    }

    private String ownTag() {
        String[] k = layout()[0].split(" ");
        return k.length > 1 ? k[1] : null;
    }

    private Field field(String entry) throws ASN1Exception {
        try {
            return getClass().getField(entry.split(" ")[0]);
        } catch (NoSuchFieldException e) {
            throw new ASN1Exception("no field " + entry + " in " + getClass().getName());
        }
    }

    private static String tagOf(String entry) {
        String[] k = entry.split(" ");
        return k.length > 1 ? k[1] : null;
    }

    private Object get(Field f) {
        try {
            return f.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(Field f, Object v) {
        try {
            f.set(this, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isChoice(Class type) {
        return !type.isArray() && Z3950Type.class.isAssignableFrom(type) && "CHOICE".equals(proto(type).kind());
    }

    private static Z3950Type proto(Class type) {
        try {
            return (Z3950Type) type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }

    private static boolean explicit(String tag, Class type) {
        return tag != null && (tag.charAt(0) == 'E' || isChoice(type));
    }

    private static int num(String tag) {
        return Integer.parseInt(tag.substring(1));
    }

    // ------------------------------------------------------------------ encoding

    public BEREncoding ber_encode() throws ASN1Exception {
        String k = kind();
        if (k.equals("CHOICE")) {
            String[] l = layout();
            for (int i = 1; i < l.length; i++) {
                Field f = field(l[i]);
                Object v = get(f);
                if (v != null) {
                    return encode(v, f.getType(), tagOf(l[i]));
                }
            }
            throw new ASN1Exception(getClass().getName() + ": no choice set");
        }
        String t = ownTag();
        if (t != null && t.charAt(0) == 'E') {
            return new BEREncoding(CTX, num(t), new BEREncoding[] {encodeBody(BEREncoding.UNIVERSAL_TAG, 16, null)});
        }
        return t == null ? encodeBody(BEREncoding.UNIVERSAL_TAG, 16, null) : encodeBody(CTX, num(t), t);
    }

    public BEREncoding ber_encode(int tagType, int tag) throws ASN1Exception {
        if (kind().equals("CHOICE")) {
            return new BEREncoding(tagType, tag, new BEREncoding[] {ber_encode()});
        }
        return encodeBody(tagType, tag, "C" + tag);
    }

    private BEREncoding encodeBody(int tagType, int tag, String implicitTag) throws ASN1Exception {
        String[] l = layout();
        String k = kind();
        if (k.equals("WRAP")) {
            Field f = field(l[1]);
            Object v = get(f);
            if (v == null) {
                throw new ASN1Exception(getClass().getName() + ": no value");
            }
            if (implicitTag == null) {
                return encode(v, f.getType(), null);
            }
            // an implicit tag replaces the value's own tag
            if (v.getClass().isArray()) {
                return new BEREncoding(tagType, tag, encodeAll(v));
            }
            return ((ASN1Any) v).ber_encode(tagType, tag);
        }
        if (k.equals("SEQOF")) {
            return new BEREncoding(tagType, tag, encodeAll(get(field(l[1]))));
        }
        List out = new ArrayList();
        for (int i = 1; i < l.length; i++) {
            Field f = field(l[i]);
            Object v = get(f);
            if (v != null) {
                out.add(encode(v, f.getType(), tagOf(l[i])));
            }
        }
        return new BEREncoding(tagType, tag, (BEREncoding[]) out.toArray(new BEREncoding[out.size()]));
    }

    private static BEREncoding[] encodeAll(Object array) throws ASN1Exception {
        int n = array == null ? 0 : Array.getLength(array);
        BEREncoding[] e = new BEREncoding[n];
        for (int i = 0; i < n; i++) {
            Object v = Array.get(array, i);
            if (v == null) {
                throw new ASN1Exception("null element in SEQUENCE OF");
            }
            e[i] = encode(v, array.getClass().getComponentType(), null);
        }
        return e;
    }

    private static BEREncoding encode(Object v, Class type, String tag) throws ASN1Exception {
        BEREncoding own;
        if (type.isArray()) {
            own = new BEREncoding(tag != null && !explicit(tag, type) ? CTX : BEREncoding.UNIVERSAL_TAG,
                    tag != null && !explicit(tag, type) ? num(tag) : 16, encodeAll(v));
        } else if (tag != null && !explicit(tag, type)) {
            own = ((ASN1Any) v).ber_encode(CTX, num(tag));
        } else {
            own = ((ASN1Any) v).ber_encode();
        }
        if (explicit(tag, type)) {
            return new BEREncoding(CTX, num(tag), new BEREncoding[] {own});
        }
        return own;
    }

    // ------------------------------------------------------------------ decoding

    public void ber_decode(BEREncoding ber, boolean checkTag) throws ASN1Exception {
        String[] l = layout();
        String k = kind();
        if (k.equals("CHOICE")) {
            for (int i = 1; i < l.length; i++) {
                Field f = field(l[i]);
                if (matches(ber, f.getType(), tagOf(l[i]))) {
                    set(f, decode(ber, f.getType(), tagOf(l[i]), true));
                    return;
                }
            }
            throw new ASN1Exception(getClass().getName() + ": unexpected tag [" + ber.tag_get() + "]");
        }
        String t = ownTag();
        if (t != null && t.charAt(0) == 'E') {
            if (checkTag && !ber.has_tag(CTX, num(t))) {
                throw new ASN1Exception(getClass().getName() + ": bad tag [" + ber.tag_get() + "]");
            }
            ber = inner(ber);
            t = null;
        } else if (checkTag && !(t == null ? (k.equals("WRAP") || ber.has_tag(BEREncoding.UNIVERSAL_TAG, 16))
                : ber.has_tag(CTX, num(t)))) {
            throw new ASN1Exception(getClass().getName() + ": bad tag [" + ber.tag_get() + "]");
        }
        if (k.equals("WRAP")) {
            Field f = field(l[1]);
            boolean tagged = t != null || !checkTag;
            if (f.getType().isArray()) {
                set(f, decodeAll(ber, f.getType()));
            } else {
                set(f, decode(ber, f.getType(), null, !tagged));
            }
            return;
        }
        if (!ber.is_constructed()) {
            throw new ASN1Exception(getClass().getName() + ": expected a constructed encoding");
        }
        if (k.equals("SEQOF")) {
            Field f = field(l[1]);
            set(f, decodeAll(ber, f.getType()));
            return;
        }
        BEREncoding[] e = ber.elements_get();
        int next = 1;
        for (int i = 0; i < e.length; i++) {
            for (int j = next; j < l.length; j++) {
                Field f = field(l[j]);
                if (matches(e[i], f.getType(), tagOf(l[j]))) {
                    set(f, decode(e[i], f.getType(), tagOf(l[j]), true));
                    next = j + 1;
                    break;
                }
            }
        }
    }

    private static BEREncoding inner(BEREncoding ber) throws ASN1Exception {
        if (!ber.is_constructed() || ber.elements_get().length != 1) {
            throw new ASN1Exception("explicit tag [" + ber.tag_get() + "] without one element");
        }
        return ber.elements_get()[0];
    }

    private static Object decodeAll(BEREncoding ber, Class arrayType) throws ASN1Exception {
        if (!ber.is_constructed()) {
            throw new ASN1Exception("SEQUENCE OF: expected a constructed encoding");
        }
        BEREncoding[] e = ber.elements_get();
        Class c = arrayType.getComponentType();
        Object a = Array.newInstance(c, e.length);
        for (int i = 0; i < e.length; i++) {
            Array.set(a, i, decode(e[i], c, null, true));
        }
        return a;
    }

    private static Object decode(BEREncoding ber, Class type, String tag, boolean checkTag) throws ASN1Exception {
        if (explicit(tag, type)) {
            ber = inner(ber);
        } else if (tag != null) {
            checkTag = false;
        }
        if (type.isArray()) {
            return decodeAll(ber, type);
        }
        if (Z3950Type.class.isAssignableFrom(type)) {
            Z3950Type v = proto(type);
            v.ber_decode(ber, checkTag);
            return v;
        }
        try {
            return type.getConstructor(BEREncoding.class, boolean.class).newInstance(ber, Boolean.valueOf(checkTag));
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof ASN1Exception) {
                throw (ASN1Exception) e.getCause();
            }
            throw new ASN1Exception(String.valueOf(e.getCause()));
        } catch (Exception e) {
            throw new ASN1Exception("cannot decode " + type.getName() + ": " + e);
        }
    }

    /** Whether an element with this encoding's tag can be a value of the type under the tag. */
    private static boolean matches(BEREncoding ber, Class type, String tag) {
        if (tag != null) {
            return ber.has_tag(CTX, num(tag));
        }
        if (type.isArray()) {
            return ber.has_tag(BEREncoding.UNIVERSAL_TAG, 16);
        }
        if (!Z3950Type.class.isAssignableFrom(type)) {
            return ber.tag_type_get() == BEREncoding.UNIVERSAL_TAG && ber.tag_get() == universalTag(type);
        }
        Z3950Type p = proto(type);
        String[] l = p.layout();
        String k = p.kind();
        if (k.equals("CHOICE")) {
            for (int i = 1; i < l.length; i++) {
                try {
                    if (matches(ber, p.field(l[i]).getType(), tagOf(l[i]))) {
                        return true;
                    }
                } catch (ASN1Exception e) {
                    return false;
                }
            }
            return false;
        }
        String t = p.ownTag();
        if (t != null) {
            return ber.has_tag(CTX, num(t));
        }
        if (k.equals("WRAP")) {
            try {
                return matches(ber, p.field(l[1]).getType(), null);
            } catch (ASN1Exception e) {
                return false;
            }
        }
        return ber.has_tag(BEREncoding.UNIVERSAL_TAG, 16);
    }

    private static int universalTag(Class type) {
        String n = type.getSimpleName();
        if (n.equals("ASN1Boolean")) return 1;
        if (n.equals("ASN1Integer")) return 2;
        if (n.equals("ASN1BitString")) return 3;
        if (n.equals("ASN1OctetString")) return 4;
        if (n.equals("ASN1Null")) return 5;
        if (n.equals("ASN1ObjectIdentifier")) return 6;
        if (n.equals("ASN1External")) return 8;
        if (n.equals("ASN1VisibleString")) return 26;
        if (n.equals("ASN1GeneralString")) return 27;
        return -1;
    }

    // ------------------------------------------------------------------ text

    public String toString() {
        String[] l = layout();
        String k = kind();
        if (k.equals("WRAP") || k.equals("SEQOF")) {
            return text(get(fieldOrNull(l[1])));
        }
        StringBuffer sb = new StringBuffer("{");
        boolean first = true;
        for (int i = 1; i < l.length; i++) {
            Object v = get(fieldOrNull(l[i]));
            if (v != null) {
                sb.append(first ? "" : ", ").append(l[i].split(" ")[0].substring(2)).append(' ').append(text(v));
                first = false;
            }
        }
        return sb.append('}').toString();
    }

    private Field fieldOrNull(String entry) {
        try {
            return field(entry);
        } catch (ASN1Exception e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    private static String text(Object v) {
        if (v == null || !v.getClass().isArray()) {
            return String.valueOf(v);
        }
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < Array.getLength(v); i++) {
            sb.append(i == 0 ? "" : ", ").append(text(Array.get(v, i)));
        }
        return sb.append('}').toString();
    }
}
