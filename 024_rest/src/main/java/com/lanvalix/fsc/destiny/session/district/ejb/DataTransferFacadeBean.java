package com.lanvalix.fsc.destiny.session.district.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferBiblioCommonsFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.DataTransferException;
import com.lanvalix.fsc.destiny.session.district.data.Member;
import com.lanvalix.fsc.destiny.session.district.data.MemberSchool;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.codehaus.jackson.JsonNode;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class DataTransferFacadeBean extends SessionBase implements DataTransferFacade, DataTransferFacadeLocal
{
    @Override
    public Member getMemberAndSchools(String contextToken) throws DataTransferException
    {
        // the connector's participants: each site's library support
        JsonNode participants = DataTransferBiblioCommonsFacadeBean.participants(contextToken);
        Member member = new Member();
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT cs.SiteID, cs.SiteName, cs.SiteShortName, st.SiteTypeDescription FROM ConfigSite cs"
                + " LEFT JOIN SiteType st ON st.SiteTypeID = cs.SiteTypeID ORDER BY cs.SiteName");
            rs = stmt.executeQuery();
            while (rs.next()) {
                long siteID = rs.getLong(1);
                boolean current = false;
                Date expires = null;
                for (JsonNode participant : participants) {
                    if (participant.path(DataTransferBiblioCommonsFacadeBean.PARTICIPANT_SITE_ID).asLong() == siteID) {
                        current = participant.path(DataTransferBiblioCommonsFacadeBean.PARTICIPANT_SUPPORT_CURRENT).asBoolean();
                        String date = participant.path(DataTransferBiblioCommonsFacadeBean.PARTICIPANT_SUPPORT_EXPIRES).getTextValue();
                        expires = date == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(date);
                    }
                }
                member.getSchools().add(new MemberSchool(Long.valueOf(siteID), rs.getString(2), rs.getString(3), rs.getString(4),
                    current, expires));
            }
            return member;
        } catch (SQLException ex) {
            throw new DataTransferException(DataTransferException.ERROR, "Failed to read the sites: " + ex.getMessage());
        } catch (ParseException ex) {
            throw new DataTransferException(DataTransferException.ERROR, "A participant's support date is no yyyy-MM-dd date");
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }
}
