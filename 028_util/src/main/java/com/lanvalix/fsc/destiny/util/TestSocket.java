package com.lanvalix.fsc.destiny.util;

import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * Test data for a port in use: add() listens on the first free port of a range, so that a test can
 * see how the code under test deals with a taken port; remove() frees it.
 */
public class TestSocket implements ITestWrapper {
    private static final Logger logger = Logger.getLogger(TestSocket.class);

    private final int firstPort;
    private final int numberOfPorts;
    private ServerSocket socket;

    /** A socket on exactly this port. */
    public TestSocket(int port) {
        this(port, 1);
    }

    /** A socket on the first free port of firstPort ... firstPort + numberOfPorts - 1. */
    public TestSocket(int firstPort, int numberOfPorts) {
        this.firstPort = firstPort;
        this.numberOfPorts = numberOfPorts;
    }

    public void add(Long siteID, Connection conn) throws Exception {
        IOException last = null;
        for (int port = firstPort; port < firstPort + numberOfPorts; port++) {
            try {
                socket = new ServerSocket(port);
                return;
            }
            catch (IOException ex) {
                last = ex;
            }
        }
        throw new BaseException("No free port from " + firstPort + " on (" + numberOfPorts + " tried)", last);
    }

    /** @return the port the socket listens on, once added */
    public int getPort() {
        return socket.getLocalPort();
    }

    public void remove() {
        if (socket != null) {
            try {
                socket.close();
            }
            catch (IOException ex) {
                logger.error("Could not close " + getCleanupName(), ex);
            }
            socket = null;
        }
    }

    public void reloadFromEntity() {
    }

    public String getCleanupName() {
        return "socket from port " + firstPort;
    }

    public boolean isDistrictObject() {
        return true;
    }
}
