package com.lanvalix.fsc.destiny.client.rest.aasp;

import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.LOCATION;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.PATRON_GUID;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.SITE_GUID;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog.TEACHER_GUID;

import com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryTestCatalog;
import com.lanvalix.fsc.destiny.util.ThirdPartyVendorSpecs;
import com.lanvalix.fss.aasp.api.data.AaspEncryptedPayload;
import com.lanvalix.fss.aasp.api.enums.ProductFieldMapping;
import com.lanvalix.fss.aasp.api.enums.RequestingParty;
import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXB;

import junit.framework.Test;
import junit.framework.TestCase;

/**
 * AASP asks the district (/aasp/auth/verify/v1/user) to verify a user it signs in: the principal comes
 * encrypted with the registration's secret, and goes back with the user's claims once the token is one
 * AASP calls valid and the user is found: by login and password at a location, or for a vendor's app
 * by a local identifier, with the claims that vendor needs.
 */
public class SSOAuthorizationServiceTest extends TestCase {

    private UniversalDiscoveryTestCatalog catalog;

    public static Test suite() {
        return UniversalDiscoveryTestCatalog.suite(SSOAuthorizationServiceTest.class);
    }

    @Override
    protected void setUp() throws Exception {
        catalog = UniversalDiscoveryTestCatalog.started();
    }

    private PrincipalWithClaims verify(String token, PrincipalWithClaims principal) throws Exception {
        StringWriter xml = new StringWriter();
        JAXB.marshal(new AaspEncryptedPayload(principal, "secret"), xml);
        String[] response = catalog.call("POST", "/aasp/auth/verify/v1/user?token=" + token, "application/xml", xml.toString());
        assertEquals(response[1], "200", response[0]);
        return (PrincipalWithClaims) JAXB.unmarshal(new StringReader(response[1]), AaspEncryptedPayload.class).decrypt(PrincipalWithClaims.class, "secret");
    }

    private static PrincipalWithClaims principal(Claim... claims) {
        PrincipalWithClaims principal = new PrincipalWithClaims();
        for (Claim claim : claims) {
            principal.getClaims().add(claim);
        }
        return principal;
    }

    private static String claim(PrincipalWithClaims principal, ClaimType type) {
        return claim(principal, type.getUri());
    }

    private static String claim(PrincipalWithClaims principal, String type) {
        for (Claim claim : principal.getClaims()) {
            if (claim.getType().equals(type)) {
                return claim.getValue();
            }
        }
        return null;
    }

    public void testVerifyUser() throws Exception {
        PrincipalWithClaims verified = verify("ud", principal(new Claim(ClaimType.FSS_USERNAME, "kate"), new Claim(ClaimType.FSS_USERPSWD, "secret"),
            new Claim(ClaimType.FSS_LOCATION_ID, LOCATION)));
        assertEquals(AuthenticationStatus.AUTHENTICATED, verified.getStatus());
        assertEquals(PATRON_GUID, claim(verified, ClaimType.FSS_USER_GUID));
        assertEquals("Jackson", claim(verified, ClaimType.FSS_USER_LASTNAME));
        assertEquals("North", claim(verified, ClaimType.FSS_LOCATION_NAME));
        assertEquals("the site's GUID", SITE_GUID, claim(verified, ClaimType.FSS_LOCATION_ID));
        assertEquals("Ann", claim(verified, ClaimType.FSS_USER_MIDDLENAME));
        assertNull("the password goes no further", claim(verified, ClaimType.FSS_USERPSWD));

        PrincipalWithClaims wrongPassword = verify("ud", principal(new Claim(ClaimType.FSS_USERNAME, "kate"),
            new Claim(ClaimType.FSS_USERPSWD, "guess"), new Claim(ClaimType.FSS_LOCATION_ID, SITE_GUID)));
        assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, wrongPassword.getStatus());
        assertNull(claim(wrongPassword, ClaimType.FSS_USER_GUID));

