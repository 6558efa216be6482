/*
 * Abstract bean-managed entity bean that holds, for one context name used as primary key, the
 * award groups and each group's award names. ejbFind supplies the key from the caller's current
 * UserContext. ejbLoad reads that key, switches the thread's context to it, then runs a group
 * query followed by one name query per group, filling the two instance collections. ejbStore only
 * logs, and remove, activate and passivate do nothing, so no state is written back. Callers read
 * the loaded data through unmodifiable views or gimmeAwardNames.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.AwardGroupVO;
import com.lanvalix.fsc.destiny.entity.data.AwardNameVO;
import com.lanvalix.fsc.destiny.entity.ejb.EntityBase;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

import org.hibernate.CallbackException;

public abstract class AwardsROBean extends EntityBase {

    private static DestinyLogger logger = new DestinyLogger("awards", AwardsROBean.class);
    /**
     * Holds the primary key taken from the entity context on each load; it stays null until
     * ejbLoad has run.
     */
    public String contextName = null;
    private List<AwardGroupVO> awardGroups = new ArrayList<AwardGroupVO>();
    private Map<Long, List<AwardNameVO>> awardNames = new HashMap<Long, List<AwardNameVO>>();

    /**
     * Load all the awards data for the context named by the primary key.
     */
    public void ejbLoad() {
        logger.logEnter("ejbLoad");
        // Requires setEntityContext to have been called first; the key is the context name that
        // ejbFind returned.
        contextName = (String) entityContext.getPrimaryKey();

        // Both collections are emptied so a reload replaces the previous data instead of appending
        // duplicate groups and names.
        awardGroups.clear();
        awardNames.clear();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sql = " SELECT awardGroupID, groupName, groupNameSortKey \r\n" + " FROM AwardGroup \r\n"
                + " ORDER BY (CASE groupName \r\n" + "             WHEN 'Literary Prizes' \r\n" + "             THEN 0 \r\n"
                + "             ELSE 1 \r\n" + "           END), groupNameSortKey \r\n";

        // temporarily sets UserContext
        String oldContextName = UserContext.getMyContextName();
        try {
            // The queries below run with this bean's context name set. The caller's name, saved
            // just above, is put back in the finally block.
            UserContext.setMyContextName(contextName);

            conn = new PooledConnection();
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();

            while (rs.next()) {
                AwardGroupVO groupVO = new AwardGroupVO(new Long(rs.getLong("awardGroupID")), rs
                        .getString("groupName"), rs.getString("groupNameSortKey"));
                awardGroups.add(groupVO);
            }

            // A null connection closes only the result set and statement, keeping the connection
            // for the per-group queries.
            DbUtil.closeNoThrow(rs, stmt, null);

            sql = " SELECT awardNameID, awardName, awardNameSortKey \r\n" + " FROM AwardName \r\n"
                    + " WHERE awardGroupID = ? \r\n" + " ORDER BY awardNameSortKey";

            for (AwardGroupVO awardGroupVO : awardGroups) {
                Long groupID = awardGroupVO.getGroupID();
                stmt = conn.prepareStatement(sql);
                stmt.setLong(1, groupID);
                rs = stmt.executeQuery();

                List<AwardNameVO> awardNameList = new ArrayList<AwardNameVO>();

                while (rs.next()) {
                    AwardNameVO nameVO = new AwardNameVO(groupID, new Long(rs.getLong("AwardNameID")), rs
                            .getString("AwardName"), rs.getString("AwardNameSortKey"));
                    awardNameList.add(nameVO);
                }

                // Each loaded group receives an entry, empty when it has no names.
                awardNames.put(groupID, awardNameList);
                DbUtil.closeNoThrow(rs, stmt, null);
            }
        } catch (BaseException ex) {
            throw new CallbackException("Failure obtaining Connection", ex);
        } catch (SQLException ex) {
            throw new CallbackException("Failure loading award data", ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
            // Runs even when loading fails, so the calling thread never keeps this bean's context
            // name afterwards.
            UserContext.setMyContextName(oldContextName);
        }
        logger.logExit("ejbLoad");
    }

    public void ejbStore() {
        logger.logEnter("ejbStore");
        // Nothing is persisted; the bean's data only changes through ejbLoad.
        logger.logExit("ejbStore");
    }

    public void ejbRemove() throws RemoveException {
    }

    public void ejbActivate() {
    }

    public void ejbPassivate() {
    }

    /**
     * The current context name serves as the primary key.
     */
    public String ejbFind() {
        // The key depends only on the caller's current context name, so all callers in one context
        // resolve to the same key.
        return UserContext.getMyContextName();
    }

    public String getContextName() {
        return contextName;
    }

    /**
     * Gets award groups list.
     * 
     * @return unmodifiable list of award groups  
     */
    public List<AwardGroupVO> getAwardGroups() {
        // Callers get a read-only view of the live list, which changes when ejbLoad runs again.
        return Collections.unmodifiableList(awardGroups);
    }

    /**
     * Gets awards list for specified group.
     * 
     * @param groupID
     *            award group id
     * @return list of awards
     */
    public List<AwardNameVO> gimmeAwardNames(Long groupID) {

        // Returns null for a group ID that was not loaded.
        return awardNames.get(groupID);
    }
    
    
    /** Gets map of award names .
     * {groupID, List<AwardName>}
     */
    public Map<Long, List<AwardNameVO>> getAwardNames() {
        return Collections.unmodifiableMap(awardNames);
    }
    
    
    /**
     * @see javax.ejb.EntityBean#setEntityContext(javax.ejb.EntityContext)
     */
    @Override
    public void setEntityContext(EntityContext ec) {
        // The inherited field stored here is what ejbLoad reads the primary key from.
        entityContext = ec;
    }

    /**
     * @see javax.ejb.EntityBean#unsetEntityContext()
     */
    @Override
    public void unsetEntityContext() {
        entityContext = null;
    }
}
