/*
 * Maps the SiteDeptJoin table, where each row links a site to a department and may name a
 * department head, and wraps it in static finders and a factory. New rows come from create, which
 * lets a SiteDeptJoinVO fill a fresh instance and then hands it to EJBHelper to persist. Reads go
 * through EJBHelper, either by named query or by native SQL built here so results can be sorted on
 * a column of a joined table. Before the persistence provider deletes a row, preRemove clears the
 * AssetPartialInventorySiteDeptJoin rows that point at it. getVO turns an entity back into a VO.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;

import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PreRemove;
import javax.persistence.Table;

import org.hibernate.CallbackException;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;

/**
 * The generator takes IDs from the sSiteDeptJoinID sequence through HibernateSequenceCache.
 * findByAll, findByDeptHead and findBySiteAndDept look up the named queries below by their string
 * names, so the names must stay in step.
 */
@Entity
@Table(name = "SiteDeptJoin")
@GenericGenerator(name = "HibernateSequenceCache",
        strategy = "com.lanvalix.fsc.destiny.util.HibernateSequenceCache",
        parameters = {@Parameter(name = "seqName", value = "sSiteDeptJoinID")})
@NamedQueries({
        @NamedQuery(name = "SiteDeptJoin.findByAll",
                query = "FROM SiteDeptJoin sdj"),
        @NamedQuery(name = "SiteDeptJoin.findByDeptHead",
                query = "FROM SiteDeptJoin WHERE deptHeadID = :deptHeadID"),
        @NamedQuery(name = "SiteDeptJoin.findBySiteAndDept",
                query = "FROM SiteDeptJoin WHERE siteID= :siteID and deptID= :deptID")
    })
public class SiteDeptJoin extends ConsortiumEntity implements java.io.Serializable {

    private static final long serialVersionUID = 1;
    private static final DestinyLogger logger = new DestinyLogger("sitedeptjoin", SiteDeptJoin.class);

    // Assigned by the sequence generator when the entity is persisted.
    @Id
    @GeneratedValue(generator = "HibernateSequenceCache")
    Long siteDeptID;

    Long siteID;

    Long deptID;

    Long deptHeadID;

    // getPK and getPrimaryKey return the same generated ID, one typed as Serializable and the
    // other as Long.
    public Serializable getPK() {
        return siteDeptID;
    }

    public Long getPrimaryKey() {
        return siteDeptID;
    }

    public Long getSiteDeptID() {
        return siteDeptID;
    }

