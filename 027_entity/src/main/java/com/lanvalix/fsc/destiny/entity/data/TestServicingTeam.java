/*
 * Builds servicing team test data. Instances are value objects with a random or given name; add
 * saves the team plus one ServicingTeamSiteJoin row linking it to the site, and keeps that join so
 * tests can read its ID. The static helpers work by name or ID without an instance: lookup scans
 * all teams ignoring case, and the remove helpers skip teams that no longer exist. remove,
 * reloadFromEntity and getPrimaryKey all rely on the servicing team ID that add copies back from
 * the created entity.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.ServicingTeam;
import com.lanvalix.fsc.destiny.entity.ejb3.ServicingTeamSiteJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.ServicingTeamSiteJoinVO;
import com.lanvalix.fsc.destiny.entity.ejb3.ServicingTeamVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.RandomHelper;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

abstract public class TestServicingTeam extends ServicingTeamVO
	 implements ITestWrapper
{
	/**
	 * Null until add runs or a caller sets it; getServicingTeamSiteJoinID reads through it.
	 */
	private ServicingTeamSiteJoinVO servicingTeamSiteJoinVO;
	
	
	public static TestServicingTeam getInstance()
	{
		TestServicingTeam tst =(TestServicingTeam) EJBHelper.getVO(TestServicingTeam.class);
		// The ID starts null; add fills it from the created entity.
		tst.setServicingTeamID(null);
		tst.setName(RandomHelper.getChars(10));		
		return tst;
	}
	

	public static TestServicingTeam getInstance(String theName)
	{
		TestServicingTeam tst =(TestServicingTeam) EJBHelper.getVO(TestServicingTeam.class);
		tst.setServicingTeamID(null);
		tst.setName(theName);				
		return tst;
	}

	public void add(Long siteID, Connection conn) throws Exception
	{
		//create ServicingTeam
		ServicingTeam team = ServicingTeam.create(this);
		// The generated ID and stored values are copied back before the join is built, because the
		// join needs the team's ID.
		setServicingTeamID(team.getServicingTeamID());
		EntityHelper.copyPropertiesForTestingOnly(this, team.getVO());
		
		//create ServicingTeamSiteJoin
		ServicingTeamSiteJoinVO joinVO = ServicingTeamSiteJoin.getBlankVO();
		joinVO.setServicingTeamID(team.getServicingTeamID());
		
		// A site ID equal to SITE_ID_MY_DISTRICT is stored as null on the join. Any other value,
		// null included, is passed through unchanged.
		if (ConfigSiteSpecs.SITE_ID_MY_DISTRICT.equals(siteID)) 
		{
			siteID = null;
		}
		
		joinVO.setSiteID(siteID);
		joinVO = ServicingTeamSiteJoin.create(joinVO).getVO();
		
		//keep reference so test can use it later
		servicingTeamSiteJoinVO = joinVO;
	}

	public void remove()
	{
		ServicingTeam team = null;
		try
		{
			// The finally block runs on both paths, so when the lookup fails, removeNoThrow is
			// given the null team before the method returns.
			team = ServicingTeam.findByPrimaryKey(getServicingTeamID());
		}
		catch (Exception ex)
		{
			return;
		}finally
		{
			EJBHelper.removeNoThrow(team);
		}
	}

	public Long getServicingTeamSiteJoinID() {
		// This works only after add or setServicingTeamSiteJoinVO. Before either, the join VO is
		// null and this call throws NullPointerException.
		return getServicingTeamSiteJoinVO().getServicingTeamSiteJoinID();
	}
	
	
	public void reloadFromEntity() throws Exception
	{
		ServicingTeam team = ServicingTeam.findByPrimaryKey(getServicingTeamID());
		EntityHelper.copyPropertiesForTestingOnly(this, team.getVO());
	}

	public Long getPrimaryKey() {	
		return getServicingTeamID();
	}

	public String getCleanupName()
	{
		return "ServicingTeam";
	}

	public static TestServicingTeam[] createArray(int numberOfItems) {
		TestServicingTeam[] teams = new TestServicingTeam[numberOfItems];
		for (int i=0; i < teams.length; i++) {
			teams[i] = TestServicingTeam.getInstance();
		}
		return teams;
	}
	
	public static TestServicingTeam[] createArray(String[] names) {
		// Random-named instances are built first and then renamed in order, so the result has
		// exactly names.length entries.
		TestServicingTeam[] teams = createArray(names.length);
		for (int i=0; i < teams.length; i++) {
			teams[i].setName(names[i]);
		}
		return teams;
	}
	
	public static Long getServicingTeamID(String name) throws Exception {
		Long servicingTeamID = null;
		// Compares the names in upper case and returns the first match in findAll's order; a null
		// name or no match gives null. For example, "math team" matches a team named "Math Team".
		if (name != null) {
			Collection col = ServicingTeam.findAll();
			Iterator itr = col.iterator();
			while (itr.hasNext()) {
				ServicingTeam team = (ServicingTeam) itr.next();
				if (team.getName().toUpperCase().equals(name.toUpperCase())) {
					servicingTeamID = team.getServicingTeamID();
					break;
				}				
			}
		}
		return servicingTeamID;
	}
	
	public static void removeServicingTeams(Long servicingTeamIDs[]) throws Exception{
		// A null array does nothing. Each entry goes through removeServicingTeam, which skips null
		// IDs.
		if (servicingTeamIDs != null) {
			for (int i=0; i<servicingTeamIDs.length; i++) {
				removeServicingTeam(servicingTeamIDs[i]);
			}
		}
	}
	
	public static void removeServicingTeamByName(String servicingTeamName) throws Exception{
		if (!StringHelper.isEmpty(servicingTeamName)) {
			try {
				// Only FinderException is swallowed; any other failure from the lookup or the
				// removal reaches the caller.
				ServicingTeam.findByName(servicingTeamName).remove();
			} catch (FinderException fex) {
				//not found, continue on
			}
		}
	}
	
	public static void removeServicingTeam(Long servicingTeamID) throws Exception{
		if (servicingTeamID != null) {
			try {
				ServicingTeam.findByPrimaryKey(servicingTeamID).remove();
			} catch (FinderException fex) {
				//not found, continue on
			}
		}
	}
	
	public static Long addServicingTeam(String name) throws Exception {
		// Creates the team by name only, with no site join, and returns its generated ID.
		ServicingTeam team = ServicingTeam.create(name);
		return team.getServicingTeamID();
	}
	
	public boolean isDistrictObject() {
		return true;
	}
	

	/**
	 * @return Returns the servicingTeamSiteJoinVO.
	 */
	public ServicingTeamSiteJoinVO getServicingTeamSiteJoinVO() {
		return servicingTeamSiteJoinVO;
	}
	
	/**
	 * @param servicingTeamSiteJoinVO The servicingTeamSiteJoinVO to set.
	 */
	public void setServicingTeamSiteJoinVO(ServicingTeamSiteJoinVO servicingTeamSiteJoinVO) {
		this.servicingTeamSiteJoinVO = servicingTeamSiteJoinVO;
	}
}
