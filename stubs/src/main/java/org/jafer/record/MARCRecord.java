/*
 * Stand-in for org.jafer.record.MARCRecord of the JAFER Z39.50 toolkit (not on Maven Central): one
 * MARC 21 record, read from ISO 2709 bytes or from its MARC XML form, written as either, and wrapped
 * in the EXTERNAL that carries it in a Z39.50 response. Leader position 9 'a' means UTF-8 text;
 * otherwise the bytes are kept one-to-one (ISO-8859-1).
 */
package org.jafer.record;

import asn1.ASN1Exception;
import asn1.ASN1External;
import asn1.ASN1ObjectIdentifier;
import asn1.ASN1OctetString;
import asn1.BEREncoding;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.jafer.conf.Config;
import org.jafer.util.JaferException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MARCRecord {
    private static final byte FT = 0x1E;   // field terminator
    private static final byte RT = 0x1D;   // record terminator
    private static final byte SF = 0x1F;   // subfield delimiter

    private final String databaseName;
    private final byte[] data;

    public MARCRecord(String databaseName, byte[] data) throws JaferException {
        this.databaseName = databaseName;
        if (data == null || data.length < 25) {
            throw new RecordException("MARC record is missing or shorter than its leader");
        }
        this.data = data;
        getXML(org.jafer.util.xml.DOMFactory.newDocument()); // validates the structure
    }

    /** Builds the record from the MARC XML element that getXML writes. */
    public MARCRecord(String databaseName, Node marcXml) throws JaferException {
        this.databaseName = databaseName;
        this.data = build(marcXml);
    }

    public byte[] getDataBytes() {
        return data;
    }

    /** The record as the EXTERNAL of a retrieval record: MARC 21 syntax, octet-aligned bytes. */
    public BEREncoding getBER() throws ASN1Exception {
        ASN1External ext = new ASN1External();
        ext.s_direct_reference = new ASN1ObjectIdentifier(Config.OID_MARC21);
        ext.c_octet_aligned = new ASN1OctetString(data);
        return ext.ber_encode();
    }

    private static Charset charset(byte[] leader) {
        return leader[9] == 'a' ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
    }

    /** The record as MARC XML: marc21 / leader, controlfield, datafield / subfield. */
    public Node getXML(Document doc) throws RecordException {
        try {
            Charset cs = charset(data);
            Element root = doc.createElement("marc21");
            root.setAttribute("dbName", databaseName);
            Element leader = doc.createElement("leader");
            leader.appendChild(doc.createTextNode(new String(data, 0, 24, StandardCharsets.ISO_8859_1)));
            root.appendChild(leader);
            int base = Integer.parseInt(new String(data, 12, 5, StandardCharsets.ISO_8859_1));
            for (int d = 24; data[d] != FT; d += 12) {
                String tag = new String(data, d, 3, StandardCharsets.ISO_8859_1);
                int len = Integer.parseInt(new String(data, d + 3, 4, StandardCharsets.ISO_8859_1));
                int start = base + Integer.parseInt(new String(data, d + 7, 5, StandardCharsets.ISO_8859_1));
                int end = start + len - 1; // without the field terminator
                if (tag.compareTo("010") < 0) {
                    Element cf = doc.createElement("controlfield");
                    cf.setAttribute("tag", tag);
                    cf.appendChild(doc.createTextNode(new String(data, start, end - start, cs)));
                    root.appendChild(cf);
                    continue;
                }
                Element df = doc.createElement("datafield");
                df.setAttribute("tag", tag);
                df.setAttribute("ind1", new String(data, start, 1, cs));
                df.setAttribute("ind2", new String(data, start + 1, 1, cs));
                int p = start + 2;
                while (p < end && data[p] == SF) {
                    int q = p + 1;
                    while (q < end && data[q] != SF) {
                        q++;
                    }
                    Element sf = doc.createElement("subfield");
                    sf.setAttribute("code", new String(data, p + 1, 1, cs));
                    sf.appendChild(doc.createTextNode(new String(data, p + 2, q - p - 2, cs)));
                    df.appendChild(sf);
                    p = q;
                }
                root.appendChild(df);
            }
            return root;
        } catch (RuntimeException e) {
            throw new RecordException("Malformed MARC record: " + e);
        }
    }

    private static byte[] build(Node marcXml) throws RecordException {
        if (!(marcXml instanceof Element) || !"marc21".equals(marcXml.getNodeName())) {
            throw new RecordException("Not a MARC XML record: " + (marcXml == null ? null : marcXml.getNodeName()));
        }
        String leader = null;
        ByteArrayOutputStream dir = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        Charset cs = StandardCharsets.ISO_8859_1;
        for (Node n = marcXml.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String name = e.getNodeName();
            if (name.equals("leader")) {
                leader = e.getTextContent();
                cs = charset(leader.getBytes(StandardCharsets.ISO_8859_1));
                continue;
            }
            ByteArrayOutputStream field = new ByteArrayOutputStream();
            if (name.equals("controlfield")) {
                field.writeBytes(e.getTextContent().getBytes(cs));
            } else if (name.equals("datafield")) {
                field.writeBytes((e.getAttribute("ind1") + e.getAttribute("ind2")).getBytes(cs));
                for (Node s = e.getFirstChild(); s != null; s = s.getNextSibling()) {
                    if (s instanceof Element) {
                        field.write(SF);
                        field.writeBytes((((Element) s).getAttribute("code") + s.getTextContent()).getBytes(cs));
                    }
                }
            } else {
                continue;
            }
            field.write(FT);
            dir.writeBytes(String.format("%3s%04d%05d", e.getAttribute("tag"), field.size(), body.size())
                    .getBytes(StandardCharsets.ISO_8859_1));
            body.writeBytes(field.toByteArray());
        }
        if (leader == null || leader.length() != 24) {
            throw new RecordException("MARC XML record without a 24-character leader");
        }
        dir.write(FT);
        int base = 24 + dir.size();
        int total = base + body.size() + 1;
        String lead = String.format("%05d", total) + leader.substring(5, 12) + String.format("%05d", base)
                + leader.substring(17);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(lead.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(dir.toByteArray());
        out.writeBytes(body.toByteArray());
        out.write(RT);
        return out.toByteArray();
    }
}
