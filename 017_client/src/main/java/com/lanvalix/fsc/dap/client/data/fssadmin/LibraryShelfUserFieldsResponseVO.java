/*
 * Returns the labels for a shelf's five user-defined fields, ud1 through ud5, each as its own
 * element under a LibraryShelf root. The root shares its name with the per-shelf element in
 * FindLibraryShelfResponseCollectionVO, so the element name alone does not show which of the two
 * types a document holds.
 */
package com.lanvalix.fsc.dap.client.data.fssadmin;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Library Shelf VO
 *
 */
@StripInvalidXml
@XmlRootElement(name="LibraryShelf")
public class LibraryShelfUserFieldsResponseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Labels default to null, and a null label is left out of the XML, so a reader sees only the
     * fields that have a label.
     */
    private String ud1Label;
    private String ud2Label;
    private String ud3Label;
    private String ud4Label;
    private String ud5Label;

    @XmlElement(name="ud1Label")
    public String getUd1Label() {
        return ud1Label;
    }

    public void setUd1Label(String ud1Label) {
        this.ud1Label = ud1Label;
    }

    @XmlElement(name="ud2Label")
    public String getUd2Label() {
        return ud2Label;
    }

    public void setUd2Label(String ud2Label) {
        this.ud2Label = ud2Label;
    }

    @XmlElement(name="ud3Label")
    public String getUd3Label() {
        return ud3Label;
    }

    public void setUd3Label(String ud3Label) {
        this.ud3Label = ud3Label;
    }

    @XmlElement(name="ud4Label")
    public String getUd4Label() {
        return ud4Label;
    }

    public void setUd4Label(String ud4Label) {
        this.ud4Label = ud4Label;
    }

    @XmlElement(name="ud5Label")
    public String getUd5Label() {
        return ud5Label;
    }

    public void setUd5Label(String ud5Label) {
        this.ud5Label = ud5Label;
    }
}
