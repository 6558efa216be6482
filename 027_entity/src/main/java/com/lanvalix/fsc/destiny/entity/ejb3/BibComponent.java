/*
 * Stores one named component of a bibliographic record, with a quantity and a reference id, as a
 * Hibernate-mapped entity keyed by a sequence-generated id. The static create method builds an
 * instance through the private constructor and persists it through EJBHelper. The static finders
 * run the two named queries, by bibID alone or by bibID plus a sort key derived from a name. Every
 * lookup by name depends on nameSortKey being computed by makeNameSortKey, the same way it was
 * computed when stored. getVO copies the entity into a BibComponentVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * With Hibernate's dynamicUpdate, UPDATE statements list only the columns that changed, not every
 * mapped column.
 */
@Entity
@org.hibernate.annotations.Entity(
        dynamicUpdate = true
)
@GenericGenerator(
        name = "HibernateSequenceCache",
        strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters = { @Parameter(name = "seqName", value = "sBibComponentID") }
)
@NamedQueries({
    // The first query returns a record's components ordered by NameSortKey. The second matches on
    // the sort key rather than the raw name, so callers must pass a key built by makeNameSortKey.
    @NamedQuery(
            name = "BibComponent.findByBibID",
            query = "FROM BibComponent WHERE BibID = :bibID ORDER BY NameSortKey"
    ),
    @NamedQuery(
            name = "BibComponent.findByBibIDAndName",
            query = "FROM BibComponent WHERE BibID = :bibID AND NameSortKey = :nameSortKey"
    )
})
/**
 * @gen.vo
 */
public class BibComponent extends ConsortiumEntity
{
    private static final long serialVersionUID = 1L;
    
    // Filled on persist by the HibernateSequenceCache generator declared on the class, which uses
    // the sBibComponentID sequence. It stays null until create has run.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long bibComponentID;
    private Long bibID;
    private String name;
    // Derived from name and used by both named queries. setName alone leaves this field stale,
    // while doSetName and the constructor keep it in step.
    private String nameSortKey;
    private long quantity;
    private String referenceID;
    
    public BibComponent() 
    {
    }
    
    // Stores the name exactly as given, but computes the sort key from the leftMost(name, 30)
    // form. A name longer than the cut therefore keeps its full text beside a shortened key.
    private BibComponent(Long bibID, String name, long quantity, String referenceID)
    {
        this.bibID = bibID;
        this.name = name;
        this.quantity = quantity;
        this.referenceID = referenceID;
        this.nameSortKey = makeNameSortKey(name);
    }
    
    public Long getBibComponentID()
    {
        return bibComponentID;
    }
    
    public void setBibComponentID(Long bibComponentID)
    {
        this.bibComponentID = bibComponentID;
    }
    
    public Long getBibID()
    {
        return bibID;
    }
    
    public void setBibID(Long bibID)
    {
        this.bibID = bibID;
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getNameSortKey()
    {
        return nameSortKey;
    }
    
    public void setNameSortKey(String nameSortKey)
    {
        this.nameSortKey = nameSortKey;
    }
    
    public long getQuantity()
    {
        return quantity;
    }
    
    public void setQuantity(long quantity)
    {
        this.quantity = quantity;
    }
    
    public String getReferenceID()
    {
        return referenceID;
    }
    
    public void setReferenceID(String referenceID)
    {
        this.referenceID = referenceID;
    }
    
    public static final BibComponent create(Long bibID, String name, long quantity, String referenceID)
        throws BaseException
    {
        BibComponent bc = new BibComponent(bibID, name, quantity, referenceID);
        try {
           // EJBHelper.create returns the persisted instance, which is the one carrying the
           // generated id, so bc is reassigned before it is returned.
           bc = EJBHelper.create(bc);
           return bc;
        } catch (BaseException ex) {
           throw new BaseException("Error creating BibComponent for bibID: " + bibID + " bibID: " + bibID, ex);
        }
    }
    
    public void doSetName(String name) 
    {
        // Cuts the name with leftMost(…, 30) before storing it, then derives the sort key from the
        // stored value so name and key agree.
        setName(StringHelper.leftMost(name, 30));
        
        String sortKey = makeNameSortKey(getName());
        // An empty key is stored as null rather than as an empty string.
        if (StringHelper.isEmpty(sortKey)) {
            setNameSortKey(null);
        } else {
            setNameSortKey(sortKey);
        }
    }
 
    // Passes the name through leftMost with 30 and then makeSortKey with 90. The constructor,
    // doSetName and findByBibIDAndName all use this one method, so their keys match.
    private static String makeNameSortKey(String name) 
    {
        String truncated = StringHelper.leftMost(name, 30);
        return StringHelper.makeSortKey(truncated, 90);
    }
    
    /**
     * Returns a collection of BibComponent objects for the specified bibID.
     * 
     * @param bibID The bibID for which the components are to be returned.
     * @return a collection of BibComponent objects
     * @ejb.interface-method
     */
    public static Collection<BibComponent> findByBibID(Long bibID)
    {
        HashMap<String,Object> vals = new HashMap<String,Object>(1);
        vals.put("bibID", bibID);
        Collection<BibComponent> results = EJBHelper.findAll("BibComponent.findByBibID", vals);
        
        // When nothing matches, the result is replaced by a new ArrayList, so callers get an
        // ArrayList for an empty result.
        if (results.size() == 0) {
            results = new ArrayList<BibComponent>();
        }
      
        return results;
    }
    
    /**
     * Returns the BibComponent for the specified component pk.
     * 
     * @param primaryKey The component pk
     * @return the BibComponent for the specified component pk.
     * @throws FinderException
     *
     * @ejb.interface-method
     */
    public static BibComponent findByPrimaryKey(Object primaryKey) 
        throws FinderException
    {
        return (BibComponent) EJBHelper.findByPK(BibComponent.class, primaryKey);
    }
 
    /**
     * Returns the BibComponent for the specified bibID and name.
     * 
     * @param bibID The id of the bibliographic record
     * @param name The name of the BibComponent
     * @return the BibComponent for the specified bibID and name.
     * @throws FinderException
     * @ejb.interface-method
     */
    public static BibComponent findByBibIDAndName(Long bibID, String name)
        throws FinderException
    {
        // Builds the key the same way it was stored, so two names that yield the same key find the
        // same row.
        String nameSortKey = makeNameSortKey(name);
        
        HashMap<String,Object> vals = new HashMap<String,Object>(2);
        vals.put("bibID", bibID);
        vals.put("nameSortKey", nameSortKey);
        Collection<BibComponent> results = EJBHelper.findAll("BibComponent.findByBibIDAndName", vals);
        // No match is reported as a FinderException. If several rows share the key, only the first
        // returned by the iterator is used.
        if (results.size() == 0) {
            throw new FinderException();
        }
      
        return results.iterator().next();
    }

    public BibComponentVO getVO() 
    {
        // EJBHelper supplies a blank instance of the VO class, which initialize then fills from
        // this entity's fields.
        BibComponentVO vo = (BibComponentVO) EJBHelper.getVO(BibComponentVO.class);
        vo.initialize(this);
        return vo;
    }
    
    /**
     * @see com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity#getPK()
     */
    public Serializable getPK() 
    {
        // Returns null for an instance that has not yet been persisted through create.
        return getBibComponentID();
    }
}
