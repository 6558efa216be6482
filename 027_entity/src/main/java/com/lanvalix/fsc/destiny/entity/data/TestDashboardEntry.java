/*
 * Test wrapper for a dashboard entry. getInstance fills the gizmo ID, its marshalled data, a run
 * date of now and a stale date derived from the gizmo definition. add stores the entry for a site,
 * or for no site when forDistrict is set, and copies the stored values back onto this object.
 * remove and reloadFromEntity then look the entry up by its entry ID.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.DashboardEntry;
import com.lanvalix.fsc.destiny.entity.ejb3.DashboardEntryVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.dashboard.DashboardGizmoDataValue;
import com.lanvalix.fsc.destiny.util.dashboard.DashboardGizmoDataValueParser;
import com.lanvalix.fsc.destiny.util.dashboard.DashboardGizmoDefinition;

import java.sql.Connection;

public abstract class TestDashboardEntry extends DashboardEntryVO implements ITestWrapper {

    private boolean forDistrict = false;

    /**
     * The stale date is now plus the gizmo definition's stale minutes: with 30 minutes, a run at
     * 10:00 gets a stale date of 10:30.
     */
    public static TestDashboardEntry getInstance(int gizmoID, DashboardGizmoDataValue values) throws Exception {
        final TestDashboardEntry vo = (TestDashboardEntry) EJBHelper.getVO(TestDashboardEntry.class);
        DashboardGizmoDefinition dgd = DashboardGizmoDefinition.findByID(gizmoID);

        vo.setGizmoData(DashboardGizmoDataValueParser.marshall(values));
        vo.setGizmoID(gizmoID);
        vo.setRunDate(TimestampHelper.getNow());
        vo.setStaleDate(TimestampHelper.addMinutes(TimestampHelper.getNow(), dgd.getStaleTimeInMinutes()));
        
        return vo;
    }
    
    @Override
    public void add(Long siteID, Connection conn) throws Exception {
        // forDistrict must be set before add; it replaces the given site with null.
        if (isForDistrict()) {
            siteID = null;
        }
        
        setSiteID(siteID);

        final DashboardEntry de = DashboardEntry.create(siteID, this);
        // Copies back values filled during creation, such as the entry ID that remove and
        // reloadFromEntity look up.
        EntityHelper.copyPropertiesForTestingOnly(this, de.getVO());
    }

    /**
     * Every error is swallowed, including a failed lookup before add.
     */
    @Override
    public void remove() {
        try {
            final DashboardEntry ct = DashboardEntry.findByPrimaryKey(getEntryID());
            EJBHelper.removeNoThrow(ct);
        } catch (Exception ex) {
        }
    }

    public void reloadFromEntity() throws Exception {
        final DashboardEntry ct = DashboardEntry.findByPrimaryKey(getEntryID());
        EntityHelper.copyPropertiesForTestingOnly(this, ct);
    }

    public boolean isForDistrict() {
        return forDistrict;
    }

    public void setForDistrict(boolean forDistrict) {
        this.forDistrict = forDistrict;
    }
}
