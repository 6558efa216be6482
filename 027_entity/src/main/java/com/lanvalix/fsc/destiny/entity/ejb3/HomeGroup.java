/*
 * Persists a named, ordered group of home-page links for one site, with its ID taken from the
 * sHomeGroupID sequence through the HibernateSequenceCache generator. create fills the fields
 * through the setters and then persists the bean with EJBHelper.create. Setting the name also
 * rebuilds the sortable copy of the name. Before the row is deleted, the JPA pre-remove callback
 * finds every HomeLink whose groupID matches this group and evicts each one from the entity cache.
 * HomeGroupVO carries the same data to and from callers through getHomeGroupValue and
 * setHomeGroupValue.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.PreRemove;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@GenericGenerator(name="HibernateSequenceCache",
		strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters={
				@Parameter(name="seqName", value="sHomeGroupID")
		}
)
public class HomeGroup extends ConsortiumEntity{

	
	private static final long serialVersionUID = 1L;
	private @Id@GeneratedValue(generator="HibernateSequenceCache") Long groupID;
	private Long siteID;

	private int sortOrder;
	private String groupName;
	private String groupNameSortable;
	
	/* ***** begin static factory methods ***** */
	
	public static HomeGroup create(Long siteID, int sort, String desc) throws CreateException
	{
		HomeGroup hg = new HomeGroup();
		try{
			hg.setSortOrder(sort);
			hg.setGroupName(desc);
			hg.setSiteID(siteID);
			// The bean returned by EJBHelper.create replaces the local one, so the caller gets the
			// persisted instance rather than the unsaved template.
			hg = EJBHelper.create(hg);
		}catch(Exception e){
			// Any failure, from a setter or from persisting, becomes a CreateException whose
			// message holds toString of the bean as far as it was filled, plus the full stack
			// trace as text.
			throw new CreateException("Unable to create " + hg + " -- " + StringHelper.stackTraceToString(e));
		}
		return hg;
	}
	
	public static HomeGroup findByPrimaryKey(Long key) throws FinderException
	{
		return (HomeGroup) EJBHelper.findByPK(HomeGroup.class, key);
	}
	
	
	/* ***** END static factory methods ***** */

	

	public void remove() throws RemoveException {
		EJBHelper.delete(this);
	}
	
	// Runs before the provider deletes this row, so groupID still holds the persisted key used in
	// the query below.
	@PreRemove
	private void preRemove() {
        Connection conn = null;
		// invalidate entity cache for all EJBs related to this one
        try
        {
        	conn = new PooledConnection();
			// If no HomeLink row has this groupID, the list is empty and nothing is invalidated.
			List<Long> linkIDs = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT linkID FROM HomeLink WHERE groupID = " + groupID);
			for(Long linkID : linkIDs)
				EJBHelper.invalidateEntityCache(HomeLink.class, linkID);

        } catch (BaseException ex) {
            // Checked failures are rethrown as Hibernate's unchecked CallbackException, because a
            // JPA callback method cannot declare checked exceptions.
            throw new CallbackException("Unable to invalidate HomeLink cache for HomeGroup ID: " + groupID, ex);
        } catch (SQLException ex) {
            throw new CallbackException("Unable to find HomeLink IDs to invalidate for HomeGroup ID: " + groupID, ex);
        } finally {
            // The connection is closed on every path through the callback, whether or not the
            // query or invalidation succeeded.
            DbUtil.closeNoThrow(conn);
        }
	}

	
	public HomeGroupVO getHomeGroupValue() throws BaseException {
		HomeGroupVO vo = HomeGroupVO.getInstance();
		vo.initialize(this);
		return vo;
	}

	// A null value object is ignored; otherwise this entity is handed to vo.merge.
	public void setHomeGroupValue(HomeGroupVO vo) throws BaseException {
		if(vo != null)
			vo.merge(this);
	}

	public Long getGroupID() {
		return groupID;
	}
	
	private void setGroupID(Long groupID) {
		this.groupID = groupID;
	}
	public Long getSiteID() {
		return siteID;
	}

	// Private, so siteID is set only by create and cannot be changed afterwards through this
	// class.
	private void setSiteID(Long newID) {
		this.siteID = newID;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sort) {
		this.sortOrder = sort;
	}

	public String getGroupName() {
		return groupName;
	}

	// The name is cut with leftMost to 50 before it is stored, and the sort key is built from that
	// shortened name with a limit of 70. A null name skips the cut and is passed to makeSortKey as
	// null.
	public void setGroupName(String groupName) {
		if(groupName != null){
			groupName = StringHelper.leftMost(groupName, 50);
		}
		this.groupName = groupName;
		
		setGroupNameSortable(StringHelper.makeSortKey(groupName, 70));
	}

	public String getGroupNameSortable() {
		return groupNameSortable;
	}

	private void setGroupNameSortable(String groupNameSortable) {
		this.groupNameSortable = groupNameSortable;
	}

	public Serializable getPK() {
		return getGroupID();
	}
	
	// Used by create to describe the bean in its failure message.
	public String toString()
	{
		StringBuilder sb = new StringBuilder(100);
		sb.append("HomeGroup = {");
		sb.append(" groupID: ").append(groupID);
		sb.append(", siteID: ").append(siteID);
		sb.append(", sortOrder: ").append(sortOrder);
		sb.append(", groupName: ").append(groupName);
		sb.append(", groupNameSortable: ").append(groupNameSortable);
		sb.append(" }");
		
		return sb.toString();
	}
}
