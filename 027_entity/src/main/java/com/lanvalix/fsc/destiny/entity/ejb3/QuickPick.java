/*
 * A persisted quick pick that ties a name to a site ID and control number. Its IDs come from the
 * sequence-backed HibernateSequenceCache generator. create copies a QuickPickVO into a new entity
 * and saves it through EJBHelper. findBySiteAndControlNum runs the named query, which sorts by
 * NameSortKey. The sort key is always derived from the stored name, so setName keeps the two
 * fields in step.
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

@NamedQueries( {
        // Get all quick picks for a site and control number
        @NamedQuery(name = "QuickPick.findBySiteAndControlNum", query = "FROM QuickPick WHERE siteID = :siteID AND controlNum = :controlNum ORDER BY NameSortKey")
})
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sQuickPickID") })
public class QuickPick extends ConsortiumEntity {

    private static final long serialVersionUID = 1L;

    // The ID is filled by the generator when the entity is saved, unless the VO passed to create
    // already supplied one.
    @Id
    @GeneratedValue (generator = "HibernateSequenceCache")
    private Long quickPickID;

    private String name;
    private String nameSortKey;
    private Long siteID;
    private int controlNum;
    
    public Serializable getPK() {
        return quickPickID;
    }

    // Equality rests only on the primary key, so two QuickPicks with the same ID are equal even if
    // their names or sites differ.
    @Override
    public boolean equals(Object obj) {
        boolean retval = false;
        if (obj instanceof QuickPick) {
            QuickPick rhs = (QuickPick) obj;
            retval = ObjectHelper.equals(this.getPK(), rhs.getPK());
        }
        return retval;
    }

    @Override
    public int hashCode() {
        return quickPickID != null ? quickPickID.hashCode() : 0;
    }

    public static QuickPick create(QuickPickVO vo) throws CreateException {
        QuickPick qp = new QuickPick();
        qp.setQuickPickID(vo.getQuickPickID());
        qp.setName(vo.getName());
        qp.setNameSortKey(vo.getNameSortKey());
        qp.setSiteID(vo.getSiteID());
        qp.setControlNum(vo.getControlNum());
        // EJBHelper.create returns the saved instance, and that instance replaces the local one.
        // Callers must use the returned object.
        try {
            qp = EJBHelper.create(qp);
            return qp;
        } catch (BaseException ex) {
            // Only the message of the BaseException is kept in the CreateException, and the
            // failing name is added for context.
            throw new CreateException("Failed to create QuickPick: name: " + vo.getName() + " message: " + ex.getMessage());
        }
    }

    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }
    
    public static QuickPick findByPrimaryKey(Long key) throws FinderException {
        return (QuickPick) EJBHelper.findByPrimaryKey(QuickPick.class, key);
    }

    // The map keys must match the :siteID and :controlNum parameters of the named query.
    // controlNum is boxed to an Integer.
    public static Collection<QuickPick> findBySiteAndControlNum(Long siteID, int controlNum) {
        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("siteID", siteID);
        vals.put("controlNum", controlNum);
        return EJBHelper.findAll("QuickPick.findBySiteAndControlNum", vals);
    }
    
    public static QuickPickVO getBlankVO() {
        return (QuickPickVO) EJBHelper.getVO(QuickPickVO.class);
    }
    
    public static QuickPickVO getVO(Long quickPickID, String name, String nameSortKey, Long siteID, int controlNum) {
        QuickPickVO vo = getBlankVO();
        vo.setQuickPickID(quickPickID);
        vo.setName(name);
        vo.setNameSortKey(nameSortKey);
        vo.setSiteID(siteID);
        vo.setControlNum(controlNum);
        return vo;
    }
    
    // initialize fills the blank VO from the entity's current field values.
    public static QuickPickVO getVO(QuickPick quickPick) {
        QuickPickVO vo = getBlankVO();
        vo.initialize(quickPick);
        return vo;
    }
    
    public QuickPickVO getVO() {
        return QuickPick.getVO(this);
    }
    
    public Long getQuickPickID() {
        return quickPickID;
    }

    public void setQuickPickID(Long quickPickID) {
        this.quickPickID = quickPickID;
    }

    public String getName() {
        return name;
    }

    // The name goes through StringHelper.leftMost with a limit of 30. The sort key is then rebuilt
    // from the stored name via getName with a limit of 255, so the key reflects what was stored
    // rather than the raw argument.
    public void setName(String name) {
        this.name = StringHelper.leftMost(name, 30);
        this.nameSortKey = StringHelper.makeSortKey(this.getName(), 255);
    }

    public String getNameSortKey() {
        return nameSortKey;
    }

    // The key is rebuilt from the current name, so setName must run first, as it does in create.
    public void setNameSortKey(String nameSortKey) {
        this.nameSortKey = StringHelper.makeSortKey(this.getName(), 255);
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public int getControlNum() {
        return controlNum;
    }

    public void setControlNum(int controlNum) {
        this.controlNum = controlNum;
    }
    
}
