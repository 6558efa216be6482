package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.session.circulation.data.CircMessage;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversation;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversationBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.EJBFactory;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The circulation desk of the mobile app (/v3 and /v4 circulation): a patron is scanned, an asset
 * is checked out to the patron and back in, and the copy's status shows whom it is out to; a
 * patron with overdue copies is blocked unless the blocks are overridden. On the server as it
 * starts, on the example seed and North High's projector (asset copies A1 and A2).
 */
public class CirculationServiceRestTest extends TestCase {

    private static StartedServer server;
    private static Connection db;

    public static Test suite() {
        return new TestSetup(new TestSuite(CirculationServiceRestTest.class)) {
            @Override
            protected void setUp() throws Exception {
                server = new StartedServer(StartedServer.EXAMPLE_SEED);
                db = server.db();
                Statement stmt = db.createStatement();
                stmt.execute("INSERT INTO BibMaster (BibID, BibType, CollectionType, Title, Author) VALUES (17, 0, 4, 'Projector', 'Acme')");
                stmt.execute("INSERT INTO CircType (CircTypeID, CircTypeDescription, DefaultLoanPeriod, DefaultMaxRenewals) VALUES (2, 'Unlimited', 0, 0)");
                stmt.execute("INSERT INTO Location (LocationID, SiteID, Name) VALUES (5, 1, 'Room 12')");
                stmt.execute("INSERT INTO Copy (CopyID, SiteID, BibID, CopyBarcode, CircTypeID, Status, CollectionType, LocationID)"
                    + " VALUES (11, 1, 17, 'A1', 1, 0, 4, 5), (12, 1, 17, 'A2', 2, 0, 4, NULL)");
                stmt.execute("UPDATE Patron SET PictureName = 'ann.jpg' WHERE PatronID = 1");
                stmt.execute("INSERT INTO PatronNote (PatronNoteID, PatronID, SiteID, NoteText, Urgent, Updated)"
                    + " VALUES (1, 1, 1, 'Owes a permission slip', TRUE, CURRENT_TIMESTAMP)");
                stmt.close();
            }

            @Override
            protected void tearDown() throws Exception {
                db.close();
                server.stop();
            }
        };
    }

    @Override
    protected void tearDown() throws Exception {
        // each test starts with every copy in
        db.createStatement().execute("UPDATE Copy SET PatronID = NULL, DateOut = NULL, DateDue = NULL, Status = 0");
        db.createStatement().execute("DELETE FROM Hold");
        db.createStatement().execute("DELETE FROM Fine");
    }

    private Map<String, Object> get(String path) throws Exception {
        return CirculationTables.getJson(server.url("/rest" + path), null);
    }

    public void testScanPatronCheckOutAndCheckInAnAsset() throws Exception {
        Map<String, Object> patron = get("/v3/circulation/scanpatron?site=NH&barcode=P100");
        assertEquals(Boolean.TRUE, patron.get("success"));
        assertEquals("Lee, Ann", patron.get("lastFirstMiddleName"));
        assertEquals("Student", patron.get("patronType"));
        assertEquals("/imagestore/patrons/ann.jpg", patron.get("patronPictureFileName"));
        assertEquals("[Owes a permission slip]", String.valueOf(patron.get("patronNotes")));

        Map<String, Object> checkout = get("/v3/circulation/checkout?site=NH&collectionType=4&barcode=A1&patronID=1");
        assertEquals(checkout.toString(), Boolean.TRUE, checkout.get("success"));
        assertEquals(1, ((Number) checkout.get("assetCheckouts")).intValue());
        Map<?, ?> item = (Map<?, ?>) checkout.get("info");
        assertEquals("A1", item.get("barcode"));
        assertEquals("Projector", item.get("title"));
        assertFalse("a 14 day loan", CirculationService.UNLIMITED_DUE_DATE.equals(item.get("dueDate")));

        Map<String, Object> status = get("/v3/circulation/copystatus?site=NH&collectionType=4&barcode=A1");
        assertEquals(Boolean.TRUE, status.get("success"));
        assertEquals("Room 12", status.get("location"));
        Map<?, ?> out = (Map<?, ?>) status.get("currentCheckout");
        assertEquals("Ann Lee [Student]", out.get("checkedOutToName"));
        assertEquals("P100", out.get("checkedOutToBarcode"));

        Map<String, Object> checkin = get("/v3/circulation/checkin?site=NH&collectionType=4&barcode=A1");
        assertEquals(checkin.toString(), Boolean.TRUE, checkin.get("success"));
        assertEquals("A1", ((Map<?, ?>) checkin.get("info")).get("barcode"));
        assertNull(((Map<?, ?>) get("/v3/circulation/copystatus?site=NH&collectionType=4&barcode=A1").get("currentCheckout")));
    }

