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

import junit.framework.TestCase;

/**
 * AASP asks the district (/aasp/auth/verify/v1/user) to verify a user it signs in: the principal comes
 * encrypted with the registration's secret, and goes back with the user's claims once the token is one
 * AASP calls valid and the user is found: by login and password at a location, or for a vendor's app
 * by a local identifier, with the claims that vendor needs.
 */
public class SSOAuthorizationServiceTest extends TestCase {

    private UniversalDiscoveryTestCatalog catalog;

    @Override
    protected void setUp() throws Exception {
        catalog = new UniversalDiscoveryTestCatalog(SSOAuthorizationService.class.getName());
    }

    @Override
    protected void tearDown() throws Exception {
        catalog.close();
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
        Claim claim = principal.findClaim(type);
        return claim == null ? null : claim.getValue();
    }

    public void testVerifyUser() throws Exception {
        PrincipalWithClaims verified = verify("ud", principal(new Claim(ClaimType.FSS_USERNAME, "kate"), new Claim(ClaimType.FSS_USERPSWD, "secret"),
            new Claim(ClaimType.FSS_LOCATION_ID, LOCATION)));
        assertEquals(AuthenticationStatus.AUTHENTICATED, verified.getStatus());
        assertEquals(PATRON_GUID, claim(verified, ClaimType.FSS_USER_GUID));
        assertEquals("Jackson", claim(verified, ClaimType.FSS_USER_LASTNAME));
        assertEquals("North", claim(verified, ClaimType.FSS_LOCATION_NAME));
        assertNull("the password goes no further", claim(verified, ClaimType.FSS_USERPSWD));

        PrincipalWithClaims wrongPassword = verify("ud", principal(new Claim(ClaimType.FSS_USERNAME, "kate"),
            new Claim(ClaimType.FSS_USERPSWD, "guess"), new Claim(ClaimType.FSS_LOCATION_ID, SITE_GUID)));
        assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, wrongPassword.getStatus());
        assertNull(claim(wrongPassword, ClaimType.FSS_USER_GUID));

        PrincipalWithClaims badToken = verify("bad", principal(new Claim(ClaimType.FSS_USERNAME, "kate"), new Claim(ClaimType.FSS_USERPSWD, "secret"),
            new Claim(ClaimType.FSS_LOCATION_ID, SITE_GUID)));
        assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, badToken.getStatus());
    }

    /** A vendor's app names the user by a local identifier, and gets the claims that vendor needs. */
    public void testVerifyVendorUser() throws Exception {
        PrincipalWithClaims teacher = principal(new Claim(ClaimType.FSS_REQUESTING_PARTY, RequestingParty.THIRDPARTY.name()),
            new Claim(ClaimType.FSS_APPID, ThirdPartyVendorSpecs.Vendor.getBiblionasiumAppID()), new Claim(ClaimType.FSS_LOCATION_ID, SITE_GUID));
        teacher.setLocalIdentifierClaim(ProductFieldMapping.DistrictID.name());
        teacher.setLocalIdentifier("T-1");
        PrincipalWithClaims verified = verify("ud", teacher);
        assertEquals(AuthenticationStatus.AUTHENTICATED, verified.getStatus());
        assertEquals(TEACHER_GUID, claim(verified, ClaimType.FSS_USER_GUID));
        assertEquals("teacher", claim(verified, ClaimType.BIBLIONASIUM_ROLE));
        assertEquals("C1", claim(verified, ClaimType.FSS_VENDOR_IDENTIFIER));

        PrincipalWithClaims overdrive = principal(new Claim(ClaimType.FSS_REQUESTING_PARTY, RequestingParty.THIRDPARTY.name()),
            new Claim(ClaimType.FSS_APPID, ThirdPartyVendorSpecs.Vendor.OVERDRIVE.getAppID()), new Claim(ClaimType.FSS_LOCATION_ID, SITE_GUID));
        overdrive.setLocalIdentifierClaim(ProductFieldMapping.LoginID.name());
        overdrive.setLocalIdentifier("kate");
        verified = verify("ud", overdrive);
        assertEquals(PATRON_GUID, claim(verified, ClaimType.FSS_USER_GUID));
        assertEquals("the site's OverDrive ID", "OD-1", claim(verified, ClaimType.FSS_VENDOR_IDENTIFIER));

        overdrive.setLocalIdentifier("nobody");
        assertEquals(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, verify("ud", overdrive).getStatus());
    }
}