        PrincipalWithClaims badToken = verify("bad", principal(new Claim(ClaimType.FSS_USERNAME, "kate"), new Claim(ClaimType.FSS_USERPSWD, "secret"),
            new Claim(ClaimType.FSS_LOCATION_ID, SITE_GUID)));
        assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, badToken.getStatus());
    }

    private PrincipalWithClaims vendorSignIn(ThirdPartyVendorSpecs.Vendor vendor, ProductFieldMapping field, String identifier) {
        PrincipalWithClaims principal = principal(new Claim(ClaimType.FSS_REQUESTING_PARTY, RequestingParty.THIRDPARTY.name()),
            new Claim(ClaimType.FSS_APPID, vendor.getAppID()), new Claim(ClaimType.FSS_LOCATION_ID, SITE_GUID));
        principal.setLocalIdentifierClaim(field.name());
        principal.setLocalIdentifier(identifier);
        return principal;
    }

    /** A vendor's app names the user by a local identifier, and gets the claims that vendor needs. */
    public void testVerifyVendorUser() throws Exception {
        PrincipalWithClaims teacher = verify("ud", vendorSignIn(ThirdPartyVendorSpecs.Vendor.BIBLIONASIUM, ProductFieldMapping.DistrictID, "T-1"));
        assertEquals(AuthenticationStatus.AUTHENTICATED, teacher.getStatus());
        assertEquals(TEACHER_GUID, claim(teacher, ClaimType.FSS_USER_GUID));
        assertEquals("Elementary", claim(teacher, ClaimType.FSS_LOCATION_TYPE));
        assertEquals("Lake District", claim(teacher, ClaimType.FSS_DISTRICT_NAME));
        assertEquals("the role's Biblionasium identity", "Teacher", claim(teacher, ClaimType.BIBLIONASIUM_ROLE));
        assertNull(claim(teacher, ClaimType.BIBLIONASIUM_TEACHER1_USERGUID));

        // a student's claims name the site's Biblionasium supervisor and the homeroom's teacher
        PrincipalWithClaims student = verify("ud", vendorSignIn(ThirdPartyVendorSpecs.Vendor.BIBLIONASIUM, ProductFieldMapping.LoginID, "kate"));
        assertEquals("Student", claim(student, ClaimType.BIBLIONASIUM_ROLE));
        assertEquals("tom", claim(student, ClaimType.BIBLIONASIUM_TEACHER1_USERNAME));
        assertEquals("tom@example.org", claim(student, ClaimType.BIBLIONASIUM_TEACHER2_USEREMAIL));

        PrincipalWithClaims overdrive = verify("ud", vendorSignIn(ThirdPartyVendorSpecs.Vendor.OVERDRIVE, ProductFieldMapping.LoginID, "kate"));
        assertEquals(PATRON_GUID, claim(overdrive, ClaimType.FSS_USER_GUID));
        assertEquals("lib-7", claim(overdrive, "http://overdrive.com/claims/libraryId"));
        assertEquals("auth-7", claim(overdrive, "http://overdrive.com/claims/authenticationName"));
        PrincipalWithClaims bakerAndTaylor = verify("ud", vendorSignIn(ThirdPartyVendorSpecs.Vendor.BAKERANDTAYLOR, ProductFieldMapping.LoginID, "kate"));
        assertEquals("the district names the patron's district ID", "S-1", claim(bakerAndTaylor, ClaimType.FSS_VENDOR_IDENTIFIER));
        catalog.db.createStatement().execute("UPDATE ConfigDistrict SET BakerAndTaylorSISField = 3");
        bakerAndTaylor = verify("ud", vendorSignIn(ThirdPartyVendorSpecs.Vendor.BAKERANDTAYLOR, ProductFieldMapping.LoginID, "kate"));
        assertEquals("user field 2", "U2", claim(bakerAndTaylor, ClaimType.FSS_VENDOR_IDENTIFIER));

        assertEquals("nobody", AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS,
            verify("ud", vendorSignIn(ThirdPartyVendorSpecs.Vendor.OVERDRIVE, ProductFieldMapping.LoginID, "nobody")).getStatus());
        catalog.db.createStatement().execute("DELETE FROM Permissions WHERE RoleID = 7 AND Permission = 'CAT_USE_BIBLIONASIUM'");
        PrincipalWithClaims refused = verify("ud", vendorSignIn(ThirdPartyVendorSpecs.Vendor.BIBLIONASIUM, ProductFieldMapping.LoginID, "kate"));
        assertEquals("the role may not use Biblionasium", AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, refused.getStatus());
        assertNull(claim(refused, ClaimType.FSS_USER_GUID));
    }
}
