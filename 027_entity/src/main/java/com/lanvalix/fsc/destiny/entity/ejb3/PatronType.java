/*
 * Maps a patron type row that belongs either to one site or, when siteID is null, to the district
 * level. The description setter derives the sort key that every description lookup matches
 * against. Each static finder checks siteID and picks the named-query variant that tests SiteID IS
 * NULL when it is null. Persistence callbacks give a new type its includeInTopTen flag from the
 * other types of its site, insert its asset policy rows once the ID exists, and clear the
 * CircPolicy entity cache after a delete. Equality and hashing use siteID plus description, not
 * the generated ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.EntityCache;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DueDateHelper;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;

import javax.annotation.PostConstruct;
import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.NoResultException;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PrePersist;

import org.hibernate.CallbackException;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * IDs come from the custom generator fed by the sequence sPatronTypeID, so patronTypeID is only
 * set when the row is persisted; the post-persist insert depends on that value already being
 * there.
 */
@GenericGenerator(name = "HibernateSequenceCache", strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters =
            @Parameter(name = "seqName", value = "sPatronTypeID") )
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Cache(usage = CacheConcurrencyStrategy.TRANSACTIONAL)
@EntityCache (type = CacheType.SMALL)
@NamedQueries({
    // Lookups by description go through patronTypeSortKey. Each siteID query has an IS NULL twin
    // because "siteID = :siteID" with a null parameter matches no row in SQL. The two
    // expired-ceiling queries compare CeilingDueDate with a value the database computes from its
    // current UTC time.
    @NamedQuery(name = "PatronType.findByDescriptionSiteID",
            query = "FROM PatronType pt where patronTypeSortKey = :patronTypeSortKey AND siteID = :siteID"),
    @NamedQuery(name = "PatronType.findByDescriptionNullSiteID",
            query = "FROM PatronType pt WHERE patronTypeSortKey = :patronTypeSortKey AND siteID IS NULL"),
    @NamedQuery(name = "PatronType.findBySiteID",
            query = "FROM PatronType pt WHERE siteID = :siteID ORDER BY PatronTypeSortKey"),
    @NamedQuery(name = "PatronType.findBySiteIDNullSiteID",
            query = "FROM PatronType pt WHERE siteID IS NULL ORDER BY PatronTypeSortKey"),
    @NamedQuery(name = "PatronType.findByExpiredCeilingDate",
            query = "FROM PatronType WHERE CeilingDueDate < CircCatAdmin.getDestinyDate(GetUTCDate()) AND SiteID = :siteID"),
    @NamedQuery(name = "PatronType.findByExpiredCeilingDateNullSite",
            query = "FROM PatronType WHERE CeilingDueDate < CircCatAdmin.getDestinyDate(GetUTCDate()) AND SiteID IS NULL")
 })

public class PatronType extends ConsortiumEntity {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    private Long        patronTypeID;
    // Null means a district-level type: finders switch to the IS NULL queries, and the policy
    // insert targets DistrictAssetPolicy instead of AssetPolicy.
    private Long        siteID;
    private String      patronTypeDescription;
    // There is no setter; this is rebuilt only when setPatronTypeDescription receives a non-null
    // value, so it can lag behind a description that was set to null.
    private String      patronTypeSortKey;
    // The defaults come from PatronTypeSpecs: priority 2, 10 checkouts, 5 holds, 21 and 7 for
    // pending and ready hold expiry, and no blocking on fines or overdues.
    private long        defaultPriority                = PatronTypeSpecs.DEFAULT_PRIORITY;
    private long        maxCheckouts                   = PatronTypeSpecs.DEFAULT_MAX_CHECKOUTS;
    private long        maxHolds                       = PatronTypeSpecs.DEFAULT_MAX_HOLDS;
    private long        pendingHoldExpire              = PatronTypeSpecs.DEFAULT_PENDING_HOLD_EXPIRE;
    private long        readyHoldExpire                = PatronTypeSpecs.DEFAULT_READY_HOLD_EXPIRE;
    private boolean     blockOnFinesOrOverdues         = PatronTypeSpecs.DEFAULT_BLOCK_ON_FINES_OR_OVERDUES;
    private Timestamp   ceilingDueDate;
    private long        sifType;
    private Timestamp   fixedDueDate;
    private Long        ldapPrimarySourceID;
    private Long        ldapSecondarySourceID;
    // The true here is only a starting value; the pre-persist callback overwrites it on every
    // insert.
    private boolean     includeInTopTen = true;

