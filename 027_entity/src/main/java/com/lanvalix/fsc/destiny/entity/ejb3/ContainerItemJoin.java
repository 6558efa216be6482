/*
 * Maps ContainerItemJoin rows, each pairing a parent copy ID with a child copy ID, and supplies
 * the factories, finders and value-object conversions built on EJBHelper. Creation either sets the
 * two IDs directly or lets a ContainerItemJoinVO merge into a new instance, and in both cases
 * EJBHelper.create persists it and returns the result. Lookups run by primary key, by child copy
 * through a named query, or by parent copy through native SQL that joins to copy and bibliographic
 * rows so children can be sorted by title and barcode. Primary keys come from the sContainerItemID
 * sequence through the HibernateSequenceCache generator.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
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

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
* This entity provides the many-to-many join between multiple containers and multiple items.
* For example, several items can be in a single container. Those same items could be in  
* several other containers. Additionally, the items themselves could be containers. This
* join entity provides the links between items and containers - supporting nested containers.
*/

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(
	name="HibernateSequenceCache", 
	strategy="com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
	parameters = {
		@Parameter(name = "seqName", value="sContainerItemID")
	})
@NamedQueries( { 
	// findByChildCopyID casts the result of this query to a single join, so it reads one row per
	// child ID.
	@NamedQuery(name="ContainerItemJoin.findByChildCopyID",
				query="FROM ContainerItemJoin WHERE ChildCopyID = :childCopyID")
})
public class ContainerItemJoin
	extends ConsortiumEntity
	implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    // Generated from the sequence on persist, so neither create method sets it.
    @Id @GeneratedValue(generator="HibernateSequenceCache")
    private Long containerItemID;  // PK
    private Long parentCopyID;
    private Long childCopyID;
	
    public Serializable getPK() {
		return getContainerItemID();
	}	
    
    // Two joins are equal when their primary keys match under ObjectHelper.equals; the parent and
    // child IDs play no part, and anything that is not a ContainerItemJoin, including null, is
    // unequal.
    public boolean equals(Object obj) {
		boolean retval = false;
		if (obj instanceof ContainerItemJoin) {
			ContainerItemJoin rhs = (ContainerItemJoin) obj;
			retval = ObjectHelper.equals(this.getPK(), rhs.getPK());
		}
		return retval;
	}

   /**
    * Create an ContainerItemJoin object and initializes it with the given paramerters.
    */
    public static final ContainerItemJoin create(Long parentCopyID, Long childCopyID)
    	throws BaseException {
        
    	ContainerItemJoin cij = new ContainerItemJoin();
    	// Only the two copy IDs are set before persisting; the key is left to the generator.
    	cij.setParentCopyID(parentCopyID);
        cij.setChildCopyID(childCopyID);
        
        return EJBHelper.create(cij);
    }

    /** param ContainerItemJoinVO */
    public static final ContainerItemJoin create(ContainerItemJoinVO vo)
    	throws BaseException {
    	
        ContainerItemJoin cij = new ContainerItemJoin();      
        // The VO merges into a blank entity, so everything the new row holds comes from that merge
        // before EJBHelper.create persists it.
        vo.merge(cij);
        
        return EJBHelper.create(cij);
    }
    
    /**
     * Finds the join by its primary key.
     * 
     * @param containerItemID the primary key
     */
    public static final ContainerItemJoin findByPrimaryKey(Long containerItemID)
    	throws FinderException {
    	
        return (ContainerItemJoin) EJBHelper.findByPK(ContainerItemJoin.class, containerItemID);
    }

    public static ContainerItemJoin findByChildCopyID(Long childCopyID) 
    	throws FinderException {
    	
        HashMap<String,Object> vals = new HashMap<String, Object>(1);
        vals.put("childCopyID", childCopyID);
        return (ContainerItemJoin) EJBHelper.find("ContainerItemJoin.findByChildCopyID", vals);
    }

    public static Collection<ContainerItemJoin> findAllByParentCopyID(Long parentCopyID) {

    	// Selects the column list from EJBHelper.getSelectColumnsString and inner-joins each child
    	// to its Copy row and that copy's BibMaster row, so the result can be ordered by Title and
    	// then SortableCopyBarcode. Children without a matching Copy or BibMaster row drop out.
    	// For parentCopyID 12 the filter reads WHERE ParentCopyID = 12; a null ID is written as
    	// ParentCopyID = null, which SQL matches against no row.
    	String sql = "SELECT " + EJBHelper.getSelectColumnsString("ContainerItemJoin", "cij") + "\r\n" +
    			"FROM ContainerItemJoin cij\r\n" +
    			"JOIN Copy c ON cij.ChildCopyID = c.CopyID\r\n" + 
    			"JOIN BibMaster bm ON bm.BibID = c.BibID\r\n" +
    			"WHERE ParentCopyID = " + parentCopyID +				
    			" ORDER BY Title, SortableCopyBarcode";
    	
        return EJBHelper.findAll(sql, ContainerItemJoin.class);
    }    

    public static ContainerItemJoinVO getBlankVO() {
    	
    	// EJBHelper.getVO supplies the instance for the VO class, and the cast assumes it is a
    	// ContainerItemJoinVO.
    	return (ContainerItemJoinVO) EJBHelper.getVO(ContainerItemJoinVO.class);
    }
    
    // Fills a blank VO from the given join; the instance method getVO() passes itself here.
    public static ContainerItemJoinVO getVO(ContainerItemJoin cij) {
    	
    	ContainerItemJoinVO vo = getBlankVO();
    	vo.initialize(cij);
    	
    	return vo;
    	
    }
    

    public ContainerItemJoinVO getVO() {
    	
		return getVO(this);
	}
    
    /**
     * Deletes this join.
     *  
     * @throws RemoveException if object cannot be removed 
     */
    public void remove() throws RemoveException {

	EJBHelper.delete(this);
    }
    
	public Long getContainerItemID() {
		return containerItemID;
	}

	public void setContainerItemID(Long containerItemID) {
		this.containerItemID = containerItemID;
	}

	public Long getParentCopyID() {
		return parentCopyID;
	}

	public void setParentCopyID(Long parentCopyID) {
		this.parentCopyID = parentCopyID;
	}

	public Long getChildCopyID() {
		return childCopyID;
	}

	public void setChildCopyID(Long childCopyID) {
		this.childCopyID = childCopyID;
	}
    
}
