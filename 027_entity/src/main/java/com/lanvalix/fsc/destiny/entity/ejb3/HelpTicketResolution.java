/*
 * Persists a named help-ticket resolution in the HelpTicketResolution table, with its ID drawn
 * from the sequence-caching generator declared below. Static methods find rows by key, either as
 * the entity or as a value object, and create rows from a value object. Instance methods copy
 * state to and from value objects and delete the row. The setters keep the name and its sort key
 * within RESOLUTION_NAME_MAX_LENGTH. Setting a non-null name also rebuilds the sort key, so any
 * custom sort key must be set after the name.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * With dynamicUpdate, Hibernate's UPDATE statements include only the columns that changed.
 */
@Entity
@org.hibernate.annotations.Entity(
		dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache", strategy =
	"com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {@Parameter(name="seqName", value="sHelpTicketResolutionID")})
@NamedQueries({ 
})
@Table(name="HelpTicketResolution")
public class HelpTicketResolution extends ConsortiumEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	
// ================================================
// Fields
// ================================================
	@Id
	@GeneratedValue(
			generator="HibernateSequenceCache")
	private Long helpTicketResolutionID;

	private String name;
	private String nameSortKey;
	
// ================================================
// Methods
// ================================================	
	public Serializable getPK()
	{
		return getHelpTicketResolutionID();
	}
	
	// Passes this entity to the VO's merge. A null VO leaves the entity unchanged.
	public void setHelpTicketResolutionValue(HelpTicketResolutionVO vo)
	{
		if ( vo != null )
		{
			vo.merge(this);
		}	
	}
	
	public HelpTicketResolutionVO getHelpTicketResolutionValue()
	{
		// Gets a fresh VO through EJBHelper and initializes it from this entity's state.
		HelpTicketResolutionVO vo = (HelpTicketResolutionVO) EJBHelper.getVO(HelpTicketResolutionVO.class);
		vo.initialize(this);
		return vo;
	}
	
	public static HelpTicketResolutionVO getBlankVO()
	{
		return (HelpTicketResolutionVO) EJBHelper.getVO(HelpTicketResolutionVO.class);
	}

// ================================================
// Static EJB3 Methods (Perform reads / writes from DB)
// ================================================	
    public static final HelpTicketResolution findByPrimaryKey(Long helpTicketResolutionID) throws FinderException
    {
    	return (HelpTicketResolution) EJBHelper.findByPK(HelpTicketResolution.class, helpTicketResolutionID);
    }	
    
	public static HelpTicketResolution create(HelpTicketResolutionVO vo) throws CreateException
	{
		HelpTicketResolution HelpTicketResolution = new HelpTicketResolution();
		HelpTicketResolution.setName(vo.getName());
		// setName has already derived a sort key from the truncated name. This step replaces it
		// with the VO's explicit key, or rebuilds it from the VO name when no key is given. If
		// both are null, the sort key stays null.
		if(vo.getNameSortKey() == null)
			HelpTicketResolution.setNameSortKey(vo.getName());
		else
			HelpTicketResolution.setNameSortKey(vo.getNameSortKey());
		
		try
		{
			HelpTicketResolution = EJBHelper.create(HelpTicketResolution);
		} 
		catch (Exception ex)
		{
			// Any failure is rethrown as a CreateException whose message holds the VO and the
			// cause's stack trace as text, so the original exception type is not propagated.
			throw new CreateException("Could not create HelpTicketResolution: " + vo + " -- " + StringHelper.stackTraceToString(ex));
		}

		// Returns the instance that EJBHelper.create handed back.
		return HelpTicketResolution;
	}
	
	public static HelpTicketResolutionVO getVO(Long helpTicketResolutionID) throws FinderException
	{
		return (HelpTicketResolutionVO) EJBHelper.findByPK(HelpTicketResolutionVO.class, helpTicketResolutionID);
	}
	
// ================================================
// Remove Methods
// ================================================
	public void remove() throws RemoveException
	{
		EJBHelper.delete(this);
	}
	
// ================================================
// Setter / Getters
// ================================================
	public Long getHelpTicketResolutionID()
	{
		return this.helpTicketResolutionID;
	}
	
	public void setHelpTicketResolutionID(Long helpTicketResolutionID)
	{
		this.helpTicketResolutionID = helpTicketResolutionID;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	public void setName( String name)
	{
		if (name != null)
		{
			// For example, a 40-character name keeps its leftmost 30 characters, and that
			// truncated value also feeds the sort key.
			name = StringHelper.leftMost(name, HelpTicketSpecs.RESOLUTION_NAME_MAX_LENGTH);
			this.setNameSortKey(name);
		}
		this.name = name;
	}
	
	public String getNameSortKey()
	{
		return nameSortKey;
	}

	public void setNameSortKey(String nameSortKey)
	{
		// A null key is stored as null. Any other key goes through makeSortKey, bounded by the
		// same 30-character limit.
		if (nameSortKey != null)
		{
			nameSortKey = StringHelper.makeSortKey(nameSortKey, HelpTicketSpecs.RESOLUTION_NAME_MAX_LENGTH);
		}
		this.nameSortKey = nameSortKey;
	}

}