    public PatronType() {}
    
    // sifType is chosen by comparing the description with the localized faculty description. An
    // exact match gives SIF_TYPE_STAFF (2). Any other text, including null, gives SIF_TYPE_STUDENT
    // (1). The description setter also fills the sort key.
    public PatronType(Long newSiteID, String description) {
        siteID = newSiteID;
        if (PatronTypeSpecs.getPatronTypeDescription_Faculty().equals(description)) {
            sifType = PatronTypeSpecs.SIF_TYPE_STAFF;
        } else {
            sifType = PatronTypeSpecs.SIF_TYPE_STUDENT;
        }
        this.setPatronTypeDescription(description);
    }
    
    // The instance returned by EJBHelper.create replaces the local one, and that is what callers
    // get. A failure is rethrown with siteID and description in the message and the original
    // exception as the cause.
    public static PatronType create(Long newSiteID, String description) throws BaseException {
        PatronType pt = new PatronType(newSiteID, description);
        try {
            pt = EJBHelper.create(pt);
            return pt;
        } catch (BaseException ex) {
        	throw new BaseException("Error creating patron type siteID: " + newSiteID + " Desc:" + description, ex);
        }
    }

    // Returns true when every type found for the site (or for the district when siteID is null)
    // has includeInTopTen set, and it stops at the first false. A site with no types yields true.
    public static final boolean allTrueIncludeInTopTen(Long siteID) {
    	boolean allTrue = true;
		Collection<PatronType> col = PatronType.findBySiteID(siteID);
		for (PatronType patronType : col) {
			if (!patronType.isIncludeInTopTen()) {
				allTrue = false;
				break;
			}
		}
		return allTrue;
    }
    
    // Copies every field except patronTypeID, so the copy counts as a new row. It can throw
    // because copying the ceiling date reaches the database.
    public PatronType(PatronType pt) throws BaseException {
        setPatronTypeValues(pt);
    }

    // The value object comes from EJBHelper and is then filled from this entity's fields by its
    // own initialize method.
    public PatronTypeVO getVO() {
        PatronTypeVO vo =
            (PatronTypeVO) EJBHelper.getVO(PatronTypeVO.class);
        vo.initialize(this);
        return vo;
    }

    // siteID must be set before setCeilingDueDate, because that setter corrects the date for
    // getSiteID(). Setting the description through its setter also rebuilds the sort key.
    // patronTypeID is left untouched.
    public void setPatronTypeValues(PatronType pt) throws BaseException {
        setSiteID(pt.getSiteID());
        setPatronTypeDescription(pt.getPatronTypeDescription());
        setDefaultPriority(pt.getDefaultPriority());
        setMaxCheckouts(pt.getMaxCheckouts());
        setMaxHolds(pt.getMaxHolds());
        setPendingHoldExpire(pt.getPendingHoldExpire());
        setReadyHoldExpire(pt.getReadyHoldExpire());
        setCeilingDueDate(pt.getCeilingDueDate());
        setBlockOnFinesOrOverdues(pt.isBlockOnFinesOrOverdues());
        setSifType(pt.getSifType());
        setFixedDueDate(pt.getFixedDueDate());
        setLdapPrimarySourceID(pt.getLdapPrimarySourceID());
        setLdapSecondarySourceID(pt.getLdapSecondarySourceID());
        setIncludeInTopTen(pt.isIncludeInTopTen());
    }

    // This mirrors the entity overload field by field and keeps the same order, so the ceiling
    // date is corrected against the new siteID.
    public void setPatronTypeValues(PatronTypeVO pt) throws BaseException {
        setSiteID(pt.getSiteID());
        setPatronTypeDescription(pt.getPatronTypeDescription());
        setDefaultPriority(pt.getDefaultPriority());
        setMaxCheckouts(pt.getMaxCheckouts());
        setMaxHolds(pt.getMaxHolds());
        setPendingHoldExpire(pt.getPendingHoldExpire());
        setReadyHoldExpire(pt.getReadyHoldExpire());
        setCeilingDueDate(pt.getCeilingDueDate());
        setBlockOnFinesOrOverdues(pt.isBlockOnFinesOrOverdues());
        setSifType(pt.getSifType());
        setFixedDueDate(pt.getFixedDueDate());
        setLdapPrimarySourceID(pt.getLdapPrimarySourceID());
        setLdapSecondarySourceID(pt.getLdapSecondarySourceID());
        setIncludeInTopTen(pt.isIncludeInTopTen());
    }

