/*
 * Builds a test-only dashboard historical entry, stores it as an entity and deletes it again
 * during test cleanup. getInstance turns the gizmo values into the entry's data and stamps the run
 * date and stat year from the current time. add then creates the entity under a site, or with no
 * site when forDistrict is set, and calls the helper that copies properties between this object
 * and the new entity's value object. remove and reloadFromEntity both look the entity up by the
 * entry ID, so they depend on add having filled it in.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.DashboardHistoricalEntry;
import com.lanvalix.fsc.destiny.entity.ejb3.DashboardHistoricalEntryVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.dashboard.DashboardGizmoDataValue;
import com.lanvalix.fsc.destiny.util.dashboard.DashboardGizmoDataValueParser;
import com.lanvalix.fsc.destiny.util.dashboard.DashboardGizmoDefinition;

import java.sql.Connection;

public abstract class TestDashboardHistoricalEntry extends DashboardHistoricalEntryVO implements ITestWrapper {

    /**
     * When true, add ignores the site ID it is given and stores the entry with a null site.
     */
    private boolean forDistrict = false;
    
    public static TestDashboardHistoricalEntry getInstance(int gizmoID, DashboardGizmoDataValue values) throws Exception {
        TestDashboardHistoricalEntry vo = (TestDashboardHistoricalEntry)EJBHelper.getVO(TestDashboardHistoricalEntry.class);
        DashboardGizmoDefinition.findByID(gizmoID);
        vo.setGizmoData(DashboardGizmoDataValueParser.marshall(values));
        vo.setGizmoID(gizmoID);
        vo.setRunDate(TimestampHelper.getNow());
        vo.setStatYear(TimestampHelper.getCurrentYear());
        return vo;
    }
    
    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        if(this.isForDistrict()){
            // The null site is recorded on this object as well as passed to create, so both agree.
            siteID = null;
        }
        this.setSiteID(siteID);
        DashboardHistoricalEntry de = DashboardHistoricalEntry.create(siteID, this);
        EntityHelper.copyPropertiesForTestingOnly(this, de.getVO());
    }

    @Override
    public void remove() {
        // Every exception is swallowed, so cleaning up an entry that was never stored or is
        // already gone stays silent.
        try{
            DashboardHistoricalEntry ct = DashboardHistoricalEntry.findByPrimaryKey(getEntryID());
            EJBHelper.removeNoThrow(ct);
        } catch (Exception ex) { }
    }

    public void reloadFromEntity() throws Exception {
        DashboardHistoricalEntry ct = DashboardHistoricalEntry.findByPrimaryKey(getEntryID());
        EntityHelper.copyPropertiesForTestingOnly(this, ct);
    }

    public boolean isForDistrict() {
        return forDistrict;
    }
    public void setForDistrict(boolean forDistrict) {
        this.forDistrict = forDistrict;
    }
    
}
