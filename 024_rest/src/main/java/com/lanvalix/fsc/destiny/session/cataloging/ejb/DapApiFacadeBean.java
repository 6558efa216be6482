package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronSpecs;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.DapApiPatronVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.DapApiRosterEntryVO;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Reads a site's patrons (Patron, SitePatron, PatronType, Role, Permissions, Users) for DAP: the access
 * level is the name of the patron's role, an instructor manages reading paths, a shelf administrator's
 * role may administer the Lanvalix Shelf.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class DapApiFacadeBean extends SessionBase implements DapApiFacade, DapApiFacadeLocal
{
    public static final int ERROR_NONE = 0;
    public static final int ERROR_SITE_NOT_FOUND = 1;
    public static final int ERROR_INVALID_USER = 2;
    public static final int ERROR_PATRON_NOT_FOUND = 3;

    private static final String PATRON_QUERY = "SELECT p.UserGUID, p.FirstName, p.LastName, u.LoginID, sp.PatronBarcode, pt.PatronTypeDescription,"
        + " r.RoleName, p.ManageReadingPaths, (SELECT COUNT(*) FROM Permissions pm WHERE pm.RoleID = sp.RoleID AND pm.Permission = ?), p.Created"
        + " FROM Patron p JOIN SitePatron sp ON sp.PatronID = p.PatronID JOIN ConfigSite cs ON cs.SiteID = sp.SiteID AND cs.GUID = ?"
        + " LEFT JOIN PatronType pt ON pt.PatronTypeID = sp.PatronTypeID LEFT JOIN Role r ON r.RoleID = sp.RoleID"
        + " LEFT JOIN Users u ON u.UserID = p.UserID";

    @Override
    public List<DapApiRosterEntryVO> getPatronList(String siteGuid) throws BaseException
    {
        List<DapApiRosterEntryVO> roster = new ArrayList<DapApiRosterEntryVO>();
        for (DapApiPatronVO patron : readPatrons(siteGuid, null)) {
            roster.add(new DapApiRosterEntryVO(patron.getGuid(), patron.getChecksum()));
        }
        return roster;
    }

    @Override
    public DapApiPatronVO getPatronDetails(String siteGuid, String patronGuid, Boolean teacher) throws BaseException
    {
        List<DapApiPatronVO> found = readPatrons(siteGuid, patronGuid);
        DapApiPatronVO patron = found.isEmpty() ? new DapApiPatronVO() : found.get(0);
        if (found.isEmpty()) {
            if (count("SELECT COUNT(*) FROM ConfigSite WHERE GUID = ?", siteGuid) == 0) {
                patron.setErrorCode(ERROR_SITE_NOT_FOUND);
            } else if (count("SELECT COUNT(*) FROM Patron WHERE UserGUID = ?", patronGuid) == 0) {
                patron.setErrorCode(ERROR_INVALID_USER);
            } else {
                patron.setErrorCode(ERROR_PATRON_NOT_FOUND);
            }
        } else if (Boolean.TRUE.equals(teacher) && !Boolean.TRUE.equals(patron.getInstructor())) {
            patron = new DapApiPatronVO();
            patron.setErrorCode(ERROR_PATRON_NOT_FOUND);
        }
        return patron;
    }

    /** @return the patron of the GUID at the site, or (no GUID) the site's patrons who can sign in, by login */
    private List<DapApiPatronVO> readPatrons(String siteGuid, String patronGuid) throws BaseException
    {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement(PATRON_QUERY + (patronGuid == null ? " WHERE u.LoginID IS NOT NULL ORDER BY u.LoginID" : " WHERE p.UserGUID = ?"));
            stmt.setString(1, Permission.BACK_OFFICE_ALLOW_LANVALIX_SHELF_ADMINISTRATION.getDescription());
            stmt.setString(2, siteGuid);
            if (patronGuid != null) {
                stmt.setString(3, patronGuid);
            }
            rs = stmt.executeQuery();
            List<DapApiPatronVO> patrons = new ArrayList<DapApiPatronVO>();
            while (rs.next()) {
                DapApiPatronVO patron = new DapApiPatronVO();
                patron.setGuid(rs.getString(1));
                patron.setFirstName(rs.getString(2));
                patron.setLastName(rs.getString(3));
                patron.setUsername(rs.getString(4));
                patron.setPatronBarcode(rs.getString(5));
                patron.setPatronType(rs.getString(6));
                patron.setAccessLevel(rs.getString(7));
                long readingPaths = rs.getLong(8);
                patron.setInstructor(Boolean.valueOf(!rs.wasNull() && readingPaths == PatronSpecs.MANAGE_READING_PATHS_TRUE.longValue()));
                patron.setShelfAdmin(rs.getInt(9) > 0);
                patron.setDateCreated(rs.getTimestamp(10));
                patron.setChecksum(checksum(patron));
                patrons.add(patron);
            }
            return patrons;
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the patrons of site " + siteGuid, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    private static long count(String sql, String value) throws BaseException
    {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, value);
            rs = stmt.executeQuery();
            rs.next();
            return rs.getLong(1);
        } catch (SQLException ex) {
            throw new BaseException("Failed to read " + sql, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    /** @return the MD5 (hex) of everything DAP syncs of the patron, which changes when any of it does */
    static String checksum(DapApiPatronVO patron)
    {
        String data = patron.getGuid() + "|" + patron.getFirstName() + "|" + patron.getLastName() + "|" + patron.getUsername() + "|"
            + patron.getPatronBarcode() + "|" + patron.getPatronType() + "|" + patron.getAccessLevel() + "|" + patron.getInstructor() + "|"
            + patron.isShelfAdmin() + "|" + patron.getDateCreated();
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
