/*
 * Declares the client side of the secure handshake call that ShelfAPISecureImpl serves, rooted at
 * /shelfapisecure.
 */
package com.lanvalix.fsc.shelfapi.interfaces;

import com.lanvalix.fsc.shelfapi.data.ShelfAPIException;
import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fsc.ws.client.Secured;

import java.security.PrivateKey;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

/**
 * The identity attribute matches the name of authorizeKey's identity query parameter.
 */
@ClientPath("/shelfapisecure")
@Secured(identity = "identity")
public interface ShelfAPISecureInterface {

    @POST
    @javax.ws.rs.Path("/handshake/authorizekey")
    @Consumes("application/octet-stream")
    @Produces("text/plain")
    public boolean authorizeKey(@QueryParam("identity") String identity,
                @QueryParam("adminUserName") String adminUserName,
                @QueryParam("adminPassword") String adminPassword,
                PrivateKey key)
            throws ShelfAPIException;

}
