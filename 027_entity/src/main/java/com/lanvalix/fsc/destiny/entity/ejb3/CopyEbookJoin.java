/*
 * Links a copy to an e-book record and holds a UUID in string form, a checkout method and the time
 * the link was last checked. The copy ID is the primary key, so there is at most one row per copy.
 * findByPrimaryKey loads that row, and getVO turns it into a CopyEbookJoinVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.UUID;

import javax.ejb.FinderException;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.Proxy;

/**
 * dynamicUpdate writes only the changed columns, and lazy proxying lets Hibernate hand out a proxy
 * that loads its state on first access.
 */
@Entity
@org.hibernate.annotations.Entity (dynamicUpdate=true)
@Proxy(lazy=true)
public class CopyEbookJoin extends ConsortiumEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    // Members
    @Id
    private Long copyID;
    private String uuid;
    private Long checkoutMethod;
    private Timestamp dateLastChecked;

    public CopyEbookJoin() {
    }

    // Stores the UUID as its string form, so a null uuid throws NullPointerException. The
    // primitive checkoutMethod is boxed into the Long field.
    public CopyEbookJoin(Long copyID, UUID uuid, long checkoutMethod, Timestamp dateLastChecked) {
        this.copyID = copyID;
        this.uuid = uuid.toString();
        this.checkoutMethod = checkoutMethod;
        this.dateLastChecked = dateLastChecked;
    }

    public Serializable getPK() {
        return getCopyID();
    }

    public static CopyEbookJoin findByPrimaryKey(Long copyID)
            throws FinderException {
        return (CopyEbookJoin) EJBHelper.findByPK(CopyEbookJoin.class, copyID);
    }

    public CopyEbookJoinVO getVO() {
        CopyEbookJoinVO vo = (CopyEbookJoinVO) EJBHelper.getVO(CopyEbookJoinVO.class);
        vo.initialize(this);
        return vo;
    }

    public Long getCopyID() {
        return copyID;
    }

    public void setCopyID(Long copyID) {
        this.copyID = copyID;
    }

    // Returns the stored string, not a UUID object. setUUID stores whatever string it gets, with
    // no format check.
    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public Timestamp getDateLastChecked() {
        return dateLastChecked;
    }

    public void setDateLastChecked(Timestamp dateLastChecked) {
        this.dateLastChecked = dateLastChecked;
    }

    public Long getCheckoutMethod() {
        return checkoutMethod;
    }

    public void setCheckoutMethod(Long checkoutMethod) {
        this.checkoutMethod = checkoutMethod;
    }
}
