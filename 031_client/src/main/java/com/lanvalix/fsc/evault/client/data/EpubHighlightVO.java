package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a text highlight, i.e. a span, within an EPUB book
 * 
 * It's composed by an index for the given spine item (map of filenames to indexes)
 * and an offset referencing characters in a given spine item.
 */
@XmlRootElement(name = "highlight")
public class EpubHighlightVO implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both fields feed hashCode and are mutable, so changing one while the object is in a hash set
     * or used as a map key makes it unfindable there.
     */
    protected int index;
    protected int offset;

    /**
     * Required by JAX-B
     */
    public EpubHighlightVO()
    {}

    public EpubHighlightVO(int _index, int _offset)
    {
        index = _index;
        offset = _offset;
    }

    @XmlAttribute(name = "index")
    public int getIndex()
    {
        return index;
    }

    public void setIndex(int _index)
    {
        index = _index;
    }

    @XmlAttribute(name = "offset")
    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int _offset)
    {
        offset = _offset;
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields that equals compares. For example, index 2 and offset 5
        // give 31 * (31 + 2) + 5 = 1028.
        final int prime = 31;
        int result = 1;
        result = prime * result + index;
        result = prime * result + offset;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof rather than getClass, so an instance of a subclass can equal a plain
        // EpubHighlightVO.
        if (!(obj instanceof EpubHighlightVO))
            return false;
        EpubHighlightVO other = (EpubHighlightVO) obj;
        if (index != other.index)
            return false;
        if (offset != other.offset)
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("EpubHighlightVO [index=");
        builder.append(index);
        builder.append(", offset=");
        builder.append(offset);
        builder.append("]");
        return builder.toString();
    }

}
