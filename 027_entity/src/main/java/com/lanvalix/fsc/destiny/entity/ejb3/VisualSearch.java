/*
 * Entity for one node of a per-site tree in the VisualSearchTree table, linked through parentID; a
 * root node has a null parentID. create takes the node ID from a sequence and persists the node,
 * and the finders use the named queries. remove calls EJBHelper.delete, which fires the @PreRemove
 * callback; that callback deletes every descendant row over plain JDBC before the node itself is
 * deleted.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;
import javax.persistence.Table;

import org.apache.log4j.Logger;
import org.hibernate.CallbackException;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@NamedQueries( {
// Returns the site's root nodes that either have search syntax or have at least one row whose
// parentID equals their nodeID, sorted by description.
@NamedQuery(name = "VisualSearch.findByRootWithChildrenOrWithSearchText",
						query = "FROM VisualSearch a " +
								" WHERE a.parentID IS NULL " +
								" AND a.siteID = :siteID " +
								" AND (SearchSyntax IS NOT NULL OR " +
								"      EXISTS (SELECT ab.parentID FROM VisualSearch ab " +
								"             WHERE ab.parentID IS NOT NULL " +
								"                  AND a.nodeID = ab.parentID)) " +
								" ORDER BY a.description")
,
@NamedQuery(	name = "VisualSearch.findByNodeID",
						query = "FROM VisualSearch a WHERE a.nodeID = :nodeID ORDER BY a.description")
,
@NamedQuery(name = "VisualSearch.findByParentID",
						query = "FROM VisualSearch a WHERE a.siteID = :siteID AND a.parentID = :parentID ORDER BY a.description")
,
@NamedQuery(name = "VisualSearch.findByRoot", query = "FROM VisualSearch a WHERE a.siteID = :siteID AND a.parentID IS NULL ORDER BY a.description")
})
@Table(name = "VisualSearchTree")
public class VisualSearch extends ConsortiumEntity
{
	private static final long	serialVersionUID = 1L;
	// logging:
	private static Logger logCat = Logger.getLogger(VisualSearch.class);

	private Long siteID;
	// The key is not generated; create fills it from the sNodeID sequence before the entity is
	// persisted.
	private @Id Long nodeID;
	// Null marks a root; the root queries test IS NULL rather than comparing to a value.
	private Long parentID;
	// Holds one of the VisualSearchSpecs TYPE_ constants; create starts a node at TYPE_UNDEFINED
	// (-1).
	private int nodeType;
	private String description;
	private String imageName;
	private String searchSyntax;
	private boolean displayImage;

	public static VisualSearch create(Long siteID, Long parentID) throws CreateException
	{
		VisualSearch vs = new VisualSearch();
		try
		{
			// The ID must be set before setManuallyAssignedPrimaryKey below, which is passed the
			// same value.
			vs.setNodeID(DbUtil.getNextSEQ("sNodeID"));
			vs.setSiteID(siteID);
			vs.setManuallyAssignedPrimaryKey(vs.getNodeID());
			vs.setParentID(parentID);
			vs.setNodeType(VisualSearchSpecs.TYPE_UNDEFINED);
			vs.setDisplayImage(true);

			// Reassigned so the caller gets the instance that EJBHelper.create returns, not the
			// local one.
			vs = EJBHelper.create(vs);
		}
		catch (Exception ex)
		{
			// If the sequence call was what failed, the nodeID in this message is null.
			throw new CreateException("Error creating Visual Search (siteID: " + siteID + ", parentID: " + parentID + " nodeID: " + vs.getNodeID() + ") -- "
					+ StringHelper.stackTraceToString(ex));
		}
		return ( vs );
	}

	public static VisualSearch findByPrimaryKey(Long nodeID) throws EJB3FinderException
	{
		return ( (VisualSearch) EJBHelper.findByPK(VisualSearch.class, nodeID) );
	}

	// A null parentID matches no rows here, because SQL equality with null is never true; use
	// findByRoot to get root nodes.
	public static Collection<VisualSearch> findByParentID(Long siteID, Long parentID)
	{
		HashMap<String, Object> parms = new HashMap<String, Object>(2);
		parms.put("siteID", siteID);
		parms.put("parentID", parentID);

		return ( EJBHelper.findAll("VisualSearch.findByParentID", parms) );
	}

	public static Collection<VisualSearch> findByRoot(Long siteID)
	{
		HashMap<String, Object> parms = new HashMap<String, Object>(2);
		parms.put("siteID", siteID);

		return ( EJBHelper.findAll("VisualSearch.findByRoot", parms) );
	}

	public static Collection<VisualSearch> findByRootWithChildrenOrWithSearchText(Long siteID)
	{
		HashMap<String, Object> parms = new HashMap<String, Object>(1);
		parms.put("siteID", siteID);

		return ( EJBHelper.findAll("VisualSearch.findByRootWithChildrenOrWithSearchText", parms) );
	}

	// Deletes depth first: every child subtree is removed before the DELETE for startNodeID runs.
	// For example, with 2→3, a call for 2 adds 3, recurses and deletes 3, then deletes 2. The
	// connection belongs to the caller; each call opens and closes only its own Statement.
	private void removeNodeAndChildren(Connection conn, Long startNodeID, LinkedList sortedChildList) throws RemoveException
	{
		Statement stmt = null;
		ResultSet rs = null;

		String query;
		try
		{
			stmt = conn.createStatement();

			// First remove the children.
			query = "SELECT nodeID FROM VisualSearchTree WHERE parentID = " + startNodeID;
			rs = stmt.executeQuery(query);
			while (rs.next())
			{
				Long curNodeID = new Long(rs.getLong("nodeID"));
				// The visited list is shared across the whole recursion, so a node reached twice
				// (a cycle such as 2→3→2) is skipped and the recursion cannot loop forever.
				if (!sortedChildList.contains(curNodeID))
				{
					sortedChildList.add(curNodeID);
					removeNodeAndChildren(conn, curNodeID, sortedChildList);
				}
			}

			// Then remove this node.
			query = "DELETE FROM VisualSearchTree WHERE nodeID = " + startNodeID;
			// Running this on the same Statement is safe only because the loop over its result set
			// has already finished.
			stmt.execute(query);
		}
		catch (SQLException sex)
		{
			logCat.error("Error removing visual search node", sex);
			throw new RemoveException("Error removing children nodes (startNodeID: " + startNodeID + ") -- " + StringHelper.stackTraceToString(sex));
		}
		finally
		{
			// Passes null for the connection so the caller's connection stays open for the
			// remaining recursion.
			DbUtilCommon.closeNoThrow(rs, stmt, null);
		}
	}

	// Removes every descendant of startNodeID but not the node itself; that row is left for the
	// entity delete that triggered this call. The method owns the pooled connection and closes it
	// in finally.
	private void removeChildren(Long startNodeID) throws RemoveException
	{
		// Keep the visited nodes in a list, so we detect cycles in the
		// parent relationships.
		LinkedList sortedChildList = new LinkedList();

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			conn = new PooledConnection();
			stmt = conn.createStatement();

			// Find all children of the start node.

			String query;
			query = "SELECT nodeID FROM VisualSearchTree WHERE parentID = " + startNodeID;
			rs = stmt.executeQuery(query);
			while (rs.next())
			{
				Long curNodeID = new Long(rs.getLong("NodeID"));
				if (!sortedChildList.contains(curNodeID))
				{
					sortedChildList.add(curNodeID);

					// Remove this node and any children below it.
					removeNodeAndChildren(conn, curNodeID, sortedChildList);
				}
			}
		}
		catch (SQLException sex)
		{
			logCat.error("Error removing visual search child nodes", sex);
			throw new RemoveException("Error removing visual search child nodes (startNodeID: " + startNodeID + ") -- " + StringHelper.stackTraceToString(sex));
		}
		catch (BaseException bex)
		{
			logCat.error("Error removing visual search child nodes", bex);
			throw new RemoveException("Error removing visual search child nodes (startNodeID: " + startNodeID + ") -- " + StringHelper.stackTraceToString(bex));
		}
		finally
		{
			DbUtilCommon.closeNoThrow(rs, stmt, conn);
		}
	}

	// Descendants are removed by the @PreRemove callback during this delete, so calling code needs
	// no separate step for them.
	public void remove() throws RemoveException
	{
		EJBHelper.delete(this);
	}

	// A lifecycle callback cannot throw the checked RemoveException, so the failure is wrapped in
	// Hibernate's unchecked CallbackException. That exception propagates out of the delete.
	@PreRemove
	private void preRemove() 
	{
		try 
		{
			removeChildren(getNodeID());
		}
		catch (RemoveException ex) 
		{
			throw new CallbackException("Unable to remove children for visualSearch nodeid: " + getNodeID()+ " siteID: " + getSiteID(),ex);
		}
		  
	}

	// The child takes this node's site and uses this node as its parent. create already persists
	// the child with default fields, so the fields set here reach storage only through the update
	// call. displayImage stays true, as create set it.
	public void createChildNode(String description, String imageName, int nodeType, String searchSyntax) throws CreateException
	{
		VisualSearch vs = VisualSearch.create(getSiteID(), getNodeID());
		vs.setDescription(description);
		vs.setImageName(imageName);
		vs.setNodeType(nodeType);
		vs.setSearchSyntax(searchSyntax);
		try
		{
			vs = EJBHelper.update(vs);
		}
		catch(BaseException ex)
		{
			throw new CreateException("Unable to create childNode for nodeID: " + getNodeID()+ " siteID: " + getSiteID());
		}
		
	}

	// Fills a fresh value object from this entity through its initialize method.
	public VisualSearchVO getVisualSearchValue()
	{
		VisualSearchVO vo = (VisualSearchVO) EJBHelper.getVO(VisualSearchVO.class);
		vo.initialize(this);
		return vo;
	}

	public void setVisualSearchValue(VisualSearchVO vo)
	{
		vo.merge(this);
	}

	public Long getSiteID()
	{
		return siteID;
	}

	public void setSiteID(Long siteID)
	{
		this.siteID = siteID;
	}

	public Long getNodeID()
	{
		return nodeID;
	}

	public void setNodeID(Long nodeID)
	{
		this.nodeID = nodeID;
	}

	public Long getParentID()
	{
		return parentID;
	}

	public void setParentID(Long parentID)
	{
		this.parentID = parentID;
	}

	public int getNodeType()
	{
		return nodeType;
	}

	public void setNodeType(int nodeType)
	{
		this.nodeType = nodeType;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getImageName()
	{
		return imageName;
	}

	public void setImageName(String imageName)
	{
		this.imageName = imageName;
	}

	public boolean isDisplayImage()
	{
		return displayImage;
	}

	public void setDisplayImage(boolean displayImage)
	{
		this.displayImage = displayImage;
	}

	public String getSearchSyntax()
	{
		return searchSyntax;
	}

	public void setSearchSyntax(String searchSyntax)
	{
		this.searchSyntax = searchSyntax;
	}

	// Matches the value that create passed to setManuallyAssignedPrimaryKey.
	@Override
	public Serializable getPK()
	{
		return getNodeID();
	}
}
