/*
 * Hands out one shared client for the secure shelf API, or a test mock when one has been set. Both
 * getInterface variants use double-checked locking on syncToken: the first caller configures the
 * client scope and builds the single ShelfAPISecureImpl, and later callers get that same instance.
 * The host and port last applied are kept in static fields so the deprecated variant can tell when
 * the settings change.
 */
package com.lanvalix.fsc.shelfapi.impl;

import com.lanvalix.fsc.shelfapi.interfaces.ShelfAPISecureInterface;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;

public class ShelfAPISecureFactory {

    /**
     * Volatile so that a thread reading it outside the lock sees a fully built instance once
     * another thread has assigned it.
     */
    private static volatile ShelfAPISecureInterface realInterface = null;
    private static ShelfAPISecureInterface mockInterface = null;
    private static boolean shelfAPIConfigured;
    private static String host = null;
    private static String port = null;
    /**
     * Used only as the monitor for the lazy creation of realInterface.
     */
    private static final Object syncToken = new Serializable() {
        private static final long serialVersionUID = 1L;
    };

    @Deprecated
    public static ShelfAPISecureInterface getInterface(String host, String port) {

        ShelfAPISecureInterface result = null;

        // A mock, once set, is returned before any configuration happens, so tests never touch the
        // client configuration; setting it back to null restores the real path.
        if (mockInterface != null) {
            result = mockInterface;
        } else {
            // After realInterface exists, configure is never reached again, so a host or port
            // passed on a later call is not applied.
            if (realInterface == null) {
                synchronized (syncToken) {
                    if (realInterface == null) {
                        configure(host, port);
                        realInterface = new ShelfAPISecureImpl();
                    }
                }
            }

            result = realInterface;
        }

        return result;
    }

    public static ShelfAPISecureInterface getInterface() {

        ShelfAPISecureInterface result = null;

        if (mockInterface != null) {
            result = mockInterface;
        } else {
            if (realInterface == null) {
                synchronized (syncToken) {
                    if (realInterface == null) {
                        configure();
                        realInterface = new ShelfAPISecureImpl();
                    }
                }
            }

            result = realInterface;
        }

        return result;
    }

    public static void setMockInterface(ShelfAPISecureInterface mock) {
        mockInterface = mock;
    }

    @Deprecated
    private static void configure(String host, String port) {

        // Reconfigures when nothing is configured yet, when a stored value is null, or when either
        // value differs. For example, after ("h", "8080") a repeat of ("h", "8080") is skipped,
        // but ("h", "9090") rewrites the settings.
        if (!shelfAPIConfigured || (getHost() == null) || (getPort() == null) ||
                !getHost().equals(host) || !getPort().equals(port)) {

            ClientConfiguration config = ClientFactory.getConfiguration(ShelfAPISecureImpl.SCOPE);

            // A null host or port leaves that property as it was but is still stored, so the next
            // call reconfigures again.
            if (host != null) {
                config.setProperty(host, new String[] { "remote", "hostName" });
            }
            
            if (port != null) {
                config.setProperty(port, new String[] { "remote", "hostPort" });
            }
            
            config.setProperty("/rest", new String[] {"remote", "rootPath"});
            
            config.setRefIDRequired(false);

            setHost(host);
            setPort(port);
            shelfAPIConfigured = true;
        }

    }

    private static void configure() {

        // Sets only the root path and the ref ID flag, leaving host and port to whatever the
        // scope's configuration already holds.
        if (!shelfAPIConfigured) {

            ClientConfiguration config = ClientFactory.getConfiguration(ShelfAPISecureImpl.SCOPE);
            config.setProperty("/rest", new String[] { "remote", "rootPath" });
            config.setRefIDRequired(false);
            shelfAPIConfigured = true;
        }

    }

    public static String getHost() {
        return ShelfAPISecureFactory.host;
    }

    private static void setHost(String host) {
        ShelfAPISecureFactory.host = host;
    }

    public static String getPort() {
        return ShelfAPISecureFactory.port;
    }

    private static void setPort(String port) {
        ShelfAPISecureFactory.port = port;
    }

}
