/*
 * Holds one page's characters as a list that JAXB writes as repeated char elements under a page
 * root.
 */
package com.lanvalix.fsc.evault.client.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="page")
public class OrcPageCharacters implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so a page with no char elements unmarshals to an empty list, not null.
     */
    private List<OrcCharacter> characters = new ArrayList<OrcCharacter>();

    @XmlElement(name="char")
    public List<OrcCharacter> getCharacters() {
        return characters;
    }

    public void setCharacters(List<OrcCharacter> characters) {
        this.characters = characters;
    }

}
