/*
 * Reads every award group and each group's award names from the database and returns them together
 * as one AwardsCacheVO. The method is marked for caching under its own region, and the bean runs
 * in a required transaction. Groups are read first in display order. Then one query per group
 * builds a map from group ID to that group's names, so the map holds exactly the groups found. SQL
 * errors and connection failures come back as an unchecked Hibernate CallbackException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.Cached;
import com.lanvalix.fsc.destiny.entity.data.AwardGroupVO;
import com.lanvalix.fsc.destiny.entity.data.AwardNameVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.hibernate.CallbackException;

/**
 * This Facade-Bean Encapsulate some logic for LOADING Awards list.
 */
@Stateless( )
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
public class AwardsCacheFacadeBean extends SessionBase implements AwardsCacheFacade, AwardsCacheFacadeLocal {
    
    // --- Class Variable(s) 
    private static final DestinyLogger logger = new DestinyLogger("AwardsCacheFacadeBean", AwardsCacheFacadeBean.class);

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.destiny.entity.ejb3.AwardsCacheFacade#loadAwardsGroupAndNames()
     */
    @Cached(type=CacheType.SMALL, 
            regionName="AwardsCacheFacadeBean.loadAwardsGroupAndNames")
    @Override
    public AwardsCacheVO loadAwardsGroupAndNames() {
        
        logger.logEnter("loadAwardsGroupAndNames");
        
        AwardsCacheVO                   results = null;
        List<AwardGroupVO>              awardGroups = new ArrayList<AwardGroupVO>();
        Map<Long, List<AwardNameVO>>    awardNames = new HashMap<Long, List<AwardNameVO>>();
        
        Connection        conn = null;
        PreparedStatement stmt = null;            
        ResultSet         rs   = null;            
        
        // The CASE gives the group named 'Literary Prizes' rank 0 and all others rank 1, so it
        // always comes first and the rest follow by groupNameSortKey. For example, with sort keys
        // "adult", "children" and "literary", the order is Literary Prizes, adult, children.
        String            sql = " SELECT awardGroupID, groupName, groupNameSortKey \r\n" +
                                " FROM AwardGroup \r\n" +
                                " ORDER BY (CASE groupName \r\n" +
                                "             WHEN 'Literary Prizes' \r\n" +
                                "             THEN 0 \r\n" +
                                "             ELSE 1 \r\n" +
                                "           END), groupNameSortKey \r\n";

        // get list of groups
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();

            while (rs.next()) {
                AwardGroupVO groupVO = new AwardGroupVO(new Long(rs.getLong("awardGroupID")),
                                                        rs.getString("groupName"),
                                                        rs.getString("groupNameSortKey"));
                awardGroups.add(groupVO);
            }
            
            // The connection argument is null, so only the group result set and statement are
            // closed. The connection stays open for the per-group name queries that follow.
            DbUtil.closeNoThrow(rs, stmt, null);

            sql = " SELECT awardNameID, awardName, awardNameSortKey \r\n" +
                  " FROM AwardName \r\n" +
                  " WHERE awardGroupID = ? \r\n" +
                  " ORDER BY awardNameSortKey";

            // get map of award names for each group
            for (AwardGroupVO awardGroupVO: awardGroups) {

                Long groupID = awardGroupVO.getGroupID();
                
                // A fresh statement is prepared for each group and closed at the end of its
                // iteration, so only one statement is open at a time.
                stmt = conn.prepareStatement(sql);
                stmt.setLong(1, groupID);
                rs = stmt.executeQuery();

                List<AwardNameVO> awardNameList = new ArrayList<AwardNameVO>();

                // Column labels differ in case from the SELECT list; JDBC matches column labels
                // without regard to case.
                while (rs.next()) {
                    AwardNameVO nameVO = new AwardNameVO(groupID, new Long(rs.getLong("AwardNameID")),
                                                                  rs.getString("AwardName"), 
                                                                  rs.getString("AwardNameSortKey"));
                    awardNameList.add(nameVO);
                }

                // Every group gets an entry, even one with no matching names, so gimmeAwardNames
                // returns an empty list rather than null for any loaded group ID.
                awardNames.put(groupID, awardNameList);
                DbUtil.closeNoThrow(rs, stmt, null);
            }
        } catch (BaseException ex) {
            // BaseException here comes from opening the PooledConnection.
            throw new CallbackException("Failure obtaining Connection", ex);
        } catch (SQLException ex) {
            throw new CallbackException("Failure loading award data", ex);
        } finally {
            // Releases the connection, and after a failure also the result set and statement still
            // open for the group being read.
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        
        // Reached only when the group query and every name query succeed.
        results = new AwardsCacheVO(awardGroups, awardNames);
        
        logger.logExit("loadAwardsGroupAndNames");
        return  results;
    } 
}
