/*
 * Holds up to four parts of a discovery result (the search result, MARC data, site MARC info and
 * permissions) and offers index accessors into the list inside each part. Every AtIndex accessor
 * follows the same steps: fetch the part, then fetch its list. It throws a plain Exception when
 * the part is null, when the list is null or empty, or when the index falls outside the list;
 * otherwise it returns the element. The setters are protected and the class is final, so outside
 * this package the parts can only be supplied through the constructor.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.howk.provider.api.DocumentReference;
import com.lanvalix.fsc.howk.provider.api.ProviderPermissionsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderResultVO;
import com.lanvalix.fsc.howk.provider.api.ProviderSiteDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDMarcData;
import com.lanvalix.fsc.howk.provider.api.UDPermissions;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.UDSiteMarcInfo;

import java.util.List;

public final class UniversalDiscoveryCompositeSearchResult {

    /**
     * Any of these may be null, and the AtIndex accessors turn that into an Exception with a
     * message rather than a NullPointerException.
     */
    private UDSearchResult searchResult;
    private UDMarcData marcData;
    private UDSiteMarcInfo siteMarcInfo;
    private UDPermissions permissions;
    
    /**
     * Leaves all four parts null, so every AtIndex accessor throws until a setter supplies a part.
     */
    protected UniversalDiscoveryCompositeSearchResult() {
    }
    
    /**
     * Stores the given references through the setters as they are, with no null checks or copying.
     */
    public UniversalDiscoveryCompositeSearchResult(UDSearchResult searchResult, UDMarcData marcData, UDSiteMarcInfo siteMarcInfo, UDPermissions permissions) {
        setSearchResult(searchResult);
        setMarcData(marcData);
        setSiteMarcInfo(siteMarcInfo);
        setPermissions(permissions);
    }
    
    /**
     * Returns the document ID of the DocumentReference at index. A missing search result, a null
     * list and an empty list all give the same message.
     */
    public String documentIDAtIndex(int index) throws Exception {
        UDSearchResult sr = getSearchResult();
        if (sr == null) {
            throw new Exception("No documents exist");
        }
        List<DocumentReference> list = sr.getDocumentReferences();
        if (list == null) {
            throw new Exception("No documents exist");
        }
        int size = list.size();
        if (size == 0) {
            throw new Exception("No documents exist");
        }
        // Example: with 3 references, index 2 returns the third ID, while index 3 or -1 falls
        // through to "index out of range [0..2]".
        if (index >= 0 && index < size) {
            DocumentReference dr = list.get(index);
            return dr.getDocumentID();
        }
        throw new Exception("index out of range [0.." + (size-1) + "]");        
    }

    /**
     * Unlike documentIDAtIndex, a null MARC container gives a different message from a null or
     * empty list, so the text shows which level was missing.
     */
    public ProviderResultVO providerResultAtIndex(int index) throws Exception {
        UDMarcData md = getMarcData();
        if (md == null) {
            throw new Exception("No MARC data exists");
        }
        List<ProviderResultVO> list = md.getProviderResultVOs();
        if (list == null) {
            throw new Exception("No provider results exist");
        }
        int size = list.size();
        if (size == 0) {
            throw new Exception("No provider results exist");
        }
        if (index >= 0 && index < size) {
            return list.get(index);
        }
        throw new Exception("index out of range [0.." + (size-1) + "]");        
    }

    /**
     * Same checks as providerResultAtIndex, applied to the site MARC info and its list of site
     * details.
     */
    public ProviderSiteDetailsVO providerSiteDetailsAtIndex(int index) throws Exception {
        UDSiteMarcInfo smi = getSiteMarcInfo();
        if (smi == null) {
            throw new Exception("No Site MARC info exists");
        }
        List<ProviderSiteDetailsVO> list = smi.getProviderSiteDetailsVOs();
        if (list == null) {
            throw new Exception("No provider site details exist");
        }
        int size = list.size();
        if (size == 0) {
            throw new Exception("No provider site details exist");
        }
        if (index >= 0 && index < size) {
            return list.get(index);
        }
        throw new Exception("index out of range [0.." + (size-1) + "]");        
    }

    /**
     * Same checks again, applied to the permissions part and its list of ProviderPermissionsVO
     * entries.
     */
    public ProviderPermissionsVO providerPermissionsAtIndex(int index) throws Exception {
        UDPermissions pm = getPermissions();
        if (pm == null) {
            throw new Exception("No permissions exist");
        }
        List<ProviderPermissionsVO> list = pm.getProviderPermissionsVOs();
        if (list == null) {
            throw new Exception("No provider permissions exist");
        }
        int size = list.size();
        if (size == 0) {
            throw new Exception("No provider permissions exist");
        }
        if (index >= 0 && index < size) {
            return list.get(index);
        }
        throw new Exception("index out of range [0.." + (size-1) + "]");        
    }
    
    public UDSearchResult getSearchResult() {
        return this.searchResult;
    }
    
    /**
     * All four setters assign the reference directly and are not reachable outside the class and
     * its package.
     */
    protected void setSearchResult(UDSearchResult sr) {
        this.searchResult = sr;
    }

    public UDMarcData getMarcData() {
        return this.marcData;
    }
    
    protected void setMarcData(UDMarcData md) {
        this.marcData = md;
    }

    public UDSiteMarcInfo getSiteMarcInfo() {
        return this.siteMarcInfo;
    }
    
    protected void setSiteMarcInfo(UDSiteMarcInfo smi) {
        this.siteMarcInfo = smi;
    }

    public UDPermissions getPermissions() {
        return this.permissions;
    }
    
    protected void setPermissions(UDPermissions p) {
        this.permissions = p;
    }
}
