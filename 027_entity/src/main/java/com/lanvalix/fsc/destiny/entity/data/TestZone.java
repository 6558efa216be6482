/*
 * Test helper for zones that builds zone value objects with random or given descriptions, persists
 * them through Zone.create, and attaches sites by setting the zone ID on their ConfigSite records.
 * sitesInMyZone tracks only the sites attached through addSite. removeAllSitesFromZone instead
 * queries the database by zone ID, so it also detaches sites attached in other ways. Call add
 * first, because the site methods compare against getZoneID. remove detaches every site before it
 * deletes the zone.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Zone;
import com.lanvalix.fsc.destiny.entity.ejb3.ZoneVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.FinderException;

import junit.framework.Assert;

/**
 * A test behavior class for Zone.
 *
 */
public abstract class TestZone extends ZoneVO implements ITestWrapper {

    /**
     * Generates random descriptions.
     * @return an initialized TestZone
     */
    public static TestZone getInstance() {
        // The description is 10 random characters.
        TestZone vo = (TestZone) EJBHelper.getVO(TestZone.class);
        vo.setZoneDescription(RandomHelper.getChars(10));
        return vo;
    }

    /**
     * @param description new description
     * @return an initialized TestZone
     */
    public static TestZone getInstance(String description) {
        TestZone vo = (TestZone) EJBHelper.getVO(TestZone.class);
        vo.setZoneDescription(description);
        return vo;
    }

    /**
     * Holds the site wrappers attached through this object; as a HashSet, it stores a site only
     * once under ITestSite equality.
     */
    protected Set<ITestSite> sitesInMyZone = new HashSet<ITestSite>();

    public void addSite(ITestSite site) throws Exception {
        // A null site or a site without an ID is skipped silently.
        if (site != null && site.getSiteID() != null) {
            ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
            Long myZoneID = cs.getZoneID();
            // A site already in another zone fails the test. A site with no zone, or one already
            // in this zone, is written with this zone's ID. For example, a site in zone 7 added to
            // zone 7 passes and is rewritten as 7.
            if (myZoneID != null && !getZoneID().equals(myZoneID)) {
                Assert.fail("This site " + site.getSiteID()
                        + " is already attached to zone "
                        + myZoneID);
            }
            cs.setZoneID(getZoneID());
            EJBHelper.update(cs);
            sitesInMyZone.add(site);
        }
    }

    public void removeAllSitesFromZone() {
        try {
            // Any exception ends the loop early: sites updated before the failure stay detached,
            // and the local set is still cleared afterwards.
            Collection<ConfigSite> sites = ConfigSite.findByZoneID(getZoneID());
            for (ConfigSite configSite : sites) {
                configSite.setZoneID(null);
                EJBHelper.update(configSite);
            }
        } catch (Exception ex) {
            // ignored; nothing to detach
        }
        sitesInMyZone.clear();
    }

    public void removeSiteFromZone(ITestSite site) throws Exception {
        if (site != null && site.getSiteID() != null) {
            ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
            Long siteZoneID = cs.getZoneID();
            // Clears the link only when the site points at this zone, so a site in another zone is
            // left untouched. The site is still dropped from the local set either way.
            if (siteZoneID != null && getZoneID().equals(siteZoneID)) {
                cs.setZoneID(null);
                EJBHelper.update(cs);
            }
            sitesInMyZone.remove(site);
        }
    }

    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // The zone is created from this object, then the generated ID and the stored entity's
        // values are copied back so this wrapper matches the database.
        Zone zone = Zone.create(this);
        setZoneID(zone.getZoneID());
        EntityHelper.copyPropertiesForTestingOnly(this, zone.getZoneValue());
    }

    @Override
    public void remove() {
        try {
            // Every exception, including a zone that no longer exists, is swallowed here so that
            // cleanup never throws.
            removeAllSitesFromZone();
            Zone zone = Zone.findByPrimaryKey(getZoneID());
            EJBHelper.removeNoThrow(zone);
        } catch (Exception ex) {
            // Ignore bad removes.
        }
    }

    public void reloadFromEntity() throws Exception {
        // Overwrites this object's properties with the current stored values for the same zone ID.
        Zone zone = Zone.findByPrimaryKey(getZoneID());
        EntityHelper.copyPropertiesForTestingOnly(this, zone.getZoneValue());
    }

    public Long getPrimaryKey() {
        return getZoneID();
    }

    @Override
    public String getCleanupName() {
        return "Zone";
    }

    /**
     * Create an array of initialized TestZone objects.
     * The contents of zoneDescription is just random chars.
     * If you want them to be in a known order for testing, pass one of the
     * ORDER_ enumerations along with this method.
     * @param numberOfItems the size of the array.
     * @return a filled array.
     */
    public static TestZone[] createArray(int numberOfItems) {
        return createArray(numberOfItems, ORDER_RANDOM);
    }

    public static final int ORDER_RANDOM = 0;
    public static final int ORDER_NAME_ASC = 1;
    public static final int ORDER_NAME_DESC = 2;

    /**
     * ORDER_NAME_ASC replaces each description with one letter counting up from 'a', and
     * ORDER_NAME_DESC with one counting down from 'z'. For 3 items that gives "a","b","c" or
     * "z","y","x". Any other order value keeps the random 10-character descriptions. Past 26 items
     * the characters fall outside 'a' to 'z' (for example 'a' + 26 is '{').
     */
    public static TestZone[] createArray(int numberOfItems, int order) {
        TestZone[] zones = new TestZone[numberOfItems];
        for (int i = 0; i < zones.length; i++) {
            zones[i] = TestZone.getInstance();
            StringBuffer temp = new StringBuffer();
            switch (order) {
                case ORDER_NAME_ASC:
                    temp.append((char) ('a' + i));
                    zones[i].setZoneDescription(temp.toString());
                    break;
                case ORDER_NAME_DESC:
                    temp.append((char) ('z' - i));
                    zones[i].setZoneDescription(temp.toString());
                    break;
            }
        }
        return zones;
    }

    @Override
    public boolean isDistrictObject() { return true; }

	private static final long serialVersionUID = 1L;


    /**
     * remove given Zone by matching primary key
     */
    public static void removeZone(Long zoneID) throws Exception {
        // A null ID does nothing, and a zone that cannot be found is ignored.
        if (zoneID != null) {
            try {
                EJBHelper.removeNoThrow(Zone.findByPrimaryKey(zoneID));
            } catch (FinderException fex) {
                // nothing to do if not found
            }
        }
    }

    /**
     * add a Zone with specified description
     * @return the newly added Zone's primary key
     */
    public static Long addZone(String zoneDescription) throws Exception {
        // Creates a zone without any test wrapper, so nothing tracks it; remove it through
        // removeZone using the returned key.
        Zone zone = new Zone();
        zone.setZoneDescription(zoneDescription);
        zone = Zone.create(zone);
        return zone.getZoneID();
    }


}
