package com.lanvalix.fsc.destiny.session.consortium.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.destiny.session.consortium.data.ConsortiumMemberClientValue;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class ConsortiumFacadeBean extends SessionBase implements ConsortiumFacade, ConsortiumFacadeLocal
{
    @Override
    public List<ConsortiumMemberClientValue> getMemberList() throws BaseException
    {
        List<ConsortiumMemberClientValue> members = new ArrayList<ConsortiumMemberClientValue>();
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT ContextName FROM ConsortiumMember WHERE MemberDisabled = ? ORDER BY ContextName");
            stmt.setBoolean(1, false);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String contextName = rs.getString(1);
                // the district's name comes with its context, read from its own database
                DistrictContext district = ContextManager.getContextManager().getDistrictContext(contextName);
                members.add(new ConsortiumMemberClientValue(contextName, (district != null) ? district.getDistrictName() : null));
            }
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the consortium's districts", ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
        return members;
    }
}
