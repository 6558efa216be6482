/*
 * Holds one roster line, a patron guid plus a checksum, which JAXB maps to XML under the root
 * element "rosterEntry" and Java serialization can also write. toString prints both values, and a
 * null value shows as "null".
 */
package com.lanvalix.fsc.dap.client.service.destiny.data;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="rosterEntry")
public class DestinyRosterEntryVO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private String patronGuid;
	private String checksum;
	

	@XmlElement
	public String getPatronGuid() {
		return patronGuid;
	}

	public void setPatronGuid(String patronGuid) {
		this.patronGuid = patronGuid;
	}

	@XmlElement
	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	
	@Override
    public String toString () {
        final StringBuilder result = new StringBuilder();

        result.append("patronGuid"); result.append(": "); result.append(this.patronGuid); result.append(", ");
        // Only this last pair omits the ", " separator, so the result has no trailing comma.
        result.append("checksum"); result.append(": "); result.append(this.checksum);
        return result.toString();
    }

}
