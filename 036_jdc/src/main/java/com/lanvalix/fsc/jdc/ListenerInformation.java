/*
 * Describes one listener endpoint by host name, port and resolved IP address, plus a Properties
 * bag holding values such as version and slave counts. Equality, hashing and ordering use only the
 * IP address and port, so two host names that resolve to the same address are treated as the same
 * listener. Values are added through addProperty. The version and slave-count getters parse those
 * properties lazily and cache the first value they find, so a later addProperty for the same key
 * is not seen once a value is cached.
 */
package com.lanvalix.fsc.jdc;

import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;

public class ListenerInformation implements Comparable<ListenerInformation>
{
  /**
   * These keys match the ones ListenerService.getProperties writes into its broadcast snapshot.
   */
  static final String PROPERTY_VERSION = "Version";
  static final String PROPERTY_RUNNING_SLAVE_COUNT = "RunningSlaves";
  static final String PROPERTY_MAX_SLAVE_COUNT = "MaxSlaves";

  private String hostName = null;
  private String ipAddress = null;
  private int port = 0;
  private Properties props = null;

  /**
   * -1 means "not parsed yet" and remains the result while the property is absent.
   */
  private int currentSlaveCount = -1;
  private int maxSlaveCount = -1;
  private String version = null;

  public ListenerInformation(String hostName)
  {
    // Accepts "host" or "host:port": "alpha:1074" gives host "alpha" and port 1074, while "alpha"
    // alone gives port -1. A non-numeric port throws NumberFormatException.
    String[] args = hostName.split("\\:");
    this.hostName = args[0];
    this.port = args.length>1?Integer.parseInt(args[1]):-1;
    this.props = new Properties();
    resolveIpAddress(this.hostName);
  }

  public ListenerInformation(String hostName, int port)
  {
    this.hostName = hostName;
    this.port = port;
    this.props = new Properties();
    resolveIpAddress(hostName);
  }

  private void resolveIpAddress(String hostName)
  {
    try
    {
      ipAddress = JDCUtils.resolveIP(hostName);
    }
    catch (UnknownHostException ex)
    {
      // Falls back to the host name text, so equals, hashCode and compareTo still have an address
      // to work with.
      ipAddress = hostName;
    }
  }

  public boolean equals(Object obj)
  {
    ListenerInformation ci = obj instanceof ListenerInformation ? (ListenerInformation)obj : null;
    return (ci != null && ipAddress.equals(ci.getIpAddress()) && port == ci.getPort());
  }

  public int hashCode()
  {
    return ipAddress.hashCode() + port;
  }

  public int compareTo(ListenerInformation o)
  {
    int result = ipAddress.compareTo(o.ipAddress);
    if (result == 0)
    {
      // Entries with the same IP are ordered by port; the values are small ints, so the
      // subtraction cannot overflow.
      result = port - o.port;
    }
    return result;
  }

  public String toString()
  {
    StringBuilder builder = new StringBuilder(ipAddress);
    builder.append(":").append(port);
    // The host name is shown only when it differs from the address, giving for example "addr:1074
    // (alpha)" followed by the extra host info.
    if (!ipAddress.equals(hostName))
    {
      builder.append(" (").append(hostName).append(")");
    }
    builder.append(" ").append(JDCUtils.getAdditionalHostInfo(hostName));
    return builder.toString();
  }

  public String toDetailedString()
  {
    StringBuffer buffer = new StringBuffer(toString());
    Iterator itr = props.keySet().iterator();

    int index = 0;
    while (itr.hasNext())
    {
      String key = (String)itr.next();
      String value = (String)props.get(key);
      // Before entries 0, 4, 8 and so on, a new indented line is started; every other entry is
      // separated from the previous one with " | ".
      if (index++ % 4 == 0)
      {
        buffer.append("\r\n       ");
      }
      else if (index > 0)
      {
          buffer.append(" | ");
      }
      buffer.append(key).append(": ").append(value);
    }
    buffer.append("\r\n");
    return buffer.toString();
  }

  public void addProperty(String key, String value)
  {
    props.put(key, value);
  }

  public Properties getProperties()
  {
    return this.props;
  }

  public int getCurrentSlaveCount()
  {
    if (currentSlaveCount == -1)
    {
      String slaveCountStr = props.getProperty(PROPERTY_RUNNING_SLAVE_COUNT);
      if (slaveCountStr != null)
      {
        // A malformed value throws here and leaves the cache at -1, so the next call parses again.
        currentSlaveCount = Integer.parseInt(slaveCountStr);
      }
    }
    return currentSlaveCount;
  }

  public int getMaxSlaveCount()
  {
    if (maxSlaveCount == -1)
    {
      String maxSlavesStr = props.getProperty(PROPERTY_MAX_SLAVE_COUNT);
      if (maxSlavesStr != null)
      {
        maxSlaveCount = Integer.parseInt(maxSlavesStr);
      }
    }
    return maxSlaveCount;
  }

  public String getVersion()
  {
    if (version == null)
    {
      version = props.getProperty(PROPERTY_VERSION);
    }
    return version;
  }

  public int getPort()
  {
    return port;
  }

  public String getHostName()
  {
    return hostName;
  }

  public String getIpAddress()
  {
    return ipAddress;
  }

  public String getIpAddressAndPort()
  {
    return ipAddress + ":" + port;
  }

  /**
   * Uses the host name as given, whereas getIpAddressAndPort uses the resolved address.
   */
  public String getHostAddress()
  {
    return hostName + ":" + port;
  }
}
