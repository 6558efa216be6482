package org.elasticsearch.common.network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Stand-in for ElasticSearch's org.elasticsearch.common.network.NetworkUtils (037_helpers ElasticSearchServer
 * uses this one method): the first address of the wanted stack on an interface that is up and not a loopback.
 */
public class NetworkUtils
{
    public enum StackType
    {
        IPv4, IPv6
    }

    public static InetAddress getFirstNonLoopbackAddress(StackType stackType) throws SocketException
    {
        Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
        while (nics != null && nics.hasMoreElements())
        {
            NetworkInterface nic = nics.nextElement();
            if (!nic.isUp() || nic.isLoopback())
            {
                continue;
            }
            Enumeration<InetAddress> addresses = nic.getInetAddresses();
            while (addresses.hasMoreElements())
            {
                InetAddress address = addresses.nextElement();
                if (stackType == StackType.IPv4 ? address instanceof Inet4Address : address instanceof Inet6Address)
                {
                    return address;
                }
            }
        }
        return null;
    }
}
