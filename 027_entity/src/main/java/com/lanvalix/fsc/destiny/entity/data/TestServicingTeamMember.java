/*
 * Builds servicing team member test data, where each member ties a patron to a servicing team site
 * join and carries a team-lead flag. The single-member getInstance overloads all end in the one
 * taking raw IDs, while the array overload builds one member per patron and marks the given head
 * as lead. add saves the member through ServicingTeamMember.create and copies the generated member
 * ID back; remove, reloadFromEntity and getPrimaryKey then use that ID. Static helpers find a
 * member ID by join and patron, and remove members by ID while skipping ones already gone.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.ServicingTeamMember;
import com.lanvalix.fsc.destiny.entity.ejb3.ServicingTeamMemberVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

abstract public class TestServicingTeamMember extends ServicingTeamMemberVO
	 implements ITestWrapper
{
	public static TestServicingTeamMember getInstance(TestServicingTeamSiteJoin testServicingTeamSiteJoin, TestPatron testPatron, boolean isTeamLead)
	{	
		// A TestServicingTeamSiteJoin's ID stays null until that join has been added, so pass an
		// added join if the member must link to a stored row.
		return getInstance(testServicingTeamSiteJoin.getServicingTeamSiteJoinID(), testPatron.getPatronID(), isTeamLead);
	}
	
	public static TestServicingTeamMember getInstance(Long servicingTeamSiteJoinID, TestPatron testPatron, boolean isTeamLead)
	{
		return getInstance(servicingTeamSiteJoinID, testPatron.getPatronID(), isTeamLead);
	}
	
	public static TestServicingTeamMember getInstance(Long servicingTeamSiteJoinID, Long patronID, boolean isTeamLead)
	{
		TestServicingTeamMember stm =(TestServicingTeamMember) EJBHelper.getVO(TestServicingTeamMember.class);
		// Left null; add sets it from the created entity.
		stm.setServicingTeamMemberID(null);
		stm.setServicingTeamSiteJoinID(servicingTeamSiteJoinID);		
		stm.setPatronID(patronID);		
		stm.setTeamLead(isTeamLead);
		return stm;
	}
	
	public static TestServicingTeamMember[] getInstance(Long servicingTeamSiteJoinID, Long[] patronIDs, Long servicingTeamHeadOrNull)
	{
		TestServicingTeamMember[] members = null;
		// With patrons, each patron gets a member and only the one equal to
		// servicingTeamHeadOrNull is lead. For example, patronIDs {5, 7} with head 7 give leads
		// false, true. A head that is not in the list gets no member here.
		if (patronIDs != null && patronIDs.length > 0) {
			members = new TestServicingTeamMember[patronIDs.length];
			for (int i=0; i<patronIDs.length; i++) {
				TestServicingTeamMember stm =(TestServicingTeamMember) EJBHelper.getVO(TestServicingTeamMember.class);
				stm.setServicingTeamMemberID(null);
				stm.setServicingTeamSiteJoinID(servicingTeamSiteJoinID);		
				stm.setPatronID(patronIDs[i]);		
				stm.setTeamLead(servicingTeamHeadOrNull != null && patronIDs[i].equals(servicingTeamHeadOrNull)); 
				members[i] = stm;
			}
		} else {
			// With no patrons, the array holds a single member for the head, marked lead only when
			// the head is non-null. A null head yields one member with no patron that is not lead.
			members = new TestServicingTeamMember[1];
			TestServicingTeamMember stm =(TestServicingTeamMember) EJBHelper.getVO(TestServicingTeamMember.class);
			stm.setServicingTeamMemberID(null);
			stm.setServicingTeamSiteJoinID(servicingTeamSiteJoinID);		
			stm.setPatronID(servicingTeamHeadOrNull);					
			stm.setTeamLead(servicingTeamHeadOrNull != null);
			members[0] = stm;			
		}
		
		return members;
	}

	public void add(Long siteID, Connection conn) throws Exception
	{
		ServicingTeamMember member = ServicingTeamMember.create(this);
		setServicingTeamMemberID(member.getServicingTeamMemberID());
		// Copies the stored values back so that fields set by the entity also appear on this
		// instance.
		EntityHelper.copyPropertiesForTestingOnly(this, member.getVO());
	}

	public void remove()
	{
		ServicingTeamMember member = null;
		try
		{
			// The finally block runs on both paths, so a failed lookup passes null to
			// removeNoThrow before the method returns.
			member = ServicingTeamMember.findByPrimaryKey(getServicingTeamMemberID());
		}
		catch (Exception ex)
		{
			return;
		}finally
		{
			EJBHelper.removeNoThrow(member);
		}
	}

	public void reloadFromEntity() throws Exception
	{
		ServicingTeamMember member = ServicingTeamMember.findByPrimaryKey(getServicingTeamMemberID());
		EntityHelper.copyPropertiesForTestingOnly(this, member.getVO());
	}

	public Long getPrimaryKey() {	
		return getServicingTeamMemberID();
	}

	public String getCleanupName()
	{
		return "ServicingTeamMember";
	}
	
	public static Long getServicingTeamMemberID(Long servicingTeamSiteJoinID, Long patronID) throws Exception{
		Long servicingTeamMemberID = null;
		// If either ID is null, the method returns null without querying. Otherwise the first
		// member of that join whose patron matches wins, and no match gives null.
		if (servicingTeamSiteJoinID != null && patronID != null) {
			Collection col = ServicingTeamMember.findByServicingTeamSiteJoinID(servicingTeamSiteJoinID);
			Iterator itr = col.iterator();
			while (itr.hasNext()) {
				ServicingTeamMember member = (ServicingTeamMember) itr.next();
				if (member.getPatronID().equals(patronID)) {
					servicingTeamMemberID = member.getServicingTeamMemberID();
					break;
				}				
			}
		}
		return servicingTeamMemberID;
	}
	
	public static void removeServicingMembers(Long servicingTeamMemberIDs[]) throws Exception{
		// A null array does nothing. Each ID is removed in turn, and null entries are skipped by
		// removeServicingTeamMember.
		if (servicingTeamMemberIDs != null) {
			for (int i=0; i<servicingTeamMemberIDs.length; i++) {
				removeServicingTeamMember(servicingTeamMemberIDs[i]);
			}
		}
	}
	
	public static void removeServicingTeamMember(Long servicingTeamMemberID) throws Exception{
		if (servicingTeamMemberID != null) {
			try {
				// Only FinderException is swallowed; any other failure reaches the caller.
				ServicingTeamMember.findByPrimaryKey(servicingTeamMemberID).remove();
			} catch (FinderException fex) {
				//not found, continue on...
			}
		}
	}
		
}
