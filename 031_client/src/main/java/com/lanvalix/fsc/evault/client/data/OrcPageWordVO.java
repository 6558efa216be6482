/*
 * A plain holder that JAXB maps to a word element. JAXB creates it through the no-argument
 * constructor, and the other constructor fills all five values at once.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * A word on a page: the text is the element value, its bounding
 * coordinates are the startX, startY, endX and endY attributes.
 */
@XmlRootElement(name="word")
public class OrcPageWordVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive ints start at 0, so a word element missing a coordinate attribute unmarshals with
     * that coordinate at 0, and all four coordinates are always written.
     */
    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private String word;

    public OrcPageWordVO() {}

    /**
     * Arguments run word, startX, endX, startY, endY, which is not the field order; passing
     * coordinates in field order would swap endX and startY.
     */
    public OrcPageWordVO(String word, int startX, int endX,
            int startY, int endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.word = word;
    }

    @XmlAttribute
    public int getStartX() {
        return startX;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    @XmlAttribute
    public int getStartY() {
        return startY;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    @XmlAttribute
    public int getEndX() {
        return endX;
    }

    public void setEndX(int endX) {
        this.endX = endX;
    }

    @XmlAttribute
    public int getEndY() {
        return endY;
    }

    public void setEndY(int endY) {
        this.endY = endY;
    }

    @XmlValue
    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }


}
