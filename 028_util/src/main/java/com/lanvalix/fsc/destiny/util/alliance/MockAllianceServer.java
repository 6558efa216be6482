package com.lanvalix.fsc.destiny.util.alliance;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;

/**
 * The tests' stand-in for the Alliance Online server. Only the port setting is here so far: a test
 * that points the connection at another port (AOL_SERVER_PORT) puts it back with resetAOLPort.
 */
public class MockAllianceServer {
    public static final String AOL_SERVER_PORT = "AOL_SERVER_PORT";

    /** The connection uses its default port again. */
    public static void resetAOLPort() {
        UtilTestSetup.removeTestingSystemProperty(AOL_SERVER_PORT);
    }
}
