/*
 * Maps a homeroom row, keyed by an ID from the sHomeroomID sequence, to a site and a patron, and
 * keeps a derived sort key beside the display name. setName stores the name through
 * StringHelper.leftMost at 90 and rebuilds nameSortKey from the given name at 270, so name and key
 * always change together, since nameSortKey has no public setter. The static finders pass
 * parameter maps to EJBHelper for the named queries on the class, and getVO copies the entity into
 * a HomeroomVO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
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
import org.hibernate.annotations.Proxy;

/**
 * dynamicUpdate makes Hibernate write only the changed columns on update, and IDs come through
 * HibernateSequenceCache.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@GenericGenerator(
        name = "HibernateSequenceCache",
        strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters = {@Parameter(name = "seqName", value = "sHomeroomID")})
@NamedQueries({
        // Matches on nameSortKey, not name, so the caller's name must first be turned into a key
        // as findBySiteIDAndName does; the other two queries order by the sort key, and by patron
        // the ID breaks ties between equal keys.
        @NamedQuery(name = "Homeroom.findBySiteIDAndName",     query = "FROM Homeroom WHERE siteID = :siteID AND nameSortKey = :nameSortKey"),
        @NamedQuery(name = "Homeroom.findBySiteID",            query = "FROM Homeroom WHERE siteID = :siteID ORDER BY NameSortKey"),
        @NamedQuery(name = "Homeroom.findByPatronID",          query = "FROM Homeroom WHERE patronID = :patronID ORDER BY NameSortKey, HomeroomID")
})
@Proxy(lazy = true)
public class Homeroom extends ConsortiumEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    // Null until the entity is persisted, so getPK also returns null for a new Homeroom.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long homeroomID;
    private String name;
    private String nameSortKey;
    private Long siteID;
    private Long patronID;

    /**
     * Default constructor
     */
    public Homeroom() {
        super();
    } // end default constructor

    /** Simple constructor. */
    public Homeroom(Long siteID, String homeroomName, Long patronID) {
        super();

        // setName also fills nameSortKey; the three setters are independent, so their order does
        // not matter, and homeroomID stays null here.
        setName(homeroomName);
        setPatronID(patronID);
        setSiteID(siteID);
    } // end simple constructor

    public Serializable getPK() {
        return getHomeroomID();
    }

    public void setHomeroomID(Long homeroomID) {
        this.homeroomID = homeroomID;
    }

    public Long getHomeroomID() {
        return this.homeroomID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = StringHelper.leftMost(name, 90);
        this.setNameSortKey(name);
    }

    public String getNameSortKey() {
        return nameSortKey;
    }

    /** Sets the nameSortKey from the given name.
     * @param name The name to build the sort key from.
     */
    private void setNameSortKey(String name) {
        // Called only from setName, which passes the name as given, not the value cut by leftMost.
        this.nameSortKey = StringHelper.makeSortKey(name, 270);
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public Long getPatronID() {
        return patronID;
    }

    public void setPatronID(Long patronID) {
        this.patronID = patronID;
    }

    // ***************************************
    // finder methods
    // ***************************************

    public static final Homeroom findBySiteIDAndName(Long siteID, String name) throws FinderException {
        // Derives the lookup key from the name with leftMost at 90 and then makeSortKey at 270,
        // because the named query compares nameSortKey rather than the raw name.
        final String nameSortKey = StringHelper.makeSortKey(StringHelper.leftMost(name, 90), 270);
        final HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("siteID",      siteID);
        vals.put("nameSortKey", nameSortKey);
        return (Homeroom) EJBHelper.find("Homeroom.findBySiteIDAndName", vals);
    }

    public static final Collection<Homeroom> findBySiteID(Long siteID) {
        final HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("siteID",  siteID);
        return EJBHelper.findAll("Homeroom.findBySiteID", vals);
    }

    public static final Collection<Homeroom> findByPatronID(Long patronID) {
        final HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("patronID",  patronID);
        return EJBHelper.findAll("Homeroom.findByPatronID", vals);
    }

    public static Homeroom findByPrimaryKey(Long homeroomID) throws FinderException {
        return (Homeroom) EJBHelper.findByPK(Homeroom.class, homeroomID);
    }

    // ****************************************
    // DataObjectManager methods
    // ****************************************
    public HomeroomVO getVO() {
        // The VO instance comes from EJBHelper.getVO and is filled by initialize(this), so the
        // copied fields are whatever initialize reads.
        final HomeroomVO vo = (HomeroomVO) EJBHelper.getVO(HomeroomVO.class);
        vo.initialize(this);
        return vo;
    }

}
