/*
 * Persists vendors, each with a generated ID from the sVendorID sequence, a display name capped at
 * 150 characters and a sort key used for name lookups. setName keeps the name and key in step, and
 * findByName rebuilds the key from its input to match. Creating, persisting or removing a vendor
 * evicts cached textbook and asset bibliographic records whose vendorID matches.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * Entity Bean representing Vendor table
 *
 */
@NamedQueries({
    // Name lookups go through nameSortKey, so the key must be built the same way as in setName.
    @NamedQuery(name="Vendor.findByName", query="FROM Vendor where nameSortKey = :nameSortKey"),
    @NamedQuery(name="Vendor.findByAll", query="FROM Vendor Order by Name")
})
@javax.persistence.Entity
@org.hibernate.annotations.Entity
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache", parameters = { @Parameter(name = "seqName", value = "sVendorID")})
public class Vendor  extends ConsortiumEntity implements Serializable {
    private static final DestinyLogger logger = new DestinyLogger("vendor", Vendor.class);

    @Id @GeneratedValue(generator="HibernateSequenceCache")
    private Long vendorID;
    private String name;
    private String nameSortKey;

    public Long getVendorID() {
        return vendorID;
    }

    public void setVendorID(Long vendorID) {
        this.vendorID = vendorID;
    }

    public String getNameSortKey() {
        return nameSortKey;
    }

    public void setNameSortKey(String nameSortKey) {
        this.nameSortKey = nameSortKey;
    }

    public String getName() {
        return name;
    }

    // The stored name is cut to 150 characters, but the sort key is built from the argument as
    // passed, with a limit of 300.
    public void setName(String name) {
        this.name = StringHelper.leftMost(name, 150);
        setNameSortKey(StringHelper.makeSortKey(name, 300));
    }

    // Cuts the input to 150 characters before building the sort key, then runs the named query.
    public static Vendor findByName(String name) throws FinderException {
        String nameSortKey = StringHelper.makeSortKey(StringHelper.leftMost(name, 150),
                300);

        Vendor vendor = null;
        HashMap<String,Object> vals = new HashMap<String,Object>(1);
        vals.put("nameSortKey", nameSortKey);
        vendor = (Vendor) EJBHelper.find("Vendor.findByName", vals);
        return vendor;
    }

    // The named query takes no parameters, so the map stays empty.
    public static Collection<Vendor> findByAll() {
        Collection<Vendor> vendors = null;

		HashMap<String,Object> vals = new HashMap<String,Object>(1);
		vendors = (Collection<Vendor>)EJBHelper.findAll("Vendor.findByAll", vals);
        return vendors;
    }

    public Serializable getPK() {
        return getVendorID();
    }

    public static Vendor findByPrimaryKey(Long key) throws FinderException {
        return (Vendor)EJBHelper.findByPK(Vendor.class, key);
    }

    // Only the cause's message is kept in the CreateException, not its stack trace.
    public static Vendor create(String name) throws CreateException {
        Vendor vendor = new Vendor();
        logger.logEnter("ejbCreate");
        try {
            vendor.setName( name );
            vendor = EJBHelper.create(vendor);

        } catch ( Exception ex ) {
            throw new CreateException( "Failed to create Vendor: " + ex.getMessage() );
        }
        logger.logExit("ejbCreate");
        return vendor;
    }

    // Evicts cached bibliographic records for this vendor first, then deletes through EJBHelper.
    public void remove() throws RemoveException {
        invalidateBibMasters();
        EJBHelper.delete(this);
    }

    public void setVendorValue(VendorVO vo) throws BaseException {
        if (vo != null)
            vo.merge(this);
    }

    public VendorVO getVendorValue() throws BaseException {
        VendorVO vo = (VendorVO) EJBHelper.getVO(VendorVO.class);
        vo.initialize(this);
        return vo;
    }

    // Runs before the first insert. It reapplies the 150-character cut through setName, which also
    // refreshes the sort key, then evicts the bibliographic caches.
    @SuppressWarnings("unused")
    @PrePersist
    private void prePersist() {
        logger.logEnter("prePersist");
        String name1 = getName();
        if ( !StringHelper.isEmpty(name1) ) {
            setName(StringHelper.leftMost(name1, 150));
        }
        invalidateBibMasters();

        logger.logExit("prePersist");
    }

    // A BaseException is logged and not rethrown, so eviction trouble does not stop the create,
    // persist or remove that called this. The connection is closed on every path.
    private void invalidateBibMasters() {
        PooledConnection conn = null;
        try {
            conn = new PooledConnection();
            EJBHelper.invalidateEntityCache(conn, BibTextbook.class,
                    "SELECT bibID FROM BibTextbookView WHERE vendorID = " + getVendorID());
            EJBHelper.invalidateEntityCache(conn, BibAsset.class,
                    "SELECT bibID FROM BibAssetView WHERE vendorID = " + getVendorID());
        } catch (BaseException bex) {
            logger.error("Unable to invalidate BibMaster cache.", bex);
        } finally {
            DbUtilCommon.closeNoThrow(conn);
        }
    }
}
