package com.lanvalix.fsc.destiny.session.cataloging.data;

import java.io.Serializable;

/**
 * One award a title has won, as shown in its title details: the award group (e.g. a state
 * reading list) and the award's own name.
 */
public class AwardVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupName;
    private String awardName;

    public AwardVO(String groupName, String awardName) {
        this.groupName = groupName;
        this.awardName = awardName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAwardName() {
        return awardName;
    }
}
