package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ejb3.EntityVO;

import java.io.Serializable;

/**
 * This is a value object for a ServicingTeamMember.
 */
public abstract class ServicingTeamMemberVO implements EntityVO, Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Initializes the ServicingTeamMemberVO with the data of the given ServicingTeamMember.
	 *
	 * @param servicingTeamMember
	 */
	public abstract void initialize ( ServicingTeamMember servicingTeamMember );
	
	/**
	 * Transmits the changes made to this ServicingTeamMemberVO to the ServicingTeamMember.
	 *
	 * @param servicingTeamMember
	 */
	public abstract void merge ( ServicingTeamMember servicingTeamMember );
	
	/**
	 * These accessors mirror the entity fields. initialize copies them from a ServicingTeamMember
	 * and merge writes them back. teamLead is primitive, so it has no null state.
	 */
	public abstract Long getServicingTeamMemberID ();
	
	public abstract void setServicingTeamMemberID ( Long servicingTeamMemberID );
	
	public abstract Long getServicingTeamSiteJoinID ();
	
	public abstract void setServicingTeamSiteJoinID ( Long servicingTeamSiteJoinID );
	
	public abstract Long getPatronID ();
	
	public abstract void setPatronID ( Long patronID );
	
	public abstract boolean isTeamLead ();
	
	public abstract void setTeamLead ( boolean teamLead );

}
