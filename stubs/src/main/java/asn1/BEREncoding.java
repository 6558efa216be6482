/*
 * Stand-in for asn1.BEREncoding of the ASN.1 runtime bundled with the JAFER Z39.50 toolkit (not on
 * Maven Central): one BER element (tag, length, contents), read from and written to streams.
 * Definite lengths are written; definite and indefinite lengths are read.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BEREncoding {

    public static final int UNIVERSAL_TAG = 0x00;
    public static final int APPLICATION_TAG = 0x40;
    public static final int CONTEXT_SPECIFIC_TAG = 0x80;
    public static final int PRIVATE_TAG = 0xC0;

    private final int tagType;
    private final int tagNumber;
    private final byte[] contents;           // primitive contents, or null
    private final BEREncoding[] elements;    // constructed elements, or null

    public BEREncoding(int tagType, int tagNumber, byte[] contents) {
        this.tagType = tagType;
        this.tagNumber = tagNumber;
        this.contents = contents;
        this.elements = null;
    }

    public BEREncoding(int tagType, int tagNumber, BEREncoding[] elements) {
        this.tagType = tagType;
        this.tagNumber = tagNumber;
        this.contents = null;
        this.elements = elements;
    }

    public int tag_type_get() {
        return tagType;
    }

    public int tag_get() {
        return tagNumber;
    }

    public boolean is_constructed() {
        return elements != null;
    }

    public byte[] contents_get() {
        return contents;
    }

    public BEREncoding[] elements_get() {
        return elements;
    }

    /** True when this element carries the given tag. */
    public boolean has_tag(int type, int number) {
        return tagType == type && tagNumber == number;
    }

    /**
     * Reads one element from the stream. Returns null at end of stream before the first byte.
     */
    public static BEREncoding input(InputStream in) throws IOException, ASN1Exception {
        int first = in.read();
        if (first < 0) {
            return null;
        }
        return read(first, in);
    }

    private static BEREncoding read(int first, InputStream in) throws IOException, ASN1Exception {
        int type = first & 0xC0;
        boolean constructed = (first & 0x20) != 0;
        int number = first & 0x1F;
        if (number == 0x1F) {
            number = 0;
            int b;
            do {
                b = next(in);
                number = (number << 7) | (b & 0x7F);
            } while ((b & 0x80) != 0);
        }
        int len = next(in);
        if (len == 0x80) {
            if (!constructed) {
                throw new ASN1Exception("BER: indefinite length on a primitive element");
            }
            List list = new ArrayList();
            for (;;) {
                int b = next(in);
                if (b == 0) {
                    next(in);
                    break;
                }
                list.add(read(b, in));
            }
            return new BEREncoding(type, number, (BEREncoding[]) list.toArray(new BEREncoding[list.size()]));
        }
        if ((len & 0x80) != 0) {
            int n = len & 0x7F;
            if (n > 4) {
                throw new ASN1Exception("BER: length too long");
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | next(in);
            }
            if (len < 0) {
                throw new ASN1Exception("BER: bad length");
            }
        }
        byte[] body = new byte[len];
        int off = 0;
        while (off < len) {
            int r = in.read(body, off, len - off);
            if (r < 0) {
                throw new ASN1Exception("BER: unexpected end of data");
            }
            off += r;
        }
        if (!constructed) {
            return new BEREncoding(type, number, body);
        }
        java.io.ByteArrayInputStream sub = new java.io.ByteArrayInputStream(body);
        List list = new ArrayList();
        int b;
        while ((b = sub.read()) >= 0) {
            list.add(read(b, sub));
        }
        return new BEREncoding(type, number, (BEREncoding[]) list.toArray(new BEREncoding[list.size()]));
    }

    private static int next(InputStream in) throws IOException, ASN1Exception {
        int b = in.read();
        if (b < 0) {
            throw new ASN1Exception("BER: unexpected end of data");
        }
        return b;
    }

    /** Writes the complete encoding. */
    public void output(OutputStream out) throws IOException {
        out.write(encoding_get());
    }

    /** The complete encoding: identifier, length and contents octets. */
    public byte[] encoding_get() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                byte[] e = elements[i].encoding_get();
                body.write(e, 0, e.length);
            }
        } else {
            body.write(contents, 0, contents.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int id = tagType | (elements != null ? 0x20 : 0);
        if (tagNumber < 0x1F) {
            out.write(id | tagNumber);
        } else {
            out.write(id | 0x1F);
            int shift = 28;
            while (shift > 0 && (tagNumber >>> shift) == 0) {
                shift -= 7;
            }
            for (; shift > 0; shift -= 7) {
                out.write(0x80 | ((tagNumber >>> shift) & 0x7F));
            }
            out.write(tagNumber & 0x7F);
        }
        int len = body.size();
        if (len < 0x80) {
            out.write(len);
        } else {
            int n = len > 0xFFFFFF ? 4 : len > 0xFFFF ? 3 : len > 0xFF ? 2 : 1;
            out.write(0x80 | n);
            for (int i = n - 1; i >= 0; i--) {
                out.write((len >>> (8 * i)) & 0xFF);
            }
        }
        byte[] b = body.toByteArray();
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('[').append(tagType == UNIVERSAL_TAG ? "UNIVERSAL " : tagType == APPLICATION_TAG ? "APPLICATION "
                : tagType == CONTEXT_SPECIFIC_TAG ? "" : "PRIVATE ").append(tagNumber).append(']');
        if (elements != null) {
            sb.append('{');
            for (int i = 0; i < elements.length; i++) {
                sb.append(i == 0 ? "" : ",").append(elements[i]);
            }
            sb.append('}');
        } else {
            sb.append('\'');
            for (int i = 0; i < contents.length; i++) {
                sb.append(Integer.toHexString((contents[i] & 0xFF) | 0x100).substring(1));
            }
            sb.append("'H");
        }
        return sb.toString();
    }
}
