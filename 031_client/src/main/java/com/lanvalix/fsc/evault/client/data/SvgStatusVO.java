/*
 * Describes the SVG state of one book, keyed by bookId, as attributes on an svgStatus element for
 * JAXB. The one-argument constructor fills only the id and leaves the rest to the setters.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="svgStatus")
public class SvgStatusVO implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * bookId is a primitive long, so it is always written and reads 0 after the no-argument
     * constructor.
     */
    private long bookId;
    private boolean svgEnabled;
    private boolean svgCompressed;
    /**
     * A null svgVersion leaves that attribute out of the marshalled element.
     */
    private String svgVersion;

    public SvgStatusVO()
    {
    }

    public SvgStatusVO(long bookId)
    {
        this.bookId = bookId;
    }

    @XmlAttribute(name="bookId")
    public long getBookId()
    {
        return bookId;
    }

    public void setBookId(long bookId)
    {
        this.bookId = bookId;
    }

    @XmlAttribute(name="svgEnabled")
    public boolean isSvgEnabled()
    {
        return svgEnabled;
    }

    public void setSvgEnabled(boolean svgEnabled)
    {
        this.svgEnabled = svgEnabled;
    }

    @XmlAttribute(name="svgCompressed")
    public boolean isSvgCompressed()
    {
        return svgCompressed;
    }

    public void setSvgCompressed(boolean svgCompressed)
    {
        this.svgCompressed = svgCompressed;
    }

    @XmlAttribute(name="svgVersion")
    public String getSvgVersion()
    {
        return svgVersion;
    }

    public void setSvgVersion(String svgVersion)
    {
        this.svgVersion = svgVersion;
    }

}
