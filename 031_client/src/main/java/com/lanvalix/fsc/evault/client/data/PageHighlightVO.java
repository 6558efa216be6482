/*
 * A value object for a rectangle given by startX, endX, startY and endY, written as attributes of
 * a highlight element. equals and hashCode both use exactly these four ints, so highlights match
 * by coordinates in a HashSet or as HashMap keys.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="highlight")
public class PageHighlightVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Protected so subclasses can use the coordinates directly; equals still compares only these
     * four.
     */
    protected int startX;
    protected int endX;
    protected int startY;
    protected int endY;

    public PageHighlightVO() {
    }

    /**
     * Arguments run startX, endX, startY, endY, with both x values first.
     */
    public PageHighlightVO(int startX, int endX, int startY, int endY) {
	this.startX = startX;
	this.endX = endX;
	this.startY = startY;
	this.endY = endY;
    }

    @XmlAttribute(name="startY")
    public int getStartY() {
	return startY;
    }

    /**
     * The parameter named top sets startY; bottom sets endY, left sets startX and right sets endX.
     */
    public void setStartY(int top) {
	this.startY = top;
    }

    @XmlAttribute(name="endY")
    public int getEndY() {
	return endY;
    }

    public void setEndY(int bottom) {
	this.endY = bottom;
    }

    @XmlAttribute(name="startX")
    public int getStartX() {
	return startX;
    }

    public void setStartX(int left) {
	this.startX = left;
    }

    @XmlAttribute(name="endX")
    public int getEndX() {
	return endX;
    }

    public void setEndX(int right) {
	this.endX = right;
    }


    @Override
    public int hashCode() {
        // Folds the four ints with multiplier 31 in the order startX, endX, startY, endY; all
        // zeros give 923521, and startX 1 with the rest zero gives 953312. Int overflow simply
        // wraps.
        final int prime = 31;
        int result = 1;
        result = prime * result + startX;
        result = prime * result + endX;
        result = prime * result + startY;
        result = prime * result + endY;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Using instanceof means a subclass instance equals a PageHighlightVO that has the same
        // four coordinates.
        if (!(obj instanceof PageHighlightVO))
            return false;
        PageHighlightVO other = (PageHighlightVO) obj;
        if (this.startX != other.startX)
            return false;
        if (this.endX != other.endX)
            return false;
        if (this.startY != other.startY)
            return false;
        if (this.endY != other.endY)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "PageHighlightVO [startY=" + startY + ", endY=" + endY
                + ", startX=" + startX + ", endX=" + endX + "]";
    }



}
