/*
 * Defines a JAXB-serialisable list entry holding a bibId string, title and author. Its
 * toString(int) lets a containing MyList print the entries indented under its own header.
 */
package com.lanvalix.fsc.destiny.bcconnector.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MyListTitle implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Stored as a String, unlike the int bibId in MARC.
     */
    private String bibId;
    private String title;
    private String author;

    public String getBibId() { return bibId; }
    public void setBibId(final String bibId) { this.bibId = bibId; }

    public String getTitle() { return title; }
    public void setTitle(final String title) { this.title = title; }

    public String getAuthor() { return author; }
    public void setAuthor(final String author) { this.author = author; }

    public String toString() {
        return toString(0);
    }

    /**
     * Builds the indent as a run of spaces, then prefixes it to each of the four output lines; for
     * example toString(6) starts every line with six spaces, and 0 gives no prefix.
     */
    public String toString(int indentColumns) {
        final StringBuilder indent = new StringBuilder(indentColumns);
        while (indent.length() < indentColumns) {
            indent.append(' ');
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(indent).append("MyListTitle\n");
        sb.append(indent).append("  bibId................ ").append(bibId).append("\n");
        sb.append(indent).append("  title................ ").append(title).append("\n");
        sb.append(indent).append("  author............... ").append(author).append("\n");
        return sb.toString();
    }
}
