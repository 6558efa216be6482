package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.session.common.data.AaspClaimReturn;
import com.lanvalix.fsc.destiny.session.common.data.AaspServerInfo;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.ThirdPartyVendorSpecs;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class AaspHelperFacadeBean extends SessionBase implements AaspHelperFacade, AaspHelperFacadeLocal
{
    /** The claims that OverDrive's app reads the district's OverDrive account from. */
    public static final String OVERDRIVE_LIBRARY_ID_CLAIM = "http://overdrive.com/claims/libraryId";
    public static final String OVERDRIVE_WEBSITE_ID_CLAIM = "http://overdrive.com/claims/websiteId";
    public static final String OVERDRIVE_AUTHENTICATION_NAME_CLAIM = "http://overdrive.com/claims/authenticationName";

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

    @Override
    public ServiceEndpointInfo lookupDapServiceEndpoint()
    {
        return (ServiceEndpointInfo) ContextManager.getContextManager().getDefaultDistrictContext().getObject(AaspHelperSpecs.DAP_ENDPOINT_KEY);
    }

    @Override
    public ServiceEndpointInfo lookupUniversalDiscoveryEndpoint()
    {
        return (ServiceEndpointInfo) ContextManager.getContextManager().getDefaultDistrictContext()
            .getObject(AaspHelperSpecs.UNIVERSAL_DISCOVERY_ENDPOINT_KEY);
    }

    /**
     * OverDrive: the district's OverDrive library, website and authentication name, while its OverDrive
     * integration is on. Baker &amp; Taylor: the patron's field that the district names
     * (ConfigDistrictSpecs.Axis360IDField) as the vendor's identifier. Biblionasium, which the site must
     * use and the patron's role allow: the patron's Biblionasium role (Teacher or Student), and for a
     * student the site's Biblionasium supervisor and the homeroom's teacher. Mackin needs none.
     *
     * @throws UnauthorizedAccessException when the patron may not use the vendor's app
     */
    @Override
    public List<Claim> getVendorSpecificClaims(Long siteID, ThirdPartyVendorSpecs.Vendor vendor, Long patronID) throws BaseException
    {
        List<Claim> claims = new ArrayList<Claim>();
        if (vendor == ThirdPartyVendorSpecs.Vendor.OVERDRIVE) {
            Object[] district = queryRow("SELECT OverdriveIntegrationEnabled, OverdriveLibraryID, OverdriveWebsiteID, OverdriveAuthenticationName"
                + " FROM ConfigDistrict");
            if (district != null && Boolean.TRUE.equals(district[0])) {
                claims.add(new Claim(OVERDRIVE_LIBRARY_ID_CLAIM, (String) district[1]));
                claims.add(new Claim(OVERDRIVE_WEBSITE_ID_CLAIM, (String) district[2]));
                claims.add(new Claim(OVERDRIVE_AUTHENTICATION_NAME_CLAIM, (String) district[3]));
            }
        } else if (vendor == ThirdPartyVendorSpecs.Vendor.BAKERANDTAYLOR) {
            Object[] district = queryRow("SELECT BakerAndTaylorIntegrationEnabled, BakerAndTaylorSISField FROM ConfigDistrict");
            Object[] patron = queryRow("SELECT p.DistrictID, sp.UserField1, sp.UserField2, sp.UserField3, sp.UserField4, sp.UserField5, u.LoginID,"
                + " sp.PatronBarcode FROM Patron p JOIN SitePatron sp ON sp.PatronID = p.PatronID AND sp.SiteID = ?"
                + " LEFT JOIN Users u ON u.UserID = p.UserID WHERE p.PatronID = ?", siteID, patronID);
            int field = district == null || district[1] == null ? 0 : ((Number) district[1]).intValue();
            if (district != null && Boolean.TRUE.equals(district[0]) && patron != null && field > 0 && field <= patron.length) {
                claims.add(new Claim(ClaimType.FSS_VENDOR_IDENTIFIER, (String) patron[field - 1]));
            }
        } else if (vendor == ThirdPartyVendorSpecs.Vendor.BIBLIONASIUM) {
            Object[] patron = queryRow("SELECT cs.UseBiblionasium, r.BiblionasiumIdentity, cs.BiblionasiumSupervisor, h.PatronID,"
                + " (SELECT COUNT(*) FROM Permissions pm WHERE pm.RoleID = sp.RoleID AND pm.Permission = ?) FROM SitePatron sp"
                + " JOIN ConfigSite cs ON cs.SiteID = sp.SiteID LEFT JOIN Role r ON r.RoleID = sp.RoleID"
                + " LEFT JOIN Homeroom h ON h.HomeroomID = sp.HomeroomID WHERE sp.SiteID = ? AND sp.PatronID = ?",
                Permission.CAT_USE_BIBLIONASIUM.getDescription(), siteID, patronID);
            if (patron == null || !Boolean.TRUE.equals(patron[0]) || ((Number) patron[4]).intValue() == 0) {
                throw new UnauthorizedAccessException("The patron may not use Biblionasium at site " + siteID);
            }
            boolean teacher = patron[1] != null && ((Number) patron[1]).intValue() == 1;
            claims.add(new Claim(ClaimType.BIBLIONASIUM_ROLE, teacher ? "Teacher" : "Student"));
            if (!teacher) {
                addTeacherClaims(claims, patron[2], ClaimType.BIBLIONASIUM_TEACHER1_USERGUID, ClaimType.BIBLIONASIUM_TEACHER1_USERNAME,
                    ClaimType.BIBLIONASIUM_TEACHER1_USERFIRSTNAME, ClaimType.BIBLIONASIUM_TEACHER1_USERLASTNAME, ClaimType.BIBLIONASIUM_TEACHER1_USEREMAIL);
                addTeacherClaims(claims, patron[3], ClaimType.BIBLIONASIUM_TEACHER2_USERGUID, ClaimType.BIBLIONASIUM_TEACHER2_USERNAME,
                    ClaimType.BIBLIONASIUM_TEACHER2_USERFIRSTNAME, ClaimType.BIBLIONASIUM_TEACHER2_USERLASTNAME, ClaimType.BIBLIONASIUM_TEACHER2_USEREMAIL);
            }
        }
        return claims;
    }

    /** Adds the claims (GUID, login, first and last name, email) about the teacher, if there is one. */
    private static void addTeacherClaims(List<Claim> claims, Object teacherPatronID, ClaimType... types) throws BaseException
    {
        Object[] teacher = teacherPatronID == null ? null : queryRow("SELECT p.UserGUID, u.LoginID, p.FirstName, p.LastName, p.EmailAddress1"
            + " FROM Patron p LEFT JOIN Users u ON u.UserID = p.UserID WHERE p.PatronID = ?", teacherPatronID);
        for (int i = 0; teacher != null && i < types.length; i++) {
            claims.add(new Claim(types[i], (String) teacher[i]));
        }
    }

    /** @return the first row that the query selects, or null */
    private static Object[] queryRow(String sql, Object... params) throws BaseException
    {
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                stmt.setObject(i + 1, params[i]);
            }
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Object[] row = new Object[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rs.getObject(i + 1);
            }
            return row;
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the vendor settings", ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    /**
     * @return the claims with those that AASP needs about the user in place of any of the same
     *         type: GUID, names, email, login, patron type, barcode, district ID, grade, and the
     *         site's GUID, name and type and the district's name
     */
    public static List<Claim> buildRequiredClaims(AaspClaimReturn user, List<Claim> claims)
    {
        List<Claim> required = new ArrayList<Claim>();
        addClaim(required, ClaimType.FSS_USER_GUID, user.getUserGuid());
        addClaim(required, ClaimType.FSS_USER_FIRSTNAME, user.getFirstName());
        addClaim(required, ClaimType.FSS_USER_MIDDLENAME, user.getMiddleName());
        addClaim(required, ClaimType.FSS_USER_LASTNAME, user.getLastName());
        addClaim(required, ClaimType.FSS_USER_EMAIL, user.getEmail());
        addClaim(required, ClaimType.FSS_USERNAME, user.getUsername());
        addClaim(required, ClaimType.FSS_USER_PATRONTYPE, user.getPatronType());
        addClaim(required, ClaimType.FSS_USER_BARCODE, user.getBarcode());
        addClaim(required, ClaimType.FSS_USER_DISTRICT_ID, user.getDistrictID());
        addClaim(required, ClaimType.FSS_USER_GRADE, user.getGrade());
        addClaim(required, ClaimType.FSS_LOCATION_ID, user.getSiteGuid());
        addClaim(required, ClaimType.FSS_LOCATION_NAME, user.getSiteName());
        addClaim(required, ClaimType.FSS_LOCATION_TYPE, user.getSiteType());
        addClaim(required, ClaimType.FSS_DISTRICT_NAME, user.getDistrictName());
        List<Claim> result = new ArrayList<Claim>(claims);
        for (Iterator<Claim> it = result.iterator(); it.hasNext();) {
            String type = it.next().getType();
            for (Claim claim : required) {
                if (claim.getType().equals(type)) {
                    it.remove();
                    break;
                }
            }
        }
        result.addAll(required);
        return result;
    }

    private static void addClaim(List<Claim> claims, ClaimType type, String value)
    {
        if (value != null) {
            claims.add(new Claim(type, value));
        }
    }
}
