/*
 * Holds the document ID strings sent in a request body for Jackson. Unknown JSON properties are
 * ignored when reading, and null fields are left out when writing. The no-arg constructor starts
 * with an empty list, which add needs. Equality and hash code depend only on that list.
 */
package com.lanvalix.fsc.howk.provider.api;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A value object that captures a list of document IDs
 * sent in a request body.
 * 
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UDDocumentIDRequestVO_v4 {

    /**
     * Private, so Jackson goes through getDocumentList and setDocumentList, and the JSON property
     * is named documentList.
     */
    private List<String> documentIDList;

    
    public UDDocumentIDRequestVO_v4() {
        this.documentIDList = new ArrayList<String>();
    }
    
    /**
     * Keeps the caller's list reference, so later add calls change that same list; a null list
     * makes add throw NullPointerException.
     */
    public UDDocumentIDRequestVO_v4(List<String> documentList) {
        this.documentIDList = documentList;
    }

    public List<String> getDocumentList() {
        return documentIDList;
    }

    public void setDocumentList(List<String> documentList) {
        this.documentIDList = documentList;
    }

    
    public void add(String documentId) {
        documentIDList.add(documentId);
    }

    
    /**
     * A null list gives 31*1+0 = 31; otherwise the result is 31 plus the list's own hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((documentIDList == null) ? 0 : documentIDList.hashCode());
        return result;
    }

    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        UDDocumentIDRequestVO_v4 other = (UDDocumentIDRequestVO_v4)obj;
        // Two instances whose lists are both null count as equal.
        if (documentIDList == null) {
            if (other.documentIDList != null) {
                return false;
            }
        }
        else if (!documentIDList.equals(other.documentIDList)) {
            return false;
        }
        return true;
    }

    
}
