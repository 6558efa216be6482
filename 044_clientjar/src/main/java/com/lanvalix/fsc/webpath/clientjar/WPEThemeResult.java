/*
 * Holds one theme response and maps it to XML with JAXB, under the root element WPEDOC. It carries
 * the theme's id, the ids of the next and previous themes, an image file name and a list of
 * headings. Child elements are always written in propOrder order, whatever order the setters were
 * called in. The heading list is created lazily by addWebPathBrowseHeading, or replaced as a whole
 * by its setter. main builds a sample with two headings and prints the XML.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * POJO class for the response of a theme WebPath call
 */
@XmlRootElement(name="WPEDOC")
@XmlType(propOrder={"themeID", "nextThemeID","prevThemeID","themeImageFileName","webPathHeadingElements"})
public class WPEThemeResult implements Serializable{

    private static final long serialVersionUID = 1L;
    private Long themeID;
    private Long nextThemeID;
    private Long prevThemeID;
    private String themeImageFileName;
    // Stays null until the first heading is added or a list is set, so the getter can return null;
    // JAXB then writes no WPE_HEADING elements.
    private List<WPEBrowseHeading> webPathHeadingElements = null;

    // Creates the list on the first call only. After setWebPathHeadingElements, it appends to the
    // list object that was passed in.
    public void addWebPathBrowseHeading(final WPEBrowseHeading heading) {
        if (this.webPathHeadingElements == null) {
            this.webPathHeadingElements = new ArrayList<WPEBrowseHeading>();
        }
        this.webPathHeadingElements.add(heading);
    }


    // The annotations sit on the getters, so the propOrder names are these JAXB property names,
    // not the field names.
    @XmlElement(name="TID")
    public Long getThemeID() {
        return themeID;
    }

    public void setThemeID(Long themeID) {
        this.themeID = themeID;
    }

    @XmlElement(name="NEXTTID")
    public Long getNextThemeID() {
        return nextThemeID;
    }

    public void setNextThemeID(Long nextThemeID) {
        this.nextThemeID = nextThemeID;
    }

    @XmlElement(name="PREVTID")
    public Long getPrevThemeID() {
        return prevThemeID;
    }

    public void setPrevThemeID(Long prevThemeID) {
        this.prevThemeID = prevThemeID;
    }


    @XmlElement(name="THEMEIMAGE")
    public String getThemeImageFileName() {
        return themeImageFileName;
    }

    public void setThemeImageFileName(String themeImageFileName) {
        this.themeImageFileName = themeImageFileName;
    }


    // Each list entry becomes its own WPE_HEADING element, with no wrapper element around them.
    @XmlElement(name="WPE_HEADING")
    public List<WPEBrowseHeading> getWebPathHeadingElements() {
        return webPathHeadingElements;
    }

    public void setWebPathHeadingElements(List<WPEBrowseHeading> webPathHeadingElements) {
        this.webPathHeadingElements = webPathHeadingElements;
    }


    public static void main(String[] args) throws Exception {

        WPEThemeResult wp = new WPEThemeResult();

        wp.setNextThemeID(new Long(101));
        wp.setPrevThemeID(new Long(99));
        wp.setThemeID(new Long(100));
        wp.setThemeImageFileName("themeImageFileName");

        WPEBrowseHeading heading = new WPEBrowseHeading();
        heading.setHeading("Heading1");
        heading.setHeadingNumber("1000");
        heading.setImageFileName("imageFileName");
        heading.setLevel(2);

        WPEBrowseHeading heading2 = new WPEBrowseHeading();
        heading2.setHeading("Heading2");
        heading2.setHeadingNumber("1002");
        heading2.setImageFileName("imageFileName2");
        heading2.setLevel(3);

        wp.addWebPathBrowseHeading(heading);
        wp.addWebPathBrowseHeading(heading2);

        JAXBContext context = JAXBContext.newInstance(WPEThemeResult.class);
        Marshaller marshaller = context.createMarshaller();

        StringWriter sw = new StringWriter();
        // Output lists TID 100, NEXTTID 101, PREVTID 99 in that order, even though 101 and 99 were
        // set first.
        marshaller.marshal(wp, sw);
        System.out.println(sw.getBuffer().toString());

    }

}