    // Any includeInTopTen value set before the insert, including one copied from another type, is
    // replaced. For example, a site with three types all included gives true. If one of them is
    // excluded, the new type gets false. A site with no types gives true.
    @PrePersist
    private void putInTopTenIfAllIncludedOnPersist() {
    	this.includeInTopTen = allTrueIncludeInTopTen(this.siteID);
    }
    
    // Runs after the insert, so patronTypeID has its generated value. One policy row is added per
    // asset template (more if several date-join rows match), each with AllowCheckout set to 1.
    @PostPersist
    private void addPatronTypeToAssetPolicy() {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = new PooledConnection();
            if (this.siteID == null) {
                stmt = conn.prepareStatement("INSERT INTO DistrictAssetPolicy " +
                        "SELECT ?, at.AssetTemplateID, 1 AS AllowCheckout, asdj.SystemDateID " +
                        "FROM AssetTemplate at " +
                        "LEFT JOIN DistrictAssetSystemDateJoin asdj ON asdj.AssetTemplateID = at.AssetTemplateID");
                stmt.setObject(1, patronTypeID);
            } else {
                // The site condition sits in the LEFT JOIN's ON clause rather than in a WHERE.
                // Templates with no date join for this site still get a row, with a null
                // SystemDateID.
                stmt = conn.prepareStatement("INSERT INTO AssetPolicy " +
                        "SELECT ?, at.AssetTemplateID, 1 AS AllowCheckout, asdj.SystemDateID " +
                        "FROM AssetTemplate at " +
                        "LEFT JOIN AssetSystemDateJoin asdj ON asdj.AssetTemplateID = at.AssetTemplateID AND asdj.SiteID = ?");
                stmt.setObject(1, patronTypeID);
                stmt.setObject(2, siteID);
            }
            // Zero inserted rows, for example when there are no asset templates, is treated as an
            // error, and the CallbackException makes the persist fail.
            if (stmt.executeUpdate() < 1) {
                throw new CallbackException("Error adding AssetPolicies for PatronType " + patronTypeID);
            }
        } catch (BaseException ex) {
            throw new CallbackException("Error getting pooled connection for AssetPolicies for PatronType " + patronTypeID, ex);
        } catch (SQLException ex) {
            throw new CallbackException("Error getting pooled connection for AssetPolicies for PatronType " + patronTypeID, ex);
        } finally {
            // The statement and connection are closed on every path, including after the
            // exceptions above are thrown.
            DbUtilCommon.closeNoThrow(null, stmt, conn);
        }
    }

    // Only the CircPolicy cache is touched. A failure to invalidate it surfaces as a
    // CallbackException from the delete.
    @PostRemove
    private void removePatronTypePostRemove() {
        try {
            // clear CircPolicy EJB cache
            EJBHelper.invalidateEntityCache(CircPolicy.class);
        } catch (BaseException ex) {
            throw new CallbackException("Unable to invalidate CircPolicy", ex);
        }
    }

    public Serializable getPK() {
        return getPatronTypeID();
    }

    public Long getPatronTypeID() {
        return patronTypeID;
    }

    public void setPatronTypeID(Long patronTypeID) {
        this.patronTypeID = patronTypeID;
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public String getPatronTypeDescription() {
        return patronTypeDescription;
    }

    // The sort key is the description cut down by StringHelper.makeSortKey with a limit of 30, the
    // same call every finder uses on its argument, so stored keys and search keys are built alike.
    public void setPatronTypeDescription(String patronTypeDescription) {
        this.patronTypeDescription = patronTypeDescription;
        if (patronTypeDescription != null) {
            this.patronTypeSortKey =
                StringHelper.makeSortKey(getPatronTypeDescription(), 30);
        }
    }

    public long getDefaultPriority() {
        return defaultPriority;
    }

    public void setDefaultPriority(long defaultPriority) {
        this.defaultPriority = defaultPriority;
    }

    public long getMaxCheckouts() {
        return maxCheckouts;
    }

    public void setMaxCheckouts(long maxCheckouts) {
        this.maxCheckouts = maxCheckouts;
    }

    public long getMaxHolds() {
        return maxHolds;
    }

    public void setMaxHolds(long maxHolds) {
        this.maxHolds = maxHolds;
    }

    public long getPendingHoldExpire() {
        return pendingHoldExpire;
    }

    public void setPendingHoldExpire(long pendingHoldExpire) {
        this.pendingHoldExpire = pendingHoldExpire;
    }

    public long getReadyHoldExpire() {
        return readyHoldExpire;
    }

    public void setReadyHoldExpire(long readyHoldExpire) {
        this.readyHoldExpire = readyHoldExpire;
    }

    public Timestamp getCeilingDueDate() {
        return ceilingDueDate;
    }

    // A non-null date is passed through DueDateHelper.correctPatronTypeCeilingDate with the
    // current siteID, so the stored value may differ from the argument. Null clears the field
    // without opening a connection. An SQLException becomes a BaseException, and the connection is
    // closed in every case.
    public void setCeilingDueDate(Timestamp ceilingDueDate)
        throws BaseException {
        if (ceilingDueDate != null) {
            Connection conn = null;
            try {
                conn = new PooledConnection();
                this.ceilingDueDate = DueDateHelper.correctPatronTypeCeilingDate(conn, getSiteID(), ceilingDueDate);
            } catch (SQLException ex) {
                throw new BaseException("cannot correct Patron Type Ceiling Date for site:" 
                		+ this.getSiteID(), ex);
            } finally {
                DbUtilCommon.closeNoThrow(conn);
            }
        } else {
            this.ceilingDueDate = null;
        }
    }

    public String getPatronTypeSortKey() {
        return patronTypeSortKey;
    }

    public boolean isBlockOnFinesOrOverdues() {
        return blockOnFinesOrOverdues;
    }

    public void setBlockOnFinesOrOverdues(boolean blockOnFinesOrOverdues) {
        this.blockOnFinesOrOverdues = blockOnFinesOrOverdues;
    }

    public long getSifType() {
        return sifType;
    }

    public void setSifType(long sifType) {
        this.sifType = sifType;
    }

    public Timestamp getFixedDueDate() {
        return fixedDueDate;
    }

    public void setFixedDueDate(Timestamp fixedDueDate) {
        this.fixedDueDate = fixedDueDate;
    }

    public Long getLdapPrimarySourceID() {
        return ldapPrimarySourceID;
    }

    public void setLdapPrimarySourceID(Long ldapPrimarySourceID) {
        this.ldapPrimarySourceID = ldapPrimarySourceID;
    }

    public Long getLdapSecondarySourceID() {
        return ldapSecondarySourceID;
    }

    public void setLdapSecondarySourceID(Long ldapSecondarySourceID) {
        this.ldapSecondarySourceID = ldapSecondarySourceID;
    }
    
    public boolean isIncludeInTopTen() {
		return includeInTopTen;
	}

	public void setIncludeInTopTen(boolean includeInTopTen) {
		this.includeInTopTen = includeInTopTen;
	}

	public static PatronType findByPrimaryKey(Long primaryKey) throws FinderException {
        return (PatronType) EJBHelper.findByPK(PatronType.class, primaryKey);
    }
    
    // The description is matched through its sort key, as findByDescription does.
    public static final Collection<PatronType> findByDescriptionNullSiteID(String patronDescription) {
        // Unlike findByDescription, this returns every district type whose sort key matches, and
        // it throws nothing when there is none.
        HashMap<String,Object> vals = new HashMap<String,Object>(1);
        vals.put("patronTypeSortKey", StringHelper.makeSortKey(patronDescription, 30));
        return EJBHelper.findAll("PatronType.findByDescriptionNullSiteID", vals);
    }

    // siteID chooses between the IS NULL query and the site query. Both search on the sort key
    // made from the given text. A missing row turns NoResultException into EJB3FinderException, so
    // callers get a FinderException rather than null.
    public static final PatronType findByDescription(Long siteID, String patronDescription)
            throws FinderException {
        PatronType patronType = null;
        try {
            if (siteID == null) {
                HashMap<String,Object> vals = new HashMap<String,Object>(1);
                vals.put("patronTypeSortKey", StringHelper.makeSortKey(patronDescription, 30));
                patronType = (PatronType)
                        EJBHelper.find("PatronType.findByDescriptionNullSiteID", vals);
            } else {
                HashMap<String,Object> vals = new HashMap<String,Object>(2);
                vals.put("siteID", siteID);
                vals.put("patronTypeSortKey", StringHelper.makeSortKey(patronDescription, 30));
                patronType = (PatronType)
                        EJBHelper.find("PatronType.findByDescriptionSiteID", vals);
            }
            return patronType;
        } catch (NoResultException nex) {
            throw new EJB3FinderException("Unable to find by description: patronDescription", nex);
        }
    }

    // Results are ordered by sort key. The district query needs no parameters, so its map stays
    // empty.
    public static final Collection<PatronType> findBySiteID(Long siteID) {
        Collection<PatronType> coll;
        if (siteID == null) {
            HashMap<String,Object> vals = new HashMap<String,Object>(0);
            coll = EJBHelper.findAll("PatronType.findBySiteIDNullSiteID", vals);
        } else {
            HashMap<String,Object> vals = new HashMap<String,Object>(1);
            vals.put("siteID", siteID);
            coll = EJBHelper.findAll("PatronType.findBySiteID", vals);
        }
        return coll;
    }
    
    // Returns types whose ceiling due date lies before the database's current date for the given
    // site, or for the district when siteID is null.
    public static final Collection<PatronType> findByExpiredCeilingDate(Long siteID) {
        Collection<PatronType> coll;
        if (siteID == null) {
            HashMap<String,Object> vals = new HashMap<String,Object>(0);
            coll = EJBHelper.findAll("PatronType.findByExpiredCeilingDateNullSite", vals);
        } else {
            HashMap<String,Object> vals = new HashMap<String,Object>(1);
            vals.put("siteID", siteID);
            coll = EJBHelper.findAll("PatronType.findByExpiredCeilingDate", vals);
        }
        return coll;
    }

    // Runs the same insert as addPatronTypeToAssetPolicy. Any exception, including the zero-row
    // case, becomes a CreateException whose message holds the exception's text, with no cause
    // attached. The statement and connection are closed separately in finally.
    @PostConstruct
    public void postConstruct() throws CreateException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = new PooledConnection();
            if (this.siteID == null) {
                stmt = conn.prepareStatement("INSERT INTO DistrictAssetPolicy " +
                        "SELECT ?, at.AssetTemplateID, 1 AS AllowCheckout, asdj.SystemDateID " +
                        "FROM AssetTemplate at " +
                        "LEFT JOIN DistrictAssetSystemDateJoin asdj ON asdj.AssetTemplateID = at.AssetTemplateID");
                stmt.setObject(1, patronTypeID);
            } else {
                stmt = conn.prepareStatement("INSERT INTO AssetPolicy " +
                        "SELECT ?, at.AssetTemplateID, 1 AS AllowCheckout, asdj.SystemDateID " +
                        "FROM AssetTemplate at " +
                        "LEFT JOIN AssetSystemDateJoin asdj ON asdj.AssetTemplateID = at.AssetTemplateID AND asdj.SiteID = ?");
                stmt.setObject(1, patronTypeID);
                stmt.setObject(2, siteID);
            }
            if (stmt.executeUpdate() < 1) {
                throw new CreateException("Error adding AssetPolicies for PatronType " + patronTypeID);
            }
        } catch (Exception ex) {
            throw new CreateException("PatronType.ejbCreate() exception: " + ex);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            DbUtilCommon.closeNoThrow(conn);
        }
    }
    
    // Built from siteID (or "0" when null) joined with the description. For example, site 12 with
    // description Staff hashes "12Staff". Objects that are equal share both parts, so their hashes
    // match.
    @Override
    public int hashCode() {
        String hash = (this.getSiteID() == null ? "0" : this.getSiteID().toString());
        hash += (this.getPatronTypeDescription() == null ? "" : this.getPatronTypeDescription());
        return hash.hashCode();
    }
    
    // Two instances are equal when siteID and description both match, with null equal to null. The
    // generated ID is ignored, so an unsaved type equals a stored one with the same site and
    // description.
    @Override
    public boolean equals(Object o) {
        if (o instanceof PatronType) {
            PatronType pt = (PatronType) o;
            if (((pt.getSiteID() == null && this.getSiteID() == null) || (pt.getSiteID() != null && pt.getSiteID().equals(this.getSiteID())))
                    && ((pt.getPatronTypeDescription() == null && this.getPatronTypeDescription() == null)
                    || (pt.getPatronTypeDescription() != null && pt.getPatronTypeDescription().equals(this.getPatronTypeDescription()))))
                return true;
        }
        return false;
    }
    
    /** Removes this instance of this entity EJB class from the persistence storage. */
    public void remove() throws RemoveException {
	    EJBHelper.delete(this);
    }

}
