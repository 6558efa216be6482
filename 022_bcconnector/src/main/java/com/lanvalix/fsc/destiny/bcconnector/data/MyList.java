/*
 * Defines a JAXB-serialisable named list with a description and a list of MyListTitle entries. The
 * setter keeps the caller's list reference, and toString prints the title count followed by each
 * title indented six columns.
 */
package com.lanvalix.fsc.destiny.bcconnector.data;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MyList implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private String name;
    private String description;
    /**
     * May be null or empty; toString reports both cases as a count of 0.
     */
    private List<MyListTitle> titles;

    public String getName() { return name; }
    public void setName(final String name) { this.name = name; }

    public String getDescription() { return description; }
    public void setDescription(final String description) { this.description = description; }

    public List<MyListTitle> getTitles() { return titles; }
    public void setTitles(final List<MyListTitle> titles) { this.titles = titles; }


    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MyList\n");
        sb.append("  name................. ").append(name).append("\n");
        sb.append("  description.......... ").append(description).append("\n");
        sb.append("  titles............... ");
        // For a list of two titles this prints "2" on the titles line, then two MyListTitle blocks
        // each indented six spaces, so they nest visibly under the list header.
        if (titles != null && titles.size()>0) {
            sb.append(titles.size()).append("\n");
            for (final MyListTitle t : titles) {
                sb.append(t.toString(6));
            }
        }
        else {
            sb.append("0\n");
        }

        return sb.toString();
    }
}
