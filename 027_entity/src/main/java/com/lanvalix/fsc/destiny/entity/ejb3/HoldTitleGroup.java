package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/****************************
 *  A named hold title group belonging to a site.
 *
 ***************************/
@GenericGenerator(name="HibernateSequenceCache",
		strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
		parameters={
				@Parameter(name="seqName", value="sHoldTitleGroupID")
		}
)
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache(type = CacheType.SMALL)
@NamedQueries(
{
	 // Orders by the derived sort key, so lists follow sortableName rather than the raw name.
	 @NamedQuery(name = "HoldTitleGroup.findBySiteID",
				query = "FROM HoldTitleGroup WHERE " +
						"siteID = :siteID " +
						"ORDER BY SortableName"),
	@NamedQuery(name = "HoldTitleGroup.findBySiteIDAndName",
				query = "FROM HoldTitleGroup WHERE " +
						"siteID = :siteID AND " +
						"SortableName = :sortableName")
}
)
public class HoldTitleGroup extends ConsortiumEntity
{
	private static final long serialVersionUID = 1L;

	// Assigned from sequence sHoldTitleGroupID when persisted. It is null until then.
	@Id@GeneratedValue(generator="HibernateSequenceCache")
	private Long 		holdTitleGroupID;
	private Long 		siteID;
	private String 		name;
	private String 		sortableName;



	/**
	 * constructor
	 */
	public HoldTitleGroup(){ super(); }


	/**
	 * constructor
	 */
	public HoldTitleGroup(Long newSiteID, String name)
	{
		// Goes through setName so the name is truncated and sortableName is derived along with it.
		siteID	= newSiteID;
		setName(name);
	}


	/**
	 * Creates a HoldTitleGroup record in the database and returns a copy of the newly created bean.
	 */
	public static HoldTitleGroup create(Long newSiteID, String name)
		throws BaseException
	{
		HoldTitleGroup htg	= new HoldTitleGroup(newSiteID, name);

		try
		{
			// The helper's return value replaces the local instance, so the caller gets the
			// persisted bean.
			htg = EJBHelper.create(htg);
		}
		catch (BaseException ex)
		{
			throw new BaseException("Error creating hold title group siteID: " + newSiteID + " Desc:" + name, ex);
		}
		return htg;
	}



	/**
	  * copy constructor
	  */
	public HoldTitleGroup(HoldTitleGroup htg)
		throws BaseException
	{
		// Copies only siteID and name. The ID stays null, so the copy is a new, unsaved group.
		setHoldTitleGroupValues(htg);
	}


	/**
	 * getter for value object
	 */
	public HoldTitleGroupVO getVO()
	{
		HoldTitleGroupVO vo =(HoldTitleGroupVO) EJBHelper.getVO(HoldTitleGroupVO.class);
		vo.initialize(this);
		return vo;
	}

	/**
	 * Copy the desired attributes from the given entity into this entity
	 */
	public void setHoldTitleGroupValues(HoldTitleGroup htg)
	{
		// The primary key is never copied, so this cannot repoint an entity to another row.
		setSiteID(htg.getSiteID());
		setName(htg.getName());
	}



	/**
	 * Copy the desired attributes from the given value object into this entity
	 */
	public void setHoldTitleGroupValues(HoldTitleGroupVO htg)
	{
		setSiteID(htg.getSiteID());
		setName(htg.getName());
	}



	/**
	 * Return the primary key for this entity.
	 */
	public Serializable getPK()
	{
		return getHoldTitleGroupID();
	}



//////////////////////////////
//	CMP Fields
/////////////////////////////


	/**
	 * Getter for property HoldTitleGroupID.
	 */
	public Long getHoldTitleGroupID()
	{
		return holdTitleGroupID;
	}


	/**
	 * Setter for property HoldTitleGroupID.
	 */
	public void setHoldTitleGroupID(Long holdTitleGroupID)
	{
		this.holdTitleGroupID = holdTitleGroupID;
	}



	/**
	 * Getter for property SiteID.
	 */
	public Long getSiteID()
	{
		return siteID;
	}



	/**
	 * Setter for property SiteID.
	 */
	public void setSiteID(Long siteID)
	{
		this.siteID = siteID;
	}



	/**
	 * Getter for property Name
	 */
 	public String getName()
    {
        return name;
    }



    /**
     * setter for property Name
     */
    public void setName(String name)
    {
        // Name is cut to 100 characters, and the sort key is built from the cut value so the two
        // agree.
        this.name = StringHelper.truncate(name, 100, false);

        if(name != null)
        	sortableName = StringHelper.makeSortKey(this.getName(), 100);
    }



    /**
     * getter for SORTABLE property name
     */
    public String getSortableName()
    {
      return sortableName;
    }

    /**
     * Locate a HoldTitleGroup entity by it's primary key.
     */
    public static HoldTitleGroup findByPrimaryKey(Long primaryKey)
		throws FinderException
    {
		return (HoldTitleGroup)EJBHelper.findByPK(HoldTitleGroup.class, primaryKey);
    }



    /**
     * Find a HoldTitleGroup entity by its siteID and name.
     * Returns the first entity found.
     */
    public static HoldTitleGroup findBySiteIDAndName(Long siteID, String name)
		throws FinderException
    {
    	// Matches on the sort key, built with the same makeSortKey(name, 100) as setName, so
    	// lookups follow sortableName rather than the exact text.
    	HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("siteID", siteID);
        vals.put("sortableName", StringHelper.makeSortKey(name, 100));

        // When several groups share the key, only the first row found is returned.
        return (HoldTitleGroup)EJBHelper.findFirst ("HoldTitleGroup.findBySiteIDAndName", vals);
    }



     /**
      *  Finder method for a collection of entities using
     * named parameters.
      */
     public final static Collection<HoldTitleGroup> findBySiteID (Long siteID)
     {
     	HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("siteID", siteID);

		return EJBHelper.findAll("HoldTitleGroup.findBySiteID", vals);
	}



 	/**
 	 * @see java.lang.Object#hashCode()
 	 */
 	public int hashCode()
 	{
 		// Hashes siteID text followed by the name; a null siteID counts as "0". Example: siteID
 		// 12, name "Fiction" hashes "12Fiction". Equal groups always build the same string.
 		String hash 	=  getSiteID() == null ? "0" 			: getSiteID().toString();
 		hash 		 	+= getName() == null ? "" 			: getName();

 		return hash.hashCode();
 	}



 	/**
 	 * @see java.lang.Object#equals(java.lang.Object)
 	 */
 	public boolean equals(Object o)
 	{
 		// Identity is siteID plus name, not the primary key. Two unsaved groups with the same site
 		// and name are equal, and nulls match only nulls.
 		if(o instanceof HoldTitleGroup)
 		{
 			HoldTitleGroup pt 	= (HoldTitleGroup)o;

 			if( (pt.getSiteID() == null && getSiteID() == null || pt.getSiteID() != null && pt.getSiteID().equals(getSiteID())) &&
 				(pt.getName()== null && getName() == null || pt.getName() != null && pt.getName().equals(getName()) ))
 			{
 				return true;
 			}

 		}

 		return false;
 	}



    /**
     * public remove method so that the other side can call.
     */
    public void remove()
    	throws RemoveException
    {
    	EJBHelper.delete(this);
    }

}
