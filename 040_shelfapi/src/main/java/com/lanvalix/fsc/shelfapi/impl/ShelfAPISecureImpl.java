/*
 * Serves the secure handshake endpoint by relaying it: authorizeKey wraps the caller's private key
 * in an RSA cipher, asks ClientFactory for a secured proxy of the same interface under SCOPE, and
 * forwards the call through it.
 */
package com.lanvalix.fsc.shelfapi.impl;

import com.lanvalix.fsc.shelfapi.data.ShelfAPIException;
import com.lanvalix.fsc.shelfapi.interfaces.ShelfAPISecureInterface;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.Secured;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;

import java.security.PrivateKey;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@javax.ws.rs.Path("/shelfapisecure")
@Secured(identity = "identity")
public class ShelfAPISecureImpl implements ShelfAPISecureInterface {

    /**
     * Configuration scope that ShelfAPISecureFactory sets up before this class is used, and that
     * the proxy below is built from.
     */
    public static String SCOPE = "shelfapisecure";

    @Override
    @POST
    @javax.ws.rs.Path("/handshake/authorizekey")
    @Consumes("application/octet-stream")
    @Produces("text/plain")
    public boolean authorizeKey(@QueryParam("identity") String identity,
                @QueryParam("adminUserName") String adminUN,
                @QueryParam("adminPassword") String adminPWD,
                PrivateKey key)
            throws ShelfAPIException {

        CipherKey cipher = CipherKey.RSA(key);
        
        // The proxy encrypts with the cipher, and the same key still travels as the request body.
        ShelfAPISecureInterface interfaceGuy = (ShelfAPISecureInterface) ClientFactory.getSecureInterface(SCOPE, ShelfAPISecureInterface.class, cipher);
        
        return interfaceGuy.authorizeKey(identity, adminUN, adminPWD, key);
        
    }

}
