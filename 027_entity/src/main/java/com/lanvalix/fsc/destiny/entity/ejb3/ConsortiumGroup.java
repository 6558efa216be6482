/*
 * Persists named groups whose ids come from the HibernateSequenceCache generator using the
 * sConsortiumGroupID sequence. Name lookups compare a sort key rather than the raw name.
 * setGroupName derives groupNameSortKey with StringHelper.makeSortKey(name, 240), and
 * findByGroupName derives its parameter the same way, so the two must keep the same call. findAll
 * returns the groups ordered by sortOrder and then by sort key. Values move through
 * ConsortiumGroupVO the same way they do for ConsortiumConfig.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries({
	// Both queries use groupNameSortKey, not groupName, so a lookup only finds a group whose sort
	// key was stored through setGroupName.
	@NamedQuery(name = "ConsortiumGroup.findByGroupName", query = "FROM ConsortiumGroup "
			+ "WHERE groupNameSortKey = :groupNameSortKey"),
	@NamedQuery(name = "ConsortiumGroup.findAll", query = "FROM ConsortiumGroup "
			+ "ORDER BY sortOrder, groupNameSortKey")
})
	
@Entity @org.hibernate.annotations.Entity(dynamicUpdate = true) 
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
	parameters = {
		@Parameter(name = "seqName", value = "sConsortiumGroupID") })
@Table(name = "ConsortiumGroup")
public class ConsortiumGroup 
	extends ConsortiumEntity
{
    public ConsortiumGroup(){}
    
	/**
	 * Standard create method
	 */
	public static ConsortiumGroup create(String groupName, Long sortOrder)
		throws CreateException
	{
		ConsortiumGroup cg = new ConsortiumGroup();
		// The name is set before saving, so the sort key is filled in by the time EJBHelper.create
		// persists the row.
		cg.setGroupName(groupName);
		cg.setSortOrder(sortOrder);
		
		try
		{
			cg = EJBHelper.create(cg);
		}
		catch(BaseException ex)
		{
			// cg is still the unsaved instance here because the assignment did not finish, so its
			// groupID in the message comes from the field's default.
			throw new CreateException("Unable to create " + cg 
					+ " -- " + StringHelper.stackTraceToString(ex));
		}
		
		return cg;
	}
	
	public static ConsortiumGroup findByPrimaryKey(Long consortiumGroupID)
    	throws FinderException
    {
		return (ConsortiumGroup) EJBHelper.findByPK(ConsortiumGroup.class, consortiumGroupID);
    }
    
    @SuppressWarnings("unchecked")
    public static ConsortiumGroup findByGroupName(String groupName) 
		throws FinderException
    {
		HashMap<String, Object> vals = new HashMap<>(1);
		// Must match setGroupName's call, with the same length 240, or stored keys and lookup keys
		// would differ.
		vals.put("groupNameSortKey", StringHelper.makeSortKey(groupName, 240));
		// The named query has no ORDER BY, so when several groups share a sort key, this query
		// does not fix which one findFirst returns.
		return (ConsortiumGroup) EJBHelper.findFirst("ConsortiumGroup.findByGroupName", vals);
    }
    
    @SuppressWarnings("unchecked")
    public static Collection<ConsortiumGroup> findAll()
    {
		// Passes no parameter map because the findAll query takes no parameters.
		return EJBHelper.findAll("ConsortiumGroup.findAll", (HashMap) null);
    }
    
    public com.lanvalix.fsc.destiny.entity.ejb3.ConsortiumGroupVO getConsortiumGroupVO()
    	throws BaseException
    {
    	ConsortiumGroupVO vo = ConsortiumGroupVO.getInstance();
    	vo.initialize(this);
    	return vo;
    }
    
    public void setConsortiumGroupVO(ConsortiumGroupVO vo)
    	throws BaseException
	{
		if(vo != null)
		{
			vo.merge(this);
		}
	}
    
    public Serializable getPK()
    {
		// Returns the generated id, which stays null until the generator assigns one when the
		// group is persisted.
		return getGroupID();
    }

	public Long getGroupID() 
	{
		return groupID;
	}

	public void setGroupID(Long groupID) 
	{
		this.groupID = groupID;
	}

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
		// Keeps the sort key in step with the name. The sort-key setter is private, so this is the
		// only path that changes it.
		setGroupNameSortKey(StringHelper.makeSortKey(groupName, 240));
	}

	public String getGroupNameSortKey()
	{
		return groupNameSortKey;
	}

	private void setGroupNameSortKey(String groupNameSortKey)
	{
		this.groupNameSortKey = groupNameSortKey;
	}

	public Long getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(Long sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	/**
	 * Standard remove method
	 */
    public void remove()
    	throws RemoveException
    {
		EJBHelper.delete(this);
    }
    
    public String toString()
	{
		StringBuilder sb = new StringBuilder(100);
		sb.append("ConsortiumGroup = {");
		sb.append(" groupID: ").append(groupID);
		sb.append(", groupName: ").append(groupName);
		sb.append(", groupNameSortKey: ").append(groupNameSortKey);
		sb.append(", sortOrder: ").append(sortOrder);
		sb.append(" }");
		return sb.toString();
	}

	// The generator name must match the @GenericGenerator name declared on the class.
	@Id @GeneratedValue(generator = "HibernateSequenceCache")
	private Long groupID;
	private String groupName;
	private String groupNameSortKey;
	private Long sortOrder;

    private static final long serialVersionUID = 1L;
}
