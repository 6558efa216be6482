/*
 * Supplies the Destiny version client. If a static mock has been set, the mock is returned
 * whatever the arguments. Otherwise it returns a ClientFactory proxy under scope destiny-version
 * for the given host, port and context path.
 */
package com.lanvalix.fsc.dap.client.service.destiny;

import com.lanvalix.fsc.ws.client.ClientFactory;

/**
 * Factory to create client to access remote Destiny data source service
 *
 */
public class DAPDestinyVersionServiceFactory
{
    public static final String SCOPE = "destiny-version";
    private static DAPDestinyVersionService mockInterface = null;
    
    public static DAPDestinyVersionService getInterface(String host, int port, String contextPath)
    {
        DAPDestinyVersionService result = null;
        if(mockInterface != null)
            result = mockInterface;
        else
            result = ClientFactory.getInterface(SCOPE, DAPDestinyVersionService.class, host, port, contextPath);
        return result;
    }
    
    public static void setMockInterface(DAPDestinyVersionService mock)
    {
        mockInterface = mock;
    }
}