    public void testPatronStatus() throws Exception {
        assertEquals(Boolean.TRUE, get("/v3/circulation/checkout?site=NH&collectionType=4&barcode=A1&patronID=1").get("success"));
        db.createStatement().execute("INSERT INTO Hold (HoldID, SiteID, PatronID, BibID, DatePlaced, ExpireDate)"
            + " VALUES (1, 1, 1, 17, CURRENT_TIMESTAMP, DATEADD(DAY, 30, CURRENT_TIMESTAMP))");
        // a fine paid off is no longer active
        db.createStatement().execute("INSERT INTO Fine (FineID, SiteID, PatronID, BibID, CopyID, Amount, AmountPaid, AmountWaived, Active)"
            + " VALUES (1, 1, 1, 17, 12, 900, 900, 0, FALSE)");

        Map<String, Object> status = get("/v4/circulation/patronstatus?site=NH&barcode=P100");
        assertEquals(Boolean.TRUE, status.get("success"));
        assertEquals("Ann", status.get("firstName"));
        assertEquals("/imagestore/patrons/ann.jpg", status.get("pictureName"));
        assertEquals(1, ((List<?>) status.get("notes")).size());
        List<?> assets = (List<?>) status.get("assetCheckOuts");
        assertEquals(1, assets.size());
        assertEquals("A1", ((Map<?, ?>) assets.get(0)).get("copyBarcode"));
        assertEquals("the hold on the title", 1, ((List<?>) status.get("holds")).size());
        assertEquals(0, ((List<?>) status.get("fines")).size());
        assertEquals(Boolean.FALSE, get("/v4/circulation/patronstatus?site=NH&barcode=P999").get("success"));
    }

    public void testCheckoutRules() throws Exception {
        assertEquals("the copy is in", Boolean.FALSE, get("/v3/circulation/checkin?site=NH&collectionType=4&barcode=A1").get("success"));
        // an unlimited loan has no due date
        Map<String, Object> checkout = get("/v3/circulation/checkout?site=NH&collectionType=4&barcode=A2&patronID=1");
        assertEquals(CirculationService.UNLIMITED_DUE_DATE, ((Map<?, ?>) checkout.get("info")).get("dueDate"));
        // the answer's text comes from the language files of the server's home
        Map<String, Object> again = get("/v3/circulation/checkout?site=NH&collectionType=4&barcode=A2&patronID=2");
        assertEquals("a copy that is out goes to nobody else", Boolean.FALSE, again.get("success"));
        assertEquals(1, ((List<?>) again.get("messages")).size());
        assertEquals("\"Projector\" is checked out to another patron.", ((Map<?, ?>) ((List<?>) again.get("messages")).get(0)).get("message"));

        db.createStatement().execute("UPDATE Copy SET PatronID = 2, DateDue = DATEADD(DAY, -3, CURRENT_TIMESTAMP) WHERE CopyID = 70");
        assertEquals("Bob has an overdue copy", Boolean.FALSE,
            get("/v3/circulation/checkout?site=NH&collectionType=4&barcode=A1&patronID=2").get("success"));
        assertEquals(Boolean.TRUE, get("/v3/circulation/checkout?site=NH&collectionType=4&barcode=A1&patronID=2&overrideBlocks=true").get("success"));

        assertEquals("no such copy", Boolean.FALSE, get("/v3/circulation/copystatus?site=NH&collectionType=4&barcode=Z9").get("success"));
        assertEquals("an unknown site", "-1", CirculationTables.getErrorCode(server.url("/rest/v3/circulation/copystatus?site=XX&collectionType=4&barcode=A1"), null));
    }

    public void testPatronLookupByName() throws Exception {
        Map<String, Object> result = get("/v4/circulation/scanpatron?site=NH&barcode=Le");
        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals("both patrons whose last name starts so", 2, ((List<?>) result.get("patronList")).size());
        assertEquals(Boolean.FALSE, get("/v3/circulation/scanpatron?site=NH&barcode=Le").get("success"));
        assertEquals(Boolean.FALSE, get("/v4/circulation/scanpatron?site=NH&barcode=Zz").get("success"));
    }

    public void testNotFoundMessageShowsTheSearchTextAsText() throws Exception {
        CircConversation conv = EJBFactory.lookup(CircConversationBean.class);
        List<CircMessage> messages = conv.searchPatron(SessionStoreProxy.getSessionStore(null, 1L), "Lee <Ann>", 1L, false, false, null)
            .getMessages();
        assertEquals("the desk shows the text as typed", "<li>No patron was found for \"Lee &lt;Ann&gt;\".</li>", messages.get(0).getMessage());
    }
}
