package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The rules of one variable tag: its name, whether it repeats, its two indicators and its subfield
 * codes. Read from &lt;MARCTAG name shortName nonrepeatable page&gt; with &lt;IND offset name&gt; and
 * &lt;SUBFIELDS&gt; children, each holding &lt;ENTRY code text/&gt; elements.
 */
public class MarcRulesTagElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int tagNumber;
    private String name;
    private String shortName;
    private boolean nonrepeatable;
    private int page;
    private final MarcRulesTagIndicatorElement[] indicators = new MarcRulesTagIndicatorElement[2];
    private final MarcRulesTagSubfieldElement subfields = new MarcRulesTagSubfieldElement();

    public MarcRulesTagElement(int tagNumber) {
        this.tagNumber = tagNumber;
    }

    /** Reads the rules of the tag from a &lt;MARCTAG&gt; element. */
    static MarcRulesTagElement parse(int tagNumber, Element e) {
        MarcRulesTagElement tag = new MarcRulesTagElement(tagNumber);
        tag.name = e.getAttribute("name");
        tag.shortName = e.getAttribute("shortName");
        tag.nonrepeatable = Boolean.parseBoolean(e.getAttribute("nonrepeatable"));
        if (e.getAttribute("page").length() > 0) {
            tag.page = Integer.parseInt(e.getAttribute("page").trim());
        }
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (!(n instanceof Element)) {
                continue;
            }
            Element c = (Element) n;
            MarcRulesTagSubfieldElement target;
            if ("IND".equals(c.getNodeName())) {
                int offset = Integer.parseInt(c.getAttribute("offset").trim());
                tag.indicators[offset] = new MarcRulesTagIndicatorElement(c.getAttribute("name"));
                target = tag.indicators[offset];
            } else if ("SUBFIELDS".equals(c.getNodeName())) {
                target = tag.subfields;
            } else {
                continue;
            }
            NodeList entries = c.getElementsByTagName("ENTRY");
            for (int j = 0; j < entries.getLength(); j++) {
                Element en = (Element) entries.item(j);
                String code = en.getAttribute("code");
                target.getEntryList().add(new MarcRulesLineEntryElement(code.length() > 0 ? code.charAt(0) : ' ',
                    en.getAttribute("text")));
            }
        }
        return tag;
    }

    public int getTagNumber() {
        return tagNumber;
    }

    /** @return the tag number in three digits, e.g. "020". */
    public String getFormattedTagNumber() {
        return String.format("%03d", tagNumber);
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isNonrepeatable() {
        return nonrepeatable;
    }

    /** @return the editor page (tab) the tag is on; 0 for none. */
    public int getPage() {
        return page;
    }

    /** @return the first (offset 0) or second (offset 1) indicator, null when undefined. */
    public MarcRulesTagIndicatorElement getIndByOffset(int offset) {
        return indicators[offset];
    }

    public MarcRulesTagSubfieldElement getSubfields() {
        return subfields;
    }
}
