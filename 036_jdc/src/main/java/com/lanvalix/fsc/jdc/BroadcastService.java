/*
 * Discovers listeners on the network through comma-separated UTF-8 text datagrams on a
 * configurable multicast group and port. start() launches a thread that joins the group on every
 * interface with an IPv4 address, announces this host with an ALIVE packet, then loops: a QUERY is
 * answered with another ALIVE, while ALIVE and DEAD packets are handed to the Callback with host,
 * port and properties. stop() clears the running flag and closes the socket to end the loop, and
 * the thread sends DEAD as it exits. Only an instance given a host name sends ALIVE or DEAD;
 * query() asks running services to announce themselves.
 */
package com.lanvalix.fsc.jdc;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

public class BroadcastService {

    Logger logger = Logger.getLogger(BroadcastService.class);

    public enum PacketType {
        ALIVE, DEAD, QUERY
    }

    static final String PROPERTY_MULTICAST_ADDRESS = "MULTICAST_ADDRESS";
    static final String MULTICAST_ADDRESS = System.getProperty(PROPERTY_MULTICAST_ADDRESS, "230.0.0.62");

    static final String PROPERTY_MULTICAST_PORT = "MULTICAST_PORT";
    static final int MULTICAST_PORT = Integer.getInteger(PROPERTY_MULTICAST_PORT, 1961);

    static final String PROPERTY_MULTICAST_IDENTIFIER = "MULTICAST_IDENTIFIER";
    /**
     * Every payload starts with this value; packets whose first field differs are ignored, so
     * services with different identifiers never see each other.
     */
    static final String MULTICAST_IDENTIFIER = System.getProperty(PROPERTY_MULTICAST_IDENTIFIER, "listener5632");

    static final String PROPERTY_MULTICAST_DEFAULT_WAIT = "MULTICAST_DEFAULT_WAIT";
    static final long MULTICAST_DEFAULT_WAIT = Long.getLong(PROPERTY_MULTICAST_DEFAULT_WAIT, 1000L);

    static final String PROPERTY_MULTICAST_BUFFER_SIZE = "MULTICAST_BUFFER_SIZE";
    /**
     * A received datagram longer than this is cut to the buffer size, and sendAlivePacket() keeps
     * its text under half of it.
     */
    static final int BUFFER_SIZE = Integer.getInteger(PROPERTY_MULTICAST_BUFFER_SIZE, 4 * 1024);

    private Callback callback = null;
    private boolean running = false;
    /**
     * Set by run() on the worker thread itself, so a stop() issued before that thread starts only
     * clears running.
     */
    private Thread thread = null;
    private String hostName = null;
    private int port = 0;
    private MulticastSocket socket = null;
    private InetAddress multicastAddress = null;
    private ByteBuffer buffer = null;

    interface Callback {

        void notifyListenerAlive(ListenerInformation listenerInfo);

        void notifyListenerDead(ListenerInformation listenerInfo);

        public Properties getProperties();
    }

    /**
     * Announcing constructor: hostName and port go into ALIVE and DEAD packets, which are skipped
     * entirely while hostName is null.
     */
    public BroadcastService(Callback callback, String hostName, int port) {
        buffer = ByteBuffer.allocate(BUFFER_SIZE);
        this.callback = callback;
        this.hostName = hostName;
        this.port = port;
    }

    /**
     * Listening only: without a host name this instance neither announces itself nor answers QUERY
     * packets, but still reports other listeners.
     */
    public BroadcastService(Callback callback) {
        buffer = ByteBuffer.allocate(BUFFER_SIZE);
        this.callback = callback;
    }

    public void start() {
        start(null);
    }

