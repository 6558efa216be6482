/*
 * Creates test departments, links them to sites through site-department join rows, and removes
 * them again. add creates the department. When it is given a site, it attaches the department to
 * that site and to every site queued in departmentHeads, and writes each queued head onto its
 * join. remove deletes the department's joins and then the department, and reloadFromEntity
 * rebuilds the head map from the stored joins. Static helpers find, attach, detach and delete
 * departments and set heads directly in the database, outside any instance; the checkbox-limiter
 * ID is the join ID saved by add.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.Department;
import com.lanvalix.fsc.destiny.entity.ejb3.DepartmentVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteDeptJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteDeptJoinVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestCanBeCheckedOutTo;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteBase;

import java.sql.Connection;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;

public abstract class TestDepartment extends DepartmentVO implements ITestWrapper, ITestCanBeCheckedOutTo, ITestCheckboxLimiterValue {

    /**
     * Join ID for the site passed to add; it stays null if add got no site.
     */
    private Long siteDeptID = null;
    /**
     * Maps site ID to patron ID, with at most one head per site; filled by addDepartmentHead
     * before add, or by reloadFromEntity.
     */
    private Map<Long, Long> departmentHeads = new HashMap<Long, Long>();

    public static TestDepartment getInstance() {
        TestDepartment td = (TestDepartment) EJBHelper.getVO(TestDepartment.class);

        td.setDepartmentID(null);
        // A random ten-character name, so separate instances get different names.
        td.setName(RandomHelper.getChars(10));

        return td;
    }

    public static TestDepartment getInstance(String theName) {
        TestDepartment td = (TestDepartment) EJBHelper.getVO(TestDepartment.class);

        td.setDepartmentID(null);
        td.setName(theName);

        return td;
    }

    public void add(Long siteID, Connection conn) throws Exception {

        Department department = Department.create(this);
        // The generated ID must be set before any join is attached below.
        this.setDepartmentID(department.getDepartmentID());
        EntityHelper.copyPropertiesForTestingOnly(this, department.getVO());

        if (siteID != null) {
            // Queued heads are applied only when a site is given; with a null siteID they are
            // ignored. The attach helper reuses existing joins, so a head site that equals siteID
            // does not get a second join.
            this.siteDeptID = attachDepartmentToSiteAsLocalDepartment(this.getDepartmentID(), siteID).getSiteDeptID();
            
            // Add department heads to the sites we've added it to.
            for(Long deptHeadSiteID : departmentHeads.keySet()) {
                SiteDeptJoin sdj = attachDepartmentToSiteAsLocalDepartment(this.getDepartmentID(), deptHeadSiteID);
                sdj.setDeptHeadID(departmentHeads.get(deptHeadSiteID));
                EJBHelper.updateAndForceWriteTestOnly(sdj);
            }
        }
    }

    // The actual definition of Textbook Department is Department, so the
    // Department itself is removed.
    public void remove() {
        // The finally block still runs after the catch returns, so removeNoThrow is called for the
        // department even if deleting its joins failed; if the first lookup failed, td is still
        // null there.
        Department td = null;
        try {
            td = Department.findByPrimaryKey(this.getDepartmentID());

            // if I'm deleting a department, I have to delete these sitedeptjoins
            Collection col = SiteDeptJoin.findByDept(this.getDepartmentID());
            for (Iterator iterator = col.iterator(); iterator.hasNext();) {
                SiteDeptJoin element = (SiteDeptJoin) iterator.next();
                element.remove();
            }
        } catch (Exception ex) {
            return;
        } finally {
            EJBHelper.removeNoThrow(td);
        }
    }

    public void reloadFromEntity() throws Exception {
        Department department = Department.findByPrimaryKey(this.getDepartmentID());
        EntityHelper.copyPropertiesForTestingOnly(this, department.getVO());

        // The map is cleared first so heads from an earlier load do not remain, and joins with no
        // head are skipped.
        departmentHeads.clear();
        Collection col = SiteDeptJoin.findByDept(this.getDepartmentID());
        for(Object obj : col) {
            SiteDeptJoin sdj = (SiteDeptJoin)obj;
            if(sdj.getDeptHeadID() != null) {
                departmentHeads.put(sdj.getSiteID(), sdj.getDeptHeadID());
            }
        }
    }

    public Long getPrimaryKey() {
        return this.getDepartmentID();
    }

    @Override
    public String getCleanupName() {
        return "Textbook Department";
    }

    public static TestDepartment[] createArray(int numberOfItems) {
        TestDepartment[] departments = new TestDepartment[numberOfItems];
        for (int i = 0; i < departments.length; i++) {
            // Each entry gets its own random name from getInstance.
            departments[i] = getInstance();
        }
        return departments;
    }

    public static TestDepartment[] createArray(String[] names) {
        // The array length sets the count, and each random name is then replaced by the matching
        // name.
        TestDepartment[] departments = createArray(names.length);
        for (int i = 0; i < departments.length; i++) {
            departments[i].setName(names[i]);
        }
        return departments;
    }

    public Long getSiteDeptID() {
        return siteDeptID;
    }
    
    public Long getSiteDeptID(Connection conn, TestSiteBase site) throws Exception {
        return getSiteDeptID(conn, site.getSiteID());
    }
    public Long getSiteDeptID(Connection conn, Long siteID) throws Exception {
        
        String sql = "SELECT SiteDeptID FROM SiteDeptJoin WHERE SiteID = " + siteID + " AND DeptID = " + this.getDepartmentID();
        
        // Expects at least one row: if this site and department are not joined, get(0) throws
        // IndexOutOfBoundsException.
        List list = DbUtil.getQueryRowsAsListOfLongs(conn, sql);
        
        return (Long)list.get(0);
    }
    
    public Long getDepartmentHeadID(Long siteID) {
        return departmentHeads.get(siteID);
    }
    /**
     * Example: adding site 5 with patron 9, then site 5 with patron 12, keeps patron 9.
     */
    public void addDepartmentHead(Long siteID, Long patronID) {
        
        //Only allow one department head per site.  If one already exists, ignore this new one.
        if(!departmentHeads.containsKey(siteID)) {
            departmentHeads.put(siteID, patronID);
        }
    }
    public void addDepartmentHead(ITestSite site, ITestPatron patron) {
        
        //Only allow one department head per site.  If one already exists, ignore this new one.
        if(!departmentHeads.containsKey(site.getSiteID())) {
            departmentHeads.put(site.getSiteID(), patron.getPatronID());
        }
    }
    
    public boolean isDistrictObject() {
        return false;
    }
    
    
    /**
     * Returns null without running a query when departmentDesc is null.
     */
    public static Long getSiteDeptID(Connection conn, Long siteID, String departmentDesc) throws Exception {
        Long siteDeptID = null;
        if (departmentDesc != null) {
            // Quotes in the name are doubled so they stay inside the SQL literal
            siteDeptID = new Long(DbUtil.getQueryCount(conn,
                    "SELECT siteDeptID FROM SiteDeptJoin sdj\n" +
                    "JOIN Department td ON sdj.deptID = td.DepartmentID\n" +
                    "WHERE td.name = N'" + departmentDesc.replace("'", "''") + "'\n" +
                    "AND sdj.siteID = " + siteID));
        }
        return siteDeptID;
    }
        
    
    public SiteDeptJoin attachDepartmentToSiteAsLocalDepartment (Long siteID) throws Exception {
        return attachDepartmentToSiteAsLocalDepartment(this.getDepartmentID(), siteID);
    }
    public SiteDeptJoin attachDepartmentToSiteAsLocalDepartment (TestSite site) throws Exception {
        return attachDepartmentToSiteAsLocalDepartment(site.getSiteID());
    }
    /**
     * Find or create: only a FinderException from the lookup leads to a new join holding just the
     * site and department IDs; other exceptions propagate. Repeated calls return the same join.
     */
    public static SiteDeptJoin attachDepartmentToSiteAsLocalDepartment (Long departmentID, Long siteID) throws Exception {
        SiteDeptJoin sdj = null;
        try{
            sdj = SiteDeptJoin.findBySiteAndDept(siteID, departmentID);
        } catch (FinderException ex) {
            SiteDeptJoinVO value = (SiteDeptJoinVO)EJBHelper.getVO(SiteDeptJoinVO.class);
            value.setSiteID(siteID);
            value.setDeptID(departmentID);
            sdj = SiteDeptJoin.create(value);
        }
        
        return sdj;
    }

    public static SiteDeptJoin attachDepartmentToSiteAsLocalDepartment(String departmentName, TestSiteBase site) throws Exception {
        Department td = Department.findByName(departmentName);
        return attachDepartmentToSiteAsLocalDepartment(td.getDepartmentID(), site.getSiteID());
    }
    public static SiteDeptJoin attachDepartmentToSiteAsLocalDepartment(String departmentName, Long siteID) throws Exception {
        Department td = Department.findByName(departmentName);
        return attachDepartmentToSiteAsLocalDepartment(td.getDepartmentID(), siteID);
    }
    
    /**
     * A missing join is ignored and null is returned; otherwise the removed join is returned.
     */
    public static SiteDeptJoin deattachDepartmentSite (Long departmentID, Long siteID) throws Exception {
        SiteDeptJoin sdj = null;
        try {
            sdj = SiteDeptJoin.findBySiteAndDept(siteID, departmentID);
            EJBHelper.removeNoThrow(sdj);
        } catch (FinderException ex) {}
        return sdj;
    } 
    
    public static void attachAllExistingDepartmentsToSite (TestSiteBase site) throws Exception {
        attachAllExistingDepartmentsToSite(site.getSiteID());
    }
    /**
     * Attaches every department to the site; joins that already exist are kept as they are.
     */
    public static void attachAllExistingDepartmentsToSite(Long siteID) throws Exception {
        Collection col = Department.findByAll();
        for(Iterator itr = col.iterator(); itr.hasNext(); ) {
            Department dept = (Department)itr.next();
            TestDepartment.attachDepartmentToSiteAsLocalDepartment(dept.getDepartmentID(), siteID);
        }
    }
    
    /**
     * The join is looked up and never created, so the department must already be attached to the
     * site.
     */
    public static void setDepartmentHead(String departmentName, TestSiteBase site, ITestPatron patron) throws Exception {
        Department dept = Department.findByName(departmentName);
        SiteDeptJoin sdj = SiteDeptJoin.findBySiteAndDept(site.getSiteID(), dept.getDepartmentID());
        sdj.setDeptHeadID(patron.getPatronID());
        EJBHelper.updateAndForceWriteTestOnly(sdj);
    }
    public static void setDepartmentHead(String departmentName, Long siteID, ITestPatron patron) throws Exception {
        Department dept = Department.findByName(departmentName);
        SiteDeptJoin sdj = SiteDeptJoin.findBySiteAndDept(siteID, dept.getDepartmentID());
        sdj.setDeptHeadID(patron.getPatronID());
        EJBHelper.updateAndForceWriteTestOnly(sdj);
    }
    
    /**
     * Scans all departments and compares upper-cased names, so matching ignores case; returns the
     * first match, or null when nothing matches or departmentDesc is null.
     */
    public static Long getDepartmentID(String departmentDesc) throws Exception {
        Long deptID = null;
        if (departmentDesc != null) {
            Collection col = Department.findByAll();
            for(Iterator itr = col.iterator(); itr.hasNext(); ){
                Department dept = (Department)itr.next();
                if(dept.getName().toUpperCase().equals(departmentDesc.toUpperCase())){
                    deptID = dept.getDepartmentID();
                    break;
                }
            }
        }
        return deptID;
    }
    
    /**
     * A null array is ignored, and removeDepartment skips null IDs.
     */
    public static void removeDepartments(Long[] departmentIDs) throws Exception {
    	if (departmentIDs != null) {
    		for (int i = 0; i < departmentIDs.length; i++) {
    			removeDepartment(departmentIDs[i]);
    		}
    	}
    }
    
    /**
     * Empty names are skipped and a missing department is ignored; unlike remove(), join rows are
     * not deleted first.
     */
    public static void removeDepartmentByName(String departmentName) throws Exception {
    	if (!StringHelper.isEmpty(departmentName)) {
    		try {
    			Department.findByName(departmentName).remove();
    		} catch (FinderException fex) {
    			// The thing doesn't exist... who cares?
    		}
    	}
    }

    public static void removeDepartment(Long departmentID) throws Exception {
    	if (departmentID != null) {
    		try {
    			Department.findByPrimaryKey(departmentID).remove();
    		} catch (FinderException fex) {
    			// The thing doesn't exist... who cares?
    		}
    	}
    }    

    public static Long addDepartment(String departmentName) throws Exception {
    	Department department = Department.create(departmentName);
    	return department.getDepartmentID();
    }

	/**
	 * Returns the join ID saved by add, so it is null until add has run with a site.
	 */
	public Long gimmeCheckboxLimiterID() {
		return getSiteDeptID();
	}
	
	public String gimmeCheckboxLimiterName() {
		return getName();
	}

}
