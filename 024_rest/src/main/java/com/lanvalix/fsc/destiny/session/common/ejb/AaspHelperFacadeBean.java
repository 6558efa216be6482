package com.lanvalix.fsc.destiny.session.common.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.session.common.data.AaspClaimReturn;
import com.lanvalix.fsc.destiny.session.common.data.AaspServerInfo;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.ThirdPartyVendorSpecs;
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
     * The vendor's ID for the site (OverDrive: the site's OverDrive website ID, else its customer
     * number); Baker &amp; Taylor also gets the patron's barcode, Biblionasium the patron's role.
     */
    @Override
    public List<Claim> getVendorSpecificClaims(Long siteID, ThirdPartyVendorSpecs.Vendor vendor, Long patronID) throws BaseException
    {
        List<Claim> claims = new ArrayList<Claim>();
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT OverdriveWebsiteID, CustomerNumber FROM ConfigSite WHERE SiteID = ?");
            stmt.setObject(1, siteID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new BaseException("No site " + siteID);
            }
            claims.add(new Claim(ClaimType.FSS_VENDOR_IDENTIFIER,
                vendor == ThirdPartyVendorSpecs.Vendor.OVERDRIVE ? rs.getString(1) : rs.getString(2)));
            DbUtilCommon.closeNoThrow(rs, stmt, null);
            if (patronID != null && (vendor == ThirdPartyVendorSpecs.Vendor.BAKERANDTAYLOR || vendor == ThirdPartyVendorSpecs.Vendor.BIBLIONASIUM)) {
                stmt = conn.prepareStatement("SELECT PatronBarcode, Teacher FROM SitePatron WHERE SiteID = ? AND PatronID = ?");
                stmt.setObject(1, siteID);
                stmt.setObject(2, patronID);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    if (vendor == ThirdPartyVendorSpecs.Vendor.BAKERANDTAYLOR) {
                        claims.add(new Claim(ClaimType.FSS_USER_BARCODE, rs.getString(1)));
                    } else {
                        boolean teacher = rs.getBoolean(2);
                        claims.add(new Claim(ClaimType.BIBLIONASIUM_ROLE, teacher ? "teacher" : "student"));
                        claims.add(new Claim(ClaimType.BIBLIONASIUM_TEACHER, String.valueOf(teacher)));
                    }
                }
            }
            return claims;
        } catch (SQLException ex) {
            throw new BaseException("Failed to read the site's vendor settings", ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    /**
     * @return the claims with those that AASP needs about the user in place of any of the same
     *         type: GUID, names, patron type, barcode, district ID and site name
     */
    public static List<Claim> buildRequiredClaims(AaspClaimReturn user, List<Claim> claims)
    {
        List<Claim> required = new ArrayList<Claim>();
        addClaim(required, ClaimType.FSS_USER_GUID, user.getUserGuid());
        addClaim(required, ClaimType.FSS_USER_FIRSTNAME, user.getFirstName());
        addClaim(required, ClaimType.FSS_USER_LASTNAME, user.getLastName());
        addClaim(required, ClaimType.FSS_USERNAME, user.getUsername());
        addClaim(required, ClaimType.FSS_USER_PATRONTYPE, user.getPatronType());
        addClaim(required, ClaimType.FSS_USER_BARCODE, user.getBarcode());
        addClaim(required, ClaimType.FSS_USER_DISTRICT_ID, user.getDistrictID());
        addClaim(required, ClaimType.FSS_LOCATION_NAME, user.getSiteName());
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
