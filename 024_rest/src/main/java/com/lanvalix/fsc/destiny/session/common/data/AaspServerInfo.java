package com.lanvalix.fsc.destiny.session.common.data;

import java.io.Serializable;

/**
 * How the AASP identity service reaches this server: the district's host name, port and protocol.
 */
public class AaspServerInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String destinyHostName;
    private final int destinyPort;
    private final boolean destinySecureProtocol;

    public AaspServerInfo(String destinyHostName, int destinyPort, boolean destinySecureProtocol)
    {
        this.destinyHostName = destinyHostName;
        this.destinyPort = destinyPort;
        this.destinySecureProtocol = destinySecureProtocol;
    }

    public String getDestinyHostName()
    {
        return destinyHostName;
    }

    public int getDestinyPort()
    {
        return destinyPort;
    }

    public boolean isDestinySecureProtocol()
    {
        return destinySecureProtocol;
    }
}
