/*
 * Adapts the circulation interface to a ClientFactory proxy chosen by a scope string, which is the
 * instance's only state. Each method fetches the proxy through getInterface at call time and
 * returns its result as is. A WebServiceException, being unchecked, or any failure from the remote
 * call reaches the caller uncaught.
 */
package com.lanvalix.fsc.dap.client.service.circulation;

import com.lanvalix.fsc.dap.client.data.AssignedbookCircResponseVO;
import com.lanvalix.fsc.dap.client.data.CircResponseVO;
import com.lanvalix.fsc.dap.client.data.ShelfTitleStatusMinimizedCollectionVO;
import com.lanvalix.fsc.ws.client.ClientFactory;

import javax.xml.ws.WebServiceException;

/**
 * Forwards every call unchanged to a client proxy from ClientFactory under the scope it was given,
 * "circ:host:port". That scope must already have been configured, as CircServiceFactory does
 * before creating this class.
 */
public class CircServiceImpl implements CircService
{
    /**
     * Prefix for scope names; CircServiceFactory appends host and port to it.
     */
    public static final String SCOPE = "circ";

    private final String scope;

    public CircServiceImpl(String scope)
    {
        this.scope = scope;
    }

    /**
     * Looked up on every call; whether ClientFactory hands back the same proxy each time is
     * decided there.
     */
    private CircService getInterface() throws WebServiceException
    {
        return ClientFactory.getInterface(scope, CircService.class);
    }

    @Override
    public CircResponseVO doCheckinExternal(Long ktsId)
    {
        return this.getInterface().doCheckinExternal(ktsId);
    }

    @Override
    public CircResponseVO convertReadOnlineToOnlineCheckout(Long ktsId)
    {
        return this.getInterface().convertReadOnlineToOnlineCheckout(ktsId);
    }

    @Override
    public CircResponseVO convertOfflineToOnlineCheckout(Long ktsId)
    {
        return this.getInterface().convertOfflineToOnlineCheckout(ktsId);
    }

    @Override
    public CircResponseVO startConvertingOnlineCheckoutToOffline(Long ktsId)
    {
        return this.getInterface().startConvertingOnlineCheckoutToOffline(ktsId);
    }

    @Override
    public CircResponseVO finishConvertingToOffline(Long ktsId)
    {
        return this.getInterface().finishConvertingToOffline(ktsId);
    }

    @Override
    public AssignedbookCircResponseVO checkoutBook(String code, boolean checkoutTitle)
    {
        return this.getInterface().checkoutBook(code, checkoutTitle);
    }

    @Override
    public ShelfTitleStatusMinimizedCollectionVO getBookAvailabilityMinimized(String custNumber,
                                                                              Integer divId, String userGuid, Long[] ktsIds, String[] flrIds)
    {
        return this.getInterface().getBookAvailabilityMinimized(custNumber, divId, userGuid, ktsIds, flrIds);
    }

    @Override
    public CircResponseVO checkoutEBook(Long ktsId, String circType, String customerNumber, Integer divisionId, String sessionToken, String userGuid)
    {
        return this.getInterface().checkoutEBook(ktsId, circType, customerNumber, divisionId, sessionToken, userGuid);
    }


}
