/*
 * Persistent entity for a named group tagged with an integer collection type, keyed by a Long
 * taken from the sClassesGroupID sequence. The static create methods fetch the next sequence
 * value, set the name and type, and persist through EJBHelper. The static finders run the named
 * queries declared on the class, which match on the sort key derived from the name. setName keeps
 * name and sortableName in step, so lookups only work when the caller's name is turned into a sort
 * key the same way. Value objects are built from an instance with getVO and filled from one with
 * setClassesGroupValue.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries({
	// Matches the exact sort key and collection type, so the sortableName parameter must come from
	// makeSortKey with the same 200 limit that setName uses, as findClassesGroupsByName does.
	@NamedQuery(name = "ClassesGroup.findClassesGroupsByName", query = "FROM ClassesGroup WHERE SortableName = :sortableName AND CollectionType = :collectionType ORDER BY SortableName"),
	@NamedQuery(name = "ClassesGroup.findClassesGroupsByCollectionType", query = "FROM ClassesGroup WHERE CollectionType = :collectionType ORDER BY SortableName")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = {
	@Parameter(name = "seqName", value = "sClassesGroupID")
})
public class ClassesGroup extends ConsortiumEntity
{
	private static final long serialVersionUID = 1L;
	
	// The generator named here is the HibernateSequenceCache declared above on the sClassesGroupID
	// sequence, the same sequence the create methods read directly before assigning the key by
	// hand.
	@Id
	@GeneratedValue(generator = "HibernateSequenceCache")
	private Long classesGroupID;
	private String name;
	// Overwritten by setName each time the name changes, so a direct setSortableName call lasts
	// only until the next setName.
	private String sortableName;
	private int collectionType;

	public Serializable getPK() {
		return classesGroupID;
	}

	// Equality rests on the primary key alone; name, sortable name and collection type play no
	// part.
	@Override
	public boolean equals(Object obj)
	{
		boolean retval = false;
		if (obj instanceof ClassesGroup)
		{
			ClassesGroup rhs = (ClassesGroup) obj;
			retval = ObjectHelper.equals(getPK(), rhs.getPK());
		}
		return retval;
	}

	@Override
	public int hashCode()
	{
		// Uses the same key as equals, so an instance without a key hashes to 0 and its hash
		// changes once a key is assigned.
		return (classesGroupID != null) ? classesGroupID.hashCode() : 0;
	}
	
	// The key is assigned before EJBHelper.create persists the entity, and any BaseException is
	// rethrown as a CreateException carrying the stack trace text.
	public static ClassesGroup create(String groupName, int collectionType) throws CreateException
	{
		ClassesGroup tc = new ClassesGroup();
		try
		{
			Long primaryKey = DbUtil.getNextSEQ("sClassesGroupID");
            tc.setManuallyAssignedPrimaryKey(primaryKey);
			tc.setName(groupName);
			tc.setCollectionType(collectionType);
			// Reassigned because the instance returned by EJBHelper.create is the one handed back
			// to the caller.
			tc = EJBHelper.create(tc);
		} catch (BaseException ex) {
			throw new CreateException("Caught exception in create: " + StringHelper.stackTraceToString(ex));
		}

		return tc;
	}
	
	// Copies only the name and collection type from the VO; any ID the VO holds is ignored in
	// favour of a fresh sequence value.
	public static ClassesGroup create(ClassesGroupVO vo) throws CreateException
	{
		ClassesGroup tc = new ClassesGroup();
		try
		{
			Long primaryKey = DbUtil.getNextSEQ("sClassesGroupID");
            tc.setManuallyAssignedPrimaryKey(primaryKey);
			tc.setName(vo.getName());
			tc.setCollectionType(vo.getCollectionType());
			tc = EJBHelper.create(tc);
		} catch (BaseException ex) {
			throw new CreateException("Caught exception in create: " + StringHelper.stackTraceToString(ex));
		}

		return tc;
	}
	
	// A null VO is left alone; otherwise the VO receives this entity's ID only when it has none of
	// its own, and then merge copies the entity into it.
	public void setClassesGroupValue(ClassesGroupVO vo)
	{
		if (vo != null)
		{
			if (getClassesGroupID() != null && vo.getClassesGroupID() == null)
				vo.setClassesGroupID(getClassesGroupID());
			vo.merge(this);
		}
	}

	public void remove() throws RemoveException
	{
		EJBHelper.delete(this);
	}
	
	public static ClassesGroup findByPrimaryKey(Long key) throws FinderException
	{
		return (ClassesGroup)EJBHelper.findByPrimaryKey(ClassesGroup.class, key);
	}
	
	public static List<ClassesGroup> findClassesGroupsByName(String name, int collectionType)
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("sortableName", StringHelper.makeSortKey(name, 200));
		vals.put("collectionType", collectionType);
		return (List<ClassesGroup>)EJBHelper.findAll("ClassesGroup.findClassesGroupsByName", vals);
	}
	
	public static List<ClassesGroup> findClassesGroupsByCollectionType(int collectionType)
	{
		HashMap<String, Object> vals = new HashMap<String, Object>(1);
		vals.put("collectionType", collectionType);
		return (List<ClassesGroup>)EJBHelper.findAll("ClassesGroup.findClassesGroupsByCollectionType",vals);
	}
	
	public static List<ClassesGroup> findTextbookClassBibGroupsByClassID(Long textbookClassesID)
	{
		throw new UnsupportedOperationException("Need replacement");
	}
	
	// Finds a group by its name's sort key, limited to groups joined to the given class through
	// ClassesBibDefaultJoin.
	public static ClassesGroup findTextbookClassBibGroupByClassIDAndName(Long textbookClassesID, String name) throws FinderException
	{
		String sortKey = StringHelper.makeSortKey(name, 200);
		// Double any quotes so the sort key stays inside the string literal
		if (sortKey != null)
			sortKey = sortKey.replace("'", "''");
		String sql = "SELECT * FROM ClassesGroup WHERE SortableName = '" + sortKey + "' AND ClassesGroupID IN (SELECT ClassesGroupID FROM ClassesBibDefaultJoin WHERE TextbookClassID = " + textbookClassesID + ") ORDER BY SortableName";
		return (ClassesGroup)EJBHelper.find(sql, ClassesGroup.class, new Object[0]);
	}
    
	public static ClassesGroupVO getBlankVO()
	{
		return (ClassesGroupVO)EJBHelper.getVO(ClassesGroupVO.class);
	}
	
	// Starts from a blank VO and lets initialize copy the entity's values into it.
	public static ClassesGroupVO getVO(ClassesGroup cg)
	{
		ClassesGroupVO vo = getBlankVO();
		vo.initialize(cg);
		return vo;
	}

	public ClassesGroupVO getVO()
	{
		return getVO(this);
	}

	public String getName() { return name; }
	// A non-null name is cut to at most 200 characters before storing, and the sort key is then
	// rebuilt from the stored name, so both columns always describe the same text.
	public void setName(String name)
	{
		if (name != null)
			name = StringHelper.leftMost(name, 200);
		this.name = name;
		setSortableName(StringHelper.makeSortKey(name, 200));
	}

	public Long getClassesGroupID() { return classesGroupID; }
	public void setClassesGroupID(Long classesGroupID) { this.classesGroupID = classesGroupID; }

	public String getSortableName() { return sortableName; }
	public void setSortableName(String sortableName) { this.sortableName = sortableName; }

	public int getCollectionType() { return collectionType; }
	public void setCollectionType(int collectionType) { this.collectionType = collectionType; }
}
