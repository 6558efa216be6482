package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestThirdPartyVendorAcknowledgement;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestAaspClient;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.howk.provider.api.UDLaunchParams;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fss.aasp.api.data.SubscriptionStatusVO;
import com.lanvalix.fss.aasp.api.enums.InstanceType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests for the universal discovery service, run through UniversalDiscoveryServiceTestHelper. Each
 * test that creates records brackets its work with trackAdds and removeAdds in a finally block, so
 * the records are removed even when an assertion fails partway through.
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase
{
    /**
     * Shared by every test and null until assigned; each test calls setup without a null check, so
     * it must be set before any test runs.
     */
    private static UniversalDiscoveryServiceTestSetup setup = null;

    /**
     * A patron may not remove a hold that is already ready. The service must report
     * RemoveHoldFailure with the user-facing message below.
     */
    public void testRemoveHold_Ready() throws Exception
    {
        try
        {
            // ---------------------------------------------
            // Setup a ready hold.
            // ---------------------------------------------
            setup.trackAdds();

            // The role is given delete-hold-for-self, so the expected failure comes from the hold
            // being ready and not from a missing permission.
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(role);

            TestPatron patron = TestPatron.getInstance();
            patron.setRole(role);
            setup.add(patron);

            TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
            setup.add(bibWithCopy);

            Connection conn = setup.getConnection();
            // The hold is created in the ready state; this state is what makes the removal fail.
            TestHoldTitle hold = TestHoldTitle.createReady(patron, bibWithCopy);
            setup.add(hold);

            // ---------------------------------------------
            // Test.
            // ---------------------------------------------
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bibWithCopy);
            // The helper calls accept this literal as a working token.
            // testGetOpenURL_TokenHandling shows that a different literal is rejected with
            // InvalidAASPToken.
            final String TOKEN = "VALID_TOKEN";
            try
            {
                // ---------------------------------------------
                // Removing this hold should throw exception.
                // ---------------------------------------------
                UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
                // Reached only if the removal returned normally. The catch below then checks that
                // the error has the expected code and message.
                fail("Attempting to remove a ready hold should have thrown an exception");
            } catch (Exception ex)
            {
                // Both the code and the message text are checked, so changing the wording of the
                // service message breaks this test.
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(ex,
                                                                                                                 UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.RemoveHoldFailure,
                                                                                                                 "Your hold could not be removed.");
            }
        } finally
        {
            setup.removeAdds();
        }
    }

    /**
     * An invalid token is rejected with InvalidAASPToken. A working token returns the URL from the
     * first 856 tag when the bib has several.
     */
    public void testGetOpenURL_TokenHandling() throws Exception
    {
        try
        {
            // ---------------------------------------------
            // Setup bib with multiple 856 tags.
            // (Setup should use URL from first tag.)
            // ---------------------------------------------
            setup.trackAdds();

            TestBibAndCopy genericEbook = TestBibAndCopy.getInstance();
            genericEbook.setBibType(4);
            setup.add(genericEbook);

            // The call order sets the expected result: the first 856 $u (MARC URI subfield) is the
            // URL asserted at the end. The $z calls add the public-note labels. Reordering these
            // calls changes which URL the service should return.
            TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "http://www.coolsite.com?query='abc'", 'u');
            TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "A Cool Site", 'z');
            TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "http://www.anothercoolsite.com?query='xyz'", 'u');
            TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "Another Cool Site", 'z');

            // ---------------------------------------------
            // Setup a pending hold.
            // ---------------------------------------------
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            // Place and delete hold permissions let the patron hold a pending hold on the bib used
            // in both calls below.
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(role);

            TestPatron patron = TestPatron.getInstance();
            patron.setRole(role);
            setup.add(patron);

            TestHoldTitle hold = TestHoldTitle.createPending(patron, genericEbook);
            setup.add(hold);

            // ---------------------------------------------
            // Test.
            // ---------------------------------------------
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(),
                                                                                            genericEbook);
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            // The invalid-token call uses the same location, user and document as the successful
            // call below, so the token is the only thing that differs between a failure and a
            // success.
            try
            {
                // ---------------------------------------------
                // Invalid tokens should throw exception.
                // ---------------------------------------------
                UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID, USER_GUID, DOCUMENT_ID, "INVALID_TOKEN");
                fail("expected invalid token to throw an exception");
            } catch (Exception ex)
            {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex,
                                                                                               UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
            }

            // ---------------------------------------------
            // Valid token should not throw exception.
            // ---------------------------------------------
            final String TOKEN = "VALID_TOKEN";

            String result = UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID,
                                                                             USER_GUID,
                                                                             DOCUMENT_ID,
                                                                             TOKEN);
            assertNotNull("result", result);
            // The URL must match the first $u exactly, including its quoted query value. Any
            // rewriting or encoding of the URL fails this assertion.
            assertEquals("URL", "http://www.coolsite.com?query='abc'", result);
        } finally
        {
            setup.removeAdds();
        }
    }

    /**
     * A location ID the service cannot parse is reported as InvalidParameter. A well-formed ID
     * that matches no location is reported as InvalidLocation instead (see
     * testGetOpenURL_LocationNotFound).
     */
    public void testGetOpenURL_MalformedLocation() throws Exception
    {
        try
        {
            // ---------------------------------------------
            // Setup.
            // ---------------------------------------------
            setup.trackAdds();

            TestBib bib = TestBib.getInstance();
            setup.add(bib);

            // A real patron and bib are created so the location is the only bad argument.
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
            final String TOKEN = "VALID_TOKEN";

            // ---------------------------------------------
            // Test.
            // ---------------------------------------------
            try
            {
                // ---------------------------------------------
                // Giving an invalid location ID should throw
                // exception.
                // ---------------------------------------------
                UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
                fail("Malformed location should have thrown an exception");
            } catch (Exception ex)
            {
                // The expected code here is InvalidParameter, not InvalidLocation; the two
                // location tests depend on this distinction.
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
            }
        } finally
        {
            setup.removeAdds();
        }
    }

    /**
     * A well-formed location ID that matches nothing must give InvalidLocation.
     */
    public void testGetOpenURL_LocationNotFound() throws Exception
    {
        try
        {
            // ---------------------------------------------
            // Setup.
            // ---------------------------------------------
            setup.trackAdds();

            TestBib bib = TestBib.getInstance();
            setup.add(bib);

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String TOKEN = "VALID_TOKEN";

            // ---------------------------------------------
            // Test.
            // ---------------------------------------------
            try
            {
                // ---------------------------------------------
                // Giving a location ID that won't be found
                // should throw exception.
                // ---------------------------------------------
                UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
                fail("Location not found should have thrown an exception");
            } catch (Exception ex)
            {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex,
                                                                                               UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
            }
        } finally
        {
            setup.removeAdds();
        }
    }

    /**
     * A user GUID the service cannot parse is reported as InvalidUser, the same code used when the
     * user is simply not found.
     */
    public void testGetOpenURL_MalformedUser() throws Exception
    {
        try
        {
            // ---------------------------------------------
            // Setup.
            // ---------------------------------------------
            setup.trackAdds();

            // No patron is created, because the malformed GUID never refers to one. Only the
            // location and document are valid.
            TestBib bib = TestBib.getInstance();
            setup.add(bib);

            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
            final String TOKEN = "VALID_TOKEN";

            // ---------------------------------------------
            // Test.
            // ---------------------------------------------
            try
            {
                // ---------------------------------------------
                // Giving an invalid user ID should throw
                // exception.
                // ---------------------------------------------
                UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
                fail("Malformed user should have thrown an exception");
            } catch (Exception ex)
            {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
            }
        } finally
        {
            setup.removeAdds();
        }
    }

    /**
     * A user GUID that matches no user must give InvalidUser.
     */
    public void testGetOpenURL_UserNotFound() throws Exception
    {
        try
        {
            // ---------------------------------------------
            // Setup.
            // ---------------------------------------------
            setup.trackAdds();

            TestBib bib = TestBib.getInstance();
            setup.add(bib);

            // No patron is created; the user GUID is a literal passed inline below, so no user
            // matches it.
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
            final String TOKEN = "VALID_TOKEN";

            // ---------------------------------------------
            // Test.
            // ---------------------------------------------
            try
            {
                // ---------------------------------------------
                // Giving a user id that won't be found should
                // throw exception.
                // ---------------------------------------------
                UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID,
                                                                 "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF",
                                                                 DOCUMENT_ID,
                                                                 TOKEN);
                fail("User not found should have thrown an exception");
            } catch (Exception ex)
            {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
            }
        } finally
        {
            setup.removeAdds();
        }
    }

    /**
     * A document ID that matches no bib must give InvalidDocument.
     */
    public void testGetOpenURL_DocumentNotFound() throws Exception
    {
        try
        {
            // ---------------------------------------------
            // Setup.
            // ---------------------------------------------
            setup.trackAdds();

            // A real patron is created so the user and location are valid and the document is the
            // only bad argument.
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String DOCUMENT_ID = "bogusDocumentID";
            final String TOKEN = "VALID_TOKEN";

            // ---------------------------------------------
            // Test.
            // ---------------------------------------------
            try
            {
                // ---------------------------------------------
                // Giving a document id that won't be found
                // should throw exception.
                // ---------------------------------------------
                UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID, USER_GUID, "bogusDocumentID", TOKEN);
                fail("Document not found should have thrown an exception");
            } catch (Exception ex)
            {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex,
                                                                                               UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
            }
        } finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Returns the 856 $u URL of a bib tied to a digital content provider. The URL is returned
     * unchanged, query string included.
     */
    public void testGetOpenURL_Success() throws Exception
    {
        try
        {
            // ---------------------------------------------
            // Setup.
            // ---------------------------------------------
            setup.trackAdds();

            // The bib is linked to this provider by ID before the bib is added, so the provider
            // must be added first to have its ID.
            TestDigitalContentProvider safariProvider = TestDigitalContentProvider.createSafariMontage();
            safariProvider.setName("SAFARI Montage");
            setup.add(safariProvider);

            TestBibAndCopy safariBib = new TestBibAndCopy();
            safariBib.setBibType(5);
            safariBib.testBib.setDigitalContentProviderID(safariProvider.getDigitalContentProviderID());

            // These MARC tags are built on the in-memory bib before setup.add stores it. The
            // earlier test instead adds 856 tags to a bib that is already stored, by ID.
            BibMarc marc = new BibMarc();
            // 260 carries publisher ($b) and date ($c). 300, 520 and 538 carry extent, summary and
            // system details in $a. These give the record content beyond the link; the assertion
            // checks only the 856.
            safariBib.testBib.addSubfieldTagToList(marc.createSubfieldTag(260, ' ', ' ',
                                                                          new Subfield[]
                                                                          {
                                                                              new Subfield('b',"Grant Publishing"), 
                                                                              new Subfield('c',"1996") 
                                                                          }
                                                                          ));
            safariBib.testBib.addSubfieldTagToList(marc.createSubfieldTag(300, ' ', ' ',
                                                                             new Subfield('a',"1 streaming video file (ca.31 min.)")));
            safariBib.testBib.addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ',
                                                                             new Subfield('a',"Another record")));
            safariBib.testBib.addSubfieldTagToList(marc.createSubfieldTag(538, ' ', ' ',
                                                                             new Subfield('a',"Mode of access: SAFARI Montage server")));
            
    		// This 856 is built with the List form of createSubfieldTag. The other tags use the
    		// array or single-subfield forms.
    		List<Subfield> subfields = new ArrayList<Subfield>();
            subfields.add(new Subfield('u',"http://safarimontage.com/?m=1&d=02403aa&a=87213"));
            // Under MARC, indicators '4','0' mark an HTTP link to the resource itself. This $u is
            // the URL expected at the end.
            safariBib.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, '4', '0', subfields));
     
            setup.add(safariBib);

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            Connection conn = setup.getConnection();

            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, safariBib);
            final String TOKEN = "VALID_TOKEN";

            // ---------------------------------------------
            // Get open URL should be successful.
            // ---------------------------------------------
            String result = UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID,
                                                                             USER_GUID,
                                                                             DOCUMENT_ID,
                                                                             TOKEN);
            assertNotNull("result", result);
            // Exact match: the &-separated parameters must come back unchanged.
            assertEquals("URL",
                         "http://safarimontage.com/?m=1&d=02403aa&a=87213",
                         result);
        } finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Creates no records, so it needs no trackAdds or removeAdds. It checks that an error thrown
     * by the service arrives with code Unknown and a message that keeps its non-ASCII characters.
     */
    public void testExceptionHandlingWithUnicode() throws Exception
    {
        final String TOKEN = "VALID_TOKEN";
        try
        {
            UniversalDiscoveryServiceTestHelper.doThrowException_TEST_ONLY(999, TOKEN);
            fail("Should have thrown an exception");
        } catch (Exception ex)
        {
            // The expected text holds non-ASCII characters. This check fails if the message is not
            // carried through with those characters intact.
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(ex,
                                                                                                             UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.Unknown,
                                                                                                             "ýş");
        }
    }

    /**
     * With Biblionasium enabled and subscribed for the site and the agreement acknowledged, access
     * follows the CAT_USE_BIBLIONASIUM permission on the user's role. This holds for both patron
     * instances created below.
     */
    public void testUDLaunchParams_CanAccessBiblionasiumSetProperly_DifferentAccessLevels() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestSiteLibrary site = TestSiteLibrary.getInstance();
            setup.add(site);
            // set up a subscription status object 
            SubscriptionStatusVO ssvo = new SubscriptionStatusVO();
            ssvo.setSubStatus("0");
            ssvo.setSiteCustomerNumber(site.getCustomerNumber());
            ssvo.setSubName("Biblionasium");
            ssvo.setStatusMsg("All is well");
            // set up Biblionasium as valid for that site
            TestAaspClient tac = TestAaspClient.getInstance(InstanceType.PRODUCTION, true);
            // The subscription is registered under the site's customer number, the same number set
            // on the status object above.
            tac.addBiblionasiumSubscription(site.getCustomerNumber(), ssvo);
            ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
            // Enabling Biblionasium needs a supervisor, set here to the site admin. The result of
            // EJBHelper.update is kept in place of the object passed in.
            cs.setUseBiblionasium(true);
            cs.setBiblionasiumSupervisor(UniversalDiscoveryServiceTestSetup.getSiteAdmin(site.getSiteID()).getPatronID());
            cs = (ConfigSite)EJBHelper.update(cs);
            // add user acknowledgement of the usage agreement
            TestThirdPartyVendorAcknowledgement vendorAgreement = TestThirdPartyVendorAcknowledgement.getInstance("biblionasium", "TU", TimestampHelper.getNow());
            // The agreement and the client are added against the new site, not the default setup
            // site, so they apply to the location used below.
            setup.add(vendorAgreement, site);
            setup.add(tac, site);
            
            // The true and false instances serve as the teacher and student users below. Each gets
            // the permission on its own role.
            TestPatron patron = TestPatron.getInstance(true);
            setup.add(patron, site);
            setup.addPermissionToRole(patron.getRoleID(), Permission.CAT_USE_BIBLIONASIUM);
            
            TestPatron student = TestPatron.getInstance(false);
            setup.add(student, site);
            setup.addPermissionToRole(student.getRoleID(), Permission.CAT_USE_BIBLIONASIUM);
        
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site);
            final String TEACHER_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            final String STUDENT_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(student);
            UDLaunchParams udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID,
                                                                                                 TEACHER_USER_GUID,
                                                                                                 "VALID_TOKEN");
            // Both users start with the permission, so both must be granted access.
            assertTrue("can access biblionasium should be true", udLaunchParams.isCanAccessBiblionasium_v11());
            // we should be able to get the access also with a student as they have the permission
            udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID,
                                                                                  STUDENT_USER_GUID,
                                                                                  "VALID_TOKEN");
            assertTrue("can access biblionasium should be true", udLaunchParams.isCanAccessBiblionasium_v11());
            // remove the permissions for the roles and recheck
            setup.removePermission(patron.getRoleID(), Permission.CAT_USE_BIBLIONASIUM);
            setup.removePermission(student.getRoleID(), Permission.CAT_USE_BIBLIONASIUM);
            udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID,
                                                                                  TEACHER_USER_GUID,
                                                                                  "VALID_TOKEN");
            assertFalse("can access biblionasium should be false", udLaunchParams.isCanAccessBiblionasium_v11());
            // check again with the student
            udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID,
                                                                                  STUDENT_USER_GUID,
                                                                                  "VALID_TOKEN");
            assertFalse("can access biblionasium should be false", udLaunchParams.isCanAccessBiblionasium_v11());
        } finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Site configuration matches the previous test. The false result at the end is therefore
     * specific to a district user, even one given the admin role and site access.
     */
    public void testUDLaunchParams_CanAccessBiblionasiumSetProperly_DistrictUser() throws Exception
    {
        try
        {
            setup.trackAdds();
            TestSiteLibrary site = TestSiteLibrary.getInstance();
            setup.add(site);
            // set up a subscription status object 
            SubscriptionStatusVO ssvo = new SubscriptionStatusVO();
            ssvo.setSubStatus("0");
            ssvo.setSiteCustomerNumber(site.getCustomerNumber());
            ssvo.setSubName("Biblionasium");
            ssvo.setStatusMsg("All is well");
            // set up Biblionasium as valid for that site
            TestAaspClient tac = TestAaspClient.getInstance(InstanceType.PRODUCTION, true);
            tac.addBiblionasiumSubscription(site.getCustomerNumber(), ssvo);
            ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
            cs.setUseBiblionasium(true);
            cs.setBiblionasiumSupervisor(UniversalDiscoveryServiceTestSetup.getSiteAdmin(site.getSiteID()).getPatronID());
            cs = (ConfigSite)EJBHelper.update(cs);
            // add user acknowledgement of the usage agreement
            TestThirdPartyVendorAcknowledgement vendorAgreement = TestThirdPartyVendorAcknowledgement.getInstance("biblionasium", "TU", TimestampHelper.getNow());
            setup.add(vendorAgreement, site);
            setup.add(tac, site);
            
            TestDistrictUser tdu = TestDistrictUser.getInstance();
            tdu.setAllowSiteAccess(true);
            // The admin role is used so the expected denial does not come from a weaker role.
            tdu.setRoleID(setup.getAdminRoleID());
            setup.add(tdu);
        
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site);
            // userGUIDForPatron is used for the district user as well as for patrons.
            final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(tdu);
            UDLaunchParams udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID,
                                                                                                 USER_GUID,
                                                                                                 "VALID_TOKEN");
            // Denied even though the site is fully configured for Biblionasium.
            assertFalse("can access biblionasium should be false", udLaunchParams.isCanAccessBiblionasium_v11());
        } finally
        {
            setup.removeAdds();
        }
    }
}
