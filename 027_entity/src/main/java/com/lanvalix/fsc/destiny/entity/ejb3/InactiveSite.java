/*
 * Persists a site record, keyed by an ID from the sInactiveSiteID sequence, holding a site type, a
 * name and a sort key. The static create sets the fields, passing the name through leftMost and
 * deriving the sort key, then hands the entity to EJBHelper.create; findByPrimaryKey and remove
 * also go through EJBHelper. An EntityContext can be held in a transient field, and the getVO
 * methods copy the entity into an InactiveSiteVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;

import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

@Entity
@GenericGenerator(
        name = "HibernateSequenceCache",
        strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters = {@Parameter(name = "seqName", value = "sInactiveSiteID")})
public class InactiveSite extends ConsortiumEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long siteID;
    private Long siteTypeID;
    private String siteName;
    private String siteSortKey;

    // @Transient keeps it out of the mapping, so it is not stored, and a reloaded entity has it
    // null until setEntityContext is called.
    @Transient
    private EntityContext entityContext;

    public Serializable getPK() {
        return siteID;
    }

    /** Creates and persists a new InactiveSite.
     * @param siteTypeID
     * @param siteName
     * @throws BaseException
     */
    public static InactiveSite create(Long siteTypeID, String siteName) throws BaseException {
        final InactiveSite is = new InactiveSite();
        is.setSiteTypeID(siteTypeID);
        // The name goes through leftMost at 240, but the sort key below is built from the siteName
        // argument as passed, also with 240.
        is.setSiteName(StringHelper.leftMost(siteName, 240));
        is.setSiteSortKey(StringHelper.makeSortKey(siteName, 240));
        // siteID is left null here; the sequence generator assigns it when EJBHelper.create
        // persists the entity.
        return EJBHelper.create(is);
    }

    /** Finds the entity with the specified primary key.
     * @param siteID
     * @return
     */
    public static InactiveSite findByPrimaryKey(Long siteID) throws FinderException {
        return (InactiveSite) EJBHelper.findByPK(InactiveSite.class, siteID);
    }

    /** Removes this entity from the database.
     */
    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

    /** Sets the entitycontext object for this bean
     * @param entityContext
     */
    public void setEntityContext(EntityContext entityContext) {
        this.entityContext = entityContext;
    }

    /** Unsets the entitycontext object for this bean
     */
    public void unsetEntityContext() {
        this.entityContext = null;
    }

    /** Returns the entitycontext
     * @return entitycontext
     */
    public EntityContext getEntityContext() {
        return entityContext;
    }

    // Returns a VO from EJBHelper.getVO without initializing it; the getVO methods below fill one
    // from an entity.
    public static InactiveSiteVO getBlankVO() {
        return (InactiveSiteVO) EJBHelper.getVO(InactiveSiteVO.class);
    }

    public static InactiveSiteVO getVO(InactiveSite inactiveSite) {
        final InactiveSiteVO vo = InactiveSite.getBlankVO();
        vo.initialize(inactiveSite);
        return vo;
    }

    public InactiveSiteVO getVO() {
        return InactiveSite.getVO(this);
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public Long getSiteTypeID() {
        return siteTypeID;
    }

    public void setSiteTypeID(Long siteTypeID) {
        this.siteTypeID = siteTypeID;
    }

    public String getSiteName() {
        return siteName;
    }

    // Unlike create, these setters apply no length limit and do not touch the sort key, so a
    // caller renaming a site must set siteSortKey as well.
    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteSortKey() {
        return siteSortKey;
    }

    public void setSiteSortKey(String siteSortKey) {
        this.siteSortKey = siteSortKey;
    }

}
