package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.io.IOUtils;

/**
 * System-control search (/sysctrl/search): the bib whose 035 holds the number under a configured
 * prefix comes back as MARC with an 852 for each available copy; any other number gives the
 * "Invalid record" placeholder. On the server as it starts, on the example seed (whose headings
 * hold bib 7's 035) and a few more rows.
 */
public class SystemCtrlSearchServiceTest extends TestCase {

    private static StartedServer server;

    public static Test suite() {
        return new TestSetup(new TestSuite(SystemCtrlSearchServiceTest.class)) {
            @Override
            protected void setUp() throws Exception {
                server = new StartedServer(StartedServer.EXAMPLE_SEED);
                Connection db = server.db();
                Statement stmt = db.createStatement();
                // bib 7 has the seed's two available copies T70 and T71; one more out, one hidden
                stmt.execute("INSERT INTO Copy (CopyID, SiteID, BibID, CopyBarcode, CallNumber, CircTypeID, Status, HideFromPatron)"
                    + " VALUES (72, 1, 7, 'T72', 'FIC ADA', 1, 100, FALSE), (73, 1, 7, 'T73', '', 1, 0, TRUE)");
                // a number under a prefix that is not configured
                stmt.execute("INSERT INTO BibHeadings (BibID, CollectionType, SearchKey, TagNumber) VALUES (8, 0, '(OCmLC) 00056789', 35)");
                stmt.close();
                db.close();
            }

            @Override
            protected void tearDown() throws Exception {
                server.stop();
            }
        };
    }

    private BibMarc search(String ctrlnum) throws Exception {
        InputStream in = new URL(server.url("/rest/sysctrl/search?ctrlnum=" + ctrlnum)).openStream();
        try {
            BibMarc marc = new BibMarc();
            assertEquals(BibMarc.INIT_OK, marc.initialize(IOUtils.toByteArray(in)));
            return marc;
        } finally {
            in.close();
        }
    }

    public void testSearchReturnsRecordWithAvailableCopies() throws Exception {
        BibMarc marc = search("45678");
        assertEquals("The hitchhiker's guide to the galaxy", marc.getTitle());
        assertEquals("only the available copies that patrons see", 2, marc.getAllTags(852).size());
        assertEquals("The hitchhiker's guide to the galaxy", search("(OCoLC)00045678").getTitle());
    }

    public void testUnknownOrUnconfiguredNumberGivesPlaceholder() throws Exception {
        assertEquals("Invalid record", search("45679").getTitle());
        assertEquals("not under a configured prefix", "Invalid record", search("56789").getTitle());
        assertEquals(0, search("56789").getAllTags(852).size());
    }
}
