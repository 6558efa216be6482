/*
 * Creates home-page headers, groups and links for tests and returns their generated ids, then
 * removes them by id. Each remove method skips a null id and otherwise finds the entity by primary
 * key and deletes it through EJBHelper.removeNoThrow, so teardown can pass ids that were never
 * assigned. A link is tied to its group by groupID.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.destiny.entity.ejb3.HomeGroup;
import com.lanvalix.fsc.destiny.entity.ejb3.HomeHeader;
import com.lanvalix.fsc.destiny.entity.ejb3.HomeLink;
import com.lanvalix.fsc.destiny.util.EJBHelper;

public class TestHomeHelper {

    public TestHomeHelper() {
    }

    public static Long addHomeHeader(Long siteID, String title, String body) throws Exception {
        return HomeHeader.create(siteID, title, body).getHeaderID();
    }

    public static Long addHomeGroup(Long siteID, String description, int sortOrder) throws Exception {
        // HomeGroup.create takes sortOrder before description, the reverse of this method's
        // parameter order.
        return HomeGroup.create(siteID, sortOrder, description).getGroupID();
    }

    public static Long addHomeLink(Long groupID, String description, String url) throws Exception {
        // groupID should be an id returned by addHomeGroup.
        return HomeLink.create(groupID, description, url).getLinkID();
    }

    public static void removeHomeHeader(Long headerID) throws Exception {
        if (headerID != null) {
            HomeHeader header = HomeHeader.findByPrimaryKey(headerID);
            EJBHelper.removeNoThrow(header);
        }
    }

    public static void removeHomeGroup(Long groupID) throws Exception {
        if (groupID != null) {
             HomeGroup group = HomeGroup.findByPrimaryKey(groupID);
             EJBHelper.removeNoThrow(group);
        }
    }

    public static void removeHomeLink(Long linkID) throws Exception {
        if (linkID != null) {
             HomeLink link = HomeLink.findByPrimaryKey(linkID);
             EJBHelper.removeNoThrow(link);
        }
    }
}
