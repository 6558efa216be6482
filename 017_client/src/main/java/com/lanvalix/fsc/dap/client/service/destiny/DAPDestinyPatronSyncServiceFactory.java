/*
 * Supplies the Destiny patron sync client. If a static mock has been set, that mock is returned.
 * Otherwise it returns a ClientFactory proxy under the fixed scope destiny-patron-sync for the
 * given host, port and context path.
 */
package com.lanvalix.fsc.dap.client.service.destiny;

import com.lanvalix.fsc.ws.client.ClientFactory;

/**
 * Factory to create client to access remote Destiny patron sync service
 *
 */
public class DAPDestinyPatronSyncServiceFactory
{
    public static final String SCOPE = "destiny-patron-sync";
    /**
     * Shared by all callers; setting it to null restores real clients.
     */
    private static DAPDestinyPatronSyncService mockInterface = null;
    
    public static DAPDestinyPatronSyncService getInterface(String host, int port, String contextPath)
    {
        DAPDestinyPatronSyncService result = null;
        if(mockInterface != null)
            result = mockInterface;
        else
            result = ClientFactory.getInterface(SCOPE, DAPDestinyPatronSyncService.class, host, port, contextPath);
        return result;
    }
    
    public static void setMockInterface(DAPDestinyPatronSyncService mock)
    {
        mockInterface = mock;
    }
}
