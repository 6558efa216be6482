/*
 * Carries one paragraph for JAXB as a paragraph element: the start and end coordinates, the
 * spacing and the continuation flag become attributes, and the text becomes the element's content.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name="paragraph")
public class ReflowParagraphVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The coordinates are primitive ints, so they are always written as attributes and read 0 when
     * never set.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private String spacing;
    private boolean continuation;
    private String value;

    public ReflowParagraphVO()
    {
    }

    @XmlAttribute(name="startX")
    public int getStartX()
    {
        return startX;
    }

    public void setStartX(int startX)
    {
        this.startX = startX;
    }

    @XmlAttribute(name="startY")
    public int getStartY()
    {
        return startY;
    }

    public void setStartY(int startY)
    {
        this.startY = startY;
    }

    @XmlAttribute(name="endX")
    public int getEndX()
    {
        return endX;
    }

    public void setEndX(int endX)
    {
        this.endX = endX;
    }

    @XmlAttribute(name="endY")
    public int getEndY()
    {
        return endY;
    }

    public void setEndY(int endY)
    {
        this.endY = endY;
    }

    @XmlAttribute(name="spacing")
    public String getSpacing()
    {
        return spacing;
    }

    public void setSpacing(String spacing)
    {
        this.spacing = spacing;
    }

    /**
     * This boolean getter uses the get prefix, and the explicit annotation still binds it as the
     * continuation attribute.
     */
    @XmlAttribute(name="continuation")
    public boolean getContinuation()
    {
        return continuation;
    }

    public void setContinuation(boolean continuation)
    {
        this.continuation = continuation;
    }

    @XmlValue
    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
