/*
 * Persists a named notice email address for a site, keyed by site ID, name and email address
 * together through NoticeEmailAddressPK. Rows are created from a NoticeEmailAddressVO, removed and
 * looked up through EJBHelper, and listed per site sorted by name, then address. The setters cut
 * name to 128 and address to 200 characters. Both are key fields, so keys built through the
 * setters use the cut values.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@NamedQueries(value = {
    @NamedQuery(name = "NoticeEmailAddress.findBySiteID",
    query = "FROM NoticeEmailAddress WHERE siteID = :siteID ORDER BY Name, EmailAddress")
})
@IdClass(NoticeEmailAddressPK.class)
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
public class NoticeEmailAddress extends ConsortiumEntity {
    private static final long serialVersionUID = 1L;

    // Builds a fresh key object from all three key fields on each call.
    public Serializable getPK() {
        return new NoticeEmailAddressPK(this.siteID, this.name, this.emailAddress);
    }

    // Only the three key fields are copied from the VO, so forLibrary and forTextbook keep their
    // default of false on the new row. A BaseException from persisting becomes a CreateException
    // showing the VO's toString.
    public static NoticeEmailAddress create(NoticeEmailAddressVO vo) throws CreateException {
        NoticeEmailAddress c = new NoticeEmailAddress();
        c.setSiteID(vo.getSiteID());
        c.setName(vo.getName());
        c.setEmailAddress(vo.getEmailAddress());
        try {
            c = EJBHelper.create(c);
        } catch (BaseException ex) {
            throw new CreateException("Couldn't get the next NoticeEmailAddress sequence (VALUE: " + vo.toString() + ")");
        }
        return c;
    }

    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

    public static NoticeEmailAddress findByPrimaryKey(NoticeEmailAddressPK key) throws FinderException {
        return (NoticeEmailAddress) EJBHelper.findByPrimaryKey(NoticeEmailAddress.class, key);
    }

    // The map key must match the :siteID parameter of the named query; results are ordered by
    // Name, then EmailAddress.
    public static Collection<NoticeEmailAddress> findBySiteID(Long siteID) {
        HashMap<String, Object> vals = new HashMap<>(1);
        vals.put("siteID", siteID);
        return EJBHelper.findAll("NoticeEmailAddress.findBySiteID", vals);
    }

    public static NoticeEmailAddressVO getBlankVO() {
        return (NoticeEmailAddressVO) EJBHelper.getVO(NoticeEmailAddressVO.class);
    }

    // Gets a blank VO from EJBHelper and has it copy its values from the given entity.
    public static NoticeEmailAddressVO getVO(NoticeEmailAddress noticeEmailAddress) {
        NoticeEmailAddressVO vo = getBlankVO();
        vo.initialize(noticeEmailAddress);
        return vo;
    }

    public NoticeEmailAddressVO getVO() {
        return getVO(this);
    }

    // The three @Id fields together form the key, and under JPA IdClass rules they must match the
    // key class's fields by name.
    @Id
    private Long siteID;
    @Id
    private String name;
    @Id
    private String emailAddress;
    private boolean forLibrary;
    private boolean forTextbook;

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = StringHelper.leftMost(name, 128);
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = StringHelper.leftMost(emailAddress, 200);
    }

    public boolean isForLibrary() {
        return forLibrary;
    }

    public void setForLibrary(boolean forLibrary) {
        this.forLibrary = forLibrary;
    }

    public boolean isForTextbook() {
        return forTextbook;
    }

    public void setForTextbook(boolean forTextbook) {
        this.forTextbook = forTextbook;
    }
}