    public void setSiteDeptID(final Long siteDeptID) {
        this.siteDeptID = siteDeptID;
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(final Long siteID) {
        this.siteID = siteID;
    }

    public Long getDeptID() {
        return deptID;
    }

    public void setDeptID(final Long deptID) {
        this.deptID = deptID;
    }

    public Long getDeptHeadID() {
        return deptHeadID;
    }

    public void setDeptHeadID(final Long deptHeadID) {
        this.deptHeadID = deptHeadID;
    }

    public static SiteDeptJoin create(final SiteDeptJoinVO vo) throws BaseException {

        // The VO fills the new instance before EJBHelper.create persists it. The object EJBHelper
        // returns replaces the local one, so callers receive what EJBHelper handed back rather
        // than the object built here.
        SiteDeptJoin sdj = new SiteDeptJoin();
        vo.merge(sdj);
        sdj = EJBHelper.create(sdj);
        return sdj;
    }

    public static SiteDeptJoin findByPrimaryKey(final Long pk) throws FinderException {

        return (SiteDeptJoin) EJBHelper.findByPK(SiteDeptJoin.class, pk);
    }

    public static Collection<SiteDeptJoin> findBySite(final Long siteID) {

        // Native SQL is built here because the results are ordered by a column of the joined
        // Department row. EJBHelper supplies the column list qualified with sdj so that rows map
        // back to SiteDeptJoin. The site ID is written into the text, so no parameters are passed.
        StringBuffer sb = new StringBuffer("SELECT ").append(EJBHelper.getSelectColumnsString("SiteDeptJoin", "sdj"));
        sb.append(" \n").append("FROM SiteDeptJoin sdj \n");
        sb.append("JOIN Department d ON sdj.deptID = d.departmentID \n");
        sb.append("WHERE sdj.siteID = ").append(siteID).append(" \n");
        sb.append("ORDER BY d.nameSortKey");
        return EJBHelper.findAll(sb.toString(), SiteDeptJoin.class, new Object[0]);
    }

    public static Collection<SiteDeptJoin> findByAll() {

        // The findByAll query takes no parameters, so an empty map is passed.
        HashMap<String, Object> vals = new HashMap<String, Object>(0);
        return EJBHelper.findAll("SiteDeptJoin.findByAll", vals);
    }

    public static Collection<SiteDeptJoin> findByDept(final Long deptID) {

        // Same shape as findBySite, but joined to ConfigSite so that rows for one department come
        // back in the sites' siteSortKey order.
        StringBuffer sb = new StringBuffer("SELECT ").append(EJBHelper.getSelectColumnsString("SiteDeptJoin", "sdj"));
        sb.append(" \n").append("FROM SiteDeptJoin sdj \n");
        sb.append("JOIN ConfigSite cs ON sdj.siteID = cs.siteID \n");
        sb.append("WHERE sdj.deptID = ").append(deptID).append(" \n");
        sb.append("ORDER BY cs.siteSortKey").append(" \n");
        return EJBHelper.findAll(sb.toString(), SiteDeptJoin.class, new Object[0]);
    }

    public static Collection<SiteDeptJoin> findByDeptHead(final Long deptHeadID) {

        HashMap<String, Object> vals = new HashMap<String, Object>(1);
        vals.put("deptHeadID", deptHeadID);
        return EJBHelper.findAll("SiteDeptJoin.findByDeptHead", vals);
    }

    public static SiteDeptJoin findBySiteAndDept(final Long siteID, final Long deptID) throws FinderException {

        HashMap<String, Object> vals = new HashMap<String, Object>(2);
        vals.put("siteID", siteID);
        vals.put("deptID", deptID);
        // Returns the first row matching both IDs. The query has no ordering, so if several rows
        // match, which one comes back is not fixed here.
        return (SiteDeptJoin) EJBHelper.findFirst("SiteDeptJoin.findBySiteAndDept", vals);
    }

    // JPA lifecycle callback that runs before this entity is deleted. It removes the
    // AssetPartialInventorySiteDeptJoin rows that reference this ID, so none are left pointing at
    // a missing row.
    @PreRemove
    private void preRemove() {

        logger.logEnter("preRemove");

        Connection conn = null;
        Statement stmt = null;
        try {
            // Opens a pooled connection of its own and runs plain SQL against the other table.
            conn = new PooledConnection();
            stmt = conn.createStatement();

            // Remove all links to this siteDeptID
            stmt.executeUpdate("DELETE FROM AssetPartialInventorySiteDeptJoin WHERE SiteDeptID = " + getSiteDeptID());
        } catch (Exception se) {
            // Any failure, SQL or otherwise, is rethrown as Hibernate's unchecked
            // CallbackException, so the error reaches whoever triggered the delete.
            throw new CallbackException("Error updating AssetPartialInventorySiteDeptJoin to clear SiteDeptID.", se);
        } finally {
            // The statement and connection are closed on success and failure alike; null stands in
            // for the absent result set.
            DbUtil.closeNoThrow(null, stmt, conn);
        }

        logger.logExit("preRemove");
    }

    // Delegates deletion to EJBHelper; when the delete reaches JPA, preRemove first clears the
    // dependent rows.
    public void remove() throws RemoveException {
        EJBHelper.delete(this);
    }

    public static SiteDeptJoinVO getBlankVO() {

        return (SiteDeptJoinVO) EJBHelper.getVO(SiteDeptJoinVO.class);
    }

    public static SiteDeptJoinVO getVO(final SiteDeptJoin join) {

        // Starts from a blank VO obtained through EJBHelper and lets it initialize itself from the
        // entity. The instance getVO calls this method with itself.
        final SiteDeptJoinVO vo = getBlankVO();
        vo.initialize(join);
        return vo;
    }

    public SiteDeptJoinVO getVO() {

        return getVO(this);
    }

}
