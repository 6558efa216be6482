package com.lanvalix.fsc.destiny.util.marc;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the RDA specs: &lt;RDA_SPECS&gt; of &lt;TAG tagnumber="336"&gt;, each with a &lt;SOURCE&gt; and
 * &lt;ENTRY code="..."&gt;&lt;DESC&gt;...&lt;/DESC&gt;&lt;/ENTRY&gt; terms, and the MARC rules of the tag in a
 * &lt;MARCTAG&gt; (see {@link MarcRulesTagElement}).
 */
public class RDASpecsParser {

    private final List<RDATagElement> rdaTags = new ArrayList<RDATagElement>();

    private RDASpecsParser() {
    }

    public static RDASpecsParser parse(String xml) throws IOException {
        return parse(new InputSource(new StringReader(xml)));
    }

    public static RDASpecsParser parse(InputStream in) throws IOException {
        return parse(new InputSource(in));
    }

    private static RDASpecsParser parse(InputSource source) throws IOException {
        Document doc;
        try {
            DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = b.parse(source);
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage());
        } catch (SAXException e) {
            throw new IOException("RDA specs are not well-formed: " + e.getMessage());
        }
        RDASpecsParser parser = new RDASpecsParser();
        NodeList tags = doc.getDocumentElement().getElementsByTagName("TAG");
        for (int i = 0; i < tags.getLength(); i++) {
            Element t = (Element) tags.item(i);
            RDATagElement tag = new RDATagElement(Integer.parseInt(t.getAttribute("tagnumber").trim()));
            NodeList src = t.getElementsByTagName("SOURCE");
            if (src.getLength() > 0) {
                tag.setSource(src.item(0).getTextContent().trim());
            }
            NodeList marcTag = t.getElementsByTagName("MARCTAG");
            if (marcTag.getLength() > 0) {
                tag.setMarcTag(MarcRulesTagElement.parse(tag.getTagNumber(), (Element) marcTag.item(0)));
            }
            NodeList entries = t.getElementsByTagName("ENTRY");
            for (int j = 0; j < entries.getLength(); j++) {
                Element e = (Element) entries.item(j);
                if (e.getParentNode() != t) {
                    continue;
                }
                NodeList desc = e.getElementsByTagName("DESC");
                tag.getEntries().add(new RDAEntryElement(e.getAttribute("code"),
                    desc.getLength() > 0 ? desc.item(0).getTextContent().trim() : null));
            }
            parser.rdaTags.add(tag);
        }
        return parser;
    }

    public List<RDATagElement> getRdaTags() {
        return rdaTags;
    }

    /** @return the vocabulary of the tag number, or null. */
    public RDATagElement findByTagnumber(int tagNumber) {
        for (RDATagElement t : rdaTags) {
            if (t.getTagNumber() == tagNumber) {
                return t;
            }
        }
        return null;
    }
}
