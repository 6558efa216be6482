/*
 * Records that a third-party vendor has been acknowledged, keyed by the vendor name, with a name
 * and the time of authorization. Both create overloads go through one private create that sets all
 * three fields, persists the entity and turns any failure into a CreateException. The public
 * create stamps the current time, and the test variant takes the time from the caller. Lookup is
 * by vendor name, either through a named query or by primary key. Value objects are applied and
 * produced through EJBHelper.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

@Entity
@NamedQueries(@NamedQuery(name = "ThirdPartyVendorAcknowledgement.findByVendorName",
        query = "FROM ThirdPartyVendorAcknowledgement where VendorName = :vendorName"))
@org.hibernate.annotations.Entity
public class ThirdPartyVendorAcknowledgement extends ConsortiumEntity implements Serializable {
    private static final DestinyLogger logger = new DestinyLogger("ThirdPartyVendorAcknowledgement", ThirdPartyVendorAcknowledgement.class);

    /**
     * No generator is declared, so the key is whatever vendorName the caller passes to create.
     */
    @Id
    private String vendorName;
    private String name;
    private Timestamp dateOfAuthorization;

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Timestamp getDateOfAuthorization() {
        return dateOfAuthorization;
    }

    public void setDateOfAuthorization(Timestamp dateOfAuthorization) {
        this.dateOfAuthorization = dateOfAuthorization;
    }

    public static ThirdPartyVendorAcknowledgement findByVendorName(String vendorName)
            throws FinderException {
        ThirdPartyVendorAcknowledgement thirdPartyVendorAcknowledgement = null;
        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("vendorName", vendorName);
        thirdPartyVendorAcknowledgement = (ThirdPartyVendorAcknowledgement)EJBHelper.find("ThirdPartyVendorAcknowledgement.findByVendorName", vals);
        return thirdPartyVendorAcknowledgement;
    }


    public Serializable getPK() {
        return getVendorName();
    }

    public static ThirdPartyVendorAcknowledgement findByPrimaryKey(String key) throws FinderException {
        return (ThirdPartyVendorAcknowledgement) EJBHelper.findByPK(ThirdPartyVendorAcknowledgement.class, key);
    }

    /**
     * Sets dateOfAuthorization to TimestampHelper.getNow() at creation time.
     */
    public static ThirdPartyVendorAcknowledgement create(String vendorName, String name) throws CreateException {
        return create(vendorName, name, TimestampHelper.getNow());
    }

    /**
     * Creates a ThirdPartyVendorAcknowledgement for testing (dateOfAuthorization is specified)
     */
    public static ThirdPartyVendorAcknowledgement create_TEST_ONLY(String vendorName, String name, Timestamp dateOfAuthorization) throws CreateException {
        return create(vendorName, name, dateOfAuthorization);
    }

    /**
     * Any exception from the setters or from persisting becomes a CreateException carrying only
     * the original message. In that case logExit is not reached.
     */
    private static ThirdPartyVendorAcknowledgement create(String vendorName, String name, Timestamp dateOfAuthorization) throws CreateException {
        ThirdPartyVendorAcknowledgement thirdPartyVendorAcknowledgement = new ThirdPartyVendorAcknowledgement();
        logger.logEnter("ejbCreate");
        try {
            thirdPartyVendorAcknowledgement.setVendorName(vendorName);
            thirdPartyVendorAcknowledgement.setName(name);
            thirdPartyVendorAcknowledgement.setDateOfAuthorization(dateOfAuthorization);
            thirdPartyVendorAcknowledgement = EJBHelper.create(thirdPartyVendorAcknowledgement);
        } catch (Exception ex) {
            throw new CreateException("Failed to create ThirdPartyVendorAcknowledgement: " + ex.getMessage());
        }
        logger.logExit("ejbCreate");
        return thirdPartyVendorAcknowledgement;
    }

    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

    /**
     * A null VO leaves the entity unchanged; otherwise the VO's merge copies its values onto this
     * entity.
     */
    public void setVendorValue(ThirdPartyVendorAcknowledgementVO vo) throws BaseException {
        if (vo != null) {
            vo.merge(this);
        }
    }

    /**
     * Gets a concrete VO from EJBHelper and fills it from this entity's current fields.
     */
    public ThirdPartyVendorAcknowledgementVO getThirdPartyVendorAcknowledgementValue() throws BaseException {
        ThirdPartyVendorAcknowledgementVO vo = (ThirdPartyVendorAcknowledgementVO)EJBHelper.getVO(ThirdPartyVendorAcknowledgementVO.class);
        vo.initialize(this);
        return vo;
    }

    /**
     * Exposes the class-wide static logger shared by every instance.
     */
    public static DestinyLogger getLogger() {
        return logger;
    }
}
