/*
 * Forwards each LibraryShelfService call, unchanged, to a remote proxy that ClientFactory returns
 * for the scope string given at construction. LibraryShelfServiceFactory builds that scope from
 * SCOPE, host and port and calls configure for it before constructing this class, so the proxy
 * lookup finds the host, port, root path and app identity set there. The proxy is looked up again
 * on each call rather than held, so every method depends on that configuration being in place.
 */
package com.lanvalix.fsc.dap.client.service.admin;

import com.lanvalix.fsc.dap.client.data.LDAPAuthenticationVO;
import com.lanvalix.fsc.dap.client.data.LibraryShelfCollectionVO;
import com.lanvalix.fsc.dap.client.data.LibraryShelfVO;
import com.lanvalix.fsc.dap.client.data.SipAuthenticationVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * LibraryShelfServiceImpl provides REST remote invocation support to a
 * library shelf manager client
 *
 *
 */

public class LibraryShelfServiceImpl implements LibraryShelfService
{
    /**
     * Prefix of every scope key; with host "h" and port "80" the factory's scope is
     * "libShelfAdmin:h:80".
     */
    public static final String SCOPE = "libShelfAdmin";

    /**
     * Must equal the scope passed to ClientFactory.getConfiguration in configure, or the lookup
     * uses a different configuration.
     */
    private final String scope;

    public LibraryShelfServiceImpl(String scope)
    {
        this.scope = scope;
    }

    /**
     * Called by every method below, so a lookup failure reaches the caller as WebServiceException
     * before any remote call is made.
     */
    private LibraryShelfService getInterface()
        throws WebServiceException
    {
        return ClientFactory.getInterface(scope, LibraryShelfService.class);
    }

    @Override
    public LibraryShelfVO find(
        String customerNumber)
    {
        // Each method from here down only delegates; arguments and results pass through without
        // checks or conversion.
        return getInterface().find(customerNumber);
    }

    @Override
    public LibraryShelfVO setProviderShelf(
        Long subscriberShelfId,
        Long providerShelfId)
    {
        return getInterface().setProviderShelf(subscriberShelfId,
            providerShelfId);
    }

    @Override
    public LibraryShelfCollectionVO findMultiple(
        String csvCustomerNumbers)
    {
        return getInterface().findMultiple(csvCustomerNumbers);
    }

    @Override
    public LibraryShelfVO deleteProviderShelf(
        Long subscriberShelfId)
    {
        return getInterface().deleteProviderShelf(subscriberShelfId);
    }

    @Override
    public LibraryShelfCollectionVO findSubscribers(
        Long providerShelfId)
    {
        return getInterface().findSubscribers(providerShelfId);
    }

    @Override
    public SipAuthenticationVO saveSipSetup(
        SipAuthenticationVO request)
    {
        return getInterface().saveSipSetup(request);
    }

    @Override
    public LDAPAuthenticationVO saveLDAPSetup(
        LDAPAuthenticationVO request)
    {
        return getInterface().saveLDAPSetup(request);
    }

    @Override
    public SipAuthenticationVO saveSipSetupAndPushToSubscribers(
        SipAuthenticationVO request)
    {
        return getInterface().saveSipSetupAndPushToSubscribers(request);
    }

    @Override
    public String testSipSetup(
        SipAuthenticationVO request)
    {
        return getInterface().testSipSetup(request);
    }

    @Override
    public LDAPAuthenticationVO saveLDAPSetupAndPushToSubscribers(
        LDAPAuthenticationVO request)
    {
        return getInterface().saveLDAPSetupAndPushToSubscribers(request);
    }

    @Override
    public LDAPAuthenticationVO testLdapSetup(
        LDAPAuthenticationVO request)
    {
        return getInterface().testLdapSetup(request);
    }
}
