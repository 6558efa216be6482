/*
 * Persists a named dropdown list template whose name is trimmed, cut to 50 characters and mirrored
 * into a sort key used for ordering and lookup by name. Static factories create and find instances
 * through EJBHelper, and populate copies a value object's name and saves the change. Equality and
 * hash code both come from the generated ID alone.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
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

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@NamedQueries(

{
	// The parameter is compared with nameSortKey, so findByName converts raw input with
	// makeNameSortKey first.
	@NamedQuery(name = "TemplateDropdownList.findByName",query = "FROM TemplateDropdownList WHERE nameSortKey = :name"),	
	@NamedQuery(name = "TemplateDropdownList.findAll", query = "FROM TemplateDropdownList ORDER BY nameSortKey")
})

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true) 
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = @Parameter(name = "seqName", value = "sDropdownListID"))
public class TemplateDropdownList extends ConsortiumEntity
{
	private static final long serialVersionUID = 1L;
	
	// IDs come from the sDropdownListID sequence through the generator declared on the class.
	@Id
    @GeneratedValue(generator = "HibernateSequenceCache")
	private Long dropdownListID;

    private String name;

    private String nameSortKey;

    public Serializable getPK() 
    {
        return getDropdownListID();
    }
  
    public Long getPrimaryKey() 
    {
        return getDropdownListID();
    }

    // Two instances are equal when ObjectHelper.equals finds their IDs equal; the name plays no
    // part.
    @Override
    public boolean equals(Object obj)
    {
    	boolean retval = false;
    	if (obj instanceof TemplateDropdownList)
    	{
    		TemplateDropdownList rhs = (TemplateDropdownList)obj;
    		retval = ObjectHelper.equals(getPK(), rhs.getPK());
    	}
    	return retval;
    }

    @Override
    public int hashCode()
    {
    	// Hashes the ID alone to agree with equals; a null ID hashes to 0, so the value changes
    	// once an ID is assigned.
    	return dropdownListID != null ? dropdownListID.hashCode() : 0;
    }
    
 //static Factory methods
    
    public static TemplateDropdownList create(String name) throws CreateException
    {
        // setName runs outside the try, so a null name fails with NullPointerException from trim
        // and is not wrapped in CreateException.
        TemplateDropdownList f = new TemplateDropdownList();
        f.setName(name);

        try
        {
            f = EJBHelper.create(f);
        }
        catch (BaseException ex)
        {
            // The BaseException is not attached as the cause; only the name appears in the
            // message.
            throw new CreateException("Couldn't create the TemplateDropdownList from (name) ("+name+")");
        }
        return f;
    }
    
    
    public void populate(TemplateDropdownListVO vo) throws BaseException
    {
        // setName updates name and sort key together before the save; with dynamicUpdate,
        // Hibernate writes only the changed columns.
        setName(vo.getName());
        EJBHelper.update(this);
    }
    
    public void remove() throws RemoveException
    {
        EJBHelper.delete(this);
    }
    
    public static TemplateDropdownList findByPrimaryKey(Long key) throws FinderException
    {
        return ( TemplateDropdownList ) EJBHelper.findByPrimaryKey(TemplateDropdownList.class,key);
    }
    
    
    public static TemplateDropdownList findByName(String name) throws FinderException
    {
        HashMap vals = new HashMap(1);
        vals.put("name", makeNameSortKey(name));
        return ( TemplateDropdownList ) EJBHelper.find("TemplateDropdownList.findByName",vals);
    }

    public static Collection<TemplateDropdownList> findAll()
    {
        // A null parameter map is passed since the query takes no parameters; rows come ordered by
        // sort key.
        return EJBHelper.<TemplateDropdownList,HashMap>findAll("TemplateDropdownList.findAll",(HashMap) null);

    }
    
    public static TemplateDropdownListVO getBlankVO()
    {
        return (TemplateDropdownListVO) EJBHelper.getVO(TemplateDropdownListVO.class);
    }

	public static TemplateDropdownListVO getVO(TemplateDropdownList tdl)
	{
		TemplateDropdownListVO vo = getBlankVO();
		vo.initialize( tdl );
		return vo;
	}

	public TemplateDropdownListVO getVO()
	{
		return getVO(this);
	}
	
    public Long getDropdownListID()
    {
		return dropdownListID;
	}

	public void setDropdownListID(Long dropdownListID)
	{
		this.dropdownListID = dropdownListID;
	}
	
    public String getName()
    {
		return name;
	}

	public void setName(String name)
	{
		// Trimming comes before truncation, so the 50 characters kept exclude leading and trailing
		// blanks.
		this.name = StringHelper.leftMost(name.trim(), 50);
		this.setNameSortKey(makeNameSortKey(this.name));
	}

	private static String makeNameSortKey(String name)
	{
		// Repeats the trim and 50-character cut so raw input to findByName yields the same key
		// setName stores; the key is capped at 150.
		String truncated = StringHelper.leftMost(name.trim(), 50);
		return StringHelper.makeSortKey(truncated, 150);
	}

	public String getNameSortKey()
	{
		return nameSortKey;
	}

	// Private, so outside code can change the key only through setName, together with the name.
	private void setNameSortKey(String nameSortKey)
	{
		this.nameSortKey = nameSortKey;
	}	
}
