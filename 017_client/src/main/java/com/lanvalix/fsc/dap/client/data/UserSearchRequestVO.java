/*
 * Carries a user search (a search string, a customer number, a division id and the UserSearchField
 * values to search on) marshalled under a UserSearchRequest root. The four-argument constructor
 * fills in every field and defaults the search fields when none are given. The no-argument
 * constructor leaves everything null.
 */
package com.lanvalix.fsc.dap.client.data;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.enums.UserSearchField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@StripInvalidXml
@XmlRootElement(name="UserSearchRequest")
public class UserSearchRequestVO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String flrCustomerNumber;
    private Integer divisionID;
    private String searchString;
    
	private List<UserSearchField> userSearchFields;
    
    public UserSearchRequestVO() {    
    }
    
    /**
     * The parameter is a raw List, so the compiler does not check its elements. A list holding
     * other objects is stored as given and fails only when an element is read as a
     * UserSearchField.
     */
    public UserSearchRequestVO(String customerNumber, Integer divisionID, String searchString, List userSearchFields) {
        this();
        this.setFlrCustomerNumber(customerNumber);

        this.setDivisionID(divisionID);
        this.setSearchString(searchString);        
        if (userSearchFields != null && userSearchFields.size() > 0) {
            this.setUserSearchFields(userSearchFields);
        } else {
            // If no user fields specified, search on everything
            this.userSearchFields = new ArrayList<UserSearchField>();
            // values() returns the constants in declaration order, so the default list holds every
            // field in that order, as a new list for each request.
            for (UserSearchField usf : UserSearchField.values()) {
            	this.userSearchFields.add(usf);
            }
        }
    }
    
    @XmlElement
    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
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
    public List<UserSearchField> getUserSearchFields() {
        return userSearchFields;
    }

    public void setUserSearchFields(List<UserSearchField> userSearchFields) {
        this.userSearchFields = userSearchFields;
    }
    
}
