package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.dap.client.data.internal.LoginResponseVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Server-to-server login to library shelf sites and to the administration, and logout.
 */
@ClientPath("/internalonly/login")
public interface LoginManagementServiceInternal {

    @POST
    @Path("/site")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    LoginResponseVO loginSite(@FormParam("customerNumber") String customerNumber, @FormParam("divisionId") Integer divisionId,
        @FormParam("username") String username, @FormParam("password") String password,
        @FormParam("newPassword") String newPassword, @FormParam("requestPasswordForm") Boolean requestPasswordForm);

    @POST
    @Path("/admin")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    LoginResponseVO loginAdmin(@FormParam("username") String username, @FormParam("password") String password,
        @FormParam("newPassword") String newPassword, @FormParam("requestPasswordForm") Boolean requestPasswordForm);

    @POST
    @Path("/logout")
    @RequiresGuest
    void logout(@FormParam("nonce") String nonce);
}
