package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.data.AwardGroupVO;
import com.lanvalix.fsc.destiny.entity.data.AwardNameVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds cache Award Groups and Names
 * Class is SERIALIZABLE!
 */
public class AwardsCacheVO implements Serializable {
    
    // --------------- Class Variable(s) ---------------------------------------
    private static final long serialVersionUID = 1L;
    
    // --------------- Instance Variable(s) ------------------------------------
    /** Cached AwardGroups List
     */
    private List<AwardGroupVO> awardGroups = new ArrayList<AwardGroupVO>();
 
    /** Cached Map of List of AwardNames
     *              by AwardGroup Id
     */
    private Map<Long, List<AwardNameVO>> awardNames = new HashMap<Long, List<AwardNameVO>>();
    
    
    /** Constructor
     * 
     * @param awardGroupsList - List of AwardGroups
     * @param awardNamesMap   - Map of AwardName's by group Id
     */
    public AwardsCacheVO(List<AwardGroupVO> awardGroupsList, Map<Long, List<AwardNameVO>> awardNamesMap) {
        // The given list and map are kept, not copied, so later changes by the caller show
        // through.
        this.awardGroups = awardGroupsList;
        this.awardNames = awardNamesMap;
    }
    /**
     * Gets award groups list.
     * 
     * @return unmodifiable list of award groups  
     */
    public List<AwardGroupVO> getAwardGroups() {
        // Read-only view of the groups; the list itself is shared with whoever built this object.
        return Collections.unmodifiableList(awardGroups);
    }

    /**
     * Gets awards list for specified group.
     * 
     * @param groupID
     *            award group id
     * @return list of awards
     */
    public List<AwardNameVO> gimmeAwardNames(Long groupID) {

        // Null for an unknown group ID; the returned list is not wrapped, so callers can change
        // cached data.
        return this.awardNames.get(groupID);
    }
    
    
    /** Gets map of award names .
     * {groupID, List<AwardName>}
     */
    public Map<Long, List<AwardNameVO>> getAwardNames() {
        // Only the map is read-only; the lists inside it are the same objects and can still be
        // changed.
        return Collections.unmodifiableMap(this.awardNames);
    }
}
