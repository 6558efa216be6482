package com.lanvalix.fsc.Z3950.server;

import com.lanvalix.fsc.Z3950.client.ZClient;
import com.lanvalix.fsc.Z3950.client.ZClientSearch;
import com.lanvalix.fsc.Z3950.client.operations.PresentException;
import com.lanvalix.fsc.Z3950.examples.QueryEngineTest;
import com.lanvalix.fsc.Z3950.examples.ZTestServer;
import com.lanvalix.fsc.Z3950.server.authenticate.StandardAuthentication;
import com.lanvalix.fsc.Z3950.server.authenticate.UserCredentials;
import com.lanvalix.fsc.Z3950.server.databeans.ZDestiny;

import java.util.List;

import junit.framework.TestCase;

import org.jafer.conf.Config;
import org.jafer.query.QueryBuilder;
import org.jafer.record.DataObject;
import org.jafer.util.ConnectionException;

/**
 * A server session over loopback: the init is refused without the right password, and records a
 * present cannot return come back as diagnostics.
 */
public class SessionTest extends TestCase {

    private static int port;

    private static synchronized int server() throws Exception {
        if (port == 0) {
            UserCredentials bob = new UserCredentials();
            bob.setUserName("bob");
            bob.setPassword("secret");
            StandardAuthentication auth = new StandardAuthentication();
            auth.setUser(bob);
            ZServerConfig config = new ZServerConfig("127.0.0.1", ZTestServer.freePort(), 5, "main",
                new ZDestiny(new QueryEngineTest()), auth);
            new ZServer(config).start();
            port = config.port;
            Thread.sleep(300);
        }
        return port;
    }

    private static com.lanvalix.fsc.Z3950.client.Session session(String password) throws Exception {
        com.lanvalix.fsc.Z3950.client.Session s = new com.lanvalix.fsc.Z3950.client.Session("127.0.0.1", server(), 5000);
        s.init(null, "bob", password, ZClient.PREFERRED_SIZE, ZClient.EXCEPTIONAL_SIZE);
        return s;
    }

    public void testInitNeedsThePassword() throws Exception {
        try {
            session("wrong");
            fail("init accepted a wrong password");
        } catch (ConnectionException expected) {
        }
        com.lanvalix.fsc.Z3950.client.Session s = session("secret");
        assertEquals(6, s.search(new QueryBuilder().getNode(ZClientSearch.AUTHOR, "Adams"), new String[] {"main"}, "default"));
        s.close();
    }

    public void testPresentOutsideTheResultSet() throws Exception {
        com.lanvalix.fsc.Z3950.client.Session s = session("secret");
        s.search(new QueryBuilder().getNode(4, "harmless"), new String[] {"main"}, "default");
        List records = s.present(7, 1, Config.OID_MARC21, "F", "default");
        assertEquals(1, records.size());
        assertEquals(128, ((DataObject) records.get(0)).getDiagnostic().getCondition());
        try {
            s.present(0, 1, Config.OID_MARC21, "F", "default");
            fail("present from record 0");
        } catch (PresentException pe) {
            assertEquals(5, pe.getStatus());
            assertEquals(0, pe.getNumberOfRecordsReturned());
        }
        s.close();
    }
}
