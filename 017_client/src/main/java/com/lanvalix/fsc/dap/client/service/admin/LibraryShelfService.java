/*
 * Declares the client contract for administering library shelves at /admin/libraryshelf, with
 * gzip-compressed XML or JSON bodies. LibraryShelfServiceImpl implements it by forwarding each
 * call to a proxy from ClientFactory, and LibraryShelfServiceFactory hands out cached instances of
 * that implementation. The methods look up shelves by customer number, link or unlink a subscriber
 * shelf and a provider shelf, and list a provider's subscribers. They also save or test SIP and
 * LDAP authentication setups, optionally pushing saved setups to subscribers. The base path is
 * given by ClientPath rather than the JAX-RS Path annotation.
 */
package com.lanvalix.fsc.dap.client.service.admin;

import com.lanvalix.fsc.dap.client.data.LDAPAuthenticationVO;
import com.lanvalix.fsc.dap.client.data.LibraryShelfCollectionVO;
import com.lanvalix.fsc.dap.client.data.LibraryShelfVO;
import com.lanvalix.fsc.dap.client.data.SipAuthenticationVO;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

/**
 * LibraryShelfService defines the REST interface that enables remote client
 * access to the set of library shelves in the platform
 *
 *
 */

@ClientPath("/admin/libraryshelf")
@SkipDeviceGuidCheck
public interface LibraryShelfService
{

    /**
     * The template is a single variable segment, so a request for /search goes to findMultiple,
     * whose literal path is the more specific match under JAX-RS matching rules.
     */
    @GET
    @Path("/{customerNumber}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresPermissions("districtmanager:view")
    public LibraryShelfVO find(
        @PathParam("customerNumber")
        String customerNumber);

    /**
     * Both ids come from the path, e.g. /7/providerShelf/12 binds subscriberShelfId 7 and
     * providerShelfId 12.
     */
    @GET
    @Path("/{subscriberShelfId}/providerShelf/{providerShelfId}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresPermissions("districtmanager:addedit")
    public LibraryShelfVO setProviderShelf(
        @PathParam("subscriberShelfId")
        Long subscriberShelfId,
        @PathParam("providerShelfId")
        Long providerShelfId);

    /**
     * DELETE counterpart of setProviderShelf on the same /{subscriberShelfId}/providerShelf path,
     * needing only the subscriber id.
     */
    @DELETE
    @Path("/{subscriberShelfId}/providerShelf")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresPermissions("districtmanager:addedit")
    public LibraryShelfVO deleteProviderShelf(
        @PathParam("subscriberShelfId")
        Long subscriberShelfId);


    /**
     * customerNumbers arrives as one query value, e.g. ?customerNumbers=A1,B2, and is passed on as
     * a single String without being split on the client.
     */
    @GET
    @Path("/search")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresPermissions("districtmanager:view")
    public LibraryShelfCollectionVO findMultiple(
        @QueryParam("customerNumbers")
        String csvCustomerNumbers);

    /**
     * Returns a LibraryShelfCollectionVO for the provider shelf id taken from the path.
     */
    @GET
    @Path("/{providerShelfId}/subscribers")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresPermissions("districtmanager:view")
    public LibraryShelfCollectionVO findSubscribers(
        @PathParam("providerShelfId") Long providerShelfId);

    /**
     * Request and response share the SIP VO type; the body may be XML or JSON, chosen by the
     * request's Content-Type.
     */
    @POST
    @Path("/sip")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresPermissions("districtmanager:authenticationprotocols")
    public SipAuthenticationVO saveSipSetup(SipAuthenticationVO request);

    /**
     * Same body type and permission as saveSipSetup, but posted to /sippublish.
     */
    @POST
    @Path("/sippublish")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresPermissions("districtmanager:authenticationprotocols")
    public SipAuthenticationVO saveSipSetupAndPushToSubscribers(SipAuthenticationVO request);


    /**
     * LDAP counterpart of saveSipSetup, with the same authenticationprotocols permission.
     */
    @POST
    @Path("/ldap")
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @GZIP
    @RequiresPermissions("districtmanager:authenticationprotocols")
    public LDAPAuthenticationVO saveLDAPSetup(LDAPAuthenticationVO request);

    /**
     * Returns a plain String rather than a VO, even though XML and JSON are the declared response
     * types.
     */
    @POST
    @Path("/sip/test")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresPermissions("districtmanager:authenticationprotocols")
    public String testSipSetup(SipAuthenticationVO request);

    /**
     * Needs districtmanager:addedit rather than the authenticationprotocols permission of the
     * other SIP and LDAP methods, and returns an LDAPAuthenticationVO where testSipSetup returns a
     * String.
     */
    @POST
    @Path("/ldap/test")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresPermissions("districtmanager:addedit")
    public LDAPAuthenticationVO testLdapSetup(LDAPAuthenticationVO request);

    /**
     * The path is the camel-case /ldapPublish, while the SIP counterpart is /sippublish; JAX-RS
     * paths are case-sensitive, so client and server must match exactly.
     */
    @POST
    @Path("/ldapPublish")
    @Consumes({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    @GZIP
    @RequiresPermissions("districtmanager:authenticationprotocols")
    public LDAPAuthenticationVO saveLDAPSetupAndPushToSubscribers(LDAPAuthenticationVO request);
}
