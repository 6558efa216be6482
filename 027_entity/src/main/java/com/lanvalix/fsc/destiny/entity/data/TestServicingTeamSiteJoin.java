/*
 * Builds test rows that join a servicing team to a site. getInstance stores the team ID and site
 * ID, turning SITE_ID_MY_DISTRICT into a null site. add saves the row through
 * ServicingTeamSiteJoin.create and copies the generated join ID back; remove, reloadFromEntity and
 * getPrimaryKey rely on that ID. Static helpers build several joins for the same team and site,
 * and remove joins by ID while skipping ones already gone.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.ServicingTeamSiteJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.ServicingTeamSiteJoinVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

import javax.ejb.FinderException;

abstract public class TestServicingTeamSiteJoin extends ServicingTeamSiteJoinVO
	 implements ITestWrapper
{
	public static TestServicingTeamSiteJoin getInstance(TestServicingTeam testServicingTeam, ITestSite iTestSite)
	{	
		// A null site wrapper gives a null site ID. The team ID stays null unless the team was
		// added first.
		return getInstance(testServicingTeam.getServicingTeamID(), iTestSite != null ? iTestSite.getSiteID(): null);
	}
	
	public static TestServicingTeamSiteJoin getInstance(Long servicingTeamID, Long siteID)
	{
		TestServicingTeamSiteJoin stsj = 
			 (TestServicingTeamSiteJoin) EJBHelper.getVO(TestServicingTeamSiteJoin.class);
		stsj.setServicingTeamSiteJoinID(null);
		stsj.setServicingTeamID(servicingTeamID);		
		if (ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(siteID)) 
		{
			siteID = null;
		}
		stsj.setSiteID(siteID);
		return stsj;
	}

	
	public void add(Long siteID, Connection conn) throws Exception
	{
		// The argument is checked, not the stored site: the site is cleared only when the argument
		// is SITE_ID_MY_DISTRICT. Any other argument leaves the site chosen in getInstance in
		// place.
		if (ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(siteID)) 
		{
			setSiteID(null);
		}
		
		ServicingTeamSiteJoin stsj = ServicingTeamSiteJoin.create(this);
		setServicingTeamSiteJoinID(stsj.getServicingTeamSiteJoinID());
		EntityHelper.copyPropertiesForTestingOnly(this, stsj.getVO());
	}

	public void remove()
	{
		ServicingTeamSiteJoin stsj = null;
		try {
			// The finally block runs on both paths, so a failed lookup passes null to
			// removeNoThrow before the method returns.
			stsj = ServicingTeamSiteJoin.findByPrimaryKey(getServicingTeamSiteJoinID());
		}catch (Exception ex) {
			return;
		}finally {
			EJBHelper.removeNoThrow(stsj);
		}
	}


	public void reloadFromEntity() throws Exception
	{
		ServicingTeamSiteJoin stsj = ServicingTeamSiteJoin.findByPrimaryKey(getServicingTeamSiteJoinID());
		EntityHelper.copyPropertiesForTestingOnly(this, stsj.getVO());
	}

	public Long getPrimaryKey() {	
		return getServicingTeamSiteJoinID();
	}

	public String getCleanupName()
	{
		return "ServicingTeamSiteJoin";
	}

	public static TestServicingTeamSiteJoin[] createArray(Long servicingTeamID, Long siteID, int numberOfItems) {
		// Every element gets the same team and site, and none is saved here.
		TestServicingTeamSiteJoin[] stsj = new TestServicingTeamSiteJoin[numberOfItems];
		for (int i=0; i<stsj.length; i++) {
			stsj[i] = TestServicingTeamSiteJoin.getInstance(servicingTeamID, siteID);
		}
		return stsj;
	}
	
	public static void removeServicingTeamSiteJoins(Long servicingTeamSiteJoinIDs[]) throws Exception {
		// A null array does nothing, and null entries are skipped by removeServicingTeamSiteJoin.
		if (servicingTeamSiteJoinIDs != null) {
			for (int i=0; i<servicingTeamSiteJoinIDs.length; i++) {
				removeServicingTeamSiteJoin(servicingTeamSiteJoinIDs[i]);
			}
		}
	}
	
	public static void removeServicingTeamSiteJoin(Long servicingTeamSiteJoinID) throws Exception {
		if (servicingTeamSiteJoinID != null) {
			try {
				// Only FinderException is swallowed; any other failure reaches the caller.
				ServicingTeamSiteJoin.findByPrimaryKey(servicingTeamSiteJoinID).remove();
			} catch (FinderException fex) {
				//not found, move on...
			}
		}
	}	
}
