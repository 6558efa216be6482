package com.lanvalix.fsc.dcpi.api.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * One string (such as a GUID) in a list that the index sends.
 */
@XmlRootElement(name="stringClient")
public class StringClientVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String string;

    public String getString() {
        return string;
    }
    public void setString(String string) {
        this.string = string;
    }

    @Override
    public int hashCode() {
        return (string == null) ? 0 : string.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        String other = ((StringClientVO) obj).string;
        return (string == null) ? other == null : string.equals(other);
    }
}
