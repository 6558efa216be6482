package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.session.common.data.AaspServerInfo;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class AaspHelperFacadeBean extends SessionBase implements AaspHelperFacade, AaspHelperFacadeLocal
{
    @Override
    public RegistrationInfo lookupRegistration(String contextName)
    {
        return (RegistrationInfo) ContextManager.getContextManager().getDistrictContext(contextName).getObject(AaspHelperSpecs.REGISTRATION_KEY);
    }

    @Override
    public AaspServerInfo loadAaspServerInfo() throws BaseException
    {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT DestinyHostName, DestinyPort, DestinySecureProtocol FROM ConfigDistrict");
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new BaseException("The district has no configuration");
            }
            return new AaspServerInfo(rs.getString(1), rs.getInt(2), rs.getBoolean(3));
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the district's host for AASP", ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }
}
