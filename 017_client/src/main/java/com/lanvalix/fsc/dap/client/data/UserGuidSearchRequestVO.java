/*
 * Carries a request to look users up by guid, together with a customer number and a division id,
 * marshalled under a UserGuidSearchRequest root.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="UserGuidSearchRequest")
public class UserGuidSearchRequestVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String flrCustomerNumber;
    private Integer divisionID;
    
    /**
     * The element name comes from the getter, so the guids appear as repeated userGuids elements.
     * After the no-argument constructor this list stays null until it is set.
     */
    private List<String> guids;
        
    public UserGuidSearchRequestVO() {    
    }
    
    public UserGuidSearchRequestVO(String customerNumber, Integer divisionID, List<String> guids) {
        this();
        this.setFlrCustomerNumber(customerNumber);

        this.setDivisionID(divisionID);
        // A null or empty argument gets a fresh empty list, so this constructor never leaves guids
        // null. A non-empty list is stored as given, not copied.
        if (guids != null && guids.size() > 0) {
            this.setUserGuids(guids);
        } else {
            this.guids = new ArrayList<String>();
        }
    }
    
    
    @XmlElement
    public String getFlrCustomerNumber() {
        return flrCustomerNumber;
    }
    
    public void setFlrCustomerNumber(String flrCustomerNumber) {
        this.flrCustomerNumber = flrCustomerNumber;
    }
    
    @XmlElement
    public Integer getDivisionID() {
        return divisionID;
    }
    
    public void setDivisionID(Integer divisionID) {
        this.divisionID = divisionID;
    }
    
    @XmlElement
    public List<String> getUserGuids() {
        return guids;
    }

    public void setUserGuids(List<String> guids) {
        this.guids = guids;
    }

}