    public void start(ThreadGroup parentThreadGroup) {
        logger.info("Starting broadcast service.");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BroadcastService.this.run();
            }
        };

        // Set before the thread starts so the receive loop cannot see false on its first check.
        running = true;

        new Thread(parentThreadGroup, runnable, "Broadcast Service").start();
    }

    public void stop() {
        logger.info("Stopping broadcast service");
        running = false;

        // Closing the socket makes the blocked receive() throw; the loop then sees running false,
        // the finally block sends DEAD, and join waits up to 30 seconds for that.
        if (thread != null) {
            if (multicastAddress != null) {
                try {
                    socket.leaveGroup(multicastAddress);
                } catch (Exception ex) {
                }
            }
            JDCUtils.closeNoThrow(socket);
            thread.interrupt();

            try {
                thread.join(30000);
            } catch (InterruptedException ex) {
            }
        }
    }

    private void run() {
        thread = Thread.currentThread();

        try {
            socket = new MulticastSocket(MULTICAST_PORT);
            multicastAddress = InetAddress.getByName(MULTICAST_ADDRESS);

            InetSocketAddress group = new InetSocketAddress(multicastAddress, MULTICAST_PORT);
            logger.debug("run() connection " + group.getAddress() + ":" + group.getPort());

            // iterate through all of the network interface cards and only joing the IPv4 ones
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            // Joins once per interface that has at least one IPv4 address; interfaces with only
            // IPv6 addresses are skipped.
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface nic = networkInterfaces.nextElement();

                Enumeration<InetAddress> addresses = nic.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address) {
                        socket.joinGroup(group, nic);
                        break; // stop processing addresses from this network interface
                    }
                }
            }
            logger.info("Broadcast service started");

            // Announce this listener now that the service has started.
            sendAlivePacket();

            while (running) {
                try {
                    buffer.clear();

                    DatagramPacket packet = new DatagramPacket(buffer.array(), buffer.capacity());
                    socket.receive(packet);

                    // get the data from the packet and split it
                    // get [MULTICAST_IDENTIFIER, PacketType, hostName, port]
                    String payLoad = JDCUtils.bytesToString(packet.getData(), 0, packet.getLength(), "UTF-8");
                    String[] args = payLoad.split(",");
                    // Fields 0 to 3 are identifier, type, host and port, and anything from index 4
                    // on is a key=value property; fewer than four fields drop the packet.
                    if (args.length >= 4 && MULTICAST_IDENTIFIER.equals(args[0])) {
                        PacketType type = PacketType.valueOf(args[1]);
                        if (PacketType.QUERY == type) {
                            sendAlivePacket();
                        } else {
                            String hostName = args[2];
                            int port = Integer.parseInt(args[3]);
                            ListenerInformation info = new ListenerInformation(hostName, port);
                            if (callback != null) {
                                if (PacketType.ALIVE == type) {
                                    parseIncomingProperties(args, 4, info);
                                    callback.notifyListenerAlive(info);
                                } else if (PacketType.DEAD == type) {
                                    callback.notifyListenerDead(info);
                                }
                            }
                        }
                    }
                } catch (IllegalArgumentException ex) { // the packet type is not in the enum or the port is not a number
                } catch (IOException ex) {
                    // After stop() closes the socket this error is expected and not logged; the
                    // loop then ends because running is false.
                    if (!socket.isClosed())
                        logger.error("Failed to receive multicast packet", ex);
                }
            }
        } catch (SocketException ex) {
            // A SocketException with exactly this message is logged as a warning about the
            // network; any other is logged as an error.
            if ("error setting options".equals(ex.getMessage())) {
                logger.warn("Cannot run broadcasting service because because network host controller could not be found");
            } else {
                logger.error("Failed to start broadcast service", ex);
            }
        } catch (IOException ex) {
            logger.error("Failed to setup multicast monitoring", ex);
        } finally {
            // Runs however run() ends, including a failed setup, so DEAD is attempted even if
            // ALIVE was never sent.
            sendDeadPacket();
            logger.info("Broadcast service stopped");
        }
    }

    private void sendDeadPacket() {
        if (hostName != null) {
            try {
                // Same four-field layout as ALIVE, without properties.
                String payloadStr = MULTICAST_IDENTIFIER + "," + PacketType.DEAD.toString() + "," + hostName + "," + port;
                buffer.clear();
                buffer.put(JDCUtils.stringToBytes(payloadStr, "UTF-8"));

                JDCUtils.sendDatagramPacket(MULTICAST_ADDRESS, MULTICAST_PORT, buffer.array(), 0, buffer.position());
            } catch (NoRouteToHostException ex) {
                // The host may no longer be routable; this is not treated as an error.
            } catch (IOException ex) {
                logger.error("Failed to send multicast packet indicating shutdown", ex);
            }
        }
    }

    private void sendAlivePacket() {
        // ALIVE is suppressed while JDCUtils.isForbiddenTimeFrame() is true, and always when no
        // host name was given.
        if (!JDCUtils.isForbiddenTimeFrame() && hostName != null) {
            try {
                // create the payload
                StringBuilder payloadStr = new StringBuilder(MULTICAST_IDENTIFIER + "," + PacketType.ALIVE.toString() + "," + hostName + "," + port);
                Properties props = callback.getProperties();
                if (props != null && !props.isEmpty()) {
                    // Keys come in the order Properties yields them, so when space runs out, which
                    // properties are left out is not fixed.
                    Iterator itr = props.keySet().iterator();
                    while (itr.hasNext()) {
                        String key = (String) itr.next();
                        String value = (String) props.get(key);
                        String property = key + "=" + value;
                        // Each property is checked on its own against half the buffer, counted in
                        // characters before UTF-8 encoding: with 4096 bytes the text stays under
                        // 2048 characters, and an oversized property is skipped while later
                        // shorter ones may still fit.
                        if (payloadStr.length() + property.length() + 1 < buffer.capacity() / 2) {
                            // there is room, add the property
                            payloadStr.append(",").append(property);
                        }
                    }
                }

                // send the packet
                buffer.clear();
                buffer.put(JDCUtils.stringToBytes(payloadStr.toString(), "UTF-8"));

                JDCUtils.sendDatagramPacket(MULTICAST_ADDRESS, MULTICAST_PORT, buffer.array(), 0, buffer.position());
            } catch (NoRouteToHostException ex) {
                // The host may no longer be routable; this is not treated as an error.
            } catch (IOException ex) {
                logger.error("Failed to send multicast packet indicating listening state", ex);
            }
        }
    }

    private void parseIncomingProperties(String[] args, int startIndex, ListenerInformation info) {
        for (int i = startIndex; i < args.length; ++i) {
            // Kept only if it splits into exactly two parts: a=b is added, while a=b=c or a= are
            // dropped; values containing commas were already split apart at the payload level.
            String[] property = args[i].split("\\=");
            if (property.length == 2)
                info.addProperty(property[0], property[1]);
        }
    }

    public void query() throws IOException {
        // The two blank fields make split() return four fields, identifier, QUERY, space and
        // space, as the receive loop requires; empty fields would be trailing empties that split()
        // drops, leaving two.
        String payloadStr = MULTICAST_IDENTIFIER + "," + PacketType.QUERY.toString() + ", , ";
        byte[] payload = JDCUtils.stringToBytes(payloadStr, "UTF-8");

        // Needs no started service; answers arrive as ALIVE packets in the receive loops of
        // running services.
        JDCUtils.sendDatagramPacket(MULTICAST_ADDRESS, MULTICAST_PORT, payload);
    }
}
