/*
 * Persists a quantity for one pairing of a bib component and a copy, and the two IDs together form
 * the key. The IDs live in an embedded CopyComponentPK, and the entity's ID accessors read and
 * write that object's properties. Static helpers pass creation, deletion, named-query lookups and
 * key lookups to EJBHelper. Data moves to and from callers through CopyComponentVO:
 * getCopyComponentValue fills a VO from the entity, and setCopyComponentValue lets a VO merge its
 * values back in.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@Entity
@org.hibernate.annotations.Entity
@NamedQueries( {
        // The three named queries bind :bibComponentID and :copyID, so the finder maps below must
        // use exactly those keys. The two list queries order by whichever ID they do not filter
        // on.
        @NamedQuery(name = "CopyComponent.findByBibComponentIDAndCopyID", query = "FROM CopyComponent WHERE BibComponentID = :bibComponentID AND CopyID = :copyID"),
        @NamedQuery(name = "CopyComponent.findByBibComponentID", query = "FROM CopyComponent WHERE BibComponentID = :bibComponentID ORDER BY copyID"),
        @NamedQuery(name = "CopyComponent.findByCopyID", query = "FROM CopyComponent WHERE CopyID = :copyID ORDER BY bibComponentID")
})
public class CopyComponent extends ConsortiumEntity implements Serializable {
    
    private static final long serialVersionUID = 1L;
    // The key object is created with the entity so the ID setters can write into it on a fresh
    // instance. Replacing it with null through setCopyComponentPK would make the delegating
    // accessors throw NullPointerException.
    @Id
    @AttributeOverrides( {
            // Maps each property of the embedded key to its own column, so the composite key spans
            // the bibComponentID and copyID columns.
            @AttributeOverride(name = "bibComponentID", column = @Column(name = "bibComponentID")),
            @AttributeOverride(name = "copyID", column = @Column(name = "copyID"))
    })
    private CopyComponentPK copyComponentPK = new CopyComponentPK();

    private long actualQuantity;

    public Long getBibComponentID() {
        return copyComponentPK.getBibComponentID();
    }

    public void setBibComponentID(Long bibComponentID) {
        copyComponentPK.setBibComponentID(bibComponentID);
    }

    public Long getCopyID() {
        return copyComponentPK.getCopyID();
    }

    public void setCopyID(Long copyID) {
        copyComponentPK.setCopyID(copyID);
    }

    public long getActualQuantity() {
        return actualQuantity;
    }

    public void setActualQuantity(long actualQuantity) {
        this.actualQuantity = actualQuantity;
    }

    public CopyComponentPK getCopyComponentPK() {
        return copyComponentPK;
    }

    public void setCopyComponentPK(CopyComponentPK copyComponentPK) {
        this.copyComponentPK = copyComponentPK;
    }


    // Sets both key parts and the quantity before EJBHelper.create, then returns the object that
    // call gives back rather than the local instance. Any exception, checked or not, becomes a
    // CreateException that carries only the cause's message.
    public static CopyComponent create(Long bibComponentID, Long copyID, long actualQuantity) throws CreateException {
        CopyComponent comp = new CopyComponent();
        
        try {
            comp.setBibComponentID(bibComponentID);
            comp.setCopyID(copyID);
            comp.setActualQuantity(actualQuantity);
            comp = EJBHelper.create(comp);
        } catch (Exception ex) {
            throw new CreateException("Failed to create CopyComponent: " + ex.getMessage());
        }
        return comp;
    }

    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

    // A null VO is ignored; otherwise the VO's merge writes its values into this entity.
    public void setCopyComponentValue(CopyComponentVO vo) {
        if (vo != null) {
            vo.merge(this);
        }
    }

    public CopyComponentVO getCopyComponentValue() throws BaseException {
        CopyComponentVO vo = (CopyComponentVO)EJBHelper.getVO(CopyComponentVO.class);
        vo.initialize(this);
        return vo;
    }

    // Returns the single row for the pair, and the map keys match the query's named parameters.
    public static CopyComponent findByBibComponentIDAndCopyID(Long bibComponentID, Long copyID) throws FinderException {
        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        
        vals.put("bibComponentID", bibComponentID);
        vals.put("copyID", copyID);
        return (CopyComponent)EJBHelper.find("CopyComponent.findByBibComponentIDAndCopyID", vals);
    }

    public static Collection<CopyComponent> findByBibComponentID(Long bibComponentID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        
        vals.put("bibComponentID", bibComponentID);
        return EJBHelper.findAll("CopyComponent.findByBibComponentID", vals);
    }

    public static Collection<CopyComponent> findByCopyID(Long copyID) {
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        
        vals.put("copyID", copyID);
        return EJBHelper.findAll("CopyComponent.findByCopyID", vals);
    }

    // Returns the same embedded key object that getCopyComponentPK gives, not a copy.
    public Serializable getPK() {
        return copyComponentPK;
    }

    public static CopyComponent findByPrimaryKey(CopyComponentPK primaryKey)
            throws FinderException {
        return (CopyComponent) EJBHelper.findByPK(CopyComponent.class, primaryKey);
    }
}
