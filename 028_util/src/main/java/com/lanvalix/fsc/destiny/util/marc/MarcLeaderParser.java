package com.lanvalix.fsc.destiny.util.marc;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads fixed-field layouts: &lt;RESULTSET&gt; of &lt;TAG&gt; elements, each holding its &lt;OFFSET&gt;
 * elements with &lt;DESC&gt;, &lt;DESCRIPTION&gt; and &lt;CODE code text&gt; children. Texts are trimmed.
 */
public final class MarcLeaderParser {

    private MarcLeaderParser() {
    }

    /** @return the {@link MarcLeaderElement}s of the XML, in its order. */
    public static List<MarcLeaderElement> parse(String xml) throws IOException {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage());
        } catch (SAXException e) {
            throw new IOException("fixed field layout is not well-formed: " + e.getMessage());
        }
        List<MarcLeaderElement> result = new ArrayList<MarcLeaderElement>();
        for (Element t : children(root, "TAG")) {
            MarcLeaderElement tag = new MarcLeaderElement();
            tag.setNumber(Integer.parseInt(t.getAttribute("Number").trim()));
            String code = t.getAttribute("Code");
            tag.setCode(code.length() > 0 ? code.charAt(0) : ' ');
            tag.setName(t.getAttribute("Name").trim());
            tag.setDescription(t.getAttribute("Description").trim());
            for (Element o : children(t, "OFFSET")) {
                MarcLeaderOffsetElement offset = new MarcLeaderOffsetElement();
                offset.setPosition(Integer.parseInt(o.getAttribute("Position").trim()));
                if (o.getAttribute("Length").trim().length() > 0) {
                    offset.setLength(Integer.parseInt(o.getAttribute("Length").trim()));
                }
                offset.setDisplay(o.getAttribute("Display"));
                offset.setDefault(o.getAttribute("Default"));
                offset.setValidator(o.getAttribute("Validator"));
                offset.setDesc(text(o, "DESC"));
                offset.setDescription(text(o, "DESCRIPTION"));
                for (Element c : children(o, "CODE")) {
                    MarcLeaderCodeElement ce = new MarcLeaderCodeElement(c.getAttribute("code"), c.getAttribute("text"));
                    ce.setDescription(text(c, "DESCRIPTION"));
                    offset.getCodeElementList().add(ce);
                }
                tag.getOffsetElementList().add(offset);
            }
            result.add(tag);
        }
        return result;
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element && name.equals(n.getNodeName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** @return the trimmed text of the first child element with the name, or null. */
    private static String text(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0).getTextContent().trim();
    }
}
